/*
 * Wraps a mutable list of downloaded streams, empty by default.
 */
package obvaria.badshah.gurbanishabadsangeet.models.downloadedMusic

import java.util.ArrayList

data class DownloadedItems(val dList: ArrayList<DownlodedStream> = ArrayList())

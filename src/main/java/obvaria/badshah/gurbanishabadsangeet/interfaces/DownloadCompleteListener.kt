/*
 * Callback that reports whether a JSON file downloaded, along with a count.
 */
package obvaria.badshah.gurbanishabadsangeet.interfaces

interface DownloadCompleteListener {
    fun onJsonFileDownload(downloaded: Boolean, count: Int)
}

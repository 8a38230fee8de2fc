/*
 * One paath category: an image, a name, a number and its DownlodedStream entries, all defaulting
 * to empty or zero.
 */
package obvaria.badshah.gurbanishabadsangeet.models.sangeetDataModel

import java.util.ArrayList

import obvaria.badshah.gurbanishabadsangeet.models.downloadedMusic.DownlodedStream

data class Paath(
    val img: String = "",
    val name: String = "",
    val num: Int = 0,
    val paathList: ArrayList<DownlodedStream> = arrayListOf()
)

/*
 * One gurbani category: a name, a number, an image and its DownlodedStream entries, with fields
 * defaulting to empty or zero.
 */
package obvaria.badshah.gurbanishabadsangeet.models.sangeetDataModel

import java.util.ArrayList

import obvaria.badshah.gurbanishabadsangeet.models.downloadedMusic.DownlodedStream

data class Gurbani(
    val gurbaniList: ArrayList<DownlodedStream> = arrayListOf(),
    val img: String = "",
    val name: String = "",
    val num: Int = 0
)

/*
 * One track with artist, size in MB and voice URL; only loadingProgress and showActive are var, so
 * only they can change after construction.
 */
package obvaria.badshah.gurbanishabadsangeet.models.sangeetDataModel

data class GurbaniX(
    val artist: String = "",
    val img: String = "",
    val name: String = "",
    val num: Int = 0,
    val sizeInMb: Int = 0,
    val voiceUrl: String = "",
    var loadingProgress: Int = 0,
    var showActive: Boolean = false
)

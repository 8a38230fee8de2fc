/*
 * Describes one downloaded track with defaults on every field; its var fields hold changing
 * progress, playback and favourite state, and isFav may be null.
 */
package obvaria.badshah.gurbanishabadsangeet.models.downloadedMusic

data class DownlodedStream(
    val artist: String = "",
    val img: String = "",
    val name: String = "",
    val num: Int = 0,
    val sizeInMb: Int = 0,
    val voiceUrl: String = "",
    val gDriveUrl: String = "",
    var loadingProgress: Int = 0,
    var showActive: Boolean = false,
    var isPlaying: Boolean = false,
    var isFav: Boolean? = false
)

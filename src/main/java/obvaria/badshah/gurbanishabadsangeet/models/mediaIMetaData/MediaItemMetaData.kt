/*
 * Describes one media item with four strings, each empty unless given.
 */
package obvaria.badshah.gurbanishabadsangeet.models.mediaIMetaData

data class MediaItemMetaData(
    val mediaURL: String = "",
    val mediaImg: String = "",
    val mediaName: String = "",
    val mediaArtist: String = ""
)

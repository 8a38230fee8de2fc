/*
 * Callback that carries an episode's name, artist, media size and list position for deletion.
 */
package obvaria.badshah.gurbanishabadsangeet.interfaces

interface EpisodeDeleteListener {

    fun onDelete(
        videoName: String,
        musicArtistName: String,
        mediaSize: Int,
        position: Int
    )
}

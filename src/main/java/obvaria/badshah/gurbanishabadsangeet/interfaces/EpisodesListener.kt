/*
 * Episode click callback passing the names, both source URLs, size, position and whether to hide
 * online play.
 */
package obvaria.badshah.gurbanishabadsangeet.interfaces

interface EpisodesListener {
    fun onEpisodeClickItem(
        episodeName: String,
        musicArtistName: String,
        digiUrl: String,
        gDriveUrl: String,
        videoSize: Int,
        episodePositon: Int,
        hideOnlinePLayBtn: Boolean
    )
}

/*
 * Callback that receives the position of the track currently playing.
 */
package obvaria.badshah.gurbanishabadsangeet.interfaces

interface CurrentTrackPlayingListener {
    fun getCurrentTrack(currentPosition: Int)

}

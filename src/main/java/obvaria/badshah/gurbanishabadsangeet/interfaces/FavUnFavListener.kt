/*
 * Callback that reports an item's identity, size and position, plus its new favourite state.
 */
package obvaria.badshah.gurbanishabadsangeet.interfaces

interface FavUnFavListener {
    fun onFavUnFav(
        videoName: String,
        musicArtistName: String,
        mediaSize: Int,
        position: Int,
        isFav: Boolean
    )
}

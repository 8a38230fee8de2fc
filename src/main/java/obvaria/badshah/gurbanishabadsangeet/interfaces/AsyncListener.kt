/*
 * Callback that reports a download's status text, its progress and extra detail.
 */
package obvaria.badshah.gurbanishabadsangeet.interfaces

interface AsyncListener {
    fun onAsyncDownload(
        downloadStatus: String,
        downloadedProgress: Int,
        otherStuff: String
    )
}

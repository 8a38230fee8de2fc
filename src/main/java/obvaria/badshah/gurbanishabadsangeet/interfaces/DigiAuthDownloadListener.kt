/*
 * Receives AuthFileDownloader's outcome: false when downloading fails, true once the file is
 * saved.
 */
package obvaria.badshah.gurbanishabadsangeet.interfaces

interface DigiAuthDownloadListener {
    fun onAuthFileDownload(downloaded: Boolean)
}

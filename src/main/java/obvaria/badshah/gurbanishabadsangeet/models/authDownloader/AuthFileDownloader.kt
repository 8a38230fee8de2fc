/*
 * Downloads a JSON file from a URL on a background thread and stores it as eblubia.json in the
 * app's external Documents directory, publishing percentage progress as bytes arrive. On failure
 * it reports false to the listener, deletes any partial file and shows a toast. On success,
 * onPostExecute reads the file back and writes it through saveFile, which reports true. Both paths
 * return the same string, so the shared exceptionOccurred flag is what carries the outcome from
 * doInBackground to onPostExecute.
 */
package obvaria.badshah.gurbanishabadsangeet.models.authDownloader

import android.content.Context
import android.os.AsyncTask
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.widget.Toast

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.net.URLConnection

import obvaria.badshah.gurbanishabadsangeet.interfaces.DigiAuthDownloadListener

class AuthFileDownloader(
    private val mContext: Context,
    private val digiAuthDownloadListener: DigiAuthDownloadListener
) :
    AsyncTask<String, Int, String>() {

    /**
     * This is resolved at construction, and the !! makes the constructor throw if the external
     * Documents directory is unavailable.
     */
    private val relativePath: String =
        mContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath

    override fun onPreExecute() {
        super.onPreExecute()
        Log.w("BADSHAH", "All Set ready to download")
        // The flag lives in the companion object, so every instance shares it and it must be reset
        // before each run.
        exceptionOccurred = false
    }

    override fun doInBackground(vararg params: String?): String? {
        return try {
            val fileUrl = params[0]
            // The first execute argument must be a non-null URL string; otherwise the !! throws
            // and the catch path runs.
            val url = URL(fileUrl!!)
            val connection: URLConnection = url.openConnection()
            connection.connect()
            // contentLength is -1 when the server sends no length, which selects the fallback
            // estimate below.
            val fileLength = connection.contentLength
            Log.w("BADSHAH", "Size of File: $fileLength")
            var total: Long = 0
            val eblubiaAuthFile = File(relativePath, "eblubia.json")
            // download the file
            val inputStream: InputStream = BufferedInputStream(url.openStream(), 8192)
            val data = ByteArray(1024)
            val output: OutputStream = FileOutputStream(eblubiaAuthFile)
            while (true) {
                var downloadCount: Int = inputStream.read(data)
                if (downloadCount == -1) break
                total += downloadCount.toLong()
                output.write(data, 0, downloadCount)
                // without a known length, progress is estimated against 20000 bytes
                if (fileLength > 0)
                    // For example, 5000 of 20000 bytes gives 25; in the fallback, 30000 bytes
                    // gives 150, so values above 100 are possible.
                    publishProgress((total * 100 / fileLength).toInt())
                else
                    publishProgress((total * 100 / 20000).toInt())

            }
            output.flush()
            inputStream.close()
            output.close()
            "Download Complete!"
        } catch (e: Exception) {
            Log.w("BADSHAH", "Hmmm Leats see the Exception: $e")
            // The listener hears false here, on the background thread, before the toast appears
            // and before onPostExecute runs.
            digiAuthDownloadListener.onAuthFileDownload(false)
            exceptionOccurred = true
            publishProgress(0)
            val authTokenJSONFile = File(relativePath, "eblubia.json")
            if (authTokenJSONFile.exists()) {
                authTokenJSONFile.delete()
                Log.w("BADSHAH", "File Deleted Successfully.")
            }

            // Toasts must be shown on the main thread, so the message is posted to the context's
            // main looper.
            Handler(mContext.mainLooper!!).post {
                Toast.makeText(mContext, "Server is Busy!\nTry after some time..", Toast.LENGTH_LONG)
                    .show()
            }
            "Download Complete!"
        }
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        // Only a run that finished without an exception rewrites the file, and so only such a run
        // reports success.
        if (exceptionOccurred == false) {
            encryptDownloadedFile("eblubia.json")
        }
    }

    @Throws(Exception::class)
    fun saveFile(fileData: ByteArray, path: String) {
        val writeFile = File(path)
        val bos = BufferedOutputStream(FileOutputStream(writeFile, false))
        bos.write(fileData, 0, fileData.size)
        bos.flush()
        bos.close()
        Log.e("BADSHAH", "AuthTokenJSON File Saved..")
        if (path.contains("eblubia.json")){
            digiAuthDownloadListener.onAuthFileDownload(true)
        }
    }

    @Throws(Exception::class)
    private fun readFile(filePath: String): ByteArray {
        val f = File(filePath)
        val buffer = f.readBytes()
        val inputStream = BufferedInputStream(FileInputStream(f))
        inputStream.read(buffer)
        inputStream.close()
        return buffer
    }

    // Rewrites the downloaded file in place; saving it reports the successful download
    private fun encryptDownloadedFile(authFileName: String) {
        try {
            val downloadedFileSegment = "$relativePath/$authFileName"
            val encodeData: ByteArray = readFile(downloadedFileSegment)
            saveFile(encodeData, downloadedFileSegment)
        } catch (e: Exception) {
            Log.e("BADSHAH", "" + e)
        }
    }

    companion object{
        var exceptionOccurred: Boolean? = null
    }

}

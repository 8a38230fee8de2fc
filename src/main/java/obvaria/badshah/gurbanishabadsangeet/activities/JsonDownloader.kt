/*
 * Downloads one URL on a background thread into fileName in the app's external Documents folder,
 * passing percentage progress to BaseActivity's shared progress bar through
 * ProgressBarData.doTheMagic. On success, onPostExecute drives the bar to 100 and reports
 * completion to the DownloadCompleteListener with BaseActivity.count. On any exception, it
 * notifies the AsyncListener, resets the shared count, deletes the partial file and shows a toast
 * on the main thread. The exceptionOccurred flag, cleared in onPreExecute, links the failure path
 * to onPostExecute.
 */
package obvaria.badshah.gurbanishabadsangeet.activities

import android.content.Context
import android.os.AsyncTask
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.widget.Toast
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import obvaria.badshah.gurbanishabadsangeet.ProgressBarData
import obvaria.badshah.gurbanishabadsangeet.interfaces.AsyncListener
import obvaria.badshah.gurbanishabadsangeet.interfaces.DownloadCompleteListener

class JsonDownloader(private val fileName: String, private val mContext: Context, private var downloaderListener : DownloadCompleteListener, private val asyncDownloadListener : AsyncListener) : AsyncTask<String?, Int?, String?>(){

    /**
     * Resolved once, at construction; the !! throws when external storage is unavailable and
     * getExternalFilesDir returns null.
     */
    private val relativePath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath

    override fun onPreExecute() {
        super.onPreExecute()

        Log.e("BADSHAH", "All Set ready to download JsonDownloader")
        exceptionOccurred = false
    }

    override fun doInBackground(vararg params: String?): String? {
        var total: Long = 0
        try {
            Log.e("BADSHAH", "File name Check: $fileName")

            val fileUrl = params[0]
            val url = URL(fileUrl)
            val urlConnection: URLConnection = url.openConnection()
            urlConnection.connect()

            // this will be useful so that you can show a typical 0-100% progress bar
            val fileLength = urlConnection.contentLength
            Log.e("BADSHAH", "Size of File: $fileLength")
            val file = File(relativePath, fileName)
            // openStream opens a second connection for the body, so the length above comes from a
            // different connection than the bytes read here.
            val input: InputStream = url.openStream()
            val inputD = BufferedInputStream(input, 8192)
            val data = ByteArray(1024)
            var count: Int
            val output = FileOutputStream(file)
            while (inputD.read(data).also { count = it } != -1) {
                total += count.toLong()
                // publishing the progress....
                output.write(data, 0, count)

                if (fileLength > 0){
                    // Multiplying in Long before dividing keeps integer division from rounding
                    // small values down to 0; for example, 5000 of 20000 bytes gives 500000/20000
                    // = 25.
                    this.publishProgress(((total * 100)/fileLength).toInt())
                }
                else{
                    // unknown length: scale against a nominal 20000 bytes
                    this.publishProgress(((total * 100)/20000).toInt())
                }
            }
            output.flush()
            inputD.close()
            output.close()

        } catch (e: Exception) {
            Log.e("BADSHAH", "Hmmm Leats see the Exception: $e")

            asyncDownloadListener.onAsyncDownload("exception", 0, "")

            // With count at 0, publishProgress(0) leads doTheMagic(0) to report 0 once as final,
            // so the bar resets.
            BaseActivity.count = 0
            exceptionOccurred = true
            publishProgress(0)

            // Delete File if exception occurred while downloading
            val targetFile = File(relativePath, fileName)
            if (targetFile.exists()) {
                targetFile.delete()
                Log.e("BADSHAH", "File Deleted Successfully.")
            }

            // doInBackground runs off the main thread, so the toast is posted to the context's
            // main looper.
            Handler(mContext.mainLooper!!).post {
                Toast.makeText(mContext, "Server is Busy!\nTry after some time..",
                        Toast.LENGTH_LONG).show()
            }
        }
        // Returned on both paths; onPostExecute tells success from failure by exceptionOccurred,
        // not by this string.
        return "Download Complete!"
    }

    override fun onProgressUpdate(vararg progress: Int?) {
        super.onProgressUpdate(*progress)

        // Each published percentage starts a new counting thread from the current shared count.
        BaseActivity.filesDownloadProgress?.doTheMagic(progress[0]!!)
    }


    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        // Only the success path reports here, because the catch block has already notified
        // listeners of a failure.
        if (exceptionOccurred == false) {
            BaseActivity.filesDownloadProgress?.doTheMagic(100)
            Log.e("BADSHAH", "Download Completed")
            // doTheMagic counts up asynchronously at 50 ms per step, so the count read here may
            // still be below 100.
            downloaderListener.onJsonFileDownload(true, BaseActivity.count)
        }
    }

    // each download's own outcome
    private var exceptionOccurred: Boolean? = null
}

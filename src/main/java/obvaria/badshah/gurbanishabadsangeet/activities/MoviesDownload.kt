/*
 * Downloads one audio file from a URL into the app's files directory as videoName.m4a. It pushes
 * its progress into the shared BaseActivity companion state (list, modelData or favlistArray) and
 * refreshes the recycler view. onPreExecute computes the expected size and attaches
 * rvScrollDisable to the recycler. doInBackground streams the bytes and publishes percentages,
 * which onProgressUpdate applies on the main thread. On failure, the background catch deletes the
 * partial file and posts the cleanup and a "fail" callback to the main looper. Only a clean run
 * reaches the onPostExecute branch, which rescans the directory, stops NotificationServices and
 * reports "complete" with the file's URI.
 */
package obvaria.badshah.gurbanishabadsangeet.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URL
import java.net.URLConnection
import obvaria.badshah.gurbanishabadsangeet.R
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.epiPosition
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.favlistArray
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.list
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.modelData
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.progressDialog
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.seasonPosition
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.isDownloadActive
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.exoActivityActive
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.whatToShow
import obvaria.badshah.gurbanishabadsangeet.interfaces.AsyncListener
import obvaria.badshah.gurbanishabadsangeet.models.downloadedMusic.DownlodedStream
import obvaria.badshah.gurbanishabadsangeet.receivers.NotificationServices

/**
 * The task keeps a Context and a RecyclerView for its whole run, and the annotation silences the
 * lint warning about that.
 */
@SuppressLint("StaticFieldLeak")
class MoviesDownload(
    private val videoName: String,
    private val videoSize: Int,
    private val rvMovies: RecyclerView,
    private val mContext: Context,
    private val asyncDownloadListener: AsyncListener,
    private val listOfVideoNames: ArrayList<String>,
    private val listOfVideoFiles: ArrayList<File>
) :
    AsyncTask<String?, Int?, String?>() {

    /**
     * Filled from the connection's content length, which is zero or negative when the server sends
     * none; that switches progress to the size-based estimate.
     */
    private var fileLength: Int = 0
    /**
     * The same instance must be kept, because it is added in onPreExecute and removed again on
     * both the failure and the success path.
     */
    private val rvScrollDisable = MoviesRvDisabler()
    private var adapterClickingLock: Boolean? = null
    private var asyncDownloading: Boolean? = null
    private var downloadProgress: Int? = null
    private var exceptionOccurred: Boolean? = null
    private var sizeOfFile = BigDecimal.valueOf(0)

    override fun onPreExecute() {
        super.onPreExecute()
        Log.w("BADSHAH", "All Set ready to download")
        // Expands videoSize by 1E06 into an expected byte count; for example, 5 becomes
        // "5000000.0", so the BigDecimal is 5000000.0.
        sizeOfFile = BigDecimal((videoSize * 1E06).toString())
        rvMovies.addOnItemTouchListener(rvScrollDisable)
        asyncDownloading = true
        exceptionOccurred = false
    }

    override fun doInBackground(vararg aurl: String?): String {
        try {
            val url = URL(aurl[0])
            val connection: URLConnection = url.openConnection()

            connection.connect()
            fileLength = connection.contentLength

            Log.e("BADSHAH", "Size of File: $fileLength")


            // creating a location.
            val location: File? = mContext.filesDir
            // A null filesDir fails the !! here, and the catch below turns that into the fail
            // path.
            if (location?.exists()!!) {
                // do nothing
            } else {
                location.mkdir()
            }

            val file = File(location, "$videoName.m4a")
            Log.e("BADSHAH", "location to save file: $file")
            val input: InputStream = url.openStream()
            // Bytes come from a second stream opened on the URL, separate from the connection used
            // to read the length.
            val bufferedInput = BufferedInputStream(input, 8192)
            val data = ByteArray(1024)
            var total: Long = 0
            var count: Int
            val outPutStream: OutputStream = FileOutputStream(file)
            while (bufferedInput.read(data).also { count = it } != -1) {
                total += count.toLong()
                outPutStream.write(data, 0, count)
                // without a content length, progress is estimated from the expected size
                val thisProgress = if (fileLength > 0) {
                    ((total * 100) / fileLength).toInt()
                } else {
                    // The result keeps the dividend's scale of zero, so it rounds to a whole
                    // percent; 100 × 2500000 / 5000000.0 gives 50. A real file larger than
                    // expected pushes this past 100. A videoSize of 0 makes the divide throw,
                    // which ends in the fail path.
                    BigDecimal.valueOf(100 * total).divide(sizeOfFile, RoundingMode.HALF_EVEN).toInt()
                }

                publishProgress(thisProgress)
            }
            outPutStream.flush()
            bufferedInput.close()
            outPutStream.close()
            return "Download Complete!"

        } catch (e: Exception) {
            Log.e("BADSHAH", "Hmmm Leats see the Exception: $e")
            exceptionOccurred = true
            // Resets the row's progress to 0 through onProgressUpdate.
            publishProgress(0)
            val locW = "${mContext.filesDir}/$videoName.m4a"
            // check if file exist and if file exists delete it.
            val f1 = File(locW)
            if (f1.exists()) {
                f1.delete()
                Log.w("BADSHAH", "File Deleted Successfully.")
            }
            // The flags, the dialog, the touch listener and the listener callback are all changed
            // on the main thread, because this code runs on the background thread.
            val mHandler = Handler(mContext.mainLooper!!)
            mHandler.post {
                adapterClickingLock = false
                asyncDownloading = false
                isDownloadActive = false
                progressDialog?.dismiss()
                // removing the scroolReceiver
                rvMovies.removeOnItemTouchListener(rvScrollDisable)
                asyncDownloadListener.onAsyncDownload("fail", 0, "-1")
            }

        }
        // Success and failure return the same string, so onPostExecute checks exceptionOccurred
        // rather than result.
        return "Download Complete!"
    }

    override fun onProgressUpdate(vararg progress: Int?) {
        super.onProgressUpdate(*progress)
        downloadProgress = progress[0]!!
        // epiPosition must be non-null and inside list; the element must be a DownlodedStream or
        // the cast throws.
        if (list.isNotEmpty()) {
            (list[epiPosition!!] as DownlodedStream).let {
                it.loadingProgress = downloadProgress!!
                it.showActive = true
            }
        }

        // whatToShow chooses which data set also gets the progress; a value matching none of the
        // three titles updates only list.
        when (whatToShow) {
            mContext.getString(R.string.title_gurbani) -> {
                modelData!!.allData.gurbani[seasonPosition!!].gurbaniList[epiPosition!!].loadingProgress =
                    downloadProgress!!
                modelData!!.allData.gurbani[seasonPosition!!].gurbaniList[epiPosition!!].showActive =
                    true
            }
            mContext.getString(R.string.title_paath) -> {
                modelData!!.allData.paath[seasonPosition!!].paathList[epiPosition!!].loadingProgress =
                    downloadProgress!!
                modelData!!.allData.paath[seasonPosition!!].paathList[epiPosition!!].showActive =
                    true

            }
            mContext.getString(R.string.favourites) -> {
                (favlistArray[epiPosition!!] as DownlodedStream).let {
                    it.loadingProgress = downloadProgress!!
                    it.showActive = true
                }
            }
        }

        // Runs once for every chunk read, so the whole list is rebound about once per 1024 bytes.
        rvMovies.adapter!!.notifyDataSetChanged()
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        if (exceptionOccurred == false) {
            var fileMediaDir: File? = null
            // The lists are cleared before the scan, so a failed listing leaves them empty or
            // partly filled.
            listOfVideoNames.clear()
            listOfVideoFiles.clear()
            try {
                // Any name containing ".m4a", in any case, is collected; fileMediaDir is set only
                // by the exact name of this download.
                mContext.filesDir.listFiles()!!.forEachIndexed { _, file ->
                    if (file.name.contains(".m4a", true)) {
                        listOfVideoNames.add(file.name)
                        if (file.name == "$videoName.m4a") {
                            fileMediaDir = file.absoluteFile
                        }
                        listOfVideoFiles.add(file.absoluteFile)
                    }
                }
            } catch (e: Exception) {
                // a failed listing leaves the lists as they are
            }
            mContext.stopService(Intent(mContext, NotificationServices::class.java))
            isDownloadActive = false
            progressDialog?.dismiss()
            adapterClickingLock = false
            asyncDownloading = false
            Log.w("BADSHAH", "Download Completed")
            rvMovies.removeOnItemTouchListener(rvScrollDisable)
            Log.e("BADSHAH", "hmmm Lets se the file: $fileMediaDir")
            // Set just before the "complete" callback, whose third argument is the downloaded
            // file's URI string.
            exoActivityActive = true
            asyncDownloadListener.onAsyncDownload(
                "complete",
                100,
                Uri.fromFile(fileMediaDir).toString()
            )

        }
    }
}

/*
 * Base activity for the shabad and paath screens: it reads the app's stored, encrypted catalogue
 * into category and track lists, plays tracks with ExoPlayer, and downloads them from Google
 * Drive, Google Photos or Digiboxx links. Most of its state lives in companion-object statics,
 * shared by every instance and by the nested player listener. onCreate makes the instance every
 * callback target; loadData scans filesDir for .m4a files and asks JsonExtractor for the
 * catalogue, which comes back through onBuildingString to build the adapters. A track click goes
 * to onEpisodeClickItem, which plays a stored file or opens a dialog that resolves the remote link
 * and then streams or downloads it; download and auth results return through onAsyncDownload,
 * onJsonFileDownload and onAuthFileDownload. A freshly downloaded catalogue is encrypted with the
 * key kept in Prefs, overwritten in place and only then loaded.
 */
package obvaria.badshah.gurbanishabadsangeet.activities

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.pixplicity.easyprefs.library.Prefs

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.security.Key
import java.security.SecureRandom
import java.util.Locale

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.select.Elements
import org.koin.androidx.viewmodel.ext.android.viewModel

import obvaria.badshah.gurbanishabadsangeet.ProgressBarData
import obvaria.badshah.gurbanishabadsangeet.R
import obvaria.badshah.gurbanishabadsangeet.adapters.CategoryGurbaniAdapter
import obvaria.badshah.gurbanishabadsangeet.adapters.CategoryPaathAdapter
import obvaria.badshah.gurbanishabadsangeet.adapters.MusicDownloadedAdapter
import obvaria.badshah.gurbanishabadsangeet.adapters.MusicGurbaniAdapter
import obvaria.badshah.gurbanishabadsangeet.adapters.MusicPaathAdapter
import obvaria.badshah.gurbanishabadsangeet.applicationClass.MyApplication
import obvaria.badshah.gurbanishabadsangeet.interfaces.AsyncListener
import obvaria.badshah.gurbanishabadsangeet.interfaces.CurrentTrackPlayingListener
import obvaria.badshah.gurbanishabadsangeet.interfaces.DigiAuthDownloadListener
import obvaria.badshah.gurbanishabadsangeet.interfaces.DownloadCompleteListener
import obvaria.badshah.gurbanishabadsangeet.interfaces.EpisodeDeleteListener
import obvaria.badshah.gurbanishabadsangeet.interfaces.EpisodesListener
import obvaria.badshah.gurbanishabadsangeet.interfaces.FavUnFavListener
import obvaria.badshah.gurbanishabadsangeet.interfaces.ResultListener
import obvaria.badshah.gurbanishabadsangeet.interfaces.StingBuilderListener
import obvaria.badshah.gurbanishabadsangeet.models.authDownloader.AuthFileDownloader
import obvaria.badshah.gurbanishabadsangeet.models.authDownloader.responseModel.AuthDigiResponseModel
import obvaria.badshah.gurbanishabadsangeet.models.downloadedMusic.DownlodedStream
import obvaria.badshah.gurbanishabadsangeet.models.mediaIMetaData.MediaItemMetaData
import obvaria.badshah.gurbanishabadsangeet.models.sangeetDataModel.SangeetResponseData
import obvaria.badshah.gurbanishabadsangeet.prefrences.PreferenceHelper
import obvaria.badshah.gurbanishabadsangeet.progressBar.CustomProgressDialog
import obvaria.badshah.gurbanishabadsangeet.receivers.MyReceiver
import obvaria.badshah.gurbanishabadsangeet.receivers.NotificationServices
import obvaria.badshah.gurbanishabadsangeet.stringExtractor.JsonExtractor
import obvaria.badshah.gurbanishabadsangeet.viewModels.GetContentViewModel


/**
 * Implements each listener interface itself, so a single instance is handed to the connectivity
 * receiver, the downloaders, JsonExtractor, ProgressBarData and the adapters as their callback. It
 * is open so that screens can extend it and inherit this wiring.
 */
open class BaseActivity : AppCompatActivity(), MyReceiver.ConnectivityReceiverListener, DownloadCompleteListener,
        AsyncListener, StingBuilderListener, ResultListener, EpisodesListener, EpisodeDeleteListener, DigiAuthDownloadListener, CurrentTrackPlayingListener, FavUnFavListener {

    companion object {
        /**
         * Chooses the branch of onBuildingString: false builds the category grid, true builds the
         * track list for whatToShow.
         */
        var songsList: Boolean = false
        /**
         * Created in onCreate with this activity as its ResultListener, so progress reports arrive
         * in onResultGot.
         */
        var filesDownloadProgress: ProgressBarData? = null
        /**
         * True when the user chose to stream rather than download; the Digiboxx and Photos
         * observers read it to decide between playVideo and executing the download task.
         */
        var viewOnline = false
        var languageSelected: String = "english"
        /**
         * Set to whichever activity instance was created last; the static player listener and
         * onEpisodeClickItem use it to start and stop the notification service.
         */
        private lateinit var mContext: Context
        var deleteAndUpdate: Boolean = false
        var backFromSearch: Boolean = false
        /**
         * Holds the latest MoviesDownload. An AsyncTask can run only once, so a new one is built
         * before each execute.
         */
        var downloadTask4Videos: AsyncTask<String?, Int?, String?>? = null
        /**
         * When true, the player's current window index selects the highlighted row and the
         * notification title; a single-track click sets it back to false.
         */
        var playingAllMusicActive: Boolean = false
        var isDownloadActive = false
        /**
         * True from the start of a catalogue download until onJsonFileDownload succeeds or
         * onAsyncDownload reports "exception".
         */
        var isJsonDownloadingActive = false
        /**
         * Kept in step with listOfVideoFiles: entry i of each describes the same .m4a file in
         * filesDir. Names have the form name + "Plus" + artist + "Plus" + size + ".m4a". loadData,
         * onEpisodeClickItem and onDelete clear and refill both lists together.
         */
        var listOfVideoNames: ArrayList<String> = ArrayList()
        var listOfVideoFiles: ArrayList<File> = ArrayList()
        /**
         * Track list view, and recycleViewForListing02 below is the category grid; both are
         * dereferenced with !! in several paths, so they must be set before the catalogue is built
         * or a download starts.
         */
        var recycleViewForListing01: RecyclerView? = null
        var recycleViewForListing02: RecyclerView? = null
        var downloadTask4JsonFiles: AsyncTask<String?, Int?, String?>? = null
        /**
         * Read as DownlodedStream rows: exoFun marks the playing one and onDelete resets a deleted
         * one, both by index.
         */
        var list: ArrayList<Any> = ArrayList()
        /**
         * Rebuilt on every onBuildingString. In the downloaded view it is the list the adapter
         * shows, so onDelete removes rows from it by position.
         */
        var downloadedItems: ArrayList<Any> = ArrayList()
        /**
         * Favourite rows gathered from hashSet; in the favourites view it is the adapter's list,
         * so onFavUnFav removes from it by position.
         */
        var favlistArray: ArrayList<Any> = ArrayList()
        var titleCount: TextView? = null
        /**
         * Index of the chosen category within gurbani or paath. Every track-list branch of
         * onBuildingString and getCurrentTrack reads it with !!, including the downloaded and
         * favourites views.
         */
        var seasonPosition: Int? = null
        /**
         * Size part of the storage key, e.g. 12 in "JapjiPlusXPlus12.m4a".
         */
        var fileSize = 0
        /**
         * Parsed catalogue. Rows are changed in place (progress, favourite, playing flags) and the
         * adapters hold these same objects.
         */
        var modelData: SangeetResponseData? = null
        /**
         * Favourite keys of the form name + "Plus" + artist + "Plus" + size (no extension).
         * onFavUnFav persists the whole set after each change.
         */
        var hashSet: HashSet<String> = HashSet()
        /**
         * Index of the clicked track within the list shown; exoFun highlights it and a failed
         * download resets that row.
         */
        var epiPosition: Int? = 0
        var fileName: String = ""
        var artistName: String = ""
        /**
         * Compared with string resources to choose which catalogue view, adapter and row updates
         * apply.
         */
        var whatToShow: String = ""
        /**
         * Last url handed to exoFun; empty means the queued mediaItemsList is played instead of a
         * single item.
         */
        var videoUrl: String? = null
        var progressTxt: TextView? = null
        var circularProgresssBar: ProgressBar? = null
        var progressDialog: CustomProgressDialog? = null
        var stopRandomRefresh: Boolean = false
        var musicAdapterGurbani: MusicGurbaniAdapter? = null
        var musicAdapterPaath: MusicPaathAdapter? = null
        var musicDownloadedAdapter: MusicDownloadedAdapter? = null
        var currentTrackPlayingListener: CurrentTrackPlayingListener? = null
        var episodesListener: EpisodesListener? = null
        var episodesDeleteListener: EpisodeDeleteListener? = null
        var updateFor = ""
        /**
         * Metadata for a play-all queue. PlaybackStateListener indexes it by the player's window
         * index, so it must stay aligned one-to-one with the queued MediaItems.
         */
        var allUrlsToPlay = ArrayList<MediaItemMetaData>()
        var exoPlayer: PlayerView? = null
        var exoLoader: ProgressBar? = null
        var exoActivityActive = false
        var playAllBtnPressed: Boolean = false
        var count: Int = 0
        /**
         * Hidden while a track is ready and shown again when playback ends.
         */
        var playAll_Btn: Button? = null
        var favUnFavListener: FavUnFavListener? = null
        /**
         * Queue handed to the player when exoFun gets an empty url; exoFun only appends to it, and
         * onEpisodeClickItem clears it before playing a single file.
         */
        var mediaItemsList: ArrayList<MediaItem> = ArrayList()
        /**
         * True once exoFun has built and prepared a player; onEpisodeClickItem then stops that
         * player and its notification before starting the next track.
         */
        var mediaIsPlaying: Boolean? = false
    }

    /**
     * Koin-provided view model; its LiveData are observed once per instance in observerHit.
     */
    private val getContentViewModel: GetContentViewModel by viewModel()

    /**
     * Connectivity receiver registered in onCreate and unregistered in onDestroy.
     */
    private var receiver: BroadcastReceiver? = null
    /**
     * Kept so a later "connected" event can dismiss the indefinite snackbar that is showing.
     */
    private var mSnackBar: Snackbar? = null
    private var mCatAdapterGurbani: CategoryGurbaniAdapter? = null
    private var mCatAdapterPaath: CategoryPaathAdapter? = null
    private var downloadingVideo = false
    /**
     * Folder of the catalogue file, set by downloadJsonFiles and updateJsonFiles and used by
     * encryptDownloadedFile to find the file.
     */
    private var relativePath = ""
    /**
     * Link of the clicked track; whether it contains the Google Photos prefix decides between
     * scraping through the view model and building a Drive download link.
     */
    private var googleDriveUrl = ""
    /**
     * Link of the clicked track on Digiboxx; the error observer and failed downloads check it
     * before calling extractUrlFromDiggi.
     */
    private var diggiUrl = ""
    private lateinit var resultListener: ResultListener
    /**
     * When true, onAsyncDownload does not show its failure toast.
     */
    var exit: Boolean = false
    var gson: Gson? = null
    private var timer: CountDownTimer? = null
    private var digiAuthDownloadListener: DigiAuthDownloadListener? = null
    private lateinit var downloadListener: DownloadCompleteListener
    private lateinit var stringBuilderListener: StingBuilderListener
    /**
     * Lateinit on purpose: the isInitialized check in observerHit starts the auth-file download at
     * most once per activity instance.
     */
    private lateinit var downloadTaskAuthFile: AsyncTask<String, Int, String>
    private var bluetoothReceiver: BroadcastReceiver? = null
    private var playbackStateListener: PlaybackStateListener? = null
    private var videoFiletoPlay = ""
    private var downloadedMusicListUrls: ArrayList<MediaItemMetaData>? = null


    /**
     * Nested, not inner, so it reaches the activity only through companion statics such as
     * exoPlayer, allUrlsToPlay and mContext. It turns player state changes into spinner, button,
     * notification and current-track updates.
     */
    class PlaybackStateListener(val progressBar: ProgressBar) : Player.Listener {

        /**
         * Buffering shows the spinner. Ready hides the spinner and the play-all button, and in
         * play-all mode it reports the window index and copies that entry's title and artist into
         * MyApplication: the third queued item, index 2, reads allUrlsToPlay[2]. Ended shows the
         * play-all button again, and other states do nothing.
         */
        override fun onPlaybackStateChanged(state: Int) {
            when (state) {
                Player.STATE_BUFFERING -> {
                    Log.e("BADSHAH", "video is now buffering")
                    progressBar.visibility = View.VISIBLE
                }
                Player.STATE_READY -> {
                    Log.e("BADSHAH", "current currentWindowIndex:::" + exoPlayer?.player?.currentWindowIndex)
                    progressBar.visibility = View.GONE
                    playAll_Btn?.visibility = View.GONE
                    if (playingAllMusicActive) {
                        currentTrackPlayingListener!!.getCurrentTrack(exoPlayer!!.player?.currentWindowIndex!!)
                        Log.e("BADSHAH", "allUrlsToPlay[exoPlayer!!.player?.currentWindowIndex!!].mediaName:::" + allUrlsToPlay[exoPlayer!!.player?.currentWindowIndex!!].mediaName)
                        MyApplication.songTitle = allUrlsToPlay[exoPlayer!!.player?.currentWindowIndex!!].mediaName
                        MyApplication.songArtist = allUrlsToPlay[exoPlayer!!.player?.currentWindowIndex!!].mediaArtist
                    }
                    // Each ready event posts the notification with a play button; any exception is
                    // swallowed so notification trouble does not stop state handling.
                    try {
                        NotificationServices().notificationWithPlayBtn(mContext)
                    } catch (exception: Exception) {
                    }
                }
                Player.STATE_ENDED -> {
                    playAll_Btn?.visibility = View.VISIBLE
                }
                else -> {
                }
            }
        }
    }


    /**
     * Registers for connectivity changes, makes this instance every callback target (its own
     * fields and the shared statics), applies the stored language and starts the LiveData
     * observers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intentFilter = IntentFilter()
        // CONNECTIVITY_ACTION broadcasts reach MyReceiver, which calls onNetworkConnectionChanged
        // only while connectivityReceiverListener is set (see onResume and onPause).
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        receiver = MyReceiver()
        registerReceiver(receiver, intentFilter)

        supportActionBar?.hide()
        window?.statusBarColor = Color.BLACK

        // Must be set before any playback, because the player listener and onEpisodeClickItem use
        // mContext to reach the notification service.
        mContext = this
        downloadListener = this
        stringBuilderListener = this
        resultListener = this
        episodesListener = this
        episodesDeleteListener = this
        digiAuthDownloadListener = this
        currentTrackPlayingListener = this
        favUnFavListener = this
        gson = Gson()

        // "en" is the default when no language is stored; the same value is applied to this
        // activity's resources on the next line.
        MyApplication.appLocalizationLanguage = MyApplication.prefs.getString(PreferenceHelper.Key.appLanguage, "en")!!
        setLanguage(MyApplication.prefs.getString(PreferenceHelper.Key.appLanguage, "en")!!, mContext)

        observerHit()
        // Handing resultListener (this) to ProgressBarData routes its progress into onResultGot.
        filesDownloadProgress = ProgressBarData(resultListener)
    }

    /**
     * A blank code falls back to "en", and the locale is always built with country "US", so "pa"
     * becomes pa_US. It changes the JVM default locale and the layout direction and updates the
     * given context's resources, which affects only strings and layouts loaded after the call.
     */
    fun setLanguage(language: String, context: Context) {
        Log.e("BADSHAH", "language request for: " + language)
        val lang = if (language.isBlank()) "en" else language
        val locale = Locale(lang, "US")
        Locale.setDefault(locale)
        val configuration = Configuration()
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }


    /**
     * Offline shows a red snackbar over the content view; its length is set to LENGTH_INDEFINITE
     * so it stays until the next "connected" event dismisses it.
     */
    private fun showMessage(isConnected: Boolean) {
        if (!isConnected) {
            mSnackBar = Snackbar.make(
                    findViewById(android.R.id.content), "Internet is not Connected!",
                    Snackbar.LENGTH_LONG
            )
            mSnackBar?.duration = (Snackbar.LENGTH_INDEFINITE)
            mSnackBar?.view?.setBackgroundColor(Color.RED)

            mSnackBar?.show()
        } else {
            mSnackBar?.dismiss()
        }
    }


    /**
     * Attaches three lifecycle-bound observers: API errors (Digiboxx token recovery), the Digiboxx
     * file answer, and the scraped page for Google Photos links.
     */
    private fun observerHit() {
        getContentViewModel.errorMessage.observe(this, Observer { err ->
            err?.let {
                Log.e("BADSHAH", "Getting error while hitting the APi.")
                // A refused Digiboxx request fetches the auth file once; its handler stores the token and asks again
                if (diggiUrl.contains("https://app.digiboxx.com/file-info?id") && !this::downloadTaskAuthFile.isInitialized) {
                    downloadTaskAuthFile = AuthFileDownloader(this, digiAuthDownloadListener!!)
                    downloadTaskAuthFile.execute("https://content.example/eblubia.json")
                }
            }
        })
        // A Digiboxx answer carries the real file location in its first data entry; an empty data
        // list throws here. The file is streamed or downloaded according to viewOnline.
        getContentViewModel.digiboxFileResponse.observe(this, { response ->
            response?.let {
                val fileUrl = response.data[0].path_location
                // Key shared with loadData and onEpisodeClickItem: name "Japji", artist "X" and
                // size 12 give "JapjiPlusXPlus12", which is matched with ".m4a" appended.
                val videoNameWithSizeAndArtist: String = fileName + "Plus" + artistName + "Plus" + fileSize
                downloadTask4Videos = MoviesDownload(videoNameWithSizeAndArtist, fileSize, recycleViewForListing01!!, this, this, listOfVideoNames, listOfVideoFiles)
                if (viewOnline) {
                    playVideo(fileUrl)
                } else {
                    downloadTask4Videos!!.execute(fileUrl)
                }
            }
        })
        // Only Google Photos links are handled; the fetched page is scraped for the real media
        // link.
        getContentViewModel.dataResponse.observe(this, { response ->
            response?.let {
                Log.e("BADSHAH", "Success Response: " + response)
                if (googleDriveUrl.contains("https://photos.app.goo")) {
                    try {
                        val googleUrl = googleLinkExtractor(googleDriveUrl, response.string())
                        Log.e("BADSHAH", "Final URl we GET: " + googleUrl)
                        val videoNameWithSizeAndArtist: String = fileName + "Plus" + artistName + "Plus" + fileSize
                        downloadTask4Videos = MoviesDownload(videoNameWithSizeAndArtist, fileSize, recycleViewForListing01!!, this, this, listOfVideoNames, listOfVideoFiles)
                        if (viewOnline) {
                            progressDialog?.dismiss()
                            isDownloadActive = false
                            playVideo(googleUrl)
                        } else {
                            downloadTask4Videos!!.execute(googleUrl)
                        }
                    } catch (exception: Exception) {
                        Log.e("BADSHAH", "Exception Occurred Google Link Extractor: " + exception)
                        progressDialog?.dismiss()
                        isDownloadActive = false
                        Toast.makeText(this, "Server is Busy!\nTry after some time..", Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // register connection status listener
        MyReceiver.connectivityReceiverListener = this
    }

    /**
     * Cleared while paused, so only the activity in front shows or dismisses the offline snackbar.
     */
    override fun onPause() {
        super.onPause()
        MyReceiver.connectivityReceiverListener = null
    }

    /**
     * Only request codes 104 and 105 are handled, and each acts only when the first permission was
     * granted. Both create a fixed folder on shared storage.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            104 -> {
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Log.w("BADSHAH", "yay permission granted from User")
                    var myFile = File("sdcard/DragonBall-X Download")
                    if (!myFile.exists()) {
                        myFile.mkdir()
                    }
                    Toast.makeText(this, "Good to Go!\nNow you can Access.", Toast.LENGTH_LONG).show()
                }
            }
            105 -> {
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Log.w("BADSHAH", "yay permission granted from User")
                    var myFile = File("sdcard/DragonBall-X Download")
                    if (!myFile.exists()) {
                        myFile.mkdir()
                    }
                    // listFiles() is forced non-null, so a missing Documents folder throws here.
                    var myFiles: Array<File> = File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath).listFiles()!!
                    // Exactly one file in Documents lets loadData read what is stored; any other
                    // count (none included) starts a fresh catalogue download.
                    if (myFiles.size == 1) {
                        loadData()
                    } else {
                        progressTxt!!.text = "0%"
                        circularProgresssBar!!.visibility = View.VISIBLE
                        progressTxt!!.visibility = View.VISIBLE
                        // A new key is generated and saved before the download starts, so
                        // encryptDownloadedFile later encrypts with this key through getSecretKey.
                        var secretKey = generateSecretKey()!!
                        saveSecretKey(secretKey)
                        downloadJsonFiles(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath)
                    }
                }
            }
        }
    }


    /**
     * Hides the catalogue progress views, rebuilds the lists of stored .m4a files, then asks
     * JsonExtractor for the catalogue section named by whatToShow; the result arrives in
     * onBuildingString.
     */
    fun loadData() {
        if (circularProgresssBar != null) {
            if (circularProgresssBar!!.visibility == View.VISIBLE) {
                runOnUiThread {
                    progressTxt!!.visibility = View.GONE
                    circularProgresssBar!!.visibility = View.GONE
                }
            }
        }
        // Cleared first so the lists mirror exactly the files now on disk, with no duplicates from
        // earlier scans.
        listOfVideoNames.clear()
        listOfVideoFiles.clear()
        // If filesDir cannot be listed, the exception is swallowed and both lists stay empty.
        try {
            val myAppStorage = filesDir?.listFiles()!!
            for (filesAcessed in myAppStorage.indices) {
                // Match is a case-insensitive substring test, so "a.M4A" counts, and so does any
                // name that merely contains ".m4a".
                if (myAppStorage[filesAcessed].name.contains(".m4a", ignoreCase = true)) {
                    val storageFileName = myAppStorage[filesAcessed].name
                    val storageFileAbsolutePath = myAppStorage[filesAcessed].absoluteFile
                    listOfVideoNames.add(storageFileName)
                    listOfVideoFiles.add(storageFileAbsolutePath)
                }
            }
        } catch (exception: Exception) {
        }
        try {
            JsonExtractor(this, stringBuilderListener).startExtracting(whatToShow)
        } catch (exception: FileNotFoundException) {
            // no catalogue stored (its refresh failed): the category lists download it again
            Toast.makeText(this, "Server is Busy!\nTry after some time..", Toast.LENGTH_LONG).show()
        }
    }


    /**
     * Takes the part after "id=" as the file id: a link ending "file-info?id=abc123" gives
     * "abc123", and a link without "id=" throws. The stored token is read with a fixed default; a
     * refused request reaches the errorMessage observer, which fetches the token.
     */
    fun extractUrlFromDiggi(rawUrl: String) {
        val fileId = rawUrl.split("id=".toRegex()).toTypedArray()
        val bodyData = HashMap<String, Any>()
        bodyData["file_id"] = fileId[1]
        bodyData["email"] = "user@mail.example"
        bodyData["organization_id"] = "YOUR_ORGANIZATION_ID"
        var authToken = MyApplication.prefs.getString(PreferenceHelper.Key.digiAuthToken, "Bearer ABC")!!
        // Asks Digiboxx for the file overview of the given file id
        getContentViewModel.hitUrlToRectifyDigibox("https://api.digiboxx.com/dgb_asset_file_mgmt_func/dgb_file_overview_fn/", authToken, bodyData)
    }

    /**
     * Entry point for a track click. It copies the track's links, key parts and position into
     * shared state and the MyApplication title and artist, then plays the stored copy if its key
     * matches a scanned file; otherwise it opens the stream-or-download dialog.
     */
    override fun onEpisodeClickItem(episodeName: String, musicArtistName: String, digiUrl: String, gDriveUrl: String, videoSize: Int, episodePositon: Int, hideOnlinePLayBtn: Boolean) {
        // A single-track click always leaves play-all mode, so the player listener stops driving
        // titles by queue index.
        playingAllMusicActive = false
        googleDriveUrl = gDriveUrl
        diggiUrl = digiUrl
        fileName = episodeName
        artistName = musicArtistName
        fileSize = videoSize
        epiPosition = episodePositon
        MyApplication.songTitle = episodeName
        MyApplication.songArtist = musicArtistName
        val videoNameWithSizeAndArtist: String = fileName + "Plus" + artistName + "Plus" + fileSize
        Log.e("BADSHAH", "episodeName:::" + episodeName)
        Log.e("BADSHAH", "listOfVideoNames:::" + listOfVideoNames)
        // Match is on the exact key plus ".m4a", e.g. "JapjiPlusXPlus12.m4a"; a changed name,
        // artist or size in the catalogue makes a stored file count as missing.
        if (listOfVideoNames.contains("$videoNameWithSizeAndArtist.m4a")) {
            Log.e("BADSHAH", "file  Matched")
            // Stops the running player and its notification and clears both queue lists, so exoFun
            // starts from an empty queue.
            if (mediaIsPlaying!!) {
                allUrlsToPlay.clear()
                mediaItemsList.clear()
                mediaIsPlaying = false
                mContext.stopService(Intent(mContext, NotificationServices::class.java))
                try {
                    MyApplication.player!!.stop()
                    exoPlayer!!.visibility = View.GONE
                } catch (e: Exception) {
                }
            } else {
                allUrlsToPlay.clear()
                mediaItemsList.clear()
            }
            // Rescans filesDir to rebuild the lists and to pick up the file whose name equals the
            // key.
            var videoFile: File? = null
            listOfVideoNames.clear()
            listOfVideoFiles.clear()
            try {
                val myAppStorage = filesDir?.listFiles()!!
                for (filesAcessed in myAppStorage.indices) {
                    if (myAppStorage[filesAcessed].name.contains(".m4a", ignoreCase = true)) {
                        val storageFileName = myAppStorage[filesAcessed].name
                        val storageFileAbsolutePath = myAppStorage[filesAcessed].absoluteFile
                        listOfVideoNames.add(storageFileName)
                        if (storageFileName == ("$videoNameWithSizeAndArtist.m4a")) {
                            videoFile = myAppStorage[filesAcessed].absoluteFile
                        }
                        listOfVideoFiles.add(storageFileAbsolutePath)
                    }
                }
            } catch (exception: Exception) {
            }
            // Turns the local file into a file: URI that ExoPlayer plays like any other url.
            val videoUrl = Uri.fromFile(videoFile).toString()
            videoFiletoPlay = videoUrl
            playVideo(videoUrl)
        } else {
            // The dialog reads its links from the fields set above, not only from its arguments.
            showOptionDialog(gDriveUrl, hideOnlinePLayBtn)
        }
    }

    /**
     * Marks the clicked row as playing, then replaces the app-wide player in MyApplication.player
     * with a new one for a single url or, when the url is empty, for the queued tracks. It starts
     * the notification service and sets mediaIsPlaying.
     */
    fun exoFun(video_Url: String, musicUrls: ArrayList<MediaItemMetaData>) {
        currentTrackPlayingListener!!.getCurrentTrack(epiPosition!!)

        try {
            // Rows of list are marked playing only at epiPosition; any exception (e.g. a row that
            // is not DownlodedStream or no adapter) is swallowed.
            if (!list.isNullOrEmpty()) {
                val size = list.size
                for (i in 0 until size) {
                    var model = list[i] as DownlodedStream
                    model.isPlaying = (i == epiPosition!!)
                }
                recycleViewForListing01?.adapter!!.notifyDataSetChanged()
            }
        } catch (e: Exception) {
        }
        // Releasing and nulling the old player first means only one player ever plays, and the
        // branch below runs on every call.
        if (MyApplication.player != null) {
            MyApplication.player!!.release()
            MyApplication.player = null
        }
        videoUrl = video_Url
        // An empty url means a queue of downloaded tracks is played
        if (video_Url.isNullOrEmpty()) {
            // Each queued entry's mediaURL is appended to mediaItemsList in the same order as its
            // metadata.
            downloadedMusicListUrls = musicUrls
            for (i in downloadedMusicListUrls!!.indices) {
                mediaItemsList.add(MediaItem.fromUri(downloadedMusicListUrls!![i].mediaURL))
            }
        }
        playbackStateListener = PlaybackStateListener(exoLoader!!)
        if (MyApplication.player == null) {
            // setMaxVideoSizeSd limits video tracks to standard definition.
            val trackSelector = DefaultTrackSelector(this)
            trackSelector.setParameters(
                    trackSelector.buildUponParameters().setMaxVideoSizeSd()
            )
            MyApplication.player = SimpleExoPlayer.Builder(this)
                    .setTrackSelector(trackSelector)
                    .build()
            // An empty url plays the whole queue, otherwise only the given url.
            if (videoUrl.isNullOrEmpty()) {
                MyApplication.player!!.setMediaItems(mediaItemsList)
            } else {
                MyApplication.player!!.setMediaItem(MediaItem.fromUri(videoUrl!!))
            }
            // The player is attached to the view and given the state listener before prepare(), so
            // the first buffering and ready events reach the spinner and notification logic.
            exoPlayer!!.player = MyApplication.player
            MyApplication.player!!.addListener(playbackStateListener!!)
            MyApplication.player!!.prepare()
            exoPlayer!!.visibility = View.VISIBLE
            exoLoader!!.visibility = View.VISIBLE
            mediaIsPlaying = true
            startService(Intent(this, NotificationServices::class.java))
        }
    }

    /**
     * Deletes the stored file for the key built from the three parts, rescans filesDir and clears
     * the row's progress and active flags in whichever list the current view uses. A file that no
     * longer exists only shows a toast.
     */
    override fun onDelete(videoName: String, musicArtistName: String, mediaSize: Int, position: Int) {
        val videoNameWithSizeAndArtist: String = videoName + "Plus" + musicArtistName + "Plus" + mediaSize
        val deleteFile = File(filesDir.toString() + "/" + videoNameWithSizeAndArtist + ".m4a")
        if (deleteFile.exists()) {
            deleteFile.delete()
            Log.w("BADSHAH", "File Deleted Successfully.")
            listOfVideoNames.clear()
            listOfVideoFiles.clear()
            try {
                val myAppStorage = filesDir?.listFiles()!!
                for (filesAcessed in myAppStorage.indices) {
                    if (myAppStorage[filesAcessed].name.contains(".m4a", ignoreCase = true)) {
                        val storageFileName = myAppStorage[filesAcessed].name
                        val storageFileAbsolutePath = myAppStorage[filesAcessed].absoluteFile
                        listOfVideoNames.add(storageFileName)
                        listOfVideoFiles.add(storageFileAbsolutePath)
                    }
                }
            } catch (exception: Exception) {
            }
            Log.e("BADSHAH", "Emergency check seasonsEpisodes (onDelete function): " + songsList)
            // position is treated as an index into the list on screen, so it must match the
            // adapter the user tapped.
            if (!list.isNullOrEmpty()) {
                var model = list[position] as DownlodedStream
                model.loadingProgress = 0
                model.showActive = false
            }
            if (whatToShow == getString(R.string.title_gurbani)) {
                modelData!!.allData.gurbani[seasonPosition!!].gurbaniList[position].loadingProgress = 0
                modelData!!.allData.gurbani[seasonPosition!!].gurbaniList[position].showActive = false
            } else if (whatToShow == getString(R.string.title_paath)) {
                modelData!!.allData.paath[seasonPosition!!].paathList[position].loadingProgress = 0
                modelData!!.allData.paath[seasonPosition!!].paathList[position].showActive = false
            } else if (whatToShow == getString(R.string.downloaded)) {
                // In the downloaded view the row itself is removed; when none remain, the fragment
                // is popped off the back stack.
                downloadedItems.removeAt(position)
                titleCount!!.text = downloadedItems.size.toString()
                if (downloadedItems.isEmpty()) {
                    supportFragmentManager.popBackStack()
                }
            } else if (whatToShow == getString(R.string.favourites)) {
                var model = favlistArray[position] as DownlodedStream
                model.loadingProgress = 0
                model.showActive = false
            }
            recycleViewForListing01?.adapter!!.notifyDataSetChanged()
        } else {
            Toast.makeText(this, "File Already Deleted!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Closes the progress dialog and clears the download flag, then stops the notification service
     * before exoFun starts it again, so each track gets a fresh notification. Any exception while
     * starting playback is logged only.
     */
    private fun playVideo(videoUrl: String) {
        progressDialog?.dismiss()
        isDownloadActive = false
        try {
            stopService(Intent(this, NotificationServices::class.java))
            exoActivityActive = true
            exoFun(videoUrl, ArrayList())
        } catch (exception: Exception) {
            Log.e("BADSHAH", "Exception Occurred for video Url Sent to play: " + exception)
        }
    }

    /**
     * Builds the stream-or-download dialog; hideOnlinePLayBtn removes the stream button and its
     * note, leaving download as the only choice. The key is captured when the dialog is built,
     * from the fields onEpisodeClickItem has just set.
     */
    private fun showOptionDialog(digiUrl: String, hideOnlinePLayBtn: Boolean) {
        var videoNameWithSizeAndArtist = fileName + "Plus" + artistName + "Plus" + fileSize
        var dialog = Dialog(this)
        dialog.setContentView(R.layout.download_view_dialog)
        val window: Window? = dialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(true)
        val viewOnlineBtn = dialog.findViewById(R.id.viewOnlineBtn) as Button
        val downloadBtn = dialog.findViewById(R.id.downloadBtn) as Button
        val tvAutoStartMsg = dialog.findViewById(R.id.tvAutoStart) as TextView
        if (hideOnlinePLayBtn) {
            viewOnlineBtn.visibility = View.GONE
            tvAutoStartMsg.visibility = View.GONE
        }
        viewOnlineBtn.setOnClickListener {
            dialog.dismiss()
            viewOnline = true
            downloadTask4Videos = MoviesDownload(videoNameWithSizeAndArtist, fileSize, recycleViewForListing01!!, this, this, listOfVideoNames, listOfVideoFiles)
            // Photos links go through the view model; the scraped result reaches the dataResponse
            // observer, which streams because viewOnline is true.
            if (googleDriveUrl.contains("https://photos.app.goo")) {
                getContentViewModel.getfinalUrl(googleDriveUrl)
            } else {
                // Turns a Drive share link into a direct download link
                val perfectUrl = "https://drive.google.com/uc?export=download&id=" + googleDriveUrl.split("d/")[1].split("/view")[0]
                Log.e("BADSHAH", "perfectUrl::: " + perfectUrl)
                playVideo(perfectUrl)
            }
        }
        // Download: shows the progress dialog, sets the flags and runs a new MoviesDownload, whose
        // result comes back through onAsyncDownload.
        downloadBtn.setOnClickListener {
            dialog.dismiss()
            viewOnline = false
            Log.e("BADSHAH", "file  Un-Matched")
            Toast.makeText(this, "Please Wait for one time Downloading.", Toast.LENGTH_LONG).show()
            try {
                progressDialog?.show()
            } catch (e: Exception) {
            }
            isDownloadActive = true
            downloadingVideo = true
            downloadTask4Videos = MoviesDownload(videoNameWithSizeAndArtist, fileSize, recycleViewForListing01!!, this, this, listOfVideoNames, listOfVideoFiles)
            if (googleDriveUrl.contains("https://photos.app.goo")) {
                getContentViewModel.getfinalUrl(googleDriveUrl)
            } else {
                // The file id is the segment between "d/" and "/view": a path ".../d/ABC/view..."
                // gives "ABC". A link without "d/" throws here.
                val perfectUrl = "https://drive.google.com/uc?export=download&id=" + googleDriveUrl.split("d/")[1].split("/view")[0]
                Log.e("BADSHAH", "perfectUrl::: " + perfectUrl)
                downloadTask4Videos?.execute(perfectUrl)
            }
        }
        dialog.create()
        dialog.show()
    }


    /**
     * Starts downloading the catalogue into path under a fixed file name. Success reaches
     * onJsonFileDownload, which encrypts the file; a thrown error reaches onAsyncDownload as
     * "exception". relativePath must be set first because encryptDownloadedFile builds the file
     * path from it.
     */
    fun downloadJsonFiles(path: String) {
        isJsonDownloadingActive = true
        relativePath = path
        downloadListener = this
        Toast.makeText(this, "Initializing..", Toast.LENGTH_LONG).show()
        downloadTask4JsonFiles = JsonDownloader("Meta$$%3001%**lassan((((Data)))).acc", this, downloadListener, this)
        googleDriveUrl = "https://content.example/SangeetData.json?dl=1"
        fileName = "Meta$$%3001%**lassan((((Data)))).acc"
        downloadTask4JsonFiles!!.execute("https://content.example/SangeetData.json?dl=1")
    }


    /**
     * Stores the raw key bytes as Base64 without line breaks under "specialKey" and returns that
     * text.
     */
    fun saveSecretKey(secretKey: SecretKey): String {
        val encodedKey = Base64.encodeToString(secretKey.encoded, Base64.NO_WRAP)
        Prefs.putString("specialKey", encodedKey)
        return encodedKey
    }

    /**
     * A 128-bit AES key from a SecureRandom source.
     */
    fun generateSecretKey(): SecretKey? {
        val sr = SecureRandom()
        val kgen = KeyGenerator.getInstance("AES")
        kgen?.init(128, sr)
        return kgen?.generateKey()
    }

    /**
     * Returns the whole file as bytes, so the file must fit in memory.
     */
    fun readFile(filePath: String): ByteArray {
        val f = File(filePath)
        val bytes = f.readBytes()
        val buf = BufferedInputStream(FileInputStream(f))
        buf.read(bytes)
        buf.close()
        return bytes
    }

    /**
     * Overwrites the file (append is false). Writing the catalogue triggers loadData, which keeps
     * the order encrypt, save, load.
     */
    fun saveFile(fileData: ByteArray, path: String) {
        val out = BufferedOutputStream(FileOutputStream(File(path), false))
        out.write(fileData)
        out.flush()
        out.close()

        Log.e("BADSHAH", "Encrypted file saved.")
        if (path.contains("Meta$$%3001%**lassan((((Data)))).acc")) {
            loadData()
        }
    }

    /**
     * The key bytes are copied into a SecretKeySpec and encrypted with the "BC" provider; with the
     * bare "AES" transformation, mode and padding are that provider's defaults.
     */
    fun encrypt(yourKey: SecretKey, fileData: ByteArray): ByteArray {
        val key: Key = SecretKeySpec(yourKey.encoded, 0, yourKey.encoded.size, "AES")
        val cipher = Cipher.getInstance("AES", "BC")
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(ByteArray(cipher.blockSize)))
        return cipher.doFinal(fileData)
    }


    /**
     * Reads the plain catalogue just downloaded, encrypts it with the stored key and writes it
     * back to the same path; saveFile then calls loadData.
     */
    fun encryptDownloadedFile(fileName: String) {
        try {
            val fileObj = relativePath + "/" + fileName
            val inputBytes: ByteArray = readFile(fileObj)
            val outputByte = encrypt(getSecretKey(), inputBytes)
            saveFile(outputByte, fileObj)
        } catch (e: Exception) {
            // a catalogue that can't be stored or read is not kept: the next visit downloads it again
            Log.e("BADSHAH", "" + e)
            File(relativePath, fileName).delete()
            Toast.makeText(this, "Server is Busy!\nTry after some time..", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returns the stored key when one is saved. When none is, a new one is generated and saved at
     * once, so later reads of the file use the same key.
     */
    private fun getSecretKey(): SecretKey {
        var specialKey = Prefs.getString("specialKey", "")
        if (specialKey.isNullOrEmpty()) {
            val secretKey = generateSecretKey()!!
            saveSecretKey(secretKey)
            return secretKey
        } else {
            val decodedKey: ByteArray = Base64.decode(specialKey, Base64.NO_WRAP)
            return SecretKeySpec(decodedKey, 0, decodedKey.size, "AES")
        }
    }


    /**
     * Unregisters the connectivity receiver; an exception, such as one already unregistered, is
     * logged and the rest of onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            if (receiver != null) {
                unregisterReceiver(receiver)
            }
        } catch (ex: Exception) {
            Log.w("BADSHAH", "Exception occur in  snackbar receiver from onDestroy: ${ex}")
        }
        super.onDestroy()
    }

    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        showMessage(isConnected)
    }

    /**
     * Extracts a media link from fetched HTML. Photos pages are searched in the body's data text
     * for the video-download host and cut at the next quote-comma: text "...<host>abc/xyz\",..."
     * gives host + "abc/xyz". Other pages take the first href of an element with aria-label. A
     * missing marker throws, and the caller catches it.
     */
    fun googleLinkExtractor(initialURL: String, urlGetByAPI: String): String {
        var finalGooglePicLink = ""
        var document: Document = Jsoup.parse(urlGetByAPI)
        if (!initialURL.contains("https://photos.app.goo")) {
            val linksElements: Elements = document.body().getElementsByAttribute("aria-label")
            val temOne = linksElements.toString().split("href=\"".toRegex()).toTypedArray()
            val temTwo = temOne[1].split("\">".toRegex()).toTypedArray()
            finalGooglePicLink = temTwo[0]
        } else {
            var link: String = document.body().data()
            val temOne = link.split("https://video-downloads.googleusercontent.com/".toRegex()).toTypedArray()
            val temTwo = temOne[1].split("\",".toRegex()).toTypedArray()
            finalGooglePicLink = "https://video-downloads.googleusercontent.com/" + temTwo[0]
        }
        return finalGooglePicLink
    }

    /**
     * Same download as downloadJsonFiles with a different toast, plus it records which section
     * asked for the update in updateFor.
     */
    fun updateJsonFiles(update: String, path: String) {
        isJsonDownloadingActive = true
        updateFor = update
        relativePath = path
        downloadListener = this
        Toast.makeText(this, "Updating..", Toast.LENGTH_LONG).show()
        downloadTask4JsonFiles = JsonDownloader("Meta$$%3001%**lassan((((Data)))).acc", this, downloadListener, this)
        googleDriveUrl = "https://content.example/SangeetData.json?dl=1"
        fileName = "Meta$$%3001%**lassan((((Data)))).acc"
        downloadTask4JsonFiles!!.execute("https://content.example/SangeetData.json?dl=1")
    }

    /**
     * On success clears the catalogue flag and encrypts the file one second later on the main
     * looper; a false result does nothing here and count is not read.
     */
    override fun onJsonFileDownload(downloaded: Boolean, count: Int) {
        if (downloaded) {
            isJsonDownloadingActive = false
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                encryptDownloadedFile("Meta$$%3001%**lassan((((Data)))).acc")
            }, 1000)
        }
    }

    /**
     * Parses the catalogue JSON into modelData (JSONObject first, then Gson) and builds the
     * adapter for the current view: the category grid when songsList is false, the track list for
     * whatToShow otherwise. Each track row gets its downloaded, favourite and playing flags from
     * listOfVideoNames, hashSet and the MyApplication title and artist.
     */
    override fun onBuildingString(builder: String, generation: String) {
        val json = JSONObject(builder)
        val gsonBuilder = GsonBuilder().create()

        Log.e("BADSHAH", "whatToShow check: ${whatToShow}")
        Log.e("BADSHAH", "Emergency check seasonsEpisodes (onBuildingString): " + songsList)
        modelData = gsonBuilder.fromJson(json.toString(), SangeetResponseData::class.java)
        downloadedItems.clear()
        if (!songsList) {
            Log.e("BADSHAH", "onBuildingString running..")
            // The gurbani grid is chosen by the combined "gurbani / shabad" title;
            // setupRecyclerView has no case for that title and its fallback picks
            // mCatAdapterGurbani.
            var GurbaniShabadSanget = getString(R.string.title_gurbani) + " / " + getString(R.string.title_shabad)
            titleCount!!.visibility = View.GONE
            if (whatToShow == GurbaniShabadSanget) {
                val data: ArrayList<Any> = ArrayList()
                Log.e("BADSHAH", "Gurbani Adapter Hit...")
                data.addAll(modelData!!.allData.gurbani)
                mCatAdapterGurbani = CategoryGurbaniAdapter(data, this, progressDialog!!, languageSelected)
            } else if (whatToShow == getString(R.string.title_paath)) {
                val data: ArrayList<Any> = ArrayList()
                data.addAll(modelData!!.allData.paath)
                mCatAdapterPaath = CategoryPaathAdapter(data, this, progressDialog!!, languageSelected)
            }
            setupRecyclerView()
            val animation =
                    AnimationUtils.loadAnimation(this, R.anim.bottom__2_top)
            recycleViewForListing02?.setAnimation(animation)
            animation?.setAnimationListener(CategoryListAnimationListener())
        } else {
            Log.e("BADSHAH", "MAJOR Update::: whatToShow::" + whatToShow)
            if (whatToShow == getString(R.string.title_gurbani)) {
                favlistArray.clear()
                val data: ArrayList<Any> = ArrayList()
                val size = modelData!!.allData.gurbani[seasonPosition!!].gurbaniList.size
                for (j in 0 until size) {
                    var OriginalvideoNameWithSizeAndArtist: String = (modelData!!.allData.gurbani[seasonPosition!!].gurbaniList[j].name + "Plus"
                            + modelData!!.allData.gurbani[seasonPosition!!].gurbaniList[j].artist + "Plus"
                            + modelData!!.allData.gurbani[seasonPosition!!].gurbaniList[j].sizeInMb)
                    // A stored file marks the row as fully downloaded (progress 100, active).
                    if (listOfVideoNames.contains("$OriginalvideoNameWithSizeAndArtist.m4a")) {
                        modelData!!.allData.gurbani[seasonPosition!!].gurbaniList[j].loadingProgress = 100
                        modelData!!.allData.gurbani[seasonPosition!!].gurbaniList[j].showActive = true
                    }
                    if (hashSet.contains(OriginalvideoNameWithSizeAndArtist)) {
                        favlistArray.add(modelData!!.allData.gurbani[seasonPosition!!].gurbaniList[j])
                        modelData!!.allData.gurbani[seasonPosition!!].gurbaniList[j].isFav = true
                    }
                }

                for (j in 0 until modelData!!.allData.gurbani[seasonPosition!!].gurbaniList.size) {
                    var model = modelData!!.allData.gurbani[seasonPosition!!].gurbaniList[j]
                    // A row counts as playing when both its name and artist equal the current
                    // MyApplication title and artist.
                    model.isPlaying = model.name == MyApplication.songTitle && model.artist == MyApplication.songArtist
                }

                data.addAll(modelData!!.allData.gurbani[seasonPosition!!].gurbaniList)
                musicAdapterGurbani = MusicGurbaniAdapter(data, this, progressDialog!!, this, this, currentTrackPlayingListener!!, this)
                titleCount!!.text = modelData!!.allData.gurbani[seasonPosition!!].gurbaniList.size.toString()
                titleCount!!.visibility = View.VISIBLE
            } else if (whatToShow == getString(R.string.title_paath)) {

                val data: ArrayList<Any> = ArrayList()
                val size = modelData!!.allData.paath[seasonPosition!!].paathList.size
                for (j in 0 until size) {
                    var OriginalvideoNameWithSizeAndArtist: String = (modelData!!.allData.paath[seasonPosition!!].paathList[j].name + "Plus"
                            + modelData!!.allData.paath[seasonPosition!!].paathList[j].artist + "Plus"
                            + modelData!!.allData.paath[seasonPosition!!].paathList[j].sizeInMb)
                    if (listOfVideoNames.contains("$OriginalvideoNameWithSizeAndArtist.m4a")) {
                        modelData!!.allData.paath[seasonPosition!!].paathList[j].loadingProgress = 100
                        modelData!!.allData.paath[seasonPosition!!].paathList[j].showActive = true
                    }
                    if (hashSet.contains(OriginalvideoNameWithSizeAndArtist)) {
                        modelData!!.allData.paath[seasonPosition!!].paathList[j].isFav = true
                    }
                }
                for (j in 0 until modelData!!.allData.paath[seasonPosition!!].paathList.size) {
                    var model = modelData!!.allData.paath[seasonPosition!!].paathList[j]
                    model.isPlaying = (model.name == MyApplication.songTitle && model.artist == MyApplication.songArtist)
                }
                data.addAll(modelData!!.allData.paath[seasonPosition!!].paathList)
                musicAdapterPaath = MusicPaathAdapter(data, this, progressDialog!!, this, this, currentTrackPlayingListener!!, this)
                titleCount!!.text = modelData!!.allData.paath[seasonPosition!!].paathList.size.toString()
                titleCount!!.visibility = View.VISIBLE
            } else if (whatToShow == getString(R.string.downloaded)) {
                // Downloaded view: walks every category of both sections and collects each row
                // whose file is stored, skipping rows already collected. The nested isPlaying
                // loops touch only the category at seasonPosition, so it must be set here too.
                var paathModel = modelData!!.allData.paath
                for (i in paathModel.indices) {
                    var EpisodeSizeList = modelData!!.allData.paath[i].paathList
                    for (j in EpisodeSizeList.indices) {
                        val OriginalvideoNameWithSizeAndArtist: String = (EpisodeSizeList[j].name + "Plus" + EpisodeSizeList[j].artist + "Plus" + EpisodeSizeList[j].sizeInMb)
                        if (hashSet.contains(OriginalvideoNameWithSizeAndArtist)) {
                            modelData!!.allData.paath[i].paathList[j].isFav = true
                        }
                        for (j in 0 until modelData!!.allData.paath[seasonPosition!!].paathList.size) {
                            var model = modelData!!.allData.paath[seasonPosition!!].paathList[j]
                            model.isPlaying = model.name == MyApplication.songTitle && model.artist == MyApplication.songArtist
                        }
                        if (listOfVideoNames.contains("$OriginalvideoNameWithSizeAndArtist.m4a")) {
                            if (!downloadedItems.contains(modelData!!.allData.paath[i].paathList[j])) {
                                downloadedItems.add(modelData!!.allData.paath[i].paathList[j])
                            }
                        }
                    }

                }
                var gurbaniModel = modelData!!.allData.gurbani
                for (i in gurbaniModel.indices) {
                    var EpisodeSizeList = modelData!!.allData.gurbani[i].gurbaniList
                    for (j in EpisodeSizeList.indices) {
                        val OriginalvideoNameWithSizeAndArtist: String = (EpisodeSizeList[j].name + "Plus" + EpisodeSizeList[j].artist + "Plus" + EpisodeSizeList[j].sizeInMb)
                        if (hashSet.contains(OriginalvideoNameWithSizeAndArtist)) {
                            modelData!!.allData.gurbani[i].gurbaniList[j].isFav = true
                        }
                        for (j in 0 until modelData!!.allData.gurbani[seasonPosition!!].gurbaniList.size) {
                            var model = modelData!!.allData.gurbani[seasonPosition!!].gurbaniList[j]
                            model.isPlaying = model.name == MyApplication.songTitle && model.artist == MyApplication.songArtist
                        }
                        if (listOfVideoNames.contains("$OriginalvideoNameWithSizeAndArtist.m4a")) {
                            if (!downloadedItems.contains(modelData!!.allData.gurbani[i].gurbaniList[j])) {
                                downloadedItems.add(modelData!!.allData.gurbani[i].gurbaniList[j])
                            }
                        }
                    }

                }
                // Every collected row is shown as fully downloaded.
                for (i in 0 until downloadedItems.size) {
                    val model = downloadedItems[i] as DownlodedStream
                    model.loadingProgress = 100
                    model.showActive = true
                }
                Log.e("BADSHAH", "downloadedItems:::" + downloadedItems)
                musicDownloadedAdapter = MusicDownloadedAdapter(downloadedItems, this, progressDialog!!, this, this, currentTrackPlayingListener!!, this)
                titleCount!!.text = downloadedItems.size.toString()
                titleCount!!.visibility = View.VISIBLE
            } else if (whatToShow == getString(R.string.favourites)) {
                // Favourites view: collects each row whose key is in hashSet from every category,
                // flags it as favourite and also adds it to downloadedItems when absent.
                favlistArray.clear()
                var paathModel = modelData!!.allData.paath
                for (i in paathModel.indices) {
                    var EpisodeSizeList = modelData!!.allData.paath[i].paathList
                    for (j in EpisodeSizeList.indices) {
                        val OriginalvideoNameWithSizeAndArtist: String = (EpisodeSizeList[j].name + "Plus" + EpisodeSizeList[j].artist + "Plus" + EpisodeSizeList[j].sizeInMb)
                        for (j in 0 until modelData!!.allData.paath[seasonPosition!!].paathList.size) {
                            var model = modelData!!.allData.paath[seasonPosition!!].paathList[j]
                            model.isPlaying = model.name == MyApplication.songTitle && model.artist == MyApplication.songArtist
                        }
                        if (hashSet.contains(OriginalvideoNameWithSizeAndArtist)) {
                            favlistArray.add(modelData!!.allData.paath[i].paathList[j])
                            modelData!!.allData.paath[i].paathList[j].isFav = true
                            if (!downloadedItems.contains(modelData!!.allData.paath[i].paathList[j])) {
                                downloadedItems.add(modelData!!.allData.paath[i].paathList[j])
                            }
                        }
                    }

                }
                var gurbaniModel = modelData!!.allData.gurbani
                for (i in gurbaniModel.indices) {
                    var EpisodeSizeList = modelData!!.allData.gurbani[i].gurbaniList
                    for (j in EpisodeSizeList.indices) {
                        val OriginalvideoNameWithSizeAndArtist: String = (EpisodeSizeList[j].name + "Plus" + EpisodeSizeList[j].artist + "Plus" + EpisodeSizeList[j].sizeInMb)
                        for (j in 0 until modelData!!.allData.gurbani[seasonPosition!!].gurbaniList.size) {
                            var model = modelData!!.allData.gurbani[seasonPosition!!].gurbaniList[j]
                            model.isPlaying = model.name == MyApplication.songTitle && model.artist == MyApplication.songArtist
                        }
                        if (hashSet.contains(OriginalvideoNameWithSizeAndArtist)) {
                            favlistArray.add(modelData!!.allData.gurbani[i].gurbaniList[j])
                            modelData!!.allData.gurbani[i].gurbaniList[j].isFav = true
                            if (!downloadedItems.contains(modelData!!.allData.gurbani[i].gurbaniList[j])) {
                                downloadedItems.add(modelData!!.allData.gurbani[i].gurbaniList[j])
                            }
                        }
                    }

                }
                // Favourite rows whose file is stored are shown as downloaded.
                for (i in 0 until favlistArray.size) {
                    var model2 = favlistArray[i] as DownlodedStream
                    var videoNameWithSizeAndArtist = model2.name + "Plus" + model2.artist + "Plus" + model2.sizeInMb
                    if (listOfVideoNames.contains("$videoNameWithSizeAndArtist.m4a")) {
                        model2.loadingProgress = 100
                        model2.showActive = true
                    }
                }
                Log.e("BADSHAH", "favlistArray Items:::" + favlistArray)


                musicDownloadedAdapter = MusicDownloadedAdapter(favlistArray, this, progressDialog!!, this, this, currentTrackPlayingListener!!, this)
                titleCount!!.text = downloadedItems.size.toString()
                titleCount!!.visibility = View.VISIBLE
            }
            Log.e("BADSHAH", "video Adapter hit")
            // The track list swaps adapters and replays its entrance animation.
            setupRecyclerViewForVideos()
            val animation =
                    AnimationUtils.loadAnimation(this, R.anim.bottom__2_top)
            recycleViewForListing01?.setAnimation(animation)
            animation?.setAnimationListener(TrackListAnimationListener())
        }
    }

    /**
     * Shows the category adapter in a two-column grid. The local val shadows the static field of
     * the same name, which must be non-null.
     */
    private fun setupRecyclerView(): RecyclerView {
        val recycleViewForListing02 = BaseActivity.recycleViewForListing02!!
        recycleViewForListing02.layoutManager = GridLayoutManager(this, 2)
        recycleViewForListing02.adapter = if (whatToShow == getString(R.string.title_gurbani)) mCatAdapterGurbani
        else if (whatToShow == getString(R.string.title_paath)) mCatAdapterPaath
        else mCatAdapterGurbani
        recycleViewForListing02.layoutAnimation =
                AnimationUtils.loadLayoutAnimation(
                        this,
                        R.anim.layout_animation_from_bottom
                )
        recycleViewForListing02.adapter?.notifyDataSetChanged()
        recycleViewForListing02.scheduleLayoutAnimation()
        return recycleViewForListing02
    }

    /**
     * Shows the track adapter in a vertical list. The downloaded and favourites views share
     * musicDownloadedAdapter, which holds whichever list onBuildingString built last.
     */
    private fun setupRecyclerViewForVideos(): RecyclerView {
        val recycleViewForListing01 = BaseActivity.recycleViewForListing01!!
        recycleViewForListing01.layoutManager = LinearLayoutManager(recycleViewForListing01.context, LinearLayoutManager.VERTICAL, false)
        recycleViewForListing01.adapter = if (whatToShow == getString(R.string.title_gurbani)) musicAdapterGurbani
        else if (whatToShow == getString(R.string.title_paath)) musicAdapterPaath
        else if (whatToShow == getString(R.string.downloaded)) musicDownloadedAdapter
        else if (whatToShow == getString(R.string.favourites)) musicDownloadedAdapter
        else mCatAdapterGurbani
        recycleViewForListing01.layoutAnimation =
                AnimationUtils.loadLayoutAnimation(
                        this,
                        R.anim.layout_animation_from_bottom
                )
        recycleViewForListing01.adapter?.notifyDataSetChanged()
        recycleViewForListing01.scheduleLayoutAnimation()
        return recycleViewForListing01
    }

    /**
     * Result of a track or catalogue download. "complete" plays otherStuff through exoFun. "fail"
     * with "-1" goes to the Digiboxx path; other failures reset the row at epiPosition in the
     * current category. "exception" ends a catalogue download.
     */
    override fun onAsyncDownload(downloadStatus: String, downloadedProgress: Int, otherStuff: String) {
        when (downloadStatus) {
            "complete" -> {
                exoFun(otherStuff, ArrayList())
            }
            "fail" -> {
                if (otherStuff == "-1") {
                    // Retry through Digiboxx when the link points there
                    if (diggiUrl.contains("https://app.digiboxx.com/file-info?id")) {
                        extractUrlFromDiggi(diggiUrl)
                    }
                } else {
                    // The toast is skipped while exit is true; the dialog and flags are reset in
                    // every case.
                    if (!exit) {
                        Toast.makeText(this, "Server is Busy!\nTry after some time..", Toast.LENGTH_LONG).show()
                    }
                    isDownloadActive = false
                    progressDialog!!.dismiss()
                    Log.e("BADSHAH", "Emergency check seasonsEpisodes (onAsyncDownload fun.): " + songsList)
                    if (whatToShow == getString(R.string.title_gurbani)) {
                        modelData!!.allData.gurbani[seasonPosition!!].gurbaniList[epiPosition!!].loadingProgress = 0
                        modelData!!.allData.gurbani[seasonPosition!!].gurbaniList[epiPosition!!].showActive = false
                    } else if (whatToShow == getString(R.string.title_paath)) {
                        modelData!!.allData.paath[seasonPosition!!].paathList[epiPosition!!].loadingProgress = 0
                        modelData!!.allData.paath[seasonPosition!!].paathList[epiPosition!!].showActive = false
                    }
                    recycleViewForListing01?.adapter!!.notifyDataSetChanged()
                }
            }
            "exception" -> {
                // Posted to the main looper so the toast and dialog calls run on the main thread
                // whichever thread reports.
                Handler(Looper.getMainLooper()).post {
                    isJsonDownloadingActive = false
                    Toast.makeText(this, "Server is Busy!\nTry after some time..", Toast.LENGTH_LONG).show()
                    progressDialog?.dismiss()
                }
            }
        }
    }

    /**
     * Sets the bar directly and posts the text to the main thread: 42 shows "42%".
     */
    override fun onResultGot(progress: Int, complete: Boolean) {
        circularProgresssBar!!.progress = progress
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            progressTxt!!.text = progress.toString() + "%"
        }
    }

    /**
     * Reads the auth file saved in Documents, takes authKeyDigi from it, stores that as the
     * Digiboxx token and repeats the file request with it. Nothing happens when the download
     * failed.
     */
    override fun onAuthFileDownload(downloaded: Boolean) {
        if (downloaded) {
            val myfile = File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath + "/eblubia.json")
            val fis: FileInputStream = FileInputStream(myfile)
            val isr = InputStreamReader(fis)
            val bufferedReader = BufferedReader(isr)
            val sb = StringBuilder()
            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                sb.append(line)
            }
            bufferedReader.close()
            var json = JSONObject(sb.toString())
            val gsonBuilder = GsonBuilder().create()
            val dataModel: AuthDigiResponseModel = gsonBuilder.fromJson(json.toString(), AuthDigiResponseModel::class.java)
            MyApplication.prefs.edit().putString(PreferenceHelper.Key.digiAuthToken, dataModel.authKeyDigi).apply()
            extractUrlFromDiggi(diggiUrl)
        }
    }
    /**
     * Sets isPlaying on the rows of the current view, then refreshes the track list. In play-all
     * mode and in the downloaded and favourites views the row is chosen by index, so
     * currentPosition 2 marks only the third row. Single-track gurbani and paath lists match on
     * the MyApplication title and artist instead.
     */
    override fun getCurrentTrack(currentPosition: Int) {
        if (whatToShow == getString(R.string.title_gurbani)) {
            if (playingAllMusicActive) {
                for (i in 0 until modelData!!.allData.gurbani[seasonPosition!!].gurbaniList.size) {
                    var model = modelData!!.allData.gurbani[seasonPosition!!].gurbaniList[i]
                    model.isPlaying = (i == currentPosition)
                }
            } else {
                for (i in modelData!!.allData.gurbani[seasonPosition!!].gurbaniList.indices) {
                    var model = modelData!!.allData.gurbani[seasonPosition!!].gurbaniList[i]
                    model.isPlaying = model.name == MyApplication.songTitle && model.artist == MyApplication.songArtist
                }
            }
        } else if (whatToShow == getString(R.string.title_paath)) {
            if (playingAllMusicActive) {
                for (i in modelData!!.allData.paath[seasonPosition!!].paathList.indices) {
                    var model = modelData!!.allData.paath[seasonPosition!!].paathList[i]
                    model.isPlaying = (i == currentPosition)
                }
            } else {
                for (i in modelData!!.allData.paath[seasonPosition!!].paathList.indices) {
                    var model = modelData!!.allData.paath[seasonPosition!!].paathList[i]
                    model.isPlaying = model.name == MyApplication.songTitle && model.artist == MyApplication.songArtist
                }
            }
        } else if (whatToShow == getString(R.string.downloaded)) {
            for (i in downloadedItems.indices) {
                val model = downloadedItems[i] as DownlodedStream
                model.isPlaying = (i == currentPosition)
            }
        } else if (whatToShow == getString(R.string.favourites)) {
            // favlistArray is rebuilt from hashSet in catalogue order (paath before gurbani) so
            // indexes match the queue order before marking by position.
            favlistArray.clear()
            var paathModel = modelData!!.allData.paath
            for (i in paathModel.indices) {
                var EpisodeSizeList = modelData!!.allData.paath[i].paathList
                for (j in EpisodeSizeList.indices) {
                    val OriginalvideoNameWithSizeAndArtist: String = (EpisodeSizeList[j].name + "Plus" + EpisodeSizeList[j].artist + "Plus" + EpisodeSizeList[j].sizeInMb)
                    for (j in 0 until modelData!!.allData.paath[seasonPosition!!].paathList.size) {
                        var model = modelData!!.allData.paath[seasonPosition!!].paathList[j]
                        model.isPlaying = model.name == MyApplication.songTitle && model.artist == MyApplication.songArtist
                    }
                    if (hashSet.contains(OriginalvideoNameWithSizeAndArtist)) {
                        favlistArray.add(modelData!!.allData.paath[i].paathList[j])
                    }
                }

            }
            var gurbaniModel = modelData!!.allData.gurbani
            for (i in gurbaniModel.indices) {
                var EpisodeSizeList = modelData!!.allData.gurbani[i].gurbaniList
                for (j in EpisodeSizeList.indices) {
                    val OriginalvideoNameWithSizeAndArtist: String = (EpisodeSizeList[j].name + "Plus" + EpisodeSizeList[j].artist + "Plus" + EpisodeSizeList[j].sizeInMb)
                    for (j in 0 until modelData!!.allData.gurbani[seasonPosition!!].gurbaniList.size) {
                        var model = modelData!!.allData.gurbani[seasonPosition!!].gurbaniList[j]
                        model.isPlaying = model.name == MyApplication.songTitle && model.artist == MyApplication.songArtist
                    }
                    if (hashSet.contains(OriginalvideoNameWithSizeAndArtist)) {
                        favlistArray.add(modelData!!.allData.gurbani[i].gurbaniList[j])
                    }
                }

            }
            for (i in 0 until favlistArray.size) {
                val model = favlistArray[i] as DownlodedStream
                model.isPlaying = (i == currentPosition)
            }
        }
        recycleViewForListing01?.adapter!!.notifyDataSetChanged()
    }

    /**
     * Adds or removes the track's key in hashSet; adding an existing key or removing a missing one
     * does nothing. Each change clears favUnfavPrefs and writes the whole set back.
     */
    override fun onFavUnFav(videoName: String, musicArtistName: String, mediaSize: Int, position: Int, isFav: Boolean) {
        var videoNameWithSizeAndArtist: String = videoName + "Plus" + musicArtistName + "Plus" + mediaSize
        if (isFav) {
            if (!hashSet.contains(videoNameWithSizeAndArtist)) {
                hashSet.add(videoNameWithSizeAndArtist)
                MyApplication.favUnfavPrefs.edit().clear().putStringSet(PreferenceHelper.Key.favUnfavArray, hashSet).apply()
            }
        } else {
            if (hashSet.contains(videoNameWithSizeAndArtist)) {
                hashSet.remove(videoNameWithSizeAndArtist)
                MyApplication.favUnfavPrefs.edit().clear().putStringSet(PreferenceHelper.Key.favUnfavArray, hashSet).apply()
                // In the favourites view the row at position is also removed and the count
                // updated; when none remain, the fragment is popped off the back stack.
                if (whatToShow == getString(R.string.favourites)) {
                    favlistArray.removeAt(position)
                    titleCount!!.text = favlistArray.size.toString()
                    recycleViewForListing01?.adapter!!.notifyDataSetChanged()
                    if (favlistArray.isEmpty()) {
                        supportFragmentManager.popBackStack()
                    }
                }
            }
        }
    }


}

/*
 * Shows a content list screen as a fragment whose views and state live in static fields on
 * BaseActivity, so the host activity's download, update and player code can reach them.
 * onViewCreated reads the arguments, binds the shared views, then runs initBlock. initBlock picks
 * between a fresh JSON download, a forced update or a plain load from the number of files in the
 * app's Documents folder, and in song-list mode wires a play-all button that builds a queue.
 * onResume re-marks which downloaded item is playing while play-all is active.
 */
package obvaria.badshah.gurbanishabadsangeet.activities.contentListing

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.io.File
import java.util.Random
import obvaria.badshah.gurbanishabadsangeet.R
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity
import obvaria.badshah.gurbanishabadsangeet.activities.SearchActivity
import obvaria.badshah.gurbanishabadsangeet.models.downloadedMusic.DownlodedStream
import obvaria.badshah.gurbanishabadsangeet.models.mediaIMetaData.MediaItemMetaData
import obvaria.badshah.gurbanishabadsangeet.progressBar.CustomProgressDialog
import obvaria.badshah.gurbanishabadsangeet.receivers.NotificationServices

/**
 * Although named like an activity, this is a Fragment hosted by a BaseActivity; every (context as
 * BaseActivity) cast below relies on that host.
 */
class ContentListingActivity : Fragment() {
    private var cvWhoViewMe: ConstraintLayout? = null
    var serchText: TextView? = null

    private var title: TextView? = null
    /**
     * Absolute path of the app-specific external Documents folder. It stays empty until
     * initializeVariables runs, so initBlock must run after it.
     */
    private var relativePath: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.activity_content_listing, container, false)

        // Set focusable in touch mode and request focus to the view
        view.isFocusableInTouchMode = true
        view.requestFocus()

        // Set the key listener to handle back button press
        view.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Handle back pressed event for the fragment
                    if (BaseActivity.isJsonDownloadingActive) {
                        Toast.makeText(
                            requireContext(), getString(R.string.w8), Toast.LENGTH_LONG
                        )
                            .show()
                    } else {
                        requireActivity().supportFragmentManager.popBackStack()
                    }
                    return@setOnKeyListener true
                }
            }
            false
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The caller must always supply "whatToShow" in the arguments; a missing value throws
        // here. Every branch in initBlock compares against it.
        BaseActivity.whatToShow = arguments?.getString("whatToShow")!!
        initializeVariables()
        initBlock()
    }

    /**
     * Binds this view's widgets into BaseActivity's shared static fields and creates a new
     * progress dialog, replacing any left from an earlier view.
     */
    private fun initializeVariables() {
        title = requireView().findViewById(R.id.tvTitle)
        cvWhoViewMe = requireView().findViewById<ConstraintLayout>(R.id.cvWhoViewMe)!!
        BaseActivity.progressTxt = requireView().findViewById(R.id.txtProgress)
        BaseActivity.titleCount = requireView().findViewById(R.id.tvTitleCount)
        BaseActivity.circularProgresssBar = requireView().findViewById(R.id.progressBar)
        BaseActivity.recycleViewForListing02 = requireView().findViewById(R.id.rv_4_seasons)
        serchText = requireView().findViewById(R.id.tvSearch)
        BaseActivity.progressDialog = CustomProgressDialog(requireContext())

        relativePath =
            requireActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath
    }

    override fun onResume() {
        super.onResume()

        // After a return from search, the shared fields are bound again to this fragment's views,
        // and the flag is cleared so this happens once per return.
        if (BaseActivity.backFromSearch) {
            initializeVariables()
            BaseActivity.backFromSearch = false
        }


        Log.e("BADSHAH", "playingAllMusicActive:::" + BaseActivity.playingAllMusicActive)
        if (BaseActivity.playingAllMusicActive) {

            // Marks each downloaded item by its position against the player's current window
            // index. For example, with window index 2 only item 2 gets isPlaying true, and with no
            // player every item gets false.
            for (i in 0..<BaseActivity.downloadedItems.size) {

                val item = BaseActivity.downloadedItems[i] as DownlodedStream

                item.isPlaying =
                    BaseActivity.exoPlayer != null && BaseActivity.exoPlayer?.player != null && i == BaseActivity.exoPlayer!!.player!!.currentWindowIndex

            }

            // A missing adapter throws at the !!, and the exception is dropped so resume
            // continues.
            try {
                BaseActivity.recycleViewForListing02?.adapter!!.notifyDataSetChanged()
            } catch (e: Exception) {
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initBlock() {

        Log.e("BADSHAH", "seasonsEpisodes true/false check: " + BaseActivity.songsList)
        // Reads the remaining arguments into shared state. "update" may be overridden below by the
        // random refresh, and "position" selects the season used by the play-all queue.
        BaseActivity.deleteAndUpdate = arguments?.getBoolean("update", false) ?: false
        BaseActivity.stopRandomRefresh = (arguments?.getBoolean("stopRandomRefresh", false)) ?: false
        BaseActivity.seasonPosition = arguments?.getInt("position", 0)
        Log.e("BADSHAH", "selected season position: " + BaseActivity.seasonPosition)
        Log.e("BADSHAH", "whatToShow:" + BaseActivity.whatToShow)


        // The folder is listed before any download or delete below, so the count reflects the
        // state on entry.
        val files = File(relativePath).listFiles()

        // nextInt(42) + 1 gives 1 to 42, so the checks on 11 and 21 below force an update about 2
        // times in 42 opens.
        val random = Random().nextInt(42) + 1

        Log.e("BADSHAH", "lets check the random no.: $random")

        // Without stopRandomRefresh this is the browse screen titled by whatToShow; with it, the
        // screen is a song list and the play-all button is configured.
        if (!BaseActivity.stopRandomRefresh) {

            title!!.text = BaseActivity.whatToShow

            //delete & update the Json if needed
            if (random == 11 || random == 21) {
                serchText?.visibility = View.GONE
                BaseActivity.deleteAndUpdate = true
            }

        } else {
            // In song-list mode the update card is always hidden. The downloaded view and the
            // playlist case show play-all, and the combined search menu hides it.
            BaseActivity.songsList = true
            val paathSearchMenu =
                getString(R.string.title_gurbani) + " / " + getString(R.string.title_shabad)

            if (BaseActivity.whatToShow == getString(R.string.downloaded)) {
                cvWhoViewMe!!.visibility = View.GONE
                BaseActivity.playAll_Btn!!.visibility = View.VISIBLE
            } else if (BaseActivity.whatToShow == paathSearchMenu) {
                BaseActivity.playAll_Btn!!.visibility = View.GONE
                cvWhoViewMe!!.visibility = View.GONE
                title!!.text = paathSearchMenu
            } else {
                title!!.text = getString(R.string.play_list)
                cvWhoViewMe!!.visibility = View.GONE
                BaseActivity.playAll_Btn!!.visibility = View.VISIBLE
            }
            // Play-all stops the notification service, clears both shared queues, then refills
            // allUrlsToPlay from the source that matches whatToShow while the progress dialog is
            // showing.
            BaseActivity.playAll_Btn!!.setOnClickListener {
                val gurbaniTitle = getString(R.string.title_gurbani)
                try {
                    requireActivity().stopService(
                        Intent(
                            requireContext(),
                            NotificationServices::class.java
                        )
                    )

                    BaseActivity.allUrlsToPlay.clear()
                    BaseActivity.mediaItemsList.clear()

                    BaseActivity.progressDialog?.show()
                    val filesDir = requireActivity().filesDir
                    val files1 = filesDir?.listFiles()

                    if (BaseActivity.whatToShow == getString(R.string.downloaded)) {
                        for (i in 0..<BaseActivity.downloadedItems.size) {
                            val item = BaseActivity.downloadedItems[i] as DownlodedStream

                            // Downloaded files are matched by name in internal storage. For
                            // example, name "A", artist "B" and size 3.2 must match a file called
                            // "APlusBPlus3.2.m4a". Items with no matching file are skipped.
                            val titleToPass =
                                item.name + "Plus" + item.artist + "Plus" + item.sizeInMb

                            try {
                                for (i4 in files1!!.indices) {

                                    if (files1[i4].absoluteFile.name == titleToPass + ".m4a") {

                                        BaseActivity.allUrlsToPlay.add(
                                            MediaItemMetaData(
                                                Uri.fromFile(files1[i4].absoluteFile).toString(),
                                                "",
                                                item.name,
                                                item.artist
                                            )
                                        )

                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }

                    } else if (BaseActivity.whatToShow == gurbaniTitle) {
                        // Builds a direct download link from each share link's id, taken as the
                        // text between the first "d/" and the next "/view". For example,
                        // ".../d/ABC/view" gives "ABC". An entry whose link lacks "d/" throws, and
                        // only that entry is skipped.
                        for (i2 in 0 until BaseActivity.modelData!!.allData.gurbani[BaseActivity.seasonPosition!!].gurbaniList.size) {
                            try {
                                val titleToPass =
                                    (BaseActivity.modelData!!.allData.gurbani[BaseActivity.seasonPosition!!].gurbaniList[i2]).name
                                val artistName =
                                    (BaseActivity.modelData!!.allData.gurbani[BaseActivity.seasonPosition!!].gurbaniList[i2]).artist
                                val url =
                                    "https://drive.google.com/uc?export=download&id=" + (BaseActivity.modelData!!.allData.gurbani[BaseActivity.seasonPosition!!].gurbaniList[i2]).gDriveUrl.split(
                                        "d/"
                                    )[1].split(
                                        "/view"
                                    )[0]

                                //For Mediaitems the NAME is the TITLE OF THE SONG
                                if (!BaseActivity.allUrlsToPlay.contains(
                                        MediaItemMetaData(
                                            url, "", titleToPass, artistName
                                        )
                                    )
                                ) {
                                    BaseActivity.allUrlsToPlay.add(
                                        MediaItemMetaData(
                                            url, "", titleToPass, artistName
                                        )
                                    )
                                }
                            } catch (e: Exception) {
                            }

                        }
                    } else if (BaseActivity.whatToShow == getString(R.string.title_paath)) {
                        // Same build as the gurbani branch, but reads the paath list of the
                        // selected season.
                        for (i2 in 0 until BaseActivity.modelData!!.allData.paath[BaseActivity.seasonPosition!!].paathList.size) {
                            try {
                                val titleToPass =
                                    (BaseActivity.modelData!!.allData.paath[BaseActivity.seasonPosition!!].paathList[i2]).name
                                val artistName =
                                    (BaseActivity.modelData!!.allData.paath[BaseActivity.seasonPosition!!].paathList[i2]).artist
                                val url =
                                    "https://drive.google.com/uc?export=download&id=" + (BaseActivity.modelData!!.allData.paath[BaseActivity.seasonPosition!!].paathList[i2]).gDriveUrl.split(
                                        "d/"
                                    )[1].split(
                                        "/view"
                                    )[0]

                                //For Mediaitems the NAME is the TITLE OF THE SONG
                                if (!BaseActivity.allUrlsToPlay.contains(
                                        MediaItemMetaData(
                                            url, "", titleToPass, artistName
                                        )
                                    )
                                ) {
                                    BaseActivity.allUrlsToPlay.add(
                                        MediaItemMetaData(
                                            url, "", titleToPass, artistName
                                        )
                                    )
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }

                    Log.e("BADSHAH", "allUrlsToPlay.size " + BaseActivity.allUrlsToPlay.size)
                    // Playback starts only when at least one entry was queued. Setting
                    // playingAllMusicActive is what makes onResume refresh the playing marks.
                    if (BaseActivity.allUrlsToPlay.size > 0) {
                        BaseActivity.playingAllMusicActive = true
                        (context as BaseActivity).exoFun("", BaseActivity.allUrlsToPlay)
                    }
                } catch (e: Exception) {
                    Log.e("BADSHAH", "Exception Occurred for video Url Sent to play: $e")
                }
                // Dismissed on every path, including after an exception in the block above.
                BaseActivity.progressDialog?.dismiss()


            }


        }

        // CODE TO ASK OR GIVE PERMISSION (from Android 10 the app's own folders need none, and later versions never grant it)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(
                requireContext().applicationContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // When permission is granted
            // Create a new file
            Log.w("BADSHAH", "Premission is granted already")
            // On Android 10 and later the check above is skipped, so this branch always runs
            // there.
            val file = File("sdcard/PokemonVoices Download")
            if (!file.exists()) file.mkdir()
            Log.e("BADSHAH", "Geek Size: " + files!!.size)
            Log.e("BADSHAH", "deleteAndUpdate status: ${BaseActivity.deleteAndUpdate}")

            // The file count chooses the path. With 0 or 3 or more files, a new key is saved and
            // all JSON files are downloaded again. With 1 or 2 files, the app either updates or
            // just loads existing data.
            if (files.size != 1 && files.size != 2) {
                BaseActivity.count = 0
                BaseActivity.progressTxt!!.text = "0%"
                BaseActivity.circularProgresssBar!!.visibility = View.VISIBLE
                BaseActivity.progressTxt!!.visibility = View.VISIBLE
                (context as BaseActivity).saveSecretKey(
                    (context as BaseActivity).generateSecretKey()!!
                )
                (context as BaseActivity).downloadJsonFiles(relativePath)
            } else if (BaseActivity.deleteAndUpdate) {
                // The flag is cleared before the update starts, so a later initBlock without a new
                // trigger only loads. The update runs only when the named JSON file exists and has
                // been deleted first.
                BaseActivity.deleteAndUpdate = false
                val jsonFile = File(relativePath + "/" + "Meta$$%3001%**lassan((((Data)))).acc")
                if (jsonFile.exists()) {
                    Toast.makeText(requireContext(), "Updating..", Toast.LENGTH_LONG).show()
                    jsonFile.delete()
                    BaseActivity.count = 0
                    BaseActivity.progressTxt!!.text = "0%"
                    BaseActivity.circularProgresssBar!!.visibility = View.VISIBLE
                    BaseActivity.progressTxt!!.visibility = View.VISIBLE
                    (context as BaseActivity).saveSecretKey(
                        (context as BaseActivity).generateSecretKey()!!
                    )
                    (context as BaseActivity).updateJsonFiles(BaseActivity.whatToShow, relativePath)

                }
            } else {
                // Existing data is loaded directly; the update card is shown only on the browse
                // screen.
                if (!BaseActivity.stopRandomRefresh) cvWhoViewMe!!.visibility = View.VISIBLE
                serchText?.visibility = View.VISIBLE
                (context as BaseActivity).loadData()
            }

        } else {
            // When permission is not granted
            Log.w("BADSHAH", "Premission is revoked and need to grant")
            // On versions below Android 10 without the permission, nothing is loaded here. A
            // request goes out with code 105, and the host activity's result handler decides what
            // follows.
            ActivityCompat.requestPermissions(
                requireActivity(), arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 105
            )
        }

        // A manual refresh hides the list and both controls, then deletes the JSON file and runs
        // the same keyed update as the random refresh. If the file is absent, the views stay
        // hidden.
        cvWhoViewMe!!.setOnClickListener {
            serchText?.visibility = View.GONE
            cvWhoViewMe?.visibility = View.GONE
            BaseActivity.recycleViewForListing02!!.visibility = View.GONE
            val jsonFile = File(relativePath + "/" + "Meta$$%3001%**lassan((((Data)))).acc")
            if (jsonFile.exists()) {
                Toast.makeText(requireContext(), "Updating..", Toast.LENGTH_LONG).show()
                jsonFile.delete()
                BaseActivity.count = 0
                BaseActivity.progressTxt!!.text = "0%"
                BaseActivity.circularProgresssBar!!.visibility = View.VISIBLE
                BaseActivity.progressTxt!!.visibility = View.VISIBLE
                (context as BaseActivity).saveSecretKey(
                    (context as BaseActivity).generateSecretKey()!!
                )
                (context as BaseActivity).updateJsonFiles(BaseActivity.whatToShow, relativePath)

            }
        }

        // Opens search in place of this fragment in mainFrame. The transaction is on the back
        // stack, so back returns to this screen.
        serchText?.setOnClickListener {
            val fragment = SearchActivity()
            val f = requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null)
            f.replace(R.id.mainFrame, fragment).commit()

        }


    }
}

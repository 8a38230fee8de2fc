/*
 * Shows one playlist section, chosen by fragment arguments, and offers a play-all button that
 * queues every item of that section for playback. Instead of holding its own state, it writes into
 * BaseActivity's shared static fields: the view references, the progress dialog, whatToShow,
 * songsList, seasonPosition and the playback flags. onViewCreated stores the arguments and binds
 * the views, then initBlock wires the buttons and asks the host activity to load data. Play-all
 * fills BaseActivity.allUrlsToPlay in one of two ways and hands it to the host's exoFun. For
 * downloads it uses matching files in the app's internal files directory; otherwise it turns
 * Google Drive share links into direct download URLs.
 */
package obvaria.badshah.gurbanishabadsangeet.activities.playListActivity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import java.io.File

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import obvaria.badshah.gurbanishabadsangeet.R
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity
import obvaria.badshah.gurbanishabadsangeet.activities.SearchActivity
import obvaria.badshah.gurbanishabadsangeet.models.downloadedMusic.DownlodedStream
import obvaria.badshah.gurbanishabadsangeet.models.mediaIMetaData.MediaItemMetaData
import obvaria.badshah.gurbanishabadsangeet.progressBar.CustomProgressDialog
import obvaria.badshah.gurbanishabadsangeet.receivers.NotificationServices

class PlayListFragment : Fragment() {
    var serchText: TextView? = null
    private var relativePath: String = ""


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_play_list, container, false)
        // The root view must be focusable and focused to receive key events at all. Without this,
        // the key listener below would never see the back press.
        view.isFocusableInTouchMode = true
        view.requestFocus()

        // Only ACTION_DOWN of the back key is handled and consumed by returning true. The matching
        // ACTION_UP and every other key return false, so they pass on to normal handling.
        view.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        // Combined tab title, formed as the gurbani title, then " / ", then the
                        // shabad title.
                        val activeTab: String =
                            getString(R.string.title_gurbani) + " / " + getString(R.string.title_shabad)
                        // Only when a gurbani or paath section was open is the shared state set
                        // back to the combined tab, with songsList false. For downloads and other
                        // values, whatToShow is left as it is.
                        if (BaseActivity.whatToShow == getString(R.string.title_gurbani) ||
                            BaseActivity.whatToShow == getString(R.string.title_paath)
                        ) {

                            BaseActivity.whatToShow = activeTab
                            BaseActivity.songsList = false

                        }
                        // Returns to the previous back-stack entry. The true result below stops
                        // the activity from also handling this back press.
                        requireActivity().supportFragmentManager.popBackStack()
                        true
                    }
                    else -> false
                }
            } else false
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws a NullPointerException if the fragment was created without a "whatToShow"
        // string argument.
        BaseActivity.whatToShow = arguments?.getString("whatToShow")!!
        BaseActivity.songsList = true
        // the search's results are not this list
        BaseActivity.list.clear()
        // Order matters: initBlock dereferences BaseActivity.playAll_Btn with !!, so the views
        // must be bound first.
        initializeVariables()
        initBlock()
    }

    private fun initializeVariables() {
        // These static fields are overwritten each time a view is created, so they always point at
        // the most recently created instance's views.
        BaseActivity.playAll_Btn = requireView().findViewById<Button>(R.id.playAllBtn)!!
        BaseActivity.progressTxt = requireView().findViewById(R.id.txtProgress)
        BaseActivity.titleCount = requireView().findViewById(R.id.tvTitleCount)
        BaseActivity.recycleViewForListing01 = requireView().findViewById(R.id.rvPlayList)
        serchText = requireView().findViewById(R.id.tvSearch)
        BaseActivity.progressDialog =CustomProgressDialog(requireContext())

        relativePath = requireActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath

    }

    private fun initBlock() {
        Log.e("BADSHAH", "seasonsEpisodes true/false check: " + BaseActivity.songsList)
        // Missing arguments fall back to false, false and 0. With no arguments Bundle at all,
        // seasonPosition becomes null, and the later seasonPosition!! throws inside the play-all
        // handler.
        BaseActivity.deleteAndUpdate = arguments?.getBoolean("update", false) ?: false
        BaseActivity.stopRandomRefresh = arguments?.getBoolean("stopRandomRefresh", false) ?: false
        BaseActivity.seasonPosition = arguments?.getInt("position", 0)

        Log.e("BADSHAH", "selected season position: " + BaseActivity.seasonPosition)
        Log.e("BADSHAH", "whatToShow:" + BaseActivity.whatToShow)


        // The button is hidden while a queue already exists and shown when the shared queue is
        // empty.
        if (BaseActivity.allUrlsToPlay.size > 0) {
            BaseActivity.playAll_Btn!!.visibility = View.GONE
        } else {
            BaseActivity.playAll_Btn!!.visibility = View.VISIBLE
        }


        // Play all media of the current list
        BaseActivity.playAll_Btn!!.setOnClickListener {
            // Any exception that escapes the per-item handling ends here. It is logged and the
            // progress dialog is dismissed, so the dialog does not stay on screen.
            try {
                // Stops the running notification service before a new queue replaces the old one.
                requireActivity().stopService(
                    Intent(
                        requireContext(),
                        NotificationServices::class.java
                    )
                )

                var videoUrlTemp = ""
                // Both shared lists are cleared, so the queue is rebuilt from scratch on every
                // press.
                BaseActivity.allUrlsToPlay.clear()
                BaseActivity.mediaItemsList.clear()

                BaseActivity.progressDialog?.show()

                // listFiles returns null when the directory cannot be read. The files!! below then
                // throws inside the per-item try, and every downloaded item is silently skipped.
                val files: Array<File>? = requireActivity().filesDir?.listFiles()

                var url: String
                if (BaseActivity.whatToShow == getString(R.string.downloaded)) {
                    for (i in 0 until BaseActivity.downloadedItems.size) {
                        val dlItem = BaseActivity.downloadedItems[i] as DownlodedStream

                        val tempFileName = dlItem.name+"Plus"+dlItem.artist+ "Plus"+dlItem.sizeInMb
                        try {

                            val targetFile = "$tempFileName.m4a"
                            for (file in files!!){
                                if (file.absoluteFile.name == targetFile) {
                                    BaseActivity.allUrlsToPlay.add(
                                        MediaItemMetaData(
                                            Uri.fromFile(file.absoluteFile).toString(),
                                            "",
                                            dlItem.name,
                                            dlItem.artist
                                        )
                                    )
                                }
                            }

                        } catch (e: Exception) {
                        }
                    }
                } else {
                    var listSize = 0
                    if (BaseActivity.whatToShow == getString(R.string.title_gurbani)) {
                        Log.e("BADSHAH", "Selected Season:::" + BaseActivity.seasonPosition!!)

                        // seasonPosition indexes the gurbani sections. An out-of-range index
                        // throws here, outside the per-item try, and is caught by the outer
                        // handler.
                        listSize =
                            BaseActivity.modelData!!.allData.gurbani[BaseActivity.seasonPosition!!].gurbaniList.size

                        for (i in 0 until listSize) {
                            try {
                                val name =
                                    BaseActivity.modelData!!.allData.gurbani[BaseActivity.seasonPosition!!].gurbaniList[i].name
                                val artist =
                                    BaseActivity.modelData!!.allData.gurbani[BaseActivity.seasonPosition!!].gurbaniList[i].artist
                                videoUrlTemp =
                                    BaseActivity.modelData!!.allData.gurbani[BaseActivity.seasonPosition!!].gurbaniList[i].gDriveUrl

                                // Converts a share link to a direct download link. For example,
                                // ".../file/d/abc123/view?usp=sharing" splits on "d/" to give
                                // "abc123/view?usp=sharing", and then on "/view" to give "abc123".
                                // A link without "d/" makes [1] throw, so that item alone is
                                // skipped.
                                url =
                                    "https://drive.google.com/uc?export=download&id=" + videoUrlTemp.split(
                                        "d/"
                                    )[1].split("/view")[0]

                                // Duplicates are skipped according to MediaItemMetaData's equals.
                                // This check is a linear scan of the queue for each item.
                                if (!BaseActivity.allUrlsToPlay.contains(
                                        MediaItemMetaData(
                                            url,
                                            "",
                                            name,
                                            artist
                                        )
                                    )
                                ) {
                                    BaseActivity.allUrlsToPlay.add(
                                        MediaItemMetaData(
                                            url,
                                            "",
                                            name,
                                            artist
                                        )
                                    )
                                }
                            } catch (e: Exception) {
                            }
                        }
                    } else if (BaseActivity.whatToShow == getString(R.string.title_paath)) {
                        // Same steps as the gurbani branch, applied to the paath sections at the
                        // same seasonPosition.
                        listSize =
                            BaseActivity.modelData!!.allData.paath[BaseActivity.seasonPosition!!].paathList.size

                        for (i in 0 until listSize) {
                            try {
                                // The inner catch swallows any failure for one item, so a bad link
                                // or field skips only that entry and the loop continues.
                                try {
                                    val name =
                                        BaseActivity.modelData!!.allData.paath[BaseActivity.seasonPosition!!].paathList[i].name
                                    val artist =
                                        BaseActivity.modelData!!.allData.paath[BaseActivity.seasonPosition!!].paathList[i].artist
                                    videoUrlTemp =
                                        BaseActivity.modelData!!.allData.paath[BaseActivity.seasonPosition!!].paathList[i].gDriveUrl

                                    url =
                                        "https://drive.google.com/uc?export=download&id=" + videoUrlTemp.split(
                                            "d/"
                                        )[1].split("/view")[0]

                                    if (!BaseActivity.allUrlsToPlay.contains(
                                            MediaItemMetaData(
                                                url,
                                                "",
                                                name,
                                                artist
                                            )
                                        )
                                    ) {
                                        BaseActivity.allUrlsToPlay.add(
                                            MediaItemMetaData(
                                                url,
                                                "",
                                                name,
                                                artist
                                            )
                                        )
                                    }
                                } catch (e: Exception) {
                                }
                            } catch (e: Exception) {
                                Log.e("BADSHAH", "Exception Occurred for video Url Sent to play: $e")
                                return@setOnClickListener
                            }
                        }
                    }
                }

                // At this point the queue may be empty, for example when no downloads matched or
                // every link failed. allSetReadyToPlayAllMedia handles that case.
                Log.e("BADSHAH", "allUrlsToPlay.size " + BaseActivity.allUrlsToPlay.size)

                allSetReadyToPlayAllMedia()
            } catch (e: Exception) {
                Log.e("BADSHAH", "Exception Occurred for video Url Sent to play: $e")
                BaseActivity.progressDialog?.dismiss()
            }
        }

        serchText?.setOnClickListener {
            // SearchActivity is a Fragment here. It replaces the contents of mainFrame, and the
            // transaction is added to the back stack, so back returns to this list.
            val frag = SearchActivity()
            val fragmentTransaction: FragmentTransaction =
                requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null)
            fragmentTransaction.replace(R.id.mainFrame, frag).commit()
        }

        (context as BaseActivity).loadData()

    }

    private fun allSetReadyToPlayAllMedia() {
        // The progress dialog is dismissed in both branches, and playAllBtnPressed and viewOnline
        // are reset in both. Only a non-empty queue starts playback, through the host's exoFun
        // with an empty first argument, and then sets exoActivityActive.
        if (BaseActivity.allUrlsToPlay.size > 0) {
            BaseActivity.playingAllMusicActive = true
            BaseActivity.progressDialog?.dismiss()
            BaseActivity.playAllBtnPressed = false
            BaseActivity.viewOnline = false
            (context as BaseActivity).exoFun("",BaseActivity.allUrlsToPlay)
            BaseActivity.exoActivityActive = true
        } else {
            BaseActivity.playAllBtnPressed = false
            BaseActivity.viewOnline = false
            BaseActivity.progressDialog?.dismiss()
            // An empty queue ends with a long toast instead of playback.
            Toast.makeText(requireContext(), getString(R.string.no_media_found), Toast.LENGTH_LONG)
                .show()
        }
    }

}

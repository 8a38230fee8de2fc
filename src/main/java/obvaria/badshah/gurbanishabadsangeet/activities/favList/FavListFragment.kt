/*
 * Shows a list screen and builds a "play all" queue, storing its state in BaseActivity's companion
 * fields rather than in the fragment. onViewCreated reads the arguments into those shared fields,
 * binds the views, and then ends by calling BaseActivity.loadData. When the play button is
 * pressed, paath entries and then gurbani entries from modelData are kept only if their key is in
 * hashSet. Each kept entry's Google Drive link becomes a direct download URL, and the whole queue
 * goes to BaseActivity.exoFun. The back key resets whatToShow for two titles and pops this
 * fragment.
 */
package obvaria.badshah.gurbanishabadsangeet.activities.favList

import android.content.Intent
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
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import obvaria.badshah.gurbanishabadsangeet.R
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.allUrlsToPlay
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.deleteAndUpdate
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.exoActivityActive
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.hashSet
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.playingAllMusicActive
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.mediaItemsList
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.modelData
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.playAllBtnPressed
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.playAll_Btn
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.progressDialog
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.progressTxt
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.recycleViewForListing01
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.seasonPosition
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.songsList
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.stopRandomRefresh
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.titleCount
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.viewOnline
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.whatToShow
import obvaria.badshah.gurbanishabadsangeet.activities.SearchActivity
import obvaria.badshah.gurbanishabadsangeet.models.mediaIMetaData.MediaItemMetaData
import obvaria.badshah.gurbanishabadsangeet.progressBar.CustomProgressDialog
import obvaria.badshah.gurbanishabadsangeet.receivers.NotificationServices

class FavListFragment : Fragment() {
    var serchText: TextView? = null

    /**
     * Holds the absolute path of the app's external Documents directory, set in
     * initializeVariables.
     */
    private var relativePath: String = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_fav_list, container, false)

        // The view must be focusable and hold focus, or the key listener below never receives the
        // back key.
        view.isFocusableInTouchMode = true
        // on back button press on fragment
        view.requestFocus()
        view.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        val resetWhatToShow = getString(R.string.title_gurbani)+ " / " + getString(R.string.title_shabad)
                        // Only the Gurbani and Paath titles are reset to the combined "Gurbani /
                        // Shabad" label, with songsList cleared; any other whatToShow value is
                        // left unchanged when going back.
                        if (whatToShow == getString(R.string.title_gurbani) || whatToShow == getString(R.string.title_paath)) {
                            whatToShow = resetWhatToShow
                            songsList = false
                        }
                       // Returning true consumes the back press, so the activity's own back
                       // handling does not also run after the pop.
                       requireActivity().supportFragmentManager.popBackStack()

                        true
                    }

                    else -> false
                }
            } else {
                // Only ACTION_DOWN is handled; the matching ACTION_UP and all other keys fall
                // through unconsumed.
                false
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // whatToShow and songsList must be set before initializeMyOperations logs and uses them; a
        // missing "whatToShow" argument throws NullPointerException here.
        whatToShow = arguments?.getString("whatToShow")!!
        songsList = true
        initializeVariables()
        initializeMyOperations()
    }

    private fun initializeVariables() {
        // The views are stored in shared companion fields, so code outside this fragment reads
        // this fragment's views; playAll_Btn must be set before initializeMyOperations attaches
        // its listener.
        playAll_Btn = requireView().findViewById<Button>(R.id.playAllBtn)!!
        progressTxt = requireView().findViewById<TextView>(R.id.txtProgress)
        titleCount = requireView().findViewById<TextView>(R.id.tvTitleCount)
        recycleViewForListing01 = requireView().findViewById<RecyclerView>(R.id.rvfavList)
        serchText = requireView().findViewById(R.id.tvSearch)
        progressDialog = CustomProgressDialog(requireContext())
        // getExternalFilesDir returns null when shared storage is unavailable, which makes the
        // non-null assertion throw.
        relativePath = requireActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!.absolutePath
    }

    private fun initializeMyOperations() {
        Log.e(
            "BADSHAH",
            "seasonsEpisodes true/false check: $songsList"
        )
        // With no arguments bundle, both flags become false, while seasonPosition becomes null
        // through the safe call rather than 0.
        deleteAndUpdate = arguments?.getBoolean("update", false) ?: false
        stopRandomRefresh = arguments?.getBoolean("stopRandomRefresh", false) ?: false
        seasonPosition = arguments?.getInt("position", 0 )
        Log.e("BADSHAH", "selected season position: $seasonPosition")
        Log.e("BADSHAH", "whatToShow:$whatToShow")

        // Builds a fresh queue from scratch on each press: it stops the notification service,
        // clears the lists, collects matches, and then hands off to allSetReadyToPlayAllMedia.
        playAll_Btn!!.setOnClickListener {
            try {
                requireActivity().stopService(
                    Intent(
                        requireContext(),
                        NotificationServices::class.java
                    )
                )
                // mediaItemsList is only cleared here; the queue that is built goes into
                // allUrlsToPlay alone.
                allUrlsToPlay.clear()
                mediaItemsList.clear()

                progressDialog?.show()
                for (i in 0 until modelData!!.allData.paath.size) {
                    for (j in 0 until modelData!!.allData.paath[i].paathList.size) {
                        val myName01 = modelData!!.allData.paath[i].paathList[j].name
                        val myArtist01 = modelData!!.allData.paath[i].paathList[j].artist
                        // The lookup key is name, artist and size joined by "Plus"; for example,
                        // name "A", artist "B" and sizeInMb 12 give "APlusBPlus12", which must
                        // match a hashSet entry exactly.
                        val myNameAndSize01 = modelData!!.allData.paath[i].paathList[j].name +
                                "Plus" +
                                modelData!!.allData.paath[i].paathList[j].artist +
                                "Plus" +
                                modelData!!.allData.paath[i].paathList[j].sizeInMb

                        if (hashSet.contains(myNameAndSize01)) {
                            try {
                                // The file id is the text between "d/" and "/view"; for example,
                                // ".../file/d/XYZ/view?usp=sharing" yields id XYZ.
                                var myAudioUrl =
                                    "https://drive.google.com/uc?export=download&id=${
                                        modelData!!.allData.paath[i].paathList[j].gDriveUrl.split(
                                            "d/"
                                        )[1].split("/view")[0]
                                    }"

                                // Duplicates are skipped only as far as MediaItemMetaData equality
                                // decides. A link without "d/" throws an index exception, which
                                // the empty catch swallows, so that entry is silently left out.
                                if (!allUrlsToPlay.contains(MediaItemMetaData(myAudioUrl, "", myName01, myArtist01))) {
                                    allUrlsToPlay.add(MediaItemMetaData(myAudioUrl, "", myName01, myArtist01))
                                }
                            } catch (_: Exception) {
                            }
                        }
                    }

                }

                // Gurbani is scanned after paath, so favourite paath items come first in the play
                // order.
                for (i in 0 until modelData!!.allData.gurbani.size) {
                    for (j in 0 until modelData!!.allData.gurbani[i].gurbaniList.size) {

                        val myName = modelData!!.allData.gurbani[i].gurbaniList[j].name
                        val myArtist = modelData!!.allData.gurbani[i].gurbaniList[j].artist
                        val myNameAndSize =
                            modelData!!.allData.gurbani[i].gurbaniList[j].name +
                                    "Plus" +
                                    modelData!!.allData.gurbani[i].gurbaniList[j].artist +
                                    "Plus" +
                                    modelData!!.allData.gurbani[i].gurbaniList[j].sizeInMb


                        if (hashSet.contains(myNameAndSize)) {
                            try {
                                var myAudioUrl =
                                    "https://drive.google.com/uc?export=download&id=${
                                        modelData!!.allData.gurbani[i].gurbaniList[j].gDriveUrl.split(
                                            "d/"
                                        )[1].split("/view")[0]
                                    }"

                                if (!allUrlsToPlay.contains(MediaItemMetaData(myAudioUrl, "", myName, myArtist))) {

                                    allUrlsToPlay.add(MediaItemMetaData(myAudioUrl, "", myName, myArtist))
                                }
                            } catch (_: Exception) {
                            }
                        }
                    }
                }
                Log.e("BADSHAH", "allUrlsToPlay.size ${allUrlsToPlay.size}")
                allSetReadyToPlayAllMedia()
            } catch (e: Exception) {
                // Any failure outside the per-item catches, for example a null modelData, ends the
                // press here with the dialog dismissed and nothing played.
                Log.e("BADSHAH", "Exception Occurred for video Url Sent to play: $e")
                progressDialog?.dismiss()
            }


        }
        // Opens SearchActivity in mainFrame and adds this transaction to the back stack, so the
        // back key returns to this list.
        serchText?.setOnClickListener {
            requireActivity().supportFragmentManager.beginTransaction().addToBackStack(null)
                .replace(R.id.mainFrame, SearchActivity()).commit()
        }
        (context as BaseActivity).loadData()
    }


    /**
     * Both branches reset playAllBtnPressed and viewOnline and dismiss the progress dialog. Only a
     * non-empty queue starts playback, with an empty string as the first argument to exoFun; an
     * empty queue shows a "no media found" toast instead.
     */
    private fun allSetReadyToPlayAllMedia() {
        if (allUrlsToPlay.size > 0) {
            playingAllMusicActive = true
            progressDialog?.dismiss()
            playAllBtnPressed = false
            viewOnline = false
            (context as BaseActivity).exoFun("", allUrlsToPlay)
            // exoActivityActive is raised only after exoFun returns, so code that exoFun runs
            // synchronously still sees the earlier value.
            exoActivityActive = true
        } else {
            playAllBtnPressed = false
            viewOnline = false
            progressDialog?.dismiss()
            Toast.makeText(requireContext(), getString(R.string.no_media_found), Toast.LENGTH_LONG)
                .show()
        }
    }

}

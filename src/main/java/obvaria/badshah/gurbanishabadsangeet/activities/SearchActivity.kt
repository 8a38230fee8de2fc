/*
 * Implements a keyword search screen as a fragment over the catalogue held in BaseActivity's
 * companion object (modelData). The artistTabActive flag picks one of two modes: matching category
 * names in a two-column grid, or matching individual tracks in a vertical list. whatToShow, read
 * from the same companion, decides whether gurbani or paath data is searched. Results are
 * collected in the shared list, which is cleared on each search, tab switch and back press.
 * onCreateView must run before onViewCreated, which calls initBlock; initBlock wires the text and
 * tab listeners that later call showData.
 */
package obvaria.badshah.gurbanishabadsangeet.activities

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import obvaria.badshah.gurbanishabadsangeet.R
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.backFromSearch
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.currentTrackPlayingListener
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.episodesDeleteListener
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.episodesListener
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.favUnFavListener
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.hashSet
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.languageSelected
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.list
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.listOfVideoFiles
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.listOfVideoNames
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.modelData
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.progressDialog
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.recycleViewForListing01
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity.Companion.whatToShow
import obvaria.badshah.gurbanishabadsangeet.adapters.CategoryGurbaniAdapter
import obvaria.badshah.gurbanishabadsangeet.adapters.CategoryPaathAdapter
import obvaria.badshah.gurbanishabadsangeet.adapters.MusicDownloadedAdapter
import obvaria.badshah.gurbanishabadsangeet.progressBar.CustomProgressDialog

class SearchActivity : Fragment() {

    /**
     * When true, showData matches category names; when false, it matches individual tracks inside
     * every category. initBlock sets it from whatToShow, and each tab click sets it again.
     */
    private var artistTabActive: Boolean = true
    private lateinit var tabArtist : TextView
    private lateinit var searchBar : EditText
    private lateinit var tabGurbaniSangeet:TextView

    override fun onCreateView(
        inflater:LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must contain tvArtists, tvGurbaniSangeet, et_search and rvSearch, because
        // initBlock looks each one up by id.
        val view = inflater.inflate(R.layout.activity_search, container, false)
        view?.setFocusableInTouchMode(true) // make sure view can handle key events
        // The root view needs focus to receive the back key through the listener below; focus only
        // reaches it if it is focusable in touch mode.
        view?.requestFocus()
        // Only the ACTION_DOWN of the back key is handled. The ACTION_UP of back, and every other
        // key, return false, so the event passes on.
        view?.setOnKeyListener(View.OnKeyListener { view, keyCode, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN) when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    // The shared list is emptied and backFromSearch is set before the pop, so both
                    // are already updated when the previous back-stack entry is restored.
                    list.clear()
                    backFromSearch = true
                    requireActivity().supportFragmentManager.popBackStack()
                    // Returning true consumes the key press, so the activity's default back
                    // handling does not also run.
                    true
                }
                else -> false
            } else false
        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Logs whatToShow at error level on every view creation, because it decides which data and
        // which adapter the search uses.
        Log.e("BADSHAH", "whatToShow:::" + whatToShow)
        initBlock()
    }

    /**
     * Binds the views, sets the initial tab colours, lists local .m4a files and attaches the
     * listeners; it relies on requireView, so it can only run after onCreateView has returned a
     * view.
     */
    private fun initBlock() {
        //tabs
        tabArtist = requireView().findViewById(R.id.tvArtists)
        tabGurbaniSangeet = requireView().findViewById(R.id.tvGurbaniSangeet)

        //searchbar
        searchBar = requireView().findViewById(R.id.et_search)

        //recyclerview
        recycleViewForListing01 = requireView().findViewById(R.id.rvSearch)

        //progressdialog
        progressDialog = CustomProgressDialog(requireContext())

        //handle tab state behaviour
        if(whatToShow == getString(R.string.title_gurbani) + " / " + getString(R.string.title_shabad)){
            //artist tab is active
            artistTabActive = true
            (tabArtist.background as GradientDrawable).setColor(Color.parseColor("#FFAB00"))

            (tabGurbaniSangeet.background as GradientDrawable).setColor(resources.getColor(R.color.grey))
        }else{
            //raagi tab is active
            artistTabActive = false

            (tabGurbaniSangeet.background as GradientDrawable).setColor(Color.parseColor("#FFAB00"))

            (tabArtist.background as GradientDrawable).setColor(resources.getColor(R.color.grey))
        }

        // Both lists are cleared before rebuilding, so reopening the screen does not duplicate
        // entries.
        listOfVideoNames.clear()
        listOfVideoFiles.clear()
        try {
            // Only the app's internal files directory is scanned, not subfolders. Any exception
            // here, including a null array from listFiles, is swallowed, leaving the lists as far
            // as they got.
            val listFile = requireActivity().filesDir.listFiles()
            for (file in listFile) {
                // The match is a case-insensitive substring, so "Track.M4A" and "a.m4a.part" both
                // count as audio files.
                if (file.name.contains(".m4a", true)) {
                    // Names and files are appended together, so index i in listOfVideoNames always
                    // describes index i in listOfVideoFiles.
                    listOfVideoNames.add(file.name)
                    listOfVideoFiles.add(file.absoluteFile)
                }
            }
        }catch (e: Exception){

        }



        //set up click behaviours of tabs
        tabArtist.setOnClickListener {
            // Switching tabs discards the current results, hides the list and empties the search
            // box. The empty text then reaches afterTextChanged, which only hides the list again.
            list.clear()
            recycleViewForListing01!!.visibility = View.GONE
            searchBar.text.clear()
            artistTabActive = true

            //reverse background
            (tabArtist.background as GradientDrawable).setColor(Color.parseColor("#FFAB00"))

            (tabGurbaniSangeet.background as GradientDrawable).setColor(resources.getColor(R.color.grey))

        }

        // Mirrors the artist tab click, except that it turns track search on by setting
        // artistTabActive to false.
        tabGurbaniSangeet.setOnClickListener {
            list.clear()
            recycleViewForListing01!!.visibility = View.GONE
            searchBar.text.clear()
            artistTabActive = false
            //reverse active tab behaviour
            (tabGurbaniSangeet.background as GradientDrawable).setColor(Color.parseColor("#FFAB00"))
            (tabArtist.background as GradientDrawable).setColor(resources.getColor(R.color.grey))
        }


        //searchbar text listener
        searchBar.addTextChangedListener(object : TextWatcher {
            // Runs after every edit. Blank or whitespace-only text hides the list. Otherwise the
            // untrimmed length decides: "ab" stays hidden, while "  a" has length 3, so it
            // searches with the keyword "  a", spaces included.
            override fun afterTextChanged(s: Editable) {
                if (s.toString().length == 0 || s.toString().trim().equals("")) {
                    //nothing will be shown
                    recycleViewForListing01!!.visibility = View.GONE
                } else {    //show data once more than two characters are typed
                    if (s.length > 2) {
                        recycleViewForListing01!!.visibility = View.VISIBLE
                        // Each keystroke beyond two characters reruns the full scan and builds a
                        // new adapter; the text is passed untrimmed.
                        showData(s.toString())
                    } else {
                        recycleViewForListing01!!.visibility = View.GONE
                    }
                }
            }

            // Only the final text is needed, so the other two callbacks do nothing.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Fills the shared list from modelData according to the active tab and whatToShow, then
     * attaches a fresh adapter. If whatToShow matches no branch, the list stays empty.
     */
    private fun showData(keyword : String) {
        list.clear()
        Log.e("BADSHAH", "keyword:::" + keyword)
        if(artistTabActive){
            //Artist Tab is active. So, show every category whose name contains keyword

            if(whatToShow == getString(R.string.title_gurbani) + " / " + getString(R.string.title_shabad)){
                // Each gurbani category whose name contains the keyword, ignoring case, is added
                // once; for example, "sukh" matches a category named "Sukhmani".
                for (i in 0 until  modelData!!.allData.gurbani.size){
                    if (modelData!!.allData.gurbani[i].name.contains(keyword, true)) {
                        //available data
                        list.add(modelData!!.allData.gurbani[i])
                    }
                }
                //notify adapter
                Log.e("BADSHAH", "Gurbani Adapter Hit...")
                // A new adapter is built over the shared list on each search, and the grid layout
                // manager is replaced with it.
                recycleViewForListing01!!.adapter = CategoryGurbaniAdapter(
                    list,
                    requireContext(),
                    progressDialog!!,
                    languageSelected
                )
                recycleViewForListing01!!.layoutManager = GridLayoutManager(requireContext(), 2)
                recycleViewForListing01!!.adapter!!.notifyDataSetChanged()

            }else if(whatToShow == getString(R.string.title_paath)){
                // Same matching as the gurbani branch, applied to paath categories and shown with
                // CategoryPaathAdapter.
                for (i in 0 until  modelData!!.allData.paath.size){
                    if (modelData!!.allData.paath[i].name.contains(keyword, true)) {
                        //available data
                        list.add(modelData!!.allData.paath[i])
                    }
                }
                //notify adapter
                recycleViewForListing01!!.adapter = CategoryPaathAdapter(
                    list,
                    requireContext(),
                    progressDialog!!,
                    languageSelected
                )
                recycleViewForListing01!!.layoutManager = GridLayoutManager(requireContext(), 2)
                recycleViewForListing01!!.adapter!!.notifyDataSetChanged()
            }


        }else{
            //Raagi Tab is active


            if(whatToShow == getString(R.string.title_gurbani) + " / " + getString(R.string.title_shabad)){
                // Searches every track in every gurbani category by name, ignoring case; the
                // category name itself plays no part.
                for (i in 0 until  modelData!!.allData.gurbani.size){
                    //show all the stream if it contains keyword
                    for (j in 0 until  modelData!!.allData.gurbani[i].gurbaniList.size){
                        if(modelData!!.allData.gurbani[i].gurbaniList[j].name.contains(keyword, true)){
                            //keyword match
                            val key = modelData!!.allData.gurbani[i].gurbaniList[j].name +
                                    "Plus" + modelData!!.allData.gurbani[i].gurbaniList[j].artist +
                                    "Plus" + modelData!!.allData.gurbani[i].gurbaniList[j].sizeInMb
                            // The favourite key joins name, artist and sizeInMb with "Plus"; for
                            // example, name "A", artist "B" and size 3 give "APlusBPlus3". A hit
                            // sets isFav on the shared model object, and nothing here ever sets it
                            // back to false.
                            if(hashSet.contains(key)){
                                modelData!!.allData.gurbani[i].gurbaniList[j].isFav = true
                            }
                            // An item already in the list by equals is skipped, so a track
                            // reachable through two categories is listed only once.
                            if(!list.contains(modelData!!.allData.gurbani[i].gurbaniList[j])){
                                list.add(modelData!!.allData.gurbani[i].gurbaniList[j])
                            }
                        }
                    }
                }
            }else if(whatToShow == getString(R.string.title_gurbani)){
                // Reached when whatToShow is the gurbani title on its own; the search is the same
                // as for the combined gurbani / shabad title.
                for (i in 0 until  modelData!!.allData.gurbani.size){
                    //show all the stream if it contains keyword
                    for (j in 0 until  modelData!!.allData.gurbani[i].gurbaniList.size){
                        if(modelData!!.allData.gurbani[i].gurbaniList[j].name.contains(keyword, true)){
                            //keyword match
                            val key = modelData!!.allData.gurbani[i].gurbaniList[j].name +
                                    "Plus" + modelData!!.allData.gurbani[i].gurbaniList[j].artist +
                                    "Plus" + modelData!!.allData.gurbani[i].gurbaniList[j].sizeInMb
                            if(hashSet.contains(key)){
                                modelData!!.allData.gurbani[i].gurbaniList[j].isFav = true
                            }
                            if(!list.contains(modelData!!.allData.gurbani[i].gurbaniList[j])){
                                list.add(modelData!!.allData.gurbani[i].gurbaniList[j])
                            }
                        }
                    }
                }
            }else if(whatToShow == getString(R.string.title_paath)){
                // Same track search over the paath categories' paathList, with the same favourite
                // marking and duplicate check.
                for (i in 0 until  modelData!!.allData.paath.size){
                    //show all the stream if it contains keyword
                    for (j in 0 until  modelData!!.allData.paath[i].paathList.size){
                        if(modelData!!.allData.paath[i].paathList[j].name.contains(keyword, true)){
                            //keyword match
                            val key = modelData!!.allData.paath[i].paathList[j].name +
                                    "Plus" + modelData!!.allData.paath[i].paathList[j].artist +
                                    "Plus" + modelData!!.allData.paath[i].paathList[j].sizeInMb
                            if(hashSet.contains(key)){
                                modelData!!.allData.paath[i].paathList[j].isFav = true
                            }
                            if(!list.contains(modelData!!.allData.paath[i].paathList[j])){
                                list.add(modelData!!.allData.paath[i].paathList[j])
                            }
                        }
                    }
                }
            }

            //notify adapter
            recycleViewForListing01!!.adapter = MusicDownloadedAdapter(
                list,
                requireContext(),
                progressDialog!!, episodesListener!!, episodesDeleteListener!!, currentTrackPlayingListener!!, favUnFavListener!!
            )
            // MusicDownloadedAdapter is attached for every whatToShow value, so an unmatched value
            // shows an empty vertical list. All four BaseActivity listeners must be non-null here,
            // or the !! operators throw.
            recycleViewForListing01!!.layoutManager =
                LinearLayoutManager(
                    requireContext(),
                    LinearLayoutManager.VERTICAL,
                    false
                )
        }
    }

}

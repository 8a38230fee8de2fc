/*
 * Shows the home screen as a fragment inside the host's mainFrame container: a vertical list of
 * menu options, two labels that switch the app language between "en" and "pa", and a confirmation
 * before Back closes the app. onViewCreated reads the stopAnimation argument, colours the language
 * labels, scans the app's files directory for .m4a files and hands the result to showList, which
 * fills optionsArray. On a normal start showList plays a zoom-in on the dragon image, then runs
 * the store version check and shows the list; with stopAnimation set it shows the list at once.
 * Taps go through onClicked into a child fragment, and onResume rebuilds the list once whenever
 * BaseActivity.songsList is true.
 */
package obvaria.badshah.gurbanishabadsangeet.activities.mainActivity

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import obvaria.badshah.gurbanishabadsangeet.R
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity
import obvaria.badshah.gurbanishabadsangeet.activities.contentListing.ContentListingActivity
import obvaria.badshah.gurbanishabadsangeet.activities.favList.FavListFragment
import obvaria.badshah.gurbanishabadsangeet.activities.frameActivity.FrameActivity
import obvaria.badshah.gurbanishabadsangeet.activities.playListActivity.PlayListFragment
import obvaria.badshah.gurbanishabadsangeet.adapters.OptionsAdapter
import obvaria.badshah.gurbanishabadsangeet.applicationClass.MyApplication
import obvaria.badshah.gurbanishabadsangeet.constructors.OptionsData
import obvaria.badshah.gurbanishabadsangeet.currentVersionChecker.GetVersionCode
import obvaria.badshah.gurbanishabadsangeet.interfaces.LiveVersionCodeListener
import obvaria.badshah.gurbanishabadsangeet.interfaces.OptionsListener
import obvaria.badshah.gurbanishabadsangeet.prefrences.PreferenceHelper
import obvaria.badshah.gurbanishabadsangeet.receivers.NotificationServices
import obvaria.badshah.gurbanishabadsangeet.receivers.PlayerOptions

/**
 * OptionsAdapter receives this fragment as its OptionsListener, which routes taps to onClicked,
 * and GetVersionCode receives it as its LiveVersionCodeListener, which routes results to
 * onUpdateAvailable.
 */
class MainActivity : Fragment(), OptionsListener, LiveVersionCodeListener {


    /**
     * The same list is cleared and refilled by every showList call and then handed to a fresh
     * adapter.
     */
    private var optionsArray = ArrayList<OptionsData>()
    private var mAdapter: OptionsAdapter? = null
    /**
     * True only when the fragment was rebuilt by a language switch; it skips the zoom-in, the
     * list's slide-in animation and the version check, since that check runs only when the zoom-in
     * ends.
     */
    private var stopAnimation = false
    private lateinit var dragon: ImageView
    private lateinit var rvOptions: RecyclerView
    private lateinit var punjabiLang: TextView
    private lateinit var englishLang: TextView
    /**
     * Assigned in registerReceiver and unregistered in onDestroyView, so each created view owns
     * exactly one registration.
     */
    private lateinit var receiver4PlayerOptions: BroadcastReceiver

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.activity_main, container, false)
        // The root view must be focusable and focused, or the Back key listener below never
        // receives key events.
        v.isFocusableInTouchMode = true
        v.requestFocus()
        // Only the ACTION_DOWN of Back is handled and consumed by returning true; every other key
        // event returns false and is left to the default handling.
        v.setOnKeyListener(View.OnKeyListener { _, i, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_BACK) {
                val builder = AlertDialog.Builder(requireContext())
                builder.setTitle("Want to Close the App?")
                // The dialog cannot be dismissed by tapping outside, so the user must pick OK or
                // CANCEL.
                builder.setCancelable(false)
                builder.setPositiveButton(
                    "OK"
                ) { dialog, _ ->
                    dialog.cancel()
                    dialog.dismiss()
                    (context as FrameActivity).finishAndRemoveTask()
                }
                builder.setNegativeButton(
                    "CANCEL"
                ) { dialog, _ ->
                    dialog.cancel()
                    dialog.dismiss()
                }
                builder.create()
                builder.show()
                return@OnKeyListener true
            }
            false
        })
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dragon = view.findViewById(R.id.dragonImg)
        rvOptions = view.findViewById(R.id.rvMainOptions)
        punjabiLang = view.findViewById(R.id.tvPunjabiLang)
        englishLang = view.findViewById(R.id.tvEnglishLang)

        val bundle = this.arguments
        // A missing arguments bundle or missing key gives false, so the first launch plays the
        // animations.
        stopAnimation = bundle?.getBoolean("stopAnimation", false) ?: false

        // languagePreference and initBlock both depend on the views found above, and showList,
        // reached through initBlock, uses dragon and rvOptions.
        languagePreference()

        initBlock()

        registerReceiver()

    }

    // The receiver registered with this view goes with it
    override fun onDestroyView() {
        super.onDestroyView()
        // The receiver was registered on the application context, so it must be unregistered on
        // that same context; skipping this would keep a receiver alive after the view is gone.
        requireContext().applicationContext.unregisterReceiver(receiver4PlayerOptions)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs only when the fragment itself is destroyed, as when a language switch replaces
        // it without a back stack entry; opening an option keeps it on the back stack, so only
        // onDestroyView runs then.
        val i = Intent(requireContext(), NotificationServices::class.java)
        requireContext().stopService(i)
    }

    private fun registerReceiver() {
        // Only broadcasts carrying this exact action string reach PlayerOptions.
        val intentFilter = IntentFilter("badshah.alarms.receiver")
        receiver4PlayerOptions = PlayerOptions()
        requireContext().applicationContext.registerReceiver(
            receiver4PlayerOptions, intentFilter
        )

    }

    private fun languagePreference() {
        // One editor is shared by both click listeners below.
        val editor = MyApplication.prefs.edit()
        val language =
            MyApplication.prefs.getString(PreferenceHelper.Key.appLanguage, "en")!!

        if (language == "en") {
            englishLang.setTextColor(Color.BLACK)
            punjabiLang.setTextColor(Color.GRAY)
        } else {
            punjabiLang.setTextColor(Color.BLACK)
            englishLang.setTextColor(Color.GRAY)
        }
        englishLang.setOnClickListener {
            // The stored language is re-read on each tap, so tapping the label that is already
            // selected does nothing.
            val lang = MyApplication.prefs.getString(PreferenceHelper.Key.appLanguage, "en")!!
            if (lang == "pa") {
                englishLang.setTextColor(Color.BLACK)
                punjabiLang.setTextColor(Color.GRAY)
                // Both the in-memory language and the stored preference are updated, so the choice
                // is used now and survives a restart.
                MyApplication.appLocalizationLanguage = "en"
                editor.putString(PreferenceHelper.Key.appLanguage, "en")
                editor.apply()
                //Localize App using BaseActivity's function
                val baseActivity = (context as BaseActivity)
                //changing the language
                val context = requireContext()
                // The cast requires the host to be a BaseActivity, or it throws.
                baseActivity.setLanguage("en", context)
                // A new home fragment replaces this one without a back stack entry, so its views
                // are inflated with the newly set language; its stopAnimation argument skips the
                // intro and the version check.
                val homeFragment = MainActivity()
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.mainFrame, homeFragment).apply {
                        val bundle = Bundle()
                        bundle.putBoolean("stopAnimation", true)
                        homeFragment.arguments = bundle
                        // Detaching and then attaching in the same transaction forces the new
                        // fragment's view to be recreated before the commit.
                        this.detach(homeFragment)
                        this.attach(homeFragment)
                        this.commit()
                    }
            }
        }
        // Mirrors the English listener: it acts only while the stored language is "en" and
        // switches everything to "pa".
        punjabiLang.setOnClickListener {
            val lang = MyApplication.prefs.getString(PreferenceHelper.Key.appLanguage, "en")!!
            if (lang == "en") {
                punjabiLang.setTextColor(Color.BLACK)
                englishLang.setTextColor(Color.GRAY)
                MyApplication.appLocalizationLanguage = "pa"
                editor.putString(PreferenceHelper.Key.appLanguage, "pa")
                editor.apply()
                val baseActivity = (context as BaseActivity)
                val context = requireContext()
                baseActivity.setLanguage("pa", context)
                val homeFragment = MainActivity()
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.mainFrame, homeFragment).apply {
                        val bundle = Bundle()
                        bundle.putBoolean("stopAnimation", true)
                        homeFragment.arguments = bundle
                        this.detach(homeFragment)
                        this.attach(homeFragment)
                        this.commit()
                    }
            }
        }
    }

    private fun setupRecyclerView(): RecyclerView {
        // The list may have been hidden by onResume, so it is made visible again here.
        rvOptions.visibility = View.VISIBLE
        rvOptions.layoutManager = LinearLayoutManager(rvOptions.context, RecyclerView.VERTICAL, false)
        rvOptions.adapter = mAdapter
        val animationController = AnimationUtils.loadLayoutAnimation(
            rvOptions.context,
            R.anim.layout_animation_from_bottom
        )
        rvOptions.layoutAnimation = animationController
        // The adapter is notified after it is attached so the new list of options is drawn.
        rvOptions.adapter?.notifyDataSetChanged()
        // The slide-in layout animation is set every time but scheduled only on a normal start, so
        // after a language switch the items appear without animation.
        if (!stopAnimation) {
            rvOptions.scheduleLayoutAnimation()
        }
        return rvOptions
    }


    /**
     * Decides whether the Downloaded entry appears: any file whose name contains ".m4a" in any
     * letter case counts, so "song.M4A" and "a.m4a.tmp" both enable it. If listing the directory
     * throws, the list is shown without that entry.
     */
    private fun initBlock() {

        try {

            val storedFiles = requireActivity().filesDir.listFiles()
            Log.e("BADSHAH", "geekSize:::" + storedFiles.size)
            if (storedFiles.isNotEmpty()) {
                var flag4DLFile = false
                for (file in storedFiles) {
                    if (file.name
                            .contains(".m4a", ignoreCase = true)
                    ) {
                        flag4DLFile = true
                        // One match is enough, so the scan stops at the first hit.
                        break
                    }
                }
                showList(flag4DLFile)
            } else {
                showList(false)
            }


        } catch (e: Exception) {
            Log.e("BADSHAH", "initBlock Exception occoured::$e")
            showList(false)
        }
    }


    /**
     * The option is identified by its displayed, localized text; anything that is not Downloaded
     * or Favourites, meaning the Gurbani/Shabad and Paath entries, opens ContentListingActivity.
     */
    override fun onClicked(optionPosition: Int, optionName: String) {
        Log.e("BADSHAH", "$optionName clicked..")

        val bundle = Bundle()
        val fragment = when {
            optionName == getString(R.string.downloaded) -> {
                PlayListFragment()
            }
            optionName == getString(R.string.favourites) -> {
                FavListFragment()
            }
            else -> {
                ContentListingActivity()
            }
        }


        // The replace is added to the back stack under a tag, so Back returns to this home screen.
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(
                R.id.mainFrame,
                fragment,
                "contentListingActivityFragmentTag"
            ).addToBackStack(null).apply {
                //sending data to next fragment
                bundle.putString(
                    "whatToShow",
                    optionName
                )
                // The arguments are set before commit, while the new fragment is not yet attached,
                // and whatToShow carries the displayed option text.
                fragment.arguments = bundle
                this.commit()
            }
    }

    override fun onResume() {
        super.onResume()

        // The flag is used once and reset, so only the first resume after it is set hides and
        // rebuilds the list; without stopAnimation this also replays the zoom-in and the version
        // check.
        if (BaseActivity.songsList){
            rvOptions.visibility = View.GONE
            BaseActivity.songsList = false
            try {
                val storedFiles = requireActivity().filesDir.listFiles()
                if (storedFiles.isNotEmpty()) {
                    var flag4DLFile = false
                    for (file in storedFiles) {
                        if (file.name
                                .contains(".m4a", ignoreCase = true)
                        ) {
                            flag4DLFile = true
                            break
                        }
                    }
                    showList(flag4DLFile)
                } else {
                    showList(false)
                }


            } catch (e: Exception) {
                showList(false)
            }
        }

    }

    /**
     * Entries always come in this order: Gurbani/Shabad, Paath, then Downloaded if requested, then
     * Favourites if BaseActivity.hashSet is not empty. For example, downloads present and no
     * favourites give three entries.
     */
    private fun showList(showDownloaded: Boolean) {
        val jappji =
            getString(R.string.title_gurbani) + " / " + getString(R.string.title_shabad)
        optionsArray.clear()
        optionsArray.add(OptionsData(jappji))
        optionsArray.add(OptionsData(getString(R.string.title_paath)))
        if (showDownloaded) optionsArray.add(OptionsData(getString(R.string.downloaded)))

        if (BaseActivity.hashSet.size > 0) {
            optionsArray.add(OptionsData(getString(R.string.favourites)))
        }
        mAdapter = OptionsAdapter(optionsArray, requireContext(), this)

        if (!stopAnimation) {
            val zoomInAnim = AnimationUtils.loadAnimation(requireContext(), R.anim.zoom_in)
            dragon.startAnimation(zoomInAnim)

            zoomInAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {

                    // The list stays hidden until the zoom-in ends; only then are the version
                    // check and the list setup run.
                    chackLatestAppVersion()

                    setupRecyclerView()
                }
            })
        } else {
            setupRecyclerView()
        }
    }

    private fun chackLatestAppVersion() {
        val packageInfo: PackageInfo =
            requireActivity().packageManager.getPackageInfo(requireActivity().packageName, 0)

        Log.e("BADSHAH", "Internal App Version: " + packageInfo.versionName)
        // Typing this as a non-null String requires the installed package to declare a
        // versionName.
        val versionName: String = packageInfo.versionName

        // The package name and installed version name are passed to GetVersionCode, which reports
        // back through onUpdateAvailable on this fragment.
        GetVersionCode(
            requireActivity().packageName,
            versionName,
            this
        ).execute()
    }

    override fun onUpdateAvailable(
        updateAvailable: Boolean,
        liveVersionCode: String
    ) {

        // The dialog shows whatever live version string is received.
        appUpdateDialog(liveVersionCode)

    }

    /**
     * The custom layout must contain cancelBtn, yesBtn and tvVersion. The transparent window
     * background lets the layout's own shape show, and the dialog cannot be cancelled from outside
     * its buttons.
     */
    private fun appUpdateDialog(newVersion: String) {
        val writeDialog = Dialog(requireContext())
        writeDialog.setContentView(R.layout.autostart_dialog)
        writeDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        writeDialog.setCancelable(false)
        val cancelBtn = writeDialog.findViewById<Button>(R.id.cancelBtn)
        val yesBtn = writeDialog.findViewById<Button>(R.id.yesBtn)
        val tvMsg = writeDialog.findViewById<TextView>(R.id.tvVersion)
        // The message is the localized new_version text, a space, then the live version string.
        tvMsg.text = getString(R.string.new_version) + " " + newVersion

        cancelBtn.setOnClickListener { writeDialog.dismiss() }

        yesBtn.setOnClickListener {
            writeDialog.dismiss()
            try {
                // The store app's market scheme is tried first; if no app can handle it,
                // ActivityNotFoundException falls through to the store's web page in a browser.
                val marketUri =
                    Uri.parse("market://details?id=" + requireActivity().packageName)
                val marketIntent = Intent(Intent.ACTION_VIEW, marketUri)
                // These flags open the store page as a separate task and keep it out of the
                // history once the user leaves it.
                marketIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                )
                startActivity(marketIntent)
            } catch (anfe: ActivityNotFoundException) {
                val webUri = Uri.parse(
                    "http://play.google.com/store/apps/details?id=" + requireActivity().packageName
                )
                val webIntent = Intent(Intent.ACTION_VIEW, webUri)
                startActivity(webIntent)
            }
        }
        writeDialog.create()
        writeDialog.show()
    }

}

/*
 * Checks two ways favourites are used. One is the heart toggle on a track, which writes the set in
 * favUnfavPrefs. The other is the Favourites list built from that set: its order and count,
 * removing a favourite from inside it, and Play All queueing what remains. The list is reached
 * from home after one catalogue visit, so a catalogue is stored first.
 */
package obvaria.badshah.gurbanishabadsangeet

import android.widget.TextView
import obvaria.badshah.gurbanishabadsangeet.Phone.texts
import obvaria.badshah.gurbanishabadsangeet.applicationClass.MyApplication
import obvaria.badshah.gurbanishabadsangeet.prefrences.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FavouritesTest : AppTest() {
    /**
     * Null when nothing was ever stored; once a favourite has been removed, an empty set instead.
     */
    private fun favourites() = MyApplication.favUnfavPrefs.getStringSet(PreferenceHelper.Key.favUnfavArray, null)

    @Test
    fun theHeartAddsAndRemovesTheTrackInTheFavourites() {
        val activity = Phone.launch()
        val tracks = openCategory(activity, "Paath", 1)
        val heart = tracks.getChildAt(1).findViewById<android.view.View>(R.id.clHeartPopular)
        heart.performClick()
        // One tap stores the second Paath track's key; a second tap removes it, leaving an empty
        // set, not a missing entry.
        assertEquals(setOf("Kirtan SohilaPlusBhai Gurpreet SinghPlus1"), favourites())
        heart.performClick()
        assertEquals(emptySet<String>(), favourites())
    }

    @Test
    fun theFavouritesListShowsEveryFavouriteAndPlaysThemAll() {
        MyApplication.favUnfavPrefs.edit().putStringSet(PreferenceHelper.Key.favUnfavArray,
            setOf("Japji SahibPlusBhai Harjinder SinghPlus1", "Asa Di VaarPlusBhai Nirmal SinghPlus1", "Jaap SahibPlusGiani Thakur SinghPlus1")).apply()
        val activity = Phone.launch()
        Phone.openCategories(activity, "Gurbani / Shabad")
        pressBack(activity)
        Phone.tapOption(activity, "Favourites")
        val list = Phone.list(activity, R.id.rvfavList)
        assertEquals(listOf("Name: Jaap Sahib", "Name: Japji Sahib", "Name: Asa Di Vaar"), texts(list, R.id.tvSongName))
        val count = activity.findViewById<TextView>(R.id.tvTitleCount)
        assertEquals("3", count.text.toString())

        // Unhearting the second row must drop it from the list and the count from 3 to 2.
        list.getChildAt(1).findViewById<android.view.View>(R.id.clHeartPopular).performClick()
        Phone.run(300)
        assertEquals(listOf("Name: Jaap Sahib", "Name: Asa Di Vaar"), texts(list, R.id.tvSongName))
        assertEquals("2", count.text.toString())

        activity.findViewById<android.view.View>(R.id.playAllBtn).performClick()
        assertTrue(Phone.waitFor { MyApplication.player?.isPlaying == true })
        // Each queued item is compared as its last path segment plus query, so the drive file id
        // is checked without the host.
        val queue = (0 until MyApplication.player!!.mediaItemCount).map { MyApplication.player!!.getMediaItemAt(it).playbackProperties!!.uri.lastPathSegment + "?" + MyApplication.player!!.getMediaItemAt(it).playbackProperties!!.uri.query }
        assertEquals(listOf("uc?export=download&id=1JaapSahibPaath", "uc?export=download&id=1AsaDiVaarKirtan"), queue)
    }
}

/*
 * Opens the first Gurbani category with one favourite stored before launch. Checks each row's
 * name, artist and size, the title count, and which heart drawable each row shows.
 */
package obvaria.badshah.gurbanishabadsangeet

import android.widget.ImageView
import android.widget.TextView
import obvaria.badshah.gurbanishabadsangeet.Phone.texts
import obvaria.badshah.gurbanishabadsangeet.applicationClass.MyApplication
import obvaria.badshah.gurbanishabadsangeet.prefrences.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CategoryTest : AppTest() {

    @Test
    fun tappingACategoryListsItsTracksWithTheirFavouriteHearts() {
        // Each entry joins a track's name, its artist and a final 1 with "Plus", in the same form
        // the downloaded file names take. This entry matches the second track, so only that row's
        // heart should be filled.
        MyApplication.favUnfavPrefs.edit()
            .putStringSet(PreferenceHelper.Key.favUnfavArray, setOf("Anand SahibPlusBhai Harjinder SinghPlus1")).apply()
        val activity = Phone.launch()
        val tracks = openCategory(activity, "Gurbani / Shabad", 0)

        assertEquals(listOf("Name: Japji Sahib", "Name: Anand Sahib", "Name: Basant Ki Vaar"), texts(tracks, R.id.tvSongName))
        assertEquals("Artist: Bhai Harjinder Singh", texts(tracks, R.id.tvArtist)[0])
        assertEquals("1 MB", texts(tracks, R.id.fileSize)[0])
        assertEquals("3", activity.findViewById<TextView>(R.id.tvTitleCount).text.toString())
        // createdFromResId gives the resource each heart drawable was loaded from, so the check
        // compares resource ids, not pixels.
        val hearts = (0 until 3).map {
            shadowOf(tracks.getChildAt(it).findViewById<ImageView>(R.id.ivHeartPopular).drawable).createdFromResId
        }
        assertEquals(listOf(R.drawable.black_outline_heart, R.drawable.favorite_heart_button, R.drawable.black_outline_heart), hearts)
    }
}

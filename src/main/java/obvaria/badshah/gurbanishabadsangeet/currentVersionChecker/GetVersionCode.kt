/*
 * Scrapes the app's English Play Store listing on a background thread to find the published
 * version string, then compares it with the running version on the main thread. doInBackground
 * returns the scraped text, or null if none is found. onPostExecute notifies the listener only
 * when that value is non-empty and differs from currentVersion; in every other case nothing is
 * reported.
 */
package obvaria.badshah.gurbanishabadsangeet.currentVersionChecker

import android.os.AsyncTask
import android.util.Log

import java.io.IOException

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.select.Elements

import obvaria.badshah.gurbanishabadsangeet.interfaces.LiveVersionCodeListener

class GetVersionCode(
    val packName: String,
    val currentVersion: String,
    val liveCodeListener: LiveVersionCodeListener
) : AsyncTask<Void, String, String>() {

    override fun doInBackground(vararg params: Void?): String? {
        var newVersion: String? = null
        try {
            val document: Document? = Jsoup.connect(
                "https://play.google.com/store/apps/details?id=$packName&hl=en"
            )
                .timeout(30000)
                .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                .referrer("http://www.google.com")
                .get()
            if (document != null) {
                // Each sibling of each element containing "Current Version" overwrites newVersion,
                // so the text of the last sibling visited is what gets returned.
                val element: Elements = document.getElementsContainingOwnText("Current Version")
                for (ele: Element in element) {
                    if (ele.siblingElements() != null) {
                        val siblings: Elements = ele.siblingElements()
                        for (sibling: Element in siblings) {
                            newVersion = sibling.text()
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // A network or parse failure leaves newVersion null, and onPostExecute then ignores
            // the result without reporting anything.
            e.printStackTrace()
        }
        return newVersion
    }

    override fun onPostExecute(onlineVersion: String?) {
        super.onPostExecute(onlineVersion)
        if (onlineVersion != null && onlineVersion.isNotEmpty()) {
            if (currentVersion != onlineVersion) {
                Log.e("BADSHAH", "yes new version of app is available..")
                liveCodeListener.onUpdateAvailable(true, onlineVersion)
            }
        }
    }

}

/*
 * GetVersionCode calls this with true and the store version string that differs.
 */
package obvaria.badshah.gurbanishabadsangeet.interfaces

interface LiveVersionCodeListener {
    fun onUpdateAvailable(updateAvailable: Boolean, liveVersionCode: String)

}

/*
 * Callback that receives a built string and a generation value; implementations may throw
 * JSONException.
 */
package obvaria.badshah.gurbanishabadsangeet.interfaces

import org.json.JSONException

interface StingBuilderListener {
    @Throws(JSONException::class)
    fun onBuildingString(
        builder: String,
        generation: String
    )
}

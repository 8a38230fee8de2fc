/*
 * Callback that passes the position and name of a clicked option.
 */
package obvaria.badshah.gurbanishabadsangeet.interfaces

interface OptionsListener {
    fun onClicked(optionPosition: Int, optionName: String)
}

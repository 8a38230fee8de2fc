/*
 * Callback that reports progress as an integer and whether the work is complete.
 */
package obvaria.badshah.gurbanishabadsangeet.interfaces

interface ResultListener {
    fun onResultGot(progress: Int, complete: Boolean)
}

package obvaria.badshah.gurbanishabadsangeet

import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity
import obvaria.badshah.gurbanishabadsangeet.interfaces.ResultListener

// listen to the event of ProgressBar values: counts up from the progress shown (BaseActivity.count,
// 0 at each download's start) to the new value
class ProgressBarData(private var progressData: ResultListener) {

    fun doTheMagic(result: Int) {
        // Resumes from the value already shown; if that exceeds result, nothing is reported.
        var progress = BaseActivity.count
        val thread = Thread {
            // Off the main thread, 50 ms per step: 40 to 45 gives six callbacks, only the last
            // flagged true.
            while (progress <= result) {
                if (progress == result) {
                    progressData.onResultGot(progress, true)
                } else {
                    progressData.onResultGot(progress, false)
                }
                try {
                    Thread.sleep(50)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                progress++
                BaseActivity.count = progress
            }
        }
        thread.start()
    }

}

package obvaria.badshah.gurbanishabadsangeet

import obvaria.badshah.gurbanishabadsangeet.interfaces.ResultListener

// listen to the event of ProgressBar values
class ProgressBarData(private var progressData: ResultListener) {

    fun doTheMagic(result: Int) {
        var progress = result
        val thread = Thread {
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
            }
        }
        thread.start()
    }

}

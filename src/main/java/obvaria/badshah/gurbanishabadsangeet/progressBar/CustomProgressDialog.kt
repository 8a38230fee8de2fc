package obvaria.badshah.gurbanishabadsangeet.progressBar

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

// A plain loading dialog shown while lists, images and downloads load
class CustomProgressDialog(context: Context) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)
    }
}

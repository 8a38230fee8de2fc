package obvaria.badshah.gurbanishabadsangeet.activities

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

// Blocks touches on the list while a download runs
class MoviesRvDisabler : RecyclerView.OnItemTouchListener {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = true

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}

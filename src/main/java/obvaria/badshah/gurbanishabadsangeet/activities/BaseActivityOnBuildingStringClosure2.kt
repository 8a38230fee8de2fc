package obvaria.badshah.gurbanishabadsangeet.activities

import android.view.View
import android.view.animation.Animation

// Animation Listener
class BaseActivityOnBuildingStringClosure2 internal constructor() : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        BaseActivity.recycleViewForListing01?.visibility = View.VISIBLE
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }
}

/*
 * Animation listener that acts only when the animation ends: it unhides BaseActivity's static
 * recycleViewForListing02, and does nothing while that reference is null. Start and repeat
 * callbacks are empty.
 */
package obvaria.badshah.gurbanishabadsangeet.activities

import android.view.View
import android.view.animation.Animation

// Shows the category grid once its animation ends
class CategoryListAnimationListener internal constructor() : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        BaseActivity.recycleViewForListing02?.visibility = View.VISIBLE
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }
}

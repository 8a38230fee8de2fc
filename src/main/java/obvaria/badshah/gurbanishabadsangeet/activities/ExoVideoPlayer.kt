/*
 * An activity type that adds nothing of its own to BaseActivity.
 */
package obvaria.badshah.gurbanishabadsangeet.activities

class ExoVideoPlayer : BaseActivity()

package obvaria.badshah.gurbanishabadsangeet

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import java.io.File
import java.time.Duration
import obvaria.badshah.gurbanishabadsangeet.activities.frameActivity.FrameActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// What the phone does around the app under Robolectric: starts it from the launcher, lets time pass
// on the main looper while the app's threads work, and reads or pictures the screen.
object Phone {

    fun launch(): FrameActivity {
        StandInNetwork.start()
        val app = RuntimeEnvironment.getApplication()
        // Fresco's default native memory needs its .so libraries, which a phone has and this JVM has not:
        // the same pipeline on Java buffers
        Fresco.shutDown()
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build())
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // first layout is already done.
        val activity = Robolectric.buildActivity(FrameActivity::class.java, intent).setup().get()
        list(activity, R.id.rvMainOptions)
        return activity
    }

    fun tapOption(activity: Activity, name: String) {
        val options = list(activity, R.id.rvMainOptions)
        // indexOf gives -1 for a name that is not shown. getChildAt(-1) then returns null, and the
        // click fails with a NullPointerException.
        options.getChildAt(texts(options, R.id.optionTitle).indexOf(name)).performClick()
    }

    // From home, the category grid of an option, once its images have loaded (taps wait for them)
    fun openCategories(activity: Activity, option: String): RecyclerView {
        tapOption(activity, option)
        val grid = list(activity, R.id.rv_4_seasons)
        waitFor { drawn(grid, R.id.userImg) }
        return grid
    }

    /**
     * This holds for a grid with no children too, since all() is true over nothing. Only rows laid
     * out now are checked.
     */
    private fun drawn(list: RecyclerView, imageId: Int) = (0 until list.childCount).all {
        list.getChildAt(it).findViewById<SimpleDraweeView>(imageId).hierarchy.hasImage()
    }

    /**
     * Time passes in whole 100 ms steps, so run(250) passes 200 ms and anything under 100 passes
     * none. Each step's 20 ms of real sleep gives the app's own threads time to work, since the
     * looper's clock is not theirs.
     */
    fun run(millis: Long) {
        repeat((millis / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Services the step's tasks asked for are started in that same step.
            startServices()
            Thread.sleep(20)
        }
    }

    // The phone starts the services the app asks for
    private fun startServices() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            // This drains every pending start, including any that a just-started service asks for.
            val intent = app.nextStartedService ?: return
            // Each intent gets a new service instance, with flags 0 and start id 1.
            @Suppress("UNCHECKED_CAST")
            val service = Class.forName(intent.component!!.className) as Class<Service>
            Robolectric.buildService(service, intent).create().startCommand(0, 1)
        }
    }

    // Lets time pass until the condition holds, for up to 30 s of the app's time
    fun waitFor(condition: () -> Boolean): Boolean {
        // 300 steps of 100 ms make 30 s. The condition is checked once more after the last step. A
        // timeout returns false rather than throwing, so callers assert on it.
        repeat(300) {
            if (condition()) return true
            run(100)
        }
        return condition()
    }

    // The list of that id once it shows its rows
    fun list(activity: Activity, id: Int): RecyclerView {
        // Before the layout shows the id, findViewById gives null, which counts as no rows.
        waitFor { (activity.findViewById<RecyclerView>(id)?.childCount ?: 0) > 0 }
        // After a timeout this still returns the view, which may have no rows.
        return activity.findViewById(id)
    }

    /**
     * Only rows attached now, those laid out on screen, are read. Rows scrolled off are left out.
     */
    fun texts(list: RecyclerView, id: Int) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    fun screenshot(view: View, path: String) {
        // The size is the view's current layout. A zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // a first frame starts the images' fade-in, the one after shows them
        view.draw(Canvas(bitmap))
        run(1000)
        // view animations advance only with the phone's frames, which drawing here makes none of: end them
        endAnimations(view)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality of 100 is ignored.
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $path")
    }

    /**
     * Clears the animation of every view in the tree, depth first.
     */
    private fun endAnimations(view: View) {
        view.clearAnimation()
        if (view is ViewGroup) (0 until view.childCount).forEach { endAnimations(view.getChildAt(it)) }
    }
}

package unnamed

import android.view.View
import android.view.animation.AccelerateInterpolator
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlin.jvm.internal.Intrinsics
import kotlinx.coroutines.CoroutineScope

/** kotlin's Function0 as PanelActionTask implements it (b() is invoke); as the exit row's ActionTask, run is b(). */
interface ActivityAction : Function0<Any?>, ActionTask {
    fun b(): Any?

    override fun invoke(): Any? = b()

    override fun run() {
        b()
    }
}

/** kotlin's Intrinsics and the activity's lifecycleScope under the names PanelActionTask calls. */
object qz0 {
    @JvmStatic
    fun i0(propertyName: String) = Intrinsics.throwUninitializedPropertyAccessException(propertyName)

    @JvmStatic
    fun I(owner: LifecycleOwner): CoroutineScope = owner.lifecycleScope

    @JvmStatic
    fun b(first: Any?, second: Any?): Boolean = first == second
}

/** androidx.viewbinding's ViewBindings.findChildViewById under the name PanelActionTask's settings binding calls. */
object gd1 {
    @JvmStatic
    fun f(rootView: View, id: Int): View? = ViewLookup.findChildViewById(rootView, id)
}

/** A view binding's missing-view failure (NullPointerException with the message). */
object j01 {
    @JvmStatic
    fun k(message: String): Nothing = throw NullPointerException(message)
}

/** The interpolators of the OSD's hide (PanelActionTask 18). */
object PanelAnimations {
    @JvmField val accelerate = AccelerateInterpolator()
}

/** Ends an OSD hide (PanelActionTask 18): the frame goes, unless a later show or hide took a new generation. */
class HideCompletion(private val generation: Int, private val host: PanelHost) {
    fun finish() {
        if (host.generation == generation) host.frame?.visibility = View.GONE
    }
}

/** The end action of an OSD hide animation (kind 0: scale, 1: hslide, 2: fade): the child goes, back at rest, and the hide ends. */
class HideEndAction(private val child: View, private val onHidden: HideCompletion, private val kind: Int) : Runnable {
    override fun run() {
        child.visibility = View.GONE
        when (kind) {
            0 -> {
                child.scaleX = 1f
                child.scaleY = 1f
            }
            1 -> child.translationX = 0f
        }
        onHidden.finish()
    }
}

/** PanelActionTask 3's value, the activity's helper; no file reads members of it. */
class ActivityHelper(@JvmField val activity: com.example.teamplayer.MainActivity)

/** The activity's suspend lambdas (PanelActionTask 5 launches kind 5); nothing creates kind 5. */
class ActivityCoroutine(private val activity: com.example.teamplayer.MainActivity, @Suppress("UNUSED_PARAMETER") completion: Any?, private val kind: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = TODO("the activity's coroutine $kind")
}

/** The channel panel's suspend lambdas (kind 1, at the panel's hide: its show animation stops, so it is left at rest). */
class ChannelPanelCoroutine(private val kind: Int, @Suppress("UNUSED_PARAMETER") completion: Any?, private val panel: ChannelPanel) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        panel.resetState()
    }
}

package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** kotlinx.coroutines' launch in the compiled form the app's Java code calls (launch$default). */
object CoroutineLauncher {
    /** Launches block, a suspend lambda (scope, continuation); mask is the defaults mask. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun launch(scope: CoroutineScope, context: CoroutineContext?, block: Function2<*, *, *>, mask: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext, block = block as suspend CoroutineScope.() -> Unit)

    /** androidx's viewModelScope of a view model. */
    @JvmStatic
    fun viewModelScope(viewModel: ViewModel): CoroutineScope = viewModel.viewModelScope

    @JvmStatic
    fun scopeOf(viewModel: ViewModel): CoroutineScope = viewModel.viewModelScope
}

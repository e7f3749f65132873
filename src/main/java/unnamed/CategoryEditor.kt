package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Edit mode of the channel list: moves categories or channels in a working copy of their order,
 * which is saved when editing ends, or put back on cancel.
 */
class CategoryEditor {
    val channelOrderState = MutableStateFlow<List<Channel>>(emptyList())
    val channelOrder: StateFlow<List<Channel>> = channelOrderState
    val categoryOrderState = MutableStateFlow<List<CategoryData>>(emptyList())
    val categoryOrder: StateFlow<List<CategoryData>> = categoryOrderState
    val channelIndex = MutableStateFlow(0)
    val categoryIndex = MutableStateFlow(0)
    val isEditing = MutableStateFlow(false)
    val isActive: StateFlow<Boolean> = isEditing

    @Volatile
    var editingCategories = false

    @Volatile
    var originalChannelOrder: List<Channel> = emptyList()

    @Volatile
    var originalCategoryOrder: List<CategoryData> = emptyList()

    @Volatile
    var originalIndex = 0

    fun finishEditing() {}
}

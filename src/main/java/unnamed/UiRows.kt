package unnamed

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.example.teamplayer.R

/** androidx ListAdapter over the app's row holders. */
abstract class RowListAdapter(callback: DiffItemCallback) : ListAdapter<Any, RecyclerView.ViewHolder>(callback) {
    /** The adapters bind in the payload form; no payload is a full bind. */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = onBindViewHolder(holder, position, mutableListOf())
}

/** The adapters' DiffUtil.ItemCallback by kind; kind 1 (category rows, the only kind made) matches rows by category id. */
class DiffItemCallback(@JvmField val kind: Int) : DiffUtil.ItemCallback<Any>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any) = (oldItem as CategoryItem).data.id == (newItem as CategoryItem).data.id

    override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
}

/** A row of the category list: the category, an icon hint for ChannelTextUtil.resolveIcon, and whether it shows the active dot. */
data class CategoryItem(
    @JvmField val data: CategoryData,
    @JvmField val iconHint: Any? = null,
    @JvmField val showDot: Boolean = false,
)

/** The view binding of item_category (kind 1, the one layout it binds). */
class CategoryRowBinding(
    @JvmField val root: LinearLayout,
    @JvmField val dot: View,
    @JvmField val content: LinearLayout,
    @JvmField val textContainer: LinearLayout,
    @JvmField val separator: View,
    @JvmField val icon: ImageView,
    @JvmField val count: TextView,
    @JvmField val title: TextView,
    @JvmField val kind: Int,
)

/**
 * A category row: the adapter's collapse progress is its presentation; bindState draws the highlight (the selected row
 * while the list has focus) and the text colour (the shown category in accent). A click hands the category to the
 * adapter's callbacks.
 */
class CategoryViewHolder(@JvmField val adapter: CategoryAdapter, @JvmField val binding: CategoryRowBinding) : RecyclerView.ViewHolder(binding.root) {
    @JvmField
    val dotBackground = GradientDrawable().apply { shape = GradientDrawable.OVAL }

    /** Set by the full bind: an icon that keeps its own colours gets no tint. */
    @JvmField
    var keepIconColors = false

    private val background = GradientDrawable().apply { cornerRadius = itemView.resources.getDimension(R.dimen.corner_radius_item) }

    init {
        itemView.background = background
        itemView.setOnClickListener {
            val position = bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) {
                adapter.callbacks.execute((adapter.currentList[position] as CategoryItem).data)
            }
        }
    }

    fun applyPresentation() = adapter.applyCollapseProgress(itemView, adapter.progress)

    fun bindState(item: CategoryItem, selected: Boolean) {
        background.setColor(
            if (selected && adapter.activeFocus) ResultUtils.withAlpha(AppColors.ACCENT, if (ChannelTextUtil.darkMode) 0.4f else 0.2f) else 0,
        )
        val color = when {
            item.data.id == adapter.selectedCategoryId -> AppColors.ACCENT
            selected -> 0xFFECEEF4.toInt()
            else -> 0xFF8890A4.toInt()
        }
        binding.title.setTextColor(color)
        if (!keepIconColors) {
            binding.icon.setColorFilter(color)
        }
    }
}

/** androidx.viewbinding's ViewBindings: the view with the id under one of rootView's children, or null. */
object ViewFinder {
    @JvmStatic
    fun findChildById(rootView: View, id: Int): View? {
        if (rootView !is ViewGroup) return null
        for (i in 0 until rootView.childCount) {
            rootView.getChildAt(i).findViewById<View>(id)?.let { return it }
        }
        return null
    }

    /** The same lookup under ViewBindings' own name (the EPG panel's binding). */
    @JvmStatic
    fun findChildViewById(rootView: View, id: Int): View? = findChildById(rootView, id)
}

/** kotlin.Pair as Java code reads it (first, second fields). */
class ValuePair(@JvmField val first: Any?, @JvmField val second: Any?)

/** The app's colours that code sets. */
object AppColors {
    /** The accent (highlights, the shown row's text). */
    @JvmField
    val ACCENT = 0xFF5090FF.toInt()
}

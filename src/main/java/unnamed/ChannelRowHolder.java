/*
 * Holds one channel row view. The constructor gives the row a single rounded GradientDrawable as
 * its background and a click listener tied to the adapter. bind then restyles that same drawable
 * and the title colour each time, so no drawable is allocated per bind.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.teamplayer.R;
import androidx.recyclerview.widget.RecyclerView;

public final class ChannelRowHolder extends RecyclerView.ViewHolder {
    public final ChannelItemBinding binding;
    public final ChannelAdapter model;
    public final GradientDrawable background;

    public ChannelRowHolder(ChannelAdapter channelModel, ChannelItemBinding itemBinding) {
        super(itemBinding.root);
        View view = itemBinding.root;
        this.model = channelModel;
        this.binding = itemBinding;
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The corner radius comes from resources, so it scales with the device's density.
        gradientDrawable.setCornerRadius(view.getResources().getDimension(R.dimen.corner_radius_item));
        this.background = gradientDrawable;
        view.setBackground(gradientDrawable);
        view.setOnClickListener(new ClickListener(12, this, channelModel));
    }

    /**
     * z marks this row as selected, but the highlight passed to applyItemStyle also needs the
     * adapter's active flag. The title colour checks the channel's own active state first, then z,
     * and otherwise uses a default colour.
     */
    public final void bind(ChannelState channelState, boolean z) {
        ChannelAdapter channelModel = this.model;
        boolean z2 = ProbeKind.logicalAnd(z, channelModel.active);
        LinearLayout linearLayout = this.binding.root;
        ProbeKind.applyItemStyle(linearLayout, this.background, channelModel.primaryStyle, z2, false, false, 0.0f, 150994943, 0, 2063200);
        this.binding.title.setTextColor(channelState.active ? -11497217 : z ? -1249548 : -7827292);
    }
}

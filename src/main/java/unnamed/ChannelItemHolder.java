/*
 * Holds one channel row's binding and gives the row a rounded background drawable that
 * setHighlighted recolors to mark or clear the row; row clicks go to a ClickListener built with
 * this holder and the adapter.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.example.teamplayer.R;

public final class ChannelItemHolder extends ViewHolder {
   public final ChannelItemBinding binding;
   public final GradientDrawable background;

   public ChannelItemHolder(ChannelAdapter channelAdapter, ChannelItemBinding httpRequest) {
      super(httpRequest.root);
      View itemView = httpRequest.root;
      this.binding = httpRequest;
      GradientDrawable drawable = new GradientDrawable();
      drawable.setCornerRadius(
         itemView.getResources().getDimension(R.dimen.corner_radius_item));
      this.background = drawable;
      itemView.setBackground(this.background);
      itemView.setOnClickListener(new ClickListener(9, this, channelAdapter));
   }

   public final void setHighlighted(boolean highlighted) {
      if (highlighted) {
         // The highlight fill is AppColors.ACCENT at 40% alpha in dark mode and 20% otherwise; an
         // unhighlighted row gets color 0, a fully transparent fill, and no stroke either way.
         float alpha = ChannelTextUtil.darkMode ? 0.4F : 0.2F;
         this.background.setColor(ResultUtils.withAlpha(AppColors.ACCENT, alpha));
         this.background.setStroke(0, 0);
      } else {
         this.background.setColor(0);
         this.background.setStroke(0, 0);
      }
   }
}

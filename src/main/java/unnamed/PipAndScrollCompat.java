/*
 * Wraps two version-sensitive Android calls, picture-in-picture UI state queries and
 * NestedScrollView frame velocity.
 */
package unnamed;

import android.app.PictureInPictureUiState;
import android.os.Build;

import androidx.core.widget.NestedScrollView;

public abstract class PipAndScrollCompat {
   public static ContextKeyId createPipParams(PictureInPictureUiState pictureInPictureUiState) {
      int sdkVersion = Build.VERSION.SDK_INT;
      // isTransitioningToPip is only queried from SDK 35 and isStashed from SDK 31; every level
      // returns ContextKeyId(22).
      if (sdkVersion >= 35) {
         pictureInPictureUiState.isStashed();
         pictureInPictureUiState.isTransitioningToPip();
      } else if (sdkVersion >= 31) {
         pictureInPictureUiState.isStashed();
      }

      return new ContextKeyId(22);
   }

   public static void setFrameVelocity(NestedScrollView nestedScrollView, float velocity) {
      try {
         nestedScrollView.setFrameContentVelocity(velocity);
      } catch (LinkageError ignored) {
      }
   }
}

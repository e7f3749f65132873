/*
 * Immutable value holding a category id, a list index and two channel ids; equals, hashCode and
 * toString all use every field.
 */
package unnamed;

import java.util.Objects;

public final class PlayingChannelIndexHint {
   public final String categoryId;
   public final int index;
   public final long channelId;
   public final long backendChannelId;

   @Override
   public final String toString() {
      return "PlayingChannelIndexHint(categoryId=" + this.categoryId + ", index=" + this.index + ", channelId=" + this.channelId + ", backendChannelId=" + this.backendChannelId + ")";
   }

   @Override
   public final int hashCode() {
      // Needs a non-null categoryId; index and channelId are folded in with factor 31 through
      // HashMixer, and backendChannelId's hash is added last.
      int result = this.categoryId.hashCode() * 31;
      int mixed = HashMixer.addLong(HashMixer.addInt(this.index, result, 31), 31, this.channelId);
      return Long.hashCode(this.backendChannelId) + mixed;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof PlayingChannelIndexHint) {
            PlayingChannelIndexHint hint = (PlayingChannelIndexHint)other;
            if (Objects.equals(this.categoryId, hint.categoryId) && this.index == hint.index && this.channelId == hint.channelId && this.backendChannelId == hint.backendChannelId) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   /**
    * categoryId comes last here, after the ids, unlike its first place in the fields and in
    * toString.
    */
   public PlayingChannelIndexHint(int index, long channelId, long backendChannelId, String categoryId) {
      this.categoryId = categoryId;
      this.index = index;
      this.channelId = channelId;
      this.backendChannelId = backendChannelId;
   }
}

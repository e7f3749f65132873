/*
 * Immutable value for what one channel row shows: the channel, a key, an optional target program,
 * an optional secondary line and whether that line is highlighted. equals, hashCode and toString
 * all cover the same five fields, so two items built from equal values compare and hash alike.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelDisplayItem {

    public final Channel channel;

    public final String itemKey;

    public final EpgTarget targetProgram;

    public final String secondaryText;

    public final boolean secondaryHighlighted;

    /**
     * Stores the arguments as given with no checks; targetProgram and secondaryText may be null,
     * which equals and hashCode both handle.
     */
    public ChannelDisplayItem(Channel channel, String itemKey, EpgTarget targetProgram, String secondaryText, boolean secondaryHighlighted) {
        this.channel = channel;
        this.itemKey = itemKey;
        this.targetProgram = targetProgram;
        this.secondaryText = secondaryText;
        this.secondaryHighlighted = secondaryHighlighted;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ChannelDisplayItem)) return false;
        ChannelDisplayItem channelDisplayItem = (ChannelDisplayItem) obj;
        if (!Intrinsics.areEqual(this.channel, channelDisplayItem.channel)) return false;
        if (!Intrinsics.areEqual(this.itemKey, channelDisplayItem.itemKey)) return false;
        if (!Intrinsics.areEqual(this.targetProgram, channelDisplayItem.targetProgram)) return false;
        if (!Intrinsics.areEqual(this.secondaryText, channelDisplayItem.secondaryText)) return false;
        return this.secondaryHighlighted == channelDisplayItem.secondaryHighlighted;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with the multiplier 31: the channel's hash times
        // 31 goes into StringFormat.hash with itemKey, then target, text and flag are added, a
        // null target or text counting as 0. channel is dereferenced directly, so a null channel
        // makes this throw.
        int c = StringFormat.hash(this.channel.hashCode() * 31, 31, this.itemKey);
        EpgTarget epgTarget = this.targetProgram;
        int iHashCode = (c + (epgTarget == null ? 0 : epgTarget.hashCode())) * 31;
        String str = this.secondaryText;
        return Boolean.hashCode(secondaryHighlighted) + ((iHashCode + (str != null ? str.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ChannelDisplayItem(channel=");
        sb.append(this.channel);
        sb.append(", itemKey=");
        sb.append(this.itemKey);
        sb.append(", targetProgram=");
        sb.append(this.targetProgram);
        sb.append(", secondaryText=");
        sb.append(this.secondaryText);
        sb.append(", secondaryHighlighted=");
        return StringFormat.appendBoolean(sb, this.secondaryHighlighted, ")");
    }
}

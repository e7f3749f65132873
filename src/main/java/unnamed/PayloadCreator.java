/*
 * Builds ParcelPayload objects and arrays through the Parcelable.Creator interface, but only for
 * kind 3; both methods throw IllegalStateException for any other kind, so an instance is usable
 * only when constructed with 3.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** A Parcelable.Creator chosen by kind: 3 reads a ParcelPayload. */
@SuppressWarnings("rawtypes")
public final class PayloadCreator implements Parcelable.Creator {
    public final int kind;

    public PayloadCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 3:
                return new ParcelPayload(parcel);
            default:
                // The message includes the kind, so a wrong constructor argument shows up in the
                // stack trace.
                throw new IllegalStateException("PayloadCreator kind " + kind);
        }
    }

    @Override
    public Object[] newArray(int size) {
        switch (kind) {
            case 3:
                return new ParcelPayload[size];
            default:
                throw new IllegalStateException("PayloadCreator kind " + kind);
        }
    }
}

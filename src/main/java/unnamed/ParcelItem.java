/*
 * Carries one Bundle through a Parcel: writeToParcel writes it as the only content, and CREATOR
 * reads it back into a new ParcelItem, so both sides must keep this single-bundle layout.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** One saved entry of a ParcelPayload: its state as a Bundle. */
public final class ParcelItem implements Parcelable {
    public static final Parcelable.Creator<ParcelItem> CREATOR = new Parcelable.Creator<ParcelItem>() {
        @Override
        public ParcelItem createFromParcel(Parcel parcel) {
            // Passes this class's loader so that custom classes stored in the bundle can be loaded
            // when it is unpacked.
            return new ParcelItem(parcel.readBundle(ParcelItem.class.getClassLoader()));
        }

        @Override
        public ParcelItem[] newArray(int size) {
            return new ParcelItem[size];
        }
    };

    public final Bundle state;

    public ParcelItem(Bundle state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeBundle(state);
    }
}

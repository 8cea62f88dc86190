/*
 * Implements Parcelable.Creator: createFromParcel builds an ez through its Parcel constructor, and
 * newArray allocates an ez array of the requested size.
 */
package print.io;

import android.os.Parcel;
import android.os.Parcelable;

import com.paypal.android.sdk.ez;

public final class EzParcelableCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new ez(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ez[size];
    }
}

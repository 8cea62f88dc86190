/*
 * Recreates em objects from a Parcel by calling em's Parcel constructor, and allocates em arrays
 * of the requested size for Android's Parcelable mechanism.
 */
package print.io;

import android.os.Parcel;
import android.os.Parcelable;

import com.paypal.android.sdk.em;

public final class EmParcelCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new em(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new em[size];
    }
}

/*
 * Rebuilds du objects from a Parcel and allocates du arrays of a requested size, as Android's
 * Parcelable.Creator contract requires.
 */
package print.io;

import android.os.Parcel;
import android.os.Parcelable;

import com.paypal.android.sdk.payments.du;

public final class DuParcelCreator implements Parcelable.Creator<du> {

    @Override
    public final du createFromParcel(Parcel parcel) {
        return new du(parcel);
    }

    @Override
    public final du[] newArray(int size) {
        return new du[size];
    }
}

/*
 * Parcelable creator that rebuilds dq objects from a Parcel and allocates dq arrays of the
 * requested size.
 */
package print.io;

import android.os.Parcel;
import android.os.Parcelable;

import com.paypal.android.sdk.dq;

public final class PayPalParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new dq(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new dq[i];
    }
}

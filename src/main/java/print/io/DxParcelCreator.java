/*
 * Rebuilds dx objects from a Parcel and allocates typed dx arrays, meeting Android's
 * Parcelable.Creator contract for that type.
 */
package print.io;

import android.os.Parcel;
import android.os.Parcelable;

import com.paypal.android.sdk.payments.dx;

public final class DxParcelCreator implements Parcelable.Creator<dx> {

    public DxParcelCreator() {
    }

    @Override
    public final dx createFromParcel(Parcel parcel) {
        return new dx(parcel);
    }

    @Override
    public final dx[] newArray(int size) {
        return new dx[size];
    }
}

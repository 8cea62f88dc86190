/*
 * Parcelable creator that rebuilds PayPalPayment objects through their parcel constructor and
 * makes typed PayPalPayment arrays of the requested size.
 */
package print.io;

import android.os.Parcel;
import android.os.Parcelable;

import com.paypal.android.sdk.payments.PayPalPayment;

public final class PayPalPaymentCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new PayPalPayment(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int i) {
        return new PayPalPayment[i];
    }
}

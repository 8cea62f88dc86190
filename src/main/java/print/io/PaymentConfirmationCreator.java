/*
 * Parcelable creator that Android calls to rebuild PaymentConfirmation objects. createFromParcel
 * uses the parcel constructor, and newArray returns a PaymentConfirmation array of the given size
 * filled with nulls.
 */
package print.io;

import android.os.Parcel;
import android.os.Parcelable;

import com.paypal.android.sdk.payments.PaymentConfirmation;

public final class PaymentConfirmationCreator implements Parcelable.Creator {
    public PaymentConfirmationCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new PaymentConfirmation(parcel, (byte)0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new PaymentConfirmation[size];
    }
}

/*
 * Holds a shipping address, the price parts of an order (subtotal, discount, shipping and tax) and
 * the applied coupon codes, and can be handed between Android components as a Parcel. getTotal
 * combines the price parts into the amount due. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, so any new field must be added at the same position on both
 * sides.
 */
package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import print.io.beans.productvariants.Address;

/**
 * @brief Contains the details for a shipping address and pricing breakdown.
 */
public class ShipInfo implements Parcelable {

    public Address shipToAddress;
    public double shippingPrice;
    public double tax;
    public double subTotal;
    public double discount;
    public List<String> couponCodes;

    public ShipInfo() {
    }// ctor

    public double getSubtotal() {
        return subTotal;
    }

    public void setSubtotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public double getShippingPrice() {
        return shippingPrice;
    }

    public void setShippingPrice(double shippingPrice) {
        this.shippingPrice = shippingPrice;
    }

    public double getTotal() {
        // The discount is taken only off the subtotal and cannot push it below zero; shipping and
        // tax are always added in full. Example: subtotal 10, discount 15, shipping 5, tax 1 gives
        // 0 + 5 + 1 = 6.
        return Math.max(0, subTotal - discount) + shippingPrice + tax;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public Address getShipToAddress() {
        return shipToAddress;
    }

    public void setShipToAddress(Address shipToAddress) {
        this.shipToAddress = shipToAddress;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getDiscount() {
        return discount;
    }

    public void setCouponCodes(List<String> couponCodes) {
        this.couponCodes = couponCodes;
    }

    public List<String> getCouponCodes() {
        return couponCodes;
    }

    public ShipInfo(Parcel in) {
        // The Address class loader lets the nested Parcelable be found when it is read back.
        shipToAddress = in.readParcelable(Address.class.getClassLoader());
        shippingPrice = in.readDouble();
        tax = in.readDouble();
        subTotal = in.readDouble();
        discount = in.readDouble();
        // readStringList fills an existing list, so couponCodes is a non-null list after this
        // constructor even if it was null when written.
        couponCodes = new ArrayList<String>();
        in.readStringList(couponCodes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first because the Parcel constructor reads the address before the prices.
        dest.writeParcelable(shipToAddress, 0);
        dest.writeDouble(shippingPrice);
        dest.writeDouble(tax);
        dest.writeDouble(subTotal);
        dest.writeDouble(discount);
        dest.writeStringList(couponCodes);
    }

    public static final Creator<ShipInfo> CREATOR = new Creator<ShipInfo>() {
        @Override
        public ShipInfo createFromParcel(Parcel in) {
            return new ShipInfo(in);
        }

        @Override
        public ShipInfo[] newArray(int size) {
            return new ShipInfo[size];
        }
    };
}

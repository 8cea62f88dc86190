/*
 * Reads a pricing reply into item, shipping and tax prices plus a list of coupons. Each coupon
 * pairs its savings with a CouponInfo holding the code, type, percentage and target skus. The
 * constructor parses everything at once. The query methods then walk the coupons list, and most of
 * them look only at entries whose applied flag is true. getTotalCouponSaving sums those savings
 * into a new PriceInfo formatted with the first applied coupon's currency settings.
 */
package print.io.beans.response;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.FormatUtils;
import print.io.beans.productvariants.PriceInfo;

/**
 *         Create response objects from pricing API json responses
 */
public class PriceEstimateResponse {
    /**
     * Holds one coupon entry: its savings, its details and whether the server applied it.
     */
    public static class CouponData {
        public PriceInfo couponSavings;
        public CouponInfo couponInfo;
        public Boolean applied;

        public CouponData(JSONObject json) {
            this.couponSavings = PriceInfo.fromJsonObj(json
                    .optJSONObject("CouponSavings"));
            this.couponInfo = CouponInfo.fromJsonObj(json
                    .optJSONObject("CouponInfo"));
            // The coupon's own "HadCouponApply" key decides the flag. optBoolean gives false when
            // the key is absent, so the boxed value is set from the constructor even then.
            this.applied = json.optBoolean("HadCouponApply");
        }

        /**
         * Returns the {@link CouponData} of the given list whose coupon has
         * the given code, or null if there is none
         */
        public static CouponData findByCouponCode(List<CouponData> coupons,
                String couponCode) {
            // A null list or a null code gives null without searching.
            if (coupons == null || couponCode == null) {
                return null;
            }
            // Entries are checked in list order, and the first match wins. Matching is
            // case-sensitive, unlike hasCouponType.
            for (CouponData c : coupons) {
                if (c != null && c.couponInfo != null
                        && couponCode.equals(c.couponInfo.couponCode)) {
                    return c;
                }
            }
            return null;
        }

        public static CouponData fromJsonObj(JSONObject json) {
            return json != null ? new CouponData(json) : null;
        }

        public CouponInfo getCouponInfo() {
            return couponInfo;
        }

        public PriceInfo getCouponSavings() {
            return couponSavings;
        }

        public Boolean isApplied() {
            return applied;
        }
    }

    /**
     * Details of a coupon of this Price Estimate
     */
    public static class CouponInfo {
        public String couponCode;
        public String couponType;
        public int percentOff;
        public boolean isCouponSingleUse;
        public List<String> appliedToSkus;

        /**
         * Reads one coupon's details. Missing numbers read as 0, missing flags as false and
         * missing strings as empty.
         */
        public CouponInfo(JSONObject json) {
            this.couponCode = json.optString("CouponCode");
            this.couponType = json.optString("CouponType");
            this.percentOff = json.optInt("PercentOff");
            this.isCouponSingleUse = json.optBoolean("IsCouponSingleUse");
            JSONArray appliedToSkusJson = json.optJSONArray("AppliedToSkus");
            if (appliedToSkusJson != null) {
                // Each sku is read with optString, so a non-string entry is converted to text
                // rather than skipped.
                this.appliedToSkus = new ArrayList<String>();
                for (int i = 0; i < appliedToSkusJson.length(); i++) {
                    this.appliedToSkus.add(appliedToSkusJson.optString(i));
                }
            }
            // Covers both a missing and a non-array "AppliedToSkus", leaving an empty list.
            if (this.appliedToSkus == null) {
                this.appliedToSkus = new ArrayList<String>(0);
            }
        }

        public static CouponInfo fromJsonObj(JSONObject json) {
            return json != null ? new CouponInfo(json) : null;
        }

        /**
         * Skus the coupon applies to
         */
        public List<String> getAppliedToSkus() {
            return appliedToSkus;
        }

        public String getCouponCode() {
            return couponCode;
        }

        /**
         * Type of this Coupon
         */
        public String getCouponType() {
            return couponType;
        }

        public int getPercentOff() {
            return percentOff;
        }

        public boolean isCouponSingleUse() {
            return isCouponSingleUse;
        }
    }

    public List<CouponData> coupons;
    public PriceInfo items;
    public PriceInfo shipping;
    public PriceInfo tax;

    public boolean hadCouponApply;

    public boolean hadError;

    public PriceEstimateResponse(JSONObject json) {
        this.hadCouponApply = json.optBoolean("HadCouponApply");
        this.hadError = json.optBoolean("HadError");
        this.items = PriceInfo.fromJsonObj(json.optJSONObject("Items"));
        this.shipping = PriceInfo.fromJsonObj(json.optJSONObject("Shipping"));
        // Unlike items and shipping, tax gets a zero-dollar default, which is used when "Tax" is
        // missing.
        this.tax = PriceInfo.fromJsonObj(json.optJSONObject("Tax"),
                PriceInfo.zeroDollarPrice());

        JSONArray couponsArray = json.optJSONArray("Coupons");
        if (couponsArray != null) {
            // Coupon entries that are not objects yield null from fromJsonObj and are left out.
            this.coupons = new ArrayList<CouponData>(couponsArray.length());
            for (int i = 0; i < couponsArray.length(); i++) {
                CouponData data = CouponData.fromJsonObj(couponsArray
                        .optJSONObject(i));
                if (data != null) {
                    this.coupons.add(data);
                }
            }
        }

        // Without a usable "Coupons" array the list is empty, so the methods below can iterate it
        // without a null check.
        if (this.coupons == null) {
            this.coupons = new ArrayList<CouponData>(0);
        }
    }

    /**
     * Returns the codes of the coupons that have been applied
     */
    public List<String> getAppliedCouponCodes() {
        // The result follows list order and contains one code per applied coupon, duplicates
        // included.
        ArrayList<String> list = new ArrayList<String>(this.coupons.size());
        for (CouponData coupon : this.coupons) {
            if (coupon.applied) {
                list.add(coupon.couponInfo.couponCode);
            }
        }
        return list;
    }

    /**
     * Returns all coupons of this estimate, applied or not
     */
    public List<CouponData> getCoupons() {
        return coupons;
    }

    public PriceInfo getItems() {
        return items;
    }

    public PriceInfo getShipping() {
        return shipping;
    }

    public PriceInfo getTax() {
        return tax;
    }

    /**
     * @return the sum of the savings of all applied coupons, or null if none
     *         was applied
     */
    public PriceInfo getTotalCouponSaving() {
        // Only applied coupons count. For example, applied savings of 2.5 and 1.5 plus an
        // unapplied 3.0 give a price of 4.0.
        if (!this.coupons.isEmpty()) {
            double price = 0;
            PriceInfo info = null;
            for (CouponData coupon : coupons) {
                if (coupon.applied) {
                    price += coupon.couponSavings.getPrice();
                    if (info == null) {
                        // The first applied coupon supplies the currency code, format and digits
                        // for the total, so all applied savings are assumed to share one currency.
                        info = coupon.couponSavings;
                    }

                }
            }

            // A non-empty list in which no coupon was applied also ends here with null.
            if (info == null) {
                return null;
            } else {
                // The formatted text comes from filling the first coupon's currency format with
                // the summed price, so it matches that coupon's style.
                return new PriceInfo(price, info.getCurrencyCode(),
                        FormatUtils.fillTemplate(info.getCurrencyFormat(), price),
                        info.getCurrencyFormat(), info.getCurrencyDigits());
            }

        }

        return null;
    }

    /**
     * Return whether the Estimate has an applied Coupon of the specified {@code couponType}
     */
    public boolean hasCouponType(String couponType) {
        // Only applied coupons are checked, and the type is compared ignoring case.
        for (CouponData coupon : coupons) {
            if (coupon.applied && couponType.equalsIgnoreCase(coupon.couponInfo.couponType)) {
                return true;
            }
        }
        return false;
    }

    public boolean isHadCouponApply() {
        return hadCouponApply;
    }

    public boolean isHadError() {
        return hadError;
    }
}

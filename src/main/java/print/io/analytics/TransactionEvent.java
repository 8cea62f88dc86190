package print.io.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Transaction hit; the tracker sends the amounts as decimal strings, and couponCodes must not be
 * null when the event is sent.
 */
public class TransactionEvent extends BaseEvent {

    /**
     * A unique identifier for the transaction. This value should be the same for both the Transaction and Item hits associated to the
     * particular transaction
     */
    public String transactionId;

    /** Coupon codes applied to the transaction */
    public List<String> couponCodes;

    /** Specifies the currency used for all e-commerce data within the hit */
    public String currencyCode;

    /** Affiliation of the transaction */
    public String transactionAffiliation;

    /** Specifies the total revenue associated with the transaction */
    public double transactionRevenue;

    /** Shipping cost of the transaction */
    public double transactionShipping;
    /** Total tax amount */
    public double transactionTax;

    public TransactionEvent() {
        super();
    }

    /**
     * couponCodes is copied into a new list, so later changes to the source list do not reach the
     * copy; every other field is a value or an immutable string.
     */
    public TransactionEvent(TransactionEvent copy) {
        super(copy);

        this.transactionAffiliation = copy.transactionAffiliation;
        this.transactionId = copy.transactionId;
        this.transactionRevenue = copy.transactionRevenue;
        this.transactionShipping = copy.transactionShipping;
        this.transactionTax = copy.transactionTax;
        this.currencyCode = copy.currencyCode;
        this.couponCodes = copy.couponCodes == null ? null : new ArrayList<String>(copy.couponCodes);
    }

    public List<String> getCouponCodes() {
        return couponCodes;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getTransactionAffiliation() {
        return transactionAffiliation;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public double getTransactionRevenue() {
        return transactionRevenue;
    }

    public double getTransactionShipping() {
        return transactionShipping;
    }

    public double getTransactionTax() {
        return transactionTax;
    }

    /**
     * Stores the given list itself, without copying it.
     */
    public void setCouponCodes(List<String> couponCodes) {
        this.couponCodes = couponCodes;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setTransactionAffiliation(String transactionAffiliation) {
        this.transactionAffiliation = transactionAffiliation;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionRevenue(double transactionRevenue) {
        this.transactionRevenue = transactionRevenue;
    }

    public void setTransactionShipping(double transactionShipping) {
        this.transactionShipping = transactionShipping;
    }

    public void setTransactionTax(double transactionTax) {
        this.transactionTax = transactionTax;
    }
}

/*
 * Three funding-source kinds, one of which PaymentMethodTimerTask passes on.
 */
package print.io;

public enum FundingSource2 {
	PayPal, CreditCard, CreditCardToken
}

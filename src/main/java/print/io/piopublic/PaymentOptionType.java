/*
 * Declares two plain constants, with no fields or behaviour attached to either.
 */
package print.io.piopublic;

public enum PaymentOptionType {
	PAY_PAL, CREDIT_CARD;
}

/*
 * Declares two plain constants; PRODUCT_DETAILS compares against V_2 by identity.
 */
package print.io.piopublic;

public enum ScreenVersion {
	V_1, V_2
}

/*
 * Declares two plain constants with no fields or methods of their own.
 */
package print.io.piopublic;

public enum AddMoreProductsButtonStrategy {
	OPEN_PRODUCTS_SCREEN,
	RETURN_TO_HOST_ACTIVITY
}

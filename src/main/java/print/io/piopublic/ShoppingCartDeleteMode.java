/*
 * Declares two plain constants with no fields or methods of their own.
 */
package print.io.piopublic;

public enum ShoppingCartDeleteMode {
	HIDDEN, VISIBLE
}

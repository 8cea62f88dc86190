/*
 * Declares eight plain constants with no fields or methods of their own.
 */
package print.io.piopublic;

public enum SideMenuButton {
	EXIT, ABOUT, HELP, HOW_IT_WORKS, PAST_ORDERS, ORDER_STATUS, CONTACT_US, QUALITY_GUARANTEE
}

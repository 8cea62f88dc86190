/*
 * Declares two plain constants with no fields or methods of their own.
 */
package print.io.piopublic;

public enum SingleOptionStepStrategy {
	PRESELECT, 
	SKIP
}

/*
 * Declares four plain constants; no behaviour is attached to any of them.
 */
package print.io.piopublic;

public enum LayoutStepStrategy {
	SHOW,
	SKIP_BEST_FIT_TO_PASSED_IMAGES_COUNT,
	FILTER_LAYOUTS_UP_TO_PASSED_IMAGES_COUNT,
	SKIP_FOR_SINGLE_PASSED_IMAGE
}

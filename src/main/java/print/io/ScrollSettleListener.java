package print.io;

/**
 * Told by view/swipe/CustomHorizontalScrollView when a drag or a fling has come to rest, so a
 * swipe row can snap open or closed.
 */
public interface ScrollSettleListener {

	void onScrollSettled();

	/**
	 * leftEnd tells which end the fling came to rest at.
	 */
	void onFlingSettled(boolean leftEnd);
}

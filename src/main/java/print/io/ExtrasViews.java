/*
 * Wraps Extras collections in list or flagged views, and returns a shared empty instance instead
 * of a new object whenever the input has no entries.
 */
package print.io;

public class ExtrasViews {
    public static final ExtrasList EMPTY_FIRST = new ExtrasList();
    public static final FlaggedExtras EMPTY_SECOND = new FlaggedExtras();

    public static FlaggedExtras ofWithFlag(Extras xextras, boolean flag) {
        // For empty input the flag is dropped and the shared EMPTY_SECOND is returned, so callers
        // must not modify it.
        if (xextras.size() < 1) {
            return EMPTY_SECOND;
        } else {
            return new FlaggedExtras(xextras, flag);
        }
    }

    public static ExtrasList of(Extras xextras) {
        if (xextras.size() < 1) {
            return EMPTY_FIRST;
        } else {
            return new ExtrasList(xextras);
        }
    }
}

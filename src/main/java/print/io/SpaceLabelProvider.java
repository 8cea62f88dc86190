package print.io;

import android.content.Context;

/**
 * Titles of a book's editable pages: the front cover, numbered pages and the back cover.
 */
public class SpaceLabelProvider {
    public final Context context;
    public final int count;

    public SpaceLabelProvider(Context context, int count) {
        this.context = context;
        this.count = count;
    }

    public String getLabel(int index) {
        if (index == 0) {
            return context.getString(R.string.space_label_front_cover);
        }
        // A back cover exists only with more than two pages. With two, index 1 is "page 1"; with
        // one, only the front cover.
        if (index == count - 1 && count > 2) {
            return context.getString(R.string.space_label_back_cover);
        }
        // The index itself is the number. Example: count 5 gives front cover, 1, 2, 3, back cover.
        return context.getString(R.string.space_label_page, index);
    }
}

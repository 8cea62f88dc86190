/*
 * Makes the view square: both specs become EXACTLY the parent's offered width and the height spec
 * is ignored, so a 300-wide AT_MOST spec gives 300 by 300.
 */
package print.io.imageloader;

import android.content.Context;
import android.util.AttributeSet;

public class MyImageViewSquare extends MyImageView {

    public MyImageViewSquare(Context context) {
        this(context, null);
    }

    public MyImageViewSquare(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyImageViewSquare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
    }
}

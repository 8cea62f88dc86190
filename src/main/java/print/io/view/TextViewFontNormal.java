/*
 * TextViewNoOverlap that is built with the theme's default text view style and then applies the
 * normal font from the restored PIO configuration through FontApplier, whichever constructor is
 * used.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;

import print.io.FontApplier;
import print.io.PIO;

public class TextViewFontNormal extends TextViewNoOverlap {

	public TextViewFontNormal(Context context) {
		this(context, null);
	}

	public TextViewFontNormal(Context context, AttributeSet attrs) {
		this(context, attrs,android.R.attr.textViewStyle);
	}

	public TextViewFontNormal(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FontApplier.applyFont(this, PIO.getRestoredPIOConfig(context).getFontPathInAssetsNormal());
	}

}

/*
 * Text field with autocompletion. The one- and two-argument constructors both end in the
 * three-argument one, so whichever one inflation calls, the normal font path from the restored
 * configuration is applied once, after the superclass has set up the view.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import print.io.FontApplier;
import print.io.PIO;

/**
 * AutoCompleteTextView that uses the normal font path from the restored config.
 */
public class AutoCompleteTextViewFont extends AutoCompleteTextView {

	public AutoCompleteTextViewFont(Context context) {
		this(context, null);
	}

	public AutoCompleteTextViewFont(Context context, AttributeSet attrs) {
		// Passing the platform's autocomplete style attribute keeps the stock look when the layout
		// gives no style of its own.
		this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
	}

	public AutoCompleteTextViewFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FontApplier.applyFont(this, PIO.getRestoredPIOConfig(context).getFontPathInAssetsNormal());
	}
}

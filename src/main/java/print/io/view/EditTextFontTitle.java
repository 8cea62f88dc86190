/*
 * Edit text field that is built with the theme's default edit-text style and then applies the
 * title font from the restored PIO configuration through FontApplier; every constructor reaches
 * that step.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import print.io.FontApplier;
import print.io.PIO;

public class EditTextFontTitle extends EditText {

	public EditTextFontTitle(Context context) {
		this(context, null);
	}

	public EditTextFontTitle(Context context, AttributeSet attrs) {
		this(context, attrs,android.R.attr.editTextStyle);
	}

	public EditTextFontTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FontApplier.applyFont(this, PIO.getRestoredPIOConfig(context).getFontPathInAssetsTitle());
	}
}

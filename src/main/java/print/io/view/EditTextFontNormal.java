/*
 * Edit text field that is built with the theme's default edit-text style and then applies the
 * normal font from the restored PIO configuration through FontApplier; every constructor reaches
 * that step.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import print.io.FontApplier;
import print.io.PIO;

public class EditTextFontNormal extends EditText {

	public EditTextFontNormal(Context context) {
		this(context, null);
	}

	public EditTextFontNormal(Context context, AttributeSet attrs) {
		this(context, attrs,android.R.attr.editTextStyle);
	}

	public EditTextFontNormal(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FontApplier.applyFont(this, PIO.getRestoredPIOConfig(context).getFontPathInAssetsNormal());
	}
}

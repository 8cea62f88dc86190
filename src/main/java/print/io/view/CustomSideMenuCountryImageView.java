package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import print.io.PIO;

/**
 * Country image that fills its cell exactly, stretching the drawable with FIT_XY.
 */
public class CustomSideMenuCountryImageView extends ImageView {

	/**
	 * Simple constructor to use when creating a view from code.
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 */
	public CustomSideMenuCountryImageView(Context context) {
		this(context, null);
	}

	/**
	 * Constructor that is called when inflating a view from XML. This is called
	 * when a view is being constructed from an XML file, supplying attributes
	 * that were specified in the XML file. This version uses a default style of
	 * 0, so the only attribute values applied are those in the Context's Theme
	 * and the given AttributeSet.
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 */
	public CustomSideMenuCountryImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Perform inflation from XML and apply a class-specific base style from a
	 * theme attribute or style resource.
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 * @param defStyle
	 *            An attribute in the current theme that contains a reference to
	 *            a style resource that supplies default values for the view.
	 *            Can be 0 to not look for defaults.
	 */
	public CustomSideMenuCountryImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * @see android.view.View#measure(int, int)
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int numberOfColumns = 2;
		// The config is read on every measure pass. One column when the currency can be changed,
		// otherwise two.
		if (PIO.getRestoredPIOConfig(getContext()).isChangeableCurrency()){
			numberOfColumns = 1;
		}
		
		int width = MeasureSpec.getSize(widthMeasureSpec) / numberOfColumns;
		// For example, a 480 px spec with 2 columns gives width 240 and height 2 * 240 * 64 / 96 =
		// 320. One column gives width 480 and the same height 320.
		int height = numberOfColumns * width * 64 / 96;
		
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

}

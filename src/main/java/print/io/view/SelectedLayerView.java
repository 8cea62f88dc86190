/*
 * Draws a stroked rectangle just inside its own bounds, using one Paint whose colour, dash length
 * and thickness are set through the setters.
 */
package print.io.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SelectedLayerView extends View {
	public Paint paint;
	public float strokeInset;
	
	public SelectedLayerView(Context context) {
		this(context, null);
	}
	
	public SelectedLayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SelectedLayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The rectangle is inset by strokeInset on every side so the stroke stays within the view.
		canvas.drawRect(strokeInset, strokeInset, getWidth() - strokeInset, getHeight() - strokeInset, paint);
	}
	
	public void setColor(int color) {
		paint.setColor(color);
	}
	
	public void setDashLength(float length) {
		// Dashes and gaps are equally long, starting at phase 0.
		DashPathEffect dashPathEffect = new DashPathEffect(new float[] {length, length}, 0);
		paint.setPathEffect(dashPathEffect);
	}
	
	public void setThickness(float thickness) {
		paint.setStrokeWidth(thickness);
		// A stroke is centred on its path, so half the thickness keeps it inside; thickness 4
		// gives inset 2, a rectangle from 2 to width minus 2.
		strokeInset = thickness / 2f;
	}
}

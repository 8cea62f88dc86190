/*
 * Holds a row view and its padding_view child, exposing the row's visibility and the child's
 * layout weight.
 */
package print.io;

import android.view.View;
import android.widget.LinearLayout;

public class PaddingViewHolder {

	public View view;
	public View paddingView;

	public PaddingViewHolder(View view) {
		this.view = view;
		paddingView = view.findViewById(R.id.padding_view);
	}

	public void setVisibility(int visibility){
		view.setVisibility(visibility);
	}
	
	public boolean isShown(){
		return view.isShown();
	}
	
	/**
	 * The padding view must carry LinearLayout.LayoutParams, or the cast throws.
	 */
	public void setPaddingWeight(int weight){
		((LinearLayout.LayoutParams) paddingView.getLayoutParams()).weight = weight;
	}
}

/*
 * Lets the user drag a layer's image on a CustomizeProductView onto another layer. ACTION_DOWN
 * picks the layer under the finger and adds a faded copy of its bitmap to the root layout.
 * ACTION_MOVE moves that copy and highlights the layer under it. ACTION_UP or ACTION_CANCEL swaps
 * the two layers, or clears the dragged layer when dropped elsewhere. The fields carry state from
 * one event of a gesture to the next.
 */
package print.io;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;

import androidx.fragment.app.FragmentActivity;

import print.io.beans.producttemplate.Layer;
import print.io.imageloader.MyImageView;
import print.io.view.CustomizeProductView;

public class LayerDragListener implements OnTouchListener{
	public PointF grabOffset = new PointF();
	public PointF currentPoint = new PointF();
	public boolean dragging;
	public MyImageView dragView;
	public LayoutParams dragParams;
	public Layer dragLayer;
	public int statusBarHeight;
	
	public LayerDragListener(FragmentActivity activity){
		statusBarHeight = ViewUtils.getStatusBarHeight(activity);
	}
	
	@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Events on any other view are not consumed.
		if (!(v instanceof CustomizeProductView)){
			return false;
		}
		
		final CustomizeProductView productView = (CustomizeProductView)v;
		// Fresh params on every event; ACTION_MOVE hands this new object to the drag view.
		dragParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
            currentPoint.x = event.getRawX();
            currentPoint.y = event.getRawY();
            
            Layer layer = productView.getLayerAt(currentPoint);
            // A missing layer, or one with a resolution warning, consumes the touch but starts no
            // drag.
            if (layer == null || layer.hasResolutionWarning(false)){
            	return true;
            }

            productView.fadeIn();
            productView.setHighlightedLayer(layer);
            // Without a container the layer is highlighted but cannot be dragged, and dragging
            // stays false.
            if (layer.getContainer() != null) {
            	// Offset of the finger from the layer's scaled top-left corner, e.g. getX 150, X1
            	// 50, scale 2 gives 50.
            	grabOffset.x = event.getX() - layer.getX1() * productView.getGlobalScale();
            	grabOffset.y = event.getY() - layer.getY1() * productView.getGlobalScale();

                dragView = new MyImageView(productView.getContext());
                dragView.setAlpha((float)0.4);
                dragView.setImageBitmap(layer.getContainer().bitmap);
                dragLayer = layer;
                
                // Raw x 300 with offset 50 gives left 250 and right -250. Raw y includes the
                // status bar, so its height is subtracted.
                dragParams.leftMargin = (int) (currentPoint.x - grabOffset.x);
                dragParams.rightMargin = (int) -(currentPoint.x - grabOffset.x);
                dragParams.topMargin = (int) (currentPoint.y - grabOffset.y - statusBarHeight);
                dragParams.bottomMargin = (int) -(currentPoint.y - grabOffset.y - statusBarHeight);
                productView.getRootLayout().addView(dragView, dragParams);
                dragging = true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (dragging) {
                currentPoint.x = event.getRawX();
                currentPoint.y = event.getRawY();
                ImageView imageView = this.dragView;
                if (imageView != null) {
                    dragParams.leftMargin = (int) (currentPoint.x - grabOffset.x);
                    dragParams.rightMargin = (int) -(currentPoint.x - grabOffset.x);
                    dragParams.topMargin = (int) (currentPoint.y - grabOffset.y - statusBarHeight);
                    dragParams.bottomMargin = (int) -(currentPoint.y - grabOffset.y - statusBarHeight);
                    
                    imageView.setLayoutParams(dragParams);
                }

                // The highlight follows the finger and may be null when no layer is under it.
                productView.setHighlightedLayer(productView.getLayerAt(currentPoint));
                productView.postInvalidate();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Runs on every release, even when no drag started.
            productView.fadeOut();

            if (dragging) {
                dragging = false;
                if (dragView != null) {   
                    // determine item to swap with
                    Layer swapLayer = productView.getLayerAt(currentPoint);
                    // CANCEL is handled like UP, so a cancelled drag also swaps or clears. The
                    // redraw after a swap waits for the exchange callback.
                    if (swapLayer != null) {
                        // perform the swap
                        Layer.exchange(productView.getContext(), productView, dragLayer, swapLayer, new ResultCallback2(){
							@Override
							public void onComplete(boolean result){
								productView.postInvalidate();
							}
                        });
                    } else {
                        // just clear current layer
                    	dragLayer.removeImage();
                    	productView.postInvalidate();
                    }
                    
                    // The drag view is detached and made opaque again.
                    productView.getRootLayout().removeView(dragView);
                    dragView.setAlpha((float)1);
                }
            }
            // Always cleared at release, whether or not a drag happened.
            productView.clearHighlightedLayer();
            break;
		}
		
		// Every event on a CustomizeProductView is consumed.
		return true;
	}

}

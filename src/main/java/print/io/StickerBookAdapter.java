/*
 * Builds one list row per product space, showing the space's photo thumbnail under a shared
 * overlay, along with its quantity and a resolution warning marker. The overlay loads once, from
 * the first row drawn after the sizes are known. OverlayLoadCallback either stores it here and
 * refreshes the list, or re-arms the load while retries remain. One StickerGestureListener handles
 * taps for all rows. createCartIcon saves the first space's thumbnail and the overlay as one icon,
 * and release frees the bitmaps and cached thumbnails.
 */
package print.io;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import print.io.beans.CustomizeProduct;
import print.io.beans.GenericPhoto;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.Space;
import print.io.imageloader.MyImageViewBookProduct;
import print.io.piopublic.ProductType;

public class StickerBookAdapter extends BaseAdapter {
	public static final Logger logger = new Logger(new Class[]{StickerBookAdapter.class});

    // receives the position of the item whose resolution warning was acted on
    public interface PositionListener {
        public void onPositionChanged(int position);
    }
	
	// the activity which owns this adapter
	public FragmentActivity activity;
	
	// callback used by the adapter
	public PositionListener listener;
	
	/**
	 * Caches a row's child views so a reused row skips the lookups; position is rewritten on every
	 * getView call and read by the gesture listener.
	 */
	public static class ViewHolder {
		public MyImageViewBookProduct imageView;
		public TextView quantityText;
		public ProgressBar progressBar;
		public MyImageViewBookProduct overlayView;
		public View warningView;
		public int position;
		
		public View itemView;
		public GestureListener gestureListener;
		
		public ViewHolder(View view, Layer imageLayer, Layer overlayLayer, 
				GestureListener gestureListener) {
			itemView = view;
			this.gestureListener = gestureListener;
			
			// load the image
			imageView = (MyImageViewBookProduct)view.findViewById(R.id.imageview_stickerbook);
			// This layer is only a starting value; getView replaces it with the row's own first
			// image layer.
			imageView.setLayer(imageLayer);
			imageView.setGestureListener(gestureListener);
			
			// load the overlay
			overlayView = (MyImageViewBookProduct)view.findViewById(R.id.imageview_overlay);
			// The overlay view keeps the template's shared overlay layer for the life of the row.
			overlayView.setLayer(overlayLayer);
			
			// quantity value
			quantityText = (TextView)view.findViewById(R.id.textview_quantity);
			
			// progress indicator
			progressBar = (ProgressBar)view.findViewById(R.id.image_progress);
			
			// image resolution warning
			warningView = view.findViewById(R.id.view_resolution_warning);
			// The item view is passed rather than the warning view, because showResolutionWarning
			// reads the ViewHolder from the item view's tag.
			warningView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder.this.gestureListener.showResolutionWarning(itemView);
				}
			});
		}

		public static GestureListener getGestureListener(ViewHolder holder) {
			return holder.gestureListener;
		}

		public static View getItemView(ViewHolder holder) {
			return holder.itemView;
		}
	}

	public LayoutInflater inflater;
	
	// the following constitute the necessary information when building this page
	public CustomizeProduct product;
	public ProductType productType;
	public Layer imageLayer;
	public Layer overlayLayer;
	/**
	 * Sizes in pixels; a zero width or height makes getView skip the overlay or the thumbnail.
	 */
	public int imageWidth;
	public int imageHeight;
	public int overlayWidth;
	public int overlayHeight;
	/**
	 * Set as the global scale of every space and handed to the preview dialog.
	 */
	public float scale;
	
	/**
	 * Passed to the image loader, and used for both dimensions of the cache keys that release
	 * evicts.
	 */
	public int density;
	
	public GestureListener gestureListener;
	
	// whether the overlay still needs to be loaded
	public boolean overlayPending = true;
	
	// keep track of which thumbnail URLs we have shown, so we can dispose of them later
	public Set<String> thumbnailUrls = new HashSet<String>();
	
	// the result of loading the overlay bitmap
	public Bitmap overlayBitmap;
	
	// the space template of the product
	public Space space;
	public Handler handler = new Handler();
	
	// in some cases the overlay does not load; in these cases,
	// retry a few more times before giving up
	public int retryCount = 2;
	
	public StickerBookAdapter(
        FragmentActivity activity, PositionListener listener,
        ProductType productType, CustomizeProduct product,
        int imageWidth, int imageHeight, int overlayWidth, int overlayHeight, float scale) {
		
		density = ViewUtils.getDensity(activity);
		this.activity = activity;
		this.listener = listener;
		
		inflater = activity.getLayoutInflater();

		this.productType = productType;
		this.product = product;
		space = product.getSpaceTemplate();
		// The template must hold at least two layers: index 0 is taken as the overlay layer and
		// index 1 as the image layer.
		overlayLayer = space.getLayers().get(0);
		imageLayer = space.getLayers().get(1);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.overlayWidth = overlayWidth;
		this.overlayHeight = overlayHeight;
		this.scale = scale;
		
		// set the global scale on all spaces
		for (Space s : product.getSpaces()) {
			s.setGlobalScale(scale);
		}
        
        // One listener serves all rows, and it tells them apart by the position in each
        // ViewHolder.
        gestureListener = new StickerGestureListener(this);
	}

	public static FragmentActivity getActivity(StickerBookAdapter adapter) {
		return adapter.activity;
	}

	public static void setRetryCount(StickerBookAdapter adapter, int retryCount) {
		adapter.retryCount = retryCount;
	}

	public static void setOverlayBitmap(StickerBookAdapter adapter, Bitmap overlayBitmap) {
		adapter.overlayBitmap = overlayBitmap;
	}

	public static void hideProgress(StickerBookAdapter adapter, ViewHolder holder) {
		adapter.hideProgressOnUiThread(holder);
	}

	public static void setOverlayPending(StickerBookAdapter adapter, boolean overlayPending) {
		adapter.overlayPending = overlayPending;
	}

	public static PositionListener getListener(StickerBookAdapter adapter) {
		return adapter.listener;
	}

	public static int getDensity(StickerBookAdapter adapter) {
		return adapter.density;
	}

	public static Logger getLogger() {
		return logger;
	}

	public static float getScale(StickerBookAdapter adapter) {
		return adapter.scale;
	}

	public static ProductType getProductType(StickerBookAdapter adapter) {
		return adapter.productType;
	}

	public static CustomizeProduct getProduct(StickerBookAdapter adapter) {
		return adapter.product;
	}

	public static Bitmap getOverlayBitmap(StickerBookAdapter adapter) {
		return adapter.overlayBitmap;
	}

	public static int getRetryCount(StickerBookAdapter adapter) {
		return adapter.retryCount;
	}

	public static int getOverlayWidth(StickerBookAdapter adapter) {
		return adapter.overlayWidth;
	}

	public static int getImageWidth(StickerBookAdapter adapter) {
		return adapter.imageWidth;
	}

	public static int getOverlayHeight(StickerBookAdapter adapter) {
		return adapter.overlayHeight;
	}

	public static int getImageHeight(StickerBookAdapter adapter) {
		return adapter.imageHeight;
	}
	
	/**
	 * Recycles the shared overlay and strips bitmaps from the product and the template, so rows
	 * should not be drawn after this call.
	 */
	public void release() {
		ViewUtils.recycle(overlayBitmap);
		
		if (product != null) { 
			product.stripBitmaps();
		}
		if (space != null) { 
			space.stripBitmaps();
		}
		
		// dispose of cached thumbnail URLs
		for (String url : thumbnailUrls) {
			MemoryCache.remove(
					new CacheKey(url, density, density));
		}
	}
	
	/**
	 * Waits on each load below until its callback counts down, so it must not run on a thread that
	 * callback needs. Returns the saved icon's path, or an empty string if the first space has no
	 * container or saving fails.
	 */
	public String createCartIcon() {
		StringBuilder thumbnail = new StringBuilder();
		
		// get the photo container of the first space
		Space space = product.getSpaces().get(0); 
		// Index 1 is the image layer, as in the constructor's template layout.
		Layer layer = space.getLayers().get(1);
		final LayerImageContainer container = layer.getContainer();
		if (container != null) {
			
			// create the final icon by drawing into a canvas
			final Bitmap icon = Bitmap.createBitmap(overlayWidth, overlayHeight, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(icon); 
			
			CountDownLatch latch = new CountDownLatch(1);
            ImageLoader.loadAsyncSquare(activity,
                    container.photoData.getLocalThumbnailUrl(), density, new ImageLoader.ImageLoadListener() {
						@Override
						public void onImageLoadComplete(boolean success, DecodedImage decodedImage) {
							if (decodedImage != null) {
								Bitmap thumb = decodedImage.getBitmap();
								if (thumb != null) {
									// With a 300 by 200 overlay and a 240 by 160 image, left is 30
									// and top is 20, giving Rect(30, 20, 270, 180); an odd gap
									// such as 61 gives 30.5, which rounds to 31.
									float left = (overlayWidth - imageWidth) / 2.f; 
									float top = (overlayHeight - imageHeight) / 2.f;
									Rect thumbDest = new Rect(Math.round(left), Math.round(top),
											Math.round(left) + imageWidth, Math.round(top) + imageHeight);
									canvas.drawBitmap(thumb, null, thumbDest, null);
								} else {
									logger.debug("Could not create shopping cart icon; ThumbnailBitmap is null");
								}
								
							    // free the decoded image
								ViewUtils.recycle(decodedImage.getBitmap());
							} else {
								logger.debug("Could not create shopping cart icon; Thumbnail MyBitmap is null");
							}
							// Reached on every path, including a failed load, so the wait below
							// ends.
							latch.countDown();
						}
					});
            try {
				// An interrupt is only logged, and the icon is finished with whatever was drawn so
				// far.
				latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
            // if no overlay loaded yet, then load our own, synchronously
            if (overlayBitmap == null || overlayBitmap.isRecycled()) {
            	Layer ownerLayer = space.getLayerHoldingOverlay();
            	if (ownerLayer != null) {
	    			String overlayUrl = ownerLayer.getOverlayImageUrl();
	    			CountDownLatch doneLoading = new CountDownLatch(1);
    			    // The square load size is the larger overlay side, for example 300 for a 300
    			    // by 200 overlay.
    			    ImageLoader.queueLoadSquare(activity, overlayUrl, Math.max(overlayWidth, overlayHeight), 
    			    		new ImageLoader.ImageLoadListener() {
								@Override
								public void onImageLoadComplete(boolean success, DecodedImage decodedImage) {
									if (decodedImage != null) {
										// recycle the old overlay
										ViewUtils.recycle(overlayBitmap);
										
										// Stored in the adapter's field, so rows drawn later show
										// this overlay too.
										overlayBitmap = decodedImage.getBitmap();
									} else {
										logger.debug("Could not create shopping cart icon; Overlay MyBitmap is null");
									}
									// Counted down on failure as well, so the wait below always
									// ends.
									doneLoading.countDown();
								}
							});
    			    try {
						doneLoading.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
            	}            	
            }
			
            // if overlay loaded, then add it to the final canvas
			if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
				// The whole overlay is stretched to the icon, whatever size it loaded at.
				Rect src = new Rect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight());
				Rect dest = new Rect(0, 0, overlayWidth, overlayHeight);
				canvas.drawBitmap(overlayBitmap, src, dest, null);
			} else {
				logger.debug("Could not create shopping cart icon; OverlayBitmap is null");
			}
			
			try {
				thumbnail.append(FileUtils.saveCartIcon(activity, icon));
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			ViewUtils.recycle(icon);
			
		} else {
			logger.debug("Could not create shopping cart icon; Container is null");
		}
		
		return thumbnail.toString();
	}

	@Override
	public int getCount() {
		return product.getSpaces().size();
	}

	@Override
	public Object getItem(int position) {
		return product.getSpaces().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when the list has none to reuse; a reused row brings its holder
		// in the tag.
		if(convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_stickerbook, parent, false);

            // initialize, then store stuff in the tag
            holder = new ViewHolder(convertView, imageLayer, overlayLayer, gestureListener);
            convertView.setTag(holder);
            
        } else {
        	// get the holder from the tag
        	holder = (ViewHolder)convertView.getTag();
        } 
        
		// Everything below is set again on each call, since a reused holder still carries the last
		// row's values.
		final Space space = (Space)getItem(position);
		Layer layer = space.getFirstImageLayer();
		LayerImageContainer container = layer.getContainer();
		GenericPhoto photo = (container != null) ? 
				container.photoData : null;
		
		// save position to the holder for use in the gesture listener
		holder.position = position;
		
		// set the image layer
		holder.imageView.setLayer(layer);
		
		// draw quantity selection text
		holder.quantityText.setText("Qty " + space.getQuantity());

		// show the warning only if it's needed
		ViewUtils.setVisible(layer.hasResolutionWarning(true), 
				new View[]{holder.warningView});
		
		// the overlay requires drawable dimensions to load
		if (overlayWidth == 0 || overlayHeight == 0) {
			// Until the overlay is measured it is neither loaded nor shown; overlayPending stays
			// set, so a later call starts the load.
			logger.debug("Overlay not measured");
		} else {
			// Clearing the flag first keeps later rows from queuing the same load; if this space
			// has no overlay layer, the flag still clears and nothing loads. A failed load sets it
			// again while retries remain, so with retryCount 2 there are at most three tries.
			if (overlayPending) {
	    		overlayPending = false;

				Layer ownerLayer = space.getLayerHoldingOverlay();
				if (ownerLayer != null) {
	    			String overlayUrl = ownerLayer.getOverlayImageUrl();
	    			ImageLoader.queueLoadSquare(activity, overlayUrl, Math.max(overlayWidth, overlayHeight), 
	    					new OverlayLoadCallback(this, holder));
				}
	        }
			
			// show the overlay only if it has been loaded
			if (overlayBitmap != null) {
				// Rows drawn before the overlay arrives show none; the refresh from the load
				// callback redraws them with it.
				holder.overlayView.setImageBitmap(overlayBitmap);
			}
		}
		
		// the thumbnail requires measured image view dimensions
		if (imageWidth == 0 || imageHeight == 0) {
			logger.debug("ImageView not measured");
			
		} else if (photo != null) {
			final String thumbnailUrl = photo.getLocalThumbnailUrl();
			if (thumbnailUrl != null) {
				// Recorded so release can evict it from the memory cache.
				thumbnailUrls.add(thumbnailUrl);
				final ViewHolder target = holder;
				ImageLoader.displayDefault(activity, thumbnailUrl, holder.imageView, 0, density, 
						new ImageLoader.ImageLoadListener() {
					@Override
					public void onImageLoadComplete(boolean success, DecodedImage decodedImage) {
						// The progress bar is hidden once the load ends, whether it succeeded or
						// not.
						hideProgressOnUiThread(target);
					}
				});
			} else {
				hideProgressOnUiThread(holder);
				logger.debug("localThumbnailUrl is null");
			}
		}
		return convertView;
	}
	
    /**
     * Hides the progress bar; posted to the UI thread because
     * load callbacks may arrive elsewhere.
     */
    private void hideProgressOnUiThread(final ViewHolder target) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewUtils.setVisible(false, new View[]{target.progressBar});
			}
		});
	}
}

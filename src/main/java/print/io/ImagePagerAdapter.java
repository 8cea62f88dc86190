/*
 * Each page is inflated on demand in instantiateItem, added to the container and returned as its
 * own key, so isViewFromObject compares by identity and destroyItem removes it directly. Every
 * image is requested at the screen width, read once at construction.
 */
package print.io;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import print.io.imageloader.MyImageView;

/**
 * Pager of product images by URL; a tap on a page goes to the click listener.
 */
public class ImagePagerAdapter extends PagerAdapter {

    public Context context;
    public List<String> urls;
    public View.OnClickListener clickListener;
    public int imageSize;

    public ImagePagerAdapter(Context context, List<String> urls, View.OnClickListener clickListener) {
        this.context = context;
        this.urls = urls;
        this.clickListener = clickListener;
        this.imageSize = ViewUtils.getScreenWidth(context);
    }

    @Override
    public int getCount() {
        // The count reads urls live; after the list changes, notifyDataSetChanged is needed for
        // the pager to follow.
        return urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_product_image_page, container, false);
        MyImageView imageView = (MyImageView) page.findViewById(R.id.imageview_image);
        imageView.setLoadingView((ProgressBar) page.findViewById(R.id.progressbar));
        // The listener sits on the whole page, so a tap anywhere on it, not only on the image,
        // reaches it.
        page.setOnClickListener(clickListener);
        showImage(imageView, position);
        container.addView(page);
        return page;
    }

    public void showImage(MyImageView imageView, int position) {
        ImageLoader.displayDefault(context, urls.get(position), imageView, 0, imageSize, null);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

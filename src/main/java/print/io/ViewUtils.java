package print.io;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import print.io.beans.ContactInfo;
import print.io.beans.EmailAddress;
import print.io.beans.PhoneNumber;
import print.io.beans.PostalAddress;

/**
 * Static helpers shared by the SDK's screens: views, collections, preferences, display metrics,
 * bitmaps and threads.
 */
public class ViewUtils {

    /** The one preferences file of the SDK. */
    public static final String PREFERENCES = "PIO_SDK_PREFERENCES";

    /**
     * Window in which isClickBlocked treats a click as a repeat of the last accepted one.
     */
    public static final long CLICK_BLOCK_MILLIS = 1000;

    /**
     * Created by init() on first use. It stays null until init() or runOnMainThread(Handler) has
     * run.
     */
    public static Handler mainHandler;
    /**
     * Held only in this static field, so the picked photos last as long as the process and are
     * never written to preferences.
     */
    public static Bundle selectedPhotos;
    /**
     * One timestamp shared by every view. An accepted click on any view blocks clicks on all views
     * for the window.
     */
    public static long lastClickTime;

    // Visibility

    public static void setVisible(boolean visible, View... views) {
        // GONE rather than INVISIBLE, so hidden views also give up their layout space.
        setVisibility(visible ? View.VISIBLE : View.GONE, views);
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public static void showAnimated(Context context, View... views) {
        for (View view : views) {
            // Views that are already visible are skipped, so calling this again does not restart
            // the fade.
            if (view != null && view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
                view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
            }
        }
    }

    public static void hideAnimated(Context context, View... views) {
        for (View view : views) {
            // Only visible views are faded out. Views that are already hidden are left untouched.
            if (view != null && view.getVisibility() == View.VISIBLE) {
                view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
                view.setVisibility(View.GONE);
            }
        }
    }

    /** Shows a view that was hidden while it was being laid out. */
    public static void reveal(Context context, View view) {
        showAnimated(context, view);
    }

    public static void setViewsEnabled(boolean enabled, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }

    /** Drops the listeners and background of views that are being destroyed. */
    public static void releaseViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(null);
                view.setBackground(null);
            }
        }
    }

    /** Takes focus and the soft keyboard away from views that are being hidden. */
    public static void resetViews(Context context, View... views) {
        hideKeyboard(context, views);
        for (View view : views) {
            if (view != null) {
                view.clearFocus();
            }
        }
    }

    public static void setBackgroundResource(View view, int resId) {
        if (view != null) {
            view.setBackgroundResource(resId);
        }
    }

    public static void setFieldsColor(int color, View... fields) {
        for (View field : fields) {
            if (field != null) {
                field.setBackgroundColor(color);
            }
        }
    }

    public static void resetFieldColors(Context context, View... fields) {
        // Puts back the background color of a field holding valid data.
        setFieldsColor(context.getResources().getColor(R.color.edit_text_valid_data), fields);
    }

    // Collections

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean contains(Collection<?> collection, Object item) {
        return collection != null && collection.contains(item);
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /** Index of item in array by identity, or -1. */
    public static int indexOf(Object[] array, Object item) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                // Compares with ==, so an equal but distinct object is not found. A null item
                // matches the first null slot.
                if (array[i] == item) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Removes the null entries; true when any was removed. */
    public static boolean removeNulls(List<?> list) {
        boolean removed = false;
        if (list != null) {
            // Removes through the iterator so the list is not changed under the loop. A list
            // without remove support throws once it meets a null.
            for (Iterator<?> it = list.iterator(); it.hasNext(); ) {
                if (it.next() == null) {
                    it.remove();
                    removed = true;
                }
            }
        }
        return removed;
    }

    /** True when the list is missing or holds a null entry. */
    public static boolean hasMissingItems(List<?> list) {
        // A null list counts as missing items. An empty list does not.
        return list == null || list.contains(null);
    }

    // Preferences

    public static SharedPreferences getPreferences(Context context) {
        // Every context of the app reaches the same private file under this name.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void clearCookies(Context context) {
        // Removal runs with no callback. flush then writes the cookie store to persistent storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /** The photos picked for the current product, keyed by image URL, or null. */
    public static synchronized Bundle getSelectedPhotos(Context context) {
        return selectedPhotos;
    }

    public static synchronized void setSelectedPhotos(Context context, Bundle photos) {
        selectedPhotos = photos;
    }

    public static synchronized void clearSelectedPhotos(Context context) {
        selectedPhotos = null;
    }

    // Display

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Screen density in dots per inch (StickerBookAdapter sizes its thumbnails by it). */
    public static int getDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel. For example, 16 dp at density 1.5 gives 24 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float pxToSp(Context context, float px) {
        // scaledDensity includes the user's font scale. For example, 30 px at 1.5 gives 20 sp.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** Font size on screen for a stored size at the given zoom. */
    public static float scaleFontSize(float size, float scale) {
        // For example, 12 at zoom 2 gives 24.
        return size * scale;
    }

    /** Stored font size for a size on screen at the given zoom. */
    public static float unscaleFontSize(float size, float scale) {
        // Inverse of scaleFontSize: 24 at zoom 2 gives 12. A zoom of 0 gives Infinity or NaN.
        return size / scale;
    }

    public static int getMaxImageWidth(Activity activity) {
        return getScreenWidth(activity);
    }

    public static int getMaxImageHeight(Activity activity) {
        return getScreenHeight(activity);
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Top of the window's visible frame, so the result follows the window's current layout.
        return frame.top;
    }

    /** Margin of a cart row before it has measured its delete button: none. */
    public static int getMargin(Context context) {
        return 0;
    }

    /** Edge of the square list thumbnails: a third of the screen width. */
    public static int getThumbnailSize(Context context) {
        // Integer division drops the remainder. For example, 1080 px gives 360.
        return getScreenWidth(context) / 3;
    }

    /** Whether the raw screen point (x, y) lies on view. */
    public static boolean isInside(float x, float y, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Left and top edges count as inside; right and bottom edges do not. For example, a view
        // at x 100 that is 50 px wide covers x from 100 up to, but not including, 150.
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public static void refreshWindow(Activity activity) {
        activity.getWindow().getDecorView().invalidate();
    }

    /** True for a second click within a second of the previous one. */
    public static synchronized boolean isClickBlocked(View view) {
        long now = System.currentTimeMillis();
        // A blocked click does not move lastClickTime, so the window runs from the last accepted
        // click. For example, accepted at 10000 ms: 10999 is blocked, 11000 is accepted.
        boolean blocked = now - lastClickTime < CLICK_BLOCK_MILLIS;
        if (!blocked) {
            lastClickTime = now;
        }
        return blocked;
    }

    // Bitmaps and objects

    public static void recycle(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, so recycling twice does no harm.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static void recycle(DecodedImage image) {
        if (image != null) {
            recycle(image.getBitmap());
        }
    }

    public static Bitmap decodeStream(InputStream is) {
        return BitmapFactory.decodeStream(is);
    }

    public static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options options) {
        return BitmapFactory.decodeStream(is, outPadding, options);
    }

    public static synchronized void init() {
        // Synchronized, so concurrent first calls still create only one handler.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /** Deep copy through a Parcel round trip. */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T copy(T object) {
        // The pooled parcel is recycled in finally, even when writing or reading throws.
        Parcel parcel = Parcel.obtain();
        try {
            // object must not be null, since its class is read to get the loader. writeParcelable
            // also records the class so the read can recreate it.
            parcel.writeParcelable(object, 0);
            // Rewinds to the start. Without this, the read would begin at the end of what was just
            // written.
            parcel.setDataPosition(0);
            return (T) parcel.readParcelable(object.getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    public static void ensureNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }

    // Threads

    /** Runs r on a new background thread, which is returned. */
    public static Thread runInBackground(Runnable r) {
        // Nothing here interrupts or joins the thread. The caller owns the one that is returned.
        Thread thread = new Thread(r);
        thread.start();
        return thread;
    }

    public static void runOnMainThread(Runnable r) {
        init();
        // Always posted, even from the main thread, so r runs later and never inline.
        mainHandler.post(r);
    }

    public static void runOnMainThread(Activity activity, Runnable r) {
        // Unlike runOnMainThread(Runnable), runOnUiThread runs r at once when called on the UI
        // thread.
        activity.runOnUiThread(r);
    }

    // Tasks

    public static void cancelTask(ApiBatch batch) {
        // A null task is ignored.
        if (batch != null) {
            batch.shutdown();
        }
    }

    public static void cancelTask(SideMenuListener task) {
        if (task != null) {
            task.interrupt();
        }
    }

    // Screens

    /** Sizes the title separator to show checkout step of total. */
    public static void setupCheckoutProgress(Activity activity, int viewId, int step, int total) {
        View view = activity.findViewById(viewId);
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Multiplies before dividing so integer division does not round the fraction to 0. For
            // example, 1080 * 2 / 4 gives 540. total must not be 0, and the view must already have
            // layout params.
            params.width = getScreenWidth(activity) * step / total;
            view.setLayoutParams(params);
        }
    }

    public static void hideKeyboard(Context context, View... views) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (View view : views) {
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void showKeyboard(Context context, View view) {
        // Focus is requested first because the keyboard is shown for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Shows the view's text as formatted text with working links. */
    public static void formatText(TextView textView) {
        // The current text is read back as HTML source. toString drops any spans it already had.
        textView.setText(Html.fromHtml(textView.getText().toString()));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Reads the contact picked through ACTION_PICK: name, postal addresses, phones, e-mails. */
    public static ContactInfo getContactFromIntent(Context context, Intent data) {
        // A null intent or an intent without data gives null.
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        // The last segment of the picked contact URI is used as the contact id.
        String id = uri.getLastPathSegment();
        ContactInfo info = new ContactInfo();
        info.postalAddresses = new ArrayList<PostalAddress>();
        info.phoneNumbers = new ArrayList<PhoneNumber>();
        info.emailAddresses = new ArrayList<EmailAddress>();
        // Reads every data row of the contact in one query. Each row's MIME type tells which kind
        // it holds.
        Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.Data.CONTACT_ID + " = ?", new String[]{id}, null);
        // No cursor gives null, not an empty contact.
        if (c == null) {
            return null;
        }
        try {
            while (c.moveToNext()) {
                String mime = c.getString(c.getColumnIndex(ContactsContract.Data.MIMETYPE));
                // Rows of any other kind are skipped. If there are several name rows, the last one
                // read wins.
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                    info.firstName = c.getString(c.getColumnIndex(StructuredName.GIVEN_NAME));
                    info.lastName = c.getString(c.getColumnIndex(StructuredName.FAMILY_NAME));
                } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
                    PostalAddress a = new PostalAddress();
                    a.street = c.getString(c.getColumnIndex(StructuredPostal.STREET));
                    a.postalCode = c.getString(c.getColumnIndex(StructuredPostal.POSTCODE));
                    a.city = c.getString(c.getColumnIndex(StructuredPostal.CITY));
                    a.state = c.getString(c.getColumnIndex(StructuredPostal.REGION));
                    a.country = c.getString(c.getColumnIndex(StructuredPostal.COUNTRY));
                    a.formattedAddress = c.getString(c.getColumnIndex(StructuredPostal.FORMATTED_ADDRESS));
                    info.postalAddresses.add(a);
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    PhoneNumber p = new PhoneNumber();
                    p.number = c.getString(c.getColumnIndex(Phone.NUMBER));
                    info.phoneNumbers.add(p);
                } else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
                    EmailAddress e = new EmailAddress();
                    e.address = c.getString(c.getColumnIndex(Email.ADDRESS));
                    info.emailAddresses.add(e);
                }
            }
        } finally {
            // Closed in finally, even when reading a row throws.
            c.close();
        }
        return info;
    }

    /** The host app's activity named by component (a class name, or one relative to the package). */
    public static ActivityInfo getActivityInfo(Context context, String component) {
        try {
            return context.getPackageManager().getActivityInfo(toComponentName(context, component), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Turned into an unchecked exception. resolveActivity answers null for the same case.
            throw new RuntimeException("Activity not found: " + component, e);
        }
    }

    /** The component of a declared activity, or null when none is declared under that name. */
    public static ComponentName resolveActivity(Context context, String component) {
        ComponentName name = toComponentName(context, component);
        try {
            context.getPackageManager().getActivityInfo(name, 0);
            return name;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static ComponentName toComponentName(Context context, String component) {
        // A leading dot joins the name to the app's package, e.g. ".Main" in "a.b" gives
        // "a.b.Main". The component always belongs to this app's package.
        String className = component.startsWith(".") ? context.getPackageName() + component : component;
        return new ComponentName(context.getPackageName(), className);
    }
}

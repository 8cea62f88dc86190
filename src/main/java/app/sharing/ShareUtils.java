/*
 * Static helpers for an Android app cover several jobs: opening fixed web pages, starting the PIO
 * print store, saving, watermarking, blending and sharing bitmaps, and reading flag values from
 * JSON. The store is set up from the device locale, and its purchase and cart events are forwarded
 * to Firebase Analytics. Image sharing always goes through saveBitmap, which checks the write
 * permission, gets a target file from createImageFile, writes a JPEG and asks the media scanner to
 * index it. shareImage then wraps that file in a file or content URI and offers it in a chooser.
 * shareImageFromUrl blocks on a Glide load before handing the bitmap to shareImage.
 */
package app.sharing;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.vellalia.deeparteffects.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import print.io.PIO;
import print.io.PIOConfig;
import print.io.PIOException;
import print.io.analytics.ActionEvent;
import print.io.analytics.AnalyticsTracker;
import print.io.analytics.ItemEvent;
import print.io.analytics.ScreenViewEvent;
import print.io.analytics.TransactionEvent;
import print.io.photosource.PhotoSource;
import print.io.photosource.impl.phone.PhonePhotoSource;
import print.io.piopublic.LayoutStepStrategy;
import print.io.piopublic.Screen;
import print.io.piopublic.ScreenVersion;
import print.io.piopublic.SingleOptionStepStrategy;

public class ShareUtils {

    /**
     * Each open* helper starts an ACTION_VIEW intent for a fixed web address; startActivity throws
     * ActivityNotFoundException when no installed app can handle it.
     */
    public static void openTwitter(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleapp")));
    }

    public static void openInstagram(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/exampleapp")));
    }

    public static void openInstagramTag(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/explore/tags/exampleapp")));
    }

    public static void openForum(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://forum.exampleapp.example")));
    }

    public static void openFacebookPage(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp")));
    }

    public static void openFacebookGroup(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/groups/100000000000000")));
    }

    /**
     * Logs a store_open event, builds a PIOConfig, attaches a tracker that forwards store events,
     * optionally preselects one image and starts the store. When image is null the store opens
     * with no preselected image and keeps its normal layout step.
     */
    public static void openStore(String image, final Context context, final FirebaseAnalytics analytics) {
        analytics.logEvent("store_open", null);

        PIOConfig config = new PIOConfig();
        // The country and currency both come from the device locale. For locales without a
        // country, getInstance throws and the currency code is left unset.
        config.setCountryCode(Locale.getDefault().getCountry());
        try {
            config.setCurrencyCode(Currency.getInstance(Locale.getDefault()).getCurrencyCode());
        } catch (IllegalArgumentException e) {
            Log.w("h", "No currency for locale " + Locale.getDefault(), e);
        }

        //set our recipe id, which is required
        config.setRecipeID("YOUR_PRINTIO_RECIPE_ID");

        //in the below we're skipping the side menu, using the second products screen,
        //hiding the category search bar and "coming soon" products, skipping single option
        //steps and hiding the effects in the customize product screen

        config.setSideMenuEnabled(false);
        config.setProductsScreenVersion(ScreenVersion.V_2);
        config.setHideCategorySearchBar(true);
        config.showCountrySelectionOnScreen(new ArrayList<Screen>());
        config.setHideComingSoonProducts(true);
        config.setSingleOptionStepStrategy(SingleOptionStepStrategy.SKIP);
        config.setShowEffectsInCustomizeProductScreen(false);

        //set up our photo source, the phone being the only one we'll use here

        ArrayList<PhotoSource> photoSources = new ArrayList<>();
        PhonePhotoSource phonePhotoSource = new PhonePhotoSource();
        photoSources.add(phonePhotoSource);

        config.setPhotoSources(photoSources);
        config.setDefaultPhotoSource(phonePhotoSource);

        //write our implementation of a simple analytics tracker
        AnalyticsTracker analyticsTracker = new AnalyticsTracker() {
            // Screen and action events are only written to logcat under tag h; transactions and
            // items become Firebase events through the analytics instance captured from openStore.
            @Override
            public void trackScreen(Context c, ScreenViewEvent screenViewEvent) {
                Log.d("h", "Screen: " + screenViewEvent.getScreenName());
            }

            @Override
            public void trackTransaction(Context c, TransactionEvent transactionEvent) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, transactionEvent.getCurrencyCode());
                bundle.putDouble(FirebaseAnalytics.Param.VALUE, transactionEvent.getTransactionRevenue());
                bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionEvent.getTransactionId());
                bundle.putDouble(FirebaseAnalytics.Param.TAX, transactionEvent.getTransactionTax());
                bundle.putDouble(FirebaseAnalytics.Param.SHIPPING, transactionEvent.getTransactionShipping());
                // Only the first coupon code is sent, since the bundle holds a single coupon
                // value; with no coupons the parameter is left out.
                if (!transactionEvent.getCouponCodes().isEmpty()) {
                    bundle.putString(FirebaseAnalytics.Param.COUPON, transactionEvent.getCouponCodes().get(0));
                }
                analytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
            }

            @Override
            public void trackItem(Context c, ItemEvent itemEvent) {
                // The event value is quantity times unit price, e.g. 2 items at 14.5 give 29.0,
                // sent alongside the raw quantity and price.
                double value = itemEvent.getItemQuantity() * itemEvent.getItemPrice();
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemEvent.getItemSKU());
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemEvent.getItemName());
                bundle.putDouble(FirebaseAnalytics.Param.QUANTITY, itemEvent.getItemQuantity());
                bundle.putDouble(FirebaseAnalytics.Param.PRICE, itemEvent.getItemPrice());
                bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, itemEvent.getCurrencyCode());
                analytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
            }

            @Override
            public void trackAction(Context c, ActionEvent actionEvent) {
                Log.d("h", "Action: " + actionEvent.getAction() + " Value: " + actionEvent.getValue());
            }
        };


        config.setAnalyticsTracker(analyticsTracker);

        // The image string is the only URI in the list, so SKIP_FOR_SINGLE_PASSED_IMAGE lets the
        // store skip its layout step for it.
        if (image != null) {
            final List<String> imageUris = Collections.singletonList(image);

            config.setImageUris(imageUris);
            config.setLayoutStepStrategy(LayoutStepStrategy.SKIP_FOR_SINGLE_PASSED_IMAGE);
        } // we always pass just one image

        //send in our config and start the store
        try {
            // setConfig runs before start so the store launches with this config; if either throws
            // PIOException the trace is printed and nothing is shown to the user.
            PIO.setConfig(context, config);
            PIO.start(context);
        } catch (PIOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the key is present and its value reads as the string "1"; any other
     * value yields defaultValue, which may itself be null. For example, {"a":"1"} and {"a":1} give
     * true, while {"a":true} reads as "true" and gives the default.
     */
    public static Boolean optBooleanFlag(JSONObject json, String key, Boolean defaultValue) {
        Boolean v = defaultValue;

        if (json.has(key) && json.optString(key, "").equals("1")) {
            v = true;
        }

        return v;
    }

    /**
     * Returns null when external storage is not mounted; otherwise returns a path in the "Example
     * Studio" folder without creating the file itself.
     */
    public static File createImageFile() {
        String mediaStorageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(mediaStorageState)) {
            return null;
        }

        final String EXTERNAL_STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().toString();
        File storageDirectory = new File(EXTERNAL_STORAGE_DIRECTORY + "/Example Studio");
        storageDirectory.mkdirs();

        // The name comes from the current time in milliseconds cast to int, so two calls within
        // the same millisecond produce the same name.
        String fileName = "IMG-PHOTO-ART-" + (int) System.currentTimeMillis() + ".jpg";
        File imageFile = new File(storageDirectory, fileName);
        // A leftover file with the same name is deleted so that the caller writes a fresh file.
        if (imageFile.exists()) {
            imageFile.delete();
        }

        return imageFile;
    }

    /**
     * Reports only whether saving worked; the saved file's path is discarded.
     */
    public static boolean trySaveBitmap(Context context, Bitmap bitmap) {
        return saveBitmap(context, bitmap) != null;
    }

    /**
     * From API 23 the write permission is granted at runtime and must be checked; older versions
     * grant it at install, so true is returned.
     */
    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Shares a text message through a chooser. The subject is a fixed English string, while the
     * text and the chooser title come from string resources.
     */
    public static void shareApp(Context context) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Be an artist! Turn your photos into awesome artworks");
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text));
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_hint)));
    }

    /**
     * Copies the original into a new ARGB_8888 bitmap and draws the watermark resource in the
     * bottom-right corner at 60% opacity. The watermark is scaled by a whole-number factor of its
     * own size, divided by 3.
     */
    public static Bitmap addWatermark(Context context, Bitmap original) {
        Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(original, 0, 0, paint);

        Bitmap watermark = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark);

        final int paddingDivider = 3;

        // Both divisions are between ints and happen before widening to double, so each ratio is a
        // whole number. Example: a 3000x2000 original with a 400x100 watermark gives 20 for height
        // and 7 for width.
        double ratioHeight = original.getHeight() / watermark.getHeight();
        double ratioWidth = original.getWidth() / watermark.getWidth();

        // The smaller ratio fits the watermark within both dimensions; in the example, ratio 7
        // gives 400*7/3 = 933 by 100*7/3 = 233 pixels.
        int ratio = Math.min((int) ratioHeight, (int) ratioWidth);

        int watermarkWidth = watermark.getWidth() * ratio / paddingDivider;
        int watermarkHeight = watermark.getHeight() * ratio / paddingDivider;

        // An original smaller than the watermark gives ratio 0 and so sizes of 0; clamping to 1
        // keeps createScaledBitmap from rejecting the zero size.
        watermarkWidth = watermarkWidth < 1 ? 1 : watermarkWidth;
        watermarkHeight = watermarkHeight < 1 ? 1 : watermarkHeight;

        Bitmap scaledWatermark = Bitmap.createScaledBitmap(watermark, watermarkWidth, watermarkHeight, true);

        final float alpha = 0.6f;
        // 255 * 0.6 truncates to an alpha of 153.
        int alphaInt = (int) (255 * alpha);

        Matrix mat = new Matrix();
        mat.mapRect(new RectF(0, 0, original.getWidth(), original.getHeight()));
        // Translating by the size difference puts the watermark's bottom-right corner on the
        // original's bottom-right corner, e.g. at (2067, 1767) in the example above.
        mat.postTranslate(original.getWidth() - watermarkWidth, original.getHeight() - watermarkHeight);
        paint.setAlpha(alphaInt);
        canvas.drawBitmap(scaledWatermark, mat, paint);

        // The scaled copy is needed only for the draw; result already holds the drawn pixels.
        scaledWatermark.recycle();

        return result;
    }

    /**
     * Scales base to blend's size, draws it opaque, then draws blend over it. opacity is a
     * percentage mapped onto 0 to 255; the output takes blend's size and pixel config.
     */
    public static Bitmap blendWithOpacity(Bitmap base, Bitmap blend, int opacity) {
        base = Bitmap.createScaledBitmap(base, blend.getWidth(), blend.getHeight(), true);

        final int MAX_OPACITY = 255;
        final float percent = MAX_OPACITY / 100f;

        //create output bitmap
        Bitmap output = Bitmap.createBitmap(blend.getWidth(), blend.getHeight(), blend.getConfig());

        //create a canvas with the specified bitmap to draw into
        Canvas c = new Canvas(output);

        //render base bitmap
        c.drawBitmap(base, 0, 0, null);

        //create a paint object with the specified transparency
        Paint paint = new Paint();
        // percent is 2.55, so opacity 50 gives 127 after truncation and 100 gives 255.
        paint.setAlpha((int) (opacity * percent));

        //render blend bitmap over base with specified opacity
        c.drawBitmap(blend, 0, 0, paint);

        //return blended bitmap
        return output;
    }

    /**
     * Uses FROM_HTML_MODE_LEGACY from API 24, which matches the single-argument overload used on
     * older versions.
     */
    public static Spanned parseHtml(String message) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(message);
    }

    /**
     * The share event is logged before saving, with source as the item id, so it is recorded even
     * when saving fails. A failed save (no permission, storage not mounted, write error) returns
     * silently without a chooser.
     */
    public static void shareImage(Context context, Bitmap bitmap, String source) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, source);
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SHARE, bundle);

        File imageFile = saveBitmap(context, bitmap);
        if (imageFile == null) {
            return;
        }

        Uri uri;

        //from API 24 on, the file is shared through the FileProvider instead of a file URI
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(imageFile);
        } else {
            // The authority must match a FileProvider declared for package name plus
            // ".fileprovider"; getUriForFile throws IllegalArgumentException for a file outside
            // that provider's configured paths.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imageFile);
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_image));
        context.startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }

    /**
     * Returns the written JPEG file, or null when the permission is missing or any step fails.
     */
    public static File saveBitmap(Context context, Bitmap bitmap) {
        if (!hasStoragePermission(context)) {
            return null;
        }

        File imageFile = null;

        // createImageFile can return null; the FileOutputStream constructor then throws, and the
        // catch below turns that into a null result.
        imageFile = createImageFile();

        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            // Quality 100 is the highest JPEG quality setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            // tell the mediascanner about the new file so that it is immediately available to the user.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(imageFile));
            context.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            return null;
        }

        return imageFile;
    }

    /**
     * Loads the image at url and shares it through shareImage, blocking the calling thread until
     * the load finishes; if the wait is interrupted or the load fails, the trace is printed and
     * nothing is shared.
     */
    public static void shareImageFromUrl(Context context, String url, String source) {
        try {
            // load the url as a bitmap at its original size and wait for it
            // SIZE_ORIGINAL asks for the image at its original size; get() waits for the load to finish.
            Bitmap bitmap = Glide.with(context).load(url).asBitmap()
                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();

            shareImage(context, bitmap, source);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }
}

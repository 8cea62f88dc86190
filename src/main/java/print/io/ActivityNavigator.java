package print.io;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import print.io.piopublic.ProductType;
import print.io.piopublic.Screen;
import print.io.piopublic.ScreenVersion;

/**
 * Routing between the SDK screens from the PIOConfig: the first screen, the product flow (details,
 * options, photo selection, editor) skipping disabled screens, and the ways out of the SDK. Forward
 * steps are started for result under the request code PIOActivity waits on.
 */
public class ActivityNavigator {

    /**
     * Every forward step shares this one code, so a result cannot tell which step it came from.
     */
    public static final int REQUEST_CODE = 49153;

    public static Class<?> getProductsActivity(ScreenVersion version) {
        return Screen.PRODUCTS.getScreenClass(version);
    }

    public static Class<?> getActivityClass(ScreenVersion version) {
        // Always the products screen.
        return getProductsActivity(version);
    }

    /**
     * The jump-to screen when one is set, else the product passed by the app, else the product list.
     */
    public static void openFirstScreen(Activity activity) {
        PIOConfig config = PIO.getRestoredPIOConfig(activity);
        Intent intent;
        // A jump-to screen takes priority over a product id. DIRECT_JUMP is set only on this path.
        if (config.getJumpToScreen() != null) {
            intent = new Intent(activity, config.getJumpToScreen().getScreenClass(config.getProductsScreenVersion()));
            intent.putExtra("DIRECT_JUMP", true);
        } else if (config.getProductIdFromApp() != -1) {
            intent = new Intent();
            intent.putExtra("PRODUCT_ID", config.getProductIdFromApp());
            // openProduct starts the screen itself, so returning here avoids a second start.
            openProduct(activity, intent);
            return;
        } else {
            intent = new Intent(activity, getProductsActivity(config.getProductsScreenVersion()));
        }
        forward(activity, intent);
    }

    /**
     * The product details screen, or the options screen when details are disabled.
     */
    public static void openProduct(Activity activity, Intent intent) {
        PIOConfig config = PIO.getRestoredPIOConfig(activity);
        // A null list of disabled screens disables nothing.
        if (isDisabled(config, Screen.PRODUCT_DETAILS)) {
            intent.setClass(activity, ActivityProductOptions.class);
        } else {
            intent.setClass(activity, Screen.PRODUCT_DETAILS.getScreenClass(config.getProductDetailsScreenVersion()));
        }
        forward(activity, intent);
    }

    /**
     * After the details of a product without options to choose: photo selection or the editor.
     */
    public static void startActivity(Activity activity, Intent intent) {
        // Marks the intent so later screens can tell the options step was skipped.
        intent.putExtra("PRODUCT_OPTIONS_SKIPPED", true);
        navigate(activity, intent);
    }

    /**
     * The options screen (the intent names it).
     */
    public static void startForResult(Activity activity, Intent intent) {
        forward(activity, intent);
    }

    /**
     * After the options are chosen: photo selection, or the product's editor when that screen is
     * disabled.
     */
    public static void navigate(Activity activity, Intent intent) {
        PIOConfig config = PIO.getRestoredPIOConfig(activity);
        Screen screen = Screen.SELECT_PHOTOS;
        if (isDisabled(config, Screen.SELECT_PHOTOS)) {
            // -1 when the intent carries no product id.
            ProductType productType = CartUtils.getProductType(config, intent.getIntExtra("PRODUCT_ID", -1));
            Screen editor = CartUtils.getScreen(productType);
            // When the product type has no editor screen, photo selection is used even though it
            // is disabled.
            if (editor != null) {
                screen = editor;
            }
        }
        intent.setClass(activity, screen.getScreenClass(config.getProductDetailsScreenVersion()));
        forward(activity, intent);
    }

    /**
     * Back to the host app's activity when the config names one, else out of every SDK screen.
     */
    public static void exitSdk(Activity activity) {
        if (PIO.getRestoredPIOConfig(activity).getHostAppActivity() != null) {
            exitToHostApp(activity);
            // Only this screen finishes. CLEAR_TOP removes the screens above the host activity if
            // it is already in the task.
            activity.finish();
        } else {
            closeWidget(activity);
        }
    }

    public static void exitToHostApp(Activity activity) {
        String hostApp = PIO.getRestoredPIOConfig(activity).getHostAppActivity();
        // Called directly, this throws when no host activity is set; exitSdk checks that first.
        if (hostApp == null) {
            throw new RuntimeException("HostAppActivity not set. Set host app activity using PIOConfig.setHostAppActivity().");
        }
        Intent intent = new Intent();
        intent.setComponent(ViewUtils.resolveActivity(activity, hostApp));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Clears every SDK screen above PIOActivity, which then finishes on the cancelled result.
     */
    public static void closeWidget(Context context) {
        Intent intent = new Intent(context, PIOActivity.class);
        // CLEAR_TOP together with SINGLE_TOP delivers the intent to the existing PIOActivity
        // instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private static boolean isDisabled(PIOConfig config, Screen screen) {
        return config.getDisabledScreens() != null && config.getDisabledScreens().contains(screen);
    }

    private static void forward(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, REQUEST_CODE);
        // Forward steps slide in from the right; back navigation slides the other way.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}

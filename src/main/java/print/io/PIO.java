package print.io;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import print.io.beans.OrderInfo;
import print.io.beans.cart.ShoppingCart;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.producttemplate.Space;
import print.io.beans.producttemplate.SpaceResponse;
import print.io.beans.productvariants.Address;
import print.io.photosource.PhotoSource;
import print.io.piopublic.Environment;
import print.io.piopublic.ProductType;
import print.io.piopublic.Screen;
import print.io.piopublic.ScreenVersion;

/**
 * Entry point for starting PIO SDK.
 */
public class PIO {

    public final static Logger logger = new Logger(PIO.class);

    /**
     * Public and static. getRestoredPIOConfig fills it lazily from storage when it is null.
     */
    public static PIOConfig config;

    /**
     * @return The PIOConfig that is set, or null if none exists.
     */
    public static PIOConfig getConfig() {
        return config;
    }

    /**
     * @return Stored shopping cart used in PIO SDK.
     */
    public static ShoppingCart getShoppingCart(Context context) {
        return CartStore.loadCart(context);
    }

    /**
     * Stores the ShoppingCart used in PIO SDK.
     *
     * @param shoppingCart ShoppingCart object used in PIO SDK.
     */
    public static void setShoppingCart(Context context, ShoppingCart shoppingCart) {
        CartStore.saveCart(context, shoppingCart);
    }

    /**
     * Given a recipe template, paints the Bitmap and returns the Bitmap for use by the app.
     *
     * @param productType The ProductType of the product to create a preview of.
     * @param bitmap      The Bitmap image to use in the preview.
     * @return The preview, or null if it could not be created.
     */
    public static Bitmap createProductPreviewImage(Context context, ProductType productType, Bitmap bitmap, int widthPx) {
        Bitmap previewBitmap = null;
        try {
            String template = ProductTemplateCatalog.getProductTemplate(productType);
            // Only the first option and its first space are used. Any exception here, such as an
            // empty list, a parse error or a bad cast, makes the method return null.
            ProductBuildOption option = ResponseParsers.productBuildInfoParser.parse(template).getOptions().get(0);
            SpaceResponse space = option.getSpaceResponses().get(0);
            Space imageSpace = new Space(space);
            previewBitmap = ProductPreviewRenderer.render(context, imageSpace, bitmap, widthPx, widthPx);
        } catch (Exception e) {
            // no preview on failure
        }
        return previewBitmap;
    }

    /**
     * Launch the SDK.
     *
     * This method will throw a PIOException if the context is null or no PIOConfig is set.
     *
     * @param context Context under which the SDK will be launched.
     */
    public static void start(Context context) throws PIOException {
        // Both checks run before Logger.reset, so a failed start leaves the existing log
        // untouched.
        if (context == null) {
            throw new PIOException("Failed to start PIO SDK. Context can not be null.");
        }

        if (config == null) {
            throw new PIOException("Failed to start PIO SDK. PIOConfig is not set.");
        }

        Logger.reset();

        if (isSdkSupported(context)) {
            logger.info("Preparing PIO SDK for start.");
            // Preparation runs synchronously before the SDK activity is launched, apart from the
            // cache cleanup, which runs async.
            prepareSdk(context);

            // start the SDK
            context.startActivity(new Intent(context, PIOActivity.class));
            logger.info("PIO SDK is starting...");
            logger.info("Using " + config.getEnvironment() + " environment.");
        } else {
            logger.error("Failed to start PIO SDK. PIO SDK is not supported on Android version " + Build.VERSION.SDK_INT + '.');
        }
    }

    /**
     * Sets the config that holds all the information for the SDK start.
     *
     * @param context   Context in which the user is currently in.
     * @param config    The SDK configuration.
     */
    public static void setConfig(Context context, PIOConfig config) {
        if (config == null) {
            // rethrowUnchecked lets the checked PIOException escape without a throws clause on
            // setConfig.
            throw rethrowUnchecked(new PIOException("Failed to set PIO SDK Config. PIOConfig can not be null."));
        }

        // validateConfig can change the config before it is stored: it removes nulls, trims photo
        // sources, defaults the environment and filters products.
        PIOException exception = validateConfig(context, config);
        if (exception != null) {
            // An invalid config also clears the current one, so start() fails until a valid config
            // is set.
            PIO.config = null;
            logger.error("Failed to set PIO SDK Config. PIOConfig is not valid.");
            throw rethrowUnchecked(exception);
        }

        // The previous config is loaded before the new one is stored, so the comparison below sees
        // the previous launch's values.
        PIOConfig oldConfig = ConfigStore.load(context);
        PIO.config = config;
        storeConfig(context);

        if (oldConfig != null) {
            // clear the cache if environment has changed, if user has been changed, or if recipe id has been changed
            if (PIO.config.getEnvironment() != oldConfig.getEnvironment()
                    || PIO.config.isAllProductsAndVariants() != oldConfig.isAllProductsAndVariants()
                    || !PIO.config.getRecipeID().equals(oldConfig.getRecipeID())) {

                logger.info("Caches will be cleared as launch configuration has changed.");

                PrintApi.clearCache();
            }
        }
    }

    /**
     * @return The current version of PIO.
     */
    public static String getVersion() {
        return "3.3.18";
    }

    /**
     * Free all memory caches.
     */
    public static void freeMemory() {
        PrintApi.clearCache();
        MemoryCache.clear();
        Logger.reset();
        FontApplier.clearCache();
    }

    /**
     * @return The PIOConfig that is set, or if it doesn't exist it attempts to restore it
     * from a previous SDK launch.
     */
    public static PIOConfig getRestoredPIOConfig(Context context) {
        // A config already in memory wins over the stored one. Storage is read only when it is
        // null.
        if (config == null) {
            restoreConfig(context);
        }

        return config;
    }

    /**
     * Erases the persisted shipping addresses.
     */
    public static void clearShippingAddresses(Context context) {
        // Writes an empty array rather than removing the key, so loadShippingAddresses afterwards
        // returns an empty list, not null.
        AddressStore.saveShippingAddresses(context, new ArrayList<Address>(0));
    }

    /**
     * @return The last order placed in the PIO SDK.
     */
    public static OrderInfo getLastOrder(Context context) {
        return OrderStore.loadLastOrder(context);
    }

    /**
     * If nothing is stored, the current in-memory config is kept unchanged.
     */
    public static void restoreConfig(Context context) {
        PIOConfig pioConfig = ConfigStore.load(context);

        if (pioConfig != null) {
            PIO.config = pioConfig;
        }

        logger.info("PIO config restored: " + (PIO.config != null ? "successfully" : "unsuccessfully"));
    }

    public static void prepareSdk(Context context) {
        new LayoutCacheMigrator(context).run();
        Dialogs.refreshPrices(context);
        CrashReporter.sendStoredReports(context);

        ViewUtils.runInBackground(new ImageCacheCleanupTask(context));
    }

    public static void storeConfig(Context context) {
        boolean success = ConfigStore.save(context, config, true);
        logger.info("PIO config stored: " + ((success) ? "successfully" : "unsuccessfully"));
    }

    public static boolean isSdkSupported(Context context) {
        return true;
    }

    /**
     * Returns the first problem found instead of throwing, and null when the config passes.
     * Changes made by earlier steps remain even if a later check fails.
     */
    public static PIOException validateConfig(Context context, PIOConfig config) {
        if (config.getHostAppActivity() != null) {
            ComponentName componentName = ViewUtils.resolveActivity(context, config.getHostAppActivity());
            if (componentName == null) {
                return new PIOException("HostAppActivity not found. Make sure that the Activity name was set correctly, and that the " +
                        "Activity [" + config.getHostAppActivity() + "] is declared in the Manifest.");
            }
        }

        if (ViewUtils.removeNulls(config.getAvailableProducts())) {
            logger.info("null objects have been removed from set of available products.");
        }
        if (ViewUtils.removeNulls(config.getPhotoSources())) {
            logger.info("null objects have been removed from set of available photo sources.");
        }
        if (ViewUtils.removeNulls(config.getPaymentOptions())) {
            logger.info("null objects have been removed from set of available payment options.");
        }
        if (ViewUtils.removeNulls(config.getImageUris())) {
            logger.info("null objects have been removed from passed in images.");
        }

        if (StringUtils.isBlank(config.getRecipeID())) {
            return new PIOException("Application must set recipe ID.");
        }

        // Only the length is checked here, not whether the characters are letters.
        if (StringUtils.isNotBlank(config.getCountryCode()) && config.getCountryCode().length() != 2) {
            return new PIOException("Country code must be 2 letters.");
        }

        if (StringUtils.isNotBlank(config.getCurrencyCode()) && config.getCurrencyCode().length() != 3) {
            return new PIOException("Currency code must be 3 letters.");
        }

        // Runs after null removal, so contains() compares only non-null products.
        if (config.getProductFromApp() != null && !config.getAvailableProducts().contains(config.getProductFromApp())) {
            return new PIOException("Product " + config.getProductFromApp().name() + " is not supported.");
        }

        if (ViewUtils.isNotEmpty(config.getDisabledScreens())) {
            Iterator<Screen> screenIt = config.getDisabledScreens().iterator();
            while (screenIt.hasNext()) {
                Screen screen = screenIt.next();
                if (!screen.isDisableReady()) {
                    return new PIOException("Screen " + screen + " can not be disabled.");
                }
            }
        }

        if (config.getRetailDiscountPercent() != null) {
            // Both bounds are inclusive: 0 and 99 pass, while 100 and -1 are rejected.
            if (config.getRetailDiscountPercent() < 0 || config.getRetailDiscountPercent() > 99) {
                return new PIOException("Retail discount percentage must be in range [0-99].");
            }
        }

        if (config.getJumpToScreen() != null) {
            Screen jumpToScreen = config.getJumpToScreen();
            Screen backToScreen = config.getNavigateBackScreen();
            if (!jumpToScreen.isJumpToScreenEnabled()) {
                return new PIOException("Screen " + config.getJumpToScreen() + " does not support 'jump to' functionality.");
            } else if (ViewUtils.contains(config.getDisabledScreens(), jumpToScreen)) {
                return new PIOException("'Jump to' screen " + jumpToScreen + " must not be disabled.");
            } else if (backToScreen != null) {
                if (backToScreen == config.getJumpToScreen()) {
                    return new PIOException("Navigate back screen must be different then 'jump to' screen.");
                }
                if (ViewUtils.contains(config.getDisabledScreens(), backToScreen)) {
                    return new PIOException("Navigate back screen " + backToScreen + " must not be disabled.");
                } else if (!backToScreen.isJumpToScreenEnabled()) {
                    return new PIOException("Navigate back to screen must support 'jump to' functionality.");
                }
            }
        }

        if (ViewUtils.isEmpty(config.getPaymentOptions())) {
            return new PIOException("No payment options were defined.");
        }

        if (config.isPhotosourcesDisabled() && ViewUtils.isEmpty(config.getImageUris())) {
            logger.warn("Photosources are disabled and no images were passed to the SDK.");
        }

        // Keeps the first six in their original order. For example, 8 sources become the first 6,
        // and 2 are dropped.
        if (config.getPhotoSources() != null && config.getPhotoSources().size() > 6) {
            List<PhotoSource> photosources = new ArrayList<>(6);
            for (int i = 0; i < 6; i++) {
                photosources.add(config.getPhotoSources().get(i));
            }
            config.setPhotoSources(photosources);
            logger.warn("SDK allows up to 6 photo sources. Only first 6 photo sources will be used.");
        }

        // The environment is defaulted only after every check has passed. A rejected config keeps
        // a null environment.
        if (config.getEnvironment() == null) {
            config.setEnvironment(Environment.LIVE);
            logger.warn("Environment not set. Using LIVE environment...");
        }

        // for new SDK screens, remove the unsupported products
        if ((config.getProductsScreenVersion() == ScreenVersion.V_2
            || config.getProductDetailsScreenVersion() == ScreenVersion.V_2)
            && StringUtils.isNotBlank(config.getScreenProductImageUrl())) {
            List<ProductType> availableProducts = ProductTemplateCatalog.getAvailableProductTypes();
            List<ProductType> productsToUse = new ArrayList<>();
            for (ProductType productType : config.getAvailableProducts()) {
                if (availableProducts.contains(productType)) {
                    productsToUse.add(productType);
                }
            }
            if (productsToUse.size() != config.getAvailableProducts().size()) {
                // For example, 10 configured products with 8 supported in the catalog give a
                // difference of 2.
                int difference = config.getAvailableProducts().size() - productsToUse.size();
                config.setAvailableProducts(productsToUse);
                logger
                    .warn(difference
                        + " unsupported product(s) by V2 screeens have been omitted from list of available products.");
            }
        }

        return null;
    }

    // rethrows a checked exception without declaring it on the caller
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is. The
        // RuntimeException return type lets callers write "throw rethrowUnchecked(...)".
        throw (T) thrown;
    }
}

/*
 * Keeps the settings a host application can change for the print SDK in one serializable object,
 * as public fields that can be read and written directly or through the accessor methods below.
 * The constructor runs loadDefaults, so a new instance starts with all products, payment options
 * and side menu buttons available, most strings and optional lists null, and the LIVE environment.
 * Most methods store or return one field with no checks. The few with logic combine fields: the
 * product id depends on the current environment, the default photo source is looked up from a
 * stored service id in the photo source list, and per-screen logo ids are kept in two ordered
 * maps.
 */
package print.io;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import print.io.analytics.AnalyticsTracker;
import print.io.photosource.PhotoSource;
import print.io.piopublic.AddMoreProductsButtonStrategy;
import print.io.piopublic.Environment;
import print.io.piopublic.HeroItem;
import print.io.piopublic.LayoutStepStrategy;
import print.io.piopublic.PaymentOptionType;
import print.io.piopublic.ProductType;
import print.io.piopublic.Screen;
import print.io.piopublic.ScreenVersion;
import print.io.piopublic.ShoppingCartDeleteMode;
import print.io.piopublic.SideMenuButton;
import print.io.piopublic.SingleOptionStepStrategy;

@SuppressWarnings("UnusedDeclaration")
public class PIOConfig implements Serializable {

    /**
     * Serialized instances can only be read back into a class with the same value, so changing it
     * makes previously stored configurations fail to deserialize with InvalidClassException.
     */
    public static final long serialVersionUID = 5408920887024138702L;

    /**
     * Defaults to every ProductType value in declaration order. A list passed to
     * setAvailableProducts is stored by reference, so later changes the caller makes to that list
     * show through here.
     */
    public List<ProductType> availableProducts;
    public List<String> imageUris;
    public List<ProductType> productsWithSpecialOfferBanner;
    public List<PaymentOptionType> paymentOptions;
    public List<Screen> screensWithCountrySelection;
    public List<ProductType> featuredProducts;
    public List<SideMenuButton> visibleSideMenuButtons;
    public List<String> promoCodes;
    public List<PhotoSource> photoSources;
    public List<Screen> disabledScreens;

    /**
     * Only the id is kept, not the PhotoSource, so getDefaultPhotoSource matches it against
     * whatever photoSources holds at the time of the call. Null means no default has been chosen.
     */
    public Integer defaultPhotoSourceServiceId;

    /**
     * Most flags default to false. loadDefaults sets thirteen to true: the side menu, changeable
     * country and currency, photos, options, effects and background color in customize, all three
     * crop screen permissions, both add-more-products buttons, and the products bottom bar.
     */
    public boolean allProductsAndVariants;
    public boolean closeWidgetFromShoppingCart;
    public boolean passedImageThumb;
    public boolean photoSourcesHiddenInSideMenu;
    public boolean versionHiddenInSideMenu;
    public boolean hideStatusBar;
    public boolean threeButtonsBarStyle;
    public boolean rightSideMenu;
    public boolean menuIconGear;
    public boolean sdkAppearsFromRight;
    public boolean priceTitleHidden;
    public boolean hideCategorySearchBar;
    public boolean hideComingSoonProducts;
    public boolean enablePhotoSourcesInCustomizeProduct;
    public boolean changeableCountry;
    public boolean changeableCurrency;
    public boolean showHelp;
    public boolean showOptionsInCustomize;
    public boolean showPhotosInCustomize;
    public boolean effectsShownInCustomizeProductScreen;
    public boolean changeBackgroundColorShownInCustomizeProductScreen;
    public boolean textAllowedInCropScreen;
    public boolean effectsAllowedInCropScreen;
    public boolean rotateAllowedInCropScreen;
    public boolean sdkDemo;
    public boolean autoArrange;
    public boolean showAddMoreProductsInShoppingCart;
    public boolean showAddMoreProductsInNavigationBar;
    public boolean cancelOptionsButtonVisibility;
    public boolean productsBottomBarVisibility;
    public boolean isSideMenuEnabled;
    public boolean showCheckoutProgress;
    public boolean showCouchHintOverlay;
    public boolean isOrderTesting;
    public boolean isTermsAndConditionsAcceptanceRequired;

    /**
     * Integer settings default to 0, except doubleTapBalloonVisibilityTimeSeconds, which is 2, and
     * coastersType, which is -1. No setter checks the range.
     */
    public int openGlTextureSizeLimit;
    public int splashScreenTimeout;
    public int applicationIconId;
    public int doubleTapBalloonVisibilityTimeSeconds;
    public int coastersType;
    public int headerColor;

    public AddMoreProductsButtonStrategy addMoreProductsButtonStrategy;

    /**
     * Every String setting defaults to null, and no setter trims, validates or rejects empty
     * values.
     */
    public String bugSenseKey;
    public String hostAppActivity;
    public String fontPathInAssetsNormal;
    public String fontPathInAssetsLight;
    public String fontPathInAssetsBold;
    public String fontPathInAssetsTitle;
    public String productSkuFromApp;
    public String countryCode;
    public String currencyCode;
    public String screenProductImageUrl;
    public String partnerName;
    public String recipeID;
    public String braintreeEncryptionKey;
    public String payPalClientId;
    public String googlePlayAppUrl;
    public String googlePlayRateUrl;
    public String facebookAppId;
    public String facebookPageUrl;
    public String supportEmail;

    /**
     * Nullable Float that defaults to null and is returned as is, so callers must check for null
     * before unboxing.
     */
    public Float retailDiscountPercent;

    /**
     * The two-argument setJumpToScreen writes this field and navigateBackScreen together, and the
     * one-argument form clears navigateBackScreen.
     */
    public Screen jumpToScreen;
    public Screen navigateBackScreen;

    public ScreenVersion productsScreenVersion;
    public ScreenVersion productDetailsScreenVersion;

    /**
     * Enum settings start as HIDDEN, SHOW, PRESELECT and OPEN_PRODUCTS_SCREEN in loadDefaults, and
     * their setters accept null without complaint.
     */
    public ShoppingCartDeleteMode shoppingCartDeleteMode;

    public LayoutStepStrategy layoutStepStrategy;
    public SingleOptionStepStrategy singleOptionStepStrategy;

    public ProductType productFromApp;

    /**
     * Per-screen logo resource ids. LinkedHashMap keeps the order in which screens were first put,
     * and a lookup for a screen that was never set returns null.
     */
    public LinkedHashMap<Screen, Integer> titleBarVendorLogoPerScreen;
    public LinkedHashMap<Screen, Integer> vendorLogoPerScreen;

    public HeroItem heroItem;
    public AnalyticsTracker analyticsTracker;
    /**
     * This field may be null after setEnvironment(null), so read it through getEnvironment, which
     * maps null to LIVE, rather than directly.
     */
    public Environment environment;

    /**
     * Deserialization does not run this constructor, so these defaults apply only to objects
     * created with new. Fields missing from an older stream come back as null, false or 0 instead.
     */
    public PIOConfig() {
        loadDefaults();
    }

    /**
     * Sets PiO to its default state.
     */
    public void loadDefaults() {
        // Assigns every instance field, so calling it on an instance that is already in use resets
        // all settings. Lists and logo maps are replaced with new objects, and any reference a
        // caller held to the old ones is left as it was.
        openGlTextureSizeLimit = 0;
        splashScreenTimeout = 0;
        bugSenseKey = null;
        photoSources = null;
        // Arrays.asList returns a fixed-size list backed by the values array, so add or remove on
        // this default throws UnsupportedOperationException. To change the set, pass a new list
        // through the setter.
        availableProducts = Arrays.asList(ProductType.values());
        productFromApp = null;
        productSkuFromApp = null;
        jumpToScreen = null;
        navigateBackScreen = null;
        // The chained assignment sets both screen versions to V_1.
        productDetailsScreenVersion = productsScreenVersion = ScreenVersion.V_1;
        disabledScreens = null;
        isSideMenuEnabled = true;
        // Defaults to every SideMenuButton value, in the same fixed-size form as the product list.
        visibleSideMenuButtons = Arrays.asList(SideMenuButton.values());
        defaultPhotoSourceServiceId = null;
        countryCode = null;
        changeableCountry = true;
        currencyCode = null;
        changeableCurrency = true;
        recipeID = null;
        fontPathInAssetsNormal = null;
        fontPathInAssetsLight = null;
        fontPathInAssetsBold = null;
        fontPathInAssetsTitle = null;
        applicationIconId = 0;
        partnerName = null;
        googlePlayAppUrl = null;
        googlePlayRateUrl = null;
        facebookAppId = null;
        facebookPageUrl = null;
        // Unlike the other list defaults, country selection starts on PRODUCTS only.
        screensWithCountrySelection = Arrays.asList(Screen.PRODUCTS);
        passedImageThumb = false;
        hideCategorySearchBar = false;
        hideComingSoonProducts = false;
        sdkDemo = false;
        // The only negative default. getCoastersType returns it unchanged until setCoastersType is
        // called.
        coastersType = -1;
        hostAppActivity = null;
        threeButtonsBarStyle = false;
        rightSideMenu = false;
        menuIconGear = false;
        sdkAppearsFromRight = false;
        // Defaults to every PaymentOptionType value, and setPaymentOptions replaces the whole
        // list.
        paymentOptions = Arrays.asList(PaymentOptionType.values());
        braintreeEncryptionKey = null;
        payPalClientId = null;
        supportEmail = null;
        headerColor = 0;
        imageUris = null;
        photoSourcesHiddenInSideMenu = false;
        versionHiddenInSideMenu = false;
        hideStatusBar = false;
        autoArrange = false;
        showHelp = false;
        // In seconds, as the field name says. The getter for this field is
        // getDoubleTapBalloonVisibilityTime.
        doubleTapBalloonVisibilityTimeSeconds = 2;
        showPhotosInCustomize = true;
        enablePhotoSourcesInCustomizeProduct = false;
        showOptionsInCustomize = true;
        effectsShownInCustomizeProductScreen = true;
        changeBackgroundColorShownInCustomizeProductScreen = true;
        rotateAllowedInCropScreen = true;
        textAllowedInCropScreen = true;
        effectsAllowedInCropScreen = true;
        showAddMoreProductsInShoppingCart = true;
        showAddMoreProductsInNavigationBar = true;
        promoCodes = null;
        closeWidgetFromShoppingCart = false;
        priceTitleHidden = false;
        screenProductImageUrl = null;
        // Initial capacities 3 and 2 only size the tables, and both maps grow past them as more
        // screens are put.
        vendorLogoPerScreen = new LinkedHashMap<Screen, Integer>(3);
        titleBarVendorLogoPerScreen = new LinkedHashMap<Screen, Integer>(2);
        productsWithSpecialOfferBanner = null;
        layoutStepStrategy = LayoutStepStrategy.SHOW;
        addMoreProductsButtonStrategy = AddMoreProductsButtonStrategy.OPEN_PRODUCTS_SCREEN;
        cancelOptionsButtonVisibility = false;
        retailDiscountPercent = null;
        productsBottomBarVisibility = true;
        singleOptionStepStrategy = SingleOptionStepStrategy.PRESELECT;
        shoppingCartDeleteMode = ShoppingCartDeleteMode.HIDDEN;
        showCheckoutProgress = false;
        showCouchHintOverlay = false;
        featuredProducts = null;
        heroItem = null;
        analyticsTracker = null;
        allProductsAndVariants = false;
        isOrderTesting = false;
        isTermsAndConditionsAcceptanceRequired = false;
        // The field itself is LIVE here, so reading it directly and calling getEnvironment agree
        // on a new instance. They differ only after setEnvironment(null).
        environment = Environment.LIVE;
    }

    public void setOrderTesting(boolean orderTesting) {
        isOrderTesting = orderTesting;
    }

    public void setTermsAndConditionsAcceptanceRequired(boolean acceptTerms) {
        isTermsAndConditionsAcceptanceRequired = acceptTerms;
    }

    /**
     * Stores the caller's list by reference with no null check, so null replaces the all-options
     * default.
     */
    public void setPaymentOptions(List<PaymentOptionType> paymentOptionTypes) {
        paymentOptions = paymentOptionTypes;
    }

    public List<PaymentOptionType> getPaymentOptions() {
        return paymentOptions;
    }

    public void setFontPathInAssetsNormal(String fontPathInAssetsNormal) {
        this.fontPathInAssetsNormal = fontPathInAssetsNormal;
    }

    public void setFontPathInAssetsLight(String fontPathInAssetsLight) {
        this.fontPathInAssetsLight = fontPathInAssetsLight;
    }

    public void setFontPathInAssetsBold(String fontPathInAssetsBold) {
        this.fontPathInAssetsBold = fontPathInAssetsBold;
    }

    public void setFontPathInAssetsTitle(String fontPathInAssetsTitle) {
        this.fontPathInAssetsTitle = fontPathInAssetsTitle;
    }

    public void setApplicationIconId(int applicationIconId) {
        this.applicationIconId = applicationIconId;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public void setShowCheckoutProgress(boolean showCheckoutProgress) {
        this.showCheckoutProgress = showCheckoutProgress;
    }

    /**
     * Returns showCheckoutProgress, which setShowCheckoutProgress writes and which defaults to
     * false.
     */
    public boolean isShownCheckoutProgress() {
        return showCheckoutProgress;
    }

    public boolean isShownCouchHintOverlay() {
        return showCouchHintOverlay;
    }

    public void setShowCouchHintOverlay(boolean showCouchHintOverlay) {
        this.showCouchHintOverlay = showCouchHintOverlay;
    }

    public boolean isPriceTitleHidden() {
        return priceTitleHidden;
    }

    public void setPriceTitleHidden(boolean priceTitleHidden) {
        this.priceTitleHidden = priceTitleHidden;
    }

    public int getApplicationIconId() {
        return applicationIconId;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setLayoutStepStrategy(LayoutStepStrategy layoutStepStrategy) {
        this.layoutStepStrategy = layoutStepStrategy;
    }

    public void setSingleOptionStepStrategy(SingleOptionStepStrategy singleOptionStepStrategy) {
        this.singleOptionStepStrategy = singleOptionStepStrategy;
    }

    public String getFontPathInAssetsNormal() {
        return fontPathInAssetsNormal;
    }

    public String getFontPathInAssetsLight() {
        return fontPathInAssetsLight;
    }

    public String getFontPathInAssetsBold() {
        return fontPathInAssetsBold;
    }

    public String getFontPathInAssetsTitle() {
        return fontPathInAssetsTitle;
    }

    public List<ProductType> getProductsWithSpecialOfferBanner() {
        return this.productsWithSpecialOfferBanner;
    }

    public List<ProductType> getFeaturedProducts() {
        return featuredProducts;
    }

    public void setFeaturedProducts(List<ProductType> featuredProducts) {
        this.featuredProducts = featuredProducts;
    }

    /**
     * Stored by reference. The default is null rather than an empty list, so readers must handle
     * null.
     */
    public void setProductsWithSpecialOfferBanner(List<ProductType> productsWithSpecialOfferBanner) {
        this.productsWithSpecialOfferBanner = productsWithSpecialOfferBanner;
    }

    public String getBraintreeEncryptionKey() {
        return braintreeEncryptionKey;
    }

    public void setBraintreeEncryptionKey(String braintreeEncryptionKey) {
        this.braintreeEncryptionKey = braintreeEncryptionKey;
    }

    public String getPayPalClientId() {
        return payPalClientId;
    }

    public void setPayPalClientId(String payPalClientId) {
        this.payPalClientId = payPalClientId;
    }

    public int getHeaderColor() {
        return headerColor;
    }

    public void setHeaderColor(int headerColor) {
        this.headerColor = headerColor;
    }

    public boolean isHideCategorySearchBar() {
        return hideCategorySearchBar;
    }

    public void setHideCategorySearchBar(boolean hideCategorySearchBar) {
        this.hideCategorySearchBar = hideCategorySearchBar;
    }

    public boolean isHideComingSoonProducts() {
        return hideComingSoonProducts;
    }

    public void setHideComingSoonProducts(boolean hideComingSoonProducts) {
        this.hideComingSoonProducts = hideComingSoonProducts;
    }

    /**
     * This method has the same name as the field it writes, which Java allows.
     * isCloseWidgetFromShoppingCart reads the value back.
     */
    public void closeWidgetFromShoppingCart(boolean closeWidgetFromShoppingCart) {
        this.closeWidgetFromShoppingCart = closeWidgetFromShoppingCart;
    }

    public boolean isCloseWidgetFromShoppingCart() {
        return closeWidgetFromShoppingCart;
    }

    public void setShowEffectsInCustomizeProductScreen(boolean effectsShownInCustomizeProductScreen) {
        this.effectsShownInCustomizeProductScreen = effectsShownInCustomizeProductScreen;
    }

    public void setShowChangeBackgroundColorInCustomizeProductScreen(boolean changeBackgroundColorShownInCustomizeProductScreen) {
        this.changeBackgroundColorShownInCustomizeProductScreen = changeBackgroundColorShownInCustomizeProductScreen;
    }

    /**
     * Sets all three crop screen flags in one call, with the same effect as calling the three
     * single setters that follow.
     */
    public void setUpCropScreen(boolean rotateAllowedInCropScreen, boolean textAllowedInCropScreen, boolean effectsAllowedInCropScreen) {
        this.rotateAllowedInCropScreen = rotateAllowedInCropScreen;
        this.textAllowedInCropScreen = textAllowedInCropScreen;
        this.effectsAllowedInCropScreen = effectsAllowedInCropScreen;
    }

    public void setRotateAllowedInCropScreen(boolean rotateAllowedInCropScreen) {
        this.rotateAllowedInCropScreen = rotateAllowedInCropScreen;
    }

    public void setTextAllowedInCropScreen(boolean textAllowedInCropScreen) {
        this.textAllowedInCropScreen = textAllowedInCropScreen;
    }

    public void setEffectsAllowedInCropScreen(boolean effectsAllowedInCropScreen) {
        this.effectsAllowedInCropScreen = effectsAllowedInCropScreen;
    }

    /**
     * Writes the field of the same name, which isPhotoSourcesEnabledInCustomizeProduct reads back.
     * The default is false.
     */
    public void enablePhotoSourcesInCustomizeProduct(boolean isPhotoSourcesInCustomizeProduct) {
        enablePhotoSourcesInCustomizeProduct = isPhotoSourcesInCustomizeProduct;
    }

    public void setShowAddMoreProductsInNavigationBar(boolean showAdditionalProductsInNavigationBar) {
        this.showAddMoreProductsInNavigationBar = showAdditionalProductsInNavigationBar;
    }

    public void setShowAddMoreProductsInShoppingCart(boolean showAddMoreProductsInShoppingCart) {
        this.showAddMoreProductsInShoppingCart = showAddMoreProductsInShoppingCart;
    }

    public boolean isChangeableCountry() {
        return changeableCountry;
    }

    public void setChangeableCountry(boolean changeableCountry) {
        this.changeableCountry = changeableCountry;
    }

    public boolean isChangeableCurrency() {
        return changeableCurrency;
    }

    public void setChangeableCurrency(boolean changeableCurrency) {
        this.changeableCurrency = changeableCurrency;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public void setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
    }

    public String getFacebookPageUrl() {
        return facebookPageUrl;
    }

    public void setFacebookPageUrl(String facebookPageUrl) {
        this.facebookPageUrl = facebookPageUrl;
    }

    public boolean isEffectsShownInCustomizeProductScreen() {
        return effectsShownInCustomizeProductScreen;
    }

    public boolean isTextAllowedInCropScreen() {
        return textAllowedInCropScreen;
    }

    public boolean isEffectsAllowedInCropScreen() {
        return effectsAllowedInCropScreen;
    }

    public boolean isChangeBackgroundColorShownInCustomizeProductScreen() {
        return changeBackgroundColorShownInCustomizeProductScreen;
    }

    public boolean isRotateAllowedInCropScreen() {
        return rotateAllowedInCropScreen;
    }

    public boolean isShowPhotosInCustomize() {
        return showPhotosInCustomize;
    }

    public void setShowPhotosInCustomize(boolean showPhotosInCustomize) {
        this.showPhotosInCustomize = showPhotosInCustomize;
    }

    public boolean isShowOptionsInCustomize() {
        return showOptionsInCustomize;
    }

    public void setShowOptionsInCustomize(boolean showOptionsInCustomize) {
        this.showOptionsInCustomize = showOptionsInCustomize;
    }

    /**
     * Returns doubleTapBalloonVisibilityTimeSeconds unchanged, which is 2 after loadDefaults.
     */
    public int getDoubleTapBalloonVisibilityTime() {
        return doubleTapBalloonVisibilityTimeSeconds;
    }

    public void setDoubleTapBalloonVisibilityTimeSeconds(int time) {
        doubleTapBalloonVisibilityTimeSeconds = time;
    }

    public void setShowHelp(boolean showHelp) {
        this.showHelp = showHelp;
    }

    public boolean isShowHelp() {
        return showHelp;
    }

    public void setHostAppActivity(String className) {
        hostAppActivity = className;
    }

    public String getHostAppActivity() {
        return hostAppActivity;
    }

    public boolean isAutoArrange() {
        return autoArrange;
    }

    public void setAutoArrange(boolean autoArrange) {
        this.autoArrange = autoArrange;
    }

    public boolean isVersionHiddenInSideMenu() {
        return versionHiddenInSideMenu;
    }

    public void setVersionHiddenInSideMenu(boolean versionHiddenInSideMenu) {
        this.versionHiddenInSideMenu = versionHiddenInSideMenu;
    }

    public boolean isPhotoSourcesHiddenInSideMenu() {
        return photoSourcesHiddenInSideMenu;
    }

    /**
     * Pass false to show photo sources in the side menu again. The default is false.
     */
    public void hidePhotoSourcesInSideMenu(boolean photoSourcesHiddenInSideMenu) {
        this.photoSourcesHiddenInSideMenu = photoSourcesHiddenInSideMenu;
    }

    public int getCoastersType() {
        return coastersType;
    }

    public void setCoastersType(int coastersType) {
        this.coastersType = coastersType;
    }

    public boolean isSdkDemo() {
        return sdkDemo;
    }

    public void setSdkDemo(boolean sdkDemo) {
        this.sdkDemo = sdkDemo;
    }

    public String getGooglePlayAppUrl() {
        return googlePlayAppUrl;
    }

    public void setGooglePlayAppUrl(String googlePlayAppUrl) {
        this.googlePlayAppUrl = googlePlayAppUrl;
    }

    public String getGooglePlayRateUrl() {
        return googlePlayRateUrl;
    }

    public void setGooglePlayRateUrl(String googlePlayRateUrl) {
        this.googlePlayRateUrl = googlePlayRateUrl;
    }

    public boolean isHideStatusBar() {
        return hideStatusBar;
    }

    public void setHideStatusBar(boolean hideStatusBar) {
        this.hideStatusBar = hideStatusBar;
    }

    public boolean isThreeButtonsBarStyle() {
        return threeButtonsBarStyle;
    }

    /**
     * Writes threeButtonsBarStyle, which isThreeButtonsBarStyle reads back.
     */
    public void useThreeButtonsBarStyle(boolean threeButtonsBarStyle) {
        this.threeButtonsBarStyle = threeButtonsBarStyle;
    }

    public boolean isRightSideMenu() {
        return rightSideMenu;
    }

    public void setRightSideMenu(boolean rightSideMenu) {
        this.rightSideMenu = rightSideMenu;
    }

    public boolean isMenuIconGear() {
        return menuIconGear;
    }

    public void setMenuIconGear(boolean menuIconGear) {
        this.menuIconGear = menuIconGear;
    }

    public boolean isSdkAppearsFromRight() {
        return sdkAppearsFromRight;
    }

    public void setSdkAppearsFromRight(boolean sdkAppearsFromRight) {
        this.sdkAppearsFromRight = sdkAppearsFromRight;
    }

    /**
     * Goes through getEnvironment, so this is true when the environment is LIVE or null.
     */
    public boolean isLiveEnvironment() {
        return getEnvironment() == Environment.LIVE;
    }

    /**
     * @return gives back defined environment, defaults to LIVE
     */
    public Environment getEnvironment() {
        return environment == null ? Environment.LIVE : environment;
    }

    /**
     * Accepts null. Readers that use getEnvironment then see LIVE, while the public field stays
     * null.
     */
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    /**
     * Replaces the PRODUCTS-only default with the given list as is, including null or an empty
     * list.
     */
    public void showCountrySelectionOnScreen(List<Screen> screens) {
        screensWithCountrySelection = screens;
    }

    public List<Screen> getScreensWithCountrySelection() {
        return screensWithCountrySelection;
    }

    public void setPassedImageThumb(boolean passedImageThumb) {
        this.passedImageThumb = passedImageThumb;
    }

    public boolean isPassedImageThumb() {
        return passedImageThumb;
    }

    public void setAllProductsAndVariants(boolean allProductsAndVariants) {
        this.allProductsAndVariants = allProductsAndVariants;
    }

    public boolean isAllProductsAndVariants() {
        return allProductsAndVariants;
    }

    public AnalyticsTracker getAnalyticsTracker() {
        return analyticsTracker;
    }

    public void setAnalyticsTracker(AnalyticsTracker analyticsTracker) {
        this.analyticsTracker = analyticsTracker;
    }

    public boolean isSideMenuEnabled() {
        return isSideMenuEnabled;
    }

    public void setSideMenuEnabled(boolean sideMenuEnabled) {
        isSideMenuEnabled = sideMenuEnabled;
    }

    public boolean isTermsAndConditionsAcceptanceRequired() {
        return isTermsAndConditionsAcceptanceRequired;
    }

    public boolean isOrderTesting() {
        return isOrderTesting;
    }

    /**
     * Returns null both when the screen was never put and when it was put with a null id. The map
     * is created in loadDefaults, so this works right after construction.
     */
    public Integer getTitleBarVendorLogoOnScreen(Screen screen) {
        return titleBarVendorLogoPerScreen.get(screen);
    }

    /**
     * A later call for the same screen overwrites the id but keeps that screen's original position
     * in iteration order.
     */
    public void setTitleBarVendorLogoOnScreen(Screen screen, Integer drawableResId) {
        titleBarVendorLogoPerScreen.put(screen, drawableResId);
    }

    public Integer getVendorLogoOnScreen(Screen screen) {
        return vendorLogoPerScreen.get(screen);
    }

    /**
     * Same rules as the title bar map, applied to the separate vendorLogoPerScreen map.
     */
    public void setVendorLogoOnScreen(Screen screen, Integer drawableResId) {
        vendorLogoPerScreen.put(screen, drawableResId);
    }

    public int getOpenGlTextureSizeLimit() {
        return openGlTextureSizeLimit;
    }

    public void setOpenGlTextureSizeLimit(int openGlTextureSizeLimit) {
        this.openGlTextureSizeLimit = openGlTextureSizeLimit;
    }

    public int getSplashScreenTimeout() {
        return splashScreenTimeout;
    }

    public void setSplashScreenTimeout(int splashScreenTimeout) {
        this.splashScreenTimeout = splashScreenTimeout;
    }

    public String getBugSenseKey() {
        return bugSenseKey;
    }

    public void setBugSenseKey(String bugSenseKey) {
        this.bugSenseKey = bugSenseKey;
    }

    /**
     * Stored by reference. getDefaultPhotoSource scans this list, so changing it can change which
     * default is found without touching the stored id.
     */
    public void setPhotoSources(List<PhotoSource> photoSourceList) {
        this.photoSources = photoSourceList;
    }

    public List<PhotoSource> getPhotoSources() {
        return photoSources;
    }

    public List<ProductType> getAvailableProducts() {
        return availableProducts;
    }

    /**
     * Stores the caller's list as is, replacing the all-products default.
     */
    public void setAvailableProducts(List<ProductType> products) {
        availableProducts = products;
    }

    public void setProductFromApp(ProductType productType) {
        this.productFromApp = productType;
    }

    public ProductType getProductFromApp() {
        return productFromApp;
    }

    /**
     * ProductType.getId takes the environment from getEnvironment, so the same product can give a
     * different id after setEnvironment. The result is -1 when no product is set, for example
     * right after loadDefaults.
     */
    public int getProductIdFromApp() {
        if (productFromApp == null) {
            return -1;
        } else {
            return productFromApp.getId(getEnvironment());
        }
    }

    public void setProductSkuFromApp(String productSkuFromApp) {
        this.productSkuFromApp = productSkuFromApp;
    }

    public String getProductSkuFromApp() {
        return this.productSkuFromApp;
    }

    public Screen getJumpToScreen() {
        return jumpToScreen;
    }

    /**
     * Passes null as the return screen, so this also clears any navigateBackScreen set earlier.
     */
    public void setJumpToScreen(Screen jumpToScreen) {
        setJumpToScreen(jumpToScreen, null);
    }

    /**
     * Both fields are written on every call, so to keep a return screen, pass it again.
     */
    public void setJumpToScreen(Screen jumpToScreen, Screen returnToScreen) {
        this.jumpToScreen = jumpToScreen;
        this.navigateBackScreen = returnToScreen;
    }

    public Screen getNavigateBackScreen() {
        return navigateBackScreen;
    }

    public void setProductsScreenVersion(ScreenVersion productsScreenVersion) {
        this.productsScreenVersion = productsScreenVersion;
    }

    public ScreenVersion getProductsScreenVersion() {
        return productsScreenVersion;
    }

    public void setProductDetailsScreenVersion(ScreenVersion productDetailsScreenVersion) {
        this.productDetailsScreenVersion = productDetailsScreenVersion;
    }

    public ScreenVersion getProductDetailsScreenVersion() {
        return productDetailsScreenVersion;
    }

    /**
     * Stored as is. isPhotosourcesDisabled checks this list for SELECT_PHOTOS.
     */
    public void setDisabledScreens(List<Screen> screens) {
        disabledScreens = screens;
    }

    public List<Screen> getDisabledScreens() {
        return disabledScreens;
    }

    public boolean isPhotosourcesDisabled() {
        // True only when the disabled list contains SELECT_PHOTOS. The default list is null, and
        // it is handed to ViewUtils as is.
        return ViewUtils.contains(disabledScreens, Screen.SELECT_PHOTOS);
    }

    /**
     * Stored by reference, replacing the all-buttons default. Passing null is accepted.
     */
    public void setVisibleSideMenuButtons(List<SideMenuButton> buttons) {
        visibleSideMenuButtons = buttons;
    }

    public List<SideMenuButton> getVisibleSideMenuButtons() {
        return visibleSideMenuButtons;
    }

    /**
     * Defaults to null, and the list is stored and returned by reference.
     */
    public void setPromoCodes(List<String> promoCodes) {
        this.promoCodes = promoCodes;
    }

    public List<String> getPromoCodes() {
        return promoCodes;
    }

    /**
     * getImageUris at the end of the class reads this back. The default is null.
     */
    public void setImageUris(List<String> imageUris) {
        this.imageUris = imageUris;
    }

    public ShoppingCartDeleteMode getShoppingCartDeleteMode() {
        return shoppingCartDeleteMode;
    }

    public void setShoppingCartDeleteMode(ShoppingCartDeleteMode shoppingCartDeleteMode) {
        this.shoppingCartDeleteMode = shoppingCartDeleteMode;
    }

    /**
     * Remembers the service id of the given photo source as the default one.
     */
    public void setDefaultPhotoSource(PhotoSource photoSource) {
        // A null source clears the default. Otherwise the id is read once here and kept, so the
        // choice can be made before or after setPhotoSources.
        defaultPhotoSourceServiceId = photoSource == null ? null : photoSource.getServiceId();
    }

    /**
     * Looks up the photo source whose service id matches the stored default, or null.
     */
    public PhotoSource getDefaultPhotoSource() {
        // Returns null when no default id is stored or when ViewUtils reports the photo
        // source list as empty. Setting a default before the photo sources is fine, because the
        // lookup happens only here.
        if (defaultPhotoSourceServiceId != null && ViewUtils.isNotEmpty(photoSources)) {
            // Scans in list order and returns the first match, so with duplicate ids the earlier
            // entry wins. For example, with stored id 5 and sources with ids 3, 5 and 5, the
            // second element is returned.
            for (PhotoSource photoSource : photoSources) {
                // intValue() makes this a numeric comparison rather than a comparison of Integer
                // object references.
                if (photoSource.getServiceId() == defaultPhotoSourceServiceId.intValue())
                    return photoSource;
            }
        }
        // Also reached when the list has sources but none of them carries the stored id.
        return null;
    }

    public LayoutStepStrategy getLayoutStepStrategy() {
        return layoutStepStrategy;
    }

    public void setRetailDiscountPercent(Float retailDiscountPercent) {
        this.retailDiscountPercent = retailDiscountPercent;
    }

    public Float getRetailDiscountPercent() {
        return retailDiscountPercent;
    }

    public AddMoreProductsButtonStrategy getAddMoreProductsButtonStrategy() {
        return addMoreProductsButtonStrategy;
    }

    /**
     * Null is stored as is, replacing the OPEN_PRODUCTS_SCREEN default.
     */
    public void setAddMoreProductsButtonStrategy(AddMoreProductsButtonStrategy strategy) {
        addMoreProductsButtonStrategy = strategy;
    }

    /**
     * Reads cancelOptionsButtonVisibility, which defaults to false.
     */
    public boolean isCancelOptionsButtonVisibile() {
        return cancelOptionsButtonVisibility;
    }

    public void setCancelOptionsButtonVisibility(boolean isVisible) {
        cancelOptionsButtonVisibility = isVisible;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    /**
     * Reads productsBottomBarVisibility, which defaults to true.
     */
    public boolean isProductsBottomBarVisibile() {
        return productsBottomBarVisibility;
    }

    /**
     * Sets if bottom bar should be visible on products screen.
     */
    public void setProductsBottomBarVisibility(boolean isVisible) {
        productsBottomBarVisibility = isVisible;
    }

    public void setScreenProductImageUrl(String screenProductImageUrl) {
        this.screenProductImageUrl = screenProductImageUrl;
    }

    public String getScreenProductImageUrl() {
        return screenProductImageUrl;
    }

    public boolean isShowAddMoreProductsInNavigationBar() {
        return this.showAddMoreProductsInNavigationBar;
    }

    /**
     * Reads showAddMoreProductsInShoppingCart, which defaults to true, as does the navigation bar
     * flag above.
     */
    public boolean isShownAddMoreProductsInShoppingCart() {
        return showAddMoreProductsInShoppingCart;
    }

    public boolean isPhotoSourcesEnabledInCustomizeProduct() {
        return enablePhotoSourcesInCustomizeProduct;
    }

    /**
     * Returns PRESELECT unless setSingleOptionStepStrategy has replaced it, possibly with null.
     */
    public SingleOptionStepStrategy getSingleOptionStepStrategy() {
        return singleOptionStepStrategy;
    }

    public void setRecipeID(String recipeID) {
        this.recipeID = recipeID;
    }

    public String getRecipeID() {
        return recipeID;
    }

    /**
     * Defaults to null, and setHeroItem stores whatever it is given.
     */
    public HeroItem getHeroItem() {
        return heroItem;
    }

    public void setHeroItem(HeroItem heroItem) {
        this.heroItem = heroItem;
    }

    /**
     * Returns the list passed to setImageUris by reference, or null if none was set.
     */
    public List<String> getImageUris() {
        return imageUris;
    }


}

/*
 * Static helpers that sort ProductType values into groups used for screens, hints, colors and slot
 * counts. They also trim product lists from the API down to what the PIOConfig enables, and choose
 * or assemble build options for a number of images. On the option path, filterByImageCount or
 * findClosestOption first narrows ProductBuildOptions by image-layer count, then
 * createCustomizeProduct mixes spaces from the options named in a layout into one option. Throw
 * pillows count half their image layers in both matchers. No state is kept apart from LOGGER;
 * findProduct and getProductTypeById read the config restored through PIO.
 */
package print.io;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.CustomizeProduct;
import print.io.beans.Product;
import print.io.beans.ProductCategory;
import print.io.beans.producttemplate.ProductBuildOption;
import print.io.beans.producttemplate.SpaceResponse;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductsResponse;
import print.io.piopublic.ProductType;
import print.io.piopublic.Screen;

/**
 * Static utility methods for product types and their build options.
 *
 */
public class CartUtils {

    public static final Logger LOGGER = new Logger(CartUtils.class);

    /**
     * Picks the back-side text for three groups (pillows, bags, and a mixed group of two-sided
     * goods); any other type, null included, gets null, so callers must handle a missing hint.
     */
    public static String getBackSideHint(Context context, ProductType productType) {
        if (productType == ProductType.THROW_PILLOWS || productType == ProductType.BODY_PILLOWS
                || productType == ProductType.OUTDOOR_PILLOWS) {
            return context.getString(R.string.same_look_for_back_side_pillow);
        } else if (productType == ProductType.EVERYTHING_BAGS
                || productType == ProductType.TOTE_BAGS
                || productType == ProductType.ADJUSTABLE_STRAP_TOTE) {
            return context.getString(R.string.same_look_for_back_side_bag);
        } else if (productType == ProductType.DOPP_KITS
                || productType == ProductType.FLEECE_BLANKETS
                || productType == ProductType.ACCESSORY_POUCHES
                || productType == ProductType.FLIP_FLOPS
                || productType == ProductType.JERSEY_BLANKETS) {
            return context.getString(R.string.same_look_for_back_side);
        }
        return null;
    }

    /**
     * Turns any string Color.parseColor accepts into uppercase six-digit "#RRGGBB" with alpha
     * dropped: "red" and "#80FF0000" both give "#FF0000". Null in gives null; a string parseColor
     * rejects throws IllegalArgumentException.
     */
    public static String toHexColor(String stringColor) {
        if (stringColor == null) {
            return null;
        }
        int color = Color.parseColor(stringColor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Alpha 0 keeps the packed int within 24 bits, so %06X prints exactly six digits; with
        // full alpha the int is negative and would print eight.
        return String.format("#%06X", Color.argb(0, red, green, blue));
    }

    /**
     * Gathers distinct categories across all products; null in gives null, an empty list gives an
     * empty list. Each category is rebuilt from its id and name only, duplicates collapse as far
     * as ProductCategory's equals and hashCode say, and the result has HashSet order, which is not
     * fixed.
     */
    public static List<ProductCategory> collectCategories(List<Product> availableProducts) {
        List<ProductCategory> categories = null;
        if (availableProducts != null) {
            Set<ProductCategory> uniqueCategories = new HashSet<>();
            for (Product product : availableProducts) {
                for (ProductCategory productCategory : product.getCategories()) {
                    ProductCategory copy = new ProductCategory(productCategory.getId(), productCategory.getName());
                    uniqueCategories.add(copy);
                }
            }
            categories = new ArrayList<>(uniqueCategories);
        }
        return categories;
    }

    /**
     * Removes from the very list passed in each product whose id is not among the config's enabled
     * types, plus coming-soon products when the config hides them, then returns that same list
     * (null for null). The list must support Iterator.remove.
     */
    public static List<Product> filterAvailableProducts(List<Product> apiProducts, PIOConfig config) {
        if (apiProducts != null) {
            // Enabled types become numeric ids first because a ProductType maps to its id per
            // environment, and the config's environment decides which id the API products carry.
            List<Integer> availableProducts = new ArrayList<>(config.getAvailableProducts().size());
            for (ProductType productType : config.getAvailableProducts()) {
                availableProducts.add(productType.getId(config.getEnvironment()));
            }

            Iterator<Product> products = apiProducts.iterator();
            while (products.hasNext()) {
                Product product = products.next();
                if (!availableProducts.contains(product.getId()) ||
                        (config.isHideComingSoonProducts() && product.isComingSoon())) {
                    products.remove();
                }

            }
        }
        return apiProducts;
    }

    /**
     * Starts from the option named by the first layout entry, then for each later index i copies
     * space i from the option named by entry i into the target's space list. Names that match no
     * option fall back to the first matched option, so matchedOptions must not be empty. Example:
     * layout [A, B] leaves A's space 0 and B's space 1 in A's list. coasterType is only logged for
     * coasters but always passed on.
     */
    public static CustomizeProduct createCustomizeProduct(ProductType productType, ProductVariant variant,
                                                          List<ProductBuildOption> matchedOptions, List<String> imageLayout, int coasterType) {
        String layout = imageLayout != null ? Arrays.toString(imageLayout.toArray()) : "NOT_SELECTED";
        String logMessage = "Create CustomizeProducts with: [Product: " + productType.name() + "] [Sku: " + variant.getSku() + "] [Layout: " + layout + "]";
        if (isCoaster(productType)) {
            logMessage += " [Coaster type: " + coasterType + "]";
        }
        LOGGER.debug(logMessage);

        // Without a layout every slot uses the first option: two entries for throw pillows, one
        // for any other type.
        if (imageLayout == null) {
            List<String> defaultLayout = new ArrayList<>();
            int size = productType == ProductType.THROW_PILLOWS ? 2 : 1;
            for (int i = 0; i < size; i++) {
                defaultLayout.add(matchedOptions.get(0).getName());
            }
            imageLayout = defaultLayout;
            LOGGER.debug("Using default layout: " + Arrays.toString(defaultLayout.toArray()));
        }

        String firstLayout = imageLayout.get(0);
        ProductBuildOption targetOption = ProductBuildOption.findByName(matchedOptions, firstLayout);
        if (targetOption == null) {
            targetOption = matchedOptions.get(0);
        }

        // Index i addresses both the producing and the target space lists, so each option named at
        // position i needs more than i spaces or get and set throw IndexOutOfBoundsException.
        for (int i = 1; i < imageLayout.size(); i++) {
            String layoutName = imageLayout.get(i);
            ProductBuildOption producingOption = ProductBuildOption.findByName(matchedOptions, layoutName);
            if (producingOption == null) {
                producingOption = matchedOptions.get(0);
            }

            List<SpaceResponse> spaceResponses = producingOption.getSpaceResponses();
            SpaceResponse response = spaceResponses.get(i);
            List<SpaceResponse> targetSpaceResponses = targetOption.getSpaceResponses();
            targetSpaceResponses.set(i, response);
        }

        // A throw pillow given a single-entry layout has the last space removed from the target's
        // list, leaving one space fewer than the option defines.
        if (productType == ProductType.THROW_PILLOWS && imageLayout.size() == 1) {
            List<SpaceResponse> targetSpaceResponses = targetOption.getSpaceResponses();
            targetSpaceResponses.remove(targetSpaceResponses.size() - 1);
        }

        return new CustomizeProduct(targetOption, productType, coasterType);
    }

    /**
     * Returns the first option whose image-layer count equals totalImages, else the first one
     * leaving the fewest images unplaced while needing fewer than totalImages. Example with
     * totalImages 5 and counts 7, 3, 4: 7 leaves -2 and is skipped, 3 leaves 2, 4 leaves 1, so 4
     * wins. A null list or no fitting option gives null.
     */
    public static ProductBuildOption findClosestOption(List<ProductBuildOption> productOptions, int totalImages, ProductType productType) {
        // Starting at totalImages rather than higher means an option with no layers is picked only
        // when totalImages is 0, as an exact match.
        int minLeft = totalImages;
        ProductBuildOption targetOption = null;
        if (productOptions != null) {
            for (ProductBuildOption productOption : productOptions) {
                int imageLayers = productOption.getTotalImageLayersCount();
                if (productType == ProductType.THROW_PILLOWS) {
                    // Integer division: a throw pillow option with 5 layers counts as 2.
                    imageLayers = imageLayers / 2;
                }
                int currentLeft = totalImages - imageLayers;
                if (currentLeft == 0) {
                    targetOption = productOption;
                    break;
                } else if (currentLeft < minLeft && currentLeft > 0) {
                    minLeft = currentLeft;
                    targetOption = productOption;
                }
            }
        }
        return targetOption;
    }

    /**
     * The id is resolved against the environment of the config restored from the Context.
     */
    public static ProductType getProductTypeById(Context context, int id) {
        PIOConfig config = PIO.getRestoredPIOConfig(context);
        return getProductType(config, id);
    }

    /**
     * The product with this id from the cached product list, or null when the list is not cached
     * or lacks it.
     */
    public static Product findProduct(Context context, int id) {
        PIOConfig config = PIO.getRestoredPIOConfig(context);
        // The cached list is chosen by the config's all-products-and-variants flag, so only the
        // list cached for that setting is searched.
        CachedPreference entry = PrintApi.cache.getAllProducts(config.isAllProductsAndVariants());
        if (!entry.isCached()) {
            return null;
        }
        try {
            // JSON that fails to parse yields null, the same as an empty cache, instead of an
            // exception.
            return Product.findById(new ProductsResponse(new JSONObject(entry.getValue())).getProducts(), id);
        } catch (JSONException e) {
            return null;
        }
    }

    /** A known product that cannot be ordered now (coming soon). */
    public static boolean isUnavailable(Product product) {
        return product != null && product.isComingSoon();
    }

    public static ProductType getProductType(PIOConfig config, int id) {
        return ProductType.getProductType(id, config.getEnvironment());
    }

    public static boolean isCoaster(ProductType productType) {
        return  productType == ProductType.COASTERS
                || productType == ProductType.STONE_COASTERS
                || productType == ProductType.PREMIUM_COASTERS
                || productType == ProductType.DISPOSABLE_COASTERS;
    }

    /**
     * Six slots for disposable coasters; the other coasters and every non-coaster type get 4,
     * since 4 is also the default.
     */
    public static int getSlotCount(ProductType productType) {
        int slots = 4;
        if (productType == ProductType.COASTERS
                || productType == ProductType.STONE_COASTERS
                || productType == ProductType.PREMIUM_COASTERS) {
            slots = 4;
        } else if (productType == ProductType.DISPOSABLE_COASTERS) {
            slots = 6;
        }
        return slots;
    }

    /**
     * Returns a new list, in input order, of options whose layer count (halved for throw pillows)
     * is at most totalImages, so options with fewer layers than images also qualify; null in gives
     * null and nothing is ranked, unlike findClosestOption.
     */
    public static List<ProductBuildOption> filterByImageCount(List<ProductBuildOption> productOptions, int totalImages, ProductType productType) {
        if (productOptions != null) {
            List<ProductBuildOption> matchingOptions = new ArrayList<>(Math.min(productOptions.size(), totalImages));
            for (ProductBuildOption productOption : productOptions) {
                int imageLayers = productOption.getTotalImageLayersCount();
                if (productType == ProductType.THROW_PILLOWS) {
                    imageLayers = imageLayers / 2;
                }
                if (imageLayers <= totalImages) {
                    matchingOptions.add(productOption);
                }
            }
            return matchingOptions;
        }
        return null;
    }

    public static boolean isMetalMagnet(ProductType productType) {
        return productType == ProductType.METAL_MAGNETS;
    }

    public static boolean isPillowOrBag(ProductType productType) {
        return productType == ProductType.THROW_PILLOWS
                || productType == ProductType.EVERYTHING_BAGS;
    }

    /**
     * False for wall calendars and for types shown on the list or photobook screens; coasters,
     * whose screen is null, count as customizable like every other type.
     */
    public static boolean isCustomizable(ProductType productType) {
        Screen productScreen = getScreen(productType);
        return productType != ProductType.WALL_CALENDARS
                && productScreen != Screen.CUSTOMIZE_LIST_PRODUCT
                && productScreen != Screen.CUSTOMIZE_PHOTOBOOK_PRODUCT;
    }

    /**
     * List screen for books, prints and magnets, photobook screen for layflat photobooks, null for
     * coasters so callers must handle them apart, and the generic customize screen for every other
     * type, null included.
     */
    public static Screen getScreen(ProductType productType) {
        Screen screen = Screen.CUSTOMIZE_PRODUCT;
        if (productType == ProductType.MINIBOOKS
                || productType == ProductType.TINYBOOKS
                || productType == ProductType.THICK_PRINTS
                || productType == ProductType.METAL_MAGNETS
                || productType == ProductType.MAGNETGRAM
                || productType == ProductType.PRINTS
                || productType == ProductType.PROFESSIONAL_PRINTS) {
            screen = Screen.CUSTOMIZE_LIST_PRODUCT;
        } else if (productType == ProductType.LAYFLAT_PHOTOBOOKS) {
            screen = Screen.CUSTOMIZE_PHOTOBOOK_PRODUCT;
        } else if (isCoaster(productType)) {
            screen = null;
        }
        return screen;
    }

    /**
     * The same types as isMetalOrPrints and isPrintable, plus MAGNETGRAM.
     */
    public static boolean isMagnetOrPrint(ProductType productType) {
        return productType == ProductType.METAL_MAGNETS
                || productType == ProductType.MAGNETGRAM
                || productType == ProductType.PRINTS
                || productType == ProductType.PROFESSIONAL_PRINTS;
    }

    public static boolean isMetalOrPrints(ProductType productType) {
        return productType == ProductType.METAL_MAGNETS
                || productType == ProductType.PRINTS
                || productType == ProductType.PROFESSIONAL_PRINTS;
    }

    public static boolean isBlanketOrPouch(ProductType productType) {
        return productType == ProductType.FLEECE_BLANKETS
                || productType == ProductType.ACCESSORY_POUCHES
                || productType == ProductType.BODY_PILLOWS
                || productType == ProductType.NOTEBOOKS;
    }

    public static boolean isNotWallCalendar(ProductType productType) {
        return productType != ProductType.WALL_CALENDARS;
    }

    public static boolean isSoftProduct(ProductType productType) {
        return productType == ProductType.PHONE_CASES
                || productType == ProductType.TABLET_CASES
                || productType == ProductType.WOVEN_BLANKETS
                || productType == ProductType.FLEECE_BLANKETS
                || productType == ProductType.SHOWER_CURTAINS
                || productType == ProductType.THROW_PILLOWS;
    }

    public static boolean isBookProduct(ProductType productType) {
        return productType == ProductType.MINIBOOKS
                || productType == ProductType.TINYBOOKS;
    }

    public static boolean isPrintable(ProductType productType) {
        return productType == ProductType.METAL_MAGNETS
                || productType == ProductType.PRINTS
                || productType == ProductType.PROFESSIONAL_PRINTS;
    }

    /**
     * True for every type outside this list, null included, so a type leaves the true set only by
     * being listed here.
     */
    public static boolean isUnsupportedForEditor(ProductType productType) {
        return productType != ProductType.ACCENT_MUGS
                && productType != ProductType.APRONS
                && productType != ProductType.BEER_MUGS
                && productType != ProductType.BOTTLE_LABELS
                && productType != ProductType.DESK_CALENDARS
                && productType != ProductType.DISPOSABLE_COASTERS
                && productType != ProductType.FLAT_CARDS
                && productType != ProductType.FLIP_FLOPS
                && productType != ProductType.FOLDED_CARDS
                && productType != ProductType.HOODIES
                && productType != ProductType.INFANT_CLOTHING
                && productType != ProductType.LAYFLAT_PHOTOBOOKS
                && productType != ProductType.LUGGAGE_TAGS
                && productType != ProductType.METAL_ORNAMENTS
                && productType != ProductType.MUGS
                && productType != ProductType.NOTEBOOKS
                && productType != ProductType.PET_BOWLS
                && productType != ProductType.PET_CLOTHING
                && productType != ProductType.PHONE_CASES
                && productType != ProductType.PORCELAIN_ORNAMENTS
                && productType != ProductType.SWEATSHIRTS
                && productType != ProductType.T_SHIRTS
                && productType != ProductType.TABLET_CASES
                && productType != ProductType.TANK_TOPS
                && productType != ProductType.TODDLER_CLOTHING
                && productType != ProductType.WALL_CALENDARS
                && productType != ProductType.WATER_BOTTLES
                && productType != ProductType.YOUTH_APPAREL;
    }


    /**
     * Black for acrylic blocks, mousepads and everything bags, else null.
     * Integer.toHexString(Color.BLACK) is "ff000000", so the result is "#ff000000", lowercase with
     * alpha first, unlike toHexColor's six-digit form.
     */
    public static String getDefaultColor(ProductType productType) {
        String defaultColor = null;
        if (productType == ProductType.ACRYLIC_BLOCKS
                || productType == ProductType.MOUSEPADS
                || productType == ProductType.EVERYTHING_BAGS) {
            defaultColor = "#" + Integer.toHexString(Color.BLACK);
        }
        return defaultColor;
    }
}

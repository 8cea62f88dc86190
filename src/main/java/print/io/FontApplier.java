package print.io;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import print.io.beans.producttemplate.Font;

/**
 * Sets typefaces loaded from the app's assets on text views. Each asset path is loaded once and
 * kept until clearCache; template fonts live under assets/fonts.
 */
public class FontApplier {
    /**
     * Every access synchronizes on the map itself.
     */
    public static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    /**
     * A null or empty path leaves the view's typeface unchanged, as does a path that is not in
     * the assets (the failure is logged).
     */
    public static void applyFont(TextView view, String assetPath) {
        if (StringUtils.isEmpty(assetPath)) {
            return;
        }
        Typeface typeface = getTypeface(view.getContext(), assetPath);
        if (typeface != null) {
            view.setTypeface(typeface);
        }
    }

    public static void applyFont(TextView view, Font font) {
        if (font != null) {
            // For example file name "a.ttf" is loaded from "fonts/a.ttf".
            applyFont(view, "fonts/" + font.getFileName());
        }
    }

    public static void clearCache() {
        synchronized (cache) {
            cache.clear();
        }
    }

    public static Typeface getTypeface(Context context, String assetPath) {
        synchronized (cache) {
            // containsKey rather than a null check, so a font that failed to load is cached as
            // null and not retried until clearCache.
            if (!cache.containsKey(assetPath)) {
                Typeface typeface = null;
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                } catch (RuntimeException e) {
                    Logger.warn(FontApplier.class, "Font " + assetPath + " could not be loaded");
                }
                cache.put(assetPath, typeface);
            }
            return cache.get(assetPath);
        }
    }
}

package print.io;

import com.paypal.android.sdk.em;

import java.util.Locale;

/**
 * Supplies a locale, two em environments and string translations for that locale.
 */
public interface Localizer {

        /**
         * Returns Locale used for localization by this instance.
         */
        Locale getLocale();

        /**
         * Returns Environment used by this instance.
         */
        em getEnvironment();

        /**
         * Returns Sandbox Environment.
         */
        em getSandboxEnvironment();

        /**
         * Returns translation for supplied resource id corresponding to locale, set for this instance.
         *
         * @param resourceId
         *            Resource id.
         * @return Translation for supplied resource id corresponding to locale, set for this instance.
         */
        String localize(String resourceId);
    }

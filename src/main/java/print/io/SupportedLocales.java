/*
 * A set of locale code strings, filled with three entries when it is constructed.
 */
package print.io;

import java.util.HashSet;

public final class SupportedLocales extends HashSet<String> {

    public SupportedLocales() {
        super();
        add("he");
        add("ar");
        add("en_IL");
    }

}

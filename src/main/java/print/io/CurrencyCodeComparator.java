/*
 * Orders java.util.Currency objects by their code string, so EUR comes before USD; other object
 * types throw ClassCastException.
 */
package print.io;

import java.util.Comparator;
import java.util.Currency;

public final class CurrencyCodeComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ((Currency) first).getCurrencyCode().compareTo(((Currency) second).getCurrencyCode());
    }
}

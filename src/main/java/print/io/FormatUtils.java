/*
 * Static helpers that turn numbers into display strings, mostly by putting a formatted number in
 * place of the "{1}" placeholder in a template such as a currency's format string. formatNumber is
 * the shared core: it swaps null for zero and applies a printf pattern, and the template and
 * currency helpers default to "%.2f". The two DecimalFormat helpers trim trailing zeros instead;
 * one uses the default locale and the other is fixed to US symbols.
 */
package print.io;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import print.io.beans.Currency;

@SuppressLint("DefaultLocale")
public class FormatUtils
{
    /**
     * Month and day without padding, so March 7 prints as 3/7.
     */
    public static SimpleDateFormat monthDayFormat = new SimpleDateFormat("M/d", Locale.US);

    public static String formatDecimal(double value) {
        NumberFormat numberFormat = DecimalFormat.getInstance();
        // Allows at most two fractional digits, with grouping from the default locale, so 1234.5
        // gives "1,234.5" in a US locale.
        numberFormat.setMaximumFractionDigits(2);
        return numberFormat.format(value);
    }

    public static String formatAmount(Number amount) {
        return formatNumber(amount, "%.2f");
    }

    public static String formatNumber(Number amount, String format) {
        if (amount == null) {
            amount = 0;
        }

        // A null pattern falls back to Number.toString, so 2.5 gives "2.5".
        if (format == null) {
            return amount.toString();
        } else {
            // String.format uses the default locale, so the decimal separator follows the device
            // and 2.5 with "%.2f" gives "2,50" in a German locale.
            return String.format(format, amount);
        }
    }

    public static String fillTemplate(String templateString, Number amount) {
        return fillTemplate(templateString, amount, "%.2f");
    }

    public static String fillTemplate(String templateString, Number amount, String format) {
        // String.replace swaps every "{1}" in the template, not only the first.
        return templateString.replace("{1}", formatNumber(amount, format));
    }

    public static String joinWithSpace(String one, String two) {
        return one + " " + two;
    }

    public static String joinParts(String plan, String content, String amount) {
        return plan + ", " + content + " " + amount;
    }

    public static String formatCurrencySymbol(Currency curr) {
        // Dropping the placeholder leaves only the surrounding symbol text, so a format of "${1}"
        // gives "$".
        return curr.getFormat().replace("{1}", "");
    }

    public static String formatCurrencyInt(Currency curr, Number amount) {
        // intValue truncates toward zero, so 9.99 shows as "9".
        return formatCurrencyPattern(curr, amount.intValue(), "%d");
    }

    public static String formatCurrencyPattern(Currency curr, Number amount, String format) {
        return curr.getFormat().replace("{1}", formatNumber(amount, format));
    }

    public static String formatShort(double value) {
        // The US symbols always give a dot separator, and trailing zeros are dropped. With the
        // limit raised to two digits, 3.456 gives "3.46" and 3.0 gives "3".
        NumberFormat nf = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
        nf.setMaximumFractionDigits(2);
        return nf.format(value);
    }

    public static String formatCurrency(Currency curr, Number amount) {
        return formatCurrencyPattern(curr, amount,"%.2f");
    }
}

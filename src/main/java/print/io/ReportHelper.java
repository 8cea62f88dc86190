package print.io;

import android.os.Bundle;

import java.security.MessageDigest;
import java.util.List;

import print.io.beans.productvariants.Error;

/**
 * Text helpers of the crash reports.
 */
public class ReportHelper {

	/** One "key = value" line per extra. */
	public static void appendBundle(StringBuilder text, Bundle bundle) {
		if (bundle == null) {
			text.append("no extras\n");
			return;
		}
		for (String key : bundle.keySet()) {
			// A null value is appended as the text "null".
			text.append(key).append(" = ").append(bundle.get(key)).append("\n");
		}
	}

	/** MD5 of the text as 32 hex digits; reports with the same hash are one failure. */
	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Masking to 0..255 keeps negative bytes at two digits, e.g. -1 gives "ff" and not
				// "ffffffff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// When MD5 or UTF-8 is not available the hash is the decimal String.hashCode, not 32
			// hex digits.
			return String.valueOf(text.hashCode());
		}
	}

	/** Errors may be user input (card data) only when there are some. */
	public static boolean isIgnorable(List<Error> errors) {
		return errors != null && !errors.isEmpty();
	}
}

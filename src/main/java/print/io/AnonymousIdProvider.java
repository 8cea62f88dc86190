/*
 * Returns one identifier per installation. The first call reads it from preferences under
 * "USER_ID", or generates a random UUID and saves it there when the stored value is empty. Later
 * calls return the copy kept in a static field.
 */
package print.io;

import android.content.Context;

import java.util.UUID;

public class AnonymousIdProvider {

    public static String userId;

    public static String getUserId(Context context) {
        if (userId == null) {
            synchronized (AnonymousIdProvider.class) {
                // The second check inside the lock stops two racing threads from each generating
                // and saving a different UUID.
                if (userId == null) {
                    userId = ViewUtils.getPreferences(context).getString("USER_ID", null);
                    if (StringUtils.isEmpty(userId)) {
                        userId = UUID.randomUUID().toString();
                        ViewUtils.getPreferences(context).edit().putString("USER_ID", userId).apply();
                    }
                }
            }
        }

        return userId;
    }
}

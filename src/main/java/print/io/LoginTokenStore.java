/*
 * Keeps PayPal login tokens in a static in-memory map keyed by payer ID, with get, set and clear
 * operations.
 */
package print.io;

import com.paypal.android.sdk.ea;
import com.paypal.android.sdk.payments.PayPalService;

import common.text.util.helper.StringConcat;

import java.util.HashMap;
import java.util.Map;

public final class LoginTokenStore {
   public static final String TAG = PayPalService.class.getSimpleName();
   /**
    * The map is static and unsynchronized, so one copy is shared by every caller in the process.
    * Entries last until they are cleared or the process ends.
    */
   public static Map<String, ea> loginTokens = new HashMap();

   /**
    * Returns null for a payer ID that has no stored token.
    */
   public static ea getAccessToken(String payerId) {
      ea loginToken = (ea)loginTokens.get(payerId);
      new StringBuilder("getLoginAccessToken(")
            .append(payerId)
            .append(") returns String:")
            .append(loginToken);
      return loginToken;
   }

   /**
    * A second call with the same payer ID replaces the earlier token.
    */
   public static void setAccessToken(ea loginToken, String payerId) {
      loginTokens.put(payerId, loginToken);
      StringConcat.appendAll((new StringBuilder("setLoginAccessToken(")).append(loginToken), ",", payerId, ")");
   }

   public static void clearAccessToken(String payerId) {
      loginTokens.remove(payerId);
   }
}

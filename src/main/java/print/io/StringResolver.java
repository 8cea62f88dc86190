/*
 * Turns short error codes and text keys into localized messages through one shared
 * LocalizedMessages lookup, and sets that lookup's language.
 */
package print.io;

import java.util.Set;

public final class StringResolver {
   public static final LocalizedMessages messageLookup = new LocalizedMessages(TextKey.class, DefaultMessages.INSTANCE);

   /**
    * libCode must be non-null because equals is called on it. Codes e, b, a and c map to fixed
    * messages, and any other code is shown through the system-error-with-code text.
    */
   public static String getMessage(String libCode) {

       ErrorType e = ErrorType.DEVICE_OS_TOO_OLD;
       if (libCode.equals("e")) {
           return messageLookup.getMessage(TextKey.ANDROID_OS_TOO_OLD);
       }

       e = ErrorType.SERVER_COMMUNICATION_ERROR;
       if (libCode.equals("b")) {
           return messageLookup.getMessage(TextKey.SERVER_PROBLEM);
       }

       e = ErrorType.INTERNAL_SERVER_ERROR;
       if (libCode.equals("a")) {
           // Code a is reported under the fixed name INTERNAL_SERVICE_ERROR instead of the raw
           // letter.
           return messageLookup.formatWithCode("INTERNAL_SERVICE_ERROR", TextKey.SYSTEM_ERROR_WITH_CODE);
       }

       e = ErrorType.PARSE_RESPONSE_ERROR;
       if (libCode.equals("c")) {
           return messageLookup.getMessage(TextKey.PP_SERVICE_ERROR_JSON_PARSE_ERROR);
       }

       return messageLookup.formatWithCode(libCode, TextKey.SYSTEM_ERROR_WITH_CODE);
   }

   public static String getMessage(TextKey key) {
      return messageLookup.getMessage(key);
   }

   public static void setErrorCode(String lang) {
      messageLookup.setLanguage(lang);
      // debugMode becomes true only for a non-empty language that is found in knownCodes.
      debugMode = Strings.isNotEmpty(lang) && knownCodes.contains(lang);
   }

   public static String getPrefixedCode(String metaMessage){
        String errorCode = messageLookup.getLanguage();

        // A language that already has a region part, such as en_US, is returned as it is.
        // Otherwise the argument is appended, so en and US give en_US.
        if(errorCode.contains("_")){
            return errorCode;
        }

        return errorCode + "_" + metaMessage;
   }

   public static boolean debugMode = false;

   public static Set knownCodes = new SupportedLocales();
}

/*
 * Assembles plain-text diagnostic reports and hands them to CrashReportSender: exception reports
 * through createReport and failed-order reports through reportFailedOrder. Each report is a
 * sequence of titled sections appended to one StringBuilder. Its name carries a hash that groups
 * similar failures, computed from library stack frames when any are present. registerActivity and
 * unregisterActivity keep a shared count and the current activity under the class lock. They
 * install a CrashExceptionHandler as the default uncaught-exception handler while any activity is
 * registered, and restore the handler it wrapped when the count returns to zero.
 */
package print.io;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.google.gson.Gson;

import print.io.beans.productvariants.Error;
import print.io.beans.productvariants.Order;

public class CrashReporter {

    /**
     * Number of activities registered and not yet unregistered; the crash handler stays installed
     * while this is above zero.
     */
    public static int activityCount = 0;

    /**
     * Most recently registered activity, which appendActivityInfo reads for the report.
     */
    public static Activity currentActivity = null;

    /**
     * Counts how many frames two stacks share at their outer end. It walks both arrays backward
     * from the last element and stops at the first mismatch or when either array runs out.
     * Example: stack [a, b, c, main] against parent [x, c, main] matches main, then c, then finds
     * that b differs from x, giving 2. An empty array gives 0.
     */
    public static int countCommonFrames(StackTraceElement[] stackTrace, StackTraceElement[] parentStackTrace) {
        int parentIndex = parentStackTrace.length;
        int frameIndex = stackTrace.length;

        int n = 0;

        while (true) {
            --frameIndex;
            if ( frameIndex < 0 ) {
                break;
            }
            --parentIndex;
            if ( parentIndex < 0 ) {
                break;
            }
            StackTraceElement parentFrame = parentStackTrace[parentIndex];
            StackTraceElement frame = stackTrace[frameIndex];
            if ( parentFrame.equals(frame) ) {
                ++n;
            } else {
                break;
            }
        }
        return n;
    }

    /**
     * Writes the intent's extras through ReportHelper when the intent exists. The returned string
     * is the same literal in every case, and the caller here ignores it.
     */
    public static String appendIntent(StringBuilder text, Intent intent) {

        if (intent != null) {
            ReportHelper.appendBundle( text, intent.getExtras() );
        }
        return "null";
    }

    /**
     * Writes the full stack trace and its grouping hash. It returns the hash so that createReport
     * can add it to the report name.
     */
    public static String appendException(StringBuilder text, Throwable cause) {
        text.append( "Exception Info\n" );
        text.append( "-------------------------\n" );

        String stackTrace = Log.getStackTraceString(cause);
        String stackHash = getStackHash(cause);
        text.append( "Hash: ").append(stackHash).append( "\n" );
        text.append( "Stack trace:\n" ).append(stackTrace).append( "\n" );

        return stackHash;
    }

    /**
     * Serializes the error list to JSON with Gson and writes it with its hash. It returns the
     * hash, which reportFailedOrder puts in the report name unless it replaces it.
     */
    public static String appendErrors(StringBuilder text, List<Error> errors) {
        text.append( "Erro Info\n" );
        text.append( "-------------------------\n" );

        // format the errors and hash the formatted text
        Gson formatter = new Gson();
        String errorText = formatter.toJson(errors);
        String errorHash = ReportHelper.hash(errorText);
        text.append( "Hash: ").append(errorHash).append( "\n" );
        text.append( "Errors: " ).append(errorText).append( "\n" );

        return errorHash;
    }

    public static void appendOrder(StringBuilder text, Order order) {
        // Works on an Order rebuilt from the original's JSON and clears payment private data on
        // that rebuilt order before printing it. A null order throws here.
        Order copy = new Order(order.toJson());

        if (copy.getPayment() != null) {
            copy.getPayment().clearPrivateData();
        }

        text.append( "Order Info\n" );
        text.append( "-------------------------\n" );
        text.append( "Order: ").append(copy.toJson().toString()).append( "\n" );
    }

    /**
     * Writes the exception class name, then only the library frames that the enclosing exception's
     * stack does not share. It then recurses into the cause, passing this stack as the parent. It
     * returns true when any level in the cause chain had a library frame.
     */
    public static boolean appendStackTrace(StringBuilder text, Throwable exception, StackTraceElement[] parentStackTrace) {
        text.append( exception.getClass().getName() ).append( "\n" );

        StackTraceElement[] stackTrace = exception.getStackTrace();
        boolean isPIOStack = false;
        if ( stackTrace != null ) {
            int commonFrames = (parentStackTrace != null) ? countCommonFrames(stackTrace, parentStackTrace) : 0;

            // Stops before the trailing shared frames. With 6 frames of which 2 are shared with
            // the parent, only indices 0 to 3 are examined.
            for ( int i = 0; i < (stackTrace.length - commonFrames); i++ ) {
                StackTraceElement frame = stackTrace[i];
                if ( isLibraryFrame(frame) ) {
                    text.append( "\t" ).append( frame.getClassName() ).append( '.' ).append(frame.getMethodName()).append( "\n" );
                    isPIOStack = true;
                }
            }
        }

        Throwable cause = exception.getCause();
        // The recursive call comes before isPIOStack so that it always runs. With the operands
        // swapped, a true isPIOStack would short-circuit and leave the causes out of the text.
        return (cause != null) ?
                (appendStackTrace(text, cause, stackTrace) || isPIOStack) :
                // take in account the causes of all parents
                isPIOStack;
    }

    /**
     * The library-only text holds exception class names and class.method pairs but no line numbers
     * or messages. Reports that pass through the same library methods therefore share a hash even
     * when line numbers or messages differ.
     */
    public static String getStackHash(Throwable exception) {
        StringBuilder stackText = new StringBuilder(1000);
        String hash;

        // hash is generated ONLY based on PIO stack
        if ( appendStackTrace(stackText, exception, null) ) {
            hash = ReportHelper.hash(stackText.toString());
        } else {
            // default behavior - based on whole stack
            hash = ReportHelper.hash(Log.getStackTraceString(exception));
        }
        return hash;
    }

    public static String getBraintreeVersion() {
        return "2.1.0";
    }

    public static String getPayPalVersion() {
        return "2.13.3";
    }

    /**
     * Loads the Facebook SDK version class by name and reads its public static BUILD field
     * reflectively. Any failure, including a missing class, returns the placeholder text.
     */
    public static String getFacebookVersion() {
        String version = "Failed getting version";

        try {
            Class cls = CrashReporter.class.getClassLoader().loadClass( "com.facebook.FacebookSdkVersion" );

            Field field = cls.getField("BUILD");
            version = String.valueOf( field.get(null) );
        } catch (Exception ex) {
            return version;
        }

        return version;
    }

    public static void appendSdkInfo(StringBuilder text) {
        text.append( "SDK Info\n" );
        text.append( "-------------------------\n" );
        text.append( "SDK version: " ).append( "3.3.18" ).append( "\n" );
        text.append( "API version: " ).append( 132 ).append( "\n" );
    }

    /**
     * Prints the initial config only when its JSON differs from the restored config's JSON, which
     * keeps the report short when nothing changed.
     */
    public static void appendConfig(Context context, StringBuilder text) {
        text.append( "PIO Config\n" );
        text.append( "-------------------------\n" );

        String initialConfig = ConfigStore.toJson( ConfigStore.load(context, true) );
        String restoredConfig = ConfigStore.toJson( PIO.getRestoredPIOConfig(context) );

        if ( initialConfig.equals(restoredConfig) ) {
            text.append( "Initial: the same as current\n" );
        } else {
            text.append( "Initial: " ).append(initialConfig).append( "\n" );
        }
        text.append( "Current: " ).append(restoredConfig).append( "\n" );
    }

    public static void appendActivityInfo(StringBuilder text) {
        text.append( "Current Activity Info\n" );
        text.append( "-------------------------\n" );
        if ( currentActivity != null ) {
            text.append( "Name: " ).append(currentActivity.getClass().getName()).append( "\n" );
            text.append( "Intent extras:\n" );
            appendIntent(text, currentActivity.getIntent());
            text.append( "\n" );
        } else {
            text.append( "current activity is null\n" );
        }
    }

    public static void appendResources(Context context, StringBuilder text) {
        text.append( "Resources Info\n" );
        text.append( "-------------------------\n" );
        text.append( "Package name: ").append(context.getPackageName()).append( "\n" );
        text.append( "strings.facebook_app_id: ").append(context.getString(R.string.facebook_app_id)).append( "\n" );
        // Class.forName throws when the Facebook SDK is absent, so the catch writes the not-added
        // line instead of a version.
        try {
            Class.forName("com.facebook.FacebookSdk");
            text.append( "Facebook SDK version: " ).append(getFacebookVersion()).append( "\n" );
        } catch (Exception ex) {
            text.append( "Facebook SDK version: (SDK is not added)\n" );
        }

        text.append( "PayPal version: " ).append(getPayPalVersion()).append( "\n" );
        text.append( "Braintree version: " ).append(getBraintreeVersion()).append( "\n" );
    }

    public static void appendDeviceInfo(StringBuilder text) {
        text.append( "Device Info\n" );
        text.append( "-------------------------\n" );
        text.append(
                "OS version: "         ).append(System.getProperty("os.version")).append( "\n" );
        text.append( "API level: " ).append(Build.VERSION.SDK).append( "\n" )
                .append( "Device: " ).append(Build.DEVICE).append( "\n" )
                .append( "Model: " ).append(Build.MODEL).append( "\n" )
                .append( "Product: " ).append(Build.PRODUCT).append( "\n" );
    }

    public static void appendLogInfo(StringBuilder text) {
        text.append( "Log Info\n" );
        text.append( "-------------------------\n" );
        Logger.appendLog(text);
    }

    /**
     * A frame belongs to the library when its class name starts with print.io or
     * com.slidingmenu.lib.pio, or contains PIO_OC_. These frames alone decide the grouping hash.
     */
    public static boolean isLibraryFrame(StackTraceElement frame) {
        String className = frame.getClassName();

        return ( (className.startsWith("print.io")) ||
                (className.contains("PIO_OC_")) ||
                (className.startsWith("com.slidingmenu.lib.pio")) );
    }

    @SuppressLint("SimpleDateFormat")
    public static CrashReport createReport(Context context, Throwable exception,
                                            String exceptionName, String message) {
        // Without a context no report is built, and both callers send nothing on null.
        if ( context == null ) {
            return null;
        }

        StringBuilder text = new StringBuilder(10000);

        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy. hh:mm:ss");
        text.append( "Report created: " ).append( dateFormat.format(new Date()) ).append( "\n" ).append( "\n" );

        text.append( "UID: " ).append(AnonymousIdProvider.getUserId(context)).append( "\n\n" );

        if ( StringUtils.isNotBlank(message) ) {
            text.append( "Developer message: " + message).append( "\n" );
        }

        if ( exception != null ) {
            String exceptionHash = appendException(text, exception);
            text.append( "\n\n" );

            // Appends the stack hash so that reports of the same failure group together; "[CRASH]"
            // becomes "[CRASH] [hash]". Without an exception, the name stays as passed.
            exceptionName += " [" + exceptionHash + "]";
        }

        // The sections follow in a fixed order, separated by blank lines.
        appendSdkInfo(text);
        text.append( "\n" );
        appendDeviceInfo(text);

        text.append( "\n" );
        appendResources(context, text);

        text.append( "\n" );
        appendActivityInfo(text);

        text.append( "\n" );
        appendLogInfo(text);

        text.append( "\n" );
        appendConfig(context, text);

        return new CrashReport(context.getPackageName(), exceptionName, text.toString());
    }

    public static void sendStoredReports(Context context) {
        ViewUtils.runInBackground( new CrashReportUploader(context) );
    }

    /**
     * Records the activity as current and counts the registration. It wraps the existing default
     * handler in a CrashExceptionHandler only when one is not already installed, keeping the
     * wrapped handler so it can be restored.
     */
    public static void registerActivity(Activity activity) {
        synchronized ( CrashReporter.class ) {
            currentActivity = activity;
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

            // install the handler once; it is removed when the last registered activity is unregistered
            if ( !(handler instanceof CrashExceptionHandler) ) {
                Thread.setDefaultUncaughtExceptionHandler( new CrashExceptionHandler(activity, Thread.getDefaultUncaughtExceptionHandler()) );
            }

            ++activityCount;
        }
    }

    public static void unregisterActivity(Activity activity) {
        synchronized ( CrashReporter.class ) {

            // Decrements only when the count is positive, so extra unregister calls cannot drive
            // it negative. Reaching zero puts back the handler that CrashExceptionHandler wrapped.
            // Example: register A, register B, then unregister A leaves a count of 1 with B
            // current.
            if ( (activityCount > 0) && (--activityCount == 0) ) {
                Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

                if ( handler instanceof CrashExceptionHandler ) {
                    Thread.setDefaultUncaughtExceptionHandler( ((CrashExceptionHandler)handler).getPreviousHandler() );
                }
            }
            // Clears the current activity only when it is the one leaving, so an older activity's
            // unregister does not erase a newer one.
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    }

    /**
     * Forces the count to zero and unwraps the crash handler, however many activities are
     * registered.
     */
    public static void reset() {
        synchronized ( CrashReporter.class ) {
            activityCount = 0;
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

            if ( handler instanceof CrashExceptionHandler ) {
                Thread.setDefaultUncaughtExceptionHandler( ((CrashExceptionHandler)handler).getPreviousHandler() );
            }
        }
    }

    public static void reportException(Context context, Throwable exception) {
        sendExceptionReport(context, exception, null);
    }

    public static void sendExceptionReport(Context context, Throwable exception, String message) {
        // The name marks a report sent on purpose rather than from an uncaught crash; createReport
        // appends the stack hash to it.
        CrashReport report = createReport(context, exception, "[SHOULD NOT HAPPEN]", message);

        if (report != null) {
            CrashReportSender.send(context, report);
        }
    }

    public static void reportCrash(Context context, Throwable exception) {
        CrashReport report = createReport(context, exception, "[CRASH]", null);

        if ( report != null) {
            CrashReportSender.send(context, report);
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static void reportFailedOrder(Context context, List<Error> errors, Order order) {
        if ( context == null ) {
            return;
        }

        Gson formatter = new Gson();
        String errorText = formatter.toJson(errors);


        // Skips the report when ReportHelper deems the errors ignorable and their JSON contains
        // one of these messages. Ignorable errors with other text are still reported.
        if ( ReportHelper.isIgnorable(errors) ) {
            String[] ignoredMessages = {
                    "Merchant account does not support payment instrument",
                    "Invalid Credit Card Number",
                    "CVV must be 4 digits for American Express and 3 digits for other card types"
            };
            for (String ignoredMessage : ignoredMessages) {
                if ( errorText.contains(ignoredMessage) ) {
                    return;
                }
            }
        }

        StringBuilder text = new StringBuilder(10000);

        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy. hh:mm:ss");
        text.append( "Report created: " ).append(dateFormat.format(new Date())).append( "\n\n" );

        text.append( "UID: " ).append(AnonymousIdProvider.getUserId(context)).append( "\n\n" );

        String reportName = "[ORDER FAILED]";

        // With null errors, the report keeps the plain name and has no error section.
        if (errors != null) {
            String errorHash = appendErrors(text, errors);
            // Puts every report that mentions an incorrect total cost under one fixed key, instead
            // of a hash that would vary with the error details.
            if ( errorText.contains("Incorrect total cost") ) {
                // group all reports with the error on a single group
                errorHash = "Incorrect total cost";
            }
            text.append("\n\n");

            reportName = "[ORDER FAILED]" + " [" + errorHash + "]";
        }

        // Unlike createReport, this report includes the order and leaves out the log section.
        appendOrder(text, order);

        text.append( "\n" );
        appendSdkInfo(text);

        text.append( "\n" );
        appendDeviceInfo(text);

        text.append( "\n" );
        appendResources(context, text);

        text.append( "\n" );
        appendActivityInfo(text);

        text.append( "\n" );
        appendConfig(context, text);

        CrashReport report = new CrashReport(context.getPackageName(), reportName, text.toString());
        CrashReportSender.send(context, report);
    }
}

/*
 * Uploads stored crash reports one by one, posting each as a form to the ErrorReport endpoint and
 * deleting it once it has been sent. The first failed upload ends the run, so that report and all
 * later ones stay stored.
 */
package print.io;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

public class CrashReportUploader implements Runnable {
    public Context appContext;

    public CrashReportUploader(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Returns true only when the post reports success. Any exception from restoring the config,
     * building the URL or posting is printed and yields false.
     */
    private boolean sendReport(CrashReport report) {
        try {
            // load configuration
            PIOConfig cfg = PIO.getRestoredPIOConfig(appContext);

            // build error report URL
            String url = PrintApi.buildUrl(cfg, "ErrorReport");

            // post form
            Bundle data = new Bundle(3);
            data.putString("app", "android:" + report.getPlatform());
            data.putString("title", report.getTitle());
            data.putString("data", report.getData());

            HttpUtils.Response resp = HttpUtils.postForm(url, data);
            return resp.success;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void run() {
            // Holds the CrashReportSender class lock across loading, sending and removing, so
            // these steps do not interleave with other code that locks on that class.
            synchronized (CrashReportSender.class) {
                List<CrashReport> reports = CrashReportSender.loadReports(appContext);
                if (reports != null) {
                    for (CrashReport r : reports) {
                        if (sendReport(r)) {
                            CrashReportSender.removeReport(appContext, r);
                        } else {
                            // Stopping here leaves the failed report and every report after it in
                            // storage for a later run.
                            break;
                        }
                    }
                }
            }
    }
}

/*
 * Keeps pending crash reports as one JSON array in a private app file, and lets callers list, add
 * or remove them. addReport and removeReport each hold the class lock across their whole
 * read-change-write sequence, so two concurrent callers cannot overwrite each other's changes.
 * send stores a report and then starts a background upload.
 */
package print.io;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps pending reports in a JSON file.
 */
public class CrashReportSender {

	private final static String REPORT_FILE = "PIOReports.json";

	/**
	 * Returns null when the file is blank or its text cannot be parsed as a JSON array, so callers
	 * must handle null as well as an empty list.
	 */
	public static List<CrashReport> loadReports(final Context context) {
		String sReports;
		// The class lock is reentrant, so addReport can call this while it already holds the same
		// lock.
		synchronized (CrashReportSender.class) {
			sReports = FileUtils.readFile(context, REPORT_FILE);
		}
		List<CrashReport> reports = null;

		if (StringUtils.isNotBlank(sReports)) {
			try {
				JSONArray jsonArray = new JSONArray(sReports);
				reports = new ArrayList<CrashReport>(jsonArray.length() + 1);
				for (int i = 0; i < jsonArray.length(); i++) {
					reports.add(new CrashReport(jsonArray.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return reports;
	}

	/**
	 * Replaces the whole file with the given list rather than appending to it.
	 */
	public static void saveReports(final Context context, final List<CrashReport> reports) {
		try {
			JSONArray jsonArray = new JSONArray();
			for (CrashReport cr : reports) {
				jsonArray.put(new JSONObject(cr.toJson()));
			}
			FileUtils.writeFile(context, REPORT_FILE, jsonArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void addReport(final Context context, final CrashReport report) {
		synchronized (CrashReportSender.class) {
			// The load and the save both happen under the outer lock, so no other add or remove
			// can slip in between them.
			List<CrashReport> reports = loadReports(context);
			if (reports == null) {
				reports = new ArrayList<CrashReport>(1);
			}
			reports.add(report);
			saveReports(context, reports);
		}
	}

	public static void removeReport(final Context context, final CrashReport report) {
		synchronized (CrashReportSender.class) {
			String reportJsonSer = report.toJson();
			String sReports = FileUtils.readFile(context, REPORT_FILE);

			if (StringUtils.isNotBlank(sReports)) {
				List<CrashReport> reports = null;
				try {
					JSONArray jsonArray = new JSONArray(sReports);
					reports = new ArrayList<CrashReport>(jsonArray.length());

					for (int i = 0; i < jsonArray.length(); i++) {
						final JSONObject jsonObject = jsonArray.getJSONObject(i);
						// A stored report matches only when its serialized text equals the given
						// report's toJson output exactly, and every exact copy is dropped.
						if (!reportJsonSer.equals(jsonObject.toString())) {
							reports.add(new CrashReport(jsonArray.getJSONObject(i)));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				saveReports(context, reports);
			}
		}
	}

	/** Stores the report, then uploads the stored reports in the background. */
	public static void send(final Context context, final CrashReport report) {
		addReport(context, report);
		ViewUtils.runInBackground(new CrashReportUploader(context));
	}
}

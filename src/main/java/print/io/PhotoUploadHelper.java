package print.io;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import print.io.beans.GenericPhoto;

/**
 * Gives ImageUploadTask a local file for a photo: the cached original (FileUtils'
 * original-photo path), filled first from the photo's URL when it is not cached yet.
 */
public class PhotoUploadHelper {

	public static final Logger LOG = new Logger(PhotoUploadHelper.class);

	/**
	 * @return the local path of the photo's original; when it cannot be fetched the file does not
	 * exist, which the upload reports as UPLOAD_FAILED_FILE_DOES_NOT_EXIST.
	 */
	public static String prepareFile(Context context, GenericPhoto photo) {
		String path = FileUtils.getOriginalPhotoPath(context, photo);
		// A cached original is reused without reading the URL again.
		if (FileUtils.fileExists(path)) {
			return path;
		}
		String url = photo.getImageUrl();
		File file = new File(path);
		InputStream in = null;
		OutputStream out = null;
		try {
			// http(s) is read over the network, content and file URIs through the content
			// resolver, anything else as a file path.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				in = new URL(url).openStream();
			} else if (url.startsWith("content://") || url.startsWith("file:")) {
				in = context.getContentResolver().openInputStream(Uri.parse(url));
			} else {
				in = new FileInputStream(url);
			}
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			LOG.error("Could not fetch photo " + url, e);
			// Removes the partly written file, so the upload finds no file rather than a truncated
			// one.
			file.delete();
		} finally {
			close(in);
			close(out);
		}
		// Returned even on failure; the caller finds out by checking that the file exists.
		return path;
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}
}

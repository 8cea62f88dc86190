/*
 * The worker field holds the latest background thread; load cancels the previous one by
 * interrupting it and starts a new one over a copy of the list, so later changes to the caller's
 * list do not reach it. For each photo, fetch decides success: local or already cached photos
 * count at once; others are downloaded through the matching PhotoSource's connection, or a plain
 * URL connection, into a .part file that is renamed into the cache when complete.
 */
package print.io;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import print.io.beans.GenericPhoto;
import print.io.photosource.PhotoSource;

/**
 * Fetches the originals of chosen photos into the local photo cache, one after another on a
 * background thread, through the photo source each came from. Photos already on the device (a
 * file path or content URI) or already cached count as loaded at once.
 */
public class PhotoLoader {
    public static final Logger logger = new Logger(PhotoLoader.class);

    public final Activity activity;
    public final List<PhotoSource> photoSources;
    public PhotoDownloadCallback callback;
    public Thread worker;

    public PhotoLoader(Activity activity, List<PhotoSource> photoSources) {
        this.activity = activity;
        this.photoSources = photoSources;
    }

    public void setCallback(PhotoDownloadCallback callback) {
        this.callback = callback;
    }

    public boolean isLoading() {
        // Read into a local so a concurrent cancel that nulls the field cannot cause a null
        // dereference between the check and isAlive.
        Thread thread = worker;
        return thread != null && thread.isAlive();
    }

    /**
     * Stops the running load; the photo being fetched is not reported.
     */
    public void cancel() {
        Thread thread = worker;
        // Clearing the field first makes isLoading report false at once, even while the
        // interrupted thread is still finishing.
        worker = null;
        if (thread != null) {
            // The worker checks the flag only after each fetch returns, so a download in progress
            // runs to its end first.
            thread.interrupt();
        }
    }

    /**
     * Replaces any running load with one for the given photos.
     */
    public void load(List<GenericPhoto> photos) {
        cancel();
        final List<GenericPhoto> pending = new ArrayList<GenericPhoto>(photos);
        worker = ViewUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                for (GenericPhoto photo : pending) {
                    boolean success = fetch(photo);
                    // Checked after the fetch, so a photo finished after cancel is not reported.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    if (callback != null) {
                        callback.onPhotoLoaded(photo, success);
                        // Counts only reported photos: after the third photo, count is 3.
                        callback.onProgress(photo, ++count);
                    }
                }
            }
        });
    }

    /**
     * True when the photo is usable from the device after the call; false for an empty URL, an IO
     * failure or a failed rename.
     */
    public boolean fetch(GenericPhoto photo) {
        String url = photo.getImageUrl();
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        // Existing paths and content: or file: URIs are already on the device and need no copy.
        if (new File(url).exists() || url.startsWith("content:") || url.startsWith("file:")) {
            return true;
        }

        File file = new File(FileUtils.getOriginalPhotoPath(activity, photo));
        if (file.exists()) {
            return true;
        }

        // Writing to a .part file first means the cache path exists only after a finished
        // download, so the check above never accepts a truncated file.
        File partial = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            PhotoSource source = findSource(photo.getServiceId());
            connection = source != null
                    ? source.openConnectionForImageDownload(activity, url)
                    : (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();

            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            // Success rests on the rename, so a finished download still counts as failed if it
            // cannot be moved into place.
            return partial.renameTo(file);
        } catch (IOException e) {
            logger.error("Photo download failed: " + url, e);
            // Removes the incomplete copy so nothing partial stays beside the cache path.
            partial.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns the first source with a matching id; with a null list or no match it returns null,
     * and fetch then opens a plain URL connection.
     */
    public PhotoSource findSource(int serviceId) {
        if (photoSources != null) {
            for (PhotoSource source : photoSources) {
                if (source.getServiceId() == serviceId) {
                    return source;
                }
            }
        }
        return null;
    }
}

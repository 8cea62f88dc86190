package print.io;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;

import print.io.beans.GenericPhoto;

/**
 * The SDK's files: private text files (cart, state, reports) and the image folders on external
 * storage.
 */
public class FileUtils {

    /**
     * A fixed charset, so text reads back the same whatever the device's default charset is.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Keeps new file names unique when two files are saved within the same millisecond.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    /** The private file's text, or null when it does not exist or cannot be read. */
    public static String readFile(Context context, String name) {
        try {
            InputStream in = context.openFileInput(name);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), UTF8);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            // A missing file is the normal empty case, so it is not logged.
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Replaces the private file's text; false when it cannot be written. */
    public static boolean writeFile(Context context, String name, String text) {
        try {
            // MODE_PRIVATE truncates the file, so the old text is replaced rather than appended
            // to.
            OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            try {
                out.write(text.getBytes(UTF8));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Where the original of photo is kept once downloaded. */
    public static String getOriginalPhotoPath(Context context, GenericPhoto photo) {
        // The file name is derived from the image URL, so each URL always maps to the same file.
        return context.getExternalFilesDir("PIO_LayoutImagesOriginal").getAbsolutePath() + File.separatorChar
                + StringHelper.encode(photo.getImageUrl()) + ".jpg";
    }

    /** The downloaded original of photo when there is one, else its image URL. */
    public static String getImagePath(Context context, GenericPhoto photo) {
        String path = getOriginalPhotoPath(context, photo);
        // Falls back to the remote URL until the original has been downloaded.
        return fileExists(path) ? path : photo.getImageUrl();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static void deleteFile(String path) {
        if (path != null) {
            // The result of delete is ignored; a file that cannot be deleted stays.
            new File(path).delete();
        }
    }

    /** Saves a photo thumbnail as PNG and returns its path. */
    public static String saveThumbnail(Context context, Bitmap bitmap) throws IOException {
        return saveBitmap(new File(context.getExternalFilesDir("PIO_Thumbnails"), newName(".png")),
                bitmap, Bitmap.CompressFormat.PNG);
    }

    /** Saves a product preview for the cart (uploaded with the order) as JPEG and returns its path. */
    public static String saveCartIcon(Context context, Bitmap bitmap) throws IOException {
        return saveBitmap(new File(context.getExternalFilesDir("PIO_ProductLayoutImages"), newName(".jpg")),
                bitmap, Bitmap.CompressFormat.JPEG);
    }

    /** Moves every file of src into dst (merging folders), then removes src. */
    public static void moveDirectory(File src, File dst) throws IOException {
        // A src that is missing or is a plain file is left alone.
        if (!src.isDirectory()) {
            return;
        }
        if (!dst.exists() && !dst.mkdirs()) {
            throw new IOException("Cannot create " + dst);
        }
        File[] files = src.listFiles();
        if (files != null) {
            for (File file : files) {
                File target = new File(dst, file.getName());
                if (file.isDirectory()) {
                    // Subfolders are merged recursively into the folder of the same name under
                    // dst.
                    moveDirectory(file, target);
                } else if (!file.renameTo(target)) {
                    copyFile(file, target);
                    file.delete();
                }
            }
        }
        // File.delete only removes an empty directory, so src stays if any file in it could not be
        // moved.
        src.delete();
    }

    /** Deletes everything inside dir, keeping dir. */
    public static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Subfolders are emptied first because File.delete fails on a non-empty directory.
                if (file.isDirectory()) {
                    deleteContents(file);
                }
                file.delete();
            }
        }
    }

    private static String newName(String extension) {
        // For example "<current millis>_3.png" for the third file saved since start.
        return System.currentTimeMillis() + "_" + counter.incrementAndGet() + extension;
    }

    private static String saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        // Creates the image folder in case it does not exist yet.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            // Quality 90 applies to JPEG; PNG is lossless and ignores it.
            if (!bitmap.compress(format, 90, out)) {
                throw new IOException("Bitmap not written: " + file);
            }
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    private static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            // An existing dst file is overwritten.
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}

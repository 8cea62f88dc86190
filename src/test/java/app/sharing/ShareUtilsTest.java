/*
 * Launcher tests for an incoming picture. The first shares a saved picture and checks that the
 * write permission is requested. It grants that permission by hand, then decodes the file sent
 * through the chooser to check for a watermark in the bottom-right corner. The second passes a
 * file that does not exist and expects the picture-dependent buttons to be disabled, a pick button
 * to be visible and a toast.
 */
package app.sharing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import de.vellalia.deeparteffects.app.MainActivity;
import de.vellalia.deeparteffects.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareUtilsTest {

    @Test
    public void sharedPictureIsSavedWithTheWatermarkInItsCorner() throws Exception {
        // Saving the shared picture needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap black = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            black.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(Intent.EXTRA_STREAM, Uri.parse(picture.getPath()))).setup().get();

        launcher.findViewById(R.id.button_share).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // the system asks the user only for a permission the manifest declares; the user allows it
        assertTrue(Arrays.asList(launcher.getPackageManager().getPackageInfo(launcher.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(asked.requestedPermissions[0]));
        // Robolectric shows no permission dialog, so the grant and its result callback are
        // delivered by hand in the order the system would use.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        // The chooser wraps the real send intent in EXTRA_INTENT, and that intent holds the saved
        // picture's Uri.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap read;
        try (InputStream in = launcher.getContentResolver().openInputStream(shared)) {
            read = BitmapFactory.decodeStream(in);
        }
        // The saved copy keeps the 300 px width; the top-left and top-right corners stay near
        // black (red below 30) and only the bottom-right corner shows the lighter mark (red above
        // 120).
        assertEquals(300, read.getWidth());
        assertTrue(Color.red(read.getPixel(10, 10)) < 30);
        assertTrue(Color.red(read.getPixel(290, 290)) > 120);
        assertTrue(Color.red(read.getPixel(290, 10)) < 30);
    }

    @Test
    public void pictureThatCannotBeReadCountsAsNone() {
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png");
        // The file is never created, so decoding fails at launch.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(missing))).setup().get();

        // An unreadable picture counts as none: the pick button is offered again, and printing,
        // filtering and sharing stay disabled.
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.button_pick_picture).getVisibility());
        for (int id : new int[] {R.id.button_print, R.id.button_filter, R.id.button_share}) {
            assertFalse(launcher.findViewById(id).isEnabled());
        }
        assertEquals(launcher.getString(R.string.host_picture_unreadable), ShadowToast.getTextOfLatestToast());
    }
}

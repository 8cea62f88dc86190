package print.io;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import localserver.PrintApiServer;

/**
 * The README's start (not one of the tests: surefire runs it only when asked by name):
 * {@code mvn -B -q test -Dtest=StartApp -Dpicture=PATH [-Dscreenshot=target/start-screen.png]}.
 * Starts the local print API server, opens the launcher with the picture, taps Print, prints the text
 * of the screen the SDK reaches and saves a PNG of it (drawn by Robolectric's native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PrintApiServer server = new PrintApiServer(0);
        server.useForSdk();
        try {
            // -Dpicture is required. Without it getProperty returns null and the File constructor
            // throws.
            File picture = new File(System.getProperty("picture"));
            // An absolute file path with no scheme, passed as the shared URI.
            Activity screen = StartTest.loadedProducts(StartTest.printPicture(Uri.parse(picture.getAbsolutePath())));

            System.out.println("Screen: " + screen.getClass().getName());
            View root = screen.getWindow().getDecorView();
            printText(root);

            // The decor view must already be laid out, because a zero width or height makes
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("screenshot", "target/start-screen.png")).getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png);
        } finally {
            // Stops the server even when a step fails.
            server.stop();
        }
    }

    private static void printText(View view) {
        // Skips invisible and gone views along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. The walk is depth-first, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

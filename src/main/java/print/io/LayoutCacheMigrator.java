/*
 * Upgrades files and saved cart data left by older installs. run reads the version recorded before
 * the upgrade and applies, in order, each step whose threshold is newer than that version. The
 * first step moves old cache folders to their current locations and rewrites the paths stored in
 * the cart. The second moves original layout photos to the paths FileUtils now computes. The third
 * copies each cart item's selected color into its spaces' backgrounds. Each step loads the cart
 * through CartStore, and the first and third save it back.
 */
package print.io;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import print.io.beans.GenericPhoto;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShoppingCart;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.Space;

public class LayoutCacheMigrator implements Runnable {
    public static final Logger LOG = new Logger(LayoutCacheMigrator.class);

    public Context context;

    public LayoutCacheMigrator(Context context) {
        this.context = context.getApplicationContext();
    }

    private void applySelectedColors() {
        ShoppingCart cart = CartStore.loadCart(context);

        for (CartItem cartItem : cart.getItems()) {
            for (Space space : cartItem.getCustomizeProduct().getSpaces()) {
                Integer selectedColor = cartItem.getSelectedColor();

                // Items whose color is null or -2 are skipped, so their spaces keep their existing
                // background.
                if (selectedColor == null || selectedColor == -2) {
                    continue;
                }

                // Integer.toHexString gives the raw ARGB bits with no padding, so opaque red
                // 0xFFFF0000 becomes #ffff0000.
                space.setBackgroundColor("#" + Integer.toHexString(selectedColor));
            }
        }

        CartStore.saveCart(context, cart);
    }

    /**
     * Moves the original layout photos cached under the hash code of their image URL
     * to the path the cache uses now.
     */
    private void moveOriginalPhotos() {
        ArrayList<GenericPhoto> photos = new ArrayList<>();

        for (CartItem cartItem : CartStore.loadCart(context).getItems()) {
            for (Space space : cartItem.getCustomizeProduct().getSpaces()) {
                if (space.getLayers() == null) {
                    continue;
                }

                for (Layer layer : space.getLayers()) {
                    if (layer.getContainer() != null
                            && layer.getContainer().photoData != null) {
                        photos.add(layer.getContainer().photoData);
                    }
                }
            }
        }

        String cachePath = context.getExternalFilesDir("PIO_LayoutImagesOriginal").getAbsolutePath();

        for (GenericPhoto photo : photos) {

            // The old name is the image URL's String.hashCode plus .jpg, so a negative hash gives
            // a name such as -12345.jpg.
            File fileSrc = new File(
                    cachePath + File.separatorChar
                            + photo.getImageUrl().hashCode() + ".jpg");
            // A photo with no file under the old name has nothing to move, so it is skipped.
            if (!fileSrc.exists()) {
                continue;
            }

            File fileDst = new File(FileUtils.getOriginalPhotoPath(context, photo));

            // A failed rename is only logged: the source file stays where it is and the loop
            // continues.
            if (!fileSrc.renameTo(fileDst)) {
                LOG.debug(
                        "Failed to rename file:" + fileSrc.getAbsolutePath() + " to "
                                + fileDst.getAbsolutePath());
            }
        }

    }


    /**
     * Moves the old cache folders to their current names and rewrites those paths inside the saved
     * cart. If every move succeeded, it then deletes leftover folders. Both old layout-image folders merge into
     * PIO_ProductLayoutImages.
     */
    private void migrateCacheDirectories() {
        // Each pair lists the old folder first and the new folder second; the first two pairs
        // share a target, so their contents merge there.
        String[][] directories = new String[][] {
                new String[] {
                        context.getExternalFilesDir("ProductLayoutImages").getAbsolutePath(),
                        context.getExternalFilesDir("PIO_ProductLayoutImages").getAbsolutePath() },
                new String[] {
                        context.getExternalFilesDir("PrintIO/ProductLayoutImages").getAbsolutePath(),
                        context.getExternalFilesDir("PIO_ProductLayoutImages").getAbsolutePath() },
                new String[] {
                        context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath(),
                        context.getExternalFilesDir("PIO_LayoutImagesOriginal").getAbsolutePath() }
        };

        // The cart is turned into JSON once, so each successful move can rewrite its old path with
        // a plain string replacement.
        String cartJson = CartStore.loadCart(context).toJson();
        boolean moveFailed = false;

        for (String[] pair : directories) {
            // The old path is escaped the way org.json quotes it, without the quotes, so it
            // matches the path as written inside the cart JSON. The path is only rewritten if the
            // move below succeeds.
            try {
                FileUtils.moveDirectory(new File(pair[0]), new File(pair[1]));
                cartJson = cartJson.replace(JSONObject.quote(pair[0]).replace("\"", ""), pair[1]);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed move leaves that pair's paths unrewritten in the cart and blocks the
                // cleanup below.
                moveFailed = true;
            }
        }

        // The cart is saved even when a move failed, so the rewritten paths from moves that did
        // succeed are kept.
        ShoppingCart cart = ShoppingCart.fromJson(cartJson);
        CartStore.saveCart(context, cart);

        if (moveFailed) {
            return;
        }

        // The list includes ProductLayoutImages and PrintIO, which are old source folders above,
        // so cleanup runs only after every move succeeded.
        String[] dirNames = new String[] { "AAAPIO", "ProductPreviw3D", "StickerbooksThumbnails",
                "CustomizeListThumbnails", "ProductV2Preview", "BitmapCache",
                "ProductLayoutImages", "PrintIO" };

        for (String dirName : dirNames) {
            File dir = context.getExternalFilesDir(dirName);

            if (dir.exists()) {
                // The contents are removed first because File.delete only removes an empty
                // directory.
                FileUtils.deleteContents(dir);
                dir.delete();
            }
        }
    }

    @Override
    public void run() {
        // Locking on this instance keeps two run calls on the same migrator from migrating at the
        // same time.
        synchronized (this) {
            String previousVersion = VersionHistory.getPreviousVersion(context, LayoutCacheMigrator.class.getName());

            // With no recorded previous version there is nothing to upgrade, so every step is
            // skipped.
            if (previousVersion != null) {
                // The checks are independent, so a version older than 3.1.33 runs all three steps
                // in order.
                if (VersionUtils.compareVersions(previousVersion, "3.1.33") < 0) {
                    migrateCacheDirectories();
                }
                if (VersionUtils.compareVersions(previousVersion, "3.2.11") < 0) {
                    moveOriginalPhotos();
                }
                if (VersionUtils.compareVersions(previousVersion, "3.3.18") < 0) {
                    applySelectedColors();
                }

            }
        }
    }
}

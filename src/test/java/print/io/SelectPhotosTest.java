/*
 * Drives the photo selection screen against the local print API server, which serves an edited
 * catalog. The phone's MediaStore is the picture source, backed by FakeMediaProvider holding real
 * PNG files. The first test enters the screen with the extras ActivityNavigator would pass, opens
 * an album, selects and unselects photos, then moves on to customization. The second passes a
 * picture into the store. It checks that the options screen picks the one-picture layout, that the
 * picture arrives already selected, and that the preselected source lists it. Loads run on other
 * threads, so each step polls the main looper with await until the grid shows the expected state.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.FakeMediaProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import app.sharing.ShareUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import de.vellalia.deeparteffects.app.MainActivity;
import localserver.PrintApiServer;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.Album;
import print.io.photosource.defaultgenericimpl.items.Photo;
import print.io.photosource.impl.preselected.PreselectedPhotoSource;

/**
 * The photo selection screen as the host reaches it: the store opened by ShareUtils.openStore,
 * the intent ActivityNavigator builds after the options, the phone's MediaStore as the source.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectPhotosTest {

    private PrintApiServer server;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // the local catalog, with a second layout (two pictures) for the mugs
        JSONObject catalog = new JSONObject(new String(Files.readAllBytes(new File("stubs/localserver/catalog.json").toPath()), "UTF-8"));
        JSONArray products = catalog.getJSONArray("Products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getInt("Id") == 186) {
                JSONArray layouts = products.getJSONObject(i).getJSONArray("BuildOptions");
                // "Two" is a non-default copy of the mug's first layout. A copy of its layer 1 is
                // appended under a new id, giving it one layer more than the original.
                JSONObject two = new JSONObject(layouts.getJSONObject(0).toString()).put("Name", "Two").put("IsDefault", false);
                JSONArray layers = two.getJSONArray("Spaces").getJSONObject(0).getJSONArray("Layers");
                layers.put(new JSONObject(layers.getJSONObject(1).toString()).put("Id", "0D141"));
                // The layouts become "Two" first, then the original; the options screen must still
                // choose the original for a single picture.
                products.getJSONObject(i).put("BuildOptions", new JSONArray().put(two).put(layouts.getJSONObject(0)));
            }
        }
        Files.write(tmp.newFile("catalog.json").toPath(), catalog.toString().getBytes("UTF-8"));
        server = new PrintApiServer(0, tmp.getRoot());
        server.useForSdk();
        // FakeMediaProvider answers for the MediaStore authority, so ContentResolver calls on the
        // images URI reach it.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A real PNG file in the MediaStore, in the given bucket. */
    static Uri insertPicture(String bucketId, String name, int width, int height) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // The insert returns the new row's URI, which is also what the method returns.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // the provider names the file; written directly, as the camera would
        Cursor cursor = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(0));
        cursor.close();
        // Parent folders are created before the PNG is written at the requested size, so the
        // screen can decode a real file.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return uri;
    }

    /** Runs the main looper until the condition holds (the loads run on other threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Fails once 10000 ms have passed; the looper is idled between 20 ms sleeps.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void click(GridView grid, int position) {
        grid.performItemClick(null, position, 0);
        // The idle runs whatever the click posted on the main looper, so selection state is
        // settled before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectsTwoPhonePhotosUnselectsOneAndGoesOnToCustomize() throws Exception {
        // Three pictures in bucket "7" form one album of three photos.
        insertPicture("7", "a.png", 600, 400);
        insertPicture("7", "b.png", 600, 400);
        insertPicture("7", "c.png", 600, 400);

        Context context = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShareUtils.openStore(null, context, FirebaseAnalytics.getInstance(context));
        // openStore starts PIOActivity; getNextStartedActivity consumes that intent, so later
        // calls see only newer starts.
        assertEquals(PIOActivity.class.getName(), shadowOf((Activity) context).getNextStartedActivity().getComponent().getClassName());

        // as ActivityProductOptions hands on to ActivityNavigator.navigate
        Intent intent = new Intent(context, ActivitySelectPhotos.class);
        intent.putExtra("PRODUCT_ID", 122);
        intent.putExtra("PRODUCT_VARIANT_SKU", "Prints-4x6");
        ArrayList<String> layouts = new ArrayList<>();
        layouts.add("Single");
        intent.putExtra("PRODUCT_BUILD_OPTION_NAMES", layouts);
        // setup() runs the activity through create, start and resume.
        ActivityController<ActivitySelectPhotos> controller = Robolectric.buildActivity(ActivitySelectPhotos.class, intent).setup();
        final ActivitySelectPhotos activity = controller.get();

        // the phone, the default source, opens once the product is loaded, at its album list
        await(() -> activity.photoSourceNavigator != null && gridCount(activity) > 0);
        final GridView grid = (GridView) activity.findViewById(R.id.gridview_photos);
        Album album = (Album) grid.getItemAtPosition(0);
        // The album list comes first, and its only album counts all three pictures.
        assertEquals(3, album.getPhotosCount());

        click(grid, 0);
        // the album: a back item and its three photos
        await(() -> gridCount(activity) == 4 && !((DefaultPhotoSourceNavigator<?>) activity.photoSourceNavigator).fetchingInProgress);

        // the cells show the pictures read from their files
        await(() -> ((ImageView) grid.getChildAt(3).findViewById(R.id.imageview_image)).getDrawable() instanceof DecodedImage);

        // Position 1 selects the first photo, position 2 the second, and position 1 again
        // unselects the first, leaving one selected.
        click(grid, 1);
        click(grid, 2);
        click(grid, 1);

        assertEquals(1, activity.selectedPhotos.size());
        Photo second = (Photo) grid.getItemAtPosition(2);
        assertEquals(second.getImageUrl(), activity.selectedPhotos.get(0).getImageUrl());
        // The remaining photo is renumbered to 0, in the selection list and on the grid's item
        // alike.
        assertEquals(0, activity.selectedPhotos.get(0).getIndexOfPhoto());
        assertEquals(0, second.getIndexOfPhoto());

        activity.onClickNext(null);
        // The next started activity must be ActivityCustomizeList, carrying product id 122 on.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityCustomizeList.class.getName(), next.getComponent().getClassName());
        assertEquals(122, next.getIntExtra("PRODUCT_ID", -1));
    }

    @Test
    public void passedInPictureSkipsTheLayoutStepAndComesSelected() throws Exception {
        Uri picture = insertPicture("8", "art.png", 800, 800);
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Passing the URI string as the first argument hands the picture to the store.
        ShareUtils.openStore(picture.toString(), host, FirebaseAnalytics.getInstance(host));
        assertEquals(PIOActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // The preselected source is added to the config's photo sources, so its view exists on the
        // selection screen.
        PIO.getConfig().getPhotoSources().add(new PreselectedPhotoSource());

        // the mug has one variant and two layouts: one picture picks the one-picture layout
        Intent options = new Intent(host, ActivityProductOptions.class).putExtra("PRODUCT_ID", 186);
        final ActivityProductOptions optionsScreen = Robolectric.buildActivity(ActivityProductOptions.class, options).setup().get();
        final Intent[] next = new Intent[1];
        // The single-element array lets the lambda keep the intent it found; polling continues
        // until the options screen starts its next activity.
        await(() -> (next[0] = shadowOf(optionsScreen).getNextStartedActivity()) != null);
        assertEquals(ActivitySelectPhotos.class.getName(), next[0].getComponent().getClassName());
        // "Single" is chosen for one picture, although "Two" is listed first.
        assertEquals("Single", next[0].getStringArrayListExtra("PRODUCT_BUILD_OPTION_NAMES").get(0));

        final ActivitySelectPhotos activity = Robolectric.buildActivity(ActivitySelectPhotos.class, next[0]).setup().get();
        // productType is set once the product has loaded; by then the passed-in picture must
        // already be in selectedPhotos.
        await(() -> activity.productType != null);
        assertEquals(1, activity.selectedPhotos.size());
        assertEquals(picture.toString(), activity.selectedPhotos.get(0).getImageUrl());

        // the preselected source lists it, marked as the first selected picture
        activity.photoSourceViews.get(PreselectedPhotoSource.PreselectedConstants.SERVICE_ID).performClick();
        await(() -> activity.currentPhotoSource instanceof PreselectedPhotoSource && gridCount(activity) == 1
                && !((DefaultPhotoSourceNavigator<?>) activity.photoSourceNavigator).fetchingInProgress);
        Photo photo = (Photo) ((GridView) activity.findViewById(R.id.gridview_photos)).getItemAtPosition(0);
        assertEquals(picture.toString(), photo.getImageUrl());
        // The listed photo comes marked as selected, with index 0.
        assertTrue(photo.isSelected());
        assertEquals(0, photo.getIndexOfPhoto());
    }

    static int gridCount(ActivitySelectPhotos activity) {
        GridView grid = (GridView) activity.findViewById(R.id.gridview_photos);
        // Returns 0 when the grid or its adapter does not exist yet, so await conditions can poll
        // before the grid is set up.
        ListAdapter adapter = grid == null ? null : grid.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }
}

/*
 * Runs each photo source end to end under Robolectric against two local HTTP servers, one for the
 * photo services and one for the print API, created for every test and stopped after it. Each test
 * goes through openSource, which starts the SDK and opens the select screen. It then signs in the
 * way that source does: a device account, a redirect caught by a login WebView, OAuth, a username
 * dialog or a Facebook login result built by hand. It then hands on to
 * openHolidayChooseAndDownload or chooseAndDownload. Background work is waited for with await,
 * which runs pending main-looper tasks between checks.
 */
package print.io.photosource.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import com.facebook.AccessToken;

import de.vellalia.deeparteffects.app.MainActivity;
import localserver.PhotoServicesServer;
import localserver.PrintApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import print.io.ActivitySelectPhotos;
import print.io.ColorPickerCallbacks;
import print.io.FileUtils;
import print.io.PIO;
import print.io.PIOActivity;
import print.io.PIOConfig;
import print.io.PhotoLoader;
import print.io.R;
import print.io.ViewUtils;
import print.io.beans.GenericPhoto;
import print.io.photosource.PhotoSource;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.DialogPhotoSourceLogin;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.impl.dropbox.Dropbox;
import print.io.photosource.impl.dropbox.DropboxPhotoSource;
import print.io.photosource.impl.facebook.Facebook;
import print.io.photosource.impl.facebook.FacebookPhotoSource;
import print.io.photosource.impl.flickr.Flickr;
import print.io.photosource.impl.flickr.FlickrPhotoSource;
import print.io.photosource.impl.instagram.Instagram;
import print.io.photosource.impl.instagram.InstagramPhotoSource;
import print.io.photosource.impl.photobucket.PhotobucketPhotoSource;
import print.io.photosource.impl.picasa.PicasaPhotoSource;

/**
 * Each outside photo source as the store reaches it: the SDK started with a config listing the source,
 * the select screen of a product, the source opened there (its sign-in against the stand-in services
 * server), its albums listed, one opened, two photos chosen and downloaded as the customize screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoServicesTest {

    private PhotoServicesServer server;
    private PrintApiServer api;
    /**
     * Read relative to the working directory; downloads are compared byte for byte with the files
     * in its Holiday folder.
     */
    private final File photos = new File("stubs/localserver/photos");

    @Before
    public void setUp() throws Exception {
        // Both servers are set up before openSource starts the SDK, and tearDown stops both after
        // every test, so no test reuses another's servers.
        server = new PhotoServicesServer(0);
        server.useForSdk();
        api = new PrintApiServer(0);
        api.useForSdk();
        // the selection is kept in memory for the process; earlier tests leave theirs
        ViewUtils.clearSelectedPhotos(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        api.stop();
    }

    /**
     * Polls for up to 10 seconds. A condition that is already true returns at once; otherwise each
     * round fails with "timed out" once past the deadline, idles the main looper so posted
     * callbacks run, then sleeps 10 ms to give background threads time.
     */
    private static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Starts the store from the host with a config listing the source (as ShareUtils.openStore builds
     * its own), opens the select screen of the 4x6 prints with the intent ActivityNavigator builds and
     * taps the source there.
     */
    private ActivitySelectPhotos openSource(PhotoSource source, String facebookAppId) throws Exception {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        PIOConfig config = new PIOConfig();
        config.setRecipeID("YOUR_PRINTIO_RECIPE_ID");
        config.setFacebookAppId(facebookAppId);
        config.setPhotoSources(new ArrayList<>(Collections.singletonList(source)));
        PIO.setConfig(host, config);
        PIO.start(host);
        // Under Robolectric the started activity is only recorded, not launched, so this checks
        // the intent's target class.
        assertEquals(PIOActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        Intent intent = new Intent(host, ActivitySelectPhotos.class);
        intent.putExtra("PRODUCT_ID", 122);
        intent.putExtra("PRODUCT_VARIANT_SKU", "Prints-4x6");
        intent.putExtra("PRODUCT_BUILD_OPTION_NAMES", new ArrayList<>(Collections.singletonList("Single")));
        ActivitySelectPhotos screen = Robolectric.buildActivity(ActivitySelectPhotos.class, intent).setup().get();
        // The product type arrives asynchronously, so the source is tapped only after it is set.
        await(() -> screen.productType != null);
        // The source's view is found by its service id.
        screen.photoSourceViews.get(source.getServiceId()).performClick();
        return screen;
    }

    private static int gridCount(ActivitySelectPhotos screen) {
        GridView grid = (GridView) screen.findViewById(R.id.gridview_photos);
        // Gives 0 while the grid has no adapter yet, so awaits can poll before the first listing
        // appears.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    private static void awaitGrid(ActivitySelectPhotos screen, PhotoSource source, int count) throws Exception {
        // All three must hold: the tapped source is current, the count matches, and the navigator
        // has finished fetching. A grid from before the tap, or one still loading, therefore does
        // not end the wait.
        await(() -> screen.currentPhotoSource == source && gridCount(screen) == count
                && !((DefaultPhotoSourceNavigator<?>) screen.photoSourceNavigator).fetchingInProgress);
    }

    /** Taps the photos at the given grid positions; they download, through their source, as Holiday's files. */
    private void chooseAndDownload(ActivitySelectPhotos screen, int... positions) throws Exception {
        GridView grid = (GridView) screen.findViewById(R.id.gridview_photos);
        for (int position : positions) {
            grid.performItemClick(null, position, 0);
            // Idles after each tap so that tap's selection is recorded before the next one.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Callers always pass two positions, so exactly two photos are expected.
        assertEquals(2, screen.selectedPhotos.size());
        // The loader gets the configured sources so that fetch can reach each photo through its
        // own source.
        PhotoLoader loader = new PhotoLoader(screen, PIO.getConfig().getPhotoSources());
        // Names follow the selection order: position 1 is the first photo after the back item,
        // beach.png, and position 2 is sunset.png.
        String[] names = {"beach.png", "sunset.png"};
        for (int i = 0; i < 2; i++) {
            GenericPhoto photo = screen.selectedPhotos.get(i);
            assertTrue(loader.fetch(photo));
            // The file SDK stored as the photo's original must match the served file exactly.
            assertArrayEquals(Files.readAllBytes(new File(photos, "Holiday/" + names[i]).toPath()),
                    Files.readAllBytes(new File(FileUtils.getOriginalPhotoPath(screen, photo)).toPath()));
        }
    }

    /** The albums Garden and Holiday are listed; Holiday opens (a back item and its two photos), both chosen and downloaded. */
    private void openHolidayChooseAndDownload(ActivitySelectPhotos screen, PhotoSource source, int firstAlbum) throws Exception {
        // firstAlbum counts the entries listed before the albums. For Flickr it is 1, giving 3
        // items: Photostream, Garden, Holiday.
        awaitGrid(screen, source, firstAlbum + 2);
        GridView grid = (GridView) screen.findViewById(R.id.gridview_photos);
        assertEquals("Garden", ((Folder) grid.getItemAtPosition(firstAlbum)).getTitle());
        assertEquals("Holiday", ((Folder) grid.getItemAtPosition(firstAlbum + 1)).getTitle());
        grid.performItemClick(null, firstAlbum + 1, 0);
        // Inside Holiday there are 3 items: the back item at 0 and the two photos at 1 and 2,
        // which is why the positions 1 and 2 are chosen.
        awaitGrid(screen, source, 3);
        chooseAndDownload(screen, 1, 2);
        // Each run ends by logging out, and the source must then report itself as not authorized.
        source.logout(screen);
        assertFalse(source.isAuthorized(screen));
    }

    /** Plays the web page: follows the stand-in's authorize redirect into the login screen's WebView client. */
    private static void followRedirect(Activity login) throws Exception {
        // The login screen's content view is its WebView.
        WebView webView = (WebView) shadowOf(login).getContentView();
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Redirects are turned off so the 302 and its Location header can be read rather than
        // followed.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        // The Location is handed to the WebView client as the page would hand it, so the login
        // screen sees its callback URL.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, connection.getHeaderField("Location"));
    }

    @Test
    public void picasaSignsInWithTheDeviceAccountAndDownloadsTwoPhotos() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Account account = new Account(PhotoServicesServer.USER + "@example.com", "com.google");
        // The account is added and given a token for the Picasa scope, and its name is saved for
        // the source, so sign-in needs no login screen.
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "oauth2:https://picasaweb.google.com/data/", PhotoServicesServer.TOKEN);
        PicasaPhotoSource.saveAccountName(app, account.name);
        PicasaPhotoSource source = new PicasaPhotoSource();
        openHolidayChooseAndDownload(openSource(source, null), source, 0);
    }

    @Test
    public void instagramSignsInThroughItsLoginScreenAndDownloadsTwoPhotos() throws Exception {
        InstagramPhotoSource source = new InstagramPhotoSource();
        source.setClientId("client");
        source.setCallbackUri("app://instagram");
        ActivitySelectPhotos screen = openSource(source, null);
        // The login screen is built from the intent the select screen started when the source was
        // tapped.
        followRedirect(Robolectric.buildActivity(Instagram.class, shadowOf(screen).getNextStartedActivity()).setup().get());
        // the feed: all three photos, no albums
        awaitGrid(screen, source, 3);
        chooseAndDownload(screen, 1, 2);
        source.logout(screen);
        assertFalse(source.isAuthorized(screen));
    }

    @Test
    public void flickrSignsInWithOAuthAndDownloadsTwoPhotos() throws Exception {
        FlickrPhotoSource source = new FlickrPhotoSource();
        source.setConsumerKey("key");
        source.setConsumerSecret("secret");
        ActivitySelectPhotos screen = openSource(source, null);
        Flickr login = Robolectric.buildActivity(Flickr.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The login page's URL is loaded only after the screen's asynchronous work, so it is
        // awaited before the redirect is followed.
        await(() -> shadowOf(login.webView).getLastLoadedUrl() != null);
        followRedirect(login);
        // The source becoming current shows that sign-in has completed.
        await(() -> screen.currentPhotoSource == source);
        assertEquals(PhotoServicesServer.USER, Flickr.getUsername(screen));
        openHolidayChooseAndDownload(screen, source, 1); // after the Photostream entry
    }

    @Test
    public void dropboxSignsInThroughItsLoginScreenAndDownloadsTwoPhotos() throws Exception {
        DropboxPhotoSource source = new DropboxPhotoSource();
        source.setConsumerKey("key");
        source.setConsumerSecret("secret");
        ActivitySelectPhotos screen = openSource(source, null);
        followRedirect(Robolectric.buildActivity(Dropbox.class, shadowOf(screen).getNextStartedActivity()).setup().get());
        openHolidayChooseAndDownload(screen, source, 0);
    }

    /** Types the user and password into the sign-in dialog the source shows and taps log in. */
    private static DialogPhotoSourceLogin signInToPhotobucket(ActivitySelectPhotos screen, String password) {
        // Idling lets the dialog shown by the tap be committed before it is looked up by its
        // class-name tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogPhotoSourceLogin dialog = (DialogPhotoSourceLogin) screen.getSupportFragmentManager()
                .findFragmentByTag(DialogPhotoSourceLogin.class.getName());
        assertNotNull(dialog);
        dialog.editTextUsername.setText(PhotoServicesServer.USER);
        dialog.editTextPassword.setText(password);
        dialog.getView().findViewById(R.id.button_login).performClick();
        return dialog;
    }

    @Test
    public void photobucketSignsInThroughThePrintServerAndDownloadsTwoPhotos() throws Exception {
        PhotobucketPhotoSource source = new PhotobucketPhotoSource();
        ActivitySelectPhotos screen = openSource(source, null);
        // The server accepts "secret"; the refusal test sends "refused".
        signInToPhotobucket(screen, "secret");
        openHolidayChooseAndDownload(screen, source, 0);
    }

    @Test
    public void photobucketRefusesAWrongPassword() throws Exception {
        PhotobucketPhotoSource source = new PhotobucketPhotoSource();
        ActivitySelectPhotos screen = openSource(source, null);
        DialogPhotoSourceLogin dialog = signInToPhotobucket(screen, "refused");
        // the select screen says the sign-in failed; the dialog stays for another try
        await(() -> screen.getSupportFragmentManager().findFragmentByTag(ActivitySelectPhotos.class.getName()) != null);
        // The failure message is a fragment tagged with the select screen's class name, read
        // through its message field.
        ColorPickerCallbacks message = (ColorPickerCallbacks) screen.getSupportFragmentManager().findFragmentByTag(ActivitySelectPhotos.class.getName());
        assertEquals(screen.getString(R.string.failed_to_login_to_photo_source, source.getName(screen)), message.message);
        assertTrue(dialog.isAdded());
        assertFalse(source.isAuthorized(screen));
        // No source becomes current after the refused sign-in.
        assertNull(screen.currentPhotoSource);
    }

    @Test
    public void facebookSignsInThroughLoginManagerAndDownloadsTwoPhotos() throws Exception {
        FacebookPhotoSource source = new FacebookPhotoSource();
        // "1234" becomes the config's Facebook app id, and the token below uses the same id.
        ActivitySelectPhotos screen = openSource(source, "1234");
        Facebook login = Robolectric.buildActivity(Facebook.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // Plays the SDK's login page: it answers with a token of the local user.
        org.robolectric.shadows.ShadowActivity.IntentForResult page = shadowOf(login).getNextStartedActivityForResult();
        // The login request the page was started with is read back, so the result answers that
        // same request.
        Object request = page.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken(PhotoServicesServer.TOKEN, "1234", PhotoServicesServer.USER,
                Collections.singleton("user_photos"), null, null, null, null, null);
        // createTokenResult is looked up by reflection and made accessible before it is invoked.
        Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
        java.lang.reflect.Method create = result.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        create.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) create.invoke(null, request, token));
        // Delivered to the login screen as if the page had returned RESULT_OK.
        shadowOf(login).receiveResult(page.intent, Activity.RESULT_OK, data);
        openHolidayChooseAndDownload(screen, source, 0);
    }
}

package print.io.photosource.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.facebook.AccessToken;

import localserver.PhotoServicesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import print.io.PIO;
import print.io.PIOConfig;
import print.io.photosource.PhotoSource;
import print.io.photosource.PhotoSourceNavigatorHolder;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSource;
import print.io.photosource.defaultgenericimpl.DefaultPhotoSourceNavigator;
import print.io.photosource.defaultgenericimpl.items.Folder;
import print.io.photosource.defaultgenericimpl.items.Item;
import print.io.photosource.defaultgenericimpl.items.Photo;
import print.io.photosource.impl.dropbox.Dropbox;
import print.io.photosource.impl.facebook.Facebook;
import print.io.photosource.impl.facebook.FacebookPhotoSource;
import print.io.photosource.impl.dropbox.DropboxPhotoSource;
import print.io.photosource.impl.flickr.Flickr;
import print.io.photosource.impl.flickr.FlickrPhotoSource;
import print.io.photosource.impl.instagram.Instagram;
import print.io.photosource.impl.instagram.InstagramPhotoSource;
import print.io.photosource.impl.photobucket.Photobucket;
import print.io.photosource.impl.photobucket.PhotobucketPhotoSource;
import print.io.photosource.impl.picasa.PicasaPhotoSource;

/**
 * Each outside photo source against the stand-in services server: sign in as the local user, list the
 * albums, open one and download two of its photos, sign out.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoServicesTest {

    private PhotoServicesServer server;
    private FragmentActivity activity;
    private final File photos = new File("stubs/localserver/photos");

    /** What the sign-in reported. */
    static class SignIn implements PhotoSource.AuthorizationCompleteCallback {
        Boolean success;

        @Override
        public void call(boolean cancelled, boolean success, String userOrMessage) {
            this.success = success && !cancelled;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new PhotoServicesServer(0);
        server.useForSdk();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("print.io.live.apiUrl");
    }

    private DefaultPhotoSourceNavigator<?> navigator(PhotoSource source) {
        PhotoSourceNavigatorHolder holder = (PhotoSourceNavigatorHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PhotoSourceNavigatorHolder.class},
                (proxy, method, args) -> method.getName().equals("getActivity") ? activity : null);
        return (DefaultPhotoSourceNavigator<?>) source.createPhotoSourceNavigator(holder);
    }

    /** Loads a folder on a background thread (the navigators block there) while the UI thread runs. */
    private static List<? extends Item> load(DefaultPhotoSourceNavigator<?> navigator, Folder folder) throws Exception {
        AtomicReference<DefaultPhotoSourceNavigator.LoadMediaResult> result = new AtomicReference<>();
        Thread thread = new Thread(() -> result.set(navigator.onLoadMedia(folder, 0, 40)));
        thread.start();
        for (int i = 0; i < 1000 && thread.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(10);
        }
        return result.get().getItems();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The albums Garden and Holiday are listed; Holiday's two photos download as the files they are. */
    private void chooseAndDownload(DefaultPhotoSource source, int firstAlbum) throws Exception {
        DefaultPhotoSourceNavigator<?> navigator = navigator(source);
        List<? extends Item> albums = load(navigator, null);
        assertEquals("Garden", ((Folder) albums.get(firstAlbum)).getTitle());
        Folder holiday = (Folder) albums.get(firstAlbum + 1);
        assertEquals("Holiday", holiday.getTitle());
        List<? extends Item> items = load(navigator, holiday);
        assertEquals(2, items.size());
        String[] names = {"beach.png", "sunset.png"};
        for (int i = 0; i < 2; i++) {
            HttpURLConnection connection = source.openConnectionForImageDownload(activity, ((Photo) items.get(i)).getImageUrl());
            assertArrayEquals(Files.readAllBytes(new File(photos, "Holiday/" + names[i]).toPath()), read(connection.getInputStream()));
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        return out.toByteArray();
    }

    /** Plays the web page: follows the stand-in's authorize redirect into the login screen's WebView client. */
    private void followRedirect(Activity screen) throws Exception {
        WebView webView = (WebView) shadowOf(screen).getContentView();
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, connection.getHeaderField("Location"));
    }

    @Test
    public void picasaSignsInWithTheDeviceAccountAndDownloadsTwoPhotos() throws Exception {
        PicasaPhotoSource source = new PicasaPhotoSource();
        Account account = new Account(PhotoServicesServer.USER + "@example.com", "com.google");
        shadowOf(AccountManager.get(activity)).addAccount(account);
        AccountManager.get(activity).setAuthToken(account, "oauth2:https://picasaweb.google.com/data/", PhotoServicesServer.TOKEN);
        PicasaPhotoSource.saveAccountName(activity, account.name);
        SignIn signIn = new SignIn();
        source.login(activity, signIn);
        idleUntil(() -> signIn.success != null);
        assertTrue(signIn.success);
        assertTrue(source.isAuthorized(activity));
        chooseAndDownload(source, 0);
        source.logout(activity);
        assertFalse(source.isAuthorized(activity));
    }

    @Test
    public void instagramSignsInThroughItsLoginScreenAndDownloadsTwoPhotos() throws Exception {
        InstagramPhotoSource source = new InstagramPhotoSource();
        source.setClientId("client");
        source.setCallbackUri("app://instagram");
        SignIn signIn = new SignIn();
        source.login(activity, signIn);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        followRedirect(Robolectric.buildActivity(Instagram.class, intent).setup().get());
        assertTrue(signIn.success);
        DefaultPhotoSourceNavigator<?> navigator = navigator(source);
        List<? extends Item> feed = load(navigator, null);
        assertEquals(3, feed.size());
        HttpURLConnection connection = source.openConnectionForImageDownload(activity, ((Photo) feed.get(1)).getImageUrl());
        assertArrayEquals(Files.readAllBytes(new File(photos, "Holiday/beach.png").toPath()), read(connection.getInputStream()));
        source.logout(activity);
        assertFalse(source.isAuthorized(activity));
    }

    @Test
    public void flickrSignsInWithOAuthAndDownloadsTwoPhotos() throws Exception {
        FlickrPhotoSource source = new FlickrPhotoSource();
        source.setConsumerKey("key");
        source.setConsumerSecret("secret");
        SignIn signIn = new SignIn();
        source.login(activity, signIn);
        Flickr screen = Robolectric.buildActivity(Flickr.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idleUntil(() -> shadowOf(screen.webView).getLastLoadedUrl() != null);
        followRedirect(screen);
        idleUntil(() -> signIn.success != null);
        assertTrue(signIn.success);
        assertEquals(PhotoServicesServer.USER, Flickr.getUsername(activity));
        Flickr.asyncRestClient = null;
        chooseAndDownload(source, 1); // after the Photostream entry
        source.logout(activity);
        assertFalse(source.isAuthorized(activity));
    }

    @Test
    public void dropboxSignsInThroughItsLoginScreenAndDownloadsTwoPhotos() throws Exception {
        DropboxPhotoSource source = new DropboxPhotoSource();
        source.setConsumerKey("key");
        source.setConsumerSecret("secret");
        SignIn signIn = new SignIn();
        source.login(activity, signIn);
        followRedirect(Robolectric.buildActivity(Dropbox.class, shadowOf(activity).getNextStartedActivity()).setup().get());
        assertTrue(signIn.success);
        chooseAndDownload(source, 0);
        source.logout(activity);
        assertFalse(source.isAuthorized(activity));
    }

    @Test
    public void photobucketSignsInThroughThePrintServerAndDownloadsTwoPhotos() throws Exception {
        usePhotobucketSignIn();
        PhotobucketPhotoSource source = new PhotobucketPhotoSource();
        assertTrue(Photobucket.login(activity, PhotoServicesServer.USER, "secret"));
        assertTrue(source.isAuthorized(activity));
        chooseAndDownload(source, 0);
        source.logout(activity);
        assertFalse(source.isAuthorized(activity));
    }

    @Test
    public void photobucketRefusesAWrongPassword() throws Exception {
        usePhotobucketSignIn();
        assertFalse(Photobucket.login(activity, PhotoServicesServer.USER, "refused"));
        assertFalse(new PhotobucketPhotoSource().isAuthorized(activity));
    }

    @Test
    public void facebookSignsInThroughLoginManagerAndDownloadsTwoPhotos() throws Exception {
        PIOConfig config = new PIOConfig();
        config.setRecipeID("test-recipe");
        config.setFacebookAppId("1234");
        PIO.setConfig(activity, config);
        FacebookPhotoSource source = new FacebookPhotoSource();
        SignIn signIn = new SignIn();
        source.login(activity, signIn);
        Facebook screen = Robolectric.buildActivity(Facebook.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Plays the SDK's login page: it answers with a token of the local user.
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        Object request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken(PhotoServicesServer.TOKEN, "1234", PhotoServicesServer.USER,
                java.util.Collections.singleton("user_photos"), null, null, null, null, null);
        Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
        java.lang.reflect.Method create = result.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        create.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) create.invoke(null, request, token));
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, data);
        assertTrue(signIn.success);
        assertTrue(source.isAuthorized(activity));
        chooseAndDownload(source, 0);
        source.logout(activity);
        assertFalse(source.isAuthorized(activity));
    }

    /** photobucketv2 belongs to the print API; here the stand-in answers it in its place. */
    private void usePhotobucketSignIn() {
        System.setProperty("print.io.live.apiUrl", server.getBaseUrl() + "api/");
        PIOConfig config = new PIOConfig();
        config.setRecipeID("test-recipe");
        PIO.setConfig(activity, config);
    }
}

/*
 * Hosts the billing helper for the launcher screen: onCreate starts its setup, onActivityResult
 * offers every result to it first, and onDestroy disposes of it. The shown picture lives in
 * picture, which is set only through showPicture; that method also enables or disables the buttons
 * that need a picture, and loadPicture decodes the picture again on each use. Restoring purchases
 * chains two async helper calls, an inventory query and then consumption of the "print" item, and
 * reports through toasts. Sharing waits for the storage permission and resumes from
 * onRequestPermissionsResult.
 */
package de.vellalia.deeparteffects.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.vellalia.deeparteffects.app.utils.ServiceApi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import app.billing.IabHelper;
import app.billing.IabResult;
import app.billing.Inventory;
import app.billing.PremiumDialog;
import app.billing.PrintDialog;
import app.billing.Purchase;
import app.sharing.FilterApplier;
import app.sharing.SessionStore;
import app.sharing.ShareUtils;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

/**
 * The app's launcher: shows the picture the app was opened with (or one the user picks) and opens the
 * print shop for it.
 */
public class MainActivity extends Activity {

    /**
     * These codes must differ from the purchase flow's request code, since handleActivityResult
     * sees every result first and would claim a matching one while a purchase is pending.
     */
    public static final int REQUEST_PICK_PICTURE = 1;
    public static final int REQUEST_STORAGE = 2;

    public Uri picture;

    public IabHelper iabHelper;

    /** Tells the user how a purchase ended. */
    public final IabHelper.PurchaseListener purchaseListener = new IabHelper.PurchaseListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Toast.makeText(MainActivity.this, result.message, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Setup is asynchronous: setupDone turns true only once the service connects, which is why
        // onClickRestorePurchases checks it.
        iabHelper = new IabHelper(this);
        iabHelper.startSetup();
        Intent intent = getIntent();
        // A shared picture comes as EXTRA_STREAM; otherwise a view intent's data Uri is used, and
        // null shows the pick button.
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        showPicture(uri != null ? uri : intent.getData());
    }

    public void showPicture(Uri uri) {
        picture = uri;
        // loadPicture reads the picture field, which is why that field is set first.
        Bitmap shown = uri == null ? null : loadPicture();
        if (uri != null && shown == null) {
            // a picture that cannot be decoded counts as none
            Toast.makeText(this, R.string.host_picture_unreadable, Toast.LENGTH_SHORT).show();
            // Clearing uri here makes the lines below show the pick button and disable the
            // actions, as when there is no picture.
            picture = uri = null;
        }
        ImageView imageView = (ImageView) findViewById(R.id.imageview_picture);
        imageView.setImageBitmap(shown);
        findViewById(R.id.button_pick_picture).setVisibility(uri == null ? View.VISIBLE : View.GONE);
        // Print, filter and share all use picture or loadPicture, so they are enabled only when
        // there is a readable picture.
        for (int id : new int[] {R.id.button_print, R.id.button_filter, R.id.button_share}) {
            findViewById(id).setEnabled(uri != null);
        }
    }

    public void onClickPickPicture(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_PICTURE);
    }

    public void onClickPrint(View view) {
        ShareUtils.openStore(picture.toString(), this, FirebaseAnalytics.getInstance(this));
    }

    public void onClickPremium(View view) {
        new PremiumDialog(this, iabHelper, purchaseListener).show();
    }

    public void onClickBuyPrint(View view) {
        new PrintDialog(this, iabHelper, purchaseListener).show();
    }

    /** Restores an owned print purchase and consumes it (a bought print is used once; premium is kept). */
    public void onClickRestorePurchases(View view) {
        if (!iabHelper.setupDone) {
            Toast.makeText(this, "Could not initialize Play Store", Toast.LENGTH_SHORT).show();
            return;
        }
        iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // A failed query and an inventory without the "print" sku both end here, each with
                // its own message.
                if (result.isFailure() || !inventory.purchaseMap.containsKey("print")) {
                    Toast.makeText(MainActivity.this, result.isFailure() ? result.message
                            : getString(R.string.host_nothing_to_restore), Toast.LENGTH_SHORT).show();
                    return;
                }
                iabHelper.consumeAsync(Collections.singletonList(inventory.purchaseMap.get("print")),
                        new IabHelper.MultiConsumeListener() {
                            @Override
                            public void onConsumeMultiFinished(List purchases, List results) {
                                // restored counts the successful results in the list the consume
                                // task hands back.
                                int restored = 0;
                                for (Object consumed : results) {
                                    restored += ((IabResult) consumed).isSuccess() ? 1 : 0;
                                }
                                Toast.makeText(MainActivity.this, getString(R.string.host_purchases_restored,
                                        restored), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    /**
     * Sepia is drawn into the view only; picture is unchanged, so share and print still use the
     * unfiltered image.
     */
    public void onClickFilter(View view) {
        ((ImageView) findViewById(R.id.imageview_picture)).setImageBitmap(
                new FilterApplier(this).applyFilter(loadPicture(), new GPUImageSepiaToneFilter()));
    }

    public void onClickArtSession(View view) {
        // On success the toast shows SessionStore.sessionId, where createSession's handler stores
        // the new id.
        ServiceApi.createSession(this, new SessionStore.SessionCallback() {
            @Override
            public void onSessionResult(boolean success) {
                Toast.makeText(MainActivity.this, success ? getString(R.string.host_session_started, SessionStore.sessionId)
                        : getString(R.string.host_session_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Asks for the storage permission first when it is missing (saveBitmap needs it) and shares once granted. */
    public void onClickShare(View view) {
        if (!ShareUtils.hasStoragePermission(this)) {
            // only reached from API 23 on: before that, hasStoragePermission is true
            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            return;
        }
        // The picture is decoded again from picture, so a filter shown on screen is not part of
        // the shared, watermarked copy.
        ShareUtils.shareImage(this, ShareUtils.addWatermark(this, loadPicture()), "launcher");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant for the storage request retries the share; a denial or an empty result does
        // nothing.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onClickShare(null);
        }
    }

    /** The shown picture as a bitmap (a plain path, or a content or file Uri). */
    public Bitmap loadPicture() {
        // A Uri without a scheme is taken as a plain file path and decoded straight from disk.
        if (picture.getScheme() == null) {
            return BitmapFactory.decodeFile(picture.getPath());
        }
        try (InputStream in = getContentResolver().openInputStream(picture)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A stream that cannot be opened gives null, which showPicture treats as an unreadable
            // picture.
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds the billing service; a purchase result that arrives later finds no listener.
        iabHelper.dispose();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper gets each result first and claims only the result of its own purchase flow.
        if (iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode == REQUEST_PICK_PICTURE && resultCode == RESULT_OK && data != null) {
            showPicture(data.getData());
        }
    }
}

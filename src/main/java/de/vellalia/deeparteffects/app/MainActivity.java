package de.vellalia.deeparteffects.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.sharing.ShareUtils;

/**
 * The app's launcher: shows the picture the app was opened with (or one the user picks) and opens the
 * print shop for it.
 */
public class MainActivity extends Activity {

    public static final int REQUEST_PICK_PICTURE = 1;

    public Uri picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        showPicture(uri != null ? uri : intent.getData());
    }

    public void showPicture(Uri uri) {
        picture = uri;
        ImageView imageView = (ImageView) findViewById(R.id.imageview_picture);
        imageView.setImageURI(uri);
        findViewById(R.id.button_pick_picture).setVisibility(uri == null ? View.VISIBLE : View.GONE);
        findViewById(R.id.button_print).setEnabled(uri != null);
    }

    public void onClickPickPicture(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_PICTURE);
    }

    public void onClickPrint(View view) {
        ShareUtils.openStore(picture.toString(), this, FirebaseAnalytics.getInstance(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_PICTURE && resultCode == RESULT_OK && data != null) {
            showPicture(data.getData());
        }
    }
}

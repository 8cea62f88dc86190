/*
 * Base for photo sources that shows a login dialog titled with the source's name and opens a plain
 * URL connection for image downloads. Subclasses supply the rest of PhotoSource, including
 * getName.
 */
package print.io.photosource.defaultgenericimpl;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import print.io.photosource.PhotoSource;

public abstract class DefaultPhotoSource implements PhotoSource {

    public static final long serialVersionUID = 3105511256610769205L;

    public void showLoginDialog(FragmentActivity activity,
                                DialogPhotoSourceLogin.DialogPhotoSourceLoginCallback callback) {
        DialogPhotoSourceLogin dialog = new DialogPhotoSourceLogin();
        dialog.setPhotoSourceName(getName(activity));
        dialog.setLoginCallback(callback);
        // The dialog is shown under its class name as the fragment tag.
        dialog.show(activity.getSupportFragmentManager(),
                DialogPhotoSourceLogin.class.getName());
    }

    @Override
    public HttpURLConnection openConnectionForImageDownload(Context context, String urlRemoteFile) throws IOException {
        URL url = new URL(urlRemoteFile);
        // openConnection does not connect yet. http and https URLs yield an HttpURLConnection,
        // while another scheme makes this cast throw, and a malformed URL throws
        // MalformedURLException.
        return (HttpURLConnection)url.openConnection();
    }

}

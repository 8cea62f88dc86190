/*
 * Stores one layer's image state: the bitmap, the matrix that maps the source image into the
 * layer, the photo it came from, and an integer bitmap-manager scale. It converts that state to
 * and from a Parcel and to and from JSON. The two formats differ: the bitmap goes into the Parcel
 * but never into JSON. rescale builds a separate container that crops a bitmap to fill a layer
 * slot and records the matching transform.
 */
package print.io.beans.producttemplate;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.ViewUtils;
import print.io.beans.GenericPhoto;

/**
 * Holds an image on a layer together with its transformation matrix.
 */
public class LayerImageContainer implements Parcelable, Cloneable {

  /**
   * Starts with no bitmap or photo, an identity matrix and a scale of 1. rescale relies on these
   * defaults for every field it does not set.
   */
  public LayerImageContainer() {
    bitmap = null;
    matrix = new Matrix();
    photoData = null;
    bitmapManagerScale = 1;
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them: int scale, bitmap, nine matrix
   * floats, photo. Changing either side alone corrupts every field after the change.
   */
  public LayerImageContainer(Parcel p) {
    bitmapManagerScale = p.readInt();
    bitmap = p.readParcelable(Bitmap.class.getClassLoader());
    float[] tmp = new float[9];
    p.readFloatArray(tmp);
    matrix = new Matrix();
    matrix.setValues(tmp);
    photoData = p.readParcelable(GenericPhoto.class.getClassLoader());
  }

  /**
   * The bitmap is never restored here and stays null. A missing "bitmapManagerScale" gives 0, not
   * the default constructor's 1. A missing "matrix" leaves the identity matrix. Entries missing
   * from a short array become NaN through optDouble.
   */
  public LayerImageContainer(JSONObject json) {
    bitmapManagerScale = json.optInt("bitmapManagerScale");
    matrix = new Matrix();
    JSONArray matrixArray = json.optJSONArray("matrix");
    if (matrixArray != null) {
      float[] tmpFloat = new float[9];
      for (int i = 0; i < tmpFloat.length; i++) {
        tmpFloat[i] = (float) matrixArray.optDouble(i);
      }
      matrix.setValues(tmpFloat);
    }
    JSONObject photoDataJsonObject = json.optJSONObject("photoData");
    if (photoDataJsonObject != null) {
      photoData = new GenericPhoto(photoDataJsonObject);
    }
  }

  @Override
  public Object clone() {
    return ViewUtils.copy(this);
  }

  /**
   * A null source is ignored. The current bitmap goes to ViewUtils.recycle before the source's
   * bitmap reference is taken, so both containers then share one bitmap and one photo object. The
   * matrix alone is copied into a new instance, and it is only replaced when the source has one.
   */
  public void copyFrom(LayerImageContainer lic) {
    if (lic != null) {
      ViewUtils.recycle(bitmap);
      bitmap = lic.bitmap; // todo: should we copy this too ?
      if (lic.matrix != null) {
        matrix = new Matrix(lic.matrix);
      }
      photoData = lic.photoData;
      bitmapManagerScale = lic.bitmapManagerScale;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Center-crops bm so it covers the layer's slot and builds a new container; the fields of this
   * instance are not read. Example: layer 100x50 with scale 2 gives a 200x100 slot. A 400x100
   * bitmap gives widthScale 0.5 and heightScale 1.0, so scale is 1.0 and the height branch runs.
   * That branch keeps 400x100 and crops at x=100, y=0.
   */
  public LayerImageContainer rescale(Bitmap bm, Layer renderLayer, float _bitmapManagerScale) {

    LayerImageContainer rescaledContainer = new LayerImageContainer();
    final double width = Math.ceil(renderLayer.getWidth() * _bitmapManagerScale);
    final double height = Math.ceil(renderLayer.getHeight() * _bitmapManagerScale);
    final double bitmapWidth = bm.getWidth();
    final double bitmapHeight = bm.getHeight();
    double widthScale = width / bitmapWidth;
    double heightScale = height / bitmapHeight;
    float scale = (float) Math.max(widthScale, heightScale);

    Bitmap scaledBitmap;
    int cropx = 0;
    int cropy = 0;
    // The larger ratio decides the fit. Scaling by it makes one side match the slot exactly and
    // the other overflow, so the crop only ever trims the overflowing axis.
    if (widthScale >= heightScale) {
      // we need to scale to the width, then center the height
      double scaledWidth = bitmapWidth * width / bitmapWidth;
      double scaledHeight = bitmapHeight * width / bitmapWidth;
      scaledBitmap = Bitmap.createScaledBitmap(bm, (int) scaledWidth, (int) scaledHeight, true);
      cropx = (int) ((scaledWidth - width) / 2d);
      cropy = (int) ((scaledHeight - height) / 2d);
    } else {
      // scale to the height
      double scaledWidth = bitmapWidth * height / bitmapHeight;
      double scaledHeight = bitmapHeight * height / bitmapHeight;
      scaledBitmap = Bitmap.createScaledBitmap(bm, (int) scaledWidth, (int) scaledHeight, true);
      cropx = (int) ((scaledWidth - width) / 2d);
      cropy = (int) ((scaledHeight - height) / 2d);
    }
    Log.i("RescalePreviewBitmap", "Scaled bitmap : " + scaledBitmap.getWidth() + " x " + scaledBitmap.getHeight());
    Log.i("RescalePreviewBitmap", "Offset: x=" + cropx + " y=" + cropy);
    Log.i("RescalePreviewBitmap", "Slot size: " + ((int) width) + " x " + ((int) height));
    // Cuts the slot-sized window out of the centered scaled bitmap. The crop offsets were
    // truncated to int, which can shift the window by under a pixel.
    rescaledContainer.bitmap = Bitmap.createBitmap(scaledBitmap, cropx, cropy, (int) width, (int) height);
    // set the transformation
    rescaledContainer.matrix = new Matrix();
    // Translating by -crop/scale before scaling maps a source pixel x to x*scale - cropx. In the
    // example, source x=100 lands at 0 in the cropped bitmap.
    rescaledContainer.matrix.setTranslate(-cropx / scale, -cropy / scale);
    rescaledContainer.matrix.postScale(scale, scale);
    return rescaledContainer;
  }

  public JSONObject toJson() {
    JSONObject json = new JSONObject();

    try {
      // putOpt skips null values, and a JSONException only prints its stack trace, so callers may
      // receive a partly filled object.
      json.putOpt("bitmapManagerScale", bitmapManagerScale);
      if (matrix != null) {
        JSONArray matrixArray = new JSONArray();
        float[] tmpFloat= new float[9];
        matrix.getValues(tmpFloat);
        for (float aTmpFloat : tmpFloat) {
          matrixArray.put(aTmpFloat);
        }
        json.putOpt("matrix", matrixArray);
      }
      if (photoData != null) {
        json.putOpt("photoData", photoData.toJson());
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  @Override
  public void writeToParcel(Parcel p, int flags) {
    p.writeInt(bitmapManagerScale);
    p.writeParcelable(bitmap, 0);
    float[] tmp = new float[9];
    // A null matrix is written as nine zeros, so the reading constructor gets an all-zero matrix
    // rather than null.
    if (matrix != null) {
      matrix.getValues(tmp);
    }
    p.writeFloatArray(tmp);
    p.writeParcelable(photoData, 0);
  }

  public Bitmap bitmap;
  public Matrix matrix;

  public GenericPhoto photoData;

  public int bitmapManagerScale;

  public static final Creator<LayerImageContainer> CREATOR = new Creator<LayerImageContainer>() {
    @Override
    public LayerImageContainer createFromParcel(Parcel p) {
      return new LayerImageContainer(p);
    }

    @Override
    public LayerImageContainer[] newArray(int size) {
      return new LayerImageContainer[size];
    }
  };
}

package print.io;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.CustomizeProduct;
import print.io.beans.GenericPhoto;
import print.io.beans.cart.CartItem;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.Space;
import print.io.beans.productvariants.Image;
import print.io.beans.productvariants.OrderItem;
import print.io.piopublic.ProductType;
import print.io.piopublic.Screen;

/**
 * AsyncTask class used as a worker for uploading product images.
 * Then after the upload, we build the list of OrderItems (containing images and other information).
 */
public class ImageUploadTask extends AsyncTask<String, Void, List<OrderItem>> {

    public static final Logger LOG = new Logger(ImageUploadTask.class);

    // Maps the original image urls to their uploaded urls, so that
    // the same image is not uploaded twice in the same task
    public Map<String,String> uploadedUrls;

    public Context context;

    public List<CartItem> cartItems;
    public List<OrderItem> orderItems;

    // The list of the final Order Items
    public List<OrderItem> resultItems;

    public int completedCount;

    public int totalImageCount;

    public UploadListener listener;

    /**
     * totalImageCount must equal the number of completedCount increments in buildImages, or
     * progress never reaches the total. It counts image layers plus one preview per
     * customize-screen item. Example: items with 3 and 1 image layers, only the first a customize
     * product, gives 3 + 1 + 1 = 5.
     */
    public ImageUploadTask(Context context, List<CartItem> cartItems, List<OrderItem> orderItems) {
        super();
        this.context = context;
        this.cartItems = cartItems;
        this.orderItems = orderItems;
        // Runs before any upload, so photos uploaded in an earlier run are reused for identical
        // originals in every cart item.
        buildUploadedUrlMap();
        this.totalImageCount = 0;
        for (CartItem cartItem :cartItems) {
            this.totalImageCount += cartItem.getCustomizeProduct().getTotalImageLayersCount();

            // add 1 to image count for the product preview layer (only on product types that use customize screen)
            ProductType productType = CartUtils.getProductTypeById(context, cartItem.getProductId());
            if (CartUtils.getScreen(productType) == Screen.CUSTOMIZE_PRODUCT) {
                this.totalImageCount += 1;
            }
        }

        this.resultItems = new ArrayList<OrderItem>();
    }

    /**
     * Returns null if the task is cancelled or any image layer fails, and the images built so far
     * are dropped. Each image layer adds exactly one to completedCount, whichever path it takes.
     * previewImageUploaded is local, so each call can take its own preview.
     */
    private List<Image> buildImages(CustomizeProduct customizeProduct, CartItem cartItem) {
        List<Image> images = new ArrayList<Image>();
        boolean previewImageUploaded = false;

        for (Space space : customizeProduct.getSpaces()) {
            for (Layer layer : space.getLayers()) {
                if (isCancelled()) {
                    return null;
                }
                else {
                    if (layer.getType() == Layer.LayerType.IMAGE) {
                        boolean procFailed = false;
                        final LayerImageContainer layerImgContainer = layer.getContainer();
                        if (layerImgContainer == null) {
                            LOG.error("layer.container == null");
                            procFailed = true;
                        }
                        else {
                            final GenericPhoto genericPhoto = layerImgContainer.photoData;
                            if (genericPhoto == null) {
                                LOG.error("layer.container.photoData == null");
                                procFailed = true;
                            }
                            else {
                                // Check if the image has been uploaded already
                                final String alreadyUploadedUrl = genericPhoto.getUploadedImageUrl();
                                // An existing upload still counts as a completed step, so the
                                // tally keeps matching totalImageCount.
                                if(StringUtils.isNotBlank(alreadyUploadedUrl)) {
                                    LOG.info("Image already uploaded:"+alreadyUploadedUrl);

                                    completedCount++;
                                    publishProgress();

                                    continue;   // no need for further processing
                                }
                                else if (!ContentUriResolver.isLocalUri(genericPhoto.getImageUrl()) && genericPhoto.isImageUrlPubliclyAccessible()) {
                                    // add the url path only if image is not a Content URI
                                    genericPhoto.setUploadedImageUrl(genericPhoto.getImageUrl());
                                    LOG.info("Image publicly available:"+genericPhoto.getUploadedImageUrl());

                                    completedCount++;
                                    publishProgress();

                                    continue;   // no need for further processing
                                }

                                // Image has not been uploaded already, check if the same image has already been uploaded in the task
                                String originalUrl = genericPhoto.getImageUrl();
                                // Keyed by the original image url. A null here means no upload for
                                // this original, in this run or a previous one.
                                String uploadedUrl = uploadedUrls.get(originalUrl);

                                if(uploadedUrl!=null) {
                                    genericPhoto.setUploadedImageUrl(uploadedUrl);
                                    LOG.info("Reusing already uploaded image:"+genericPhoto.getUploadedImageUrl());

                                    completedCount++;
                                    publishProgress();

                                    continue;   // no need for further processing
                                }
                                else {
                                    // Upload new image from a prepared local file
                                    LOG.info("Uploading new image...");
                                    // The returned value is used as a local file path, because
                                    // uploadFile opens it with new File.
                                    String filePath = PhotoUploadHelper.prepareFile(context, genericPhoto);

                                    // image upload operation is a blocking operation
                                    UploadResult result = uploadWithRetry(filePath);

                                    if (result.isSuccessful()) {
                                        // upload process was successful, store the uploaded URL path
                                        genericPhoto.setUploadedImageUrl(result.getUrl());
                                        // Stored under the original url so later layers showing
                                        // the same photo take the reuse branch above.
                                        uploadedUrls.put(genericPhoto.getImageUrl(), genericPhoto.getUploadedImageUrl());

                                        // Fires only for fresh uploads, never for reused, skipped
                                        // or public images.
                                        notifyImageUploaded();

                                        LOG.info("Upload complete:" + result.getUrl());

                                        completedCount++;
                                        publishProgress();
                                    }
                                    else {
                                        LOG.error("Photo upload failed (" + filePath + ")");
                                        procFailed = true;
                                    }
                                }
                            }
                        }

                        // One failed layer aborts the whole build. Photos uploaded before it keep
                        // their uploadedImageUrl, so a later run skips them.
                        if (procFailed) {
                            return null;
                        }
                    }
                }
            }

            // Checked again after the layers so a cancel during the last upload stops before the
            // preview upload.
            if (isCancelled()) {
                return null;
            }

            // setup preview image
            String previewUrl = "";
            ProductType productType = CartUtils.getProductTypeById(context, cartItem.getProductId());
            // The preview is taken only for customize-screen products with a non-blank product
            // image, and only for the first space processed in this call.
            if (!previewImageUploaded && CartUtils.getScreen(productType) == Screen.CUSTOMIZE_PRODUCT && StringUtils.isNotBlank(cartItem.getProductImage())) {
                previewUrl = cartItem.getProductImage();
                // Only paths containing this marker are uploaded. Any other value is used as the
                // preview url unchanged.
                if (previewUrl.contains("PIO_ProductLayoutImages")) {
                    LOG.info("Product Preview - Uploading image...");

                    // image upload operation is a blocking operation
                    UploadResult result = uploadWithRetry(previewUrl);

                    if (result.isSuccessful()) {
                        // upload process was successful, store the uploaded URL path
                        previewUrl = result.getUrl();
                        LOG.info("Product Preview - Upload complete:" + result.getUrl());
                    }
                    else {
                        LOG.error("Product Preview - Upload failed (" + previewUrl + ")");
                        // A preview failure is not fatal. The order images go out with an empty
                        // preview url.
                        previewUrl = "";    // use no preview, the order images are still built
                    }
                }
                else {
                    // use the existing image as preview image without uploading it
                    LOG.info("Product Preview - Using existing image");
                }

                previewImageUploaded = true; // for products with multiple spaces, use only the first space as preview image
                // This counts even when the preview upload failed or was skipped, matching the
                // single +1 added in the constructor.
                completedCount++;
                publishProgress();
            }

            // export the image manipulation settings of the space
            JSONObject imgManip = space.exportImgManip(context, productType);

            // Important: duplicate spaces by quantity as Image
            int index = 0;
            // One Image per unit of space quantity, all sharing the same preview and settings.
            // index restarts at 0 for every space. Example: quantity 3 gives indexes 0, 1 and 2.
            for (int i=0; i<space.getQuantity(); i++) {
                images.add(new Image(index++, previewUrl, imgManip.toString(), ""));
            }

            // special case for Throw pillows product type (single-space)
            // add extra layer using solid background color + space.backgroundColor
            if (productType == ProductType.THROW_PILLOWS) {
                // The canvas is added only when the product has exactly one space. It takes the
                // next index, e.g. 2 after a quantity of 2.
                if(cartItem.getCustomizeProduct().getSpaces().size()==1) {
                    LOG.info("Adding extra layer for Throw pillows - uploading solid background");

                    JSONObject solidCanvas = createCanvasJson(space.getBackgroundColor(), space.getPrintWidth(), space.getPrintHeight());
                    images.add(new Image(index++, "", solidCanvas.toString(), ""));
                }
            }
        }

        return images;
    }

    /**
     * Builds {"name":"canvas","settings":{...},"commands":[convert to jpg]}. Height and width are
     * written as strings, e.g. 1200 becomes "1200". color is left out when blank. Returns null if
     * JSON building throws.
     */
    private JSONObject createCanvasJson(final String backgroundColor, final int width, final int height) {
        JSONObject imgManip = null;
        try {
            imgManip = new JSONObject();
            imgManip.put("name", "canvas");
            {
                JSONObject imgManipSettings = new JSONObject();
                imgManipSettings.put("height", Integer.toString(height));
                imgManipSettings.put("width", Integer.toString(width));
                if (StringUtils.isNotBlank(backgroundColor)) {
                    final String color = CartUtils.toHexColor(backgroundColor);
                    imgManipSettings.put("color", color);
                }
                imgManip.put("settings", imgManipSettings);
            }

            {
                JSONArray jsonImgManipCommands = new JSONArray();
                JSONObject jsonConvertCommand = new JSONObject();
                jsonConvertCommand.put("name", "convert");
                jsonConvertCommand.put("index", 999);
                JSONObject jsonImgmanArgs = new JSONObject();
                jsonImgmanArgs.put("format", "jpg");
                jsonConvertCommand.put("args", jsonImgmanArgs);
                jsonImgManipCommands.put(jsonConvertCommand);
                imgManip.put("commands", jsonImgManipCommands);
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return imgManip;
    }

    // Helper/wrapper method for uploading image "file" with up to 3 attempts
    // when upload fails
    private UploadResult uploadWithRetry(String filePath) {
        LOG.info("Uploading file... (URL: "+filePath+")");

        UploadResult lastCallResult = null;
        // ++retryCount<4 runs the body with retryCount 1, 2 and 3, so there are at most 3
        // attempts. The result is never null because the body always runs at least once.
        for (int retryCount=0; ++retryCount<4;) {
            // Image upload operation is a blocking call. We retry upload when
            // upload fails (but not when the file does not exist at all)
            lastCallResult = uploadFile(filePath);
            if (lastCallResult.isSuccessful()) {
                LOG.info("File has been uploaded successfully");
                break;  // done, file has been uploaded successfully
            }
            else if (lastCallResult.getStatus() == UploadStatus.UPLOAD_FAILED_FILE_DOES_NOT_EXIST) {
                break;  // retrying would not be worth it (file does not exist at all)
            }

            try {
                // The pause also follows the third failed attempt, delaying the return by a
                // second. An interrupt is swallowed, so it does not shorten the wait.
                Thread.sleep(1000); // prevent immediate consecutive call
            } catch (InterruptedException e) {
                // ignore
            }
        }

        return lastCallResult;
    }

    // Helper for collecting the already uploaded images of the shopping cart items
    private void buildUploadedUrlMap() {
        // Rebuilt from scratch on every call, so entries added during an earlier run are dropped.
        uploadedUrls = new HashMap<String, String>();

        for (CartItem cartItem : cartItems) {
            final CustomizeProduct customizeProduct = cartItem.getCustomizeProduct();
            for (Space space : customizeProduct.getSpaces()) {
                for (Layer layer : space.getLayers()) {
                    if (layer.getType() == Layer.LayerType.IMAGE) {
                        final LayerImageContainer layerImgContainer = layer.getContainer();
                        if (layerImgContainer != null) {
                            final GenericPhoto genericPhoto = layerImgContainer.photoData;
                            if (genericPhoto != null) {
                                final String uploadedImageUrl = genericPhoto.getUploadedImageUrl();
                                if (StringUtils.isNotBlank(uploadedImageUrl)) {
                                    // If two layers share an original url but have different
                                    // uploaded urls, the later layer's value wins.
                                    uploadedUrls.put(genericPhoto.getImageUrl(), uploadedImageUrl);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    // Upload attempt status
    public enum UploadStatus {
        UPLOAD_SUCCESSFUL,
        UPLOAD_FAILED,
        UPLOAD_FAILED_FILE_DOES_NOT_EXIST
    }

    // Upload result representation. The url is set only when the upload succeeded
    public static class UploadResult {
        public UploadStatus status;
        public String url;

        public UploadResult(UploadStatus status) {
            this.status = status;
        }

        public UploadStatus getStatus() {
            return status;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setStatus(UploadStatus status) {
            this.status = status;
        }

        public String getUrl() {
            return url;
        }

        public boolean isSuccessful() {
            return this.status == UploadStatus.UPLOAD_SUCCESSFUL;
        }
    }

    // Uploads file to the storage bucket and returns a generated url to it
    public static UploadResult uploadFile(String filePath) {
        // Starts as failed, so any path that does not reach the success line reports a failure.
        UploadResult result = new UploadResult(UploadStatus.UPLOAD_FAILED);

        File fileToUpload = new File(filePath);

        // A missing file gets its own status so uploadWithRetry stops at once instead of retrying.
        if(fileToUpload.exists()) {
            try {
                BasicAWSCredentials credentials = new BasicAWSCredentials(ApiKeys.Credentials.getAccessKey(), ApiKeys.Credentials.getSecretKey());
                ClientConfiguration clientConfiguration = new ClientConfiguration();
                // signed as S3 itself signs: the photo goes as a plain body (no aws-chunked framing)
                clientConfiguration.setSignerOverride("S3SignerType");
                StaticCredentialsProvider credentialsProvider = new StaticCredentialsProvider(credentials);
                AmazonS3Client client = new AmazonS3Client(credentialsProvider, clientConfiguration);
                // the storage endpoint is a setting (ApiKeys.Storage), addressed path-style
                client.setEndpoint(ApiKeys.Storage.getEndpoint());
                client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());

                Calendar cal = Calendar.getInstance();
                // The name joins the current millis, the device serial and a random fraction to
                // keep names distinct between devices and calls.
                String filename = String.valueOf(cal.getTimeInMillis()) + Build.SERIAL + Math.random() + ".jpg";
                // upload the file to the bucket
                client.putObject(new PutObjectRequest("printio-api", filename, fileToUpload));

                // the generated url serves the file as a jpeg image and expires after 120 days
                ResponseHeaderOverrides metadata = new ResponseHeaderOverrides();
                metadata.setContentType("image/jpeg");
                GeneratePresignedUrlRequest presignedUrlRequest = new GeneratePresignedUrlRequest("printio-api", filename);
                // cal is moved forward only after the filename was built, so the name keeps the
                // upload-time millis.
                cal.add(Calendar.DAY_OF_YEAR, 120);
                presignedUrlRequest.setExpiration(new Date(cal.getTimeInMillis()));
                presignedUrlRequest.setResponseHeaders(metadata);

                result.setUrl(client.generatePresignedUrl(presignedUrlRequest).toString());
                result.setStatus(UploadStatus.UPLOAD_SUCCESSFUL);
            }
            catch (Exception e) {
                // Every exception collapses into plain UPLOAD_FAILED, which uploadWithRetry
                // retries.
                result.setStatus(UploadStatus.UPLOAD_FAILED);
            }
        }
        else {
            result.setStatus(UploadStatus.UPLOAD_FAILED_FILE_DOES_NOT_EXIST);
        }

        return result;
    }

    /*
     * Uploads the product images from each of the shopping cart items
     * (only if the item contains images that need to be uploaded!)
     */
    public List<OrderItem> uploadItems(String... params) {
        // fire initial progress bar value event
        publishProgress();

        // params is ignored. Returns null on cancel, on any failed build or on an exception. When
        // totalImageCount is 0, it returns an empty list and no OrderItems at all.
        try {
            // do nothing when total image count == 0
            if(totalImageCount!=0) {
                // cartItems and orderItems are read as parallel lists, so orderItems must be at
                // least as long as cartItems.
                for (int i = 0; i<cartItems.size(); i++) {
                    CartItem cartItem = cartItems.get(i);
                    OrderItem orderItem = orderItems.get(i);
                    boolean submitAsSingleItem = false;
                    {
                        // For these product types, the product is split into one OrderItem per space
                        // (a clone of the product with one Space and the same quantity as the original space)

                        ProductType productType = CartUtils.getProductTypeById(context, cartItem.getProductId());
                        // Each space becomes its own OrderItem, built from a clone so the cart
                        // item's own product keeps all its spaces.
                        if(CartUtils.isMetalOrPrints(productType)) {
                            List<Space> spaces = cartItem.getCustomizeProduct().getSpaces();
                            for (Space space : spaces) {
                                try {
                                    // Important: We use a cloned CustomizeProduct in order to make separate orders for the spaces
                                    CustomizeProduct customizeProductSplit = (CustomizeProduct) cartItem.getCustomizeProduct().clone();
                                    // First store the quantity of the original space
                                    int originalQuantity = space.getQuantity();
                                    // and then set a single space/quantity
                                    customizeProductSplit.setSingleSpace(space);

                                    // create the images (based on the image manipulation settings included in the Space object)
                                    List<Image> images = buildImages(customizeProductSplit, cartItem);
                                    // if image list returned successfully
                                    if (images != null) {
                                        // create new OrderItem (generated from the original one)
                                        OrderItem spaceItem = new OrderItem(orderItem.getSku(),
                                                originalQuantity,
                                                orderItem.getProductName(),
                                                orderItem.getTemplateName(),
                                                orderItem.getProductPrice(),
                                                orderItem.getShipCarrierMethodId());

                                        spaceItem.setImages(images);
                                        resultItems.add(spaceItem);
                                    } else {
                                        // Aborts the whole upload. Entries already in resultItems
                                        // stay there, but the caller gets null.
                                        return null;
                                    }
                                }
                                catch (CloneNotSupportedException e) {
                                    // A product that cannot be cloned skips that space without
                                    // failing, and no OrderItem is made for it.
                                    e.printStackTrace();
                                }
                            }
                        }
                        else {
                            submitAsSingleItem = true;
                        }
                    }

                    // create the images (based on the image manipulation settings included in the Space object)
                    if (submitAsSingleItem) {
                        List<Image> images = buildImages(cartItem.getCustomizeProduct(), cartItem);
                        // if image list returned successfully
                        if (images != null) {
                            // The caller's OrderItem is changed in place and added as the result.
                            orderItem.setImages(images);
                            resultItems.add(orderItem);
                        } else {
                            // cancelled or failed, exit immediately
                            return null;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // Logged at info level, reported, and turned into the same null result as a cancel.
            ImageUploadTask.LOG.info("An error has occurred while uploading images.", e);
            CrashReporter.sendExceptionReport(context, e, "Error while uploading images");
            return null;
        }

        return resultItems;
    }

    // Called after the AsyncTask has been executed
    public void onResultsReady(List<OrderItem> results) {
        // The listener only learns that the task ended, not whether results is null.
        if (listener != null) {
            listener.onFinished();
        }
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void onProgress(Void... values) {
        reportProgress();
    }

    /**
     * Returns the number of upload actions that have been completed so far
     */
    public int getCompletedCount() {
        return completedCount;
    }

    private void reportProgress() {
        if (listener != null) {
            // The last step is never reported as progress. onFinished marks completion instead.
            if(completedCount<totalImageCount) {
                // report progress only when not completed
                listener.onProgress(completedCount, totalImageCount);
            }
        }
    }

    private void notifyImageUploaded() {
        if (listener != null) {
            listener.onImageUploaded();
        }
    }

    public interface UploadListener {

        public void onImageUploaded();

        public void onProgress(int completedCount, int totalImageCount);

        public void onFinished();
    }

    public int getTotalImageCount() {
        return totalImageCount;
    }

	@Override
	public void onPreExecute() {
	}

	@Override
	public List<OrderItem> doInBackground(String... params) {
		return uploadItems(params);
	}

	@Override
	public void onPostExecute(List<OrderItem> result) {
		onResultsReady(result);
	}

	@Override
	public void onProgressUpdate(Void... values) {
		onProgress(values);
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		// AsyncTask calls onCancelled instead of onPostExecute, so onFinished is not fired after a
		// cancel. This reset is the only change on cancel.
		totalImageCount = 0;
		completedCount = 0;
	}

}

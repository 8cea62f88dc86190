/*
 * Calls PrintApi from an SDK activity acting as the task owner and records each answer in a Result
 * callback. Callbacks are delivered on the main looper, so it is run by hand until an answer or
 * error arrives. One test stops the server after a first products call, to show the second call is
 * answered from the cache. The other asks for an unknown product's variants to reach the error
 * path.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import localserver.PrintApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductsResponse;

/** PrintApi's calls from a real SDK screen, against the local print API server. */
@RunWith(RobolectricTestRunner.class)
public class PrintApiTest {

    private PrintApiServer server;
    private TaskOwner owner;

    /** Records what reaches the caller. */
    static class Result<T> extends ResponseCallback<T> {
        T response;
        boolean failed;

        @Override
        public void onResponse(T response) {
            this.response = response;
        }

        @Override
        public void onError() {
            failed = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new PrintApiServer(0);
        server.useForSdk();
        PrintApi.clearCache();
        PIOConfig config = new PIOConfig();
        config.setRecipeID("test-recipe");
        PIO.setConfig(RuntimeEnvironment.getApplication(), config);
        // Only create() is run: the activity serves as the TaskOwner without being started or
        // resumed.
        owner = Robolectric.buildActivity(ActivityAbout.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the UI thread until the callback has its answer (10 s at most). */
    private static <T> Result<T> await(Result<T> result) throws InterruptedException {
        // At most 1000 passes of 10 ms. The result is returned even when nothing arrived, leaving
        // the caller's assertion to fail.
        for (int i = 0; i < 1000 && result.response == null && !result.failed; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    @Test
    public void aSecondProductsCallIsServedFromTheCache() throws Exception {
        Result<ProductsResponse> first = new Result<>();
        PrintApi.getAllProducts(owner, first);
        await(first);
        // With the server stopped, the second answer can only come from the cache.
        server.stop();

        Result<ProductsResponse> second = new Result<>();
        PrintApi.getAllProducts(owner, second);

        assertEquals(first.response.getProducts().size(), await(second).response.getProducts().size());
    }

    @Test
    public void aFailedResponseReachesOnError() throws Exception {
        Result<ProductVariantsResponse> variants = new Result<>();
        PrintApi.getProductVariants(999, owner, variants);

        assertTrue(await(variants).failed);
        // responseCode is inherited from ResponseCallback; the server answers 404 for product id
        // 999.
        assertEquals(404, variants.responseCode);
    }
}

package print.io;

/**
 * Warms the product cache in the background after a screen has loaded.
 */
public class ProductsReloader implements Runnable {

    public final TaskOwner owner;

    public ProductsReloader(TaskOwner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs on the thread that executes this runnable, with owner passed to the cache call.
        PrintApi.cacheAllProducts(owner);
    }
}

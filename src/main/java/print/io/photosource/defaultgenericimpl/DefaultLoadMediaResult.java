/*
 * Holds the output of one media load: the items, a message, and whether more media can be fetched.
 * It exposes them through LoadMediaResult and lets constructors or setters fill them in. Fields
 * that no constructor sets stay null or false.
 */
package print.io.photosource.defaultgenericimpl;

import java.util.List;

import print.io.photosource.defaultgenericimpl.items.Item;

/**
 * DefaultLoadMediaResult is a {@link DefaultPhotoSourceNavigator.LoadMediaResult} implementation
 * for usage with the {@link DefaultPhotoSourceNavigator}.
 */
public class DefaultLoadMediaResult implements DefaultPhotoSourceNavigator.LoadMediaResult {
    public String message;
    public List<? extends Item> items;
    /**
     * Defaults to false, so the constructors that don't take it report that no more media is
     * available.
     */
    public boolean hasMore;

    public DefaultLoadMediaResult() {

    }

    public DefaultLoadMediaResult(List<? extends Item> items) {
        this.items = items;
    }

    public DefaultLoadMediaResult(List<? extends Item> items, boolean hasMore) {
        this.items = items;
        this.hasMore = hasMore;
    }

    public DefaultLoadMediaResult(String message) {
        this.message = message;
    }

    public DefaultLoadMediaResult(List<? extends Item> items, boolean hasMore, String message) {
        this.items = items;
        this.hasMore = hasMore;
        this.message = message;
    }

    @Override
    public List<? extends Item> getItems() {
        return items;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public boolean hasMoreMedia() {
        return hasMore;
    }

    public void setHasMoreMedia(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setItems(List<? extends Item> items) {
        this.items = items;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Copies the three values field by field; the item list reference is shared, not copied. A
     * null result leaves every field unchanged.
     */
    public void setResult(DefaultPhotoSourceNavigator.LoadMediaResult result) {
        if (result != null) {
            items = result.getItems();
            hasMore = result.hasMoreMedia();
            message = result.getMessage();
        }
    }

}

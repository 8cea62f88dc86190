package app.model;

/**
 * An art filter of the app: the session's current filter and the subject of filter results.
 */
public class ImageFilter {
}

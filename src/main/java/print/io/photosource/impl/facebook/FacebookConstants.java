/*
 * Shared Facebook constants: JSON field names, and the service id that FacebookPhotoSource
 * reports.
 */
package print.io.photosource.impl.facebook;

public interface FacebookConstants {
	public static interface JSON {
		public static final String PICTURE = "picture";
		public static final String SOURCE = "source";
		public static final String WIDTH = "width";
		public static final String HEIGHT = "height";
	}
	
	public static final int SERVICE_ID = 18;
}

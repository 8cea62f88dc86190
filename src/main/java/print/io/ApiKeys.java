package print.io;

/**
 * Settings of the photo storage the order images are uploaded to (ImageUploadTask.uploadFile):
 * the S3 access keys and the storage endpoint. None of them ship with the SDK; each is a setting
 * (print.io.s3.accessKey, print.io.s3.secretKey, print.io.s3.endpoint) with a default for the
 * S3-compatible storage on this machine.
 */
public class ApiKeys {

	public static class Credentials {

		public static String getAccessKey() {
			// Read from the system properties on every call, so a changed setting applies from the
			// next upload.
			return System.getProperty("print.io.s3.accessKey", "local");
		}

		public static String getSecretKey() {
			return System.getProperty("print.io.s3.secretKey", "local");
		}
	}

	public static class Storage {

		public static String getEndpoint() {
			// Also read afresh on every call.
			return System.getProperty("print.io.s3.endpoint", "http://localhost:9000");
		}
	}
}

package print.io;

/**
 * Settings of the photo storage the order images are uploaded to (ImageUploadTask.uploadFile):
 * the S3 access keys and the storage endpoint. None of them ship with the SDK; the host app (or
 * a test) sets them. The endpoint is the setting print.io.s3.endpoint (an S3-compatible server on this
 * machine by default).
 */
public class ApiKeys {

	public static class Credentials {

		public static String accessKey;
		public static String secretKey;

		public static String getAccessKey() {
			return accessKey;
		}

		public static String getSecretKey() {
			return secretKey;
		}

		public static void set(String accessKey, String secretKey) {
			Credentials.accessKey = accessKey;
			Credentials.secretKey = secretKey;
		}
	}

	public static class Storage {

		public static String getEndpoint() {
			return System.getProperty("print.io.s3.endpoint", "http://localhost:9000");
		}
	}
}

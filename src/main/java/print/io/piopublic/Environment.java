package print.io.piopublic;

/**
 * The print API environment a config talks to. The service addresses are settings: each comes from a
 * Java system property, by default a server on this machine (the README's settings).
 */
public enum Environment {

	/**
	 * Each environment has its own default port, so the two defaults never point at the same
	 * server.
	 */
	LIVE("live", 8089), STAGING("staging", 8090);

	private final String name;
	private final int port;

	Environment(String name, int port) {
		this.name = name;
		this.port = port;
	}

	/** Base URL of the print API, ending with "/". */
	public String getAPIUrl() {
		return System.getProperty("print.io." + name + ".apiUrl", "http://localhost:" + port + "/api/");
	}

	/** Base URL of the web pages, ending with "/". */
	public String getWebUrl() {
		return System.getProperty("print.io." + name + ".webUrl", "http://localhost:" + port + "/web/");
	}

	public String getApiKey() {
		return System.getProperty("print.io." + name + ".apiKey", "local");
	}
}

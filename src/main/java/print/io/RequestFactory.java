/*
 * Builds the URLs and RequestRunnable objects for the print API calls but sends nothing; the
 * caller runs the runnable. Most requests go through api, which prefixes the API URL of the
 * current PIO config. url then appends the name/value pairs as a query string with the values
 * encoded. A runnable with a null body is a GET. The address validation, price estimate, shipping
 * price and order requests pass JSON bodies instead, which makes them POSTs. The product and
 * variant requests also carry the country and currency codes taken from the handler's client, or
 * from the config.
 */
package print.io;

import java.util.List;

import print.io.beans.AutocompletePlace;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.Order;
import print.io.beans.productvariants.ShippingPricesRequest;
import print.io.piopublic.Environment;

/**
 * Builds the print API requests (stubs/localserver/PrintApiServer answers each of them); the
 * environment is the current config's (PIO.getConfig()), LIVE without one.
 */
public class RequestFactory {

	public static String buildUrl(PIOConfig config, String path) {
		// Unlike api, this uses the config it is given and always adds recipeId and apiKey; path
		// "comingsoon" gives the API URL plus comingsoon?recipeId=…&apiKey=….
		return url(PrintApi.getApiUrl(config) + path, "recipeId", config.getRecipeID(), "apiKey", PrintApi.getApiKey(config));
	}

	public static String buildWebUrl(PIOConfig config, String path) {
		// A null config falls back to the LIVE environment's web URL.
		Environment env = config != null ? config.getEnvironment() : Environment.LIVE;
		return env.getWebUrl() + path;
	}

	/** Runs on the calling thread; null when the call or the parse fails. */
	public static List<AutocompletePlace> getAutocompletePlaces(String query, String locale) {
		HttpUtils.Response response = HttpUtils.get(api("places/autocomplete", "input", query, "language", locale));
		// The body is parsed only when the response reports success; otherwise no parse is
		// attempted.
		return response.success ? AutocompletePlace.parseJsonList(response.body) : null;
	}

	public static RequestRunnable productsRequest(String clientId, String clientSecret, String locale,
			boolean allProductsAndVariants, RequestHandler<?> task) {
		// The client id and secret travel as the recipeId and apiKey parameters, and the boolean
		// flag travels as "true" or "false".
		return new RequestRunnable(api("products", "recipeId", clientId, "apiKey", clientSecret, "languageCode", locale,
				"allProductsAndVariants", String.valueOf(allProductsAndVariants), "countryCode", countryCode(task),
				"currencyCode", currencyCode(task)), null, task);
	}

	public static RequestRunnable productVariantsRequest(int productId, String clientId, String clientSecret,
			String locale, boolean allProductsAndVariants, RequestHandler<?> task) {
		return new RequestRunnable(api("productvariants", "productId", String.valueOf(productId), "recipeId", clientId,
				"apiKey", clientSecret, "languageCode", locale, "allProductsAndVariants",
				String.valueOf(allProductsAndVariants), "countryCode", countryCode(task), "currencyCode", currencyCode(task)),
				null, task);
	}

	public static RequestRunnable productBuildInfoRequest(String sku, String locale, RequestHandler<?> task) {
		return new RequestRunnable(api("productbuildinfo", "sku", sku, "languageCode", locale), null, task);
	}

	public static RequestRunnable countriesRequest(String locale, RequestHandler<?> task) {
		return new RequestRunnable(api("countries", "languageCode", locale), null, task);
	}

	public static RequestRunnable currenciesRequest(String locale, RequestHandler<?> task) {
		return new RequestRunnable(api("currencies", "languageCode", locale), null, task);
	}

	public static RequestRunnable userInfoRequest(String locale, RequestHandler<?> task) {
		return new RequestRunnable(api("userinfo", "languageCode", locale), null, task);
	}

	public static RequestRunnable convertCurrencyRequest(String from, String to, String amount, RequestHandler<?> task) {
		return new RequestRunnable(api("convertcurrency", "from", from, "to", to, "amount", amount), null, task);
	}

	public static RequestRunnable paymentValidationRequest(String clientId, String orderId, RequestHandler<?> task) {
		return new RequestRunnable(api("paymentvalidation", "recipeId", clientId, "orderId", orderId), null, task);
	}

	public static RequestRunnable validateAddressRequest(Address address, RequestHandler<?> task) {
		// No query parameters are added; the address goes as a JSON body, so the runnable sends a
		// POST.
		return new RequestRunnable(api("validateaddress"), String.valueOf(address.toJson()), task);
	}

	public static RequestRunnable placeDetailsRequest(String reference, RequestHandler<?> task) {
		return new RequestRunnable(api("places/details", "reference", reference), null, task);
	}

	public static RequestRunnable priceEstimateRequest(Order order, RequestHandler<?> task) {
		return new RequestRunnable(api("priceestimate"), String.valueOf(order.toJson()), task);
	}

	public static RequestRunnable shippingPricesRequest(ShippingPricesRequest request, RequestHandler<?> task) {
		return new RequestRunnable(api("shippingprices"), String.valueOf(request.toJson()), task);
	}

	public static RequestRunnable placeOrderRequest(Order order, RequestHandler<?> task) {
		return new RequestRunnable(api("orders"), String.valueOf(order.toJson()), task);
	}

	public static RequestRunnable orderDetailsRequest(String orderId, RequestHandler<?> task) {
		return new RequestRunnable(api("orderdetails", "orderId", orderId), null, task);
	}

	/** Always asks the LIVE service. */
	public static RequestRunnable versionRequest(RequestHandler<?> task) {
		// Skips api, so the configured environment has no effect on this URL.
		return new RequestRunnable(Environment.LIVE.getAPIUrl() + "version", null, task);
	}

	/** Coming-soon sign-up; nobody reads the answer. */
	public static RequestRunnable eventRequest(PIOConfig config, int productId, String email) {
		// buildUrl's result already contains '?', so url appends productId and email with '&'.
		return new RequestRunnable(url(buildUrl(config, "comingsoon"), "productId", String.valueOf(productId), "email", email),
				null, null);
	}

	/** Prices are asked for the owner's country and currency (the config's when the request has no owner). */
	private static String countryCode(RequestHandler<?> task) {
		// The handler's client is tried first, then the current config; task must not be null.
		// With no code the parameter is still sent empty, as "countryCode=".
		String code = task.client != null ? task.client.getCountryCode()
				: PIO.getConfig() != null ? PIO.getConfig().getCountryCode() : null;
		return code == null ? "" : code;
	}

	private static String currencyCode(RequestHandler<?> task) {
		// Same lookup order and empty fallback as countryCode, for the currency.
		String code = task.client != null ? task.client.getCurrencyCode()
				: PIO.getConfig() != null ? PIO.getConfig().getCurrencyCode() : null;
		return code == null ? "" : code;
	}

	private static String api(String path, String... namesAndValues) {
		// PIO.getConfig is read when the request is built, so a later config change affects only
		// requests built after it.
		return url(PrintApi.getApiUrl(PIO.getConfig()) + path, namesAndValues);
	}

	private static String url(String url, String... namesAndValues) {
		StringBuilder sb = new StringBuilder(url);
		// Names sit at even indexes and values at odd ones; the array must have an even length or
		// the value lookup runs past its end.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			// '?' only opens the first pair, and only when the URL has none yet: url("x", "a",
			// "1", "b", "2") gives x?a=1&b=2. Names are appended as given and only values are
			// encoded.
			sb.append(i == 0 && !url.contains("?") ? '?' : '&');
			sb.append(namesAndValues[i]).append('=').append(HttpUtils.encode(namesAndValues[i + 1]));
		}
		return sb.toString();
	}
}

/*
 * Stand-in for the print API (the real service is not available here): a small HTTP server on this
 * machine (JDK com.sun.net.httpserver) that serves the requests print.io.RequestFactory builds
 * from its own catalog (catalog.json beside this file). What depends on
 * the request is computed: prices from quantities, currency and coupons, shipping from the address, tax
 * from the state, order ids, stored orders read back, address validation. It also stores the photos the
 * SDK uploads through the S3 client (path-style PUT/GET) and serves the catalog's pictures. Tests and the
 * README's start point the SDK's settings at it.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Three contexts split the requests: /api/ answers from the catalog and from in-memory maps,
 * /images/ serves catalog pictures by file name, and every other path acts as the S3 bucket.
 * Orders, uploaded objects, sign-ups, error reports and analytics hits live only in memory and are
 * lost when the server stops. Order ids count up from PIO-1001 for each server instance. In an API
 * handler, any JSON or runtime error becomes a 400 with an empty JSON object, and an unknown path
 * becomes a 404.
 */
public class PrintApiServer {

    private final HttpServer server;
    private final JSONObject catalog;
    private final File folder;
    private JSONObject version;
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final Map<String, byte[]> storedObjects = new ConcurrentHashMap<>();
    private final List<Map<String, String>> comingSoonSignUps = new ArrayList<>();
    private final List<Map<String, String>> errorReports = new ArrayList<>();
    private final List<Map<String, String>> analyticsHits = new ArrayList<>();
    private final AtomicInteger nextOrder = new AtomicInteger(1001);

    public PrintApiServer(int port) throws IOException, JSONException {
        this(port, new File(System.getProperty("localserver.folder", "stubs/localserver")));
    }

    public PrintApiServer(int port, File folder) throws IOException, JSONException {
        this.folder = folder;
        catalog = new JSONObject(new String(Files.readAllBytes(new File(folder, "catalog.json").toPath()),
                StandardCharsets.UTF_8));
        version = catalog.getJSONObject("Version");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::api);
        server.createContext("/images/", this::image);
        server.createContext("/", this::storage);
        server.start();
    }

    public String getApiUrl() {
        return getBaseUrl() + "api/";
    }

    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** Points the SDK's settings (print.io.piopublic.Environment, the upload and analytics endpoints) at this server. */
    public void useForSdk() {
        for (String environment : new String[] {"live", "staging"}) {
            System.setProperty("print.io." + environment + ".apiUrl", getApiUrl());
            System.setProperty("print.io." + environment + ".webUrl", getBaseUrl() + "web/");
        }
        System.setProperty("print.io.s3.endpoint", "http://localhost:" + server.getAddress().getPort());
        System.setProperty("print.io.analytics.url", getApiUrl() + "collect");
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setVersion(String name, int number, boolean forceUpgrade) throws JSONException {
        version = new JSONObject().put("Version", name).put("Number", number).put("ForceUpgrade", forceUpgrade);
    }

    public JSONObject getOrder(String id) {
        return orders.get(id);
    }

    public byte[] getStoredObject(String path) {
        return storedObjects.get(path);
    }

    public synchronized List<Map<String, String>> getComingSoonSignUps() {
        return new ArrayList<>(comingSoonSignUps);
    }

    public synchronized List<Map<String, String>> getErrorReports() {
        return new ArrayList<>(errorReports);
    }

    public synchronized List<Map<String, String>> getAnalyticsHits() {
        return new ArrayList<>(analyticsHits);
    }

    // ---- API ----

    private void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        try {
            JSONObject answer;
            switch (path) {
                case "products": answer = products(currency(query)); break;
                case "productvariants": answer = variants(product(Integer.parseInt(query.get("productId"))), currency(query)); break;
                case "productbuildinfo": answer = buildInfo(query.get("sku")); break;
                case "countries": answer = countries(); break;
                case "currencies": answer = new JSONObject().put("Currencies", catalog.getJSONArray("Currencies")); break;
                case "userinfo": answer = userInfo(query.get("languageCode")); break;
                case "convertcurrency": answer = priceInfo(convert(Double.parseDouble(query.get("amount")),
                        query.get("from"), query.get("to")), query.get("to")).put("currencyDigits", 2); break;
                case "shippingprices": answer = shippingPrices(new JSONObject(utf8(body))); break;
                case "priceestimate": answer = estimate(new JSONObject(utf8(body))); break;
                case "orders": answer = placeOrder(new JSONObject(utf8(body))); break;
                case "paymentvalidation": answer = paymentValidation(query.get("orderId")); break;
                case "orderdetails": answer = orderDetails(query.get("orderId")); break;
                case "validateaddress": answer = validateAddress(new JSONObject(utf8(body))); break;
                case "places/details": answer = placeDetails(query.get("reference")); break;
                case "places/autocomplete": answer = autocomplete(query.get("input")); break;
                case "version": synchronized (this) { answer = version; } break;
                case "comingsoon": answer = record(comingSoonSignUps, query); break;
                case "ErrorReport": answer = record(errorReports, parseForm(utf8(body))); break;
                case "collect": answer = record(analyticsHits, parseForm(utf8(body))); break;
                case "photobucketv2": answer = photobucket(query.get("username"), query.get("password")); break;
                default: answer = null;
            }
            if (answer == null) {
                send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The currency prices are asked in (USD when none or an unknown one is given). */
    private String currency(Map<String, String> query) throws JSONException {
        String code = query.get("currencyCode");
        JSONArray currencies = catalog.getJSONArray("Currencies");
        for (int i = 0; i < currencies.length(); i++) {
            if (currencies.getJSONObject(i).getString("Code").equalsIgnoreCase(code)) {
                return currencies.getJSONObject(i).getString("Code");
            }
        }
        return "USD";
    }

    private JSONObject products(String currency) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray all = catalog.getJSONArray("Products");
        for (int i = 0; i < all.length(); i++) {
            JSONObject product = all.getJSONObject(i);
            double lowest = Double.MAX_VALUE;
            JSONArray variants = product.getJSONArray("ProductVariants");
            for (int v = 0; v < variants.length(); v++) {
                lowest = Math.min(lowest, variants.getJSONObject(v).getDouble("Price"));
            }
            JSONObject item = new JSONObject();
            for (String key : new String[] {"Id", "Name", "Info", "IsComingSoon", "Categories"}) {
                item.put(key, product.get(key));
            }
            item.put("Images", absoluteImages(product.getJSONArray("Images")));
            item.put("Price", priceInfo(convert(lowest, "USD", currency), currency));
            item.put("RetailPrice", priceInfo(convert(lowest * 1.25, "USD", currency), currency));
            list.put(item);
        }
        return new JSONObject().put("Products", list);
    }

    private JSONArray absoluteImages(JSONArray images) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < images.length(); i++) {
            JSONObject image = new JSONObject(images.getJSONObject(i).toString());
            image.put("Url", getBaseUrl() + image.getString("Url"));
            out.put(image);
        }
        return out;
    }

    private JSONObject product(int id) throws JSONException {
        JSONArray all = catalog.getJSONArray("Products");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("Id") == id) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject productOfSku(String sku) throws JSONException {
        JSONArray all = catalog.getJSONArray("Products");
        for (int i = 0; i < all.length(); i++) {
            if (variant(all.getJSONObject(i), sku) != null) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject variant(JSONObject product, String sku) throws JSONException {
        JSONArray variants = product.getJSONArray("ProductVariants");
        for (int v = 0; v < variants.length(); v++) {
            if (variants.getJSONObject(v).getString("Sku").equalsIgnoreCase(sku)) {
                return variants.getJSONObject(v);
            }
        }
        return null;
    }

    private JSONObject variants(JSONObject product, String currency) throws JSONException {
        if (product == null) {
            return null;
        }
        JSONArray list = new JSONArray();
        JSONArray variants = product.getJSONArray("ProductVariants");
        for (int v = 0; v < variants.length(); v++) {
            JSONObject variant = new JSONObject(variants.getJSONObject(v).toString());
            variant.put("Price", priceInfo(convert(variant.getDouble("Price"), "USD", currency), currency));
            list.put(variant);
        }
        return new JSONObject().put("ProductVariants", list).put("ProductOptions", product.getJSONArray("ProductOptions"));
    }

    private JSONObject buildInfo(String sku) throws JSONException {
        JSONObject product = productOfSku(sku);
        if (product == null) {
            return null;
        }
        JSONArray options = new JSONArray(product.getJSONArray("BuildOptions").toString());
        for (int i = 0; i < options.length(); i++) {
            JSONObject option = options.getJSONObject(i);
            absoluteUrl(option, "ImageUrl");
            JSONArray spaces = option.getJSONArray("Spaces");
            for (int s = 0; s < spaces.length(); s++) {
                JSONArray layers = spaces.getJSONObject(s).getJSONArray("Layers");
                for (int l = 0; l < layers.length(); l++) {
                    absoluteUrl(layers.getJSONObject(l), "BackgroundImageUrl");
                }
            }
        }
        return new JSONObject().put("Options", options);
    }

    /** Makes the catalog's relative URL under key, where there is one, an address on this server. */
    private void absoluteUrl(JSONObject object, String key) throws JSONException {
        if (object.has(key)) {
            object.put(key, getBaseUrl() + object.getString(key));
        }
    }

    private JSONObject currency(String code) throws JSONException {
        JSONArray currencies = catalog.getJSONArray("Currencies");
        for (int i = 0; i < currencies.length(); i++) {
            if (currencies.getJSONObject(i).getString("Code").equalsIgnoreCase(code)) {
                return currencies.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("unknown currency " + code);
    }

    private JSONObject countries() throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray all = catalog.getJSONArray("Countries");
        for (int i = 0; i < all.length(); i++) {
            JSONObject country = new JSONObject(all.getJSONObject(i).toString());
            JSONObject currency = currency(country.getString("DefaultCurrency"));
            country.put("DefaultCurrency", new JSONObject().put("Code", currency.getString("Code"))
                    .put("Name", currency.getString("Name")).put("Format", currency.getString("Format")));
            country.put("FlagUrl", getBaseUrl() + "images/product.png");
            country.remove("Language");
            list.put(country);
        }
        return new JSONObject().put("Countries", list);
    }

    private JSONObject userInfo(String languageCode) throws JSONException {
        JSONArray all = catalog.getJSONArray("Countries");
        JSONObject found = all.getJSONObject(0);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("Language").equalsIgnoreCase(languageCode)) {
                found = all.getJSONObject(i);
            }
        }
        return new JSONObject().put("CountryCode", found.getString("Code"))
                .put("CurrencyCode", found.getString("DefaultCurrency"));
    }

    private double convert(double amount, String from, String to) throws JSONException {
        return round(amount * currency(to).getDouble("Rate") / currency(from).getDouble("Rate"));
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private JSONObject priceInfo(double price, String currencyCode) throws JSONException {
        JSONObject currency = currency(currencyCode);
        String format = currency.getString("Format");
        return new JSONObject().put("Price", round(price)).put("CurrencyCode", currency.getString("Code"))
                .put("FormattedPrice", format.replace("{1}", String.format(Locale.US, "%.2f", round(price))))
                .put("CurrencyFormat", format).put("CurrencyDigits", 2);
    }

    private static JSONObject error(String message, String property, Object value) throws JSONException {
        return new JSONObject().put("ErrorMessage", message).put("PropertyName", property)
                .put("AttemptedValue", String.valueOf(value));
    }

    private JSONObject shipOption(int id) throws JSONException {
        JSONArray options = catalog.getJSONArray("ShipOptions");
        for (int i = 0; i < options.length(); i++) {
            if (options.getJSONObject(i).getInt("Id") == id) {
                return options.getJSONObject(i);
            }
        }
        return options.getJSONObject(0);
    }

    private double shipping(JSONObject option, String country, int quantity, String currency) throws JSONException {
        double base = "US".equalsIgnoreCase(country) ? option.getDouble("Domestic") : option.getDouble("International");
        return convert(base + Math.max(0, quantity - 1) * option.getDouble("PerExtraItem"), "USD", currency);
    }

    /** Groups the items by product: sku list and total quantity of each. */
    private Map<JSONObject, int[]> groups(JSONArray items, Map<JSONObject, List<String>> skus, JSONArray errors)
            throws JSONException {
        Map<JSONObject, int[]> quantities = new LinkedHashMap<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String sku = item.optString("SKU");
            JSONObject product = productOfSku(sku);
            if (product == null) {
                errors.put(error("Unknown SKU", "SKU", sku));
                continue;
            }
            if (!quantities.containsKey(product)) {
                quantities.put(product, new int[] {0});
                skus.put(product, new ArrayList<String>());
            }
            quantities.get(product)[0] += item.optInt("Quantity", 1);
            skus.get(product).add(sku);
        }
        return quantities;
    }

    private JSONObject shippingPrices(JSONObject request) throws JSONException {
        JSONArray errors = new JSONArray();
        String country = request.optString("ShipToCountry");
        String currency = request.optString("CurrencyCode", "USD");
        if (country.isEmpty()) {
            errors.put(error("A country is required", "ShipToCountry", country));
        }
        Map<JSONObject, List<String>> skus = new HashMap<>();
        Map<JSONObject, int[]> groups = groups(request.optJSONArray("Items") == null ? new JSONArray()
                : request.getJSONArray("Items"), skus, errors);
        JSONArray result = new JSONArray();
        for (Map.Entry<JSONObject, int[]> group : groups.entrySet()) {
            JSONArray options = new JSONArray();
            JSONArray all = catalog.getJSONArray("ShipOptions");
            for (int i = 0; i < all.length(); i++) {
                JSONObject option = all.getJSONObject(i);
                options.put(new JSONObject().put("Id", option.getInt("Id")).put("MethodType", option.getString("MethodType"))
                        .put("Name", option.getString("Name")).put("CarrierName", option.getString("CarrierName"))
                        .put("CarrierLogoUrl", getBaseUrl() + "images/product.png")
                        .put("EstBusinessDaysTilDelivery", option.getInt("EstBusinessDaysTilDelivery"))
                        .put("Price", priceInfo(shipping(option, country, group.getValue()[0], currency), currency)));
            }
            String name = group.getKey().getString("Name");
            result.put(new JSONObject().put("Skus", new JSONArray(skus.get(group.getKey()))).put("Name", name)
                    .put("ProductName", name).put("ShipOptions", options));
        }
        return new JSONObject().put("HadError", errors.length() > 0).put("Errors", errors).put("Result", result);
    }

    /** Items, shipping, tax and coupon savings of an order, in its currency. */
    private JSONObject estimate(JSONObject order) throws JSONException {
        JSONArray errors = new JSONArray();
        String currency = order.optString("CurrencyCode", "USD");
        JSONObject address = order.optJSONObject("ShipToAddress");
        String country = address == null ? "US" : address.optString("CountryCode", "US");
        String state = address == null ? "" : address.optString("State").toUpperCase(Locale.US);
        JSONArray items = order.optJSONArray("Items") == null ? new JSONArray() : order.getJSONArray("Items");
        if (items.length() == 0) {
            errors.put(error("The order has no items", "Items", 0));
        }
        double itemsTotal = 0;
        Map<Integer, Integer> shippingQuantities = new LinkedHashMap<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject product = productOfSku(item.optString("SKU"));
            if (product == null) {
                errors.put(error("Unknown SKU", "SKU", item.optString("SKU")));
                continue;
            }
            int quantity = item.optInt("Quantity", 1);
            itemsTotal += variant(product, item.optString("SKU")).getDouble("Price") * quantity;
            int key = product.getInt("Id") * 100 + item.optInt("ShipCarrierMethodId", 1);
            shippingQuantities.put(key, shippingQuantities.getOrDefault(key, 0) + quantity);
        }
        double shippingTotal = 0;
        for (Map.Entry<Integer, Integer> entry : shippingQuantities.entrySet()) {
            shippingTotal += shipping(shipOption(entry.getKey() % 100), country, entry.getValue(), "USD");
        }
        itemsTotal = convert(itemsTotal, "USD", currency);
        shippingTotal = convert(shippingTotal, "USD", currency);
        double taxRate = catalog.getJSONObject("TaxRates").optDouble(country.toUpperCase(Locale.US) + "-" + state, 0);

        JSONArray coupons = new JSONArray();
        boolean applied = false;
        double savings = 0;
        JSONArray codes = order.optJSONArray("CouponCodes") == null ? new JSONArray() : order.getJSONArray("CouponCodes");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject coupon = coupon(codes.getString(i));
            JSONObject info = new JSONObject().put("CouponCode", codes.getString(i));
            double saving = 0;
            if (coupon != null) {
                saving = round(itemsTotal * coupon.getDouble("PercentOff") / 100);
                info = new JSONObject(coupon.toString()).put("AppliedToSkus", new JSONArray());
                applied = true;
            }
            savings += saving;
            coupons.put(new JSONObject().put("CouponSavings", priceInfo(saving, currency))
                    .put("HadCouponApply", coupon != null).put("CouponInfo", info));
        }
        double tax = round((itemsTotal - savings) * taxRate);
        return new JSONObject().put("HadCouponApply", applied).put("HadError", errors.length() > 0).put("Errors", errors)
                .put("Items", priceInfo(itemsTotal, currency)).put("Shipping", priceInfo(shippingTotal, currency))
                .put("Tax", priceInfo(tax, currency)).put("Coupons", coupons)
                .put("Total", priceInfo(itemsTotal + shippingTotal + tax - savings, currency));
    }

    private JSONObject coupon(String code) throws JSONException {
        JSONArray coupons = catalog.getJSONArray("Coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("CouponCode").equalsIgnoreCase(code)) {
                return coupons.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject placeOrder(JSONObject order) throws JSONException {
        JSONObject estimate = estimate(order);
        JSONArray errors = estimate.getJSONArray("Errors");
        JSONObject address = order.optJSONObject("ShipToAddress");
        if (address == null || address.optString("Line1").isEmpty() || address.optString("City").isEmpty()) {
            errors.put(error("A shipping address is required", "ShipToAddress", address));
        }
        if (errors.length() > 0) {
            return new JSONObject().put("HadError", true).put("Errors", errors);
        }
        String id = "PIO-" + nextOrder.getAndIncrement();
        String currency = order.optString("CurrencyCode", "USD");
        JSONArray items = new JSONArray();
        JSONArray ordered = order.getJSONArray("Items");
        for (int i = 0; i < ordered.length(); i++) {
            JSONObject item = ordered.getJSONObject(i);
            JSONObject product = productOfSku(item.getString("SKU"));
            int quantity = item.optInt("Quantity", 1);
            double price = convert(variant(product, item.getString("SKU")).getDouble("Price") * quantity, "USD", currency);
            items.put(new JSONObject().put("ProductName", product.getString("Name")).put("Price", priceInfo(price, currency))
                    .put("Status", "Received").put("Quantity", quantity).put("SKU", item.getString("SKU"))
                    .put("Images", item.optJSONArray("Images")));
        }
        orders.put(id, new JSONObject().put("Id", id).put("IsValidOrderId", true).put("Total", estimate.getJSONObject("Total"))
                .put("Items", items).put("Paid", order.has("Payment") && !order.isNull("Payment")));
        return new JSONObject().put("Id", id).put("HadError", false).put("Errors", new JSONArray());
    }

    private JSONObject paymentValidation(String orderId) throws JSONException {
        JSONObject order = orderId == null ? null : orders.get(orderId);
        return new JSONObject().put("IsValid", order != null && order.getBoolean("Paid"));
    }

    private JSONObject orderDetails(String orderId) throws JSONException {
        JSONObject order = orderId == null ? null : orders.get(orderId);
        if (order == null) {
            return new JSONObject().put("Id", orderId == null ? "" : orderId).put("IsValidOrderId", false);
        }
        JSONObject details = new JSONObject(order.toString());
        details.remove("Paid");
        return details;
    }

    /** Valid when nothing needs normalising; otherwise the normalised address is proposed. */
    private JSONObject validateAddress(JSONObject address) throws JSONException {
        String line1 = address.optString("Line1").trim();
        String city = address.optString("City").trim();
        String state = address.optString("State").trim().toUpperCase(Locale.US);
        String country = address.optString("CountryCode").trim().toUpperCase(Locale.US);
        String postal = address.optString("PostalCode").trim();
        boolean complete = !line1.isEmpty() && !city.isEmpty() && !country.isEmpty() && !postal.isEmpty();
        boolean postalOk = !"US".equals(country) || postal.matches("\\d{5}(-\\d{4})?");
        if (!complete || !postalOk) {
            return new JSONObject().put("IsValid", false).put("Score", 0)
                    .put("Reason", !complete ? "The address is incomplete" : "The postal code does not exist");
        }
        boolean exact = line1.equals(address.optString("Line1")) && city.equals(address.optString("City"))
                && state.equals(address.optString("State")) && country.equals(address.optString("CountryCode"))
                && postal.equals(address.optString("PostalCode"));
        JSONArray lines = new JSONArray().put(line1);
        if (!address.optString("Line2").trim().isEmpty()) {
            lines.put(address.optString("Line2").trim());
        }
        JSONObject proposed = new JSONObject().put("StreetLines", lines).put("City", city).put("StateOrProvinceCode", state)
                .put("PostalCode", postal).put("CountryCode", country);
        return new JSONObject().put("IsValid", exact).put("Score", exact ? 100 : 90)
                .put("Reason", exact ? "" : "A corrected address is proposed").put("ProposedAddress", proposed);
    }

    private JSONObject place(String reference) throws JSONException {
        JSONArray places = catalog.getJSONArray("Places");
        for (int i = 0; i < places.length(); i++) {
            if (places.getJSONObject(i).getString("reference").equals(reference)) {
                return places.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject placeDetails(String reference) throws JSONException {
        JSONObject place = place(reference);
        if (place == null) {
            return new JSONObject().put("status", "NOT_FOUND");
        }
        JSONArray components = new JSONArray();
        components.put(component(place.getString("street"), place.getString("street"), "route"));
        components.put(component(place.getString("locality"), place.getString("locality"), "locality"));
        JSONArray state = place.getJSONArray("state");
        components.put(component(state.getString(0), state.getString(1), "administrative_area_level_1"));
        JSONArray country = place.getJSONArray("country");
        components.put(component(country.getString(0), country.getString(1), "country"));
        components.put(component(place.getString("postal_code"), place.getString("postal_code"), "postal_code"));
        return new JSONObject().put("status", "OK").put("result", new JSONObject().put("address_components", components));
    }

    private static JSONObject component(String longName, String shortName, String type) throws JSONException {
        return new JSONObject().put("long_name", longName).put("short_name", shortName).put("types", new JSONArray().put(type));
    }

    private JSONObject autocomplete(String input) throws JSONException {
        JSONArray predictions = new JSONArray();
        JSONArray places = catalog.getJSONArray("Places");
        String wanted = input == null ? "" : input.toLowerCase(Locale.US);
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            String description = place.getString("description");
            if (!wanted.isEmpty() && description.toLowerCase(Locale.US).contains(wanted)) {
                JSONArray terms = new JSONArray();
                for (String term : description.split(", ")) {
                    terms.put(new JSONObject().put("value", term));
                }
                predictions.put(new JSONObject().put("description", description)
                        .put("reference", place.getString("reference")).put("terms", terms));
            }
        }
        return new JSONObject().put("status", "OK").put("predictions", predictions);
    }

    private synchronized JSONObject record(List<Map<String, String>> list, Map<String, String> values) {
        list.add(values);
        return new JSONObject();
    }

    /** Photobucket sign-in: the user's tokens and the photo services stand-in as its API; "refused" is turned down. */
    private JSONObject photobucket(String username, String password) throws JSONException {
        return new JSONObject().put("HadError", "refused".equals(password)).put("username", username)
                .put("base_api_url", System.getProperty("print.io.photoServicesUrl") + "photobucket")
                .put("access_token", PhotoServicesServer.TOKEN).put("refresh_token", PhotoServicesServer.TOKEN);
    }

    // ---- pictures and uploaded photos ----

    private void image(HttpExchange exchange) throws IOException {
        File file = new File(new File(folder, "images"), new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** S3, path-style: PUT /bucket/key stores the photo, GET /bucket/key reads it back. */
    private void storage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if ("PUT".equals(exchange.getRequestMethod())) {
            storedObjects.put(path, body);
            try {
                StringBuilder md5 = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                    md5.append(String.format("%02x", b));
                }
                exchange.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            send(exchange, 200, "application/xml", new byte[0]);
        } else if (storedObjects.containsKey(path)) {
            // A read always answers with image/jpeg, whereas S3 returns the Content-Type that was
            // stored with the object.
            send(exchange, 200, "image/jpeg", storedObjects.get(path));
        } else {
            // A missing key gets an empty body, where S3 sends an XML NoSuchKey error document.
            send(exchange, 404, "application/xml", new byte[0]);
        }
    }

    // ---- plumbing ----

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String utf8(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}

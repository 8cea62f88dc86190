/*
 * Builds and starts calls to the print API: each method fills in a ResponseCallback with a tag,
 * the owning TaskOwner, a response parser, sometimes a shared cache entry and the request built by
 * RequestFactory, then hands it off. The hand-off comes last, so the callback is fully set up
 * before it can run. With an ApiBatch the task is queued, otherwise executeAsync starts it, and
 * requestProducts alone can pick executeSync. The static cache is shared by every caller, and the
 * variants without a batch argument pass null.
 */
package print.io;

import java.util.List;

import print.io.beans.AutocompletePlace;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.Order;
import print.io.beans.productvariants.ShippingPricesRequest;
import print.io.beans.response.ConvertedCurrencyResponse;
import print.io.beans.response.CountriesResponse;
import print.io.beans.response.CurrenciesResponse;
import print.io.beans.response.OrderDetailsResponse;
import print.io.beans.response.PaymentValidationResponse;
import print.io.beans.response.PlaceOrderResponse;
import print.io.beans.response.PriceEstimateResponse;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductsResponse;
import print.io.beans.response.ShippingPricesResponse;
import print.io.beans.response.UserInfoResponse;
import print.io.beans.response.ValidateAddressResponse;
import print.io.beans.response.VersionResponse;
import print.io.piopublic.Environment;

/**
 * Static entry points that configure API tasks and start them.
 */
public class PrintApi {

  /**
   * Shared by every method here; product lists, variants, build info, countries, currencies and
   * user info look up their entries in it.
   */
  public static ProductCache cache = new ProductCache();

  /**
   * A null config falls back to the LIVE environment; getApiKey does the same.
   */
  public static String getApiUrl(PIOConfig config) {
    Environment env = config != null ? config.getEnvironment() : Environment.LIVE;
    return env.getAPIUrl();
  }

  public static String getApiKey(PIOConfig config) {
    Environment env = config != null ? config.getEnvironment() : Environment.LIVE;
    return env.getApiKey();
  }

  public static String buildUrl(PIOConfig config, String path) {
    return RequestFactory.buildUrl(config, path);
  }

  /**
   * Returns the list straight from RequestFactory instead of through a callback.
   */
  public static List<AutocompletePlace> getAutocompletePlaces(String query, String locale) {
    return RequestFactory.getAutocompletePlaces(query, locale);
  }

  /**
   * Clears the one cache shared by all callers, not just the current caller's entries.
   */
  public static void clearCache() {
    cache.clear();
  }

  /**
   * Passes no ApiBatch, so the task starts asynchronously right away.
   */
  public static void getProductVariants(final int productId, final TaskOwner user,
      final ResponseCallback<ProductVariantsResponse> apiTask) {
    getProductVariantsInBatch(productId, null, user, apiTask);
  }

  /**
   * Sets the client, builds the request, then lets getProductVariantsFor set tag, parser and cache
   * and start or queue the task.
   */
  public static void sendProductVariantsRequest(final int productId, ApiBatch batch, final TaskOwner user,
      final String tag, final ResponseCallback<ProductVariantsResponse> task) {
    task.setClient(user);
    // Credentials, language and the all-products flag are read from the TaskOwner, so user must
    // not be null.
    getProductVariantsFor(RequestFactory.productVariantsRequest(productId, user.getClientId(), user.getClientSecret(),
        user.getLanguage(), user.isAllProductsAndVariants(), task), productId, batch, user, tag, task);
  }

  /**
   * Fixes the tag to "getProductVariants", so direct and batched calls share it.
   */
  public static void getProductVariantsInBatch(final int productId,
      ApiBatch batch, final TaskOwner user, final ResponseCallback<ProductVariantsResponse> task) {
    sendProductVariantsRequest(productId, batch, user, "getProductVariants", task);
  }

  /**
   * Same as convertCurrencyInBatch with a null batch, so the task starts asynchronously at once.
   */
  public static void convertCurrency(final String currencyFrom, final String currencyTo,
      final String amount, final TaskOwner user,
      final ResponseCallback<ConvertedCurrencyResponse> apiTask) {
    convertCurrencyInBatch(currencyFrom, currencyTo, amount, null, user, apiTask);
  }

  public static void convertCurrencyInBatch(final String currencyFrom,
      final String currencyTo, final String amount, final ApiBatch batch,
      final TaskOwner user, final ResponseCallback<ConvertedCurrencyResponse> apiTask) {
    // No cache entry is set for currency conversion.
    apiTask.setTag("convertCurrency");
    apiTask.setClient(user);
    apiTask.setDeserializer(ResponseParsers.convertedCurrencyParser);
    apiTask.setRunnable(RequestFactory.convertCurrencyRequest(currencyFrom, currencyTo, amount, apiTask));
    // Every method with an ApiBatch follows this rule: a non-null manager queues the task
    // instead of running it.
    if (batch != null) {
      batch.addTask(apiTask);
    } else {
      apiTask.executeAsync();
    }
  }

  /**
   * Takes no ApiBatch and always runs asynchronously. The same is true of validateAddress,
   * placeOrder, getGooglePlacesDetails and getVersion.
   */
  public static void getPaymentValidation(final String clientId, final String orderId,
      final TaskOwner user, final ResponseCallback<PaymentValidationResponse> apiTask) {
    apiTask.setTag("getPaymentValidation");
    apiTask.setClient(user);
    apiTask.setDeserializer(ResponseParsers.paymentValidationParser);
    apiTask.setRunnable(RequestFactory.paymentValidationRequest(clientId, orderId, apiTask));
    apiTask.executeAsync();
  }

  /**
   * Delegates with a null batch, so the task starts asynchronously.
   */
  public static void getProductBuildInfo(String sku, TaskOwner user,
      ResponseCallback<ProductBuildInfoResponse> apiTask) {
    getProductBuildInfoInBatch(sku, null, user, apiTask);
  }

  public static void getProductBuildInfoInBatch(String sku,
      ApiBatch batch, final TaskOwner user,
      final ResponseCallback<ProductBuildInfoResponse> task) {
    task.setTag("getProductBuildInfo");
    task.setClient(user);
    task.setDeserializer(ResponseParsers.productBuildInfoParser);
    // The cache entry is chosen by sku, so each build has its own entry.
    task.setCache(cache.getProductBuildInfo(sku));
    // Only the sku and the user's language go into the request; no client credentials are passed.
    task.setRunnable(RequestFactory.productBuildInfoRequest(sku, user.getLanguage(), task));
    if (batch != null) {
      batch.addTask(task);
    } else {
      task.executeAsync();
    }
  }

  /**
   * Goes through EventLogger rather than a ResponseCallback, so the caller gets no result callback.
   */
  public static void logEvent(PIOConfig config, int productId, String email) {
    EventLogger.log(RequestFactory.eventRequest(config, productId, email));
  }

  /**
   * Takes a prebuilt request, so what is sent is up to the caller; this method only sets up the
   * callback and starts or queues it.
   */
  public static void getProductVariantsFor(RequestRunnable request, final int productId,
      final ApiBatch batch, final TaskOwner user, final String tag,
      final ResponseCallback<ProductVariantsResponse> apiTask) {
    apiTask.setTag(tag);
    apiTask.setClient(user);
    apiTask.setRunnable(request);
    apiTask.setDeserializer(ResponseParsers.productVariantsParser);
    // The entry is looked up with both productId and the all-products flag.
    apiTask.setCache(cache.getProductVariants(productId, user.isAllProductsAndVariants()));
    if (batch != null) {
      batch.addTask(apiTask);
    } else {
      apiTask.executeAsync();
    }
  }

  /**
   * Sets a null client because no TaskOwner is given; the request is built without any user data.
   */
  public static void getVersion(final ResponseCallback<VersionResponse> apiTask) {
    apiTask.setTag("getVersion");
    apiTask.setClient(null);
    apiTask.setDeserializer(ResponseParsers.versionParser);
    apiTask.setRunnable(RequestFactory.versionRequest(apiTask));
    apiTask.executeAsync();
  }

  public static void cacheAllProducts(TaskOwner user) {
    // Fetches only when the all-products entry for this user's flag is not yet cached; with an
    // EmptyCallback no caller receives the products.
    if (!cache.getAllProducts(user.isAllProductsAndVariants()).isCached()) {
      // runSync is true and no manager is given, so this takes the executeSync path.
      requestProducts(true, null, user, "cacheAllProducts", new EmptyCallback());
    }
  }

  /**
   * Always asynchronous: runSync is false and no batch is given.
   */
  public static void getAllProducts(final TaskOwner user,
      final ResponseCallback<ProductsResponse> apiTask) {
    requestProducts(false, null, user, "getAllProducts", apiTask);
  }

  public static void getAllProductsInBatch(final ApiBatch batch,
      final TaskOwner user, final ResponseCallback<ProductsResponse> apiTask) {
    requestProducts(false, batch, user, "getAllProducts", apiTask);
  }

  /**
   * No cache entry is set for address checks.
   */
  public static void validateAddress(final Address address, TaskOwner user,
      ResponseCallback<ValidateAddressResponse> apiTask) {
    apiTask.setTag("validateAddress");
    apiTask.setClient(user);
    apiTask.setDeserializer(ResponseParsers.validateAddressParser);
    apiTask.setRunnable(RequestFactory.validateAddressRequest(address, apiTask));
    apiTask.executeAsync();
  }

  public static void getPriceEstimate(Order order, final TaskOwner user,
      final ResponseCallback<PriceEstimateResponse> apiTask) {
    getPriceEstimateInBatch(order, null, user, apiTask);
  }

  public static void getPriceEstimateInBatch(Order order, ApiBatch batch,
      final TaskOwner user, final ResponseCallback<PriceEstimateResponse> apiTask) {
    // Tagged "priceEstimate" for both the direct and the batched call.
    apiTask.setTag("priceEstimate");
    apiTask.setClient(user);
    apiTask.setDeserializer(ResponseParsers.priceEstimateParser);
    apiTask.setRunnable(RequestFactory.priceEstimateRequest(order, apiTask));
    if (batch != null) {
      batch.addTask(apiTask);
    } else {
      apiTask.executeAsync();
    }
  }

  /**
   * Has no variant without a batch; pass null to start the task right away.
   */
  public static void getShippingPrices(ShippingPricesRequest request, ApiBatch batch,
      TaskOwner user, ResponseCallback<ShippingPricesResponse> apiTask) {
    apiTask.setTag("getShippingPrices");
    apiTask.setClient(user);
    apiTask.setDeserializer(ResponseParsers.shippingPricesParser);
    apiTask.setRunnable(RequestFactory.shippingPricesRequest(request, apiTask));
    if (batch != null) {
      batch.addTask(apiTask);
    } else {
      apiTask.executeAsync();
    }
  }

  /**
   * runSync is never sent in the request. It only chooses executeSync, and only when
   * batch is null.
   */
  public static void requestProducts(boolean runSync, final ApiBatch batch,
      final TaskOwner user, final String tag, final ResponseCallback<ProductsResponse> apiTask) {
    apiTask.setTag(tag);
    apiTask.setClient(user);
    apiTask.setDeserializer(ResponseParsers.productsParser);
    // Looked up with the same all-products flag that goes into the request, so cacheAllProducts
    // checks the same entry this call uses.
    apiTask.setCache(cache.getAllProducts(user.isAllProductsAndVariants()));
    apiTask.setRunnable(RequestFactory.productsRequest(user.getClientId(), user.getClientSecret(),
        user.getLanguage(), user.isAllProductsAndVariants(), apiTask));

    // An ApiBatch wins over the sync flag.
    if (batch != null) {
      batch.addTask(apiTask);
    } else if (runSync) {
      apiTask.executeSync();
    } else {
      apiTask.executeAsync();
    }
  }

  public static String buildWebUrl(PIOConfig config, String path) {
    return RequestFactory.buildWebUrl(config, path);
  }

  public static void getAllCountriesDefault(TaskOwner user, final ResponseCallback<CountriesResponse> apiTask) {
    // Passes no ApiBatch, so the task starts asynchronously.
    getAllCountries(null, user, apiTask);
  }

  public static void getAllCurrencies(final ApiBatch batch, final TaskOwner user,
      final ResponseCallback<CurrenciesResponse> apiTask) {
    apiTask.setTag("getAllCurrencies");
    apiTask.setClient(user);
    apiTask.setDeserializer(ResponseParsers.currenciesParser);
    // The entry is looked up with no argument, while the request sends the user's language.
    apiTask.setCache(cache.getAllCurrencies());
    apiTask.setRunnable(RequestFactory.currenciesRequest(user.getLanguage(), apiTask));
    if (batch != null) {
      batch.addTask(apiTask);
    } else {
      apiTask.executeAsync();
    }
  }

  /**
   * Starts asynchronously and sets no cache entry.
   */
  public static void placeOrder(Order order, TaskOwner user, ResponseCallback<PlaceOrderResponse> apiTask) {
    apiTask.setTag("placeOrder");
    apiTask.setClient(user);
    apiTask.setDeserializer(ResponseParsers.placeOrderParser);
    apiTask.setRunnable(RequestFactory.placeOrderRequest(order, apiTask));
    apiTask.executeAsync();
  }

  public static void getOrderDetails(String orderId, final TaskOwner user,
      final ResponseCallback<OrderDetailsResponse> apiTask) {
    getOrderDetailsInBatch(orderId, null, user, apiTask);
  }

  /**
   * Sets no cache entry; the order is fetched by orderId alone.
   */
  public static void getOrderDetailsInBatch(String orderId, ApiBatch batch,
      final TaskOwner user, final ResponseCallback<OrderDetailsResponse> apiTask) {
    apiTask.setTag("getOrderDetails");
    apiTask.setDeserializer(ResponseParsers.orderDetailsParser);
    apiTask.setClient(user);
    apiTask.setRunnable(RequestFactory.orderDetailsRequest(orderId, apiTask));
    if (batch != null) {
      batch.addTask(apiTask);
    } else {
      apiTask.executeAsync();
    }
  }

  /**
   * The parser yields a print.io.beans.Address, not the productvariants Address that
   * validateAddress sends.
   */
  public static void getGooglePlacesDetails(String googlePlacesId, TaskOwner user,
      ResponseCallback<print.io.beans.Address> apiTask) {
    apiTask.setTag("getGooglePlacesDetails");
    apiTask.setClient(user);
    apiTask.setDeserializer(ResponseParsers.addressParser);
    apiTask.setRunnable(RequestFactory.placeDetailsRequest(googlePlacesId, apiTask));
    apiTask.executeAsync();
  }

  /**
   * Reached directly or through getAllCountriesDefault with a null batch; as with currencies, the
   * cache entry takes no argument.
   */
  public static void getAllCountries(final ApiBatch batch,
      final TaskOwner user, final ResponseCallback<CountriesResponse> apiTask) {
    apiTask.setTag("getAllCountries");
    apiTask.setClient(user);
    apiTask.setDeserializer(ResponseParsers.countriesParser);
    apiTask.setCache(cache.getAllCountries());
    apiTask.setRunnable(RequestFactory.countriesRequest(user.getLanguage(), apiTask));
    if (batch != null) {
      batch.addTask(apiTask);
    } else {
      apiTask.executeAsync();
    }
  }

  public static void getUserInfo(final ApiBatch batch, final TaskOwner user,
      final ResponseCallback<UserInfoResponse> apiTask) {
    apiTask.setTag("getUserInfo");
    apiTask.setClient(user);
    apiTask.setDeserializer(ResponseParsers.userInfoParser);
    // The user-info entry is looked up with no argument, so it is not chosen by the TaskOwner.
    apiTask.setCache(cache.getUserInfo());
    apiTask.setRunnable(RequestFactory.userInfoRequest(user.getLanguage(), apiTask));
    if (batch != null) {
      batch.addTask(apiTask);
    } else {
      apiTask.executeAsync();
    }
  }
}

/*
 * Holds one shared, ready-made ResponseParser per response type, each turning the body text of a
 * reply into a typed bean. Every parser except the address one first builds an org.json JSONObject
 * from the whole string and passes it to the bean's constructor. Malformed or empty text therefore
 * fails there with a JSONException before any bean code runs. The address parser instead hands the
 * raw string to Address.fromJson. No parser keeps fields, so each constant can be reused for any
 * number of calls.
 */
package print.io;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Address;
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
import print.io.beans.response.ShipPriceEstimateResponse;
import print.io.beans.response.ShippingPricesResponse;
import print.io.beans.response.UserInfoResponse;
import print.io.beans.response.ValidateAddressResponse;
import print.io.beans.response.VersionResponse;

/**
 * A collection of utility parsers.
 */
public class ResponseParsers {
  /**
   * Each constant is created once at class load and is final, so all callers share the same
   * instance. The anonymous class has no fields, so parse depends only on its argument.
   */
  public static final ResponseParser<ProductsResponse> productsParser =
      new ResponseParser<ProductsResponse>() {
        @Override
        public ProductsResponse parse(String json) throws JSONException {
          // The text must be a single JSON object: new JSONObject rejects a top-level array or
          // other value with a JSONException, e.g. "[1]" fails here rather than in the bean.
          return new ProductsResponse(new JSONObject(json));
        }
      };

  public static final ResponseParser<ProductVariantsResponse> productVariantsParser =
      new ResponseParser<ProductVariantsResponse>() {
        @Override
        public ProductVariantsResponse parse(String json) throws JSONException {
          return new ProductVariantsResponse(new JSONObject(json));
        }
      };

  public static final ResponseParser<ProductBuildInfoResponse> productBuildInfoParser =
      new ResponseParser<ProductBuildInfoResponse>() {
        @Override
        public ProductBuildInfoResponse parse(String json) throws JSONException {
          return new ProductBuildInfoResponse(new JSONObject(json));
        }
      };

  public static final ResponseParser<ShipPriceEstimateResponse> shipPriceEstimateParser =
      new ResponseParser<ShipPriceEstimateResponse>() {
        @Override
        public ShipPriceEstimateResponse parse(String json) throws JSONException {
          return new ShipPriceEstimateResponse(new JSONObject(json));
        }
      };

  public static final ResponseParser<CountriesResponse> countriesParser =
      new ResponseParser<CountriesResponse>() {
        @Override
        public CountriesResponse parse(String json) throws JSONException {
          return new CountriesResponse(new JSONObject(json));
        }
      };

  public static final ResponseParser<CurrenciesResponse> currenciesParser =
      new ResponseParser<CurrenciesResponse>() {
        @Override
        public CurrenciesResponse parse(String json) throws JSONException {
          return new CurrenciesResponse(new JSONObject(json));
        }
      };

  public static final ResponseParser<ConvertedCurrencyResponse> convertedCurrencyParser =
      new ResponseParser<ConvertedCurrencyResponse>() {
        @Override
        public ConvertedCurrencyResponse parse(String json) throws JSONException {
          return new ConvertedCurrencyResponse(new JSONObject(json));
        }
      };

  /**
   * The validate-address and payment-validation parsers follow the same two-step pattern. Only the
   * bean type differs, so the constant chosen decides which constructor interprets the fields.
   */
  public static final ResponseParser<ValidateAddressResponse> validateAddressParser =
      new ResponseParser<ValidateAddressResponse>() {
        @Override
        public ValidateAddressResponse parse(String json) throws JSONException{
          return new ValidateAddressResponse(new JSONObject(json));
        }
      };

  public static final ResponseParser<PaymentValidationResponse> paymentValidationParser =
      new ResponseParser<PaymentValidationResponse>() {
        @Override
        public PaymentValidationResponse parse(String json) throws JSONException{
          return new PaymentValidationResponse(new JSONObject(json));
        }
      };

  public static final ResponseParser<PriceEstimateResponse> priceEstimateParser =
      new ResponseParser<PriceEstimateResponse>() {
        @Override
        public PriceEstimateResponse parse(String json) throws JSONException {
          return new PriceEstimateResponse(new JSONObject(json));
        }
      };

  public static final ResponseParser<UserInfoResponse> userInfoParser =
      new ResponseParser<UserInfoResponse>() {
        @Override
        public UserInfoResponse parse(String json) throws JSONException {
          return new UserInfoResponse(new JSONObject(json));
        }
      };

  /**
   * Because the type argument is the concrete bean, code holding this parser gets a
   * ShippingPricesResponse back without casts.
   */
  public static final ResponseParser<ShippingPricesResponse> shippingPricesParser =
      new ResponseParser<ShippingPricesResponse>() {

        @Override
        public ShippingPricesResponse parse(String json) throws JSONException {
          return new ShippingPricesResponse(new JSONObject(json));
        }
      };

  public static final ResponseParser<PlaceOrderResponse> placeOrderParser =
      new ResponseParser<PlaceOrderResponse>() {

        @Override
        public PlaceOrderResponse parse(String json) throws JSONException {
          return new PlaceOrderResponse(new JSONObject(json));
        }
      };

  /**
   * Adding a response type means adding one more constant like this, with a bean whose constructor
   * accepts a JSONObject.
   */
  public static final ResponseParser<OrderDetailsResponse> orderDetailsParser = new ResponseParser<OrderDetailsResponse>() {
    @Override
    public OrderDetailsResponse parse(String json) throws JSONException {
      return new OrderDetailsResponse(new JSONObject(json));
    }
  };

  /**
   * The version reply goes through the same path, so even a version check needs its body to be a
   * JSON object.
   */
  public static final ResponseParser<VersionResponse> versionParser = new ResponseParser<VersionResponse>() {
    @Override
    public VersionResponse parse(String json) throws JSONException {
      return new VersionResponse(new JSONObject(json));
    }
  };

  /**
   * Unlike the others, this parser produces a bean rather than a response wrapper and leaves JSON
   * handling to Address, so its parse does not declare JSONException.
   */
  public static final ResponseParser<Address> addressParser = new ResponseParser<Address>() {
    @Override
    public Address parse(String json) {
      // No JSONObject is built first, so Address.fromJson alone decides what happens with invalid
      // or empty text.
      return Address.fromJson(json);
    }
  };

}

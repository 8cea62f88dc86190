/*
 * Holds a country record read from JSON that may use capitalized keys or older lower-case keys,
 * with an optional nested default currency. The constructor accepts both key sets, toJson always
 * writes the capitalized set, and fromJson and findByCode wrap parsing and lookup for callers.
 */
package print.io.beans;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.StringUtils;

public class Country {

	public static final String LEGACY_JSON_NAME = "name";
	public static final String LEGACY_JSON_CODE = "code";
	public static final String LEGACY_JSON_IS_SUPPORTED = "isSupported";
	public static final String LEGACY_JSON_MEASUREMENT_CODE = "measurementCode";
	public static final String LEGACY_JSON_FLAG_URL = "flagUrl";
	public static final String LEGACY_JSON_DEFAULT_CURRENCY = "defaultCurrency";

	public static final String JSON_NAME = "Name";
	public static final String JSON_CODE = "Code";
	public static final String JSON_IS_SUPPORTED = "IsSupported";
	public static final String JSON_MEASUREMENT_CODE = "MeasurementCode";
	public static final String JSON_FLAG_URL = "FlagUrl";
	public static final String JSON_DEFAULT_CURRENCY = "DefaultCurrency";

	public String name;
	public String code;
	public boolean isSupported;
	public String measurementCode;
	public String flagUrl;
	public Currency defaultCurrency;

	/**
	 * For each field the capitalized key wins when present, else the legacy key is read; a missing
	 * value becomes an empty string, or false for isSupported. defaultCurrency stays null when
	 * neither key holds an object.
	 */
	public Country(JSONObject json) {
		name = json.optString(json.has(JSON_NAME) ? JSON_NAME : LEGACY_JSON_NAME);
		code = json.optString(json.has(JSON_CODE) ? JSON_CODE : LEGACY_JSON_CODE);
		isSupported = json.optBoolean(json.has(JSON_IS_SUPPORTED) ? JSON_IS_SUPPORTED : LEGACY_JSON_IS_SUPPORTED);
		measurementCode = json.optString(json.has(JSON_MEASUREMENT_CODE) ? JSON_MEASUREMENT_CODE : LEGACY_JSON_MEASUREMENT_CODE);
		flagUrl = json.optString(json.has(JSON_FLAG_URL) ? JSON_FLAG_URL : LEGACY_JSON_FLAG_URL);
		JSONObject jsonCurrencyObject = json.optJSONObject(json.has(JSON_DEFAULT_CURRENCY) ? JSON_DEFAULT_CURRENCY : LEGACY_JSON_DEFAULT_CURRENCY);
		if (jsonCurrencyObject != null) {
			defaultCurrency = new Currency(jsonCurrencyObject);
		}
	}

	/**
	 * Returns the first country whose code matches ignoring case, e.g. "us" finds a country with
	 * code "US"; a null list, a null code or no match gives null.
	 */
	public static Country findByCode(List<Country> countries, String code) {
		if (countries != null && code != null) {
			for (Country country : countries) {
				if (code.equalsIgnoreCase(country.getCode())) {
					return country;
				}
			}
		}
		return null;
	}

	/**
	 * Returns null without parsing when StringUtils.isNotEmpty rejects the input, and also when
	 * parsing throws any exception.
	 */
	public static Country fromJson(String json) {
		Country country = null;
		if (StringUtils.isNotEmpty(json)) {
			try {
				country = new Country(new JSONObject(json));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return country;
	}

	public String getCode() {
		return code;
	}

	public Currency getCurrency() {
		return defaultCurrency;
	}

	public String getFlagUrl() {
		return flagUrl;
	}

	public String getMeasurementCode() {
		return measurementCode;
	}

	public String getName() {
		return name;
	}

	public boolean isSupported() {
		return isSupported;
	}

	/**
	 * Only the capitalized keys are written, which the constructor reads first. A JSONException is
	 * printed and whatever was put so far is still returned.
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(JSON_NAME, name);
			json.put(JSON_CODE, code);
			json.put(JSON_IS_SUPPORTED, isSupported);
			json.put(JSON_MEASUREMENT_CODE, measurementCode);
			json.put(JSON_FLAG_URL, flagUrl);
			if (defaultCurrency != null) {
				json.put(JSON_DEFAULT_CURRENCY, new JSONObject(defaultCurrency.toJson()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}

/*
 * Enum of currency codes, holding only USD, with case-insensitive lookup by fromString that yields
 * null when nothing matches, and equalsCode for raw strings.
 */
package print.io.beans;

public enum CurrencyCode {
	USD("USD");
	
	public String code;
	CurrencyCode(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return code;
	}
	
	public static CurrencyCode fromString(String code) {
		for (CurrencyCode currencyCode : CurrencyCode.values()) {
			if (currencyCode.getCode().equalsIgnoreCase(code)) {
				return currencyCode;
			}
		}
		return null;
	}
	
	public boolean equalsCode(String otherCode) {
		return code.equalsIgnoreCase(otherCode);
	}
}

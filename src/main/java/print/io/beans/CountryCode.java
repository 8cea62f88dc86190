/*
 * Fixed set of country codes, each carrying its code string; fromString matches case-insensitively
 * and returns null for unknown or null input.
 */
package print.io.beans;

public enum CountryCode {
	US("US"), CA("CA"), UK("UK"), AU("AU");
	
	public String code;
	CountryCode(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return code;
	}
	
	public static CountryCode fromString(String code) {
		for (CountryCode countryCode : CountryCode.values()) {
			if (countryCode.getCode().equalsIgnoreCase(code)) {
				return countryCode;
			}
		}
		return null;
	}
	
	public boolean equalsCode(String otherCode) {
		return code.equalsIgnoreCase(otherCode);
	}
}

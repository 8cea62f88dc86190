package print.io;

/**
 * Client source enum with its numeric value
 */
public enum ClientSource {
	/**
	 * Hex values: UNKNOWN is 0, and the others are 10, 11 and 12.
	 */
	UNKNOWN(0x0), PAYPAL(0xA), EBAY(0xB), MSDK(0xC);

    public final int getValue() {
        return this.value;
    }

    public int value;

    ClientSource(int value) {
        this.value = value;
    }

}

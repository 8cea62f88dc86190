/*
 * Reads the single validity flag from a payment validation reply.
 */
package print.io.beans.response;

import org.json.JSONObject;

/**
 *         Creates response objects from payment validation
 */
public class PaymentValidationResponse {
    public boolean isValid;

    public PaymentValidationResponse(JSONObject json) {
        // optBoolean yields false when the key is missing or not a boolean.
        this.isValid = json.optBoolean("IsValid");
    }

    public boolean isValid() {
        return isValid;
    }
}

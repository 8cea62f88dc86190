/*
 * Wraps one validation error read from a JSON object: its message, the property it concerns and
 * the value that was attempted. Each is read with optString, so a missing key becomes an empty
 * string rather than null.
 */
package print.io.beans.productvariants;

import org.json.JSONObject;

public class Error {
    public String attemptedValue;
    public String errorMessage;
    public String propertyName;

    public Error(JSONObject errorJson) {

        this.errorMessage = errorJson.optString("ErrorMessage");
        this.propertyName = errorJson.optString("PropertyName");
        this.attemptedValue = errorJson.optString("AttemptedValue");
    }

    public String getAttemptedValue() {
        return attemptedValue;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getPropertyName() {
        return propertyName;
    }
}

/*
 * Payload for an alias call: it exposes the value stored under "previousId" and renders userId and
 * previousId as text for logging.
 */
package print.io;

import common.util.text.builders.StringBuilders;

public class AliasPayload extends BasePayload {

    protected AliasPayload() {
        super(null, null, null);
    }

    public String getPreviousId() {
        return getString("previousId");
    }

    @Override
    public String toString() {
        StringBuilder payloadBuilder = StringBuilders.create("AliasPayload{");
        payloadBuilder.append("userId").append("=\"").append(getUserId()).append(",");
        payloadBuilder.append("previousId").append("=\"").append(getPreviousId()).append("\"}");
        return payloadBuilder.toString();
    }
}

/*
 * Payload view that exposes the groupId string held by its BasePayload.
 */
package print.io;

public class GroupPayload extends BasePayload {

    public String getGroupId(){
        return getString("groupId");
    }

    /**
     * Passes nulls to BasePayload, so instances come only from subclasses or package code.
     */
    protected GroupPayload() {
        super(null, null, null);
    }

    @Override
    public String toString() {
        return "GroupPayload{" +
                "groupId=\"" + getGroupId() + "\"" +
                "}";
    }
}

/*
 * FPTI request whose base gets a ProductEnumItem of RequestType.FptiRequest; the other arguments
 * pass straight through.
 */
package print.io;

/**
 * Basic fpti request
 */
public class FptiRequest extends BaseFptiRequest {

    public FptiRequest(EventTracker eventTracker, NamedEntry sessionDataEntry, ExtraData timeOffsetCache) {
        super(new ProductEnumItem(RequestType.FptiRequest), eventTracker, sessionDataEntry, timeOffsetCache);
    }

}

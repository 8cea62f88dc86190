/*
 * Action that, when executed, reports the ConsentMerchantUrl tracking event for its AuthActivity.
 */
package print.io;

public final class ConsentUrlAction implements Action {
    public AuthActivity owner;
    
    public ConsentUrlAction(final AuthActivity owner) {
        this.owner = owner;
    }
    
    @Override
    public final void execute() {
        AuthActivity.track(this.owner, TrackingEvent.ConsentMerchantUrl);
    }
}

/*
 * Action that records a LegalTextWindow tracking event for its AuthActivity each time it is
 * executed.
 */
package print.io;

public final class LegalTextClickListener implements Action {
   public AuthActivity owner;

   public LegalTextClickListener(AuthActivity activity) {
      this.owner = activity;
   }

   @Override
   public final void execute() {
      AuthActivity.trackEvent(this.owner, TrackingEvent.LegalTextWindow);
   }
}

/*
 * Opens the consent privacy link through AuthActivity.openLink for the owning activity when
 * executed.
 */
package print.io;

public final class PrivacyLinkListener implements Action {
  public AuthActivity owner;

  public PrivacyLinkListener(AuthActivity authActivity) {
    this.owner = authActivity;
  }

  @Override
  public final void execute() {
    AuthActivity.openLink(owner, TrackingEvent.ConsentPayPalPrivacyUrl);
  }
}

/*
 * Forwards every onAction call to the activity field of the wrapped LoginServiceConnection,
 * reading that field anew each time.
 */
package print.io;

public final class ActionForwarder implements ActionListener
{

    public LoginServiceConnection target;

    public ActionForwarder(LoginServiceConnection loginserviceconnection)
    {
        target = loginserviceconnection;
    }

    @Override
    public final void onAction()
    {
        target.activity.onAction();
    }
}

/*
 * Callback that receives a single boolean when an operation completes.
 */
package print.io;

public interface ResultCallback2 {

    public void onComplete(boolean b);
}

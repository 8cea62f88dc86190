/*
 * Pairs a BroadcastReceiver with its IntentFilter and a registered flag; toString gives e.g.
 * Receiver{<receiver> filter=<filter>}.
 */
package print.io;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * Internal class to facilitate book keeping of registered BroadcastReceiver instances
 */
public final class ReceiverRegistration {
  public final BroadcastReceiver receiver;
  public final IntentFilter filter;
  /**
   * Starts false, and nothing in this class changes it; code that registers or unregisters the
   * receiver must set it.
   */
  public boolean registered;

  public ReceiverRegistration(IntentFilter filter, BroadcastReceiver receiver) {
    this.filter = filter;
    this.receiver = receiver;
  }

  @Override
  final public String toString() {
    StringBuilder sb = new StringBuilder(128);
    sb.append("Receiver").append('{').append(receiver);
    sb.append(" filter=");
    sb.append(filter);
    sb.append('}');
    return sb.toString();
  }
}

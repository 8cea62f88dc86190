/*
 * Snapshot, taken at construction, of the keys of every ConfigFlag that ConfigFlag.isEnabled
 * reports as enabled.
 */
package print.io;

import java.util.HashSet;

public final class EnabledFlagSet extends HashSet {

  public EnabledFlagSet() {
    for (ConfigFlag flag : ConfigFlag.values()) {
      if (ConfigFlag.isEnabled(flag)) {
        add(flag.getKey());
      }
    }
  }
}

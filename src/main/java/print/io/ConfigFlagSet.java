/*
 * A HashSet filled at construction with the key of each ConfigFlag constant; equal keys collapse
 * into a single entry.
 */
package print.io;

import java.util.HashSet;

@SuppressWarnings("rawtypes")
public final class ConfigFlagSet extends HashSet {
	public ConfigFlagSet() {
		ConfigFlag flags[] = ConfigFlag.values();
		int i = flags.length;
		for (int j = 0; j < i; j++) {
			ConfigFlag flag = flags[j];
			add(flag.getKey());
		}

	}
}

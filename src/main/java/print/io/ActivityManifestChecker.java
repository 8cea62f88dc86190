/*
 * Checks at runtime that this app's manifest declares each activity class name in the given
 * collection, and throws a RuntimeException listing any names it cannot find.
 */
package print.io;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;

public final class ActivityManifestChecker {
	public final Context context;

	public ActivityManifestChecker(Context context) {
		this.context = context;
	}

	public final void verifyRequiredActivities(Collection collection) {
		try {
			HashSet remaining = new HashSet(collection);
			// Flag 1 is PackageManager.GET_ACTIVITIES, which fills the activities array. The array
			// is null when the package declares no activities, and then every requested name stays
			// in the remaining set.
			android.content.pm.ActivityInfo activities[] = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 1).activities;
			if (activities != null) {
				android.content.pm.ActivityInfo declared[] = activities;
				int i = declared.length;
				for (int j = 0; j < i; j++)
					remaining.remove(declared[j].name);

			}
			// Any name left here matched no declared activity name exactly, so the check fails.
			if (!remaining.isEmpty())
				throw new RuntimeException((new StringBuilder()).append("Missing required activities in manifest:")
						.append(remaining).toString());
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			throw new RuntimeException((new StringBuilder()).append("Exception loading manifest")
					.append(e.getMessage()).toString());
		}
	}
}

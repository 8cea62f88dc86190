/*
 * Compares dotted version strings by their first three numeric parts.
 */
package print.io;

public class VersionUtils {

    /**
     * Compares {@code "3.3.18"} with the given version.
     */
    public static int compareToRequiredVersion(String version) {
        // Positive when the given version is older; "3.2.0" gives 3-2 = 1.
        return compareVersions("3.3.18", version);
    }

    /**
     * @param version1 e.g. 3.3.44
     * @param version2 e.g. 4.2.36
     */
    public static int compareVersions(String version1, String version2) {
        String[] arr1 = version1.split("\\.");
        String[] arr2 = version2.split("\\.");
        for (int i = 0; i < 3; i++) {
            int val1 = Integer.parseInt(arr1[i]);
            int val2 = Integer.parseInt(arr2[i]);
            if (val1 > val2 || val1 < val2) {
                return val1 - val2;
            }
        }

        return 0;
    }

}

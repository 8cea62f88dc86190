/*
 * Maps the label "Frame thickness" in any letter case to title case.
 */
package print.io;

public class LabelNormalizer {

    public static String normalizeLabel(String label) {
        return "Frame thickness".equalsIgnoreCase(label) ? "Frame Thickness" : label;
    }
}

package print.io;

import android.graphics.Matrix;

public class MatrixUtils {

    /** The x scale of matrix, or -1 when no matrix has been set (null or identity). */
    public static double getScale(Matrix matrix) {
        if (matrix == null || matrix.isIdentity()) {
            return -1;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        // Length of the transformed x axis, so rotation does not change it: a scale of 2 rotated
        // 45° still gives 2.
        return Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }
}

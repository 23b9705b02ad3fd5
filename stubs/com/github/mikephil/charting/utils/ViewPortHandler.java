/* Stand-in of the chart library (MPAndroidChart 3.0.x, not served): the chart's zoom and pan matrix. */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

public class ViewPortHandler {
    private final Matrix touchMatrix = new Matrix();

    /** Takes {@code newMatrix} as the zoom and pan; redraws {@code chart} when asked. */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        touchMatrix.set(newMatrix);
        if (invalidate) {
            chart.invalidate();
        }
        return touchMatrix;
    }

    public Matrix getMatrixTouch() {
        return touchMatrix;
    }
}

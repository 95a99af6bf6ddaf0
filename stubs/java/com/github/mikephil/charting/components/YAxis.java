/*
 * Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), a chart renderer that Maven
 * Central does not serve. It draws one plain line (and its fill) of the data set.
 */
package com.github.mikephil.charting.components;

/**
 * A y axis; the stand-in's line always starts at zero.
 */
public final class YAxis extends AxisBase {

    public void setStartAtZero(boolean startAtZero) {
    }

    /**
     * Which side's axis a data set is drawn against.
     */
    public enum AxisDependency {
        LEFT,
        RIGHT
    }
}

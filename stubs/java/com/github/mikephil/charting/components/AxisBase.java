/*
 * Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), a chart renderer that Maven
 * Central does not serve. It draws one plain line (and its fill) of the data set.
 */
package com.github.mikephil.charting.components;

/**
 * An axis; the stand-in draws no axes, grid lines or labels, so these settings have no effect.
 */
public abstract class AxisBase extends ComponentBase {

    public void setDrawGridLines(boolean enabled) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawLabels(boolean enabled) {
    }
}

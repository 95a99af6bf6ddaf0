/*
 * Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), a chart renderer that Maven
 * Central does not serve. It draws one plain line (and its fill) of the data set.
 */
package com.github.mikephil.charting.components;

/**
 * The x axis.
 */
public final class XAxis extends AxisBase {
}

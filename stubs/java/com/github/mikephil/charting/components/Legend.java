/*
 * Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), a chart renderer that Maven
 * Central does not serve. It draws one plain line (and its fill) of the data set.
 */
package com.github.mikephil.charting.components;

/**
 * The chart's legend; the stand-in draws none.
 */
public final class Legend extends ComponentBase {
}

/*
 * Stand-in for MPAndroidChart 2.x (com.github.PhilJay:MPAndroidChart), a chart renderer that Maven
 * Central does not serve. It draws one plain line (and its fill) of the data set.
 */
package com.github.mikephil.charting.components;

/**
 * A part of a chart that can be switched off; the stand-in draws no axes or legend, so switching
 * them has no effect.
 */
public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {
    }
}

/*
 * Stand-in for Google Tag Manager (com.google.android.gms:play-services-tagmanager-v4-impl), which
 * Maven Central does not serve.
 */
package com.google.android.gms.tagmanager;

/**
 * A loaded Tag Manager container, known by its id; this stand-in's containers hold no values.
 */
public final class Container {

    private final String containerId;

    Container(String containerId) {
        this.containerId = containerId;
    }

    @Override
    public String toString() {
        return "Container(" + containerId + ")";
    }
}

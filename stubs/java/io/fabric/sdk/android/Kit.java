/*
 * Stand-in for Fabric (io.fabric.sdk.android:fabric), the crash-reporting kit host, which Maven
 * Central does not serve.
 */
package io.fabric.sdk.android;

/**
 * A service that Fabric starts, such as crash reporting.
 */
public abstract class Kit {
}

/*
 * Stand-in for Google Tag Manager (com.google.android.gms:play-services-tagmanager-v4-impl), which
 * Maven Central does not serve.
 */
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;

/**
 * The result of a container load: its status and the container.
 */
public interface ContainerHolder extends Result {

    Container getContainer();
}

/*
 * Counters for sessions, calls and page visits, backed by HandlerRatePromptProxy.
 */
package com.alsabex.selfcare.core.controller.internal.presenter;

public interface ProgressView {
    void recordSessionStart();

    void recordCallCompleted();

    void recordPageVisit();

    void resetRateCounters();
}

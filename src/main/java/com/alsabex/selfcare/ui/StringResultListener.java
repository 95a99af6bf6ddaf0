/*
 * Callback that receives a single string result.
 */
package com.alsabex.selfcare.ui;

public interface StringResultListener {
    void onResult(String result);
}

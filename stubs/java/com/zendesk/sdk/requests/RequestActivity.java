/*
 * Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk), a help-desk service that Maven Central
 * does not serve. No help centre is reached: help-centre requests report an error.
 */
package com.zendesk.sdk.requests;

import android.support.v7.app.AppCompatActivity;

/**
 * The screen for sending a support request; with no help desk it holds nothing.
 */
public class RequestActivity extends AppCompatActivity {
}

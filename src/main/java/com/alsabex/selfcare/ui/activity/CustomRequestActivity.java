package com.alsabex.selfcare.ui.activity;

import com.zendesk.sdk.requests.RequestActivity;

/**
 * Request screen provided by the Zendesk SDK.
 */
public class CustomRequestActivity extends RequestActivity {
}

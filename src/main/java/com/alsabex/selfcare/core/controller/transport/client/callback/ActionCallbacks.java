/*
 * Receives action outcomes: a Result with support details, a bare action code, or an action code
 * with a message string.
 */
package com.alsabex.selfcare.core.controller.transport.client.callback;

import com.alsabex.api.model.account.SupportDetailsModel;
import com.alsabex.selfcare.core.controller.transport.Result;

public interface ActionCallbacks {
    void onActionResult(final Result result, final SupportDetailsModel data);
    void onActionCode(final int actionCode);
    void onActionMessage(final int actionCode, final String pii);
}

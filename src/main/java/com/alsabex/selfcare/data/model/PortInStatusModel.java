/*
 * Wraps a port-in state as a data model. The field is public and is also exposed through a getter.
 */
package com.alsabex.selfcare.data.model;

import com.alsabex.api.model.account.PortInState;

public class PortInStatusModel extends BaseDataModel {

    public PortInState portInState;

    public PortInStatusModel(PortInState state) {
        portInState = state;
    }

    public final PortInState getPortInState() {
        return portInState;
    }
}

/*
 * Groups the extra add-ons of the plan customisation into three parallel sections: data, calls and
 * sms. Each section has a disabled flag, a label and a list of add-ons. The model is immutable
 * except for the lists it holds, which are kept as passed in and not copied.
 */
package com.alsabex.api.model.account;

import java.util.List;

/**
 * Extra add-ons of the plan customisation, per section (data, calls, sms): whether the section is
 * shown, whether it is disabled with its message, and its add-ons.
 */
public final class ExtraDataContainer {

    /**
     * The three enabled flags are not tied to a section by name here; they are stored exactly as
     * given, next to the per-section disabled flags below.
     */
    public final boolean primaryEnabled;
    public final boolean secondaryEnabled;
    public final boolean tertiaryEnabled;
    public final boolean dataDisabled;
    public final boolean callsDisabled;
    public final boolean smsDisabled;
    /**
     * Each label is the message that goes with its section's disabled flag.
     */
    public final String dataLabel;
    public final String callsLabel;
    public final String smsLabel;
    public final List<ExtraAddonModel> dataList;
    public final List<ExtraAddonModel> callsList;
    public final List<ExtraAddonModel> smsList;

    public ExtraDataContainer(
            boolean primaryEnabled,
            boolean secondaryEnabled,
            boolean tertiaryEnabled,
            boolean dataDisabled,
            boolean callsDisabled,
            boolean smsDisabled,
            String dataLabel,
            String callsLabel,
            String smsLabel,
            List<ExtraAddonModel> dataList,
            List<ExtraAddonModel> callsList,
            List<ExtraAddonModel> smsList) {
        this.primaryEnabled = primaryEnabled;
        this.secondaryEnabled = secondaryEnabled;
        this.tertiaryEnabled = tertiaryEnabled;
        this.dataDisabled = dataDisabled;
        this.callsDisabled = callsDisabled;
        this.smsDisabled = smsDisabled;
        this.dataLabel = dataLabel;
        this.callsLabel = callsLabel;
        this.smsLabel = smsLabel;
        this.dataList = dataList;
        this.callsList = callsList;
        this.smsList = smsList;
    }
}

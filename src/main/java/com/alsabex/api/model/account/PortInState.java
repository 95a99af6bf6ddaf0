package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * State of the user's port-in request: status, number, donor network, start dates, reason and the
 * authorisation form.
 */
public final class PortInState implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String status;
    public String portingNumber;
    public DonorNetwork currentDonorNetwork;
    public Date startDate;
    public final String reason;
    public final List<DonorNetwork> donorNetworkList;
    public final List<Date> startDates;
    public final String countryCode;
    public final String authorisationFormUrl;
    public final boolean isScheduled;
    public final Date availableActivationDate;
    /** Whether the port-in form uploads documents; set by the form, not by the server. */
    public boolean isDocsSelected;
    /** Whether the number to port is a post-paid one; set by the form, not by the server. */
    public boolean isPostPaid;

    public PortInState(String status,
                       String portingNumber,
                       DonorNetwork currentDonorNetwork,
                       Date startDate,
                       String reason,
                       List<DonorNetwork> donorNetworkList,
                       List<Date> startDates,
                       String countryCode,
                       String authorisationFormUrl,
                       boolean isScheduled,
                       Date availableActivationDate) {
        this.status = status;
        this.portingNumber = portingNumber;
        this.currentDonorNetwork = currentDonorNetwork;
        this.startDate = startDate;
        this.reason = reason;
        this.donorNetworkList = donorNetworkList;
        this.startDates = startDates;
        this.countryCode = countryCode;
        this.authorisationFormUrl = authorisationFormUrl;
        this.isScheduled = isScheduled;
        this.availableActivationDate = availableActivationDate;
    }

    /**
     * Name of the donor network at the given index of the list, or the hint when none is chosen.
     */
    public static String getDonorNetworkText(List<DonorNetwork> donorNetworks, int selected, String hint) {
        if (donorNetworks == null || selected < 0 || selected >= donorNetworks.size()) {
            return hint;
        }
        return donorNetworks.get(selected).name;
    }

    /**
     * A donor network the number can be ported from: its code and name.
     */
    public static final class DonorNetwork implements Serializable {

        private static final long serialVersionUID = 1L;

        public final String code;
        public final String name;

        public DonorNetwork(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }
}

/*
 * Serializable roaming rate set: data, voice and sms rate containers plus a list of preferred
 * rates. A location can be attached after construction.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.List;

public class RoamingRatesModel implements Serializable {

  private static final long serialVersionUID = 1534204800L;

  public final RateContainerModel dataContainer;
  public final RateContainerModel voiceContainer;
  public final RateContainerModel smsContainer;
  public final List<RateModel> preferredModelList;

  /**
   * Not final and not a constructor parameter, so it is null until a caller assigns it.
   */
  public RoamingLocationModel locationModel;

  public RoamingRatesModel(
          RateContainerModel dataContainer,
          RateContainerModel voiceContainer,
          RateContainerModel smsContainer,
          List<RateModel> preferredModelList) {
    this.dataContainer = dataContainer;
    this.voiceContainer = voiceContainer;
    this.smsContainer = smsContainer;
    this.preferredModelList = preferredModelList;
  }
}

/*
 * Serializable country entry with an ISO code and a display name; RoamingRatesModel holds one in
 * its locationModel field.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class RoamingLocationModel implements Serializable {

  private static final long serialVersionUID = 1534204800L;
  public final String countryIso;
  public final String countryName;

  public RoamingLocationModel(String countryIso, String countryName) {
    this.countryIso = countryIso;
    this.countryName = countryName;
  }
}

/*
 * Serializable per-app usage: the app type and the used and left amounts as PriceModel values. An
 * installed flag is kept private with no accessor.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class UsageAppModel implements Serializable {

  private static final long serialVersionUID = 1534204800L;

  public final AppType mAppType;
  public final PriceModel mUsed;
  public final PriceModel mLeft;
  private final boolean mIsInstalled;

  public UsageAppModel(AppType appType, boolean isInstalled, PriceModel used, PriceModel left) {
    mAppType = appType;
    mIsInstalled = isInstalled;
    mUsed = used;
    mLeft = left;
  }
}

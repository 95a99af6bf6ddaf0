/*
 * A usage type with its records and a sortOrder, which alone decides how entries are ordered.
 */
package com.alsabex.api.model.account;

import java.util.List;

public final class UsageEntry implements Comparable {
  private final UsageType usageType;
  private final int sortOrder;
  private final List<UsageRecord> records;


  /**
   * Orders by ascending sortOrder using comparisons rather than subtraction, so extreme values
   * cannot overflow. For example, 2 against 5 gives -1, and equal orders give 0 whatever the
   * records hold.
   */
  @Override
  public final int compareTo(Object another) {
    UsageEntry that = (UsageEntry) another;
    return (this.sortOrder < that.sortOrder) ? -1 : ((this.sortOrder == that.sortOrder) ? 0 : 1);
  }






  public UsageEntry(UsageType usageType, int sortOrder, List<UsageRecord> records) {
    this.usageType  = usageType;
    this.sortOrder  = sortOrder;
    this.records    = records;
  }
}

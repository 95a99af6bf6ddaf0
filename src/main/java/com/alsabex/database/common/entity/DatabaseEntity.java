package com.alsabex.database.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base entity class describe a basic module for storing data in the storage.
 */
public abstract class DatabaseEntity implements Parcelable, Identifiable {
  /**
   * Stays -1 until the entity has a row id.
   */
  public long id = -1;

  @Override
  public final long getId() {
    return id;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes only the id, so subclasses that add fields must write them after calling this.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
  }

  @Override
  public String toString() {
    return "DatabaseEntity{id=" + id + "}";
  }
}

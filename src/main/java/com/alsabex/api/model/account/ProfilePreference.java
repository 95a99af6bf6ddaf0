/*
 * Parcelable preference set: a preference type and a list of category preferences. It is written
 * to an Android Parcel and rebuilt from one so it can be passed between components.
 */
package com.alsabex.api.model.account;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class ProfilePreference implements Parcelable {
  /**
   * Factory the platform calls to rebuild single instances and arrays when reading a Parcel.
   */
  public static final Creator<ProfilePreference> CREATOR = new Creator() {
    @Override
    public final ProfilePreference createFromParcel(Parcel in) {
      return new ProfilePreference(in);
    }

    @Override
    public final ProfilePreference[] newArray(int size) {
      return new ProfilePreference[size];
    }
  };
  public ProfilePreferenceType preferenceType;
  public final List<CategoryPreference> preferences;


  public ProfilePreference(ProfilePreferenceType preferenceType,
                           List<CategoryPreference> preferences) {
    this.preferenceType = preferenceType;
    this.preferences    = preferences;
  }
  /**
   * Reads in the same order that writeToParcel writes: the serialized type first, then the typed
   * list. Changing one order without the other corrupts the read.
   */
  protected ProfilePreference(Parcel in) {
    this.preferenceType = (ProfilePreferenceType) in.readSerializable();
    this.preferences    = in.createTypedArrayList(CategoryPreference.CREATOR);
  }
  @Override
  public final int describeContents() {
    // Zero means the parcel holds no special contents such as file descriptors.
    return 0;
  }
  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    dest.writeSerializable(this.preferenceType);
    dest.writeTypedList(preferences);
  }
}

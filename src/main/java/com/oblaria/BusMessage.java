/*
 * Holds an immutable message made of a tag, two bundles and an integer code that can be written to
 * and rebuilt from a Parcel. Its nested runtime annotations mark the methods that Dispatcher finds
 * by reflection. A posted message reaches the Produce methods whose tag matches its own, plus
 * those left at the default tag.
 */
package com.oblaria;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class BusMessage implements Parcelable, Cloneable {

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD})
	public @interface Subscribe {
		String tag() default "default";
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD})
	public @interface Produce {
		String tag() default "default";
	}

	public final String tag;

	public final Bundle data;

	public final Bundle extras;

	public final int code;

	private BusMessage(String tag, Bundle data, Bundle extras, int code) {
		this.tag = tag;
		// The bundles are copied, so later changes to the caller's bundles do not show through. A
		// null argument becomes an empty bundle, so data and extras built here are never null.
		this.data = data == null ? new Bundle() : new Bundle(data);
		this.extras = extras == null ? new Bundle() : new Bundle(extras);
		this.code = code;
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them; changing one order without
	 * the other would put values into the wrong fields.
	 */
	private BusMessage(Parcel in) {
		tag = in.readString();
		data = in.readBundle();
		extras = in.readBundle();
		code = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(tag);
		out.writeBundle(data);
		out.writeBundle(extras);
		out.writeInt(code);
	}

	public static final Parcelable.Creator<BusMessage> CREATOR = new Parcelable.Creator<BusMessage>() {
		public BusMessage[] newArray(int size) {
			return new BusMessage[size];
		}

		@Override
		public BusMessage createFromParcel(Parcel source) {
			return new BusMessage(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new BusMessage(this.tag, this.data, this.extras, this.code);
	}

}

/*
 * Mutable pair of two strings, label and value, both initially null.
 */
package com.alsabex.selfcare.data.model;

public final class LabelValue {

    public String label;

    public String value;
}

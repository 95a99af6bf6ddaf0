/*
 * Start, end and display strings of a range. isTime is the only mutable field, and the constructor
 * always sets it to true.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class DataScreenDateTimeRangeModel implements Serializable {
    public final String start;
    public final String end;
    public final String display;
    public boolean isTime;


    public DataScreenDateTimeRangeModel(String start, String end, String display) {
        this.start = start;
        this.end = end;
        this.display = display;
        isTime = true;
    }
}

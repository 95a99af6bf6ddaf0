package com.alsabex.api.model.account;

/**
 * A styled span of a notification text: its type, start and end index and colour.
 */
public final class SpanStyle {

    public final String type;
    public final int start;
    public final int end;
    public final String color;

    public SpanStyle(String type, int start, int end, String color) {
        this.type = type;
        this.start = start;
        this.end = end;
        this.color = color;
    }
}

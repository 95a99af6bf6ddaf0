/*
 * Holds a bill file's id, format and content string; the id is private and shows up only through
 * toString.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class BillFileModel implements Serializable {

    private final String id;
    public final String fileFormat;
    public final String file;

    public BillFileModel(String id, String fileFormat, String file) {
        this.id = id;
        this.fileFormat = fileFormat;
        this.file = file;
    }

    @Override
    public String toString() {
        // For id "7", format "pdf" and file "x" this yields BillFileModel{id='7', fileFormat=pdf,
        // file=x}; only the id is quoted.
        return "BillFileModel{" +
                "id='" + id + '\'' +
                ", fileFormat=" + fileFormat +
                ", file=" + file +
                '}';
    }

}

/*
 * Mutable, serializable poll choice with an image URL, label and id; percentage and score are not
 * constructor arguments and start at 0 until set.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class PollChoiceModel implements Serializable {
    public String imageUrl;
    public String label;
    public int percentage;
    public int score;
    public int id;

    public PollChoiceModel(final String imageUrl, final String label, final int id) {
        this.imageUrl = imageUrl;
        this.label = label;
        this.id = id;
    }
}

/*
 * Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk), a help-desk service that Maven Central
 * does not serve. No help centre is reached: help-centre requests report an error.
 */
package com.zendesk.sdk.model.helpcenter;

/**
 * A help-centre category.
 */
public final class Category {

    private final String name;

    public Category(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

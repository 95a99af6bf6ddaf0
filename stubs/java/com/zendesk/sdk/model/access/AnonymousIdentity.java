/*
 * Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk), a help-desk service that Maven Central
 * does not serve. Its help-centre reads and support requests go to the replacement help centre
 * (helpdesk.example, which the app's FAQ screens read too).
 */
package com.zendesk.sdk.model.access;

/**
 * A user known only by an optional email address and name.
 */
public final class AnonymousIdentity implements Identity {

    private final String email;
    private final String name;

    private AnonymousIdentity(Builder builder) {
        email = builder.email;
        name = builder.name;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    /**
     * Builds the identity.
     */
    public static final class Builder {

        private String email;
        private String name;

        public Builder withEmailIdentifier(String email) {
            this.email = email;
            return this;
        }

        public Builder withNameIdentifier(String name) {
            this.name = name;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(this);
        }
    }
}

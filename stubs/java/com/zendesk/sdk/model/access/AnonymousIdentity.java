/*
 * Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk), a help-desk service that Maven Central
 * does not serve. It reads help-centre articles, article searches and the requester's tickets from
 * the replacement help desk (helpdesk.example, whose help centre the app's FAQ screens read too)
 * and sends support requests there.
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

/*
 * Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk), a help-desk service that Maven Central
 * does not serve. No help centre is reached: help-centre requests report an error.
 */
package com.zendesk.sdk.model.access;

/**
 * Who the help-desk user is.
 */
public interface Identity {
}

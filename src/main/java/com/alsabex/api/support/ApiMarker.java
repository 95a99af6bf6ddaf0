/*
 * Empty final class with no members whose only trait is implementing Api.
 */
package com.alsabex.api.support;

public final class ApiMarker implements Api {

}

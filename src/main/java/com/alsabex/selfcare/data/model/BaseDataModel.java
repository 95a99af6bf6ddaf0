/*
 * Serializable base type for the screen data models, with a fixed serialVersionUID.
 */
package com.alsabex.selfcare.data.model;

import java.io.Serializable;

/**
 * Data Models for Selfcare
 *
 */
public class BaseDataModel implements Serializable
{
    private static final long serialVersionUID = 1534204800L;
}

package com.alsabex.database.common.entity;

/**
 * Basic version of entity.
 */
public abstract class BaseEntity extends DatabaseEntity {
}

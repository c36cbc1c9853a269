/*
 * Four connection categories: transactional, non-transactional, read-only and API.
 */
package com.fendenor.tafj.dataaccess;

public enum ConnectionType
{
    TRANSACTIONAL ,
    NON_TRANSACTIONAL,
    READ_ONLY ,
    API
}

package com.fendenor.tafj.ee.management;

/**
 * possible management actions
 */
public enum ManagementActionType {
    /** request EJB warmup */
    EJB_WARMUP,
    /** request TSA service start */
    TSA_START;
}

/*
 * Names the locking modes that the lock-mode property can select.
 */
package com.fendenor.tafj.dataaccess.locking;

public enum LockMode {
    NONE, PROC, PROC1, PROC2, PROC3, PROC4, MEM, MEM1, MEM2, JDBC, JBASE, ORCL, MSQL, PROCHASH, DATABASE, MEMORYGRID;
}

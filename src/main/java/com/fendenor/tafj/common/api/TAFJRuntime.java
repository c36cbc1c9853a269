package com.fendenor.tafj.common.api;

import java.util.Vector;

/**
 * Interface for TAFJ runtime.
 */
public interface TAFJRuntime {
    /**
     * Must be called before read, write, readlist or execute.
     */
    void init(String fileName, String configFile) throws Exception;

    void close() throws Exception;

    IRecord read(String fileName, String itemName, boolean lock) throws Exception;

    /**
     * Each vector element is one field of the record written under itemName.
     */
    int write(String fileName, String itemName, Vector<String> v) throws Exception;

    /**
     * @param select   - @ (jLIST_SELECT) or Vector<String>
     * @param list     - @ATMList or Vector<String>
     * @param listname - ListName
     * @return count of selected records
     * @throws Exception
     */
    int readlist(Object select, Object list, Object listname) throws Exception;

    /*
     * Method signature for TAFJ invokable items
     */
    void execute(Object program, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object error) throws Exception;
}

/*
 * Operations a print driver provides so that jDriver can forward calls to it.
 */
package com.fendenor.tafj.jlp;

import java.io.File;

public interface jDriverInt{

    void printJob(StringBuffer job);

    void printJob(File job);

    boolean getStatus();

    int getJobsNbr();

}

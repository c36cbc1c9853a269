package com.fendenor.tafj.runtime.extension;

import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.runtime.jRunTime;

/**
 * Base class for TAFJ components replacing a program.
 */
public abstract class BasicReplacement extends jRunTime {

    /**
     * Subclasses take the place of a program and get the same arguments the program would.
     */
    @Override
    public abstract jVar invoke(Object ... args);
}

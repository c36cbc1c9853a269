package com.fendenor.tafj.runtime;

import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;

/**
 * Abstract methods for a generated program. These methods are called by the
 * runtime system. MUST be implemented by the generated classes
 */
public interface jProgramInt extends Constants {
    /**
     * inherited is the program whose context this one takes over, and it may be null.
     */
    public void init(jSession session, jProgramInt inherited);

    /**
     * args are the program's parameters; the returned jVar is the program's result.
     */
    public jVar run(Object[] args);
}

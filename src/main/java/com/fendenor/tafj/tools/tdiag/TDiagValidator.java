package com.fendenor.tafj.tools.tdiag;

import java.util.List;

/**
 * Definition of the possible type of validators for the tool TDiag.
 *
 */
public interface TDiagValidator
{
    /**
     * The main validation method.
     * @return true if valid / false if invalid
     */
    public boolean validate();

    /**
     * Returns the live list; messages gather until clearMessages is called.
     */
    public List<String> getMessage();

    public void addMessage(TDiagMessageCode code);

    public void clearMessages();
}

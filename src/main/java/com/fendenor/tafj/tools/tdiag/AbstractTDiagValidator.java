/*
 * Gives validators a shared in-memory message list. Plain text is appended as is, while a
 * TDiagMessageCode is stored by its constant name, not its message text. getMessage returns the
 * live list, and clearMessages empties it.
 */
package com.fendenor.tafj.tools.tdiag;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple implement tracking the validation message.
 * Support only String type of message.
 *
 */
public abstract class AbstractTDiagValidator implements TDiagValidator
{
    private List<String> messages = new ArrayList<String>();

    @Override
    public List<String> getMessage()
    {
        return messages;
    }
    
    public void addMessage(String message)
    {
        messages.add(message);
    }
    
    @Override
    public void addMessage(TDiagMessageCode code)
    {
        messages.add(code.name());
    }

    @Override
    public void clearMessages()
    {
        messages.clear();
    }
}

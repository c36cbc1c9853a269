/*
 * Exception for core errors that carries a message and an optional error id; getMessage joins the
 * id, the class name and the localized message with the field mark, while getShortMessage returns
 * only the message with field marks replaced by slashes, or a fixed text when the message is null.
 */
package com.fendenor.api.exceptions;

import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.exception.JBCCatchableException;

public class T24CoreException extends JBCCatchableException
{
	private static final long serialVersionUID = 778763429115872713L;
	
	public T24CoreException(String message)
    {
        this(message,null);
    }
 
    
    /** 
     * Pass on an exception
     */
    public T24CoreException(Throwable e)
    {
        // The cause's id is kept only when the cause is a JBCCatchableException; any other cause
        // gives a null id.
        this(e.getLocalizedMessage(),
             (e instanceof JBCCatchableException) ? ((JBCCatchableException)e).getId() : null);
    }
    
    public T24CoreException(String message, String errorCode)
    {
        super(message, errorCode);
    }
    
    @Override
    public String getMessage()
    {
        return super.getId() + ConstantsBasic.sFM + "T24CoreException" + ConstantsBasic.sFM + super.getLocalizedMessage();
    }
    
    public String getShortMessage()
    {
    	String message  = super.getLocalizedMessage();
    	if (message == null)
    	{
    		return "Unspecified error.";
    	}
    	
    	return message.replace(ConstantsBasic.FM,'/');
    }

}

/*
 * Exception for invalid arguments that carries a message and an optional error id; getMessage
 * joins the id, the class name and the localized message with the field mark.
 */
package com.fendenor.api.exceptions;

import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.exception.JBCCatchableException;

public class T24IllegalArgumentException extends JBCCatchableException
{
	private static final long serialVersionUID = 778763429115872713L;
	
	public T24IllegalArgumentException(String message)
    {
        this(message,null);
    }
 
    
    /** 
     * Pass on an exception
     */
    public T24IllegalArgumentException(Throwable e)
    {
        // The cause's id is kept only when the cause is a JBCCatchableException; other causes get
        // a null id.
        this(e.getLocalizedMessage(),
             (e instanceof JBCCatchableException) ? ((JBCCatchableException)e).getId() : null);
    }
    
    public T24IllegalArgumentException(String message, String errorCode)
    {
        super(message, errorCode);
    }
    
    @Override
    public String getMessage()
    {
        return super.getId() + ConstantsBasic.sFM + "T24IllegalArgumentException"+ ConstantsBasic.sFM + super.getLocalizedMessage();
    }
    
    

}

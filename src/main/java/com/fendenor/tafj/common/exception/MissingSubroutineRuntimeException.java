package com.fendenor.tafj.common.exception;

/**
 *
 * Missing Subroutine Exception.
 * 
 */
public class MissingSubroutineRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 3382104765245703613L;
    
    private final String subroutine;

    /**
     * Creates a new instance of this exception using the subroutine name of the subroutine that is missing.
     * @param subroutine  Subroutine name.
     */
    public MissingSubroutineRuntimeException(String subroutine) {
        // The name is kept apart from the message so handlers can read it without parsing the
        // text.
        super("Missing subroutine : " + subroutine);
        this.subroutine = subroutine;
    }
    
    /**
     * Get the subroutine name of the subroutine that is missing.
     *
     * @return Name of the missing subroutine.
     */
    public String getSubroutine() {
        return this.subroutine;
    }



}

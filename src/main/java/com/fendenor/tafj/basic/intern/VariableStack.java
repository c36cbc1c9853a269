package com.fendenor.tafj.basic.intern;

import java.io.Serializable;

/**
 * Name and type of a variable a given variable depends on
 */

public class VariableStack implements Serializable {

    private static final long serialVersionUID = -5613324155481917522L;
    private String nameVariable = null;
    /**
     * Uses the same integer type codes as VariableData, and starts as 0 (null) until linkVar
     * copies in the real type.
     */
    private int typeVar = 0;

    /**
     * Creates an entry with no name and type 0
     */
    public VariableStack() {
    }

    /**
     * 
     * Set the name and type of variable
     * 
     * @param varName
     * @param type
     *            number
     */
    public void setVariable(String varName, int type) {
        nameVariable = varName;
        typeVar = type;
    }

    /**
     * 
     * 
     * Get the name of variable
     * 
     * @return name variable
     */

    public String getName() {
        return nameVariable;
    }

    /**
     * 
     * 
     * Variable type getter
     * 
     * @return variable type
     */
    public int getType() {
        return typeVar;
    }

    /**
     * Variable type can be changed
     * 
     * @param type
     */
    public void setType(int type) {
        typeVar = type;
    }

}

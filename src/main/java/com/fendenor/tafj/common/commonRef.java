package com.fendenor.tafj.common;

/**
 * Class defines COMMON array reference, which is used in expressions like:
 * <p>
 * COMMON/APPLICATION/ TXN.TAMP, NUM.TXN, TYPE.TXN, AMT.TXN
 * {@code
 * COMMON/APPLICATION/ TXN.TAMP, NUM.TXN, TYPE.TXN, AMT.TXN
 * }
 * <p>
 * In order to reference to common variables in jBASE code, one
 * should use following code:<br>
 * {@code
 * String s = application.get(TXN_TAMP.getIndex()).getValue();
 * jDecimal num = application.get(NUM_TXN.getIndex()).getValue();   
 * }<br>
 * 
 */
public class commonRef {
    
    /**
     * Both fields are final, so a reference never changes after construction.
     */
    private final String _sGroupName;
    private final int    _nIndex;
    
    
    /**
     * Creates common group reference. Defines access to the common
     * variable with certain index in the common group with certain
     * name.
     * <p>
     * @param sGroupName common group name
     * @param nIndex index of the variable in common group
     */
    public commonRef(String sGroupName, int nIndex) {
        // Neither argument is checked: the name may be null and the index may be any int,
        // including a negative one.
        _sGroupName = sGroupName;
        _nIndex = nIndex;
    }

    /**
     * Returns the name of the common group.
     * @return the name of the common group
     */
    public String getGroupName() {
        return _sGroupName;
    }

    /**
     * Returns the index of the variable in common group.
     * @return the index of the variabl
     */
    public int getIndex() {
        // The position of the variable inside its common group, as used in the class example
        // application.get(TXN_TAMP.getIndex()).
        return _nIndex;
    }
}

package com.fendenor.tafj.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.constants.ConstantsSystem;

/**
 * <DL>
 * <DT> <B>Type:</B>
 * <DD>Class
 * <p>
 * <DT> <B>Portability:</B>
 * <DD>Cross platform
 * <p>
 * <DT> <B>Description</B>
 * <DD>A growable stack of int values.
 * <p>
 * </DL>
 */
public class jStack {
    
    static final Logger logger = LoggerFactory.getLogger("RUNTIME");

    private int stackLength = ConstantsSystem.STACK_START_SIZE;

    private int[] stack = new int[ConstantsSystem.STACK_START_SIZE];

    private int pos = -1;

    /**
     * Pushes an element onto the top of the stack, doubling the capacity when full.
     */
    public final void push (int item){
        pos++;
        if (pos >= stackLength){
            int[] oldstack = stack;
            stackLength = stackLength * 2;
            stack = new int[stackLength];
            System.arraycopy(oldstack, 0, stack, 0, oldstack.length);
        }
        if (pos > -1){
            stack[pos] = item;
        }
    }

    /**
     * Removes the element at the top of the stack.
     */
    public final void pop() {
        // Decrements even when empty, so pos can go below -1; peek and empty still treat any
        // negative pos as empty, but a push after extra pops lands below 0 and is dropped.
        if (pos-- < 0){
        }
    }

    /**
     * Looks at the element at the top of the stack without removing it from the stack
     *
     * @return the element at the top of the stack, or -1 if there is none
     */
    public final int peek(){
        // Returns -1 when empty, which cannot be told apart from a pushed -1.
        if (pos < 0){
    		return -1;
        }else if(pos >= stackLength){
            return -1;
        }else{
            return stack[pos];
        }
    }

    /**
     * Tests if this stack is empty.
     *
     * @return true is empty false otherwise
     */
    public final boolean empty() {
        return (pos < 0);
    }

    /**
     * Clean the stack allocate a new one <br>
     */
    public final void clean(){
        stack = new int[ConstantsSystem.STACK_START_SIZE];
        stackLength = ConstantsSystem.STACK_START_SIZE;
        pos = -1;
    }
}

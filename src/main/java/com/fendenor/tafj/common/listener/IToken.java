package com.fendenor.tafj.common.listener;

/**
 * Example of usage:
 * 
 * <pre>
 * Token token = new Token();
 *  {@link IInputProvider#initialize()} begins this initialize done
 * ...
 * {@link IInputProvider#getInput(IToken)}  IToken is pass put the input provider waiting for IToken value to be set
 * 	..
 *  IToken is set by setValue() do not call getValue() we want here a setResult()
 * ...
 * {@link IInputProvider#getInput(IToken)} finished 
 * call={@link IToken#getValue()} start here to get the value   
 * ..
 * 
 * initialize() finished, 
 * now we call finish, close(), close all port, connection...
 * finalize() begins this finalize done so no need to finish()
 * </pre>
 * 
 */
public interface IToken {

    /**
     * Used by the caller for the input, in the {@link IInputProvider#getInput(IToken)}
     * 
     * @param value
     */
    void setValue(String value);

    /**
     * Used by the receiver to get the result
     * 
     * @return
     */
    String getValue();

}

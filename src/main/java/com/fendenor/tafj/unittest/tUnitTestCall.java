/*
 * Records one observed routine call: its name, input and output parameters, changed commons and
 * cache entries, writes done, properties changed and function return. computeHash gives the call
 * its identity by hashing the routine name together with the string values of the inputs. matches
 * compares two calls by treating the other call's routine and inputs as regular expressions. The
 * constructor keeps the lists it is given without copying them, and the getters return those same
 * lists.
 */
package com.fendenor.tafj.unittest;

import com.fendenor.tafj.common.api.IUnitTestCall;
import com.fendenor.tafj.common.api.IUnitTestParam;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class tUnitTestCall implements IUnitTestCall {

    private final ArrayList<IUnitTestParam> paramIn;
    private final ArrayList<IUnitTestParam> paramOut;
    private final ArrayList<IUnitTestParam> commonChanged;
    private final ArrayList<IUnitTestParam> cacheChanged;
    private final ArrayList<IUnitTestParam> writesDone;
    private final ArrayList<tUnitTestProperty> propertiesChanged;
    private int hashCode;
    private String routine;
    private final IUnitTestParam functionReturn;
    
    /**
     * routine and paramIn are assigned before computeHash runs because the hash is built from
     * them; the fields assigned afterwards play no part in it.
     */
    public tUnitTestCall(String routine, ArrayList<IUnitTestParam> paramIn,ArrayList<IUnitTestParam> paramOut,ArrayList<IUnitTestParam> commonChangedValues,IUnitTestParam functionReturn, ArrayList<IUnitTestParam> writesDone,ArrayList<IUnitTestParam> cacheChanged,ArrayList<tUnitTestProperty> propertiesChanged) {
        this.paramIn = paramIn;
        this.paramOut = paramOut;
        this.commonChanged = commonChangedValues;
        this.routine = routine;
        hashCode = computeHash();
        this.functionReturn = functionReturn;
        this.writesDone = writesDone;
        this.cacheChanged = cacheChanged;
        this.propertiesChanged = propertiesChanged;
        
    }
    
    public String getRoutine( ) {
        return routine;
    }

    public ArrayList<IUnitTestParam> getParamsIn( ) {
        return paramIn;
    }

    public ArrayList<IUnitTestParam> getParamsOut( ) {
        return paramOut;
    }

	public ArrayList<IUnitTestCall> getCalls() {
        return null;
    }    

    public void setParamsIn( ArrayList<IUnitTestParam> paramIn ) {

    }

    public void setParamsOut( ArrayList<IUnitTestParam> paramOut ) {

    }

    public ArrayList<IUnitTestParam> getCommonChanged() {
        return commonChanged;
    }

    @Override
	public ArrayList<IUnitTestParam> getWritesDone() {
        return writesDone;
    }

    public ArrayList<tUnitTestProperty> getPropertiesChanged() {
        return propertiesChanged;
    }

    /**
     * Returns the same list as getCommonChanged.
     */
    @Override
	public ArrayList<IUnitTestParam> getCommons( ) {
        return commonChanged;
    }

    @Override
	public IUnitTestParam getFunctionReturn() {
        return functionReturn;
    }
    
    @Override
	public String getRoutineName( ) {
        return routine;
    }

    public void setCalls( ArrayList<IUnitTestCall> calls ) {

    }

    public void setCommons( ArrayList<IUnitTestParam> common ) {

    }

    public void save() throws IOException {
    }

    public void setRoutineName( String routineName ) {
        routine = routineName;
    }

    /**
     * Builds "routine [v1,v2,...]" from each input's getStringValue and stores that string's
     * hashCode. For example, routine "R" with inputs "a" and "b" hashes "R [a,b]", and a null
     * input list hashes "R []".
     */
    public int computeHash() {
        String a = routine + " [";
        if(paramIn!=null) {   
            boolean first = true;
        for(IUnitTestParam p : paramIn) {
            if(!first) {
                a+=",";
            }
            a+=p.getStringValue();
            first =false;
        }
        }
        a+="]";
        hashCode = a.hashCode();
        return hashCode;
    }
    
    /**
     * A stored hash of 0 is treated as not yet computed, so in that case it is rebuilt on every
     * call.
     */
    public int hashCode() {
        
        if(hashCode == 0) {
            hashCode = computeHash();
        }
        return hashCode;
    }

    public ArrayList<IUnitTestParam> getReads( ) {
        return null;
    }

    public void setReads( ArrayList<IUnitTestParam> reads ) {

    }

    public void saveAs( File f ) throws IOException {

    }

    public void setCommonChanged( ArrayList<IUnitTestParam> common ) {

    }

    public String getDescription( ) {
        return null;
    }

    public void setDescription( String csDescription ) {

    }

    public ArrayList<IUnitTestParam> getWritesExpected( ) {
        return null;
    }

    public void setWritesExpected( ArrayList<IUnitTestParam> writesExpected ) {

    }

    public void setFunctionReturn( IUnitTestParam functionReturn ) {

    }

    public void setWritesDone(ArrayList<IUnitTestParam> writesDone) {
    }
    
	/**
	 * Matches when this routine name fits the other call's routine as a regular expression and
	 * both calls have the same number of inputs. Each input must either fit the other call's value
	 * as a pattern or equal it exactly. For example, this call "ACC.UPDATE" with input "123"
	 * matches a call "ACC\..*" with input "1.*". If a pattern throws, that input falls back to
	 * plain string equality.
	 */
	public boolean matches( tUnitTestCall call ) {
    	if(routine.matches(call.getRoutine())) {
    		if(paramIn.size() == call.paramIn.size()) {
    			for(int i = 0; i < paramIn.size() ; i++) {
    				try {
	    				if(paramIn.get(i).getStringValue().matches(call.paramIn.get(i).getStringValue())
	    					|| paramIn.get(i).getStringValue().equals(call.paramIn.get(i).getStringValue())	) {
    				
    				} else {
    					return false;
    				}
    				} catch (Exception e) {
    					if(!paramIn.get(i).getStringValue().equals(call.paramIn.get(i).getStringValue())	) {
    	    				  					return false;
    	    					}
    				}
    			}
    			return true;
    		} else {
    			return false;
    		}
    		
    	} else {
    		return false;
    	}
    }

	public ArrayList<IUnitTestParam> getResultParam() {
		return null;
	}

	public ArrayList<IUnitTestParam> getResultCommon() {
		return null;
	}

	public ArrayList<IUnitTestParam> getResultWrite() {
		return null;
	}

	public void setResultParam(ArrayList<IUnitTestParam> paramOut) {
	}

	public void setResultCommon(ArrayList<IUnitTestParam> common) {
	}

	public void setResultWrite(ArrayList<IUnitTestParam> writesDone) {
	}

	public String getCallStack() {
		return null;
	}

    @Override
    public ArrayList<IUnitTestParam> getCacheChanged() {
        return cacheChanged;
    }

    public void setCacheChanged(ArrayList<IUnitTestParam> cacheChanged) {
        
    }

    /**
     * Returns the same list as getCacheChanged.
     */
    public ArrayList<IUnitTestParam> getInitialCache() {
        return cacheChanged;
    }

    public void setCache(ArrayList<IUnitTestParam> cache) {
        
    }
    
    /**
     * Produces the routine name followed by each input's toString in double quotes, with no
     * separator between them, e.g. R("a""b").
     */
    public String toString() {
    	
    	StringBuilder sb = new StringBuilder(routine);
    	sb.append("(");
    	for(IUnitTestParam p : paramIn) {
    			sb.append("\"").append(p.toString()).append("\"");

    	}
    	sb.append(")");
    	return sb.toString();
    }

}

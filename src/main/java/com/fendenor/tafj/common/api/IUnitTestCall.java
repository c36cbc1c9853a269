package com.fendenor.tafj.common.api;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Describes one recorded routine call for unit testing: routine name, description and call stack,
 * plus lists of input and output parameters, commons, cache, reads, expected and done writes, and
 * result parameters, commons and writes. Nested calls are themselves IUnitTestCall objects, so a
 * test forms a tree. The call is written out with save or saveAs, and computeHash returns an int
 * summary.
 */
public interface IUnitTestCall {

	public String getRoutineName();

	public void setRoutineName(String name);

	public ArrayList<IUnitTestParam> getParamsIn();

	public ArrayList<IUnitTestParam> getParamsOut();

	public ArrayList<IUnitTestParam> getCommons();

	/**
	 * Paired with setCache, not a setter with a matching name.
	 */
	public ArrayList<IUnitTestParam> getInitialCache();

	public ArrayList<IUnitTestParam> getCommonChanged();

	public ArrayList<IUnitTestParam> getCacheChanged();

	public ArrayList<IUnitTestParam> getWritesDone();

	public ArrayList<IUnitTestParam> getWritesExpected();
	
	public ArrayList<IUnitTestParam> getReads();

	/**
	 * Each entry is a full IUnitTestCall, so calls can nest to any depth.
	 */
	public ArrayList<IUnitTestCall> getCalls();
	
	public ArrayList<IUnitTestParam> getResultParam();
	
	public ArrayList<IUnitTestParam> getResultCommon();
	
	public ArrayList<IUnitTestParam> getResultWrite();

	/**
	 * Single value rather than a list, set through setFunctionReturn.
	 */
	public IUnitTestParam getFunctionReturn();

	public String getDescription();

	public String getCallStack();
	
	public void setDescription(String description);

	public void setParamsIn(ArrayList<IUnitTestParam> parmIn);

	public void setParamsOut(ArrayList<IUnitTestParam> parmOut);

	public void setCommons(ArrayList<IUnitTestParam> commons);

	public void setCache(ArrayList<IUnitTestParam> cache);

	public void setCommonChanged(ArrayList<IUnitTestParam> commonChanged);

	public void setCacheChanged(ArrayList<IUnitTestParam> cacheChanged);

	public void setWritesDone(ArrayList<IUnitTestParam> writesDone);

	public void setWritesExpected(ArrayList<IUnitTestParam> writesExpected);

	public void setFunctionReturn(IUnitTestParam functionReturn);
	
	public void setReads(ArrayList<IUnitTestParam> reads);
	
	public void setCalls(ArrayList<IUnitTestCall> calls);
	
	public void setResultParam(ArrayList<IUnitTestParam> resultParam);
	
	public void setResultCommon(ArrayList<IUnitTestParam> resultParam);
	
	public void setResultWrite(ArrayList<IUnitTestParam> resultParam);

	/**
	 * Both save methods can throw IOException, which callers must handle.
	 */
	public void save() throws IOException ;

	public void saveAs(File output) throws IOException;
	
	public int computeHash();
}

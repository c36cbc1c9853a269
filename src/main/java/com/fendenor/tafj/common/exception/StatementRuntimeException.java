package com.fendenor.tafj.common.exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/**
 * Adds a textual call stack to BasicException. Entries come either from params[0] or from
 * addstack.
 */
public class StatementRuntimeException extends BasicException
{

	private static final long serialVersionUID = -2220666873965066360L;
	/**
	 * Public and mutable. Only entries containing '^' after position 0 are printed by
	 * getBasicStackTrace.
	 */
	public Vector<String> stack = new Vector<String>();

	public StatementRuntimeException(BasicErrors errorCode, Exception e, Object[] params)
	{
		super(errorCode,e,params);

		// params[0] becomes the first stack entry only when it is non-null and its text is
		// non-empty. If it holds no '^', the entry is stored but never printed.
		if (params != null && params.length > 0 && params[0] != null && params[0].toString().length() > 0)
			stack.add(params[0].toString());
	}

	public StatementRuntimeException(BasicErrors errorCode, Object... params)
	{
		super(errorCode, params);
		if (params != null && params.length > 0 && params[0] != null && params[0].toString().length() > 0)
			stack.add(params[0].toString());
	}

	// Entry format: "at <class>.<method>^<class>:<line>"
	public void addstack(String classname, String methodname, int n)
	{
		String s = "at " + classname + "." + methodname +  "^" + classname + ":" + n;
		stack.add(s);
	}

	/**
	* Output the stack trace data for this basic exception to the standard
	* error stream.
	*/
	public void printBasicStackTrace()
	{
		printBasicStackTrace(System.err);
	}

	/**
	* Output the stack trace data for this basic exception to the specified
	* print stream.
	* @param output
	*/
	public void printBasicStackTrace(PrintStream output)
	{
		output.print(getBasicStackTrace()); 
	}


	/**
	 * Dump all the stack info and return the data in a string
	 * @return  Stack information as a string Data
	 */
	public String getBasicStackTrace()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream p = new PrintStream(out);

		String scn = this.getClass().getCanonicalName();
		p.print(scn); 

		p.append(": " + this.getMessage() + "\n");

		for (int i=0; i< stack.size(); i++)
		{		    
			// An indexOf result of 0 is excluded as well as -1, so an entry that begins with '^'
			// is skipped.
			if(stack.elementAt(i).indexOf('^') > 0)
		    {
		    String m = stack.elementAt(i).substring(0, stack.elementAt(i).indexOf('^'));
		    String c = stack.elementAt(i).substring(stack.elementAt(i).indexOf('^') + 1);
		    // Frames whose location part is ":-1" are omitted from the output.
		    if(!c.equals(":-1"))
		        p.println("\t " + m + "(" + c + ")");
		    }

		}

		// Only the cause's toString is printed, not its own stack trace.
		if (this.getCause() != null)
			p.println("Caused by: " + this.getCause());

		p.flush();
		String ret = out.toString();

		p.close();
		// A failure on close is ignored, because the text has already been captured in ret.
		try{out.close();}catch(IOException ee){}
		return ret; 
	}

	/**
	 * toString returns the whole multi-line trace rather than a single line.
	 */
	@Override
	public String toString()
	{
		return getBasicStackTrace();

	}
}

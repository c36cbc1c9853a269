/*
 * Wraps a jRunTime held in self and offers plain Java calls for opening, reading, writing,
 * deleting and clearing records, calling routines, transactions, locks, selects and common
 * variables. Each call hands off to the matching statement method on self with fixed flag values
 * and turns its numeric return code into a return value, a boolean or an exception. The public
 * constructors set up TAFJSystem first, then call super.init(this), and use this object as self.
 */
package com.fendenor.tafj.runtime;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.commonRef;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Java easy to use API on top of the runtime.
 */
public class jRuntimeAPI extends jRunTime
{
	/**
	 * Reference to the wrapped self
	 */
	private final jRunTime self;
	
	/**
	 * Initializes the system for the RUNTIME component and this runtime.
	 */
	public jRuntimeAPI()
	{
        TAFJSystem.init(null, "RUNTIME");
        super.init(this);
        this.self = this;        	  
	}
	/**
	 * Initializes the system with the given arguments and component name, and this runtime.
	 * @param args
	 * @param componentName
	 */
	public jRuntimeAPI(String[] args, String componentName)
	{
        TAFJSystem.init(args, componentName);
        super.init(this);
        this.self = this; 	  
	}	
	/**
	 * Wraps a runtime that already exists without setting up the system or calling init, so every
	 * call goes to that runtime.
	 */
	protected jRuntimeAPI(final jRunTime self)
	{
		this.self = self;
	}

	public jVar open(String fileName) throws FileNotFoundException
	{	
		jVar _record = jVarFactory.get();
		// A return code of 0 means the file opened into _record; any other code becomes a
		// FileNotFoundException.
		int res = self.OPEN(null, fileName, _record, null, 1);
        if (res==0)
            return _record;
        else
        	throw new FileNotFoundException(fileName);        
    }

	protected jVar opf(String fileName)
	{	
		// The F. prefix is added only when missing, so CUSTOMER becomes F.CUSTOMER while
		// F.CUSTOMER stays the same; the OPF routine then fills _file.
		if (!fileName.startsWith("F."))
		{
			fileName = "F."+fileName;
		}		
		jVar _file = jVarFactory.get();
   	 	self.CALL_AT("OPF", fileName, _file);    	
   	 	return _file;    	 	
    }
	public void write(jVar dataset, String k, jVar record) throws IOException
	{
		int res = self.WRITE(record, dataset, k, null, 8);
		// Only return code 3 counts as failure; any other code returns normally.
		if (res==3)
            throw new IOException("Failed to write record");

    }
	
	public jVar read(jVar dataset, String k) throws IOException
	{
		jVar _record = jVarFactory.get();
		int res = self.READ(_record, dataset, k, null, 1);
        if (res==0)
            return _record;
        else
        	throw new IOException("Failed to read record");        
    }		
	
	public boolean clear(jVar dataset) throws IOException
	{
		jVar res = jVarFactory.get();
		int res1 = self.CLEARFILE(dataset, res, 8);
       // Returns true only when CLEARFILE does not return 3 and the status it writes into res is
       // 0; a status of 5, for example, gives false.
       if (res1==3 )
           return false;
       else if (res.toInt()==0)
          return true;
       else
           return false;
   }
	
   public void delete(jVar dataset, String k) throws IOException
   {		
		int res = self.DELETE_STMT(dataset, k, null, 1);
	    // Any code other than 0 throws.
	    if (res==0)
	            return;
	    else
	        throw new IOException("Failed deleting record");        
   }
   
    public void call(String routine, Object... args) 
    {
    	self.CALL(routine, args);
    }
    
    // Transactional Capability
    
    public void beginTrans() throws IOException
    {
        int res = self.TRANSTART(false, null, 2);
        // In all three transaction calls, a return code of 1 means failure and any other code
        // counts as success.
        if (res==1)
            throw new IOException("Failed to start Transaction");
    }
    
    public void commit() throws IOException
    {
        int res =self.TRANSEND(null, 2);
        if (res==1)
            throw new IOException("Failed to commit Transaction");
    }
    
    public void rollback() throws IOException
    {
        int res = self.TRANSABORT(null, 2);
        if (res==1 )
            throw new IOException("Failed to abort Transaction");
    }

	/*-------------------------------------------------------------------------
	Locking
	__________________________________________________________________________*/

	protected boolean lock(jVar dataset, String record)
	{
		jVar olddata = jVarFactory.get();	//not used				

		// olddata only receives the record that READU reads and is then dropped; return code 2
		// means the lock failed, and every other code counts as locked.
		switch(self.READU( olddata, dataset, record, null, null, 4)) 
		{
			case( 2 ):
				return false;
		}
		return true;
	}
    
    /*-------------------------------------------------------------------------
	Unlock
	__________________________________________________________________________*/
	protected boolean release(jVar dataset, String record)
	{	
		// RELEASE returning 1 gives false; every other code gives true.
		switch(self.RELEASE(dataset, record, 2)) 
		{
			case( 1 ):
				return false;
		}
		return true;
	}


    protected jVar select(String dataset)
    {
        // res starts as 1 and is passed with the dataset name to EXECSQLQUERY2, whose result is
        // returned unchanged.
        jVar res=jVarFactory.get(1);
        return self.EXECSQLQUERY2(res,dataset);
    }
    
    
    /**
	* Retrieves the value of a common variable.
	* @param ref the reference (group name and index) of the common variable.
	* @return the value of the common variable, or null if there is no session.
	*/
	public jVar getCommon(commonRef ref)
	{
		jSession session = self.getSession();
		if (session==null)
			return null;
		return session.getCommon(ref.getGroupName(), ref.getIndex());
	}		
}

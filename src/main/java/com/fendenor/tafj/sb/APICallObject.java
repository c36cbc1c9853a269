package com.fendenor.tafj.sb;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/*
 * Object used when calling APIs with the EJB access
 * It is used from the client side to pass parameters
 * 
 * NOTE: Client and server components should have the very same class
 * 
 */

public class APICallObject implements Serializable
{
    protected static Logger logger = LoggerFactory.getLogger("API");
    
	private static final long serialVersionUID = 1023415157479192925L;

	// IN parameters
	private Object[] inParameters = null;

	// RETURN value
	private Object returnValue = null;
	
	// API name
	private String RoutineName = null;
	
	// in case of error in API call
	private String errorMessage = null;
	
	private final int VERSION=2;
	
	boolean DEBUG = false;
	
	private String tenantId = null;

	public final Object[] getInParameters() {
		// protecting return parameter (needed to avoid NPE during writeObject method)
		if (inParameters==null)
			inParameters = new Object[0];
		return inParameters;
	}

	public final void setInParameters(Object[] inParameters) {
		// protecting return parameter (needed to avoid NPE during writeObject method)
		if (inParameters==null)
			inParameters = new Object[0];
		this.inParameters = inParameters;
	}
	
	public final Object getReturnValue() {
		return returnValue;
	}

	public final void setReturnValue(Object returnValue) {
		this.returnValue = returnValue;
	}

	public final String getRoutineName() {
		return RoutineName;
	}

	public final void setRoutineName(String routineName) {
		RoutineName = routineName;
	}
	
	public final String getErrorMessage() {
		return errorMessage;
	}

	public final void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public APICallObject()
	{
		
	}
	
	/*
	 * get all API in/out parameters, the returned value
	 * and the error message in an Object array
	 */
	public Object[] getResponseArray()
	{
		Object[] response = null;
		Collection<Object> cResponse = new ArrayList<Object>();
		
		// Add all strandard API call parameters
		if (inParameters != null)
			for (Object o : inParameters)
				cResponse.add(o);
		
		// Add returned value
		// + Insert "" in case of NULL value
		cResponse.add((returnValue != null ? returnValue : ""));
		
		// Add errorMessage
		// + Insert "" in case of NULL value
		cResponse.add((errorMessage != null ? errorMessage : ""));

		/* Convert the ArrayList to an Object[] */
		response = cResponse.toArray(new Object[0]);		
		
		return response;
	}

	   public byte[] asByteMessage()
	   {
	        try 
	        {
	            ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            ObjectOutputStream oos = new ObjectOutputStream(bos);
	            writeObject(oos);
	            oos.flush();
	            byte[] result = bos.toByteArray();
	            oos.close(); 
	            return result;
	        }
	        catch (Exception e) 
	        {
	            logger.error("Error writing APICallObject", e);
	        }
	        return new byte[]{};
	    }

	   public static APICallObject fromByteMessage(byte[] data)
	   {
	        ByteArrayInputStream bis = new ByteArrayInputStream(data);

	        APICallObject aco = new APICallObject();
	        try 
	        {
	            ObjectInputStream ois = new ObjectInputStream(bis);
	            // only the JDK's basic types and the project's own classes are read from a message
	            ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;com.fendenor.tafj.**;!*"));
	            aco.readObject(ois);
	            bis.close(); 
	        }
	        catch (Exception e) 
	        {
	            logger.error("Error building APICallObject", e);
	            return null;
	        }
	        return aco;
	   }
	   
	   // v2: APICallObject now includes a tenantId parameter 
       private void writeObject(java.io.ObjectOutputStream out) throws IOException 
       {
               if (DEBUG) System.out.println("Writing object ...");
               
               // Writing API RoutineName (name of the API)
               if (DEBUG) System.out.println(" - " + RoutineName);
               out.writeUTF(RoutineName);
               
               // Writing in parameters
               if (inParameters != null)
               {
                       out.writeInt(inParameters.length);
                       
                       for (Object o : inParameters)
                       {
                               if (o!=null)
                               {
                                       if (DEBUG) System.out.println(" - " + o.toString());
                                       out.writeUnshared(o);
                               }
                               else
                               {
                                       if (DEBUG) System.out.println(" - " );
                                       out.writeUnshared(""); // null parameters are written as ""
                               }
                       }
               }
               else
               {
                       if (DEBUG) System.out.println(" - " + 0);
                       out.writeInt(0);
               }
               
               // Writing ReturnValue
               if (returnValue != null)
               {
                       if (DEBUG) System.out.println(" - " + returnValue);
                       out.writeUnshared(returnValue);
               }
               else
               {
                       if (DEBUG) System.out.println(" - " );
                       out.writeUnshared("");
               }
               
               // Writing ErrorMessage
               if (errorMessage != null)
               {
                       if (DEBUG) System.out.println(" - " + errorMessage);
                       out.writeUTF(errorMessage);
               }
               else
               {
                       if (DEBUG) System.out.println(" - " );
                       out.writeUTF("");               
               }
               
               // Writing TenantId - v2
               if (tenantId != null)
               {
                       if (DEBUG) System.out.println(" - " + tenantId);
                       out.writeUTF(tenantId);
               }
               else
               {
                       if (DEBUG) System.out.println(" - " );
                       out.writeUTF("");               
               }			            

               // Write version
               out.writeInt(VERSION);

               out.flush();
               if (DEBUG) System.out.println("Writing Done.");
       }

       // v2 - tenant id
       private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException 
       {
           try
           {
               if (DEBUG) System.out.println("Reading object ....");
               
               // Reading API Rountie Name
               RoutineName = in.readUTF();
               if (DEBUG) System.out.println(" - " + RoutineName);
               
               if (DEBUG) System.out.println(" - " + tenantId);
               
               // Reading in parameters                
               int i = in.readInt();
               
               if (DEBUG) System.out.println(" - " + i);
               
               if(i>0){
                       inParameters =  new Object[i];
                       for (int j=0; j<i; j++)
                       {
                               Object o = in.readUnshared();
                               if (o == null )o = ""; // null parameters are read as ""
                               if (DEBUG) System.out.println(" - " + o);
                               inParameters[j] = o; 
                       }
               }
               
               // Reading return value
               returnValue = in.readUnshared();
               if (DEBUG) System.out.println(" - " + returnValue);
                   
               // Reading errorMessage
               errorMessage = in.readUTF();
               if (DEBUG) System.out.println(" - " + errorMessage);
               
               // Reading tenantId - v2
                tenantId = in.readUTF();
                if (DEBUG)
                    System.out.println(" - " + tenantId);

                // Reading version
                in.readInt();

               if (DEBUG) System.out.println("Reading Done.");
           }
           catch (Exception e) 
           {
               logger.error("Error reading APICallObject", e);
               throw e;
           }
       }

    /**
     * @return the tenantId
     */
    public String getTenantId() {
        return tenantId;
    }

    /**
     * @param tenantId the tenantId to set
     */
    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
       
}

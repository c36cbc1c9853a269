/*
 * Gathers recorded stubs and read I/O calls of a run and prints them, together with an environment
 * string, as source lines between <tUnitTestCreator> tags. Stubs go in through addStub as given,
 * while addIO keeps only read calls and turns each one into a tUnitTestRecord. toString writes
 * every stub first, then every record, each through its own toSourceCode and followed by CRLF, and
 * finally the environment when one is set.
 */
package com.fendenor.tafj.unittest;

import com.fendenor.tafj.common.jVar;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects stubs, recorded reads and the environment of a unit test and renders them as source code.
 */

public class tUnitTestCreator
{

    private final List<tUnitTestStub>   stubs   = new ArrayList<tUnitTestStub>();
    private final List<tUnitTestRecord> records = new ArrayList<tUnitTestRecord>();
    private String                      environment = null;

    public tUnitTestCreator()
    {
    }

    
    public void setEnvironment(String environment)
    {
        this.environment = environment;
    }


	public void addStub(tUnitTestStub stub)
    {
        stubs.add(stub);
    }

    /**
     * Reads whose names start with F.READ or CACHE.READ are kept, and such a stub must carry at
     * least three BeforeAfter params. The table and record id come from the before values of the
     * first two, and the record from the after value of the third. A name ending in U marks the
     * record locked, so F.READU is locked while F.READ is not.
     */
    public void addIO(tUnitTestStub stub)
    {
    	// only reads are recorded
        if (stub.getName().startsWith("F.READ") || stub.getName().startsWith("CACHE.READ"))
        {
            String tableName = tUnitTestStub.BeforeAfter.class.cast(stub.getParams().get(0)).before.toString();
            String id = tUnitTestStub.BeforeAfter.class.cast(stub.getParams().get(1)).before.toString();
            jVar record = tUnitTestStub.BeforeAfter.class.cast(stub.getParams().get(2)).after;
            tUnitTestRecord object = new tUnitTestRecord(tableName, id, record);
            object.setLocked(stub.getName().endsWith("U"));
            records.add(object);
        }
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<tUnitTestCreator>");

        // append stubs and records
        for (tUnitTestStub stub : stubs)
        {
            stub.toSourceCode(builder);
            builder.append("\r\n");
        }
        for (tUnitTestRecord file : records)
        {
            file.toSourceCode(builder);
            builder.append("\r\n");
        }
        if (environment != null) {
        	builder.append("\r\n");
        	boolean first =true;
        	// Lines after the first use := instead of =. A 32000-character environment gives a
        	// 15000-character = line, a 15000-character := line and a 2000-character := line,
        	// while exactly 15000 characters stays a single = line.
        	String remaining = environment;
        	// break the environment into chunk of 15K 
            while (remaining.length() > 15000) {
            	if(first)
                    builder.append("    environment = \"").append(remaining.substring(0, 15000)).append("\"").append("\r\n");
            	else
                    builder.append("    environment := \"").append(remaining.substring(0, 15000)).append("\"").append("\r\n");
            	first = false;
            	// A local copy is shortened here, so the field keeps the full environment
            	// for later calls.
            	remaining = remaining.substring(15000);
			}
            // add the last chunk
            if (remaining.length()>0) {
            	if(first)
                    builder.append("    environment = \"").append(remaining).append("\"").append("\r\n");
            	else
                    builder.append("    environment := \"").append(remaining).append("\"").append("\r\n");
			}
        	
            builder.append("    UTF.setEnvironment(environment)").append("\r\n");
        }
        builder.append("</tUnitTestCreator>");

        return builder.toString();
    }

}

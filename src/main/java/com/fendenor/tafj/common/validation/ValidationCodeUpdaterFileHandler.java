/*
 * Reads a file's bytes and decodes them as strict UTF-8, falling back to ISO-8859-1, then writes
 * replacement text back using the encoding that was detected. The encoding field is the state
 * shared between the two methods: getFileContents sets it and setFileContents uses it. A write
 * should therefore follow a read on the same handler, unless setEncoding is called first.
 */
package com.fendenor.tafj.common.validation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

public class ValidationCodeUpdaterFileHandler {

    /**
     * Null makes setFileContents use the platform default charset, and getEncoding reports it as
     * "N/A".
     */
    private String encoding = null;


    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
    
    public String getEncoding() {
    	return (encoding == null)?"N/A":encoding;
    }
    

    /**
     * This method will get the file contents
     */
    protected String getFileContents(File fileSrc) {
    	
        InputStream in = null;
        byte[] data = null;

    	try {
        	in = new FileInputStream(fileSrc);
    		// The buffer is sized from available() once, and the loop reads until that many bytes
    		// are filled.
    		int len = in.available();
    		data = new byte[len];
    		int offset = 0;

    		while(len > 0) {
    			int r = in.read(data, offset, len);
    			len -= r;
    			offset += r;
    		}
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    		// If reading fails, the contents are empty, so the decode below returns "" and sets
    		// the encoding to UTF-8.
    		data = new byte[0];
    	}
    	finally {
    		if(in != null) {
    			try {
    				in.close();
    			}
    			catch(IOException ie) {
    			}
    		}
    	}

        // get file contents
    	String data_out = null;
    	try {
    		// REPORT makes invalid bytes throw rather than be replaced, which triggers the
    		// ISO-8859-1 fallback; that charset maps every byte.
    		data_out = Charset.forName("UTF-8").newDecoder()
    				.onMalformedInput(CodingErrorAction.REPORT)
    				.onUnmappableCharacter(CodingErrorAction.REPORT)
    				.decode(ByteBuffer.wrap(data)).toString();
    		encoding = "UTF-8";
    	} catch (CharacterCodingException e) {
    		try {
    			data_out = new String(data, "ISO-8859-1");
    			encoding = "ISO-8859-1";
    		} catch (UnsupportedEncodingException e1) {
    			data_out = new String(data);
    			encoding = null;
    		}
    	}
    	
        return data_out;
    }
    

    /**
     * This method will set the file contents
     */
    protected void setFileContents(File fileDest, String newContents) {

        OutputStream out = null;

        try {
            out = new FileOutputStream(fileDest);
            if(encoding != null) {
                out.write(newContents.getBytes(encoding));
            }
            else {
                out.write(newContents.getBytes());
            }
        }
        catch(Exception e) {
            // Unlike read failures, write failures propagate as an unchecked exception carrying
            // the cause.
            throw new IllegalStateException("Could not write " + fileDest, e);
        }
        finally {
            // close streams
            if(out != null) {
                try {
                    out.flush();
                    out.close();
                }
                catch(IOException ie) {
                }
            }
        }
    }
}

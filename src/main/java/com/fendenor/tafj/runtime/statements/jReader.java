/*
 * Reads characters first from an in-memory StringBuffer seeded with a jVar's text, then from an
 * optional wrapped Reader once the buffer is used up. unread appends text at the buffer's end, so
 * that text comes back after whatever is already pending. The single-character read throws instead
 * of returning -1 at end of input, while the array read keeps the usual -1 contract.
 */
package com.fendenor.tafj.runtime.statements;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.jVar;

import java.io.IOException;
import java.io.Reader;

public class jReader extends Reader {
	    static final Logger logger = LoggerFactory.getLogger("RUNTIME");

	    private Reader in;

	    /**
	     * Holds pending text. Characters before index are already consumed, and read() trims them
	     * off lazily.
	     */
	    private StringBuffer buffer;

	    private int index;

	    public jReader(jVar var) {
	        super();
	        buffer = new StringBuffer();
	        buffer.append(var);
	    }

	    public jReader(Reader in, jVar var) {
	        super();
	        this.in = in;
	        buffer = new StringBuffer();
	        buffer.append(var);
	    }

	    /**
	     * @see java.io.Reader#close()
	     */
	    @Override
        public void close() throws IOException {
	        if (in != null) {
	            in.close();
	        }
	    }

	    /**
	     * Tries to rewind the wrapped reader with reset(), and closes it if that fails.
	     */
	    public void kill() throws IOException {
	        if (in != null) {
	            try {
	                in.reset();
	            } catch (IOException ioe) {
	                in.close();
	            }
	        }
	    }

	    /**
	     * @see java.io.Reader#read()
	     */
	    @Override
	    public int read() throws IOException {
	        int ch = -1;

	        int len = buffer.length();

	        if (index < len) {
	            // drop the already consumed part once it exceeds half of the buffer
	            if (index > (len / 2)) {
	                // Example: with length 10 and index 6, the four unread characters are kept, so
	                // the buffer becomes length 4 with index 0.
	                int offset = len - index;
	                buffer.replace(0, len, buffer.substring(index));
	                buffer.setLength(offset);
	                index = 0;
	            }
	            ch = buffer.charAt(index++);
	        } else {
	            ch = (in != null ? in.read() : -1);
	        }

	        // Both an empty buffer with no wrapped reader and an exhausted wrapped reader end here
	        // as an exception.
	        if (ch == -1) {
	            logger.error("InputStream closed");
	            throw new IOException("InputStream closed.");
	        }

	        return ch;
	    }

	    /**
	     * @see java.io.Reader#read(char[], int, int)
	     */
	    @Override
	    public int read(char[] cbuf, int off, int len) throws IOException {
	        int read = buffer.length() - index;

	        if (read > len) {
	            buffer.getChars(index, index + len, cbuf, off);

	            index += len;

	            return len;
	        } else {
	            buffer.getChars(index, index + read, cbuf, off);

	            index += read;

	            // Fills the rest of the request from the wrapped reader, just after the buffered
	            // part. For example, 3 buffered and len 10 asks for 7; if 5 arrive, the result is
	            // 8.
	            int ret = (in != null ? in.read(cbuf, off + read, len - read)
	                    : -1);

	            if (ret >= 0) {
	                return ret + read;
	            } else {
	                return (read > 0 ? read : -1);
	            }
	        }
	    }

	    /**
	     * @see java.io.Reader#ready()
	     */
	    @Override
	    public boolean ready() {
	        // Looks only at the buffer; available() covers the wrapped reader instead.
	        return (index < buffer.length());
	    }

	    /**
	     * check whether something is available to read
	     * 
	     * @return if the InputStream has available to read data
	     */
	    public boolean available() {
	        try {
	            // Reports false when built without a wrapped reader.
	            return (in != null && in.ready());
	        } catch (IOException ioe) {
	            return false;
	        }
	    }

	    public void unread(jVar var) {
	        buffer.append(var);
	    }

	    public void clear() {

	    }
}

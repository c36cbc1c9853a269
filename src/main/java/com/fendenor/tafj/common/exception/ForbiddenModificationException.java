package com.fendenor.tafj.common.exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * ForbiddenModificationException.
 */
public class ForbiddenModificationException extends BasicException {

    private static final long serialVersionUID = 1869678419817659822L;
    /**
     * stack
     */
    public Vector<String> stack = new Vector<String>();

    /**
     * Creates a new instance of this class using the {@linkplain BasicErrors#ERROR_FORBIDDEN_MODIFICATON} as error Code and the provided
     * variable name as error parameter.
     *
     * @param e exception
     * @param errorParams values
     */
    public ForbiddenModificationException(Exception e, Object[] errorParams) {
        super(BasicErrors.ERROR_FORBIDDEN_MODIFICATON, e, errorParams);
        // Needs at least one non-null param, otherwise this throws before the stack is set up.
        stack.add(errorParams[0].toString());
    }

    /**
     * Constructor for ForbiddenModificationException.
     *
     * @param errorParams values
     */
    public ForbiddenModificationException(Object... errorParams) {
        super(BasicErrors.ERROR_FORBIDDEN_MODIFICATON, errorParams);
        if (errorParams != null && errorParams.length > 0) {
            stack.add(errorParams[0].toString());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Throwable#getStackTrace()
     */
    @Override
    public StackTraceElement[] getStackTrace() {
        // Entries without '^' are skipped, and the array is trimmed to the frames that were kept.
        StackTraceElement[] elements = new StackTraceElement[stack.size()];
        int i = 0;
        for (String s : stack) {
            int sep = s.indexOf('^');
            if (sep >= 0) {
                String line = s.substring(s.lastIndexOf(':') + 1);
                String filename = s.substring(sep + 1, s.lastIndexOf(':'));
                // Takes the line number from the text after the last ':' that follows '^'.
                elements[i++] = new StackTraceElement(filename, "", "", Integer.parseInt(line));
            }
        }
        return Arrays.copyOf(elements, i);
    }

    /**
     * Add a call to stack.
     * @param className The class name.
     * @param function Function name.
     * @param lineNumber Line number.
     */
    public void addstack(String className, String function, int lineNumber) {
        // For example ("A","f",12) gives "at A.f^A:12", and -1 gives ":-1", which the basic trace
        // leaves out.
        String text = "at " + className + "." + function + "^" + className + ":" + lineNumber;
        stack.add(text);
    }

    /**
     * Print a very basic stack trace on the IO {@linkplain System#err} stream.
     * The Basic Stack trace does not include the error parameters.
     * The {@linkplain #printStackTrace() Standard stack trace} should be called to get the complete stack trace.
     */
    public void printBasicStackTrace() {
        printBasicStackTrace(System.err);
    }

    /**
     * Print a very basic stack trace on the provided stream.
     * The Basic Stack trace does not include the error parameters.
     * The {@linkplain #printStackTrace(PrintStream) Standard stack trace} should be called to get the complete stack trace.
     *
     * @param s - An output stream.
     */
    public void printBasicStackTrace(PrintStream s) {
        s.print(getBasicStackTrace());
    }

    /**
     * Generate the basic stack trace as a string.
     * The Basic Stack trace does not include the error parameters.
     * The {@linkplain #printStackTrace() Standard stack trace} should be called to get the complete stack trace.
     *
     * @return the basic stack trace.
     */
    public String getBasicStackTrace() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream s = new PrintStream(out);

        s.print(this.getClass().getCanonicalName());

        // Print our stack trace
        s.append(": " + getMessage() + "\n");
        int al = stack.size();
        for (int i = 0; i < al; i++) {
            // Uses > 0 rather than >= 0, so an entry starting with '^' is skipped here though
            // getStackTrace keeps it.
            if (stack.elementAt(i).indexOf('^') > 0) {
                String name = stack.elementAt(i).substring(0, stack.elementAt(i).indexOf('^'));
                String entryPoint = stack.elementAt(i).substring(stack.elementAt(i).indexOf('^') + 1);
                // Leaves out frames recorded with line -1.
                if (!entryPoint.equals(":-1")) {
                    s.print("\t " + name);
                    s.print("(");
                    s.print(entryPoint);
                    s.println(")");
                }
            }
        }
        s.println("Caused by: " + getCause());
        s.flush();
        // Uses the platform default charset to match the PrintStream that wrote the bytes.
        String trace = out.toString();
        s.close();
        try {
            out.close();
        } catch (IOException e1) {
            // stream not closed
        }
        return trace;
    }

    /* (non-Javadoc)
     * @see java.lang.Throwable#toString()
     */
    @Override
    public String toString() {
        // Prints the whole basic trace instead of the usual class name and message.
        return getBasicStackTrace();
    }

}

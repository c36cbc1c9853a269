/*
 * Loads a single tUnitTest from a file, prints its content as an indented tree, saves it to
 * another file or renders it as a BASIC subroutine skeleton. open stores the loaded test in the
 * one field that every other instance method reads. So open, called directly or through
 * getUnitTest or toString(File), has to run before saveAs, showTest or toBASIC, which otherwise
 * hit a null test. toString(File) reuses the console dump by sending System.out into a byte buffer
 * for the length of the call.
 */
package com.fendenor.tafj.unittest;

import com.fendenor.tafj.common.api.IUnitTestCall;
import com.fendenor.tafj.common.api.IUnitTestInvoker;
import com.fendenor.tafj.common.api.IUnitTestParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Opens, displays and saves unit test files.
 */

public class tUnitTestEditor implements IUnitTestInvoker
{

    /**
     * Test read by the last successful open; a failed open leaves the previous value in place.
     */
    private tUnitTest unitTest = null;

    /**
     * Loads a fixed test file and prints it, then sets initial parameters 4 and 5 to "USD" and an
     * empty string. It prints the test again and saves the result as EXCHRATE_X.tut in the same
     * folder, printing any exception raised inside the try.
     */
    public static void main(String[] args)
    {
        new File(args[0]);
        try
        {
            File file2 = new File("/home/devuser/tafj_dev/UnitTests/EXCHRATE.tut");
            tUnitTestEditor ut = new tUnitTestEditor();
            ut.open(file2);
            ut.showTest();
            ut.unitTest.changeInitialParameter(4, "USD");
            ut.unitTest.changeInitialParameter(5, "");
            ut.showTest();
            ut.saveAs(new File(file2.getParent(), "EXCHRATE_X.tut"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * An IOException while reading is printed and swallowed, so the returned test is whatever the
     * field held before, which is null if nothing was opened yet.
     */
    public IUnitTestCall getUnitTest(File file)
    {
        try
        {
            open(file);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return unitTest;
    }

    /**
     * Reads only the description through tUnitTest and leaves the loaded test untouched; any read
     * failure yields "N/A".
     */
    public String getDescription(File file)
    {
        try
        {
            return tUnitTest.getDescription(file);
        }
        catch (IOException e)
        {
            return "N/A";
        }
    }

    public void open(File file) throws IOException
    {
        unitTest = new tUnitTest(file);
    }

    public void saveAs(File file) throws Exception
    {
        unitTest.saveAs(file);
    }

    /**
     * Prints the routine name, the initial params and the used commons, then each call's in
     * params, return params and changed commons. It ends with the test's own return params and
     * changed commons, numbering every list from 1 and showing commons as GROUP[index] : value.
     */
    private void showTest() throws Exception
    {
        System.out.println("Routine : " + unitTest.getRoutineName());
        System.out.println("========================");
        String shift = "\t";

        System.out.println(shift + "Initial params : ");
        ArrayList lst = unitTest.getInitialParams();
        int i = 0;
        for (Iterator iterator = lst.iterator(); iterator.hasNext();)
        {
            IUnitTestParam param = (IUnitTestParam) iterator.next();
            System.out.println(shift + shift + ++i + " : " + param.getStringValue());
        }

        System.out.println(shift + "Common used : ");
        lst = unitTest.getInitialCommon();
        i = 0;
        for (Iterator iterator = lst.iterator(); iterator.hasNext();)
        {
            IUnitTestParam param = (IUnitTestParam) iterator.next();
            System.out.println(shift + shift + ++i + " : " + param.getGroup() + "[" + param.getIndex() + "] : " + param.getStringValue());
        }
        System.out.println();

        System.out.println("Calls : ");
        for (Iterator it = unitTest.getCalls().iterator(); it.hasNext();)
        {
            // Entries are cast to the concrete tUnitTestCall to reach getRoutine and its param
            // lists.
            tUnitTestCall call = (tUnitTestCall) (IUnitTestCall) it.next();
            System.out.println(shift + "Call : " + call.getRoutine());
            System.out.println(shift + shift + "Initial params : ");
            lst = call.getParamsIn();
            i = 0;
            for (Iterator iterator = lst.iterator(); iterator.hasNext();)
            {
                IUnitTestParam param = (IUnitTestParam) iterator.next();
                System.out.println(shift + shift + shift + ++i + " : " + param.getStringValue());
            }
            System.out.println(shift + shift + "Return params : ");
            lst = call.getParamsOut();
            i = 0;
            for (Iterator iterator = lst.iterator(); iterator.hasNext();)
            {
                IUnitTestParam param = (IUnitTestParam) iterator.next();
                System.out.println(shift + shift + shift + ++i + " : " + param.getStringValue());
            }
            System.out.println(shift + shift + "Modified Common : ");
            lst = call.getCommonChanged();
            i = 0;
            for (Iterator iterator = lst.iterator(); iterator.hasNext();)
            {
                IUnitTestParam param = (IUnitTestParam) iterator.next();
                System.out.println(shift + shift + shift + ++i + " : " + param.getGroup() + "[" + param.getIndex() + "] : " + param.getStringValue());
            }
            System.out.println();
        }

        System.out.println(shift + "Return params : ");
        lst = unitTest.getReturnParams();
        i = 0;
        for (Iterator iterator = lst.iterator(); iterator.hasNext();)
        {
            IUnitTestParam param = (IUnitTestParam) iterator.next();
            System.out.println(shift + shift + ++i + " : " + param.getStringValue());
        }
        System.out.println(shift + "Modified Common : ");
        lst = unitTest.getCommonChanged();
        i = 0;
        for (Iterator iterator = lst.iterator(); iterator.hasNext();)
        {
            IUnitTestParam param = (IUnitTestParam) iterator.next();
            System.out.println(shift + shift + ++i + " : " + param.getGroup() + "[" + param.getIndex() + "] : " + param.getStringValue());
        }
    }

    public String toString(File file)
    {
        try
        {
            open(file);
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // System.out is process-wide, so anything any thread prints before it is restored ends up
        // in the returned text. If open fails, the previously loaded test is dumped instead, and a
        // failing dump prints its stack trace to System.err rather than into the result.
        PrintStream justMe = System.out;
        System.setOut(new PrintStream(baos));
        try
        {
            showTest();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        System.setOut(justMe);
        return baos.toString();
    }

    /**
     * Builds a SUBROUTINE line naming the initial params and one COM line per common group. Each
     * call then gets a block of quoted assignments of its in params followed by the CALL line, and
     * a closing END is added without a trailing newline.
     */
    public String toBASIC()
    {
        String out = "SUBROUTINE " + unitTest.getRoutineName() + "(";
        ArrayList lst = unitTest.getInitialParams();
        for (int i = 1; i <= lst.size(); i++)
        {
            if (i > 1)
                out += ", ";
            out += ((IUnitTestParam) lst.get(i - 1)).getName();
        }
        out += ")";
        out += "\n";
        lst = unitTest.getInitialCommon();
        // Maps each common group to the highest index seen, so a group G with indexes 2 and 5
        // keeps 5. That group is later printed as COM/G/COM1,...,COM6, because names run from COM1
        // to COM(index+1). Groups come out in HashMap order, which is not fixed.
        HashMap commons = new HashMap();
        for (Iterator iterator = lst.iterator(); iterator.hasNext();)
        {
            IUnitTestParam param = (IUnitTestParam) iterator.next();
            Integer current = (Integer) commons.get(param.getGroup());
            if (current == null)
            {
                current = new Integer(param.getIndex());
                commons.put(param.getGroup(), current);
            }
            else
            {
                if (current.intValue() < param.getIndex())
                {
                    current = new Integer(param.getIndex());
                    commons.put(param.getGroup(), current);
                }
            }
        }
        for (Iterator iterator = commons.keySet().iterator(); iterator.hasNext();)
        {
            String key = (String) iterator.next();
            int idx = ((Integer) commons.get(key)).intValue();
            out += "   COM/" + key + "/";
            for (int i = 0; i <= idx; i++)
            {
                if (i > 0)
                    out += ",";
                out += "COM" + (i + 1);
            }
            out += "\n";
        }
        out += "\n";
        for (IUnitTestCall call : unitTest.getCalls())
        {
            // parameter assignments come first, followed by the CALL line
            String callLine = "   CALL " + call.getRoutineName() + "(";
            int ix = 1;
            boolean first = true;
            // For a call X with params A = 1 and B = 2 this emits the lines A= "1" and B= "2" and
            // then CALL X(A, B); values are placed between quotes as they are.
            for (IUnitTestParam param : (ArrayList<IUnitTestParam>) (ArrayList) call.getParamsIn())
            {
                if (!first)
                    callLine += ", ";
                callLine += param.getName();
                out += "   " + param.getName() + "= \"" + param.getStringValue() + "\"\n";
                ix++;
                first = false;
            }
            out += callLine + ")";
            out += "\n";
            out += "\n";
        }
        out += "END";
        return out;
    }
}

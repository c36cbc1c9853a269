/*
 * Represents one print channel, which works in one of two modes. When built with a name and
 * drivers it is assigned, and its print statements (PRINT, HEADING, PAGE, CLOSE and others) are
 * passed to its jSpooler. Otherwise those statements do nothing, and output goes through a stack
 * of PrintWriters whose top entry is the active one; PRINTERR writes there directly and counts
 * lines. Heading and footing text is parsed by parsehf into hfout lines, which printhf writes to
 * the top writer. The file operations at the end go to the spooler whatever the mode.
 */
package com.fendenor.tafj.runtime.statements;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.jlp.jDriver;
import com.fendenor.tafj.jlp.jSpooler;
import com.fendenor.tafj.runtime.functions.jFunctions;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class jChannel {

    /**
     * Logger for this class
     */
    final static Logger logger = LoggerFactory.getLogger("PRINTER");

    /** Holds the instance with the spooler for the channel */
    public jSpooler spooler = null;

    /**
     * Set only through setSession, which also hands the session to the spooler.
     */
    jSession session = null;

    /** The channel number */
    public int channelNumber = -1;

    /** The channel name */
    public String channelName = "NULL";

    /** Whether the channel is assigned to a spooler */
    private boolean isAssigned = false;

    protected String FF = "\f"; // form feed

    protected int topmar; // top margin

    protected int botmar; // bottom margin

    protected int pagwid; // page width

    protected int pagdep; // page depth

    protected int curline; // current line number

    protected int pagnum; // page number

    protected int footlines; // number of lines in footing

    /**
     * Derived in init as pagdep minus botmar, so 66 - 3 = 63 lines with the defaults; PRINTERR
     * compares curline against it.
     */
    protected int maxpline; // max number of print lines on page

    protected String head; // heading, unparsed

    protected String foot; // footing, unparsed

    protected Vector hfout; // output lines

    protected int jobno; // job number

    /**
     * The top of this stack is the writer that printhf and PRINTERR use; java.util.Stack throws
     * EmptyStackException on peek or pop when it is empty.
     */
    protected Stack<PrintWriter> channel = new Stack<PrintWriter>();

    private String filesep = TAFJSystem.getInstance().getProperty("file.separator");

    /**
     * Set by parsehf when an N option appears inside a quoted section.
     */
    private boolean NOPT = false;

    /**
     * @param channelNumber
     */
    public jChannel(int channelNumber) {

        // A spooler is created, but isAssigned stays false, so the delegating print statements
        // have no effect for this channel.
        this.isAssigned = false;
        this.channelNumber = channelNumber;
        spooler = new jSpooler(this.channelNumber);
    }

    public jChannel(PrintWriter ptr) {

        // No spooler is created in this mode; init supplies the page geometry and counters that
        // PRINTERR relies on.
        this.channel.push(ptr);
        init();
    }

    public jChannel(String channelName, int channelNumber, Hashtable<String, jDriver> drivers,
            String instance1) {

        this.channelNumber = channelNumber;
        this.channelName = channelName;
        this.isAssigned = true;

        spooler = new jSpooler(channelName, this.channelNumber, drivers, instance1);
    }

    public void clean() {

        // Clean the spooler
        if (spooler != null) {

            spooler.clean();
        }

        // Clean the PrintWriter
        while (!this.channel.isEmpty()) {

            logger.debug("Clean channel Writer [" + this.channelNumber + "]");
            // Each writer is popped and then closed, so the stack ends empty.
            PrintWriter pw = this.channel.pop();
            pw.close();
        }

        this.channel.clear();
    }

    public void setPrintWriter(PrintWriter ptr) {

        // Replaces the active writer; with a null argument the top writer is only removed, and the
        // one below becomes active.
        this.channel.pop();
        if (ptr != null) {

            this.channel.push(ptr);
        }
    }

    public void setPTR(String instance) {

        if (this.spooler != null) {

            this.spooler.setPTR(instance, this.channelNumber);
        }
        // Page settings and counters go back to their defaults even when no spooler exists.
        init();
    }

    public void init() {

        this.topmar = 3;
        this.botmar = 3;
        this.pagwid = 132;
        this.pagdep = 66;
        this.curline = 0;
        this.pagnum = 0;
        this.head = "";
        this.foot = "";
        this.footlines = 0;
        this.maxpline = this.pagdep - this.botmar;
    }

    public void CLOSE() {

        // Each of these statements reaches the spooler only for an assigned channel.
        if (this.isAssigned) {

            this.spooler.CLOSE();
        }
    }

    public void RESET() {

        if (this.isAssigned) {

            this.spooler.RESET();
        }
    }

    public void FOOTING(jVar foot) {

        if (this.isAssigned) {

            this.spooler.FOOTING(foot);
        }
    }

    public void HEADING(jVar SSlen) {

        if (this.isAssigned) {

            this.spooler.HEADING(SSlen);
        }
    }

    public void HEADINGN(jVar SSlen) {

        if (this.isAssigned) {

            this.spooler.HEADINGN(SSlen);
        }
    }

    public void PAGE() {

        if (this.isAssigned) {

            this.spooler.PAGE();
        }
    }

    public void PAGE(jVar SSlen) {

        if (this.isAssigned) {

            this.spooler.PAGE(SSlen);
        }
    }

    public void PRINT(jVar SSlen, boolean newline) {

        if (this.isAssigned) {

            this.spooler.PRINT(SSlen, newline);
        }
    }

    public PrintWriter peekChannel() {

        return this.channel.peek();
    }

    public void popChannel() {

        this.channel.pop();
    }

    public void pushChannel(PrintWriter p) {

        this.channel.push(p);
    }

    private int getjobno(String instance1) {

        int num = 0;

        try {

            // The job counter is kept as text on the first line of a file named spool inside the
            // instance directory.
            RandomAccessFile spool = new RandomAccessFile(instance1 + this.filesep + "spool", "rw");

            String job = spool.readLine();
            if (job == null) { job = "0"; }
            // A missing or empty first line counts as 0. For example, a stored "41" is read,
            // becomes 42, and "42" is written back from offset 0.
            num = Integer.parseInt(job);
            num++;

            job = String.valueOf(num);
            spool.seek(0);
            spool.writeBytes(job);
            spool.close();
        }
        catch (IOException e) {

            // Any IOException while opening, reading or writing gives job number 1.
            return 1;
        }

        return num;
    }

    protected void parsehf(String h) {

        int pos = 0;
        int hlen = 0;
        int embed = 0;
        char c;
        String blank = "";
        String me;

        this.hfout = new Vector();
        me = "";
        hlen = h.length();
        this.NOPT = false;

        // Characters outside single quotes are copied as they are. A quote opens an option section
        // in which each letter is an option, and the next quote closes it.
        while (pos < hlen) {

            c = h.charAt(pos);
            if (embed != 0) {

                // embedded string - look for end
                switch (c) {

                case '\'':

                    // end or double char
                    if (String.valueOf(h.charAt(pos - 1)).equals("'")) {

                        me = me + "'";
                    }
                    embed = 0;
                    break;

                case 'N':

                    // no page title on footing
                    this.NOPT = true;
                    break;

                case 'S':

                    // print page number without padding
                    me = me + this.pagnum;
                    break;

                case 'P':

                    // print page number with leading blanks
                    String pn = String.valueOf(this.pagnum);
                    // The page number is padded to three characters. For pagnum 7, size is 3 and
                    // the loop adds two blanks, giving "  7"; for 12 it adds one blank, giving "
                    // 12".
                    int size = 4 - pn.length();
                    for (int i = 1; i < size; i++) {

                        me = me + ' ';
                    }
                    me = me + pn;
                    break;

                case 'D':

                    // print date

                    // first get a Calendar instance that retains the correct time zone based on local settings.
                    Calendar cal = Calendar.getInstance(jFunctions.getTimeZone());
                    // Get today's time
                    Date today = cal.getTime();

                    // print date in MEDIUM format
                    DateFormat dsf = DateFormat.getDateInstance(DateFormat.MEDIUM);

                    String dMsg = dsf.format(today).toString();
                    me = me + dMsg;
                    break;

                case 'T':

                    // print time and date
                    Calendar calendar = Calendar.getInstance(jFunctions.getTimeZone());
                    // Get today's time
                    Date now = calendar.getTime();
                    // print date and time in MEDIUM format
                    DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
                    DateFormat tf = DateFormat.getTimeInstance(DateFormat.MEDIUM);

                    dMsg = (df.format(now) + " " + tf.format(now)).toString();
                    me = me + dMsg;
                    break;

                // L ends the current output line and starts an empty one. Letters inside quotes
                // that match no case are dropped.
                case 'L':

                    // start a new output line
                    this.hfout.addElement(me);
                    me = blank;
                }

            }
            else  // not in embedded string
            if (String.valueOf(c).equals("'")) {

                embed = 1;
            }
            else {

                me = me + c;
            }
            pos++;
        }

        // Text left after the last L becomes the final line, while an empty remainder adds no
        // line.
        if (me.length() > 0) {

            this.hfout.addElement(me);
            String mp = "";
        }
    }

    /**
     * hfout is created by parsehf, so parsehf must run before this; curline grows by one for each
     * line written.
     */
    public void printhf() {

        int fields = 0;

        PrintWriter out = this.channel.peek();

        for (fields = 0; fields < this.hfout.size(); fields++) {

            out.println(this.hfout.elementAt(fields));
            this.curline++;
        }
    }

    /**
     * @param ff
     */
    public void setff(String ff) {

        String sep;
        sep = ff.toString();
        this.FF = sep;
    }

    /**
     * @param data
     * @param newline
     */
    public void PRINTERR(jVar data, boolean newline) {

        PrintWriter out = this.channel.peek();

        if (newline) {

            // With the defaults, once 63 lines have been printed and a heading is set, PAGE is
            // called before the next line. PAGE reaches the spooler only for an assigned channel,
            // and curline is not reset here.
            if ((this.curline >= this.maxpline) && !this.head.equals("")) {

                this.PAGE();
            }

            this.curline++;
            out.println(data.toString());
        }
        else {

            out.print(data.toString());
        }
        // The writer is flushed after each call, so partial-line output shows up at once.
        out.flush();
        return;
    }

    public void setSession(jSession session) {

        this.session = session;
        // The spooler must already exist; it is created only by the constructors that take a
        // channel number.
        this.spooler.setSession(session);
    }

    public void spool(File inputFile) {

        // This and the file operations below call the spooler without checking isAssigned.
        this.spooler.spool(inputFile);
    }

    /**
     * @param selectfile
     * @param selectlist
     * @param list
     * @param mode
     */
    public int SELECT(jVar selectfile, jVar selectlist, jVar list, boolean mode) {

        return this.spooler.SELECT(selectfile, selectlist, list, mode);
    }

    /**
     * @param pathName
     * @param instance1
     * @return
     */
    public CharArray READ(String pathName, String instance1) {

        return this.spooler.READ(pathName, instance1);
    }

    /**
     * @param pathname
     * @param data
     * @param instance1
     * @return
     */
    public int WRITE(String pathname, String data, String instance1) {

        return this.spooler.WRITE(pathname, data, instance1);
    }

    /**
     * @param pathname
     * @param instance1
     * @return
     */
    public int DELETE(String pathname, String instance1) {

        return this.spooler.DELETE(pathname, instance1);
    }

    /**
     * @param path
     * @return
     */
    public int CREATE_DIRECTORY(String path) {

        return this.spooler.CREATE_DIRECTORY(path);
    }
}

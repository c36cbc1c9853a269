package com.fendenor.tafj.runtime.statements;

import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.listener.IBasicInputListener;
import com.fendenor.tafj.common.listener.IBasicOutputListener;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface between the actual IO and the facade
 */
public interface jIO {

    public jVar positionScreenAt(int row, int startPos);

    public jVar getEscapeSequence(int alternatives);

    public void setInputStream(InputStream xmlBufferedStream);

    public void unLock();

    public void setOutputStream(OutputStream xmlBufferedStream);

    public void cancelInputStream();

    public void cancelOutputStream();

    public void cancelIOStream();

    public OutputStream getOutputStream();

    public InputStream getInputStream();

    /**
     * The boolean argument is passed through unchanged; its meaning is decided by the
     * implementation.
     */
    public void addOutputListener(IBasicOutputListener listener, boolean set);

    public void removeOutputListener(IBasicOutputListener listener, boolean b);

    public void addInputListener(IBasicInputListener listener);

    public void removeInputListener(IBasicInputListener listener);

    public boolean hasOutputListener();

    public boolean hasInputListener();

    public void setPrefillInput(boolean prefillInput);

    public boolean isScreenOutputCanceled();

    /**
     * The TAFJ implementation to the CRT statement
     * 
     * @param line
     * @param printer
     */
    public void CRT(jVar line, boolean printer);

    /**
     * The TAFJ implementation to the DISPLAY statement
     * 
     * @param line
     * @param printer
     */
    public void DISPLAY(jVar line, boolean printer);

    /**
     * ECHO to the screen
     * 
     * @param line
     */
    public void ECHO(jVar line);

    public void FOOTING(jVar var, jVar line);

    public void HEADING(jVar var, jVar line);

    public void HEADINGN(jVar var, jVar line);

    public void PAGE(jVar var, jVar num);

    /**
     * The printer number selects which print channel receives the line; when newline is false,
     * output continues on the same line.
     */
    public void PRINT(int printerNumber, jVar line, boolean newline);

    public void PRINTERR(jVar var, jVar text, boolean newline);

    public void PRINTER(boolean z);

    public void PRINTER_CLOSE();

    public void PRINTER_CLOSE(jVar num);

    public void PRINTER_RESET();

    public void CLEARINPUT();

    /**
     * The TAFJ implementation to the INPUT statement
     * 
     * @param inputspec
     * @param length
     * @param prompt
     * @param position
     * @param inputType
     * @param timeout
     * 
     * @return the input status
     */
    public int INPUT(jVar inputspec, int length, String prompt, boolean position, String inputType, int timeout);

    public void INPUTCLEAR();

    /**
     * Generates prompt on the screen without the need to issue a waiting input request
     * 
     * @param dataToWrite
     */
    public void PROMPT(String dataToWrite);

    /** INPUTNULL: the character that, given alone to INPUT, is read as an empty value */
    public void INPUTNULL(String nullChar);

    public void initChannel();

    /**
     * The instance string names a printer configuration; on a channel this also resets page
     * settings through init.
     */
    public void setPtr(String instance);

    public boolean getDeviceEnable();

    public void setNoCRT(boolean noCrtFlag);

    public boolean getEchoStatus();

    public void spool(String filename);

    public void cleanChannel();

    /**
     * SELECT, READ, WRITE, DELETE and CREATE_DIRECTORY are served by a spooler, so they rely on a
     * channel that has one.
     */
    public int SELECT(jVar selectfile, jVar selectlist, jVar list, boolean mode);

    public CharArray READ(String file, String id);

    public int WRITE(String selectid, String data, String instance);

    public int DELETE(String item, String instance);

    public int CREATE_DIRECTORY(String path);

}

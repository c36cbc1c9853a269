package com.fendenor.tafj.basic;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.basic.jSystem;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * utility class to output errors and log.
 */
public class TreeWalker {

    private static final Logger logger = LoggerFactory.getLogger("COMPILER");
    Analyser analyser;
    public String JavaFile;
    File fileInterface;
    PrintWriter output;
    OutputStream os = null;
    /**
     * Fixed stack of ten names. A push beyond ten throws ArrayIndexOutOfBoundsException from push.
     */
    private String[] currentNameFile = new String[10];
    int deep = 0;

    /**
     * constructor.
     * @param analyser to use for processing
     *
     */
    public TreeWalker(Analyser analyser) {
        this.analyser = analyser;
    }


    /**
     * Create the interface file that will be generated.
     * @param fileName name of the interface
     *
     */
    public void createFile(String fileName) {
        // The converted name is discarded here; the interface name is built from fileName as
        // given.
        jSystem.convertNameReverse(fileName);
        String intfName=Util.replaceAll(fileName, "I__", "I_");
        try {
            File rep_int = new File(StaticContext.getInstance().pathNameJavaInterfaceWithPackage);
            if (!rep_int.exists()) {
                if (!rep_int.mkdirs()) {
                    throw new IOException("Cannot create package directory "+fileInterface.getName()+" does not exist.");
                }
            }
            logger.info("Create interface :"+intfName+".java");
            fileInterface = new File(StaticContext.getInstance().pathNameJavaInterfaceWithPackage, intfName+".java");
            os =  new BufferedOutputStream(new FileOutputStream(fileInterface));
            output = new PrintWriter(os);
        } catch (Exception e) {
            logger.error("Error: Cannot create interface : " + StaticContext.getInstance().pathNameJavaInterfaceWithPackage+ConstantsOS.FILE_SEP+intfName+".java");
        }
    }

    /**
     * Save the file.
     * @param stringBuffer text of the interface
     *
     */
    public void saveFile(StringBuffer stringBuffer){
            output.println(stringBuffer);
            output.flush();
            stringBuffer = new StringBuffer();
            output.close();
    }

    /**
     * Output message for an interface.
     * @param fileName name of the interface
     * @param code finish code operation
     * @param exception printout exception
     * @return result of createOutputMessageInterface
     *
     */
    public String createOutputMessageInterface(String fileName, int code, String exception) {
        // Builds a fixed-width report line: field 1 is 35 characters for the interface name, field
        // 2 is 32 for the file name. Longer names keep their tail after ">>", e.g. a 40-character
        // name keeps its last 32 characters.
        final int szNames = 34;
        final int szNamePath = 31;
        String out="";
        String intfName= Util.replaceAll(jSystem.convertNameReverse(fileName), "I__", "I_");
        if (intfName.length()>szNames) {
            out=out + ">>"+intfName.substring(intfName.length()-szNames+2)+" ";//positions field 1 (+>> +SPACE)
        } else {
            out=out + intfName;
            for (int i=0; i<(szNames+1-intfName.length()); i++) {//information field 1 - length field
                out=out + " "; //positions field 1 (+ 1space)
            }
        }

        if (fileName.length()>szNamePath) {
            out=out  + ">>"+fileName.substring(fileName.length()-szNamePath+2)+" ";//positions field 2 (+ >>+ SPACE)
        } else {
            out=out  + fileName;
            for (int i=0; i<(szNamePath+1-fileName.length()); i++) {//information field 2 - length field
                out=out  + " ";
            }
        }

        out=out+" ";

        out=out+"I";

        out=out+"      ";
        switch (code) {
        case 0:
            out=out+" DONE";
            break;
        default:
            out=out+"ERROR";
        }
        // On error, the exception text follows on a new line after CRLF.
        if (code!=0) {
            out=out+"\r\n"+exception;
        }
        return out;
    }

    /**
     * Pops the current file name.
     *
     * @return name of the file in prog (or label), null if none
     */
    public String pop() {
        try {
            return currentNameFile[--deep];
        } catch (Exception ex) {
            deep++;
            return null;
        }
    }

    /**
     * Returns the current file name without removing it.
     *
     * @return name of the file in prog (or label), null if none
     */
    public String peek() {
        try {
            return currentNameFile[deep - 1];
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Push the name of the include file as it is.
     *
     * @param nameFile name of include file
     *
     */
    public void pushRealFileName(String nameFile) {
       currentNameFile[deep++] = nameFile;
    }

    /**
     * Push a name after converting it.
     *
     * @param name name to push
     *
     */
    public void push(String name) {
        // Replacements run in this order so that "_I__" and ".I__" are collapsed before the
        // shorter "_I_" and ".I_" patterns could match part of them.
        String nameConverted = jSystem.convertNameReverse(name);
        nameConverted = Util.replaceAll(nameConverted, "_I__", "I_");
        nameConverted = Util.replaceAll(nameConverted, ".I__", "I_");
        nameConverted = Util.replaceAll(nameConverted, "_I_", "I_");
        nameConverted = Util.replaceAll(nameConverted, ".I_", "I_");
        currentNameFile[deep++] = nameConverted;
    }

}

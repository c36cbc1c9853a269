/*
 * Wraps one compiler source file. It classifies the file into a FILE_TYPE from its extension or
 * from the header keyword it declares, derives its program name and extension-less name, and
 * caches its raw and converted bytes. The path-based constructors set the File, then checkName
 * reads the header through searchProgName, checkReplacememnt looks up a replacement name in
 * StaticContext, and ensureType fills any type still unknown together with the sort rank. For
 * components, getInputStream appends every .table file of the same folder to the source. Equality
 * is by File, hashing by bare file name, and ordering by rank and then by file name.
 */
package com.fendenor.tafj.common;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.file.Files;

public class BasicFile implements Serializable, Comparable<BasicFile> {
  private static final transient Logger logger = LoggerFactory.getLogger("COMPILER");
  private static final long serialVersionUID = 4001096319698960212L;
  /**
   * The ASCII file separator control byte, written between a component's source and each appended
   * table definition in getInputStream.
   */
  private static int ASCII_FS = 28;

  /**
   * Within this class COMPLEX_TABLE, COMPLEX_RECORD and GENERATED are reached only through
   * setFileType; the other values are derived from the extension or the header.
   */
  public enum FILE_TYPE {
    UNKNOWN, FUNCTION, SUBROUTINE, PROGRAM, TESTCASE, COMPONENT, TABLE_DEF, YAML, GENERATED, INSERT, DATA, COMPLEX, COMPLEX_TABLE, COMPLEX_RECORD, JAVA, IGNORE
  }

  private FILE_TYPE fileType = FILE_TYPE.UNKNOWN;
  private int fileValue = 2; /* sort rank used by compareTo */

  /**
   * Static switch shared by all instances; while false, printMessage prints nothing.
   */
  public static boolean withMessage = false;
  /**
   * Hash of the bare file name, so files of the same name in different folders share a hash while
   * equals still tells them apart by full path.
   */
  private int _hashCode;
  private File _File;

  /**
   * Converted bytes; null until getConvertedInputStream loads them or setConvertedContents sets
   * them, and resetConvertedContents clears them again.
   */
  private byte _CD[];
  /**
   * Original bytes, which for components include the appended table definitions; null until first
   * loaded or set.
   */
  private byte _OD[];
  private BasicFile m_RelatedComplex;
  private boolean _hasWrongName; // filename differs from Program(xxx)name
  /**
   * One-based line of the header that named the program; it stays 1 when no header is found.
   */
  private int _nameDefinitionLine = 1;
  /**
   * Stays N/A whenever checkName never assigns it, as in the boolean-first constructor, the
   * missing-file constructor and the no-argument constructor.
   */
  private String _nameWithoutExtension = "N/A";
  private String _sName;
  private String _sFileName;

  private boolean _bIsMissing;
  private boolean _bIsProcessed;
  private boolean _bIsReplaced;
  private String _sNameReplaced;
  private String javaPackage;

  public File getFile() {
    return _File;
  }

  /**
   * Leaves the name fields null and fileType UNKNOWN; ensureType is not run, so fileValue keeps
   * its initial 2.
   */
  public BasicFile() {
    _bIsMissing = false;
    _bIsProcessed = false;
    _bIsReplaced = false;
    _hashCode = 0;
    _File = null;
    _CD = null;
    _OD = null;
    m_RelatedComplex = null;
  }

  public BasicFile(String sFolder, String sProgName) {
    _bIsMissing = false;
    _bIsProcessed = false;
    _bIsReplaced = false;
    _File = new File(sFolder, sProgName);
    _sFileName = this._File.getName();
    _hashCode = this._sFileName.hashCode();
    checkName();
    // The replacement lookup runs even when checkName returned false, unlike in the File-based
    // constructors.
    checkReplacememnt(this._sName);
    ensureType();
  }

  /**
   * Skips name analysis entirely: _sName stays null until getName falls back to the file name, and
   * the processed flag comes from the caller.
   */
  public BasicFile(boolean bProcessed, String sFilename) {
    _bIsMissing = false;
    _bIsReplaced = false;
    _File = new File(sFilename);
    _sFileName = this._File.getName();
    _hashCode = this._sFileName.hashCode();
    this._bIsProcessed = bProcessed;
    ensureType();
  }

  public BasicFile(String sFilename) {
    _bIsMissing = false;
    _bIsProcessed = false;
    _bIsReplaced = false;
    _File = new File(sFilename);
    _sFileName = this._File.getName();
    _hashCode = this._sFileName.hashCode();
    checkName();
    checkReplacememnt(this._sName);
    ensureType();
  }

  /**
   * Takes the bare file name, extension included, as the program name without reading the file;
   * the missing flag assigned last overrides the initial false.
   */
  public BasicFile(String sFilename, boolean bIsMissing) {
    _bIsMissing = false;
    _bIsProcessed = false;
    _bIsReplaced = false;
    _File = new File(sFilename);
    _sFileName = this._File.getName();
    _hashCode = this._sFileName.hashCode();
    this._sName = _File.getName();
    this._bIsMissing = bIsMissing;
    ensureType();
  }

  public BasicFile(File sFolder, String sProgName) {
    _bIsMissing = false;
    _bIsProcessed = false;
    _bIsReplaced = false;
    _File = new File(sFolder, sProgName);
    _sFileName = this._File.getName();
    _hashCode = this._sFileName.hashCode();
    // The replacement is looked up only when checkName returns true, that is for .schema.json
    // files and for existing files that are neither directories nor inserts.
    if (checkName()) {
      checkReplacememnt(this._sName);
    }
    ensureType();
  }

  public BasicFile(File file) {
    _bIsMissing = false;
    _bIsProcessed = false;
    _bIsReplaced = false;
    // Rebuilds the File from its absolute path, so the stored file and later getParent calls are
    // absolute whatever form the argument had.
    _File = new File(file.getAbsolutePath());
    _sFileName = this._File.getName();
    _hashCode = this._sFileName.hashCode();
    if (checkName()) {
      checkReplacememnt(this._sName);
    }
    ensureType();
  }

  public void setJavaPackage(String javaPackage) {
    // Converts slash separators to dots, so com/x/y becomes com.x.y; a null argument throws
    // NullPointerException.
    this.javaPackage = javaPackage.replace('/', '.');
  }

  public String getJavaPackage() {
    return this.javaPackage != null ? javaPackage : "";
  }

  /**
   * Derives a type from the extension only while none is set, then always recomputes fileValue.
   * For example, PAY.b has extension b and no I_ prefix, so it becomes SUBROUTINE; a name with no
   * dot, or whose only dot is its first character, stays UNKNOWN.
   */
  private void ensureType() {
    if (this.fileType == FILE_TYPE.UNKNOWN) {
      String fileName = _File != null ? _File.getName() : null;
      int index;
      if (fileName != null) {
        // The chain below overwrites this IGNORE whenever the name has an extension, so within
        // this method only dot-less ~ names keep it.
        if (fileName.startsWith("~"))
          this.fileType = FILE_TYPE.IGNORE;
        if ((index = fileName.lastIndexOf('.')) > 0) {
          String extension = fileName.substring(index + 1);
          // Only names ending in .schema.json get the two-part extension; it matches no branch
          // below, so such files fall through to the I_ test and otherwise become SUBROUTINE.
          if ("json".equals(extension)) {
            if (fileName.endsWith(".schema.json"))
              extension = "schema.json";
          }
          if ("component".equals(extension)) {
            this.fileType = FILE_TYPE.COMPONENT;
          } else if ("table".equals(extension)) {
            this.fileType = FILE_TYPE.TABLE_DEF;
          } else if ("java".equals(extension)) {
            this.fileType = FILE_TYPE.JAVA;
          } else if ("yaml".equals(extension)) {
            this.fileType = FILE_TYPE.YAML;
          } else if ("complex".equals(extension)) {
            this.fileType = FILE_TYPE.COMPLEX;
          } else if ("tut".equals(extension)) {
            this.fileType = FILE_TYPE.TESTCASE;
          } else if ("d".equals(extension)) {
            this.fileType = FILE_TYPE.DATA;
          } else if (fileName.startsWith("I_")) {
            this.fileType = FILE_TYPE.INSERT;
          } else {
            this.fileType = FILE_TYPE.SUBROUTINE;
          }
        }
      }
    }
    // Rank used by compareTo: complex kinds 1, components 2, test cases 4, everything else 3, so
    // an ascending sort puts complex files first and test cases last.
    switch (this.fileType) {
      case COMPLEX:
      case COMPLEX_TABLE:
      case COMPLEX_RECORD:
        this.fileValue = 1;
        break;
      case COMPONENT:
        this.fileValue = 2;
        break;
      case TESTCASE:
        this.fileValue = 4;
        break;
      default:
        this.fileValue = 3;
        break;
    }
  }

  /**
   * @return Returns the fileType.
   */
  public final FILE_TYPE getFileType() {
    return this.fileType;
  }

  /**
   * @param fileType
   *          The fileType to set.
   */
  public final void setFileType(FILE_TYPE fileType) {
    this.fileType = fileType;
  }

  /**
   * Strips a trailing .B or .b before the lookup and re-appends the stripped suffix only in the
   * message. For example, PAY.b looks up PAY in sys_BasicReplacement and, if it is mapped, marks
   * the file replaced with the mapped name.
   */
  private void checkReplacememnt(String sFilename) {
    String infoBlockB4Name = "";
    if (sFilename.toUpperCase().endsWith(".B")) {
      infoBlockB4Name = sFilename.substring(sFilename.length() - 2);
      sFilename = sFilename.substring(0, sFilename.length() - 2);
    }
    if (StaticContext.getInstance().sys_BasicReplacement.containsKey(sFilename)) {
      this._bIsReplaced = true;
      this._sNameReplaced = StaticContext.getInstance().sys_BasicReplacement.get(sFilename);
      printMessage("\t" + sFilename + infoBlockB4Name + " is replaced by " + this._sNameReplaced);
    }
  }

  /**
   * Sets _sName and _nameWithoutExtension and reports whether the name came from analysis. It
   * returns false for directories, inserts and files that do not exist; the first two keep
   * _nameWithoutExtension at N/A.
   */
  private boolean checkName() {
    String fileName;
    this._sName = this._File.getName();
    // Schema files are named from the file name alone and never read, so person.schema.json gives
    // person.
    if (this._sName.endsWith(".schema.json")) {
      this._sName = this._sName.substring(0, this._sName.length() - ".schema.json".length());
      this._nameWithoutExtension = this._sName;
      return true;
    }
    if (this._File.isDirectory()) {
      return false;
    }
    // Insert files are not read, so I_COMMON.b yields the name I_COMMON.
    if (this._sName.startsWith("I_")) {
      if (this._sName.endsWith(".b") || this._sName.endsWith(".B"))
        this._sName = this._sName.substring(0, this._sName.length() - 2);
      return false;
    }
    fileName = this._File.getName();
    if (this._File.exists()) {
      boolean bOK;
      String endOfTheName;
      int index;
      // Reading the header can also set fileType, javaPackage and the definition line as side
      // effects.
      this._sName = searchProgName(this._File);
      bOK = true;
      // The header name is not a prefix of the file name, so the file is flagged. For example,
      // header PROGRAM PAY in SALARY.b gives the extension-less name SALARY.
      if (!fileName.startsWith(this._sName)) {
        String lowerCase;
        bOK = false;
        lowerCase = fileName.toLowerCase();
        if (lowerCase.endsWith(".b") || lowerCase.endsWith(".component") || lowerCase.endsWith(".complex"))
          this._nameWithoutExtension = fileName.substring(0, fileName.lastIndexOf('.'));
        else
          this._nameWithoutExtension = fileName;
      } else {
        // The && binds before the ||. For example, name PAY in PAY.b leaves .b, whose last dot
        // sits at 0, so the names match. PAY in PAYX.b leaves X.b with its dot at 1, so the
        // extension-less name becomes PAYX and the file is flagged.
        endOfTheName = fileName.substring(this._sName.length());
        index = endOfTheName.lastIndexOf('.');
        if (endOfTheName.length() <= 0 || index <= 0 && endOfTheName.charAt(0) == '.') {
          this._nameWithoutExtension = this._sName;
        } else {
          bOK = false;
          this._nameWithoutExtension = fileName.substring(0, fileName.length() - (endOfTheName.length() - index));
        }
      }
      if (!bOK) {
        printMessage("\t" + this._sName + " is the real name of " + this._nameWithoutExtension);
        this._hasWrongName = true;
      }
      return true;
    }
    // The file does not exist, so the name is the full file name and only the text after the last
    // dot is dropped for the extension-less name; A.B.b gives A.B.
    this._sName = fileName;
    int iPoint = fileName.lastIndexOf('.');
    if (iPoint > 0) {
      String nameWOExt;
      nameWOExt = fileName.substring(0, iPoint);
      this._nameWithoutExtension = nameWOExt;
    } else {
      this._nameWithoutExtension = fileName;
    }
    return false;
  }

  public boolean hasWrongName() {
    return this._hasWrongName;
  }

  public int getNameDefinitionLine() {
    return this._nameDefinitionLine;
  }

  public String getNameNoExt() {
    return this._nameWithoutExtension;
  }

  /**
   * A null argument leaves that field unchanged; the stored file name, hash, cached contents and
   * type are not recomputed.
   */
  public void forceFile(File file, String newName) {
    if (file != null) {
      this._File = file;
    }
    if (newName != null) {
      this._sName = newName;
    }
  }

  public boolean isMissing() {
    return this._bIsMissing;
  }

  public void setIsMissing() {
    this._bIsMissing = true;
  }

  public boolean isProcessed() {
    return this._bIsProcessed;
  }

  public void setIsProcessed() {
    this._bIsProcessed = true;
  }
  
  public void setIsProcessed(boolean bNewVal) {
	    this._bIsProcessed = bNewVal;
	  }

  public boolean isReplaced() {
    return this._bIsReplaced;
  }

  public String getNameReplaced() {
    return this._sNameReplaced;
  }

  /**
   * Returns the replacement name rather than _sName, and null when the file was not replaced.
   */
  public String getProgName() {
    return this._sNameReplaced;
  }

  /**
   * Clears only the processed flag; the missing and replaced flags and the cached contents are
   * kept.
   */
  public void reset() {
    this._bIsProcessed = false;
  }

  /**
   * Falls back to the file name, or to N/A without a file, and stores the result for later calls.
   */
  public final String getName() {
    if (this._sName == null)
      this._sName = this._File != null ? this._File.getName() : "N/A";
    return this._sName;
  }

  public final String getFileName() {
    return this._sFileName != null ? this._sFileName : "";
  }

  public String toString() {
    return getName();
  }

  public File toFile() {
    return this._File;
  }

  public InputStream getConvertedInputStream() throws FileNotFoundException {
    // The first call caches the raw file bytes, and later calls reuse them until
    // resetConvertedContents. If reading fails, the file is streamed directly without caching, and
    // a missing file then throws FileNotFoundException.
    if (getConvertedContents() == null) {
      try {
        this._CD = Files.readAllBytes(this._File.toPath());
      } catch (IOException e) {
        return new FileInputStream(this._File);
      }
    }
    return new ByteArrayInputStream(getConvertedContents());
  }

  /* For use with binary streams */
  public InputStream getInputStream() throws FileNotFoundException {
    // Fills the original-bytes cache once. A COMPONENT, or a still UNKNOWN file with a .component
    // name, gets each .table file of its folder appended as newline, FS byte, newline, table
    // bytes; a 100-byte component with tables of 40 and 60 bytes gives 100 + 43 + 63 = 206 bytes.
    if (getOriginalContents() == null) {
      try {
        byte[] contents = Files.readAllBytes(this._File.toPath());
        int lengthOfSource = contents.length;
        if (getFileType() != FILE_TYPE.COMPONENT && !(getFileType() == FILE_TYPE.UNKNOWN && getFileName().endsWith(".component"))) {
          this._OD = contents;
        } else {
          File tableFolder = this._File.getAbsoluteFile().getParentFile();
          // The appended tables follow the order listFiles returns, which the platform does not
          // guarantee.
          File[] tableFiles = tableFolder.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
              return name.endsWith(".table");
            }
          });

          byte[][] tableDefs = new byte[tableFiles.length][];

          for (int i = 0; i < tableFiles.length; i++) {
            tableDefs[i] = Files.readAllBytes(tableFiles[i].toPath());
            // Each table adds its own length plus three separator bytes, so the array is sized
            // exactly before any copying.
            lengthOfSource += tableDefs[i].length + 3;
          }

          this._OD = new byte[lengthOfSource];
          int destPos = 0;

          System.arraycopy(contents, 0, this._OD, 0, contents.length);
          destPos = contents.length;

          for (byte[] tableDef : tableDefs) {
            this._OD[destPos++] = '\n';
            this._OD[destPos++] = (byte) ASCII_FS;
            this._OD[destPos++] = '\n';
            System.arraycopy(tableDef, 0, this._OD, destPos, tableDef.length);
            destPos += tableDef.length;
          }
        }
      } catch (IOException e) {
        // Any read failure, including one on a table file, falls back to a plain file stream with
        // no tables appended and nothing cached.
        return new FileInputStream(this._File);
      }
    }
    return new ByteArrayInputStream(getOriginalContents());
  }

  public void setConvertedContents(String contents) {
    // Encodes with the platform default charset.
    this._CD = contents.getBytes();
  }

  public void setRelatedComplex(BasicFile relatedComplex) {
    this.m_RelatedComplex = relatedComplex;
  }

  public BasicFile getRelatedComplex() {
    return this.m_RelatedComplex;
  }

  public void setOriginalContents(String contents) {
    this._OD = contents.getBytes();
  }

  public byte[] getOriginalContents() {
    return this._OD;
  }

  /**
   * Returns the cached bytes when present. Otherwise getInputStream normally fills the cache and
   * that is returned; only after its fallback to a raw file stream are the bytes read here, sized
   * by available(), and then cached.
   */
  public byte[] loadOriginalContents() throws IOException {
    if (getOriginalContents() != null)
      return this._OD;
    InputStream s = null;
    try {
      s = getInputStream();
      if (this._OD != null)
        return this._OD;
      int contentSize = s.available();
      int offset = 0;
      byte[] loadedSource = new byte[contentSize];
      while (contentSize > 0) {
        int numberOfBytesRead = s.read(loadedSource, offset, contentSize);
        offset += numberOfBytesRead;
        contentSize -= numberOfBytesRead;
      }
      this._OD = loadedSource;
    } finally {
      try {
        if (s != null)
          s.close();
      } catch (IOException e) {
        logger.error("Excetion in BasicFile", e);
      }
    }
    return this._OD;
  }

  public byte[] getConvertedContents() {
    return this._CD;
  }

  public void resetConvertedContents() {
    this._CD = null;
  }

  public boolean canRead() {
    return this._File.canRead();
  }

  public String getAbsolutePath() {
    return this._File != null ? this._File.getAbsolutePath() : "";
  }

  public String getParent() {
    return this._File.getParent();
  }

  public boolean exists() {
    return this._File.exists();
  }

  public boolean isDirectory() {
    return this._File.isDirectory();
  }

  public String[] list() {
    return this._File.list();
  }

  /**
   * The leading carriage return moves the cursor to the line start, and the trailing spaces cover
   * leftover characters from a longer earlier line.
   */
  private void printMessage(String sMsg) {
    if (withMessage) {
      StringBuffer strB = new StringBuffer().append('\r').append(sMsg).append("                     ");
      System.out.println(strB);
    }
  }

  /**
   * Returns the program name. Yaml and java files are named by their full file name, and java
   * files are scanned only up to the first package line. Other files are read line by line,
   * skipping lines that start with * or ;*, until the first header keyword, tried in the order
   * SUBROUTINE, PROGRAM, TESTCASE, Complex, component, FUNCTION.
   */
  public String searchProgName(File file) {
    String filename = file.getName();

    if (filename.endsWith(".yaml")) {
      this.fileType = FILE_TYPE.YAML;
      return filename;
    }

    if (filename.endsWith(".java")) {
      this.fileType = FILE_TYPE.JAVA;
      BufferedReader in = null;
      try {
        InputStream contents = getInputStream();
        InputStreamReader in1 = new InputStreamReader(contents);
        in = new BufferedReader(in1);
        boolean pkgFind = false;
        String sLine = null;
        while (!pkgFind && (sLine = in.readLine()) != null) {
          sLine = sLine.trim();
          if (sLine.startsWith("package ")) {
            int nameend = sLine.indexOf(';');
            // A line package com.x; gives com.x; a package line with no semicolon makes substring
            // throw StringIndexOutOfBoundsException.
            setJavaPackage(sLine.substring("package ".length(), nameend).trim());
            pkgFind = true;
          }
        }
      } catch (IOException e) {
        logger.error("Exception in basicFile", e);
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (IOException ex) {
          }
        }
      }
      return filename;
    }

    // An IGNORE set here survives the header scan, which changes the type only when it is not
    // IGNORE.
    if ((file.getName()).startsWith("~"))
      this.fileType = FILE_TYPE.IGNORE;

    int progLength = 0;
    int lineNumber = 0;
    String newName = "";

    BufferedReader in = null;
    try {
      /* components come with the table definitions of their folder appended */
      InputStream contents = getInputStream();
      InputStreamReader in1 = new InputStreamReader(contents);
      in = new BufferedReader(in1);
      boolean found = false;
      String sLine = null;
      int i1 = -1;
      while (found == false && (sLine = in.readLine()) != null) {
        lineNumber++;
        sLine = sLine.trim();
        if (sLine.startsWith("*") || sLine.startsWith(";*"))
          continue;

        // The upper-case keywords match anywhere in a line, while Complex and component must start
        // it. For example, SUBROUTINE PAY.CALC(A, B) gives PAY.CALC, the text between keyword and
        // bracket; without a bracket the name ends at the next space or at the line end.
        if ((i1 = sLine.indexOf("SUBROUTINE ")) >= 0) {
          progLength = 11;
          int index = sLine.indexOf("(", i1 + progLength);
          if (index > progLength)
            sLine = sLine.substring(i1 + progLength, index);
          else {
            index = sLine.indexOf(" ", i1 + progLength);
            if (index > progLength)
              sLine = sLine.substring(i1 + progLength, index);
            else
              sLine = sLine.substring(i1 + progLength);
          }
          found = true;
          if (this.fileType != FILE_TYPE.IGNORE)
            this.fileType = FILE_TYPE.SUBROUTINE;
          this._nameDefinitionLine = lineNumber;
          break;
        }
        if ((i1 = sLine.indexOf("PROGRAM ")) >= 0) {
          progLength = 8;
          int index = sLine.indexOf("(", i1 + progLength);
          if (index > progLength)
            sLine = sLine.substring(i1 + progLength, index);
          else {
            index = sLine.indexOf(" ", i1 + progLength);
            if (index > progLength)
              sLine = sLine.substring(i1 + progLength, index);
            else
              sLine = sLine.substring(i1 + progLength);
          }
          found = true;
          if (this.fileType != FILE_TYPE.IGNORE)
            this.fileType = FILE_TYPE.PROGRAM;
          this._nameDefinitionLine = lineNumber;
          break;
        }
        if ((i1 = sLine.indexOf("TESTCASE ")) >= 0) {
          progLength = 9;
          int index = sLine.indexOf("(", i1 + progLength);
          if (index > progLength)
            sLine = sLine.substring(i1 + progLength, index);
          else {
            index = sLine.indexOf(" ", i1 + progLength);
            if (index > progLength)
              sLine = sLine.substring(i1 + progLength, index);
            else
              sLine = sLine.substring(i1 + progLength);
          }
          found = true;
          if (this.fileType != FILE_TYPE.IGNORE)
            this.fileType = FILE_TYPE.TESTCASE;
          this._nameDefinitionLine = lineNumber;
          break;
        }
        if ((i1 = sLine.indexOf("Complex ")) == 0) {
          progLength = 8;
          int index = sLine.indexOf("(", i1 + progLength);
          if (index > 2 + progLength)
            sLine = sLine.substring(i1 + progLength, index);
          else {
            index = sLine.indexOf(" ", i1 + progLength);
            if (index > 1 + progLength)
              sLine = sLine.substring(i1 + progLength, index);
            else
              sLine = sLine.substring(i1 + progLength);
          }
          found = true;
          if (this.fileType != FILE_TYPE.IGNORE)
            this.fileType = FILE_TYPE.COMPLEX;
          this._nameDefinitionLine = lineNumber;
          break;
        }
        if ((i1 = sLine.indexOf("component ")) == 0) {
          progLength = 10;
          int index = sLine.indexOf("(", i1 + progLength);
          if (index > progLength)
            sLine = sLine.substring(i1 + progLength, index);
          else {
            index = sLine.indexOf(" ", i1 + progLength);
            if (index > progLength - 1)
              sLine = sLine.substring(i1 + progLength, index);
            else
              sLine = sLine.substring(i1 + progLength);
          }
          found = true;
          if (this.fileType != FILE_TYPE.IGNORE)
            this.fileType = FILE_TYPE.COMPONENT;
          this._nameDefinitionLine = lineNumber;
          break;
        }
        // FUNCTION is tried last, and a line with none of the keywords continues the scan.
        if ((i1 = sLine.indexOf("FUNCTION ")) < 0)
          continue;
        progLength = 9;
        int index = sLine.indexOf("(", i1 + progLength);
        if (index > progLength)
          sLine = sLine.substring(i1 + progLength, index);
        else {
          index = sLine.indexOf(" ", i1 + progLength);
          if (index > progLength)
            sLine = sLine.substring(i1 + progLength, index);
          else
            sLine = sLine.substring(i1 + progLength);
        }
        found = true;
        if (this.fileType != FILE_TYPE.IGNORE)
          this.fileType = FILE_TYPE.FUNCTION;
        this._nameDefinitionLine = lineNumber;
        break;
      }

      // Without any header the file name is used, minus a trailing .B or .b.
      if (found) {
        newName = sLine.trim();
      } else {
        newName = file.getName();
        if (newName.toUpperCase().endsWith(".B"))
          newName = newName.substring(0, newName.length() - 2);
      }
    } catch (IOException e) {
      // On a read error the name stays empty and the empty string is returned.
      logger.error("Excetion in BasicFile", e);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ex) {
        }
      }
    }
    // A leading ! is dropped, whether the name came from a header or from the file name.
    if (newName.startsWith("!"))
      newName = newName.substring(1, newName.length());
    return newName;
  }

  /**
   * Both checks are plain substring tests, so the line $INSERT I_COMMON matches sName I_COMMON and
   * also I_COMM.
   */
  public int searchLineInsert(File file, String sName) {
    return searchLine(file, sName, "$INSERT ");
  }

  /**
   * Returns 1 at the first line containing both sPattern and sName, and 0 when no line does or
   * when any exception is thrown, which is logged. It reads the given file directly, not this
   * object's cache.
   */
  public int searchLine(File file, String sName, String sPattern) {
    try {
      BufferedReader in = new BufferedReader(new FileReader(file));
      String sLine = null;
      while ((sLine = in.readLine()) != null) {
        if (sLine.indexOf(sPattern) > -1)
          if (sLine.indexOf(sName) > -1) {
            in.close();
            return 1;
          }
      }
      in.close();
    } catch (Exception e) {
      logger.error("Excetion in BasicFile", e);
    }
    return 0;
  }

  /**
   * Same as the pattern variant, but with only the name to match.
   */
  public int searchLine(File file, String sName) {
    try {
      BufferedReader in = new BufferedReader(new FileReader(file));
      String sLine = null;
      while ((sLine = in.readLine()) != null) {
        if (sLine.indexOf(sName) > -1) {
          in.close();
          return 1;
        }
      }
      in.close();
    } catch (Exception e) {
      logger.error("Excetion in BasicFile", e);
    }
    return 0;
  }

  /**
   * Computed once in the constructors from the bare file name and not updated by forceFile; it is
   * 0 after the no-argument constructor.
   */
  public int hashCode() {
    return this._hashCode;
  }

  /**
   * File equality compares abstract paths, so the same file given once relative and once absolute
   * is not equal, except where the File constructor has already made both absolute.
   */
  public boolean equals(Object bf) {
    if (bf == null)
      return false;
    if (bf instanceof BasicFile)
      return ((BasicFile) bf).getFile().equals(getFile());
    return false;
  }

  /**
   * Orders by rank, then by file name. A .complex file of rank 1 precedes X.component of rank 2
   * whatever their names, while A.b and B.b compare by name. Same-named files in different folders
   * compare as 0 even though equals tells them apart.
   */
  public int compareTo(BasicFile other) {
    int res = this.fileValue - other.fileValue;
    if (res == 0 && getFileName() != null && other.getFileName() != null)
      res = getFileName().compareTo(other.getFileName());
    return res;
  }
}

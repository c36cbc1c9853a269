/*
 * Feeds the parser one token stream from a BASIC source and all its $INSERT and $INCLUDE files,
 * using a stack of lexers (one per open file) with a parallel array of file names. nextToken reads
 * from the top lexer and pops it at EOF. For insert tokens it calls resolveInsert, which locates
 * the file, wraps its text through readfile and pushes a lexer over the result. findInsertFile
 * asks the insert cache for the path and records valid hits in the analyser. Using and package
 * directives go to the analyser and are not returned to the parser.
 */
package com.fendenor.tafj.basic;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.BasicFile;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.TAFJSystem;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/*
 * PROCESSES $INSERT definitions.
 */
public class IncludeFilterStream implements BasicParserTokenTypes, TokenStream {
  final static Logger loggerCompiler = LoggerFactory.getLogger("COMPILER");

  /**
   * Starting capacity of both stacks; resolveInsert grows them when inserts nest deeper than this.
   */
  static final int DEFAULT_LEXER_DEPTH = 10;

  /**
   * filenames[i] is the name stamped on tokens from lexers[i]; both arrays use slots
   * 0..lexer_depth-1, and the top of the stack is lexer_depth-1.
   */
  private String[] filenames = new String[DEFAULT_LEXER_DEPTH];

  private TokenStream[] lexers = new TokenStream[DEFAULT_LEXER_DEPTH];

  /**
   * Number of active lexers; once it reaches 0, nextToken returns null.
   */
  private int lexer_depth = 0;

  private Analyser analyser;

  /**
   * Never null, because each constructor substitutes KnownInsertCache.USELESS when no cache is
   * given.
   */
  private final KnownInsertCache insertCache;

  /**
   * Pushes the caller's lexer as the bottom entry; unlike the other constructors, this one reads
   * analyser.basicFile without a null check.
   */
  public IncludeFilterStream(KnownInsertCache insertCache, TokenStream main_lexer1, Analyser analyser) {
    lexers[lexer_depth] = main_lexer1;
    filenames[lexer_depth++] = analyser.basicFile.getName();
    this.analyser = analyser;
    this.insertCache = insertCache!=null ? insertCache : KnownInsertCache.USELESS;
  }

  /**
   * Builds a BasicLexer over the reader and pushes it; if the analyser has no basic file, the
   * bottom file name stays null.
   */
  public IncludeFilterStream(KnownInsertCache insertCache, Reader reader, Analyser analyser) throws TokenStreamException {
    BasicLexer lexer = new BasicLexer(reader);
    lexer.setAnalyser(analyser);
    lexers[lexer_depth] = lexer;
    if (analyser.basicFile!=null) filenames[lexer_depth] = analyser.basicFile.getName();
    lexer_depth++;
    this.analyser = analyser;
    this.insertCache = insertCache!=null ? insertCache : KnownInsertCache.USELESS;
  }

  /**
   * Same as the reader constructor, but the lexer reads a byte stream.
   */
  public IncludeFilterStream(KnownInsertCache insertCache, InputStream reader, Analyser analyser) throws TokenStreamException {
    BasicLexer lexer = new BasicLexer(reader);
    lexer.setAnalyser(analyser);
    lexers[lexer_depth] = lexer;
    if (analyser.basicFile != null)
      filenames[lexer_depth] = analyser.basicFile.getName();
    lexer_depth++;
    this.analyser = analyser;
    this.insertCache = insertCache!=null ? insertCache : KnownInsertCache.USELESS;
  }

  @Override
  public Token nextToken() throws TokenStreamException {
    if (lexer_depth == 0)
      return null;

    // Each token is stamped with the name of the file whose lexer produced it, so diagnostics can
    // point into insert files.
    Token token = lexers[lexer_depth - 1].nextToken();
    ((BasicToken) token).setFile(filenames[lexer_depth - 1]);

    // Skip over end-of-file tokens (type EOF) at the end of includes.
    while ((lexer_depth > 0) && (token.getType() == EOF)) {
      // EOF from an insert pops its lexer and reading resumes in the enclosing file; only the
      // bottom lexer's EOF is returned, and later calls then return null.
      --lexer_depth;
      lexers[lexer_depth] = null;
      filenames[lexer_depth] = null;
      if (lexer_depth == 0) {
        return token;
      }
      token = lexers[lexer_depth - 1].nextToken();
      ((BasicToken) token).setFile(filenames[lexer_depth - 1]);
    }

    // Process any $INSERT (type INSERT_I).
    while (token.getType() == INSERT_I) {
      // This is a loop because the first token of an insert can itself be an insert, which pushes
      // one more lexer.
      token = resolveInsert("$INSERT", token);
    }
    // Process any $INCLUDE (type INCLUDE).
    while (token.getType() == INCLUDE) {
      token = resolveInsert("$INCLUDE", token);
    }

    // Using definition (type PRE_USING): the following token holds its name.
    if (token.getType() == PRE_USING) {
      // The name token is consumed and the token after it is returned, so the directive never
      // reaches the parser and that returned token is not recorded as the last token.
      Token ctoken = lexers[lexer_depth - 1].nextToken();
      analyser.addUsingDef(ctoken.getText().trim());
      return lexers[lexer_depth - 1].nextToken();
    }
    // Package definition (type PRE_PACKAGE): the following token holds its name.
    if (token.getType() == PRE_PACKAGE) {
      Token ctoken = lexers[lexer_depth - 1].nextToken();
      analyser.setPackageBasic(ctoken.getText().trim());
      return lexers[lexer_depth - 1].nextToken();
    }
    // Otherwise, just return the token.
    analyser.set_lastToken(token);
    return token;
  }

  /**
   * Returns the insert's first token with the line and column of the directive, so the parser sees
   * it where the directive stood; every failure is reported through traceError and raised as a
   * TokenStreamException.
   */
  private Token resolveInsert(String fname, Token token) throws TokenStreamException {
    InputStream istream = null;
    Path filepath = null;
    String fileIn = token.getText().trim();
    // Names ending in .H (any case) give a warning and are opened directly: as a classpath
    // resource under insert/ in Maven builds, otherwise from the ext folder under the home
    // directory.
    if (fileIn.toUpperCase().endsWith(".H")) {
      analyser.traceWarning(fname + " " + fileIn, ((BasicToken) token).getFile(), token.getLine(), token.getColumn());
      if (StaticContext.getInstance().isMavenbuild()) {
        istream = this.getClass().getClassLoader().getResourceAsStream("insert/" + fileIn);
        if (istream == null) {
          String message = fname + " " + fileIn + " => " + fileIn + " (The system cannot find the file '" + fileIn + "')";
          analyser.traceError(message, analyser.basicFile.getName(), token.getLine(), token.getColumn());
          throw new TokenStreamException("");
        }
        // Because istream is set here, readfile reads the content from it, and filepath only
        // supplies names for the marker line.
        filepath = Paths.get(fileIn);
      }else {
        try {
          File findHome = TAFJSystem.findHome();
          File ext = new File(findHome, "ext");
          File filePath = new File(ext, fileIn);
          if (!filePath.canRead()) {
            String message = fname + " " + fileIn + " => " + fileIn + " (The system cannot read the file '" + filePath.getAbsolutePath() + "')";
            analyser.traceError(message, analyser.basicFile.getName(), token.getLine(), token.getColumn());
            throw new TokenStreamException("");
          }
          istream = new FileInputStream(filePath);
          filepath = filePath.toPath();
        } catch (Exception e) {
          // This catch also receives the TokenStreamException thrown above and rethrows it with
          // its message.
          throw new TokenStreamException(e.getMessage());
        }
      }
    } else {
      // Names must start with I_ unless modeInsertNameAny is set, which downgrades the error to a
      // warning; for example, I_COMMON passes but COMMON fails in strict mode.
      if (!fileIn.startsWith("I_")) {
        if (!StaticContext.getInstance().modeInsertNameAny) {
          String message = fname + " " + fileIn + " => " + fileIn + " (The system cannot accept the file specified. It have to start with a 'I_')";
          analyser.traceError(message, analyser.basicFile.getName(), token.getLine(), token.getColumn());
          throw new TokenStreamException("");
        }
        String message = fname + " " + fileIn + " => " + fileIn + " (The system accept the file specified. But It should start with a 'I_')";
        analyser.traceWarning(message, analyser.basicFile.getName(), token.getLine(), token.getColumn());
      }
      // The search is timed only when info logging is enabled; otherwise l stays -1 and is not
      // read.
      long l = -1;
      if (loggerCompiler.isInfoEnabled()) {
        l = System.currentTimeMillis();
      }
      // The search starts from the folder that contains the current basic file.
      filepath = findInsertFile(fileIn,new File(analyser.getBasicFile().getParent()));
      if (loggerCompiler.isInfoEnabled()) {
        long l2 = System.currentTimeMillis();
        loggerCompiler.info("Time to find insert[ms]: " + fileIn + " - " + (l2 - l));
      }
    }
    if (filepath == null) {
      String cannotFoundInsert = "Cannot find Insert '" + token.getText().trim() + "'";
      analyser.traceError(cannotFoundInsert, analyser.basicFile.getName(), token.getLine(), token.getColumn());
      throw new TokenStreamException("");
    }
    try {
      InputStream isInsert = readfile(filepath, token, istream);
      BasicLexer lexer = new BasicLexer(isInsert);
      lexer.setAnalyser(analyser);
      lexer.setFilename(fileIn);
      lexer.getFilename();
      // When the stack is full, both arrays are reallocated to 2*depth+1 slots and copied; for
      // example, depth 10 grows to 21.
      if (lexer_depth >= lexers.length) {
        TokenStream[] old_lexers = lexers;
        lexers = new TokenStream[2 * lexer_depth + 1];
        System.arraycopy(old_lexers, 0, lexers, 0, lexer_depth);
        String[] old_filenames = filenames;
        filenames = new String[2 * lexer_depth + 1];
        System.arraycopy(old_filenames, 0, filenames, 0, lexer_depth);
      }
      lexers[lexer_depth] = lexer;
      // Only the last path segment of the insert name is stamped on the insert's tokens.
      filenames[lexer_depth] = new File(fileIn).getName();
      ++lexer_depth;
    } catch (Exception e) {
      throw new TokenStreamException(e.getMessage());
    }
    Token oldToken = token;
    // Return the first token from the new lexer.
    token = lexers[lexer_depth - 1].nextToken();
    ((BasicToken) token).setFile(filenames[lexer_depth - 1]);
    token.setColumn(oldToken.getColumn());
    token.setLine(oldToken.getLine());
    // The .H branch opened this stream; readfile has already consumed it.
    if (istream != null)
      try {
        istream.close();
      } catch (IOException e) {
        loggerCompiler.error(e.getMessage());
      }
    return token;
  }

  /**
   * Returns the insert text framed by a STARTINSERT line (container name and entry name) and a
   * STOPINSERT line (calling file, line, column and insert name), with every line ending in CRLF.
   * The text comes from the given stream, from an entry inside a jar when the path contains
   * ".jar!", or from a plain file.
   */
  public InputStream readfile(Path filepath, Token token, InputStream istream) throws Exception {
    String filename = filepath.toString();
    String inputFileNamestr = token.getText().trim();
    String jarName = null;
    String xmbFileName = null;
    BufferedReader reader = null;
    StringBuilder strBuilder = new StringBuilder();
    try {
      String line;
      if (istream == null) {
        // For example, /lib/i.jar!/I_X splits into the jar /lib/i.jar and the entry /I_X, with
        // backslashes turned into slashes.
        int indx = filename.indexOf(".jar!");
        if (indx > 0) {
          xmbFileName = filename.substring(indx + 5).replace('\\', '/');
          jarName = filename.substring(0, indx + 4);
          @SuppressWarnings("resource")
          JarFile jar = new JarFile(jarName);
          JarEntry jarEntry = jar.getJarEntry(xmbFileName);
          // If the jar has no such entry, the body is left empty rather than failing.
          if (jarEntry != null) {
            InputStream inputStream = jar.getInputStream(jarEntry);
            InputStreamReader infile = new InputStreamReader(inputStream);
            reader = new BufferedReader(infile);
            line = reader.readLine();
            while (line != null) {
              strBuilder.append(line).append("\r\n");
              line = reader.readLine();
            }
            reader.close();
          }
          jar.close();
        } else {
          jarName = filepath.getParent().toString();
          xmbFileName = filepath.getFileName().toString();
          File file = filepath.toFile();
          FileReader infile = new FileReader(file);
          reader = new BufferedReader(infile);
          line = reader.readLine();
          while (line != null) {
            strBuilder.append(line).append("\r\n");
            line = reader.readLine();
          }
          reader.close();
        }
      } else {
        DataInputStream dis = new DataInputStream(istream);
        line = dis.readLine();
        while (line != null) {
          strBuilder.append(line).append("\r\n");
          line = dis.readLine();
        }
        dis.close();
      }
    } catch (Exception e) {
      // Any read failure is counted as a missing insert and reported at the directive's position
      // before throwing.
      StaticContext.getInstance().raiseEventAddNbrInsertMissing(inputFileNamestr);
      String start = "$INSERT " + inputFileNamestr + " => ";
      String message;
      if (filepath == null) {
        message = start + "Cannot be found or cannot be read.";
      } else {
        message = start + e.getMessage();
      }
      analyser.traceError(message, ((BasicToken) token).getFile(), token.getLine(), token.getColumn());
      throw new TokenStreamException("");
    }
    // The analyser's insert-file marker is reset only when the path does not end in .jar.
    if (filepath != null && !filename.endsWith(".jar")) {
      BasicFile insertfile = new BasicFile(filepath.toFile());
      analyser.resetMarkerInsertFile(insertfile);
    }
    StringBuilder sb = new StringBuilder(strBuilder.length() + 200);
    sb.append("STARTINSERT \"").append(jarName).append("\" ").append(xmbFileName).append("\r\n").append(strBuilder)
            .append("STOPINSERT ").append(((BasicToken) token).getFile().toString()).append(" TO ").append(((BasicToken) token).getLine()).append(" TO ").append(((BasicToken) token).getColumn()).append(" TO ")
            .append(inputFileNamestr).append("\r\n");
    // The text is encoded with the platform default charset.
    return new ByteArrayInputStream(sb.toString().getBytes());
  }

  /**
   * Looks the insert up in the cache first, then searches for it
   * starting from the given folder and records it in the analyser.
   * 
   * @param inputFileNamestr insert name to search
   * @param homefolder current basic directory
   * 
   * @return null : file not found
   *         The full path and filename
   */
  public Path findInsertFile(String inputFileNamestr, File homefolder) {
    // A cached path is returned without checking that it can be read.
    Path filePath = insertCache.get(inputFileNamestr);
    if (filePath != null) {
      return filePath;
    }
    boolean fileValid = false;
    filePath = insertCache.find(inputFileNamestr, homefolder);
    if (filePath != null) {
      String filename = filePath.toAbsolutePath().toString();
      int indx = filename.indexOf(".jar!");
      // For an entry inside a jar, only the jar file itself must be readable.
      if (indx > 0) {
        filename = filename.substring(0, indx+4); //.jar
        File file = new File(filename);
        if (file.canRead()) {
          fileValid = true;
        }
      } else {
        if (filePath.toFile().canRead()) {
          fileValid = true;
        }
      }
      if (fileValid) {
        // Found paths go into analyser.tableInsert, which is created on first use.
        if (analyser.tableInsert==null) analyser.tableInsert = new HashMap<>();
        analyser.tableInsert.put(inputFileNamestr, filePath);
        return filePath;
      }
    }
    return null;
  }
}

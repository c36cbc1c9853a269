/*
 * Reads a BASIC source file, stacks include, define, equate and tenant filter streams over it, and
 * runs the parser's program rule. The outcome is recorded on the Analyser: a status code, a traced
 * error, the AST, the generated file names and the elapsed parse time. parse chooses the character
 * decoding from a configured property, from charset detection, or falls back to Latin-1. treeWalk
 * must follow a parse that set analyser.ast, because it walks that tree into Java source. Filter
 * and parser fields are overwritten on every call, while the insert cache lives across calls until
 * cleared.
 */
package com.fendenor.tafj.basic;

import antlr.CommonAST;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TokenStreamException;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;
import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.BasicFile;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.basic.jSystem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.HashMap;

/**
 * Combines the basic lexer, parser and tree walker.
 */
public class Translator implements BasicConstants {

    /**
     * All compiler logging goes to the shared "COMPILER" category.
     */
    private static final Logger logger = LoggerFactory.getLogger("COMPILER");
    /**
     * Rebuilt by each parse call, so it only reflects the most recent translation.
     */
    private BasicParserInt parser; // Parse source files to create output AST
    private EquateFilterStream equateFilter;
    private TenantFilterStream tenantFilter;
    private IncludeFilterStream includeFilter;
    private DefineFilterStream defineFilter;
    /**
     * Outlives individual parses: filled by initInsertCache or setAdditionalInserts, emptied only
     * by clearInsertCache, and handed to every IncludeFilterStream.
     */
    private KnownInsertCache insertCache;

    /**
     * When non-null, the file is decoded with this charset and detection is skipped; null means
     * the property is unset.
     */
    private String encodingBasic = null;

    /**
     * default constructor.
     */
    public Translator() {
        // Read once here, so later changes to the property are not seen by this instance.
        encodingBasic = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.basic.encoding");
        insertCache = new KnownInsertCache();
    }

    public void clearInsertCache() {
        insertCache.clear();
    }

    public void setAdditionalInserts(HashMap<String, Path> paths) {
        insertCache.setAdditionalInserts(paths);
    }

    public void initInsertCache(String javaSourceEncoding) {
        insertCache.loadInsertAtOnce(javaSourceEncoding);
    }

    /**
     * parse stream.
     *
     * @param file parsed file
     * @param analyser analyser
     */
    public void parseStream(BasicFile file, Analyser analyser) {
        // Only one of inputstream or reader is opened, depending on whether an encoding is
        // configured; both are closed after parsing.
        InputStream inputstream = null;
        Reader reader = null;
        logger.info("Translation of :" + file.getName());
        long t1 = System.currentTimeMillis();
        try {
            analyser.basicFile = file;

            // With a configured charset the file is decoded into characters; otherwise the raw
            // byte stream goes to the include filter without decoding here.
            if (encodingBasic != null) {
                InputStream is = new FileInputStream(file.toFile());
                InputStreamReader isr = new InputStreamReader(is, encodingBasic);
                BufferedReader inreader = new BufferedReader(isr);
                reader = new LFTerminatedReader(inreader);
                includeFilter = new IncludeFilterStream(insertCache, reader, analyser);
            } else {
                inputstream = new LFTerminatedInputStream(new FileInputStream(file.toFile()));
                includeFilter = new IncludeFilterStream(insertCache, inputstream, analyser);
            }
            // Each filter wraps the previous one, so the parser reads the tenant filter, which
            // pulls from the equate, define and include filters in turn.
            defineFilter = new DefineFilterStream(includeFilter);
            equateFilter = new EquateFilterStream(defineFilter, analyser);
            tenantFilter = new TenantFilterStream(equateFilter, analyser);

            parser = new BasicParser(tenantFilter);
            // init must run before program() so the parser reports into this analyser.
            parser.init(analyser);

            parser.program();
        } catch (InternalCompilerException ice) {
            // Status codes: 6 internal error, 4 token stream or unexpected failure, 5 missing
            // file, 3 syntax error. Specific catches come before Exception so they keep their own
            // code. Unlike parse, this method never sets the AST or the output file names.
            analyser.statusParser = 6;
            analyser.traceError(ice.getMessage(), analyser.basicFile.getName());
        } catch (TokenStreamException tse) {
            analyser.statusParser = 4;
            analyser.traceError(tse.getMessage(), analyser.basicFile.getName());
        } catch (FileNotFoundException fnfe) {
            analyser.statusParser = 5;
            analyser.traceError(fnfe.getMessage(), analyser.basicFile.getName());
        } catch (RecognitionException re) {
            analyser.statusParser = 3;
            analyser.traceError(re.getMessage(), analyser.basicFile.getName());
        } catch (Exception ex) {
            analyser.statusParser = 4;
            analyser.traceError(ex.getMessage(), analyser.basicFile.getName());
        }

        // Closed in separate try blocks, so a failure closing one stream does not skip the other.
        try {
            if (inputstream != null) {
                inputstream.close();
            }
        } catch (Exception ex) {
            // ignore
        }
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (Exception ex) {
            // ignore
        }
        // The time is recorded even when parsing failed.
        analyser.timeParser = System.currentTimeMillis() - t1;
    }

    /**
     * parse stream.
     *
     * @param file parsed file
     * @param analyser analyser
     * @param stringReader string reader for parsed stream
     */
    public void parseStream(BasicFile file, Analyser analyser, StringReader stringReader) {
        // The caller owns the StringReader; this variant does no logging, timing or closing, and a
        // missing include file ends up as status 4 through the generic catch.
        Reader reader = null;
        BufferedReader bufferedreader = null;
        analyser.basicFile = file;
        try {
            bufferedreader = new BufferedReader(stringReader);
            reader = new LFTerminatedReader(bufferedreader);
            includeFilter = new IncludeFilterStream(insertCache, reader, analyser);
            defineFilter = new DefineFilterStream(includeFilter);
            equateFilter = new EquateFilterStream(defineFilter, analyser);
            tenantFilter = new TenantFilterStream(equateFilter, analyser);

            parser = new BasicParser(tenantFilter);
            parser.init(analyser);

            parser.program();
        } catch (InternalCompilerException ice) {
            analyser.statusParser = 6;
            analyser.traceError(ice.getMessage(), analyser.basicFile.getName());
        } catch (TokenStreamException tse) {
            analyser.statusParser = 4;
            analyser.traceError(tse.getMessage(), analyser.basicFile.getName());
        } catch (RecognitionException re) {
            analyser.statusParser = 3;
            analyser.traceError(re.getMessage(), analyser.basicFile.getName());
        } catch (Exception ex) {
            analyser.statusParser = 4;
            analyser.traceError(ex.getMessage(), analyser.basicFile.getName());
        }
    }

    /**
     * parse program.
     *
     * @param file parsed file
     * @param analyser analyser
     */
    public void parse(BasicFile file, Analyser analyser) {
        long t1 = System.currentTimeMillis();
        logger.info("Translation of :" + file.getName());
        Reader reader = null;
        BufferedInputStream ibs = null;
        try {
            analyser.basicFile = file;
            // Encoding choice, for example: detection reports "windows-1252", so encoding becomes
            // ISO-8859-1, the detector's reader is closed and a fresh reader is opened below.
            // Detected UTF-8 keeps the detector's reader, and no match at all also falls back to
            // ISO-8859-1.
            String encoding = encodingBasic;
            if (encoding == null) {
                ibs = new BufferedInputStream(file.getConvertedInputStream());
                CharsetDetector detector = new CharsetDetector();
                detector.setText(ibs);
                CharsetMatch match = detector.detect();
                if (match != null) {
                    reader = match.getReader();
                    encoding = match.getName();
                    if (logger.isDebugEnabled()) {
                        logger.debug("file encoding detected " + encoding);
                    }
                    // Only UTF-8 and ISO-8859-1 are kept as detected; every other detected charset
                    // is replaced by Latin-1.
                    if (!"UTF-8".equals(encoding) && !"ISO-8859-1".equals(encoding)) {
                        encoding = "ISO-8859-1";
                        reader.close();
                        reader = null;
                        if (logger.isDebugEnabled()) {
                            logger.debug("file encoding switched to " + encoding);
                        }
                    }
                } else {
                    encoding = "ISO-8859-1"; // DEFAULT Latin-1
                    if (logger.isDebugEnabled()) {
                        logger.debug("file encoding undefined defaulted to " + encoding);
                    }
                }
            }

            // reader is still null when an encoding is configured or detection was overridden or
            // failed. In those cases the source is reopened, falling back to the file on disk when
            // no converted stream is available.
            if (reader == null) {
                InputStream is = file.getConvertedInputStream();
                if (is == null) {
                    is = new FileInputStream(file.toFile());
                }
                InputStreamReader isr = new InputStreamReader(is, encoding);
                BufferedReader br = new BufferedReader(isr);
                reader = br;
            }

            LFTerminatedReader lfReader = new LFTerminatedReader(reader);

            includeFilter = new IncludeFilterStream(insertCache, lfReader, analyser);

            // The optional source filters read the file again from disk, independently of the
            // reader used for parsing.
            if (StaticContext.getInstance().modeFilterEnable) {
                StaticContext.getInstance().basicSourceFilter.executeFilters(new FileInputStream(file.toFile()),
                        file.getAbsolutePath());
            }

            defineFilter = new DefineFilterStream(includeFilter);
            equateFilter = new EquateFilterStream(defineFilter, analyser);
            tenantFilter = new TenantFilterStream(equateFilter, analyser);

            parser = new BasicParser(tenantFilter);
            parser.init(analyser);
            // Token callbacks to the analyser are registered only in internal development mode.
            if (analyser.isInternalDevelopment()) {
                parser.addTokenListener(analyser);
            }
            // Start parsing at the program rule
            parser.program();
            // These two conversions run whenever program() returns without throwing, before the
            // status is checked, and in this order.
            analyser.switchRealtoVar();
            analyser.switchVarToConstants();
            // Names and the AST are set only for a clean parse. A missing progName falls back to
            // the file name, and the ".cl"-suffixed name is converted once and reused for the
            // .java and .class names, plus the _def pair in readable mode.
            if (analyser.statusParser == 0) {
                if (analyser.progName == null) {
                    analyser.progName = file.getName();
                }
                String name = jSystem.convertName(analyser.progName + ".cl");
                analyser.fileNameJava = name + ".java";
                analyser.fileNameClasses = name + ".class";
                if (StaticContext.getInstance().modeReadable) {
                    analyser.fileNameJavaDef = name.concat("_def").concat(".java");
                    analyser.fileNameClassesDef = name.concat("_def").concat(".class");
                }
                analyser.ast = (CommonAST) parser.getAST();
                // A clean parse that produced no tree is turned into an internal error, which the
                // catch below records as status 6.
                if (analyser.ast == null) {
                    throw new InternalCompilerException("Error - no output.");
                }
            }
        } catch (NoViableAltException nvae) {
            analyser.statusParser = 3;
            analyser.traceError(nvae.getMessage(),
                    analyser.basicFile.getName(), nvae
                    .getLine(), nvae.getColumn()
            );
        } catch (InternalCompilerException ice) {
            analyser.statusParser = 6;
            analyser.traceError(ice.getMessage(),
                    analyser.basicFile.getName(), ice
                            .getLine(), ice.getColumn()
            );
        } catch (FileNotFoundException fnfe) {
            analyser.statusParser = 5;
            analyser.traceError(fnfe.getMessage(), analyser.basicFile.getName());
        } catch (TokenStreamException tse) {
            analyser.statusParser = 4;
            String mess = tse.toString();
            int l = mess.indexOf("line ");
            int c1 = mess.indexOf(":", l + 1);
            int c2 = mess.indexOf(":", c1 + 1);
            if (l > -1) {
                analyser.traceError(tse.getMessage(), analyser.basicFile.getName(),
                    Integer.parseInt(mess.substring(l + 5, c1)), Integer.parseInt(mess.substring(c1 + 1, c2)));
            } else {
                analyser.traceError(tse.getMessage(), analyser.basicFile.getName());
            }
        } catch (RecognitionException re) {
            analyser.statusParser = 3;
            analyser.traceError(re.getMessage(),
                    analyser.basicFile.getName(), re
                            .getLine(), re.getColumn()
            );
        } catch (Exception ex) {
            analyser.statusParser = 4;
            analyser.traceError(ex.getMessage(), analyser.basicFile.getName());
        } finally {
            // The finally block closes the readers on every path. Closing the buffered or detector
            // reader closes the stream beneath it, and ibs is closed separately.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    // ignore
                }
            }
            if (ibs != null) {
                try {
                    ibs.close();
                } catch (IOException ex) {
                    // ignore
                }
            }
        }
        // Includes the time spent on failed parses.
        analyser.timeParser = System.currentTimeMillis() - t1;
    }

    /**
     * translate AST to java code.
     *
     * @param analyser analyser
     * @param writer writer
     *
     * @return updated analyser
     */
    public Analyser treeWalk(Analyser analyser, OutputStream writer) {
        // A new JavaTreeWalker is created on each call and reports through statusTranslate with
        // its own codes: 6 internal, 5 missing file, 4 recognition, 3 I/O, 2 anything else. The
        // same analyser instance is returned.
        try {
            // Traverse the generated AST.
            JavaTreeWalkerTypeInt walker = new JavaTreeWalker();
            if (writer != null) {
                walker.setOutputStream(writer);
            }
            walker.init(analyser);

            // Traverse source AST and output Java AST
            walker.translate(analyser.ast);
        } catch (InternalCompilerException ice) {
            analyser.statusTranslate = 6;
            analyser.traceError(ice.getMessage(),
                    analyser.basicFile.getName(), ice
                            .getLine(), ice.getColumn()
            );
        } catch (FileNotFoundException fnfe) {
            analyser.statusTranslate = 5;
            analyser.traceError(fnfe.getMessage(), analyser.basicFile.getName());
        } catch (RecognitionException re) {
            analyser.statusTranslate = 4;
            analyser.traceError(re.getMessage(),
                    analyser.basicFile.getName(), re
                            .getLine(), re.getColumn()
            );
        } catch (IOException ioe) {
            analyser.statusTranslate = 3;
            analyser.traceError(ioe.getMessage(), analyser.basicFile.getName());
        } catch (Exception ex) {
            analyser.statusTranslate = 2;
            analyser.traceError(ex.getMessage(), analyser.basicFile.getName());
        }
        return analyser;
    }

    /**
     * Translate AST to java code.
     *
     * @param analyser to update
     *
     * @return updated analyser
     */
    public Analyser treeWalk(Analyser analyser) {
        // Passing null means setOutputStream is never called, so the walker keeps its own default
        // output.
        treeWalk(analyser, null);
        return analyser;
    }
}

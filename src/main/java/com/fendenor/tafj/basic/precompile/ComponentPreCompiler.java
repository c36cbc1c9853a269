package com.fendenor.tafj.basic.precompile;

import antlr.CommonAST;
import antlr.RecognitionException;
import antlr.collections.AST;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.basic.ComponentLexer;
import com.fendenor.tafj.basic.ComponentParser;
import com.fendenor.tafj.basic.ComponentTreeWalker;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.ICompilationMarker;
import com.fendenor.tafj.common.api.IComponentIntrospector;
import com.fendenor.tafj.common.api.IPrecompiler;
import com.fendenor.tafj.common.component.ComponentMethodDefinition;
import com.fendenor.tafj.common.component.FileAndString;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyCompiler;
import com.fendenor.tafj.common.util.StampedData;
import com.fendenor.tafj.component.parser.Features;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 *  Connects the ComponentTreeWalker to the precompilation system.
 * 
 */
public class ComponentPreCompiler implements IPrecompiler {
    static final Logger logger = LoggerFactory.getLogger("COMPILER");

    public static void main(String[] args) {
        ComponentPreCompiler cpc = new ComponentPreCompiler();
        File file =
                new File("C:\\globus\\T24\\SampleUser\\Basic\\Bank.Teller.component");
        FileReader fileReader = null;
        BufferedReader reader = null;
        try {
            fileReader = new FileReader(file);
            reader = new BufferedReader(fileReader);
            cpc.parseFile(file.getAbsolutePath(), reader);
        } catch (FileNotFoundException e) {
            logger.error("FileNotFoundException in ComponentPreCompiler", e);
        } catch (Exception e) {
            logger.error("Error in ComponentPreCompiler during parse", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }

    /**
     * 
     *  Parses a component file and generates its code; used by the main method above.
     * 
     * @param fileName
     * @param reader
     * @return the component name and the two generated codes
     * @throws Exception
     */
    public String[] parseFile(String fileName, Reader reader) throws Exception {
        ComponentLexer lexer = new ComponentLexer(reader);
        lexer.setFilename(fileName);

        ComponentParser parser = new ComponentParser(lexer);
        parser.setFilename(fileName);
        parser.componentdef();
        AST t = parser.getAST();
        CommonAST ct = (CommonAST) t;
        CommonAST.setVerboseStringConversion(true, parser.getTokenNames());

        ComponentTreeWalker walker = new ComponentTreeWalker();
        String componentName = null;
        String dbCheckSheetCode = null;
        String externalCheckSheetCode = null;
        try {
            // First pass with a null directory gives the database check-sheet code; the second
            // pass with the component directory gives the external one.
            walker.init(null, fileName, null);
            dbCheckSheetCode = walker.program(t);
            componentName = walker.getComponentName();
            String tmpPath =
                    TAFJSystem
                            .getInstance()
                            .getProperty("temn.tafj.compiler.tafc.component.dir",
                                    ConstantsKeyCompiler.DEFAULT_PROP_TAFC_COMPONENT_DIR);
            // The property has a default value, so a null here only happens when that default is
            // itself null.
            if (tmpPath == null) {
                logger.error("Failed to find the tafc component dir (temn.tafj.compiler.tafc.component.dir). Using <tafj_home>/tmp instead");
                tmpPath = TAFJSystem.getInstance().getHome() + "/tmp";
            }
            walker.init(null, fileName, tmpPath);
            externalCheckSheetCode = walker.program(t);
        } catch (RecognitionException e) {
            System.err.println(e.getMessage());
            e.printStackTrace();
        }
        return new String[] { componentName, dbCheckSheetCode, externalCheckSheetCode };
    }

    public final Vector<ICompilationMarker> precompile(ClassLoader cl, InputStream bas,
            boolean ignoreScope) {
        Vector<ICompilationMarker> errors = new Vector<ICompilationMarker>();
        try {
            String pcomp = null;
            String pfile = null;
            Vector<String> imports = new Vector<String>();
            Vector<SignaturePosLine> signatures = new Vector<SignaturePosLine>();
            // Room to read a call's following lines and go back: the rest of the source at most.
            int readAhead = bas.available() + 1;
            BufferedReader br = new BufferedReader(new InputStreamReader(bas));
            String l;
            int nbLines = 0;
            // Group 2 is the directive and group 4 the dotted name; a leading '*' line is treated
            // as a comment before this is tried.
            Pattern pat =
                    Pattern.compile("(\\s*)(\\$PACKAGE|\\$USING)(\\s+)([a-zA-Z0-9.]+)(\\b)(.*)");
            while ((l = br.readLine()) != null) {
                nbLines++;
                if (l.trim().startsWith("*"))
                    continue; //Not parsing comments
                Matcher m = pat.matcher(l);
                // If the line starts with $PACKAGE or $USING
                if (m.matches()) {
                    String spkg = m.group(2);
                    String s = m.group(4);

                    if (spkg.equals("$PACKAGE")) {
                        // Only a name with a dot at position 1 or later sets the caller's package
                        // and file; otherwise both stay null.
                        int i = s.indexOf('.');
                        if (i > 0) {
                            pcomp = s.substring(0, i);
                            pfile = s.substring(i + 1);
                        }
                        continue;
                    }
                    { // declare scope ends at end of block
                        IComponentIntrospector cmi = new ComponentIntrospector();
                        StampedData dsl = cmi.getDefinition(cl, s);
                        FileAndString sd = (FileAndString) dsl.getValue();
                        if (sd.getFile() == null) {
                            errors.add(new CompilationMarker(nbLines,
                                    "Cannot find component '" + s + "'"));
                        }
                    }
                    // The lookup above still runs for a duplicate, so a missing duplicated
                    // component gets both markers.
                    if (imports.contains(s)) {
                        errors.add(new CompilationMarker(nbLines, "Duplicate $USING"));
                        continue;
                    } else {
                        imports.add(s);
                    }
                    continue;
                }
                // Look for all the usings
                for (String old : imports) {
                    // Looking for a using inside this line
                    int idx = l.indexOf(old + ".");
                    // Every occurrence of "using." in the line is visited, so one line can yield
                    // several signatures.
                    while (idx >= 0) {
                        boolean ignore = false;
                        // Ignore if previous char is '.' or a JavaIdentifierStart, or if inside quotes
                        if (idx > 0) { //Skip the case when the first char is the using
                            char ch = l.charAt(idx - 1);
                            // A preceding '.' or letter means the match is the tail of a longer
                            // name, such as "X.A.B." matching "A.B.".
                            if (ch == '.' || Character.isJavaIdentifierStart(ch)) {
                                ignore = true;
                            }
                            if (inQuotes(l, idx)) {
                                ignore = true;
                            }
                        } else {
                            char prevc = ' ';
                            for (int j = 0; j < idx; j++) {
                                char ch = l.charAt(j);
                                if (prevc != ' ') {
                                    if (ch == prevc) { //end of string
                                        prevc = ' ';
                                    }
                                } else {
                                    if (ch == '\'' || ch == '"') {
                                        prevc = ch;
                                    }
                                }
                            }
                            if (prevc != ' ') {
                                ignore = true;
                            }
                        }

                        if (!ignore) {
                            String sig = null;
                            int nbParam = 0;
                            int len = l.length();
                            // Getting the method name
                            for (int i = idx; i < len; i++) {
                                if (l.charAt(i) == '.'
                                        || l.charAt(i) == '_'
                                        || Character.isLetterOrDigit(l.charAt(i)))
                                    continue; //not reached end of sig
                                else {
                                    sig = l.substring(idx + old.length() + 1, i);
                                    // Get number of parameters given; the lines a call runs on
                                    // are read again by this loop, so they are counted and scanned.
                                    br.mark(readAhead);
                                    nbParam = getNbParameters(l, i, br);
                                    br.reset();
                                    break;
                                }
                            }
                            // No terminator was found, so the call has no parameter list and
                            // nbParam stays 0.
                            if (sig == null) { // Sig runs to the end of the line
                                sig = l.substring(idx + old.length() + 1);
                            }
                            signatures.add(new SignaturePosLine(old, sig, idx, nbLines, nbParam));
                        }
                        // After an ignored match the scan moves one character on; after an
                        // accepted one it jumps past the using name.
                        idx = l.indexOf(old + ".", ignore ? idx + 1 : idx + old.length());
                    }
                }

            }

            if (imports.size() == 0) {
                return errors; // No using nothing to do here.
            }
            // Sort the signatures
            SignaturePosLine[] sigpl =
                    signatures
                            .toArray(new ComponentPreCompiler.SignaturePosLine[0]);
            Arrays.sort(sigpl);

            // LOOP to compare each sign
            String oldcomp = "";
            String pkg = null, file = null;
            String currcomp;
            HashMap<String, ComponentMethodDefinition> mdl = null;
            for (SignaturePosLine sinpl : sigpl) {
                // The definition is reloaded on every change of component, which after sorting by
                // signature can happen often.
                if (!sinpl.component.equals(oldcomp)) {
                    oldcomp = sinpl.component;
                    currcomp = oldcomp;
                    int i = currcomp.indexOf('.');
                    if (i > 0) {
                        pkg = currcomp.substring(0, i);
                        file = currcomp.substring(i + 1);
                    }

                    mdl = getComponentDefinition(cl, oldcomp);
                }
                // CHECK IF EXIST //
                ComponentMethodDefinition cmd = mdl.get(sinpl.signature);
                if (cmd == null) {
                    errors.add(new CompilationMarker(sinpl.line, sinpl.signature
                            + " undefined in " + sinpl.component));
                } else if (!ignoreScope) {
                    ArrayList<ComponentMethodDefinition> lcmd =
                            new ArrayList<ComponentMethodDefinition>();
                    lcmd.add(cmd);
                    // Adding overridden definitions
                    if (cmd.getOverrides() != null) {
                        lcmd.addAll(cmd.getOverrides());
                    }
                    for (ComponentMethodDefinition ccc : lcmd) {
                        // TODO: We should also check the type of each parameters 

                        // check number of parameters. No obligation in BASIC to use optional parameters
                        if (ccc.getType() == Features.ItemType.METHOD
                                && sinpl.nbParam != ccc.getNbArgs())
                            continue;

                        Features.Scope sc = null;
                        if (ccc.getType() == Features.ItemType.CONSTANT
                                && cmd.getSignature().contains(".")) {
                            sc = Features.Scope.PUBLIC; // Only for nested Constants
                        } else {
                            sc = ccc.getScope();
                        }

                        // PRIVATE are forbidden for all uses but themselves 
                        if (sc == Features.Scope.PRIVATE) {
                            // pkg and file hold the last component whose name had a dot; pcomp and
                            // pfile are null without a $PACKAGE.
                            if (!pkg.equals(pcomp) || !file.equals(pfile))
                                errors.add(new CompilationMarker(sinpl.line, sinpl.signature
                                        + " forbidden access : " + sc.toString()));
                        }

                        // MODULE forbid other programs to access across module
                        else if (sc == Features.Scope.MODULE) {
                            if (!pkg.equals(pcomp)) //Different Package
                                errors.add(new CompilationMarker(sinpl.line, sinpl.signature
                                        + " forbidden access : " + sc.toString()));
                        }

                    }
                }

            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);

        }

        return errors;
    }

    /**
     * Counts the parameters of a call. Parameters are separated by commas; commas inside
     * quotes or sub brackets are not counted. While the call is not closed, the following
     * lines are read from the reader (the caller resets it afterwards).
     * 
     * @param l a line to parse
     * @param i the index in the line just after the signature
     * @param reader the BufferedReader to read the following lines
     * @return the number of parameters
     */
    private int getNbParameters(String l, int i, BufferedReader reader) {
        // level counts open quote or bracket nesting; while above 0, commas and ')' do not affect
        // the count.
        int level = 0; // Brace level: 0 = method param level
        char bracket = ')';
        int cnt = 0;
        boolean closed = false;
        // Skip empty space and learn the first char
        while (i < l.length()) {
            char ch = l.charAt(i);
            if (ch == ' ' || ch == '\t') {
                i++;
                continue;
            }
            if (ch == '(') {
                i++;
            } else {
                // Any non-blank character other than '(' after the signature means a call without
                // parentheses: 0 parameters.
                closed = true; // No parameters
            }
            break;
        }
        while (!closed) {
            while (i < l.length()) {
                char ch = l.charAt(i);
                if (ch != ' ' && ch != '\t') {
                    // Pass through sub brackets/literal: [0:NUM("3")] or MID(as.a.as,1,2)
                    if (level > 0) {
                        // Only the matching closer lowers level, so a quote inside brackets is not
                        // tracked on its own.
                        if (ch == bracket && --level == 0) {
                            bracket = ')';
                        }
                    } else { // Level == 0 - Parameter Level
                        // The first non-blank character at level 0 counts as one parameter, so
                        // "()" gives 0 and "(a,b)" gives 2.
                        if (cnt == 0) {
                            cnt = 1;
                        }
                        if (ch == '\'') {
                            bracket = ch;
                            level++;
                        } else if (ch == '\"') {
                            bracket = ch;
                            level++;
                        } else if (ch == '(') {
                            bracket = ')';
                            level++;
                        } else if (ch == ',') {
                            cnt++; //Add Comma
                        } else if (ch == ')') {
                            closed = true;
                            break;
                        }
                    }
                }
                i++;
            }
            // Call not closed yet: continue on the next line
            if (!closed) {
                try {
                    l = reader.readLine();
                    // End of input before ')' returns the count so far.
                    if (l == null)
                        return cnt;
                    l = l.trim();
                    i = 0;
                } catch (IOException e) {
                    // After an IOException, l and i are unchanged, so the loop retries the same
                    // read.
                    e.printStackTrace();
                }
            }
        }

        return cnt;
    }

    /**
     * Check if the quote is closed at the end. "'" cases must be countered by the caller
     * @param l
     * @param idx
     * @return true if the idx char would be between "quotes". 
     */
    private boolean inQuotes(String l, int idx) {
        boolean quote = false;
        // Each opening quote is paired with the next identical one; on a match the scan resumes
        // after it. An unmatched quote leaves the result true.
        for (int i = 0; i < idx; i++) {
            char ch = l.charAt(i);
            if (ch == '\"' || ch == '\'') {
                quote = true;
                for (int j = i + 1; j < idx; j++) {
                    if (l.charAt(j) == ch) { //same quote reached end of quote!
                        quote = false;
                        i = j;
                        break;
                    }
                }
            }
        }
        return quote;
    }

    protected class SignaturePosLine implements Comparable<SignaturePosLine> {
        final String component;
        final String signature;
        final int offset;
        final int line;
        final int nbParam;

        protected SignaturePosLine(String component, String signature, int offset, int line,
                int nbParam) {
            this.component = component;
            this.signature = signature;
            this.offset = offset;
            this.line = line;
            this.nbParam = nbParam;
        }

        @Override
        public int compareTo(SignaturePosLine other) {
            return this.signature.compareTo(other.signature);
        }

    }

    private HashMap<String, ComponentMethodDefinition> getComponentDefinition(ClassLoader cl,
            String comp) {
        try {
            IComponentIntrospector cmi = new ComponentIntrospector();
            StampedData dsl = cmi.getDefinition(cl, comp);

            try {
                return cmi.parseDSL(comp, dsl);
            } catch (Exception e) {
                logger.error("Error in ComponentPreCompiler during parseDSL", e);
            }
        } catch (Exception e) {
            logger.error("Error in ComponentPreCompiler during introspection", e);
        }
        return null;
    }
}

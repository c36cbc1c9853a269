/*
 * Parses a component definition text into a list of typed definition blocks (methods, properties,
 * tables, constants and others) plus component-level data such as name, comment, version and API
 * class. When built from a file, the component file and every sibling .table file are joined into
 * one stream, with a marker line before each table file, so parse() can tell which file each block
 * came from. parse() reads the stream line by line, gathers comments, annotations and deprecation
 * markers, and passes them to each block's own parse method, which reads the rest of that block
 * from the same reader. After reading, table links are resolved, and the results are served from
 * allBlocks by the getItems and getArray methods.
 */
package com.fendenor.tafj.component.parser;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.component.parser.Annotation.ANNOTATION_TYPE;
import com.fendenor.tafj.component.parser.Features.ItemType;
import com.fendenor.tafj.component.parser.Features.Scope;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;

/**
 * Holds the parsed results; parse() fills them and the getters only read them, so the getters
 * return defaults until parse() has run.
 */
public class DSLParser {
    static final Logger logger = LoggerFactory.getLogger("COMPILER");
    /**
     * Every accepted block in source order; the same list is handed to the method definition
     * provider at the start of parse(), and getItems() returns it directly rather than a copy.
     */
    private final ArrayList<DSLBlock<?>> allBlocks = new ArrayList<>();

    private final InputStream ins;

    private String componentName = null;
    private String componentComment = null;
    private String metamodelVersion = "N/A";
    private String version = null;
    private String apiClass = null;
    private int major = 0, minor = 0, revision = 0;
    /**
     * Set from the cmdp argument of each parse() call.
     */
    private ComponentMethodDefinitionProvider methodDefinitionProvider = null;
    /**
     * Union of the type dependencies reported by every parsed block, including blocks later
     * dropped as duplicate constants.
     */
    final HashSet<String> typeDependencies = new HashSet<>();

    // Marks the start of a related .table file section in the combined stream
    private static int ASCII_FS = 28;

    private final List<Annotation> annotations = new ArrayList<>();
    /**
     * When true, parse() applies the file placement, version and duplicate checks and rejects
     * duplicates; otherwise every parsed block is appended.
     */
    boolean isForCompilation = false;

    private final boolean fromFile;

    /**
     * Only used for tables: the directory of this file is searched for a "<table name>.table_old"
     * file to compare against.
     */
    private File originalFile = null;

    /**
     * Demo run: any exception, including an empty result list when a kind of item is missing, is
     * caught and printed.
     */
    public static void main(String[] args) {
        File file = new File("/home/user/Desktop/POC/test.component");
        try {
            DSLParser component = new DSLParser(file);
            int nb = component.parse(null);
            System.out.println("Total Items : " + nb);

            ArrayList<Method> lm = component.getItems(ItemType.METHOD);
            Method m = lm.get(0);
            System.out.println("'" + m.description + "'");
            System.out.println("'" + m.name + "'");
            System.out.println("'" + m.subroutine + "'");
            System.out.println("'" + m.scope + "'");
            for (Variable v : m.variables) {
                System.out.println("  '" + v.description + "'");
                System.out.println("  '" + v.nameOrValue + "'");
                System.out.println("  '" + v.type + "'");
                System.out.println("  '" + v.access + "'");
            }

            Property p = (Property) component.getItems(Features.ItemType.PROPERTY).get(0);
            System.out.println("'" + p.commonFile + "'");
            System.out.println("'" + p.commonVar + "'");
            System.out.println("'" + p.description + "'");
            System.out.println("'" + p.name + "'");
            System.out.println("'" + p.type + "'");
            System.out.println("'" + p.scope + "'");

            Table t = (Table) component.getItems(Features.ItemType.TABLE).get(0);
            System.out.println("'" + t.description + "'");
            System.out.println("'" + t.name + "'");
            System.out.println("'" + t.tableName + "'");
            System.out.println("'" + t.scope + "'");
            for (Constant var : t.constants) {
                System.out.println("  '" + var.description + "'");
                System.out.println("  '" + var.name + "'");
                System.out.println("  '" + var.getTAFCValue() + "'");
                System.out.println("  '" + var.scope + "'");
            }
            System.out.println("'" + t.scope + "'");

            Constant c = (Constant) component.getItems(Features.ItemType.CONSTANT).get(0);
            System.out.println("'" + c.description + "'");
            System.out.println("'" + c.name + "'");
            System.out.println("'" + c.getTAFCValue() + "'");
            System.out.println("'" + c.scope + "'");

            // getArray matches the exact class, so this yields only Method instances, not
            // subclasses.
            Method[] methods = component.getArray(Method.class);
            System.out.println(lm.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The .table files found next to the component file
     */
    File[] relatedFiles = null;

    /**
     * The related .table files are searched for in the parent directory of f; each one is inserted
     * after f in the order listFiles returns them.
     */
    public DSLParser(File f) throws FileNotFoundException {
        fromFile = true;
        relatedFiles = f.getParentFile().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".table");
            };
        });
        // With no .table file the component file is read directly and no marker line is produced,
        // so parse() sees a single section.
        if (relatedFiles.length > 0) {
            // Component file first, then each .table file preceded by an ASCII_FS marker line with its name
            Enumeration<InputStream> contents = new Enumeration<InputStream>() {
                // Two streams per table file (marker, then content); the component file itself is
                // served by the extra starting state cursor = -1.
                int size = relatedFiles.length * 2;
                // Trace for one table file: cursor -1 gives the component file and sets 0; 0 gives
                // the marker and sets 1; 1 gives table 0 and sets 2; then 2 < 2 is false and the
                // sequence ends.
                int cursor = -1;

                @Override
                public boolean hasMoreElements() {
                    return cursor < size;
                };

                @Override
                public InputStream nextElement() {
                    try {
                        if (cursor < 0) {
                            cursor = 0;
                            return new FileInputStream(f);
                        } else if (cursor / 2. == cursor / 2) {
                            cursor++;
                            return new InputStream() {
                                final char[] content;
                                {
                                    // cursor has already been incremented, so (cursor - 1) / 2 is
                                    // the index of the table whose content comes next; the leading
                                    // newline ends the previous file's last line in case it had no
                                    // line break.
                                    String name = relatedFiles[(cursor - 1) / 2].getName();
                                    content = new char[name.length() + 3];
                                    content[0] = '\n';
                                    content[1] = (char) ASCII_FS;
                                    name.getChars(0, name.length(), content, 2);
                                    content[content.length - 1] = '\n';
                                };

                                int contentIdx = 0;

                                @Override
                                public int available() throws IOException {
                                    return content.length - contentIdx;
                                };

                                @Override
                                public int read() throws IOException {
                                    // Returns the marker characters one at a time and then -1, so
                                    // the sequence moves on to the table file.
                                    int i = -1;
                                    if (available() > 0) {
                                        i = content[contentIdx];
                                        contentIdx++;
                                    }
                                    return i;
                                };
                            };
                        } else {
                            // Odd cursor: (cursor) / 2 is the table whose marker was just emitted,
                            // e.g. cursor 3 reads relatedFiles[1].
                            int i = cursor / 2;
                            cursor++;
                            return new FileInputStream(relatedFiles[i]);
                        }
                    } catch (FileNotFoundException e) {
                        logger.error("Failed to retrieve file contents", e);
                    }
                    return null;
                }

            };
            ins = new SequenceInputStream(contents);
        } else {
            ins = new FileInputStream(f);
        }

    };

    public void setOriginalFile(File originalFile) {
        this.originalFile = originalFile;
    }

    /**
     * Stream input: no .table files are joined and fromFile is false, so the format checks are
     * relaxed.
     */
    public DSLParser(InputStream ins) {
        this.ins = ins;
        fromFile = false;
    };

    public void setIsForCompilation(boolean flag) {
        isForCompilation = flag;
    }

    public HashSet<String> getTypeDependencies() {
        return typeDependencies;
    }

    public String getComponentName() {
        return componentName;
    }

    /**
     * Never returns null; before a component line is parsed, or with no comment before it, the
     * result is empty.
     */
    public String getComponentComment() {
        return componentComment != null ? componentComment : "";
    }

    public String getMetamodelVersion() {
        return metamodelVersion;
    }

    public String getVersion() {
        return version;
    }

    public String getAPIClass() {
        return apiClass;
    }

    public List<Annotation> getAnnotations() {
        return annotations;
    }

    /**
     * Same as parse(true, cmdp): strict component name check and no item filter.
     */
    public int parse(ComponentMethodDefinitionProvider cmdp) throws ComponentParserException {
        return parse(true, cmdp);
    }

    /**
     * strict only controls the <module>.<component> check on the component name.
     */
    public int parse(boolean strict, ComponentMethodDefinitionProvider cmdp) throws ComponentParserException {
        return parse(strict, cmdp, null);
    }

    /**
     * Returns the number of blocks kept, or -1 when reading the input fails with an IOException;
     * the input stream is closed at the end.
     */
    public int parse(boolean strict, ComponentMethodDefinitionProvider cmdp, ItemType filter) throws ComponentParserException {
        // Read on each call; it defaults to true, which turns on the file placement checks for
        // tables below.
        final boolean development = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.internal.development", true);
        methodDefinitionProvider = cmdp;
        if (methodDefinitionProvider != null) {
            // The provider gets the live block list, so it can see blocks added earlier in this
            // parse.
            methodDefinitionProvider.setBlockList(allBlocks);
        }
        boolean multiComment = false;
        StringBuilder commentBuilder = new StringBuilder();
        List<Annotation> annotationBuffer = new ArrayList<>();
        // deprecated applies to the next block only; lastDeprecated holds a component-level
        // @Deprecated, and deprecated is reset to it after each block so that it carries over to
        // every later block.
        String deprecated = null;
        String lastDeprecated = null;

        BufferedReader br = null;
        try {
            // Section 1 is the component file; each marker line starts the next section, one per
            // .table file.
            int sectionCount = 1;
            String title = null;
            br = new BufferedReader(new InputStreamReader(ins));
            String line = null;
            LineCounter cpt = new LineCounter();
            while ((line = br.readLine()) != null) {
                cpt.inc();
                // A marker line starts with the ASCII_FS character; trim() removes that control
                // character and the spaces, so title becomes the bare table file name.
                if (line.length() > 0 && line.charAt(0) == ASCII_FS) {
                    sectionCount++;
                    title = line.trim();
                    cpt.reset();
                    continue;
                }
                // Tabs become spaces after trimming so later splits on " " also separate
                // tab-delimited words.
                line = line.trim().replace("\t", " ");
                if (line.length() == 0)
                    continue;
                if (line.startsWith("#"))
                    continue;
                // Until the component line is seen, every line starting with '@' ends here by
                // continuing or throwing, so the @Version and @APIClass branches below only take
                // effect after it.
                if (line.toLowerCase().startsWith("@") && componentName == null && line.startsWith("@")) {
                    if (line.startsWith("@Deprecated")) {
                        // A @Deprecated before the component line marks the whole component, so it
                        // is kept in lastDeprecated as well.
                        deprecated = lastDeprecated = line;
                        continue;
                    } else {
                        Annotation annotation = new Annotation(line);
                        if (annotation.hasType(ANNOTATION_TYPE.Component)) {
                            annotations.add(annotation);
                            continue;
                        } else {
                            throw new ComponentParserException(cpt.toInt(), "Unsupported annotation for component : '" + annotation + "'");
                        }
                    }
                }
                // Case-insensitive prefix test, so "Component" and "COMPONENT" lines both match.
                if (line.toLowerCase().startsWith("component")) {
                    String[] str = line.split(" ");
                    // Several spaces produce empty tokens, so the first non-empty token after the
                    // keyword is taken as the name.
                    for (int i = 1; i < str.length; i++) {
                        if (str[i].length() > 0) {
                            componentName = str[i].trim();
                            // Example: "ST.Customer" splits into 2 parts and passes; "Customer"
                            // gives 1 part and "ST." also gives 1 because split drops trailing
                            // empty strings, so both are rejected for file input in strict mode.
                            if (strict && componentName.split("\\.").length != 2 && fromFile) {
                                throw new ComponentParserException(cpt.toInt(), componentName + " : Wrong component name. Must be <module>.<component>");
                            }
                            break;
                        }
                    }
                    // The comment collected so far belongs to the component, and it is cleared so
                    // the first block does not inherit it.
                    componentComment = commentBuilder.toString();
                    commentBuilder.setLength(0);
                    continue;
                }
                if (line.startsWith("metamodelVersion")) {
                    // Everything after the keyword is kept as text, e.g. "metamodelVersion 2"
                    // gives "2"; the pending comment is dropped.
                    metamodelVersion = line.substring("metamodelVersion".length()).trim();
                    commentBuilder.setLength(0);
                    continue;
                }
                if (line.startsWith("@Version")) {
                    if (version != null && fromFile) {
                        throw new ComponentParserException(cpt.toInt(), "Only one @Version is allowed in component definition.");
                    }
                    // The last space-separated token is the version; with no space, index is -1,
                    // nothing is parsed and the version becomes "0.0.0" from the defaults.
                    int index = line.lastIndexOf(" ");
                    if (index > 0) {
                        String[] splits = line.substring(index + 1).trim().split("\\.");
                        // For stream input a bad version is tolerated, but fewer than three parts
                        // then reach parseInt; NumberFormatException and
                        // ArrayIndexOutOfBounds are both caught.
                        if ((splits == null || splits.length != 3) && fromFile) {
                            throw new ComponentParserException(cpt.toInt(), "Wrong format for @Version. Must be : @Version <major>.<minor>.<revision>");
                        }
                        try {
                            major = Integer.parseInt(splits[0]);
                            minor = Integer.parseInt(splits[1]);
                            revision = Integer.parseInt(splits[2]);
                        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                            if (fromFile) {
                                throw new ComponentParserException(cpt.toInt(), "Wrong format for @Version. Must be : @Version <major>.<minor>.<revision>");
                            }
                        }
                    }
                    // Rebuilt from the parsed ints, so "@Version 01.2.3" is stored as "1.2.3"; for
                    // stream input with a bad value, the parts parsed before the failure are kept.
                    version = major + "." + minor + "." + revision;
                    continue;
                }
                if (line.startsWith("@APIClass")) {
                    if (apiClass != null && fromFile) {
                        throw new ComponentParserException(cpt.toInt(), "Only one @APIClass is allowed in component definition.");
                    }
                    // The last token is the class; with no space the API class becomes null.
                    int index = line.lastIndexOf(" ");
                    String clazz = null;
                    if (index > 0) {
                        clazz = line.substring(index + 1).trim();
                        if (clazz.length() == 0) {
                            clazz = null;
                        } else {
                            // Slash paths are accepted, e.g. "com/x/Api" becomes "com.x.Api";
                            // digits, '_' or '$' then fail the letter check for file input.
                            clazz = clazz.replace('/', '.');
                            for (char c : clazz.toCharArray()) {
                                if (!Character.isLetter(c) && c != '.' && fromFile) {
                                    throw new ComponentParserException(cpt.toInt(), "Wrong format for @APIClass. Only letters allowed.");
                                }
                            }

                        }
                    }
                    // Every later block receives this value through setAPIClass.
                    apiClass = clazz;
                    continue;
                }
                if (multiComment) {
                    if (line.endsWith("*/")) {
                        appendComment(commentBuilder, line.substring(0, line.length() - 2).trim());
                        multiComment = false;
                        continue;
                    }
                    int index = line.indexOf("*/");
                    if (index >= 0) {
                        appendComment(commentBuilder, line.substring(0, index));
                        line = line.substring(index + 2).trim();
                        multiComment = false;
                    }
                }
                if (multiComment == false && line.startsWith("/*")) {
                    commentBuilder = new StringBuilder();
                    if (line.endsWith("*/")) {
                        appendComment(commentBuilder, line.substring(2, line.length() - 2).trim());
                        continue;
                    } else {
                        multiComment = true;
                        appendComment(commentBuilder, line.substring(2).trim());
                        continue;
                    }
                }
                if (multiComment == false && line.startsWith("//")) {
                    // Each // line replaces the pending comment, so with "// a" followed by "// b"
                    // only "b" reaches the next block.
                    commentBuilder = new StringBuilder(line.substring(2).trim());
                    continue;
                }
                if (line.startsWith("@Deprecated")) {
                    deprecated = line;
                    continue;
                }
                if (line.startsWith("*")) {
                    appendComment(commentBuilder, line.substring(1).trim());
                    continue;
                }
                if (multiComment) {
                    appendComment(commentBuilder, line.trim());
                    continue;
                }
                // Any other '@' line after the component line is buffered and given to the next
                // block.
                if (line.startsWith("@")) {
                    annotationBuffer.add(new Annotation(line));
                    continue;
                }
                // A line that starts no known item kind is parsed as a method definition.
                ItemType type = ItemType.find(line);
                if (type == null) {
                    type = ItemType.METHOD;
                }
                DSLBlock<?> block = type.newInstance();
                // A filtered-out block is still read to its end through consumeBlock so the reader
                // stays aligned, and its comment, annotations and deprecation are discarded.
                if (filter != null && type != filter) {
                    block.consumeBlock(line, cpt, br);
                    commentBuilder.setLength(0);
                    annotationBuffer.clear();
                    deprecated = lastDeprecated;
                    continue;
                }
                block.setComponentName(componentName);
                block.setAPIClass(apiClass);
                // Taken before block.parse, which reads further lines from br, so errors point at
                // the block's first line.
                int lineNo = cpt.toInt();
                final ArrayList<Annotation> annotations = new ArrayList<>();
                // A fresh copy per block, so clearing the buffer does not empty the list the block
                // keeps.
                annotations.addAll(annotationBuffer);
                annotationBuffer.clear();
                // The block parses its own remaining lines from br; its returned value replaces
                // the instance created above.
                block = (DSLBlock<?>) block.parse(commentBuilder.toString(), deprecated, line, cpt, br, methodDefinitionProvider, annotations);
                // Compares against "<table name>.table_old" next to the original file and prints
                // each old assignment line that no longer exists; nothing is thrown.
                if (type == Features.ItemType.TABLE && originalFile != null) {
                    File original = originalFile.getParentFile();
                    File origin = new File(original, ((Table) block).name + ".table_old");
                    if (origin.exists()) {
                        List<String> allLines = Files.readAllLines(origin.toPath());
                        String[] newLines = block.toString().split("\n");

                        String pgm = ((Table) block).getPgmType();

                        for (int i = 0; i < newLines.length; i++) {
                            // Spaces are removed on both sides so "FIELD = X" and "FIELD=X"
                            // compare equal.
                            newLines[i] = newLines[i].trim().replace(" ", "");
                        }
                        boolean first = true;
                        for (String testString : allLines) {
                            if (!testString.contains("=")) {
                                continue;
                            }
                            String compact = testString.trim().replace(" ", "");

                            boolean exist = false;
                            for (String nl : newLines) {
                                if (nl.equals(compact)) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                // A missing audit field is reported only when the program type is
                                // null, "H" or "U"; for other types it is not reported.
                                if (pgm == null || pgm.equals("H") || pgm.equals("U") || !((Table) block).isAuditField(testString)) {
                                    // The old file's path is printed once, before its first
                                    // missing line.
                                    if (first) {
                                        first = false;
                                        System.out.println(origin.getAbsolutePath() + " : ");
                                    }
                                    System.out.println("Error : " + testString + " not in new definition.");
                                }
                            }
                        }
                    }
                }

                // Collected before the compilation checks, so a block rejected below may still
                // have added its dependencies.
                typeDependencies.addAll(block.getTypeDependencies());
                if (isForCompilation) {
                    if (development) {
                        if (type == Features.ItemType.TABLE) {
                            // Section 1 is the component file, so a table there is rejected:
                            // tables must come from the .table files.
                            if (sectionCount < 2) {
                                throw new ComponentParserException(lineNo, componentName + " : table definitions must be in their own files.");
                            }
                        } else {
                            // In a .table section only tables and constants are accepted.
                            if (sectionCount >= 2 && type != Features.ItemType.CONSTANT) {
                                throw new ComponentParserException(lineNo, componentName + " :  In .table files, only table definition are allowed (=> " + title + ")", title);
                            }
                        }
                    }
                    // Since each part must be zero or less to fail, "0.0.1" is enough, while
                    // "0.0.0" or no @Version fails.
                    if (type == ItemType.METHOD && ((Method) block).scope == Scope.PUBLISHED && major <= 0 && minor <= 0 && revision <= 0) {
                        throw new ComponentParserException(4, "@Version <major>.<minor>.<revision> is mandatory since there is published methods");
                    }
                    if (type == ItemType.MEMBER && ((Member) block).scope == Scope.PUBLISHED && major <= 0 && minor <= 0 && revision <= 0) {
                        throw new ComponentParserException(4, "@Version <major>.<minor>.<revision> is mandatory since there is published members");
                    }
                    if (type == ItemType.ENUM && ((Enum) block).scope == Scope.PUBLISHED && major <= 0 && minor <= 0 && revision <= 0) {
                        throw new ComponentParserException(4, "@Version <major>.<minor>.<revision> is mandatory since there is published enumeration");
                    }

                    if (type == ItemType.INTERFACE && ((Interface) block).scope == Scope.PUBLISHED && major <= 0 && minor <= 0 && revision <= 0) {
                        throw new ComponentParserException(4, "@Version <major>.<minor>.<revision> is mandatory since there is published interfaces");
                    }

                    // indexOf relies on the equals of the block classes and finds only the first
                    // matching block.
                    int index = allBlocks.indexOf(block);
                    boolean okToAdd = true;
                    if (index >= 0) {
                        DSLBlock<?> b = allBlocks.get(index);
                        if (b instanceof Constant && block instanceof Constant) {
                            // A repeated constant with the same value is skipped silently; a
                            // different value falls through as a duplicate.
                            if (((Constant) b).getValue().equals(((Constant) block).getValue()) == true) {
                                commentBuilder.setLength(0);
                                deprecated = lastDeprecated;
                                continue;
                            }
                        }
                        // Any other match is a duplicate unless the method overload case below
                        // allows it.
                        okToAdd = false;
                        // Methods with the same name but a different parameter count are overloads
                        if (type == ItemType.METHOD) {
                            int nb = ((Method) allBlocks.get(index)).getNbVariables();
                            if (((Method) block).getNbVariables() != nb) {
                                okToAdd = true;
                            }
                        }
                    }
                    if (okToAdd == false) {
                        // Example: a second two-argument method "GetX" gives "Duplicate definition
                        // found : <short description> with 2 parameters".
                        String errorMessage = "Duplicate definition found : " + block.getShortDescription();
                        if (type == ItemType.METHOD) {
                            int nb = ((Method) block).getNbVariables();
                            errorMessage += (" with " + nb + " parameter" + (nb > 1 ? "s" : ""));
                        }
                        throw new ComponentParserException(lineNo, errorMessage);
                    } else {
                        allBlocks.add(block);
                    }
                } else {
                    allBlocks.add(block);
                }
                commentBuilder.setLength(0);
                deprecated = lastDeprecated;
            }
            // The reader and the wrapped stream are closed again in the finally block; this call
            // closes ins only on the normal path.
            ins.close();
        } catch (IOException e) {
            e.printStackTrace();
            // The read error is printed and -1 signals failure; blocks parsed before the error
            // stay in allBlocks.
            return -1;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        // Link resolution runs after all sections are read, so a table may link to one defined in
        // any file; the exact class test skips subclasses of Table.
        for (int i = 0; i < allBlocks.size(); i++) {
            DSLBlock<?> block = allBlocks.get(i);
            if (block.getClass() == Table.class) {
                Table table = (Table) block;
                if (table.linkedTableName != null) {
                    boolean found = false;
                    for (DSLBlock<?> block2 : allBlocks) {
                        if (block2.getClass() == Table.class && ((Table) block2).name.equals(table.linkedTableName)) {
                            found = true;
                            // The linked table's definition is copied; the link keeps its own name
                            // and table name, and the linked table's table name becomes
                            // localRefKey.
                            Table lt = (Table) block2.clone();
                            lt.name = table.name;
                            lt.localRefKey = lt.tableName;
                            lt.tableName = table.tableName;
                            lt.linkedTableName = table.linkedTableName;
                            // The clone takes the original's position, so block order is kept.
                            allBlocks.remove(i);
                            allBlocks.add(i, lt);
                            break;
                        }
                    }
                    // A link to a name no Table carries fails the whole parse.
                    if (!found) {
                        String message = "Link table '" + table.linkedTableName + "' do not exist.";
                        throw new ComponentParserException(1, message);
                    }
                }
            }
        }

        // The count includes blocks from earlier parse calls on the same instance, since allBlocks
        // is never cleared.
        return allBlocks.size();
    };

    /**
     * Joins comment lines with "\n" and skips empty ones: appending "a" then "" then "b" gives
     * "a\nb".
     */
    private final static void appendComment(StringBuilder sb, String comment) {
        if (comment.length() == 0)
            return;
        if (sb.length() > 0) {
            sb.append("\n");
        }
        sb.append(comment);
    }

    /**
     * Only blocks whose class equals type.block exactly are returned, in parse order, in a new
     * list.
     */
    public <T extends DSLBlock<T>> ArrayList<T> getItems(ItemType type) {
        ArrayList<T> list = new ArrayList<>();
        for (DSLBlock<?> block : allBlocks) {
            if (block.getClass() == type.block) {
                list.add((T) type.block.cast(block));
            }
        }
        return list;
    }

    /**
     * The live list; changes made by the caller affect later getItems and getArray results.
     */
    public ArrayList<DSLBlock<?>> getItems() {
        return allBlocks;
    }

    /**
     * Same exact class match as getItems(ItemType), but keyed by class and returned as an array.
     */
    public <T> T[] getArray(Class<T> type) {
        ArrayList<T> list = new ArrayList<>();
        for (DSLBlock<?> block : allBlocks) {
            if (block.getClass() == type) {
                list.add(type.cast(block));
            }
        }
        // The zero-length array only fixes the element type; toArray allocates one of the right
        // size, empty when nothing matches.
        return list.toArray((T[]) Array.newInstance(type, 0));
    }

}

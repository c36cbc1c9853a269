/*
 * Converts a component definition written in the component DSL into jBC-style source text and,
 * when compilation has no markers, stores that text in the file and generates TAFC component
 * sources. DSLToJBC parses the file with DSLParser and passes this object as its provider, so
 * during parsing the parser can fetch other components' method definitions through
 * getMethodDefinition and processDependency. It gathers $INSERT lines, a COM line for properties
 * without a common file, and declaration lines for methods, interfaces, properties, constants,
 * enums, domain/complex/yaml constants and tables, then writes them in that order followed by END.
 * One shared instance is used; each DSLToJBC call replaces its loader and file list, and the
 * lookup methods read whatever the latest call set.
 */
package com.fendenor.tafj.component;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.basic.CompilationResult;
import com.fendenor.tafj.basic.TAFCComponentCreator;
import com.fendenor.tafj.basic.TAFCComponentCreatorV3;
import com.fendenor.tafj.basic.precompile.ComponentIntrospector;
import com.fendenor.tafj.common.BasicFile;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.IComponentIntrospector;
import com.fendenor.tafj.common.component.ComponentMethodDefinition;
import com.fendenor.tafj.common.component.FileAndString;
import com.fendenor.tafj.common.util.StampedData;
import com.fendenor.tafj.component.parser.Annotation;
import com.fendenor.tafj.component.parser.ComponentMethodDefinitionProvider;
import com.fendenor.tafj.component.parser.ComponentParserException;
import com.fendenor.tafj.component.parser.Constant;
import com.fendenor.tafj.component.parser.DSLBlock;
import com.fendenor.tafj.component.parser.DSLParser;
import com.fendenor.tafj.component.parser.Features;
import com.fendenor.tafj.component.parser.Interface;
import com.fendenor.tafj.component.parser.Method;
import com.fendenor.tafj.component.parser.Property;
import com.fendenor.tafj.component.parser.Table;
import com.fendenor.tafj.component.parser.Variable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class ComponentRawParser implements ComponentMethodDefinitionProvider
{

    static final Logger logger = LoggerFactory.getLogger("COMPILER");

    /**
     * Read once when the instance is built, default 1; 1 or 2 selects TAFCComponentCreator, 3 or 4
     * selects TAFCComponentCreatorV3, and any other value generates no sources.
     */
    private final int version;

    /**
     * Loader of the latest DSLToJBC call, used by getMethodDefinition to look up other components.
     */
    private ClassLoader currentLoader = null;

    /**
     * Built by the private constructor.
     */
    public static ComponentRawParser INSTANCE = new ComponentRawParser();
    /**
     * Stored and returned unchanged by setBlockList and getBlockList.
     */
    private ArrayList<DSLBlock<?>> blocks = null;

    /**
     * Files of the compilation unit in progress; processDependency searches it by name, so
     * DSLToJBC must set it before any lookup.
     */
    private List<BasicFile> filesInCompilationUnit = null;

    /**
     * getMemberTypes returns this map itself, not a copy.
     */
    private final HashMap<String, String> memberTypes = new HashMap<>();

    private ComponentRawParser()
    {
        this.version = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.component.tafc.generator.version", 1);
    }

    /**
     * Parse failures come back as a result holding the error: a negative parse value becomes error
     * code 1, and a ComponentParserException is passed on as is; any other exception propagates to
     * the caller. A successful run returns a result with a null error and the complex-types flag.
     */
    public ComponentRawParserResult DSLToJBC(ClassLoader currentLoader, BasicFile file, List<BasicFile> filesInCompilationUnit, CompilationResult cr)
            throws Exception
    {
        this.currentLoader = currentLoader;
        this.filesInCompilationUnit = filesInCompilationUnit;
        HashMap<String, String> ht = new HashMap<>();
        // aVect gathers declaration lines and oVect the $INSERT lines, which are written first;
        // hsInserts keeps each common file to one $INSERT, and hsCollections holds the entries of
        // the COM line.
        Vector<String> aVect = new Vector<>();
        Vector<String> oVect = new Vector<>();
        HashSet<String> hsInserts = new HashSet<>();
        HashSet<String> hsCollections = new HashSet<>();

        // init parser
        DSLParser dslp = new DSLParser(file.getInputStream());
        // The original file and compilation mode are set before parse so they are in effect while
        // parsing.
        dslp.setOriginalFile(file.getFile());
        dslp.setIsForCompilation(true);
        try
        {
            // Passing this makes the parser call back into this instance for dependency lookups.
            if (dslp.parse(this) < 0)
            {
                return new ComponentRawParserResult(file, dslp, new ComponentParserException(1, "Failed to transform component " + file.getAbsolutePath()));
            }
        }
        catch (ComponentParserException e)
        {
            return new ComponentRawParserResult(file, dslp, e);
        }

        // Dump the ComponentDef
        aVect.add("COMPONENTDEF component." + dslp.getComponentName() + "(\"" + file.getAbsolutePath() + "\")");

        // Dump the methods
        boolean needToGenerateComplexTypes = false;
        for (Method m : dslp.<Method>getItems(Features.ItemType.METHOD))
        {
            // A single published method or "{java}" subroutine is enough to set the flag returned
            // in the result.
            if ((m.scope != null && m.scope == Features.Scope.PUBLISHED) || (m.subroutine != null && m.subroutine.startsWith("{java}")))
            {
                needToGenerateComplexTypes = true;
            }

            String s1 = "", s2 = null;
            String returnTypeInterface = m.returnType;
            // Arguments are comma separated, and a block is wrapped in angle brackets: variables
            // a, b (blockStart) and c (blockEnd) give "a, <b, c>".
            for (Variable v : m.variables)
            {
                if (s1.length() > 0)
                {
                    s1 += ", ";
                }
                if (v.blockStart)
                {
                    s1 += "<";
                }
                s1 += v.nameOrValue;
                if (v.blockEnd)
                {
                    s1 += ">";
                }
            }
            String name = m.name;
            // Example: method "get" of interface "IFoo" is written as get["IFoo"].
            if (m.interfaceName != null)
            {
                name += "[\"" + m.interfaceName + "\"]";
            }
            // FromYaml is looked for first so the Verb loop below already knows whether to strip
            // the "Embedded" suffix.
            boolean hasFromYaml = false;
            for (Annotation annot : m.annotations)
            {
                if(annot.getName().equals(Annotation.SUPPORTED_ANNOTATIONS.FromYaml.name()))
                {
                    hasFromYaml = true;
                }
            }
            // Only the first Verb annotation produces a return-type equate. Example: name
            // "readEmbedded" with FromYaml and return type "Pkg:Type" gives EQU _read_ReturnType
            // TO "pkg.Type".
            for (Annotation annot : m.annotations)
            {
                if(annot.hasType(Annotation.ANNOTATION_TYPE.Verb))
                {
                    String tmpName = name;
                    if(hasFromYaml && tmpName.endsWith("Embedded"))
                    {
                        tmpName = tmpName.substring(0, tmpName.length() - "Embedded".length());
                    }
                    // ix > 0 means a colon in first position leaves the type unchanged; only the
                    // part before the first colon is lower-cased.
                    int ix = returnTypeInterface.indexOf(':');
                    if(ix > 0)
                    {
                        returnTypeInterface = returnTypeInterface.substring(0, ix).toLowerCase() + "." + returnTypeInterface.substring(ix +1);
                    }
                    aVect.add("EQU _" + tmpName + "_ReturnType TO \"" + returnTypeInterface + "\"");
                    break;
                }
            }

            // Published methods get no PUBLIC_ALIAS line here.
            if (m.scope != Features.Scope.PUBLISHED)
            {
                aVect.add("PUBLIC_ALIAS " + name + "(" + s1 + ") -> " + m.subroutine);
            }
        }
        // Dump the NativeComponents methods
        for (NativeComponentMethods.NativeMethod m : NativeComponentMethods.INSTANCE.getNativeMethods())
        {
            aVect.add("PUBLIC_ALIAS " + m.getSignatureWithArgs() + " -> {ignore}");
        }

        // Dump the internals
        for (Interface intf : dslp.<Interface>getItems(Features.ItemType.INTERFACE))
        {
            String s1 = "";
            for (Variable v : intf.variables)
            {
                if (s1.length() > 0)
                {
                    s1 += ", ";
                }
                s1 += v.nameOrValue;
            }
            if (intf.scope == Features.Scope.PUBLISHED)
            {
                aVect.add("PUBLIC_ALIAS " + intf.name + "(" + s1 + ") -> {unspecified}");
            }
            else
            {
                aVect.add("PUBLIC_INTERFACE " + intf.name + "(" + s1 + ")");
            }
        }
        // Dump the properties
        for (Property p : dslp.<Property>getItems(Features.ItemType.PROPERTY))
        {
            Features.Visibility vis = p.visibility;
            // This writes back into the parsed Property, so later readers of the parser see the
            // name as the common variable.
            if (p.commonVar == null)
                p.commonVar = p.name;
            // Example: READWRITE property "Rate" with no common variable and nbDimension 0 gives
            // PUBLIC_PROPERTY {r} Rate -> Rate[0] and the same line with {w}; visibilities other
            // than the four tested add no line.
            if (vis == Features.Visibility.READWRITE)
            {
                aVect.add("PUBLIC_PROPERTY {r} " + p.name + " -> " + p.commonVar + "[" + p.nbDimension + "]");
                aVect.add("PUBLIC_PROPERTY {w} " + p.name + " -> " + p.commonVar + "[" + p.nbDimension + "]");
            }
            else if (vis == Features.Visibility.READ || vis == Features.Visibility.READONLY)
            {
                aVect.add("PUBLIC_PROPERTY {r} " + p.name + " -> " + p.commonVar + "[" + p.nbDimension + "]");
            }
            else if (vis == Features.Visibility.WRITE)
            {
                aVect.add("PUBLIC_PROPERTY {w} " + p.name + " -> " + p.commonVar + "[" + p.nbDimension + "]");
            }
            // Insert the new $INSERT if relevant
            if (p.commonFile != null && p.commonFile.length() > 0)
            {
                if (!hsInserts.contains(p.commonFile))
                {
                    oVect.add("$INSERT " + p.commonFile);
                    hsInserts.add(p.commonFile);
                }
            }
            else
            {
                if (!hsCollections.contains(p.name))
                {
                    // The COM entry is the property name followed by its array definition, e.g.
                    // "Rate(10)".
                    hsCollections.add((p.name + p.arrayDef));
                }
            }
        }
        // Dump the constants
        for (Constant c : dslp.<Constant>getItems(Features.ItemType.CONSTANT))
        {
            aVect.add("EQU " + c.name + " TO " + c.getValue());
        }
        // Dump the enums
        for (com.fendenor.tafj.component.parser.Enum e : dslp.<com.fendenor.tafj.component.parser.Enum>getItems(Features.ItemType.ENUM))
        {
            // Each enum adds one EQU per value plus an "<enum>.values" equate holding all its
            // values.
            for (String constant : e.getValuesAsConstant())
            {
                aVect.add("EQU " + constant);
            }
            aVect.add("EQU " + e.name + ".values TO \"" + e.getAllValues() + "\"");
        }

        // Find Domain and Complex definitions
        File[] complexFiles = SimpleFileFinder.INSTANCE.findFilesFromParent(file.toFile(), new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return name.endsWith(".domain") || name.endsWith(".complex") || name.endsWith(".yaml");
            }
        });

        ArrayList<Constant> constants = new ArrayList<>();
        for (File complexFile : complexFiles)
        {
            if (complexFile.getName().endsWith(".complex"))
            {
                constants.addAll(ComplexRawParser.INSTANCE.parse(complexFile));
            }
            else if (complexFile.getName().endsWith(".domain"))
            {
                constants.addAll(DomainRawParser.INSTANCE.parse(complexFile));
            }
            else if (complexFile.getName().endsWith(".yaml"))
            {
                // A yaml file is first turned into complex-format contents and then read by the
                // complex parser.
                YamlRawParser yamlRawParser = new YamlRawParser(complexFile);
                ByteArrayInputStream baisComplex = new ByteArrayInputStream(yamlRawParser.getComplexContents());
                constants.addAll(ComplexRawParser.INSTANCE.parse(baisComplex));
            }
        }
        if (true)
        {
            // These constants are written after the enums and are also handed to the component
            // creators below.
            for (Constant c : constants)
            {
                aVect.add("EQU " + c.name + " TO " + c.getValue());
            }
        }
        // Dump the static tables
        for (Table t : dslp.<Table>getItems(Features.ItemType.TABLE))
        {
            // Session tables get the {SessionTable} prefix, and each table constant is qualified
            // by the table name, as in EQU T.C TO value.
            aVect.add("PUBLIC_TABLE " + t.name + " -> " + (t.isSessionTable() ? "{SessionTable}" : "") + t.tableName);
            for (Constant c : t.constants)
            {
                aVect.add("EQU " + t.name + "." + c.name + " TO " + c.getValue());
            }
        }

        // When the compilation already has markers, the file is only flagged processed: no text is
        // stored and no sources are generated, yet the result below still has a null error.
        if (cr.getMarkers() != null && cr.getMarkers().size() > 0)
        {
            file.setIsProcessed();
        }
        else
        {
            // Output order is $INSERT lines, the COM line, the declarations, then END, each
            // followed by the platform line separator.
            StringBuilder sb = new StringBuilder();

            String crlf = System.lineSeparator();
            for (String value : oVect)
            {
                sb.append(value).append(crlf);
            }
            if (hsCollections.size() > 0)
            {
                // Example: component "acct.Customer" with entries "Rate(10)" and "Fee" gives
                // COM/acct.Customer/Rate(10),Fee, though HashSet iteration does not fix the entry
                // order.
                StringBuilder sb2 = new StringBuilder("COM/");
                sb2.append(dslp.getComponentName()).append("/");

                boolean bFirst = true;
                for (String iT : hsCollections)
                {
                    if (!bFirst)
                    {
                        sb2.append(",");
                    }
                    sb2.append(iT);
                    bFirst = false;
                }
                sb.append(sb2).append(crlf);
            }
            for (String value : aVect)
            {
                sb.append(value).append(crlf);
            }
            sb.append("END").append(crlf);
            
            file.setConvertedContents(sb.toString());
            file.forceFile(null, dslp.getComponentName());
            File fArtefacts = null;
            try
            {
                final ComponentGenerationFolderResolver resolver = new ComponentGenerationFolderResolver();
                // false selects the TAFC pattern, so the target is the TAFC component folder.
                resolver.resolve(file.getFile(), dslp.getComponentName(), false);
                fArtefacts = resolver.getFolder();
                fArtefacts.mkdirs();
                if (version == 1 || version == 2)
                {
                    new TAFCComponentCreator(dslp, constants).generateSource(fArtefacts);
                }
                else
                {
                    if (version == 3 || version == 4)
                    {
                        new TAFCComponentCreatorV3(dslp, constants).generateSource(fArtefacts);
                    }
                }
            }
            catch (IOException e)
            {
                logger.error("Failed to create TAFC component files.", e);
            }
        }
        ComponentRawParserResult res = new ComponentRawParserResult(file, dslp, null);
        res.setNeedToGenerateComplexTypes(needToGenerateComplexTypes);
        return res;
    }

    /**
     * Splits at the last dot: "acct.Customer.read" looks up method "read" in component
     * "acct.Customer". Component definitions are cached in processed by component name; a name
     * with no dot makes substring throw.
     */
    private ComponentMethodDefinition getInterface(ClassLoader loader, String fullname, HashMap<String, HashMap<String, ComponentMethodDefinition>> processed)
    {
        int ix = fullname.lastIndexOf(".");
        String css = fullname.substring(0, ix);
        String mth = fullname.substring(ix + 1);
        HashMap<String, ComponentMethodDefinition> cs = processed.get(css);
        if (cs == null)
        {
            cs = getComponentDefinition(loader, css);
            processed.put(css, cs);
        }
        return cs != null ? cs.get(mth) : null;
    }

    /**
     * Same lookup with foundFromJbc false.
     */
    public HashMap<String, ComponentMethodDefinition> getComponentDefinition(ClassLoader loader, String className)
    {
        return getComponentDefinition(loader, className, false);
    }

    /**
     * Each call builds a new ComponentIntrospector, reads the stamped definition through the
     * loader and parses it; any exception is printed and null returned, so null covers both a
     * missing component and a failure.
     */
    public HashMap<String, ComponentMethodDefinition> getComponentDefinition(ClassLoader loader, String className, boolean foundFromJbc)
    {
        try
        {
            IComponentIntrospector compileCtx = new ComponentIntrospector();
            StampedData sd = compileCtx.getDefinition(loader, className, foundFromJbc);
            try
            {
                return compileCtx.parseDSL(className, sd);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as the loader variant, but the definition is read from the given file.
     */
    public HashMap<String, ComponentMethodDefinition> getComponentDefinition(BasicFile file, String className)
    {
        try
        {
            IComponentIntrospector compileCtx = new ComponentIntrospector();
            StampedData sd = compileCtx.getDefinition(file.getFile(), className);
            try
            {
                return compileCtx.parseDSL(className, sd);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 
     * @param component
     *            The component that we are inspecting
     * @param method
     *            The method undergoing inspection
     * @return ComponentMethodDefinition if the method is found, or null
     */
    @Override
    public ComponentMethodDefinition getMethodDefinition(String component, String method)
    {
        // Uses the loader set by the latest DSLToJBC call.
        HashMap<String, ComponentMethodDefinition> compInfo = getComponentDefinition(currentLoader, component);

        if (compInfo != null)
            return compInfo.get(method);
        else
            return null;
    }

    public void setBlockList(ArrayList<DSLBlock<?>> blocks)
    {
        this.blocks = blocks;
    }

    public ArrayList<DSLBlock<?>> getBlockList()
    {
        return blocks;
    }
 
    /**
     * Only files of the current compilation unit are searched, matched by name. The introspector
     * cache for the item type is tried first; if it is empty, the whole file is read and parsed.
     * Returns the named entry, or null when no file matches, no definition is found or an
     * exception occurs.
     */
    public ComponentMethodDefinition processDependency(String componentName, String methodName, Features.ItemType methodType)
    {
        for (BasicFile file : filesInCompilationUnit)
        {
            if (file.getName().equals(componentName))
            {
                try
                {
                    IComponentIntrospector compileCtx = new ComponentIntrospector();
                    HashMap<String, ComponentMethodDefinition> cmpDefinition = compileCtx.getDefinitionFromCache(file.getName(), methodType); 
                    if (cmpDefinition == null || cmpDefinition.size() == 0)
                    {
                        InputStream is = file.getInputStream();
                        // Reads exactly the number of bytes available() reports, looping until
                        // that many have arrived.
                        int len = is.available();
                        byte content[] = new byte[len];
                        int offset = 0;
                        while (len > 0)
                        {
                            int read = is.read(content, offset, len);
                            len -= read;
                            offset += read;
                        }
                        is.close();
                        StampedData sd = new StampedData(new FileAndString(file.getFile(), content, ""));
                        cmpDefinition = compileCtx.parseDSL(file.getName(), sd, methodType);
                    }
                    if (cmpDefinition != null && cmpDefinition.size() > 0)
                    {
                        return cmpDefinition.get(methodName);
                    }
                    return null;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    public HashMap<String, String> getMemberTypes() {
        return memberTypes;
    }

}

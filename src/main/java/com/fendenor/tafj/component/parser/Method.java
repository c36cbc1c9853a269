/*
 * Parses one method definition of the component DSL and keeps the result as public fields and
 * private flags. parse first calls consumeBlock to join the definition's source lines into one
 * line, then splitDefinition to cut it into header, parameter list and body. From these it fills
 * scope, name, return type, interface name, variables and subroutine. When the method implements
 * an interface that the method definition provider can locate, the return type and variables are
 * reconciled with that interface. Methods carrying a web verb annotation then have their @Path and
 * parameter annotations checked. toString writes the method back in DSL form, while clone and the
 * Interface-based constructor rebuild variables through addNewVariable.
 */
package com.fendenor.tafj.component.parser;

import com.fendenor.tafj.common.component.ComponentMethodDefinition;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Method object
 *
 */
public class Method extends DSLBlock<Method> {

    /** T24 annotation. */
    public Features.EnterpriseAnnotation annotation = null;

    /** The scope of the method. */
    public Features.Scope scope;

    /** Method name. */
    public String name;

    /** Method description. */
    public String description;

    /** Deprecation notice (optional). */
    public Features.Deprecation deprecation = null;

    /** jBC subroutine name implementing the method. */
    public String subroutine;

    /** Fully qualified name of the implemented interface. */
    public String interfaceName;

    /** Return type of the method. */
    public String returnType = null;

    /** Boolean to make the method return a list<>. */
    public boolean returnList = false;

    /** Boolean to make the method return an enumeration. */
    public boolean returnEnumeration = false;

    /** Source code line of the definition. */
    public int LineNo = 0;

    /** Method already implemented ? */
    private boolean hasImplementation = false;

    /** Method called on Instance only. */
    private boolean isInstance = false;

    /** Method abstracted. Derived from Interface. */
    private boolean isAbstracted = false;

    /** List of all annotations. (Not including T24 annotations) */
    public final List<Annotation> annotations = new ArrayList<>();

    /** List of variables and constants. */
    public ArrayList<Variable> variables = new ArrayList<>();

    /** mandatory constructor without parameter. */
    public Method(){
    }

    /**
     * Copy constructor used by clone().
     *
     * @param scope The scope
     * @param name of the method
     * @param returnType the type of the returned value. Except for list type
     * @param returnList is true if the value must be returned as a list<value>.
     * @param description of the method. 
     * @param subroutine to be called
     * @param interfaceName implemented, fully qualified
     * @param lineNo where the method is define
     * @param variablesCopy list of all variables
     * @param deprecation notice
     * @param isAbstracted true if it doesn't have implementation (interface)
     * @param isInstanceMethod true if the method is applied on instance
     * @param annotations list of annotations provided for this method
     * @param returnEnumeration the boolean to define if the method is an enumeration. 
     */
    private Method(Features.EnterpriseAnnotation annotation, Features.Scope scope, String name,
            String returnType, boolean returnList,
            String description, String subroutine, String interfaceName,
            int lineNo, ArrayList<Variable> variablesCopy, Features.Deprecation deprecation,
            boolean isAbstracted, boolean isInstanceMethod, List<Annotation> annotations, boolean returnEnumeration) {

        // Target of clone(). The annotation list is copied into this object's own final list, and
        // every variable is rebuilt through addNewVariable, so the copy holds new Variable objects
        // created against this method rather than the source's list.
        this.annotation = annotation;
        this.scope = scope;
        this.description = description;
        this.interfaceName = interfaceName;
        LineNo = lineNo;
        this.name = name;
        this.returnType = returnType;
        this.returnList = returnList;
        this.returnEnumeration = returnEnumeration;
        this.subroutine = subroutine;
        this.isAbstracted = isAbstracted;
        this.isInstance = isInstanceMethod;
        this.deprecation = deprecation;
        // A null annotation list leaves the final list empty instead of failing on addAll.
        if (annotations != null) {
            this.annotations.addAll(annotations);
        }

        // Copy all variables.
        for (Variable variable : variablesCopy) {
            // A variable the constructor rejects is logged and skipped while the loop continues,
            // so the copy can end up with fewer variables than the source.
            try {
                addNewVariable(variable.access, variable.nameOrValue, variable.type, variable.description, variable.isList,
                        variable.isArray, variable.multiplicity, variable.annotations, variable.isEnumeration);
            }catch(ComponentParserException e){
                logger.error("Error while executing Method : ", e);
            }
        }
    }

    /**
     * Such object is cloned from it's parent interface definition.
     *
     * @param publicInterface object
     */
    public Method(Interface publicInterface) {
        // Builds an abstract method from an Interface. interfaceName and subroutine are null,
        // isAbstracted is true and isInstance is false. The scope field is not assigned here and
        // the annotation list stays empty.
        annotation =  publicInterface.annotation;
        description = publicInterface.description;
        interfaceName = null;
        LineNo = publicInterface.LineNo;
        name = publicInterface.name;
        returnType = publicInterface.returnType;
        returnList = publicInterface.returnList;
        returnEnumeration = publicInterface.returnEnumeration;
        subroutine = null;
        isAbstracted = true;
        isInstance = false;
        this.annotation = publicInterface.annotation;
        deprecation = publicInterface.deprecation;

        // Copy all variables.
        for (Variable variable : publicInterface.variables) {
            // As in the copy constructor, a rejected variable is logged and left out, and the
            // remaining variables are still copied.
            try{
            addNewVariable(variable.access, variable.nameOrValue, variable.type, variable.description, variable.isList,
                    variable.isArray, variable.multiplicity, variable.annotations, variable.isEnumeration);
            }catch(ComponentParserException e){
                logger.error("ComponentParserException during Method", e);
            }
        }
    }

    /**
     * Delegates to DSLBlock. parse uses this name to qualify an interface name that has no dot and
     * to build the default subroutine name.
     */
    @Override
    public String getComponentName(){
        return super.getComponentName();
    }
    
    public Annotation getWSVerb(){
        for(Annotation annot:annotations){
            if(annot.hasType(Annotation.ANNOTATION_TYPE.Verb))
                return annot;
        }
        return null;
    }
    
    /**
     * Retrieve the value of the given annotation of this method.
     * @param name
     * @return
     */
    public String getAnnotation(String name){
        // A leading '@' is stripped, so "@Path" and "Path" look up the same annotation. An empty
        // name throws from charAt(0). The first annotation whose name matches exactly supplies the
        // value, and null is returned when none matches.
        if(name.charAt(0)=='@')
            name = name.substring(1);
        
        for(Annotation annot:annotations){
            if(annot.getName().equals(name))
                return annot.getValue();
        }
        return null;
    }
    
    /**
     * @return true if the method is abstract (no provided implementation).
     */
    public boolean isAbstracted() {
        return isAbstracted;
    }

    /**
     * @return the isInstance
     */
    public boolean isInstance() {
        return isInstance;
    }

    /**
     * @return number of parameters minus the number of constant.
     */
    public int getNbVariables(){
        // Counts every variable whose access is not CONSTANT. For example, IN a, OUT b and
        // CONSTANT c give 2.
        int i = 0;
        for(Variable variable:variables){
            if(variable.access != Features.Access.CONSTANT)
                i++;
        }
        return i;
    }
    
    /**
     * Add a new variable
     * 
     * @param access
     * @param nameOrValue
     * @param type
     * @param description
     * @param isList
     * @param isArray
     * @param multiplicity
     */
    public Variable addNewVariable(Features.Access access, String nameOrValue, String type, String description, boolean isList, boolean isArray, Features.Multiplicity multiplicity, List<Annotation> annotations, boolean isEnumeration) throws ComponentParserException{
        // The Variable constructor, which can throw ComponentParserException, receives this method
        // as its owner. The remaining flags are then set on the result, and it is appended to the
        // end of the list without any duplicate check.
        Variable variable = new Variable(access, nameOrValue, type, description, this, annotations);
        variable.isList = isList;
        variable.isArray = isArray;
        variable.multiplicity = multiplicity;
        variable.isEnumeration = isEnumeration;
        this.variables.add(variable);
        return variable;
    }

    /**
     * Specific method to consume one method.
     * Keep everything together and put it on one line
     * @param line from where the block is starting
     * @param lineCounter is the source line counter.
     * @return fat single line
     */
    @Override
    public String consumeBlock(String line, LineCounter lineCounter,
            BufferedReader bufferedReader) throws IOException {
        // Reads lines, starting with the one given, until the definition's closing brace, and
        // joins them with spaces. Parentheses and braces share a single depth counter. When a ')'
        // brings it back to zero, the header is over (inMeat) and the reader is marked so that a
        // following line can be pushed back. If the first non-blank, non-comment line after the
        // header does not start with '{', the placeholder body "{ jBC:variable }" is appended
        // instead, and parse later turns it into a default subroutine.
        int indentationLevel = 0;
        boolean saysGoodbye = false;
        StringBuilder methodDefinition = new StringBuilder();
        int indice;

        // Records the source line where the definition starts, before any further lines are read.
        this.LineNo = lineCounter.lineNo;

        boolean inMeat = false;
        boolean hasCurlyBkt = false;

        do {
            line = line.trim();
            // "@t24:" lines set the enterprise annotation from the text after the colon. They are
            // neither appended to the result nor counted by lineCounter.
            if (line.startsWith("@t24")) {
                indice = line.indexOf(':');
                if (indice > 0) {
                    annotation = Features.EnterpriseAnnotation.find(line.substring(indice + 1));
                }
            }else{
                // Trace of "public method foo (IN a X) {": '(' raises the depth to 1 and ')' drops
                // it to 0, which sets inMeat and marks the reader. The '{' then arrives at depth
                // 0, sets hasCurlyBkt and raises the depth to 1. A later "}" line returns the
                // depth to 0 and ends the block.
                if (inMeat == false) {
                    // Keep the on the flow as much as possible.
                    for (final char c : line.toCharArray()) {
                        if(inMeat == false){
                            if (c == '(') {
                                indentationLevel++;
                            } else if (c == ')') {
                                indentationLevel--;
        
                                if (indentationLevel == 0) {
                                    inMeat = true;
                                    // mark(500) is set after the current line has been read, so
                                    // reset() later re-delivers the lines read after the header.
                                    // BufferedReader honours the reset only if no more than 500
                                    // characters were read in between.
                                    bufferedReader.mark(500);
                                }
                            } else if (c == '{') {
                                // Starting body
                                if (indentationLevel == 0) {
                                    hasCurlyBkt = true;  
                                }
                                indentationLevel++;
                            } else if (c == '}') {
                                indentationLevel--;
                                if (indentationLevel == 0) {
                                    // break only leaves the character scan. The whole line,
                                    // including anything after the closing brace, is still
                                    // appended below.
                                    saysGoodbye = true;
                                    break;
                                }
                            }
                        }else {
                            // BEGIN ASLIST ({abc}:abc) END ASLIST
                            if (c == '{') {
                                // Starting body
                                if (indentationLevel == 0) {
                                    hasCurlyBkt = true;  
                                }
                                indentationLevel++;
                            } else if (c == '}') {
                                indentationLevel--;
                                if (indentationLevel == 0) {
                                    saysGoodbye = true;
                                    break;
                                }
                            }
                        }
                    }
                } else if (saysGoodbye == false) { // Only a body
                    // The header closed on an earlier line and no brace has been seen yet. Blank
                    // and comment lines are skipped for the decision but are still appended. The
                    // first other line decides whether a braced body follows.
                    if(hasCurlyBkt == false){
                        if (!line.isEmpty() && !isComment(line)) {
                            if(line.charAt(0) != '{'){
                                // No braced body follows. reset() rewinds to the mark, so this
                                // line is read again by the caller, and the placeholder body ends
                                // the definition. break also skips appending the line and counting
                                // it.
                                saysGoodbye = true;
                                bufferedReader.reset();
                                methodDefinition.append("{ jBC:variable }");
                                break;
                            }

                            // The line opens the body. Its braces are counted from the current
                            // depth, which is zero after the header, so a body written on one line
                            // as "{ jBC: X }" closes right here.
                            hasCurlyBkt = true;
                            for (final char c : line.toCharArray()) {
                                if (c == '{') {
                                    indentationLevel++;
                                } else if (c == '}') {
                                    indentationLevel--;
                                    if (indentationLevel == 0) {
                                        saysGoodbye = true;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // Keep the on the flow as much as possible.
                        for (final char c : line.toCharArray()) {
                            // Inside an open body only braces matter. Parentheses in the body text
                            // do not affect the depth.
                            if (c == '{') {
                                indentationLevel++;
                            } else if (c == '}') {
                                indentationLevel--;
                                if (indentationLevel == 0) {
                                    saysGoodbye = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (line.startsWith("*") && !line.startsWith("*/")) {
                    methodDefinition.append(line, 1, line.length());
                }else {
                    methodDefinition.append(line);
                }
                // Each appended line is counted once. The single dec() after the loop takes one
                // count back, so a definition spanning n appended lines advances the counter by
                // n-1.
                lineCounter.inc();
                methodDefinition.append(" ");
            }
        } while (!saysGoodbye && (line = bufferedReader.readLine()) != null);

        lineCounter.dec();

        return methodDefinition.toString();
    }

    /**
     * Parse a method
     *
     * @param description
     * @param line
     * @param firstAndLastLine
     * @param lineCounter
     * @param bufferedReader
     * @param annotationsT24
     * @throws ComponentParserException 
     */
    @Override
    public Method parse(String description, String line, String firstAndLastLine, LineCounter lineCounter, BufferedReader bufferedReader, List<Annotation> annotationsT24) throws ComponentParserException {
        // lineBackup is fixed before consumeBlock moves the counter, so every error raised below
        // reports the line where the definition starts.
        final int lineBackup = lineCounter.lineNo;
        int indice, indice2;

        try {
            // The deprecation notice is looked up only in the line passed in, not in the rest of
            // the definition.
            deprecation  = Features.Deprecation.find(line);

            // Sorts the annotations given by the caller. An "@t24:" annotation whose value
            // EnterpriseAnnotation recognises is skipped, because consumeBlock handles that form.
            // Method-type annotations are kept, Component-type annotations are dropped without
            // error, and any other annotation aborts the parse.
            if (annotationsT24 != null) {
                for(Annotation annotation:annotationsT24){
                    boolean isEAnnotation = false;
                    if(annotation.original.startsWith("@t24")){
                        indice = annotation.original.indexOf(':');
                        if (indice > 0) {
                            if (Features.EnterpriseAnnotation.find(annotation.original.substring(indice + 1).trim()) != null) {
                                isEAnnotation = true;
                            }
                        }
                    }
                    if (isEAnnotation == false) {
                        if (annotation.hasType(Annotation.ANNOTATION_TYPE.Method)) {
                            annotations.add(annotation);
                        }else if(annotation.hasType(Annotation.ANNOTATION_TYPE.Component)){
                            // compatibility...
                        }else {
                            throw new ComponentParserException(lineBackup, "Unsupported annotation for method : '" + annotation + "'");
                        }
                    }
                }
            }


            /* method definition */
            line = consumeBlock(firstAndLastLine, lineCounter, bufferedReader).replace('\t', ' ').trim();
            // The joined definition, with tabs turned into spaces, is cut up here. blocks[0] is
            // the header before the first '(', blocks[1] is the parameter text inside the
            // parentheses, and blocks[3] is the body text inside the braces.
            splittedDefinition splited = this.splitDefinition(line);

            // A null result from Scope.find on the header means no scope keyword was recognised,
            // which is an error.
            scope = Features.Scope.find(splited.blocks[0]);

            if (scope == null) {
                throw new ComponentParserException(lineBackup, "Scope missing in definition : " + splited.blocks[0]);
            }
            // Spaces are placed around the first colon and runs of spaces are collapsed, so
            // splitting on one space gives clean tokens. For example, "public method foo:String"
            // becomes [public, method, foo, :, String].
            splited.blocks[0] = splited.blocks[0].replaceFirst(":", " : ");
            while ((indice = splited.blocks[0].indexOf("  ")) >= 0) {
                splited.blocks[0] = splited.blocks[0].replace("  ", " ");
            }

            String[] methodArr = splited.blocks[0].split(" ");

            /* Instance method */
            if("instance".equals(methodArr[1])){
                isInstance = true;
                String tmp[] = new String[methodArr.length-1];
                tmp[0] = methodArr[0];
                System.arraycopy(methodArr, 2, tmp, 1, methodArr.length-2);
                methodArr = tmp;
            }

            this.description = description;

            // Method name
            if (methodArr.length == 2 && name.equals("method")) {
                name = "";
            }

            // indice2 counts the tokens that follow the return type. It is 1 for a multiplicity
            // keyword other than LIST, which stands as a separate token, and 0 for "list<X>",
            // which is a single token.
            Features.Multiplicity typeMultiplicity = Features.Multiplicity.find(splited.blocks[0]);

            indice2 = 0;
            if(typeMultiplicity != null && typeMultiplicity != Features.Multiplicity.LIST)
                indice2 = 1;

            // The return type is present when the token at length-2-indice2 is ":". For [public,
            // method, foo, :, String], token 3 is ":" and returnType is "String". For "... : ENUM
            // Color" the type is the last token. For other multiplicities the type is the token
            // before the keyword.
            indice = methodArr.length - 2 - indice2;
            // Return Type
            if (":".equals(methodArr[indice])) {
                if (typeMultiplicity != null && typeMultiplicity == Features.Multiplicity.ENUM) {
                    returnType = methodArr[methodArr.length - 1];
                }else {
                    returnType = methodArr[methodArr.length - 1 - indice2];
                }
                // From here on indice2 counts the tokens at the end that belong to the return
                // part: 2, or 3 with a multiplicity keyword.
                indice2 += 2;
            }

            // Implementation
            indice = methodArr.length - 2 - indice2;
            // For [public, method, foo, implements, iface], token 3 is "implements", so the
            // interface is "iface", qualified as "<component>.iface" because it has no dot, and
            // the name is token 2, "foo". Without "implements", the name is the last token before
            // the return part.
            if ("implements".equals(methodArr[indice])) {
                indice = methodArr.length - 1 - indice2;
                String tmp = methodArr[indice];

                if ((indice = tmp.lastIndexOf('.')) < 0) {
                    tmp = getComponentName() + "." + tmp;
                }
                interfaceName = tmp;
                indice = methodArr.length - 3 - indice2;
                name = methodArr[indice];
            } else {
                indice = methodArr.length - 1 - indice2;
                name = methodArr[indice];
            }

            // specific multiplicity
            if(typeMultiplicity != null ){
                if(typeMultiplicity == Features.Multiplicity.ENUM){
                    returnEnumeration = true;
                }else{
                    returnList = true;
                }
            }
            // "list<X>" is reduced to "X", the text between the first '<' and the last '>'.
            if(typeMultiplicity == Features.Multiplicity.LIST){
                indice = returnType.indexOf('<');
                indice2 = returnType.lastIndexOf('>');
                returnType = returnType.substring(indice+1, indice2);
            }

            // Expected token count. The base of 2 covers "method" and the name. ": type" adds 2, a
            // separate multiplicity keyword adds 1, the scope adds 1 and "implements iface" adds
            // 2. [public, method, foo, :, String] gives 5. Any other count rejects the header.
            indice = 2;

            if (returnType != null) {
                // The 'unspecified' return type is reserved for public Interface definitions.
                if(Interface.UNSPECIFIED.equals(returnType)){
                    throw new ComponentParserException(lineBackup, "'unspecified' types are only allowed for public Interface definition.");
                }
                
                indice += 2;
                if (typeMultiplicity != null && typeMultiplicity != Features.Multiplicity.LIST) {
                    ++indice;
                }
            }
            // scope was checked for null earlier, so this step always adds one.
            if (scope != null) {
                indice += 1;
            }
            if (interfaceName != null) {
                indice += 2;
            }

            if(methodArr.length != indice){
                throw new ComponentParserException(lineBackup, "Wrong method definition : " + splited.blocks[0]);
            }

            /* set of variables */
            BlockDelimiter b1 = new BlockDelimiter('(', ')');
            BlockDelimiter b2 = new BlockDelimiter('"', '"');

            // Tabs become spaces and double spaces are collapsed before the parameter text is
            // split into space-separated tokens.
            line = splited.blocks[1].replace("\t", " ");
            while ((indice = line.indexOf("  ")) > 0) {
                line = line.replace("  ", " ");
            }
            methodArr = cleverSplit(line, new char[] { ' ' }, b1, b2);

            // Manage ASLIST situation
            if(methodArr.length > 4){
                firstAndLastLine = "";

                for (int j = 3; j < methodArr.length; j++) {
                    if(Features.Access.find(methodArr[j]) != null){
                        // Skip the comments and annotations preceding the access keyword
                        for(indice = j-1; methodArr[indice].startsWith("/*") || methodArr[indice].startsWith("@"); indice--){
                        }
                        
                        if(!methodArr[indice].endsWith(",")){
                            methodArr[indice] = methodArr[indice] + ",";
                        }
                    }
                }
                
                for(String str:methodArr){
                    firstAndLastLine += str+ " ";
                }
                splited.blocks[1] = firstAndLastLine;
            }

            /* ------------------------------------------------------------------------- */
            /* -                           Interface management                        - */
            /* ------------------------------------------------------------------------- */
            Interface pubInterface = null;
            // Filled only when an Interface object is found. interfaceVariables then holds the
            // interface's parameters, and the scope and return fields are used for the checks.
            List<Variable> interfaceVariables = new ArrayList<>();
            String interfaceReturnType = null;
            Features.Scope interfaceScope = null;
            boolean interfaceReturnList = false;
            boolean isOverriden = false;

            // Interface handling runs only for an implementing method with a method definition
            // provider. isOverriden then turns on the variable checks after the parameters are
            // parsed.
            if(interfaceName != null && (this.getMethodDefinitionProvider() != null)){
                isOverriden = true;
                // retrieve the Interface ::
                // Function name
                String interfaceFuncName = null;
                // Package of the interface
                String packageInterfaceName = null;

                if ((indice = interfaceName.lastIndexOf('.')) < 0) {
                    throw new ComponentParserException(lineBackup,
                            "Implementation must specify the fullyqualified name. Here : " + interfaceName);
                }

                // "pkg.sub.iface" is split at the last dot into the function name "iface" and the
                // package "pkg.sub".
                interfaceFuncName = interfaceName.substring(indice + 1);
                packageInterfaceName = interfaceName.substring(0, indice);

                // Parse to find the publicInterface inside the same file
                if (packageInterfaceName.equals(this.getComponentName())){
                    loop1: for (DSLBlock<?> blocks : this.getMethodDefinitionProvider().getBlockList()) {
                        if (blocks instanceof Interface) {
                            if (((Interface) blocks).name.equals(interfaceFuncName)) {
                                pubInterface = (Interface) blocks;
                                break loop1;
                            }
                        }
                    }
                }

                // Search in the references the Interface
                if (pubInterface == null) {
                    // processDependency is asked only when the interface's package sorts after
                    // this component's name by String.compareTo. Otherwise the search goes
                    // straight to the known definitions.
                    if (packageInterfaceName.compareTo(this.getComponentName()) > 0) {
                        ComponentMethodDefinition methodDef = this.getMethodDefinitionProvider().processDependency(packageInterfaceName, interfaceFuncName, Features.ItemType.INTERFACE);
                        if(methodDef != null && methodDef.getOriginalObject() != null){
                            if(methodDef.getOriginalObject() instanceof Interface){
                                pubInterface = (Interface) methodDef.getOriginalObject();
                            }
                        }
                    }
                }

                // Search in the known method definitions
                if (pubInterface == null) {
                    // This is the last lookup. A missing definition is an error. A definition
                    // whose original object is not an Interface leaves pubInterface null, so the
                    // interface's return type, scope and variables stay empty for the checks
                    // below.
                    ComponentMethodDefinition methodDef = this.getMethodDefinitionProvider().getMethodDefinition(packageInterfaceName, interfaceFuncName);
                    if(methodDef == null){
                        throw new ComponentParserException(lineBackup, name + " : Interface '" + interfaceName + "' not found.");
                    }
                    if(methodDef.getOriginalObject() != null){
                        if(methodDef.getOriginalObject() instanceof Interface){
                            pubInterface = (Interface) methodDef.getOriginalObject();
                        }
                    }
                }

                if (pubInterface != null) {
                    interfaceScope = pubInterface.scope;

                    // Published interfaces cannot be implemented by a method.
                    if(pubInterface.scope == Features.Scope.PUBLISHED){
                        throw new ComponentParserException(lineBackup, "*published* interfaces cannot be implemented in methods definition.");
                    }

                    interfaceReturnType = pubInterface.returnType;
                    interfaceReturnList = pubInterface.returnList;

                    // The flag is 1 only on the first iteration, so the interface's first variable
                    // is left out and interfaceVariables holds the rest in order.
                    indice = 1;
                    for (Variable variable : pubInterface.variables) {
                        if(indice != 1 ){
                            interfaceVariables.add(variable);
                        }
                        indice = 0;
                    }
                }

                // Return-type rules. If the interface's return type is 'unspecified', the
                // implementation must declare one with the same list form. If the interface gives
                // a concrete type, the implementation must declare none and inherits that type and
                // list flag. If the interface has no return type, none may be declared.
                if (interfaceReturnType != null){
                    if(Interface.UNSPECIFIED.equals(interfaceReturnType)){
                        if (returnType == null) {
                            throw new ComponentParserException(lineBackup, name
                                    + " : Return type has to be defined as it is 'unspecified' in the interface.");
                        }
                        if (returnList != interfaceReturnList) {
                            if(interfaceReturnList){
                                throw new ComponentParserException(lineBackup, name
                                        + " : Return type MUST be defined as a list<> due to the interface definition.");
                            }else{
                                throw new ComponentParserException(lineBackup, name
                                        + " : Return type CANNOT be defined as a list<> due to the interface definition.");
                            }
                        }
                    }else{
                        if (returnType != null) {
                            throw new ComponentParserException(lineBackup, name
                                    + " : Return type forbidden. The interface do not have an 'unspecified' return type");
                        }else{
                            returnType = interfaceReturnType;
                            returnList = interfaceReturnList;
                        }
                    }
                }else{
                    if (returnType != null) {
                        throw new ComponentParserException(lineBackup, name
                                + " : Return type forbidden. The interface do not have an 'unspecified' return type");
                    }
                }
            }
            // For simplification later
            if(returnType != null){
                if(returnType.contains(":") && returnEnumeration){
                    super.getTypeDependencies().add("com.fendenor.t24.api." + returnType.replace(':', '$'));
                }else if(returnEnumeration == true){
                    returnType = super.getAPIClass() +":"+ returnType;
                    super.getTypeDependencies().add("com.fendenor.t24.api." + returnType.replace(':', '$'));
                }else{
                    super.getTypeDependencies().add(returnType);
                }
            }
            // End of interface management.
            /* ------------------------------------------------------------------------- */
            methodArr = cleverSplit(splited.blocks[1], new char[] { ',' }, b1, b2);

            // Clone the instance definition
            if (isInstance) {
                // The instance parameter's definition text is placed first, so it is parsed and
                // checked like any declared parameter.
                String[] tmp = new String[methodArr.length + 1];
                tmp[0] = Variable.getInstanceDefinition();
                System.arraycopy(methodArr, 0, tmp, 1, methodArr.length);
                methodArr = tmp;
            }
            
            // Manage ASLIST 
            boolean isASLIST = false;
            // Flattens ASLIST groups. A bare "ASLIST" token only sets the flag and is dropped. A
            // token starting with "(" or "ASLIST(" has its inner text split on commas, and with
            // two or more parts the first is tagged '<' and the last '>'. For example, "ASLIST(IN
            // a X, IN b Y)" yields "<IN a X" and ">IN b Y". The list replaces methodArr only when
            // a group was seen.
            List<String> allParam = new ArrayList<>();
            
            for(String str:methodArr){
                if(str.equals("ASLIST")){
                    isASLIST = true;
                }else if(str.startsWith("(") || str.startsWith("ASLIST(")){
                    isASLIST = true;
                    int start = str.indexOf('(');
                    String tmp = str.substring(start+1, str.length()-1);
                    String[] aslistVar = cleverSplit(tmp, new char[] { ',' }, b1, b2);
                    // only if more than 1 var
                    if(aslistVar.length > 1){
                        // Begin && End trick :
                        aslistVar[0] = "<"+aslistVar[0];
                        aslistVar[aslistVar.length-1] = ">"+aslistVar[aslistVar.length-1];
                        for(String str1:aslistVar){
                            allParam.add(str1);
                        }
                    }else{
                        allParam.add(tmp);
                    }
                }else{
                    allParam.add(str);
                }
            }
            if(isASLIST){
                methodArr = allParam.toArray(new String[0]);
            }

            // For each parameter, the '<' or '>' group tag is moved into blockStart or blockEnd,
            // the comment and annotations are separated, access and multiplicity are detected, and
            // the remaining text is split on spaces with a space forced before '['.
            for (final String elem : methodArr) {
                String blockValue = elem;
                boolean blockStart = false;
                boolean blockEnd = false;
                if(blockValue.startsWith("<")){
                    blockValue = blockValue.substring(1);
                    blockStart = true;
                }else if(blockValue.startsWith(">")){
                    blockValue = blockValue.substring(1);
                    blockEnd = true;
                }
                CommentAndLineAndAnnotation varDefinition = seperateComment(blockValue);
                Features.Access access = Features.Access.find(varDefinition.line);
                Features.Multiplicity multiplicity = Features.Multiplicity.find(varDefinition.line);
                varDefinition.line = varDefinition.line.replace("[", " [");
                methodArr = cleverSplit(varDefinition.line, new char[] { ' ' }, b1, b2);

                // Expected token count for the parameter. Without an access keyword it is 2 ("a
                // String"), or 3 with a multiplicity other than LIST or ENUM. CONSTANT accepts
                // only the two-token form. Otherwise it is 3 ("IN a String", "IN a list<X>" or a
                // MEMBER form) or 4 ("IN c ENUM Color").
                int indice1 = 0;

                if(access == null){
                    if(multiplicity == null ||  multiplicity == Features.Multiplicity.LIST || multiplicity == Features.Multiplicity.ENUM)
                        indice1 = 2;
                    else
                        indice1 = 3;
                }else if(access == Features.Access.CONSTANT){
                    // Constants are only accepted in the two token form checked below.
                }else if(multiplicity == null ||  multiplicity == Features.Multiplicity.LIST){
                    indice1 = 3;
                }else if("MEMBER".equals(methodArr[1])){
                    indice1 = 3;
                }else{
                    indice1 = 4;
                }

                boolean accessTypeMissing = (access == null);
                boolean isMULTIVALUE = "MEMBER".equals(methodArr[1]);
                boolean isEnumeration = (multiplicity != null && multiplicity == Features.Multiplicity.ENUM);
                // By now, enum can only be an "IN" variable in published function.
                if(scope == Features.Scope.PUBLISHED && isEnumeration && Features.Access.IN != access){
                    throw new ComponentParserException(lineBackup, "Enum parameters in published function can only be \"IN\" variables. : " + varDefinition.line);
                }

                // A definition passes with an access keyword and exactly two tokens, or with a
                // token count equal to indice1. "IN a String" gives 3 against 3 and passes,
                // "CONSTANT X" gives 2 with an access keyword and passes, and "a String" passes
                // only through its count of 2.
                if ((access == null || methodArr.length != 2) && methodArr.length != indice1) {
                    throw new ComponentParserException(lineBackup, "Bad variable definition : " + varDefinition.line);
                }

                // strTmp collects [access, name, type]. When access is missing, filling starts at
                // slot 1 so the name still lands there. Copying stops after three tokens unless
                // the parameter is an enum, where slot 2 is overwritten by each further token: "IN
                // c ENUM Color" ends as [IN, c, Color].
                String[] strTmp = new String[3];
                indice2 = accessTypeMissing ? 1 : 0;
                indice = 1;
                
                for (final String strarg : methodArr) {
                    if (strarg.length() > 0) {
                        strTmp[indice2++] = strarg;
                    }
                    if (indice2 == 3) {
                        if(isEnumeration == false)
                            break;
                        indice2--;
                    }
                }

                // A parameter without a name is skipped. A missing type is allowed here and only
                // logged below, unless the parameter is a constant or a MEMBER form.
                if (strTmp[indice] != null) {
                    if (strTmp[indice + 1] != null) {
                        if(Interface.UNSPECIFIED.equals(strTmp[indice + 1]) || strTmp[indice + 1].contains("<unspecified>"))
                            throw new ComponentParserException(lineBackup,  "Variable "+strTmp[indice]+": 'unspecified' type is only allowed for Interface definition.");
                        
                    }
                    Variable newVariable;
                    try {
                        newVariable = new Variable(access, strTmp[indice], strTmp[indice + 1], varDefinition.comment,
                                this,
                                varDefinition.annotations);
                        newVariable.isEnumeration = isEnumeration;
                    }catch(ComponentParserException e){
                        // The Variable constructor's error is re-raised with the line where the
                        // method starts.
                        throw new ComponentParserException(lineBackup, e.getMessage());
                    }
                    // The ASLIST group markers are kept on the variable so that toString can write
                    // the group back.
                    newVariable.blockStart = blockStart;
                    newVariable.blockEnd = blockEnd;

                    if (multiplicity != null) {
                        newVariable.multiplicity = multiplicity;
                        if (multiplicity == Features.Multiplicity.ARRAY) {
                            newVariable.isArray = true;
                        }
                    }
                    variables.add(newVariable);
                    
                    // A missing access keyword is only logged, and the variable is kept with a
                    // null access.
                    if(access == null){
                        logger.error(getComponentName() + " : Missing access type (IN, OUT, INOUT, CONSTANT), Method : '" + name + "' Variable : '"+newVariable.nameOrValue+"'");
                    }
                    
                    if(newVariable.type == null){
                        if(access != Features.Access.CONSTANT){
                            if(isMULTIVALUE == false){
                                logger.error(getComponentName() + " : Missing type, Method : '" + name + "' Variable : '"+newVariable.nameOrValue+"'");
                            }
                        }
                    }
                }
            }

            // On the fly Interface checks
            if(isOverriden){
                // Check that the current method do not contain variable which is not in the interfaceVariables
                for (Variable variable : variables) {
                    if ((indice = interfaceVariables.indexOf(variable)) >= 0) {
                        String variableType = interfaceVariables.get(indice).type;
                        if (Interface.UNSPECIFIED.equals(variableType)) {
                            // 'ok' Nothing todo
                        }else {
                            throw new ComponentParserException(lineBackup, name + " : The variable '" + variable.nameOrValue + "' cannot be overriden in implementation.");
                        }
                    } else{
                        throw new ComponentParserException(lineBackup, name + " : The variable '" + variable.nameOrValue + "' doesn't exist as 'unspecified' in interface.");
                    }
                }
                
                // Now copy all variables and check that all interface variables are available in the current method.
                ArrayList<Variable> varTo = new ArrayList<>();
                for (Variable variable : interfaceVariables) {
                    final Variable tmp = variable.clone();
                    varTo.add(tmp);
                    // Missing variable. that's mandatory in the implementation
                    if (Interface.UNSPECIFIED.equals(tmp.type)) {
                        if ((indice = variables.indexOf(tmp)) >= 0) {
                            variable = variables.get(indice);
                            tmp.type = variable.type;
                            
                            if(tmp.multiplicity != variable.multiplicity){
                                throw new ComponentParserException(lineBackup, name + " : The variable '" + tmp.nameOrValue + "' must have the same multiplicity as the interface ("+tmp.multiplicity.toString()+").");
                            }
                            if(tmp.access != variable.access){
                                throw new ComponentParserException(lineBackup, name + " : The variable '" + tmp.nameOrValue + "' must have the same access as the interface ("+tmp.access.toString()+").");
                            }
                        } else{
                            throw new ComponentParserException(lineBackup, name + " : The variable '" + tmp.nameOrValue + "' must be specified in implementation as it is 'unspecified' in the interface.");
                        }
                    }
                }

                // The parsed variables are replaced by the interface-ordered copies, so flags that
                // exist only on the parsed variables, such as the ASLIST markers, are not carried
                // over.
                variables = varTo;
                
                // When no Interface object was found, interfaceScope stays null and this check
                // fails.
                if(this.scope != interfaceScope){
                    throw new ComponentParserException(lineBackup, "The scope of the method ("+this.scope+") must be identical as the scope of the interface ("+interfaceScope+").");
                }
            }

            // Register the type dependencies of all variables.
            for(Variable var:variables){
                if (var.type != null) {
                    if(var.isEnumeration){
                        super.getTypeDependencies().add("com.fendenor.t24.api." + var.type.replace(':', '$'));
                    }else{
                        super.getTypeDependencies().add(var.type);
                    }
                }
            }
            
            /* Jbc subroutine */
            CommentAndLineAndAnnotation varDefinition = seperateComment(splited.blocks[3]);
            if (varDefinition.line.trim().length() > 0) {
                if (varDefinition.line.trim().startsWith("jBC")) {
                    hasImplementation = true;
                    indice = varDefinition.line.indexOf(':');
                    if (indice > 0) {
                        subroutine = varDefinition.line.substring(indice + 1).trim();
                    }
                }else if(varDefinition.line.trim().startsWith("javaClass")){
                    indice = varDefinition.line.indexOf(':');
                    if (indice > 0) {
                        subroutine = "{java}" + varDefinition.line.substring(indice + 1).trim();
                    }
                }else{
                    throw new ComponentParserException(lineBackup, "No implementation defined. Must start by 'jBC:' or 'javaClass:'");
                }
            }

        } catch (ComponentParserException e) {
            throw e;
        }catch (Exception e) {
            throw new ComponentParserException(lineBackup, "Bad method definition : " + name, e);
        }

        // Default subroutine name. The component name is cut after its first dot, so "a.b.c" gives
        // the module "b.c" and a method foo gets "b.c.foo". A component name without a dot, or
        // starting with one, is rejected.
        if (subroutine == null || "variable".equals(subroutine)) {
            if(super.getComponentName()==null) {
            	throw new ComponentParserException(lineBackup, "Wrong method definition in " + name + ". Must start by 'jBC:' or 'javaClass:'");
            }
            indice = super.getComponentName().indexOf(".");
            if(indice <= 0){
                throw new ComponentParserException(lineBackup, "Wrong method definition(missing module) : " + name);
            }
            String moduleName = super.getComponentName().substring(indice+1);
            subroutine = moduleName + "."+name;
        }
        
        boolean isGETOrDELETE = false;
        boolean isPOST = false;

        // At most one verb annotation is allowed. GET and DELETE set the flag that later forbids
        // @FormParam.
        indice=0;
        for(Annotation annot:annotations){
            if(annot.hasType(Annotation.ANNOTATION_TYPE.Verb)){
                indice++;
                if(indice>1){
                    throw new ComponentParserException(lineBackup, "A Method cannot have multiple verbs annotations (GET, PUT, POST, DELETE)");
                }
                if(annot.name.equals(Annotation.SUPPORTED_ANNOTATIONS.GET.name()) || annot.name.equals(Annotation.SUPPORTED_ANNOTATIONS.DELETE.name())){
                    isGETOrDELETE = true;
                }else if(annot.name.equals(Annotation.SUPPORTED_ANNOTATIONS.POST.name()) || annot.name.equals(Annotation.SUPPORTED_ANNOTATIONS.PUT.name())){
                    isPOST = true;
                }
            }
        }
        
        int brktAnnotStart;
        List<String> pathParamList = new ArrayList<>();
        
        // The web-service rules apply only when a verb annotation is present.
        if(getWSVerb() != null){
            // Check the PATH attribute
            String thePath = getAnnotation("Path");
            // Each "{name}" in the path must match a variable that is not OUT, and matched names
            // are collected. For example, "/accounts/{id}/items" collects "id". The start index is
            // that of the last '{' seen before each '}'.
            if (thePath != null) {
                boolean found;
                brktAnnotStart = 0;
                String paramName;
                // Check all the variables 
                for (indice2 = 0; indice2 < thePath.length(); indice2++) {
                    if (thePath.charAt(indice2) == '{') {
                        brktAnnotStart = indice2;
                    } else if (thePath.charAt(indice2) == '}') {
                        paramName = thePath.substring(brktAnnotStart + 1, indice2);
                        found = false;
                        for(Variable variable:variables){
                            if(variable.nameOrValue.equals(paramName)){
                                found = true;
                                if(variable.access == Features.Access.OUT){
                                    throw new ComponentParserException(lineBackup,"The variable "+variable.nameOrValue+" cannot be in the @Path as it is a '"+variable.access+"' variable.");
                                }
                            }
                        }
                        
                        if(found==false)
                            throw new ComponentParserException(lineBackup,"Parameter of @Param '"+paramName+" is not matching any of the variable name.");
                        
                        pathParamList.add(paramName);
                    }
                }
                
                // A variable missing from the path must be OUT, CONSTANT, or annotated with
                // QueryParam, FormParam, HeaderParam or RequestBody. A variable in the path must
                // carry none of these four annotations.
                for(Variable variable:variables){
                    // Variable is not declared in the path annotation. It MUST be @Query or @RequestBody
                    if( pathParamList.contains(variable.nameOrValue) == false){
                        found = true;
                        if(variable.access==Features.Access.OUT || variable.access==Features.Access.CONSTANT){
                            found = false;
                        }else {
                            for(Annotation annot:variable.annotations){
                                if(annot.getName().equals("QueryParam") || annot.getName().equals("FormParam") || annot.getName().equals("HeaderParam") || annot.getName().equals("RequestBody")){
                                    found = false;
                                    break;
                                }
                            }
                        }
                        
                        if(found){
                            throw new ComponentParserException(lineBackup,"The variable "+variable.nameOrValue+" must be either in the @Path annotation or must be annotated as '@QueryParam or @RequestBody'");
                        }
                    }else {
                        for(Annotation annot:variable.annotations){
                            if(annot.getName().equals("QueryParam") || annot.getName().equals("FormParam") || annot.getName().equals("HeaderParam") || annot.getName().equals("RequestBody")){
                                throw new ComponentParserException(lineBackup,"The variable "+variable.nameOrValue+" cannot be a @" + annot.getName() +" as it is already in the @Path : '"+thePath+"'");
                            }
                        }
                    }
                }
            }
            
            // Check @Param, @FormParam, @Headparam
            Set<String> allAnnots = new HashSet<>();
            String annotValue;
            
            // Check the SPEC.
            for(Variable variable:variables){
                for(final Annotation annot:variable.annotations){
                    if(annot.getName().equals(Annotation.SUPPORTED_ANNOTATIONS.QueryParam.name()) || annot.getName().equals(Annotation.SUPPORTED_ANNOTATIONS.FormParam.name()) || annot.getName().equals(Annotation.SUPPORTED_ANNOTATIONS.HeaderParam.name())){
                        if(isGETOrDELETE && annot.getName().equals(Annotation.SUPPORTED_ANNOTATIONS.FormParam.name()))
                            throw new ComponentParserException(lineBackup, "Not possible to specify a @FormParam on a GET or DELETE method.");
                        
                        annotValue = annot.getValue();
                        // By default, the annotation is named as the variable itself in the Java code. 
                        if(annotValue.length() == 0){
                            annotValue = variable.nameOrValue;
                        }
                        // Annotation MUST be unique
                        if(allAnnots.contains(annotValue)){
                            throw new ComponentParserException(lineBackup, "The @"+annot.getName()+" ('"+annotValue+"') for the variable "+ variable.nameOrValue +" is already defined as another @Query/Form/Header Param for another variable.");
                        }
                        allAnnots.add(annotValue);
                        
                        // Annotation MUST not be part of @Path
                        if(pathParamList.contains(annotValue)){
                            throw new ComponentParserException(lineBackup, "The @"+annot.getName()+" of the variable "+ variable.nameOrValue +" is already defined in the @Path anotation");
                        }
                        
                        if(variable.access==Features.Access.OUT || variable.access==Features.Access.CONSTANT){
                            throw new ComponentParserException(lineBackup,"The variable "+variable.nameOrValue+" cannot be a @" + annot.name +" as it is a '"+variable.access+"' variable.");
                        }
                    }
                }
            }
        }
        
        return this;
    }

    /**
     * Check if the line is a jBC comment line.
     *
     * @param line
     * @return
     */
    private boolean isComment(String line) {
        // A line counts as a comment when it starts with '*', '#' or '/'. An empty line is not a
        // comment.
        if(line.isEmpty()){
            return false;
        }

        if (line.charAt(0) != '*' && line.charAt(0) != '#' && line.charAt(0) != '/') {
            return false;
        }
        
        return true;
    }

    /**
     * Blocks of a split method definition.
     */
    class splittedDefinition{
        /**
         * The five slots start as empty strings, so a section missing from the definition reads as
         * "" rather than null.
         */
        String[] blocks = new String[]{"", "", "", "", ""};

        /**
         * Set a block definition
         *
         * @param indice
         * @param value
         */
        private void setBlock(int indice, String value) {
            blocks[indice] = value;
        }
    }

    /**
     * Split the definition into blocks() Steps 0) scope & name 1) variables 2) local variables (consume Variables) 3) body definition 4) consume body
     *
     * @param definition
     * @return
     */
    private splittedDefinition splitDefinition(String definition) {
        // Return object
        splittedDefinition result = new splittedDefinition();
        // Buffer
        String str;
        // Start of the current block
        int charStart = 0;
        // Distance between the current position and the block start
        int indice = 0;
        // Definition
        char[] defChar = definition.toCharArray();
        // STep 
        int step = 0;
        // Maximun size of the block to consume.
        int definitionSize = defChar.length;
        // Step 0 takes the text before the first '(' into slot 0. Step 1 counts parentheses,
        // starting at depth 1, until they balance and stores the inner text in slot 1. Step 2
        // skips up to '{', and step 3 counts braces and stores the body in slot 3. "public method
        // foo (IN a X) { jBC: FOO }" gives "public method foo", "IN a X" and "jBC: FOO".
        int maxSizeToScan = definitionSize-1;
        // Skip the comment sections (/* ... */).
        boolean escapingComment = false;
        
        // Block depth count (sort of)
        int deep = 0;
        // Internal index used for the scan
        int index = 0;

        /** Body parsing. */
        for( ;index < definitionSize; ++index) {
            if(escapingComment == false){
                if(index < maxSizeToScan && defChar[index] == '/' && defChar[index+1] == '*' ){
                    escapingComment = true;
                }
                switch (step) {
                /** Variable and Constant section. */
                case 1:
                    if(defChar[index] == '(') { // << Include 'Component' section
                        deep++;
                    }else if(defChar[index] == ')') {
                        deep--;
                    }

                    if (deep == 0) {
                        indice = index - charStart - 1;
                        // indice >= 0 requires at least one character, so "()" or "{}" leaves the
                        // slot empty. setBlock also skips text that trims to nothing.
                        if ((indice >= 0)) {
                            str = new String(defChar, charStart, index - charStart).trim();
                            if(str.length() > 0)
                                result.setBlock(step, str);
                        }
                        charStart = index + 1;
                        step = 2;
                    }

                    break;

                    /** Body Start */
                case 2:
                    if (defChar[index] == '{') {
                        charStart = index + 1;
                    }else{
                        break;
                    }

                    deep++;
                    step = 3;
                    break;

                    /** Body */
                case 3:
                    if (defChar[index] == '{') {
                        deep++;
                        // A '{' inside the body only raises the depth. break returns before the
                        // zero test, which is needed only after a '}'.
                        break;
                    } else if (defChar[index] == '}') {
                        deep--;
                    }

                    if (deep == 0) {
                        indice = index - charStart - 1;
                        if ((indice >= 0)) {
                            str = new String(defChar, charStart, index - charStart).trim();
                            if(str.length() > 0)
                                result.setBlock(step, str);
                        }
                        charStart = index + 1;
                        step = 4;
                    }

                    break;

                    /** Type of the first token */
                case 0:
                    if (defChar[index] == '(') { // << Include 'Component' section
                        deep++;

                        indice = index - charStart - 1;
                        if ((indice >= 0)) {
                            str = new String(defChar, charStart, index - charStart).trim();
                            if(str.length() > 0)
                                result.setBlock(step, str);
                        }

                        charStart = index + 1;
                        step = 1;
                    }
                    break;

                default:
                    break;

                }
            }else if(index < maxSizeToScan && defChar[index] == '*' && defChar[index+1] == '/' ){
                escapingComment = false;
            }
        }

        // Text left after the last cut goes into the slot of the step reached. Trailing text after
        // the body goes to slot 4, and a definition with no '(' ends up entirely in slot 0.
        if (charStart < defChar.length) {
            str = new String(defChar, charStart, defChar.length - charStart).trim();
            if(str.length() > 0)
                result.setBlock(step, str);
        }

        return result;
    }

    @Override
    public String toString() {
        // The DSL text is rebuilt as the description comment, the @t24 line, the deprecation
        // notice, the header, the parameters without the instance parameter, and a body. The body
        // is always written as "jBC: " plus the subroutine, so a javaClass method prints "jBC:
        // {java}X".
        final StringBuilder methodDef = new StringBuilder(commentFromString(description));

        if(annotation != null && annotation != Features.EnterpriseAnnotation.NONE){
            methodDef.append("\n");
            methodDef.append("@t24:").append(annotation);
            methodDef.append("\n");
        }
        
        if (deprecation != null && !deprecation.equals(Features.Deprecation.NONE)) {
            methodDef.append("\n");
            methodDef.append(deprecation);
            methodDef.append("\n");
        }

        methodDef.append(scope);

        if (isInstance) {
            methodDef.append(" instance ");
        }

        methodDef.append(" method ").append(name);

        if (interfaceName != null) {
            methodDef.append(" implements " + interfaceName);
        }

        if (returnType != null) {
            if(returnList)
                methodDef.append(" : list<").append(returnType).append(">");
            else if(returnEnumeration)
                methodDef.append(" : ENUM ").append(returnType);
            else
                methodDef.append(" : ").append(returnType);
        }
        
        methodDef.append(" (");
        
        boolean first = true;
        boolean instanceParam;
        
        // The instance parameter is not written.
        for (Variable variable : variables) {
            instanceParam = variable.isInstanceParameter();
            if (!instanceParam) {
                if (!first)
                    methodDef.append(",");

                // blockStart and blockEnd reopen and close the ASLIST group around the tagged
                // variables.
                if(variable.blockStart)
                    methodDef.append("\n ASLIST (");
                
                methodDef.append(commentFromString(variable.description));
                methodDef.append(variable.access).append(" ").append(variable.nameOrValue).append(" ");
                
                if(variable.multiplicity == Features.Multiplicity.LIST)
                    methodDef.append("list<").append(variable.type).append(">");
                else if(variable.multiplicity == Features.Multiplicity.ENUM)
                    methodDef.append("ENUM ").append(variable.type);
                else{
                    if (variable.type != null) 
                        methodDef.append(variable.type);
                    
                    // Multiplicities other than LIST and ENUM are written after the type, as the
                    // parameter parser expects.
                    if (variable.multiplicity != Features.Multiplicity.NONE) {
                        methodDef.append(" ").append(variable.multiplicity);
                    }
                }
                
                if(variable.blockEnd)
                    methodDef.append(" \n)");

                first = false;
            }
        }

        methodDef.append("\n)");
        methodDef.append("\n{");
        methodDef.append("\n   jBC: ").append(subroutine);
        methodDef.append("\n}");

        return methodDef.toString();
    }
    
    /**
     * @return the hasImplementation
     */
    public boolean hasImplementation() {
        return hasImplementation;
    }

    /**
     * Copy of this method.
     */
    @Override
    public Method clone() {
        // hasImplementation is not among the constructor's arguments, so the copy reports false.
        return new Method(annotation, scope, name, returnType, returnList, description, subroutine,
                interfaceName, LineNo, variables, deprecation, isAbstracted, isInstance, annotations, this.returnEnumeration);
    }

    @Override
    public String getShortDescription() {
        // For example, "public method foo", using the scope's string form.
        return scope + " method " +name;
    }

    @Override
    public boolean equals(Object obj) {
        // Two methods are equal when their names are equal. Scope, interface and parameters are
        // not compared.
        if(obj instanceof Method){
            return ((Method)obj).name.equals(this.name);
        }
        return false;
    }
}

/*
 * Builds the Java source text for one published API class in memory, which finalise returns as
 * bytes. The constructor writes the package line and imports into a header buffer and opens the
 * class body (declaration, optional context constructors, getVersion, getBuildDate) in a second
 * buffer. setComponentVersion, generateMember, generateEnumerations, generateMethod and
 * generateInterface then append to the body, and most of them also register matching entries on a
 * JavadocClass. generateMethod resolves member arguments through the hmMembers map that
 * generateMember fills, so members must be generated before the methods that use them. finalise
 * closes the class, joins header and body, and closes both streams.
 */
package com.fendenor.tafj.component;

import com.fendenor.tafj.common.VersionManager;
import com.fendenor.tafj.common.basic.jSystem;
import com.fendenor.tafj.component.parser.Features;
import com.fendenor.tafj.component.parser.Interface;
import com.fendenor.tafj.component.parser.Member;
import com.fendenor.tafj.component.parser.Method;
import com.fendenor.tafj.component.parser.Variable;
import com.fendenor.tafj.javadoc.JavadocClass;
import com.fendenor.tafj.javadoc.JavadocMethod;
import com.fendenor.tafj.javadoc.JavadocParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Class used to generate published Java APIs, for jBC subroutines tagged
 * as 'published'.
 */
public class PublishedAPIGenerator {
    
    /**
     * Root package for the generated class and for the record, table and complex types that
     * members, arguments and return values are mapped to.
     */
    private final String API_PACKAGE = "com.fendenor.t24.api";
    
    /**
     * Used in the generated class declaration and to recognise enumeration types nested inside
     * this class, whose '$' separator is turned into '.'.
     */
    private final String className;
    
    /**
     * Body buffer, written only through psToCompile; finalise appends its bytes after the header.
     */
    private final ByteArrayOutputStream baosToCompile = new ByteArrayOutputStream();
    /**
     * Header buffer holding the package line and imports; finalise also writes the body into it,
     * so its bytes become the complete source.
     */
    private final ByteArrayOutputStream baosToCompileHeader = new ByteArrayOutputStream();
    private final PrintStream psToCompileHeader = new PrintStream(baosToCompileHeader);
    private final PrintStream psToCompile = new PrintStream(baosToCompile);

    /**
     * Holds the bytes produced by finalise and stays null until then.
     */
    private byte[] contentsToCompile = null;
    
    /**
     * Full package of the generated class, API_PACKAGE plus the optional sub-package; also the
     * prefix used when qualifying nested enumeration types.
     */
    private final String sPackage;
    private final String sPackageSlash;
    
    // The member variables of the class
    private final HashMap<String, Member> hmMembers = new HashMap<String, Member>();
    
    /**
     * Static, so one formatter is shared by every instance; the constructor formats with it only
     * while holding a lock. The pattern gives day, abbreviated month, year and 24-hour time in the
     * default locale.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
    
    /**
     * Constructor
     * 
     * @param subPackage
     * @param className
     * @param includeContextConstructors Should all of the context constructors be output for the class?
     */
    public PublishedAPIGenerator(String subPackage, String className, boolean includeContextConstructors, boolean inT24Context){
        // A null or blank sub-package means the class goes straight into API_PACKAGE; otherwise a
        // leading dot is added, e.g. " accounts " gives "com.fendenor.t24.api.accounts".
        if( subPackage !=null ) {
            subPackage = subPackage.trim();
            if( subPackage.length() >0 ){
                subPackage = "." + subPackage;
            }
        } else {
            subPackage = "";
        }
        this.sPackage = API_PACKAGE + subPackage;
        // Package in path form, e.g. "com/fendenor/t24/api/accounts", for callers that need a
        // directory or resource path.
        this.sPackageSlash = this.sPackage.replace('.', '/');
        this.className = className;
        // The package line must come first in the header; the imports below are written for every
        // class, whether or not its methods use them.
        this.psToCompileHeader.println( "package " + sPackage + ";" );
        this.psToCompileHeader.println( "" );
        this.psToCompileHeader.println( "import java.lang.reflect.Method;");
        this.psToCompileHeader.println( "import com.fendenor.logging.facade.Logger;");
        this.psToCompileHeader.println( "import com.fendenor.logging.facade.LoggerFactory;");
        this.psToCompileHeader.println( "import org.json.JSONObject;");
        this.psToCompileHeader.println( "import java.util.ArrayList;");
        this.psToCompileHeader.println( "import java.util.List;");
        this.psToCompileHeader.println( "import com.fendenor.api.ListHelper;");
        this.psToCompileHeader.println( "import com.fendenor.api.TString;");
        this.psToCompileHeader.println( "import com.fendenor.api.TNumber;");
        this.psToCompileHeader.println( "import com.fendenor.api.TDate;");
        this.psToCompileHeader.println( "import com.fendenor.api.TBoolean;");
        this.psToCompileHeader.println( "import com.fendenor.api.TValidationResponse;");
        this.psToCompileHeader.println( "import com.fendenor.api.TStructure;");
        this.psToCompileHeader.println( "import com.fendenor.api.T24TypesConvertibleHelper;");
        this.psToCompileHeader.println( "import com.fendenor.api.T24ApiSettings;");
        this.psToCompileHeader.println( "import com.fendenor.tafj.api.client.impl.T24Context;");
        this.psToCompileHeader.println( "import com.fendenor.tafj.api.client.impl.T24ContextHelper;");
        this.psToCompileHeader.println( "import com.fendenor.tafj.api.client.TAFJRuntime;");
        this.psToCompileHeader.println( "import com.fendenor.tafj.api.client.jVarClient;");
        this.psToCompileHeader.println( "import com.fendenor.tafj.api.client.impl.jVarClientFactory;");
        this.psToCompileHeader.println( "import com.fendenor.tafj.api.client.impl.TAFJRuntimeFactory;");
        this.psToCompileHeader.println( "import com.fendenor.tafj.api.client.impl.jVarMinimum;");
        this.psToCompileHeader.println( "import com.fendenor.api.exceptions.T24CoreException;");
        this.psToCompileHeader.println( "import com.fendenor.api.exceptions.T24IllegalArgumentException;");
        this.psToCompileHeader.println( "import com.fendenor.tafj.api.exception.SessionExpirationException;");

        this.psToCompile.println("");
        // With inT24Context the generated class extends T24Context and reuses its logger;
        // otherwise it stands alone and gets a logger named "API".
        if( inT24Context ){
            this.psToCompile.println( "public class " + className + " extends T24Context {" );
            this.psToCompile.println( "    protected static final Logger logger = T24Context.logger;" );
        } else {
            this.psToCompile.println( "public class " + className + "  {" );
            this.psToCompile.println( "    protected static final Logger logger = LoggerFactory.getLogger(\"API\");" );
        }
        this.psToCompile.println("");
        
        // The bodies written by generateMethod refer to t24Context and this.runtime, which are
        // declared here. Both generated constructors build the runtime from a context, and a null
        // context passed to the second one is replaced by a new T24Context.
        if( includeContextConstructors ){
            this.psToCompile.println( "    private final TAFJRuntime   runtime;" );
            this.psToCompile.println( "    private final T24Context    t24Context;" );
            this.psToCompile.println( "" );
            this.psToCompile.println( "    /**" );
            this.psToCompile.println( "     * Light mode, No access to database an only limitted" );
            this.psToCompile.println( "     * functionalities available." );
            this.psToCompile.println( "     */" );
            this.psToCompile.println( "    public  " + className + " (){" );
            this.psToCompile.println( "        this.t24Context = new T24Context();" );
            this.psToCompile.println( "        this.runtime = TAFJRuntimeFactory.getTAFJRuntime(t24Context);" );
            this.psToCompile.println( "    }" );
            this.psToCompile.println( "    public  " + className + " (T24Context t24Context){" );
            this.psToCompile.println( "        if (t24Context == null){" );
            this.psToCompile.println( "            t24Context = new T24Context();" );
            this.psToCompile.println( "        }" );            
            this.psToCompile.println( "        this.t24Context = t24Context;" );
            this.psToCompile.println( "        this.runtime = TAFJRuntimeFactory.getTAFJRuntime(t24Context);" );
            this.psToCompile.println( "    }" );
            this.psToCompile.println( "" );
        }
        
        // The release number is read once, now, and written as a string literal, so the generated
        // class reports the generator's release, not the one it later runs with.
        this.psToCompile.println( "    public static String getVersion() {" );
        this.psToCompile.println( "        return \"" + VersionManager.getReleaseNumber() + "\";" );
        this.psToCompile.println( "    }" );   
        this.psToCompile.println();        
        this.psToCompile.println( "    public static String getBuildDate() {" );
        // The build date is the time this generator was constructed, fixed into the generated
        // source as a string literal.
        String buildDate = null;
        synchronized (ComplexTypeClassGenerator.class) {
             // SimpleDateFormat is not thread Syn, so keep this synchronized
             buildDate = dateFormat.format(new Date());
        }
        this.psToCompile.println( "        return \"" + buildDate + "\";" );
        this.psToCompile.println( "    }" );
    }
    
    /**
     * Adds Javadoc entries for the no-argument and T24Context constructors that the constructor
     * emits when includeContextConstructors is set; it does not check that flag, so the caller
     * must pair the two.
     */
    public void addConstructorsToJavaDoc(JavadocClass javadocClass){
        javadocClass.addConstructor()
                .setDescription("Default constructor. Create an empty " + javadocClass.getName() + ". <b>Warning</b> : The class should be constructed with an existing T24Context. This will ensure that the contextual values relating to the user are set up. Many API methods will not work correctly if they do not have an initialised context.");
        
        javadocClass.addConstructor(new JavadocParam("T24Context", "context").setDescription("Context defining the runtime environment"))
                .setDescription("Create a new " + javadocClass.getName() + " using a specific context.");        
    }
    
    /**
     * Emits a static getComponentVersion that returns the given text as a literal, or "N/A" when
     * it is null.
     */
    public void setComponentVersion( String componentVersion ){
        this.psToCompile.println( "    public static String getComponentVersion(){" );
        this.psToCompile.println( "        return \"" + ( componentVersion != null ? componentVersion : "N/A" )  + "\";" );
        this.psToCompile.println( "    }" );        
        this.psToCompile.println( "" );
    }
    
    /**
     * Add a member variable to the class
     * 
     * @param member The member variable
     * @throws Exception 
     */
    public void generateMember( Member member, JavadocClass javadocClass ) throws Exception {
        // Member names must be unique within one generator. The map filled here is also what
        // generateMethod uses to resolve arguments marked as members.
        if( hmMembers.containsKey(member.name) ){
            throw new Exception("Duplicate member variable : '" + member.name + "'");
        }
        hmMembers.put( member.name, member );

        // A description is required because it becomes the Javadoc of the generated getter and
        // setter. The member is already in the map when this check throws.
        if( member.description ==null || member.description.trim().length() ==0 ){
            throw new Exception("Missing comment for member '" + member.name + "'");            
        }
        
        String javaType = member.type;
        String javaImport = null;
        String javaSing1 = null;
        // Types written as "Prefix:Name" refer to generated API classes; the prefix is lower-cased
        // into a sub-package, so "Records:Customer" becomes "records.Customer".
        int index = javaType.indexOf(':');
        // index > 0, so a type with no colon, or with a colon in first position, takes the
        // simple-type branch below.
        if ( index >0 ){
            javaSing1 = javaType.substring( 0, index ).toLowerCase() + "." + javaType.substring( index+1 );
            // For enumerations the colon becomes '$', so "Accounts:Status" becomes API_PACKAGE +
            // ".Accounts$Status". When that names a type nested in this very class, the '$' is
            // turned back into '.' to give ordinary source syntax.
            if( member.isEnumeration ){
                javaImport = API_PACKAGE + "." + javaType.replace(':', '$');                                    
                if( javaImport.startsWith( sPackage + "." + className + "$" ) ){
                    javaImport = javaImport.replace('$', '.');
                }
            } else if (javaSing1.startsWith("records.") || javaSing1.startsWith("tables.") ){
                javaImport = API_PACKAGE + "." + javaSing1;
            } else {
                javaImport = API_PACKAGE + ".complex." + javaSing1;
            }
        } else {
            // "ENUM X" names an enum nested in this class and is qualified as
            // sPackage.className.X. javaImport stays null, so that qualified name is kept as the
            // type.
            if (javaType.startsWith("ENUM ")){
                javaType = this.sPackage + "." + this.className + "." + javaType.substring("ENUM ".length()).trim();
            } else {
                // Capitalise the first letter and add a T..
                javaImport = "T" + Character.toUpperCase( javaType.charAt(0) ) + javaType.substring(1);
            }
            // Simple types are mapped to header-imported wrappers, for example "number" gives
            // "TNumber" and "date" gives "TDate"; "string" would give "TString" but is mapped to
            // plain String instead.
            if( "TString".equals(javaImport) ){
                javaImport = "String"; // special case
            }
        }
        
        String name = member.name;
        if( javaImport != null ){
            javaType = javaImport;
        }
        // The accessor suffix is the name with its first letter upper-cased, so "balance" gives
        // setBalance and getBalance. An empty name would make charAt(0) throw.
        String properName = Character.toUpperCase( name.charAt(0) ) + name.substring(1);

        // The backing field is the member name prefixed with "__" and starts as null, so a getter
        // returns null until a setter or a method call fills the field.
        this.psToCompile.println("    private " + javaType + " __" + member.name + "= null;" );    

        // A public setter and its Javadoc entry are produced only for READWRITE and WRITE members.
        if( (member.visibility == Features.Visibility.READWRITE) 
          || ( member.visibility == Features.Visibility.WRITE) ){
            JavadocMethod method = new JavadocMethod("set" + properName, new JavadocParam(javaType, "value"));
            method.setDescription("Setter. " + member.description );
            javadocClass.addMethod(method);
            this.psToCompile.println("    public void set" + properName + "(" + javaType + " value){" );            
            this.psToCompile.println("        __" + member.name + " = value;" );    
            this.psToCompile.println("    }");        
            this.psToCompile.println("");        
            if( member.deprecation != null ){
                method.setDeprecationMessage(member.deprecation.getMessage());
            }
        }
        
        // A getter is always written to the source. For WRITE members it is private and
        // undocumented; for every other visibility it is public and gets a Javadoc entry.
        String modifier = "public";
        if( member.visibility == Features.Visibility.WRITE ){
            modifier = "private";            
        } else {
            JavadocMethod method = new JavadocMethod("get" + properName);
            method.setReturnParam(new JavadocParam(javaType));
            method.setDescription("Getter. " + member.description );
            javadocClass.addMethod(method);  
            if( member.deprecation != null ){
                method.setDeprecationMessage(member.deprecation.getMessage());
            }
        }
        this.psToCompile.println("    " + modifier + " " + javaType + " get" + properName + "(){" );
        this.psToCompile.println("        return __" + member.name + ";" );
        this.psToCompile.println("    }");        
    }
        
    /**
     * Generate a nested enumeration
     * 
     * @param enumeration The enum
     */
    public void generateEnumerations( com.fendenor.tafj.component.parser.Enum enumeration, JavadocClass javadocClass ) {
    	// The enum's own source text is appended unchanged. Nothing is added to javadocClass here.
    	this.psToCompile.println(enumeration.toJavaString());   
    }
    
    /**
     * Add a 'method' to the class
     * 
     * @param method The method
     * @throws Exception 
     */
    public void generateMethod(Method method, JavadocClass javadocClass ) throws Exception {
    	// Public callers always get a full method body; stub bodies are produced only through
    	// generateInterface.
    	generateMethod(method, javadocClass, false);
    }
    
    /**
     * When generateMethodWithoutLogic is true, the first variable is skipped and a stub that
     * throws is written instead of a call into the runtime.
     */
    private void generateMethod(Method method, JavadocClass javadocClass, boolean generateMethodWithoutLogic) throws Exception {
        // The actual routine name to call.
        String jbcRoutineName = method.subroutine;
        
        // A subroutine name starting with "{java}" is rewritten to "{java}" plus the converted
        // component class name plus "." and the method name. Stubs never call anything, so they
        // skip this rewrite.
        if( !generateMethodWithoutLogic && jbcRoutineName.startsWith("{java}") ){
            // Special case, allow direct call to arbitrary Java
            String javaClass = "{java}" + jSystem.convertName("component." + method.getComponentName() + ".cl");
            jbcRoutineName = javaClass + "." + method.name;
        }
        
        // Public methods must carry a description, which becomes their Javadoc.
        if( method.description == null || method.description.trim().length() ==0 ){
            throw new Exception("Missing comment for 'published' method " + method.name );
        }
            
        // Dots are not legal in Java identifiers, so a name such as "Get.Balance" becomes the
        // method "Get_Balance".
        final String methodName = method.name.replace('.', '_');
        String argsJava = "";
        // Every entry added here starts with " ,", so the whole string can follow the quoted
        // routine name directly in the generated invokeJBC call.
        String argsJbc = "";
        List<PublishedAPIArgument> lArguments = new ArrayList<PublishedAPIArgument>();
        List<JavadocParam> javadocParams = new ArrayList<JavadocParam>();
        // Counts only non-constant arguments, starting at 1, and passes each position to
        // PublishedAPIArgument.
        int argCount = 0;
        // For interfaces the first variable is skipped here and again in the stub's @param loop,
        // so the two stay aligned.
        boolean firstArg = generateMethodWithoutLogic;
        for( Variable variable : method.variables ){
            if( firstArg ){
                firstArg = false;
                continue;
            }
            // A constant passes its nameOrValue text straight into the generated call. It has no
            // Java parameter, no holder variable and does not raise argCount.
            if( variable.access == Features.Access.CONSTANT ){
                argsJbc += " ," + variable.nameOrValue;
                continue;
            }
            argCount++;
            
            if( !variable.isMember ){
                // Members already validated for having a description
                if( variable.description == null || variable.description.trim().length() ==0 ){
                    throw new Exception("Missing comment for argument '" + variable.nameOrValue + "' of method '" + method.name + "'");
                }
            }

            PublishedAPIArgument arg = null;
            // A member argument must already have been generated. The usage's access is copied
            // onto the shared Member object, so the copy-back step sees how this method uses it.
            if( variable.isMember ){                
                Member member = hmMembers.get(variable.nameOrValue);
                if( member ==null ){
                    throw new Exception("Usage of missing member : '" + variable.nameOrValue + "'");                  
                }
                member.access = variable.access;
                arg = new PublishedAPIArgument( member, argCount, member.description );
            } else {
                arg = new PublishedAPIArgument( variable, argCount, variable.description );
            }
            lArguments.add(arg);                
                    
            // Members are read from and written to the class's own fields, so only non-member
            // arguments appear in the Java signature and in the Javadoc parameters.
            if( !arg.isMember() ){
                javadocParams.add(new JavadocParam(arg.getFullJavaType(), arg.getJavaName()).setDescription(variable.description));
                
                if( argsJava.length() > 0 ){
                    argsJava += ", ";
                }
                // A complex enumeration uses getFullJavaType as it is; any other enumeration is
                // qualified as a type nested in this class.
                if( arg.isEnumeration() ){
                	String enumArg;
                	if( arg.isComplex() ){
                		enumArg = arg.getFullJavaType() + " " + arg.getJavaName();
                	} else {
                		enumArg = sPackage + "." + this.className + "." + arg.getFullJavaType() + " " + arg.getJavaName();
                	}
                    // Each enumeration parameter is checked on its own, and its '$' is replaced
                    // when its text starts with this class's nested prefix.
                    if( enumArg.startsWith( sPackage + "." + className + "$" ) ){
                    	enumArg = enumArg.replace('$', '.');
                    }
                    argsJava += enumArg;
                } else {
                	argsJava += arg.getFullJavaType() + " " + arg.getJavaName();
                }
            }
            // Every non-constant argument, member or not, passes the name of its holder variable
            // to the subroutine, in variable order.
            argsJbc += " ," + arg.getjBCName();
        }
        
        //** BUILD THE RETURN TYPE
        // Note there are 4 types
        //  1c. Enumeration (single type)
        //  1d. Regular (single type)
        //  2b. List (complex)
        //  2d. List (regular)
        
        String singleReturn = "void";
        // Set only for list returns, where it holds the element type that ListHelper.populate and
        // its class literal need.
        String singleReturnIndiv = null;
        boolean hasReturn = false;
        // A null returnType leaves the method void, and no __ret assignment or return code is
        // generated.
        if( method.returnType != null ){
            hasReturn = true;

            String single = method.returnType.trim();
            // The api type
            String apiType = single;
            String apiPackage = API_PACKAGE;
            // A list return such as "Records:X" gives List<com.fendenor.t24.api.records.X>.
            // singleReturnIndiv keeps the element type for ListHelper.populate.
            if( method.returnList ){
                int index = apiType.indexOf(':');
                if ( index >0 ){
                    apiType = apiType.substring( 0, index ).toLowerCase() + "." + apiType.substring( index+1 );
                    if (apiType.startsWith("records.") || apiType.startsWith("tables.") ){
                        apiPackage = API_PACKAGE;
                    } else {
                        apiPackage = API_PACKAGE + ".complex";
                    }
                } else {
                    // A simple element type such as "number" gives TNumber with no package,
                    // because the header already imports it.
                    apiType = "T" + Character.toUpperCase( apiType.charAt(0) ) + apiType.substring(1);
                    apiPackage = null; // Local
                }
                if( "TString".equals(apiType) ){
                    apiType = "String"; // special case
                }
                if( apiPackage != null ){
                    apiType = apiPackage + "." + apiType;
                }
                singleReturnIndiv = apiType;
                apiType = "List<" + apiType + ">";
            } else if( method.returnEnumeration ){
                if( apiType.indexOf(':') >0 ) {
                    int index = apiType.indexOf(':');
                    apiType = API_PACKAGE + "." + apiType.substring( 0, index ) + "$" + apiType.substring( index+1 );
                } else {
                	apiType = this.sPackage + "." + this.className + "." + apiType;
                }
                if( apiType.startsWith( sPackage + "." + className + "$" ) ){
                	apiType = apiType.replace('$', '.');
                }
            } else {
            	// A plain return uses the same mapping as a list element, without the List
            	// wrapper; for example "Records:CustomerRecord" gives API_PACKAGE +
            	// ".records.CustomerRecord".
            	int index = apiType.indexOf(':');
                if ( index >0 ){
                    apiType = apiType.substring( 0, index ).toLowerCase() + "." + apiType.substring( index+1 );
                    if (apiType.startsWith("records.") || apiType.startsWith("tables.") ){
                        apiPackage = API_PACKAGE;
                    } else {
                        apiPackage = API_PACKAGE + ".complex";
                    }
                } else {
                    apiType = "T" + Character.toUpperCase( apiType.charAt(0) ) + apiType.substring(1);
                    apiPackage = null; // Local
                }
                if( "TString".equals(apiType) ){
                    apiType = "String"; // special case
                }
                if( apiPackage != null ){
                    apiType = apiPackage + "." + apiType;
                }
            }
            singleReturn = new String( apiType );
        }
        
        // Note the the method must have a description
        psToCompile.println("");
        // The Javadoc entry is registered for full methods and for stubs alike.
        JavadocParam[] params = new JavadocParam[javadocParams.size()];
        javadocParams.toArray(params);
        JavadocMethod method1 = new JavadocMethod(methodName, params);
        if( hasReturn ){
            method1.setReturnParam(new JavadocParam(singleReturn));
        }
        method1.setDescription(method.description);
        javadocClass.addMethod(method1);
        if( method.deprecation != null ){
            method1.setDeprecationMessage(method.deprecation.getMessage());
        }
        //** GENERATE THE API METHOD
        if( method.deprecation != null && !generateMethodWithoutLogic){
            psToCompile.println( "    @Deprecated");
        }
        
        // Stub mode writes its own Javadoc block into the source and a body that always throws
        // T24CoreException, then returns before any runtime code is generated.
        if( generateMethodWithoutLogic ){
            psToCompile.println("/**");
            psToCompile.println(" * " + method.description);
            psToCompile.println(" * ");
            boolean first = true;
            for( Variable variable : method.variables ){
                if( first ){
                    first = false;
                    continue;
                }
                psToCompile.println(" * @param " + variable.nameOrValue + " " + variable.description);
            }
            if( hasReturn ){
                psToCompile.println(" * @return " + singleReturn);
            }
            psToCompile.println(" */");
            if( method.deprecation != null ){
                psToCompile.println( "    @Deprecated");
            }
            psToCompile.println("    public " + singleReturn + " " + methodName + "(" + argsJava + ") {");
            psToCompile.println("        throw new T24CoreException(\"Method '" + methodName + "' is not implemented\");");
            psToCompile.println("    }");
            return;
        }
        
        // In the full method, each argument is first converted into a holder, then the runtime is
        // invoked, then mutable arguments are copied back and the result is wrapped.
        psToCompile.println("    public " + singleReturn + " " + methodName + "(" + argsJava + ") {");
        
        // Validate Thread Access
        psToCompile.println("      T24ContextHelper.validateThreadAccess(t24Context, Thread.currentThread().hashCode());");

        // Each holder starts as an empty string and is declared outside the try block, so it is
        // still in scope for the invoke and copy-back steps.
        for( PublishedAPIArgument arg : lArguments ){
            psToCompile.println("      jVarMinimum " + arg.getjBCName() + " = new jVarMinimum(\"\");");
        }
        // Conversion failures are only logged, so the call still goes ahead with whatever the
        // holders hold at that point.
        if( lArguments.size() >0 ){
            psToCompile.println("      try{");
            for( PublishedAPIArgument arg : lArguments ){
                // Complex, non-enumeration arguments have their class type set on the holder
                // before any value is copied in.
                if( arg.isComplex() && !arg.isEnumeration() ){
                    psToCompile.println("          " + arg.getjBCName() + ".setClassType(\"" + arg.getFullType() + "\");" );
                }
            }

            // Arrays go through copyTo and lists through asJBCList. An enumeration is set from its
            // toString only when it is non-null, so a null leaves the empty string. Everything
            // else goes through toDynArray.
            for( PublishedAPIArgument arg : lArguments ){
                if( arg.isArray() ){
                    psToCompile.println("          ListHelper.<" + arg.getSingleJavaType() + ">copyTo(" + arg.getJavaName() + ", " + arg.getjBCName() + ");" );
                } else if( arg.isList() ){
                    psToCompile.println("          ListHelper.<" + arg.getSingleJavaType() + ">asJBCList(" + arg.getJavaName() + ", " + arg.getjBCName() + ");" );                                
                } else if( arg.isEnumeration() ){
                	psToCompile.println("          if (" + arg.getJavaName() + "!= null) {" );                	
                	psToCompile.println("              " + arg.getjBCName() + ".setValue(" + arg.getJavaName() + ".toString());");
                	psToCompile.println("          }" );
                } else {
                    psToCompile.println("          " + arg.getjBCName() + ".setValue(T24TypesConvertibleHelper.toDynArray(" + arg.getJavaName() + "));");
                }
                
                // If it is TStructure we need to update jBC with T24 Type Convertible to maintain references
                if("TStructure".equals(arg.getSingleJavaType())){
                    psToCompile.println("          T24TypesConvertibleHelper.storeObject(" + arg.getJavaName() + ", this.runtime);");
                }
            }
            psToCompile.println("      } catch(Exception e){");
            psToCompile.println("          logger.error(e.getMessage(), e);");
            psToCompile.println("      }");
        }
        
        // Stays null when the method is void, and also when the runtime returns nothing.
        psToCompile.println("      jVarClient __ret = null;");
        psToCompile.println("      try{");
        // Invoke the JBC "integration" layer.
        if( hasReturn ){
            // With routine "R" and two arguments whose holder names are a and b, this writes
            // invokeJBC("R" ,a ,b), the form that argsJbc was built for.
            psToCompile.println("          __ret = this.runtime.invokeJBC(\""  + jbcRoutineName + "\"" + argsJbc + ");" );      
        } else {
            psToCompile.println("          this.runtime.invokeJBC(\""  + jbcRoutineName + "\"" + argsJbc + ");" );
        }
        // A SessionExpirationException is rethrown with its own type; any other failure is wrapped
        // in T24CoreException, so no copy-back or return step runs after a failed call.
        psToCompile.println("      } catch (Exception jbcc) {" );
        // Session expiration exception is rethrown
        psToCompile.println("          if (jbcc instanceof SessionExpirationException){");
        psToCompile.println("              throw (SessionExpirationException)jbcc;");
        psToCompile.println("          }" );
        psToCompile.println("          // transform it in API Exception");
        psToCompile.println("          throw new T24CoreException(jbcc);" );
        psToCompile.println("      }" );
        // Only arguments marked mutable are copied back from their holders after the call.
        if( lArguments.size() >0 ){
            // Now update the arguments.
            psToCompile.println("      try{");              
            for( PublishedAPIArgument arg : lArguments ){
                if( !arg.isMutable() ){
                    continue;
                }
                // Lists and arrays are refilled in place from the holder, using the element class
                // and t24Context.
                if( arg.isList() || arg.isArray() ){
                    psToCompile.println("      ListHelper.<" + arg.getSingleJavaType() + ">populate(" + arg.getJavaName() + ", " + arg.getjBCName() + ", " + arg.getSingleJavaType() + ".class, t24Context);" );
                } else if( arg.isMember() && "string".equals( arg.getSingleJavaType() ) ){
                    psToCompile.println("          " + arg.getMemberOrJavaName() + " = " + arg.getjBCName() + ".getValue();" );                    
                } else {                
                    psToCompile.println("          T24TypesConvertibleHelper.setDynArray(" + arg.getMemberOrJavaName() + ", " + arg.getjBCName() + ".getValue());" );
                }
            }
            // Only T24CoreException is caught here, and it is silently dropped, so a failed
            // copy-back still lets the method return.
            psToCompile.println("      } catch(T24CoreException tce){");
            psToCompile.println("      }");
        }   
        // Now return
        if( hasReturn ){
            // A null result from the runtime makes the generated method return null.
            psToCompile.println("      if (__ret != null){");
            
            // Special case for String - no need to wrap
            if( "String".equals(singleReturn) ){
                psToCompile.println("              return __ret.toString();" );
            } else {
                if( method.returnList ){
                    // Builds the constructor by prefixing "Array" to the return type, so List<X>
                    // gives new ArrayList<X>(); this only works because list returns always have
                    // the form List<...>.
                    psToCompile.println("          " + singleReturn + " __jRet = new Array" + singleReturn + "();");
                } else if( singleReturn.endsWith("Record") && ( singleReturn.startsWith(API_PACKAGE + ".records.") || singleReturn.startsWith(API_PACKAGE + ".tables.") )){
                    psToCompile.println("          " + singleReturn + " __jRet = new " + singleReturn + "(this.t24Context);");
                    
                } else if (method.returnEnumeration){
                	psToCompile.println("          String __sRet = __ret.toString();");
                    psToCompile.println("          if (__sRet.length() == 0) {");
                	psToCompile.println("              return null;");
                    psToCompile.println("          }");                	       		
                	psToCompile.println("          try {");
                	psToCompile.println("              return (" + singleReturn + ")T24TypesConvertibleHelper.getEnumField(" + singleReturn + ".class, __sRet);");
                	psToCompile.println("          } catch (Exception e) {");
                	psToCompile.println("              logger.error(e.getMessage(), e);");
                	psToCompile.println("          }");
                } else {
                    psToCompile.println("          " + singleReturn + " __jRet = new " + singleReturn + "();");
                }
                // Wrapper population errors are logged, and the object is still returned, possibly
                // only partly filled.
                if (!method.returnEnumeration){
                	psToCompile.println("          try {");
                	if( method.returnList ){
                		psToCompile.println("              ListHelper.<" + singleReturnIndiv + ">populate(__jRet, __ret, " + singleReturnIndiv + ".class, t24Context);" );
                	} else {
                		psToCompile.println("                  T24TypesConvertibleHelper.setDynArray(__jRet, __ret.toString());" );                	
                	    if("TStructure".equals(singleReturn)){
                	        psToCompile.println("                  T24TypesConvertibleHelper.storeObject(__jRet, this.runtime);");
                	    }
                	}
                	psToCompile.println("          } catch (Exception e) {");
                	psToCompile.println("              logger.error(e.getMessage(), e);");
                	psToCompile.println("          }");
                	psToCompile.println("          return __jRet;");
                }
            }
            psToCompile.println("      }" );
            // Reached when the result is null, and after a failed enumeration conversion.
            psToCompile.println("      return null;" );
        }
        psToCompile.println("    }");        
    }
    
    /**
     * The case for an Interface
     * 
     * @param interfaceDef
     * @throws Exception 
     */
    public void generateInterface(Interface interfaceDef, JavadocClass javadocClass) throws Exception {
    	// An interface is turned into a Method and generated as a stub, so its first variable is
    	// skipped and the body only throws.
    	Method method = new Method( interfaceDef );
     	this.generateMethod(method, javadocClass, true);  
    	
    }
    
    /**
     * @return the package of the class
     */
    public String getPackage() {
        // Same value that the generated package line uses.
        return sPackage;
    }
    
    /**
     * @return the package of the class, with '/' as separator
     */
    public String getPackageSlash() {
        return sPackageSlash;
    }    
    
    /**
     * Add the final stuff to the class, e.g. closing brace etc.
     */
    public byte[] finalise(){
        // Closes the class body; nothing may be appended after this call.
        this.psToCompile.println( "}" );
        this.psToCompile.flush();

        // Return this as the final one.
        this.psToCompileHeader.println(new String( baosToCompile.toByteArray() ) );
        // The body is decoded with the default charset and appended after the header, giving the
        // complete source, which is returned as the header bytes.
        contentsToCompile = this.baosToCompileHeader.toByteArray();
        try{
            this.baosToCompileHeader.close();
        } catch( IOException io ){
        }
        // Once the streams are closed, later println calls on a PrintStream produce no output; it
        // records an error instead of throwing, so generating anything more here is silently lost.
        this.psToCompileHeader.close();
        try{
            this.baosToCompile.close();
        } catch( IOException io ){
        }
        this.psToCompile.close();
        return contentsToCompile;
    }
}

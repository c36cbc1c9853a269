package com.fendenor.tafj.basic;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.component.parser.Constant;
import com.fendenor.tafj.component.parser.DSLParser;
import com.fendenor.tafj.component.parser.Features;
import com.fendenor.tafj.component.parser.Interface;
import com.fendenor.tafj.component.parser.Method;
import com.fendenor.tafj.component.parser.Property;
import com.fendenor.tafj.component.parser.Table;
import com.fendenor.tafj.component.parser.Variable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

/**
 * Creates the TAFC sources necessary for a TAFJ component. It creates a
 * separate routine for each method plus a header file to represent constants
 * and tables
 */
public class TAFCComponentCreator {
    final static Logger logger = LoggerFactory.getLogger("COMPILER");
    /**
     * Component parser
     */
    private final DSLParser _dslp;
    /**
     * List of external domain constants. These are not defined within the
     * Component but need to be defined in a TAFC programmed way
     */
    private final ArrayList<Constant> domainConstants;
    /**
     * Line separator for the system
     */
    private final String lineSeparator = System.getProperty("line.separator");
    private final boolean generateGetJBCName;
    
    /**
     * Creates a TAFCComponentCreator. One TAFCComponentCreator instance per
     * component
     * 
     * @param parser
     *            Component parser
     * @param domainConstants
     *            Domain constants
     */
    public TAFCComponentCreator(DSLParser parser, ArrayList<Constant> domainConstants) {
        _dslp = parser;
        this.domainConstants = domainConstants;
        generateGetJBCName =  TAFJSystem.getInstance().getProperty("temn.tafj.compiler.component.generate.getjbcname", false); 
    }
    
    /**
     * Generates the TAFC sources for a component
     * 
     * @param outputDir
     *            Output directory to store TAFC routines
     * @throws IOException
     *             If there is a problem writing files
     */
    public void generateSource(final File outputDir) throws IOException {
        String ComponentName = _dslp.getComponentName();
        if (logger.isDebugEnabled()) {
            logger.debug("Creating TAFC sources for component "
                    + ComponentName);
        }
        File heaFile = new File(outputDir, _dslp.getComponentName() + ".h");
        BufferedWriter heaw = new BufferedWriter(new FileWriter(heaFile));

        addComment(heaw);
        heaw.newLine();

        heaw.write("PRECISION 13");
        heaw.newLine();

        // Constants
        ArrayList<Constant> constants = (ArrayList<Constant>) (ArrayList) _dslp
                .getItems(Features.ItemType.CONSTANT);
        for (Constant constant : constants) {
            heaw.write("EQU " + ComponentName + "." + constant.name
                    + " TO " + constant.getTAFCValue());
            heaw.newLine();
        }
        // External/Domain defined constants
        for (Constant constant : domainConstants) {
            heaw.write("EQU " + ComponentName + "." + constant.name
                    + " TO " + constant.getTAFCValue());
            heaw.newLine();
        }
        // Tables
        ArrayList<Table> tables = (ArrayList<Table>) (ArrayList) _dslp
                .getItems(Features.ItemType.TABLE);
        for (Table table : tables) {
            ArrayList<Constant> tableConstants = (ArrayList<Constant>) (ArrayList) table.constants;
            for (Constant constant : tableConstants) {
                heaw.write("EQU " + ComponentName + "." + table.name + "."
                        + constant.name + " TO "
                        + constant.getTAFCValue());
                heaw.newLine();
            }
        }
        heaw.write("P$$$the.arg = ''  ;* need to initialise to avoid warnings");
        heaw.newLine();
        heaw.write("P$$$dynArray = ''  ;* need to initialise to avoid warnings");
        heaw.newLine();

        // Properties
        int firstUndeclaredDimension = -1;

        ArrayList<Property> props = (ArrayList<Property>) (ArrayList) _dslp
                .getItems(Features.ItemType.PROPERTY);

        for (Property prop : props) {
            Features.Visibility vis = prop.visibility;
            BufferedWriter propw = null;

            String idxList = "";
            String idxListLocal = "";
            
            if (prop.nbDimension > 0) {
                if (prop.nbDimension > 1) {
                    for (int i = 1; i <= prop.nbDimension; i++) {
                        if (i > 1) {
                            idxListLocal += ", P$$$idx" + i;
                        } else {
                            idxListLocal += "(P$$$idx" + i;
                        }

                    }
                } else {
                    idxListLocal = "(P$$$idx";
                }
                idxListLocal += ")";
            }

            if (vis == Features.Visibility.READWRITE
                    || vis == Features.Visibility.WRITE) {
                // Write set Method for writable Properties
                File setF = new File(outputDir, ComponentName + ".set"
                        + prop.name + ".b");
                propw = new BufferedWriter(new FileWriter(setF));

                addComment(propw);

                String propSignature = "";
                if (prop.nbDimension > 0) {
                    if (prop.nbDimension > 1) {
                        for (int i = 1; i <= prop.nbDimension; i++) {
                            if (i > 1) {
                                idxList += ", P$$$idx" + i;
                            } else {
                                idxList += "(P$$$idx" + i;
                            }

                            if (i > firstUndeclaredDimension) {
                                heaw.write("P$$$idx" + i
                                        + " = ''  ;* need to initialise to avoid warnings");
                                heaw.newLine();
                                firstUndeclaredDimension = i;
                            }
                        }
                    } else {
                        idxList = "(P$$$idx";
                        if (firstUndeclaredDimension < 0) {
                            heaw.write("P$$$idx = ''  ;* need to initialise to avoid warnings");
                            heaw.newLine();
                            firstUndeclaredDimension = 0;
                        }
                    }
                    propSignature = idxList + ", P$$$the.arg)";
                } else {
                    propSignature = "(P$$$the.arg)";
                }

                propw.write("    FUNCTION " + ComponentName + ".set"
                        + prop.name + propSignature);
                if (prop.commonFile != null) {
                    if (!prop.commonFile.equals("I_COMMON")) {
                        propw.newLine();
                        propw.write("    C$SYSDIM=500");
                    }
                    propw.newLine();
                    propw.write("    $INSERT " + prop.commonFile);
                } else {
                    propw.newLine();
                    propw.write("    COM/" + prop.name + "/"
                            + prop.name + prop.arrayDef);
                }
                propw.newLine();

                propw.write("    " + prop.commonVar + idxListLocal
                        + " = P$$$the.arg");

                propw.newLine();
                propw.write("    RETURN \"\"");
                propw.newLine();
                propw.flush();
                propw.close();
                propw = null;

                heaw.write("DEFFUN " + ComponentName + ".set"
                        + prop.name + propSignature);
                heaw.newLine();

                if (prop.nbDimension > 0) {
                    // Write "clear" Method for all Array Properties
                    File clearF = new File(outputDir, ComponentName + ".clear"
                            + prop.name + ".b");
                    propw = new BufferedWriter(new FileWriter(clearF));

                    addComment(propw);

                    propw.write("    FUNCTION " + ComponentName + ".clear"
                            + prop.name);
                    if (prop.commonFile != null) {
                        if (!prop.commonFile.equals("I_COMMON")) {
                            propw.newLine();
                            propw.write("    C$SYSDIM=500");
                        }
                        propw.newLine();
                        propw.write("    $INSERT " + prop.commonFile);
                    } else {
                        propw.newLine();
                        propw.write("    COM/" + prop.name + "/"
                                + prop.name + prop.arrayDef);
                    }
                    propw.newLine();
                    propw.write("    MAT " + prop.commonVar + " = ''");
                    propw.newLine();
                    propw.write("    RETURN \"\"");
                    propw.newLine();
                    propw.flush();
                    propw.close();
                    propw = null;

                    heaw.write("DEFFUN " + ComponentName + ".clear"
                            + prop.name + "()");
                    heaw.newLine();
                    
                    File reDimF = new File(outputDir, ComponentName + ".reDim"
                            + prop.name + ".b");
                    propw = new BufferedWriter(new FileWriter(reDimF));

                    addComment(propw);

                    propw.write("    FUNCTION " + ComponentName + ".reDim"
                            + prop.name + idxListLocal);
                    if (prop.commonFile != null) {
                        if (!prop.commonFile.equals("I_COMMON")) {
                            propw.newLine();
                            propw.write("    C$SYSDIM=500");
                        }
                        propw.newLine();
                        propw.write("    $INSERT " + prop.commonFile);
                    } else {
                        propw.newLine();
                        propw.write("    COM/" + prop.name + "/"
                                + prop.name + prop.arrayDef);
                    }
                    propw.newLine();
                    propw.write("    DIM " + prop.commonVar + idxListLocal);
                    propw.newLine();
                    propw.write("    RETURN \"\"");
                    propw.newLine();
                    propw.flush();
                    propw.close();
                    propw = null;

                    heaw.write("DEFFUN " + ComponentName + ".reDim"
                            + prop.name + "()");
                    heaw.newLine();

                    // Write setDynArrayTo Method for all Array Properties
                    File setDynArrayF = new File(outputDir, ComponentName
                            + ".setDynArrayTo" + prop.name + ".b");
                    propw = new BufferedWriter(new FileWriter(setDynArrayF));

                    addComment(propw);

                    propw.write("    FUNCTION " + ComponentName
                            + ".setDynArrayTo" + prop.name
                            + "(P$$$dynArray)");
                    if (prop.commonFile != null) {
                        if (!prop.commonFile.equals("I_COMMON")) {
                            propw.newLine();
                            propw.write("    C$SYSDIM=500");
                        }
                        propw.newLine();
                        propw.write("    $INSERT " + prop.commonFile);
                    } else {
                        propw.newLine();
                        propw.write("    COM/" + prop.name + "/"
                                + prop.name + prop.arrayDef);
                    }
                    propw.newLine();
                    propw.write("    MATPARSE " + prop.commonVar
                            + " FROM P$$$dynArray");
                    propw.newLine();
                    propw.write("    RETURN \"\"");
                    propw.newLine();
                    propw.flush();
                    propw.close();
                    propw = null;

                    heaw.write("DEFFUN " + ComponentName
                            + ".setDynArrayTo" + prop.name
                            + "(P$$$dynArray)");
                    heaw.newLine();

                    // Write copyTo Method for all Array Properties
                    File copyF = new File(outputDir, ComponentName
                            + ".copy" + prop.name + "To.b");
                    propw = new BufferedWriter(new FileWriter(copyF));

                    addComment(propw);

                    propw.write("    FUNCTION " + ComponentName + ".copy"
                            + prop.name + "To(MAT P$$$DimmedArray)");
                    if (prop.commonFile != null) {
                        if (!prop.commonFile.equals("I_COMMON")) {
                            propw.newLine();
                            propw.write("    C$SYSDIM=500");
                        }
                        propw.newLine();
                        propw.write("    $INSERT " + prop.commonFile);
                    } else {
                        propw.newLine();
                        propw.write("    COM/" + prop.name + "/"
                                + prop.name + prop.arrayDef);
                    }
                    propw.newLine();
                    propw.write("    MAT P$$$DimmedArray = MAT "
                            + prop.commonVar);
                    propw.newLine();
                    propw.write("    RETURN \"\"");
                    propw.newLine();
                    propw.flush();
                    propw.close();
                    propw = null;

                    heaw.write("DEFFUN " + ComponentName + ".copy"
                            + prop.name + "To()");
                    heaw.newLine();

                    // Write copyFrom Method for all Array Properties
                    File copyFrF = new File(outputDir, ComponentName
                            + ".copy" + prop.name + "From.b");
                    propw = new BufferedWriter(new FileWriter(copyFrF));

                    addComment(propw);

                    propw.write("    FUNCTION " + ComponentName + ".copy"
                            + prop.name + "From(MAT P$$$DimmedArray)");
                    if (prop.commonFile != null) {
                        if (!prop.commonFile.equals("I_COMMON")) {
                            propw.newLine();
                            propw.write("    C$SYSDIM=500");
                        }
                        propw.newLine();
                        propw.write("    $INSERT " + prop.commonFile);
                    } else {
                        propw.newLine();
                        propw.write("    COM/" + prop.name + "/"
                                + prop.name + prop.arrayDef);
                    }
                    propw.newLine();
                    propw.write("    MAT " + prop.commonVar
                            + " = MAT P$$$DimmedArray");
                    propw.newLine();
                    propw.write("    RETURN \"\"");
                    propw.newLine();
                    propw.flush();
                    propw.close();
                    propw = null;

                    heaw.write("DEFFUN " + ComponentName + ".copy"
                            + prop.name + "From()");
                    heaw.newLine();
                }
            }

            if (vis == Features.Visibility.READWRITE
                    || vis == Features.Visibility.READ
                    || vis == Features.Visibility.READONLY) {
                File getF = new File(outputDir, ComponentName + ".get"
                        + prop.name + ".b");
                propw = new BufferedWriter(new FileWriter(getF));

                addComment(propw);
                
                propw.write("    FUNCTION " + ComponentName + ".get"
                        + prop.name + idxListLocal);
                if (prop.commonFile != null) {
                    if (!prop.commonFile.equals("I_COMMON")) {
                        propw.newLine();
                        propw.write("    C$SYSDIM=500");
                    }
                    propw.newLine();
                    propw.write("    $INSERT " + prop.commonFile);
                } else {
                    propw.newLine();
                    propw.write("    COM/" + prop.name + "/"
                            + prop.name + prop.arrayDef);
                }
                propw.newLine();
                propw.write("    retVal =  " + prop.commonVar + idxListLocal);
                propw.newLine();
                propw.write("    RETURN retVal");
                propw.newLine();
                propw.flush();
                propw.close();
                propw = null;

                String clst = idxListLocal;
                if (clst.length() == 0) {
                    clst = "()";
                }
                heaw.write("DEFFUN " + ComponentName + ".get"
                        + prop.name + clst);
                heaw.newLine();

                // Write getDynArrayFrom Method for all Array Properties
                if (prop.nbDimension > 0) {
                    File getDynArrayF = new File(outputDir, ComponentName
                            + ".getDynArrayFrom" + prop.name + ".b");
                    propw = new BufferedWriter(new FileWriter(getDynArrayF));

                    addComment(propw);
                    
                    propw.write("    FUNCTION " + ComponentName
                            + ".getDynArrayFrom" + prop.name);
                    if (prop.commonFile != null) {
                        if (!prop.commonFile.equals("I_COMMON")) {
                            propw.newLine();
                            propw.write("    C$SYSDIM=500");
                        }
                        propw.newLine();
                        propw.write("    $INSERT " + prop.commonFile);
                    } else {
                        propw.newLine();
                        propw.write("    COM/" + prop.name + "/"
                                + prop.name + prop.arrayDef);
                    }
                    propw.newLine();
                    propw.write("    P$$$ret = ''");
                    propw.newLine();
                    propw.write("    MATBUILD P$$$ret FROM "
                            + prop.commonVar);
                    propw.newLine();
                    propw.write("    RETURN P$$$ret");
                    propw.newLine();
                    propw.flush();
                    propw.close();
                    propw = null;

                    heaw.write("DEFFUN " + ComponentName
                            + ".getDynArrayFrom" + prop.name + "()");
                    heaw.newLine();
                }
            }
        }

        ArrayList<Method> methods = (ArrayList<Method>) (ArrayList) _dslp.getItems(Features.ItemType.METHOD);
        HashSet<String> ms =  new HashSet<String>();
        
        for (Method method : methods) {
            if (ms.contains(method.name) || 
            		method.scope == Features.Scope.PUBLISHED) {
                continue;
            }
            ms.add(method.name);
            BufferedWriter defw;

            String paramstr = "";
            String PPSparamstr = "";
            String IDparamstr = "";
            int const1 = 0;
            boolean inArrayBlock=false;
            ArrayList<Variable> variables = (ArrayList<Variable>) (ArrayList) method.variables;
            for (Variable variable : variables) {
                // Variables within a block are separated with @IM
            	String sepToken=", ";
            	
            	if (inArrayBlock) 
            		sepToken=" : @IM : ";
            	
            	
                if (variable.access != Features.Access.CONSTANT) {
                    if (paramstr.length() > 0) {
                        paramstr += ", ";
                    }

                    if (PPSparamstr.length() > 0) {
                        PPSparamstr += sepToken;
                    }
                    if (!inArrayBlock) {
	                    if (IDparamstr.length() > 0) {
	                        IDparamstr += ", ";
	                    }
	                    IDparamstr += "P$$$" + variable.nameOrValue;
                    }

                    if (variable.isArray()) {
                        paramstr += "MAT P$$$" + variable.nameOrValue;
                        PPSparamstr += "MAT P$$$"
                                + variable.nameOrValue;
                    } else {
                        paramstr += "P$$$" + variable.nameOrValue;
                        PPSparamstr += "P$$$" + variable.nameOrValue;
                    }
                } else {
                    if (PPSparamstr.length() > 0) {
                        PPSparamstr += sepToken;
                    }
                    PPSparamstr += variable.nameOrValue;
                    if (!inArrayBlock) {
                        if (IDparamstr.length() > 0) {
                            IDparamstr += ", ";
                        }
                        const1 += 1;
                        IDparamstr += "P$$$Constant" + const1;
                    }
                }
                
                // Check if we enter/leave a BLOCK, to change the behaviour
                // of the following variables
                if (variable.blockEnd) inArrayBlock=false;
                if (variable.blockStart) inArrayBlock=true;
            }

            if (paramstr.length() > 0) {
                paramstr = "(" + paramstr + ")";
            }

            if (PPSparamstr.length() > 0) {
                PPSparamstr = "(" + PPSparamstr + ")";
            }

            if (IDparamstr.length() == 0) {
                IDparamstr = "()";
            } else {
                IDparamstr = "(" + IDparamstr + ")";
            }

            File defF = new File(outputDir, ComponentName + "."
                    + method.name + ".b");
            defw = new BufferedWriter(new FileWriter(defF));

            addComment(defw);
            boolean degenerated2subroutine = false;
            if (method.getAnnotation("NoFunctionForTAFC") != null) {
                defw.write("    SUBROUTINE " + ComponentName + "."
                        + method.name + paramstr);
                degenerated2subroutine = true;
            } else {
                defw.write("    FUNCTION " + ComponentName + "."
                        + method.name + paramstr);
            }
            defw.newLine();

            if (JavaTreeWalker.nativeComponents.contains(ComponentName) &&
                    !method.hasImplementation()) {
                defw.write("    RETURN \"\"");
            } else if (method.subroutine.startsWith("{java}")) {
                defw.write("    COM/CallAtFunctions/functionReturn");
                defw.newLine();
                defw.write("    functionReturn = ''");
                defw.newLine();
                String arg = "\"\"";
                if (method.variables.size() > 0) {
                    Variable v = method.variables.get(0);
                    arg = "P$$$" + v.nameOrValue;
                }
                defw.write("    CALLJ \""
                        + method.subroutine.substring(6)  // strip "{java}"
                        + "\", \""
                        + method.name
                        + "\", "
                        + arg
                        + " SETTING CALLJRESPONSE");
                defw.newLine();
                if (method.returnType == null) {
                    defw.write("    RETURN \"\"");
                } else {
                    defw.write("    functionReturn = CALLJRESPONSE");
                    defw.newLine();
                    if (degenerated2subroutine) {
                        defw.write("    RETURN");
                    } else {
                        defw.write("    RETURN CALLJRESPONSE");
                    }
                }
            } else if (method.returnType == null) {
                defw.write("    COM/CallAtFunctions/functionReturn");
                defw.newLine();
                defw.write("    functionReturn = ''");
                defw.newLine();
                defw.write("    CALL " + method.subroutine + PPSparamstr);
                defw.newLine();
                defw.write("    RETURN \"\"");
            } else {
                defw.write("    COM/CallAtFunctions/functionReturn");
                defw.newLine();
                defw.write("    DEFFUN " + method.subroutine
                        + IDparamstr);
                defw.newLine();

                // A function call with no arguments still needs parentheses
                if (PPSparamstr.length() == 0) {
                    PPSparamstr = "()";
                }
                defw.write("    functionReturn = ''");
                defw.newLine();
                defw.write("    functionReturn = "
                        + method.subroutine + PPSparamstr);
                defw.newLine();

                if (degenerated2subroutine) {
                    defw.write("    RETURN");
                } else {
                    defw.write("    RETURN functionReturn");
                }
            }

            defw.newLine();
            defw.flush();
            defw.close();
            defw = null;

            if (!degenerated2subroutine) {
                nullArguments(heaw, IDparamstr);

                heaw.write("DEFFUN " + ComponentName + "."
                    + method.name + IDparamstr);
                heaw.newLine();
            }
        }

        ArrayList<Interface> interfaces = (ArrayList<Interface>) (ArrayList) _dslp
                .getItems(Features.ItemType.INTERFACE);
        for (Interface iaFace : interfaces) {
            File defF;
            BufferedWriter defw;
            String var = Interface.AUTO_ADDED_VAR_NAME;
            
            if (iaFace.scope==Features.Scope.PUBLISHED) {
            	var = Interface.AUTO_ADDED_VAR_NAME_PUBLISHED;
            }
            
            String paramstr = "", PPSparamstr="";
            ArrayList<Variable> variables = (ArrayList<Variable>) (ArrayList) iaFace.variables;
            for (Variable variable : variables) {
                if (paramstr.length() > 0) {
                    paramstr += ", ";
                    if (PPSparamstr.length() > 0) {
                        PPSparamstr += ", ";
                    }
                    PPSparamstr += "P$$$" + variable.nameOrValue;
                }
                paramstr += "P$$$" + variable.nameOrValue;
            }

            if (paramstr.length() > 0) {
                paramstr = "(" + paramstr + ")";
            }

            defF = new File(outputDir, ComponentName + "."
                    + iaFace.name + ".b");
            defw = new BufferedWriter(new FileWriter(defF));

            addComment(defw);
            defw.write("    FUNCTION " + ComponentName + "."
                    + iaFace.name + paramstr);
            defw.newLine();
            defw.write("    RTN = P$$$" + var + "");
            defw.newLine();
            defw.write("    COMPONENT = RTN['.', 1, 2]");
            defw.newLine();
            defw.write("    GETJBCNAME.METHOD = COMPONENT : '.getJBCName'");
            defw.newLine();
            defw.write("    RTN = RTN['.', 3, 99]");
            defw.newLine();
            defw.write("    CALL @GETJBCNAME.METHOD(RTN, NB.PARAM, SCOPE, JBC.NAME)");
            defw.newLine();
            defw.write("    TheRoutine = JBC.NAME");
            defw.newLine();
            if (PPSparamstr.length()>0) {
                defw.write("    CALL @TheRoutine(" + PPSparamstr + ")");
            }
            else {
                defw.write("    CALL @TheRoutine");
            }
                

            defw.newLine();
            defw.write("    RETURN \"\"");
            defw.newLine();
            defw.flush();
            defw.close();
            defw = null;

            if (paramstr.length() == 0)
                paramstr = "()";

            nullArguments(heaw, paramstr);
            heaw.write("DEFFUN " + ComponentName + "."
                    + iaFace.name + paramstr);
            heaw.newLine();
        }

        // Define Table routine in TAFC
        tables = (ArrayList<Table>) (ArrayList) _dslp.getItems(Features.ItemType.TABLE);
        boolean defaultParms = false;
        for (Table table : tables) {
            if (!defaultParms) {
                heaw.write("P$$$recId=''; P$$$Error=''; P$$$retry=''; P$$$record=''");
                heaw.newLine();
                defaultParms = true;
            }
            File defF = new File(outputDir, ComponentName + ".table"
                    + table.name + ".b");
            BufferedWriter defw = new BufferedWriter(new FileWriter(
                    defF));

            addComment(defw);
            defw.write("    FUNCTION " + ComponentName + ".table"
                    + table.name + "(recId, Error)");
            defw.newLine();
            defw.write("    retVal = ''; filePtr=''");
            defw.newLine();
            defw.write("    CALL  F.READ('F." + table.tableName
                    + "', recId, retVal, filePtr, Error)");
            defw.newLine();
            defw.write("    RETURN retVal");
            defw.newLine();
            defw.flush();
            defw.close();
            defw = null;

            heaw.write("DEFFUN " + ComponentName + ".table"
                    + table.name + "(P$$$recId, P$$$Error)");
            heaw.newLine();
            // Read, Write, etc. on Table Variables within the Component
            // are allowed. Create the relevant methods
            // Read
            defF = new File(outputDir, ComponentName + "."
                    + table.name + ".Read.b");
            defw = new BufferedWriter(new FileWriter(defF));
            addComment(defw);
            defw.write("    FUNCTION " + ComponentName + "."
                    + table.name + ".Read(recId, Error)");
            defw.newLine();
            defw.write("    retVal = ''; filePtr=''");
            defw.newLine();
            defw.write("    CALL  F.READ('F." + table.tableName
                    + "', recId, retVal, filePtr, Error)");
            defw.newLine();
            defw.write("    RETURN retVal");
            defw.newLine();
            defw.flush();
            defw.close();
            defw = null;
            heaw.write("DEFFUN " + ComponentName + "."
                    + table.name + ".Read(P$$$recId, P$$$Error)");
            heaw.newLine();
            // Write
            defF = new File(outputDir, ComponentName + "."
                    + table.name + ".Write.b");
            defw = new BufferedWriter(new FileWriter(defF));
            addComment(defw);
            defw.write("    FUNCTION " + ComponentName + "."
                    + table.name + ".Write(recId, record)");
            defw.newLine();
            defw.write("    CALL  F.WRITE('F." + table.tableName
                    + "', recId, record)");
            defw.newLine();
            defw.write("    RETURN ''");
            defw.newLine();
            defw.flush();
            defw.close();
            defw = null;
            heaw.write("DEFFUN " + ComponentName + "."
                    + table.name + ".Write(P$$$recId, P$$$record)");
            heaw.newLine();
            // Delete
            defF = new File(outputDir, ComponentName + "."
                    + table.name + ".Delete.b");
            defw = new BufferedWriter(new FileWriter(defF));
            addComment(defw);
            defw.write("    FUNCTION " + ComponentName + "."
                    + table.name + ".Delete(recId)");
            defw.newLine();
            defw.write("    CALL  F.DELETE('F." + table.tableName
                    + "', recId)");
            defw.newLine();
            defw.write("    RETURN ''");
            defw.newLine();
            defw.flush();
            defw.close();
            defw = null;
            heaw.write("DEFFUN " + ComponentName + "."
                    + table.name + ".Delete(P$$$recId)");
            heaw.newLine();
            // ReadU
            defF = new File(outputDir, ComponentName + "."
                    + table.name + ".ReadU.b");
            defw = new BufferedWriter(new FileWriter(defF));
            addComment(defw);
            defw.write("    FUNCTION " + ComponentName + "."
                    + table.name + ".ReadU(recId, Error, retry)");
            defw.newLine();
            defw.write("    retVal = ''; filePtr=''");
            defw.newLine();
            defw.write("    CALL  F.READU('F." + table.tableName
                    + "', recId, retVal, filePtr, Error, retry)");
            defw.newLine();
            defw.write("    RETURN retVal");
            defw.newLine();
            defw.flush();
            defw.close();
            defw = null;
            heaw.write("DEFFUN " + ComponentName + "."
                    + table.name + ".ReadU(P$$$recId, P$$$Error, P$$$retry)");
            heaw.newLine();

            if (table.isSessionTable()) {
                // ReadUnique
                defF = new File(outputDir, ComponentName + "."
                        + table.name + ".ReadUnique.b");
                defw = new BufferedWriter(new FileWriter(defF));
                addComment(defw);
                defw.write("    FUNCTION " + ComponentName + "."
                        + table.name + ".ReadUnique(recId, Error, retry)");
                defw.newLine();
                defw.write("    retVal = ''; filePtr=''");
                defw.newLine();
                defw.write("    CALL  F.READ.UNIQUE('F." + table.tableName
                        + "', recId, retVal, filePtr, Error, retry)");
                defw.newLine();
                defw.write("    RETURN retVal");
                defw.newLine();
                defw.flush();
                defw.close();
                defw = null;
                heaw.write("DEFFUN " + ComponentName + "."
                        + table.name + ".ReadUnique(P$$$recId, P$$$Error, P$$$retry)");
                heaw.newLine();
            }

            if (!table.isSessionTable()) {
                // CACHEREAD
                defF = new File(outputDir, ComponentName + "."
                        + table.name + ".CacheRead.b");
                defw = new BufferedWriter(new FileWriter(defF));
                addComment(defw);
                defw.write("    FUNCTION " + ComponentName + "."
                        + table.name + ".CacheRead(recId, Error)");
                defw.newLine();
                defw.write("    retVal = ''");
                defw.newLine();
                defw.write("    CALL  CACHE.READ('F." + table.tableName
                        + "', recId, retVal, Error)");
                defw.newLine();
                defw.write("    RETURN retVal");
                defw.newLine();
                defw.flush();
                defw.close();
                defw = null;
                heaw.write("DEFFUN " + ComponentName + "."
                        + table.name + ".CacheRead(P$$$recId, P$$$Error)");
                heaw.newLine();
            }
            // Exists
            defF = new File(outputDir, ComponentName + "."
                    + table.name + ".Exists.b");
            defw = new BufferedWriter(new FileWriter(defF));
            addComment(defw);
            defw.write("    FUNCTION " + ComponentName + "."
                    + table.name + ".Exists");
            defw.newLine();
            defw.write("    retVal = ''");
            defw.newLine();
            defw.write("    CALL  OPF('F." + table.tableName
                    + "' : @FM :'NO.FATAL.ERROR', retVal)");
            defw.newLine();
            defw.write("    RETURN retVal");
            defw.newLine();
            defw.flush();
            defw.close();
            defw = null;
            heaw.write("DEFFUN " + ComponentName + "."
                    + table.name + ".Exists()");
            heaw.newLine();

            if (!table.isSessionTable()) {
                // ReadNau
                defF = new File(outputDir, ComponentName + "."
                        + table.name + ".ReadNau.b");
                defw = new BufferedWriter(new FileWriter(defF));
                addComment(defw);
                defw.write("    FUNCTION " + ComponentName + "."
                        + table.name + ".ReadNau(recId, Error)");
                defw.newLine();
                defw.write("    retVal = ''; filePtr=''");
                defw.newLine();
                defw.write("    CALL  F.READ('F." + table.tableName
                        + "$NAU', recId, retVal, filePtr, Error)");
                defw.newLine();
                defw.write("    RETURN retVal");
                defw.newLine();
                defw.flush();
                defw.close();
                defw = null;
                heaw.write("DEFFUN " + ComponentName + "."
                        + table.name + ".ReadNau(P$$$recId, P$$$Error)");
                heaw.newLine();
            }

            if (!table.isSessionTable()) {
                // WriteNau
                defF = new File(outputDir, ComponentName + "."
                        + table.name + ".WriteNau.b");
                defw = new BufferedWriter(new FileWriter(defF));
                addComment(defw);
                defw.write("    FUNCTION " + ComponentName + "."
                        + table.name + ".WriteNau(recId, record)");
                defw.newLine();
                defw.write("    CALL  F.WRITE('F." + table.tableName
                        + "$NAU', recId, record)");
                defw.newLine();
                defw.write("    RETURN ''");
                defw.newLine();
                defw.flush();
                defw.close();
                defw = null;
                heaw.write("DEFFUN " + ComponentName + "."
                        + table.name + ".WriteNau(P$$$recId, P$$$record)");
                heaw.newLine();
            }
            
            if (!table.isSessionTable()) {
                // DeleteNau
                defF = new File(outputDir, ComponentName + "."
                        + table.name + ".DeleteNau.b");
                defw = new BufferedWriter(new FileWriter(defF));
                addComment(defw);
                defw.write("    FUNCTION " + ComponentName + "."
                        + table.name + ".DeleteNau(recId)");
                defw.newLine();
                defw.write("    CALL  F.DELETE('F." + table.tableName
                        + "$NAU', recId)");
                defw.newLine();
                defw.write("    RETURN ''");
                defw.newLine();
                defw.flush();
                defw.close();
                defw = null;
                heaw.write("DEFFUN " + ComponentName + "."
                        + table.name + ".DeleteNau(P$$$recId)");
                heaw.newLine();
            }

            if (!table.isSessionTable()) {
                // ReadUNau
                defF = new File(outputDir, ComponentName + "."
                        + table.name + ".ReadUNau.b");
                defw = new BufferedWriter(new FileWriter(defF));
                addComment(defw);
                defw.write("    FUNCTION " + ComponentName + "."
                        + table.name + ".ReadUNau(recId, Error, retry)");
                defw.newLine();
                defw.write("    retVal = ''; filePtr=''");
                defw.newLine();
                defw.write("    CALL  F.READU('F." + table.tableName
                        + "$NAU', recId, retVal, filePtr, Error, retry)");
                defw.newLine();
                defw.write("    RETURN retVal");
                defw.newLine();
                defw.flush();
                defw.close();
                defw = null;
                heaw.write("DEFFUN " + ComponentName + "."
                        + table.name + ".ReadUNau(P$$$recId, P$$$Error, P$$$retry)");
                heaw.newLine();
            }
            
            if (!table.isSessionTable()) {
                // ExistsNau
                defF = new File(outputDir, ComponentName + "."
                        + table.name + ".ExistsNau.b");
                defw = new BufferedWriter(new FileWriter(defF));
                addComment(defw);
                defw.write("    FUNCTION " + ComponentName + "."
                        + table.name + ".ExistsNau");
                defw.newLine();
                defw.write("    retVal = ''");
                defw.newLine();
                defw.write("    CALL  OPF('F." + table.tableName
                        + "$NAU' : @FM :'NO.FATAL.ERROR', retVal)");
                defw.newLine();
                defw.write("    RETURN retVal");
                defw.newLine();
                defw.flush();
                defw.close();
                defw = null;
                heaw.write("DEFFUN " + ComponentName + "."
                        + table.name + ".ExistsNau()");
                heaw.newLine();
                
                // ReadArc
                defF = new File(outputDir, ComponentName + "."
                        + table.name + ".ReadArc.b");
                defw = new BufferedWriter(new FileWriter(defF));
                addComment(defw);
                defw.write("    FUNCTION " + ComponentName + "."
                        + table.name + ".ReadArc(recId, Error)");
                defw.newLine();
                defw.write("    retVal = ''; filePtr=''");
                defw.newLine();
                defw.write("    CALL  F.READ('F." + table.tableName
                        + "$ARC', recId, retVal, filePtr, Error)");
                defw.newLine();
                defw.write("    RETURN retVal");
                defw.newLine();
                defw.flush();
                defw.close();
                defw = null;
                heaw.write("DEFFUN " + ComponentName + "."
                        + table.name + ".ReadArc(P$$$recId, P$$$Error)");
                heaw.newLine();
            }

            if (!table.isSessionTable()) {
                // WriteArc
                defF = new File(outputDir, ComponentName + "."
                        + table.name + ".WriteArc.b");
                defw = new BufferedWriter(new FileWriter(defF));
                addComment(defw);
                defw.write("    FUNCTION " + ComponentName + "."
                        + table.name + ".WriteArc(recId, record)");
                defw.newLine();
                defw.write("    CALL  F.WRITE('F." + table.tableName
                        + "$ARC', recId, record)");
                defw.newLine();
                defw.write("    RETURN ''");
                defw.newLine();
                defw.flush();
                defw.close();
                defw = null;
                heaw.write("DEFFUN " + ComponentName + "."
                        + table.name + ".WriteArc(P$$$recId, P$$$record)");
                heaw.newLine();
            }
            
            if (!table.isSessionTable()) {
                // DeleteArc
                defF = new File(outputDir, ComponentName + "."
                        + table.name + ".DeleteArc.b");
                defw = new BufferedWriter(new FileWriter(defF));
                addComment(defw);
                defw.write("    FUNCTION " + ComponentName + "."
                        + table.name + ".DeleteArc(recId)");
                defw.newLine();
                defw.write("    CALL  F.DELETE('F." + table.tableName
                        + "$ARC', recId)");
                defw.newLine();
                defw.write("    RETURN ''");
                defw.newLine();
                defw.flush();
                defw.close();
                defw = null;
                heaw.write("DEFFUN " + ComponentName + "."
                        + table.name + ".DeleteArc(P$$$recId)");
                heaw.newLine();
            }

            if (!table.isSessionTable()) {
                // ReadUArc
                defF = new File(outputDir, ComponentName + "."
                        + table.name + ".ReadUArc.b");
                defw = new BufferedWriter(new FileWriter(defF));
                addComment(defw);
                defw.write("    FUNCTION " + ComponentName + "."
                        + table.name + ".ReadUArc(recId, Error, retry)");
                defw.newLine();
                defw.write("    retVal = ''; filePtr=''");
                defw.newLine();
                defw.write("    CALL  F.READU('F." + table.tableName
                        + "$ARC', recId, retVal, filePtr, Error, retry)");
                defw.newLine();
                defw.write("    RETURN retVal");
                defw.newLine();
                defw.flush();
                defw.close();
                defw = null;
                heaw.write("DEFFUN " + ComponentName + "."
                        + table.name + ".ReadUArc(P$$$recId, P$$$Error, P$$$retry)");
                heaw.newLine();
            }
            
            if (!table.isSessionTable()) {
                // ExistsArc
                defF = new File(outputDir, ComponentName + "."
                        + table.name + ".ExistsArc.b");
                defw = new BufferedWriter(new FileWriter(defF));
                addComment(defw);
                defw.write("    FUNCTION " + ComponentName + "."
                        + table.name + ".ExistsArc");
                defw.newLine();
                defw.write("    retVal = ''");
                defw.newLine();
                defw.write("    CALL  OPF('F." + table.tableName
                        + "$ARC' : @FM :'NO.FATAL.ERROR', retVal)");
                defw.newLine();
                defw.write("    RETURN retVal");
                defw.newLine();
                defw.flush();
                defw.close();
                defw = null;
                heaw.write("DEFFUN " + ComponentName + "."
                        + table.name + ".ExistsArc()");
                heaw.newLine();
                
                // ReadHis
                defF = new File(outputDir, ComponentName + "."
                        + table.name + ".ReadHis.b");
                defw = new BufferedWriter(new FileWriter(defF));
                addComment(defw);
                defw.write("    FUNCTION " + ComponentName + "."
                        + table.name + ".ReadHis(recId, Error)");
                defw.newLine();
                defw.write("    retVal = ''; filePtr=''");
                defw.newLine();
                defw.write("    CALL  F.READ('F." + table.tableName
                        + "$HIS', recId, retVal, filePtr, Error)");
                defw.newLine();
                defw.write("    RETURN retVal");
                defw.newLine();
                defw.flush();
                defw.close();
                defw = null;
                heaw.write("DEFFUN " + ComponentName + "."
                        + table.name + ".ReadHis(P$$$recId, P$$$Error)");
                heaw.newLine();
            }

            if (!table.isSessionTable()) {
                // WriteHis
                defF = new File(outputDir, ComponentName + "."
                        + table.name + ".WriteHis.b");
                defw = new BufferedWriter(new FileWriter(defF));
                addComment(defw);
                defw.write("    FUNCTION " + ComponentName + "."
                        + table.name + ".WriteHis(recId, record)");
                defw.newLine();
                defw.write("    CALL  F.WRITE('F." + table.tableName
                        + "$HIS', recId, record)");
                defw.newLine();
                defw.write("    RETURN ''");
                defw.newLine();
                defw.flush();
                defw.close();
                defw = null;
                heaw.write("DEFFUN " + ComponentName + "."
                        + table.name + ".WriteHis(P$$$recId, P$$$record)");
                heaw.newLine();
            }
            
            if (!table.isSessionTable()) {
                // DeleteHis
                defF = new File(outputDir, ComponentName + "."
                        + table.name + ".DeleteHis.b");
                defw = new BufferedWriter(new FileWriter(defF));
                addComment(defw);
                defw.write("    FUNCTION " + ComponentName + "."
                        + table.name + ".DeleteHis(recId)");
                defw.newLine();
                defw.write("    CALL  F.DELETE('F." + table.tableName
                        + "$HIS', recId)");
                defw.newLine();
                defw.write("    RETURN ''");
                defw.newLine();
                defw.flush();
                defw.close();
                defw = null;
                heaw.write("DEFFUN " + ComponentName + "."
                        + table.name + ".DeleteHis(P$$$recId)");
                heaw.newLine();
            }

            if (!table.isSessionTable()) {
                // ReadUHis
                defF = new File(outputDir, ComponentName + "."
                        + table.name + ".ReadUHis.b");
                defw = new BufferedWriter(new FileWriter(defF));
                addComment(defw);
                defw.write("    FUNCTION " + ComponentName + "."
                        + table.name + ".ReadUHis(recId, Error, retry)");
                defw.newLine();
                defw.write("    retVal = ''; filePtr=''");
                defw.newLine();
                defw.write("    CALL  F.READU('F." + table.tableName
                        + "$HIS', recId, retVal, filePtr, Error, retry)");
                defw.newLine();
                defw.write("    RETURN retVal");
                defw.newLine();
                defw.flush();
                defw.close();
                defw = null;
                heaw.write("DEFFUN " + ComponentName + "."
                        + table.name + ".ReadUHis(P$$$recId, P$$$Error, P$$$retry)");
                heaw.newLine();
            }

            if (!table.isSessionTable()) {
                // ExistsHis
                defF = new File(outputDir, ComponentName + "."
                        + table.name + ".ExistsHis.b");
                defw = new BufferedWriter(new FileWriter(defF));
                addComment(defw);
                defw.write("    FUNCTION " + ComponentName + "."
                        + table.name + ".ExistsHis");
                defw.newLine();
                defw.write("    retVal = ''");
                defw.newLine();
                defw.write("    CALL  OPF('F." + table.tableName
                        + "$HIS' : @FM :'NO.FATAL.ERROR', retVal)");
                defw.newLine();
                defw.write("    RETURN retVal");
                defw.newLine();
                defw.flush();
                defw.close();
                defw = null;
                heaw.write("DEFFUN " + ComponentName + "."
                        + table.name + ".ExistsHis()");
                heaw.newLine();
            }
            
         }

        // Create some dummy routine for getDataStructureFields
        File dSF = new File(outputDir, ComponentName
                + ".getDataStructureFields.b");
        BufferedWriter dsf = new BufferedWriter(new FileWriter(dSF));

        addComment(dsf);

        dsf.write("FUNCTION " + ComponentName + ".getDataStructureFields(P$$$the.arg)");
        dsf.newLine();
        dsf.write("RETURN \"\"");
        dsf.newLine();
        dsf.flush();
        dsf.close();
        dsf = null;

        dSF = new File(outputDir, ComponentName
                + ".getDataStructureNames.b");
        dsf = new BufferedWriter(new FileWriter(dSF));

        addComment(dsf);

        dsf.write("FUNCTION " + ComponentName + ".getDataStructureNames");
        dsf.newLine();
        dsf.write("RETURN \"\"");
        dsf.newLine();
        dsf.flush();
        dsf.close();
        dsf = null;

        heaw.write("DEFFUN " + ComponentName + ".getDataStructureFields(P$$$the.arg)");
        heaw.newLine();
        heaw.write("DEFFUN " + ComponentName + ".getDataStructureNames()");
        heaw.newLine();
        // end dummy routine
        heaw.flush();
        heaw.close();

        if (generateGetJBCName && !JavaTreeWalker.nativeComponents.contains(ComponentName)) { 
	        // Now write routine associated to the generation of
	        // getJBCName.method
	        dSF = new File(outputDir, ComponentName + ".getJBCName.b");
	        dsf = new BufferedWriter(new FileWriter(dSF));
	
	        addComment(dsf);
	
	        dsf.write("SUBROUTINE " + ComponentName
	                + ".getJBCName(method, nbArgs, scope, jBCName)");
	
	        dsf.newLine();
	        if (methods.size() > 0) {
	            dsf.write("   jBCName = ''"); dsf.newLine();
	            dsf.write("   nbArgs = ''"); dsf.newLine();
	            dsf.write("   scope = ''"); dsf.newLine();
	            dsf.write("\tBEGIN CASE "); dsf.newLine();
	            for (Method method : methods) {
	            	// Only methods belonging to an interface
	            	if (method.interfaceName==null) continue;
	            	
	                dsf.write("\t  CASE method = '" + method.name + "'"); dsf.newLine();
	                dsf.write("      \tjBCName = '" + method.subroutine + "'"); dsf.newLine();
	                dsf.write("      \tnbArgs = '" + method.variables.size() + "'"); dsf.newLine();
	                dsf.write("      \tscope = '" + method.scope + "'");dsf.newLine();
	            }
	            dsf.write("\tEND CASE ");
	        } else {
	            dsf.write("* No Methods defined in this component.");
	        }
	        // end getJBCName
	
	        dsf.newLine();
	        dsf.write("RETURN");
	        dsf.newLine();
	        dsf.flush();
	        dsf.close();
	        dsf = null;
        }
    }

    /**
     * Initializes the provided arguments with a '' value
     * @param heaw Writer
     * @param paramStr Arguments
     */
    private void nullArguments(final BufferedWriter heaw, final String paramStr) 
			throws IOException {
		String paramStrClean = paramStr.trim();
		
		if (paramStrClean.startsWith("(")
			&& paramStrClean.endsWith(")")) {
			String content = paramStrClean.substring(1, paramStrClean.length()-1);
			if (content.length() == 0) {
				return; // Nothing to do
			}
			
			String[] args = content.split(",");
			boolean first = true;
			for (String arg : args) {
				if (!first) {
					heaw.write("; ");
				}
				heaw.write(arg + " = ''");
				first = false;
			}
			if (!first) {
				heaw.newLine();
			}
		}
	}

	private void addComment(final BufferedWriter defw) throws IOException {
        defw.write("* *****************************************************************************");
        defw.newLine();
        defw.write("*");
        defw.newLine();
        defw.write("* THIS FILE HAS BEEN AUTO-GENERATED WHILE COMPILING " + _dslp.getComponentName() + ".component");
        defw.newLine();
        defw.write("*");
        defw.newLine();
        defw.write("* PLEASE DO NOT EDIT");
        defw.newLine();
        defw.write("*");
        defw.newLine();
        defw.write("* Creation Date : " + new SimpleDateFormat().format(new Date()));
        defw.newLine();
        defw.write("*");
        defw.newLine();
        defw.write("* ****************************************************************************");
        defw.newLine();
    }
}

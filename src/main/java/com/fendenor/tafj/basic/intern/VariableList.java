/*
 * Collects one VariableData record per variable name in a single Hashtable keyed by the AST token
 * text, and runs type inference over those records. Most put and set methods share one
 * lookup-or-create step, so the first mention of a name creates its record and later mentions of
 * the same name update that same record. The addDependencyType variants record which variables an
 * expression depends on, and they need the target variable to be registered first. Once collection
 * is done, correctType copies types between records and their dependency entries until a full pass
 * changes nothing. switchRealtoVar, switchVarToConstants and isDimError then read or adjust the
 * finished table.
 */
package com.fendenor.tafj.basic.intern;

import antlr.SemanticException;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.basic.Analyser;
import com.fendenor.tafj.basic.BasicAST;
import com.fendenor.tafj.basic.BasicConstants;
import com.fendenor.tafj.common.component.ComponentMethodDefinition;
import com.fendenor.tafj.component.parser.Features;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Management of variables and of their discovered types
 */
public class VariableList implements BasicConstants, Serializable {

    private static final long serialVersionUID = 8123931156743921968L;

    /**
     * Both loggers are static, so they belong to the class and are never written out with a
     * serialized VariableList.
     */
    private final static transient Logger loggerDeveloper = LoggerFactory.getLogger("COMPILER-DEVELOPER");
    private final static transient Logger loggerCompiler = LoggerFactory.getLogger("COMPILER");

    /**
     * Keys are the exact token text, so names that differ only in case get separate records;
     * Hashtable rejects null keys, so an AST whose getText() returns null makes these lookups and
     * puts throw NullPointerException.
     */
    Hashtable<String, com.fendenor.tafj.basic.intern.VariableData> variableTable = new Hashtable<String, com.fendenor.tafj.basic.intern.VariableData>();

    /**
     * Change flag shared by linkVar and changeVar: correctType clears it before each pass, and
     * either step sets it when a type moves, which makes correctType run another pass.
     */
    boolean changeVarExprStack = false;

    public VariableList() {
    }

    /**
     * Add a argument variable to the list
     * 
     * @param v
     */

    public void putInitArgs(BasicAST v) throws Exception {

        com.fendenor.tafj.basic.intern.VariableData varDef;
        String name = v.getText();

        // Lookup-or-create: a name already seen reuses its existing record, so initArgs is applied
        // on top of whatever earlier calls recorded rather than to a fresh record.
        varDef = variableTable.get(name);

        if (varDef == null) {
            varDef = new com.fendenor.tafj.basic.intern.VariableData();
            variableTable.put(name, varDef);
        }

        varDef.initArgs(v.getFile(), v.getLine(), v.getColumn(), v.getText());
    }

    /**
     * Add a returning variable to the list
     * 
     * @param v
     */

    public void putInitRet(BasicAST v) throws Exception {

        com.fendenor.tafj.basic.intern.VariableData varDef;
        String name = v.getText();

        varDef = variableTable.get(name);

        if (varDef == null) {
            varDef = new com.fendenor.tafj.basic.intern.VariableData();
            variableTable.put(name, varDef);
        }

        varDef.initRet(v.getFile(), v.getLine(), v.getColumn(), v.getText());
    }

    /**
     * Add a variable array to the list
     * 
     * @param v
     */

    public void putInitArray(BasicAST v, int isMat) throws Exception {

        com.fendenor.tafj.basic.intern.VariableData varDef;
        String name = v.getText();

        varDef = variableTable.get(name);

        if (varDef == null) {
            varDef = new com.fendenor.tafj.basic.intern.VariableData();
            variableTable.put(name, varDef);
        }

        varDef.initArray(v.getFile(), v.getLine(), v.getColumn(), v.getText());
    }

    /**
     * Add a variable array to the list
     * 
     * @param v
     */

    public void putMatArray(BasicAST v) throws Exception {

        com.fendenor.tafj.basic.intern.VariableData varDef;
        String name = v.getText();

        varDef = variableTable.get(name);

        if (varDef == null) {
            varDef = new com.fendenor.tafj.basic.intern.VariableData();
            variableTable.put(name, varDef);
        }

        varDef.initMatArray(v.getFile(), v.getLine(), v.getColumn(), v.getText());
    }

    /**
     * Add a Common variable
     * 
     * @param v
     * 
     * @throws Exception
     */

    public void putInitCommon(BasicAST v, String nameCommon, int isArray, Hashtable<String, Integer> listCommon, ArrayList<String> common) throws Exception {

        com.fendenor.tafj.basic.intern.VariableData varDef;
        String name = v.getText();

        varDef = variableTable.get(name);

        if (varDef == null) {
            varDef = new com.fendenor.tafj.basic.intern.VariableData();
            variableTable.put(name, varDef);
        }

        // listCommon and common are handed to the record as given; this method neither reads nor
        // changes them itself.
        varDef.initCommon(v.getFile(), v.getLine(), v.getColumn(), v.getText(), nameCommon, isArray, listCommon, common);
    }

    /**
     * Add a variable to the list
     * 
     * @param v
     * @param isVarArray
     * @param isArray
     * @throws Exception
     */

    public com.fendenor.tafj.basic.intern.VariableData putInitVar(BasicAST v, boolean isVarArray, boolean isArray) throws Exception {

        com.fendenor.tafj.basic.intern.VariableData varDef;

        String name = v.getText();

        varDef = variableTable.get(name);

        if (varDef == null) {
            varDef = new com.fendenor.tafj.basic.intern.VariableData();
            variableTable.put(name, varDef);
        }

        // The two flags are forwarded in the order isVarArray, isArray, while putInitVarArray
        // takes its parameters as isArray, isVarArray, so callers must watch the argument order.
        varDef.initVar(v.getFile(), v.getLine(), v.getColumn(), v.getText(), isVarArray, isArray);

        // Returns the same record that is stored in the table, so a caller's later changes to it
        // are visible through every lookup of the name.
        return varDef;
    }

    /**
     * Add a VariableArray to the list
     * 
     * @param v
     * @param isArray
     * @param isVarArray
     */

    public void putInitVarArray(BasicAST v, boolean isArray, boolean isVarArray) {

        com.fendenor.tafj.basic.intern.VariableData varDef;

        String name = v.getText();

        varDef = variableTable.get(name);

        if (varDef == null) {
            varDef = new com.fendenor.tafj.basic.intern.VariableData();
            variableTable.put(name, varDef);
        }

        varDef.initVarArray(v.getFile(), v.getLine(), v.getColumn(), v.getText(), isArray, isVarArray);
    }

    /**
     * Mark the variable as read.
     * 
     * @param v
     * @throws Exception
     */

    public com.fendenor.tafj.basic.intern.VariableData setRead(BasicAST v, boolean isArray) throws Exception {

        String name = v.getText();

        com.fendenor.tafj.basic.intern.VariableData varDef = variableTable.get(name);

        if (varDef == null) {
            varDef = new com.fendenor.tafj.basic.intern.VariableData();
            variableTable.put(name, varDef);
        }

        // The whole token and the array flag go to the record, and the record is returned so the
        // caller can inspect it after the read is recorded.
        varDef.setRead(v, isArray);

        return varDef;
    }

    /**
     * Set the variable as used and initialised.
     * 
     * @param v
     * @throws Exception
     */

    public void setReadInitialised(BasicAST v) throws Exception {

        String name = v.getText();

        com.fendenor.tafj.basic.intern.VariableData varDef = variableTable.get(name);

        if (varDef == null) {
            varDef = new com.fendenor.tafj.basic.intern.VariableData();
            variableTable.put(name, varDef);
        }

        // Calls setUsed and then setIsInitialised on the record; unlike setRead, the token itself
        // is not passed on.
        varDef.setUsed();
        varDef.setIsInitialised();
    }

    /**
     * Records a write of the named variable, creating its record on first sight; only the name is
     * taken from the token, not its position.
     */
    public void setWrite(BasicAST v) throws Exception {

        String name = v.getText();

        com.fendenor.tafj.basic.intern.VariableData varDef = variableTable.get(name);

        if (varDef == null) {
            varDef = new com.fendenor.tafj.basic.intern.VariableData();
            variableTable.put(name, varDef);
        }

        varDef.setWrite();
    }

    /**
     * Same lookup-or-create as setWrite, but calls setWriteStatement on the record; again only the
     * token text is used.
     */
    public void setWriteStatement(BasicAST v) throws Exception {

        String name = v.getText();

        com.fendenor.tafj.basic.intern.VariableData varDef = variableTable.get(name);

        if (varDef == null) {
            varDef = new com.fendenor.tafj.basic.intern.VariableData();
            variableTable.put(name, varDef);
        }

        varDef.setWriteStatement();
    }

    /**
     * set asCallParameter
     * 
     * @param v
     * @throws Exception
     */

    public void setAsCallParameter(BasicAST v) throws Exception {

        String name = v.getText();

        com.fendenor.tafj.basic.intern.VariableData varDef = variableTable.get(name);

        if (varDef == null) {
            varDef = new com.fendenor.tafj.basic.intern.VariableData();
            variableTable.put(name, varDef);
        }

        // Unlike setWrite, the whole token is passed on, so its position is available to the
        // record.
        varDef.setAsCallParameter(v);
    }

    /**
     * Set the type of a variable, adding the variable if it does not exist
     * 
     * @param name
     * @param exprType
     * @see VariableData
     */

    public void setType(String name, ExprType exprType) {

        // Unlike setTypeVar, an unknown name gets a new record before the type is set, so a
        // misspelled name silently adds a variable.
        String varName1 = name;
        VariableData variableData1 = variableTable.get(varName1);

        if (variableData1 == null) {
            variableData1 = new VariableData();
            variableTable.put(varName1, variableData1);
        }

        variableData1.setType(exprType);
    }

    /**
     * @param varName
     * @return the type of a given variable, 0 if unknown
     */
    public int getType(String varName) {

        VariableData variableData;

        variableData = variableTable.get(varName);

        // An absent name returns 0 without adding a record, so this query never grows the table.
        if (variableData == null) {
            return 0;
        } else {
            return variableData.getType();
        }
    }

    /**
     * Expression for discovering types
     * 
     * @param v
     */

    public void putVariableReadTypeNull(BasicAST v) {

        // Add to the hashtable if do not exists.
        VariableData variableData;

        // This method and the three Read/Write TypeNull/TypeVar variants after it only register
        // the name; no type, flag or position is recorded, so the record keeps what a new
        // VariableData starts with.
        String varName = v.getText();

        variableData = variableTable.get(varName);

        if (variableData == null) {
            variableData = new VariableData();
            variableTable.put(varName, variableData);
        }
    }

    public void putVariableReadTypeVar(BasicAST v) {

        // Add to the hashtable if do not exists.
        VariableData variableData;

        String varName = v.getText();

        variableData = variableTable.get(varName);

        if (variableData == null) {
            variableData = new VariableData();
            variableTable.put(varName, variableData);
        }
    }

    public void putVariableWriteTypeNull(BasicAST v) {

        // Add to the hashtable if do not exists.
        VariableData variableData;

        String varName = v.getText();

        variableData = variableTable.get(varName);

        if (variableData == null) {
            variableData = new VariableData();
            variableTable.put(varName, variableData);
        }
    }

    public void putVariableWriteTypeVar(BasicAST v) {

        // Add to the hashtable if do not exists.
        VariableData variableData;

        String varName = v.getText();

        variableData = variableTable.get(varName);

        if (variableData == null) {
            variableData = new VariableData();
            variableTable.put(varName, variableData);
        }
    }

    /**
     * Set the type of an existing variable to var (5)
     * 
     * @param varName
     */

    public void setTypeVar(String varName) {

        VariableData variableData;

        variableData = variableTable.get(varName);

        // A missing name is ignored rather than created, unlike setType(String, ExprType).
        if (variableData != null) {
            variableData.setType(TYPE_VAR);
        }

    }

    /**
     * The five wrappers differ only in the type code they pass: 0 here, then 2, 3, 4 and 5 for the
     * Num, Real, Str and Var variants.
     */
    public void addDependencyTypeNull(String varName, BasicAST v) throws Exception {
        addDependencyType(varName, v, 0);
    }

    public void addDependencyTypeNum(String varName, BasicAST v) throws Exception {
        addDependencyType(varName, v, 2);
    }

    public void addDependencyTypeReal(String varName, BasicAST v) throws Exception {
        addDependencyType(varName, v, 3);
    }

    public void addDependencyTypeStr(String varName, BasicAST v) throws Exception {
        addDependencyType(varName, v, 4);
    }

    public void addDependencyTypeVar(String varName, BasicAST v) throws Exception {
        addDependencyType(varName, v, 5);
    }

    private void addDependencyType(String varName, BasicAST v, int typeVar) throws Exception {

        // A null target returns without recording anything or throwing.
        if (varName == null) {
            return;
        }

        VariableData variableData;

        variableData = variableTable.get(varName);

        // The dependency is stored on varName's record, with v supplying the dependent token's
        // location and text; varName must already have a record, for example from putInitVar or
        // setRead.
        if (variableData != null) {
            variableData.addDependency(v.getFile(), v.getLine(), v.getColumn(), v.getText(), typeVar);
        } else {
            // An unregistered target aborts with a plain Exception whose message names the token
            // text and the target name.
            throw new Exception(v.getText() + " try to assign a unknow variable : " + varName);
        }
    }

    /**
     * Return the variableTable
     * 
     * @return variableTable
     */

    public Hashtable<String, com.fendenor.tafj.basic.intern.VariableData> getVariableTable() {
        // The live table itself is returned, so the caller's changes affect this list directly.
        return variableTable;
    }

    /**
     * Propagate types between dependent variables until no type changes any more
     * 
     * @param progVer
     */
    public void correctType(Analyser progVer) {
        // Fixed-point loop: each pass first refreshes the dependency entries from the variables
        // they name, then feeds the entries back into the variables that own them, and it repeats
        // until a pass reports no change. Example: a depends on b, b has type 4, and a's entry for
        // b still holds 0. Pass one sets that entry to 4 and calls a.setType(4), setting the flag.
        // If a's type then reads 4, pass two finds nothing to change and the loop ends.
        do {
            changeVarExprStack = false;
            linkVar();
            changeVar();
        } while (changeVarExprStack);
        // printVar runs once after the loop, so the log shows final types only.
        printVar();

        // The per-type counts are logged only when the analyser reports grammar level 3.
        if (progVer.grammarLevelUsed == 3) {
            printStat();
        }
    }

    /**
     * Link dependents variables (a = b; if c eq a ...) a depends of b and c eq a So, (c) depends on (b) similarly.
     * 
     * @see exprMath
     */

    private void linkVar() {

        // The outer loop walks every variable and the middle loop every dependency entry on it.
        // The inner loop scans the whole table for the name that entry refers to; the exact-match
        // test hits at most one key, so it acts as a lookup.
        Enumeration var = variableTable.keys();

        while (var.hasMoreElements()) {

            String name1 = (String) var.nextElement();

            VariableData varDef1 = variableTable.get(name1);

            Hashtable<String, VariableStack> exprMath = varDef1.getExprMath();

            Enumeration exprMathVariables = exprMath.keys();

            while (exprMathVariables.hasMoreElements()) {

                String name2 = (String) exprMathVariables.nextElement();

                VariableStack stk = exprMath.get(name2);

                Enumeration var2 = variableTable.keys();

                while (var2.hasMoreElements()) {

                    String name3 = (String) var2.nextElement();

                    // An entry naming a variable that has no record is never matched and keeps its
                    // current type.
                    if (name2.equals(name3)) {

                        VariableData varDef2 = variableTable.get(name3);

                        // Only the entry's type is copied from the named variable here; the owning
                        // variable's own type is left to changeVar.
                        if (varDef2.getType() != stk.getType()) {
                            loggerDeveloper.info("linkVar() Variable " + varDef1 + " dependency " + name3 + " changing type from/to " + stk.getType() + "/" + varDef2.getType());

                            stk.setType(varDef2.getType());
                            changeVarExprStack = true;
                        }

                    }
                }
            }
        }
    }

    /**
     * Update variables type, according to VariableStack (exprMath-pile)
     * 
     * @see linkVar
     */
    private void changeVar() {
        Enumeration varKeys = variableTable.keys();
        while (varKeys.hasMoreElements()) {

            String nameVar = (String) varKeys.nextElement();
            VariableData varDef = variableTable.get(nameVar);

            Hashtable<String, VariableStack> variableStackTable = varDef.getExprMath();

            Enumeration stackKeys = variableStackTable.keys();

            while (stackKeys.hasMoreElements()) {

                String dependencyName = (String) stackKeys.nextElement();
                VariableStack stack = variableStackTable.get(dependencyName);

                // oldType is re-read for each dependency, so with several entries setType is
                // applied once per entry in Hashtable enumeration order, and VariableData.setType
                // decides how those calls combine.
                int oldType = varDef.getType();

                loggerDeveloper.info("changeVar() Variable " + dependencyName + " dependency " + varDef + " changing type from/to " + oldType + "/" + stack.getType());

                /* Set the new variable type */
                varDef.setType(stack.getType());

                // A change is judged by what getType returns after setType, not by the value
                // passed, so a setType that keeps or merges the old type does not force another
                // pass.
                if (oldType != varDef.getType()) {
                    changeVarExprStack = true;
                }
            }
        }
    }

    /**
     * Log how many used or written variables have each type
     */
    private void printStat() {
        // Counters for one log line; variables neither used nor written are skipped by the check
        // below.
        int typeNull = 0;
        int typeNum = 0;
        int typeReal = 0;
        int typeStr = 0;
        int typeVar = 0;
        int typeOther = 0;

        Enumeration var = variableTable.keys();

        while (var.hasMoreElements()) {

            String name = (String) var.nextElement();

            VariableData varDef = variableTable.get(name);

            if (!(varDef.isUsed() || varDef.isWrite())) {
                continue;
            }

            switch (varDef.getType()) {
                case TYPE_NULL:
                    typeNull++;
                    break;
                // TYPE_BOOL is counted together with TYPE_NUM as Num. TYPE_DEPENDENCY is counted but not
                // printed, and any other code is ignored.
                case TYPE_BOOL:
                    typeNum++;
                    break;
                case TYPE_NUM:
                    typeNum++;
                    break;
                case TYPE_REAL:
                    typeReal++;
                    break;
                case TYPE_STR:
                    typeStr++;
                    break;
                case TYPE_VAR:
                    typeVar++;
                    break;
                case TYPE_DEPENDENCY:
                    typeOther++;
                    break;
            }

        }

        String cad = "Stat. types =>  Null:" + typeNull + "  Num: " + typeNum + "  Real:" + typeReal + "  Str:" + typeStr + "  Var:" + typeVar;

        loggerCompiler.info(cad);

    }

    /**
     * Checks if a variable is an array
     * 
     * @param name
     * @return true if the variable is known and is an array
     */

    public boolean isArray(String name) {

        // An unknown name answers false without creating a record, unlike getUsedAsArray.
        if ((variableTable.containsKey(name))) {
            com.fendenor.tafj.basic.intern.VariableData data = variableTable.get(name);
            return data.isArray();
        } else {
            return false;
        }
    }

    /**
     * Check the variables assumed to be DIMensioned arrays without a DIM statement; the first one
     * found is thrown as a SemanticException
     */

    public void isDimError() throws SemanticException {

        // Hashtable key order is not source order, so when several variables qualify, which one is
        // reported does not follow the program text; only the first one found is thrown.
        Enumeration list = variableTable.keys();

        while (list.hasMoreElements()) {

            String nameVar = (String) list.nextElement();
            com.fendenor.tafj.basic.intern.VariableData varDef = variableTable.get(nameVar);

            if (!varDef.isArray && varDef.whereDimErrorArray.size() > 1) {
                // Takes index 1, the second recorded location, for any variable not marked as an
                // array. An entry with fewer than two recorded locations is skipped.
                WhereData where = varDef.whereDimErrorArray.get(1);

                throw new SemanticException("Variable " + nameVar + " was assumed to be a DIMensioned array but no DIM statement was found", where.nameFile, where.line, where.column);
            }
        }

    }

    /**
     * Log the variables table
     */
    public void printVar() {
        // The debug check gates the whole dump, while the lines themselves are written with
        // info().
        if (!loggerDeveloper.isDebugEnabled()) {
            return;
        }

        Enumeration var = variableTable.keys();

        while (var.hasMoreElements()) {

            String name = (String) var.nextElement();

            VariableData varDef = variableTable.get(name);

            // Variables neither used nor written are left out, the same filter that printStat
            // uses.
            if (!(varDef.isUsed() || varDef.isWrite())) {
                continue;
            }

            loggerDeveloper.info("-----------------------------------------------------");
            loggerDeveloper.info(varDef.getNameVariable());
            loggerDeveloper.info("Init : " + varDef.isInit);
            loggerDeveloper.info("Read : " + varDef.isUsed);
            loggerDeveloper.info("Write : " + varDef.isWrite);
            loggerDeveloper.info("isVar : " + varDef.isVar);
            loggerDeveloper.info("isArray : " + varDef.isArray);
            loggerDeveloper.info("isCommon : " + varDef.isCommon);
            loggerDeveloper.info("nameCommon : " + varDef.nameCommon);
            loggerDeveloper.info("isArgs : " + varDef.isArgs);
            loggerDeveloper.info("nameFileArgs : " + varDef.nameFileArgs);
            loggerDeveloper.info("isRet : " + varDef.isRet);
            loggerDeveloper.info("typeVar : " + varDef.getType());

            loggerDeveloper.info("--- DEP ---");
            // Lists each dependency entry by the name stored in it and the type it currently
            // holds.
            Enumeration nameDep = varDef.getExprMath().keys();

            while (nameDep.hasMoreElements()) {
                String name2 = (String) nameDep.nextElement();

                VariableStack stk = varDef.getExprMath().get(name2);
                loggerDeveloper.info(stk.getName() + " : " + stk.getType());
            }

            loggerDeveloper.info("-----------");
        }
    }

    /**
     * Convert real to var
     */

    public void switchRealtoVar() {

        // Types are rewritten in place across the whole table; dependency entries are not updated
        // here.
        Enumeration var = variableTable.keys();

        while (var.hasMoreElements()) {
            String name = (String) var.nextElement();
            VariableData vDef = variableTable.get(name);
            // Only TYPE_REAL changes; every other type is kept.
            if (vDef.getType() == TYPE_REAL) {
                vDef.setType(TYPE_VAR);
            }
        }
    }

    /**
     * 
     * Switch variables that point a constant attribute
     * 
     * @param componentConstantsUsed
     */
    public void switchVarToConstants(Analyser progVer, HashSet<String> componentConstantsUsed) {

        // A null set returns at once; an empty set also changes nothing, because the inner loop
        // never runs.
        if (componentConstantsUsed == null) {
            return;
        }

        Enumeration var = variableTable.keys();

        while (var.hasMoreElements()) {
            String name = (String) var.nextElement();
            for (String attribute : componentConstantsUsed) {
                // Appending a dot to both sides matches a name that equals the attribute or
                // continues it after a dot, but not a longer segment: with attribute A.B, the
                // names A.B and A.B.C match, while A.BC does not.
                if ((name + ".").startsWith(attribute + ".")) {

                    VariableData vDef = variableTable.get(name);
                    // The attribute's method map is fetched for each matching pair; a null map
                    // leaves the variable unchanged.
                    HashMap componentMethods = progVer.getComponentT24Signatures(attribute);

                    if (componentMethods != null) {
                        // The key is the part of the name after the attribute and its dot, for
                        // example C for A.B.C with attribute A.B (substring from index 4).
                        // Math.min keeps the index within the name when the name equals the
                        // attribute.
                        ComponentMethodDefinition componentMethodDefinition = (ComponentMethodDefinition) componentMethods.get(name.substring(Math.min(attribute.length() + 1, name.length())));
                        if (componentMethodDefinition != null) {
                            if (componentMethodDefinition.getType() == Features.ItemType.CONSTANT) {
                                vDef.setConstant(true);
                                // Checking of further attributes for this variable stops once one
                                // marks it constant; a match that is not a constant lets the
                                // search go on.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a dim error
     * 
     * @param v
     * 
     */

    public void addDimError(BasicAST v) {
        String name = v.getText();
        VariableData varDef = variableTable.get(name);

        if (varDef == null) {
            varDef = new VariableData();
            variableTable.put(name, varDef);
        }

        // Creates the record if needed and hands the token's position and text to addDimError on
        // it.
        varDef.addDimError(v.getFile(), v.getLine(), v.getColumn(), v.getText());

    }

    /**
     * Mark the variable as used as an array (ex: A(5)= "b")
     * 
     * @param v
     * @throws Exception
     */

    public void setUsedAsArray(BasicAST v) throws Exception {
        String name = v.getText();
        VariableData varDef = variableTable.get(name);

        if (varDef == null) {
            varDef = new VariableData();
            variableTable.put(name, varDef);
        }

        // Overwrites the flag with true; resetUsedAsArray sets it back to false on the same
        // record.
        varDef.setUsedAsArray(true);
    }

    /**
     * Mark the variable as not used as an array
     * 
     * @param v
     * @throws Exception
     */

    public void resetUsedAsArray(BasicAST v) throws Exception {
        String name = v.getText();
        VariableData varDef = variableTable.get(name);

        if (varDef == null) {
            varDef = new VariableData();
            variableTable.put(name, varDef);
        }

        varDef.setUsedAsArray(false);
    }

    /**
     * Recal whether varName uses as array
     * 
     * @param v
     * @return usedAsArray
     * @throws Exception
     */

    public boolean getUsedAsArray(BasicAST v) throws Exception {
        String name = v.getText();
        VariableData varDef = variableTable.get(name);

        // Even this query creates a record for an unknown name, so asking about a name adds it to
        // the table, unlike getType and isArray.
        if (varDef == null) {
            varDef = new VariableData();
            variableTable.put(name, varDef);
        }

        return varDef.getUsedAsArray();
    }

    /**
     * Mark the variable as used as an array coming from a component
     * 
     * @param v
     */

    public void setUsedAsArrayFromComponent(BasicAST v) {
        String name = v.getText();
        VariableData varDef = variableTable.get(name);

        if (varDef == null) {
            varDef = new VariableData();
            variableTable.put(name, varDef);
        }

        // Sets a flag separate from setUsedAsArray; resetUsedAsArray does not clear it, and no
        // method here sets it back to false.
        varDef.setUsedAsArrayFromComponent(true);
    }

    /**
     * Check whether the variable is used as an array coming from a component
     * 
     * @param v
     * @return usedAsArrayFromComponent
     * @throws Exception
     */

    public boolean getUsedAsArrayFromComponent(BasicAST v) throws Exception {
        String name = v.getText();
        VariableData varDef = variableTable.get(name);

        // As with getUsedAsArray, querying an unknown name adds a record.
        if (varDef == null) {
            varDef = new VariableData();
            variableTable.put(name, varDef);
        }

        return varDef.getUsedAsArrayFromComponent();
    }
}

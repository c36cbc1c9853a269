/*
 * Builds compiled record and table definitions from field lists. Field lists come from one of
 * three places: a database selection of F.PGM.FILE entries, a supplied list of table entries, or
 * an EB.TABLE.DEFINITION record. For the first two, EB.GET.FIELD.DEFINITIONS fills the shared F
 * and T arrays, and processArray turns each array into a list of names with audit fields marked.
 * That list is either printed as a logical or physical view, or passed to parseArrayAndCompile.
 * parseArrayAndCompile resolves duplicate names and groups XX-prefixed names into a FieldGroup
 * tree. It then writes that tree as "complex" definition text and hands it to BasicCompiler. init
 * (or the headless set-up) must run before any generation so that a session and compiler exist,
 * and terminate releases them afterwards.
 */
package com.fendenor.tafj.tools;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.basic.BasicCompiler;
import com.fendenor.tafj.basic.CompilationResult;
import com.fendenor.tafj.common.Environment;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.jRunTime;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class APIRecordsCreator extends jRunTime {
    public jVar _PASSED_CHAR;
    public jVar _RUNNING_IN_JBASE;
    public jVar _PASSED_NO;
    public long _I;
    public jVar _F;
    public jVar _T;
	public jVar _V_d_FUNCTION;
    public jVar _RUNNING_IN_TAFJ;
    public jVar _DataType_list;

    /**
     * Number of definitions handed to the compiler since generateRecordsFromPgmFile last reset it;
     * read through getCount.
     */
    private int                     counter          = 0;
    /**
     * Created by init or initializeHeadLess and required by parseArrayAndCompile, so one of them
     * must run first; terminate destructs it.
     */
    private BasicCompiler           bCompiler        = null;
    private static final Logger     logger           = LoggerFactory.getLogger("RUNTIME");
    /**
     * When either display flag is set, processArray prints the field order instead of compiling,
     * and the record run exits after the first table.
     */
    private boolean showLogical = false;
    private boolean showPhysical = false;
  
    private enum TYPE {Record, Table};
    
    /**
     * The nine audit names in their fixed order. The offset within this list is what the sequence
     * matching compares against, and the first entry, RECORD.STATUS, is what starts a match.
     */
    static List<String> AuditFields = new ArrayList<String>();
    static {
        AuditFields.add("RECORD.STATUS");
        AuditFields.add("CURR.NO");
        AuditFields.add("XX.INPUTTER");
        AuditFields.add("XX.DATE.TIME");
        AuditFields.add("AUTHORISER");
        AuditFields.add("CO.CODE");
        AuditFields.add("DEPT.CODE");
        AuditFields.add("AUDITOR.CODE");
        AuditFields.add("AUDIT.DATE.TIME");
    }
    public static void main(String[] args) throws Exception {
        APIRecordsCreator arc = new APIRecordsCreator();
        arc.init(args);
        // Only the last argument selects the mode. With -legacy, -logical or -physical, every
        // earlier argument is a table entry and the run goes without a database. Any other last
        // argument is the key of one EB.TABLE.DEFINITION record.
        if ("-legacy".equals(args[args.length-1]) || "-logical".equals(args[args.length-1]) || "-physical".equals(args[args.length-1])) {
            for (int i = 0; i < args.length-1; i++) {
                arc.files.add(args[i]);
            }
            
            // -legacy sets neither flag, so its tables are compiled rather than printed.
            if ("-logical".equals(args[args.length-1])) {
                arc.showLogical = true;
            }else if ("-physical".equals(args[args.length-1])) {
                arc.showPhysical = true;
            }
            arc.generateRecordsFromPgmFile(false);	
        }
        else {
            arc.generateTableFromEbTableDefinition(args[args.length-1]);
            
        }
        arc.terminate();
    }

    /**
     * Loads configuration from the arguments and initialises the static context only if its Java
     * package is not yet set. It then opens a new session and compiler.
     */
    public void init(String[] args) {
        Environment.loadConfig(args);
        if (StaticContext.getInstance().packageJava == null) {
            StaticContext.getInstance().init(1, false, null);
        }
        super.init(new jSession());
        bCompiler = new BasicCompiler();
    }

    public void terminate() {
        terminate(false);
    }
 
    /**
     * Destructs the compiler first, then unregisters and shuts down the session; each step is
     * skipped when its object is absent.
     */
    public void terminate(boolean forceDestruct) {
        if (bCompiler != null) {
            bCompiler.destruct(forceDestruct, true);
        }
        if (getSession() != null) {
            getSession().unregisterSession();
            getSession().shutDown();
        }
    }

	boolean readOnly = true;

    protected final static int LABEL_EXIT = -3;
    protected final static int LABEL_STOP = -2;
    protected final static int LABEL_NULL = -1;
    protected final static int main = 0;

    protected int generateRecordsFromPgmFile(boolean runWithDatabase) throws Exception {
        return generateRecordsFromPgmFile(null, runWithDatabase, null);
    }

    /**
     * Collects table entries (from a database select or from files), then for each non-excluded
     * entry loads its field definitions into the shared F and T arrays and runs processArray.
     * Always returns 0.
     */
    protected int generateRecordsFromPgmFile(Notifier notifier, boolean runWithDatabase, File definitionFileComponent) throws Exception {
        counter = 0;
        jVar V_d_exclusions = jVarFactory.get();
        jVar V_d_tabs_list = jVarFactory.get();
        jVar V_d_TAB = jVarFactory.get();
        jVar num_list = jVarFactory.get();
        int V_d_TEST6 = 0;
        // Binds _F and _T to their common blocks; the MAT and CALL_AT steps below work on these
        // shared arrays.
        INSERT__I__COMMON();
        PUTENV("OFS_SOURCE=GCS");
        set(V_d_tabs_list, "");
        // The session's no-database mode is the inverse of the flag.
        session.setRunWithoutDatabase(!runWithDatabase);
        set(V_d_exclusions, "PATCH.RELEASE");
        set(V_d_exclusions, -1, "DE.PHANTOM");
        if (runWithDatabase)
        {
            CALL_AT("JF.INITIALISE.CONNECTION");
            // The select builds the active list that READNEXT consumes below, one PGM.FILE key per
            // call.
            EXECUTE("SELECT F.PGM.FILE WITH TYPE EQ 'W' OR TYPE EQ 'H' OR TYPE EQ 'T' OR TYPE EQ 'U' OR TYPE EQ 'L'",
                    null, null, null, null, null, null);
            while (true)
            {
                // READNEXT V_d_TAB ELSE V_d_TAB = ''
                switch (READNEXT(V_d_TAB, null, null, null, null, 2))
                {
                // Outcome 1 is READNEXT's else branch when the list is exhausted; clearing the
                // entry lets the empty test below end the loop.
                case 1:
                    set(V_d_TAB, "");
                    break;
                }
                // UNTIL NOT(V_d_TAB)
                if (! boolVal(V_d_TAB))
                    break;
                // Counts the collected entries so the processing loop knows how many attributes to
                // read back.
                V_d_TEST6++;
                // V_d_tabs_list<-1> = V_d_TAB
                set(V_d_tabs_list, -1, 0, 0, V_d_TAB);
            }
        } else {
            set(_DataType_list,"Anything but something");
            set(_RUNNING_IN_TAFJ,"1");
            set(_V_d_FUNCTION, "GIMME SOME FIELDS");
            // Without a database, entries come from the files list in insertion order, as filled
            // by main, setTableToGenerate or addTable.
            for (String tab : getTableToGenerate()) {
                set(V_d_tabs_list, -1, 0, 0, tab);
                ++V_d_TEST6;
            }
        }
        for (int II = 1; II <= V_d_TEST6; II++) {
            set(V_d_TAB, get(V_d_tabs_list, II, 0, 0));
            // skip the excluded tables
            switch (LOCATE(V_d_TAB, V_d_exclusions, num_list, 2))
            {
            // Outcome 1 is LOCATE's not-found branch, so only entries absent from the exclusion
            // list (PATCH.RELEASE, DE.PHANTOM) are processed; found entries fall through
            // unprocessed.
            case 1:
                // an optional "(...)" suffix holds the linked table
                String v_d_TAB_name = V_d_TAB.toString().trim();
                String v_d_specific_field = null;
                // Example: "ABC(DEF)" gives i = 3 and j = 7, so the specific field is "DEF" and
                // the name is "ABC". This assumes the closing bracket is the last character, and a
                // bracket at position 0 is not split.
                int i = v_d_TAB_name.indexOf('(');
                if (i > 0) {
                    int j = v_d_TAB_name.length()-1;
                    v_d_specific_field = v_d_TAB_name.substring(i+1, j);
                    v_d_TAB_name = v_d_TAB_name.substring(0, i);
                }
                if (notifier != null) notifier.notify("[" + II + "/" + V_d_TEST6 + "] Processing " + v_d_TAB_name + " ...");
                // Clears both shared arrays so no field from the previous table survives into this
                // one.
                MAT(_F, "");
                MAT(_T, "");
            	 
            	try {
					// A fixed four-field layout is used for this one name instead of calling
					// EB.GET.FIELD.DEFINITIONS.
					if ("TAFJ.TEST.RECORD".equals(v_d_TAB_name)) {
						_F.aGet(new int[] { 1 }).set("FIELD1");
						_F.aGet(new int[] { 2 }).set("FIELD2");
						_F.aGet(new int[] { 3 }).set("XX.LOCAL.REF");
						_F.aGet(new int[] { 4 }).set("FIELD4");

						// Puts "4" in attribute 15 of T(2); processArray reads this as the
						// physical position of field 2.
						_T.aGet(new int[] { 2 }).set(15, 1, 1, "4", null);
					} else
                        CALL_AT("EB.GET.FIELD.DEFINITIONS", v_d_TAB_name, "LOAD");
					// TAB_name gets the trimmed name without the bracket suffix, while the raw
					// entry becomes the @Product value; the specific field becomes @LinkedTable.
					processArray(notifier, jVarFactory.get(v_d_TAB_name), v_d_specific_field, V_d_TAB.toString(), _F, _T, TYPE.Record, false, definitionFileComponent, null);
					// Display modes stop the JVM right after the first processed table, so later
					// entries are never reached.
					if (showLogical || showPhysical) {
                        System.exit(0);
					}
            	} catch (Exception e) {
                	// A failure in one table is reported and the loop moves on to the next entry.
                	if (notifier != null) notifier.notify(e.getMessage());
                	else System.err.println("Failed to process " + v_d_TAB_name + " : " + e);
				}

				break;
			}
		}
		return 0;
	}

    public int generateTableFromEbTableDefinition(String tableName) throws Exception {
        return generateTableFromEbTableDefinition(null, tableName);
    }

    /**
     * Reads one EB.TABLE.DEFINITION record and turns its field lists into a Table definition.
     * Returns 0 with no output if the file cannot be opened or the key is not found.
     */
    protected int generateTableFromEbTableDefinition(Notifier notifier, String tableName) throws Exception {
        jVar F_EB_TABLE_DEFINITION = jVarFactory.get();
        jVar EB_TABLE_DEFINITION = jVarFactory.get();
        String specificFieldsList = null;
        
        switch (OPEN(null, "F.EB.TABLE.DEFINITION", F_EB_TABLE_DEFINITION, null, 2))
        {
        case 1:
            return 0;
        } 
        switch (READ(EB_TABLE_DEFINITION, F_EB_TABLE_DEFINITION, tableName, null, 2))
        {
        case 1:
            return 0;
        } 
        jVar TABLE_NAME = jVarFactory.get();
        // Attribute 2 of the record becomes the @Product value.
        TABLE_NAME.set(get(EB_TABLE_DEFINITION, 2L, 0, 0));
        // Attribute 33 is passed on as a single string; processArray drops only a field whose name
        // equals this whole text.
        specificFieldsList = get(EB_TABLE_DEFINITION, 33L, 0, 0).toString();
    	// V_d_FM counts the values in attribute 23, and V_d_j counts those in attribute 35.
    	int j, V_d_FM = DCOUNT(get(EB_TABLE_DEFINITION, 23L, 0, 0), ConstantsBasic.VM).intValue(), 
		V_d_j = DCOUNT(get(EB_TABLE_DEFINITION, 35L, 0, 0), ConstantsBasic.VM).intValue();
        jVar TAB = jVarFactory.get();
        // The array holds the values of both lists back to back, so its size is their sum.
        DIM(TAB, op_add(V_d_FM,V_d_j));
        j=1;
		// Each name is value N of attribute 23 joined to value N of attribute 3; for example "XX."
		// with "NAME" gives "XX.NAME".
		for (int N=1; N<=V_d_FM; N++) {
            set(aGet(TAB,j), op_cat(get(EB_TABLE_DEFINITION, 23L, N, 0), get(EB_TABLE_DEFINITION, 3L, N, 0)));
            j++;
        }
		// The values of attribute 35 follow unchanged after the first list.
		for (int N=1; N<=V_d_j; N++) {
			set(aGet(TAB,j), get(EB_TABLE_DEFINITION, 35L, N, 0));
            j++;
        }
        
        // No T array is passed, so no physical order is collected for this path.
        processArray(notifier, jVarFactory.get(tableName), null, TABLE_NAME.toString(), TAB, null, TYPE.Table, false, null, specificFieldsList);
        return 0;
    }

    /**
     * Builds the ordered name list from the dimensioned array TAB and the physical positions from
     * T15. It adds an audit block if none is present, then prints the result or compiles it.
     */
    private void processArray(Notifier notifier, jVar TAB_name, String specificField, String tableName, jVar TAB, jVar T15, TYPE type, boolean readOnly, File definitionFileComponent, String specificFieldsList) throws Exception {

        // INMAT gives the dimensioned size (500 for the shared arrays), but the loop also stops at
        // the first empty entry.
        int V_d_FM = INMAT(TAB).intValue();
        List<String> le = new ArrayList<String>();
        boolean XX = false;
        List<String> physicalOrder = new ArrayList<String>();

        for (int index=1; index<=V_d_FM && boolVal(op_ne(aGet(TAB, index),"")); index++) {
            String fld = aGet(TAB, index).toString();
            if (T15 != null) {
                // physical position of the field, if any
                String phyPos = get(aGet(T15, index), 15L, 0, 0).toString();
                if (phyPos.length() > 0) {
                    try {
                        int pos = Integer.parseInt(phyPos);
                        // Stored as "index->position" text and split back into numbers by both
                        // display branches.
                        physicalOrder.add(index + "->" + pos);
                    } catch (NumberFormatException e) {
                        String msg = "Wrong physical order value for field " + fld + " in table " + TAB_name;
                        throw new Exception(msg);
                    }
                }
            }
            // A null list means nothing is dropped.
            if (specificFieldsList == null || !specificFieldsList.equals(fld)) {
                if (fld.equals(AuditFields.get(0))) {
                    // count the audit fields that follow in sequence
                    int k = 1;
                    // Counts how many entries starting at index match AuditFields in sequence; the
                    // ++k != 9 test stops the loop once all nine audit names have matched, so k
                    // never exceeds AuditFields.size(). The bound j <= V_d_FM includes the last
                    // slot.
                    for (int j = index + 1; j <= V_d_FM && aGet(TAB, j).toString().equals(AuditFields.get(j - index)) && ++k != 9; j++) {}
                    // More than seven consecutive matches count as the audit block. For example,
                    // RECORD.STATUS through AUDITOR.CODE with a different name after it gives k =
                    // 8, so eight audit names are added and AUDIT.DATE.TIME is absent. Because XX
                    // is set, the full nine are not appended later either.
                    if (k > 7) {
                        XX = true;
                        for (int i=0; i<k; i++) {
                            le.add(AuditFields.get(i)+"--audit");
                        }
                        // Together with the loop's own index++, this moves index to the first slot
                        // after the matched block.
                        index += k - 1;
                        continue;
                    }
                }
                // Any other name, including a lone RECORD.STATUS, is renamed if it ends with an
                // audit name.
                le.add(ensureNotAudit(fld));
            }
        }
        // Nothing is printed or compiled for an empty list.
        if (le.size() == 0) {
        	if (notifier != null) notifier.notify("No Field retrieved with EB.GET.FIELD.DEFINITIONS. : " + TAB_name.toString());
            return;
        }
        if (XX == false) {
        	// No audit block found: append the standard audit fields.
            for (String audit : AuditFields) {
                le.add(audit+"--audit");
            }
        } 
        File rslt = null;
		// The output jar is a relative file named after the component; for example "A.B.component"
		// gives "A_B.jar".
		if (definitionFileComponent != null) {
			String defFileBaseComponent = definitionFileComponent.getName();
			if (defFileBaseComponent.endsWith(".component")) defFileBaseComponent = defFileBaseComponent.substring(0, defFileBaseComponent.length()-".component".length());
			rslt = new File(defFileBaseComponent.replace('.', '_') + ".jar");
		}
        if (showLogical) {
            HashMap<Integer, Integer> physicalFields = new HashMap<Integer, Integer>();
            for (String x: physicalOrder) {
                int i = x.indexOf("->");
                int a = Integer.parseInt(x.substring(0,i));
                int b = Integer.parseInt(x.substring(i+2));
                physicalFields.put(a, b);
            }
            int p = 0;
            for (String x: le) {
                p++;
                // Map keys are TAB indices but are looked up by 1-based position in le; the two
                // can differ once a field is dropped or an audit block is collapsed.
                Integer v = physicalFields.get(p);
                System.out.println(p+" : " + x + (v != null? "( phy : "+v+")":""));
            }
            return;
        } else if (showPhysical) {
            // Twice the list length leaves room for positions beyond the number of fields.
            // Example: le = [A, B, C] with B at position 5 puts B in slot 4, A in slot 0 and C in
            // slot 1.
            String[] phyFields = new String[le.size()*2];
            HashMap<Integer, Integer> physicalFields = new HashMap<Integer, Integer>();
            for (String x: physicalOrder) {
                int i = x.indexOf("->");
                int a = Integer.parseInt(x.substring(0,i));
                int b = Integer.parseInt(x.substring(i+2));
                physicalFields.put(a, b);
            }

            String[] leArray = new String[le.size()];
            for (int i=0; i<le.size();i++)
                leArray[i]=le.get(i);
            // Fields with a physical position are pinned to slot position - 1 and removed from the
            // unplaced list.
            for (int p=0; p<leArray.length;p++) {
                Integer v = physicalFields.get(p+1);
                if (v != null) {
                    phyFields[v-1]=leArray[p];
                    leArray[p]= null;
                }
            }
            int i=0;
            // Unplaced fields keep their order and take the first free slot at or after the last
            // one filled; i only moves forward.
            for (int p=0; p<leArray.length;p++) {
                if (leArray[p]!=null) {
                    for (int j=i; j<phyFields.length;j++)
                        if (phyFields[j]==null){
                            i=j;
                            break;
                        }
                    phyFields[i]=leArray[p];
                    leArray[p]= null;
                }
            }
            int c = 0;
            // Each run of empty slots is printed as "< empty >" lines only when a field follows
            // it, so trailing empty slots print nothing. In the example above the output is A, C,
            // two empty lines, then B.
            for (String s: phyFields) {
                if (s==null)
                    c++ ;
                else {
                    for (int j=0;j<c; j++)
                        System.out.println("< empty >");
                    c=0;
                    System.out.println(s);
                }
            }
            return;
        }
		parseArrayAndCompile(TAB_name.toString(), specificField, le, physicalOrder, tableName, type, readOnly, rslt, definitionFileComponent);
    }

    /**
     * Adds ".REC" to a name that ends with any audit name, with XX. removed from the audit name
     * first. Examples: "INPUTTER" becomes "INPUTTER.REC", and "MY.CURR.NO" becomes
     * "MY.CURR.NO.REC".
     */
    private String ensureNotAudit(String str) {
        for ( String x: AuditFields) {
            if (x.startsWith("XX.")) x=x.substring(3);
            if (str.endsWith(x)) return str+".REC";
        }
        return str;
    }

    /**
     * Like init, but uses the headless configuration and creates no session.
     */
    private void initializeHeadLess() {
        Environment.loadHeadLessConfig(new String[0]);
        if (StaticContext.getInstance().packageJava == null) {
            StaticContext.getInstance().init(1, false, null);
        }
        bCompiler = new BasicCompiler();
    }

    public HashMap<String, Object> parseLocalTableAndCompile(String localTableName, String tableName, ArrayList<String> le, File definitionFileComponent) {
        return parseLocalTableAndCompile(localTableName, tableName, le, null, definitionFileComponent);
    }
    public HashMap<String, Object> parseLocalTableAndCompile(String localTableName, String tableName, ArrayList<String> le, ArrayList<String> p, File definitionFileComponent) {
    	return parseLocalTableAndCompile(localTableName, tableName, le, p, definitionFileComponent, true);
    }
    /**
     * Entry point for callers outside main. It sets up headless mode, compiles the given names and
     * always terminates. The returned map is empty on success and holds the exception under
     * "error" on failure.
     */
    public HashMap<String, Object> parseLocalTableAndCompile(String localTableName, String tableName, ArrayList<String> le, ArrayList<String> p, File definitionFileComponent, Boolean parseTable) {
        initializeHeadLess();
        HashMap<String, Object> rslt = new HashMap<String, Object>();
        try {
            logger.info("parseLocalTableAndCompile : " + localTableName +
                    ", " + le.toString() + ", " + (p != null ? p.toString() : "null") + "," + tableName + ", " + definitionFileComponent);
            ArrayList<String> l = new ArrayList<String>();
            for (String x : le) {
                // Underscores in incoming names become dots, so "MY_FIELD" is matched as
                // "MY.FIELD".
                l.add(x.replace('_', '.'));
            }
            // The given component file is passed in the output-file slot and null in the component
            // slot, so no Java target folder is derived here.
            parseArrayAndCompile(localTableName, null, l, p, tableName, parseTable ? TYPE.Table : TYPE.Record, false, definitionFileComponent, null);
        } catch (Exception e) {
            rslt.put("error", e);
        }
        terminate();
        return rslt;
    }
    
    /**
     * Same as the four-argument form with no component file.
     */
    public HashMap<String, Object> parseLocalTableAndCompile(String localTableName, String tableName, ArrayList<String> le) {
        return parseLocalTableAndCompile(localTableName, tableName, le, null);
    }
    
    /**
     * Resolves duplicate names, builds the FieldGroup tree and compiles the generated "complex"
     * text. Increments counter once per compiled definition; an empty list does nothing.
     */
    private void parseArrayAndCompile(String localTableName, String specTabName, List<String> le, List<String> p, String tableName, TYPE tableOrRecord, boolean readOnly, File rslt, File definitionFileComponent) throws Exception {
        boolean modeGenerateJava = StaticContext.getInstance().modeGenerateJava;
        String pathNameJava = StaticContext.getInstance().pathNameJava;
        if (le.size() > 0) {
        	int F_T_FM = le.size();
            List<String> fieldNames = new ArrayList<String>();
            HashSet<String> usedNamesWithIndex = new HashSet<String>();

        	for (int i=0; i < F_T_FM ; i++) {
        		String f = le.get(i);
                // The list ends at the first empty or "0" entry.
                if ((f.length()==0) || "0".equals(f)) break;
                if (f.equals(AuditFields.get(0))) {
                	// count the audit fields found at their expected positions
                	int auditCount = 1;
                	// The loop continues past non-matching entries and increments auditCount only
                	// for an entry equal to the audit name at its offset from i. It stops at the
                	// end of the list or when the count reaches 9.
                	for (int j = i + 1; j < F_T_FM && (!le.get(j).equals(AuditFields.get(j - i)) || ++auditCount != 9); j++) {}
                	if (auditCount > 7) {
                		for (int n=0; n<auditCount; n++) {
                			fieldNames.add(AuditFields.get(n)+"--audit");
                		}
                		i += auditCount - 1;
                		continue;
                	}
                }
            	// The extra prefix makes this name start with "XX.XX.", so the loop below turns it
            	// into a group of its own.
            	if (f.equals("XX.LOCAL.REF")) f="XX.XX.LOCAL.REF";
            	int cf = 0;
            	// Before checking for duplicates, three-character prefixes starting XX or LL are
            	// removed in two passes so that mixed chains are also stripped.
            	String s = f;
            	// First stripping down the LL* XX* COMBINES
            	for (int jj=0; jj<2; jj++) {
                	while (s.startsWith("XX")) s=s.substring(3);
                	while (s.startsWith("LL")) s=s.substring(3);
            	}
            	// Then clean the name from special chars and put a suffix if needed!
        		String base = s.replace(".", "");
        		String s1 = base;
            	while (usedNamesWithIndex.contains(s1)) s1= base+(++cf);
            	// Example: "XX.AMOUNT" and then "AMOUNT" both reduce to "AMOUNT"; the second is
            	// recorded as "AMOUNT1" and renamed "AMOUNT_1", which later becomes the field
            	// "_amount1".
            	if (cf>0) f = f +"_"+cf;
            	usedNamesWithIndex.add(s1);
            	fieldNames.add(f);
        	}
            
            if (fieldNames.size() == 0) return;
            List<FieldGroup> fieldGroups = new ArrayList<FieldGroup>();

            // The top group's name comes from the table name plus ".Record"; for example
            // "TAFJ.TEST.RECORD" gives "TafjTestRecordRecord".
            FieldGroup top = new FieldGroup(localTableName.toString()+".Record");
            top.setTopClass(true);
            fieldGroups.add(top);
            
            for (int fieldNameIdx = 0; fieldNameIdx < fieldNames.size(); fieldNameIdx++) {
                String f = fieldNames.get(fieldNameIdx);
                // Names starting "XX<" or "XX.XX." open a group; the index then jumps to the
                // group's last entry so the loop resumes after it.
                if (f.startsWith("XX<") || f.startsWith("XX.XX.")) {
                    FieldGroup fg = createGroup(fieldNames, fieldNameIdx, fieldGroups, 1);
                    top.fields.add(fg);
                    fieldNameIdx = fg.fm;
                } else {
                    boolean isMulti = false;
                    // An XX. or XX.LL. prefix marks a multi-valued field and is removed; for
                    // example "XX.INPUTTER--audit" becomes the multi-valued audit field
                    // "_inputter".
                    if (f.startsWith("XX.LL.")) {
                        isMulti = true;
                        f = f.substring("XX.LL.".length());
                    } else if (f.startsWith("XX.")) {
                        isMulti = true;
                        f = f.substring("XX.".length());
                    }
                    top.fields.add(new Field(f, isMulti));
                }
            }

            // Dots are removed to form the class name, so "A.B" becomes "AB".
            String className = localTableName.toString().replace(".", "");
            StringBuilder sb = new StringBuilder();
            sb.append("complex " + className).append("\n");
            sb.append("@" + tableOrRecord.name() + " " +localTableName.toString()  ).append("\n");
            if (specTabName != null) sb.append("@LinkedTable " +specTabName  ).append("\n");
            if (tableName != null && tableName.length()>0) sb.append("@Product " +tableName  ).append("\n");
            // The physical order is written as the list's text form, such as [2->4].
            if (p != null && p.size()>0) sb.append("@PhysicalOrder " +p.toString()  ).append("\n");
            sb.append("@Containment : byInsertion"  ).append("\n");
           	if (readOnly) {
               	sb.append("@ReadOnly"  ).append("\n");           		
           	} 
            sb.append("classes {").append("\n");
            top.createComplex(sb);


            StringBuilder aliases = new StringBuilder();
            // Builds alongside the definition a list of field names, each preceded by its
            // tab-separated group path, which the compiler receives as aliases.
            top.flatternView("", aliases);
            
            sb.append("}").append("\n");
            ByteArrayInputStream is = new ByteArrayInputStream(sb.toString().getBytes());
            CompilationResult compilationResult = new CompilationResult();
            File javaTargetFolder = null;
            // Java output goes two levels up from the component file only when that file sits in a
            // folder named Definition.
            if ((definitionFileComponent != null) && ("Definition".equals(definitionFileComponent.getParentFile().getName()))) javaTargetFolder = definitionFileComponent.getParentFile().getParentFile(); 
            bCompiler.compileDotComplex(is, compilationResult, true, modeGenerateJava, pathNameJava, null, rslt, javaTargetFolder, aliases);
            counter++;
            is.close();
        }
    }

    protected int getCount() {
        return counter;
    }

    @Override
    public jVar[] getParams() {
        return new jVar[0];
    }

    private String getLabelName(int label) {
        return "";
    }

    /**
     * One generated attribute. Its name is "_" plus a camel-cased form whose first letter stays
     * lowercase, and a "--audit" suffix marks it as an audit field.
     */
    class Field {
        String name = "";
        boolean isMulti = false;
        final boolean isAudit;
        
        Field(String fieldName, boolean isMulti) throws Exception {
            if (fieldName.endsWith("--audit")) {
                fieldName = fieldName.substring(0, fieldName.length()- "--audit".length());
                isAudit = true;
            } else isAudit = false;
            // A leading digit gets an "X" in front; for example "1ST.DATE" becomes "_x1stDate".
            if (fieldName.charAt(0) >= '0' && fieldName.charAt(0) <= '9') fieldName= "X" + fieldName;
            name = "_"+camelCase(fieldName);
            this.isMulti = isMulti;
        }

        public String getType() {
            return isAudit ? "auditfield" : "field";
        }

        public String toString() {
            return name;
        }

        /**
         * Lowercases the name, drops each character outside A-Z, a-z and 0-9, and upper-cases the
         * letter after a dropped run; "CURR.NO" gives "currNo".
         */
        private String camelCase(String name) {
            char [] X = new char[name.length()];
            String s1 = name.toLowerCase();
            int p = 0;
            boolean up=false;
            for (char c : s1.toCharArray()) {
                if (!isLetterOrDigit(c)) up = true;
                else {
                    if (up) {
                        up=false;
                        c = Character.toUpperCase(c);
                    }
                    X[p++]=c;
                }
            }
            return new String(X,0,p);
        }
    }

    /**
     * Pairs a field name with a physical position, which is -1 when built without one.
     */
    class FieldAndPhysicalPosition {
        private int position = -1;
        private final String field;
        
        FieldAndPhysicalPosition(String fieldName, int p) {
            field = fieldName;
            position = p;
        }

        FieldAndPhysicalPosition(String fieldName) {
            field = fieldName;
        }
    }

    /**
     * ASCII-only test; any other character, including a non-ASCII letter, counts as a separator.
     */
    private static boolean isLetterOrDigit(char c) {
  		if (c >= 'a' && c <= 'z') return true;
		if (c >= 'A' && c <= 'Z') return true;
		if (c >= '0' && c <= '9') return true;
        return false;
    }

    /**
     * A group of fields emitted as its own class. fields holds Field and nested FieldGroup objects
     * in order, and fm is the index of the last name the group used.
     */
    class FieldGroup {
        String name = "";
        List<Object> fields = new ArrayList<Object>();
        int fm = 0;
        private boolean isTopClass = false;

        /**
         * Leading XX. and LL. prefixes are removed before naming.
         */
        FieldGroup(String fieldName) throws Exception {
            while(fieldName.startsWith("XX.")) fieldName = fieldName.substring("XX.".length());
            while(fieldName.startsWith("LL.")) fieldName = fieldName.substring("LL.".length());
            if (fieldName.charAt(0) >= '0' && fieldName.charAt(0) <= '9') fieldName= "X" + fieldName;
            name = camelCase(fieldName);
        }

        /**
         * Same as Field's conversion except that the first letter is also upper-cased; "D.TOP"
         * gives "DTop".
         */
        private String camelCase(String name) {
            char [] X = new char[name.length()];
            String s1 = name.toLowerCase();
            int p = 0;
            boolean up=true;
            for (char c : s1.toCharArray()) {
                if (!isLetterOrDigit(c)) up = true;
                else {
                    if (up) {
                        up=false;
                        c = Character.toUpperCase(c);
                    }
                    X[p++]=c;
                }
            }
            return new String(X,0,p);
        }

        public String toString() { return name; }
        
        /**
         * Writes this class, then each nested group's class after the closing brace, so nested
         * classes appear depth-first after their parent. The top class has no "Class" suffix.
         */
        public void createComplex(StringBuilder sb) {
            sb.append("    ").append(name);
            if (!isTopClass)
                sb.append("Class");
            sb.append("\n    {").append("\n");
            for (Object o : fields) {
                if (o instanceof Field) {
                    Field f = (Field) o;
                    sb.append("        ").append(f.name).append(" : ").append(f.getType()).append(f.isMulti ? " * \n" : "\n");
                } else if (o instanceof FieldGroup) {
                    FieldGroup fg = (FieldGroup) o;
                    // A nested group appears in its parent as a multi-valued link named "_" plus
                    // the group name, pointing to the group's class.
                    sb.append("        _").append(fg.name).append(" -> ").append(fg.name).append("Class").append(" * \n");
                }
            }
            sb.append("    }").append("\n\n");
            for (Object o : fields) {
                if (o instanceof FieldGroup) {
                    ((FieldGroup) o).createComplex(sb);
                }
            }
        }

        public void flatternView(String indent, StringBuilder sb) {
            for (Object o : fields) {
                if (o instanceof Field) {
                    String name = ((Field) o).name;
                    if (name.startsWith("_")) name = name.substring(1);
                    sb.append(indent).append(name).append("\n");
                } else if (o instanceof FieldGroup) {
                	final FieldGroup fg = (FieldGroup) o;
                	int _indent_len = indent.length();
                	// The group's name and a tab are added for its subtree and cut off again
                	// afterwards, so later siblings keep the parent's prefix.
                	indent += fg.name + "\t";
                    fg.flatternView(indent, sb);
                    indent = indent.substring(0, _indent_len );
                }
            }
        }

		public final boolean isTopClass() {
			return isTopClass;
		}

		public final void setTopClass(boolean isTopClass) {
			this.isTopClass = isTopClass;
		}
    }

    /**
     * Builds one group starting at fieldNameIdx and returns it with fm set to the last index it
     * consumed. The first three characters of each name are the group marker: "XX<" opens, "XX>"
     * closes and "XX>XX>" closes two levels. At deeper levels one outer three-character marker is
     * removed first.
     */
    private FieldGroup createGroup(List<String> fieldNames, int fieldNameIdx, List<FieldGroup> fieldGroups, int level) throws Exception {
    	
        String f = fieldNames.get(fieldNameIdx);
        // A group started by "XX.XX." holds only its first field, as the early return below shows;
        // "XX.XX.LOCAL.REF" gives group LocalRef with the single multi-valued field "_localRef".
        boolean isParentAnOccurenceGroup = f.startsWith("XX.XX.");
        if (level > 1) f = f.substring(3);
        f = f.substring(3);
        // A nested opener gets a ".TOP" suffix; for example "XX<XX<D" names the outer group "DTop"
        // and recurses at the same index for the inner group "D".
        if (f.startsWith("XX<")) f = f.substring(3) + ".TOP";
        FieldGroup fg = new FieldGroup(f);
        fieldGroups.add(fg);

        for (int fie = fieldNameIdx; fie < fieldNames.size(); fie++) {
            String fn = fieldNames.get(fie);
            // A name without an XX prefix ends the group; fm is set one before it so the caller's
            // next step lands on that name.
            if (!fn.startsWith("XX")) {
                 fg.fm = fie-1;
                 return fg;
            }
        	if (level > 1) fn = fn.substring(3);
            String xxGroup = fn.substring(0,3);
            fn = fn.substring(3);
            if (fn.startsWith("XX<")) {
                FieldGroup f1 = createGroup(fieldNames, fie, fieldGroups, level+1);
                fg.fields.add(f1);
                fie = f1.fm;
                fg.fm = f1.fm;
                // After an inner group returns, a double closer at its last index also ends this
                // group.
                if (fieldNames.get(fie).startsWith("XX>XX>")){
                	fg.fm = fie;
                    return fg;
                }
             } else {
                 boolean isMulti = false;

                 if (fn.startsWith("XX.LL.")) {
                     isMulti = true;
                     fn = fn.substring("XX.LL.".length());
                 } else if (fn.startsWith("XX.")) {
                     isMulti = true;
                     fn = fn.substring("XX.".length());
                 } else if (fn.startsWith("XX>")) {
                     isMulti = true;
                     fn = fn.substring("XX>".length());
                     xxGroup = "XX>";
                 } 
                 fg.fields.add(new Field(fn, isMulti));
                 if (xxGroup.equals("XX>") || isParentAnOccurenceGroup) {
                     fg.fm = fie;
                     return fg;
                 }
            }
        }
        return fg;
    }

    /**
     * Binds each shared common block only while its field is still null. F and T are dimensioned
     * to 500 entries only when the session reports that the block still needs initialising, and
     * the flag is then cleared so the next binding skips that step.
     */
    public int INSERT__I__COMMON() {
        if (_F == null) {
            _F = session
                    .getCommonNamed("THE.GLOBUS.COMMON", 4, _F, "F");
            if (_F.getNeedCommonInit())
                DIM(_F, 500);
            _F.setNeedCommonInit(false);

        }

        if (_T == null) {
            _T = session
                    .getCommonNamed("THE.GLOBUS.COMMON", 11, _T, "T");
            if (_T.getNeedCommonInit())
                DIM(_T, 500);
            _T.setNeedCommonInit(false);

        }

        if (_V_d_FUNCTION == null)
            _V_d_FUNCTION = session.getCommonNamed("THE.GLOBUS.COMMON",
                    36, "V$FUNCTION");
        if (_RUNNING_IN_TAFJ == null)
            _RUNNING_IN_TAFJ = session.getCommonNamed("GLOBUS1", 32,
                    "RUNNING.IN.TAFJ");

        if (_DataType_list == null)
            _DataType_list = session.getCommonNamed(
                    "DataTypeCommon", 0, "DataType.list");

        return 0;
    }

    /**
     * Progress and error callback; when it is null, progress is not reported and only record
     * failures go to standard error.
     */
    public abstract class Notifier {
        public abstract void notify(String message);
    }

    /**
     * Table entries for the no-database record run, in the same "NAME" or "NAME(LINKED)" form as
     * database entries.
     */
    final List<String> files = new ArrayList<String>();
    

    /**
     * Replaces the whole list with the given entries.
     */
    public void setTableToGenerate(List<String> allPgm) {
    	files.clear();
    	files.addAll(allPgm);
    }
    
    public void addTable(String pgm) {
    	files.add(pgm);
    }

    private List<String> getTableToGenerate() {
    	return files;
    }
}

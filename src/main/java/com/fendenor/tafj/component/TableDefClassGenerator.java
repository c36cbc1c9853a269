package com.fendenor.tafj.component;

import com.fendenor.tafj.common.BasicFile;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.dynArray.DynArray;
import com.fendenor.tafj.component.parser.TableDefJsonHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TableDefClassGenerator {

    private final File sourceFile;
    private final JSONArray fields;
	private final String tableName;
	private final String prefix;
	private final String ID_F;
	private final String ID_N;
	private final String ID_T;
	private final String ID_CONCATFILE;
	private final String ID_CHECKFILE;
    private final String componentName;

    private enum ARRAY_TYPE {
        T, N, F, CONSTANTS, ID, CHECKFILE, CONCATFILE
    }

    private enum FILE_CONTROL_FIELDS {
        description(1, true),
        product(2),
        SUFFIXES(3, true),
        CLASSIFICATION(6),
        SUB_PRODUCT(7),
        BRANCH_FILE(10),
        PC_FILE(11),
        LOC_REF_MASTER(13),
        SIM_REQD(14),
        DELETE_HISTORY(15),
        DL_DATE_FIELD(16, true),
        IMP_CHOICE_TYPE(17),
        OVERRIDE_SCHEMA(18);

        private final int position;
        private final boolean isEnum;

        private FILE_CONTROL_FIELDS(int position) {
            this.position = position;
            this.isEnum = false;
        }

        private FILE_CONTROL_FIELDS(int position, boolean isEnum) {
            this.position = position;
            this.isEnum = isEnum;
        }

        @Override
        public String toString() {
            return this.name().replace("_", ".");
        }
    }

    private enum PGM_FILE_FIELDS {
        pgmType(1),
        SCREEN_TITLE(2, true),
        ADDITIONAL_INFO(3),
        BATCH_JOB(4, true),
        pgmProduct(5),
        pgmSubProduct(6),
        pgmDescription(7, true),
        APPL_FOR_SUBR(8, true),
        ACTIVATION_FILE(9),
        MT_KEY_COMPONENT(10),
        MT_KEY_FILE(11),
        REC_VERIFY(12),
        BYPASS_SEL(13),
        BULK_NO(14),
        JOB_RATING(15),
        TABLE_DEFINITION(16),
        SAMPLE_COUNT(17),
        ACTIVATION_FILENAME(18);

        private final int position;
        private final boolean isEnum;

        private PGM_FILE_FIELDS(int position) {
            this.position = position;
            this.isEnum = false;
        }

        private PGM_FILE_FIELDS(int position, boolean isEnum) {
            this.position = position;
            this.isEnum = isEnum;
        }

        @Override
        public String toString() {
            return this.name().replace("_", ".");
        }
    }

    private enum JSON_FIELDS {
        type(ARRAY_TYPE.T, -1),
        businessType(ARRAY_TYPE.T, 1, BUSINESS_TYPE.class),
        in2Type(ARRAY_TYPE.T, 1),
        enume(ARRAY_TYPE.T, 2, true),
        ebLookupId(ARRAY_TYPE.T, 2),
        range(ARRAY_TYPE.T, 2),
        typeModifiers(ARRAY_TYPE.T, 2),
        inputAccess(ARRAY_TYPE.T, 3),
        mask(ARRAY_TYPE.T, 4),
        alignment(ARRAY_TYPE.T, 5),
        hook(ARRAY_TYPE.T, 6),
        ebApiId(ARRAY_TYPE.T, "hook", 6, 1),
        otherValidation(ARRAY_TYPE.T, "hook", 6, 2),
        removeAt(ARRAY_TYPE.T, "hook", 6, 3, "YES"),
        isAtMandatory(ARRAY_TYPE.T, "hook", 6, 4, "YES"),
        ensureRoutineExists(ARRAY_TYPE.T, "hook", 6, 5, "YES"),
        recurrenceParams(ARRAY_TYPE.T, 6),
        useMachineDate(ARRAY_TYPE.T, 6),
        t6Params(ARRAY_TYPE.T, 6),
        t7Params(ARRAY_TYPE.T, 7),
        isImageUpload(ARRAY_TYPE.T, 7, "IMAGE"),
        defaultSelected(ARRAY_TYPE.T, 7),
        isTextarea(ARRAY_TYPE.T, 7, "TEXT"),
        expansionAccess(ARRAY_TYPE.T, 8),
        dynamicBehaviour(ARRAY_TYPE.T, 9),
        ebFormatType(ARRAY_TYPE.T, 10),
        isMultiValidate(ARRAY_TYPE.T, 10, "MULTI.VALIDATE"),
        enumDisplay(ARRAY_TYPE.T, 11, true),
        clearValueOnOpen(ARRAY_TYPE.T, 12, "CLEAR"),
        t12Params(ARRAY_TYPE.T, 12),
        preventCopy(ARRAY_TYPE.T, 13, "NOCOPY"),
        physicalPosition(ARRAY_TYPE.T, 15),
        consentManagement(ARRAY_TYPE.T, 18),
        t18Params(ARRAY_TYPE.T, 18),
        checkfileName(ARRAY_TYPE.CHECKFILE, 1),
        ignoreCheckfileErrors(ARRAY_TYPE.CHECKFILE, 3, "IGNORE"),
        minLength(ARRAY_TYPE.N, -1),
        maxLength(ARRAY_TYPE.N, -1),
        checkField(ARRAY_TYPE.N, -1),
        preserveLeadingZeros(ARRAY_TYPE.N, -1),
        preserveWhitespace(ARRAY_TYPE.N, -1),
        name(ARRAY_TYPE.ID, -1),
        prefix(ARRAY_TYPE.ID, -1),
        mvGroup(ARRAY_TYPE.F, -1),
        svGroup(ARRAY_TYPE.F, -1),
        isLanguageField(ARRAY_TYPE.F, -1),
        customComponentName(ARRAY_TYPE.CONSTANTS, -1),
        customInsertName(ARRAY_TYPE.CONSTANTS, -1),
        constantName(ARRAY_TYPE.CONSTANTS, -1),
        constantValue(ARRAY_TYPE.CONSTANTS, -1),
        concatfileType(ARRAY_TYPE.CONCATFILE, 1),
        concatfileName(ARRAY_TYPE.CONCATFILE, 2);

        final int MVPos;
        final int SVPos;
        final boolean isList;
        final String subObject;
        final Class clType;
        final String valueForTrue;
        final ARRAY_TYPE arrayType;

        JSON_FIELDS(ARRAY_TYPE at, int mv, int sv) {
            MVPos = mv;
            SVPos = sv;
            this.isList = false;
            this.clType = null;
            this.valueForTrue = null;
            this.arrayType = at;
            this.subObject = null;
        }

        JSON_FIELDS(ARRAY_TYPE at, String subObject, int mv, int sv) {
            MVPos = mv;
            SVPos = sv;
            this.isList = false;
            this.clType = null;
            this.valueForTrue = null;
            this.arrayType = at;
            this.subObject = subObject;
        }

        JSON_FIELDS(ARRAY_TYPE at, int mv, int sv, String valueForTrue) {
            MVPos = mv;
            SVPos = sv;
            this.isList = false;
            this.clType = null;
            this.valueForTrue = valueForTrue;
            this.arrayType = at;
            this.subObject = null;
        }

        JSON_FIELDS(ARRAY_TYPE at, String subObject, int mv, int sv, String valueForTrue) {
            MVPos = mv;
            SVPos = sv;
            this.isList = false;
            this.clType = null;
            this.valueForTrue = valueForTrue;
            this.arrayType = at;
            this.subObject = subObject;
        }

        JSON_FIELDS(ARRAY_TYPE at, int mv) {
            MVPos = mv;
            SVPos = 0;
            this.isList = false;
            this.clType = null;
            this.valueForTrue = null;
            this.arrayType = at;
            this.subObject = null;
        }

        JSON_FIELDS(ARRAY_TYPE at, int mv, String valueForTrue) {
            MVPos = mv;
            SVPos = 0;
            this.isList = false;
            this.clType = null;
            this.valueForTrue = valueForTrue;
            this.arrayType = at;
            this.subObject = null;
        }

        JSON_FIELDS(ARRAY_TYPE at, int mv, Class clType) {
            MVPos = mv;
            SVPos = 0;
            this.isList = false;
            this.clType = clType;
            this.valueForTrue = null;
            this.arrayType = at;
            this.subObject = null;
        }

        JSON_FIELDS(ARRAY_TYPE at, int mv, int sv, boolean isList) {
            MVPos = mv;
            SVPos = sv;
            this.isList = isList;
            this.clType = null;
            this.valueForTrue = null;
            this.arrayType = at;
            this.subObject = null;
        }

        JSON_FIELDS(ARRAY_TYPE at, int mv, boolean isList) {
            MVPos = mv;
            SVPos = 0;
            this.isList = isList;
            this.clType = null;
            this.valueForTrue = null;
            this.arrayType = at;
            this.subObject = null;
        }

        @Override
        public String toString() {
            if (this.name().equals("enume"))
                return "enum";
            else return this.name();
        }
    }

    private enum BUSINESS_TYPE {
        amount("AMT"),
        rate("R"),
        date("D"),
        complex(""),
        alpha("AA"),
        alphanumeric("A"),
        ANY("ANY"),
        any("ANY"),
        numeric(""),
        account("ANT"),
        currency("CCY"),
        customer("CUS"),
        password("PASSWD"),
        period("PERIOD"),
        range("RANGE"),
        enume("enum");

        final String value;

        BUSINESS_TYPE(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    String localReferenceField = "{\"type\": \"string\", \"mvGroup\": \"LOCAL.REF\", \"maxLength\": 35}";
    String overrideField = "{\"type\": \"string\", \"mvGroup\": \"OVERRIDE\", \"maxLength\": 35}";

    String auditFields = "" +
            "";


    private boolean needEBTemplate = false;
    private int[][] LPMatrix = new int[][]{};
    private int LPMatrixSize = 0;

    private JSONObject tableProperties = null;


    private static <T extends Enum<T>> String getValue(Class<T> clType, String valueName)
    {
        Iterator<T> clValues = EnumSet.allOf(clType).iterator();
        while (clValues.hasNext()){
            Enum n = clValues.next();
            if (n.name().equals(valueName))
                return n.toString();
        }
        return valueName;
    }

    public String getTableName() {
		return this.tableName;
	}

	public String getComponentName() {
		return this.componentName;
	}

    public TableDefClassGenerator(BasicFile file) throws Exception {
        this.sourceFile = file.getFile();
        String json = new String(file.loadOriginalContents());
        if (!json.trim().startsWith("{")) {
            throw new Exception(sourceFile.getName() + " is not a proper table Definition.");
        }
        File target = sourceFile.getAbsoluteFile().getParentFile();
        while (target != null) {
            if (target.getName().equals("Definition")) {
                target = target.getParentFile();
                break;
            }
            target = target.getParentFile();
        }
        while (target != null && target.getName().equals(".")) {
            target = target.getParentFile();
        }
        if (target != null) {
            this.componentName = target.getName();
        } else {
            this.componentName = "unresolved";
        }


        TableDefJsonHelper jsonHelper = new TableDefJsonHelper();

        jsonHelper.parseTableDef(json);
        JSONObject table = jsonHelper.getTable();
        JSONObject idField = jsonHelper.getIdField();
        JSONArray fields = jsonHelper.getFields();
        this.tableProperties = jsonHelper.getTableProperties();

        if (idField != null)
            validateJson(idField);
        this.fields = fields;

        this.tableName = jsonHelper.getTableName();
        this.prefix = table != null ? table.optString("prefix") : "";
        this.ID_F = idField != null ? idField.optString("name") : "";
        this.ID_N = idField != null ? processNArray(idField) : "";
        this.ID_T = idField != null ? processArray(ARRAY_TYPE.T, idField, -1) : "";
        this.ID_CHECKFILE = idField != null ? processArray(ARRAY_TYPE.CHECKFILE, idField, -1) : "";
        this.ID_CONCATFILE = idField != null ? processArray(ARRAY_TYPE.CONCATFILE, idField, -1) : "";
    }

    private void validateJson(JSONObject jsonObject) {
        Set keys = jsonObject.keySet();
        for (Iterator i = keys.iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            if (key.equals("enum"))
                key = "enume";
            try {
                JSON_FIELDS.valueOf(key);
            } catch (IllegalArgumentException e) {
                System.out.println("What should I do with : '" + key + "' in " + jsonObject.toString(2));
            }
        }
    }

    private void processOneField(MutableInteger counter, String fieldName, List<Field> F, JSONObject field, StringBuilder java, StringBuilder tafc) {
        validateJson(field);
        Field f = new Field(fieldName, field.optString("mvGroup"), field.optString("svGroup"), field.optBoolean("isLanguageField"));
        int maxCounter = 0;
        while (F.contains(f)) {
            maxCounter++;
            f.name = fieldName + ".dup" + maxCounter;
        }
        F.add(f);
        int counterValue = counter.incrementAndGet();

        String N = processNArray(field);
        if (N.length() > 0) {
            tafc.append("            N(").append(counterValue).append(") = ").append(tafcVal(N)).append("\n");
            java.append("        tdr.setN(").append(counterValue).append(", \"").append(N).append("\");").append("\n");
        }
        String T = processArray(ARRAY_TYPE.T, field, counterValue);
        if (T.length() > 0) {
            if (T.startsWith("ebLookup\uf8fe")) {
                int secondFM = T.indexOf("\uf8fe", 9);
                String lookupID = null;
                String toInsert = "";
                if (secondFM > 9) {
                    lookupID = T.substring(9, secondFM);
                    toInsert = "\uf8fe" + T.substring(secondFM);
                } else {
                    lookupID = T.substring(9);
                }
                tafc.append("            LOOKUP.ID=").append(tafcVal(lookupID)).append("\n");
                tafc.append("            LOOKUP.TO.MERGE=").append(tafcVal(toInsert)).append("\n");
                tafc.append("            RESOLVED.LOOKUP=\"\"\n");
                tafc.append("            GOSUB RESOLVE.LOOKUP\n");
                tafc.append("            T(").append(counterValue).append(") = RESOLVED.LOOKUP\n");

                java.append("        tdr.setT(").append(counterValue).append(", tdr.lookupList(\"").append(lookupID).append("\", \"").append(toInsert).append("\"));\n");
            } else {
                tafc.append("            T(").append(counterValue).append(") = ").append(tafcVal(T)).append("\n");
                java.append("        tdr.setT(").append(counterValue).append(", \"").append(T).append("\");").append("\n");
            }
        }

        String CheckFile = processArray(ARRAY_TYPE.CHECKFILE, field, -1);
        if (CheckFile.length() > 0) {
            tafc.append("            CHECKFILE(").append(counterValue).append(") = ").append(tafcVal(CheckFile)).append("\n");
            java.append("        tdr.setCheckfile(").append(counterValue).append(", \"").append(CheckFile).append("\");").append("\n");
        }
        String ConcatFile = processArray(ARRAY_TYPE.CONCATFILE, field, -1);
        if (ConcatFile.length() > 0) {
            tafc.append("            CONCATFILE(").append(counterValue).append(") = ").append(tafcVal(ConcatFile)).append("\n");
            java.append("        tdr.setConcatfile(").append(counterValue).append(", \"").append(ConcatFile).append("\");").append("\n");
        }
    }

    public ByteArrayOutputStream generateSource(String id) {
        String className = id.replace('.', '_');
        StringBuilder tafc = new StringBuilder();
        StringBuilder java = new StringBuilder();
        java.append("package com.fendenor.t24;").append("\n");
        java.append("\n");
        java.append("import com.fendenor.tafj.common.jSession;\n");
        java.append("import com.fendenor.tafj.runtime.TableDefRuntime;\n");
        java.append("import com.fendenor.tafj.common.jVar;\n");
        java.append("import com.fendenor.tafj.common.jVarFactory;\n");
        java.append("\n");
        java.append("/**").append("\n");
        java.append(" * This class is automatically generated and compiled when compiling a .table file (json structure).").append("\n");
        java.append(" * please do not modify.").append("\n");
        java.append(" */").append("\n");
        java.append("public class TableDef_").append(className).append(" {").append("\n");
        java.append("    final static int NULL_INT = Integer.MIN_VALUE;").append("\n");
        tafc.append("* *****************************************************************************\n")
                .append("*\n")
                .append("* THIS FILE HAS BEEN AUTO-GENERATED WHILE COMPILING ").append(id).append(".table\n")
                .append("*\n")
                .append("* PLEASE DO NOT EDIT\n")
                .append("*\n")
                .append("* Creation Date : ").append(new SimpleDateFormat().format(new Date())).append("\n")
                .append("*").append("* ****************************************************************************\n\n");
        tafc.append("SUBROUTINE TableDef.").append(id).append("(REQUEST.TYPE, RESULT, INT.RESULT)").append("\n");
        tafc.append("\n");
        tafc.append("    $INSERT I_COMMON\n");
        tafc.append("\n");
        tafc.append("    LOOKUP.ID = ''\n");
        tafc.append("    LOOKUP.TO.MERGE = ''\n");
        tafc.append("\n");
        tafc.append("    BEGIN CASE\n");


        tafc.append("        CASE REQUEST.TYPE = 1 ;* return PGM.FILE\n");
        tafc.append("            RESULT=''\n");
        tafc.append("            INT.RESULT = 0\n");

        java.append("    public static jVar getPgmFile(jSession session){").append("\n");
        java.append("        jVar ret = jVarFactory.get();").append("\n");
        for (PGM_FILE_FIELDS f : PGM_FILE_FIELDS.values()) {
            if (f.isEnum) {
                JSONArray vals = this.tableProperties.optJSONArray(f.toString());
                if (vals != null)
                    for (int i = 0; i < vals.length(); i++) {
                        String v = vals.optString(i);
                        if (v != null && v.length() > 0) {
                            tafc.append("            RESULT<").append(f.position).append(",").append((i + 1)).append("> = ").append(tafcVal(v)).append("\n");
                            java.append("        ret.set(" + f.position + ", " + (i + 1) + ", NULL_INT, \"" + javaVal(v) + "\", null);").append("\n");
                        }
                    }
            } else {
                String v = this.tableProperties.optString(f.toString());
                if (v != null && v.length() > 0) {
                    tafc.append("            RESULT<").append(f.position).append("> = ").append(tafcVal(v)).append("\n");
                    java.append("        ret.set(" + f.position + ", NULL_INT, NULL_INT, \"" + javaVal(v) + "\", null);").append("\n");
                }
            }
        }
        java.append("        return ret;").append("\n");
        java.append("    }").append("\n");


        tafc.append("        CASE REQUEST.TYPE = 2 ;* return FILE.CONTROL\n");
        tafc.append("            RESULT=''\n");
        tafc.append("            INT.RESULT = 0\n");

        java.append("    public static jVar getFileControl(jSession session){").append("\n");
        java.append("        jVar ret = jVarFactory.get();").append("\n");

        for (FILE_CONTROL_FIELDS f : FILE_CONTROL_FIELDS.values()) {
            if (f.isEnum) {
                JSONArray vals = this.tableProperties.optJSONArray(f.toString());
                if (vals != null)
                    for (int i = 0; i < vals.length(); i++) {
                        String v = vals.optString(i);
                        if (v != null && v.length() > 0) {
                            tafc.append("            RESULT<").append(f.position).append(",").append((i + 1)).append("> = ").append(tafcVal(v)).append("\n");
                            java.append("        ret.set(" + f.position + ", " + (i + 1) + ", NULL_INT, \"" + javaVal(v) + "\", null);").append("\n");
                        }
                    }
            } else {
                String v = this.tableProperties.optString(f.toString());
                if (v != null && v.length() > 0) {
                    if (v.contains("'")) {
                        tafc.append("            RESULT<").append(f.position).append("> = \"").append(v).append("\"\n");
                    } else {
                        tafc.append("            RESULT<").append(f.position).append("> = '").append(v).append("'\n");
                    }
                    java.append("        ret.set(" + f.position + ", NULL_INT, NULL_INT, \"" + javaVal(v) + "\", null);").append("\n");
                }
            }
        }

        java.append("        return ret;").append("\n");
        java.append("    }").append("\n");

        tafc.append("        CASE REQUEST.TYPE = 3 ;* populate F,N & T arrays\n");
        tafc.append("            RESULT=''\n");

        java.append("    /**").append("\n");
        java.append("     * Populate the F, N, T, CHECKFILE and CONCATFILE arrays. Using the EB.SystemTables component at runtime.").append("\n");
        java.append("     * @param session").append("\n");
        java.append("     * @throws Exception").append("\n");
        java.append("     */").append("\n");
        java.append("    public static int loadTableDefinition(jSession session) throws Exception {").append("\n");
        java.append("        TableDefRuntime tdr = TableDefRuntime.getInstance(session);");
        java.append("\n");
        java.append("        // Set the ID informations ").append("\n");

        tafc.append("            ID.F = ").append(tafcVal(this.ID_F)).append("\n");
        tafc.append("            ID.N = ").append(tafcVal(this.ID_N)).append("\n");
        tafc.append("            ID.T = ").append(tafcVal(this.ID_T)).append("\n");
        tafc.append("            ID.CONCATFILE = ").append(tafcVal(this.ID_CONCATFILE)).append("\n");
        tafc.append("            ID.CHECKFILE = ").append(tafcVal(this.ID_CHECKFILE)).append("\n");

        java.append("        tdr.setIdF(\"").append(this.ID_F).append("\");").append("\n");
        java.append("        tdr.setIdN(\"").append(this.ID_N).append("\");").append("\n");
        java.append("        tdr.setIdT(\"").append(this.ID_T).append("\");").append("\n");
        java.append("        tdr.setIdConcatfile(\"").append(this.ID_CONCATFILE).append("\");").append("\n");
        java.append("        tdr.setIdCheckfile(\"").append(this.ID_CHECKFILE).append("\");").append("\n");

        java.append("\n");

        tafc.append("            MAT F = \"\"\n");
        tafc.append("            MAT N = \"\"\n");
        tafc.append("            MAT T = \"\"\n");
        tafc.append("            MAT CHECKFILE = \"\"\n");
        tafc.append("            MAT CONCATFILE = \"\"\n");

        java.append("        // Clear all arrays").append("\n");
        java.append("        tdr.clearF();").append("\n");
        java.append("        tdr.clearN();").append("\n");
        java.append("        tdr.clearT();").append("\n");
        java.append("        tdr.clearCheckfile();").append("\n");
        java.append("        tdr.clearConcatfile();").append("\n");
        java.append("\n");

        java.append("        // Populate arrays ").append("\n");

        final List<Field> F = new ArrayList<Field>();
        final MutableInteger counter = new MutableInteger(0);

        this.fields.forEach(rawField -> {

            final JSONObject field = (JSONObject) rawField;
            String name = JSONObject.getNames(field)[0];
            if ("localReferenceField".equals(name))
                processOneField(counter, "LOCAL.REF", F, new JSONObject("{\"type\": \"string\", \"mvGroup\": \"LOCAL.REF\", \"maxLength\": 35, \"businessType\": \"A\"}"), java, tafc);
            else if ("overrideField".equals(name))
                processOneField(counter, "OVERRIDE", F, new JSONObject("{\"type\": \"string\", \"mvGroup\": \"OVERRIDE\", \"maxLength\": 35, \"inputAccess\": \"NOINPUT\", \"businessType\": \"A\"}"), java, tafc);
            else if ("auditFields".equals(name)) {
                processOneField(counter, "RECORD.STATUS", F, new JSONObject("{\"type\": \"string\", \"maxLength\": 6, \"businessType\": \"STAT\", \"inputAccess\": \"NOINPUT\"}"), java, tafc);
                processOneField(counter, "CURR.NO", F, new JSONObject("{\"type\": \"string\", \"maxLength\": 6, \"inputAccess\": \"NOINPUT\"}"), java, tafc);
                processOneField(counter, "INPUTTER", F, new JSONObject("{\"type\": \"string\", \"maxLength\": 100, \"mvGroup\": \"INPUTTER\", \"businessType\": \"A\", \"inputAccess\": \"NOINPUT\"}"), java, tafc);
                processOneField(counter, "DATE.TIME", F, new JSONObject("{\"type\": \"string\", \"maxLength\": 15, \"mvGroup\": \"DATE.TIME\", \"businessType\": \"RELTIME\", \"inputAccess\": \"NOINPUT\", \"mask\": \"RDD DD  DD ##:##\"}"), java, tafc);
                processOneField(counter, "AUTHORISER", F, new JSONObject("{\"type\": \"string\", \"maxLength\": 100, \"businessType\": \"A\", \"inputAccess\": \"NOINPUT\"}"), java, tafc);
                processOneField(counter, "CO.CODE", F, new JSONObject("{\"type\": \"string\", \"maxLength\": 11, \"businessType\": \"A\", \"inputAccess\": \"NOINPUT\", \"mask\": \"R##-###-####\", \"checkfileName\": \"COMPANY\"}"), java, tafc);
                processOneField(counter, "DEPT.CODE", F, new JSONObject("{\"type\": \"string\", \"maxLength\": 4, \"inputAccess\": \"NOINPUT\", \"checkfileName\": \"DEPT.ACCT.OFFICER\"}"), java, tafc);
                processOneField(counter, "AUDITOR.CODE", F, new JSONObject("{\"type\": \"string\", \"maxLength\": 16, \"businessType\": \"A\", \"inputAccess\": \"EXTERN\"}"), java, tafc);
                processOneField(counter, "AUDIT.DATE.TIME", F, new JSONObject("{\"type\": \"string\", \"maxLength\": 15, \"businessType\": \"RELTIME\", \"inputAccess\": \"EXTERN\", \"mask\": \"RDD DD  DD ##:##\"}"), java, tafc);
            } else
                processOneField(counter, name, F, field.getJSONObject(name), java, tafc);
        });

        processFArray(F); // Computing prefix

        counter.set(0);
        for (Field field : F) {
            int counterValue = counter.incrementAndGet();
            tafc.append("            F(").append(counterValue).append(") = ").append(tafcVal(field.getFullName())).append("\n");
            java.append("        tdr.setF(").append(counterValue).append(", \"").append(field.getFullName()).append("\");").append("\n");
        }
        tafc.append("            INT.RESULT = ").append(counter.intValue()).append("\n");

        java.append("        return ").append(counter.intValue()).append(";\n");
        java.append("    }").append("\n");

        java.append("}").append("\n");


        ByteArrayOutputStream _java = new ByteArrayOutputStream();
        try {
            _java.write(java.toString().getBytes("UTF-8"));
            _java.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        tafc.append("    END CASE\n");

        tafc.append("RETURN\n");
        tafc.append("\n");
        tafc.append("RESOLVE.LOOKUP:\n");
        tafc.append("        RESOLVED.LOOKUP = LOOKUP.ID\n");
        tafc.append("        CALL EB.LOOKUP.LIST(RESOLVED.LOOKUP)\n");
        tafc.append("        FOR I = 1 TO DCOUNT(LOOKUP.TO.MERGE, @FM)\n");
        tafc.append("            TO.MERGE = LOOKUP.TO.MERGE<I>\n");
        tafc.append("            IF TO.MERGE THEN\n");
        tafc.append("                RESOLVED.LOOKUP<I> = TO.MERGE\n");
        tafc.append("            END\n");
        tafc.append("        NEXT\n");
        tafc.append("    RETURN\n");
        tafc.append("END\n");

        try {
            generateTAFCArtifacts(id, tafc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return _java;
    }

    private String tafcVal(String arg) {
        String cote = "'";
        String val;

        if (arg.contains("'")){
            val = "\"" + arg + "\"";
            cote = "\"";
        }
        else
            val = "'" + arg + "'";

        return val
                .replace(ConstantsBasic.sFM, cote + ": @FM :" + cote)
                .replace(ConstantsBasic.sVM, cote + ": @VM :" + cote)
                .replace(ConstantsBasic.sSM, cote + ": @SM :" + cote)
                .replace(cote + cote + ": @", " @");
    }

    private String javaVal(String arg) {
        return arg.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * @param id
     * @param tafc
     * @throws Exception
     */
    private void generateTAFCArtifacts(String id, StringBuilder tafc) throws Exception {
        ComponentGenerationFolderResolver builder = new ComponentGenerationFolderResolver().resolve(this.sourceFile, getComponentName(), false);
        FileOutputStream b = new FileOutputStream(new File(builder.getFolder(), "TableDef." + id + ".b"));
        ByteArrayOutputStream _tafc = new ByteArrayOutputStream();
        try {
            b.write(tafc.toString().getBytes("UTF-8"));
            b.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            b.close();
        }
    }

    private String processNArray(JSONObject field) {
        String preserveWhitespace = field.optString("preserveWhitespace");
        String preserveLeadingZeros = field.optString("preserveLeadingZeros");
        String maxLength = field.optString("maxLength");
        StringBuilder N = new StringBuilder().append(preserveWhitespace).append(preserveLeadingZeros).append(maxLength);
        String minLength = field.optString("minLength");
        String checkfield = field.optString("checkField");
        if (minLength.length() > 0 || checkfield.length() > 0) {
            N.append(".").append(minLength);
            if (checkfield.length() > 0)
                N.append(".").append(checkfield);
        }
        return N.toString().trim();
    }

    private String processArray(ARRAY_TYPE parsedArray, JSONObject field, int fieldPosition) {

        validateJson(field);

        DynArray res = new DynArray();
        for (JSON_FIELDS jfield : JSON_FIELDS.values()) {
            if (jfield.arrayType != parsedArray)
                continue;
            if (jfield.MVPos == -1)
                continue;

            String value = null;
            JSONObject f2 = null;

            if (jfield.subObject != null) {
                f2 = field.optJSONObject(jfield.subObject);
                if (f2 == null)
                    continue;
            } else {
                f2 = field;
            }

            if (parsedArray == ARRAY_TYPE.T && jfield == JSON_FIELDS.ebLookupId)
                needEBTemplate = true;


            if (jfield.isList) {
                StringBuilder sb = new StringBuilder();

                Object obj = f2.opt(jfield.toString());
                if (obj == null || !(obj instanceof JSONArray)) {
                    value = obj != null ? obj.toString() : null;
                } else {
                    JSONArray array = (JSONArray) obj;
                    if (array != null)
                        for (int i = 0; i < array.length(); i++) {
                            String v = array.optString(i);
                            if (i > 0)
                                sb.append('_');
                            sb.append(v);
                        }
                    value = sb.toString();
                }
            } else if (jfield.valueForTrue != null) {
                if (f2.optBoolean(jfield.toString())) {
                    value = jfield.valueForTrue;
                } else {
                    value = "";
                }
            } else {
                Object obj = f2.opt(jfield.toString());
                if (obj == null)
                    value = "";
                else if (obj instanceof JSONArray) {
                    JSONArray array = (JSONArray) obj;
                    for (int i = 0; i < array.length(); i++) {
                        if (array.getString(i).length() > 0 || i > 0)
                            res.set(array.getString(i), jfield.MVPos, (i + 1), 0);
                    }
                    value = "";
                } else
                    value = obj.toString();
            }
            if (value != null && value.length() > 0) {
                if (jfield.clType != null) {
                    if ("enum".equals(value))
                        value = "enume";
                    value = getValue(jfield.clType, value).toString();
                }
                if (value.length() > 0)
                    res.set(value, jfield.MVPos, jfield.SVPos, 0);
            }
        }
        return res.toString().trim();
    }

    /**
     * This method update the F array and compute labels.
     *
     * @param F
     */
    private void processFArray(List<Field> F) {
        String lastMVGroup = null;
        String lastSVGroup = null;
        for (int i = 0; i < F.size(); i++) {
            Field fi = F.get(i);
            String mvGroup = fi.getMVGroup();
            String svGroup = fi.getSVGroup();
            String prefix = "";
            if (mvGroup != null) {
                if (i < F.size() - 1 && mvGroup.equals(F.get(i + 1).getMVGroup())) {
                    if (mvGroup.equals(lastMVGroup))
                        prefix = "XX-";
                    else
                        prefix = "XX<";
                } else {
                    if (mvGroup.equals(lastMVGroup)) {
                        prefix = "XX>";
                    } else {
                        prefix = "XX.";
                    }
                }
                if (svGroup != null) {
                    if (i < F.size() - 1 && svGroup.equals(F.get(i + 1).getSVGroup())) {
                        if (svGroup.equals(lastSVGroup))
                            prefix += "XX-";
                        else
                            prefix += "XX<";
                    } else {
                        if (svGroup.equals(lastSVGroup))
                            prefix += "XX>";
                        else
                            prefix += "XX.";
                    }
                }
            }
            if (fi.isLanguage)
                prefix += "LL.";
            fi.setPrefix(prefix);
            lastMVGroup = mvGroup;
            lastSVGroup = svGroup;
        }
    }

    private class Field {
        private String name;
        private final String MVGroup;
        private final String SVGroup;
        private final boolean isLanguage;
        private String prefix = "";

        private Field(String name, String MVGroup, String SVGroup, boolean isLanguage) {
            this.name = name.replace("\\", "\\\\").replace("\"", "\\\"");
            this.MVGroup = MVGroup.length() > 0 ? MVGroup : null;
            this.SVGroup = SVGroup.length() > 0 ? SVGroup : null;
            this.isLanguage = isLanguage;
        }

        private String getMVGroup() {
            return this.MVGroup;
        }

        private String getSVGroup() {
            return this.SVGroup;
        }

        private void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        private String getFullName() {
            return this.prefix + this.name;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Field)
                return ((Field) o).name.equals(this.name);
            else
                return false;
        }
    }

    class MutableInteger {
        int val = 0;

        private MutableInteger(int i) {
            this.val = i;
        }

        private int incrementAndGet() {
            return ++val;
        }

        private void set(int i) {
            this.val = i;
        }

        private int intValue() {
            return val;
        }

    }
}

/*
 * Collects stubs for recorded subroutine calls in one shared instance and turns each stub into the
 * text of a test script stub definition. Names are first registered with addPotentialStubName.
 * addStub then keeps only calls whose name was registered and is not in EXCEPTIONS, while
 * createExceptionSubs adds fixed repeatable stubs for those excepted names. filterStubs merges
 * stubs of one name that only echo their inputs and drops duplicates. createStubDefinition renders
 * one stub, using dynArrayBuild for values and walkArray for dimensioned parameters. The stub
 * list, the name list and the used parameter names all live on the instance and build up across
 * calls; only the name list has a clear method.
 */
package com.fendenor.tafj.unittest;

import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class EASYQAConvertedDynamicStubsCreation {

    public static EASYQAConvertedDynamicStubsCreation INSTANCE = new EASYQAConvertedDynamicStubsCreation();//Singleton Pattern
    /**
     * Holds names in upper case, so addStub matches a call name regardless of its case; a name
     * added twice is kept twice.
     */
    private List<String> potentialStubNameList = new ArrayList<String>();
    /**
     * Stubs in the order they were accepted; addStub rejects one already present by equals, and
     * filterStubs removes entries from this same list.
     */
    private final List<tUnitTestStub> stubs = new ArrayList<tUnitTestStub>();
    private HashSet<String> componentSources = null;
    /**
     * Names that addPotentialStubName and addStub both skip; createExceptionSubs adds stubs for
     * them straight to the list instead, with test number -1.
     */
    static List<String> EXCEPTIONS = new ArrayList<String>();

    static {
        EXCEPTIONS.add("TPSLogging");
        EXCEPTIONS.add("SetServiceCommon");
        EXCEPTIONS.add("HandleServiceResponse");
        EXCEPTIONS.add("F.WRITE");
    }

    private EASYQAConvertedDynamicStubsCreation() {
    }

    public void createExceptionSubs() {
        // The test number -1 keeps createStubDefinition from writing a setTestNumber line, because
        // that line is only written for numbers of zero or more.
        tUnitTestStub subTPSLogging = new tUnitTestStub("TPSLogging", -1);
        jVar jv1 = jVarFactory.get("*");
        jVar jv2 = jVarFactory.get();
        jv1.setObject("any");
        // Four parameters are registered, and each reuses the same in and out jVar instances.
        subTPSLogging.addParam(jv1, jv2);
        subTPSLogging.addParam(jv1, jv2);
        subTPSLogging.addParam(jv1, jv2);
        subTPSLogging.addParam(jv1, jv2);
        subTPSLogging.setRepeatable();
        stubs.add(subTPSLogging);

        // No parameters are added, so this stub renders as just the separator, the addStub line
        // and the setRepeatable line.
        tUnitTestStub subSetServiceCommon = new tUnitTestStub("SetServiceCommon", -1);
        subSetServiceCommon.setRepeatable();
        stubs.add(subSetServiceCommon);

        tUnitTestStub subHandleServiceResponse = new tUnitTestStub("HandleServiceResponse", -1);
        jVar jv3 = jVarFactory.get("*");
        jv3.setObject("any");
        subHandleServiceResponse.addParam(jv3, jv2);
        subHandleServiceResponse.setRepeatable();
        stubs.add(subHandleServiceResponse);

        tUnitTestStub subFWrite = new tUnitTestStub("F.WRITE", -1);
        jVar jv4 = jVarFactory.get("*");
        jVar jv5 = jVarFactory.get("*");
        jv5.setObject("same");
        jv4.setObject("any");
        subFWrite.addParam(jv4, jv5);
        subFWrite.addParam(jv4, jv5);
        subFWrite.addParam(jv4, jv5);
        subFWrite.setRepeatable();
        stubs.add(subFWrite);
    }

    public List<tUnitTestStub> getStubs() {
        return stubs;
    }

    /**
     * Removes duplicate stubs of the same name.
     */
    public void filterStubs() {
        // Gathers distinct names: IntAndString.equals compares only the string, so the parameter
        // count stored here never keeps two stubs of the same name apart.
        List<IntAndString> filtersIn = new ArrayList<IntAndString>();

        for (tUnitTestStub s : stubs) {
            IntAndString pr = new IntAndString(s.getName(), s.getParams().size());
            if (!filtersIn.contains(pr)) {
                filtersIn.add(pr);
            }
        }

        for (IntAndString pr : filtersIn) {
            List<tUnitTestStub> removeFilter = new ArrayList<tUnitTestStub>();
            String name = pr.toString();
            List<tUnitTestStub> selectedStubs = new ArrayList<tUnitTestStub>();
            // Stays true only if every parameter of every stub with this name has an output of "*"
            // or an output equal to its input, that is, no stub of this name changes what it is
            // given.
            boolean inOut = true;

            for (tUnitTestStub s : stubs) {
                if (s.getName().equals(name)) {
                    selectedStubs.add(s);
                    List<tUnitTestStub.BeforeAfter> params = s.getParams();
                    for (tUnitTestStub.BeforeAfter param : params) {
                        if (!"*".equals(param.after.toString()) && !param.before.toString().equals(param.after.toString())) {
                            inOut = false;
                        }
                    }
                }
            }
            // When several such stubs exist, setting all their inputs and outputs to "*" makes
            // them alike, so the neighbour scan below can treat them as duplicates.
            if (inOut && selectedStubs.size() > 1) {
                System.out.println("            " + selectedStubs.size() + " stubs (" + name + ") are identical in / out");
                for (tUnitTestStub s : selectedStubs) {
                    List<tUnitTestStub.BeforeAfter> params = s.getParams();
                    for (tUnitTestStub.BeforeAfter param : params) {
                        param.before.set("*");
                        param.after.set("*");
                    }
                }
            }

            // Sort and comparison modes are set through static calls on tUnitTestStub, so each
            // step sets the mode it relies on just before it runs. The sort must place equal stubs
            // next to each other, because the scan below only compares neighbours.
            tUnitTestStub.setSortMode(tUnitTestStub.SORT_MODE.TEST_FROM_SMALLER);
            Collections.sort(selectedStubs);
            tUnitTestStub.setSortMode(tUnitTestStub.SORT_MODE.TEST_FROM_BIGGER);

            Iterator<tUnitTestStub> iter = selectedStubs.iterator();
            tUnitTestStub previous = null;
            tUnitTestStub.setCompMode(tUnitTestStub.COMPARISON_MODE.NO_TEST_NUM_EXACT);
            // Keeps the first stub of each run of equal neighbours and queues the rest for
            // removal; previous moves only when a stub differs, so for A, A, B, B the second A and
            // the second B are removed.
            while (iter.hasNext()) {
                tUnitTestStub s = iter.next();
                if (previous == null) {
                    previous = s;
                } else {
                    if (s.equals(previous)) {
                        removeFilter.add(s);
                    } else {
                        previous = s;
                    }
                }
            }
            tUnitTestStub.setCompMode(tUnitTestStub.COMPARISON_MODE.TEST_NUM_EXACT);
            //Delete the duplicates found above
            for (tUnitTestStub s : removeFilter) {
                // Removal looks the stub up with indexOf on the shared list, under the comparison
                // mode set just above, so the entry removed is the first one that mode finds
                // equal.
                int dex = stubs.indexOf(s);
                stubs.remove(dex);
            }
            tUnitTestStub.setCompMode(tUnitTestStub.COMPARISON_MODE.TEST_NUM_NO_OUT_PARAM);
        }

    }

    /**
     * For stubs of the given name, counts how often each output value occurs at parameter position
     * posin. If the most frequent value occurs at least twice, the input of every stub with that
     * output is set to "*". Returns stubs of other names first, then those of the given name; the
     * shared list keeps its order. Every stub of that name must have a parameter at posin.
     */
    private List<tUnitTestStub> filterOut(String name, int posin) {
        List<tUnitTestStub> selectedStubs = new ArrayList<tUnitTestStub>();
        List<IntAndString> filtersCount = new ArrayList<IntAndString>();

        for (tUnitTestStub s : stubs) {
            if (!s.getName().equals(name)) {
                selectedStubs.add(s);
            } else {
                tUnitTestStub.BeforeAfter param = s.getParams().get(posin);
                String val = param.after.toString();
                int idx = filtersCount.indexOf(new IntAndString(val, 0));
                if (idx >= 0) {
                    IntAndString pr = filtersCount.get(idx);
                    pr.inc();
                } else {
                    filtersCount.add(new IntAndString(val, 1));
                }
            }
        }
        // IntAndString sorts by count, largest first, so pr0 is the most frequent output value;
        // with counts X=1 and Y=3, Y comes first.
        Collections.sort(filtersCount);

        IntAndString pr0 = filtersCount.get(0);
        if (pr0.getValue() > 1) { //Most frequent output value occurs more than once
            for (tUnitTestStub s : stubs) {
                if (s.getName().equals(name)) {
                    tUnitTestStub.BeforeAfter param = s.getParams().get(posin);
                    if (param.after.toString().equals(pr0.toString())) {
                        param.before.set("*");
                    }
                    if (!selectedStubs.contains(s)) {
                        selectedStubs.add(s);
                    }
                }
            }
        } else {
            for (tUnitTestStub s : stubs) {
                if (s.getName().equals(name)) {
                    selectedStubs.add(s);
                }
            }
        }
        return selectedStubs;
    }

    /**
     * Pairs a string with a count. Equality looks only at the string, so indexOf and contains find
     * an entry by its value, and ordering is by count, highest first.
     */
    class IntAndString implements Comparable<IntAndString> {
        private int intValue = 0;
        private String stringValue = "";

        public IntAndString() {
        }

        public String toString() {
            return stringValue;
        }

        public IntAndString(String s, int i) {
            intValue = i;
            stringValue = s;
        }

        public int getValue() {
            return intValue;
        }

        public void inc() {
            intValue++;
        }

        public int compareTo(IntAndString o) {
            // Subtracting this count from the other's reverses numeric order, and signum reduces
            // the result to -1, 0 or 1.
            int diff = o.getValue() - intValue;
            return Integer.signum(diff);
        }

        public boolean equals(Object o) {
            if (o instanceof IntAndString) {
                return ((IntAndString) o).stringValue.equals(stringValue);
            }
            return false;
        }
    }

    ;

    /**
     * @param componentSources
     */
    public void setComponentSourceNames(HashSet<String> componentSources) {
        this.componentSources = componentSources;
    }

    /**
     * @return componentSources
     */
    public HashSet<String> getComponentSourceNames() {
        return componentSources;
    }

    /**
     * @param name
     */
    public void addPotentialStubName(String name) {
        // Checked against the name exactly as given, case-sensitively, before the name is
        // corrected or upper-cased.
        if (EXCEPTIONS.contains(name)) {
            return;
        }
        // The misspelled form is stored in the corrected spelling, the same correction addStub
        // applies, so a call recorded under either spelling finds it.
        if ("BankCodeService.determinBICFromNCC".equals(name)) {
            name = "BankCodeService.determineBICFromNCC";
        }
        potentialStubNameList.add(name.toUpperCase());
    }

    /**
     * Returns the List of potentialStubName
     *
     * @return potentialStubNameList
     */
    public List<String> getPotentialStubName() {
        return potentialStubNameList;
    }

    public void clearPotentialStubNames() {
        potentialStubNameList.clear();
    }

    /**
     * @param ov
     * @return
     */
    private String getVarDimensions(jVar ov) {
        // Wraps the dimension values in parentheses, or returns an empty string for a value
        // without elements. Example: an outer aSize of 4 whose element 1 has aSize 3, and below
        // that aSize 0, gives "(3,2)".
        if (ov.aSize() > 0) {
            StringBuilder rc = new StringBuilder("(");
            getVarDimensionsRecurs(ov, rc);
            rc.append(")");
            return rc.toString();
        } else {
            return "";
        }
    }

    /**
     * @param v
     * @param sb
     */
    private void getVarDimensionsRecurs(jVar v, StringBuilder sb) {
        // Each level adds aSize minus one and then descends into element 1 only, so the shape is
        // read from the first element at every level; a comma is added once text follows the
        // opening parenthesis.
        int size = v.aSize();
        if (size > 0) {
            if (sb.length() > 1) {
                sb.append(",");
            }
            sb.append(size - 1);
            getVarDimensionsRecurs(v.aGet(new int[]{1}), sb);
        }
    }

    /**
     * @param indices
     * @return
     */
    private String arrayToString(int[] indices) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < indices.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(indices[i]);
        }
        sb.append(")");
        return sb.toString();
    }

    abstract class arrayWalkerNotification {
        abstract void walk(int[] indices);
    }

    /**
     * Visits every index combination below the given dimensions.
     *
     * @param k
     * @param d
     * @param i
     * @param walker
     */
    private void walkArray(int[] k, int[] d, int i, arrayWalkerNotification walker) {
        // Works like an odometer: position i runs from its current value up to d[i] - 1, later
        // positions are reset to zero at each step, and the last position hands a copy to the
        // walker. With d = {2,3} and k all zero it visits (0,0), (0,1), (0,2), (1,0), (1,1),
        // (1,2). The loops leave k at its limits, so each walk needs a fresh zero array.
        for (; k[i] < d[i]; k[i]++) {
            for (int j = i + 1; j < k.length; j++) {
                // Resetting here is needed because a deeper loop leaves its position at its limit,
                // which would skip every later pass.
                k[j] = 0;
            }
            if (i < d.length - 1) {
                walkArray(k, d, i + 1, walker);
            } else {
                // The copy lets the walker change the indices without disturbing the loop
                // counters.
                walker.walk(k.clone());
            }
        }
    }

    /**
     * @param subName
     * @param in
     * @param out
     * @param testNumber
     */
    public void addStub(String subName, jVar[] in, jVar[] out, int testNumber) {
        //Correct the misspelled name
        if ("BankCodeService.determinBICFromNCC".equals(subName)) {
            subName = "BankCodeService.determineBICFromNCC";
        }
        // Only names registered through addPotentialStubName are recorded, and the comparison
        // ignores case because that list holds upper-case names.
        if (potentialStubNameList.contains(subName.toUpperCase())) {
            tUnitTestStub s = new tUnitTestStub(subName, testNumber);
            // out must hold at least as many entries as in; each out entry is paired with the
            // input at the same position.
            for (int paramIndex = 0; paramIndex < in.length; paramIndex++) {
                s.addParam(in[paramIndex], out[paramIndex]);
            }
            addStub(s);//Skipped if the name is in the exception list
        }
    }

    /**
     * @param stub
     */
    public void addStub(tUnitTestStub stub) {
        if (EXCEPTIONS.contains(stub.getName())) {
            return;
        }
        // Duplicates are judged by tUnitTestStub.equals, so a repeated call is kept once.
        if (!stubs.contains(stub)) {
            stubs.add(stub);
        }
    }

    /**
     * @param stub
     * @return
     */
    public String createStubDefinition(final tUnitTestStub stub) {

        final StringBuilder sb = new StringBuilder();

        List<tUnitTestStub.BeforeAfter> params = stub.getParams();

        sb.append("*************************************************\n");
        sb.append("    STUB = UTF.addStub(\"" + stub.getName() + "\")");
        sb.append("\n");
        if (stub.isRepeatable()) {
            sb.append("    UTF.setRepeatable(STUB)");
            sb.append("\n");
        }
        // A non-empty ETEXT sets every output parameter to "*" in the stub itself, not only in the
        // text, and adds a common-change line after the parameters.
        String etext = stub.getETEXT();
        for (int i = 0; i < params.size(); i++) {
            final jVar jvParamIn = params.get(i).before;

            final jVar jvParamOut = params.get(i).after;
            if (etext.length() > 0) {
                jvParamOut.set("*");
            }
            final String vdim = getVarDimensions(jvParamIn);

            // A dimension string is either empty or at least three characters long, such as "(3)",
            // so this branch handles array parameters.
            if ((vdim.length() > 2)) {
                // Each array parameter gets its own name for the whole run (stubParam, then
                // stubParam1, stubParam2), because nothing in this class empties uniqueNames.
                final String sParamName = getUniqueName("stubParam", "");

                sb.append("    DIM " + sParamName + ".in" + vdim);
                sb.append("\n");
                // The dimension text is parsed back into numbers to bound walkArray, so "(3,2)"
                // becomes {3,2}.
                String[] sdim = vdim.substring(1, vdim.length() - 1).split(",");
                int[] idim = new int[sdim.length];
                for (int i1 = 0; i1 < idim.length; i1++) {
                    idim[i1] = Integer.parseInt(sdim[i1]);
                }
                int[] j = new int[idim.length];
                walkArray(j, idim, 0, new arrayWalkerNotification() {
                    void walk(int[] indices) {
                        for (int i = 0; i < indices.length; i++) {
                            // Indices are shifted to start at 1 before the element is read and
                            // printed, so walking {3,2} reads (1,1) through (3,2).
                            indices[i]++;
                        }
                        jVar lv = jvParamIn.aGet(indices);
                        final String dumpval = lv.binDump();
                        // Unassigned elements and elements with an empty dump are left out, so
                        // only filled cells produce assignment lines.
                        if (lv.isAssigned() && dumpval.length() > 0) {
                            sb.append("    " + sParamName + ".in" + arrayToString(indices) + " = " + dynArrayBuild(dumpval));
                            sb.append("\n");
                        }
                    }
                }

                );
                sb.append("    DIM " + sParamName + ".out" + vdim);
                sb.append("\n");

                // A new zero array is required because the first walk leaves j at its limits.
                j = new int[idim.length];
                walkArray(j, idim, 0, new arrayWalkerNotification() {
                    void walk(int[] indices) {
                        for (int i = 0; i < indices.length; i++) {
                            indices[i]++;
                        }
                        jVar lv = jvParamOut.aGet(indices);
                        final String dumpval = lv.binDump();
                        if (lv.isAssigned() && dumpval.length() > 0) {
                            sb.append("    " + sParamName + ".out" + arrayToString(indices) + " = " + dynArrayBuild(dumpval));
                            sb.append("\n");
                        }
                    }
                }
                );

                sb.append("    UTF.addStubParam(STUB, " + sParamName + ".in, " + sParamName + ".out)");
                sb.append("\n");
            } else {
                String strParamIn = dynArrayBuild(jvParamIn.toString());
                String strParamOut = dynArrayBuild(jvParamOut.toString());
                // dynArrayBuild turns a bare * into "*" wrapped in double quotes, which becomes
                // UTF.any() for an input and UTF.same() for an output.
                if (("'*'".equals(strParamIn)) || ("\"*\"".equals(strParamIn))) {
                    strParamIn = "UTF.any()";
                }
                if (("'*'".equals(strParamOut)) || ("\"*\"".equals(strParamOut))) {
                    strParamOut = "UTF.same()";
                }
                strParamOut = strParamOut.replace("\n", "\\n").replace("\r", "\\r");
                sb.append("    UTF.addStubParam(STUB, " + strParamIn + ", " + strParamOut + ")");
                sb.append("\n");
            }
        }
        if (etext.length() > 0) {
            sb.append("    UTF.addStubCommonChange(STUB, ETEXT, \"" + etext + "\")");
            sb.append("\n");
        }
        // A negative test number, such as the -1 of the exception stubs, leaves this line out.
        if (stub.getTestNumber() >= 0) {
            sb.append("    UTF.setTestNumber(STUB, " + stub.getTestNumber() + ")");
            sb.append("\n");
        }
        return sb.toString();
    }

    List<String> uniqueNames = new ArrayList<String>();

    /**
     * @return unique object name
     */
    private String getUniqueName(String prefix, String suffix) {
        String name = "";
        int i = 0;

        name = prefix + suffix;
        // Tries the bare name first, then puts 1, 2 and so on between prefix and suffix until an
        // unused name is found; the result is recorded so later calls skip it.
        while (uniqueNames.contains(name)) {
            i++;
            name = prefix + Integer.toString(i) + suffix;
        }
        uniqueNames.add(name);
        return name;
    }

    //Returns a dynamic array expression built from the given value,
    //with marks and line breaks written as @FM, @VM, @SM, CHAR(10) and CHAR(13)
    private String dynArrayBuild(String s) {
        // Example: "AB", a field mark and then "C" give 'AB' : @FM : "C"; two marks in a row give
        // @FM : @FM; an empty input returns ''.
        final char[] src = s.toCharArray();
        final StringBuilder sb = new StringBuilder(src.length);
        final StringBuilder lit1 = new StringBuilder(src.length);
        // Holds the last quote character seen in the current segment; it is reset after each mark
        // and picks the quote used to wrap that segment.
        char quote = ' ';
        char lastQuote = 32;
        for (final char c : src) {
            if (c == '\'' || c == '\"') {
                quote = c;
            }
            // Each mark or line break ends the current literal: the literal, if there is one, is
            // written quoted, then the mark's name, joined by " : ".
            if (c == Constants.FM || c == Constants.VM || c == Constants.SM || c == '\n' || c == '\r') {
                if (sb.length() > 0) {
                    sb.append(" : ");
                }
                if (lit1.length() > 0) {
                    if (quote == '\'') {
                        sb.append('"').append(lit1).append('"');
                    } else {
                        sb.append('\'').append(lit1).append('\'');
                    }
                    if (sb.length() > 0) {
                        sb.append(" : ");
                    }
                }
                if (c == Constants.FM) {
                    sb.append("@FM");
                } else if (c == Constants.VM) {
                    sb.append("@VM");
                } else if (c == Constants.SM) {
                    sb.append("@SM");
                } else if (c == '\n') {
                    sb.append("CHAR(10)");
                } else if (c == '\r') {
                    sb.append("CHAR(13)");
                }
                quote = 32;
                lit1.setLength(0);
            } else {
                lit1.append(c); //Not a mark, then add it to literal
            }
        }
        if (lit1.length() > 0) {
            if (sb.length() > 0) {
                sb.append(" : ");
            }
            // The last segment is wrapped in the quote type it contained, with each inner
            // occurrence split out and joined as the other quote type; for it's this gives
            // 'it':"'":'s'.
            if (quote == '\'') {
                String literal = lit1.toString().replace("'", "':\"'\":'");
                sb.append('\'').append(literal).append('\'');
            } else {
                String literal = lit1.toString().replace("\"", "\":'\"':\"");
                sb.append('"').append(literal).append('"');
            }
        }
        if (sb.length() == 0) {
            return "''";
        }
        return sb.toString();
    }

}

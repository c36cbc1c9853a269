package com.fendenor.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.fendenor.api.exceptions.T24CoreException;
import com.fendenor.tafj.api.client.impl.jVarMinimum;
import com.fendenor.tafj.component.ComplexTypeClassGenerator;
import com.fendenor.tafj.javadoc.JavadocGenerator;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.tools.ToolProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Client API typed values: the conversions the published API and runtime make through
 * T24TypesConvertibleHelper, and the DynTreeWalker that turns dynamic arrays into JSON.
 */
class ApiTypesTest {

    /**
     * Separators of a dynamic array, outermost first: fields, values in a field, sub-values in a
     * value, as the walker tests split them.
     */
    private static final char FM = 0xF8FE, VM = 0xF8FD, SM = 0xF8FC;

    /** Shaped like the generated enumerations: the constant's value is its toString(). */
    enum Channel {
        /**
         * Values differ from the names, so a lookup by name can be told from one by value.
         */
        BRANCH("BR"), INTERNET("IB");

        final String value;

        Channel(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    @Test
    void argumentsRoundTripAsThePublishedApiPassesThem() {
        // in: the argument goes to jBC as its dynamic array; out: the jBC value is set back
        TStructure structure = new TStructure();
        // Uses all three separators, so the round trip checks each level.
        String record = "CUST1" + FM + "A" + VM + "B" + SM + "C";
        T24TypesConvertibleHelper.setDynArray(structure, record);
        T24TypesConvertibleHelper.storeObject(structure, "runtime");
        assertEquals(record, T24TypesConvertibleHelper.toDynArray(structure));
        assertEquals("runtime", T24TypesConvertibleHelper.getStoredObject(structure));

        TNumber amount = new TNumber();
        T24TypesConvertibleHelper.setDynArray(amount, "1250.50");
        assertEquals("1250.50", T24TypesConvertibleHelper.toDynArray(amount));

        TDate date = new TDate();
        // 2024 is a leap year, so this day exists; getMonth gives 2 for February, counting months
        // from 1.
        T24TypesConvertibleHelper.setJSONString(date, "20240229", null);
        assertEquals(2, date.getMonth());
        assertEquals("20240229", T24TypesConvertibleHelper.toDynArray(date));

        // list items and return values that are not typed pass as their text, null as ""
        assertEquals("plain", T24TypesConvertibleHelper.toDynArray("plain"));
        assertEquals("", T24TypesConvertibleHelper.toDynArray(null));

        assertSame(Channel.INTERNET, T24TypesConvertibleHelper.getEnumField(Channel.class, "IB"));
        assertThrows(IllegalArgumentException.class,
                () -> T24TypesConvertibleHelper.getEnumField(Channel.class, "INTERNET"));
    }

    @Test
    void conversionErrorsAndReadOnlyValues() {
        // a wrong date from jBC is kept, written back unchanged and carried as the value's error
        TDate date = new TDate();
        // February 2023 has 28 days, so day 31 does not exist.
        T24TypesConvertibleHelper.setDynArray(date, "20230231");
        assertEquals("20230231", T24TypesConvertibleHelper.toDynArray(date));
        assertNotNull(date.getRuntimeException());

        // a wrong number is refused and the value kept
        TNumber number = new TNumber(7);
        assertThrows(T24CoreException.class, () -> T24TypesConvertibleHelper.setDynArray(number, "12a"));
        assertEquals("7", T24TypesConvertibleHelper.toDynArray(number));
        // the exception prints its own message (code, class, text), as a log line does
        T24CoreException error = assertThrows(T24CoreException.class, () -> new TNumber().set("abc"));
        assertTrue(error.toString().contains("T24CoreException") && error.getMessage().endsWith(error.getShortMessage()), error.toString());

        // IN arguments are made unmodifiable; values that are not typed are ignored
        TString name = new TString("before");
        T24TypesConvertibleHelper.setIsUnmodifiable(name, true);
        T24TypesConvertibleHelper.setIsUnmodifiable("not typed", true);
        assertThrows(UnsupportedOperationException.class, () -> T24TypesConvertibleHelper.setDynArray(name, "after"));
        assertEquals("before", name.get());
    }

    @Test
    void aDateSetThroughTheApiReplacesAWrongOneOrIsRefused() {
        // a date set after a wrong one from jBC replaces it
        TDate date = new TDate();
        T24TypesConvertibleHelper.setDynArray(date, "20230231");
        // Calendar months count from 0, so MARCH is 2 in this call, yet the stored text reads
        // month 03.
        date.set(new GregorianCalendar(2024, Calendar.MARCH, 1));
        assertEquals("20240301", T24TypesConvertibleHelper.toDynArray(date));

        // a wrong day is refused and the date kept
        assertThrows(IllegalArgumentException.class, () -> date.set(2024, 2, 30));
        assertEquals("20240301", T24TypesConvertibleHelper.toDynArray(date));
    }

    @Test
    void localRefsAndListsKeepTheirText() {
        // a backslash before a letter is text, not an escape
        LocalRefClass localRef = new LocalRefClass();
        // The text is C, colon, backslash, new, backslash, rate; the backslash-n and backslash-r
        // pairs must stay two characters each.
        String values = "A" + VM + "C:\\new\\rate";
        T24TypesConvertibleHelper.setDynArray(localRef, values);
        assertEquals(values, T24TypesConvertibleHelper.toDynArray(localRef));

        // a list whose first entry is empty comes back from jBC as it went
        jVarMinimum jbcList = new jVarMinimum("");
        ListHelper.asJBCList(List.of("", "B"), jbcList);
        assertEquals(List.of("", "B"), ListHelper.populate(new ArrayList<String>(), jbcList, String.class));
    }

    @Test
    void walkerByValueSplitsFieldsValuesAndSubValues() {
        // The last field holds a quote and a backslash, which the JSON check below needs escaped.
        String record = "ID1" + FM + "x" + VM + "y" + SM + "z" + FM + "a\"b\\c";
        DynTreeWalker root = new DynTreeWalker(FM, record.toCharArray());

        // field takes a zero-based index.
        assertEquals("ID1", root.field(0).buildDynArray());

        DynTreeWalker list = root.field(1);
        List<String> values = new ArrayList<>();
        while (list.hasNext()) {
            values.add(list.toString());
            list.next();
        }
        assertEquals(List.of("x", "y" + SM + "z"), values);

        // a multi-value complex by value: one item per value, its fields are the sub-values
        DynTreeWalker items = root.field(1);
        // Item 1 is y, SM, z; its field 0 is y and its field 1 is z.
        items.makeMulti();
        assertEquals(2, items.size());
        assertEquals("z", items.get(1).field(1).buildDynArray());

        // past the last field: an empty field, not null
        DynTreeWalker missing = root.field(9);
        assertTrue(missing.hasNext());
        assertEquals("", missing.buildDynArray());

        // texts come escaped for a JSON string
        String json = "{\"f\": \"" + root.field(2).buildDynArray() + "\"}";
        assertEquals("a\"b\\c", new JSONObject(json).getString("f"));
    }

    @Test
    void walkerInsertionModeWalksAMultiValueGroupInstanceByInstance() {
        // fields 2 and 3 form a group: instance 1 = (a1, [b1, b2]), instance 2 = (a2, [c1])
        String record = "ID1" + FM + "a1" + VM + "a2" + FM + "b1" + SM + "b2" + VM + "c1";
        DynTreeWalker root = new DynTreeWalker(FM, record.toCharArray());
        DynTreeWalker id = root.nextField(0);
        DynTreeWalker single = root.nextField(-1);
        DynTreeWalker multi = root.nextField(-2);
        id.setInsertionMode(true);
        single.setInsertionMode(true);
        multi.setInsertionMode(true);
        assertEquals("ID1", id.toString());

        List<String> instances = new ArrayList<>();
        while (single.hasNextInsertion() || multi.hasNextInsertion()) {
            StringBuilder sb = new StringBuilder(single.toString()).append(':');
            // The inner loop walks the sub-values of the current value only; moveNextInsertion
            // then puts both walkers on the next value.
            while (multi.hasNextInsertion()) {
                sb.append(multi.toString()).append(',');
                multi.nextInsertion();
            }
            instances.add(sb.toString());
            single.moveNextInsertion(-1);
            multi.moveNextInsertion(-1);
        }
        // Every item appends a comma, so each instance ends with one.
        assertEquals(List.of("a1:b1,b2,", "a2:c1,"), instances);

        // the record's own single field is one unit
        id.moveNextInsertion(0);
        assertFalse(id.hasNextInsertion());

        // reset goes back to the first sub-value of the first value after the walk.
        multi.reset();
        assertEquals("b1", multi.toString());
    }

    @Test
    void walkerFromJsonIteratesItsAddedItems() {
        // as a typed record's setJSONString fills a list field: the array text, then its items
        JSONObject json = new JSONObject("{\"inputter\": [\"U1\", \"line1\\nline2\"]}");
        DynTreeWalker inputter = new DynTreeWalker(json.optString("inputter"));
        for (Object item : json.getJSONArray("inputter")) {
            inputter.add(new DynTreeWalker(item.toString()));
        }
        StringBuilder out = new StringBuilder("[");
        while (inputter.hasNextInsertion()) {
            out.append('"').append(inputter.toString()).append("\",");
            inputter.nextInsertion();
        }
        // The last comma becomes the closing bracket; this needs at least one item, which the two
        // here give.
        out.setCharAt(out.length() - 1, ']');
        assertEquals(json.getJSONArray("inputter").toList(), new JSONArray(out.toString()).toList());

        // a missing field is one empty value
        DynTreeWalker empty = new DynTreeWalker(json.optString("other"));
        assertTrue(empty.hasNext());
        assertEquals("", empty.toString());
        empty.next();
        assertFalse(empty.hasNext());
    }

    @Test
    void generatedComplexTypesRoundTripThroughTheHelper(@TempDir Path dir) throws Exception {
        // the generated classes use ComplexTypeHelper, which needs the runtime in the build
        assumeTrue(getClass().getClassLoader().getResource("com/fendenor/api/ComplexTypeHelper.class") != null,
                "ComplexTypeHelper is not built");
        ComplexTypeClassGenerator generator = new ComplexTypeClassGenerator(null,
                JavadocGenerator.INSTANCE(dir.toFile()), "TEST");
        // Compiles against this test's classpath so the generated sources resolve the API classes.
        List<String> args = new ArrayList<>(List.of("-nowarn", "-cp", System.getProperty("java.class.path"), "-d",
                dir.toString()));
        for (String definition : new String[] { "/api/Customer.complex", "/api/Deal.complex" }) {
            try (InputStream in = getClass().getResourceAsStream(definition)) {
                for (ComplexTypeClassGenerator.OneClass oc : generator.parse(in)) {
                    Path source = dir.resolve(oc.getClassName() + ".java");
                    Files.write(source, oc.getSource());
                    args.add(source.toString());
                }
            }
        }
        // A zero result means every source compiled; getSystemJavaCompiler needs a JDK, not a bare
        // runtime.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));

        // The test's class loader is the parent, so the generated classes share the helper classes
        // the test calls.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.toUri().toURL() }, getClass().getClassLoader())) {
            // by value: the list of phones is values, each phone's fields are sub-values
            String customerDyn = "John" + FM + "J" + VM + "Johnny" + FM + "mob" + SM + "123" + VM + "home" + SM + "456";
            JSONObject customer = roundTrip(loader, "com.fendenor.t24.api.complex.test.val.Customer", customerDyn);
            assertEquals("Johnny", customer.getJSONArray("nick").getString(1));
            assertEquals("456", customer.getJSONArray("phones").getJSONObject(1).getString("num"));

            // by insertion: each leg is one value of the code and amounts fields
            String dealDyn = "D1" + FM + "L1" + VM + "L2" + FM + "10" + SM + "20" + VM + "30" + FM + "OK";
            JSONObject deal = roundTrip(loader, "com.fendenor.t24.api.complex.test.ins.Deal", dealDyn);
            assertEquals("20", deal.getJSONArray("legs").getJSONObject(0).getJSONArray("amounts").getString(1));
            assertEquals("L2", deal.getJSONArray("legs").getJSONObject(1).getString("code"));
            assertEquals("OK", deal.getString("status"));
        }
    }

    /** dynamic array -> JSON -> dynamic array, as the runtime and the REST services convert. */
    private static JSONObject roundTrip(ClassLoader loader, String className, String dynArray) throws Exception {
        Class<?> type = loader.loadClass(className);
        // Each generated class needs a public no-argument constructor.
        Object fromDyn = type.getConstructor().newInstance();
        T24TypesConvertibleHelper.setDynArray(fromDyn, dynArray);
        // Checked after reading the dynamic array and again after the JSON pass, so a loss in
        // either direction fails.
        assertEquals(dynArray, T24TypesConvertibleHelper.toDynArray(fromDyn));
        String json = T24TypesConvertibleHelper.toJSONString(fromDyn);
        Object fromJson = type.getConstructor().newInstance();
        T24TypesConvertibleHelper.setJSONString(fromJson, json, null);
        assertEquals(dynArray, T24TypesConvertibleHelper.toDynArray(fromJson));
        return new JSONObject(json);
    }
}

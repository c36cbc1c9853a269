/*
 * Checks what the MongoDB walker leaves in a JQLtoSQLResult for jQL sentences. walk() lexes and
 * parses a sentence against a fixed dictionary of three fields, then walks the tree for the
 * MongoDB dialect. filter() returns only the filter JSON, after checking that BasicDBObject can
 * parse it. Tests compare the filter text, sort columns, sample, target list, table type and file
 * names with exact values.
 */
package com.fendenor.tafj.jql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.sql.Types;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import com.fendenor.tafj.basic.InternalCompilerException;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQLResult;
import com.fendenor.tafj.dataaccess.specific.MongodbSpecific;
import com.mongodb.BasicDBObject;

import antlr.CommonAST;

/**
 * jQL statements lexed and parsed by the project's lexer and parser, then walked for the MongoDB
 * dialect: the result carries what MongodbSpecific.executeSelectForNonXMLSchema and the conductor
 * read (collection, filter as JSON, sort fields, sample, target list) and the file verbs' names.
 */
class NonSQLWalkerTest {

	private static JQLtoSQLResult walk(String jql) throws Exception {
		// The dictionary maps JQL names to column names, so SHORT.NAME is filtered and sorted as
		// SHORT_NAME; AMOUNT is flagged numeric although its type is VARCHAR, and that flag is
		// what makes its comparisons convert to double.
		Hashtable<String, jQLColumn> columns = new Hashtable<String, jQLColumn>();
		columns.put("SECTOR", new jQLColumn("SECTOR", Types.VARCHAR));
		columns.put("SHORT.NAME", new jQLColumn("SHORT_NAME", Types.VARCHAR));
		jQLColumn amount = new jQLColumn("AMOUNT", Types.VARCHAR);
		amount.setNumeric(true);
		columns.put("AMOUNT", amount);
		jQLLexer lexer = new jQLLexer(new StringReader(jql));
		// The lexer, the parser and the walker all receive this same dictionary, so each of them
		// reads the field names alike.
		lexer.init(columns, null);
		jQLParser parser = new jQLParser(lexer);
		parser.init(columns);
		parser.jqlStatement(new jQLStatement());
		jQLNonSQLWalker walker = new jQLNonSQLWalker();
		// The walker is set up only after jqlStatement has parsed the sentence, because it takes
		// the parser's selectFactorCount and its AST.
		walker.init(null, null, jql, new MongodbSpecific(null), parser.selectFactorCount, columns, null);
		return walker.sqlStatement((CommonAST) parser.getAST());
	}

	private static String filter(String jql) throws Exception {
		String conditions = walk(jql).getPropertyS("NonSQLConditions");
		// the form MongodbSpecific parses
		BasicDBObject.parse(conditions);
		return conditions;
	}

	@Test
	void sselectGivesCollectionFilterSortAndSample() throws Exception {
		// Traced: two values for one EQ become an $or, AB... becomes a regular expression that
		// quotes AB and then allows .*, BY SHORT.NAME sorts on SHORT_NAME and then _id, and
		// SQLStatement holds just the collection name.
		JQLtoSQLResult r = walk("SSELECT FBNK.CUSTOMER WITH SECTOR EQ \"1001\" \"1002\" AND SHORT.NAME LIKE \"AB...\" BY SHORT.NAME SAMPLE 10 TO 3");
		assertEquals(26, r.verbCode);
		assertEquals("FBNK.CUSTOMER", r.getPropertyS("J4FileName"));
		assertEquals("FBNK_CUSTOMER", r.getPropertyS("OracleFileName"));
		assertEquals("FBNK_CUSTOMER", r.getPropertyS("SQLStatement"));
		assertEquals(TableType.TWO_COLUMN_JSON, r.getProperty("tableType"));
		assertEquals("{\"$and\": [{\"$or\": [{\"SECTOR\": \"1001\"}, {\"SECTOR\": \"1002\"}]}, "
				+ "{\"SHORT_NAME\": {\"$regularExpression\": {\"pattern\": \"^\\\\QAB\\\\E.*$\", \"options\": \"\"}}}]}",
				r.getPropertyS("NonSQLConditions"));
		assertEquals(Arrays.asList("SHORT_NAME", "_id"), r.getProperty("ORDERBY.COLUMNS"));
		assertEquals("10", r.getPropertyS("sample"));
		assertTrue(r.getPropertyB("saveList"));
		assertEquals(3, r.getPropertyI("saveInList"));
	}

	/**
	 * A trailing ] leaves the pattern unanchored at its end, so 10] matches any value that starts
	 * with 10.
	 */
	@Test
	void comparisonRules() throws Exception {
		// "]" and "[" are wildcards; NE over several values needs all of them to differ
		assertEquals("{\"SECTOR\": {\"$regularExpression\": {\"pattern\": \"^\\\\Q10\\\\E\", \"options\": \"\"}}}",
				filter("SELECT F WITH SECTOR EQ \"10]\""));
		assertEquals("{\"$and\": [{\"SECTOR\": {\"$ne\": \"1\"}}, {\"SECTOR\": {\"$ne\": \"2\"}}]}",
				filter("SELECT F WITH SECTOR NE \"1\" \"2\""));
		// numeric dict items compare as numbers, other fields as text
		assertEquals("{\"$expr\": {\"$gt\": [{\"$convert\": {\"input\": \"$AMOUNT\", \"to\": \"double\", \"onError\": null, "
				+ "\"onNull\": null}}, 100.0]}}", filter("SELECT F WITH AMOUNT GT 100"));
		// SECTOR is not flagged numeric, so 100 is compared as the text 100, while AMOUNT goes
		// through $convert with onError and onNull null before it meets 100.0; in MATCHES, 3N
		// becomes [0-9]{3}, the - is quoted, and 0A becomes [A-Za-z]*.
		assertEquals("{\"SECTOR\": {\"$gt\": \"100\"}}", filter("SELECT F WITH SECTOR > 100"));
		// an operator without a field compares the record key; MATCHES patterns
		assertEquals("{\"_id\": {\"$regularExpression\": {\"pattern\": \"^[0-9]{3}\\\\Q-\\\\E[A-Za-z]*$\", \"options\": \"\"}}}",
				filter("SELECT F MATCHES \"3N-0A\""));
		// a field alone is "not empty", NO field is "empty"
		assertEquals("{\"$and\": [{\"SECTOR\": {\"$nin\": [\"\", null]}}, {\"SHORT_NAME\": {\"$in\": [\"\", null]}}]}",
				filter("SELECT F WITH SECTOR AND WITH NO SHORT.NAME"));
		// BETWEEN keeps both bounds
		assertEquals("{\"$and\": [{\"SECTOR\": {\"$gte\": \"A\"}}, {\"SECTOR\": {\"$lte\": \"C\"}}]}",
				filter("SELECT F WITH SECTOR BETWEEN \"A\" \"C\""));
	}

	/**
	 * Parentheses keep the OR group as one element inside the $and, and NOT wraps its condition in
	 * a one-element $nor.
	 */
	@Test
	void groupingAndKeys() throws Exception {
		assertEquals("{\"$and\": [{\"SECTOR\": \"1\"}, {\"$or\": [{\"SHORT_NAME\": \"X\"}, {\"AMOUNT\": \"2\"}]}]}",
				filter("SELECT F WITH SECTOR EQ \"1\" AND ( SHORT.NAME EQ \"X\" OR AMOUNT EQ \"2\" )"));
		assertEquals("{\"$nor\": [{\"SECTOR\": \"1\"}]}", filter("SELECT F WITH NOT SECTOR EQ \"1\""));
		// dict items before WITH are the output columns of LIST
		assertEquals("{\"SECTOR\": \"1\"}", filter("LIST F SECTOR SHORT.NAME WITH SECTOR EQ 1"));
		// values after the file name are record keys
		assertEquals("{\"$or\": [{\"_id\": \"A1\"}, {\"_id\": \"B2\"}]}", filter("SELECT F \"A1\" \"B2\""));
		// With no conditions and no BY, both properties are absent (null) rather than empty.
		JQLtoSQLResult r = walk("SELECT F");
		assertNull(r.getProperty("NonSQLConditions"));
		assertNull(r.getProperty("ORDERBY.COLUMNS"));
	}

	@Test
	void unsupportedClausesFail() {
		// SAID, a field compared with another field, and SAVING each make walk() throw
		// InternalCompilerException.
		assertThrows(InternalCompilerException.class, () -> walk("SELECT F WITH SECTOR SAID \"ABC\""));
		assertThrows(InternalCompilerException.class, () -> walk("SELECT F WITH SECTOR EQ AMOUNT"));
		assertThrows(InternalCompilerException.class, () -> walk("SELECT F SAVING SECTOR"));
	}

	@Test
	void fileVerbs() throws Exception {
		// A dictionary file of TYPE=UD becomes a directory table, and its OracleFileName has no D_
		// prefix, unlike the SQLStatement of DELETE-FILE DICT below.
		JQLtoSQLResult r = walk("CREATE-FILE DICT F.NEW TYPE=UD");
		assertEquals(5, r.verbCode);
		assertTrue(r.getPropertyB("isDict"));
		assertEquals(TableType.DIRECTORY, r.getProperty("tableType"));
		assertEquals("F_NEW", r.getPropertyS("OracleFileName"));
		// Under this dialect TYPE=XML still gives a JSON table; READONLY=Y sets readOnly.
		r = walk("CREATE-FILE F.NEW TYPE=XML READONLY=Y");
		assertEquals(TableType.TWO_COLUMN_JSON, r.getProperty("tableType"));
		assertEquals("F_NEW", r.getPropertyS("SQLStatement"));
		assertTrue(r.getPropertyB("readOnly"));

		r = walk("DELETE-FILE DICT F.OLD");
		assertEquals(9, r.verbCode);
		assertEquals("D_F_OLD", r.getPropertyS("SQLStatement"));
		r = walk("CLEAR-FILE F.OLD");
		assertEquals(7, r.verbCode);
		assertEquals("F_OLD", r.getPropertyS("SQLStatement"));

		// Commas join keys into one group and a space starts the next, so K1,K2 K3 gives the
		// groups [K1, K2] and [K3].
		r = walk("COPY FROM F.A TO F.B K1,K2 K3 OVERWRITING");
		assertEquals("F_B", r.getPropertyS("OracleFileName_dest"));
		jQLOptionCopy o = (jQLOptionCopy) r.getProperty("copy.options");
		assertTrue(o.overwriting);
		assertArrayEquals(new String[] { "K1", "K2" }, o.fields.get(0));
		assertArrayEquals(new String[] { "K3" }, o.fields.get(1));
	}
}

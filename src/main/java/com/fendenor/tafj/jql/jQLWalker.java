/*
 * Turns a jQL statement tree from jQLParser into a JQLtoSQLResult holding the SQL statement and
 * the properties the data access layer needs. sqlStatement reads the verb at the root and hands
 * the tree to the file helpers (create, delete, clear, copy) or to select, which builds SELECT,
 * WHERE, ORDER BY and sample clauses. Every helper writes into the shared result field, and the
 * bind values go into result.JQLValue in the order their '?' appear. column() may set viewName
 * while conditions and sorts are translated, and fromTable() reads it afterwards. init must be
 * called before sqlStatement.
 */
package com.fendenor.tafj.jql;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jSystem;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQLResult;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Walks the tree built by jQLParser and turns it into the SQL statement and the properties the
 * data access conductor executes (JQLtoSQLResult). The root of the tree is the verb; its type is
 * the result's verbCode. Values of the conditions are bind parameters (JQLValue), in the order of
 * the '?' in the statement.
 */
public class jQLWalker extends TreeParser implements jQLWalkerTokenTypes {

	/**
	 * Used only for debug messages, when a file has no VOC entry and when a clause is left
	 * untranslated.
	 */
	static final Logger logger = LoggerFactory.getLogger("DATABASE");

	/** set by the compiler when the parser met a join field: the select reads the join view */
	public boolean isJoinView = false;

	private jSession session = null;
	private T24JDBCConnection conn = null;
	private String jql = null;
	private JDBCSpecific specific = null;
	private int selectFactorCount = 0;
	/**
	 * Maps a dict item name, as written in the statement, to its column; when null, every field
	 * name goes through jSystem.convertNameJQLField.
	 */
	private Hashtable<String, jQLColumn> columns = null;
	/**
	 * When its rec id equals the file name, vocItem returns this descriptor directly instead of
	 * asking the VOC.
	 */
	private jTableDescriptor table = null;

	/**
	 * Created anew by each sqlStatement call and filled by every helper, so one walker builds one
	 * result at a time.
	 */
	private JQLtoSQLResult result = null;
	/** name of the file of the statement, as written */
	private String fileName = null;
	/** BSELECT: the dictionary items after a condition's values are the fields to read, not values */
	private boolean bselect = false;
	/** view read when a dictionary column takes part in the statement */
	private String viewName = null;

	/**
	 * Gives the tree parser the parser's token names, so the token texts in its messages match.
	 */
	public jQLWalker() {
		tokenNames = jQLParser._tokenNames;
	}

	/**
	 * Only stores its arguments; nothing is translated until sqlStatement is called.
	 */
	public void init(jSession session, T24JDBCConnection conn, String jql, JDBCSpecific specific, int selectFactorCount,
			Hashtable<String, jQLColumn> columns, jTableDescriptor table) {
		this.session = session;
		this.conn = conn;
		this.jql = jql;
		this.specific = specific;
		this.selectFactorCount = selectFactorCount;
		this.columns = columns;
		this.table = table;
	}

	/**
	 * @param t the statement tree, rooted at the verb
	 * @return the SQL statement and its properties
	 */
	public JQLtoSQLResult sqlStatement(AST t) throws RecognitionException {
		result = new JQLtoSQLResult();
		result.JQLStatement = jql;
		result.setSession(session);
		result.verbCode = t.getType();
		// The dictionary columns are passed on unchanged with the result.
		if (columns != null) {
			result.setProperty("dictItems", columns);
		}
		switch (t.getType()) {
		// Both token kinds of each file verb are reported under a single verbCode, so the caller
		// needs to test only one value.
		case CREATEFILE:
		case CREATEFILE1:
			result.verbCode = CREATEFILE;
			createFile(t);
			break;
		case DELETEFILE:
		case DELETEFILE1:
			result.verbCode = DELETEFILE;
			deleteOrClearFile(t, true);
			break;
		case CLEARFILE:
		case CLEARFILE1:
			result.verbCode = CLEARFILE;
			deleteOrClearFile(t, false);
			break;
		case COPY:
			copy(t);
			break;
		case SELECT:
		case SSELECT:
		case COUNT:
		case LIST:
			select(t);
			break;
		case BSELECT:
			// the dialect runs the selection and reads the fields named after the conditions
			bselect = true;
			// Marks the result so the executing side knows the statement is a BSELECT.
			result.setProperty("bselectOption", "Y");
			select(t);
			break;
		default:
			// Any other root token stops the walk before any SQL is set.
			throw new RecognitionException("jQL verb not supported: " + t.getText());
		}
		return result;
	}

	// ------------------------------------------------------------------
	// files
	// ------------------------------------------------------------------

	/**
	 * Reads DICT/DATA and the file name from node n on, and sets the file properties, with the
	 * given suffix ("" for the file of the statement, "_dest" for the target of COPY).
	 * 
	 * @return the node after the file specifier
	 */
	private AST fileSpecifier(AST n, String suffix) throws RecognitionException {
		boolean isDict = false;
		boolean isData = false;
		// Only the last of several DICT/DATA keywords counts: "DICT DATA F" gives isData true and
		// isDict false.
		for (; n != null && (n.getType() == DICT || n.getType() == DATA); n = n.getNextSibling()) {
			isDict = n.getType() == DICT;
			isData = n.getType() == DATA;
		}
		if (n == null) {
			throw new RecognitionException("jQL file name missing: " + jql);
		}
		String name = valueOf(n);
		n = n.getNextSibling();
		// a section of the file ("FILE,SECTION") is part of its name
		if (n != null && n.getType() == COMMA && n.getNextSibling() != null) {
			name = name + "," + valueOf(n.getNextSibling());
			n = n.getNextSibling().getNextSibling();
		}
		result.setProperty("J4FileName" + suffix, name);
		result.setProperty("originalFileName" + suffix, name);
		result.setProperty("isDict" + suffix, isDict);
		result.setProperty("isData" + suffix, isData);

		jTableDescriptor voc = vocItem(name);
		String oracleName;
		if (voc != null) {
			// Only the file of the statement sets VocItem and tableType, so the COPY target never
			// overwrites the source's properties.
			if (suffix.length() == 0) {
				result.setProperty("VocItem", voc);
				result.setProperty("tableType", voc.getType() != null ? voc.getType() : specific.getDefaultTableType());
			}
			oracleName = isDict ? voc.getDictName() : voc.getTableName();
		} else {
			if (suffix.length() == 0) {
				result.setProperty("tableType", specific.getDefaultTableType());
			}
			// Without a VOC entry the table name comes from the dialect; for a dictionary the
			// quotes are removed, "D_" is put in front and the whole name is quoted again.
			oracleName = jSystem.convertNameJQLTable(specific, name, false, false);
			if (isDict) {
				oracleName = "\"D_" + oracleName.replace("\"", "") + "\"";
			}
		}
		if (suffix.length() == 0) {
			// isId compares field names with this to recognise the file name used as the record
			// id.
			fileName = name;
		}
		result.setProperty("OracleFileName" + suffix, oracleName);
		return n;
	}

	/** the VOC entry of the file, or null when it has none */
	private jTableDescriptor vocItem(String name) {
		if (table != null && name.equals(table.getRecId())) {
			return table;
		}
		if (session == null || conn == null) {
			return null;
		}
		// Any failure of the lookup is treated as a file without a VOC entry, and the caller falls
		// back to the converted name.
		try {
			return session.getDB().getVoc().getVocItem(specific, name, conn);
		} catch (Exception e) {
			logger.debug("No VOC entry for " + name);
			return null;
		}
	}

	private void createFile(AST verb) throws RecognitionException {
		AST n = fileSpecifier(verb.getFirstChild(), "");
		String name = fileName;
		// a new file gets its table name from its name, even if the VOC holds it already
		String oracleName = jSystem.convertNameJQLTable(specific, name, false, false);
		result.setProperty("OracleFileName", oracleName);
		TableType type = specific.getDefaultTableType();
		// options: KEYWORD = value
		for (; n != null; n = n.getNextSibling()) {
			// Skips keywords not followed by "="; after a match n jumps to the value, so "TYPE =
			// XML SCHEMA = S" reads TYPE, then SCHEMA.
			if (n.getNextSibling() == null || n.getNextSibling().getType() != EQ) {
				continue;
			}
			AST v = n.getNextSibling().getNextSibling();
			if (v == null) {
				// A trailing "KEYWORD =" without a value ends the option list.
				break;
			}
			String value = valueOf(v);
			switch (n.getType()) {
			case TYPE:
				type = tableType(v.getType(), value);
				break;
			case SCHEMA:
				result.setProperty("schema", value);
				break;
			case DATABASE:
				result.setProperty("database", value);
				break;
			case TABLE:
				result.setProperty("tableName", value);
				break;
			case DATATABLESPACE:
				result.setProperty("dataTableSpace", value);
				break;
			case INDEXTABLESPACE:
				result.setProperty("indexTableSpace", value);
				break;
			case ASSOCIATE:
				result.setProperty("associate", isYes(value));
				break;
			case READONLY:
				result.setProperty("readOnly", isYes(value));
				break;
			case BATCH_WRITE:
				result.setProperty("batchWrite", value);
				break;
			case DICT:
				result.setProperty("dict", value);
				break;
			default:
				break;
			}
			n = v;
		}
		result.setProperty("tableType", type);
		String tableName = (String) result.getProperty("tableName");
		// A TABLE option replaces the name derived from the file; quotes are stripped either way.
		String sqlName = (tableName != null ? tableName : oracleName).replace("\"", "");
		String dataTableSpace = (String) result.getProperty("dataTableSpace");
		String sql;
		// READONLY wins over a data tablespace; only when neither is given is the plain create
		// statement used.
		if (result.getPropertyB("readOnly")) {
			sql = specific.getCreateTableROStatment(sqlName, false, type);
		} else if (dataTableSpace != null) {
			sql = specific.getCreateTableStatment(sqlName, dataTableSpace, false, type);
		} else {
			sql = specific.getCreateTableStatment(sqlName, false, type);
		}
		result.setProperty("SQLStatement", sql);
	}

	/**
	 * Only N, NO, FALSE and 0 count as no; any other text, such as "MAYBE", counts as yes.
	 */
	private static boolean isYes(String value) {
		return !(value.equalsIgnoreCase("N") || value.equalsIgnoreCase("NO") || value.equalsIgnoreCase("FALSE") || value.equals("0"));
	}

	/** TYPE=XML|CLOB|BLOB|VARCHAR|UD|MULTI-COLUMN|JSON|DES|ANY */
	private TableType tableType(int tokenType, String value) {
		switch (tokenType) {
		case LITERAL_XML:
			return TableType.TWO_COLUMN_XML;
		case LITERAL_CLOB:
			return TableType.TWO_COLUMN_CLOB;
		case LITERAL_BLOB:
			return TableType.TWO_COLUMN_BLOB;
		case LITERAL_VARCHAR:
			return TableType.TWO_COLUMN_VARCHAR;
		case LITERAL_UD:
			return TableType.DIRECTORY;
		case 138: // "MULTI-COLUMN"
			return TableType.MULTI_COLUMN_ALL;
		case LITERAL_JSON:
			return TableType.TWO_COLUMN_JSON;
		case LITERAL_DES:
			return TableType.DES_EVENTS;
		default:
			// An unknown token is matched by description or enum name, ignoring case, and an
			// unmatched value gives the dialect's default type.
			for (TableType t : TableType.values()) {
				if (t.getDescription().equalsIgnoreCase(value) || t.toString().equalsIgnoreCase(value)) {
					return t;
				}
			}
			return specific.getDefaultTableType();
		}
	}

	private void deleteOrClearFile(AST verb, boolean delete) throws RecognitionException {
		fileSpecifier(verb.getFirstChild(), "");
		// DELETE-FILE drops the dialect's form of the table name; CLEAR-FILE asks the dialect for
		// its statement.
		String table = specific.convertTableName(result.getPropertyS("OracleFileName"));
		result.setProperty("SQLStatement", delete ? "DROP TABLE " + table : specific.getClearFileStmt(table));
	}

	/** COPY FROM [DICT] file [TO [DICT] file] ids | ALL options */
	private void copy(AST verb) throws RecognitionException {
		jQLOptionCopy o = new jQLOptionCopy();
		AST n = verb.getFirstChild();
		// The FROM keyword is optional before the source file.
		if (n != null && n.getType() == FROM) {
			n = n.getNextSibling();
		}
		n = fileSpecifier(n, "");
		// Read from the property fileSpecifier has just set; the target's flag comes from its
		// "_dest" property.
		o.sourceDict = result.getPropertyB("isDict");
		if (n != null && n.getType() == TO) {
			n = fileSpecifier(n.getNextSibling(), "_dest");
			o.targetDict = result.getPropertyB("isDict_dest");
		}
		for (; n != null; n = n.getNextSibling()) {
			switch (n.getType()) {
			case FIRST:
				o.first = intOf(n.getFirstChild());
				break;
			case LPTR:
				o.lptr = intOf(n.getFirstChild());
				break;
			default:
				if (o.setFlag(n.getType())) {
					break;
				}
				// an id, or "id,newid"
				if (n.getNextSibling() != null && n.getNextSibling().getType() == COMMA && n.getNextSibling().getNextSibling() != null) {
					o.fields.add(new String[] { valueOf(n), valueOf(n.getNextSibling().getNextSibling()) });
					n = n.getNextSibling().getNextSibling();
				} else {
					o.fields.add(new String[] { valueOf(n) });
				}
			}
		}
		result.setProperty("copy.options", o);
	}

	private static int intOf(AST n) {
		try {
			// A missing child or a non-numeric text gives 0 instead of an exception.
			return n == null ? 0 : Integer.parseInt(n.getText());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ------------------------------------------------------------------
	// SELECT, SSELECT, COUNT, LIST
	// ------------------------------------------------------------------

	private void select(AST verb) throws RecognitionException {
		int verbType = verb.getType();
		AST n = fileSpecifier(verb.getFirstChild(), "");
		jTableDescriptor voc = (jTableDescriptor) result.getProperty("VocItem");
		List<String> where = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();
		String orderBy = "";
		boolean orderById = false;
		// Without SAVING, the select returns the record id column.
		String selectColumn = specific.getIDColumnName();
		String sample = null;
		jQLColumn savingMultiValue = null;
		String savingDistinct = null;
		for (; n != null; n = n.getNextSibling()) {
			switch (n.getType()) {
			case WITH: {
				AST c = n.getNextSibling();
				if (c == null) {
					break;
				}
				// A bare field after WITH is read by flatCondition, which consumes the following
				// NOT and values; n becomes the last node used, so the loop resumes after it.
				if (c.getFirstChild() == null && (c.getType() == DICT_ITEM || c.getType() == IDENT || c.getType() == EVAL)) {
					// WITH field [NOT] [value ...]: no operator written
					n = flatCondition(c, where);
				} else {
					where.add(condition(c));
					// The condition tree was translated whole, so its node is skipped as well.
					n = c;
				}
				break;
			}
			case EQID: case NEID: case GTID: case LTID: case LEID: case GEID:
			case LIKEID: case UNLIKEID: case SAIDID: case MATCHESID:
				// an operator on the record id: SELECT F = "A..."
				where.add(comparison(n, null));
				break;
			// Bare values are record keys, collected into one IN list.
			case STRING: case INTEGER: case REAL: case IDENT:
				ids.add(valueOf(n));
				break;
			case BY: case BYDSND: case BYDSND1: case BYEXP: case BYEXP1: case BYEXPDSND: case BYEXPDSND1: {
				boolean desc = n.getType() == BYDSND || n.getType() == BYDSND1 || n.getType() == BYEXPDSND || n.getType() == BYEXPDSND1;
				AST f = n.getFirstChild();
				if (f == null) {
					break;
				}
				// For right justified ids no ORDER BY term is added; orderById is still set, so
				// SSELECT does not add the id sort again.
				if (isId(f)) {
					orderById = true;
					if (voc != null && voc.isRightJustified()) {
						// right justified ids are sorted by the conductor
						result.setProperty("atIDJustify", "R");
						result.setProperty("atIDSortOption", desc ? "D" : "A");
						break;
					}
				}
				jQLColumn col = columns == null ? null : columns.get(f.getText());
				String expr = column(f);
				// Numeric dict items are sorted through the dialect's numeric conversion, so "10"
				// comes after "9".
				if (col != null && col.isNumeric()) {
					expr = specific.getToNumericClause(expr, true);
				}
				// Sort terms accumulate in the dialect's format; a trailing ", " is removed when
				// ORDER BY is written.
				orderBy = specific.addNullOrderbyClause(orderBy, expr + (desc ? " DESC" : ""));
				break;
			}
			case SAMPLE:
				sample = n.getFirstChild() != null ? n.getFirstChild().getText() : null;
				break;
			case SAVING: {
				AST f = n.getFirstChild();
				boolean unique = false;
				if (f != null && f.getType() == UNIQUE) {
					unique = true;
					f = f.getNextSibling();
				}
				if (f != null) {
					jQLColumn col = columns == null ? null : columns.get(f.getText());
					String expr = column(f);
					result.setProperty("columnName", expr);
					// SAVING UNIQUE F selects "DISTINCT " plus F's column.
					selectColumn = (unique ? "DISTINCT " : "") + expr;
					if (col != null && col.isMultiValue()) {
						// every value of a multi-value field is saved
						savingMultiValue = col;
						savingDistinct = unique ? "DISTINCT " : "";
					}
				}
				break;
			}
			case TO: {
				AST l = n.getFirstChild();
				if (l != null) {
					result.setProperty("saveList", true);
					String list = valueOf(l);
					// A list given by digits is saved by number; any other name gives number -1
					// plus the name.
					if (list.matches("[0-9]+")) {
						result.setProperty("saveInList", Integer.valueOf(list));
					} else {
						result.setProperty("saveInList", -1);
						result.setProperty("saveNameList", list);
					}
				}
				break;
			}
			default:
				// Unknown clauses are ignored, so the statement runs without them.
				logger.debug("jQL clause not translated: " + n.getText() + " in " + jql);
			}
		}
		StringBuilder whereClause = new StringBuilder();
		if (!ids.isEmpty()) {
			// Keys A and B give "<id column> IN (?, ?)", placed before the other conditions.
			whereClause.append(specific.getIDColumnName()).append(" IN (");
			for (int i = 0; i < ids.size(); i++) {
				whereClause.append(i == 0 ? "?" : ", ?");
			}
			whereClause.append(")");
			// the ids were read before the conditions but stand first in the statement
			result.JQLValue.addAll(0, ids);
		}
		for (String w : where) {
			if (whereClause.length() > 0) {
				whereClause.append(" AND ");
			}
			whereClause.append(w);
		}
		String sampleQuery = null;
		if (sample != null) {
			result.setProperty("sample", sample);
			sampleQuery = specific.getPickSampleQuery(sample);
			result.setProperty("sampleQuery", sampleQuery);
		}
		// A sample clause starting with LIMIT or FETCH goes after ORDER BY; any other is a
		// predicate, so the conditions are put in brackets first, e.g. "(F = ?) and <sample>".
		boolean sampleAtEnd = sampleQuery != null && (sampleQuery.startsWith("LIMIT") || sampleQuery.startsWith("FETCH"));
		if (sampleQuery != null && !sampleAtEnd) {
			if (whereClause.length() > 0) {
				whereClause.insert(0, "(").append(") and ");
			}
			whereClause.append(sampleQuery);
		}
		// SSELECT always ends its order with the record id unless a BY on the id was already
		// given.
		if (verbType == SSELECT && !orderById) {
			orderBy = specific.addNullOrderbyClause(orderBy, specific.getIDColumnName());
		}

		StringBuilder sql = new StringBuilder();
		// Saving a multi-value field uses the dialect's query so that each value is returned;
		// COUNT still counts rows.
		if (savingMultiValue != null && verbType != COUNT) {
			sql.append(specific.getMultiValueSavingQuery(savingMultiValue, fromTable(), savingDistinct));
		} else {
			sql.append("SELECT ").append(verbType == COUNT ? "COUNT(*)" : selectColumn).append(" FROM ").append(fromTable());
		}
		if (whereClause.length() > 0) {
			sql.append(" WHERE ").append(whereClause);
		}
		if (orderBy.length() > 0 && verbType != COUNT) {
			sql.append(" ORDER BY ").append(orderBy.endsWith(", ") ? orderBy.substring(0, orderBy.length() - 2) : orderBy);
		}
		if (sampleAtEnd) {
			sql.append(" ").append(sampleQuery);
		}
		result.setProperty("SQLStatement", sql.toString());
	}

	/** the table of the select: the file's table, or its view when dictionary columns are used */
	private String fromTable() {
		// viewName is set by column() when a dict item belongs to a view's table; for a join view
		// the view prefix is swapped for the join view prefix and the rest of the name is kept.
		if (viewName != null) {
			if (isJoinView && session != null && viewName.startsWith(session.prefixNameView)) {
				return specific.convertTableName(session.prefixNameJoinView + viewName.substring(session.prefixNameView.length()));
			}
			return specific.convertTableName(viewName);
		}
		TableType type = (TableType) result.getProperty("tableType");
		return specific.convertTableName(result.getPropertyS("OracleFileName"), type);
	}

	private boolean isId(AST f) {
		String text = f.getText();
		// The id is named either "@ID" or the file's own name.
		return "@ID".equals(text) || text.equals(fileName);
	}

	/** the SQL expression of a field */
	private String column(AST f) {
		// An EVAL expression is converted by the dialect; EVAL with no child gives an empty
		// expression.
		if (f.getType() == EVAL) {
			AST e = f.getFirstChild();
			return e == null ? "" : jSystem.convertEVALJQLField(specific, valueOf(e));
		}
		if (isId(f)) {
			return specific.getIDColumnName();
		}
		jQLColumn col = columns == null ? null : columns.get(f.getText());
		if (col != null) {
			// Marks the column as used, records its view and attaches it to the node for later
			// steps.
			col.setUsed(true);
			if (col.getTableName() != null) {
				viewName = col.getTableName();
			}
			((jQLAST) f).setCol(col);
			return col.getColumnName();
		}
		// Fields without a dictionary entry get the dialect's conversion of their name.
		return jSystem.convertNameJQLField(specific, f.getText());
	}

	/** AND / OR / ( ) / NOT / NO and the comparisons */
	private String condition(AST c) throws RecognitionException {
		switch (c.getType()) {
		case AND:
		case OR: {
			AST l = c.getFirstChild();
			AST r = l == null ? null : l.getNextSibling();
			// An AND or OR with a single child is translated as that child alone, without
			// brackets.
			if (r == null) {
				return l == null ? "" : condition(l);
			}
			String left = condition(l);
			return "(" + left + (c.getType() == AND ? " AND " : " OR ") + condition(r) + ")";
		}
		case LPAREN:
			return "(" + condition(c.getFirstChild()) + ")";
		case NOT: {
			AST e = c.getFirstChild();
			// NOT over a bare field means the field is empty; over anything else the condition is
			// negated.
			if (e != null && e.getFirstChild() == null) {
				return specific.getIsNullClause(column(e), colOf(e));
			}
			return "NOT (" + condition(e) + ")";
		}
		case NO: {
			AST e = c.getFirstChild();
			if (e != null && e.getFirstChild() == null) {
				return specific.getIsNullClause(column(e), colOf(e));
			}
			return "NOT (" + condition(e) + ")";
		}
		case DICT_ITEM:
		case IDENT:
		case EVAL:
			// WITH field: the field has a value
			return notNull(column(c), colOf(c));
		default:
			AST f = c.getFirstChild();
			if (f == null) {
				throw new RecognitionException("jQL condition not supported: " + c.getText());
			}
			// A single bare value as the only child means a comparison on the record id: EQ with
			// child "A" gives "<id column> = ?".
			return comparison(c, f.getNextSibling() == null && isValue(f) ? null : f);
		}
	}

	/** col IS NOT NULL: some dialects give the whole clause, others only what follows the column */
	private String notNull(String col, jQLColumn jcol) {
		String clause = specific.getIsNotNullClause(col, jcol);
		// If the dialect's clause does not contain the column, only the part after it was
		// returned, so the column is put in front.
		return clause.contains(col) ? clause : col + clause;
	}

	private jQLColumn colOf(AST f) {
		return columns == null ? null : columns.get(f.getText());
	}

	private static boolean isValue(AST n) {
		int t = n.getType();
		return t == STRING || t == INTEGER || t == REAL;
	}

	/** WITH field [NOT] [value ...] written without operator; returns the last node used */
	private AST flatCondition(AST f, List<String> where) throws RecognitionException {
		AST n = f.getNextSibling();
		int op = EQ;
		if (n != null && n.getType() == NOT) {
			op = NE;
			n = n.getNextSibling();
		}
		List<AST> values = new ArrayList<AST>();
		// last starts at the field, or at NOT, so the caller moves past them even when no values
		// follow.
		AST last = op == NE ? f.getNextSibling() : f;
		for (; n != null && isValue(n); n = n.getNextSibling()) {
			values.add(n);
			last = n;
		}
		// "WITH F" means F has a value, "WITH F NOT" means F is empty.
		if (values.isEmpty()) {
			String col = column(f);
			where.add(op == NE ? specific.getIsNullClause(col, colOf(f)) : notNull(col, colOf(f)));
		} else {
			where.add(comparison(op, f, values));
		}
		return last;
	}

	/**
	 * A comparison node: its first child is the field (null: the record id), the others the
	 * values.
	 */
	private String comparison(AST op, AST field) throws RecognitionException {
		List<AST> values = new ArrayList<AST>();
		// With no field node, every child of the operator is a value compared with the record id.
		for (AST v = field == null ? op.getFirstChild() : field.getNextSibling(); v != null; v = v.getNextSibling()) {
			values.add(v);
		}
		return comparison(baseOperator(op.getType()), field, values);
	}

	/**
	 * The record id forms of the operators map to the plain ones; other types pass through
	 * unchanged.
	 */
	private static int baseOperator(int type) {
		switch (type) {
		case EQID: return EQ;
		case NEID: return NE;
		case GTID: return GT;
		case LTID: return LT;
		case LEID: return LE;
		case GEID: return GE;
		case LIKEID: return LIKE;
		case UNLIKEID: return UNLIKE;
		case SAIDID: return SAID;
		case MATCHESID: return MATCHES;
		default: return type;
		}
	}

	private String comparison(int op, AST field, List<AST> values) throws RecognitionException {
		String col = field == null ? specific.getIDColumnName() : column(field);
		jQLColumn jcol = field == null ? null : colOf(field);
		// In a BSELECT the dict items among the values name fields to read, so they are removed
		// before comparing.
		if (bselect) {
			List<AST> compared = new ArrayList<AST>();
			for (AST v : values) {
				if (v.getType() != DICT_ITEM) {
					compared.add(v);
				}
			}
			values = compared;
		}
		if (op == SAID || op == EVAL) {
			throw new RecognitionException("jQL operator not supported: " + jQLParser._tokenNames[op]);
		}
		if (values.isEmpty()) {
			throw new RecognitionException("jQL value missing after " + jQLParser._tokenNames[op]);
		}
		// BETWEEN binds its two values in order: "(C >= ? AND C <= ?)".
		if (op == BETWEEN) {
			if (values.size() != 2) {
				throw new RecognitionException("jQL BETWEEN needs two values");
			}
			return "(" + col + " >= " + bind(values.get(0)) + " AND " + col + " <= " + bind(values.get(1)) + ")";
		}
		// Numeric columns are converted before range comparisons; single() converts the bound
		// value to match.
		if (jcol != null && jcol.isNumeric() && (op == GT || op == LT || op == GE || op == LE)) {
			col = specific.getToNumericClause(col, true);
		}
		StringBuilder sb = new StringBuilder();
		// Several values join with OR, or with AND for NE and UNLIKE: "F = A B" gives "(F = ? OR F
		// = ?)".
		boolean negative = op == NE || op == UNLIKE;
		for (AST v : values) {
			if (sb.length() > 0) {
				sb.append(negative ? " AND " : " OR ");
			}
			sb.append(single(op, col, jcol, v));
		}
		return values.size() > 1 ? "(" + sb + ")" : sb.toString();
	}

	private String single(int op, String col, jQLColumn jcol, AST v) {
		if (v.getType() == DICT_ITEM) {
			// field against field
			return col + " " + sqlOperator(op) + " " + column(v);
		}
		String value = valueOf(v);
		// A value with "...", a leading "[" or a trailing "]" is a pattern, so EQ and NE become
		// LIKE and UNLIKE.
		boolean wildcard = value.contains("...") || value.startsWith("[") || value.endsWith("]");
		int effective = op;
		if (wildcard && op == EQ) {
			effective = LIKE;
		} else if (wildcard && op == NE) {
			effective = UNLIKE;
		}
		// For multi-value columns the dialect may build the clause itself; the column is recorded
		// with the count of bind values at that point, and a null clause falls through to the
		// plain forms.
		if (jcol != null && jcol.isMultiValue()) {
			jQLConditions cond = new jQLConditions();
			cond.setTokenType(effective);
			cond.setWhereCriteria(effective == LIKE || effective == UNLIKE ? likePattern(value) : value);
			cond.setNullColExpr(value.length() == 0 && op == EQ);
			cond.setNENullColExpr(value.length() == 0 && op == NE);
			String mv = specific.getMultiValueXMLWhereClause(result, jcol, cond);
			if (mv != null) {
				result.addMultiValueColumn(jcol, result.JQLValue.size());
				return mv;
			}
		}
		// An empty value tests for null instead of binding "".
		if (value.length() == 0 && (op == EQ || op == NE)) {
			return op == EQ ? specific.getIsNullClause(col, jcol) : notNull(col, jcol);
		}
		if (effective == MATCHES) {
			// MATCHES binds the jQL pattern as written and leaves its handling to the dialect's
			// clause.
			result.JQLValue.add(value);
			return specific.getMatchesClause(col, null);
		}
		if (effective == LIKE || effective == UNLIKE) {
			result.JQLValue.add(likePattern(value));
			return col + (effective == LIKE ? " LIKE ?" : " NOT LIKE ?");
		}
		result.JQLValue.add(value);
		if (jcol != null && jcol.isNumeric() && (op == GT || op == LT || op == GE || op == LE)) {
			// the value compares as a number with the column cast in comparison()
			return col + " " + sqlOperator(effective) + " " + specific.getToNumericClause("?", false);
		}
		return col + " " + sqlOperator(effective) + " ?";
	}

	private static String sqlOperator(int op) {
		switch (op) {
		case NE: return "<>";
		case GT: return ">";
		case LT: return "<";
		case GE: return ">=";
		case LE: return "<=";
		case LIKE: return "LIKE";
		case UNLIKE: return "NOT LIKE";
		default: return "=";
		}
	}

	/** jQL wildcards to SQL: ... any text, [ / ] text before / after, ^ one character */
	private static String likePattern(String value) {
		// "[AB...C^" becomes "%AB%C_", and "ABC]" becomes "ABC%".
		String p = value.replace("...", "%").replace('^', '_');
		if (p.startsWith("[")) {
			p = "%" + p.substring(1);
		}
		if (p.endsWith("]")) {
			p = p.substring(0, p.length() - 1) + "%";
		}
		return p;
	}

	private String bind(AST v) {
		// Binds in call order, so callers must build the SQL text in the order its '?' appear.
		result.JQLValue.add(valueOf(v));
		return "?";
	}

	/** text of a value: strings lose their delimiters */
	private static String valueOf(AST n) {
		String text = n.getText();
		// Only STRING tokens lose their first and last characters: "\"ABC\"" gives ABC; other
		// tokens keep their text.
		if (n.getType() == STRING && text.length() >= 2) {
			return text.substring(1, text.length() - 1);
		}
		return text;
	}
}

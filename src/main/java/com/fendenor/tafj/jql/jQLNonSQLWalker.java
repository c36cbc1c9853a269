package com.fendenor.tafj.jql;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import com.fendenor.tafj.basic.InternalCompilerException;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jSystem;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.jql.JQLtoSQLResult;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.model.Filters;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;
import org.bson.BsonDocument;
import org.bson.Document;
import org.bson.conversions.Bson;

/**
 * Walks the jQL tree built by jQLParser for a non-SQL (MongoDB) database. No SQL is made: the
 * result names the collection (OracleFileName, SQLStatement), gives the query filter as JSON
 * (NonSQLConditions) and the sort fields (ORDERBY.COLUMNS), which
 * MongodbSpecific.executeSelectForNonXMLSchema runs against the view of the file, where every
 * dict item is a field named like the item with '.' as '_' and @ID is "_id".
 */
public class jQLNonSQLWalker extends TreeParser implements jQLNonSQLWalkerTokenTypes {

	/** set by the caller from the parser; the non-SQL database has no join views */
	public boolean isJoinView = false;

	private jSession session = null;
	private T24JDBCConnection conn = null;
	private String jqlText = null;
	/**
	 * init must run before sqlStatement, because setFile, createFile, CLEAR-FILE and field all use
	 * specific without a null check.
	 */
	private JDBCSpecific specific = null;
	private Hashtable<String, jQLColumn> columns = null;
	private jTableDescriptor table = null;
	/**
	 * Starts as "_id" and is overwritten by every named dict item that field() resolves. A
	 * nameless item therefore repeats the latest field, even one from an earlier statement on the
	 * same walker.
	 */
	private String lastField = "_id";

	public jQLNonSQLWalker() {
		tokenNames = jQLParser._tokenNames;
	}

	public void init(jSession session, T24JDBCConnection conn, String jqlText, JDBCSpecific specific,
			int selectFactorCount, Hashtable<String, jQLColumn> columns, jTableDescriptor table) {
		this.session = session;
		this.conn = conn;
		this.jqlText = jqlText;
		this.specific = specific;
		this.columns = columns;
		this.table = table;
	}

	/**
	 * The root of the tree is the verb; its children, side by side, are the file and the clauses.
	 */
	public JQLtoSQLResult sqlStatement(AST _t) throws RecognitionException {
		JQLtoSQLResult result = new JQLtoSQLResult();
		result.JQLStatement = jqlText;
		result.setSession(session);
		// setFile and query read verbCode back from the result, so it has to be set before either
		// of them runs.
		result.verbCode = _t.getType();
		List<AST> nodes = siblings(_t.getFirstChild());
		if (nodes.isEmpty()) {
			throw new InternalCompilerException("No file in statement: " + jqlText);
		}
		// This is the shared cursor. Each helper advances pos[0] in place and leaves it on the
		// first node it did not consume.
		int[] pos = { 0 };
		switch (_t.getType()) {
		case CREATEFILE:
			setFile(nodes, pos, result, "");
			createFile(nodes, pos, result);
			break;
		case DELETEFILE:
			setFile(nodes, pos, result, "");
			String name = result.getPropertyS("OracleFileName");
			result.setProperty("SQLStatement", name == null ? "" : name);
			break;
		case CLEARFILE:
			setFile(nodes, pos, result, "");
			if (result.getPropertyS("OracleFileName") != null) {
				result.setProperty("SQLStatement", specific.getClearFileStmt(result.getPropertyS("OracleFileName")));
			}
			break;
		case COPY:
			copy(nodes, pos, result);
			break;
		default:
			query(nodes, pos, result);
		}
		// Pointing _retTree at the next sibling lets a caller walk a chain of statements one root
		// at a time.
		_retTree = _t.getNextSibling();
		return result;
	}

	private static List<AST> siblings(AST first) {
		List<AST> nodes = new ArrayList<AST>();
		for (AST n = first; n != null; n = n.getNextSibling()) {
			nodes.add(n);
		}
		return nodes;
	}

	// ---------------------------------------------------------------- files

	/**
	 * Reads a file specifier, [DICT|DATA] name [, section], and sets the file properties (with the
	 * suffix "_dest" for the target of COPY). Returns whether the dictionary is meant.
	 */
	private boolean setFile(List<AST> nodes, int[] pos, JQLtoSQLResult r, String suffix) {
		int type = nodes.get(pos[0]).getType();
		boolean isDict = type == DICT;
		boolean isData = type == DATA;
		if (isDict || isData) {
			pos[0]++;
		}
		// The name is always consumed, so a DICT or DATA with nothing after it throws
		// IndexOutOfBoundsException.
		String j4Name = value(nodes.get(pos[0]++));
		// A section needs both the comma and a node after it. "F , S" gives "F,S" and consumes
		// three nodes, while a trailing comma is left in place.
		if (pos[0] + 1 < nodes.size() && nodes.get(pos[0]).getType() == COMMA) {
			j4Name = j4Name + "," + value(nodes.get(pos[0] + 1));
			pos[0] += 2;
		}
		jTableDescriptor vocItem = vocItem(j4Name);
		String collection;
		if (vocItem != null) {
			collection = isDict ? vocItem.getDictName() : vocItem.getTableName();
		} else {
			collection = jSystem.convertNameJQLTable(specific, j4Name, false, false).replace("\"", "");
			if (isDict && r.verbCode != CREATEFILE) {
				// Without a VOC entry the dictionary collection is the data name with "D_" in
				// front, so DICT CUSTOMER gives D_CUSTOMER. CREATE-FILE keeps the plain name.
				collection = "D_" + collection;
			}
		}
		r.setProperty("J4FileName" + suffix, j4Name);
		r.setProperty("originalFileName" + suffix, j4Name);
		r.setProperty("OracleFileName" + suffix, collection);
		r.setProperty("isDict" + suffix, Boolean.valueOf(isDict));
		// Only the main file records isData, VocItem and tableType. The COPY target gets just the
		// four "_dest" keys above.
		if (suffix.length() == 0) {
			r.setProperty("isData", Boolean.valueOf(isData));
			r.setProperty("VocItem", vocItem);
			r.setProperty("tableType", vocItem != null ? vocItem.getType() : specific.getDefaultTableType());
		}
		return isDict;
	}

	private jTableDescriptor vocItem(String j4Name) {
		if (table != null && j4Name.equals(table.getRecId())) {
			return table;
		}
		if (session == null || conn == null || session.getDB() == null) {
			return null;
		}
		try {
			return session.getDB().getVoc().getVocItem(specific, j4Name, conn);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * The options of CREATE-FILE after the file, each "keyword = value".
	 */
	private void createFile(List<AST> nodes, int[] pos, JQLtoSQLResult r) {
		TableType type = null;
		// Only "keyword EQ value" counts as a clause, and any other node moves the scan on by one.
		// A match moves three nodes, so TYPE = XML at i continues at i + 3.
		for (int i = pos[0]; i + 2 < nodes.size(); i++) {
			if (nodes.get(i + 1).getType() != EQ) {
				continue;
			}
			AST v = nodes.get(i + 2);
			switch (nodes.get(i).getType()) {
			case TYPE:
				type = tableType(v.getType());
				break;
			case DATABASE:
				r.setProperty("database", value(v));
				break;
			case SCHEMA:
				r.setProperty("schema", value(v));
				break;
			case TABLE:
				r.setProperty("tableName", value(v));
				break;
			case DATATABLESPACE:
				r.setProperty("dataTableSpace", value(v));
				break;
			case INDEXTABLESPACE:
				r.setProperty("indexTableSpace", value(v));
				break;
			case ASSOCIATE:
				r.setProperty("associate", Boolean.valueOf(yes(value(v))));
				break;
			case READONLY:
				r.setProperty("readOnly", Boolean.valueOf(yes(value(v))));
				break;
			case DICT:
				r.setProperty("dict", value(v));
				break;
			case BATCH_WRITE:
				r.setProperty("batchWrite", value(v));
				break;
			default:
				// HASHMETHOD, PERM, LOG, TRANS and BACKUP mean nothing to a database
			}
			i += 2;
		}
		// With no TYPE clause, or a type literal that tableType does not know, the database
		// default is used. DIRECTORY is kept as given, and every other type goes through
		// getTableType.
		if (type == null) {
			type = specific.getDefaultTableType();
		} else if (type != TableType.DIRECTORY) {
			type = specific.getTableType(type, false);
		}
		r.setProperty("tableType", type);
		r.setProperty("SQLStatement", specific.getCreateTableStatment(r.getPropertyS("OracleFileName"), false, type));
	}

	private static TableType tableType(int literal) {
		switch (literal) {
		case LITERAL_XML: return TableType.TWO_COLUMN_XML;
		case LITERAL_CLOB: return TableType.TWO_COLUMN_CLOB;
		case LITERAL_BLOB: return TableType.TWO_COLUMN_BLOB;
		case LITERAL_VARCHAR: return TableType.TWO_COLUMN_VARCHAR;
		case LITERAL_UD: return TableType.DIRECTORY;
		case 138: return TableType.MULTI_COLUMN_ALL;
		case LITERAL_JSON: return TableType.TWO_COLUMN_JSON;
		case LITERAL_DES: return TableType.DES_EVENTS;
		default: return null;
		}
	}

	private static boolean yes(String s) {
		// Y, YES and TRUE match in any case, and "1" only exactly. Everything else, "" included,
		// is false. s must not be null.
		return s.equalsIgnoreCase("Y") || s.equalsIgnoreCase("YES") || s.equalsIgnoreCase("TRUE") || s.equals("1");
	}

	/**
	 * COPY FROM [DICT] file [TO [DICT] file] keys|ALL options: keys are "id" or "id,newid".
	 */
	private void copy(List<AST> nodes, int[] pos, JQLtoSQLResult r) {
		jQLOptionCopy o = new jQLOptionCopy();
		while (pos[0] < nodes.size()) {
			AST n = nodes.get(pos[0]++);
			switch (n.getType()) {
			case FROM: o.sourceDict = setFile(nodes, pos, r, ""); break;
			case TO: o.targetDict = setFile(nodes, pos, r, "_dest"); break;
			// The next node is parsed as a decimal int. A non-numeric value throws
			// NumberFormatException and a missing one throws IndexOutOfBoundsException.
			case FIRST: o.first = Integer.parseInt(value(nodes.get(pos[0]++))); break;
			case LPTR: o.lptr = Integer.parseInt(value(nodes.get(pos[0]++))); break;
			default:
				if (o.setFlag(n.getType())) {
					break;
				}
				// "id , newid" makes a two-element entry and consumes three nodes. A lone id makes
				// a one-element entry.
				if (pos[0] + 1 < nodes.size() && nodes.get(pos[0]).getType() == COMMA) {
					o.fields.add(new String[] { value(n), value(nodes.get(pos[0] + 1)) });
					pos[0] += 2;
				} else {
					o.fields.add(new String[] { value(n) });
				}
			}
		}
		r.setProperty("copy.options", o);
	}

	// ---------------------------------------------------------------- queries

	/**
	 * SELECT, SSELECT, COUNT, LIST and the other query verbs: the file, then WITH conditions, keys
	 * given as values, BY sorts, SAMPLE and TO list.
	 */
	private void query(List<AST> nodes, int[] pos, JQLtoSQLResult r) throws RecognitionException {
		List<Bson> conditions = new ArrayList<Bson>();
		List<Bson> keys = new ArrayList<Bson>();
		List<String> sort = new ArrayList<String>();
		// The first node that no case handles is taken as the file, so the file must come before
		// any keys and conditions.
		boolean fileSeen = false;
		while (pos[0] < nodes.size()) {
			AST n = nodes.get(pos[0]);
			switch (n.getType()) {
			case ONLY:
			case TAPE:
			case WITHIN:
			case DICT_ITEM:
				// modifiers and the output columns of LIST and SORT
				pos[0]++;
				break;
			case USING:
				// the dictionary file follows; the fields of the view are used
				pos[0]++;
				// The USING file is read into a throwaway result, so its properties never replace
				// those of the queried file.
				setFile(nodes, pos, new JQLtoSQLResult(), "");
				break;
			case WITH:
				pos[0]++;
				Bson with = item(nodes, pos, true);
				if (with != null) {
					conditions.add(with);
				}
				break;
			case BY:
			case BYDSND:
			case BYEXP:
			case BYEXPDSND:
				// the view is sorted ascending only (MongodbSpecific)
				pos[0]++;
				if (n.getFirstChild().getType() == EVAL) {
					throw unsupported(n.getFirstChild());
				}
				for (AST f = n.getFirstChild(); f != null && (f.getType() == DICT_ITEM || f.getType() == IDENT); f = f.getNextSibling()) {
					sort.add(field(f));
				}
				break;
			case SAMPLE:
				pos[0]++;
				r.setProperty("sample", value(n.getFirstChild()));
				break;
			case TO:
				pos[0]++;
				r.setProperty("saveList", Boolean.TRUE);
				String list = value(n.getFirstChild());
				if (n.getFirstChild().getType() == INTEGER) {
					r.setProperty("saveInList", Integer.valueOf(list));
				} else {
					r.setProperty("saveInList", Integer.valueOf(-1));
					r.setProperty("saveNameList", list);
				}
				break;
			case SAVING:
			case FROM:
				throw unsupported(n);
			default:
				if (!fileSeen) {
					setFile(nodes, pos, r, "");
					fileSeen = true;
				} else if (isValue(n.getType())) {
					pos[0]++;
					keys.add(Filters.eq("_id", value(n)));
				} else {
					Bson condition = item(nodes, pos, false);
					if (condition != null) {
						conditions.add(condition);
					}
				}
			}
		}
		if (!keys.isEmpty()) {
			// One key is a plain _id match, and several are ORed, e.g. {"$or": [{"_id": "A"},
			// {"_id": "B"}]}. That result is then ANDed with the other conditions.
			conditions.add(keys.size() == 1 ? keys.get(0) : Filters.or(keys));
		}
		if (!conditions.isEmpty()) {
			Bson filter = group(conditions);
			r.setProperty("NonSQLConditions",
					filter.toBsonDocument(BsonDocument.class, MongoClientSettings.getDefaultCodecRegistry()).toJson());
		}
		// SSELECT always ends its sort with _id unless @ID is already a sort field, so "SSELECT F
		// BY NAME" sorts by NAME and then by _id.
		if (r.verbCode == SSELECT && !sort.contains("_id")) {
			sort.add("_id");
		}
		if (!sort.isEmpty()) {
			r.setProperty("ORDERBY.COLUMNS", sort);
		}
		r.setProperty("SQLStatement", r.getPropertyS("OracleFileName"));
	}

	/**
	 * The conditions up to the ")" closing a group, or to the end of the list. A dict item alone
	 * outside WITH is an output column and gives no condition.
	 */
	private List<Bson> conditions(List<AST> nodes, int[] pos, boolean with) throws RecognitionException {
		List<Bson> list = new ArrayList<Bson>();
		// The closing RPAREN is consumed. Without one the group runs to the end of the list, so an
		// unclosed "(" is accepted.
		while (pos[0] < nodes.size()) {
			if (nodes.get(pos[0]).getType() == RPAREN) {
				pos[0]++;
				break;
			}
			Bson condition = item(nodes, pos, with);
			if (condition != null) {
				list.add(condition);
			}
		}
		return list;
	}

	/**
	 * One condition of a list: a node, a "(" group up to its ")", or NOT before either.
	 */
	private Bson item(List<AST> nodes, int[] pos, boolean with) throws RecognitionException {
		AST n = nodes.get(pos[0]++);
		if (n.getFirstChild() == null) {
			if (n.getType() == LPAREN) {
				return group(conditions(nodes, pos, with));
			}
			if (n.getType() == NOT) {
				if (pos[0] >= nodes.size()) {
					throw unsupported(n);
				}
				Bson condition = item(nodes, pos, with);
				// $nor over a single filter negates it. When the operand gives no condition, the
				// NOT is dropped as well.
				return condition == null ? null : Filters.nor(condition);
			}
		}
		return condition(n, with);
	}

	/**
	 * The children of AND or OR; a WITH met after other criteria is parsed as AND, and the last
	 * item after it is a WITH condition.
	 */
	private List<Bson> operands(AST n, boolean with) throws RecognitionException {
		List<AST> nodes = siblings(n.getFirstChild());
		if (with || !"WITH".equals(n.getText())) {
			return conditions(nodes, new int[] { 0 }, with);
		}
		int last = 0;
		// Steps over whole items to find where the last one starts. For C, NOT, D the last item
		// starts at 1, so C is read outside WITH and NOT D inside it.
		for (int[] pos = { 0 }; pos[0] < nodes.size(); ) {
			last = pos[0];
			skipItem(nodes, pos);
		}
		List<Bson> list = conditions(nodes.subList(0, last), new int[] { 0 }, false);
		list.addAll(conditions(nodes.subList(last, nodes.size()), new int[] { 0 }, true));
		return list;
	}

	private static void skipItem(List<AST> nodes, int[] pos) {
		AST n = nodes.get(pos[0]++);
		if (n.getFirstChild() == null && n.getType() == NOT && pos[0] < nodes.size()) {
			skipItem(nodes, pos);
		} else if (n.getFirstChild() == null && n.getType() == LPAREN) {
			while (pos[0] < nodes.size() && nodes.get(pos[0]).getType() != RPAREN) {
				skipItem(nodes, pos);
			}
			pos[0]++;
		}
	}

	private List<Bson> conditions(AST first, boolean with) throws RecognitionException {
		return conditions(siblings(first), new int[] { 0 }, with);
	}

	private static Bson group(List<Bson> list) {
		return list.isEmpty() ? null : list.size() == 1 ? list.get(0) : Filters.and(list);
	}

	private Bson condition(AST n, boolean with) throws RecognitionException {
		AST first = n.getFirstChild();
		switch (n.getType()) {
		case AND:
			return group(operands(n, with));
		case OR:
			List<Bson> any = operands(n, with);
			return any.isEmpty() ? null : any.size() == 1 ? any.get(0) : Filters.or(any);
		case LPAREN:
			return group(conditions(first, with));
		case NOT:
		case NO:
			// an operator written without a field: NOT/NO over values or a field
			if (first == null) {
				throw unsupported(n);
			}
			// NO over a single field keeps records where that field is "" or missing, because $in
			// with null also matches an absent field.
			if (first.getNextSibling() == null && (first.getType() == DICT_ITEM || (with && first.getType() == IDENT))) {
				return Filters.in(field(first), "", null);
			}
			Bson none = group(conditions(first, with));
			return none == null ? null : Filters.nor(none);
		case DICT_ITEM:
			// Under WITH, a lone dict item keeps records whose field is neither "" nor missing.
			// Outside WITH it is an output column and adds nothing.
			return with ? Filters.nin(field(n), "", null) : null;
		case IDENT:
			return with ? Filters.nin(field(n), "", null) : Filters.eq("_id", value(n));
		case STRING:
		case INTEGER:
		case REAL:
			return Filters.eq("_id", value(n));
		case EQID:
		case NEID:
		case GTID:
		case LTID:
		case LEID:
		case GEID:
		case LIKEID:
		case UNLIKEID:
		case MATCHESID:
			return compare(n, "_id", columns == null ? null : columns.get("@ID"), first);
		case EQ:
		case NE:
		case GT:
		case LT:
		case LE:
		case GE:
		case LIKE:
		case UNLIKE:
		case MATCHES:
			return compare(n, field(first), column(first), first.getNextSibling());
		case BETWEEN:
			List<String> bounds = values(first.getNextSibling());
			// Exactly two values are needed, and both ends are included: "BETWEEN 10 20" gives
			// field >= 10 and field <= 20.
			if (bounds.size() != 2) {
				throw unsupported(n);
			}
			return Filters.and(compare(n, GE, field(first), column(first), bounds.get(0)),
					compare(n, LE, field(first), column(first), bounds.get(1)));
		default:
			// SAID, EVAL, EACH
			throw unsupported(n);
		}
	}

	/**
	 * One operator over a field and its values: any value may match, for NE and UNLIKE all must.
	 * With no value the field is compared with "".
	 */
	private Bson compare(AST op, String field, jQLColumn column, AST firstValue) throws RecognitionException {
		List<String> values = values(firstValue);
		if (values.isEmpty()) {
			// An operator with no value compares with "", so "WITH A EQ" selects records with an
			// empty A.
			values.add("");
		}
		int type = op.getType();
		List<Bson> list = new ArrayList<Bson>();
		for (String v : values) {
			list.add(compare(op, type, field, column, v));
		}
		if (list.size() == 1) {
			return list.get(0);
		}
		// Several values match if any one does, except for NE and UNLIKE, where all must hold. "A
		// NE 1 2" means A is neither 1 nor 2.
		return (type == NE || type == NEID || type == UNLIKE || type == UNLIKEID) ? Filters.and(list) : Filters.or(list);
	}

	private Bson compare(AST op, int type, String field, jQLColumn column, String v) throws RecognitionException {
		switch (type) {
		case EQ:
		case EQID:
			return wildcard(v) ? Filters.regex(field, wildcardRegex(v)) : Filters.eq(field, v);
		case NE:
		case NEID:
			return wildcard(v) ? Filters.not(Filters.regex(field, wildcardRegex(v))) : Filters.ne(field, v);
		case LIKE:
		case LIKEID:
			return Filters.regex(field, likeRegex(v));
		case UNLIKE:
		case UNLIKEID:
			return Filters.not(Filters.regex(field, likeRegex(v)));
		case MATCHES:
		case MATCHESID:
			return Filters.regex(field, matchesRegex(v));
		case GT: case GTID: return order(field, column, "$gt", v);
		case LT: case LTID: return order(field, column, "$lt", v);
		case GE: case GEID: return order(field, column, "$gte", v);
		case LE: case LEID: return order(field, column, "$lte", v);
		default:
			throw unsupported(op);
		}
	}

	/**
	 * Numeric dict items hold numbers as text, so they are compared as numbers through $expr.
	 */
	private static Bson order(String field, jQLColumn column, String op, String v) {
		// Only digits with an optional fraction count as numbers. "1.", ".5" and "1e3" are
		// compared as text.
		if (column != null && column.isNumeric() && v.matches("-?\\d+(\\.\\d+)?")) {
			// onError and onNull turn unconvertible or missing fields into null. Null compares
			// below every number, so such records fail $gt and $gte and pass $lt and $lte.
			Document asNumber = new Document("$convert", new Document("input", "$" + field).append("to", "double")
					.append("onError", null).append("onNull", null));
			return Filters.expr(new Document(op, Arrays.asList(asNumber, Double.valueOf(v))));
		}
		// Compared as text, "10" is less than "9".
		switch (op) {
		case "$gt": return Filters.gt(field, v);
		case "$lt": return Filters.lt(field, v);
		case "$gte": return Filters.gte(field, v);
		default: return Filters.lte(field, v);
		}
	}

	/** "ABC]" starts with ABC, "[ABC" ends with ABC, "[ABC]" holds ABC. */
	private static boolean wildcard(String v) {
		return v.length() > 1 && (v.startsWith("[") || v.endsWith("]"));
	}

	private static String wildcardRegex(String v) {
		boolean anyStart = v.startsWith("[");
		boolean anyEnd = v.endsWith("]");
		String core = v.substring(anyStart ? 1 : 0, v.length() - (anyEnd ? 1 : 0));
		// "[ABC]" gives \QABC\E with no anchors and "ABC]" gives ^\QABC\E, so only the bracketed
		// side may hold other text.
		return (anyStart ? "" : "^") + Pattern.quote(core) + (anyEnd ? "" : "$");
	}

	/** "..." stands for any text. */
	private static String likeRegex(String v) {
		StringBuilder sb = new StringBuilder("^");
		// Limit -1 keeps a trailing empty part, so "AB..." splits into "AB" and "" and gives
		// ^\QAB\E.*$.
		String[] parts = v.split("\\.\\.\\.", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(".*");
			}
			if (parts[i].length() > 0) {
				sb.append(Pattern.quote(parts[i]));
			}
		}
		return sb.append("$").toString();
	}

	/** nN digits, nA letters, nX any characters (0 for any number of them), other text literally. */
	private static String matchesRegex(String v) {
		StringBuilder sb = new StringBuilder("^");
		int i = 0;
		while (i < v.length()) {
			int j = i;
			while (j < v.length() && Character.isDigit(v.charAt(j))) {
				j++;
			}
			char code = j < v.length() ? Character.toUpperCase(v.charAt(j)) : ' ';
			if (j > i && (code == 'N' || code == 'A' || code == 'X')) {
				int count = Integer.parseInt(v.substring(i, j));
				sb.append(code == 'N' ? "[0-9]" : code == 'A' ? "[A-Za-z]" : ".");
				sb.append(count == 0 ? "*" : "{" + count + "}");
				i = j + 1;
			} else if (v.startsWith("...", i)) {
				sb.append(".*");
				i += 3;
			} else {
				// Digits without a code letter are quoted as one run, and other text one character
				// at a time. "3N-2A" gives ^[0-9]{3}\Q-\E[A-Za-z]{2}$.
				int end = j > i ? j : i + 1;
				sb.append(Pattern.quote(v.substring(i, end)));
				i = end;
			}
		}
		return sb.append("$").toString();
	}

	// ---------------------------------------------------------------- names and values

	private List<String> values(AST first) throws RecognitionException {
		List<String> values = new ArrayList<String>();
		for (AST n = first; n != null; n = n.getNextSibling()) {
			if (!isValue(n.getType())) {
				// another dict item or an EVAL expression
				throw unsupported(n);
			}
			values.add(value(n));
		}
		return values;
	}

	private static boolean isValue(int type) {
		return type == STRING || type == INTEGER || type == REAL || type == IDENT;
	}

	/** The text of a name or value without its quotes. */
	private static String value(AST n) {
		String s = n.getText();
		// One matching pair of double quotes, apostrophes or backslashes is removed. A lone quote
		// or a mismatched pair stays.
		if (s.length() > 1 && (s.charAt(0) == '"' || s.charAt(0) == '\'' || s.charAt(0) == '\\')
				&& s.charAt(s.length() - 1) == s.charAt(0)) {
			s = s.substring(1, s.length() - 1);
		}
		return s;
	}

	private jQLColumn column(AST n) {
		return (columns == null || n.getText() == null) ? null : columns.get(n.getText());
	}

	/** The field of a dict item in the view of the file. */
	private String field(AST n) {
		String name = n.getText();
		if (name == null) {
			// the parser repeats the previous dict item for "A EQ 1 OR EQ 2" without its name
			return lastField;
		}
		if ("@ID".equals(name)) {
			lastField = "_id";
		} else if (column(n) != null && column(n).getColumnName() != null) {
			lastField = column(n).getColumnName().replace("\"", "");
		} else {
			lastField = jSystem.convertNameJQLField(specific, name).replace("\"", "");
		}
		return lastField;
	}

	private InternalCompilerException unsupported(AST n) {
		return new InternalCompilerException("'" + n.getText() + "' is not supported on a non-SQL database: " + jqlText);
	}
}

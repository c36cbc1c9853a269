/*
 * Generates Java source text for data classes described by a parsed complex-type definition, and
 * records Javadoc entries for every generated member. parse reads the definition through
 * ComplexRawParser and may write a JSON schema file per class. It then calls generateSource for
 * each class and, when the parser reports a table, generateTableSource for a table-access class.
 * generateSource prints into an in-memory PrintStream: fields and accessors chosen by primitive or
 * complex kind, ONE or MANY multiplicity and insertion or value containment, the static templates
 * filled in for toJson, and the parse overloads from addToDynArrayMethod. Results come back as
 * OneClass objects holding the bytes and dependencies.
 */
package com.fendenor.tafj.component;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.VersionManager;
import com.fendenor.tafj.configuration.TAFJPropertyDefinition;
import com.fendenor.tafj.javadoc.JavadocClass;
import com.fendenor.tafj.javadoc.JavadocGenerator;
import com.fendenor.tafj.javadoc.JavadocMethod;
import com.fendenor.tafj.javadoc.JavadocParam;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ComplexTypeClassGenerator {
	/**
	 * Shared by every instance and every generated class; SimpleDateFormat keeps mutable state
	 * while formatting, so its one use in generateSource runs inside a block synchronized on this
	 * class. The pattern yields day, short month name, year and a 24-hour time, baked into each
	 * generated getBuildDate.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	/**
	 * Definition file read by the no-argument parse(); the stream variant never touches it.
	 */
	private final File fComplex;

	/**
	 * The kind of generated type; each constant carries the sub-package segment placed after
	 * "com.fendenor.t24.api.".
	 */
	public static enum TYPE {
		/**
		 * Record and Table both count as record types in generateSource, which enables help text,
		 * setFieldType and the physical-order remapping. The extra table-access class depends on
		 * parser.getType() after parsing, not on these constants per class.
		 */
		Complex("complex"), Record("records"), Table("tables");

		/**
		 * Last package segment of every class generated for this type, placed between the fixed
		 * api prefix and the lower-cased domain api name.
		 */
		private final String sPackageName;

		TYPE(final String sPackageName) {
			this.sPackageName = sPackageName;
		}

		/**
		 * Used wherever a package name is built. For a Table domain whose api name is "Acct",
		 * generated classes land in the package ending ".tables.acct".
		 */
		public String getPackage() {
			return sPackageName;
		}
	}

	/**
	 * Null means no help-text lookup; generateSource only reads it for record types, looking for a
	 * file named after the domain table with an ".xml" suffix.
	 */
	private File helpTextDirectory = null;
	/**
	 * Receives one JavadocClass per generated class (and one for a definition-level description);
	 * generateSource keeps adding methods and constructors to the entry after registering it.
	 */
	private final JavadocGenerator javaDocG;
	/**
	 * Passed unchanged to every JavadocClass this generator creates, so all entries from one
	 * generator share the same component label.
	 */
	private final String componentName;

	/**
	 * Only stores its arguments; no file is opened until parse is called.
	 */
	public ComplexTypeClassGenerator(final File fComplex, final JavadocGenerator javaDocG, String componentName) {
		this.fComplex = fComplex;
		this.javaDocG = javaDocG;
		this.componentName = componentName;
	}

	/**
	 * A directory that does not exist is stored as null, so generateSource skips the help lookup
	 * instead of probing missing files for each record class.
	 */
	public void setHelpTextDirectory(final File helpTextDirectory) {
		if (helpTextDirectory != null && helpTextDirectory.exists()) {
			this.helpTextDirectory = helpTextDirectory;
		} else
			this.helpTextDirectory = null;
	}

	/**
	 * Returns the generated classes in definition order, with the table-access class last when
	 * present. Checked exceptions are printed and whatever was generated so far is returned;
	 * runtime exceptions are swallowed the same way except MissingVocabularyException, which
	 * escapes to the caller. The list can therefore be partial or empty without any exception
	 * reaching the caller.
	 */
	public List<OneClass> parse(final InputStream stream) {
		final List<OneClass> list = new ArrayList<OneClass>();
		// The singleton's getType, getProduct and getTableName are read after parseEnterprise
		// finishes, so this method relies on them still describing the stream it just parsed.
		final ComplexRawParser parser = ComplexRawParser.INSTANCE;

		try {
			final ComplexDefinition definition = parser.parseEnterprise(stream);

			final List<ComplexDefinition.Class> classes = definition.getClasses();

			// A definition-level description needs both non-empty text and at least one class,
			// because the Javadoc entry takes its package path from the first class's domain; a
			// null class name makes the entry stand for that package rather than a class.
			if (definition.getDescription() != null && definition.getDescription().length() > 0 && classes.size() > 0) {
				ComplexDefinition.Class clsFirst = classes.get(0);
				String sClsName = "com.fendenor.t24.api." + clsFirst.getDomain().getType().getPackage() + "."
						+ clsFirst.getDomain().getApiName().toLowerCase();
				JavadocClass jdcDefinition = new JavadocClass(sClsName, null, componentName);
				javaDocG.addCLass(jdcDefinition);
				jdcDefinition.setClassLevelDoc(definition.getDescription());
			}

			for (ComplexDefinition.Class cls : classes) {
				// A class carrying @CloudEvent writes its schema into an eventCatalog folder; one
				// carrying only @WithSchema writes into jsonSchemas. Both folders sit beside the
				// directory named by the DIR_CLASSES property and are created on demand. The file
				// name is the class name plus ".schema.json", so a second class with the same name
				// overwrites the first file.
				String sCloudEvent = cls.getAnnotationParam("@CloudEvent");
				if (cls.getAnnotationParam("@WithSchema") != null || sCloudEvent != null) {
					File folder;
					String sJsonSchemaDir = TAFJSystem.getInstance().getProperty(TAFJPropertyDefinition.DIR_CLASSES);
					if (sCloudEvent != null)
						folder = new File(new File(sJsonSchemaDir).getParentFile(), "eventCatalog");
					else
						folder = new File(new File(sJsonSchemaDir).getParentFile(), "jsonSchemas");
					if (!folder.exists())
						folder.mkdirs();
					BufferedWriter bw = new BufferedWriter(
							new FileWriter(new File(folder, cls.getName() + ".schema.json")));
					// If asJsonSchema fails with MissingVocabularyException, the exception message
					// becomes the file content, the writer is closed and the exception is
					// rethrown. Any other failure is dropped, the writer is closed below and the
					// loop moves on, leaving an empty or partial schema file.
					try {
						bw.write(cls.asJsonSchema(sCloudEvent));
					} catch (Exception e) {
						if (e instanceof MissingVocabularyException) {
							bw.write(e.getMessage());
							bw.close();
							// Rethrown here, it reaches the outer RuntimeException handler, which
							// rethrows it again, so one missing vocabulary aborts the whole parse
							// and no list is returned.
							throw e;
						}
					}
					bw.close();
				}

				// With merge fixed at false, every generated class becomes its own list entry; the
				// true branch would instead append the class body to the first entry's bytes, as a
				// static nested class.
				final boolean merge = false;
				final OneClass oc = generateSource(cls, merge);
				// generateSource returns null for a LocalRefClass inside a Record or Table domain,
				// so such classes add nothing to the list.
				if (oc != null) {
					if (merge) {
						list.get(0).addContent(oc.contents);
					} else {
						list.add(oc);
					}
				}
			}
			// The table-access class is appended after all definition classes and takes its
			// product and table name from the parser, not from any class.
			if (parser.getType() == ComplexTypeClassGenerator.TYPE.Table) {
				list.add(generateTableSource(parser.getProduct(), parser.getTableName()));
			}
		} catch (RuntimeException e) {
			if (e instanceof MissingVocabularyException)
				throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Opens the configured file and delegates to parse(InputStream). If opening or reading fails,
	 * it prints the trace and returns a new empty list. The stream is closed both explicitly and
	 * in finally; the second close on a FileInputStream has no further effect.
	 */
	public List<OneClass> parse() {
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(fComplex);
			final List<OneClass> list = parse(stream);
			stream.close();
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
		return new ArrayList<OneClass>();
	}

	/**
	 * Optional text; when set and the class is a record ending in "Record", each of its lines
	 * becomes an element of the generated _getMetadata array.
	 */
	private StringBuilder flatView = null;

	/**
	 * Sets a flat view.
	 * 
	 * @param sb
	 *            The flat representation, may be null.
	 */
	public void setFlatView(final StringBuilder sb) {
		// The builder itself is kept, so text appended to it before generateSource runs still
		// reaches the generated _getMetadata.
		flatView = sb;
	}

	/**
	 * Builds a map from camel-cased field name to an HTML paragraph of help text. It reads the
	 * whole file, normalises each line with formatHelptext and joins them, then scans for
	 * <field>NAME</field> followed later by <desc>TEXT</desc>. For
	 * "<field>ACCOUNT.NO</field><desc>Number</desc>" the key is "accountNo" and the value wraps
	 * "Number" after a bold "Field description:" label. Any exception, including a missing file,
	 * makes it return null.
	 */
	private HashMap<String, String> parseHelpText(final File file) {
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String sLine = null;
			final StringBuilder sb = new StringBuilder();
			// Lines are joined with no separator; only the newlines that formatHelptext makes from
			// closing paragraph tags break the text, so text split over plain lines runs together.
			while ((sLine = br.readLine()) != null) {
				sb.append(formatHelptext(sLine));
			}
			br.close();
			sLine = sb.toString();
			final HashMap<String, String> hm = new HashMap<String, String>();
			int iFieldIdx = sLine.indexOf("<field>");
			while (iFieldIdx >= 0) {
				int iFieldEndIdx = sLine.indexOf("</field>", iFieldIdx);
				// An opening tag without a closing tag is skipped by searching again one character
				// past it, so the loop always advances and ends.
				if (iFieldEndIdx > 0) {
					int iDescIdx = sLine.indexOf("<desc>", iFieldEndIdx);
					// When no <desc> follows, iDescIdx is -1 and indexOf treats a negative start
					// as zero; the check below rejects that case before any substring is taken.
					int iDescEndIdx = sLine.indexOf("</desc>", iDescIdx);
					if (iDescIdx > 0 && iDescEndIdx > 0) {
						final String field = camelCase(
								sLine.substring(iFieldIdx + "<field>".length(), iFieldEndIdx), false);
						final String sDesc = sLine.substring(iDescIdx + "<desc>".length(), iDescEndIdx);
						// A repeated field name overwrites the earlier entry, so the last
						// description in the file wins.
						hm.put(field, "\n<p><b>Field description:</b>\n" + sDesc + "</p>");
					} else {
						// Without a description, the next search resumes after the closing field
						// tag rather than after a missing </desc>.
						iDescEndIdx = iFieldEndIdx;
					}
					// Continuing after </desc> keeps a <field> that appears inside a description
					// from being treated as a new entry.
					iFieldIdx = sLine.indexOf("<field>", iDescEndIdx);
				} else {
					iFieldIdx = sLine.indexOf("<field>", iFieldIdx + 1);
				}
			}
			return hm;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Drops surrounding whitespace, removes opening paragraph tags and turns closing and
	 * self-closing ones into newlines; "  <p>Hello</p> " becomes "Hello\n".
	 */
	private String formatHelptext(String sLine) {
		return sLine.trim().replace("<p>", "").replace("</p>", "\n").replace("<p />", "\n");
	}

	/**
	 * Lower-cases the input, drops every character that is not an ASCII letter or digit and
	 * capitalises the character that follows each dropped one. "ACCOUNT.NO" gives "accountNo" with
	 * firstCapital false and "AccountNo" with it true. Runs of separators give a single capital,
	 * and a leading separator capitalises the first kept character even when firstCapital is
	 * false.
	 */
	private String camelCase(final String sInput, final boolean firstCapital) {
		// Each kept character is written once, so the output never exceeds the input length and
		// the buffer is trimmed to idx at the end.
		final char[] d = new char[sInput.length()];
		final String sLowerCase = sInput.toLowerCase();
		boolean upperCase = firstCapital;
		int idx = 0;
		for (final char c : sLowerCase.toCharArray()) {
			if (!isLetterOrDigit(c)) {
				upperCase = true;
			} else {
				d[idx++] = upperCase ? Character.toUpperCase(c) : c;
				upperCase = false;
			}
		}
		return new String(d, 0, idx);
	}

	/**
	 * Returns the full source of one class as a OneClass, or null for a LocalRefClass inside a
	 * Record or Table domain. The class always extends either T24Record or
	 * T24TypesAbstractConvertible. Every generated accessor works on the JSONObject in pointer,
	 * while the DynTreeWalker and typed complex fields serve the dynarray conversion paths. Each
	 * public accessor is written twice: as source text and as a JavadocMethod on the entry
	 * registered with javaDocG.
	 */
	private OneClass generateSource(final ComplexDefinition.Class cls, final boolean merge) {
		final TYPE type = cls.getDomain().getType();
		// Record and Table domains both count as records here; they enable help text and the
		// generated setFieldType method.
		final boolean isRecord = type == TYPE.Record || type == TYPE.Table;
		// Package prefix of this class with a trailing dot. A property type containing a dot but
		// not starting with this prefix is treated as foreign: getNbFields and parse calls for it
		// go through reflective helpers taking a Class object instead of static calls on the type.
		final String prefix = "com.fendenor.t24.api." + type.getPackage() + "."
				+ cls.getDomain().getApiName().toLowerCase() + ".";

		// Only record types whose class name ends in "Record" extend T24Record and get the
		// local-reference handling, physical ordering, table name methods and the T24Context
		// constructor.
		final boolean isT24Record = isRecord && cls.getName().endsWith("Record");
		String[] physicalOrder = null;
		if (isT24Record) {
			physicalOrder = cls.getDomain().getPhysicalOrder();
		}
		final String tableName = cls.getDomain().getTableName();
		// Falls back to the class's own table name, so _getLocRefKey always returns a name,
		// possibly the same as _getTableName.
		String linkedTableName = cls.getDomain().getLinkedTableName();
		if (linkedTableName == null) {
			linkedTableName = tableName;
		}
		// A read-only domain suppresses every setter, add, insert, remove and clear method.
		// LocalRefClass is never read-only; audit fields below are always read-only.
		boolean readOnly = !"LocalRefClass".equals(cls.getName()) && cls.getDomain().isReadOnly();

		final ComplexDefinition.Containment containmentBy = cls.getDomain().getContainment();

		HashMap<String, String> hmFieldHelp = new HashMap<String, String>();
		// Help text is only looked up for record types with a configured directory; the file is
		// named after the domain table with an ".xml" suffix.
		if (isRecord && helpTextDirectory != null) {
			String sTableName = cls.getDomain().getTableName();
			File fHelpFile = new File(helpTextDirectory, sTableName + ".xml");
			if (fHelpFile.exists()) {
				String s = fHelpFile.getAbsolutePath();
				// The set is static, so each help file path is announced once per JVM even across
				// generator instances; the file itself is still parsed for every class that uses
				// it.
				if (!alreadyPrintedOut.contains(s)) {
					System.out.println("Fetching additional help from '" + s + "' ...");
					alreadyPrintedOut.add(s);
				}
				hmFieldHelp = parseHelpText(fHelpFile);
			}
		}

		// This early return sits before the Javadoc registration, so a LocalRefClass in a record
		// domain leaves no Javadoc entry, though its help file may already have been read.
		if (type == ComplexTypeClassGenerator.TYPE.Record || type == ComplexTypeClassGenerator.TYPE.Table) {
			if ("LocalRefClass".equals(cls.getName())) {
				return null;
			}
		}

		final List<ComplexDefinition.Property> properties = cls.getProperties();

		// All output goes into this buffer; its bytes become the OneClass contents at the end.
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		final PrintStream ps = new PrintStream(stream);

		// "public " gives a top-level class; in merge mode the body is appended into another
		// class, so it is declared as a static nested class and the package and imports are left
		// out.
		String prefixStatic = "public ";

		// Registered before any code is written; every addMethod and addConstructor call below
		// fills this entry.
		JavadocClass currentClsDoc = new JavadocClass(
				"com.fendenor.t24.api." + type.getPackage() + "." + cls.getDomain().getApiName().toLowerCase(),
				cls.getName(), componentName);
		javaDocG.addCLass(currentClsDoc);

		currentClsDoc.setClassLevelDoc(cls.getDescription());

		// Imports are written only for a top-level class; a merged nested class relies on its host
		// class's imports.
		if (!merge) {
			ps.println("package com.fendenor.t24.api." + type.getPackage() + "."
					+ cls.getDomain().getApiName().toLowerCase() + ";");
			ps.println();
			ps.println("import java.util.ArrayList;");
			ps.println("import java.util.Iterator;");
			ps.println("import java.util.Collections;");
			ps.println("import java.util.concurrent.*;");
			if (type == ComplexTypeClassGenerator.TYPE.Record || type == ComplexTypeClassGenerator.TYPE.Table) {
				ps.println("import java.util.Vector;");
			}
			ps.println("import java.util.List;");
			ps.println("");
			ps.println("import org.json.JSONArray;");
			ps.println("import org.json.JSONException;");
			ps.println("import org.json.JSONObject;");
			ps.println("import java.lang.reflect.Method;");
			ps.println("");
			ps.println("import com.fendenor.api.T24ApiSettings;");
			ps.println("import com.fendenor.api.exceptions.T24CoreException;");
			ps.println("import com.fendenor.api.exceptions.T24IllegalArgumentException;");
			// Special handling for records
			if (isT24Record) {
				ps.println("import com.fendenor.api.T24Record;");
				ps.println("import com.fendenor.api.LocalRefClass;");
				ps.println("import com.fendenor.api.LocalRefHelper;");
				ps.println("import com.fendenor.api.GenericRecordHelper;");
				ps.println("import com.fendenor.tafj.api.client.impl.T24Context;");
				ps.println("import com.fendenor.tafj.api.client.impl.TAFJRuntimeFactory;");
			}
			ps.println("import com.fendenor.api.T24TypesConvertibleHelper.FIELD_TYPE;");
			ps.println("import com.fendenor.api.ComplexTypeHelper;");
			ps.println("import com.fendenor.api.T24TypesAbstractConvertible;");
			ps.println("import com.fendenor.api.T24TypesConvertibleHelper;");
			ps.println("import com.fendenor.api.DynTreeWalker;");
			// The set removes duplicate imports when several properties share a primitive type.
			// Primitive names starting with "&" are markers rather than class names and get no
			// import. Import order follows HashSet iteration, so it can differ between runs.
			HashSet<String> hashImports = new HashSet<>();
			hashImports.add("import com.fendenor.api.TStructure;");
			for (ComplexDefinition.Property property : properties) {
				final String sPrim = property.APIGetPrimitive();
				if (sPrim == null || sPrim.startsWith("&"))
					continue;
				hashImports.add("import com.fendenor.api." + sPrim + ";");
			}
			for (String sImport : hashImports)
				ps.println(sImport);

		} else {
			prefixStatic = "static ";
		}

		ps.println();

		if (isT24Record) {
			ps.println(prefixStatic + "class " + cls.getName() + " " + "extends T24Record" + " {");

			// Each physical-order entry "a->b" becomes the row {a, b}; entries "1->3" and "2->1"
			// produce {{1, 3}, {2, 1}}. The array is emitted only when the domain supplies at
			// least one entry.
			if (physicalOrder != null && physicalOrder.length > 0) {
				StringBuilder sbPhysical = new StringBuilder();
				sbPhysical.append("    private final int physicalOrder[][] = {");
				boolean bFirst = true;
				for (String sPO : physicalOrder) {
					if (!bFirst)
						sbPhysical.append(", ");
					sbPhysical.append("{").append(sPO.replace("->", ", ")).append("}");
					bFirst = false;
				}
				sbPhysical.append("};");
				ps.println(sbPhysical.toString());
			}
		} else {
			ps.println(prefixStatic + "class " + cls.getName() + " " + "extends T24TypesAbstractConvertible" + " {");
		}

		// Complex properties get a typed field; primitives and enumerations get a DynTreeWalker.
		// MANY complex properties get a list named with an extra "s", and insertion-contained MANY
		// ones get both the single field and the list. The generated setFieldType, isNull, init
		// and templates all rely on that "s" suffix.
		for (ComplexDefinition.Property property : properties) {
			if (property.APIGetPrimitive() == null && !property.isEnumeration()) { // is a complex !
				if (property.getContainment() == ComplexDefinition.Containment.BY_INSERTION) {
					ps.println("    private " + property.getTypeString() + "        " + property.getName() + ";");
					if (property.getMultiplicity() == ComplexDefinition.Multiplicity.MANY) {
						ps.println("    // Let's try to get rid of this one");
						ps.println("    private List<" + property.getTypeString() + ">        " + property.getName()
								+ "s = new ArrayList<" + property.getTypeString() + ">();");
					}
				} else {
					if (property.getMultiplicity() == ComplexDefinition.Multiplicity.MANY) {
						ps.println("    private List<" + property.getTypeString() + ">        " + property.getName()
								+ "s = new ArrayList<" + property.getTypeString() + ">();");
					} else {
						ps.println("    private " + property.getTypeString() + "        " + property.getName() + ";");
					}
				}
			} else {
				ps.println("    private DynTreeWalker   " + property.getName() + ";");
			}
		}

		// Set by init and initInsertion; decremented once for multi-valued instances, and read by
		// the insertion helpers to pick the nesting level.
		ps.println("    private int            __level;");
		ps.println("    private boolean        isMulti;");
		// The value separators form a descending chain: the second is one below the first and the
		// third two below. The generated parse code steps down the same way, subtracting one from
		// the current separator for each nesting level.
		ps.println("    private static final char FM = 0xF8FE;");
		ps.println("    private static final String sFM      = Character.toString(FM);");
		ps.println("    private static final String sVM      = Character.toString((char) (FM - 1));");
		ps.println("    private static final String sSM      = Character.toString((char) (FM - 2));");
		ps.println("    private static final String VMFM     = sVM + sFM;");
		ps.println("    private static final String SMFM     = sSM + sFM;");
		ps.println("    private static final String SMVM     = sSM + sVM;");
		// Holds all the object's values; the public getters and setters read and write this
		// JSONObject directly.
		ps.println("    private JSONObject        pointer = null;");

		ps.println();
		// Defaults to VALUE and is passed to parse by toDynArray; only record classes get a setter
		// that also pushes it down to nested complex fields.
		ps.println("    private FIELD_TYPE _field_type = FIELD_TYPE.VALUE;");
		if (isRecord) {
			ps.println("    /**");
			ps.println("     * Propagate the type to all inner fields");
			ps.println("     */");
			ps.println("    protected void setFieldType(FIELD_TYPE type){");
			ps.println("        this." + "_field_type" + " = type;");
			// Each complex child receives the same type, null children are skipped, and
			// LocalRefClass goes through LocalRefHelper. Insertion-contained MANY children are
			// reached through both the single field and the list.
			for (ComplexDefinition.Property property : properties) {
				if (property.APIGetPrimitive() == null && !property.isEnumeration()) { // is a complex !
					if ("LocalRefClass".equals(property.getTypeString())) {
						ps.println("        LocalRefHelper.setFieldType(" + property.getName() + ", type);");
					} else {
						if (property.getContainment() == ComplexDefinition.Containment.BY_INSERTION) {
							ps.println("        if (" + property.getName() + " != null) " + property.getName()
									+ ".setFieldType(type);");
							if (property.getMultiplicity() == ComplexDefinition.Multiplicity.MANY) {
								ps.println("        if (" + property.getName() + "s != null) { ");
								ps.println("            for (" + property.getTypeString() + " c : " + property.getName()
										+ "s) {");
								ps.println("                if (c != null)");
								ps.println("                    c.setFieldType(type);");
								ps.println("            }");
								ps.println("        }");
							}
						} else {
							if (property.getMultiplicity() == ComplexDefinition.Multiplicity.MANY) {
								ps.println("        if (" + property.getName() + "s != null) { ");
								ps.println("            for (" + property.getTypeString() + " c : " + property.getName()
										+ "s) {");
								ps.println("                if (c != null)");
								ps.println("                    c.setFieldType(type);");
								ps.println("            }");
								ps.println("        }");
							} else {
								ps.println("        if (" + property.getName() + " != null) " + property.getName()
										+ ".setFieldType(type);");
							}
						}
					}
				}
			}
			ps.println("    }");
		}

		ps.println();
		ps.println("    /**");
		ps.println("     * Populate the object with an existing jsonObject");
		ps.println("     */");
		// Record classes also hand the object to T24Record, so the superclass sees the same
		// JSONObject as this class.
		ps.println("    protected void setPointer(JSONObject object) {");
		ps.println("       this.pointer = object;");
		if (isT24Record) {
			ps.println("       super.setPointer(object);");
		}
		ps.println("    }");
		ps.println();

		// The Javadoc entry is built alongside the generated source so the published documentation
		// lists the method too.
		JavadocMethod mtdBuildDoc = currentClsDoc.addMethod(new JavadocMethod("getBuildVersion"));
		mtdBuildDoc.setDescription("Return the compiler version used to create this class");
		mtdBuildDoc.setReturnParam(
				new JavadocParam(String.class).setDescription("the compiler vertion used to create this class"));

		ps.println("    public static String getBuildVersion() {");
		// The release number is read now and written as a string literal, so each generated class
		// reports the generator release that produced it, not the runtime release.
		ps.println("        return \"" + VersionManager.getReleaseNumber() + "\";");
		ps.println("    }");
		ps.println();

		JavadocMethod mtdBuildDate = currentClsDoc.addMethod(new JavadocMethod("getBuildDate"));
		mtdBuildDate.setDescription("Return the date/time of the creation of this class");
		mtdBuildDate.setReturnParam(
				new JavadocParam(String.class).setDescription("the date/time of the creation of this class"));

		ps.println("    public static String getBuildDate() {");
		String sBuildDate = null;
		// Needed because the SimpleDateFormat is one static instance shared by all threads that
		// run generators.
		synchronized (ComplexTypeClassGenerator.class) {
			sBuildDate = dateFormat.format(new Date());
		}
		ps.println("        return \"" + sBuildDate + "\";");
		ps.println("    }");
		ps.println();

		ps.println("    /**");
		ps.println("     * Return the inner JSONObject. Used in the add() metod for lists");
		ps.println("     */");
		ps.println("    protected JSONObject asJSONObject() {");
		ps.println("        return this.pointer;");
		ps.println("    }");
		ps.println();
		ps.println("    /**");
		ps.println("     * Create the inner JSONObject with the given string.");
		ps.println("     * The second parameter is un-used and should be null");
		ps.println("     */");
		ps.println("    @Override");
		// Rebuilds the typed fields from the JSON text. Primitive and enumeration properties
		// become DynTreeWalkers over the optString value. Complex lists are cleared and refilled
		// element by element: non-object elements are taken as dynarray text, object elements as
		// JSON, and each new element is reset afterwards. Single complex properties are always
		// created, even when the key is absent, and are loaded only if an object is present.
		ps.println("    protected " + cls.getName() + " setJSONString(String json, Class clazz) {");
		ps.println("        JSONObject obj = null;");
		ps.println("        try {");
		ps.println("            obj = new JSONObject(json);");
		ps.println("            // Create the object.");
		ps.println("            JSONArray jsa = null;");
		ps.println("            JSONObject jsonO = null;");
		for (ComplexDefinition.Property property : properties) {
			String sFieldName = property.getName();
			// JSON keys drop one leading underscore, so property "_LocalRef" reads key "LocalRef";
			// the Java field keeps the underscore.
			if (sFieldName.startsWith("_"))
				sFieldName = sFieldName.substring(1);
			if (property.APIGetPrimitive() != null || property.isEnumeration()) {
				if (property.getMultiplicity() == ComplexDefinition.Multiplicity.MANY) {
					// For MANY primitives the walker is first built from the whole value's text,
					// then every array element is added as its own walker; a missing element
					// contributes an empty string.
					ps.println("            this." + property.getName() + " = new DynTreeWalker(obj.optString(\""
							+ sFieldName + "\"));");
					ps.println("            jsa = obj.optJSONArray(\"" + sFieldName + "\");");
					ps.println("            if (jsa != null){");
					ps.println("                for (int i = 0; i < jsa.length(); i++) {");
					ps.println("                    Object objString = jsa.opt(i);");
					ps.println("                    String oneString = objString!=null?objString.toString():\"\";");
					ps.println("                    this." + property.getName()
							+ ".add(new DynTreeWalker(oneString));");
					ps.println("                }");
					ps.println("            }");
				} else {
					ps.println("            this." + property.getName() + " = new DynTreeWalker(obj.optString(\""
							+ sFieldName + "\"));");
				}
			} else {
				if (property.getMultiplicity() == ComplexDefinition.Multiplicity.MANY) {
					// Local-reference lists in T24 records go through LocalRefHelper; all other
					// complex types use the generic T24TypesConvertibleHelper calls.
					boolean bLRef = isT24Record && "LocalRefClass".equals(property.getTypeString());
					ps.println("            jsa = obj.optJSONArray(\"" + sFieldName + "\");");
					ps.println("            this." + property.getName() + "s.clear();");
					ps.println("            if (jsa != null){");
					ps.println("                for (int i = 0; i < jsa.length(); i++) {");
					ps.println("                    JSONObject oneJsonO = jsa.optJSONObject(i);");
					// An element that is not a JSONObject is read with getString and converted as
					// dynarray text; an object element is passed on as JSON text.
					ps.println("                    if (oneJsonO == null) {");
					ps.println("                        " + property.getTypeString() + " oneO = new "
							+ property.getTypeString() + "();");
					ps.println(
							"                        T24TypesConvertibleHelper.setIsUnmodifiable(oneO, this.__isUnmodifiable());");
					if (bLRef) {
						ps.println("                        LocalRefHelper.toJson(oneO, jsa.getString(i));");
					} else {
						ps.println("                        T24TypesConvertibleHelper.toJson(oneO, jsa.getString(i));");
						ps.println("//                        oneO.toJson(jsa.getString(i));");
					}
					ps.println("                        this." + property.getName() + "s.add(oneO);");
					if (bLRef) {
						ps.println("                        LocalRefHelper.reset(oneO);");
					} else {
						ps.println("                        oneO.reset();");
					}
					ps.println("                    }else{");
					ps.println("                        " + property.getTypeString() + " oneO = new "
							+ property.getTypeString() + "();");
					ps.println(
							"                        T24TypesConvertibleHelper.setIsUnmodifiable(oneO, this.__isUnmodifiable());");
					if (bLRef) {
						ps.println("                        LocalRefHelper.setJSONString(oneO, oneJsonO.toString(), null);");
					} else {
						ps.println(
								"                        T24TypesConvertibleHelper.setJSONString(oneO, oneJsonO.toString(), null);");
						ps.println("//                        oneO.setJSONString(oneJsonO.toString(), null);");
					}
					ps.println("                        this." + property.getName() + "s.add(oneO);");
					if (bLRef) {
						ps.println("                        LocalRefHelper.reset(oneO);");
					} else {
						ps.println("                        oneO.reset();");
					}
					ps.println("                    }");
					ps.println("                }");
					ps.println("            }");
				} else {
					ps.println("            jsonO = obj.optJSONObject(\"" + sFieldName + "\");");
					ps.println("            this." + property.getName() + " = new " + property.getTypeString() + "();");
					ps.println("            T24TypesConvertibleHelper.setIsUnmodifiable(this." + property.getName()
							+ ", this.__isUnmodifiable());");
					ps.println("            if (jsonO != null){");
					ps.println("                T24TypesConvertibleHelper.setJSONString(this." + property.getName()
							+ ", jsonO.toString(), null);");
					ps.println("//                this." + property.getName() + ".setJSONString(jsonO.toString(), null);");
					ps.println("            }");
				}
			}
		}
		// In value containment the pointer is rebuilt by serialising the freshly built typed
		// fields through toJson(StringBuilder), so it holds only what those fields produce; in
		// insertion containment the parsed object is kept as given.
		if (containmentBy != ComplexDefinition.Containment.BY_INSERTION) {
			// by Value - rebuild the pointer through toJson
			ps.println("            StringBuilder sb = new StringBuilder();");
			ps.println("            this.toJson(sb);");
			ps.println("            this.setPointer(new JSONObject(sb.toString()));");
		} else {
			// By Insertion
			ps.println("            this.setPointer(obj);");
		}
		ps.println("            return this;");
		// Any failure, including text that is not JSON, falls back to treating the argument as a
		// dynarray and storing the JSONObject built by toJson(String).
		ps.println("        } catch (Exception e) {");
		ps.println("            obj = new JSONObject(toJson(json));");
		ps.println("        }");
		ps.println("        this.setPointer(obj);");
		ps.println("        return this;");
		ps.println("    }");
		ps.println();
		// Only DynTreeWalker fields are reset; complex children are skipped. A primitive field
		// that was never set leaves its walker null.
		ps.println("    protected void reset(){");
		for (ComplexDefinition.Property property : properties) {
			if (property.APIGetPrimitive() == null && !property.isEnumeration())
				continue;
			ps.println("        " + property.getName() + ".reset();");
		}
		ps.println("    }");
		ps.println("    ");
		ps.println("    /**");
		ps.println("     * Create the inner JSONObject with the given var.");
		ps.println("     * The var can be a json string or a dynarray");
		ps.println("     * The second parameter is un-used and should be null");
		ps.println("     */");
		ps.println("    @Override");
		// Any object is turned into text with toString, so a null argument fails before
		// setJSONString is reached.
		ps.println("    protected " + cls.getName() + " setJSON(Object var, Class clazz) {");
		ps.println("        return setJSONString(var.toString(), clazz);");
		ps.println("    }");
		ps.println();
		ps.println("    /**");
		ps.println("     * Return a String representation of the inner JSONObject");
		ps.println("     */");
		ps.println("    @Override");
		ps.println("    protected String toJSONString(){");
		ps.println("        return this.pointer.toString();");
		ps.println("    }");
		ps.println();
		ps.println("    /**");
		ps.println("     * Convert the dynarray in json and return the resulting inner JSONObject");
		ps.println("     */");
		ps.println("    @Override");
		// A failed conversion only prints a message; the caller gets whatever pointer held before,
		// possibly unchanged.
		ps.println("    protected JSONObject toJsonObject(String dynArray) {");
		ps.println("        try{");
		ps.println("             this.toJson(dynArray);");
		ps.println("        }catch(Exception e){");
		ps.println("             System.out.println(\"Failed to convert \" +  dynArray + \" to JSON\");");
		ps.println("        }");
		ps.println("        return this.pointer;");
		ps.println("    }");
		ps.println();
		ps.println("    /**");
		ps.println("    * Create a new " + cls.getName() + " from a dynArray");
		ps.println("    */");
		ps.println("    @Override");
		// Text wrapped in braces is tried as JSON first; if it does not parse, it falls through to
		// dynarray conversion, so "{x}" is converted as a dynarray. The caught exception is
		// dropped with no message.
		ps.println("    protected " + cls.getName() + " setDynArray(String dynArray) {");
		ps.println("        if (dynArray.startsWith(\"{\") && dynArray.endsWith(\"}\")) {");
		ps.println("            // certainly a json String ...");
		ps.println("            try {");
		ps.println("                JSONObject obj = new JSONObject(dynArray);");
		ps.println("                this.setPointer(obj);");
		ps.println("                return this;");
		ps.println("            } catch (Exception e) {");
		ps.println("            }");
		ps.println("        }");
		ps.println("        this.toJson(dynArray);");
		ps.println("        return this;");
		ps.println("    }");
		ps.println();
		// T24 records document both the T24Context constructor and the no-argument one below;
		// other classes document only the no-argument constructor.
		if (isT24Record) {
			currentClsDoc
					.addConstructor(new JavadocParam("T24Context", "t24context")
							.setDescription("T24Context to allow the record to retrieve the localReferences"))
					.setDescription("Default constructor. Create an empty " + cls.getName());
		} else {
			currentClsDoc.addConstructor()
					.setDescription("Default constructor. Create an empty " + cls.getName() + ".");
		}
		if (isT24Record) {
			ps.println("    /**");
			ps.println("    * Default constructor. Create an empty " + cls.getName());
			ps.println(
					"    * @param. T24Context t24context : Used to retrieve the Local Reference names when necessary");
			ps.println("    */");
			ps.println("    public " + cls.getName() + "(T24Context t24Context) {");
			// The runtime obtained from the context is handed to T24Record, which uses it to look
			// up local reference names.
			ps.println("        super(TAFJRuntimeFactory.getTAFJRuntime(t24Context));");
			ps.println("        this.setPointer(new JSONObject(\"{}\"));");
			ps.println("    }");
		}
		ps.println("    /**");
		ps.println("    * Default constructor. Create an empty " + cls.getName());
		ps.println("    */");
		// Starts with an empty JSONObject so getters and setters never see a null pointer.
		ps.println("    public " + cls.getName() + "() {");
		if (isT24Record)
			ps.println("        super();");
		ps.println("        this.setPointer(new JSONObject(\"{}\"));");
		ps.println("    }");
		ps.println();

		currentClsDoc
				.addConstructor(new JavadocParam("TStructure", "struct")
						.setDescription("Internal structure representing this Object"))
				.setDescription("Constructor with Generic structure.");
		ps.println("    /**");
		ps.println("     * Constructor with Generic structure.");
		ps.println("     */");
		// Loads the structure by turning it into dynarray text and running it through setDynArray;
		// records give the structure to T24Record before that load.
		ps.println("    public " + cls.getName() + "(TStructure struct) {");
		if (isT24Record)
			ps.println("        super(struct);");
		ps.println("        this.setDynArray(T24TypesConvertibleHelper.toDynArray(struct));");
		ps.println("    }");
		ps.println();

		JavadocMethod jdcToStructure = currentClsDoc.addMethod(new JavadocMethod("toStructure"));
		jdcToStructure.setReturnParam(
				new JavadocParam("TStructure").setDescription("Structure representing this record object."));
		jdcToStructure.setDescription("Return a new Generic structure from this record object");
		ps.println("    /**");
		ps.println("     * Return a new Generic structure from this record object");
		ps.println("     */");
		// Records also store their local-reference fields in the returned structure, so the
		// TStructure constructor can restore them.
		ps.println("    public TStructure toStructure() {");
		ps.println("        TStructure ret = new TStructure();");
		ps.println("        T24TypesConvertibleHelper.setDynArray(ret, this.toDynArray());");
		if (isT24Record) {
			ps.println("        T24TypesConvertibleHelper.storeObject(ret, super.getLocRefFields());");
		}
		ps.println("        return ret;");
		ps.println("    }");
		ps.println("    /**");
		ps.println("     * Initialise " + cls.getName() + " by parsing the parameter. The parameter can be either");
		ps.println("     * a json String or a dynArray. Method accessible via Helper. @See ComplexTypeHelper");
		ps.println("     */");
		ps.println(" @Override");
		// Empty input leaves every typed field null, which is what lets isNull report true. Text
		// wrapped in braces is tried as JSON through setJSONString; everything else is taken as a
		// dynarray.
		ps.println("    protected void _initialise(String jsonOrDyn) {");
		ps.println("        if (jsonOrDyn == null || jsonOrDyn.length() == 0) {");
		ps.println("            this.setPointer(new JSONObject());");
		ps.println("            /*");
		ps.println("             * Return immediatelly, so we can detect if an object is null.");
		ps.println("             * Otherwise all lists will have at least one empty item, which is wrong.");
		ps.println("             * @see isNull()");
		ps.println("             */");
		ps.println("            return;");
		ps.println("        }");
		ps.println("        if (jsonOrDyn.startsWith(\"{\") && jsonOrDyn.endsWith(\"}\")) {");
		ps.println("            try {");
		ps.println("                setJSONString(jsonOrDyn, null);");
		ps.println("            } catch (Exception e) {");
		ps.println("               /*");
		ps.println("                * Try the dynArray");
		ps.println("                */");
		ps.println("               this.setPointer(new JSONObject(toJson(jsonOrDyn)));");
		ps.println("            }");
		ps.println("        } else {");
		ps.println("            /*");
		ps.println("             * This is a dynarray ?");
		ps.println("             */");
		ps.println("            this.setPointer(new JSONObject(toJson(jsonOrDyn)));");
		ps.println("        }");
		ps.println("    }");
		ps.println();

		// getNbFields counts one position per primitive or enumeration and adds the field count of
		// each complex property type. With two primitives and one complex Foo whose count is 3,
		// the generated method returns 2 + 3 = 5. A type used by two properties is listed, and
		// counted, twice.
		int nbSimpleFields = 0;
		final ArrayList<String> listComplex = new ArrayList<String>();
		for (ComplexDefinition.Property property : properties) {
			if (property.APIGetPrimitive() != null || property.isEnumeration()) {
				nbSimpleFields++;
			} else {
				listComplex.add(property.getTypeString());
			}
		}
		ps.println("    /**");
		ps.println("     * Used for insert mode only. Return the number of fields of this object");
		ps.println("     * including the sub-levels fields");
		ps.println("     */");
		ps.println("    protected static int getNbFields(){");
		ps.println("        int ret = " + nbSimpleFields + ";");
		for (String sComplex : listComplex) {
			// LocalRefClass is counted through LocalRefHelper; a foreign qualified type through
			// T24TypesConvertibleHelper given its Class; other types through their own static
			// getNbFields.
			if (isT24Record && "LocalRefClass".equals(sComplex))
				ps.println("        ret += LocalRefHelper.getNbFields();");
			else if (sComplex.contains(".") && !sComplex.startsWith(prefix))
				ps.println("        ret += T24TypesConvertibleHelper.getNbFields(" + sComplex + ".class);");
			else
				ps.println("        ret += " + sComplex + ".getNbFields();");
		}
		if (isT24Record) {
			// Only T24 records add this fixed count after the property fields.
			ps.println("        ret += 9; // Auditor fields");
		}
		ps.println("        return ret;");
		ps.println("    }");
		ps.println();
		ps.println("    /**");
		ps.println("     * Return the string representation of this object");
		ps.println("     * @return The internal string representation of this object");
		ps.println("     */");
		ps.println("    public String toString(){");
		ps.println("        return super.toString();");
		ps.println("    }");
		ps.println();

		ps.println("    /**");
		ps.println("     * Internal usage only. Init the object in byValue mode.");
		ps.println("     */");
		// Fills the typed fields from a walker in value containment. index advances for every
		// property, so a primitive at position 2 reads fw.field(2) even when complex properties
		// come before it. Insertion-contained complex properties read from the walker as a whole
		// instead of a numbered field. A null walker leaves all fields untouched.
		ps.println("    protected " + cls.getName() + " init(DynTreeWalker fw, boolean isMulti, int __level) {");
		ps.println("        this.isMulti = isMulti;");
		ps.println("        this.__level = __level;");
		ps.println("        if (isMulti) {");
		ps.println("            this.__level--;");
		ps.println("        }");
		ps.println("        if (fw == null) {");
		ps.println("            return this;");
		ps.println("        }");
		int index = 0;
		for (ComplexDefinition.Property property : properties) {
			if (property.APIGetPrimitive() != null || property.isEnumeration()) {
				if (property.getMultiplicity() == ComplexDefinition.Multiplicity.MANY) {
					ps.println("        " + property.getName() + " = fw.field(" + index + "); // This is a list");
				} else {
					ps.println("        " + property.getName() + " = fw.field(" + index + ");");
				}
			} else {
				if (property.getContainment() == ComplexDefinition.Containment.BY_INSERTION) {
					ps.println("        // by insertion");
					// The local-reference field is always initialised as multi-valued at the
					// current level, whatever the property's declared multiplicity.
					if (isT24Record && "LocalRefClass".equals(property.getTypeString())) {
						ps.println("        _LocalRef = new LocalRefClass();");
						ps.println("        LocalRefHelper.initInsertion(_LocalRef, fw, true, this.__level);");
						ps.println(
								"        T24TypesConvertibleHelper.setIsUnmodifiable(_LocalRef, this.__isUnmodifiable());");
					} else {
						boolean bMulti = property.getMultiplicity() == ComplexDefinition.Multiplicity.MANY;
						ps.println("        " + property.getName() + " = new " + property.getTypeString() + "();");
						ps.println("          T24TypesConvertibleHelper.initInsertion(" + property.getName() + ", fw, "
								+ bMulti + " , this.__level);");
						ps.println("          T24TypesConvertibleHelper.setIsUnmodifiable(" + property.getName()
								+ ", this.__isUnmodifiable());");
						ps.println("//        " + property.getName() + " = new " + property.getTypeString()
								+ "().initInsertion(fw, " + bMulti + " , this.__level);");
					}
				} else {
					ps.println("        // by value");
					if (property.getMultiplicity() == ComplexDefinition.Multiplicity.MANY) {
						// makeMulti makes a single stored value count as a one-element list, so
						// the loop still builds one element. Each element is initialised at level
						// 0 and appended to the list field with the "s" suffix.
						ps.println("        DynTreeWalker dyn" + property.getName() + "s = fw.field(" + index + ");");
						ps.println("        // Ensure this is a multi value, even is a single string");
						ps.println("        if (dyn" + property.getName() + "s != null){");
						ps.println("            dyn" + property.getName() + "s.makeMulti();");
						ps.println("        }");
						ps.println(
								"        for (int idx = 0; dyn" + property.getName() + "s != null && idx < dyn"
										+ property.getName() + "s.size(); idx++) {");
						ps.println("            " + property.getTypeString() + " one" + property.getName() + " = new "
								+ property.getTypeString() + "();");
						ps.println("            T24TypesConvertibleHelper.init(one" + property.getName() + ", dyn"
								+ property.getName() + "s.get(idx), false, 0);");
						ps.println("            T24TypesConvertibleHelper.setIsUnmodifiable(one" + property.getName()
								+ ", this.__isUnmodifiable());");
						ps.println("//          one" + property.getName() + ".init(dyn" + property.getName()
								+ "s.get(idx), false, 0);");
						ps.println("            " + property.getName() + "s.add(one" + property.getName() + ");");
						ps.println("        }");
					} else {
						ps.println(
								"        " + property.getName() + " = new " + property.getTypeString() + "();");
						ps.println("        T24TypesConvertibleHelper.init(" + property.getName() + ", fw.field("
								+ index + "), false, this.__level);");
						ps.println("        T24TypesConvertibleHelper.setIsUnmodifiable(" + property.getName()
								+ ", this.__isUnmodifiable());");
						ps.println("//        " + property.getName() + " = new " + property.getTypeString()
								+ "().init(fw.field(" + index + "), false, this.__level);");
					}
				}
			}
			index++;
		}
		ps.println("        return this;");
		ps.println("    }");
		ps.println();
		ps.println("    /**");
		ps.println("     * Internal usage only. Init the object in insertion (record) mode.");
		ps.println("     */");
		// Fills the fields in insertion (record) mode. Complex properties are split by the class's
		// containment rather than their own. Primitives take the walker's next field at the
		// object's level, or one level lower for lists, and are switched to insertion mode. index
		// still advances for every property, so by-value complex properties keep their numbered
		// positions.
		ps.println("    protected " + cls.getName()
				+ " initInsertion(DynTreeWalker fw, boolean isMulti, int __level) {");
		ps.println("        this.isMulti = isMulti;");
		ps.println("        this.__level = __level;");
		ps.println("        if (isMulti) {");
		ps.println("            this.__level--;");
		ps.println("        }");
		ps.println("        if (fw == null) {");
		ps.println("            return this;");
		ps.println("        }");
		index = 0;
		for (ComplexDefinition.Property property : properties) {
			if (property.APIGetPrimitive() == null && !property.isEnumeration()) {
				if (containmentBy == ComplexDefinition.Containment.BY_INSERTION) {
					ps.println("        // by insertion");
					if (isT24Record && "LocalRefClass".equals(property.getTypeString())) {
						ps.println("        _LocalRef = new LocalRefClass();");
						ps.println("        LocalRefHelper.initInsertion(_LocalRef, fw, true, this.__level);");
						ps.println(
								"        T24TypesConvertibleHelper.setIsUnmodifiable(_LocalRef, this.__isUnmodifiable());");
					} else {
						boolean bMulti = property.getMultiplicity() == ComplexDefinition.Multiplicity.MANY;
						ps.println("        " + property.getName() + " = new " + property.getTypeString() + "();");
						ps.println("        T24TypesConvertibleHelper.initInsertion(" + property.getName() + ", fw, "
								+ bMulti + ", this.__level);");
						ps.println("        T24TypesConvertibleHelper.setIsUnmodifiable(" + property.getName()
								+ ", this.__isUnmodifiable());");
						ps.println("//        " + property.getName() + " = new " + property.getTypeString()
								+ "().initInsertion(fw, " + bMulti + ", this.__level);");
					}
				} else {
					ps.println("        // by value");
					if (property.getMultiplicity() == ComplexDefinition.Multiplicity.MANY) {
						ps.println("        DynTreeWalker dyn" + property.getName() + "s = fw.field(" + index + ");");
						ps.println("        // Ensure this is a multi value, even is a single string");
						ps.println("        if (dyn" + property.getName() + "s != null){");
						ps.println("            dyn" + property.getName() + "s.makeMulti();");
						ps.println("        }");
						ps.println(
								"        for (int idx = 0; dyn" + property.getName() + "s != null && idx < dyn"
										+ property.getName() + "s.size(); idx++) {");
						ps.println("            " + property.getTypeString() + " one" + property.getName() + " = new "
								+ property.getTypeString() + "();");
						ps.println("            T24TypesConvertibleHelper.init(one" + property.getName() + ", dyn"
								+ property.getName() + "s.get(idx), false, 0);");
						ps.println("            T24TypesConvertibleHelper.setIsUnmodifiable(one" + property.getName()
								+ ", this.__isUnmodifiable());");
						ps.println("//            one" + property.getName() + ".init(dyn" + property.getName()
								+ "s.get(idx), false, 0);");
						ps.println("            " + property.getName() + "s.add(one" + property.getName() + ");");
						ps.println("        }");
					} else {
						ps.println(
								"        " + property.getName() + " = new " + property.getTypeString() + "();");
						ps.println("        T24TypesConvertibleHelper.init(" + property.getName() + ", fw.field("
								+ index + "), false, this.__level);");
						ps.println("        T24TypesConvertibleHelper.setIsUnmodifiable(" + property.getName()
								+ ", this.__isUnmodifiable());");
						ps.println("//        " + property.getName() + " = new " + property.getTypeString()
								+ "().init(fw.field(" + index + "), false, this.__level);");
					}
				}
			} else {
				if (property.getMultiplicity() == ComplexDefinition.Multiplicity.MANY) {
					ps.println("        " + property.getName() + " = fw.nextField(this.__level - 1); // This is a list");
				} else {
					ps.println("        " + property.getName() + " = fw.nextField(this.__level);");
				}
				ps.println("        " + property.getName() + ".setInsertionMode(true);");
			}
			index++;
		}
		if (isT24Record) {
			// T24 records copy their unmodifiable flag into the superclass after every field is
			// filled.
			ps.println("        super.setIsUnmodifiable(this.__isUnmodifiable());");
		}
		ps.println("        return this;");
		ps.println("    }");
		ps.println();
		ps.println("    /**");
		ps.println("     * Internal only. Used in dynArray -> json conversion");
		ps.println("     */");
		// Chooses init or initInsertion from the class containment, always starting at level 0,
		// then serialises the filled fields; the returned text is the whole builder, including
		// anything the caller had already placed in it.
		ps.println("    protected String toJson(StringBuilder sb, DynTreeWalker fw, boolean isMulti) {");
		if (containmentBy != ComplexDefinition.Containment.BY_INSERTION) {
			ps.println("        this.init(fw, isMulti, 0);");
		} else {
			ps.println("        this.initInsertion(fw, isMulti, 0);");
		}
		ps.println("        this.setIsUnmodifiable(this.__isUnmodifiable());");
		ps.println("        this.toJson(sb);");
		ps.println("        return sb.toString();");
		ps.println("    }");
		ps.println();
		ps.println("    /**");
		ps.println("     * Internal only. Used in dynArray -> json conversion");
		ps.println("     */");
		ps.println("    @Override");
		// The generated body builds one JSON object from per-property template code, with first
		// tracking whether a comma is needed. At the end the text replaces pointer and is also
		// appended to externalBuilder, so calling toJson resets the object's state to what its
		// typed fields produce.
		ps.println("    protected void toJson(StringBuilder externalBuilder) {");
		ps.println("        StringBuilder sb = new StringBuilder();");
		ps.println("        boolean first = true;");
		ps.println("        boolean isEmpty = true;");

		ps.println("        boolean subFirst = true;");
		ps.println("        sb.append(\"{\");");

		int iComplexFieldIdentifier = 1;
		for (ComplexDefinition.Property property : properties) {
			String sTemplate = null;
			String sPrim = property.APIGetPrimitive();
			// Complex properties pick their template from their own containment and multiplicity.
			// Primitives and enumerations pick theirs from the class containment and the property
			// multiplicity. That gives four template kinds for each side.
			if (sPrim == null && !property.isEnumeration()) {
				/*
				 * A complex
				 */
				if (property.getContainment() == ComplexDefinition.Containment.BY_INSERTION) {
					if (property.getMultiplicity() == ComplexDefinition.Multiplicity.MANY) {
						sTemplate = templateMultiComplexInsertion;
					} else {
						sTemplate = templateSingleComplexInsertion;
					}
				} else {
					if (property.getMultiplicity() == ComplexDefinition.Multiplicity.MANY) {
						sTemplate = templateMultiComplex;
					} else {
						sTemplate = templateSingleComplex;
					}
				}
			} else {
				/*
				 * A primitive
				 */
				if (property.getMultiplicity() == ComplexDefinition.Multiplicity.MANY) {
					/*
					 * Multi Value
					 */
					if (containmentBy != ComplexDefinition.Containment.BY_INSERTION) {
						sTemplate = templateMultiPrimitive;
					} else {
						sTemplate = templateMultiPrimitiveInsertion;
					}
				} else {
					/*
					 * Single Value
					 */
					if (containmentBy != ComplexDefinition.Containment.BY_INSERTION) {
						sTemplate = templateSinglePrimitive;
					} else {
						sTemplate = templateSinglePrimitiveInsertion;
					}
				}
			}
			String sTemplateReplaced = null;
			if (sPrim == null && !property.isEnumeration()) {
				/*
				 * A complex
				 */
				sTemplateReplaced = sTemplate.replace("__field__", property.getName());
			} else {
				/*
				 * A Primitive or enum
				 */
				sTemplateReplaced = sTemplate.replace("__field__", property.getName());
			}

			String sFieldName = property.getName();
			if (sFieldName.startsWith("_"))
				sFieldName = sFieldName.substring(1);

			// __field__ becomes the Java field name, which may keep its leading underscore;
			// __fieldName__ the JSON key without it; __fieldType__ the declared type. The
			// templates rely on this order: __field__ is replaced first.
			sTemplateReplaced = sTemplateReplaced.replace("__fieldName__", sFieldName).replace("__fieldType__",
					property.getTypeString());

			// The local-reference field is handled by LocalRefHelper, so its instance calls are
			// rewritten into static helper calls; "_LocalRef.toJson(sb" becomes
			// "LocalRefHelper.toJson(_LocalRef, sb".
			if (isT24Record && "_LocalRef".equals(property.getName())) {
				sTemplateReplaced = sTemplateReplaced
						.replace("_LocalRef.hasNextInsertion()", "LocalRefHelper.hasNextInsertion(_LocalRef)")
						.replace("_LocalRef.nextInsertion()", "LocalRefHelper.nextInsertion(_LocalRef)")
						.replace("_LocalRef.toJson(", "LocalRefHelper.toJson(_LocalRef, ");
			}

			ps.println(sTemplateReplaced);
			iComplexFieldIdentifier = 0;

		}
		ps.println("        sb.append(\"}\");");
		ps.println("        first = false;");
		iComplexFieldIdentifier = 0;
		for (ComplexDefinition.Property property : properties) {
			if (property.getMultiplicity() == ComplexDefinition.Multiplicity.MANY) {
				iComplexFieldIdentifier = 1;
				break;
			}
		}
		ps.println("        this.setPointer(new JSONObject(sb.toString()));");
		ps.println("        externalBuilder.append(sb);");
		ps.println("    }");
		ps.println();

		ps.println();
		ps.println("    /**");
		ps.println("     * Internal only. Move next field in 'insertion' mode");
		ps.println("     */");
		ps.println("    protected void nextInsertion() {");
		for (ComplexDefinition.Property property : properties) {
			// The negated inequality is true for insertion containment, so every primitive,
			// enumeration or insertion-contained complex property is advanced; value-contained
			// complex properties are not.
			if ((property.APIGetPrimitive() != null) || !(property.getContainment() != ComplexDefinition.Containment.BY_INSERTION) || property.isEnumeration()) {
				if (isT24Record && "_LocalRef".equals(property.getName())) {
					ps.println("        LocalRefHelper.moveNextInsertion(_LocalRef, this.__level);");
				} else {
					ps.println("        T24TypesConvertibleHelper.moveNextInsertion(" + property.getName()
							+ ", this.__level);");
				}
			}
		}
		ps.println("    }");

		ps.println();
		ps.println("    /**");
		ps.println("     * Internal only. Move next field in 'insertion' mode");
		ps.println("     */");
		// Same property selection as nextInsertion, but the level comes from the argument; the
		// local-reference field still uses the object's own level.
		ps.println("    protected void moveNextInsertion(int level) {");
		for (ComplexDefinition.Property property : properties) {
			if ((property.APIGetPrimitive() != null) || !(property.getContainment() != ComplexDefinition.Containment.BY_INSERTION) || property.isEnumeration()) {
				if (isT24Record && "_LocalRef".equals(property.getName())) {
					ps.println("        LocalRefHelper.moveNextInsertion(_LocalRef, this.__level);");
				} else {
					ps.println("        T24TypesConvertibleHelper.moveNextInsertion(" + property.getName()
							+ ", level);");
				}
			}
		}
		ps.println("    }");
		ps.println();
		if (isT24Record) {
			// Both names are fixed at generation time from the domain; _getLocRefKey falls back to
			// the table name when no linked table is given.
			ps.println("    protected String _getTableName() {");
			ps.println("        return \"" + tableName + "\";");
			ps.println("    }");

			ps.println();
			ps.println("    protected String _getLocRefKey() {");
			ps.println("        return \"" + linkedTableName + "\";");
			ps.println("    }");
			ps.println();
		}
		// Only a Javadoc entry is added for isModifiable; this method writes no body for it.
		JavadocMethod mtdIsModifiable = currentClsDoc.addMethod(new JavadocMethod("isModifiable"));
		mtdIsModifiable.setDescription("Return if this object is modifiable or not");
		// A non-record class with exactly one property gets accessors with no field suffix: the
		// lone property "_amount" yields get() and set(value), while the Javadoc text still says
		// "Amount".
		boolean bSingle = false;
		for (ComplexDefinition.Property property : properties) {
			boolean readOnlyLocal = readOnly;
			String sDescription = property.getDescription();
			// A non-empty description gets a line break so the standard text that follows in the
			// Javadoc starts on a new line.
			if (sDescription.length() > 0) {
				sDescription += "<br>";
			}
			String sFieldName = property.getName();

			if (sFieldName.startsWith("_"))
				sFieldName = sFieldName.substring(1);

			String sCamelTypeRaw = property.getTypeString();
			String sCamelTypeRawDoc = property.getTypeStringForDoc(prefix);
			String sCamelFieldName2 = null;
			String sCamelFieldName;
			if (properties.size() == 1 && !isT24Record && !bSingle) {
				sCamelFieldName = "";
				sCamelFieldName2 = sFieldName;
				if (sCamelFieldName2.startsWith("_")) {
					sCamelFieldName2 = sCamelFieldName2.substring(1);
				}
				sCamelFieldName2 = sCamelFieldName2.substring(0, 1).toUpperCase() + sCamelFieldName2.substring(1);
				bSingle = true;
			} else {
				sCamelFieldName2 = sFieldName;
				if (sCamelFieldName2.startsWith("_"))
					sCamelFieldName2 = sCamelFieldName2.substring(1);
				// Capitalises the first character after the leading underscore is dropped:
				// "_currencyCode" gives getCurrencyCode and setCurrencyCode.
				sCamelFieldName = sCamelFieldName2.substring(0, 1).toUpperCase() + sCamelFieldName2.substring(1);
				sCamelFieldName2 = sCamelFieldName;
				// getClass is final in java.lang.Object, so a property named "class" gets
				// accessors get_Class and set_Class instead; the Javadoc text still says "Class".
				if ("Class".equals(sCamelFieldName))
					sCamelFieldName = "_" + sCamelFieldName;

			}
			// Help entries are keyed by the JSON key without underscore; fields with no entry get
			// an empty string so the Javadoc text can still be concatenated.
			String sHelpText = hmFieldHelp.get(sFieldName);
			if (sHelpText == null)
				sHelpText = "";

			String prim = property.APIGetPrimitive();

			if (prim != null) {
				// TString and audit fields are exposed as plain String
				boolean isString = false;
				// TString is exposed as plain String, and audit fields as read-only Strings;
				// isString makes the getter build a new String from the stored text instead of
				// keeping a typed object in the JSON.
				if ("TString".equals(prim)) {
					prim = "String";
					isString = true;
				}

				if ("&auditfield&".equals(prim)) {
					prim = "String";
					isString = true;
					readOnlyLocal = true;
				}

				if (property.getMultiplicity() == ComplexDefinition.Multiplicity.ONE) {
					if (!readOnlyLocal) {
						JavadocMethod mtdSet = currentClsDoc
								.addMethod(new JavadocMethod("set" + sCamelFieldName,
										new JavadocParam(prim, "value").setDescription("The value to set")));
						mtdSet.setDescription(sDescription + "Set the specified value for " + sCamelFieldName2
								+ "<br>Throws an UnsupportedOperationException if the object is not modifiable. "
								+ sHelpText);
						ps.println("    /**");
						ps.println("     * Set the specified value for " + sCamelFieldName);
						ps.println("     * @param value The value to set");
						ps.println("     */");
						// The value object itself is stored in the JSONObject, not its text; the
						// getter later returns it as is when it already has the expected class.
						ps.println("    public void set" + sCamelFieldName + "(" + prim + " value) {");
						ps.println("        checkModifiable();");
						ps.println("        pointer.put(\"" + sFieldName + "\", value);");
						ps.println("    }");
						// TField also accepts any CharSequence, stored as given.
						if ("TField".equals(prim)) {
							JavadocMethod mtdSet2 = currentClsDoc
									.addMethod(new JavadocMethod("set" + sCamelFieldName,
											new JavadocParam(CharSequence.class, "value")
													.setDescription("The value to set")));
							mtdSet2.setDescription(sDescription + "Set the specified value for " + sCamelFieldName2
									+ "<br>Throws an UnsupportedOperationException if the object is not modifiable. "
									+ sHelpText);
							ps.println("    public void set" + sCamelFieldName + "(CharSequence value) {");
							ps.println("        checkModifiable();");
							ps.println("        pointer.put(\"" + sFieldName + "\", value);");
							ps.println("    }");
						}
						ps.println();
					}
					JavadocMethod mtdGet = currentClsDoc.addMethod(new JavadocMethod("get" + sCamelFieldName));
					mtdGet.setDescription(sDescription + "Returns the " + sCamelFieldName2 + " " + sHelpText);
					mtdGet.setReturnParam(new JavadocParam(prim).setDescription("The " + sCamelFieldName2));

					ps.println("    /**");
					ps.println("     * Returns the " + sCamelFieldName2);
					ps.println("     * @return The " + sCamelFieldName2);
					ps.println("     */");
					// For non-String types the getter normalises the stored value on each call: a
					// missing key gets a new instance built from an empty string, a value of
					// another class (such as the String left by JSON parsing) gets a new instance
					// from its text, and both are written back. The next call then returns the
					// same instance, so changes made to it land in the JSON.
					ps.println("    public " + prim + " " + "get" + sCamelFieldName + "() {");
					ps.println("        try {");
					if (isString) {
						ps.println("            return new " + prim + "(pointer.optString(\"" + sFieldName + "\"));");
					} else {
						ps.println("            Object o = pointer.opt(\"" + sFieldName + "\");");
						ps.println("            if (o == null) {");
						ps.println("                o = new  " + prim + "(\"\");");
						ps.println("                pointer.put(\"" + sFieldName + "\", o);");
						ps.println("            } else if (!(o instanceof " + prim + ")) {");
						ps.println("                o = new " + prim + "(o.toString());");
						ps.println("                pointer.put(\"" + sFieldName + "\", o);");
						ps.println("            }");
						ps.println(
								"            T24TypesConvertibleHelper.setIsUnmodifiable(o, this.__isUnmodifiable());");
						ps.println("            return (" + prim + ") o;");
					}
					ps.println("        } catch (Exception e) {");
					// With type safety on, a failed conversion becomes a T24CoreException;
					// otherwise a default instance replaces the stored value and is returned,
					// discarding the original content.
					ps.println("            if (T24ApiSettings.getTypeSafety()){");
					ps.println("                throw new T24CoreException(e.getMessage());");
					ps.println("            } else {");
					ps.println("                " + prim + " o = new " + prim + "();");
					ps.println("                pointer.put(\"" + sFieldName + "\", o);");
					ps.println(
							"                T24TypesConvertibleHelper.setIsUnmodifiable(o, this.__isUnmodifiable());");
					ps.println("                return o;");
					ps.println("            }");
					ps.println("        }");
					ps.println("    }");

				} else {
					JavadocMethod mtdGetIdx2 = currentClsDoc.addMethod(new JavadocMethod("get" + sCamelFieldName,
							new JavadocParam(int.class, "idx").setDescription("idx of the element to return")));

					mtdGetIdx2.setReturnParam(new JavadocParam(prim)
							.setDescription("The " + sCamelFieldName + " at the specified position in this collection."));
					mtdGetIdx2.setDescription(
							sDescription + "Returns the " + sCamelFieldName2 + " at the specified position in this collection. \n"
									+ "Throws an IndexOutOfBoundsException if index out of range of values."
									+ sHelpText);

					ps.println("    /**");
					ps.println("     * Returns the " + sCamelFieldName2 + " at the specified position in this collection.");
					ps.println("     * @param idx idx of the element to return");
					ps.println("     * @throws an IndexOutOfBoundsException if index out of range of values.");
					ps.println("     * @return The " + sCamelFieldName2 + " at the specified position in this collection.");
					ps.println("     */");
					ps.println(
							"    public " + prim + " " + "get" + sCamelFieldName + "(int idx) {");
					// The indexed getter builds the whole list first, so an out-of-range index
					// surfaces as the list's IndexOutOfBoundsException.
					ps.println("        return get" + sCamelFieldName + "().get(idx);");
					ps.println("    }");

					ps.println();

					JavadocMethod mtdGet2 = currentClsDoc.addMethod(new JavadocMethod("get" + sCamelFieldName));
					mtdGet2.setReturnParam(new JavadocParam("List<" + prim + ">")
							.setDescription("The collection of " + sCamelFieldName2));
					mtdGet2.setDescription(sDescription + "Returns the collection of " + sCamelFieldName2 + " " + sHelpText);

					ps.println("    /**");
					ps.println("     * Returns the collection of " + sCamelFieldName2);
					ps.println("     * @return The collection of " + sCamelFieldName2);
					ps.println("     */");
					ps.println(
							"    public List<" + prim + "> " + "get" + sCamelFieldName + "() {");
					ps.println("        JSONArray jsA = this.pointer.optJSONArray(\"" + sFieldName + "\");");
					ps.println(
							"        List<" + prim + "> ret = new ArrayList<" + prim + ">();");
					ps.println("        if (jsA != null) {");
					ps.println("            Iterator<?> iter = jsA.iterator();");
					ps.println("            int idx = 0;");
					ps.println("            while (iter.hasNext()) {");
					ps.println("                try {");
					if (isString) {
						ps.println("                    ret.add(new " + prim + "((String) iter.next()));");
					} else {
						ps.println("                    Object o = iter.next();");
						ps.println("                    if (!(o instanceof " + prim + ")) {");
						ps.println("                        o = new " + prim + "(o.toString());");
						ps.println(
								"                        T24TypesConvertibleHelper.setIsUnmodifiable(o, this.__isUnmodifiable());");
						ps.println("                        jsA.put(idx, o);");
						ps.println("                    }");
						ps.println("                    ret.add((" + prim + ") o);");
					}
					ps.println("                } catch (Exception e) {");
					ps.println(
							"                    " + prim + " withError = new " + prim + "();");
					ps.println(
							"                    T24TypesConvertibleHelper.setIsUnmodifiable(withError, this.__isUnmodifiable());");
					ps.println("                    try {");
					ps.println("                        Method m_setException = T24TypesAbstractConvertible.class.getDeclaredMethod(\"setRuntimeException\", RuntimeException.class);");
					ps.println("                        m_setException.setAccessible(true);");
					ps.println(
							"                        m_setException.invoke(withError, new T24CoreException(e.getMessage()));");
					ps.println("                        ret.add(withError);");
					ps.println("                    } catch (Exception e1) {");
					ps.println("                        throw new T24CoreException(e.getMessage());");
					ps.println("                    }");
					ps.println("                }");
					ps.println("                idx++;");
					ps.println("            }");
					ps.println("        }");
					ps.println("        ret = Collections.unmodifiableList(ret);");
					ps.println("        return ret;");
					ps.println("    }");
					ps.println();

					// Read-only properties and audit fields get only the getters; every mutator
					// below checks modifiability before changing the array.
					if (!readOnlyLocal) {
						ps.println("    /**");
						ps.println(
								"     * Appends the specified " + sCamelFieldName2 + " to the end of the collection.");
						ps.println("     * @param param the " + sCamelFieldName2 + " to append");
						ps.println("     */");
						if ("TString".equals(prim)) {
							JavadocMethod mtdAdd = currentClsDoc
									.addMethod(new JavadocMethod("add" + sCamelFieldName,
											new JavadocParam(CharSequence.class, "param").setDescription(
													"the " + sCamelFieldName2 + " to append")));
							mtdAdd.setDescription(sDescription + "Appends the specified " + sCamelFieldName2
									+ " to the end of the collection. "
									+ "<br>Throws an UnsupportedOperationException if the object is not modifiable. "
									+ sHelpText);
							ps.println("    public void add" + sCamelFieldName
									+ "(CharSequence param) {");
						} else {
							JavadocMethod mtdAdd = currentClsDoc
									.addMethod(new JavadocMethod("add" + sCamelFieldName,
											new JavadocParam(prim, "param")
													.setDescription("the " + sCamelFieldName2 + " to append")));
							mtdAdd.setDescription(sDescription + "Appends the specified " + sCamelFieldName2
									+ " to the end of the collection. "
									+ "<br>Throws an UnsupportedOperationException if the object is not modifiable. "
									+ sHelpText);
							ps.println("    public void add" + sCamelFieldName + "(" + prim + " param) {");
						}
						ps.println("        checkModifiable();");
						ps.println("        JSONArray jsA = this.pointer.optJSONArray(\"" + sFieldName + "\");");
						ps.println("        if (jsA == null) {");
						ps.println("            jsA = new JSONArray();");
						ps.println("            this.pointer.put(\"" + sFieldName + "\", jsA);");
						ps.println("        }");
						// add stores the object itself and creates the array on first use, while
						// insert and set below store only the value's text.
						ps.println("        jsA.put(param);");
						ps.println("    }");
						ps.println();

						ps.println("    /**");
						ps.println("     * Insert the specified " + sCamelFieldName2 + " to the end of the collection.");
						ps.println("     * @param param the " + sCamelFieldName2 + " to insert");
						ps.println("     * @param pos the position where to insert");
						ps.println("     */");

						if ("TString".equals(prim)) {
							JavadocMethod mtdAdd = currentClsDoc
									.addMethod(new JavadocMethod("insert" + sCamelFieldName,
											new JavadocParam(CharSequence.class, "param").setDescription(
													"the " + sCamelFieldName2 + " to append"),
											new JavadocParam(int.class, "pos")
													.setDescription("The position where to insert the value.")));
							mtdAdd.setDescription(sDescription + "Insert the specified " + sCamelFieldName2
									+ " to the specified position in the collection. "
									+ "<br>Throws an UnsupportedOperationException if the object is not modifiable. "
									+ sHelpText);
							// prepareArrayForInsert supplies the array to write into, or null, in
							// which case nothing is stored.
							ps.println("        @SuppressWarnings(\"unchecked\")");
							ps.println("        public void insert" + sCamelFieldName
									+ "(CharSequence param, int pos) {");
							ps.println("            JSONArray jsA = prepareArrayForInsert(CharSequence.class, \""
									+ sFieldName + "\", pos);");
							ps.println("            if (jsA != null) {");
							ps.println("                jsA.put(pos, param.toString());");
							ps.println("            }");
							ps.println("        }");
						} else {
							JavadocMethod mtdAdd = currentClsDoc
									.addMethod(new JavadocMethod("insert" + sCamelFieldName,
											new JavadocParam(prim, "param")
													.setDescription("the " + sCamelFieldName2 + " to append"),
											new JavadocParam(int.class, "pos")
													.setDescription("The position where to insert the value.")));
							mtdAdd.setDescription(sDescription + "Insert the specified " + sCamelFieldName2
									+ " to the specified position in the collection. "
									+ "<br>Throws an UnsupportedOperationException if the object is not modifiable. "
									+ sHelpText);

							ps.println("    @SuppressWarnings(\"unchecked\")");
							ps.println("    public void insert" + sCamelFieldName + "(" + prim + " param, int pos) {");
							// Enumerations are prepared as CharSequence arrays, since they are
							// stored as text; other primitives pass their own class.
							if (property.isEnumeration()) {
								ps.println(
										"            JSONArray jsA = prepareArrayForInsert(CharSequence.class, \""
												+ sFieldName + "\", pos);");
							} else {
								ps.println("            JSONArray jsA = prepareArrayForInsert(" + prim
										+ ".class, \"" + sFieldName + "\", pos);");
							}
							ps.println("            if (jsA != null) {");
							ps.println("                jsA.put(pos, param.toString());");
							ps.println("            }");
							ps.println("    }");
						}

						// TField also gets CharSequence overloads for add and insert, stored the
						// same way as the typed versions.
						if ("TField".equals(prim)) {
							JavadocMethod mtdAdd = currentClsDoc
									.addMethod(new JavadocMethod("add" + sCamelFieldName,
											new JavadocParam(CharSequence.class, "param").setDescription(
													"the " + sCamelFieldName2 + " to append")));
							mtdAdd.setDescription(sDescription + "Appends the specified " + sCamelFieldName2
									+ " to the end of the collection."
									+ "<br>Throws an UnsupportedOperationException if the object is not modifiable. "
									+ sHelpText);
							ps.println("    public void add" + sCamelFieldName
									+ "(CharSequence param) {");
							ps.println("        checkModifiable();");
							ps.println("        JSONArray jsA = this.pointer.optJSONArray(\"" + sFieldName + "\");");
							ps.println("        if (jsA == null) {");
							ps.println("            jsA = new JSONArray();");
							ps.println("            this.pointer.put(\"" + sFieldName + "\", jsA);");
							ps.println("        }");
							ps.println("        jsA.put(param);");
							ps.println("    }");
							ps.println();

							ps.println("    /**");
							ps.println("     * Insert the specified " + sCamelFieldName2 + " to the end of the collection.");
							ps.println("     * @param param the " + sCamelFieldName2 + " to insert");
							ps.println("     * @param pos the position where to insert");
							ps.println("     */");

							JavadocMethod mtdIns = currentClsDoc.addMethod(new JavadocMethod("insert" + sCamelFieldName,
									new JavadocParam(CharSequence.class, "param")
											.setDescription("the " + sCamelFieldName2 + " to append"),
									new JavadocParam(int.class, "pos")
											.setDescription("The position where to insert the value.")));
							mtdIns.setDescription(sDescription + "Insert the specified " + sCamelFieldName2
									+ " to the specified position in the collection. "
									+ "<br>Throws an UnsupportedOperationException if the object is not modifiable. "
									+ sHelpText);
							ps.println("    @SuppressWarnings(\"unchecked\")");
							ps.println(
									"    public void insert" + sCamelFieldName + "(CharSequence param, int pos) {");
							ps.println("        JSONArray jsA = prepareArrayForInsert(CharSequence.class, \""
									+ sFieldName + "\", pos);");
							ps.println("        if (jsA != null) {");
							ps.println("            jsA.put(pos, param.toString());");
							ps.println("        }");
							ps.println("    }");
						}

						ps.println("    /**");
						ps.println("     * Set the specified " + sCamelFieldName2 + " to position specified by idx.");
						ps.println("     * @param param the " + sCamelFieldName2 + " to append");
						ps.println("     * @param idx the position in collection");
						ps.println("     */");

						if ("TString".equals(prim)) {
							JavadocMethod mtdSet = currentClsDoc
									.addMethod(new JavadocMethod("set" + sCamelFieldName,
											new JavadocParam(CharSequence.class, "param").setDescription(
													"the " + sCamelFieldName2 + " to append"),
											new JavadocParam(int.class, "idx")
													.setDescription("the position in collection")));

							mtdSet.setDescription(sDescription + "Set the specified " + sCamelFieldName2
									+ " to a specific position in collection. "
									+ "<br>Throws an UnsupportedOperationException if the object is not modifiable. "
									+ sHelpText);
							ps.println("    public void set" + sCamelFieldName
									+ "(CharSequence param, int idx) {");
							ps.println("        JSONArray jsA = prepareArrayForSet(CharSequence.class, \"" + sFieldName
									+ "\", idx);");
						} else {
							JavadocMethod mtdSet = currentClsDoc
									.addMethod(new JavadocMethod("set" + sCamelFieldName,
											new JavadocParam(prim, "param")
													.setDescription("the " + sCamelFieldName2 + " to append"),
											new JavadocParam(int.class, "idx")
													.setDescription("the position in collection")));

							mtdSet.setDescription(sDescription + "Set the specified " + sCamelFieldName2
									+ " to a specific position in collection. "
									+ "<br>Throws an UnsupportedOperationException if the object is not modifiable. "
									+ sHelpText);
							ps.println(
									"    public void set" + sCamelFieldName + "(" + prim + " param, int idx) {");
							if (property.isEnumeration()) {
								ps.println("        JSONArray jsA = prepareArrayForSet(CharSequence.class, \""
										+ sFieldName + "\", idx);");
							} else {
								ps.println("        JSONArray jsA = prepareArrayForSet(" + prim
										+ ".class, \"" + sFieldName + "\", idx);");
							}
						}
						ps.println("        if (jsA != null) {");
						ps.println("            jsA.put(idx, param.toString());");
						ps.println("        }");
						ps.println("    }");
						ps.println();

						if ("TField".equals(prim)) {
							JavadocMethod mtdSet = currentClsDoc
									.addMethod(new JavadocMethod("set" + sCamelFieldName,
											new JavadocParam(CharSequence.class, "param").setDescription(
													"the " + sCamelFieldName2 + " to append"),
											new JavadocParam(int.class, "idx")
													.setDescription("the position in collection")));

							mtdSet.setDescription(sDescription + "Set the specified " + sCamelFieldName2
									+ " to a specific position in collection. "
									+ "<br>Throws an UnsupportedOperationException if the object is not modifiable. "
									+ sHelpText);

							ps.println("    public void set" + sCamelFieldName
									+ "(CharSequence param, int idx) {");
							ps.println("        JSONArray jsA = prepareArrayForSet(CharSequence.class, \"" + sFieldName
									+ "\", idx);");

							ps.println("        if (jsA != null) {");
							ps.println("            jsA.put(idx, param.toString());");
							ps.println("        }");
							ps.println("    }");
							ps.println();
						}

						ps.println("    /**");
						ps.println("     * Remove the " + sCamelFieldName2 + " at the specified position in this collection.");
						ps.println("     * @param idx index of the element to remove");
						ps.println("     */");

						JavadocMethod mtdRemove = currentClsDoc
								.addMethod(new JavadocMethod("remove" + sCamelFieldName, new JavadocParam(int.class,
										"idx").setDescription("index of the element to remove")));
						mtdRemove.setDescription(sDescription + "Remove the " + sCamelFieldName2
								+ " at the specified position in this collection."
								+ "<br>Throws an UnsupportedOperationException if the object is not modifiable. "
								+ sHelpText);
						// Does nothing when the array is absent; otherwise JSONArray.remove drops
						// the element and shifts the later ones down.
						ps.println("    public void remove" + sCamelFieldName + "(int idx) {");
						ps.println("        checkModifiable();");
						ps.println("        JSONArray jsA = this.pointer.optJSONArray(\"" + sFieldName + "\");");
						ps.println("        if (jsA == null) {");
						ps.println("            return;");
						ps.println("        }");
						ps.println("        jsA.remove(idx);");
						ps.println("    }");
						ps.println();

						ps.println("    /**");
						ps.println("     * Clear the collection of " + sCamelFieldName);
						ps.println("     */");

						JavadocMethod mtdClear = currentClsDoc.addMethod(new JavadocMethod("clear" + sCamelFieldName));
						mtdClear.setDescription(sDescription + "Clear the collection of " + sCamelFieldName2
								+ "<br>Throws an UnsupportedOperationException if the object is not modifiable. "
								+ sHelpText);
						ps.println("    public void clear" + sCamelFieldName + "() {");
						ps.println("        checkModifiable();");
						// Replaces the array with an empty one instead of removing the key, so the
						// property stays present as [] in the JSON.
						ps.println("        this.pointer.put(\"" + sFieldName + "\", new JSONArray());");
						ps.println("    }");
					}
				}
			} else {
				/*
				 * A generic object
				 */
				if (property.getMultiplicity() == ComplexDefinition.Multiplicity.ONE) {
					ps.println("    /**");
					ps.println("     * Returns the " + sCamelFieldName + " object");
					ps.println("     * @return The " + sCamelFieldName + " object");
					ps.println("     */");

					JavadocMethod mtdGet = currentClsDoc.addMethod(new JavadocMethod("get" + sCamelFieldName));
					mtdGet.setReturnParam(new JavadocParam(property.getTypeStringForDoc(prefix)).setDescription(sCamelFieldName2 + " object"));
					mtdGet.setDescription(
							sDescription + "Returns the " + sCamelFieldName2 + " object " + sHelpText);
					// Non-enumeration getters return the typed field filled by init or
					// setJSONString, not a value read from pointer. Enumerations are looked up
					// from the stored text on every call, and any lookup failure returns null.
					ps.println("    public " + property.getTypeString() + " " + "get" + sCamelFieldName + "() {");
					if (!property.isEnumeration()) {
						ps.println("        T24TypesConvertibleHelper.setIsUnmodifiable(" + sFieldName
								+ ", this.__isUnmodifiable());");
						ps.println("        return " + sFieldName + ";");
					} else {
						ps.println("        try {");
						ps.println("            return (" + property.getTypeString()
								+ ")T24TypesConvertibleHelper.getEnumField(" + property.getTypeString()
								+ ".class, this.pointer.optString(\"" + sFieldName + "\"));");
						ps.println("        } catch (Exception e) {");
						ps.println("            return null;");
						ps.println("        }");
					}
					ps.println("    }");
					ps.println();

					if (!readOnlyLocal) {
						ps.println("    /**");
						ps.println("     * Set the specified object(" + property.getTypeString() + ") for "
								+ sCamelFieldName2);
						ps.println("     * @param object The value to set");
						ps.println("     */");

						JavadocMethod mtdSet = currentClsDoc.addMethod(new JavadocMethod("set" + sCamelFieldName,
								new JavadocParam(property.getTypeStringForDoc(prefix), "object").setDescription("The value to set")));
						mtdSet.setDescription(sDescription + "Set the specified object(" + property.getTypeString()
								+ ") for " + sCamelFieldName2
								+ "<br>Throws an UnsupportedOperationException if the object is not modifiable. "
								+ sHelpText);
						ps.println(
								"    public void set" + sCamelFieldName + "(" + property.getTypeString() + " object) {");
						ps.println("        checkModifiable();");
						if (property.isEnumeration()) {
							// Enumerations are stored by their toString text; complex values are
							// stored as their JSONObject, obtained through
							// T24TypesConvertibleHelper.asJSONObject.
							ps.println("        pointer.put(\"" + sFieldName + "\", object.toString());");
						} else {
							ps.println("        pointer.put(\"" + sFieldName
									+ "\", T24TypesConvertibleHelper.asJSONObject(object));");
						}
						ps.println("    }");
					}

				} else {
					String sAccess = "public";

					// The record's local-reference list is kept out of the public API; only
					// Javadoc entries for the local-reference methods are added here, and no list
					// accessors are written for it.
					if ((type == ComplexTypeClassGenerator.TYPE.Record
							|| type == ComplexTypeClassGenerator.TYPE.Table)
							&& "LocalRefClass".equals(property.getTypeString())) {
						// This is the attribute that holds the LocalRef Fields
						// Make sure we do not try to to do anything with it
						sAccess = "private";

						JavadocMethod mtdGet1 = currentClsDoc
								.addMethod(new JavadocMethod("isLocalRefGroup", new JavadocParam(String.class,
										"name").setDescription("Name of the local references. (See LOCAL.REF.TABLE)")));
						mtdGet1.setReturnParam(
								new JavadocParam(boolean.class)
										.setDescription("Return true if the field denoted by the param is a group."));
						mtdGet1.setDescription("Return true if the field denoted by the param is a group." );

						JavadocMethod mtdGet2 = currentClsDoc.addMethod(new JavadocMethod("getLocalRefGroups",
								new JavadocParam(String.class, "name").setDescription(
										"Name of the local references. (See LOCAL.REF.TABLE)")));
						mtdGet2.setReturnParam(
								new JavadocParam("List<LocalRefGroup>").setDescription("A List of LocalRefGroup"));
						mtdGet2.setDescription(
								"Returns a a List of LocalRefGroup. You can iterrate, add or remove LocalRefGroups in this list."
										+ "<br>Throws a T24IllegalArgumentException if this fields is not a group of Local References (see LocalRefField.isGroup()())" );

						JavadocMethod mtdGet3 = currentClsDoc.addMethod(new JavadocMethod("getLocalRefField",
								new JavadocParam(String.class, "name").setDescription(
										"Name of the local references. (See LOCAL.REF.TABLE)")));
						mtdGet3.setReturnParam(
								new JavadocParam("TField")
										.setDescription(
												"The TField at the position matching the name in the collection of Local references."));
						mtdGet3.setDescription(
								"Returns the TField at the position matching the name in the collection of Local references."
										+ "<br>Throws a T24IllegalArgumentException if this fields denote a group of Local References (see getLocalRefGroups())");

						JavadocMethod mtdGet4 = currentClsDoc.addMethod(new JavadocMethod("getLocalRefNames"));
						mtdGet4.setReturnParam(
								new JavadocParam("Vector<String>")
										.setDescription("A Vector of all the Local Reference Names. <br>"
												+ "Note that LocalRef being part of a group but not reflecting the group itself <br>"
												+ "will not be part of this list.<br>"
												+ "For those last, you will need to get the Group and use getLocRefNames on the LocalRefGroup object."));
						mtdGet4.setDescription("Returns A Vector of all the Local Reference Names");

						JavadocMethod mtdGet5 = currentClsDoc.addMethod(new JavadocMethod("createLocalRefGroup",
								new JavadocParam(String.class, "name").setDescription(
										"Name of the local references. (See LOCAL.REF.TABLE)")));
						mtdGet5.setReturnParam(
								new JavadocParam("LocalRefGroup")
										.setDescription(
												"The newly added LocalRefGroup which can be directly updated."));
						mtdGet5.setDescription(
								"Create a new LocalRefGroup. This group must be then added to the list retrieved via a getLocalRefGroups."
										+ "<br>Throws a T24IllegalArgumentException if this fields is not a group of Local References (see LocalRefField.isGroup()())");

						JavadocMethod mtdGet6 = currentClsDoc.addMethod(new JavadocMethod("getLocalRef",
								new JavadocParam(String.class, "name").setDescription(
										"Name of the local references. (See LOCAL.REF.TABLE)")));
						mtdGet6.setReturnParam(
								new JavadocParam("LocalRefClass")
										.setDescription(
												"The LocalRefClass at the position matching the name in the collection of Local references."));
						mtdGet6.setDeprecationMessage("Use getLocalReField or getLocalRefGroups instead");
						mtdGet6.setDescription(
								"Returns the LocalRefClass at the position matching the name in the collection of Local references."
										+ "<br>Throws a T24IllegalArgumentException if this fields denote a group of Local References (see getLocalRefGroups())");
					} else {
						ps.println("    /**");
						ps.println("     * Returns the " + sCamelFieldName + " at the specified position in this collection.");
						ps.println("     * @param idx index of the element to return");
						ps.println("     * @throws an IndexOutOfBoundsException if index out of range of values.");
						ps.println("     * @return The " + sCamelFieldName + " at the specified position in this collection.");
						ps.println("     * @see " + property.getTypeString() + "");
						ps.println("     */");

						JavadocMethod mtdGetIdx = currentClsDoc.addMethod(new JavadocMethod("get" + sCamelFieldName,
								new JavadocParam(int.class, "idx").setDescription("index of the element to return")));
						mtdGetIdx.setReturnParam(new JavadocParam(property.getTypeStringForDoc(prefix))
								.setDescription("The " + sCamelFieldName2 + " at the specified position in this collection."));
						mtdGetIdx.setDescription(sDescription + "Returns the " + sCamelFieldName2
								+ " at the specified position in this collection. \n"
								+ "Throws an IndexOutOfBoundsException if index out of range of values."
								+ sHelpText);
						// Delegates to the unmodifiable list getter, so an out-of-range index
						// throws from that list.
						ps.println("    public " + property.getTypeString() + " get" + sCamelFieldName + "(int idx) {");
						ps.println("        return get" + sCamelFieldName + "().get(idx);");
						ps.println("    }");
					}
					if (!"LocalRefClass".equals(sCamelTypeRaw)) {
						ps.println();
						ps.println("    /**");
						ps.println("     * Returns the unmodifiable collection of " + sCamelFieldName2);
						ps.println("     * @return The unmodifiable collection of " + sCamelFieldName2);
						ps.println("     * @see " + property.getTypeString() + "");
						ps.println("     */");
						if ("public".equals(sAccess)) {
							JavadocMethod mtdGet = currentClsDoc.addMethod(new JavadocMethod("get" + sCamelFieldName));
							mtdGet.setReturnParam(
									new JavadocParam("List<" + property.getTypeStringForDoc(prefix) + ">")
											.setDescription("The unmodifiable collection of " + sCamelFieldName2));
							mtdGet.setDescription(
									sDescription + "Returns the unmodifiable collection of " + sCamelFieldName2 + " " + sHelpText);
						}
						ps.println("    " + sAccess + " List<" + property.getTypeString() + "> " + "get"
								+ sCamelFieldName + "() {");
						ps.println("        JSONArray jsA = this.pointer.optJSONArray(\"" + sFieldName + "\");");
						ps.println("        List<" + property.getTypeString() + "> ret = new ArrayList<"
								+ property.getTypeString() + ">();");
						ps.println("        if (jsA != null){");
						ps.println("            Iterator<?> iter = jsA.iterator();");
						ps.println("            while (iter.hasNext()) {");
						// Each element's text is mapped to the enumeration; a value that fails to
						// map adds null, keeping list positions aligned with the JSON array.
						if (property.isEnumeration()) {
							ps.println("                String _oneVal_ = iter.next().toString();");
							ps.println("                try {");
							ps.println("                    ret.add((" + property.getTypeString()
									+ ") T24TypesConvertibleHelper.getEnumField(" + property.getTypeString()
									+ ".class, _oneVal_));");
							ps.println("                } catch (Exception e) {");
							ps.println("                    ret.add(null);");
							ps.println("                }");
						} else {
							// Each call wraps every element in a new object whose pointer is the
							// array's own JSONObject, so changes made through a returned element
							// write into this object's JSON.
							ps.println("                " + sCamelTypeRaw + " _newOne = new " + sCamelTypeRaw
									+ "();");
							ps.println("                _newOne.setPointer((JSONObject) iter.next());");

							ps.println(
									"                T24TypesConvertibleHelper.setIsUnmodifiable(_newOne, this.__isUnmodifiable());");
							ps.println("                ret.add(_newOne);");
						}
						ps.println("            }");
						ps.println("        }");
						ps.println("        ret = Collections.unmodifiableList(ret);");
						ps.println("        return ret;");
						ps.println("    }");
						ps.println();
					}

					if (!readOnlyLocal && (!"LocalRefClass".equals(sCamelTypeRaw))) {
						ps.println("    /**");
						ps.println("     * Appends the specified " + sCamelFieldName2 + " to the end of the collection.");
						ps.println("     * @param param the " + sCamelFieldName2 + " to append");
						ps.println("     * @see " + property.getTypeString() + "");
						ps.println("     */");

						JavadocMethod mtdAdd = currentClsDoc
								.addMethod(new JavadocMethod("add" + sCamelFieldName,
										new JavadocParam(sCamelTypeRawDoc, "param")
												.setDescription("the " + sCamelFieldName2 + " to append")));
						mtdAdd.setDescription(sDescription + "Appends the specified " + sCamelFieldName2
								+ " to the end of the collection. " + sHelpText);
						ps.println(
								"      public void add" + sCamelFieldName + "(" + sCamelTypeRaw + " param) {");
						ps.println("          checkModifiable();");
						ps.println("          JSONArray jsA = this.pointer.optJSONArray(\"" + sFieldName + "\");");
						ps.println("          if (jsA == null) {");
						ps.println("              jsA = new JSONArray();");
						ps.println("              this.pointer.put(\"" + sFieldName + "\", jsA);");
						ps.println("          }");
						// Enumerations are stored as text; complex values as their JSONObject, so
						// the array holds plain JSON.
						if (property.isEnumeration()) {
							ps.println("          jsA.put(param.toString());");
						} else {
							ps.println("          jsA.put(T24TypesConvertibleHelper.asJSONObject(param));");
						}
						ps.println("//          jsA.put(param.asJSONObject());");
						ps.println("      }");
						ps.println();

						ps.println("    /**");
						ps.println("     * Insert the specified " + sCamelFieldName2 + " to the end of the collection.");
						ps.println("     * @param param the " + sCamelFieldName2 + " to insert");
						ps.println("     * @param pos the position where to insert");
						ps.println("     */");

						JavadocMethod mtdIns = currentClsDoc.addMethod(new JavadocMethod("insert" + sCamelFieldName,
								new JavadocParam(sCamelTypeRawDoc, "param")
										.setDescription("the " + sCamelFieldName2 + " to append"),
								new JavadocParam(int.class, "pos")
										.setDescription("The position where to insert the value.")));
						mtdIns.setDescription(sDescription + "Insert the specified " + sCamelFieldName2
								+ " to the specified position in the collection. "
								+ "<br>Throws an UnsupportedOperationException if the object is not modifiable. "
								+ sHelpText);

						ps.println("    @SuppressWarnings(\"unchecked\")");
						ps.println(
								"    public void insert" + sCamelFieldName + "(" + sCamelTypeRaw + " param, int pos) {");
						if (property.isEnumeration()) {
							ps.println("        JSONArray jsA = prepareArrayForInsert(CharSequence.class, \""
									+ sFieldName + "\", pos);");
							ps.println("        if (jsA != null) {");
							ps.println("            jsA.put(pos, param.toString());");
							ps.println("        }");
						} else {
							// For complex types the preparing helper gets the element class, and
							// the element is stored as its JSONObject.
							ps.println("        JSONArray jsA = prepareArrayForInsert(" + sCamelTypeRaw
									+ ".class, \"" + sFieldName + "\", pos);");
							ps.println("        if (jsA != null) {");
							ps.println(
									"            jsA.put(pos, T24TypesConvertibleHelper.asJSONObject(param));");
							ps.println("        }");
						}
						ps.println("    }");

						ps.println("    /**");
						ps.println("     * Remove the " + sCamelFieldName2 + " at the specified position in this collection.");
						ps.println("     * @param idx index of the element to remove");
						ps.println("     * @see " + property.getTypeString() + "");
						ps.println("     */");

						JavadocMethod mtdRem = currentClsDoc.addMethod(new JavadocMethod("set" + sCamelFieldName,
								new JavadocParam(sCamelTypeRawDoc, "param")
										.setDescription("the " + sCamelFieldName2 + " to append"),
								new JavadocParam(int.class, "idx").setDescription("the position in collection")));

						mtdRem.setDescription(sDescription + "Set the specified " + sCamelFieldName2
								+ " to a specific position in collection. "
								+ "<br>Throws an UnsupportedOperationException if the object is not modifiable. "
								+ sHelpText);

						// Set replaces the element at idx after prepareArrayForSet has supplied
						// the array; when it returns null nothing is written.
						ps.println(
								"      public void set" + sCamelFieldName + "(" + sCamelTypeRaw + " param, int idx) {");
						if (property.isEnumeration()) {
							ps.println("        JSONArray jsA = prepareArrayForSet(CharSequence.class, \""
									+ sFieldName + "\", idx);");
							ps.println("        if (jsA != null) {");
							ps.println("            jsA.put(idx, param.toString());");
							ps.println("        }");
						} else {
							ps.println("        JSONArray jsA = prepareArrayForSet(" + sCamelTypeRaw
									+ ".class, \"" + sFieldName + "\", idx);");
							ps.println("        if (jsA != null) {");
							ps.println(
									"            jsA.put(idx, T24TypesConvertibleHelper.asJSONObject(param));");
							ps.println("        }");
						}
						ps.println("      }");
						ps.println();

						ps.println("    /**");
						ps.println("     * Remove the " + sCamelFieldName2 + " at the specified position in this collection.");
						ps.println("     * @param idx index of the element to remove");
						ps.println("     * @see " + property.getTypeString() + "");
						ps.println("     */");

						JavadocMethod mtdRes = currentClsDoc
								.addMethod(new JavadocMethod("remove" + sCamelFieldName, new JavadocParam(int.class,
										"idx").setDescription("index of the element to remove")));
						mtdRes.setDescription(sDescription + "Remove the " + sCamelFieldName2
								+ " at the specified position in this collection."
								+ "<br>Throws an UnsupportedOperationException if the object is not modifiable. "
								+ sHelpText);
						ps.println("    public void remove" + sCamelFieldName + "(int idx) {");
						ps.println("        checkModifiable();");
						ps.println("        JSONArray jsA = this.pointer.optJSONArray(\"" + sFieldName + "\");");
						ps.println("        if (jsA == null){");
						ps.println("            return;");
						ps.println("        }");
						ps.println("        jsA.remove(idx);");
						ps.println("    }");
						ps.println();

						ps.println("    /**");
						ps.println("     * Clear the collection of " + sCamelFieldName);
						ps.println("     * @see " + property.getTypeString() + "");
						ps.println("     */");

						JavadocMethod mtdClear = currentClsDoc.addMethod(new JavadocMethod("clear" + sCamelFieldName));
						mtdClear.setDescription(sDescription + "Clear the collection of " + sCamelFieldName2
								+ "<br>Throws an UnsupportedOperationException if the object is not modifiable. "
								+ sHelpText);
						ps.println("    public void clear" + sCamelFieldName + "() {");
						ps.println("        checkModifiable();");
						ps.println("        this.pointer.put(\"" + sFieldName + "\", new JSONArray());");
						ps.println("    }");
					}
				}
			}
		}
		ps.println();
		ps.println("    /**");
		ps.println("     * Internal only. Return true if there is more in the list");
		ps.println("     */");
		// Reports whether any field still has values to read in insertion mode. Only primitives,
		// insertion-contained lists and value-contained single complex fields are asked, and
		// enumerations are skipped. The first field that reports more returns true.
		ps.println("    protected boolean hasNextInsertion() {");
		for (ComplexDefinition.Property property : properties) {
			String prim = property.APIGetPrimitive();

			boolean isAnArray = property.getMultiplicity() == ComplexDefinition.Multiplicity.MANY
					&& property.getContainment() == ComplexDefinition.Containment.BY_INSERTION;

			isAnArray |= (property.getMultiplicity() == ComplexDefinition.Multiplicity.ONE
					&& property.getContainment() != ComplexDefinition.Containment.BY_INSERTION);

			if (prim != null || isAnArray) {
				if (isT24Record && "_LocalRef".equals(property.getName())) {
					ps.println("        if (LocalRefHelper.hasNextInsertion(" + property.getName()
							+ ")) return true;");
				} else {
					if (!property.isEnumeration()) {
						ps.println("//        if (" + property.getName() + ".hasNextInsertion()) return true;");
						ps.println("        if (T24TypesConvertibleHelper.hasNextInsertion(" + property.getName()
								+ ")) return true;");
					}
				}
			}
		}
		ps.println("        return false;");
		ps.println("    }");
		ps.println();
		ps.println("    /**");
		ps.println("     * Internal only. Return true the object has no value");
		ps.println("     */");
		ps.println("    @Override");
		// True only when every list field is empty and every other field is null; an object set up
		// through _initialise with empty input therefore reports true.
		ps.println("    protected boolean isNull() {");
		for (ComplexDefinition.Property property : properties) {
			if (property.APIGetPrimitive() == null && property.getMultiplicity() != ComplexDefinition.Multiplicity.ONE
					&& !property.isEnumeration()) {
				ps.println("        if (" + property.getName() + "s.size() > 0) {");
				ps.println("            return false;");
				ps.println("        }");
			} else {
				ps.println("        if (" + property.getName() + " != null) {");
				ps.println("            return false;");
				ps.println("        }");
			}
		}
		ps.println("        return true;");
		ps.println("    }");

		ps.println();
		ps.println("    /**");
		ps.println("     * Convert a dynarray to json");
		ps.println("     */");
		// Records with a physical order rearrange the dynarray into logical order before
		// conversion, so field positions match the property order used by init.
		ps.println("    protected String toJson(String dynArray) {");
		if (isRecord && physicalOrder != null) {
			ps.println("        dynArray = super.physicalToLogical(this.physicalOrder, dynArray);");
		}
		ps.println("        return toJson(FM, dynArray);");
		ps.println("    }");

		ps.println();
		ps.println("    /**");
		ps.println("     * Internal only. Convert a dynArray to json");
		ps.println("     */");
		// Wraps the text in a walker using the given top separator and converts it at the top
		// level, not as a multi-valued entry.
		ps.println("    protected String toJson(char FM, String dynArray) {");
		ps.println("        DynTreeWalker fw = new DynTreeWalker(FM, dynArray.toCharArray());");
		ps.println("        StringBuilder sb = new StringBuilder();");
		ps.println("        this.toJson(sb, fw, false);");
		ps.println("        return sb.toString();");
		ps.println("    }");

		ps.println();
		ps.println("    /**");
		ps.println("     * Convert a current object to dynArray");
		ps.println("     */");
		ps.println("    @Override");
		// The reverse of toJson(String): records convert from logical back to physical order after
		// serialising.
		ps.println("    protected String toDynArray() {");
		ps.println("        String dynArray = toDynArray(FM);");
		if (isRecord && physicalOrder != null) {
			ps.println("        dynArray = super.logicalToPhysical(this.physicalOrder, dynArray);");
		}
		ps.println("        return dynArray;");
		ps.println("    }");

		ps.println();
		ps.println("    /**");
		ps.println("     * Internal only. Convert a current object to dynArray");
		ps.println("     */");
		// Serialises pointer through the JSONObject and StringBuilder overload of parse, using the
		// object's current field type.
		ps.println("    protected String toDynArray(char separator) {");
		ps.println("        StringBuilder ret = new StringBuilder();");
		ps.println("        parse(this.pointer, this._field_type, separator, ret);");
		ps.println("        String sRet = ret.toString();");
		ps.println("        return sRet;");
		ps.println("    }");

		ps.println();
		ps.println("    @Deprecated");
		// Serialises through the list overload, one builder per field, then joins the builders
		// with the given separator.
		ps.println("    protected String toDynArrayXX(char separator) {");
		ps.println("        StringBuilder ret = new StringBuilder();");
		ps.println("        List<StringBuilder> fields = new ArrayList<StringBuilder>();");
		ps.println("        parse(this.pointer, this._field_type, separator, fields);");
		ps.println("        boolean bFirst = true;");
		ps.println("        for (StringBuilder sbx : fields) {");
		ps.println("            if (!bFirst) {");
		ps.println("                ret.append(separator);");
		ps.println("            }");
		ps.println("            ret.append(sbx.toString());");
		ps.println("            bFirst = false;");
		ps.println("        }");
		ps.println("        return ret.toString();");
		ps.println("    }");

		// The T24 record flag is passed where the helper expects isRecord, so only T24 records
		// take the LocalRefHelper branches in the parse overloads.
		addToDynArrayMethod(ps, properties, isT24Record, prefix);

		if (isT24Record && flatView != null) {
			// Each line of the flat view becomes one string literal in order; tabs are written as
			// \t escapes and all other characters are copied unchanged.
			String sLines[] = flatView.toString().split("\n");
			int nbLines = sLines.length;
			ps.println();
			ps.println("   /*");
			ps.println("    * Used to generate DB Views");
			ps.println("    */");
			ps.println("    protected static String[] _getMetadata() {");
			ps.println("        String[] ret = new String[" + nbLines + "];");
			for (int i = 0; i < nbLines; i++) {
				String sLine = sLines[i].replace("\t", "\\t");
				ps.println("        ret[" + i + "] = \"" + sLine + "\";");
			}
			ps.println("        return ret;");
			ps.println("    }");
		}

		ps.println("}");

		// Dependencies are the complex property types followed by the enumeration types; the set
		// keeps each name once.
		final OneClass oc = new OneClass(stream.toByteArray(), cls.getDomain().getApiName(), cls.getName(), type,
				currentClsDoc);
		for (String sClassDep : listComplex) {
			oc.addDependency(sClassDep);
		}
		for (ComplexDefinition.Property property : properties) {
			if (property.isEnumeration())
				oc.addDependency(property.getTypeString());
		}
		return oc;
	}

	/**
	 * Writes the static parse overloads that turn JSON back into dynarray text. The Object and
	 * List form handles single objects and arrays by field index. The JSONArray form joins
	 * elements one separator level down. The JSONObject and StringBuilder form writes fields in
	 * property order. The JSONObject and List form yields one builder per field, flattening nested
	 * types.
	 */
	private void addToDynArrayMethod(final PrintStream ps, final List<ComplexDefinition.Property> properties,
			final boolean isRecord, final String prefix) {

		ps.println();
		ps.println(
				"    protected static void parse(Object aJSon, FIELD_TYPE __type, char __separator, List<StringBuilder> __localFields) throws JSONException {");
		// The four-argument form is always non-insertion mode.
		ps.println("       parse(aJSon, __type, __separator, __localFields, false);");
		ps.println("    }");
		ps.println();
		ps.println(
				"    protected static void parse(Object aJSon, FIELD_TYPE __type, char __separator, List<StringBuilder> __localFields, boolean __insertionMode) throws JSONException {");
		ps.println("        if (aJSon == null) {");
		// Casting null to JSONObject selects the JSONObject and List overload, which emits an
		// empty builder for each field so positions are kept.
		ps.println(
				"            parse((JSONObject) aJSon, __type, __separator, __localFields);");
		ps.println("            return;");
		ps.println("        }");
		ps.println("        int __fieldIndex = 0;");
		ps.println("        List<StringBuilder> fieldsOfComplex = null;");
		ps.println("        boolean bFirst = true;");
		ps.println("        StringBuilder sb = null;");

		ps.println("        JSONObject[] _array;");
		ps.println("        if (aJSon instanceof JSONArray) {");
		// An array is one separator level lower than an object, and its elements are read as
		// objects; a non-object element becomes null. A single object is treated as a one-element
		// array, and any other value produces nothing.
		ps.println("            __separator = (char) (__separator - 1);");
		ps.println("            int size = ((JSONArray) aJSon).length();");
		ps.println("            _array = new JSONObject[size];");
		ps.println("            for (int idx = 0; idx < size; idx++) {");
		ps.println(	"                _array[idx] = ((JSONArray) aJSon).optJSONObject(idx);");
		ps.println("            }");
		ps.println("        } else if (aJSon instanceof JSONObject) {");
		ps.println("            _array = new JSONObject[] { (JSONObject) aJSon };");
		ps.println("        } else {");
		ps.println("            return;");
		ps.println("        }");

		int index = 0;
		for (ComplexDefinition.Property property : properties) {
			String sFieldName = property.getName();
			if (sFieldName.startsWith("_"))
				sFieldName = sFieldName.substring(1);

			String sCamelTypeRaw = property.getTypeString();
			if (property.APIGetPrimitive() != null || property.isEnumeration()) {
				// Each primitive is written by ComplexTypeHelper at the current field index, with
				// a flag telling whether the property is multi-valued.
				ps.println("        ComplexTypeHelper.process_parsePrimitive(" + "_array"
						+ ", " + (property.getMultiplicity() != ComplexDefinition.Multiplicity.ONE) + ", __type, __separator, __localFields, __fieldIndex, \"" + sFieldName
						+ "\");");
				ps.println("        __fieldIndex++;");
			} else {
				if (property.getContainment() == ComplexDefinition.Containment.BY_INSERTION) {
					ps.println("        // by insertion mode");
					// Insertion mode collects the nested fields in their own builders, which are
					// merged into the local fields at the current index after the loop.
					ps.println("        fieldsOfComplex = new ArrayList<StringBuilder>();");
				} else {
					ps.println("        // not by insertion mode");
					// Value mode appends every element into the single builder at the current
					// field index.
					ps.println("        sb = ComplexTypeHelper.getStringBuilder(__localFields, __fieldIndex);");
				}

				ps.println("        bFirst = true;");
				ps.println("        for (JSONObject o : _array) {");
				// Elements after the first are preceded by the separator; in insertion mode every
				// nested field builder gets it, so all nested fields stay aligned per element.
				ps.println("            if (!bFirst) {");
				if (property.getContainment() == ComplexDefinition.Containment.BY_INSERTION) {
					ps.println("                for (StringBuilder sb2 : fieldsOfComplex) {");
					ps.println("                    sb2.append(__separator);");
					ps.println("                }");
				} else {
					ps.println("                sb.append(__separator);");
				}
				ps.println("            }");
				// The key is read as an array first, then as an object; if both are missing, a
				// one-element array holding an empty object is used, so the nested type still
				// emits its empty fields and later field positions do not shift.
				ps.println("            Object b2 = o.optJSONArray(\"" + sFieldName + "\");");
				ps.println("            if (b2 == null) {");
				ps.println("                b2 = o.optJSONObject(\"" + sFieldName + "\");");
				ps.println("            }");
				ps.println("            if (b2 == null) {");
				ps.println("                b2 = new JSONArray(\"[{}]\");");
				ps.println("            }");
				if (property.getContainment() == ComplexDefinition.Containment.BY_INSERTION) {
					ps.println("            // by insertion mode");
					if (isRecord && "LocalRefClass".equals(property.getTypeString())) {
						ps.println(
								"            LocalRefHelper.parse(b2, __type, __separator, fieldsOfComplex, true);");
					} else if (sCamelTypeRaw.contains(".") && !sCamelTypeRaw.startsWith(prefix)) {
						ps.println("            T24TypesConvertibleHelper.parse(" + property.getTypeString()
								+ ".class, b2, __type, __separator, fieldsOfComplex, true);");
					} else {
						ps.println("            " + property.getTypeString()
								+ ".parse(b2, __type, __separator, fieldsOfComplex, true);");
					}
				} else {
					ps.println("            // not by insertion mode");

					ps.println("            if (b2 instanceof JSONObject) {");
					if (isRecord && "LocalRefClass".equals(property.getTypeString())) {
						ps.println(
								"                LocalRefHelper.parse((JSONObject)b2, __type, (char)(__separator-1), sb);");
					} else if (sCamelTypeRaw.contains(".") && !sCamelTypeRaw.startsWith(prefix)) {
						ps.println("                T24TypesConvertibleHelper.parse(" + property.getTypeString()
								+ ".class, (JSONObject)b2, __type, (char)(__separator-1), sb);");
					} else {
						ps.println("                " + property.getTypeString()
								+ ".parse((JSONObject)b2, __type, (char)(__separator-1), sb);");
					}
					ps.println("            } else {");
					if (isRecord && "LocalRefClass".equals(property.getTypeString())) {
						ps.println(
								"                LocalRefHelper.parse((JSONArray)b2, __type, (char)(__separator-1), sb);");
					} else if (sCamelTypeRaw.contains(".") && !sCamelTypeRaw.startsWith(prefix)) {
						ps.println("                T24TypesConvertibleHelper.parse(" + property.getTypeString()
								+ ".class, (JSONArray)b2, __type, (char)(__separator-1), sb);");
					} else {
						ps.println("                " + property.getTypeString()
								+ ".parse((JSONArray)b2, __type, (char)(__separator-1), sb);");
					}

					ps.println("            }");
				}
				ps.println("            bFirst = false;");
				ps.println("        }");
				if (property.getContainment() == ComplexDefinition.Containment.BY_INSERTION) {
					ps.println(
							"        ComplexTypeHelper.mergeFields(fieldsOfComplex, __localFields, __fieldIndex);");
				}
				// The index advances by the nested type's own field count: a complex with three
				// fields at index 2 puts the next property at index 5.
				if (isRecord && "LocalRefClass".equals(property.getTypeString())) {
					ps.println("        __fieldIndex += LocalRefHelper.getNbFields();");
				} else {
					if (property.isEnumeration()) {
						ps.println("        __fieldIndex += 1; // This is an enumeration");
					} else {
						if (sCamelTypeRaw.contains(".") && !sCamelTypeRaw.startsWith(prefix)) {
							ps.println("        __fieldIndex += T24TypesConvertibleHelper.getNbFields("
									+ property.getTypeString() + ".class);");
						} else {
							ps.println("        __fieldIndex += " + property.getTypeString() + ".getNbFields();");
						}
					}
				}
			}

			index++;
		}
		ps.println("    }");

		ps.println();
		// Elements are joined with the given separator and each is parsed one level down, so with
		// separator S the elements are split by S and their fields by S minus one; a null array
		// writes nothing.
		ps.println(
				"    protected static void parse(JSONArray aJSon, FIELD_TYPE __type, char __separator, StringBuilder _dynArray) throws JSONException {");
		ps.println("        if (aJSon == null){");
		ps.println("            return;");
		ps.println("        }");
		ps.println("        boolean first = true;");
		ps.println("        int size = aJSon.length();");
		ps.println("        for (int idx = 0; idx < size; idx++) {");
		ps.println("            if (!first) {");
		ps.println("                _dynArray.append(__separator);");
		ps.println("            }");
		ps.println("            JSONObject obj = aJSon.optJSONObject(idx);");
		ps.println("            parse(obj, __type, (char)(__separator-1), _dynArray);");
		ps.println("            first = false;");
		ps.println("        }");
		ps.println("        return;");
		ps.println("    }");

		ps.println();
		ps.println();

		// Writes the object's fields in property order. tmpSB holds one complex field's text.
		// tmpSep collects separators for empty complex fields so they are written only when a
		// later field has content; trailing empty fields leave no trailing separators. Primitives
		// go through ComplexTypeHelper with the same tmpSB and tmpSep.
		ps.println(
				"    protected static void parse(JSONObject oJSon, FIELD_TYPE __type, char __separator, StringBuilder _dynArray) throws JSONException {");
		ps.println("        String singleVal = null;");
		ps.println("        JSONArray jsonArray = null;");
		ps.println("        JSONObject jsonObject = null;");
		ps.println("        List<StringBuilder> sbs = null;");
		ps.println("        StringBuilder tmpSB = new StringBuilder();");
		ps.println("        StringBuilder tmpSep = new StringBuilder();");

		ps.println("        if (oJSon != null) {");

		index = 0;
		// True only for the first property, so the first field is written without a leading
		// separator and never adds to tmpSep when empty.
		boolean iComplexFieldIdentifier = true;
		for (ComplexDefinition.Property property : properties) {
			String sFieldName = property.getName();
			if (sFieldName.startsWith("_"))
				sFieldName = sFieldName.substring(1);

			String sCamelTypeRaw = property.getTypeString();
			if (property.APIGetPrimitive() != null || property.isEnumeration()) {
				/*
				 * A primitive
				 */
				if (property.getMultiplicity() == ComplexDefinition.Multiplicity.MANY) {
					ps.println("            ComplexTypeHelper.process_parseMultiPrimitive(oJSon, tmpSB, tmpSep, __type, __separator, " + iComplexFieldIdentifier + ", _dynArray, \"" + sFieldName
							+ "\");");
				} else {
					ps.println("            ComplexTypeHelper.process_parseSinglePrimitive(oJSon, tmpSB, tmpSep, __type, __separator, " + iComplexFieldIdentifier + ", _dynArray, \"" + sFieldName
							+ "\");");
				}
			} else {
				if (property.getMultiplicity() == ComplexDefinition.Multiplicity.MANY) {
					ps.println("            tmpSB.setLength(0);");
					ps.println("            jsonArray = oJSon.optJSONArray(\"" + sFieldName + "\");");
					if (property.getContainment() == ComplexDefinition.Containment.BY_INSERTION) {
						ps.println("            // by insertion");
						// The shared tmpSB is placed first in the list so the nested parse writes
						// the first element straight into it; this happens only when the array
						// exists.
						ps.println("            sbs = new ArrayList<>();");
						ps.println("            if (jsonArray != null){");
						ps.println("                // Always at least 1");
						ps.println("                sbs.add(tmpSB);");
						ps.println("            }");
						if (isRecord && "LocalRefClass".equals(property.getTypeString())) {
							ps.println("            LocalRefHelper.parse(jsonArray, __type, (char) (__separator), sbs, true);");
						} else if (sCamelTypeRaw.contains(".") && !sCamelTypeRaw.startsWith(prefix)) {
							ps.println("            T24TypesConvertibleHelper.parse(" + property.getTypeString()
									+ ".class, __type, jsonArray, (char) (__separator), sbs, true);");
						} else {
							ps.println("            " + property.getTypeString()
									+ ".parse(jsonArray, __type, (char) (__separator), sbs, true);");
						}
						// The remaining builders follow the first, each after the separator.
						ps.println("            for (int i = 1; i < sbs.size(); i++) {");
						ps.println("                tmpSB.append(__separator).append(sbs.get(i));");
						ps.println("            }");
					} else {
						ps.println("            // by Value");
						if (isRecord && "LocalRefClass".equals(property.getTypeString())) {
							ps.println(
									"            LocalRefHelper.parse(jsonArray, __type, (char)(__separator-1), tmpSB);");
						} else if (sCamelTypeRaw.contains(".") && !sCamelTypeRaw.startsWith(prefix)) {
							ps.println("            T24TypesConvertibleHelper.parse(" + property.getTypeString()
									+ ".class, __type, jsonArray, (char)(__separator-1), tmpSB);");
						} else {
							ps.println("            " + property.getTypeString()
									+ ".parse(jsonArray, __type, (char)(__separator-1), tmpSB);");
						}
					}

					// With complex fields A, B, C after the first, where A and B are empty and C
					// is "x", A adds S to tmpSep, B adds another S, and C writes "SS", then S,
					// then "x". C therefore stays at its position three steps along.
					ps.println("            if (tmpSB.length() > 0) {");
					ps.println("                _dynArray.append(tmpSep);");
					ps.println("                tmpSep.setLength(0);");
					if (!iComplexFieldIdentifier) {
						ps.println("                _dynArray.append(__separator);\n");
					}
					ps.println("                _dynArray.append(tmpSB);");
					if (!iComplexFieldIdentifier) {
						ps.println("            } else {");
						ps.println("                tmpSep.append(__separator);");
					}
					ps.println("            }");
					ps.println("        ");
				} else {
					ps.println("            tmpSB.setLength(0);");
					ps.println("            jsonObject = oJSon.optJSONObject(\"" + sFieldName + "\");");
					if (property.getContainment() == ComplexDefinition.Containment.BY_INSERTION) {
						ps.println("            // by insertion");
						ps.println("            sbs = new ArrayList<>();");
						if (isRecord && "LocalRefClass".equals(property.getTypeString())) {
							ps.println(
									"            LocalRefHelper.parse(jsonObject, __type, (char) (__separator - 1), sbs);");
						} else if (sCamelTypeRaw.contains(".") && !sCamelTypeRaw.startsWith(prefix)) {
							ps.println("            T24TypesConvertibleHelper.parse(" + property.getTypeString()
									+ ".class, jsonObject, __type, (char) (__separator - 1), sbs);");
						} else {
							ps.println("            " + property.getTypeString()
									+ ".parse(jsonObject, __type, (char) (__separator - 1), sbs);");
						}
						// A single insertion-contained complex object is written as all its nested
						// builders joined by the separator.
						ps.println("            for (int i = 0; i < sbs.size(); i++) {");
						ps.println("                if (i > 0) {");
						ps.println("                    tmpSB.append(__separator);");
						ps.println("                }");
						ps.println("                tmpSB.append(sbs.get(i));");
						ps.println("            }");
					} else {
						ps.println("            // by Value");
						if (isRecord && "LocalRefClass".equals(property.getTypeString())) {
							ps.println(
									"            LocalRefHelper.parse(jsonObject, __type, (char)(__separator-1), tmpSB);");
						} else if (sCamelTypeRaw.contains(".") && !sCamelTypeRaw.startsWith(prefix)) {
							ps.println("            T24TypesConvertibleHelper.parse(" + property.getTypeString()
									+ ".class, jsonObject, __type, (char)(__separator-1), tmpSB);");
						} else {
							ps.println("            " + property.getTypeString()
									+ ".parse(jsonObject, __type, (char)(__separator-1), tmpSB);");
						}
					}
					ps.println("            if (tmpSB.length() > 0) {");
					ps.println("                _dynArray.append(tmpSep);");
					ps.println("                tmpSep.setLength(0);");
					if (!iComplexFieldIdentifier) {
						ps.println("                _dynArray.append(__separator);\n");
					}
					ps.println("                _dynArray.append(tmpSB);");
					if (!iComplexFieldIdentifier) {
						ps.println("            } else {");
						ps.println("                tmpSep.append(__separator);");
					}
					ps.println("            }");
					ps.println("        ");
				}
			}
			iComplexFieldIdentifier = false;
			index++;
		}
		ps.println("        }");
		ps.println("        return;");
		ps.println("    }");

		ps.println();
		// Produces one builder per primitive and the flattened builders of every complex property.
		// For a null object it emits the same number of empty builders as a filled one, so field
		// positions do not depend on whether a value was present.
		ps.println(
				"    protected static void parse(JSONObject oJSon, FIELD_TYPE __type, char __separator, List<StringBuilder> __fields) throws JSONException {");
		ps.println("        List<StringBuilder> fieldsOfComplex = null;");

		ps.println("        if (oJSon == null) {");
		for (ComplexDefinition.Property property : properties) {
			String sCamelTypeRaw = property.getTypeString();
			if (property.APIGetPrimitive() != null || property.isEnumeration()) {
				ps.println("            __fields.add(new StringBuilder(\"\")); // " + property.getName());
			} else {
				ps.println(
						"            fieldsOfComplex = new ArrayList<StringBuilder>(); //" + property.getName());
				if (isRecord && "LocalRefClass".equals(property.getTypeString())) {
					ps.println("            LocalRefHelper.parse(null, __type, __separator, fieldsOfComplex);");
				} else if (sCamelTypeRaw.contains(".") && !sCamelTypeRaw.startsWith(prefix)) {
					ps.println("            T24TypesConvertibleHelper.parse(" + property.getTypeString()
							+ ".class, (JSONObject)null, __type, __separator, fieldsOfComplex);");
				} else {
					ps.println("            " + property.getTypeString()
							+ ".parse(null, __type, __separator, fieldsOfComplex);");
				}
				ps.println("            for (StringBuilder sb2 : fieldsOfComplex) {");
				ps.println("                __fields.add(sb2);");
				ps.println("            }");
			}
		}
		ps.println("            return;");
		ps.println("        }");

		/*
		 * If not null
		 */
		for (ComplexDefinition.Property property : properties) {
			String sFieldName = property.getName();
			if (sFieldName.startsWith("_"))
				sFieldName = sFieldName.substring(1);

			String sCamelTypeRaw = property.getTypeString();
			if (property.APIGetPrimitive() != null || property.isEnumeration()) {
				/*
				 * A primitive
				 */
				if (property.getMultiplicity() == ComplexDefinition.Multiplicity.ONE) {
					// A missing key gives an empty string; lists are turned into text by
					// ComplexTypeHelper.parseArray.
					ps.println("        String " + property.getName() + " = oJSon.optString(\"" + sFieldName + "\");");
					ps.println("        __fields.add(new StringBuilder(" + property.getName() + "));");
				} else { // Array
					ps.println("        JSONArray " + property.getName() + " = oJSon.optJSONArray(\"" + sFieldName
							+ "\");");
					ps.println("        __fields.add(ComplexTypeHelper.parseArray(" + property.getName()
							+ ", __type, __separator));");
				}
			} else {
				/*
				 * A complex
				 */
				if (property.getMultiplicity() == ComplexDefinition.Multiplicity.ONE) {
					ps.println("        JSONObject " + property.getName() + " = oJSon.optJSONObject(\"" + sFieldName
							+ "\");");
				} else {
					ps.println("        JSONArray " + property.getName() + " = oJSon.optJSONArray(\"" + sFieldName
							+ "\");");
				}
				ps.println("        fieldsOfComplex = new ArrayList<StringBuilder>();");
				if (isRecord && "LocalRefClass".equals(property.getTypeString())) {
					ps.println(
							"        LocalRefHelper.parse(" + property.getName() + ", __type, __separator, fieldsOfComplex);");
				} else if (sCamelTypeRaw.contains(".") && !sCamelTypeRaw.startsWith(prefix)) {
					ps.println("        T24TypesConvertibleHelper.parse(" + property.getTypeString()
							+ ".class, " + property.getName() + ", __type, __separator, fieldsOfComplex);");
				} else {
					ps.println("        " + property.getTypeString() + ".parse(" + property.getName()
							+ ", __type, __separator, fieldsOfComplex);");
				}

				ps.println("        for (StringBuilder sb2 : fieldsOfComplex) {");
				ps.println("            __fields.add(sb2);");
				ps.println("        }");
			}
		}
		ps.println("    }");
	}

	/**
	 * Inner class, so every instance belongs to the generator that built it; its constructor is
	 * private, so only this generator creates instances.
	 */
	public class OneClass {
		/**
		 * Not final, because addContent replaces it with a longer array.
		 */
		private byte[] contents;

		private final String className;
		private final String domain;
		private final TYPE type;
		private final JavadocClass javadocClass;
		private final HashSet<String> dependencies = new HashSet<>();

		private OneClass(final byte[] contents, final String domainName, final String className, final TYPE type,
				final JavadocClass javadocClass) {
			this.contents = contents;
			this.className = className;
			// The domain is stored lower-cased to match the package segment built from it.
			this.domain = domainName.toLowerCase();
			this.type = type;
			this.javadocClass = javadocClass;
		}

		/**
		 * Builds a new array holding the current bytes followed by the given ones; the passed
		 * array is copied, not kept.
		 */
		public void addContent(final byte[] contents) {
			final byte[] bytes = new byte[this.contents.length + contents.length];
			System.arraycopy(this.contents, 0, bytes, 0, this.contents.length);
			System.arraycopy(contents, 0, bytes, this.contents.length, contents.length);
			this.contents = bytes;
		}

		public byte[] getSource() {
			return contents;
		}

		public String getDomain() {
			return domain;
		}

		public String getClassName() {
			return className;
		}

		public final TYPE getType() {
			return type;
		}

		public final JavadocClass getJavadoc() {
			return javadocClass;
		}

		private void addDependency(final String id) {
			dependencies.add(id);
		}

		/**
		 * Returns the live set, so callers see any dependency added later and can change the set.
		 */
		public HashSet<String> getDependencies() {
			return dependencies;
		}
	}

	/**
	 * Template for a multi-valued primitive in value containment. It walks the DynTreeWalker with
	 * hasNext and next, quoting each value. The walker is left at its end afterwards. The key is
	 * written only when something remains after removing empty quote pairs and commas: two empty
	 * values produce "","", which reduces to nothing, so the key is left out.
	 */
	static String templateMultiPrimitive = "";
	static {
		templateMultiPrimitive += "        /******************************* \n";
		templateMultiPrimitive += "         *   __field__  Multi-Primitive\n";
		templateMultiPrimitive += "         */ \n";
		templateMultiPrimitive += "        if (__field__ != null && __field__.hasNext()) {\n";
		templateMultiPrimitive += "            subFirst = true;\n";
		templateMultiPrimitive += "            StringBuilder sb__field__ = new StringBuilder();\n";
		templateMultiPrimitive += "            while (__field__.hasNext()) {\n";
		templateMultiPrimitive += "                if (!subFirst) {\n";
		templateMultiPrimitive += "                    sb__field__.append(\",\");\n";
		templateMultiPrimitive += "               }\n";
		templateMultiPrimitive += "                subFirst = false;\n";
		templateMultiPrimitive += "                sb__field__.append(\"\\\"\").append(__field__.toString()).append(\"\\\"\");\n";
		templateMultiPrimitive += "                __field__.next();\n";
		templateMultiPrimitive += "            }\n";
		templateMultiPrimitive += "            isEmpty = (sb__field__.toString().replace(\"\\\"\\\"\", \"\").replace(\",\", \"\").length() == 0);\n";
		templateMultiPrimitive += "            if (!isEmpty) {\n";
		templateMultiPrimitive += "                if (!first) {\n";
		templateMultiPrimitive += "                    sb.append(\",\");\n";
		templateMultiPrimitive += "                }\n";
		templateMultiPrimitive += "                sb.append(\"\\\"__fieldName__\\\": [\");\n";
		templateMultiPrimitive += "                sb.append(sb__field__);\n";
		templateMultiPrimitive += "                sb.append(\"]\");\n";
		templateMultiPrimitive += "                first = false;\n";
		templateMultiPrimitive += "            }\n";
		templateMultiPrimitive += "        }\n";
	}

	static String templateMultiPrimitiveInsertion = "";
	static {
		// Insertion-mode templates hand all work to ComplexTypeHelper, which returns the updated
		// first flag for the next field's comma.
		templateMultiPrimitiveInsertion += "         first = ComplexTypeHelper.process_toJsonMultiPrimitiveInsert(first, sb, __field__, \"__fieldName__\");";
	}

	static String templateSinglePrimitiveInsertion = "";
	static {
		templateSinglePrimitiveInsertion += "         first = ComplexTypeHelper.process_toJsonSinglePrimitiveInsert(first, sb, __field__, \"__fieldName__\");";
	}

	static String templateSinglePrimitive = "";
	static {
		templateSinglePrimitive += "        /******************************* \n";
		templateSinglePrimitive += "         *   __field__  Single-Primitive\n";
		templateSinglePrimitive += "         */ \n";
		// Written only when the walker has content and its rebuilt dynarray text is not empty;
		// that text is the quoted value.
		templateSinglePrimitive += "        if (__field__ != null && __field__.hasNext() && __field__.buildDynArray().length() > 0) {\n";
		templateSinglePrimitive += "            if (!first) {\n";
		templateSinglePrimitive += "                sb.append(\",\");\n";
		templateSinglePrimitive += "            }\n";
		templateSinglePrimitive += "            sb.append(\"\\\"__fieldName__\\\": \\\"\").append(__field__.buildDynArray()).append(\"\\\"\");\n";
		templateSinglePrimitive += "            first = false;\n";
		templateSinglePrimitive += "        }";
	}

	static String templateMultiComplex = "";
	static {
		templateMultiComplex += "        /******************************* \n";
		templateMultiComplex += "         *   __field__  Multi-Complex \n";
		templateMultiComplex += "         */ \n";
		templateMultiComplex += "        subFirst = true;\n";
		templateMultiComplex += "        StringBuilder sb__field__ = new StringBuilder();\n";
		// Uses the list field with the "s" suffix; the key is skipped when the elements serialise
		// to nothing but empty objects and commas, so [{}, {}] is left out.
		templateMultiComplex += "        for (__fieldType__ one__field__ : __field__s) {\n";
		templateMultiComplex += "            if (!subFirst) {\n";
		templateMultiComplex += "                sb__field__.append(\",\");\n";
		templateMultiComplex += "            }\n";
		templateMultiComplex += "            subFirst = false;\n";
		templateMultiComplex += "            T24TypesConvertibleHelper.toJson(one__field__, sb__field__);\n";
		templateMultiComplex += "//            one__field__.toJson(sb__field__);\n";
		templateMultiComplex += "        }\n";
		templateMultiComplex += "            isEmpty = (sb__field__.toString().replace(\"{}\", \"\").replace(\",\", \"\").length() == 0);\n";
		templateMultiComplex += "            if (!isEmpty) {\n";
		templateMultiComplex += "                if (!first) {\n";
		templateMultiComplex += "                    sb.append(\",\");\n";
		templateMultiComplex += "                }\n";
		templateMultiComplex += "                sb.append(\"\\\"__fieldName__\\\": [\");\n";
		templateMultiComplex += "                sb.append(sb__field__);\n";
		templateMultiComplex += "                sb.append(\"]\");\n";
		templateMultiComplex += "                first = false;\n";
		templateMultiComplex += "            }\n";
	}

	static String templateSingleComplex = "";
	static {
		templateSingleComplex += "        /*******************************  \n";
		templateSingleComplex += "         *   __field__  Single-Complex\n";
		templateSingleComplex += "         */ \n";
		// A null field is skipped; a field serialising to just {} is also skipped.
		templateSingleComplex += "        if (__field__ != null) {\n";
		templateSingleComplex += "            StringBuilder sb__field__ = new StringBuilder();\n";
		templateSingleComplex += "            T24TypesConvertibleHelper.toJson(__field__, sb__field__);\n";
		templateSingleComplex += "            isEmpty = (sb__field__.toString().replace(\"{}\", \"\").length() == 0);\n";
		templateSingleComplex += "            if (!isEmpty) {\n";
		templateSingleComplex += "                if (!first) {\n";
		templateSingleComplex += "                    sb.append(\",\");\n";
		templateSingleComplex += "                }\n";
		templateSingleComplex += "                sb.append(\"\\\"__fieldName__\\\": \");\n";
		templateSingleComplex += "                sb.append(sb__field__);\n";
		templateSingleComplex += "                first = false;\n";
		templateSingleComplex += "            }\n";
		templateSingleComplex += "        }\n";
	}

	static String templateMultiComplexInsertion = "";
	static {
		templateMultiComplexInsertion += "         first = ComplexTypeHelper.process_toJsonMultiComplexInsert(first, sb, __field__, \"__fieldName__\");";
	}

	static String templateSingleComplexInsertion = "";
	static {
		templateSingleComplexInsertion += "        /*******************************  \n";
		templateSingleComplexInsertion += "         *   __field__  Single-Complex-Insert\n";
		templateSingleComplexInsertion += "         */ \n";
		// Written only while the nested object still reports insertion values; an empty result is
		// dropped as in the value version.
		templateSingleComplexInsertion += "        if (T24TypesConvertibleHelper.hasNextInsertion(__field__)) {\n";
		templateSingleComplexInsertion += "            StringBuilder sb__field__ = new StringBuilder();\n";
		templateSingleComplexInsertion += "            T24TypesConvertibleHelper.toJson(__field__, sb__field__);\n";
		templateSingleComplexInsertion += "//            __field__.toJson(sb__field__);\n";
		templateSingleComplexInsertion += "            isEmpty = (sb__field__.toString().replace(\"{}\", \"\").length() == 0);\n";
		templateSingleComplexInsertion += "            if (!isEmpty) {\n";
		templateSingleComplexInsertion += "                if (!first) {\n";
		templateSingleComplexInsertion += "                    sb.append(\",\");\n";
		templateSingleComplexInsertion += "                }\n";
		templateSingleComplexInsertion += "                sb.append(\"\\\"__fieldName__\\\": \");\n";
		templateSingleComplexInsertion += "                sb.append(sb__field__);\n";
		templateSingleComplexInsertion += "                first = false;\n";
		templateSingleComplexInsertion += "            }\n";
		templateSingleComplexInsertion += "        }\n";
	}

	/**
	 * Static, so the once-per-file help message holds across all generator instances in the JVM.
	 */
	private static HashSet<String> alreadyPrintedOut = new HashSet<>();

	/**
	 * ASCII only: accented letters and other non-ASCII characters count as separators in
	 * camelCase, so they are dropped and the next character is capitalised.
	 */
	private static boolean isLetterOrDigit(final char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
	}

	/**
	 * Generates a table-access class for the record id. With id "F.AB.CD" and product "P",
	 * sRecordId is "AB.CD", the table name "F.P.AB.CD", the class AbCdTable in package "abcd", and
	 * the record class AbCdRecord. Every operation converts its arguments to dynarrays, calls
	 * invokeJBC with an operation name and the table name, and wraps any failure in
	 * T24IOException.
	 */
	private OneClass generateTableSource(final String product, final String recordId) {
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		final PrintStream ps = new PrintStream(stream);

		String sRecordId = recordId;
		// One leading "F." is dropped so the prefix is not doubled when the table name is rebuilt
		// below; the product segment is added only when a product is given.
		if (sRecordId.startsWith("F."))
			sRecordId = sRecordId.substring(2);

		String sFName = "F." + (product != null ? product + "." : "") + sRecordId;
		String sCamelRecordId = camelCase(sRecordId, true);
		// The package drops all dots and lower-cases, so "AB.CD" becomes "abcd", matching the
		// package of the record class generated for the same domain.
		String sDpackage = sRecordId.replace(".", "").toLowerCase();
		String sRecordClassName = "com.fendenor.t24.api.tables." + sDpackage + "." + sCamelRecordId + "Record";
		ps.println("package com.fendenor.t24.api.tables." + sDpackage + ";");
		ps.println("");
		ps.println("import java.util.List;");
		ps.println("");
		ps.println("import com.fendenor.api.T24TypesConvertibleHelper;");
		ps.println("import com.fendenor.api.TBoolean;");
		ps.println("import com.fendenor.api.ListHelper;");
		ps.println("import java.util.Collections;");
		ps.println("import java.util.ArrayList;");
		ps.println("import com.fendenor.tafj.api.client.TAFJRuntime;");
		ps.println("import com.fendenor.tafj.api.client.jVarClient;");
		ps.println("import com.fendenor.tafj.api.client.impl.T24Context;");
		ps.println("import com.fendenor.tafj.api.client.impl.TAFJRuntimeFactory;");
		ps.println("import com.fendenor.tafj.api.client.impl.jVarMinimum;");
		ps.println("import com.fendenor.api.exceptions.T24CoreException;");
		ps.println("import com.fendenor.api.exceptions.T24IOException;");
		ps.println("");

		JavadocClass currentClsDoc = new JavadocClass("com.fendenor.t24.api.tables." + sDpackage,
				sCamelRecordId + "Table", componentName);
		javaDocG.addCLass(currentClsDoc);

		ps.println("public class " + sCamelRecordId + "Table {");
		ps.println("");
		ps.println("    private final TAFJRuntime runtime;");
		ps.println("    private final T24Context  t24Context;");
		ps.println("");
		ps.println("    private final String      _tableName = \"" + sFName + "\";");
		ps.println("");

		currentClsDoc
				.addConstructor(new JavadocParam("T24Context", "t24Context")
						.setDescription("T24 Context for which this class is created"))
				.setDescription("Create a new" + sCamelRecordId + "Table");
		ps.println("    public " + sCamelRecordId + "Table (T24Context t24Context) {");
		// A null context is replaced with a fresh one, so the runtime lookup and the records
		// created by read always receive a context.
		ps.println("        if (t24Context == null) {");
		ps.println("            t24Context = new T24Context();");
		ps.println("        }");
		ps.println("        this.t24Context = t24Context;");
		ps.println("        this.runtime = TAFJRuntimeFactory.getTAFJRuntime(t24Context);");
		ps.println("    }");
		ps.println("");
		ps.println("    /**");
		ps.println("     * Read a " + sCamelRecordId + "Record from '" + sFName + '"');
		ps.println("     * @param id Record ID to read");
		ps.println("     * @return Record read");
		ps.println("     * @exception com.fendenor.api.exceptions.T24IOException");
		ps.println("     */");
		JavadocMethod mtdRead = currentClsDoc
				.addMethod(new JavadocMethod("read", new JavadocParam(CharSequence.class, "id").setDescription("Record ID to read")));
		mtdRead.setReturnParam(new JavadocParam(sRecordClassName).setDescription("Record read"));
		mtdRead.setDescription("Read a " + sCamelRecordId + "Record from '" + sFName + '"');

		ps.println("    public " + sCamelRecordId + "Record read(CharSequence id) throws T24IOException {");
		ps.println("        jVarMinimum _ARG1 = new jVarMinimum(\"\");");
		ps.println("        try {");
		ps.println("            _ARG1.setValue(T24TypesConvertibleHelper.toDynArray(id));");
		ps.println("        } catch (Exception e) {");
		ps.println("            throw new T24IOException(e);");
		ps.println("        }");
		ps.println("        try {");
		ps.println("            jVarClient __ret = this.runtime.invokeJBC(\"__table_api_READ\", _tableName, _ARG1);");
		// A null runtime result means no record and read returns null; otherwise a new record
		// bound to this table's context is filled from the returned dynarray.
		ps.println("            if (__ret != null) {");
		ps.println("                " + sCamelRecordId + "Record __jRet = new " + sCamelRecordId
				+ "Record(this.t24Context);");
		ps.println("                try {");
		ps.println("                    T24TypesConvertibleHelper.setDynArray(__jRet, __ret.toString());");
		ps.println("                } catch (Exception e) {");
		ps.println("                    throw new T24IOException(e);");
		ps.println("                }");
		ps.println("                return __jRet;");
		ps.println("            } else {");
		ps.println("                return null;");
		ps.println("            }");
		ps.println("        } catch (Exception tce) {");
		ps.println("            throw new T24IOException(tce);");
		ps.println("        }");
		ps.println("    }");
		ps.println("");
		ps.println("    /**");
		ps.println("     * Write a " + sCamelRecordId + "Record to '" + sFName + '"');
		ps.println("     * @param id Record ID to write");
		ps.println("     * @param record Record to write");
		ps.println("     * @exception com.fendenor.api.exceptions.T24IOException");
		ps.println("     * @return true if write successful");
		ps.println("     */");
		JavadocMethod mtdWrite = currentClsDoc
				.addMethod(new JavadocMethod("write", new JavadocParam(CharSequence.class, "id").setDescription("Record ID to read"),
						new JavadocParam(sCamelRecordId + "Record", "record").setDescription("Record to write")));
		mtdWrite.setReturnParam(new JavadocParam(boolean.class).setDescription("true if write successful"));
		mtdWrite.setDescription("Write a " + sCamelRecordId + "Record to '" + sFName + '"');

		ps.println("    public boolean write(CharSequence id, " + sCamelRecordId
				+ "Record record) throws T24IOException {");
		ps.println("        jVarMinimum _ARG1 = new jVarMinimum(\"\");");
		ps.println("        jVarMinimum _ARG2 = new jVarMinimum(\"\");");
		ps.println("        try {");
		// The record argument is tagged with the record class name before its dynarray is set.
		ps.println("            _ARG2.setClassType(\"" + sRecordClassName + "\");");
		ps.println("            _ARG1.setValue(T24TypesConvertibleHelper.toDynArray(id));");
		ps.println("            _ARG2.setValue(T24TypesConvertibleHelper.toDynArray(record));");
		ps.println("        } catch (Exception e) {");
		ps.println("            throw new T24IOException(e);");
		ps.println("        }");
		ps.println("        try {");
		ps.println(
				"            jVarClient __ret = this.runtime.invokeJBC(\"__table_api_WRITE\", _tableName, _ARG1, _ARG2);");
		// The runtime result is parsed into a TBoolean; a null result counts as failure. delete,
		// lock, release and clear follow the same pattern.
		ps.println("            if (__ret != null) {");
		ps.println("                TBoolean __jRet = new TBoolean();");
		ps.println("                try {");
		ps.println("                    T24TypesConvertibleHelper.setDynArray(__jRet, __ret.toString());");
		ps.println("                } catch (Exception e) {");
		ps.println("                    throw new T24IOException(e);");
		ps.println("                }");
		ps.println("                return __jRet.boolValue();");
		ps.println("            } else {");
		ps.println("                return false;");
		ps.println("            }");
		ps.println("        } catch (Exception tce) {");
		ps.println("            throw new T24IOException(tce);");
		ps.println("        }");
		ps.println("    }");
		ps.println("");
		ps.println("    /**");
		ps.println("     * Delete a " + sCamelRecordId + "Record of '" + sFName + '"');
		ps.println("     * @param id Record ID to delete");
		ps.println("     * @return true if a record has been deleted.");
		ps.println("     * @exception com.fendenor.api.exceptions.T24IOException");
		ps.println("     */");
		JavadocMethod mtdDelete = currentClsDoc
				.addMethod(new JavadocMethod("delete", new JavadocParam(CharSequence.class, "id").setDescription("Record ID to delete")));
		mtdDelete.setReturnParam(new JavadocParam(boolean.class).setDescription("true if a record has been deleted"));
		mtdDelete.setDescription("Delete a " + sCamelRecordId + "Record of '" + sFName + '"');

		ps.println("    public boolean delete(CharSequence id) throws T24IOException {");
		ps.println("        jVarMinimum _ARG1 = new jVarMinimum(\"\");");
		ps.println("        try {");
		ps.println("            _ARG1.setValue(T24TypesConvertibleHelper.toDynArray(id));");
		ps.println("        } catch (Exception e) {");
		ps.println("            throw new T24IOException(e);");
		ps.println("        }");
		ps.println("        try {");
		ps.println(
				"            jVarClient __ret = this.runtime.invokeJBC(\"__table_api_DELETE\", _tableName, _ARG1);");
		ps.println("            if (__ret != null) {");
		ps.println("                TBoolean __jRet = new TBoolean();");
		ps.println("                try {");
		ps.println("                    T24TypesConvertibleHelper.setDynArray(__jRet, __ret.toString());");
		ps.println("                } catch (Exception e) {");
		ps.println("                    throw new T24IOException(e);");
		ps.println("                }");
		ps.println("                return __jRet.boolValue();");
		ps.println("            } else {");
		ps.println("                return false;");
		ps.println("            }");
		ps.println("        } catch (Exception tce) {");
		ps.println("            throw new T24IOException(tce);");
		ps.println("        }");
		ps.println("    }");
		ps.println("");
		ps.println("    /**");
		ps.println("     * Lock the table '" + sFName + "' for the specified ID");
		ps.println("     * This prevents any one else to write a record with the specified ID to the table");
		ps.println("     * @param id ID to lock");
		ps.println("     * @return true if succesfully locked");
		ps.println("     * @exception com.fendenor.api.exceptions.T24IOException");
		ps.println("     */");

		JavadocMethod mtdLock = currentClsDoc
				.addMethod(new JavadocMethod("lock", new JavadocParam(CharSequence.class, "id").setDescription("Record ID to lock")));
		mtdLock.setReturnParam(new JavadocParam(boolean.class).setDescription("true if id succesfully locked"));
		mtdLock.setDescription("Lock the table '" + sFName + "' for the specified ID");

		ps.println("    public boolean lock(CharSequence id) throws T24IOException {");
		ps.println("        jVarMinimum _ARG1 = new jVarMinimum(\"\");");
		ps.println("        try {");
		ps.println("            _ARG1.setValue(T24TypesConvertibleHelper.toDynArray(id));");
		ps.println("        } catch (Exception e) {");
		ps.println("            throw new T24IOException(e);");
		ps.println("        }");
		ps.println("        try {");
		ps.println("            jVarClient __ret = this.runtime.invokeJBC(\"__table_api_LOCK\", _tableName, _ARG1);");
		ps.println("            if (__ret != null) {");
		ps.println("                TBoolean __jRet = new TBoolean();");
		ps.println("                try {");
		ps.println("                    T24TypesConvertibleHelper.setDynArray(__jRet, __ret.toString());");
		ps.println("                } catch (Exception e) {");
		ps.println("                    throw new T24IOException(e);");
		ps.println("                }");
		ps.println("                return __jRet.boolValue();");
		ps.println("            } else {");
		ps.println("                return false;");
		ps.println("            }");
		ps.println("        } catch (Exception tce) {");
		ps.println("            throw new T24IOException(tce);");
		ps.println("        }");
		ps.println("    }");
		ps.println("");
		ps.println("    /**");
		ps.println("     * Release (unlock)  the table '" + sFName + "' for the specified ID");
		ps.println("     * @param id ID to release");
		ps.println("     * @return true if succesfully released");
		ps.println("     * @exception com.fendenor.api.exceptions.T24IOException");
		ps.println("     */");

		JavadocMethod mtdRelease = currentClsDoc.addMethod(
				new JavadocMethod("release", new JavadocParam(CharSequence.class, "id").setDescription("Record ID to release")));
		mtdRelease.setReturnParam(new JavadocParam(boolean.class).setDescription("true if id succesfully released"));
		mtdRelease.setDescription("Release (unlock)  the table '" + sFName + "' for the specified ID");

		ps.println("    public boolean release(CharSequence id) throws T24IOException {");
		ps.println("        jVarMinimum _ARG1 = new jVarMinimum(\"\");");
		ps.println("        try {");
		ps.println("            _ARG1.setValue(T24TypesConvertibleHelper.toDynArray(id));");
		ps.println("        } catch (Exception e) {");
		ps.println("            throw new T24IOException(e);");
		ps.println("        }");
		ps.println("        try {");
		ps.println(
				"            jVarClient __ret = this.runtime.invokeJBC(\"__table_api_RELEASE\", _tableName, _ARG1);");
		ps.println("            if (__ret != null) {");
		ps.println("                TBoolean __jRet = new TBoolean();");
		ps.println("                try {");
		ps.println("                    T24TypesConvertibleHelper.setDynArray(__jRet, __ret.toString());");
		ps.println("                } catch (Exception e) {");
		ps.println("                    throw new T24IOException(e);");
		ps.println("                }");
		ps.println("                return __jRet.boolValue();");
		ps.println("            } else {");
		ps.println("                return false;");
		ps.println("            }");
		ps.println("        } catch (Exception tce) {");
		ps.println("            throw new T24IOException(tce);");
		ps.println("        }");
		ps.println("    }");
		ps.println("");
		JavadocMethod mtdClear = currentClsDoc.addMethod(new JavadocMethod("clear"));
		mtdClear.setReturnParam(new JavadocParam(boolean.class).setDescription("true if id succesfully cleared"));
		mtdClear.setDescription("Clear the table '" + sFName);

		ps.println("    public boolean clear() throws T24IOException {");
		ps.println("        try {");
		ps.println(
				"            jVarClient __ret = this.runtime.invokeJBC(\"__table_api_CLEAR\", _tableName);");
		ps.println("            if (__ret != null) {");
		ps.println("                TBoolean __jRet = new TBoolean();");
		ps.println("                try {");
		ps.println("                    T24TypesConvertibleHelper.setDynArray(__jRet, __ret.toString());");
		ps.println("                } catch (Exception e) {");
		ps.println("                    throw new T24IOException(e);");
		ps.println("                }");
		ps.println("                return __jRet.boolValue();");
		ps.println("            } else {");
		ps.println("                return false;");
		ps.println("            }");
		ps.println("        } catch (Exception tce) {");
		ps.println("            throw new T24IOException(tce);");
		ps.println("        }");
		ps.println("    }");
		ps.println("");
		ps.println("    /**");
		ps.println("     * Returns an unmodifiable list of all record IDs of '" + sFName + "'");
		ps.println("     * @return An unmodifiable list of all record IDs of '" + sFName + "'");
		ps.println("     * @throws com.fendenor.api.exceptions.T24IOException");
		ps.println("     */");
		JavadocMethod mtdSelect = currentClsDoc.addMethod(new JavadocMethod("select"));
		mtdSelect.setReturnParam(
				new JavadocParam("List<String>").setDescription("An unmodifiable list of all record IDs of '" + sFName + "'"));
		mtdSelect.setDescription("Returns an unmodifiable list of all record IDs of '" + sFName + "'");

		ps.println("    public List<String> select() throws T24IOException {");
		ps.println("        try {");
		ps.println(
				"            jVarClient __ret = this.runtime.invokeJBC(\"__table_api_SELECT\", _tableName, \"\");");
		ps.println("            if (__ret != null) {");
		ps.println("                List<String> __jRet = new ArrayList<String>();");
		ps.println("                try {");
		ps.println("                    ListHelper.<String>populate(__jRet, __ret, String.class);");
		ps.println("                } catch (Exception e) {");
		ps.println("                    throw new T24IOException(e);");
		ps.println("                }");
		ps.println("                __jRet = Collections.unmodifiableList(__jRet);");
		ps.println("                return __jRet;");
		ps.println("            } else {");
		ps.println("                return null;");
		ps.println("            }");
		ps.println("        } catch (Exception tce) {");
		ps.println("            throw new T24IOException(tce);");
		ps.println("        }");
		ps.println("    }");
		ps.println("");
		ps.println("    /**");
		ps.println(
				"     * Returns an unmodifiable list of ID of the record satisfying the 'where' clause  for '" + sFName
						+ "'");
		ps.println("     * example : List&lt;String&gt; IDs = myTable.select(\"ACTION like 'ABC%'\")");
		ps.println("     * @param whereClause 'Where clause' part of a sql statement.");
		ps.println(
				"     * @return An unmodifiable list of ID of the record satisfying the 'where' clause  for '" + sFName
						+ "'");
		ps.println("     * @exception com.fendenor.api.exceptions.T24IOException");
		ps.println("     */");
		JavadocMethod mtdSelectWhere = currentClsDoc
				.addMethod(new JavadocMethod("select", new JavadocParam(CharSequence.class, "whereClause").setDescription("'Where clause' part of a sql statement.")));
		mtdSelectWhere.setReturnParam(
				new JavadocParam("List<String>").setDescription("An unmodifiable list of ID of the record satisfying the 'where' clause  for '" + sFName+ "'"));
		mtdSelectWhere.setDescription("Returns an unmodifiable list of ID of the record satisfying the 'where' clause  for '" + sFName + "' \nexample : List&lt;String&gt; IDs = myTable.select(\"ACTION like 'ABC%'\")");

		ps.println("    public List<String> select(CharSequence whereClause) throws T24IOException {");
		ps.println("        jVarMinimum _ARG1 = new jVarMinimum(\"\");");
		ps.println("        try {");
		// The where clause is passed through as dynarray text, without any checking here.
		ps.println("            _ARG1.setValue(T24TypesConvertibleHelper.toDynArray(whereClause));");
		ps.println("        } catch (Exception e) {");
		ps.println("            throw new T24IOException(e);");
		ps.println("        }");
		ps.println("        try {");
		ps.println(
				"            jVarClient __ret = this.runtime.invokeJBC(\"__table_api_SELECT\", _tableName, _ARG1);");
		ps.println("            if (__ret != null) {");
		ps.println("                List<String> __jRet = new ArrayList<String>();");
		ps.println("                try {");
		ps.println("                    ListHelper.<String>populate(__jRet, __ret, String.class);");
		ps.println("                } catch (Exception e) {");
		ps.println("                    throw new T24IOException(e);");
		ps.println("                }");
		ps.println("                __jRet = Collections.unmodifiableList(__jRet);");
		ps.println("                return __jRet;");
		ps.println("            } else {");
		ps.println("                return null;");
		ps.println("            }");
		ps.println("        } catch (Exception tce) {");
		ps.println("            throw new T24IOException(tce);");
		ps.println("        }");
		ps.println("    }");
		ps.println("}");
		ps.println("");
		// The domain is the dotless package name, and the type is always Table, so callers file
		// this class beside the table's record classes.
		return new OneClass(stream.toByteArray(), sDpackage, sCamelRecordId + "Table", TYPE.Table, currentClsDoc);
	}
}

/*
 * Reads a brace-nested domain text line by line and turns it into generated constant declarations
 * (parse) or DomainDefinition models (parseEnterprise). Both use the same walk: a Domain line
 * names the domain, a Classes line opens the class list, and a running brace count from
 * getNestedLevel says whether a line opens a class (level 1) or declares a field (level 2). parse
 * also runs a second pass that flattens byInsertion references into merged field constants. All
 * parse state is local to each call.
 */
package com.fendenor.tafj.component;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.component.parser.Constant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DomainRawParser {

	static final Logger logger = LoggerFactory.getLogger("COMPILER");

	public static DomainRawParser INSTANCE = new DomainRawParser();

	private DomainRawParser() {
		super();
	}

	/**
	 * Any failure is logged with the file's absolute path and rethrown; the stream is closed
	 * either way.
	 */
	public ArrayList<Constant> parse(File file) throws Exception {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return parse(in);
		} catch (Exception e) {
			logger.error("Failed to read / parse " + file.getAbsolutePath(), e);
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
					in = null;
				}
			} catch (IOException ioe) {
			}
		}
	}

	/**
	 * Emits per-field constants while reading, then one Class.<name> constant per class, then
	 * merged constants; classes are held in a HashMap by name, so the last two groups follow hash
	 * order.
	 */
	public ArrayList<Constant> parse(InputStream in) throws Exception {
		HashMap<String, clazz> classidMap = new HashMap<String, DomainRawParser.clazz>();
		ArrayList<Constant> resultConstants = new ArrayList<Constant>();
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String line = null;

		boolean inClassList = false;
		clazz currentClass = null;

		// Per-class field number, reset to 1 at each class header and advanced only when a field
		// constant is emitted.
		int counter = 1;

		int nestedLevel = 0;

		String domainName = "";
		while ((line = br.readLine()) != null) {
			String l = line.trim();

			// These lines are skipped before any other check, so braces on them never change the
			// level.
			if (l.startsWith("@") || l.startsWith("*") || l.startsWith("/*")) {
				continue;
			}
			
			// The domain name is the first word after Domain, e.g. "Domain Bank {" gives "Bank".
			if (l.startsWith("Domain")) {
				domainName = l.substring("Domain".length()).trim();
				int firstSpace = domainName.indexOf(' ');
				if (firstSpace > 0) {
					domainName = domainName.substring(0, firstSpace);
				}
			}
			
			if (l.length() == 0) {
				continue;
			}

			if (!inClassList) {
				if (l.startsWith("Classes")) {
					inClassList = true;
				}
			}

			// The level is updated from this line first, so a line starting with "}" that drops it
			// to 1 ends the class.
			if (nestedLevel == 2) {
				nestedLevel = getNestedLevel(l, nestedLevel);

				if (nestedLevel == 1 && l.indexOf('}') == 0) {
					currentClass = null;
					continue;
				}

				String s = null;
				int index = l.indexOf(':');
				if (index < 0) {
					index = l.length();
				}

				String pointTo = null;
				String containment = null;
				int doubleArrowIndex = l.indexOf("->");
				if (doubleArrowIndex < 0) {
					doubleArrowIndex = l.length();
				} else {

					// The word after "->" is the containment if it is one of the three keywords,
					// in any case; otherwise it is logged and defaulted, and j steps back so that
					// word becomes the target. A target with nothing after it leaves containment
					// null. E.g. "address -> byValue Address *" gives pointTo "Address".
					int j = doubleArrowIndex + 2;
					while (l.charAt(j) == ' ') {
						j++;
					}

					int nextSpace = l.indexOf(' ', j);
					if (nextSpace > 0) {
						containment = l.substring(j, nextSpace);
						if (containment.equalsIgnoreCase("byValue") ||
								containment.equalsIgnoreCase("byReference") ||
								containment.equalsIgnoreCase("byInsertion")) {
							j = nextSpace;
							while (l.charAt(j + 1) == ' ') {
								j++;
							}
						} else {
							logger.error("Missing type of relation ('byValue' or 'byReference') in Domain " + domainName
									+ ". Defaulting to 'byReference'");
							containment = "byReference";
							j = j - 1;
						}
					} else {
						containment = null;
						j = j - 1;
					}
					
					if (j > 0) {
						pointTo = l.substring(j + 1);
						// Drops a namespace prefix and cuts at the first "[", or else at the first
						// "*".
						int colonIndex = pointTo.indexOf(':');
						if (colonIndex > 0) {
							pointTo = pointTo.substring(colonIndex + 1);
						}

						int p = pointTo.indexOf('[');
						if (p < 0) {
							p = pointTo.indexOf('*');
						}
						if (p > 0) {
							pointTo = pointTo.substring(0, p).trim();
						}
					}
				}

				if (doubleArrowIndex < index) {
					index = doubleArrowIndex;
				}
				s = l.substring(0, index).trim();

				//
				// Save ALL constants
				//
				fieldOrClazz f = new fieldOrClazz();
				f.name = s;
				f.clazz = currentClass;
				f.isField = (pointTo == null);
				f.pointTo = pointTo;

				f.byInsertion = (containment != null && "byinsertion".equals(containment
						.toLowerCase()));
				if (f.byInsertion) {
					currentClass.hasInsertions = true;
				}

				currentClass.fields.add(f);

				// Reference fields always get a constant here, plain fields only until the class's
				// first insertion; later plain fields are numbered in the merge pass. E.g. in
				// domain Bank, "name : string" then "address -> byValue Address" give 'new
				// IntAndKey(1,"name")' and 'new IntAndKey(2,"address/bank.Address")'.
				if (!currentClass.hasInsertions || f.pointTo != null) {
					Constant c = new Constant();
					c.name = currentClass.name + "." + s;

					String showS = s;

					if (f.pointTo != null) {
						showS += "/" + domainName.toLowerCase() + "." + f.pointTo;
					}

					c.setValue("'new IntAndKey(" + Integer.toString(counter++) + ",\"" + showS + "\")'");
					resultConstants.add(c);
				}

				if (nestedLevel == 1) {
					currentClass = null;
				}
				continue;
			}

			// Between classes, the first word names a new class unless it starts with "}", and
			// this line's brace moves the level into the body.
			if (nestedLevel == 1) {
				if (currentClass == null) {
					// start with class

					int index = l.indexOf(' ');
					if (index < 0) {
						index = l.length();
					}
					String classId = l.substring(0, index);
					counter = 1;

					if (!classId.startsWith("}")) {
						currentClass = new clazz();
						currentClass.name = classId;
						classidMap.put(classId, currentClass);
					}
				}

				nestedLevel = getNestedLevel(l, nestedLevel);
			} else if (nestedLevel == 0) {
				// Braces before the Classes line are ignored, so the class list's own "{" is what
				// reaches level 1.
				if (inClassList) {
					nestedLevel = getNestedLevel(l, nestedLevel);
				}
			}
		}

		// enumerate classes
		for (clazz c : classidMap.values()) {
			for (clazz c2 : classidMap.values()) {
				c2.visited = false;
			}

			c.visited = true;

			Constant constant = new Constant();
			constant.name = "Class." + c.name;
			constant.setValue("'" + domainName.toLowerCase() + "." + c.name + "'");
			resultConstants.add(constant);
		}

		//
		// Generate merged classes here
		//

		for (clazz c : classidMap.values()) {
			// counter2 stops at the 1-based position of the first byInsertion field; everything
			// after it is merged and numbered from there. E.g. A with fields x, y -> byInsertion B
			// and z, where B has p and q, gives A.bP = 2, A.bQ = 3, A.z = 4.
			if (c.hasInsertions) {
				// The field list for the merged class
				List<fieldOrClazz> mergeds = new ArrayList<DomainRawParser.fieldOrClazz>();

				int counter2 = 0;
				boolean inInsertion = false;

				for (fieldOrClazz f : c.fields) {
					if (!inInsertion) {
						counter2++;
					}

					if (f.byInsertion) {
						inInsertion = true;
						collectInnerFields(classidMap, f, mergeds);
					} else {
						if (inInsertion) {
							// merge this field into our class
							mergeds.add(f);
						}
					}
				}

				// Create constants for the merged fields
				for (fieldOrClazz f : mergeds) {
					Constant constant = new Constant();

					if (f.clazz != c) { // rename if needed
						// Fields from another class get that class's lowercased name plus the
						// field name with only the first letter capitalised, e.g.
						// Address.streetName becomes addressStreetname.
						constant.name = c.name + "." + f.clazz.name.toLowerCase() + java.lang.Character.toUpperCase(f.name.charAt(0)) + f.name.substring(1).toLowerCase();
					} else {
						constant.name = c.name + "." + f.name;
					}
					constant.setValue("'new IntAndKey(" + Integer.toString(counter2++) + ",\"" + f.name + "\")'");
					resultConstants.add(constant);
				}
			}
		}

		return resultConstants;
	}

	/**
	 * Inner method used to recursive traverse class fields
	 */
	private void collectInnerFields(HashMap<String, clazz> classidMap, fieldOrClazz f, List<fieldOrClazz> mergeds) {
		clazz c = classidMap.get(f.pointTo);
		for (fieldOrClazz cc : c.fields) {
			if (cc.isField) { // add a field
				mergeds.add(cc);
			} else {
				collectInnerFields(classidMap, cc, mergeds);
			}
		}
	}

	/**
	 * isField is false for lines with a "->" target; clazz is the declaring class, which decides
	 * renaming in the merge pass.
	 */
	class fieldOrClazz {

		boolean isField = false;
		String name = "";
		String pointTo = null;

		boolean byInsertion = false;

		clazz clazz = null;
	}

	class clazz {

		boolean visited = false;
		String name = "";
		boolean hasInsertions = false;
		List<fieldOrClazz> fields = new ArrayList<fieldOrClazz>();
	}

	public DomainDefinition parseEnterprise(InputStream in) throws Exception {
		return parseEnterprise(new InputStream[]{in}).get(0);
	}

	/**
	 * Builds one DomainDefinition per stream, in argument order. Unlike parse, "@" lines are not
	 * skipped, and a field line with no open class throws.
	 */
	public List<DomainDefinition> parseEnterprise(InputStream... ins) throws Exception {
		List<DomainDefinition> domains = new ArrayList<DomainDefinition>();

		for (InputStream in : ins) {
			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			String line = null;

			boolean inClassList = false;
			String currentClass = null;

			int nestedLevel = 0;

			DomainDefinition domain = new DomainDefinition();
			domains.add(domain);
			DomainDefinition.Class clazz = null;

			while ((line = br.readLine()) != null) {
				String l = line.replace("\t", " ");
				l = l.trim();

				if (l.startsWith("*") || l.startsWith("/*")) {
					continue;
				}

				// E.g. "Domain bank.core {" gives apiName "bank.core" and name "bank".
				if (l.startsWith("Domain")) {
					String domainApiName = l.substring("Domain".length()).trim();
					int firstSpace = domainApiName.indexOf(' ');
					if (firstSpace > 0) {
						domainApiName = domainApiName.substring(0, firstSpace);
					}
					domain.setApiName(domainApiName);

					String domainName = domainApiName;
					int firstPoint = domainName.indexOf('.');
					if (firstPoint > 0) {
						domainName = domainName.substring(0, firstPoint);
					}
					domain.setName(domainName);
				}

				if (l.length() == 0) {
					continue;
				}

				if (!inClassList) {
					if (l.startsWith("Classes")) {
						inClassList = true;
					}
				}

				if (nestedLevel == 2) {
					nestedLevel = getNestedLevel(l, nestedLevel);

					if (nestedLevel == 1 && l.indexOf('}') == 0) {
						currentClass = null;
						clazz = null;
						continue;
					}

					if (clazz == null) {
						throw new Exception("Failed to parse domain definition.");
					} else {
						DomainDefinition.Property property = clazz.addProperty();

						// Spacing the tokens out lets a split on spaces give fixed positions, e.g.
						// "owner->byReference Customer*" becomes owner, ->, byReference, Customer,
						// *.
						l = l.replace(":", " : ").replace("->", " -> ");

						if (l.endsWith("*")) {
							l = l.substring(0, l.length() - 1).trim() + " *";
						}

						String[] s = l.split(" ");
						List<String> list = new ArrayList<String>();
						for (int i = 0; i < s.length; i++) {
							if (s[i].length() > 0) {
								list.add(s[i]);
							}
						}

						s = list.toArray(new String[0]);

						property.setName(s[0]);

						// The layout is name -> containment [ns :] Type [multiplicity]; with no
						// namespace the apiName is prefixed, so in domain bank.core the owner line
						// gets type "bank.core:Customer" and MANY. Containment matching here is
						// case-sensitive.
						if (s[1].equals("->")) {
							property.setAssociation(true);
							property.setContainment(DomainDefinition.Containment.find(s[2]));
							if (s.length > 4 && ":".equals(s[4])) {

								property.setType(s[3] + ":" + s[5]);
								if (s.length > 6) {
									property.setMultiplicity(DomainDefinition.Multiplicity.find(s[6]));
								}
							} else {
								property.setType(domain.getApiName() + ":" + s[3]);
								if (s.length > 4) {
									property.setMultiplicity(DomainDefinition.Multiplicity.find(s[4]));
								}
							}
						} else {

							// The layout is name : [ns :] Type [multiplicity], e.g. "name :
							// mml:string" gives "mml:string" and "count : Integer" stays
							// "Integer".
							if (s.length > 3 && ":".equals(s[3])) {
								property.setType(s[2] + ":" + s[4]);
								if (s.length > 5) {
									property.setMultiplicity(DomainDefinition.Multiplicity.find(s[5]));
								}
							} else {
								property.setType(s[2]);
								if (s.length > 3) {
									property.setMultiplicity(DomainDefinition.Multiplicity.find(s[3]));
								}
							}
						}

						if (nestedLevel == 1) {
							currentClass = null;
						}
						continue;
					}

				}

				if (nestedLevel == 1) {
					if (currentClass == null) {
						if (!l.startsWith("}")) {
							int index = l.indexOf(' ');
							if (index < 0) {
								index = l.length();
							}
							String classId = l.substring(0, index);
							currentClass = classId;

							clazz = domain.addClass();
							clazz.setName(classId);
						}
					}
					nestedLevel = getNestedLevel(l, nestedLevel);
				} else if (nestedLevel == 0) {
					if (inClassList) {
						nestedLevel = getNestedLevel(l, nestedLevel);
					}
				}
			}

		}

		return domains;
	}

	/**
	 * "mml" resolves in the native domain, and any other prefix in the first domain with that
	 * short name holding the class; the type must contain a colon, and null means no match.
	 */
	private DomainDefinition.Class resolveType(String type, List<DomainDefinition> domains) {
		String[] s = type.split(":");
		String namespace = s[0];
		String name = s[1];

		if (namespace.equals(DomainNative.INSTANCE.getName())) {
			return DomainNative.INSTANCE.findClass(name);
		} else {
			for (DomainDefinition domain : domains) {
				if (domain.getName().equals(namespace)) {
					DomainDefinition.Class c = domain.findClass(name);
					if (c != null) {
						return c;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Counts every brace on the line, so "}{" leaves the level unchanged and braces inside text
	 * count too.
	 */
	private int getNestedLevel(String line, int currentNestedLevel) {
		char[] cc = line.toCharArray();
		for (char c : cc) {
			switch (c) {
				case '{':
					currentNestedLevel++;
					break;

				case '}':
					currentNestedLevel--;
					break;
			}
		}
		return currentNestedLevel;
	}
}

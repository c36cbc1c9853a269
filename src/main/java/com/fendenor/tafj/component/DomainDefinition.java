/*
 * Models a domain as named classes with typed properties and renders a class as an XML Schema
 * string. Classes come from addClass and properties from Class.addProperty, which link each one to
 * its owner. Non-primitive property types are looked up by name in the enclosing domain's class
 * list, so rendering a class inlines the schemas of the classes it references. A per-class
 * expanding flag stops a class from being inlined into its own expansion. A split variant emits
 * the same schema as quoted TMP assignment lines.
 */
package com.fendenor.tafj.component;

import java.util.ArrayList;
import java.util.List;

public class DomainDefinition {

	/**
	 * Platform line separator, used only by the split schema output.
	 */
	final String NL = System.getProperty("line.separator");

	/**
	 * find compares case-sensitively, so an unknown word, "byvalue" or null falls back to
	 * BY_REFERENCE.
	 */
	public enum Containment {

		BY_REFERENCE("byReference"), BY_VALUE("byValue"), BY_INSERTION("byInsertion");

		private String string = null;

		private Containment(String string) {
			this.string = string;
		}

		static Containment find(String string) {
			for (Containment c : values()) {
				if (c.string.equals(string)) {
					return c;
				}
			}
			return BY_REFERENCE;
		}
	}

	/**
	 * find yields MANY only for "*"; any other text, including null, becomes ONE.
	 */
	public enum Multiplicity {

		MANY("*"), ONE("ONE");

		private String string = null;

		private Multiplicity(String string) {
			this.string = string;
		}

		static Multiplicity find(String string) {
			for (Multiplicity m : values()) {
				if (m.string.equals(string)) {
					return m;
				}
			}
			return ONE;
		}
	}

	/**
	 * Returns the first class with exactly this name, or null; class names must be set, because
	 * equals is called on each one.
	 */
	public Class findClass(String name) {
		for (Class c : classes) {
			if (c.getName().equals(name)) {
				return c;
			}
		}
		return null;
	}

	public class Property {

		private String name = null;
		private Containment containment = Containment.BY_REFERENCE; // default
		private String type = null;
		private Class clazz = null;
		private Multiplicity multiplicity = Multiplicity.ONE; // default
		private boolean isAssociation = false;

		/**
		 * Matching is case-sensitive, so "String" or "mml:integer" count as class types; a null
		 * type gives false.
		 */
		public boolean isPrimitive() {
			if ("mml:string".equals(type)) {
				return true;
			}
			if ("mml:Integer".equals(type)) {
				return true;
			}
			if ("mml:Boolean".equals(type)) {
				return true;
			}

			if ("string".equals(type)) {
				return true;
			}
			if ("Integer".equals(type)) {
				return true;
			}
			if ("Boolean".equals(type)) {
				return true;
			}
			return false;
		}

		/**
		 * Drops any prefix up to the first colon, e.g. "mml:string" gives "string"; type must be
		 * set first.
		 */
		public final String getTypeString() {
			int index = type.indexOf(':');
			String ret;
			if (index > 0) {
				ret = type.substring(index + 1);
			} else {
				ret = type;
			}
			return ret;
		}

		/**
		 * The prefix is ignored, so "other:Customer" still finds this domain's Customer;
		 * primitives and unknown names give null.
		 */
		public Class getClassFromType() {
			if (!isPrimitive()) {
				int index = type.indexOf(':');
				String ret;
				if (index >= 0) {
					ret = type.substring(index + 1);
				} else {
					ret = type;
				}
				return findClass(ret);
			} else {
				return null;
			}
		}

		public final boolean isAssociation() {
			return isAssociation;
		}

		public final void setAssociation(boolean isAssociation) {
			this.isAssociation = isAssociation;
		}

		public final String getName() {
			return name;
		}

		public final void setName(String name) {
			this.name = name;
		}

		public final Containment getContainment() {
			return containment;
		}

		public final void setContainment(Containment containment) {
			this.containment = containment;
		}

		public final Class getClazz() {
			return clazz;
		}

		public final void setClazz(Class clazz) {
			this.clazz = clazz;
		}

		public final String getType() {
			return type;
		}

		/**
		 * Removes a trailing "*" marker and trims, e.g. "Customer *" becomes "Customer";
		 * multiplicity is left unchanged.
		 */
		public final void setType(String type) {
			if (type.endsWith("*")) {
				type = type.substring(0, type.length() - 1).trim();
			}
			this.type = type;
		}

		public final Multiplicity getMultiplicity() {
			return multiplicity;
		}

		public final void setMultiplicity(Multiplicity multiplicity) {
			this.multiplicity = multiplicity;
		}

		/**
		 * Renders one optional xsd:element: primitives get the lowercased built-in type, e.g.
		 * "mml:Integer" gives type="xsd:integer", and other types get an inline complexType
		 * holding the target class's sequence; MANY adds maxOccurs="unbounded".
		 */
		public String asXsd() {
			StringBuilder sb = new StringBuilder();

			sb.append("<xsd:element name=\"").append(getName()).append("\"");

			// Primitive type : type = xsd:x
			if (isPrimitive()) {
				int index = type.indexOf(':');
				String showName;
				if (index >= 0) {
					showName = type.substring(index + 1).toLowerCase();
				} else {
					showName = type.toLowerCase();
				}
				sb.append(" type=\"xsd:" + showName + "\"");
				sb.append(" minOccurs=\"0\"");
				if (multiplicity == Multiplicity.MANY) {
					sb.append(" maxOccurs=\"unbounded\"");
				}
				sb.append(" />");
			} else {
				sb.append(" minOccurs=\"0\"");
				if (multiplicity == Multiplicity.MANY) {
					sb.append(" maxOccurs=\"unbounded\"");
				}
				sb.append(">");
				sb.append("<xsd:complexType>");
				int index = type.indexOf(':');
				String showName;
				if (index >= 0) {
					showName = type.substring(index + 1);
				} else {
					showName = type;
				}
				// An unresolved class still yields an empty complexType rather than an error. A
				// class already being expanded also yields an empty complexType.
				Class c2 = findClass(showName);
				if (c2 != null && !c2.expanding) {
					sb.append(c2.asXsd());
				}
				sb.append("</xsd:complexType>");

				sb.append("</xsd:element>");
			}
			return sb.toString();
		}
	}

	/**
	 * Instances come only from addClass, which also sets the back-reference to the domain.
	 */
	public class Class {

		private Class() {
		}

		private DomainDefinition domain = null;
		private String name = null;
		private List<Property> properties = new ArrayList<Property>();
		/**
		 * True only while this class's asXsd runs; a Customer property of type Customer therefore
		 * renders as an empty complexType.
		 */
		private boolean expanding = false;

		public final DomainDefinition getDomain() {
			return domain;
		}

		private final void setDomain(DomainDefinition domain) {
			this.domain = domain;
		}

		public final String getName() {
			return name;
		}

		public final void setName(String name) {
			this.name = name;
		}

		public final List<Property> getProperties() {
			return properties;
		}

		public final Property addProperty() {
			Property property = new Property();
			properties.add(property);
			property.setClazz(this);
			return property;
		}

		public final Property findPropery(String propertyName) {
			for (Property p : properties) {
				if (p.getName().equals(propertyName)) {
					return p;
				}
			}
			return null;
		}

		/**
		 * More than 100 properties replace the sequence content with a single xsd:error element.
		 */
		private String asXsd() {
			StringBuilder sb = new StringBuilder();

			// write the sequence here

			sb.append("<xsd:sequence>");

			// Cleared in finally so that a failure inside a nested expansion cannot leave the
			// class marked and rendering empty later.
			expanding = true;
			try {
				if (properties.size() > 100) {
					sb.append("<xsd:error>Too many attributes. Schema Generation Skipped</xsd:error>");
				} else {
					for (Property p : properties) {
						sb.append(p.asXsd());
					}
				}
			} finally {
				expanding = false;
			}
			sb.append("</xsd:sequence>");
			return sb.toString();
		}

		// Generating XSDs in String split version.
		private String asSplittedXsd() {
			StringBuilder sb = new StringBuilder();

			// write the sequence here
			sb.append("	TMP := '<xsd:sequence>");
			int counter = 0;
			for (Property p : properties) {
				sb.append(p.asXsd());
				counter++;
				if (counter == 50) {
					sb.append("'").append(NL);
					sb.append("	TMP := '");
					counter = 0;
				}
			}

			sb.append("</xsd:sequence>'").append(NL);
			return sb.toString();
		}

		/**
		 * The default and target namespaces are both the fixed base URL plus componentName and the
		 * class name; the class becomes a named complexType.
		 */
		public String getXsd(String componentName) {
			StringBuilder sb = new StringBuilder();

			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

			sb.append("<xsd:schema xmlns=\"http://www.fendenor.com/T24/").append(componentName).append("/").append(name).append("\"")
					.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"")
					.append(" targetNamespace=\"http://www.fendenor.com/T24/").append(componentName).append("/").append(name)
					.append("\"")
					.append(" elementFormDefault=\"qualified\">");

			sb.append("<xsd:complexType name=\"").append(name).append("\">");

			// write the sequence here
			sb.append(asXsd());

			sb.append("</xsd:complexType>");

			sb.append("</xsd:schema>");

			return sb.toString();
		}

		//
		// Generating the XSDs in the string splitted approach
		//
		public String getSplittedXsd(String componentName) {
			StringBuilder sb = new StringBuilder();

			sb.append("	TMP = '<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

			sb.append("<xsd:schema xmlns=\"http://www.fendenor.com/T24/").append(componentName).append("/").append(name).append("\"")
					.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"")
					.append(" targetNamespace=\"http://www.fendenor.com/T24/").append(componentName).append("/").append(name)
					.append("\"")
					.append(" elementFormDefault=\"qualified\">");

			sb.append("<xsd:complexType name=\"").append(name).append("\">'").append(NL);

			// write the sequence here
			sb.append(asSplittedXsd());

			sb.append("	TMP := '</xsd:complexType>");

			sb.append("</xsd:schema>'").append(NL);

			return sb.toString();
		}
	}

	/**
	 * Set by parseEnterprise to apiName cut at the first dot; resolveType matches type prefixes
	 * against it.
	 */
	private String name = null;
	private String apiName = null;
	private String namespace = null;
	private String metamodelVersion = null;

	private final List<String> annotations = new ArrayList<String>();
	/**
	 * Kept in insertion order; findClass returns the first match, so a duplicate name hides later
	 * ones.
	 */
	private final List<Class> classes = new ArrayList<Class>();

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getNamespace() {
		return namespace;
	}

	public final void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public final String getMetamodelVersion() {
		return metamodelVersion;
	}

	public final void setMetamodelVersion(String metamodelVersion) {
		this.metamodelVersion = metamodelVersion;
	}

	public final List<String> getAnnotations() {
		return annotations;
	}

	public final List<Class> getClasses() {
		return classes;
	}

	/**
	 * The new class is unnamed; set its name before findClass runs, because findClass calls equals
	 * on every class name.
	 */
	public final Class addClass() {
		Class clazz = new Class();
		classes.add(clazz);
		clazz.setDomain(this);
		return clazz;
	}
	
	public final String getApiName() {
		return apiName;
	}

	public final void setApiName(String apiName) {
		this.apiName = apiName;
	}
}

/*
 * Holds an in-memory model of a named definition made of classes, each with typed properties, and
 * renders each class as XML Schema or JSON Schema text. A ComplexDefinition owns the class list.
 * addClass and Class.addProperty create members and set their back-references, so a property
 * resolves its type name against the enclosing definition's list through findClass. XSD rendering
 * recurses through non-primitive property types to inline nested sequences, and a split variant
 * chunks the same output into TMP lines. JSON rendering either wraps a class inside a fixed event
 * envelope when a domain name is given, or emits a standalone schema whose referenced classes are
 * appended under definitions.
 */
package com.fendenor.tafj.component;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Definition of Complex
 */

public class ComplexDefinition {

    /**
     * Platform line separator. It is used only by the split XSD output, to end each TMP line.
     */
    final String NL = System.getProperty("line.separator");

    /**
     * How a definition holds its content. Each constant carries the exact text that find matches
     * against.
     */
    public static enum Containment {
        BY_REFERENCE("byReference"),
        BY_VALUE("byValue"),
        BY_INSERTION("byInsertion");

        private String string = null;

        Containment(String string) {
            this.string = string;
        }

        /**
         * Exact, case-sensitive match on the stored text, so "byvalue" or null returns null rather
         * than a constant.
         */
        static Containment find(String containment) {
            for (Containment c : Containment.values()) {
                if (c.string.equals(containment))
                    return c;
            }
            return null;
        }
    }

    /**
     * Cardinality of a property. MANY is written as "*" and ONE as "ONE".
     */
    public static enum Multiplicity {
        MANY("*"),
        ONE("ONE");

        private String string = null;

        Multiplicity(String string) {
            this.string = string;
        }

        /**
         * Unlike Containment.find, any text other than exactly "*" or "ONE", null included, falls
         * back to ONE, so this never returns null.
         */
        static Multiplicity find(String mult) {
            for (Multiplicity m : Multiplicity.values()) {
                if (m.string.equals(mult))
                    return m;
            }
            return ONE;
        }
    }

    private String name = null;
    private String apiName = null;
    private String namespace = null;
    private String metamodelVersion = null;

    /**
     * Defaults to Complex. getTypeString checks this value to decide whether a prefixed type name
     * is expanded into a package-qualified class name.
     */
    private ComplexTypeClassGenerator.TYPE type = ComplexTypeClassGenerator.TYPE.Complex;
    /**
     * Defaults to BY_VALUE. setContainment ignores null, so this default stays when no value is
     * supplied.
     */
    private Containment containment = Containment.BY_VALUE;
    private String tableName = null;
    private String linkedTableName = null;
    private String product = null;
    private boolean isReadOnly = false;
    private String[] physicalOrder = null;
    /**
     * Never null, and returned directly by getAnnotations, so callers add to it in place.
     */
    private final List<String> annotations = new ArrayList<String>();
    /**
     * Classes in creation order. Every name lookup in this file stops at the first match, so a
     * later class with a duplicate name is not found by them.
     */
    private final List<Class> classes = new ArrayList<Class>();

    private String description = null;

    /**
     * Linear search by exact name, returning null when nothing matches. Property also uses it to
     * resolve type names. Every class must already be named: a class from addClass whose setName
     * has not run returns null from getName, and the equals call then throws NullPointerException.
     */
    public Class findClass(String typeString) {
        for (Class z : classes) {
            if (z.getName().equals(typeString)) {
                return z;
            }
        }
        return null;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setDescription(String desc) {
        this.description = desc;
    }

    public final String getDescription() {
        return this.description;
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

    /**
     * Live list, not a copy.
     */
    public final List<String> getAnnotations() {
        return annotations;
    }

    /**
     * Runs every class's JSON rendering in turn, so a property missing from the Vocabulary
     * surfaces here as MissingVocabularyException. The method returns null.
     */
    public String asJsonSchema(String domain) {
        for (Class z : this.classes) {
            z.asJsonSchema(domain);
        }
        return null;
    }

    /**
     * Live list, not a copy.
     */
    public final List<Class> getClasses() {
        return classes;
    }

    /**
     * Only path that sets a class's domain, because setDomain is private. The new class has no
     * name yet, so name it before findClass or equals need it.
     */
    public final Class addClass() {
        Class c = new Class();
        classes.add(c);
        c.setDomain(this);
        return c;
    }

    /**
     * Named type inside a definition. As an inner class, its rendering code reads the enclosing
     * definition's class list and NL directly.
     */
    public class Class {

        /**
         * Private constructors keep creation inside ComplexDefinition. The named constructor only
         * builds lookup keys for contains checks in asJsonSchema; those keys are never added to
         * classes.
         */
        private Class() {
        }

        private Class(String name) {
            this.name = name;
        }

        private ComplexDefinition domain = null;
        private String name = null;
        private String description = null;
        /**
         * Stays null until the first addAnnotation, so getAnnotations can return null, unlike the
         * definition-level list.
         */
        private List<String> annotations = null;
        /**
         * Property order here is the order of elements in XSD output and of entries in JSON
         * output.
         */
        private List<Property> properties = new ArrayList<Property>();

        public final ComplexDefinition getDomain() {
            return domain;
        }

        private final void setDomain(ComplexDefinition domain) {
            this.domain = domain;
        }

        public final String getName() {
            return name;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setDescription(String desc) {
            this.description = desc;
        }

        public final String getDescription() {
            return this.description;
        }

        public final List<Property> getProperties() {
            return properties;
        }

        public final List<String> getAnnotations() {
            return this.annotations;
        }

        public final void addAnnotation(String annotation) {
            if (this.annotations == null) {
                this.annotations = new ArrayList<String>();
            }
            this.annotations.add(annotation);
        }

        /**
         * Finds the first annotation that starts with annotationName and returns the text between
         * its first '(' and last ')', with one pair of surrounding single or double quotes
         * removed. For example, "Label('Name')" with "Label" gives p1=5 and p2=12, so s="'Name'"
         * and the result is "Name". A matching annotation without '(' or ')' gives "". No
         * annotations or no match gives null. Because this is a prefix match, "LabelX(y)" also
         * matches "Label".
         */
        public final String getAnnotationParam(String annotationName) {
            if (this.annotations == null)
                return null;

            for (String a : annotations) {
                if (a.startsWith(annotationName)) {
                    int p1 = a.indexOf('(');
                    if (p1 < 0)
                        return "";
                    // Skips an annotation whose first '(' lies inside the matched name itself. For
                    // example, name "Fmt(a)" against "Fmt(a)(b)" has p1=3, which is below 6, so
                    // the search moves on.
                    if (p1 < annotationName.length())
                        continue;
                    int p2 = a.lastIndexOf(')');
                    if (p2 < 0)
                        return "";
                    String s = a.substring(p1 + 1, p2);
                    if (s.startsWith("'") && s.endsWith("'")) {
                        return s.substring(1, s.length() - 1);
                    } else if (s.startsWith("\"") && s.endsWith("\"")) {
                        return s.substring(1, s.length() - 1);
                    } else {
                        return s;
                    }
                }
            }
            return null;
        }

        /**
         * Appends a new property and sets its back-reference. Its name and type start null, so set
         * the type before isPrimitive, getTypeString or asXsd are called.
         */
        public final Property addProperty() {
            Property p = new Property();
            properties.add(p);
            p.setClazz(this);
            return p;
        }

        /**
         * Exact name match, returning null when absent. Every property must be named, otherwise
         * getName().equals throws NullPointerException.
         */
        public final Property findPropery(String name) {
            for (Property z : properties) {
                if (z.getName().equals(name)) {
                    return z;
                }
            }
            return null;
        }

        /**
         * Sequence of this class's property elements. Property.asXsd calls back into this method
         * for non-primitive types, so nested classes are inlined. Above 100 properties a single
         * error element replaces them all; exactly 100 are still rendered.
         */
        private String asXsd() {
            StringBuilder sb = new StringBuilder();
            sb.append("<xsd:sequence>");
            if (this.properties.size() > 100) {
            	sb.append("<xsd:error>Too many attributes. Schema Generation Skipped</xsd:error>");
            } else {
            	for (Property z : properties){
            		sb.append(z.asXsd());
            	}
            }
            sb.append("</xsd:sequence>");
            return sb.toString();
        }

        /**
         * Same elements as asXsd, laid out as source lines. After every 50th property the quoted
         * fragment closes and a new TMP line opens. For example, 120 properties break after 50 and
         * 100, and the last line holds 20 elements plus the closing tag; with exactly 100 the last
         * line holds only the closing tag. No 100-property limit applies here.
         */
        private String asSplittedXsd() {
            StringBuilder sb = new StringBuilder();
            sb.append("	TMP := '<xsd:sequence>");
            int cnt = 0;
            for (Property z : properties) {
                sb.append(z.asXsd());
                cnt++;
                if (cnt == 50) {
                    sb.append("'").append(NL);
                    sb.append("	TMP := '");
                    cnt = 0;
                }
            }
            sb.append("</xsd:sequence>'").append(NL);
            return sb.toString();
        }

        /**
         * Complete schema document with one named complexType. The same namespace, built from
         * tpfInstalledBy and the class name, serves as both the default and the target namespace.
         */
        public String getXsd(String tpfInstalledBy) {
            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            sb.append(
                    "<xsd:schema xmlns=\"http://www.fendenor.com/T24/" + tpfInstalledBy + "/" + this.name + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"http://www.fendenor.com/T24/" + tpfInstalledBy + "/"
                            + this.name + "\" elementFormDefault=\"qualified\">");
            sb.append("<xsd:complexType name=\"" + this.name + "\">");
            sb.append(asXsd());
            sb.append("</xsd:complexType>");
            sb.append("</xsd:schema>");
            return sb.toString();
        }

        /**
         * Same document as getXsd, emitted as TMP lines: a header line, the property chunks from
         * asSplittedXsd, and a closing line, each ended with NL.
         */
        public String getSplittedXsd(String tpfInstalledBy) {
            StringBuilder sb = new StringBuilder();
            sb.append("	TMP = '<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            sb.append("<xsd:schema xmlns=\"http://www.fendenor.com/T24/" + tpfInstalledBy + "/" + this.name
                    + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"http://www.fendenor.com/T24/" + tpfInstalledBy + "/" + this.name + "\" elementFormDefault=\"qualified\">");
            sb.append("<xsd:complexType name=\"" + this.name + "\">'").append(NL);

            sb.append(asSplittedXsd());

            sb.append("	TMP := '</xsd:complexType>");
            sb.append("</xsd:schema>'").append(NL);
            return sb.toString();
        }

        /**
         * Top-level JSON Schema captured in memory. It starts from an empty defined-class list, so
         * each referenced class is emitted once under definitions. toString decodes the bytes with
         * the platform default charset.
         */
        public String asJsonSchema(String domainName) {
            ByteArrayOutputStream outContent = new ByteArrayOutputStream();
            PrintStream out = new PrintStream(outContent);
            asJsonSchema(out, false, new ArrayList<Class>(), domainName);
            return outContent.toString();
        }

        /**
         * Nested calls start with six spaces of padding; top-level calls start with none.
         */
        public List<Class> asJsonSchema(PrintStream out, boolean nested, List<Class> definedClasses, String domainName) {
            return asJsonSchema(nested ? "      " : "", out, nested, definedClasses, domainName);
        }

        /**
         * Writes this class's schema to out and returns the classes referenced by $ref that still
         * need a definition. Nested callers collect that list. A top-level call always ends with
         * the list emptied, because its definitions loop drains it. definedClasses is shared
         * across the whole recursion and grows as definitions are written.
         */
        public List<Class> asJsonSchema(String nestedPadding, PrintStream out, boolean nested, List<Class> definedClasses, String domainName) {
            // A non-null domain name selects envelope mode. The name is passed down unchanged, so
            // the whole recursion uses the same mode.
            boolean domainData = domainName != null;
            List<Class> additionalDefinesClasses = new ArrayList<Class>();
            // Only the top-level call writes the header and closing braces. Nested calls write
            // just the comma-separated property entries.
            if (!nested) {
                out.println("{");
                out.println("    \"$id\": \"\",");
                out.println("    \"$schema\": \"\",");
                out.println("    \"description\": \"A representation of " + this.getDescription() + "\",");
                out.println("    \"type\": \"object\",");
                // Envelope mode prints fixed event fields plus "data" and returns before the
                // generic property loop. Associations are therefore inlined and no definitions
                // section is produced.
                if (domainData) {
                    out.println("    \"domainName\": \"" + domainName + "\",");
                    //add common attributes here
                    out.println("    \"required\": [");
                    out.println("       \"specversion\",");
                    out.println("       \"type\",");
                    out.println("       \"source\",");
                    out.println("       \"subject\",");
                    out.println("       \"id\",");
                    out.println("       \"data\"");
                    out.println("    ],");
                    out.println("    \"properties\": {");
                    out.println("        \"specversion\": {");
                    out.println("            \"type\": \"string\",");
                    out.println("            \"description\": \"Specifies the version of the CloudEvents specification\"");
                    out.println("        },");
                    out.println("        \"type\": {");
                    out.println("            \"type\": \"string\",");
                    out.println("            \"description\": \"Describe the type of event\"");
                    out.println("        },");
                    out.println("        \"subject\": {");
                    out.println("            \"type\": \"string\"");
                    out.println("        },");
                    out.println("        \"source\": {");
                    out.println("            \"type\": \"string\",");
                    out.println("            \"description\": \"Specifies the Event Source\"");
                    out.println("        },");
                    out.println("        \"id\": {");
                    out.println("            \"type\": \"string\",");
                    out.println("            \"description\": \"The unique event identifier\"");
                    out.println("        },");
                    out.println("        \"time\": {");
                    out.println("            \"type\": \"string\",");
                    out.println("            \"format\": \"yyyy-MM-dd'T'HH:mm:ss.SSSZ\",");
                    out.println("            \"description\": \"The timestamp of when the occurrence happened\"");
                    out.println("        },");

                    out.println("        \"correlationid\": {");
                    out.println("            \"type\": \"string\",");
                    out.println("            \"description\": \"UUID Message id of the event which caused this event\"");
                    out.println("        },");

                    out.println("        \"serviceid\": {");
                    out.println("            \"type\": \"string\",");
                    out.println("            \"description\": \"Additional information about the client application\"");
                    out.println("        },");

                    out.println("        \"channelid\": {");
                    out.println("            \"type\": \"string\",");
                    out.println("            \"description\": \"Optional identifier applicable for channel requests\"");
                    out.println("        },");

                    out.println("        \"organizationid\": {");
                    out.println("            \"type\": \"string\"");
                    out.println("        },");

                    out.println("        \"tenantid\": {");
                    out.println("            \"type\": \"string\"");
                    out.println("        },");

                    out.println("        \"businesskey\": {");
                    out.println("            \"type\": \"string\"");
                    out.println("        },");

                    out.println("        \"sequenceno\": {");
                    out.println("            \"type\": \"integer\"");
                    out.println("        },      ");

                    out.println("        \"authorization\": {");
                    out.println("            \"type\": \"string\"");
                    out.println("        },");

                    out.println("        \"customfilterid\": {");
                    out.println("            \"type\": \"string\"");
                    out.println("        },");

                    out.println("        \"operationinstanceid\": {");
                    out.println("            \"type\": \"string\"");
                    out.println("        },");

                    out.println("        \"sequenceinstanceid\": {");
                    out.println("            \"type\": \"string\"");
                    out.println("        },");

                    out.println("        \"priority\": {");
                    out.println("            \"type\": \"integer\"");
                    out.println("        },");

                    out.println("        \"data\": {");
                    out.println("            \"type\": \"object\",");
                    out.println("            \"id\": \"urn:jsonschema:" + this.getName() + "\",");
                    out.println(nestedPadding + "            \"properties\": { ");
                    // Finds this class again by name in the enclosing definition's list and
                    // renders it nested as data's properties. Because the search breaks at the
                    // first name match, a duplicate name renders the earlier class.
                    for (Class clazz : classes) {
                        if (this.getName().equals(clazz.getName())) {
                            clazz.asJsonSchema(nestedPadding + "         ", out, true, definedClasses, domainName);
                            break;
                        }
                    }
                    out.println(nestedPadding + "            }");
                    out.println("        }");
                    out.println("    }");
                    out.println("}");
                    // Always the empty list in envelope mode.
                    return additionalDefinesClasses;
                } else {
                    out.println("    \"properties\": {");
                }
            }

            // A separator is printed before every property after the first, so the output has no
            // trailing comma.
            boolean firstProperty = true;
            for (Property p : properties) {
                // Every property name needs a Vocabulary description. A missing one throws
                // MissingVocabularyException after part of the schema has already been written to
                // out.
                String description = Vocabulary.getVocabulary().getDescription(p.getName());

                if (description == null) {
                    throw new MissingVocabularyException("Failed to get description from Vocabulary for field '" + p.getName() + "'");
                }

                if (firstProperty) {
                    firstProperty = false;
                } else {
                    out.println(",");
                }
                out.println(nestedPadding + "      \"" + p.getName() + "\": {");
                // MANY becomes an array whose items hold the element schema. Associations describe
                // an object, and other types give a plain type string.
                if (p.getMultiplicity() == Multiplicity.MANY) {
                    out.println(nestedPadding + "          \"type\": \"array\",");
                    out.println(nestedPadding + "          \"description\": \"" + description + "\",");
                    out.print(nestedPadding + "          \"items\": { ");
                    if (p.isAssociation()) {
                        String type = p.getType();
                        // Strips the namespace prefix, so "ns:Address" becomes "Address". A colon
                        // at index 0 stays, because only positions above zero count.
                        int typeIndex = type.indexOf(':');
                        if (typeIndex > 0) {
                            type = type.substring(typeIndex + 1);
                        }

                        // Envelope mode inlines the referenced class's properties with deeper
                        // padding. A type not found in classes leaves an empty properties object.
                        if (domainData) {
                            out.println();
                            out.println(nestedPadding + "             \"id\": \"urn:jsonschema:" + type + "\",");
                            out.println(nestedPadding + "             \"properties\": { ");
                            for (Class clazz : classes) {
                                if (type.equals(clazz.getName())) {
                                    clazz.asJsonSchema(nestedPadding + "          ", out, true, definedClasses, domainName);
                                    break;
                                }
                            }
                            out.println(nestedPadding + "             }");
                            out.println(nestedPadding + "          }");
                        } else {
                            // Standalone mode points at definitions and queues the class unless it
                            // is already defined. The throwaway Class(type) matches through equals
                            // by name. A type not found in classes is referenced but never queued.
                            out.println("\"$ref\": \"#/definitions/" + type + "\" }");
                            if (!definedClasses.contains(new Class(type))) {
                                for (Class clazz : classes) {
                                    if (type.equals(clazz.getName())) {
                                        additionalDefinesClasses.add(clazz);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // A non-association array item carries the raw type string, prefix
                        // included.
                        out.println();
                        out.println(nestedPadding + "            \"type\": \"" + p.getType() + "\"");
                        out.println(nestedPadding + "          }");
                    }
                } else {
                    if (p.isAssociation()) {
                        String type = p.getType();
                        int typeIndex = type.indexOf(':');
                        if (typeIndex > 0) {
                            type = type.substring(typeIndex + 1);
                        }
                        // The id uses the property name, while the $ref or the inlined content
                        // uses the stripped type name.
                        out.println(nestedPadding + "        \"type\": \"object\",");
                        out.println(nestedPadding + "        \"id\": \"urn:jsonschema:" + p.name + "\",");
                        out.println(nestedPadding + "        \"description\": \"" + description + "\",");
                        if (domainData) {
                            out.println();
                            out.println(nestedPadding + "          \"id\": \"urn:jsonschema:" + type + "\",");
                            out.println(nestedPadding + "          \"properties\": { ");
                            for (Class clazz : classes) {
                                if (type.equals(clazz.getName())) {
                                    clazz.asJsonSchema(nestedPadding + "       ", out, true, definedClasses, domainName);
                                    break;
                                }
                            }
                            out.println("        }");
                        } else {
                            out.println(nestedPadding + "        \"$ref\": \"#/definitions/" + type + "\"");
                            if (!definedClasses.contains(new Class(type))) {
                                for (Class clazz : classes) {
                                    if (type.equals(clazz.getName())) {
                                        additionalDefinesClasses.add(clazz);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // Scalar types are written as the raw type string, with no mapping through
                        // APIGetPrimitive.
                        out.println(nestedPadding + "        \"type\": \"" + p.getType() + "\",");
                        out.println(nestedPadding + "        \"description\": \"" + description + "\"");
                    }
                }
                // No newline here, so the next iteration can put its comma directly after the
                // brace.
                out.print(nestedPadding + "      }");
            }
            out.println();
            if (!nested) {
                out.println("    },");
                out.print("    \"additionalProperties\": false");
            }

            // Worklist of definitions. For example, if A refers to B and B refers to C, the first
            // pass writes B and collects C from B's nested render. The second pass writes C and
            // collects nothing, so the loop ends.
            if (!nested && additionalDefinesClasses.size() > 0) {
                if (!domainData) {
                    out.println(",");
                }
                out.println("    \"definitions\": {");
                List<Class> additionalAdditionalDefinesClasses = new ArrayList<Class>();

                boolean ppFirst = true;
                do {
                    // Marked as defined before rendering, so references among these classes, or
                    // back to them, are not queued again.
                    definedClasses.addAll(additionalDefinesClasses);
                    for (Class clazz : additionalDefinesClasses) {
                        if (ppFirst) {
                            ppFirst = false;
                        } else {
                            out.println(",");
                        }
                        out.println("      \"" + clazz.getName() + "\": {");
                        out.println("          \"type\": \"object\",");
                        out.println("          \"id\": \"urn:jsonschema:" + clazz.getName() + "\",");
                        out.println("          \"properties\": { ");
                        // The nested render returns newly referenced classes for the next pass.
                        additionalAdditionalDefinesClasses.addAll(clazz.asJsonSchema(out, true, definedClasses, domainName));
                        out.println("        },");
                        out.println("        \"additionalProperties\": false");
                        out.print("      }");
                    }
                    // The next pass takes the newly collected classes. The loop ends once a pass
                    // finds none.
                    additionalDefinesClasses.clear();
                    additionalDefinesClasses.addAll(additionalAdditionalDefinesClasses);
                    additionalAdditionalDefinesClasses.clear();
                } while (additionalDefinesClasses.size() > 0);
                out.println();
                out.println("  }");
            } else if (!nested) {
                out.println();
            }
            if (!nested) {
                out.println("}");
            }
            return additionalDefinesClasses;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Class) {
                Class z = (Class) obj;
                if (z.name != null && this.name != null) {
                    return z.name.equals(this.name);
                }
            }
            return false;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Named, typed member of a class. As an inner class, it resolves type names through the
     * enclosing definition's findClass.
     */
    public class Property {
        private String name = null;
        /**
         * Defaults to BY_REFERENCE, unlike the definition-level default of BY_VALUE.
         */
        private Containment containment = Containment.BY_REFERENCE;
        private String type = null;
        private Class clazz = null;
        private Multiplicity multiplicity = Multiplicity.ONE;
        private boolean isAssociation = false;
        private String description = null;
        private boolean isEnumeration = false;

        /**
         * Maps the type to a T-prefixed name. An exact "mml:" prefix is removed and the rest
         * trimmed; then the text is lowercased and compared. For example, "mml:Integer" becomes
         * "integer" and maps to "TNumber", while "MML:string" keeps its prefix and gives null.
         * Unknown types give null. Requires a non-null type.
         */
        public String APIGetPrimitive() {
            String type = this.type;
            String checkType = null;
            if (type.startsWith("mml:"))
                checkType = type.substring(4).trim().toLowerCase();
            else
                checkType = type.toLowerCase();

            if ("string".equals(checkType))
                return "TString";
            if ("number".equals(checkType))
                return "TNumber";
            if ("integer".equals(checkType))
                return "TNumber";
            if ("boolean".equals(checkType))
                return "TBoolean";
            if ("date".equals(checkType))
                return "TDate";
            if ("field".equals(checkType))
                return "TField";
            if ("auditfield".equals(checkType))
                return "&auditfield&";
            if ("validationresponse".equals(checkType))
                return "TValidationResponse";
            return null;
        }

        /**
         * Exact, case-sensitive match on six spellings, so "mml:Integer" is primitive but
         * "mml:integer" is not. The names match the classes of ComplexNative.
         */
        public boolean isPrimitive() {
            if ("mml:string".equals(this.type))
                return true;
            if ("mml:Integer".equals(this.type))
                return true;
            if ("mml:Boolean".equals(this.type))
                return true;

            if ("string".equals(this.type))
                return true;
            if ("Integer".equals(this.type))
                return true;
            if ("Boolean".equals(this.type))
                return true;

            return false;
        }

        protected boolean isEnumeration() {
            return isEnumeration;
        }

        protected void setIsEnumeration(boolean isEnumeration) {
            this.isEnumeration = isEnumeration;
        }

        /**
         * Prepends namespace as given, with no separator added, only when the type has a prefix
         * and the resolved name has no dot. In Complex mode a prefixed result always contains
         * dots, so this applies to other modes. For example, "ns:Foo" with namespace "x." gives
         * "x.Foo".
         */
        public final String getTypeStringForDoc(String namespace) {
            String x = getTypeString();
            if (type.indexOf(':') > 0 && x.indexOf('.') == -1) {
                x = namespace + x;
            }
            return x;
        }

        /**
         * In Complex mode a prefixed type becomes the fixed API package plus a package taken from
         * the lowercased prefix. For example, "Tables:Customer" gives the package plus
         * "tables.Customer", and "Foo:Bar" gives the package plus "complex.foo.Bar".
         */
        public final String getTypeString() {
            int p = type.indexOf(':');
            String z = null;
            if (p > 0) {
                String a = type.substring(p + 1);
                String b = null;
                if (ComplexDefinition.this.getType() == ComplexTypeClassGenerator.TYPE.Complex) {
                    if (isEnumeration) {
                        // Enumerations keep the prefix case and end with '$', giving a
                        // nested-class form such as com.fendenor.t24.api.ns$Type.
                        b = "com.fendenor.t24.api." + type.substring(0, p) + "$";
                    } else {
                        b = type.substring(0, p).toLowerCase() + ".";
                        if (b.startsWith("tables.") || b.startsWith("records.")) {
                            b = "com.fendenor.t24.api." + b;
                        } else {
                            b = "com.fendenor.t24.api.complex." + b;
                        }
                    }
                } else {
                    // In any other mode the prefix is dropped and only the bare name is returned.
                    b = "";
                }
                return b + a;
            }
            // A type with no colon, or a colon only at index 0, is returned unchanged.
            return type;
        }

        /**
         * Returns null for primitives, otherwise the enclosing definition's class named by the
         * type without its prefix, or null if none exists.
         */
        public Class getClassFromType() {
            if (isPrimitive()) {
                return null;
            }
            int p = type.indexOf(':');
            String t = null;
            // Uses p >= 0, so a leading colon is stripped here, unlike in getTypeString.
            if (p >= 0) {
                t = type.substring(p + 1);
            } else {
                t = type;
            }
            return findClass(t);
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

        public final void setDescription(String desc) {
            this.description = desc;
        }

        public final String getDescription() {
            return this.description;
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
         * Removes one trailing '*' and trims the rest, so "ns:Foo *" is stored as "ns:Foo".
         * Multiplicity is not changed here. A null type throws NullPointerException.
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
         * Primitive types become an empty element with an xsd type. Other types become an element
         * holding an anonymous complexType built from the referenced class's sequence. Both forms
         * are optional, and MANY is unbounded.
         */
        public String asXsd() {
            StringBuilder sb = new StringBuilder();
            sb.append("<xsd:element name=\"" + this.getName() + "\"");
            if (isPrimitive()) {
                int p = type.indexOf(':');
                String t = null;
                if (p >= 0) {
                    // For example, "mml:Integer" gives xsd:integer and "Boolean" gives
                    // xsd:boolean.
                    t = type.substring(p + 1).toLowerCase();
                } else {
                    t = type.toLowerCase();
                }
                sb.append(" type=\"xsd:" + t + "\"");
                sb.append(" minOccurs=\"0\"");
                if (this.multiplicity == Multiplicity.MANY)
                    sb.append(" maxOccurs=\"unbounded\"");
                sb.append(" />");
            } else {
                sb.append(" minOccurs=\"0\"");
                if (this.multiplicity == Multiplicity.MANY)
                    sb.append(" maxOccurs=\"unbounded\"");
                sb.append(">");
                sb.append("<xsd:complexType>");
                int p = type.indexOf(':');
                String t = null;
                if (p >= 0) {
                    t = type.substring(p + 1);
                } else {
                    t = type;
                }
                // An unresolved type leaves an empty complexType.
                Class c = findClass(t);
                if (c != null) {
                    sb.append(c.asXsd());
                }
                sb.append("</xsd:complexType>");
                sb.append("</xsd:element>");

            }
            return sb.toString();
        }
    }

    /**
     * Api Name for the Entity
     * @return apiName for the Entity defined in the metadata file.
     */
    public final String getApiName() {
        return apiName;
    }

    public final void setApiName(String apiName) {
        this.apiName = apiName;
    }

    protected final ComplexTypeClassGenerator.TYPE getType() {
        return type;
    }

    protected final void setType(ComplexTypeClassGenerator.TYPE type) {
        this.type = type;
    }

    /**
     * Containment By Insertion or By Value or By Reference, the default is By Value
     * @param containment for the Entity defined in the metadata file.
     */
    protected final void setContainment(Containment containment) {
        // Null is ignored, so the previous value, BY_VALUE by default, stays.
        if (containment != null)
            this.containment = containment;
    }

    protected final Containment getContainment() {
        return this.containment;
    }

    /**
     * @return readOnly attribute for the Entity defined in the metadata file.
     */
    protected final boolean isReadOnly() {
        return isReadOnly;
    }

    protected final void setReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    /**
     * The order of fields in the physical dictionary.
     * @param physicalOrder for the Entity defined in the metadata file.
     */
    protected final void setPhysicalOrder(String[] physicalOrder) {
        // The array is stored as passed, not copied.
        this.physicalOrder = physicalOrder;
    }

    protected final String[] getPhysicalOrder() {
        return this.physicalOrder;
    }

    /**
     * For t24 multivalue this is the TAFC table name t24 singlevalue t24 substitute, and ignored otherwise
     * @return tableName for the Entity defined in the metadata file.
     */
    protected final String getTableName() {
        return this.tableName;
    }

    protected final void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * @return linkedTableName or tableName 
     */
    protected final String getLinkedTableName() {
        // Falls back to tableName when no linked table was set.
        return linkedTableName != null ? linkedTableName : tableName;
    }

    /**
     * The table name to generate an insert for entity with Containment = ByInsertion.
     * @param linkedTableName for the Entity defined in the metadata file.
     */
    protected final void setLinkedTableName(String linkedTableName) {
        this.linkedTableName = linkedTableName;
    }

    protected final void setProduct(String product) {
        this.product = product;
    }
}

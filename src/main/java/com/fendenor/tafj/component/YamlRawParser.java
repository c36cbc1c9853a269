package com.fendenor.tafj.component;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * 
 * This code is not assumed to be an exhaustive YAML parser but just what is need to parse OpenApi
 * yml files to handle them in T24.
 * 
 *         This Openapi v3 document leads to a T24 Component
 *         that can be exposed using 'operationId's as '<ModelName>.<operationId>'
 *         The Registry provides information to have it served via the JSON module of the low code engine 
 * 
 */
public class YamlRawParser {

	final HashMap<String, String> hmStructuresPath = new HashMap<>(); /* For forward references */

	enum METHOD_GROUP {
		top, produces, responses, parameters, requestBody
	};

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Main

	public static void main(String[] args) throws Exception {
		if ((args.length > 2) && (args[0].equalsIgnoreCase("-doregistry"))) {
			File file = new File(args[1]);
			if (!file.exists()) {
				System.out.println("File " + args[1] + " doesn't exist");
				return;
			}
			File fileSource = new File(args[2]);
			YamlRawParser yaml = new YamlRawParser(file);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(fileSource);
				fos.write(yaml.getMDARegistryContents());
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
		}
	}

	/**
	 * @param parentYaml
	 *            The main YAML file : top node must be 'paths'
	 * @throws Exception
	 */
	public YamlRawParser(File parentYaml) throws Exception {

		String tmpTopName = parentYaml.getName();
		int pos = tmpTopName.lastIndexOf('.');
		if (pos > 0) {
			tmpTopName = tmpTopName.substring(0, pos);
		}
		topName = tmpTopName;

		YamlDocument doc = new YamlDocument(parentYaml);
		parse(doc);

	}

	public byte[] getComponentContents() {
		StringBuilder sb = new StringBuilder();
		generateComponent(sb);
		return sb.toString().getBytes();
	}

	public byte[] getMDARegistryContents() {
		StringBuilder sb = new StringBuilder();
		generateMDARegistry(sb);
		return sb.toString().getBytes();
	}

	public byte[] getMicroServicesHelperContents() {
		StringBuilder sb = new StringBuilder();
		generateMicroServicesHelper(sb);
		return sb.toString().getBytes();
	}

	public byte[] getComplexContents() {
		StringBuilder sb = new StringBuilder();
		generateComplex(sb);
		return sb.toString().getBytes();
	}

	public void parse(YamlDocument doc) throws Exception {

		YamlDocument.Node pathsNode = doc.getNode("paths");
		List<YamlDocument.Node> pathNodes = pathsNode.getChildren();
		for (YamlDocument.Node onePathNode : pathNodes) {
			Path path = new Path(onePathNode.getName());
			paths.add(path);

			List<YamlDocument.Node> pathChildren = onePathNode.getChildren();

			for (YamlDocument.Node oneNode : pathChildren) {
				if (oneNode.isRESTVerb()) {
					Method meth = new Method(onePathNode.getName());
					meth.setVerb(oneNode);
					methods.add(meth);
				} else if (oneNode.isExtension() && "x-tables".equals(oneNode.getName())) {
					if (oneNode.getValue() != null && oneNode.getValue().startsWith("[")) {
						path.setTableArray(oneNode.getValue());
					} else {
						List<YamlDocument.Node> children = oneNode.getChildren();
						for (YamlDocument.Node oneChild : children) {
							if (oneChild.isAnonymous()) {
								try {
									YamlDocument.Node table = oneChild.getChildren().get(0);
									path.addTable(table.getName());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

					}
				}
			}
		}

		/* Now, go and find referenced structures, as there is no yet forward reference */
		int lastSize;
		do {
			List<String> toBeHandled = new ArrayList<>();
			for (String onePreparedRefName : hmStructuresPath.keySet()) {
				Struct newStructFromRef = new Struct(onePreparedRefName);
				if (!structures.contains(newStructFromRef)) {
					toBeHandled.add(onePreparedRefName);
				}
			}
			lastSize = hmStructuresPath.keySet().size();
			for (String structNameToBeFound : toBeHandled) {
				String pathToRef = hmStructuresPath.get(structNameToBeFound);
				if (pathToRef.startsWith("#/")) {
					pathToRef = pathToRef.substring(2);
				}
				YamlDocument.Node foundNode = doc.getNode(pathToRef + "/" + structNameToBeFound);

				Struct additionalStruct = new Struct(foundNode);
				structures.add(additionalStruct);
			}
		} while (hmStructuresPath.keySet().size() > lastSize);

		/*
		 * Now, we just need to understand we found an array of an anonymous structure. The array is therefore the
		 * structure being targeted, the anonymous is just a superfluous intermediate.
		 */
		for (Struct oneStruct : structures) {
			if (oneStruct.isAnonymous && (oneStruct.contents.size() == 1)) {
				/* Can this be an array of an anonymous ? */
				Field aField = oneStruct.contents.get(0);
				if (aField.isMultiple) {
					for (Struct oneStruct2 : structures) {/* Find the intermediate... */
						if (oneStruct2 != oneStruct) {
							for (Field oneStruct2field : oneStruct2.contents) {
								if (oneStruct2field.isReference) {
									if (oneStruct.name.equals(oneStruct2field.type)) {
										oneStruct2field.isMultiple = true;
									}
								}
							}

						}
					}
					String targetTypeToFind = aField.type;
					for (Struct oneStruct2 : structures) {
						if (targetTypeToFind.equals(oneStruct2.name)) {
							oneStruct2.name = aField.name;
							oneStruct.name = null;/* Does not need to be generated anymore... */
						}
					}
				}
			}
		}
	}

	public class Subroutine {
		final byte[] bContents;
		final String name;

		private Subroutine(String name, byte[] contents) {
			this.name = name;
			this.bContents = contents;
		}

		public byte[] getContents() {
			return bContents;
		}

		public String getName() {
			return name;
		}

	}

	public List<Subroutine> getSampleImplementations() {
		final List<Subroutine> subroutines = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		for (Method oneMethod : methods) {
			String output200only = oneMethod.responses.getOrDefault("200", "");
			sb.setLength(0);
			sb.append("$PACKAGE").append(' ').append(topName).append('\n');
			sb.append("*").append("").append('\n');
			sb.append("*").append(" Generated from ").append(topName).append(".yaml")
					.append('\n');
			sb.append("*").append(" This is a sample implementation of the path '")
					.append(oneMethod.name).append("'\n");
			sb.append("*").append(" Do NOT change the signature !").append('\n');
			sb.append("*").append("").append('\n');
			sb.append("*").append(" Must return a DynArray corresponding to ")
					.append(output200only.replace(':', '.')).append('\n');
			sb.append("*").append(
					" The fields of the response can be retrieved via the method " + topName + ".getDataStructureFields()")
					.append('\n');
			sb.append("*").append("").append('\n');
			sb.append("FUNCTION").append(' ').append(topName + "Impl." + oneMethod.operationId)
					.append('(');
			boolean first = true;
			String lastParName = null;
			for (Parameter onePar : oneMethod.parameters) {
				if (!first) {
					sb.append(", ");
				} else {
					lastParName = onePar.name;
				}
				first = false;
				sb.append(onePar.name);
			}
			if (oneMethod.requestBody != null) {
				if (!first) {
					sb.append(", ");
				} else {
					lastParName = oneMethod.requestBody.name;
				}
				first = false;
				sb.append(oneMethod.requestBody.name);
			}
			sb.append(')').append('\n');
			sb.append('\n');
			String output200Clean = output200only;
			int p = output200Clean.indexOf(':');
			if (p > 0) {
				output200Clean = output200Clean.substring(p + 1);
			}
			sb.append("    RET =  ").append(topName)
					.append(".getDataStructureFields(\"")
					.append(output200Clean)
					.append("\")").append('\n');
			if (lastParName != null) {
				sb.append("    !").append('\n');
				sb.append("    ! Just to show how it is all working...").append('\n');
				sb.append("    !").append('\n');
				sb.append("    FOR I = 1 TO DCOUNT(RET, @FM)").append('\n');
				sb.append("       RET<I> = RET<I>").append(" : \"_\" : ").append(lastParName)
						.append('\n');
				sb.append("    NEXT").append('\n');
			}
			sb.append('\n');
			sb.append("    RETURN RET").append('\n');
			sb.append('\n');
			subroutines.add(new Subroutine(topName + "Impl." + oneMethod.operationId, sb.toString().getBytes()));
		}
		return subroutines;
	}

	private void generateMDARegistry(StringBuilder sb) {
		String scope = "";
		int p = topName.lastIndexOf('.');
		if (p > 0) {
			scope = topName.substring(p+1).toLowerCase();
		}
		sb.append("basePath:").append('\t').append("http://localhost:9089/api/v2.0.0").append('\n');
		sb.append("scope:").append('\t').append(scope).append('\n');
		sb.append("version:").append('\t').append("1.0.6").append('\n');
		for (Method oneMethod : methods) {
			sb.append("RID:").append('\t').append(topName).append(".")
					.append(oneMethod.operationId)
					.append('\n');
			sb.append("{").append('\n');
			sb.append("\"configData\"").append(": {").append('\n');
			sb.append("    \"data\": {").append('\n');
			sb.append("       \"endpoint\"").append(": {").append('\n');
			sb.append("          \"basePath\": \"<basePath>\",").append('\n');
			sb.append("          \"header\": \"\",").append('\n');
			sb.append("          \"responseRoot\": \"/body\",").append('\n');
			sb.append("          \"uri\": \"" + oneMethod.name + "\"").append(',').append('\n');
			sb.append("          \"returnType\": \"\"").append('\n');
			sb.append("       },").append('\n');
			sb.append("       \"scope\": \"<scope>\"").append('\n');
			sb.append("    },").append('\n');
			sb.append("    \"configType\": \"json\"").append('\n');
			sb.append(" },").append('\n');
			sb.append(" \"name\": \"" + oneMethod.operationId + "\"").append(',').append('\n');
			sb.append(" \"id\": \"" + oneMethod.operationId + "\"").append(',').append('\n');
			sb.append(" \"version\": \"<version>\"").append('\n');
			sb.append("}").append('\n');
			sb.append('\n');
		}
	}

	private void generateComponent(StringBuilder sb) {
		sb.append("component").append(' ').append(topName).append('\n').append('\n');
		sb.append("#").append(" Generated from ").append(topName)
				.append(".yaml").append(' ').append("- DO NOT EDIT").append('\n');
		sb.append("#").append(" -------------------------------------------------").append('\n');
		for (Method oneMethod : methods) {
			sb.append('\n');
			sb.append("/*").append(" Generated from ").append(topName)
					.append(".yaml").append(' ').append("- DO NOT EDIT ").append("*/").append('\n');
			sb.append("@").append(oneMethod.verb).append('\n');
			sb.append("@Path(").append('"').append(oneMethod.name).append("\")").append('\n');
			sb.append("@FromYaml").append('\n');
			sb.append("@NoFunctionForTAFC").append('\n');
			sb.append(
					"private method " + oneMethod.operationId + "Embedded" + " : " + topName + ":" + oneMethod.responses.get("200")
							+ " (")
					.append('\n');
			for (Parameter par : oneMethod.parameters) {
				sb.append("    ").append("/*").append(' ').append(par.description).append(' ').append("*/")
						.append('\n');
				if (par.in.equals("query")) {
					sb.append("     @QueryParam").append('\n');
				} else if (par.in.equals("formData")) {
					sb.append("     @FormParam").append('\n');
				} else if (par.in.equals("header")) {
					sb.append("     @HeaderParam").append('\n');
				}
				sb.append("    IN").append(' ').append(par.name).append(" string").append('\n');
			}
			if (oneMethod.requestBody != null) {
				sb.append("    ").append("/*").append(' ').append(oneMethod.requestBody.description).append(' ')
						.append("*/").append('\n');
				sb.append("     @RequestBody(").append(oneMethod.requestBody.content).append(")").append('\n');
				String type = "string";
				if (oneMethod.requestBody.schema != null) {
					int p = oneMethod.requestBody.schema.lastIndexOf("/");
					if (p > 0) {
						type = topName + ":" + oneMethod.requestBody.schema.substring(p + 1);
					} else {
						type = topName + ":" + oneMethod.requestBody.schema;
					}
				}
				sb.append("    IN").append(' ').append(oneMethod.requestBody.name).append(' ').append(type).append('\n');
			}
			sb.append(')').append('\n');
			sb.append('{').append('\n');
			sb.append("    jBC: ").append(topName + "Impl." + oneMethod.operationId).append('\n');
			sb.append('}').append('\n');
			sb.append('\n');
			sb.append('\n');
			sb.append("public method").append(' ').append(oneMethod.operationId).append(' ').append(':').append(' ').append(topName)
					.append(":")
					.append(oneMethod.responses.get("200")).append(" (").append('\n');
			String id = topName;
			sb.append("    CONSTANT \"" + id + "\"").append(',').append('\n');
			sb.append("    CONSTANT \"" + oneMethod.operationId + "Embedded" + "\"").append(',').append('\n');
			sb.append("    CONSTANT \"" + topName + "." + oneMethod.operationId + "\"").append(',')
					.append('\n');
			sb.append("    CONSTANT \"" + oneMethod.responses.get("200") + "\"").append(',').append('\n');
			int nbArg = oneMethod.parameters.size();
			if (oneMethod.requestBody != null) {
				nbArg = nbArg + 1;
			}
			if (nbArg == 0) {
				sb.append("    CONSTANT \"\"").append(',').append('\n');
			} else if (nbArg > 1) {
				sb.append("    ASLIST(").append('\n');
			}
			boolean first = true;
			for (Parameter par : oneMethod.parameters) {
				if (first == false) {
					sb.append(',').append('\n');
				}
				sb.append("               IN").append(' ').append(par.name).append(" string");
				first = false;
			}
			if (oneMethod.requestBody != null) {
				if (first == false) {
					sb.append(',').append('\n');
				}
				sb.append("               IN").append(' ').append(oneMethod.requestBody.name).append(" string");
				first = false;
			}
			sb.append('\n');
			if (nbArg > 1) {
				sb.append("          )").append('\n');
			}
			sb.append(')').append('\n');
			sb.append('{').append('\n');
			sb.append("    jBC: ").append("EB.MDAL.GET.DATA").append('\n');
			sb.append('}').append('\n');
		}
	}

	private void generateComplex(StringBuilder sb) {
		sb.append("complex").append(' ').append(topName).append('\n').append('\n');
		sb.append("/*").append('\n');
		sb.append("* DO NOT EDIT. GENERATED FILE !").append('\n');
		sb.append("*/").append('\n');
		sb.append("@Containment byInsertion").append('\n').append('\n');
		sb.append("classes").append(' ').append('{').append('\n').append('\n');
		for (Struct oneStruct : structures) {
			sb.append(oneStruct.toString()).append('\n').append('\n');
		}
		sb.append('}').append('\n');
	}

	public String getComponentName() {
		return topName;
	}

	private void generateMicroServicesHelper(StringBuilder sb) {

		// Let's first create a table <-> list of paths
		HashMap<String, List<String>> hmPaths = new HashMap<String, List<String>>();

		for (Path onePath : paths) {
			for (String t : onePath.tables) {
				List<String> uris = hmPaths.get(t);
				if (uris == null) {
					uris = new ArrayList<String>();
					hmPaths.put(t, uris);
					uris.add(onePath.uri);
				} else {
					if (!uris.contains(onePath.uri)) {
						uris.add(onePath.uri);
					}
				}
			}
		}

		sb.append("package com.fendenor.t24;").append('\n');
		sb.append('\n');
		sb.append("import java.util.ArrayList;").append('\n');
		sb.append("import java.util.Arrays;").append('\n');
		sb.append("import java.util.HashMap;").append('\n');
		sb.append("import java.util.List;").append('\n');
		sb.append('\n');
		sb.append("public class " + topName.replace('.', '_') + "_Helper {" + '\n');
		sb.append("    private static HashMap<String, List<String>> pathsForTable = new HashMap();").append('\n');
		sb.append('\n');

		sb.append("    static {").append('\n');
		sb.append("        List<String> paths;").append('\n');
		hmPaths.forEach((k, v) -> {
			sb.append("        paths = new ArrayList<String>(); \n");
			for (String uri : v) {
				sb.append("        paths.add(\"" + uri + "\");\n");
			}
			sb.append("        pathsForTable.put(\"" + k + "\", paths);\n");
		});
		sb.append("    }").append('\n');

		sb.append("    ").append('\n');
		sb.append("    public static List<String> getPathForTable(String oneTable){").append('\n');
		sb.append("        return getPathForTable(Arrays.asList(new String[] {oneTable}));").append('\n');
		sb.append("    }").append('\n');

		sb.append("    ").append('\n');
		sb.append("    public static List<String> getPathForTable(List<String> tables){").append('\n');
		sb.append("        List<String> ret = new ArrayList<>();").append('\n');
		sb.append("        for (String oneTable : tables) {").append('\n');
		sb.append("            List<String> paths = pathsForTable.get(oneTable);").append('\n');
		sb.append("            if (paths != null) {").append('\n');
		sb.append("                for (String onePath : paths) {").append('\n');
		sb.append("                    if (!ret.contains(onePath)) {").append('\n');
		sb.append("                        ret.add(onePath);").append('\n');
		sb.append("                    }").append('\n');
		sb.append("                }").append('\n');
		sb.append("            }").append('\n');
		sb.append("        }").append('\n');
		sb.append("        return ret;").append('\n');
		sb.append("    }").append('\n');

		sb.append("}").append('\n');
		sb.append('\n');
	}

	class Method {
		Vector<Line> contents = new Vector<>();
		String name = null;
		int level;
		String operationId = "";
		final List<String> produces = new ArrayList<>();
		final List<Parameter> parameters = new ArrayList<>();
		RequestBody requestBody = null;
		final HashMap<String, String> responses = new HashMap<>();
		String verb = "GET";

		private Method(String name) {
			this.name = name;
		}

		private void setVerb(YamlDocument.Node verbNode) throws Exception {
			verb = verbNode.getName().toUpperCase();
			
			YamlDocument.Node operationIdNode = verbNode.getChild("operationId");
			if (operationIdNode != null) {
				operationId = operationIdNode.getValue();
			}

			YamlDocument.Node rbNode = verbNode.getChild("requestBody");
			if (rbNode != null) {
				requestBody = new RequestBody(rbNode);
			}

			YamlDocument.Node producesNode = verbNode.getChild("produces");
			if (producesNode != null) {
				List<YamlDocument.Node> kids = producesNode.getChildren();
				for (YamlDocument.Node oneKid : kids) {
					produces.add(oneKid.getName());
				}
			}

			YamlDocument.Node respNode = verbNode.getChild("responses");
			if (respNode != null) {
				List<YamlDocument.Node> respNodes = respNode.getChildren();
				for (YamlDocument.Node oneRespNode : respNodes) {
					
					YamlDocument.Node aNode = oneRespNode.getChild("content");
					if (aNode != null) {
						if (aNode.getChildren().size() > 0) {
							aNode = aNode.getChildren().get(0);
						}

						YamlDocument.Node aNode2 = aNode.getChild("schema");
						if (aNode2 != null) {
							aNode2 = aNode2.getChild("$ref");
							if (aNode2 != null) {
								responses.put(oneRespNode.getName(), getOuterRefName(aNode2.getValue()));
								handleReference(aNode2.getValue());
							} else {
								/* Handle arrays of complex types now */
								aNode2 = aNode.getChild("schema");
								if (aNode2 != null) {
									aNode2 = aNode2.getChild("type");
									if (aNode2 != null) {
										if ("array".equals(aNode2.getValue())) {
											 /* Now get what's inside the array, hopefully something by $ref... */
											aNode2 = aNode.getChild("schema");
											if (aNode2 != null) {
												aNode2 = aNode2.getChild("items");
												if (aNode2 != null)  {
													aNode2 = aNode2.getChild("$ref");
													if (aNode2 != null) {
														responses.put(oneRespNode.getName(), getOuterRefName(aNode2.getValue()));
														handleReference(aNode2.getValue());
													}
												}
											}
										}
									}
								}
							}
						}
					} else {
						aNode = oneRespNode.getChild("schema");
						if (aNode != null) {
							aNode = aNode.getChild("$ref");
							if (aNode != null) {
								responses.put(oneRespNode.getName(), getOuterRefName(aNode.getValue()));
								handleReference(aNode.getValue());
							} else {
								/* Handle arrays of complex types now */
								aNode = oneRespNode.getChild("schema");
								if (aNode != null) {
									aNode = aNode.getChild("type");
									if (aNode != null) {
										if ("array".equals(aNode.getValue())) {
											/* Now get what's inside the array, hopefully something by $ref... */
											aNode = oneRespNode.getChild("schema");
											if (aNode != null) {
												aNode = aNode.getChild("items");
												if (aNode != null)  {
													aNode = aNode.getChild("$ref");
													if (aNode != null) {
														responses.put(oneRespNode.getName(), getOuterRefName(aNode.getValue()));
														handleReference(aNode.getValue());
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

			YamlDocument.Node paramsNode = verbNode.getChild("parameters");
			if (paramsNode != null) {
				List<YamlDocument.Node> parNodes = paramsNode.getChildren();
				for (YamlDocument.Node oneParamNode : parNodes) {
					Parameter newPar = new Parameter(oneParamNode);
					parameters.add(newPar);
				}
			}
		}
	}

	class RequestBody {
		String name = "requestBody";
		String content = "application/json";
		String description = null;
		boolean required = false;
		String schema = "";
		int level = -1;

		private RequestBody(YamlDocument.Node rbNode) throws Exception {
			YamlDocument.Node aNode = rbNode.getChild("description");
			if (aNode != null) {
				description = aNode.getValue();
			}
			aNode = rbNode.getChild("required");
			if (aNode != null) {
				required = Boolean.parseBoolean(aNode.getValue());
			}
			aNode = rbNode.getChild("content");
			if (aNode != null) {
				if (aNode.getChildren().size() > 0) {
					aNode = aNode.getChildren().get(0);
					content = aNode.getName();
				}
				aNode = aNode.getChild("schema");
				if (aNode != null) {
					aNode = aNode.getChild("$ref");
					if (aNode != null) {
						schema = getOuterRefName(aNode.getValue());
						handleReference(aNode.getValue());
					}
				}
			}
		}

	}

	void handleReference(String ref) throws Exception {
		String apiName = getOuterRefName(ref);
		String apiPath = getOuterRefPath(ref);
		
		if (hmStructuresPath.containsKey(apiName)) {
			String foundPath = hmStructuresPath.get(apiName);
			if (foundPath == null) {
				hmStructuresPath.put(apiName, apiPath);
			} else {
				if (!foundPath.equals(apiPath)) {
					throw (new Exception("Cannot handle 2 times the same structure name, even with different path ('" + ref
							+ "')"));
				}
			}
		} else {
			hmStructuresPath.put(apiName, apiPath);
		}
	}

	private int identLevel(String s) {
		if (s == null) {
			return -1;
		}
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != ' ') {
				return i;
			}
		}
		return -1;
	}

	static String spaces = "                                                                       ";

	private String getOuterRefName(String ref) {
		int p = ref.lastIndexOf('/');
		if (p > 0) {
			String name = ref.substring(p + 1);
			if (name.endsWith("'") || name.endsWith("\"")) {
				name = name.substring(0, name.length() - 1);
			}
			return name;
		}
		return null;
	}

	private String getOuterRefPath(String ref) {
		int p = ref.lastIndexOf('/');
		if (p > 0) {
			String path = ref.substring(0, p);
			if (path.endsWith("'") || path.endsWith("\"")) {
				path = path.substring(0, path.length() - 1);
			}
			return path;
		}
		return null;
	}

	class Path {
		private final String uri;
		private List<String> tables = new ArrayList<>();

		private Path(String uri) {
			this.uri = uri;
		}

		private void addTable(String tableName) {
			tables.add(tableName);
		}

		private void setTableArray(String arrayContents) {
			if (arrayContents.startsWith("[") && arrayContents.endsWith("]")) {
				String tab = arrayContents.substring(1, arrayContents.length()-1).trim();
				String [] items = tab.split(",");
				for (String oneItem : items) {
					String anItem = oneItem.trim();
					if (anItem.length() > 0) {
						tables.add(anItem);
					}
				}
			}
		}

		public String toString() {
			StringBuilder sb = new StringBuilder();

			sb.append("'").append(uri).append("'").append('\n');
			sb.append("  x-tables: ");
			for (String t : tables) {
				sb.append("\n  - ").append(t);
			}
			return sb.toString();
		}

	}

	class Struct {
		String name = null;
		Vector<Field> contents = new Vector<>();
		boolean isAnonymous = false;

		Struct(String name) {
			this.name = name;
		}

		Struct(YamlDocument.Node structNode) throws Exception {
			name = structNode.getName();
			YamlDocument.Node aNode = structNode.getChild("properties");
			if (aNode == null) {
				aNode = structNode;
				isAnonymous = true;
			}

			handleProperties(name, aNode);
		}

		private void handleProperties(String structName, YamlDocument.Node properties) throws Exception {
			if (properties == null || properties.getChildren() == null) {
				return;
			}
			List<YamlDocument.Node> kids = null;
			if (isAnonymous) {
				kids = new ArrayList<>();
				kids.add(properties);
			} else {
				kids = properties.getChildren();
			}

			for (YamlDocument.Node onePropertyNode : kids) {
				Field fld = new Field();
				fld.name = onePropertyNode.getName();
				YamlDocument.Node aNode = onePropertyNode.getChild("oneOf");
				if (aNode != null) {
					throw (new Exception("'oneOf' or 'allOf' not supported."));
				}
				aNode = onePropertyNode.getChild("allOf");
				if (aNode != null) {
					throw (new Exception("'oneOf' or 'allOf' not supported."));
				}
				aNode = onePropertyNode.getChild("type");
				if ((aNode == null) || "object".equals(aNode.getValue())) {
					aNode = onePropertyNode.getChild("$ref");
					if (aNode != null) {
						fld.type = getOuterRefName(aNode.getValue());
						fld.isReference = true;
						handleReference(aNode.getValue());
					} else {
						aNode = onePropertyNode.getChild("properties");
						if (aNode == null) {
							fld.type = "string";
						} else {
							Struct newStruct = new Struct(structName + "_" + fld.name);
							newStruct.handleProperties(fld.name, aNode);
							structures.add(newStruct);
							fld.isReference = true;
							fld.type = structName + "_" + fld.name;
						}
					}
				} else {
					String iType = aNode.getValue();
					if ("array".equals(iType)) {
						fld.isMultiple = true;
						aNode = onePropertyNode.getChild("items").getChild("$ref");
						if (aNode != null) {
							fld.type = getOuterRefName(aNode.getValue());
							fld.isReference = true;
							handleReference(aNode.getValue());
						} else {
							aNode = onePropertyNode.getChild("items").getChild("properties");
							if (aNode != null) {
								Struct newStruct = new Struct(structName + "_" + fld.name);
								newStruct.handleProperties(fld.name, aNode);
								structures.add(newStruct);
								fld.isReference = true;
								fld.type = structName + "_" + fld.name;
							}else {
								aNode = onePropertyNode.getChild("items").getChild("type");
								if (aNode != null) {
									fld.type = aNode.getValue();
								}
							}
						}
					} else {
						fld.type = iType;
					}
				}
				contents.add(fld);
			}
		}

		public String toString() {
			if (name == null) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			sb.append("    ").append(name).append('\n');
			sb.append("    ").append('{').append('\n');
			for (Field f : contents) {
				sb.append("        ").append(f).append('\n');
			}
			sb.append("    ").append('}');
			return sb.toString();
		}

		@Override
		public boolean equals(Object o) {
			if (o == null) {
				return false;
			}
			if (o instanceof Struct) {
				return ((Struct) o).name.equals(name);
			}
			return false;
		}
	}

	class Field {
		String name = "";
		String type = "";
		boolean isReference = false;
		boolean isMultiple = false;

		public String toString() {
			return name + (isReference ? " -> " : " : ") + type + (isMultiple ? " *" : "");
		}
	}

	class Parameter {
		String name = "";
		String in = "";
		String description = "";
		boolean required = false;
		String type = "";
		int level = -1;

		private Parameter(YamlDocument.Node parNode) {
			YamlDocument.Node aNode = parNode.getChild("name");
			if (aNode != null) {
				name = aNode.getValue();
			}
			aNode = parNode.getChild("in");
			if (aNode != null) {
				in = aNode.getValue();
			}
			aNode = parNode.getChild("required");
			if (aNode != null) {
				required = Boolean.parseBoolean(aNode.getValue());
			}
			aNode = parNode.getChild("description");
			if (aNode != null) {
				description = aNode.getValue();
			}
			aNode = parNode.getChild("type");
			if (aNode != null) {
				type = aNode.getValue();
			} else {
				aNode = parNode.getChild("schema");
				if (aNode != null) {
					aNode = aNode.getChild("type");
					if (aNode != null) {
						type = aNode.getValue();
					}

				}
			}
		}

	}

	class NVP {
		final String name;
		final String value;

		public NVP(Line line) {
			int p = line.trimLine.indexOf(':');
			if (p > 0) {
				int p2 = line.trimLine.lastIndexOf(' ', p);
				if (p2 < 0) {
					p2 = 0;
				}
				name = line.trimLine.substring(p2, p).replace("'", "").trim();
				value = (p < line.trimLine.length() - 1) ? line.trimLine.substring(p + 1).replace("'", "").trim() : null;
			} else {
				name = line.trimLine.replace("'", "");
				value = null;
			}

		}

		public String toString() {
			return "(" + name + ", " + value + ")";
		}
	}

	class Line {
		final String line;
		final String trimLine;
		final int ident;

		private Line(String line) {
			this.line = line;
			this.trimLine = line.trim();
			ident = identLevel(line);
		}

		public String trim() {
			return trimLine;
		}

		public String toString() {
			return line;
		}
	}

	private final String topName;
	final List<Struct> structures = new ArrayList<>();
	final List<Method> methods = new ArrayList<>();
	final List<Path> paths = new ArrayList<>();
}

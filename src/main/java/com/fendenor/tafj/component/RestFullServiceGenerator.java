/*
 * Builds, as text, the Java source of a JAX-RS resource class that exposes T24 subroutines as JSON
 * web services, and also builds a matching web.xml. The constructor writes the package, the
 * imports, the class header and two helpers that look up an EJB and forward a routine call to it.
 * Each generateMethod call then appends one endpoint and records its route and Javadoc. finalise
 * appends a route listing page and the JSON helpers, closes the class and returns the buffer.
 * Calls must follow that order, because every part goes into one shared stream and finalise writes
 * the closing brace. getWebXml fills a separate buffer whose JNDI entry tells the generated class
 * where the EJB is.
 */
package com.fendenor.tafj.component;

import com.fendenor.tafj.component.parser.Annotation;
import com.fendenor.tafj.component.parser.Features;
import com.fendenor.tafj.component.parser.Method;
import com.fendenor.tafj.component.parser.Variable;
import com.fendenor.tafj.javadoc.JavadocClass;
import com.fendenor.tafj.javadoc.JavadocMethod;
import com.fendenor.tafj.javadoc.JavadocParam;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RestFullServiceGenerator {

	/**
	 * Base package for the types that componentToJavaType resolves. Records and tables go directly
	 * under it, and other colon-qualified types go under its complex subpackage.
	 */
	private final String API_PACKAGE = "com.fendenor.t24.api";
	/**
	 * Holds the generated class source. psToCompile writes into it and finalise returns it.
	 */
	private final ByteArrayOutputStream baosToCompile = new ByteArrayOutputStream();
	/**
	 * Separate buffer for the deployment descriptor written by getWebXml.
	 */
	private final ByteArrayOutputStream baosWebXml = new ByteArrayOutputStream();
	private final PrintStream psWebXml = new PrintStream(baosWebXml);
	private final PrintStream psToCompile = new PrintStream(baosToCompile);
	private byte[] contentsToCompile = null;
	private final String sPackage;
	private final String sPackageSlash;
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	/**
	 * One readable route per generated method. generateMethod collects them and the services page
	 * emitted by finalise renders them.
	 */
	private final List<String> servicesList = new ArrayList<String>();
	private final String className;
	/**
	 * Class-level path taken from the Path annotation, or "/" when there is none. It is set once
	 * in the constructor and read when building service list entries.
	 */
	private String WSRoot = null;
	/**
	 * URL-style form of the class name, for example MY_SERVICE becomes my-service. It is used only
	 * as the first segment of listed routes.
	 */
	private final String rootPath;

	/**
	 * Writes everything the generated class needs before its endpoints: package, imports, class
	 * annotation, logger and the EJB call helpers. The annotations list is searched only for Path.
	 */
	public RestFullServiceGenerator(String sPackage, String className, List<Annotation> annotations) {
		this.className = className;
		rootPath = className.toLowerCase().replace("_", "-");
		this.sPackage = sPackage;
		this.sPackageSlash = this.sPackage.replace('.', '/');

		psToCompile.println("package " + this.sPackage + ";");
		psToCompile.println("");
		psToCompile.println("import java.util.ArrayList;");
		psToCompile.println("import java.util.List;");
		psToCompile.println("import java.util.logging.Logger;");
		psToCompile.println("import javax.naming.InitialContext;");
		psToCompile.println("import javax.naming.NamingException;");
		psToCompile.println("import javax.annotation.security.*;");

		// Imports each verb annotation from javax.ws.rs by its enum constant name, so verb
		// constants must be named exactly like the JAX-RS annotation classes, such as GET or POST.
		for (Annotation.SUPPORTED_ANNOTATIONS annot : Annotation.SUPPORTED_ANNOTATIONS.values()) {
			if (annot.hasType(Annotation.ANNOTATION_TYPE.Verb)) {
				psToCompile.println("import javax.ws.rs." + annot.name() + ";");
			}
		}
		psToCompile.println("import javax.ws.rs.Path;");
		psToCompile.println("import javax.ws.rs.PathParam;");
		psToCompile.println("import javax.ws.rs.QueryParam;");
		psToCompile.println("import javax.ws.rs.FormParam;");
		psToCompile.println("import javax.ws.rs.HeaderParam;");
		psToCompile.println("import javax.ws.rs.Produces;");
		psToCompile.println("import javax.ws.rs.Consumes;");
		psToCompile.println("import javax.ws.rs.WebApplicationException;");
		psToCompile.println("import javax.ws.rs.core.MediaType;");
		psToCompile.println("import javax.ws.rs.core.Response;");
		psToCompile.println("import javax.ws.rs.core.Response.Status;");
		psToCompile.println("import org.json.JSONObject;");
		psToCompile.println("import org.json.JSONArray;");
		psToCompile.println("import java.io.BufferedReader;");
		psToCompile.println("import java.io.InputStream;");
		psToCompile.println("import java.io.InputStreamReader;");
		psToCompile.println("import com.fendenor.api.ListHelper;");
		psToCompile.println("import com.fendenor.api.T24TypesConvertibleHelper;");
		psToCompile.println("import com.fendenor.api.exceptions.T24CoreException;");
		psToCompile.println("import com.fendenor.tafj.sb.OFSCallObject;");
		psToCompile.println("import com.fendenor.tafj.sb.OFSProcessingBeanLocal;");
		psToCompile.println("import com.fendenor.tafj.common.constants.ConstantsBasic;");
		psToCompile.println("import com.fendenor.api.TBoolean;");
		psToCompile.println("import com.fendenor.api.TDate;");
		psToCompile.println("import com.fendenor.api.TNumber;");
		

		Annotation aMyPath = findAndGetAnnotation(annotations, "Path");
		// Without a Path annotation the class is mounted at the root.
		WSRoot = (aMyPath != null ? aMyPath.getValue() : "/");
		psToCompile.println("@Path(\"" + WSRoot + "\")");
		psToCompile.println("public class " + className + " {");
		psToCompile.println();
		psToCompile.println("    private final static Logger logger = Logger.getLogger(" + className
				+ ".class.getName());");
		psToCompile.println();
		psToCompile.println("    private OFSProcessingBeanLocal callAtEjb = null;");
		psToCompile.println();
		// Generated helper that sends the routine name and string arguments to the EJB and returns
		// the routine's out parameters. It reads the last out parameter as an error code. An empty
		// string or "0" means success. Any other value, an empty out array or a null response
		// raises T24CoreException.
		psToCompile.println("    private String[] invokeT24(String routine, String... params) {");
		psToCompile.println("        lookupEjb();");
		psToCompile.println("        OFSCallObject callObject = new OFSCallObject();");
		psToCompile.println("        callObject.setRoutineName(routine);");
		psToCompile.println("        callObject.setInParameters(params);");
		psToCompile.println("        // callObject.setTenantId(tenantId);");
		psToCompile.println("        OFSCallObject response = callAtEjb.processRequest(callObject);");
		psToCompile.println("        if (response != null) {");
		psToCompile.println("            String sError;");
		psToCompile.println("            if (response.getOutParameters().length > 0){");
		psToCompile.println("                sError = response.getOutParameters()[response.getOutParameters().length - 1];");
		psToCompile.println("            }else{");
		psToCompile.println("                // We are sure there is something wrong (most of the time a STOP)");
		psToCompile.println("                sError = \"Empty response\";");
		psToCompile.println("            }");
		psToCompile.println("            if (!(sError.length() == 0 || sError.equals(\"0\"))) {");
		psToCompile.println("                throw new T24CoreException(sError);");
		psToCompile.println("            }");
		psToCompile.println("            return response.getOutParameters();");
		psToCompile.println("        }");
		psToCompile.println("        throw new T24CoreException(\"Null Response\");");
		psToCompile.println("    }");
		psToCompile.println();
		psToCompile.println();
		// Generated helper that resolves the EJB once and caches it in callAtEjb. It first reads a
		// string env entry naming the bean, which getWebXml supplies, and then looks up that name.
		// A naming failure is only printed, which leaves the field null.
		psToCompile.println("    private void lookupEjb() {");
		psToCompile.println("        if (this.callAtEjb != null){");
		psToCompile.println("            return;");
		psToCompile.println("        }");
		psToCompile.println("        InitialContext context;");
		psToCompile.println("        try {");
		psToCompile.println("            context = new InitialContext();");
		psToCompile.println("            String ejbRef = (String) context.lookup(\"java:comp/env/callAtEjbLookup\");");
		psToCompile.println("            if (ejbRef != null) {");
		psToCompile.println("                this.callAtEjb = (OFSProcessingBeanLocal) context.lookup(ejbRef);");
		psToCompile.println("            }");
		psToCompile.println("        } catch (NamingException e) {");
		psToCompile.println("            e.printStackTrace();");
		psToCompile.println("        }");
		psToCompile.println("    }");
	}

	/**
	 * Appends one endpoint that calls the subroutine m.subroutine and wraps its results in JSON,
	 * and adds the method's Javadoc to jc. It throws when the method or a non-member argument has
	 * no description, when a complex argument lacks RequestBody, or when two arguments claim
	 * RequestBody.
	 */
	public void generateMethod(Method m, JavadocClass jc) throws Exception {
		String subName = m.subroutine;
		if (m.description == null || m.description.trim().length() == 0) {
			throw new Exception("Missing comment for 'published' method " + m.name);
		}
		// Dots are not legal in Java identifiers, so ACCT.LIST becomes the method name ACCT_LIST.
		String mName = m.name.replace('.', '_');
		// parameters is the argument text passed to invokeT24 after the routine name, and
		// prototype is the generated Java parameter list. They differ because constants and OUT
		// arguments are passed to T24 but never received from the client.
		String prototype = "";
		String parameters = "";
		Annotation wsVerb = m.getWSVerb();
		String mPath = m.getAnnotation("Path");
		// An explicit Path annotation is used as it is. Otherwise the path is derived from the
		// name and later extended with path parameters.
		boolean generatePath = mPath == null;
		String prototypeQueryParams = "";
		if (generatePath) {
			// A leading verb is dropped from the derived path, so getCustomer under GET gives
			// /customer, while ACCT.LIST gives /acct_list.
			if (mName.toLowerCase().startsWith(wsVerb.getName().toLowerCase())) {
				mPath = "/" + mName.substring(wsVerb.getName().length()).toLowerCase();
			} else {
				mPath = "/" + mName.toLowerCase();
			}
		}
		List<PublishedAPIArgument> convertedVars = new ArrayList<>();
		// We need to have all args in javadoc, with description
		List<JavadocParam> allParams = new ArrayList<>();
		List<String> outArgs = new ArrayList<>();
		// No more than one
		Annotation bodyArg = null;
		// nCounter numbers only non-constant variables, starting at 1. nSlot is the 0-based
		// position of every variable in the T24 call, constants included.
		int nCounter = 0;
		int nSlot = -1;
		// Holds the slot of each converted argument, in the same order as convertedVars. With
		// variables [constant, in x, out y] it holds [1, 2].
		List<Integer> argSlots = new ArrayList<>();
		for (Variable v : m.variables) {
			nSlot++;
			// Constants are written literally into the call text and get no parameter, Javadoc
			// entry or slot.
			if (v.access == Features.Access.CONSTANT) {
				parameters += ", " + v.nameOrValue;
				continue;
			}
			nCounter++;
			// Member variables are exempt from the description check.
			if (!v.isMember) {
				if (v.description == null || v.description.trim().length() == 0) {
					throw new Exception("Missing comment for argument '" + v.nameOrValue + "' of method '" + m.name + "'");
				}
			}
			PublishedAPIArgument arg = new PublishedAPIArgument(v, nCounter, v.description);
			// Complex types can only arrive as a request body. Later in the generated method they
			// are read from a stream.
			if (arg.isComplex()) {
				if (findAndGetAnnotation(arg.getAnnotations(), "RequestBody") == null) {
					throw new Exception("Unsuported type of argument (complex) for Rest API '" + v.nameOrValue + "' of method '" + m.name + "'");
				}
			}
			convertedVars.add(arg);
			argSlots.add(nSlot);
			allParams.add(new JavadocParam(arg.getFullJavaType(), arg.getJavaName()).setDescription(v.description));
			// OUT arguments are not part of the HTTP signature. The generated method declares them
			// as empty strings and passes them by name.
			if (v.access == Features.Access.OUT) {
				outArgs.add(arg.getJavaName());
				parameters += ", " + arg.getJavaName();
				continue;
			}
			// A comma goes before every prototype entry after the first, since OUT arguments skip
			// the prototype.
			if (prototype.length() > 0) {
				prototype += ", ";
			}

			// An argument with none of these annotations becomes a path segment, for example
			// /customer/{id}.
			if (generatePath) {
				Annotation aJe = findAndGetAnnotation(v.annotations, "QueryParam", "HeaderParam", "FormParam",
						"RequestBody");
				if (aJe == null) {
					mPath += "/{" + arg.getJavaName() + "}";
				}
			}
			Annotation bA = findAndGetAnnotation(v.annotations, "RequestBody");
			if (bA != null) {
				// A second RequestBody argument is rejected.
				if (bodyArg != null) {
					throw new Exception("Only one parameter can be a requestBody");
				}
				bodyArg = bA;
			}
			Annotation aJson = findAndGetAnnotation(arg.getAnnotations(), "QueryParam", "HeaderParam", "FormParam",
					"RequestBody");
			String pomAnnotationName = (aJson != null ? aJson.getValue() : null);
			// A RequestBody argument is received as a raw InputStream named is_ plus the argument
			// name. Other annotated arguments are received as strings bound by the annotation
			// value, or by the Java name when that value is empty.
			if (pomAnnotationName != null) {
				if (aJson.getName().equals(Annotation.SUPPORTED_ANNOTATIONS.RequestBody.name())) {
					prototype += "InputStream is_" + arg.getJavaName();
				} else {
					if (pomAnnotationName.length() == 0) {
						pomAnnotationName = arg.getJavaName();
					}
					prototype += "@" + aJson.getName() + "(\"" + pomAnnotationName + "\") String " + arg.getJavaName();
					// Builds the query text shown in the service list, for example ?a={a}&b={b}.
					// Header and form parameters are listed the same way.
					prototypeQueryParams += (prototypeQueryParams.length() > 0 ? "&" : "?") + pomAnnotationName + "={"
							+ pomAnnotationName + "}";
				}
			} else {
				// With no query, header, form or body annotation, the argument is bound as a path
				// parameter.
				prototype += "@PathParam(\"" + arg.getJavaName() + "\") String " + arg.getJavaName();
			}
			parameters += ", " + arg.getJavaName();
		}
		String returnType = "void";
		boolean hasReturnType = false;
		String lastReturn = null;
		// Return types go through componentToJavaType. A list return keeps the element type in
		// lastReturn, so number becomes List<TNumber> with lastReturn TNumber.
		if (m.returnType != null) {
			String pomR = m.returnType.trim();
			if (m.returnList) {
				lastReturn = componentToJavaType(pomR);
				pomR = "List<" + lastReturn + ">";
			} else {
				pomR = componentToJavaType(pomR);
			}
			returnType = new String(pomR);
			hasReturnType = true;
		}

		psToCompile.println("");
		JavadocMethod jm = new JavadocMethod(mName, allParams.toArray(new JavadocParam[0]));
		if (hasReturnType) {
			jm.setReturnParam(new JavadocParam(returnType));
		}
		jm.setDescription(m.description);
		jc.addMethod(jm);
		if (m.deprecation != null) {
			jm.setDeprecationMessage(m.deprecation.getMessage());
		}
		if (m.deprecation != null) {
			psToCompile.println("    @Deprecated");
		}
		// Route shown on the services page. A root of "/" is omitted; with root /v1 the entry
		// reads @GET : /my-service/v1/customer/{id}?a={a}.
		servicesList.add("@" + wsVerb.getName() + " : /" + rootPath + (WSRoot.length() > 1 ? WSRoot : "") + mPath + prototypeQueryParams);
		psToCompile.println("    @" + wsVerb.getName());
		psToCompile.println("    @Path(\"" + mPath + "\")");
		psToCompile.println("    @Produces(" + "MediaType.APPLICATION_JSON)");
		// The media type comes from the RequestBody value, so application/xml becomes
		// MediaType.APPLICATION_XML. An empty or null value defaults to JSON.
		if (bodyArg != null) {
			String value = bodyArg.getValue();
			if (value == null || value.trim().length() == 0) {
				value = "MediaType.APPLICATION_JSON";
			} else {
				value = "MediaType." + value.trim().replace('/', '_').toUpperCase();
			}
			psToCompile.println("    @Consumes(" + value + ")");
		}
		// Security annotations are copied onto the endpoint verbatim.
		for (Annotation annot : m.annotations) {
			if (annot.hasType(Annotation.ANNOTATION_TYPE.Security)) {
				psToCompile.println("    " + annot.toString());
			}
		}
		// Each endpoint returns its JSON as a string, whatever the T24 return type is.
		psToCompile.println("    public String " + mName + "(" + prototype + ") {");
		psToCompile.println("        // OUT only arguments : ");
		for (String outA : outArgs) {
			psToCompile.println("        String " + outA + "= \"\";");
		}
		// The Response value is a dotted path into the reply. For data.result,
		// createResponseStructure nests "data" and returns it as leaf, and the return value goes
		// under "result" beside any echoed arguments. The default body makes leaf the root, so
		// arguments sit at the top level and the value sits under "body".
		Annotation res = findAndGetAnnotation(m.annotations, "Response");
		String top = (res != null ? res.getValue() : null);
		if (top == null || top.length() == 0) {
			top = "body";
		}
		String myParts[] = top.split("\\.");
		psToCompile.println("        JSONObject root = new JSONObject();");
		String myArgs = "root";
		for (int i1 = 0; i1 < myParts.length - 1; i1++) {
			myArgs += ", \"" + myParts[i1] + "\"";
		}
		String lastArg = myParts[myParts.length - 1];
		psToCompile.println("        JSONObject leaf = createResponseStructure(" + myArgs + ");");
		psToCompile.println("        String[] __aRet = null;");
		psToCompile.println("        String __ret = null;");
		psToCompile.println("        try{");
		// Each complex argument's body is read line by line into a string. It is then parsed as
		// JSON into its Java type and converted to a dynamic array string before the call.
		for (PublishedAPIArgument arg : convertedVars) {
			if (arg.isComplex()) {
				String javaType = arg.getFullJavaType();
				// We need to read the JSON (as simple stream) and convert to dynArray
				psToCompile.println("            StringBuilder sb = new StringBuilder();");
				psToCompile.println("            try {");
				psToCompile.println("                BufferedReader in = new BufferedReader(new InputStreamReader(is_" + arg.getJavaName() + "));");
				psToCompile.println("                String line = null;");
				psToCompile.println("                while ((line = in.readLine()) != null) {");
				psToCompile.println("                    sb.append(line);");
				psToCompile.println("                }");
				psToCompile.println("            } catch (Exception e) {");
				psToCompile.println("                System.out.println(\"Error Parsing: - \");");
				psToCompile.println("            }");
				psToCompile.println("            System.out.println(\"Data Received: \" + sb.toString());");
				psToCompile.println("            String " + arg.getJavaName() + " = sb.toString();");
				psToCompile.println("            // Convert to DynArray");
				psToCompile.println("            " + javaType + " __" + arg.getJavaName() + " = new " + javaType + "();");
				psToCompile.println("            T24TypesConvertibleHelper.setJSONString(__" + arg.getJavaName() + ", " + arg.getJavaName() + ", null);");
				psToCompile.println("            " + arg.getJavaName() + " = T24TypesConvertibleHelper.toDynArray(__" + arg.getJavaName() + ");");
				psToCompile.println();
			}
		}
		psToCompile.println("            __aRet = invokeT24(\"" + subName + "\"" + parameters + ");");
		psToCompile.println("        } catch (T24CoreException jbcc) {");
		psToCompile.println("            String shortMessage = jbcc.getShortMessage();");
		// A short message starting with EB-INVALID.PARAMETERS maps to HTTP 400. Any other core
		// error, including one with no short message, maps to 500.
		psToCompile.println("            int status = shortMessage != null && shortMessage.startsWith(\"EB-INVALID.PARAMETERS\") ? 400 : 500;");
		psToCompile.println("            throw new WebApplicationException(Response.status(status).entity(jbcc.getShortMessage()).build());");
		psToCompile.println("        }");
		if (convertedVars.size() > 0) {
			int index = 0;
			for (PublishedAPIArgument arg : convertedVars) {
				// Only mutable non-member arguments are echoed back. Each is read from its own T24
				// slot and stored in leaf under its member or Java name.
				if (arg.isMutable() && !arg.isMember()) {
					// index counts only non-constant variables, while the out array also holds
					// constant slots, so argSlots maps each argument to its T24 slot.
					psToCompile.println("        leaf.put(\"" + arg.getMemberOrJavaName() + "\", __aRet[" + argSlots.get(index) + "]);");
				}
				index++;
			}
		}
		if (hasReturnType) {
			psToCompile.println("        try{");
			// The return value follows all variables in the out array, so with three variables it
			// is read from index 3.
			psToCompile.println("            __ret = __aRet[" + m.variables.size() + "];");
			if (m.returnList) {
				psToCompile.println("            JSONArray aResponse = new JSONArray();");
				// A list return arrives as one string split on ConstantsBasic.sIM. Each item
				// becomes a JSON array element, converted through its type unless the type is
				// String.
				psToCompile.println("            String[] __list = __ret.split(ConstantsBasic.sIM);");
				psToCompile.println("            for (String __oneItem : __list){");
				if (!"String".equals(lastReturn)) {
					psToCompile.println("                " + lastReturn + " __jRet = new " + lastReturn + "();");
					psToCompile.println("                Object oResponse = T24TypesConvertibleHelper.toJsonObject(__jRet,__oneItem);");
					psToCompile.println("                aResponse.put(oResponse);");
				} else {
					psToCompile.println("                aResponse.put(__oneItem);");
				}
				psToCompile.println("            }");				
				psToCompile.println("            leaf.put(\"" + lastArg + "\", aResponse);");
			} else {
				// A non-string value is converted through a fresh instance of its type, and the
				// raw string is used when the conversion yields null. A String return goes through
				// asJSON, so text holding JSON is embedded as JSON.
				if (!"String".equals(returnType)) {
					psToCompile.println("            " + returnType + " __jRet = new " + returnType + "();");
					psToCompile.println("            Object oResponse = T24TypesConvertibleHelper.toJsonObject(__jRet, __ret);");
					psToCompile.println("            if (oResponse == null){");
					psToCompile.println("                oResponse = __ret;");
					psToCompile.println("            }");
					
					psToCompile.println("            leaf.put(\"" + lastArg + "\", oResponse);");
				} else {
					psToCompile.println("            leaf.put(\"" + lastArg + "\", asJSON(__ret));");
				}
			}
			// Any failure while reading or converting the return value is reported as HTTP 500
			// with the exception message.
			psToCompile.println("        }catch(Exception e){");
			psToCompile.println("          throw new WebApplicationException(Response.status(Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build());");
			psToCompile.println("        }");
		}
		psToCompile.println("        return root.toString(2);");
		psToCompile.println("    }");
	}

	/**
	 * Maps a component type name to a Java type name. A prefix before a colon becomes a
	 * lower-cased package, so Records:Customer gives com.fendenor.t24.api.records.Customer and
	 * Foo:Bar gives com.fendenor.t24.api.complex.foo.Bar. A name with no colon, or with one at
	 * index 0, gets T and a capital initial, so number gives TNumber and string gives String.
	 */
	private String componentToJavaType(String name) {
		int index = name.indexOf(':');
		String pomR = "";
		if (index > 0) {
			pomR = name.substring(0, index).toLowerCase() + "." + name.substring(index + 1);
			if (pomR.startsWith("records.") || pomR.startsWith("tables.")) {
				pomR = API_PACKAGE + "." + pomR;
			} else {
				pomR = API_PACKAGE + ".complex." + pomR;
			}
		} else {
			pomR = "T" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
			if ("TString".equals(pomR)) {
				pomR = "String";
			}
		}
		return pomR;
	}

	/**
	 * Returns the first annotation, in list order, whose name equals any of the given names. It
	 * returns null when the list is null or nothing matches.
	 */
	private Annotation findAndGetAnnotation(List<Annotation> annotations, String... name) {
		if (annotations == null) {
			return null;
		}
		for (Annotation annot : annotations) {
			for (String pomName : name) {
				if (annot.getName().equals(pomName)) {
					return annot;
				}
			}
		}
		return null;
	}

	/**
	 * Completes the class with a GET /services HTML page listing the recorded routes, the asJSON
	 * and createResponseStructure helpers that endpoints call, and the closing brace. Call it
	 * once, after the last generateMethod. The returned buffer is the same one the generator
	 * writes into.
	 */
	public ByteArrayOutputStream finalise() {
		psToCompile.println();
		psToCompile.println("    @GET ");
		psToCompile.println("    @Path(\"/services\")");
		psToCompile.println("    @Produces(MediaType.TEXT_HTML)");
		psToCompile.println("    public String getServices() {");
		psToCompile.println("        StringBuilder sb = new StringBuilder(\"<html><body>\");");
		psToCompile.println("        sb.append(\"<h1>List of available services in " + className + "</h1>\");");
		psToCompile.println("        sb.append(\"<ul>\");");
		for (String str : servicesList) {
			// Routes are embedded as literal text in both the generated string and the page.
			psToCompile.println("        sb.append(\"<li>" + str + "</li>\");");
		}
		psToCompile.println("        sb.append(\"</ul>\");");
		psToCompile.println("        sb.append(\"</body></html>\");");
		psToCompile.println("        return sb.toString();");
		psToCompile.println("    }");
		psToCompile.println();
		// Generated asJSON tries to parse an object, then an array, and otherwise returns the
		// string unchanged.
		psToCompile.println("    private Object asJSON(String something){");
		psToCompile.println("        Object ret = something;");
		psToCompile.println("        /*");
		psToCompile.println("         * Try to convert it in JSON");
		psToCompile.println("         */");
		psToCompile.println("        try{");
		psToCompile.println("            ret = new JSONObject(something);");
		psToCompile.println("        }catch(Exception e){");
		psToCompile.println("            /*");
		psToCompile.println("             * OK, an Array ?");
		psToCompile.println("             */");
		psToCompile.println("            try{");
		psToCompile.println("                ret = new JSONArray(something);");
		psToCompile.println("            }catch(Exception e2){");
		psToCompile.println("            }");
		psToCompile.println("        }");
		psToCompile.println("        return ret;");
		psToCompile.println("    }");
		psToCompile.println();
		// Generated createResponseStructure nests one new object per name and returns the
		// innermost one, or root itself when no names are given.
		psToCompile.println("    private JSONObject createResponseStructure(JSONObject root, String... responseStruct){");
		psToCompile.println("        JSONObject leaf = root;");
		psToCompile.println("        for (String s : responseStruct){");
		psToCompile.println("            JSONObject newO = new JSONObject();");
		psToCompile.println("            leaf.put(s, newO);");
		psToCompile.println("            leaf = newO;");
		psToCompile.println("        }");
		psToCompile.println("        return leaf;");
		psToCompile.println("    }");
		psToCompile.println("}");
		return baosToCompile;
	}

	/**
	 * Writes a servlet 3.0 web.xml that maps the JAX-RS application to every URL and defines the
	 * callAtEjbLookup string that lookupEjb reads. The print stream is closed after the bytes are
	 * copied, so later output through it is discarded.
	 */
	public byte[] getWebXml() {
		psWebXml.println("<?xml version = \"1.0\" encoding = \"UTF-8\"?> ");
		psWebXml.println("<web-app xmlns:xsi = \"http://www.w3.org/2001/XMLSchema-instance\"  ");
		psWebXml.println("   xmlns = \"http://java.sun.com/xml/ns/javaee\"  ");
		psWebXml.println("   xsi:schemaLocation=\"http://java.sun.com/xml/ns/javaee  ");
		psWebXml.println("   http://java.sun.com/xml/ns/javaee/web-app_3_0.xsd\"  ");
		psWebXml.println("   id = \"WebApp_ID\" version = \"3.0\"> ");
		psWebXml.println("   <servlet-mapping> ");
		psWebXml.println("      <servlet-name>javax.ws.rs.core.Application</servlet-name> ");
		psWebXml.println("      <url-pattern>/*</url-pattern> ");
		psWebXml.println("   </servlet-mapping>   ");
		psWebXml.println("   <env-entry>");
		psWebXml.println("       <env-entry-name>callAtEjbLookup</env-entry-name>");
		psWebXml.println("       <env-entry-type>java.lang.String</env-entry-type>");
		psWebXml.println("       <env-entry-value>java:global/TAFJJEE_EAR/TAFJJEE_EJB/CallAtProcessingBean!com.fendenor.tafj.sb.OFSProcessingBeanLocal</env-entry-value>");
		psWebXml.println("   </env-entry>");
		psWebXml.println("</web-app>");
		psWebXml.flush();
		byte[] pom = baosWebXml.toByteArray();
		psWebXml.close();
		return pom;
	}
}

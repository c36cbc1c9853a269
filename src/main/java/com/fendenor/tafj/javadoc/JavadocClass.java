/*
 * Holds the documentation model of one class: package, name, class comment, methods, constructors
 * and owning component. It renders that model as a Java stub whose methods carry the collected
 * docs in Javadoc comments. Identity is the package-qualified name alone, which JavadocGenerator
 * relies on to deduplicate classes. Instances are serialized as part of the data stored in
 * component javadoc jars.
 */
package com.fendenor.tafj.javadoc;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class JavadocClass extends AlphabeticOrderComparator implements Serializable {

	/**
	 * Fixed so that class data already serialized into existing jars stays readable;
	 * JavadocGenerator deletes a jar whose stored data fails to deserialize.
	 */
	private static final long serialVersionUID = 8492220957461298409L;

	private final String _package;
	private final String _class;
	private String _classLevelDoc = null;

	private final HashSet<JavadocMethod> _methods = new HashSet<JavadocMethod>();
	private final HashSet<JavadocMethod> _constructors = new HashSet<JavadocMethod>();
	private final String _packageDotClass;
	/**
	 * Cached hash of _packageDotClass, consistent with equals, which compares only that string.
	 */
	private final int _hash;
	private final String _component;

	public JavadocClass(String pack, String clazz, String component) {
		_package = pack;
		_class = clazz;
		_packageDotClass = pack + "." + clazz;
		_hash = _packageDotClass.hashCode();
		// Dots become underscores, so EB.Sms turns into EB_Sms, and JavadocGenerator uses this
		// value to name the component's .javadoc.jar file.
		_component = (component != null ? component.replace('.', '_') : null);
	}

	public String getComponent() {
		return _component;
	}

	public boolean isAbstracted() {
		for (JavadocMethod jm : _methods) {
			if (jm.isAbstracted())
				return true;
		}
		return false;
	}

	public void setClassLevelDoc(String classLevelDoc) {
	    _classLevelDoc = classLevelDoc;
	}

	public String getDescription() {
		return _classLevelDoc;
	}

	/**
	 * Constructors are named after the class and kept apart from _methods, so
	 * getContentsToDistribute does not render them.
	 */
	public JavadocMethod addConstructor(JavadocParam... params) {
		JavadocMethod result =  new JavadocMethod(_class, params);
		_constructors.add(result);
		return result;
	}

	public JavadocMethod addMethod(JavadocMethod result) {
		_methods.add(result);
		return result;
	}

	@Override
	protected String getOrderingKey() {
		return _packageDotClass;
	}

	protected String getPackageDotClass() {
		return _packageDotClass;
	}

	protected String getPackage() {
		return _package;
	}

	public String getName() {
		return _class;
	}

	protected HashSet<JavadocMethod> getConstructors() {
		return _constructors;
	}

	/**
	 * Methods come out in HashSet iteration order, not the sorted order of getMethods. Each line
	 * break in a description continues with a '* ' prefix, and a <br> is added unless the text
	 * already ends with one; for example, 'Adds\nitems' becomes '    * Adds' then '    *
	 * items<br>'. Bodies are empty braces, and a method without a return is declared void.
	 */
	public byte[] getContentsToDistribute() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(bos);
		// The package line ends with a semicolon.
		ps.println("package " + _package + ";");
		String classDoc = getDescription();
		if (classDoc != null) {
			ps.println("/**");
			String docStr = classDoc.replaceAll("\n", "\n* ");
			ps.println("*" + docStr);
			ps.println("*/");
		}

		ps.println("public class " + _class + " {");

		for (JavadocMethod jm : _methods) {
			StringBuilder line = null;
			ps.println("    /**");
			String docStr = jm.getDescription().replaceAll("\n", "\n    * ");
			ps.print("    * " + docStr);
			if (docStr.endsWith("<br>"))
				ps.println();
			else
				ps.println("<br>");

			for (JavadocParam p : jm.getParams()) {
				ps.print("    * @param " + p.getName() + " " + p.getType() + " : " + p.getDescription());
				if (p.getDescription().endsWith("<br>"))
					ps.println();
				else
					ps.println("<br>");
			}
			if (jm.getReturn() != null) {
				ps.print("    * @return " + jm.getReturn().getType() + " : " + jm.getReturn().getDescription());
				if (jm.getReturn().getDescription().endsWith("<br>"))
					ps.println();
				else
					ps.println("<br>");
			}
			if (jm.getDeprecationMessage() != null) {
				ps.print("    * @deprecated " + jm.getDeprecationMessage());
				if (jm.getDeprecationMessage().endsWith("<br>"))
					ps.println();
				else
					ps.println("<br>");
			}
			ps.println("    */");
			line = new StringBuilder("    public ");
			if (jm.getReturn() != null)
				line.append(jm.getReturn().getType());
			else
				line.append("void");
			line.append(" ").append(jm.getName());
			line.append("(");
			boolean notFirst = false;
			for (JavadocParam p : jm.getParams()) {
				if (notFirst)
					line.append(", ");
				line.append(p.getType()).append(" ").append(p.getName());
				notFirst = true;
			}
			line.append("){}");
			ps.println(line.toString());
			ps.println();
		}
		ps.println("}");
		// Flushed before toByteArray so text still buffered in the PrintStream is included.
		ps.flush();
		byte[] result = bos.toByteArray();
		ps.close();
		return result;
	}

	/**
	 * Component, methods and docs are ignored, so two instances with the same package and class
	 * name count as the same element in a set.
	 */
	@Override
	public boolean equals(Object o) {
    	if (o instanceof JavadocClass) {
    		return ((JavadocClass) o)._packageDotClass.equals(_packageDotClass);
    	} else {
    		return false;
    	}
    }

	@Override
    public int hashCode() {
    	return _hash;
    }

	/**
	 * Returns a sorted copy, so callers can reorder or change it without touching the set.
	 */
	protected List<JavadocMethod> getMethods() {
		List<JavadocMethod> result = new ArrayList<JavadocMethod>();
		result.addAll(_methods);
		Collections.sort(result);
		return result;
	}

	/**
	 * Only methods and constructors are emptied; the class-level doc, names and component are
	 * kept.
	 */
	protected void clear() {
		_methods.clear();
		_constructors.clear();
	}
}

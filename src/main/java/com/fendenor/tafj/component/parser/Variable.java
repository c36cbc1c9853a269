/*
 * Holds one parameter of a parsed component method: its access mode, name, type, description,
 * annotations and whether it is a single value, an array or a list. The public constructor
 * normalises a raw declaration. A name of "MEMBER" takes the real name from the type slot and the
 * type from the block. A '(' in the name or the type marks an array, and a type written as
 * list<...> marks a list and keeps only the inner type. Equality looks at the name alone, and
 * clone copies every field into a new instance.
 */
package com.fendenor.tafj.component.parser;

import java.util.ArrayList;
import java.util.List;

public class Variable implements Cloneable {
  public Features.Access access = Features.Access.INOUT;
  /** variable name.*/
  public String nameOrValue;
  public String type;
  public String description;
  public boolean isArray;
  public boolean isList;
  public boolean blockStart;
  public boolean blockEnd;
  public boolean isMember;
  public boolean isEnumeration;
  public Features.Multiplicity multiplicity = Features.Multiplicity.NONE;
  /**
   * The parameter name that marks the instance parameter; getInstanceDefinition returns its
   * declaration text, and isInstanceParameter recognises it by name.
   */
  private static String INSTANCE_PARAM_NAME = "x$$$instance";

  public final List<Annotation> annotations = new ArrayList<>();

  /**
   * Copy constructor used by clone; the annotations list is new, but it holds the same Annotation
   * objects as the source.
   */
  private Variable(Variable source) {
    this.access = source.access;
    this.nameOrValue = source.nameOrValue;
    this.type = source.type;
    this.description = source.description;
    this.isArray = source.isArray;
    this.isList = source.isList;
    this.isEnumeration = source.isEnumeration;
    this.multiplicity = source.multiplicity;
    this.isMember = source.isMember;
    this.annotations.addAll(source.annotations);
    this.blockEnd = source.blockEnd;
    this.blockStart = source.blockStart;
  }

  public Variable(Features.Access access, String nameOrValue, String type, String description, DSLBlock<?> block, List<Annotation> annotations) throws ComponentParserException {
    // Only Parameter annotations are accepted; the first annotation of any other type stops
    // construction with a ComponentParserException.
    if (annotations != null) {
      for(Annotation annotation : annotations) {
        if (annotation.hasType(Annotation.ANNOTATION_TYPE.Parameter)) {
          this.annotations.add(annotation);
        }
        else {
          throw new ComponentParserException(0, "Unsupported annotation for parameter : '"+annotation+"'");
        }
      }
    }
    this.access = access != null ? access : Features.Access.INOUT;
    // Example: access IN, name "MEMBER", type "amount" gives name "amount" and the type
    // block.getMemberType("amount"), or "string" when no block is given.
    if ("MEMBER".equals(nameOrValue)) {
      nameOrValue = type;
      this.isMember = true;
      if (block != null) {
        type = block.getMemberType(nameOrValue);
      }
      else {
        type = "string";
      }
    }
    this.nameOrValue = nameOrValue;
    this.type = type;
    int idx;
    // Example: "values(10)" gives the name "values" and ARRAY multiplicity. A '(' at index 0 is
    // not counted because of the > 0 test.
    if ((idx = this.nameOrValue.indexOf('(')) > 0) {
      this.isArray = true;
      this.nameOrValue = this.nameOrValue.substring(0, idx);
      this.multiplicity = Features.Multiplicity.ARRAY;
    }
    if (this.type != null) {
      // Detection runs on a lower-cased copy without spaces. The array branch keeps that
      // lower-cased text, while the list branch cuts the original type, so "List<Customer>" gives
      // the type "Customer".
      String lowerCase = this.type.toLowerCase().replace(" ", "");
      if ((idx = lowerCase.indexOf('(')) > 0) {
        this.isArray = true;
        this.type = lowerCase.substring(0, idx);
        this.multiplicity = Features.Multiplicity.ARRAY;
      }
      else if (lowerCase.startsWith("list<")) {
        // A type that starts as a list but has no closing '>' is rejected with an unchecked
        // RuntimeException rather than a ComponentParserException.
        if (lowerCase.endsWith(">")) {
          this.isList = true;
          this.multiplicity = Features.Multiplicity.LIST;
          this.type = type.substring(type.indexOf('<') + 1, type.lastIndexOf('>'));
        }
        else {
          throw new RuntimeException("Wrong type : " + type);
        }
      }
      else {
        this.type = type;
      }
    }
    else {
      this.type = null;
    }
    this.description = description;
  }
  
  public Variable clone() {
    return new Variable(this);
  }

  /**
   * Two variables are equal when their names are equal or both null; type, access, multiplicity
   * and annotations are ignored.
   */
  public boolean equals(Object other) {
    if (other == null)
      return false;
    if (other instanceof Variable) {
      if (this.nameOrValue == null) {
        return ((Variable)other).nameOrValue == null;
      }
      else
        return this.nameOrValue.equals(((Variable)other).nameOrValue);
    }
    return false;
  }

  /**
   * Returns the definition of the instance parameter.
   * @return the instance representation
   */
  public static String getInstanceDefinition() {
    return "IN " + INSTANCE_PARAM_NAME + " string";
  }

  public boolean isInstanceParameter() {
    return INSTANCE_PARAM_NAME.equals(this.nameOrValue);
  }

  public boolean isArray() {
    return isArray;
  }

  public boolean isList() {
    return isList;
  }
}

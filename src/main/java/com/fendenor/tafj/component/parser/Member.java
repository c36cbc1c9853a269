/*
 * Parses a one-line member definition such as "published member read balance : amount" into a
 * Member. consumeBlock reads nothing more and only records the line number; parse splits the text
 * at the first ':' into header and type, then requires a type that is not a list or '*'-suffixed,
 * a published scope and a visibility. The type is registered through getTypeDependencies and
 * setMemberType, with enumerations qualified by the component's API class and registered as nested
 * classes. equals treats members with the same name and compatible visibility as equal.
 */
package com.fendenor.tafj.component.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.fendenor.tafj.component.parser.Features.Access;
import com.fendenor.tafj.component.parser.Features.Deprecation;
import com.fendenor.tafj.component.parser.Features.Scope;
import com.fendenor.tafj.component.parser.Features.Visibility;

public class Member extends DSLBlock<Member> {
	public Scope                  scope;
	public Visibility             visibility;
	public String                 name;
	public String                 type;
	public boolean                isEnumeration = false;
	public String                 description;
	public int                    LineNo  = 0;
	/**
	 * parse never changes this default.
	 */
	public Access                 access  = Access.INOUT;
	public Deprecation            deprecation = null;
	public final List<Annotation> annotations = new ArrayList<Annotation>();
	
	public Member() {}

	/**
	 * Used by clone; the annotations are added to this member's own new list.
	 */
	private Member(Scope scope, Visibility visibility, String name, String type, String desc, int line, Deprecation deprecation, List<Annotation> annotations, boolean isEnumeration) {
		this.scope = scope;
		this.visibility = visibility;
		this.name = name;
		this.type = type;
		this.description = desc;
		this.LineNo = line;
		this.deprecation = deprecation;
		this.isEnumeration = isEnumeration;
		if (annotations != null)
			this.annotations.addAll(annotations);
	}

	@Override
	public String consumeBlock(String start, LineCounter lineCnt, BufferedReader reader) throws IOException {
		String type = start;
		this.LineNo = lineCnt.lineNo;

		return type.toString();
	}



	@Override
	public Member parse(String comment, String deprecation, String data, LineCounter lineCnt, BufferedReader reader, List<Annotation> definitionAnnotations) throws ComponentParserException {
		int oLine = lineCnt.lineNo;
		this.deprecation = Deprecation.find(deprecation);
		
		if (definitionAnnotations != null)
			this.annotations.addAll(definitionAnnotations);
		try {
			String cons = consumeBlock(data, lineCnt, reader);
			cons = cons.replace('\t', ' ').trim();
			// E.g. "published member read status : ENUM Status" gives type Status with
			// isEnumeration set, and the header "published member read status", whose last token,
			// status, becomes the name; a ':' at position 0 counts as missing.
			int index = cons.indexOf(':');
			if (index > 0) {
				this.type = cons.substring(index + 1).trim();
				if(this.type.startsWith("ENUM ")){
					this.type = this.type.substring("ENUM ".length()).trim();
					this.isEnumeration = true;
				}
				cons = cons.substring(0, index).trim();
			} else {
				throw new ComponentParserException(oLine, "Missing type. Must end with ': <type>' ");
			}

			String[] def = cons.split(" ");
			this.name = def[def.length - 1];
			
			if (type.startsWith("list") || type.endsWith("*"))
				throw new ComponentParserException(oLine, "Members cannot be arrays or lists");
			this.scope = Scope.find(cons);

			if (this.scope != Scope.PUBLISHED)
				throw new ComponentParserException(oLine, "Members can only be 'published'.");

			this.visibility = Visibility.find(cons);
			if (this.visibility == null) {
				throw new ComponentParserException(oLine, "Visibility (read/readwrite/write) is mandatory for Members.");
			}
			this.description = comment;
		} catch (ComponentParserException e) {
			throw e;
		} catch (Exception e) {
			throw new ComponentParserException(oLine, "Bad member definition : " + name, e);
		}
		// E.g. an unqualified Status becomes <APIClass>:Status and is registered as
		// com.fendenor.t24.api.<APIClass>$Status.
		if(this.type.contains(":") && this.isEnumeration){
			super.getTypeDependencies().add("com.fendenor.t24.api."+this.type.replace(':', '$'));
		} else if(this.isEnumeration){
			this.type = super.getAPIClass()+":"+this.type;
			super.getTypeDependencies().add("com.fendenor.t24.api."+this.type.replace(':', '$'));
		} else{
			super.getTypeDependencies().add(this.type);
		}
		// Registered after qualification, so an enum member is stored with its <APIClass>:<Enum>
		// type.
		super.setMemberType(this.name, this.type);
		
		return this;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder(commentFromString(description));
		if (deprecation != null && !deprecation.equals(Deprecation.NONE)) {
			str.append("\n");
			str.append(deprecation);
			str.append("\n");
		}
		str.append(scope).append(" ").append("member").append(" ").append(visibility).append(" ").append(name).append(" : ");
		if(isEnumeration){
			str.append("ENUM ");
		}
		// Writes "string" when no type is set.
		str.append((type != null ? type : "string"));
		return str.toString();
	}

	@Override
	public Member clone() {
		return new Member(scope, visibility, name, type, description, LineNo, deprecation, annotations, isEnumeration);
	}

	@Override
	public String getShortDescription() {
		return scope + " member " + visibility + " " + name;
	}

	@Override
	public boolean equals(Object a) {
		// Members are equal when names match and visibilities are compatible: READONLY counts as
		// READ, and READWRITE matches every visibility, so read and readwrite are equal, while two
		// other differing visibilities are not.
		if (a instanceof Member) {
			Member m = (Member) a;
			if (m.name.equals(name)) {

				// Read-Only is a special case
				Visibility mvis = m.visibility;
				Visibility vis = this.visibility;
				if (mvis == Visibility.READONLY) mvis = Visibility.READ;
				if (vis == Visibility.READONLY) vis = Visibility.READ;

				if (vis == mvis)
					return true;
				
				// If either one is readwrite, return true
				if (mvis == Visibility.READWRITE || vis == Visibility.READWRITE)
					return true;
				
			}
			return false;
		}
		return false;
	}
}

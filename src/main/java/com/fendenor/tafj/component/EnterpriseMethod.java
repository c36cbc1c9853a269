/*
 * Extends Method with a nested Variable type that carries an access level, name, type, description
 * and multiplicity.
 */
package com.fendenor.tafj.component;

import com.fendenor.tafj.component.parser.Features;
import com.fendenor.tafj.component.parser.Method;

public class EnterpriseMethod extends Method {

	public class Variable {

		public Features.Access access;
		public String name;
		public String type;
		public String description;
		public Features.Multiplicity multiplicity = Features.Multiplicity.NONE;

		/**
		 * Private, so only EnterpriseMethod code creates variables; multiplicity starts as NONE.
		 */
		private Variable(Features.Access access, String name, String type, String description) {
			this.access = access;
			this.name = name;
			this.type = type;
			this.description = description;
		}
	}
}

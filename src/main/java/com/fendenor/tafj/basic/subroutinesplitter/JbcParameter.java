package com.fendenor.tafj.basic.subroutinesplitter;

import com.fendenor.tafj.basic.intern.VariableData;

/**
 * Describe a parameter of a JBC subroutine.<br>
 * A parameter is either IN, OUT or INOUT.<br>
 * <li>IN: Variable is read in selection but never changed.</li><br>
 * <li>OUT: Variable is initialised in selection but never used later in the
 * parent program.</li><br>
 * <li>INOUT: Variable is otherwise (e.g. variable is read after being modified,
 * or variable is read in selection after being changed before).</li><br>
 */
public class JbcParameter implements Comparable<JbcParameter> {

	private VariableData variable;

	private Direction direction;

	public enum Direction {
		IN, INOUT, OUT
	};

	/**
	 * Package-private, so parameters are only built by the analyser in this package.
	 */
	JbcParameter(VariableData variable, Direction direction) {
		this.variable = variable;
		this.direction = direction;
	}

	// *** Overrides ***

	/** Display direction + variableName **/
	@Override
	public String toString() {
		return direction.toString() + " " + variable.getNameVariable();
	}

	// Compare two parameters based on their direction and variable name.
	@Override
	public int compareTo(JbcParameter parameter) {
		// Ordering follows the text "DIRECTION name", so sorting groups parameters by direction
		// name alphabetically (IN, INOUT, OUT) and then by variable name.
		return toString().compareTo(parameter.toString());
	}

	// *** Accessors ***

	public Direction getDirection() {
		return direction;
	}

	public VariableData getVariableData() {
		return variable;
	}

	public String getVariableName() {
		return variable.getNameVariable();
	}
}

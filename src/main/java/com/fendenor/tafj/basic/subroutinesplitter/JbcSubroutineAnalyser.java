package com.fendenor.tafj.basic.subroutinesplitter;

import com.fendenor.tafj.basic.Analyser;
import com.fendenor.tafj.basic.intern.LabelData;
import com.fendenor.tafj.basic.intern.VariableData;
import com.fendenor.tafj.basic.intern.VariableDataPosition;
import com.fendenor.tafj.basic.intern.WhereData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Class to analysing a Subroutine (and JBC program) and its dependencies.
 */
public class JbcSubroutineAnalyser extends JbcSubroutine {

	/** Parser/analyser provided through Analyser Factory */
	private Analyser analyser;

	// ********************************************************************************
	// * Constructors *
	// ********************************************************************************

	public JbcSubroutineAnalyser() {
	}

	public JbcSubroutineAnalyser(Analyser analyser, File basicFile) {
		// The superclass throws ExceptionInInitializerError if the file is unreadable; setAnalyser
		// throws on a null analyser or one with fatal errors.
		super(basicFile);
		setAnalyser(analyser);
	}

	public JbcSubroutineAnalyser(Analyser analyser, File basicFile,
			List<String> fileContents) {
		super(basicFile, fileContents);
		setAnalyser(analyser);
	}

	// ********************************************************************************
	// * Public methods *
	// ********************************************************************************

	/** Return the list of corresponding dependency. */
	List<LabelData> getAllDependencies(String targetLabelName) {
		// A missing label gives null, which addDependency turns into an empty list.
		return addDependency(getLabel(targetLabelName), new ArrayList(),
				getGosubs());
	}

	public Analyser getAnalyser() {
		return analyser;
	}

	/** Return the parameter direction of a variable for the selection indicated by selectionLabels. */
	private JbcParameter.Direction getDirection(VariableData variable,
			List<LabelData> selectionLabels, List<LabelData> allLabels) {
		// Variables that are parameters of the parent program start as WRITE outside the
		// selection, since the caller may read them after return.
		VariableAccess outsideSelectionAccess = isParentParameter(variable
				.getNameVariable()) ? VariableAccess.WRITE : VariableAccess.READ;
		VariableAccess insideSelectionAccess = VariableAccess.READ;
		for (Iterator i = variable.iterator(); i.hasNext();) {
			VariableDataPosition position = (VariableDataPosition) i.next();
			if (isLineInSelection(selectionLabels, allLabels, position.line)) {
				insideSelectionAccess = updateVariableAccess(
						position.getIsWrite(), position.getIsUnsafe(),
						insideSelectionAccess);
			} else {
				outsideSelectionAccess = updateVariableAccess(
						position.getIsWrite(), position.getIsUnsafe(),
						outsideSelectionAccess);
			}
		}
		// IN when the selection only reads. OUT when it writes but the outside only reads. INOUT
		// when both sides write or are unsafe.
		JbcParameter.Direction returnedDirection = JbcParameter.Direction.IN;
		if (!insideSelectionAccess.equals(VariableAccess.READ)) {
			if (!outsideSelectionAccess.equals(VariableAccess.READ)) {
				returnedDirection = JbcParameter.Direction.INOUT;
			} else {
				returnedDirection = JbcParameter.Direction.OUT;
			}
		}

		return returnedDirection;
	}

	/** Return all GOSUB in the analysed JBC program. */
	public List<JbcGosub> getGosubs() {
		List<JbcGosub> gosubList = new ArrayList<JbcGosub>();
		// Labels must be sorted by line for getLabelFromLine to map each call site to its
		// enclosing label.
		List<LabelData> orderedLabels = getLabelsByLineNumber();
		for (LabelData currentLabel : orderedLabels) {
			for (Iterator i = currentLabel.iterator(); i.hasNext();) {
				WhereData whereData = (WhereData) i.next();
				// Each reference to currentLabel becomes an edge from the label containing the
				// call line. A reference before the first label gives a null source.
				JbcGosub gosub = new JbcGosub(getLabelFromLine(orderedLabels,
						whereData.line), currentLabel);
				if (!gosubList.contains(gosub)) {
					gosubList.add(gosub);
				}
			}
		}
		return gosubList;
	}

	/** Return gosubs from a specific list of labels. */
	public List<JbcGosub> getGosubs(List<LabelData> labels) {
		List<JbcGosub> gosubList = new ArrayList<JbcGosub>();
		// Sorts the caller's list in place, as getLabelFromLine requires.
		Collections.sort(labels, new LabelDataLineNumberComparator());
		for (LabelData currentLabel : labels) {
			for (Iterator i = currentLabel.iterator(); i.hasNext();) {
				WhereData whereData = (WhereData) i.next();
				JbcGosub gosub = new JbcGosub(getLabelFromLine(labels,
						whereData.line), currentLabel);
				if (!gosubList.contains(gosub)) {
					gosubList.add(gosub);
				}
			}
		}
		return gosubList;
	}

	/** Return dot graph to be read in DOT format */
	public String getLabelDotGraph() {
		StringBuilder builder = new StringBuilder();
		builder.append("digraph \"" + analyser.progName + "\" {" + ls);
		builder.append("\t// Display parameters" + ls);
		builder.append("rankdir=LR;" + ls);
		builder.append("nodesep=0.3;" + ls);
		builder.append("ranksep=0.5;" + ls);
		builder.append("node [fontname=Arial, height=0.2, width=0.2, margin=0.04, fontsize=9];"
				+ ls);
		for (JbcGosub gosub : getGosubs()) {
			// Label names are quoted but not escaped, so a name containing a quote yields invalid
			// DOT.
			builder.append("\"" + gosub.getSourceLabelName() + "\" -> \"" + gosub.getTargetLabelName() + "\""  + ls);
		}
		builder.append("}" + ls);
		return builder.toString();
	}

	/** Return LabelData for a specific label name. */
	public LabelData getLabel(String label) {
		return getAnalyser().getListLabel().getLabelTable()
				.get(label);
	}

	/** Return label from a specific line in a BASIC program */
	public String getLabelNameFromLine(int lineNumber) {
		String returnedLabelName = "";
		for (LabelData label : getLabels()) {
			// Only a line that holds the label itself matches; other lines inside a label's body
			// return "".
			if (label.line == lineNumber) {
				return label.nameLabel;
			}
		}
		return returnedLabelName;
	}

	/** Return all LabelData of the analysed program, in no particular order. **/
	List<LabelData> getLabels() {
		// A new list each call, so callers may sort or alter it freely.
		return new ArrayList(analyser.getListLabel().getLabelTable().values());
	}

	/** Return all LabelData of the analysed program sorted by labelData.line. **/
	List<LabelData> getLabelsByLineNumber() {
		List<LabelData> returnedLabelDataList = getLabels();
		Collections.sort(returnedLabelDataList, new LabelDataLineNumberComparator());
		return returnedLabelDataList;
	}

	/** Return the label a line belongs to; labels must be sorted by line. */
	LabelData getLabelFromLine(List<LabelData> labels, int lineNumber) {
		LabelData resultLabel = null;
		for (LabelData currentLabel : labels) {
			// The last label at or before lineNumber wins. For labels at lines 5 and 20, line 12
			// maps to the first and line 3 maps to null.
			if (currentLabel.line > lineNumber) {
				return resultLabel;
			} else {
				resultLabel = currentLabel;
			}
		}
		return resultLabel;
	}

	/** Return all parameter for a portion of code starting from startLabel. **/
	public List<JbcParameter> getParameters(int lineNumber) {
		return getParameters(getLabelNameFromLine(lineNumber));
	}

	/** Return all parameter for a portion of code starting from startLabel. **/
	public List<JbcParameter> getParameters(String startLabel) {
		List<LabelData> allDependencies = getAllDependencies(startLabel);
		List<LabelData> orderedLabels = getLabelsByLineNumber();
		List<VariableData> variables = getVariablesInSelection(allDependencies,
				orderedLabels);
		return getParameters(allDependencies, orderedLabels, variables);

	}

	/** Return all parameters of a specific selection. */
	List<JbcParameter> getParameters(List<LabelData> selectionLabels,
			List<LabelData> allLabels, List<VariableData> variables) {
		List<JbcParameter> listOfParameters = new ArrayList<JbcParameter>();
		for (VariableData variable : variables) {
			if (isParameter(selectionLabels, allLabels, variable)) {
				JbcParameter parameter = new JbcParameter(variable, getDirection(variable, selectionLabels, allLabels));
				listOfParameters.add(parameter);
			}
		}
		return listOfParameters;
	}

	/** Return variables in the selection */
	List<VariableData> getVariablesInSelection(
			List<LabelData> selectionLabels, List<LabelData> allLabels) {
		List<VariableData> allVariables = new ArrayList(getAnalyser().listVariable
				.getVariableTable().values());
		List<VariableData> variablesInSelection = new ArrayList<VariableData>();
		for (VariableData variable : allVariables) {
			if (isItemUsedInSelection(selectionLabels, allLabels, variable)) {
				if (!variablesInSelection.contains(variable)) {
					variablesInSelection.add(variable);
				}
			}
		}
		return variablesInSelection;
	}

	/** Return dependencies from one label. */
	private List<LabelData> addDependency(LabelData newLabel,
			List<LabelData> listLabel, List<JbcGosub> listGosub) {
		if (newLabel != null) {
			// The contains check stops recursion on cyclic GOSUBs. The start label is always first
			// in the result, which isValidSelection relies on.
			if (!listLabel.contains(newLabel)) {
				listLabel.add(newLabel);
				for (JbcGosub gosub : listGosub) {
					if (gosub.getSourceLabel() != null) {
						if (gosub.getSourceLabel().equals(newLabel)) {
							listLabel = addDependency(gosub.getTargetLabel(),
									listLabel, listGosub);
						}
					}
				}
			}
		}
		return listLabel;
	}

	/** Check whether an item is within the analysed JBC file. */
	boolean isInSameFile(WhereData item) {
		return analyser.progName.equals(item.nameFile);
	}

	/**
	 * Check whether at least one item is used in parent. List of labels shall
	 * have been sorted ! ! !
	 */
	private boolean isItemUsedByParent(List<LabelData> selectionLabels,
			List<LabelData> allLabels, List<? extends WhereData> listItem) {
		boolean atLeastOneItemIsInParent = false;
		for (WhereData item : listItem) {
			// Unlike isItemUsedInSelection, this does not check the file name, so positions from
			// other files also count as parent use.
			if (!isLineInSelection(selectionLabels, allLabels, item.line)) {
				return true;
			}
		}
		return atLeastOneItemIsInParent;
	}

	/** Return whether variable is a parent parameter. */
	private boolean isParentParameter(String variableName) {
		// Relies on Parameter equality by name; the false flag is only what the lookup object is
		// built with.
		return analyser.paramList.contains(analyser.new Parameter(variableName,
				false));
	}

	/** Return true if at least an item in the list is within the selection. */
	boolean isItemUsedInSelection(List<LabelData> selectionLabels,
			List<LabelData> allLabels, List<? extends WhereData> listItem) {
		boolean isAtLeastOneItemIsInSelection = false;
		for (WhereData item : listItem) {
			// Items from included files are ignored because their line numbers refer to another
			// file.
			if (isInSameFile(item)) {
				if (isLineInSelection(selectionLabels, allLabels, item.line)) {
					return true;
				}
			}
		}
		return isAtLeastOneItemIsInSelection;
	}

	/** Check whether line is within selection. */
	boolean isLineInSelection(List<LabelData> selectionLabels,
			List<LabelData> allLabels, int lineNumber) {

		LabelData currentLabel = getLabelFromLine(allLabels, lineNumber);
		boolean isInSelection = false;

		// Lines before the first label belong to no label and are never in a selection.
		if (currentLabel != null)
			isInSelection = selectionLabels.contains(currentLabel);

		return isInSelection;
	}

	/** Check whether a variable is a parameter from the parent. */
	boolean isParameter(List<LabelData> selectionLabels,
			List<LabelData> allLabels, VariableData variable) {
		boolean isAParameter = false;
		// Common and constant variables are never parameters
		if (!variable.isCommon() && !variable.isConstant()) {
			// Check whether used in selection
			if (isItemUsedInSelection(selectionLabels, allLabels, variable)) {
				// Check whether a parameter is related to the variable (this
				// check is not perfect as it doesn't differentiate INOUT
				// from OUT)
				isAParameter = isParentParameter(variable.getNameVariable())
						|| isItemUsedByParent(selectionLabels, allLabels,
								variable);
			}
		}
		return isAParameter;
	}

	/** check whether Analyser is ok */
	boolean isAnalyserWithGoto(Analyser analyser) {
		return analyser.aGoto;
	}

	boolean isAnalyserWithOnGoto(Analyser analyser) {
		return analyser.aOnGoto;
	}

	boolean isAnalyserWithReturnTo(Analyser analyser) {
		return analyser.aReturnTo;
	}

	boolean isAnalyserWithFatalError(Analyser analyser) {
		return analyser.withFatal;
	}

	/** Is program compatible with automatic program splitter? */
	public boolean isValidAnalyser() {
		// GOTO, ON GOTO, RETURN TO and fatal errors make label-based splitting unreliable, so any
		// one of them rejects the program.
		return analyser != null && !isAnalyserWithGoto(analyser)
				&& !isAnalyserWithOnGoto(analyser)
				&& !isAnalyserWithReturnTo(analyser)
				&& !isAnalyserWithFatalError(analyser);
	}

	/** Check whether a selection of labels is valid. */
	@SuppressWarnings("unchecked")
	private boolean isValidSelection(List<LabelData> selectionLabels) {
		boolean isValidLabelSelection = true;
		List<JbcGosub> gosubs = getGosubs();
		if (selectionLabels != null && selectionLabels.size() > 0) {
			// Index 0 is the start label, because addDependency always adds the start label first.
			LabelData startLabel = selectionLabels.get(0);
			// If there is a gosub originating from outside, check whether it points to inside of the selectionLabels.
			for (JbcGosub gosub : gosubs) {
				if (!selectionLabels.contains(gosub.getSourceLabel())) {
					// Entering the selection from outside is allowed only through the start label;
					// a jump to any other selected label would break once that code moves into a
					// separate subroutine.
					if (!startLabel.equals(gosub.getTargetLabel()) && selectionLabels.contains(gosub.getTargetLabel())) {
						return false;
					}
				}
			}
		}
		return isValidLabelSelection;
	}

	public boolean isValidSelection(String startLabel) {
		// An unknown label is rejected before computing dependencies, since an empty list would
		// otherwise count as valid.
		return getAnalyser().getListLabel().getLabelTable()
				.containsKey(startLabel)
				&& isValidSelection(getAllDependencies(startLabel));
	}

	public boolean isValidSelection(int lineNumber) {
		// A line without a label gives "", which is valid only if a label with an empty name
		// exists.
		return isValidSelection(getLabelNameFromLine(lineNumber));
	}

	// *** Private methods ***

	/** Over ride current analyser only if analyser valid. */
	private void setAnalyser(Analyser newAnalyser)
			throws ExceptionInInitializerError {
		if (newAnalyser == null) {
			// No analyser
			throw new ExceptionInInitializerError("Analyser is null!");
		} else if (isAnalyserWithFatalError(newAnalyser)) {
			// Fatality!
			throw new ExceptionInInitializerError(
					"Source code has Fatal Errors!");
		} else {
			// No fatal error
			analyser = newAnalyser;
		}
	}

	/** Contain the reference of the current variable access (read / unsafe /
	 * write). */
	public enum VariableAccess {
		READ, UNSAFE, WRITE
	};

	/** Return best access between write unsafe/read. */
	private VariableAccess updateVariableAccess(boolean isWrite, boolean isUnsafe,
			VariableAccess currentVariableAccess) {
		// Priority is WRITE over UNSAFE over READ, and once WRITE is reached it is kept. For
		// example, READ then unsafe gives UNSAFE, and then a write gives WRITE.
		if (isWrite) {
			return VariableAccess.WRITE;
		} else if (currentVariableAccess.equals(VariableAccess.WRITE)) {
			return currentVariableAccess;
		} else if (isUnsafe) {
			return VariableAccess.UNSAFE;
		}
		return currentVariableAccess;
	}

}

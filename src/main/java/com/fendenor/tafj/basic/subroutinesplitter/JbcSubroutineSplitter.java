package com.fendenor.tafj.basic.subroutinesplitter;

import com.fendenor.tafj.basic.Analyser;
import com.fendenor.tafj.basic.intern.EquateData;
import com.fendenor.tafj.basic.intern.LabelData;
import com.fendenor.tafj.basic.intern.VariableData;
import com.fendenor.tafj.basic.intern.WhereData;
import com.fendenor.tafj.component.ComponentData;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Produces a child subroutine from one label and the labels reachable from it, plus the parent
 * source with calls to that label rewritten as a CALL. Construction fails on GOTO, ON GOTO, RETURN
 * TO or a label that does not validate.
 */
public class JbcSubroutineSplitter extends JbcSubroutineAnalyser
{

	private String childSubroutineName = null;
	private String labelName = null;
	
	/**
	 * Create the JBC subroutine splitter.
	 * 
	 * @param anAnalyser	The analyser object
	 * @param aSourceFile	The source file
	 * @param aLineNumber	The label at this line number.
	 */
	public JbcSubroutineSplitter(Analyser anAnalyser, File aSourceFile, int aLineNumber)
	{
		super(anAnalyser, aSourceFile);
		checkAnalyser(anAnalyser);
		// Runs after checkAnalyser, so a source that fails the check never has its label looked
		// up.
		initialiseLabelName(getLabelNameFromLine(aLineNumber));
	}

	public JbcSubroutineSplitter(Analyser anAnalyser, File aSourceFile, List<String> someLines, int aLineNumber)
	{
		super(anAnalyser, aSourceFile, someLines);
		checkAnalyser(anAnalyser);
		initialiseLabelName(getLabelNameFromLine(aLineNumber));
	}

	/**
	 * Create the JBC subroutine splitter.
	 * 
	 * @param anAnalyser	The analyser object
	 * @param aSourceFile	The source file
	 * @param aLabel		The label name.
	 */
	public JbcSubroutineSplitter(Analyser anAnalyser, File aSourceFile, String aLabel)
	{
		super(anAnalyser, aSourceFile);
		checkAnalyser(anAnalyser);
		initialiseLabelName(aLabel);
	}

	public JbcSubroutineSplitter(Analyser anAnalyser, File aSourceFile, List<String> someLines, String aLabel)
	{
		super(anAnalyser, aSourceFile, someLines);
		checkAnalyser(anAnalyser);
		initialiseLabelName(aLabel);
	}

	/**
	 * Create the JBC subroutine splitter.
	 * 
	 * @param anAnalyser	The analyser object
	 * @param aSourceFile	The source file
	 * @param aLineNumber	The label at this line number.
	 * @param aSubroutineName	The child subroutine name.
	 */
	public JbcSubroutineSplitter(Analyser anAnalyser, File aSourceFile, int aLineNumber, String aSubroutineName)
	{
		// The delegated constructor already ran checkAnalyser, so this second call repeats the
		// same check before the name is set.
		this(anAnalyser, aSourceFile, aLineNumber);
		checkAnalyser(anAnalyser);
		setChildSubroutineName(aSubroutineName);
	}

	/**
	 * Create the JBC subroutine splitter.
	 * 
	 * @param anAnalyser	The analyser object
	 * @param aSourceFile	The source file
	 * @param someLines		List of lines in the source file.
	 * @param aLineNumber	The label at this line number.
	 * @param aSubroutineName	The child subroutine name.
	 */
	public JbcSubroutineSplitter(Analyser anAnalyser, File aSourceFile, List<String> someLines, int aLineNumber, String aSubroutineName)
	{
		this(anAnalyser, aSourceFile, someLines, aLineNumber);
		checkAnalyser(anAnalyser);
		setChildSubroutineName(aSubroutineName);
	}

	/**
	 * Create the JBC subroutine splitter.
	 * 
	 * @param anAnalyser	The analyser object
	 * @param aSourceFile	The source file
	 * @param aLabel		The label name. 
	 * @param aSubroutineName	The child subroutine name.
	 */
	public JbcSubroutineSplitter(Analyser anAnalyser, File aSourceFile, String aLabel, String aSubroutineName)
	{
		this(anAnalyser, aSourceFile, aLabel);
		checkAnalyser(anAnalyser);
		setChildSubroutineName(aSubroutineName);
	}

	/**
	 * Create the JBC subroutine splitter.
	 * 
	 * @param anAnalyser	The analyser object
	 * @param aSourceFile	The source file
	 * @param someLines		List of lines in the source file.
	 * @param aLabel		The label name. 
	 * @param aSubroutineName	The child subroutine name.
	 */
	public JbcSubroutineSplitter(Analyser anAnalyser, File aSourceFile, List<String> someLines, String aLabel, String aSubroutineName)
	{
		this(anAnalyser, aSourceFile, someLines, aLabel);
		checkAnalyser(anAnalyser);
		setChildSubroutineName(aSubroutineName);
	}

	/**
	 * Check the integrity of the source code.
	 * 
	 * @param anAnalyser
	 */
	private void checkAnalyser(Analyser anAnalyser)
	{
		if (isAnalyserWithGoto(anAnalyser))
		{
			// Each of these constructs could jump across the selected block, so splitting is
			// refused up front rather than producing broken code.
			throw new ExceptionInInitializerError("Source code has a GOTO!");
		}
		if (isAnalyserWithOnGoto(anAnalyser))
		{
			throw new ExceptionInInitializerError("Source code has an ON GOTO!");
		}
		if (isAnalyserWithReturnTo(anAnalyser))
		{
			throw new ExceptionInInitializerError("Source code has a RETURN TO!");
		}
	}

	/**
	 * Get all dependencies of the selected label.
	 * 
	 * @return	The list of LabelData objects that are reachable from the selected label.
	 */
	private List<LabelData> getAllDependencies()
	{
		return this.getAllDependencies(getLabelName());
	}

	/**
	 * Produce the text for the new child subroutine.
	 * 
	 * @return	The text contents of the child subroutine.
	 */
	public List<String> getChildSubroutine()
	{
		return this.getChildSubroutine(null);
	}
	
	/**
	 * Produce the text for the new child subroutine.
	 * 
	 * @param someParameters	List of parameters that the child subroutine will use. If null, they are auto generated.
	 * @return	The text contents of the child subroutine.
	 */
	public List<String> getChildSubroutine(List<JbcParameter> someParameters)
	{
		List<String> subRoutine = new ArrayList<String>();

		// Get all who is in the selection.
		List<LabelData> labels = getLabelsByLineNumber();
		List<LabelData> dependencies = getAllDependencies();
		List<VariableData> usedVariables = getVariablesInSelection(dependencies, labels);
		List<EquateData> usedEquates = getEquatesInSelection(dependencies, labels);

		// Item arrays.
		List<VariableData> commons = getCommons(usedVariables);
		List<JbcParameter> parameters = someParameters;
		// Null means derive parameters from the selection; pass the same list to
		// getParentSubroutine to keep both signatures in step.
		if (parameters == null)
		{
			parameters = getParameters(dependencies, labels, usedVariables);
		}
		List<String> insertList = getInsertList(usedEquates, commons);

		Analyser analyser = getAnalyser();
		String packageBasic = analyser.getPackageBasic();
		// An empty package name is treated like null and no $PACKAGE line is written.
		if (packageBasic != null && !packageBasic.equals(""))
		{
			subRoutine.add("$PACKAGE " + packageBasic);
		}

		subRoutine.add("SUBROUTINE " + getSubroutineSignature(parameters));
		subRoutine.add("*---------------------------------------------------------------*");
		subRoutine.add("* Parameters:");
		for (JbcParameter param : parameters)
		{
			subRoutine.add("*   - " + param.toString());
		}

		if (!commons.isEmpty())
			subRoutine.add("* Commons:");
		for (VariableData variable : commons)
		{
			subRoutine.add("*   - " + variable.nameVariable);
		}

		subRoutine.add("* Local:");
		for (VariableData variable : usedVariables)
		{
			// Commons and parameters are already listed above, so only the remaining variables
			// count as local.
			if (!variable.isCommon() && !isParameter(dependencies, labels, variable))
			{
				subRoutine.add("*   - " + variable.nameVariable);
			}
		}

		if (!usedEquates.isEmpty())
			subRoutine.add("* Equates:");
		for (EquateData equate : usedEquates)
		{
			subRoutine.add("*   - " + equate.nameEquate);
		}
		subRoutine.add("*---------------------------------------------------------------*");

		List<String> usedComponents = getUsedComponentsInSelection(dependencies, labels, new ArrayList<ComponentData>(analyser.listComponent.values()));
		if (usedComponents != null && !usedComponents.isEmpty())
		{
			subRoutine.add("* Used Components:");
			for (String comp : usedComponents)
			{
				// The names "self" and empty are never written as $USING, but the heading is still
				// written if they are the only ones.
				if (!comp.equals("self") && !comp.equals(""))
					subRoutine.add("   $USING " + comp);
			}
			subRoutine.add("*---------------------------------------------------------------*");
		}

		if (!insertList.isEmpty())
		{
			subRoutine.add("* Inserts:");
			for (String item : insertList)
			{
				subRoutine.add("   $INSERT " + item);
			}
			subRoutine.add("*---------------------------------------------------------------*");
		}

		// Initialise runs before the label so OUT parameters start empty on every call.
		subRoutine.add("   GOSUB Initialise");
		subRoutine.add("   GOSUB " + getLabelName());
		subRoutine.add("RETURN");
		subRoutine.add("*---------------------------------------------------------------*");

		// Placeholder for putting 'initialise' logic in here.
		subRoutine.add("Initialise:");
		subRoutine.add("* Initialisation happens here");
		for(JbcParameter parameter:parameters)
		{
			// Only OUT parameters are cleared; IN values keep what the caller passed in.
			if (parameter.getDirection().equals(JbcParameter.Direction.OUT))
			{
				if (parameter.getVariableData().isArray)
				{
					subRoutine.add("    MAT " + parameter.getVariableName() + " = ''");
				}
				else
				{
					subRoutine.add("    " + parameter.getVariableName() + " = ''");
				}
			}
		}
		subRoutine.add("RETURN");
		subRoutine.add("*---------------------------------------------------------------*");

		// Go through each line.
		int currentLineNumber = 1;
		for (String line : getFileContents())
		{
			if (isLineInSelection(dependencies, labels, currentLineNumber))
			{
				subRoutine.add(line);
			}
			currentLineNumber++;
		}

		return subRoutine;
	}

	public String getChildSubroutineName()
	{
		// With no explicit name the child is named program plus label, for example "PROG.DoWork"
		// from program PROG and label DoWork.
		if (childSubroutineName == null)
			return getAnalyser().progName + "." + getLabelName();
		return childSubroutineName;
	}

	/**
	 * Get the insert file name that contains this item.
	 * 
	 * @param aCommon
	 * @return	The insert file name.
	 */
	private String getCommonInsertName(VariableData aCommon)
	{
		String commonName = null;
		WhereData wd = null;

		for (Iterator<WhereData> iterator = aCommon.whereCommon.iterator(); iterator.hasNext();)
		{
			wd = iterator.next();

			if (!isInSameFile(wd))
			{
				commonName = wd.nameFile;
				break;
			}
		}

		return commonName;
	}

	/**
	 * Retrieve the list of commons from the list passed in.
	 * 
	 * @param someVariables	The list
	 * @return	The list of common variables.
	 */
	private List<VariableData> getCommons(List<VariableData> someVariables)
	{
		List<VariableData> commons = new ArrayList<VariableData>();
		for (VariableData variable : someVariables)
		{
			if (variable != null)
			{
				if (variable.isCommon())
				{
					if (!commons.contains(variable))
					{
						commons.add(variable);
					}
				}

			}
		}
		return commons;
	}

	/**
	 * Get the EQUATE's that are in the selection.
	 * 
	 * @param someDependencies	List of dependent labels.
	 * @param someLabels			List of labels in the program.
	 * @return	The list of EQUATE's used in the selection.
	 */
	private List<EquateData> getEquatesInSelection(List<LabelData> someDependencies, List<LabelData> someLabels)
	{
		Hashtable<String, EquateData> allEquates = getAnalyser().getListEquate().getEquateTable();
		List<EquateData> usedEquates = new ArrayList<EquateData>();
		EquateData equate = null;

		for (Iterator<String> iterator = allEquates.keySet().iterator(); iterator.hasNext();)
		{
			equate = allEquates.get(iterator.next());
			if (isItemUsedInSelection(someDependencies, someLabels, equate))
			{
				if (!usedEquates.contains(equate))
				{
					usedEquates.add(equate);
				}
			}
		}

		return usedEquates;
	}

	/**
	 * Creates the Insert Statements needed in the child subroutine.
	 * 
	 * @param someEquates		List of Equate's
	 * @param someCommons		List of Common's
	 * @return	The list of statements.
	 */
	private List<String> getInsertList(List<EquateData> someEquates, List<VariableData> someCommons)
	{
		List<String> insertList = new ArrayList<String>();

		// Put commons first.
		for (VariableData common : someCommons)
		{
			String insertFile = getCommonInsertName(common);
			if (insertFile != null)
			{
				if (!insertList.contains(insertFile))
				{
					insertList.add(insertFile);
				}
			}
		}
		
		// Now put the equates.
		for (EquateData equate : someEquates)
		{
			if (equate.nameFile != null)
			{
				if (!insertList.contains(equate.nameFile))
				{
					insertList.add(equate.nameFile);
				}
			}
		}

		return insertList;
	}
	
	/**
	 * Get label from the LabelData object for this class.
	 * 
	 * @return	The label data
	 */
	public LabelData getLabel()
	{
		return getLabel(getLabelName());
	}

	public String getLabelName()
	{
		return labelName;
	}

	/**
	 * Get the parameters for the label.
	 * 
	 * @return	The list of parameters.
	 */
	public List<JbcParameter> getParameters()
	{
		return getParameters(getLabelName());
	}

	/**
	 * Get the parent subroutine - original source code with the label replaced with the child subroutine.
	 * 
	 * @return	The original source with label replaced.
	 */
	public List<String> getParentSubroutine()
	{
		return getParentSubroutine(null);
	}
	
	/**
	 * Get the parent subroutine - original source code with the label replaced with the child subroutine.
	 * 
	 * @return	The original source with label replaced.
	 */
	public List<String> getParentSubroutine(List<JbcParameter> someParameters)
	{
		List<String> fileContents = new ArrayList<String>();

		List<LabelData> labels = getLabelsByLineNumber();
		List<LabelData> dependencies = getAllDependencies();

		String subText = null;
		List<VariableData> usedVariables = getVariablesInSelection(dependencies, labels);
		List<JbcParameter> parameters = someParameters;
		if (parameters == null)
		{
			parameters = getParameters(dependencies, labels, usedVariables);
		}
		subText = "CALL " + getSubroutineSignature(parameters);
		
		LabelData label = getLabel();
		// When the label is the first one in the program, the code falls through into it without a
		// GOSUB, so its own label line is replaced with the CALL instead.
		boolean isFirstLabel = (labels.indexOf(label) == 0);

		// Go through each line.
		int currentLineNumber = 1;
		for (String line : getFileContents())
		{
			// Selected lines move to the child and are left out of the parent.
			if (!isLineInSelection(dependencies, labels, currentLineNumber) || (isFirstLabel && currentLineNumber == label.line))
			{
				// A GOSUB on this line is rewritten; a line that uses the label in another way is
				// kept unchanged.
				if (isUsedOnLine(label, currentLineNumber))
				{
					line = replaceGosub(line, getLabelName(), subText);
				}
				else if (isFirstLabel && currentLineNumber == label.line)
				{
					line = line.replace(getLabelName() + ":", subText);
				}
				fileContents.add(line);
			}
			currentLineNumber++;
		}

		return fileContents;
	}

	/**
	 * Get the signature for the subroutine.
	 * 
	 * @return	The signature text.
	 */
	private String getSubroutineSignature(List<JbcParameter> someParameters)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(getChildSubroutineName() + "(");
		Iterator<JbcParameter> iter = someParameters.iterator();
		while (iter.hasNext())
		{
			JbcParameter parameter = iter.next();
			// Array parameters get a MAT prefix, e.g. "PROG.X(MAT TBL, Y)".
			if (parameter.getVariableData().isArray)
				buffer.append("MAT ");
			buffer.append(parameter.getVariableName());
			if (iter.hasNext())
				buffer.append(", ");
		}
		buffer.append(")");

		return buffer.toString();
	}

	/**
	 * Get the Components that are used in the code selection
	 * 
	 * @param someDependencies List of dependent labels.
	 * @param someLabels List of labels in the program.
	 * @param someComponents The list of Component's used in the program.
	 * @return The list of Component names used in the selection.
	 */
	private List<String> getUsedComponentsInSelection(List<LabelData> someDependencies, List<LabelData> someLabels, List<ComponentData> someComponents)
	{
		List<String> componentNames = new ArrayList<String>();
		for (ComponentData component : someComponents)
		{
			if (isItemUsedInSelection(someDependencies, someLabels, component))
			{
				if (!componentNames.contains(component.getName()))
				{
					componentNames.add(component.getName());
				}
			}
		}

		return componentNames;
	}

	/**
	 * Initialise the label name if valid.
	 * 
	 * @param aLabel
	 */
	private void initialiseLabelName(String aLabel)
	{
		if (!setLabelName(aLabel))
		{
			throw new ExceptionInInitializerError("Label not valid : " + aLabel);
		}
	}

	/**
	 * Determine if the given label is used on the given line number.
	 * 
	 * @param aLabel	The label
	 * @param aLineNumber	The line number.
	 * @return	true if used; otherwise false.
	 */
	private boolean isUsedOnLine(LabelData aLabel, int aLineNumber)
	{
		boolean usedLabel = false;
		for (Iterator<WhereData> labelIter = aLabel.iterator(); labelIter.hasNext();)
		{
			WhereData whereData = labelIter.next();
			if (whereData.getLine() == aLineNumber)
			{
				usedLabel = true;
				break;
			}
		}
		return usedLabel;
	}

	/**
	 * Get the replacement gosub string to encompass all potential GOSUB statements to the given label.
	 * & replace it with the subText
	 * 
	 * @param aLine
	 * @return	The line with the GOSUB replaced.
	 */
	private String replaceGosub(String aLine, String aLabelName, String subText)
	{
		String foundText = aLine;

		// The form with a trailing colon is tried first; otherwise plain replacement would leave a
		// stray ":" after the CALL.
		String speechMark = "GOSUB " + aLabelName;
		// Matching stops at the end of the label name, so "GOSUB A" does not match inside "GOSUB AB".
		if (aLine.contains(speechMark + ":"))
		{
			foundText = aLine.replace(speechMark + ":", subText);
		}
		else if (aLine.contains(speechMark))
		{
			foundText = aLine.replaceAll(Pattern.quote(speechMark) + "(?![\\w.$])", Matcher.quoteReplacement(subText));
		}

		return foundText;
	}

	public void setChildSubroutineName(String childSubroutineName)
	{
		this.childSubroutineName = childSubroutineName;
	}

	/**
	 * Returns false and keeps the previous name when the label is not a valid selection.
	 */
	public boolean setLabelName(String aLabelName)
	{
		boolean isValid = isValidSelection(aLabelName);
		if (isValid)
		{
			this.labelName = aLabelName;
		}
		return isValid;
	}

}

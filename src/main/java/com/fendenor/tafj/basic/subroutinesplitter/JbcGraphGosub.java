/*
 * Command-line driver that parses a Basic file and reports on splitting it at a chosen line. It
 * prints the label at that line, a DOT graph of GOSUB edges, whether the selection is valid, and a
 * parameter preview. It then prints the child and parent subroutines built by the splitter.
 * Analyser problems and flags are printed last, or after any exception together with the raw
 * arguments.
 */
package com.fendenor.tafj.basic.subroutinesplitter;

import com.fendenor.tafj.basic.Analyser;
import com.fendenor.tafj.basic.intern.ProblemData;

import java.io.File;
import java.util.Iterator;

public class JbcGraphGosub {

	public final static String ls = System.getProperty("line.separator");

	public static void main(String[] args) {
		// Declared outside the try so the catch block can still print problems the parser recorded
		// before a later step failed.
		Analyser analyser = null;
		try {
			File basicFile;
			Integer lineSelection;
			
			basicFile = null;
			lineSelection = null;
			// Any "-cf" argument is skipped. The first other argument is the file and the second
			// is the line number; further ones are ignored. With only one such argument,
			// lineSelection stays null and the first intValue call throws into the catch.
			for (int i = 0; i < args.length; i++) {
				if (!args[i].equals("-cf")) {
					if (basicFile == null) {
						basicFile = new File(args[i]);
					} else if (lineSelection == null) {
						lineSelection = new Integer(args[i]);
					}
				}
			}

			// Create analyser from BASIC file
			TafjAnalyserFactory analyserFactory = new TafjAnalyserFactory();
			analyser = analyserFactory.createAnalyser(basicFile);
			JbcSubroutineAnalyser subroutineAnalyser = new JbcSubroutineAnalyser(
					analyser, basicFile);
			System.out
					.println("********************************************************************************************************************");
			System.out.println("Line is : " + lineSelection);
			System.out.println("Label name is : "
					+ subroutineAnalyser.getLabelNameFromLine(lineSelection
							.intValue()));
			System.out
					.println("********************************************************************************************************************");
			System.out.println(subroutineAnalyser.getLabelDotGraph());
			System.out
					.println("********************************************************************************************************************");
			// Selections start at the label beginning exactly on lineSelection. The check fails if
			// no label starts there, or if a GOSUB from outside the label's dependency closure
			// enters it anywhere but that start label.
			if (subroutineAnalyser.isValidSelection(lineSelection.intValue())) {
				System.out.println("Valid selection");
			} else {
				System.out.println("Not a valid selection!");
			}
			System.out
					.println("********************************************************************************************************************");
			System.out.println("Parameter preview...");
			// Each parameter prints as direction then name, for example "IN X" or "INOUT Y".
			for (JbcParameter p : subroutineAnalyser
					.getParameters(lineSelection.intValue())) {
				System.out.println("--->" + p.toString());
			}
			System.out
					.println("********************************************************************************************************************");

			// Split subroutine based on lineSelection.
			JbcSubroutineSplitter subroutineSplitter = new JbcSubroutineSplitter(
					analyser, basicFile,
					lineSelection.intValue());
			// The splitter gets its own analyser and file, and runs whatever validity result was
			// printed above.
			for (String content : subroutineSplitter.getChildSubroutine()) {
				System.out.println(content);
			}
			System.out
					.println("********************************************************************************************************************");
			for (String content : subroutineSplitter.getParentSubroutine()) {
				System.out.println(content);
			}
			System.out
					.println("********************************************************************************************************************");

			printProblems(analyser);

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("");
			System.out.println("Arguments are :");
			for (int i = 0; i < args.length; i++) {
				System.out.println(args[i]);
			}
			printProblems(analyser);
		}
		
	}

	/**
	 * Null-checked because the exception path can reach here before createAnalyser returned.
	 */
	private static void printProblems(Analyser analyser) {
		if (analyser != null) {
			for (Iterator iter = analyser.listProblem.iterator(); iter
					.hasNext();) {
				ProblemData problem = (ProblemData) iter.next();
				System.out.println(problem.description);
			}
			// GOTO, ON GOTO and RETURN TO are the flags that make
			// JbcSubroutineAnalyser.isValidAnalyser return false.
			if (analyser.aGoto)
				System.out.println("There are GOTOs!");

			if (analyser.aOnGoto)
				System.out.println("There are ON GOTOs!");

			if (analyser.aReturnTo)
				System.out.println("There are RETURN TOs!");

			if (analyser.aBadLabel)
				System.out.println("There are BAD LABELs!");

			System.out.println("Grammar level used is "
					+ analyser.getGrammarLevel());
		}
	}

}

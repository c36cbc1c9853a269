package com.fendenor.tafj.javadoc;

/**
 * Entry point of a "*.javadoc.jar" written by JavadocGenerator or JavadocMerger: "java -jar
 * X.javadoc.jar" writes the pages of the data.javadoc the jar holds into the folder "X.javadoc"
 * next to it. The optional arguments are those of WebSiteGenerator: the output folder, then a
 * javadoc jar to read instead.
 */
public class Main {

	public static void main(String[] args) throws Exception {
		WebSiteGenerator generator = new WebSiteGenerator(args);
		generator.doIt();
		// Printed whenever doIt returns, which also happens when data.javadoc could not be opened
		// and no page was written.
		System.out.println("Javadoc written to " + new java.io.File(generator.javaDocDir, "index.html").getAbsolutePath());
	}
}

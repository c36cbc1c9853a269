/*
 * Builds a static HTML documentation site from a serialized map of package names to class
 * descriptions. doIt reads that map from a data.javadoc resource, on the classpath or in an
 * external jar, and stores each package's sorted class list in the shared packages field. It then
 * expands text templates from /javadocTemplates into files under javaDocDir. A template line that
 * starts with the iteration marker goes to processIter, which writes the rest of the line once per
 * class, package or method and fills its angle-bracket placeholders through processOneClass or
 * processOneMethod; every other line is copied unchanged. Root pages are written first, then
 * per-package pages, then one page per class, then an image, and all of these steps read packages,
 * so the map must be loaded before them.
 */
package com.fendenor.tafj.javadoc;

import com.fendenor.tafj.common.TAFJSystem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class WebSiteGenerator {

    /**
     * Output root; every generated file and package subdirectory is created beneath it. Final, so
     * it is set exactly once by whichever constructor runs.
     */
    final File javaDocDir;

    /**
     * Package name mapped to that package's classes, with names kept in natural order by the
     * TreeMap and each list sorted in doIt(InputStream). An entry whose getName() is null stands
     * for the package itself and holds its description; the page steps either skip such entries or
     * use them for package-level text.
     */
    SortedMap<String, List<JavadocClass>> packages = new TreeMap<String, List<JavadocClass>>();

    /**
     * Used only once, in the static initializer of info below.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("E MMM dd HH:mm:ss z yyyy");

    /**
     * Built once when the class loads, so every page written in one run carries the same
     * timestamp; it is written by the Info iteration.
     */
    private static String info = "<!-- Fendenor T24 API. Generated on " + dateFormat.format(new Date()) + " -->";

    /**
     * Optional jar that holds data.javadoc, taken from the second argument; while it is null the
     * data is read from the classpath.
     */
    private File externalJar = null;

    /**
     * Arguments are an optional output directory, then an optional jar path. Any exception from
     * generation is printed and main returns normally.
     */
    public static void main(String[] args) {
        try {
            new WebSiteGenerator(args).doIt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Neither creates the directory nor sets externalJar, so doIt reads data.javadoc from the
     * classpath.
     */
    protected WebSiteGenerator(File javaDocDir) {
        this.javaDocDir = javaDocDir;
    }

    /**
     * With no arguments the output directory is worked out from where this class was loaded. For a
     * jar, getFile() gives something like "file:/opt/gen.jar!/pkg/WebSiteGenerator.class". Cutting
     * at '!' leaves "file:/opt/gen.jar", dropping ".jar" leaves "file:/opt/gen", and dropping
     * "file:" leaves "/opt/gen". The pages then go to a directory beside the jar that bears the
     * jar's name.
     */
    protected WebSiteGenerator(String args[]) {
        if (args.length > 0) {
            javaDocDir = new File(args[0]);
        } else {
            URL file = null;
            // The simple name is needed because getResource resolves a name without a leading
            // slash against this class's own package.
            java.lang.Class clazz = this.getClass();
            String className = clazz.getName();
            int idx = className.lastIndexOf(".");
            if (idx > -1) {
                className = className.substring(idx + 1);
            }
            String pathName = clazz.getResource(className + ".class").getFile();
            idx = pathName.indexOf("!");
            if (idx > -1) {
                pathName = pathName.substring(0, idx);
            }
            if (pathName.endsWith(".jar")) {
                pathName = pathName.substring(0, pathName.length() - ".jar".length());
            }
            if (pathName.startsWith("file:")) {
                pathName = pathName.substring(5);
            }

            try {
                // Rebuilding a file URL and reading getFile() back turns the string into a plain
                // filesystem path.
                file = new URL("file://" + pathName);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            javaDocDir = new File(file.getFile());
        }
        // Created before any page is written; mkdirs also creates missing parents and leaves an
        // existing directory as it is.
        javaDocDir.mkdirs();

        // A missing jar ends the JVM with status 1 before any page is written, although the output
        // directory already exists by then.
        if (args.length > 1) {
            externalJar = new File(args[1]);
            if (!externalJar.exists()) {
                System.out.println(externalJar.getAbsolutePath() + " do not exist.");
                System.exit(1);
            }
        }
    }

    /**
     * Opens the data stream and hands it to doIt(InputStream). If opening fails, the error is
     * logged and printed, the jar is closed and no page is written.
     */
    protected void doIt() throws Exception {
        InputStream is = null;
        JarFile jar = null;
        try {
            if (externalJar != null) {
                jar = new JarFile(externalJar);
                // JarFile looks the entry up by its name, so a new JarEntry that carries only the
                // name is enough to read it.
                JarEntry entry = new JarEntry("data.javadoc");
                is = jar.getInputStream(entry);
            } else {
                is = getClass().getResource("/data.javadoc").openStream();
            }
        } catch (Exception e) {
            // A classpath resource that cannot be found makes getResource return null, and the
            // NullPointerException from openStream also lands here.
            TAFJSystem.getInstance().getDefaultLogger().error("Failed to process 'data.javadoc'", e);
            e.printStackTrace();
            if (jar != null) {
                jar.close();
            }
            return;
        }
        // The jar is closed only after the whole site has been generated from its stream.
        doIt(is);
        if (jar != null) {
            jar.close();
        }
    }

    /**
     * Loads the map and then writes every page in a fixed order. A failure to read the map is
     * printed but does not stop generation: the pages are still produced from whatever packages
     * holds, so on a first load every iteration line expands to nothing.
     */
    protected void doIt(InputStream is) throws Exception {

        ObjectInputStream ois = null;
        try {
            // The stream must hold one serialized SortedMap of package name to a List of
            // JavadocClass. The cast is unchecked, so a wrong element type only shows up later,
            // when an element is used.
            ois = new ObjectInputStream(is);
            @SuppressWarnings("unchecked")
            SortedMap<String, List<JavadocClass>> rawPackages = (SortedMap<String, List<JavadocClass>>) ois
                    .readObject();
            Iterator<String> iterator = rawPackages.keySet().iterator();
            while (iterator.hasNext()) {
                String packageName = iterator.next();
                // Each list is copied into a new ArrayList before sorting, so the deserialized
                // list is left as it is. The copies are keyed into packages, which orders package
                // names naturally.
                List<JavadocClass> classes = new ArrayList<JavadocClass>();
                classes.addAll(rawPackages.get(packageName));
                Collections.sort(classes);
                packages.put(packageName, classes);
            }

        } catch (Exception e) {
            System.out.println("No javaDoc informations available in '" + javaDocDir.getAbsolutePath() + "' ?");
            e.printStackTrace();

        } finally {
            // Closing the ObjectInputStream also closes the stream it wraps.
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    // nothing to do here
                }
            }
        }

        // Root pages get no class list and no root path. Their templates can therefore use only
        // Info, All, Packages, PackagesSplit and AlphabeticClasses; an iteration that reads the
        // classes argument fails, and processFile's catch drops the rest of that page.
        processFile("allclasses-frame.html");
        processFile("allclasses-noframe.html");
        processFile("constant-values.html");
        processFile("deprecated-list.html");
        processFile("help-doc.html");
        processFile("index-all.html");
        processFile("index.html");
        processFile("overview-frame.html");
        processFile("overview-summary.html");
        processFile("overview-tree.html");
        // Files that are not HTML go through the same line copy, and any line without the marker
        // is written unchanged.
        processFile("package-list");
        processFile("script.js");
        processFile("stylesheet.css");

        // Each call writes one file of that name into every package's directory.
        processPackages("package-frame.html");
        processPackages("package-summary.html");
        processPackages("package-tree.html");

        // One template serves every named class and yields one file per class.
        processClasses("_classTemplate.html");

        // Copied byte by byte, because line processing through a Reader would damage binary data.
        copyImage("img.png");
    }

    /**
     * Copies a template resource into the output root byte for byte, with no placeholder
     * processing.
     */
    private void copyImage(String fileTemplateName) {

        URL url = getClass().getResource("/javadocTemplates/" + fileTemplateName);
        InputStream is = null;
        try {
            is = url.openStream();
        } catch (IOException e) {
            TAFJSystem.getInstance().getDefaultLogger().error("Failed to process '" + fileTemplateName + "'", e);
            e.printStackTrace();
            return;
        }

        BufferedInputStream reader = null;
        BufferedOutputStream writer = null;

        try {
            reader = new BufferedInputStream(is);
            writer = new BufferedOutputStream(new FileOutputStream(new File(javaDocDir, fileTemplateName)));
            int i = 0;
            // read() returns -1 at end of stream; each byte in between is passed on as it is, and
            // both buffers keep this per-byte loop cheap.
            while ((i = reader.read()) >= 0) {
                writer.write(i);
            }
        } catch (Exception e) {

        } finally {
            // Flushed and closed in finally, so whatever was copied before a failure still reaches
            // the file; close errors are ignored.
            if (writer != null) {
                try {
                    writer.flush();
                } catch (IOException e) {
                    // do nothing here
                }
                try {
                    writer.close();
                } catch (IOException e) {
                    // do nothing here
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // do nothing here
                }
            }
        }
    }

    /**
     * Expands one root-level template into a file of the same name directly in javaDocDir.
     */
    private void processFile(String fileTemplateName) {

        URL url = getClass().getResource("/javadocTemplates/" + fileTemplateName);
        InputStream is = null;
        try {
            is = url.openStream();
        } catch (IOException e) {
            TAFJSystem.getInstance().getDefaultLogger().error("Failed to process '" + fileTemplateName + "'", e);
            e.printStackTrace();
            return;
        }

        BufferedReader reader = null;
        BufferedWriter writer = null;

        String iterString = "TAFJIter:";

        try {
            reader = new BufferedReader(new InputStreamReader(is));
            // FileWriter and InputStreamReader both use the platform default encoding, so
            // templates and output share it.
            writer = new BufferedWriter(new FileWriter(new File(javaDocDir, fileTemplateName)));
            String ln = null;
            while ((ln = reader.readLine()) != null) {
                // A marker line is the marker, an iteration type, a colon, then a template for one
                // item. For example, the marker followed by "Packages:<li><packageNameDot></li>"
                // gives the type "Packages" and the template "<li><packageNameDot></li>". Only the
                // first colon splits the line, so the template may contain colons.
                if (ln.startsWith(iterString)) {
                    String instructions = ln.substring(iterString.length());
                    int idx = instructions.indexOf(':');
                    // Root pages pass no class list and no root path, so <backToRoot> is left
                    // unreplaced in them.
                    processIter(writer, instructions.substring(0, idx), instructions.substring(idx + 1), null, null);

                } else {
                    writer.write(ln);
                    writer.newLine();
                }
            }

        } catch (Exception e) {

        } finally {
            // Both streams are closed even after a failure; closing the writer flushes its buffer,
            // so the page up to the failing line is kept.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // do nothing here
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // do nothing here
                }
            }
        }
    }

    /**
     * Writes one filled copy of template for each item selected by iterType; an unknown type
     * writes nothing. isAlternate starts true and flips after each row, so rows alternate
     * altColor, rowColor, altColor and so on. classes is the current package's list on package
     * pages and a one-element list on class pages.
     */
    private void processIter(BufferedWriter writer, String iterType, String template, List<JavadocClass> classes,
            String rootPath) throws Exception {

        boolean isAlternate = true;

        if ("Info".equals(iterType)) {
            writer.write(info);
            writer.newLine();

        } else if ("All".equals(iterType)) {
            // Walks every class of every package, in package order and then list order. Package
            // entries (null name) are skipped and do not flip the row colour.
            Iterator<List<JavadocClass>> iterator = packages.values().iterator();
            while (iterator.hasNext()) {
                Iterator<JavadocClass> classesIterator = iterator.next().iterator();
                while (classesIterator.hasNext()) {
                    JavadocClass jc = classesIterator.next();
                    if (jc.getName() == null) {
                        continue;
                    }

                    processOneClass(writer, template, jc, rootPath, isAlternate);

                    isAlternate = !isAlternate;
                }
            }

        } else if ("Classes".equals(iterType)) {
            // Same as All but limited to the list that was passed in.
            Iterator<JavadocClass> iterator = classes.iterator();
            while (iterator.hasNext()) {
                JavadocClass jc = iterator.next();
                if (jc.getName() == null) {
                    continue;
                }

                processOneClass(writer, template, jc, rootPath, isAlternate);

                isAlternate = !isAlternate;
            }

        } else if ("Packages".equals(iterType)) {
            // One row per package, taken from the first entry of its list, whichever entry sorts
            // first. That entry supplies the package placeholders, and if it is the null-named
            // package entry it also supplies <packageDescription>.
            Iterator<List<JavadocClass>> iterator = packages.values().iterator();
            while (iterator.hasNext()) {
                Iterator<JavadocClass> classesIterator = iterator.next().iterator();
                JavadocClass jc = classesIterator.next();
                processOneClass(writer, template, jc, rootPath, isAlternate);
                isAlternate = !isAlternate;
            }

        } else if ("PackagesSplit".equals(iterType)) {
            // Writes three headed sections in three passes over packages, and the row colour
            // carries on across sections. The records and tables prefixes end in different words,
            // so no package matches both and each package lands in exactly one section.
            writer.write("<h2>API&nbsp;Classes&nbsp;&amp;&nbsp;Structures</h2>");
            writer.newLine();
            Iterator<List<JavadocClass>> iterator = packages.values().iterator();
            while (iterator.hasNext()) {
                Iterator<JavadocClass> classesIterator = iterator.next().iterator();
                JavadocClass jc = classesIterator.next();
                String pack = jc.getPackage();
                // A package matches a prefix only below it, because of the trailing dot. A package
                // named exactly "...api.records" therefore falls into this first section rather
                // than into Records.
                if (!pack.startsWith("com.fendenor.t24.api.records.") && !pack.startsWith("com.fendenor.t24.api.tables.")) {
                    processOneClass(writer, template, jc, rootPath, isAlternate);
                    isAlternate = !isAlternate;
                }
            }

            writer.write("<h2>Local&nbsp;Tables</h2>");
            writer.newLine();
            iterator = packages.values().iterator();
            while (iterator.hasNext()) {
                Iterator<JavadocClass> classesIterator = iterator.next().iterator();
                JavadocClass jc = classesIterator.next();
                String pack = jc.getPackage();
                if (pack.startsWith("com.fendenor.t24.api.tables.")) {
                    processOneClass(writer, template, jc, rootPath, isAlternate);
                    isAlternate = !isAlternate;
                }
            }

            writer.write("<h2>Records</h2>");
            writer.newLine();
            iterator = packages.values().iterator();
            while (iterator.hasNext()) {
                Iterator<JavadocClass> classesIterator = iterator.next().iterator();
                JavadocClass jc = classesIterator.next();
                String pack = jc.getPackage();
                if (pack.startsWith("com.fendenor.t24.api.records.")) {
                    processOneClass(writer, template, jc, rootPath, isAlternate);
                    isAlternate = !isAlternate;
                }
            }

        } else if ("AlphabeticClasses".equals(iterType)) {
            // Ignores template and writes the fixed A to Z index.
            processAlphabeticClasses(writer);

        } else if ("Package".equals(iterType)) {
            // Uses the second entry when the first is the null-named package entry. On class pages
            // the list holds one named class, so index 0 is always used there.
            JavadocClass jc = classes.get(0);
            if (jc.getName() == null) {
                jc = classes.get(1);
            }
            processOneClass(writer, template, jc, rootPath, isAlternate);
            isAlternate = !isAlternate;

        } else if ("PackageDesc".equals(iterType)) {
            // the package description is held by the entry without a class name
            Iterator<JavadocClass> classesIterator = classes.iterator();
            // Writes the first null-named entry's description as raw text, with no template; break
            // stops it after one.
            while (classesIterator.hasNext()) {
                JavadocClass jc = classesIterator.next();
                if (jc.getName() == null) {
                    writer.write(jc.getDescription());
                    writer.newLine();
                    break;
                }
            }

        } else if ("Class".equals(iterType)) {
            // On a class page this is the page's own class, filled with the class placeholders.
            JavadocClass jc = classes.get(0);
            if (jc.getName() == null) {
                jc = classes.get(1);
            }
            processOneClass(writer, template, jc, rootPath, isAlternate);
            isAlternate = !isAlternate;

        } else if ("Constructors".equals(iterType)) {
            // idx starts at 0 and becomes <methodCounter>, so constructors are numbered 0, 1, 2
            // and so on.
            JavadocClass jc = classes.get(0);
            if (jc.getName() == null) {
                jc = classes.get(1);
            }
            int idx = 0;
            Iterator<JavadocMethod> methodIter = jc.getConstructors().iterator();
            while (methodIter.hasNext()) {
                JavadocMethod method = methodIter.next();
                processOneMethod(writer, template, jc, method, rootPath, isAlternate, idx++);
                isAlternate = !isAlternate;
            }
        } else if ("Methods".equals(iterType)) {
            // The counter restarts at 0, so constructors and methods are numbered in separate
            // sequences.
            JavadocClass jc = classes.get(0);
            if (jc.getName() == null) {
                jc = classes.get(1);
            }
            int idx = 0;
            Iterator<JavadocMethod> methodIter = jc.getMethods().iterator();
            while (methodIter.hasNext()) {
                JavadocMethod method = methodIter.next();
                processOneMethod(writer, template, jc, method, rootPath, isAlternate, idx++);
                isAlternate = !isAlternate;
            }
        } else if ("MethodsIndexes".equals(iterType)) {
            JavadocClass jc = classes.get(0);
            if (jc.getName() == null) {
                jc = classes.get(1);
            }
            // Builds one entry per method, numbered like Methods. For 3 methods the text
            // "\"i0\":10,\"i1\":10,\"i2\":10" replaces <methodsIndexes>; with no methods the
            // placeholder becomes empty.
            int methodsNb = jc.getMethods().size();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < methodsNb; i++) {
                if (i > 0)
                    sb.append(",");
                sb.append("\"i").append(i).append("\":10");
            }
            writer.write(template.replace("<methodsIndexes>", sb.toString()));
            writer.newLine();
        }
    }

    /**
     * Fills the class-level placeholders of template from jc and writes a single line.
     * getPackageDotClass() must contain at least one dot, or the substring calls below throw.
     */
    private void processOneClass(BufferedWriter writer, String template, JavadocClass jc, String rootPath,
            boolean isAlternate) throws Exception {
        String packageDescription = null;
        if (jc.getName() == null) {
            packageDescription = jc.getDescription();
        }
        // String.replace swaps every occurrence, so a placeholder may appear many times in one
        // template.
        String packageSlashClass = jc.getPackageDotClass().replace('.', '/');
        String packageDotClass = jc.getPackageDotClass();
        // Underscores in the component name become dots. Example: component "a_b" gives "a.b.jar".
        String jarFileName = jc.getComponent().replace('_', '.') + ".jar";
        String classDescription = jc.getDescription();
        String abstractInfo = jc.isAbstracted() ? "abstract&nbsp" : "";
        String classShortDescription = "";
        // A null description gives empty strings for both the full and the short placeholders.
        if (classDescription == null) {
            classDescription = "";
        } else {
            // cut description at start tag
            int cutPosition = classDescription.indexOf("<br>");
            // The short form is the text before the first "<br>", or before the first newline when
            // there is no "<br>". Example: "Reads rows.<br>More" gives "Reads rows.". A cut at
            // position 0 or no cut at all keeps the whole text.
            if (cutPosition < 0) {
                cutPosition = classDescription.indexOf("\n");
            }
            if (cutPosition > 0) {
                classShortDescription = classDescription.substring(0, cutPosition);
            } else {
                classShortDescription = classDescription;
            }
        }
        // Example: "a.b.C" gives idx 3, className "C", packageNameDot "a.b" and packageNameSlash
        // "a/b". The slash form has the same length, so the same idx cuts both.
        int idx = packageDotClass.lastIndexOf('.');
        String className = packageDotClass.substring(idx + 1);
        String packageNameDot = packageDotClass.substring(0, idx);
        String packageNameSlash = packageSlashClass.substring(0, idx);

        String methodDetail1 = template.replace("<classNameWithPackageSlash>", packageSlashClass);
        // For a named class, <packageDescription> is left in place in the output.
        if (packageDescription != null) {
            methodDetail1 = methodDetail1.replace("<packageDescription>", packageDescription);
        }

        String methodDetail2 = methodDetail1.replace("<isAbstracted>", abstractInfo)
                .replace("<packageNameDot>", packageNameDot).replace("<classNameNoExt>", className)
                .replace("<packageNameSlash>", packageNameSlash).replace("<classDescriptionShort>", classShortDescription)
                .replace("<jarFile>", jarFileName).replace("<classDescription>", classDescription)
                .replace("<altColor|rowColor>", isAlternate ? "altColor" : "rowColor");
        // rootPath is null on root pages and in the alphabetic index, whose links are already
        // relative to the root, so <backToRoot> stays untouched there.
        if (rootPath != null) {
            methodDetail2 = methodDetail2.replace("<backToRoot>", rootPath);
        }
        writer.write(methodDetail2);
        writer.newLine();
    }

    // html
    private static String sCommentDiv = "<div class=\"comment\">";
    /**
     * Wrappers that htmlComment and htmlParam put around comment and code fragments.
     */
    private static String sCodeDiv = "<div class=\"code\">";
    private static String sEndDiv = "</div>";

    private void htmlComment(StringBuilder sb, String comment, StringBuilder tab) {
        if (tab == null) {
            tab = new StringBuilder();
        }
        String[] commentArray = comment.split("\n");
        if (commentArray != null && commentArray.length > 0) {
            sb.append(sCommentDiv);
            if (commentArray.length > 1) {
                sb.append(tab).append("/*<br>");
                for (String item : commentArray) {
                    sb.append(tab).append("&nbsp;* ").append(item).append("<br>");
                }
                sb.append(tab).append("&nbsp;*/");
            } else {
                sb.append(tab).append("/*&nbsp;").append(comment).append("&nbsp;*/");
            }
            sb.append(sEndDiv);
        }
    }

    /**
     * Indents by four non-breaking spaces, then writes the description comment and a code line.
     * Only the type goes through toHtml; access and name are inserted raw.
     */
    private void htmlParam(StringBuilder sb, JavadocParam param) {
        StringBuilder tab = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            tab.append("&nbsp;");
        }
        htmlComment(sb, param.getDescription(), tab);
        sb.append(sCodeDiv);
        sb.append(tab).append("<access>").append(param.getAccess()).append("</access>&nbsp;")
                .append("<b>").append(param.getName()).append("</b>&nbsp;")
                .append(toHtml(param.getType())).append("</b>").append("<br>");
        sb.append(sEndDiv);
    }

    /**
     * Ampersands are escaped first so the entities added by later steps are not escaped again.
     * Example: "List<A B>" becomes "List&lt;A&nbsp;B&gt;".
     */
    private String toHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace(" ", "&nbsp;");
    }

    /**
     * Fills one method template for method number idx of class jc. Types under com.fendenor.t24
     * become links relative to rootPath, and java.lang.String is shortened to String.
     */
    private void processOneMethod(BufferedWriter writer, String template, JavadocClass jc, JavadocMethod method,
            String rootPath, boolean isAlternate, int idx) throws Exception {
        String packageSlashClass = jc.getPackageDotClass().replace('.', '/');
        String packageDotClass = jc.getPackageDotClass();
        int index = packageDotClass.lastIndexOf('.');
        String className = packageDotClass.substring(index + 1);
        String packageNameDot = packageDotClass.substring(0, index);
        String packageNameSlash = packageSlashClass.substring(0, index);
        String methodName = method.getName();
        String methodDescription = method.getDescription();
        // Stays "nothing" when the method has no return information.
        String returnDescription = "nothing";
        // cut description at start tag
        String shortDescription = methodDescription;
        // Same short-description rule as in processOneClass: cut before the first "<br>", else
        // before the first newline, else keep the whole text.
        int cutPosition = shortDescription.indexOf("<br>");
        if (cutPosition < 0) {
            cutPosition = shortDescription.indexOf("\n");
        }
        if (cutPosition > 0) {
            shortDescription = shortDescription.substring(0, cutPosition);
        }
        // "void" is used when getReturn() is null.
        String returnType = "void";
        if (method.getReturn() != null) {
            returnType = method.getReturn().getType();
            if ("java.lang.String".equals(returnType)) {
                returnType = "String";
            } else if (returnType.startsWith("com.fendenor.t24.")) {
                int lastPos = returnType.lastIndexOf(".");
                String type = returnType.substring(lastPos + 1);
                returnType = "<a href = \"" + rootPath + "/" + returnType.replace('.', '/') + ".html\">" + type
                        + "</a>";
            } else if (returnType.startsWith("List<")) {
                // Drops "List<" and the final '>'. "List<com.fendenor.t24.api.X>" becomes
                // List&lt;<link to rootPath/com/fendenor/t24/api/X.html>&gt;.
                String type = returnType.substring("List<".length(), returnType.length() - 1);
                if (type.startsWith("com.fendenor.t24.")) {
                    int lastPos = type.lastIndexOf(".");
                    String simpleName = type.substring(lastPos + 1);
                    type = "<a href = \"" + rootPath + "/" + type.replace('.', '/') + ".html\">" + simpleName
                            + "</a>";
                } else if ("java.lang.String".equals(type)) {
                    type = "String";
                }
                returnType = "List&lt;" + type + "&gt;";
            }
            // Built from the linked or shortened type; the abstract marker added below affects
            // only <methodReturnType>.
            returnDescription = "<code>" + returnType + "</code> - " + method.getReturn().getDescription();
        }
        // "abstracted"
        if (method.isAbstracted()) {
            returnType = "<span class=\"abstracted\">abstract&nbsp</span>" + returnType;
        }
        String throwsDescription = method.getThrowsDescription();
        if (throwsDescription == null) {
            throwsDescription = "";
        }
        boolean deprecated = false;
        String deprecatedDescription = method.getDeprecationMessage();
        // An empty deprecation message counts as not deprecated. A non-empty one replaces the
        // short description entirely.
        if (deprecatedDescription != null && deprecatedDescription.length() > 0) {
            deprecated = true;
            shortDescription = "<b>Deprecated.</b></br>" + deprecatedDescription;
        }
        String paramListComa = "";
        String paramListDash = "";
        String paramListDetails = "";
        if (method.getParams() != null) {
            Iterator<JavadocParam> paramIt = Arrays.asList(method.getParams()).iterator();
            while (paramIt.hasNext()) {
                JavadocParam param = paramIt.next();
                // Three lists are built side by side: a comma list of linked types and names for
                // the signature, a dash list of raw types, and a details list of names with
                // descriptions. For (java.lang.String id, int n) they give "java.lang.String id,
                // int n", "java.lang.String-int" and "<code>id</code> - d1<br><code>n</code> -
                // d2". A plain java.lang.String is shortened only inside List<>.
                if (paramListComa.length() > 0) {
                    paramListComa += ", ";
                }
                String paramType = param.getType();
                if (paramType.startsWith("com.fendenor.t24.")) {
                    int lastPos = paramType.lastIndexOf(".");
                    String type = paramType.substring(lastPos + 1);
                    paramType = "<a href = \"" + rootPath + "/" + paramType.replace('.', '/') + ".html\">" + type
                            + "</a>";
                } else if (paramType.startsWith("List<")) {
                    // Handles List<> the same way as the return type: strip the wrapper, link or
                    // shorten the inner type, then re-wrap it with escaped angle brackets.
                    String type = paramType.substring("List<".length(), paramType.length() - 1);
                    if (type.startsWith("com.fendenor.t24.")) {
                        int lastPos = type.lastIndexOf(".");
                        String simpleName = type.substring(lastPos + 1);
                        type = "<a href = \"" + rootPath + "/" + type.replace('.', '/') + ".html\">" + simpleName
                                + "</a>";
                    } else if ("java.lang.String".equals(type)) {
                        type = "String";
                    }
                    paramType = "List&lt;" + type + "&gt;";
                }
                paramListComa += paramType + " " + param.getName();
                if (paramListDash.length() > 0) {
                    paramListDash += "-";
                }
                // Uses the raw type, not the linked form.
                paramListDash += param.getType();
                if (paramListDetails.length() > 0) {
                    paramListDetails += "<br>";
                }
                paramListDetails += "<code>" + param.getName() + "</code> - " + param.getDescription();
            }
        }
        String methodDetail1 = template.replace("<classNameWithPackageSlash>", packageSlashClass)
                .replace("<packageNameDot>", packageNameDot).replace("<classNameNoExt>", className)
                .replace("<packageNameSlash>", packageNameSlash).replace("<methodName>", methodName)
                .replace("<methodDescription>", methodDescription)
                .replace("<methodDescriptionShort>", shortDescription).replace("<paramListComa>", paramListComa)
                .replace("<returnDescription>", returnDescription);
        // The Throws label is emitted only when there is text; otherwise the placeholder is
        // removed so no empty label shows.
        if (throwsDescription.length() > 0) {
            methodDetail1 = methodDetail1.replace("<throwsDescription>",
                    "<dt><span class=\"throwsLabel\">Throws:</span></dt>" + "<dd>" + throwsDescription + "</dd>");
        } else {
            methodDetail1 = methodDetail1.replace("<throwsDescription>", "");
        }
        methodDetail1 = methodDetail1.replace("<paramListDash>", paramListDash)
                .replace("<paramListDetails>", paramListDetails).replace("<methodReturnType>", returnType)
                .replace("<methodCounter>", String.valueOf(idx));
        // Both deprecation placeholders are filled together, or both are removed.
        if (deprecated) {
            methodDetail1 = methodDetail1
                    .replace(
                            "<deprecationDescription>",
                            "<div><span class=\"deprecatedLabel\">Deprecated.</span>&nbsp;<i>"
                                    + deprecatedDescription + "</i></div>").replace("<deprecated>", "@Deprecated<br>");
        } else {
            methodDetail1 = methodDetail1.replace("<deprecationDescription>", "").replace("<deprecated>", "");
        }
        methodDetail1 = methodDetail1.replace("<altColor|rowColor>", isAlternate ? "altColor" : "rowColor");
        // <backToRoot> stays as it is when rootPath is null.
        if (rootPath != null) {
            methodDetail1 = methodDetail1.replace("<backToRoot>", rootPath);
        }
        writer.write(methodDetail1);
        writer.newLine();
    }

    /**
     * Writes the A to Z class index for a root page. classLine builds links relative to the root
     * and is filled through processOneClass with no root path and a fixed row colour.
     */
    private void processAlphabeticClasses(BufferedWriter writer) throws Exception {

        String classLine = "<dt><a href=\"<classNameWithPackageSlash>.html\" title=\"class in <packageNameDot>\""
                + "><span class=\"typeNameLink\"><classNameNoExt></span></a> - Class in <a href=\"<packageNameSlash>/package-summary.html\"><packageNameDot></a></dt><dd>&nbsp;</dd>";

        // Classes from all packages are merged and sorted together, so within a letter the order
        // follows JavadocClass's natural order rather than package order.
        List<JavadocClass> classes = new ArrayList<JavadocClass>();

        Iterator<List<JavadocClass>> iterator = packages.values().iterator();
        while (iterator.hasNext()) {
            classes.addAll(iterator.next());
        }
        Collections.sort(classes);

        // An anchor, heading and list are written for every letter, even when empty. A name is
        // filed by its upper-cased first character, so "fooBar" goes under F, and names that start
        // outside A to Z appear in no section.
        for (char c = 'A'; c <= 'Z'; c++) {

            writer.write("<a name=\"I:" + c + "\">");
            writer.newLine();
            writer.write("<!--   -->");
            writer.newLine();
            writer.write("</a>");
            writer.newLine();
            writer.write("<h2 class=\"title\">" + c + "</h2>");
            writer.newLine();
            writer.write("<dl>");
            writer.newLine();

            // Rescans the full sorted list for each of the 26 letters.
            Iterator<JavadocClass> classesIterator = classes.iterator();
            while (classesIterator.hasNext()) {
                JavadocClass jc = classesIterator.next();
                String name = jc.getName();
                if (name == null) {
                    continue;
                }
                if (Character.toUpperCase(name.charAt(0)) == c) {
                    processOneClass(writer, classLine, jc, null, true);
                }
            }
            writer.write("</dl>");
            writer.newLine();
        }
    }

    /**
     * For each package, expands the template into a file of the same name inside that package's
     * directory, passing the package's list and the path back to the root.
     */
    private void processPackages(String fileTemplateName) {

        Iterator<List<JavadocClass>> iterator = packages.values().iterator();
        while (iterator.hasNext()) {
            List<JavadocClass> classes = iterator.next();

            // The directory comes from the first entry's package, turned from dots into slashes.
            String packageName = classes.get(0).getPackage().replace('.', '/');

            // Adds one ".." per path segment. Example: "a/b/c" has two slashes, giving "../../..",
            // which leads from the package directory back to javaDocDir.
            String rootPath = "..";
            char[] chars = packageName.toCharArray();
            for (char ch : chars) {
                if (ch == '/') {
                    rootPath += "/..";
                }
            }

            File dir = new File(javaDocDir, packageName);
            dir.mkdirs();

            // Reopened for every package, because each stream is used up by one page.
            URL url = getClass().getResource("/javadocTemplates/" + fileTemplateName);
            InputStream is = null;
            try {
                is = url.openStream();
            } catch (IOException e) {
                TAFJSystem.getInstance().getDefaultLogger().error("Failed to process '" + fileTemplateName + "'", e);
                e.printStackTrace();
                // Returning here also skips every package still to be processed.
                return;
            }

            File file = new File(dir, fileTemplateName);

            BufferedReader reader = null;
            BufferedWriter writer = null;

            String iterString = "TAFJIter:";
            try {
                reader = new BufferedReader(new InputStreamReader(is));
                writer = new BufferedWriter(new FileWriter(file));
                String ln = null;
                while ((ln = reader.readLine()) != null) {
                    if (ln.startsWith(iterString)) {
                        String instructions = ln.substring(iterString.length());
                        int idx = instructions.indexOf(':');
                        processIter(writer, instructions.substring(0, idx), instructions.substring(idx + 1), classes,
                                rootPath);
                    } else {
                        writer.write(ln);
                        writer.newLine();
                    }
                }

            } catch (Exception e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // do nothing here
                    }
                }
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        // do nothing here
                    }
                }
            }
        }
    }

    /**
     * Writes one page per named class into its package directory, named after the class. A failure
     * on one page is logged with its path and the loop moves on; a template that cannot be opened
     * stops the whole loop.
     */
    private void processClasses(String fileTemplateName) {

        Iterator<List<JavadocClass>> iterator = packages.values().iterator();
        while (iterator.hasNext()) {
            Iterator<JavadocClass> classesIt = iterator.next().iterator();
            while (classesIt.hasNext()) {
                JavadocClass jc = classesIt.next();
                // Null-named entries are package entries and get no page of their own.
                if (jc.getName() == null) {
                    continue;
                }

                String packageName = jc.getPackage().replace('.', '/');

                // Same depth rule as processPackages: one ".." per package segment.
                String rootPath = "..";
                char[] chars = packageName.toCharArray();
                for (char ch : chars) {
                    if (ch == '/') {
                        rootPath += "/..";
                    }
                }

                File dir = new File(javaDocDir, packageName);
                dir.mkdirs();

                URL url = getClass().getResource("/javadocTemplates/" + fileTemplateName);
                InputStream is = null;
                try {
                    is = url.openStream();
                } catch (IOException e) {
                    TAFJSystem.getInstance().getDefaultLogger()
                            .error("Failed to process '" + fileTemplateName + "'", e);
                    e.printStackTrace();
                    return;
                }

                File file = new File(dir, jc.getName() + ".html");

                BufferedReader reader = null;
                BufferedWriter writer = null;

                String iterString = "TAFJIter:";

                try {
                    reader = new BufferedReader(new InputStreamReader(is));
                    writer = new BufferedWriter(new FileWriter(file));
                    String ln = null;
                    while ((ln = reader.readLine()) != null) {
                        if (ln.startsWith(iterString)) {
                            String instructions = ln.substring(iterString.length());
                            int idx = instructions.indexOf(':');
                            String iterType = instructions.substring(0, idx);
                            String template = instructions.substring(idx + 1);
                            // A fresh one-element list for each marker line lets the Class,
                            // Constructors, Methods and MethodsIndexes iterations find this class
                            // at index 0.
                            List<JavadocClass> jcl = new ArrayList<JavadocClass>();
                            jcl.add(jc);
                            processIter(writer, iterType, template, jcl, rootPath);
                        } else {
                            writer.write(ln);
                            writer.newLine();
                        }
                    }

                } catch (Exception e) {
                    TAFJSystem.getInstance().getDefaultLogger()
                            .error("Failed to process '" + file.getAbsolutePath() + "'", e);
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            // do nothing here
                        }
                    }
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            // do nothing here
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills template once for every entry of every package, package entries included, and writes
     * each result on its own line; <packageDescription> receives the slash form of the package
     * name.
     */
    private void processPackage(BufferedWriter writer, String indent, String template) throws Exception {

        Iterator<List<JavadocClass>> iterator = packages.values().iterator();
        while (iterator.hasNext()) {
            Iterator<JavadocClass> classesIterator = iterator.next().iterator();
            while (classesIterator.hasNext()) {
                JavadocClass jc = classesIterator.next();
                String packageSlashClass = jc.getPackageDotClass().replace('.', '/');
                String packageDotClass = jc.getPackageDotClass();
                // Same split as processOneClass: the part after the last dot is the class name,
                // and the part before it is the package in dot and slash form.
                int idx = packageDotClass.lastIndexOf('.');
                String className = packageDotClass.substring(idx + 1);
                String packageNameDot = packageDotClass.substring(0, idx);
                String packageNameSlash = packageSlashClass.substring(0, idx);
                String methodDetail1 = template.replace("<classNameWithPackageSlash>", packageSlashClass)
                        .replace("<packageNameDot>", packageNameDot).replace("<classNameNoExt>", className)
                        .replace("<packageNameSlash>", packageNameSlash)
                        .replace("<packageDescription>", packageNameSlash);

                writer.write(methodDetail1);
                writer.newLine();
            }
        }
    }
}

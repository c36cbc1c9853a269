package com.fendenor.sonar.plugins.jbc;

import com.fendenor.codecoverage.CoverageReceiver;
import com.fendenor.sonar.plugins.build.JbcComponentBuilderSensor;
import com.fendenor.sonar.plugins.colorizer.JbcHighlightingSensor;
import com.fendenor.sonar.plugins.coverage.JbcCoverageSensor;
import com.fendenor.sonar.plugins.cpd.JbcCpdSensor;
import com.fendenor.sonar.plugins.languages.JbcLanguage;
import com.fendenor.sonar.plugins.languages.JbcPrecompilerQualityProfile;
import com.fendenor.sonar.plugins.measures.ComputeJbcRating;
import com.fendenor.sonar.plugins.measures.ComputeJbcRatingAverage;
import com.fendenor.sonar.plugins.measures.JbcMetrics;
import com.fendenor.sonar.plugins.rules.JbcIssuesLoaderSensor;
import com.fendenor.sonar.plugins.rules.JbcRulesDefinition;

import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.sonar.api.Plugin;
import org.sonar.api.SonarEdition;
import org.sonar.api.SonarQubeSide;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.batch.fs.internal.TestInputFileBuilder;
import org.sonar.api.batch.rule.internal.ActiveRulesBuilder;
import org.sonar.api.batch.rule.internal.NewActiveRule;
import org.sonar.api.batch.sensor.cpd.internal.TokensLine;
import org.sonar.api.batch.sensor.highlighting.TypeOfText;
import org.sonar.api.batch.sensor.internal.SensorContextTester;
import org.sonar.api.batch.sensor.issue.Issue;
import org.sonar.api.ce.measure.Component;
import org.sonar.api.ce.measure.MeasureComputer;
import org.sonar.api.config.internal.MapSettings;
import org.sonar.api.impl.server.RulesDefinitionContext;
import org.sonar.api.internal.PluginContextImpl;
import org.sonar.api.internal.SonarRuntimeImpl;
import org.sonar.api.measures.Metric;
import org.sonar.api.rule.RuleKey;
import org.sonar.api.server.profile.BuiltInQualityProfilesDefinition;
import org.sonar.api.server.rule.RulesDefinition;
import org.sonar.api.testfixtures.measure.TestComponent;
import org.sonar.api.testfixtures.measure.TestMeasureComputerContext;
import org.sonar.api.testfixtures.measure.TestMeasureComputerDefinitionContext;
import org.sonar.api.testfixtures.measure.TestSettings;
import org.sonar.api.utils.Version;

/**
 * Plays the code-quality host for the jbc plug-in through the plug-in API's test harness: loads the
 * plug-in's definitions, runs the component build (sonar.jbc.component.build), highlighting,
 * duplication, issues and coverage sensors on the *.b files of a folder and computes the rating
 * class of each file and the average rating of the folder and the project.
 * <p>
 * Usage: JbcPluginExample [folder] [custom|precompiler] [HOME PROGRAM] (default
 * src/test/resources/sonar/jbc; custom = the example analyzer of the plug-in's api, precompiler =
 * the JBC precompiler; with HOME and PROGRAM, trun PROGRAM runs in the runtime home HOME with
 * coverage on and its report is the coverage sensor's input). Settings given as -Dsonar.… are
 * passed on to the plug-in.
 */
public class JbcPluginExample {

    public static void main(String[] args) throws Exception {
        // With no arguments, the bundled example folder is analyzed.
        Path dir = Paths.get(args.length > 0 ? args[0] : "src/test/resources/sonar/jbc");
        // the analysis logs only warnings and errors here, so the printed result stays readable
        ((ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME)).setLevel(ch.qos.logback.classic.Level.WARN);
        MapSettings settings = new MapSettings();
        // Copied first, so the properties set below replace a -D value for the same key.
        System.getProperties().stringPropertyNames().stream().filter(k -> k.startsWith("sonar.")).forEach(k -> settings.setProperty(k, System.getProperty(k)));
        // Coverage runs only when both HOME and PROGRAM are given; HOME alone is ignored.
        if (args.length > 3) {
            Path home = Paths.get(args[2]).toAbsolutePath();
            // The program runs before any sensor, and the receiver works under
            // HOME/CodeCoverageReceiver.
            settings.setProperty("sonar.jbc.coverage.report", coverage(home, args[3], home.resolve("CodeCoverageReceiver")).toString());
        }
        settings.setProperty("sonar.jbc.duplication", "true");
        // Any second argument other than precompiler, or none at all, selects the example
        // analyzer.
        if (args.length > 1 && args[1].equals("precompiler")) {
            settings.setProperty("sonar.jbc.precompiler.check", "true");
            settings.setProperty("sonar.jbc.precompiler.check.non.component", "true");
        } else {
            settings.setProperty("sonar.jbc.custom.check.class", "com.fendenor.sonar.plugins.api.example.JbcCustomAnalyzer");
        }
        run(dir, settings, System.out);
    }

    public static SensorContextTester run(Path dir, MapSettings settings, PrintStream out) throws IOException {
        Plugin.Context plugin = new PluginContextImpl.Builder()
                .setSonarRuntime(SonarRuntimeImpl.forSonarQube(Version.create(10, 11), SonarQubeSide.SCANNER, SonarEdition.COMMUNITY))
                .build();
        new JbcPlugin().define(plugin);
        out.println("Extensions: " + plugin.getExtensions().size());

        JbcLanguage language = new JbcLanguage(settings.asConfig());
        out.println("Language " + language.getKey() + " suffixes " + String.join(",", language.getFileSuffixes()));

        BuiltInQualityProfilesDefinition.Context profiles = new BuiltInQualityProfilesDefinition.Context();
        new JbcPrecompilerQualityProfile().define(profiles);
        BuiltInQualityProfilesDefinition.BuiltInQualityProfile profile = profiles.profile(JbcLanguage.KEY, JbcLanguage.JBC_PRECOMPILER_PROFILE);
        out.println("Profile '" + profile.name() + "' default=" + profile.isDefault() + " active rules " + profile.rules().size());

        RulesDefinitionContext rulesContext = new RulesDefinitionContext();
        new JbcRulesDefinition().define(rulesContext);
        RulesDefinition.Repository repository = rulesContext.repository(JbcRulesDefinition.REPOSITORY);
        out.println("Repository " + repository.key() + ":");
        for (RulesDefinition.Rule rule : repository.rules()) {
            out.println("  " + rule.key() + (rule.template() ? " (template)" : "") + " " + rule.severity() + " " + rule.type() + " - " + rule.name());
        }
        out.println("Metrics: " + new JbcMetrics().getMetrics().stream().map(Metric::getKey).collect(Collectors.joining(", ")));

        SensorContextTester context = SensorContextTester.create(dir).setSettings(settings);
        // Every rule of the repository is active, plus one rule made from each template: line 5
        // for the example analyzer's, the keyword RETURN for the precompiler's.
        ActiveRulesBuilder activeRules = new ActiveRulesBuilder();
        for (RulesDefinition.Rule rule : repository.rules()) {
            NewActiveRule.Builder active = new NewActiveRule.Builder().setInternalKey(rule.internalKey());
            if (rule.template()) {
                // Only the first parameter of a template is set. For a rule X this gives X-line5
                // when it is lineNumber, else X-RETURN.
                String param = rule.params().get(0).key();
                String value = param.equals("lineNumber") ? "5" : "RETURN";
                active.setRuleKey(RuleKey.of(repository.key(), rule.key() + "-" + (param.equals("lineNumber") ? "line" : "") + value)).setParam(param, value);
            } else {
                active.setRuleKey(RuleKey.of(repository.key(), rule.key()));
            }
            activeRules.addRule(active.build());
        }
        context.setActiveRules(activeRules.build());
        List<InputFile> files = new ArrayList<>();
        try (Stream<Path> sources = Files.walk(dir)) {
            // Files.walk descends into subfolders; sorting keeps the file order, and so the
            // output, the same from run to run.
            for (Path source : sources.filter(p -> p.toString().endsWith(".b")).sorted().collect(Collectors.toList())) {
                InputFile file = TestInputFileBuilder.create("example", dir.toFile(), source.toFile()).setLanguage(JbcLanguage.KEY)
                        .setType(InputFile.Type.MAIN).setCharset(StandardCharsets.UTF_8)
                        .initMetadata(new String(Files.readAllBytes(source), StandardCharsets.UTF_8)).build();
                context.fileSystem().add(file);
                files.add(file);
            }
        }

        // the build compiles the sources, runs their tests with coverage and writes the precompiler
        // report that the issues sensor then reads
        boolean componentBuild = context.config().getBoolean("sonar.jbc.component.build").orElse(false);
        // Off unless sonar.jbc.component.build is true.
        if (componentBuild) {
            new JbcComponentBuilderSensor().execute(context);
        }
        new JbcHighlightingSensor().execute(context);
        new JbcCpdSensor().execute(context);
        new JbcIssuesLoaderSensor(context.config(), context.fileSystem()).execute(context);
        // Coverage needs either the build's run or a given report.
        if (componentBuild || context.config().hasKey("sonar.jbc.coverage.report")) {
            new JbcCoverageSensor().execute(context);
        }

        for (InputFile file : files) {
            out.println();
            out.println("== " + file.filename() + "  (k keyword, c comment, s string literal; + line run, - line not run)");
            List<String> lines = Files.readAllLines(Paths.get(file.uri()), StandardCharsets.UTF_8);
            for (int line = 1; line <= lines.size(); line++) {
                String text = lines.get(line - 1);
                StringBuilder marks = new StringBuilder();
                for (int col = 0; col < text.length(); col++) {
                    List<TypeOfText> types = context.highlightingTypeAt(file.key(), line, col);
                    // Where types overlap, keyword wins over comment and comment over string;
                    // CONSTANT is shown as s.
                    marks.append(types.contains(TypeOfText.KEYWORD) ? 'k' : types.contains(TypeOfText.COMMENT) ? 'c'
                            : types.contains(TypeOfText.CONSTANT) ? 's' : ' ');
                }
                Integer hits = context.lineHits(file.key(), line);
                // Null hits means the line has no coverage data and prints blank; more than zero
                // prints +, zero prints -. Trailing blanks of the mark line are cut.
                out.printf("%3d%s| %s%n    | %s%n", line, hits == null ? " " : hits > 0 ? "+" : "-", text, marks.toString().replaceAll("\\s+$", ""));
            }
            for (Issue issue : context.allIssues()) {
                if (issue.primaryLocation().inputComponent().equals(file)) {
                    out.println("  issue " + issue.ruleKey() + " line " + issue.primaryLocation().textRange().start().line()
                            + (issue.primaryLocation().message() == null ? "" : ": " + issue.primaryLocation().message()));
                }
            }
            // Only files the plug-in rated get this line.
            if (context.measure(file.key(), JbcMetrics.JBC_RATING) != null) {
                Integer rating = context.<Integer>measure(file.key(), JbcMetrics.JBC_RATING).value();
                // Classes 1 to 5 map to A to E, so class 1 gives A; a class outside that range
                // throws here.
                out.println("  jbc_rating " + rating + " -> jbc_rating_class " + "ABCDE".charAt(ratingClass(rating) - 1)
                        + ", ncloc " + context.measure(file.key(), "ncloc").value()
                        + ", comment_lines " + context.measure(file.key(), "comment_lines").value());
            }
        }
        out.println();
        // A duplicate must span at least three equal token lines.
        for (String duplication : duplications(context, files, 3)) {
            out.println("Duplicated block: " + duplication);
        }
        // the host's measure step up the component tree: each folder gets the average rating of its
        // files, the project that of its folders
        Map<String, List<Integer>> folders = new TreeMap<>();
        for (InputFile file : files) {
            if (context.measure(file.key(), JbcMetrics.JBC_RATING) != null) {
                Path folder = Paths.get(file.relativePath()).getParent();
                // A file at the root has no parent and is grouped under ".".
                folders.computeIfAbsent(folder == null ? "." : folder.toString(), f -> new ArrayList<>())
                        .add(context.<Integer>measure(file.key(), JbcMetrics.JBC_RATING).value());
            }
        }
        // Without any rated file, neither folder nor project lines are printed.
        if (!folders.isEmpty()) {
            List<Integer> folderRatings = new ArrayList<>();
            for (Map.Entry<String, List<Integer>> folder : folders.entrySet()) {
                folderRatings.add(averageRating(Component.Type.DIRECTORY, folder.getValue()));
                out.println("Folder " + folder.getKey() + ": jbc_rating " + folderRatings.get(folderRatings.size() - 1));
            }
            // The project averages the folder values, so each folder counts once whatever its
            // number of files.
            int project = averageRating(Component.Type.PROJECT, folderRatings);
            out.println("Project: jbc_rating " + project + " -> jbc_rating_class " + "ABCDE".charAt(ratingClass(project) - 1));
        }
        return context;
    }

    /**
     * The host's coverage step, as JbcComponentBuilderSensor takes it: a coverage receiver instance
     * is started, trun PROGRAM runs in its own JVM on the runtime home with
     * temn.tafj.runtime.enable.coverage=true and sends its coverage to the instance, which writes
     * the report when stopped. Returns the report (coverage.ser).
     */
    public static Path coverage(Path home, String program, Path coverageHome) throws Exception {
        int port;
        // Port 0 asks the system for a free port; the socket is closed at once so the child
        // process can use it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The receiver starts first, then the instance example is created on that port, before the
        // program connects to it.
        CoverageReceiver.invokeReflexion(new String[] { "start" }, coverageHome.toString(), 7470, "");
        CoverageReceiver.invokeReflexion(new String[] { "create", "example", String.valueOf(port), "start" }, coverageHome.toString(), 7470, "");
        // The child uses this JVM's java binary and classpath.
        Process trun = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
                "-Dtafj.home=" + home, "-Dtemn.tafj.runtime.enable.coverage=true", "-Dtemn.tafj.runtime.coverage.host=127.0.0.1",
                "-Dtemn.tafj.runtime.coverage.port=" + port, "com.fendenor.tafj.runtime.trun", program).inheritIO().start();
        // Blocks until the program exits, so all coverage is sent before the instance is stopped
        // and writes its report.
        trun.waitFor();
        CoverageReceiver.invokeReflexion(new String[] { "stop", "example" }, coverageHome.toString(), 7470, "");
        // The instance name example matches the one created above.
        return coverageHome.resolve("data/example/coverage.ser");
    }

    /**
     * The host's measure computation step for a folder or the project: runs ComputeJbcRatingAverage
     * on a component whose children have the given jbc_rating values and returns the jbc_rating it
     * adds.
     */
    public static int averageRating(Component.Type type, List<Integer> childRatings) {
        // Folders and the project carry no file attributes, hence null.
        TestMeasureComputerContext context = compute(new ComputeJbcRatingAverage(), new TestComponent("example", type, null), null, childRatings);
        return context.getMeasure(JbcMetrics.JBC_RATING.key()).getIntValue();
    }

    /**
     * The host's duplication step, in small: runs of at least minLines equal token lines in two
     * files.
     */
    public static List<String> duplications(SensorContextTester context, List<InputFile> files, int minLines) {
        List<String> found = new ArrayList<>();
        for (int a = 0; a < files.size(); a++) {
            for (int b = a + 1; b < files.size(); b++) {
                List<TokensLine> la = context.cpdTokens(files.get(a).key()), lb = context.cpdTokens(files.get(b).key());
                if (la == null || lb == null) {
                    continue;
                }
                for (int i = 0; i < la.size(); i++) {
                    for (int j = 0; j < lb.size(); j++) {
                        int n = 0;
                        // n counts equal token lines starting at i in one file and at j in the
                        // other.
                        while (i + n < la.size() && j + n < lb.size() && la.get(i + n).getValue().equals(lb.get(j + n).getValue())) {
                            n++;
                        }
                        boolean maximal = i == 0 || j == 0 || !la.get(i - 1).getValue().equals(lb.get(j - 1).getValue());
                        if (n >= minLines && maximal) {
                            // The range runs from the first token line's start to the last one's
                            // end.
                            found.add(files.get(a).filename() + " lines " + la.get(i).getStartLine() + "-" + la.get(i + n - 1).getEndLine()
                                    + " = " + files.get(b).filename() + " lines " + lb.get(j).getStartLine() + "-" + lb.get(j + n - 1).getEndLine());
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * The host's measure computation step: runs ComputeJbcRating on a file whose jbc_rating is the
     * given value and returns the jbc_rating_class it adds.
     */
    public static int ratingClass(int rating) {
        TestMeasureComputerContext context = compute(new ComputeJbcRating(),
                new TestComponent("example", Component.Type.FILE, new TestComponent.FileAttributesImpl(JbcLanguage.KEY, false)), rating, null);
        return context.getMeasure(JbcMetrics.JBC_RATING_CLASS.key()).getIntValue();
    }

    /** Runs a measure computer in the plug-in API's measure harness. */
    static TestMeasureComputerContext compute(MeasureComputer computer, Component component, Integer rating, List<Integer> childRatings) {
        TestMeasureComputerContext context = new TestMeasureComputerContext(component, new TestSettings(),
                computer.define(new TestMeasureComputerDefinitionContext()));
        // A file gets its own rating as input, a folder or the project its children's ratings.
        if (rating != null) {
            context.addInputMeasure(JbcMetrics.JBC_RATING.key(), rating);
        }
        if (childRatings != null) {
            context.addChildrenMeasures(JbcMetrics.JBC_RATING.key(), childRatings.toArray(new Integer[0]));
        }
        // Runs after the inputs are added, as the computer reads them.
        computer.compute(context);
        return context;
    }
}

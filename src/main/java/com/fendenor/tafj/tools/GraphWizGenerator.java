/*
 * Scans a folder of jar files, reads a list of dependency names from a fixed entry in each jar,
 * and builds an in-memory graph of modules and components that it writes out as two Graphviz DOT
 * files. createDependencyStructure must run first, because it fills the shared modules map that
 * getModuleDependencies, getComponentDependencies and both DOT writers only read. Each jar becomes
 * a component whose module is the part of its name before the first underscore. Each listed
 * dependency becomes a new Component, and that component's module is added to the owning module's
 * dependency list.
 */
package com.fendenor.tafj.tools;

import com.fendenor.tafj.basic.JarUpdater;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Reads the dependency files and writes a graphviz file
 * 
 */
public class GraphWizGenerator {
    
    /**
     * Keyed by module name and filled only by createDependencyStructure, so every reader sees an
     * empty map until that method has run.
     */
    HashMap<String, Module> modules = new HashMap<String, Module>();

    /**
     * Takes the jar folder as the first argument and writes both DOT files into that folder's
     * parent, e.g. scanning libs/jars yields libs/components.dot and libs/modules.dot.
     */
    public static void main(String[] args) {
        GraphWizGenerator generator = new GraphWizGenerator();
        generator.createDependencyStructure(args[0]);
        File folder = new File(args[0]);
        generator.CreateComponentDotFile(folder);
        generator.CreateModuleDotFile(folder);
    }

    /**
     * Creates the class structure containing all the information from the jars
     * dependencies
     * 
     * @param folderPath
     */
    public void createDependencyStructure(String folderPath) {
        File folder = new File(folderPath);
        File[] files = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The suffix test is case-sensitive, so a file named X.JAR is skipped.
                return name.endsWith(".jar");
            }
        });
        System.currentTimeMillis();
        for (File file : files) {
            try {
                JarFile jarFile = new JarFile(file);
                String jarName = file.getName();
                // Drops the four characters of ".jar", e.g. "ab_cd.jar" gives component "ab_cd"
                // and module "ab".
                String componentName = jarName.substring(0, jarName.length() - 4);
                String moduleName = "Anonymous";
                int indexOf = componentName.indexOf("_");
                // The test is "> 0" rather than ">= 0", so a name with no underscore, or one
                // starting with an underscore such as "_x", goes to "Anonymous".
                if (indexOf > 0) {
                    moduleName = componentName.substring(0, indexOf);
                }
                // Modules are created once per name, so all jars sharing a prefix are grouped
                // under one Module.
                Module module = modules.get(moduleName);
                if (module == null) {
                    module = new Module(moduleName);
                    modules.put(moduleName, module);
                }
                Component component = new Component(componentName);
                
                module.addComponent(component);
                Dependency dependency = getDependency(jarFile);
                // Each dependency name becomes a fresh Component that is not put in the map and
                // has no dependencies of its own, so each jar contributes exactly one level of
                // edges.
                for (String dependencyName : dependency.depList) {
                    Component cd = new Component(dependencyName);
                    component.addDependency(cd);
                    // getModule returns a new Module each time, but addDependency still keeps one
                    // per name because Module.equals compares names. A dependency inside the same
                    // module, e.g. ab_x listed by ab_y, makes the module depend on itself.
                    module.addDependency(cd.getModule());
                }
            } catch (IOException e) {
                // A jar that cannot be opened or read is reported here and skipped, and the loop
                // continues with the next file.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Maps each module name to the names of the modules it depends on, in the order they were
     * first added, with each name appearing once.
     */
    public Map<String, List<String>> getModuleDependencies(){
    	Map<String, List<String>> goodDep = new HashMap<String, List<String>>();
        for (Module module : modules.values()) {
        	List<String> dependencies = new ArrayList<String>();
        	for (Module dependModule : module.dependencies) {
        		dependencies.add(dependModule.name);
			}
        	goodDep.put(module.name, dependencies);
		}
		return goodDep;
    }
    
    /**
     * Keys are the dot-free component names; if two modules hold a component with the same name,
     * the one visited later replaces the earlier entry. Dependency names come from a HashSet, so
     * their order is unspecified.
     */
    public Map<String, List<String>> getComponentDependencies(){
    	Map<String, List<String>> goodDep = new HashMap<String, List<String>>();
        for (Module module : modules.values()) {
            for (Component component : module.components.values()) {
            	List<String> dependencies = new ArrayList<String>();
            	for (Component dependModule : component.dependencies) {
            		dependencies.add(dependModule.name);
				}
            	goodDep.put(component.name, dependencies);
            }
        }
		return goodDep;
    }

    /**
     * Writes the content of modules object into components.dot file
     * @param file the file whose parent directory receives the new dot file
     */
    void CreateComponentDotFile(File file) {
        // If the given file has no parent, getParentFile returns null and the DOT file is created
        // relative to the working directory.
        File dot = new File(file.getParentFile(), "components.dot");
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(dot));

            bw.write("digraph {");
            bw.newLine();
            // Lets Graphviz merge parallel edges into one line.
            bw.write("concentrate=true;");
            bw.newLine();
            bw.write("node [shape=\"box\",style=filled,fillcolor=yellow]");
            bw.newLine();

            for (Module module : modules.values()) {
                // Nodes are never declared, so a component appears only through an edge; a
                // component with no dependencies that nobody points to is not drawn.
                bw.write("subgraph " + module.name + " { ");
                bw.newLine();
                bw.write("   label=\"" + module.name + "\";");
                bw.newLine();

                for (Component C : module.components.values()) {
                    for(Component depend : C.dependencies) {
                        bw.write(C.name + " -> " + depend.name + ";");
                        bw.newLine();
                    }
                }
                bw.write("}");
                bw.newLine();
            }
            bw.write("}");
            bw.newLine();

            bw.flush();
            bw.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the content of modules object into modules.dot file
     * @param file the file whose parent directory receives the new dot file
     */
    void CreateModuleDotFile(File file) {

        File dot = new File(file.getParentFile(), "modules.dot");
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(dot));

            bw.write("digraph {");
            bw.newLine();
            bw.write("concentrate=true;");
            bw.newLine();
            bw.write("node [shape=\"box\",style=filled,fillcolor=yellow]");
            bw.newLine();

            // Writes one edge per recorded module dependency and nothing else, so a module with no
            // dependencies appears only if another module points to it.
            for (Module m : modules.values()) {
                for(Module depend : m.dependencies) {
                    bw.write(m.name + " -> " + depend.name + ";");
                    bw.newLine();
                }
            }
            bw.write("}");
            bw.newLine();

            bw.flush();
            bw.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A module grouping components and the modules 
     * it depends on
     *
     */
    class Module {
        private final String name;
        /**
         * Keyed by component name, so adding a component whose name is already present replaces
         * the old one.
         */
        HashMap<String, Component> components = new HashMap<String, Component>();
        /**
         * Kept free of repeated names by addDependency, which relies on the name-based equals.
         */
        List<Module> dependencies = new ArrayList<Module>();

        /**
         * Sets the name of the module
         * @param moduleName - the name of the module
         */
        private Module(String moduleName) {
            this.name = moduleName;
        }

        /**
         * Records a new component which is in this module
         * @param component - the component in this module
         */
        private void addComponent(Component component) {
            components.put(component.name, component);
        }

        /**
         * Records a module which this module needs at runtime
         * @param module - the module so that this module works
         */
        private void addDependency(Module module) {
            if (!dependencies.contains(module)) {
                dependencies.add(module);
            }
        }

        @Override
        public boolean equals(Object obj) {
            // Equality is by name alone, so the separate Module instances built by Component match
            // the map entry of the same name in List.contains.
            return ((Module)obj).name.equals(name);
        }
    }

    /**
     * A component and the components it depends on
     * 
     */
    class Component {
        private final String name;
        private final Module module;
        List<Component> dependencies = new ArrayList<Component>(); 

        private Component(String componentName) {
            // Names are written unquoted into the DOT output, where an identifier cannot contain a
            // dot, so dots become underscores before the module prefix is taken.
            name = componentName.replace('.', '_');
            // The prefix is taken after the replacement, e.g. "ab.cd_ef" becomes "ab_cd_ef" with
            // module "ab".
            int indexOf = name.indexOf('_');
            if (indexOf > 0) {
                module = new Module(name.substring(0, indexOf));
            } else {
                module = new Module("Anonymous");
            }
        }

        private Module getModule() {
            return module;
        }

        private void addDependency(Component component) {
            dependencies.add(component);
        }
    }
    
    /**
     * Returns an empty Dependency when the jar is null or lacks the entry, so callers can always
     * iterate depList.
     */
    private Dependency getDependency(JarFile jFile) throws IOException {
        Dependency output = null;
        if (jFile != null) {
            JarEntry entry = jFile.getJarEntry(JarUpdater.DEPENDENCY_NAME);
            if (entry != null) {
                InputStream stream = jFile.getInputStream(entry);
                output = new Dependency(stream);
            } else {
                output = new Dependency();
            }
        } else {
            output = new Dependency();
        }
        return output;
    }

    private class Dependency {
        /**
         * A HashSet, so a name listed twice in the entry is kept only once.
         */
        final HashSet<String> depList = new HashSet<String>();
        final String NL = "\r\n";
        final byte[] bNL = NL.getBytes();

        private Dependency() {
            super();
        }
        
        private Dependency(InputStream in) {
            try {
                // The buffer is sized from available() at the start, and the loop reads until that
                // many bytes have arrived.
                int avail = in.available();
                byte[] b = new byte[avail];
                int off = 0;
                while (avail > 0) {
                    int readLen = in.read(b, off, avail);
                    avail -= readLen;
                    off += readLen;
                }
                // Decoded with the platform default charset and split on CRLF; String.split drops
                // trailing empty strings, so a final CRLF adds no empty name.
                String[] split = new String(b).split(NL);
                for (String s : split) {
                    depList.add(s);
                }
            } catch (IOException e) {
                // keep whatever was read so far
            } finally {
                try {
                    // Always closes the entry stream, whether or not reading failed.
                    in.close();
                } catch (IOException e) {
                }
            }
        }

    }

}

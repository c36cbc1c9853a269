/*
 * Builds a module dependency map from a log whose lines name a node in <C> tags, followed by <D>
 * entries that carry a depth in braces, and can then invert that map. getDependencies reads the
 * file once and rebuilds a stack for each line, so each dependency is attached to its nearest
 * shallower ancestor rather than only to the line's node. getReverseDependencies takes that direct
 * map as input and maps each dependency to the modules that use it.
 */
package com.fendenor.tafj.tools;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DependencyAnalyser implements IDependencyAnalyser
{

    Logger logger = LoggerFactory.getLogger("RUNTIME");

    /**
     * Group 2 holds the node name; because the inner .* is greedy, group 3 spans from the first
     * <D> to the last </D>, e.g. <D>{1}B</D><D>{2}C</D> for the line
     * <C>A</C><D>{1}B</D><D>{2}C</D>.
     */
    private static final Pattern nodePattern = Pattern.compile("(<C>(.*)</C>){1}(<D>(.*)</D>)*");

    private static final String dependencyEnd = "</D>";
    private static final int nodeGroup = 2;
    private static final int dependencyGroup = 3;

    @Override
    public Map<String, List<String>> getDependencies(File logEd)
    {
        Map<String, List<String>> directDependencies = new HashMap<String, List<String>>();
        BufferedReader br = null;
        // lecture du fichier de dépendances
        try
        {

            br = new BufferedReader(new InputStreamReader(new FileInputStream(logEd)));

            String nextLine = null;

            String node = null;
            String dependencies = null;

            while ((nextLine = br.readLine()) != null)
            {

                // Depth and stack restart on each line, so nesting never carries over between
                // nodes.
                int lastDepth = 0;

                Matcher m = nodePattern.matcher(nextLine);
                if (m.matches())
                {
                    node = m.group(nodeGroup);
                    // A line with an empty <C></C> is skipped without being recorded.
                    if (node == null || node.isEmpty())
                    {
                        continue;
                    }
                    dependencies = m.group(dependencyGroup);

                    // on constitue une pile afin de retracer les dépendances au programme
                    Stack<String> stack = new Stack<String>();

                    stack.add(node);

                    List<String> linkedCompiledModules = null;

                    // sans dépendance, le programme reçoit une liste vide
                    if (dependencies != null)
                    {

                        // Splitting on the closing tag leaves pieces like <D>{1}B; the depth is
                        // read between the braces and the name is everything after the closing
                        // brace.
                        String[] dependencySet = dependencies.split(dependencyEnd);

                        String currentDependency = null;

                        for (String dep : dependencySet)
                        {
                            int currentDepth = Integer.valueOf(dep.substring(dep.indexOf("{") + 1, dep.indexOf("}")));
                            currentDependency = dep.substring(dep.indexOf("}") + 1);

                            // The stack top is the latest dependency at lastDepth: the same depth
                            // pops that sibling, a deeper entry raises lastDepth by one, and a
                            // shallower one pops the sibling plus one ancestor per level. Depths
                            // 1,2,2,1 for B,C,D,E under A give A:[B,E] and B:[C,D].
                            if (currentDepth == lastDepth)
                            {

                                // même niveau
                                stack.pop();

                            }
                            else if (currentDepth > lastDepth)
                            {
                                // niveau supérieur
                                lastDepth++;
                            }
                            else if (currentDepth < lastDepth)
                            {
                                // niveau inférieur

                                stack.pop();
                                while (currentDepth < lastDepth)
                                {
                                    stack.pop();
                                    lastDepth--;
                                }

                            }

                            // on constitue les listes de dépendances pour chaque noeud

                            linkedCompiledModules = directDependencies.get(stack.peek());
                            // peek and lastElement both read the stack top, so the list is looked
                            // up and stored under the same parent.
                            if (linkedCompiledModules == null)
                            {
                                linkedCompiledModules = new ArrayList<String>();
                                directDependencies.put(stack.lastElement(), linkedCompiledModules);
                            }
                            // A dependency repeated for one parent, even across lines, is kept
                            // once.
                            if (!linkedCompiledModules.contains(currentDependency))
                            {
                                linkedCompiledModules.add(currentDependency);
                            }
                            // on ajoute le programme en cours d'analyse sur la pile des dépendances
                            stack.add(currentDependency);

                        }

                    }
                    else
                    {
                        // A node with no <D> entries gets an empty list; put replaces any list an
                        // earlier line built for it.
                        directDependencies.put(node, new ArrayList<String>());
                    }
                }
                else
                {
                    // Lines that do not match the pattern are logged and skipped, so one bad line
                    // does not stop the read.
                    logger.error("Unexpected dependency format in file dependency.log for entry : " + nextLine);
                }
            }

        }
        catch (FileNotFoundException e)
        {

            // A missing file yields an empty map, and a read failure returns whatever was gathered
            // before it.
            e.printStackTrace();
        }
        catch (IOException e)
        {

            e.printStackTrace();
        }
        finally
        {
            if (br != null)
            {
                try
                {
                    br.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return directDependencies;

    }

    @Override
    public Map<String, List<String>> getReverseDependencies(Map<String, List<String>> directDependencies)
    {
        // Each module key is appended to the list of every dependency it names, so A:[B,E] becomes
        // B:[A] and E:[A]. Modules with empty lists never become keys, null names are skipped, and
        // repeats are not filtered here.
        Map<String, List<String>> reverseDependencies = new HashMap<String, List<String>>();
        Iterator<Entry<String, List<String>>> iterator = directDependencies.entrySet().iterator();

        Entry<String, List<String>> currentModuleDep = null;
        List<String> reverseDep = null;
        while (iterator.hasNext())
        {
            currentModuleDep = iterator.next();
            for (String d : currentModuleDep.getValue())
            {
                if (d != null)
                {
                    reverseDep = reverseDependencies.get(d);
                    if (reverseDep == null)
                    {
                        reverseDep = new ArrayList<String>();
                        reverseDependencies.put(d, reverseDep);
                    }
                    reverseDep.add(currentModuleDep.getKey());
                }

            }
        }
        return reverseDependencies;
    }
}

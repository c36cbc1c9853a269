/*
 * Builds and shows a window with the results of a source analysis. The upper tabs hold trees of
 * labels, functions, jBASE functions, equates, calls and variables, plus a table of inserts; the
 * lower tab holds a table of problems. The single init method copies each incoming collection into
 * sorted lists or exactly sized arrays and wraps them in NamedVector nodes. JTree then turns
 * nested Vectors and Object arrays into expandable branches. Icon JLabels are shared by all table
 * rows and drawn by ProblemTableCellRendererNew. The frame is sized and made visible at the end of
 * init.
 */
package com.fendenor.tafj.basic.ui;

import com.fendenor.tafj.basic.intern.CallData;
import com.fendenor.tafj.basic.intern.EquateData;
import com.fendenor.tafj.basic.intern.FunctionData;
import com.fendenor.tafj.basic.intern.InsertData;
import com.fendenor.tafj.basic.intern.InsertList;
import com.fendenor.tafj.basic.intern.LabelData;
import com.fendenor.tafj.basic.intern.ProblemData;
import com.fendenor.tafj.basic.intern.ProblemList;
import com.fendenor.tafj.basic.intern.VariableData;
import com.fendenor.tafj.bridge.NamedVector;
import com.fendenor.tafj.common.StaticContext;

import java.awt.BorderLayout;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

/**
 * Analyser frame class
 */
public class analyserFrame extends JFrame
{
    /**
     * Every argument must be non-null, and every value stored in a hashtable must be the class
     * cast to below, or a ClassCastException is thrown. Each tree is built the same way: values
     * are collected, sorted, and wrapped in a root node. Empty groups are left out, so the tree
     * shows only branches that have content.
     */
    public void init(Hashtable labels, Hashtable functions, Hashtable functionsJbase, InsertList inserts, Hashtable variables,
            Hashtable equates, Hashtable calls, ProblemList problems)
    {
        setTitle("Analyser");

        // Set the icons for the response table
        // They are loaded relative to the StaticContext class
        Icon treeFatalIcon = null;
        Icon treeErrorIcon = null;
        Icon treeWarningIcon = null;
        Icon treeInfoIcon = null;

        JLabel fatalIconLabel = null;
        JLabel errorIconLabel = null;
        JLabel warningIconLabel = null;
        JLabel infoIconLabel = null;

        URL treeUrl = null;

        // Fatal error icon
        treeUrl = StaticContext.class.getResource("fatalIcon.gif");
        // A missing resource leaves the icon null, and the matching label then shows no image.
        if(treeUrl != null)
            treeFatalIcon = new ImageIcon(treeUrl);

        // Error icon
        treeUrl = StaticContext.class.getResource("errorIcon.gif");
        if(treeUrl != null)
            treeErrorIcon = new ImageIcon(treeUrl);

        // Warning icon
        treeUrl = StaticContext.class.getResource("warningIcon.gif");
        if(treeUrl != null)
            treeWarningIcon = new ImageIcon(treeUrl);

        // Info icon
        treeUrl = StaticContext.class.getResource("infoIcon.gif");
        if(treeUrl != null)
            treeInfoIcon = new ImageIcon(treeUrl);

        // Create icon label for insert + problem tables
        fatalIconLabel = new JLabel("", treeFatalIcon, SwingConstants.CENTER);
        // Each label is one shared instance set into many table rows; the cell renderer only reads
        // its icon.
        errorIconLabel = new JLabel("", treeErrorIcon, SwingConstants.CENTER);
        warningIconLabel = new JLabel("", treeWarningIcon, SwingConstants.CENTER);
        infoIconLabel = new JLabel("", treeInfoIcon, SwingConstants.CENTER);

        // Create tabbed panes for trees and tables
        JTabbedPane treeTabs = new JTabbedPane();
        // Only the problem table goes into this lower tab set; the inserts table is added to the
        // upper tabs.
        JTabbedPane tableTabs = new JTabbedPane();

        // Create the label tree
        List lChildren = new ArrayList();

        // Only the values are kept; the keys serve just to look them up. Hashtable enumeration
        // order is not defined, so the sort below sets the display order.
        Enumeration keys = labels.keys();
        while(keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            LabelData label = (LabelData)labels.get(key);
            lChildren.add(label);
        }
        // Collections.sort needs the elements to be mutually Comparable and throws
        // ClassCastException otherwise; the same holds for every sort in this method.
        Collections.sort(lChildren);
        Vector vRoot = new NamedVector("Root", lChildren);
        // Built from a Vector, the JTree hides its own root and shows each list element as a
        // top-level node.
        JTree labelTree = new JTree(vRoot);

        labelTree.setCellRenderer(new labelCellRendererNew());
        treeTabs.addTab("Labels", labelTree);

        // Create the function tree
        lChildren = new ArrayList();

        keys = functions.keys();
        while(keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            FunctionData function = (FunctionData)functions.get(key);
            lChildren.add(function);
        }
        Collections.sort(lChildren);
        vRoot = new NamedVector("Root", lChildren);
        JTree functionTree = new JTree(vRoot);

        functionTree.setCellRenderer(new functionsCellRendererNew());
        treeTabs.addTab("Functions", functionTree);

        // Create the jBASE function tree
        lChildren = new ArrayList();

        keys = functionsJbase.keys();
        while(keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            FunctionData function = (FunctionData)functionsJbase.get(key);
            lChildren.add(function);
        }
        Collections.sort(lChildren);
        vRoot = new NamedVector("Root", lChildren);
        JTree functionJbaseTree = new JTree(vRoot);

        functionJbaseTree.setCellRenderer(new functionsCellRendererNew());
        treeTabs.addTab("Functions JBASE", functionJbaseTree);

        // Create the insert table
        // Insert table model
        TableModel iTableModel = new InsertTableModelNew(inserts.size());

        // Insert table data
        InsertData insert = null;
        // Sorting in place before filling means row i of the model is the i-th insert in sorted
        // order.
        Collections.sort(inserts);
        for(int iIndex = 0; iIndex < inserts.size(); iIndex++)
        {
            insert = inserts.get(iIndex);
            // Icon priority is: bad insert gives the error icon, otherwise a warning insert gives
            // the warning icon, otherwise the info icon.
            if(insert.isBad)
                iTableModel.setValueAt(errorIconLabel, iIndex, 0);
            else if(insert.warningInsert)
                iTableModel.setValueAt(warningIconLabel, iIndex, 0);
            else
                iTableModel.setValueAt(infoIconLabel, iIndex, 0);

            iTableModel.setValueAt(insert.nameFile, iIndex, 1);
            iTableModel.setValueAt("line " + insert.line + ", column " + insert.column, iIndex, 2);
        }

        // Insert table
        JTable iTable = new JTable(iTableModel);

        // Insert table column sizes
        iTable.getColumnModel().getColumn(0).setMinWidth(18);
        // Equal minimum and maximum widths fix the icon column at 18 pixels.
        iTable.getColumnModel().getColumn(0).setMaxWidth(18);
        iTable.getColumnModel().getColumn(1).setMinWidth(150);
        iTable.getColumnModel().getColumn(2).setMinWidth(140);

        // Set custom cell renderer for insert table
        iTable.getColumnModel().getColumn(0).setCellRenderer(new ProblemTableCellRendererNew());

        // Add the table to the tree tabs
        treeTabs.addTab("Inserts", new JScrollPane(iTable));

        // Create the equate tree

        List lChildrenTo = new ArrayList();
        List lChildrenLit = new ArrayList();
        // Each equate goes into exactly one group: the Macro (LIT) group when isLit is set, the
        // Equate (TO) group otherwise.
        keys = equates.keys();
        while(keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            EquateData equate = (EquateData)equates.get(key);
            if(equate.isLit)
                lChildrenLit.add(equate);
            else
                lChildrenTo.add(equate);
        }
        Collections.sort(lChildrenTo);
        Collections.sort(lChildrenLit);
        Vector equateTo = new NamedVector("Equate (TO)", lChildrenTo);
        Vector equateLit = new NamedVector("Macro (LIT)", lChildrenLit);
        Object[] epNodes = null;

        // Non-empty groups are counted first so the node array has no null slots. For example,
        // with no TO equates and three LIT ones, the array has length 1 and holds only the Macro
        // (LIT) node.
        int counter1 = 0;
        if(equateTo.size() > 0)
            counter1++;
        if(equateLit.size() > 0)
            counter1++;
        epNodes = new Object[counter1];

        int counter2 = 0;
        if(equateTo.size() > 0)
            epNodes[counter2++] = equateTo;
        if(equateLit.size() > 0)
            epNodes[counter2++] = equateLit;

        vRoot = new NamedVector("Root", epNodes);
        JTree equateTree = new JTree(vRoot);

        equateTree.setCellRenderer(new equateCellRendererNew());
        treeTabs.addTab("Equates", equateTree);

        // Create the calls tree
        lChildren = new ArrayList();
        List lChildrenDead = new ArrayList();
        List lChildrenAt = new ArrayList();
        List lChildrenCall = new ArrayList();
        // The four flags are tested independently, so one call can appear under several branches,
        // or under none if no flag is set.
        keys = calls.keys();
        while(keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            CallData call = (CallData)calls.get(key);
            if(call.isCall)
                lChildren.add(call);
            if(call.isDeadCall)
                lChildrenDead.add(call);
            if(call.isAt)
                lChildrenAt.add(call);
            if(call.isCaller)
                lChildrenCall.add(call);
        }
        Collections.sort(lChildren);
        Collections.sort(lChildrenDead);
        Collections.sort(lChildrenAt);
        Collections.sort(lChildrenCall);
        Vector insCalls = new NamedVector("BASICCall", lChildren);
        Vector insDead = new NamedVector("Dead BASICCall", lChildrenDead);
        Vector insAt = new NamedVector("BASICCall @", lChildrenAt);
        Vector insCaller = new NamedVector("Caller", lChildrenCall);

        Object[] plNodes = null;

        // The counting and filling pattern from the equates tree is repeated here for up to four
        // call branches, which keep the order BASICCall, Dead, @, Caller.
        int icounter = 0;
        if(lChildren.size() > 0)
            icounter++;
        if(lChildrenDead.size() > 0)
            icounter++;
        if(lChildrenAt.size() > 0)
            icounter++;
        if(lChildrenCall.size() > 0)
            icounter++;
        plNodes = new Object[icounter];

        int iICounter = 0;
        if(lChildren.size() > 0)
            plNodes[iICounter++] = insCalls;
        if(lChildrenDead.size() > 0)
            plNodes[iICounter++] = insDead;
        if(lChildrenAt.size() > 0)
            plNodes[iICounter++] = insAt;
        if(lChildrenCall.size() > 0)
            plNodes[iICounter++] = insCaller;

        vRoot = new NamedVector("Root", plNodes);
        JTree callTree = new JTree(vRoot);

        callTree.setCellRenderer(new callCellRendererNew());
        treeTabs.addTab("Calls", callTree);

        // Create the variable tree

        // Count number of vars, number of arrays and number of mutants in the COMMON blocks
        Hashtable hVarBlocks = new Hashtable();
        Hashtable hVariables = new Hashtable();
        // First pass: per COMMON block name, count plain variables (isVar only), arrays (isArray
        // only) and mutants (both flags). Common entries with neither flag are not counted. A
        // common variable's nameCommon must be non-null, because Hashtable rejects null keys.
        keys = variables.keys();
        while(keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            VariableData variable = (VariableData)variables.get(key);

            // Common non-array variable
            if(variable.isVar == true && variable.isArray == false && variable.isCommon == true)
            {
                numberTypeVar bcounters = null;
                // Get-or-create the counters for the block; the put is repeated on each hit but
                // stores the same object.
                if(hVarBlocks.containsKey(variable.nameCommon))
                    bcounters = (numberTypeVar)hVarBlocks.get(variable.nameCommon);
                else
                    bcounters = new numberTypeVar();
                bcounters.iVar++;
                hVarBlocks.put(variable.nameCommon, bcounters);
            }
            // Common array variable
            if(variable.isVar == false && variable.isArray == true && variable.isCommon == true)
            {
                numberTypeVar bcounters = null;
                if(hVarBlocks.containsKey(variable.nameCommon))
                    bcounters = (numberTypeVar)hVarBlocks.get(variable.nameCommon);
                else
                    bcounters = new numberTypeVar();
                bcounters.iArray++;
                hVarBlocks.put(variable.nameCommon, bcounters);
            }
            // Common mutant variable
            if(variable.isVar == true && variable.isArray == true && variable.isCommon == true)
            {
                numberTypeVar bcounters = null;
                if(hVarBlocks.containsKey(variable.nameCommon))
                    bcounters = (numberTypeVar)hVarBlocks.get(variable.nameCommon);
                else
                    bcounters = new numberTypeVar();
                bcounters.iMutan++;
                hVarBlocks.put(variable.nameCommon, bcounters);
            }
        }

        // Count totals
        int totalIArgs = 0;
        int totalIRets = 0;
        int totalIVars = 0;
        int totalIArrays = 0;
        int totalIMutans = 0;
        int totalIBlocks = 0;
        List lArgs = new ArrayList();
        List lRets = new ArrayList();
        List lVars = new ArrayList();
        List lArrays = new ArrayList();
        List lMutans = new ArrayList();
        // One slot per distinct block name, filled in enumeration order by the loop below.
        Object[] blocks = new Object[hVarBlocks.size()];
        int iIndexBlock = 0;

        keys = hVarBlocks.keys();
        while(keys.hasMoreElements())
        {
            String blockName = (String)keys.nextElement();
            numberTypeVar blockCounters = (numberTypeVar)hVarBlocks.get(blockName);

            // Arrays are sized exactly from the first-pass counts. The inner scan uses the same
            // flag tests, so each slot gets filled; for example, a block with two plain variables
            // and one array gets lengths 2, 1 and 0.
            Object[] blockVars = new Object[blockCounters.iVar];
            Object[] blockArrays = new Object[blockCounters.iArray];
            Object[] blockMutans = new Object[blockCounters.iMutan];

            // All variables are rescanned for each block, so the cost grows as blocks times
            // variables.
            Enumeration keysIn = variables.keys();
            while(keysIn.hasMoreElements())
            {
                String sKey = (String)keysIn.nextElement();
                VariableData variable = (VariableData)variables.get(sKey);

                if(variable.isCommon == true && variable.nameCommon.equals(blockName))
                {
                    // Common non-array variable
                    if(variable.isVar == true && variable.isArray == false)
                        addNodes(blockVars, variable);
                    // Common array variable
                    if(variable.isVar == false && variable.isArray == true)
                        addNodes(blockArrays, variable);
                    // Common mutant variable
                    if(variable.isVar == true && variable.isArray == true)
                        addNodes(blockMutans, variable);
                }
            }

            NamedVector vOneBlockVars = new NamedVector("Var", blockVars);
            NamedVector vOneBlockArrays = new NamedVector("Array", blockArrays);
            NamedVector vOneBlockMutans = new NamedVector("Mutan", blockMutans);

            // Only the non-empty Var, Array and Mutan groups become children of this block's node,
            // in that order.
            Object[] blockRVars = null;
            int icounterNew = 0;
            if(blockVars.length > 0)
                icounterNew++;
            if(blockArrays.length > 0)
                icounterNew++;
            if(blockMutans.length > 0)
                icounterNew++;
            blockRVars = new Object[icounterNew];

            int iICounterNew = 0;
            if(blockVars.length > 0)
                blockRVars[iICounterNew++] = vOneBlockVars;
            if(blockArrays.length > 0)
                blockRVars[iICounterNew++] = vOneBlockArrays;
            if(blockMutans.length > 0)
                blockRVars[iICounterNew++] = vOneBlockMutans;
            NamedVector vOneBlock = new NamedVector(blockName, blockRVars);
            blocks[iIndexBlock++] = vOneBlock;
        }

        // Second pass covers the top-level groups. Arguments are kept out of Var, Array and Mutan.
        // The Returns test ignores the other flags, so a non-argument return variable can be
        // listed both under Returns and under its Var, Array or Mutan group.
        Enumeration keysVar = variables.keys();
        while(keysVar.hasMoreElements())
        {
            String sKey = (String)keysVar.nextElement();
            VariableData variable = (VariableData)variables.get(sKey);

            // Non-common mutant variable
            if(variable.isVar == true && variable.isArray == true && variable.isArgs == false && variable.isCommon == false)
                lMutans.add(variable);
            // Non-common non-array variable
            if(variable.isVar == true && variable.isArray == false && variable.isArgs == false && variable.isCommon == false)
                lVars.add(variable);
            // Non-common array variable
            if(variable.isVar == false && variable.isArray == true && variable.isArgs == false && variable.isCommon == false)
                lArrays.add(variable);
            // Arguments
            if(variable.isArgs)
                lArgs.add(variable);
            // Returns
            if(variable.isRet)
                lRets.add(variable);
        }
        Collections.sort(lArgs);
        Collections.sort(lRets);
        Collections.sort(lVars);
        Collections.sort(lArrays);
        Collections.sort(lMutans);

        totalIArgs = lArgs.size();
        totalIRets = lRets.size();
        totalIVars = lVars.size();
        totalIArrays = lArrays.size();
        totalIMutans = lMutans.size();
        totalIBlocks = blocks.length;

        NamedVector vArgs = new NamedVector("Args", lArgs);
        NamedVector vRets = new NamedVector("Returns", lRets);
        NamedVector vVars = new NamedVector("Var", lVars);
        NamedVector vArrays = new NamedVector("Array", lArrays);
        NamedVector vMutans = new NamedVector("Mutan", lMutans);
        NamedVector vRootBlock = new NamedVector("Common", blocks);

        // Count the non-empty groups so that varNodes has no null slots. Branches appear in the
        // order Args, Returns, Var, Array, Mutan, Common.
        int totalVars = 0;
        if(totalIArgs > 0)
            totalVars++;
        if(totalIRets > 0)
            totalVars++;
        if(totalIVars > 0)
            totalVars++;
        if(totalIArrays > 0)
            totalVars++;
        if(totalIMutans > 0)
            totalVars++;
        if(totalIBlocks > 0)
            totalVars++;

        Object[] varNodes = new Object[totalVars];

        int totalCounter = 0;

        if(totalIArgs > 0)
            varNodes[totalCounter++] = vArgs;
        if(totalIRets > 0)
            varNodes[totalCounter++] = vRets;
        if(totalIVars > 0)
            varNodes[totalCounter++] = vVars;
        if(totalIArrays > 0)
            varNodes[totalCounter++] = vArrays;
        if(totalIMutans > 0)
            varNodes[totalCounter++] = vMutans;
        if(totalIBlocks > 0)
            varNodes[totalCounter++] = vRootBlock;
        Vector vResult = new NamedVector("Root", varNodes);
        JTree variableTree = new JTree(vResult);
        variableTree.setCellRenderer(new variableCellRendererNew());
        // add vars to the tree
        treeTabs.addTab("Variables", variableTree);

        // Create the problem table
        // Problem table model
        TableModel pTableModel = new ProblemTableModelNew(problems.size());

        // Problem table data
        ProblemData pData = null;
        for(int iIndex = 0; iIndex < problems.size(); iIndex++)
        {
            pData = problems.get(iIndex);
            // The type value picks the icon: 2 gives the warning icon, 3 the error icon, 4 the
            // fatal icon, and any other value the info icon.
            switch (pData.type)
            {
                case 2:
                    pTableModel.setValueAt(warningIconLabel, iIndex, 0);
                    break;
                case 3:
                    pTableModel.setValueAt(errorIconLabel, iIndex, 0);
                    break;
                case 4:
                    pTableModel.setValueAt(fatalIconLabel, iIndex, 0);
                    break;
                default:
                    pTableModel.setValueAt(infoIconLabel, iIndex, 0);
            }

            // Columns are icon, description, file name, then a "line L, column C" location string.
            pTableModel.setValueAt(pData.description, iIndex, 1);
            pTableModel.setValueAt(pData.nameFile, iIndex, 2);
            pTableModel.setValueAt("line " + pData.line + ", column " + pData.column, iIndex, 3);
        }

        // Problem table
        JTable pTable = new JTable(pTableModel);

        // Problem table column sizes
        pTable.getColumnModel().getColumn(0).setMinWidth(18);
        pTable.getColumnModel().getColumn(0).setMaxWidth(18);
        pTable.getColumnModel().getColumn(2).setMinWidth(150);
        pTable.getColumnModel().getColumn(3).setMinWidth(140);
        // The location column is fixed at 140 pixels, while the file column may grow beyond 150.
        pTable.getColumnModel().getColumn(3).setMaxWidth(140);

        // Set custom cell renderer for problem table
        pTable.getColumnModel().getColumn(0).setCellRenderer(new ProblemTableCellRendererNew());

        // Add the table
        tableTabs.addTab("Problems", new JScrollPane(pTable));

        // Each tab set sits in its own scroll pane, so either half can scroll when the split
        // divider shrinks it.
        JScrollPane topScrollPane = new JScrollPane(treeTabs);
        JScrollPane bottomScrollPane = new JScrollPane(tableTabs);

        // Create a split pane with the two scroll panes in it.
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topScrollPane, bottomScrollPane);

        // Enable the divider to be expanded or collapsed snapping open or shut
        splitPane.setOneTouchExpandable(true);

        // The divider starts 300 pixels from the top, half of the 600-pixel frame height set
        // below.
        splitPane.setDividerLocation(300);

        // Add the split pane to this panel.
        getContentPane().add(splitPane, BorderLayout.CENTER);

        // The frame is sized and shown only after all content has been added, so it first appears
        // fully built.
        setSize(600, 600);
        setVisible(true);
    }

    // Puts the variable into the first free slot of the array
    private void addNodes(Object[] nodes, VariableData variable)
    {
        // Fills the first null slot and stops. If the array has no free slot, the variable is not
        // stored. The caller sizes each array from the first-pass counts, so in practice every
        // matching variable fits.
        for(int iIndex = 0; iIndex < nodes.length; iIndex++)
        {
            if(nodes[iIndex] == null)
            {
                nodes[iIndex] = variable;
                return;
            }
        }
    }
}

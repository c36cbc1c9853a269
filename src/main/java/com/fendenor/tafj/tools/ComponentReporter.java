/*
 * Scans a directory tree for .component files, parses each one with the DSL parser, and writes one
 * CSV row per component. Each row counts the component's methods, properties and tables by scope,
 * and its properties also by access. main checks the two arguments, creates the report's parent
 * folders and calls doIt. doIt first collects every matching path, then introspects the paths in a
 * second pass while writing rows through one buffered writer. Any exception escaping doIt,
 * including a write failure, ends in main's usage message.
 */
package com.fendenor.tafj.tools;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.io.FileFinder;
import com.fendenor.tafj.common.io.IFileFinderNotifier;
import com.fendenor.tafj.component.parser.ComponentParserException;
import com.fendenor.tafj.component.parser.DSLParser;
import com.fendenor.tafj.component.parser.Features;
import com.fendenor.tafj.component.parser.Method;
import com.fendenor.tafj.component.parser.Property;
import com.fendenor.tafj.component.parser.Table;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a CSV report counting the methods, properties and tables of every component found.
 */
public class ComponentReporter {

   /**
    * Expects the search root and then the report file; a missing argument raises an index
    * exception that lands in the catch below and prints the usage text with its message.
    */
   public static void main(String[] args) {
      TAFJSystem.init(args, "COMPILER");
      try {
         File searchPath = new File(args[0]);
         if (!searchPath.exists()) {
            throw new Exception(args[0] + " is not a valid folder.");
         }
         File destFile = new File(args[1]);
         File destDir = destFile.getParentFile();
         if (destDir != null) {
            // Creates missing parent folders so the FileWriter in doIt can open the report; a bare
            // file name has no parent and is written relative to the working directory.
            destDir.mkdirs();
         }
         new ComponentReporter().doIt(searchPath, destFile);
      } catch (Exception e) {
         System.out.println("ComponentReporter Syntax : ");
         System.out.println("tComponentReport <root_path> <dest file>");
         System.out.println("");
         System.out.println("Error : " + e.getMessage());
      }
   }

   private void doIt(File searchPath, File destFile) throws IOException {
      System.out.println("Searching all *.component in '" + searchPath.getAbsolutePath() + "' ...");
      final List<Path> components = new ArrayList<Path>();
      long st;
      st = System.currentTimeMillis();
      final FileFinder ff = new FileFinder(true);
      // The finder reports each match through the callback; paths are gathered first so their
      // total can be printed before parsing starts.
      ff.find(searchPath, "*.component",new IFileFinderNotifier() {
         @Override
         public void found(String fileName,Path path) {
            components.add(path);
         }
      });
      long et = System.currentTimeMillis();
      System.out.println(components.size() + " found in " + (et - st) + "ms.");
      
      st = System.currentTimeMillis();
      System.out.println("Introspecting all components ...");
      final BufferedWriter bw = new BufferedWriter(new FileWriter(destFile));
      // write the header
      bw.write("Component,External Methods, Public Methods, Module Methods, Private Methods,"
            + " Public Properties Read Only, Module Properties Read Only, Private Properties Read Only,"
            + " Public Properties Write Only, Module Properties Write Only, Private Properties Write Only,"
            + " Public Properties Read/Write, Module Properties Read/Write, Private Properties Read/Write,"
            + " Public Table, Module Table, Private Table");
      bw.newLine();
      DSLParser parser = null;
      for (Path path : components) {
         File file = path.toFile();
         try {
            // A FileNotFoundException from here skips the component silently, with no row and no
            // message.
            parser = new DSLParser(file);
            try {
               // A ComponentParserException anywhere in this block drops the row and prints the
               // file name and message instead, so the CSV holds only components that parsed.
               parser.parse(null);
               ArrayList<Method> methods = parser.getItems(Features.ItemType.METHOD);
               ArrayList<Table> tables = parser.getItems(Features.ItemType.TABLE);
               ArrayList<Property> properties = parser.getItems(Features.ItemType.PROPERTY);
               int externalMethods = 0;
               int publicMethods = 0;
               int moduleMethods = 0;
               int privateMethods = 0;
               int publicPropertiesReadOnly = 0;
               int modulePropertiesReadOnly = 0;
               int privatePropertiesReadOnly = 0;
               int publicPropertiesWriteOnly = 0;
               int modulePropertiesWriteOnly = 0;
               int privatePropertiesWriteOnly = 0;
               int publicPropertiesReadWrite = 0;
               int modulePropertiesReadWrite = 0;
               int privatePropertiesReadWrite = 0;
               int publicTable = 0;
               int moduleTable = 0;
               int privateTable = 0;
               // Methods are the only items whose EXTERNAL scope is counted; a scope with no case
               // here adds nothing.
               for (Method method : methods) {
                  switch (method.scope) {
                     case EXTERNAL:
                        externalMethods++;
                        break;
                     case PRIVATE:
                        privateMethods++;
                        break;
                     case PUBLIC:
                        publicMethods++;
                        break;
                     case MODULE:
                        moduleMethods++;
                        break;
                  }
               }
               // External tables are skipped, so the table columns cover only public, module and
               // private tables.
               for (Table table : tables) {
                  switch (table.scope) {
                     case EXTERNAL:
                        break;
                     case PRIVATE:
                        privateTable++;
                        break;
                     case PUBLIC:
                        publicTable++;
                        break;
                     case MODULE:
                        moduleTable++;
                        break;
                  }
               }
               // Each property is counted by scope and then by access. READ and READONLY both go
               // to the read-only column, and external properties are not counted.
               for (Property property : properties) {
                  switch (property.scope) {
                     case EXTERNAL:
                        break;
                     case PRIVATE:
                        switch (property.visibility) {
                           case READ:
                           case READONLY:
                              privatePropertiesReadOnly++;
                              break;
                           case WRITE:
                              privatePropertiesWriteOnly++;
                              break;
                           case READWRITE:
                              privatePropertiesReadWrite++;
                              break;
                        }
                        break;
                     case PUBLIC:
                        switch (property.visibility) {
                           case READ:
                           case READONLY:
                              publicPropertiesReadOnly++;
                              break;
                           case WRITE:
                              publicPropertiesWriteOnly++;
                              break;
                           case READWRITE:
                              publicPropertiesReadWrite++;
                              break;
                        }
                        break;
                     case MODULE:
                        switch (property.visibility) {
                           case READ:
                           case READONLY:
                              modulePropertiesReadOnly++;
                              break;
                           case WRITE:
                              modulePropertiesWriteOnly++;
                              break;
                           case READWRITE:
                              modulePropertiesReadWrite++;
                              break;
                        }
                        break;
                  }
               }
               String fileName = file.getName();
               // Strips the .component suffix matched by the search, so Account.component becomes
               // Account; the row then reads Account followed by the sixteen counts.
               String componentName = fileName.substring(0, fileName.length() - ".component".length());
               bw.write(componentName + "," + externalMethods + "," + publicMethods + "," + moduleMethods + "," + privateMethods + ","
                     + publicPropertiesReadOnly + "," + modulePropertiesReadOnly + "," + privatePropertiesReadOnly + "," + publicPropertiesWriteOnly + ","
                     + modulePropertiesWriteOnly + "," + privatePropertiesWriteOnly + "," + publicPropertiesReadWrite + "," + modulePropertiesReadWrite + ","
                     + privatePropertiesReadWrite + "," + publicTable + "," + moduleTable + "," + privateTable);
               bw.newLine();
            } catch (ComponentParserException e) {
               System.out.println(file.getName() + "," + e.getMessage());
            }
         } catch (FileNotFoundException e) {

         }
      }
      // Closing writes the buffered rows to the file; an IOException from a write earlier leaves
      // the loop and reaches the catch in main instead.
      bw.flush();
      bw.close();
      parser = null;
      String fullPath;
      try {
         // The canonical form resolves relative parts for the final message; if it cannot be
         // computed, the absolute path is shown.
         fullPath = destFile.getCanonicalPath();
      } catch (Exception e) {
         fullPath = destFile.getAbsolutePath();
      }
      // This timing covers parsing and writing only, because st was reset before the introspection
      // pass.
      et = System.currentTimeMillis();
      System.out.println("Introspection completed in " + (et - st) + "ms.");
      System.out.println("Report generated in '" + fullPath + "'");
   }
}

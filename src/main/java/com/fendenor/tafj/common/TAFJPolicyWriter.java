package com.fendenor.tafj.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class TAFJPolicyWriter {
    
    /**
     * Only writes when the file is absent, so an edited policy is kept.
     */
    public static void generatePolicyFile(final File file) throws IOException {
        if (!file.exists()) {
            generateDefaultPolicy(file);
        }
    }

    /**
     * Creates a new default policy file at the given input. Existing policy file will be overwritten
     * 
     * @param file the policy file to be created
     * @throws IOException if an unexpected I/O exception is thrown when attempting to create the default policy file 
     */
    public static void generateDefaultPolicy(File file) throws IOException {
        // Overwrites any existing file; the writer is not closed if a write throws.
        FileWriter writer = new FileWriter(file.getAbsoluteFile());

        // Write Content
        writer.write("grant {\r\n");
        // Grants every permission to all code covered by this policy.
        writer.write("  permission java.security.AllPermission;\r\n");
        writer.write("};\r\n");

        writer.flush();
        writer.close();
    }

}

package com.fendenor.tafj.enterprise;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.BasicFile;
import com.fendenor.tafj.component.ComponentGenerationFolderResolver;
import com.fendenor.tafj.component.ServiceDefinition;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Generates the enterprise service artefacts of a component (metamodel 1.30.x): for each external
 * method, a BASIC subroutine named &lt;component&gt;.&lt;method&gt; that calls the method's
 * implementation with the same arguments. The sources are written to the enterprise component
 * folder (temn.tafj.compiler.enterprise.component.dir) and returned to be compiled.
 */
public enum EnterpriseArtefactsGenerator {
	INSTANCE;

	private static final Logger logger = LoggerFactory.getLogger("COMPILER");

	/**
	 * Returns the generated sources, or none when the component cannot be read or written.
	 */
	public BasicFile[] generate(BasicFile component) {
		List<BasicFile> files = new ArrayList<BasicFile>();
		try {
			File fComponent = component.toFile();
			ServiceDefinition service = new EnterpriseComponentParser().parseService(fComponent);
			File folder = new ComponentGenerationFolderResolver().resolve(fComponent, service.getComponentName(), true)
					.getFolder();
			// The result is not checked. If the folder cannot be made, the FileWriter below fails
			// and the first catch logs it.
			folder.mkdirs();
			for (ServiceDefinition.Method method : service.getExternalMethods()) {
				if (method.getSubroutine() == null) {
					continue;
				}
				// The same name is both the subroutine and the file name, e.g. component AC with
				// method get writes AC.get.b. An existing file of that name is overwritten.
				String name = service.getComponentName() + "." + method.getName();
				StringBuilder args = new StringBuilder();
				// A method without variables gives empty parentheses in both the SUBROUTINE and
				// CALL lines.
				for (ServiceDefinition.Method.Variable variable : method.getVariables()) {
					if (args.length() > 0) {
						args.append(", ");
					}
					args.append(variable.getName());
				}
				File source = new File(folder, name + ".b");
				Writer writer = new FileWriter(source);
				try {
					writer.write("SUBROUTINE " + name + "(" + args + ")\n");
					writer.write("* THIS FILE HAS BEEN AUTO-GENERATED WHILE COMPILING " + service.getComponentName()
							+ ".component\n");
					writer.write("    CALL " + method.getSubroutine() + "(" + args + ")\n");
					writer.write("RETURN\n");
					writer.write("END\n");
				} finally {
					writer.close();
				}
				files.add(new BasicFile(source));
			}
		} catch (IOException e) {
			logger.error("Failed to write the enterprise artefacts of " + component.getName(), e);
		} catch (Exception e) {
			logger.error("Failed to read the enterprise definition of " + component.getName(), e);
		}
		// Sources written before a failure are still returned.
		return files.toArray(new BasicFile[files.size()]);
	}
}

/*
 * Reads enterprise model files into definition objects. parseDomain opens every given domain file
 * and passes all the streams together to DomainRawParser. parseService loads a .component file as
 * text and checks that its component declaration matches the file name. It then runs DSLParser
 * over that text and fills a ServiceDefinition from the parsed method items. main is a console
 * driver that parses one domain file and one component file from fixed paths and prints their
 * contents.
 */
package com.fendenor.tafj.enterprise;

import com.fendenor.tafj.component.DomainDefinition;
import com.fendenor.tafj.component.DomainRawParser;
import com.fendenor.tafj.component.ServiceDefinition;
import com.fendenor.tafj.component.parser.DSLParser;
import com.fendenor.tafj.component.parser.Features;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class EnterpriseComponentParser {

	/**
	 * Timing runs from before the domain parse to just after the component header is printed, so
	 * printing the methods is not counted. Any exception is printed and ends the run.
	 */
	public static void main(String[] args) {
		File file = new File("/home/user/T24/SECONDARY/EB/EB_Sms/Definition/SmsDomain.domain");
		try {
			long start = System.currentTimeMillis();

			EnterpriseComponentParser ecp = new EnterpriseComponentParser();
			List<DomainDefinition> dom = ecp.parseDomain((file));
			for (DomainDefinition domain : dom) {
				System.out.println("Domain : " + domain.getName());
				List<DomainDefinition.Class> classes = domain.getClasses();
				for (DomainDefinition.Class c : classes) {
					System.out.println("Class : " + c.getName());
					List<DomainDefinition.Property> properties = c.getProperties();
					for (DomainDefinition.Property p : properties) {
						System.out.println("        Name         : " + p.getName());
						System.out.println("        Containment  : " + p.getContainment());
						System.out.println("        Multiplicity :" + p.getMultiplicity());
						System.out.println("        Association  : " + p.isAssociation());
						System.out.println("        Type  : " + p.getType());
					}
				}
			}

			ServiceDefinition result = ecp.parseService(new File(
			        "/home/user/T24/SECONDARY/EB/EB_Sms/Definition/EB.Sms.component"));
			System.out.println("Component : " + result.getComponentName());
			System.out.println("MetamodelVersion : " + result.getMetamodelVersion());

			long stop = System.currentTimeMillis();
			long delta = stop - start;
			System.out.println("Done in : " + delta + "ms.");

			List<ServiceDefinition.Method> methods = result.getMethods();
			for (ServiceDefinition.Method m : methods) {
				System.out.println("Name       : " + m.getName());
				System.out.println("Annotation : " + m.getAnnotation());
				System.out.println("Scope      : " + m.getScope());
				List<ServiceDefinition.Method.Variable> ml = m.getVariables();
				for (ServiceDefinition.Method.Variable v : ml) {
					System.out.println("    Name         : " + v.getName());
					System.out.println("    Access       : " + v.getAccess());
					System.out.println("    Multiplicity : " + v.getMultiplicity());
					System.out.println("    Type         : " + v.getType());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every stream is opened before the parser runs, and all are closed in finally whatever the
	 * outcome. A close that throws is swallowed, including on a slot left null because an earlier
	 * open failed, so the remaining streams still get closed and the original exception
	 * propagates.
	 */
	public List<DomainDefinition> parseDomain(File... files) throws Exception {
		FileInputStream[] fis = new FileInputStream[files.length];
		try {
			for (int i = 0; i < files.length; i++) {
				fis[i] = new FileInputStream(files[i]);
			}
			return DomainRawParser.INSTANCE.parseEnterprise(fis);
		} finally {
			for (int i = 0; i < files.length; i++) {
				try {
					fis[i].close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The file name minus a trailing .component is the name the content must declare; for example,
	 * EB.Sms.component gives EB.Sms. A name without that suffix is compared whole. The component
	 * name stored in the result comes from the parser, not from the file name.
	 */
	public ServiceDefinition parseService(File component) throws Exception {
		String componentName = component.getName();
		if (componentName.endsWith(".component")) {
			componentName = componentName.substring(0, componentName.length() - ".component".length());
		}
		String compnentAsString = getFileContents(componentName, component);

		// getBytes() uses the platform default charset, the same default the FileReader in
		// getFileContents decodes with.
		DSLParser parser = new DSLParser(new ByteArrayInputStream(compnentAsString.getBytes()));
		parser.parse(false, null);
		ArrayList items = parser.getItems(Features.ItemType.METHOD);

		ServiceDefinition sd = new ServiceDefinition();
		sd.setMetamodelVersion(parser.getMetamodelVersion());
		sd.setComponentName(parser.getComponentName());
		sd.createFromT24Component(items);

		return sd;
	}

	/**
	 * Copies the file line by line, rejoining lines with the platform line separator. It throws as
	 * soon as a line starting with 'component ' (after trimming) names something other than
	 * componentName, and it checks every such line, not only the first.
	 */
	private String getFileContents(String componentName, File component) throws Exception {
		StringBuffer buffer = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(component));
			String line = null;
			while ((line = reader.readLine()) != null) {
				String lineTriim = line.trim();

				if (lineTriim.startsWith("component ")) {
					// For the line '  component EB.Sms ', the trimmed remainder is EB.Sms, which
					// must equal the name derived from the file.
					String compoName = lineTriim.substring("component ".length()).trim();
					if (!compoName.equals(componentName))
						throw new Exception("Component definition ('" + compoName
						        + "') does not match filename ('" + componentName + "')");
				}

				buffer.append(line).append(System.lineSeparator());
			}
			reader.close();
		} catch (Exception e) {
			throw e;
		} finally {
			if (reader != null) {
				reader.close();
			}
		}

		return buffer.toString();
	}

}

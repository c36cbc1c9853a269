/*
 * Reads an EAR archive and builds an in-memory picture of its message-driven and session bean
 * deployment settings, then prints it and, when TAFJ is initialised, also logs it. Two nested jars
 * are looked up by entry name, and each one goes through the same steps in a fixed order. First
 * its version.xml is read. Next the standard ejb-jar.xml creates one configuration object per
 * bean. Last, the provider-specific descriptors for JBoss, WebLogic or WebSphere fill in JNDI
 * names, pools, threads and timeouts on beans already in the lists, found by bean name. That order
 * matters because the provider pass only updates beans the standard pass created, and MDB-to-EJB
 * binding runs only after both lists are filled.
 */
package com.fendenor.tafj.tools.jee;

import com.fendenor.tafj.common.Environment;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyAppserver;
import com.fendenor.tafj.tools.jee.earfile.ActivationSpec;
import com.fendenor.tafj.tools.jee.earfile.BeanConfiguration;
import com.fendenor.tafj.tools.jee.earfile.ContainerTransaction;
import com.fendenor.tafj.tools.jee.earfile.EJBConfiguration;
import com.fendenor.tafj.tools.jee.earfile.EnvEntry;
import com.fendenor.tafj.tools.jee.earfile.MDBConfiguration;
import com.fendenor.tafj.tools.jee.earfile.ResourceRef;
import com.fendenor.tafj.tools.jee.earfile.TransactionTimeout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Each instance accumulates results in its lists and never clears them, so one instance serves one
 * EAR and one provider; main creates a fresh parser for every provider pass.
 */
public class EarFileParser {

	/**
	 * Null until set through setAppServer or doIt; getAppServer then resolves it lazily from the
	 * TAFJ property.
	 */
	private ConstantsKeyAppserver.VALUES_APPSERVER_NAME appServer;
	public static final String VERSION = "version.xml";
	/**
	 * These descriptor and jar names are mutable statics: main rewrites EJB and JBOSS_EJB_JAR from
	 * command-line flags, and the change holds for every parser created afterwards in the same
	 * process.
	 */
	public static String EJB_JAR = "META-INF/ejb-jar.xml";
	public static String JBOSS_EJB_JAR = "META-INF/jboss-ejb3.xml";
	public static String JBOSS45__EJB_JAR = "META-INF/jboss.xml";
	public static String IBM_EJB_JAR_BND = "META-INF/ibm-ejb-jar-bnd.xml";
	public static String IBM_EJB_JAR_EXT = "META-INF/ibm-ejb-jar-ext.xml";
	public static String WEBLOGIC_EJB_JAR = "META-INF/weblogic-ejb-jar.xml";
	/**
	 * Names of top-level entries inside the EAR; each is a jar that is itself unzipped in memory
	 * to reach its descriptors.
	 */
	public static String MDB = "TAFJJEE_MDB.jar";
	public static String EJB = "TAFJJEE_EJB.jar";
	public static String EJB_R13 = "TAFJJEE_T24.jar";
	private String earFileLocation;
	/**
	 * Stays null if the matching jar is absent; otherwise holds "branch.rev" or "undefined" as
	 * produced by parseVersion.
	 */
	private String mdbJarVersion;
	private String ejbJarVersion;
	/**
	 * Filled by the standard descriptor pass and later enriched in place by the provider pass; the
	 * getters hand out these same lists.
	 */
	private List<MDBConfiguration> mdbList = new ArrayList<MDBConfiguration>();
	private List<EJBConfiguration> ejbList = new ArrayList<EJBConfiguration>();
	/**
	 * Bean names left out of both lists, so they are neither printed nor found by the name lookups
	 * of the provider pass, although their XML is still read.
	 */
	private String[] internalEjbs = { "DebuggerAcceptorBean", "StatefulApiProcessingBean",
			"ApiProcessingBean", "ApiContainerProcessingBean", "TafjManagementBean",
			"TafjManagementListener", "ManagementMessageBuilder" };

	public static void main(String[] args) throws IOException {
		String earFilePath;

		if (args.length < 1) {
			System.err
					.println("Arguments expected: EarFileParser [-log] ear file path [application server provider]");
			System.err.println("    where provider in {JBOSS, WEBLO, WAS}");
			System.err
					.println("    i.e : -log  /home/tafj/appserver/TAFJJEE_EAR.ear JBOSS");
			return;
		}

		// With -log, TAFJ is initialised here; doIt checks that initialisation later to decide
		// whether to log as well as print, and a failed init only prints a message and carries on.
		String argsTmp = Environment.searchInArguments(args, "-log", true);
		if (argsTmp != null) {
			args = Environment.removeArgs(args, 1);
			try {
				TAFJSystem.init(new String[] {}, null);
			} catch (Exception e) {
				System.err.println("Failure during TAFJ initialisation: " + e.getMessage());
			}

		}

		// Switches the EJB jar entry name for the whole run; like the JBoss flags below, it must
		// be handled before any parser is created.
		argsTmp = Environment.searchInArguments(args, "-r13", true);
		if (argsTmp != null) {
			args = Environment.removeArgs(args, 1);
			EJB = EJB_R13;
		}

		// Both -jboss4 and -jboss5 make the JBoss pass read jboss.xml instead of jboss-ejb3.xml.
		argsTmp = Environment.searchInArguments(args, "-jboss4", true);
		if (argsTmp != null) {
			args = Environment.removeArgs(args, 1);
			JBOSS_EJB_JAR = JBOSS45__EJB_JAR;
		}

		argsTmp = Environment.searchInArguments(args, "-jboss5", true);
		if (argsTmp != null) {
			args = Environment.removeArgs(args, 1);
			JBOSS_EJB_JAR = JBOSS45__EJB_JAR;
		}

		// After the recognised flags are handled, the first remaining argument is taken as the EAR
		// path.
		earFilePath = args[0];
		File earFile = new File(earFilePath);
		if (earFile.exists() && earFile.canRead()) {
			String appServer = "ALL";
			// A provider is taken only when exactly two arguments remain; any other count falls
			// back to ALL.
			if (args.length == 2) {
				appServer = args[1];
			}

			// A named provider is checked with valueOf, so an unknown name such as "TOMCAT" prints
			// the usage error and stops. With ALL, three separate parsers run JBOSS, WEBLO and WAS
			// in turn, because each instance keeps its own lists.
			if (!"ALL".equals(appServer)) {
				ConstantsKeyAppserver.VALUES_APPSERVER_NAME appServerName = null;
				try {
					appServerName = ConstantsKeyAppserver.VALUES_APPSERVER_NAME
							.valueOf(appServer);
				} catch (IllegalArgumentException exception) {
					System.err.println("application server provider " + args[1]
							+ " is invalid:  value must be in [JBOSS, WEBLO, WAS]");
					return;
				}
				EarFileParser earFileParser = new EarFileParser();
				earFileParser.setAppServer(appServerName);
				earFileParser.doIt(earFilePath);
			} else {
				(new EarFileParser()).doIt(earFilePath,
						ConstantsKeyAppserver.VALUES_APPSERVER_NAME.JBOSS);
				(new EarFileParser()).doIt(earFilePath,
						ConstantsKeyAppserver.VALUES_APPSERVER_NAME.WEBLO);
				(new EarFileParser()).doIt(earFilePath,
						ConstantsKeyAppserver.VALUES_APPSERVER_NAME.WAS);
			}
		} else {
			System.err.println("Ear file doesn't exist or cannot be read: " + earFilePath);
		}
	}

	public void setAppServer(ConstantsKeyAppserver.VALUES_APPSERVER_NAME as) {
		this.appServer = as;
	}

	/**
	 * Sets the provider before parsing, because every provider-dependent step in doIt reads it
	 * through getAppServer.
	 */
	protected void doIt(String earFilePath,
			ConstantsKeyAppserver.VALUES_APPSERVER_NAME appServerName) throws IOException {
		this.appServer = appServerName;
		doIt(earFilePath);
	}

	/**
	 * Parsing order is required: version, then standard ejb-jar.xml, then provider files. The
	 * provider files only update beans found by name in mdbList or ejbList, and binding needs both
	 * lists complete. A missing jar entry skips that whole block.
	 */
	protected void doIt(String earFilePath) throws IOException {
		earFileLocation = earFilePath;
		ZipFile zipFile = new ZipFile(earFileLocation);
		if (zipFile != null && zipFile.entries() != null) {
			ZipEntry earEntry = zipFile.getEntry(MDB);
			if (earEntry != null) {
				// Each call rescans the nested jar from the start and returns a stream positioned
				// on the wanted file, or null; the parse methods do nothing on null.
				mdbJarVersion = parseVersion(getZipInputStream(zipFile, earEntry, VERSION));
				parseConfMDB(getZipInputStream(zipFile, earEntry, EJB_JAR));
				// For WAS this loop runs twice, once for the bindings file and once for the
				// extensions file, both through the same parsing path.
				for (String conf : getConfigurationFiles()) {
					parseMDBSpecific(getZipInputStream(zipFile, earEntry, conf));
				}
			}
			earEntry = zipFile.getEntry(EJB);
			if (earEntry != null) {
				ejbJarVersion = parseVersion(getZipInputStream(zipFile, earEntry, VERSION));
				parseConfEJB(getZipInputStream(zipFile, earEntry, EJB_JAR));
				for (String conf : getConfigurationFiles()) {
					parseEJBSpecific(getZipInputStream(zipFile, earEntry, conf));
				}
				// Runs only when the EJB jar exists, so MDBs in an EAR without it keep no EJB
				// link.
				doMdbEjbBinding();
			}
			zipFile.close();
		}
		// Printing happens even when neither jar was found, in which case both lists are empty and
		// both versions are null.
		EarFilePrinter earFilePrinter = new EarFilePrinter();
		earFilePrinter.printConfiguration(this);
		if (TAFJSystem.getInstance().initialized()) {
			earFilePrinter.logConfiguration(this);
		}

	}

	/**
	 * Return the list of configuration files to be parsed.
	 * 
	 * @return list of configuration files
	 */
	public List<String> getConfigurationFiles() {
		// JBoss and WebLogic each yield one file name and WAS yields two; order matters because
		// later files can overwrite values set by earlier ones.
		List<String> conf = new ArrayList<String>();
		if (getAppServer().equals(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.JBOSS)) {
			conf.add(JBOSS_EJB_JAR);
		} else if (getAppServer().equals(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.WEBLO)) {
			conf.add(WEBLOGIC_EJB_JAR);
		} else if (getAppServer().equals(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.WAS)) {
			conf.add(IBM_EJB_JAR_BND);
			conf.add(IBM_EJB_JAR_EXT);
		}
		return conf;
	}

	/**
	 * Return the list of configuration files to be parsed, without the WebSphere extension file.
	 * 
	 * @return list of configuration files
	 */
	public List<String> getConfigurationFilesOld() {
		// Same selection as getConfigurationFiles, except that WAS yields only the bindings file.
		List<String> conf = new ArrayList<String>();
		if (getAppServer().equals(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.JBOSS)) {
			conf.add(JBOSS_EJB_JAR);
		} else if (getAppServer().equals(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.WEBLO)) {
			conf.add(WEBLOGIC_EJB_JAR);
		} else if (getAppServer().equals(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.WAS)) {
			conf.add(IBM_EJB_JAR_BND);
		}
		return conf;
	}

	/**
	 * Copies the whole nested jar entry into memory, because ZipFile can only open top-level
	 * entries. It then walks the inner entries with a ZipInputStream and returns that stream left
	 * on the matching entry, so reading it yields just that file's bytes. It returns null when the
	 * name is absent or reading fails.
	 */
	private ZipInputStream getZipInputStream(ZipFile earFile, ZipEntry zipEntry, String fileName) {
		InputStream ear = null;
		try {
			ear = earFile.getInputStream(zipEntry);
			ByteArrayOutputStream outBuf = new ByteArrayOutputStream();
			byte buffer[] = new byte[4096];
			int read;
			while ((read = ear.read(buffer)) != -1) {
				outBuf.write(buffer, 0, read);
			}
			outBuf.close();
			ear.close();
			// now search in jar
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(outBuf.toByteArray()));
			ZipEntry jar;
			while ((jar = zip.getNextEntry()) != null) {
				// Inner names must match exactly, including the "META-INF/" prefix, since the
				// comparison is a plain String equality.
				if (fileName.equals(jar.getName())) {
					return zip;
				}
			}
		} catch (IOException e) {
			return null;
		}
		return null;
	}

	/**
	 * The URL variants open the stream and hand it to the stream-based parsers; a failure to open
	 * gives "undefined" here and leaves the lists unchanged in the other three.
	 */
	public String parseVersion(URL versionUrl) {
		String version = "undefined";
		try {
			version = parseVersion(versionUrl.openStream());
		} catch (IOException e) {
			return version;
		}
		return version;
	}

	public void parseConfMDB(URL confUrl) {
		try {
			parseConfMDB(confUrl.openStream());
		} catch (IOException e) {
			return;
		}
	}

	public void parseConfEJB(URL confUrl) {
		try {
			parseConfEJB(confUrl.openStream());
		} catch (IOException e) {
			return;
		}
	}

	public void parseMDBSpecific(URL confUrl) {
		try {
			parseMDBSpecific(confUrl.openStream());
		} catch (IOException e) {
			return;
		}
	}

	public void parseEJBSpecific(URL confUrl) {
		try {
			parseEJBSpecific(confUrl.openStream());
		} catch (IOException e) {
			return;
		}
	}

	/**
	 * A DOCTYPE is refused in version.xml, unlike the descriptors below. Any parse failure is
	 * swallowed and the result stays "undefined", and the stream is closed in every case.
	 */
	private String parseVersion(InputStream confStream) {

		String version = "undefined";
		if (confStream != null) {
			try {
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
				builderFactory.setFeature("http://xml.org/sax/features/external-general-entities",
						false);
				builderFactory.setFeature(
						"http://xml.org/sax/features/external-parameter-entities", false);
				builderFactory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl", true);
				builderFactory.setFeature(
						"http://javax.xml.XMLConstants/feature/secure-processing", true);

				DocumentBuilder builder = builderFactory.newDocumentBuilder();
				Document document = builder.parse(confStream);
				if (document != null) {
					// Every "dependency" element overwrites the result, so the last one wins. For
					// example, branch="main" and rev="12" give "main.12". Because missing
					// attributes come back as null, string concatenation turns them into "null".
					NodeList nodes = document.getElementsByTagName("dependency");
					for (int i = 0; i < nodes.getLength(); i++) {
						Node node = nodes.item(i);
						version = getAttributeValue(node, "branch");
						version = version + "." + getAttributeValue(node, "rev");
					}
				}

			} catch (ParserConfigurationException e) {
			} catch (SAXException e) {
			} catch (IOException e) {
			} finally {
				if (confStream != null) {
					try {
						confStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return version;
	}

	private void parseConfMDB(InputStream confStream) {
		if (confStream != null) {
			// Descriptor parsing failures are swallowed. Beans added before the failure stay in
			// mdbList, and the stream is always closed.
			List<String> internals = Arrays.asList(internalEjbs);
			try {
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
				// descriptors may carry a DOCTYPE, so only external entities and DTDs are refused
				builderFactory.setFeature("http://xml.org/sax/features/external-general-entities",
						false);
				builderFactory.setFeature(
						"http://xml.org/sax/features/external-parameter-entities", false);
				builderFactory.setFeature(
						"http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder builder = builderFactory.newDocumentBuilder();
				Document document = builder.parse(confStream);
				if (document != null) {
					// Only the first assembly-descriptor is read; its container transactions are
					// shared by all beans and matched to each bean by ejb-name.
					List<ContainerTransaction> transactionAttributes = getTransactionAttributes(document
							.getElementsByTagName("assembly-descriptor"));
					NodeList MDBNodes = document.getElementsByTagName("message-driven");
					for (int i = 0; i < MDBNodes.getLength(); i++) {
						MDBConfiguration mdbConfiguration = new MDBConfiguration();
						Node node = MDBNodes.item(i);
						// getNodeValue searches the whole subtree and matches by suffix, so each
						// value is the first descendant in document order whose tag ends with the
						// given name.
						mdbConfiguration.setClassName(getNodeValue(node, "ejb-class"));
						mdbConfiguration.setBeanName(getNodeValue(node, "ejb-name"));
						mdbConfiguration
								.setTransactionManagementMode(getNodeValue(node, "transaction-type"));
						mdbConfiguration.setReplyQueueName(getNodeValue(node,
								"message-destination-ref-name"));
						mdbConfiguration.setReplyQueueLink(getNodeValue(node,
								"message-destination-link"));
						mdbConfiguration.setEjbName(getNodeValue(node, "ejb-link"));
						mdbConfiguration.setFormatter(getNodeValue(node, "defaultFormatter"));
						// Here mapped-name must be a direct child; the JBoss pass may later
						// replace this destination with destination-jndi-name.
						Node destinationNode = getChildNode(node, "mapped-name");
						if (destinationNode != null) {
							mdbConfiguration
									.setDestinationName(destinationNode.getTextContent().trim());
						}
						// Activation specs are stored under the current provider key, so the same
						// ejb-jar.xml yields specs keyed per provider.
						getActivationSpec(mdbConfiguration, node);
						getEnvEntries(mdbConfiguration, node);
						getResourceRefs(mdbConfiguration, node);
						getContainerTransactions(mdbConfiguration, transactionAttributes);
						// Internal beans are built and then dropped; only the remaining ones
						// become visible to the later provider pass and to binding.
						if (!internals.contains(mdbConfiguration.getBeanName())) {
							mdbList.add(mdbConfiguration);
						}
					}
				}
			} catch (ParserConfigurationException e) {
			} catch (SAXException e) {
			} catch (IOException e) {
			} finally {
				if (confStream != null) {
					try {
						confStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	private void parseConfEJB(InputStream confStream) {
		if (confStream != null) {
			List<String> internals = Arrays.asList(internalEjbs);
			try {
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
				// descriptors may carry a DOCTYPE, so only external entities and DTDs are refused
				builderFactory.setFeature("http://xml.org/sax/features/external-general-entities",
						false);
				builderFactory.setFeature(
						"http://xml.org/sax/features/external-parameter-entities", false);
				builderFactory.setFeature(
						"http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder builder = builderFactory.newDocumentBuilder();
				Document document = builder.parse(confStream);
				if (document != null) {
					List<ContainerTransaction> transactionAttributes = getTransactionAttributes(document
							.getElementsByTagName("assembly-descriptor"));
					// Only session elements are read, so entity beans, if declared, are ignored.
					// Unlike MDBs, no activation config or reply queue is taken.
					NodeList ejbNodes = document.getElementsByTagName("session");
					for (int i = 0; i < ejbNodes.getLength(); i++) {
						EJBConfiguration ejbConfiguration = new EJBConfiguration();
						Node node = ejbNodes.item(i);
						ejbConfiguration.setClassName(getNodeValue(node, "ejb-class"));
						ejbConfiguration.setBeanName(getNodeValue(node, "ejb-name"));
						ejbConfiguration
								.setTransactionManagementMode(getNodeValue(node, "transaction-type"));
						ejbConfiguration.setOfsSource(getNodeValue(node, "ofsSource"));
						ejbConfiguration.setOfsTimeout(getNodeValue(node, "ofsTimeout"));
						getEnvEntries(ejbConfiguration, node);
						getResourceRefs(ejbConfiguration, node);
						getContainerTransactions(ejbConfiguration, transactionAttributes);
						if (!internals.contains(ejbConfiguration.getBeanName())) {
							ejbList.add(ejbConfiguration);
						}
					}
				}
			} catch (ParserConfigurationException e) {
			} catch (SAXException e) {
			} catch (IOException e) {
			} finally {
				if (confStream != null) {
					try {
						confStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Only direct activation-config-property children are used, with name and value read from
	 * anywhere inside each property. The JBoss pass calls this again on its own descriptor, so
	 * specs from both files accumulate.
	 */
	private void getActivationSpec(final MDBConfiguration mdbConfiguration, Node node) {
		Node activationSpecs = getChildNode(node, "activation-config");
		if (activationSpecs != null) {
			NodeList nodes = activationSpecs.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node childNode = nodes.item(i);
				if (childNode.getNodeName().equals("activation-config-property")) {
					ActivationSpec activationSpec = new ActivationSpec();
					activationSpec.setName(getNodeValue(childNode,
							"activation-config-property-name"));
					activationSpec.setValue(getNodeValue(childNode,
							"activation-config-property-value"));
					mdbConfiguration.addActivationSpec(getAppServer(), activationSpec);
				}
			}
		}
	}

	/**
	 * Only direct env-entry children of the bean element count; each becomes one EnvEntry, with
	 * duplicates kept in document order.
	 */
	private void getEnvEntries(BeanConfiguration beanConfiguration, Node node) {
		NodeList nodes = node.getChildNodes();
		if (nodes != null) {
			for (int i = 0; i < nodes.getLength(); i++) {
				Node childNode = nodes.item(i);
				if (childNode.getNodeName().equals("env-entry")) {
					EnvEntry envEntry = new EnvEntry();
					envEntry.setName(getNodeValue(childNode, "env-entry-name"));
					envEntry.setType(getNodeValue(childNode, "env-entry-type"));
					envEntry.setValue(getNodeValue(childNode, "env-entry-value"));
					beanConfiguration.addEnvEntry(envEntry);

				}
			}
		}
	}

	/**
	 * Takes direct resource-ref children of the bean as declared in ejb-jar.xml. The provider pass
	 * later rewrites their names to JNDI names through updateResRefName.
	 */
	private void getResourceRefs(BeanConfiguration beanConfiguration, Node node) {
		NodeList nodes = node.getChildNodes();
		if (nodes != null) {
			for (int i = 0; i < nodes.getLength(); i++) {
				Node childNode = nodes.item(i);
				if (childNode.getNodeName().equals("resource-ref")) {
					ResourceRef resourceRef = new ResourceRef();
					resourceRef.setDescription(getNodeValue(childNode, "description"));
					resourceRef.setName(getNodeValue(childNode, "res-ref-name"));
					resourceRef.setType(getNodeValue(childNode, "res-type"));
					resourceRef.setAuth(getNodeValue(childNode, "res-auth"));
					beanConfiguration.addResourceRef(resourceRef);
				}
			}
		}
	}

	private void getContainerTransactions(BeanConfiguration beanConfiguration,
			List<ContainerTransaction> transactionAttributes) {
		// Copies every transaction whose ejb-name equals the bean name; a bean with no matching
		// entry gets none.
		for (ContainerTransaction transactionAttribute : transactionAttributes) {
			if (transactionAttribute.getEjbName().equals(beanConfiguration.getBeanName())) {
				beanConfiguration.addContainerTransaction(transactionAttribute);
			}
		}
	}

	private List<ContainerTransaction> getTransactionAttributes(NodeList assemblyNodes) {
		List<ContainerTransaction> transactionAttributes = new ArrayList<ContainerTransaction>();
		// An empty list results when there is no assembly-descriptor, and later descriptors are
		// ignored.
		if (assemblyNodes != null && assemblyNodes.getLength() > 0) {
			transactionAttributes = getTransactionAttributes(assemblyNodes.item(0));
		}
		return transactionAttributes;
	}

	/**
	 * Produces one entry per method child of each container-transaction, all sharing that block's
	 * trans-attribute. For example, a block with trans-attribute Required and two methods yields
	 * two entries. When the block carries a JBoss tx:trans-timeout, each entry gets the timeout
	 * and its method name becomes "JTA timeout".
	 */
	private List<ContainerTransaction> getTransactionAttributes(Node node) {
		List<ContainerTransaction> transactionAttributes = new ArrayList<ContainerTransaction>();
		if (node != null) {
			List<Node> childNodes = getChildNodes(node, "container-transaction");
			for (Node childNode : childNodes) {
				String transAtt = getChildNodeTextContent(childNode, "trans-attribute");
				TransactionTimeout transactionTimeout = getTxTimeoutJBoss(childNode);
				List<Node> childNodesMethod = getChildNodes(childNode, "method");
				for (Node childNodeMethod : childNodesMethod) {
					ContainerTransaction trans = new ContainerTransaction();
					trans.setTransactionAttribute(transAtt);
					trans.setEjbName(getChildNodeTextContent(childNodeMethod, "ejb-name"));
					trans.setMethodName(getChildNodeTextContent(childNodeMethod, "method-name"));
					if (transactionTimeout != null) {
						trans.setTransactionTimeout(transactionTimeout);
						trans.setMethodName("JTA timeout");
					}

					transactionAttributes.add(trans);
				}
			}
		}
		return transactionAttributes;
	}

	private TransactionTimeout getTxTimeoutJBoss(Node transactionNode) {
		TransactionTimeout transactionTimeOut = null;
		// Requires the exact prefixed tags tx:trans-timeout, tx:timeout and tx:unit as direct
		// children; other prefixes are not recognised.
		Node txTimeoutNode = getChildNode(transactionNode, "tx:trans-timeout");
		if (txTimeoutNode != null) {
			String timeout = getChildNodeTextContent(txTimeoutNode, "tx:timeout");
			String unit = getChildNodeTextContent(txTimeoutNode, "tx:unit");
			transactionTimeOut = new TransactionTimeout();
			transactionTimeOut.setTimeout(timeout);
			transactionTimeOut.setTimeoutUnit(unit);
		}
		return transactionTimeOut;
	}

	private TransactionTimeout getTxTimeoutWeblogic(Node transactionNode) {
		TransactionTimeout transactionTimeOut = null;
		// WebLogic timeouts carry no unit of their own, so the unit is fixed to "Seconds".
		Node txTimeoutNode = getChildNode(transactionNode, "wls:trans-timeout-seconds");
		if (txTimeoutNode != null) {
			String timeout = txTimeoutNode.getTextContent().trim();
			transactionTimeOut = new TransactionTimeout();
			transactionTimeOut.setTimeout(timeout);
			transactionTimeOut.setTimeoutUnit("Seconds");
		}
		return transactionTimeOut;
	}

	private TransactionTimeout getTxTimeoutWebsphere(Node transactionNode) {
		TransactionTimeout transactionTimeOut = null;
		// The WebSphere timeout is the transaction-time-out attribute of a direct
		// global-transaction child; a missing attribute leaves the timeout value null while the
		// unit is still "Seconds".
		Node txTimeoutNode = getChildNode(transactionNode, "global-transaction");
		if (txTimeoutNode != null) {
			String timeout = getAttributeValue(txTimeoutNode, "transaction-time-out");
			transactionTimeOut = new TransactionTimeout();
			transactionTimeOut.setTimeout(timeout);
			transactionTimeOut.setTimeoutUnit("Seconds");
		}
		return transactionTimeOut;
	}

	/**
	 * Unlike getNodeValue, this looks only at direct children with an exact tag match, and returns
	 * null when none is found.
	 */
	private String getChildNodeTextContent(Node node, String name) {
		String textContent = null;
		Node childNode = getChildNode(node, name);
		if (childNode != null) {
			textContent = childNode.getTextContent().trim();
		}
		return textContent;
	}

	private void parseMDBSpecific(InputStream confStream) {

		// Dispatch and stream closing live here, so the per-provider parsers below never close the
		// stream themselves.
		if (confStream != null) {
			try {
				if (getAppServer().equals(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.JBOSS)) {
					parseConfMDBSpecificJboss(confStream);
				} else if (getAppServer().equals(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.WEBLO)) {
					parseConfMDBSpecificWeblo(confStream);
				} else if (getAppServer().equals(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.WAS)) {
					parseConfMDBSpecificWebsphere(confStream);
				}
			} finally {
				if (confStream != null) {
					try {
						confStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	private void parseEJBSpecific(InputStream confStream) {

		if (confStream != null) {
			try {
				if (getAppServer().equals(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.JBOSS)) {
					parseConfEJBSpecificJboss(confStream);
				} else if (getAppServer().equals(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.WEBLO)) {
					parseConfEJBSpecificWeblo(confStream);
				} else if (getAppServer().equals(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.WAS)) {
					parseConfEJBSpecificWebsphere(confStream);
				}
			} finally {
				if (confStream != null) {
					try {
						confStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * The flags choose how the bean name is read (attribute versus child element) and which list
	 * is searched. For example, WebSphere reads the name attribute, while JBoss reads the ejb-name
	 * element.
	 */
	private void parseConfMDBSpecificJboss(InputStream confStream) {
		parseConfBeanSpecific(confStream, "message-driven", "ejb-name", false, true);
	}

	/**
	 * WebLogic uses the same element for both bean kinds; the search in mdbList or ejbList decides
	 * which entries apply, and names not found in that list are skipped.
	 */
	private void parseConfMDBSpecificWeblo(InputStream confStream) {
		parseConfBeanSpecific(confStream, "wls:weblogic-enterprise-bean", "wls:ejb-name", false,
				true);
	}

	private void parseConfMDBSpecificWebsphere(InputStream confStream) {
		parseConfBeanSpecific(confStream, "message-driven", "name", true, true);
	}

	private void parseConfEJBSpecificJboss(InputStream confStream) {
		parseConfBeanSpecific(confStream, "session", "ejb-name", false, false);
	}

	private void parseConfEJBSpecificWeblo(InputStream confStream) {
		parseConfBeanSpecific(confStream, "wls:weblogic-enterprise-bean", "wls:ejb-name", false,
				false);
	}

	private void parseConfEJBSpecificWebsphere(InputStream confStream) {
		parseConfBeanSpecific(confStream, "session", "name", true, false);
	}

	/**
	 * Parse errors are swallowed, leaving the beans already updated as they are. The caller closes
	 * the stream.
	 */
	private void parseConfBeanSpecific(final InputStream confStream, String configurationNode,
			String nameNode, boolean attributeInNode, boolean mdb) {
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// descriptors may carry a DOCTYPE, so only external entities and DTDs are refused
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities",
					false);
			builderFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document document = builder.parse(confStream);
			if (document != null) {
				NodeList beanNodes = document.getElementsByTagName(configurationNode);
				for (int i = 0; i < beanNodes.getLength(); i++) {
					Node node = beanNodes.item(i);
					String beanName;
					if (attributeInNode) {
						beanName = getAttributeValue(node, nameNode);
					} else {
						beanName = getNodeValue(node, nameNode);
					}
					if (mdb) {
						parseConfMDBSpecific(beanName, node);
					} else {
						parseConfEJBSpecific(beanName, node);
					}
				}
			}
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		}
	}

	private void parseConfMDBSpecific(String beanName, Node node) {
		// A name not in mdbList (an internal bean, or one absent from ejb-jar.xml) leaves this
		// element unused.
		MDBConfiguration mdbConfiguration = getMDBConfigurationByName(beanName);
		if (mdbConfiguration != null) {
			if (getAppServer().equals(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.JBOSS)) {
				getActivationConfigJboss(mdbConfiguration, node);
				getResourceRefJBoss(mdbConfiguration, node);
				getPoolConfigJBoss(mdbConfiguration, node);
				getTransactionAttributeJboss(mdbConfiguration, node);
			} else if (getAppServer().equals(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.WAS)) {
				getActivationConfigWebsphere(mdbConfiguration, node);
				getResourceRefWebsphere(mdbConfiguration, node);
				getTransactionAttributeWebsphere(mdbConfiguration, node);

			} else if (getAppServer().equals(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.WEBLO)) {
				// Order matters for WebLogic: getActivationConfigWeblo sets the pool name through
				// getPoolConfigWeblo, and getThreadConfigWeblo needs that pool name to find the
				// work manager.
				getActivationConfigWeblo(mdbConfiguration, node);
				getReplyQueueWeblo(mdbConfiguration, node);
				getResourceRefWeblo(mdbConfiguration, node);
				getThreadConfigWeblo(mdbConfiguration, node);
				getTransactionAttributeWeblo(mdbConfiguration, node);
			}
		}
	}

	private void parseConfEJBSpecific(String beanName, Node node) {
		// The EJB path has no activation or reply-queue step. For WebLogic, the pool config is
		// read before the thread config for the same reason as in the MDB path.
		EJBConfiguration ejbConfiguration = getEJBConfigurationByName(beanName);
		if (ejbConfiguration != null) {
			if (getAppServer().equals(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.JBOSS)) {
				getResourceRefJBoss(ejbConfiguration, node);
				getPoolConfigJBoss(ejbConfiguration, node);
				getTransactionAttributeJboss(ejbConfiguration, node);
			} else if (getAppServer().equals(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.WAS)) {
				getResourceRefWebsphere(ejbConfiguration, node);
				getTransactionAttributeWebsphere(ejbConfiguration, node);
			} else if (getAppServer().equals(ConstantsKeyAppserver.VALUES_APPSERVER_NAME.WEBLO)) {
				getResourceRefWeblo(ejbConfiguration, node);
				getPoolConfigWeblo(ejbConfiguration, node);
				getThreadConfigWeblo(ejbConfiguration, node);
				getTransactionAttributeWeblo(ejbConfiguration, node);
			}
		}
	}

	/**
	 * Returns the first bean with an equal name; a null name matches none.
	 */
	private MDBConfiguration getMDBConfigurationByName(String beanName) {
		for (MDBConfiguration mdbConfiguration : mdbList) {
			if (mdbConfiguration.getBeanName().equals(beanName)) {
				return mdbConfiguration;
			}
		}
		return null;
	}

	private EJBConfiguration getEJBConfigurationByName(String beanName) {
		for (EJBConfiguration ejbConfiguration : ejbList) {
			if (ejbConfiguration.getBeanName().equals(beanName)) {
				return ejbConfiguration;
			}
		}
		return null;
	}

	public ConstantsKeyAppserver.VALUES_APPSERVER_NAME getAppServer() {
		// When no provider was set, it falls back to the TAFJ property "temn.tafj.appserver.name".
		// Enum.valueOf throws IllegalArgumentException for an unknown name and
		// NullPointerException when the property is absent.
		if (appServer == null) {
			String conf = TAFJSystem.getInstance().getProperty("temn.tafj.appserver.name");
			appServer = ConstantsKeyAppserver.VALUES_APPSERVER_NAME.valueOf(conf);
			if (appServer == null) {
				throw new IllegalArgumentException("Application server provider must be defined");
			}
		}
		return appServer;
	}

	public void doMdbEjbBinding() {
		// Links each MDB whose ejb-link names an EJB in both directions. If several EJBs share
		// that name, the last one in list order ends up linked to the MDB.
		for (MDBConfiguration mdbConfiguration : mdbList) {
			if (mdbConfiguration.getEjbName() != null) {
				for (EJBConfiguration ejbConfiguration : ejbList) {
					if (ejbConfiguration.getBeanName().equals(mdbConfiguration.getEjbName())) {
						mdbConfiguration.setEjbConfiguration(ejbConfiguration);
						ejbConfiguration.setMdbConfiguration(mdbConfiguration);
					}
				}
			}
		}
	}

	/**
	 * Get the trimmed text of the first descendant node whose name ends with the given name
	 */
	private String getNodeValue(Node node, String nodeName) {
		// Depth-first, first match wins, and a match is any tag ending with nodeName. For example,
		// "ejb-name" also matches "wls:ejb-name", and a hit deep inside an earlier child beats a
		// direct child that comes later.
		NodeList nodes = node.getChildNodes();
		if (nodes != null) {
			for (int i = 0; i < nodes.getLength(); i++) {
				Node childNode = nodes.item(i);
				// Text and comment nodes are named "#text" and "#comment", so they never match
				// element names and are simply recursed into.
				if (childNode.getNodeName().endsWith(nodeName)) {
					return childNode.getTextContent().trim();
				}
				String value = getNodeValue(childNode, nodeName);
				if (value != null) {
					return value;
				}
			}
		}
		return null;
	}

	/**
	 * Get the first child node with given name
	 */
	private Node getChildNode(Node node, String name) {
		// Direct children only, exact name including any namespace prefix; the first match is
		// returned.
		NodeList nodes = node.getChildNodes();
		if (nodes != null) {
			for (int i = 0; i < nodes.getLength(); i++) {
				Node childNode = nodes.item(i);
				if (childNode.getNodeName().equals(name)) {
					return childNode;
				}
			}
		}
		return null;
	}

	/**
	 * Get the list of all the children nodes with the given name
	 * 
	 * @param node
	 *            Father node
	 * @param name
	 *            The name of the children nodes
	 */
	private List<Node> getChildNodes(final Node node, final String name) {
		
		// All direct children with exactly this name, in document order, or an empty list.
		List<Node> nodes = new ArrayList<Node>();
		
		NodeList childNodes = node.getChildNodes();
		if (childNodes != null) {
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node childNode = childNodes.item(i);
				if (childNode.getNodeName().equals(name)) {
					nodes.add(childNode);
				}
			}
		}
		return nodes;
	}

	/**
	 * Get the child node with given name and containing the given value
	 */
	private Node getChildNodeMatchingValue(Node node, String nodeName, String valueName,
			String value) {
		NodeList nodes = node.getChildNodes();
		// A null value short-circuits to null, so a bean without a pool name or reply-queue link
		// finds no match.
		if (nodes != null && value != null) {
			for (int i = 0; i < nodes.getLength(); i++) {
				Node childNode = nodes.item(i);
				if (childNode.getNodeName().equals(nodeName)) {
					if (value.equals(getNodeValue(childNode, valueName))) {
						return childNode;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Get the value of the given attribute
	 */
	private String getAttributeValue(Node node, String attribute) {
		// getAttributes is non-null only for element nodes, so other node kinds also yield null.
		NamedNodeMap nodeAttibutes = node.getAttributes();
		if (nodeAttibutes != null) {
			// A missing attribute yields null.
			Node attributeNode = nodeAttibutes.getNamedItem(attribute);
			if (attributeNode != null) {
				return attributeNode.getTextContent().trim();
			}
		}
		return null;
	}

	/**
	 * The JBoss and WebLogic variants read the name and JNDI name from child elements, while the
	 * WebSphere variant reads them from attributes of the same element.
	 */
	private void getResourceRefJBoss(BeanConfiguration beanConfiguration, Node node) {
		getResourceRef(beanConfiguration, node, "resource-ref", "res-ref-name", "jndi-name", false);
	}

	private void getResourceRefWeblo(BeanConfiguration beanConfiguration, Node node) {
		getResourceRef(beanConfiguration, node, "wls:resource-description", "wls:res-ref-name",
				"wls:jndi-name", false);
	}

	private void getResourceRefWebsphere(BeanConfiguration beanConfiguration, Node node) {
		getResourceRef(beanConfiguration, node, "resource-ref", "name", "binding-name", true);
	}

	/**
	 * For each resource entry in the provider file, the logical name is mapped to its JNDI name.
	 * That rewrites matching ResourceRef names, and any data source, locking data source or
	 * connection factory field still holding that logical name. For example, a logical name
	 * "jdbc/Main" bound to "java:/MainDS" turns a dataSource of "jdbc/Main" into "java:/MainDS".
	 */
	private void getResourceRef(BeanConfiguration beanConfiguration, Node node,
			String resourceRefNodeName, String resourceRefName, String jndiName,
			boolean attributesInNode) {
		NodeList nodes = node.getChildNodes();
		if (nodes != null) {
			for (int i = 0; i < nodes.getLength(); i++) {
				Node childNode = nodes.item(i);
				if (childNode.getNodeName().equals(resourceRefNodeName)) {
					String name;
					if (attributesInNode) {
						name = getAttributeValue(childNode, resourceRefName);
					} else {
						name = getNodeValue(childNode, resourceRefName);
					}
					// Entries without a logical name are skipped entirely; a present name with no
					// JNDI value writes null into the matching fields.
					if (name != null) {
						String jndiNameValue;
						if (attributesInNode) {
							jndiNameValue = getAttributeValue(childNode, jndiName);
						} else {
							jndiNameValue = getNodeValue(childNode, jndiName);
						}
						updateResRefName(beanConfiguration, name, jndiNameValue);
						if (beanConfiguration instanceof EJBConfiguration) {
							if (name.equals(((EJBConfiguration) beanConfiguration)
									.getDataSource())) {
								((EJBConfiguration) beanConfiguration)
										.setDataSource(jndiNameValue);
							}
							if (name.equals(((EJBConfiguration) beanConfiguration)
									.getLockingDataSource())) {
								((EJBConfiguration) beanConfiguration)
										.setLockingDataSource(jndiNameValue);
							}
						} else {
							if (name.equals(((MDBConfiguration) beanConfiguration).getDataSource())) {
								((MDBConfiguration) beanConfiguration).setDataSource(jndiNameValue);

							}
							if (name.equals(((MDBConfiguration) beanConfiguration)
									.getLockingDataSource())) {
								((MDBConfiguration) beanConfiguration)
										.setLockingDataSource(jndiNameValue);

							}
							if (name.equals(((MDBConfiguration) beanConfiguration)
									.getConnectionFactoryName())) {
								((MDBConfiguration) beanConfiguration)
										.setConnectionFactoryName(jndiNameValue);
							}
						}
					}
				}
			}
		}
	}

	private void updateResRefName(BeanConfiguration beanConfiguration, String name,
			String jndiNameValue) {
		// Every ResourceRef with the logical name is renamed. After that they carry the JNDI name,
		// so a later entry with the same logical name no longer finds them.
		for (ResourceRef resourceRef : beanConfiguration.getResourceRefs()) {
			if (resourceRef.getName().equals(name)) {
				resourceRef.setName(jndiNameValue);
			}
		}
	}

	private void getActivationConfigJboss(MDBConfiguration mdbConfiguration, Node node) {
		// Activation specs from the JBoss file are added to those from ejb-jar.xml. The reply
		// queue is replaced only when the JBoss message-destination-ref names the queue recorded
		// from the standard descriptor.
		getActivationSpec(mdbConfiguration, node);
		Node resourceRef = getChildNode(node, "message-destination-ref");
		if (resourceRef != null
				&& getNodeValue(resourceRef, "message-destination-ref-name").equals(
						mdbConfiguration.getReplyQueueName())) {
			mdbConfiguration.setReplyQueueName(getNodeValue(resourceRef, "jndi-name"));
		}
		// A JBoss destination-jndi-name overrides the destination taken from mapped-name.
		Node destinationNode = getChildNode(node, "destination-jndi-name");
		if (destinationNode != null) {
			mdbConfiguration.setDestinationName(destinationNode.getTextContent().trim());
		}
	}

	private void getPoolConfigJBoss(final BeanConfiguration beanConfiguration,final Node node) {
		// The grandparent of the bean element is searched for a direct assembly-descriptor child.
		// There, a p:pool whose ejb-name equals the bean name gives the pool reference.
		Node assemblyDescriptor = getChildNode(node.getParentNode().getParentNode(),
				"assembly-descriptor");
		if (assemblyDescriptor != null) {
			Node pool = getChildNodeMatchingValue(assemblyDescriptor, "p:pool", "ejb-name",
					beanConfiguration.getBeanName());
			if (pool != null) {
				beanConfiguration.setPoolName(getNodeValue(pool, "p:bean-instance-pool-ref"));
			}
		}
		// Applied after the pool lookup, so an aop-domain-name on the bean wins over a p:pool
		// reference.
		Node aopDomain = getChildNode(node, "aop-domain-name");
		if (aopDomain != null) {
			beanConfiguration.setPoolName(aopDomain.getTextContent().trim());
		}
	}

	private void getTransactionAttributeJboss(BeanConfiguration beanConfiguration,
			final Node node) {
		// Transactions from the JBoss assembly-descriptor are added on top of those from
		// ejb-jar.xml; entries with a tx:trans-timeout appear under method name "JTA timeout".
		Node assemblyDescriptor = getChildNode(node.getParentNode().getParentNode(),
				"assembly-descriptor");
		if (assemblyDescriptor != null) {
			getContainerTransactions(beanConfiguration, getTransactionAttributes(assemblyDescriptor));
		}

	}

	private void getTransactionAttributeWeblo(BeanConfiguration beanConfiguration, final Node node) {
		// At most one timeout entry per bean is added, with method name "JTA timeout" and unit
		// seconds.
		Node transactionDescriptor = getChildNode(node, "wls:transaction-descriptor");
		if (transactionDescriptor != null) {
			TransactionTimeout transactionTimeOut = getTxTimeoutWeblogic(transactionDescriptor);
			if (transactionTimeOut != null) {
				ContainerTransaction tx = new ContainerTransaction();
				tx.setEjbName(beanConfiguration.getBeanName());
				tx.setMethodName("JTA timeout");
				tx.setTransactionTimeout(transactionTimeOut);
				beanConfiguration.addContainerTransaction(tx);
			}
		}
	}

	private void getTransactionAttributeWebsphere(BeanConfiguration beanConfiguration,
			final Node node) {

		// The timeout is read from the bean element itself; no trans-attribute is set on the
		// entry.
		TransactionTimeout transactionTimeOut = getTxTimeoutWebsphere(node);
		if (transactionTimeOut != null) {
			ContainerTransaction tx = new ContainerTransaction();
			tx.setEjbName(beanConfiguration.getBeanName());
			tx.setMethodName("JTA timeout");
			tx.setTransactionTimeout(transactionTimeOut);
			beanConfiguration.addContainerTransaction(tx);
		}

	}

	private void getActivationConfigWeblo(MDBConfiguration mdbConfiguration, Node node) {
		// Destination and connection factory are overwritten only when present. The pool settings
		// are read from this descriptor, so the dispatch policy is looked up under the
		// enterprise-bean element that contains it.
		Node descriptor = getChildNode(node, "wls:message-driven-descriptor");
		if (descriptor != null) {
			String destination = getNodeValue(descriptor, "wls:destination-jndi-name");
			if (destination != null) {
				mdbConfiguration.setDestinationName(destination);
			}
			destination = getNodeValue(descriptor, "wls:connection-factory-jndi-name");
			if (destination != null) {
				mdbConfiguration.setConnectionFactoryName(destination);
			}
			getPoolConfigWeblo(mdbConfiguration, descriptor);
		}
	}

	private void getPoolConfigWeblo(final BeanConfiguration beanConfiguration, Node node) {
		Node stateless = null;
		// For EJBs the pool sizes sit inside a stateless or stateful session descriptor; stateless
		// is tried first. MDBs pass their message-driven descriptor directly.
		if (beanConfiguration instanceof EJBConfiguration) {
			stateless = getChildNode(node, "wls:stateless-session-descriptor");
			if (stateless == null) {
				stateless = getChildNode(node, "wls:stateful-session-descriptor");
			}
		}
		Node pool = node;
		if (stateless != null) {
			pool = stateless;
		}
		Node bean = pool;
		beanConfiguration.setPoolMax(getNodeValue(bean, "wls:max-beans-in-free-pool"));
		beanConfiguration.setPoolMin(getNodeValue(bean, "wls:initial-beans-in-free-pool"));
		// The dispatch policy is searched in the whole subtree of the pool node's parent, first
		// match in document order. When the node is the bean element itself, that parent is the
		// whole enclosing element. The value is written even when it is null.
		beanConfiguration.setPoolName(getNodeValue(bean.getParentNode(), "wls:dispatch-policy"));
	}

	private void getThreadConfigWeblo(BeanConfiguration beanConfiguration, Node node) {
		// Needs the pool name set earlier. The work manager whose wls:name equals it is looked up
		// among the direct children of the bean element's parent.
		if (beanConfiguration.getPoolName() != null) {
			Node workmanger = getChildNodeMatchingValue(node.getParentNode(),
					"wls:work-manager", "wls:name", beanConfiguration.getPoolName());
			if (workmanger != null) {
				Node threadConstraint = getChildNode(workmanger, "wls:max-threads-constraint");
				if (threadConstraint != null) {
					beanConfiguration.setMaxThread(getNodeValue(threadConstraint, "wls:count"));
					beanConfiguration.setMaxThreadName(getNodeValue(threadConstraint, "wls:name"));
				}
				threadConstraint = getChildNode(workmanger, "wls:min-threads-constraint");
				if (threadConstraint != null) {
					beanConfiguration.setMinThread(getNodeValue(threadConstraint, "wls:count"));
					beanConfiguration.setMinThreadName(getNodeValue(threadConstraint, "wls:name"));
				}
				// The mere presence of the element sets the flag; there is no way to clear it
				// here.
				if (getChildNode(workmanger, "wls:ignore-stuck-threads") != null) {
					beanConfiguration.setIgnoreStuckThread(true);
				}
			}
		}
	}

	private void getReplyQueueWeblo(MDBConfiguration mdbConfiguration, Node node) {
		// The reply queue link comes from message-destination-link in ejb-jar.xml. The matching
		// message-destination-descriptor among the bean's siblings supplies the JNDI name,
		// replacing the reply queue name.
		if (node.getParentNode() != null) {
			Node descriptor = getChildNodeMatchingValue(node.getParentNode(),
					"wls:message-destination-descriptor", "wls:message-destination-name",
					mdbConfiguration.getReplyQueueLink());
			if (descriptor != null) {
				mdbConfiguration.setReplyQueueName(getNodeValue(descriptor,
						"wls:destination-jndi-name"));
			}
		}
	}

	private void getActivationConfigWebsphere(MDBConfiguration mdbConfiguration, Node node) {
		// WebSphere binds the destination through an attribute of jca-adapter; a missing attribute
		// sets the destination to null.
		Node jcaAdapter = getChildNode(node, "jca-adapter");
		if (jcaAdapter != null) {
			mdbConfiguration.setDestinationName(getAttributeValue(jcaAdapter,
					"destination-binding-name"));
		}
		Node resourceRef = getChildNode(node, "message-destination-ref");
		// The reply queue is replaced only when the binding's name attribute equals the queue name
		// recorded from the standard descriptor.
		if (resourceRef != null && getAttributeValue(resourceRef, "name") != null
				&& getAttributeValue(resourceRef, "name").equals(
						mdbConfiguration.getReplyQueueName())) {
			mdbConfiguration.setReplyQueueName(getAttributeValue(resourceRef, "binding-name"));
		}
	}

	/**
	 * These return the live lists rather than copies, so changes made by the printer or other
	 * callers affect this parser's state.
	 */
	public List<MDBConfiguration> getMDBs() {
		return mdbList;
	}

	public List<EJBConfiguration> getEJBs() {
		return ejbList;
	}

	public String getMdbJarVersion() {
		return mdbJarVersion;
	}

	public String getEjbJarVersion() {
		return ejbJarVersion;
	}

	public String getEarFileLocation() {
		return earFileLocation;
	}

	public void setEarFileLocationFromUrl(URL earUrl) {
		// Cuts the path just after "TAFJJEE_EAR", which is 11 characters long. For example,
		// "/opt/app/TAFJJEE_EAR.ear/lib" becomes "/opt/app/TAFJJEE_EAR". Paths without that marker
		// give "undefined".
		String url = earUrl.getPath();
		int earIndex = url.indexOf("TAFJJEE_EAR");
		if (earIndex != -1) {
			earFileLocation = earUrl.getPath().substring(0, earIndex + 11);
		} else {
			earFileLocation = "undefined";
		}
	}

	public void setMdbJarVersion(String mdbJarVersion) {
		this.mdbJarVersion = mdbJarVersion;
	}

	public void setEjbJarVersion(String ejbJarVersion) {
		this.ejbJarVersion = ejbJarVersion;
	}

}

/*
 * Builds, reads and rewrites XML version files made of an update root element holding company,
 * package, user, domain and product entries, each product naming a file and its version. Readers
 * parse an existing file with a hardened DocumentBuilderFactory, or start an empty update
 * document, then add machine details before returning the DOM. Writers either rebuild a default
 * file by walking a directory for jars, or stage a copy of the current file with selected products
 * replaced. Every writer serializes through a Transformer set to indent by five spaces, once to
 * disk and once to a string for debug logging. The main entry runs the second builder from five
 * command-line arguments.
 */
package com.rentazo.updater.util;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import com.rentazo.updater.JarTamperVerifier;
import com.rentazo.updater.Util;
import com.rentazo.updater.launcher.ProductInfo;
import com.rentazo.updater.redux.FileContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static-only helper; it extends XMLFileConstants but the methods shown here read none of its
 * members.
 */
public class XMLUtil extends XMLFileConstants
{
	/**
	 * Output-property key for the Transformer. Together with INDENT set to yes, it makes nested
	 * elements indent by five spaces per level.
	 */
	public static final String XALAN_INDENT_AMOUNT = "{http://xml.apache.org/xslt}indent-amount";
	/**
	 * Marker version. addProductToDoc wraps any product carrying exactly this string between
	 * marker comments instead of adding it as a plain child.
	 */
	public static final String NO_VERSION = "0.0.0";

	/**
	 * Logback logger rather than the SLF4J interface. The static block casts the SLF4J factory to
	 * LoggerContext, so class initialization fails with ClassCastException unless SLF4J is bound
	 * to logback.
	 */
	private static final ch.qos.logback.classic.Logger log;
	/**
	 * Shared formatter for the createdOn attribute: four-digit year, two-digit month and two-digit
	 * day, joined by dots.
	 */
	private static final SimpleDateFormat DATE_FORMAT;
	
	static
	{
		// The cast only succeeds when logback is the active SLF4J backend; the log field depends
		// on it.
		LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
		log = lc.getLogger(XMLUtil.class);
		DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd");
	}

	// Builds an XPath string literal for the value, handling embedded quotes
	private static String toXPathLiteral(String value)
	{
		// The simplest case wraps the value in single quotes. For example, core.jar becomes
		// 'core.jar'.
		if (!value.contains("'")) {
			return "'" + value + "'";
		}
		// A value with single quotes but no double quotes is wrapped in double quotes, so it's
		// becomes "it's".
		if (!value.contains("\"")) {
			return "\"" + value + "\"";
		}
		// XPath 1.0 literals cannot escape quotes, so a value with both kinds is split at each
		// single quote and rejoined with concat. For example a'b"c becomes concat('a', "'",
		// 'b"c').
		return "concat('" + value.replace("'", "', \"'\", '") + "')";
	}
	
	/**
	 * Copies the current version file to the staged path, replacing the entry for each non-JVM
	 * container. Every product whose filename contains the container's name, or any name in its
	 * replace list, ignoring case, is removed. A new product with the lowercased name and the new
	 * version is then appended. Any failure is logged and swallowed, so the returned path may
	 * point to an unwritten file, or be null if the staged path itself could not be resolved.
	 */
	public static Path stageAnUpdatedVersionFile(String productName, Collection<FileContainer> fileList)
	{
		Path stagedVersionPath = null;
		Document doc = null;
		try
		{
			//get the name of the staged version file
			stagedVersionPath = HomeDirectoryUtil.getStagedVersionFile(productName);
			
			//setup the xpath pieces
			XPathFactory xPathfactory = XPathFactory.newInstance();
			XPath xpath = xPathfactory.newXPath();
			
			//get the current version file into an xml struct
			DocumentBuilderFactory dbFactory = SafeXmlFactory.newHardenedFactory();
			// The existing file is parsed here when present. When it is absent, a bare update root
			// is created, so the XPath below still has a root to search.
			dbFactory.setNamespaceAware(true);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Path currentVersionFile = SystemUtil.getCurrentVersionFile(productName);
			if(Files.exists(currentVersionFile)) {
				try (FileInputStream inputStream = new FileInputStream(currentVersionFile.toFile())) {
					doc = dBuilder.parse(inputStream);
				}
			} else {
				doc = dBuilder.newDocument();
				doc.appendChild(doc.createElement("update"));
			}
			
			// Products are removed from and appended to the document's first child, which the
			// XPath expects to be the update element.
			Node root = doc.getFirstChild();
			for (FileContainer fc : fileList)
			{
				// JVM containers are skipped entirely, so any JVM product already in the file is
				// left as it is.
				if(!fc.isJVM())
				{
					String fileName = fc.getFileName();
					// The name is lowercased once here and used both for matching and for the
					// filename text written below.
					fileName = fileName.toLowerCase();
					ArrayList<String> matchingStrings = new ArrayList<String>();
					// translate lowercases the stored filename so the comparison ignores case.
					// contains makes it a substring test, so core.jar also matches lib/mycore.jar.
					String fileNameTranslated = "translate(filename, 'ABCDEFGHIJKLMNOPQRSTUVWXYZ', 'abcdefghijklmnopqrstuvwxyz')";
					String originalFileNameCheck = "contains(" + fileNameTranslated + ", " + toXPathLiteral(fileName) + ")";
					matchingStrings.add(originalFileNameCheck);
					for(String replaces : fc.getReplaceList())
					{
						String replacesFileNameTranslated = "contains(" + fileNameTranslated + ", " + toXPathLiteral(replaces.toLowerCase()) + ")";
						matchingStrings.add(replacesFileNameTranslated);
					}

					// The checks are ORed, so a product matching the new name or any replaced name
					// is removed. For example, a.jar with a replace list of old.jar gives
					// contains(...,'a.jar') or contains(...,'old.jar').
					String containsAllMatches = String.join(" or ", matchingStrings);
					//approach: remove node(s) with this filename
					XPathExpression productXP = xpath.compile("/update/product[" + containsAllMatches + "]/" + "version");
			        // The expression selects the version children, so the removal loop goes up to
			        // each parent product. A product with no version child is never selected and
			        // therefore survives.
			        NodeList result = (NodeList) productXP.evaluate(doc, XPathConstants.NODESET);
			        if(result != null) {
			        	for (int i=0; i<result.getLength(); i++) {
			        		Node matchingVersionNode = result.item(i);
			        		Node matchingProductNode = matchingVersionNode.getParentNode();
			        		// NODESET results are a static snapshot, so removing nodes while
			        		// iterating does not shift the remaining items.
			        		root.removeChild(matchingProductNode);
			        	}
			        }
			        
			        //approach: update version file
					Element product = doc.createElement("product");
					String uid = fc.getID();
					// The id attribute is written only when the container has a non-empty id. The
					// filename and version elements are always written.
					if (uid != null && !uid.isEmpty()) {
						product.setAttribute("id", uid);
					}
					Element fileNameElement = doc.createElement("filename");
					fileNameElement.setTextContent(fileName);
					product.appendChild(fileNameElement);
					Element version = doc.createElement("version");
					version.setTextContent(fc.getVersion());
					product.appendChild(version);
					root.appendChild(product);
				}
			}
			
			//write the file to disk
			StringWriter sw = new StringWriter();
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.setOutputProperty(OutputKeys.INDENT, "yes");
			xformer.setOutputProperty(XALAN_INDENT_AMOUNT, "5");
			// Serializes twice: the string copy feeds the debug log, and the second pass writes
			// the staged file itself.
			xformer.transform(new DOMSource(doc), new StreamResult(sw));
			xformer.transform(new DOMSource(doc), new StreamResult(stagedVersionPath.toFile()));
			
			log.debug("Staging updates version file at " + stagedVersionPath.toAbsolutePath());
			log.debug(sw.toString());
		}
		catch(Exception e)
		{
			log.error(e.getLocalizedMessage(), e);
		}
		return stagedVersionPath;
	}
	
	/**
	 * Returns null when no staged file is recorded or the file is missing from disk. Otherwise it
	 * parses the file and enriches it with the same machine details as getXMLVersionFile. The
	 * enrichment exists only in memory.
	 */
	public static Document getStagedXMLVersionFile(String productName) throws IOException
	{
		if (!HomeDirectoryUtil.stagedVersionFileExists(productName))
		{
			return null;
		}
		Path stagedVersionFilePath = HomeDirectoryUtil.getStagedVersionFile(productName);
		// A second check on the actual file, since the recorded staged file may exist in the
		// home-directory bookkeeping but not on disk.
		if(!stagedVersionFilePath.toFile().exists())
		{
			return null;
		}
		return getXMLVersionFile(productName, stagedVersionFilePath);
	}
	
	/**
	 * Loads the installed version file for the product, or a fresh update root if none exists, and
	 * adds machine details. Nothing is written back to disk.
	 */
	public static Document getXMLVersionFile(String productName)
	{
		Path versionFilePath = SystemUtil.getCurrentVersionFile(productName);
		return getXMLVersionFile(productName, versionFilePath);
	}
	
	/**
	 * Returns null only when parsing or builder setup fails before doc is assigned. A failure in a
	 * later enrichment step still returns the partially enriched document.
	 */
	private static Document getXMLVersionFile(String productName, Path file) 
	{
		Document doc = null;

		try
		{
			DocumentBuilderFactory dbFactory = SafeXmlFactory.newHardenedFactory();
			dbFactory.setNamespaceAware(true);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			
			if(Files.exists(file))
			{
				try (FileInputStream inputStream = new FileInputStream(file.toFile())) {
					doc = dBuilder.parse(inputStream);
				}
			}
			else
			{
				// A fresh root carries today's createdOn date and the version read from
				// dclient.jar in the execution directory.
				doc = dBuilder.newDocument();
				Element rootElement = doc.createElement("update");
				Calendar cal = Calendar.getInstance();
				rootElement.setAttribute("createdOn", DATE_FORMAT.format(cal.getTime()));
				Path executionPath = SystemUtil.getExecutionPath(productName);
				String dclientVersion = Util.getJarVersion(executionPath.resolve("dclient.jar"));
				rootElement.setAttribute("version", dclientVersion);
				doc.appendChild(rootElement);
				log.debug("file "+file+" not found");
			}
			
			//checking of user already exist
			String userName = SystemUtil.getUserName();
			if(userName!=null && !userName.isEmpty())
			{
				NodeList userNodes = doc.getElementsByTagName("user");
				// Existing user elements are overwritten in place, so repeated loads do not
				// duplicate them. A new element is appended only when none exist.
				if(userNodes.getLength() > 0)
				{
					for(int i = 0; i < userNodes.getLength(); i++)
					{
						Node userNode = userNodes.item(i);
						userNode.setTextContent(userName);
					}
				}
				else
				{
					Element userElement = doc.createElement("user");
					userElement.setTextContent(userName);
					Node firstChild = doc.getFirstChild();
					firstChild.appendChild(userElement);
				}
			}
			
			String domain = SystemUtil.getDomain(productName);
			// Unlike user, the domain, jvmtype and the JVM product are appended on every call
			// without looking for existing copies.
			if(domain!=null && !domain.isEmpty())
			{
				Element domainElement = doc.createElement("domain");
				domainElement.setTextContent(domain);
				Node firstChild = doc.getFirstChild();
				firstChild.appendChild(domainElement);
			}
			
			String component = SystemUtil.getJVMArchitecture();
			if(component != null && !component.isEmpty())
			{
				Element archElement = doc.createElement("jvmtype");
				archElement.setTextContent(component);
				Node firstChild = doc.getFirstChild();
				firstChild.appendChild(archElement);
			}
			
			NodeList packageNodes = doc.getElementsByTagName("package");
			// package is added only when absent and when the current package lookup returns a
			// non-empty value. Otherwise the document keeps no package element.
			if(packageNodes.getLength() <= 0)
			{
				Element packageElement = doc.createElement("package");
				String version = SystemUtil.getCurrentPackage(productName);
				if(version != null && !version.isEmpty())
				{
					packageElement.setTextContent(SystemUtil.getCurrentPackage(productName));
					Node firstChild = doc.getFirstChild();
					firstChild.appendChild(packageElement);
				}
				else
				{
					log.debug("No Rentazo version found");
				}
			}
			
			NodeList companyNodes = doc.getElementsByTagName("company");
			if (companyNodes.getLength() <= 0)
			{
				Element companyElement = doc.createElement("company");
				// A null company name throws here. The outer catch logs it, and the document is
				// returned without the later JVM product.
				companyElement.setTextContent(SystemUtil.getCompanyName(productName).toLowerCase());
				Node firstChild = doc.getFirstChild();
				firstChild.appendChild(companyElement);
			}
			
			// The JVM is reported as a product with id jvm, holding a fixed description and the
			// running JVM's version.
			String jvmVersion = Util.getJVMVersion();
			Element jvmElement = doc.createElement("product");
			jvmElement.setAttribute("id", "jvm");
			
			Element descElement = doc.createElement("description");
			descElement.setTextContent("Java Virtual Machine");
			
			Element versionElement = doc.createElement("version");
			versionElement.setTextContent(jvmVersion);
			jvmElement.appendChild(descElement);
			jvmElement.appendChild(versionElement);
			
			Node firstChild = doc.getFirstChild();
			firstChild.appendChild(jvmElement);
		}
		catch(Exception e)
		{
			log.error(e.getLocalizedMessage(), e);
		}
		return doc;
	}

	/**
	 * Builds a fresh request document with createdOn, the dclient.jar version, user, company and
	 * domain; no version file is read. Because the document is new, each existence check finds
	 * nothing and the element is appended. A null company or domain throws inside the try, so the
	 * document comes back without the remaining elements.
	 */
	public static Document getXMLPackgeRequest(String productName) {
		Document doc = null;

		try
		{
			DocumentBuilderFactory dbFactory = SafeXmlFactory.newHardenedFactory();
			dbFactory.setNamespaceAware(true);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

			doc = dBuilder.newDocument();
			Element rootElement = doc.createElement("update");
			Calendar cal = Calendar.getInstance();
			rootElement.setAttribute("createdOn", DATE_FORMAT.format(cal.getTime()));
			Path executionPath = SystemUtil.getExecutionPath(productName);
			String dclientVersion = Util.getJarVersion(executionPath.resolve("dclient.jar"));
			rootElement.setAttribute("version", dclientVersion);
			doc.appendChild(rootElement);


			//checking of user already exist
			String userName = SystemUtil.getUserName();
			if(userName!=null && !userName.isEmpty())
			{
				NodeList userNodes = doc.getElementsByTagName("user");
				if(userNodes.getLength() > 0)
				{
					for(int i = 0; i < userNodes.getLength(); i++)
					{
						Node userNode = userNodes.item(i);
						userNode.setTextContent(userName);
					}
				}
				else
				{
					Element userElement = doc.createElement("user");
					userElement.setTextContent(userName);
					Node firstChild = doc.getFirstChild();
					firstChild.appendChild(userElement);
				}
			}

			NodeList companyNodes = doc.getElementsByTagName("company");
			if (companyNodes.getLength() <= 0)
			{
				Element companyElement = doc.createElement("company");
				companyElement.setTextContent(SystemUtil.getCompanyName(productName).toLowerCase());
				Node firstChild = doc.getFirstChild();
				firstChild.appendChild(companyElement);
			}

			NodeList domainNodes = doc.getElementsByTagName("domain");
			if (domainNodes.getLength() <= 0)
			{
				Element domainElement = doc.createElement("domain");
				// The domain is lowercased like company. A null domain throws, and the catch
				// returns the document without a domain element.
				domainElement.setTextContent(SystemUtil.getDomain(productName).toLowerCase());
				Node firstChild = doc.getFirstChild();
				firstChild.appendChild(domainElement);
			}

		}
		catch(Exception e)
		{
			log.error(e.getLocalizedMessage(), e);
		}
		return doc;
	}
	
	/**
	 * Rebuilds the default version file at the staged path, reading jars from the staging
	 * directory. An IOException while resolving the staged path is logged, and nothing is written.
	 */
	public static void createDefaultVersionFileForStagedUpdates(String productName, boolean createEvenIfItExists)
	{
		try
		{
			Path versionFilePath = HomeDirectoryUtil.getStagedVersionFile(productName);
			createDefaultVersionFile(productName, createEvenIfItExists, true, versionFilePath);
		}
		catch (IOException e)
		{
			log.error(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * The same staged rebuild, but to a caller-chosen path. Any exception is logged rather than
	 * thrown.
	 */
	public static void createDefaultVersionFileForStagedUpdates(String productName, boolean createEvenIfItExists, Path versionFilePath)
	{
		try
		{
			createDefaultVersionFile(productName, createEvenIfItExists, true, versionFilePath);
		}
		catch (Exception e)
		{
			log.error(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Rebuilds the installed version file from the execution directory. Failures are logged inside
	 * the private builder.
	 */
	public static void createDefaultVersionFile(String productName, boolean createEvenIfItExists)
	{
		Path versionFile = SystemUtil.getCurrentVersionFile(productName);
		createDefaultVersionFile(productName, createEvenIfItExists, false, versionFile);
	}
	
	/**
	 * Writes a new version file only when the file is missing or the caller forces it, and only
	 * when the skip.default.version.xml system property is not true. The file lists company,
	 * package, one product per versioned jar, the versioned cacerts file, the startup properties,
	 * .packageInfo.properties and, when rentazo.jar was found, the product zip. All errors after
	 * the existence check are logged, and no partial file is left only if the failure comes before
	 * the delete.
	 */
	private static void createDefaultVersionFile(String productName, boolean createEvenIfItExists, boolean isForStagedUpdate, Path versionFile)
	{
		// Boolean.getBoolean reads a system property and is true only for the text true in any
		// case. When it is unset, the default file is built.
		boolean skipDefault = Boolean.getBoolean("skip.default.version.xml");
		boolean isRentazoJar = false;
		boolean isRentazoJarValid = false;
		String cacertVersionFile = null;
		if(!skipDefault)
		{
			if(!Files.exists(versionFile) || createEvenIfItExists)
			{
				// Existing version file is missing or we decided to rebuild it.  Rebuild it here!
				log.debug("Creating a new file: " + versionFile);
				List<Path> jarFiles = new ArrayList<>();
				try
				{
					//prep the jar file list
					Path executionPath = isForStagedUpdate ? HomeDirectoryUtil.getStagingDirectoryPath(productName) : SystemUtil.getExecutionPath(productName);
                    if(executionPath != null) {
                        if (!Files.exists(executionPath)) {
                            try {
                                // A missing scan directory is created so the walk below has
                                // something to traverse. Failure to create it is logged, and the
                                // walk then throws into the outer catch.
                                Files.createDirectory(executionPath);
                            } catch (IOException ioe) {
                                log.error(ioe.getLocalizedMessage(), ioe);
                            }
                        }
                        // The walker is given jarFiles, which the product loop below reads after
                        // the walk.
                        JarFileWalker JAR_FILE_WALKER = new JarFileWalker(jarFiles);
                        Files.walkFileTree(executionPath, JAR_FILE_WALKER);
                    }

					// use the versioned cacert file if there is one
					if (Util.hasCacertVersionFile(executionPath)) {
						cacertVersionFile = Util.getCacertVersionFile(executionPath);
						log.debug("Found cacerts file with versioned file: {}", cacertVersionFile);
					}

					DocumentBuilderFactory dbFactory = SafeXmlFactory.newHardenedFactory();
					dbFactory.setNamespaceAware(true);
					DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
					
					// do a bunch of research and then create the version file!
					// create the update element
					Document doc = dBuilder.newDocument();
					Element rootElement = doc.createElement("update");
					Calendar cal = Calendar.getInstance();
					rootElement.setAttribute("createdOn", DATE_FORMAT.format(cal.getTime()));
					String dclientVersion = Util.getJarVersion(executionPath.resolve("dclient.jar"));
					rootElement.setAttribute("version", dclientVersion);
					doc.appendChild(rootElement);

					// determine the company section
					String company = SystemUtil.getCompanyName(productName, isForStagedUpdate);
					if(company != null && !company.isEmpty())
					{
						company = company.toLowerCase();
						Element companyElement = doc.createElement("company");
						companyElement.setTextContent(company);
						rootElement.appendChild(companyElement);
					}
					
					// add the rentazo product details into the version.xml file
					String pack = SystemUtil.getCurrentPackage(productName, "rentazo.jar", isForStagedUpdate);
					if(pack != null && !pack.isEmpty()){
						Element packageElement = doc.createElement("package");
						packageElement.setTextContent(pack);
						
						String packageVersion = Util.getJarVersion(executionPath.resolve("rentazo.jar"));
						if(packageVersion == null || packageVersion.isEmpty()) {
							packageVersion = "unknown";
						}
						packageElement.setAttribute("version", packageVersion);
						rootElement.appendChild(packageElement);
					}
					
					for(Path file : jarFiles)
					{
						Element prodElement = doc.createElement("product");
						Element fileNameElement = doc.createElement("filename");
						Element versionElement = doc.createElement("version");
						// Filenames are written relative to the scan directory with forward
						// slashes, so a jar at <dir>\lib\a.jar is recorded as lib/a.jar.
						Path newPath = executionPath.relativize(file);
						String version = Util.getJarVersionUsedByTheInstaller(file);
						// Jars with no installer version are logged and left out of the file.
						if(version != null && !version.isEmpty())
						{
							fileNameElement.setTextContent(newPath.toString().replace("\\", "/"));
							//handle rentazo & dclient manually
							if(file.toFile().getName().equals("rentazo.jar"))
							{
								// This flag is set for rentazo.jar found anywhere in the walk, not
								// just at the top level. It later triggers the <product>.zip
								// entry.
								isRentazoJar = true;
								// When rentazo.jar or dclient.jar fails tamper validation, the
								// fixed version 1.1.1 is recorded in place of the jar's own
								// version.
								if(!validateJar(file)){
									version = "1.1.1";
								}
							}
							if (file.toFile().getName().equals("dclient.jar")) {
								if(!validateJar(file)){
									version = "1.1.1";
								}
							}
							versionElement.setTextContent(version);
							prodElement.appendChild(fileNameElement);
							prodElement.appendChild(versionElement);
							rootElement.appendChild(prodElement);
						}
						else
						{
							log.warn("Unable to find a version for " + file);
						}
					}

					// add the versioned cacert file
					if (cacertVersionFile != null) {
						log.debug("Adding cacert version " + cacertVersionFile + " version.xml");
						Element prodElement = doc.createElement("product");
						Element fileNameElement = doc.createElement("filename");
						Element versionElement = doc.createElement("version");
						fileNameElement.setTextContent(cacertVersionFile);
						// The cacerts product takes its version from the file's own name rather
						// than from its contents.
						versionElement.setTextContent(Util.parseVersionFromFilename(cacertVersionFile));
						prodElement.appendChild(fileNameElement);
						prodElement.appendChild(versionElement);
						rootElement.appendChild(prodElement);
					}

					// special case to handle the app props
					Path productStartupPropeties = executionPath.resolve("startup_" + productName + ".properties");
					if(Files.exists(productStartupPropeties))
					{
						Properties envProperties = getProperties(productStartupPropeties.toFile());
						// The startup properties file is listed with its version property, or 1
						// when that key is missing.
						String version = envProperties.getProperty("version", "1");
						Element prodElement = doc.createElement("product");
						Element fileNameElement = doc.createElement("filename");
						Element versionElement = doc.createElement("version");
						fileNameElement.setTextContent(productStartupPropeties.getFileName().toString());
						versionElement.setTextContent(version);
						prodElement.appendChild(fileNameElement);
						prodElement.appendChild(versionElement);
						rootElement.appendChild(prodElement);
					}
					
					// add the .packageInfo.properties file into the version.xml file
					Path packageInfoPropeties = executionPath.resolve(".packageInfo.properties");
					ProductInfo pInfo = SystemUtil.getPackageInfo(productName, isForStagedUpdate);
					// .packageInfo.properties is always listed, whether or not the file exists,
					// using the version reported by the package info lookup.
					String version = pInfo.getPackageInfoVersion();
					Element prodElement = doc.createElement("product");
					Element fileNameElement = doc.createElement("filename");
					Element versionElement = doc.createElement("version");
					fileNameElement.setTextContent(".packageInfo.properties");
					versionElement.setTextContent(version);
					prodElement.appendChild(fileNameElement);
					prodElement.appendChild(versionElement);
					rootElement.appendChild(prodElement);

					if(isRentazoJar)
					{
						// add the product details into the version.xml file
						prodElement = doc.createElement("product");
						fileNameElement = doc.createElement("filename");
						versionElement = doc.createElement("version");
						fileNameElement.setTextContent(productName + ".zip");
						// The product zip entry is named after the product and versioned from
						// package info. It is only written when rentazo.jar was among the scanned
						// jars.
						versionElement.setTextContent(pInfo.getProductVersion());
						prodElement.appendChild(fileNameElement);
						prodElement.appendChild(versionElement);
						rootElement.appendChild(prodElement);
					}

					//delete the original file
					Files.createDirectories(executionPath);
					// The old file is deleted first because Files.createFile below throws if the
					// file already exists.
					Files.deleteIfExists(versionFile);
					Path productPath = HomeDirectoryUtil.findUpdateDirectory().resolve(productName);
					// The update directory's product folder must exist before the file is created
					// in it. createDirectory does not create the update directory itself if that
					// is missing.
					if(Files.notExists(productPath, LinkOption.NOFOLLOW_LINKS))
					{
						Files.createDirectory(productPath);
					}
					Files.createFile(versionFile);
					// FileWriter truncates and writes the file. The second transform to a
					// StringWriter only feeds the debug log.
					try (FileWriter fw = new FileWriter(versionFile.toFile())) {
						
					Transformer xformer = TransformerFactory.newInstance().newTransformer();
					xformer.setOutputProperty(OutputKeys.INDENT, "yes");
					xformer.setOutputProperty(XALAN_INDENT_AMOUNT, "5");
					xformer.transform(new DOMSource(doc), new StreamResult(fw));
					StringWriter sw = new StringWriter();
					xformer.transform(new DOMSource(doc), new StreamResult(sw));
					log.debug("== NEW VERSION START ==");
					log.debug("\n"+sw.toString());
					log.debug("== NEW VERSION END ==");
					}
				}
				catch (Exception e)
				{
					log.error(e.getLocalizedMessage(), e);
				}
			}
			else
			{
				log.debug("version.xml already exists, exiting xml prep thread");
			}
		}
		else
		{
			log.debug("Skipping version.xml creation per skip.default.version.xml");
		}
	}
	
	/**
	 * Accepts a jar whose tamper check reports valid or ide; every other state counts as failed.
	 */
	private static boolean validateJar(Path jarPath){
		JarTamperVerifier.validationState state = JarTamperVerifier.validateJar(jarPath);
		return (state == JarTamperVerifier.validationState.valid || state == JarTamperVerifier.validationState.ide);
	}
	
	/**
	 * Returns an empty Properties for a null or missing file. A read error is logged, and whatever
	 * loaded before the error is returned. Files are read as UTF-8.
	 */
	private static Properties getProperties(File versionFile)
	{
		Properties versionProperties = new Properties();
		if ((versionFile != null) && (versionFile.exists()))
		{
			try (InputStreamReader reader = new InputStreamReader(new FileInputStream(versionFile), StandardCharsets.UTF_8))
			{
				versionProperties.load(reader);
			}
			catch (IOException ioex)
			{
				log.error("Exception caught while reading statistics properties.");
			}
		}
		return versionProperties;
	}

	/**
	 * Debug aid that logs the document in the same indented form the writers use. Serialization
	 * errors are logged, not thrown.
	 */
	public static void dumpDocument(Document doc)
	{
		try
		{
			StringWriter stringWriter = new StringWriter();
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.setOutputProperty(OutputKeys.INDENT, "yes");
			xformer.setOutputProperty(XALAN_INDENT_AMOUNT, "5");
			xformer.transform(new DOMSource(doc), new StreamResult(stringWriter));
			log.debug(stringWriter.toString());
		}
		catch(Exception ex)
		{
			log.error("exception printing document", ex);
		}
	}

	/**
	 * Builds a JVM product for a Windows amd64 tar archive and adds it between marker comments. A
	 * null jdkVersion falls back to the running java.version. For 17.0.2 the filename is
	 * windows-amd64-17.0.2_unlimited.tar.gz, and the name prefixes it with Rentazo/Rentazo/.
	 */
	private static void addJvmSectionToDoc(Element rootElement, Document doc, String jdkVersion)
	{
		// add the product details into the version.xml file
		Element prodElement = doc.createElement("product");
			prodElement.setAttribute("id", "jvm");
		Element descElement = doc.createElement("description");
		Element nameElement = doc.createElement("name");
		Element fileNameElement = doc.createElement("filename");
		Element versionElement = doc.createElement("version");
		Element archiveElement = doc.createElement("archive");
			archiveElement.setAttribute("type", "tar");

		String version = (jdkVersion != null) ? jdkVersion : System.getProperty("java.version");
		String tarName = "windows-amd64-" + version + "_unlimited.tar.gz";
		descElement.setTextContent("Java Virtual Machine");
		nameElement.setTextContent("Rentazo/Rentazo/" + tarName);
		fileNameElement.setTextContent(tarName);
		versionElement.setTextContent(version);

		prodElement.appendChild(descElement);
		prodElement.appendChild(nameElement);
		prodElement.appendChild(fileNameElement);
		prodElement.appendChild(versionElement);
		prodElement.appendChild(archiveElement);

		// Put this disabled section in XML comment tags.
		addCommentedOutSectionToDoc(rootElement, doc, prodElement);
	}

	/**
	 * Adds a product whose ZZZ tokens, filename and attributes are written verbatim, again between
	 * marker comments.
	 */
	private static void addUpdateSectionToDoc(Element rootElement, Document doc)
	{
		// add the product details into the version.xml file
		Element prodElement = doc.createElement("product");
			prodElement.setAttribute("install", "true");
			prodElement.setAttribute("version", "ZZZ01VER");
		Element descElement = doc.createElement("description");
		Element nameElement = doc.createElement("name");
		Element fileNameElement = doc.createElement("filename");
		Element versionElement = doc.createElement("version");
		Element archiveElement = doc.createElement("archive");
		archiveElement.setAttribute("type", "zip");

		descElement.setTextContent("ZZZ03DESC ZZZ01VER");
		nameElement.setTextContent("ZZZ04PRODUCT/ZZZ06SPEC/ZZZ05PRODUCTUpgrade_windows-x64_ZZZ02VER.zip");
		fileNameElement.setTextContent("neovestupgrader.zip");
		versionElement.setTextContent("ZZZ01VER");

		prodElement.appendChild(descElement);
		prodElement.appendChild(nameElement);
		prodElement.appendChild(fileNameElement);
		prodElement.appendChild(versionElement);
		prodElement.appendChild(archiveElement);

		// Put this disabled section in XML comment tags.
		addCommentedOutSectionToDoc(rootElement, doc, prodElement);

	}

	/**
	 * Adds one product whose name keeps the given path under Rentazo/Rentazo/. When the path
	 * starts with lib/lib-win64/, that directory is dropped from the filename, so
	 * lib/lib-win64/x.jar is written as filename lib/x.jar.
	 */
	private static void addProductToDoc(Element rootElement, Document doc, String jarPath, String version)
	{
		// add the product details into the version.xml file
		Element prodElement = doc.createElement("product");
		Element fileNameElement = doc.createElement("filename");
		Element nameElement = doc.createElement("name");
		Element versionElement = doc.createElement("version");

		String fileNameElementValue = jarPath;
		if (jarPath.startsWith("lib/lib-win64/")) {
			fileNameElementValue = jarPath.replace("lib-win64/", "");
		}

		nameElement.setTextContent("Rentazo/Rentazo/" + jarPath);
		fileNameElement.setTextContent(fileNameElementValue);
		versionElement.setTextContent(version);
		prodElement.appendChild(nameElement);
		prodElement.appendChild(fileNameElement);
		prodElement.appendChild(versionElement);

		// products without a version are written commented out
		if (NO_VERSION.equals(version)) {
			addCommentedOutSectionToDoc(rootElement, doc, prodElement);
		} else {
			rootElement.appendChild(prodElement);
		}

	}

	/**
	 * The product stays a real element. It is placed between begin_comment and end_comment comment
	 * nodes, with newline and indent text nodes around them, so the markers sit on their own lines
	 * in the serialized output. The order of the appends fixes that layout.
	 */
	private static void addCommentedOutSectionToDoc(Element rootElement, Document doc, Element prodElement)
	{
		// Place the closing XML tag on the same line as the comment text.
		rootElement.appendChild(doc.createTextNode("\n\n"));
		rootElement.appendChild(doc.createComment(" begin_comment "));
		rootElement.appendChild(doc.createTextNode("\n     "));
			rootElement.appendChild(prodElement);
		rootElement.appendChild(doc.createComment(" end_comment "));
		rootElement.appendChild(doc.createTextNode("\n\n     "));

	}


	/**
	 * Info-level trace helper with a fixed prefix, used by the command-line builder and main.
	 */
	private static void println(String line) {
		log.info("aaa1 "+line);
	}
	
	/**
	 * Every argument must be non-null. The version read from the jar at rentazoJarPathStr is used
	 * for the root, the package, and the .packageInfo.properties and rentazo.jar entries.
	 */
	private static void createDefaultVersionFile2(String productName, String jarFilesParentPathStr, String outputPathStr, String rentazoJarPathStr, String jdkVersion) throws Exception {
		// The full argument set is logged before the null check so that it also appears in the
		// thrown message.
		String msg ="createDefaultVersionFile2(): productName=["+productName+"], jarFilesParentPathStr=["+jarFilesParentPathStr+"]\n outputPathStr=["+outputPathStr+"], rentazoJarPathStr=["+rentazoJarPathStr+"], jdkVersion=["+jdkVersion+"]";
		log.debug(msg);

		if( productName==null || jarFilesParentPathStr==null || outputPathStr==null || rentazoJarPathStr==null || jdkVersion==null) {
			throw new NullPointerException("createDefaultVersionFile2() has a NULL param:\n"+msg);
		}

		boolean isForStagedUpdate = false;
		List<Path> jarPathList = new ArrayList<>();
		// Unlike createDefaultVersionFile, this builder never reads an existing output file. It
		// overwrites it and always reads company data as non-staged.
		File xmlFile = new File(outputPathStr);
		Path jarParentPath = Paths.get(jarFilesParentPathStr);
		File rentazoJar = new File(rentazoJarPathStr);
		// The version of the given jar is reused for the root, the package,
		// .packageInfo.properties and rentazo.jar entries.
		String neoVersion = Util.getJarVersion(Paths.get(rentazoJar.getAbsolutePath()));

		if (!(xmlFile.exists())) {
			File parentDir = xmlFile.getParentFile();
			// Only the parent directories are created here; the file itself is created just before
			// writing.
			if (parentDir != null) {
				parentDir.mkdirs();
			}
		}

		//prep the jar file list
		JarFileWalker JAR_FILE_WALKER = new JarFileWalker(jarPathList);
		Files.walkFileTree(Paths.get(jarFilesParentPathStr), JAR_FILE_WALKER);

		DocumentBuilderFactory dbFactory = SafeXmlFactory.newHardenedFactory();
		dbFactory.setNamespaceAware(true);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

		// do a bunch of research and then create the version file!
		// create the update element
		Document doc = dBuilder.newDocument();
		Element rootElement = doc.createElement("update");
		Calendar cal = Calendar.getInstance();
		rootElement.setAttribute("createdOn", DATE_FORMAT.format(cal.getTime()));

		rootElement.setAttribute("version", neoVersion);
		doc.appendChild(rootElement);

		// determine the company section
		String company = SystemUtil.getCompanyName(productName, isForStagedUpdate);
		println("company="+company);
		if(company != null && !company.isEmpty())
		{
			company = company.toLowerCase();
			Element companyElement = doc.createElement("company");
			companyElement.setTextContent(company);
			rootElement.appendChild(companyElement);
			println("companyElement="+companyElement);
		}

		// add the rentazo product details into the version.xml file
		Element packageElement = doc.createElement("package");
		packageElement.setTextContent(productName);

		println("neoVersion="+neoVersion);
		packageElement.setAttribute("version", neoVersion);
		rootElement.appendChild(packageElement);

		addUpdateSectionToDoc(rootElement, doc);
		addJvmSectionToDoc(rootElement, doc, jdkVersion);
		// dclient.jar is always added with version 0.0.0, so it always lands between marker
		// comments.
		addProductToDoc(rootElement, doc, "dclient.jar", "0.0.0");

		println("jarFiles.size()="+jarPathList.size());
		for(Path jarPath : jarPathList)
		{
			println("jarPath="+jarPath);

			Path tmp = jarParentPath.relativize(jarPath);
			String jarPathStr = tmp.toString().replace("\\", "/"); // Unix and Win style.
			// Only jars directly in the parent directory or under lib-win64 are kept. For example
			// a.jar and lib-win64/x.jar pass, while other/y.jar is skipped.
			if( ! jarPathStr.startsWith("lib-win64/") && jarPathStr.contains("/") ) {
				// We don't want to pick up jars outside of a lib-win64 directory.
				println("skip");
				continue;
			}

			// jars directly in the parent or under lib-win64 are placed under lib/
			jarPathStr = "lib/"+jarPathStr;
			println("jarPathStr="+jarPathStr);

			String version = Util.getJarVersionUsedByTheInstaller(jarPath);

			if(version != null && !version.isEmpty()) {
				addProductToDoc(rootElement, doc, jarPathStr, version);
			} else {
				// A jar with no readable version is still listed, as 0.0.0, and so ends up between
				// marker comments.
				version = "0.0.0";
				log.warn("Unable to find a version for " + jarPath + ": using " + version);
				addProductToDoc(rootElement, doc, jarPathStr, version);
			}
		}

		// add the .packageInfo.properties file into the version.xml file
		Path packageInfoPropeties = jarParentPath.resolve(".packageInfo.properties");
		println("packageInfoPropeties="+packageInfoPropeties);
		addProductToDoc(rootElement, doc, ".packageInfo.properties", neoVersion);

		addProductToDoc(rootElement, doc, "rentazo.jar", neoVersion);

		println("CHECK2 versionFile="+xmlFile);
		// createNewFile does nothing when the file already exists. The FileWriter below truncates
		// it either way.
		xmlFile.createNewFile();
		println("CHECK3");

		try (FileWriter fw = new FileWriter(xmlFile)) {
		println("CHECK4 fw="+fw);

		Transformer xformer = TransformerFactory.newInstance().newTransformer();
		println("ccc xformer="+xformer);
		xformer.setOutputProperty(OutputKeys.INDENT, "yes");
		xformer.setOutputProperty(XALAN_INDENT_AMOUNT, "5");
		// The declared encoding is set only here; the other writers keep the Transformer's
		// default.
		xformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

		xformer.transform(new DOMSource(doc), new StreamResult(fw));

		StringWriter sw = new StringWriter();
		xformer.transform(new DOMSource(doc), new StreamResult(sw));
		log.debug("== NEW VERSION START ==");
		log.debug("\n" + sw.toString());
		log.debug("== NEW VERSION END ==");
		}
	}

	/**
	 * Parses a file as is with the hardened factory. Unlike getXMLVersionFile, a missing or
	 * malformed file throws and nothing is added.
	 */
	public static Document parseXMLFile(Path filePath) throws Exception
	{
		DocumentBuilderFactory dbFactory = SafeXmlFactory.newHardenedFactory();
		dbFactory.setNamespaceAware(true);
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

		try (FileInputStream inputStream = new FileInputStream(filePath.toFile())) {
			return dBuilder.parse(inputStream);
		}
	}

	/**
	 * Command-line entry for createDefaultVersionFile2. It needs at least five arguments in the
	 * order product name, jar directory, output file, jar to version from and JDK version; any
	 * extra arguments are ignored.
	 */
	public static void main(String[] args) throws Exception {
		String productName = null;
		String jarFilesParentPathStr = null;
		String outputPathStr = null;
		String rentazoJarPathStr = null;
		String jdkVersion = null;

		println("XMLUtil.main() args.length="+args.length);
		// More than four arguments are required; with fewer, an exception is thrown and nothing is
		// written.
		if(args.length > 4) {
			productName = args[0];
			jarFilesParentPathStr = args[1];
			outputPathStr = args[2];
			rentazoJarPathStr = args[3];
			jdkVersion = args[4];

			println("\"XMLUtil.main():: productName=["+productName+"], jarFilesParentPathStr=["+jarFilesParentPathStr+"]\n outputPathStr=["+outputPathStr+"], rentazoJarPathStr=["+rentazoJarPathStr+"], jdkVersion=["+jdkVersion+"]");
			createDefaultVersionFile2(productName, jarFilesParentPathStr, outputPathStr, rentazoJarPathStr, jdkVersion);
		} else {
			throw new Exception("XMLUtil.main() - 5 args must be passed.");
		}
	}
}

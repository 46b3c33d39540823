/*
 * Keeps the report templates offered by the server and the user's saved ad hoc reports, and stores
 * those reports as XML in the master user's settings. It is a lazily created singleton. Its
 * constructor subscribes to incoming server messages, asks for templates when a connection exists,
 * and then reloads saved reports. `ReportOEMessageListener.handleMessage` sends template replies
 * to `processReport` and state replies to `processState`, and tracks service availability, which
 * it pushes to `ServiceStateListener`s. Every `addReport`, `removeReport` and `updateReport` call
 * rewrites the whole stored XML through `saveSettings`.
 */
package com.rentazo.fa.view.oe.reporting;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldFactory;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XML11Serializer;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ReportManager 
{
	// Singleton code
	private static ReportTemplateCollection templateList = new ReportTemplateCollection();
	private static ReportCollection reportList = new ReportCollection();
	/**
	 * Guards `loadSettings` so saved reports are read at most once per class load, even if the
	 * settings turn out to be missing.
	 */
	private static AtomicBoolean haveLoadedReports = new AtomicBoolean(false);
	private static final String LAYOUT_NAME = "ADHOC_REPORTS";
	/**
	 * The holder class is initialised only when `instance()` first reads it, so the manager and
	 * its listener registration are created lazily, and JVM class-initialisation rules ensure this
	 * happens once.
	 */
	private static class LazyInitializationHolder
    {
		static final ReportManager instance = new ReportManager();
	}
	/**
	 * Pattern shared by `loadSettings` and `saveSettings`: a two-digit day, an abbreviated month
	 * name and a four-digit year. Both sides must keep the same pattern or saved fixed dates will
	 * not parse back.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
	
	public static ReportManager instance()
	{
		return LazyInitializationHolder.instance;
	}

	/**
	 * A copy-on-write list, so a listener may add or remove listeners while `setServiceAvailable`
	 * is iterating over them.
	 */
	private List<ServiceStateListener> reportServerListeners = new CopyOnWriteArrayList<ServiceStateListener>();
	/**
	 * Starts as true, so listeners registered before any availability message arrives are told the
	 * service is up.
	 */
	private AtomicBoolean isServiceAvailable = new AtomicBoolean(true);
	private ReportManager()
	{
		// add new Report listener
		OEMessageReceivedListener<OEMessageReceivedEvent> messageListener = 
				OEMessageReceivedListener.newListener(new ReportOEMessageListener(), this);
		// The handler is registered before `requestReports` sends its request, so the template
		// replies that come back are already routed to `processReport`.
		EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
	    
	    // Request all reports from the server if connected
	    if (OEServerConnection.isConnected())
	    {
	    	requestReports();
	    }
	    
	    // Try to load the saved reports
	    loadSettings();
	}
	
	/**
	 * Typographic characters that `getSanitizedTranslate` folds to their plain ASCII counterparts.
	 */
	String APOSTROPHES = "\u02BC"; 
    String SPACES = "\u2000\u2001\u2002\u2003\u2004\u2005\u2006\u2007\u2008\u2009\u200A";
    String QUOTES = "\u201C\u201D";
    
	protected String getSanitizedTranslate(String field, String value, boolean equals)
    {
		String sanitizedApostrophes = "";
    	String sanitizedSpaces = "";
    	String sanitizedQuotes = "";

    	for(int i=0;i<APOSTROPHES.length();i++)
    		sanitizedApostrophes += "'";
    	
    	for(int i=0;i<SPACES.length();i++)
    		sanitizedSpaces += " ";
    	
    	for(int i=0;i<QUOTES.length();i++)
    		sanitizedQuotes += "\"";
    	
    	// The replacement string is split with `concat` because the two `"` characters cannot sit
    	// inside a double-quoted XPath literal, so they go in a single-quoted one.
    	String equality = equals ? "=" : ",";
    	
    	return 
    			"translate(" + field + ",\"ABCDEFGHIJKLMNOPQRSTUVWXYZ" + APOSTROPHES + SPACES + QUOTES + "\"" +
    			", concat(\"abcdefghijklmnopqrstuvwxyz" + sanitizedApostrophes + sanitizedSpaces + "\",'" + sanitizedQuotes + "'))" + equality + "\"" + value.toLowerCase() + "\""; 
    	
    }
	
	/**
	 * Rebuilds `reportList` from the `reportXML` entry of the master user's `ADHOC_REPORTS`
	 * settings in group 22. It expects `<reports><report id template><date …/><accounts
	 * all/><attribute id multiple><value>…</value></attribute></report></reports>`, the shape that
	 * `saveSettings` writes. Each report is added through `addReport`, which saves again, so the
	 * stored XML is rewritten once per loaded report. A number or date that fails to parse is
	 * caught by the inner catch, which stops the loop. Reports added before that point are kept.
	 */
	private void loadSettings()
	{
		if(haveLoadedReports.getAndSet(true))
			return;
		try
        {
		{
	        // With no master user, or no stored layout, there is nothing to restore and the
	        // manager starts with an empty report list.
	        DataSource masterUser = UserData.getMasterUser();
	        if(masterUser == null)
	        	return;
	    
	        SettingsCollection settingsCollection = masterUser.getSettingsCollection(22);
			
			SettingsData settingsData = settingsCollection.get(LAYOUT_NAME);
			if(settingsData == null)
				return;// if no layout for adhoc data exists
			
			String reportXML = settingsData.get("reportXML");
			if(reportXML == null || reportXML.isEmpty())
				return;
			
			try
	        {
	            // Parse the XML report layout with a DOM Builder
				ByteArrayInputStream in = new ByteArrayInputStream(reportXML.getBytes(StandardCharsets.ISO_8859_1));
				
	            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	            Document doc = null;
	 
	            try
	            
	            {    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	                 dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	                 dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	                 dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		            doc = dBuilder.parse(in);
	 
	            } catch (IOException e)
	            {
	              
	                e.printStackTrace();
	            } catch (ParserConfigurationException e)
	            {
	                
	                e.printStackTrace();
	            } catch (SAXException e)
	            {
	               
	                e.printStackTrace();
	            }
	            // Parser failures are only printed, so `doc` stays null and loading ends quietly.
	            if(doc == null)
	            	return;
	           
	          
	         
	            doc.getDocumentElement().normalize();
	           
	            // Use the xpath processor to grab the data from it
	           XPath xpath = XPathFactory.newInstance().newXPath();
	           // An absolute path, so only `report` children of a `reports` root element are read;
	           // any other root yields no reports.
	           NodeList reportNodes = (NodeList)xpath.evaluate("/reports/report", doc, XPathConstants.NODESET);
	           if(reportNodes != null)
	           {
	           		int nodeQty = reportNodes.getLength();
	           		for(int idx = 0; idx < nodeQty; idx++)
	           		{
	           			Element reportNode = (Element)reportNodes.item(idx);
	           		
	           			// we know this much it must have
	           			String reportId = reportNode.getAttribute("id");
	           		
	           			String templateIdStr = reportNode.getAttribute("template");
	           		
	           			// `NumberFormat.parse` reads the leading number in the default locale and
	           			// ignores trailing text, so "12abc" gives 12. An empty or missing
	           			// `template` attribute throws `ParseException`.
	           			int templateId = NumberFormat.getInstance().parse(templateIdStr).intValue();
	           		
	           			Report report = new Report(reportId, templateId);
	           		
	           			// Add the dates for the report (child elements are looked up relative to this report node)
	           			String dateExpression = "date";
	           			// Relative XPath expressions are evaluated against `reportNode`, so they
	           			// find only that report's own child elements.
	           			Node dateNode = (Node)xpath.evaluate(dateExpression, reportNode, XPathConstants.NODE);
	           		
	           			if(dateNode != null)
	           			{
	           				String start = (((Element)dateNode).getAttribute("start"));
	           				String stop = (((Element)dateNode).getAttribute("stop"));
	           				String isFixedAttr = (((Element)dateNode).getAttribute("fixed"));
	           				String daysAttr = (((Element)dateNode).getAttribute("days"));
	           				
	           				// `Boolean.parseBoolean` is true only for "true" in any letter case. A
	           				// missing `fixed` attribute reads as "" and so selects the
	           				// rolling-days branch, which then needs a parsable `days` attribute.
	           				boolean isFixedDant = Boolean.parseBoolean(isFixedAttr);
	           				report.setFixedDates(isFixedDant);
	           				if(isFixedDant == false)
	           				{	           					
	           					long days = NumberFormat.getInstance().parse(daysAttr).longValue();
	           					report.setDays(days);
	           				}
	           				else
	           				{
	           					Date startDate, stopDate;
								
								// Fixed reports must carry both dates in the `dd MMM yyyy` form,
								// or `ParseException` ends the load.
								startDate = dateFormat.parse(start);
								stopDate = dateFormat.parse(stop);
	           					

	           					GregorianCalendar startCal = new GregorianCalendar();
	           					startCal.setTime(startDate);
	           					GregorianCalendar stopCal = new GregorianCalendar();
	           					stopCal.setTime(stopDate);
	           				
	           					report.setStartDate(startCal);
	           					report.setStopDate(stopCal);
	           				}
	           			}
	           			
	           			String accountExpression = "accounts";
	           			Node accountsNode = (Node)xpath.evaluate(accountExpression, reportNode, XPathConstants.NODE);
	           			if(accountsNode != null)
	           			{
	           				String allAccountsStr = ((Element)accountsNode).getAttribute("all");
	           				// `getAttribute` returns "" for an absent attribute, so without `all`
	           				// the report keeps its default account setting and its accounts come
	           				// only from the field-60 `<value>` entries below.
	           				if(allAccountsStr != null && allAccountsStr.isEmpty() == false)
	           				{
	           					boolean doallAccounts = Boolean.parseBoolean(allAccountsStr);
	           					report.setAllAccounts(doallAccounts);
	                			if (doallAccounts)
	                	        {
	                				// An all-accounts report is not saved with its account list
	                				// (see `saveSettings`). It is rebuilt here from whatever
	                				// accounts the server connection holds now, each as a
	                				// multiple-valued field 60.
	                				java.util.List<OEMessageAccount> accountList = OEServerConnection.getAccountCollection().getAccountList();
	                                for (OEMessageAccount account : accountList)
	                                {
	                                	int accountNumber = account.getAccountNumber();
	                                	OEField accountField = new OEFieldLong(60, accountNumber);
	                                	report.putField(accountField, true);
	                                }
	                	        }
	           				}
	           			}
	           			
	           			// grab all of the attributes and load them into the report objects
	           			String attributeExpression = "attribute";
	           			// Each `attribute` element becomes one field id with one or more values,
	           			// and `multiple` is passed to `putField` for each value.
	           			NodeList attributeNodes = (NodeList)xpath.evaluate(attributeExpression, reportNode, XPathConstants.NODESET);
	           			if(attributeNodes != null)
	           			{
	           				int attNodeQty = attributeNodes.getLength();
	           				for(int attIdx = 0; attIdx < attNodeQty; attIdx++)
	           				{
	           					Element reportAtt = (Element)attributeNodes.item(attIdx);
	           					
	           					String idStr = reportAtt.getAttribute("id");
	           					int id = NumberFormat.getInstance().parse(idStr).intValue();
	           					
	           					String multStr = reportAtt.getAttribute("multiple");
	           					boolean isMult = Boolean.parseBoolean(multStr);
	           					
	           					
	           					// `getElementsByTagName` searches all descendants, not just direct
	           					// children, for `value` elements.
	           					NodeList valueList = reportAtt.getElementsByTagName("value");
	           					int valueNodeQty = valueList.getLength();
	           					for(int valueIdx = 0; valueIdx < valueNodeQty; valueIdx++)
	           					{
	           						Element value = (Element)valueList.item(valueIdx);
	           						String valueStr = value.getTextContent();
	           						
	           						// TODO - This only works for Integers and Strings for now.
	           						OEField junkField = OEFieldFactory.createField(id, null);
	           						// A field made with null data only serves to find which
	           						// `OEField` subclass the factory uses for this id. That
	           						// subclass decides whether the text is stored as bytes or
	           						// parsed as a number.
	           						OEField valueField = null;
	           						if(junkField instanceof OEFieldString)
	           						{
	           							valueField = OEFieldFactory.createField(id, valueStr.getBytes());
	           						}
	           						else if(junkField instanceof OEFieldLong)
	           						{
	           							int valueNum = NumberFormat.getInstance().parse(valueStr).intValue();
	           							valueField = new OEFieldLong(id, valueNum);
	           						}
	           						
	           						// Saved field-60 entries of a report limited to chosen
	           						// accounts are kept only if the account still exists, and are
	           						// always stored as multiple-valued.
	           						if(report.isAllAccounts() == false && id == 60)
	           						{
	           							int valueNum = NumberFormat.getInstance().parse(valueStr).intValue();
	           							// We need to make sure we actually have this account
	           							OEMessageAccount account = OEServerConnection.getAccountCollection().getAccount(valueNum);
	           							if(account != null)
	           								report.putField(valueField, true);
	           						}
	           						else
	           							report.putField(valueField, isMult);
	           					}
	           				}
	           			}
	           			// The report joins the list only after all its fields are set, so
	           			// listeners and the save that `addReport` triggers see it complete.
	           			addReport(report);
	           		
	           		}
	           }
	               
	         }
	         catch( Exception e)
	         {
	             e.printStackTrace();
	         }
		}
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	}
	
	/**
	 * Serialises every report in `reportList` to XML and stores it as `reportXML` in a new
	 * group-22 `ADHOC_REPORTS` settings entry for the master user. Start and stop dates are always
	 * written, so each report must have both set, even one with rolling days. Only DOM,
	 * parser-configuration and I/O exceptions are caught; any other runtime exception reaches the
	 * caller, such as `addReport`.
	 */
	public void saveSettings()
	{
		 try
	     {
			 
		 DataSource masterUser = UserData.getMasterUser();
			if(masterUser != null)
			{
				SettingsData settingsData = new SettingsData(22, LAYOUT_NAME);
				
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				dbFactory.setNamespaceAware(true);
				DocumentBuilder dBuilder;
	
					dBuilder = dbFactory.newDocumentBuilder();
			
			
		         Document doc = dBuilder.newDocument();
		         
		       Element root = doc.createElement("reports");
		       doc.appendChild(root);

		       
		       // Each report becomes `<report id template>` with a `date` element, an `accounts`
		       // element and one `attribute` element per field id.
		       for(Report report : reportList)
		       {		        
		    	    Element reportElement = doc.createElement("report");
		    	    reportElement.setAttribute("id", report.getId());
		    	    reportElement.setAttribute("template", Integer.toString(report.getTemplateId()));
		    	    
		    	    root.appendChild(reportElement);

		    // take care of the dates
		    Element dates = doc.createElement("date");
		    
		    // Written even when dates are not fixed. `loadSettings` ignores them unless `fixed` is
		    // true, when it reads `days` instead.
		    String startDateString = dateFormat.format(report.getStartDate().getTime());
		    String stopDateString = dateFormat.format(report.getStopDate().getTime());
		    
		    dates.setAttribute("start", startDateString);
		    dates.setAttribute("stop", stopDateString);
		    boolean isFixedDates = report.isFixedDates();
		    dates.setAttribute("fixed", Boolean.toString(isFixedDates));
		    if(!isFixedDates)
		    {		    	
		    	long days = report.getDays();
		    	dates.setAttribute("days", Long.toString(days));
		    }
		    reportElement.appendChild(dates);
		    
		    Element account = doc.createElement("accounts");
		    account.setAttribute("all", Boolean.toString(report.isAllAccounts()));
		    reportElement.appendChild(account);

		    // accounts are stored as a field, so clean them in here.
		    List<OEField>accountList = report.getFields(60);
		    // Saving changes the live report too: its field-60 values are replaced by only those
		    // accounts the connection still knows, so removed accounts disappear from memory as
		    // well as from storage.
		    List<OEField>cleanList = cleanAccountList(accountList);
		    report.clearField(60);
		    report.putFields(cleanList);

    	// Now create report/property/value elements.
		    	
		    	Set<Integer> fields = report.keySet();
		    	for(Integer field : fields)
		    	{		    		
		    		Element fieldElement = doc.createElement("attribute");
		    		fieldElement.setAttribute("id", field.toString());
		    		fieldElement.setAttribute("multiple", Boolean.toString(report.isMultiple(field)));
		    		
		    		// The `attribute` element for field 60 is built but never appended for
		    		// all-accounts reports. `loadSettings` refills those accounts from the current
		    		// account list.
		    		if(report.isAllAccounts() && field == 60)
		    			continue;
		    		
		    		List<OEField> fieldItr = report.getFields(field);
		    		for(OEField oeField : fieldItr) 
		    		{
		    			Element valueElement = doc.createElement("value");
		    			// Values are stored as display strings. On load, string fields take the
		    			// text's bytes and long fields reparse it with `NumberFormat`.
		    			String data = oeField.getDisplayString();
		    			
		    			valueElement.setTextContent(data);
		    			fieldElement.appendChild(valueElement);
		    		}
		    		
		    		reportElement.appendChild(fieldElement);
		    	}   		    
		       }
		       // Indented XML 1.1 output declaring ISO-8859-1, the charset `loadSettings` uses to
		       // turn the stored string back into bytes.
		       OutputFormat of = new OutputFormat("XML", "ISO-8859-1", true);
		       StringWriter writer = new StringWriter();
		       XMLSerializer serializer = new XML11Serializer(writer, of);

		       serializer.serialize(root);
		       
		       settingsData.put("reportXML", writer.toString());
		       masterUser.saveSetting(settingsData);
			}	       
	     } catch (DOMException e)
	    {
			e.printStackTrace();
		} catch (ParserConfigurationException e)
	    {
			e.printStackTrace();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	// This is intended to be a wrapper to deal with the fact that the account list may change after the report is created
	public static List<OEField> cleanAccountList(List<OEField>accountsIds)
	{
		// Returns a new list holding only those account fields whose account number `findAccount`
		// still resolves. A null input gives an empty list, and the input list is not changed.
		// Every element must be an `OEFieldLong`, since the cast sits outside the try block.
		List<OEField>cleanList = new ArrayList<OEField>();
		
		if (accountsIds != null)
		{
			for(OEField accountIdField : accountsIds)
	    	{
	    		OEFieldLong longField = (OEFieldLong) accountIdField;
	    		int accountId = longField.getInteger();
	    		
	    		try
	    		{
	    			// An exception while looking up one account is printed and that account is
	    			// dropped, while the rest are still checked.
	    			OEMessageAccount accountMsg = OEServerConnection.getAccountCollection().findAccount(accountId);
	    			if (accountMsg != null)
	    			{
	    				cleanList.add(accountIdField);
	    			}
	    		} catch (Exception e) 
	    		{
	    			
	    			e.printStackTrace();
	    		}
	    	}
		}
		return cleanList;
	}
	
	public boolean isServiceAvailable()
	{
		return isServiceAvailable.get();
	}
	
	/**
	 * The listener is told the current state before it is added, so it starts in step without
	 * waiting for the next change.
	 */
	public void addServiceStateListener(ServiceStateListener listener)
	{
		listener.setAvailable(isServiceAvailable.get());
		reportServerListeners.add(listener);
	}
	
	public void removeServiceStateListener(ServiceStateListener listener)
	{
		reportServerListeners.remove(listener);
	}
	
	/**
	 * Only notifies listeners; the `isServiceAvailable` flag is not changed here, so callers set
	 * it first and pass the same value.
	 */
	public void setServiceAvailable(boolean isAvailable)
	{
		for(ServiceStateListener listener : reportServerListeners)
		{
			listener.setAvailable(isAvailable);
		}
	}
	
	public void addReportListener(ReportListener listener)
	{
		reportList.addReportListener(listener);
	}
	
	public void removeReportListener(ReportListener listener)
	{
		reportList.removeReportListener(listener);
	}
	
	public void addTemplateListener(ReportTemplateListener listener)
	{
		templateList.addReportListener(listener);
	}
	
	public void removeTemplateListener(ReportTemplateListener listener)
	{
		templateList.removeReportListener(listener);
	}
	
	public ReportTemplate getTemplate(int id)
	{
		return templateList.get(id);
	}
	
	/**
	 * Each change to the report list is followed by a full save, so the stored XML always reflects
	 * the whole current list.
	 */
	public void addReport(Report report)
	{
		reportList.add(report);
		saveSettings();
	}
	
	public void removeReport(Report report)
	{
		reportList.remove(report);
		saveSettings();
	}

	public void updateReport(Report report)
	{
		reportList.update(report);
		saveSettings();
	}
	
	private static String getLogonUserName()
	{
		// Empty when disconnected, so requests made while offline carry an empty user name.
		String logonUserName = "";
		if (OEServerConnection.isConnected())
		{
			logonUserName = OEServerConnection.getOEUserID();
		}

		return logonUserName;
	}
	
	public void requestReports()
	{
		// Templates are cleared first because the server answers with one type-920 message per
		// template, each added again by `processReport`.
		templateList.clear();
		OEMessage message = OEMessageFactory.createOEMessage(920);
		message.setUsername(getLogonUserName());
		// 1024 is the same service value that `handleMessage` checks in field 179 of availability
		// and error messages.
		OEServerConnection.sendMessage(message, 1024);
	}
	
	/**
	 * Sends a type-922 message carrying the report id in field 903, the same field `processState`
	 * uses to match replies to reports.
	 */
	public void cancelReport(String reportId)
	{
		OEMessage message = OEMessageFactory.createOEMessage(922);
		message.addField(new OEFieldString(903, reportId));
		OEServerConnection.sendMessage(message, 1024);
	}
	/**
	 * Takes the template XML from field 902 of a type-920 reply, parses it and adds the result to
	 * `templateList`, which notifies template listeners. Messages without field 902 are ignored.
	 * Only `IllegalArgumentException` is caught here.
	 */
	private void processReport(OEMessage message)
	{
		if(message != null)
		{
			try
			{
				OEFieldString xmlField = (OEFieldString)message.findField(902);
				if(xmlField != null)
				{
					String reportXML = xmlField.getString();

					// `parseXMLReport` prints parse errors instead of throwing, so a malformed
					// template arrives here as null or as a template built only part of the way.
					ReportTemplate template = parseXMLReport(reportXML);
					templateList.add(template);

				}
			} 
			catch (IllegalArgumentException iae) 
			{

				iae.printStackTrace();
			} 

		}
	}
	
	/**
	 * Matches a type-921 state reply to a saved report by the id in field 903. It records the
	 * state with the current time, builds a status line for states 0 to 5 and notifies report
	 * listeners. Field 909 supplies the error text shown for the rejected and error states.
	 */
	private void processState(OEMessage message)
	{
		if(message != null)
		{
			int reportState;
			String statusMessage = "";
			
			
			OEFieldLong reportStateField = message.getLong(900);
			String reportId = message.getString(903);
			String errorMessage = message.getString(909);			
			
			// When no report has this id, no listener is notified, but a server message event is
			// still posted, with an empty status.
			Report report = reportList.get(reportId);
			if(report != null)
			{
				String reportName = "";
				OEFieldString nameField = (OEFieldString)report.getField(901);
				if(nameField != null)
				{
					reportName = nameField.getDisplayString();
				}
				// Without a state field the report is left unchanged, yet `fireReportChanged`
				// still fires below.
				if(reportStateField != null)
				{
					reportState = reportStateField.getInteger();
					report.setState(System.currentTimeMillis(), reportState);				

					// A state outside 0 to 5 is still recorded on the report but leaves
					// `statusMessage` empty.
					switch(reportState)
					{
					case 0:
						statusMessage = "Report " + reportName + " is initial";
						System.out.println("Report ADHOC_STATE_INITIAL");
						break;
					case 1:
						statusMessage = "Report " + reportName + " is pending";
						System.out.println("Report ADHOC_STATE_PENDING");
						break;
					case 2:
						statusMessage = "Report " + reportName + " was rejected: " + errorMessage;
												System.out.println("Report ADHOC_STATE_REJECTED");
						break;
					case 3:
						statusMessage = "Report " + reportName + " is active";
						System.out.println("Report ADHOC_STATE_ACTIVE");
						break;
					case 4:
						statusMessage = "Report " + reportName + " is complete";
						System.out.println("Report ADHOC_STATE_COMPLETE");
						break;
					case 5:
						statusMessage = "Report " + reportName + " is error: " + errorMessage;
						System.out.println("Report ADHOC_STATE_ERROR");
						break;
					}
				}
				// fire the update
				reportList.fireReportChanged(report);
			}
			// Posted for every state message, after the report has been updated and its listeners
			// notified.
			OEServerConnection.postServerMessageEvent(8, 50, statusMessage);	
		}
	}
	
	private void processCancel(OEMessage message)
	{
		if(message != null)
		{
			String reportId = message.getString(903);		
			OEFieldLong reportStateField = message.getLong(900);
			if(reportStateField != null)
			{
				int reportState = reportStateField.getInteger();
			}
		}
	}

	// Application message listener
	public class ReportOEMessageListener implements OEMessageReceivedHandler<OEMessageReceivedEvent> 
	{

		/**
		 * Dispatches on the message type. Availability messages reset or refill `templateList` and
		 * push the `isServiceAvailable` flag to listeners. Types 920 to 922 go to the matching
		 * `process` method, and every other type is ignored.
		 */
		@Override
		public void handleMessage(OEMessageReceivedEvent event) 
		{
			OEMessage message = event.getMessage();
			int type = message.getID();
			
			switch (type)
  		    {
  				// Marks the service available and drops cached templates, but requests no new
  				// ones; that happens on type 65 or on an availability message that says available.
  				case 7:
  					templateList.clear();
  			    	isServiceAvailable.set(true);
            		setServiceAvailable(isServiceAvailable.get());
  					break;
  				// Templates are fetched again only while connected, since `requestReports` sends
  				// straight away.
  				case 65:
  					if (OEServerConnection.isConnected())
  					{
  						requestReports();
  					}
  					break;	
  				case 920:
            		processReport(message);    				
            		break;
            	case 921:
            		processState(message);
            		break;
            	case 922:
            		processCancel(message);
            		break;            		
            	// Only errors whose field 179 equals 1024 and whose field 65435 equals 2 count as
            	// loss of service. Other error types leave availability and templates as they are.
            	case 20480:
            		OEFieldLong serviceField = message.getLong(179);
            		if(serviceField.getInteger() == 1024)
            		{
	            		OEFieldLong errorTypeField = message.getLong(65435);
	            		if(errorTypeField != null)
	            		{
		            		int errorType = errorTypeField.getInteger();
		            		// if it's a service disruption, not a retrieval disruption then set the service availability
		            		if(errorType == 2)
		            		{
		            			// The flag is set before listeners are notified so that
		            			// `isServiceAvailable()` called from a listener already returns
		            			// the new value.
		            			isServiceAvailable.set(false);
			                	setServiceAvailable(isServiceAvailable.get());   
			                	templateList.clear();
		            		}
	            		}
            		}
            		break;
            	// Availability change for the service value 1024: the boolean field 190 either
            	// refills templates through `requestReports`, which clears them first, or empties
            	// them. Listeners are told the result in both cases.
            	case 535:
            		serviceField = message.getLong(179);
            		if(serviceField.getInteger() == 1024)
            		{
	            		OEFieldBoolean isAvail = message.getBoolean(190);
	                	if(isAvail.getBoolean())
	                	{
	                		isServiceAvailable.set(true);
	                		requestReports();
	                	}
	                	else
	                	{
	                		isServiceAvailable.set(false);
	                		templateList.clear();
	                	}
	                	setServiceAvailable(isServiceAvailable.get());
					}
            		break;
            	default:
            		break;
            					
			}
			
		}
   
	}
	
	/**
	 * Builds one `ReportTemplate` from `<report name id days?><attributes><attribute name
	 * fieldvalue required multiple/>…</attributes></report>`. Returns null when a failure is
	 * caught before the template is created, and a partly filled template when it comes
	 * afterwards. An attribute whose `fieldvalue` does not parse is printed and skipped, while its
	 * siblings are still added.
	 */
	private ReportTemplate parseXMLReport(String reportXML)
	{
		ReportTemplate template = null;

        try
        {
            // Parse the XML report layout with a DOM Builder
			ByteArrayInputStream in = new ByteArrayInputStream(reportXML.getBytes());
			
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            Document doc = null;
 
            
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

	            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	            doc = dBuilder.parse(in);

            
            if(doc == null)
            	return null;
            
            doc.getDocumentElement().normalize();
           
            // Use the xpath processor to grab the data from it
           XPath xpath = XPathFactory.newInstance().newXPath();
           // The root must be `report`. If it is not, `reportNode` is null and the next line
           // throws a `NullPointerException`, which none of the catch clauses below handle.
           Element reportNode = (Element)xpath.evaluate("/report", doc, XPathConstants.NODE);
           String reportName = reportNode.getAttribute("name");
           String reportIdField = reportNode.getAttribute("id");
           // `days` is optional; when present it sets the template's day limit, for example
           // `days="31"` gives a limit of 31.
           String dayLimit = reportNode.getAttribute("days");
           int reportId = NumberFormat.getInstance().parse(reportIdField).intValue();
           template = new ReportTemplate(reportName, reportId);          
           
           // getAttribute returns an empty string when the attribute is absent
           if(dayLimit != null && !dayLimit.isEmpty())
           {
        	   int days = NumberFormat.getInstance().parse(dayLimit).intValue();
        	   template.setDayLimit(days);
           }
           
           // Absolute path from the document root, so only attributes nested directly under
           // `report/attributes` are read.
           NodeList nodes = (NodeList)xpath.evaluate("/report/attributes/attribute", doc, XPathConstants.NODESET);               
           for (int idx = 0; idx < nodes.getLength(); idx++)
           {
        	   Node node = nodes.item(idx);
        	   if (node instanceof Element)
        	   {
        		   Element element = (Element)node;
        		   
        		   String aName = element.getAttribute("name");
        		   String fieldId = element.getAttribute("fieldvalue");
        		   String isReqd = element.getAttribute("required");
        		   String isMult = element.getAttribute("multiple");
        	   try
               {
        		   // A missing `required` or `multiple` attribute reads as false.
        		   boolean isRequired = Boolean.parseBoolean(isReqd);
        		   boolean isMultiple = Boolean.parseBoolean(isMult);
        		   int oeFid = NumberFormat.getInstance().parse(fieldId).intValue();
        		   ReportAttribute reportAtt = ReportAttributeFactory.getAttribute(aName, isRequired, isMultiple, oeFid);
        		   template.addAttribute(reportAtt);
               }
               catch (ParseException e)
               {                  
                   e.printStackTrace();
               }
               }
           }           
         }
         catch(ParseException | XPathExpressionException | SAXException | IOException | ParserConfigurationException e)
         {
             e.printStackTrace();
         }
        // Template listeners see the result only after `processReport` adds it to `templateList`.
        return template;
	}

}

/*
 * Keeps an ordered list of server connections, logs in through them with failover, and tells
 * registered listeners whenever the current connection changes. newLogin sets each candidate as
 * current before calling login on it, so getNextServer's rotation resumes after the last server
 * tried; failed servers get status 0 and are skipped until markAllServersAsUp resets them.
 * Connection lists come from Properties: readConnectionInfo fills missing keys from a resource
 * bundle, and createConnections then builds connections from those keys. The static default
 * getters look up addresses in the bundle or, by region or company id, in two XML files,
 * regions.xml and sac_companies.xml, which are read from the working directory on every call and
 * queried with XPath.
 */
package com.rentazo.fa.data;

import com.rentazo.connection.ServerConnection;
import com.rentazo.connection.ServerConstants;
import com.rentazo.connection.ServerInfo;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.helpers.OEEnvironment;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Instance state is the connection list, the current and last-used connection, the listener list
 * and the last login response; the static members only read the resource bundle and the XML files.
 */
public class ServerConnectionCollection
{
	/*
	 * Values for the "region" property.  The values are compared case insensitively.
	 */
	public static final String REGION_KEY = "region";
	
	public static final String REGION_AMERICAS = "americas"; // United States, Canada, Latin America
	public static final String REGION_EMEA = "emea"; // Europe, Middle East, Africa
	public static final String REGION_ASIAPAC = "asiapac"; // Asia Pacific
	
	/*
	 * Top-level (main) application hosts per region.
	 */
	public static final String APP_HOST_AMERICAS = "app-main.example"; 
	/**
	 * Returned only for backup number 1 when the region is empty or americas; every other region
	 * gets an empty string for that backup.
	 */
	public static final String APP_HOST2_AMERICAS = "app-backup.example";
	
	public static final String APP_HOST_EMEA = "app-main.example";
	public static final String APP_HOST_ASIAPAC = "app-main.example";

	/**
	 * Bundle of default values, read whenever a Properties object lacks a key and by the default
	 * server and port getters.
	 */
	private static final ResourceHandler serverHandler = ResourceManager.getResourceHandler(
        "com.rentazo.fa.resources.ServerConnectionDefaults", 
        IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	
    /**
     * Relative path, so FileReader resolves it against the process working directory on each
     * lookup.
     */
    private static final String SAC_XML_FILE = "sac_companies.xml"; 
    private static final String MD_ELEMENT = "md";
    private static final String OE_ELEMENT = "oe";
    private static final String OE_PRODUCTION_ENV_ELEMENT = "production";
	/**
	 * Evaluates to "oe/production", a two-step path that is spliced into the XPath text below the
	 * region or company node.
	 */
	private static final String OE_PROD_SVC_ELEMENT = OE_ELEMENT+"/"+OE_PRODUCTION_ENV_ELEMENT;
	/**
	 * Whitelist checked by validateServiceElement before any service element is concatenated into
	 * an XPath expression.
	 */
	private static final Set<String> ALLOWED_SERVICE_ELEMENTS = new HashSet<String>(Arrays.asList(MD_ELEMENT,OE_ELEMENT,OE_PROD_SVC_ELEMENT));
    
    /**
     * Handed to every NServerConnection built by addConnection(ServerInfo), so it must be set
     * before connections are created.
     */
    private UserData userData;

    /**
     * Null before the first login attempt and after logout.
     */
    private NServerConnection currentServerConnection = null;
    /**
     * Copy-on-write, so a listener may add or remove listeners during notification; the loop in
     * notifyCurrentServerConnectionChanged walks a snapshot.
     */
    private final List<ServerConnectionChangedListener> currentServerConnectionChangedListeners = new CopyOnWriteArrayList<ServerConnectionChangedListener>();
	/**
	 * Copy-on-write as well, so for-each loops and connectionIterator see a snapshot and are not
	 * disturbed by concurrent add, remove or clear.
	 */
	private final CopyOnWriteArrayList<NServerConnection> connections = new CopyOnWriteArrayList<NServerConnection>();
    /**
     * Null until a login call returns normally; logout leaves it in place.
     */
    private HashMap<Integer, Object> loginResponseHashTable = null;
	
	/**
	 * Holds the most recent non-null current connection and is never reset to null, so
	 * getNextServer keeps rotating from it even after logout.
	 */
	private NServerConnection lastServerConnection;

    public void setUserData( UserData userData )
    {
		this.userData = userData;
    }

    /**
     * Listeners are notified after the field changes, so getCurrentServerConnection already
     * returns the new value inside the callback.
     */
    public void setCurrentServerConnection(NServerConnection currentServerConnection)
    {
        this.currentServerConnection = currentServerConnection;
        notifyCurrentServerConnectionChanged();

		// A null argument leaves lastServerConnection alone, which keeps the rotation position
		// across a reset.
		if( currentServerConnection != null )
		{
			lastServerConnection = currentServerConnection;
        }
    }

    public NServerConnection getCurrentServerConnection()
    {
        return currentServerConnection;
    }

    public void addServerConnectionChangedListener(ServerConnectionChangedListener serverConnectionChangedListener)
    {
    	currentServerConnectionChangedListeners.add(serverConnectionChangedListener);
    }

    public void removeServerConnectionChangedListener(ServerConnectionChangedListener serverConnectionChangedListener)
    {
    	currentServerConnectionChangedListeners.remove(serverConnectionChangedListener);
    }

    /**
     * Each listener runs in its own try block; an exception is printed and the remaining listeners
     * are still called.
     */
    private void notifyCurrentServerConnectionChanged()
    {
        for (ServerConnectionChangedListener listener : currentServerConnectionChangedListeners)
        {
            try
            {
                listener.currentServerConnectionChanged();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

	/**
	 * Copies the live list into a fresh array, so later list changes do not affect the returned
	 * array.
	 */
	private NServerConnection[] getConnectionArray()
	{
		NServerConnection[] array = new NServerConnection[ connections.size() ];
		connections.toArray( array );
		return array;
	}

	/**
	 * Delegates with dummyConnection set to false, so a real login is attempted.
	 */
	public int newLogin( MDCredentials credentials )
	{
    return newLogin(credentials, false);
	}

	/**
	 * With dummyConnection true it returns the success code at once, without touching connections,
	 * the current connection or the response table.
	 */
	public int newLogin( MDCredentials credentials, boolean dummyConnection )
	{	
		if ( dummyConnection )
		{
      return ServerConstants.NERR_LOGIN_SUCCESS;
		}

		// Starting at 8200 makes the loop run at least once; it keeps going only while the result
		// is still 8200 and a candidate remains.
		int error = 8200;
    // Example: connections A, B, C and no last connection give index 2 as the last index, so the
    // search starts at index 0 and picks A.
    NServerConnection nextConnection = getNextServer();
		while ( ( nextConnection != null ) && ( error == 8200 ) )
		{			
			try
			{
        // Setting current before login also moves lastServerConnection, so the next getNextServer
        // call starts after this server; if A fails, B is tried next.
        setCurrentServerConnection( nextConnection );
				error = nextConnection.login( credentials );
				// Reached only when login returns normally; a thrown exception leaves the table
				// from the previous call.
				loginResponseHashTable = nextConnection.getLoginResponseSettings();
			}
			catch ( Exception loginEx )
			{      	
        // Status 0 takes the server out of getNextServer's choice until markAllServersAsUp sets it
        // back to 1.
        nextConnection.closeConnection();
        nextConnection.getServerInfo().setStatus( 0 );
				if (OEDebug.debug > 1)
				{
					StringOut.printException( loginEx );
				}
				else
				{
					StringOut.println( loginEx.toString() );
				}
				error = 8200;
				// Returns null once no status-1 server is left, which ends the loop with 8200 as
				// the result.
				nextConnection = getNextServer();
			}
		}

    // Every server gets status 1 again, so the next newLogin call may try the ones that just
    // failed.
    markAllServersAsUp();
		return error;
	}

    /**
     * Returns the shared table itself, not a copy.
     */
    public HashMap<Integer, Object> getLoginResponseSettings()
    {
        return loginResponseHashTable;
    }

    /**
     * Does nothing when there is no current connection; otherwise it closes it, clears it and
     * notifies listeners once.
     */
    public void logout()
    {
        if (currentServerConnection != null)
        {
            currentServerConnection.closeConnection();
            currentServerConnection = null;
            notifyCurrentServerConnectionChanged();
        }
    }
        
	/**
	 * Resets each listed connection to status 1, the only status getNextServer accepts.
	 */
	public void markAllServersAsUp()
	{
    for ( NServerConnection connection : connections )
		{
      connection.getServerInfo().setStatus( 1 );
		}
	}

	/**
	 * Works on a caller-supplied array and skips null slots, for example in an array from
	 * getConnectionArray.
	 */
	protected static void markAllServersAsUp(final NServerConnection[] serverConnection)
	{
		for (int i = 0; i < serverConnection.length; i++)
		{
			if (serverConnection[i] != null)
			{
                serverConnection[i].getServerInfo().setStatus(1);
			}
		}
	}

	/**
	 * The copy-on-write iterator reads a snapshot and does not support remove.
	 */
	public Iterator<NServerConnection> connectionIterator()
	{
		return connections.iterator();
	}

    /**
     * Protected so a subclass can supply a different ServerInfo; the last two constructor
     * arguments are fixed here.
     */
    protected ServerInfo createServerInfo(String ipAddress, int port)
    {
        return new ServerInfo(ipAddress, port, 1538, 8);
    }

    /**
     * Closes and removes the head entry until the list is empty; an exception from closeConnection
     * ends the loop and leaves the remaining entries in place.
     */
    public void clearConnections()
	{
		try
		{
			while (connections.size() > 0)
			{
				NServerConnection serverConnection = connections.get(0);
				if (serverConnection != null)
				{
					serverConnection.closeConnection();
					connections.remove(0);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reaches only the connections present now; a connection added later does not get this
	 * subscriber.
	 */
	public void addSubscriber( Subscriber subscriber )
	{
		for ( NServerConnection serverConnection : connections )
		{
			if ( serverConnection != null )
			{
				serverConnection.addSubscriber( subscriber );
			}
		}
	}

	public void addConnection(String ipAddress, int ipPort)
	{
		ServerInfo serverInfo = createServerInfo(ipAddress, ipPort);
		addConnection(serverInfo);
	}

	/**
	 * ServerConnection.removeConnection is called with the same ServerInfo before the new
	 * connection is added to the list.
	 */
	public void addConnection( ServerInfo serverInfo )
	{
        // The TCP no-delay flag comes from a static UserData setting, not from the userData field.
        NServerConnection serverConnection = new NServerConnection(serverInfo, false, UserData.getTCPNoDelay());
		serverConnection.setUserData( userData );
        ServerConnection.removeConnection(serverInfo);
        addConnection(serverConnection);
	}

	/**
	 * Null is ignored and duplicates are not checked, so the same host and port can be listed
	 * twice.
	 */
	public void addConnection( NServerConnection serverConnection )
	{
		if (serverConnection != null)
		{
			connections.add(serverConnection);
		}
	}

    /**
     * Unlike clearConnections, the clear below drops existing entries without calling
     * closeConnection on them, and it runs even if NumOfServers is missing.
     */
    public void createConnections(Properties properties)
	{   
		if (properties != null)
        {
			connections.clear();
    		String numOfServersString = properties.getProperty( "NumOfServers" );
    		if (numOfServersString != null)
        	{	        		
				try
				{
					int numOfServers = USNumberFormatUtil.parseInt( numOfServersString );
					// A missing OEServerEnvironment key falls back to the production label, whose
					// property key prefixes every server key below.
					String environmentLabel =  properties.getProperty( "OEServerEnvironment", OEEnvironment.PRODUCTION.getLabel());		
			        OEEnvironment defaultOEEnv = OEEnvironment.getOEEnvironment(environmentLabel);
					for (int i = 0; i < numOfServers; i++)
					{
						// Keys combine the environment prefix, the base name and the index; with
						// prefix P and NumOfServers 2 they are PMainServerIP0, PMainServerPort0,
						// PMainServerIP1 and PMainServerPort1.
						String serverIP = properties.getProperty( defaultOEEnv.getPropertyKey() + "MainServerIP" + i);
						String serverPortString = properties.getProperty( defaultOEEnv.getPropertyKey() + "MainServerPort" + i);

						if (serverIP != null && serverPortString != null)
						{
							try
							{
								serverIP = serverIP.trim();
								serverPortString = serverPortString.trim();

								// Values that are blank after trimming are skipped; a bad port
								// only drops that entry, because the inner catch lets the loop go
								// on.
								if( (serverIP.length() > 0) && ( serverPortString.length() > 0 ) )
								{
									int serverPort = USNumberFormatUtil.parseInt( serverPortString );
									addConnection(serverIP, serverPort);
								}
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}
					}
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
			}
        }
	}

	/**
	 * Fills keys missing from the given Properties with bundle defaults and writes them back into
	 * that object, so a later createConnections call on the same object sees them.
	 */
	public static void readConnectionInfo(Properties properties)
	{
        if (properties != null)
        {
			String numOfServersString = properties.getProperty( "NumOfServers"  );
    		if (numOfServersString == null )
        	{
                // The bundle count is copied into the Properties only when the bundle has one.
                numOfServersString = serverHandler.getResourceString( "NumOfServers"  );
	    		if (numOfServersString != null)
	    		{
	    		    properties.setProperty( "NumOfServers", numOfServersString );
	    		}
        	}
    		if (numOfServersString != null)
    		{
				try
				{
					int numOfServers = USNumberFormatUtil.parseInt(numOfServersString);
					String environmentLabel =  properties.getProperty( "OEServerEnvironment", OEEnvironment.PRODUCTION.getLabel());		
			        OEEnvironment defaultOEEnv = OEEnvironment.getOEEnvironment(environmentLabel);
					for (int i = 0; i < numOfServers; i++)
					{
						String serverIP = properties.getProperty( defaultOEEnv.getPropertyKey() + "MainServerIP" + i);
						String serverPortString = properties.getProperty( defaultOEEnv.getPropertyKey() + "MainServerPort" + i);

						// The bundle is consulted when either key of a pair is missing, but the
						// pair is written back only when the bundle has both, so a half-set pair
						// stays half-set.
						if ( serverIP == null || serverPortString == null )
						{
							serverIP = serverHandler.getResourceString( defaultOEEnv.getPropertyKey() + "MainServerIP" + i);
							serverPortString = serverHandler.getResourceString( defaultOEEnv.getPropertyKey() + "MainServerPort" + i);

							if ( serverIP != null && serverPortString != null )
							{
							    properties.setProperty( defaultOEEnv.getPropertyKey() + "MainServerIP" + i, serverIP);
							    properties.setProperty( defaultOEEnv.getPropertyKey() + "MainServerPort" + i, serverPortString);
							}
						}
					}
				}
				catch (NumberFormatException e)
				{
					StringOut.printException( e );
				}
			}

			// The IOI servers follow the same count-and-pair pattern, but their keys carry no
			// environment prefix.
			String ioiServerCount = properties.getProperty( "NumOfIOIServers"  );
    		if (ioiServerCount == null )
        	{
        	    ioiServerCount = serverHandler.getResourceString( "NumOfIOIServers"  );
	    		if (ioiServerCount != null)
	    		{
	    		    properties.setProperty( "NumOfIOIServers", ioiServerCount );
	    		}
        	}
    		if (ioiServerCount != null)
    		{
    		    try
    		    {
    		        int ioiServerNum = USNumberFormatUtil.parseInt( ioiServerCount );
    		        for (int i=0; i<ioiServerNum; ++i)
    		        {
    		            String serverIP = properties.getProperty( "IOIServerIP" + i);
                        String serverPortString = properties.getProperty( "IOIServerPort" + i);

            			if ( serverIP == null || serverPortString == null )
            			{
            				serverIP = serverHandler.getResourceString(
            				    "IOIServerIP" + i);
            				serverPortString = serverHandler.getResourceString(
            				    "IOIServerPort" + i);

            				if ( serverIP != null && serverPortString != null )
            				{
            				    properties.setProperty( "IOIServerIP" + i, serverIP);
            				    properties.setProperty( "IOIServerPort" + i, serverPortString);
            				}
            			}    		            
    		        }
    		    }
			    catch (NumberFormatException e)
			    {
			        StringOut.printException( e );
			    }
    		}
			
        	// A single primary pair and a single backup pair, without index, unlike the indexed
        	// backupOEServerIP keys that getDefaultOEServer reads from the bundle.
        	try
        	{
                String serverIP = properties.getProperty( "OEServerIP");
                String serverPortString = properties.getProperty( "OEServerPort");

    			if ( serverIP == null || serverPortString == null )
    			{
    				serverIP = serverHandler.getResourceString( "OEServerIP");
    				serverPortString = serverHandler.getResourceString( "OEServerPort");

    				if ( serverIP != null && serverPortString != null )
    				{
    				    properties.setProperty( "OEServerIP", serverIP);
    				    properties.setProperty( "OEServerPort", serverPortString);
    				}
    			}

                serverIP = properties.getProperty( "backupOEServerIP");
                serverPortString = properties.getProperty( "backupOEServerPort");

    			if ( serverIP == null || serverPortString == null )
    			{
    				serverIP = serverHandler.getResourceString( "backupOEServerIP");
    				serverPortString = serverHandler.getResourceString( "backupOEServerPort");

    				if ( serverIP != null && serverPortString != null )
    				{
    				    properties.setProperty( "backupOEServerIP", serverIP);
    				    properties.setProperty( "backupOEServerPort", serverPortString);
    				}
    			}                
        	}
    		catch (NumberFormatException e)
    		{
    			StringOut.printException( e );
    		}
        }
	}

	/*
	 * @param backupNumber - Backup number, assuming listed in succession order, e.g.,
	 * 0 for the first; 1 for the second, etc.
	 */
    public static String getDefaultAuthenticationServer(int backupNumber, String region,  boolean isSAC)
    {
    	String authenticationServerIP = null;
    	if ( isSAC )
    	{
			authenticationServerIP = getSACRegionalServerIP( region, MD_ELEMENT, backupNumber );
    	}
    	else
    	{
    		if( ( region != null ) && !region.isEmpty() )
    		{
    			authenticationServerIP = getRegionalServerIP( region, MD_ELEMENT, backupNumber );
    		}
    		else
    		{
    			authenticationServerIP = serverHandler.getResourceString( "MainServerIP"+backupNumber );
    		}
    	}
		
		return authenticationServerIP;
    }

    /**
     * Follows the same three branches as getDefaultAuthenticationServer, so an address and its
     * port come from the same source for the same arguments.
     */
    public static String getDefaultAuthenticationPort(int backupNumber, String region,  boolean isSAC)
    {
    	String authenticationServerPort = null;
    	if( isSAC )
    	{
    		authenticationServerPort = getSACRegionalServerPort( region, MD_ELEMENT, backupNumber );
    	}
    	else
    	{
    		if( ( region != null ) && !region.isEmpty() )
    		{
    			authenticationServerPort = getRegionalServerPort( region, MD_ELEMENT, backupNumber );
    		}
    		else
    		{
    			authenticationServerPort = serverHandler.getResourceString( "MainServerPort"+backupNumber );
    		}    	}
    	
		return authenticationServerPort;
    }

	/*
	 * @param priority - used to assume succession order, e.g.,
	 * 0 for highest priority, 1 for the next highest, etc.
	 */
    public static String getDefaultOEServer(int priority, String region,  boolean isSAC)
    {
    	String server = null;
    	if( isSAC )
    	{
    		server = getSACRegionalServerIP( region, OE_PROD_SVC_ELEMENT, priority );
    	}
    	else
    	{
    		if( ( region != null ) && !region.isEmpty() )
    		{
    			server = getRegionalServerIP( region, OE_PROD_SVC_ELEMENT, priority );
    		}
    		else if( priority == 0 )
    		{
    			server = serverHandler.getResourceString( "OEServerIP" );
    		}
    		else
    		{
    			server = serverHandler.getResourceString( "backupOEServerIP"+(priority-1));
    		}    	
    	}
    	
		return server;
    }

    /*
	 * @param priority - used to assume succession order, e.g.,
	 * 0 for highest priority, 1 for the next highest, etc.
	 */
    public static String getDefaultOEPort(int priority, String region,  boolean isSAC)
    {
    	String port = null;
    	if( isSAC )
    	{
    		port = getSACRegionalServerPort( region, OE_PROD_SVC_ELEMENT, priority );
    	}
    	else
    	{
    		if( ( region != null ) && !region.isEmpty() )
    		{
    			port = getRegionalServerPort( region, OE_PROD_SVC_ELEMENT, priority );
    		}
    		else if( priority == 0 )
    		{
    			port = serverHandler.getResourceString( "OEServerPort" );
    		}
    		else
    		{
    			port = serverHandler.getResourceString( "backupOEServerPort"+(priority-1) );
    		}
    	}
    	
		return port;
    }

	/**
	 * Tries only the connection that matches the address and port, without failover; with no match
	 * it returns 8200 without an attempt, and dummyConnection plays no part in the result.
	 */
	public int newLogin( MDCredentials credentials, boolean dummyConnection, String ipAddress, int port )
	{
    int error = 8200;
    NServerConnection serverConnection = findConnection(ipAddress, port);
    if (serverConnection != null)
    {
      try
      {
        setCurrentServerConnection(serverConnection);
        error = serverConnection.login(credentials);
        loginResponseHashTable = serverConnection.getLoginResponseSettings();
      }
      catch (Exception loginEx)
      {
        serverConnection.closeConnection();
        StringOut.printException(loginEx);
        // An UnknownHostException gives 4100 and every other exception gives 8200; unlike the
        // failover overload, server status is not changed here.
        if (loginEx instanceof UnknownHostException)
        {
          error = 4100;
        }
        else
        {
          error = 8200;
        }
      }
    }

    return error;
	}

    /**
     * Stops at the first match; the address is compared as an exact, case-sensitive string, with
     * no name resolution.
     */
    private NServerConnection findConnection(String ipAddress, int port)
    {
      NServerConnection foundConnection = null;
      Iterator<NServerConnection> iterator = connections.iterator();
      while (iterator.hasNext() && foundConnection == null)
      {
        NServerConnection connection = iterator.next();
        String connectionIP = connection.getIpAddress();
        int connectionPort = connection.getPort();

        if (connectionPort == port && connectionIP.equals(ipAddress))
        {
          foundConnection = connection;
        }
      }
      return foundConnection;
    }

    /**
     * Parses sac_companies.xml on every call and returns true when at least one company element
     * has the given id attribute.
     */
    public static boolean doesSACCompanyExist(String id)
    {
		String sacCompanyFileName = SAC_XML_FILE;
		boolean idExists = false;
		
		try ( FileReader reader = new FileReader( sacCompanyFileName) )
		{
			InputSource inSource = new InputSource( reader );
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			Document xmlDoc = null;

			try
			{
				// These features reject DOCTYPE declarations and stop external entities and DTDs
				// from loading while parsing.
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

	    		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				xmlDoc = dBuilder.parse(inSource);
			}
			catch (IOException | ParserConfigurationException | SAXException e )
			{
				e.printStackTrace();
			}
			// If parsing failed, xmlDoc is still null, so this call throws and the outer catch
			// returns false.
			xmlDoc.getDocumentElement().normalize();

			// The id is bound as an XPath variable, so its text never becomes part of the
			// expression.
			HashMap<String,Object> xpathVars = new HashMap<>();
			xpathVars.put("id", id);
			XPath xPath = createXPathWithVariables(xpathVars);
			
			final XPathExpression mdPathExpression = 
					xPath.compile( "/companies/company[@id=$id]");
			NodeList serverNodeList =
					(NodeList)mdPathExpression.evaluate( xmlDoc, XPathConstants.NODESET);
			int mdCount = serverNodeList.getLength();
			if( mdCount >= 1 )
			{
				idExists = true;
			}
		}
		catch( FileNotFoundException fnfe )
		{
			// A missing file is reported on the console and gives false, not an exception.
			StringOut.println( sacCompanyFileName + " not found to see if sac id exists");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return idExists;
    }

	/**
	 * Same steps as doesSACCompanyExist, against region elements in regions.xml; the name must
	 * match exactly, with case.
	 */
	public static boolean doesRegionExist(String region)
	{
		String regionFileName = "regions.xml";
		boolean regionExists = false;

		try ( FileReader reader = new FileReader( regionFileName) )
		{
			InputSource inSource = new InputSource( reader );

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

			Document xmlDoc = null;
			try
			{
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

	    		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				xmlDoc = dBuilder.parse(inSource);
			}
			catch (IOException | ParserConfigurationException | SAXException e )
			{
				e.printStackTrace();
			}
			xmlDoc.getDocumentElement().normalize();

			final HashMap<String,Object> xpathVars = new HashMap<>();
			xpathVars.put("region", region);
			XPath xPath = createXPathWithVariables(xpathVars);
			
			final XPathExpression mdPathExpression = 
					xPath.compile( "/servers/region[@name=$region]");
			NodeList serverNodeList =
					(NodeList)mdPathExpression.evaluate( xmlDoc, XPathConstants.NODESET);
			int mdCount = serverNodeList.getLength();
			if( mdCount >= 1 )
			{
				regionExists = true;
			}
		}
		catch( FileNotFoundException fnfe )
		{
			StringOut.println( regionFileName + " not found to see if region exists");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
			
		return regionExists;
	}

    /**
     * Returns the ip attribute of the matching server element, or null when nothing matches or any
     * step fails.
     */
    private static String getRegionalServerIP( String region, String serviceElement, int priority )
    {
        String regionFileName = "regions.xml";
        String ip = null;

        try ( FileReader reader = new FileReader( regionFileName ) )
        {
            InputSource inSource = new InputSource( reader );

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

            Document xmlDoc = null;
            try
            {
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                xmlDoc = dBuilder.parse(inSource);

                xmlDoc.getDocumentElement().normalize();
            }
            catch (IOException | ParserConfigurationException | SAXException e)
            {
                e.printStackTrace();
            }
            
            // An unsupported element throws IllegalArgumentException, which the outer catch
            // prints, so the result stays null.
            final String validatedServiceElement = validateServiceElement(serviceElement);

            final HashMap<String,Object> xpathVars = new HashMap<>();
            xpathVars.put("region", region);
            // Priority is bound as a string, so XPath compares attribute text: "1" matches
            // priority 1, but "01" would not.
            xpathVars.put("priority", String.valueOf(priority));
            XPath xPath = createXPathWithVariables(xpathVars);

            final XPathExpression mdPathExpression =
                    xPath.compile("/servers/region[@name=$region]/"+validatedServiceElement+"/server[@priority=$priority]");
            NodeList serverNodeList = (NodeList) mdPathExpression.evaluate(xmlDoc, XPathConstants.NODESET);
            int mdCount = serverNodeList.getLength();
            // When several servers share a priority, each match overwrites ip, so the last one in
            // document order wins.
            for (int mdIdx = 0; mdIdx < mdCount; mdIdx++)
            {
                Node node = serverNodeList.item(mdIdx);
                NamedNodeMap attMap = node.getAttributes();
                if (attMap.getLength() > 0)
                {
                    Node ipNode = attMap.getNamedItem("ip");
                    if (ipNode != null)
                    {
                        ip = ipNode.getNodeValue();
                    }
                }
            }
        }

        catch(Exception e)
        {
            e.printStackTrace();
        }

        return ip;
    }
	
	/**
	 * Mirror of getRegionalServerIP against company elements in sac_companies.xml, keyed by the id
	 * attribute.
	 */
	private static String getSACRegionalServerIP( String id, String serviceElement, int priority )
	{
		String regionFileName = SAC_XML_FILE;
		String ip = null;
	
		try ( FileReader reader = new FileReader( regionFileName ) )
		{
			InputSource inSource = new InputSource( reader );
	
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

			Document xmlDoc = null;
			try
			{
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	
	    		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				xmlDoc = dBuilder.parse(inSource);
	
				xmlDoc.getDocumentElement().normalize();
			}
			catch (IOException | ParserConfigurationException | SAXException e )
			{
				e.printStackTrace();
			}
			
			final String validatedServiceElement = validateServiceElement(serviceElement);
	
			final HashMap<String,Object> xpathVars = new HashMap<>();
			xpathVars.put("id", id);
			xpathVars.put("priority", String.valueOf(priority));
			XPath xPath = createXPathWithVariables(xpathVars);				
			
			final XPathExpression mdPathExpression = 
					xPath.compile( "/companies/company[@id=$id]/"+validatedServiceElement+"/server[@priority=$priority]");
			NodeList serverNodeList =
					(NodeList)mdPathExpression.evaluate( xmlDoc, XPathConstants.NODESET);
			int mdCount = serverNodeList.getLength();
			for( int mdIdx = 0; mdIdx < mdCount; mdIdx++ )
			{
				Node node = serverNodeList.item( mdIdx );
				NamedNodeMap attMap = node.getAttributes();
				if( attMap.getLength() > 0 )
				{
					Node ipNode = attMap.getNamedItem( "ip" );
					if( ipNode != null )
					{
						ip = ipNode.getNodeValue();
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
			
		return ip;
	}

	/**
	 * The parameter named region is bound to $id, so callers pass a company id here.
	 */
	private static String getSACRegionalServerPort( String region, String serviceElement, int priority )
	{
		String regionFileName = SAC_XML_FILE;
		String port = null;
	
		try ( FileReader reader = new FileReader( regionFileName ) )
		{
			InputSource inSource = new InputSource( reader );
	
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

			Document xmlDoc = null;
			try
			{
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

	    		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				xmlDoc = dBuilder.parse(inSource);
	
				xmlDoc.getDocumentElement().normalize();
			}
			catch (IOException | ParserConfigurationException | SAXException e )
			{
				e.printStackTrace();
			}
			
			final String validatedServiceElement = validateServiceElement( serviceElement );
	
			final HashMap<String,Object> xpathVars = new HashMap<>();
			xpathVars.put("id", region);
			xpathVars.put("priority", String.valueOf(priority));
			XPath xPath = createXPathWithVariables(xpathVars);				

			final XPathExpression mdPathExpression = 
					xPath.compile( "/companies/company[@id=$id]/"+validatedServiceElement+"/server[@priority=$priority]");
			NodeList serverNodeList =
					(NodeList)mdPathExpression.evaluate( xmlDoc, XPathConstants.NODESET);
			int mdCount = serverNodeList.getLength();
			for( int mdIdx = 0; mdIdx < mdCount; mdIdx++ )
			{
				Node node = serverNodeList.item( mdIdx );
				NamedNodeMap attMap = node.getAttributes();
				if( attMap.getLength() > 0 )
				{
					// Reads the port attribute as text; it is not parsed as a number.
					Node portNode = attMap.getNamedItem("port");
					if( portNode != null )
					{
						port = portNode.getNodeValue();
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return port;
	}

	/**
	 * Port counterpart of getRegionalServerIP; again the last matching server element wins.
	 */
	private static String getRegionalServerPort( String region, String serviceElement, int priority )
	{
		String regionFileName = "regions.xml";
		String port = null;
	
		try ( FileReader reader = new FileReader( regionFileName ) )
		{
			InputSource inSource = new InputSource( reader );
	
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

			Document xmlDoc = null;
			try
			{
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

	    		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				xmlDoc = dBuilder.parse(inSource);
	
				xmlDoc.getDocumentElement().normalize();
			}
			catch (IOException | ParserConfigurationException | SAXException e )
			{
				e.printStackTrace();
			}
			
			final String validatedServiceElement = validateServiceElement( serviceElement );
	
			final HashMap<String,Object> xpathVars = new HashMap<>();
			xpathVars.put("region", region);
			xpathVars.put("priority", String.valueOf(priority));
			XPath xPath = createXPathWithVariables(xpathVars);				

			final XPathExpression mdPathExpression = 
					xPath.compile( "/servers/region[@name=$region]/"+validatedServiceElement+"/server[@priority=$priority]");
			NodeList serverNodeList =
					(NodeList)mdPathExpression.evaluate( xmlDoc, XPathConstants.NODESET);
			int mdCount = serverNodeList.getLength();
			for( int mdIdx = 0; mdIdx < mdCount; mdIdx++ )
			{
				Node node = serverNodeList.item( mdIdx );
				NamedNodeMap attMap = node.getAttributes();
				if( attMap.getLength() > 0 )
				{
					Node portNode = attMap.getNamedItem("port");
					if( portNode != null )
					{
						port = portNode.getNodeValue();
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return port;
	}

	/**
	 * Compares by identity, not equals; a null or removed connection gives -1.
	 */
	private int findServerIndex( NServerConnection inConnection )
	{
    int foundIndex = -1;
	for ( int i = 0; i < connections.size() && foundIndex == -1; i++ )
		{
			NServerConnection connection = connections.get( i );
			if ( connection == inConnection )
			{
				foundIndex = i;
			}
		}
		return foundIndex;
	}

    /*
     * For the given variables create an XPath that will handle those variables.
     */
    private static XPath createXPathWithVariables( final HashMap<String,Object> variables)
    {
        XPath xPath = XPathFactory.newInstance().newXPath();

        xPath.setXPathVariableResolver( new XPathVariableResolver()
        {
            @Override
            public Object resolveVariable( QName variableName )
            {
                if( variableName == null )
                {
                    return null;
                }

                // Only the local part is used, so a namespace prefix is ignored; an unknown name
                // resolves to null.
                return variables.get( variableName.getLocalPart() );
            }
        });

        return xPath;
    }

    /*
     * Only allows the known values for "serviceElement", since it is concatenated into the XPath expression.
     */
    private static String validateServiceElement( String serviceElement )
    {
        // Exact, case-sensitive set lookup; only md, oe and oe/production pass.
        if( !ALLOWED_SERVICE_ELEMENTS.contains( serviceElement ))
        {
            throw new IllegalArgumentException( "Unsupported serviceElement: " + serviceElement );
        }
        return serviceElement;
    }

	/**
	 * Round robin from just after lastServerConnection, returning the first connection with status
	 * 1, or null when none has it.
	 */
	public NServerConnection getNextServer()
	{
		if( connections.isEmpty() )
		{
			return null;
		}

		int lastConnectionIndex = findServerIndex( lastServerConnection );
		// An unknown last connection sets the last index to the final slot, so the search starts
		// at index 0.
		if ( lastConnectionIndex == -1 )
			lastConnectionIndex = connections.size() - 1;
		boolean triedLastConnection = false;
		NServerConnection upConnection = null;
		int i = lastConnectionIndex + 1;
		while ( true )
		{
			if ( i >= connections.size() )
			{
				i = 0;
			}

			// The loop breaks on the second visit to the last index, so every slot is checked and
			// the last one is checked last; with three entries and last index 1 the order is 2, 0,
			// 1, after which 2 and 0 are checked again before the loop stops.
			if ( i == lastConnectionIndex )
			{
				if ( triedLastConnection )
					break;
				else
					triedLastConnection = true;
			}

			NServerConnection serverConnection = connections.get( i );
			if (serverConnection.getServerInfo().getStatus() == 1)
      {
				upConnection = serverConnection;
        break;
      }

			i++;
		}

		return upConnection;
	}


	/**
	 * Public counterpart of findConnection that reads the address and port through ServerInfo; the
	 * first match is returned.
	 */
	public NServerConnection findServerConnection(String inIpAddress, int inIpPort)
	{
		NServerConnection foundConnection = null;

        for (NServerConnection connection : connections)
        {
			ServerInfo serverInfo = connection.getServerInfo();
			String ipAddress = serverInfo.getIpAddress();
			int port = serverInfo.getPort();
			if ((port == inIpPort) && ipAddress.equals(inIpAddress))
            {
				foundConnection = connection;
				break;
			}
		}
		return foundConnection;
	}

	/**
	 * Console check of the SAC lookups for one company id at priority 0; the XML file must be in
	 * the working directory.
	 */
	public static void main(String[] args)
	{		
    	String region = "ASSOCIATES";
    	boolean exists = doesSACCompanyExist( region);
    	System.out.println( "<company> id=" + region + " exists=" + exists );
    	
    	boolean isSAC = true;
    	int priority = 0;
    	String mdServer = getDefaultAuthenticationServer( priority, region, isSAC );
    	String mdPort = getDefaultAuthenticationPort( priority, region, isSAC );
    	System.out.println( "<md> server=" + mdServer + ", port=" + mdPort + ", priority=" + priority );
    	
    	String oeServer = getDefaultOEServer( priority, region, isSAC );
    	String oePort = getDefaultOEPort( priority, region, isSAC );    	
    	System.out.println( "<oe> server=" + oeServer + ", port=" + oePort + ", priority=" + priority );
	}
	
	/**
	 * Null props give null; a backup number other than 0 or 1 gives an empty string.
	 */
	public static String getAppServerHostByRegion(Properties props, int backupNum)
	{
		if(props == null)
		{
			return null;
		}

		String retval = "";
		
		String propStr = props.getProperty(REGION_KEY, "");
		// Lowercasing makes the region match case-insensitive; it uses the default locale.
		propStr = propStr.toLowerCase();
		
		if (backupNum == 0)
		{
			switch (propStr)
			{
				case REGION_EMEA:
					retval = APP_HOST_EMEA;
					break;
					
				case REGION_ASIAPAC:
					retval = APP_HOST_ASIAPAC;
					break;
					
				case REGION_AMERICAS:
				// An empty or unknown region falls through to the Americas host, so backup number
				// 0 always gets a host.
				default:
					retval = APP_HOST_AMERICAS;
					break;
			}
		}
		else if (backupNum == 1)
		{
			// Only an empty or Americas region has a second host; EMEA and Asia Pacific get an
			// empty string.
			if (propStr.isEmpty() || propStr.equals(REGION_AMERICAS))
			{
				retval = APP_HOST2_AMERICAS;
			}
		}
		
		return retval;
	}
	
}

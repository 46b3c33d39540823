/*
 * Holds the candidate NServerConnection objects and tries non-authenticated login against them in
 * list order. addConnection builds each entry unconnected with the current user data, so
 * setUserData should come first. newNonAuthLogin stops at the first login that returns something
 * other than 8200, and logout and clearConnections close connections.
 */
package com.rentazo.updater.lightweight;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerConnectionCollection
{
	private Logger log = LoggerFactory.getLogger(getClass());

	protected AnonymousUserData userData;
	protected NServerConnection currentServerConnection = null;
	protected Vector<NServerConnection> connections = new Vector<NServerConnection>();

	public void setUserData(AnonymousUserData inUserData)
	{
		userData = inUserData;
	}

	public void setCurrentServerConnection(NServerConnection current)
	{
		currentServerConnection = current;
	}

	public NServerConnection getCurrentServerConnection()
	{
		return currentServerConnection;
	}

	protected NServerConnection[] getConnectionArray()
	{
		NServerConnection[] array = new NServerConnection[connections.size()];
		connections.copyInto(array);
		return array;
	}

	/* for non auth connectoins */
	public int newNonAuthLogin()
	{
		// 8200 keeps the loop going and is returned if no server has status 1 or every login
		// fails. For example: the first server has status 0 and is skipped; the second throws
		// IOException, so it is closed and error becomes 8200; the third returns 0, so the loop
		// ends with 0 and the third connection is current.
		int error = 8200;
		NServerConnection[] lServerConnection = getConnectionArray();
		boolean continueLogin = true;

		for (int i = 0; i < lServerConnection.length && error == 8200 && continueLogin; i++)
		{
			if (lServerConnection[i].getServerInfo().getStatus() == 1)
			{
				try
				{
					// Set before the login attempt, so the current connection stays pointed at the
					// last one tried even if that login fails.
					setCurrentServerConnection(lServerConnection[i]);
					error = lServerConnection[i].loginNoAuth();
				}
				catch (UnknownHostException ue)
				{
					// error stays 8200 here, so the next server is tried.
					log.error("Unknown Host: " + ue.getLocalizedMessage());
				}
				catch (IOException loginEx)
				{
					lServerConnection[i].closeConnection();
					log.error("login failed", loginEx);
					error = 8200;
				}
			}
			else
			{
				error = 8200;
			}
		}
		return error;
	}

	public void logout()
	{
		if (currentServerConnection != null)
		{
			currentServerConnection.closeConnection();
			currentServerConnection = null;
		}
	}

	protected ServerInfo createServerInfo(String ipAddress, int port)
	{
		return new ServerInfo(ipAddress, port, 1024, 8);
	}

	public void clearConnections()
	{
		try
		{
			// An entry is removed only after closeConnection returns. An exception stops the loop,
			// and the remaining entries stay in the list.
			while (connections.size() > 0)
			{
				NServerConnection connection = connections.elementAt(0);
				if (connection != null)
				{
					connection.closeConnection();
					connections.removeElementAt(0);
				}
			}
		}
		catch (Exception e)
		{
			log.error(e.getLocalizedMessage(), e);
		}
	}

	public void addConnection(String ipAddress, int ipPort)
	{
		ServerInfo serverInfo = createServerInfo(ipAddress, ipPort);
		NServerConnection serverConnection = new NServerConnection(serverInfo, false);
		// Every connection receives the same userData object, so setUserData must be called before
		// addConnection.
		serverConnection.setUserData(userData); // same userData for all connections at startup
		connections.addElement(serverConnection);
	}
}

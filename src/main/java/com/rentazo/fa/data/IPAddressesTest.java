package com.rentazo.fa.data;

import com.rentazo.connection.PacketInfo;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.event.AlertIPTestEvent;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This sends and processes the request to the server for a list of
 * IP Addresses, and tests the connection to each one.
 */
public class IPAddressesTest {

	private static final String DEFAULT_ID   = "Default";
	private static final String WINDOW_ID    = "IPAddressesTest";
	private static final String IP_NAME      = "IPAddress";
	private static final String IP_TEST      = "IPAddressTest";
	private static final String IP_SIZE      = "IPAddressSize";
	private static final String IP_REQUEST   = "Fall 2012 Address Change";

	private static HashMap<String, Boolean> addressMap;
	private static boolean     testComplete  = true;
	private static IPAddressesThread    ipAddressesThread;

	/**
	 * Create and send a request to the server for a list of IP addresses.
	 */
	public static void RunTest()
	{
		// Only one test runs at a time. testComplete goes false here and back to true when the
		// worker thread finishes.
		if (testComplete)
		{
			NServerConnection ocConnection = UserData.getMasterUser().getCurrentServerConnection();
			int requestID = NServerConnection.getNewRequestID();
			short message = 480;

			if (ocConnection != null)
			{
				testComplete = false;
				// The request body is the IP_REQUEST text in the platform default charset.
				// SendResult echoes the same text back.
				byte[] data = IP_REQUEST.getBytes();
				ocConnection.send((short)10, message, requestID, data, true);
			}
		}
	}

	/**
	 * Processes the list of addresses returned from the server.  Creates a new thread
	 * and runs it, so the main thread can continue processing
	 * @param ocConnection
	 * @param packetInfo
	 */
	public static synchronized void processRetrieveIPAddresses(NServerConnection ocConnection, PacketInfo packetInfo)
	{
		final int TICKSTART = 1015;
		final int TICKNAME  = 1016;
		final int TICKVALUE = 1017;
		final int TICKSTOP  = 1018;
		String ipName = null;
		int responseSize = -1;
		String ipAddress = null;
		List<String> addressList = new ArrayList<String>();
		// Replaced on every response, so results from an earlier run are not carried over.
		addressMap = new HashMap<String, Boolean>();

		byte[] tickPacket = packetInfo.getTickPacket();
		if (tickPacket == null || tickPacket.length == 0)
		{
			testComplete = true;
			EventRegistry.postEvent("AlertIPTestEvent", new AlertIPTestEvent(IPAddressesTest.class, null));
			return;
		}
		int requestID = packetInfo.getRequestID();
		int index = packetInfo.getIndex();
		while (index < tickPacket.length)
		{
			int fid = ByteSwap.BA2INT(tickPacket, index);
			index += 4;
			int size = ByteSwap.BA2INT(tickPacket, index);
			index += 4;
			switch (fid)
			{
				case TICKSTART:
					// Read as an unsigned byte, range 0 to 255.
					responseSize = tickPacket[index] & 0xff;

					break;
				case TICKNAME:
					ipName = new String(tickPacket, index, size - 1);

					break;
				case TICKVALUE:
					ipAddress = new String(tickPacket, index, size - 1);
					addressList.add(ipAddress);

					break;
			}

			index += size;
		}

		// Start a thread to test the connection to each address, and  report back with a tick
		if (addressList.size() > 0)
		{
			boolean testResult = true;

			// Testing runs on its own thread because each connect may block for up to 10 seconds.
			// The thread is started only when at least one address arrived.
			ipAddressesThread = new IPAddressesThread();
			ipAddressesThread.setAddressesList(addressList);
			ipAddressesThread.start();
		}
		else
		{
			testComplete = true;
			EventRegistry.postEvent("AlertIPTestEvent", new AlertIPTestEvent(IPAddressesTest.class, null));
		}
	}


	/**
	 * Tests the connection to each address in the list, and reports back to the server
	 * with a tick as to the result of the test
	 */
	static class IPAddressesThread extends Thread
	{
		List<String> addressList = new ArrayList<String>();

		public void run()
		{
			// Test each address in the list
			boolean testResult = true;
			testResult = CheckAddresses(addressList);

			// Report the result from testing all addresses in the list to the server
			SendResult(testResult);

			// Write the results to the settings
			SettingsData settingsData = loadLayout();
			saveLayout(settingsData);

			// Notify clients that IP Address Test is finished
			testComplete = true;
			// testComplete is already true when listeners get the event, so they can start a new
			// test.
			AlertIPTestEvent ipe = new AlertIPTestEvent(IPAddressesTest.class, settingsData);
			EventRegistry.postEvent("AlertIPTestEvent", ipe);
		}

		/**
		 * Adds the addresses to be tested
		 * @param addressesList
		 */
		public void setAddressesList(List<String> addressesList)
		{
			addressList.addAll(addressesList);
		}


		/**
		 * Tests the connection to each address in the list
		 *
		 * Note: If any part of the test fails, the entire test fails
		 * @param addressList
		 * @return
		 */
		private static boolean CheckAddresses(List<String> addressList)
		{
			boolean wasTestValid = true;
			boolean ipTestValid = true;

			// Every address is tried even after a failure, so each gets a result. The overall
			// result stays false once any address fails.
			for ( String address :  addressList)
			{
				// The address needs to be parsed into its two parts
				int colonIndex = address.indexOf(":");
				String hostIp  = address.substring(0,colonIndex);
				String port = address.substring(colonIndex + 1);

				ipTestValid = SetupConnection(hostIp, Integer.parseInt(port));
				addressMap.put(address, ipTestValid);
				if (wasTestValid)
				{
					wasTestValid = ipTestValid;
				}
			}

			return wasTestValid;
		}


		/**
		 * Tests the connection to the given address
		 *
		 * Currently, it tests the connection, and aborts
		 * @param hostIp
		 * @return
		 */
		private static boolean SetupConnection(String hostIp, int hostPort)
		{
			boolean valid = true;

			try
			{
				Socket client = new Socket();
				// The connect timeout is 10000 ms, so an unreachable address costs up to 10
				// seconds.
				client.connect(new InetSocketAddress(hostIp, hostPort), 10000);

				client.getInputStream();
				new PrintWriter (client.getOutputStream());

				// If things were successful, close the socket, and return true
				client.close();
				StringOut.println("STATISTICS", "Passed Connection - hostIp: " + hostIp + " port: " + hostPort);
				return valid;
			}
			catch (UnknownHostException e)
			{
				// UnknownHostException is an IOException, so this handler must stay ahead of the
				// general one.
				StringOut.println("STATISTICS", "Error setting up socket connection: unknown host at " + hostIp);
				StringOut.println("STATISTICS", "host: " + hostIp + "port: " + hostPort);
				valid = false;
				return valid;
			}
			catch (IOException e)
			{
				StringOut.println("STATISTICS", "Error setting up socket connection: " + e);
				StringOut.println("STATISTICS", "host: " + hostIp + "port:" + hostPort);
				valid = false;
				return valid;
			}
		}


		/**
		 * Sends the result of the test (true/false) back to the server
		 */
		private static void SendResult(boolean flag)
		{
			NServerConnection ocConnection = UserData.getMasterUser().getCurrentServerConnection();
			String userID = UserData.getMasterUser().getUserID();
			String domain = UserData.getMasterUser().getDomain();
			int requestID = NServerConnection.getNewRequestID();
			short message = 550;
			byte[] data2 = new byte[4];

			if (ocConnection != null)
			{
				if (flag)
					ByteSwap.INT2BA(0, data2, 0);
				else
					ByteSwap.INT2BA(1, data2, 0);

				 // The payload is the user ID, domain and IP_REQUEST, each ending in a NUL byte,
				 // followed by 4 bytes holding 0 if every address passed or 1 if any failed.
				 String response = userID + '\0' + domain + '\0' + IP_REQUEST + '\0';

				byte[] tempData = response.getBytes();
				byte[] data = new byte[tempData.length + data2.length];
				System.arraycopy(tempData, 0, data, 0, tempData.length);
				System.arraycopy(data2, 0, data, tempData.length, data2.length);
				ocConnection.send((short)10, message, requestID, data, true, true);
			}
		}

		/**
		 * Loads user settings.   They will be populated as:
		 * ID = IPAddressesTestDefault   all other keys are appended to it.
		 * 	IPAddressSize - the size or number of addresses
		 *  IPAddress0 - the ip address / port starting with 0
		 *  IPAddressTest0 - did the test fail or pass
		 */
		private static SettingsData loadLayout()
		{
			SettingsData settingsData = null;
			SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
			if (setColl != null)
			{
				// Settings live under IPAddressesTestDefault in collection 0 and are created when
				// absent.
				settingsData = setColl.get(WINDOW_ID + DEFAULT_ID);
				if (settingsData == null)
				{
					settingsData = SettingsData.createSettings(0, WINDOW_ID + DEFAULT_ID, true);
				}
			}

			return settingsData;
		}

		/**
		 * Writes the address and result to user settings for System Alert window
		 * @param layout
		 */
		private void saveLayout(SettingsData layout)
		{
			// A fresh Properties drops entries left by an earlier, longer list before the new ones
			// are written.
			Properties properties = new Properties();
			layout.setProperties(properties);
			String layoutName = WINDOW_ID + DEFAULT_ID;

			// Store the size of the map in the settings
			int numAddresses = addressMap.size();
			layout.put(layoutName + IP_SIZE, Integer.toString(numAddresses));

			// Now, write the value of the address and its test result
			int i = 0;
			// Numbering follows HashMap iteration order, not the server's order, and a duplicate
			// address appears only once.
			for (Map.Entry<String, Boolean> entry: addressMap.entrySet())
			{
				String flag;
				if (entry.getValue())
				{
					flag = "passed";
				}
				else
				{
					flag = "failed";
				}
				layout.put(layoutName + IP_NAME + Integer.toString(i), entry.getKey());
				layout.put(layoutName + IP_TEST + Integer.toString(i), flag);
				i = i + 1;
			}

			UserData.getMasterUser().saveSetting(layout);
		}
	}

	/**
	 * Stays false from RunTest until the worker thread has saved its results.
	 */
	public static boolean getTestComplete()
	{
		return testComplete;
	}
}

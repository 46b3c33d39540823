/*
 * Runs a loopback-only socket listener on its own thread that opens windows from request lines
 * starting with "GET /openwindow/ows?". The constructor registers the instance as a URL-launch
 * listener on the master user and binds the socket, and run() then accepts connections and hands
 * each one to a ProcessConnectionThread. That thread reads only the first line, sends a short
 * plain-text reply, closes the socket and, when the line has the prefix, passes the text after it
 * to LaunchWindowFromURL. Launch strings that arrive through the listener callback go down the
 * same LaunchWindowFromURL path.
 */
package com.rentazo.fa.view.launchwindow;

import com.google.common.io.LineReader;
import com.rentazo.fa.data.LaunchWindowFromURLListener;
import com.rentazo.fa.data.UserData;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class LaunchWindowServer extends Thread implements LaunchWindowFromURLListener {
	private final String GET_STRING = "GET /openwindow/ows?";

	private final int port;
	private ServerSocket serverSocket;
	private boolean stop = false;

	public LaunchWindowServer(int port) {
		this.port = port;
		init();
	}

	private void init() {
		try {
			UserData.getMasterUser().addLaunchWindowFromURLListener(this);
			// Binding to the loopback address means only local processes can connect, and a
			// backlog of 0 makes ServerSocket use its default queue length.
			serverSocket = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());

		} catch (IOException e) {
			e.printStackTrace();
			// With stop set here, run() returns at once instead of calling accept on a socket that
			// was never bound.
			stop = true;
		}
	}

	public void run() {
		while (!stop) {
			try {
				Socket socket = serverSocket.accept();
				Thread clientThread = new ProcessConnectionThread(socket);
				clientThread.start();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	class ProcessConnectionThread extends Thread {
		private Socket socket;

		public ProcessConnectionThread(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				processConnection(socket);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void processConnection(Socket socket) throws IOException {
		System.out.println("processConnection");

		InputStream inputStream = socket.getInputStream();
		BufferedInputStream bais = new BufferedInputStream(inputStream);
		InputStreamReader isr = new InputStreamReader(bais);
		LineReader reader = new LineReader(isr);
		String line;
		String getLine = null;
		
		//read the first line
		try {
			line = reader.readLine();
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		if ((line != null) && (line.startsWith(GET_STRING))) {
			getLine = line;
		}

		if (getLine != null) {
			// The reply is sent and the socket closed before the window is launched, so the client
			// never waits on the launch.
			send(socket, "Sent");
			
			// Process the Get statement
			processGet(getLine);

		} else {
			send(socket, "Request not found");
		}
	}

	private void processGet(String getLine) {
		int startIndex = getLine.indexOf("GET /openwindow/ows?");
		if (startIndex != -1) {
			int endIndex = getLine.indexOf(" HTTP");
			if (endIndex == -1) {
				endIndex = getLine.length();
			}

			// For "GET /openwindow/ows?id=3 HTTP/1.1" the text runs from just after the prefix to
			// just before " HTTP", giving "id=3", and with no " HTTP" it runs to the end of the
			// line.
			String requestString = getLine.substring( startIndex + GET_STRING.length(), endIndex);
			LaunchWindowFromURL launch = new LaunchWindowFromURL(requestString);
			launch.launchWindow();
		}
	}

	private void send(Socket socket, String message) throws IOException {
		OutputStream out = socket.getOutputStream();
		OutputStreamWriter writer = new OutputStreamWriter(out);

		writer.write(message);
		writer.flush();
		socket.close();
	}

	public static void main(String[] args) {
		LaunchWindowServer server = new LaunchWindowServer(5702);

		server.start();
	}

	@Override
	public void doLaunchWindowFromURLListener(String launchString) {
		LaunchWindowFromURL launch = new LaunchWindowFromURL(launchString);
		launch.launchWindow();
	}

}

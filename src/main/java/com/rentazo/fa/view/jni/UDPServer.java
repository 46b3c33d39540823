package com.rentazo.fa.view.jni;

import com.rentazo.fa.view.OpenWindowActionListener;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.DatagramChannel;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;

/**
 * Title: UdpServer. Description: This is a Datagram socket Server which uses java NIO. Received
 *              messages are passed on to open the matching window.
 */
public class UDPServer
{
    private final static int MAX_SIZE = 1024;
    private DatagramChannel sendChannel;
    private InetSocketAddress sa;

    /**
     * Creates a new UdpServer object.
     * 
     * @param readPort the UDP port on which the server listens for messages, 0 to disable
     * @param writePort the UDP port to which messages are sent, 0 to disable
     */
    public UDPServer(int readPort, int writePort)
    {
        InetAddress iNetAdd = null;
        try
        {
            iNetAdd = InetAddress.getLocalHost();
        }
        catch (UnknownHostException uhe)
        {
            uhe.printStackTrace();
        }

        if (writePort != 0)
        {
            try
            {
                StringOut.println("UDPServer Write port: " + writePort);
                this.sendChannel = DatagramChannel.open();
                this.sa = new InetSocketAddress(iNetAdd, writePort);
                // Connect the send channel to the write port
                this.sendChannel.socket().connect(sa);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                if (this.sendChannel != null)
                {
                    try
                    {
                        this.sendChannel.close();
                    }
                    catch (IOException ce)
                    {
                        ce.printStackTrace();
                    }
                    this.sendChannel = null;
                }
            }
        }
        else
        {
            StringOut.println("UDPServer Write port is disabled.");
        }

        if (readPort != 0)
        {
            try
            {
                SSReadThread readThread = new SSReadThread(iNetAdd, readPort);
                readThread.start();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            System.out.println("UDPServer Read port is disabled.");
        }
    }

    /**
     * Sends text to the UDP client.
     * 
     * @param msg String message to send
     */
    private void sendMessage(String msg)
    {
        System.out.println("sendMessage called with msg=" + msg);
        if (this.sendChannel == null)
        {
            return;
        }
        StringBuffer sb = new StringBuffer(msg);

        ByteBuffer sendBuffer = ByteBuffer.wrap(sb.toString().getBytes());
        sendBuffer.order(ByteOrder.LITTLE_ENDIAN);

        try
        {
            this.sendChannel.send(sendBuffer, sa);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches the message received from a UDP client.
     * 
     * @param buffer byte buffer holding the received message
     */
    private void receiveMessage(ByteBuffer buffer)
    {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        String receivedMessage = new String(bytes);
        System.out.println("UDPServer.receiveMessage: received: " + receivedMessage);

        OpenWindowActionListener oal = new OpenWindowActionListener();
        oal.openWindow(receivedMessage, 16);
    }

    /**
     * Inner class responsible for running the socket thread.
     */
    class SSReadThread extends Thread
    {
        private boolean stopping = false;
        private DatagramChannel channel;
        private ByteBuffer receiveBuffer = ByteBuffer.allocate(MAX_SIZE);

        /**
         * Creates a new ReadThread object.
         * 
         */
        public SSReadThread(InetAddress iNetAdd, int readPort) throws IOException
        {
            super("UDPServer.SSReadThread");
            StringOut.println("UDPServer.SSReadThread: addr=" + iNetAdd + ", port=" + readPort);
            this.channel = DatagramChannel.open();
            SocketAddress sa = new InetSocketAddress(iNetAdd, readPort);
            DatagramSocket theSocket = this.channel.socket();
            theSocket.bind(sa);
            this.channel.configureBlocking(true);
        }

        /**
         * Receives messages until an error occurs.
         */
        @Override
        public void run()
        {
            while (!stopping)
            {
                try
                {
                    // Block until a message is received.
                    receiveBuffer.clear();
                    SocketAddress sa = channel.receive(receiveBuffer);

                    if (sa == null)
                    {
                        // No incoming message
                        continue;
                    }

                    // Only a sender on this machine, such as the jump list's UDPClient, may open windows
                    InetAddress sender = ((InetSocketAddress) sa).getAddress();
                    if (!sender.isLoopbackAddress() && NetworkInterface.getByInetAddress(sender) == null)
                    {
                        continue;
                    }

                    // Flip buffer from "writing" to "reading"
                    receiveBuffer.flip();
                    
                    // Send received message to handler
                    receiveMessage(receiveBuffer);
                }
                catch (Exception e)
                {
                    stopping = true;
                    e.printStackTrace();
                }
            } // while
            try
            {
                channel.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void main(String[] args) throws Exception
    {
        System.out.println("UDPServer main()");
        final UDPServer server = new UDPServer(5701, 5701);

        JFrame f = new JFrame("UDPServer Test");
        JButton sendButton = new JButton("send upd message");
        sendButton.addActionListener(new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                server.sendMessage("Java hello world");
            }
        });
        f.getContentPane().add(sendButton);
        f.setSize(400, 400);
        f.setVisible(true);
    }

}

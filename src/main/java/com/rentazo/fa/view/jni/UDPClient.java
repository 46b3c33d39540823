/*
 * Runs as a separate program with a message argument: it opens a UDP channel to JNI_PORT on the
 * local host and sends the message once. setupPort must run before sendMessage. If setup leaves
 * the channel or address null, sendMessage returns without sending.
 */
package com.rentazo.fa.view.jni;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.DatagramChannel;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Sends its first command-line argument as a UDP datagram to JNI_PORT
 * on the local host.
 */

public class UDPClient {
    public static final int JNI_PORT = 5701;
    private final static boolean SHOW_GUI_GIT = false;
    private static DatagramChannel sendChannel;
    private static InetSocketAddress sa;

    public static void main(String[] args) {
        String sendMsg = "UDPClient did NOT send correct info.";
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(new JLabel("UDPClient: Below are the args..."));
        // Only the first argument is sent. A missing or null first argument sends the fallback
        // text instead.
        if (args != null && args.length > 0 && args[0] != null) {
            sendMsg = args[0];
            for (int ii = 0; ii < args.length; ii++) {
                panel.add(new JLabel("args"+ii+"="+args[ii]));
            }
         }
        JLabel message = new JLabel();

        setupPort();
        sendMessage(sendMsg);
        message.setText("Message Sent=" + sendMsg);
    }

    private static void setupPort() {
         // Exceptions are printed, not rethrown. If opening the channel or resolving the host
         // fails, sendChannel or sa stays null.
         try
         {
            InetAddress address = InetAddress.getLocalHost();
            sendChannel = DatagramChannel.open();
            sa = new InetSocketAddress(address, JNI_PORT);
            sendChannel.socket().connect(sa);
         }
         catch(Exception ex) {
             ex.printStackTrace();
         }
    }

    private static void sendMessage(String msg) {
        StringBuffer buffer = new StringBuffer(msg);
        // The bytes come from the platform default charset, so the receiver must decode with the
        // same one.
        ByteBuffer sendBuffer = ByteBuffer.wrap(buffer.toString().getBytes());

        sendBuffer.order(ByteOrder.LITTLE_ENDIAN);
        if (sendChannel == null || sa == null) {
            return;
        }
        try {
            sendChannel.send(sendBuffer, sa);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}

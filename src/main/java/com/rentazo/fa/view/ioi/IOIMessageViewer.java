/*
 * Shows one IOI message in its own window as scrolling text, headed by the message's hashCode and
 * followed by its toString output.
 */
package com.rentazo.fa.view.ioi;

import com.rentazo.fa.data.ioi.message.IOIMessage;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class IOIMessageViewer extends JFrame {

    private IOIMessage ioiMessage;

    public IOIMessageViewer(IOIMessage ioiMessage) {
        super();
        // Each viewer is a new frame, disposed when closed.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.ioiMessage = ioiMessage;
        initComponents();
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        JTextArea textArea = new JTextArea("--Object ID--" + ioiMessage.hashCode());
        textArea.append(ioiMessage.toString());
        JScrollPane scrollPane = new JScrollPane(textArea);
        add(scrollPane, BorderLayout.CENTER);
        setSize(640, 480);
    }
}

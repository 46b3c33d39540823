/*
 * Fills a read-only monospaced text area with the subscriber's dump at construction, then serves
 * as that subscriber's debug listener until close removes it. Each action event replaces the whole
 * text with a fresh dump, not an appended one.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.data.syntheticSymbol.multileg.DOBSubscriber;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Debug panel showing the dump of a depth-of-book subscriber, refreshed on each action event.
 */
public class DebugPanelDepthOfBook extends JPanel implements ActionListener {
    
    DOBSubscriber sub;
    JTextArea txt = new JTextArea(25, 70); 
    
    public DebugPanelDepthOfBook(DOBSubscriber sub) {
        this.sub = sub;
        txt.setFont(new Font("Courier", Font.PLAIN, 11));
        txt.setEditable(false);
        txt.setText(sub.dump());
        setLayout(new BorderLayout());
        add(new JScrollPane(txt), BorderLayout.CENTER);
        sub.setDebugListener(this);
    }
    
    public void close() {
        sub.removeDebugListener();
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // The text update is queued onto the Swing thread, and dump is called when the task runs
        // rather than when the event fires.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                txt.setText(sub.dump());
            }
        });
    }

}

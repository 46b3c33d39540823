/*
 * Shows a spread's debug text in a read-only monospaced text area and replaces it each time the
 * spread calls back through actionPerformed. The constructor sets the spread's trace flag,
 * registers this panel as its debug listener and then asks the spread's handler to recalculate,
 * while the checkbox copies its state into the spread's pause flag. close() must come last,
 * because it clears the spread field that actionPerformed reads.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * displays multi-leg spread debug data in text format
 * 
 */
public class DebugPanelShowSpreadCalculations extends JPanel implements ActionListener
{

    private MultiLegSpread spread;
    private JTextArea txt = new JTextArea(25, 120);

    private JCheckBox pauseCheckBox = new JCheckBox("Pause Calculations");

    public DebugPanelShowSpreadCalculations(MultiLegSpread spread)
    {
        this.spread = spread;
        this.spread.trace = true;
        txt.setFont(new Font("Monospaced", Font.PLAIN, 11));
        txt.setEditable(false);
        txt.setText(spread.debugText);
        setLayout(new BorderLayout());
        add(new JScrollPane(txt), BorderLayout.CENTER);

        JPanel south = new JPanel(new FlowLayout(FlowLayout.CENTER));
        south.add(pauseCheckBox);
        add(south, BorderLayout.SOUTH);

        // The listener is registered before the recalculation below, so an update raised by that
        // calculation can reach actionPerformed.
        spread.setDebugListener(this);
        spread.getHandler().calculateSyntheticSymbolDataAttributes(spread);

        pauseCheckBox.addActionListener(e -> {
            spread.pauseCalc = pauseCheckBox.isSelected();
        });
    }

    public void close()
    {
        spread.removeDebugListener();
        spread = null;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Replaces the whole text with the spread's current debugText rather than appending to it.
        txt.setText(spread.debugText);
    }
}

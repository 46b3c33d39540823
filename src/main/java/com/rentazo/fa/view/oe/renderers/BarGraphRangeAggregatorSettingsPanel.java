/*
 * Builds a Swing panel that lets the user pick either the table-derived min/max or typed bounds
 * for a bar-graph column, and runs it in a modal OK/Cancel loop. The constructor reads the
 * renderer's aggregator and preselects a radio button by comparing its current min/max with the
 * table values. It also wires the manual option to enable the text fields. showSettingsDialog
 * refills the fields from the aggregator on each pass and writes the chosen bounds back on OK,
 * repainting the renderer's table when one is set. A parse failure re-shows the dialog; any other
 * answer ends the loop with no change.
 */
package com.rentazo.fa.view.oe.renderers;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Displays the dialog used by the user to adjust the
 * min/max values for a {@link BarGraphRangeAggregator}
 */
class BarGraphRangeAggregatorSettingsPanel extends JPanel {
    /**
     * Renderer being edited; its table is the dialog parent and is repainted after a change.
     */
    BarGraphCellRenderer renderer;
    /**
     * Aggregator shared with the renderer; showSettingsDialog writes min, max and isTableValues
     * straight into it.
     */
    BarGraphRangeAggregator agg;
    JRadioButton cbxUseTableRange = new JRadioButton("Use min/max values from table");
    JRadioButton cbxUseValues = new JRadioButton("Use the following min/max values:");
    JTextField txtMin = new JTextField(3);
    JTextField txtMax = new JTextField(3);

    /**
     * Draw the graphical panel
     * @param parent The renderer whose aggregator is being edited
     */
    @SuppressWarnings("boxing")
	public BarGraphRangeAggregatorSettingsPanel(final BarGraphCellRenderer parent){
        renderer=parent;
        agg = parent.aggregator;
        // Grouping makes the two radio buttons mutually exclusive, so exactly one choice is read
        // on OK.
        ButtonGroup bg = new ButtonGroup();
        bg.add(cbxUseTableRange);
        bg.add(cbxUseValues);
        boolean isTableValues=true;
        // Manual mode is inferred when either bound differs from its table value, e.g. tableMin 0
        // with min 5 selects the manual option; isTableValues is not read here.
        if (agg.tableMin!=agg.min ||
                agg.tableMax!=agg.max) {
            isTableValues=false;
        }
        cbxUseTableRange.setSelected(isTableValues);
        cbxUseValues.setSelected(!isTableValues);
        txtMin.setEnabled(!isTableValues);
        txtMax.setEnabled(!isTableValues);
        JPanel p1 = new JPanel(new GridLayout(2,2));
        p1.add(new JLabel("Min:"));
        // Read-only labels show the table range, formatted with the renderer's formatter.
        p1.add(new JLabel(parent.formatter.format(agg.tableMin)));

        p1.add(new JLabel("Max:"));
        p1.add(new JLabel(parent.formatter.format(agg.tableMax)));
        p1.setBorder(BorderFactory.createEtchedBorder());

        JPanel p2 = new JPanel(new GridLayout(2,2));
        p2.add(new JLabel("Min:"));
        p2.add(txtMin);

        p2.add(new JLabel("Max:"));
        p2.add(txtMax);
        p2.setBorder(BorderFactory.createEtchedBorder());
        JPanel p3 = new JPanel(new BorderLayout());
        p3.add(cbxUseTableRange,BorderLayout.NORTH);
        p3.add(p1,BorderLayout.CENTER);
        JPanel p4 = new JPanel(new BorderLayout());
        p4.add(cbxUseValues,BorderLayout.NORTH);
        p4.add(p2,BorderLayout.CENTER);
        setLayout(new GridLayout(2,1));
        add(p3);
        add(p4);

        // put listener on
        cbxUseValues.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                txtMin.setEnabled(cbxUseValues.isSelected());
                txtMax.setEnabled(cbxUseValues.isSelected());
            }
        });
    }
    /**
     * Display the settings dialog for a {@link BarGraphCellRenderer}
     * @param renderer The current {@link BarGraphCellRenderer} being used
     * to render the current cell
     */
    public static void showSettingsDialog(BarGraphCellRenderer renderer) {
        BarGraphRangeAggregatorSettingsPanel p = new BarGraphRangeAggregatorSettingsPanel(renderer);
        boolean ok=false;
        // Loops until OK with parseable input or any other answer; a parse error keeps the dialog
        // open.
        while (!ok) {
            // Fields are reset from the aggregator on every pass, so after a parse error the typed
            // text is replaced by the current bounds.
            p.txtMin.setText(renderer.formatter.format(p.agg.min));
            p.txtMax.setText(renderer.formatter.format(p.agg.max));
            // With null options, OK returns 0; Cancel or closing the window returns another value
            // and is treated as a cancel.
            int answer = JOptionPane.showOptionDialog(p.renderer.table,
                    p,
                    "Min/Max for Column",JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE,
                    null,null,null);
            if (answer==0) {
                if (p.cbxUseTableRange.isSelected()) {
                    p.agg.isTableValues=true;
                    p.agg.min = p.agg.tableMin;
                    p.agg.max = p.agg.tableMax;
                    ok=true;
                    // The table may be null, so repaint only when one is attached.
                    if (p.renderer.table!=null) {
                        p.renderer.table.repaint();
                    }
                }
                else {
                    // use values
                    try {
                        // Both values are parsed before any aggregator field changes, so a bad max
                        // leaves min unchanged as well.
                        double min=renderer.formatter.parse(p.txtMin.getText()).doubleValue();
                        double max=renderer.formatter.parse(p.txtMax.getText()).doubleValue();
                        p.agg.isTableValues=false;
                        p.agg.min=min;
                        p.agg.max=max;
                        ok=true;
                        if (p.renderer.table!=null) {
                            p.renderer.table.repaint();
                        }
                    }
                    catch (ParseException nfe) {
                        JOptionPane.showMessageDialog(p.renderer.table, "Please enter numbers");
                    }
                }
            }
            else {
                ok=true; // looks like a cancel ... take it
            }
        }
    }
}

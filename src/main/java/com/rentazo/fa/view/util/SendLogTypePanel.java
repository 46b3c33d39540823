/*
 * Builds one check box for each log type name from LogType.getLogTypes(), all selected at first,
 * and lays them out four per row below a SELECT ALL box and, optionally, a RESET DEFAULT box. The
 * caller reads the choice back either as a list of names or as one comma-joined string. SELECT ALL
 * copies its own state to every type box. RESET DEFAULT disables or re-enables the type boxes
 * through setCbxsEnabled, and isReset reports its state.
 */
package com.rentazo.fa.view.util;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.log.cache.LogType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class SendLogTypePanel extends JPanel
{
    private final Set<String> strSet = LogType.getLogTypes();
    /**
     * The check boxes are made in this array's order, which is the set's iteration order, so that
     * order decides where each box appears in the grid.
     */
    private final String[] strArray = strSet.toArray(new String[0]);
    private CellConstraints cell = new CellConstraints();

    List<JCheckBox> cbxs = new ArrayList<JCheckBox>();

    JCheckBox cbxSlctAll = new JCheckBox("SELECT ALL");
    JCheckBox cbxReset = new JCheckBox("RESET DEFAULT");


    public SendLogTypePanel()
    {
        // By default the panel gets the "Log Types" titled border and has no RESET DEFAULT box.
        this(true, false);
    }

    public SendLogTypePanel(boolean addTitle, boolean addReset)
    {
        int count = strSet.size();

        // Type boxes sit in columns 2, 4, 6 and 8. The five starting rows hold the header boxes in
        // row 2; the box rows are appended below by the loop further down.
        FormLayout layout = new FormLayout(
                "5dlu, pref, 10dlu," +
                        " left:pref, 10dlu," +
                        " left:pref, 10dlu," +
                        " left:pref, 5dlu:grow",
                "2dlu, pref, 3dlu, pref, 1dlu");

        JPanel panel = this;
        panel.setLayout(layout);

        // Add all the checkBoxes
        for(int i = 0; i < count; i++)
        {
            JCheckBox checkbox = new JCheckBox(strArray[i]);
            checkbox.setSelected(true);
            cbxs.add(checkbox);
        }

        // row starts at 4 and is raised by 2 before the first box is placed, so the first box row
        // is 6, and row - 2 here puts the header boxes in row 2.
        int row = 4;
        int col = 2;

        cbxSlctAll.setSelected(true);

        cbxSlctAll.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                selectAll();
            }});

        panel.add(cbxSlctAll, cell.xy(col, row - 2));
        if(addReset)
        {
            panel.add(cbxReset, cell.xy(col + 2, row - 2));

            cbxReset.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e)
                {
                    // A checked reset box disables the type boxes and SELECT ALL. doReset is
                    // false, so the reset box itself stays enabled and can be unchecked again.
                    setCbxsEnabled(!cbxReset.isSelected(), false);
                }});
        }


        // Four checkboxes per row, each row followed by a spacer row
        for(int i = 0; i < count; i++)
        {
            // Every fourth box starts a new row pair (pref, then 1dlu) and returns to column 2.
            // For example, six types put boxes 0 to 3 in row 6 and boxes 4 and 5 in row 8, columns
            // 2 and 4.
            if(i % 4 == 0)
            {
                layout.appendRow(RowSpec.decode("pref"));
                row += 2;

                col = 2;

                layout.appendRow(RowSpec.decode("1dlu"));
            }

            panel.add(cbxs.get(i), cell.xy(col, row));
            col += 2;
        }

        layout.appendRow(RowSpec.decode("4dlu"));

        if(addTitle) panel.setBorder(ViewDefaults.getTitleBorder("Log Types"));
    }

    private void selectAll()
    {
        // Only the SELECT ALL box's own new state counts; checking single type boxes by hand never
        // changes SELECT ALL.
        boolean isSelectAll = cbxSlctAll.isSelected();

        for(int i = 0; i < cbxs.size(); i++)
        {
            cbxs.get(i).setSelected(isSelectAll);
        }
    }

    public boolean isReset()
    {
        return cbxReset.isSelected();
    }

    public String getSelectedAsString()
    {
        StringBuilder retval = new StringBuilder();

        int count = cbxs.size();

        for(int i = 0; i < count; i++)
        {
            JCheckBox checkbox = cbxs.get(i);
            if(checkbox.isSelected())
            {
                retval.append(checkbox.getText()).append(",");
            }

        }

        // Each selected name is followed by a comma, so "A,B," becomes "A,B". When nothing is
        // selected the result is the empty string.
        if(retval.length() > 0)
        {
            retval.deleteCharAt(retval.lastIndexOf(","));
        }

        return retval.toString();
    }

    public ArrayList<String> getSelected()
    {
        ArrayList<String> retval = new ArrayList<String>();

        int count = cbxs.size();

        for(int i = 0; i < count; i++)
        {
            JCheckBox checkbox = cbxs.get(i);
            if(checkbox.isSelected())
            {
                retval.add(checkbox.getText());
            }
        }

        return retval;
    }

    public void setCbxsEnabled(boolean value)
    {
        setCbxsEnabled(value, true);
    }

    /**
     * doReset decides whether the RESET DEFAULT box also follows value; SELECT ALL always follows
     * it.
     */
    public void setCbxsEnabled(boolean value, boolean doReset)
    {
        int count = cbxs.size();

        for(int i = 0; i < count; i++)
        {
            JCheckBox checkbox = cbxs.get(i);
            checkbox.setEnabled(value);
        }

        if(doReset) cbxReset.setEnabled(value);
        cbxSlctAll.setEnabled(value);
    }
}

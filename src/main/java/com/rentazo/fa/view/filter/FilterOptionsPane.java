/*
 * Builds an options form for a filter window with three rows: how many top symbols to show, the
 * autocycle period in seconds, and an optional group choice. The constructor stores the given
 * values, clamps them with validateVariables and then lays out the widgets. Edits stay in the
 * widgets until updateVariables copies them into the fields, and only getAutocycleSeconds triggers
 * that publicly, so call it before getNumSymbols and getGroupList to read current edits.
 */
package com.rentazo.fa.view.filter;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.qw.GroupListCB;
import com.rentazo.fa.view.qw.QWOMaximumNumRowsListener;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class FilterOptionsPane extends View implements ActionListener, QWOMaximumNumRowsListener {

    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static final String EXCHANGE_LABEL = theStringBundle.getString("FOD_Exchange_Label");
    protected static final String SHOW_TOP_STRING = theStringBundle.getString("FOD_Show_Top_Label");
    protected static final String SYMBOL_STRING = theStringBundle.getString("FOD_Symbols_Label");
    protected static final String SYMBOL_STRING1 = theStringBundle.getString("FOD_Symbols_Label1");
    protected static final String NSYE_STRING = theStringBundle.getString("FOD_NSYE_String");
    protected static final String NASDAQ_STRING = theStringBundle.getString("FOD_Nasdaq_String");
    protected static final String AMEX_STRING = theStringBundle.getString("FOD_AMEX_String");
    protected static final String GROUP_STRING = theStringBundle.getString("FOD_Group_String");
    protected static final String AUTOCYCLE_PERIOD_STRING = theStringBundle.getString("FOD_AutocyclePeriod");
    protected static final String SECONDS_STRING = theStringBundle.getString("FOD_Seconds");

    /**
     * Read from the JVM system property overrideMaxSymbols; when true the constructor never sets
     * the row cap, so maxNumRows stays 0 unless setMaxNumOfRows sets it, and the prompt omits the
     * cap.
     */
    private static final boolean overrideMaxSymbols = Boolean.getBoolean("overrideMaxSymbols");

    protected JTextField numSymbolsTF;
    protected JSpinner autocycleSecondsSpinner = new JSpinner();
    protected JCheckBox groupCB;
    protected GroupListCB groupListPane;

    protected int numSymbols;
    protected String groupList;
    protected JLabel symbolsLabel;

    protected int maxNumRows,
            autocycleSeconds;

    public FilterOptionsPane(int inNumSymbols,
                             String inGroupList,
                             int inMaxNumRows,
                             int inAutocycleSeconds) {

        numSymbols = inNumSymbols;
        groupList = inGroupList;

        if (!overrideMaxSymbols) {
            maxNumRows = inMaxNumRows;
        }
        autocycleSeconds = inAutocycleSeconds;

        validateVariables();

        setupPanels();
    }

    /**
     * Clamps the fields in place: a negative count, or one above a positive cap, becomes
     * maxNumRows, so 150 with a cap of 100 gives 100, while a cap of 0 leaves 150 alone and turns
     * -5 into 0; a period below 3, such as 1, becomes 3.
     */
    protected void validateVariables() {
        if (numSymbols < 0 || (numSymbols > maxNumRows && maxNumRows > 0)) {
            numSymbols = maxNumRows;
        }
        if (autocycleSeconds < 3) {
            autocycleSeconds = 3;
        }
    }

    protected void setupPanels() {
        JLabel showTopLabel = new JLabel(SHOW_TOP_STRING);
        numSymbolsTF = new JTextField(4);
        numSymbolsTF.setText(Integer.toString(numSymbols));
        symbolsLabel = new JLabel();
        setNumSymbolPromt();
        JPanel topSymbolsPanel = new JPanel();
        topSymbolsPanel.add(showTopLabel);
        topSymbolsPanel.add(numSymbolsTF);
        topSymbolsPanel.add(symbolsLabel);

        JPanel autocycleDelayPanel = new JPanel();
        JLabel autocycleDelayLabel = new JLabel(AUTOCYCLE_PERIOD_STRING);
        JLabel autocycleSecondsLabel = new JLabel(" " + SECONDS_STRING);
        // The initial value must lie within 3 to 99999 or the model constructor throws
        // IllegalArgumentException; validateVariables raises low values to 3 but does not lower
        // values above 99999.
        SpinnerNumberModel spinModel = new SpinnerNumberModel(autocycleSeconds, 3, 99999, 1);
        autocycleSecondsSpinner.setModel(spinModel);

        autocycleDelayPanel.add(autocycleDelayLabel);
        autocycleDelayPanel.add(autocycleSecondsSpinner);
        autocycleDelayPanel.add(autocycleSecondsLabel);

        JPanel groupPanel = new JPanel();
        groupCB = new JCheckBox(GROUP_STRING, false);
        groupListPane = new GroupListCB();
        groupCB.addActionListener(this);
        // Preselect the saved group and tick the box; adjustGroupList runs afterwards so the
        // combo's enabled state matches the box in both cases.
        if (groupList != null) {
            groupListPane.setSelectedItem(groupList);
            groupCB.setSelected(true);
        }

        adjustGroupList();

        groupPanel.add(groupCB);
        groupPanel.add(groupListPane);

        // All content sits in column 2 between 10px margins, in rows 2, 4 and 6 with 20px gaps;
        // the outer spacer rows share extra height 25 to 75, keeping the form nearer the top.
        setLayout(new FormLayout(
                "10px, center:default:grow, 10px",
                "10px:grow(25), default, 20px, default, 20px, default, 10px:grow(75)"));

        add(topSymbolsPanel, "2,2");
        add(autocycleDelayPanel, "2, 4");
        add(groupPanel, "2,6");
    }

    /**
     * With the override on, the prompt is SYMBOL_STRING with every opening parenthesis removed and
     * trimmed; otherwise the cap is placed between SYMBOL_STRING and SYMBOL_STRING1.
     */
    public void setNumSymbolPromt() {
        String symbolPromt = (overrideMaxSymbols) ? SYMBOL_STRING.replace("(", "").trim() : SYMBOL_STRING + maxNumRows + SYMBOL_STRING1;
        symbolsLabel.setText(symbolPromt);
    }

    public void actionPerformed(ActionEvent e) {
        String s = (e.getActionCommand());
        // A JCheckBox's action command defaults to its text, so this matches clicks on groupCB.
        if (GROUP_STRING.equals(s)) {
            adjustGroupList();
        }
    }

    private void adjustGroupList() {
        boolean enabled = groupCB.isSelected();
        groupListPane.setEnabled(enabled);
    }

    protected void updateVariables() {
        String numSymsString = numSymbolsTF.getText();
        // Unparseable text keeps the previous count; parsed values are clamped again.
        try {
            numSymbols = Util.parseInt(numSymsString);
            validateVariables();
        } catch (NumberFormatException de) {}

        if (groupCB.isSelected()) {
            groupList = (String) groupListPane.getSelectedItem();
        } else {
            groupList = null;
        }
        autocycleSeconds = (Integer) autocycleSecondsSpinner.getValue();
    }

    public int getAutocycleSeconds() {
        updateVariables();
        return autocycleSeconds;
    }

    public int getNumSymbols() {
        return numSymbols;
    }

    public String getGroupList() {
        return groupList;
    }

    /**
     * Updates only the cap and prompt; numSymbols and the text field are clamped at the next
     * validateVariables.
     */
    public void setMaxNumOfRows(int inMaxNumOfRows) {
        maxNumRows = inMaxNumOfRows;
        setNumSymbolPromt();
    }

}

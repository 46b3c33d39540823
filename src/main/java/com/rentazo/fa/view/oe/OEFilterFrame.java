/*
 * Dialog that edits an OEFilterData used to narrow orders and executions by symbol, reference ID
 * and username. The constructor only stores the data object, and initComponents must be called
 * afterwards to build the layout and attach the listeners. When the window opens, windowOpened
 * copies the stored data into the controls through setFilterData. OK writes the edited values back
 * into that same object through getFilterData and hides the dialog, while Cancel only hides it.
 * The two symbol radios and the disable checkbox decide which text fields can be edited.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEFilterData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.DoneAwayLangBundle;
import com.rentazo.fa.view.NiDialog;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * This frame is used to create a filter which is applied to orders and executions. It is used
 * to quickly find specific trades among all the trades in the blotter, for example by symbol,
 * reference ID or username.
 */

public class OEFilterFrame extends NiDialog implements WindowListener {
    // this is used to load the labels for display from a resource file that can be localized.
    protected final static ResourceHandler doneAwayBundle = Resource.getResource(DoneAwayLangBundle.class);

    /**
     * Second localized bundle, looked up by name and location identifier. The title, username
     * label, linked-symbol radio, disable checkbox and the OK and Cancel texts come from it, while
     * the symbol radio label comes from doneAwayBundle.
     */
    protected static ResourceHandler stringBundle =
        ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());


    /**
     * Gap in pixels used by the BorderLayout and GridLayout spacing between the sub-panels.
     */
    final static int borderWidth = 4;

    // Visual Components
    // main panel holding all the sub panels
    private final JPanel mainPanel = new JPanel();

    // the actual settings for the fields in the pnl
    private final JPanel settingsPanel = new JPanel();
    private final JPanel topPanel = new JPanel();
    private final JPanel middlePanel = new JPanel();
    private final JPanel symbolPanel = new JPanel();
    private final JPanel refIDPanel = new JPanel();
    private final JPanel userNamePanel = new JPanel();
    /**
     * Selecting this radio filters by the typed symbol and enables symbolText. It shares
     * buttonGroup with linkSymbolRadio, so at most one of the two is selected.
     */
    private final JRadioButton symbolRadio = new JRadioButton(doneAwayBundle.getString("DoneAway_Symbol"));
    private final JTextField symbolText = new JTextField();
    private final JLabel refIDLabel = new JLabel("Ref. ID:");
    private final JTextField refIDText = new JTextField();
    private final JLabel usernameLabel = new JLabel(stringBundle.getString("FilterFrame_Username"));
    private final JTextField usernameText = new JTextField();
    /**
     * Selecting linked symbol clears and disables symbolText, so a typed symbol is dropped and
     * getFilterData sees an empty symbol.
     */
    private final JRadioButton linkSymbolRadio = new JRadioButton(stringBundle.getString("FilterFrame_LinkedSymbol"));

    // panel to hold the checkbox so that it stays in the left panel
    private final JPanel filterDisablePanel = new JPanel();
    /**
     * When checked, enableAllFields(false) greys out every filter control; getFilterData stores
     * the checked state in the filter data.
     */
    private final JCheckBox filterDisableCheckbox = new JCheckBox(stringBundle.getString("FilterFrame_DisableFilter"));

    private final JPanel buttonPanel = new JPanel();  // panel to hold all the buttons
    private final JButton jbOK = new JButton(stringBundle.getString("OK_Str"));
    private final JButton jbCancel = new JButton(stringBundle.getString("Cancel_Str"));

    private final ButtonGroup buttonGroup = new ButtonGroup();
    /**
     * Outer padding of 4 pixels on the top, left and right and none at the bottom, applied to
     * mainPanel.
     */
    private final EmptyBorder emptyBorder = new EmptyBorder(4, 4, 0, 4);


    // The actual Filter Data being changed by this frame
    OEFilterData oeFilterData = null;

    /**
     * Only keeps a reference to filterData; no controls are filled or laid out here, so
     * initComponents must run before the dialog is shown.
     */
    public OEFilterFrame(Container parent, OEFilterData filterData) {
        super(parent, stringBundle.getString("FilterFrame_Title"), true);
        oeFilterData = filterData;
    }


    public void initComponents() throws Exception {
        // Registers this dialog's own WindowListener methods. Of these only windowOpened does
        // work: it loads oeFilterData into the fields.
        addWindowListener(this);

        getContentPane().setLayout(new BorderLayout(0, 0));

        // set up visual components
        mainPanel.setLayout(new BorderLayout(borderWidth, borderWidth)); // main panel holds everything

        mainPanel.setBorder(emptyBorder);

        // layouts
        mainPanel.add(settingsPanel, BorderLayout.NORTH);
        settingsPanel.setLayout(new BorderLayout(borderWidth, borderWidth));
        settingsPanel.add(topPanel, BorderLayout.NORTH);
        // Two equal-height rows: the symbol row (radio plus text field) and the linked-symbol
        // radio.
        topPanel.setLayout(new GridLayout(2, 1, borderWidth, borderWidth));
        topPanel.setBorder(BorderFactory.createCompoundBorder(new EtchedBorder(),
            new EmptyBorder(5, 5, 5, 5)));
        topPanel.add(symbolPanel);
        symbolPanel.setLayout(new BorderLayout());
        symbolPanel.add(symbolRadio, BorderLayout.WEST);
        symbolPanel.add(symbolText, BorderLayout.CENTER);
        topPanel.add(linkSymbolRadio);
        // Grouping makes the two radios exclusive; getFilterData reads the choice back through
        // linkSymbolRadio.isSelected().
        buttonGroup.add(symbolRadio);
        buttonGroup.add(linkSymbolRadio);

        settingsPanel.add(middlePanel, BorderLayout.SOUTH);
        middlePanel.setLayout(new GridLayout(2, 1, borderWidth, borderWidth));
        middlePanel.setBorder(BorderFactory.createCompoundBorder(new EtchedBorder(),
            new EmptyBorder(5, 5, 5, 5)));

        middlePanel.add(refIDPanel);
        refIDPanel.setLayout(new BorderLayout(borderWidth, borderWidth));
        refIDPanel.add(refIDLabel, BorderLayout.WEST);
        refIDPanel.add(refIDText, BorderLayout.CENTER);
        middlePanel.add(userNamePanel);
        userNamePanel.setLayout(new BorderLayout(borderWidth, borderWidth));
        userNamePanel.add(usernameLabel, BorderLayout.WEST);
        userNamePanel.add(usernameText, BorderLayout.CENTER);

        // bottom panel
        mainPanel.add(filterDisablePanel, BorderLayout.CENTER);
        filterDisablePanel.setLayout(new BorderLayout(0, 0));
        filterDisablePanel.add(filterDisableCheckbox, BorderLayout.WEST);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(jbOK);
        buttonPanel.add(jbCancel);

        // top component
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // size the refIDText for a typical ref ID and match the radio button heights to it
        ViewUtil.resizeField(refIDText.getFont(), refIDText, "Good Ref. ID length");
        // Take the height that resizeField gave refIDText and copy it onto the preferred sizes of
        // both radios, keeping their widths, so the rows of the two grids line up at the same
        // height.
        Dimension size = refIDText.getPreferredSize();
        int height = size.height;

        size = symbolRadio.getPreferredSize();
        size.height = height;
        symbolRadio.setPreferredSize(size);

        size = linkSymbolRadio.getPreferredSize();
        size.height = height;
        linkSymbolRadio.setPreferredSize(size);

        // Pack only after the preferred sizes above are set, otherwise the window would be sized
        // from the radios' original heights; resizing is then locked.
        pack();
        setResizable(false);

        jbOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jbOKActionPerformed(e);
            }
        });

        jbCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jbCancelActionPerformed(e);
            }
        });

        // Closing through the window frame hides and disposes the dialog, whereas OK and Cancel
        // only hide it.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                thisWindowClosing(e);
            }
        });

        linkSymbolRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                linkSymbolRadioActionPerformed(e);
            }
        });

        symbolRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                symbolRadioActionPerformed(e);
            }
        });

        filterDisableCheckbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                filterDisableCheckboxActionPerformed(e);
            }
        });
    }


    void thisWindowClosing(WindowEvent e) {
        setVisible(false);
        dispose();
    }

    public void dispose() {
        super.dispose();
    }

    public void close() {
        setVisible(false);
    }

    /**
     * Copies filterData into the controls. The radio state is set first and enableAllFields runs
     * last, so its enabled state overrides the one set by the radio handlers.
     */
    public void setFilterData(OEFilterData filterData) {

        symbolText.setText(filterData.getSymbol());
        refIDText.setText(filterData.getReferenceID());
        usernameText.setText(filterData.getUsername());

        boolean isLinked = filterData.isLinkedSymbol();
        if (isLinked) {
            linkSymbolRadio.setSelected(true);
            // Clears symbolText, so a symbol stored together with a linked filter is not shown.
            symbolLinkRadioClicked();
        } else {
            symbolRadio.setSelected(true);
            symbolClicked();
        }

        filterDisableCheckbox.setSelected(filterData.isFilterDisabled());
        enableAllFields(!filterDisableCheckbox.isSelected());
    }

    // compares any changes made in the Filter Frame to the original data and
    // makes any field changes in the filterData file.
    // @param filterData The filter fields to edit.
    // @return The filterData passed in, with any field changes saved.
    public OEFilterData getFilterData(OEFilterData filterData) {
        // check if each field has been changed, and if so, update it
        // in the filterData file.
        String oldValue = filterData.getSymbol();
        // Symbols are compared trimmed and uppercased. For example, stored "IBM" and typed " ibm "
        // give "IBM", which is equal, so nothing changes. Typed "" with stored "IBM" differs, so
        // the field is deleted, a refresh is flagged and no new symbol is set, which leaves the
        // symbol filter cleared.
        String newValue = symbolText.getText().trim().toUpperCase();
        boolean checkVal;

        if (!Util.isEqual(oldValue, newValue)) {
            // Deleting first means an emptied text box removes the old value instead of storing an
            // empty string. Any change, including clearing, sets needRefresh.
            filterData.deleteField(19);
            filterData.setNeedRefresh(true);
            if (!Util.isEmpty(newValue)) {
                filterData.setSymbol(newValue);
            }
        }

        oldValue = filterData.getReferenceID();
        // Reference ID and username are trimmed but keep their case, then follow the same
        // delete-then-set rule with their own field numbers.
        newValue = refIDText.getText().trim();

        if (!Util.isEqual(oldValue, newValue)) {
            filterData.deleteField(104);
            filterData.setNeedRefresh(true);
            if (!Util.isEmpty(newValue)) {
                filterData.setReferenceID(newValue);
            }
        }

        oldValue = filterData.getUsername();
        newValue = usernameText.getText().trim();

        if (!Util.isEqual(oldValue, newValue)) {
            filterData.deleteField(9);
            filterData.setNeedRefresh(true);
            if (!Util.isEmpty(newValue)) {
                filterData.setUsername(newValue);
            }
        }

        // Each flag is compared with the stored boolean; only a difference is written, and it
        // marks the data for refresh.
        checkVal = linkSymbolRadio.isSelected();

        if (checkVal != filterData.isLinkedSymbol()) {
            filterData.setLinkedSymbol(checkVal);
            filterData.setNeedRefresh(true);
        }

        checkVal = filterDisableCheckbox.isSelected();

        if (checkVal != filterData.isFilterDisabled()) {
            filterData.setFilterDisabled(checkVal);
            filterData.setNeedRefresh(true);
        }

        // return the updated filterData
        return filterData;

    }

    /**
     * Called by the radio's action and by setFilterData; the cleared text is what getFilterData
     * later compares.
     */
    public void symbolLinkRadioClicked() {
        symbolText.setText("");
        symbolText.setEnabled(false);
    }

    public void symbolClicked() {
        symbolText.setEnabled(true);
        // Puts the cursor in the field so the user can type a symbol right after choosing this
        // radio.
        symbolText.requestFocus();
    }

    // enables/diables all fields in frame depending on value
    public void enableAllFields(boolean doEnable) {
        // Labels are toggled as well so they grey out with their fields. Disabling also forces
        // symbolRadio on, so linkSymbolRadio then reads false and getFilterData stores a
        // non-linked symbol.
        symbolRadio.setEnabled(doEnable);
        linkSymbolRadio.setEnabled(doEnable);
        refIDLabel.setEnabled(doEnable);
        usernameLabel.setEnabled(doEnable);
        symbolText.setEnabled(doEnable);
        refIDText.setEnabled(doEnable);
        usernameText.setEnabled(doEnable);
        if (!doEnable) {
            symbolRadio.setSelected(true);
        }
    }


// WINDOW LISTENER

    public void windowClosing(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    /**
     * Invoked the first time the window is made visible; it fills the controls from oeFilterData.
     */
    public void windowOpened(WindowEvent e) {
        setFilterData(oeFilterData);
    }


    /**
     * <code>jbOKActionPerformed</code>Responds to click of OK button.
     * Saves the edited fields into the filter data and closes the dialog.
     */
    public void jbOKActionPerformed(ActionEvent e) {
        // Edits oeFilterData in place; the return value is not needed because the caller's object
        // is the one changed.
        getFilterData(oeFilterData);
        close();
    }

    /**
     * <code>jbCancelActionPerformed</code>
     *  Responds to click of cancel button.  Closes the dialog without saving.
     */
    public void jbCancelActionPerformed(ActionEvent e) {
        // Only hides the dialog; oeFilterData is left untouched because getFilterData is not
        // called.
        close();
    }

    public void linkSymbolRadioActionPerformed(ActionEvent e) {
        symbolLinkRadioClicked();
    }

    public void symbolRadioActionPerformed(ActionEvent e) {
        symbolClicked();
    }

    public void filterDisableCheckboxActionPerformed(ActionEvent e) {
        enableAllFields(!filterDisableCheckbox.isSelected());
    }


}

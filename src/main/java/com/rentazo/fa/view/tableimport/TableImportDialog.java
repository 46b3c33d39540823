/*
 * Shows a dialog where the user configures a table data import. A TableImportPane built from the
 * column definitions and input text fills the center, with OK and Cancel buttons below. Each
 * constructor adds the components before sizing, so pack measures the finished content. OK closes
 * the dialog only when the pane reports valid entries, and it records this in a flag. Callers then
 * check getOkButtonClicked and read the chosen columns, rows and starting row, all taken straight
 * from the pane.
 */
package com.rentazo.fa.view.tableimport;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public class TableImportDialog extends NDialog implements ActionListener
{
    public static ResourceHandler theStringBundle =
        ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    public static final String TITLE_STRING = theStringBundle.getString("TID_Title");
    protected static final String OK_STRING = theStringBundle.getString("OK_Str");

    protected static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");

    /**
     * Stays false when the dialog closes by Cancel or any way other than a valid OK, so callers
     * can tell an accepted import from an abandoned one.
     */
    protected boolean okButtonClicked = false;
    protected TableImportPane tableImportPane;

    private JButton okButton;
    private JButton cancelButton;

    public TableImportDialog(Container parent, TIColumnDefinitions columnDefinitions, String inData, boolean isModal)
    {
        super(parent, TITLE_STRING, false);

        this.addComponents(parent, columnDefinitions, inData);

        this.postInit();
    }

    public TableImportDialog(Container parent, TIColumnDefinitions columnDefinitions, String inData)
    {
        super(parent, TITLE_STRING, true);

        this.addComponents(parent, columnDefinitions, inData);

        this.postInit();
    }

    protected void postInit()
    {
        initFontSizeAndLocation();
    }

    protected void initFontSizeAndLocation()
    {
        View.changeFontStatic(this.getContentPane(), LAFSettings.getDialogFont());
        pack();
        setResizable(true);

        // pack has already applied the preferred size, and each dimension is then raised to a
        // scaled floor. A packed 420 by 700 keeps its height of 700 and gets its width raised to
        // ScaleUtil.deriveSize(500).
        Dimension dim = super.getSize();

        if (dim.width < ScaleUtil.deriveSize(500))
        {
            dim.width = ScaleUtil.deriveSize(500);
        }

        if (dim.height < ScaleUtil.deriveSize(640))
        {
            dim.height = ScaleUtil.deriveSize(640);
        }

        super.setSize(dim);
        setDefaultLocation(parent);
    }

    public void addComponents(Container parent, TIColumnDefinitions columnDefinitions, String inData)
    {
        // createTableImportPane already stores the pane in the field. Assigning the returned value
        // here keeps the field correct even if an override does not store it.
        this.tableImportPane = createTableImportPane(columnDefinitions, inData);

        this.okButton = new JButton(OK_STRING);
        this.cancelButton = new JButton(CANCEL_STRING);
        this.okButton.addActionListener(this);
        this.cancelButton.addActionListener(this);

        ArrayList<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(this.okButton);
        buttonList.add(this.cancelButton);

        JPanel buttonPanel = createButtonPanel(buttonList);
        installKeyboardActions(this.okButton, this.cancelButton);
        this.getContentPane().add(this.tableImportPane, BorderLayout.CENTER);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        setComponentNames();
    }

    /**
     * This method is used to set the names for all of the components.
     */

    private void setComponentNames()
    {
        this.okButton.setName("table.import.button.ok");

        this.cancelButton.setName("table.import.button.cancel");
    }

    protected TableImportPane createTableImportPane(TIColumnDefinitions columnDefinitions, String inData)
    {
        this.tableImportPane = new TableImportPane(columnDefinitions, inData);

        return this.tableImportPane;
    }

    /**
     * This method is used to decide what to do when the action is performed.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();

        // A JButton with no explicit action command reports its label text, so commands are
        // matched against the same label constants used to build the buttons. Setting a different
        // action command on either button would stop it from reaching these branches.
        if (CANCEL_STRING.equals(command))
        {
            dispose();
        }
        else if (OK_STRING.equals(command))
        {
            // On failed validation the dialog stays open and the flag stays false, so the user can
            // correct the entries.
            if (entriesAreValid())
            {
                this.okButtonClicked = true;
                dispose();
            }
        }

    }

    protected boolean entriesAreValid()
    {
        return this.tableImportPane.entriesAreValid();
    }

    public boolean getOkButtonClicked()
    {
        return this.okButtonClicked;
    }

    public TIColumnDefinitionEntry[] getSelectedColumns()
    {
        return this.tableImportPane.getSelectedColumns();
    }

    public List<String>[] getSelectedRowData()
    {
        return this.tableImportPane.getSelectedRowData();
    }

    public int getStartingRow()
    {
        return this.tableImportPane.getStartingRow();
    }
}

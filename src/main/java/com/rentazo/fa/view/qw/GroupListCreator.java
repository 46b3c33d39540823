/*
 * Toolbar strip for saving the symbols of a QWTable as a named group list, made of a label, a text
 * field for the name, and save and edit buttons. Each key release enables save only for a
 * non-empty name, and Enter in the field clicks save. Saving builds a GroupList from the table,
 * stores it in the master user's data and posts a SettingsEvent, while edit opens GroupListDialog
 * on the parent frame. groupExists() and loadSymbols() look the typed name up in the master user's
 * settings collection 2.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GroupListCreator extends JComponent implements ActionListener, KeyListener {
    // Get Resource Handler for this java source (package).
    protected static ResourceHandler theStringBundle = ResourceManager
            .getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    // GroupListBundle
    protected static ResourceHandler resourceHandler = ResourceManager
            .getResourceHandler("com.rentazo.fa.resources.GroupListBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final String LABEL_STRING = theStringBundle.getString("GLC_LabelString");
    protected static final String SAVE_STRING = theStringBundle.getString("GLS_SaveString");
    protected static final String EDIT_STRING = theStringBundle.getString("GLS_EditString");
    protected static final String TOOLTIP_STRING = theStringBundle.getString("GLC_ToolTipString");

    /**
     * Shared by the label and the text field: the default font resized to ScaleUtil's derived
     * value for 9.
     */
    protected static Font componentFont = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(9));
    protected JTextField groupTF;
    protected JButton saveButton;
    protected JButton editButton;
    protected JPanel mainPanel;
    protected JLabel label;
    protected QWTable qwTable;

    public GroupListCreator(QWTable qwTable) {
        super();

        this.qwTable = qwTable;
        addComponents();
        setToolTipText(TOOLTIP_STRING);
    }

    protected void addComponents() {
        setLayout(new BorderLayout());

        mainPanel = new JPanel(new BorderLayout());
        mainPanel.setOpaque(false);

        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setOpaque(false);

        saveButton = (JButton) ToolBarButton.createToolbarButton(resourceHandler, this, "save", null);
        saveButton.addActionListener(this);
        saveButton.setFocusPainted(false);
        saveButton.setEnabled(false); //disabled for now until we get text

        editButton = (JButton) ToolBarButton.createToolbarButton(resourceHandler, this, "edit", null);
        editButton.addActionListener(this);
        editButton.setFocusPainted(false);
        editButton.setEnabled(true);

        buttonPanel.add(saveButton, BorderLayout.WEST);
        buttonPanel.add(editButton, BorderLayout.EAST);

        label = new JLabel(LABEL_STRING);
        label.setFont(componentFont);
        label.setForeground(LAFSettings.getToolBarFgColor());

        groupTF = new JTextField();
        groupTF.setFont(componentFont);
        groupTF.addKeyListener(this);

        // Keeps the field's font-based preferred height but fixes its width at 100 pixels.
        Dimension dim = groupTF.getPreferredSize();
        dim.width = 100;
        groupTF.setPreferredSize(dim);

        mainPanel.add(label, BorderLayout.WEST);
        mainPanel.add(groupTF, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.EAST);

        groupTF.setToolTipText(TOOLTIP_STRING);

        add(mainPanel, BorderLayout.WEST);
    }

    /**
     * Handle the User - button event.
     * 
     * @param e The ActionEvent object filled out by the
     *        ActionListener.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        if ("save".equals(command)) {
            saveSymbols();
        } else if ("edit".equals(command)) {
            // Rollover is reset first so the edit button is not left drawn as hovered while the
            // dialog is up.
            ButtonModel buttonModel = editButton.getModel();
            buttonModel.setRollover(false);
            doEditGroupList();
        }
    }

    protected void doEditGroupList() {
        new GroupListDialog(View.getParentILFrame(this).getFrame(), true);
    }

    protected void saveSymbols() {
        // Nothing is saved for an empty name. Otherwise the pane count goes under a key built from
        // the name ("Tech" gives "TechQWPaneCount" = 1), the table writes its symbols into the
        // list, the list is saved to the master user's data, and only then is the SettingsEvent
        // posted.
        String groupName = getGroupName();

        if (groupName != null && groupName.length() > 0) {
            GroupList groupList = new GroupList(groupName, true);
            groupList.putInt(groupName + "QWPaneCount", 1);

            qwTable.saveSymbols(groupName, groupList, 0);

            DataSource userData = UserData.getMasterUser();
            groupList.saveList(userData);

            SettingsEvent event = new SettingsEvent(this, 7, groupList);
            EventRegistry.postEvent("SettingsEvent", event);
        }
    }

    protected boolean groupExists() {
        // True only when the name is non-empty and settings collection 2 of the master user holds
        // an entry under it.
        String groupName = getGroupName();

        boolean bGroupExists = false;

        if (groupName != null && groupName.length() > 0) {
            DataSource userData = UserData.getMasterUser();
            SettingsCollection settingsCollection = userData.getSettingsCollection(2);
            SettingsData groupList = settingsCollection.get(groupName);

            if (groupList != null) {
                bGroupExists = true;
            }
        }

        return bGroupExists;
    }

    protected void loadSymbols() {
        // Hands the stored entry for the typed name to the table; an empty name or an unknown
        // group leaves the table unchanged.
        String groupName = getGroupName();

        if (groupName != null && groupName.length() > 0) {
            DataSource userData = UserData.getMasterUser();
            SettingsCollection settingsCollection = userData.getSettingsCollection(2);
            SettingsData groupList = settingsCollection.get(groupName);

            if (groupList != null) {
                qwTable.loadSymbols(groupName, groupList);
            }
        }
    }

    protected String getGroupName() {
        return groupTF.getText();
    }

    protected void checkSaveButton() {
        // Save is enabled exactly when the field holds at least one character, so a name of only
        // spaces still counts.
        boolean enableSaveButton = false;
        String comboText = getGroupName();

        if (comboText != null && comboText.length() > 0) {
            enableSaveButton = true;
        }

        saveButton.setEnabled(enableSaveButton);
    }

    /**
     * Returns the minimum size for this component
     */
    @Override
    public Dimension getMinimumSize() {
        // Minimum, maximum and preferred size all equal mainPanel's preferred size, so layouts
        // neither stretch nor squeeze the strip.
        return getPreferredSize();
    }

    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * Returns the preferred size for this component
     */
    @Override
    public Dimension getPreferredSize() {
        return mainPanel.getPreferredSize();
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Runs after every key, including deletions, so the save button's state tracks the text.
        checkSaveButton();
    }

    @Override
    public void keyTyped(KeyEvent e) {
        char keyTyped = e.getKeyChar();
        // Enter first clears the root pane's default button, then clicks save; doClick goes
        // through the button model, so nothing fires while save is disabled for an empty name. The
        // event is consumed afterwards.
        if (keyTyped == KeyEvent.VK_ENTER) {
            getRootPane().setDefaultButton(null);
            saveButton.doClick();
            e.consume();
        }
    }
}

/*
 * A modal Swing dialog that lets the user set two auto-borrow locate preferences: automatic-only
 * versus both locate modes, and whether partial locates are accepted. A caller passes the current
 * values, plus flags saying which choice may be changed, to editPreferences. That method shows the
 * dialog document-modally and blocks until OK or Cancel hides it. actionPerformed copies the radio
 * selections into the fields only on OK, so after Cancel or closing the window the getters still
 * return the values passed in. The window hides instead of disposing on close, so one instance can
 * be shown again; dispose detaches the button listeners.
 */
package com.rentazo.fa.view.autoborrow;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;

import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class AutoBorrowPreferencesDialog extends JDialog implements ActionListener
{
    private static ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);

    /**
     * Starting values for the fields before editPreferences is first called; initComponents uses
     * them for the initial radio selection.
     */
    public static final boolean LOCATE_MODE_DEFAULT_BOTH = true;
    public static final boolean ACCEPT_PARTIAL_DEFAULT = false;

    private static final String LOCATE_PREFERENCES = resources.getString("AB_LocatePrefs");
    private static final String LOCATE_AUTO_MANUAL = resources.getString("AB_AutoManualLocate");
    private static final String LOCATE_AUTO_ONLY = resources.getString("AB_Auto");
    private static final String LOCATE_BOTH = resources.getString("AB_Both");

    private static final String ACCEPT_PARTIAL_LOCATE = resources.getString("AB_AcceptPartial");
    private static final String ACCEPT_PARTIAL_YES = resources.getString("Yes_Str");
    private static final String ACCEPT_PARTIAL_NO = resources.getString("No_Str");

    private static final String OK_STR = resources.getString("OK_Str");
    private static final String CANCEL_STR = resources.getString("Cancel_Str");

    /**
     * Radio buttons are created at field initialisation so they already exist when the
     * constructor's initComponents call groups and lays them out.
     */
    private JRadioButton locateAutoRadio = new JRadioButton(LOCATE_AUTO_ONLY);
    private JRadioButton locateBothRadio = new JRadioButton(LOCATE_BOTH);

    private JRadioButton acceptPartialYesRadio = new JRadioButton(ACCEPT_PARTIAL_YES);
    private JRadioButton acceptPartialNoRadio = new JRadioButton(ACCEPT_PARTIAL_NO);

    private JButton okButton;
    private JButton cancelButton;

    /**
     * Set true only by the OK handler; editPreferences resets it before showing the dialog and
     * returns it once the dialog is hidden.
     */
    private boolean okPressed = false;
    private boolean acceptPartialLocate = ACCEPT_PARTIAL_DEFAULT;
    private boolean locateModeBoth = LOCATE_MODE_DEFAULT_BOTH;

    public AutoBorrowPreferencesDialog(Window parent)
    {
        super(parent);
        setTitle(LOCATE_PREFERENCES);
        // Closing the window only hides it, so the blocking setVisible in editPreferences returns
        // with okPressed still false, the same as Cancel.
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        JPanel panel = initComponents();
        // A single growing cell so the built panel fills the whole dialog.
        setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
        add(panel, "1,1");
    }

    /**
     * Removes this dialog as listener from both buttons before the normal window disposal; the
     * null checks cover a dispose before initComponents has assigned them.
     */
    public void dispose()
    {
        if (okButton != null)
        {
            okButton.removeActionListener(this);
        }
        if (cancelButton != null)
        {
            cancelButton.removeActionListener(this);
        }
        super.dispose();
    }

    /**
     * Returns true only when the user pressed OK. A false modify flag locks that choice: for
     * locate mode, Both is disabled and Auto is forced; for partial, Yes is disabled and No is
     * forced. The forced value is what OK then stores. For example, passing locateModeBoth=true
     * with locateModeBothModify=false yields isLocateModeBoth()==false after OK.
     */
    public boolean editPreferences(boolean locateModeBoth, boolean acceptPartialLocate, boolean locateModeBothModify, boolean acceptPartialLocateModify)
    {
        this.locateModeBoth = locateModeBoth;
        this.acceptPartialLocate = acceptPartialLocate;

        // Every radio is re-enabled first because a previous call on the same reused instance may
        // have disabled one.
        locateBothRadio.setEnabled(true);
        locateAutoRadio.setEnabled(true);
        acceptPartialNoRadio.setEnabled(true);
        acceptPartialYesRadio.setEnabled(true);

        if(!locateModeBothModify)
        {
            locateBothRadio.setEnabled(false);
            // The buttons share a ButtonGroup, so selecting Auto also deselects Both.
            locateAutoRadio.setSelected(true);
        }
        else
        {
            locateBothRadio.setSelected(locateModeBoth);
            locateAutoRadio.setSelected(!locateModeBoth);
        }

        if(!acceptPartialLocateModify)
        {
            acceptPartialNoRadio.setSelected(true);
            acceptPartialYesRadio.setEnabled(false);

        }
        else
        {
            acceptPartialYesRadio.setSelected(acceptPartialLocate);
            acceptPartialNoRadio.setSelected(!acceptPartialLocate);

        }

        // okPressed is cleared so a stale true from an earlier showing cannot leak. Modality is
        // set before setVisible, which then blocks until actionPerformed or the close box hides
        // the dialog.
        okPressed = false;
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        setVisible(true);
        return okPressed;
    }

    public boolean isAcceptPartialLocate()
    {
        return this.acceptPartialLocate;
    }

    public boolean isLocateModeBoth()
    {
        return this.locateModeBoth;
    }

    /**
     * Creates and wires the OK and Cancel buttons, groups each radio pair, and builds a
     * single-column form with two labelled radio groups above a centred button row.
     */
    private JPanel initComponents()
    {
        okButton = new JButton(OK_STR);
        okButton.addActionListener(this);
        cancelButton = new JButton(CANCEL_STR);
        cancelButton.addActionListener(this);
        initRadioButton(locateAutoRadio);
        initRadioButton(locateBothRadio);
        initRadioButton(acceptPartialYesRadio);
        initRadioButton(acceptPartialNoRadio);

        // Each ButtonGroup makes its pair mutually exclusive, so at most one radio per preference
        // is selected.
        ButtonGroup locateButtonGroup = new ButtonGroup();
        locateButtonGroup.add(locateAutoRadio);
        locateButtonGroup.add(locateBothRadio);
        locateAutoRadio.setSelected(!locateModeBoth);
        locateBothRadio.setSelected(locateModeBoth);

        ButtonGroup partialButtonGroup = new ButtonGroup();
        partialButtonGroup.add(acceptPartialYesRadio);
        partialButtonGroup.add(acceptPartialNoRadio);
        acceptPartialYesRadio.setSelected(acceptPartialLocate);
        acceptPartialNoRadio.setSelected(!acceptPartialLocate);

        JLabel locateModeLabel = new JLabel(LOCATE_AUTO_MANUAL);
        JLabel acceptPartiaLabel = new JLabel(ACCEPT_PARTIAL_LOCATE);

        CellConstraints cc = new CellConstraints();
        // The fixed 10dlu first column indents the radios under their label, and the 3dlu row
        // separates the two options.
        JPanel locateRadioPanel = new JPanel(new FormLayout("10dlu, left:default", "default, 3dlu, default"));
        locateRadioPanel.add(locateAutoRadio, cc.xy(2, 1));
        locateRadioPanel.add(locateBothRadio, cc.xy(2, 3));

        JPanel partialRadioPanel = new JPanel(new FormLayout("10dlu, left:default", "default, 3dlu, default"));
        partialRadioPanel.add(acceptPartialYesRadio, cc.xy(2, 1));
        partialRadioPanel.add(acceptPartialNoRadio, cc.xy(2, 3));

        // The growing zero-width outer columns centre the buttons, and grouping columns 2 and 3
        // gives OK and Cancel equal widths.
        FormLayout buttonLayout = new FormLayout("0px:grow, default, default, 0px:grow", "default");
        buttonLayout.setColumnGroups(new int[][]{{2, 3}});
        JPanel buttonPanel = new JPanel(buttonLayout);
        buttonPanel.add(okButton, cc.xy(2, 1));
        buttonPanel.add(cancelButton, cc.xy(3, 1));

        // Content goes in the odd rows 2 to 10 of the single middle column, which is at least
        // 90dlu wide; the other rows are fixed gaps.
        FormLayout panelLayout = new FormLayout("8dlu, [90dlu,default], 8dlu",
                "8dlu, default, 5dlu, default, 10dlu, default, 5dlu, default, 15dlu, default, 5dlu");

        PanelBuilder builder = new PanelBuilder(panelLayout);

        builder.add(locateModeLabel, cc.xy(2, 2));
        builder.add(locateRadioPanel, cc.xy(2, 4));
        builder.add(acceptPartiaLabel, cc.xy(2, 6));
        builder.add(partialRadioPanel, cc.xy(2, 8));
        builder.add(buttonPanel, cc.xy(2, 10));

        return builder.getPanel();
    }

    /**
     * Removes the radio's default margin and border padding so it sits tightly in its layout cell.
     */
    private void initRadioButton(JRadioButton radio)
    {
        radio.setMargin(new Insets(0, 0, 0, 0));
        radio.setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * On OK, reads the selections into the fields and marks success; on Cancel, leaves the fields
     * untouched. Either way, hiding the dialog ends the modal wait in editPreferences.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
        if (src == okButton)
        {
            acceptPartialLocate = acceptPartialYesRadio.isSelected();
            locateModeBoth = locateBothRadio.isSelected();
            okPressed = true;
            setVisible(false);
        }
        else if (src == cancelButton)
        {
            okPressed = false;
            setVisible(false);
        }
    }
}

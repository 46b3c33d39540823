package com.rentazo.fa.view.layout;

import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.data.properties.ExtendedPropertiesManager;
import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.data.properties.LayoutProperties;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.common.ui.UIResourceFactory;
import com.rentazo.fa.view.launchbar.MainMenuPopup;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

/**
 * Dialog for saving a layout under a name, with
 * an optional hot key and fast load setting.
 * Requires a generic NDialog to provide
 * common functions for displaying the 
 * dialog box.
 *
 * @see com.rentazo.fa.view.NDialog
 */

public class LayoutSaveAsDialog
        extends NDialog {

    /**
     * Shared by all instances. The string constants below are resolved from it once, at class
     * load.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.ImageBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final String OK_STR = theStringBundle.getString("OK_Str");
    protected static final String CANCEL_STR = theStringBundle.getString("Cancel_Str");
    protected static final String HOTKEY_STR = theStringBundle.getString("LSAD_HotKey");
    protected static final String SET_STR = theStringBundle.getString("LSAD_Set");
    protected static final String CLEAR_STR = theStringBundle.getString("LSAD_Clear");
    protected static final String LOAD_LAYOUT_MSG = theStringBundle.getString("LSAD_LoadLayoutMsg");

    private static final String DUPLICATE_WARNING = theStringBundle.getString("HKTTM_DuplicateWarning");
    private static final String CONFIRM_TITLE = theStringBundle.getString("HKTTM_DuplicateTitle");

    private JLabel messageLabel;
    private JTextField layoutNameField;
    private NeboToggleButton expandButton;
    private JCheckBox fastLoadCheckBox;
    private JToggleButton setButton;
    private KeyBindingTextField keyBindTextField;
    private JButton okButton;
    private JButton cancelButton;
    private JPanel expandPanel;
    private JPanel mainPanel;

    private String message;
    private int minWidth = 100;
    private LayoutProperties lProperty;
    private boolean okButtonClicked = false;
    private boolean showExtended = false;

    /**
     * Constructs a LayoutSaveAsDialog object.
     *
     * @param owner the ILFrame that owns the dialog.
     * @param message the message displayed when the dialog is displayed.
     * @param title the title of the message dialog.
     * @throws java.awt.HeadlessException if <code>GraphicsEnvironment.isHeadless()</code>
     *         returns <code>true</code>.
     *
     * @see com.rentazo.fa.view.ILFrame
     */

    public LayoutSaveAsDialog(ILFrame owner, String message, String title)
            throws HeadlessException {
        super(owner.getFrame(), title, true);

        // Turns the global hot key listener off while the dialog is open, so keys typed into the
        // binding field are not dispatched as hot keys. The window close, OK and Cancel paths each
        // turn it back on.
        GlobalHotKeyManager.activateHotKeyListener(false);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // need to reactivate the hotkey listener
                GlobalHotKeyManager.activateHotKeyListener(true);
                setVisible(false);
                dispose();
            }
        });

        this.message = message;
        initComponents();
        // Must be assigned before setVisible, because the blocking modal call runs the listeners
        // that write into lProperty.
        lProperty = LayoutProperties.createEmptyLayoutProperties();

        setLocationRelativeTo(owner.getContentPane());
        // The dialog is modal, so this call blocks until the dialog is disposed. The constructor
        // returns only after the user closes it, and the caller then reads getOKButtonClicked and
        // getLayoutProperties.
        setVisible(true);
    }

    /**
     * Initialize the dialog components.
     */

    public void initComponents() {
        getContentPane().setLayout(new BorderLayout());
        Icon icon = UIManager.getDefaults().getIcon("OptionPane.questionIcon");
        JLabel iconLabel = new JLabel();
        if (icon != null) {
            iconLabel.setIcon(icon);
        }

        messageLabel = new JLabel(message);

        layoutNameField = new JTextField(20);

        // Toggles between the collapsed view and the view with the hot key and fast load section.
        expandButton = UIResourceFactory.createNeboToggleButton(resourceHandler, "upDown");
        expandButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                showExtended = !showExtended;
                expandPanel.setVisible(showExtended);
                // Repacks so the height follows expandPanel's visibility. The width stays fixed by
                // getPreferredSize.
                pack();
            }
        });
        expandButton.setFocusPainted(false);

        JPanel first = new JPanel();
        first.setLayout(new BoxLayout(first, BoxLayout.X_AXIS));
        first.add(layoutNameField);
        first.add(Box.createHorizontalStrut(4));
        JPanel aLayout = new JPanel();
        aLayout.setLayout(new BorderLayout());
        aLayout.add(first, BorderLayout.CENTER);
        aLayout.add(expandButton, BorderLayout.EAST);

        JPanel bLayout = new JPanel();
        bLayout.setLayout(new BoxLayout(bLayout, BoxLayout.X_AXIS));
        bLayout.add(aLayout);
        bLayout.add(Box.createHorizontalStrut(4));

        JPanel labelPanel = new JPanel(new BorderLayout());
        labelPanel.add(messageLabel, BorderLayout.WEST);

        JPanel second = new JPanel();
        second.setLayout(new BoxLayout(second, BoxLayout.Y_AXIS));
        second.add(Box.createVerticalStrut(6));
        second.add(labelPanel);
        second.add(Box.createVerticalStrut(4));
        second.add(bLayout);
        second.add(Box.createVerticalStrut(6));

        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BoxLayout(northPanel, BoxLayout.X_AXIS));
        northPanel.add(Box.createHorizontalStrut(4));
        northPanel.add(iconLabel);
        northPanel.add(Box.createHorizontalStrut(4));
        northPanel.add(second);

        JLabel hotKeyLabel = new JLabel(HOTKEY_STR);
        keyBindTextField = new KeyBindingTextField();
        // Starts with no key events recorded, so no hot key is proposed until the user types one.
        keyBindTextField.setColumns(15);
        keyBindTextField.clearAllKeyEvents();

        setButton = new JToggleButton(SET_STR);
        setButton.setFocusPainted(false);
        setButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                KeySequence ks;
                boolean replaceDuplicate = true;

                ks = keyBindTextField.getKeySequence();
                if (ks != null) {
                    // check to see if this new key sequence already exists
                    ExtendedProperties extProps = GlobalHotKeyManager.getHotKeyObject(ks.getHashKey());
                    // The lookup is by hash key. The equals check below confirms the stored
                    // sequence really is the same one before warning.
                    if (extProps != null) {
                        KeySequence testSequence = extProps.getKeySequence();
                        if ((ks != null) && (ks.equals(testSequence))) {
                            // display warning and warn user before continuing
                            String hotKey = ks.toString();
                            String type = extProps.getTypeDescription();
                            String name = extProps.getPropertyKey();
                            Object[] args = {hotKey, type, name};
                            String message = MessageFormat.format(DUPLICATE_WARNING, args);

                            // 0 is JOptionPane.YES_OPTION.
                            if (0 == JOptionPane.showConfirmDialog(LayoutSaveAsDialog.this, message, CONFIRM_TITLE,
                                    JOptionPane.YES_NO_OPTION)) {
                                // user agreed to clear the old key
                                extProps.clearKeySequence();
                                // The old owner's key is cleared and persisted before the map is
                                // rebuilt, so the rebuilt map no longer holds the old binding.
                                ExtendedProperties.saveProperties(extProps);

                                // now we need to refresh the listener's map so that the old keys will be cleared away
                                GlobalHotKeyManager hotKeyListener = GlobalHotKeyManager.getGlobalHotKeyListener();
                                hotKeyListener.buildKeyEventMap(ExtendedPropertiesManager.getAllPropertiesCollection());
                            } else {
                                // user decided to not replace the key
                                replaceDuplicate = false;

                                // clear the key entry field
                                keyBindTextField.clearAllKeyEvents();
                            }
                        }
                    }

                    // False only when the user declined to take over a duplicate. In that case
                    // lProperty keeps whatever sequence it had before.
                    if (replaceDuplicate) {
                        // set the key sequence to this property object
                        lProperty.setKeySequence(ks);
                    }
                }
                // Runs even when no sequence was entered. An invalid sequence with Set selected
                // then gets the toggle deselected again.
                modifyHotkeyState();
            }
        });

        JButton clearButton = new JButton(CLEAR_STR);
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                keyBindTextField.clearAllKeyEvents();
                // clear the hotKey from the lProperty (just in case)
                lProperty.setKeySequence(null);

                // set the SetButton state
                setButton.setSelected(false);


                modifyHotkeyState();
            }
        });

        fastLoadCheckBox = new JCheckBox(LOAD_LAYOUT_MSG);
        fastLoadCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only user clicks reach lProperty. setSelected calls, as in setInitialValues,
                // fire no action event.
                if (fastLoadCheckBox.isSelected()) {
                    lProperty.setFastLoad(true);
                } else {
                    lProperty.setFastLoad(false);
                }
            }
        });

        JPanel fourth = new JPanel(new FlowLayout());
        fourth.add(hotKeyLabel);
        fourth.add(keyBindTextField);
        fourth.add(setButton);
        fourth.add(clearButton);

        JPanel fifth = new JPanel(new BorderLayout());
        fifth.add(fastLoadCheckBox, BorderLayout.WEST);

        JPanel axPanel = new JPanel();
        axPanel.setLayout(new BoxLayout(axPanel, BoxLayout.Y_AXIS));
        axPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        axPanel.add(fourth);
        axPanel.add(Box.createVerticalStrut(4));
        axPanel.add(fifth);

        expandPanel = new JPanel();
        expandPanel.setLayout(new BoxLayout(expandPanel, BoxLayout.X_AXIS));
        expandPanel.add(Box.createHorizontalStrut(6));
        expandPanel.add(axPanel);
        expandPanel.add(Box.createHorizontalStrut(6));


        // Add main button and action listener
        okButton = new JButton(OK_STR);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                GlobalHotKeyManager.activateHotKeyListener(true);
                // get the text out of the textfield and store it in the properties object
                lProperty.setLayoutName(layoutNameField.getText());

                // get the layout name and make sure it isn't empty
                String name = lProperty.getLayoutName();
                // An empty name shows a message and leaves the dialog open, with okButtonClicked
                // still false.
                if (name.length() == 0) {
                    JOptionPane.showMessageDialog(LayoutSaveAsDialog.this, theStringBundle.getString("Layout_msg"));
                } else {
                    okButtonClicked = true;
                    dispose();
                }

                return;
            }
        });

        // Add cancel button and action listener
        cancelButton = new JButton(CANCEL_STR);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Closing through the window frame also leaves okButtonClicked false, since only a
                // non-empty OK sets it.
                okButtonClicked = false;
                GlobalHotKeyManager.activateHotKeyListener(true);
                setVisible(false);
                dispose();
            }
        });

        JPanel mainButtonPanel = NDialog.createButtonPanel(okButton, cancelButton);

        JPanel bxPanel = new JPanel(new BorderLayout());
        bxPanel.add(northPanel, BorderLayout.NORTH);
        bxPanel.add(expandPanel, BorderLayout.SOUTH);

        // create the main panel
        mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

        mainPanel.add(bxPanel);
        mainPanel.add(Box.createVerticalStrut(6));

        // Pressing Enter triggers OK.
        setDefaultButton(okButton);

        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(mainButtonPanel, BorderLayout.SOUTH);

        setResizable(false);

        // Measured while expandPanel is still visible, so the clamp in setSize keeps the dialog at
        // least as wide as the extended section even when it is collapsed.
        minWidth = expandPanel.getPreferredSize().width;

        expandPanel.setVisible(false);

        pack();
    }

    /**
     * Set the initial values in the Dialog
     */

    public void setInitialValues() {

        // get the current layout
        String layoutName = MainMenuPopup.getCurrentLayout();
        // A null or empty current layout, or one with no stored properties, leaves the fields at
        // their defaults.
        if ((layoutName != null) && (layoutName.length() > 0)) {
            // check to see if this layout has any properties
            LayoutProperties properties = LayoutProperties.getLayoutProperties(layoutName);
            if (properties != null) {
                // build and set the layout name string
                String lName = properties.getDisplayLayoutName();

                // set the initial value in the layoutNameField
                if (layoutName != null) {
                    layoutNameField.setText(lName);
                    // Selected so that typing replaces the suggested name instead of appending to
                    // it.
                    layoutNameField.selectAll();
                }

                // set the fast load checkbox
                fastLoadCheckBox.setSelected(properties.getFastLoad());

                // set the hot key field
                KeySequence keySequence = properties.getKeySequence();
                if (keySequence != null) {
                    // Only shows the sequence in the field. lProperty receives it only when Set is
                    // pressed.
                    keyBindTextField.setKeySequence(keySequence);
                }
            }
        }
    }

    /**
     * Set the font for the entire dialog.
     *
     * @param f the font to set
     */

    public void setFont(Font f) {
        super.setFont(f);
        // Reaches only components under mainPanel. The button panel is added to the content pane
        // directly.
        setFont(f, mainPanel);
    }

    /**
     * Set the font for each element of a JPanel in the dialog
     *
     * @param f the font to set
     * @param panel the parent panel in the dialog
     */

    public void setFont(Font f, JPanel panel) {
        // Nested JPanels are descended into rather than given the font themselves. Every other
        // component receives it directly.
        Component[] compList = panel.getComponents();

        for (int x = 0; x < compList.length; x++) {
            Component comp = compList[x];
            if (comp instanceof JPanel) {
                setFont(f, (JPanel) comp);
            } else {
                comp.setFont(f);
            }
        }
    }

    public void setSize(Dimension d) {
        // Widens the caller's Dimension in place when it is narrower than minWidth.
        if (d.width < minWidth) {
            d.width = minWidth;
        }
        super.setSize(d);
    }

    public void setSize(int width, int height) {
        if (width < minWidth) {
            width = minWidth;
        }
        super.setSize(width, height);
    }

    /**
     * Keeps the field and toggle consistent. A valid sequence with Set selected locks the field. A
     * valid sequence with Set off leaves the field editable. An invalid sequence with Set on
     * deselects the toggle without changing the field. An invalid sequence with Set off leaves the
     * field editable.
     */
    public void modifyHotkeyState(){
        if (keyBindTextField.hasValidKeySequence()) {
            if (setButton.isSelected()) {
                keyBindTextField.setEnabled(false);
            } else {
                keyBindTextField.setEnabled(true);
            }
        } else {
            // need to allow user to change the hot key
            if (!setButton.isSelected()) {
                keyBindTextField.setEnabled(true);
            } else {
                setButton.setSelected(false);
            }
        }
    }

    /**
     * Returns true/false depending on whether or not
     * the user selected the OKButton.
     *
     * @return true if the OK button was clicked.
     */

    public boolean getOKButtonClicked() {
        return okButtonClicked;
    }

    /**
     * Return the LayoutProperties object containing the
     * values set in this dialog.  The caller is responsible
     * for actually saving the values and updating various
     * internal maps and listeners.
     *
     * @return the generated LayoutProperties object
     */

    public LayoutProperties getLayoutProperties() {
        return lProperty;
    }


    public void setDefaultButton(JButton defaultButton) {
        getRootPane().setDefaultButton(defaultButton);
    }

    /**
     * The width always comes from expandPanel, even while it is hidden, so expanding or collapsing
     * only changes the height.
     */
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        dim.width = expandPanel.getPreferredSize().width;
        return dim;
    }

    public void printDefaults() {
        UIDefaults uid = UIManager.getDefaults();
        Enumeration enumeration = uid.keys();
        while (enumeration.hasMoreElements()) {
            System.out.println(enumeration.nextElement().toString());
        }
    }

}

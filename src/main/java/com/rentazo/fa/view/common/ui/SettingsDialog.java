/*
 * Wraps a SettingsPanel in a document-modal dialog. It can add an OK/Cancel button row plus one
 * button for each custom action the panel reports. Button clicks arrive at actionPerformed, which
 * matches the action command against the OK and Cancel labels and otherwise passes the command to
 * the panel. OK closes the dialog only when the panel's verifyDoClose agrees, while Cancel always
 * closes it. Enter and Escape bindings are installed while the button row is built, and closing
 * hides the dialog and disposes it once, which also disposes the panel unless it is an
 * OrderEntryPrefs.
 */
package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.preferences.OrderEntryPrefs;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

/**
 * A generic dialog to hold SettingsPanels or their subclasses
 */
public class SettingsDialog extends JDialog implements ActionListener
{
    /**
     * These labels are shared by every dialog, and actionPerformed relies on them too, since a
     * button's action command defaults to its text.
     */
    protected static final ResourceHandler theStringBundle = Resource.getResource(IdeaLinkBundle.class);
    protected static final String OK_STRING = theStringBundle.getString("OK_Str");
    protected static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");

    /**
     * Suffix for the name under which this dialog's shared text keymap is registered in
     * JTextComponent's global keymap table.
     */
    private static final String KEY_MAP_KEY = ".dialog keymap";
    private Container parentView;
    private SettingsPanel sourcePanel;
    private boolean includeOkCancelButtons;
    private ButtonActionListener defaltListener;
    private ButtonActionListener cancelListener;
    /**
     * Guards dispose so its body runs at most once, even though both doClose and the
     * DISPOSE_ON_CLOSE operation call it.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);
    private final String keyMapKey;
    /**
     * Counter behind getUniqueID; it is pre-incremented, so the first ID handed out is 2.
     */
    private static int keyMapIDIncrementor = 1;
    private static Object keyMapIDSync = new Object();

    /**
     * Takes the next number under the keyMapIDSync lock, so dialogs built on different threads do
     * not get the same number. Example: the first two calls return 2 and 3, giving keymap names
     * "2.dialog keymap" and "3.dialog keymap".
     */
    private static int getUniqueID()
    {
        int uniqueID = 0;
        synchronized (keyMapIDSync)
        {
            uniqueID = ++keyMapIDIncrementor;
        }
        return uniqueID;
    }

    public SettingsDialog(Frame frame, Container parentView, SettingsPanel sourcePanel, boolean includeOkCancelButtons,
                          boolean resizable)
    {
        this((Window)frame, parentView, sourcePanel, includeOkCancelButtons, resizable);
    }

    /**
     * The other constructors delegate here and default to OK/Cancel buttons and a resizable
     * dialog. The layout is built before pack so pack can size the dialog to the panel and button
     * row, and centering on parentView comes after pack so it uses the packed size.
     */
    public SettingsDialog(Window frame, Container parentView, SettingsPanel sourcePanel,
                          boolean includeOkCancelButtons, boolean resizable)
    {
        super(frame);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // The title is read once here, so a later setTitle on the panel does not reach the dialog.
        super.setTitle(sourcePanel.getTitle());
        this.parentView = parentView;
        this.includeOkCancelButtons = includeOkCancelButtons;
        this.sourcePanel = sourcePanel;
        setResizable(resizable);
        initComponents(sourcePanel);
        setLocationByPlatform(true);
        // Used to uniquely identify the keymap of this dialog's text components
        keyMapKey = getUniqueID()+KEY_MAP_KEY;

        pack();
        setLocationRelativeTo(this.parentView);
    }

    public SettingsDialog(JDialog frame, Container parentView, SettingsPanel sourcePanel, boolean includeOkCancelButtons)
    {
        this(frame, parentView, sourcePanel, includeOkCancelButtons, true);
    }

    public SettingsDialog(JDialog frame, Container parentView, SettingsPanel sourcePanel)
    {

        this(frame, parentView, sourcePanel, true);
    }

    public SettingsDialog(JFrame frame, Container parentView, SettingsPanel sourcePanel,
                          boolean includeOkCancelButtons)
    {
        this(frame, parentView, sourcePanel, includeOkCancelButtons, true);
    }

    public SettingsDialog(JFrame frame, Container parentView, SettingsPanel sourcePanel)
    {
        this(frame, parentView, sourcePanel, true);
    }

    public SettingsDialog(Window frame, Container parentView, SettingsPanel sourcePanel)
    {
        this(frame, parentView, sourcePanel, true, true);
    }

    /**
     * Only the first call wins compareAndSet and disposes the window and the panel; later calls do
     * nothing. A panel of type OrderEntryPrefs is left undisposed.
     */
    public void dispose()
    {
        if (disposed.compareAndSet(false, true) == true)
        {
            super.dispose();

            if (!(this.sourcePanel instanceof OrderEntryPrefs))
            {
                // dispose of the panel content
                sourcePanel.dispose();
            }
        }
    }

    private void initComponents(SettingsPanel sourcePanel)
    {
        // DOCUMENT_MODAL blocks input to the other windows that share this dialog's top-level
        // owner while it shows, not to unrelated top-level windows.
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        setLayout(new BorderLayout());
        // The panel sits in the centre of an inner panel that carries the tabbed-pane inset
        // border, and the button row, when requested, goes south of it in the outer panel.
        JPanel insetsPanel = new JPanel(new BorderLayout());
        insetsPanel.add(sourcePanel, BorderLayout.CENTER);
        insetsPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(insetsPanel, BorderLayout.CENTER);
        if (includeOkCancelButtons == true)
        {
            JPanel buttonPanel = createOkCancelButtonPanel(this, sourcePanel.getCustomActions());
            mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        }
        getContentPane().add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Builds the buttons in the order OK, Cancel, then one per custom action, all reporting to
     * actionListener; an empty customActions array yields only OK and Cancel. Only OK and Cancel
     * get the dialog font and component names. Keyboard bindings are installed before the panel is
     * returned, so they cover only the components already inside the dialog at that moment.
     */
    public JPanel createOkCancelButtonPanel(ActionListener actionListener, String[] customActions)
    {
        JButton okButton = new JButton(OK_STRING);
        okButton.setFont(LAFSettings.getDialogFont());
        JButton cancelButton = new JButton(CANCEL_STRING);
        cancelButton.setFont(LAFSettings.getDialogFont());
        okButton.setName("button.ok");
        cancelButton.setName("button.cancel");
        okButton.addActionListener(actionListener);
        cancelButton.addActionListener(actionListener);

        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);
        for (String action : customActions)
        {
            JButton button = new JButton(action);
            button.addActionListener(actionListener);
            buttonList.add(button);
        }

        installKeyboardActions(okButton, cancelButton);

        return NDialog.createButtonPanel(buttonList);
    }

    /**
     * Binds Enter and Escape across the dialog. It also makes defaultButton the root pane's
     * default button, so Enter reaches it through Swing's default-button handling as well.
     */
    public void installKeyboardActions(JButton defaultButton, JButton cancelButton)
    {
        installKeyboardActions(this, defaultButton, cancelButton);
        JRootPane rootPane = getRootPane();

        if (rootPane != null)
        {
            rootPane.setDefaultButton(defaultButton);
        }
    }

    /**
     * Walks inContainer recursively; an AccountComboBox and everything inside it are skipped.
     * Every JComponent is also a Container, so its children are searched before its own bindings
     * are set. Text components get Escape bound to cancel and share one named keymap whose Enter
     * clicks the default button. Other components get Escape bound to cancel and Enter bound to
     * the default button, except that a JButton clicks itself and the cancel button triggers
     * cancel.
     */
    public void installKeyboardActions(Container inContainer, JButton defaultButton, JButton cancelButton)
    {
        ButtonAction defaltAction = new ButtonAction(defaultButton);
        defaltListener = new ButtonActionListener(defaultButton);
        cancelListener = new ButtonActionListener(cancelButton);
        defaultButton.registerKeyboardAction(defaltListener, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        cancelButton.registerKeyboardAction(cancelListener, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        Component[] components = inContainer.getComponents();
        for (int i = 0; i < components.length; i++)
        {
            if (components[i] instanceof AccountComboBox)
            {
                continue;
            }
            if (components[i] instanceof Container)
            {
                installKeyboardActions((Container)components[i], defaultButton, cancelButton);
            }

            if (components[i] instanceof JTextComponent)
            {
                ((JTextComponent)components[i]).registerKeyboardAction(cancelListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                // The keymap is created only once for each keyMapKey and takes the first text
                // component's keymap as its parent, so that component's other bindings keep
                // working; later text components reuse it.
                Keymap dialogKeymap = JTextComponent.getKeymap(keyMapKey);
                if (dialogKeymap == null)
                {
                    dialogKeymap = JTextComponent.addKeymap(keyMapKey, ((JTextComponent)components[i]).getKeymap());
                    KeyStroke enterKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
                    dialogKeymap.addActionForKeyStroke(enterKeyStroke, defaltAction);
                }
                ((JTextComponent)components[i]).setKeymap(dialogKeymap);
            }
            else if (components[i] instanceof JComponent)
            {
                ((JComponent)components[i]).registerKeyboardAction(cancelListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                // Example: a focused checkbox gets Enter mapped to the default button, while a
                // focused custom button gets a click on itself.
                ActionListener actionListener = defaltListener;

                // if this is a JButton, we want to just produce an action
                if (components[i] instanceof JButton)
                {
                    actionListener = new ButtonActionListener(((JButton)components[i]));
                }

                // if the object is the cancel, assign it the cancel method
                if (components[i] == cancelButton)
                {
                    actionListener = cancelListener;
                }
                ((JComponent)(components[i])).registerKeyboardAction(actionListener,KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            }
        }
    }


    /**
     * Dispatches on the action command, which for these buttons is their label. A custom action
     * whose label equals the OK or Cancel text is handled as OK or Cancel, and a command matching
     * no label does nothing. A label listed twice is passed to the panel once per listing.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals(OK_STRING) == true)
        {
            okClicked();
        }
        else if (e.getActionCommand().equals(CANCEL_STRING) == true)
        {
            cancelClicked();
        }
        else
        { //custom action, need to handle
            for(String action: sourcePanel.getCustomActions())
            { //find custom action and let sourcePanel handle it
                if (e.getActionCommand().equals(action))
                {
                    sourcePanel.doActionClicked(action);
                }
            }
        }
    }

    /**
     * doOkClicked always runs first, and the dialog stays open when verifyDoClose returns false.
     */
    public void okClicked()
    {
        sourcePanel.doOkClicked();
        if (sourcePanel.verifyDoClose() == true)
        {
            doClose();
        }
    }

    public void cancelClicked()
    {
        sourcePanel.doCancelClicked();
        doClose();
    }

    /**
     * Hides the dialog before disposing it; dispose itself acts only on its first call.
     */
    public void doClose()
    {
        setVisible(false);
        dispose();
    }

    public SettingsPanel getGlassPanel()
    {
        return sourcePanel;
    }

    /**
     * Requests focus for the button before clicking it, so a key-triggered click leaves focus on
     * the triggered button.
     */
    private static class ButtonActionListener implements ActionListener
    {
        JButton button;

        public ButtonActionListener(JButton inButton)
        {
            button = inButton;
        }

        public void actionPerformed(ActionEvent e)
        {
            button.requestFocus();
            button.doClick();
        }
    }

    /**
     * Keymaps take Action objects, hence this AbstractAction form of ButtonActionListener; it
     * clicks the button without requesting focus.
     */
    private static class ButtonAction extends AbstractAction
    {
        JButton button;

        public ButtonAction(JButton inButton)
        {
            button = inButton;
        }

        public void actionPerformed(ActionEvent e)
        {
            button.doClick();
        }
    }
}

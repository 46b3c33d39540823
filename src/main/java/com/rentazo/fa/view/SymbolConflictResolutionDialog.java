/*
 * Shows a list of candidate exchanges for one symbol and records which one the user picks. The
 * constructor builds the content, shows the dialog and returns only after the user has answered,
 * so callers read getSelectedExchange straight after construction. actionPerformed sets
 * okButtonClicked, which getSelectedExchange depends on, and disposes the dialog. When the check
 * box is ticked, it also appends a "display,exchangeInt" entry to the master user's
 * SYMBOL_CONFLICTS_DATA settings. dispose gives back the parent dialog's always-on-top state that
 * the constructor took away. getExchangeConflictSelection runs the dialog on the event thread and
 * reports the result to a RequestCompleteListener.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultFocusManager;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class SymbolConflictResolutionDialog extends NDialog implements ActionListener
{
    /**
     * All string constants below are read from this handler when the class loads, so the bundle
     * must resolve before the first dialog is built.
     */
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class,
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final String OK_STRING = theStringBundle.getString("OK_Str");
    private static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    private static final String TITLE_STR = theStringBundle.getString("SCRD_SymbolConflicts_Title");
    private static final String ALWAYS_USE_SELECTED_STR = theStringBundle.getString("SCRD_AlwaysUseSelected");
    private static final String ALWAYS_USE_SELECTED_TIP = theStringBundle
            .getString("SCRD_AlwaysUseSelectedTip");
    private static final String MULT_EXCH_MSG = theStringBundle.getString("SCRD_PromptMessage");

    private JList exchangeList;
    private JCheckBox alwaysUseSelectedCB;
    private JPanel mainPanel = null;
    private JButton okButton;
    /**
     * Stays false until OK is pressed; getSelectedExchange returns null while it is false.
     */
    private boolean okButtonClicked = false;
    private SymbologyInfo symbologyInfo;
    private java.util.List<ExchangeCode> exchanges;
    /**
     * The enclosing dialog, if any, and its always-on-top flag as found at construction, kept so
     * dispose can restore it.
     */
    private JDialog parentDialog = null;
    private boolean parentAlwaysOnTop = false;

    public SymbolConflictResolutionDialog(Container parent, SymbologyInfo symbologyInfo,
            java.util.List<ExchangeCode> exchanges)
    {
        this(parent, symbologyInfo, exchanges, false);
    }

    public SymbolConflictResolutionDialog(Container parent, SymbologyInfo symbologyInfo,
            java.util.List<ExchangeCode> exchanges, boolean centerOnParentScreen)
    {
        super(parent, TITLE_STR, true);
        this.symbologyInfo = symbologyInfo;
        this.exchanges = exchanges;

        // A new ARGB image starts fully transparent, so this gives the dialog a blank 1x1 icon.
        Image icon = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB_PRE);
        this.setIconImage(icon);

        okButton = new JButton(OK_STRING);
        okButton.addActionListener(this);
        okButton.setOpaque(false);
        JButton cancelButton = new JButton(CANCEL_STRING);
        cancelButton.addActionListener(this);
        cancelButton.setOpaque(false);
        cancelButton.setName("button.cancel");

        // Only OK goes into the button panel; the cancel button is passed to
        // installKeyboardActions below and is not added to any panel.
        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        JPanel buttonPanel = createButtonPanel(buttonList, false);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        addComponents();
        setComponentNames();
        // The dialog font is applied before pack so that pack sizes the components in that font.
        View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());
        this.pack();
        setDefaultLocation(parent);
        installKeyboardActions(okButton, cancelButton);
        checkLocationInScreen();
        if (centerOnParentScreen)
        {
            ViewUtil.centerOnScreen(parent, this);
        }

        // The parent is taken off always-on-top before this dialog is shown, so it cannot cover
        // this dialog; dispose puts the saved value back.
        parentDialog = View.getParentDialog(parent);
        if (parentDialog != null)
        {
            parentAlwaysOnTop = parentDialog.isAlwaysOnTop();
            parentDialog.setAlwaysOnTop(false);
        }

        // The code that follows this constructor expects this call to return only once the dialog
        // has been disposed.
        this.setVisible(true);
        this.toFront();
        this.setAlwaysOnTop(true);
    }

    public void addComponents()
    {
        mainPanel = new JPanel(new BorderLayout(5, 5));
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        // The prompt's {0} placeholder receives the symbol's display string.
        String message = MessageFormat.format(MULT_EXCH_MSG, symbologyInfo.getDisplayString());
        JLabel textArea = new JLabel(message);
        mainPanel.add(textArea, BorderLayout.NORTH);

        exchangeList = new JList(exchanges.toArray(new ExchangeCode[exchanges.size()]));
        // Preselecting the first row means OK returns the first exchange if the user never clicks
        // the list; with an empty list there is no selection.
        exchangeList.setSelectedIndex(0);

        exchangeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrollPane = new JScrollPane(exchangeList);
        mainPanel.add(scrollPane, BorderLayout.CENTER);

        alwaysUseSelectedCB = new JCheckBox(ALWAYS_USE_SELECTED_STR);
        alwaysUseSelectedCB.setToolTipText(ALWAYS_USE_SELECTED_TIP);
        mainPanel.add(alwaysUseSelectedCB, BorderLayout.SOUTH);

        View.changeFontStatic(mainPanel, LAFSettings.getDialogFont());
        // Width is the wider of the label plus 80 and the check box plus 40, both scaled; e.g. at
        // scale 1, label 300 and box 200 give max(380, 240) = 380, with a fixed scaled height of
        // 240.
        int textAreaWidth = textArea.getPreferredSize().width + ScaleUtil.deriveSize(80);
        int checkBoxWidth = alwaysUseSelectedCB.getPreferredSize().width + ScaleUtil.deriveSize(40);

        mainPanel.setPreferredSize(new Dimension(Math.max(textAreaWidth, checkBoxWidth),
                ScaleUtil.deriveSize(240)));
        getContentPane().add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * The parent's always-on-top is only set back when it was on before, but the parent is brought
     * to front either way.
     */
    public void dispose()
    {
        if (parentDialog != null)
        {
            if (parentAlwaysOnTop)
            {
                parentDialog.setAlwaysOnTop(parentAlwaysOnTop);
            }
            parentDialog.toFront();
        }

        super.dispose();
    }

    public ExchangeCode getSelectedExchange()
    {
        if (okButtonClicked)
        {
            return (ExchangeCode)exchangeList.getSelectedValue();
        }
        else
        {
            return null;
        }
    }

    /**
     * A JButton's action command defaults to its text, so OK is recognised by OK_STRING; any other
     * command counts as cancel, and the dialog is disposed in both cases.
     */
    public void actionPerformed(ActionEvent e)
    {
        boolean doDispose = true;

        String command = e.getActionCommand();

        if (OK_STRING.equals(command))
        {
            okButtonClicked = true;
            if (alwaysUseSelectedCB.isSelected())
            {
                // Stored entries are keyed Symbol_0 to Symbol_{SymbolCount-1}, and a missing key
                // is read as an empty string.
                int symbolCount = 0;
                List<String> symbolsList = new ArrayList<String>();
                SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
                String dataName = "SYMBOL_CONFLICTS_DATA";
                SettingsData settingsData = settingsCollection.get(dataName);

                if (settingsData != null)
                {
                    symbolCount = settingsData.getInt("SymbolCount", 0);
                    for (int i = 0; i < symbolCount; i++)
                    {
                        String symbolExchStr = settingsData.get("Symbol_" + i, "");
                        symbolsList.add(symbolExchStr);
                    }
                }

                int exchangeInt = ((ExchangeCode)exchangeList.getSelectedValue()).getExchangeCodeInt();
                // Nothing removes an earlier entry for the same symbol, so choosing again adds
                // another entry. Sorting is plain string order; e.g. existing ["IBM,5"] plus
                // "ABC,3" becomes ["ABC,3", "IBM,5"].
                symbolsList.add(symbologyInfo.getDisplayString() + "," + exchangeInt);
                Collections.sort(symbolsList);
                // The list holds exactly symbolCount + 1 entries here, so the loop below writes
                // all of them; with no stored data the count goes from 0 to 1.
                symbolCount++; // bump for the one we just added

                // rebuild the SettingsData and save it
                settingsData = new SettingsData(0, dataName);
                settingsData.putInt("SymbolCount", symbolCount);
                for (int i = 0; i < symbolCount; i++)
                {
                    settingsData.put("Symbol_" + i, symbolsList.get(i));
                }
                UserData.getMasterUser().saveSetting(settingsData);
            }
        }
        else
        {
            okButtonClicked = false;
        }
        if (doDispose)
        {
            dispose();
        }
    }

    public boolean okButtonClicked()
    {
        return okButtonClicked;
    }

    private void setComponentNames()
    {
        okButton.setName("button.ok");
        alwaysUseSelectedCB.setName("checkBox.add.selected");
        exchangeList.setName("list.exchanges");
    }

    /**
     * Schedules the dialog on the event thread and returns at once; the result arrives later
     * through listener. The catch only covers scheduling, not exceptions thrown inside the lambda.
     */
    public static void getExchangeConflictSelection(final Object inParent, final SymbologyInfo symbologyInfo,
            final List<ExchangeCode> exchanges, final RequestCompleteListener<ExchangeCode> listener)
    {
        try
        {
            SwingUtilities.invokeLater(() -> {
                        // The owner is picked in order: inParent when it is a Container, then the
                        // current focus cycle root, then the main window's frame.
                        Container container = inParent instanceof Container ? (Container) inParent : null;

                        if (container == null)
                        {
                            container = DefaultFocusManager.getCurrentManager().getCurrentFocusCycleRoot();
                        }
                        if (container == null)
                        {
                            container = AllApplet.getMainWindow().getFrame();
                        }

                        SymbolConflictResolutionDialog symbolConflictDialog = new SymbolConflictResolutionDialog(
                                container, symbologyInfo, exchanges, true);

                        ExchangeCode selectedExchange = symbolConflictDialog.getSelectedExchange();

                        // ccode is 0 only when OK chose an exchange whose code is non-zero;
                        // cancel, or a zero code, gives -1.
                        int ccode = -1;
                        if (selectedExchange != null && selectedExchange.getExchangeCodeInt() != 0)
                        {
                            ccode = 0;
                        }

                        listener.handleRequestComplete(selectedExchange, ccode);
                    });
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }
    }
}

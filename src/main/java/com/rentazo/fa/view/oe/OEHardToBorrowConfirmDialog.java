/*
 * Confirmation dialog for a short sale, built and made visible by its constructor. It embeds a
 * SACShortLocationActionPanel for choosing the short locate and clearing broker. Its two prompt
 * lines change with the brand, the chosen locate and whether that locate covers the share
 * quantity. OK is enabled only once a locate is entered, unless the order is not hard to borrow.
 * After the user has pressed Yes or No, callers read isConfirm, getShortLocation,
 * getClearingBroker and the auto-borrow fields, each of which reads from or writes to the locate
 * panel.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.action.SACShortLocationActionPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Asks the user to confirm a hard to borrow short sale and to choose the short locate.
 *
 */
public class OEHardToBorrowConfirmDialog extends NDialog implements ActionListener {
    /**
     * Localized bundle. The Yes and No labels taken from it also serve as the button action
     * commands tested in actionPerformed.
     */
    private static ResourceHandler theStringBundle =
        ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static final String OK_STRING = theStringBundle.getString("Yes_Str");
    private static final String CANCEL_STRING = theStringBundle.getString("No_Str");
    private static final String TITLE = theStringBundle.getString("HTBCD_Title");
    private static final String PROMPT_STRING = theStringBundle.getString("HTBCD_Prompt");

    /**
     * Alternatives for the second line. PROMPT2_AB_STRING replaces it for non-SAC brands with
     * auto-borrow, and the QTY variants are picked by the result of canLocateCover.
     */
    private static final String PROMPT2_STRING = theStringBundle.getString("HTBCD_Prompt2");
    private static final String PROMPT2_AB_STRING = theStringBundle.getString("HTBCD_Prompt2WithAutoBorrow");
    private static final String PROMPT_QTY_INSUFFICIENT_STRING =
        theStringBundle.getString("HTBCD_PromptQtyInsufficient");
    private static final String PROMPT2_QTY_INSUFFICIENT_STRING =
        theStringBundle.getString("HTBCD_Prompt2QtyInsufficient");
    private static final String PROMPT_QTY_SUFFICIENT_STRING = theStringBundle.getString("HTBCD_PromptQtySufficient");
    private static final String PROMPT2_QTY_SUFFICIENT_STRING = theStringBundle.getString("HTBCD_Prompt2QtySufficient");
    private static final String PROMPT_QTY_NOT_FOUND_STRING = theStringBundle.getString("HTBCD_PromptQtyNotFound");
    private static final String PROMPT2_QTY_NOT_FOUND_STRING = theStringBundle.getString("HTBCD_Prompt2QtyNotFound");

    private static final String CONTINUE_PROMPT_STRING = theStringBundle.getString("HTBCD_ContinuePrompt");
    private static final String ETB_PROMPT_STRING = theStringBundle.getString("HTBCD_ETBPromptNew");
    private static final String PARTIAL_STRING = theStringBundle.getString("HTBCD_PartialPrompt");
    private static final String USER_VERIFICATION_PROMPT = theStringBundle.getString("USER_VERIFICATION_Prompt");

    private static final String SP = " ";

    private static final String EMPTY_STR = "";


    /**
     * Created in addComponentsInternal. Every getter and both auto-borrow methods call into it, so
     * they need the components to have been built first.
     */
    private SACShortLocationActionPanel shortLocatePanel;
    private boolean confirm = false;
    /**
     * When false, the OK button is enabled even without a locate.
     */
    private boolean isHTB = true;
    private OEMessage orderMessage;
    /**
     * Share count checked against the locate. It only ever decreases, through
     * notifyOrderQuantityChanged, which keeps numSharesString in step for the prompts.
     */
    private int numShares = 0;
    private String numSharesString = "";
    private SymbolData symbolData = null;

    private JButton okButton = new JButton(OK_STRING);
    private JButton cancelButton = new JButton(CANCEL_STRING);
    private JLabel prompt1Label = new JLabel();
    private JLabel prompt2Label = new JLabel();

    /**
     * Creates and shows the hard to borrow confirmation dialog
     * @param parent - The parent view container
     * @param orderMessage - The order being confirmed
     */
    public OEHardToBorrowConfirmDialog(Container parent, SymbolData symbolData, int numShares, String numSharesString,
            String defaultLocation, boolean isHTB, OEMessage orderMessage, String defaultClearingBroker) {
        // symbolData is dereferenced before init, so it must not be null. The default location is
        // uppercased before it reaches the panel and the prompts.
        super(parent, TITLE, true);
        if (defaultLocation != null) {
            defaultLocation = defaultLocation.toUpperCase();
        }
        init(symbolData, symbolData.getDisplaySymbolString(), numShares, numSharesString, defaultLocation, isHTB,
            orderMessage, defaultClearingBroker);
        // setVisible comes last, after the layout, the button wiring and the first OK-button check
        // in init.
        setVisible(true);
    }

    private void init(SymbolData symbolData, String symbolDisplayString, int numShares, String numSharesString,
            String defaultLocation, boolean isHTB, OEMessage orderMessage, String defaultClearingBroker) {
        this.isHTB = isHTB;
        this.orderMessage = orderMessage;
        this.numShares = numShares;
        this.numSharesString = numSharesString;
        this.symbolData = symbolData;
        if (symbolData == null) {
            addComponents(symbolDisplayString, defaultLocation, defaultClearingBroker);
        } else {
            addComponents(defaultLocation, defaultClearingBroker);
        }

        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);
        JPanel buttonPanel = createButtonPanel(buttonList);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        installKeyboardActions(okButton, cancelButton);

        // Pack before positioning so setDefaultLocation works with the final size. adjustOKButton
        // then sets the initial OK state from the default locate.
        pack();
        setDefaultLocation(parent);
        adjustOKButton();
    }


    protected void addComponents(String defaultLocation, String defaultClearingBroker) {
        addComponentsInternal(symbolData.getDisplaySymbolString(), defaultLocation, defaultClearingBroker);
    }

    protected void addComponents(String symbolString, String defaultLocation, String defaultClearingBroker) {
        addComponentsInternal(symbolString, defaultLocation, defaultClearingBroker);
    }

    private void addComponentsInternal(String symbolString, String defaultLocation, String defaultClearingBroker) {
        // The panel gets no parent, plus the order and the symbol data. Defaults are applied here,
        // and init checks the OK state only after all components are built.
        shortLocatePanel = new SACShortLocationActionPanel(null, orderMessage, symbolData);
        if (defaultLocation != null) {
            shortLocatePanel.setShortLocation(defaultLocation);
        }
        if (defaultClearingBroker != null) {
            shortLocatePanel.setClearingBroker(defaultClearingBroker);
        }
        JPanel shortLocateParentPanel = new JPanel();
        NPanel.addCentered(shortLocatePanel, shortLocateParentPanel);

        shortLocatePanel.addActionListener(new ShortLocationChangedListener());

        Font font = prompt1Label.getFont();
        // Bold and one point larger than the label's default font, so the first prompt stands out.
        Font largerBoldFont = font.deriveFont(Font.BOLD, font.getSize2D() + 1);
        prompt1Label.setFont(largerBoldFont);
        setPromptLabels(defaultLocation);

        // One growing, centered column. The rows are a 5dlu gap, prompt1 in row 2, a 3dlu gap,
        // prompt2 in row 4 and an 8dlu bottom gap, matching the "1,2" and "1,4" constraints.
        JPanel promptPanel = new JPanel(new FormLayout(
            "center:default:grow",
            "5dlu, default, 3dlu, default, 8dlu"));
        promptPanel.add(prompt1Label, "1,2");
        promptPanel.add(prompt2Label, "1,4");

        JPanel conintuePromptParentPanel = new JPanel();
        JPanel conintuePromptPanel = new JPanel();
        JLabel continuePromptLabel = new JLabel(CONTINUE_PROMPT_STRING);
        conintuePromptPanel.add(continuePromptLabel);
        NPanel.addCentered(conintuePromptPanel, conintuePromptParentPanel);

        // Stacks the prompts, the locate panel and the continue question vertically, with 3-pixel
        // struts between them.
        JPanel mainPanel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
        mainPanel.setLayout(boxLayout);
        mainPanel.add(promptPanel);
        mainPanel.add(Box.createVerticalStrut(3));
        mainPanel.add(shortLocateParentPanel);
        mainPanel.add(Box.createVerticalStrut(3));
        mainPanel.add(conintuePromptParentPanel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
    }


    public void notifyShortLocateChanged(String locate) {
        setPromptLabels(locate);
    }

    public void notifyOrderQuantityChanged(int qty) {
        // Only a lower quantity is applied; equal or higher values are ignored. For example,
        // numShares 1000 and qty 600 set numShares to 600 and rebuild both prompts for the current
        // locate. The first line is then prefixed with the partial message formatted with 600, and
        // pack resizes the dialog for the longer text.
        if (qty < numShares) {
            // new quantity was changed and it was lowere
            numShares = qty;
            numSharesString = Integer.toString(qty);

            String pattern = PARTIAL_STRING;
            String partialMsg = MessageFormat.format(pattern, Integer.valueOf(qty));
            setPromptLabels(shortLocatePanel.getShortLocation());
            prompt1Label.setText(partialMsg + SP + prompt1Label.getText());
            pack();
        }
    }

    public void setPromptLabels(String locate) {
        String msg1 = EMPTY_STR;
        String msg2 = EMPTY_STR;


        String symbolString = symbolData.getDisplaySymbolString();

        // Locate-specific wording is used only for the SAC brand with a non-empty locate. A
        // canLocateCover result of 0 selects the insufficient-quantity messages, -1 selects the
        // not-found messages, and any other value selects the sufficient ones.
        if (!Util.isEmpty(locate) && CompanyBrand.isSAC()) {
            int canCover = shortLocatePanel.canLocateCover(locate, numShares);
            // otherwise, diffent message depending on what the locate code and qty are
            if (canCover == 0) {
                msg1 =
                        PROMPT_QTY_INSUFFICIENT_STRING;
                msg2 =
                        MessageFormat.format(PROMPT2_QTY_INSUFFICIENT_STRING,
                            new Object[] { locate, numSharesString, symbolData.getDisplaySymbolString() });
            } else if (canCover == -1) {
                msg1 = PROMPT_QTY_NOT_FOUND_STRING;
                msg2 = PROMPT2_QTY_NOT_FOUND_STRING;
            } else {
                msg1 = PROMPT_QTY_SUFFICIENT_STRING;
                msg2 = MessageFormat.format(PROMPT2_QTY_SUFFICIENT_STRING, new Object[] { locate });
            }

        } else {
            // Generic prompt naming the symbol, used for other brands and for SAC when no locate
            // is chosen.
            msg1 = MessageFormat.format(PROMPT_STRING, new Object[] { symbolData.getDisplaySymbolString() });
            msg2 = PROMPT2_STRING;
        }

        // For other brands with auto-borrow available, the second line is replaced whatever the
        // locate, using the current share string and symbol.
        if (!CompanyBrand.isSAC()) {
            if (shortLocatePanel.isAutoBorrowSupported()) {
                msg2 = MessageFormat.format(PROMPT2_AB_STRING, new Object[] { numSharesString, symbolString });
            }
        }

        prompt1Label.setText(msg1);
        prompt2Label.setText(msg2);

        // The SAC brand also writes the full prompt through StringOut, prefixed with the
        // verification text and followed by the continue question.
        if (CompanyBrand.isSAC()) {
            StringOut.println(USER_VERIFICATION_PROMPT + msg1 + SP + ((msg2 != null) ? msg2 + SP : "") +
                    CONTINUE_PROMPT_STRING);
        }
    }

    public void actionPerformed(ActionEvent e) {
        boolean disposeDialog = false;
        String actionCommand = e.getActionCommand();
        // Buttons are matched by action command, which for a JButton defaults to its label, so
        // OK_STRING and CANCEL_STRING must remain the button texts.
        if (OK_STRING.equals(actionCommand)) // okButton
        {
            disposeDialog = true;
            setConfirm(true);
        } else if (CANCEL_STRING.equals(actionCommand)) // cancelButton
        {
            disposeDialog = true;
        }

        // Both buttons call cleanup on the locate panel before disposing. confirm stays false
        // unless OK was pressed.
        if (disposeDialog) {
            if (shortLocatePanel != null) {
                shortLocatePanel.cleanup();
            }
            dispose();
        }
    }

    public boolean isConfirm() {
        return confirm;
    }

    protected void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }

    protected void adjustOKButton() {
        boolean enable = false;
        String location = getShortLocation();
        // OK needs a non-empty locate. For example, isHTB true with location "" leaves it
        // disabled, while isHTB false enables it whatever the location.
        if ((location != null) && (location.length() > 0)) {
            enable = true;
        }
        if (!isHTB) {
            enable = true;
        }
        okButton.setEnabled(enable);
    }

    public String getClearingBroker() {
        return shortLocatePanel.getClearingBroker();
    }

    public String getShortLocation() {
        return shortLocatePanel.getShortLocation();
    }

    public void saveAutoBorrowFields(OEMessage orderMessage) {
        shortLocatePanel.saveAutoBorrowFields(orderMessage);
    }

    public void loadAutoBorrowFields(OEMessage orderMessage) {
        shortLocatePanel.loadAutoBorrowFields(orderMessage);
    }

    /**
     * Re-evaluates the OK button whenever the locate panel fires an action.
     */
    class ShortLocationChangedListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            adjustOKButton();
        }
    }
}

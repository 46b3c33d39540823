/*
 * Shows a Swing dialog for requesting a quote on one symbol, with the symbol name, a size spinner
 * starting at 1 and a choice of side: not specified, buy or sell. Submit registers a reply
 * listener with RequestForQuoteUtils.RFQManager under the dialog's unique ID, copies the fields
 * into a RequestForQuote and sends it. Replies reach the listener as ActionEvents whose source is
 * an OEMessage. The number in field 25 of each reply selects the status shown below the side
 * choice and decides whether the form can be edited and resubmitted. The listener is removed on
 * Cancel, on an Accepted reply and once on dispose.
 */
package com.rentazo.fa.view.oe.userspread.rfq;

import com.google.common.base.Strings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.api.orders.SDKOrderEntryUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NBusyLabel;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.toolbar.GridButton;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class RequestForQuoteDialog extends NDialog {

    public static final String REQUEST_FOR_QUOTE = "Request For Quote";

    // button actions
    private static final String SUBMIT = "Submit";
    private static final String RESUBMIT = "Resubmit";
    private static final String CANCEL = "Cancel";
    private static final String SIDE = "Side";
    private static final String SIZE = "Size";

    private static final String CLOSE = "Close";

    private static final String SUBMITTED = "Submitted";
    private static final String SENT = "Sent";
    private static final String ACCEPTED = "Accepted";
    private static final String REJECTED = "Rejected";

    /**
     * These are field 25 values from server replies, plus START_ACTION for the blank initial
     * status. Any other reply value is only logged and leaves the display unchanged.
     */
    private static final int START_ACTION = -1;
    private static final int SUBMITTED_ACTION = 0;
    private static final int SENT_ACTION = 1;
    private static final int ACCEPTED_ACTION = 3;
    private static final int REJECTED_ACTION = 14;

    private static Insets noInsets = new Insets(0, 0, 0, 0);

    private CellConstraints cell = new CellConstraints();

    private NLabel symbolField = new NLabel();
    private SpinnerSkin.StyledSizeSpinner sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 6);

    private JRadioButton noneRadio = new JRadioButton("Not Specified");
    private JRadioButton buyRadio = new JRadioButton("BUY");
    private JRadioButton sellRadio = new JRadioButton("SELL");

    private transient SymbolData symbolData = null;

    /**
     * initComponents assigns this field its own return value, so this same panel instance is laid
     * out and later refilled with the status component.
     */
    private JPanel actionStatePanel = new JPanel();

    private JButton submitButton = null;
    private JButton cancelButton = null;

    private RequestForQuoteUtils.RFQManager rfqManager = null;
    private RequestForQuoteListener requestForQuoteListener = null;

    /**
     * Shared by the Submitted and Sent panels. Adding it to the Sent panel takes it out of the
     * Submitted one, because a Swing component has only one parent.
     */
    private final NBusyLabel busyLabel = new NBusyLabel(new Dimension(ScaleUtil.deriveSize(18)
            , ScaleUtil.deriveSize(18)));

    /**
     * Created once per dialog, so a Resubmit sends the same unique ID and its replies go to a
     * listener registered under the same key.
     */
    private final String uniqueID = SDKOrderEntryUtil.getUniqueId();
    /**
     * Guards dispose so that listener removal and window teardown run at most once.
     */
    private AtomicBoolean isDisposed = new AtomicBoolean(false);

    public RequestForQuoteDialog(Container parent, String title, SymbolData symbolData, Dialog.ModalityType modalityType) {
        this(parent, title, symbolData, modalityType, null);
    }

    public RequestForQuoteDialog(Container parent, String title, SymbolData symbolData, Dialog.ModalityType modalityType, Font
            font) {
        super(SwingUtilities.windowForComponent(parent), title, modalityType);
        this.symbolData = symbolData;
        setResizable(false);
        // Closing the window disposes it, and dispose removes the listener. Cancel or an Accepted
        // reply also remove it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        setIconImages(ImageUtil.getProgramIcons());

        if (font == null) {
            font = LAFSettings.getDialogFont();
        }

        initComponents(font);
        loadFrom(symbolData);

        // The deferred pack runs after events already queued and sizes the dialog again from its
        // layout at that time.
        SwingUtilities.invokeLater(() -> pack());

        pack();
        setLocationRelativeTo(parent, true);
        checkLocationInScreen();
        // With a modal type, this call blocks until the dialog is hidden, so the constructor does
        // not return before then; with a modeless type it returns at once.
        setVisible(true);
    }

    // Component initialization
    private void initComponents(Font font) {
        JLabel sizeLabel = new JLabel(SIZE);
        JLabel sideLabel = new JLabel(SIDE);

        symbolField.setFontStyle(Font.BOLD, ScaleUtil.deriveSize(2));

        // Grouping the radios makes them mutually exclusive, so saveTo finds at most one selected.
        ButtonGroup group = new ButtonGroup();
        group.add(noneRadio);
        group.add(buyRadio);
        group.add(sellRadio);

        initRadioOrCheckBox(noneRadio);
        initRadioOrCheckBox(buyRadio);
        initRadioOrCheckBox(sellRadio);

        // create buttonbar buttons
        submitButton = createButton("button.submit", new SubmitAction());
        cancelButton = createButton("button.cancel", new CancelAction());

        // update action state display
        actionStatePanel = updateActionStatePanel(START_ACTION);

        // Labels sit in column 3 and inputs in column 5. The symbol spans columns 2 to 5 in row 2,
        // and the even rows 4 to 12 hold size, the three side radios and the status panel.
        JPanel panel = new JPanel(new FormLayout("15dlu, 10dlu, default, 15dlu, left:[60dlu, default]:grow, 15dlu", "15dlu, default, " +
                "10dlu, default, 10dlu, default, 1dlu, default, 1dlu, default, 10dlu, default, 10dlu"));

        // add components
        panel.add(symbolField, cell.xyw(2, 2, 4, "F,F"));
        panel.add(sizeLabel, cell.xy(3, 4));
        panel.add(sizeField, cell.xy(5, 4));
        panel.add(sideLabel, cell.xy(3, 6));
        panel.add(noneRadio, cell.xy(5, 6));
        panel.add(buyRadio, cell.xy(5, 8));
        panel.add(sellRadio, cell.xy(5, 10));
        panel.add(actionStatePanel, cell.xy(5, 12));

        LAFButtonbarPanel buttonbarPanel = new LAFButtonbarPanel(
                new FormLayout("5dlu:grow, default, 5dlu, default, 5dlu", "2dlu, default, 2dlu"));

        buttonbarPanel.add(submitButton, cell.xy(2, 2));
        buttonbarPanel.add(cancelButton, cell.xy(4, 2));

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);

        add(buttonbarPanel, BorderLayout.SOUTH);

        initQAComponentNames();
        // Applied last so the font reaches every component added above.
        View.changeFontStatic(this, font);
    }

    private void initQAComponentNames() {
        // set QA names to the components so they can be found by QA tools
        sizeField.setName("field.size");
        noneRadio.setName("radio.side.none");
        buyRadio.setName("radio.side.buy");
        sellRadio.setName("radio.side.sell");
    }

    private void loadFrom(SymbolData symbolData) {
        // copy data from symbol data to the dialog fields
        symbolField.setText(symbolData.getDisplaySymbolString(false));
        // Minimum 1 matches the size check in saveTo, and the spinner steps by the symbol's
        // increment.
        sizeField.setMinimum(1.0d);
        sizeField.setValue(1.0d);
        sizeField.setLotSizeSpinning(true);
        sizeField.setIncrement(symbolData);

        // Side 0 is therefore what saveTo sends unless the user picks buy or sell.
        noneRadio.setSelected(true);
    }

    /**
     * Returns false without setting any rfq field when the size is below 1, and the caller then
     * sends nothing. A ParseException from commitEdit is only logged before the spinner's integer
     * is read.
     */
    private boolean saveTo(RequestForQuote rfq) {
        // copy data from dialog to the request
        try {
            sizeField.commitEdit();
        } catch (ParseException e) {
            StringOut.printException(e);
        }
        int size = sizeField.getInteger();
        if (size < 1) {
            return false;
        }

        rfq.setSymbolData(symbolData);
        rfq.setSize(size);

        // 0 = not specified, 1 = buy, 2 = sell
        int side = 0;
        if (buyRadio.isSelected()) {
            side = 1;
        } else if (sellRadio.isSelected()) {
            side = 2;
        }
        rfq.setSide(side);
        rfq.setUniqueID(uniqueID);

        return true;
    }

    @Override
    public void dispose() {
        // compareAndSet lets only the first call through, so a second dispose neither removes the
        // listener again nor tears the window down twice.
        if (isDisposed.compareAndSet(false, true)) {
            removeListener(this.uniqueID);
            super.dispose();
        }
    }

    // Action Methods
    private void doActionSubmit() {
        // The listener is registered before the request is sent, so a reply that arrives right
        // after sending already finds it.
        addListeners();
        sendRequestToServer();
        updateActionStatePanel(SUBMITTED_ACTION);
    }

    private void addListeners() {
        // Each submit creates a fresh listener and adds it under the same uniqueID.
        rfqManager = RequestForQuoteUtils.RFQManager.getInstance();
        requestForQuoteListener = new RequestForQuoteListener();
        rfqManager.addListenerToMap(uniqueID, requestForQuoteListener);
    }

    private void sendRequestToServer() {
        RequestForQuote rfq = new RequestForQuote();
        if (saveTo(rfq)) {
            rfq.sendRequestForQuote();
        }
    }

    // Cancel the request by removing the listener and hiding the dialog
    private void doActionCancel() {
        // Only hides the dialog; it does not dispose it.
        removeListener(this.uniqueID);
        setVisible(false);
    }

    // Button Action Class
    private class SubmitAction extends AbstractAction {

        public SubmitAction() {
            putValue(Action.NAME, "  " + SUBMIT + "  ");
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            doActionSubmit();
        }
    }

    // Button Action Class
    private class CancelAction extends AbstractAction {
        public CancelAction() {
            putValue(Action.NAME, "  " + CANCEL + "  ");
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            doActionCancel();
        }
    }

    /**
     * The JButton comes from a GridButton. setAction takes the text from the action's NAME, a
     * trailing space is appended, and qaName becomes the name QA tools look the button up by.
     */
    private static JButton createButton(String qaName, Action action) {
        GridButton gridButton = new GridButton("");
        JButton button = gridButton.getComponent();
        button.setAction(action);
        button.setText(button.getText() + " ");
        button.setName(qaName);
        return button;
    }

    /**
     * Removes margins, keeps one pixel above and below, and uses a scaled icon-text gap of 1 under
     * Nimbus or 2 otherwise.
     */
    public static void initRadioOrCheckBox(AbstractButton radioOrCheckBox) {
        NSwingUtils.setMargin(radioOrCheckBox, noInsets);
        radioOrCheckBox.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));

        if ((LAFSettings.isNimbusLookAndFeel())) {
            radioOrCheckBox.setIconTextGap(ScaleUtil.deriveSize(1));
        } else {
            radioOrCheckBox.setIconTextGap(ScaleUtil.deriveSize(2));
        }
    }

    // Use the status of the request received from the server to update the action state panel
    private void updateActionState(OEMessage message) {
        // SENT keeps the listener so that a later ACCEPTED or REJECTED reply still arrives.
        // ACCEPTED removes it. REJECTED keeps it and reopens the form through updateComponents.
        if (message == null) {
            return;
        }
        String uniqueID = message.getString(1091);
        if (Strings.isNullOrEmpty(uniqueID)) {
            return;
        }

        OEField actionField = message.findField(25);
        if (actionField == null) {
            return;
        }

        int action = actionField.getDataAsInt();
        switch (action) {
            case ACCEPTED_ACTION:
            case SENT_ACTION:
                updateActionStatePanel(action);
                if (action == ACCEPTED_ACTION) {
                    removeListener(uniqueID);
                }
                break;
            case REJECTED_ACTION:
                updateActionStatePanel(action);
                break;
            default:
                StringOut.println("RFQ Invalid Action: " + action);
        }

        // Runs for every action, but only the three handled codes change the buttons.
        updateComponents(action);
    }

    // after receiving the server action state: enable or disable components depending on whether user input is still permitted
    private void updateComponents(int action) {
        if ((submitButton == null) || (cancelButton == null)) {
            return;
        }

        switch (action) {
            case ACCEPTED_ACTION:
            case SENT_ACTION:
                // Changes are posted with invokeLater so they run on the Swing event thread
                // whichever thread delivered the reply. Example: a SENT reply (1) hides Submit,
                // turns Cancel into Close and locks size and side.
                SwingUtilities.invokeLater(() -> {
                    submitButton.setVisible(false);
                    cancelButton.setText(CLOSE);
                    enableFields(false);
                    validate();
                });
                break;
            case REJECTED_ACTION:
                // A REJECTED reply (14) brings Submit back as Resubmit, restores Cancel and
                // enables the fields, so the user can change size or side and send again under the
                // same ID.
                SwingUtilities.invokeLater(() -> {
                    submitButton.setText(RESUBMIT);
                    submitButton.setVisible(true);
                    cancelButton.setText(CANCEL);
                    enableFields(true);
                    validate();
                });
                break;
            default:
                break;
        }
    }

    /**
     * The manager is asked to drop the key only after a submit has set rfqManager. Before any
     * submit, this just clears the listener field.
     */
    private void removeListener(String uniqueID) {
        requestForQuoteListener = null;
        if (rfqManager != null) {
            rfqManager.removeListenerFromMap(uniqueID);
        }
    }

    private class RequestForQuoteListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The reply travels as the event source; events with any other source are ignored.
            if (e.getSource() instanceof OEMessage) {
                updateActionState((OEMessage) e.getSource());
            }
        }
    }

    // Look at the action state passed in and put the matching component into the action state panel
    private JPanel updateActionStatePanel(int action) {
        // START_ACTION is applied directly while the dialog is being built. Every other state is
        // posted to the event thread, which clears the panel and adds the component for that
        // state.
        if (action == START_ACTION) {
            actionStatePanel.add(getStartLabel());
        } else {
            SwingUtilities.invokeLater(() -> {
                JComponent comp = null;
                actionStatePanel.removeAll();
                switch (action) {
                    case SUBMITTED_ACTION:
                        comp = getSubmittedPanel();
                        break;
                    case SENT_ACTION:
                        comp = getSentPanel();
                        break;
                    case ACCEPTED_ACTION:
                        comp = getAcceptLabel();
                        break;
                    case REJECTED_ACTION:
                        comp = getRejectedLabel();
                        break;
                    default:
                        break;
                }
                actionStatePanel.add(comp);
                validate();
            });
        }
        return actionStatePanel;
    }

    private JLabel getStartLabel() {
        return new JLabel(" ");
    }

    /**
     * The Submitted and Sent panels differ only in their text and in the gap before the busy
     * indicator.
     */
    private JPanel getSubmittedPanel() {
        JPanel panel = new JPanel(new FormLayout("default, 3dlu, default", "default"));

        panel.add(new JLabel(SUBMITTED), cell.xy(1, 1));
        panel.add(busyLabel, cell.xy(3, 1));

        return panel;
    }

    private JPanel getSentPanel() {
        JPanel panel = new JPanel(new FormLayout("default, 5dlu, default", "default"));

        panel.add(new JLabel(SENT), cell.xy(1, 1));
        panel.add(busyLabel, cell.xy(3, 1));

        return panel;
    }

    private JLabel getAcceptLabel() {
        JLabel label = new JLabel(ACCEPTED, ViewDefaults.getGreenCheck(), JLabel.CENTER);
        label.setHorizontalTextPosition(JLabel.LEADING);
        label.setHorizontalAlignment(JLabel.LEADING);
        return label;
    }

    private JLabel getRejectedLabel() {
        JLabel label = new JLabel(REJECTED, ViewDefaults.getRedX(), JLabel.CENTER);
        label.setHorizontalTextPosition(JLabel.LEADING);
        label.setHorizontalAlignment(JLabel.LEADING);
        return label;
    }

    /**
     * Buttons are not touched here; updateComponents sets their text and visibility.
     */
    private void enableFields(Boolean enabled) {
        sizeField.setEnabled(enabled);
        noneRadio.setEnabled(enabled);
        buyRadio.setEnabled(enabled);
        sellRadio.setEnabled(enabled);
    }
}

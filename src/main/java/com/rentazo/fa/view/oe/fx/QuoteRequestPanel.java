/*
 * Runs a Swing ticket for quoting and booking a foreign-exchange deal. requestQuote checks the
 * entered side, dealt amount, currency pair and tenor, then sends a QuoteRequest through the
 * message handler. Each streamed reply goes to handleQuoteReply, which rebuilds currentTrade, runs
 * calcDealRate to apply two markup levels and ask the risk control panel whether the deal can be
 * traded, then enables Book and starts the expiry countdown. bookTrade sends the booking and
 * handleBookTradeReply clears the ticket. Whether currentTrade is null decides which controls are
 * live: the request controls or the book controls. A bulk run steps through fixed deals and books
 * each reply on arrival.
 */
package com.rentazo.fa.view.oe.fx;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.msg.FxTrading.Ccy;
import com.rentazo.fa.msg.FxTrading.FxTrade;
import com.rentazo.fa.msg.FxTrading.QuoteReply;
import com.rentazo.fa.msg.FxTrading.QuoteRequest;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.LockedLayerUI;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.fx.ui.AmountKeypadUI;
import com.rentazo.fa.view.oe.fx.ui.CcyChooserUI;
import com.rentazo.fa.view.oe.fx.ui.ExpirationCountdownLabel;
import com.rentazo.fa.view.oe.fx.ui.PulseUI;
import com.rentazo.fa.view.oe.renderers.SettlementDateOETableCellRenderer;
import com.rentazo.util.TimeStats;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds all ticket state in fields shared by the constructors, the Swing listeners and the message
 * callbacks.
 */
public class QuoteRequestPanel extends JPanel {
    /**
     * Captions for validation dialogs; TICKET_INCOMPLETE is the title of every requestQuote error
     * dialog.
     */
    private static final String TICKET_INCOMPLETE = IdeaLinkBundleFactory.getString("FX_TicketIncomplete");
    private static final String NO_ACCOUNT_SELECTED = IdeaLinkBundleFactory.getString("FX_NoAccountSelected");
    private static final String INVALID_CCY = IdeaLinkBundleFactory.getString("FX_InvalidCcy");
    private static final String INVALID_CONTRA_CCY = IdeaLinkBundleFactory.getString("FX_InvalidContraCcy");
    private static final String INVALID_AMOUNT = IdeaLinkBundleFactory.getString("FX_InvalidAmount");
    private static final String CCYS_CANT_MATCH = IdeaLinkBundleFactory.getString("FX_CcysCantMatch");

    public static final String REQUEST_QUOTE = IdeaLinkBundleFactory.getString("FX_RequestQuote");
    public static final String BOOK_TRADE = IdeaLinkBundleFactory.getString("FX_BookTrade");
    public static final String CANCEL = IdeaLinkBundleFactory.getString("FX_Cancel");
    public static final String CLEAR = IdeaLinkBundleFactory.getString("FX_Clear");
    public static final String CANCEL_TOOLTIP = IdeaLinkBundleFactory.getString("FX_CancelTooltip");
    public static final String CLEAR_TOOLTIP = IdeaLinkBundleFactory.getString("FX_ClearTooltip");
    public static final String SWITCH_SIDE_TOOLTIP = IdeaLinkBundleFactory.getString("FX_SwitchSideTooltip");
    public static final String SWITCH_CCYS_TOOLTIP = IdeaLinkBundleFactory.getString("FX_SwitchCcysTooltip");
    /**
     * Unlike their neighbours, AMOUNT, CONTRA, TENOR and STL_DATE are fixed English text and do
     * not come from the resource bundle.
     */
    public static final String AMOUNT = "Dealt Amount";
    public static final String CCY = IdeaLinkBundleFactory.getString("FX_Ccy");
    public static final String CONTRA = "Contra Amount";
    public static final String TENOR = "Tenor";
    public static final String BASE = IdeaLinkBundleFactory.getString("FX_Base");
    public static final String SPOT_RATE = IdeaLinkBundleFactory.getString("FX_SpotRate");
    public static final String FWD_PTS = IdeaLinkBundleFactory.getString("FX_FwdPts");
    public static final String MARK_UP = IdeaLinkBundleFactory.getString("FX_MarkUp");
    public static final String DEAL_RATE = IdeaLinkBundleFactory.getString("FX_DealRate");
    public static final String CONTRA_AMOUNT = IdeaLinkBundleFactory.getString("FX_ContraAmount");
    public static final String STL_DATE = "Settlement";
    public static final String BASE_RATE = IdeaLinkBundleFactory.getString("FX_BaseRate");
    public static final String BASE_RATE_SYMBOL = IdeaLinkBundleFactory.getString("FX_BaseRateSymbol");
    public static final String BASE_AMOUNT = IdeaLinkBundleFactory.getString("FX_BaseAmount");
    public static final String BUY = IdeaLinkBundleFactory.getString("FX_Buy");
    public static final String SELL = IdeaLinkBundleFactory.getString("FX_Sell");

    /**
     * Stays "USD" until a priced reply calls setBaseCcyCode with that reply's base currency.
     */
    private String baseCcyCode = "USD";

    /**
     * The text of ccySide holds the deal side: switchSides swaps the two captions, requestQuote
     * derives the trade type from ccySide's text, and nextTestCase compares its first letter.
     */
    JLabel ccySide = new JLabel(BUY);
    JLabel contraSide = new JLabel(SELL);
    AmountKeypadUI ccyAmount = new AmountKeypadUI();
    CcyAmountTextField contraAmount = new CcyAmountTextField();
    CcyChooserUI ccy = new CcyChooserUI(true);
    CcyChooserUI contraCcy = new CcyChooserUI(false);
    TenorComboBox cboTenor = new TenorComboBox();
    SwitchButton btnSwitchSides = new SwitchButton();
    SwitchButton btnSwitchCcys = new SwitchButton();
    /**
     * The constructor later changes the caption to "Quote", and setStyleA sizes this button's
     * column from the width of that word.
     */
    JButton btnQuote = new JButton(REQUEST_QUOTE);
    PulseUI quoteBtnUI;
    JButton btnBook = new JButton(BOOK_TRADE);
    JButton btnClear = new JButton(CLEAR);
    JButton btnCancel = new JButton(CANCEL);
    JLabel spotLabel = new JLabel(SPOT_RATE);
    JLabel fwdPointsLabel = new JLabel(FWD_PTS, SwingConstants.RIGHT);
    JLabel markupLabel = new JLabel(MARK_UP);
    JLabel dealRateLabel = new JLabel(DEAL_RATE, SwingConstants.RIGHT);
    JLabel stlDateLabel = new JLabel(STL_DATE);
    JLabel baseRateLabel = new JLabel(BASE_RATE);
    JLabel baseAmountLabel = new JLabel(BASE_AMOUNT);
    JLabel baseRateSymbolLabel = new JLabel(BASE_RATE_SYMBOL);
    ExpirationCountdownLabel quoteExpirationLabel;

    CcyRateLabel spotRate = new CcyRateLabel();
    JTextField fwdPoints = new JTextField();
    CcyRateLabel dealRate = new CcyRateLabel();
    JTextField stlDate = new JTextField();
    CcyAmountTextField baseAmount = new CcyAmountTextField();
    CcyRateLabel baseRate = new CcyRateLabel();
    JTextField baseRateSymbol = new JTextField();
    /**
     * Second-level markup in pips, from 0 to 500 in steps of 1. Each change recomputes the deal
     * rate and sets Book to match.
     */
    JSpinner markup = new JSpinner(new SpinnerNumberModel(0.0, 0.0, 500.0, 1.0));
    CellConstraints cell = new CellConstraints();

    /**
     * Controls that are live only while no quote is displayed, switched together by
     * enableRequestFields.
     */
    JComponent[] quoteRequestEnabledFields = {btnQuote, btnSwitchSides, btnSwitchCcys, ccyAmount.getComponent(),
            ccy.getComponent(), contraCcy.getComponent()};
    /**
     * Controls that are live only while a quote is displayed, switched together by
     * enableBookFields.
     */
    JComponent[] quoteReplyEnabledFields = {btnBook, markup};
    /**
     * Output-only fields. The constructor disables all of them except the CcyRateLabel instances.
     */
    JComponent[] alwaysReadOnlyFields = {contraAmount, stlDate, spotRate, fwdPoints, dealRate, baseAmount, baseRate,
            baseRateSymbol};
    CcySelectionListener ccySelectionListener = new CcySelectionListener();
    FxMessageHandler msgHandler;
    OEToolBar toolBar;
    AbstractFxRiskControlPanel riskControlPanel;
    /**
     * cancelQuote sets this flag only while clear(false) runs, so enableFields updates the
     * controls but does not move keyboard focus.
     */
    private boolean blockFocusShift = false;
    /**
     * requestQuote resets this to true. handleQuoteReply clears it on the first tradeable reply,
     * so focus moves once per request and not on every streamed reply.
     */
    private boolean firstTradeableQuote = true;

    /**
     * Null means no quote is displayed. Each priced reply replaces it, and clear resets it to
     * null.
     */
    FxTrade currentTrade;

    /**
     * Marks shown after the deal-rate caption, one for each recent spot move.
     */
    public static final String BETTER = "+";
    public static final String WORSE = "-";
    public static final String THE_SAME = "=";
    /**
     * Spot-rate changes between consecutive priced replies. At most MAX_RATE_MOVES are kept, and
     * the oldest is dropped first.
     */
    List<Double> rateDeltas = new ArrayList<Double>();
    QuoteReply prevQuote;
    public static final int MAX_RATE_MOVES = 8;

    /**
     * Command strings sent to actionListener. The event source is the quote id of the trade that
     * was booked or cancelled.
     */
    public static final String ACTION_BOOKED = "ACTION_BOOKED";
    public static final String ACTION_CANCELED = "ACTION_CANCELED";
    ActionListener actionListener;
    /**
     * Optional callback. bookTrade calls it to lock the order panel when the settings ask for
     * that.
     */
    private LockedLayerUI.SetLockInterfaceMethod lockedMethod;

    /**
     * Builds the ticket with the three-argument constructor, fills it from an existing trade and
     * requests a quote at once, with Clear disabled so the prefilled inputs stay.
     */
    public QuoteRequestPanel(FxMessageHandler msgHandler, OEToolBar toolBar, AbstractFxRiskControlPanel riskControlPanel, FxTrade trade,
            ActionListener actionListener) {
        this(msgHandler, toolBar, riskControlPanel);
        this.actionListener = actionListener;

        // The panel starts on BUY after clear, so only an exact "SELL" side needs a flip.
        if (trade.getSide().equals("SELL"))
            switchSides();
        ccy.setCcy(trade.getFxCcy());
        ccyAmount.setAmount(trade.getFxCcyAmount());
        ccyAmount.setCcy(trade.getFxCcy());
        contraCcy.setCcy(trade.getFxContraCcy());
        // currentTrade is still null here, so the tenor combo's listener does not cancel and
        // re-request during prefill.
        cboTenor.setSelectedItem(trade.getTenor());
        btnClear.setEnabled(false);
        setComponentNames();
        // The result is ignored. On a validation failure a dialog is shown and the ticket stays in
        // request mode.
        requestQuote();
    }

    /**
     * Stores the collaborators, styles and disables output fields, lays out the form, resets
     * state, then wires every listener. riskControlPanel must be assigned before clear() runs,
     * because clear calls canQuote on it.
     */
    public QuoteRequestPanel(FxMessageHandler msgHandler, OEToolBar toolBar, AbstractFxRiskControlPanel riskControlPanel) {
        this.msgHandler = msgHandler;
        this.toolBar = toolBar;
        this.riskControlPanel = riskControlPanel;
        dealRate.setHorizontalAlignment(SwingConstants.RIGHT);
        fwdPoints.setHorizontalAlignment(SwingConstants.RIGHT);
        ccySide.setFont(getFont().deriveFont(Font.BOLD));
        contraSide.setFont(getFont().deriveFont(Font.BOLD));
        dealRate.setShowRateSymbol(false);
        dealRate.setEmphasizePips(true);
        stlDate.setDisabledTextColor(Color.gray);

        btnClear.setToolTipText(CLEAR_TOOLTIP);
        btnCancel.setToolTipText(CANCEL_TOOLTIP);
        btnSwitchSides.setToolTipText(SWITCH_SIDE_TOOLTIP);
        btnSwitchCcys.setToolTipText(SWITCH_CCYS_TOOLTIP);
        btnQuote.setText("Quote");
        // When the countdown runs out, the listener disables Book so an expired quote cannot be
        // booked.
        quoteExpirationLabel = new ExpirationCountdownLabel(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnBook.setEnabled(false);
            }
        });
        quoteBtnUI = new PulseUI(btnQuote);
        // CcyRateLabel instances are skipped, so they stay enabled while the other output fields
        // are disabled.
        for (JComponent c : alwaysReadOnlyFields) {
            if (!(c instanceof CcyRateLabel)) {
                c.setEnabled(false);
            }
        }
        setStyleA();
        clear();
        // Up or Down in the amount field flips the side. In either currency field it swaps the two
        // currencies.
        ccyAmount.getComponent().addKeyListener(new SwitchSidesKeyListener());
        ccy.getComponent().addKeyListener(new SwitchCcysKeyListener(ccy));
        contraCcy.getComponent().addKeyListener(new SwitchCcysKeyListener(contraCcy));

        // Every markup change reprices through calcDealRate. With no live quote it returns false
        // and Book is disabled.
        markup.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                boolean canTrade = calcDealRate();
                btnBook.setEnabled(canTrade);
            }
        });

        btnSwitchSides.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                switchSides();
            }
        });

        btnSwitchCcys.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                switchCcys(null);
            }
        });

        btnQuote.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                requestQuote();
            }
        });

        // The listener is sent the quote id of currentTrade once bookTrade has sent the booking,
        // so this relies on a quote being displayed.
        btnBook.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                // The id is read before bookTrade, because bookTrade's cancel and error paths call
                // clear, which nulls currentTrade. In those cases the null check below suppresses
                // ACTION_BOOKED, and cancelQuote has already sent ACTION_CANCELED.
                Object quoteId = currentTrade.getFxNeoQuoteId();
                bookTrade();
                if (actionListener != null && currentTrade != null) {
                    ActionEvent evt = new ActionEvent(quoteId, 0, ACTION_BOOKED);
                    actionListener.actionPerformed(evt);
                }
            }
        });

        btnClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                // Clear stops the quote stream and then empties every input. Cancel below keeps
                // the inputs.
                msgHandler.cancelQuoteStream();
                clear();
            }
        });

        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                cancelQuote(false);
            }
        });

        cboTenor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                // A tenor change while a quote is live cancels it and re-quotes with the new
                // tenor. With no live quote, nothing is sent.
                if (currentTrade != null) {
                    cancelQuote(false);
                    requestQuote();
                }
            }
        });

        ccy.addCcySelectionListener(ccySelectionListener);
        contraCcy.addCcySelectionListener(ccySelectionListener);

        // When focus leaves the amount or either currency field, the Quote button is re-evaluated,
        // but only while no quote is displayed.
        FocusAdapter fa = new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // evaluate whether the user can quote this deal
                if (currentTrade == null) {
                    boolean isValid = riskControlPanel.canQuote(ccy.getCcy(), contraCcy.getCcy(), ccyAmount.getAmount());
                    btnQuote.setEnabled(isValid);
                }
            }
        };
        ccyAmount.getComponent().addFocusListener(fa);
        ccy.getComponent().addFocusListener(fa);
        contraCcy.getComponent().addFocusListener(fa);
        setComponentNames();
    }

    /**
     * Gives each control a fixed component name. Both constructors call this.
     */
    private void setComponentNames() {
        ccyAmount.getComponent().setName("field.ccyAmount");
        ccy.getComponent().setName("field.Ccy");
        contraAmount.setName("field.contra.amount");
        contraCcy.getComponent().setName("field.contraCcy");
        cboTenor.setName("combobox.tenor");
        btnSwitchSides.setName("button.switch.sides");
        btnSwitchCcys.setName("button.switch.currencies");
        btnQuote.setName("button.request.quote");
        btnBook.setName("button.book.trade");
        btnClear.setName("button.clear");
        btnCancel.setName("button.cancel");
        spotRate.setName("field.spotRate");
        fwdPoints.setName("field.fwd.points");
        stlDate.setName("field.stl.date");
        dealRate.setName("field.dealRate");
        baseAmount.setName("field.currency.amount");
        baseRateSymbol.setName("field.base.rate");
        markup.setName("spinner.markup");
    }

    /**
     * Stores the callback that bookTrade may use to lock the order panel after sending a booking.
     */
    public void setLockedMethod(LockedLayerUI.SetLockInterfaceMethod setLocked) {
        this.lockedMethod = setLocked;
    }

    /**
     * Lays out a 14-column, 6-row FormLayout. Even columns hold controls, the odd ones are 2dlu
     * gaps, and column 9 is a 25px spacer. The quote-button column is as wide as the word "Quote"
     * in the panel font, or 80px when there is no font yet.
     */
    private void setStyleA() {
        String quoteButtonWidth = "80px";
        if (getFont() != null) {
            quoteButtonWidth = getFontMetrics(getFont()).stringWidth("Quote") + "px";
        }
        String colSpec = "3dlu, default, 2dlu, default, 2dlu, " + quoteButtonWidth + ", 2dlu, default, "  
        + 25 + "px, default, 2dlu, default, 2dlu, default";
        // The middle row must fit the swap button (icon height plus 2) or the settlement label,
        // whichever is taller. For example, a 16px icon gives 18px, and a label that prefers 20px
        // wins, so the row is 20px.
        int btnHeight = btnSwitchCcys.getIcon().getIconHeight() + 2;
        int labelHeight = stlDateLabel.getPreferredSize().height - 0;
        String midRowHeight = Math.max(btnHeight, labelHeight) + "px";
        String rowSpec = "pref, pref, " + midRowHeight + ", pref, pref, pref";
        setLayout(new FormLayout(colSpec, rowSpec));
        // Column 2 stacks the side captions with the side-swap button between them in rows 2 to 4.
        add(ccySide, cell.xy(2, 2));
        add(btnSwitchSides, cell.xy(2, 3));
        add(contraSide, cell.xy(2, 4));

        // Column 4 holds the dealt and contra amounts, both spanning into column 6, plus the
        // tenor. The Quote button spans columns 6 to 8 on the bottom row.
        add(new JLabel(AMOUNT), cell.xy(4, 1));
        add(ccyAmount.getLayer(), cell.xyw(4, 2, 3));
        add(new JLabel(CONTRA), cell.xy(4, 3));
        add(contraAmount, cell.xyw(4, 4, 3));
        add(new JLabel(TENOR), cell.xy(4, 5));
        add(cboTenor, cell.xy(4, 6));
        add(quoteBtnUI.getLayer(), cell.xyw(6, 6, 3));

        // Column 8 stacks both currency choosers with the currency-swap button between them, level
        // with the side-swap button.
        add(new JLabel(CCY), cell.xy(8, 1));
        add(ccy.getLayer(), cell.xy(8, 2));
        add(contraCcy.getLayer(), cell.xy(8, 4));
        add(btnSwitchCcys, cell.xy(8, 3));

        // Columns 10 to 14 hold the quote outputs, the countdown and the Cancel, Clear and Book
        // buttons.
        add(spotLabel, cell.xyw(10, 1, 3));
        add(spotRate, cell.xyw(10, 2, 3));
        add(stlDateLabel, cell.xy(10, 3));
        add(stlDate, cell.xy(10, 4));
        add(btnCancel, cell.xy(10, 6));
        add(btnClear, cell.xy(12, 6));
        add(dealRateLabel, cell.xyw(12, 3, 3));
        add(dealRate, cell.xyw(12, 4, 3));
        add(fwdPointsLabel, cell.xy(14, 1));
        add(fwdPoints, cell.xy(14, 2));
        add(quoteExpirationLabel, cell.xy(14, 5));
        add(btnBook, cell.xy(14, 6));

    }

    /**
     * Lays out an alternative single-line form: 3dlu followed by 11 pairs of a default column and
     * a 2dlu gap, making 23 columns. Captions go in row 1, inputs and outputs in row 2, and a
     * right-aligned button strip in row 3 spanning columns 14 to 21.
     */
    private void setStyleB() {
        StringBuilder colSpec = new StringBuilder("3dlu");
        final int colCount = 11;
        for (int i = 0; i < colCount; i++) {
            colSpec.append(", default, 2dlu");
        }
        String rowSpec = "pref, pref, pref";
        setLayout(new FormLayout(colSpec.toString(), "pref, pref, pref"));
        add(new JLabel(CCY), cell.xy(6, 1));
        add(new JLabel(AMOUNT), cell.xy(10, 1));
        add(new JLabel(CONTRA), cell.xy(14, 1));
        add(new JLabel(TENOR), cell.xy(16, 1));
        add(stlDateLabel, cell.xy(18, 1));
        add(dealRateLabel, cell.xy(20, 1));
        add(ccySide, cell.xy(2, 2));
        add(btnSwitchSides, cell.xy(4, 2));
        add(ccy.getLayer(), cell.xy(6, 2));
        add(btnSwitchCcys, cell.xy(8, 2));
        add(ccyAmount.getLayer(), cell.xy(10, 2));
        add(contraCcy.getLayer(), cell.xy(12, 2));
        add(contraAmount, cell.xy(14, 2));
        add(cboTenor, cell.xy(16, 2));
        add(stlDate, cell.xy(18, 2));
        add(dealRate, cell.xy(20, 2));
        add(quoteExpirationLabel, cell.xy(22, 2));

        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnPanel.add(quoteBtnUI.getLayer());
        btnPanel.add(btnCancel);
        btnPanel.add(btnClear);
        btnPanel.add(btnBook);
        add(btnPanel, cell.xyw(14, 3, 8));
    }

    /**
     * Full reset, including the user's inputs and the tenor.
     */
    private void clear() {
        clear(true);
    }

    /**
     * Always drops the live quote, its outputs, the markup, the move history and the countdown,
     * and returns to request mode. Only clearAll also empties the amount and currencies and
     * restores the default tenor. Quote is then enabled from the general canQuote() check after a
     * full clear, or from the kept pair and amount otherwise.
     */
    private void clear(boolean clearAll) {
        quoteBtnUI.setPulsing(false);
        // Nulled before the markup reset below, so any change event it fires makes calcDealRate
        // return false instead of repricing a stale trade.
        currentTrade = null;
        final String EMPTY = "";
        if (clearAll) {
            ccyAmount.clear();
            ccy.clear();
            contraCcy.clear();
            cboTenor.setSelectedItem(Tenor.getDefaultTenor());
        }
        spotLabel.setText(SPOT_RATE);
        contraAmount.clear();
        spotRate.clear();
        fwdPoints.setText(EMPTY);
        dealRate.setText(EMPTY);
        stlDate.setText(EMPTY);
        baseAmount.clear();
        baseRate.setText(EMPTY);
        baseRateSymbol.setText(EMPTY);
        markup.setValue(0.0);
        // Re-enables the request controls, disables Book and markup, and focuses the amount field
        // unless blockFocusShift is set.
        enableFields(true);
        quoteExpirationLabel.cancel();
        rateDeltas.clear();
        prevQuote = null;
        dealRateLabel.setText(DEAL_RATE);
        // After a full clear the inputs are empty, so the argument-free canQuote() is used instead
        // of checking a pair and an amount.
        boolean canQuote = clearAll ? riskControlPanel.canQuote() : riskControlPanel.canQuote(ccy.getCcy(), contraCcy.getCcy(),
                ccyAmount.getAmount());
        btnQuote.setEnabled(canQuote);
    }

    /**
     * Stops the stream, clears the quote while keeping the inputs, and notifies actionListener
     * with ACTION_CANCELED when a quote was actually displayed. The blockFocusShift argument
     * applies only during the clear.
     */
    public void cancelQuote(boolean blockFocusShift) {
        msgHandler.cancelQuoteStream();
        // clearing resets currentTrade, keep it for the cancel notification
        FxTrade canceledTrade = currentTrade;
        this.blockFocusShift = blockFocusShift;
        clear(false);
        // Reset at once so that later calls to enableFields move focus again.
        this.blockFocusShift = false;
        if (actionListener != null && canceledTrade != null) {
            ActionEvent evt = new ActionEvent(canceledTrade.getFxNeoQuoteId(), 0, ACTION_CANCELED);
            actionListener.actionPerformed(evt);
        }
    }

    /**
     * Checks the account, amount, currency, contra currency and that the currencies differ, in
     * that order. The first failure shows a dialog and returns false without sending anything. On
     * success it starts the pulse, locks the request controls and sends the request, returning
     * true. A send or build exception clears the quote, keeps the inputs and shows the error.
     */
    public boolean requestQuote() {
        // Lets the first tradeable reply to this request move focus to the book controls.
        firstTradeableQuote = true;
        OEMessageAccount acctMsg = toolBar.getSelectedAccountMessage();
        if (acctMsg == null) {
            JOptionPane.showMessageDialog(this, NO_ACCOUNT_SELECTED, TICKET_INCOMPLETE, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // force validation
        if (!ccyAmount.isEntryValid()) {
            JOptionPane.showMessageDialog(this, INVALID_AMOUNT, TICKET_INCOMPLETE, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (!ccy.isEntryValid()) {
            JOptionPane.showMessageDialog(this, INVALID_CCY, TICKET_INCOMPLETE, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (!contraCcy.isEntryValid()) {
            JOptionPane.showMessageDialog(this, INVALID_CONTRA_CCY, TICKET_INCOMPLETE, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // For example, EUR against EUR is rejected, and both choosers are marked invalid.
        if (ccy.getCcy().equals(contraCcy.getCcy())) {
            JOptionPane.showMessageDialog(this, CCYS_CANT_MATCH, TICKET_INCOMPLETE, JOptionPane.ERROR_MESSAGE);
            ccy.setEntryValid(false);
            contraCcy.setEntryValid(false);
            return false;
        }

        quoteBtnUI.setPulsing(true);
        // enableFields(false) turns the book controls on, so the loop below turns them off again.
        // Book and markup stay disabled until a reply is priced.
        enableFields(false);
        for (JComponent c : quoteReplyEnabledFields) {
            c.setEnabled(false);
        }

        try {
            QuoteRequest quoteRequest = new QuoteRequest();
            //generate unique quote id
            OEFieldOrderID quoteIdField = new OEFieldOrderID(17, OEServerConnection.getConnectionID(),
                    OEServerConnection.getSequenceNumber());
            quoteRequest.setAction(1L);
            // The quote id is built from the server connection id and its sequence number.
            quoteRequest.setFxNeoQuoteId(quoteIdField.getDataAsString());
            quoteRequest.setAnumber((long) acctMsg.getAccountNumber());
            // The trade type comes from the side caption currently shown on ccySide.
            quoteRequest.setTtype(FxTrade.getTType(ccySide.getText()));
            quoteRequest.setFxCcyAmount(ccyAmount.getAmount());
            quoteRequest.setFxCcy(ccy.getCcy().getCode());
            quoteRequest.setFxContraCcy(contraCcy.getCcy().getCode());
            quoteRequest.setTenor(((Tenor) cboTenor.getSelectedItem()).getCode());
            msgHandler.sendQuoteRequest(quoteRequest);
            return true;
        }
        catch (Exception e) {
            // Resets to request mode with the inputs kept, so the user can retry.
            e.printStackTrace();
            clear(false);
            JOptionPane.showMessageDialog(this, e.toString(), REQUEST_QUOTE, JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Switches the two control groups to opposite states, then focuses the amount field in request
     * mode or the markup spinner in book mode, unless blockFocusShift is set.
     */
    private void enableFields(boolean quoteSideEnabled) {
        enableRequestFields(quoteSideEnabled);
        enableBookFields(!quoteSideEnabled);
        // do nothing more if focus/switching side has to be blocked
        // note we still want to update fields - the controls are disabled
        // but fields may contain relevant calculated information
        if (blockFocusShift) {
            return;
        }
        if (quoteSideEnabled) {
            ccyAmount.getComponent().requestFocusInWindow();
        }
        else {
            markup.requestFocusInWindow();
        }
    }

    public void enableRequestFields(boolean quoteEnabled) {
        for (JComponent c : quoteRequestEnabledFields) {
            c.setEnabled(quoteEnabled);
        }
    }

    public void enableBookFields(boolean bookEnabled) {
        for (JComponent c : quoteReplyEnabledFields) {
            c.setEnabled(bookEnabled);
        }
    }

    /**
     * Disables Book first so the same quote cannot be sent twice. For post-spot tenors it then
     * asks for confirmation, sends currentTrade with the toolbar reference id, and may lock the
     * panel. If the confirmation is declined or sending fails, the quote is cancelled with the
     * inputs kept.
     */
    public void bookTrade() {
        // Disable book button to prevent duplicate booking
        btnBook.setEnabled(false);
        // Matched exactly through compareTo. For example, "SN" triggers the confirmation, while
        // "S" and "TN" do not.
        String[] postSpotTenors = new String[] { "SN", "T+4", "T+5", "BD" };
        for (String s : postSpotTenors) {
            if (currentTrade.getTenor().compareTo(s) == 0) {
                String message = "<HTML><BODY>By ticking this box we hereby represent and warrant to you that we are entering into this foreign exchange transaction<br /> (&quot;FX Transaction&quot;) solely to effect the purchase or sale of a particular security (the &quot;Related Security Transaction&quot;) and that"
                        + "<OL type=\"A\">"
                        + "<LI>the FX Transaction is for the purchase or sale of an amount of foreign currency equal to the price of the security being <br />purchased or sold in the Related Security Transaction;"
                        + "<LI>the FX Transaction and the Related Security Transaction are being executed contemporaneously in order to effect delivery <br />of the foreign exchange by the settlement deadline of the Related Security Transaction; and"
                        + "<LI>by their terms, the FX Transaction and the Related Security Transaction will each settle by actual delivery of the foreign <br />exchange (with respect to the FX Transaction) or the security (in the case of the Related Security Transaction) on <br />the settlement date of the Related Security Transaction."
                        + "</BODY></HTML>";
                String[] options = new String[] { "Book Trade", "Cancel" };
                Object answer = JOptionPane.showOptionDialog(this, message, "Confirm Settlement Past Spot", JOptionPane.DEFAULT_OPTION,
                        JOptionPane.WARNING_MESSAGE, null, options, options[1]);
                // showOptionDialog returns the index into options, so only 0 is "Book Trade"; a
                // closed dialog returns -1 and is treated like "Cancel".
                if (((Integer) answer).intValue() != 0) {
                    cancelQuote(false);
                    return;
                }
                else {
                    // Stops after the first match, so the dialog appears at most once.
                    break;
                }
            }
        }
        try {
            // Stopped before sending, so an expiry callback cannot disable Book during the
            // booking.
            quoteExpirationLabel.cancel();
            msgHandler.sendBookTradeRequest(currentTrade, toolBar.getRefID());
            // Locks only when locking is enabled in the settings, the lock mode equals 1 and a
            // callback has been set.
            boolean lock = OESettingsData.isLockedOrderPanel() && OESettingsData.getLockedOrderPanelMode() == 1;
            if (lock && lockedMethod != null) {
                lockedMethod.setLockedMethod(lock);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.toString(), BOOK_TRADE, JOptionPane.ERROR_MESSAGE);
            cancelQuote(false);
        }
    }

    /**
     * Accepts a reply only when it is non-null and its pricing mask is 0. Any other reply drops
     * the quote and returns to request mode. An accepted reply rebuilds currentTrade, records the
     * spot move, fills the outputs, reprices, switches to book mode on the first tradeable reply,
     * fills the base-currency fields and starts the expiry countdown when tradeable.
     */
    public void handleQuoteReply(QuoteReply quoteReply) {
        quoteBtnUI.setPulsing(false);
        if (quoteReply != null && quoteReply.getPmPricingMask().longValue() == 0) {
            // push data to display
            currentTrade = new FxTrade(quoteReply);
            // currentTrade must be assigned first, because trackQuoteMoves reads the side and rate
            // symbol from it.
            trackQuoteMoves(quoteReply);
            contraAmount.setCcy(contraCcy.getCcy());
            spotLabel.setText(SPOT_RATE + " " + quoteReply.getFxSpotRateSymbol());
            fwdPoints.setText(Double.toString(quoteReply.getFxForwardPoints()));
            dealRate.setRateSymbol(quoteReply.getFxSpotRateSymbol());
            stlDate.setText(SettlementDateOETableCellRenderer.getDisplayString(quoteReply.getSettlementDate()));
            boolean canTrade = calcDealRate();
            if (canTrade && firstTradeableQuote) {
                firstTradeableQuote = false;
                // changing the focus may interrupt typing, only change focus on first tradable quote
                enableFields(false);
            }
            baseAmount.setCcy(Ccy.getCcy(quoteReply.getFxBaseCcy()));
            setBaseCcyCode(quoteReply.getFxBaseCcy());
            // Example with base USD: for EUR against GBP both the base amount and the base rate
            // come from the reply. For USD against EUR only the amount does. For EUR against USD
            // the contra currency is the base, so calcDealRate copies the contra amount instead.
            if (!quoteReply.getFxContraCcy().equals(quoteReply.getFxBaseCcy())) {
                baseAmount.setAmount(quoteReply.getFxBaseCcyAmount());
                if (!quoteReply.getFxCcy().equals(quoteReply.getFxBaseCcy())) {
                    baseRate.setRateSymbol(quoteReply.getFxBaseCcyRateSymbol());
                    baseRate.setRate(quoteReply.getFxBaseCcyRate());
                }
            }
            // During a bulk run every reply is booked at once, timed by tradeStats.
            if (currentTestCaseIdx > -1) {
                System.out.println("                Booking Trade...");
                tradeStats.start();
                bookTrade();
            }
            if (canTrade) {
                // The expiry is parsed with a fixed English pattern. The duration is the expiry
                // minus now in milliseconds; for example, an expiry 30 seconds ahead gives 30000.
                // A parse failure is logged and the countdown is left as it was.
                String expirationFormat = "EEE MMM dd HH:mm:ss z yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(expirationFormat, Locale.ENGLISH);
                try {
                    Date d = sdf.parse(quoteReply.getFxQuoteExpiration());
                    long duration = d.getTime() - System.currentTimeMillis();
                    quoteExpirationLabel.setExpiresIn((int) duration);
                }
                catch (ParseException e) {
                    Log.err(this, "Unable to parse quote expiration: " + quoteReply.getFxQuoteExpiration() + ", expecting "
                            + expirationFormat);
                }
            }
        }
        else {
            // An unpriced or missing reply leaves no live quote, so the request controls come
            // back.
            currentTrade = null;
            enableFields(true);
        }
    }

    /**
     * A booking reply always performs a full clear. During a bulk run it prints the trade timing
     * and starts the next case.
     */
    public void handleBookTradeReply(OEMessage msg) {
        blockFocusShift = false;
        clear();
        if (currentTestCaseIdx > -1) {
            System.out.println("                Trade Booked, response time: " + tradeStats.stop() + " seconds");
            nextTestCase();
        }
    }

    /**
     * Returns false when there is no quote or a step throws. It prices in stages: a raw all-in
     * rate from spot and forward points with no markup, then a first-level markup on both the
     * display spot and the all-in rate, then the spinner's second-level markup on top of the
     * first-level rate. The second-level results become the deal rate and contra amount shown and
     * stored on currentTrade, and the risk panel decides whether the trade can be booked.
     */
    private boolean calcDealRate() {
        boolean canTrade = false;
        if (currentTrade == null)
            return canTrade;
        try {
            // set up local variables
            String side = currentTrade.getSide();
            Double amount = currentTrade.getFxCcyAmount();
            String ccy = currentTrade.getFxCcy();
            String contraCcy = currentTrade.getFxContraCcy();
            String symbol = currentTrade.getFxSpotRateSymbol();
            String terms = currentTrade.getFxSpotRateTerms();
            String tenor = currentTrade.getTenor();
            // Forward points are converted for this currency pair by getAbsoluteValueOfPips before
            // they are added to spot.
            Double fwdPoints = FxTrade.getAbsoluteValueOfPips(currentTrade.getFxForwardPoints(), ccy, contraCcy);
            // Raw all-in rate and contra amount with zero markup. They are the reference for the
            // first-level profit.
            Double tmpRate = FxTrade.getAllInRate(side, ccy, currentTrade.getFxSpotRate(), fwdPoints, 0.0, symbol, terms, tenor);
            Double tmpContra = FxTrade.calcOtherAmount(side, ccy, contraCcy, amount, tmpRate, symbol, terms);

            // first calc the one-step markup (raw spot)
            Double markup1 = FxTrade.getAbsoluteValueOfPips(currentTrade.getFxLevelOneMarkup(), ccy, contraCcy);
            currentTrade.setFxDisplaySpotRate(FxTrade.getAllInRate(side, ccy, currentTrade.getFxSpotRate(), 0.0, markup1, symbol, terms,
                    tenor));
            // calc one step rate
            currentTrade.setFxLevelOneRate(FxTrade.getAllInRate(side, ccy, tmpRate, 0.0, markup1, symbol, terms, tenor));
            currentTrade.setFxLevelOneContraAmount(FxTrade.calcOtherAmount(side, ccy, contraCcy, amount,
                    currentTrade.getFxLevelOneRate(), symbol, terms));
            // Profit is the absolute contra difference. For example, a raw contra of 11000.00 and
            // a first-level contra of 10995.00 give 5.00.
            currentTrade.setFxLevelOneProfit(Math.abs(tmpContra - currentTrade.getFxLevelOneContraAmount()));

            // optional second markup
            Double pips = (Double) markup.getValue();
            if (currentTestCaseIdx > -1)
                pips = Double.valueOf(currentTestCase[4]);
            currentTrade.setFxLevelTwoMarkup(pips);
            Double markup2 = FxTrade.getAbsoluteValueOfPips(pips, ccy, contraCcy);
            // calc two step rate
            currentTrade.setFxLevelTwoRate(FxTrade.getAllInRate(side, ccy, currentTrade.getFxLevelOneRate(), 0.0, markup2, symbol, terms,
                    tenor));
            currentTrade.setFxLevelTwoContraAmount(FxTrade.calcOtherAmount(side, ccy, contraCcy, amount,
                    currentTrade.getFxLevelTwoRate(), symbol, terms));

            //set the profit
            currentTrade.setFxLevelTwoProfit(Math.abs(currentTrade.getFxLevelOneContraAmount()
                    - currentTrade.getFxLevelTwoContraAmount()));

            // update widgets with two step profit at level two
            spotRate.setRate(currentTrade.getFxDisplaySpotRate());
            contraAmount.setAmount(currentTrade.getFxLevelTwoContraAmount());
            // bookTrade sends currentTrade, so these second-level values are the ones that get
            // booked.
            currentTrade.setFxDealRate(currentTrade.getFxLevelTwoRate());
            dealRate.setRate(currentTrade.getFxLevelTwoRate());
            currentTrade.setFxContraAmount(currentTrade.getFxLevelTwoContraAmount());

            // update base amount if base is the contra ccy
            if (currentTrade.getFxContraCcy().equals(currentTrade.getFxBaseCcy()))
                baseAmount.setAmount(currentTrade.getFxLevelTwoContraAmount());
            // The risk panel is cleared before each check so the result reflects this repriced
            // trade.
            riskControlPanel.clear();
            canTrade = riskControlPanel.canTrade(currentTrade);
            if (canTrade) {
                btnBook.setEnabled(true);
                // Book is focused only on the first tradeable reply. Later replies leave focus
                // where the user put it.
                if (firstTradeableQuote) {
                    btnBook.requestFocusInWindow();
                }
            }
            else {
                btnBook.setEnabled(false);
                // An untradeable price stops the countdown along with disabling Book.
                quoteExpirationLabel.cancel();
            }

            if (currentTestCaseIdx > -1) {
                System.out.println("Quote Response: " + quoteStats.stop() + " seconds");
                System.out.println("          Deal: " + side + " " + amount + " " + ccy + " v " + contraCcy + " " + tenor);
                System.out.println("   Quoted Rate: " + currentTrade.getFxSpotRate() + " " + currentTrade.getFxSpotRateSymbol()
                        + ", pts: " + currentTrade.getFxForwardPoints());
                System.out.println("Displayed Spot: " + currentTrade.getFxDisplaySpotRate());
                System.out.println("     Level One: " + currentTrade.getFxLevelOneRate() + " " + currentTrade.getFxLevelOneMarkup() + " "
                        + currentTrade.getFxLevelOneContraAmount());
                System.out.println("     Level Two: " + currentTrade.getFxLevelTwoRate() + " " + currentTrade.getFxLevelTwoMarkup() + " "
                        + currentTrade.getFxLevelTwoContraAmount());
                System.out.println("           JPM:  " + currentTrade.getFxDealRate() + " " + currentTrade.getFxContraAmount());
            }
        }
        catch (Exception e) {
            // An exception before the risk check leaves the result false, so Book is not enabled.
            Log.err(this, "Exception calculating deal rate", e);
        }
        return canTrade;
    }

    /**
     * Only ever disables Book, when it is enabled and the risk panel now rejects the current
     * trade. It never re-enables Book.
     */
    public void reevaluate() {
        // this may affect trade status
        // disable trading if current trade can no longer be traded
        if (btnBook.isEnabled() && !riskControlPanel.canTrade(currentTrade)) {
            Log.put(this, 13L, "Update to company or account data invalidated current deal");
            btnBook.setEnabled(false);
        }
    }

    /**
     * The first reply is only remembered. Each later reply appends its spot change and rebuilds
     * the deal-rate caption with one mark per kept change. A change within 1e-7 shows "=".
     * Otherwise flags[0] from FxTrade.getFlags decides the colour: when it is true, a rise such as
     * +0.0002 is green "+" and a fall is red "-", and when it is false the colours are the other
     * way round.
     */
    private void trackQuoteMoves(QuoteReply quoteReply) {
        if (prevQuote != null) {
            rateDeltas.add(quoteReply.getFxSpotRate() - prevQuote.getFxSpotRate());
            // A ninth entry pushes out the oldest, so at most 8 marks are shown.
            if (rateDeltas.size() > MAX_RATE_MOVES) {
                rateDeltas.remove(0);
            }
            String text = "<html><body>" + DEAL_RATE + " ";
            for (int i = 0; i < rateDeltas.size(); i++) {
                Boolean[] flags = FxTrade.getFlags(currentTrade.getSide(), currentTrade.getFxCcy(),
                        currentTrade.getFxSpotRateSymbol(), currentTrade.getFxSpotRateTerms());
                Double delta = rateDeltas.get(i);
                String change = THE_SAME;
                if ((Math.abs(delta) > 1e-07)) {
                    if ((delta > 0 && flags[0]) || (delta < 0 && !flags[0])) {
                        change = "<font color=\"green\">" + BETTER + "</font>";
                    }
                    else {
                        change = "<font color=\"red\">" + WORSE + "</font>";
                    }
                }
                text += change;
            }
            dealRateLabel.setText(text + "</body></html>");
        }
        prevQuote = quoteReply;
    }

    /**
     * Disposes the three input choosers.
     */
    public void dispose() {
        ccyAmount.dispose();
        ccy.dispose();
        contraCcy.dispose();
    }

    /**
     * Icon button sized to the swap icon plus 4px wide and 2px high. It is never focusable, so Tab
     * skips it and the arrow-key listeners act as the keyboard route.
     */
    class SwitchButton extends JButton {
        public SwitchButton() {
            Icon icon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/vertswap.svg",
                    LAFSettings.getToolBarIconHeight());
            setIcon(icon);
            setPreferredSize(new Dimension(getIcon().getIconWidth() + 4, getIcon().getIconHeight() + 2));
            setMinimumSize(new Dimension(getIcon().getIconWidth() + 4, getIcon().getIconHeight() + 2));
        }

        @Override
        public boolean isFocusable() {
            return false;
        }
    }

    /**
     * Handles both currency choosers. A "CCY" change on the dealt chooser updates the amount
     * field's currency, and any other property on it copies its new value into the contra chooser.
     * A "CCY" change on the contra chooser copies its new value into the dealt chooser. Every
     * event then re-evaluates the Quote button.
     */
    class CcySelectionListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getSource().equals(ccy)) {
                if (evt.getPropertyName().equals("CCY")) {
                    ccyAmount.setCcy(ccy.getCcy());
                }
                else {
                    contraCcy.setCcy(evt.getNewValue().toString());
                }
            }
            else if (evt.getSource().equals(contraCcy)) {
                if (evt.getPropertyName().equals("CCY")) {
                    ccy.setCcy(evt.getNewValue().toString());
                }
            }
            // evaluate whether the user can quote this deal
            boolean isValid = riskControlPanel.canQuote(ccy.getCcy(), contraCcy.getCcy(), ccyAmount.getAmount());
            btnQuote.setEnabled(isValid);
        }
    }

    /**
     * With no live quote the connection state switches Quote, otherwise it switches Book.
     */
    public void setOEConnectionStatus(boolean isConnected) {
        if (currentTrade == null)
            btnQuote.setEnabled(isConnected);
        else
            btnBook.setEnabled(isConnected);
    }

    class SwitchSidesKeyListener extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP)
                switchSides();
        }
    }

    /**
     * Swaps the two side captions. The deal side exists only as this caption text.
     */
    private void switchSides() {
        if (ccySide.getText().equals(BUY)) {
            ccySide.setText(SELL);
            contraSide.setText(BUY);
        }
        else {
            ccySide.setText(BUY);
            contraSide.setText(SELL);
        }
    }

    class SwitchCcysKeyListener extends KeyAdapter {
        CcyChooserUI ccyUI;

        public SwitchCcysKeyListener(CcyChooserUI ccyUI) {
            this.ccyUI = ccyUI;
        }

        @Override
        public void keyPressed(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP)
                switchCcys(ccyUI);
        }
    }

    /**
     * A key-triggered swap first autofills the chooser from its typed text, then swaps the codes,
     * using " " for an unset currency. For example, EUR over USD becomes USD over EUR, and the
     * amount field follows the new dealt currency before Quote is re-evaluated.
     */
    private void switchCcys(CcyChooserUI ccyUI) {
        if (ccyUI != null) {
            ccyUI.autofill(((JTextField) ccyUI.getComponent()).getText());
        }
        String top = (ccy.getCcy() == null) ? " " : ccy.getCcy().getCode();
        String bottom = (contraCcy.getCcy() == null) ? " " : contraCcy.getCcy().getCode();
        ccy.setCcy(bottom);
        contraCcy.setCcy(top);
        ccyAmount.setCcy(ccy.getCcy());

        // evaluate whether the user can quote this deal
        boolean isValid = riskControlPanel.canQuote(ccy.getCcy(), contraCcy.getCcy(), ccyAmount.getAmount());
        btnQuote.setEnabled(isValid);
    }

    public String getBaseCcyCode() {
        return baseCcyCode;
    }

    /**
     * Also updates the base-amount caption, prefixing the code to the BASE_AMOUNT text.
     */
    public void setBaseCcyCode(String baseCcyCode) {
        this.baseCcyCode = baseCcyCode;
        baseAmountLabel.setText(baseCcyCode + BASE_AMOUNT);
    }

    //------ bulk entry test cases ----------------------------------------

    private int currentTestCaseIdx = -1;

    /**
     * The case row being run. calcDealRate reads index 4 from it as the markup in pips.
     */
    private String[] currentTestCase;

    /**
     * Times each case from the request to the priced reply. calcDealRate prints the result.
     */
    private TimeStats quoteStats;

    /**
     * Times each case from the automatic booking to its reply. handleBookTradeReply prints the
     * result.
     */
    private TimeStats tradeStats;

    // order: buy/sell, subject ccy, contra ccy, tenor, markup
    private static final String[][] testCases = new String[][] { { "B", "EUR", "USD", "S", "0" },
            { "S", "EUR", "USD", "S", "0" }, { "B", "USD", "EUR", "S", "0" }, { "S", "USD", "EUR", "S", "0" },

            { "B", "EUR", "USD", "S", "3" }, { "S", "EUR", "USD", "S", "3" }, { "B", "USD", "EUR", "S", "3" },
            { "S", "USD", "EUR", "S", "3" },

            { "B", "EUR", "USD", "TN", "0" }, { "S", "EUR", "USD", "TN", "0" }, { "B", "USD", "EUR", "TN", "0" },
            { "S", "USD", "EUR", "TN", "0" },

            { "B", "EUR", "USD", "TN", "3" }, { "S", "EUR", "USD", "TN", "3" }, { "B", "USD", "EUR", "TN", "3" },
            { "S", "USD", "EUR", "TN", "3" },

            { "B", "EUR", "USD", "SN", "0" }, { "S", "EUR", "USD", "SN", "0" }, { "B", "USD", "EUR", "SN", "0" },
            { "S", "USD", "EUR", "SN", "0" },

            { "B", "EUR", "USD", "SN", "3" }, { "S", "EUR", "USD", "SN", "3" }, { "B", "USD", "EUR", "SN", "3" },
            { "S", "USD", "EUR", "SN", "3" },

            { "B", "EUR", "GBP", "S", "0" }, { "S", "EUR", "GBP", "S", "0" }, { "B", "GBP", "EUR", "S", "0" },
            { "S", "GBP", "EUR", "S", "0" } };

    /**
     * Starts a bulk run with new timers. While currentTestCaseIdx is above -1, priced replies are
     * booked automatically and booking replies start the next case.
     */
    public void runTestCases() {
        quoteStats = new TimeStats();
        tradeStats = new TimeStats();
        currentTestCaseIdx = -1;
        nextTestCase();
    }

    /**
     * Moves to the next case. After the last case it sets the index back to -1, which ends the
     * bulk mode, and prints both timers. Otherwise it loads the row into the ticket and requests a
     * quote.
     */
    private void nextTestCase() {
        currentTestCaseIdx++;
        System.out.println("--------------");
        if (currentTestCaseIdx >= testCases.length) {
            currentTestCaseIdx = -1;
            System.out.println("Testing completed.");
            quoteStats.print("Quotes");
            tradeStats.print("Trades");
            System.out.println("--------------");
            return;
        }
        System.out.println("Sending test deal: " + (currentTestCaseIdx + 1));

        // setup the deal
        currentTestCase = testCases[currentTestCaseIdx];
        // The side is flipped when the current side caption does not start with the row's "B" or
        // "S".
        if (!ccySide.getText().startsWith(currentTestCase[0]))
            switchSides();
        ((CcyAmountTextField) ccyAmount.getComponent()).setAmount(10000 + ((currentTestCaseIdx + 1) / (100.0)));
        ccyAmount.setCcy(Ccy.getCcy(currentTestCase[1]));
        ccy.setCcy(currentTestCase[1]);
        contraCcy.setCcy(currentTestCase[2]);
        cboTenor.setSelectedItem(Tenor.getTenor(currentTestCase[3]));
        System.out.println("                Requesting quote...");
        quoteStats.start();
        requestQuote();
    }
}

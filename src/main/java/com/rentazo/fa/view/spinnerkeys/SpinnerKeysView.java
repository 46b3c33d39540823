/*
 * Builds a Swing panel of quick-order controls split into a buy side and a sell side. Each side
 * holds two action buttons, three price spinner keys, one size spinner key and a cancel button,
 * laid out in one of three grid styles. The constructor creates the eight keys, lays out both side
 * panels, then registers this view as a listener on every key and button and subscribes to
 * order-entry service change events. Key actions reach the client through an InvokeLater task,
 * while button presses are tagged BUY or SELL and passed on directly. Owners push settings in
 * through setOptions and the price-base, tick and lot setters, read them back with getOptions, and
 * call cleanup when the view is discarded.
 */
package com.rentazo.fa.view.spinnerkeys;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.spinnerkeys.IncrementType;
import com.rentazo.fa.data.spinnerkeys.SpinnerKeyActionEvent;
import com.rentazo.fa.data.spinnerkeys.SpinnerKeyActionListener;
import com.rentazo.fa.data.spinnerkeys.SpinnerKeysViewListener;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.SpinnerKeysLangBundle;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.common.ui.ColoredRoundBorder;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as listener for its own children: spinner-key actions arrive through
 * SpinnerKeyActionListener and button presses through ActionListener. Both are relayed to the
 * single client given at construction.
 */
public class SpinnerKeysView
    extends JPanel
    implements SpinnerKeyActionListener, ActionListener
{
    private static final long serialVersionUID = 8474779338894133224L;

    /*================================================
      UI layout styles
      ================================================*/
    enum LayoutStyle
    {
        /**
         * One row per side: the two action buttons, the four spinner keys and the cancel button
         * sit side by side.
         */
        FLAT,
        /**
         * Two rows per side, each holding one action button and two keys, with the cancel button
         * in a fourth column spanning both rows.
         */
        STACKED_TWO_HIGH,
        /**
         * Same two rows as the two-high style, with the cancel button on a third row spanning all
         * columns beneath them.
         */
        STACKED_THREE_HIGH
    }

    /*================================================
      Static Data
    ================================================*/
    protected static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(
        SpinnerKeysLangBundle.class,
        IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Looked up once, when the class initializes, from the spinner-keys language bundle. Each
     * string is both a button caption and the public name of that action.
     */
    public static final String ACTION_HIT_BID = stringBundle.getString("SKV_HitBid");
    public static final String ACTION_JOIN_BID = stringBundle.getString("SKV_JoinBid");
    public static final String ACTION_JOIN_OFFER = stringBundle.getString("SKV_JoinOffer");
    public static final String ACTION_TAKE_OFFER = stringBundle.getString("SKV_TakeOffer");

    /**
     * The cancel captions come from the shared order-entry strings rather than this view's bundle.
     */
    public static final String ACTION_CANCEL_BUYS = OrderEntryStrings.CANCEL_BUYS_BUTTON_STRING;
    public static final String ACTION_CANCEL_SELLS = OrderEntryStrings.CANCEL_SELLS_BUTTON_STRING;

    private static final Logger logger = LoggerFactory.getLogger(SpinnerKeysView.class);

    /*========================================================================
      Buy Pane Components
      ========================================================================*/
    private final JButton btnTakeOffer = new NColoredButton(ACTION_TAKE_OFFER);
    /**
     * The four action buttons carry no side of their own; actionPerformed decides BUY or SELL
     * purely by which of these instances fired.
     */
    private final JButton btnJoinBid = new NColoredButton(ACTION_JOIN_BID);

    /**
     * Price keys hold Double values and size keys Integer values; getOptions reads them back
     * through getDoubleValue and getIntValue to match.
     */
    private final SpinnerKey<Double> skBuyFirstPriceIncrement;
    private final SpinnerKey<Double> skBuySecondPriceIncrement;
    private final SpinnerKey<Double> skBuyThirdPriceIncrement;
    private final SpinnerKey<Integer> skBuySizeIncrement;

    /**
     * The cancel-side colors are read once here, when the field is initialized. Later preference
     * changes reach this button only through handleOEPreferencesChange.
     */
    private final JButton btnBuyCancel = new SpinnerKeyButton(ACTION_CANCEL_BUYS,
                                                              OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.CANCELSIDE,
                                                                                                  OEColorDefaults.COLOR_TYPE.FOREGROUND),
                                                              OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.CANCELSIDE,
                                                                                                  OEColorDefaults.COLOR_TYPE.BACKGROUND));

    /*========================================================================
      Sell Pane Components
      ========================================================================*/
    private final JButton btnHitBid = new NColoredButton(ACTION_HIT_BID);
    private final JButton btnJoinOffer = new NColoredButton(ACTION_JOIN_OFFER);

    /**
     * Sell-side counterparts of the buy keys, built with the same values but with TradeType.SELL.
     */
    private final SpinnerKey<Double> skSellFirstPriceIncrement;
    private final SpinnerKey<Double> skSellSecondPriceIncrement;
    private final SpinnerKey<Double> skSellThirdPriceIncrement;
    private final SpinnerKey<Integer> skSellSizeIncrement;

    /**
     * Built with the same cancel-side colors as the buy cancel button, so both cancels look alike
     * whatever the side panel colors are.
     */
    private final JButton btnSellCancel = new SpinnerKeyButton(ACTION_CANCEL_SELLS,
                                                               OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.CANCELSIDE,
                                                                                                   OEColorDefaults.COLOR_TYPE.FOREGROUND),
                                                               OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.CANCELSIDE,
                                                                                                   OEColorDefaults.COLOR_TYPE.BACKGROUND));

    /*========================================================================
      Misc Data
      ========================================================================*/
    private final JPanel buyPanel = new JPanel();
    /**
     * Both side panels are created empty here; the populate methods give them a layout, a border
     * and their children.
     */
    private final JPanel sellPanel = new JPanel();
    /**
     * Receives every forwarded key action and every button press that maps to a side; it is never
     * replaced after construction.
     */
    private final SpinnerKeysViewListener client;
    /**
     * Fixed for the life of the view; the populate methods switch on it, so the layout cannot
     * change later without rebuilding the view.
     */
    private final LayoutStyle style;

    /**
     * Package-private constructor. The order matters: the eight keys must exist before
     * addComponents places them and before addListeners registers on them, so both calls come
     * last.
     */
    SpinnerKeysView(SpinnerKeysViewListener client,
                    LayoutStyle style)
    {
        this.client = client;
        this.style = style;
        // One builder per value type is reused for all keys of that type. Each chain sets
        // increment type, value and trade type again before build, so none of those three settings
        // depends on the previous key.
        SpinnerKey.Builder<Double> priceBuilder = new SpinnerKey.Builder<>();
        SpinnerKey.Builder<Integer> sizeBuilder = new SpinnerKey.Builder<>();

        // Every key starts with the SpinnerKeysDefaults values shown here. These hold only until
        // setOptions replaces each key's type and value.
        skBuyFirstPriceIncrement = priceBuilder.incrementType(IncrementType.PRICE_FIXED)
                                               .value(SpinnerKeysDefaults.PRICE_INCREMENT_ONE_CENT)
                                               .tradeType(TradeType.BUY)
                                               .build();
        skBuySecondPriceIncrement = priceBuilder.incrementType(IncrementType.PRICE_FIXED)
                                                .value(SpinnerKeysDefaults.PRICE_INCREMENT_THREE_CENTS)
                                                .tradeType(TradeType.BUY)
                                                .build();
        skBuyThirdPriceIncrement = priceBuilder.incrementType(IncrementType.PRICE_FIXED)
                                               .value(SpinnerKeysDefaults.PRICE_INCREMENT_FIVE_CENTS)
                                               .tradeType(TradeType.BUY)
                                               .build();
        skBuySizeIncrement = sizeBuilder.incrementType(IncrementType.SIZE_FIXED)
                                        .value(SpinnerKeysDefaults.SIZE_INCREMENT_1000)
                                        .tradeType(TradeType.BUY)
                                        .build();

        skSellFirstPriceIncrement = priceBuilder.incrementType(IncrementType.PRICE_FIXED)
                                                .value(SpinnerKeysDefaults.PRICE_INCREMENT_ONE_CENT)
                                                .tradeType(TradeType.SELL)
                                                .build();
        skSellSecondPriceIncrement = priceBuilder.incrementType(IncrementType.PRICE_FIXED)
                                                 .value(SpinnerKeysDefaults.PRICE_INCREMENT_THREE_CENTS)
                                                 .tradeType(TradeType.SELL)
                                                 .build();
        skSellThirdPriceIncrement = priceBuilder.incrementType(IncrementType.PRICE_FIXED)
                                                .value(SpinnerKeysDefaults.PRICE_INCREMENT_FIVE_CENTS)
                                                .tradeType(TradeType.SELL)
                                                .build();
        skSellSizeIncrement = sizeBuilder.incrementType(IncrementType.SIZE_FIXED)
                                         .value(SpinnerKeysDefaults.SIZE_INCREMENT_1000)
                                         .tradeType(TradeType.SELL)
                                         .build();
        addComponents();
        addListeners();
    }

    /**
     * Fills both side panels, then places them next to each other in one FormLayout row: buy in
     * column 1 and sell in column 2, each at its preferred width.
     */
    private void addComponents()
    {
        JPanel mainPanel = new JPanel();

        populateBuyPanel();
        populateSellPanel();

        CellConstraints constraints = new CellConstraints();
        // The single row is fill:pref, so its height is the taller panel's preferred height and
        // both panels are stretched to fill it. Buy and sell therefore always show the same
        // height.
        mainPanel.setLayout(new FormLayout("pref, pref", //$NON-NLS-1$
                                           "fill:pref")); //$NON-NLS-1$

        mainPanel.add(buyPanel, constraints.xy(1, 1));
        mainPanel.add(sellPanel, constraints.xy(2, 1));

        // BorderLayout CENTER gives the inner panel all the space this view receives.
        this.setLayout(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);

        // Applies the side colors once at build time; handleOEPreferencesChange calls the same
        // method again later.
        setBackground();
    }

    /**
     * Registers this view on all eight keys and all six buttons. It also subscribes a new
     * OEPreferencesListener wrapping this view to order-entry service change events, which leads
     * to handleOEPreferencesChange.
     */
    private void addListeners()
    {
        skBuyFirstPriceIncrement.addActionListener(this);
        skBuySecondPriceIncrement.addActionListener(this);
        skBuyThirdPriceIncrement.addActionListener(this);
        skBuySizeIncrement.addActionListener(this);

        skSellFirstPriceIncrement.addActionListener(this);
        skSellSecondPriceIncrement.addActionListener(this);
        skSellThirdPriceIncrement.addActionListener(this);
        skSellSizeIncrement.addActionListener(this);

        btnBuyCancel.addActionListener(this);
        btnHitBid.addActionListener(this);
        btnJoinBid.addActionListener(this);
        btnJoinOffer.addActionListener(this);
        btnSellCancel.addActionListener(this);
        btnTakeOffer.addActionListener(this);

        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING,
                                  new OEPreferencesListener(this));
    }

    /**
     * Detaches this view from every key and button that addListeners registered it on. It is
     * called only from cleanup.
     */
    private void removeListeners()
    {
        skBuyFirstPriceIncrement.removeActionListener(this);
        skBuySecondPriceIncrement.removeActionListener(this);
        skBuyThirdPriceIncrement.removeActionListener(this);
        skBuySizeIncrement.removeActionListener(this);

        skSellFirstPriceIncrement.removeActionListener(this);
        skSellSecondPriceIncrement.removeActionListener(this);
        skSellThirdPriceIncrement.removeActionListener(this);
        skSellSizeIncrement.removeActionListener(this);

        btnBuyCancel.removeActionListener(this);
        btnHitBid.removeActionListener(this);
        btnJoinBid.removeActionListener(this);
        btnJoinOffer.removeActionListener(this);
        btnSellCancel.removeActionListener(this);
        btnTakeOffer.removeActionListener(this);

        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING,
                                     this);
    }

    /*========================================================================
      enableChanges

      Enable or disable changes to the buttons and spinner keys.  Note that
      the cancel buttons are not included in this.
      ========================================================================*/
    public void enableChanges(boolean enabled)
    {
        skBuyFirstPriceIncrement.setEnabled(enabled);
        skBuySecondPriceIncrement.setEnabled(enabled);
        skBuyThirdPriceIncrement.setEnabled(enabled);
        skBuySizeIncrement.setEnabled(enabled);

        skSellFirstPriceIncrement.setEnabled(enabled);
        skSellSecondPriceIncrement.setEnabled(enabled);
        skSellThirdPriceIncrement.setEnabled(enabled);
        skSellSizeIncrement.setEnabled(enabled);

        btnHitBid.setEnabled(enabled);
        btnJoinBid.setEnabled(enabled);
        btnJoinOffer.setEnabled(enabled);
        btnTakeOffer.setEnabled(enabled);
    }

    /*========================================================================
      enableCancels

      Separate method to enable or disable the cancel buttons, which are not
      covered by enableChanges above.
      ========================================================================*/
    public void enableCancels(boolean enabled)
    {
        btnBuyCancel.setEnabled(enabled);
        btnSellCancel.setEnabled(enabled);
    }

    /**
     * Logs the style so the teardown of one layout variant can be told apart in the log. Listeners
     * are removed before each key's own cleanup runs. The buttons and panels get no further
     * teardown here.
     */
    public void cleanup()
    {
        logger.debug("style=" + style + ", cleaning up...");
        removeListeners();
        skBuyFirstPriceIncrement.cleanup();
        skBuySecondPriceIncrement.cleanup();
        skBuyThirdPriceIncrement.cleanup();
        skBuySizeIncrement.cleanup();

        skSellFirstPriceIncrement.cleanup();
        skSellSecondPriceIncrement.cleanup();
        skSellThirdPriceIncrement.cleanup();
        skSellSizeIncrement.cleanup();
    }

    /**
     * Takes no argument, so it does not override the JComponent setter. It colors the buy panel
     * and the sell panel with the BUY and SELL trade-button backgrounds.
     */
    public void setBackground()
    {
        buyPanel.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY,
                                                                   OEColorDefaults.COLOR_TYPE.BACKGROUND));
        sellPanel.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL,
                                                                    OEColorDefaults.COLOR_TYPE.BACKGROUND));
        // With opacity off, Swing does not fill either panel with its color. The color stays
        // available through getBackground to whatever paints with it.
        buyPanel.setOpaque(false);
        sellPanel.setOpaque(false);
    }

    /**
     * A single border instance is shared by the three sell buttons, so any later change to it
     * shows on all three. On a Mac the insets become 8 top, 4 left, 8 bottom, 4 right.
     */
    private void populateSellPanel()
    {
        ColoredRoundBorder cb = new ColoredRoundBorder();
        if (OSUtil.isMac())
        {
            cb.setBorderInsets(new Insets(8, 4, 8, 4));
        }
        btnHitBid.setBorder(cb);
        btnJoinOffer.setBorder(cb);
        btnSellCancel.setBorder(cb);
        // The panel gets its own border instance, so the Mac insets on the button border never
        // apply to the panel outline.
        sellPanel.setBorder(new ColoredRoundBorder());

        CellConstraints constraints = new CellConstraints();

        switch (style)
        {
            case FLAT:
                // Fifteen columns: 3dlu margins at 1 and 15, components at the even columns 2 to
                // 14, and 2dlu gaps between them. For example, the seven controls land at 2, 4, 6,
                // 8, 10, 12 and 14.
                sellPanel.setLayout(new FormLayout("3dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 3dlu", //$NON-NLS-1$
                                                   "fill:pref")); //$NON-NLS-1$

                sellPanel.add(btnHitBid, constraints.xy(2, 1));
                sellPanel.add(btnJoinOffer, constraints.xy(4, 1));

                sellPanel.add(skSellFirstPriceIncrement, constraints.xy(6, 1));
                sellPanel.add(skSellSecondPriceIncrement, constraints.xy(8, 1));
                sellPanel.add(skSellThirdPriceIncrement, constraints.xy(10, 1));
                sellPanel.add(skSellSizeIncrement, constraints.xy(12, 1));

                sellPanel.add(btnSellCancel, constraints.xy(14, 1));
                break;

            case STACKED_TWO_HIGH:
                // Columns 1, 3, 5 and 7 hold components with 2dlu gaps between. Rows 1 and 3 hold
                // components with a 1dlu gap in row 2.
                sellPanel.setLayout(new FormLayout("pref, 2dlu, pref, 2dlu, pref, 2dlu, pref", //$NON-NLS-1$
                                                   "pref, 1dlu, pref")); //$NON-NLS-1$
                sellPanel.add(btnHitBid, constraints.xy(1, 1));
                sellPanel.add(skSellFirstPriceIncrement, constraints.xy(3, 1));
                sellPanel.add(skSellSecondPriceIncrement, constraints.xy(5, 1));

                sellPanel.add(btnJoinOffer, constraints.xy(1, 3));
                sellPanel.add(skSellThirdPriceIncrement, constraints.xy(3, 3));
                sellPanel.add(skSellSizeIncrement, constraints.xy(5, 3));

                // xywh(7, 1, 1, 3) makes the cancel button cover rows 1 to 3 of column 7,
                // including the gap row. It is centered both ways, so it sits midway between the
                // two rows.
                sellPanel.add(btnSellCancel,
                              constraints.xywh(7, 1, 1, 3,
                                               CellConstraints.CENTER,
                                               CellConstraints.CENTER));
                break;

            case STACKED_THREE_HIGH:
                // Three component columns and three component rows; row 5 exists only for the
                // cancel button.
                sellPanel.setLayout(new FormLayout("pref, 2dlu, pref, 2dlu, pref", //$NON-NLS-1$
                                                   "pref, 1dlu, pref, 1dlu, pref")); //$NON-NLS-1$
                sellPanel.add(btnHitBid, constraints.xy(1, 1));
                sellPanel.add(skSellFirstPriceIncrement, constraints.xy(3, 1));
                sellPanel.add(skSellSecondPriceIncrement, constraints.xy(5, 1));

                sellPanel.add(btnJoinOffer, constraints.xy(1, 3));
                sellPanel.add(skSellThirdPriceIncrement, constraints.xy(3, 3));
                sellPanel.add(skSellSizeIncrement, constraints.xy(5, 3));

                // xywh(1, 5, 5, 1) spans columns 1 to 5 of the bottom row, centering the cancel
                // button under both rows of controls.
                sellPanel.add(btnSellCancel,
                              constraints.xywh(1, 5, 5, 1,
                                               CellConstraints.CENTER,
                                               CellConstraints.CENTER));
                break;

            // All three LayoutStyle constants are handled, so no current style reaches this
            // branch; a style that did would leave the panel empty. A null style never gets here,
            // because switching on a null enum throws a NullPointerException.
            default:
                break;
        }
    }

    /**
     * Mirrors populateSellPanel cell for cell, with Join Bid and Take Offer taking the places of
     * Hit Bid and Join Offer. A change to one side's grid normally needs the same change on the
     * other to keep the two panels aligned.
     */
    private void populateBuyPanel()
    {
        // Same border sharing and Mac insets as on the sell side: one instance for all three buy
        // buttons.
        ColoredRoundBorder cb = new ColoredRoundBorder();
        if (OSUtil.isMac())
        {
            cb.setBorderInsets(new Insets(8, 4, 8, 4));
        }
        btnJoinBid.setBorder(cb);
        btnTakeOffer.setBorder(cb);
        btnBuyCancel.setBorder(cb);
        buyPanel.setBorder(new ColoredRoundBorder());

        CellConstraints constraints = new CellConstraints();

        switch (style)
        {
            case FLAT:
                // Same fifteen-column grid as the flat sell layout, so both side panels come out
                // with matching column structure.
                buyPanel.setLayout(new FormLayout("3dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 3dlu", //$NON-NLS-1$
                                                  "fill:pref")); //$NON-NLS-1$

                buyPanel.add(btnJoinBid, constraints.xy(2, 1));
                buyPanel.add(btnTakeOffer, constraints.xy(4, 1));

                buyPanel.add(skBuyFirstPriceIncrement, constraints.xy(6, 1));
                buyPanel.add(skBuySecondPriceIncrement, constraints.xy(8, 1));
                buyPanel.add(skBuyThirdPriceIncrement, constraints.xy(10, 1));
                buyPanel.add(skBuySizeIncrement, constraints.xy(12, 1));

                buyPanel.add(btnBuyCancel, constraints.xy(14, 1));
                break;

            case STACKED_TWO_HIGH:
                buyPanel.setLayout(new FormLayout("pref, 2dlu, pref, 2dlu, pref, 2dlu, pref", //$NON-NLS-1$
                                                  "pref, 1dlu, pref")); //$NON-NLS-1$
                buyPanel.add(btnJoinBid, constraints.xy(1, 1));
                buyPanel.add(skBuyFirstPriceIncrement, constraints.xy(3, 1));
                buyPanel.add(skBuySecondPriceIncrement, constraints.xy(5, 1));

                buyPanel.add(btnTakeOffer, constraints.xy(1, 3));
                buyPanel.add(skBuyThirdPriceIncrement, constraints.xy(3, 3));
                buyPanel.add(skBuySizeIncrement, constraints.xy(5, 3));

                buyPanel.add(btnBuyCancel,
                             constraints.xywh(7, 1, 1, 3,
                                              CellConstraints.CENTER,
                                              CellConstraints.CENTER));
                break;

            case STACKED_THREE_HIGH:
                buyPanel.setLayout(new FormLayout("pref, 2dlu, pref, 2dlu, pref", //$NON-NLS-1$
                                                  "pref, 1dlu, pref, 1dlu, pref")); //$NON-NLS-1$
                buyPanel.add(btnJoinBid, constraints.xy(1, 1));
                buyPanel.add(skBuyFirstPriceIncrement, constraints.xy(3, 1));
                buyPanel.add(skBuySecondPriceIncrement, constraints.xy(5, 1));

                buyPanel.add(btnTakeOffer, constraints.xy(1, 3));
                buyPanel.add(skBuyThirdPriceIncrement, constraints.xy(3, 3));
                buyPanel.add(skBuySizeIncrement, constraints.xy(5, 3));

                // Spans the five columns of the bottom row, as on the sell side.
                buyPanel.add(btnBuyCancel,
                             constraints.xywh(1, 5, 5, 1,
                                              CellConstraints.CENTER,
                                              CellConstraints.CENTER));
                break;
            default:
                break;
        }
    }

    /**
     * A colored button whose foreground and background are fixed at construction; here it is used
     * only for the two cancel buttons.
     */
    private static class SpinnerKeyButton
        extends NColoredButton
    {
        private static final long serialVersionUID = -5317039801894684641L;

        /*========================================================================
          SpinnerKeyButton constructor.
          ========================================================================*/
        public SpinnerKeyButton(String title,
                                Color fgColor,
                                Color bgColor)
        {
            // The colors are applied after the superclass constructor, so they replace whatever
            // defaults NColoredButton sets.
            super(title);
            this.setForeground(fgColor);
            this.setBackground(bgColor);
        }
    }

    /*========================================================================
      Invoked for actions on one of the spinner keys.  Logs the action and
      passes the event on to the client via InvokeLater.
      ========================================================================*/
    @Override
    public void applySpinnerKeyAction(final SpinnerKeyActionEvent event)
    {
        // Records action, value, increment type and click count for each key event before it is
        // handed on.
        logger.debug("action=" + event.getAction()
                     + ", value=" + event.getValue()
                     + ", type=" + event.getIncrementType()
                     + ", clicks=" + Integer.toString(event.getCount()));
        // The event parameter is final so the anonymous task can capture it. The client's
        // applySpinnerKeyAction then runs inside the task, not directly in this call.
        InvokeLater actionTask = new InvokeLater()
        {
            @Override
            public void run()
            {
                client.applySpinnerKeyAction(event);
            }
        };
        // Unlike button presses in actionPerformed, which reach the client directly, key actions
        // always reach the client through this InvokeLater task.
        actionTask.invoke();
    }

    /*========================================================================
      This action is invoked when the user presses any one of the buttons on
      the display.  Invokes the client passing along either BUY or SELL
      identifying the side of the button pressed.  Events from other sources
      are not passed on.
      ========================================================================*/
    @Override
    public void actionPerformed(final ActionEvent event)
    {
        // Runs InvokeSwing's access-thread check before any component is examined.
        InvokeSwing.checkAccessThread();
        Object source = event.getSource();
        // Starts as NONE, so any source that is not one of the six buttons below keeps NONE and is
        // dropped.
        TradeType tradeType = TradeType.NONE;
        // Sides are chosen by object identity: the buy cancel, Take Offer and Join Bid buttons
        // give BUY; the sell cancel, Hit Bid and Join Offer buttons give SELL.
        if (source == btnBuyCancel || source == btnTakeOffer || source == btnJoinBid)
        {
            tradeType = TradeType.BUY;
        }
        else if (source == btnSellCancel || source == btnHitBid || source == btnJoinOffer)
        {
            tradeType = TradeType.SELL;
        }

        if (tradeType != TradeType.NONE)
        {
            final TradeType localTradeType = tradeType;
            // The original event goes along, so the client can still tell which button on that
            // side was pressed, for example from its source.
            client.applySpinnerKeysViewActionButton(event, localTradeType);
        }
    }

    public void setOptions(SpinnerKeysViewOptions spinnerKeysViewOptions)
    {
        // The assert runs only when assertions are enabled. Otherwise a null argument fails with a
        // NullPointerException at the first getter below.
        assert spinnerKeysViewOptions != null : "spinnerKeysViewOptions may not be null";

        // The enabled flag drives visibility of the whole view, and getOptions reads it back from
        // isVisible. A set followed by a get therefore returns the same flag.
        this.setVisible(spinnerKeysViewOptions.getEnabled());
        // Each of the eight keys takes its own increment type and value, size keys included. This
        // replaces the defaults given at construction.
        skBuyFirstPriceIncrement.setIncrementTypeAndValue(spinnerKeysViewOptions.getBuyFirstPriceIncrementType(),
                                                          spinnerKeysViewOptions.getBuyFirstPriceIncrementValue());
        skBuySecondPriceIncrement.setIncrementTypeAndValue(spinnerKeysViewOptions.getBuySecondPriceIncrementType(),
                                                           spinnerKeysViewOptions.getBuySecondPriceIncrementValue());
        skBuyThirdPriceIncrement.setIncrementTypeAndValue(spinnerKeysViewOptions.getBuyThirdPriceIncrementType(),
                                                          spinnerKeysViewOptions.getBuyThirdPriceIncrementValue());
        skBuySizeIncrement.setIncrementTypeAndValue(spinnerKeysViewOptions.getBuySizeIncrementType(),
                                                    spinnerKeysViewOptions.getBuySizeIncrementValue());

        skSellFirstPriceIncrement.setIncrementTypeAndValue(spinnerKeysViewOptions.getSellFirstPriceIncrementType(),
                                                           spinnerKeysViewOptions.getSellFirstPriceIncrementValue());
        skSellSecondPriceIncrement.setIncrementTypeAndValue(spinnerKeysViewOptions.getSellSecondPriceIncrementType(),
                                                            spinnerKeysViewOptions.getSellSecondPriceIncrementValue());
        skSellThirdPriceIncrement.setIncrementTypeAndValue(spinnerKeysViewOptions.getSellThirdPriceIncrementType(),
                                                           spinnerKeysViewOptions.getSellThirdPriceIncrementValue());
        skSellSizeIncrement.setIncrementTypeAndValue(spinnerKeysViewOptions.getSellSizeIncrementType(),
                                                     spinnerKeysViewOptions.getSellSizeIncrementValue());
    }

    /**
     * Only the six price keys take the price base; the two size keys are left as they are.
     */
    public void setServerPriceBase(int serverPriceBase)
    {
        skBuyFirstPriceIncrement.setServerPriceBase(serverPriceBase);
        skBuySecondPriceIncrement.setServerPriceBase(serverPriceBase);
        skBuyThirdPriceIncrement.setServerPriceBase(serverPriceBase);
        skSellFirstPriceIncrement.setServerPriceBase(serverPriceBase);
        skSellSecondPriceIncrement.setServerPriceBase(serverPriceBase);
        skSellThirdPriceIncrement.setServerPriceBase(serverPriceBase);
    }

    /**
     * Reads the first buy price key as the representative. It matches the others as long as the
     * price base is changed only through setServerPriceBase, which gives all six the same value.
     */
    public int getServerPriceBase()
    {
        return skBuyFirstPriceIncrement.getServerPriceBase();
    }

    /**
     * Also limited to the six price keys, like the server price base.
     */
    public void setDisplayPriceBase(int displayPriceBase)
    {
        skBuyFirstPriceIncrement.setDisplayPriceBase(displayPriceBase);
        skBuySecondPriceIncrement.setDisplayPriceBase(displayPriceBase);
        skBuyThirdPriceIncrement.setDisplayPriceBase(displayPriceBase);
        skSellFirstPriceIncrement.setDisplayPriceBase(displayPriceBase);
        skSellSecondPriceIncrement.setDisplayPriceBase(displayPriceBase);
        skSellThirdPriceIncrement.setDisplayPriceBase(displayPriceBase);
    }

    public int getDisplayPriceBase()
    {
        // Same representative reading as getServerPriceBase, from the first buy price key.
        return skBuyFirstPriceIncrement.getDisplayPriceBase();
    }

    /*========================================================================
      Minimum scaled tick increment.
      ========================================================================*/
    public void setTickIncrement(double tickIncrement)
    {
        // The size keys are excluded; they take a round lot size instead.
        skBuyFirstPriceIncrement.setTickIncrement(tickIncrement);
        skBuySecondPriceIncrement.setTickIncrement(tickIncrement);
        skBuyThirdPriceIncrement.setTickIncrement(tickIncrement);
        skSellFirstPriceIncrement.setTickIncrement(tickIncrement);
        skSellSecondPriceIncrement.setTickIncrement(tickIncrement);
        skSellThirdPriceIncrement.setTickIncrement(tickIncrement);
    }

    /*========================================================================
      Round lot size of the size spinner keys, taken from the symbol data.
      ========================================================================*/
    public void setRoundLotSize(SymbolData symbolData)
    {
        // Only the two size keys receive the symbol's round lot; the price keys are unaffected.
        skBuySizeIncrement.setRoundLotSize(symbolData);
        skSellSizeIncrement.setRoundLotSize(symbolData);
    }

    public double getTickIncrement()
    {
        // Taken from the first buy price key, which holds the value last passed to
        // setTickIncrement along with the other five price keys.
        return skBuyFirstPriceIncrement.getTickIncrement();
    }

    /**
     * Builds a fresh options object on each call from the keys' current state, the inverse of
     * setOptions. Changing the returned object does not affect this view.
     */
    public SpinnerKeysViewOptions getOptions()
    {
        SpinnerKeysViewOptions spinnerKeysViewOptions = new SpinnerKeysViewOptions();
        spinnerKeysViewOptions.setEnabled(this.isVisible());
        spinnerKeysViewOptions.setBuyFirstPriceIncrementType(skBuyFirstPriceIncrement.getIncrementType());
        spinnerKeysViewOptions.setBuyFirstPriceIncrementValue(skBuyFirstPriceIncrement.getDoubleValue());
        spinnerKeysViewOptions.setBuySecondPriceIncrementType(skBuySecondPriceIncrement.getIncrementType());
        spinnerKeysViewOptions.setBuySecondPriceIncrementValue(skBuySecondPriceIncrement.getDoubleValue());
        spinnerKeysViewOptions.setBuyThirdPriceIncrementType(skBuyThirdPriceIncrement.getIncrementType());
        spinnerKeysViewOptions.setBuyThirdPriceIncrementValue(skBuyThirdPriceIncrement.getDoubleValue());
        spinnerKeysViewOptions.setBuySizeIncrementType(skBuySizeIncrement.getIncrementType());
        // Size values are read as int, while the price values above are read as double.
        spinnerKeysViewOptions.setBuySizeIncrementValue(skBuySizeIncrement.getIntValue());

        spinnerKeysViewOptions.setSellFirstPriceIncrementType(skSellFirstPriceIncrement.getIncrementType());
        spinnerKeysViewOptions.setSellFirstPriceIncrementValue(skSellFirstPriceIncrement.getDoubleValue());
        spinnerKeysViewOptions.setSellSecondPriceIncrementType(skSellSecondPriceIncrement.getIncrementType());
        spinnerKeysViewOptions.setSellSecondPriceIncrementValue(skSellSecondPriceIncrement.getDoubleValue());
        spinnerKeysViewOptions.setSellThirdPriceIncrementType(skSellThirdPriceIncrement.getIncrementType());
        spinnerKeysViewOptions.setSellThirdPriceIncrementValue(skSellThirdPriceIncrement.getDoubleValue());
        spinnerKeysViewOptions.setSellSizeIncrementType(skSellSizeIncrement.getIncrementType());
        spinnerKeysViewOptions.setSellSizeIncrementValue(skSellSizeIncrement.getIntValue());

        return spinnerKeysViewOptions;
    }

    /**
     * Re-reads the cancel-side colors for both cancel buttons, since those colors were captured
     * only once at construction. It then reapplies the side panel colors. The four action buttons
     * are not recolored here.
     */
    public void handleOEPreferencesChange()
    {
        btnBuyCancel.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.CANCELSIDE,
                                                                       OEColorDefaults.COLOR_TYPE.BACKGROUND));
        btnBuyCancel.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.CANCELSIDE,
                                                                       OEColorDefaults.COLOR_TYPE.FOREGROUND));
        btnSellCancel.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.CANCELSIDE,
                                                                        OEColorDefaults.COLOR_TYPE.BACKGROUND));
        btnSellCancel.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.CANCELSIDE,
                                                                        OEColorDefaults.COLOR_TYPE.FOREGROUND));
        setBackground();
    }

    /**
     * Gives every key and button a name derived from viewName. For example, with viewName "oe1"
     * the Hit Bid button becomes "oe1.hit.bid.button", while each key receives viewName plus its
     * own base name and does its own naming.
     */
    public void setComponentNames(String viewName)
    {
        if (skBuyFirstPriceIncrement != null)
        {
            skBuyFirstPriceIncrement.setComponentNames(viewName, "firstBuyPriceIncrement");
        }

        if (skBuySecondPriceIncrement != null)
        {
            skBuySecondPriceIncrement.setComponentNames(viewName, "secondBuyPriceIncrement");
        }

        if (skBuyThirdPriceIncrement != null)
        {
            skBuyThirdPriceIncrement.setComponentNames(viewName, "thirdBuyPriceIncrement");
        }

        if (skSellFirstPriceIncrement != null)
        {
            skSellFirstPriceIncrement.setComponentNames(viewName, "firstSellPriceIncrement");
        }

        if (skSellSecondPriceIncrement != null)
        {
            skSellSecondPriceIncrement.setComponentNames(viewName, "secondSellPriceIncrement");
        }

        if (skSellThirdPriceIncrement != null)
        {
            skSellThirdPriceIncrement.setComponentNames(viewName, "thirdSellPriceIncrement");
        }

        if (skBuySizeIncrement != null)
        {
            skBuySizeIncrement.setComponentNames(viewName, "buySizeIncrement");
        }

        if (skSellSizeIncrement != null)
        {
            skSellSizeIncrement.setComponentNames(viewName, "sellSizeIncrement");
        }

        if (btnBuyCancel != null)
        {
            btnBuyCancel.setName(viewName + ".buy.cancel.button");
        }

        if (btnHitBid != null)
        {
            btnHitBid.setName(viewName + ".hit.bid.button");
        }

        if (btnJoinBid != null)
        {
            btnJoinBid.setName(viewName + ".join.bid.button");
        }

        if (btnJoinOffer != null)
        {
            btnJoinOffer.setName(viewName + ".join.offer.button");
        }

        if (btnSellCancel != null)
        {
            btnSellCancel.setName(viewName + ".sell.cancel.button");
        }

        if (btnTakeOffer != null)
        {
            btnTakeOffer.setName(viewName + ".take.offer.button");
        }
    }

    /*========================================================================
      OEPreferencesListener is an event listener whenever OE preferences have
      changed resulting in this view needing to reset colors.
      ========================================================================*/
    private static class OEPreferencesListener
        extends EREventListener
    {
        /**
         * Stores the view as a plain Object target, which doEvent later narrows back to a view.
         */
        public OEPreferencesListener(Object target)
        {
            super(target);
        }

        @Override
        public void doEvent(EventObject e)
        {
            // Acts only when the target is a SpinnerKeysView; any other target lets the event pass
            // with no effect.
            if (target instanceof SpinnerKeysView)
            {
                SpinnerKeysView view = (SpinnerKeysView) target;
                view.handleOEPreferencesChange();
            }
        }
    }
}

/*
 * Builds a Swing form for editing a liquidity-based order slicing strategy and converts between
 * its controls and the strategy's attribute map. The form covers share-size bounds as shares or
 * percentages, optional minimum and maximum prices, a delay range, market time and offset
 * settings, and an optional feedback color. The constructor lays out the components, wires the
 * listeners, disables the optional price and color controls, and then loads values from the given
 * strategy. updatePanelFromSlicing reads attributes into the controls, and updateSlicingFromPanel
 * clears the map and writes the controls back under numeric attribute IDs. Check boxes enable
 * their dependent controls through itemStateChanged, and two inner listeners keep each minimum
 * spinner no larger than its maximum.
 */
package com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings;

import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.strategy.slicing.OrderSlicingStrategy;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.resources.lang.LiquiditySlicingLangBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.PriceTypes;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class provides the component panel for setting values for the order slicing criteria for this slicing method.
 *
 */
@SuppressWarnings({"HardCodedStringLiteral", "MagicNumber"})
public class LiquidityOrderSlicingStrategyPanel
      extends JPanel
      implements KeyListener,
                 ItemListener {
   // internationalization stuff
   protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(LiquiditySlicingLangBundle.class.getName());
   // Both bundles are looked up when the class loads, and the label constants below read from them
   // at that same time. A missing key therefore throws MissingResourceException during class
   // initialization.
   protected static ResourceBundle actionStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
   // some strings we use
   protected static final String OFFSET_LABEL = actionStringBundle.getString("BAP_PriceOffset");
   // The price and offset labels come from the shared actions bundle; all other labels below come
   // from the slicing bundle.
   protected static final String PRICE_LABEL = actionStringBundle.getString("BCOP_PriceLabel");
   protected static final String OR_LABEL = theStringBundle.getString("LOSSP_OrLabel");
   protected static final String PERCENT_LABEL = theStringBundle.getString("LOSSP_PercentLabel");
   protected static final String SHARES_LABEL = theStringBundle.getString("LOSSP_SharesLabel");
   protected static final String MINIMUM_SHARES_LABEL = theStringBundle.getString("LOSSP_MinimumSharesLabel");
   protected static final String MAXIMUM_SHARES_LABEL = theStringBundle.getString("LOSSP_MaximumSharesLabel");
   protected static final String MINIMUM_PRICE_LABEL = theStringBundle.getString("LOSSP_MinimumPriceLabel");
   protected static final String MAXIMUM_PRICE_LABEL = theStringBundle.getString("LOSSP_MaximumPriceLabel");
   protected static final String LOWER_PHRASE = theStringBundle.getString("LOSSP_LowerPhrase");
   protected static final String DELAY_LABEL = theStringBundle.getString("LOSSP_DelayLabel");
   protected static final String MIN_DELAY_PHRASE = theStringBundle.getString("LOSSP_MinDelayPhrase");
   protected static final String MAX_DELAY_PHRASE = theStringBundle.getString("LOSSP_MaxDelayPhrase");
   protected static final String SECONDS_LABEL = theStringBundle.getString("LOSSP_SecondsPeriod");
   protected static final String FEEDBACK_LABEL = theStringBundle.getString("LOSSP_Feedback");
   protected static final String FEEDBACK_COLOR_LABEL = theStringBundle.getString("LOSSP_FeedbackColor");
   protected static final String MARKET_TIME_AWAY_PHRASE = theStringBundle.getString("LOSSP_MaxTimeFromMarket");
   protected static final String OFFSET_FROM_MARKET_PHRASE = theStringBundle.getString("LOSSP_OffsetFromMarket");
   protected static final String MARKET_LABEL = theStringBundle.getString("LOSSP_MarketLabel");
   protected static final String MINUTES_LABEL = theStringBundle.getString("LOSSP_MinutesPeriod");
   // Passed to setPrototypeDisplayValue so each price-type combo box is sized to fit this string
   // rather than its longest entry.
   protected static final String COMBO_BOX_SIZE_PROTO = "XXXX";

   //the default font
   protected static Font defaultFont = FontList.getMasterList().getFont("Button");
   //the frame font
   protected Font frameFont = FontList.getDefaultFont().deriveFont(Font.BOLD);
   // Serves three roles: the lower bound of the market-time spinner, the default shown when no
   // stored value is usable, and (times 60) the seconds threshold used when converting a stored
   // value back to minutes.
   protected static double MARKET_AWAY_MINIMUM = 1.0;

   // Share bounds in whole shares. SharesValueListener keeps the minimum no larger than the
   // maximum.
   protected SizeIncrementEditor minShareSizeSpinner;
   protected SizeIncrementEditor maxShareSizeSpinner;
   // Share bounds as percentages, each capped at 100 in addComponents and kept ordered by the same
   // listener.
   protected SizeIncrementEditor minSharePercentSpinner;
   protected SizeIncrementEditor maxSharePercentSpinner;
   // The price type and offset controls are only read when the matching check box is selected, and
   // they stay disabled while it is clear.
   protected PriceTypes minPriceTypeComboBox;
   protected PriceTypes maxPriceTypeComboBox;
   protected PriceIncrementEditor minPriceOffsetSpinner;
   protected PriceIncrementEditor maxPriceOffsetSpinner;
   // Delay bounds in seconds, kept ordered by DelayValueListener.
   protected SizeIncrementEditor minDelaySpinner;
   protected SizeIncrementEditor maxDelaySpinner;
   // The user enters this in minutes, but it is stored in the attributes as seconds.
   protected SizeIncrementEditor marketTimeAwaySpinner;
   protected PriceIncrementEditor offsetFromMarketSpinner;
   // Each of these check boxes gates a row of controls through itemStateChanged and decides
   // whether that row's attributes are written.
   protected JCheckBox minPriceCheckBox;
   protected JCheckBox maxPriceCheckBox;
   private JLabel minPriceLabel;
   private JLabel maxPriceLabel;
   private JLabel minPriceOffsetLabel;
   private JLabel maxPriceOffsetLabel;
   protected JCheckBox feedbackColorCheckBox;
   private JLabel feedbackColorLabel;
   // Starts white and only takes a stored color when the feedback attribute is present.
   protected NColorChooserButton feedbackColorButton;

   // Each listener instance is shared by several spinners and tells them apart by comparing the
   // event source against the fields.
   private SharesValueListener sharesValueListener = new SharesValueListener();
   private DelayValueListener delayValueListener = new DelayValueListener();
   // the button the enables adjusting the contained panel
   protected JButton adjustButton;

   // With no button and no strategy, the panel shows only defaults, and keyReleased skips the
   // button update.
   public LiquidityOrderSlicingStrategyPanel() {
      this(null, null);
   }

   /**
    * Main constructor that lays out the panel.
    *
    * @param adjustButton the adjust button
    * @param slicing      the slicing method
    */
   public LiquidityOrderSlicingStrategyPanel(JButton adjustButton,
                                             OrderSlicingStrategy slicing) {
      // addComponents replaces this layout with a vertical BoxLayout. The border set here stays.
      this.setLayout(new BorderLayout());
      this.setBorder(ViewUtil.getEtchedGapBorder());
      this.addComponents();
      // Listeners are attached before the state is loaded. This way, when updatePanelFromSlicing
      // selects a check box, itemStateChanged fires and enables that row's controls, which
      // setDefaultState had disabled.
      setupListeners();

      // set the the default state
      setDefaultState();

      // A null strategy leaves every control at its default.
      updatePanelFromSlicing(slicing);

      // The button is stored only after loading, so any events fired while loading find it null.
      this.adjustButton = adjustButton;
   }

   /**
    * Construct the GUI Layout.
    */
   protected void addComponents() {
      // The five section panels added at the end stack top to bottom in the order they are added.
      this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

      // construct the panel for holding min and max shares
      JPanel sharesPanel = new JPanel(new GridLayout(4, 1));
      // Axis 0 is BoxLayout.X_AXIS, which replaces the grid layout passed to the constructor, so
      // the indent strut and the rows panel sit side by side.
      sharesPanel.setLayout(new BoxLayout(sharesPanel, 0));

      TitledBorder sharesBorder = new TitledBorder(new EtchedBorder(), SHARES_LABEL, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, frameFont);
      sharesPanel.setBorder(sharesBorder);
      // min shares panel
      JPanel minSharesPanel = new JPanel();
      minSharesPanel.setLayout(new BoxLayout(minSharesPanel, 0));
      JLabel minShareSizeLabel = new JLabel(MINIMUM_SHARES_LABEL);
      // The arrows step by 100 shares, while the percent spinners step by 1.
      minShareSizeSpinner = new SizeIncrementEditor(5);
      minShareSizeSpinner.setFont(defaultFont);
      minShareSizeSpinner.setIncrement(100);
      // Capping the maximum size at the minimum size stops BoxLayout from stretching the spinner
      // across the row.
      minShareSizeSpinner.setMaximumSize(minShareSizeSpinner.getMinimumSize());

      JLabel orMinLabel = new JLabel(OR_LABEL);
      minSharePercentSpinner = new SizeIncrementEditor(2);
      minSharePercentSpinner.setFont(defaultFont);
      minSharePercentSpinner.setIncrement(1);
      // Percentages cannot exceed 100 through this spinner.
      minSharePercentSpinner.setMaximum(100.0);
      minSharePercentSpinner.setMaximumSize(minSharePercentSpinner.getMinimumSize());
      JLabel minPercentLabel = new JLabel(PERCENT_LABEL);

      minSharesPanel.add(minShareSizeLabel);
      minSharesPanel.add(minShareSizeSpinner);
      // Fixed 5-pixel gaps around the "or" label separate the share count from the percentage.
      minSharesPanel.add(Box.createRigidArea(new Dimension(5, 0)));
      minSharesPanel.add(orMinLabel);
      minSharesPanel.add(Box.createRigidArea(new Dimension(5, 0)));
      minSharesPanel.add(minSharePercentSpinner);
      minSharesPanel.add(minPercentLabel);

      JPanel minSharesCommentPanel = new JPanel();
      minSharesCommentPanel.setLayout(new BoxLayout(minSharesCommentPanel, 0));
      // Each share row gets its own explanatory line directly below it.
      JLabel minSharesComment = new JLabel(LOWER_PHRASE);
      minSharesCommentPanel.add(minSharesComment);

      // max shares panel
      JPanel maxSharesPanel = new JPanel();
      maxSharesPanel.setLayout(new BoxLayout(maxSharesPanel, BoxLayout.X_AXIS));
      JLabel maxShareSizeLabel = new JLabel(MAXIMUM_SHARES_LABEL);
      maxShareSizeSpinner = new SizeIncrementEditor(5);
      maxShareSizeSpinner.setFont(defaultFont);
      maxShareSizeSpinner.setIncrement(100);
      maxShareSizeSpinner.setMaximumSize(maxShareSizeSpinner.getMinimumSize());

      JLabel orMaxLabel = new JLabel(OR_LABEL);
      maxSharePercentSpinner = new SizeIncrementEditor(2);
      maxSharePercentSpinner.setFont(defaultFont);
      maxSharePercentSpinner.setIncrement(1);
      maxSharePercentSpinner.setMaximum(100.0);
      maxSharePercentSpinner.setMaximumSize(maxSharePercentSpinner.getMinimumSize());
      JLabel maxPercentLabel = new JLabel(PERCENT_LABEL);

      maxSharesPanel.add(maxShareSizeLabel);
      maxSharesPanel.add(maxShareSizeSpinner);
      maxSharesPanel.add(Box.createRigidArea(new Dimension(5, 0)));
      maxSharesPanel.add(orMaxLabel);
      maxSharesPanel.add(Box.createRigidArea(new Dimension(5, 0)));
      maxSharesPanel.add(maxSharePercentSpinner);
      maxSharesPanel.add(maxPercentLabel);

      JPanel maxSharesCommentPanel = new JPanel();
      maxSharesCommentPanel.setLayout(new BoxLayout(maxSharesCommentPanel, 0));
      JLabel maxSharesComment = new JLabel(LOWER_PHRASE);
      maxSharesCommentPanel.add(maxSharesComment);

      // Both share labels get the same maximum width, which is the wider of the two plus 5 pixels.
      // For example, minimum widths of 80 and 95 give both labels a maximum of 100, so the
      // spinners after them line up.
      int shareSizeLabelWidth = minShareSizeLabel.getMinimumSize().width;
      if (maxShareSizeLabel.getMinimumSize().width > shareSizeLabelWidth) {
         shareSizeLabelWidth = maxShareSizeLabel.getMinimumSize().width;
      }
      Dimension labelDim = minShareSizeLabel.getMinimumSize();
      labelDim.width = shareSizeLabelWidth + 5;
      minShareSizeLabel.setMaximumSize(labelDim);
      maxShareSizeLabel.setMaximumSize(labelDim);

      // Four equal-height rows: the minimum row, its note, the maximum row, and its note.
      JPanel sharesIndentPanel = new JPanel(new GridLayout(4, 1));

      sharesIndentPanel.add(minSharesPanel);
      sharesIndentPanel.add(minSharesCommentPanel);
      sharesIndentPanel.add(maxSharesPanel);
      sharesIndentPanel.add(maxSharesCommentPanel);

      // The 10-pixel strut indents the rows inside the titled border.
      sharesPanel.add(Box.createHorizontalStrut(10));
      sharesPanel.add(sharesIndentPanel);

      // construct the panel for the price
      JPanel pricePanel = new JPanel();
      pricePanel.setLayout(new BoxLayout(pricePanel, BoxLayout.Y_AXIS));
      TitledBorder priceBorder = new TitledBorder(new EtchedBorder(), PRICE_LABEL, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, frameFont);
      pricePanel.setBorder(priceBorder);

      // min price panel
      JPanel minPricePanel = new JPanel();
      minPricePanel.setLayout(new BoxLayout(minPricePanel, 0));
      minPriceCheckBox = new JCheckBox();
      minPriceLabel = new JLabel(MINIMUM_PRICE_LABEL);
      minPriceTypeComboBox = new PriceTypes(0);
      minPriceTypeComboBox.setFont(defaultFont);
      minPriceTypeComboBox.setPrototypeDisplayValue(COMBO_BOX_SIZE_PROTO);
      minPriceOffsetLabel = new JLabel(OFFSET_LABEL);
      // The same constructor arguments are used for both price offsets and for the market offset
      // spinner.
      minPriceOffsetSpinner = new PriceIncrementEditor(0, false, 0.01, true);
      minPriceOffsetSpinner.setFont(defaultFont);
      minPriceOffsetSpinner.setMaximumSize(minPriceOffsetSpinner.getMinimumSize());
      minPricePanel.add(minPriceCheckBox);
      minPricePanel.add(minPriceLabel);
      minPricePanel.add(minPriceTypeComboBox);
      minPricePanel.add(minPriceOffsetLabel);
      minPricePanel.add(minPriceOffsetSpinner);

      JPanel maxPricePanel = new JPanel();
      maxPricePanel.setLayout(new BoxLayout(maxPricePanel, 0));
      maxPriceCheckBox = new JCheckBox();
      maxPriceLabel = new JLabel(MAXIMUM_PRICE_LABEL);
      maxPriceTypeComboBox = new PriceTypes(0);
      maxPriceTypeComboBox.setFont(defaultFont);
      maxPriceTypeComboBox.setPrototypeDisplayValue(COMBO_BOX_SIZE_PROTO);
      maxPriceOffsetLabel = new JLabel(OFFSET_LABEL);
      maxPriceOffsetSpinner = new PriceIncrementEditor(0, false, 0.01, true);
      maxPriceOffsetSpinner.setFont(defaultFont);
      maxPriceOffsetSpinner.setMaximumSize(maxPriceOffsetSpinner.getMinimumSize());
      maxPricePanel.add(maxPriceCheckBox);
      maxPricePanel.add(maxPriceLabel);
      maxPricePanel.add(maxPriceTypeComboBox);
      maxPricePanel.add(maxPriceOffsetLabel);
      maxPricePanel.add(maxPriceOffsetSpinner);

      // The price labels are made equally wide with no extra padding. The common width is set as
      // both the maximum and the preferred size so BoxLayout gives each the same space; for
      // example, 70 and 85 become 85 for both.
      int priceLabelWidth = minPriceLabel.getMinimumSize().width;
      if (maxPriceLabel.getMinimumSize().width > priceLabelWidth) {
         priceLabelWidth = maxPriceLabel.getMinimumSize().width;
      }
      Dimension priceLabelDim = minPriceLabel.getMinimumSize();
      priceLabelDim.width = priceLabelWidth;
      minPriceLabel.setMaximumSize(priceLabelDim);
      maxPriceLabel.setMaximumSize(priceLabelDim);
      minPriceLabel.setPreferredSize(priceLabelDim);
      maxPriceLabel.setPreferredSize(priceLabelDim);

      pricePanel.add(minPricePanel);
      pricePanel.add(maxPricePanel);

      // construct the delay between slices panel
      JPanel delayPanel = new JPanel();
      delayPanel.setLayout(new BoxLayout(delayPanel, BoxLayout.Y_AXIS));
      TitledBorder delayBorder = new TitledBorder(new EtchedBorder(), DELAY_LABEL, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, frameFont);
      delayPanel.setBorder(delayBorder);

      // min delay panel
      JPanel delayMinPanel = new JPanel();
      JLabel minDelayMessageLabel = new JLabel(MIN_DELAY_PHRASE);
      minDelaySpinner = new SizeIncrementEditor(3);
      minDelaySpinner.setFont(defaultFont);
      // Delay arrows step by 5 seconds.
      minDelaySpinner.setIncrement(5);
      minDelaySpinner.setMaximumSize(minDelaySpinner.getMinimumSize());
      JLabel secondsLabel = new JLabel(SECONDS_LABEL);
      delayMinPanel.add(minDelayMessageLabel);
      delayMinPanel.add(minDelaySpinner);
      delayMinPanel.add(secondsLabel);

      // max delay panel
      JPanel delayMaxPanel = new JPanel();
      JLabel maxDelayMessageLabel = new JLabel(MAX_DELAY_PHRASE);
      maxDelaySpinner = new SizeIncrementEditor(3);
      maxDelaySpinner.setFont(defaultFont);
      maxDelaySpinner.setIncrement(5);
      maxDelaySpinner.setMaximumSize(maxDelaySpinner.getMinimumSize());
      JLabel secondsLabels = new JLabel(SECONDS_LABEL);
      delayMaxPanel.add(maxDelayMessageLabel);
      delayMaxPanel.add(maxDelaySpinner);
      delayMaxPanel.add(secondsLabels);

      // assemble the delay panel
      delayPanel.add(delayMinPanel, BorderLayout.NORTH);
      // BoxLayout ignores the BorderLayout constraints, so add order alone puts the minimum row
      // above the maximum row. The market panel below works the same way.
      delayPanel.add(delayMaxPanel, BorderLayout.SOUTH);

      // construct the parameters dealing with the market
      JPanel marketPanel = new JPanel();
      marketPanel.setLayout(new BoxLayout(marketPanel, BoxLayout.Y_AXIS));
      TitledBorder marketBorder = new TitledBorder(new EtchedBorder(), MARKET_LABEL, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP, frameFont);
      marketPanel.setBorder(marketBorder);

      // market time away panel
      JPanel marketTimeAwayPanel = new JPanel();
      // A left-aligned FlowLayout keeps the label, spinner and unit together at the left edge.
      marketTimeAwayPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
      JLabel marketTimeAwayMessageLabel = new JLabel(MARKET_TIME_AWAY_PHRASE);
      marketTimeAwaySpinner = new SizeIncrementEditor(3);
      marketTimeAwaySpinner.setFont(defaultFont);
      marketTimeAwaySpinner.setIncrement(1);
      marketTimeAwaySpinner.setMaximumSize(marketTimeAwaySpinner.getMinimumSize());
      // The user cannot choose less than MARKET_AWAY_MINIMUM minutes.
      marketTimeAwaySpinner.setMinimum(MARKET_AWAY_MINIMUM);
      marketTimeAwayPanel.add(marketTimeAwayMessageLabel);
      marketTimeAwayPanel.add(marketTimeAwaySpinner);
      marketTimeAwayPanel.add(new JLabel(MINUTES_LABEL));

      // offset from market panel
      JPanel offsetFromMarketPanel = new JPanel();
      offsetFromMarketPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
      JLabel offsetFromMarketMessageLabel = new JLabel(OFFSET_FROM_MARKET_PHRASE);
      offsetFromMarketSpinner = new PriceIncrementEditor(0, false, 0.01, true);
      offsetFromMarketSpinner.setFont(defaultFont);
      offsetFromMarketSpinner.setMaximumSize(offsetFromMarketSpinner.getMinimumSize());
      // The offset from the market cannot go below zero.
      offsetFromMarketSpinner.setMinimum(0d);
      offsetFromMarketPanel.add(offsetFromMarketMessageLabel);
      offsetFromMarketPanel.add(offsetFromMarketSpinner);

      //assemble the market panel
      marketPanel.add(marketTimeAwayPanel, BorderLayout.NORTH);
      marketPanel.add(offsetFromMarketPanel, BorderLayout.SOUTH);

      // construct the feedback color panel
      JPanel feedbackPanel = new JPanel();
      feedbackPanel.setLayout(new BoxLayout(feedbackPanel, 0));
      feedbackColorCheckBox = new JCheckBox();
      feedbackColorLabel = new JLabel(FEEDBACK_COLOR_LABEL);
      // White is only the initial color; a stored feedback color replaces it on load.
      feedbackColorButton = new NColorChooserButton(Color.white);
      feedbackPanel.add(feedbackColorCheckBox);
      feedbackPanel.add(feedbackColorLabel);
      feedbackPanel.add(feedbackColorButton);
      // Glue takes up the extra width so the check box, label and button stay at the left.
      feedbackPanel.add(Box.createHorizontalGlue());

      // The add order here sets the top-to-bottom order of the sections.
      add(sharesPanel);
      add(pricePanel);
      add(delayPanel);
      add(marketPanel);
      add(feedbackPanel);
   }

   /**
    * Set up the listeners for all the gui components.
    */
   protected void setupListeners() {
      // One handler, itemStateChanged, serves all three check boxes.
      minPriceCheckBox.addItemListener(this);
      maxPriceCheckBox.addItemListener(this);
      feedbackColorCheckBox.addItemListener(this);
      // Both share kinds are clamped by a single listener, but counts are only compared with
      // counts and percentages with percentages.
      minShareSizeSpinner.addChangeListener(sharesValueListener);
      minSharePercentSpinner.addChangeListener(sharesValueListener);
      maxShareSizeSpinner.addChangeListener(sharesValueListener);
      maxSharePercentSpinner.addChangeListener(sharesValueListener);
      minDelaySpinner.addChangeListener(delayValueListener);
      maxDelaySpinner.addChangeListener(delayValueListener);
   }

   /**
    * Set the defaut state of the gui components
    */
   protected void setDefaultState() {
      // The optional rows start disabled to match their unchecked boxes. The check boxes
      // themselves stay enabled so the user can turn a row on.
      minPriceLabel.setEnabled(false);
      minPriceTypeComboBox.setEnabled(false);
      minPriceOffsetLabel.setEnabled(false);
      minPriceOffsetSpinner.setEnabled(false);
      maxPriceLabel.setEnabled(false);
      maxPriceTypeComboBox.setEnabled(false);
      maxPriceOffsetLabel.setEnabled(false);
      maxPriceOffsetSpinner.setEnabled(false);
      feedbackColorLabel.setEnabled(false);
      feedbackColorButton.setEnabled(false);
   }

   /**
    * Handles enable and disable of panels based on state of the various check boxes
    * used to activate or inactivate certain components
    *
    * @param e the origin of the event.
    */
   public void itemStateChanged(ItemEvent e) {
      // Deselection gives isChecked false, which disables the row again. Events from any other
      // source are ignored.
      Object eventSource = e.getSource();
      boolean isChecked = (e.getStateChange() == ItemEvent.SELECTED);
      if (eventSource == minPriceCheckBox) {
         minPriceLabel.setEnabled(isChecked);
         minPriceTypeComboBox.setEnabled(isChecked);
         minPriceOffsetLabel.setEnabled(isChecked);
         minPriceOffsetSpinner.setEnabled(isChecked);
      } else if (eventSource == maxPriceCheckBox) {
         maxPriceLabel.setEnabled(isChecked);
         maxPriceTypeComboBox.setEnabled(isChecked);
         maxPriceOffsetLabel.setEnabled(isChecked);
         maxPriceOffsetSpinner.setEnabled(isChecked);
      } else if (eventSource == feedbackColorCheckBox) {
         feedbackColorLabel.setEnabled(isChecked);
         feedbackColorButton.setEnabled(isChecked);
      }
   }

   /**
    * Enable the adjust button.
    */
   public void adjustButton() {
      // Requires a non-null adjustButton; keyReleased checks for null before calling this.
      boolean enabled = false;
      int defaultSize = 1; // set ridiculously to allow enable
      if (defaultSize >= 0) {
         enabled = true;
      }
      adjustButton.setEnabled(enabled);
   }

   /**
    * Invoked when a key has been typed.
    * This event occurs when a key press is followed by a key release.
    *
    * @param e Event Object
    */
   public void keyTyped(KeyEvent e) {
   }

   /**
    * Invoked when a key has been pressed.
    *
    * @param e Event Object
    */
   public void keyPressed(KeyEvent e) {
   }

   /**
    * Invoked when a key has been released.
    *
    * @param e Event Object
    */
   public void keyReleased(KeyEvent e) {
      // Only key release is handled. The null check covers panels built without a button.
      if (adjustButton != null) {
         adjustButton();
      }
   }

   /**
    * Fill the slicing method object with gui component values.
    *
    * @param slicing the slicing method
    */
   public void updateSlicingFromPanel(OrderSlicingStrategy slicing) {
      // A null strategy is ignored and nothing is written.
      if (slicing != null) {
         // The cast requires the strategy's attributes to be an OrderAttributes instance.
         OrderAttributes attributes = (OrderAttributes) slicing.getAttributes();
         // Clearing first removes every existing entry, including any key this method does not
         // write, so unchecked price or color options leave no stale values behind.
         attributes.clear();

         // minimum shares per order.
         StringAttribute minSharesPerOrder = new StringAttribute(268, Integer.toString(minShareSizeSpinner.getInteger()));
         // Share counts and percentages are stored as decimal strings of the spinner's integer
         // value; for example, 500 becomes "500".
         attributes.put(minSharesPerOrder.getID(), minSharesPerOrder);

         // minimum shares per order percent
         StringAttribute minSharesPerOrderPercent = new StringAttribute(273, Integer.toString(minSharePercentSpinner.getInteger()));
         attributes.put(minSharesPerOrderPercent.getID(), minSharesPerOrderPercent);

         // maximum shares per order
         StringAttribute maxSharesPerOrder = new StringAttribute(267, Integer.toString(maxShareSizeSpinner.getInteger()));
         attributes.put(maxSharesPerOrder.getID(), maxSharesPerOrder);

         // maximum shares per order percent
         StringAttribute maxSharesPerOrderPercent = new StringAttribute(272, Integer.toString(maxSharePercentSpinner.getInteger()));
         attributes.put(maxSharesPerOrderPercent.getID(), maxSharesPerOrderPercent);

         // set the min price type
         if (minPriceCheckBox.isSelected()) {
            // The price type is written only when the box is checked. updatePanelFromSlicing
            // treats the presence of this ID as meaning checked.
            IntegerAttribute minPriceType = new IntegerAttribute(65340, minPriceTypeComboBox.getPriceType());
            attributes.put(minPriceType.getID(), minPriceType);
            double minPriceOffsetValue = minPriceOffsetSpinner.getDouble();
            // A zero offset is not stored. On load, a missing offset resets the spinner to 0, so a
            // zero offset survives a save and reload unchanged.
            if (minPriceOffsetValue != 0) {
               DoubleAttribute minPriceOffset = new DoubleAttribute(65341, minPriceOffsetValue);
               attributes.put(minPriceOffset.getID(), minPriceOffset);
            }
         }
         if (maxPriceCheckBox.isSelected()) {
            IntegerAttribute maxPriceType = new IntegerAttribute(65338, maxPriceTypeComboBox.getPriceType());
            attributes.put(maxPriceType.getID(), maxPriceType);
            double maxPriceOffsetValue = maxPriceOffsetSpinner.getDouble();
            if (maxPriceOffsetValue != 0) {
               DoubleAttribute maxPriceOffset = new DoubleAttribute(65339, maxPriceOffsetValue);
               attributes.put(maxPriceOffset.getID(), maxPriceOffset);
            }
         }

         // set the delay value
         StringAttribute minDelaySeconds = new StringAttribute(274, Integer.toString(minDelaySpinner.getInteger()));
         // Delays are stored as whole-second strings under separate IDs for the minimum and the
         // maximum.
         attributes.put(minDelaySeconds.getID(), minDelaySeconds);
         StringAttribute maxDelaySeconds = new StringAttribute(269, Integer.toString(maxDelaySpinner.getInteger()));
         attributes.put(maxDelaySeconds.getID(), maxDelaySeconds);

         // set the max time from market
         int marketTimeAwaySeconds = marketTimeAwaySpinner.getInteger() * 60; // minutes to seconds
         // Minutes are converted to seconds before storing; for example, 5 minutes becomes 300,
         // written as "300".
         StringAttribute marketTimeAwayAtt = new StringAttribute(275, Integer.toString(marketTimeAwaySeconds));
         attributes.put(marketTimeAwayAtt.getID(), marketTimeAwayAtt);

         // set the offset off market
         StringAttribute offsetAwayAtt = new StringAttribute(276, Double.toString(offsetFromMarketSpinner.getDouble()));
         // Stored with Double.toString; for example, 0.05 is written as "0.05".
         attributes.put(offsetAwayAtt.getID(), offsetAwayAtt);

         // set the feedback color
         if (feedbackColorCheckBox.isSelected()) {
            Color feedbackColor = feedbackColorButton.getColor();
            // getRGB packs alpha with the red, green and blue values into one int. On load, new
            // Color(int) ignores the alpha bits and rebuilds an opaque color.
            IntegerAttribute feedbackColorAttr = new IntegerAttribute(65343, feedbackColor.getRGB());
            attributes.put(feedbackColorAttr.getID(), feedbackColorAttr);
         }
      }
   }

   /**
    * Fill gui gomponents from the slicing method object.
    *
    * @param slicing the slicing method
    */
   public void updatePanelFromSlicing(OrderSlicingStrategy slicing) {
      // A null strategy or null attribute map leaves all controls as they are.
      if (slicing != null) {
         OrderAttributes attributes = (OrderAttributes) slicing.getAttributes();
         if (attributes != null) {
            // minimum shares per order.
            StringAttribute minSharesPerOrder = (StringAttribute) attributes.get(268);
            // Each value is only overwritten when its attribute is present. A missing attribute
            // keeps whatever the spinner already shows.
            if ((minSharesPerOrder != null) && (minShareSizeSpinner != null)) {
               minShareSizeSpinner.setValue(minSharesPerOrder.getString());
            }
            // minimum shares per order percent
            StringAttribute minSharesPerOrderPercent = (StringAttribute) attributes.get(273);
            if ((minSharesPerOrderPercent != null) && (minSharePercentSpinner != null)) {
               minSharePercentSpinner.setValue(minSharesPerOrderPercent.getString());
            }
            // maximum shares per order
            StringAttribute maxSharesPerOrder = (StringAttribute) attributes.get(267);
            if ((maxSharesPerOrder != null) && (maxShareSizeSpinner != null)) {
               maxShareSizeSpinner.setValue(maxSharesPerOrder.getString());
            }
            // maximum shares per order percent
            StringAttribute maxSharesPerOrderPercent = (StringAttribute) attributes.get(272);
            if ((maxSharesPerOrderPercent != null) && (maxSharePercentSpinner != null)) {
               maxSharePercentSpinner.setValue(maxSharesPerOrderPercent.getString());
            }
            // minimum price type
            IntegerAttribute minPriceType = (IntegerAttribute) attributes.get(65340);
            if ((minPriceType != null) && (minPriceTypeComboBox != null)) {
               minPriceTypeComboBox.setPriceType(minPriceType.getInteger());
               // Selecting the box fires itemStateChanged, which enables the type and offset
               // controls.
               minPriceCheckBox.setSelected(true);
               DoubleAttribute minPriceOffset = (DoubleAttribute) attributes.get(65341);
               if ((minPriceOffset != null) && (minPriceOffsetSpinner != null)) {
                  minPriceOffsetSpinner.setPrice(minPriceOffset.getDouble());
               } else if (minPriceOffsetSpinner != null) {
                  // With a type but no stored offset, the offset is 0, which matches how a zero
                  // offset is saved.
                  minPriceOffsetSpinner.setPrice(0);
               }

            } else {
               //no min price value
               minPriceCheckBox.setSelected(false);
               // Clearing an already-clear box fires no item event, so the row keeps the disabled
               // state from setDefaultState.
               minPriceOffsetSpinner.setPrice(0);
            }
            // maximum price type
            IntegerAttribute maxPriceType = (IntegerAttribute) attributes.get(65338);
            if ((maxPriceType != null) && (maxPriceTypeComboBox != null)) {
               maxPriceTypeComboBox.setPriceType(maxPriceType.getInteger());
               maxPriceCheckBox.setSelected(true);
               DoubleAttribute maxPriceOffset = (DoubleAttribute) attributes.get(65339);
               if ((maxPriceOffset != null) && (maxPriceOffsetSpinner != null)) {
                  maxPriceOffsetSpinner.setPrice(maxPriceOffset.getDouble());
               } else if (maxPriceOffsetSpinner != null) {
                  maxPriceOffsetSpinner.setPrice(0);
               }
            } else {
               //no max price value
               maxPriceCheckBox.setSelected(false);
               // As with the minimum price, no stored type means the box is cleared and the offset
               // reset to 0.
               maxPriceOffsetSpinner.setPrice(0);
            }
            // Now, read back the minimum delay seconds.
            StringAttribute minDelaySeconds = (StringAttribute) attributes.get(274);
            if ((minDelaySeconds != null) && (minDelaySpinner != null)) {
               // The stored string is passed to the spinner unchanged.
               minDelaySpinner.setValue(minDelaySeconds.getString());
            }
            // maximum delay seconds
            StringAttribute maxDelaySeconds = (StringAttribute) attributes.get(269);
            if ((maxDelaySeconds != null) && (maxDelaySpinner != null)) {
               maxDelaySpinner.setValue(maxDelaySeconds.getString());
            }
            // marketTimeAway
            int marketTimeAway = (int) MARKET_AWAY_MINIMUM; //set the default
            // The default of 1 minute is shown when the attribute is absent or fails to parse.
            StringAttribute marketTimeAwayAttr = (StringAttribute) attributes.get(275);
            if ((marketTimeAwayAttr != null) && (marketTimeAwaySpinner != null)) {
               try {
                  marketTimeAway = USNumberFormatUtil.parseInt(marketTimeAwayAttr.getString());
                  // Stored values of at least 60 are treated as seconds and converted to whole
                  // minutes by integer division; for example, 300 gives 5 and 330 gives 5. Values
                  // below 60, such as 30, are shown as they are.
                  if (marketTimeAway >= MARKET_AWAY_MINIMUM * 60) {
                     marketTimeAway = marketTimeAway / 60;
                  }
               } catch (NumberFormatException e) {
                  // The exception is printed and marketTimeAway keeps its default of 1, because
                  // the assignment never completed.
                  StringOut.printException(e);
               }
            }
            // The spinner is set even when no attribute exists, which resets it to the default.
            marketTimeAwaySpinner.setValue(marketTimeAway);
            // offset price away from market
            StringAttribute offsetFromMarketAttr = (StringAttribute) attributes.get(276);
            if ((offsetFromMarketAttr != null) && (offsetFromMarketSpinner != null)) {
               // The stored string, for example "0.05", is handed to the spinner as is.
               offsetFromMarketSpinner.setValue(offsetFromMarketAttr.getString());
            }
            // set the feedback color
            IntegerAttribute feedbackColorAttr = (IntegerAttribute) attributes.get(65343);
            if (feedbackColorAttr != null) {
               feedbackColorCheckBox.setSelected(true);
               // new Color(int) uses only the low 24 bits, so the rebuilt color is fully opaque.
               final Color feedbackColor = new Color(feedbackColorAttr.getInteger());
               feedbackColorButton.setColor(feedbackColor);
            } else {
               // Clearing the box disables the color button, which keeps its current color.
               feedbackColorCheckBox.setSelected(false);
            }
         }
      }
   }

   /**
    * Listens for changes in spinner values for the number of shares per slice.
    */
   class SharesValueListener
         implements ChangeListener {
      /**
       * Keeps each pair ordered by moving the spinner that was not edited. Raising the minimum
       * above the maximum pushes the maximum up, and lowering the maximum below the minimum pulls
       * the minimum down.
       */
      public void stateChanged(ChangeEvent e) {
         SizeIncrementEditor modifiedSpinner = (SizeIncrementEditor) e.getSource();

         // Events raised while the spinner reports it is committing are ignored, so no clamping
         // happens during that phase.
         if (modifiedSpinner.isCommitting()) {
            return;
         }

         if (modifiedSpinner == minShareSizeSpinner) {
            if (minShareSizeSpinner.getInteger() > maxShareSizeSpinner.getInteger()) {
               // For example, setting the minimum to 600 while the maximum is 500 sets the maximum
               // to 600. The pair is now equal, so any change event from the maximum finds nothing
               // to correct.
               maxShareSizeSpinner.setDouble(minShareSizeSpinner.getInteger());
            }
         } else if (modifiedSpinner == maxShareSizeSpinner) {
            if (maxShareSizeSpinner.getInteger() < minShareSizeSpinner.getInteger()) {
               minShareSizeSpinner.setDouble(maxShareSizeSpinner.getInteger());
            }
         } else if (modifiedSpinner == minSharePercentSpinner) {
            if (minSharePercentSpinner.getInteger() > maxSharePercentSpinner.getInteger()) {
               // Percentages follow the same rule; for example, a minimum of 40 against a maximum
               // of 30 raises the maximum to 40.
               maxSharePercentSpinner.setDouble(minSharePercentSpinner.getInteger());
            }
         } else if (modifiedSpinner == maxSharePercentSpinner) {
            if (maxSharePercentSpinner.getInteger() < minSharePercentSpinner.getInteger()) {
               minSharePercentSpinner.setDouble(maxSharePercentSpinner.getInteger());
            }
         }


      }
   }

   /**
    * Listens for changes in spinner values for the delay in seconds between slices.
    */
   class DelayValueListener
         implements ChangeListener {
      /**
       * Applies the same ordering rule to the delay pair; for example, lowering the maximum to 10
       * seconds while the minimum is 15 pulls the minimum down to 10.
       */
      public void stateChanged(ChangeEvent e) {
         SizeIncrementEditor modifiedSpinner = (SizeIncrementEditor) e.getSource();

         // As with the share spinners, events fired during a commit are skipped.
         if (modifiedSpinner.isCommitting()) {
            return;
         }

         if (modifiedSpinner == minDelaySpinner) {
            if (minDelaySpinner.getInteger() > maxDelaySpinner.getInteger()) {
               maxDelaySpinner.setDouble(minDelaySpinner.getInteger());
            }
         } else if (modifiedSpinner == maxDelaySpinner) {
            if (maxDelaySpinner.getInteger() < minDelaySpinner.getInteger()) {
               minDelaySpinner.setDouble(maxDelaySpinner.getInteger());
            }
         }
      }
   }
}

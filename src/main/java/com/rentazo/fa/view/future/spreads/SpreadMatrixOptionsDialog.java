/*
 * Dialog that edits a spread matrix frame's display settings. It reads every starting value from
 * the frame's FutureSpreadDefaults and shows them on General, Font and Colors tabs. On OK it
 * writes all of them back under the same keys. The same frame object serves as the settings store
 * and as the target of the refresh calls. Construction builds both panels, names their components
 * and only then shows the dialog. The OK listener compares the general-tab values with the stored
 * ones before overwriting them, calls fontChanged every time, and calls updateTablePanelSettings
 * only when a general-tab value differs.
 */
package com.rentazo.fa.view.future.spreads;

import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.future.spreads.resources.SpreadMatrixBundle;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class SpreadMatrixOptionsDialog extends NDialog implements SpreadMatrixConstants
{
   private static final long serialVersionUID = 1L;
   /**
    * Looked up by the fully qualified name of SpreadMatrixBundle; the bundle-backed constants
    * below call getString during static initialisation, so a missing key makes class loading fail
    * rather than a single dialog construction.
    */
   private static ResourceBundle resourceBundle = ResourceBundle.getBundle(SpreadMatrixBundle.class.getName());
   
   // titles and labels
   private final static String DIALOG_TITLE = resourceBundle.getString("prefstitle");
   private final static String DISPLAY_LAST_ROW = resourceBundle.getString("displastrow");
   private final static String DISPLAY_ROW_HEADERS = resourceBundle.getString("disprowheaders");
   private final static String DISPLAY_UPPER_CONTRACT = resourceBundle.getString("dispuppercontract");  
   /**
    * Colors-tab column headers and row labels are fixed literals rather than bundle lookups.
    */
   private final static String FOREGROUND = "Foreground";
   private final static String BACKGROUND = "Background";
   private final static String EXCHANGE_SPREAD_BID = "Exchange Spread Bid";
   private final static String EXCHANGE_SPREAD_ASK = "Exchange Spread Ask";
   private final static String EXCHANGE_SPREAD_LAST = "Exchange Spread Last";
   private final static String IMPLIED_SPREAD_BID = "Implied Spread Bid";
   private final static String IMPLIED_SPREAD_ASK = "Implied Spread Ask";
   private final static String BEST_SPREAD_BID = "Best Spread Bid";
   private final static String BEST_SPREAD_ASK = "Best Spread Ask";
   private final static String CONTRACT_BID = "Contract Bid";
   private final static String CONTRACT_ASK = "Contract Ask";
   private final static String CONTRACT_LAST = "Contract Last";
   private final static String ALL_VIEWS_SETTINGS = "Settings for All Views";
   private final static String ENABLE_SYMBOL_CYCLE = resourceBundle.getString("enablecycle");
   private final static String MAX_NUM_CONTRACTS = resourceBundle.getString("maxnumcontracts");
     
   /**
    * Both fields hold the same frame object, set in the constructor: layout is used to read and
    * write FutureSpreadDefaults, futureSpreadsFrame for the refresh callbacks. Being transient,
    * they are skipped by Java serialization of the dialog.
    */
   private transient FutureSpreadSettingsProvider layout;
   private transient FutureSpreadsFrame futureSpreadsFrame;
   /**
    * Widget fields are assigned by getGeneralPanel and getColorsPanel, not at declaration, and
    * stay null until init has called both builders.
    */
   private JCheckBox lastPriceCheckBox;
   private JCheckBox rowHeadersCheckBox;
   private JCheckBox showTopContractBidAsk;
   private JCheckBox cycleCheckBox;
   private JSpinner maxContractsSpinner;
   /**
    * One button per colour key; each is seeded in getColorsPanel and its getColor() is written
    * back under the same key string by the OK listener, so the keys in those two places must match
    * exactly.
    */
   private NColorChooserButton contractBidBackground;
   private NColorChooserButton contractAskBackground;
   private NColorChooserButton contractLastBackground;
   private NColorChooserButton contractBidForeground;
   private NColorChooserButton contractAskForeground;
   private NColorChooserButton contractLastForeground;
   private NColorChooserButton exchangeSpreadAskForeground;
   private NColorChooserButton exchangeSpreadAskBackground;
   private NColorChooserButton exchangeSpreadBidForeground;
   private NColorChooserButton exchangeSpreadBidBackground;
   private NColorChooserButton exchangeSpreadLastForeground;
   private NColorChooserButton exchangeSpreadLastBackground;
   private NColorChooserButton impliedSpreadAskForeground;
   private NColorChooserButton impliedSpreadAskBackground;
   private NColorChooserButton impliedSpreadBidForeground;
   private NColorChooserButton impliedSpreadBidBackground;
   private NColorChooserButton bestSpreadAskForeground;
   private NColorChooserButton bestSpreadAskBackground;
   private NColorChooserButton bestSpreadBidForeground;
   private NColorChooserButton bestSpreadBidBackground;
   /**
    * Font tab editor, seeded from the stored "font" setting; its selected font is saved only on
    * OK.
    */
   private NFontPane fontPane;
   
   /**
    * FutureSpreadsFrame must be assignable to FutureSpreadSettingsProvider for the second
    * assignment to compile; init runs last because it reads layout and ends by showing the dialog,
    * so the dialog appears during construction and callers need no separate show call.
    */
   public SpreadMatrixOptionsDialog(Frame parent, FutureSpreadsFrame frame)
   {
      super(parent, DIALOG_TITLE, true);
      
      futureSpreadsFrame = frame;
      layout = frame;
      
      init(parent);
   }

   // builds the dialog and shows it modally
   private void init(Frame parent)
   {
      // add components to dialog
      getContentPane().setLayout(new BorderLayout());
      // Closing from the title bar only disposes, taking the same path as Cancel, so no values are
      // written.
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      setResizable(true);
      
      // tabs
      this.fontPane = new NFontPane(layout.getDefaultSettings().getFont("font"));
 
      NTabbedPane tabbedPane = new NTabbedPane();
      
      // Both panel builders must run before setComponentNames, which dereferences every widget
      // field they assign; their order relative to each other does not matter because the tab
      // order is set separately below.
      JPanel colorsPanel = this.getColorsPanel();
      JPanel generalPanel = this.getGeneralPanel();
      
      tabbedPane.addTab("General", generalPanel);
      tabbedPane.addTab("Font", fontPane);
      tabbedPane.addTab("Colors", colorsPanel);
      
      JPanel insetsPanel = new JPanel(new BorderLayout());
      insetsPanel.add(tabbedPane, BorderLayout.CENTER);
      insetsPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());
      // The OK listener writes all settings and notifies the frame; the Cancel listener only
      // disposes.
      JPanel buttonPanel = createOkCancelButtonPanel(
               new OKButtonActionListener(),
               new CancelButtonActionListener());
      getContentPane().add(insetsPanel, BorderLayout.CENTER);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);
      
      setComponentNames();
      
      // Applied before pack() so the packed size is computed with the dialog font rather than the
      // font the components were created with.
      View.changeFontStatic(this, LAFSettings.getDialogFont());
      pack();
      setLocationRelativeTo(parent);
      // Last step, so every field the listeners read is in place before the dialog can take input.
      setVisible(true);
   }
   
   /**
    * Gives each general-tab control and each colour button a fixed Component name; the font pane
    * is not named. Calling it before both panel builders would throw NullPointerException on the
    * first unassigned field.
    */
   private void setComponentNames()
   {
      lastPriceCheckBox.setName("check.box.last.price");
      rowHeadersCheckBox.setName("check.box.row.headers");
      cycleCheckBox.setName("check.box.enable.cycle");
      maxContractsSpinner.setName("spinner.max.contracts");
      
      showTopContractBidAsk.setName("check.box.show.upper.contract");
      contractBidBackground.setName("button.contract.bid.background");
      contractAskBackground.setName("button.contract.ask.background");
      contractBidForeground.setName("button.contract.bid.foreground");
      contractAskForeground.setName("button.contract.ask.foreground");
      contractLastBackground.setName("button.contract.last.background");
      contractLastForeground.setName("button.contract.last.foreground");
      
      exchangeSpreadAskForeground.setName("button.exchange.spread.ask.foreground");
      exchangeSpreadAskBackground.setName("button.exchange.spread.ask.background");
      exchangeSpreadBidForeground.setName("button.exchange.spread.bid.foreground");
      exchangeSpreadBidBackground.setName("button.exchange.spread.bid.background");
      exchangeSpreadLastForeground.setName("button.exchange.spread.last.foreground");
      exchangeSpreadLastBackground.setName("button.exchange.spread.last.background");
      
      impliedSpreadAskForeground.setName("button.implied.spread.ask.foreground");
      impliedSpreadAskBackground.setName("button.implied.spread.ask.background");
      impliedSpreadBidForeground.setName("button.implied.spread.bid.foreground");
      impliedSpreadBidBackground.setName("button.implied.spread.bid.background");
      bestSpreadAskForeground.setName("button.best.spread.ask.foreground");
      bestSpreadAskBackground.setName("button.best.spread.ask.background");
      bestSpreadBidForeground.setName("button.best.spread.bid.foreground");
      bestSpreadBidBackground.setName("button.best.spread.bid.background");
  
   }
   
   private JPanel getGeneralPanel()
   {
      
      JPanel generalPanel = new JPanel();
      // push on both sides of the column list centres the columns horizontally; apart from the
      // title's span, only column 0 is filled.
      generalPanel.setLayout(new MigLayout("", "push[][][][]push", ""));      

      // Each check box starts from the stored Boolean for its key, unboxed with booleanValue().
      this.lastPriceCheckBox = new JCheckBox(SpreadMatrixOptionsDialog.DISPLAY_LAST_ROW,
                                                (layout.getDefaultSettings().getBoolean("show.last.price")).booleanValue());
      rowHeadersCheckBox = new JCheckBox(DISPLAY_ROW_HEADERS,
                                            (layout.getDefaultSettings().getBoolean("show.row.headers")).booleanValue());
      showTopContractBidAsk = new JCheckBox(DISPLAY_UPPER_CONTRACT,
               (layout.getDefaultSettings().getBoolean("show.upper.row.contract")).booleanValue());
      
      cycleCheckBox = new JCheckBox(ENABLE_SYMBOL_CYCLE,
                                            (layout.getDefaultSettings().getBoolean("enable.symbol.cycling")).booleanValue());
      
      // Auto-unboxed from the Integer that getInteger returns.
      int maxContractsIndex = layout.getDefaultSettings().getInteger("max.contracts.number");
      
      // Range 1 to 20, step 1. SpinnerNumberModel rejects a starting value outside its bounds with
      // IllegalArgumentException, so a stored max.contracts.number of 0 or 25 stops the dialog
      // from opening, while 7 opens with 7 selected.
      maxContractsSpinner = new JSpinner(new SpinnerNumberModel(maxContractsIndex, 1, 20, 1));
      
      // The leading space is the only gap between spinner and label, because the FlowLayout below
      // has zero horizontal and vertical gaps.
      JLabel maxContractsLabel = new JLabel(" " + MAX_NUM_CONTRACTS);     
      JPanel maxContractsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      maxContractsPanel.add(this.maxContractsSpinner);
      maxContractsPanel.add(maxContractsLabel);
      
      // The title spans three columns of row 0 ("cell 0 0 3 1") and grows to fill them; its size
      // argument comes from getFont() at build time, before init applies the dialog font.
      generalPanel.add(new DividerTitle(SpreadMatrixOptionsDialog.ALL_VIEWS_SETTINGS, SwingConstants.CENTER, this.getFont().getSize()), "cell 0 0 3 1, grow");
      // The remaining controls stack one per row in column 0, rows 1 to 5, in the order added
      // here.
      generalPanel.add(lastPriceCheckBox, "cell 0 1,alignx left,aligny top"); 
     
      generalPanel.add(this.showTopContractBidAsk, "cell 0 2");
      generalPanel.add(rowHeadersCheckBox, "cell 0 3");
      generalPanel.add(cycleCheckBox, "cell 0 4");
      generalPanel.add(maxContractsPanel, "cell 0 5");  
      
      return generalPanel;
   }
   
   /**
    * Builds a three-column grid: labels in column 0, foreground buttons in column 1, background
    * buttons in column 2, with headers in row 0 and one row per price category in rows 1 to 10.
    */
   private JPanel getColorsPanel()
   {
      JPanel colorsPanel = new JPanel();
      // The 10px gap separates the right-aligned labels from the button columns; push at both ends
      // centres the grid.
      colorsPanel.setLayout(new MigLayout("", "push[]10px[][][][]push", "[][][][][][][][][][][][][][]"));      
      
      FutureSpreadDefaults defaults = layout.getDefaultSettings();
      
      // Spread keys follow color.<side>.<kind>.spread.<fg|bg>, whereas the contract keys below use
      // color.contract.<side>.<fg|bg>.
      this.exchangeSpreadAskForeground = new NColorChooserButton(defaults.getColor("color.ask.exchange.spread.fg"));
      this.exchangeSpreadAskBackground = new NColorChooserButton(defaults.getColor("color.ask.exchange.spread.bg"));
      this.exchangeSpreadBidForeground = new NColorChooserButton(defaults.getColor("color.bid.exchange.spread.fg"));
      this.exchangeSpreadBidBackground = new NColorChooserButton(defaults.getColor("color.bid.exchange.spread.bg"));
      this.exchangeSpreadLastForeground = new NColorChooserButton(defaults.getColor("color.last.exchange.spread.fg"));
      this.exchangeSpreadLastBackground = new NColorChooserButton(defaults.getColor("color.last.exchange.spread.bg"));
      
      // Implied and best spreads have only ask and bid pairs; exchange spreads and contracts also
      // have a last-price pair, giving 20 buttons in all.
      this.impliedSpreadAskForeground =  new NColorChooserButton(defaults.getColor("color.ask.implied.spread.fg"));
      this.impliedSpreadAskBackground =  new NColorChooserButton(defaults.getColor("color.ask.implied.spread.bg"));
      this.impliedSpreadBidForeground =  new NColorChooserButton(defaults.getColor("color.bid.implied.spread.fg"));
      this.impliedSpreadBidBackground =  new NColorChooserButton(defaults.getColor("color.bid.implied.spread.bg"));
      
      this.bestSpreadAskForeground = new NColorChooserButton(defaults.getColor("color.ask.best.spread.fg"));
      this.bestSpreadAskBackground = new NColorChooserButton(defaults.getColor("color.ask.best.spread.bg"));
      this.bestSpreadBidForeground = new NColorChooserButton(defaults.getColor("color.bid.best.spread.fg"));
      this.bestSpreadBidBackground = new NColorChooserButton(defaults.getColor("color.bid.best.spread.bg"));
      
      this.contractAskForeground = new NColorChooserButton(defaults.getColor("color.contract.ask.fg"));
      this.contractAskBackground = new NColorChooserButton(defaults.getColor("color.contract.ask.bg"));
      this.contractBidForeground = new NColorChooserButton(defaults.getColor("color.contract.bid.fg"));
      this.contractBidBackground = new NColorChooserButton(defaults.getColor("color.contract.bid.bg"));
      this.contractLastForeground = new NColorChooserButton(defaults.getColor("color.contract.last.fg"));
      this.contractLastBackground = new NColorChooserButton(defaults.getColor("color.contract.last.bg"));
      
      // sizegroupx colorcolumn makes both header labels share one width, keeping the foreground
      // and background columns even.
      colorsPanel.add(new JLabel(FOREGROUND), "cell 1 0,sizegroupx colorcolumn,alignx center");
      colorsPanel.add(new JLabel(BACKGROUND), "cell 2 0,sizegroupx colorcolumn,alignx center");
 
      // Example: row 1 holds the exchange-spread-ask label in column 0, its foreground button in
      // column 1 and its background button in column 2; rows 2 to 10 repeat the pattern for the
      // other categories.
      colorsPanel.add(new JLabel(EXCHANGE_SPREAD_ASK), "cell 0 1,alignx right");
      colorsPanel.add(this.exchangeSpreadAskForeground, "cell 1 1,alignx center,aligny center");
      colorsPanel.add(this.exchangeSpreadAskBackground, "cell 2 1,alignx center,aligny center");
      
      colorsPanel.add(new JLabel(EXCHANGE_SPREAD_BID), "cell 0 2,alignx right");
      colorsPanel.add(this.exchangeSpreadBidForeground, "cell 1 2,alignx center,aligny center");
      colorsPanel.add(this.exchangeSpreadBidBackground, "cell 2 2,alignx center,aligny center");
     
      colorsPanel.add(new JLabel(EXCHANGE_SPREAD_LAST), "cell 0 3,alignx right");
      colorsPanel.add(this.exchangeSpreadLastForeground, "cell 1 3,alignx center,aligny center");
      colorsPanel.add(this.exchangeSpreadLastBackground, "cell 2 3,alignx center,aligny center");
      
      colorsPanel.add(new JLabel(IMPLIED_SPREAD_ASK), "cell 0 4,alignx right");
      colorsPanel.add(this.impliedSpreadAskForeground, "cell 1 4,alignx center,aligny center");
      colorsPanel.add(this.impliedSpreadAskBackground, "cell 2 4,alignx center,aligny center");
     
      colorsPanel.add(new JLabel(IMPLIED_SPREAD_BID), "cell 0 5,alignx right");
      colorsPanel.add(this.impliedSpreadBidForeground, "cell 1 5,alignx center,aligny center");
      colorsPanel.add(this.impliedSpreadBidBackground, "cell 2 5,alignx center,aligny center");
     
      colorsPanel.add(new JLabel(BEST_SPREAD_ASK), "cell 0 6,alignx right");
      colorsPanel.add(this.bestSpreadAskForeground, "cell 1 6,alignx center,aligny center");
      colorsPanel.add(this.bestSpreadAskBackground, "cell 2 6,alignx center,aligny center");
     
      colorsPanel.add(new JLabel(BEST_SPREAD_BID), "cell 0 7,alignx right");
      colorsPanel.add(this.bestSpreadBidForeground, "cell 1 7,alignx center,aligny center");
      colorsPanel.add(this.bestSpreadBidBackground, "cell 2 7,alignx center,aligny center");
      
      colorsPanel.add(new JLabel(CONTRACT_ASK), "cell 0 8,alignx right");
      colorsPanel.add(this.contractAskForeground, "cell 1 8,alignx center,aligny center");
      colorsPanel.add(this.contractAskBackground, "cell 2 8,alignx center,aligny center");
     
      colorsPanel.add(new JLabel(CONTRACT_BID), "cell 0 9,alignx right");
      colorsPanel.add(this.contractBidForeground, "cell 1 9,alignx center,aligny center");
      colorsPanel.add(this.contractBidBackground, "cell 2 9,alignx center,aligny center");
 
      colorsPanel.add(new JLabel(CONTRACT_LAST), "cell 0 10,alignx right");
      colorsPanel.add(this.contractLastForeground, "cell 1 10,alignx center,aligny center");
      colorsPanel.add(this.contractLastBackground, "cell 2 10,alignx center,aligny center");        
      
      return colorsPanel;
   }
   
   /**
    * Writes every edited value into the shared FutureSpreadDefaults, then asks the frame to
    * refresh, then closes.
    */
   class OKButtonActionListener implements ActionListener
   {
      public void actionPerformed(ActionEvent e)
      {
         FutureSpreadDefaults defaults = layout.getDefaultSettings();
         
         // Change flags are computed against the stored values before any put below; moving them
         // after the writes would make every flag false. Example: stored show.last.price false
         // with the box ticked gives true.
         boolean showLastPriceChanged = (lastPriceCheckBox.isSelected() != layout.getDefaultSettings().getBoolean("show.last.price").booleanValue());
         boolean showUpperRowContractChanged = (showTopContractBidAsk.isSelected() != layout.getDefaultSettings().getBoolean("show.upper.row.contract").booleanValue());
         boolean showRowHeadersChanged = (rowHeadersCheckBox.isSelected() != layout.getDefaultSettings().getBoolean("show.row.headers").booleanValue());
         boolean enableCyclingChanged = (cycleCheckBox.isSelected() != layout.getDefaultSettings().getBoolean("enable.symbol.cycling").booleanValue());
         
         // Read as the model's current Number and unboxed to int.
         int maxContracts = ((SpinnerNumberModel) maxContractsSpinner.getModel()).getNumber().intValue();
         
         // Example: stored 5 with the spinner at 8 gives true and triggers the table refresh
         // below; 5 against 5 gives false.
         boolean maxNumContractsChanged = (maxContracts != layout.getDefaultSettings().getInteger("max.contracts.number").intValue());
         
         // Every value is written back whether or not it changed; primitives are autoboxed by put.
         defaults.put("show.last.price", lastPriceCheckBox.isSelected());
         defaults.put("show.row.headers", rowHeadersCheckBox.isSelected());
         defaults.put("show.upper.row.contract", showTopContractBidAsk.isSelected());
         defaults.put("enable.symbol.cycling", cycleCheckBox.isSelected());
         defaults.put("max.contracts.number", maxContracts);
         
         // Colour edits are stored here but are not part of the change test, so by themselves they
         // never trigger updateTablePanelSettings.
         defaults.put("color.contract.ask.bg", contractAskBackground.getColor());
         defaults.put("color.contract.ask.fg", contractAskForeground.getColor());
         defaults.put("color.contract.bid.bg", contractBidBackground.getColor());
         defaults.put("color.contract.bid.fg", contractBidForeground.getColor());
         defaults.put("color.contract.last.bg", contractLastBackground.getColor());
         defaults.put("color.contract.last.fg", contractLastForeground.getColor());
         
         defaults.put("color.ask.exchange.spread.fg", exchangeSpreadAskForeground.getColor());
         defaults.put("color.ask.exchange.spread.bg", exchangeSpreadAskBackground.getColor());
         defaults.put("color.bid.exchange.spread.fg", exchangeSpreadBidForeground.getColor());
         defaults.put("color.bid.exchange.spread.bg", exchangeSpreadBidBackground.getColor());
         defaults.put("color.last.exchange.spread.fg", exchangeSpreadLastForeground.getColor());
         defaults.put("color.last.exchange.spread.bg", exchangeSpreadLastBackground.getColor());
         
         defaults.put("color.ask.implied.spread.fg", impliedSpreadAskForeground.getColor());
         defaults.put("color.ask.implied.spread.bg", impliedSpreadAskBackground.getColor());
         defaults.put("color.bid.implied.spread.fg", impliedSpreadBidForeground.getColor());
         defaults.put("color.bid.implied.spread.bg", impliedSpreadBidBackground.getColor());
         
         defaults.put("color.ask.best.spread.fg", bestSpreadAskForeground.getColor());
         defaults.put("color.ask.best.spread.bg", bestSpreadAskBackground.getColor());
         defaults.put("color.bid.best.spread.fg", bestSpreadBidForeground.getColor());
         defaults.put("color.bid.best.spread.bg", bestSpreadBidBackground.getColor());
         
         // fontChanged() runs after every put has happened, so anything it reads from the defaults
         // already holds the new values; the call is unconditional, even when the font is
         // unchanged.
         defaults.put("font", fontPane.getSelectedFont());
         futureSpreadsFrame.fontChanged();
         
         // Only the five general-tab settings decide whether the table panel settings are rebuilt.
         if (showLastPriceChanged || showUpperRowContractChanged || showRowHeadersChanged || enableCyclingChanged || maxNumContractsChanged)
         {
            futureSpreadsFrame.updateTablePanelSettings();
         }
         
         // Disposes only after all writes and refresh calls have returned.
         SpreadMatrixOptionsDialog.this.dispose();
      }
   }
   
   /**
    * Discards all edits: only the OK listener calls put, so nothing reached the defaults while the
    * dialog was open.
    */
   class CancelButtonActionListener implements ActionListener
   {
      public void actionPerformed(ActionEvent e)
      {         
         SpreadMatrixOptionsDialog.this.dispose();
      }
   }
}

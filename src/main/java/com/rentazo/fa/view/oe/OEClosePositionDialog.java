/*
 * A dialog that sends orders closing open positions at one of four percentages. init builds a send
 * panel of four buttons with percent spinners preloaded from order-entry defaults, a scope panel
 * of four radio buttons, and an exchange combo next to a cancel button, then wires the listeners.
 * Each send button reads its own spinner and calls sendPercentOrder. That method closes either the
 * passed-in messages or all, long or short rows of the open positions view through
 * ClosePositionUtil2, then writes the four percentages back to the defaults and disposes the
 * dialog. The exchange combo is enabled only while the selected-symbol scope is not chosen.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CurrencySymbolItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageVerifier;
import com.rentazo.fa.data.oe.basket.ExchangeOEBAD;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ClosePositionUtil2;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class OEClosePositionDialog extends NDialog
{
  protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  public static String TITLE = theStringBundle.getString("CPD_Title");
  public static String SEND_LABEL = theStringBundle.getString("CPD_Send");
  public static String SYMBOL_LABEL = theStringBundle.getString("CPD_Symbol");
  public static String ALL_POS_LABEL = theStringBundle.getString("CPD_AllPositions");
  public static String ALL_LONGS_LABEL = theStringBundle.getString("CPD_AllLongs");
  public static String ALL_SHORTS_LABEL = theStringBundle.getString("CPD_AllShorts");
  public static String EXCHANGE_LABEL = theStringBundle.getString("CPD_Exchange");
  public static String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
  /**
   * Unlike the other labels, this text is not read from the resource bundle.
   */
  public static String ALL_SELECTED_LABEL = "All Selected Positions";
  
  protected static int GAP_SIZE = 5;
  /**
   * Built once per class load and shared by every dialog instance as the exchange combo's items.
   */
  static ExchangeCode[] exchangeOptions = ExchangeOEBAD.getOptions();
  OEOpenPositionsView openPositionsView = null;
  
  JButton sendButton1 = new JButton(SEND_LABEL);
  JButton sendButton2 = new JButton(SEND_LABEL);
  JButton sendButton3 = new JButton(SEND_LABEL);
  JButton sendButton4 = new JButton(SEND_LABEL);
   
  JSpinner percent1 = new JSpinner();
  JSpinner percent2 = new JSpinner();
  JSpinner percent3 = new JSpinner();
  JSpinner percent4 = new JSpinner();
  JLabel percent1Lbl = new JLabel("%");
  JLabel percent2Lbl = new JLabel("%");
  JLabel percent3Lbl = new JLabel("%");
  JLabel percent4Lbl = new JLabel("%");
  
  protected JRadioButton symbolRadio = new JRadioButton();
  protected JRadioButton allPosRadio = new JRadioButton(ALL_POS_LABEL);
  protected JRadioButton allLongsRadio = new JRadioButton(ALL_LONGS_LABEL);
  protected JRadioButton allShortsRadio = new JRadioButton(ALL_SHORTS_LABEL);
  JLabel exchangeLabel = new JLabel(EXCHANGE_LABEL);
  protected JComboBox exchangeCB = new JComboBox(exchangeOptions);
  JButton cancelButton = new JButton(CANCEL_STRING);
  protected OrderEntryDefaults oeDefaults = null;
  /**
   * Messages closed when the symbol radio is chosen; filled from the view's selection when the
   * caller passes null.
   */
  protected List<OEMessage> sourceMessages;
  /**
   * The caller's own map object, not a copy, so clearing and refilling it in sendPercentOrder
   * changes what the caller sees.
   */
  protected HashMap<String, OEMessageVerifier> verifiers; 
  protected final Map<String, CurrencySymbolItem> currencySymbols;
  
  public OEClosePositionDialog(OEOpenPositionsView openPosView,  boolean modal, OrderEntryDefaults defaults, List<OEMessage> sourceMessages, Map<String, CurrencySymbolItem> currencySymbols, HashMap<String, OEMessageVerifier> verifiers)
  {
    super(openPosView.getParentILFrame().getFrame(), TITLE, modal);
    this.currencySymbols = currencySymbols;
    this.openPositionsView = openPosView;
    this.verifiers = verifiers;
    if ((sourceMessages == null) && (openPosView != null))
      sourceMessages = openPosView.getSelectedMessages();
    this.sourceMessages = sourceMessages;
    init(defaults, sourceMessages, this.openPositionsView);
  }
  
  /**
   * Stores only the currency map and does not call init, so no panels, listeners or defaults are
   * set up here.
   */
  public OEClosePositionDialog(JComponent component,  boolean modal, Map<String, CurrencySymbolItem> currencySymbols)
  {
	super(component, TITLE, modal);
    this.currencySymbols = currencySymbols;
  }
  
  /**
   * getSidePanel runs before the exchange combo's enabled state is set because it is what selects
   * the symbol radio.
   */
  protected void init(OrderEntryDefaults defaults, List<OEMessage> sourceMessages, View view)
  {
    this.oeDefaults = defaults;
    JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.setBorder(new EmptyBorder(GAP_SIZE, GAP_SIZE, 0, GAP_SIZE));
    JPanel topPanel = new JPanel();
    topPanel.setLayout(new MigLayout("insets 0 0 0 0", "[grow 50,fill][fill][grow 50,fill]",""));

    JPanel sendPanel = getSendPanel();
    JPanel sidePanel = getSidePanel(sourceMessages, view);
    

    topPanel.add(sendPanel);
    topPanel.add(Box.createHorizontalStrut(10));
    topPanel.add(sidePanel);

    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
    JPanel exchangePanel = getExchangePanel();
    // Needed because the symbol radio is selected before its change listener is added, so the
    // listener never sees that first selection.
    this.exchangeCB.setEnabled(!this.symbolRadio.isSelected());
    
    List<Component> buttonList = new ArrayList<Component>();
    buttonList.add(this.cancelButton);
    JPanel buttonPanel = createButtonPanel(buttonList);
    
    bottomPanel.add(exchangePanel);
    bottomPanel.add(Box.createHorizontalStrut(50));
    bottomPanel.add(buttonPanel);
    
    mainPanel.add(topPanel, BorderLayout.NORTH);
    mainPanel.add(bottomPanel, BorderLayout.SOUTH);

    this.symbolRadio.addChangeListener(new ChangeListener(){
      public void stateChanged(ChangeEvent e)
      {
        symbolRadioStateChanged();
      }});
    this.cancelButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        cancelButtonActionPerformed();
      }});
    this.sendButton1.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        sendButton1ActionPerformed();
      }});
    this.sendButton2.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        sendButton2ActionPerformed();
      }});
    this.sendButton3.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        sendButton3ActionPerformed();
      }});
    this.sendButton4.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        sendButton4ActionPerformed();
      }});
    getContentPane().add(mainPanel);
    
    pack();
    // Uses the view's frame rather than the dialog's owner, so view must not be null here.
    ViewUtil.centerOnParent(view.getParentILFrame().getFrame(), this);
  }
  

  /**
   * Each row holds a send button, a 0 to 100 spinner with step 1 and a percent label; the models
   * are set before the stored values are applied.
   */
  protected JPanel getSendPanel()
  {
    JPanel sendPanel = new JPanel(new MigLayout("insets 0 0 0 0, gapx 0:0:0, gapy 5:5:5", "[grow 45,fill][grow 45, fill][fill]", "[fill][fill][fill][fill]"));
    
    sendPanel.add(this.sendButton1);
    sendPanel.add(this.percent1);
    sendPanel.add(this.percent1Lbl, "wrap");
    this.percent1.setModel(new SpinnerNumberModel(100, 0, 100, 1));
    
    sendPanel.add(this.sendButton2);
    sendPanel.add(this.percent2);
    sendPanel.add(this.percent2Lbl, "wrap");
    this.percent2.setModel(new SpinnerNumberModel(75, 0, 100, 1));
    
    sendPanel.add(this.sendButton3);
    sendPanel.add(this.percent3);
    sendPanel.add(this.percent3Lbl, "wrap");
    this.percent3.setModel(new SpinnerNumberModel(50, 0, 100, 1));

    sendPanel.add(this.sendButton4);
    sendPanel.add(this.percent4);
    sendPanel.add(this.percent4Lbl);
    this.percent4.setModel(new SpinnerNumberModel(25, 0, 100, 1));
    
    try
    {
      String percentStr = this.oeDefaults.getProperty(null, "account.view.closePosition.percent1");
  
      // Falls back to the model's own default when the key is absent, e.g. a missing percent1
      // keeps 100.
      Integer percent = 100;
      if (percentStr != null)
        percent = Integer.valueOf(percentStr);
      this.percent1.setValue(percent);
  
      percentStr = this.oeDefaults.getProperty(null, "account.view.closePosition.percent2");
  
      percent = 75;
      if (percentStr != null)
        percent = Integer.valueOf(percentStr);
      this.percent2.setValue(percent);
  
      percentStr = this.oeDefaults.getProperty(null, "account.view.closePosition.percent3");
  
      percent = 50;
      if (percentStr != null)
        percent = Integer.valueOf(percentStr);
      this.percent3.setValue(percent);
      
      percentStr = this.oeDefaults.getProperty(null, "account.view.closePosition.percent4");
  
      percent = 25;
      if (percentStr != null)
        percent = Integer.valueOf(percentStr);
      this.percent4.setValue(percent);
    } catch (Exception ex) {
		StringOut.printException(ex);
	}

    return sendPanel;
  }
  
  protected JPanel getSidePanel(List<OEMessage> sourceMessages, View view)
  {
    JPanel sidePanel = new JPanel(new GridLayout(4, 1, 0, GAP_SIZE));
    sidePanel.setBorder(new EtchedBorder());
    // The symbol is taken only when a view is given and exactly one message is selected; otherwise
    // the radio reads "All Selected Positions".
    String symbol = "";
    if (view != null)
    {
      if ((sourceMessages != null) && (sourceMessages.size() == 1))
      {
        OEMessage msg = sourceMessages.get(0);
        symbol = msg.getSymbol();
      }
    }
    // With one message whose symbol is "ABC", the text becomes SYMBOL_LABEL followed by "ABC".
    symbolRadio.setText(symbol.isEmpty() ? ALL_SELECTED_LABEL : SYMBOL_LABEL + symbol );
    sidePanel.add(this.symbolRadio);
    sidePanel.add(this.allPosRadio);
    sidePanel.add(this.allLongsRadio);
    sidePanel.add(this.allShortsRadio);
    
    // Grouping makes the four scopes mutually exclusive, and the symbol scope is the initial
    // choice.
    ButtonGroup bGroup = new ButtonGroup();
    bGroup.add(this.symbolRadio);
    bGroup.add(this.allPosRadio);
    bGroup.add(this.allLongsRadio);
    bGroup.add(this.allShortsRadio);
    
    this.symbolRadio.setSelected(true);
    
    return sidePanel;
  }

  protected JPanel getExchangePanel()
  {
    JPanel exchangePanel = new JPanel(new FlowLayout());
    
    exchangePanel.add(this.exchangeLabel);
    exchangePanel.add(this.exchangeCB);

    return exchangePanel;
  }
  
  /**
   * Relies on the spinner holding an Integer, which the SpinnerNumberModel set in getSendPanel
   * provides; a null value yields 0, which sendPercentOrder treats as nothing to send.
   */
  protected int getIntFromSpinner(JSpinner spinner)
  {
    int percent = 0;
    Integer intVal = (Integer)spinner.getValue();
    if (intVal != null)
      percent = intVal.intValue();
    return percent;
  }
  
  /**
   * All four keys are saved in turn without stopping early, so every spinner value is written; the
   * result is true if at least one stored value differed.
   */
  protected boolean saveDefaults()
  {
    boolean changed = false;
    if (this.oeDefaults != null)
    {
      boolean itemChanged = false;
      itemChanged = savePercent(this.oeDefaults, "account.view.closePosition.percent1", this.percent1);
      if (itemChanged == true)
        changed = true;
      itemChanged = savePercent(this.oeDefaults, "account.view.closePosition.percent2", this.percent2);
      if (itemChanged == true)
        changed = true;
      itemChanged = savePercent(this.oeDefaults, "account.view.closePosition.percent3", this.percent3);
      if (itemChanged == true)
        changed = true;
      itemChanged = savePercent(this.oeDefaults, "account.view.closePosition.percent4", this.percent4);
      if (itemChanged == true)
        changed = true;
    }
    return changed;
  }
  
  /**
   * Compares the stored string with the spinner's string form, so stored "75" and spinner 75 count
   * as unchanged, while a missing key counts as changed. The new value is written in every case.
   */
  protected boolean savePercent(OrderEntryDefaults oeDefaults, String saveKey, JSpinner percentSpinner)
  {
    boolean changed = true;
    String oldPercent = oeDefaults.getProperty(null, saveKey);
    String newPercent = percentSpinner.getValue().toString();
    if ((oldPercent != null) && (oldPercent.compareTo(newPercent) == 0 ))
      changed = false;
    oeDefaults.setProperty(null, saveKey, newPercent);
    return changed;
  }
  
  /**
   * Nothing is sent when there is no open positions view or the percent is 0, but defaults are
   * still saved and the dialog still closes.
   */
  protected void sendPercentOrder(int percent)
  {
	  if ((this.openPositionsView != null) && (percent > 0))
	  {
	    if (this.symbolRadio.isSelected())
	    {
	      if (this.sourceMessages != null)
	      {
	    	// The symbol scope ignores the exchange combo and reuses the verifiers map exactly as
	    	// the caller supplied it.
	    	OEOpenPositionsView.verifyCurrencyLimitsPercent(this.sourceMessages, percent, this);
	    	// The size is checked after the verify call, and an empty list sends nothing.
	    	if (this.sourceMessages.size()>0)
	    	ClosePositionUtil2.closeAllPositions(this.sourceMessages, percent, this.currencySymbols, this.verifiers);
	      }
	    }
	    else
	    {
	      
	      // The other scopes work on every row of the view and close on the exchange chosen in the
	      // combo.
	      List<OEMessage> rowMessages = this.openPositionsView.getAllRowMessages();
	      
	      ExchangeCode exchangeCode = (ExchangeCode)this.exchangeCB.getSelectedItem();
	      
	      if (this.allPosRadio.isSelected())
	      {
	    	  
	    	OEOpenPositionsView.verifyCurrencyLimits(rowMessages, percent, this);
	  	    if (rowMessages.size()>0)
	  	    {
		  	    // Verifiers are rebuilt for the rows whose message is in the list, keyed by
		  	    // symbol, so a later row with the same symbol replaces the earlier entry.
		  	    verifiers.clear();
		  		List<MessageTableRowAdaptor> rows = this.openPositionsView.getAllRows();
		
		  		for(MessageTableRowAdaptor rowAdaptor : rows)
		  		{
		  			NewOrderVerifier verifier = null;
		  			SymbolData symbolData = null;
		  			OEMessage msg = rowAdaptor.getOrderMessage();
		  			if(rowMessages.contains(msg))
		  			{
		  				String symbol = "";
		  				if(msg != null)
		  				{
		  					symbol = msg.getSymbol();
		  					symbolData = rowAdaptor.getSymbolData();
		  					// Each verifier is built from the row's message and symbol data with
		  					// the global order-entry defaults and two empty strings.
		  					verifier = new NewOrderVerifier(rowAdaptor.getOrderMessage(), symbolData, OESettingsData.getDefaults(),"","");
		  					verifiers.put(symbol, verifier);
		  				}
		  			}
		  		}
		  		
	  	      
	  	      ClosePositionUtil2.closeAllPositions(rowMessages, percent, exchangeCode.getExchangeName(), this.currencySymbols, this.verifiers);
	  	    }
	      }
	      else if (this.allLongsRadio.isSelected())
	      {
		  	// keep only the trade types of long positions
		  	OEOpenPositionsView.keepOnlySpecificTradeTypes(rowMessages, new Integer[] { 1, 99, 4 });

		  	// Same verify, rebuild and close sequence as the all-positions branch, applied to the
		  	// filtered list.
		  	OEOpenPositionsView.verifyCurrencyLimits(rowMessages, percent, this);
		  	if (rowMessages.size()>0)
		  	{
		  		verifiers.clear();
		  		List<MessageTableRowAdaptor> rows = this.openPositionsView.getAllRows();

		  		for(MessageTableRowAdaptor rowAdaptor : rows)
		  		{
		  			NewOrderVerifier verifier = null;
		  			SymbolData symbolData = null;
		  			OEMessage msg = rowAdaptor.getOrderMessage();
		  			if(rowMessages.contains(msg))
		  			{
		  				String symbol = "";
		  				if(msg != null)
		  				{
		  					symbol = msg.getSymbol();
		  					symbolData = rowAdaptor.getSymbolData();
		  					verifier = new NewOrderVerifier(rowAdaptor.getOrderMessage(), symbolData, OESettingsData.getDefaults(),"","");
		  					verifiers.put(symbol, verifier);
		  				}
		  			}
		  		}
		        ClosePositionUtil2.closeLongPositions(rowMessages, percent, exchangeCode.getExchangeName(), this.currencySymbols, this.verifiers);
		      }
		  }
		  else if (this.allShortsRadio.isSelected())
		  {
			 // keep only the trade types of short positions
			 OEOpenPositionsView.keepOnlySpecificTradeTypes(rowMessages, new Integer[] { 2, 3, 5, 6 });
			 // The short scope mirrors the long scope with its own trade-type filter and
			 // closeShortPositions.
			 OEOpenPositionsView.verifyCurrencyLimits(rowMessages, percent, this);
			 if (rowMessages.size()>0)
			 {
				verifiers.clear();
				List<MessageTableRowAdaptor> rows = this.openPositionsView.getAllRows();

				for(MessageTableRowAdaptor rowAdaptor : rows)
				{
					NewOrderVerifier verifier = null;
					SymbolData symbolData = null;
					OEMessage msg = rowAdaptor.getOrderMessage();
					if(rowMessages.contains(msg))
					{
						String symbol = "";
						if(msg != null)
						{
							symbol = msg.getSymbol();
							symbolData = rowAdaptor.getSymbolData();
							verifier = new NewOrderVerifier(rowAdaptor.getOrderMessage(), symbolData, OESettingsData.getDefaults(),"","");
							verifiers.put(symbol, verifier);
						}
					}
				}
				ClosePositionUtil2.closeShortPositions(rowMessages, percent, exchangeCode.getExchangeName(), this.currencySymbols, this.verifiers);				
		      }
		  }
	    }
	  }
	    // The return value is ignored, and the percentages are saved even when no order was sent.
	    saveDefaults();
	    setVisible(false);
	    dispose();  	  
	  }
  
  /**
   * The four handlers differ only in which spinner supplies the percent.
   */
  protected void sendButton1ActionPerformed()
  {
    int percent = getIntFromSpinner(this.percent1);
    sendPercentOrder(percent);
  }
  
  protected void sendButton2ActionPerformed()
  {
    int percent = getIntFromSpinner(this.percent2);
    sendPercentOrder(percent);
  }
  
  protected void sendButton3ActionPerformed()
  {
    int percent = getIntFromSpinner(this.percent3);
    sendPercentOrder(percent);
  }
  
  protected void sendButton4ActionPerformed()
  {
    int percent = getIntFromSpinner(this.percent4);
    sendPercentOrder(percent);
  }
  
  /**
   * Closes without calling saveDefaults, so edited percentages are discarded.
   */
  protected void cancelButtonActionPerformed()
  {
    setVisible(false);
    dispose();
  }
  
  /**
   * Called on every change of the radio's model, so the combo follows the current selection; the
   * exchange only applies to the all, long and short scopes.
   */
  protected void symbolRadioStateChanged()
  {
    this.exchangeCB.setEnabled(!this.symbolRadio.isSelected());
  }  
  

}

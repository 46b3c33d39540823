/*
 * Closes open positions by a user-chosen percentage from the trade-manager table. The constructor
 * stores the source messages, verifier map, table and menu handler, then lets the inherited init
 * build the dialog. sendPercentOrder branches on the selected radio button. The symbol choice
 * closes the messages handed in at construction. The all, long and short choices read every row
 * message from the menu handler and narrow it. They then rebuild one verifier per symbol from the
 * table's orders, enrich each message, and pass the list with the chosen exchange to
 * ClosePositionUtil2. Every call ends by saving defaults and disposing the dialog.
 */
package com.rentazo.fa.view.tm.menu.action;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CurrencySymbolItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageVerifier;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ClosePositionUtil2;
import com.rentazo.fa.view.oe.NewOrderVerifier;
import com.rentazo.fa.view.oe.OEClosePositionDialog;
import com.rentazo.fa.view.oe.OEOpenPositionsView;
import com.rentazo.fa.view.tm.menu.TMOpenPositionMenuItemHandler;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.OEUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * A dialog that simplifies the procedure of trying to close one or
 * more positions.
 */
public class TMClosePositionDialog extends OEClosePositionDialog 
{
	/**
	 * Messages are looked up from the trade-manager bundle once, when the class loads.
	 */
	private static final ResourceHandler TRADE_MANAGER_STRINGS = Resource.getResource(TradeManagerLangBundle.class);
	private static final String NO_OPEN_POS_SELECTED = TRADE_MANAGER_STRINGS.getResourceString("tm.close.positions.none.selected");
	
	private static final String NO_OPEN_POS_TITLE = TRADE_MANAGER_STRINGS.getResourceString("tm.close.positions.no.open.title");
	private static final String NO_OPEN_POS_TO_CLOSE = TRADE_MANAGER_STRINGS.getResourceString("tm.close.positions.no.open.to.close");
	
	private static final String NO_OPEN_LONG_POS = TRADE_MANAGER_STRINGS.getResourceString("tm.close.positions.no.long.open");
	private static final String NO_OPEN_LONG_POS_TITLE = TRADE_MANAGER_STRINGS.getResourceString("tm.close.positions.no.long.open.title");
	
	private static final String NO_OPEN_SHORT_POS = TRADE_MANAGER_STRINGS.getResourceString("tm.close.positions.no.short.open");
    private static final String NO_OPEN_SHORT_POS_TITLE = TRADE_MANAGER_STRINGS.getResourceString("tm.close.positions.no.shrot.open.title");

	/**
	 * Passed as the last two NewOrderVerifier arguments and as the starting symbol before a
	 * message supplies one.
	 */
	private static final String EMPTY = "";
	
    /**
     * Package-visible and set only by the constructor; the null default matters because
     * sendPercentOrder checks tmTable before doing anything.
     */
    TMTable tmTable = null;
    TMOpenPositionMenuItemHandler menuHandler = null;
        
    public TMClosePositionDialog(JComponent parentComponent, 
                                 TMOpenPositionMenuItemHandler tmOpenPositionMenuItemHandler, 
                                 boolean modal,
                                 OrderEntryDefaults defaults, 
                                 TMTable tmTable, 
                                 List<OEMessage> sourceMessages,
                                 HashMap<String, OEMessageVerifier> verifiers,
                                 Map<String, CurrencySymbolItem> currencySymbols)
    {
        super(parentComponent, modal, currencySymbols); 
        // sourceMessages and verifiers are inherited fields, assigned before init runs so they are
        // set when init is called; the verifier map is kept by reference, so the clear calls below
        // also empty the caller's map.
        this.sourceMessages = sourceMessages;
        this.verifiers = verifiers;
        this.tmTable = tmTable;
        this.menuHandler = tmOpenPositionMenuItemHandler;
        // Reads tmTable's parent view, so the constructor needs a non-null table.
        init(defaults, sourceMessages, tmTable.getParentView());
    }

    /**
     * Runs the close for the given percentage of each position; percent is passed unchanged to
     * ClosePositionUtil2 on every path.
     */
    @Override
    protected void sendPercentOrder(int percent)
    {
		// With no table, or a percentage of zero or less, nothing is sent, but the dialog is still
		// saved and closed below.
		if (tmTable != null && percent > 0)
		{
                // The symbol choice works on the messages given at construction and uses the
                // overload without an exchange name; a null list skips both the close and the
                // warning.
                if (this.symbolRadio.isSelected())
                {
                    
                    if (sourceMessages != null)                    
                    {
                        // The emptiness check comes after verification, so the warning reflects
                        // the list as verification leaves it.
                        OEOpenPositionsView.verifyCurrencyLimitsPercent(sourceMessages, percent, this);
                        
                        if (!sourceMessages.isEmpty())
                        {
                            ClosePositionUtil2.closeAllPositions(sourceMessages, percent, currencySymbols, verifiers);
                        }
                        else
                        {
                            // The warning is parented to this dialog and shows before the dialog
                            // is disposed below.
                            JOptionPane.showMessageDialog(this, NO_OPEN_POS_SELECTED, NO_OPEN_POS_TITLE, JOptionPane.WARNING_MESSAGE);
                        }

                    }
                }
                else
                {
                    // The other three choices start from the messages of every table row, not just
                    // the selected ones.
                    List<OEMessage> rowMessages = this.menuHandler.getAllRowMessages(tmTable);
                    
                    // The exchange chosen in the combo box is passed to every close call below.
                    ExchangeCode exchangeCode = (ExchangeCode)this.exchangeCB.getSelectedItem();
                    
                    if (this.allPosRadio.isSelected())
                    {
                        OEOpenPositionsView.verifyCurrencyLimits(rowMessages, percent, this);
                        if (!rowMessages.isEmpty())
                        {
                         
                            // Verifiers are rebuilt from scratch so that only messages sent in
                            // this call have one.
                            this.verifiers.clear();
                            List<TreeTableNode> rows = this.tmTable.getAllNodes();
                            for(TreeTableNode rowNode : rows)
                            {
                                NewOrderVerifier verifier = null;
                                SymbolData symbolData = null;
                                Iterable<OrderCalculatorProvider> iterator = rowNode.getOrders();
                                for (OrderCalculatorProvider ocp : iterator)
                                {
                                    // Each order's message is converted to an OEMessage, the form
                                    // rowMessages holds, so the two can be matched.
                                    OEMessage msg = ocp.getOrderMessage().toOEMessage();
                                    
                                    // Orders are walked node by node, and only those whose message
                                    // is in rowMessages are handled; other orders in the table are
                                    // skipped.
                                    if (menuHandler.listContainsMessage(rowMessages, msg))
                                    {
                                        String symbol = EMPTY;
                                        
                                        if (msg != null)
                                        {
                                            // Messages that are not open positions are dropped
                                            // from rowMessages, which is why emptiness is checked
                                            // again below: with three row messages of which one is
                                            // not open, two are closed.
                                            if (this.menuHandler.isOpenPositionMessage(msg)) 
                                            {
                                                symbol = msg.getSymbol();
                                                symbolData = ocp.getSymbolData();
                                                // The verifier is built from the converted message,
                                                // its symbol data and the global order-entry
                                                // defaults.
                                                verifier = new NewOrderVerifier(msg, symbolData, OESettingsData.getDefaults(), EMPTY, EMPTY);
                                                
                                                // Verifiers are keyed by symbol, so a later order
                                                // with the same symbol replaces the earlier
                                                // verifier.
                                                this.verifiers.put(symbol, verifier); 
                                                // Enrichment is applied to the list's own matching
                                                // message rather than to msg, so the messages
                                                // actually sent carry the currency symbol, account
                                                // number and option fields.
                                                OEMessage selected = this.menuHandler.getMessageFromList(rowMessages, msg);
                                                this.menuHandler.addCurrencySymbol(selected, symbolData, currencySymbols);
                                                this.menuHandler.addAccountNumber(selected);
                                                OEUtil.addOptionFields(selected, symbolData);
                                            }
                                            else
                                            {
                                                // Once a message is removed here, a later order with
                                                // the same message no longer matches while the
                                                // remaining nodes are walked.
                                                this.menuHandler.removeMessageFromList(rowMessages, msg);
                                            }
                                        }
                                    }                                   
                                }
                            }                        
                            
                            // Checked again because the loop above may have removed every message.
                            if (!rowMessages.isEmpty())
                            {
                                ClosePositionUtil2.closeAllPositions(rowMessages, percent, exchangeCode.getExchangeName(), currencySymbols, this.verifiers);
                            }
                            else
                            {
                                JOptionPane.showMessageDialog(this, NO_OPEN_POS_TO_CLOSE, NO_OPEN_POS_TITLE, JOptionPane.WARNING_MESSAGE);
                            }
                        }
                    }
                    else if (this.allLongsRadio.isSelected())
                    {                    
                        // Only messages of the listed trade types stay, before limits are verified
                        // and before the emptiness check decides between closing and warning.
                        OEOpenPositionsView.keepOnlySpecificTradeTypes(rowMessages, new Integer[] { 1, 99, 4 });
                        OEOpenPositionsView.verifyCurrencyLimits(rowMessages, percent, this);  
                        if (!rowMessages.isEmpty())
                        {
                            // Same rebuild as the all-positions choice, except that every matched
                            // message gets a verifier and enrichment and none is removed, so no
                            // second emptiness check follows.
                            this.verifiers.clear();
                            List<TreeTableNode> rows = this.tmTable.getAllNodes();
                            for(TreeTableNode rowNode : rows)
                            {
                                NewOrderVerifier verifier = null;
                                SymbolData symbolData = null;
                                Iterable<OrderCalculatorProvider> iterator = rowNode.getOrders();
                                for (OrderCalculatorProvider ocp : iterator)
                                {
                                    OEMessage msg = ocp.getOrderMessage().toOEMessage();
                                    
                                    if (menuHandler.listContainsMessage(rowMessages, msg))
                                    {
                                        String symbol = EMPTY;
                                        
                                        if (msg != null)
                                        {
                                            symbol = msg.getSymbol();
                                            symbolData = ocp.getSymbolData();
                                            verifier = new NewOrderVerifier(msg, symbolData, OESettingsData.getDefaults(), EMPTY, EMPTY);
                                            
                                            this.verifiers.put(symbol, verifier); 
                                            OEMessage selected = this.menuHandler.getMessageFromList(rowMessages, msg);
                                            this.menuHandler.addCurrencySymbol(selected, symbolData, currencySymbols);
                                            this.menuHandler.addAccountNumber(selected);
                                            OEUtil.addOptionFields(selected, symbolData);
                                        }
                                    }                                   
                                }
                            }                        
                            
                            // Passes the enriched, filtered list and the freshly built verifiers
                            // to the long-position close.
                            ClosePositionUtil2.closeLongPositions(rowMessages, percent, exchangeCode.getExchangeName(), currencySymbols, this.verifiers);
                        }
                        else
                        {
                            JOptionPane.showMessageDialog(this, NO_OPEN_LONG_POS, NO_OPEN_LONG_POS_TITLE, JOptionPane.WARNING_MESSAGE);                     
                        }
                    }
                    else if (this.allShortsRadio.isSelected())
                    {
                        // Keeps a different set of trade types than the long choice; the rest
                        // mirrors it and ends in closeShortPositions.
                        OEOpenPositionsView.keepOnlySpecificTradeTypes(rowMessages, new Integer[] { 2, 3, 5, 6 });
                        OEOpenPositionsView.verifyCurrencyLimits(rowMessages, percent, this);
                        if (!rowMessages.isEmpty())
                        {
                            this.verifiers.clear();
                            List<TreeTableNode> rows = this.tmTable.getAllNodes();
                            for(TreeTableNode rowNode : rows)
                            {
                                NewOrderVerifier verifier = null;
                                SymbolData symbolData = null;
                                Iterable<OrderCalculatorProvider> iterator = rowNode.getOrders();
                                for (OrderCalculatorProvider ocp : iterator)
                                {
                                    OEMessage msg = ocp.getOrderMessage().toOEMessage();
                                    
                                    if (menuHandler.listContainsMessage(rowMessages, msg))
                                    {
                                        String symbol = EMPTY;
                                        
                                        if (msg != null)
                                        {
                                            symbol = msg.getSymbol();
                                            symbolData = ocp.getSymbolData();
                                            verifier = new NewOrderVerifier(msg, symbolData, OESettingsData.getDefaults(), EMPTY, EMPTY);
                                            
                                            this.verifiers.put(symbol, verifier); 
                                            
                                            OEMessage selected = this.menuHandler.getMessageFromList(rowMessages, msg);
                                            this.menuHandler.addCurrencySymbol(selected, symbolData, currencySymbols);
                                            this.menuHandler.addAccountNumber(selected);
                                            OEUtil.addOptionFields(selected, symbolData);
                                        }
                                    }                                   
                                }
                            }                        
                            
                            ClosePositionUtil2.closeShortPositions(rowMessages, percent, exchangeCode.getExchangeName(), currencySymbols, this.verifiers);
                        }
                        else
                        {
                            JOptionPane.showMessageDialog(this, NO_OPEN_SHORT_POS, NO_OPEN_SHORT_POS_TITLE, JOptionPane.WARNING_MESSAGE);
                        }                    
                    }
                }
			}
        // These run on every path, including the no-table, non-positive-percentage and warning
        // paths, so the dialog closes after one attempt.
        this.saveDefaults();
        this.setVisible(false);
        this.dispose();
    }

}

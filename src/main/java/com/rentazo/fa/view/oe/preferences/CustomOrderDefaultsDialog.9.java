package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for editing custom order defaults. When action is 1 (modify mode) each field gets its own
 * checkbox, and the symbol is filled in from the selected settings and locked.
 */
public class CustomOrderDefaultsDialog extends NDialog implements CustomDefaultsEditor,
															      SymbolTextFieldChangedListener,
															      OCDataReceivedListener
{
	/**
	 * Holds every clear-default button built in getAdvancedFuturesPanel. Any new field row should
	 * add its button here the same way.
	 */
	private Vector<JButton> clearDefaultButtonVector = new Vector<>();

	private SymbolTextField symbolTF;
	private JComboBox expirationCB;
	private JComboBox strikeCB;
	private JTextField issuerTF;
	private JFormattedTextField discOffsetFTF;
	private NJComboBox<String> orderTypeCB;
	private JComboBox restrictionCB;
	private DestinationComboBox destCB;
	private AlgoStrategyComboBox exDestinationCB;
	private JComboBox instructionCB;
	private NJComboBox<String> expireCB;
	private JComboBox serviceCB;
	private JComboBox accountTypeCB;
	private AccountComboBox accountCB;
	private JFormattedTextField memoFTF;
	private NJComboBox<SubAccount> subAccountCB;
	private RefIDComboBox refIDCB;
	private JCheckBox discOffsetCkB;
	private JCheckBox orderTypeCkB;
	private JCheckBox restrictionCkB;
	private JCheckBox destCkB;
	private JCheckBox exDestinationCkB;
	private JCheckBox instructionCkB;
	private JCheckBox expireCkB;
	private JCheckBox serviceCkB;
	private JCheckBox accountTypeCkB;
	private JCheckBox accountCkB;
	private JCheckBox memoCkB;
	private JCheckBox subAccountCkB;
	private JCheckBox refIDCkB;

    /**
     * Only the value 1 is tested. With 1 the dialog uses the modify layout with checkboxes, and
     * initEditComponentValues fills the fields. Any other value gives the plain layout, and
     * initEditComponentValues then does nothing.
     */
    private int action = 0;

	/**
	 * In modify mode initEditComponentValues reads element 0 for stock, options, futures and FX
	 * panels. An empty array reaches the multiple-settings branch and throws
	 * ArrayIndexOutOfBoundsException there.
	 */
	private final CustomDefaultsSettings[] selectedCustomDefaultsSettings;
    private final CellConstraints cc = new CellConstraints();
    
    /**
     * Builds the advanced defaults panel as two side-by-side columns of field rows, each row
     * ending in a clear-default button. A new rows list and button list are built on every call,
     * so each call adds another set of buttons to clearDefaultButtonVector.
     */
    private JPanel getAdvancedFuturesPanel()
    {
        PanelBuilder panelBuilder = null;

        // The two layouts differ only by the checkbox column, so the column indices below differ
        // between branches. Columns here: checkbox 2, label 4, field 6, button 8, gap 10, then
        // checkbox 12, label 14, field 16, button 18.
        if (action == 1)
        {
        	// 	advanced futures 2 section components layout
        	// ---------------------------------------------------------------------------------------------------------------
        	
        	//  In modify mode each component is preceded by a checkbox.

        	FormLayout formLayout = new FormLayout(
        							// columns
        							"5dlu, default, 2dlu, default, 5dlu:grow, default, 1dlu, default, 5dlu, " +
        							"10dlu, " +
        							"5dlu, default, 2dlu, default, 5dlu:grow, default, 1dlu, default, 5dlu",
        							// rows
        							"2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, " +
        							"2dlu, default, 2dlu, default, 2dlu"
        							);

            panelBuilder = new PanelBuilder(formLayout);
            
            // Grouping the two label columns gives both sides the same label width, so the fields
            // on the left and right start in line.
            formLayout.addGroupedColumn(4);
            formLayout.addGroupedColumn(14);
            
            // Even rows hold components and odd rows are the 2dlu gaps, so each field steps the
            // row by 2. The row spec has content rows 2 to 14. A further row must be added to the
            // spec before it is used.
            int row = 2;
            
            // Destination
			//---------------------------------------------------------------------------------------------------------------
            
            panelBuilder.add(destCkB, cc.xy(2, row));
			panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DEST), cc.xy(4, row));
			panelBuilder.add(destCB, cc.xy(6, row));
			
			JButton button = getClearDefaultButton(destCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(8, row));			

			row += 2;
			 
			
            // Exchange Destination
			//---------------------------------------------------------------------------------------------------------------
            
            panelBuilder.add(exDestinationCkB, cc.xy(2, row));
			panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EX_DESTINATION), cc.xy(4, row));
			panelBuilder.add(exDestinationCB, cc.xy(6, row));
			
			button = getClearDefaultButton(exDestinationCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(8, row));			

			row += 2;

            // Execution instruction
			//---------------------------------------------------------------------------------------------------------------
            
            panelBuilder.add(instructionCkB, cc.xy(2, row));
			panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_INSTRUCTION), cc.xy(4, row));
			panelBuilder.add(instructionCB, cc.xy(6, row));

			button = getClearDefaultButton(instructionCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(8, row));			
			
			row += 2;
         
            // TIF
			//---------------------------------------------------------------------------------------------------------------
            
            panelBuilder.add(expireCkB, cc.xy(2, row));
			panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXPIRE), cc.xy(4, row));			
			panelBuilder.add(expireCB, cc.xy(6, row));
			
			button = getClearDefaultButton(expireCB, "[exchange]");

			clearDefaultButtonVector.add(button);
			
			panelBuilder.add(button, cc.xy(8, row));
        
			row += 2;

			// Order Type
			//---------------------------------------------------------------------------------------------------------------
            
            panelBuilder.add(orderTypeCkB, cc.xy(2, row));
			panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ORDER_TYPE), cc.xy(4, row));
			panelBuilder.add(orderTypeCB, cc.xy(6, row));
			
			button = getClearDefaultButton(orderTypeCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(8, row));
		
			row += 2;

            // Service
			//---------------------------------------------------------------------------------------------------------------
            
            panelBuilder.add(serviceCkB, cc.xy(2, row));
			panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SERVICE), cc.xy(4, row));
			panelBuilder.add(serviceCB, cc.xy(6, row));			

			button = getClearDefaultButton(serviceCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(8, row));			
			
 			// Right side
			//---------------------------------------------------------------------------------------------------------------

            row = 2;

 			// discOffset
			//---------------------------------------------------------------------------------------------------------------
 			
            panelBuilder.add(discOffsetCkB, cc.xy(12, row));
			panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DISC_OFFSET), cc.xy(14, row));
			panelBuilder.add(discOffsetFTF, cc.xy(16, row));
			
			button = getClearDefaultButton(discOffsetFTF, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(18, row));			
			
			row += 2;
			
            //Restriction
 			//---------------------------------------------------------------------------------------------------------------

            panelBuilder.add(restrictionCkB, cc.xy(12, row));
			panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_RESTRICTION), cc.xy(14, row));
			panelBuilder.add(restrictionCB, cc.xy(16, row));

			button = getClearDefaultButton(restrictionCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(18, row));
        
			row += 2;


            // Account Type
 			//---------------------------------------------------------------------------------------------------------------

            panelBuilder.add(accountTypeCkB, cc.xy(12, row));
			panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ACCOUNT_TYPE), cc.xy(14, row));
			panelBuilder.add(accountTypeCB, cc.xy(16, row));
			
			button = getClearDefaultButton(accountTypeCB, "[exchange]");

			clearDefaultButtonVector.add(button);
			
			panelBuilder.add(button, cc.xy(18, row));
         
			row += 2;

            // Account
			//---------------------------------------------------------------------------------------------------------------

            panelBuilder.add(accountCkB, cc.xy(12, row));
			panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ACCOUNT), cc.xy(14, row));
			panelBuilder.add(accountCB, cc.xy(16, row));

			button = getClearDefaultButton(accountCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(18, row));        
			row += 2;

            // Reference ID
 			//---------------------------------------------------------------------------------------------------------------

            panelBuilder.add(refIDCkB, cc.xy(12, row));
			panelBuilder.add(createJLabel("Ref. ID"), cc.xy(14, row));
			panelBuilder.add(refIDCB, cc.xy(16, row));

			button = getClearDefaultButton(refIDCB, "[exchange]");
			clearDefaultButtonVector.add(button);
			panelBuilder.add(button, cc.xy(18, row));        

			// The sub-account and memo fields share the last right-hand row and never appear
			// together. Memo is shown only when sub accounts are not supported.
			if (isSubAccountSupported())
	        {
				// Right side reaches row 12 here, one row below the left side's last row 12. Both
				// stay within the row spec.
				row += 2;
				
				panelBuilder.add(subAccountCkB, cc.xy(12, row));
				panelBuilder.add(createJLabel(OrderEntryStrings.LABEL_SUB_ACCOUNT), cc.xy(14, row));
				panelBuilder.add(subAccountCB, cc.xy(16, row));

				button = getClearDefaultButton(subAccountCB, "[exchange]");

				clearDefaultButtonVector.add(button);
				
				panelBuilder.add(button, cc.xy(18, row));
	        }
			else
			{
				row += 2;
				
				panelBuilder.add(memoCkB, cc.xy(12, row));
				panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_MEMO), cc.xy(14, row));
				panelBuilder.add(memoFTF, cc.xy(16, row));

				button = getClearDefaultButton(memoFTF, "[exchange]");

				clearDefaultButtonVector.add(button);
				
				panelBuilder.add(button, cc.xy(18, row));
			}
			
        }
        else
        {
        	// 	advanced futures 2 section components layout
        	// ---------------------------------------------------------------------------------------------------------------

        	FormLayout formLayout = new FormLayout(
        							// columns
        							"5dlu, default, 5dlu:grow, default, 1dlu, default, " +
        							"5dlu, " +
        							"10dlu, " +
        							"5dlu, default, 5dlu:grow, default, 1dlu, default, " +
        							"5dlu",
        							// rows
        							"2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, " +
        							"2dlu, default, 2dlu, default, 2dlu"
        							);

            // Columns here: label 2, field 4, button 6, gaps 7 to 9, then label 10, field 12,
            // button 14.
            panelBuilder = new PanelBuilder(formLayout);
            
  	        // Same purpose as in the modify layout. The label columns are 2 and 10 here because
  	        // there is no checkbox column.
  	        formLayout.addGroupedColumn(2);
	        formLayout.addGroupedColumn(10);

        	int row = 2;
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DEST), cc.xy(2, row));
			panelBuilder.add(destCB, cc.xy(4, row));
			
			JButton button = getClearDefaultButton(destCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(6, row));			
			
			row += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EX_DESTINATION), cc.xy(2, row));
			panelBuilder.add(exDestinationCB, cc.xy(4, row));
			
			button = getClearDefaultButton(exDestinationCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(6, row));			

			row += 2;
			
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_INSTRUCTION), cc.xy(2, row));
			panelBuilder.add(instructionCB, cc.xy(4, row));
			
			button = getClearDefaultButton(instructionCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(6, row));			
			
			row += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXPIRE), cc.xy(2, row));
			panelBuilder.add(expireCB, cc.xy(4, row));
			
			button = getClearDefaultButton(expireCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(6, row));       
        
			row += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ORDER_TYPE), cc.xy(2, row));
			panelBuilder.add(orderTypeCB, cc.xy(4, row));
			
			button = getClearDefaultButton(orderTypeCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(6, row));	

			row += 2;
			
            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SERVICE), cc.xy(2, row));
			panelBuilder.add(serviceCB, cc.xy(4, row));			

			button = getClearDefaultButton(serviceCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(6, row));			
			
 			// Right side
			//---------------------------------------------------------------------------------------------------------------

            row = 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DISC_OFFSET), cc.xy(10, row));
			panelBuilder.add(discOffsetFTF, cc.xy(12, row));
			
			button = getClearDefaultButton(discOffsetFTF, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(14, row));			
			
			row += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_RESTRICTION), cc.xy(10, row));
			panelBuilder.add(restrictionCB, cc.xy(12, row));
			
			button = getClearDefaultButton(restrictionCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(14, row));	 
        
			row += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ACCOUNT_TYPE), cc.xy(10, row));
			panelBuilder.add(accountTypeCB, cc.xy(12, row));
			
			button = getClearDefaultButton(accountTypeCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(14, row));	         
        
			row += 2;

            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ACCOUNT), cc.xy(10, row));
			panelBuilder.add(accountCB, cc.xy(12, row));
			
			button = getClearDefaultButton(accountCB, "[exchange]");

			clearDefaultButtonVector.add(button);

			panelBuilder.add(button, cc.xy(14, row));			
        
			row += 2;

            panelBuilder.add(createJLabel("Ref. ID"), cc.xy(10, row));
            panelBuilder.add(refIDCB, cc.xy(12, row));
            
            button = getClearDefaultButton(refIDCB, "[exchange]");
            
            clearDefaultButtonVector.add(button);
            
            panelBuilder.add(button, cc.xy(14, row));           
         
			if (isSubAccountSupported())
	        {
				row += 2;
				
	            panelBuilder.add(createJLabel(OrderEntryStrings.LABEL_SUB_ACCOUNT), cc.xy(10, row));
				panelBuilder.add(subAccountCB, cc.xy(12, row));
				
				button = getClearDefaultButton(subAccountCB, "[exchange]");

				clearDefaultButtonVector.add(button);

				panelBuilder.add(button, cc.xy(14, row));			
	        }
			else 
			{
				row += 2;

	            panelBuilder.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_MEMO), cc.xy(10, row));
				panelBuilder.add(memoFTF, cc.xy(12, row));

				button = getClearDefaultButton(memoFTF, "[exchange]");

				clearDefaultButtonVector.add(button);

				panelBuilder.add(button, cc.xy(14, row));
			}	
        }
        
        panelBuilder.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_ADVANCED_ORDER_DEFAULTS));
        
        return panelBuilder.getPanel();
    }
        
    /**
     * initEditComponentValues -- assign the initial value of the form edit fields at initialization
     */

    public void initEditComponentValues()
    {
    	// Nothing is initialised outside modify mode.
    	if (action == 1)
    	{  
    		//  Single custom defaults setting
            if (selectedCustomDefaultsSettings.length == 1) 
            {
            	// With one setting, its key (symbol, underlier or contract) is shown and the
            	// symbol field is disabled, so the key of the setting being modified cannot be
            	// changed.
            	if (isStockPanel()) 
            	{
            		String symbol = selectedCustomDefaultsSettings[0].getSymbol();
					setSymbolText(symbol);
            		symbolTF.setEnabled(false);
            	}
            	else if (isFxPanel()) 
            	{
            		String symbol = selectedCustomDefaultsSettings[0].getSymbol();
					setSymbolText(symbol);
            		getSymbolTextField().setEnabled(false);
            	}	
            	else if (isOptionsPanel()) 
            	{
            		String underlier = selectedCustomDefaultsSettings[0].getUnderlier();
					setSymbolText(underlier);
            		symbolTF.setEnabled(false);
            		
     				// Expiration and strike are locked for options in modify mode, so only the
     				// underlier identifies the setting.
     				expirationCB.setEnabled(false);
     				strikeCB.setEnabled(false);
            	}
            	else if (isFuturesPanel())
            	{
            		// getContract must not return null here, because equalsIgnoreCase is called on
            		// it.
            		String contract = selectedCustomDefaultsSettings[0].getContract();
            		
            		// "[ALL]" is not a real contract; it marks defaults that apply to all contracts.
            		if (contract.equalsIgnoreCase("[ALL]"))
            		{
            			// Detach the listener before setting the text so it does not react to it.
         				symbolTF.removeSymbolTextFieldChangedListener(this);
         				symbolTF.setTextFieldText(contract);
         				
            			// "[ALL]" has no symbol lookup to trigger field setup, so the controls are
            			// enabled and the edit values are loaded directly.
            			enableControls(true);
            			
						// Runs after the remaining initialization has been handled.
						new InvokeLater()
						{
							public void run()
							{  
								setEditValues();
							}
						}
						.invoke();
	        		}
            		else 
					{
            			setSymbolText(contract);
					}	
     				
     				// Runs for both the "[ALL]" and the single-contract cases.
     				symbolTF.setEnabled(false);
     				issuerTF.setEnabled(false);
            	}
            	else if (isUDSPanel())
            	{
            		// UDS settings are not keyed by a symbol, so the text is left as is and the
            		// controls are enabled with their values loaded later.
            		enableControls(true);
            		new InvokeLater()
					{
						public void run()
						{  
							setEditValues();
						}
					}
					.invoke();

            	}
            	             	
            }
            else
            {
        		//  Multiple securities defaults
				getSymbolTextField().removeSymbolTextFieldChangedListener(this);
				// The listener is detached first, so the summary text set below does not act as a
				// symbol change.
				getSymbolTextField().setEnabled(false);
				
				enableControls(true);
				
				// Queued before the symbol summary below is computed. Like the other deferred
				// calls, it is meant to run after this method's remaining initialization. FX
				// settings use their own loader.
				new InvokeLater() 
				{
				    public void run() 
				    {
				    	if(isFxPanel())
				    		setEditValuesFx();
				    	else
				    		setEditValues();
				    }
				}
				.invoke();
				
				//  For multiple values that aren't Exchange specific, retrieve the value if all the same or set multiple.
				if (isStockPanel()) 
				{
					// Compared case-insensitively against element 0, stopping at the first
					// mismatch. For example, "IBM" and "ibm" show "IBM", while "IBM" and "MSFT"
					// show the multiple marker. The value at element 0 must not be null. A null in
					// a later element counts as a mismatch.
					String textStr = selectedCustomDefaultsSettings[0].getSymbol() ;
					for (int index = 1; index < selectedCustomDefaultsSettings.length; index++) 
					{
						if (!textStr.equalsIgnoreCase((selectedCustomDefaultsSettings[index].getSymbol()))) 
						{
							textStr = OrderEntryStrings.CUSTOM_DEFAULT_MULTIPLE;
							break;
						}
					}
					symbolTF.setTextFieldText(textStr);
				}
				else if (isOptionsPanel()) 
				{
					String textStr = selectedCustomDefaultsSettings[0].getUnderlier() ;
					for (int index = 1; index < selectedCustomDefaultsSettings.length; index++) 
					{
						if (!textStr.equalsIgnoreCase((selectedCustomDefaultsSettings[index].getUnderlier()))) 
						{
							textStr = OrderEntryStrings.CUSTOM_DEFAULT_MULTIPLE;
							break;
						}
					}
					symbolTF.setTextFieldText(textStr);

					// Issuer is summarised the same way as the underlier, and getIssuer of element
					// 0 must not be null.
					textStr = selectedCustomDefaultsSettings[0].getIssuer() ;
					for (int index = 1; index < selectedCustomDefaultsSettings.length; index++) 
					{
						if (!textStr.equalsIgnoreCase((selectedCustomDefaultsSettings[index].getIssuer()))) 
						{
							textStr = OrderEntryStrings.CUSTOM_DEFAULT_MULTIPLE;
							break;
						}
					}
					issuerTF.setText(textStr);
					    		
					// Expiration and strike cannot hold one value for several settings, so they
					// are locked.
					expirationCB.setEnabled(false);
					strikeCB.setEnabled(false);
				} 
				else if (isFuturesPanel())
				{
					String textStr = selectedCustomDefaultsSettings[0].getContract() ;
					for (int index = 1; index < selectedCustomDefaultsSettings.length; index++) 
					{
						if (!textStr.equalsIgnoreCase((selectedCustomDefaultsSettings[index].getContract()))) 
						{
							textStr = OrderEntryStrings.CUSTOM_DEFAULT_MULTIPLE;
							break;
						}
					}
					symbolTF.setTextFieldText(textStr);				
					// The issuer is not edited for futures and stays disabled in both the single
					// and multiple cases.
					issuerTF.setEnabled(false);
				}
				else if(isFxPanel()){
					String symbolStr = selectedCustomDefaultsSettings[0].getSymbol();
					for (int index = 1; index < selectedCustomDefaultsSettings.length; index++) 
					{
						if (!symbolStr.equalsIgnoreCase((selectedCustomDefaultsSettings[index].getSymbol()))) 
						{
							symbolStr = OrderEntryStrings.CUSTOM_DEFAULT_MULTIPLE;
							break;
						}
					}
					
					// Unlike the stock and futures branches, FX sets the symbol through
					// setSymbolText, the same path the single-setting FX case uses.
					setSymbolText(symbolStr);
				}
           }  //  end else

			// These run for every modify case, after branches that call enableControls(true), so
			// checkboxes and exchange fields start disabled regardless of the branch taken.
			disableAllCheckBoxes();
			disableExchangeFields();
        }  //  end modify

    }
    


}

package com.rentazo.fa.view.algoGenetics;

import com.rentazo.fa.data.algoGenetics.AGField;
import com.rentazo.fa.data.algoGenetics.AGFieldType;
import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.data.algoGenetics.AGVariable;
import com.rentazo.fa.data.algoGenetics.FieldNodeData;
import com.rentazo.fa.data.analytics.AnalyticsFactory;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.analytics.AnalyticsListener;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.fa.view.algoGenetics.nodes.AGViewNode;
import com.rentazo.fa.view.algoGenetics.nodes.EditInputParameterPanel;
import com.rentazo.resources.ResourceHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.BitSet;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates an AlgoGenetics specific field button with action listener for pop-up to define the field.
 */
public class AGFieldButton extends JButton implements ActionListener, AnalyticsListener, DestMenuHandler {

	private static final long serialVersionUID = 6747244627269949100L;

	//L10N - get language bundles for messages and resources for this field button
	protected final static ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);
	//L10N - get language bundles for each name field for this field button
	public static final String ORDER_DATA = AGFieldButton.stringBundle.getString("AGFieldButton_OrderField");                //order data
	public static final String MARKET_DATA = AGFieldButton.stringBundle.getString("AGFieldButton_MarketData");              //market data
	public static final String ANALYTICS_DATA = AGFieldButton.stringBundle.getString("AGFieldButton_Analytics");           //analytics
	public static final String CONSTANT = AGFieldButton.stringBundle.getString("AGFieldButton_Constants");                   //constants
	public static final String INPUT_PARAMETER = AGFieldButton.stringBundle.getString("AGFieldButton_InputParam");    //input parameter
	public static final String VARIABLE = AGFieldButton.stringBundle.getString("AGFieldButton_Variable");                   //variable
	public static final String DEFINE_NEW_PARAM = AGFieldButton.stringBundle.getString("AGFieldButton_DefineNew");     //define new parameter
	public static final String EDIT_PARAM = AGFieldButton.stringBundle.getString("AGFieldButton_EditParam");              //edit parameter
	public static final String SYM_PARAM = AGFieldButton.stringBundle.getString("AGFieldButton_forSymbol");                      //param for symbol
	public static final String MKT_PARAM = AGFieldButton.stringBundle.getString("AGFieldButton_forField");                    //param for field

	/**
	 * Client property on each menu item holding the AGField it stands for; actionPerformed reads
	 * it back.
	 */
	public static final String FIELD_KEY = "ag-field";
	/**
	 * Client property holding the parent menu's text, or null for items placed directly on the
	 * popup. actionPerformed uses it to tell the symbol and field parameter menus apart and to
	 * prefix constant names.
	 */
	public static final String MENU_KEY = "menu";

	//menu options - bit indexes into the options BitSet
	public final static int OPT_ALLOW_ORDER = 0;
	public final static int OPT_ALLOW_MARKET = 1;
	public final static int OPT_ALLOW_ANALYTICS = 2;
	public final static int OPT_ALLOW_NEW_PARAM = 3;
	public final static int OPT_ALLOW_CONSTANT = 4;
	public final static int OPT_DONT_SET_TEXT_ON_SELECTION = 5;
	public final static int OPT_DISPLAY_LOOKUP = 6;
	public final static int OPT_ALLOW_VARIABLE = 7;

	/**
	 * Static, so every button shares this one instance when setLookup receives null.
	 */
	private static final AGField blankField = new AGField(AGFieldType.CONSTANT, "   ", 0);
	private static final Logger log = LoggerFactory.getLogger(AGFieldButton.class);
	private AGViewNode viewNode;

	private AGField field;  //field currently displayed in button

	private BitSet options;
	private JPopupMenu popupMenu;

	private JMenu orderMenu = new JMenu(ORDER_DATA);
	private JMenu marketMenu = new JMenu(MARKET_DATA);
	private JMenu analyticsMenu = new JMenu(ANALYTICS_DATA);
	private JMenuItem constantMenu = new JMenuItem(CONSTANT);
	private JMenu paramMenu = new JMenu(INPUT_PARAMETER);
	/**
	 * Shares the INPUT_PARAMETER label with paramMenu; configPopup puts only one of the two on the
	 * popup at a time.
	 */
	private JMenu mktParamMenu = new JMenu(INPUT_PARAMETER);
	private JMenu mktSymParamMenu = new JMenu(SYM_PARAM);
	private JMenu mktFieldParamMenu = new JMenu(MKT_PARAM);

	private JMenu variableMenu = new JMenu(VARIABLE);

	/**
	 * Kept as a field so forwarding code can skip it; passing the event back to it would reopen
	 * the popup.
	 */
	ActionListener popupActivator;

	/**
	 * Analytics definitions can arrive from initPopup and later from
	 * analyticsFieldDefinitionsReceived; this flag makes the menu build once.
	 */
	private boolean isAnalyticsFieldsMenuBuilt = false;

	/**
	 * Each entry in options is a bit index (the OPT_ constants) set in the options BitSet; a null
	 * array leaves every bit clear.
	 */
	public AGFieldButton(final AGViewNode viewNode, String name, int []options) {
		super(name);
		this.viewNode = viewNode;
		this.options = new BitSet();
		if (options != null) {
            for (int option : options) {
                this.options.set(option);
            }
		}

		// initPopup reads OPT_ALLOW_NEW_PARAM only on its first run, so options must be filled
		// before this call for PARAM fields to be listed.
		initPopup();

		enableItems();

		// configPopup runs on every click so the variable and parameter menus show the node's
		// current scope.
		popupActivator = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				configPopup();
				popupMenu.show(AGFieldButton.this, 0, 0);
			}
		};
		addActionListener(popupActivator);

		log.debug("Field Button created, hash: " + hashCode());
	}

	public AGFieldButton(AGViewNode viewNode, String name) {
		// Sets bits 0 to 4 (order, market, analytics, new parameter, constant). Bits 5 to 7,
		// including OPT_ALLOW_VARIABLE, stay clear.
		this(viewNode, name, new int[] {OPT_ALLOW_ORDER, OPT_ALLOW_MARKET, OPT_ALLOW_ANALYTICS, OPT_ALLOW_NEW_PARAM, OPT_ALLOW_CONSTANT});
	}

	/**
	 * Constructor for inline utility to create dest menu.
	 */
	private AGFieldButton() {

	}
	
	/**
	 * The first call builds the menus. Later calls only clear the popup and re-add the top-level
	 * menus in this order.
	 */
	private void initPopup() {
		if (popupMenu == null) {
			popupMenu =  new JPopupMenu();

       		constantMenu.addActionListener(this);

			for (AGField f : FieldNodeData.getFields()) {
				if (f.getFieldType().equals(AGFieldType.ORDER)) {
					addMenuItem(orderMenu, f, this);
				} else if (f.getFieldType().equals(AGFieldType.MARKET)) {
					addMenuItem(marketMenu, f, this);
				} else if (options.get(OPT_ALLOW_NEW_PARAM) && f.getFieldType().equals(AGFieldType.PARAM)) {
					addMenuItem(paramMenu, f, this);
					addMenuItem(mktFieldParamMenu, f, this);
					addMenuItem(mktSymParamMenu, f, this);
				}
			}

			// Passing this registers the button as listener, so definitions may arrive now or
			// later through analyticsFieldDefinitionsReceived.
			buildAnalyticsFieldsMenu(AnalyticsFactory.getInstance().getFieldDefinitions(this));
		} else {
			popupMenu.removeAll();
		}

		popupMenu.add(orderMenu);
		popupMenu.add(marketMenu);
		popupMenu.add(analyticsMenu);
		popupMenu.add(constantMenu);
		popupMenu.add(variableMenu);
		popupMenu.add(paramMenu);

		// mktParamMenu is not added to the popup here; configPopup swaps it in when needed.
		mktParamMenu.add(mktSymParamMenu);
		mktParamMenu.add(mktFieldParamMenu);

	}

	private void configPopup() {
		Map<String, AGVariable> variables = viewNode.getVariablesInScope();
		variableMenu.removeAll();
		if (variables != null) {
            for (String name : variables.keySet()) {
                addMenuItem(variableMenu, new AGField(AGFieldType.VARIABLE, name, 0), this);
            }
		}
		
		// Both are removed so exactly one is added back. Market fields get the symbol and field
		// sub menus; all other fields get the plain parameter menu.
		popupMenu.remove(paramMenu);
		popupMenu.remove(mktParamMenu);
		if (field != null && field.getFieldType().equals(AGFieldType.MARKET)) {
			popupMenu.add(mktParamMenu);
		} else {
			popupMenu.add(paramMenu);
		}

		// The parameter sub menus are rebuilt only when the node has input parameters; otherwise
		// their earlier contents stay.
		if (viewNode.getInputParameters() != null) {

			paramMenu.removeAll();
			mktSymParamMenu.removeAll();
			mktFieldParamMenu.removeAll();
			addMenuItem(paramMenu, getNewParamField(), this);
			addMenuItem(mktSymParamMenu, getNewParamField(), this);
			addMenuItem(mktFieldParamMenu, getNewParamField(), this);

			if (field != null) {
				if (field.getFieldType() == AGFieldType.PARAM) {
					// Edit is offered only when the current field is a parameter, which
					// actionPerformed relies on when it looks up field's name.
					addMenuItem(paramMenu, getEditParamField(), this);
					addMenuItem(mktSymParamMenu, getEditParamField(), this);
					addMenuItem(mktFieldParamMenu, getEditParamField(), this);
				}
			}
			
			for (AGInputParameter p : viewNode.getInputParameters()) {
				
				boolean isParamList = false;
				if (p.getDataType().equals(AGInputParameter.DataType.LIST) && p.getChoices() != null && p.getChoices().size() > 0) {
					isParamList = true;
				}
				// Parameter names carry a "$" prefix that setLookup and actionPerformed strip with
				// substring(1). List parameters with at least one choice are flagged as lookups.
				addMenuItem(paramMenu, new AGField(AGFieldType.PARAM, "$" + p.getName(), 0), this).setLookup(isParamList);
				addMenuItem(mktSymParamMenu, new AGField(AGFieldType.PARAM, "$" + p.getName(), 0), this).setLookup(isParamList);
				addMenuItem(mktFieldParamMenu, new AGField(AGFieldType.PARAM, "$" + p.getName(), 0), this).setLookup(isParamList);
			}
 		}

	}

	/**
	 * Return menu item which will be displayed as "Define New Parameter".<br>
	 * Separated into a method to ensure consistency between that item on main parameter menu and sub from market symbol.
	 *
	 * @return a field which will display "Define New Parameter"
	 */
	private AGField getNewParamField() {
		return new AGField(AGFieldType.PARAM, DEFINE_NEW_PARAM, 0);
	}

	/**
	 * Return menu item which will be displayed as "Edit Parameter".<br>
	 * Separated into a method to ensure consistency between that item on main parameter menu and sub from market symbol.
	 *
	 * @return a field which will display "Edit Parameter"
	 */
	private AGField getEditParamField() {
		return new AGField(AGFieldType.PARAM, EDIT_PARAM, 0);
	}
	/**
	 * Add a new item to the given menu with the given listener.  Also sets the AGField as a client property with keyword <i>ag-field</i>.
	 *
	 * @param subMenu either a menu item which will contain a single item for, say, market data, or the popup which will contain sub menus
	 * for order, market data, etc.
	 * @param f the field to be set as a client property
	 * @param listener to be added to the new menu item - usually 'this'
	 * @return the given field
	 */
	public static AGField addMenuItem(JComponent subMenu, AGField f, ActionListener listener) {
		// The item text is the field name. For a component that is neither JMenuItem nor
		// JPopupMenu, the item is never attached. The field, not the item, is returned so callers
		// can chain on it.
		JMenuItem menuItem = new JMenuItem(f.getName());
		menuItem.addActionListener(listener);
		menuItem.putClientProperty(FIELD_KEY, f);
			//assign menu text to all sub menu items except for first level on popup menu
		if (subMenu instanceof JMenuItem) {
			((JMenuItem)subMenu).add(menuItem);
			menuItem.putClientProperty(MENU_KEY, ((JMenuItem)subMenu).getText());
		} else if (subMenu instanceof JPopupMenu) {
			((JPopupMenu)subMenu).add(menuItem);
			menuItem.putClientProperty(MENU_KEY, null);
		}
		return f;
	}

	/**
	 * Called at construction time to determine which items to enable based on value of options BitSet array.
	 */
	private void enableItems() {
		// mktParamMenu is not controlled by any option bit.
		orderMenu.setEnabled(options.get(OPT_ALLOW_ORDER));
		marketMenu.setEnabled(options.get(OPT_ALLOW_MARKET));
		analyticsMenu.setEnabled(options.get(OPT_ALLOW_ANALYTICS));
		constantMenu.setEnabled(options.get(OPT_ALLOW_CONSTANT));
		paramMenu.setEnabled(options.get(OPT_ALLOW_NEW_PARAM));
		variableMenu.setEnabled(options.get(OPT_ALLOW_VARIABLE));
	}

	public void setLookup(AGField f) {
		log.debug("Field Button " + hashCode() + ", lookup field set to: " + f);

		if (f == null) {
			setField(blankField);
		}else {
			
			//first, check if this field is a 'lookup', if so, load lookup table into button
			//NB; currently only works if dest exchanges menu is associated with the button
			if ((field == null || field.getLookupTable() == null) && f.getName().equals("Dest")) {
				// The dest lookup is built only when the current field has no lookup table and f
				// is named "Dest". This replaces the popup's contents.
				log.debug("initializing lookup table for dests");
                popupMenu.removeAll();
                f.setMyLookupTable(DestMenuBuilder.createDestMenu(viewNode.getVertexObject().getDiagramPanel().getPalettePanel(), this, popupMenu, this));
			}
			
			AGField defaultValue = blankField;
			if (f.getFieldType() == AGFieldType.PARAM && viewNode.getInputParameters() != null) {
				//loop through all input parameters until the one is found which matches the selected field name
				
				popupMenu.removeAll();
				
				for (AGInputParameter p : viewNode.getInputParameters()) {
					// substring(1) drops the "$" prefix added in configPopup before comparing with
					// the parameter name.
					if (p.getName().equals(f.getName().substring(1))) {
						
						for (String s : p.getChoices()) {
							
							// Only choices that are also text constants become menu items.
							if (p.getTextConstants().contains(s)) {
									AGField tmp = addMenuItem(popupMenu, new AGField(AGFieldType.CONSTANT, s, 0), this);
									if (defaultValue == blankField) {
										defaultValue = tmp;
									}
							}
						}
						// Stops at the first parameter whose name matches.
						break;
					}
				}
			}
	
			//and finally set the field into the display
			setField(defaultValue);
		}
	}
	/**
	 * Shows the popup menu if it is not visible, otherwise passes the action on to the other listeners.
	 */
	@Override
	public void fireActionPerformed(ActionEvent evt) {
		 //if the popup menu is not visible, activate it
		if (!popupMenu.isVisible()) {
			// While the popup is closed, a click on the button opens it instead of notifying
			// listeners.
			popupActivator.actionPerformed(evt);
		} else {
			//if the popup is visible, an action was generated by clicking on an item on the popup, which needs to be passed on to ALL
			//action listeners except popupActivator (could throw infinite loop)
            for (ActionListener listener : getActionListeners()) {
                if (!listener.equals(popupActivator)) {
                    listener.actionPerformed(evt);
                }
            }
		}
	}

	/**
	 * Activated when a new selection was made on the pop-up menu for the field button, which is used to define the field
	 * (order data, symbol constant, etc., to use).
	 */
	public void actionPerformed(ActionEvent evt) {

		// Items without a FIELD_KEY property leave newField null.
		Object menuSelection = ((JMenuItem)evt.getSource()).getClientProperty(FIELD_KEY);
		AGField newField = null;
		if (menuSelection != null) {
			 newField = new AGField((AGField)menuSelection);
		}

		String subMenu = (String)((JMenuItem)evt.getSource()).getClientProperty(MENU_KEY);

        // The action command is the item's text, so this matches constantMenu by its label.
        if (evt.getActionCommand().equals(CONSTANT)) {

			//for any constant text, prompt user to enter a value to set into the cell
			String defaultValue = null;
			// Pre-fills the dialog with the current constant so it can be edited.
			if (field !=null && field.getFieldType().equals(AGFieldType.CONSTANT)) {
				defaultValue = field.getName();
			}

        	Object o = JOptionPane.showInputDialog(this, stringBundle.getString("AGFieldButton_OptDialog1"),
        	stringBundle.getString("AGFieldButton_OptDialog2"), JOptionPane.WARNING_MESSAGE, null, null, defaultValue);
        	// Cancel returns before setField, so the field is unchanged and listeners are not
        	// notified.
        	if (o == null) {
        		return;
        	}
        	newField = new AGField(AGFieldType.CONSTANT, o.toString(), 0);

        	//prompt for fields destined for new parameters, or where user selected some other button
		} else if (newField != null && newField.getFieldType().equals(AGFieldType.PARAM)) {
			AGInputParameter newParam = null;
			// DEFINE_NEW_PARAM and EDIT_PARAM are matched by their display text.
			if (newField.getName().equals(DEFINE_NEW_PARAM)) {
				newParam = new AGInputParameter();
			} else if (newField.getName().equals(EDIT_PARAM)) {
				//find appropriate AGInputParameter to edit
				for (AGInputParameter p : viewNode.getInputParameters()) {
					if (p.getName().equals(field.getName().substring(1))) {
						newParam = p;
						break;
					}
				}
			}

			if (newParam != null) {
				//have the user define or edit the parameter in a modal dialog
				Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, this);
				// The dialog is modal, so setVisible blocks until it closes and getParam then
				// reads the result.
				JDialog dlg = new JDialog(frame, DEFINE_NEW_PARAM, true);
				dlg.setLocationRelativeTo(this);

				EditInputParameterPanel editPanel = new EditInputParameterPanel(dlg, newParam, viewNode.getInputParameters(), true);
				editPanel.setDataTypeEnabled(true);
				editPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
				dlg.getContentPane().add(editPanel);
				dlg.pack();

            	dlg.setVisible(true);

            	newParam = editPanel.getParam(this);

        		if (newParam == null) {
        			return;
        		}
        		newField = new AGField(AGFieldType.PARAM, "$" + newParam.getName(), 0);
        		if (newParam.getDataType().equals(AGInputParameter.DataType.LIST) && newParam.getChoices() != null && newParam.getChoices().size() > 0) {
        			newField.setLookup(true);
        		}

        		// The defined or edited parameter is registered on the node before the field is
        		// applied.
        		viewNode.addOrReplaceInputParameter(null, newParam);
			}

	        //now see what to do after creating or editing the parameter
	        	//NEW CODE ASSUMES IMMEDIATE PARENT MENU ONLY
	        if (SYM_PARAM.equals(subMenu)) {
	        	field.setSymbol(newField.getName());
	        	newField = field;
	        } else if (MKT_PARAM.equals(subMenu)) {
	        	field.setName(newField.getName());
	        	newField = field;
	        }

        //a symbol was selected from the market menu, prompt for desired symbol
		} else if (newField != null && newField.getFieldType().equals(AGFieldType.MARKET)) {
        	Object o = JOptionPane.showInputDialog(this, "Please enter a symbol:", "Symbol Input",
        	                JOptionPane.WARNING_MESSAGE, null, null, "$SYM");
        	// Cancel leaves the field unchanged; "$SYM" is only the pre-filled text.
        	if (o == null) {
        		return;
        	}
        	newField.setSymbol(o.toString());

        //if some other menu other than the CONSTANT override to the main menu, assume that the user wants to assign the submenu
        	//NEW CODE ASSUMES IMMEDIATE PARENT MENU ONLY
		} else if (newField != null && newField.getFieldType().equals(AGFieldType.CONSTANT) && subMenu != null && ! subMenu.equals(newField.getName())) {
			newField.setName(subMenu + " " + newField.getName());
		}

		setField(newField);

		//pass the selection on to all listeners except the popup activator
		for (ActionListener l : getActionListeners()) {
			// Skipping popupActivator keeps the forwarded event from reopening the popup.
			if (! l.equals(popupActivator)) {
				l.actionPerformed(evt);
			}
		}
	}
	
	private void buildAnalyticsFieldsMenu(Map<Integer, AnalyticsField> fields) {
		
        // A null map means the definitions have not arrived yet; a later callback retries.
        if (fields != null && ! isAnalyticsFieldsMenuBuilt) {
            String []subMenuStrings = AnalyticsFactory.getInstance().getSortBoundaries();
            // One sub menu is created per sort boundary, and its index i selects that boundary's
            // fields.
            for (int i = 0; i < subMenuStrings.length; i++) {
                JMenu subMenu = new JMenu(subMenuStrings[i]);
                analyticsMenu.add(subMenu);

                for (AnalyticsField f : AnalyticsFactory.getInstance().getFieldsForSortBoundary(i)) {
                    addMenuItem(subMenu, new AGField(AGFieldType.ANALYTICS, f.getDisplayName(), f.getId()), this);
                }
            }

            isAnalyticsFieldsMenuBuilt = true;
        }
	}

	public void analyticsDataReceived(Object data) {
	}
	
    public void analyticsFieldDefinitionsReceived(Map<Integer, AnalyticsField> fields) {
    	buildAnalyticsFieldsMenu(fields);
    }

    public AGField getField() {
		return field;
	}

	public void setField(AGField field) {

		log.debug("Field Button " + hashCode() + ", field set to: " + field);
		this.field = field;
		// With OPT_DONT_SET_TEXT_ON_SELECTION set, the field is stored but the button text is left
		// alone. A null field shows a single space.
		if (! options.get(OPT_DONT_SET_TEXT_ON_SELECTION)) {
			String text = " ";
			if (field != null) {
				text = field.toString();
			}
			setText(text);
		}
	}

	public void setOptionBit(int optionBit) {
		options.set(optionBit);
	}

	public void clearOptionBit(int optionBit) {
		options.clear(optionBit);
	}

    
	public static JComponent createDestMenu(final AGPalettePanel palettePanel, JComponent destMenu, ActionListener listener) {
		// A bare instance serves only as the handler; addItemToDestMenu uses nothing but the
		// static addMenuItem.
		DestMenuHandler handler = new AGFieldButton();
		return DestMenuBuilder.createDestMenu(palettePanel, handler, destMenu, listener);
	}

	public void addItemToDestMenu(JComponent subMenu, String destName, String exDestName, ActionListener listener) {
		// Each dest becomes a CONSTANT item named by exDestName.
		addMenuItem(subMenu, new AGField(AGFieldType.CONSTANT, exDestName, 0), listener);
	}
}

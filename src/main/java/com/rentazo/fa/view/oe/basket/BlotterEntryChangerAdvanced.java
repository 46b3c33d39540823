/*
 * A Swing panel that writes one chosen advanced attribute value into every selected row of the
 * current basket table. The field combo picks the attribute and, through the inner ValuePanel,
 * shows the editor card for it. The exchange combo limits which entries receive the value. The
 * Update button is enabled only while some selected column of the current table belongs to the
 * attribute that the field combo has chosen. Table selection changes and field changes both rerun
 * that check. An Update click copies the editor's value into each selected entry that passes the
 * exchange filter.
 */
package com.rentazo.fa.view.oe.basket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryTreeNode;
import com.rentazo.fa.data.oe.basket.ExchangeOEBAD;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;

public class BlotterEntryChangerAdvanced extends JPanel implements BasketTableSelectionChangedListener, ActionListener,
		BasketSliceAddedListener
{
	private static final long serialVersionUID = 9215311719820754272L;
	
	static protected ResourceHandler theStringBundle = ResourceManager
			.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
					IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	final static protected String TITLE_STRING = theStringBundle.getString("BECA_Title");
	final static protected String EXCHANGE_STRING = theStringBundle.getString("BEC_Exchange");
	final static protected String ALL_STRING = theStringBundle.getString("BEC_All");
	final static protected String FIELD_STRING = theStringBundle.getString("BECA_Field");
	final static protected String VALUE_STRING = theStringBundle.getString("BECA_Value");
	final static protected String UPDATE_STRING = theStringBundle.getString("THEC_Update");
	
	final static protected String DISPLAY_SIZE_STRING = theStringBundle.getString("BECA_DisplaySize");
	final static protected String REFERENCEID_STRING = theStringBundle.getString("BECA_ReferenceID");
	final static protected String SHORTLOCATE_STRING = theStringBundle.getString("BECA_ShortLocate");
	final static protected String SINGLE_ACTION_STRING = theStringBundle.getString("BECA_SingleAction");
	
	static protected Font basketFont = FontList.getMasterList().getFont("Basket");
	
	protected BasketExplorerView basketExplorerView = null;
	protected BasketTable basketTable = null;
	
	/**
	 * These strings serve as the combo items, the CardLayout card names and the ValuePanel map
	 * keys, so they must stay identical to the names used in createAdvancedFields.
	 */
	static protected String[] fieldOptions = { DISPLAY_SIZE_STRING, REFERENCEID_STRING, SHORTLOCATE_STRING, SINGLE_ACTION_STRING };
	
	static protected ExchangeCode[] exchangeOptions = ExchangeOEBAD.getOptions();

	protected JComboBox<String> fieldCB = new JComboBox<String>(fieldOptions);
	/**
	 * updateEntryFromEnabledItems treats a selected code whose int value is 0 as matching every
	 * entry, whatever its exchange.
	 */
	protected JComboBox<Object> exchangeCB = new NJComboBox<Object>(exchangeOptions);
	
	/**
	 * Field initializers run in textual order, so fieldCB is already built when it is handed to
	 * ValuePanel here; moving this line above fieldCB would pass null.
	 */
	protected ValuePanel valuePanel = new ValuePanel(fieldCB);
	protected JButton updateButton = new JButton(UPDATE_STRING);
	
	/**
	 * Listeners are wired before the components are built, and adjustEnabling runs last so the
	 * Update button starts in the state that matches the current selection. With a null explorer,
	 * as in main, no listeners are added.
	 */
	public BlotterEntryChangerAdvanced(BasketExplorerView inExplorer, BasketTable inTable)
	{
		super();
		basketExplorerView = inExplorer;
		basketTable = inTable;
		
		if (basketExplorerView != null)
		{
			basketExplorerView.addSliceAddedListener(this);
		}
		
		setupSelectionListeners();
		
		addComponents();
		
		adjustEnabling();
	}
	
	protected void addComponents()
	{
		final JLabel valueLabel = new JLabel(VALUE_STRING);
		final JLabel exchangeLabel = new JLabel(EXCHANGE_STRING);
		final JLabel fieldLabel = new JLabel(FIELD_STRING);
		
		final CellConstraints cell = new CellConstraints();
		
		// Column 2 holds the value label and editor above the exchange label and combo, and is
		// sized between 100 and 120 pixels. Column 4 holds the field combo beside the editor and
		// the Update button beside the exchange combo.
		final JPanel panel = new JPanel(new FormLayout("5px, fill:[100px, default, 120px], 5px, fill:default, 5px",
				"0px, default, 2px, fill:default, 5px, default, 2px, fill:default, 4px"));
		
		panel.add(valueLabel, cell.xy(2, 2, "C,C"));
		panel.add(valuePanel, cell.xy(2, 4));
		
		panel.add(exchangeLabel, cell.xy(2, 6, "C,C"));
		panel.add(exchangeCB, cell.xy(2, 8));
		
		panel.add(fieldLabel, cell.xy(4, 2, "C,C"));
		panel.add(fieldCB, cell.xy(4, 4));
		
		panel.add(updateButton, cell.xy(4, 8, "R,C"));
		
		View.changeFontStatic(panel, basketFont);
		
		updateButton.addActionListener(this);
		
		// Both listeners read the combo's selected item directly, so neither depends on the other
		// having run first.
		fieldCB.addActionListener(valuePanel);
		fieldCB.addActionListener(this);
		
		panel.setBorder(ViewDefaults.getTitleBorder(TITLE_STRING));
		
		setLayout(new FormLayout("5px, center:default:grow, 5px", "0px, center:default:grow, 5px"));
		
		add(panel, cell.xy(2, 2));
		
		addComponentNames();
	}
	
	private void addComponentNames()
	{
		fieldCB.setName("combo.field");
		exchangeCB.setName("combo.exchange");
		updateButton.setName("advanced.button.update");
	}
	
	protected void setupSelectionListeners()
	{
		if (basketExplorerView != null)
		{
			// Registers on the table passed to the constructor, although the guard tests the
			// explorer.
			basketTable.addSelectionChangedListener(this);
		}
	}
	
	@Override
	public void selectionChanged(ListSelectionEvent e)
	{
		adjustEnabling();
	}
	
	/**
	 * Disables the button first, then walks the selected columns of the explorer's current table
	 * and stops at the first one for which enableForColumn returns true. For example, with
	 * Reference ID chosen and the reference ID column among the selected columns, the button ends
	 * up enabled.
	 */
	protected void adjustEnabling()
	{
		boolean enabled = false;
		setAllEnabled(enabled);
		
		if (basketExplorerView != null)
		{
			BasketTable basketTable = basketExplorerView.getBasketCardTable().getCurrentTable();
			if (basketTable != null)
			{
				// check all selected columns
				final int[] selectedColumns = basketTable.getSelectedColumns();
				final int[] selectedRows = basketTable.getSelectedRows();
				for (int i = 0; i < selectedColumns.length && (enabled == false); i++)
				{
					Object currentValue = null;
					
					OEBasketAttributeDataID selectedColumnID = basketTable
							.getColumnIDFromAbsoluteIndex(selectedColumns[i]);
					
					// check selected rows
					// find current setting
					if (selectedRows.length > 0)
					{
						// The value is read only from the first selected row and passed on; the
						// shown enableForColumn ignores it.
						Object attributeData = basketTable.getValueAt(selectedRows[0], selectedColumns[i]);
						if (attributeData instanceof OEBasketAttributeData)
						{
							currentValue = ((OEBasketAttributeData) attributeData).getValue();
						}
					}
					
					enabled = enableForColumn(selectedColumnID, currentValue);
					
					if (enabled)
					{
						// Only a true result needs to be applied, because setAllEnabled has
						// already cleared the button.
						updateButton.setEnabled(enabled);
					}
				}
			}
		}
	}
	
	protected boolean enableForColumn(OEBasketAttributeDataID columnID, Object currentValue)
	{
		// Each of the four combo items has a map entry, so the lookup is non-null for any item
		// chosen from fieldOptions.
		final ValueInformation valueInformation = valuePanel.getCurrentComponentInfo();
		final OEBasketAttributeDataID attributeDataID = valueInformation.getAttributeID();
		
		return attributeDataID.equals(columnID);
	}
	
	protected void setAllEnabled(boolean enabled)
	{
		updateButton.setEnabled(enabled);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// A JButton's default action command is its text, so a click on the Update button arrives
		// as UPDATE_STRING. Field combo changes are matched against the combo's own action
		// command.
		String command = e.getActionCommand();
		
		if (UPDATE_STRING.equals(command))
		{
			updateSelectedEntries();
		}
		else if (fieldCB.getActionCommand().equals(command))
		{
			// adjust panel
			adjustEnabling();
		}
	}
	
	/**
	 * stopEditing commits any pending cell edit first, so the edit is not lost or overwritten.
	 * JTable returns selected rows in ascending order, so the update event covers the span from
	 * the first to the last selected row. For rows 2, 5 and 9, rows 2 through 9 are refreshed.
	 */
	protected void updateSelectedEntries()
	{
		final BasketTable basketTable = basketExplorerView.getBasketCardTable().getCurrentTable();
		if (basketTable != null)
		{
			basketTable.stopEditing();
			
			final int[] selectedRows = basketTable.getSelectedRows();
			for (int i = 0; i < selectedRows.length; i++)
			{
				final BasketEntry entry = basketTable.getEntryAt(selectedRows[i]);
				updateEntryFromEnabledItems(entry);
			}
			
			if (selectedRows.length > 0)
			{
				basketTable.fireTableRowsUpdated(selectedRows[0], selectedRows[selectedRows.length - 1]);
			}
		}
	}
	
	protected void updateEntryFromEnabledItems(BasketEntry inEntry)
	{
		ExchangeCode exchangeCode = (ExchangeCode) exchangeCB.getSelectedItem();
		
		SymbolData symbolData = inEntry.getSymbolDataBlocking();
		// An entry without symbol data counts as exchange 0, so it is updated only when the
		// selected code is 0.
		int exchange = 0;
		if (symbolData != null)
		{
			exchange = symbolData.getExchangeInt();
		}
		
		if (exchangeCode.getExchangeCodeInt() == 0 || exchangeCode.getExchangeCodeInt() == exchange)
		{
			final ValueInformation valueInfo = valuePanel.getCurrentComponentInfo();
			updateEntryWith(inEntry, valueInfo.getComponent(), valueInfo.getAttributeID());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.rentazo.fa.view.oe.basket.BasketSliceAddedListener#sliceAdded(com.rentazo.fa.data.oe.basket.BasketEntryTreeNode)
	 */
	@Override
	public void sliceAdded(BasketEntryTreeNode inSliceNode)
	{
	}
	
	/**
	 * Binds a card name, its editor component and the attribute that the editor's value is written
	 * to.
	 */
	private static class ValueInformation
	{
		private final String name;
		private final JComponent component;
		private final OEBasketAttributeDataID attributeID;
		
		public ValueInformation(String name, JComponent component, OEBasketAttributeDataID attributeID)
		{
			this.name = name;
			this.component = component;
			this.attributeID = attributeID;
		}
		
		/**
		 * @return Returns the attributeID.
		 */
		public OEBasketAttributeDataID getAttributeID()
		{
			return attributeID;
		}
		
		/**
		 * @return Returns the component.
		 */
		public JComponent getComponent()
		{
			return component;
		}
		
		/**
		 * @return Returns the name.
		 */
		public String getName()
		{
			return name;
		}
	}
	
	/**
	 * A CardLayout panel that holds one editor per field option and shows the one that matches the
	 * field combo.
	 */
	private class ValuePanel extends JPanel implements ActionListener
	{
		private static final long serialVersionUID = -1328483073030906901L;
		
		private final CardLayout cardLayout = new CardLayout();
		private final JComboBox<String> comboBox;
		private final Map<String, ValueInformation> components = new HashMap<String, ValueInformation>();
		
		ValuePanel(JComboBox<String> inComboBox)
		{
			this.comboBox = inComboBox;
			
			addComponents();
		}
		
		void addComponents()
		{
			setLayout(cardLayout);
			
			final List<ValueInformation> list = createAdvancedFields();
			for (final Iterator<ValueInformation> iterator = list.iterator(); iterator.hasNext();)
			{
				final ValueInformation valueInformation = iterator.next();
				add(valueInformation.getComponent(), valueInformation.getName());
				
				// The map key is the same string as the card name, so cardLayout.show and
				// getCurrentComponentInfo resolve the same entry.
				components.put(valueInformation.getName(), valueInformation);
			}
		}
		
		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			String selectedItem = (String) comboBox.getSelectedItem();
			cardLayout.show(this, selectedItem);
		}
		
		ValueInformation getCurrentComponentInfo()
		{
			String selectedItem = (String) comboBox.getSelectedItem();
			return components.get(selectedItem);
		}
	}
	
	/**
	 * Writes nothing when the editor is disabled, when there is no current table, or when the
	 * current table reports the attribute as not editable. Otherwise it finds or creates the
	 * attribute on the entry and sets the editor's value on it.
	 */
	protected void updateEntryWith(BasketEntry inEntry, JComponent component, OEBasketAttributeDataID attributeID)
	{
		if (component.isEnabled())
		{
			BasketTable basketTable = basketExplorerView.getBasketCardTable().getCurrentTable();
			if (basketTable != null)
			{
				if (basketTable.isEditable(attributeID))
				{
					final OEBasketAttributeData attribute = inEntry.findOrCreateAttribute(attributeID);
					
					if (attribute != null)
					{
						Object value = findComponentValue(component);
						attribute.setValue(value);
					}
				}
			}
		}
	}
	
	/**
	 * The instanceof checks run in order and the first match wins. A component that matches none
	 * of them yields null, and updateEntryWith then stores that null.
	 */
	protected Object findComponentValue(JComponent inComponent)
	{
		Object value = null;
		
		if (inComponent instanceof JComboBox<?>)
		{
			value = ((JComboBox<?>) inComponent).getSelectedItem();
		}
		else if (inComponent instanceof NumberField)
		{
			value = ((NumberField) inComponent).getDouble();
		}
		else if (inComponent instanceof JCheckBox)
		{
			Boolean booleanValue = ((JCheckBox) inComponent).isSelected() ? Boolean.TRUE : Boolean.FALSE;
			value = booleanValue;
		}
		else if (inComponent instanceof SizeIncrementEditor)
		{
			value = ((SizeIncrementEditor) inComponent).getDouble();
		}
		else if (inComponent instanceof JTextField)
		{
			value = ((JTextField) inComponent).getText();
		}
		
		return value;
	}
	
	/**
	 * The names passed to ValueInformation must equal the fieldOptions strings. The prototype
	 * value fixes the stepped combo's preferred width independently of its items.
	 */
	private List<ValueInformation> createAdvancedFields()
	{
		final SingleActionSteppedCB steppedCB = new SingleActionSteppedCB();
		steppedCB.setFont(basketFont);
		steppedCB.setPrototypeDisplayValue("mmmmmmmmmm");
		steppedCB.setName("advanced.combo.stepped");
		
		final List<ValueInformation> list = new ArrayList<ValueInformation>();
		
		final SizeIncrementEditor displaySize = new SizeIncrementEditor(6);
		displaySize.setName("advanced.field.size");
		
		final JTextField referenceTF = new JTextField(10);
		referenceTF.setName("advanced.field.reference.id");
		
		final JTextField shortLocTF = new JTextField(10);
		shortLocTF.setName("advanced.field.short.locate");
		
		list.add(new ValueInformation(DISPLAY_SIZE_STRING, displaySize, BasketConstants.DISPLAY_SIZE));
		list.add(new ValueInformation(REFERENCEID_STRING, referenceTF, BasketConstants.REFERENCEID));
		list.add(new ValueInformation(SHORTLOCATE_STRING, shortLocTF, BasketConstants.SHORT_LOCATION));
		list.add(new ValueInformation(SINGLE_ACTION_STRING, steppedCB, BasketConstants.SINGLE_ACTION));
		return list;
	}
	
	/**
	 * Standalone preview with no explorer or table. If the look and feel fails to load, the
	 * exception is ignored and the default look and feel stays.
	 */
	public static void main(String[] args)
	{
		try
		{
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		}
		catch (Exception e)
		{
		}
		
		final JFrame frame = new JFrame();
		
		frame.setBounds(100, 100, 500, 400);
		
		final BlotterEntryChangerAdvanced panel = new BlotterEntryChangerAdvanced(null, null);
		frame.getContentPane().setLayout(new BorderLayout());
		
		frame.getContentPane().add(panel, BorderLayout.NORTH);
		
		frame.setVisible(true);
	}
}

/*
 * Edits the list of variables held by a SetVariablesNodeData: a one-column table on the left lists
 * them by name, and an edit panel in the centre edits the selected one. Selecting a row first asks
 * the edit panel to save its pending changes and then loads the chosen variable. saveVariable
 * writes an edited variable back into the list and reselects its row. The "Add/Reassign..." button
 * pops up a menu of in-scope variables not yet listed and appends the one picked. The inner table
 * model, panel and button all read the same list through getVariables(), and variablesInScope is
 * filled by loadData, which has to run before the popup is opened.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGDataNode;
import com.rentazo.fa.data.algoGenetics.AGVariable;
import com.rentazo.fa.data.algoGenetics.SetVariablesNodeData;
import com.rentazo.fa.view.algoGenetics.AGTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.wonderly.awt.Packer;

public class SetVariablesNode extends AGViewNode {
	private static final long serialVersionUID = -5749663658478794332L;
	public static final String NAME_STR= stringBundle.getString("SN_Name");
	public static final String FORMULA_STR = "Formula";

	public static final String MENU_KEY			= "menu";
	VariablesTablePanel variablesTablePanel;
	SetVariablesEditPanel editVariablePanel;
	
	/**
	 * Filled at the end of loadData from getVariablesInScope(), keyed by variable name; read by
	 * the popup menu and by the reuse button's listener.
	 */
	Map<String, AGVariable> variablesInScope;
	public SetVariablesNode() {
		super(new SetVariablesNodeData(), "function.png");		
		setLayout(new BorderLayout());

		// init panels
		variablesTablePanel = new VariablesTablePanel();
		editVariablePanel	= new SetVariablesEditPanel(this);
		
		// add panels
		add(variablesTablePanel, BorderLayout.WEST);
		add(editVariablePanel, BorderLayout.CENTER);
	}

	@Override
	public String getText() {
		return getDataNode().getText();
	}

	@Override
	public void loadData(AGDataNode dataNode) {
		SetVariablesNodeData data = (SetVariablesNodeData)dataNode;
		log.debug(" Loading data: " + dataNode.hashCode()+ " " + data.getText());
		// blockListeners stays true only while the data node is replaced and the table refreshed,
		// and is cleared before the in-scope map is rebuilt.
		blockListeners = true;
		setDataNode(dataNode);
		variablesTablePanel.update();
		blockListeners = false;
		variablesInScope = getVariablesInScope();
	}
	@Override
	public void close() {
		editVariablePanel.close();
	}

	/**
	 * Every reader in this class goes through this call, so a new data node set by loadData is
	 * picked up without further bookkeeping.
	 */
	public List<AGVariable> getVariables() {
		return ((SetVariablesNodeData)getDataNode()).getVariables();
	}
	
	/**
	 * The New and Delete buttons pass null here to blank the editor.
	 */
	public void setVariable(AGVariable variable) {
		editVariablePanel.setVariable(variable);
	}
	/**
	 * A null prevName appends the variable. Otherwise it replaces the first entry with that name.
	 * If no name matches, nothing is replaced and row 0, if there is one, is selected.
	 */
	public void saveVariable(String prevName, AGVariable variable) {
		// newRow starts at 0, which is why an unmatched prevName still selects row 0; appending to
		// a list of 3 gives size 4 and newRow 3.
		int newRow = 0;
		if (prevName != null) {
			for (int i = 0; i < getVariables().size();i++) {
				if (getVariables().get(i).getName().equals(prevName)) {
					getVariables().set(i, variable);
					newRow = i;
					break;
				}
			}
		} else {
			getVariables().add(variable);
			newRow = getVariables().size()-1;
		}
		// The table is refreshed before selecting so the row exists in the model, and the size
		// check skips selection when the list is empty. Selecting fires the panel's selection
		// listener, which saves the editor and loads that row's variable.
		variablesTablePanel.update();
		if (newRow < getVariables().size()) {
			variablesTablePanel.table.setRowSelectionInterval(newRow,newRow);
		}
	}
	

/**
 * Table model that reads rows straight from getVariables() instead of its own data vector;
 * update() only tells the table that every row may have changed.
 */
class VariablesTableModel extends DefaultTableModel{
  private static final long serialVersionUID = -8832927789282921100L;

  public VariablesTableModel(){
	super();
  }

  public void update()
  {
    fireTableDataChanged();
  }

  public Object getValueAt(int row, int col)
  {
    // Rows past the end of the list, or holding null, show a single space; column 0 gives the name
    // and column 1 the variable's toString().
    if(getVariables() != null && row < getVariables().size()) {
    	AGVariable variable = getVariables().get(row);
    	if (variable != null) {
		    switch (col) {
		    	case 0: return variable.getName();
		    	case 1: return variable.toString();	
		    }
    	}
    }
    return " ";
  }

  public boolean isCellEditable(int x, int y)
  {
    return false;
  }

  public String getColumnName(int column)
  {
    switch(column)
    {
      case 0:
        return SetVariablesNode.NAME_STR;
      case 1:
        return SetVariablesNode.FORMULA_STR;
      default : return " ";
    }
  }

  /**
   * One column is reported, so the table shows the name column alone.
   */
  public int getColumnCount()
  {
    return 1;
  }

  public int getRowCount()
  {
    // Row count follows the list size, e.g. 3 variables give 3 rows, and is 0 when there is no
    // list.
    if(getVariables() == null) {
      return  0;
    } else
      return  getVariables().size();
  }
}
	class VariablesTablePanel extends JPanel {
		private static final long serialVersionUID = -6453398646252359868L;
		/**
		 * Package-visible so saveVariable can set the selection after a save.
		 */
		AGTable table;
		private VariablesTableModel model = new VariablesTableModel();
		private JButton btnNew	= new JButton("New");
		private JButton btnDelete = new JButton("Delete");
		private VarsInScopeButton btnReuse = new VarsInScopeButton("Add/Reassign...");

		public VariablesTablePanel() {

			setBorder(BorderFactory.createTitledBorder("Variables"));
			table	= new AGTable(model);
			// Single selection lets getSelectedRow name the one variable the edit panel shows.
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	
			setLayout(new BorderLayout());
			add(new JScrollPane(table), BorderLayout.CENTER);

			JPanel btnPanel = new JPanel();
			Packer pack = new Packer(btnPanel);
			pack.add(btnNew).gridx(0).gridy(0).fillx();
			pack.add(btnDelete).gridx(1).gridy(0).fillx();
			pack.add(btnReuse).gridx(0).gridy(1).gridw(2).fillx();
			
			add(btnPanel, BorderLayout.SOUTH);
			btnNew.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Pending edits are saved before the editor is blanked and the selection
					// cleared.
					editVariablePanel.saveCurrentChanges();
					setVariable(null); // blank
					table.clearSelection();
				}
			});
			btnDelete.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Does nothing without a selection; the row index is the list index because
					// the model maps rows one to one onto getVariables().
					int row = table.getSelectedRow();
					if (row < 0) {
						return;
					}
					getVariables().remove(row);
					// The editor is blanked before the selection is cleared; the selection
					// listener fired by the clear sees row -1 and loads nothing.
					setVariable(null);
					table.clearSelection();
					update();
				}
			});
			btnReuse.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// The event comes from a popup menu item forwarded by
					// VarsInScopeButton.actionPerformed, and the item carries the variable name
					// under MENU_KEY. The name is looked up in variablesInScope and that variable
					// appended; the table is refreshed either way.
					Object menuSelection = ((JMenuItem)e.getSource()).getClientProperty(MENU_KEY);
					if (menuSelection instanceof String) {
						// add to table
						AGVariable var = variablesInScope.get(menuSelection);
						getVariables().add(var);
					}
					update();
				}
			});
			
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				
				@Override
				public void valueChanged(ListSelectionEvent e) {
					// Adjusting events are skipped so one selection change triggers one save and
					// load.
					if (!e.getValueIsAdjusting()) {
						try {
							int row = table.getSelectedRow();
							log.debug("selecting row= " + row);
							// The editor's pending changes are saved before it is switched to the
							// new row; a cleared selection (-1) loads nothing.
							editVariablePanel.saveCurrentChanges();
							if(row> -1) setVariable(getVariables().get(row));
						} catch (RuntimeException e2) {
							log.error("",e2);
						}
					}
				}
			});
		}
		public void update() {
			model.update();
		}
		/**
		 * Sizes the WEST region to 150 by 180 pixels.
		 */
		public Dimension getPreferredSize() {
			return new Dimension(150, 180);
		}
	}

/**
 * Button that opens a popup of in-scope variables missing from the table. It registers itself on
 * each menu item and forwards that item's event to its other listeners, skipping popupActivator,
 * so a pick reaches the panel's reuse listener.
 */
class VarsInScopeButton extends JButton implements ActionListener {


	private static final long serialVersionUID = -6005867768830902973L;
	JPopupMenu popupMenu = new JPopupMenu();
	ActionListener popupActivator;
	
	public VarsInScopeButton(String label) {
		super(label);
		popupActivator= new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				configPopup();
				// The popup is rebuilt on each open and shown just below the button, starting at
				// its horizontal centre.
				popupMenu.show(VarsInScopeButton.this, VarsInScopeButton.this.getSize().width/2,
						VarsInScopeButton.this.getSize().height);
			}
		};
		addActionListener(popupActivator);
	}
	void configPopup() {

		// Old items are dropped so the menu matches the current table, and names already in the
		// table are left out: scope {a, b} with table [a] gives one item, b.
		popupMenu.removeAll();
		
		for(String varName: variablesInScope.keySet()) {
			boolean found = false;
			for (AGVariable var : getVariables()) {
				if(varName.equals(var.getName())) {
					found = true;
					break;
				}
			}
			if (!found) { // add a menu for this
				JMenuItem menuItem = new JMenuItem(varName);
				menuItem.putClientProperty(MENU_KEY, varName);
				menuItem.addActionListener(this);
				popupMenu.add(menuItem);
			}
		}
	}
	/**
	 * Overrides the button's own firing: while the popup is hidden a click only opens it and no
	 * other listener is called; while it is visible the event goes to every listener except
	 * popupActivator.
	 */
	public void fireActionPerformed(ActionEvent evt) {
		if (!popupMenu.isVisible()) {
			// on the first click, just show the popup.
			popupActivator.actionPerformed(evt);
		} else {
			// otherwise fire all the other action listeners
			for (ActionListener listener : getActionListeners()) {
				if (!listener.equals(popupActivator)) {
					listener.actionPerformed(evt);
				}
			}
		}

	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		for (ActionListener listener : getActionListeners()) {
			if (!listener.equals(popupActivator)) {
				listener.actionPerformed(evt);
			}
		}	
	}


	
}
}

/*
 * Lets the user pick and order the alert log's fields in a dialog that shows itself as the last
 * step of construction. A tree on the left holds every field on offer, filtered by the search box,
 * and a list on the right holds the chosen fields, seeded from the constructor's list.
 * Double-clicks or the arrow buttons move fields between the two. Only OK hands the list's
 * contents, in their shown order, to the listener; Cancel just closes the dialog.
 */
package com.rentazo.fa.view.alert.log;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.alert.AlertField;
import com.rentazo.fa.data.alert.AlertFieldCollection;
import com.rentazo.fa.data.alert.LogFieldsChangedListener;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.alert.orders.AlertItemsDNDTree;
import com.rentazo.fa.view.oe.acct.SearchPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.miginfocom.swing.MigLayout;

/**
 * choose a column order
 */

public class AlertLogFieldSelectionDialog extends NDialog {
	private LogFieldsChangedListener listener;
	private AlertFieldDNDList<AlertField> selectedList = null;
	private AlertItemsDNDTree<AlertField> allFieldsTree = null;
	/**
	 * Field initializers run before the constructor body, so this flag is already set when init
	 * reads it.
	 */
	private boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();
	private final Icon addIcon = ViewDefaults.getMoveRightImageIcon();
	private final Icon removeIcon = ViewDefaults.getMoveLeftImageIcon();
	private final SearchPanel searchPanel= new SearchPanel();
	
	
	public AlertLogFieldSelectionDialog(final Container parent, final List<AlertField> selectedFieldNames, LogFieldsChangedListener listener) {
		super(parent, "Alert Log Field Selection", Dialog.ModalityType.DOCUMENT_MODAL);
		this.listener = listener;
		init(selectedFieldNames);
	}

	private void init(final List<AlertField> selectedFieldNames) {
		this.selectedList = new AlertFieldDNDList<AlertField>(selectedFieldNames);
		
		  AlertFieldCollection.instance();
		  // Copied into a new list so the addAll and sort below leave the shared static list
		  // unchanged.
		  final List<AlertField> fields = new ArrayList<AlertField>(AlertFieldCollection.GENERAL_LOG_FIELDS);
		  // When market data is disabled, only the general log fields are offered.
		  if(!noMarketData) {
		    fields.addAll(AlertFieldCollection.instance().getAll());
		  }

		  // Sorted by the fields' natural order before the tree groups them.
		  Collections.sort(fields);
		  
		  allFieldsTree = new AlertItemsDNDTree<AlertField>(fields);
		  // Limits the tree to these three top-level groups.
		  allFieldsTree.setAllowedTopLevelGroups("Symbol", "FieldServer", "General");
		  // Discontiguous selection lets several fields from different groups be added in one
		  // step.
		  allFieldsTree.getSelectionModel().setSelectionMode(
		      TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);  
		  
		  allFieldsTree.addMouseListener(new MouseAdapter(){
          public void mouseClicked(MouseEvent e){
            // A count of at least two means triple clicks also add.
            if (e.getClickCount() >= 2){
              addSelectedField();              
            }
          }
        });
		  selectedList.addMouseListener(new MouseAdapter(){
        public void mouseClicked(MouseEvent e){
          if (e.getClickCount() >= 2){
            removeFieldFromSelectedList();              
          }
        }
      });
			
		  searchPanel.addClearActionListener(new ActionListener(){
	    public void actionPerformed(ActionEvent e) {
	      // A null search text clears the tree's filter.
	      allFieldsTree.setSearchText(null, false);
	    }
	  });
	  searchPanel.getTextComponent().addKeyListener(new KeyAdapter() {
	    @Override
		public void keyReleased(KeyEvent e) {
	      // Runs on key release so the text already includes the typed character.
	      allFieldsTree.setSearchText(searchPanel.getTextComponent().getText(), false);	      
	    }	    
	  });
	  
	  JButton addButton = new JButton(addIcon); 
	  addButton.setToolTipText("Add Field");
	  addButton.addActionListener(new AddAction());
	  JButton removeButton = new JButton(removeIcon); 
	  removeButton.setToolTipText("Remove Field");
	  removeButton.addActionListener(new RemoveAction());
	  
	  // layout buttons
	  JPanel buttonPanel = new JPanel(new MigLayout("", "[]", "push[][]push"));
	  buttonPanel.add(addButton, "cell 0 0");
	  buttonPanel.add(removeButton, "cell 0 1");
    
	  // layout main panel
	  JPanel mainPanel = new JPanel();
    // The two list columns grow and fill while the middle button column keeps its natural width;
    // the shared sgx group below keeps both lists the same width.
    mainPanel.setLayout(new MigLayout("","[grow,fill][][grow,fill]","[grow,fill][]"));    
    mainPanel.add(new JScrollPane(allFieldsTree), "cell 0 0, growy, sgx list");    
    mainPanel.add(new JScrollPane(selectedList), "cell 2 0, growy, sgx list");
    mainPanel.add(searchPanel.getComponent(), "cell 0 1, growx");    
    mainPanel.add(buttonPanel, "cell 1 0");
		 	    
    // layout main dialog
		final JPanel panel = createOkCancelButtonPanel(new OKActionListener(), new CancelActionListener());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(panel, BorderLayout.SOUTH);
		setResizable(true);
		setSize(500,400);
		setLocationRelativeTo(getParent());
	    setVisible(true);
	}

	private void addSelectedField() {
	  final List<AlertField> items = new ArrayList<AlertField>();
	  // The tree returns null rather than an empty array when nothing is selected.
	  final TreePath[] paths = allFieldsTree.getSelectionPaths();
	  // nothing selected in the tree
	  if (paths == null) {
	    return;
	  }
	  for(TreePath path : paths) {
	    final Object lastItem = path.getLastPathComponent();
	    // Only leaves that carry an AlertField are added, so a selected group node is skipped;
	    // selecting a group plus one field inside it adds just that field.
	    if (lastItem instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode)lastItem).isLeaf()) {	    
	      final Object nodeItem = ((DefaultMutableTreeNode) lastItem).getUserObject();
	      if (nodeItem instanceof AlertField) {
	        final AlertField field = (AlertField) nodeItem;
	        items.add(field);
	      }
	    }
	  }
	  this.selectedList.addItems(items);
	  if (!items.isEmpty()) {
	    // Selects and scrolls to the last field added so the user sees where the new fields went.
	    this.selectedList.setSelectedValue(items.get(items.size()-1), true);
	  }
	}
	
	private void removeFieldFromSelectedList() {	  
    selectedList.removeSelectedItems();   
    // Clears the selection so no other row is left highlighted after the removal.
    selectedList.clearSelection();
	}	
	
	class AddAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      addSelectedField();
    }
  }
	
	class RemoveAction implements ActionListener {
           public void actionPerformed(ActionEvent e) {
               removeFieldFromSelectedList();
           }
	 }
	 
	class OKActionListener implements ActionListener {
		public void actionPerformed(final ActionEvent e) {
			final List<AlertField> items = new ArrayList<AlertField>();
			// Reads the list model in index order, which is the field order the listener receives.
			for (int i = 0; i < selectedList.getModel().getSize(); i++) {
				items.add(selectedList.getModel().getElementAt(i));
			}
			listener.logFieldsChange(items);
			// The listener is told before the dialog closes.
			dispose();
	    	
		}
	}
	class CancelActionListener implements ActionListener {
		public void actionPerformed(final ActionEvent e) {
			// Closes without calling the listener, so the caller's fields stay as they were.
			dispose();
		}
	}
	
}

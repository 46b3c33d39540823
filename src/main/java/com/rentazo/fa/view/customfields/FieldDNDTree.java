package com.rentazo.fa.view.customfields;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.alert.AlertField;
import com.rentazo.fa.data.alert.AlertFieldCollection;
import com.rentazo.fa.data.analytics.AnalyticsFactory;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.fields.AllOEFields;
import com.rentazo.fa.data.tm.field.CustomTMField;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.qw.FieldTransferable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree of standard fields and custom fields.
 */
public class FieldDNDTree extends JTree {
	private static final long serialVersionUID = 5501126169033460260L;

    /**
     * The resource handler that maps resource strings to languages
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
    		IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    //Top level nodes in the tree
    public static final String DEFAULT_TYPE_NAME = theStringBundle.getString("FieldTree_DefaultType_Name");
    public static final String FILTER_TYPE_NAME = theStringBundle.getString("FieldTree_FilterType_Name");
    public static final String CUSTOM_TYPE_NAME = theStringBundle.getString("FieldTree_CustomType_Name");
    public static final String OPTIONS_TYPE_NAME = theStringBundle.getString("FieldTree_OptionsType_Name");
    public static final String CUSTOMER_TYPE_NAME = theStringBundle.getString("FieldTree_CustomerType_Name");
    public static final String ORDER_AGGREGATE_TYPE_NAME = theStringBundle.getString("FieldTree_OrderAggregateType_Name");
    public static final String IOI_TYPE_NAME = theStringBundle.getString("FieldTree_IoiType_Name");
    public static final String TARGET_TYPE_NAME = theStringBundle.getString("FieldTree_TargetType_Name");
	public static final String ANALYTIC_TYPE_NAME = theStringBundle.getString("FieldTree_AnalyticType_Name");
	public static final String TIME_AND_QUOTES_TYPE_NAME = theStringBundle.getString("FieldTree_TimeAndQuoteType_Name");

    /**
     * These are indexes into defaultFieldTypeNames, so this set holds default, filter, custom,
     * customer and order aggregate.
     */
    static final int[] defaultFieldSet = { 0, 1, 2, 4, 5 };

    /**
     * The array position is the field type id passed in ids. Index 2 (custom), 5 (order aggregate)
     * and 8 (analytic) get special handling in the constructor, and index 8 in the renderer.
     */
    private static final String[] defaultFieldTypeNames =
    {DEFAULT_TYPE_NAME, FILTER_TYPE_NAME, CUSTOM_TYPE_NAME, OPTIONS_TYPE_NAME, CUSTOMER_TYPE_NAME,
    		ORDER_AGGREGATE_TYPE_NAME, IOI_TYPE_NAME, TARGET_TYPE_NAME, ANALYTIC_TYPE_NAME, TIME_AND_QUOTES_TYPE_NAME};

    private static final String ORDER_ENTRY_FIELD_TITLE = theStringBundle.getString("FieldTree_OrderEntryType_Name");
    
    private List<DefaultMutableTreeNode> removedNodes = new ArrayList<DefaultMutableTreeNode>();

    /** Fully populated root for client&custom fields. */
    private DefaultMutableTreeNode rootClientCustomFields = null;
    /** Fully populated root for Alert server fields. */
    private DefaultMutableTreeNode rootAlertServerFields = null;

    /**
     * Constructor
     */
    public FieldDNDTree() {
    }

    /**
     * Constructor
     * @param ids the array of field types to display in this tree
     */
    public FieldDNDTree(int[] ids) {
        setModel(new SearchableTreeModel(new DefaultMutableTreeNode()));
        setRootVisible(false);
        // A single click expands or collapses a node.
        setToggleClickCount(1);
        setShowsRootHandles(true);

        DefaultTreeCellRenderer renderer = new FieldTreeCellRenderer();
        renderer.setClosedIcon(null);
        renderer.setOpenIcon(null);
        renderer.setLeafIcon(null);

        setCellRenderer(renderer);

        // The client root is the model's own root. The alert root is kept apart until
        // setAlertableFieldList swaps it in.
        rootClientCustomFields = (DefaultMutableTreeNode) getModel().getRoot();
        rootClientCustomFields.removeAllChildren();
        rootAlertServerFields = new DefaultMutableTreeNode();
        rootAlertServerFields.removeAllChildren();
        // common comparator for sorted[] and collections
        Comparator<FieldID> byTitle = new FieldIDTitleComparator();
        Comparator<DefaultMutableTreeNode> byNode = new TreeNodeTitleComparator();
        Comparator<AlertField> byName = new AlertFieldNameComparator();

        // load all client side fields. special process analytic fields.
        ArrayList<String> allFieldNames = new ArrayList<String>();
        // Each id must be in 0..9, or the name lookup throws ArrayIndexOutOfBoundsException.
        for (int id : ids) {
            // create a node for field type
            String fieldTypeName = defaultFieldTypeNames[id];
            DefaultMutableTreeNode typeNode = new DefaultMutableTreeNode(fieldTypeName, true);
            typeNode.setAllowsChildren(true);
            // add all the fields of the same type. SORT by title
            FieldID[] allFields = FieldIDList.elements(id);
            // Sorted case-insensitively by title, so child nodes are added in title order.
            Arrays.sort(allFields, byTitle);
            for (FieldID field : allFields) {
                // CustomTMField instances are never shown.
                if (!(field instanceof CustomTMField)) {
            	    String title = field.toString();
            	    if(title != null && !title.isEmpty()) {
            	    	// allFieldNames spans every type in this tree. A title already placed
            	    	// under an earlier id is not repeated, so the order of ids decides which
            	    	// type keeps it.
            	    	if(!allFieldNames.contains(title)) {
                            // The FieldID itself is the user object, so a drag can use it without
                            // a lookup.
                            DefaultMutableTreeNode fieldNode = new DefaultMutableTreeNode(field, true);
                            fieldNode.setAllowsChildren(false);
                            typeNode.add(fieldNode);
                            allFieldNames.add(title);
            	    	}
            	    }
                }
            }

            // 8 is the analytic field type
            if(id == 8) {
            	// Analytic nodes hold only the display name String. A drag resolves it through
            	// FieldIDList.get.
            	Map<Integer, AnalyticsField> analyticFields = AnalyticsFactory.getInstance().getFieldDefinitions(null);
            	if(analyticFields != null) {
            		ArrayList<DefaultMutableTreeNode> analyticNodes = new ArrayList<DefaultMutableTreeNode>();
            		for(AnalyticsField analyticField : analyticFields.values()) {
                	    String title = analyticField.getDisplayName();
                	    if(title != null && !title.isEmpty()) {
                	    	if(!allFieldNames.contains(title)) {
                                DefaultMutableTreeNode fieldNode = new DefaultMutableTreeNode(title, false);
                                fieldNode.setAllowsChildren(false);
                                analyticNodes.add(fieldNode);
                                allFieldNames.add(title);
                	    	}
                	    }
            		}
            		// The map values have no defined order, so the nodes are gathered and sorted
            		// before being added.
            		Collections.sort(analyticNodes, byNode); // SORT by title
                    for(DefaultMutableTreeNode node : analyticNodes) {
                        typeNode.add(node);
                    }
            	}
            }
            // display field type only if it has fields or Analytics/Customs
            if(id == 8 || id == 2 || typeNode.getChildCount() > 0) {
            	rootClientCustomFields.add(typeNode);
            }
            // add OE fields as another field type
            if(id == 5) {
                FieldID[] allOEFields = AllOEFields.getAllOEFields();
                DefaultMutableTreeNode oeTypeNode = new DefaultMutableTreeNode(ORDER_ENTRY_FIELD_TITLE, true);
                oeTypeNode.setAllowsChildren(true);
                // add OE fields. SORT by title
                Arrays.sort(allOEFields, byTitle);
                for(FieldID oeField : allOEFields) {
            	    String title = oeField.getTitle();
            	    if(title != null && !title.isEmpty()) {
            	    	if(!allFieldNames.contains(title)) {
                            DefaultMutableTreeNode node = new DefaultMutableTreeNode(title, false);
                            node.setAllowsChildren(false);
                            oeTypeNode.add(node);
                            allFieldNames.add(title);
            	    	}
                    }
                }
                rootClientCustomFields.add(oeTypeNode);
            }
        }

        // load alert fields. GROUP them by field.getGroup()
        List<AlertField> alertFields = AlertFieldCollection.instance().getAll();
        // A Hashtable rejects null keys, so getGroup must not return null.
        Hashtable<String, List<AlertField>> alertGroups = new Hashtable<String, List<AlertField>>();
        for(AlertField alertField : alertFields) {
            List<AlertField> alertGroup = alertGroups.get(alertField.getGroup());
            if(alertGroup == null) {
                alertGroup = new ArrayList<AlertField>();
                alertGroups.put(alertField.getGroup(), alertGroup);
            }
            alertGroup.add(alertField);
        }

        //Order every field in a group by name and display all fields in the same group
        ArrayList<DefaultMutableTreeNode> typeNodes = new ArrayList<DefaultMutableTreeNode>();
        // keySet order is unspecified, which is why the group nodes are sorted afterwards.
        for(String group : alertGroups.keySet()) {
            // create the parent type node
            DefaultMutableTreeNode typeNode = new DefaultMutableTreeNode(group, true);

            // SORT by name
            List<AlertField> groupFields = alertGroups.get(group);
            Collections.sort(groupFields, byName);
            typeNodes.add(typeNode);

            // add group fields 
            for(AlertField groupField : groupFields) {
                DefaultMutableTreeNode fieldNode = new DefaultMutableTreeNode(groupField, true);
                fieldNode.setAllowsChildren(false);
                typeNode.add(fieldNode);
            }
        }

        // add all alert server types after sorting by group
        Collections.sort(typeNodes, byNode);
        for(DefaultMutableTreeNode typeNode : typeNodes) {
            rootAlertServerFields.add(typeNode);
        }

        // set full model for text search
        TreeModel model = getModel();
        // The full client tree is saved so search filtering can be undone later; reload refreshes
        // the display.
        if (model instanceof SearchableTreeModel) {
            ((SearchableTreeModel) model).saveFullRoot(rootClientCustomFields);
            ((SearchableTreeModel) model).reload();
        }

        // max of 1 selection
        DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
        // Only one selection is allowed, and createTransferable reads only the single selection
        // path.
        selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setSelectionModel(selectionModel);

        // Drag out only; the handler accepts no imports.
        setDragEnabled(true);
        FieldItemTransferHandler transferHandler = new FieldItemTransferHandler();
        setTransferHandler(transferHandler);

    }

    /**
     * Set the list of fields you wish to view.  Either the list of AlertableFields, or the list of All
     * customizable fields.  Reset the tree from the full tree saved.
     *
     * @param alertableList false=show client fields; true=show server fields
     */
    public void setAlertableFieldList(boolean alertableList) {
        setAlertableFieldList(alertableList, "");
    }

    /**
     * Set the list of fields you wish to view.  Either the list of AlertableFields, or the list of All
     * customizable fields.  Reset the tree from the full tree saved.
     *
     * @param alertableList flag to figure out what fields to display
     * @param searchText    previous search text. To avoid reloading again
     */
    public void setAlertableFieldList(boolean alertableList, String searchText) {
        SearchableTreeModel model = (SearchableTreeModel) getModel();

        // The alert branch neither clears nor reapplies search text.
        if(alertableList) {
            model.setRoot(rootAlertServerFields);
            model.saveFullRoot(rootAlertServerFields);
            model.reload();
        } else {
			//reset search filter to make sure both lists are sync'd properly
			setSearchText("", false);

            model.setRoot(rootClientCustomFields);
            model.saveFullRoot(rootClientCustomFields);
			//reapply the existing search filter to keep both lists sync'd
			setSearchText(searchText, false);
            model.reload();
        }
    }

    /**
     * Filter tree fields by text.
     *
     * @param text text to match in tree process
     */
    public void setSearchText(String text) {
        // Case is checked by default.
        setSearchText(text, true);
    }

    /**
     * Filter tree fields by text.
     *
     * @param text      text to match in tree process
     * @param checkCase flag to use the text given as is
     */
    public void setSearchText(String text, boolean checkCase) {
        TreeModel model = getModel();

        if(model instanceof SearchableTreeModel) {
            ((SearchableTreeModel) model).setSearchText(text, checkCase);

			// expand all nodes when the fields fit in the visible rows
			if (getFieldCount() <= getVisibleRowCount()) {
				expandAll();			
			}
        }
    }

    /**
     * Count of fields shown in tree. Conidering 2 levels: type and category fields.
     *
     * @return field total
     */
    public int getFieldCount() {
        // Only second-level nodes are counted. With 3 types and 11 fields, expanding shows 14 rows
        // although the count is 11.
        int count = 0;

        // go thru each field type and add child count of each types childNodes
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
        for(int i = 0; i < root.getChildCount(); i++) {
            TreeNode node = root.getChildAt(i);
            count += node.getChildCount();
        }

        return count;
    }

    /**
     * Expand all tree nodes
     */
    public void expandAll() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();

        // Going backwards keeps the remaining indexes valid. Expanding row i adds rows after it,
        // and the top-level rows before it stay at 0..i-1 while the root is hidden.
        for(int i = root.getChildCount() - 1; i >= 0; i--) {
            expandRow(i);
        }
    }

    /**
     * The TransferHandler that keeps track of the field being dragged.
     */
    public class FieldItemTransferHandler extends TransferHandler {
		private static final long serialVersionUID = 276441258776224040L;
    	/** Saved transferable for transfer process. */
        private FieldTransferable transferable = null;

        /**
         * Create a Transferable to use as the source for a data transfer.
         *
         * @param component The component holding the data to be transfered.
         * @return the representation of the data to be transfered.
         */
        protected Transferable createTransferable(JComponent component) {
            // Cleared first so a failed lookup returns null and no drag starts.
            transferable = null;

            if(component instanceof JTree) {
                JTree source = (JTree) component;

                TreePath treePath = source.getSelectionPath();
                Object treeNode = treePath.getLastPathComponent();

                //fields are only saved on 1st level under header
                if(treeNode instanceof DefaultMutableTreeNode) {
                    Object value = ((DefaultMutableTreeNode) treeNode).getUserObject();

                    FieldID field = null;
                    // A FieldID user object is used directly, and a String title is resolved by
                    // FieldIDList.get. Any other user object gives no transfer.
                    if(value instanceof FieldID) {
                        field = (FieldID) value;
                    } else if(value instanceof String) {
                        field = FieldIDList.get((String) value);
                    }

                    if(field != null) {
                        Object[] values = new Object[]{field};

                        // This tree is passed as the source, with a one-element array.
                        transferable = new FieldTransferable(FieldDNDTree.this, values);
                    }
                }
            }
            return transferable;
        }

        /**
         * Determine the type of transfer actions that are supported by the source.
         *
         * @param component the component holding the data to be transfered.
         * @return a bitwise-OR of all source actions that are supported.
         */
        public int getSourceActions(JComponent component) {
            return DnDConstants.ACTION_COPY_OR_MOVE;
        }

        /**
         * Importing data into this tree is not supported.
         *
         * @param support The transference envronment as available to the Transfer handler.
         * @return always false.
         */
        public boolean importData(TransferSupport support) {
            return false;
        }

        /**
         * Determine the whether the transfer handler can import; only drops are accepted.
         *
         * @param support The transference envronment as available to the Transfer handler.
         * @return true or false, depending on the supportability of the transference.
         * @see #importData
         */
        public boolean canImport(TransferSupport support) {
            // Any drop passes this check, but importData always returns false, so a drop changes
            // nothing.
            return support.isDrop();
        }
    }

    /** Renders special behavior for tree node cells. */
    private class FieldTreeCellRenderer extends DefaultTreeCellRenderer {
        /**
         * Configures the renderer based on the passed-in components. The value is set from messaging the tree with <I>convertValueToText</I>, which
         * ultimately invokes <I>toString</I> on <I>value</I>. The foreground color is set based on the selection and the icon is set based on the leaf and
         * expanded parameters.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;

            //show an empty analytic type node unselected and grayed out
            if(node.getAllowsChildren() && node.getChildCount()==0){
                Object nodeValue = node.getUserObject();
                if(nodeValue instanceof String && defaultFieldTypeNames[8].equals((String)nodeValue)){
                    // DefaultTreeCellRenderer resets the enabled state from the tree on each call,
                    // so disabling after it affects only this cell.
                    super.getTreeCellRendererComponent(tree, value, false, expanded, leaf, row, hasFocus);
                    setEnabled(false);
                }else{
                    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                }
            }
            else{ //otherwise use the standard rendering
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            }

            return this;
        }

        /**
         * Change the string value of the cur field.
         *
         * @param value the string value to use,
         */
        public void setText(String value) {
            // fill in the system currency where the text has a placeholder for it
            if(value != null) {
                String currency = OEFieldPrice.getSystemCurrency();
                // For example, with currency "USD", "Price ({})" becomes "Price (USD)". replace
                // substitutes every "{}" in the text.
                if(value.contains("({})")) {
                    value = value.replace("{}", currency);
                } else if(value.contains("({0})")) {
                    // MessageFormat also treats single quotes and other braces in the text as
                    // pattern syntax.
                    value = MessageFormat.format(value, currency);
                }
            }
            super.setText(value);
        }
    }

    /** Compares two alert fields by name; null sorts first. */
    private class AlertFieldNameComparator implements Comparator<AlertField> {
        /**
         * A null field sorts before a non-null one, and two nulls compare equal.
         */
        public int compare(AlertField o1, AlertField o2) {
            int compareTo = 0;
            if(o1 != null && o2 != null) {
                compareTo = o1.getName().compareToIgnoreCase(o2.getName());
            } else if(o1 != null && o2 == null) {
                compareTo = 1;
            } else if(o2 != null && o1 == null) {
                compareTo = -1;
            }
            return compareTo;
        }
    }
    /** Compares two field IDs by title; null sorts first. */
    private class FieldIDTitleComparator implements Comparator<FieldID> {
        public int compare(FieldID o1, FieldID o2) {
            int compareTo = 0;
            if(o1 != null && o2 != null) {
                compareTo = o1.getTitle().compareToIgnoreCase(o2.getTitle());
            } else if(o1 != null && o2 == null) {
                compareTo = 1;
            } else if(o2 != null && o1 == null) {
                compareTo = -1;
            }
            return compareTo;
        }
    }
    /** Compares two tree nodes by their String user objects; null sorts first. */
    private class TreeNodeTitleComparator implements Comparator<DefaultMutableTreeNode> {
    	public int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2) {
    		int compareTo = 0;
    		if(o1 != null && o2 != null) {
    			Object o1Obj = o1.getUserObject();
    			Object o2Obj = o2.getUserObject();
    			// Nodes whose user objects are not both Strings compare equal, so the stable
    			// Collections.sort keeps their relative order.
    			if(o1Obj instanceof String && o2Obj instanceof String) {
	    			String o1Str = (String)o1Obj;
	    			String o2Str = (String)o2Obj;
	    			compareTo = o1Str.compareToIgnoreCase(o2Str);
    			}
    		} else if(o1 != null && o2 == null) {
    			compareTo = 1;
    		} else if(o2 != null && o1 == null) {
    			compareTo = -1;
    		}
    		return compareTo;
    	}
    }
}

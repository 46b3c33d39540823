package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.algoGenetics.FlexData;
import com.rentazo.fa.data.algoGenetics.FlexPropertyData;
import com.rentazo.fa.data.oe.OEDestinationExtraInfo;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoMapping;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.fa.view.algoGenetics.AGTable;
import com.rentazo.fa.view.algoGenetics.AGView;
import com.rentazo.fa.view.algoGenetics.FlexTimePanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * This class renders the table of algo properties in the FlexDefineTableModel
 */
public class FlexDefineTablePanel extends JPanel {
    private static final long serialVersionUID = -9199027644782717056L;  
	
	protected static final ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);
    
    protected static final String ALGO_NAME_LABEL = stringBundle.getString("AGFlex_AlgoName");
	protected static final String BASE_ALGO_LABEL = stringBundle.getString("AGFlex_BaseAlgo");
    protected static final String SAVE_LABEL = stringBundle.getString("AGFlex_Save");

	protected static final String NO_NAME_TITLE = stringBundle.getString("AGFlex_MissingNameTitle");
	protected static final String NO_NAME_MSG = stringBundle.getString("AGFlex_MissingNameMsg");
	
	public static final String DASH = "-";
	public static final String ALGO_NAME = "algo.name";
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String WHEN = "WHEN"; // for indicating dependent param 
	public static final String INDENT = "    ";
	
	private boolean myStyle = true;  // If true, render the new default values with the default label renderer
	
	protected JTextField txtName = null;
	protected JButton button = null; // Save button
	protected JComboBox cboBaseAlgo;            // List of base algo values from the JPMS-FLEX extra_info values
	protected AGTable table;
	protected FlexDefineTableModel model;
	private FlexNode flexNode = null; // needed if I have to do a Save operation based on parent panel
	private AGView agView = null; // if we're opening from the AGView (via AlgoTool) - allows us change new algo appearance	
	private boolean isNewAlgo = false; // true if we're creating a new Algo
    private boolean isBlockListeners = false;
	
	public FlexDefineTablePanel() {
		this(null,null,null);
	}
	
	/**
	 * This option launches from a FlexAlgo node based on the algo name
	 * 
	 * @param algoName
	 * @param flexNode
	 * @param agView
	 */
	public FlexDefineTablePanel(String algoName,FlexNode flexNode, AGView agView) {
		this.flexNode = flexNode;
		this.agView = agView;
		Vector<String> baseAlgos = getBaseAlgos(); // Algo names from the OE destination extra info
		JPanel northPanel; // for algo name and base algo combobox
		northPanel = new JPanel(new GridLayout(2,3));

		String tmpName = algoName;
		// The "new" entry name gives a blank, editable name field. An existing algo keeps its name
		// read only, so a save writes back under the same setting name.
		if (AGModel.NEW_FLEX_DISPLAY_STRING.equals(tmpName)) {
			tmpName = null;
			isNewAlgo = true;
		}
		txtName = new JTextField(tmpName);
		txtName.setEditable(isNewAlgo);
		
		cboBaseAlgo = new JComboBox(new DefaultComboBoxModel(baseAlgos));
		// Every selection change rebuilds the rows from the chosen base algo's extra info, which
		// drops any edits to the new defaults. The listener is attached after the combo model has
		// picked its first item, so it does not fire before the model exists.
		cboBaseAlgo.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e){
				loadModel(model);
			}
		});
		
		button = new JButton();
		cboBaseAlgo.setEnabled(true);
		button.setText(SAVE_LABEL);
			// button enabled if there are any base algos to choose from
		button.setEnabled(baseAlgos.size() > 0);
		// With a FlexNode the table is reloaded from the saved setting right after the save, and
		// the base algo combo is then disabled.
		button.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (FlexDefineTablePanel.this.flexNode == null) {  
						saveAlgo();
					} else {
							// Perform save, then reload the Table with the new settings 
						saveAlgo();
						loadAlgo(txtName.getText());
						cboBaseAlgo.setEnabled(false);
					}
				}
			}
		);
		
		northPanel.add( new JLabel(ALGO_NAME_LABEL) );
		northPanel.add( txtName );
		northPanel.add( button );
		northPanel.add( new JLabel(BASE_ALGO_LABEL) );
		northPanel.add( cboBaseAlgo );
		
            // add the table with our custom model
        model = new FlexDefineTableModel();
        // Must follow the combo setup, because loadModel reads the combo's current selection.
        loadModel(model);

        table = new AGTable(model);
            // Use the Font of the panel for the header
        JTableHeader header = table.getTableHeader();
        final TableCellRenderer headerRenderer = header.getDefaultRenderer();
        // Wraps the look-and-feel header renderer only to apply the panel font; everything else it
        // draws is kept.
        header.setDefaultRenderer( new TableCellRenderer() {
            public Component getTableCellRendererComponent( JTable table,
                                                            Object value,
                                                            boolean isSelected,
                                                            boolean hasFocus,
                                                            int row,
                                                            int column ) {
                Component comp = headerRenderer.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
                comp.setFont( getFont() );
                return comp;
            }
        } );
        table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        table.setBackground( this.getBackground() ); // make sure that the table is not the white opaque wrong color.
            // Use FlexDefineTableCellRenderer to change the background color for non-editable cells
        FlexDefineTableCellRenderer cellRenderer = new FlexDefineTableCellRenderer(this.getBackground());
        for ( int i = 0; i < table.getColumnModel().getColumnCount(); i++ ) {
            table.getColumnModel().getColumn(i).setCellRenderer( cellRenderer );
        }
        // Column 2 holds the Boolean display flag and column 3 the FlexPropertyData new default.
        // These indexes must match FlexDefineTableModel's column order. This replaces the shared
        // renderer set in the loop for column 2.
        TableColumn displayColumn = table.getColumnModel().getColumn(2);
        displayColumn.setCellEditor(new CheckBoxCellEditor());
        displayColumn.setCellRenderer(new CheckBoxCellRenderer());
        TableColumn newDefaultColumn = table.getColumnModel().getColumn(3);
        newDefaultColumn.setCellEditor(new FlexDefineTableCellEditor());

		JPanel centerPanel = new JPanel(new GridLayout(1,1,3,3)); // add border to the table
		centerPanel.add( new JScrollPane(table) );
		this.setLayout( new BorderLayout() );
		this.add( northPanel, BorderLayout.NORTH );
		this.add( centerPanel, BorderLayout.CENTER );
		this.setBorder(BorderFactory.createEtchedBorder());
        table.setSurrendersFocusOnKeystroke( true );
		
		setColumnWidths();
        
        // add a focus listener to cancel CellEditing when the panel looses focus to other panel/dialog
		this.addFocusListener( new FocusAdapter() {
            public void focusLost( FocusEvent evt ) {
                FlexDefineTablePanel.this.closeEditor();
            }
        } );
		
		// If we're opening an existing algo template, show its items
		if (tmpName != null && tmpName.length() > 0) {
			loadAlgo(tmpName);
		}
	}

	/**
	 * Returns list of Flexalgos (could be more than one destination) defined in the OESetting file
	 * but only if there is an extra_info defining its base algo
	 * @return Vector<String> list of Flexalgos
	 */
	public static Vector<String> getBaseAlgos() {
		Vector<String> baseAlgos = new Vector<String>();
		
		OEDestinationExtraInfoMapping mapping = OEServerConnection.getOEDestinationExtraInfoMapping();
		Map<String, OEDestinationExtraInfo> map = mapping.getMapping();
		for (OEDestinationExtraInfo info : map.values()) {
			if ( !info.isEmpty() ) {
				String dest = info.getDestination();
				if ( "JPMS-FLEX".equals(dest) ) {
					String exDest = info.getExDestination();
					baseAlgos.add(exDest);
				}
			}
		}
		Collections.sort(baseAlgos);
		return baseAlgos;
	}

     /**
      * Parses the parent param ID from the display options
      * 
      * @param displayOptions display options of a dependent param, starting with WHEN
      * @return the parent param ID, or -1 if this is not a dependent param
      */
     public static int getParentParamID(String displayOptions) {
    	 int parentParamID = -1;
    	 if ( displayOptions != null && displayOptions.toUpperCase().startsWith(WHEN) ) {
    	        // Parse out the parent ID, which precedes the '='
    		int idIndex = WHEN.length() + 1; // starting index of ID
    		int eqIndex = displayOptions.indexOf('=');
    		String idStr = displayOptions.substring(idIndex,eqIndex); // id before '='
    		parentParamID = Integer.parseInt(idStr);
    	 }
 		return parentParamID;		
     }
	
     /**
      * Parses the list of accepted parent values from the display options
      * 
      * @param displayOptions display options of a dependent param, starting with WHEN
      * @return Vector<String> accepted parent values (empty if this is not a dependent param)
      */
     public static Vector<String> getParentConditionList(String displayOptions) {
 		Vector<String> parentConditionList = new Vector<String>(); // list of accepted dependent condition values 
    	 if ( displayOptions != null && displayOptions.toUpperCase().startsWith(WHEN) ) {
	     		// Parse out the list of accepted values from the comma-delimited displayOptions 
    		int eqIndex = displayOptions.indexOf('=');
    		String remaining = displayOptions.substring(eqIndex + 1); // text after the '='
    		int commaIndex;
    		do {
        		commaIndex = remaining.indexOf(',');
        		String condition = remaining;
        		if (commaIndex > 0) {
        			condition = remaining.substring(0,commaIndex); // 1st value
        			remaining = remaining.substring(commaIndex + 1); // remainder of values
        		}
        		parentConditionList.add(condition);
    		} while (commaIndex > 0);
    	 }
		return parentConditionList;
     }
	
	/**
	 * Loads the table with the parameters of the selected base algo.
	 *  
	 */
     protected void loadModel(FlexDefineTableModel model) {
        // Cancel first so an open editor can't write a value into a row that clear() removes.
        closeEditor();
 		model.clear();
 		
			// Get the currently selected item in the base destinations combobox
		String exDestinationString = (String)cboBaseAlgo.getSelectedItem();
		OEDestinationExtraInfoMapping mapping = OEServerConnection.getOEDestinationExtraInfoMapping();
		if (mapping != null) {
			OEDestinationExtraInfo info = mapping.getInfo("JPMS-FLEX", exDestinationString);
			if (info != null && !info.isEmpty()) {
				Iterator<OEDestinationExtraInfoEntry> iterator = info.entries();
				while(iterator.hasNext()) {
					Vector<String> optionList = new Vector<String>();
					OEDestinationExtraInfoEntry entry = iterator.next();
					String paramName = entry.getTitle();
					int paramID = entry.getExDestTagID();
					String displayOptions = entry.getDisplayOptions(); // holds the parent param ID if this is a dependent field
					int parentParamID = getParentParamID(displayOptions); // return -1 for non-dependent field
					Vector<String> parentConditionList = null; // dependent param condition list (leaves null otherwise)
					if (parentParamID >= 0) {
						parentConditionList = getParentConditionList(displayOptions);
					}
				        // Set a default value based on the entry type
					String value = "";
                    int type = entry.getType();
					int editorType = 1; // text field; overwritten if combo values distinguish this as a combo. 
					// entries of type 6 are not listed
					if (type != 6) {
						switch (type) {
							case 1: value = "0"; break;
							case 4: value = ""; break;
							case 3: value = "0.0"; break;
							case 7: value = "0.00"; break;
							// Date/time params whose title starts with END (any case) default to
							// "Close"; all others default to "Now".
							case 2:
							case 5: 
								editorType = 3; // date/time
								if ( paramName.toUpperCase().startsWith("END") ) value = "Close";
								else value = "Now";
								break;
							default:
								break;
						}
						
							// This section handles if there is a combo listed in values
						String[] options = entry.getOptions();
						if ( options != null && options.length > 0) {
							value = options[0];
							editorType = 2; // combo display option does exist.
							for (String option : options) {
								optionList.addElement(option);
							}
						}
				            // FPD brings all the field values together
						FlexPropertyData fpd = new FlexPropertyData(editorType,value,optionList);
						fpd.setParamName(paramName);
						fpd.setParamID(paramID);
						fpd.setParentParamID(parentParamID);
				        if (parentParamID >= 0) {
				        	fpd.setParentConditionVector(parentConditionList);
				        }
						// The new-default column starts equal to the base default, and the display
						// flag starts true.
						FlexDefineTableRow row = new FlexDefineTableRow(paramName, value, true, fpd);
						model.addRow(row);
					}
				}
			}
		}
	}
    
    /**
     * Set the widths for the columns of my table
     */
    protected void setColumnWidths() {
        // Widths are in pixels, and each column is capped a little above its preferred width.
        TableColumn tc = table.getColumn(FlexDefineTableModel.PARAMETER_NAME_COLUMN_NAME);
        if(tc != null){
            tc.setPreferredWidth(450);
            tc.setMaxWidth(500);
        }
        tc = table.getColumn(FlexDefineTableModel.BASE_DEFAULT_COLUMN_NAME);
        if(tc != null){
            tc.setPreferredWidth(250);
            tc.setMaxWidth(300);
        }
        tc = table.getColumn(FlexDefineTableModel.DISPLAY_COLUMN_NAME);
        if(tc != null){
            tc.setPreferredWidth(150);
            tc.setMaxWidth(200);
        }
        tc = table.getColumn(FlexDefineTableModel.NEW_DEFAULT_COLUMN_NAME);
        if(tc != null){
            tc.setPreferredWidth(500);
            tc.setMaxWidth(550);
        }
    }

    /**
     * Cancels any cell editing still in progress
     */
	public void closeEditor() {
		if(table != null && table.getCellEditor() != null){
		    table.getCellEditor().cancelCellEditing();
		}
	}
	
	/**
	 * Fixed size, independent of content; the scroll pane handles longer tables.
	 */
	public Dimension getPreferredSize() {
		Dimension d = new Dimension ();
		d.width = 450;
		d.height = 200;
		return d;
	}
    
    public boolean isBlockListeners() {
        return isBlockListeners;
    }

    public void blockListeners() {
        isBlockListeners = true;
    }

    public void unblockListeners() {
        isBlockListeners = false;
    }

	public void close() {
	}

    /**
     * The setting name is FLEX_DISPLAY_STRING + "-" + algoName, the same form saveAlgo writes.
     * Selecting the saved base algo fires the combo's listener, which runs loadModel. The rows are
     * therefore first reset to that base algo's defaults, and the saved values are then laid over
     * them. Params missing from the saved setting keep their base defaults. Saved params the base
     * algo no longer offers are ignored.
     */
    protected void loadAlgo(String algoName) {
        DataSource userData = UserData.getMasterUser();
        if(userData != null) {
    		String tmpName = AGModel.FLEX_DISPLAY_STRING + DASH + algoName;
    		HashMap<String,FlexPropertyData> flexData = new HashMap<String,FlexPropertyData>();
    		String baseAlgoName = FlexData.setFlexData(tmpName,flexData);
    		cboBaseAlgo.setSelectedItem(baseAlgoName);
       
            int numRows = model.getRowCount();
            for (int i = numRows - 1; 0 <= i; i--) {
                String paramName = (String)model.getValueAt(i,0);
                FlexPropertyData baseFpd = (FlexPropertyData)model.getValueAt(i,3);
                // Saved values are keyed by param name, so renaming a param in the base algo loses
                // its saved value.
                FlexPropertyData customFpd = flexData.get(paramName); // custom values, if any, from the saved algo
                if(customFpd!=null) {
                    boolean isDisplay = customFpd.isDisplay();
                    model.setValueAt(isDisplay, i, 2);
                        // Set default value of this field
                    if (customFpd!= null) {
                        switch(customFpd.getDataType()){
                            case 0: // boolean
                                boolean bValue = ((Boolean)customFpd.getData()).booleanValue();
                                baseFpd.setData(bValue ? TRUE : FALSE);
                                break;
                            default:
                                String customValue = customFpd.getData().toString();
                                baseFpd.setData(customValue);
                        }
                    }
                }
            }
        }
    }
	
	/**
	 * Save my algo to the master user's settings.
	 */
	protected void saveAlgo() {
        // stopCellEditing commits the open edit into the row's FlexPropertyData before the rows
        // are read.
        if(table.getCellEditor() != null) {
                // if we're still editing the cell, stop editing so we get the value
            table.getCellEditor().stopCellEditing();
        } 
        DataSource userData = UserData.getMasterUser();
        if(userData != null) {
            if (txtName.getText().length() == 0) {
            	JOptionPane.showMessageDialog(this, NO_NAME_MSG, NO_NAME_TITLE, JOptionPane.ERROR_MESSAGE);
            } else {
        		String newAlgoName = AGModel.FLEX_DISPLAY_STRING + DASH + txtName.getText();
    			// For two rows the setting holds algo.name, base.algo and num.params=2. It then
    			// holds p0.name, p0.display, p0.data.type and p0.default, and the same four keys
    			// for p1. loadAlgo reads it back through FlexData.setFlexData under the same name.
    			SettingsData sd = new SettingsData(19, newAlgoName);
    			sd.put(ALGO_NAME, newAlgoName);
    			sd.put("base.algo", cboBaseAlgo.getSelectedItem().toString());
                int numRows = model.getRowCount();
                sd.putInt("num.params", numRows);
                
                for (int i = 0; i < numRows; i++) {
					sd.put( "p" + i + ".name", model.getValueAt(i, 0).toString() );
					sd.putBoolean( "p" + i + ".display", ((Boolean)model.getValueAt(i, 2)).booleanValue() );
    				Object value = model.getValueAt(i,3);
    				int dataType = ((FlexPropertyData)value).getDataType();
					sd.putInt("p" + i + ".data.type", dataType );
   					switch(dataType) {
   						// A Boolean default is saved as true only when the data equals the string
   						// "true".
   						case 0: sd.putBoolean("p" + i + ".default", TRUE.equals(((FlexPropertyData)value).getData())); break;
   						default: sd.put("p" + i + ".default", ((FlexPropertyData)value).getData().toString() );
   					}
                }
				StringOut.println("Saving Flex Algo: ");            
                StringOut.println(sd);
                userData.saveSetting(sd);
					// Add the name to the list of registered Flex algos
				AGModel.addFlexAlgoName(newAlgoName);
				// The new template goes to the palette of the AGView if one was given, otherwise
				// to the FlexNode's diagram. One of the two must be set when creating a new algo.
				if (isNewAlgo) { 	// New Flex palette algo - add it to the palette and display it
					if (agView != null) {
						agView.getEditor().getDiagramPanel().getPalettePanel().addFlex(null,newAlgoName);
					} else {
						flexNode.getVertexObject().getDiagramPanel().getPalettePanel().addFlex(null,newAlgoName);
					}
				}
        	}
		}
	}


    /**
     * Get the parent param for this param
     * @param param
     * @return parent FlexPropertyData
     */
    protected FlexPropertyData getParentParam(FlexPropertyData param){
        FlexPropertyData parentParam = null;
        for(int i = 0; i < model.getRowCount(); i++){
            FlexPropertyData fpd = (FlexPropertyData)model.getValueAt(i,3);
            if(fpd.getParamID() == param.getParentParamID()){
                parentParam = fpd;
                break;
            }
        }
        return parentParam;
    }
    
    /**
     * Based on the parent param's value, should the cell be enabled?
     * @param param
     * @return boolean
     */
    protected boolean isParamEnabled(FlexPropertyData param){
    	boolean enabled = true;
        FlexPropertyData parentParam = getParentParam(param);
        Vector<String> parentConditionVector = param.getParentConditionVector();
        if (parentParam != null && parentConditionVector != null) { 
      		if (!parentConditionVector.contains(parentParam.getData().toString())) {
      			enabled = false;
      		}
   		}
    	return enabled;
    }

    /**
     * Check box editor for the display column
     */
    private static class CheckBoxCellEditor extends DefaultCellEditor implements ItemListener {

        private JCheckBox checkBox = null;

        public CheckBoxCellEditor() {
            super(new JCheckBox());
            checkBox = (JCheckBox)super.getComponent();
        }

        public Object getCellEditorValue() {
            return checkBox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
        }

        /**
         * @see javax.swing.DefaultCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
         */
        public Component getTableCellEditorComponent( JTable table,
                                                      Object value,
                                                      boolean isSelected,
                                                      int row,
                                                      int column ) {
            // Editing can start from a click on a row that isn't selected yet. Selecting it here
            // keeps the selection and the edited cell in step, and the editor then takes the
            // selection background.
            if ( !isSelected ) {
                    //force selection of the row
                table.setRowSelectionInterval(row, row);
                table.setColumnSelectionInterval(column, column);
            }
            
            checkBox = (JCheckBox)super.getTableCellEditorComponent( table, value, isSelected, row, column );
            checkBox.setBackground(table.getSelectionBackground());
            return checkBox;
        }

        /**
         * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
         */
        public void itemStateChanged( ItemEvent e ) {
            fireEditingStopped();
        }
    }

    /**
     * This class implements the TableCellEditor for the new default column of the FlexDefineTableModel 
     */
    protected class FlexDefineTableCellEditor extends AbstractCellEditor implements TableCellEditor {
        private Object value;
        private Component comp;
        
        FlexDefineTableCellEditor(){
        }
        
        /**
         * An unknown data type leaves the data untouched.
         */
        public Object getCellEditorValue(){                
            if(value instanceof FlexPropertyData){
                switch(((FlexPropertyData)value).getDataType()){
                    // Boolean data is stored as the string "true" or "false".
                    case 0: // boolean
                        ((FlexPropertyData)value).setData(((JCheckBox)comp).isSelected()? "true":"false");
                        break;
                    case 1: // text field
                        ((FlexPropertyData)value).setData(((JTextField)comp).getText());
                        break;
                    case 2: // combo
                        ((FlexPropertyData)value).setData(((JComboBox)comp).getSelectedItem());
                        break;
                    case 3: // date/time
                        ((FlexPropertyData)value).setData(((FlexTimePanel)comp).getTime());
                        break;
                }
            }
            return value;
        }
        
        public Component getTableCellEditorComponent(JTable table, Object value, 
                boolean isSelected, int row, int column){
            this.value = value;
            comp = null;
            if(value instanceof FlexPropertyData){
                switch(((FlexPropertyData)value).getDataType()){
    	            case 0: // boolean
                        // Checkbox and combo edits commit on the first change and refresh the
                        // whole table. Rows that depend on this param then re-render with their
                        // new enabled state.
                        comp = new JCheckBox();
           				((JCheckBox)comp).setSelected(TRUE.equals(((FlexPropertyData)value).getData()));
						((JCheckBox)comp).addActionListener( new ActionListener() {
								public void actionPerformed(ActionEvent e) {
								    stopCellEditing(); // stop the cell editing
								    model.fireTableDataChanged();
								}
							}
						);
		                break;
    	            case 1: // text field
                        comp = new JTextField(((FlexPropertyData)value).getData().toString());
                        break;
    	            case 2: // combo
						comp = new JComboBox(((FlexPropertyData)value).getDataVector());
                        ((JComboBox)comp).setSelectedItem(((FlexPropertyData)value).getData());
                        ((JComboBox)comp).addActionListener( new ActionListener() {
			                public void actionPerformed(ActionEvent e) {
	                            stopCellEditing(); // stop the cell editing
	                            // Adjacent field model - selected value determines whether disabled or enabled
								model.fireTableDataChanged();
			                }
			                }
		                );
						break;
		            case 3: // date/time
						comp = new FlexTimePanel(((FlexPropertyData)value).getData().toString());
						break;
                }
                comp.setFont( getFont() );
            }
            return comp;
        }
    }

    /**
     * This class implements the TableCellRenderer for the display column of the FlexDefineTableModel 
     */
	protected class CheckBoxCellRenderer extends JCheckBox implements TableCellRenderer{
        
        public CheckBoxCellRenderer(){
	    }
        
	    public void revalidate(){
	        return;
	    }
	    
	    protected void firePropertyChange( String propertyName, Object oldValue, Object newValue ){
	        return;
	    }

	    public void firePropertyChange( String propertyName, boolean oldValue, boolean newValue ){
	        return;
	    }

	    public void validate(){
	        return;
	    }
	    
	    @Override
        public Component getTableCellRendererComponent( JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int rowIndex,
                                                       int columnIndex ) {

	        // Reset on each call because one instance draws every row.
	        setEnabled(true);
	        if(value instanceof Boolean){
                    FlexPropertyData fpd = (FlexPropertyData)FlexDefineTablePanel.this.model.getValueAt( rowIndex,3);
					// A dependent param always shows its parent row's display flag, greyed out.
					// The renderer also writes that flag into the row, so painting changes the
					// model.
					if (fpd.getParentParamID() >= 0) {
						FlexPropertyData parentParam = getParentParam(fpd);
						if (parentParam != null) {
							FlexDefineTableRow row = FlexDefineTablePanel.this.model.getRow(rowIndex);
							int parentRowIndex = FlexDefineTablePanel.this.model.getParentRowIndex(row);
							Boolean parentDisplayValue = (Boolean)FlexDefineTablePanel.this.model.getValueAt(parentRowIndex,2);
		                            	// Adopt parent's display value and disable display checkbox
		                        row.setDisplayedParameter(parentDisplayValue);
		                    	setSelected(parentDisplayValue);
		                    		// gray out the display option to signify value not available
		                    	setEnabled(false);
						} else {
							setSelected(((Boolean)value).booleanValue());
						}
                    } else {
    	            	setSelected(((Boolean)value).booleanValue());
    				}
	        }
	        
	        // Unselected editable cells are white; other unselected cells take the table
	        // background.
	        if(isSelected){
	            setBackground(table.getSelectionBackground());
	        } else {
	            if(table.isCellEditable(rowIndex, columnIndex)){
	                setBackground(Color.WHITE);
	            } else {
	                setBackground(table.getBackground());
	            }
	        }

	        return this;
	    }
	};

    /**
     * This class renders the table cells, changing the background color to match the panel
     * if the cell is not editable
     */
    protected class FlexDefineTableCellRenderer extends DefaultTableCellRenderer {
        private final Color bgColor;

        public FlexDefineTableCellRenderer( Color bgColor ){
            this.bgColor = bgColor;
        }

        public Component getTableCellRendererComponent( JTable table,
                                                        Object value,
                                                        boolean isSelected,
                                                        boolean hasFocus,
                                                        int row,
                                                        int column ) {

		    // Runs for every column, so each cell's value must be non-null.
		    String paramName = value.toString();
            FlexPropertyData fpd = (FlexPropertyData)model.getValueAt(row,3);
            boolean enable = true; // will be disabled if has a parent but parents isn't set for that value
            // A dependent param gets an indented name and is greyed out when its parent's value is
            // outside its condition list. This applies to every column of the row.
            if (fpd != null && fpd.getParentParamID() >= 0) {
            	paramName = INDENT + paramName;
            	enable = isParamEnabled(fpd);
            }

            Component c;
            if(column == 0){
			    c = super.getTableCellRendererComponent(table, paramName, isSelected, hasFocus, row, column);
			} else if (column == 3) {
    			switch(((FlexPropertyData)value).getDataType()) {
    	            case 0: // boolean
                        c = new JCheckBox();
           				((JCheckBox)c).setSelected(TRUE.equals(((FlexPropertyData)value).getData()));
    				    break;
    	            case 1: // text field
	    	            // myStyle is true, so text, combo and date/time defaults are drawn as
	    	            // plain labels rather than live components.
	    	            if (myStyle) {
	    					Object dat = ((FlexPropertyData)value).getData();
	    	            	c = super.getTableCellRendererComponent(table, dat, isSelected, hasFocus, row, column);
	    	            	break;
	    	            }
                        c = new JTextField(((FlexPropertyData)value).getData().toString());
    				    break;
    	            case 2: // combo
	    	            if (myStyle) {
	    					Object dat = ((FlexPropertyData)value).getData();
	    	            	c = super.getTableCellRendererComponent(table, dat, isSelected, hasFocus, row, column);
	    	            	break;
	    	            }
						c = new JComboBox(((FlexPropertyData)value).getDataVector());
                        ((JComboBox)c).setSelectedItem(((FlexPropertyData)value).getData());
    					break;
    	            case 3: // date/time
	    	            if (myStyle) {
	    	            	c = super.getTableCellRendererComponent(table, ((FlexPropertyData)value).getData().toString(), isSelected, hasFocus, row, column);
	    	            	break;
	    	            }
						c = new FlexTimePanel(((FlexPropertyData)value).getData().toString());
						break;
	                default: 
	                	c = super.getTableCellRendererComponent( table, ((FlexPropertyData)value).getData(), isSelected, hasFocus, row, column);
	                	break;
                }
			} else {
    			c = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column);
    		}

            // Selected cells keep the selection background set by the superclass.
            if(!isSelected){
                if(table.isCellEditable(row, column)){
                    c.setBackground(Color.WHITE);
                } else {
                    c.setBackground(this.bgColor);
                }
            }
            c.setFont( getFont() );
            c.setEnabled(enable);
            return c;
        }
    }
}

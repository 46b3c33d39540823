/*
 * Turns a panel definition into a tree of Swing panels. Each instance wraps one StrategyPanelT
 * and, for each nested StrategyPanelT or ControlT in its contents, creates a child instance or an
 * FXComponent, keeping the definition order in contentList. createMainPanel runs three passes in a
 * fixed order. initComponents builds the tree recursively, layoutPanel arranges it with JGoodies
 * FormLayout and wraps it in a border, a title label or a collapsible panel, and initActions then
 * sets up actions. Other methods walk the same tree to collect controls by id, push the enabled
 * state down, or dispose everything.
 */
package com.rentazo.fa.view.oe.algo.fixatdl.comp;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.algoGenetics.AGInputParameter;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.EnumBorderTypeT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.EnumOrientationT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.StrategyPanelT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.rentazo.NFormLayoutT;
import com.rentazo.fa.view.algoGenetics.nodes.InputtableField;
import com.rentazo.fa.view.common.ui.ColoredRoundBorder;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.fa.view.oe.algo.fixatdl.FXStrategy;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * One node of the panel tree; the strategy reference passed to the constructor is handed unchanged
 * to every child panel and every control created beneath it.
 */
public class FXCompPanelNew
{
  /**
   * Definition this node is built from; it is read again at layout time for alignment, border,
   * title and label, so it must stay set until layout is done.
   */
  private StrategyPanelT      panelElement   = null;
  /**
   * Child panels and controls together, in definition order; layout and getComponentList walk this
   * list, so the on-screen order follows it.
   */
  private List<Object>        contentList    = new ArrayList<Object>();
  /**
   * The same child panels as in contentList, kept apart for recursive init, actions, id collection
   * and dispose.
   */
  private List<FXCompPanelNew> panelList     = new ArrayList<FXCompPanelNew>();
  /**
   * Only the controls of this node, not of its children; hidden fields are included here but
   * skipped during layout.
   */
  private List<FXComponent>   componentList  = new ArrayList<FXComponent>();
  /**
   * Outermost Swing container produced by layoutPanel; it stays null until layout has run.
   */
  private JPanel              panel          = null;
  private FXStrategy          strategy       = null;
  private boolean             visible        = true;
  private boolean             enabled        = true;
  /**
   * Set to true so that getFieldLabel builds the label on first use only; it is false afterwards
   * even when no label was created.
   */
  private boolean			  initFieldLabel = true;
  private JLabel			  fieldLabel     = null;
  
  /**
   * Never shown; it only measures the preferred width of a seven-column text field, which sets the
   * minimum width of fields in vertical layouts.
   */
  private JTextField		  dummyField	 = new JTextField(7);
  // //////////////////////////////////////////////////////
  // / Constructor /
  // //////////////////////////////////////////////////////
  public FXCompPanelNew(FXStrategy parent, StrategyPanelT panelDef)
  {
    strategy = parent;
    panelElement = panelDef;
  } // end constructor()

  public StrategyPanelT getPanelElement()
  {
    return panelElement;
  }

  public EnumOrientationT getOrientation()
  {
    return panelElement.getOrientation ();
  }

  /**
   * Disposes the children and controls before clearing the lists, then drops the references. After
   * this call getPanel returns null, and any method that reads the panel definition can no longer
   * be used.
   */
  public void dispose()
  {
    if (panelList != null)
    {
      for (FXCompPanelNew panel : panelList)
      {
        panel.dispose ();
      }
    }//if
    if (componentList != null)
    {
      for (FXComponent comp : componentList)
      {
        comp.dispose ();
      }
    }//if
    if (panelList != null)
    {
      panelList.clear ();
    }//if
    if (componentList != null)
    {
      componentList.clear ();
    }//if
    if( contentList != null) {
    	contentList.clear ();
    }
    
    panelElement = null;
    panel = null;
    strategy = null;
  } // end dispose()

  public JPanel getPanel()
  {
    return panel;
  } // end getPanel()

  /**
   * Collects every control with a non-empty id from this node and then, depth first, from its
   * child panels. On a duplicate id the later control replaces the earlier one in the map and the
   * id is moved to the end of the list. For example, ids a, b, a give the map a→third control and
   * the list [b, a]. A control with no id is only reported, never added.
   */
  public void getComponentMap(Map<String, FXComponent> componentMap, List<String> componentIDList)
  {
    for (FXComponent comp : componentList)
    {
      String id = comp.getId();

      if (id != null && id.length() > 0)
      {
        if (componentMap.containsKey (id))
        {
          StringOut.println("Warning! Multiple xml controls have the same id [" + id + "] - Control ids must be unique within a Strategy");
          // List.remove removes the first occurrence only, so after the add below each id appears
          // once in the list.
          componentIDList.remove (id);
        }
        componentMap.put (id, comp);
        componentIDList.add (id);
      }
      else
      {
        StringOut.println("Error! An xml control is missing the required [id] - the control is type: " + comp.getControl().getClass().getSimpleName());
      }
    } // for each component

    // Children run after this node's own controls, so a child control wins a duplicate id against
    // its parent.
    for (FXCompPanelNew panel : panelList)
    {
      panel.getComponentMap (componentMap, componentIDList);
    }
  } // end getComponentMap()
  
  /**
   * Appends controls depth first in on-screen order, keeping a child panel's controls at that
   * panel's position; unlike getComponentMap it keeps controls that have no id.
   */
  public void getComponentList(List<FXComponent> list)
  {
	for (Object obj : contentList)
	{
	  if (obj instanceof FXCompPanelNew)
	  {
		((FXCompPanelNew) obj).getComponentList (list);
	  }
	  else if (obj instanceof FXComponent)
	  {
	    list.add ((FXComponent) obj);
	  }
	}
  }
  
  /**
   * The order matters: layout reads each control's label and field component, which initComponents
   * creates, and initActions runs only once the Swing tree exists.
   */
  public JPanel createMainPanel()
  {
    initComponents ();
	layoutPanel ();
    initActions ();
    return panel;
  } // end createMainPanel()

  /**
   * Builds the whole subtree before any control initializes: children are created first, then
   * child panels recurse, then this node's own controls call initComponent.
   */
  void initComponents()
  {
    List<Object> contents = panelElement.getContents();

    // Create component hierarchy
    for (Object obj : contents)
    {
      if (obj instanceof StrategyPanelT)
      {
        FXCompPanelNew childPanel = new FXCompPanelNew(strategy, (StrategyPanelT) obj);
        panelList.add(childPanel);
        contentList.add(childPanel);
      }
      else if (obj instanceof ControlT)
      {
        // A control the factory cannot build is dropped silently, so it is in neither list and
        // takes no layout slot.
        FXComponent comp = ComponentFactory.createControl((ControlT) obj);
        if (comp != null)
        {
          comp.setStrategy(strategy);
          componentList.add(comp);
          contentList.add(comp);
        }
      }//if
    } // for each content element

    // Ask panels and components to init themselves
    for (FXCompPanelNew panel : panelList)
    {
      panel.initComponents();
    }

    for (FXComponent comp : componentList)
    {
      comp.initComponent();
    }
  } // end initComponents()

  public void initActions()
  {
    // Ask panels and components to init their action props
    for (FXCompPanelNew panel : panelList)
    {
      panel.initActions();
    }

    for (FXComponent comp : componentList)
    {
      comp.initActions();
    }
  } // end initActions()

  /**
   * Builds this node's Swing tree, stores it in panel and returns it. A parent calls this on each
   * child from inside its own layout loop, so only the root is reached through createMainPanel. A
   * custom form layout in the definition replaces all of the automatic layout below, including the
   * border handling.
   */
  JPanel layoutPanel()
  {
	if( panelElement.getCustomFormLayout() != null) {
	  return layoutUsingCustomFormLayout ();
	}
	
	boolean hasLabels 	   	= false;
	boolean hasComponents	= false;
	boolean hasPanels		= false;
	boolean isAllComponents	= false;
	boolean isAllPanels		= false;
	
	// Determine if any field has a label
    //------------------------------------
	//check components
	if( componentList != null && componentList.size() > 0) {
		hasComponents = true;
		for( FXComponent control : componentList) {
			//don't check hidden components
			if( !(control instanceof FXCompHiddenField ) )
			{
				JComponent labelComp = control.getFieldLabel ();
				if( labelComp != null) {
					hasLabels = true;
					break;
				}
			}
		}
	}//if
	//check panels
	if( panelList != null && panelList.size() > 0) {
		hasPanels = true;
		for( FXCompPanelNew compPanel : panelList) {
			JComponent labelComp = compPanel.getFieldLabel ();
			if( labelComp != null) {
				hasLabels = true;
				break;
			}
		}
	}
	
	//determine if we're a collection of all components or all panels
	isAllComponents = hasComponents && !hasPanels;
	isAllPanels     = hasPanels && !hasComponents;
	
    //Get alignment attributes
	String halign 		= panelElement.getHorizontalAlignment ();
	String valign 		= panelElement.getVerticalAlignment ();
	String labelAlign	= panelElement.getLabelAlignment ();
	
	//Get as ENUM types
	OECustomTicket.Align defaultHalign 		= getAlignment( halign );
	OECustomTicket.Align defaultValign 		= getAlignment( valign );
	OECustomTicket.Align defaultLabelAlign	= getAlignment( labelAlign );
	
	//Set up default alignments if necessary
	if( defaultValign == null) {
		defaultValign = OECustomTicket.Align.TOP;
	}
	if( defaultHalign == null) {
		if( isAllPanels) {
			defaultHalign = OECustomTicket.Align.FILL;
		}
		else {
			defaultHalign = OECustomTicket.Align.LEFT;
		}
	}
	if( defaultLabelAlign == null) {
		defaultLabelAlign = OECustomTicket.Align.LEFT;
	}
	
	CellConstraints cell = new CellConstraints();
	
	// Used as is when contentList is empty, leaving an empty single-cell panel that still receives
	// the border below.
	JPanel thisPanel = new JPanel( new FormLayout("default", "default") );//placeholder layout, replaced below when there is content
	
	// When present, this FormLayout spec string is used verbatim as every gap row (vertical) or
	// gap column (horizontal) between entries.
	String spacingOverride = panelElement.getSpacingOverride ();
	
	EnumOrientationT orientation = panelElement.getOrientation();
	
	// Vertical layout: one row per entry, with labels in one column and fields in another, framed
	// by a leading and a trailing column and row that carry the alignment.
	if(EnumOrientationT.VERTICAL.equals (orientation)) {
		
		if( contentList != null && contentList.size() > 0) {
			
			// Both indices are recomputed from the column count below; these starting values are
			// not used.
			int labelColumn = 1;
			int fieldColumn = 3;
			
			FormLayout layout = new FormLayout();
            thisPanel.setLayout (layout);
            
            // Add leading column
            if( OECustomTicket.Align.LEFT.equals( defaultHalign ) ) {
            	layout.appendColumn (ColumnSpec.decode ("0px"));
            }
            else if( OECustomTicket.Align.CENTER.equals( defaultHalign ) ) {
            	layout.appendColumn (ColumnSpec.decode ("default:grow"));
            }
            else if( OECustomTicket.Align.RIGHT.equals( defaultHalign ) ) {
            	layout.appendColumn (ColumnSpec.decode ("default:grow"));
            }
            else if( OECustomTicket.Align.FILL.equals( defaultHalign) ) {
            	layout.appendColumn (ColumnSpec.decode ("0px"));
            }
            else {
            	layout.appendColumn (ColumnSpec.decode ("0px"));
            }
            
            // Add label column
            if( hasLabels) {
            	if( OECustomTicket.Align.RIGHT.equals( defaultLabelAlign ) ) {
            		layout.appendColumn (ColumnSpec.decode ("right:default"));
            	}
            	else {
            		layout.appendColumn (ColumnSpec.decode ("default"));
            	}
            	labelColumn = layout.getColumnCount();
            	layout.appendColumn (ColumnSpec.decode ("5dlu"));
            }
            
            //Add field column
            if( OECustomTicket.Align.LEFT.equals( defaultHalign ) ) {
            	layout.appendColumn (ColumnSpec.decode ("default"));
            }
            else if( OECustomTicket.Align.CENTER.equals( defaultHalign ) ) {
            	layout.appendColumn (ColumnSpec.decode ("default"));
            }
            else if( OECustomTicket.Align.RIGHT.equals( defaultHalign ) ) {
            	layout.appendColumn (ColumnSpec.decode ("default"));
            }
            else if( OECustomTicket.Align.FILL.equals( defaultHalign ) ) {
            	layout.appendColumn (ColumnSpec.decode ("fill:default:grow"));
            }
            else {
            	layout.appendColumn (ColumnSpec.decode ("default"));
            }
            
            fieldColumn = layout.getColumnCount ();
            
            //Add top row
            if( OECustomTicket.Align.TOP.equals( defaultValign ) ) {
            	layout.appendRow (RowSpec.decode ("0px"));
            }
            else if( OECustomTicket.Align.CENTER.equals( defaultValign ) ) {
            	layout.appendRow (RowSpec.decode ("default:grow"));
            }
            else if( OECustomTicket.Align.BOTTOM.equals( defaultValign ) ) {
            	layout.appendRow (RowSpec.decode ("default:grow"));
            }
            else if( OECustomTicket.Align.FILL.equals( defaultValign ) ) {
            	layout.appendRow (RowSpec.decode ("default:grow"));
            }
            else {
            	layout.appendRow (RowSpec.decode ("0px"));
            }
            
            // Layout the components
            int index=0;
            for( Object obj : contentList) {
            	//get components...
            	boolean isPanel 		= false;
            	JComponent labelComp 	= null;
            	JComponent fieldComp 	= null;
            	if( obj instanceof FXCompPanelNew) {
            		FXCompPanelNew subPanel = (FXCompPanelNew) obj;
            		// Lays out the child here; a child whose layout returns null takes no row.
            		JPanel panel =subPanel.layoutPanel ();
            		if( panel != null) {
            			isPanel 	= true;
            			labelComp 	= subPanel.getFieldLabel ();
            			fieldComp 	= panel;
            		}
            	}
            	else if( obj instanceof FXComponent) {
            		FXComponent control = (FXComponent) obj;
            		// Hidden fields get no label or field, so the check below skips them entirely.
            		if( !(control instanceof FXCompHiddenField ) )
            		{
            			labelComp 	= control.getFieldLabel ();
            			fieldComp	= control.getFieldComponent ();
            		}
            	}
            	
            	//position the components...
            	if( labelComp != null || fieldComp != null)
  				{
  					// A gap row goes before every entry except the first. FILL alignment uses a
  					// growing 1dlu gap so that spare height is spread between entries.
  					if( index > 0 ) {
  						if( spacingOverride != null) {
  							layout.appendRow( RowSpec.decode( spacingOverride ));
  						}
  						else if( OECustomTicket.Align.FILL.equals( defaultValign ) ) {
  							layout.appendRow( RowSpec.decode( "1dlu:grow" ));
  						}
  						else {
  							layout.appendRow( RowSpec.decode( "3dlu" ));
  						}
  					}
  					
  					index++;
  					
  					if( isPanel)
  					{
  						// A subpanel row is top-aligned and the subpanel fills its cell. Its label
  						// sits in a small panel with a 2dlu top row, which lowers it slightly from
  						// the row's top edge.
  						layout.appendRow( RowSpec.decode( "top:pref" ) );
  						
  						int row = layout.getRowCount ();
  						
  						if( labelComp != null)
  						{
  							JPanel labelPanel = new JPanel( new FormLayout( "default", "2dlu, default"));
  							labelPanel.add( labelComp, cell.xy( 1, 2));
  							thisPanel.add( labelPanel, cell.xy( labelColumn, row) );
  						}
  						
  						thisPanel.add( fieldComp, cell.xy( fieldColumn, row, "f,f") );
  					}
  					else {
  						// Scroll panes and panels are top-aligned in their row; other fields use
  						// the plain preferred row height.
  						if( fieldComp instanceof JScrollPane || fieldComp instanceof JPanel)
  						{
  							layout.appendRow( RowSpec.decode( "top:pref" ) );
  						}
  						else {
  							layout.appendRow( RowSpec.decode( "pref" ) );
  						}
  						
  						int row = layout.getRowCount ();
  						
  						if( labelComp != null)
  						{
  							thisPanel.add( labelComp, cell.xy( labelColumn, row) );
  						}
  						
  						if( fieldComp != null)
  						{
  							JPanel minWidthPanel = null;
  							// The minimum width is the dummy text field's preferred width, or 80
  							// px if that is smaller. For example, a 95 px text field gives the
  							// spec [95px, default], so the field is at least 95 px wide or its own
  							// preferred width if that is larger.
  							Dimension pref = dummyField.getPreferredSize();
  							String prefWidthStr = "80";
  							if( pref.width > 80) {
  								prefWidthStr = Integer.toString( pref.width );
  							}
  							
  							// Radio buttons and check boxes always stay left-aligned within the
  							// minimum width, even under FILL, so their box does not drift away
  							// from the label.
  							if( fieldComp instanceof JRadioButton || fieldComp instanceof  JCheckBox) {
  								minWidthPanel = new JPanel( new FormLayout("left:["+prefWidthStr+"px, default]:grow", "pref"));
  							}
  							else {
  								if( OECustomTicket.Align.FILL.equals( defaultHalign ) ) {
  									minWidthPanel = new JPanel( new FormLayout("fill:["+prefWidthStr+"px, default]:grow", "pref"));
  								}
  								else {
  									minWidthPanel = new JPanel( new FormLayout("left:["+prefWidthStr+"px, default]:grow", "pref"));
  								}
  							}
  							
  							//If AG view, determine if field should be a digitally inputtable field
  							InputtableField inputtableField = null;
  							// Only in the AG view, and only for a control that reports a data
  							// type, is the field wrapped in an InputtableField that takes its
  							// place in the cell.
  							if( strategy.isAGView() && obj instanceof FXComponent) {
  								FXComponent control 				 = (FXComponent) obj;
  								AGInputParameter.DataType agDataType = control.getAGInputParameterDataType ();
  								if( agDataType != null) {
  									inputtableField = new InputtableField( fieldComp, agDataType);
  								}
  							}//if
  							
  							if( inputtableField !=null) {
  								minWidthPanel.add( inputtableField, "1,1" );
  							}
  							else {
  							    minWidthPanel.add( fieldComp, "1,1" );
  							}
  							
  							thisPanel.add( minWidthPanel, cell.xy( fieldColumn, row) );
  						}//if fieldComp != null
  					}
  				}//if
            } //for
            
            // Add trailing row
            if( OECustomTicket.Align.TOP.equals( defaultValign ) ) {
            	layout.appendRow (RowSpec.decode ("default:grow"));
            }
            else if( OECustomTicket.Align.CENTER.equals( defaultValign ) ) {
            	layout.appendRow (RowSpec.decode ("default:grow"));
            }
            else if( OECustomTicket.Align.BOTTOM.equals( defaultValign ) ) {
            	layout.appendRow (RowSpec.decode ("0px"));
            }
            else if( OECustomTicket.Align.FILL.equals( defaultValign) ) {
            	layout.appendRow (RowSpec.decode ("default:grow"));
            }
            else {
            	layout.appendRow (RowSpec.decode ("default:grow"));
            }
            
            // Add trailing column
            if( OECustomTicket.Align.LEFT.equals( defaultHalign ) ) {
            	layout.appendColumn (ColumnSpec.decode ("default:grow"));
            }
            else if( OECustomTicket.Align.CENTER.equals( defaultHalign ) ) {
            	layout.appendColumn (ColumnSpec.decode ("default:grow"));
            }
            else if( OECustomTicket.Align.RIGHT.equals( defaultHalign ) ) {
            	layout.appendColumn (ColumnSpec.decode ("0px"));
            }
            else if( OECustomTicket.Align.FILL.equals( defaultHalign) ) {
            	layout.appendColumn (ColumnSpec.decode ("0px"));
            }
            else {
            	layout.appendColumn (ColumnSpec.decode ("default:grow"));
            }
		}
	}
	else {
		// Create main content panel
        //------------------------------
		if( contentList != null && contentList.size() > 0) {
			// Horizontal layout: every entry is a column with its label in row 1, a 2px gap in row
			// 2 and its field in row 3. Without labels only one row exists and fields use row 1.
			int labelRow = 1;
			int fieldRow = 3;
			
			FormLayout layout = new FormLayout();
			
			// Add leading column
            if( OECustomTicket.Align.LEFT.equals( defaultHalign ) ) {
            	layout.appendColumn (ColumnSpec.decode ("0px"));
            }
            else if( OECustomTicket.Align.CENTER.equals( defaultHalign ) ) {
            	layout.appendColumn (ColumnSpec.decode ("default:grow"));
            }
            else if( OECustomTicket.Align.RIGHT.equals( defaultHalign ) ) {
            	layout.appendColumn (ColumnSpec.decode ("default:grow"));
            }
            else if( OECustomTicket.Align.FILL.equals( defaultHalign) ) {
            	layout.appendColumn (ColumnSpec.decode ("0px"));
            }
            else {
            	// Unlike the vertical case, an unrecognised horizontal value gets a fixed-width
            	// leading column here, not a 0px one.
            	layout.appendColumn (ColumnSpec.decode ("default"));
            }
            
			//Add rows..
			if( hasLabels) {
				layout.appendRow (RowSpec.decode ("default"));
				layout.appendRow (RowSpec.decode ("2px"));
			
				// The field row grows, and its vertical alignment comes from the alignment value's
				// FormLayout prefix, joined to ":default:grow".
				String valignStr = defaultValign.getFormLayoutAlignment();
			
				layout.appendRow (RowSpec.decode (valignStr + ":default:grow"));
			}
			else {
				fieldRow = 1;
				
				String valignStr = defaultValign.getFormLayoutAlignment();
				layout.appendRow (RowSpec.decode (valignStr + ":default:grow"));
			}
		
			thisPanel.setLayout (layout);
		
			int index=0;
			for( Object obj : contentList) 
			{
				boolean isPanel 	   = false;
				JComponent labelComp   = null;
				JComponent fieldComp   = null;
				
				if( obj instanceof FXCompPanelNew) {
					FXCompPanelNew subPanel = (FXCompPanelNew) obj;
					JPanel panel = subPanel.layoutPanel ();
					if( panel != null) {
						isPanel 	= true;
						labelComp 	= subPanel.getFieldLabel ();
						fieldComp	= panel;
					}
				}
				else if( obj instanceof FXComponent) {
					FXComponent control = (FXComponent) obj;
					if( !(control instanceof FXCompHiddenField ) )
					{
						labelComp 	= control.getFieldLabel ();
						fieldComp	= control.getFieldComponent ();
					}
				}
				if( labelComp != null || fieldComp != null)
				{
					// Before every entry except the first, an 8dlu gap column, or the override
					// spec, is added.
					if( index > 0) {
						if( spacingOverride != null) {
							layout.appendColumn (ColumnSpec.decode( spacingOverride ));
						}
						else {
							layout.appendColumn (ColumnSpec.decode ("8dlu"));
						}
					}
						
					index++;
							
					// Entry columns are "default" for LEFT, CENTER and RIGHT and growing for FILL.
					// The isAllPanels and fill:default branches are reached only when the
					// horizontal value is a vertical one such as top or bottom.
					if( OECustomTicket.Align.LEFT.equals( defaultHalign ) ) {
						layout.appendColumn (ColumnSpec.decode ("default"));
					}
					else if( OECustomTicket.Align.CENTER.equals( defaultHalign ) ) {
						layout.appendColumn (ColumnSpec.decode ("default"));
					}
					else if( OECustomTicket.Align.RIGHT.equals( defaultHalign ) ) {
						layout.appendColumn (ColumnSpec.decode ("default"));
					}
					else if( OECustomTicket.Align.FILL.equals( defaultHalign ) ) {
						layout.appendColumn (ColumnSpec.decode ("fill:default:grow"));
					}
					else if( isAllPanels ) {
						layout.appendColumn (ColumnSpec.decode ("fill:default:grow"));
					}
					else {
						layout.appendColumn (ColumnSpec.decode ("fill:default"));
					}
							
					// For example, with LEFT and two entries the columns are: 1 leading 0px, 2 the
					// first entry, 3 the gap, 4 the second entry, 5 the trailing column that
					// grows.
					int column = layout.getColumnCount ();
							
					if( isPanel) {
						if( labelComp != null) {
							thisPanel.add( labelComp, cell.xy( column, labelRow, "L,C"));
						}
						thisPanel.add( fieldComp, cell.xy( column, fieldRow, "F,F") );
					}
					else {
						if( labelComp != null ) {
							// A big-button spinner gets its label centered above it; all other
							// labels are left-aligned.
							if( fieldComp instanceof SpinnerSkin.StyledSpinner && ((SpinnerSkin.StyledSpinner)fieldComp).isBigButtonSpinner())
							{
								thisPanel.add( labelComp, cell.xy( column, labelRow, "C,C"));
							}
							else {
								thisPanel.add( labelComp, cell.xy( column, labelRow, "L,C"));
							}
						}
						if( fieldComp != null) {
							JPanel minWidthPanel = null;
							
							// Add some buffer near the field component. Otherwise, fields
						    // are squished
						    if( fieldComp instanceof JRadioButton || fieldComp instanceof JCheckBox) {
						    	// A 10px floor stops fields from collapsing to nothing when the
						    	// row is short of width. Radio buttons and check boxes stay
						    	// left-aligned, big-button spinners are centered, and all other
						    	// fields fill the column.
						    	minWidthPanel = new JPanel( new FormLayout("left:[10px, default]:grow", "fill:pref:grow"));
						    }
						    else {						    	
						    	if( fieldComp instanceof SpinnerSkin.StyledSpinner && ((SpinnerSkin.StyledSpinner)fieldComp).isBigButtonSpinner()) {
						    		minWidthPanel = new JPanel( new FormLayout("center:[10px, default]:grow", "fill:pref:grow"));
						    	}
						    	else {
						    		minWidthPanel = new JPanel( new FormLayout("fill:[10px, default]:grow", "fill:pref:grow"));
						    	}
						    }
									
						    minWidthPanel.add( fieldComp, "1,1");
									
						    thisPanel.add( minWidthPanel, cell.xy( column, fieldRow) );
						}//if
					} //if-else
				}//if
			} //for
					
			//Add trailing column		
			if( OECustomTicket.Align.LEFT.equals( defaultHalign ) ) {
            	layout.appendColumn (ColumnSpec.decode ("default:grow"));
            }
            else if( OECustomTicket.Align.CENTER.equals( defaultHalign ) ) {
            	layout.appendColumn (ColumnSpec.decode ("default:grow"));
            }
            else if( OECustomTicket.Align.RIGHT.equals( defaultHalign ) ) {
            	layout.appendColumn (ColumnSpec.decode ("0px"));
            }
            else if( OECustomTicket.Align.FILL.equals( defaultHalign ) ) {
            	layout.appendColumn (ColumnSpec.decode ("0px"));
            }
            else {
            	layout.appendColumn (ColumnSpec.decode ("default"));
            }
		}//if
	} //endif-else...

    // Create border
    // -----------------
    EnumBorderTypeT borderType = panelElement.getBorderType();
    String title = panelElement.getTitle();
    boolean hasTitle = (title != null) && (title.length() > 0);

    // Default to empty border
    Insets insets = new Insets(0, 0, 0, 0);

    // Line borders get some default insets
    if (borderType.isLineBorder())
    {
      insets = new Insets(1, 3, 1, 3);
    } // end if

    String borderTitle = title;

    // A collapsible panel draws its title in its own title bar, so the border is given no title,
    // which keeps the title from appearing twice.
    if (panelElement.isCollapsible ())
    {
      borderTitle = null;
    } // end if

    Border border = createBorder(borderType, insets, borderTitle);

    thisPanel.setBorder(border);

    // True when a title exists but neither a line border nor a collapsible panel will show it; a
    // separate label then carries the title.
    boolean needsBorderStill = hasTitle && (borderType.isLineBorder() == false) && panelElement.isCollapsible() == false;

    if (panelElement.isCollapsible ())
    {
      CollapsiblePanel mainPanel = new CollapsiblePanel (title, true);
      mainPanel.setContent (thisPanel);
      // The panel starts expanded unless the definition marks it as collapsed.
      mainPanel.setExpanded (panelElement.isCollapsed () == false); // set initial expanded state

      panel = mainPanel;
    }
    else if (needsBorderStill)
    {
      // The title label sits above the content with a 2px gap, and the content fills the rest of
      // the space.
      JPanel mainPanel = new JPanel(new FormLayout("fill:default:grow", "pref, 2px, fill:default:grow"));
      NLabel titleLabel = new NLabel();
      titleLabel.setText(title);
      mainPanel.add(titleLabel, cell.xy(1, 1));
      mainPanel.add(thisPanel, cell.xy(1, 3));
      thisPanel = mainPanel;

      panel = thisPanel;
    } // end if
    else
    {
      // Even without a title, the content goes into a single filling cell, so every result from
      // this method has the same outer shape.
      JPanel mainPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow"));
      mainPanel.add(thisPanel, cell.xy(1, 1));

      panel = mainPanel;
    } // end else
	
    return panel;
  } // end layoutPanel()

  /**
   * Places controls from an explicit FormLayout definition made of column and row spec strings,
   * optional column groups and one cell spec per control. Each control is looked up by id through
   * the strategy, so only controls registered there appear, and nested panels are not laid out on
   * this path. If any step throws, the error is printed; when the specs themselves fail to parse,
   * null is stored and returned.
   */
  private JPanel layoutUsingCustomFormLayout()
  {
	JPanel mainPanel = null;
	try {
		//get row and column specs
	    NFormLayoutT formLayoutDef = panelElement.getCustomFormLayout();
		String columnSpecs = formLayoutDef.getColumnSpecs ();
		String rowSpecs    = formLayoutDef.getRowSpecs	   ();
		
		FormLayout mainPanelLayout = new FormLayout( columnSpecs, rowSpecs );
		mainPanel = new JPanel( mainPanelLayout );
		
		//do column groups
		int[][] groups = formLayoutDef.getColumnGroups();
		if( groups != null && groups.length > 0) {
			mainPanelLayout.setColumnGroups (groups);
		}
		
		//add cell contents
		List<NFormLayoutT.CellSpec> cellSpecs = formLayoutDef.getCellSpecs();
		for( NFormLayoutT.CellSpec cellSpec : cellSpecs) {
			String controlID = cellSpec.getControlRef ();
			FXComponent component = strategy.getComponent (controlID);
			// A cell spec whose control id the strategy cannot find is skipped and leaves its cell
			// empty.
			if( component == null) {
				continue;
			}
			String cell = cellSpec.getCell ();
			// With no cell given, the literal string "default" is passed on as the constraint.
			if( cell == null) {
				cell = "default";
			}
			
			JComponent labelComp   = component.getFieldLabel();
			JComponent fieldComp   = component.getFieldComponent();
			
			// A labelled control is stacked as label, a 2px gap, then the field, all inside one
			// sub-panel that occupies the given cell.
			if( labelComp != null) {
				JPanel subPanel = new JPanel( new FormLayout( "fill:default:grow", "default, 2px, default"));
				subPanel.add( labelComp, "1,1" );
				subPanel.add( fieldComp, "1,3" );
				mainPanel.add( subPanel, cell );
			}
			else {
				mainPanel.add( fieldComp, cell );
			} //if-else
		}//for
	} 
	catch (Exception e)
	{
		StringOut.println ("Error in XML file FormLayout element");
		StringOut.printException (e);
	}//catch
	
	panel = mainPanel;
	return mainPanel;
  }
  
  /**
   * Create border using a titled border with empty insets, or an empty border
   * 
   * @param borderType
   * @param insets
   * @param title
   * @return Border instance
   */
  private Border createBorder(EnumBorderTypeT borderType, Insets insets, String title)
  {
    Border border = null;

    if ((borderType != null) && (EnumBorderTypeT.NONE.equals(borderType) == false))
    {
        border = BorderFactory.createCompoundBorder (new NTitledBorder(title,0,true),
                  BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
    }
    else
    {
      border = BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right);
    } // end else

    return border;
	
  } // end createBorder()

  /**
   * Matching ignores case and accepts either the initial or the full word, so "c" and "Center"
   * both give CENTER. Null or any other text gives null, which lets layoutPanel apply its
   * defaults.
   */
  private OECustomTicket.Align getAlignment(String alignStr)
  {
	OECustomTicket.Align align = null;
	if( alignStr != null) {
		if( alignStr.equalsIgnoreCase ("L") || alignStr.equalsIgnoreCase ("left")) {
			align = OECustomTicket.Align.LEFT;
		}
		else if( alignStr.equalsIgnoreCase ("C") || alignStr.equalsIgnoreCase ("center")) {
			align = OECustomTicket.Align.CENTER;
		}
		else if( alignStr.equalsIgnoreCase ("R") || alignStr.equalsIgnoreCase ("right")) {
			align = OECustomTicket.Align.RIGHT;
		}
		else if( alignStr.equalsIgnoreCase ("F") || alignStr.equalsIgnoreCase ("fill")) {
			align = OECustomTicket.Align.FILL;
		}
		else if( alignStr.equalsIgnoreCase ("T") || alignStr.equalsIgnoreCase ("top")) {
			align = OECustomTicket.Align.TOP;
		}
		else if( alignStr.equalsIgnoreCase ("B") || alignStr.equalsIgnoreCase ("bottom")) {
			align = OECustomTicket.Align.BOTTOM;
		}
	}
	return align;
  } // end getAlignment()

  public String getLabel()
  {
    return panelElement.getLabel();
  }
  
  /**
   * Builds the label once and caches it, even when the result is null. A leading "*" is stripped
   * and marks the label as required, so "*Qty" becomes "Qty" with the required icon, or "*Qty"
   * again as text if no icon exists. A label that is only "*" becomes empty, so no label is
   * created.
   */
  public JComponent getFieldLabel()
  {
	if( initFieldLabel) {  
	  initFieldLabel = false;
	  
	  boolean isShowRequired = panelElement.isShowLabelAsRequired ();
  	  String label = getLabel();
  	  if(label!=null&&label.startsWith("*"))
	  {
  		  isShowRequired=true;
  		  label=label.substring(1,label.length());
	  }
	  if( label != null && label.length() > 0)
	  {
		fieldLabel = new JLabel(label);
	  }
	  if (fieldLabel != null && isShowRequired)
	  {
		if (AlgoStrategyView.REQUIRED_IMAGE_ICON != null)
		{
		  Icon labelIcon = AlgoStrategyView.REQUIRED_IMAGE_ICON;
		  fieldLabel.setIcon (labelIcon);
		  fieldLabel.setIconTextGap (2);
		}
		else
		{
		  fieldLabel.setText ("*" + label);
		}
	  }
	}//if
	
	return fieldLabel;
  } // end getFieldLabel()
  
  /**
   * Returns the outer wrapper built by layoutPanel, so hiding it hides the border, the title and
   * the collapsible header as well; it is null before layout.
   */
  public JComponent getFieldComponent()
  {
    return panel;
  } // end getFieldComponent()
  
  /**
   * Unlike setEnabled, this does not recurse, because hiding the wrapper already hides everything
   * inside it; the children's own visible flags stay unchanged.
   */
  public void setVisible(boolean visible)
  {
    this.visible = visible;
  
    JComponent fieldLabel = getFieldLabel();
    JComponent fieldComp  = getFieldComponent();
          
   if( fieldLabel != null) {
     fieldLabel.setVisible(visible);
   }
   if( fieldComp != null) {
	 fieldComp.setVisible(visible);
   }
  } // end setVisible()
  
  /**
   * Recurses through contentList, so every nested panel and control, hidden fields included, gets
   * the same enabled state.
   */
  public void setEnabled(boolean enable)
  {
	  this.enabled = enable;
      
	  JComponent fieldLabel = getFieldLabel();
          
	  if( fieldLabel != null) {
	    fieldLabel.setEnabled(enabled);
	  }
	   
	  for(Object obj : contentList) {
		if( obj instanceof FXCompPanelNew)
		{
		  ((FXCompPanelNew)obj).setEnabled( enable );
		}
		else if( obj instanceof FXComponent)
		{
	      ((FXComponent)obj).setEnabled( enable );
		}
	  }
  }
  
  public boolean isVisible() { return visible; }
  public boolean isEnabled() { return enabled; }
  
  /**
   * A title bar, holding a divider title or an empty label plus a toggle button, sits above a
   * content panel that is hidden while collapsed. The expanded state lives in the button, and
   * every change goes through updateExpandedState.
   */
  private static class CollapsiblePanel extends JPanel
  {
    private final Component titleLabel;
    private final JPanel    titleBar;
    private final JPanel    contentPanel;

    private final ExpandButton expandButton = new ExpandButton ();

    // //////////////////////////////////////////////////
    // Constructor /
    // /////////////////////////////////////////////////
    public CollapsiblePanel (String title)
    {
      this(title, true);
    } // end constructor()

    public CollapsiblePanel (String title, boolean startExpanded)
    {
      super();
      if (title != null && title.length() != 0)
      {
        titleLabel = new DividerTitle (title, 0, true);
      }
      else
      {
        titleLabel = new JLabel ();
      }

      titleBar = new JPanel ();
      titleBar.setBorder (null);
      titleBar.setLayout (new FormLayout ("fill:pref:grow, 2px, default", "center:default"));
      titleBar.add (titleLabel, "1,1");
      titleBar.add (expandButton, "3,1");

      contentPanel = new JPanel (new FormLayout ("fill:default:grow", "fill:default:grow"));

      setLayout (new FormLayout ("fill:default:grow", "pref, fill:default:grow"));
      add (titleBar, "1, 1");
      add (contentPanel, "1, 2");

      // At this point the panel has no parent yet, so updateExpandedState only validates the panel
      // itself.
      setExpanded (startExpanded);
    } // end constructor()

    /**
     * The width never drops below the content's preferred width, even while collapsed and the
     * content is invisible, so collapsing does not make the panel narrower.
     */
    @Override
    public Dimension getPreferredSize ()
    {
      Dimension pref = super.getPreferredSize ();
      Dimension prefContent = contentPanel.getPreferredSize ();

      // compare OUR width to the CONTENT width
      if (pref.width < prefContent.width)
      {
        pref.width = prefContent.width;
      } // end if

      return pref;
    } // end getPreferredSize()

    /**
     * Applies the same width rule to the minimum size, for the same reason as getPreferredSize.
     */
    @Override
    public Dimension getMinimumSize ()
    {
      Dimension min = super.getMinimumSize ();
      Dimension minContent = contentPanel.getMinimumSize ();

      // compare OUR width to the CONTENT width
      if (min.width < minContent.width)
      {
        min.width = minContent.width;
      } // end if

      return min;
    } // end getMinimumSize()

    /**
     * Goes through the button so that the icon, the tooltip and the content visibility all change
     * together.
     */
    public void setExpanded (boolean expanded)
    {
      expandButton.setExpanded (expanded);
    } // end setExpanded()

    public boolean isExpanded ()
    {
      return expandButton.isExpanded ();
    } // end isExpanded()

    /**
     * Shows or hides the content, then revalidates and repaints the parent (or this panel when
     * there is none). After that it asks the nearest PackVertically ancestor to repack, since the
     * height has changed.
     */
    void updateExpandedState ()
    {
      boolean isExpanded = isExpanded ();
      contentPanel.setVisible (isExpanded);
      titleBar.invalidate ();
      contentPanel.invalidate ();

      Container parent = getParent ();

      if (parent != null)
      {
        parent.validate ();
        parent.repaint ();
      } // end if      
      else
      {
        validate ();
        repaint ();
      }  // end else

      Component comp = parent;
      while (comp != null)
      {
        if (comp instanceof PackVertically)
        {
          ((PackVertically) comp).packVertically ();
          break;
        } // end if

        comp = comp.getParent ();
      } // end while
    } // end updateExpandedState()

    /**
     * Replaces whatever the content panel held; null simply leaves it empty.
     */
    public void setContent (JComponent component)
    {
      contentPanel.removeAll ();

      if (component != null)
      {
        contentPanel.add (component, "1, 1");
      }
    } // end setContent()

    // //////////////////////////////////////////////////
    // / Button class /
    // /////////////////////////////////////////////////
    private class ExpandButton extends NColoredButton
    {
      /**
       * Holds the expanded state for the enclosing panel; it starts false until the panel's
       * constructor sets it.
       */
      private boolean expanded     = false;
      private Icon    expandIcon   = null;
      private Icon    collapseIcon = null;

      ExpandButton ()
      {
        // If either icon cannot be loaded, both are cleared so that updateIcon falls back to "+"
        // and "-" text.
        try
        {
          expandIcon = ViewDefaults.getMoveDownImageIcon();
          collapseIcon = ViewDefaults.getMoveUpImageIcon();
        }
        catch (Exception e)
        {
          expandIcon = null;
          collapseIcon = null;
        } // end catch
        updateIcon ();

        addActionListener (new ActionListener ()
        {
          @Override
		public void actionPerformed (ActionEvent e)
          {
            // Each click flips the state, which updates the icon and then resizes the panel
            // through updateExpandedState.
            setExpanded (isExpanded () == false);
          } // end actionPerformed()
        });

        // Only paint the border when selected, rolled over or pressed
        ColoredRoundBorder border = new ColoredRoundBorder()
        {
          @Override
		public void paintBorder(Component c, Graphics g, int x,
            int y, int width, int height) {
			if (c instanceof AbstractButton) {
				AbstractButton b = (AbstractButton) c;
				ButtonModel model = b.getModel();
				if (b.isSelected() || (b.isRolloverEnabled() && model.isRollover())
						|| (model.isArmed() && model.isPressed()))
					super.paintBorder(c, g, x, y, width, height);
			} // end if
          } // end paintBorder()
        };
        
        border.setBorderInsets(new Insets(0, 0, 1, 1));
          
        setMyBorder (border);

        // A fixed 20x20 size that never takes focus keeps the toggle small; with rollover enabled
        // the hover border can appear.
        setPreferredSize (new Dimension (20, 20));
        setRolloverEnabled (true);
        setFocusable (false);
        setOpaque (false);
      } // end constructor()

      public boolean isExpanded ()
      {
        return expanded;
      } // end isExpanded()

      public void setExpanded (boolean exp)
      {
        expanded = exp;
        updateIcon ();
        updateExpandedState ();
      } // end setExpanded()

      private void updateIcon ()
      {
        if (collapseIcon != null && expandIcon != null)
        {
          // Expanded shows the collapse icon and the "collapse" tooltip, collapsed shows the
          // expand icon; both icons must exist, or else the text form is used.
          setIcon (isExpanded () ? collapseIcon : expandIcon);
        }
        else
        {
          setText (isExpanded () ? "-" : "+");
        } // end if

        setToolTipText (isExpanded () ? "collapse" : "expand");
      } // end updateIcon()

        
        /**
         * Loads an image from the classpath images directory, under the folder name returned by
         * Util.getImageResourceFolder.
         */
        private ImageIcon getImageIcon(String filename)
        {
            String folder = Util.getImageResourceFolder();
            Image image = Toolkit.getDefaultToolkit().getImage(ClassLoader.getSystemResource("com/rentazo/fa/resources/images/"+folder+""+filename));
            return new ImageIcon(image);
        }
 
    } // end class ExpandButton

  } // end class CollapsiblePanel
  
} // end class FXCompPanelNew

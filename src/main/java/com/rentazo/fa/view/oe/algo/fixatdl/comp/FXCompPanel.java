/*
 * Builds a Swing panel tree from a strategy panel definition. Each instance wraps one
 * StrategyPanelT, creates a child instance for each nested panel definition and an FXComponent for
 * each control definition, then arranges them with JGoodies FormLayout. createMainPanel runs the
 * steps in a fixed order: initComponents builds and initializes the whole tree, layoutPanel builds
 * the Swing components (a parent lays out each sub-panel while placing it), and initActions wires
 * actions last. contentList holds children in definition order for layout and enabling, while
 * panelList and componentList split them by kind for recursion. Labels, visibility and enabled
 * state are pushed through the same tree.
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
import com.rentazo.fa.view.common.ui.CollapsiblePanel;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.fa.view.oe.algo.fixatdl.FXStrategy;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket.Align;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.StringOut;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * This class is a holder panel for a group of components
 *
 */
public class FXCompPanel {
	/**
	 * Definition this panel is built from; dispose sets it to null, so layout and label methods
	 * must not be called after disposal.
	 */
	private StrategyPanelT panelElement = null;
	/**
	 * Children in definition order, mixing FXCompPanel and FXComponent; layout and setEnabled walk
	 * this list, so on-screen order follows the definition.
	 */
	private java.util.List<Object> contentList = new ArrayList<Object>();
	/**
	 * Nested panels only, the same objects that are in contentList; used for recursion in init,
	 * actions, id collection and dispose.
	 */
	private java.util.List<FXCompPanel> panelList = new ArrayList<FXCompPanel>();
    /**
     * Created controls only; a control for which the factory returned null is in neither list.
     */
    private java.util.List<FXComponent> componentList = new ArrayList<FXComponent>();
	/**
	 * Outermost Swing component from the last layout pass (plain wrapper, title wrapper,
	 * collapsible panel or custom-layout panel); null until laid out.
	 */
	private JPanel panel = null;
	private FXStrategy strategy = null;
	private boolean visible = true;
	private boolean enabled = true;
	/**
	 * Makes getFieldLabel build the label only once; later calls reuse fieldLabel even when it
	 * stayed null.
	 */
	private boolean initFieldLabel = true;
	private JLabel fieldLabel = null;
	
	/**
	 * Never added to the UI; in vertical layouts only its preferred width is measured, to set a
	 * minimum width for field cells that follows the look-and-feel's text metrics.
	 */
	private JTextField dummyField = new JTextField(7);
	
	/**
	 * Stores references only; no Swing component is built until createMainPanel.
	 */
	public FXCompPanel(FXStrategy parent, StrategyPanelT panelDef) {
		strategy = parent;
		panelElement = panelDef;
	}
	
	public StrategyPanelT getPanelElement() {
		return panelElement;
	}

	public EnumOrientationT getOrientation() {
		return panelElement.getOrientation();
	}
	
	/**
	 * Disposes children depth first before clearing the lists. Afterwards panelElement and
	 * strategy are null, so this instance must not be laid out or queried for labels again.
	 */
	public void dispose() {
		if(panelList !=null) {
			for(FXCompPanel panel : panelList) {
				panel.dispose();
			}
			panelList.clear();
		}
		if(componentList !=null) {
			for(FXComponent comp : componentList) {
				comp.dispose();
			}
			componentList.clear();
		}
		if(contentList != null) {
			contentList.clear();
		}
		panelElement = null;
		panel = null;
		strategy = null;
	}

	public JPanel getPanel() { return panel; }
	
	/**
	 * Collects ids depth first, this panel's controls before its sub-panels. On a duplicate id the
	 * later control replaces the earlier one in the map, and the id is removed once and appended
	 * again. Example: ids A, B, A give the list [A], then [A, B], then [B] and finally [B, A].
	 * Controls with a null or empty id are reported and left out of both.
	 */
	public void getComponentMap(Map<String, FXComponent> componentMap, List<String> componentIDList) {
		for(FXComponent comp : componentList) {
			String id = comp.getId();
			if(id != null && id.length() > 0) {
				if(componentMap.containsKey(id)) {
					StringOut.println("Warning! Multiple xml controls have the same id ["+id+"] - Control ids must be unique within a Strategy");
					componentIDList.remove(id);
				}
				componentMap.put(id, comp);
				componentIDList.add(id);
			} else {
				StringOut.println("Error! An xml control is missing the required [id] - the control is type: "+comp.getControl().getClass().getSimpleName());
			}
		}
		for(FXCompPanel panel : panelList) {
			panel.getComponentMap(componentMap, componentIDList);
		}
	}
	
	/**
	 * Flattens nested panels through contentList, so controls come out in definition order; unlike
	 * getComponentMap it also includes controls without an id.
	 */
	public void getComponentList(List<FXComponent> list) {
		for(Object obj : contentList) {
			if(obj instanceof FXCompPanel) {
				((FXCompPanel)obj).getComponentList(list);
			} else if(obj instanceof FXComponent) {
				list.add((FXComponent)obj);
			}
		}
	}
	
	/**
	 * Layout reads the labels and field components that initComponents creates, and actions are
	 * attached only once every control exists and is placed.
	 */
	public JPanel createMainPanel() {
		initComponents();
		layoutPanel();
		initActions();
		return panel;
	}
	
	/**
	 * The first loop creates this level's children; then the whole subtree is built, and only then
	 * is initComponent called on this level's controls. Content objects that are neither panel nor
	 * control definitions are ignored.
	 */
	void initComponents() {
		List<Object> contents = panelElement.getContents();
		for(Object obj : contents) {
			if(obj instanceof StrategyPanelT) {
				FXCompPanel childPanel = new FXCompPanel(strategy, (StrategyPanelT)obj);
				panelList.add(childPanel);
				contentList.add(childPanel);
			} else if(obj instanceof ControlT) {
				FXComponent comp = ComponentFactory.createControl((ControlT)obj);
				if(comp != null) {
				    // Strategy and parent panel are set before initComponent runs below.
				    comp.setStrategy(strategy);
				    comp.setParentPanel(this);
					componentList.add(comp);
					contentList.add(comp);
				}
			}
		}
		for(FXCompPanel panel : panelList) {
			panel.initComponents();
		}
		for(FXComponent comp : componentList) {
			comp.initComponent();
		}
	}
	
	/**
	 * Sub-panels first, then this level's controls, the same order as initComponents.
	 */
	public void initActions() {
		for(FXCompPanel panel : panelList) {
			panel.initActions();
		}
		for(FXComponent comp : componentList) {
			comp.initActions();
		}
	}
	
	/**
	 * Builds this panel's Swing tree, stores the outer component in panel and returns it. A parent
	 * calls this for each sub-panel while placing it, so each call creates fresh Swing components.
	 */
	JPanel layoutPanel() {
		
		// For building a custom FormLayout
		if(panelElement.getCustomFormLayout() != null) {
			return layoutUsingCustomFormLayout();
		}
		
		// hasLabels reserves a label column in vertical mode or a label row in horizontal mode;
		// one label on any visible control or sub-panel is enough.
		boolean hasLabels = false;
		boolean hasComponents = false;
		boolean hasPanels = false;
		boolean isAllComponents = false;
		boolean isAllPanels = false;
		
		if(componentList != null && componentList.size() > 0) {
			hasComponents = true;
			for(FXComponent control : componentList) {
				// Hidden fields are ignored here, just as the layout loops below skip them.
				if(control instanceof FXCompHiddenField) {
					continue;
				}
				JComponent labelComp = control.getFieldLabel();
				if(labelComp != null) {
					hasLabels = true;
					break;
				}
			}
		}
		
		if(panelList != null && panelList.size() > 0) {
			hasPanels = true;
			for(FXCompPanel compPanel : panelList) {
				// Asking a sub-panel for its label builds and caches that label at this point.
				JComponent labelComp = compPanel.getFieldLabel();
				if(labelComp != null) {
					hasLabels = true;
					break;
				}
			}
		}
		
		isAllComponents = hasComponents && !hasPanels;  // all components and no sub-panels
		// A panel holding only sub-panels defaults to FILL horizontally and, in horizontal mode,
		// gets growing columns.
		isAllPanels = hasPanels && !hasComponents;
		
		EnumBorderTypeT borderType = panelElement.getBorderType();
		String title = panelElement.getTitle();

		String halign = panelElement.getHorizontalAlignment();
		String valign = panelElement.getVerticalAlignment();
		String labelAlign = panelElement.getLabelAlignment();
		
		// Unrecognized or missing alignment strings give null, which the defaults below replace.
		OECustomTicket.Align defaultHalign = getAlignment(halign);
		OECustomTicket.Align defaultValign = getAlignment(valign);
		OECustomTicket.Align defaultLabelAlign = getAlignment(labelAlign);

		if(defaultValign == null) {
			defaultValign = Align.TOP;
		}
		if(defaultHalign == null) {
			if(isAllPanels) {
				defaultHalign = Align.FILL;
			} else {
				defaultHalign = Align.LEFT;
			}
		}
		if(defaultLabelAlign == null) {
			defaultLabelAlign = Align.LEFT;
		}
		
		CellConstraints cell = new CellConstraints();
		// Placeholder single-cell layout; both branches replace it when there is content, so an
		// empty panel keeps it but still gets a border and wrapper.
		JPanel thisPanel = new JPanel(new FormLayout("default","default"));
		
		//
		// Vertical oriented
		//
		
		String spacingOverride = panelElement.getSpacingOverride();
		// Any orientation other than VERTICAL, including null, takes the horizontal branch. A
		// spacing override, if set, replaces the default gap between consecutive items.
		EnumOrientationT orientation = panelElement.getOrientation();
		if(EnumOrientationT.VERTICAL.equals(orientation)) {

			if(contentList != null && contentList.size() > 0) {
				
				// These values are overwritten before use; labelColumn is only read for a non-null
				// label, which means hasLabels has set it.
				int row = 1;
				int labelColumn = 1;
				int fieldColumn = 3;
				
				FormLayout layout = new FormLayout();
				thisPanel.setLayout(layout);

				// Columns are a left spacer, an optional label column plus a 3dlu gap, the field
				// column, and a right spacer appended after the loop. Example: LEFT with labels
				// gives 0px, default (label 2), 3dlu, default (field 4), default:grow. CENTER
				// grows both spacers, RIGHT grows only the left one, and FILL keeps both at 0px
				// and grows the field column.
				if(Align.LEFT.equals(defaultHalign)) {
					layout.appendColumn(ColumnSpec.decode("0px"));  // left spacer
				} else if(Align.CENTER.equals(defaultHalign)) {
					layout.appendColumn(ColumnSpec.decode("default:grow"));  // left spacer
				} else if(Align.RIGHT.equals(defaultHalign)) {
					layout.appendColumn(ColumnSpec.decode("default:grow"));  // left spacer
				} else if(Align.FILL.equals(defaultHalign)) {
					layout.appendColumn(ColumnSpec.decode("0px"));  // left spacer
				} else {
					layout.appendColumn(ColumnSpec.decode("0px"));  // left spacer
				}
				
				if(hasLabels) {
					if(Align.RIGHT.equals(defaultLabelAlign)) {
						layout.appendColumn(ColumnSpec.decode("right:default"));
					} else {
						layout.appendColumn(ColumnSpec.decode("default"));
					}
					labelColumn = layout.getColumnCount();
					layout.appendColumn(ColumnSpec.decode("3dlu")); // gap between label & field
				}
				
				if(Align.LEFT.equals(defaultHalign)) {
					layout.appendColumn(ColumnSpec.decode("default")); // field
				} else if(Align.CENTER.equals(defaultHalign)) {
					layout.appendColumn(ColumnSpec.decode("default")); // field
				} else if(Align.RIGHT.equals(defaultHalign)) {
					layout.appendColumn(ColumnSpec.decode("default")); // field
				} else if(Align.FILL.equals(defaultHalign)) {
					layout.appendColumn(ColumnSpec.decode("fill:default:grow")); // field - expand horizontally
				} else {
					layout.appendColumn(ColumnSpec.decode("default")); // field
				}
				fieldColumn = layout.getColumnCount();
				
				// The top spacer is zero height for TOP and grows for CENTER, BOTTOM and FILL;
				// together with the bottom spacer this positions the items vertically.
				if(Align.TOP.equals(defaultValign)) {
					layout.appendRow(RowSpec.decode("0px"));  // top spacer
				} else if(Align.CENTER.equals(defaultValign)) {
					layout.appendRow(RowSpec.decode("default:grow"));  // top spacer
				} else if(Align.BOTTOM.equals(defaultValign)) {
					layout.appendRow(RowSpec.decode("default:grow"));  // top spacer
				} else if(Align.FILL.equals(defaultValign)) {
					layout.appendRow(RowSpec.decode("default:grow"));  // top spacer
				} else {
					layout.appendRow(RowSpec.decode("0px"));  // top spacer
				}
								
				// index counts only items actually placed, so gap rows go between placed items and
				// never before the first or for skipped items.
				int index = 0;
				for(Object obj : contentList) {
					boolean isPanel = false;

					JComponent labelComp = null;
					JComponent fieldComp = null;
					
					if(obj instanceof FXCompPanel) {
						FXCompPanel subPanel = (FXCompPanel)obj;
						// The sub-panel lays itself out here, so its Swing panel exists before its
						// label is read.
						JPanel panel = subPanel.layoutPanel();
						if(panel != null) {
							isPanel = true;
							labelComp = subPanel.getFieldLabel();
							fieldComp = panel;
						}
					} else if(obj instanceof FXComponent) {
						FXComponent control = (FXComponent)obj;
						
						if(control instanceof FXCompHiddenField) {
							continue;
						}
						
						labelComp = control.getFieldLabel();
						fieldComp = control.getFieldComponent();
					}
					
					// Nothing to place, for example a sub-panel whose layout returned null.
					if(labelComp == null && fieldComp == null) {
						continue;
					}
					
					if(index > 0) {
						if(spacingOverride != null) {
							layout.appendRow(RowSpec.decode(spacingOverride));
						} else {
							if(Align.FILL.equals(defaultValign)) {
								// With vertical FILL the gaps grow, which spreads extra height
								// between the items.
								layout.appendRow(RowSpec.decode("2dlu:grow"));  // vertical spacing between fields
							} else {
								layout.appendRow(RowSpec.decode("2dlu"));  // vertical spacing between fields
							}
						}
					}
					index++;
					
					if(isPanel) {
						layout.appendRow(RowSpec.decode("top:pref")); // field - don't expand vertcially
						row = layout.getRowCount();
						if(labelComp != null) {
							// The 2dlu row above the label pushes it down within the top-aligned
							// row beside the sub-panel.
							JPanel labelPanel = new JPanel(new FormLayout("default", "2dlu, default"));
							labelPanel.add(labelComp, cell.xy(1, 2));
							thisPanel.add(labelPanel, cell.xy(labelColumn, row));
						}
						thisPanel.add(fieldComp, cell.xy(fieldColumn, row, "f,f"));
					} else {
					
						// Scroll panes and panels are pinned to the top of their row; other fields
						// use the row's default alignment.
						if(fieldComp instanceof JScrollPane || fieldComp instanceof JPanel) {
							layout.appendRow(RowSpec.decode("top:pref")); // field - don't expand vertcially
						} else {
							layout.appendRow(RowSpec.decode("pref")); // field - don't expand vertcially
						}
						row = layout.getRowCount();
						
						if(labelComp != null) {
							thisPanel.add(labelComp, cell.xy(labelColumn, row));
						}
						if(fieldComp != null) {
							
							// Trying to get the fields in a panel to be more uniform in size
							JPanel minWidthPanel = null;
							// The minimum cell width is the larger of 80px and the dummy field's
							// preferred width, and the bounded size means the cell is at least
							// that wide. Example: a 95px dummy gives "[95px, default]", a 60px
							// dummy gives "[80px, default]".
							Dimension pref = dummyField.getPreferredSize();
							String prefWidthStr = "80";
							if(pref.width > 80) {
								prefWidthStr = Integer.toString(pref.width);
							}
							// Checkboxes and radio buttons stay left-aligned even under FILL, so
							// they are not stretched; other fields fill only when horizontal
							// alignment is FILL.
							if(fieldComp instanceof JRadioButton || fieldComp instanceof JCheckBox) {
								minWidthPanel = new JPanel(new FormLayout("left:["+prefWidthStr+"px, default]:grow", "pref"));
							} else if(Align.FILL.equals(defaultHalign)) {
								minWidthPanel = new JPanel(new FormLayout("fill:["+prefWidthStr+"px, default]:grow", "pref"));
							} else {
								minWidthPanel = new JPanel(new FormLayout("left:["+prefWidthStr+"px, default]:grow", "pref"));
							}
							
							InputtableField inputtableField = null;
							
							// In the AG view a control that reports a data type is wrapped in an
							// InputtableField, and the wrapper is placed instead of the bare
							// field.
							if(strategy.isAGView()) {
								if(obj instanceof FXComponent) {
									FXComponent control = (FXComponent)obj;
									AGInputParameter.DataType agDataType = control.getAGInputParameterDataType();
									if(agDataType != null) {
										inputtableField = new InputtableField(fieldComp, agDataType);
									}
								}
							}
							
							if(inputtableField != null) {
							    minWidthPanel.add(inputtableField, "1,1");
							} else {
							    minWidthPanel.add(fieldComp, "1,1");
							}
							
							thisPanel.add(minWidthPanel, cell.xy(fieldColumn, row));
						}
					}
					
				}
				
				// The bottom spacer grows except for BOTTOM, where it is zero so the items sit at
				// the bottom.
				if(Align.TOP.equals(defaultValign)) {
					layout.appendRow(RowSpec.decode("default:grow"));  // bottom spacer - expand vertically
				} else if(Align.CENTER.equals(defaultValign)) {
					layout.appendRow(RowSpec.decode("default:grow"));  // bottom spacer - expand vertically
				} else if(Align.BOTTOM.equals(defaultValign)) {
					layout.appendRow(RowSpec.decode("0px"));  // bottom spacer
				} else if(Align.FILL.equals(defaultValign)) {
					layout.appendRow(RowSpec.decode("default:grow"));  // bottom spacer - expand vertically
				} else {
					layout.appendRow(RowSpec.decode("default:grow"));  // bottom spacer - expand vertically
				}
				
				// Mirrors the left spacer: growing on the right for LEFT and CENTER, zero for
				// RIGHT and FILL.
				if(Align.LEFT.equals(defaultHalign)) {
					layout.appendColumn(ColumnSpec.decode("default:grow"));  // right spacer -  expand horizontally
				} else if(Align.CENTER.equals(defaultHalign)) {
					layout.appendColumn(ColumnSpec.decode("default:grow"));  // right spacer - expand horizontally
				} else if(Align.RIGHT.equals(defaultHalign)) {
					layout.appendColumn(ColumnSpec.decode("0px"));  // right spacer
				} else if(Align.FILL.equals(defaultHalign)) {
					layout.appendColumn(ColumnSpec.decode("0px"));  // right spacer
				} else {
					layout.appendColumn(ColumnSpec.decode("default:grow"));  // right spacer -  expand horizontally
				}
			}
		
		} else {
		
		//
		// Horizontal oriented
		//
			
			if(contentList != null && contentList.size() > 0) {
				
				// Rows are label, 2px gap and field when labels exist, otherwise a single field
				// row. Columns are a left spacer, then an optional gap plus one content column per
				// item, then a right spacer.
				int labelRow = 1;
				int fieldRow = 3;
				
				FormLayout layout = new FormLayout();
				
				if(Align.LEFT.equals(defaultHalign)) {
					layout.appendColumn(ColumnSpec.decode("0px"));  // left spacer
				} else if(Align.CENTER.equals(defaultHalign)) {
					layout.appendColumn(ColumnSpec.decode("default:grow"));  // left spacer - expand horizontally
				} else if(Align.RIGHT.equals(defaultHalign)) {
					layout.appendColumn(ColumnSpec.decode("default:grow"));  // left spacer - expand horizontally
				} else if(Align.FILL.equals(defaultHalign)) {
					layout.appendColumn(ColumnSpec.decode("0px"));  // left spacer
				} else {
					// Unlike the vertical branch, an unmatched alignment here gives default-sized
					// outer spacers.
					layout.appendColumn(ColumnSpec.decode("default"));
				}
				
				if(hasLabels) {

					layout.appendRow(RowSpec.decode("default"));
					layout.appendRow(RowSpec.decode("2px"));
					
					// defaultValign is never null here because of the default set above; its
					// FormLayout prefix sets the field row's alignment.
					String valignStr = defaultValign.getFormLayoutAlignment();
					layout.appendRow(RowSpec.decode(valignStr+":default:grow")); // field expands vertically
					
				} else {
					fieldRow = 1;
					String valignStr = defaultValign.getFormLayoutAlignment();
					layout.appendRow(RowSpec.decode(valignStr+":default:grow")); // field expands vertically
				}
				
				thisPanel.setLayout(layout);
				
				int index = 0;
				for(Object obj : contentList) {
					boolean isPanel = false;
					
					JComponent labelComp = null;
					JComponent fieldComp = null;
					
					if(obj instanceof FXCompPanel) {
						FXCompPanel subPanel = (FXCompPanel)obj;
						JPanel panel = subPanel.layoutPanel();
						if(panel != null) {
							isPanel = true;
							labelComp = subPanel.getFieldLabel();
							fieldComp = panel;
						}
					} else if(obj instanceof FXComponent) {
						FXComponent control = (FXComponent)obj;
						
						if(control instanceof FXCompHiddenField) {
							continue;
						}
						
						labelComp = control.getFieldLabel();
						fieldComp = control.getFieldComponent();
					}
					
					if(labelComp == null && fieldComp == null) {
						continue;
					}
					
					// Gaps go only between placed items, defaulting to 5dlu.
					if(index > 0) {
						if(spacingOverride != null) {
							layout.appendColumn(ColumnSpec.decode(spacingOverride));
						} else {
							layout.appendColumn(ColumnSpec.decode("5dlu"));
						}
					}
					
					index++;
					
					// FILL grows each content column; LEFT, CENTER and RIGHT use default width;
					// other values grow for panel-only content and otherwise fill without growing.
					if(Align.LEFT.equals(defaultHalign)) {
						layout.appendColumn(ColumnSpec.decode("default"));
					} else if(Align.CENTER.equals(defaultHalign)) {
						layout.appendColumn(ColumnSpec.decode("default"));
					} else if(Align.RIGHT.equals(defaultHalign)) {
						layout.appendColumn(ColumnSpec.decode("default"));
					} else if(Align.FILL.equals(defaultHalign)) {
						layout.appendColumn(ColumnSpec.decode("fill:default:grow")); // grows horizontally
					} else if(isAllPanels) {
						layout.appendColumn(ColumnSpec.decode("fill:default:grow")); // grows horizontally
					} else {
						layout.appendColumn(ColumnSpec.decode("fill:default")); // fills horizontally
					}
					
					// The column just appended is this item's cell.
					int column = layout.getColumnCount();
					
					if(isPanel) {
						if(labelComp != null) {
							thisPanel.add(labelComp, cell.xy(column, labelRow, "L,C"));
						}
						thisPanel.add(fieldComp, cell.xy(column, fieldRow, "F,F")); // fill horz, fill vert
					} else {
						
						if(labelComp != null) {
							// Big-button spinners get a centred label and a centred field; other
							// labels are left-aligned and vertically centred.
							if(fieldComp instanceof SpinnerSkin.StyledSpinner &&
									((SpinnerSkin.StyledSpinner)fieldComp).isBigButtonSpinner()) {
								thisPanel.add(labelComp, cell.xy(column, labelRow, "C,C")); // center horz, center vert
							} else {
								thisPanel.add(labelComp, cell.xy(column, labelRow, "L,C")); // left horz, center vert
							}
						}
						if(fieldComp != null) {
							JPanel minWidthPanel = null;
							if(fieldComp instanceof JRadioButton || fieldComp instanceof JCheckBox) {
								// Each field gets a 10px minimum width and fills the row's height;
								// checkboxes and radio buttons sit left, big spinners centre, and
								// other fields fill.
								minWidthPanel = new JPanel(new FormLayout("left:[10px, default]:grow", "fill:pref:grow")); // 10 px. minimum width
							} else	if(fieldComp instanceof SpinnerSkin.StyledSpinner &&
									((SpinnerSkin.StyledSpinner)fieldComp).isBigButtonSpinner()) {
								minWidthPanel = new JPanel(new FormLayout("center:[10px, default]:grow", "fill:pref:grow")); // 10 px. minimum width
							} else {
								minWidthPanel = new JPanel(new FormLayout("fill:[10px, default]:grow", "fill:pref:grow")); // 10 px. minimum width
							}
							minWidthPanel.add(fieldComp, "1,1");
							thisPanel.add(minWidthPanel, cell.xy(column, fieldRow));
						}

					}
					
				}

				if(Align.LEFT.equals(defaultHalign)) {
					layout.appendColumn(ColumnSpec.decode("default:grow"));  // right spacer - expand horizontally
				} else if(Align.CENTER.equals(defaultHalign)) {
					layout.appendColumn(ColumnSpec.decode("default:grow"));  // right spacer - expand horizontally
				} else if(Align.RIGHT.equals(defaultHalign)) {
					layout.appendColumn(ColumnSpec.decode("0px"));  // right spacer
				} else if(Align.FILL.equals(defaultHalign)) {
					layout.appendColumn(ColumnSpec.decode("0px"));  // right spacer
				} else {
					layout.appendColumn(ColumnSpec.decode("default"));
				}
			}
		}
		
		// Line borders get 1px top and bottom and 3px side padding; other border types get none.
		Insets insets = new Insets(0,0,0,0);
		if(borderType.isLineBorder()) {
			insets = new Insets(1,3,1,3);
		}
		String borderTitle = title;
		// A collapsible panel shows the title in its own header, so the border is given no title.
		if(panelElement.isCollapsible()) {
			borderTitle = null;
		}
		Border border = createBorder(borderType, insets, borderTitle);
		
		thisPanel.setBorder(border);
		
		boolean isTitleHandledByTitleLabel = (title != null && title.length() > 0);
		// With a title and a non-line border, the title is shown as a label above the content
		// instead.
		boolean needsBorderStill = isTitleHandledByTitleLabel && (!(borderType.isLineBorder()));
		
		// Only the outer wrapper differs: collapsible, title label over content, or a plain
		// one-cell fill wrapper. Storing it in panel is what getFieldComponent and setVisible act
		// on.
		if(panelElement.isCollapsible()) {
		
			CollapsiblePanel mainPanel = new CollapsiblePanel(title, true);
			mainPanel.setContent(thisPanel);
			// The definition's collapsed flag sets the initial state.
			mainPanel.setExpanded(!panelElement.isCollapsed());
			
			panel = mainPanel;
			
		} else if(needsBorderStill) {

			JPanel mainPanel = new JPanel(new FormLayout("fill:default:grow", "pref, 2px, fill:default:grow"));
			final NLabel titleLabel = new NLabel();
			titleLabel.setText(title);
			mainPanel.add(titleLabel, cell.xy(1, 1));
			mainPanel.add(thisPanel, cell.xy(1, 3));
			
			panel = mainPanel;
		} else {
			
			JPanel mainPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow"));
			mainPanel.add(thisPanel, cell.xy(1, 1));
			panel = mainPanel;
		}

		return panel;
	}
	
	
	
	/**
	 * Places controls, looked up by id through the strategy and so not limited to this panel's own
	 * controls, into cells of a FormLayout built from the definition's spec strings. Unknown ids
	 * are skipped and a missing cell gets "default". Any exception, such as an invalid spec
	 * string, is printed, and whatever was built, null if the panel was never created, is stored
	 * and returned.
	 */
	private JPanel layoutUsingCustomFormLayout() {
		JPanel mainPanel = null;
		
		try {
			
			NFormLayoutT formLayoutDef = panelElement.getCustomFormLayout();
			
			String columnSpecs = formLayoutDef.getColumnSpecs();
			String rowSpecs =  formLayoutDef.getRowSpecs();
			
			FormLayout mainPanelLayout = new FormLayout(columnSpecs, rowSpecs);
			
			mainPanel = new JPanel(mainPanelLayout);

			// Do column groups
			int[][] groups = formLayoutDef.getColumnGroups();
			if(groups != null && groups.length > 0) {
				// Columns in one group are kept at equal width.
				mainPanelLayout.setColumnGroups(groups);
			}
			
			List<NFormLayoutT.CellSpec> cellSpecs = formLayoutDef.getCellSpecs();
			for(NFormLayoutT.CellSpec cellSpec : cellSpecs) {
				String controlID = cellSpec.getControlRef();
				FXComponent component = strategy.getComponent(controlID);
				if(component == null) {
					continue;
				}
				String cell = cellSpec.getCell();
				if(cell == null) {
					cell = "default";
				}

				JComponent labelComp = component.getFieldLabel();
				JComponent fieldComp = component.getFieldComponent();
				
				if(labelComp != null) {
					// A labelled control becomes a small stack of label, 2px gap and field, placed
					// in the requested cell.
					JPanel subPanel = new JPanel(new FormLayout("fill:default:grow", "default, 2px, default"));
					subPanel.add(labelComp, "1,1");
					subPanel.add(fieldComp, "1,3");
					mainPanel.add(subPanel, cell);
					
				} else {
					mainPanel.add(fieldComp, cell);
				}
				
			}
			
		} catch(Exception e) {
			StringOut.println("Error in XML file FormLayout element");
			StringOut.printException(e);
		}
		
		panel = mainPanel;
		return mainPanel;
	}
	
	/**
	 * NONE or null gives only the padding; any other type wraps an NTitledBorder, whose title may
	 * be null, around the padding.
	 */
	private Border createBorder(EnumBorderTypeT borderType, Insets insets, String title) {
		Border border = null;
		
		if(borderType == null || EnumBorderTypeT.NONE.equals(borderType)) {
			border = BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right);
		} else {
			border = BorderFactory.createCompoundBorder(new NTitledBorder(title,TitledBorder.DEFAULT_JUSTIFICATION, true), BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
		}
		
		return border;
	}
	
	/**
	 * Matches case-insensitively on a single letter or the full word; horizontal and vertical
	 * words are accepted for any property, and null or anything else returns null so callers use
	 * their defaults.
	 */
	private Align getAlignment(String alignStr) {
		Align align = null;
		if(alignStr != null) {
			if(alignStr.equalsIgnoreCase("L") || alignStr.equalsIgnoreCase("left")) {
				align = Align.LEFT;
			} else if(alignStr.equalsIgnoreCase("C") || alignStr.equalsIgnoreCase("center")) {
				align = Align.CENTER;
			} else if(alignStr.equalsIgnoreCase("R") || alignStr.equalsIgnoreCase("right")) {
				align = Align.RIGHT;
			} else if(alignStr.equalsIgnoreCase("F") || alignStr.equalsIgnoreCase("fill")) {
				align = Align.FILL;
			} else if(alignStr.equalsIgnoreCase("T") || alignStr.equalsIgnoreCase("top")) {
				align = Align.TOP;
			} else if(alignStr.equalsIgnoreCase("B") || alignStr.equalsIgnoreCase("bottom")) {
				align = Align.BOTTOM;
			}
		}
		return align;
	}

	public String getLabel() {
		return panelElement.getLabel();
	}
	
	/**
	 * Builds on the first call only. A leading "*" is stripped and marks the label as required,
	 * like the definition flag. Example: "*Price" becomes "Price" with the required icon, or the
	 * text "*Price" if no icon is set. An empty label, including a bare "*", leaves the label null
	 * for good.
	 */
	public JComponent getFieldLabel() {
		if(initFieldLabel) {
			initFieldLabel = false;

			boolean isShowRequired = panelElement.isShowLabelAsRequired();
			String label = getLabel();
			
			if(label != null && label.startsWith("*")) {
				isShowRequired = true;
				label = label.substring(1, label.length());
			}
			
	        if (label != null && label.length() > 0) {
	        	fieldLabel = new JLabel(label);
	        }
			if (fieldLabel != null && isShowRequired) {
	            if (AlgoStrategyView.REQUIRED_IMAGE_ICON != null) {
	                Icon labelIcon = AlgoStrategyView.REQUIRED_IMAGE_ICON;
	                fieldLabel.setIcon(labelIcon);
	                fieldLabel.setIconTextGap(2);
	            } else {
	                fieldLabel.setText("*" + label);
	            }
	        }
		}
		return fieldLabel;
	}
	public JComponent getFieldComponent() { return panel; }
	/**
	 * Only the label and the outer panel are toggled; before layout panel is null, so only the
	 * label changes.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
		JComponent fieldLabel = getFieldLabel();
	    JComponent fieldComp = getFieldComponent();
	    if(fieldLabel != null) {
	    	fieldLabel.setVisible(visible);
	    }
	    if(fieldComp != null) {
	    	fieldComp.setVisible(visible);
	    }
	}
	/**
	 * Recurses into every nested panel and control in content order; the outer Swing panel itself
	 * is not disabled.
	 */
	public void setEnabled(boolean enable) {
		this.enabled = enable;
		JComponent fieldLabel = getFieldLabel();
		if(fieldLabel != null) {
			fieldLabel.setEnabled(enabled);
		}
		for(Object obj : contentList) {
			if(obj instanceof FXCompPanel) {
				((FXCompPanel)obj).setEnabled(enable);
			} else if(obj instanceof FXComponent) {
				((FXComponent)obj).setEnabled(enable);
			}
		}
	}
	public boolean isVisible() { return visible; }
	public boolean isEnabled() { return enabled; }


}

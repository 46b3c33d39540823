/*
 * A wizard page for choosing which ticket fields go in a custom ticket's button bar, and how that
 * bar is aligned horizontally and vertically. Two lists, available and selected, are backed by
 * availableFields and selectedFields. Their list models are refilled from those lists after each
 * add or remove. Items move between the lists with arrow buttons, double clicks or drag and drop,
 * and the up and down buttons or an internal drag reorder the selected list. The constructor
 * builds the components and then loads the ticket's saved state, saveToCustomTicket writes keys
 * and alignments back, and checkValid looks for mutually excluded fields across the whole ticket.
 */
package com.rentazo.fa.view.oe.customTicket.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.ObjectListTransferHandler;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.customTicket.cm.CustomColumnTicket;
import com.rentazo.fa.view.oe.customTicket.cm.CustomRowTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket.Align;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * This class is used to select those fields that will appear in the button
 * panel.
 */

public class CustomTicketWizardButtonPanel extends CustomTicketWizardPanel  {

  private static final String TITLE                  = "Button Bar";
  private static final String ROW_ALIGNMENT          = "Row Horizontal Alignment:";
  private static final String VERTICAL_ALIGNMENT     = "Component Vertical Alignment:";
  private static final String AVAILABLE_COMPS        = "Available Components";
  private static final String SELECTED_COMPS         = "Selected Components";
  private static final String LEFT                   = "Left";
  private static final String RIGHT                  = "Right";
  private static final String TOP                    = "Top";
  private static final String BOTTOM                 = "Bottom";
  private static final String CENTER                 = "Center";
  private static final String FILL                   = "Fill";

  /**
   * Icons are read from ViewDefaults once per panel and reused by the four arrow actions.
   */
  private final Icon RIGHT_ICON = ViewDefaults.getMoveRightImageIcon();
  private final Icon LEFT_ICON  = ViewDefaults.getMoveLeftImageIcon();
  private final Icon UP_ICON    = ViewDefaults.getMoveUpImageIcon();
  private final Icon DOWN_ICON  = ViewDefaults.getMoveDownImageIcon();

  /**
   * Shared constraints object used by the three panel builders; initComponents uses its own local
   * instance instead.
   */
  private CellConstraints cell = new CellConstraints();
  /**
   * Hidden and empty until checkValid finds a conflict; each checkValid call clears it first.
   */
  private NLabel errorLabel = new NLabel();

  /**
   * These four share one ButtonGroup, so at most one is selected; loadFromCustomTicket selects
   * Left when the ticket has no saved horizontal alignment.
   */
  private JRadioButton hLeftRadio   = new JRadioButton(LEFT);
  private JRadioButton hCenterRadio = new JRadioButton(CENTER);
  private JRadioButton hRightRadio  = new JRadioButton(RIGHT);
  private JRadioButton hFillRadio   = new JRadioButton(FILL);

  /**
   * These four share a second ButtonGroup; loadFromCustomTicket selects Fill when the ticket has
   * no saved vertical alignment.
   */
  private JRadioButton vTopRadio    = new JRadioButton(TOP);
  private JRadioButton vCenterRadio = new JRadioButton(CENTER);
  private JRadioButton vBottomRadio = new JRadioButton(BOTTOM);
  private JRadioButton vFillRadio   = new JRadioButton(FILL);

  /**
   * The two lists hold the authoritative order, and saveToCustomTicket reads selectedFields.
   * UpAction and DownAction edit the model and selectedFields index for index, while the other
   * actions edit the lists and then refill the models.
   */
  private List<FieldItem> availableFields;
  private List<FieldItem> selectedFields;
  private NLabel availableLabel  = new NLabel(AVAILABLE_COMPS);
  private NLabel selectedLabel   = new NLabel(SELECTED_COMPS);
  /**
   * Replaced in initComponents by lists bound to the models.
   */
  private JList availableTable = new JList();
  private JList selectedTable  = new JList();
  private MyListModel availableModel = null;
  private MyListModel selectedModel = null;

  private class MyListModel extends DefaultListModel {
    MyListModel(){
      super();
    }
    MyListModel(List<FieldItem> list){
      super();
      for(final FieldItem item : list){
        addElement(item );
      }
    }
    /**
     * Replaces the whole content in list order. Removing all elements also drops the JList's
     * selection, which is why callers re-apply selections afterwards.
     */
    public void setElements(List<FieldItem> list){
      super.removeAllElements();
      for(final FieldItem item : list){
        addElement(item);
      }
    }
  }

  /**
   * initComponents must run first because loadFromCustomTicket calls setElements on the models
   * created there.
   */
  public CustomTicketWizardButtonPanel(WizardDialog parentWizard, OECustomTicket customTicket){
    super(parentWizard, customTicket);

    initComponents();
    loadFromCustomTicket();
  }
  /**
   * Make sure that no TWO fields are included that cannot be on the same ticket.
   */
  public boolean checkValid() {

    // Walks every ticket key in order and records, for each field with an exclude key, the mapping
    // from the excluded key to the field that excludes it. Example: if A excludes B and the keys
    // are [A, C, B], then B maps to A, and reaching B reports "Ticket cannot have both B and A" by
    // item name. A conflict is found only when the excluded key comes after the field naming it,
    // and the loop stops at the first conflict.
    errorLabel.setText("");
    errorLabel.setVisible(false);

    HashMap<String, String> excludeFields = new HashMap<String, String>();
    HashMap<String, String> errors = new HashMap<String, String>();

    List<String> fields =  getAllSelectedTicketFields();

    for(int x = 0; x < fields.size(); x++){
      String item = fields.get(x);
      if(excludeFields.containsKey(item)){
        errors.put(item, excludeFields.get(item));
        break;
      }
      OECustomTicketLayoutField field = getFieldDef(item);
      if(field != null){
        String exclude = field.getExcludeFieldKey();
        if(Util.isNotEmpty(exclude)){
          excludeFields.put(exclude, item);
        }
      }
    }
    // Because the loop breaks at the first conflict, errors holds at most one entry, so one
    // message is shown.
    if(errors.size() > 0){
      for(String key : errors.keySet()){
        String key2 = errors.get(key);
        FieldItem field1 = getFieldItem(key);
        FieldItem field2 = getFieldItem(key2);

        String name1 = field1.name;
        String name2 = field2.name;

        errorLabel.setText("Ticket cannot have both " + name1 + " and " + name2);
        errorLabel.setVisible(true);
      }
      return false;
    }
    return true;
  }
  /**
   * Collects the keys of all fields used on the ticket, including the
   * button bar selections, without spacer and split keys.
   **/
  private List<String> getAllSelectedTicketFields() {
    // Returns an empty list when there is no ticket. It uses the current, unsaved button bar
    // selection, so validation reflects choices made on this page before saving.
    ArrayList<String> fields = new ArrayList<String>();

    if(customTicket == null){
      return fields;
    }

    List<List<String>> fieldKeys = null;

    if(customTicket instanceof CustomRowTicket){
      CustomRowTicket ticket =(CustomRowTicket)customTicket;
      fieldKeys = ticket.getRowKeys();
    }else if(customTicket instanceof CustomColumnTicket){
      CustomColumnTicket ticket =(CustomColumnTicket)customTicket;
      fieldKeys = ticket.getColumnKeys();
    }
    // Each inner list holds the keys of one row or column; they are flattened in order, followed
    // by the button bar keys.
    for(List<String> usedKeys : fieldKeys){
      fields.addAll(usedKeys);
    }
    fields.addAll(getFieldKeyList(selectedFields));

    OECustomTicket.removeSpacerAndSplitKeys(fields);
    return fields;
  }
  /**
   * Load any previous settings out of the customTicket
   */
  public void loadFromCustomTicket() {

    // The inherited list is copied, so the removals below leave fieldItemList itself unchanged.
    this.availableFields = new ArrayList<FieldItem>(fieldItemList);
    this.selectedFields  = new ArrayList<FieldItem>();

    List<List<String>> fieldKeys = null;
    List<String> buttonBarKeys = null;

    Align buttonBarAlign        = null;
    Align buttonBarVAlign       = null;

    if(customTicket instanceof CustomRowTicket){
      CustomRowTicket ticket =(CustomRowTicket)customTicket;
      fieldKeys = ticket.getRowKeys();
      buttonBarKeys = ticket.getButtonBarKeys();

      buttonBarAlign = ticket.getButtonBarAlignment();
      buttonBarVAlign = ticket.getButtonBarVerticalAlignment();

    }else if(customTicket instanceof CustomColumnTicket){
      CustomColumnTicket ticket =(CustomColumnTicket)customTicket;
      fieldKeys = ticket.getColumnKeys();
      buttonBarKeys = ticket.getButtonBarKeys();

      buttonBarAlign = ticket.getButtonBarAlignment();
      buttonBarVAlign = ticket.getButtonBarVerticalAlignment();
    }

    // Fields already placed in the ticket's rows or columns are not offered for the button bar.
    for(List<String> usedKeys : fieldKeys){
      availableFields.removeAll(getFieldItemList(usedKeys, false));
    }
    
    // A null key list means no button bar was saved, which leaves the selected list empty.
    if(buttonBarKeys != null){
      availableFields.removeAll(getFieldItemList(buttonBarKeys, false));

      selectedFields.addAll(getFieldItemList(buttonBarKeys, false));
    }
    selectedModel.setElements(selectedFields);

    // Spacer and split are kept at positions 0 and 1 even if the removals above took them out.
    // addSelectedAction never removes them, so they can be added repeatedly. Inserting at 1 is
    // valid because the list has at least the spacer by then.
    if(!availableFields.contains(SPACER_FIELD)){
      availableFields.add(0, SPACER_FIELD); 
    }
    if(!availableFields.contains(SPLIT_FIELD)){
      availableFields.add(1, SPLIT_FIELD);   
    }
    availableModel.setElements(availableFields);

    // An Align value other than the four checked here leaves no horizontal radio selected.
    if(buttonBarAlign == null){
      buttonBarAlign = Align.LEFT;
    }

    if(buttonBarAlign == Align.LEFT){
      hLeftRadio.setSelected(true);   
    }else if(buttonBarAlign == Align.CENTER){
      hCenterRadio.setSelected(true); 
    }else if(buttonBarAlign == Align.RIGHT){
      hRightRadio.setSelected(true);
    }else if(buttonBarAlign == Align.FILL){
      hFillRadio.setSelected(true);
    }

    if(buttonBarVAlign == null){
      buttonBarVAlign = Align.FILL;
    }

    if(buttonBarVAlign == Align.TOP){
      vTopRadio.setSelected(true);
    }else if(buttonBarVAlign == Align.CENTER){
      vCenterRadio.setSelected(true);
    }else if(buttonBarVAlign == Align.BOTTOM){
      vBottomRadio.setSelected(true);
    }else if(buttonBarVAlign == Align.FILL){
      vFillRadio.setSelected(true);
    }
  }
  /**
   * Save to custom ticket
   */

  public void saveToCustomTicket() {
    // An alignment stays null only if no radio in its group is selected. Keys are saved in
    // selectedFields order, which includes any up and down reordering, and a ticket of neither
    // type is left unchanged.
    Align halign = null;
    Align valign = null;

    if((hLeftRadio.isSelected())){
      halign = Align.LEFT;
    }else if((hCenterRadio.isSelected())){
      halign = Align.CENTER;
    }else if((hRightRadio.isSelected())){
      halign = Align.RIGHT;
    }else if((hFillRadio.isSelected())){
      halign = Align.FILL;
    }

    if((vTopRadio.isSelected())){
      valign = Align.TOP;
    }else if((vCenterRadio.isSelected())){
      valign = Align.CENTER;
    }else if((vBottomRadio.isSelected())){
      valign = Align.BOTTOM;
    }else if((vFillRadio.isSelected())){
      valign = Align.FILL;
    }

    if(customTicket instanceof CustomRowTicket){
      CustomRowTicket ticket = (CustomRowTicket)customTicket;
      ticket.setButtonBarKeys(getFieldKeyList(selectedFields));
      ticket.setButtonBarAlignment(halign);
      ticket.setButtonBarVerticalAlignment(valign);

    }else if(customTicket instanceof CustomColumnTicket){
      CustomColumnTicket ticket = (CustomColumnTicket)customTicket;
      ticket.setButtonBarKeys(getFieldKeyList(selectedFields));
      ticket.setButtonBarAlignment(halign);
      ticket.setButtonBarVerticalAlignment(valign);
    }
  }

  private void initComponents(){

    ButtonGroup group = new ButtonGroup();
    group.add(hLeftRadio);
    group.add(hCenterRadio);
    group.add(hRightRadio);
    group.add(hFillRadio);

    ButtonGroup group2 = new ButtonGroup();
    group2.add(vTopRadio);
    group2.add(vCenterRadio);
    group2.add(vBottomRadio);
    group2.add(vFillRadio);

    availableLabel.setFontBold();
    selectedLabel.setFontBold();

    availableModel = new MyListModel();
    selectedModel = new MyListModel();

    // These replace the JLists created at field initialization, so the listeners and transfer
    // handlers below attach to the model-bound instances.
    this.availableTable = new JList(availableModel);
    this.selectedTable  = new JList(selectedModel);

    this.availableTable.setDragEnabled(true);
    this.selectedTable.setDragEnabled(true);

    // INSERT mode on the selected list gives importList a between-rows insert index. ON mode on
    // the available list is enough because a drop there just returns items.
    this.availableTable.setDropMode(DropMode.ON);
    this.selectedTable.setDropMode(DropMode.INSERT);

    // Exports the selected row indices, or null when nothing is selected.
    availableTable.setTransferHandler(new ObjectListTransferHandler<Integer>() {

      public List<Integer> getExportList() {

        List<Integer> list= null;

        int[] items = availableTable.getSelectedIndices();
        if(items != null && items.length > 0){
          list = new ArrayList<Integer>();
          for(int x = 0; x < items.length; x++){
            list.add(items[x]);
          }
        }
        return list;
      }
      // A drag within the available list is refused. A drop from the selected list removes the
      // selected list's current selection rather than reading the passed indices.
      public boolean importList(List<Integer> list, int index, JComponent source){
        if(availableTable == source){
          return false;
	      }else{
          removeSelectedAction();
	      }
        return true;
      }
    });

    selectedTable.setTransferHandler(new ObjectListTransferHandler<Integer>() {

      public List<Integer> getExportList() {

        List<Integer> list= null;

        int[] items = selectedTable.getSelectedIndices();
        if(items != null && items.length > 0){
          list = new ArrayList<Integer>();
          for(int x = 0; x < items.length; x++){
            list.add(items[x]);
          }
        }
        return list;
      }
      // A drop from the selected list itself reorders its selection to the drop index, and a drop
      // from the available list inserts there. Both cases act on the tables' current selections,
      // and false is returned either way.
      public boolean importList(List<Integer> list, int index, JComponent source){
        if(selectedTable == source){
	        moveSelectedAction(index);
	      }else{
          addSelectedAction(index);
	      }
        return false;
      }
    });

    availableTable.setVisibleRowCount(15);
    selectedTable.setVisibleRowCount(15);

    // A double click on the available list appends its selection (-1 means the end), and a double
    // click on the selected list sends its selection back.
    MouseAdapter dblClickListener = new MouseAdapter(){
      public void mouseClicked(MouseEvent e){

        if(e.getClickCount() == 2){
          Object source = e.getSource();

          if(source == availableTable){
            addSelectedAction(-1);
          }else if(source == selectedTable){
            removeSelectedAction();
          }
        }
      }
    };
    
    availableTable.addMouseListener(dblClickListener);
    selectedTable.addMouseListener(dblClickListener);

    JPanel radioPanel = this.createAlignmentPanel();
    JPanel rightLeftButtonPanel = this.createRightLeftButtonGroup();
    JPanel upDownButtonPanel = this.createUpDownButtonGroup();

    CellConstraints cell = new CellConstraints();

    // Columns hold a zero spacer, the available list, a gap, the arrow buttons, a gap and the
    // selected list. The column group {2,6} keeps both lists the same width, and the up and down
    // buttons sit in row 6 under the selected list.
    FormLayout layout = new FormLayout("0px, fill:150px:grow, 5dlu, fill:default, 5dlu, fill:150px:grow",
                                       "0px, default, 2dlu, fill:default:grow, 5dlu, default");
    JPanel tablePanel = new JPanel(layout);
    layout.setColumnGroups(new int[][]{{2,6}});

    tablePanel.add(availableLabel, cell.xy(2, 2));
    tablePanel.add(new JScrollPane(availableTable), cell.xy(2, 4));
    tablePanel.add(selectedLabel, cell.xy(6, 2));
    tablePanel.add(new JScrollPane(selectedTable), cell.xy(6, 4));
    tablePanel.add(rightLeftButtonPanel, cell.xy(4, 4));
    tablePanel.add(upDownButtonPanel, cell.xy(6, 6));

    NLabel rowLabel = new NLabel(TITLE);
    rowLabel.setFontStyle(Font.BOLD, 4);

    // The title is centered in row 2, the radios are in row 4, the list panel grows in row 6, and
    // the error label is in row 7.
    this.setLayout(new FormLayout("10dlu, fill:default:grow, 10dlu",
                                  "3dlu, default, 5dlu, default, 5dlu, fill:default:grow, default, 5dlu"));

    this.add(rowLabel, cell.xy(2, 2, "C,C"));
    this.add(radioPanel, cell.xy(2, 4));
    this.add(tablePanel, cell.xy(2, 6));
    this.add(errorLabel, cell.xy(2, 7));

    errorLabel.setForeground(Color.RED);
    errorLabel.setFontBold();

    errorLabel.setMinimumSize(new Dimension(300, 12));
  }

  private JPanel createAlignmentPanel() {

    // Two rows, horizontal in row 1 and vertical in row 3, each with a bold label and then its
    // four radios in the odd columns.
    FormLayout layout = new FormLayout("d, 10dlu, d, 5dlu, d, 5dlu, d, 5dlu, d",
                                       "d, 0dlu, d");
    JPanel panel = new JPanel(layout);
    NLabel hlabel = new NLabel(ROW_ALIGNMENT);
    hlabel.setFontBold();

    panel.add(hlabel, cell.xy(1, 1));
    panel.add(hLeftRadio, cell.xy(3, 1));
    panel.add(hCenterRadio, cell.xy(5, 1));
    panel.add(hRightRadio, cell.xy(7, 1));
    panel.add(hFillRadio, cell.xy(9, 1));

    NLabel vlabel = new NLabel(VERTICAL_ALIGNMENT);
    vlabel.setFontBold();

    panel.add(vlabel, cell.xy(1, 3));
    panel.add(vTopRadio, cell.xy(3, 3));
    panel.add(vCenterRadio, cell.xy(5, 3));
    panel.add(vBottomRadio, cell.xy(7, 3));
    panel.add(vFillRadio, cell.xy(9, 3));

    return panel;
  }

  private JPanel createUpDownButtonGroup() {
    JButton upButton = new JButton(new UpAction());
    JButton downButton = new JButton(new DownAction());

    initButton(upButton, false);
    initButton(downButton, false);

    // The growing columns on both sides center the two buttons under the selected list.
    JPanel upDownPanel = new JPanel(new FormLayout("0px:grow, default, 5dlu, default, 0px:grow",
                                                   "default"));

    upDownPanel.add(upButton, cell.xy(2, 1));
    upDownPanel.add(downButton, cell.xy(4, 1));

   return upDownPanel;
  }

  private JPanel createRightLeftButtonGroup() {
    JButton rightButton = new JButton(new RightAction());
    JButton leftButton  = new JButton(new LeftAction());

    initButton(rightButton, true);
    initButton(leftButton, true);

    // The growing rows above and below center the right and left buttons vertically between the
    // lists.
    JPanel leftRightPanel = new JPanel(new FormLayout("default",
                                                      "0px:grow, default, 5dlu, default, 0px:grow"));

    leftRightPanel.add(rightButton, cell.xy(1, 2));
    leftRightPanel.add(leftButton, cell.xy(1, 4));

   return leftRightPanel;
  }

  /**
   * isVertical is true for the stacked right and left buttons, which get tall margins, and false
   * for the side-by-side up and down buttons, which get wide ones; the insets differ slightly
   * under Nimbus. The icon-only content is centered with no icon-text gap.
   */
  private void initButton(JButton button, boolean isVertical){
    if(isVertical){
      if(LAFSettings.isNimbusLookAndFeel()){
        NSwingUtils.setMargin(button, new Insets(10, 2, 10, 2));
      }else{
        NSwingUtils.setMargin(button, new Insets(10, 3, 10, 2));
      }
    }else{
      if(LAFSettings.isNimbusLookAndFeel()){
        NSwingUtils.setMargin(button, new Insets(3, 12, 3, 12));
      }else{
        NSwingUtils.setMargin(button, new Insets(3, 13, 2, 12));
      }
    }
    button.setHorizontalAlignment(SwingConstants.CENTER);
    button.setVerticalAlignment(SwingConstants.CENTER);

    button.setHorizontalTextPosition(SwingConstants.CENTER);
    button.setVerticalTextPosition(SwingConstants.CENTER);
    button.setIconTextGap(0);
  }

  private class UpAction extends AbstractAction {

    public UpAction() {
      this.putValue(SMALL_ICON, UP_ICON);
    }
    public void actionPerformed(ActionEvent e) {

      // move each selected row up one, keeping adjacent selections together
     
      int lastItemsRow = -1;
      int rows[] = selectedTable.getSelectedIndices();
      
      // Clearing the selection first lets each moved row be reselected at its new position.
      selectedTable.clearSelection();
      
      for (int x = 0; x < rows.length; x++) {
      
        int row = rows[x];
        
        // Indices run in ascending order, and lastItemsRow is where the previous selected row
        // ended up. A row at 0, or directly below a row that could not move, stays put. Example:
        // selection {0,1,3} gives 0 stays, 1 stays because 0 is taken, and 3 moves to 2, leaving
        // selection {0,1,2}.
        if (row > 0 && row - 1 != lastItemsRow) {
          Object item = selectedModel.remove(row);
          selectedModel.add(row-1, item);
          selectedFields.remove(row);
          selectedFields.add(row-1, (FieldItem)item);
       
          lastItemsRow = row - 1;
        }
        else {
          lastItemsRow = row;
         
        }
        selectedTable.addSelectionInterval(lastItemsRow, lastItemsRow);
      }
    }
  }
  
  private class DownAction extends AbstractAction {

    public DownAction() {
      this.putValue(SMALL_ICON, DOWN_ICON);
    }

    public void actionPerformed(ActionEvent e) {
      
      // move each selected row down one, keeping adjacent selections together
   
      if (selectedModel.getSize() < 1) {
    	  return;
      }
      
      int lastRow = selectedModel.getSize() - 1;
      int lastItemsRow = -1;
      int rows[] = selectedTable.getSelectedIndices();
      selectedTable.clearSelection();
      
      for (int x = rows.length - 1; x >= 0; x--) {
      
        int row = rows[x];
        
        // Indices run in descending order, mirroring UpAction. Example: size 5 with selection
        // {2,4} gives 4 stays as the last row, then 2 moves to 3, leaving selection {3,4}. A block
        // already at the bottom stays together.
        if (row < lastRow && row + 1 != lastItemsRow) {
          
          Object item = selectedModel.remove(row);
          selectedModel.add(row+1, item);
          selectedFields.remove(row);
          selectedFields.add(row+1, (FieldItem)item);
      
          lastItemsRow = row + 1;
        }
        else {
          lastItemsRow = row;
        }        
        selectedTable.addSelectionInterval(lastItemsRow, lastItemsRow);
      }
    }
  }
  
  private class RightAction extends AbstractAction {

    public RightAction() {
      this.putValue(SMALL_ICON, RIGHT_ICON);
    }

    public void actionPerformed(ActionEvent e) {
      addSelectedAction(-1);
    }
  }

  private class LeftAction extends AbstractAction {

    public LeftAction() {
      this.putValue(SMALL_ICON, LEFT_ICON);
    }

    public void actionPerformed(ActionEvent e) {
      removeSelectedAction();
    }
  }
  /**
   * A negative or out-of-range index appends. Items are inserted from last to first at the same
   * index, so they end up in their original order. Example: [A,B] at index 2 inserts B at 2, then
   * A at 2, giving A at 2 and B at 3. The prepended selectRows become [2,3].
   */
  private void addSelectedAction(int insertIndex){

    List<Integer> selectRows = new ArrayList<Integer>();
    Object[] items = availableTable.getSelectedValues();
    if(items.length == 0){
      return;
    }
    if(insertIndex < 0|| insertIndex > selectedFields.size()){
      insertIndex = selectedFields.size();
    }
    for(int x = items.length - 1; x >= 0; x--){
      FieldItem item = (FieldItem)items[x];
      int row = x + insertIndex;
      selectRows.add(0, row);

      selectedFields.add(insertIndex, item);
      // Items with key "split" or "spacer" stay available so they can be added more than once.
      if(!"split".equals(item.key) && !"spacer".equals(item.key)){
        availableFields.remove(items[x]);
      }
    }
    selectedModel.setElements(selectedFields);
    availableModel.setElements(availableFields);

    for(Integer row : selectRows){
      selectedTable.addSelectionInterval(row, row);
    }
    selectedTable.ensureIndexIsVisible(insertIndex);
  }
  /**
   * Sends the selected list's selection back to the available list and reselects those items
   * there.
   */
  private void removeSelectedAction(){
    Object[] items = selectedTable.getSelectedValues();
    int rows[] = selectedTable.getSelectedIndices();

    if(items.length == 0){
      return;
    }
    // Removing from the highest index down keeps the lower indices valid. Example: rows [1,3]
    // removes 3, then 1.
    for(int x = rows.length - 1; x >= 0; x--){
      selectedFields.remove(rows[x]);
    }
    for(int x = items.length - 1; x >=0; x--){
      FieldItem item = (FieldItem)items[x];
      // The contains check prevents duplicates, for example when several spacer or split entries
      // come back.
      if(!availableFields.contains(item)){
        availableFields.add((FieldItem)items[x]);
      }
    }
    // Sorting with FieldItemComparator puts returned items back into the comparator's order rather
    // than appending them at the end.
    Collections.sort(availableFields, new FieldItemComparator());

    selectedModel.setElements(selectedFields);
    availableModel.setElements(availableFields);

    // Tracks the lowest reselected row so the view scrolls to the first returned item.
    int firstSelected = -1;
    for(int x = 0; x < items.length; x++){
      int row = availableModel.indexOf(items[x]);
      if(row != -1){
        if(row < firstSelected || firstSelected == -1){
          firstSelected = row;
        }
        availableTable.addSelectionInterval(row, row);
      }
    }
    if(firstSelected != -1){
      availableTable.ensureIndexIsVisible(firstSelected);
    }
  }

  private void moveSelectedAction(int insertIndex){
     
    // remove the selected rows, shift the insert point for rows removed
    // before it, then reinsert them as a block at that point
  	
    if(insertIndex < 0 || insertIndex > selectedFields.size()){
      insertIndex = selectedFields.size();
    }
    ArrayList<FieldItem> items = new ArrayList<FieldItem>();  
    int rows[] = selectedTable.getSelectedIndices();
    selectedTable.clearSelection();
    
    // Example: [A,B,C,D,E] with rows {0,1} dropped at 4 (before E). Removing B at 1 lowers the
    // index to 3, and removing A at 0 lowers it to 2. The remainder is [C,D,E] with items [A,B],
    // so the result is [C,D,A,B,E] with rows 2 and 3 selected.
    for(int x = rows.length - 1; x >= 0; x--){
      int row = rows[x];
      FieldItem item = selectedFields.remove(row);
      items.add(0, item);

      if(row < insertIndex){
        insertIndex--;
      }
    }

    // An index equal to the reduced size means a drop at the end, so the items are appended.
    // insertIndex is reset there so the selection loop marks the appended rows.
    if(insertIndex >= 0 && insertIndex < selectedFields.size()){
      for(int x = 0; x < items.size(); x++){
        int row = insertIndex + x;
        FieldItem item = items.get(x);  
        
        selectedFields.add(row, item);
      }
    }
    else{
      insertIndex = selectedFields.size();
      for(final FieldItem item : items){
        selectedFields.add(item);
      }
    }
    // Only the selected model is refilled because a reorder leaves the available list unchanged.
    selectedModel.setElements(selectedFields);

    for(int x = 0; x < items.size(); x++){
      int row = insertIndex + x;
      selectedTable.addSelectionInterval(row, row);
    }
  }
}

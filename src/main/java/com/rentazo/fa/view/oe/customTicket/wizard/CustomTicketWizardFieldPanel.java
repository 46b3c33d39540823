/*
 * Provides the wizard page for choosing which layout fields fill one row or one column of a custom
 * ticket, with panelIndex picking that row or column. The user moves fields between an available
 * list and an ordered selected list using arrow buttons, double-clicks or drag-and-drop. The
 * constructor builds the widgets and then calls loadFromCustomTicket, which fills both lists from
 * every row or column and the button bar of the ticket. saveToCustomTicket writes the selected
 * keys, and for row tickets the alignment, back to the ticket. The two FieldItem lists hold the
 * state, and the list models are rebuilt from them after each change. checkValid and
 * checkDependentFieldsSelected check this page's unsaved selection together with the stored keys
 * of the other rows or columns.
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
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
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

public class CustomTicketWizardFieldPanel extends CustomTicketWizardPanel {
   private static final String ROW_ALIGNMENT = "Row Horizontal Alignment:";
   private static final String VERTICAL_ALIGNMENT = "Component Vertical Alignment:";
   /**
    * MessageFormat fills {0} with the 1-based index, so panelIndex 0 gives "Row 1 Fields".
    */
   private static final String TITLE_ROW_FORMAT = "Row {0} Fields";
   private static final String TITLE_COLUMN_FORMAT = "Column {0} Fields";
   private static final String AVAILABLE_COMPS = "Available Components";
   private static final String SELECTED_COMPS = "Selected Components";
   private static final String LEFT = "Left";
   private static final String RIGHT = "Right";
   private static final String TOP = "Top";
   private static final String BOTTOM = "Bottom";
   private static final String CENTER = "Center";
   private static final String FILL = "Fill";
   /**
    * These icons are instance fields resolved when the page is built, and each is put on the Up,
    * Down, Right or Left action as its only visual.
    */
   private final Icon RIGHT_ICON = ViewDefaults.getMoveRightImageIcon();
   private final Icon LEFT_ICON = ViewDefaults.getMoveLeftImageIcon();
   private final Icon UP_ICON = ViewDefaults.getMoveUpImageIcon();
   private final Icon DOWN_ICON = ViewDefaults.getMoveDownImageIcon();
   /**
    * Reused by createAlignmentPanel and the two button-group builders; initComponents uses its own
    * local instance instead.
    */
   private CellConstraints cell = new CellConstraints();
   /**
    * Shared by both validation methods; each clears and hides it before it runs its checks, and
    * shows it only when it sets a message.
    */
   private NLabel errorLabel = new NLabel();
   // alignment radio buttons
   private JRadioButton hLeftRadio = new JRadioButton(LEFT);
   /**
    * initComponents puts the four horizontal buttons in one ButtonGroup and the four vertical ones
    * in another, so one choice of each kind can be active at a time.
    */
   private JRadioButton hCenterRadio = new JRadioButton(CENTER);
   private JRadioButton hRightRadio = new JRadioButton(RIGHT);
   private JRadioButton hFillRadio = new JRadioButton(FILL);
   private JRadioButton vTopRadio = new JRadioButton(TOP);
   private JRadioButton vCenterRadio = new JRadioButton(CENTER);
   private JRadioButton vBottomRadio = new JRadioButton(BOTTOM);
   private JRadioButton vFillRadio = new JRadioButton(FILL);
   // field  lists
   private List<FieldItem> availableFields;
   /**
    * The order of this list is the order in which saveToCustomTicket stores the keys; the Up, Down
    * and move actions edit it in step with selectedModel.
    */
   private List<FieldItem> selectedFields;
   private NLabel availableLabel = new NLabel(AVAILABLE_COMPS);
   private NLabel selectedLabel = new NLabel(SELECTED_COMPS);
   private JList availableTable = null;
   private JList selectedTable = null;
   private MyListModel availableModel = null;
   private MyListModel selectedModel = null;
   /**
    * Zero-based index of the row or column that this page edits within the ticket.
    */
   private int panelIndex = 0;

   public CustomTicketWizardFieldPanel(WizardDialog parentWizard, OECustomTicket customTicket, int index) {
      super(parentWizard, customTicket);
      panelIndex = index;
      // Must run before loading, because loadFromCustomTicket calls setElements on the two models
      // that are created here and would hit null models otherwise.
      initComponents();
      loadFromCustomTicket();
   }

   @Override
   public boolean checkValid() {
      errorLabel.setText("");
      errorLabel.setVisible(false);

      Map<String, String> excludeFields = new HashMap<String, String>();
      Map<String, String> errors = new HashMap<String, String>();
      List<String> fields = getAllSelectedTicketFields();
      for (String item : fields) {
         // two fields cannot be selected whose exclude field key match one another
         if (excludeFields.containsKey(item)) {
            errors.put(item, excludeFields.get(item));
            break;
         }
         // Keys with no definition, or with an empty exclude key, add no exclusion.
         OECustomTicketLayoutField field = getFieldDef(item);
         if (field != null) {
            String exclude = field.getExcludeFieldKey();
            if (Util.isNotEmpty(exclude)) {
               excludeFields.put(exclude, item);
            }
         }
      }
      // The break above stops at the first conflict, so errors holds at most one pair and the
      // label shows that pair.
      if (errors.size() > 0) {
         for (String key : errors.keySet()) {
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
    * Passes at once for a null ticket or a ticket that is not a target ticket. Otherwise it
    * applies two rules in turn. First, destRoutePanel cannot appear together with destination,
    * algoStrategy or algoParameters. Second, if algoStrategy or algoParameters is present, all
    * three of destination, algoStrategy and algoParameters must be present. Example: destination
    * plus algoStrategy without algoParameters fails the second rule. Destination alone passes.
    */
   public boolean checkDependentFieldsSelected() {
      if (customTicket == null || !customTicket.isTargetTicket()) {
         return true;
      }

      errorLabel.setText("");
      errorLabel.setVisible(false);

      List<String> fields = getAllSelectedTicketFields();

      boolean selectedDest = fields.contains("field.target.destRoutePanel");
      boolean selectedRoute = fields.contains("field.target.destination");
      boolean selectedStrategy = fields.contains("field.target.algoStrategy");
      boolean selectedParms = fields.contains("field.target.algoParameters");

      if (selectedDest && (selectedRoute || selectedStrategy || selectedParms)) {
         errorLabel.setText("Cannot have both the Target Route Panel and individual Target Route fields");
      }

      // The second rule runs only when the first set no message, so at most one message is shown.
      if (errorLabel.getText().isEmpty() && (selectedStrategy || selectedParms)) {
         if (!selectedRoute || !selectedStrategy || !selectedParms) {
            errorLabel.setText("Target Route: Destination, Algo Strategy and Algo Parameters must all be present");
         }
      }

      if (!errorLabel.getText().isEmpty()) {
         errorLabel.setVisible(true);
         return false;
      } else {
         return true;
      }
   }

   /**
    * Builds the key list for the whole ticket. For this page's index it uses the in-memory
    * selectedFields, which may not be saved yet, and for every other index it uses the keys stored
    * in the ticket. Button-bar keys are appended. Spacer and split entries, which
    * addSelectedAction allows more than once, are then taken out, so the checks see only real
    * fields. Tickets that are neither row nor column tickets yield an empty list, so both checks
    * pass for them.
    */
   private List<String> getAllSelectedTicketFields() {
      List<String> fields = new ArrayList<String>();
      List<String> keys;

      if (customTicket == null) return fields;

      if (customTicket instanceof CustomRowTicket) {
         CustomRowTicket ticket = (CustomRowTicket) customTicket;
         int rowCount = ticket.getRowCount();
         for (int index = 0; index < rowCount; index++) {
            if (index == panelIndex) {
               fields.addAll(getFieldKeyList(selectedFields));
            } else {
               keys = ticket.getRowKeys(index);
               fields.addAll(keys);
            }
         }
         // button bar
         if (ticket.hasButtonBar()) {
            keys = ticket.getButtonBarKeys();
            fields.addAll(keys);
         }
      } else if (customTicket instanceof CustomColumnTicket) {
         CustomColumnTicket ticket = (CustomColumnTicket) customTicket;
         int columnCount = ticket.getColumnCount();
         for (int index = 0; index < columnCount; index++) {
            if (index == panelIndex) {
               fields.addAll(getFieldKeyList(selectedFields));
            } else {
               keys = ticket.getColumnKeys(index);
               fields.addAll(keys);
            }
         }
         // button bar
         if (ticket.hasButtonBar()) {
            keys = ticket.getButtonBarKeys();
            fields.addAll(keys);
         }
      }
      // now remove the spacer keys and splitter keys
      OECustomTicket.removeSpacerAndSplitKeys(fields); // spacer and splitter keys must be removed
      return fields;
   }

   /**
    * Starts from a copy of fieldItemList and removes every item already used in any row or column
    * or in the button bar, so a field sits in only one place on the ticket. The items of this
    * page's index become the selected list, in their stored order. Alignment radios are set only
    * for row tickets. A null alignment is treated as FILL, which matches the default that
    * saveToCustomTicket uses.
    */
   public void loadFromCustomTicket() {
      if (customTicket == null) return;

      // Copied so that the removals below leave fieldItemList untouched.
      availableFields = new ArrayList<FieldItem>(fieldItemList);
      selectedFields = new ArrayList<FieldItem>();
      List<String> keys;
      List<FieldItem> items;

      if (customTicket instanceof CustomRowTicket) {
         CustomRowTicket ticket = (CustomRowTicket) customTicket;
         int rowCount = ticket.getRowCount();
         for (int index = 0; index < rowCount; index++) {
            keys = ticket.getRowKeys(index);
            items = getFieldItemList(keys, false);
            // ArrayList.removeAll drops every element equal to one in items, which can include the
            // spacer and split entries; checkAvailableStaticField puts them back.
            availableFields.removeAll(items);
            if (index == panelIndex) {
               selectedFields.addAll(items);
            }
         }
         // button bar
         if (ticket.hasButtonBar()) {
            keys = ticket.getButtonBarKeys();
            items = getFieldItemList(keys, false);
            availableFields.removeAll(items);
         }
      } else if (customTicket instanceof CustomColumnTicket) {
         CustomColumnTicket ticket = (CustomColumnTicket) customTicket;
         int columnCount = ticket.getColumnCount();
         for (int index = 0; index < columnCount; index++) {
            keys = ticket.getColumnKeys(index);
            items = getFieldItemList(keys, false);
            availableFields.removeAll(items);
            if (index == panelIndex) {
               selectedFields.addAll(items);
            }
         }
         // button bar
         if (ticket.hasButtonBar()) {
            keys = ticket.getButtonBarKeys();
            items = getFieldItemList(keys, false);
            availableFields.removeAll(items);
         }
      }
      // Must run after the removals so that spacer, and split for row tickets, stay available even
      // when the ticket already uses them.
      checkAvailableStaticField();
      selectedModel.setElements(selectedFields);
      availableModel.setElements(availableFields);

      // Column pages have no alignment panel, so their radio buttons are never set or shown.
      if (customTicket instanceof CustomRowTicket) {
         OECustomTicket.Align align = ((CustomRowTicket) customTicket).getRowAlignment(panelIndex);
         if (align == null) align = OECustomTicket.Align.FILL; // default
         if (align == OECustomTicket.Align.LEFT) {
            hLeftRadio.setSelected(true);
         } else if (align == OECustomTicket.Align.CENTER) {
            hCenterRadio.setSelected(true);
         } else if (align == OECustomTicket.Align.RIGHT) {
            hRightRadio.setSelected(true);
         } else if (align == OECustomTicket.Align.FILL) {
            hFillRadio.setSelected(true);
         }
         OECustomTicket.Align valign = ((CustomRowTicket) customTicket).getRowVerticalAlignment(panelIndex);
         if (valign == null) valign = OECustomTicket.Align.FILL; // default
         if (valign == OECustomTicket.Align.TOP) {
            vTopRadio.setSelected(true);
         } else if (valign == OECustomTicket.Align.CENTER) {
            vCenterRadio.setSelected(true);
         } else if (valign == OECustomTicket.Align.BOTTOM) {
            vBottomRadio.setSelected(true);
         } else if (valign == OECustomTicket.Align.FILL) {
            vFillRadio.setSelected(true);
         }
      }
   }

   public void saveToCustomTicket() {
      // Stores the selected keys in list order under panelIndex. For row tickets it also stores
      // the horizontal and vertical alignment. A null ticket, or a ticket that is neither kind, is
      // left unchanged.
      if (customTicket instanceof CustomRowTicket) {
         ((CustomRowTicket) customTicket).setRowKeys(panelIndex, getFieldKeyList(selectedFields));
         // FILL is kept when no radio in the group is selected.
         OECustomTicket.Align align = OECustomTicket.Align.FILL;
         if (hLeftRadio.isSelected()) {
            align = OECustomTicket.Align.LEFT;
         } else if (hCenterRadio.isSelected()) {
            align = OECustomTicket.Align.CENTER;
         } else if (hRightRadio.isSelected()) {
            align = OECustomTicket.Align.RIGHT;
         } else if (hFillRadio.isSelected()) {
            align = OECustomTicket.Align.FILL;
         }
         OECustomTicket.Align valign = OECustomTicket.Align.FILL;
         if (vTopRadio.isSelected()) {
            valign = OECustomTicket.Align.TOP;
         } else if (vCenterRadio.isSelected()) {
            valign = OECustomTicket.Align.CENTER;
         } else if (vBottomRadio.isSelected()) {
            valign = OECustomTicket.Align.BOTTOM;
         } else if (vFillRadio.isSelected()) {
            valign = OECustomTicket.Align.FILL;
         }
         ((CustomRowTicket) customTicket).setRowAlignment(panelIndex, align);
         ((CustomRowTicket) customTicket).setRowVerticalAlignment(panelIndex, valign);
      } else if (customTicket instanceof CustomColumnTicket) {
         ((CustomColumnTicket) customTicket).setColumnKeys(panelIndex, getFieldKeyList(selectedFields));
      }
   }

   /**
    * Relies on customTicket being set by the superclass constructor, because the alignment panel
    * and the header text both depend on the ticket type.
    */
   private void initComponents() {
      // setup radio buttons
      ButtonGroup group = new ButtonGroup();
      group.add(hLeftRadio);
      group.add(hCenterRadio);
      group.add(hRightRadio);
      group.add(hFillRadio);
      // A second group lets one horizontal and one vertical choice be selected together.
      ButtonGroup group2 = new ButtonGroup();
      group2.add(vTopRadio);
      group2.add(vCenterRadio);
      group2.add(vBottomRadio);
      group2.add(vFillRadio);

      availableLabel.setFontBold();
      selectedLabel.setFontBold();
      availableModel = new MyListModel();
      selectedModel = new MyListModel();
      availableTable = new JList(availableModel);
      selectedTable = new JList(selectedModel);
      availableTable.setDragEnabled(true);
      selectedTable.setDragEnabled(true);
      // The available list ignores where an item is dropped, while the selected list uses the
      // insertion index to place dropped or reordered items.
      availableTable.setDropMode(DropMode.ON);
      selectedTable.setDropMode(DropMode.INSERT);
      // Exports the selected row indices. An import, meaning a drop coming from the selected list,
      // ignores the dropped list and index and moves the selected list's current selection back
      // through removeSelectedAction.
      availableTable.setTransferHandler(new ObjectListTransferHandler<Integer>() {
         @Override
         public List<Integer> getExportList() {
            List<Integer> list = null;
            // indexes of values selected to be exported
            int[] items = availableTable.getSelectedIndices();

            // With no selection the export list stays null.
            if (items != null && items.length > 0) {
               list = new ArrayList<Integer>();
               for (int item : items) {
                  list.add(item);
               }
            }
            return list;
         }

         @Override
         public boolean importList(List<Integer> list, int index, JComponent source) {
            if (availableTable == source) {
               // sometimes odd things happen on drag and drop
               // do nothing here
               return false;
            }
            // moves all selected fields back to available
            removeSelectedAction();
            return true;
         }
      });
      // A drop from this same list reorders the selection to the drop index. A drop from elsewhere
      // inserts the available list's selection at that index.
      selectedTable.setTransferHandler(new ObjectListTransferHandler<Integer>() {
         // used to get information from the views
         @Override
         public List<Integer> getExportList() {
            List<Integer> list = null;
            // indexes of values selected to be exported
            int[] items = selectedTable.getSelectedIndices();
            if (items != null && items.length > 0) {
               list = new ArrayList<Integer>();
               for (int item : items) {
                  list.add(item);
               }
            }
            return list;
         }

         @Override
         public boolean importList(List<Integer> list, int index, JComponent source) {
            if (selectedTable == source) {
               // move within the same table
               moveSelectedAction(index);
            } else {
               addSelectedAction(index);
            }
            return false;
         }
      });
      // Sets how many rows each list asks room for when sized.
      availableTable.setVisibleRowCount(15);
      selectedTable.setVisibleRowCount(15);
      // One listener serves both lists. A double-click moves the clicked list's current selection
      // across, and additions go to the end because -1 is passed.
      MouseAdapter dblClickListener = new MouseAdapter() {
         public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
               Object source = e.getSource();
               if (source == availableTable) {
                  addSelectedAction(-1);
               } else if (source == selectedTable) {
                  removeSelectedAction();
               }
            }
         }
      };
      availableTable.addMouseListener(dblClickListener);
      selectedTable.addMouseListener(dblClickListener);

      JPanel rowAlignPanel = createAlignmentPanel();

      JPanel rightLeftButtonPanel = createRightLeftButtonGroup();
      JPanel upDownButtonPanel = createUpDownButtonGroup();

      CellConstraints cell = new CellConstraints();
      // Columns 2 and 6 hold the two lists and column 4 holds the left/right buttons. Rows: 2
      // holds the titles, 4 the growing lists, and 6 the up/down buttons under the selected list.
      // The column group makes columns 2 and 6 equal in width.
      FormLayout layout = new FormLayout(
            /*columns*/"0px, fill:150px:grow, 5dlu, fill:default, 5dlu, fill:150px:grow",
            /*rows*/"0px, default, 2dlu, fill:default:grow, 5dlu, default");
      JPanel tablePanel = new JPanel(layout);
      layout.setColumnGroups(new int[][]{{2, 6}});
      tablePanel.add(availableLabel, cell.xy(2, 2));
      tablePanel.add(new JScrollPane(availableTable), cell.xy(2, 4));
      tablePanel.add(selectedLabel, cell.xy(6, 2));
      tablePanel.add(new JScrollPane(selectedTable), cell.xy(6, 4));
      tablePanel.add(rightLeftButtonPanel, cell.xy(4, 4));
      tablePanel.add(upDownButtonPanel, cell.xy(6, 6));

      NLabel header = new NLabel();
      // Column tickets get a "Column" title; any other ticket, including a null one, gets a "Row"
      // title. Both are numbered from 1.
      if (customTicket instanceof CustomColumnTicket) {
         String title = MessageFormat.format(TITLE_COLUMN_FORMAT, Integer.toString(panelIndex + 1));
         header.setText(title);
      } else {
         String title = MessageFormat.format(TITLE_ROW_FORMAT, Integer.toString(panelIndex + 1));
         header.setText(title);
      }
      header.setFontStyle(Font.BOLD, 4);
      // Outer rows: 2 holds the header, 4 the alignment panel (row tickets only), 5 the growing
      // table panel, and 6 the error label.
      setLayout(new FormLayout(/*columns*/"10dlu, fill:default:grow, 10dlu",
            /*rows*/"3dlu, default, 5dlu, default, fill:default:grow, default, 5dlu"));
      add(header, cell.xy(2, 2, CellConstraints.CENTER, CellConstraints.CENTER));
      if (rowAlignPanel != null) {
         add(rowAlignPanel, cell.xy(2, 4));
      }
      add(tablePanel, cell.xy(2, 5));
      add(errorLabel, cell.xy(2, 6));
      errorLabel.setForeground(Color.RED);
      errorLabel.setFontBold();
      errorLabel.setMinimumSize(new Dimension(300, 12));
   }

   /**
    * Returns null for a null ticket or for any ticket that is not a row ticket, and initComponents
    * then skips row 4. The labels go in column 1 and the four radios in columns 3, 5, 7 and 9.
    * Horizontal choices sit on row 1 and vertical choices on row 3.
    */
   private JPanel createAlignmentPanel() {
      if (customTicket == null) {
         return null;
      }

      if (customTicket instanceof CustomRowTicket) {
         FormLayout layout = new FormLayout(/*columns*/"d, 10dlu, d, 5dlu, d, 5dlu, d, 5dlu, d",
               /*rows*/"d, 0dlu, d, 5dlu");
         JPanel panel = new JPanel(layout);
         NLabel l1 = new NLabel(ROW_ALIGNMENT);
         l1.setFontBold();
         panel.add(l1, cell.xy(1, 1));
         panel.add(hLeftRadio, cell.xy(3, 1));
         panel.add(hCenterRadio, cell.xy(5, 1));
         panel.add(hRightRadio, cell.xy(7, 1));
         panel.add(hFillRadio, cell.xy(9, 1));
         NLabel l2 = new NLabel(VERTICAL_ALIGNMENT);
         l2.setFontBold();
         panel.add(l2, cell.xy(1, 3));
         panel.add(vTopRadio, cell.xy(3, 3));
         panel.add(vCenterRadio, cell.xy(5, 3));
         panel.add(vBottomRadio, cell.xy(7, 3));
         panel.add(vFillRadio, cell.xy(9, 3));
         return panel;
      } else {
         return null;
      }
   }

   private JPanel createUpDownButtonGroup() {
      final JButton upButton = new JButton(new UpAction());
      final JButton downButton = new JButton(new DownAction());

      initButton(upButton, false);
      initButton(downButton, false);

      // The 0px:grow columns on both sides keep the pair of buttons centred under the selected
      // list.
      JPanel upDownPanel = new JPanel(new FormLayout(/*columns*/"0px:grow, default, 5dlu, default, 0px:grow",
            /*rows*/"default"));
      upDownPanel.add(upButton, cell.xy(2, 1));
      upDownPanel.add(downButton, cell.xy(4, 1));
      return upDownPanel;
   }

   private JPanel createRightLeftButtonGroup() {
      final JButton rightButton = new JButton(new RightAction());
      final JButton leftButton = new JButton(new LeftAction());

      initButton(rightButton, true);
      initButton(leftButton, true);

      // The growing rows above and below centre the right/left pair vertically beside the lists.
      JPanel leftRightPanel = new JPanel(new FormLayout(/*columns*/"default",
            /*rows*/"0px:grow, default, 5dlu, default, 0px:grow"));
      leftRightPanel.add(rightButton, cell.xy(1, 2));
      leftRightPanel.add(leftButton, cell.xy(1, 4));
      return leftRightPanel;
   }

   /**
    * isVertical is true for the right/left buttons, which are stacked, and picks taller margins
    * for them. Nimbus gets slightly different insets. The actions set only an icon, so the
    * centring and zero icon-text gap apply to icon-only buttons.
    */
   private void initButton(JButton button, boolean isVertical) {
      if (isVertical) {
         // left right buttons
         if (LAFSettings.isNimbusLookAndFeel()) {
            NSwingUtils.setMargin(button, new Insets(10, 2, 10, 2));
         } else {
            NSwingUtils.setMargin(button, new Insets(10, 3, 10, 2));
         }
      } else {
         // up down buttons
         if (LAFSettings.isNimbusLookAndFeel()) {
            NSwingUtils.setMargin(button, new Insets(3, 12, 3, 12));
         } else {
            NSwingUtils.setMargin(button, new Insets(3, 13, 2, 12));
         }
      }
      button.setHorizontalAlignment(SwingConstants.CENTER);
      button.setVerticalAlignment(SwingConstants.CENTER);
      button.setHorizontalTextPosition(SwingConstants.CENTER);
      button.setVerticalTextPosition(SwingConstants.CENTER);
      button.setIconTextGap(0);
   }

   /**
    * A raw DefaultListModel whose setElements replaces the whole contents from a FieldItem list;
    * each action calls it after editing the backing lists.
    */
   private static class MyListModel extends DefaultListModel {
      MyListModel() {
         super();
      }

      public void setElements(List<FieldItem> list) {
         super.removeAllElements();
         for (FieldItem item : list) {
            addElement(item);
         }
      }
   }

   /**
    * Moves each selected row up one place. Indices from getSelectedIndices come in ascending
    * order. A row stays put if it is at the top or if the row just above is a selected row that
    * could not move (tracked by lastItemsRow), which keeps blocks together. Example: selection {0,
    * 1, 3}. Row 0 stays, row 1 is blocked by 0, and row 3 moves to 2, giving a selection of {0, 1,
    * 2}. The model and selectedFields are changed in the same way to keep the same order.
    */
   private class UpAction extends AbstractAction {
      public UpAction() {
         putValue(Action.SMALL_ICON, UP_ICON);
      }

      public void actionPerformed(ActionEvent e) {
         int lastItemsRow = -1;
         int row;
         int[] rows = selectedTable.getSelectedIndices();
         selectedTable.clearSelection();
         for (int x = 0; x < rows.length; x++) {
            row = rows[x];
            if (row > 0 && row - 1 != lastItemsRow) {
               Object item = selectedModel.remove(row);
               selectedModel.add(row - 1, item);
               selectedFields.remove(row);
               selectedFields.add(row - 1, (FieldItem) item);
               lastItemsRow = row - 1;
            } else {
               lastItemsRow = row;
            }
            selectedTable.addSelectionInterval(lastItemsRow, lastItemsRow);
         }
      }
   }

   /**
    * Mirror of UpAction. It walks the selection from the bottom so that a row blocked at the end
    * also blocks the row above it. Example with five items and selection {3, 4}: 4 is the last row
    * and stays, and 3 is blocked because 4 is taken, so nothing moves. With {2, 4}, row 4 stays
    * and row 2 moves to 3.
    */
   private class DownAction extends AbstractAction {
      public DownAction() {
         putValue(Action.SMALL_ICON, DOWN_ICON);
      }

      public void actionPerformed(ActionEvent e) {
         // An empty list returns early, so lastRow is never -1.
         if (selectedModel.getSize() < 1) return;
         int lastRow = selectedModel.getSize() - 1;
         int lastItemsRow = -1;
         int row;
         int[] rows = selectedTable.getSelectedIndices();
         selectedTable.clearSelection();
         for (int x = rows.length - 1; x >= 0; x--) {
            row = rows[x];
            if (row < lastRow && row + 1 != lastItemsRow) {
               Object item = selectedModel.remove(row);
               selectedModel.add(row + 1, item);
               selectedFields.remove(row);
               selectedFields.add(row + 1, (FieldItem) item);
               lastItemsRow = row + 1;
            } else {
               lastItemsRow = row;
            }
            selectedTable.addSelectionInterval(lastItemsRow, lastItemsRow);
         }
      }
   }

   private class RightAction extends AbstractAction {
      public RightAction() {
         putValue(Action.SMALL_ICON, RIGHT_ICON);
      }

      public void actionPerformed(ActionEvent e) {
         addSelectedAction(-1);
      }
   }

   private class LeftAction extends AbstractAction {
      public LeftAction() {
         putValue(Action.SMALL_ICON, LEFT_ICON);
      }

      public void actionPerformed(ActionEvent e) {
         removeSelectedAction();
      }
   }

   /**
    * Inserts the available list's selection into selectedFields at insertIndex. Any index that is
    * negative or past the end means append. Items are inserted from last to first at the same
    * index, so they end up in selection order. Example: selection [A, B] and index 2. B goes in at
    * 2, then A goes in at 2, leaving A at 2 and B at 3, and selectRows becomes [2, 3]. Spacer and
    * split remain available so they can be added again.
    */
   private void addSelectedAction(int insertIndex) {
      int row;
      FieldItem item;
      List<Integer> selectRows = new ArrayList<Integer>();
      Object[] items = availableTable.getSelectedValues();
      // With nothing selected, neither list changes.
      if (items.length == 0) return;

      if (insertIndex < 0 || insertIndex > selectedFields.size()) {
         insertIndex = selectedFields.size();
      }
      for (int x = items.length - 1; x >= 0; x--) {
         item = (FieldItem) items[x]; // must add backwards for correct sort when insert index specified
         row = x + insertIndex;
         selectRows.add(0, row); // must add backwards for correct sort when insert index specified
         selectedFields.add(insertIndex, item);
         if (!"split".equals(item.key) && !"spacer".equals(item.key)) { // can add multiples
            // remove(Object) drops the first equal item from the available list.
            availableFields.remove(items[x]);
         }
      }
      selectedModel.setElements(selectedFields);
      availableModel.setElements(availableFields);
      for (Integer x : selectRows) {
         selectedTable.addSelectionInterval(x, x);
      }
      selectedTable.ensureIndexIsVisible(insertIndex);
   }

   /**
    * Removes the selected rows by index, from last to first so that lower indices stay valid. Each
    * removed item goes back to the available list unless an equal item is already there, which is
    * the case for spacer and split. The available list is then sorted with FieldItemComparator,
    * both models are rebuilt, the returned items are selected in the available list, and it
    * scrolls to the topmost of them.
    */
   private void removeSelectedAction() {
      FieldItem item;
      int row;
      int firstSelected = -1;
      Object[] items = selectedTable.getSelectedValues();
      int[] rows = selectedTable.getSelectedIndices();
      if (items.length == 0) return;

      for (int x = rows.length - 1; x >= 0; x--) { // delete rows from last to first
         row = rows[x];
         selectedFields.remove(row);
      }
      for (int x = items.length - 1; x >= 0; x--) {
         item = (FieldItem) items[x];
         if (!availableFields.contains(item)) {
            availableFields.add(item);
         }
      }
      Collections.sort(availableFields, new FieldItemComparator());
      selectedModel.setElements(selectedFields);
      availableModel.setElements(availableFields);
      for (Object s : items) {
         row = availableModel.indexOf(s);
         if (row != -1) {
            if (row < firstSelected || firstSelected == -1) {
               firstSelected = row;
            }
            availableTable.addSelectionInterval(row, row);
         }
      }
      if (firstSelected != -1) {
         availableTable.ensureIndexIsVisible(firstSelected);
      }
   }

   /**
    * Reorders the current selection so it lands at the drop index. Selected rows are removed from
    * last to first and gathered in their original order. Each removed row above the target moves
    * the target up one. Example: [A, B, C, D, E] with A and B selected, dropped at 4. Removing B
    * gives 3, removing A gives 2, leaving [C, D, E]. Inserting at 2 gives [C, D, A, B, E] with
    * rows 2 and 3 selected.
    */
   private void moveSelectedAction(int insertIndex) {
      if (insertIndex < 0 || insertIndex > selectedFields.size()) {
         insertIndex = selectedFields.size();
      }

      FieldItem item;
      ArrayList<FieldItem> items = new ArrayList<FieldItem>();
      int row;
      int[] rows = selectedTable.getSelectedIndices();
      selectedTable.clearSelection();
      for (int x = rows.length - 1; x >= 0; x--) { // delete selected rows from last to first
         row = rows[x];
         item = selectedFields.remove(row);
         items.add(0, item);
         if (row < insertIndex) {
            insertIndex--;
         }
      }

      // A target at or past the end of the shortened list means append, and insertIndex is reset
      // so that the reselection below starts at the appended rows.
      if (insertIndex < 0 || insertIndex >= selectedFields.size()) { // add to the end of the list
         insertIndex = selectedFields.size();
         for (FieldItem fi : items) {
            selectedFields.add(fi);
         }
      } else {
         for (int x = 0; x < items.size(); x++) {
            row = insertIndex + x;
            item = items.get(x);
            selectedFields.add(row, item);
         }
      }

      selectedModel.setElements(selectedFields);
      for (int x = 0; x < items.size(); x++) {
         row = insertIndex + x;
         selectedTable.addSelectionInterval(row, row);
      }
   }

   /**
    * Puts the spacer entry at the top of the available list, and for row tickets the split entry
    * right after it, unless an equal entry is already present. Index 1 is always valid here
    * because the spacer is present by that point.
    */
   private void checkAvailableStaticField() {
      if (!availableFields.contains(SPACER_FIELD)) {
         availableFields.add(0, SPACER_FIELD);
      }
      if (customTicket instanceof CustomRowTicket) {
         if (!availableFields.contains(SPLIT_FIELD)) {
            availableFields.add(1, SPLIT_FIELD);
         }
      }
   }

}

/*
 * Builds a two-tab settings panel for symbol lookup preferences. The General tab holds the sort
 * mode, non-entitled exchange visibility, issuer-group expansion and page size. The Result Fields
 * tab splits result columns between an available list and an ordered selected list. The
 * constructor builds both tabs and then calls loadFrom, which copies an SLPrefs into each tab's
 * controls; saveTo writes the controls back in the same tab order. In the fields tab, every edit
 * changes selectedFields first and then refills the list models from it, and adds and removes also
 * rebuild availableFields as allFields minus selectedFields.
 */
package com.rentazo.fa.view.symbollookup;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.ListSelectorLayoutPanel;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.ObjectListTransferHandler;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class SLPrefsSettingsPanel extends SettingsPanel
{

   /**
    * Tab titles and control captions shown in the UI; GENERAL and FIELDS are the two tab titles.
    */
   private static final String GENERAL = "General";

   private static final String SORT_REFINEMENT_BY = "Sort the Refine Search choices by";

   private static final String SORT_REFINEMENT_BY_NAME = "Name";

   private static final String SORT_REFINEMENT_BY_COUNT = "Count";

   private static final String SHOW_NON_ENTITLED = "Show search results for Non-Entitled Exchanges";

   private static final String EXPAND_ISSUER_GROUPS = "Show search results with Issuer Groups expanded";

   private static final String RESULTS_PAGE_SIZE = "Number of results per page";
   
   private static final String FIELDS = "Result Fields";

   /**
    * Shared by both inner panels for every FormLayout placement; each xy or xyw call sets the
    * column and row just before the add that uses it.
    */
   private CellConstraints cell = new CellConstraints();

   private GeneralPanel generalPanel = null;

   private FieldSelectorPanel fieldsPanel = null;

   private NTabbedPane tabbedPane = new NTabbedPane();

   /**
    * False until doOkClicked runs; doCancelClicked sets it back to false.
    */
   private boolean okButtonClicked = false;

   /**
    * Builds both tabs, lays them out, sets the title, then fills the controls from prefs.
    */
   public SLPrefsSettingsPanel(Container parent, boolean modal, SLPrefs prefs, String title)
   {
      super();
      this.generalPanel = new GeneralPanel();
      this.fieldsPanel = new FieldSelectorPanel();
      
      View.changeFontStatic(this, LAFSettings.getDialogFont());

      this.tabbedPane.add(GENERAL, this.generalPanel);     
      this.tabbedPane.add(FIELDS, this.fieldsPanel);

      final JPanel infoPanel = new JPanel();
      infoPanel.setLayout(new BorderLayout());
      infoPanel.add(this.tabbedPane, BorderLayout.CENTER);

      this.setLayout(new BorderLayout());
      this.add(infoPanel, BorderLayout.CENTER);

      this.setTitle(title);

      // Must run after both tab panels exist, because each panel's loadFrom writes into its own
      // controls.
      loadFrom(prefs);
      View.changeFontStatic(this, LAFSettings.getDialogFont());
   }

   /**
    * Copies prefs into both tabs; the fields tab falls back to the default columns when prefs has
    * none selected.
    */
   public void loadFrom(SLPrefs prefs)
   {
      this.generalPanel.loadFrom(prefs);
      this.fieldsPanel.loadFrom(prefs);
   }

   /**
    * Writes both tabs into prefs; the fields tab passes its selectedFields list as the column
    * choice.
    */
   public void saveTo(SLPrefs prefs)
   {
      this.generalPanel.saveTo(prefs);
      this.fieldsPanel.saveTo(prefs);
   }

   /**
    * Reports whichever of doOkClicked or doCancelClicked ran last, or false if neither ran.
    */
   public boolean isOkButtonClicked()
   {
      return this.okButtonClicked;
   }

   public void dispose()
   {

   }

   public void doCancelClicked()
   {
      this.okButtonClicked = false;
   }

   public void doOkClicked()
   {
      this.okButtonClicked = true;
   }

   /**
    * Maps SLPrefs to and from the General tab: two sort radios, two checkboxes and the page-size
    * spinner.
    */
   private class GeneralPanel extends JPanel
   {

      private JLabel sortModeLabel = new JLabel(SORT_REFINEMENT_BY);

      private JRadioButton sortNameRadio = new JRadioButton(SORT_REFINEMENT_BY_NAME);

      private JRadioButton sortCountRadio = new JRadioButton(SORT_REFINEMENT_BY_COUNT);

      private JCheckBox showNonEntitledExchanges = new JCheckBox(SHOW_NON_ENTITLED);

      private JCheckBox expandIssuers = new JCheckBox(EXPAND_ISSUER_GROUPS);

      private JLabel pageSizeLabel = new JLabel(RESULTS_PAGE_SIZE);

      private SpinnerSkin.StyledNumberSpinner pageSize = null;

      public GeneralPanel()
      {
         initComponents();
      }

      public void loadFrom(SLPrefs prefs)
      {
         final SLPrefs.ShowExchangeMode showMode = prefs.getShowExchangeMode();

         // Any mode other than ENTITLED_ONLY ticks the box, but saveTo only ever writes back BOTH
         // or ENTITLED_ONLY.
         this.showNonEntitledExchanges.setSelected(showMode != SLPrefs.ShowExchangeMode.ENTITLED_ONLY);

         // Any stored value other than 1, for example 2 or -1, selects the Name radio, and saving
         // then stores 0.
         final int sortMode = prefs.getSortRefinementBy();
         // 1 = sort by count, 0 = sort by name
         if (sortMode == 1)
         {
            this.sortCountRadio.setSelected(true);
         }
         else
         {
            this.sortNameRadio.setSelected(true);
         }
         this.expandIssuers.setSelected(prefs.isExpandIssuerGroups());
         // pageSize is created in initComponents, which the constructor runs first, so it is set
         // by the time this line runs.
         this.pageSize.setValue(prefs.getResultsPageSize());
      }

      public void saveTo(SLPrefs prefs)
      {
         // Count selected stores 1; Name selected, or neither radio selected, stores 0.
         if (this.sortCountRadio.isSelected())
         {
            prefs.setSortRefinementBy(1);
         }
         else
         {
            prefs.setSortRefinementBy(0);
         }

         if (this.showNonEntitledExchanges.isSelected())
         {
            prefs.setShowExchangeMode(SLPrefs.ShowExchangeMode.BOTH);
         }
         else
         {
            prefs.setShowExchangeMode(SLPrefs.ShowExchangeMode.ENTITLED_ONLY);
         }

         prefs.setExpandIssuerGroups(this.expandIssuers.isSelected());

         // The page size is saved only when the spinner value is a Number; any other value leaves
         // the stored page size unchanged.
         final Object value = this.pageSize.getValue();
         if (value instanceof Number)
         {
            prefs.setResultsPageSize(((Number)value).intValue());
         }
      }

      private void initComponents()
      {

         // Grouping the radios means selecting one deselects the other.
         final ButtonGroup group = new ButtonGroup();
         group.add(sortCountRadio);
         group.add(sortNameRadio);
         initRadioOrCheckbox(this.sortCountRadio);
         initRadioOrCheckbox(this.sortNameRadio);
         initRadioOrCheckbox(this.showNonEntitledExchanges);
         initRadioOrCheckbox(this.expandIssuers);

         NumberSpinner.NeoSpinnerNumberModel pageSizeModel =
            new NumberSpinner.NeoSpinnerNumberModel(500, 20, 1000, 100, false);
         this.pageSize = SpinnerSkin.createStyledNumberSpinner(SpinnerSkin.Style.NORMAL, 4, pageSizeModel);

         // The label spans both columns of row 1, and the radios sit in column 2, indented by the
         // 20px first column, on rows 3 and 5.
         final JPanel sortModePanel =
            new JPanel(new FormLayout("20px, left:default:grow", "default, 5dlu, default, 1dlu, default"));
         sortModePanel.add(this.sortModeLabel, SLPrefsSettingsPanel.this.cell.xyw(1, 1, 2));
         sortModePanel.add(this.sortNameRadio, SLPrefsSettingsPanel.this.cell.xy(2, 3));
         sortModePanel.add(this.sortCountRadio, SLPrefsSettingsPanel.this.cell.xy(2, 5));

         final JPanel resultPageSizePanel = new JPanel(new FormLayout("default, 10px, default", "default"));
         resultPageSizePanel.add(this.pageSizeLabel, SLPrefsSettingsPanel.this.cell.xy(1, 1));
         resultPageSizePanel.add(this.pageSize, SLPrefsSettingsPanel.this.cell.xy(3, 1));

         sortModePanel.add(this.sortModeLabel, SLPrefsSettingsPanel.this.cell.xyw(1, 1, 2));
         sortModePanel.add(this.sortNameRadio, SLPrefsSettingsPanel.this.cell.xy(2, 3));
         sortModePanel.add(this.sortCountRadio, SLPrefsSettingsPanel.this.cell.xy(2, 5));

         // Outer grid with 10px side margins: column 2 holds the page size, the sort mode and the
         // two checkboxes on rows 2, 4, 6 and 8, with spacer rows between them.
         this.setLayout(new FormLayout("10px, left:default:grow, 10px",
            "10px, default, 8dlu, default, 10dlu, default, 5dlu, default, 10px"));
         this.add(resultPageSizePanel, SLPrefsSettingsPanel.this.cell.xy(2, 2));
         this.add(sortModePanel, SLPrefsSettingsPanel.this.cell.xy(2, 4));
         this.add(this.showNonEntitledExchanges, SLPrefsSettingsPanel.this.cell.xy(2, 6));
         this.add(this.expandIssuers, SLPrefsSettingsPanel.this.cell.xy(2, 8));

      }

   }
   
   /**
    * Two-list column chooser. allFields is the full catalogue in ColumnInfo.getList order,
    * selectedFields is the user's ordered choice, and availableFields is what remains. Buttons,
    * double-clicks and drag-and-drop all route into the same add, remove and reorder methods.
    */
   private class FieldSelectorPanel extends JPanel implements ActionListener
   {
      private List<SLResultsPagePanel.ColumnInfo> allFields = new ArrayList<SLResultsPagePanel.ColumnInfo>();
      private List<SLResultsPagePanel.ColumnInfo> availableFields = new ArrayList<SLResultsPagePanel.ColumnInfo>();
      private List<SLResultsPagePanel.ColumnInfo> selectedFields = new ArrayList<SLResultsPagePanel.ColumnInfo>();
      
      /**
       * These initial JLists are replaced in initComponents by lists bound to the models; all
       * listeners and handlers go on the replacements.
       */
      JList<SLResultsPagePanel.ColumnInfo> availableTable = new JList<>();
      JList<SLResultsPagePanel.ColumnInfo> selectedTable = new JList<>();

      private MyListModel availableModel = null;
      private MyListModel selectedModel = null;
      ListSelectorLayoutPanel layoutPanel = null;

      /**
       * initComponents runs before allFields is filled, so its initDefaultLists call sees an empty
       * catalogue and leaves both lists empty until loadFrom runs.
       */
      public FieldSelectorPanel()
      {
         super();
         initComponents();
         allFields.addAll(SLResultsPagePanel.ColumnInfo.getList());
      }

      public void loadFrom(SLPrefs pref)
      {
         // A null or empty saved list counts as no preference and falls back to the default
         // columns.
         final List<SLResultsPagePanel.ColumnInfo> list = pref.getSelectedColumns();
         if(list != null && list.size() > 0)
         {
            selectedFields.clear();
            availableFields.clear();
            
            selectedFields.addAll(pref.getSelectedColumns());
            
            // ISSUER is forced into the selection at the front, so a saved list without it still
            // loads with ISSUER first.
            if(!selectedFields.contains(SLResultsPagePanel.ColumnInfo.ISSUER))
            {
               selectedFields.add(0, SLResultsPagePanel.ColumnInfo.ISSUER);
            }
            
            // Available is rebuilt from allFields, so it keeps catalogue order minus the
            // selection; for example, catalogue A,B,C,D with selection D,B gives A,C.
            availableFields.addAll(allFields);
            availableFields.removeAll(selectedFields);
            availableModel.setElements(availableFields);
            selectedModel.setElements(selectedFields);
         }
         else
         {
            initDefaultLists();
         }
      }
      
      /**
       * Selects every ColumnInfo whose isDefaultField is true, in catalogue order, and puts the
       * rest in available; unlike loadFrom, it does not force ISSUER in.
       */
      private void initDefaultLists()
      {
         selectedFields.clear();
         availableFields.clear();
         
         for(SLResultsPagePanel.ColumnInfo info : allFields)
         {
            if(info.isDefaultField())
            {
               selectedFields.add(info);
            }
         }
         availableFields.addAll(allFields);
         
         availableFields.removeAll(selectedFields);
         availableModel.setElements(availableFields);
         selectedModel.setElements(selectedFields);
      }
      
      public void saveTo(SLPrefs pref)
      {
         // Saves selectedFields in its current display order, which is the order set by the up,
         // down and drag moves.
         pref.setSelectedColumns(selectedFields, null);
      }
      
      private void initComponents()
      {
         // A bold note placed in column 4 of a five-column grid, between the 30px gap and the
         // right margin.
         NLabel issuerReq = new NLabel("Issuer is Required");
         issuerReq.setFontBold();
         issuerReq.setForeground(LAFSettings.getReadOnlyLabelColor());    
         JPanel issuerReqPanel = 
            new JPanel(new FormLayout("5px, center:40px:grow, 30px, center:40px:grow, 5px", "5px, default, 5px"));
         issuerReqPanel.add(issuerReq, cell.xy(4, 2));
         
         availableModel = new MyListModel();
         selectedModel = new MyListModel();
         // New JLists are bound to the models here and replace the ones created by the field
         // initialisers.
         availableTable = new JList<>(availableModel);
         selectedTable = new JList<>(selectedModel);
         
         this.availableTable.setVisibleRowCount(15);
         this.selectedTable.setVisibleRowCount(15);

         this.initDefaultLists();

         // A double-click in the available list adds its selected items, and one in the selected
         // list removes them; invokeLater runs the move on a later event-queue turn instead of
         // inside the mouse handler.
         final MouseAdapter mlistener = new MouseAdapter()
         {
            @Override
            public void mouseClicked(MouseEvent e)
            {
               if (e.getClickCount() == 2)
               {
                  final Object src = e.getSource();
                  if (src == FieldSelectorPanel.this.availableTable)
                  {
                     SwingUtilities.invokeLater(() -> moveRightAction());
                  }
                  else if (src == FieldSelectorPanel.this.selectedTable)
                  {
                     SwingUtilities.invokeLater(() -> moveLeftAction());
                  }
               }
            }
         };
         this.availableTable.addMouseListener(mlistener);
         this.selectedTable.addMouseListener(mlistener);
         
         final ListSelectorLayoutPanel.ListSelectorLayoutInfo info = new ListSelectorLayoutPanel.ListSelectorLayoutInfo();
         info.header1 = "Available Fields";
         info.header2 = "Selected Fields";
         info.listComp1 = new JScrollPane(this.availableTable);
         info.listComp2 = new JScrollPane(this.selectedTable);
         // Only single-item moves and up/down reordering are offered, and all four buttons below
         // feed actionPerformed.
         info.moveAllLeftRightSupported = false;
         info.moveUpDownSupported = true;
         this.layoutPanel = new ListSelectorLayoutPanel(info);
         this.layoutPanel.getMoveRightButton().addActionListener(this);
         this.layoutPanel.getMoveLeftButton().addActionListener(this);
         this.layoutPanel.getMoveUpButton().addActionListener(this);
         this.layoutPanel.getMoveDownButton().addActionListener(this);
         this.layoutPanel.setPreferredSize(new Dimension(500, 400));

         setLayout(new BorderLayout());
         this.add(issuerReqPanel, BorderLayout.NORTH);
         this.add(this.layoutPanel);

         this.initDragAndDrop();
      }
      
      /**
       * Drops onto the available list use DropMode.ON, because that list is rebuilt in catalogue
       * order anyway; drops onto the selected list use INSERT, so the drop index picks the insert
       * position.
       */
      private void initDragAndDrop()
      {
         this.availableTable.setDragEnabled(true);
         this.selectedTable.setDragEnabled(true);

         this.availableTable.setDropMode(DropMode.ON);
         this.selectedTable.setDropMode(DropMode.INSERT);

         this.availableTable.setTransferHandler(new ObjectListTransferHandler<SLResultsPagePanel.ColumnInfo>()
         {
            @Override
            public List<SLResultsPagePanel.ColumnInfo> getExportList()
            {
               return FieldSelectorPanel.this.availableTable.getSelectedValuesList();
            }

            @Override
            @SuppressWarnings("unchecked")
            public boolean importList(List<SLResultsPagePanel.ColumnInfo> list, int index, JComponent source)
            {
               // A drop from the available list onto itself is refused; any other drop removes the
               // selected list's current selection, ignoring the passed list and index.
               if (FieldSelectorPanel.this.availableTable == source)
               {
                  return false; // same table
               }
               FieldSelectorPanel.this.moveLeftAction();
               return true;
            }
         });

         this.selectedTable.setTransferHandler(new ObjectListTransferHandler<SLResultsPagePanel.ColumnInfo>()
         {
            @Override
            public List<SLResultsPagePanel.ColumnInfo> getExportList()
            {
               return FieldSelectorPanel.this.selectedTable.getSelectedValuesList();
            }

            @Override
            @SuppressWarnings("unchecked")
            public boolean importList(List<SLResultsPagePanel.ColumnInfo> list, int index, JComponent source)
            {
               // A drop within the selected list moves its selection to index, and a drop from
               // elsewhere adds the available list's selection at index; both paths do the move
               // themselves and then return false.
               if (FieldSelectorPanel.this.selectedTable == source)
               {
                  moveSelectedAction(index); // same table
               }
               else
               {
                  addSelectedAction(index);
               }
               return false;
            }
         });

      }


      /**
       * A raw DefaultListModel whose setElements clears it and adds the given items one by one in
       * order, so later changes to the source list only show after setElements runs again.
       */
      private class MyListModel extends DefaultListModel
      {
         MyListModel()
         {
            super();
         }

         public void setElements(List<SLResultsPagePanel.ColumnInfo> list)
         {
            super.removeAllElements();
            for (SLResultsPagePanel.ColumnInfo item : list)
            {
               addElement(item);
            }
         }

      }

      

      /**
       * Dispatches by comparing the event source with the layout panel's four buttons.
       */
      @Override
      public void actionPerformed(ActionEvent e)
      {
         final Object source = e.getSource();
         if (source == this.layoutPanel.getMoveRightButton())
         {
            moveRightAction();
         }
         else if (source == this.layoutPanel.getMoveLeftButton())
         {
            moveLeftAction();
         }
         else if (source == this.layoutPanel.getMoveUpButton())
         {
            moveUpAction();
         }
         else if (source == this.layoutPanel.getMoveDownButton())
         {
            moveDownAction();
         }
      }

      /**
       * Moves each selected row up one, in ascending order, editing selectedModel and
       * selectedFields in step. lastItemsRow holds where the previous item landed, so a block at
       * the top stays put: for rows 0,1,3, row 0 cannot move, row 1 would land on 0 and stays, row
       * 3 moves to 2, giving a selection of 0,1,2.
       */
      private void moveUpAction()
      {
         int lastItemsRow = -1;
         final int[] rows = this.selectedTable.getSelectedIndices();
         // The selection is cleared first, and each item's final row is reselected inside the
         // loop.
         this.selectedTable.clearSelection();
         for (int row : rows)
         {
            if (row > 0 && row - 1 != lastItemsRow)
            {
               final Object item = this.selectedModel.remove(row);
               this.selectedModel.add(row - 1, item);
               this.selectedFields.remove(row);
               this.selectedFields.add(row - 1, (SLResultsPagePanel.ColumnInfo)item);
               lastItemsRow = row - 1;
            }
            else
            {
               lastItemsRow = row;
            }
            this.selectedTable.addSelectionInterval(lastItemsRow, lastItemsRow);
         }
      }

      /**
       * Mirrors moveUpAction, walking the selection from the bottom. With five rows, selected rows
       * 2,3,4 stay put, while rows 1,2 become 2,3: row 2 moves to 3, then row 1 moves to 2 because
       * 2 is not 3.
       */
      private void moveDownAction()
      {
         // Returns early on an empty list, where lastRow would otherwise be -1.
         if (this.selectedModel.getSize() < 1)
         {
            return;
         }
         final int lastRow = this.selectedModel.getSize() - 1;
         int lastItemsRow = -1;
         final int[] rows = this.selectedTable.getSelectedIndices();
         this.selectedTable.clearSelection();
         for (int x = rows.length - 1; x >= 0; x--)
         {
            final int row = rows[x];
            if (row < lastRow && row + 1 != lastItemsRow)
            {
               final Object item = this.selectedModel.remove(row);
               this.selectedModel.add(row + 1, item);
               this.selectedFields.remove(row);
               this.selectedFields.add(row + 1, (SLResultsPagePanel.ColumnInfo)item);
               lastItemsRow = row + 1;
            }
            else
            {
               lastItemsRow = row;
            }
            this.selectedTable.addSelectionInterval(lastItemsRow, lastItemsRow);
         }
      }

      /**
       * Adds at the tail: -1 is out of range, so addSelectedAction appends.
       */
      private void moveRightAction()
      {
         addSelectedAction(-1);
      }

      private void moveLeftAction()
      {
         removeSelectedAction();
      }

      /**
       * Inserts the available list's selection into selectedFields at insertIndex, using the tail
       * when the index is out of range, then rebuilds the lists and reselects the inserted rows.
       * Walking backward while always inserting at insertIndex keeps the order: items A,B at index
       * 2 put B at 2 and then A at 2, so A,B end up on rows 2 and 3.
       */
      private void addSelectedAction(int insertIndex)
      {

         final List<Integer> selectRows = new ArrayList<Integer>();

         final List<SLResultsPagePanel.ColumnInfo> items = this.availableTable.getSelectedValuesList();
         if (items.size() == 0)
         {
            return;
         }

         if (insertIndex < 0 || insertIndex > this.selectedFields.size())
         {
            // if insert index is invalid, just add to tail.
            insertIndex = this.selectedFields.size();
         }

         // insert at insertIndex each item and select at same index

         for (int x = (items.size() - 1); x >= 0; x--)
         {
            final SLResultsPagePanel.ColumnInfo item = items.get(x);
            final int row = x + insertIndex;
            selectRows.add(0, Integer.valueOf(row));
            this.selectedFields.add(insertIndex, item);
            this.availableFields.remove(items.get(x));
         }

         // ISSUER goes back to the front if it is missing, before the lists are rebuilt.
         checkIssuerRequired();

         this.availableFields.clear();
         this.availableFields.addAll(allFields);
         this.availableFields.removeAll(this.selectedFields);

         this.selectedModel.setElements(this.selectedFields);
         this.availableModel.setElements(this.availableFields);

         for (Integer row : selectRows)
         {
            this.selectedTable.addSelectionInterval(row.intValue(), row.intValue());
         }

         this.selectedTable.ensureIndexIsVisible(insertIndex);
      }

      /**
       * Removes the selected rows from selectedFields by index, highest first so the lower indices
       * stay valid: rows 1 and 3 remove row 3, then row 1. If ISSUER was among them,
       * checkIssuerRequired puts it back at the front, so it always stays selected.
       */
      private void removeSelectedAction()
      {
         final List<SLResultsPagePanel.ColumnInfo> items = this.selectedTable.getSelectedValuesList();
         final int[] rows = this.selectedTable.getSelectedIndices();
         if (items.size() == 0)
         {
            return;
         }

         for (int x = (rows.length - 1); x >= 0; x--)
         {
            this.selectedFields.remove(rows[x]);
         }

         checkIssuerRequired();

         this.availableFields.clear();
         this.availableFields.addAll(allFields);
         this.availableFields.removeAll(this.selectedFields);

         this.selectedModel.setElements(this.selectedFields);
         this.availableModel.setElements(this.availableFields);

         // Reselects the removed items at their new places in the available list and scrolls to
         // the lowest such row; an item not found there, such as a re-added ISSUER, is skipped.
         int firstSelected = -1;
         for (Object item : items)
         {
            // find the index of the item in available model to select it.
            final int row = this.availableModel.indexOf(item);
            if (row != -1)
            {
               if (row < firstSelected || firstSelected == -1)
               {
                  firstSelected = row;
               }
               this.availableTable.addSelectionInterval(row, row);
            }
         }
         if (firstSelected != -1)
         {
            this.availableTable.ensureIndexIsVisible(firstSelected);
         }
      }

      /**
       * Moves the selected rows of the selected list, as a block in their original order, to
       * insertIndex. Each removal above the target lowers the target by one: with six items,
       * moving rows 1,2 to 5 removes row 2 (target 4) and row 1 (target 3), then inserts them at 3
       * and 4, just before the item that was at row 5.
       */
      private void moveSelectedAction(int insertIndex)
      {
         if (insertIndex < 0 || insertIndex > this.selectedFields.size())
         {
            // if insert index is invalid, just add to tail.
            insertIndex = this.selectedFields.size();
         }

         final ArrayList<SLResultsPagePanel.ColumnInfo> items = new ArrayList<SLResultsPagePanel.ColumnInfo>();
         final int[] rows = this.selectedTable.getSelectedIndices();
         this.selectedTable.clearSelection();
         SLResultsPagePanel.ColumnInfo item = null;

         for (int x = rows.length - 1; x >= 0; x--)
         {
            final int row = rows[x];
            item = this.selectedFields.remove(row);
            items.add(0, item); // insert at 0 to keep the original order
            if (row < insertIndex)
            {
               insertIndex--; // shift because we removed this item from the list.
            }
         }

         // A target at or past the end appends instead; insertIndex is set to the old size so the
         // reselection loop below still points at the appended rows.
         if (insertIndex < 0 || insertIndex >= this.selectedFields.size())
         {
            // add to tail
            insertIndex = this.selectedFields.size();
            for (SLResultsPagePanel.ColumnInfo element : items)
            {
               item = element;
               this.selectedFields.add(item);
            }
         }
         else
         {
            for (int x = 0; x < items.size(); x++)
            {
               final int row = insertIndex + x;
               item = items.get(x);
               this.selectedFields.add(row, item);
            }
         }
         this.selectedModel.setElements(this.selectedFields);

         for (int x = 0; x < items.size(); x++)
         {
            final int row = insertIndex + x;
            this.selectedTable.addSelectionInterval(row, row);
         }
      }

      /**
       * Keeps ISSUER in the selection, adding it at index 0 when it is missing.
       */
      private void checkIssuerRequired()
      {
         if (!this.selectedFields.contains(SLResultsPagePanel.ColumnInfo.ISSUER))
         {
            this.selectedFields.add(0, SLResultsPagePanel.ColumnInfo.ISSUER);
         }
      }

   }

   /**
    * Removes the margin and border so the radios and checkboxes sit flush in the form grids.
    */
   private void initRadioOrCheckbox(AbstractButton radioOrCheckbox)
   {
      NSwingUtils.setMargin(radioOrCheckbox, new Insets(0, 0, 0, 0));
      radioOrCheckbox.setBorder(null);

   }
}

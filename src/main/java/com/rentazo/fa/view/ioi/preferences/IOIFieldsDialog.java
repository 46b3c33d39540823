/*
 * Lets the user choose which IOI columns a view shows and in what order, using two lists. The left
 * list holds the view's default columns, and the columns already shown are handed to its model as
 * the disabled list. The right list holds the current selection in order. Arrow buttons or double
 * clicks move headers between the lists and pass the same headers to the left model's
 * disabled-list calls. Up/down buttons reorder the right list, a factory-defaults action replaces
 * it, and the OK/cancel callbacks set the flag that callers check before reading
 * getSelectedColumns.
 */
package com.rentazo.fa.view.ioi.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.ioi.IOIBundle;
import com.rentazo.fa.view.ioi.IOIFieldHeader;
import com.rentazo.fa.view.ioi.IOIView;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * IOIFieldsDialog is a settings panel for choosing and ordering the columns shown in an IOIView.
 */
public class IOIFieldsDialog extends SettingsPanel
{
   // Resource bundles
   private static final ResourceHandler resourceBundle = Resource.getResource(IOIBundle.class);

   private static final ResourceHandler IMAGES = Resource.getResource(ImageBundle.class);

   private final Icon moveUpIcon = ViewDefaults.getMoveUpImageIcon();

   private final Icon moveDownIcon = ViewDefaults.getMoveDownImageIcon();

   private final Icon moveLeftIcon = ViewDefaults.getMoveLeftImageIcon();

   private final Icon moveRightIcon = ViewDefaults.getMoveRightImageIcon();

   private static final String FIELDS_TITLE = resourceBundle.getResourceString("IOI_Fields_Title");

   private static final String AVAILABLE_TITLE = resourceBundle.getResourceString("IOI_Fields_Available");

   private static final String SELECTED_TITLE = resourceBundle.getResourceString("IOI_Fields_Selected");

   /**
    * Serves both as the label of the only custom action and as the command string doActionClicked
    * compares against.
    */
   private static final String FACTORY_DEFAULT_STRING = OrderEntryStrings.resourceHandler.getString("menu.label.factory.defaults");

   private static final int MIN_WIDTH = 360;

   private static final int MIN_HEIGHT = 240;

   // Member variables.

   private IOIView ioiView;

   /**
    * Seeded with every default column; entries currently on the right are passed to it through
    * setDisabledList.
    */
   private DisableListModel<IOIFieldHeader> availableFieldListModel;

   private DisableSelectList availableFieldList;

   private DisableListModel<IOIFieldHeader> selectedFieldListModel;

   private DisableSelectList selectedFieldList;

   /**
    * Starts false and stays false unless doOkClicked runs.
    */
   private boolean okButtonClicked = false;

   public IOIFieldsDialog(IOIView ioiView)
   {
      // Must be assigned before initComponents, which reads both column lists from the view.
      this.ioiView = ioiView;
      initComponents();
      setTitle(FIELDS_TITLE);
   }

   public void dispose()
   {
      // No need for any de-register call here.
   }

   private void initComponents()
   {
      IOIFieldHeader[] defaultColumnList = ioiView.getDefaultColumnList();
      IOIFieldHeader[] selectedColumnList = ioiView.getSelectedColumnList();

      // Init the left list
      JLabel availableLabel = new JLabel(AVAILABLE_TITLE);
      availableFieldListModel = new DisableListModel<IOIFieldHeader>(defaultColumnList);
      // Arrays.asList wraps the selected array as a fixed-size list view rather than a resizable
      // list.
      availableFieldListModel.setDisabledList(Arrays.asList(selectedColumnList));
      availableFieldList = new DisableSelectList(availableFieldListModel);
      availableFieldList.setVisibleRowCount(15);
      availableFieldList.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            // Any click count above one counts as a double click here, so a triple click also
            // moves the selection.
            if (e.getClickCount() > 1)
            {
               moveRightAction();
            }
         }
      });
      JScrollPane availableScrollPane = new JScrollPane(availableFieldList);

      // Init the right list
      JLabel selectedLabel = new JLabel(SELECTED_TITLE);
      selectedFieldListModel = new DisableListModel<IOIFieldHeader>(selectedColumnList);
      selectedFieldList = new DisableSelectList(selectedFieldListModel);
      selectedFieldList.setVisibleRowCount(15);
      selectedFieldList.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            if (e.getClickCount() > 1)
            {
               moveLeftAction();
            }
         }
      });
      JScrollPane selectedScrollPane = new JScrollPane(selectedFieldList);

      // Init the right/left buttons
      JButton moveRight = new JButton(moveRightIcon);
      JButton moveLeft = new JButton(moveLeftIcon);
      moveRight.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            moveRightAction();
         }
      });
      moveLeft.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            moveLeftAction();
         }
      });

      // Init the up/down button
      JButton moveUp = new JButton(moveUpIcon);
      moveUp.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            moveUpAction();
         }
      });

      JButton moveDown = new JButton(moveDownIcon);
      moveDown.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            moveDownAction();
         }
      });

      // Build the components
      CellConstraints cell = new CellConstraints();

      // Add the buttons to their panels
      // The moving left/right buttons: 1 col x 5 rows
      JPanel leftRightButtonPanel = new JPanel(new FormLayout("fill:[50px,default]:grow", "10px:grow, default, 10px, default, 10px:grow"));
      leftRightButtonPanel.add(moveRight, cell.xy(1, 2));
      leftRightButtonPanel.add(moveLeft, cell.xy(1, 4));

      // The moving up/down buttons: 5 cols x 1 row.
      JPanel upDownButtonPanel = new JPanel(new FormLayout("10px:grow, fill:[50px,default], 10px, fill:[50px,default], 10px:grow", "default"));
      upDownButtonPanel.add(moveUp, cell.xy(2, 1));
      upDownButtonPanel.add(moveDown, cell.xy(4, 1));

      // Columns 2 and 6 hold the two lists and are grouped below, so both get the same width of at
      // least 150px. Row 4 is the only row that grows, so extra height goes to the lists.
      FormLayout mainLayout = new FormLayout("10px, fill:[150px,default], 10px, default, 10px, fill:[150px,default], 10px", "10px, default, 5px, fill:default:grow, 10px, default, 10px");
      mainLayout.addGroupedColumn(2);
      mainLayout.addGroupedColumn(6);
      // Build our main panel
      JPanel mainPanel = new JPanel(mainLayout);

      mainPanel.add(availableLabel, cell.xy(2, 2));
      mainPanel.add(availableScrollPane, cell.xy(2, 4));
      mainPanel.add(leftRightButtonPanel, cell.xy(4, 4));
      mainPanel.add(selectedLabel, cell.xy(6, 2));
      mainPanel.add(selectedScrollPane, cell.xy(6, 4));
      // The up/down buttons sit only under the right list, because ordering applies only to the
      // selected columns.
      mainPanel.add(upDownButtonPanel, cell.xy(6, 6));

      // Add the main panel to this JPanel
      this.setLayout(new BorderLayout());
      this.add(mainPanel, BorderLayout.CENTER);
      this.setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
      // Change the dialog fonts
      View.changeFontStatic(this, LAFSettings.getDialogFont());
   }

   private void moveRightAction()
   {
      // With no rows selected, the index array is empty and the calls below receive an empty list.
      int[] selectedIndices = availableFieldList.getSelectedIndices();
      List<IOIFieldHeader> selectedFieldList = availableFieldListModel.getSelectionList(selectedIndices);
      // Headers are appended in the order getSelectionList returns them. The same list is then
      // passed to the left model's setDisabledList.
      selectedFieldListModel.addList(selectedFieldList);
      availableFieldListModel.setDisabledList(selectedFieldList);
   }

   private void moveLeftAction()
   {
      int[] selectedIndices = selectedFieldList.getSelectedIndices();
      // This local shadows the selectedFieldList field; the line above still reads the field
      // because the local is not yet declared.
      List<IOIFieldHeader> selectedFieldList = selectedFieldListModel.getSelectionList(selectedIndices);
      // Both calls use the header list taken before anything is removed, so the right model's
      // indices are still valid when it is built.
      availableFieldListModel.removeDisabledList(selectedFieldList);
      selectedFieldListModel.removeAll(selectedFieldList);
   }

   private void moveUpAction()
   {
      int[] selectedIndices = selectedFieldList.getSelectedIndices();
      int[] newSelectedIndices = selectedFieldListModel.shiftUp(selectedIndices);
      // Reselects whatever indices shiftUp returns, so the selection follows the moved rows.
      selectedFieldList.setSelectedIndices(newSelectedIndices);
   }

   private void moveDownAction()
   {
      int[] selectedIndices = selectedFieldList.getSelectedIndices();
      int[] newSelectedIndices = selectedFieldListModel.shiftDown(selectedIndices);
      selectedFieldList.setSelectedIndices(newSelectedIndices);
   }

   private void setFactoryDefaultFields()
   {
      ArrayList<IOIFieldHeader> fieldList = new ArrayList<IOIFieldHeader>();
      // Builds headers in the order getOriginalOrderList returns. The condition keeps a field when
      // its ID is not 662 or when CompanyBrand.isSAC() is true, so on a non-SAC brand ID 662 fails
      // both tests and is skipped.
      for (FieldID fieldID : FieldIDList.getOriginalOrderList(6))
      {
         // Field 662 is only included for the SAC brand
         if ((fieldID.getID() != 662) || (CompanyBrand.isSAC()))
         {
            IOIFieldHeader fieldHeader = new IOIFieldHeader(fieldID);
            fieldList.add(fieldHeader);
         }
      }

      // Replaces the right list outright, then passes the same list to the left model's
      // setDisabledList.
      selectedFieldListModel.replaceAll(fieldList);
      availableFieldListModel.setDisabledList(fieldList);
   }

   // Public API

   public IOIFieldHeader[] getSelectedColumns()
   {
      // Copies the right model's current data list into a new array of the same size. It reflects
      // the list whether or not OK was clicked.
      List<IOIFieldHeader> columnList = selectedFieldListModel.getDataList();
      return columnList.toArray(new IOIFieldHeader[columnList.size()]);
   }

   public boolean getOkButtonClicked()
   {
      return okButtonClicked;
   }

   // *******************************************************
   // ** SettingsPanel API
   // *******************************************************

   public void doOkClicked()
   {
      okButtonClicked = true;
   }

   public void doCancelClicked()
   {
      okButtonClicked = false;
   }

   /**
    * Only the factory-defaults command is handled, and any other command is ignored. Because
    * equals is called on the constant, a null command simply compares false.
    */
   public void doActionClicked(String command)
   {
      if (FACTORY_DEFAULT_STRING.equals(command))
      {
         setFactoryDefaultFields();
      }
   }

   public String[] getCustomActions()
   {
      // Returns a new one-element array on each call.
      return new String[] { FACTORY_DEFAULT_STRING };
   }
}

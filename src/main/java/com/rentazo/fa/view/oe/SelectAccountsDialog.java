/*
 * Shows a dialog for picking the market-data accounts: an account tree on the left and a list of
 * chosen accounts on the right. The list starts from the caller's accounts or, failing that, from
 * names saved in the order-entry defaults. Accounts reach the list when the tree reports one
 * through accountChanged, and leave it through the remove button, a double-click or drag and drop.
 * On OK the list's names are written back to the defaults as one delimited string and a change
 * event is posted, so getDefaultAccounts and saveToOEDefaults must keep the same format.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.OEMessageAccountRoot;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.DNDTransferHandler;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.helpers.AccountDNDList;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class SelectAccountsDialog extends NDialog implements OEAccountTreeInterface, ActionListener, MouseListener,
   DNDListener
{
   private static final ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
      "com.rentazo.fa.resources.SelectFieldsBundle", IdeaLinkResourceLocationIdentifier
         .getResourceLocationIdentifier());
   private final static String REMOVE_STRING = resourceHandler.getString("Remove_String");
   private final static String ADD_STRING = resourceHandler.getString("Add_String");

   private final static String AVAILABLE_ACCOUNTS = "Available Accounts";
   private final static String SELECTED_ACCOUNTS = "Selected Accounts";

   private final static String TITLE_STRING = "Select account(s)";

   /**
    * Separator for the saved account-name list; getDefaultAccounts splits on it and
    * saveToOEDefaults joins with it.
    */
   private static final String DELIMITER = "|";

   private final Icon addIcon = ViewDefaults.getMoveRightImageIcon();
   private final Icon removeIcon = ViewDefaults.getMoveLeftImageIcon();

   private OEAccountTreeView zacctTreeView = null;
   private AccountDNDList zacctDNDList = null;

   private JButton removeButton;
   private JButton addButton;

   /**
    * Set only by the OK listener, before dispose, so callers can read isOkButton after the dialog
    * closes to tell OK from Cancel or closing.
    */
   private boolean okButtonPressed = false;

   public SelectAccountsDialog(Container parent)
   {
      this(parent, null);
   }

   /**
    * Builds the dialog from the saved defaults and shows it at once; the three-argument
    * constructor leaves showing to the caller.
    */
   public SelectAccountsDialog(Container parent, Font foFont)
   {
      super(parent, TITLE_STRING, true);
      // Must run before the font step, because addButton only exists once initComponents has built
      // it.
      initComponents(parent, null);
      Font font;
      if (foFont == null) {
         font = addButton.getFont();
      } else {
         font = foFont;
      }
      // Applies one font to the whole content pane: the caller's font, or the button's own font
      // when none is given.
      View.changeFontStatic(getContentPane(), font);
      setVisible(true);
   }

   /**
    * Creates the dialog with the given accounts preselected; the dialog is not shown.
    * 
    * @param foFont
    * @param defaultAccounts
    */
   public SelectAccountsDialog(Container parent, Font foFont, Object[] defaultAccounts)
   {
      super(parent, TITLE_STRING, true);
      initComponents(parent, defaultAccounts);
      Font font;
      if (foFont == null) {
         font = addButton.getFont();
      } else {
         font = foFont;
      }
      View.changeFontStatic(getContentPane(), font);
   }

   /**
    * Builds and lays out both panes, wires their listeners and drag and drop, and packs the dialog
    * centred on the parent.
    */
   private void initComponents(Container parent, Object[] defaultAccountsIn)
   {

      zacctDNDList = new AccountDNDList();
      zacctDNDList.addMouseListener(this);
      zacctDNDList.setCellRenderer(new AllAccountRenderer(true));
      Object[] defaultAccounts = defaultAccountsIn;
      // A null argument means no preset accounts were given, so the list is seeded from the saved
      // defaults instead.
      if (defaultAccounts == null) {
         defaultAccounts = getDefaultAccounts();

      }
      zacctDNDList.setListData(defaultAccounts);
      addButton = new JButton(addIcon);
      addButton.setActionCommand(ADD_STRING);
      addButton.addActionListener(this);
      initButton(addButton);
      removeButton = new JButton(removeIcon);
      removeButton.addActionListener(this);
      removeButton.setActionCommand(REMOVE_STRING);

      initButton(removeButton);
      CellConstraints cell = new CellConstraints();
      // The growing rows above and below keep the two buttons centred vertically, with a fixed 5px
      // gap between them.
      JPanel addRemovePanel = new JPanel(new FormLayout("fill:default",
         "5px:grow, default, 5px, default, 5px:grow"));
      addRemovePanel.add(addButton, cell.xy(1, 2));
      addRemovePanel.add(removeButton, cell.xy(1, 4));
      zacctTreeView = new OEAccountTreeView(this);

      zacctTreeView.setPreferredSize(new Dimension(250, 200));
      zacctTreeView.setSendSelectedEvent(false);
      // Gives the tree the list's background so both panes match.
      zacctTreeView.getTree().setBackground(zacctDNDList.getBackground());

      DNDTransferHandler dndHandler = null;
      try {
         dndHandler = new DNDTransferHandler(this);
      }
      catch (ClassNotFoundException ex) {
         ex.printStackTrace();
      }

      if (dndHandler != null) {
         zacctTreeView.setTransferHandler(dndHandler);
         zacctDNDList.setTransferHandler(dndHandler);
         zacctDNDList.setDragEnabled(true);
      }

      JScrollPane selectedScrollPane = new JScrollPane(zacctDNDList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
         ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      selectedScrollPane.setPreferredSize(new Dimension(250, 200));
      zacctDNDList.setAccountTreeView(zacctTreeView);

      DividerTitle availableHeader = ViewDefaults.getTitleDivider(AVAILABLE_ACCOUNTS, 0);
      DividerTitle selectedHeader = ViewDefaults.getTitleDivider(SELECTED_ACCOUNTS, 0);
      // Seven columns: margin, tree, gap, add/remove buttons, gap, list, margin. The rows are
      // header, growing content row and button row, which is why the OK/Cancel panel spans all
      // seven columns.
      setLayout(new FormLayout("8px, fill:[250, default]:grow, 10px, default, 10px, fill:[250, default]:grow, 8px",
         "8px, default, 4px, fill:[300, default]:grow, 8px, default"));
      add(availableHeader, cell.xy(2, 2));
      add(selectedHeader, cell.xy(6, 2));
      add(zacctTreeView, cell.xy(2, 4));
      add(addRemovePanel, cell.xy(4, 4));
      add(selectedScrollPane, cell.xy(6, 4));
      JPanel buttonPanel = createOkCancelButtonPanel(new OKActionListener(), new CancelActionListener(),
         true);
      add(buttonPanel, cell.xyw(1, 6, 7));
      pack();
      setLocationRelativeTo(parent);
   }


   /**
    * Gives each icon-only button the same centred icon and no text gap; the left margin is one
    * pixel smaller under Nimbus.
    */
   private void initButton(JButton button)
   {
      if (LAFSettings.isNimbusLookAndFeel()) {
         NSwingUtils.setMargin(button, new Insets(10, 2, 10, 2));
      } else {
         NSwingUtils.setMargin(button, new Insets(10, 3, 10, 2));
      }
      button.setHorizontalAlignment(SwingConstants.CENTER);
      button.setVerticalAlignment(SwingConstants.CENTER);
      button.setHorizontalTextPosition(SwingConstants.CENTER);
      button.setVerticalTextPosition(SwingConstants.CENTER);
      button.setIconTextGap(0);
   }

   /**
    * 
    * @return Font
    */
   public Font getAccountFont()
   {
      return LAFSettings.getDefaultFont();
   }

   /**
    * called when the user selects an account in the account tree.
    */
   public void accountChanged(OEMessage foMessage)
   {
      if (foMessage instanceof OEMessageAccountRoot) {
         OEAccountCollection lAccountCollection = OEServerConnection.getAccountCollection();
         List<OEMessageAccount> lAccountList = lAccountCollection.getAccountList();
         for (OEMessageAccount lMessageAccount : lAccountList) {
            zacctDNDList.insertElement(lMessageAccount);
         }
      } else if (foMessage instanceof OEMessageAccountGroup) {
         Vector<OEField> lAccountList = foMessage.findFieldsVector(60);
         OEAccountCollection lAccountCollection = OEServerConnection.getAccountCollection();
         if (lAccountCollection != null) {
            for (OEField loField : lAccountList) {
               if (loField instanceof OEFieldLong) {
                  // Resolves the group member's numeric id to its account message through the
                  // shared collection.
                  OEMessageAccount lAccMgrMsg = lAccountCollection.getAccount(((OEFieldLong) loField)
                     .getInteger());
                  zacctDNDList.insertElement(lAccMgrMsg);
               }
            }
         }
      } else if (foMessage instanceof OEMessageAccount) {
         zacctDNDList.insertElement(foMessage);
      }
   }

   /**
    * Return the linked state.
    * 
    * @return int
    */
   public int getLinked()
   {
      return 0;
   }

   /**
    * Return true if a valid account is selected.
    * 
    * @return boolean
    */
   public boolean isAccountLinked()
   {
      return false;
   }


   /**
    * Has the Ok button been pressed?
    * 
    * @return boolean
    */
   public boolean isOkButton()
   {
      return okButtonPressed;
   }

   /**
    * This method returns the default accounts that were saved for market data
    */
   protected Object[] getDefaultAccounts()
   {
      OrderEntryDefaults libraryDefaults = OESettingsData.getDefaults();
      Vector<OEMessageAccount> list = new Vector<OEMessageAccount>();
      if (libraryDefaults != null) {
         OEAccountCollection allAccounts = OEServerConnection.getAccountCollection();
         if (allAccounts != null) {
            String accountsList = libraryDefaults.getProperty(null,
               "market.data.accounts.list", "");
            // String.split takes a regular expression, in which a bare pipe is alternation, so the
            // delimiter is escaped.
            String[] accountNames = accountsList.split("\\" + DELIMITER); // apparently, '|' must be escaped...
            for (String accountName : accountNames) {
               OEMessageAccount account = allAccounts.getAccountByName(accountName);
               if (account != null) {
                  list.add(account);
               }
            }
         }
      }
      return list.toArray();
   }

   /**
    * This method saves the accounts in the ListModel(JList) of the new Order Entry Defaults, which upon the user selecting
    * OK, is passed to the GUI.
    */
   private void saveToOEDefaults()
   {
      OrderEntryDefaults libraryDefaults = OESettingsData.getDefaults();
      if (libraryDefaults == null) {
         return;
      }
      ListModel lm = zacctDNDList.getModel();
      StringBuffer accounts = new StringBuffer();
      Object obj;

      for (int i = 0; i < lm.getSize(); i++) {
         obj = lm.getElementAt(i);
         if (obj instanceof OEMessageAccount) {
            try {
               OEMessageAccount account = (OEMessageAccount) obj;
               accounts.append(account.getAccountName());
               if (i < (lm.getSize() - 1)) {
                  accounts.append(DELIMITER);
               }
            }
            catch (Exception e) {
            }
         }
      }
      libraryDefaults.setProperty(null, "market.data.accounts.list",
         accounts.toString());
      // The defaults are stored before the event is posted, so listeners that read them see the
      // new list.
      OESettingsData.setDefaults(libraryDefaults);
      OEServiceChangedEvent evt = new OEServiceChangedEvent(this, "global.defaults.changed",
         libraryDefaults);
      // Tells other order-entry views that global defaults changed; the event carries the updated
      // defaults object.
      EventRegistry.postEvent(OEServiceChangedEvent.EVENT_STRING, evt);
   }

   /*****************************************************************************************************
    * Listener classes
    ****************************************************************************************************/
   class OKActionListener implements ActionListener
   {
      public void actionPerformed(ActionEvent e)
      {
         // The flag is set before saving and disposing, so it holds even though the dialog is
         // already gone.
         okButtonPressed = true;
         saveToOEDefaults();
         dispose();
      }
   }

   class CancelActionListener implements ActionListener
   {
      public void actionPerformed(ActionEvent e)
      {
         // Closes without saving; the flag stays false and the stored account list is left
         // unchanged.
         dispose();
      }
   }

   /**
    * Routes button clicks by the action commands given to the add and remove buttons in
    * initComponents.
    */
   public void actionPerformed(ActionEvent e)
   {
      String actionCommand = e.getActionCommand();
      if (ADD_STRING.equals(actionCommand)) {
         addItemsToDestination(null);
      } else if (REMOVE_STRING.equals(actionCommand)) {
         removeItemsFromSource();
      }
   }

   /**
    * Registered only on the selected-accounts list, so these callbacks fire only for clicks on
    * that list.
    */
   public void mouseClicked(MouseEvent mouseEvent)
   {
      // if double-click, remove the selected item(s) from the selected accounts
      if (mouseEvent.getClickCount() >= 2) {
         removeItemsFromSource();
      }
   }

   public void mousePressed(MouseEvent mouseEvent)
   {
   }

   public void mouseReleased(MouseEvent mouseEvent)
   {
   }

   public void mouseEntered(MouseEvent mouseEvent)
   {
   }

   public void mouseExited(MouseEvent mouseEvent)
   {
   }

   public boolean displayReadOnlyAccounts()
   {
      return true;
   }

   /**
    * Ignores destComp and asks the tree view to refresh its account; the Add button passes null.
    */
   public void addItemsToDestination(JComponent destComp)
   {
      zacctTreeView.refreshAccount();

   }

   public void removeItemsFromSource()
   {
      // Works over the list of selected values taken before any removal, so removing an element
      // does not change what is iterated. Does nothing when nothing is selected.
      List<Object> selectedObjects = zacctDNDList.getSelectedValuesList();
      if (selectedObjects != null && !selectedObjects.isEmpty()) {
         for (Object obj : selectedObjects) {
            zacctDNDList.removeElement(obj);
         }
      }
   }

}

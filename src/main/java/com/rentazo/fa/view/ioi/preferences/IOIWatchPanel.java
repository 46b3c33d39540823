/*
 * Swing panel for editing an ordered list of IOI groups and choosing which trade types are shown.
 * The group entries live in a Glazed Lists event list. A SeparatorList view groups them by group
 * type and adds a heading row before each type, and both the JList model and its selection model
 * read from that view. The trade type checkboxes add or remove fixed "static" entries through
 * setGroupEntryEnabled. An entry removed that way is parked in initialGroupList, so its settings
 * come back when the box is checked again. setGroupList(IOIGroupList) must run before
 * getGroupList, setMsgTypes or any checkbox toggle, since all of them dereference
 * initialGroupList.
 */
package com.rentazo.fa.view.ioi.preferences;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SeparatorList;
import ca.odell.glazedlists.swing.DefaultEventListModel;
import ca.odell.glazedlists.swing.DefaultEventSelectionModel;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SymbolStringEntry;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.InsertGroupListDialog;
import com.rentazo.fa.view.ioi.IOIFrame;
import com.rentazo.fa.view.ioi.IOITablePanel;
import com.rentazo.fa.view.ioi.preferences.IOIGroupEntry.GroupType;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for editing the IOI watch groups and the shown trade types.
 */
public class IOIWatchPanel extends JPanel
{
   protected static final String SYMBOL_STRINGS_LID = "S";
   protected static final String NUM_OF_SYMBOLS_LID = "NS";

   /**
    * Separator rows drawn by GroupSeparatorCellRenderer use white text on a dark background.
    */
   public static final Color SEPARATOR_FG_COLOR = new Color(255, 255, 255);
   public static final Color SEPARATOR_BG_COLOR = new Color(69, 64, 56);
   public static final Color ADVERTISE_FG_COLOR = new Color(0, 0, 0);
   /**
    * The advertise and naturals groups both get black text on cyan for buy and sell; the colours
    * are applied only when their getters first build the entries.
    */
   public static final Color ADVERTISE_BG_COLOR = new Color(0, 255, 255);
   public static final Color NATURALS_FG_COLOR = new Color(0, 0, 0);
   public static final Color NATURALS_BG_COLOR = new Color(0, 255, 255);

   public static final Color DEFAULT_SELL_FG_COLOR = Color.BLACK;
   public static final Color DEFAULT_BUY_FG_COLOR = Color.BLACK;

   /**
    * Supplies the button labels; the trade type titles and separator headings come from IOIFrame's
    * bundle below.
    */
   private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier
         .getResourceLocationIdentifier());

   private static final ResourceHandler resourceBundle = IOIFrame.resourceBundle;

   private static final String CLEAR_ALL_STRING = theStringBundle.getString("SLSVClearAll_Str");
   private static final String INSERT_GROUP_STRING = theStringBundle.getString("SLSVInsertGroup_Str");
   private static final String DELETE_STRING = theStringBundle.getString("SLSVRemove_Str");
   private static final String MOVE_UP_STRING = theStringBundle.getString("SLSVMoveUp_Str");
   private static final String MOVE_DOWN_STRING = theStringBundle.getString("SLSVMoveDown_Str");

   /**
    * The trade type titles also serve as checkbox action commands, and StaticGroupActionListener
    * matches on these strings to pick the group to toggle.
    */
   private static final String SHOW_NOTIFY = resourceBundle.getResourceString("IOI_Show_Notify");
   private static final String TRADE_TYPES = resourceBundle.getResourceString("IOI_Trade_Types");
   private static final String BROKER = resourceBundle.getResourceString("IOI_Broker_Title");
   private static final String INTERNAL = resourceBundle.getResourceString("IOI_Internal_Title");
   private static final String WEB = resourceBundle.getResourceString("IOI_Web_Title");
   private static final String ADVERTISE = resourceBundle.getResourceString("IOI_Advertise_Title");
   private static final String PENDING = resourceBundle.getResourceString("IOI_Pending_Title");
   private static final String NATURALS = resourceBundle.getResourceString("IOI_Naturals_Title");
   private static final String ACTIONABLE = resourceBundle.getResourceString("IOI_Actionable_Title");
   private static final String QWATCH_GROUPS = resourceBundle.getResourceString("IOI_QWatch_Groups");
   private static final String TRADE_GROUPS = resourceBundle.getResourceString("IOI_Trade_Groups");
   private static final String PENDING_GROUP = resourceBundle.getResourceString("IOI_Pending_Group");

   private JLabel infoLabel;

   //The button components
   private JButton insertGroupButton;
   private JButton deleteSymbolButton;
   private JButton clearListButton;
   private JButton moveUpButton;
   private JButton moveDownButton;

   private JList groupListView;
   private JCheckBox jcbShowNotify;

   /**
    * Set by setGroupList(IOIGroupList) and later used as the parking store for entries removed by
    * unchecking a trade type; getGroupList and setGroupEntryEnabled fail with a
    * NullPointerException if it was never set.
    */
   private IOIGroupList initialGroupList;

   // Glazed List Stuff
   private EventList<IOIGroupEntry> eventList;
   /**
    * eventList holds only real group entries, in user order; separatorList is a grouped view with
    * extra heading rows, so JList row numbers differ from eventList indexes.
    */
   private SeparatorList<IOIGroupEntry> separatorList;
   private DefaultEventListModel<IOIGroupEntry> eventListModel;
   private DefaultEventSelectionModel<IOIGroupEntry> eventSelectionModel;

   private JCheckBox jcbBroker;
   private JCheckBox jcbInternal;
   private JCheckBox jcbWeb;
   private JCheckBox jcbAdvertise;
   private JCheckBox jcbNaturals;
   private JCheckBox jcbActionable;

   private IOIGroupEntry broker;
   private IOIGroupEntry internal;
   private IOIGroupEntry web;
   private IOIGroupEntry advertise;
   private IOIGroupEntry naturals;
   private IOIGroupEntry actionable;
   private IOIGroupEntry pending;

   /**
    * Components that may be enabled only while a real entry, not a heading, is selected;
    * LocalListSelectionListener flips them all together.
    */
   private ArrayList<Component> selectionDisableList = new ArrayList<Component>();

   /**
    * Creates the panel with the given name
    */
   public IOIWatchPanel(String panelName)
   {
      // Give the panel a name
      setName(panelName);
      // The order matters: init creates the checkboxes that initListeners attaches to, and
      // initStaticGroups fills the static entry fields that getStaticGroupInstance and setMsgTypes
      // dereference.
      init();
      initListeners();
      initStaticGroups();
   }

   public void init()

   {
      setLayout(new BorderLayout(5, 5));

      final JScrollPane scrollPane = new JScrollPane();

      // Orders by the natural order of the GroupType enum, which decides the order of the heading
      // sections in the list.
      Comparator<IOIGroupEntry> groupTypeComparator = new Comparator<IOIGroupEntry>()
      {
         public int compare(IOIGroupEntry groupEntry, IOIGroupEntry anotherGroupEntry)
         {
            return groupEntry.getGroupType().compareTo(anotherGroupEntry.getGroupType());
         }
      };

      eventList = new BasicEventList<IOIGroupEntry>();
      // A minimum group size of 1 gives every non-empty type a heading, and the Integer.MAX_VALUE
      // limit shows every entry under it.
      separatorList = new SeparatorList<IOIGroupEntry>(eventList, groupTypeComparator, 1, Integer.MAX_VALUE);
      eventListModel = new DefaultEventListModel<IOIGroupEntry>(separatorList);
      groupListView = new JList(eventListModel);
      groupListView.setCellRenderer(new GroupSeparatorCellRenderer());
      groupListView.setFont(LAFSettings.getDialogFont());

      // Indexes and getSelected() of this model refer to the separator view, so a selection can be
      // a SeparatorList.Separator; this is why the handlers check instanceof before casting.
      eventSelectionModel = new DefaultEventSelectionModel<IOIGroupEntry>(separatorList);
      // Single selection means the move, delete and show-notify handlers only ever deal with one
      // item.
      eventSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      eventSelectionModel.addListSelectionListener(new LocalListSelectionListener());
      groupListView.setSelectionModel(eventSelectionModel);

      final JPanel scrollPanePanel = new JPanel(new BorderLayout());
      scrollPane.getViewport().setView(groupListView);
      scrollPanePanel.add(scrollPane);

      JPanel centerPanel = new JPanel(new BorderLayout());
      centerPanel.add(scrollPanePanel, BorderLayout.CENTER);

      JPanel sidePanel = new JPanel();
      sidePanel.setLayout(new BoxLayout(sidePanel, BoxLayout.Y_AXIS));
      sidePanel.add(getButtonPanel());

      jcbShowNotify = new JCheckBox(SHOW_NOTIFY);

      // Initially disabled
      jcbShowNotify.setEnabled(false);
      // Writes the flag straight into the selected entry object, the same instance that
      // getGroupList later collects.
      jcbShowNotify.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            IOIGroupEntry groupEntry = getSelectedGroup();
            if (groupEntry != null)
            {
               groupEntry.setShowNotify(jcbShowNotify.isSelected());
            }
         }
      });

      JPanel showNotifyPanel = new JPanel(new BorderLayout());
      showNotifyPanel.add(jcbShowNotify, BorderLayout.WEST);

      JPanel bottomPanel = new JPanel();
      bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));
      bottomPanel.add(showNotifyPanel);

      // Show Types
      jcbBroker = new JCheckBox(BROKER);
      // Every trade type starts checked; setMsgTypes later overwrites these states.
      jcbBroker.setSelected(true);
      // The title doubles as the action command so one shared listener can tell the boxes apart.
      jcbBroker.setActionCommand(BROKER);
      jcbInternal = new JCheckBox(INTERNAL);
      jcbInternal.setSelected(true);
      jcbInternal.setActionCommand(INTERNAL);
      jcbWeb = new JCheckBox(WEB);
      jcbWeb.setSelected(true);
      jcbWeb.setActionCommand(WEB);
      jcbAdvertise = new JCheckBox(ADVERTISE);
      jcbAdvertise.setSelected(true);
      jcbAdvertise.setActionCommand(ADVERTISE);
      jcbNaturals = new JCheckBox(NATURALS);
      jcbNaturals.setSelected(true);
      jcbNaturals.setActionCommand(NATURALS);
      jcbActionable = new JCheckBox(ACTIONABLE);
      jcbActionable.setSelected(true);
      jcbActionable.setActionCommand(ACTIONABLE);

      // Two columns, with as many rows as the added boxes need.
      JPanel topPanel = new JPanel(new GridLayout(0, 2, 2, 2));
      topPanel.add(jcbBroker);
      topPanel.add(jcbActionable);
      // Only under the SAC brand are the internal, web and advertise boxes shown; otherwise
      // advertise starts unchecked.
      if (CompanyBrand.isSAC())
      {
         topPanel.add(jcbInternal);
         topPanel.add(jcbWeb);
         topPanel.add(jcbAdvertise);
      }
      else
      {
         jcbAdvertise.setSelected(false);
         jcbNaturals.setSelected(true);
      }
      topPanel.setBorder(BorderFactory.createTitledBorder(TRADE_TYPES));

      // Construct the GUI
      add(topPanel, BorderLayout.NORTH);
      add(sidePanel, BorderLayout.EAST);
      add(centerPanel, BorderLayout.CENTER);
      add(bottomPanel, BorderLayout.SOUTH);
      setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

      // The show notify checkbox is enabled only while a group is selected
      selectionDisableList.add(jcbShowNotify);
   }

   /**
    * Adds the listener to the trade type checkboxes
    */
   private void initListeners()
   {
      // One listener serves all six boxes and dispatches on the action command.
      StaticGroupActionListener staticListener = new StaticGroupActionListener();
      jcbBroker.addActionListener(staticListener);
      jcbInternal.addActionListener(staticListener);
      jcbWeb.addActionListener(staticListener);
      jcbAdvertise.addActionListener(staticListener);
      jcbNaturals.addActionListener(staticListener);
      jcbActionable.addActionListener(staticListener);
   }

   /**
    * Initialize our static groups
    */
   private void initStaticGroups()
   {
      // Each getter builds its entry once, so after this every static field is non-null and later
      // calls return the same instances.
      broker = getBrokerGroup();
      internal = getInternalGroup();
      web = getWebGroup();
      advertise = getAdvertiseGroup();
      naturals = getNaturalsGroup();
      pending = getPendingGroup();
      actionable = getActionableGroup();
   }

   /**
    * This adds all of the groups to the group list view
    */
   protected void setGroupList(List<IOIGroupEntry> groupList)
   {
      // Glazed Lists changes are made under the list's write lock; clear plus addAll replaces the
      // whole contents, and the separator view and JList update from the resulting list events.
      eventList.getReadWriteLock().writeLock().lock();
      try
      {
         eventList.clear();
         eventList.addAll(groupList);
      }
      finally
      {
         eventList.getReadWriteLock().writeLock().unlock();
      }
   }

   /**
    * This adds all of the groups to the group list view
    */
   public void setGroupList(IOIGroupList ioiGroupList)
   {
      // Kept both as the source of stored (parked) entries and as the store for entries parked
      // later.
      this.initialGroupList = ioiGroupList;

      List<IOIGroupEntry> groupList = ioiGroupList.getGroupEntryList();

      // The loop runs over a copy because entries are removed from groupList itself, which would
      // otherwise break its iterator.
      List<IOIGroupEntry> groupListCopy = new ArrayList<IOIGroupEntry>(groupList);
      for (Iterator<IOIGroupEntry> iterator = groupListCopy.iterator(); iterator.hasNext();)
      {
         IOIGroupEntry groupEntry = iterator.next();
         // If this is a static group, query it
         if (groupEntry.getGroupType() == GroupType.STATIC || groupEntry.getGroupType() == GroupType.PENDING)
         {
            // An id that matches no panel instance returns null, so that entry stays in the list
            // as is.
            IOIGroupEntry staticGroup = getStaticGroupInstance(groupEntry.getId());
            if (staticGroup != null)
            {
               staticGroup.copyIOIGroupSettings(groupEntry);
               groupList.remove(groupEntry);
            }
         }
      }

      // Now add our entries in
      setGroupList(groupList);
   }

   /**
    * Returns the static group with the given id, or null if there is none
    *
    * @param typeName
    * @return
    */
   protected IOIGroupEntry getStaticGroupInstance(String typeName)
   {
      // Compares against the ids the getters assign; a null or unknown typeName matches nothing
      // and yields null.
      IOIGroupEntry staticGroup = null;
      if (broker.getId().equals(typeName))
         staticGroup = broker;
      else if (internal.getId().equals(typeName))
         staticGroup = internal;
      else if (web.getId().equals(typeName))
         staticGroup = web;
      else if (advertise.getId().equals(typeName))
         staticGroup = advertise;
      else if (pending.getId().equals(typeName))
         staticGroup = pending;
      else if (actionable.getId().equals(typeName))
         staticGroup = actionable;

      return staticGroup;
   }

   /**
    * Add a group entry
    *
    * @param groupEntry
    */
   protected void addGroupEntry(IOIGroupEntry groupEntry)
   {
      eventList.getReadWriteLock().writeLock().lock();
      try
      {
         // Appends to eventList; where it shows in the JList is decided by the separator view's
         // grouping.
         eventList.add(groupEntry);
      }
      finally
      {
         eventList.getReadWriteLock().writeLock().unlock();
      }
   }

   /**
    * Add a group entry at a specified location
    *
    * @param index
    * @param groupEntry
    */
   protected void addGroupEntry(int index, IOIGroupEntry groupEntry)
   {
      eventList.getReadWriteLock().writeLock().lock();
      try
      {
         // The index is an eventList position, not a JList row; an out-of-range index makes the
         // List.add contract throw IndexOutOfBoundsException.
         eventList.add(index, groupEntry);
      }
      finally
      {
         eventList.getReadWriteLock().writeLock().unlock();
      }
   }

   /**
    * Removes the groupEntry and returns whether or not this was found
    *
    * @param groupEntry
    * @return
    */
   public boolean removeGroupEntry(IOIGroupEntry groupEntry)
   {
      boolean isEntry = false;
      eventList.getReadWriteLock().writeLock().lock();
      try
      {
         // First tries removal by equals; if that finds nothing, it falls back to the first entry
         // with the same id, so a different instance carrying that id (such as a re-added stored
         // copy) is still removed.
         if (!eventList.remove(groupEntry))
         {
            for (Iterator<IOIGroupEntry> iterator = eventList.iterator(); iterator.hasNext();)
            {
               IOIGroupEntry entry = iterator.next();
               if (entry.getId().equals(groupEntry.getId()))
               {
                  iterator.remove();
                  isEntry = true;
                  break;
               }
            }
         }
         else
         {
            isEntry = true;
         }
      }
      finally
      {
         eventList.getReadWriteLock().writeLock().unlock();
      }

      return isEntry;
   }

   /**
    * Gets the list of group display as SymbolStringEntries
    *
    * @return
    */
   public IOIGroupList getGroupList()
   {
      // The result follows eventList order, not the displayed grouped order.
      IOIGroupList groupList = new IOIGroupList();

      eventList.getReadWriteLock().readLock().lock();
      try
      {
         for (Iterator<IOIGroupEntry> iterator = eventList.iterator(); iterator.hasNext();)
         {
            SymbolStringEntry groupEntry = iterator.next();
            groupList.addSymbol(groupEntry);
         }
      }
      finally
      {
         eventList.getReadWriteLock().readLock().unlock();
      }

      // Parked entries are copied in too, so the settings of groups whose trade type is unchecked
      // are kept with the result.
      groupList.copyStoredEntries(initialGroupList.getStoredGroupEntryList());
      return groupList;
   }

   /**
    * Returns the row of the group in the separator list, or -1 if it is not there
    *
    * @param groupEntry
    */
   public int getGroupIndex(IOIGroupEntry groupEntry)
   {
      // Matches by identity and counts heading rows, so the result can go straight to the
      // selection model; in a view [heading, Q1, Q2, heading, broker], broker is row 4.
      int foundIndex = -1;
      separatorList.getReadWriteLock().readLock().lock();
      try
      {
         int index = 0;
         for (Iterator<IOIGroupEntry> iterator = separatorList.iterator(); iterator.hasNext();)
         {
            Object item = iterator.next();
            if (item == groupEntry)
            {
               foundIndex = index;
               break;
            }
            index++;
         }
      }
      finally
      {
         separatorList.getReadWriteLock().readLock().unlock();
      }

      return foundIndex;
   }

   /**
    * Returns a Buttonpanel
    */
   protected JPanel getButtonPanel()
   {
      JPanel groupButtonPanel = new JPanel();
      // GridLayout makes every cell the same height, so the glue leaves a gap one button high
      // below the insert button.
      groupButtonPanel.setLayout(new GridLayout(7, 1, 5, 5));

      insertGroupButton = new JButton(INSERT_GROUP_STRING);
      deleteSymbolButton = new JButton(DELETE_STRING);
      moveUpButton = new JButton(MOVE_UP_STRING);
      moveDownButton = new JButton(MOVE_DOWN_STRING);
      clearListButton = new JButton(CLEAR_ALL_STRING);

      groupButtonPanel.add(insertGroupButton);
      groupButtonPanel.add(Box.createGlue());
      groupButtonPanel.add(deleteSymbolButton);
      groupButtonPanel.add(clearListButton);
      groupButtonPanel.add(moveUpButton);
      groupButtonPanel.add(moveDownButton);

      insertGroupButton.addActionListener(new InsertGroupActionListener());
      clearListButton.addActionListener(new ClearListButtonActionListener());
      deleteSymbolButton.addActionListener(new DeleteSymbolButtonActionListener());
      moveUpButton.addActionListener(new MoveUpButtonActionListener());
      moveDownButton.addActionListener(new MoveDownButtonActionListener());

      JPanel parentPanel = new JPanel(new BorderLayout());
      // Placed at NORTH so the grid keeps its preferred height instead of stretching with the
      // panel.
      parentPanel.add(groupButtonPanel, BorderLayout.NORTH);

      return parentPanel;
   }

   // Create a Dialog box that has a list of groups, and allow the user to select
   // the group that they want to add.
   protected void doGroupDialog()
   {
      InsertGroupListDialog dialog = new InsertGroupListDialog(this, true);
      // Groups are added only when the dialog closes through OK.
      if (dialog.okButtonPressed())
      {
         updateSymbolList(dialog);
      }
   }

   // This actually adds the groups to the list
   protected void updateSymbolList(InsertGroupListDialog dialog)
   {
      // Each selected value is cast to String and wrapped in a new entry appended to the end;
      // names already in the list are not checked for.
      Object[] groupNames = dialog.getSelectedValues();
      for (Object object : groupNames)
      {
         IOIGroupEntry groupEntry = new IOIGroupEntry((String) object, true);
         this.addGroupEntry(groupEntry);
      }
   }

   /**
    * Over-write to implement
    */
   public void setDefaultFocus()
   {
   }

   /**
    * Enable/disable the groupEntry
    *
    * @param groupEntry
    * @param enabled
    */
   public void setGroupEntryEnabled(IOIGroupEntry groupEntry, boolean enabled)
   {
      // Enabling prefers the parked entry with the same id, so settings changed before unchecking
      // come back. Disabling parks the entry only if a removal actually happened. Example:
      // unchecking broker removes and stores it, and checking it again re-adds that stored object.
      IOIGroupEntry storedEntry = initialGroupList.getStoredEntry(groupEntry.getId());
      if (enabled)
      {
         if (storedEntry != null)
         {
            addGroupEntry(storedEntry);
         }
         else
         {
            addGroupEntry(groupEntry);
         }
      }
      else
      {
         if (removeGroupEntry(groupEntry))
         {
            initialGroupList.storeEntry(groupEntry);
         }
      }
   }

   /**
    * Returns the current selected IOI types
    *
    * @return
    */
   public int getMsgTypes()
   {
      // Builds a bit mask: broker 1, internal 2, web 4, advertise 8, naturals 0x10, actionable
      // 0x20; with broker and actionable checked the result is 0x21, which is 33.
      int msgTypes = 0;

      if (jcbBroker.isSelected())
         msgTypes |= 1;
      if (jcbInternal.isSelected())
         msgTypes |= 2;
      if (jcbWeb.isSelected())
         msgTypes |= 4;
      if (jcbAdvertise.isSelected())
         msgTypes |= 8;
      if (jcbNaturals.isSelected())
         msgTypes |= 0x10;
      if (jcbActionable.isSelected())
         msgTypes |= 0x20;

      return msgTypes;
   }

   /**
    * Sets the selected IOI types and enables the matching groups
    *
    * @param msgTypes
    */
   public void setMsgTypes(int msgTypes)
   {
      // Decodes the same bits; for example, 0x21 under SAC checks broker and actionable and
      // unchecks internal, web, advertise and naturals.
      jcbBroker.setSelected((msgTypes & 1) > 0);
      jcbActionable.setSelected((msgTypes & 0x20) > 0);

      if (CompanyBrand.isSAC())
      {
         jcbAdvertise.setSelected((msgTypes & 8) > 0);
         jcbNaturals.setSelected((msgTypes & 0x10) > 0);
         jcbInternal.setSelected((msgTypes & 2) > 0);
         jcbWeb.setSelected((msgTypes & 4) > 0);
         setGroupEntryEnabled(internal, jcbInternal.isSelected());
         setGroupEntryEnabled(web, jcbWeb.isSelected());
         setGroupEntryEnabled(advertise, jcbAdvertise.isSelected());
      }
      else
      {
         // Outside SAC, the advertise and naturals groups are removed whatever the mask holds.
         jcbAdvertise.setSelected(false);
         jcbNaturals.setSelected(true);
         setGroupEntryEnabled(advertise, false);
         setGroupEntryEnabled(naturals, false);
      }
      setGroupEntryEnabled(broker, jcbBroker.isSelected());
      setGroupEntryEnabled(actionable, jcbActionable.isSelected());
      // The pending group is enabled on every call, regardless of the mask.
      setGroupEntryEnabled(pending, true);
   }

   public IOIGroupEntry getPendingGroup()
   {
      // Built once and reused, so the identity checks in getGroupIndex and removeGroupEntry keep
      // finding the same object; its PENDING type gives it its own heading section.
      if (pending == null)
      {
         pending = new IOIGroupEntry(PENDING, true);
         pending.setGroupType(GroupType.PENDING);
         pending.setId(IOITablePanel.PENDING_GROUP);
      }
      return pending;
   }

   /**
    * This returns the Broker Group
    *
    * @return
    */
   public IOIGroupEntry getBrokerGroup()
   {
      // Built once; the STATIC type puts it under the trade groups heading, and its id is what
      // getStaticGroupInstance and the parking store match on.
      if (broker == null)
      {
         broker = new IOIGroupEntry(BROKER, true);
         broker.setGroupType(GroupType.STATIC);
         broker.setId(IOITablePanel.BROKER_TYPE);
      }
      return broker;
   }

   /**
    * This returns the Internal Group
    *
    * @return
    */
   public IOIGroupEntry getInternalGroup()
   {
      // Built once, the same way as the broker group, with the internal type id.
      if (internal == null)
      {
         internal = new IOIGroupEntry(INTERNAL, true);
         internal.setGroupType(GroupType.STATIC);
         internal.setId(IOITablePanel.INTERNAL_TYPE);
      }
      return internal;
   }

   /**
    * This returns the Web Group
    *
    * @return
    */
   public IOIGroupEntry getWebGroup()
   {
      // Built once, the same way as the broker group, with the web type id.
      if (web == null)
      {
         web = new IOIGroupEntry(WEB, true);
         web.setGroupType(GroupType.STATIC);
         web.setId(IOITablePanel.WEB_TYPE);
      }
      return web;
   }

   /**
    * This returns the actionable Group
    *
    * @return
    */
   public IOIGroupEntry getActionableGroup()
   {
      // Built once, the same way as the broker group, with the actionable type id.
      if (actionable == null)
      {
         actionable = new IOIGroupEntry(ACTIONABLE, true);
         actionable.setGroupType(GroupType.STATIC);
         actionable.setId(IOITablePanel.ACTIONABLE_TYPE);
      }
      return actionable;
   }

   /**
    * This returns the Advertise group
    *
    * @return
    */
   public IOIGroupEntry getAdvertiseGroup()
   {
      // Built once; unlike the other static groups it also gets fixed buy and sell colours.
      if (advertise == null)
      {
         advertise = new IOIGroupEntry(ADVERTISE, true);
         advertise.setBgBuyColor(ADVERTISE_BG_COLOR);
         advertise.setBgSellColor(ADVERTISE_BG_COLOR);
         advertise.setFgBuyColor(ADVERTISE_FG_COLOR);
         advertise.setFgSellColor(ADVERTISE_FG_COLOR);
         advertise.setGroupType(GroupType.STATIC);
         advertise.setId(IOITablePanel.ADVERTISE_TYPE);
      }
      return advertise;
   }

   /**
    * This returns the Naturals group
    *
    * @return
    */
   public IOIGroupEntry getNaturalsGroup()
   {
      // Built once with the same fixed colour scheme as the advertise group.
      if (naturals == null)
      {
         naturals = new IOIGroupEntry(NATURALS, true);
         naturals.setBgBuyColor(NATURALS_BG_COLOR);
         naturals.setBgSellColor(NATURALS_BG_COLOR);
         naturals.setFgBuyColor(NATURALS_FG_COLOR);
         naturals.setFgSellColor(NATURALS_FG_COLOR);
         naturals.setGroupType(GroupType.STATIC);
         naturals.setId(IOITablePanel.NATURALS_TYPE);
      }
      return naturals;
   }

   /**
    * This gets the selected group
    *
    * @return
    */
   private IOIGroupEntry getSelectedGroup()
   {
      IOIGroupEntry selectedGroup = null;
      // The selection comes from the separator view, so a heading row gives a Separator and this
      // returns null, as it does when nothing is selected.
      EventList<IOIGroupEntry> selectedList = eventSelectionModel.getSelected();
      if (!selectedList.isEmpty())
      {
         Object selectedItem = selectedList.get(0);
         if (selectedItem instanceof IOIGroupEntry)
         {
            selectedGroup = (IOIGroupEntry) selectedItem;
         }
      }
      return selectedGroup;
   }

   /**
    * Reset the infoString
    *
    * @param groupEntry
    */
   private void revalidateInfo(IOIGroupEntry groupEntry)
   {
      // The argument is not read; the label, when present, is reset to a single space.
      String infoString = " ";
      if (infoLabel != null)
      {
         infoLabel.setText(infoString);
      }
   }

   /**
    * This class listens to the group selection, and updates the info bar
    */
   private class LocalListSelectionListener implements ListSelectionListener
   {
      public void valueChanged(ListSelectionEvent e)
      {
         // Skips the intermediate events fired while a selection is still changing and acts only
         // on the final one.
         if (!e.getValueIsAdjusting())
         {
            // Handle null values
            IOIGroupEntry selectedGroup = getSelectedGroup();
            if (selectedGroup != null)
            {
               for (Component component : selectionDisableList)
               {
                  component.setEnabled(true);
               }
               jcbShowNotify.setSelected(selectedGroup.getShowNotify());
               revalidateInfo(selectedGroup);
            }
            else
            {
               // Reached both when nothing is selected and when a heading row is selected.
               for (Component component : selectionDisableList)
               {
                  component.setEnabled(false);
               }
               jcbShowNotify.setSelected(false);
            }
         }
      }
   }

   /**
    * This action listener adds a group to the group list
    */
   private class InsertGroupActionListener implements ActionListener
   {
      public void actionPerformed(ActionEvent e)
      {
         doGroupDialog();
      }
   }

   /**
    * This clears the group list
    */
   private class ClearListButtonActionListener implements ActionListener
   {
      public void actionPerformed(ActionEvent e)
      {
         // Clear the glazed list here
         eventList.getReadWriteLock().writeLock().lock();
         try
         {
            // Removes every entry, static ones included, without parking them in initialGroupList
            // and without changing the checkbox states.
            eventList.clear();
         }
         finally
         {
            eventList.getReadWriteLock().writeLock().unlock();
         }
      }
   }

   /**
    * This removes the selected groups from the group list
    */
   private class DeleteSymbolButtonActionListener implements ActionListener
   {
      public void actionPerformed(ActionEvent e)
      {
         EventList<IOIGroupEntry> selectedList = eventSelectionModel.getSelected();
         eventList.getReadWriteLock().writeLock().lock();
         try
         {
            // Heading rows in the selection are skipped; removed entries are not parked, so their
            // settings are not kept for re-enabling.
            for (Object object : selectedList)
            {
               if (object instanceof IOIGroupEntry)
               {
                  eventList.remove(object);
               }
            }
         }
         finally
         {
            eventList.getReadWriteLock().writeLock().unlock();
         }

      }
   }

   /**
    * Renders the separators for the groups
    */
   private class GroupSeparatorCellRenderer extends JLabel implements ListCellRenderer
   {
      /**
       * One label instance draws every cell, so each call must reset alignment, text and colours
       * or values would carry over from the previous cell.
       */
      public GroupSeparatorCellRenderer()
      {
         this.setFont(LAFSettings.getDialogFont());
      }

      public Component getListCellRendererComponent(JList list, Object value/*value to display*/, int index/*cell index*/, boolean isSelected/*is the cell selected*/,
          boolean cellHasFocus)/*does the cell have focus*/
      {
         if (value instanceof SeparatorList.Separator)
         {
            SeparatorList.Separator separator = (SeparatorList.Separator) value;
            // All entries under one heading share a type, so the first entry decides the title:
            // DYNAMIC gives the QWatch heading, STATIC the trade heading, and any other type the
            // pending heading.
            IOIGroupEntry groupEntry = (IOIGroupEntry) separator.first();
            String groupTitle = groupEntry.getGroupType() == GroupType.DYNAMIC ? QWATCH_GROUPS : groupEntry.getGroupType() == GroupType.STATIC ? TRADE_GROUPS : PENDING_GROUP;

            setHorizontalAlignment(SwingConstants.CENTER);
            setText(groupTitle);
            setForeground(SEPARATOR_FG_COLOR);
            setBackground(SEPARATOR_BG_COLOR);
         }
         else
         {
            setHorizontalAlignment(SwingConstants.LEFT);
            setText(value == null ? "" : value.toString());
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
         }
         // A JLabel is not opaque by default, and without this its background colour would not be
         // painted.
         setOpaque(true);
         return this;
      }
   }

   /**
    * This class takes care of all of the listeners handling
    */
   private class StaticGroupActionListener implements ActionListener
   {
      public void actionPerformed(ActionEvent e)
      {
         // The action command is the checkbox title set in init, so it is compared with the same
         // title constants.
         String action = e.getActionCommand();

         if (action.equals(BROKER))
         {
            setGroupEntryEnabled(broker, jcbBroker.isSelected());
         }
         else if (action.equals(INTERNAL))
         {
            setGroupEntryEnabled(internal, jcbInternal.isSelected());
         }
         else if (action.equals(WEB))
         {
            setGroupEntryEnabled(web, jcbWeb.isSelected());
         }
         else if (action.equals(ADVERTISE))
         {
            setGroupEntryEnabled(advertise, jcbAdvertise.isSelected());
         }
         else if (action.equals(NATURALS))
         {
            setGroupEntryEnabled(naturals, jcbNaturals.isSelected());
         }
         else if (action.equals(ACTIONABLE))
         {
            setGroupEntryEnabled(actionable, jcbActionable.isSelected());
         }
      }
   }

   /**
    * This allows the moving of groups up one row in the JList
    */
   private class MoveUpButtonActionListener implements ActionListener
   {
      public void actionPerformed(ActionEvent e)
      {
         // The swap is made in eventList order; the JList shows that order only through the
         // separator view, which groups entries by type.
         EventList<IOIGroupEntry> selectedList = eventSelectionModel.getSelected();

         IOIGroupEntry selectedEntry = null;
         if (!selectedList.isEmpty())
         {
            Object item = selectedList.get(0);

            if (item instanceof IOIGroupEntry)
            {

               // copy all of the groups into a list
               ArrayList<IOIGroupEntry> groupList = new ArrayList<IOIGroupEntry>(eventList);
               selectedEntry = (IOIGroupEntry) item;

               // Because this checks for an index above 0, an entry already first in eventList is
               // left where it is.
               int selectedIndex = groupList.indexOf(selectedEntry);

               // will move it up
               if (selectedIndex > 0)
               {

                  // Example: with eventList [A, B, C] and B selected at 1, B swaps with A at 0,
                  // giving [B, A, C].
                  int newIndex = selectedIndex - 1;
                  IOIGroupEntry moveEntry = groupList.get(newIndex);

                  groupList.set(newIndex, selectedEntry);
                  groupList.set(selectedIndex, moveEntry);

                  // Reset the list with the new order
                  eventList.getReadWriteLock().writeLock().lock();
                  try
                  {
                     // Rebuilding the list clears the selection, so it is set again afterwards
                     // from the entry's new row in the separator view.
                     eventList.clear();
                     eventList.addAll(groupList);
                  }
                  finally
                  {
                     eventList.getReadWriteLock().writeLock().unlock();
                  }

                  if (selectedEntry != null)
                  {
                     int newSelectedIndex = getGroupIndex(selectedEntry);
                     eventSelectionModel.setSelectionInterval(newSelectedIndex, newSelectedIndex);
                  }
               }
            }
         }
      }
   }

   /**
    * This allows the moving of groups down one row in the JList
    */
   private class MoveDownButtonActionListener implements ActionListener
   {
      public void actionPerformed(ActionEvent e)
      {
         // Mirrors the move-up handler, but swaps with the following entry in eventList order.
         EventList<IOIGroupEntry> selectedList = eventSelectionModel.getSelected();

         IOIGroupEntry selectedEntry = null;
         if (!selectedList.isEmpty())
         {
            Object item = selectedList.get(0);

            if (item instanceof IOIGroupEntry)
            {

               // copy all of the groups into a list
               ArrayList<IOIGroupEntry> groupList = new ArrayList<IOIGroupEntry>(eventList);
               selectedEntry = (IOIGroupEntry) item;

               int selectedIndex = groupList.indexOf(selectedEntry);

               // will move it down
               if (selectedIndex < groupList.size() - 1)
               {

                  // Example: with eventList [A, B, C] and B selected at 1, B swaps with C at 2,
                  // giving [A, C, B].
                  int newIndex = selectedIndex + 1;
                  IOIGroupEntry moveEntry = groupList.get(newIndex);

                  groupList.set(newIndex, selectedEntry);
                  groupList.set(selectedIndex, moveEntry);

                  // Reset the list with the new order
                  eventList.getReadWriteLock().writeLock().lock();
                  try
                  {
                     // Rebuilding clears the selection, so it is restored from getGroupIndex,
                     // which counts heading rows the way the selection model does.
                     eventList.clear();
                     eventList.addAll(groupList);
                  }
                  finally
                  {
                     eventList.getReadWriteLock().writeLock().unlock();
                  }

                  if (selectedEntry != null)
                  {
                     int newSelectedIndex = getGroupIndex(selectedEntry);
                     eventSelectionModel.setSelectionInterval(newSelectedIndex, newSelectedIndex);
                  }
               }
            }
         }
      }
   }
}

package com.rentazo.fa.view.position.properties;

import com.google.common.base.Strings;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.fields.SummaryFields;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.ColumnDefaultsPanel;
import com.rentazo.fa.view.oe.OEFieldsView;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.infonode.tabbedpanel.TabAdapter;
import net.infonode.tabbedpanel.TabStateChangedEvent;
import net.infonode.tabbedpanel.titledtab.TitledTab;

/** 
 * View This is the "New" version of the view for picking the Columns. This version should be able
 * to be used by all the views that need the same version.
 */
public class ColumnFieldsViewRedo extends View {
    /**
     * Width given to columns that have no stored width. It is also written for plain items when
     * widths are saved.
     */
    private static int DEFAULT_WIDTH = 60;
    private List<OEFieldsView> viewList;
    private List<ColumnDefaultsPanel> panelList;  
    /**
     * Every panel starts with nothing hidden. The saved order later decides which columns become
     * hidden.
     */
    private Object[] hiddenList = new Object[] {};
    private NTabbedPane tabbedPane;

    /**
     * Creates new form EditColumnsView.
     * @param defaults This contains the defaults for the views.
     * @param viewList The list of views.
     */
    public ColumnFieldsViewRedo (Properties defaults, OEFieldsView[]  viewList)
    {
        this(defaults, viewList, true);
    }

    /**
     * Creates new form EditColumnsView.
     * 
     *  @param defaults This contains the defaults for the views.
     *  @param viewList The list of views.
     *  @param doDefaultTabbedPaneInsets Flag to add default tabbed pane insets.
     */
    public ColumnFieldsViewRedo (Properties defaults, OEFieldsView[]  viewList, boolean doDefaultTabbedPaneInsets)
    {
        // Must exist before initComponents, which adds one tab per panel.
        tabbedPane = new NTabbedPane();

        // Copies the array, so later changes to the caller's array do not affect this view.
        this.viewList = new ArrayList<OEFieldsView>(Arrays.asList(viewList));
        initComponents(doDefaultTabbedPaneInsets);
        // Runs after initComponents, because it reads the tabs that call creates.
        loadDefaults(defaults);
        setVisible(true);
        setInitialFocusInvokeLater();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * @param doDefaultTabbedPaneInsets Flag to add default tabbed pane insets.
     */
    private void initComponents (boolean doDefaultTabbedPaneInsets)
    {
        initColPanels();

        // Add a tab for each panel.
        for (ColumnDefaultsPanel panel: panelList)
        {
            // Tabs follow the order of the view list.
            tabbedPane.addTab(panel.getDisplayName(), panel);
        }

        JPanel insetsPanel = new JPanel(new BorderLayout());
        insetsPanel.add(tabbedPane);

        if (doDefaultTabbedPaneInsets)
            insetsPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());

        setLayout(new java.awt.BorderLayout(0,0));
        add(insetsPanel, java.awt.BorderLayout.CENTER);

        tabbedPane.addTabListener(new TabAdapter() {
            @Override
            public void tabSelected(TabStateChangedEvent event)
            {
                // Each tab switch moves focus to the newly selected panel's table.
                setInitialFocusInvokeLater();
            }
        });
    }

    /**
     *initColPanels This loop initializes the fields panels.
     *
     */
    private void initColPanels()
    {
        this.panelList = new ArrayList<ColumnDefaultsPanel>();
        for (OEFieldsView tempView: viewList)
        {
            String viewID = tempView.getViewID();
            Object[] allFields = tempView.getAllColumnFields();
            ColumnDefaultsPanel viewPanel = new ColumnDefaultsPanel(viewID, allFields,
                    hiddenList);

            String viewName = tempView.getViewName();
            viewPanel.setDisplayName(viewName);
            panelList.add(viewPanel);
        }
    }

    /**
     *loadDefaults 
     * Loads the defaults for the given view.
     *
     * @param defaults
     */
    private void loadDefaults(Properties defaults)
    {  
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount; i++)
        {
            // Each tab's component name is the prefix of its keys, "<name>.order" and
            // "<name>.widths". Unnamed tabs are skipped.
            String name = tabbedPane.getComponentAt(i).getName();
            if (name != null)
                loadDefault(name, defaults);
        }

        // If no tab has this name, for example with the "none" fallback, the current selection is
        // kept.
        String tabID = defaults.getProperty("default.tab", "none");
        setDefaultCard(tabID);
    }

    /**
     *loadDefault
     * load the settings for thie viewID
     *
     * @param viewID
     * @param defaults
     */
    private void loadDefault(String viewID, Properties defaults)
    {
        String layout = defaults.getProperty(viewID + ".order");
        // A missing order key gives an empty array, which leaves the panel's columns unchanged.
        setColumnNewOrder(parseLayoutList(layout), viewID);

        List<Integer> widths = OEViewLogUtil.parseIntVector(defaults.getProperty(viewID + ".widths"));
        // Must run after the order is applied, because widths attach only to the items that
        // setColumnNewOrder creates.
        setColumnWidths(widths.toArray(), viewID);
  
    }

    /**
     *setDefaultCard
     * Sets the default view/card based on the View_LID passed to it.
     *
     * @param viewID
     */
    public void setDefaultCard(String viewID)
    {       
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount; i++)
        {
            String name = tabbedPane.getComponentAt(i).getName();
            if (name.equals(viewID))
            {
                tabbedPane.setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     *setDisplayedCard
     * Set the displayed card to the view name passed to it, for the dynamic tray.
     *
     * @param viewName
     */
    public void setDisplayedCard(String viewName)
    {
        int tabCount = tabbedPane.getTabCount();
        for (int i = 0; i < tabCount; i++)
        {
            // Matches the visible tab title, unlike setDefaultCard, which matches the component
            // name.
            String name = ((TitledTab) tabbedPane.getTabAt(i)).getText();
            if (name.equals(viewName))
            {
                tabbedPane.setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     *parseLayoutList
     * This method parses the LayoutString and creates a list. The input is a 
     * Delimited String of int (Integer, FIX Tag Defs), Enum names (Column Names
     * for FixedPositionFields, User Tags (Strings) and post PseudoTypes (Strings)
     * This converts back into Integers or Strings and returns Object[] use the type
     * to determine specific behavior.
     * @param layoutString The String of commma delimited fields.
     *
     * @return Object[] The list of orders.
     */
    public Object[] parseLayoutList (String layoutString)
    {
        // Each comma-separated token is trimmed. Numeric tokens become Integer and everything else
        // stays a String, so "12, 44,Symbol" gives [12, 44, "Symbol"]. A null or blank string
        // gives an empty array, and an empty token such as in "1,,2" stays an empty String.
        List<Object> order = new Vector<Object>();

        if (layoutString != null && layoutString.trim().length() > 0)
        {
            String[] items = layoutString.split(",");

            for (int i = 0; i < items.length; i++)
            {
                String token = items[i].trim();
                try
                {
                    order.add(Integer.valueOf(token));
                }
                catch (NumberFormatException nfe)
                {
                    order.add(token);
                }
            }
        }

        return order.toArray();
    }

    /**
     * setColumnNewOrder
     * Sets defaults to the passed defaults
     *
     * @param items The List that has the new order.
     * @param viewName For example OE_Stage_Positions.
     */
    public void setColumnNewOrder(Object[] items, String viewName)
    {
        // An unknown view name yields null, and nothing is changed.
        Object panel = getOrderPanel(viewName);

        if (panel instanceof ColumnDefaultsPanel)
        {
            ColumnDefaultsPanel columnDefaults = (ColumnDefaultsPanel) panel;
            Object[] masterList = columnDefaults.getShownItems();  // Master list has all the fields.
            List<Object> order = new Vector<Object>(Arrays.asList(items));

            // An empty order leaves the panel as it was.
            if (order != null && order.size() > 0)
            {
                // Every current column starts out hidden. Each matched token moves one column to
                // the shown list in token order, and anything left unmatched stays hidden.
                List<Object> newHiddenCol = new Vector<Object>(Arrays.asList(masterList));
                List<Object> newShownCol = new Vector<Object>();

                Iterator<Object> iterator = order.iterator();
                while (iterator.hasNext())
                {
                    Object obj = iterator.next();
                    if (obj instanceof Integer)
                    {
                       // Ids are matched by message info id. A repeated id finds nothing the
                       // second time, because the first match was already removed. Failures are
                       // swallowed and the token is skipped.
                       int index = ((Integer) obj).intValue();
                        try
                        {
                          Object headerObj = lookupItem(newHiddenCol, index);
                          if (headerObj != null)
                          {
                            newShownCol.add(headerObj);
                          }
                        }
                        catch (Exception e) {}
                    }
                    else if (obj instanceof String)
                    {
                        // For a known summary field, the raw name String is shown rather than the
                        // field object. The field object is what gets removed from the hidden
                        // list.
                        Object field = SummaryFields.getFieldByName(obj.toString());
                        if(field != null)
                        {
                            newShownCol.add(obj);
                            newHiddenCol.remove(field);
                        }
                        else
                        {
                            // Otherwise the token is matched against item titles, ignoring case.
                            field = lookupItem(newHiddenCol , obj.toString());
                            if(field != null)
                            {
                                newShownCol.add(field);
                                newHiddenCol.remove(field);
                            }
                        }
                    }
                }
                columnDefaults.setShownItems(newShownCol.toArray());
                columnDefaults .setHiddenItems(newHiddenCol.toArray());
            }
        }
    }

    /**
     * setColumnWidths This method sets the widths for each view.
     *
     * @param items The widths
     * @param viewName The name of the view.
     */
    public void setColumnWidths(Object[] items, String viewName)
    {
        {
            Object panel = getOrderPanel(viewName);

            if (panel instanceof ColumnDefaultsPanel)
            {
                ColumnDefaultsPanel columnDefaults = (ColumnDefaultsPanel) panel;
                Object[] masterList = columnDefaults.getShownItems();  // Master list has all the fields.

                // Widths are positional: the i-th width goes to the i-th shown column. With
                // columns [A, B, C] and widths [80, 120], A gets 80, B gets 120 and C keeps 60.
                // Extra widths are ignored, and non-Integer entries or columns that are not
                // CFVLogViewItem are skipped.
                for (int i = 0; i < masterList.length; i++)
                {
                    try
                    {
                        if (masterList[i] instanceof CFVLogViewItem && items[i] instanceof Integer)
                        {
                            CFVLogViewItem viewItem = (CFVLogViewItem) masterList[i];
                            Integer width = (Integer) items[i];
                            viewItem.setWidth(width.intValue());
                        }
                    }
                    catch (ArrayIndexOutOfBoundsException aioobe)
                    {
                        // Fewer widths than columns ends the loop at the first missing index.
                        break;
                    }
                }

            }
        }
    }

    /**
     *getOrderPanel 
     * This returns the Panel that holds the tables.
     *
     * @param viewName For example OE_Stage_Positions.
     * @return Object
     */
    public Object getOrderPanel(String viewName)
    {
        Object returnItem = null;

        for (ColumnDefaultsPanel panel: panelList)
        {
            String panelName = panel.getName();
            // Names match ignoring case. The first matching panel wins, and null is returned when
            // none matches.
            if (panelName.equalsIgnoreCase(viewName))
            {
                returnItem = panel;
                break;
            }
        }

        return returnItem;
    }

    /**
     *lookupItem 
     *This method looks up the passed view for the passed int type.
     *If it find it it removes it from the list and returns that object.
     *Then as the user repositions items the columns match.
     *
     * @param list
     * @param type
     * @return Object
     */
    private Object lookupItem(List<Object> list, int type)
    {
        Object retItem = null;

        // Scans the whole list, so every item with this id is removed. Only the last match is
        // returned, as a new CFVLogViewItem copy.
        Iterator<Object> iterator = list.iterator();
        while (iterator.hasNext())
        {
        	Object obj = iterator.next();
        	
        	if (obj instanceof OELogViewItem)
        	{
        		OELogViewItem item = (OELogViewItem)obj;        	
        		if (type == item.getMessageInfoID())
        		{
        			retItem = new CFVLogViewItem(item);
	        		iterator.remove();
	        	}
        	}
        }

        return retItem;
    }

    /**
     * lookupItem 
     * This method looks up the passed view for the passed name.
     * If it find it it removes it from the list and returns that object.
     * Then as the user repositions items the columns match.
     *
     * @param list
     * @param name
     * @return Object
     */
    private Object lookupItem(List<Object> list, String name)
    {
        Object retItem = null;

        Iterator<Object> iterator = list.iterator();

        while (iterator.hasNext())
        {
            Object obj = iterator.next();

            if (obj instanceof OELogViewItem)
            {
                OELogViewItem item = (OELogViewItem) obj;

                // Blank names and blank titles never match. The title is trimmed before comparing,
                // but the name is not.
                if (name != null && !Strings.isNullOrEmpty(name) && item.getTitle() != null
                        && !Strings.isNullOrEmpty(item.getTitle()))
                {
                  if (name.equalsIgnoreCase(item.getTitle().trim()))
                  {
                        retItem = new CFVLogViewItem(item);
                        iterator.remove();
                    }
                }
            }
            else if(obj instanceof String)
            {
                String itemStr = (String)obj;
                if(itemStr.equalsIgnoreCase(name))
                {
                    // A plain String entry becomes an item with id 0 and the String as its title.
                    OELogViewItem logItem = new OELogViewItem (0 , itemStr);

                    retItem = new CFVLogViewItem(logItem);
                    iterator.remove();
                }
            }
        }

        return retItem;
    }

    /**
     * getDefaultOrder
     * This returns the default order.
     *
     * @param viewName For example OE_Stage_Positions.
     *
     * @return String The delimted string of messageIDs
     */
    public String getDefaultOrder(String viewName)
    {
        String returnValue = ""; // The default return value.
        Object obj = getOrderPanel(viewName);
        // The order string is built from the shown columns only. Hidden columns are implied by
        // their absence.
        returnValue = OEViewLogUtil.getColumnsByString(((ColumnDefaultsPanel) obj).getShownItems());

        return returnValue; 
    }

    /**
     * getDefaultWidths
     * This returns the widths for the given view.
     *
     * @param viewName
     * @return String
     */
    public String getDefaultWidths(String viewName)
    {
        String returnValue = ""; // The default return value.
        Object obj = getOrderPanel(viewName);
        returnValue = getColumnsWidthsByString(((ColumnDefaultsPanel) obj).getShownItems());

        return returnValue; 
    }

    /**
     *getColumnsWidthsByString
     *This is a static convenience method to turn a list of OELogViewItems into
     *a String delimited by commas.
     *This a slight variation of getColumnsByString, and should stay in-sync 
     *with that method!!
     *
     * @param items
     * @return String
     */
    private static String getColumnsWidthsByString(Object[] items)
    {
        // Writes one entry per shown column so the positions line up with the order string. A
        // CFVLogViewItem writes its width and a plain OELogViewItem writes 60, so [80-wide item,
        // plain item] gives "80,60". Any other entry, such as a summary field name, gets only its
        // comma: [80-wide item, "Symbol"] gives "80,".
        StringBuilder retStr = new StringBuilder();
        boolean doDelimit = false;

        for (Object entry: items)
        {
            if (doDelimit)
                retStr.append(",");
            else
                doDelimit = true;

            if (entry instanceof CFVLogViewItem)
            {
                int width = ((CFVLogViewItem) entry).getWidth();
                String num = String.valueOf(width);
                retStr.append(num);
            }
            else if (entry instanceof OELogViewItem)
            {
                // if the item isn't a CFVLogViewItem, then we still need to fill in the commas and provide a width
                retStr.append(Integer.valueOf(DEFAULT_WIDTH).toString());
            }
        }

        return retStr.toString();
    }

    /**
     *saveDefaults 
     * This method saves the order and width settings for each view into the defaults.
     *
     * @param defaults - The defaults
     */
    public void saveDefaults(OrderEntryDefaults defaults) 
    {
        for (ColumnDefaultsPanel panel: panelList)
        {
            String view_LID = panel.getPanelViewID();
            // Written under the same "<id>.order" and "<id>.widths" keys that loadDefault reads.
            defaults.setProperty(null, view_LID + ".order", this.getDefaultOrder(view_LID));
            defaults.setProperty(null, view_LID + ".widths", this.getDefaultWidths(view_LID));
        }
    }

    /**
     * setFactoryDefaults - This method resets the defaults back to the factory list.
     *
     */
    public void setFactoryDefaults()
    {
        for (OEFieldsView view: viewList)
            setColumnFactoryOrder(view.getAllColumnFields(), view.getColumnFields(), view.getViewID());
    }

    /**
     * setFactoryDefaults - This method resets the defaults back to the factory list.
     *
     * @param tableHeaderDefault
     */
    public void setFactoryDefaults(List<OELogViewItem> tableHeaderDefault)
    {
        for (OEFieldsView view: viewList)
            setColumnFactoryOrder(view.getAllColumnFields(), tableHeaderDefault.toArray(), view.getViewID());
    }


    /**
     * setColumnFactoryOrder 
     * This method sets the order to the order that has the factory defaults.
     *
     * @param allItems The list of all items.
     * @param items The list of items with defaults.
     * @param viewName The view.
     */
    private void setColumnFactoryOrder(Object[] allItems, Object[] items, String viewName)
    {
        List<Object> vAllItems = new Vector<Object>(Arrays.asList(allItems));
        List<Object> vItems = new Vector<Object>(Arrays.asList(items));

        // Hidden columns are all the columns minus the defaults, compared with equals.
        vAllItems.removeAll(vItems);

        Object panel = getOrderPanel(viewName);

        if (panel instanceof ColumnDefaultsPanel)
        {
            ColumnDefaultsPanel columnDefaults = (ColumnDefaultsPanel) panel ;

            columnDefaults.setShownItems(items);
            columnDefaults.setHiddenItems(vAllItems.toArray());
        }
    }

    /**
     *setInitialFocusInvokeLater
     * A convenience method to use the invoke later feature to set the focus.
     *
     */
    private void setInitialFocusInvokeLater()
    {
        // Deferred so the focus request runs after the current event, such as a tab switch or
        // construction, has finished.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                setInitialFocus();
            }
        });
    }

    /**
     * setInitialFocus 
     * This is used to set the table's focus based on the view currently 
     * selected.
     *
     */
    @Override
    public void setInitialFocus()
    {
        ColumnDefaultsPanel panel = null;
        Component comp = tabbedPane.getSelectedComponent();	

        if (comp instanceof ColumnDefaultsPanel)
        {
            panel = (ColumnDefaultsPanel) comp;
        }

        if (panel != null )
        {
            panel.setInitialFocus();
        }
    }

    /**
     * OE Log View Item that adds columns width
     * 
     */
    private static class CFVLogViewItem extends OELogViewItem
    {
        int width = DEFAULT_WIDTH;

        /**
         * Constructor from OELogViewItem
         * 
         * @param item the OELogViewItem to construct from
         */
        public CFVLogViewItem(OELogViewItem item)
        {
            // Copies the id, title, types and display name. The width starts at DEFAULT_WIDTH.
            super(item.getMessageInfoID(), item.getTitle());
            this.setOEFieldDataType(item.getAllTypes());
            this.setDisplayName(item.getDisplayName());
        }

        /**
         * Set the Width
         * 
         * @param width the Width
         */
        public void setWidth(int width)
        {
            this.width = width;
        }

        /**
         * Get the width
         * 
         * @return int
         */
        public int getWidth()
        {
            return width;
        }

        @Override
        public boolean equals(Object obj)
        {
            // Equal only to another CFVLogViewItem that the parent class considers equal and that
            // has the same width. This affects which entries remove and removeAll take out.
            boolean result = super.equals(obj);

            // only check the width if the super is true, since it _may_ throw a CCE if the type is bad
            if (result)
            {
                if (!(obj instanceof CFVLogViewItem))
                {
                    result = false;
                }
                else
                {
                    CFVLogViewItem other = (CFVLogViewItem) obj;
                    result = width == other.width;
                }
            }

            return result;
        }

        @Override
        public int hashCode()
        {
            int result = super.hashCode();
            // Width is mixed in so that items equal under equals share a hash.
            result = 31 * result + width;
            return result;
        }
    }
}

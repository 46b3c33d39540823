/*
 * Lays out order-entry summary name/value labels, gathered from a list of contributing views, as
 * components of a grid table, and lets the user hide and re-show fields through a right-click
 * popup. The defaultOrder list of summary field objects is the shared state: addAllComponents
 * builds the body in that order, popup actions and layout loading edit it, and update rebuilds the
 * body from it. Orders are persisted as comma-separated label texts, with a bracketed currency
 * suffix turned into a "({0})" placeholder on save and expanded again through SummaryFields on
 * load. Data events are run through InvokeLater, and summary events are forwarded to contributing
 * views that implement OESummaryUpdateHandler.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.fields.SummaryFields;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEDataUpdateEvent;
import com.rentazo.fa.event.oe.SummaryEvent;
import com.rentazo.fa.view.gridtable.NGridTable;
import com.rentazo.fa.view.gridtable.NGridTableBody;
import com.rentazo.fa.view.gridtable.NGridTableComponent;
import com.rentazo.fa.view.oe.helpers.OESummaryUpdateHandler;
import com.rentazo.fa.view.oe.listeners.SummaryListener;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Acts both as the grid view and as the SummaryListener that passes summary updates on to its
 * contributing views.
 */
public class OESummaryNGridTable extends NGridTable implements OEFieldsView,               SummaryListener
{
    public static final String SUMMARY_VIEW_NAME =                                                                                 OrderEntryStrings.resourceHandler.getString("tab.name.order.summary");
    protected static final String NAME_ORDER_LID = "name.order";
    private static final String deleteColMenu =                                                                                                                OrderEntryStrings.resourceHandler.getString("menu.label.hide.column");
    private static final String showColMenu =                                                                                                                OrderEntryStrings.resourceHandler.getString("menu.label.show.column");
    protected String viewID = "account.view.summary.grid";
    protected GridNPopupMenu colPopupMenu;

    protected MyNPopupMenu hiddenColPopupMenu;

    protected PopupMenuListener menuListener;

    // other menu items to be set from client
    private JMenuItem saveAsDefaultMenuItem;

    private JMenuItem editColMenuItem;

    private JMenuItem restoreDefaultsMenuItem;

    private JMenuItem deleteColMenuItem;

    /**
     * Visible field order as SummaryFields objects; null or empty means getNameValuePairsOrder
     * falls back to the concatenated defaults of every contributing view.
     */
    private List<Object> defaultOrder;

    /**
     * Contributing views, copied into a Vector in the constructor, so later changes to the
     * caller's list do not reach this table.
     */
    private List<OESummaryGridSavable> gridableViews;

    public OESummaryNGridTable(List<OESummaryGridSavable> views)
    {
        // The body subclass re-reads the visible order on every mouse release, so rebuilds through
        // update keep whatever arrangement the body holds after the base release handling.
        this.body = new NGridTableBody(this.header)
        {
            public void mouseReleased(final MouseEvent event)
            {
                super.mouseReleased(event);
                // getCurrentOrder turns the body's label texts back into field objects; labels
                // that match no field name or number are dropped from the stored order here.
                OESummaryNGridTable.this.defaultOrder =
                                                       OESummaryNGridTable.this.getCurrentOrder();
            }
        };

        this.body.setName("gridtable.oesummary");
        super.init();
        // Must be set before initPopup and addAllComponents, because both reach
        // getDefaultPairsOrder, which iterates this list.
        this.gridableViews = new java.util.Vector<OESummaryGridSavable>(views);
        initPopup();
        addAllComponents();
    }

    public void addAllComponents()
    {
        // Each element's toString is the key into the merged label map; null elements and keys
        // without a JComponent value are skipped, so a field in the order whose view supplies no
        // label simply does not appear.
        final List<Object> pairsOrder = getNameValuePairsOrder();
        Object obj = null;
        final Map<String,JLabel> pairsHash =                                                                                        getNameValuePairs();
        Object hashObj = null;
        for(final Object element : pairsOrder)
        {
            obj = element;
            if(obj != null)
            {
                hashObj = pairsHash.get(obj.toString());
                {
                    if(hashObj instanceof JComponent)
                    {
                        this.addComponent(obj.toString(),(JComponent)hashObj);
                    }           
                }
            }
        }

        // fix up unused component
        fixUpFont();
    }

    /**
     * Any grid component whose value part is missing or hidden gets its name label switched to
     * italic, keeping the font name and size.
     */
    public void fixUpFont()
    {
        final Component[] components = this.body.getComponents();
        for(final Component component : components)
        {
            if(component instanceof NGridTableComponent)
            {
                final NGridTableComponent gridTableComp =
                                                          (NGridTableComponent)component;
                final JComponent nameComp = gridTableComp.getNameComponent();
                final JComponent valuComp =
                                           gridTableComp.getValueComponent();
                if(valuComp == null || !valuComp.isVisible())
                {
                    final Font font = nameComp.getFont();
                    nameComp.setFont(new Font(font.getName(),Font.ITALIC,
                            font.getSize()));
                }
            }
        }
    }

    /**
     * Later views overwrite earlier ones on a duplicate key, since putAll replaces existing
     * entries; Hashtable throws NullPointerException if a view's map holds a null key or label.
     */
    public Map<String,JLabel> getNameValuePairs()
    {
        final Map<String,JLabel> hash = new Hashtable<String,JLabel>();
        for(final OESummaryGridSavable entry : this.gridableViews)
        {
            hash.putAll(entry.getNameValuePairs());
        }
        return hash;
    }

    /**
     * Returns the defaultOrder list itself, not a copy, and fills it from the defaults on first
     * use, so a caller that changes the result changes the table's state.
     */
    public List<Object> getNameValuePairsOrder()
    {
        // if the defaultOrder is missing or empty, fall back to the default pairs order
        if((this.defaultOrder == null) || (this.defaultOrder.size() == 0))
        {
            this.defaultOrder = getDefaultPairsOrder();
        }
        return this.defaultOrder;
    }

    /**
     * Concatenates each non-null view's order in list order, keeping duplicates; a fresh Vector is
     * built per call, so showPopup and initPopup may remove from it freely.
     */
    public List<Object> getDefaultPairsOrder()
    {
        final List<Object> order = new java.util.Vector<Object>();

        for(final OESummaryGridSavable entry : this.gridableViews)
        {
            if(entry != null)
            {
                final List<Object> tempVector =
                                               entry.getNameValuePairsOrder();
                order.addAll(tempVector);
            }
        }

        return order;
    }

    /**
     * Uses the key viewID + ".order" from the parameter, not the field; true only when the stored
     * string parses to at least one known field.
     */
    public boolean doesSelectedFieldsHaveItem(
            final OrderEntryDefaults props,final String viewID)
    {
        boolean flag = false;
        final String orderKey = viewID + ".order";
        final String scratch = props.getProperty(null,orderKey);
        if(scratch != null)
        {
            flag = parseNameFieldOrder(scratch).size() != 0;
        }
        return flag;
    }

    /**
     * With no stored value the current order is kept; update still runs but only rebuilds when the
     * order is non-empty.
     */
    public void loadColumnDefaults(final OrderEntryDefaults props,
            String viewID)
    {
        final String orderKey = viewID + ".order";
        final String scratch = props.getProperty(null,orderKey);
        if(scratch != null)
        {
            this.defaultOrder = parseNameFieldOrder(scratch);
        }

        update();
    }

    /**
     * The key has no separator, so a name of "main." reads "main.name.order". Placeholders are
     * expanded before parsing, and the old components are removed before the order is replaced so
     * addAllComponents starts from an empty body.
     */
    public void loadLayout(String name,SettingsData layout)
    {
        super.loadLayout(name,layout);
        String nameOrderString = layout.get(name + NAME_ORDER_LID);
        if(nameOrderString != null)
        {
            nameOrderString =
                               getLoadLayoutColumnOrderAsString(nameOrderString);
            removeAllComponents();
            this.defaultOrder = parseNameFieldOrder(nameOrderString);
            addAllComponents();
        }
    }

    /**
     * Writes the visible labels with currency suffixes replaced by placeholders, the form
     * loadLayout expects to expand.
     */
    public void saveLayout(String name,SettingsData layout)
    {
        super.saveLayout(name,layout);
        layout.put(name + NAME_ORDER_LID,getSaveLayoutColumnOrderAsString());
    }

    protected List<Object> getCurrentOrder()
    {
        return parseNameFieldOrder(getColumnOrderAsString());
    }

    /**
     * Label texts in the body's component order; components whose name part is not a JLabel are
     * left out.
     */
    public List<Object> getNameFieldVector()
    {
        final List<Object> returnVector = new java.util.Vector<Object>();

        final Component[] components = this.body.getComponents();
        for(final Component component : components)
        {
            if(component instanceof NGridTableComponent)
            {
                final NGridTableComponent gridTableComp =
                                                          (NGridTableComponent)component;
                final JComponent nameComp = gridTableComp.getNameComponent();
                if(nameComp instanceof JLabel)
                {
                    returnVector.add(((JLabel)nameComp).getText());
                }
            }
        }

        return returnVector;
    }

    /**
     * Each token is tried first as a field name, then as a numeric field id; duplicates and
     * unknown tokens are dropped. With "A,7,A,x", where A is a known name, 7 a known number and x
     * neither, the result is [field A, field 7]. StringTokenizer skips empty tokens, so ",," adds
     * nothing and an empty string gives an empty list.
     */
    public List<Object> parseNameFieldOrder(final String fieldOrder)
    {
        final List<Object> order = new java.util.Vector<Object>();
        java.util.StringTokenizer tokenizer =
                                              new java.util.StringTokenizer(
                                                      fieldOrder,",");
        while(tokenizer.hasMoreTokens())
        {
            String token = tokenizer.nextToken();
            // check if the string is a name or id
            Object field = SummaryFields.getFieldByName(token);
            if(field != null)
            {
                if(!order.contains(field))
                {
                    order.add(field);
                }
            }
            else
            {
                try
                {
                    // A token that Util.parseInt rejects with NumberFormatException falls to the
                    // catch below and is ignored.
                    int fieldID = Util.parseInt(token);
                    field = SummaryFields.getFieldByNumber(fieldID);
                    if((field != null) && !order.contains(field))
                    {
                        order.add(field);
                    }
                }
                catch(NumberFormatException e)
                {
                    // neither a field name nor a field id; skip it
                }
            }
        }
        return order;
    }

    /**
     * Produces "nameWidth,totalWidth", for example "120,400".
     */
    public String getColumnWidthAsString()
    {
        StringBuilder resultBuffer = new StringBuilder();
        resultBuffer.append(Integer.toString(this.getNameWidth()));
        resultBuffer.append(",");
        resultBuffer.append(Integer.toString(this.getTotalWidth()));
        return resultBuffer.toString();
    }

    /**
     * Label texts are joined with bare commas, so a label containing a comma is read back by
     * parseNameFieldOrder as two tokens.
     */
    public String getColumnOrderAsString()
    {
        final StringBuilder resultBuffer = new StringBuilder();
        boolean addDelimiter = false;
        List<Object> names = getNameFieldVector();
        for(Object obj : names)
        {
            if(addDelimiter)
            {
                resultBuffer.append(",");
            }
            else
            {
                addDelimiter = true;
            }
            resultBuffer.append((String)obj);
        }
        return resultBuffer.toString();
    }

    public String getSaveLayoutColumnOrderAsString()
    {
        final StringBuilder resultBuffer = new StringBuilder();
        boolean addDelimiter = false;
        List<Object> names = getNameFieldVector();
        for(Object obj : names)
        {
            if(addDelimiter)
            {
                resultBuffer.append(",");
            }
            else
            {
                addDelimiter = true;
            }
            // The length check keeps charAt(length - 5) in range for short names; a name that fits
            // neither pattern is written unchanged.
            String columnName = (String)obj;
            // A name ending in a bracketed three-character suffix has it replaced by the
            // placeholder: "Net(USD)" becomes "Net({0})". An HTML label containing "(" loses its
            // "<html>" prefix and everything from its first "(" onward.
            if((columnName.length() >= 5)
               && (columnName.charAt(columnName.length() - 5) == '(')
               && columnName.endsWith(")"))
            {
                columnName =
                             columnName.substring(0,columnName.length() - 5)
                             + "({0})";
            }
            else if(columnName.startsWith("<html>") && (columnName.indexOf("(") >= 6))
            {
                // For "<html>Net(USD)</html>" the first branch fails because the text ends with
                // "</html>", and this one gives substring(6, 9) = "Net" plus "({0})"; the indexOf
                // >= 6 test keeps the substring start no greater than its end.
                columnName =
                             columnName.substring(6,columnName.indexOf("("))
                             + "({0})";
            }
            resultBuffer.append(columnName);
        }
        return resultBuffer.toString();
    }

    public String getLoadLayoutColumnOrderAsString(final String buffer)
    {
        final StringBuilder resultBuffer = new StringBuilder();
        boolean addDelimiter = false;
        final java.util.StringTokenizer tokenizer =
                                                    new java.util.StringTokenizer(
                                                            buffer,",");
        while(tokenizer.hasMoreTokens())
        {
            String column = tokenizer.nextToken();
            // Only placeholder tokens are passed to SummaryFields for expansion; other tokens are
            // copied as they are, and empty ones are dropped by the tokenizer.
            if(column.endsWith("({0})"))
            {
                column =
                         SummaryFields.formatTextWithCurrencySymbol(column);
            }
            if(addDelimiter)
            {
                resultBuffer.append(",");
            }
            else
            {
                addDelimiter = true;
            }
            resultBuffer.append(column);
        }
        return resultBuffer.toString();
    }

    /**
     * A null or empty order leaves the body untouched; otherwise the body is rebuilt and
     * invalidate then validate lays it out again.
     */
    public void update()
    {
        if((this.defaultOrder != null) && (this.defaultOrder.size() > 0))
        {
            // remove all old stuff
            removeAllComponents();
            // add everything back to the order
            addAllComponents();
            // redraw the whole thing
            this.body.invalidate();
            this.body.validate();
        }
    }

    /**
     * Checks both press and release because Swing platforms differ on which of the two events
     * reports isPopupTrigger.
     */
    class PopupMenuListener extends MouseAdapter
    {
        public void mousePressed(final MouseEvent me)
        {
            if(me.isPopupTrigger())
            {
                showPopup(me);
            }
        }

        public void mouseReleased(final MouseEvent me)
        {
            if(me.isPopupTrigger())
            {
                showPopup(me);
            }
        }
    }

    /**
     * The hidden-field submenu is rebuilt on every popup as the defaults minus the visible order;
     * remove drops only the first match, so a field listed twice in the defaults can still appear
     * as hidden.
     */
    private void showPopup(final MouseEvent me)
    {
        if(this.hiddenColPopupMenu != null)
        {
            // compile a list of the hidden components
            final List<Object> pairsOrder = getNameValuePairsOrder();
            // getDefaultPairsOrder returns a new list, so removing from it here leaves the views'
            // own orders untouched.
            final List<Object> hiddenOrder = getDefaultPairsOrder();
            Object obj = null;
            for(final Object element : pairsOrder)
            {
                obj = element;
                if(hiddenOrder.contains(obj))
                {
                    hiddenOrder.remove(obj);
                }
            }
            // now have a list of the hidden ones, show them as popup
            this.hiddenColPopupMenu.initPopup(hiddenOrder,                                                                                                     new HiddenColMenuItemHandler());
        }
        if(this.colPopupMenu != null)
        {
            // disable the delete option if there is only one remaining field
            enableDeleteMenu(this.defaultOrder.size() > 1);
            // GridNPopupMenu records this point, which the menu handlers later use to find the
            // component that was clicked.
            this.colPopupMenu.show(me.getComponent(),me.getX(),me.getY());
        }
    }

    public void enableDeleteMenu(final boolean doEnable)
    {
        if(this.deleteColMenuItem != null)
        {
            this.deleteColMenuItem.setEnabled(doEnable);
        }
    }

    /**
     * The delete item is matched by its text in ColMenuItemHandler, since a JMenuItem's default
     * action command is its label. The edit, restore and save items start hidden and become
     * visible only when a client adds a listener.
     */
    private void initPopup()
    {
        final ActionListener colMenuHandler = new ColMenuItemHandler();
        this.deleteColMenuItem = new JMenuItem(deleteColMenu);
        this.deleteColMenuItem.addActionListener(colMenuHandler);

        final JMenuItem showColMenuItem = new JMenuItem(showColMenu);
        showColMenuItem.addActionListener(colMenuHandler);

        this.restoreDefaultsMenuItem =
                                       new JMenuItem(
                                               OrderEntryStrings.MENU_RESTORE_DEFAULT);
        this.restoreDefaultsMenuItem.setVisible(false);

        this.saveAsDefaultMenuItem =
                                     new JMenuItem(
                                             OrderEntryStrings.MENU_MAKE_DEFAULT);
        this.saveAsDefaultMenuItem.setVisible(false);

        this.editColMenuItem = new JMenuItem("Select Fields...");
        this.editColMenuItem.setVisible(false);

        this.hiddenColPopupMenu = new MyNPopupMenu();
        this.hiddenColPopupMenu.setText(showColMenu);

        final List<Object> pairsOrder = getNameValuePairsOrder();
        final List<Object> hiddenOrder = getDefaultPairsOrder();
        // The same defaults-minus-visible list that showPopup rebuilds; built here too, so the
        // submenu has content before the first popup.
        hiddenOrder.removeAll(pairsOrder);
        this.hiddenColPopupMenu.initPopup(hiddenOrder,                                                                                     new HiddenColMenuItemHandler());

        this.colPopupMenu = new GridNPopupMenu();
        this.colPopupMenu.add(this.editColMenuItem);
        this.colPopupMenu.add(this.deleteColMenuItem);
        this.colPopupMenu.add(this.hiddenColPopupMenu);
        this.menuListener = new PopupMenuListener();
        setMouseListener(this.menuListener);
    }

    /**
     * A submenu whose items are labelled with each field's toString; HiddenColMenuItemHandler
     * turns that action command back into a field through getFieldByName.
     */
    private static class MyNPopupMenu extends JMenu
    {

        public void initPopup(final List<Object> items,                                                                                                     final ActionListener listener)
        {
            removeAll();
            Object obj = null;
            for(final Object element : items)
            {
                obj = element;
                final JMenuItem menuItem = new JMenuItem(obj.toString());
                menuItem.addActionListener(listener);
                add(menuItem);
            }
            // With no hidden fields the submenu is shown disabled rather than empty.
            setEnabled(getItemCount() > 0);
        }
    }

    /**
     * Removes the clicked field from the order by its label text; a click outside a grid component
     * does nothing. If the last field were removed, update would not rebuild, which is why
     * showPopup disables delete at one field.
     */
    public void hideItem(final Component comp)
    {
        if(comp instanceof NGridTableComponent)
        {
            final NGridTableComponent gridTableComp =
                                                      (NGridTableComponent)comp;
            final JComponent nameComp = gridTableComp.getNameComponent();
            if(nameComp instanceof JLabel)
            {
                final Object field =                                                                             SummaryFields.getFieldByName(((JLabel)nameComp).getText());
                this.defaultOrder.remove(field);
                update();
            }
        }
    }

    /**
     * Inserts the item before the clicked field. If that field is not in the order, indexOf gives
     * -1, add throws, and the item is appended instead; a click outside a grid component also
     * appends.
     */
    public void showItem(final Component targetComp,final Object itemName)
    {
        // get the index of the item the new one is inserted before
        if(targetComp instanceof NGridTableComponent)
        {
            final NGridTableComponent gridTableComp =
                                                      (NGridTableComponent)targetComp;
            final JComponent nameComp = gridTableComp.getNameComponent();
            if(nameComp instanceof JLabel)
            {
                final Object field =                                                                             SummaryFields.getFieldByName(((JLabel)nameComp).getText());
                final int index = this.defaultOrder.indexOf(field);
                try
                {
                    this.defaultOrder.add(index,itemName);
                }
                catch(final Exception ex)
                {
                    this.defaultOrder.add(itemName);
                }
            }
        }
        else
        {
            this.defaultOrder.add(itemName);
        }
        update();
    }

    /**
     * The edit item is hidden until a listener is attached here, and it stays visible from then
     * on.
     */
    public void addEditMenuActionListener(final ActionListener listener)
    {
        this.editColMenuItem.addActionListener(listener);
        this.editColMenuItem.setVisible(true); // enable it to be seen
    }

    public void addSaveAsMenuActionListener(final ActionListener listener)
    {
        this.saveAsDefaultMenuItem.addActionListener(listener);
        this.saveAsDefaultMenuItem.setVisible(true); // enable it to be seen
    }

    // client side call to add listener for this menu item
    public void addRestoreMenuActionListener(final ActionListener listener)
    {
        this.restoreDefaultsMenuItem.addActionListener(listener);
        this.restoreDefaultsMenuItem.setVisible(true); // enable it to be
                                                       // seen
    }

    /**
     * Hit-testing is delegated to the body, so the point is looked up among the body's components.
     */
    public Component getComponentAt(final Point p)
    {
        return this.body.findComponent(p);
    }

    /**
     * The same Point instance is overwritten on each show and returned by getShowLocation, so
     * callers see the latest click location.
     */
    private static class GridNPopupMenu extends JPopupMenu
    {
        final Point location = new Point();
        public void show(final Component invoker,final int x,final int y)
        {
            this.location.x = x;
            this.location.y = y;
            super.show(invoker,x,y);
        }

        public Point getShowLocation()
        {
            return this.location;
        }
    }

    /**
     * Puts the chosen hidden field back in front of the field that was under the popup's show
     * point.
     */
    class HiddenColMenuItemHandler implements ActionListener
    {
        public void actionPerformed(final ActionEvent e)
        {
            // show the column in front of the one under the popup location
            final Point p =                                                           OESummaryNGridTable.this.colPopupMenu.getShowLocation();
            final Component comp =                                                                   OESummaryNGridTable.this.getComponentAt(p);
            final String cmd = e.getActionCommand();
            final Object obj = SummaryFields.getFieldByName(cmd);
            OESummaryNGridTable.this.showItem(comp,obj);
        }
    }

    /**
     * Only the delete command changes the order; the restore and make-default commands are matched
     * without any action taken.
     */
    class ColMenuItemHandler implements ActionListener
    {
        public void actionPerformed(final ActionEvent e)
        {
            final String cmd = e.getActionCommand();
            if(cmd.equals(OESummaryNGridTable.deleteColMenu))
            {
                // now remove it from the column list
                final Point p =                                                               OESummaryNGridTable.this.colPopupMenu.getShowLocation();
                final Component comp =                                                                       OESummaryNGridTable.this.getComponentAt(p);
                OESummaryNGridTable.this.hideItem(comp);

            }
            else if(cmd.equals(OrderEntryStrings.MENU_RESTORE_DEFAULT))
            {

            }
            else if(cmd.equals(OrderEntryStrings.MENU_MAKE_DEFAULT))
            {

            }
        }
    }

    /**
     * Returns every field from every contributing view, hidden ones included.
     */
    public Object[] getAllColumnFields()
    {
        final List<Object> fields = getDefaultPairsOrder();
        return fields.toArray();
    }

    /**
     * Built from the same defaults as getAllColumnFields, so it also includes hidden fields.
     */
    public Object[] getColumnFields()
    {
        final List<Object> fields = getDefaultPairsOrder();
        return fields.toArray();
    }

    public void setViewID(final String newViewID)
    {
        this.viewID = newViewID;
    }

    public String getViewID()
    {
        return this.viewID;
    }

    public String getViewName()
    {
        return SUMMARY_VIEW_NAME;
    }

    /**
     * Each handler view gets the event's UpdateReceivedEvent when one is present; otherwise the
     * order message is wrapped in a new UpdateReceivedEvent with this table as source. A view is
     * skipped when neither is present, and a null event reaches no view.
     */
    public void summaryChanged(final SummaryEvent changedObject)
    {
        // iterate through gridable views and see who wants the change
        for(final OESummaryGridSavable view : this.gridableViews)
        {
            if((view instanceof OESummaryUpdateHandler) && (changedObject != null))
            {
                final UpdateReceivedEvent updateEvent =                                                                          changedObject.getUpdateEvent();
                if(updateEvent != null)
                {
                    final OESummaryUpdateHandler summaryHandler =                                                                                (OESummaryUpdateHandler)view;
                    summaryHandler.handleSummaryUpdate(updateEvent);
                }
                else
                {
                    final OEMessage message =                                                                            changedObject.getOrderMessage();
                    if(message != null)
                    {
                        final UpdateReceivedEvent newUpdateEvent =                                                                                                            new UpdateReceivedEvent(
                                                                                                                                                                            this,message);
                        ((OESummaryUpdateHandler)view)
                                .handleSummaryUpdate(newUpdateEvent);
                    }
                }
            }
        }
    }

    /**
     * The event is handed to InvokeLater and read back through getObject inside run; events that
     * are not SummaryEvents are ignored.
     */
    public void dataUpdate(final OEDataUpdateEvent updateEvent)
    {
        new InvokeLater(updateEvent)
        {
            public void run()
            {
                final OEDataUpdateEvent parameter = (OEDataUpdateEvent)getObject();                                                           
                if(parameter instanceof SummaryEvent)
                {
                   OESummaryNGridTable.this.summaryChanged((SummaryEvent)parameter);
                }                                                               
            }
        }.invoke();        
    }

    /**
     * Writes one property for each label in the merged map, keyed by its map key, skipping labels
     * with null or empty text; the file is written by Util.saveProperties.
     */
    public void exportSummaryValues(String fileName)
    {
       Properties summaryProperties = new Properties();
        // iterate over all the labels
        Map<String, JLabel> pairsHash =  getNameValuePairs();
        Iterator<Map.Entry<String, JLabel>> iterPairs = pairsHash.entrySet().iterator();
        while(iterPairs.hasNext())
        {
            Map.Entry<String, JLabel> entry = iterPairs.next();
            String key = entry.getKey();
            JLabel value = entry.getValue();
            if(value != null)
            {
                String stringValue = value.getText();
                if(stringValue != null && stringValue.length() > 0)
                summaryProperties.put(key,stringValue);
            }
        }
        Util.saveProperties(fileName,summaryProperties);
    }

    /**
     * Only String entries are rewritten, each replaced at the same index: "Net(USD)" becomes
     * "Net({0})" and is then expanded through SummaryFields. Field objects produced by
     * parseNameFieldOrder are left as they are.
     */
    public void updateDefaultOrder()
    {
        for(int i = 0; i < this.defaultOrder.size(); i++)
        {
            Object item = this.defaultOrder.get(i);
            if(item instanceof String)
            {
                String text = (String)item;
                if((text.charAt(text.length() - 5) == '(') && (text.endsWith(")")))
                {
                    text = text.substring(0,text.length() - 5) + "({0})";
                    item = SummaryFields.formatTextWithCurrencySymbol(text);
                    this.defaultOrder.remove(i);
                    this.defaultOrder.add(i,item);
                }
                else if(text.startsWith("<html>"))
                {
                    text = text.substring(6,text.indexOf("(")) + "({0})";
                    item = SummaryFields.formatTextWithCurrencySymbol(text);
                    this.defaultOrder.remove(i);
                    this.defaultOrder.add(i,item);
                }
            }
        }
    }

    /**
     * Stores the caller's list by reference, so later hides and shows modify that same list.
     */
    public void setDefaultOrder(List<Object> order)
    {
        this.defaultOrder = order;
    }
}

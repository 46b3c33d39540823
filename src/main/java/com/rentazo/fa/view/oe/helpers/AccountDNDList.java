/*
 * Shows accounts in a list with auto-completion and optional drag and drop, always keeping its
 * items in a DefaultComboBoxModel so single items can be added, removed or inserted in sorted
 * position. setListData passes its data to the superclass, then through resetListData, which
 * refills the model and rebuilds an ObjectDictionary keyed by display name. getModel2 turns any
 * other installed model into a DefaultComboBoxModel on first use, and every edit method goes
 * through it. Tooltips come from the renderer component of the cell under the mouse.
 */
package com.rentazo.fa.view.oe.helpers;

import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.DNDTransferHandler;
import com.rentazo.fa.view.autocomplete.AutoCompleteList;
import com.rentazo.fa.view.autocomplete.ObjectDictionary;
import com.rentazo.fa.view.oe.OEAccountTreeView;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;

public class AccountDNDList extends AutoCompleteList {

    private OEAccountTreeView accountTreeView = null;
    private DNDTransferHandler dndHandler = null;

    public AccountDNDList() {
        this(null);
    }

    public AccountDNDList(DNDListener dnd) {
        super(new ShortNameComparator());

        setModel(new DefaultComboBoxModel<>());
        init(dnd);
    }

    private void init(DNDListener dnd) {
        // ToolTipManager only asks registered components for tooltips, so without this the
        // getToolTipText override below would never be called.
        ToolTipManager.sharedInstance().registerComponent(this);

        // dDictByShort belongs to this AccountDNDList; resetListData clears and refills it for
        // this list only.
        setDictionary(dDictByShort);

        setName("AccountDNDList");

        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Drag support is set up only when a listener is given; if the handler throws
        // ClassNotFoundException, the trace is printed and the list works without drag and drop.
        if (dnd != null) {
            try {
                dndHandler = new DNDTransferHandler(dnd);
                setTransferHandler(dndHandler);
                setDragEnabled(true);
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Keys each entry by its OEMessageAccount display name, or by toString for any other object,
     * ordered by ShortNameComparator.
     */
    private ObjectDictionary dDictByShort = new ObjectDictionary(new ShortNameComparator()) {
        @Override
        protected String toString(Object obj) {
            if (obj instanceof OEMessageAccount) {
                return ((OEMessageAccount) obj).getDisplayName();
            } else {
                return obj.toString();
            }
        }
    };

    /**
     * If the installed model is another kind, its elements are copied in order into a new
     * DefaultComboBoxModel, which is installed, so later calls return that same model directly.
     */
    @SuppressWarnings("unchecked")
    private DefaultComboBoxModel<Object> getModel2() {
        ListModel model = getModel();
        if (model instanceof DefaultComboBoxModel) {
            return (DefaultComboBoxModel) model;
        }
        DefaultComboBoxModel<Object> retval = new DefaultComboBoxModel<Object>();
        if (model.getSize() > 0) {
            for (int ii = 0; ii < model.getSize(); ii++) {
                retval.addElement(model.getElementAt(ii));
            }
        }
        this.setModel(retval);
        return retval;
    }

    /**
     * The model and the dictionary are both rebuilt from the same list so auto-completion matches
     * exactly what is shown.
     */
    private void resetListData(List<Object> list) {
        DefaultComboBoxModel<Object> model = getModel2();
        model.removeAllElements();
        if (list != null && !list.isEmpty()) {
            for (Object obj : list) {
                model.addElement(obj);
            }
        }
        dDictByShort.clear();
        dDictByShort.addAll(list);
        setDictionary(dDictByShort);
    }

    @Override
    public void setListData(Vector vec) {
        if (vec != null) {
            Object[] objA = vec.toArray(new Object[vec.size()]);
            setListData(objA);
        }
    }

    @Override
    public void setListData(Object[] data) {
        if (data != null) {
            // super.setListData installs a model of a different kind; resetListData then swaps in
            // an editable copy and rebuilds this list's dictionary.
            super.setListData(data);
            ArrayList<Object> list = new ArrayList<Object>(Arrays.asList(data));
            resetListData(list);
        }
    }

    /**
     * Moves the mouse point into the hovered cell's coordinates and sends the renderer component a
     * copy of the event, so each cell can supply its own tooltip; returns null off any row or if
     * the renderer is not a JComponent.
     */
    @Override
    public String getToolTipText(MouseEvent event) {
        if (event != null) {
            Point p = event.getPoint();
            int selRow = locationToIndex(p);
            ListCellRenderer r = getCellRenderer();
            DefaultComboBoxModel<Object> model = getModel2();
            if (selRow != -1 && r != null && model != null) {
                Object item = model.getElementAt(selRow);
                Component rComponent = r.getListCellRendererComponent(this, item, selRow, isSelectedIndex(selRow), true);
                if (rComponent instanceof JComponent) {
                    Rectangle cellBounds = getCellBounds(selRow, selRow);
                    p.translate(-cellBounds.x, -cellBounds.y);
                    MouseEvent newEvent = new MouseEvent(rComponent,
                            event.getID(),
                            event.getWhen(),
                            event.getModifiers(),
                            p.x,
                            p.y,
                            event.getClickCount(),
                            event.isPopupTrigger());
                    return ((JComponent) rComponent).getToolTipText(newEvent);
                }
            }
        }
        return null;
    }

    public void addElement(Object s) {
        getModel2().addElement(s);
    }

    public void removeElement() {
        removeElement(getSelectedValue());
    }

    public void removeElement(Object inElement) {
        getModel2().removeElement(inElement);
    }

    /**
     * A negative search result is read as minus one more than the insertion slot. For example, -3
     * becomes 3, and if 3 is not past the size the element goes in at position 2. Otherwise it is
     * appended.
     */
    public int insertElement(Object element) {
        int index = -1;
        DefaultComboBoxModel<Object> dlm = getModel2();
        index = getIndexFromBinarySearch(element);
        if (index < 0) {
            // just turn the +, -
            index = -index;
            if (index <= dlm.getSize()) {
                dlm.insertElementAt(element, (index - 1));
            } else {
                addElement(element);
            }
            // Returns the original negative value when the element was inserted, and the found
            // index, untouched, when it was already there.
            index = -index;
        }

        return index;
    }

    public OEAccountTreeView getAccountTreeView() {
        return accountTreeView;
    }

    public void setAccountTreeView(OEAccountTreeView accountTreeView) {
        this.accountTreeView = accountTreeView;
    }
}

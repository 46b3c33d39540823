/*
 * Shows one row for each data node of an ActionSwappableDataModel: a toggle button, a label
 * listing the node's assigned toolbars, and a clear button. It also tracks which rows are
 * selected. Subclasses supply buildModelData, which provides the dataModel this class reads, and
 * initComponents, which builds the rows; the constructor calls them in that order and then listens
 * to the model. Any model change refreshes the text of every row. A plain click selects a single
 * row, Ctrl or Meta leaves the other rows as they are, and Shift selects the range between the two
 * most recently selected rows, which are kept in a shared deque.
 */
package com.rentazo.fa.view.action.swappable;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * JPanel to hold JToggleButtons to select data nodes
 */

public abstract class ActionSwappableNodePanel extends JPanel implements ListDataListener {
    protected static ResourceHandler imageBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ImageBundle",IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * The icon shown on each row's clear button.
     */
    protected static final Icon RED_X_ICON = ViewDefaults.getRedXSmall();
    protected ActionSwappableDataModel dataModel;
    /**
     * Rows in display order; selectAll walks them in this order.
     */
    protected Vector<SwappableNodePanel> nodePanels = new Vector<SwappableNodePanel>();
    //most recently selected node panels, used for shift-click range selection
    private ArrayDeque<SwappableNodePanel> lastSelectedToggleButton = new ArrayDeque<SwappableNodePanel>();
    
    public ActionSwappableNodePanel(Vector<ActionSwappableToolbarInfo> toolbarList,ActionSwappableToolbarInfo defaultValue, ActionSwappableList values) {
        buildModelData(toolbarList,defaultValue,values);
        initComponents();
        // The listener is added last, so no refresh runs while the subclass methods are still
        // building. A null model simply means the rows never refresh.
        if(dataModel != null)dataModel.addListDataListener(this);
    }

    public ActionSwappableDataModel getModel()
    {
        return dataModel;
    }
    public void unSelectAll()
    {
        for(SwappableNodePanel nodePanel:nodePanels)
        {
          nodePanel.setSelected(false);
        }
    }

    /**
     * Walks the rows in order and flips a flag at each endpoint. Both endpoints and every row
     * between them end up selected and all other rows are cleared, whichever endpoint comes first.
     * Example: with rows A, B, C, D, start D and end B, the result selects B, C and D and clears
     * A.
     */
    public void selectAll(SwappableNodePanel start, SwappableNodePanel end)
    {
        boolean selecting = false;
        for(SwappableNodePanel nodePanel:nodePanels)
        {
            if(nodePanel == start || nodePanel == end)
            {
                selecting = !selecting;
                nodePanel.setSelected(true);
            }
            else
                nodePanel.setSelected(selecting);
        }
    }

    protected abstract void buildModelData(Vector<ActionSwappableToolbarInfo> toolbarList,ActionSwappableToolbarInfo defaultValue,ActionSwappableList values);
    protected abstract void initComponents();

    /**
     * All three list events just refresh every row's text; rows are never added or removed here.
     */
    public void contentsChanged(ListDataEvent e) {
        updatePanels();
    }

    public void intervalAdded(ListDataEvent e) {
        updatePanels();
    }

    public void intervalRemoved(ListDataEvent e) {
        updatePanels();
    }

    /**
     * Returns the node name with the largest pixel width in the panel's font, keeping the first
     * one on a tie. If that width is under 30 pixels, "MMMM" is appended, or used alone when there
     * are no nodes; a widest name "A" gives "AMMMM".
     */
    protected String getMaximumLengthString() {
        Iterator<ActionSwappableDataNode> iterator = dataModel.getIterator();
        int maxWidth = 0;
        String maxWidthString = null;
        int nodeWidth;
        FontMetrics fm = getFontMetrics(getFont());
        ActionSwappableDataNode node;

        while (iterator.hasNext()) {
            node = iterator.next();
            nodeWidth = fm.stringWidth(node.getName());
            if (nodeWidth > maxWidth) {
                maxWidth = nodeWidth;
                maxWidthString = node.getName();
            }
        }
        //pad short strings so the buttons won't be too narrow
        if (maxWidth < 30) {
            maxWidthString = (maxWidthString != null) ? maxWidthString + "MMMM" : "MMMM";
        }
        return maxWidthString;
    }

    private void updatePanels() {
        for (SwappableNodePanel nodePanel : nodePanels) {
            nodePanel.refresh();
        }
    }

    protected class SwappableNodePanel extends JPanel implements ChangeListener, ActionListener, MouseListener {
        /**
         * The node this row shows and edits. Button and label text are read from it, and selection
         * is written back to it.
         */
        private final ActionSwappableDataNode dataLink;
        protected JToggleButton button = new JToggleButton();
        private JLabel label = new JLabel();

        /**
         * Builds the components, then fills them from the node. minSizeButtonText sets the toggle
         * button's minimum width.
         */
        public SwappableNodePanel(ActionSwappableDataNode data, String minSizeButtonText) {
            dataLink = data;
            initComponents(minSizeButtonText);
            popuplateComponents();
        }
        public ActionSwappableDataNode getaDataNode()
        {
            return dataLink;
        }
        public void refresh() {
            popuplateComponents();
        }

        /**
         * Changes the button only when its state differs. The button's change listener then
         * updates the colors, the deque and the node.
         */
        public void setSelected(boolean selected)
        {
            if(button.isSelected() != selected)
                button.setSelected(selected);
        }

        private void initComponents(String minSizeButtonText) {
            setLayout(new BorderLayout());
            button.setText(dataLink.getName());
            button.addChangeListener(this);
            // The row listens for clicks on both its toggle button and the panel itself;
            // mouseClicked uses the event source to tell them apart.
            button.addMouseListener(this);
            button.setName("actionswap.nodebutton."+dataLink.getName());
            addMouseListener(this);
            //clear button
            JButton clearButton = new JButton();
            clearButton.setIcon(RED_X_ICON);
            clearButton.setText(null);
            clearButton.setMargin(new Insets(0, 0, 0, 0));
            clearButton.addActionListener(this);
            // Component names include the node name, so each row's controls have distinct names as
            // long as the node names differ.
            clearButton.setName("actionswap.nodebutton."+dataLink.getName()+".unassign");

            label.setName("actionswap.nodelabel."+dataLink.getName());

            add(button, BorderLayout.WEST);
            add(label, BorderLayout.CENTER);
            add(clearButton, BorderLayout.EAST);
            ViewUtil.resizeField2(FontList.getDefaultFont("Button"), button, minSizeButtonText);
        }

        private void popuplateComponents() {
            button.setText(dataLink.getName());
            label.setText(dataLink.getDisplayToolbarList());
        }

        /**
         * ChangeListeners fire on any button model change, such as rollover or press, not only on
         * selection. The contains check keeps repeated events from pushing this panel again.
         */
        public void stateChanged(ChangeEvent e) {
            // Selection changes the row colors and is written back to the node. On deselect, the
            // row is taken out of the deque, so range selection only uses rows that are still
            // selected.
            if (button.isSelected()) {
                this.setOpaque(true);
                Color bg = LookAndFeelUtil.blendColor(LAFSettings.getPanelBgColor(), LAFSettings.getSelectedTextBgColor(), 0.25, 0.75);
                this.setBackground(bg);
                label.setForeground(LAFSettings.getSelectedTextFgColor());
                if(!ActionSwappableNodePanel.this.lastSelectedToggleButton.contains(this))
                {
                    ActionSwappableNodePanel.this.lastSelectedToggleButton.push(this);
                }
                dataLink.setSelected(true);
            } else {
                ActionSwappableNodePanel.this.lastSelectedToggleButton.remove(this);
                this.setOpaque(true);
                this.setBackground(LAFSettings.getPanelBgColor());
                label.setForeground(LAFSettings.getLabelFgColor());
                dataLink.setSelected(false);
            }
        }

        /**
         * The clear button replaces the node's toolbar information with the model's default
         * toolbar, then reloads the label so the row shows that default.
         */
        public void actionPerformed(ActionEvent e) {
            dataLink.replaceToolbarInformation(dataModel.getDefaultToolbar());
            popuplateComponents();
        }

        public void mouseClicked(MouseEvent e) {
            // Ctrl and Meta are treated the same for multi-select.
            boolean metaDown = (e.isControlDown() || e.isMetaDown());
            if(e.isShiftDown())
            {
                // A shift-click on the panel area, not the button, selects this row and moves it
                // to the head of the deque. A click on the button relies on the toggle and
                // stateChanged instead.
                if(e.getSource() == this)
                {
                    setSelected(true);
                    lastSelectedToggleButton.remove(this);
                    lastSelectedToggleButton.push(this);
                }
                // push adds at the head and toArray returns head first, so index 0 is the newest
                // selection and index 1 the one before it. With fewer than two rows in the deque,
                // no range is selected.
                ActionSwappableNodePanel.SwappableNodePanel[] selectedButtons  = lastSelectedToggleButton.toArray(new ActionSwappableNodePanel.SwappableNodePanel[lastSelectedToggleButton.size()]);
                if(selectedButtons.length > 1) selectAll(selectedButtons[0],selectedButtons[1]);
            }
            else if(!metaDown){ 
                unSelectAll();
                setSelected(true);
            }
            
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }
    }
}

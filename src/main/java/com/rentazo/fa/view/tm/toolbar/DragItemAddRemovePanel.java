/*
 * Builds the editor panel for toolbar items: a DragItemSelectList, a column of move, show and hide
 * buttons, and a titled panel listing the selected grid panel's buttons as checkboxes. The move,
 * show, hide and defaults buttons only forward action commands to the select list, which does the
 * work. When the list reports a selection, show and hide are enabled from the item's state and the
 * checkbox panel is rebuilt. When it reports an update, the existing checkboxes are resynced
 * instead. Toggling a checkbox flips the matching GridButton's removed flag through a name-keyed
 * cache, hides the grid panel once all its buttons are removed, and asks the list to redraw.
 */
package com.rentazo.fa.view.tm.toolbar;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.toolbar.DragItem;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXPanel;

public class DragItemAddRemovePanel extends JXPanel implements ActionListener
{
    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private static final String MOVE_UP = STRINGS.getResourceString("tm.toolbar.moveup");
    private static final String MOVE_DOWN = STRINGS.getResourceString("tm.toolbar.movedown");
    private static final String SHOW = STRINGS.getResourceString("tm.toolbar.show");
    private static final String HIDE = STRINGS.getResourceString("tm.toolbar.hide");
    private static final String USE_DEFAULTS = STRINGS.getResourceString("tm.toolbar.usedefault");
    private static final Icon MOVE_UP_IMG = ViewDefaults.getMoveUpImageIcon();
    private static final Icon MOVE_DOWN_IMG = ViewDefaults.getMoveDownImageIcon();

    /**
     * Shared by all instances and mutated in createSelectionPanel; GridBagLayout copies
     * constraints when a component is added, so rows already added keep their values.
     */
    private static final GridBagConstraints defaultContraints = new GridBagConstraints();
    private static final GridBagConstraints confirmContraints = new GridBagConstraints();

    private final DragItemSelectList selectPanel;
    private final JButton defaults;
    private final JPanel selectModifyPanel;
    /**
     * Maps each checkbox's action command, the button name, to its GridButton for the grid panel
     * currently shown. Two buttons with the same name share one key, and the last one wins.
     */
    private final Map<String, GridButton> cache = Maps.newHashMap();

    public DragItemAddRemovePanel(BasketType basketType)
    {
        // Delegates with no view.
        this(basketType, Optional.empty());
    }

    public DragItemAddRemovePanel(BasketType basketType, Optional<TMView> viewType)
    {
        setOpaque(false);

        selectPanel = new DragItemSelectList(basketType, viewType);

        // flowy stacks components vertically. The wrap after the select list, which spans six
        // rows, moves the button panel and the selection panel into the next column.
        MigLayout mig = new MigLayout("flowy", "fill");
        setLayout(mig);

        add(selectPanel, "w min:800lp:900lp, wrap, spany 6, egy");

        JPanel utilPanel = new JPanel(new MigLayout("flowy", "fill"));

        JButton moveUp = new JButton(MOVE_UP, MOVE_UP_IMG);
        moveUp.setHorizontalAlignment(SwingConstants.LEFT);
        moveUp.addActionListener(selectPanel);
        moveUp.setActionCommand("toolbar.move.up");
        utilPanel.add(moveUp, "pushy, bottom");

        JButton moveDown = new JButton(MOVE_DOWN, MOVE_DOWN_IMG);
        moveDown.setHorizontalAlignment(SwingConstants.LEFT);
        moveDown.addActionListener(selectPanel);
        moveDown.setActionCommand("toolbar.move.down");
        utilPanel.add(moveDown);

        final JButton show = new JButton(SHOW);
        show.addActionListener(selectPanel);
        show.setActionCommand("toolbar.show");
        utilPanel.add(show);

        final JButton hide = new JButton(HIDE);
        hide.addActionListener(selectPanel);
        hide.setActionCommand("toolbar.hide");
        utilPanel.add(hide);

        utilPanel.add(new JSeparator(SwingConstants.HORIZONTAL));

        defaults = new JButton(USE_DEFAULTS);
        defaults.addActionListener(selectPanel);
        defaults.setActionCommand("toolbar.use.defaults");

        selectModifyPanel = new JPanel(new BorderLayout());
        selectModifyPanel.setBorder(BorderFactory.createTitledBorder("Select Row"));

        add(utilPanel, "pushy, top");
        add(selectModifyPanel, "pushy, bottom");

        // Both callbacks cast to GridPanel, so every item the select list reports must be a
        // GridPanel.
        selectPanel.addDragItemStateListener(new DragItemSelectList.DragItemStateListener()
        {
            @Override
            public void dragItemSelected(DragItem selectedDragItem)
            {
                // Only one of show and hide is enabled: show for a disabled item, hide for an
                // enabled one.
                show.setEnabled(!selectedDragItem.isEnabled());
                hide.setEnabled(selectedDragItem.isEnabled());

                createSelectionPanel((GridPanel) selectedDragItem);
            }

            @Override
            public void dragItemUpdated(DragItem updatedDragItem)
            {
                show.setEnabled(!updatedDragItem.isEnabled());
                hide.setEnabled(updatedDragItem.isEnabled());

                updateSelectionPanel((GridPanel) updatedDragItem);
            }
        });
    }

    public void dispose()
    {
        selectPanel.dispose();
        removeAll();
    }

    public void setItemOrder(final List<DragItem> shelfList)
    {
        // Deferred to the event thread, so a getItemOrder call made right after this may still
        // return the previous order.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                selectPanel.setShelfOrder(shelfList);
            }
        });
    }

    public List<DragItem> getItemOrder()
    {
        return selectPanel.getShelfOrder();
    }

    public void initTitlesState(ActionListener defaultsTitleListener, boolean titlesVisible)
    {
        setTitlesVisible(titlesVisible);
        // The defaults button then has two listeners, the select list and this one, and both fire
        // on a click.
        defaults.addActionListener(defaultsTitleListener);
    }

    public void setTitlesVisible(boolean selected)
    {
        selectPanel.setTitlesVisible(selected);
    }

    private void createSelectionPanel(GridPanel gridPanel)
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // Cleared first so names from the previously selected grid panel no longer map to buttons.
        cache.clear();

        Set<GridButton> buttons = gridPanel.getGridButtons();

        JPanel rowPanel = new JPanel(new GridBagLayout());

        defaultContraints.gridx = 0;
        defaultContraints.anchor = GridBagConstraints.WEST;

        confirmContraints.gridx = 1;

        selectModifyPanel.setBorder(BorderFactory.createTitledBorder(gridPanel.getTitle()));

        for (GridButton button : buttons)
        {
            String name = button.getName();

            JCheckBox cb = new JCheckBox(name);
            // A checked box means the button is shown, so the box is the inverse of isRemoved.
            cb.setSelected(!button.isRemoved());
            cb.setActionCommand(name);
            // actionPerformed handles this checkbox and finds its button through this command.
            cb.addActionListener(this);
            rowPanel.add(cb, defaultContraints);

            rowPanel.add(button.getShowConfirmComp(), confirmContraints);

            panel.add(rowPanel);
            cache.put(name, button);
        }

        // The old content is replaced and the panel revalidated so the new rows appear.
        selectModifyPanel.removeAll();
        selectModifyPanel.add(panel, BorderLayout.CENTER);
        revalidate();
    }

    private void updateSelectionPanel(GridPanel gridPanel)
    {
        List<JCheckBox> checkList = Lists.newArrayList();
        // Searches nested panels because the checkboxes sit inside row and column panels under
        // selectModifyPanel.
        getCheckBoxes(selectModifyPanel, checkList);

        for (JCheckBox checkBox : checkList)
        {
            GridButton button = cache.get(checkBox.getActionCommand());
            if (button != null)
            {
                // setSelected raises no action event, so this resync does not re-enter
                // actionPerformed.
                checkBox.setSelected(!button.isRemoved());
            }
        }
    }

    /**
     * Collects depth first in component order; panels are searched but not added, and other
     * components are skipped.
     */
    private static void getCheckBoxes(JPanel panel, List<JCheckBox> checkList)
    {
        Component[] components = panel.getComponents();

        for (Component component : components)
        {
            if (component instanceof JPanel)
            {
                getCheckBoxes((JPanel) component, checkList);
            }
            else if (component instanceof JCheckBox)
            {
                checkList.add((JCheckBox) component);
            }
        }
    }

    /**
     * Buttons in this case are grid buttons within a grid panel
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // A name missing from the cache is ignored.
        GridButton button = cache.get(e.getActionCommand());
        if (button == null)
        {
            return;
        }

        boolean isRemoved = button.isRemoved();
        // Example: a shown button (removed false) becomes removed, and a second click on its box
        // restores it.
        button.setRemoved(!isRemoved);

        // if everything in this grid panel has been removed then hide the grid panel
        GridPanel parent = button.getParent();
        if (parent.isAllRemoved())
        {
            parent.setRemoved(false);
            selectPanel.doHide(parent);
        }

        // The redraw runs on every toggle, whether or not the parent was hidden.
        selectPanel.doRedraw();
    }

    /**
     * Standalone demo that installs Nimbus and shows the panel for the TARGETS basket in a frame
     * that exits on close.
     */
    public static void main(String[] args)
    {
        AllApplet.installLafNimbus();

        // The Swing components are built on the event thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                JFrame frame = new JFrame();
                frame.setLayout(new BorderLayout());
                frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

                DragItemAddRemovePanel addRemove = new DragItemAddRemovePanel(BasketType.TARGETS);
                frame.add(addRemove, BorderLayout.CENTER);

                frame.pack();
                frame.setVisible(true);
            }
        });
    }
}

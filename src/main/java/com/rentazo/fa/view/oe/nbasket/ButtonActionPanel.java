/*
 * Collects buttons and other components into two ordered groups, a main group and a south group,
 * and lays them out in one column inside a titled, scrollable panel. Adding a component only
 * records it, and nothing is shown until updatePanelNow rebuilds the form layout from both lists.
 * Buttons added with a key are also kept by that key, so their enabled and visible state can be
 * changed later.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ButtonActionPanel extends JPanel
{
    /**
     * Main-group components in insertion order; updatePanelNow places them from the top down.
     */
    private final ArrayList<JComponent> comps = new ArrayList<JComponent>();
    /**
     * South-group components, placed below a growing spacer row so they sit at the bottom when the
     * panel is taller than its content.
     */
    private final ArrayList<JComponent> southComps = new ArrayList<JComponent>();
    /**
     * A second button added under the same key replaces the map entry, so only the latest one can
     * be reached by key, while both stay in their lists.
     */
    private final HashMap<String, JButton> map = new HashMap<String, JButton>();
    private final JPanel mainPanel = new JPanel();
    private final JPanel compPanel = new JPanel();

    public ButtonActionPanel()
    {

        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(ViewDefaults.getTitleBorder());

        mainPanel.add(new JScrollPane(compPanel));

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        setName("ap.buttonActionPanel");
        mainPanel.setName("ap.mainPanel");
        compPanel.setName("ap.buttonPanel");
    }

    /**
     * A null component is ignored, and an added one is not shown until updatePanelNow runs.
     */
    public void addComponent(JComponent comp)
    {
        if (comp != null)
        {
            comps.add(comp);
        }
    }
    
    public void addComponentSouth(JComponent comp)
    {
        if (comp != null)
        {
            southComps.add(comp);
        }
    }

    /**
     * Both the key and the button must be non-null; the key also becomes the button's component
     * name.
     */
    public void addButton(String keyName, JButton btn)
    {
        if (keyName != null && btn != null)
        {
            btn.setName(keyName);
            comps.add(btn);
            map.put(keyName, btn);
        }
    }


    public void addButtonSouth(String keyName, JButton btn)
    {
        if (keyName != null && btn != null)
        {
            btn.setName(keyName);
            southComps.add(btn);
            map.put(keyName, btn);
        }
    }

    public void setButtonEnabled(String keyName, boolean enable)
    {
        JButton button = map.get(keyName);
        if (button != null)
        {
            button.setEnabled(enable);
        }
    }

    /**
     * Flips the button's current visibility. An unknown key changes nothing but still revalidates
     * and repaints the panel.
     */
    public void setButtonToggleVisible(String keyName)
    {
        JButton button = map.get(keyName);
        if (button != null)
        {
            button.setVisible(!button.isVisible());
            button.invalidate();
        }
        // Revalidating the container makes the layout be recomputed for the changed visibility.
        compPanel.revalidate();
        compPanel.repaint();
    }

    public void setButtonVisible(String keyName, boolean visible)
    {
        JButton button = map.get(keyName);
        if (button != null)
        {
            button.setVisible(visible);
            button.invalidate();
        }
        compPanel.revalidate();
        compPanel.repaint();
    }

    public void updatePanelNow()
    {
        boolean isAllButtons = true;
        for (JComponent comp : comps)
        {
            if (!(comp instanceof JButton))
            {
                isAllButtons = false;
                break;
            }
        }
        for (JComponent comp : southComps)
        {
            if (!(comp instanceof JButton))
            {
                isAllButtons = false;
                break;
            }
        }

        // Clearing first means repeated calls rebuild the panel rather than adding each component
        // a second time.
        compPanel.removeAll();

        CellConstraints cell = new CellConstraints();
        // Three columns (a 5dlu margin, a growing fill column and a 5dlu margin) and one leading
        // 5dlu row as a top gap.
        FormLayout layout = new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu");
        compPanel.setLayout(layout);

        for (JComponent comp : comps)
        {
            layout.appendRow(RowSpec.decode("default"));
            // The new row's index is the row count after appending. For example, the first
            // component lands in row 2, because row 1 is the top gap.
            int row = layout.getRowCount();
            // A button sits in the middle column between the margins, while any other component
            // spans all three columns.
            if (comp instanceof JButton)
            {
                compPanel.add(comp, cell.xy(2, row));
            }
            else
            {
                compPanel.add(comp, cell.xyw(1, row, 3));
            }
        }

        if (southComps.size()>0)
        {
            // This growing spacer row absorbs the extra height and pushes the south group down.
            layout.appendRow(RowSpec.decode("5dlu:grow"));

            for (JComponent comp : southComps)
            {
                layout.appendRow(RowSpec.decode("default"));
                int row = layout.getRowCount();
                if (comp instanceof JButton)
                {
                    compPanel.add(comp, cell.xy(2, row));
                }
                else
                {
                    compPanel.add(comp, cell.xyw(1, row, 3));
                }
            }
        }

        // Trailing 5dlu row as the bottom gap.
        layout.appendRow(RowSpec.decode("5dlu"));
        compPanel.revalidate();
        mainPanel.repaint();
    }

}

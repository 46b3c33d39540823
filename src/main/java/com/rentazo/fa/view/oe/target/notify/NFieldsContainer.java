/*
 * Wraps an NFieldsPanel built from the given table in a BorderLayout panel and forwards field
 * selection, search focus and dispose to it. getSelectedFields returns exactly what the panel's
 * getSelectedColumns returns.
 */
package com.rentazo.fa.view.oe.target.notify;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;

public class NFieldsContainer extends JPanel
{
    private final NFieldsPanel selectionPanel;

    /*
     * CTOR
     */
    public NFieldsContainer(JTable table)
    {
        super();
        setName("Select Fields");
        setLayout(new BorderLayout());

        selectionPanel = createSelectionPanel(table);
        add(selectionPanel, BorderLayout.CENTER);
    }

    private NFieldsPanel createSelectionPanel(JTable table)
    {
        return new NFieldsPanel(table);
    }

    public List<NotifyFieldsItem> getSelectedFields()
    {
        return selectionPanel.getSelectedColumns();
    }

    public void setFocusToSearch()
    {
        selectionPanel.setFocusToSearch();
    }

    public void dispose()
    {
        selectionPanel.dispose();
    }
}

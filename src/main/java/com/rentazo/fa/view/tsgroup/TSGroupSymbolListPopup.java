/*
 * Shows a popup holding a scrolling, single-selection list of the supported symbol lists, with the
 * given one preselected. A single left click or a released Enter key hands the selected entry to
 * the owning button, and the popup hides itself first. The list widget fills itself and sizes its
 * visible rows when it is built, before the constructor applies the initial selection. Showing the
 * popup scrolls the preselected row into view.
 */
package com.rentazo.fa.view.tsgroup;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class TSGroupSymbolListPopup extends JPopupMenu {
    private SymbolListJList symbolListJList = new SymbolListJList();
    /**
     * Stays -1 when no initial selection was given or the value is not in the list; show uses it
     * to decide whether to scroll.
     */
    private int initialSelectedIndex = -1;

    public TSGroupSymbolListPopup(final TSGroupSymbolList initialSelection, final TSGroupPropertyButton button) {
        symbolListJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        final JScrollPane scrollPane = new JScrollPane(symbolListJList);
        final JPanel panel =
                new JPanel(new FormLayout("fill:[140dlu, default]:grow", "fill:default:grow"));

        panel.add(scrollPane, "1,1");
        panel.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
        add(panel);

        if (initialSelection != null) {
            // Passing false skips scrolling here, because the list has no size until the popup is
            // shown.
            symbolListJList.setSelectedValue(initialSelection, false);
            initialSelectedIndex = symbolListJList.getSelectedIndex();
        }

        symbolListJList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Popup-trigger clicks are ignored so a context-menu gesture does not count as a
                // choice.
                if (e.getClickCount() == 1) {
                    if (!e.isPopupTrigger()) {
                        notifySymbolListSelected(button);
                    }
                }
            }
        });
        symbolListJList.addKeyListener(new java.awt.event.KeyListener() {
            public void keyTyped(java.awt.event.KeyEvent e) {
            }

            public void keyReleased(java.awt.event.KeyEvent e) {
                // Acting on release rather than press means the Enter key-up cannot reach whatever
                // component gets focus once the popup closes.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    notifySymbolListSelected(button);
                }
            }

            public void keyPressed(java.awt.event.KeyEvent e) {
            }
        });
    }

    public void show(final Component invoker, final int x, final int y) {
        super.show(invoker, x, y);
        // The scroll is deferred so it runs after the popup and its scroll pane have been laid
        // out.
        if (initialSelectedIndex != -1) {
            // Scroll to the selection once the popup has been laid out
            SwingUtilities.invokeLater(() -> {
                final int selected = symbolListJList.getSelectedIndex();
                if (selected != -1) {
                    NSwingUtils.makeRowVisible(symbolListJList, selected);
                }
            });
        }
    }

    private void notifySymbolListSelected(final TSGroupPropertyButton button) {
        // With no button there is nowhere to report the choice, and the popup stays open.
        if (button == null) {
            return;
        }
        // The selection is read inside the deferred task, so it reflects any list changes still
        // pending from the same click or key event. It may be null if nothing is selected.
        SwingUtilities.invokeLater(() -> {
            final TSGroupSymbolList selectedSymbolList = (TSGroupSymbolList) symbolListJList.getSelectedValue();
            setVisible(false);
            button.handleSymbolListSelected(selectedSymbolList);
        });
    }

    private class SymbolListJList extends JList {
        public SymbolListJList() {
            populateList();
            setCellRenderer(new MyRenderer());
            final int count = getModel().getSize();
            // One spare row, clamped to 6..20: 3 entries give 6 rows, 10 give 11, and 30 give 20.
            int visibleRows = count + 1;
            if (visibleRows < 6) {
                visibleRows = 6;
            } else if (visibleRows > 20) {
                visibleRows = 20;
            }
            setVisibleRowCount(visibleRows);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        private void populateList() {
            final Vector<TSGroupSymbolList> list = TSGroupSymbolList.getSupportedSymbolLists();
            // A null result leaves the model empty, so the count is 0 and 6 rows are shown.
            if (list != null) {
                setListData(list);
            }
        }
    }

    private class MyRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
                final boolean isSelected,
                final boolean cellHasFocus) {
            final JComponent comp = (JComponent) super.getListCellRendererComponent(list, value, index, isSelected,
                    cellHasFocus);
            // The look-and-feel text colours replace the default renderer colours for both
            // selected and unselected rows.
            if (isSelected) {
                comp.setBackground(LAFSettings.getSelectedTextBgColor());
                comp.setForeground(LAFSettings.getSelectedTextFgColor());
            } else {
                comp.setBackground(LAFSettings.getTextBgColor());
                comp.setForeground(LAFSettings.getTextFgColor());
            }
            return comp;
        }
    }

}

/*
 * JList over a DisableListModel that allows multi-interval selection and draws disabled items grey
 * and italic. Any data event from the model clears the selection. The renderer starts from the
 * list colors, turns grey when the whole list is disabled, and uses the selection colors when the
 * row is selected. It then greys and italicises disabled items, which overrides the selection
 * foreground but keeps the selection background.
 */
package com.rentazo.fa.view.ioi.preferences;

import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class DisableSelectList extends JList {

    private DisableListModel<?> listModel;

    /**
     * Gates the disabled-item styling in the renderer and starts true.
     */
    private boolean showAll = true;

    public DisableSelectList(DisableListModel<?> listModel) {
        super(listModel);
        this.listModel = listModel;
        init();
    }

    private void init() {
        setCellRenderer(new DisableSelectCellRenderer());

        DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
        selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setSelectionModel(selectionModel);
        // After a reorder, hide or replace, old selection indices could point at other items, so
        // every model event clears them.
        listModel.addListDataListener(new ListDataListener() {
            public void contentsChanged(ListDataEvent e) {
                clearSelection();
            }

            public void intervalAdded(ListDataEvent e) {
                clearSelection();
            }

            public void intervalRemoved(ListDataEvent e) {
                clearSelection();
            }
        });
    }

    private class DisableSelectCellRenderer extends JLabel implements ListCellRenderer {

        /**
         * Shared by every cell, since the same label is reused for each row.
         */
        private Border border = BorderFactory.createEmptyBorder(1, 4, 1, 4);

        public DisableSelectCellRenderer() {
            setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

            setText(value == null ? "" : value.toString());
            Color fg = list.getForeground();
            Color bg = list.getBackground();
            if (!DisableSelectList.this.isEnabled()) {
                fg = LookAndFeelUtil.blendColor(list.getForeground(), Color.GRAY, .5, .5);
            } else if (isSelected) {
                fg = list.getSelectionForeground();
                bg = list.getSelectionBackground();
            }
            // The font is reset on each call because the label is reused, and an italic font from
            // a disabled row would otherwise carry over to later rows.
            setFont(DisableSelectList.super.getFont());
            if (showAll) {
                // index is a view index, which getIndex maps to the item, so hidden disabled rows
                // are accounted for.
                Object rowItem = listModel.getIndex(index);
                if (rowItem != null) {
                    if (listModel.isDisabled(rowItem)) {
                        fg = LookAndFeelUtil.blendColor(list.getForeground(), Color.GRAY, .5, .5);
                        Font newFont = getFont().deriveFont(Font.ITALIC);
                        setFont(newFont);
                    }
                }
            }
            setBorder(border);
            setForeground(fg);
            setBackground(bg);

            return this;
        }
    }
}

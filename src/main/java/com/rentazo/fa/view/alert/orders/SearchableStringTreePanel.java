/*
 * Shows a scrollable AlertItemsDNDTree of alert items above a search panel. Typing filters the
 * tree when each key is released, and the clear action removes the filter. A double-click on the
 * tree sends the selected leaf's expression text to the StringTreePanelListener passed to the
 * constructor.
 */
package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.alert.AlertField;
import com.rentazo.fa.data.alert.AlertFunction;
import com.rentazo.fa.data.alert.AlertGroupableItem;
import com.rentazo.fa.view.oe.acct.SearchPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class SearchableStringTreePanel<T extends AlertGroupableItem> extends JPanel {
    private SearchPanel searchPanel = new com.rentazo.fa.view.oe.acct.SearchPanel();
    private AlertItemsDNDTree<T> methodTree;
    private StringTreePanelListener listener = null;

    public SearchableStringTreePanel(StringTreePanelListener view, List<T> items) {
        listener= view;
        init(items);
    }

    /**
     * Forwards to the tree, which the constructor has already created.
     */
    public void setAllowedTopLevelGroups(String... names) {
        methodTree.setAllowedTopLevelGroups(names);
    }

    /**
     * Returns "" unless the selection is a leaf. A FieldID title, AlertField JEXL id or plain
     * String is converted with getExpressionFieldName; an AlertFunction's template is returned
     * unchanged.
     */
    public String getSelectedItem() {
        String text = "";
        TreePath tp =  methodTree.getSelectionPath();
        if ( tp != null ) {
            Object lastItem = tp.getLastPathComponent();
            if ( lastItem instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) lastItem).isLeaf() ) {
                Object nodeItem = ((DefaultMutableTreeNode) lastItem).getUserObject();
                if ( nodeItem instanceof FieldID ) {
                    text = CustomFieldID.getExpressionFieldName( ((FieldID) nodeItem).getTitle());
                }
                else if ( nodeItem instanceof AlertFunction) {
                    AlertFunction function = (AlertFunction) nodeItem;
                    text = function.getTemplate();
                }
                else if ( nodeItem instanceof AlertField ) {
                    AlertField field = (AlertField) nodeItem;
                    text = CustomFieldID.getExpressionFieldName(field.getJEXLId());
                }
                else if ( nodeItem instanceof String ) {
                    text = CustomFieldID.getExpressionFieldName((String) nodeItem);
                }
            }
        }

        return text;
    }


    private void init(List<T> items) {
        setLayout(new BorderLayout(0, 4));
        methodTree = new AlertItemsDNDTree<>(items);
        this.add(new JScrollPane(methodTree), BorderLayout.CENTER);
        this.add(searchPanel.getComponent(), BorderLayout.SOUTH);

        searchPanel.addClearActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Null search text removes the filter and shows the whole tree again.
                methodTree.setSearchText(null, false);
            }
        });

        searchPanel.getTextComponent().addKeyListener(new KeyListener()
        {
            @Override
            public void keyTyped(KeyEvent e)
            {

            }

            @Override
            public void keyPressed(KeyEvent e)
            {

            }

            @Override
            public void keyReleased(KeyEvent e)
            {
                // keyReleased is used so the text component already contains the typed character.
                methodTree.setSearchText(searchPanel.getTextComponent().getText(), false);
            }
        });

        // Sets the tree's preferred viewport height to 15 rows.
        methodTree.setVisibleRowCount(15);
        methodTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // A double-click on a non-leaf or empty selection passes "" to the listener.
                if ( e.getClickCount() > 1 ) {
                    listener.setSelectedString(getSelectedItem());
                }
            }
        });
    }

}

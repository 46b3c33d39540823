/*
 * Action that gathers account numbers from the given nodes, starts a child-order query for them in
 * an MLSChildTMPanel, and shows the panel in a non-modal dialog. The nodes are fixed at
 * construction, while the dialog's parent is found from the event source each time the action
 * fires. Closing by OK or Cancel discards the panel before disposing the dialog.
 */
package com.rentazo.fa.view.tm.menu.action;

import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.mls.MLSChildTMPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

public class MLSChildViewAction extends AbstractAction {

    final TreeTableNodes treeTableNodes;

    public MLSChildViewAction(final String actionName, final TreeTableNodes treeTableNodes) {
        putValue(NAME, actionName);
        this.treeTableNodes = treeTableNodes;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final Object source = e.getSource();
        showDialog(TMViews.findParentContainer(source), treeTableNodes);
    }

    private void showDialog(final Container parentContainer, final TreeTableNodes treeTableNodes) {

        // Each item that a node streams is read through OrderMessages with 0 as the default, and
        // only positive values are kept, so items without the value drop out; repeated accounts
        // stay in the list.
        final List<Integer> accounts = treeTableNodes.stream()
                .flatMap(n -> n.stream())
                .mapToInt(c -> OrderMessages.getInteger(c, 60, 0))
                .filter(i -> i > 0)
                .mapToObj(Integer::valueOf)
                .collect(Collectors.toList());

        final QueryParameters qp = QueryParameters.builder()
                .accountNumbers(accounts)
                .build();

        final MLSChildTMPanel childPanel = new MLSChildTMPanel(false);
        childPanel.setQueryParameters(qp);
        // The query parameters are set before startQuery, so the query runs for these accounts.
        childPanel.startQuery();

        final String title = Resource.getResource(TradeManagerLangBundle.class).getResourceString("tm.menu.mls_child_orders");
        final NDialog dialog = new NDialog(parentContainer, title, false);
        dialog.setLayout(new BorderLayout());
        dialog.add(childPanel, BorderLayout.CENTER);
        final JPanel okCancel = dialog.createOkCancelButtonPanel(e1 -> {
            childPanel.discard();
            dialog.dispose();
        }, e1 -> {
            childPanel.discard();
            dialog.dispose();
        });

        dialog.add(okCancel, BorderLayout.SOUTH);
        dialog.setSize(1000, 600);
        dialog.setResizable(true);
        dialog.toFront();
        dialog.setLocationRelativeTo(parentContainer);
        dialog.setVisible(true);
    }
}

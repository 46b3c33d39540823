/*
 * Opens the order action behind a validation message on double click. Attached to a tree table
 * whose nodes wrap validation messages, it unwraps the clicked row step by step: event source,
 * tree path, node, user object, message source. Only when the chain ends in an OrderAction does
 * the confirm panel scroll to it. Each other type mismatch is logged as an error, and the click
 * has no further effect.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.listeners;

import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.view.oe.consolidator.confirm.OrderConfirmPanel;
import com.rentazo.fa.view.oe.validation.OEValidationMessage;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTreeTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScrollToActionErrorListener extends MouseAdapter {
    private static final Logger log = LoggerFactory
            .getLogger(ScrollToActionErrorListener.class.getSimpleName());

    private OrderConfirmPanel confirmPanel;

    public ScrollToActionErrorListener(OrderConfirmPanel confirmPanel) {
        this.confirmPanel = confirmPanel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Single and triple clicks are ignored; only a click count of exactly two acts.
        if (e.getClickCount() == 2) {
            Object srcObj = e.getSource();
            if (srcObj instanceof JXTreeTable) {
                JXTreeTable tree = (JXTreeTable) e.getSource();
                // rowAtPoint gives -1 below the last row, and the path for such a row is null, so
                // a click on empty space falls through without logging.
                int row = tree.rowAtPoint(e.getPoint());
                TreePath path = tree.getPathForRow(row);
                if (path != null) {
                    Object pathObj = path.getLastPathComponent();
                    if (pathObj instanceof DefaultMutableTreeNode) {
                        DefaultMutableTreeNode treeNode =
                                (DefaultMutableTreeNode) pathObj;
                        Object obj = treeNode.getUserObject();
                        if (obj instanceof OEValidationMessage) {
                            OEValidationMessage message =
                                    (OEValidationMessage) treeNode
                                            .getUserObject();
                            // The message source decides the target; only OrderAction sources can
                            // be scrolled to.
                            Object objSrc = message.getSource();
                            if (objSrc instanceof OrderAction) {
                                OrderAction action = (OrderAction) objSrc;
                                confirmPanel.scrollToAction(action, true);
                            } else
                                log.error("Unknown Order Action Object Type: "
                                        + objSrc.getClass().getSimpleName());

                        } else
                            log.error("Unknown User Object Type: "
                                    + obj.getClass().getSimpleName());

                    } else
                        log.error("Unknown Path Object Type: "
                                + pathObj.getClass().getSimpleName());
                }
            } else
                log.error("Unknown Event Source Type: "
                        + srcObj.getClass().getSimpleName());
        }

    }

}

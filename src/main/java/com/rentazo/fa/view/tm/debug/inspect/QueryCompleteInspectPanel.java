/*
 * Lists the order messages that the table panel's tree table reports as missing a dependency. The
 * messages appear in an IncompleteMessagePanel under an explanatory label, and each
 * updateQueryComplete call reads the current report and passes its messages to that viewer.
 */
package com.rentazo.fa.view.tm.debug.inspect;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.treetable.TreeTableRowOracle;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.support.IncompleteMessagePanel;

import javax.swing.JLabel;

public class QueryCompleteInspectPanel extends AbstractInspectPanel {

    private final IncompleteMessagePanel messageViewer = new IncompleteMessagePanel();

    // ********************************************************************************
    // region public QueryCompleteInspectPanel(final TableTMPanel delegatePanel)
    public QueryCompleteInspectPanel(final TableTMPanel delegatePanel) {
        // The INCOMPLETE mode passed here ties this panel to InspectView's INCOMPLETE case, which
        // calls updateQueryComplete.
        super(InspectDock.InspectMode.INCOMPLETE, delegatePanel);

        messageViewer.setFont(inspectFont);

        add(new JLabel("Showing received OE messages which cannot be displayed due to a missing dependency, i.e. parent, sibling, OEField, etc."),
                "dock north");

        add(messageViewer, "dock center");
    }

    // endregion

    // ********************************************************************************
    private void setQueryComplete(final TreeTableRowOracle.QueryComplete completeReport) {
        // Each missing message goes to the viewer through addOrderMessage, in the report's order.
        for (final OrderMessage orderMessage : completeReport.getMissingOrderMessages()) {
            messageViewer.addOrderMessage(orderMessage);
        }
    }

    public void updateQueryComplete() {
        // With no report present nothing is added, but the split pane is still revalidated.
        delegatePanel.getTreeTableComponent().getQueryComplete().ifPresent(q -> this.setQueryComplete(q));
        messageViewer.revalidateSplitPane();
    }

    @Override
    protected void discard() {
        super.discard();
        messageViewer.discard();
    }
}

/*
 * Builds a scrollable list of the non-read-only accounts from the server connection, grouped under
 * company header buttons, where each account carries its own ordered list of toolbars. The nested
 * model wraps each account as a node keyed by display name and tagged with its company, sorts the
 * nodes by company and then name, and fills their toolbars from the saved values. initComponents
 * walks the sorted nodes from dataModel, which buildModelData must have set first, and starts a
 * new header button whenever the company changes. Clicking a header selects every account of that
 * company, either replacing or extending the current selection.
 */
package com.rentazo.fa.view.action.swappable;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class ActionSwappableAccountPanel extends ActionSwappableNodePanel {

    private static class SwappableAccountInfo extends ActionSwappableDataNode {
        private final String name;
        private final String company;

        public SwappableAccountInfo(String name, String company) {
            this.name = name;
            this.company = company;
        }

        @Override
        public String getKey() {
            return name;
        }

        @Override
        public String getName() {
            return name;
        }

        public String getCompany() {
            return company;
        }

        /**
         * Orders by company and then by name, both case-insensitive; for example ("b", "Acme")
         * against ("a", "ACME") has equal companies, so the names decide and "a" sorts first. Any
         * other node type, or null, gives -1, and equals in the base class reuses this result.
         */
        public int compareTo(ActionSwappableDataNode o) {
            int result = 0;

            if (o != null && o instanceof SwappableAccountInfo) {
                SwappableAccountInfo other = (SwappableAccountInfo) o;
                result = getCompany().compareToIgnoreCase(other.getCompany());
                if (result == 0) {
                    result = this.getName().compareToIgnoreCase(o.getName());
                }
            } else {
                result = -1;
            }

            return result;
        }
    }

    private static class SwappableAccountModel extends ActionSwappableDataModel {

        public SwappableAccountModel(Vector<ActionSwappableToolbarInfo> toolbarList,
                                     ActionSwappableToolbarInfo defaultValue, ActionSwappableList values) {
            super(toolbarList, defaultValue);

            List<OEMessageAccount> accountList = OEServerConnection.getAccountCollection().getAccountListMinusReadOnly();
            for (OEMessageAccount account : accountList) {
                // Each account gets its own try, so an account whose lookup throws is left out
                // while the rest still load.
                try {
                    // 4353 is the account's company field
                    OEField company = account.findField(4353);
                    // A missing company field becomes NONE_STRING rather than null, so sorting and
                    // grouping always have a company to compare.
                    SwappableAccountInfo accountInfo = new SwappableAccountInfo(account.getDisplayName(),
                            company != null ? company.toString() : OrderEntryStrings.NONE_STRING);
                    dataNodes.add(accountInfo);
                } catch (Exception e) {
                }
            }

            // Sorting brings each company's accounts together, which the header grouping in
            // initComponents depends on.
            Collections.sort(dataNodes);

            // Looks up each account's saved toolbars by its display name, since that is the node
            // key.
            populateData(values);
        }
    }

    public ActionSwappableAccountPanel(Vector<ActionSwappableToolbarInfo> toolbarList,
                                       ActionSwappableToolbarInfo defaultValue, ActionSwappableList values) {
        super(toolbarList, defaultValue, values);
    }

    /**
     * Without metaDown the current selection is cleared first, so the click replaces it; with
     * metaDown the company's accounts are added to it. A null company changes nothing, not even
     * the selection.
     */
    public void selectAllCompany(String company, boolean metaDown) {
        if (company != null) {
            if (!metaDown) {
                unSelectAll();
            }

            for (SwappableNodePanel nodePanel : nodePanels) {
                // The cast holds for panels built by initComponents, since the account model holds
                // only SwappableAccountInfo nodes.
                SwappableAccountInfo accountNode = (SwappableAccountInfo) nodePanel.getaDataNode();
                if (company.equalsIgnoreCase(accountNode.getCompany())) {
                    nodePanel.setSelected(true);
                }
            }
        }
    }

    protected void buildModelData(Vector<ActionSwappableToolbarInfo> toolbarList,
                                  ActionSwappableToolbarInfo defaultValue, ActionSwappableList values) {
        dataModel = new SwappableAccountModel(toolbarList, defaultValue, values);
    }

    protected void initComponents() {
        JPanel accountPanel = new JPanel();
        accountPanel.setOpaque(false);
        accountPanel.setLayout(new MigLayout("insets 0, gap 0, align center, fillx"));

        // The company is read back from the button text, so a header's text has to stay exactly
        // the company string.
        MouseListener companyListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                Object source = e.getSource();
                if (source instanceof JButton) {
                    String company = ((JButton) source).getText();
                    // Either Ctrl or Meta makes the click add to the selection.
                    boolean metaDown = e.isControlDown() || e.isMetaDown();
                    selectAllCompany(company, metaDown);
                }
            }
        };

        String maxWidthString = getMaximumLengthString();
        Iterator<ActionSwappableDataNode> iterator = dataModel.getIterator();
        String savedCompany = null;
        // Starts at 20 as a floor and grows to the tallest node panel; if that panel is 24 pixels,
        // each scroll step moves 27.
        int buttonHeight = 20;
        while (iterator.hasNext()) {
            SwappableAccountInfo node = (SwappableAccountInfo) iterator.next();
            // Nodes are sorted by company, so a header button starts each new company group
            if (savedCompany == null || !savedCompany.equalsIgnoreCase(node.getCompany())) {
                savedCompany = node.getCompany();
                JButton companyButton = new JButton(node.getCompany());
                companyButton.addMouseListener(companyListener);
                companyButton.setName("actionswap.accountbutton." + node.getCompany());
                // "growx, wrap" gives each header and each node panel its own full-width row.
                accountPanel.add(companyButton, "growx, wrap");
            }
            SwappableNodePanel panel = new SwappableNodePanel(node, maxWidthString);
            accountPanel.add(panel, "growx, wrap");
            buttonHeight = Math.max(buttonHeight, panel.getPreferredSize().height);
            nodePanels.add(panel);
        }

        setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(accountPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.getVerticalScrollBar().setUnitIncrement(buttonHeight + 3);
        add(scrollPane, BorderLayout.CENTER);
    }
}

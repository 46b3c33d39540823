/*
 * Builds a vertical list of order destinations, each carrying its own ordered list of toolbars.
 * The nested model collects the destination fields from the server connection, then the custom
 * destination names stored in the master user's settings, sorts them by name, and puts a
 * NONE_STRING entry at the top before filling the toolbars from the saved values. initComponents
 * then creates one node panel per node, in model order, with no grouping, inside a scroll pane.
 */
package com.rentazo.fa.view.action.swappable;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataListener;

public class ActionSwappableDestPanel extends ActionSwappableNodePanel implements ListDataListener {


    private static class SwappableDestInfo extends ActionSwappableDataNode {
        private final String name;

        public SwappableDestInfo(String name) {
            this.name = name;
        }

        @Override
        public String getKey() {
            return name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    private static class SwappableDestModel extends ActionSwappableDataModel {

        public SwappableDestModel(Vector<ActionSwappableToolbarInfo> toolbarList,
                                  ActionSwappableToolbarInfo defaultValue, ActionSwappableList values) {
            super(toolbarList, defaultValue);

            OEDestinations destinations = OEServerConnection.getDestinations();
            // With no destinations from the server, the list holds only the custom names and the
            // NONE entry.
            if (destinations != null) {
                Enumeration<OEField> enumeration = destinations.findDestinations();
                while (enumeration.hasMoreElements()) {
                    OEField oeField = enumeration.nextElement();
                    if (oeField instanceof OEFieldDestination) {
                        OEFieldDestination destinationField = (OEFieldDestination) oeField;

                        SwappableDestInfo destinationInfo = new SwappableDestInfo(destinationField.getDisplayString());
                        // contains goes through equals and so compares names case-insensitively;
                        // "DEST" and "dest" give a single node.
                        if (!dataNodes.contains(destinationInfo)) {
                            dataNodes.add(destinationInfo);
                        }
                    }
                }
            }

            DataSource userData = UserData.getMasterUser();
            if (userData != null) {
                // 26 is the custom destination settings group
                String[] settingNames = userData.getSettingsCollection(26).getSettingNames();
                // Only settings that have a custom.destination.name value become nodes; the others
                // are skipped.
                for (String settingName : settingNames) {
                    SettingsData sd = userData.getSettingsCollection(26).get(settingName);
                    if (sd != null) {
                        String customDestName = sd.get("custom.destination.name");
                        if (customDestName != null) {
                            SwappableDestInfo destinationInfo = new SwappableDestInfo(customDestName);
                            dataNodes.add(destinationInfo);
                        }
                    }
                }
            }

            Collections.sort(dataNodes);

            // Inserted after sorting, so the NONE entry is always first whatever its alphabetical
            // place; its saved toolbars are looked up under the NONE_STRING key.
            dataNodes.add(0, new SwappableDestInfo(OrderEntryStrings.NONE_STRING));

            populateData(values);
        }
    }

    public ActionSwappableDestPanel(Vector<ActionSwappableToolbarInfo> toolbarList,
                                    ActionSwappableToolbarInfo defaultValue, ActionSwappableList values) {
        super(toolbarList, defaultValue, values);
    }

    protected void buildModelData(Vector<ActionSwappableToolbarInfo> toolbarList,
                                  ActionSwappableToolbarInfo defaultValue, ActionSwappableList values) {
        dataModel = new SwappableDestModel(toolbarList, defaultValue, values);
    }

    protected void initComponents() {
        Iterator<ActionSwappableDataNode> iterator = dataModel.getIterator();

        JPanel destPanel = new JPanel();
        destPanel.setOpaque(false);
        destPanel.setLayout(new BoxLayout(destPanel, BoxLayout.Y_AXIS));

        String maxWidthString = getMaximumLengthString();
        // Starts at 20 as a floor and grows to the tallest panel; the scroll unit is that height
        // plus 3 pixels.
        int buttonHeight = 20;
        while (iterator.hasNext()) {
            // The cast holds because this model holds only SwappableDestInfo nodes.
            SwappableDestInfo node = (SwappableDestInfo) iterator.next();
            SwappableNodePanel panel = new SwappableNodePanel(node, maxWidthString);
            destPanel.add(panel);
            buttonHeight = Math.max(panel.getPreferredSize().height, buttonHeight);
            nodePanels.add(panel);
        }

        setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(destPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.getVerticalScrollBar().setUnitIncrement(buttonHeight + 3);
        add(scrollPane, BorderLayout.CENTER);
    }
}

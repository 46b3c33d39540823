/*
 * Builds a panel of order fields for a broker destination, with one entry panel per extra-info
 * entry that the server connection's mapping returns for that destination and exchange
 * destination. The constructor fills the panel once. If the destination is empty or NONE_STRING,
 * or no entries come back, the panel stays empty. Entry panels report changes through
 * notifyOKButton, which passes them on to the owner's notifier. allowEnableSendButton asks every
 * listed entry panel whether its value allows sending. dispose releases those panels once and
 * drops the extra info.
 */
package com.rentazo.fa.view.action;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.oe.OEDestinationExtraInfo;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoMapping;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.OEDestinationExtraInfoEntrySetupPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jdesktop.swingx.border.DropShadowBorder;

public class AGBrokerStrategySetupPanel extends JPanel implements OKButtonNotifier {
    private static final Font FONT = ActionUtil.actionCreateDefaultFont;

    // all algo setup panels
    private List<OEDestinationExtraInfoEntrySetupPanel> extraInfoSetupPanels =
            new ArrayList<OEDestinationExtraInfoEntrySetupPanel>();
    // all algo entries
    private OEDestinationExtraInfo extraInfo = null;
    // panel holding all algo fields
    private JPanel destPanel = null;
    // disposed flag
    private AtomicBoolean disposed = new AtomicBoolean(false);
    // notified when the OK button state may change
    private OKButtonNotifier okButtonNotifier = null;

    /**
     * okButtonNotifier may be null; notifyOKButton then does nothing.
     */
    public AGBrokerStrategySetupPanel(OKButtonNotifier okButtonNotifier,
                                      String brokerDestination,
                                      String exDestinationString) {
        this.okButtonNotifier = okButtonNotifier;
        init(brokerDestination, exDestinationString);
    }

    public void dispose() {
        // compareAndSet lets only the first call release the panels, even if dispose is called
        // again or from another thread.
        if (disposed.compareAndSet(false, true)) {
            if (extraInfoSetupPanels != null) {
                for (OEDestinationExtraInfoEntrySetupPanel panel : extraInfoSetupPanels) {
                    panel.dispose();
                }
                // After the clear, allowEnableSendButton returns true. The list returned by
                // getDestinationExtraInfoSetupPanels is this same object, so callers see it empty
                // too.
                extraInfoSetupPanels.clear();
            }

            // With extraInfo null, hasAlgoFields reports false after dispose. destPanel and its
            // child components stay in place.
            extraInfo = null;
        }
    }

    private void init(String brokerDestination,
                      String exDestinationString) {
        CellConstraints cell = new CellConstraints();
        // One growing column and one growing row; destPanel goes into cell (1, 1).
        FormLayout layout = new FormLayout("left:default:grow", "top:default:grow");
        setLayout(layout);

        // initiate algo fields
        if (brokerDestination != null &&
                brokerDestination.length() > 0 &&
                !brokerDestination.equals(OrderEntryStrings.NONE_STRING)) {
            OEDestinationExtraInfoMapping mapping = OEServerConnection.getOEDestinationExtraInfoMapping();
            if (mapping != null) {
                // extraInfo is kept even when it is empty; hasAlgoFields checks it again later.
                this.extraInfo = mapping.getInfo(brokerDestination, exDestinationString);
                if (extraInfo != null && !extraInfo.isEmpty()) {
                    // destPanel is still null here, so initAlgoFieldsPanel builds a new panel
                    // instead of returning a cached one.
                    destPanel = initAlgoFieldsPanel();
                    if (destPanel != null) {
                        add(destPanel, cell.xy(1, 1));
                    }
                }
            }
        }

        // change font
        View.changeFontStatic(this, FONT);
    }

    /**
     * Builds destPanel on the first call and returns that same panel on later calls. When
     * extraInfo is null, it builds and caches an empty panel. Rows are added in pairs: a
     * default-height row for a component, then a 5px gap row.
     */
    public JPanel initAlgoFieldsPanel() {
        if (destPanel == null) {
            CellConstraints cell = new CellConstraints();
            FormLayout layout = new FormLayout("left:default:grow");
            destPanel = new JPanel(layout);

            if (extraInfo != null) {
                int row = 0;
                OEDestinationExtraInfoEntrySetupPanel graphicEntryPanel = findGraphic(extraInfo);
                if (graphicEntryPanel != null) {
                    // add graphic at the top
                    Border dropShadow = BorderFactory.createCompoundBorder(
                            new DropShadowBorder(Color.BLACK, 4, 0.4f, 6, false, false, true, true),
                            BorderFactory.createLineBorder(Color.GRAY));
                    graphicEntryPanel.setBorder(dropShadow);
                    layout.appendRow(RowSpec.decode("default"));
                    // getRowCount right after appendRow is the 1-based index of the new row. With
                    // a graphic, it takes row 1, the gap takes row 2, and the first entry starts
                    // at row 3.
                    row = layout.getRowCount();
                    // "C, C" centers the graphic in its cell, while the entries below follow the
                    // column's left alignment.
                    destPanel.add(graphicEntryPanel, cell.xy(1, row, "C, C"));
                    layout.appendRow(RowSpec.decode("5px"));
                }

                Iterator<OEDestinationExtraInfoEntry> iterator = extraInfo.entries();
                while (iterator.hasNext()) {
                    OEDestinationExtraInfoEntry entry = iterator.next();
                    // type 6 is the graphic entry, already added above
                    if (entry.getType() != 6) {
                        OEDestinationExtraInfoEntrySetupPanel.Settings settings =
                                new OEDestinationExtraInfoEntrySetupPanel.Settings();
                        settings.setEntry(entry);
                        // Passing this as the notifier routes each entry's changes through
                        // notifyOKButton to the owner's notifier.
                        settings.setOkButtonNotifier(this);
                        settings.setDoPanelLayout(true);
                        OEDestinationExtraInfoEntrySetupPanel entryPanel =
                                new OEDestinationExtraInfoEntrySetupPanel(settings);
                        // Only non-graphic panels are listed, so dispose and allowEnableSendButton
                        // cover these and not the graphic panel.
                        this.extraInfoSetupPanels.add(entryPanel);

                        // set the width of the label
                        JLabel label = entryPanel.getEntryLabel();
                        if (label != null) {
                            // Clearing the preferred and maximum sizes first lets getPreferredSize
                            // return the label's natural height. The width is then fixed at 100 in
                            // all three sizes so the labels line up in one column.
                            label.setPreferredSize(null);
                            label.setMaximumSize(null);
                            Dimension labelSize = label.getPreferredSize();
                            labelSize.width = 100;
                            label.setPreferredSize(labelSize);
                            label.setMinimumSize(labelSize);
                            label.setMaximumSize(labelSize);
                        }

                        layout.appendRow(RowSpec.decode("default"));
                        row = layout.getRowCount();
                        destPanel.add(entryPanel, cell.xy(1, row));
                        layout.appendRow(RowSpec.decode("5px"));
                    }
                }
            }
        }
        return destPanel;
    }

    /**
     * Returns a panel for the first entry of type 6, or null if there is none. Later type 6
     * entries get no panel, because initAlgoFieldsPanel skips that type as well. The graphic panel
     * is given no OK notifier.
     */
    private OEDestinationExtraInfoEntrySetupPanel findGraphic(OEDestinationExtraInfo info) {
        OEDestinationExtraInfoEntrySetupPanel entryPanel = null;
        Iterator<OEDestinationExtraInfoEntry> iterator = info.entries();
        while (iterator.hasNext()) {
            OEDestinationExtraInfoEntry entry = iterator.next();
            if (entry.getType() == 6) {
                OEDestinationExtraInfoEntrySetupPanel.Settings settings =
                        new OEDestinationExtraInfoEntrySetupPanel.Settings();
                settings.setEntry(entry);
                settings.setDoPanelLayout(true);
                entryPanel = new OEDestinationExtraInfoEntrySetupPanel(settings);
                break;
            }
        }
        return entryPanel;
    }

    /**
     * Returns the field itself, so the panels it holds can change after the call, for example when
     * dispose clears it.
     */
    public List<OEDestinationExtraInfoEntrySetupPanel> getDestinationExtraInfoSetupPanels() {
        return this.extraInfoSetupPanels;
    }

    /**
     * True only when extraInfo exists, is not empty and its entry list has at least one element;
     * it is false after dispose.
     */
    public boolean hasAlgoFields() {
        boolean hasExtraInfo = false;
        if (extraInfo != null && !extraInfo.isEmpty()) {
            List<OEDestinationExtraInfoEntry> list = extraInfo.getEntryList();
            if (list != null && list.size() > 0) {
                hasExtraInfo = true;
            }
        }
        return hasExtraInfo;
    }

    @Override
    public void notifyOKButton() {
        if (okButtonNotifier != null) {
            okButtonNotifier.notifyOKButton();

        }
    }

    public boolean allowEnableSendButton() {
        // check if any field in error
        boolean enable = true;
        // Every panel is asked, without stopping at the first refusal. With no panels, as after
        // dispose or for an empty destination, the result is true.
        for (OEDestinationExtraInfoEntrySetupPanel panel : extraInfoSetupPanels) {
            if (!panel.allowEnableSendButton()) {
                enable = false;
            }
        }
        return enable;
    }
}

/*
 * Builds a form of entry fields for a destination and strategy pair, and copies their values to
 * and from OrderAttributes. The constructor only stores its arguments; init() looks up the
 * destination extra info from the server connection's mapping and adds one
 * OEDestinationExtraInfoEntrySetupPanel per qualifying entry, optionally headed by a strategy
 * graphic. The entry panels collected in extraInfoSetupPanels are the shared state used by
 * loadFrom, saveTo, allowEnableSendButton and dispose. Each entry panel reports OK events to this
 * panel, which passes them on to the notifier given at construction.
 */
package com.rentazo.fa.view.action;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.attribute.AbstractAttribute;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.oe.OEDestinationExtraInfo;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoMapping;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.view.oe.OEDestinationExtraInfoEntrySetupPanel;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel for strategy settings.
 */
public class BrokerStrategyActionCreatePanel extends JPanel implements SendButtonEnableVetoer, OKButtonNotifier {

    /**
     * Filled in the entry iteration order while the layout is built, and emptied by dispose.
     * loadFrom, saveTo and the send-button veto work only through this list.
     */
    private List<OEDestinationExtraInfoEntrySetupPanel> extraInfoSetupPanels = new ArrayList<OEDestinationExtraInfoEntrySetupPanel>();

    private OEDestinationExtraInfo extraInfo = null;
    private OKButtonNotifier okButtonNotifier = null;
    private boolean includeGraphic = true;
    /**
     * Copied into each entry panel's settings at build time, so it has to be set before init() to
     * have any effect.
     */
    private int priceOffsetOtherMask = 0;
    private String customDestinationName = null;
    private String destinationName = null;
    private String strategyName = null;
    /**
     * compareAndSet makes the body of dispose run only once, even when dispose is called
     * repeatedly or from several threads.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);
    /**
     * One constraints object is reused for every add, since xy and xyw reset its values on each
     * call.
     */
    private CellConstraints cell = new CellConstraints();

    // font for some of the required components
    private static final Font defaultFont = ActionUtil.actionCreateDefaultFont;


    /**
     * Constructor.
     *
     * @param okButtonNotifier      the notifier for ok events or null
     * @param customDestinationName the custom destination name
     * @param destinationName       the destination name
     * @param strategyName          the strategy name
     * @param includeLogoGraphic    whether to include the strategy logo
     */
    public BrokerStrategyActionCreatePanel(OKButtonNotifier okButtonNotifier, String customDestinationName, String destinationName, String strategyName, boolean includeLogoGraphic) {

        // Only the arguments are stored here, and the panel stays empty until init() is called.
        this.okButtonNotifier = okButtonNotifier;
        this.includeGraphic = includeLogoGraphic;
        this.customDestinationName = customDestinationName;
        this.destinationName = destinationName;
        this.strategyName = strategyName;
    }

    public void init() {
        initPrivate(customDestinationName, destinationName, strategyName);

    }

    public void setPriceOffsetOtherMask(int otherMask) {
        priceOffsetOtherMask = otherMask;
    }

    public void dispose() {
        // After disposal extraInfo is null, so hasAlgoFields returns false and saveTo writes
        // nothing.
        if (disposed.compareAndSet(false, true)) {
            if (extraInfoSetupPanels != null) {
                for (OEDestinationExtraInfoEntrySetupPanel panel : extraInfoSetupPanels) {
                    panel.dispose();
                }
                extraInfoSetupPanels.clear();
            }
            extraInfo = null;
            okButtonNotifier = null;
        }
    }


    /**
     * Initialize this panel.
     *
     * @param destinationName the destination name
     * @param strategyName    the strategy name
     */
    private void initPrivate(String customDestinationName, String destinationName, String strategyName) {

        // Cleared first so that hasAlgoFields reports false whenever the destination is empty or
        // no mapping or info is found.
        extraInfo = null;

        // create a form layout
        FormLayout layout = new FormLayout("fill:default:grow",
                "top:default:grow");

        setLayout(layout);

        // A null or empty destination name leaves the panel with no fields.
        if (destinationName != null && destinationName.length() > 0) {
            OEDestinationExtraInfoMapping mapping = OEServerConnection.getOEDestinationExtraInfoMapping();
            if (mapping != null) {
                extraInfo = mapping.getInfo(destinationName, strategyName);

                if (extraInfo != null && !extraInfo.isEmpty()) {
                    JPanel fieldsPanel = getAlgoFieldsPanel(extraInfo, destinationName, strategyName);
                    if (fieldsPanel != null) {
                        add(fieldsPanel, cell.xy(1, 1));
                    }
                }
            }
        }
    }

    /**
     * Return the algo fields panel for the given destination extra info.
     */
    private JPanel getAlgoFieldsPanel(OEDestinationExtraInfo info, String destinationName, String strategyName) {

        // set layout for all
        FormLayout layout = new FormLayout("right:default, 5dlu, left:default:grow");

        JPanel destPanel = new JPanel(layout);

        if (info != null) {

            int row = 0;

            // set up a graphic component
            if (includeGraphic) {
                // The graphic is requested at 400 by 72. A null result adds no graphic row, so the
                // entry rows then start at row 1.
                JComponent graphicComp = AlgoStrategyView.getAlgoStrategyGraphicComponent(destinationName, strategyName, 400, 72);
                if (graphicComp != null) {
                    JPanel graphicRowPanel = new JPanel(new FormLayout("center:default:grow", "pref"));
                    graphicRowPanel.add(graphicComp, cell.xy(1, 1));
                    layout.appendRow(RowSpec.decode("default"));
                    // The row count right after appendRow is the index of the new row. Example
                    // with a graphic: graphic row 1, spacer row 2, first entry row 3, its spacer
                    // row 4.
                    row = layout.getRowCount();
                    destPanel.add(graphicRowPanel, cell.xyw(1, row, 3, "C, C"));

                    // add extra row into layout
                    layout.appendRow(RowSpec.decode("5px"));
                }
            }

            Iterator<OEDestinationExtraInfoEntry> iterator = info.entries();
            while (iterator.hasNext()) {
                OEDestinationExtraInfoEntry entry = iterator.next();

                // entries of type 6 get no field
                if (entry.getType() != 6) {
                    OEDestinationExtraInfoEntrySetupPanel.Settings settings = new OEDestinationExtraInfoEntrySetupPanel.Settings();
                    settings.setEntry(entry);
                    // This panel is registered as the notifier, so an entry's OK event reaches the
                    // outer notifier through notifyOKButton.
                    settings.setOkButtonNotifier(this);
                    settings.setPriceOffsetOtherMask(priceOffsetOtherMask);
                    settings.setDoPanelLayout(false);
                    OEDestinationExtraInfoEntrySetupPanel entryPanel = new OEDestinationExtraInfoEntrySetupPanel(settings);

                    extraInfoSetupPanels.add(entryPanel);

                    JLabel label = entryPanel.getEntryLabel();
                    JComponent comp = entryPanel.getEntryComponent();

                    comp.setFont(defaultFont);
                    // set a name on the component so it can be looked up given the entry label
                    comp.setName("component." + label.getText());

                    // reset the preferred size so the component computes its own
                    comp.setPreferredSize(null);

                    // Each field takes one grown row plus a 5px spacer row. The label goes in
                    // column 1 and the field in column 3, after the 5dlu gap.
                    layout.appendRow(RowSpec.decode("default"));
                    row = layout.getRowCount();

                    if (label != null) {
                        destPanel.add(label, cell.xy(1, row));
                    }
                    if (comp != null) {
                        // Wrapped so the field is never narrower than 80px but can grow with the
                        // column.
                        JPanel minWidthPanel = new JPanel(new FormLayout("fill:[80px,default]:grow", "fill:default:grow"));
                        minWidthPanel.add(comp, cell.xy(1, 1));
                        destPanel.add(minWidthPanel, cell.xy(3, row));
                    }

                    // add extra row into layout
                    layout.appendRow(RowSpec.decode("5px"));
                }

            }
        }

        return destPanel;
    }

    public List<OEDestinationExtraInfoEntrySetupPanel> getDestinationExtraInfoSetupPanels() {
        return extraInfoSetupPanels;
    }

    /**
     * Return true iff this panel has algo-specific fields.
     */
    public boolean hasAlgoFields() {
        boolean hasExtraInfo = false;
        // This counts every entry in the list, including type-6 entries that get no field, so it
        // can return true while the panel shows no field.
        if (extraInfo != null && !extraInfo.isEmpty()) {
            List<OEDestinationExtraInfoEntry> list = extraInfo.getEntryList();
            if (list != null && list.size() > 0) {
                hasExtraInfo = true;
            }
        }
        return hasExtraInfo;
    }

    public void loadFrom(OrderAttributes attributes) {
        if (attributes != null) {
            // extra attributes for the destinations
            for (OEDestinationExtraInfoEntrySetupPanel entryPanel : extraInfoSetupPanels) {
                if (entryPanel != null) {
                    OEDestinationExtraInfoEntry entryInfo = entryPanel.getEntryInfo();

                    // The value is looked up by the entry's order attribute ID and applied through
                    // its string form. When the value is missing, the field keeps its current
                    // value.
                    AbstractAttribute attribute = (AbstractAttribute) attributes.get(entryInfo.getOrderAttributeID());

                    if (attribute != null) {
                        entryPanel.setValue(attribute.toString());
                    }
                }
            }
        }
    }

    public void saveTo(OrderAttributes attributes) {
        // Nothing is written unless algo fields exist. Otherwise each entry adds its own
        // attributes, and BooleanAttribute 437 is set to true.
        if (attributes != null && hasAlgoFields()) {
            // extra attributes for the destination
            for (OEDestinationExtraInfoEntrySetupPanel entryPanel : extraInfoSetupPanels) {
                if (entryPanel != null) {
                    entryPanel.addAttributes(attributes);
                }
            }

            // mark that algo fields are present
            attributes.put(new BooleanAttribute(437, true));
        }
    }

    @Override
    public void notifyOKButton() {
        // After dispose the notifier is null, so any later OK events are dropped.
        if (okButtonNotifier != null) {
            okButtonNotifier.notifyOKButton();
        }
    }

    @Override
    public boolean allowEnableSendButton() {
        boolean enable = true;
        // Every entry panel is asked, without stopping early, and a single veto keeps the send
        // button disabled. With no entry panels the result is true.
        for (OEDestinationExtraInfoEntrySetupPanel panel : extraInfoSetupPanels) {
            if (!panel.allowEnableSendButton()) {
                enable = false;
            }
        }
        return enable;
    }

}

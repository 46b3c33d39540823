/*
 * Shows a document-modal Swing dialog that copies chosen order-default properties from one source
 * OrderDefaultSet onto other OrderDefaultSets the user picks. The constructor first copies the
 * passed list without the source and sorts the remaining sets into three region lists by their
 * exchange codes. It then builds a left column of property checkboxes and a right column of
 * exchange checkboxes grouped under region toggles. On Apply, applyAction checks that at least one
 * property and one exchange are ticked, looks for targets that lack the source destination, asks
 * for confirmation and then writes the source values into each selected target set. The inner
 * checkbox wrappers read the shared sourceDefaultSet and lists, and dispose empties all of that
 * state.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecuritiesAndExchanges;
import com.rentazo.fa.data.oe.securitiesAndExchanges.SecurityAndExchange;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Dialog that copies selected properties of one order-default set onto chosen sibling sets. It
 * owns all of its state in the lists below and in the inner wrapper classes. Construction order
 * matters: the region lists must be filled before the layout is built. Changes are made directly
 * on the target OrderDefaultSet objects, so the caller sees them once the modal dialog returns.
 */
@SuppressWarnings(
        {
        "serial",
        "MagicNumber"
})
public class CommonOrderDefaultApplyTo extends JDialog
{
    // The leading and trailing spaces are part of the label text, so they add width to both
    // buttons.
    private static final String APPLY_BUTTON = "  Apply  ";
    private static final String CANCEL_BUTTON = " Cancel ";
    private static final String WARNING = "Warning";
    // The property column and the exchange column both use this label for their select-all boxes.
    private static final String SELECT_DESELECT_ALL = "Select  ALL";
    private static final String SELECT_DESELECT_AMERICAS = "Select  AMERICAS";
    private static final String SELECT_DESELECT_EMEA = "Select  EMEA";
    private static final String SELECT_DESELECT_APAC = "Select  ASIA-PAC";
    private static final String SELECT_EXCHANGES_HEADER = "Select Exchanges";
    private static final String SELECT_SETTINGS_HEADER = "Select Settings";
    private static final String SELECT_EXCHANGES_ERROR = "Please select one or more Exchanges";
    private static final String SELECT_SETTINGS_ERROR = "Please select one or more Settings that you want to apply.";
    // The three prompt parts are shown as separate labels; APPLY_PROMPT_2 takes the middle place
    // only when the source set is null or has no name.
    private static final String APPLY_PROMPT_1 = "Apply the selected";
    private static final String APPLY_PROMPT_2 = "exchange";
    private static final String APPLY_PROMPT_3 = "settings to other selected Exchanges";
    private static final String CONFIRM_TITLE = "Confirm";
    // Shown only when no destination conflict was found; otherwise the richer warning from
    // confirmUnsupportedDestination replaces it.
    private static final String CONFIRM_PROMPT = "The selected settings will be applied to the selected exchanges." + "\n\n" +
            "Are you sure you want to continue?" + "\n ";

    // DEST_ERROR_1 and DEST_ERROR_2 wrap the source destination, so a destination X gives "The
    // destination  [ X ]  is not available for the following Exchanges".
    private static final String DEST_ERROR_1 = "The destination " + " [ ";
    private static final String DEST_ERROR_2 = " ]  is not available for the following Exchanges";
    private static final String DEST_ERROR_FIELDS = "These destination dependent settings will not be applied to the above exchanges.";
    private static final String DEST_ERROR_CONTINUE = "Do you want to continue to update other selected settings and supported exchanges?";

    // Reused by every add call in this dialog and its inner classes; each cell.xy call resets its
    // position before the component is added.
    private final CellConstraints cell = new CellConstraints();
    private final JButton applyButton = new JButton(APPLY_BUTTON);
    private final JButton cancelButton = new JButton(CANCEL_BUTTON);
    // select all checkbox
    private final JCheckBox toggleAllPropertiesCheckbox = new JCheckBox(SELECT_DESELECT_ALL);
    // select all header checkbox
    private final JCheckBox toggleAllExchangesCheckbox = new JCheckBox(SELECT_DESELECT_ALL);
    // Region toggles act only on exchange checkboxes whose set ID is in the matching region ID set
    // below.
    private final JCheckBox toggleAmericasCheckbox = new JCheckBox(SELECT_DESELECT_AMERICAS);
    private final JCheckBox toggleEMEACheckbox = new JCheckBox(SELECT_DESELECT_EMEA);
    private final JCheckBox toggleAPACCheckbox = new JCheckBox(SELECT_DESELECT_APAC);
    // Region ID sets serve two roles: they keep a set from being listed twice in one region, and
    // the region toggles use them to find which exchange checkboxes to flip.
    private final HashSet<String>
            americaSetIDs =
            new HashSet<String>();    // set-ids of "Americas" region order-default-sets
    private final HashSet<String>
            emeaSetIDs =
            new HashSet<String>();        // set-ids of "EMEA" region order-default-sets
    private final HashSet<String>
            apacSetIDs =
            new HashSet<String>();        // set-ids of "AsiaPac" region order-default-sets
    private final List<PropertyCheckBox>
            propertyCheckboxList =
            new ArrayList<PropertyCheckBox>();    // list of all property checkboxes
    private final List<ExchangeCheckBox>
            exchangeCheckboxList =
            new ArrayList<ExchangeCheckBox>();    // list of all exchange checkboxes
    // Candidate target sets: the caller's list with the source set removed by identity. Only
    // initExchangeCodeRegion reads it after construction.
    private final List<OrderDefaultSet> exchangeDefaultSets = new ArrayList<OrderDefaultSet>();
    // Per-region target lists, sorted in initExchangeDefaultSets; their order becomes the order of
    // the exchange checkboxes shown under each region.
    private final List<OrderDefaultSet> americaSets = new ArrayList<OrderDefaultSet>();
    private final List<OrderDefaultSet> emeaSets = new ArrayList<OrderDefaultSet>();
    private final List<OrderDefaultSet> apacSets = new ArrayList<OrderDefaultSet>();
    // Chooses the property list (spreads or not) and how getAllowedDestinations looks up
    // destinations.
    private OrderDefaultSetView sourceView = null;
    // Set the values are copied from; PropertyCheckBox also reads it to show each current value
    // next to its checkbox.
    private OrderDefaultSet sourceDefaultSet = null;
    // Passed through to PropertyFactory.getProperties and to
    // CommonOrderDefaultSetView.getDestinations; it is not interpreted here.
    private int securityType;

    // Steps run in a fixed order: fields first, then region lists, because initLayout builds the
    // exchange panels from americaSets, emeaSets and apacSets, and nameComponents only after all
    // controls exist.
    public CommonOrderDefaultApplyTo(Window parent,
                                     OrderDefaultSetView sourceView,
                                     OrderDefaultSet sdset,
                                     List<OrderDefaultSet> orderDefaultSetsList,
                                     int securityType)
    {
        // A document-modal dialog blocks input to its parent's window hierarchy, and
        // setVisible(true) does not return until it is hidden.
        super(parent, ModalityType.DOCUMENT_MODAL);
        // Closing from the title bar runs the overridden dispose, which tears down the wrappers
        // the same way Cancel does.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        this.sourceView = sourceView;
        sourceDefaultSet = sdset;
        this.securityType = securityType;
        // Must come after sourceDefaultSet is assigned, because the removal loop compares each set
        // with it.
        initExchangeDefaultSets(orderDefaultSetsList);
        initLayout();
        nameComponents();
        pack();
        // Runs pack again once the event queue reaches this runnable, so sizes are recomputed
        // after any layout or font work queued during construction.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                pack();
            }
        });
    }

    // Entry point used by callers: builds the dialog, centres it on parent and shows it. Because
    // the dialog is modal, this call returns only after Apply succeeds or the dialog is closed,
    // and by then any selected target sets have already been modified.
    public static void invokeApplyToDialog(Window parent,
                                           OrderDefaultSetView sourceView,
                                           OrderDefaultSet sdset,
                                           List<OrderDefaultSet> orderDefaultSetsList,
                                           int securityType)
    {
        CommonOrderDefaultApplyTo odet = new CommonOrderDefaultApplyTo(parent, sourceView, sdset, orderDefaultSetsList, securityType);
        ViewUtil.centerOnParent(parent, odet);
        odet.setVisible(true);
    }


    // Gives each fixed control a stable name that can be found through getName; property
    // checkboxes get theirs from PropertyInfo.getFieldName.
    private void nameComponents()
    {
        applyButton.setName("button.apply");
        cancelButton.setName("button.cancel");
        toggleAllPropertiesCheckbox.setName("checkbox.selectAllProperties");
        toggleAllExchangesCheckbox.setName("checkbox.selectAllExchanges");
        toggleAmericasCheckbox.setName("checkbox.selectAmericas");
        toggleEMEACheckbox.setName("checkbox.selectEMEA");
        toggleAPACCheckbox.setName("checkbox.selectAPAC");
    }

    // Can run more than once, since Apply and Cancel call it and DISPOSE_ON_CLOSE may call it too;
    // a second pass loops over the already empty lists and does nothing harmful. Wrappers are
    // disposed before the lists are cleared so their action listeners come off the checkboxes.
    public void dispose()
    {
        setVisible(false);

        for (PropertyCheckBox pcheckbox : propertyCheckboxList)
        {
            pcheckbox.dispose();    //NOLOC 
        }

        for (ExchangeCheckBox excheckbox : exchangeCheckboxList)
        {
            excheckbox.dispose();    //NOLOC 
        }

        propertyCheckboxList.clear();
        exchangeCheckboxList.clear();
        sourceDefaultSet = null;
        exchangeDefaultSets.clear();
        americaSetIDs.clear();
        emeaSetIDs.clear();
        apacSetIDs.clear();
        americaSets.clear();
        emeaSets.clear();
        apacSets.clear();
        // Calls the JDialog teardown last, after this class has released its own references.
        super.dispose();
    }

    // Copies the caller's list, drops the source set and distributes the rest into region lists. A
    // null list leaves every list empty, and the exchange column then shows only its select-all
    // box.
    private void initExchangeDefaultSets(List<OrderDefaultSet> orderDefaultSetsList)
    {
        exchangeDefaultSets.clear();
        if (orderDefaultSetsList != null)   //NOLOC 
        {
            exchangeDefaultSets.addAll(orderDefaultSetsList);

            // check for source orderDefaultSet and don't display it with the selectable-destination checkboxes 
            int i = 0;
            // The source is matched by reference, not equals, and only its first occurrence is
            // removed. Removing inside the for-each is followed at once by break, so the iterator
            // is never advanced after the list changes.
            for (OrderDefaultSet oeSet : exchangeDefaultSets)
            {
                if (oeSet == sourceDefaultSet)
                {
                    exchangeDefaultSets.remove(i);
                    break;
                }
                i++;
            }

            // extract the exchange-codes from the passed-in set
            for (OrderDefaultSet oeSet : exchangeDefaultSets)
            {
                initExchangeCodeRegion(oeSet);
            }
        }

        // Only the three region lists are sorted; exchangeDefaultSets keeps the caller's order.
        StringComparator comparator = new StringComparator();
        Collections.sort(americaSets, comparator);
        Collections.sort(emeaSets, comparator);
        Collections.sort(apacSets, comparator);
    }

    // The four panels are built before being placed; the exchange panel must be built after the
    // property panel only in the sense that both fill their own lists, and neither depends on the
    // other.
    private void initLayout()
    {
        JPanel promptPanel = initPromptPanel();
        JPanel propertyPanel = initPropertyPanel();
        JPanel exchangePanel = initExchangeListPanel();
        JPanel buttonPanel = initButtonPanel();

        // The two content columns grow and are grouped, so FormLayout gives the settings and
        // exchanges columns equal width with a 10px gap.
        FormLayout selectLayout = new FormLayout("fill:default:grow, 10px, fill:default:grow", "fill:default:grow");
        selectLayout.addGroupedColumn(1);
        selectLayout.addGroupedColumn(3);
        JPanel selectPanel = new JPanel(selectLayout);
        selectPanel.add(propertyPanel, cell.xy(1, 1));
        selectPanel.add(exchangePanel, cell.xy(3, 1));

        // 10px side margins around the prompt row and the grow row that holds both selection
        // columns.
        JPanel mainPanel = new JPanel(new FormLayout("10px, fill:default:grow, 10px", "5px, default, 10px, fill:default:grow, 5px"));
        mainPanel.add(promptPanel, cell.xy(2, 2));
        mainPanel.add(selectPanel, cell.xy(2, 4));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Applied after every child is added so the dialog font reaches all nested labels and
        // checkboxes.
        View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());
    }

    // Builds the one-line heading. A source named "Alpha" gives "Apply the selected Alpha settings
    // to other selected Exchanges"; with no source or no name the middle word is "exchange".
    private JPanel initPromptPanel()
    {
        String sourceExchangeName = null;
        if (sourceDefaultSet != null)
        {
            sourceExchangeName = sourceDefaultSet.getName();
        }
        if (sourceExchangeName == null)
        {
            sourceExchangeName = APPLY_PROMPT_2;
        }

        NLabel promptLabel1 = new NLabel(APPLY_PROMPT_1);
        NLabel promptLabel2 = new NLabel(sourceExchangeName);
        NLabel promptLabel3 = new NLabel(APPLY_PROMPT_3);

        promptLabel1.setFontStyle(Font.BOLD, 1);
        promptLabel2.setFontStyle(Font.BOLD, 1);
        promptLabel3.setFontStyle(Font.BOLD, 1);
        // Only the source name is coloured, which sets it apart from the fixed wording around it.
        promptLabel2.setForeground(LAFSettings.getReadOnlyLabelColor());

        // Three default-width cells separated by 4dlu, with a trailing grow column that keeps the
        // labels packed to the left.
        JPanel panel = new JPanel(new FormLayout("10px, default, 4dlu, default, 4dlu, default, 10px:grow",
                                                 "5px, default, 5px"));
        panel.add(promptLabel1, cell.xy(2, 2));
        panel.add(promptLabel2, cell.xy(4, 2));
        panel.add(promptLabel3, cell.xy(6, 2));

        return panel;
    }

    // Apply closes the dialog only when applyAction returns true; on a validation error or a "No"
    // answer the dialog stays open with its selections intact.
    private JPanel initButtonPanel()
    {
        applyButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                if (applyAction() == true)
                {
                    setVisible(false);
                    dispose();
                }
            }
        });

        // Cancel makes no changes to any set; it only hides and tears down the dialog.
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                setVisible(false);
                dispose();
            }
        });

        LAFButtonbarPanel buttonPanel = new LAFButtonbarPanel(new FormLayout("10px:grow, default, 10px, default, 10px",
                                                                             "5px, default, 5px"));
        buttonPanel.add(applyButton, cell.xy(2, 2));
        buttonPanel.add(cancelButton, cell.xy(4, 2));

        return buttonPanel;
    }

    // Builds the settings column: a select-all box above a scrolling list of one PropertyCheckBox
    // per PropertyInfo. Ticking single properties does not update the select-all box, so its state
    // can differ from the list below it.
    private JPanel initPropertyPanel()
    {
        initCheckbox(toggleAllPropertiesCheckbox);
        toggleAllPropertiesCheckbox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                // setSelected is used instead of a click so each wrapper also repaints its
                // highlight colours.
                boolean selected = toggleAllPropertiesCheckbox.isSelected();
                for (PropertyCheckBox pcheckbox : propertyCheckboxList)
                {
                    pcheckbox.setSelected(selected);
                }
            }
        });

        JPanel selectAllPanel = new JPanel(new FormLayout("10px, left:default:grow, 10px", "2px, default, 2px"));
        selectAllPanel.add(toggleAllPropertiesCheckbox, cell.xy(2, 2));
        selectAllPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, LAFSettings.getWindowBorderColor()));

        // Never null; a securityType with no matching list yields an empty list and so an empty
        // settings column.
        List<PropertyInfo> propertyList = PropertyFactory.getProperties(securityType, sourceView);
        int row = 0;
        // Starts with one 5px row; each property appends a default row and is placed at the new
        // row count, so the first property goes to row 2, the third to row 4, and a final 5px
        // spacer closes the list.
        FormLayout layout = new FormLayout("30px, fill:default:grow, 10px", "5px");
        JPanel checkboxPanel = new JPanel(layout);
        for (PropertyInfo property : propertyList)
        {
            PropertyCheckBox pcheckbox = new PropertyCheckBox(property);
            // The wrapper is kept so isSettingSelected, applyAction and dispose can reach it
            // later.
            propertyCheckboxList.add(pcheckbox);

            layout.appendRow(RowSpec.decode("default"));
            row = layout.getRowCount();
            checkboxPanel.add(pcheckbox.getComponent(), cell.xy(2, row));
        }
        layout.appendRow(RowSpec.decode("5px"));

        // Only vertical scrolling is allowed; long labels widen the column rather than scroll it.
        JScrollPane scrollpane = new JScrollPane(checkboxPanel);
        scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollpane.setBorder(BorderFactory.createEmptyBorder());

        JPanel borderPanel = new JPanel(new BorderLayout());
        borderPanel.setBorder(ViewDefaults.getTitleBorder(null));
        borderPanel.add(selectAllPanel, BorderLayout.NORTH);
        borderPanel.add(scrollpane, BorderLayout.CENTER);

        NLabel headerLabel = new NLabel(SELECT_SETTINGS_HEADER);
        headerLabel.setFontStyle(Font.BOLD, 1);
        JPanel panel = new JPanel(new FormLayout("fill:default:grow", "3px, default, 5px, fill:default:grow, 5px"));
        panel.add(headerLabel, cell.xy(1, 2, "C,C"));
        panel.add(borderPanel, cell.xy(1, 4));
        panel.setName("checkboxPanel.selectProperties");

        return panel;
    }

    // Builds the exchanges column: a select-all box, then one block per non-empty region, each
    // with its own toggle and exchange checkboxes, all in one scroll pane whose preferred size is
    // derived from the checkboxes.
    private JPanel initExchangeListPanel()
    {
        initCheckbox(toggleAllExchangesCheckbox);
        toggleAllExchangesCheckbox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                boolean selected = toggleAllExchangesCheckbox.isSelected();
                for (ExchangeCheckBox excheckbox : exchangeCheckboxList)
                {
                    excheckbox.setSelected(selected);
                }
                // Select-all also sets the three region toggles so they agree with the checkboxes
                // it has just changed.
                toggleAmericasCheckbox.setSelected(selected);
                toggleEMEACheckbox.setSelected(selected);
                toggleAPACCheckbox.setSelected(selected);
            }
        });

        initCheckbox(toggleAmericasCheckbox);
        toggleAmericasCheckbox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                boolean selected = toggleAmericasCheckbox.isSelected();
                for (ExchangeCheckBox excheckbox : exchangeCheckboxList)
                {
                    // Matching is by set ID, so a set listed under two regions has two checkboxes,
                    // and either region toggle selects both of them.
                    if (americaSetIDs.contains(excheckbox.getExchangeSet().getID()))
                    {
                        excheckbox.setSelected(selected);
                    }
                }
            }
        });

        initCheckbox(toggleEMEACheckbox);
        toggleEMEACheckbox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                boolean selected = toggleEMEACheckbox.isSelected();
                for (ExchangeCheckBox excheckbox : exchangeCheckboxList)
                {
                    if (emeaSetIDs.contains(excheckbox.getExchangeSet().getID()))
                    {
                        excheckbox.setSelected(selected);
                    }
                }
            }
        });

        initCheckbox(toggleAPACCheckbox);
        toggleAPACCheckbox.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                boolean selected = toggleAPACCheckbox.isSelected();
                for (ExchangeCheckBox excheckbox : exchangeCheckboxList)
                {
                    if (apacSetIDs.contains(excheckbox.getExchangeSet().getID()))
                    {
                        excheckbox.setSelected(selected);
                    }
                }
            }
        });

        JPanel selectAllPanel = new JPanel(new FormLayout("10px, left:default:grow, 10px", "2px, default, 2px"));
        selectAllPanel.add(toggleAllExchangesCheckbox, cell.xy(2, 2));
        selectAllPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, LAFSettings.getWindowBorderColor()));

        // These calls create every ExchangeCheckBox, appending to exchangeCheckboxList in
        // Americas, EMEA, Asia-Pac order; the sizing loop below depends on them having run.
        JPanel americaPanel = initExchangeRegionPanel(toggleAmericasCheckbox, americaSets, 0);
        JPanel europePanel = initExchangeRegionPanel(toggleEMEACheckbox, emeaSets, 1);
        JPanel asiaPanel = initExchangeRegionPanel(toggleAPACCheckbox, apacSets, 2);

        JPanel regionsPanel = new JPanel(new FormLayout("fill:default:grow", "default, 5px, default, 5px, default"));
        regionsPanel.add(americaPanel, cell.xy(1, 1));
        regionsPanel.add(europePanel, cell.xy(1, 3));
        regionsPanel.add(asiaPanel, cell.xy(1, 5));
        // The font is set before measuring so the preferred sizes read below reflect the dialog
        // font.
        View.changeFontStatic(regionsPanel, LAFSettings.getDialogFont());

        // The scroll area is as wide as the widest exchange checkbox plus 50 and as tall as the
        // tallest one times (count + 8), capped at 30 rows. For example 12 checkboxes of height 20
        // give 20 × 20 = 400px; 40 checkboxes give 48, capped to 30, so 600px and the rest
        // scrolls.
        int maxWidth = 0;
        int maxHeight = 0;
        for (ExchangeCheckBox exchangeCheckbox : exchangeCheckboxList)
        {
            JComponent comp = exchangeCheckbox.getComponent();
            Dimension dim = comp.getPreferredSize();
            if (dim.width > maxWidth)
            {
                maxWidth = dim.width;
            }
            if (dim.height > maxHeight)
            {
                maxHeight = dim.height;
            }
        }
        // A set shown under two regions has two checkboxes and is counted twice here; with no
        // checkboxes both maxima stay 0, giving a 50 by 0 preferred size.
        int count = exchangeCheckboxList.size() + 8;
        if (count > 30)
        {
            count = 30;
        }
        int prefHeight = maxHeight * count;
        int prefWidth = maxWidth + 50;

        JScrollPane scrollpane = new JScrollPane(regionsPanel);
        scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollpane.setBorder(BorderFactory.createEmptyBorder());

        JPanel borderPanel = new JPanel(new BorderLayout());
        borderPanel.setBorder(ViewDefaults.getTitleBorder(null));
        borderPanel.add(selectAllPanel, BorderLayout.NORTH);
        borderPanel.add(scrollpane, BorderLayout.CENTER);
        // The preferred size is set on the bordered panel, so the scroll pane inside takes
        // whatever room remains below the select-all box.
        borderPanel.setPreferredSize(new Dimension(prefWidth, prefHeight));


        NLabel headerLabel = new NLabel(SELECT_EXCHANGES_HEADER);
        headerLabel.setFontStyle(Font.BOLD, 1);
        JPanel panel = new JPanel(new FormLayout("fill:default:grow", "3px, default, 5px, fill:default:grow, 5px"));
        panel.add(headerLabel, cell.xy(1, 2, "C,C"));
        panel.add(borderPanel, cell.xy(1, 4));
        panel.setName("checkboxPanel.selectExchanges");

        return panel;
    }

    // Returns one region block: a header with the region toggle and one ExchangeCheckBox per set.
    // Each new wrapper is also added to the shared exchangeCheckboxList, which is how the toggles,
    // applyAction and dispose find it.
    private JPanel initExchangeRegionPanel(JCheckBox regionCheckbox, List<OrderDefaultSet> regionSets, int regionIndex)
    {
        // An empty region yields a blank panel, so its toggle is never added and its slot in the
        // regions layout collapses to zero height.
        if (regionSets.isEmpty() == true)
        {
            return new JPanel();
        }

        JPanel headerPanel = new JPanel(new FormLayout("10px, left:default:grow, 10px", "2px, default, 2px"));
        headerPanel.add(regionCheckbox, cell.xy(2, 2));
        // The first region only needs a bottom rule under its header; later regions also get a top
        // rule to separate them from the previous block.
        if (regionIndex == 0)
        {
            headerPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, LAFSettings.getWindowBorderColor()));
        }
        else
        {
            headerPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, LAFSettings.getWindowBorderColor()));
        }

        int row = 0;
        // Same row scheme as the property list: a leading 5px row, one default row per exchange at
        // the current row count, and a trailing 5px row.
        FormLayout layout = new FormLayout("30px, fill:default:grow, 10px", "5px");
        JPanel exchangesPanel = new JPanel(layout);
        for (OrderDefaultSet exchangeSet : regionSets)
        {
            ExchangeCheckBox exchangeCheckbox = new ExchangeCheckBox(exchangeSet);
            exchangeCheckboxList.add(exchangeCheckbox);
            JComponent comp = exchangeCheckbox.getComponent();

            layout.appendRow(RowSpec.decode("default"));
            row = layout.getRowCount();
            exchangesPanel.add(comp, cell.xy(2, row));
        }
        layout.appendRow(RowSpec.decode("5px"));

        JPanel regionPanel = new JPanel(new BorderLayout());
        regionPanel.add(headerPanel, BorderLayout.NORTH);
        regionPanel.add(exchangesPanel, BorderLayout.CENTER);

        return regionPanel;
    }

    // True as soon as any property checkbox is ticked; false for an empty list.
    private boolean isSettingSelected()
    {
        for (PropertyCheckBox pcheckbox : propertyCheckboxList)
        {
            if (pcheckbox.isSelected() == true)
            {
                return true;
            }
        }

        return false;
    }

    // True as soon as any exchange checkbox is ticked; false for an empty list.
    private boolean isExchangeSelected()
    {
        for (ExchangeCheckBox excheckbox : exchangeCheckboxList)
        {
            if (excheckbox.isSelected() == true)
            {
                return true;
            }
        }

        return false;
    }

    // Runs in three phases: validate selections, find targets that lack the source destination and
    // confirm, then copy the values. It returns true only when values were copied, which tells the
    // Apply listener to close the dialog.
    private boolean applyAction()
    {
        // Option panes are parented to the window that holds the Apply button, which is this
        // dialog.
        Window parent = SwingUtilities.windowForComponent(applyButton);

        // Settings are checked before exchanges, so with nothing ticked at all only the settings
        // message appears.
        if (isSettingSelected() == false)
        {
            JOptionPane.showMessageDialog(parent, SELECT_SETTINGS_ERROR);
            return false;
        }
        else if (isExchangeSelected() == false)
        {
            JOptionPane.showMessageDialog(parent, SELECT_EXCHANGES_ERROR);
            return false;
        }

        // retrieve the source default-destination
        String destination = sourceDefaultSet.getProperty("oe.default.destination");
        // When no destination-dependent property is ticked, the destination check is skipped
        // entirely and only the plain confirmation is shown.
        boolean destFieldSelected = isDestDependentFieldSelected();

        // check whether destination setting is allowed for any of the destination exchanges
        ArrayList<String> unsupportedDestExchanges = new ArrayList<String>();
        HashSet<String> unsupportedDestFields = new HashSet<String>();

        // First pass: for each selected target, record its name if it cannot take the source
        // destination, and record the labels of the ticked destination-dependent properties that
        // will be skipped for it.
        for (ExchangeCheckBox excheckbox : exchangeCheckboxList)
        {
            if (excheckbox.isSelected() == false)
            {
                continue;
            }

            OrderDefaultSet otherSet = excheckbox.getExchangeSet();
            boolean doDestFields = false;
            if (destFieldSelected == true)
            {
                doDestFields = isDestinationAllowed(destination, otherSet);
            }

            if ((destFieldSelected == true) && (doDestFields == false))
            {
                unsupportedDestExchanges.add(otherSet.getName());

                for (PropertyCheckBox pcheckbox : propertyCheckboxList)
                {
                    String key = pcheckbox.getPropertyKey();
                    if ((pcheckbox.isSelected() == true) && (isDestDependentField(key) == true))
                    {
                        // A HashSet because the same labels are added once per failing exchange;
                        // for example three failing exchanges with the TIF box ticked still give
                        // one TIF entry.
                        unsupportedDestFields.add(pcheckbox.getCheckBoxText());
                    }
                }
            }
        } // end-for (ExchangeCheckBox excheckbox : exchangeCheckboxList)

        boolean confirmed = false;
        // Exactly one dialog is shown: the detailed warning when some targets fail the destination
        // check, otherwise the generic yes/no prompt.
        if ((destFieldSelected == true) && (unsupportedDestExchanges.isEmpty() == false))
        {
            confirmed = confirmUnsupportedDestination(destination, unsupportedDestExchanges, unsupportedDestFields);
        }
        else
        {
            int selection = JOptionPane.showConfirmDialog(parent,
                                                          CONFIRM_PROMPT,
                                                          CONFIRM_TITLE,
                                                          JOptionPane.YES_NO_OPTION);
            if (selection == JOptionPane.YES_OPTION)
            {
                confirmed = true;
            }
        }

        // A "No" answer or a closed prompt leaves every target set unchanged.
        if (confirmed == false)
        {
            return false;
        }

        // Second pass: copy each ticked property from the source to every selected target,
        // skipping destination-dependent keys for targets recorded in the first pass.
        for (ExchangeCheckBox excheckbox : exchangeCheckboxList)
        {
            if (excheckbox.isSelected() == false)
            {
                continue;
            }

            OrderDefaultSet otherSet = excheckbox.getExchangeSet();
            // The lookup is by set name, so any selected set whose name equals a recorded one also
            // skips the destination-dependent keys.
            boolean doDestFields = !unsupportedDestExchanges.contains(otherSet.getName());

            for (PropertyCheckBox pcheckbox : propertyCheckboxList)
            {
                if (pcheckbox.isSelected() == false)
                {
                    continue;
                }

                String key = pcheckbox.getPropertyKey();
                if ((isDestDependentField(key) == true) && (doDestFields == false))
                {
                    continue;
                }

                // A property the source does not hold leaves the target's own value as it is
                // rather than clearing it.
                String value = sourceDefaultSet.getProperty(key, null);
                if (value != null)
                {
                    otherSet.setProperty(key, value);

                    // the static rounding quantity value goes along with the rounding quantity setting
                    if (key.equals("oe.default.rounding.quantity.string") == true)
                    {
                        key = "oe.default.rounding.quantity.static.value";
                        value = sourceDefaultSet.getProperty(key);
                        otherSet.setProperty(key, value);
                    }
                }
            }
        }

        // The new values live in the target OrderDefaultSet objects; nothing here writes them
        // anywhere else.
        return true;
    } // end-applyAction(...)

    // Builds and shows the warning body: the destination, a grid of failing exchange names, the
    // skipped setting labels and a continue question. Returns true only for YES.
    private boolean confirmUnsupportedDestination(String destination,
                                                  ArrayList<String> unsupportedDestExchanges,
                                                  HashSet<String> unsupportedDestFields)
    {
        // now create an array in which to put the exchanges not supporting the destination
        NLabel exchangeLabel = new NLabel(DEST_ERROR_1 + destination + DEST_ERROR_2);
        exchangeLabel.setFontBold();
        FormLayout exchangeLayout = new FormLayout();
        JPanel exchangePanel = new JPanel(exchangeLayout);
        // At most 20 names per column. For 45 names: columns = (45 + 19) / 20 = 3 and rows = (45 +
        // 2) / 3 = 15. For 25 names: 2 columns of 13 rows, the second holding 12.
        int columns = (unsupportedDestExchanges.size() + 19) / 20;    // at most 20 rows per column
        int rows = (unsupportedDestExchanges.size() + columns - 1) / columns;
        // Each column is a 15dlu indent followed by a name column of default width capped at
        // 120dlu.
        for (int column = 0; column < columns; column++)
        {
            exchangeLayout.appendColumn(ColumnSpec.decode("15dlu"));
            exchangeLayout.appendColumn(ColumnSpec.decode("[default,120dlu]"));
            exchangeLayout.addGroupedColumn(exchangeLayout.getColumnCount());
        }
        for (int row = 0; row < rows; row++)
        {
            exchangeLayout.appendRow(RowSpec.decode("default"));
        }
        int index = 0;
        // Fills column by column; a name sits in even layout columns 2, 4, 6…, and the index check
        // leaves trailing cells of the last column empty.
        for (int column = 0; column < columns; column++)
        {
            int layoutColumn = ((column + 1) * 2);
            for (int row = 0; row < rows; row++)
            {
                int layoutRow = (row + 1);
                if (index < unsupportedDestExchanges.size())
                {
                    String exchange = unsupportedDestExchanges.get(index);
                    exchangePanel.add(new JLabel(exchange), cell.xy(layoutColumn, layoutRow));
                }
                index++;
            }
        }

        NLabel fieldLabel = new NLabel(DEST_ERROR_FIELDS);
        fieldLabel.setFontBold();
        FormLayout fieldLayout = new FormLayout("15dlu, default");
        JPanel fieldPanel = new JPanel(fieldLayout);
        // HashSet iteration order is unspecified, so the skipped labels may appear in any order.
        for (String field : unsupportedDestFields)
        {
            fieldLayout.appendRow(RowSpec.decode("default"));
            int row = fieldLayout.getRowCount();
            fieldPanel.add(new JLabel(field), cell.xy(2, row));
        }

        NLabel continueLabel = new NLabel(DEST_ERROR_CONTINUE);
        continueLabel.setFontBold();

        // Fixed rows: 10px margin, destination heading, exchange grid, 20px gap, field heading,
        // field list, 20px gap, continue question, bottom margin.
        JPanel mainPanel = new JPanel(new FormLayout("10px, fill:default:grow, 40px", "10px, default, 10px, default, 20px, default, 10px, default, 20px, default, 20px"));
        mainPanel.add(exchangeLabel, cell.xy(2, 2));
        mainPanel.add(exchangePanel, cell.xy(2, 4));
        mainPanel.add(fieldLabel, cell.xy(2, 6));
        mainPanel.add(fieldPanel, cell.xy(2, 8));
        mainPanel.add(continueLabel, cell.xy(2, 10));

        View.changeFontStatic(mainPanel, LAFSettings.getDialogFont());

        Window parent = SwingUtilities.windowForComponent(applyButton);
        int selection = JOptionPane.showConfirmDialog(parent, mainPanel, WARNING, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (selection == JOptionPane.YES_OPTION)
        {
            return true;
        }

        return false;
    } // end-confirmUnsupportedDestination(...)

    // True when any ticked property has a destination-dependent key; this decides whether
    // applyAction runs the destination check at all.
    private boolean isDestDependentFieldSelected()
    {
        for (PropertyCheckBox pcheckbox : propertyCheckboxList)
        {
            String key = pcheckbox.getPropertyKey();
            if ((isDestDependentField(key) == true) && (pcheckbox.isSelected() == true))
            {
                return true;
            }
        }

        return false;
    }

    // The four keys whose values depend on the chosen destination. Matching is by reference (==),
    // which holds for the keys built in PropertyFactory because identical string literals are
    // interned by the language.
    private boolean isDestDependentField(String key)
    {
        return ((key == "oe.default.destination") ||
                (key == "oe.default.exdest") ||
                (key == "oe.default.instruction") ||
                (key == "oe.default.tif"));
    }


    // Shared styling for every checkbox in the dialog: a 10px icon-to-text gap and thin margins.
    private static void initCheckbox(JCheckBox checkbox)
    {
        checkbox.setIconTextGap(10);
        NSwingUtils.setMargin(checkbox, new Insets(1, 2, 1, 2));
    }


    // Wraps a checkbox, with an optional component on its right, in a panel that is highlighted
    // while the box is ticked. Subclasses must set their own data before calling initPanel, since
    // initPanel calls getCheckBoxText and getRightComponent, which read that data.
    private abstract class CheckBoxPanel implements ActionListener
    {
        protected JPanel panel = null;
        protected JCheckBox checkbox = null;
        /**
         * Foreground the checkbox had before any highlight, restored when it is unticked.
         */
        private Color origFg = null;

        public CheckBoxPanel()
        {
        }

        /**
         * Creates the checkbox, registers this wrapper as its action listener and lays it out with
         * the right-hand component if there is one, then applies the initial colours.
         */
        protected void initPanel()
        {
            JComponent rightComp = getRightComponent();
            String text = getCheckBoxText();

            checkbox = new JCheckBox(text);
            checkbox.addActionListener(this);
            initCheckbox(checkbox);

            // Captured before any highlight is applied, so it is the look-and-feel default.
            origFg = checkbox.getForeground();
            // Transparent so the panel's highlight background shows through behind the checkbox.
            checkbox.setOpaque(false);

            if (rightComp != null)
            {
                // A JPanel on the right may be taller than one line, so its row is top-aligned to
                // keep the checkbox on its first line.
                if (rightComp instanceof JPanel)
                {
                    panel = new JPanel(new FormLayout("fill:default:grow, 10dlu, default, 5px", "top:default"));
                }
                else
                {
                    panel = new JPanel(new FormLayout("fill:default:grow, 10dlu, default, 5px", "default"));
                }

                panel.add(checkbox, cell.xy(1, 1));
                panel.add(rightComp, cell.xy(3, 1));
            }
            else
            {
                panel = new JPanel(new FormLayout("fill:default:grow, 5px", "default"));
                panel.add(checkbox, cell.xy(1, 1));
            }

            // Sets colours to match the initial unticked state.
            updateColors();
        }

        protected abstract String getCheckBoxText();

        protected JComponent getRightComponent()
        {
            return null;
        }

        /**
         * After this, getComponent returns null and setSelected or isSelected would fail, so it
         * must be the last call on a wrapper.
         */
        public void dispose()
        {
            if (checkbox != null)
            {
                checkbox.removeActionListener(this);
            }
            panel = null;
            checkbox = null;
            origFg = null;
        }

        public JComponent getComponent()
        {
            return panel;
        }

        /**
         * Setting the state in code fires no ActionEvent, so the colours are updated here
         * directly.
         */
        public void setSelected(boolean b)
        {
            checkbox.setSelected(b);
            updateColors();
        }

        public boolean isSelected()
        {
            return checkbox.isSelected();
        }

	    /**
	     * Ticked: selection colours on the checkbox, on every JLabel in the panel and on the now
	     * opaque panel. Unticked: the original checkbox colour, the label colour and a transparent
	     * panel.
	     */
	    private void updateColors()
	    {
		    if (checkbox.isSelected() == true)
		    {
			    checkbox.setForeground(LAFSettings.getSelectedTextFgColor());
			    updateLabelColorsTraverse(panel, true);
			    panel.setBackground(LAFSettings.getSelectedTextBgColor());
			    panel.setOpaque(true);
		    }
		    else
		    {
			    if (origFg != null)
			    {
				    checkbox.setForeground(origFg);
			    }

			    updateLabelColorsTraverse(panel, false);
			    panel.setBackground(LAFSettings.getPanelBgColor());
			    panel.setOpaque(false);
		    }
	    }

	    /**
	     * Recurses only into JPanels, so labels inside other container types keep their colours;
	     * the checkbox itself is not a JLabel and is coloured by updateColors instead.
	     */
	    private void updateLabelColorsTraverse(Component c, boolean isSelected)
	    {
		    if (c == null)
		    {
			    return;
		    }

            if (c instanceof JLabel)
		    {
			    if (isSelected)
			    {
					c.setForeground(LAFSettings.getSelectedTextFgColor());
			    }
			    else
			    {
				    c.setForeground(LAFSettings.getLabelFgColor());
			    }
		    }
		    else if (c instanceof JPanel)
		    {
			    Component[] components = (((Container)c).getComponents());
			    for (int i = 0; i < components.length; i++)
			    {
				    updateLabelColorsTraverse(components[i], isSelected);
			    }
		    }
	    }


            // ActionListener
        public void actionPerformed(ActionEvent e)
        {
            // Reached when the user clicks the checkbox; recolours the row to match its new state.
            updateColors();
        }
    }


    // Exchange row labelled with the target set's name and nothing on its right.
    private final class ExchangeCheckBox extends CheckBoxPanel
    {
        private OrderDefaultSet exchangeSet = null;

        public ExchangeCheckBox(OrderDefaultSet oSet)
        {
            super();
            exchangeSet = oSet;
            // Runs after exchangeSet is assigned, because getCheckBoxText reads it.
            initPanel();
        }

        public void dispose()
        {
            super.dispose();
            exchangeSet = null;
        }

        /**
         * Used by the region toggles to match set IDs and by applyAction as the target to write
         * into.
         */
        public OrderDefaultSet getExchangeSet()
        {
            return exchangeSet;
        }

        protected String getCheckBoxText()
        {
            return exchangeSet.getName();
        }

        protected JComponent getRightComponent()
        {
            return null;
        }
    }


    // Property row labelled with the property label and showing the source set's current value on
    // its right.
    private final class PropertyCheckBox extends CheckBoxPanel
    {
        private PropertyInfo property = null;

        public PropertyCheckBox(PropertyInfo p)
        {
            super();
            property = p;
            // initPanel must run before setName, because it is what creates the checkbox.
            initPanel();
            checkbox.setName(p.getFieldName());
        }

        public void dispose()
        {
            super.dispose();
            if (property != null)
            {
                property.dispose();
            }
            property = null;
        }

        public String getPropertyKey()
        {
            return property.getKey();
        }

        protected String getCheckBoxText()
        {
            return property.getLabel();
        }

        /**
         * Shows the source's value in readable form. A missing value shows as empty text, a
         * sub-account shows its display name when it can be found, and the rounding keys show
         * their display strings; for the static rounding choice the static amount is appended, for
         * example "<choice text>: 100".
         */
        protected JComponent getRightComponent()
        {
            String value = null;
            if (sourceDefaultSet != null)
            {
                String key = property.getKey();
                value = sourceDefaultSet.getProperty(key, null);
                if (value == null)
                {
                    value = "";    //NOLOC 
                }

                if ("oe.default.subAccount".equals(key))
                {
                    // When no sub-account matches the stored name, the raw stored name is shown.
                    SubAccount subAccount = OESubAccountsData.getSubAccountByName(value);
                    if (subAccount != null)
                    {
                        value = subAccount.getDisplayName(true);
                    }
                }
                else if ("oe.default.rounding.behavior".equals(key))
                {
                    value = OrderDefaultSet.getDisplayStringFromStringTag(value);
                }
                else if ("oe.default.rounding.quantity.string".equals(key))
                {
                    if ("oe.default.rounding.quantity.static.string".equals(value))
                    {
                        value = OrderDefaultSet.getDisplayStringFromStringTag(value);
                        value = value + ": " + sourceDefaultSet.getProperty("oe.default.rounding.quantity.static.value");
                    }
                    else
                    {
                        value = OrderDefaultSet.getDisplayStringFromStringTag(value);
                    }
                }
            } // end-if (sourceDefaultSet != null)

            // Also covers a null source set and a display lookup that yields null, so JLabel
            // always gets non-null text.
            if (value == null)
            {
                value = "";
            }

            return new JLabel(value);
        }
    }

    // Builds the PropertyInfo lists for each kind of view. Each entry pairs a stored property key
    // with a label and a component name, and list order is the display order of the settings
    // column.
    private static final class PropertyFactory
    {
        private static final String FIELD_SIZE = "field.size";
        private static final String FIELD_DISPLAY_SIZE = "field.display.size";
        private static final String FIELD_DISC_OFFSET = "field.disc.offset";
        private static final String FIELD_ORDER_TYPE = "field.order.type";
        private static final String FIELD_PART = "field.part";
        private static final String FIELD_POSITION = "field.position";
        private static final String FIELD_EQUITY = "field.equity";
        private static final String FIELD_DESTINATION = "field.destination";
        private static final String FIELD_EXDEST = "field.exdest";
        private static final String FIELD_INSTRUCTION = "field.instruction";
        private static final String FIELD_TIF = "field.tif";
        private static final String FIELD_TARGET_TIF = "field.target.tif";
        private static final String FIELD_ACCOUNTS = "field.accounts";
        private static final String FIELD_ACCOUNT_TYPE = "field.account.type";
        private static final String FIELD_END_TIME_OFFSET = "field.end.time.offset";
        private static final String FIELD_REF_ID = "field.ref.id";
        private static final String FIELD_CLOSED_DESTINATION = "field.closed.destination";
        private static final String FIELD_SPECIAL_HANDLING = "field.special.handling";
        private static final String FIELD_DEC_INC = "field.dec.inc";
        private static final String FIELD_TICK_MULTIPLIER = "field.tick.multiplier";
        private static final String FIELD_DECIMAL_PLACES = "field.decimal.places";
        private static final String FIELD_INCREMENT_SIZE = "field.increment.size";
        private static final String FIELD_SIZE_INCREMENT_MULTIPLIER = "field.size.increment.multiplier";
        private static final String FIELD_DECIMAL_PRECISION = "field.decimal.precision";
        private static final String FIELD_SETTLE_TYPE = "field.settle.type";
        private static final String FIELD_SUB_ACCOUNT = "field.subAccount";
        private static final String FIELD_SUB_ACCOUNT_MEMO = "field.subAccount.memo";
        private static final String FIELD_MEMO = "field.memo";
        private static final String FIELD_USE_RATIOS = "field.useRatios";

        /**
         * These join to "rounding.behavior.rb" and "rounding.qty.rb" and are used only as
         * component names.
         */
        private static final String FIELD_ROUNDING_BEHAVIOR = "rounding.behavior" + ".rb";
        private static final String FIELD_ROUNDING_QUANTITY = "rounding" + "." + "qty" + ".rb";

        /**
         * A SpreadsOrderDefaultSetView always gets the spreads list whatever securityType is;
         * otherwise values 1 to 4 each pick one list and any other value gets an empty list.
         */
        public static List<PropertyInfo> getProperties(int securityType, OrderDefaultSetView view)
        {
            List<PropertyInfo> propertyList = null;

            if (view instanceof SpreadsOrderDefaultSetView)
            {
                propertyList = getSpreadsProperties();
            }
            else if (securityType == 2)
            {
                propertyList = getEquityOptionProperties();
            }
            else if (securityType == 4)
            {
                propertyList = getFutureOptionProperties();
            }
            else if (securityType == 1)
            {
                propertyList = getFutureProperties();
            }
            else if (securityType == 3)
            {
                propertyList = getEquityProperties();
            }

            if (propertyList == null)
            {
                propertyList = new ArrayList<PropertyInfo>();
            }

            return propertyList;
        }

        /**
         * The widest list: size and display fields, routing keys including all four
         * destination-dependent ones, account, adjustment, rounding and settlement keys.
         */
        public static List<PropertyInfo> getEquityProperties()
        {
            List<PropertyInfo> propList = new ArrayList<PropertyInfo>();
            propList.add(new PropertyInfo("oe.default.initialSize", OrderEntryStrings.SIZE_STRING, FIELD_SIZE));
            propList.add(new PropertyInfo("oe.default.displaySize",
                                          OrderEntryStrings.DISPLAY_SIZE_STRING,
                                          FIELD_DISPLAY_SIZE));
            propList.add(new PropertyInfo("oe.default.discretionary.offset",
                                          OrderEntryStrings.DISC_OFFSET_STRING,
                                          FIELD_DISC_OFFSET));
            propList.add(new PropertyInfo("oe.default.orderType",
                                          OrderEntryStrings.ORDER_STRING,
                                          FIELD_ORDER_TYPE));
            propList.add(new PropertyInfo("oe.default.part",
                                          OrderEntryStrings.PART_TITLE_STRING,
                                          FIELD_PART));

            propList.add(new PropertyInfo("oe.default.destination",
                                          OrderEntryStrings.DEST_STRING,
                                          FIELD_DESTINATION));
            propList.add(new PropertyInfo("oe.default.exdest",
                                          OrderEntryStrings.EXDEST_STRING,
                                          FIELD_EXDEST));

            propList.add(new PropertyInfo("oe.default.instruction",
                                          OrderEntryStrings.INSTRUCTION_STRING,
                                          FIELD_INSTRUCTION));
            propList.add(new PropertyInfo("oe.default.tif",
                                          OrderEntryStrings.TIF_STRING,
                                          FIELD_TIF));
            propList.add(new PropertyInfo("oe.default.target.tif",
                                          OrderEntryStrings.TARGET_TIF_STRING,
                                          FIELD_TARGET_TIF));
            // The stored key is used exactly as written here, both for reading the source and for
            // writing the targets.
            propList.add(new PropertyInfo("oe.default.special.hadling",
                                          OrderEntryStrings.SPECIAL_HANDLING_STRING,
                                          FIELD_SPECIAL_HANDLING));

            propList.add(new PropertyInfo("oe.default.accountType",
                                          OrderEntryStrings.LABEL_ATYPE,
                                          FIELD_ACCOUNT_TYPE));
            propList.add(new PropertyInfo("oe.account.name",
                                          OrderEntryStrings.ACCOUNT_STRING,
                                          FIELD_ACCOUNTS));

            propList.add(new PropertyInfo("oe.default.end.time.offset",
                                          OrderEntryStrings.END_TIME_OFFSET_STRING,
                                          FIELD_END_TIME_OFFSET));
            // The only entry whose label is a literal rather than a shared string constant; the
            // same literal appears in every list.
            propList.add(new PropertyInfo("oe.default.ref.id", "Ref. ID", FIELD_REF_ID));

            propList.add(new PropertyInfo("oe.default.close.positions.destination",
                                          OrderEntryStrings.CLOSE_POS_DEST_STRING,
                                          FIELD_CLOSED_DESTINATION));

            propList.add(new PropertyInfo("oe.default.decimal.adjust",
                                          OrderEntryStrings.DECIMAL_ADJUST_STRING,
                                          FIELD_DEC_INC));


            propList.add(new PropertyInfo("oe.default.tick.multiplier",
                                          OrderEntryStrings.LABEL_TICK_MULTIPLIER,
                                          FIELD_TICK_MULTIPLIER));
            propList.add(new PropertyInfo("oe.default.decimal.places",
                                          OrderEntryStrings.PRICE_ROUND_DECIMAL_ABBR,
                                          FIELD_DECIMAL_PLACES));
            propList.add(new PropertyInfo("oe.default.size",
                                          OrderEntryStrings.SIZE_ADJUST_STRING,
                                          FIELD_INCREMENT_SIZE));
            propList.add(new PropertyInfo("oe.default.size.increment.multiplier",
                                          OrderEntryStrings.SIZE_INCREMENT_MULTIPLIER,
                                          FIELD_SIZE_INCREMENT_MULTIPLIER));
            propList.add(new PropertyInfo("oe.default.decimal.precision",
                                          OrderEntryStrings.DECIMAL_PRECISION,
                                          FIELD_DECIMAL_PRECISION));
            propList.add(new PropertyInfo("oe.default.rounding.behavior",
                                          OrderEntryStrings.ROUNDING_BEHAVIOR_STRING, FIELD_ROUNDING_BEHAVIOR));
            propList.add(new PropertyInfo("oe.default.rounding.quantity.string",
                                          OrderEntryStrings.ROUNDING_QUANTITY_STRING, FIELD_ROUNDING_QUANTITY));
            propList.add(new PropertyInfo("oe.default.settle.type",
                                          OrderEntryStrings.SETTLEMENT_TYPE,
                                          FIELD_SETTLE_TYPE));

            return propList;
        }

        /**
         * Unlike the equity list this one has no display size, discretionary offset, instruction,
         * special handling, account type or settlement entries, and adds the two option position
         * keys.
         */
        public static List<PropertyInfo> getEquityOptionProperties()
        {
            List<PropertyInfo> propList = new ArrayList<PropertyInfo>();

            propList.add(new PropertyInfo("oe.default.initialSize", OrderEntryStrings.SIZE_STRING, FIELD_SIZE));
            propList.add(new PropertyInfo("oe.default.orderType",
                                          OrderEntryStrings.ORDER_STRING,
                                          FIELD_ORDER_TYPE));
            propList.add(new PropertyInfo("oe.default.part",
                                          OrderEntryStrings.PART_TITLE_STRING,
                                          FIELD_PART));

            propList.add(new PropertyInfo("oe.default.destination",
                                          OrderEntryStrings.DEST_STRING,
                                          FIELD_DESTINATION));
            propList.add(new PropertyInfo("oe.default.exdest",
                                          OrderEntryStrings.EXDEST_STRING,
                                          FIELD_EXDEST));

            propList.add(new PropertyInfo("oe.default.tif",
                                          OrderEntryStrings.TIF_STRING,
                                          FIELD_TIF));
            propList.add(new PropertyInfo("oe.default.target.tif",
                                          OrderEntryStrings.TARGET_TIF_STRING,
                                          FIELD_TARGET_TIF));

            propList.add(new PropertyInfo("oe.default.option.position",
                                          OptionsStrings.POSITION_LABEL,
                                          FIELD_POSITION));
            propList.add(new PropertyInfo("oe.default.option.position.equity",
                                          OptionsStrings.EQUITY_POS_LABEL,
                                          FIELD_EQUITY));
            propList.add(new PropertyInfo("oe.account.name",
                                          OrderEntryStrings.ACCOUNT_STRING,
                                          FIELD_ACCOUNTS));

            propList.add(new PropertyInfo("oe.default.end.time.offset",
                                          OrderEntryStrings.END_TIME_OFFSET_STRING,
                                          FIELD_END_TIME_OFFSET));
            propList.add(new PropertyInfo("oe.default.ref.id", "Ref. ID", FIELD_REF_ID));

            propList.add(new PropertyInfo("oe.default.close.positions.destination",
                                          OrderEntryStrings.CLOSE_POS_DEST_STRING,
                                          FIELD_CLOSED_DESTINATION));

            propList.add(new PropertyInfo("oe.default.decimal.adjust",
                                          OrderEntryStrings.DECIMAL_ADJUST_STRING,
                                          FIELD_DEC_INC));


            propList.add(new PropertyInfo("oe.default.tick.multiplier",
                                          OrderEntryStrings.LABEL_TICK_MULTIPLIER,
                                          FIELD_TICK_MULTIPLIER));
            propList.add(new PropertyInfo("oe.default.decimal.places",
                                          OrderEntryStrings.PRICE_ROUND_DECIMAL_ABBR,
                                          FIELD_DECIMAL_PLACES));
            propList.add(new PropertyInfo("oe.default.size",
                                          OrderEntryStrings.SIZE_ADJUST_STRING,
                                          FIELD_INCREMENT_SIZE));
            propList.add(new PropertyInfo("oe.default.size.increment.multiplier",
                                          OrderEntryStrings.SIZE_INCREMENT_MULTIPLIER,
                                          FIELD_SIZE_INCREMENT_MULTIPLIER));
            propList.add(new PropertyInfo("oe.default.decimal.precision",
                                          OrderEntryStrings.DECIMAL_PRECISION,
                                          FIELD_DECIMAL_PRECISION));
            propList.add(new PropertyInfo("oe.default.rounding.behavior",
                                          OrderEntryStrings.ROUNDING_BEHAVIOR_STRING,
                                          FIELD_ROUNDING_BEHAVIOR));
            propList.add(new PropertyInfo("oe.default.rounding.quantity.string",
                                          OrderEntryStrings.ROUNDING_QUANTITY_STRING,
                                          FIELD_ROUNDING_QUANTITY));

            return propList;
        }

        /**
         * Like the equity list minus special handling and settlement type, plus a memo entry whose
         * label and field name depend on whether sub-accounts are enabled.
         */
        public static List<PropertyInfo> getFutureProperties()
        {
            List<PropertyInfo> propList = new ArrayList<PropertyInfo>();

            propList.add(new PropertyInfo("oe.default.initialSize", OrderEntryStrings.SIZE_STRING, FIELD_SIZE));
            propList.add(new PropertyInfo("oe.default.displaySize",
                                          OrderEntryStrings.DISPLAY_SIZE_STRING,
                                          FIELD_DISPLAY_SIZE));
            propList.add(new PropertyInfo("oe.default.discretionary.offset",
                                          OrderEntryStrings.DISC_OFFSET_STRING,
                                          FIELD_DISC_OFFSET));
            propList.add(new PropertyInfo("oe.default.orderType",
                                          OrderEntryStrings.ORDER_STRING,
                                          FIELD_ORDER_TYPE));
            propList.add(new PropertyInfo("oe.default.part",
                                          OrderEntryStrings.PART_TITLE_STRING,
                                          FIELD_PART));

            propList.add(new PropertyInfo("oe.default.destination",
                                          OrderEntryStrings.DEST_STRING,
                                          FIELD_DESTINATION));
            propList.add(new PropertyInfo("oe.default.exdest",
                                          OrderEntryStrings.EXDEST_STRING,
                                          FIELD_EXDEST));

            propList.add(new PropertyInfo("oe.default.instruction",
                                          OrderEntryStrings.INSTRUCTION_STRING,
                                          FIELD_INSTRUCTION));
            propList.add(new PropertyInfo("oe.default.tif",
                                          OrderEntryStrings.TIF_STRING,
                                          FIELD_TIF));
            propList.add(new PropertyInfo("oe.default.target.tif",
                                          OrderEntryStrings.TARGET_TIF_STRING,
                                          FIELD_TARGET_TIF));


            propList.add(new PropertyInfo("oe.default.accountType",
                                          OrderEntryStrings.LABEL_ATYPE,
                                          FIELD_ACCOUNT_TYPE));
            propList.add(new PropertyInfo("oe.account.name",
                                          OrderEntryStrings.ACCOUNT_STRING,
                                          FIELD_ACCOUNTS));

            propList.add(new PropertyInfo("oe.default.end.time.offset",
                                          OrderEntryStrings.END_TIME_OFFSET_STRING,
                                          FIELD_END_TIME_OFFSET));
            propList.add(new PropertyInfo("oe.default.ref.id", "Ref. ID", FIELD_REF_ID));
            // Both branches store under the same memo key; only the label and component name
            // differ, and the sub-account key is offered only when the feature is on.
            if (OESubAccountsData.isFeatureEnabled())
            {
                propList.add(new PropertyInfo("oe.default.subAccount",
                                              OrderEntryStrings.LABEL_SUB_ACCOUNT,
                                              FIELD_SUB_ACCOUNT));

                propList.add(new PropertyInfo("oe.default.memo",
                                              OrderEntryStrings.LABEL_SUB_ACCOUNT_MEMO,
                                              FIELD_SUB_ACCOUNT_MEMO));
            }
            else
            {
                propList.add(new PropertyInfo("oe.default.memo", OrderEntryStrings.LABEL_MEMO, FIELD_MEMO));
            }

            propList.add(new PropertyInfo("oe.default.close.positions.destination",
                                          OrderEntryStrings.CLOSE_POS_DEST_STRING,
                                          FIELD_CLOSED_DESTINATION));

            propList.add(new PropertyInfo("oe.default.decimal.adjust",
                                          OrderEntryStrings.DECIMAL_ADJUST_STRING,
                                          FIELD_DEC_INC));

            propList.add(new PropertyInfo("oe.default.tick.multiplier",
                                          OrderEntryStrings.LABEL_TICK_MULTIPLIER,
                                          FIELD_TICK_MULTIPLIER));
            propList.add(new PropertyInfo("oe.default.decimal.places",
                                          OrderEntryStrings.PRICE_ROUND_DECIMAL_ABBR,
                                          FIELD_DECIMAL_PLACES));
            propList.add(new PropertyInfo("oe.default.size",
                                          OrderEntryStrings.SIZE_ADJUST_STRING,
                                          FIELD_INCREMENT_SIZE));
            propList.add(new PropertyInfo("oe.default.size.increment.multiplier",
                                          OrderEntryStrings.SIZE_INCREMENT_MULTIPLIER,
                                          FIELD_SIZE_INCREMENT_MULTIPLIER));
            propList.add(new PropertyInfo("oe.default.decimal.precision",
                                          OrderEntryStrings.DECIMAL_PRECISION,
                                          FIELD_DECIMAL_PRECISION));
            propList.add(new PropertyInfo("oe.default.rounding.behavior",
                                          OrderEntryStrings.ROUNDING_BEHAVIOR_STRING, FIELD_ROUNDING_BEHAVIOR));
            propList.add(new PropertyInfo("oe.default.rounding.quantity.string",
                                          OrderEntryStrings.ROUNDING_QUANTITY_STRING, FIELD_ROUNDING_QUANTITY));

            return propList;
        }

        /**
         * The equity option list plus the sub-account and memo entries chosen the same way as for
         * futures.
         */
        public static List<PropertyInfo> getFutureOptionProperties()
        {
            List<PropertyInfo> propList = new ArrayList<PropertyInfo>();

            propList.add(new PropertyInfo("oe.default.initialSize", OrderEntryStrings.SIZE_STRING, FIELD_SIZE));
            propList.add(new PropertyInfo("oe.default.orderType",
                                          OrderEntryStrings.ORDER_STRING,
                                          FIELD_ORDER_TYPE));
            propList.add(new PropertyInfo("oe.default.part",
                                          OrderEntryStrings.PART_TITLE_STRING,
                                          FIELD_PART));

            propList.add(new PropertyInfo("oe.default.destination",
                                          OrderEntryStrings.DEST_STRING,
                                          FIELD_DESTINATION));
            propList.add(new PropertyInfo("oe.default.exdest",
                                          OrderEntryStrings.EXDEST_STRING,
                                          FIELD_EXDEST));

            propList.add(new PropertyInfo("oe.default.tif",
                                          OrderEntryStrings.TIF_STRING,
                                          FIELD_TIF));
            propList.add(new PropertyInfo("oe.default.target.tif",
                                          OrderEntryStrings.TARGET_TIF_STRING,
                                          FIELD_TARGET_TIF));


            propList.add(new PropertyInfo("oe.default.option.position",
                                          OptionsStrings.POSITION_LABEL,
                                          FIELD_POSITION));
            propList.add(new PropertyInfo("oe.default.option.position.equity",
                                          OptionsStrings.EQUITY_POS_LABEL,
                                          FIELD_EQUITY));
            propList.add(new PropertyInfo("oe.account.name",
                                          OrderEntryStrings.ACCOUNT_STRING,
                                          FIELD_ACCOUNTS));

            propList.add(new PropertyInfo("oe.default.end.time.offset",
                                          OrderEntryStrings.END_TIME_OFFSET_STRING,
                                          FIELD_END_TIME_OFFSET));
            propList.add(new PropertyInfo("oe.default.ref.id", "Ref. ID", FIELD_REF_ID));
            if (OESubAccountsData.isFeatureEnabled())
            {
                propList.add(new PropertyInfo("oe.default.subAccount",
                                              OrderEntryStrings.LABEL_SUB_ACCOUNT,
                                              FIELD_SUB_ACCOUNT));

                propList.add(new PropertyInfo("oe.default.memo",
                                              OrderEntryStrings.LABEL_SUB_ACCOUNT_MEMO,
                                              FIELD_SUB_ACCOUNT_MEMO));
            }
            else
            {
                propList.add(new PropertyInfo("oe.default.memo", OrderEntryStrings.LABEL_MEMO, FIELD_MEMO));
            }
            propList.add(new PropertyInfo("oe.default.close.positions.destination",
                                          OrderEntryStrings.CLOSE_POS_DEST_STRING,
                                          FIELD_CLOSED_DESTINATION));
            propList.add(new PropertyInfo("oe.default.decimal.adjust",
                                          OrderEntryStrings.DECIMAL_ADJUST_STRING,
                                          FIELD_DEC_INC));

            propList.add(new PropertyInfo("oe.default.tick.multiplier",
                                          OrderEntryStrings.LABEL_TICK_MULTIPLIER,
                                          FIELD_TICK_MULTIPLIER));
            propList.add(new PropertyInfo("oe.default.decimal.places",
                                          OrderEntryStrings.PRICE_ROUND_DECIMAL_ABBR,
                                          FIELD_DECIMAL_PLACES));
            propList.add(new PropertyInfo("oe.default.size",
                                          OrderEntryStrings.SIZE_ADJUST_STRING,
                                          FIELD_INCREMENT_SIZE));
            propList.add(new PropertyInfo("oe.default.size.increment.multiplier",
                                          OrderEntryStrings.SIZE_INCREMENT_MULTIPLIER,
                                          FIELD_SIZE_INCREMENT_MULTIPLIER));
            propList.add(new PropertyInfo("oe.default.decimal.precision",
                                          OrderEntryStrings.DECIMAL_PRECISION,
                                          FIELD_DECIMAL_PRECISION));
            propList.add(new PropertyInfo("oe.default.rounding.behavior",
                                          OrderEntryStrings.ROUNDING_BEHAVIOR_STRING, FIELD_ROUNDING_BEHAVIOR));
            propList.add(new PropertyInfo("oe.default.rounding.quantity.string",
                                          OrderEntryStrings.ROUNDING_QUANTITY_STRING, FIELD_ROUNDING_QUANTITY));
            return propList;
        }

        /**
         * For spreads: no target TIF, instruction or equity position, an extra use-ratio entry,
         * and the tick multiplier key labelled with the base quantity increment string.
         */
        public static List<PropertyInfo> getSpreadsProperties()
        {
            List<PropertyInfo> propList = new ArrayList<PropertyInfo>();

            propList.add(new PropertyInfo("oe.default.initialSize", OrderEntryStrings.SIZE_STRING, FIELD_SIZE));
            propList.add(new PropertyInfo("oe.default.orderType",
                                          OrderEntryStrings.ORDER_STRING,
                                          FIELD_ORDER_TYPE));
            propList.add(new PropertyInfo("oe.default.part",
                                          OrderEntryStrings.PART_TITLE_STRING,
                                          FIELD_PART));

            propList.add(new PropertyInfo("oe.default.destination",
                                          OrderEntryStrings.DEST_STRING,
                                          FIELD_DESTINATION));
            propList.add(new PropertyInfo("oe.default.exdest",
                                          OrderEntryStrings.EXDEST_STRING,
                                          FIELD_EXDEST));
            propList.add(new PropertyInfo("oe.default.tif",
                                          OrderEntryStrings.TIF_STRING,
                                          FIELD_TIF));


            propList.add(new PropertyInfo("oe.default.option.position",
                                          OptionsStrings.POSITION_LABEL,
                                          FIELD_POSITION));
            propList.add(new PropertyInfo("oe.account.name",
                                          OrderEntryStrings.ACCOUNT_STRING,
                                          FIELD_ACCOUNTS));

            propList.add(new PropertyInfo("oe.default.end.time.offset",
                                          OrderEntryStrings.END_TIME_OFFSET_STRING,
                                          FIELD_END_TIME_OFFSET));
            propList.add(new PropertyInfo("oe.default.ref.id", "Ref. ID", FIELD_REF_ID));

            propList.add(new PropertyInfo("oe.default.option.ticket.useRatio",
                                          OrderEntryStrings.SPREADS_USE_RATIOS,
                                          FIELD_USE_RATIOS));

            propList.add(new PropertyInfo("oe.default.decimal.adjust",
                                          OrderEntryStrings.DECIMAL_ADJUST_STRING,
                                          FIELD_DEC_INC));


            propList.add(new PropertyInfo("oe.default.tick.multiplier",
                                          OrderEntryStrings.BASE_QTY_INCREMENT_STRING,
                                          FIELD_TICK_MULTIPLIER));
            propList.add(new PropertyInfo("oe.default.decimal.places",
                                          OrderEntryStrings.PRICE_ROUND_DECIMAL_ABBR,
                                          FIELD_DECIMAL_PLACES));
            propList.add(new PropertyInfo("oe.default.size",
                                          OrderEntryStrings.SIZE_ADJUST_STRING,
                                          FIELD_INCREMENT_SIZE));
            propList.add(new PropertyInfo("oe.default.size.increment.multiplier",
                                          OrderEntryStrings.SIZE_INCREMENT_MULTIPLIER,
                                          FIELD_SIZE_INCREMENT_MULTIPLIER));
            propList.add(new PropertyInfo("oe.default.decimal.precision",
                                          OrderEntryStrings.DECIMAL_PRECISION,
                                          FIELD_DECIMAL_PRECISION));
            propList.add(new PropertyInfo("oe.default.rounding.behavior",
                                          OrderEntryStrings.ROUNDING_BEHAVIOR_STRING, FIELD_ROUNDING_BEHAVIOR));
            propList.add(new PropertyInfo("oe.default.rounding.quantity.string",
                                          OrderEntryStrings.ROUNDING_QUANTITY_STRING, FIELD_ROUNDING_QUANTITY));

            return propList;
        }
    }


    // Holds one property's stored key, checkbox label and component name; dispose clears all
    // three.
    private static final class PropertyInfo
    {
        private String key;
        private String label;
        private String fieldName;

        public PropertyInfo(String k, String l, String name)
        {
            key = k;
            label = l;
            fieldName = name;
        }

        public void dispose() {
            key = null;
            label = null;
            fieldName = null;
        }

        public String getKey()
        {
            return key;
        }

        public String getLabel()
        {
            return label;
        }

        public String getFieldName()
        {
            return fieldName;
        }
    }

    // Null, empty or the NONE string (any case) is allowed for every target. Any other destination
    // must appear, case-sensitively, in the target's allowed set; for example "X" fails if that
    // set holds only "x".
    private boolean isDestinationAllowed(String destination, OrderDefaultSet otherSet)
    {
        boolean destAllowed;
        if ((destination != null) &&
                (destination.length() != 0) &&
                (OrderEntryStrings.NONE_STRING.equalsIgnoreCase(destination) == false))
        {
            destAllowed = false;
            // we check whether the 'other' exchange destination list supports this destination
            HashSet<String> allowedDests = getAllowedDestinations(otherSet);
            if (allowedDests.contains(destination) == true)
            {
                destAllowed = true;
            }
        }
        else // empty destination is valid for all exchanges
        {
            destAllowed = true;
        } // end-if trade-destination valid

        return destAllowed;
    }

    // Collects the destination names offered for a set into a HashSet, skipping null and empty
    // names. The defaults argument is passed as null in both branches.
    @SuppressWarnings("unchecked")
    private HashSet<String> getAllowedDestinations(OrderDefaultSet orderDefaultSet)
    {
        Vector<?> comboList = null;
        OrderEntryDefaults defaults = null;

        // For a spreads view the list does not depend on the target set, so every target is
        // checked against the same destinations; for a common view it comes from the target's ID
        // and securityType.
        if (sourceView instanceof SpreadsOrderDefaultSetView)
        {
            comboList = SpreadsOrderDefaultSetView.getDestinations(defaults);
        }
        else if (sourceView instanceof CommonOrderDefaultSetView)
        {
            comboList = CommonOrderDefaultSetView.getDestinations(orderDefaultSet.getID(), securityType, defaults);
        }

        HashSet<String> returnList = new HashSet<String>();
        for (Object item : comboList)
        {
            // Items may be destination objects, read through getDestination, or anything else,
            // read through toString.
            if (item instanceof OEFieldDestination)
            {
                String name = ((OEFieldDestination) item).getDestination();
                if (name != null && name.length() > 0)
                {
                    returnList.add(name);
                }
            }
            else if (item != null)
            {
                String name = item.toString();
                if (name != null && name.length() > 0)
                {
                    returnList.add(name);
                }
            }
        }

        return returnList;
    }

    // Adds the set to each region list named by its exchange codes, at most once per region. A set
    // with no mapped exchanges joins no region and so gets no checkbox.
    private void initExchangeCodeRegion(OrderDefaultSet orderDefaultSet)
    {
        List<ExchangeCode> list = getOrderSetExchanges(orderDefaultSet);
        if (list == null || list.isEmpty())
        {
            return;
        }

        // A set is added once for each region of its exchange codes. A set whose exchanges span several
        // regions therefore appears under each of those regions, and its checkbox is toggled by
        // any of their region checkboxes, because those match on set ID.
        for (ExchangeCode code : list)
        {
            String region = code.getExchangeRegion();
            // Region names are compared ignoring case against three fixed names; anything else is
            // logged and the code is skipped.
            if ("Americas".equalsIgnoreCase(region))
            {
                // HashSet.add returns false for an ID already present, which keeps a set with
                // several exchanges in one region from being listed twice there.
                if (americaSetIDs.add(orderDefaultSet.getID()))
                {
                    americaSets.add(orderDefaultSet);
                }
            }
            else if ("EMEA".equalsIgnoreCase(region))
            {
                if (emeaSetIDs.add(orderDefaultSet.getID()))
                {
                    emeaSets.add(orderDefaultSet);
                }
            }
            else if ("AsiaPac".equalsIgnoreCase(region))
            {
                if (apacSetIDs.add(orderDefaultSet.getID()))
                {
                    apacSets.add(orderDefaultSet);
                }
            }
            else
            {
			    // An unknown region only logs; the set may still be listed through its other
			    // exchange codes.
			    StringOut.println("Unknown region [" + region + "] for exchange: " +  code.toString());    //NON-NLS
            }
        }
    }

    // Returns null when no SecurityAndExchange is registered for the set's ID;
    // initExchangeCodeRegion treats that the same as an empty list.
    private List<ExchangeCode> getOrderSetExchanges(OrderDefaultSet orderDefaultSet)
    {
        String setID = orderDefaultSet.getID();
        List<ExchangeCode>exchangeCodes = null;
        SecurityAndExchange securityAndExchange = SecuritiesAndExchanges.getSecurityAndExchangeFromSetID(setID);
        if (securityAndExchange != null)
        {
            exchangeCodes = securityAndExchange.getExchanges();
        }

        return exchangeCodes;
    }
}

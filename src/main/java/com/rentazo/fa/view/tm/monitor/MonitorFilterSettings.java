/*
 * Builds a panel of order-status check boxes in two titled groups, outbound and inbound, and
 * converts between their ticked state and a comma-separated string of status IDs. setLayoutFilter
 * decodes such a string and ticks only the listed statuses. getLayoutFilter collects the ticked
 * ones back into a string. Each check box is tied to its status through its action command, which
 * holds the status key name and is resolved through a key-name map built from both status lists.
 * Every box starts ticked, and a selection equal to StatusFilters.ALL_STATUS encodes to an empty
 * string.
 */
package com.rentazo.fa.view.tm.monitor;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderStatus.ORDER_STATUS;
import com.rentazo.fa.data.tm.monitor.StatusFilters;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class MonitorFilterSettings
{
    /**
     * Produces the comma-separated ID list returned by getLayoutFilter.
     */
    private static final Joiner JOIN = Joiner.on(',');
    private final JPanel fPanel;

    private final JPanel outStatusPanel;
    private final JPanel inStatusPanel;

    public MonitorFilterSettings()
    {
        outStatusPanel = createOutStatusPanel();
        inStatusPanel = createInStatusPanel();

        fPanel = new JPanel(new MigLayout());
        // "sgx" puts both group panels in one horizontal size group so they get equal widths, and
        // "wrap" stacks them in separate rows.
        fPanel.add(outStatusPanel, "sgx, wrap");
        fPanel.add(inStatusPanel, "sgx, wrap");
    }

    public JPanel getComponent()
    {
        return fPanel;
    }

    public void setLayoutFilter(final String layoutFilter)
    {
        // A null or blank filter means none is stored, so the method returns without touching the
        // boxes. On a new instance every box then stays ticked.
        if ((null == layoutFilter) || layoutFilter.trim().isEmpty())
        {
            return;
        }

        final Set<Integer> filters = StatusFilters.decodeStatusFilter(layoutFilter);
        updateStatusPanels(filters);
    }

    public String getLayoutFilter()
    {
        return encodeFilter();
    }

    /**
     * Empties all three panels. After this no check boxes remain, so getLayoutFilter would return
     * an empty string. It must therefore run only after the filter has been read.
     */
    public void discard()
    {
        outStatusPanel.removeAll();
        inStatusPanel.removeAll();
        fPanel.removeAll();
    }

    private JPanel createOutStatusPanel()
    {
        // "wrap 3" lays the check boxes out in rows of three.
        final JPanel panel = new JPanel(new MigLayout("wrap 3")); // NON-NLS

        for (final ORDER_STATUS orderStatus : StatusFilters.OUT_STATUS)
        {
            final JCheckBox checkBox = new JCheckBox(orderStatus.getDefaultName());
            // The action command carries the status key name. updateStatusPanels and encodeFilter
            // map it back to the status through createStatusNameKeys.
            checkBox.setActionCommand(orderStatus.getKeyName());
            // Ticked by default, so an unfiltered panel represents every status selected.
            checkBox.setSelected(true);
            panel.add(checkBox, "growx, pushx"); // NON-NLS
        }

        panel.setBorder(ViewDefaults.getTitleBorder(OrderEntryStrings.resourceHandler.getString("label.order.log.status.outbound"), 0, 0)); // NON-NLS
        return panel;
    }

    private JPanel createInStatusPanel()
    {
        final JPanel panel = new JPanel(new MigLayout("wrap 3")); // NON-NLS

        // Same layout as the outbound group, but built from IN_STATUS and given the inbound title.
        for (final ORDER_STATUS orderStatus : StatusFilters.IN_STATUS)
        {
            final JCheckBox checkBox = new JCheckBox(orderStatus.getDefaultName());
            checkBox.setActionCommand(orderStatus.getKeyName());
            checkBox.setSelected(true);
            panel.add(checkBox, "growx, pushx"); // NON-NLS
        }

        panel.setBorder(ViewDefaults.getTitleBorder(OrderEntryStrings.resourceHandler.getString("label.order.log.status.inbound"), 0, 0)); // NON-NLS
        return panel;
    }

    /**
     * A box ends up ticked exactly when its status ID is in filters, so statuses absent from the
     * decoded set are unticked. For example, a set holding the IDs of CANCEL, PENDING and REJECTED
     * leaves only those boxes ticked.
     */
    private void updateStatusPanels(final Set<Integer> filters)
    {
        final Map<String, ORDER_STATUS> nameKeys = createStatusNameKeys();
        final Iterable<JCheckBox> statusComponents = getStatusComponents();

        for (final JCheckBox statusComponent : statusComponents)
        {
            final String actionCommand = statusComponent.getActionCommand();
            if (null == actionCommand)
            {
                // Boxes with no action command, or with one that matches no status, keep their
                // current state.
                continue;
            }

            final ORDER_STATUS orderStatus = nameKeys.get(actionCommand);
            if (null == orderStatus)
            {
                continue;
            }

            final boolean isSelected = filters.contains(orderStatus.getID());
            statusComponent.setSelected(isSelected);
        }
    }

    /**
     * Copies the children of the outbound panel and then the inbound panel into one list when
     * called. The transform maps components that are not check boxes to null, and the notNull
     * filter drops them. Iteration order is therefore outbound boxes first, then inbound.
     */
    private Iterable<JCheckBox> getStatusComponents()
    {
        return FluentIterable.from(ImmutableList.<Component>builder().addAll(Arrays.asList(outStatusPanel.getComponents()))
                .addAll(Arrays.asList(inStatusPanel.getComponents())).build()).transform(new Function<Component, JCheckBox>()
        {
            @Override
            public JCheckBox apply(final Component component)
            {
                if (component instanceof JCheckBox)
                {
                    return (JCheckBox) component;
                }

                return null;
            }
        }).filter(Predicates.notNull());
    }

    /**
     * Collects the IDs of ticked boxes into an insertion-ordered set, so an ID seen twice counts
     * once. Example: with only boxes whose IDs are 3 and 7 ticked, outbound first, the result is
     * "3,7".
     */
    private String encodeFilter()
    {
        final ImmutableSet.Builder<Integer> statusFiltersBuilder = ImmutableSet.builder();

        final Map<String, ORDER_STATUS> statusKeys = createStatusNameKeys();
        final Iterable<JCheckBox> statusComponents = getStatusComponents();

        for (final JCheckBox statusComponent : statusComponents)
        {
            if (!statusComponent.isSelected())
            {
                continue;
            }

            final String actionCommand = statusComponent.getActionCommand();
            if (null == actionCommand)
            {
                continue;
            }

            final ORDER_STATUS orderStatus = statusKeys.get(actionCommand);
            if (null == orderStatus)
            {
                continue;
            }

            statusFiltersBuilder.add(orderStatus.getID());
        }

        final Set<Integer> statusFilters = statusFiltersBuilder.build();
        // A full selection is stored as the empty string, which setLayoutFilter treats as no
        // filter.
        if (statusFilters.equals(StatusFilters.ALL_STATUS))
        {
            return "";
        }

        return JOIN.join(statusFilters);
    }

    /**
     * Key names must be unique across both lists, because ImmutableMap.Builder.build throws
     * IllegalArgumentException on a duplicate key.
     */
    private static Map<String, ORDER_STATUS> createStatusNameKeys()
    {
        final ImmutableMap.Builder<String, ORDER_STATUS> builder = ImmutableMap.builder();

        for (final ORDER_STATUS orderStatus : StatusFilters.OUT_STATUS)
        {
            builder.put(orderStatus.getKeyName(), orderStatus);
        }

        for (final ORDER_STATUS orderStatus : StatusFilters.IN_STATUS)
        {
            builder.put(orderStatus.getKeyName(), orderStatus);
        }

        return builder.build();
    }

    /**
     * Standalone demo that shows the panel, applies a three-status filter, reads it back and
     * prints whether the round trip gives the same string.
     */
    public static void main(final String[] args)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                LookAndFeelUtil.installLafNimbus();

                final MonitorFilterSettings settings = new MonitorFilterSettings();
                final JFrame frame = new JFrame();
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setLayout(new BorderLayout());
                frame.add(settings.getComponent(), BorderLayout.CENTER);
                frame.pack();
                frame.setVisible(true);

                final Set<Integer> testFilters = ImmutableSet.<Integer>builder().add(ORDER_STATUS.CANCEL.getID()).add(ORDER_STATUS.PENDING.getID())
                        .add(ORDER_STATUS.REJECTED.getID()).build();
                // The comparison is between strings, so it prints true only if encodeFilter emits
                // the IDs in the same order as this set.
                final String setFilter = Joiner.on(',').join(testFilters);
                settings.setLayoutFilter(setFilter);
                final String getFilter = settings.getLayoutFilter();
                System.out.println("Filters are equal? " + setFilter.equals(getFilter));

                // An empty string returns early, leaving the three test boxes ticked as before.
                settings.setLayoutFilter("");
            }
        });
    }
}

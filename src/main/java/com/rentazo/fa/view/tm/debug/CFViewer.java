/*
 * Debug panel that lists custom field IDs on the left and shows an expression view for the
 * selected one in the centre. fieldServerListComplete, an EventBus subscriber, rebuilds the list
 * from all known fields, keeping only custom fields with a non-null ID. Selecting an entry
 * replaces the centre view with a new view for that field, and adjustSize then repacks the
 * enclosing window. The main method logs in and shows the panel in a frame.
 */
package com.rentazo.fa.view.tm.debug;

import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.swing.DefaultEventListModel;

import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.Subscribe;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.tm.debug.MarketLogin;
import com.rentazo.fa.data.tm.field.CustomTMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.view.customfields.CustomFieldCreateExpressionView;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Window;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;

public class CFViewer extends JPanel {
    /**
     * Shared placeholder ID for the centre view shown before anything is selected.
     */
    private static CustomFieldID DEFAULT_FIELD = new CustomFieldID();
    private List<CustomFieldID> customFields;
    private final JList<CustomFieldID> fields;
    /**
     * Not final because each new selection replaces this view.
     */
    private CustomFieldCreateExpressionView customView;

    public CFViewer() {
        this.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 10));
        this.setLayout(new BorderLayout());
        this.customView = new CustomFieldCreateExpressionView(DEFAULT_FIELD);
        this.add(customView, BorderLayout.CENTER);
        this.fields = new JList<>(new DefaultEventListModel(GlazedLists.eventList(this.customFields)));

        this.add(new JScrollPane(this.fields), BorderLayout.WEST);
        this.add(this.customView, BorderLayout.CENTER);

        this.fields.addListSelectionListener(e -> updateFieldSelection(e));
    }

    /**
     * Called by a Guava EventBus for Integer events posted on a bus this panel is registered with;
     * the value itself is not used. The list is rebuilt and the model replaced as a whole, and
     * JList.setModel clears the current selection.
     */
    @Subscribe
    public void fieldServerListComplete(Integer fieldEvent) {
        this.customFields = StreamSupport.stream(TMFields.allFields().spliterator(), false)
                .filter(f -> (f instanceof CustomTMField))
                .map(f -> ((CustomTMField)f).getCustomFieldId())
                .filter(Objects::nonNull)
                .collect(Collectors.collectingAndThen(Collectors.<CustomFieldID>toList(), ImmutableList::copyOf));

        this.fields.setModel(new DefaultEventListModel(GlazedLists.eventList(this.customFields)));
        adjustSize();
    }

    private void updateFieldSelection(ListSelectionEvent e) {
        // Skips the intermediate events fired while the selection is still changing, so the view
        // is rebuilt only once per change.
        if (e.getValueIsAdjusting()) return;

        CustomFieldID field = this.fields.getSelectedValue();
        // A null value means nothing is selected, for example after the model was replaced; the
        // current view is then kept.
        if (field != null) {
            remove(customView);
            this.customView = new CustomFieldCreateExpressionView(field);
            this.add(customView, BorderLayout.CENTER);
            adjustSize();
        }
    }

    /**
     * Revalidates the layout, then packs the enclosing window so it fits the new view; if the
     * panel is not yet in a window, only the revalidate happens.
     */
    private void adjustSize()
    {
        this.revalidate();
        Window w = SwingUtilities.windowForComponent(this);
        if (w != null) {
            w.pack();
        }
    }

    /**
     * Sets up logging and logs in from the arguments or a default login before building the UI on
     * the event thread.
     */
    public static void main(String[] args)
    {
        MarketLogin.logConfig("../0.0-View/config/logback.xml");
        MarketLogin.loginOrElse(args, MarketLogin.CLIENT_JUNIT_01_MARKET_LOGIN);
        SwingUtilities.invokeLater(() -> {
            LookAndFeelUtil.installLafNimbus();
            JFrame frame = new JFrame();
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setLayout(new BorderLayout());

            CFViewer viewer = new CFViewer();
            frame.add(viewer, BorderLayout.CENTER);
            frame.revalidate();
            frame.setSize(800, 600);
            frame.setVisible(true);
        });
    }
}

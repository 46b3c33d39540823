/*
 * Swing list of wave ids that turns the user's selection into a WaveTableFilter on an optional
 * details filter provider. It starts a WaveDataProvider actor with itself as listener. The actor
 * calls back addEvent, updateEvent, removeEvent and clear, and each callback hands its change to
 * the sorted event list behind the JList through InvokeSwing.now. setQueryParameters forwards a
 * query to the actor, and dispose shuts the actor down, resets the filter and detaches the list.
 */
package com.rentazo.fa.view.tm.plugin.wave;

import akka.actor.ActorRef;
import akka.actor.Props;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.swing.DefaultEventListModel;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.account.Account;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.tm.filter.DetailsFilterDataProvider;
import com.rentazo.fa.view.tm.filter.WaveTableFilter;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Optional;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class WaveSelectComponent implements WaveDataListener, ListSelectionListener {

    private final JList<WaveComposite> waveList;
    /**
     * A SortedList with no comparator uses natural order, so waves are shown sorted by id through
     * compareTo.
     */
    private final EventList<WaveComposite> waveEventList = new SortedList<>(new BasicEventList<>());
    private final JPanel fPanel;
    /**
     * Not final because dispose empties it; after that, selection changes no longer reach any
     * filter.
     */
    private Optional<DetailsFilterDataProvider> filterDataProvider;
    private final ActorRef waveDataProviderRef;

    public WaveSelectComponent(Optional<DetailsFilterDataProvider> filterDataProvider) {

        waveList = new JList<>(new DefaultEventListModel<>(waveEventList));

        waveList.setOpaque(false);
        waveList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        waveList.addListSelectionListener(this);
        JScrollPane scrollPane = new JScrollPane(waveList);
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());

        fPanel = new JPanel(new BorderLayout());
        fPanel.add(scrollPane, BorderLayout.CENTER);

        this.filterDataProvider = filterDataProvider;

        // actor that feeds wave events back to this component
        waveDataProviderRef = TMSystem.system().actorOf(Props.create(WaveDataProvider.class, this),
                PathId.fromClass(WaveDataProvider.class).toAkkaUniqueId());
    }

    public void dispose() {
        // Shuts down the actor, then gives the filter provider a filter built from an empty wave
        // list.
        waveDataProviderRef.tell(ActorInfo.SHUTDOWN, ActorRef.noSender());
        if (filterDataProvider.isPresent()) {
            filterDataProvider.get().setWaveFilter(new WaveTableFilter(ImmutableList.<WaveComposite>of()));
        }
        filterDataProvider = Optional.empty();
        waveList.removeListSelectionListener(this);
        // Disposing the SortedList detaches it from its source list.
        waveEventList.dispose();
    }


    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (!filterDataProvider.isPresent()) {
            return;
        }

        // Takes every selected wave, since the list allows multiple selection intervals.
        final WaveTableFilter waveTableFilter = createWaveFilter(waveList.getSelectedValuesList());
        filterDataProvider.get().setWaveFilter(waveTableFilter);
    }

    /**
     * An empty selection yields a filter over an empty list; otherwise the selected WaveComposite
     * values are kept in list order.
     */
    private WaveTableFilter createWaveFilter(Iterable<WaveComposite> selectedValues) {

        if (Iterables.isEmpty(selectedValues)) {
            return new WaveTableFilter(ImmutableList.<WaveComposite>of());
        }

        ImmutableList.Builder<WaveComposite> builder = ImmutableList.builder();
        for (Object selectedValue : selectedValues) {
            if (selectedValue instanceof WaveComposite) {
                builder.add((WaveComposite) selectedValue);
            }
        }
        return new WaveTableFilter(builder.build());
    }

    public JPanel getComponent() {
        return fPanel;
    }

    public void setQueryParameters(QueryParameters queryParameters) {
        waveDataProviderRef.tell(queryParameters, ActorRef.noSender());
    }

    @Override
    public void addEvent(final WaveComposite waveComposite) {
        InvokeSwing.now(() -> waveEventList.add(waveComposite));
    }

    @Override
    public void removeEvent(final WaveComposite waveComposite) {
        // Matches by id, so the message-less snapshot sent by doDelete removes the listed wave.
        InvokeSwing.now(() -> waveEventList.remove(waveComposite));
    }

    @Override
    public void updateEvent(final WaveComposite waveComposite) {
        InvokeSwing.now(() -> {
            // indexOf finds the listed wave by id, because equality ignores messages; set swaps in
            // the new snapshot, and a wave not yet listed is ignored.
            int index = waveEventList.indexOf(waveComposite);
            if (index > -1) {
                waveEventList.set(index, waveComposite);
            }
        });
    }

    @Override
    public void clear() {
        InvokeSwing.now(() -> {
            waveEventList.clear();
            fPanel.repaint();
        });
    }

    /**
     * Account list fixed at construction; every List call goes to an immutable copy, so any write
     * through it throws UnsupportedOperationException.
     */
    static class SelectedAccounts extends ForwardingList<Account> {

        private final List<Account> delegate;

        private SelectedAccounts(Iterable<Account> accounts) {
            this.delegate = ImmutableList.copyOf(accounts);
        }

        @Override
        protected List<Account> delegate() {
            return delegate;
        }
    }
}

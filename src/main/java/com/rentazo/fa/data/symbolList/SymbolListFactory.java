package com.rentazo.fa.data.symbolList;

import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPairMgr;
import com.rentazo.fa.event.SymbologyInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Gives the symbol source of a group list whose symbols come from elsewhere in the program: the
 * monitored pairs, or the user defined spreads. Their symbols are named in the program's own
 * symbology.
 */
public final class SymbolListFactory {

    private static final PairsSource PAIRS_SOURCE = new PairsSource();
    private static final GroupSource USER_SPREADS_SOURCE = new GroupSource();

    private SymbolListFactory() {
    }

    /**
     * @return the source of the group's symbols, null for a group whose symbols it holds itself
     */
    public static SymbolListSource getSymbolListSource(GroupList groupList) {
        if (groupList == null) {
            return null;
        }
        if (groupList.isMonitoredPairsGroup()) {
            PAIRS_SOURCE.setGroupList(groupList);
            return PAIRS_SOURCE;
        }
        if (groupList.isUserSpreadsGroup()) {
            USER_SPREADS_SOURCE.setGroupList(groupList);
            return USER_SPREADS_SOURCE;
        }
        return null;
    }

    /** the symbols a group list of one kind builds from its source */
    private static class GroupSource implements SymbolListSource {
        private volatile GroupList groupList;
        protected final List<SymbolListListener> listeners = new CopyOnWriteArrayList<SymbolListListener>();

        void setGroupList(GroupList groupList) {
            this.groupList = groupList;
        }

        @Override
        public String getDefaultSymbologyType() {
            return SymbologyInfo.RENTAZO_SYMBOLOGY;
        }

        @Override
        public void getSymbolList(List<String> symbolList) {
            final GroupList current = groupList;
            if (current != null) {
                symbolList.addAll(current.getSymbolList());
            }
        }

        @Override
        public void addSymbolListListener(SymbolListListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void removeSymbolListListener(SymbolListListener listener) {
            listeners.remove(listener);
        }

        void fireSymbolListChanged() {
            final SymbolListEvent event = new SymbolListEvent(this);
            for (SymbolListListener listener : listeners) {
                listener.handleSymbolListEvent(event);
            }
        }
    }

    /** the monitored pairs; its listeners hear of each pair added, changed or deleted */
    private static final class PairsSource extends GroupSource implements ChangeListener {

        @Override
        public synchronized void addSymbolListListener(SymbolListListener listener) {
            final boolean first = listeners.isEmpty();
            super.addSymbolListListener(listener);
            if (first && !listeners.isEmpty()) {
                MonitoredPairMgr.addChangeListener(this);
            }
        }

        @Override
        public synchronized void removeSymbolListListener(SymbolListListener listener) {
            final boolean had = !listeners.isEmpty();
            super.removeSymbolListListener(listener);
            if (had && listeners.isEmpty()) {
                MonitoredPairMgr.removeChangeListener(this);
            }
        }

        /**
         * Market updates of a pair leave the list as it is.
         */
        @Override
        public void stateChanged(ChangeEvent e) {
            if (e.getSource() instanceof SyntheticSymbolEvent
                    && ((SyntheticSymbolEvent) e.getSource()).getType() == SyntheticSymbolEvent.Type.MKT_UPDATE) {
                return;
            }
            fireSymbolListChanged();
        }
    }
}

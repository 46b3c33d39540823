/*
 * An event that carries order entry messages keyed by string, together with the list of keys that
 * the constructor receives as dirty keys.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.oe.HistoryEvent;

import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ExecutionHistory extends HistoryEvent {
    Map<String, OEMessage> history;
    /**
     * The Vector set here is replaced by the constructor, so after construction this holds the
     * list the caller passed, which may be null.
     */
    List<String> historyHashKeys = new Vector<String>();

    /**
     * Both the map and the list are stored as given, without copying.
     */
    public ExecutionHistory(Map<String, OEMessage> history, List<String> dirtyKeys) {
        setHistory(history);
        setHistoryHashKeys(dirtyKeys);
    }

    public Map<String, OEMessage> getHistory() {
        return history;
    }

    public void setHistory(Map<String, OEMessage> history) {
        this.history = history;
    }

    public List<String> getHistoryHashKeys() {
        return historyHashKeys;
    }

    public void setHistoryHashKeys(List<String> historyHashKeys) {
        this.historyHashKeys = historyHashKeys;
    }

}

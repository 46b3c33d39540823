package com.rentazo.fa.data.trigger;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks an action to finish (send its orders). It carries what the trigger knows, keyed by order
 * field id: the frame it was fired from, the button and its settings, the account, the target...
 */
public class FinishTriggeredEvent {

    /** the component the trigger was fired from */
    private static final int SOURCE_ID = 65466;

    private final Map<Integer, Object> values = new HashMap<Integer, Object>();

    public void put(int id, Object value) {
        values.put(Integer.valueOf(id), value);
    }

    /**
     * @return the value under the id, null when there is none
     */
    public Object get(int id) {
        return values.get(Integer.valueOf(id));
    }

    /**
     * @return the component the trigger was fired from, null when it isn't known
     */
    public Object getSource() {
        return get(SOURCE_ID);
    }
}

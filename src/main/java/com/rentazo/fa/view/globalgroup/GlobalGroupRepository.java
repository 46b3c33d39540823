package com.rentazo.fa.view.globalgroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one place the GlobalGroups live, by group list name, so that every view showing a group
 * shares the one GlobalGroup that works out its symbols.
 */
public enum GlobalGroupRepository {

    INSTANCE;

    private final Map<String, GlobalGroup> globalGroups = new ConcurrentHashMap<>();

    /**
     * The group of that name, or null.
     */
    public GlobalGroup getGlobalGroup(String name) {
        return name == null ? null : globalGroups.get(name);
    }

    /**
     * Keeps globalGroup under name, in place of any group kept there before.
     */
    public void addGlobalGroup(String name, GlobalGroup globalGroup) {
        if (name != null && globalGroup != null) {
            globalGroups.put(name, globalGroup);
        }
    }

    /**
     * A copy of the groups kept.
     */
    public List<GlobalGroup> getGlobalGroups() {
        return new ArrayList<>(globalGroups.values());
    }
}

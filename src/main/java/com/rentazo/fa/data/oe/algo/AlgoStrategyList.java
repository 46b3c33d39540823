package com.rentazo.fa.data.oe.algo;

import com.rentazo.fa.data.SymbolData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The strategies (or instructions) a destination offers for a symbol, in the order they are shown.
 * Strategies are found by name or by display name; a strategy taken with needInitDestination gets
 * this list's destination attached when it has none.
 */
public class AlgoStrategyList implements Iterable<AlgoStrategy> {
    private final String destinationName;
    private final SymbolData symbolData;
    private final List<AlgoStrategy> strategies = new ArrayList<AlgoStrategy>();
    private boolean isInstructions = false;

    public AlgoStrategyList() {
        this(null, null);
    }

    public AlgoStrategyList(String destinationName, SymbolData symbolData) {
        this.destinationName = destinationName;
        this.symbolData = symbolData;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setAlgoStrategyList(List<AlgoStrategy> list) {
        strategies.clear();
        if (list != null) {
            strategies.addAll(list);
        }
    }

    public void setIsInstructions(boolean isInstructions) {
        this.isInstructions = isInstructions;
    }

    public boolean isInstructionList() {
        return isInstructions;
    }

    public boolean isStrategyList() {
        return !isInstructions;
    }

    public void add(AlgoStrategy strategy) {
        strategies.add(strategy);
    }

    public void add(int index, AlgoStrategy strategy) {
        strategies.add(index, strategy);
    }

    /**
     * Adds the strategy at the end unless one of the same name is listed.
     */
    public void addAlgoStrategyIfMissing(AlgoStrategy strategy) {
        if ((strategy != null) && !contains(strategy.getName())) {
            strategies.add(strategy);
        }
    }

    /**
     * Adds the destination's strategy of that name unless it is listed; a name the destination
     * does not know is added as a strategy without parameters.
     */
    public void addAlgoStrategyIfMissing(String strategyName) {
        if ((strategyName != null) && (strategyName.length() > 0) && !contains(strategyName)) {
            AlgoStrategy strategy = null;
            if (destinationName != null) {
                strategy = AlgoStrategyUtil.getAlgoStrategy(destinationName, strategyName);
            }
            if (strategy == null) {
                strategy = new AlgoStrategyEmpty(strategyName);
            }
            strategies.add(strategy);
        }
    }

    public void clear() {
        strategies.clear();
    }

    public int size() {
        return strategies.size();
    }

    public boolean isEmpty() {
        return strategies.isEmpty();
    }

    public AlgoStrategy get(int index) {
        return strategies.get(index);
    }

    /**
     * The index of the first strategy whose name, or else display name, matches ignoring case;
     * -1 when there is none.
     */
    public int indexOf(String nameOrDisplayName) {
        int index = -1;
        if (nameOrDisplayName != null) {
            for (int i = 0; (i < strategies.size()) && (index == -1); i++) {
                if (nameOrDisplayName.equalsIgnoreCase(strategies.get(i).getName())) {
                    index = i;
                }
            }
            for (int i = 0; (i < strategies.size()) && (index == -1); i++) {
                if (nameOrDisplayName.equalsIgnoreCase(strategies.get(i).getDisplayName())) {
                    index = i;
                }
            }
        }
        return index;
    }

    public boolean contains(String nameOrDisplayName) {
        return indexOf(nameOrDisplayName) != -1;
    }

    public AlgoStrategy getAlgoStrategy(String nameOrDisplayName, boolean needInitDestination) {
        int index = indexOf(nameOrDisplayName);
        return (index == -1) ? null : getAlgoStrategy(index, needInitDestination);
    }

    public AlgoStrategy getAlgoStrategy(int index, boolean needInitDestination) {
        AlgoStrategy strategy = null;
        if ((index >= 0) && (index < strategies.size())) {
            strategy = strategies.get(index);
            if (needInitDestination && (strategy != null) && (strategy.getAlgoDestination() == null) && (destinationName != null)) {
                strategy.setAlgoDestination(AlgoStrategyUtil.getAlgoDestination(destinationName, symbolData, false));
            }
        }
        return strategy;
    }

    public List<String> getNameList() {
        List<String> names = new ArrayList<String>();
        for (AlgoStrategy strategy : strategies) {
            names.add(strategy.getName());
        }
        return names;
    }

    public List<String> getDisplayNameList() {
        List<String> names = new ArrayList<String>();
        for (AlgoStrategy strategy : strategies) {
            names.add(strategy.getDisplayName());
        }
        return names;
    }

    public Object[] toArray() {
        return strategies.toArray();
    }

    /**
     * The strategies in display order, as they are held (destinations are not attached).
     * The iterator does not support remove.
     */
    @Override
    public Iterator<AlgoStrategy> iterator() {
        return Collections.unmodifiableList(strategies).iterator();
    }
}

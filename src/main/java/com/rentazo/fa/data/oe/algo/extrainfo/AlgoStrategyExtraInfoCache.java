/*
 * Keeps one list of template strategies per destination, keyed by the upper-cased destination
 * name. The first lookup for a destination reads the server's algo mapping and makes a name-only
 * AlgoStrategyExtraInfo for each distinct algo name listed for it; these templates have no
 * destination and so no parameters. Every public lookup clones templates and gives each clone an
 * AlgoDestination from the caller's field, which builds that clone's own parameter data. Building
 * and clearing run under the instance lock.
 */
package com.rentazo.fa.data.oe.algo.extrainfo;

import com.rentazo.fa.data.oe.OEDestinationExtraInfo;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoMapping;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ExtraInfo strategies of each destination: one per algo the order server's ExtraInfo mapping
 * lists for the destination. Lists are built on first use and kept until clearAlgos, which runs
 * when the destinations are requested again. Callers get copies with the destination set, so
 * they may change and dispose them.
 */
public class AlgoStrategyExtraInfoCache {
	private static final AlgoStrategyExtraInfoCache instance = new AlgoStrategyExtraInfoCache();

	/**
	 * The placeholder algo name the mapping uses to load a destination's algo entries.
	 */
	private static final String DUMMY_TOKEN = "dummyToken";

	/**
	 * Values are the templates; only clones of them leave this class.
	 */
	private final Map<String, List<AlgoStrategyExtraInfo>> strategiesByDestination = new HashMap<String, List<AlgoStrategyExtraInfo>>();

	public static AlgoStrategyExtraInfoCache getInstance() {
		return instance;
	}

	private AlgoStrategyExtraInfoCache() {
	}

	public synchronized void clearAlgos() {
		for (List<AlgoStrategyExtraInfo> strategies : strategiesByDestination.values()) {
			for (AlgoStrategyExtraInfo strategy : strategies) {
				strategy.dispose();
			}
		}
		strategiesByDestination.clear();
	}

	private synchronized List<AlgoStrategyExtraInfo> getCachedStrategies(String destinationName) {
		// Names differing only in case share one entry: "abc" and "ABC" both use key "ABC".
		String key = destinationName.toUpperCase();
		List<AlgoStrategyExtraInfo> strategies = strategiesByDestination.get(key);
		if (strategies == null) {
			strategies = new ArrayList<AlgoStrategyExtraInfo>();
			OEDestinationExtraInfoMapping mapping = OEServerConnection.getOEDestinationExtraInfoMapping();
			// When no mapping is available yet, an empty list is still stored, so the destination
			// shows no strategies until clearAlgos runs.
			if (mapping != null) {
				for (OEDestinationExtraInfo info : mapping.getAlgoMapping().values()) {
					String algoName = info.getExDestination();
					// Several mapping entries can name the same algo for one destination;
					// containsName keeps only the first. Its check is case-sensitive, so "Algo"
					// and "ALGO" would both be added.
					if (destinationName.equalsIgnoreCase(info.getDestination()) && (algoName != null) && (algoName.length() > 0)
							&& !DUMMY_TOKEN.equalsIgnoreCase(algoName) && !OrderEntryStrings.NONE_STRING.equalsIgnoreCase(algoName)
							&& !containsName(strategies, algoName)) {
						strategies.add(new AlgoStrategyExtraInfo(algoName));
					}
				}
			}
			strategiesByDestination.put(key, strategies);
		}
		return strategies;
	}

	private static boolean containsName(List<AlgoStrategyExtraInfo> strategies, String name) {
		for (AlgoStrategy strategy : strategies) {
			if (name.equals(strategy.getName())) {
				return true;
			}
		}
		return false;
	}

	private static AlgoStrategy copyFor(AlgoStrategyExtraInfo strategy, OEFieldDestination destField) {
		// setAlgoDestination on the clone builds its parameter data for destField, leaving the
		// template without a destination.
		AlgoStrategy copy = (AlgoStrategy) strategy.clone();
		copy.setAlgoDestination(new AlgoDestination(destField));
		return copy;
	}

	/**
	 * The destination's ExtraInfo strategies; an empty list when it has none.
	 */
	public List<AlgoStrategy> getAlgoStrategyList(OEFieldDestination destField) {
		List<AlgoStrategy> list = new ArrayList<AlgoStrategy>();
		// A null field or destination name gives an empty list without touching the cache.
		if ((destField != null) && (destField.getDestination() != null)) {
			for (AlgoStrategyExtraInfo strategy : getCachedStrategies(destField.getDestination())) {
				list.add(copyFor(strategy, destField));
			}
		}
		return list;
	}

	public AlgoStrategy getAlgoStrategy(OEFieldDestination destField, String strategyName) {
		AlgoStrategy found = null;
		if ((destField != null) && (destField.getDestination() != null) && (strategyName != null)) {
			for (AlgoStrategyExtraInfo strategy : getCachedStrategies(destField.getDestination())) {
				// Matching is exact and case-sensitive; the first template with the name wins, and
				// the result is null when none matches.
				if (strategyName.equals(strategy.getName())) {
					found = copyFor(strategy, destField);
					break;
				}
			}
		}
		return found;
	}

	public AlgoStrategy getAlgoStrategyByDisplayName(OEFieldDestination destField, String displayName) {
		AlgoStrategy found = null;
		if ((destField != null) && (destField.getDestination() != null) && (displayName != null)) {
			for (AlgoStrategyExtraInfo strategy : getCachedStrategies(destField.getDestination())) {
				if (displayName.equals(strategy.getDisplayName())) {
					found = copyFor(strategy, destField);
					break;
				}
			}
		}
		return found;
	}
}

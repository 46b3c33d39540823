/*
 * Builds and holds the components for a pairs definition: one set of basket controls, plus two
 * legs that each get their own copy of the leg controls. The constructor creates the basket and
 * leg holders, builds components from the definition's control lists, then wires their actions, in
 * that order, so that actions are set up only after every component exists. Components are looked
 * up by parameter name within the basket or a leg. Leg components get ids that carry their leg
 * index, so the two legs don't collide when all ids are merged into one map.
 */
package com.rentazo.fa.view.oe.algo.fixatdl.comp;

import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.rentazo.NPairsT;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.script.PairsScriptEngine;
import com.rentazo.fa.view.oe.algo.fixatdl.FXStrategy;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FXCompPairs {

	private Info basketInfo = null;
	private final ArrayList<Info> legList = new ArrayList<>();

	private NPairsT pairsElement = null;

	private FXStrategy strategy = null;

	/**
	 * Store for the basket or one leg. Its maps are keyed by the JEXL-converted parameter name,
	 * and parameterNameOrderedList follows the control order in the definition.
	 */
	private class Info {
		public final HashMap<String,ParameterT> parameterMap = new HashMap<>();
		public final HashMap<String,FXComponent> parameterComponentMap = new HashMap<>();
		public final List<FXComponent> componentList = new ArrayList<>();
		public final List<ParameterT> parameterList = new ArrayList<>();
		public final List<String> parameterNameOrderedList = new ArrayList<>();  // in xml order

		public final int legIndex;  // 0 based for legs, -1 for the basket

		Info(int legIndex) {
			this.legIndex = legIndex;
		}

		public void initActions() {
			for (FXComponent comp : componentList) {
				comp.initActions();
			}			
		}

		public FXComponent getComponent(String parameterName) {
			return parameterComponentMap.get(parameterName);
		}

		public List<String> getParameterNameOrderedList() {  // list is in XML order
			return parameterNameOrderedList;
		}

		public void dispose() {
			for (FXComponent comp : componentList) {
				comp.dispose();
			}
			componentList.clear();
			parameterList.clear();
			parameterComponentMap.clear();
			parameterMap.clear();
			parameterNameOrderedList.clear();
		}

	}
	public FXCompPairs(FXStrategy parent, NPairsT pairsDef) {
		strategy = parent;
		pairsElement = pairsDef;

		basketInfo = new Info(-1);
		createLegs();
		initComponents();
		initActions();
	}

	private void createLegs() {
		// Exactly two legs are created, indexed 0 and 1; every leg lookup below checks its index
		// against this list's size.
		for (int index=0; index < 2; index++) {
			legList.add(new Info(index));
		}

	}

	public NPairsT getPairsT() {
		return pairsElement;
	}

	public void dispose() {
		basketInfo.dispose();
		for (Info leg : legList) {
			leg.dispose();
		}
		legList.clear();
		pairsElement = null;
		strategy = null;
	}

	public void getPairsComponentMap(Map<String,FXComponent> componentMap, List<String> componentIdList) {
		getPairsComponentMap(basketInfo, componentMap, componentIdList);
		for (int legIndex=0; legIndex < legList.size(); legIndex++) {
			Info legInfo = legList.get(legIndex);
			getPairsComponentMap(legInfo, componentMap, componentIdList);
		}
	}

	/**
	 * Ids are made unique through getLegUniqueId with the holder's leg index, which is -1 for the
	 * basket. A repeated id triggers a warning, its earlier entry is removed from the id list, and
	 * the later component replaces it in the map. The id therefore ends up listed once, at its
	 * latest position.
	 */
	private void getPairsComponentMap(Info basketOrLegInfo, Map<String,FXComponent> componentMap, List<String> componentIdList) {
		for (FXComponent comp : basketOrLegInfo.componentList) {
			String id = comp.getId();
			if (id != null && id.length() > 0) {
				int legIndex = basketOrLegInfo.legIndex;
				String uniqueId = FXAlgoUtil.getLegUniqueId(id, legIndex);
	            if (componentMap.containsKey(uniqueId)) {
	                StringOut.println("Warning! Multiple xml controls have the same id [" + uniqueId + "] - Control ids must be unique within a Strategy");
	                componentIdList.remove(uniqueId);  // remove original
	            }
				
				componentMap.put(uniqueId, comp);
				componentIdList.add(uniqueId);
			}
		}
	}

	public FXComponent getBasketComponent(String parameterName) {
		FXComponent comp = basketInfo.getComponent(parameterName);
		// Falls back to the JEXL-converted name, which is the key that initComps uses when filling
		// the maps.
		if (comp == null) {
			String name = PairsScriptEngine.convertParameterNameToJexl(parameterName);
			comp = basketInfo.getComponent(name);
		}
		return comp;
	}

	public List<String> getBasketParameterNameOrderedList() {
		return basketInfo.getParameterNameOrderedList();
	}

	public List<String> getLegParameterNameOrderedList(int legIndex) {
		if (legIndex >= 0 && legIndex < legList.size()) {
			return legList.get(legIndex).getParameterNameOrderedList();
		} else {
			return null;
		}
	}

	public ParameterT getBasketParameter(String parameterName) {
		return pairsElement.getBasketParameter(parameterName);
	}

	public ParameterT getLegParameter(String parameterName) {
		return pairsElement.getLegParameter(parameterName);
	}

	public Map<String,FXComponent> getParameterComponentMap(int legIndex) {
		if (legIndex >= 0 && legIndex < legList.size()) {
			return legList.get(legIndex).parameterComponentMap;
		} else {
			return null;
		}
	}

	public FXComponent getParameterComponent(int legIndex, String parameterName) {
		FXComponent comp = null;
		if (legIndex >= 0 && legIndex < legList.size()) {
			comp = legList.get(legIndex).parameterComponentMap.get(parameterName);
			if (comp == null) {
				String name = PairsScriptEngine.convertParameterNameToJexl(parameterName);
				comp = legList.get(legIndex).parameterComponentMap.get(name);
			}
		}
		return comp;
	}

	public List<FXComponent> getLegComponents(int legIndex) {
		if (legIndex >= 0 && legIndex < legList.size()) {
			return legList.get(legIndex).componentList;
		} else {
			return null;
		}
	}

	void initComponents() {

		// create basket components
		List<ControlT> contents = pairsElement.getBasketControls();
		initComps(basketInfo, contents, true);

		// create leg components
		contents = pairsElement.getLegControls();
		// Each leg runs initComps on the same control list, so every leg gets its own new
		// component for each leg control.
		for (Info legInfo : legList) {
			initComps(legInfo, contents, false);
		}
	}

	private void initComps(Info info, List<ControlT> contents, boolean isBasket) {
		for (ControlT control : contents) {
			ParameterT parameter = null;
			String parameterName = null;
			
			if (control != null) {
				parameterName = control.getParameterRef();
				if (isBasket) {
					parameter = getBasketParameter(parameterName);
				} else {
					parameter = getLegParameter(parameterName);
				}
			}

			if (parameter != null) {  // can be null if this is not a parameter control, like a button
				// The definition is searched by the raw parameterRef, but the maps and ordered
				// name list store the converted name.
				String name = PairsScriptEngine.convertParameterNameToJexl(parameterName);
				FXComponent comp = ComponentFactory.createControl(control);
				// A control the factory can't build is skipped before anything is registered, so
				// the lists and maps stay in step.
				if (comp != null) {
					if (! isBasket) {
						// Only leg components get a unique id and leg index; basket components
						// keep their original id.
						comp.setUniqueId(FXAlgoUtil.getLegUniqueId(comp.getId(), info.legIndex), info.legIndex);
					}
					comp.setStrategy(strategy);

					info.componentList.add(comp);
					info.parameterList.add(parameter);
					info.parameterMap.put(name, parameter);
					info.parameterComponentMap.put(name, comp);
					info.parameterNameOrderedList.add(name);
				}
			}
		}
		
		// initComponent runs only after every component of this holder has been created and
		// registered.
		for (FXComponent comp : info.componentList) {
			comp.initComponent();
		}
		
	}

	/**
	 * Runs after initComponents. Component initActions methods attach listeners to their built
	 * widgets or look up sibling components, so those must already exist.
	 */
	void initActions() {
		basketInfo.initActions();
		for (Info leg : legList) {
			leg.initActions();
		}
	}

}

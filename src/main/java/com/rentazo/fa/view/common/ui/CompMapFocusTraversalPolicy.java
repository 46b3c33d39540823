/*
 * Drives keyboard focus traversal from explicit successor links instead of layout position. Both
 * constructors fill the next and previous maps through addCycleComps, which also links an editable
 * combo box's editor component to the same neighbours. getComponentAfter and getComponentBefore
 * look a component up and, when it is not mapped, walk up its parents until a mapped one is found.
 * accept admits only components present in the next map as keys or values. dispose empties both
 * maps, after which traversal returns null.
 */
package com.rentazo.fa.view.common.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultFocusTraversalPolicy;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;

public class CompMapFocusTraversalPolicy extends DefaultFocusTraversalPolicy{
	private final IdentityHashMap<Component, Component> nextComponentMap = new IdentityHashMap<Component, Component>();
	private final IdentityHashMap<Component, Component> prevComponentMap = new IdentityHashMap<Component, Component>();
	private Component defaultComp = null;
	private Component firstComp = null;
	private Component lastComp = null;

	/**
	 * nextMap gives each component's successor; startComp becomes the first component, and the
	 * last is found by following successors from it.
	 */
	public CompMapFocusTraversalPolicy(Map<Component, Component> nextMap, Component startComp, Component defaultComp){
		this.defaultComp = defaultComp;
		ArrayList<Component> componentList = new ArrayList<Component>();
		componentList.addAll(nextMap.keySet());
		if (componentList.size() > 0){
			firstComp = startComp;
			lastComp = startComp;

		    for (int x = 0; x < componentList.size(); x++) {
		    	Component fromComp = componentList.get(x);
		    	Component toComp = nextMap.get(fromComp);
		    	addCycleComps(fromComp, toComp);
		    }

			// Follow the chain from the start component to find the last one
			ArrayList<Component> traversedComponents = new ArrayList<Component>();
			Component comp = firstComp;
			// Stops at a missing successor or a repeat, so the cycle A→B→C→A started from A ends
			// with lastComp C.
			while (comp != null && !traversedComponents.contains(comp)){
				lastComp = comp;
				traversedComponents.add(comp);
				comp = nextComponentMap.get(comp);
			}
		}

		// With no default given, focus starts at the first component.
		if (this.defaultComp == null){
			this.defaultComp = firstComp;
		}
	}

	/**
	 * Links the list in order into a closed cycle, the last element leading back to the first.
	 */
	public CompMapFocusTraversalPolicy(ArrayList<Component> components, Component defaultComp) {
		this.defaultComp = defaultComp;
		ArrayList<Component> componentList = new ArrayList<Component>();
		componentList.addAll(components);
		if (componentList.size() > 0){
			int lastIndex = componentList.size() -1;
			firstComp = componentList.get(0);
			lastComp = componentList.get(lastIndex);
			if (this.defaultComp == null){
				this.defaultComp = firstComp;
			}

			for (int x = 0; x <= lastIndex; x++){
				Component fromComp = componentList.get(x);
				Component toComp = null;
				if (x == lastIndex){
					toComp = firstComp;
				}else {
					toComp = componentList.get(x+1);
				}
				addCycleComps(fromComp, toComp);
			}
			addCycleComps(lastComp, firstComp);
		}
	}

	/**
	 * The editor inside fromComp gets the same successor, and the editor inside toComp the same
	 * predecessor, so Tab or Shift-Tab pressed in a combo box editor moves as if pressed on the
	 * combo box.
	 */
	private void addCycleComps(Component fromComp, Component toComp){
		nextComponentMap.put(fromComp, toComp);
		prevComponentMap.put(toComp, fromComp);
		Component alternateFromComp = getAlternateComponent(fromComp);
		if (alternateFromComp != null){
			nextComponentMap.put(alternateFromComp, toComp);
		}
		Component alternateToComp = getAlternateComponent(toComp);
		if (alternateToComp != null){
			prevComponentMap.put(alternateToComp, fromComp);
		}
	}

	private Component getAlternateComponent(Component comp){
		Component alternateComp = null;
		if (comp instanceof JComboBox){
			JComboBox comboBox = (JComboBox) comp;
			ComboBoxEditor editor = comboBox.getEditor();
			if (editor != null){
				alternateComp = editor.getEditorComponent();
			}
		}
		return alternateComp;
	}

	public void dispose(){
		if(nextComponentMap != null){
			nextComponentMap.clear();
		}
		if(prevComponentMap != null){
			prevComponentMap.clear();
		}
	}

	@Override
	public boolean accept(Component aComponent) {
		// containsValue admits components that appear only as targets, such as a chain's final
		// component with no successor.
		if (nextComponentMap.containsKey(aComponent) || nextComponentMap.containsValue(aComponent)) {
			return super.accept(aComponent);
		}
		return false;
	}

	@Override
	public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
		Component comp = null;
		if (aComponent != null){
			comp = nextComponentMap.get(aComponent);
			// An unmapped component, such as a field nested inside a mapped panel, takes its
			// nearest mapped ancestor's neighbour; with no mapped ancestor the result is null.
			if (comp == null){
				Container parent = aComponent.getParent();
				if (parent != null){
					comp = getComponentAfter(focusCycleRoot, parent);
				}
			}
		}
		return comp;
	}

	@Override
	public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
		Component comp = null;
		if (aComponent != null){
			comp = prevComponentMap.get(aComponent);
			if (comp == null){
				Container parent = aComponent.getParent();
				if (parent != null){
					comp = getComponentBefore(focusCycleRoot, parent);
				}
			}
		}
		return comp;
	}

	@Override
	public Component getDefaultComponent(Container focusCycleRoot) {
		return defaultComp;
	}

	@Override
	public Component getFirstComponent(Container focusCycleRoot){
		return firstComp;
	}

	@Override
	public Component getLastComponent(Container focusCycleRoot){
		return lastComp;
	}
}

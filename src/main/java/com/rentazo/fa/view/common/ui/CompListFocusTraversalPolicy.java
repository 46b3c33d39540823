package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.view.SizeIncrementEditor;

import java.awt.Component;
import java.awt.Container;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.LayoutFocusTraversalPolicy;

/**
 * Mimics LayoutFocusTraversalPolicy using a component list.
 * Also takes the text subcomponents of combo boxes and spinners into account to cycle through them, as well.
 */
public class CompListFocusTraversalPolicy extends LayoutFocusTraversalPolicy {
	// Mapping from sub elements (TextField of ComboBox editor, TextField of JSpinner) to the corresponding combobox/spinner.
	private final IdentityHashMap<Component, Component> altComponentMap = new IdentityHashMap<Component, Component>();
	/**
	 * List order is the traversal order. The comparator ranks components by their index here.
	 */
	private ArrayList<Component> components = null;
	public CompListFocusTraversalPolicy(List<Component> comps){
		components = new ArrayList<Component>(comps);
		for(Component comp : components){
			// Registers each combo editor or spinner text field, so traversal starting inside one
			// maps back to its owner.
			initAlternateComponent(comp);
		}
		setComparator(new MyLayoutComparator());
	}

	private void initAlternateComponent(Component comp){
		Component alternateComp = null;
		if (comp instanceof JComboBox){
			JComboBox comboBox = (JComboBox) comp;
			ComboBoxEditor editor = comboBox.getEditor();
			if (editor != null){
				alternateComp = editor.getEditorComponent();
			}
		}else if (comp instanceof SizeIncrementEditor){
			SizeIncrementEditor spinner = (SizeIncrementEditor) comp;
			JComponent tf = spinner.getTextField();
			if (tf != null){
				alternateComp = tf;
			}
		}else if (comp instanceof JSpinner){
			JSpinner spinner = (JSpinner) comp;
			JComponent tf = NSwingUtils.getSpinnerTextComponent(spinner);
			if (tf != null){
				alternateComp = tf;
			}
		}

		if (alternateComp != null){
			altComponentMap.put(alternateComp, comp);
		}
	}

	public void dispose(){
		if(components != null){
			components.clear();
		}
		if(altComponentMap != null){
			altComponentMap.clear();
		}
	}

	/**
	 * Returns the component which should be focused after a given
	 * component is traversed forward.
	 * <p>
	 * This method is called to determine what component to invoke the
	 * FocusListener.focusGained() method on.
	 *
	 * @param focusCycleRoot A Container which must be a focus
	 * cycle root and an ancestor of both of the provided components.
	 * @param aComponent A Component which may have focus.
	 * @return The next Component to focus.
	 */
	@Override
	public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
		if (aComponent != null && altComponentMap.containsKey(aComponent)){
			// aComponent is a subcomponent, swap it with the main component for used by the super class
			Component mainComponent = altComponentMap.get(aComponent);
			// Find the position of the main component in the list of components to be cycled through
			int index = components.indexOf(mainComponent);
			// If the owner is missing, indexOf gives -1 and this gives 0, so the loop is skipped.
			// If the owner is last, the loop is also skipped. Both cases fall through to the
			// superclass. Only isEnabled() is checked while skipping.
			index = index + 1;
			// Jump to the next enabled component in the list
			while (index > 0 && index < components.size()){
				Component comp = components.get(index);
				if (comp.isEnabled()){
					return comp;
				}
				index = index + 1;
			}
			aComponent = mainComponent;
		}
		return super.getComponentAfter(focusCycleRoot, aComponent);
	}

	/**
	 * Same as {@link #getComponentAfter(java.awt.Container, java.awt.Component)}, but in reverse direction.
	 */
	@Override
	public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
		if (aComponent != null && altComponentMap.containsKey(aComponent)){
			// aComponent is a subcomponent, swap it with the main component for used by the super class
			Component mainComponent = altComponentMap.get(aComponent);
			// Find the position of the main component in the list of components to be cycled through
			int index = components.indexOf(mainComponent);
			// Stops when the owner is first (index -1) or missing (index -2), leaving wrap-around
			// to the superclass.
			index = index - 1;
			while (index >= 0 && index < components.size()){
				Component comp = components.get(index);
				if (comp.isEnabled()){
					return comp;
				}
				index = index - 1;
			}
			aComponent = mainComponent;
		}
		return super.getComponentBefore(focusCycleRoot, aComponent);
	}

	/**
	 * Walks up the parents, so a child of a listed component gets its nearest listed ancestor's
	 * index. Returns -1 when no ancestor is listed.
	 */
	private int getIndexOf(Component aComponent){
		int index=-1;
		if(aComponent != null){
			if(components != null){
				index = components.indexOf(aComponent);
			}
			// check parent if index<0 && parent != null
			if(index<0){
				Container parent = aComponent.getParent();
				if(parent != null){
					index = getIndexOf(parent);
				}
			}
		}
		return index;
	}

	@Override
	protected boolean accept(Component aComponent) {
		// if component is contained in list allow it to be focused
		if(getIndexOf(aComponent) == -1){
			return false;
		}
		return super.accept(aComponent);
	}


	/**
	 * Components that resolve to the same index compare equal, including two unlisted ones. Their
	 * relative order is then left to the sort.
	 */
	private class MyLayoutComparator implements Comparator, Serializable {
		@Override
		public int compare (Object o1, Object o2) {
			Component a = (Component) o1;
			Component b = (Component) o2;
			if (a == b){
				return 0;
			}
			int aIndex = getIndexOf(a);
			int bIndex = getIndexOf(b);
			if (aIndex == bIndex) {
				return  0;
			}

			return ((aIndex < bIndex) ? -1 : 1);
		}
	}
}

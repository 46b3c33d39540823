/*
 * Base for panels that override one editable field, named by getOverrideDomain, on every editable
 * node of the owning TargetConfirmPanel. Each panel wraps itself in a JLayer with a
 * ClickToModifyLayerUI, and the override-enabled flag lives in that UI rather than in the panel.
 * Subclasses write edited values in applyOverride, and propertyChange calls initOverride or
 * resetOverride when the lock state changes.
 */
package com.rentazo.fa.view.tm.confirm;

import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.tm.table.tree.EditableTargetField;
import com.rentazo.fa.view.tm.table.tree.EditableTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Objects;
import java.util.stream.Stream;

import javax.swing.JLayer;
import javax.swing.JPanel;

public abstract class OverridePanel extends JPanel implements ActionListener, PropertyChangeListener {
	/**
	 * Display name of the no-selection price type, and the fallback command when no quantity radio
	 * button is selected.
	 */
	static final String EMPTY_NAME = "";
	final TargetConfirmPanel targetPanel;
	final JLayer<JPanel> layer;

	abstract EditableTargetField getOverrideDomain();

	abstract void initOverride();

	abstract void resetOverride();

	abstract void applyOverride();

	OverridePanel(TargetConfirmPanel targetPanel) {
		this.targetPanel = targetPanel;
		// getClickLayerUI casts this layer's UI, so it relies on the UI staying a
		// ClickToModifyLayerUI.
		this.layer = new JLayer<>(this, new ClickToModifyLayerUI(this));

	}

	JLayer<JPanel> getLayer() {
		return this.layer;
	}

	ClickToModifyLayerUI getClickLayerUI() {
		return (ClickToModifyLayerUI)this.layer.getUI();
	}

	void setIsOverrideEnabled(boolean isOverrideEnabled) {
		this.getClickLayerUI().setEditEnabled(isOverrideEnabled);
	}

	boolean isOverrideEnabled() {
		return this.getClickLayerUI().isEditEnabled();
	}

	Collection<EditableTreeTableNode> nodes() {
		return this.targetPanel.getEditableTreeTableNodes();
	}

	TreeTMTable getTable() {
		return this.targetPanel.getTable();
	}

	Stream<EditableTreeTableNode> stream() {
		return this.nodes().stream();
	}

	boolean isReady() {
		// True only when every node already has an edited value for the override field; with no
		// nodes, allMatch gives true.
		return stream().allMatch(n -> n.getEditedValue(getOverrideDomain().getTMField()) != null);
	}

	/**
	 * An empty node collection also yields true.
	 */
	boolean isPermanentlyLocked() {
		// True when no node has the override field locked
		return stream().allMatch(n -> !n.isLocked(getOverrideDomain().getTMField()));
	}

	TMField overrideField() {
		return getOverrideDomain().getTMField();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only lock-change events whose value really changed and is a Boolean get through; any
		// other event is ignored.
		if(!"property.modify.lock".equals(evt.getPropertyName())) {
			return;
		}

		if(Objects.equals(evt.getOldValue(), evt.getNewValue())) {
			return;
		}

		if(!(evt.getNewValue() instanceof Boolean)) {
			return;
		}

		boolean isLocked = (Boolean)evt.getNewValue();

		if(!isLocked) {
			initOverride();
		} else {
			resetOverride();
		}
	}
}

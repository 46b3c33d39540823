package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.view.DateButton;
import com.rentazo.fa.view.TimeButton;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ComboBoxEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.text.JTextComponent;

/**
 * A class for automatically notifying the enclosing NFormDataChangeListener that its contents have been modified.
 * Users can add or remove components of interest, and <code>formDataChanged</code> will be invoked.
 */
public class NFormDataChangeManager
{

	/**
	 * 
	 * Internal map of components to listeners
	 * 
	 */
	private IdentityHashMap<Component, ComponentDataChangeListener> _map = new IdentityHashMap<Component, ComponentDataChangeListener>();
	/**
	 * When false, formDataChanged returns at once; listeners stay attached, so re-enabling resumes
	 * notifications without re-registering components.
	 */
	private AtomicBoolean _enableNotify = new AtomicBoolean(true);
	
	/**
	 * The listener hooks itself onto the component in its constructor, so registration happens
	 * here. The map is keyed by reference, so two distinct components that compare equal still get
	 * separate entries.
	 */
	public void addComponent(Component comp)
	{
		removeComponent(comp);
		_map.put(comp, new ComponentDataChangeListener(comp));
	}

	/**
	 * A null component, or one never added, is ignored. Otherwise the listener is detached from
	 * the component before it is dropped.
	 */
	public void removeComponent(Component comp)
	{
		if (comp != null)
		{
			ComponentDataChangeListener listener = _map.remove(comp);
			if (listener != null)
			{
				listener.dispose();
			}
		}
	}

	/**
	 * @return whether or not notifications are enabled
	 */
	public boolean isEnableNotify()
	{
		return _enableNotify.get();
	}

	/**
	 * Enables or disables notifications, depending on the value passed
	 * @param enable
	 */
	public void setEnableNotify(boolean enable)
	{
		_enableNotify.set(enable);
	}

	/**
	 * Disables notifications to the listener
	 */
	public void disableNotify()
	{
		_enableNotify.set(false);
	}

	/**
	 * Enables notifications to the listener
	 */
	public void enableNotify()
	{
		_enableNotify.set(true);
	}
	
	public void dispose()
	{
		// Keys are copied first because removeComponent removes from _map while the loop runs.
		// Iterating the live key set would throw ConcurrentModificationException.
		Set<Component> keys = new HashSet<Component>(_map.keySet());
		for (Component comp : keys)
		{
			removeComponent(comp);
		}
	}
	
	
	/**
	 * 
	 * Listens to a single component
	 * Note that a DocumentListener is attached to JTextComponents
	 * 
	 */
	private class ComponentDataChangeListener implements DocumentListener, ActionListener, TableModelListener, ListSelectionListener,
			ListDataListener, TreeModelListener, ChangeListener, ItemListener
	{
		/**
		 * The component every notification is reported for. It is cleared on dispose, so a second
		 * dispose does nothing.
		 */
		Component _source = null;

		public ComponentDataChangeListener(Component comp)
		{
			process(true, comp);
		}
		
		public void dispose()
		{
			if (_source != null)
			{
				process(false, _source);
				_source = null;
			}
		}
		
		/**
		 * Attaches or detaches this listener depending on the component type. The instanceof
		 * checks are tested in order, so only the first matching branch applies. On removal, an
		 * unsupported type just passes through.
		 */
		public void process (boolean adding, Component comp)
		{
			// JTextComponents use the DocumentListener
			if (comp instanceof JTextComponent)
			{
				JTextComponent textComp = (JTextComponent)comp;
				if (adding)
				{
					textComp.getDocument().addDocumentListener(this);
				}
				else
				{
					textComp.getDocument().removeDocumentListener(this);
				}
			}
			// JComboBoxes use the ActionListener
			else if (comp instanceof JComboBox)
			{
				JComboBox comboBox = (JComboBox)comp;
				if (adding)
				{
					comboBox.addActionListener(this);

					// if this is an editable JComboBox, also add its document, to catch down and up arrow keys changing the text
					ComboBoxEditor editor = comboBox.getEditor();
					if (editor != null)
					{
						Component editorComp = editor.getEditorComponent();
						if (editorComp instanceof JTextComponent)
						{
							((JTextComponent)editorComp).getDocument().addDocumentListener(this);
						}
					}
				}
				else
				{
					comboBox.removeActionListener(this);
					
					// if this is an editable JComboBox, also remove the listener from its document
					ComboBoxEditor editor = comboBox.getEditor();
					if (editor != null)
					{
						Component editorComp = editor.getEditorComponent();
						if (editorComp instanceof JTextComponent)
						{
							((JTextComponent)editorComp).getDocument().removeDocumentListener(this);
						}
					}
				}
			}
			// JCheckBoxes use the ActionListener
			else if (comp instanceof JCheckBox)
			{
				JCheckBox checkbox = (JCheckBox)comp;
				if (adding)
				{
					checkbox.addActionListener(this);
				}
				else
				{
					checkbox.removeActionListener(this);
				}
			}
			// JSpinners use the ChangeListener
			else if (comp instanceof JSpinner)
			{
				JSpinner spinner = (JSpinner)comp;
				if (adding)
				{
					spinner.addChangeListener(this);
				}
				else
				{
					spinner.removeChangeListener(this);
				}
			}
			// TimeButtons
			else if (comp instanceof TimeButton)
			{
				TimeButton timeButton = (TimeButton)comp;
				if (adding)
				{
					timeButton.addItemListener(this);
				}
				else
				{
					timeButton.removeItemListener(this);
				}
			}
			// DateButtons
			else if (comp instanceof DateButton)
			{
				DateButton dateButton = (DateButton)comp;
				if (adding)
				{
					dateButton.addItemListener(this);
				}
				else
				{
					dateButton.removeItemListener(this);
				}
			}
			// JLists use a ListSelectionListener
			else if ( comp instanceof JList)
			{
				JList list = (JList)comp;
				if (adding)
				{
					list.addListSelectionListener(this);
				}
				else
				{
					list.removeListSelectionListener(this);
				}
			}
			// other components don't (yet?) notify us of changes
			else
			{
				if (adding)
				{
					// This only happens when adding. The dialog is modal and has no parent, so
					// addComponent blocks until it is dismissed.
					String message = 
						NFormDataChangeManager.class.getSimpleName() + " does not currently supported component type: " + comp.getClass().getSimpleName();
					JOptionPane.showMessageDialog(null, message);
				}
			}
			
			// Set on both add and remove. dispose then clears it.
			_source = comp;
		}

		/**
		 * Update in response to an ActionListener
		 */
		public void actionPerformed(ActionEvent e)
		{
			notifyDataChange();
		}

		/**
		 * Update in response to a DocumentListener
		 */
		public void insertUpdate(DocumentEvent e)
		{
			notifyDataChange();
		}

		/**
		 * Update in response to a DocumentListener
		 */
		public void removeUpdate(DocumentEvent e)
		{
			notifyDataChange();
		}

		/**
		 * Update in response to a DocumentListener
		 */
		public void changedUpdate(DocumentEvent e)
		{
			notifyDataChange();
		}

		/**
		 * Update in response to a TableModelListener
		 */
		public void tableChanged(TableModelEvent e)
		{
			notifyDataChange();
		}

		/**
		 * Update in response to a ListSelectionListener
		 */
		public void valueChanged(ListSelectionEvent e)
		{
			notifyDataChange();
		}

		/**
		 * Update in response to a ListDataListener
		 */
		public void intervalAdded(ListDataEvent e)
		{
			notifyDataChange();
		}

		/**
		 * Update in response to a ListDataListener
		 */
		public void intervalRemoved(ListDataEvent e)
		{
			notifyDataChange();
		}

		/**
		 * Update in response to a ListDataListener
		 */
		public void contentsChanged(ListDataEvent e)
		{
			notifyDataChange();
		}

		/**
		 * Update in response to a TreeModelListener
		 */
		public void treeNodesChanged(TreeModelEvent e)
		{
			notifyDataChange();
		}

		/**
		 * Update in response to a TreeModelListener
		 */
		public void treeNodesInserted(TreeModelEvent e)
		{
			notifyDataChange();
		}

		/**
		 * Update in response to a TreeModelListener
		 */
		public void treeNodesRemoved(TreeModelEvent e)
		{
			notifyDataChange();
		}

		/**
		 * Update in response to a TreeModelListener
		 */
		public void treeStructureChanged(TreeModelEvent e)
		{
			notifyDataChange();
		}

		/**
		 * Update in response to a ChangeListener (used by JSpinner)
		 */
		public void stateChanged(ChangeEvent e)
		{
			notifyDataChange();
		}
		
		/**
		 * Update in response to a item change
		 */
		public void itemStateChanged(ItemEvent e)
		{
			notifyDataChange();
		}
		
		/**
		 * Update in a common method for all components
		 */
		public void notifyDataChange()
		{
			// Reports the registered component, not the event source. A change in a combo box's
			// editor document is therefore attributed to the combo box.
			formDataChanged(_source);
		}
	}

	/**
	 * Notifies the nearest enclosing listener (if any) that the contents have changed
	 */
	public void formDataChanged(Component source)
	{
		// The search starts at the parent, so the source itself is never treated as the listener.
		// Only the innermost enclosing NFormDataChangeListener is told. With no such ancestor,
		// nothing happens.
		if (!isEnableNotify())
		{
			return;
		}

		Component parent = source.getParent(); 
		while (parent != null)
		{
			if ( parent instanceof NFormDataChangeListener )
			{
				((NFormDataChangeListener)parent).formDataChanged(source);
				return;
			}
			parent = parent.getParent();
		}
	}
}

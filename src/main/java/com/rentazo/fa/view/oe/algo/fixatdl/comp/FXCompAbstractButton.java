/*
 * Shows a FIXatdl check box or radio button as a Swing button and converts between its selected
 * state and the parameter value. Setting a value maps a string equal to checkedEnumRef or
 * uncheckedEnumRef to true or false, and reading maps back to that enum ref, to null, or to a
 * plain Boolean. The button is built lazily in initComponent, which getFieldComponent calls; it
 * sets the label, joins a radio button to the strategy's group by name and applies the initial
 * value. initActions then registers the item listener that re-runs state rules on every change,
 * and dispose removes it. Every value method dereferences component, so initComponent must run
 * before them.
 */
package com.rentazo.fa.view.oe.algo.fixatdl.comp;

import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlAbstractButtonT;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.util.StringOut;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * 
 * A display control layout component based on the FIXatdl <CheckBox> and <RadioButton> definition.
 * 
 */
public class FXCompAbstractButton extends FXComponent implements ItemListener
{
	private ControlAbstractButtonT control = null;
	private AbstractButton component = null;
	/**
	 * Updated only in setControlValue, so user clicks that change selection do not refresh it.
	 */
	private Object lastNonNullValue = null;

	/**
	 * Chooses JCheckBox when true; when false, a JRadioButton that joins a ButtonGroup.
	 */
	private boolean isCheckBox = true;

	public FXCompAbstractButton(ControlAbstractButtonT control, boolean isCheckBox)
	{
		super(control);
		this.control = control;
		this.isCheckBox = isCheckBox;
	}

	/**
	 * Controlled shutdown and cleanup: stops listening to changes of the UI value and releases references.
	 * 
	 * @see com.rentazo.fa.view.oe.algo.fixatdl.comp.FXComponent#dispose()
	 */
	@Override
	public void dispose()
	{
		if (component != null)
		{
			// The listener is removed before the reference is cleared, so the disposed object no
			// longer receives item events.
			component.removeItemListener(this);
		}
		super.dispose();
		control = null;
		component = null;
	}

	public String getRadioGroup()
	{
		// Check boxes always report no radio group, even if the definition carries one.
		return !isCheckBox ? control.getRadioGroup() : null;
	}

	public Boolean getInitValue()
	{
		return control.getInitValue();
	}

	public String getCheckedEnumRef()
	{
		return control.getCheckedEnumRef();
	}

	public String getUncheckedEnumRef()
	{
		return control.getUncheckedEnumRef();
	}

	@Override
	public JComponent getFieldLabel()
	{
		// note: radio group label is currently not generated
		return null;
	}

	@Override
	public JComponent getFieldComponent()
	{
		initComponent();
		return component;
	}

	@Override
	public void initComponent()
	{
		// The null check makes this idempotent, since getFieldComponent calls it on every request.
		if (component == null)
		{
			// creating proper component
			component = createCheckBoxOrRadioButton();
			// setting label
			String label = getLabel();
			if (label != null)
			{
				component.setText(label);
			}
			// The button joins its group before the initial value is applied, so selecting it
			// through the group deselects another button in that group.
			if (!isCheckBox)
			{
				// checking if radio button and adding to group
				ButtonGroup group = getButtonGroup();
				if (group != null)
				{
					group.add(component);
				}
			}
			applyBaseSettings(component);
			setEnabled(true);
			initComponentValue();

		}
	}

	private ButtonGroup getButtonGroup()
	{
		ButtonGroup group = null;
		if (!isCheckBox)
		{
			// looking up the group of the radio button
			String groupName = getRadioGroup();
			if (groupName == null)
			{
				StringOut.println("Warning! a radio button does not have a radioGroup specified");
			}
			else
			{
				// Buttons that receive the same ButtonGroup instance from the strategy can have at
				// most one selected.
				group = getStrategy().getButtonGroup(groupName);
			}
		}
		return group;
	}

	/**
	 * Creates component.
	 * 
	 */
	private AbstractButton createCheckBoxOrRadioButton()
	{
		AbstractButton comp = null;
		if (isCheckBox)
		{
			comp = new JCheckBox()
			{
				@Override
				public void setFont(Font font)
				{
					// The font is mirrored onto dummyField so the height taken from it below
					// matches the button's font.
					if (dummyField != null)
					{
						dummyField.setFont(font);
					}
					super.setFont(font);
				}

				@Override
				public Dimension getPreferredSize()
				{
					// Keeps the button's width but takes dummyField's preferred height.
					Dimension pref = super.getPreferredSize();
					if (dummyField != null)
					{
						Dimension dim = dummyField.getPreferredSize();
						pref.height = dim.height;
					}
					return pref;
				}

				@Override
				public Dimension getMinimumSize()
				{
					// Minimum equals preferred so a layout cannot shrink the button below
					// dummyField's height.
					return getPreferredSize();
				}
			};
			comp.setSelected(false);
			NSwingUtils.setMargin(comp, new Insets(0, 0, 0, 0));
			comp.setBorder(BorderFactory.createEmptyBorder());
			comp.setIconTextGap(3);
			comp.setVerticalAlignment(SwingConstants.CENTER);
		}
		else
		{
			// The radio button gets the same font and size overrides and styling as the check box
			// above.
			comp = new JRadioButton()
			{
				@Override
				public void setFont(Font font)
				{
					if (dummyField != null)
					{
						dummyField.setFont(font);
					}
					super.setFont(font);
				}

				@Override
				public Dimension getPreferredSize()
				{
					Dimension pref = super.getPreferredSize();
					if (dummyField != null)
					{
						Dimension dim = dummyField.getPreferredSize();
						pref.height = dim.height;
					}
					return pref;
				}

				@Override
				public Dimension getMinimumSize()
				{
					return getPreferredSize();
				}
			};
			comp.setSelected(false);
			NSwingUtils.setMargin(comp, new Insets(0, 0, 0, 0));
			comp.setBorder(BorderFactory.createEmptyBorder());
			comp.setIconTextGap(3);
			comp.setVerticalAlignment(SwingConstants.CENTER);

		}

		return comp;
	}

	/**
	 * Initializes the control from the init value in the FIXatdl xml definition.
	 */
	private void initComponentValue()
	{
		// The definition's initValue goes through the base class before use, so the same string
		// and boolean rules as setControlValue apply.
		Object value = super.getInitComponentValue(getInitValue());
		setControlValue(value);
	}

	@Override
	public void setControlValue(Object value)
	{
		// Example: with checked "Y" and unchecked "N", "Y" becomes TRUE and "N" becomes FALSE; the
		// unchecked test runs second, so if both refs are equal, FALSE wins.
		if (value instanceof String)
		{
			String stringValue = (String) value;
			String checkedEnumRef = getCheckedEnumRef();
			if (checkedEnumRef != null && checkedEnumRef.length() > 0)
			{
				if (checkedEnumRef.equals(stringValue))
				{
					value = Boolean.TRUE;
				}
			}

			String uncheckedEnumRef = getUncheckedEnumRef();

			if (uncheckedEnumRef != null && uncheckedEnumRef.length() > 0)
			{
				if (uncheckedEnumRef.equals(stringValue))
				{
					value = Boolean.FALSE;
				}
			}
		}

		value = checkNullValueString(value);

		// values that cannot be read as boolean leave the control unselected
		Boolean selected = FXAlgoUtil.toBooleanValue(value);
		if (selected == null)
			selected = Boolean.FALSE;

		// When a listener is registered and the state actually changes, Swing fires an ItemEvent,
		// which re-runs the state rules.
		component.setSelected(selected);

		// update last non-null value
		Object currentValue = getControlValue();
		if (currentValue != null)
		{
			lastNonNullValue = currentValue;
		}
	}

	@Override
	public Object getControlValue()
	{
		// return the current control value
		Object value = null;
		// Selected returns checkedEnumRef and unselected returns uncheckedEnumRef; an empty ref
		// gives the plain Boolean, and a ref FXAlgoUtil treats as the null value string gives
		// null, e.g. unselected with no refs yields Boolean.FALSE.
		Boolean selected = component.isSelected();

		value = selected;
		if (selected)
		{
			String checkedEnumRef = getCheckedEnumRef();
			if (checkedEnumRef != null && checkedEnumRef.length() > 0)
			{
				if (FXAlgoUtil.isNullValueString(checkedEnumRef))
				{
					value = null;
				}
				else
				{
					value = checkedEnumRef;
				}
			}
		}
		else
		{
			String uncheckedEnumRef = getUncheckedEnumRef();
			if (uncheckedEnumRef != null && uncheckedEnumRef.length() > 0)
			{
				if (FXAlgoUtil.isNullValueString(uncheckedEnumRef))
				{
					value = null;
				}
				else
				{
					value = uncheckedEnumRef;
				}
			}
		}
		return value;
	}

	@Override
	public String toDisplayValue()
	{
		boolean selected = component.isSelected();
		// The display text ignores the enum refs and shows only the selection state.
		return selected ? "Yes" : "No";
	}

	@Override
	public Object getLastNotNullControlValue()
	{
		// return the last control value that was not a null symbol
		return lastNonNullValue;
	}

	@Override
	public void initActions()
	{
		// Valid only after initComponent; before that, component is null.
		component.addItemListener(this);
	}

	/**
	 * Indicates the component value has been modified, need to update state rules.
	 * 
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// state may have changed
		updateStateRules();
	}

	@Override
	public String getComponentState()
	{
		// State is saved as "true" or "false" only when the control is not linked to an order
		// parameter.
		if (!hasOrderParameter())
		{
			return Boolean.toString(component.isSelected());
		}
		return null; // don't save if linked and let component be initialized from parameter
	}

	@Override
	public void loadComponentState(String state)
	{
		if (state != null)
		{
			// Boolean.parseBoolean selects only on a case-insensitive "true"; any other string
			// unselects, and null leaves the button unchanged.
			component.setSelected(Boolean.parseBoolean(state));
		}
	}

}

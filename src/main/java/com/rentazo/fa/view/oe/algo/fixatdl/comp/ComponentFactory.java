/*
 * Builds the FXComponent that matches a parsed FIXatdl control definition by testing its runtime
 * type against a fixed chain of instanceof checks. Classes that cover two variants get a flag:
 * true for check box, check box list, editable combo box and multi-select list, and false for the
 * other variant. An unrecognized type yields a console message and a null result, so callers must
 * handle null. A null definition fails every check and then throws NullPointerException at
 * getClass().
 */
package com.rentazo.fa.view.oe.algo.fixatdl.comp;

import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlCheckBoxListT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlCheckBoxT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlClockT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlComboBoxEditableT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlComboBoxNonEditableT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlComboBoxT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlHiddenFieldT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlLabelT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlListMultiSelectT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlListSingleSelectT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlRadioButtonListT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlRadioButtonT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlSliderT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlSpinnerDoubleT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlSpinnerSingleT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlTextFieldT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.rentazo.NControlPriceButtonT;
import com.rentazo.util.StringOut;

/**
 * 
 * The ComponentFactory is responsible for providing a UI component (FXComponent) for a specified FIXatdl control
 * definition.
 */

public class ComponentFactory
{
	/**
	 * No instances are needed; everything goes through the static createControl.
	 */
	private ComponentFactory()
	{

	}

	/**
	 * Returns a new, uninitialized component for each call; its Swing widget is built later, when
	 * the component's own initComponent runs.
	 */
	public static FXComponent createControl(ControlT controlT)
	{
		FXComponent component = null;

		if (controlT instanceof ControlCheckBoxT)
		{
			component = new FXCompAbstractButton((ControlCheckBoxT) controlT, true);
		}
		else if (controlT instanceof ControlRadioButtonT)
		{
			component = new FXCompAbstractButton((ControlRadioButtonT) controlT, false);
		}
		else if (controlT instanceof ControlCheckBoxListT)
		{
			component = new FXCompAbstractButtonList((ControlCheckBoxListT) controlT, true);
		}
		else if (controlT instanceof ControlRadioButtonListT)
		{
			component = new FXCompAbstractButtonList((ControlRadioButtonListT) controlT, false);
		}
		else if (controlT instanceof ControlComboBoxEditableT)
		{
			// The editable and non-editable subtypes are each tested, but both are cast to the
			// shared ControlComboBoxT and differ only by the editable flag.
			component = new FXCompComboBox((ControlComboBoxT) controlT, true);
		}
		else if (controlT instanceof ControlComboBoxNonEditableT)
		{
			component = new FXCompComboBox((ControlComboBoxT) controlT, false);
		}
		else if (controlT instanceof ControlHiddenFieldT)
		{
			component = new FXCompHiddenField((ControlHiddenFieldT) controlT);
		}
		else if (controlT instanceof ControlLabelT)
		{
			component = new FXCompLabel((ControlLabelT) controlT);
		}
		else if (controlT instanceof ControlListSingleSelectT)
		{
			// A single-select list passes false and a multi-select list passes true as the
			// multi-select flag.
			component = new FXCompList((ControlListSingleSelectT) controlT, false);
		}
		else if (controlT instanceof ControlListMultiSelectT)
		{
			component = new FXCompList((ControlListMultiSelectT) controlT, true);
		}
		else if (controlT instanceof ControlTextFieldT)
		{
			component = new FXCompTextField((ControlTextFieldT) controlT);
		}
		else if (controlT instanceof ControlClockT)
		{
			component = new FXCompClock((ControlClockT) controlT);
		}
		else if (controlT instanceof NControlPriceButtonT)
		{
			// The price button is the one type here from outside the layout package, with its own
			// component class.
			component = new FXCompPriceButton((NControlPriceButtonT) controlT);
		}
		else if (controlT instanceof ControlSpinnerSingleT)
		{
			component = new FXCompSpinnerSingle((ControlSpinnerSingleT) controlT);
		}
		else if (controlT instanceof ControlSpinnerDoubleT)
		{
			component = new FXCompSpinnerDouble((ControlSpinnerDoubleT) controlT);
		}
		else if (controlT instanceof ControlSliderT)
		{
			component = new FXCompSlider((ControlSliderT) controlT);
		}

		// Reached only when no branch matched; the simple class name in the message identifies
		// which definition type needs support.
		if (component == null)
		{
			StringOut.println("The following control type is currently not supported: "
					+ controlT.getClass().getSimpleName());
		}

		return component;
	}
}

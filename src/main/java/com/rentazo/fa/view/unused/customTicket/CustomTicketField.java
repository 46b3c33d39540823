/*
 * Wraps one ticket input component in a panel that adds an optional caption, selection handles and
 * a fixed-value display, and mirrors its settings into a CustomTicketFieldDescription bean. A
 * field is either built fresh from a name and a component, recording the component's class name,
 * or rebuilt from a saved description by instantiating that class. Setters update the description
 * and the on-screen panel together. getCustomTicketFieldDescription copies the live location and
 * width back into the bean before returning it, so the bean can later rebuild the field.
 */
package com.rentazo.fa.view.unused.customTicket;

import com.rentazo.fa.view.common.ui.NColoredTextButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A CustomTicketField has an associated CustomTicketFieldDescription, which is a bean that describes
 * the field layout and behavior.  The field can be of any JComponent type, as long as it can be instantiated
 * by a zero argument constructor on the className. 
 */

public class CustomTicketField extends JPanel {

	/**
	 * NONE shows the bare component, TOP stacks the caption above it in a two-row grid, and LEFT
	 * puts the caption before it in a left-aligned row.
	 */
	public static enum LabelStyle { NONE, TOP, LEFT };

	/**
	 * Backing description that the getters read from; both constructors set it before
	 * layoutAccordingToLabelStyle runs.
	 */
	CustomTicketFieldDescription d;
	private JComponent fieldComponent;
	/**
	 * Bold label that stands in for the component while the value is fixed; it is null until
	 * setValueFixed(true) first runs.
	 */
	JLabel fixedValueLabel;
	private boolean isSelected = false;
	
	Logger log = LoggerFactory.getLogger(CustomTicketField.class);

	public CustomTicketField(String fieldName, JComponent fieldComponent) {
		this.fieldComponent = fieldComponent;
		
		this.d = new CustomTicketFieldDescription();
		d.setFieldName(fieldName);
		d.setLabel(fieldName);
		// use the qualified class name, so the component can be instantiated from the description
		d.setFieldComponentClassName(fieldComponent.getClass().getName());
		// New fields start with the caption to the left.
		layoutAccordingToLabelStyle(LabelStyle.LEFT);
	}

	/**
	 * Rebuilds a field from its description. NColoredTextButton is matched by class-name suffix
	 * and built with the label as its text. Any other class must be a JComponent with a public
	 * no-arg constructor. Failures are printed; a component that could not be built is replaced
	 * by a JTextField, and the layout and background are still applied.
	 */
	public CustomTicketField(CustomTicketFieldDescription d) {
		this.d = d;
		try {
			if (d.getFieldComponentClassName().endsWith("NColoredTextButton")) {
				fieldComponent = new NColoredTextButton(d.getLabel()); 
			} else {
				Class c = Class.forName(d.getFieldComponentClassName());
				fieldComponent = (JComponent) c.newInstance();
			}

			layoutAccordingToLabelStyle(d.getLabelStyle());
			changeBackgroundColor(d.getBackgroundColor());
		} catch (Exception e) {
			e.printStackTrace();
			// fieldComponent is still null here only when construction itself failed, so a
			// component already built is kept if layout or coloring threw.
			if (fieldComponent == null) {
				fieldComponent = new JTextField();
			}
			layoutAccordingToLabelStyle(d.getLabelStyle());
			changeBackgroundColor(d.getBackgroundColor());
		}
	}

	public CustomTicketFieldDescription getCustomTicketFieldDescription() {
		// Side effect: re-applies the default value and the fixed state, which resets the
		// component's text or combo model and rebuilds the fixed-value label.
		d.setLocation(getLocation());
		setDefaultValue(d.getDefaultValue());
		setValueFixed(d.isValueFixed());
		// This is the panel's current laid-out width, so it is 0 before the field has been laid
		// out.
		d.setFieldWidth(getWidth());
		return d;
	}

	public static final Color rectColor = new Color(80, 128, 80);

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		// The selection is drawn over the painted children: a light-gray outline inset by 2 pixels
		// and a 4x4 square in each corner.
		if (isSelected) {
			g.setColor(Color.lightGray);
			g.drawRect(2, 2, getSize().width-4, getSize().height-4);
			g.setColor(rectColor);
			g.fillRect(0, 0, 4, 4);
			g.fillRect(getSize().width - 4, 0, 4, 4);
			g.fillRect(0, getSize().height - 4, 4, 4);
			g.fillRect(getSize().width - 4, getSize().height - 4, 4, 4);
		}
	}

	@Override
	public String toString() {
		return d.getFieldName();
	}

	/**
	 * Returns the panel itself rather than the inner component; the panel is what the editor's
	 * SpringLayout positions.
	 */
	public JComponent getJComponent() {
		return this;
	}
	public JComponent getFieldComponent() {
		return fieldComponent;
	}


	private void layoutAccordingToLabelStyle(LabelStyle style) {
		log.debug("layoutAccordingToLabelStyle: " + style + ", field Name: " + d.getFieldName());

		// add the fieldComonent and label according to the label style
		this.removeAll();
		// removeAll also drops any fixed-value label, so after a relayout the live component is
		// shown. TOP switches to GridLayout(2,1) only when a caption is added; without one the
		// FlowLayout stays.
		setLayout(new FlowLayout(FlowLayout.LEFT));

		if (hasLabel() && (style != LabelStyle.NONE)) {
			if (style == LabelStyle.TOP) {
				setLayout(new GridLayout(2,1));
			}
			add(new JLabel(d.getLabel() + ": "));
		}

		add(fieldComponent);
		revalidate();
	}

	public void removeMouseListeners() {
		for (MouseListener l : getFieldComponent().getMouseListeners()) {
			getFieldComponent().removeMouseListener(l);
		}
		for (MouseMotionListener l : getFieldComponent().getMouseMotionListeners()) {
			getFieldComponent().removeMouseMotionListener(l);
		}
	}

	public void addMouseListeners() {
		//TODO get from original field?
    }

	public void setLabelStyle(LabelStyle style) {
		layoutAccordingToLabelStyle(style);
		d.setLabelStyle(style);
		revalidate();
	}

	public LabelStyle getLabelStyle() {
		return d.getLabelStyle();
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		log.debug("selected? " + isSelected + ", field Name: " + d.getFieldName());
		this.isSelected = isSelected;
		revalidate();
		repaint();
	}

	public String getDefaultValue() {
		return d.getDefaultValue();
	}

	/**
	 * The value is always stored. A text field shows it as its text, a combo box gets a one-item
	 * model holding it, and other component types are left unchanged.
	 */
	public void setDefaultValue(String defaultValue) throws IllegalArgumentException {
		d.setDefaultValue(defaultValue);

		if (fieldComponent instanceof JTextField) {
			((JTextField) fieldComponent).setText(defaultValue);
		} else if (fieldComponent instanceof JComboBox) {
			String[] items = {defaultValue};
			DefaultComboBoxModel model = new DefaultComboBoxModel(items);
			((JComboBox) fieldComponent).setModel(model);
		}
	}

	public String getFieldName() {
		return d.getFieldName();
	}

	public void setFieldName(String fieldName) {
		d.setFieldName(fieldName);
		//TODO get original field from builder, set parameters?
	}	

	public int getFieldWidth() {
		return getWidth();
	}

	/**
	 * If the panel has not been laid out yet (width 0), only the preferred width is set. Otherwise
	 * the inner component absorbs the change: for a panel of 200, a component of 150 and a new
	 * width of 260, the component gets 150 + 60 = 210 pixels. With an 'M' 10 pixels wide, that is
	 * 210 / 10 - 1 = 20 text columns, or 19 'Z's as a combo prototype. Results below 1 become 1.
	 */
	public void setFieldWidth(int fieldWidth) {
		log.debug("Field width set to: " + fieldWidth);
		d.setFieldWidth(fieldWidth);
		Dimension panelSize = getSize();
		Dimension fieldSize = fieldComponent.getSize();

		int origWidth = panelSize.width;
		panelSize.width = fieldWidth;
		// The height is kept from the current size; only the width changes.
		setPreferredSize(panelSize);

		// Panel resized, adjust the size of the field component
		if (origWidth > 0) {
			int newFieldComponentWidth = fieldWidth - origWidth;

			if (fieldComponent instanceof JTextField) {
				JTextField jtf = (JTextField) fieldComponent;
				int columns = (fieldSize.width + newFieldComponentWidth ) /jtf.getFontMetrics(jtf.getFont()).charWidth( 'M' ) - 1;
				columns = (columns < 1) ? 1 : columns;
				jtf.setColumns(columns);
				log.debug("Text field columns set to: " + columns);
			}

			if (fieldComponent instanceof JComboBox) {
				@SuppressWarnings("unchecked") JComboBox jcb = (JComboBox) fieldComponent;
				int columns = (fieldSize.width + newFieldComponentWidth ) /jcb.getFontMetrics(jcb.getFont()).charWidth( 'M' ) - 2;
				columns = (columns < 1) ? 1 : columns;
				String prototypeDisplayValue = "";
				for (int i = 0; i < columns; i++) {
					prototypeDisplayValue += "Z";
				}
				jcb.setPrototypeDisplayValue(prototypeDisplayValue);
				log.debug("Combobox prototypeDisplayValue set to: " + prototypeDisplayValue);
			}
		}
		
		revalidate();
		repaint();
	}

	public boolean isValueFixed() {
		return d.isValueFixed();
	}

	/**
	 * Swaps the component for a bold label showing the stored default value; a new label is made
	 * on each call, so it shows the latest default. Turning it off removes the label and adds the
	 * component again at the end of the panel.
	 */
	public void setValueFixed(boolean isValueFixed) {
		invalidate();
		if (isValueFixed) {
			remove(fieldComponent);
			if (fixedValueLabel != null)
				remove(fixedValueLabel);
			fixedValueLabel = new JLabel(d.getDefaultValue());
			fixedValueLabel.setFont(new Font(getFont().getFontName(), Font.BOLD, getFont().getSize()));
			add(fixedValueLabel);
		} else {
			if (fixedValueLabel != null)
				remove(fixedValueLabel);
			add(fieldComponent);
		}
		validate();
		repaint();
		d.setValueFixed(isValueFixed);
	}

	/**
	 * Also stores the color in the description, whereas changeBackgroundColor only changes what is
	 * shown.
	 */
	public void setBackgroundColor(Color color) {
		d.setBackgroundColor(color);
		changeBackgroundColor(color);
	}
	
	public void changeBackgroundColor(Color color) {
		if (color == null)
			return;
		// For buttons, only the button takes the color and the panel copies its parent's
		// background; other components color the whole panel. A null color changes nothing, so a
		// description without a stored color can still be rebuilt.
		if (fieldComponent instanceof JButton) {
			fieldComponent.setBackground(color);
			if (getParent() != null) 
				setBackground(getParent().getBackground());
		} else {
			setBackground(color);
		}
	}
	public Color getBackgroundColor() {
		return d.getBackgroundColor();
	}

    public String getLabel() {
    	return d.getLabel();
    }

    public void setLabel(String label) {
    	// The label must be non-null. An unchanged label does nothing; a button shows the new
    	// label as its text, and other fields rebuild their caption.
    	if (!label.equals(d.getLabel())) {
    		d.setLabel(label);
    		if (getFieldComponent() instanceof NColoredTextButton) {
    			((NColoredTextButton) getFieldComponent()).setText(label);
    		} else {
    			layoutAccordingToLabelStyle(d.getLabelStyle());
    		}
    		revalidate();
    	}
    }

    public boolean hasLabel() {
    	// False for NColoredTextButton and ExtraInfoFieldsPanel components, so
    	// layoutAccordingToLabelStyle never adds a caption for them.
    	if (!((getFieldComponent() instanceof NColoredTextButton) || (getFieldComponent() instanceof ExtraInfoFieldsPanel))) {
    		return true;
    	}
    	return false;
    }
}

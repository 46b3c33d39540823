/*
 * Builds a Swing panel that edits one ChangeTMField of price or size type, and writes the typed
 * value into that field. A unit combo switches between tick count and static price for price
 * fields, or static size and lots for size fields, and changes the entry's number format and
 * labels to match. An inc/dec combo sets the change direction. Text reaches the field when the
 * entry loses focus or when updateChangeFieldValue is called, and the result is kept in
 * changeFieldError. For other change types the constructor returns early and leaves the panel
 * empty.
 */
package com.rentazo.fa.view.tm.preferences.fields;

import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.tm.field.ChangeTMField;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.textField.NumericTextField;
import com.rentazo.fa.view.NOptionPane;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Creates a text entry component for editing the selected change field.
 */
public class TMFieldsChangeComponent extends JPanel
{
	final static ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
	
	/**
	 * Each constant carries the title and body shown in the error dialog; NO_ERROR has empty text
	 * and callers test for it by identity.
	 */
	public enum ChangeFieldError 
	{
		PRICE(STRINGS.getString("tm.change.field.price.error"),
				STRINGS.getString("tm.change.field.invalid.price")),
		SIZE(STRINGS.getString("tm.change.field.size.error"),
				STRINGS.getString("tm.change.field.invalid.size")),
		TICK(STRINGS.getString("tm.change.field.tick.error"),
				STRINGS.getString("tm.change.field.invalid.tick")),
		NO_ERROR("",""),
		;
		
		final String title;
		final String body;
		
		private ChangeFieldError(String title, String body)
		{
			this.title=title;
			this.body=body;
		}
	};
	
	
	private final static String tickLabelString = STRINGS.getResourceString("tm.change.field.number.ticks.label");
	private final static String priceLabelString = STRINGS.getResourceString("tm.change.field.price.label");
	private final static String sizeLabelString = STRINGS.getResourceString("tm.change.field.size.label");
	private final static String tickInstructionString = STRINGS.getResourceString("tm.change.field.tick.note");
	private final static String lotsInstructionString = STRINGS.getResourceString("tm.change.field.lots.note");
	private final static String lotLabelString = STRINGS.getResourceString("tm.change.field.number.lots.label");

	/**
	 * Index 0 means ticks and index 1 means static price; the constructor, the unit listener and
	 * the null-unit branch of the update all depend on this order.
	 */
	private final static String[] priceSelections = {STRINGS.getResourceString("tm.change.field.tick.selection"), STRINGS.getResourceString("tm.change.field.static.price.selection")};
	/**
	 * Built from IncType.toString so the selected string can be matched back to the enum in the
	 * inc/dec listener.
	 */
	private final static String[] incOrDec = {ChangeTMField.IncType.Inc.toString(), ChangeTMField.IncType.Dec.toString()};
	private final static String[] sizeSelections = {STRINGS.getResourceString("tm.change.field.static.size.selection"), STRINGS.getResourceString("tm.change.field.round.lot.size.selection")};

	private JComboBox<String> typeOptions;
	private JLabel typeLabel;
	private JComboBox<String> incDec;
	/**
	 * The entry switches between priceFormat for static prices and intFormat for tick counts and
	 * sizes.
	 */
	private final UniversalNumberFormat priceFormat=new UniversalNumberFormat();
	private final NumericTextField textEntry=new NumericTextField(8, priceFormat);
	private final DecimalFormat intFormat=new DecimalFormat();
	private final JLabel tickInstructionsText=new JLabel(tickInstructionString);
	private final JPanel tickInstructionsPanel=new JPanel(new BorderLayout());
	private final JLabel lotsInstructionsText=new JLabel(lotsInstructionString);
	private final JPanel lotsInstructionsPanel=new JPanel(new BorderLayout());
	private FocusListener textEntryFocusListener;
	private ChangeTMField fid;
	private JPanel parent;
	/**
	 * Outcome of the most recent update, returned by getLastError; it starts as NO_ERROR.
	 */
	private ChangeFieldError changeFieldError=ChangeFieldError.NO_ERROR;
	
	TMFieldsChangeComponent(ChangeTMField fid, JPanel parent)
	{
		this.fid=fid;
		this.parent=parent;
		// Three cells per row; the label, entry and inc/dec combo share one row through the split
		// 3 on the label.
		setLayout(new MigLayout("center, wrap 3"));
		tickInstructionsPanel.add(tickInstructionsText, BorderLayout.CENTER);
		lotsInstructionsPanel.add(lotsInstructionsText, BorderLayout.CENTER);
		
		// control inc/dec
		incDec=new JComboBox<>(incOrDec);
		incDec.setSelectedItem(fid.getIncType().toString());
		incDec.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Any selection other than the Inc string is treated as Dec.
				String incType=(String) incDec.getSelectedItem();
				if (incType.equals(ChangeTMField.IncType.Inc.toString()))
				{
					TMFieldsChangeComponent.this.fid.setIncType(ChangeTMField.IncType.Inc);
				} else
				{
					TMFieldsChangeComponent.this.fid.setIncType(ChangeTMField.IncType.Dec);
				}
				TMFieldsChangeComponent.this.parent.revalidate();
				TMFieldsChangeComponent.this.parent.repaint();
			}
		});
		textEntryFocusListener=new FocusListener()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
			}

			@Override
			public void focusLost(FocusEvent e)
			{
				// Writes the entry into the field and, on a parse or set failure, shows the
				// matching title and body in an error dialog.
				changeFieldError = updateChangeFieldValue(TMFieldsChangeComponent.this.fid);
				// check if there was an error on the field and display an error message to the user
				if(changeFieldError != ChangeFieldError.NO_ERROR)
				{
					NOptionPane.showMessageDialog(TMFieldsChangeComponent.this.parent, changeFieldError.title, changeFieldError.body,
						JOptionPane.ERROR_MESSAGE);
				}
			}
		};
		// only adding undo supported fields
		if (fid.getChangeType() == ChangeTMField.Type.Price)
		{
			ChangeTMField.Unit unit=fid.getUnitType();
			typeOptions=new JComboBox<>(priceSelections);
			// Only Tick selects index 0 with integer format; any other unit, null included, shows
			// the static price with priceFormat.
			if (unit == ChangeTMField.Unit.Tick)
			{
				typeOptions.setSelectedIndex(0);
				typeLabel=new JLabel(tickLabelString);
				textEntry.setFormat(intFormat);
				textEntry.setValue(fid.getTicks());
			} else
			{
				typeOptions.setSelectedIndex(1);
				typeLabel=new JLabel(priceLabelString);
				textEntry.setFormat(priceFormat);
				textEntry.setValue(fid.getPrice());
			}
			textEntry.addFocusListener(textEntryFocusListener);
			
			typeOptions.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					String item=(String) typeOptions.getSelectedItem();
					// The entry, inc/dec combo and tick note are removed and added again so they
					// follow the label in layout order, and the tick note appears only in tick
					// mode. The listener is detached during the swap so a focus change cannot
					// write the old text into fid under the unit just set.
					if (item.equals(priceSelections[0]))
					{
						TMFieldsChangeComponent.this.fid.setUnitType(ChangeTMField.Unit.Tick);
						typeLabel.setText(tickLabelString);
						textEntry.removeFocusListener(textEntryFocusListener);
						remove(textEntry);
						remove(incDec);
						remove(tickInstructionsPanel);
						textEntry.setFormat(intFormat);
						textEntry.setValue(TMFieldsChangeComponent.this.fid.getTicks());
						textEntry.addFocusListener(textEntryFocusListener);
						add(textEntry);
						add(incDec, "align right");
						add(tickInstructionsPanel, "align right");
					} else
					{
						TMFieldsChangeComponent.this.fid.setUnitType(ChangeTMField.Unit.Static);
						typeLabel.setText(priceLabelString);
						textEntry.removeFocusListener(textEntryFocusListener);
						remove(textEntry);
						remove(incDec);
						remove(tickInstructionsPanel);
						textEntry.setFormat(priceFormat);
						textEntry.setValue(TMFieldsChangeComponent.this.fid.getPrice());
						textEntry.addFocusListener(textEntryFocusListener);
						add(textEntry);
						add(incDec, "align right");
					}
					TMFieldsChangeComponent.this.parent.revalidate();
					TMFieldsChangeComponent.this.parent.repaint();
				}
			});
			
			add(typeOptions, "span, align center, wrap");
			add(typeLabel, "span, split 3, align center");
			add(textEntry);
			add(incDec, "align right");
			if (unit == ChangeTMField.Unit.Tick)
			{
				add(tickInstructionsPanel, "span, align center");
			}
		} else if (fid.getChangeType() == ChangeTMField.Type.Size)
		{
			typeOptions=new JComboBox<>(sizeSelections);
			if (fid.getUnitType() == ChangeTMField.Unit.Lot)
			{
				typeOptions.setSelectedItem(sizeSelections[1]);
				typeLabel=new JLabel(lotLabelString);
				add(lotsInstructionsPanel);
			} else
			{
				typeOptions.setSelectedItem(sizeSelections[0]);
				typeLabel=new JLabel(sizeLabelString);
			}
			// Size is always entered as an integer, whether the unit is lots or a static size.
			textEntry.setFormat(intFormat);
			textEntry.setValue(fid.getSize());
			textEntry.addFocusListener(textEntryFocusListener);
			
			typeOptions.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					String item=(String) typeOptions.getSelectedItem();
					// removing and reading listener just to make sure we dont add a duplicate one
					textEntry.removeFocusListener(textEntryFocusListener);
					textEntry.addFocusListener(textEntryFocusListener);
					// Index 0 is a static size. In lot mode the lots note is removed before it is
					// added, so it is placed once at the end.
					if (item.equals(sizeSelections[0]))
					{
						TMFieldsChangeComponent.this.fid.setUnitType(ChangeTMField.Unit.Static);
						typeLabel.setText(sizeLabelString);
						remove(lotsInstructionsPanel);
					} else
					{
						TMFieldsChangeComponent.this.fid.setUnitType(ChangeTMField.Unit.Lot);
						typeLabel.setText(lotLabelString);
						remove(lotsInstructionsPanel);
						add(lotsInstructionsPanel);
					}
					// Only this panel is revalidated here, unlike the price listener, which
					// revalidates and repaints the parent.
					revalidate();
				}
			});
			
			add(typeOptions, "push, grow, span, align center, wrap");
			add(typeLabel, "span, split 3, align center");
			add(textEntry, "grow");
			add(incDec, "align right");
			if (fid.getUnitType() == ChangeTMField.Unit.Lot)
			{
				add(lotsInstructionsPanel);
			}
		} else
		{
			return;
		}
		// The entry was filled from fid, so this first pass mostly copies the same value back;
		// when the unit is null, it sets the unit from the combo instead.
		updateChangeFieldValue();
	}

	/**
	 * Removes the focus listener from the text entry on commit.
	 */
	void commitChanges()
	{
		// The null check is needed because dispose clears the listener.
		if (textEntryFocusListener!=null) {
			textEntry.removeFocusListener(textEntryFocusListener);
		}
	}

	/**
	 * Cleanup
	 */
	void dispose()
	{
		// dispose sets parent to null below, so a second call returns here.
		if (parent==null)
		{
			return;
		}
		
		parent.remove(this);
		parent=null;
		incDec=null;
		typeOptions=null;
		textEntryFocusListener.focusLost(null);
		textEntryFocusListener=null;
		removeAll();
	}
	
	/**
	 * Applies the entered value to the change field and records the resulting error, if any.
	 */
	ChangeFieldError updateChangeFieldValue()
	{
		changeFieldError = updateChangeFieldValue(this.fid);
		return changeFieldError;
	}

	/**
	 * Returns the stored result without reading the entry again.
	 */
	ChangeFieldError getLastError()
	{
		return changeFieldError;
	}
	
	private ChangeFieldError updateChangeFieldValue(ChangeTMField fid)
	{
		// With no parent, for example after dispose, nothing is written and NO_ERROR is returned.
		if(textEntry == null)
		{
			return ChangeFieldError.NO_ERROR;
		}
		if (parent==null)
		{
			return ChangeFieldError.NO_ERROR;
		}
		ChangeTMField.Unit unit=fid.getUnitType();
		if (unit!=null)
		{
			switch (unit)
			{
				// On failure the entry is reset to the field's current ticks, so entering "abc"
				// over 5 ticks shows 5 again and returns TICK.
				case Tick:
					try
					{
						fid.setTicks(textEntry.getIntValue());
					} catch (Exception ex)
					{
						textEntry.setValue(fid.getTicks());
						return ChangeFieldError.TICK;
					}
					break;
				// Lot and Static share this branch: a price field takes the entry as a double, and
				// any other change type takes it as an int size.
				case Lot:	
				case Static:
					if (fid.getChangeType() == ChangeTMField.Type.Price)
					{
						try
						{
							// Logs the old and new price before it is set; getDoubleValue is read
							// twice, once here and once for the set.
							StringOut.println("Change Price field price changed from " + fid.getPrice() + " to "
									+ textEntry.getDoubleValue());
							fid.setPrice(textEntry.getDoubleValue());
						} catch (Exception ex)
						{
							textEntry.setValue(fid.getPrice());
							return ChangeFieldError.PRICE;
						}
					} else
					{
						try
						{
							fid.setSize(textEntry.getIntValue());
						} catch (Exception ex)
						{
							textEntry.setValue(fid.getSize());
							return ChangeFieldError.SIZE;
						}
					}
					break;
				default:
					break;
			}
		} else
		{
			// With no unit yet, the unit comes from the combo text: Tick when the first price
			// choice is shown, otherwise Static. No value is written in this pass.
			String priceType=(String) typeOptions.getSelectedItem();
			if (priceType.equals(priceSelections[0]))
			{
				fid.setUnitType(ChangeTMField.Unit.Tick);
			} else
			{
				fid.setUnitType(ChangeTMField.Unit.Static);
			}
		}
		// Only a pass that ends without error reaches here, so only then is the parent laid out
		// and repainted.
		if (parent!=null)
		{
			parent.revalidate();
			parent.repaint();
		}
		return ChangeFieldError.NO_ERROR;
	}
}

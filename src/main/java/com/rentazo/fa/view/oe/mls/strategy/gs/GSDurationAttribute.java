/*
 * Holds a time duration as hours, minutes and seconds, typed into three integer fields and kept as
 * an "HH:MM:SS" string value. Edits in any field go through handleAction, which reads the fields
 * back via getValue and, for non-zero entries, re-parses the value so that overflowing parts carry
 * over (75 seconds becomes 00:01:15). The hours, minutes, seconds and durationStr fields are a
 * cache that getValue and parseValueInternal rebuild on every call, so readers such as
 * getValueAsLongTimestamp call getValue first. The input fields and their captions sit in two
 * separate panels, and callers place both.
 */
package com.rentazo.fa.view.oe.mls.strategy.gs;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NVIntegerField;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class GSDurationAttribute extends PairsBasketAttribute
{
    /**
     * The three fields are the source of truth for the duration; the int fields below are
     * refreshed from them or from a parsed string.
     */
    private NVIntegerField hhField = new NVIntegerField();
    private NVIntegerField mmField = new NVIntegerField();
    private NVIntegerField ssField = new NVIntegerField();

    private JPanel panel1;
    private JPanel panel2;

    private int hours = 0;
    private int minutes = 0;
    private int seconds = 0;

    /**
     * Stays null when every part is zero or blank, so an all-zero duration is stored as no value
     * rather than "00:00:00".
     */
    private String durationStr = null;
    /**
     * Only stored and returned through its accessors; no duration logic reads it.
     */
    OEDestinationExtraInfoEntry extraInfoEntry;

    public GSDurationAttribute(Integer ticketId, String name,
                               String displayValues,
                               OEDestinationExtraInfoEntry extraInfoEntry)
    {
        this(ticketId, name, displayValues, extraInfoEntry, false);
    }

    public GSDurationAttribute(Integer ticketId, String name,
                               String displayValues,
                               OEDestinationExtraInfoEntry extraInfoEntry,
                               boolean useOriginalDesign)
    {
        super(ticketId, name);

        // Two columns and a minimum of 0 per field; nothing here caps minutes or seconds at 59, so
        // larger entries are normalised later by parseValueInternal.
        hhField.setColumns(2);
        mmField.setColumns(2);
        ssField.setColumns(2);

        hhField.setMinValue(0);
        mmField.setMinValue(0);
        ssField.setMinValue(0);

        hhField.setHorizontalAlignment(JTextField.RIGHT);
        mmField.setHorizontalAlignment(JTextField.RIGHT);
        ssField.setHorizontalAlignment(JTextField.RIGHT);

        // One listener serves all three fields and hands the edited field to handleAction. The
        // cast holds because it is added only to hhField, mmField and ssField.
        ActionListener listener =
                    new ActionListener()
                    {
                    @Override
					public void actionPerformed
                    (
                        ActionEvent e
                    )
                    {
                        NVIntegerField source = (NVIntegerField) e.getSource();
                        handleAction( source);
                    }
                };

        hhField.addActionListener( listener);
        mmField.addActionListener( listener);
        ssField.addActionListener( listener);

        NLabel hhLabel = new NLabel( "HH");
        NLabel mmLabel = new NLabel( "MM");
        NLabel ssLabel = new NLabel( "SS");

        hhLabel.setFontSizeAdjustPct( 0.8);
        mmLabel.setFontSizeAdjustPct( 0.8);
        ssLabel.setFontSizeAdjustPct( 0.8);

        // The input fields fill equally grown columns, and the captions use matching columns
        // centred in panel2 so each caption can line up under its field.
        FormLayout layout1 = new FormLayout( "fill:default:grow, fill:default:grow, fill:default:grow", "default");
        layout1.addGroupedColumn( 1);
        layout1.addGroupedColumn( 2);
        layout1.addGroupedColumn( 3);

        panel1 = new JPanel( layout1);

        panel1.add( hhField, "1,1");
        panel1.add( mmField, "2,1");
        panel1.add( ssField, "3,1");

        FormLayout layout2 = new FormLayout( "center:default:grow, center:default:grow, center:default:grow", "default");
        layout2.addGroupedColumn( 1);
        layout2.addGroupedColumn( 2);
        layout2.addGroupedColumn( 3);

        panel2 = new JPanel( layout2);

        panel2.add( hhLabel, "1,1");
        panel2.add( mmLabel, "2,1");
        panel2.add( ssLabel, "3,1");

        // Only the fields panel becomes the attribute's component; the captions panel is reached
        // through getFieldLabelsPanel.
        super.setComponent( panel1);

        setExtraInfoEntry( extraInfoEntry);

        // Starts empty: the fields are cleared and a null value is passed to the superclass.
        setValue( null);
    }

    public JPanel getFieldsPanel()
    {
        return panel1;
    }

    public JPanel getFieldLabelsPanel()
    {
        return panel2;
    }

    /**
     * A -1 from getInt is treated as a blank field, as the comments below state. A blank field
     * leaves the others alone unless all three are blank; a zero is shown as "00" without
     * re-parsing.
     */
    private void handleAction( NVIntegerField field)
    {
        int hh = hhField.getInt( -1);
        int mm = mmField.getInt( -1);
        int ss = ssField.getInt( -1);
        int fieldValue = field.getInt( -1);

        if ( fieldValue == -1)
        {
            // The field is blank.  If all fields are blank, clear the value; otherwise do nothing.
            if (hh == -1 && mm == -1 && ss == -1)
            {
                hours = 0;
                minutes = 0;
                seconds = 0;
                durationStr = null;
                super.setValueQuietly( durationStr);
            }
        }
        else if (fieldValue == 0)
        {
            //  The displayed value is 0.  Show 00 in this field and record the parts.
            field.setText( "00");
            // Blank neighbours count as 0, so typing 0 in MM with HH=2 and SS blank records
            // 02:00:00.
            hours = (hh == -1) ? 0 : hh;
            minutes = (mm == -1) ? 0 : mm;
            seconds = (ss == -1) ? 0 : ss;
            durationStr = partsToDurationString();
            super.setValueQuietly( durationStr);
        }
        else
        {
            //  The field has a non-zero value, recalc duration.
            Object value = getValue();

            // Now move the contents through the parser, updating the duration string and fields.
            // The value will be null only if all fields are null.  Their contents will be cleared.
            // They might be values that don't make sense (such as 3661 seconds);  recalc the fields.
            setValue( value);
        }
    }

    /**
     * Works in milliseconds with int arithmetic before widening to long. Example: 01:02:03 gives
     * 3600000 + 120000 + 3000 = 3723000.
     */
    public long getValueAsLongTimestamp()
    {
        //  Refreshes the parts from the fields.
        getValue();

        return (hours * 60 * 60 * 1000) + (minutes * 60 * 1000) + (seconds * 1000);
    }

    /**
     * Reads the fields as they are and does not carry overflow, so 90 minutes is returned as
     * "00:90:00". It also pushes the result to the superclass quietly, which means every read also
     * stores the value.
     */
    @Override
    public Object getValue()
    {
        int hh = hhField.getInt( -1);
        int mm = mmField.getInt( -1);
        int ss = ssField.getInt( -1);

        if (   (hh == -1 || hh == 0)
            && (mm == -1 || mm == 0)
            && (ss == -1 || ss == 0))
        {
            hours = 0;
            minutes = 0;
            seconds = 0;
            durationStr = null;
        }
        else
        {
            hh = (hh == -1) ? 0 : hh;
            mm = (mm == -1) ? 0 : mm;
            ss = (ss == -1) ? 0 : ss;

            hours = hh;
            minutes = mm;
            seconds = ss;
            durationStr = partsToDurationString();
        }

        super.setValueQuietly( durationStr);
        return durationStr;
    }

    /**
     * Both setters normalise the value through parseValueInternal and pass the normalised string,
     * not the raw argument, to the superclass.
     */
    @Override
    public void setValueQuietly( Object value)
    {
        parseValueInternal( value);
        super.setValueQuietly( durationStr);
    }

    @Override
    public void setValue( Object value)
    {
        parseValueInternal( value);
        super.setValue( durationStr);
    }

    /**
     * Resets every part first, so any value that is not a String of exactly three colon-separated
     * parts clears both the value and the fields. Parts are summed to seconds and split again.
     * Example: " 1:90:0" gives 3600 + 5400 = 9000 seconds, which becomes "02:30:00".
     */
    void parseValueInternal( Object value)
    {
        hours = 0;
        minutes = 0;
        seconds = 0;
        durationStr = null;

        if (value instanceof String)
        {
            String str = (String) value;
            str = str.trim();

            if (str.indexOf( ':') != -1)
            {
                // split drops trailing empty strings, so "1:2:" gives only two parts and is
                // rejected.
                String s[] = str.split( ":");

                if (s.length == 3)
                {
                    hours = toIntOr0(s[0]);
                    minutes = toIntOr0(s[1]);
                    seconds = toIntOr0(s[2]);

                    int total = partsToTotalSeconds();

                    totalSecondsToParts( total);
                    durationStr = partsToDurationString();
                }
            }
        }

        if (durationStr != null)
        {
            // durationStr always comes from partsToDurationString here, so it always has three
            // parts.
            String s[] = durationStr.split( ":");
            hhField.setText( s[0]);
            mmField.setText( s[1]);
            ssField.setText( s[2]);
        }
        else
        {
            hhField.setText( "");
            mmField.setText( "");
            ssField.setText( "");
        }
    }

    /**
     * Any text that does not parse, including an empty part, counts as 0 rather than making the
     * whole value invalid.
     */
    private int toIntOr0( String strValue)
    {
        int intValue = 0;

        try
        {
            intValue = Integer.parseInt( strValue);
        }
        catch (Exception e)
        {
        }

        return intValue;
    }

    /**
     * Values below 10 get a leading '0'. Larger values are written as they are, so 123 hours gives
     * "123:00:00".
     */
    private String partsToDurationString()
    {
        StringBuilder builder = new StringBuilder();

        if (hours < 10)
            builder.append( '0');

        builder.append( hours);
        builder.append( ':');

        if (minutes < 10)
            builder.append( '0');

        builder.append( minutes);
        builder.append( ':');

        if (seconds < 10)
            builder.append( '0');

        builder.append( seconds);

        return builder.toString();
    }

    /**
     * Example: 3725 seconds gives 5 seconds, then 62 minutes remainder 2, then 1 hour.
     */
    private void totalSecondsToParts( int totalSeconds)
    {
        int total = totalSeconds;

        seconds = total % 60;
        total = total / 60;

        minutes = total % 60;
        total = total / 60;

        hours = total;
    }

    private int partsToTotalSeconds()
    {
        return ((hours * 60 * 60) + (minutes * 60) + seconds);
    }

    /**
     * Ignores the argument; a duration's initial value comes from setValue instead.
     */
    @Override
    public PairsAttribute defaultValue(Object value)
    {
        return this;
    }

    public OEDestinationExtraInfoEntry getExtraInfoEntry()
    {
        return extraInfoEntry;
    }

    public void setExtraInfoEntry( OEDestinationExtraInfoEntry extraInfoEntry)
    {
        this.extraInfoEntry = extraInfoEntry;
    }

}

/*
 * Builds the editor for one AutoExportSettings object: an on/off toggle, three mutually exclusive
 * schedules (every N minutes, every N seconds, or a daily time of day), and a destination file
 * with an optional time stamp. The constructor copies every settings value into the widgets.
 * Values go back into the settings only when a caller invokes saveChanges, except that the browse
 * button stores a chosen file and its filter at once. The daily time round-trips as text: the date
 * button shows it in the default locale time format, and saveChanges parses that same text with
 * the same format.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.settings.AutoExportSettings;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.DateButton;
import com.rentazo.fa.view.ExportDialog;
import com.rentazo.fa.view.NSpinner;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.filefilters.CustomDelimiterFilter;
import com.rentazo.fa.view.filefilters.FileFilterConstants;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

public class AutoExportPanel extends JPanel
{
    /**
     * The labels are looked up once, when the class is initialized, so later changes to the bundle
     * do not reach these constants.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );
    protected static final String AUTO_EXP_ON_STRING = theStringBundle.getString("AEAccount_AutoExportOn");
    protected static final String AUTO_EXP_OFF_STRING = theStringBundle.getString("AEAccount_AutoExportOff");
    protected static final String TIME_INTERVAL_STRING = theStringBundle.getString("AEAccount_TimeInterval");

    protected static final String MINUTES_STRING = theStringBundle.getString("AEAccount_Minutes");
    protected static final String SECONDS_STRING = theStringBundle.getString("AEAccount_Seconds");
    protected static final String DEST_FILE_STRING = theStringBundle.getString("AEAccount_DestFile");
    protected static final String BROWSE_STRING = theStringBundle.getString("AEAccount_Browse");
    protected static final String SET_TIME_INTERVAL_STRING = theStringBundle.getString("AEAccount_SetTimeInterval");
    protected static final String SET_TIME_INTERVAL_SECONDS_STRING = theStringBundle.getString("AEAccount_SetTimeIntervalSeconds");
    protected static final String SET_TIME_OF_DAY_INTERVAL_STRING = theStringBundle.getString("AEAccount_SetTimeOfDay");
    protected static final String ON_STRING = theStringBundle.getString("AEAccount_On");
    protected static final String OFF_STRING = theStringBundle.getString("AEAccount_Off");
    protected static final String AUTO_EXPORT_STRING = theStringBundle.getString("AEAccount_AutoExport");

    protected static final String AUTO_EXPORT_INTERVAL_BORDER_STRING = theStringBundle.getString("AEAccount_AutoExportIntervalBorderTitle");
    protected static final String TIME_STAMP_STRING = theStringBundle.getString("AEAccount_TimeStamp");

    protected JToggleButton exportOnOffButton;
    protected JRadioButton timeIntervalRB;
    protected JRadioButton timeIntervalSecondsRB;
    protected JRadioButton timeOfDayRB;
    protected ButtonGroup exportTimeBG;
    protected NSpinner intervalSpinner;
    protected NSpinner intervalSecondsSpinner;
    protected SpinnerNumberModel spinnerNumberModel;
    protected SpinnerNumberModel spinnerNumberModelSeconds;
    protected DateButton dateButton;
    protected NTextField dateTimeTF;
    private JCheckBox timeStampCB;
    protected NTextField fileNameField;
    protected CustomDelimiterFilter filter;
    protected AutoExportSettings settings;

    public AutoExportPanel( AutoExportSettings settings )
    {
        this.settings = settings;

        // The preferred width is sized to the wider of AUTO_EXP_OFF_STRING and AUTO_EXP_ON_STRING,
        // so the width stays the same whatever text the button shows.
        exportOnOffButton = new JToggleButton()
        {
            @Override
            public Dimension getPreferredSize()
            {
                Dimension pref = super.getPreferredSize();
                FontMetrics fm = getFontMetrics(exportOnOffButton.getFont());

                int w1 = fm.stringWidth(AUTO_EXP_OFF_STRING );
                int w2 = fm.stringWidth(AUTO_EXP_ON_STRING);

                // Only the width is replaced; the height comes from the default preferred size.
                // For example, labels 80 and 95 pixels wide give a width of 95 plus
                // ScaleUtil.deriveSize(30).
                pref.width = Math.max(w1, w2) + ScaleUtil.deriveSize(30);

                return pref;
            }
        };

        exportOnOffButton.setHorizontalAlignment(SwingConstants.LEFT);

        exportOnOffButton.setSelected(settings.isExportOn());
        if (settings.isExportOn())
        {
            exportOnOffButton.setText( AUTO_EXP_ON_STRING );
        }
        else
        {
            exportOnOffButton.setText( AUTO_EXP_OFF_STRING );
        }
        // Each click relabels the button; the selected state is written to the settings only by
        // saveChanges.
        exportOnOffButton.addActionListener(new ExportToggleActionListener());

        timeIntervalRB = new JRadioButton(SET_TIME_INTERVAL_STRING);
        timeIntervalRB.setSelected(settings.isExportIntervalSelected());

        timeIntervalSecondsRB = new JRadioButton(SET_TIME_INTERVAL_SECONDS_STRING);
        timeIntervalSecondsRB.setSelected(settings.isExportIntervalSecondsSelected());

        timeOfDayRB = new JRadioButton(SET_TIME_OF_DAY_INTERVAL_STRING);
        timeOfDayRB.setSelected(settings.isExportDailySelected());

        // Selection is applied before the buttons join the group. ButtonGroup.add clears a newly
        // added button if the group already holds a selected one, so if the settings mark more
        // than one mode, the first in the order minutes, seconds, daily stays selected. If none is
        // marked, none is selected.
        exportTimeBG = new ButtonGroup();
        exportTimeBG.add(timeIntervalRB);
        exportTimeBG.add(timeIntervalSecondsRB);
        exportTimeBG.add(timeOfDayRB);

        // The minutes spinner starts at 1, its arrows cannot step below 1, and it moves in steps
        // of 1. Its values are doubles, and saveChanges keeps only the whole part through
        // longValue.
        spinnerNumberModel = new SpinnerNumberModel(1.0, 1.0, Long.MAX_VALUE , 1.0);
        intervalSpinner = new NSpinner(spinnerNumberModel);
        intervalSpinner.setValue( settings.getExportInterval() );
        NSwingUtils.setSpinnerEditorColumns(intervalSpinner, 7);

        // The seconds spinner starts at 30 and its arrows cannot step below 10.
        spinnerNumberModelSeconds = new SpinnerNumberModel(30.0, 10.0, Long.MAX_VALUE , 1.0);
        intervalSecondsSpinner = new NSpinner(spinnerNumberModelSeconds);
        intervalSecondsSpinner.setValue( settings.getExportIntervalSeconds() );
        NSwingUtils.setSpinnerEditorColumns(intervalSecondsSpinner, 7);

        dateButton = new DateButton(false, true);

        GregorianCalendar calendar = new GregorianCalendar();
        final DateFormat df = DateFormat.getTimeInstance();
        // A missing daily time falls back to the current time, so the button always shows text in
        // the format that saveChanges parses.
        Date daily = settings.getExportDaily();
        if (daily == null)
        {
            daily = new Date();
        }
        calendar.setTime(daily);
        dateButton.setCalendar(calendar);
        dateButton.setText(df.format(daily));
        // Whenever the picked calendar changes, the button text is reformatted with the same time
        // format that saveChanges later parses. Any error is printed and the text is left as it
        // was.
        dateButton.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                try
                {
                    if (df instanceof SimpleDateFormat)
                    {
                        String dateLocalizedFormatPattern = ((SimpleDateFormat) df).toLocalizedPattern();
                        StringOut.println("Write Default time format : " + dateLocalizedFormatPattern);
                    }
                    String timeString = df.format(dateButton.getCalendar().getTime());
                    dateButton.setText(timeString);
                    StringOut.println("AutoExport set time: " + timeString);
                }
                catch ( Exception e1 )
                {
                    e1.printStackTrace();
                }
            }
        });

        CellConstraints cell = new CellConstraints();
        // Rows 2, 4 and 6 hold the minutes, seconds and time-of-day choices. Columns 2, 4 and 6
        // hold the radio button, its input and a unit label.
        JPanel exportTimeIntervalPanel = new JPanel(new FormLayout("2dlu, default, 2dlu, default, 2dlu, default, 2dlu", "2dlu, default, 1dlu, default, 1dlu, default, 2dlu"));
        exportTimeIntervalPanel.setBorder(ViewDefaults.getTitleBorder(AUTO_EXPORT_INTERVAL_BORDER_STRING));
        exportTimeIntervalPanel.add(timeIntervalRB, cell.xy(2, 2));
        exportTimeIntervalPanel.add(intervalSpinner, cell.xy(4, 2));
        exportTimeIntervalPanel.add(new JLabel(MINUTES_STRING), cell.xy(6, 2));

        exportTimeIntervalPanel.add(timeIntervalSecondsRB, cell.xy(2, 4));
        exportTimeIntervalPanel.add(intervalSecondsSpinner, cell.xy(4, 4));
        exportTimeIntervalPanel.add(new JLabel(SECONDS_STRING), cell.xy(6, 4));

        exportTimeIntervalPanel.add(timeOfDayRB, cell.xy(2, 6));
        exportTimeIntervalPanel.add(dateButton, cell.xy(4, 6));

        fileNameField = new NTextField();
        fileNameField.setColumns(35);
        fileNameField.setEditable(true);

        // The filter is resolved from the stored filter id and supplies the extension for the
        // default file name.
        filter = FileFilterConstants.getCustomFileFilter(settings.getFilterId());
        try
        {
            File file = settings.getExportFile();
            // For example, settings named "Daily Fills" with a filter extension of csv give the
            // working directory path plus "DailyFills.csv"; spaces are removed, not replaced.
            if( file != null && !"".equals(file.getPath()) )
            {
                fileNameField.setText(settings.getExportFile().getPath());
            }
            else
            {
                // Default to a file named after the settings in the working directory
                fileNameField.setText(new File("").getCanonicalPath() + File.separator + settings.getName().replaceAll(" ", "") + "." + filter.getExtension());
            }
        }
        catch (IOException ex)
        {
            // If the canonical working directory cannot be resolved, the trace is printed and the
            // field stays empty.
            ex.printStackTrace();
        }

        JButton browseButton = new JButton(BROWSE_STRING);
        browseButton.setName("auto.export.button.browse");
        browseButton.addActionListener(new BrowseButtonActionListener());

        timeStampCB = new JCheckBox(TIME_STAMP_STRING);
        timeStampCB.setSelected(settings.isAppendTimeStamp());

        // The file field fills the growing column, and the browse button sits right-aligned below
        // it.
        JPanel browsePanel = new JPanel(new FormLayout("2dlu, left:default:grow, 2dlu", "2dlu, default, 1dlu, default, 3dlu, default, 2dlu"));
        browsePanel.setBorder(ViewDefaults.getTitleBorder(DEST_FILE_STRING));
        browsePanel.add(timeStampCB, cell.xy(2, 2));
        browsePanel.add(fileNameField, cell.xy(2, 4, "F,C"));
        browsePanel.add(browseButton, cell.xy(2, 6, "R,C"));

        // The outer layout stacks the toggle, the schedule panel and the destination panel from
        // top to bottom.
        setLayout(new FormLayout("4dlu, fill:default:grow, 4dlu", "3dlu, default, 5dlu, default, 5dlu, default, 3dlu"));

        add(exportOnOffButton, cell.xy(2, 2, "C,C"));
        add(exportTimeIntervalPanel, cell.xy(2, 4));
        add(browsePanel, cell.xy(2, 6));

        setBorder(ViewDefaults.getTitleBorder());

        View.changeFontStatic(this, LAFSettings.getDialogFont());
        
        // Assigns fixed component names; the browse button is the only one named where it is
        // created.
        setComponentNames();
    }
    
    
    private void setComponentNames()
    {
        exportOnOffButton.setName("auto.export.button.on.off");
        timeIntervalRB.setName("auto.export.rb.time.interval");
        timeIntervalSecondsRB.setName("auto.export.rb.time.interval.seconds");
        timeOfDayRB.setName("auto.export.rb.time.of.day");
        intervalSpinner.setName("auto.export.spinner.interval");
        intervalSecondsSpinner.setName("auto.export.spinner.interval.seconds");
        dateButton.setName("auto.export.button.date");
        if (dateTimeTF != null)
        {
            dateTimeTF.setName("auto.export.field.date.time");
        }
        timeStampCB.setName("auto.export.cb.time.stamp");
        fileNameField.setName("auto.export.field.file.name");
    }
    

    /**
     * Returns the same settings object this panel edits, so it holds the widget values only after
     * saveChanges has run.
     */
    public AutoExportSettings getAutoExportSettings()
    {
        return settings;
    }

    /**
     * Copies each widget value into the settings. Both interval values are stored whichever mode
     * is selected, so switching modes keeps the other interval. For example, a spinner value of
     * 2.0 is stored as 2.
     */
    public void saveChanges()
    {
        settings.setExportOn( exportOnOffButton.isSelected());

        settings.setExportIntervalSelected( timeIntervalRB.isSelected() );
        settings.setExportInterval(spinnerNumberModel.getNumber().longValue());

        settings.setExportIntervalSecondsSelected( timeIntervalSecondsRB.isSelected());
        settings.setExportIntervalSeconds(spinnerNumberModelSeconds.getNumber().longValue());

        settings.setExportDailySelected( timeOfDayRB.isSelected());

        DateFormat dateFormat = DateFormat.getTimeInstance();
        // Lenient parsing lets out-of-range fields roll over instead of failing; text that does
        // not fit the pattern still throws ParseException.
        dateFormat.setLenient(true);
        if (dateFormat instanceof SimpleDateFormat)
        {
            String dateLocalizedFormatPattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
            StringOut.println("Read Default time format : " + dateLocalizedFormatPattern);
        }

        try
        {
            // Parses the button text with the same locale time format used to display it, so only
            // the time-of-day fields come from the text.
            settings.setExportDaily(dateFormat.parse(dateButton.getText()));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            StringOut.println("error parsing auto export time: " + dateButton.getText());
            // An unparsable time clears the stored daily time; the constructor then shows the
            // current time when the panel is built again.
            settings.setExportDaily( (Date) null);
        }

        String filePath = fileNameField.getText();
        settings.setExportFile(filePath);
        // The current filter id is kept only if that filter accepts the typed path. Otherwise
        // getAppropriateFilterId picks a filter from the path, so a hand-edited path can change
        // the stored filter.
        if (filter != null && filter.accept(new File(filePath)))
        {
            settings.setFilterId(filter.getID());
        }
        else
        {
            settings.setFilterId(FileFilterConstants.getAppropriateFilterId(filePath).getID());
        }
        settings.setAppendTimeStamp(timeStampCB.isSelected());
    }

    /**
     * Relabels the toggle from its new selected state as AUTO_EXPORT_STRING followed by the on or
     * off text.
     */
    class ExportToggleActionListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            Object obj = e.getSource();
            if (obj instanceof JToggleButton)
            {
                JToggleButton tb = (JToggleButton) obj;
                String text;
                if (tb.isSelected())
                {
                    text = ON_STRING;
                }
                else
                {
                    text = OFF_STRING;
                }
                tb.setText(AUTO_EXPORT_STRING + text);
            }
        }
    }

    /**
     * Opens an export file dialog parented to this panel. A cancelled dialog returns null and
     * changes nothing. A chosen file updates the filter field and the settings at once, before
     * saveChanges, and the field shows the canonical path.
     */
    class BrowseButtonActionListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            ExportDialog ed = new ExportDialog(AutoExportPanel.this, null);
            File file = ed.doFileDialog();
            if (file != null)
            {
                filter = ed.getFilter();
                settings.setExportFile(file);
                settings.setFilterId(filter.getID());
                try
                {
                    fileNameField.setText(file.getCanonicalPath());
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }
}

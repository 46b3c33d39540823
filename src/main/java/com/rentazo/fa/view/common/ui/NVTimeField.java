/*
 * A panel that pairs a time text field with a clock button and passes through the field's value,
 * constants and action listeners. The field works in one of two modes, chosen by useOriginalDesign
 * before it is built. The original design tries a list of patterns in turn and shows examples in
 * its tooltip. The other mode uses one lenient SimpleDateFormat, optionally overridden, with an
 * h:mm:ss a retry. Text is committed on focus loss, Enter or getValue: accepted input is reparsed
 * and rewritten in the display pattern, and rejected input goes back to the text saved at focus
 * gain or the last commit. The button takes its starting calendar from the field, and when its
 * calendar is set it writes the time back into the field and fires the field's action event.
 */
package com.rentazo.fa.view.common.ui;

import com.google.common.collect.ImmutableList;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.TimeButton;

import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class NVTimeField
        extends JPanel
{

    /**
     * Passed to the button each time it is pressed; it may stay null.
     */
    private String          dialogTitle     = null;

    private TimeTextField   timeField       = null;
    private TimeButton      timeButton      = null;
    @SuppressWarnings( "unused" )
    private boolean         useDate         = false;
    /**
     * Read by the inner TimeTextField, so it must be assigned before timeField is created.
     */
    private boolean         useOriginalDesign = false;
    /**
     * Used only by the non-original mode: when true, an empty field commits as empty instead of
     * reverting.
     */
    private boolean         allowBlank      = false;

    public NVTimeField()
    {
        // The no-argument form uses the original multi-pattern design; the three-argument form
        // below does not.
        this(false, null, false, true);
    }

    public NVTimeField( boolean allowSeconds, String overrideFormat, boolean useDate )
    {
        this(allowSeconds, overrideFormat, useDate, false);
    }

    public NVTimeField( boolean allowSeconds, String overrideFormat, boolean useDate, boolean useOrigDesign )
    {
        // Must run before the TimeTextField constructor, which reads this flag to pick its
        // patterns and tooltip.
        this.useOriginalDesign = useOrigDesign;
        this.useDate = useDate;
        
        timeField = new TimeTextField(allowSeconds, overrideFormat) ;
        
        timeButton = new TimeButton(useDate)
        {
            // Cached on the first wantsNow call and never reset, so later value changes do not
            // affect it. isNow reads the field every time.
            Boolean wantsNow = null;

            // Starts the button's calendar at the field's current date, or at now when the field
            // is empty or holds a constant. Calling super.setCalendar directly skips the override
            // below, so this setup neither rewrites the field nor fires an event.
            public void actionPerformed( ActionEvent e )
            {
                setTitle(dialogTitle);
                Object value = timeField.getValue();
                if (value instanceof Date) {
                    // just use the current date if already set
                    GregorianCalendar calendar = new GregorianCalendar();
                    calendar.setTime((Date) value);
                    super.setCalendar(calendar);
                }
                else {
                    super.setCalendar(new GregorianCalendar());
                }
                super.actionPerformed(e);
            }

            // Runs whenever the button's calendar is set, including from setIsUseDate. A null
            // calendar is sent as "NOW", which shows as "NOW" only if that constant was added.
            // Otherwise it cannot be parsed as a time and the field ends empty.
            public void setCalendar( GregorianCalendar calendar )
            {
                if (calendar == null) {
                    NVTimeField.this.setValue("NOW");
                }
                else {
                    NVTimeField.this.setValue(calendar.getTime());
                }
                super.setCalendar(calendar);
                // Firing through the field runs its commit, so listeners see the normalized text.
                timeField.fireActionPerformed();
            }

            public void setText( String text )
            {
                // ignore
            }

            public boolean wantsNow()
            {
                if (wantsNow == null) {
                    Object value = timeField.getValue();
                    wantsNow = (value instanceof String && "NOW".equals(value));
                }
                return wantsNow;
            }

            
            public boolean isNow()
            {
                Object value = timeField.getValue();
                return (value instanceof String && "NOW".equals(value));
            }
        };
        
        timeButton.setSeconds(allowSeconds);
        
        NSwingUtils.setMargin(timeButton, new Insets(1, 0, 0, 0));
        
        Icon clock = ImageUtil.loadImageIcon(
                "/com/rentazo/fa/resources/images/SVG/gclock.svg", 12);
        
        timeButton.setIcon(clock);

        // Column 1 grows with the panel and holds the field. The button spans the fixed 10dlu and
        // 6px columns and fills them both ways.
        setLayout(new FormLayout("fill:default:grow, 10dlu, 6px", "fill:default:grow"));
        add(timeField, "1,1");
        add(timeButton, "2,1,2,1,f,f");
    }
    
    
    public void setIsAllowSeconds(boolean isAllowSeconds){
        timeButton.setSeconds(isAllowSeconds);
    }
    
    public void setIsUseDate(boolean isUseDate){
        // Resetting the button's calendar goes through the override, so the field is set to the
        // current time and an action event fires.
        timeButton.setDateTimeMode(isUseDate, true);
        timeButton.setCalendar(new GregorianCalendar());
    }
    

    /**
     * Only the children get names, suffixed ".field" and ".button"; the panel's own name is not
     * set.
     */
    public void setName( String name )
    {
        timeField.setName(name + ".field");
        timeButton.setName(name + ".button");
    }

    /**
     * Returns the icon unchanged when it fits imageMaxSize both ways. Otherwise it scales the
     * longer side to imageMaxSize and the other side in proportion, using integer division: a 48
     * by 24 icon with max 12 becomes 12 by 6. A null input or any failure gives null.
     */
    private ImageIcon getImageIcon( ImageIcon origImageIcon, int imageMaxSize )
    {
        if (origImageIcon == null)
            return null;

        ImageIcon scaledImageIcon = null;
        try {
            Image image = origImageIcon.getImage();
            if (image != null) {
                int h1 = origImageIcon.getIconHeight();
                int w1 = origImageIcon.getIconWidth();

                if (h1 <= imageMaxSize && w1 <= imageMaxSize) {
                    scaledImageIcon = origImageIcon;
                }
                else {
                    int h2;
                    int w2;
                    if (h1 >= w1) {
                        h2 = imageMaxSize;
                        w2 = h2 * w1 / h1;
                    }
                    else {
                        w2 = imageMaxSize;
                        h2 = w2 * h1 / w1;
                    }

                    Image im2 = image.getScaledInstance(w2, h2, Image.SCALE_SMOOTH);
                    scaledImageIcon = new ImageIcon(im2);
                }
            }
        }
        catch (Exception e) {
            scaledImageIcon = null;
        }
        return scaledImageIcon;
    }

    public void setDialogTitle( String dialogTitle )
    {
        this.dialogTitle = dialogTitle;
    }

    public void setColumns( int columns )
    {
        timeField.setColumns(columns);
    }

    public Object getValue()
    {
        return timeField.getValue();
    }

    public String getTextValue()
    {
        return timeField.getText();
    }

    public void setValue( Object value )
    {
        timeField.setValue(value);
    }

    /**
     * Editable and enabled state are set together on the children, so a read-only field also looks
     * disabled.
     */
    public void setEditable( boolean flag )
    {
        timeField.setEditable(flag);
        timeField.setEnabled(flag);
        timeButton.setEnabled(flag);
    }

    /**
     * Routed to setEditable, so the panel's own enabled flag is not changed.
     */
    public void setEnabled( boolean flag )
    {
        setEditable(flag);
    }

    public void addStringConstant( String str )
    {
        timeField.addStringConstant(str);
    }

    public List<String> getStringConstants()
    {
        return timeField.getStringConstants();
    }

    /**
     * Listeners sit on the inner field and fire on its commits: focus loss, Enter, and calendar
     * changes from the button.
     */
    public void addActionListener( ActionListener actionListener )
    {
        timeField.addActionListener(actionListener);
    }

    public void removeActionListener( ActionListener actionListener )
    {
        timeField.removeActionListener(actionListener);
    }

    public class TimeTextField
            extends JTextField
    {
        public static final String DEFAULT_PATTERN = "h:mm a";

        /**
         * In the original design every parse attempt changes this formatter's pattern, so it is
         * not used for display there.
         */
        private SimpleDateFormat   formatter = new SimpleDateFormat(DEFAULT_PATTERN);
        /**
         * Patterns the original design tries in order; the first entry is also the display
         * pattern.
         */
        private List<String>       testFormats   = new ArrayList<String>();
        private List<String>     stringConstants = new ArrayList<String>();
        /**
         * Text restored when a commit is rejected. It is set on focus gain and after each
         * successful commit.
         */
        private String              origText = null;
        
        private boolean             allowSeconds = false;
        /**
         * True while setValue replaces the text, so a commitEdit running meanwhile returns at
         * once.
         */
        private boolean isCommitBlocked = false;
        

        public TimeTextField()
        {
            this(false, null);
        }

        public TimeTextField( boolean allowSeconds )
        {
            this(allowSeconds, null);
        }

        public TimeTextField( boolean allowSeconds, String overrideFormat )
        {
            this.allowSeconds = allowSeconds;
            
            formatter.setLenient(true);
            
            // Original design: an override format becomes the only pattern. Otherwise
            // DEFAULT_PATTERN comes first, then each enum pattern, skipping those with seconds
            // unless seconds are allowed. The other mode only changes the single formatter's
            // pattern.
            if (useOriginalDesign){
                if (overrideFormat != null && overrideFormat.length() > 0) {
                    testFormats.add(overrideFormat);
                }
                else {
                    testFormats.add(DEFAULT_PATTERN);
                    for( NVTimeFormatEnum format : NVTimeFormatEnum.values()) {
                        String pattern = format.getPattern();
                        if (allowSeconds || (pattern.lastIndexOf("ss") == -1)) {
                            this.testFormats.add(pattern);
                        }
                    }
                }
            }else{
                if (overrideFormat != null && overrideFormat.length()>0){
                    formatter.applyPattern(overrideFormat);
                }
            }
            
            this.initToolTip();
            // The field starts out showing the current time.
            this.setValue(new Date());
            addFocusListener(new FieldFocusListener());
        }

        /**
         * In the original design, lists up to five distinct examples from the common enum
         * patterns, then each constant, prefixed with "Examples: ". The examples are rendered for
         * today at hour 16 with the current minute. In the other mode the tooltip is not touched.
         */
        public void initToolTip()
        {
            if (useOriginalDesign){
                Date now = new Date();
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(now);
                calendar.set(Calendar.MILLISECOND, 0);
                
                // use a fixed afternoon hour for the examples
                calendar.set(Calendar.HOUR_OF_DAY, 16);
    
                // Seconds are zeroed when not allowed, just as setDateValue does, so the examples
                // match the field's output.
                if (!allowSeconds){
                    calendar.set(Calendar.SECOND, 0);
                }
                now = calendar.getTime();
    
                ArrayList<String> examples = new ArrayList<String>();
                int count = 0;
                
                // add top 5 common formats
                for( NVTimeFormatEnum format : NVTimeFormatEnum.values()) {
                    String pattern = format.getPattern();
                    if (format.isCommon() && (allowSeconds || (pattern.lastIndexOf("ss") == -1))) {
                        String example = NVTimeFormatEnum.format(pattern, now);
                        // Patterns that render the same text count once and do not use up one of
                        // the five slots.
                        if (!examples.contains(example)) {
                            examples.add(example);
                            if (++count >= 5) {
                                break; // only use the top 5 formats
                            }
                        }
                    }
                }
                
                for( String str : stringConstants) {
                    if (!examples.contains(str)) {
                        examples.add(str);
                    }
                }
    
                StringBuffer tooltip = new StringBuffer();
    
                for( String example : examples) {
                    if (tooltip.length() > 0) {
                        tooltip.append(",  ");
                    }
    
                    tooltip.append(example);
                }
                tooltip.insert(0, "Examples: ");
    
                this.setToolTipText(tooltip.toString());
            }
        }

        
        public void addStringConstant( String str )
        {
            this.stringConstants.add(str.toUpperCase());
            this.initToolTip();
        }

        public List<String> getStringConstants()
        {
            // Returns a copy, so callers cannot change the field's constants through it.
            return ImmutableList.copyOf(stringConstants);
        }

        /**
         * Commits pending text first, then returns a Date, the upper-case constant, or null for
         * empty or unparseable text. The Date carries today's date only in the original design;
         * the other mode keeps the date the parser produced.
         */
        public Object getValue()
        {
            this.commitEdit(); // force to process any text in the field
            String string = getText();

            if (string == null || string.length() == 0) {
                return null;
            }

            Date date;
            try {
                date = this.getDateValue();
                if (date != null) {
                    return date;
                }
            }
            catch (Exception e) {
                // null op
            }

            String upperString = string.toUpperCase();
            if (stringConstants.contains(upperString)) {
                return upperString;
            }
            return null;
        }

        /**
         * Strings other than constants are parsed as times on today's date and shown in the
         * display pattern. Dates are shown directly. Null, other types and failed parses end as
         * empty text. Each return clears isCommitBlocked again.
         */
        public void setValue( Object value )
        {
            isCommitBlocked = true;
            
            String text = "";
            if (value != null)
                try {
                    if (value instanceof String) {
                        String str = ((String) value).toUpperCase();

                        if (str.length() > 0) {
                            if (stringConstants.contains(str)) {
                                text = str;
                            } else {
                                this.setDateValue(this.stringToDate(str, true));
                                isCommitBlocked = false;
                                return;
                            }
                        }
                    }
                    else if (value instanceof Date) {
                        this.setDateValue((Date) value);
                        isCommitBlocked = false;
                        return;
                    }
                }
                catch (Exception e) {
                    // ignore invalid inputs
                }

            setText(text);
            isCommitBlocked = false;
        }

        /**
         * Drops milliseconds, and seconds when they are not allowed, before formatting. A null
         * timestamp clears the field, because setText turns null into empty text.
         */
        private void setDateValue( Date timestamp )
        {
            if (timestamp != null) {
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(timestamp);
                calendar.set(Calendar.MILLISECOND, 0);
                if (!this.allowSeconds){
                    calendar.set(Calendar.SECOND, 0);
                }
                timestamp = calendar.getTime();
            }
            setText(this.dateToString(timestamp));
        }

        /**
         * The original design attaches today's date; the other mode keeps the parsed date.
         * Truncation matches setDateValue, so both directions agree.
         */
        private Date getDateValue()
        {
            Date timestamp = null;
            
            if (useOriginalDesign){
                timestamp = stringToDate(getText(), true);
            }else{
                timestamp = stringToDate(getText(), false);
            }
            
            if (timestamp != null) {
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(timestamp);
                calendar.set(Calendar.MILLISECOND, 0);
                if (!this.allowSeconds){
                    calendar.set(Calendar.SECOND, 0);
                }
                timestamp = calendar.getTime();
            }
            return timestamp;
        }

        private String dateToString( Date timestamp )
        {
            if (timestamp == null) {
                return null;
            }
            
            // Display uses the first test pattern, because parsing leaves formatter on whichever
            // pattern was tried last.
            if (useOriginalDesign){
                return NVTimeFormatEnum.format(testFormats.get(0), timestamp);
            }

            return formatter.format(timestamp);
        }

        /**
         * Returns null for empty text and constants. The non-original mode parses with formatter
         * and, if that throws, retries as hours, minutes, seconds and AM/PM; includeTodaysDate
         * applies only to that retry. The original design tries testFormats in order and the first
         * pattern that parses wins, so pattern order decides ambiguous input.
         */
        private Date stringToDate( String string, boolean includeTodaysDate )
        {
            if (string == null || string.length() == 0) {
                return null;
            }

            String upperString = string.toUpperCase();
            if (stringConstants.contains(upperString)) {
                return null;
            }
            
            if (!useOriginalDesign){
                try {
                    Date timestamp = formatter.parse( string );
                    if (timestamp != null) {
                        Calendar calendar = new GregorianCalendar();
                        calendar.setTime(timestamp);
                        calendar.set(Calendar.MILLISECOND, 0);
                        if (!this.allowSeconds){
                            calendar.set(Calendar.SECOND, 0);
                        }
                        timestamp = calendar.getTime();
                    }
                    return timestamp;
                } catch (Exception e) {
                    
                    // try again with seconds
                    try {
                        SimpleDateFormat df = new SimpleDateFormat("h:mm:ss a");
                        Date timestamp = df.parse( string );
                        if (timestamp != null) {
                            Calendar calendar = new GregorianCalendar();
                            calendar.setTime(timestamp);
                            calendar.set(Calendar.MILLISECOND, 0);
                            if (!this.allowSeconds){
                                calendar.set(Calendar.SECOND, 0);
                            }
                            if (includeTodaysDate) {
                                // replace with today's date
                                Date date = new Date();
                                Calendar calendar2 = new GregorianCalendar();
                                calendar2.setTime(date);
                                calendar.set(Calendar.YEAR, calendar2.get(Calendar.YEAR));
                                calendar.set(Calendar.MONTH, calendar2.get(Calendar.MONTH));
                                calendar.set(Calendar.DATE, calendar2.get(Calendar.DATE));
                            }
                            timestamp = calendar.getTime();
                        }
                        return timestamp;
                    } catch (Exception ex) {
                        System.out.println("error parsing " + string + ", " + ex.toString());
                        return null;
                    }
                }
            }
            
            
            // try each format in turn
            for( String format : testFormats) {
                try {
                    formatter.applyPattern(format);
                    Date timestamp = formatter.parse(string);
                    Calendar calendar = null;
                    Calendar timeOnlyCalendar = new GregorianCalendar();
                    timeOnlyCalendar.setTime(timestamp);
                    
                    if (!includeTodaysDate) {
                        // stay at default Jan 1, 1970
                        calendar = timeOnlyCalendar;
                    }else {
                        // replace with today's date
                        Calendar today = new GregorianCalendar();
                        
                        // HOUR together with AM_PM carries the 12-hour clock across: "4:05 PM"
                        // gives HOUR 4 and PM, which is today at 16:05.
                        today.set(Calendar.HOUR, timeOnlyCalendar.get(Calendar.HOUR));
                        today.set(Calendar.MINUTE, timeOnlyCalendar.get(Calendar.MINUTE));
                        today.set(Calendar.SECOND, timeOnlyCalendar.get(Calendar.SECOND));
                        today.set(Calendar.AM_PM, timeOnlyCalendar.get(Calendar.AM_PM));
                        calendar = today;
                    }
                    
                    // The today calendar starts with the current milliseconds, so they have to be
                    // cleared here.
                    calendar.set(Calendar.MILLISECOND, 0);
                    if (!this.allowSeconds){
                        calendar.set(Calendar.SECOND, 0);
                    }
                    
                    timestamp = calendar.getTime();
                    return timestamp;
                }
                catch (Exception e) {
                    // ignore - try next format
                }
            }
            return null;
        }

        /**
         * True for empty text, a constant, or text that some test pattern parses. As a side
         * effect, formatter is left on the matching pattern or on the last one tried.
         */
        private boolean isAnyFormatMatching( String value )
        {
            if (value == null || value.length() == 0) {
                return true;
            }

            String upperString = value.toUpperCase();
            if (stringConstants.contains(upperString)) {
                return true;
            }

            for( String format : testFormats) {
                try {
                    formatter.applyPattern(format);
                    formatter.parse(value);
                    return true; // some format matched
                }
                catch (Exception e) {
                    // ignore - try next format
                }
            }
            return false; // no format matched
        }

        /**
         * Skipped while setValue runs. A trailing A or P gets an M added, so "4:30 P" becomes
         * "4:30 PM". Rejected text goes back to origText and returns before origText changes.
         * Accepted text is reparsed and rewritten in the display pattern.
         */
        private void commitEdit()
        {
            if (isCommitBlocked){
                return;
            }
            
            String text = getText().toUpperCase();
            if (stringConstants.contains(text)) {
                setText(text);
            }
            else {
                if ( text.endsWith("P") || text.endsWith("A")) {
                    text += "M";
                }
                
                if (useOriginalDesign){
                    // Empty text passes isAnyFormatMatching, so in the original design the field
                    // can always be cleared. Unmatched text also beeps.
                    if (!this.isAnyFormatMatching(text)){
                        setText(origText);
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                    setText(text);
                    
                }else{
                    // Empty text is kept only when allowBlank is set. Otherwise parsing the empty
                    // string throws, and the previous text comes back without a beep.
                    if ( allowBlank && text.trim().isEmpty()){
                        setText(text);
                    }else {
                        if (!stringConstants.contains( text)){
                            try {
                                formatter.parse(text);
                            } catch (ParseException ex) {
                                setText(origText);
                                return;
                            }
                        }
                        setText(text);
                    }
                }
                
                // Rewrites accepted input in the display pattern. Empty text stays empty, because
                // getDateValue yields null and setText turns that into empty text.
                this.setDateValue(this.getDateValue());
            }

            origText = this.getText();
        }

        /**
         * Unlike NVIntegerField, listeners are told on every commit, even when the text did not
         * change.
         */
        protected void fireActionPerformed()
        {
            this.commitEdit();
            super.fireActionPerformed();
        }

        public void setText( String t )
        {
            if (t != null)
                t = t.trim();
            else
                t = "";

            // Trimmed first, so the caret lands at the end of the stored text.
            super.setText(t);
            super.setCaretPosition(t.length());
        }

        public String getText()
        {
            String str = super.getText();
            if (str != null) {
                str = str.trim();
            }
            return str;
        }

        private class FieldFocusListener
                implements FocusListener
        {
            public void focusGained( FocusEvent e )
            {
                // Saves the text to restore if the next commit rejects it, and selects it so
                // typing replaces it.
                origText = getText();
                selectAll();
            }

            public void focusLost( FocusEvent e )
            {
                // Losing focus commits and notifies listeners.
                fireActionPerformed();
            }
        }
    }
    
    
    public boolean isAllowBlank(){
        return allowBlank;
    }
    
    /**
     * Takes effect at the next commit, and only outside the original design.
     */
    public void setAllowBlank(boolean allowBlank){
        this.allowBlank = allowBlank;
    }
}

/*
 * Holds news window settings (headline limit, chosen news date, view style and font) and reads and
 * writes them to SettingsData under keys made of a caller-given name plus a fixed suffix. The date
 * is saved as whole seconds at the last millisecond of the chosen day, or -1 when that day is
 * today. Loading ignores -1 and any value that falls on today, so a saved "today" leaves the
 * calendar unchanged. The view style getter and setter substitute the default style for null.
 */
package com.rentazo.fa.view.news.html;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.news.NewsListData;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.NCalendar;

import java.awt.Font;
import java.util.Date;
import java.util.GregorianCalendar;

public class NewsHtmlPrefs {

    private static final String NUM_HEADLINES_LID = "NumHeadlines";
    private static final String DATE_TIME_LID = "DateTimeSeconds";
    private static final String VIEW_STYLE_ID_LID = "ViewStyleId";

    private int maxNumberHeadlines = NewsListData.getDefaultNumHeadlines();
    private GregorianCalendar newsDateCalendar = new NCalendar();
    private Font currentFont;
    private NewsHtmlViewStyle viewStyle = NewsHtmlViewStyle.TABS;

    public NewsHtmlPrefs() {
        currentFont = LAFSettings.getThemeFont();
    }

    public int getMaxNumberHeadlines() {
        return this.maxNumberHeadlines;
    }

    public void setMaxNumberHeadlines(int maxNumberHeadlines) {
        this.maxNumberHeadlines = maxNumberHeadlines;
    }

    public GregorianCalendar getNewsDateCalendar() {
        return this.newsDateCalendar;
    }

    public void setNewsDateCalendar(GregorianCalendar newsDateCalendar) {
        this.newsDateCalendar = newsDateCalendar;
    }

    public NewsHtmlViewStyle getViewStyle() {
    	//	we want to be defensive here
    	return ( this.viewStyle != null ? this.viewStyle : NewsHtmlViewStyle.getDefaultStyle() );
    }

    public void setViewStyle( final NewsHtmlViewStyle inViewStyle ) {
    	//	we want to be defensive here
    	this.viewStyle = ( inViewStyle != null ? inViewStyle : NewsHtmlViewStyle.getDefaultStyle() );
    }

    public Font getCurrentFont() {
        return this.currentFont;
    }

    public void setCurrentFont(Font currentFont) {
        this.currentFont = currentFont;
    }

    /**
     * Each missing key falls back to a default: the default headline count, -1 for the date, the
     * default style's ID.
     */
    public void loadLayout(String name, SettingsData layout) {
        int numHeadlines = layout.getInt(name + NUM_HEADLINES_LID,
            NewsListData.getDefaultNumHeadlines());
        setMaxNumberHeadlines(numHeadlines);
        
        int newsDateTimeSeconds = layout.getInt(name + DATE_TIME_LID, -1);
        if(newsDateTimeSeconds != -1) {
            // Cast to long before multiplying: 3,000,000 seconds times 1000 is 3,000,000,000,
            // which would overflow int (max 2,147,483,647).
            long timeInMiliseconds = ((long)newsDateTimeSeconds) * 1000;
            GregorianCalendar cal = new NCalendar();
            cal.setTime(new Date(timeInMiliseconds));
            boolean isToday = NewsListData.isToday(cal);
            // A date that is today is not applied, so the calendar keeps its existing value.
            if(!isToday) {
                setNewsDateCalendar(cal);
            }
        }

        int styleId = layout.getInt( name + VIEW_STYLE_ID_LID, NewsHtmlViewStyle.getDefaultStyle().getStyleId() );
        // An ID that matches no style yields the default style.
        final NewsHtmlViewStyle style = NewsHtmlViewStyle.find( styleId, NewsHtmlViewStyle.getDefaultStyle() );
        setViewStyle( style );

	    // The font is stored under the bare name, with no suffix.
	    Font loadFont = layout.getFont(name, LAFSettings.getThemeFont());
	    setCurrentFont(loadFont);
    }


    public void saveLayout(String name, SettingsData layout) {
        layout.putInt(name + NUM_HEADLINES_LID, getMaxNumberHeadlines());
        // calcDateTimeSeconds also changes newsDateCalendar itself, moving it to the end of its
        // day.
        layout.putInt(name + DATE_TIME_LID, calcDateTimeSeconds());
        layout.putInt( name + VIEW_STYLE_ID_LID, getViewStyle().getStyleId() );

        layout.putFont(name, getCurrentFont());
    }

    public int calcDateTimeSeconds() {

        long startTimeSeconds = -1;
        // Sets the shared calendar to 23:59:59.999 of its day on every call; getNewsDateCalendar
        // hands out this same object, so callers see the change.
        newsDateCalendar.set(NCalendar.MILLISECOND, 999);
        newsDateCalendar.set(NCalendar.SECOND, 59);
        newsDateCalendar.set(NCalendar.MINUTE, 59);
        newsDateCalendar.set(NCalendar.HOUR_OF_DAY, 23);
        long milliseconds = newsDateCalendar.getTime().getTime();
        boolean isToday = NewsListData.isToday(newsDateCalendar);

        if(!isToday) {
            startTimeSeconds = milliseconds / 1000;
        }
        // Narrowed to int; -1 stays -1 for today.
        return (int) startTimeSeconds;
    }


}

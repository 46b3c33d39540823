/*
 * Holds every display and notification setting of one alert scheme and derives the defaults for
 * each alert level. An AlertLevel drives resetSystemDefaults, which fills the flash, popup, font
 * and color fields from the current level, so a level change takes effect only once that method
 * runs. The string-keyed setters and setAlertLevelKey parse stored values through DoUntil.lookup
 * and AlertLevel.lookupLevel, and ignore input they cannot match. Schemes are ordered by key
 * alone, and clone gives a copy whose e-mail lists can be edited without touching the original.
 */
package com.rentazo.fa.data.alert;

import java.awt.Color;
import java.awt.Font;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

/**
 * How a fired alert is shown: its level, whether the user must acknowledge it, how its row and the
 * log window flash (until a timer expires or the user acts), the summary and confirmation popups,
 * the popup font and colors, its sound, and the addresses it is emailed to. A scheme is known by
 * its key; the system schemes (one per level) cannot be changed by the user.
 */
public class AlertScheme implements Comparable<AlertScheme>, Cloneable
{
    /**
     * The importance of an alert.
     */
    public enum AlertLevel
    {
        /**
         * The first argument is the number that lookupLevel and setAlertLevelKey match on, and
         * resetSystemDefaults compares it with >= thresholds, so the numbers must keep rising with
         * importance.
         */
        NONE(0, "None", 3000), LOW(1, "Low", 4000), MEDIUM(2, "Medium", 5000), HIGH(3, "High", 8000),
        CRITICAL(4, "Critical", 10000);

        private final int level;
        private final String displayString;
        private final int defaultPopupMsecs;

        AlertLevel(int level, String displayString, int defaultPopupMsecs)
        {
            this.level = level;
            this.displayString = displayString;
            this.defaultPopupMsecs = defaultPopupMsecs;
        }

        /**
         * @return how long the summary popup of an alert of this level stays up by default, in
         *         milliseconds: the higher the level, the longer
         */
        public int getDefaultPopupMsecs()
        {
            return defaultPopupMsecs;
        }

        public int getLevel()
        {
            return level;
        }

        public String getDisplayString()
        {
            return displayString;
        }

        /**
         * @return the level of that number, NONE for an unknown number
         */
        public static AlertLevel lookupLevel(int level)
        {
            // Scans the values in declaration order, so for 3 it returns HIGH, and for 7 or -1 it
            // finds no match and falls through to NONE.
            for (AlertLevel alertLevel : values())
            {
                if (alertLevel.level == level)
                {
                    return alertLevel;
                }
            }
            return NONE;
        }

        /**
         * @return the levels in ascending order
         */
        public static Vector<AlertLevel> getAlertLevelVector()
        {
            // Builds a new Vector on each call in declaration order (NONE first), so a caller may
            // change it without affecting other callers.
            Vector<AlertLevel> levels = new Vector<AlertLevel>();
            Collections.addAll(levels, values());
            return levels;
        }

        @Override
        public String toString()
        {
            return displayString;
        }
    }

    /**
     * How long a flash lasts.
     */
    public enum DoUntil
    {
        /**
         * Each constant has a stored key in camel case, and lookup also accepts the constant's own
         * name.
         */
        USER_ACTION("userAction"), TIMER_EXPIRES("timerExpires");

        private final String key;

        DoUntil(String key)
        {
            this.key = key;
        }

        public String getKey()
        {
            return key;
        }

        /**
         * @return the value of that key (ignoring case), or null
         */
        public static DoUntil lookup(String key)
        {
            for (DoUntil doUntil : values())
            {
                // For a null key both equalsIgnoreCase calls return false, so a null key falls
                // through to the null result.
                if (doUntil.key.equalsIgnoreCase(key) || doUntil.name().equalsIgnoreCase(key))
                {
                    return doUntil;
                }
            }
            return null;
        }
    }

    private static final String USER_KEY_PREFIX = "User-";
    private static final String SYSTEM_KEY_PREFIX = "System-";

    /**
     * Stays null until initKey or setKey runs, and compareTo treats a null key as the empty
     * string.
     */
    private String key;
    private String name;
    private boolean system = false;
    private long timestamp;
    /**
     * Starts at NONE and is never null, because setAlertLevel turns null into NONE.
     */
    private AlertLevel alertLevel = AlertLevel.NONE;
    private int linkedValue = 0;
    private boolean mustAcknowledegAlert;

    private boolean flashLogRow;
    private DoUntil flashLogRowUntil;
    private int flashLogRowSeconds;
    private boolean flashLogWindow;
    private DoUntil flashLogWindowUntil;
    private int flashLogWindowSeconds;

    private boolean showSummaryPopup;
    private boolean showConfirmationPopup;
    private int summaryPopupMsecs;
    private boolean flashPopup;
    private DoUntil flashPopupUntil;
    private int flashPopupSeconds;

    private Font popupMsgFont;
    private Color popupMsgFgColor;
    private Color popupMsgBgColor;
    private String soundFilePath;

    private boolean emailSelected = false;
    private boolean awayEmailSelected = false;
    private List<String> emailAlertList = new ArrayList<String>();
    private List<String> awayEmailAlertList = new ArrayList<String>();

    public AlertScheme()
    {
        // Runs while alertLevel still holds its initial NONE, so a new scheme gets the NONE
        // defaults: no flashes, no popups, a plain font and a 3000 ms popup time. The key stays
        // null until initKey is called.
        resetSystemDefaults();
        initTimestamp();
    }

    /**
     * Sets the showing of the scheme's level: the higher the level, the louder the alert.
     */
    public void resetSystemDefaults()
    {
        // Each feature turns on at a level threshold. For HIGH (3), for example: acknowledgement
        // is off because 3 < 4, the row flashes until user action, the window flashes until the
        // timer expires, both popups show for 8000 ms, the popup flashes until the timer expires,
        // and the font is bold. The method leaves key, name, system flag, timestamp, linked value,
        // sound and e-mail settings unchanged.
        int level = alertLevel.getLevel();
        mustAcknowledegAlert = level >= AlertLevel.CRITICAL.getLevel();

        flashLogRow = level >= AlertLevel.LOW.getLevel();
        flashLogRowUntil = level >= AlertLevel.HIGH.getLevel() ? DoUntil.USER_ACTION : DoUntil.TIMER_EXPIRES;
        flashLogRowSeconds = 5;
        flashLogWindow = level >= AlertLevel.MEDIUM.getLevel();
        // The log row switches to USER_ACTION from HIGH upward, but the window and the popup only
        // at CRITICAL. This gives three separate thresholds.
        flashLogWindowUntil = level >= AlertLevel.CRITICAL.getLevel() ? DoUntil.USER_ACTION : DoUntil.TIMER_EXPIRES;
        flashLogWindowSeconds = 5;

        showSummaryPopup = level >= AlertLevel.MEDIUM.getLevel();
        showConfirmationPopup = level >= AlertLevel.HIGH.getLevel();
        summaryPopupMsecs = alertLevel.getDefaultPopupMsecs();
        flashPopup = level >= AlertLevel.HIGH.getLevel();
        flashPopupUntil = level >= AlertLevel.CRITICAL.getLevel() ? DoUntil.USER_ACTION : DoUntil.TIMER_EXPIRES;
        flashPopupSeconds = 5;

        // Uses the AWT logical Dialog font at 12 points and makes it bold from HIGH upward.
        popupMsgFont = new Font(Font.DIALOG, level >= AlertLevel.HIGH.getLevel() ? Font.BOLD : Font.PLAIN, 12);
        popupMsgFgColor = Color.BLACK;
        // Each level from LOW to CRITICAL has its own fixed background color. NONE, through the
        // default branch, gets white.
        switch (alertLevel)
        {
            case CRITICAL:
                popupMsgBgColor = new Color(255, 102, 102);
                break;
            case HIGH:
                popupMsgBgColor = new Color(255, 178, 102);
                break;
            case MEDIUM:
                popupMsgBgColor = new Color(255, 255, 153);
                break;
            case LOW:
                popupMsgBgColor = new Color(204, 229, 255);
                break;
            default:
                popupMsgBgColor = Color.WHITE;
                break;
        }
    }

    /**
     * @return a copy of the scheme with its own e-mail lists (fonts and colors are immutable and
     *         shared)
     */
    @Override
    public AlertScheme clone()
    {
        try
        {
            // super.clone copies every field shallowly, so both lists are replaced next. Without
            // this, adding an address to the copy would also change the original.
            AlertScheme copy = (AlertScheme) super.clone();
            copy.emailAlertList = new ArrayList<String>(emailAlertList);
            copy.awayEmailAlertList = new ArrayList<String>(awayEmailAlertList);
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot be reached, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /**
     * Sets the scheme to the level and to the system defaults of that level.
     */
    public void resetSystemDefaults(AlertLevel level)
    {
        // A null level keeps the current level, but the defaults of that level are still applied.
        if (level != null)
        {
            setAlertLevel(level);
        }
        resetSystemDefaults();
    }

    /**
     * Gives the scheme a new key.
     *
     * @param userScheme true for a scheme of the user's, false for a system scheme
     */
    public void initKey(boolean userScheme)
    {
        // The prefix tells user schemes from system schemes by key alone, and the random UUID
        // keeps keys apart. Calling this again replaces the key, so code holding the old key no
        // longer finds the scheme.
        key = (userScheme ? USER_KEY_PREFIX : SYSTEM_KEY_PREFIX) + UUID.randomUUID();
    }

    /**
     * Stamps the scheme with the current time.
     */
    public void initTimestamp()
    {
        timestamp = System.currentTimeMillis();
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isSystem()
    {
        return system;
    }

    public void setSystem(boolean system)
    {
        this.system = system;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public AlertLevel getAlertLevel()
    {
        return alertLevel;
    }

    public void setAlertLevel(AlertLevel alertLevel)
    {
        this.alertLevel = alertLevel == null ? AlertLevel.NONE : alertLevel;
    }

    /**
     * Sets the level from its stored form: its number or its name. Null keeps the level.
     */
    public void setAlertLevelKey(String levelKey)
    {
        // Blank input, like null, leaves the level unchanged.
        if (levelKey == null || levelKey.trim().isEmpty())
        {
            return;
        }
        String trimmed = levelKey.trim();
        try
        {
            // A number goes through lookupLevel after trimming, so " 2 " gives MEDIUM and an
            // unknown number such as 9 gives NONE rather than keeping the level.
            setAlertLevel(AlertLevel.lookupLevel(Integer.parseInt(trimmed)));
        }
        catch (NumberFormatException e)
        {
            // Text that is not a number is matched against the constant name or the display
            // string, ignoring case, so "HIGH" and "high" both give HIGH. Text that matches
            // nothing leaves the level unchanged.
            for (AlertLevel level : AlertLevel.values())
            {
                if (level.name().equalsIgnoreCase(trimmed) || level.getDisplayString().equalsIgnoreCase(trimmed))
                {
                    setAlertLevel(level);
                }
            }
        }
    }

    /**
     * @return the link group of the scheme's alerts (0 none)
     */
    public int getLinkedValue()
    {
        return linkedValue;
    }

    public void setLinkedValue(int linkedValue)
    {
        this.linkedValue = linkedValue;
    }

    public boolean isMustAcknowledegAlert()
    {
        return mustAcknowledegAlert;
    }

    public void setMustAcknowledegAlert(boolean mustAcknowledegAlert)
    {
        this.mustAcknowledegAlert = mustAcknowledegAlert;
    }

    ////////////////////////////// log //////////////////////////////

    public boolean isFlashLogRow()
    {
        return flashLogRow;
    }

    public void setFlashLogRow(boolean flashLogRow)
    {
        this.flashLogRow = flashLogRow;
    }

    public DoUntil getFlashLogRowUntil()
    {
        return flashLogRowUntil;
    }

    public void setFlashLogRowUntil(DoUntil flashLogRowUntil)
    {
        // The DoUntil setters ignore null, so an unknown key passed to the String overloads keeps
        // the current value. Since resetSystemDefaults sets all three of these fields at
        // construction, they are never null.
        if (flashLogRowUntil != null)
        {
            this.flashLogRowUntil = flashLogRowUntil;
        }
    }

    public void setFlashLogRowUntil(String key)
    {
        setFlashLogRowUntil(DoUntil.lookup(key));
    }

    public boolean isFlashLogRowUntilUserAction()
    {
        // Exactly one of this method and its TIMER_EXPIRES partner is true, because the field
        // always holds one of the two DoUntil values.
        return flashLogRowUntil == DoUntil.USER_ACTION;
    }

    public boolean isFlashLogRowUntilTimerExpires()
    {
        return flashLogRowUntil == DoUntil.TIMER_EXPIRES;
    }

    public int getFlashLogRowSeconds()
    {
        return flashLogRowSeconds;
    }

    public void setFlashLogRowSeconds(int flashLogRowSeconds)
    {
        // Not checked, so zero or negative seconds are stored as given.
        this.flashLogRowSeconds = flashLogRowSeconds;
    }

    public boolean isFlashLogWindow()
    {
        return flashLogWindow;
    }

    public void setFlashLogWindow(boolean flashLogWindow)
    {
        this.flashLogWindow = flashLogWindow;
    }

    public DoUntil getFlashLogWindowUntil()
    {
        return flashLogWindowUntil;
    }

    public void setFlashLogWindowUntil(DoUntil flashLogWindowUntil)
    {
        if (flashLogWindowUntil != null)
        {
            this.flashLogWindowUntil = flashLogWindowUntil;
        }
    }

    public void setFlashLogWindowUntil(String key)
    {
        setFlashLogWindowUntil(DoUntil.lookup(key));
    }

    public boolean isFlashLogWindowUntilUserAction()
    {
        return flashLogWindowUntil == DoUntil.USER_ACTION;
    }

    public boolean isFlashLogWindowUntilTimerExpires()
    {
        return flashLogWindowUntil == DoUntil.TIMER_EXPIRES;
    }

    public int getFlashLogWindowSeconds()
    {
        return flashLogWindowSeconds;
    }

    public void setFlashLogWindowSeconds(int flashLogWindowSeconds)
    {
        this.flashLogWindowSeconds = flashLogWindowSeconds;
    }

    ////////////////////////////// popups //////////////////////////////

    public boolean isShowSummaryPopup()
    {
        return showSummaryPopup;
    }

    public void setShowSummaryPopup(boolean showSummaryPopup)
    {
        this.showSummaryPopup = showSummaryPopup;
    }

    public boolean isShowConfirmationPopup()
    {
        return showConfirmationPopup;
    }

    public void setShowConfirmationPopup(boolean showConfirmationPopup)
    {
        this.showConfirmationPopup = showConfirmationPopup;
    }

    public int getSummaryPopupMsecs()
    {
        return summaryPopupMsecs;
    }

    public void setSummaryPopupMsecs(int summaryPopupMsecs)
    {
        // Starts as the level's default popup time from resetSystemDefaults, and that method
        // overwrites any value set here.
        this.summaryPopupMsecs = summaryPopupMsecs;
    }

    public boolean isFlashPopup()
    {
        return flashPopup;
    }

    public void setFlashPopup(boolean flashPopup)
    {
        this.flashPopup = flashPopup;
    }

    public DoUntil getFlashPopupUntil()
    {
        return flashPopupUntil;
    }

    public void setFlashPopupUntil(DoUntil flashPopupUntil)
    {
        if (flashPopupUntil != null)
        {
            this.flashPopupUntil = flashPopupUntil;
        }
    }

    public void setFlashPopupUntil(String key)
    {
        setFlashPopupUntil(DoUntil.lookup(key));
    }

    public boolean isFlashPopupUntilUserAction()
    {
        return flashPopupUntil == DoUntil.USER_ACTION;
    }

    public boolean isFlashPopupUntilTimerExpires()
    {
        return flashPopupUntil == DoUntil.TIMER_EXPIRES;
    }

    public int getFlashPopupSeconds()
    {
        return flashPopupSeconds;
    }

    public void setFlashPopupSeconds(int flashPopupSeconds)
    {
        this.flashPopupSeconds = flashPopupSeconds;
    }

    public Font getPopupMsgFont()
    {
        return popupMsgFont;
    }

    public void setPopupMsgFont(Font popupMsgFont)
    {
        this.popupMsgFont = popupMsgFont;
    }

    public Color getPopupMsgFgColor()
    {
        return popupMsgFgColor;
    }

    public void setPopupMsgFgColor(Color popupMsgFgColor)
    {
        this.popupMsgFgColor = popupMsgFgColor;
    }

    public Color getPopupMsgBgColor()
    {
        return popupMsgBgColor;
    }

    public void setPopupMsgBgColor(Color popupMsgBgColor)
    {
        this.popupMsgBgColor = popupMsgBgColor;
    }

    ////////////////////////////// sound and email //////////////////////////////

    public String getSoundFilePath()
    {
        return soundFilePath;
    }

    public void setSoundFilePath(String soundFilePath)
    {
        this.soundFilePath = soundFilePath;
    }

    /**
     * @return the sound file, null when the scheme has none
     */
    public Path getSoundFile()
    {
        // A path that is empty or only whitespace counts as no sound. Other text goes to Paths.get
        // as it is, without trimming.
        return soundFilePath == null || soundFilePath.trim().isEmpty() ? null : Paths.get(soundFilePath);
    }

    public boolean isEmailSelected()
    {
        return emailSelected;
    }

    /**
     * These setters have an "Is" in their names, unlike the usual bean form of the boolean
     * getters, so code that pairs them by name will not match them.
     */
    public void setIsEmailSelected(boolean emailSelected)
    {
        this.emailSelected = emailSelected;
    }

    public boolean isAwayEmailSelected()
    {
        return awayEmailSelected;
    }

    public void setIsAwayEmailSelected(boolean awayEmailSelected)
    {
        this.awayEmailSelected = awayEmailSelected;
    }

    /**
     * @return the addresses the alerts are always emailed to
     */
    public List<String> getEmailAlertList()
    {
        // Returns the scheme's own list, not a copy, so changes a caller makes to it change the
        // scheme.
        return emailAlertList;
    }

    /**
     * @return the addresses the alerts are emailed to while the user is away
     */
    public List<String> getAwayEmailAlertList()
    {
        return awayEmailAlertList;
    }

    public void setEmailAlertLists(List<String> emailAlertList, List<String> awayEmailAlertList)
    {
        // Stores copies, so later changes to the caller's lists do not reach the scheme. Null is
        // stored as an empty list, so the getters never return null.
        this.emailAlertList = emailAlertList == null ? new ArrayList<String>() : new ArrayList<String>(emailAlertList);
        this.awayEmailAlertList = awayEmailAlertList == null ? new ArrayList<String>() : new ArrayList<String>(awayEmailAlertList);
    }

    /**
     * Schemes are the same scheme when their keys are, ignoring case.
     */
    @Override
    public int compareTo(AlertScheme other)
    {
        // A null key and a null other both count as the empty string, so they sort before any real
        // key. Key case is ignored, so "User-ab" and "USER-AB" compare as 0.
        String thisKey = key == null ? "" : key;
        String otherKey = other == null || other.key == null ? "" : other.key;
        return thisKey.compareToIgnoreCase(otherKey);
    }

    @Override
    public String toString()
    {
        // Returns null until setName is called.
        return name;
    }
}

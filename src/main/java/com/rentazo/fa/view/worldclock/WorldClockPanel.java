package com.rentazo.fa.view.worldclock;

import com.rentazo.fa.view.NTimeComponent;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * One clock: the exchange title label sits above the time display.
 */
public class WorldClockPanel extends JPanel {

    /**
     * setMaxWidth clamps the clock width into the range 81 to 550.
     */
    private static final int MINIMUM_CLOCK_WIDTH = 81;
    private static final int MAXIMUM_CLOCK_WIDTH = 550;

    private final WorldClockExchange  exchangeCode;
    private final JLabel              exchangeLabel;
    private final NTimeComponent      timeComponent;
    private int    maxWidth = 150;

    public WorldClockPanel(WorldClockExchange exchange, 
            WorldClockSettings settings,
            Timer timer,
            NTimeComponent.TimeComponentSource timeSource) {

        super();
        exchangeCode = exchange;
    	GregorianCalendar cal = timeSource.getCalendar(); 
        // the time zone is set on the calendar
        if (exchangeCode != null) {
            // The zone is set before the calendar is handed to NTimeComponent.
            cal.setTimeZone(exchangeCode.getTimeZone());
        }
        // add a line around the edges
        setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor(), 1));
        
        // build up the components
        exchangeLabel = getExchangeLabel();

        timeComponent = new NTimeComponent(cal, timer);
        timeComponent.setTimeSource(timeSource);
        
        // applySettings ends with setFont, which needs both the label and the time component, so
        // it must come after both are built.
        applySettings(settings);
        
        setLayout(new BorderLayout());
        add(exchangeLabel, BorderLayout.NORTH);
        add(timeComponent, BorderLayout.CENTER);
    }
    
    public void setFont(Font font) {
        super.setFont(font);
        // Swing can call setFont while the superclass constructor runs, before the label and time
        // component exist. This check skips them then.
        if((exchangeLabel != null) && (timeComponent != null)) {
            exchangeLabel.setFont(font);
            timeComponent.setFont(font);
        }
    }
    
    /**
     * Gets the minimum size of the {@link WorldClockPanel}.
     */
    public Dimension getMinimumSize() {
        Dimension labelSize = exchangeLabel.getPreferredSize();
        int width = labelSize.width;
        // An analog clock is square at the label's width. A digital one is two label heights tall.
        // The +2 covers the 1-pixel border on each side.
        int height = timeComponent.isDisplayAnalog() ? width : labelSize.height * 2;
        return new Dimension(width + 2, height + 2);
    }

    /**
     * Gets the preferred size of the {@link WorldClockPanel}.
     */
    public Dimension getPreferredSize() {
        Dimension labelSize = exchangeLabel.getPreferredSize();
        int width = maxWidth;
        // With maxWidth 150 and a 16-pixel label, an analog clock prefers 150 by 166.
        int height = timeComponent.isDisplayAnalog() 
                     ? width + labelSize.height 
                     : labelSize.height + timeComponent.getDigitalHeight();
        return new Dimension(width, height);
    }
    
    /**
     * Gets the maximum size of the {@link WorldClockPanel}.
     */
    public Dimension getMaximumSize() {
        Dimension labelSize = exchangeLabel.getPreferredSize();
        // The maximum width is at least 400, or the label width if that is wider.
        int width = Math.max(labelSize.width, 400);
        int height = timeComponent.isDisplayAnalog() ? width + labelSize.height : labelSize.height * 2;
        return new Dimension(width + 2, height + 2);
    }
    
    /**
     * Gets the current size of the digital display of the {@link WorldClockPanel}.
     */
    public Dimension getDigitalSize() {
        Dimension labelSize = exchangeLabel.getPreferredSize();
        int width = (timeComponent.isDisplayAnalog()) 
                    ? maxWidth 
                    : Math.max(labelSize.width, timeComponent.getDigitalWidth());
        int height = timeComponent.isDisplayAnalog() 
            ? width + labelSize.height
            : labelSize.height + timeComponent.getDigitalHeight();
        // Both dimensions are enlarged by 10/9 in integer arithmetic: 180 becomes 200, and 100
        // becomes 111.
        return new Dimension(width * 10 / 9, height * 10 / 9);
    }
    
    /**
     * Stops all refresh of the world clock
     */
    public void cleanup() {
        timeComponent.cleanup();
    }
    
    /**
     * The height taken by the exchange label above the clock
     */
    public int getReserveHeight() {
        return exchangeLabel.getPreferredSize().height;
    }
    
    /**
     * Whether the clocks displayed as analog or digital
     * @return true if analog
     */
    public boolean isClockAnalog() {
        return timeComponent.isDisplayAnalog();
    }
    
    /**
     * Set the maximum width of the clock display
     */
    public void setMaxWidth(int maxWidth) {
        // For example, 50 becomes 81, 600 becomes 550, and 200 stays 200.
        this.maxWidth = Math.min(Math.max(maxWidth, MINIMUM_CLOCK_WIDTH), MAXIMUM_CLOCK_WIDTH);
    } 

    /**
     * Applies the display options and font of the given settings to the clock.
     */
    public void applySettings(WorldClockSettings settings) {
        // These four options are fixed for every clock, regardless of the settings.
        timeComponent.setToolbarVisible(false);
        timeComponent.setEditable(false);
        timeComponent.setLighterBackground(false);
        timeComponent.setDisplayAnalog(settings.isAnalogClock());
        timeComponent.setDisplayDigital(settings.isDigitalClock());
        timeComponent.setDrawHourNumbers(settings.isDisplayHourNumbers());
        timeComponent.setFlatLighting(settings.isFlatLighting());
        timeComponent.setDrawAMPM(settings.isDisplayAMPM());
        setFont(settings.getFont());
    }
    
    private JLabel getExchangeLabel() {
        if (exchangeCode == null) {
            return new JLabel("", SwingConstants.CENTER);
        }
        JLabel exchangeLabel = new JLabel(exchangeCode.getTitle(),
                SwingConstants.CENTER);
        exchangeLabel.setToolTipText(exchangeCode.getFullDescription());
        exchangeLabel.setIcon(exchangeCode.getFlagIcon());
        
        return exchangeLabel;
    }
    
    public void update24HourFormat() 
    {
        timeComponent.update24HourFormat();
    }    
}

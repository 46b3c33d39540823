/*
 * Lays out one WorldClockPanel per configured exchange in a wrapping flow area below a toolbar
 * built from resources. Every panel shares one 25 ms Swing timer and one time source that reads
 * the atomic clock. applySettings throws away all panels, builds new ones and then sizes them to
 * fit. Resizing the area and OEServiceChangedEvent notifications both lead to the same sizing
 * pass. cleanup stops the timer, each clock and the event listener.
 */
package com.rentazo.fa.view.worldclock;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.webservices.AtomicClock;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NTimeComponent;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class WorldClockParentView extends View {

    /**
     * Supplies the toolbar tools registered under "worldClockToolBar".
     */
    private static ResourceHandler resourceHandler = 
        ResourceManager.getResourceHandler( "com.rentazo.fa.resources.WorldClockBundle", 
                                            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );
    
    /**
     * initDefaults replaces this object, loadLayout fills it in place, and getSettings hands out
     * the live instance, which the options action gives to its dialog.
     */
    private WorldClockSettings settings = new WorldClockSettings();
    private MainFrame parentFrame = null;
    
    private JPanel mainPanel;

    /** Master timer that is passed to all WorldClockPanels. */
    private Timer clockTimer;

    /**
     * A single source for all panels; each panel sets its own exchange's time zone on the calendar
     * it obtains.
     */
    private AtomicTimeComponentSource timeSource = new AtomicTimeComponentSource();

    /**
     * Kept in the same order as the clocks inside mainPanel; clearClocks empties both together.
     */
    private List<WorldClockPanel> clockViews = new ArrayList<WorldClockPanel>();
	HourFormatChangedListener hourFormatChangedListener;

    public WorldClockParentView(MainFrame parentFrame) {
        super();
        
        this.parentFrame = parentFrame;
        setMainFrame(parentFrame);
        
        // The timer must exist before any addClockView call, because every panel is built with it.
        startTimer();
        addComponents();
        
        ColorScheme colorScheme = ColorSchemeCollection.getMasterList().getCurrentColorScheme();
        setCurrentColorScheme(colorScheme);
         
        // Registered here and removed again in cleanup.
        hourFormatChangedListener = new HourFormatChangedListener(this);
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, 
             hourFormatChangedListener);
    }
    
    public void initDefaults() {
        super.initDefaults();
        settings = new WorldClockSettings();
        applySettings(settings);
    }
    
    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
        settings.loadLayout(name, layout);
        // Toolbar visibility follows the parent frame's flag instead of the view settings.
        toolBar.setVisible(parentFrame.isToolBarVisible());
        applySettings(settings);
    }
    
    /**
     * The parameter shadows the field: exchanges come from the argument, each new panel is built
     * with the field's settings, and the argument's display options are then applied over every
     * panel; the field itself is not replaced here.
     */
    public void applySettings(WorldClockSettings settings) {
        setFont(settings.getFont());
        // Existing panels are stopped and removed first so the exchange list is never added twice.
        clearClocks();
        for (WorldClockExchange exchange : settings.getExchanges()) {
            addClockView(exchange);
        }
        for (WorldClockPanel clockView : clockViews) {
            clockView.applySettings(settings);
        }
        adjustClockSize();
    }
    
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        settings.saveLayout(name, layout);
    }
    
    public void cleanup() {
        clockTimer.stop();
        cleanupClocks();
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, 
        hourFormatChangedListener);
    }
    
    /**
     * Clocks are stopped before removal so removed panels no longer refresh.
     */
    private void clearClocks() {
        cleanupClocks();
        for (WorldClockPanel clockView : clockViews) {
            mainPanel.remove(clockView);
        }
        clockViews.clear();
    }
    
    private void cleanupClocks() {
        for (WorldClockPanel clockView : clockViews) {
            clockView.cleanup();
        }
    }
    
    private void startTimer() {
        // Created with no listener of its own; it is only handed to each clock's NTimeComponent.
        clockTimer = new Timer( 25, null );
        clockTimer.start();
    }
    
    private void addComponents() {
        setLayout(new BorderLayout());
        
        // A centered FlowLayout with 2 pixel gaps wraps clocks into rows, and every resize reruns
        // adjustClockSize.
        mainPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
        mainPanel.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                adjustClockSize();
            }
        });
        
        toolBar = new ToolBar(this);
                
        toolBar.addResourceTools(resourceHandler, "worldClockToolBar"); //$NON-NLS-1$
        add(toolBar, BorderLayout.NORTH);
        
        add(mainPanel, BorderLayout.CENTER);
    }
    
    /**
     * This method is called whenever the clock panel is resized, to
     * optimize the size the clocks take up.
     */
    protected void adjustClockSize() {
        int padding = 5;
        Dimension size = mainPanel.getSize(); 
        size.width -= padding;
        size.height -= padding;
        if (clockViews.size() > 0) {
            // The first panel's label height and analog mode stand for every panel, since all are
            // built from the same settings.
            int requiredHeight = clockViews.get(0).getReserveHeight();
            boolean analog = clockViews.get(0).isClockAnalog();
            int maxWidth = 
                analog 
                ? getAnalogBestWidth(size, requiredHeight) 
                : getDigitalBestWidth(size, requiredHeight);
            // an analog clock with hour numbers is kept at least 112 pixels wide
            if ( analog 
                    && settings.isDisplayHourNumbers() 
                    && (maxWidth < 112) ) {
                maxWidth = 112;
            }
            
            // setMaxWidth clamps the value to 81..550, and invalidate lets the layout pick up the
            // new preferred size.
            for (WorldClockPanel wcp : clockViews) {
                wcp.setMaxWidth(maxWidth);
                wcp.invalidate();
            }
        }
    }
    
    protected int getAnalogBestWidth(Dimension size, int requiredHeight) {
        // scan through several permutations to see which is the largest number
        int maxWidth = Math.min((size.width - 10) / clockViews.size(), size.height - requiredHeight);
        for (int i = clockViews.size(); i > 0; i--) {
            int xClocks = i;
            int yClocks = clockViews.size() / xClocks + ((clockViews.size() % xClocks > 0) ? 1 : 0);
            int widthByWidth = size.width / xClocks - 2;
            int widthByHeight = size.height / yClocks - 2 - requiredHeight;
            int stepWidth = Math.min(widthByWidth, widthByHeight);
            if (stepWidth > maxWidth) {
                maxWidth = stepWidth;
            }
        }
        return maxWidth;
    }
    
    protected int getDigitalBestWidth(Dimension size, int requiredHeight) {
        // use the widest digital size of all clocks
        int maxWidth = clockViews.get(0).getDigitalSize().width;
        for (WorldClockPanel clock : clockViews) {
            int stepWidth = clock.getDigitalSize().width;
            if (stepWidth > maxWidth) {
                maxWidth = stepWidth;
            }
        }
        return maxWidth;
    }
    
    private void addClockView(WorldClockExchange exchange) {
        WorldClockPanel wcp = 
            new WorldClockPanel(exchange, settings, clockTimer, timeSource);
        clockViews.add(wcp);
        mainPanel.add(wcp);
    }

    public WorldClockSettings getSettings() {
        return settings;
    }

    /** 
     * This class obtains a "now" date from the atomic clock.
     *
     */
	private class AtomicTimeComponentSource implements NTimeComponent.TimeComponentSource 
    {
		public GregorianCalendar getCalendar() {
				// Each call returns a fresh reading of the atomic clock's current time.
				return AtomicClock.getNow();
		}
		public boolean isDeepCopy() {
			return false;
		}
	}

	private class HourFormatChangedListener extends EREventListener {
	    
		public HourFormatChangedListener(Object target) {
			super(target);
		}

		public void doEvent(EventObject event) 
	    {
	        // Any other event type delivered to this listener is ignored.
	        if (!(event instanceof OEServiceChangedEvent)) {
	            return;
	        }
			// The update runs later on the event dispatch thread, since it changes Swing
			// components.
			SwingUtilities.invokeLater(new Runnable() {
    			public void run()
    			{
					for (WorldClockPanel clockView : clockViews) 
					{
					    clockView.update24HourFormat();
					}
					adjustClockSize();
				}
			});  
	    }
	}
}

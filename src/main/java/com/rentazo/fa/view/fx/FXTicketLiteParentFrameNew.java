/*
 * Hosts the FX ticket as a dockable frame. The constructors record the precious-metal flag, run
 * initialize() and then attach a docking listener, while initView() picks one of two
 * browser-backed views by a system property. The frame passes docking changes and show/open events
 * to the view, which recomputes the frame size through handleSizeNeedSet. A static one-shot flag,
 * shared by every instance, lets setForceDefaultLayout() make the next loadDefaultLayout call skip
 * its work.
 */
package com.rentazo.fa.view.fx;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.event.OpenWindowEvent;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.util.ScaleUtil;

import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;

public class FXTicketLiteParentFrameNew extends HtmlBaseFrame {

    public static final String TITLE = theStringBundle.getString("FX_Ticket_Frame_Title");
    public static final String LAYOUT_ID = "FXTicket";
    public static final String DATA_CACHE_SUBDIR = "FXTicket";

    // 257 x 226
    private static final int DEFAULT_WIDTH = ScaleUtil.deriveSize(257);
    private static final int DEFAULT_HEIGHT = ScaleUtil.deriveSize(226);

    private DockingWindow dockingWindow;
    private FXTicketLiteViewNew fxTicketView;
    private FXUserSettings userSettingsFX = null;
    private boolean isPreciousMetal = false;
    /**
     * Static, so one call to setForceDefaultLayout affects whichever instance next runs
     * loadDefaultLayout, not only the frame that set it.
     */
    private static AtomicBoolean isForceDefaultLayout = new AtomicBoolean(false);

    public FXTicketLiteParentFrameNew() {
       this(false);
    }    

    public FXTicketLiteParentFrameNew(boolean isPreciousMetal) {
        super();
        // Assigned before initialize() runs, so anything initialize reaches through overridden
        // methods, such as isPreciousMetal(), sees the caller's value rather than false.
        this.isPreciousMetal = isPreciousMetal;
        super.initialize();
        constructorPostInit();
    }

    public FXTicketLiteParentFrameNew(Set<DockingState> initialDockingState) {
        this(false, initialDockingState);
    }

    public FXTicketLiteParentFrameNew(boolean isPreciousMetal, Set<DockingState> initialDockingState) {
        super(initialDockingState);
        // Same order as the other constructor: the flag is set before initialize(), then the
        // docking listener is attached.
        this.isPreciousMetal = isPreciousMetal;
        super.initialize();
        constructorPostInit();
    }

    private void constructorPostInit() {
     // this listener detects changes in docking and tells the fx ticket view about them
     dockingWindow =  getDockingWindow();
        if (dockingWindow != null) {
            dockingWindow.addListener(new DockingWindowAdapter() {

                // Seeded from the frame's state when the listener is created, so sendSetIsDocking
                // goes out only on a real change; two windowDocked events in a row send one
                // message.
                boolean isDocked = isDocked();

                @Override
                public void windowDocked(DockingWindow w) {
                    super.windowDocked(w);
                    if (!isDocked) {
                        fxTicketView.getMessageBusConnection().getStandardMessageBusAPI().sendSetIsDocking(true);
                        isDocked = true;
                    }
                }

                @Override
                public void windowUndocked(DockingWindow w) {
                    super.windowUndocked(w);
                    // The size is recomputed on every undock, even when the state check below
                    // sends no message.
                    fxTicketView.handleSizeNeedSet(null);
                    if (isDocked) {
                        fxTicketView.getMessageBusConnection().getStandardMessageBusAPI().sendSetIsDocking(false);
                        isDocked = false;
                    }

                }

                @Override
                public void windowShown(DockingWindow w) {
                    super.windowShown(w);
                    fxTicketView.handleSizeNeedSet(null);
                }

            });

        }
    }

    protected FXUserSettings getFXUserSettings() {
        // Created on the first call and reused after that.
        if (userSettingsFX == null) {
            userSettingsFX = new FXUserSettings();
        }
        return userSettingsFX;
    }

    @Override
    protected HtmlBaseView initView() {
        	// Boolean.getBoolean reads the system property and is true only when it equals "true",
        	// ignoring case; if the property is absent or has any other value, the version-7 view
        	// is used.
        	if (Boolean.getBoolean("useJxbrowser6")) {
        		fxTicketView = new FXTicketLiteViewNew6(this);        	
        	}
        	else
        	{
        		fxTicketView = new FXTicketLiteViewNew7(this);        	
        	}
        return fxTicketView;
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    @Override
    public String getDataCacheSubdir() {
        return DATA_CACHE_SUBDIR;
    }

    @Override
    protected int getDefaultFrameWidth() {
        return DEFAULT_WIDTH;

    }

    @Override
    protected int getDefaultFrameHeight() {
        return DEFAULT_HEIGHT;
    }

    public FXTicketLiteViewNew getFXTicketView() {
      return fxTicketView;
    }

    @Override
    public void setVisible(boolean visible) {
        int width = getDefaultFrameWidth();
        int height = getDefaultFrameHeight();
        // Before the view has loaded, nothing is resized. Once it has loaded, getFxSize(null)
        // measures the widget and stores the result in the view. A positive width keeps the
        // content-driven size, while a null result or zero width falls back to the scaled 257 x
        // 226 default.
        if (fxTicketView.isFrameLoaded()) {
            Rectangle r = fxTicketView.getFxSize(null);
            if (r != null && r.width > 0)
                // upon reuse of the ticket, don't revert to old width/height - allow the dynamic width to be used
                fxTicketView.handleSizeNeedSet(null);
            else
                setSize(width, height);
        }
        super.setVisible(visible);
    }

    public void windowOpened(WindowEvent e) {
        debugPrint("window opened");
        // Recomputes the view-driven size when the window opens, as windowShown does for docking
        // windows.
        fxTicketView.handleSizeNeedSet(null);
    }

    public boolean isPreciousMetal() {
        return isPreciousMetal;
    }
    
    public static void setForceDefaultLayout() {
        isForceDefaultLayout.set(true);
    }
    
    public void loadDefaultLayout(OpenWindowEvent e) {
        // compareAndSet clears the flag as it reads it, so exactly one call is skipped after
        // setForceDefaultLayout. For example, set the flag and call twice: the first call returns
        // early and the second loads the layout.
        if (isForceDefaultLayout.compareAndSet(true, false)) {
            return;
        }
        super.loadDefaultLayout(e);
    }
    public void handleLoadFromTMTarget(OrderMessage target, SymbolData sd) {
        // The target reaches the view before the layout loads. The superclass method is called
        // directly, so the one-shot force flag is neither checked nor cleared here.
        this.fxTicketView.setLoadFromTMTarget(target, sd);
        super.loadDefaultLayout(null);

    }
}

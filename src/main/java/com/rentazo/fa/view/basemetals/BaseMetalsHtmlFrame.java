/*
 * Hosts the base metals ticket as an HTML frame and supplies its fixed title, layout id, cache
 * subdirectory and default size. `initView` creates the `BaseMetalsHtmlView` and keeps it for
 * later calls. After base initialization it adds a listener to the docking window. That listener
 * tells the view's message bus when the dock state really changes, and asks the view to recompute
 * its preferred ticket size on undock, show and window open. Loading from symbol data or a target
 * order only proceeds for LME base metals symbols, and then loads the default layout.
 */
package com.rentazo.fa.view.basemetals;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;
import com.rentazo.util.ScaleUtil;

import java.awt.event.WindowEvent;
import java.util.Set;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;

public class BaseMetalsHtmlFrame extends HtmlBaseFrame {

    public static final String TITLE = "Base Metals";
    public static final String LAYOUT_ID = "BaseMetals";
    public static final String DATA_CACHE_SUBDIR = "BaseMetals";

    /**
     * Both defaults pass through `ScaleUtil.deriveSize`, so 257 and 226 are base values, not final
     * pixel counts.
     */
    private static final int DEFAULT_WIDTH = ScaleUtil.deriveSize(257);
    private static final int DEFAULT_HEIGHT = ScaleUtil.deriveSize(226);

    private DockingWindow dockingWindow;
    /**
     * Built on the first call to `getBaseMetalsSettingsWrapper` and reused after that.
     */
    private BaseMetalsSettingsWrapper baseMetalsSettingsWrapper = null;

    // common to all HTML based viewer frames
    private BaseMetalsHtmlView view;

    public BaseMetalsHtmlFrame() {
        super();
        // `constructorPostInit` runs only after `initialize`, because it reads the docking window
        // from the base frame.
        super.initialize();
        constructorPostInit();
    }

    public BaseMetalsHtmlFrame(final Set<DockingState> initialDockingState) {
        super(initialDockingState);
        super.initialize();
        constructorPostInit();
    }

    private void constructorPostInit() {
        this.dockingWindow = this.getDockingWindow();
        // With no docking window no listener is added, so dock changes never reach the message
        // bus.
        if (this.dockingWindow != null) {
            this.dockingWindow.addListener(new DockingWindowAdapter() {
                // Seeded once from the frame when the listener is built. Messages are sent only
                // when the state flips, e.g. starting undocked, a first `windowDocked` sends true
                // and a second one sends nothing.
                boolean isDocked = BaseMetalsHtmlFrame.this.isDocked();

                @Override
                public void windowDocked(DockingWindow window) { // is being docked
                    super.windowDocked(window);
                    if (!this.isDocked) {
                        view.getMessageBusConnection().getStandardMessageBusAPI().sendSetIsDocking(true);
                        this.isDocked = true;
                    }
                }

                @Override
                public void windowUndocked(DockingWindow window) { // is being undocked
                    super.windowUndocked(window);
                    // The size update runs on every undock, even when the listener already
                    // considers the window undocked.
                    BaseMetalsHtmlFrame.this.view.updatePreferredTicketSize();
                    if (this.isDocked) {
                        view.getMessageBusConnection().getStandardMessageBusAPI().sendSetIsDocking(false);
                        this.isDocked = false;
                    }
                }

                @Override
                public void windowShown(DockingWindow window) { // is being shown
                    super.windowShown(window);
                    BaseMetalsHtmlFrame.this.view.updatePreferredTicketSize();
                }
            });
        }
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

    @Override
    protected HtmlBaseView initView() {
        this.view = new BaseMetalsHtmlView(this);
        return this.view;
    }

    BaseMetalsHtmlView getBaseMetalsHtmlView() {
        return this.view;
    }

    BaseMetalsSettingsWrapper getBaseMetalsSettingsWrapper() {
        // Lazy creation; the same wrapper instance is returned on every later call.
        if (this.baseMetalsSettingsWrapper == null) {
            this.baseMetalsSettingsWrapper = new BaseMetalsSettingsWrapper();
        }
        return this.baseMetalsSettingsWrapper;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    @Override
    public void windowOpened(WindowEvent e) {
        debugPrint("window opened");
        // `windowOpened`, `windowShown` and `windowUndocked` all refresh the preferred ticket
        // size.
        this.view.updatePreferredTicketSize();
    }

    public void handleLoadWithSymbol(SymbolData sd) {
        // Symbols that are not LME base metals are ignored: the view is untouched and no layout is
        // loaded.
        if (LMEMetalsUtil.isLMEBaseMetals(sd)) {
            this.view.setLoadFromQWSymbolData(sd);
            // The view receives the symbol before the default layout is loaded.
            super.loadDefaultLayout(null);
        }
    }

    public void handleLoadFromTMTarget(OrderMessage target, SymbolData sd) {
        if (LMEMetalsUtil.isLMEBaseMetals(sd)) {
            this.view.setLoadFromTMTarget(target, sd);
            super.loadDefaultLayout(null);
        }
    }
}

/*
 * Hosts one market maker view in a frame that disposes itself on close, and forwards layout
 * loading and saving, colour scheme changes and disposal to that view. For layouts, MainFrame's
 * part runs before the view's, and after a load the title is read back from the view.
 */
package com.rentazo.fa.view.mm;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.util.ScaleUtil;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.WindowConstants;

/**
 * The market maker (montage) window: one full MMParentView, with its toolbar and link, in its own
 * frame. The view sets the frame's title as its symbol changes.
 */
public class MMFrame extends MainFrame implements NeboParent {

    public static final String LAYOUT_ID = "MMF";
    private static final int DEFAULT_WIDTH = ScaleUtil.deriveSize(650);
    private static final int DEFAULT_HEIGHT = ScaleUtil.deriveSize(550);

    private final MMParentView view;

    public MMFrame() {
        // The container is set first because getViewContainer() is read two lines down to place
        // the view in it.
        setViewContainer(new ViewContainer());
        view = new MMParentView(this, true, true);
        getViewContainer().setView(view);

        // The title is read from the view once here; later changes to it are left to the view.
        setTitle(view.getTitle());
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setHelpExtURL(helpBundle.getString(LAYOUT_ID));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Posts a ClosedWindow event with this frame as both of its arguments; with
                // DISPOSE_ON_CLOSE set, dispose runs after this.
                EventRegistry.postEvent("ClosedWindow", new ClosedWindowEvent(MMFrame.this, MMFrame.this));
            }
        });
    }

    public MMParentView getMMParentView() {
        return view;
    }

    @Override
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    @Override
    public void loadLayout(String name, SettingsData layout) {
        // The frame's own settings load before the view's, from the same named layout, and the
        // title is re-read because loading can change what the view reports.
        super.loadLayout(name, layout);
        view.loadLayout(name, layout);
        setTitle(view.getTitle());
    }

    @Override
    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
        view.saveLayout(name, layout);
    }

    @Override
    public void setCurrentColorScheme(ColorScheme colorScheme) {
        view.setCurrentColorScheme(colorScheme);
    }

    /**
     * Like the other tool frames, the montage window shows no connection status.
     */
    @Override
    public void setStatus(int status) {
    }

    @Override
    public void dispose() {
        // The view is cleaned up before the window itself is disposed.
        view.cleanup();
        super.dispose();
    }
}

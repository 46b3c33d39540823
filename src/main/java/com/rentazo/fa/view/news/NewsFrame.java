/*
 * Hosts one news view in a frame that disposes itself on close. It keeps the frame title in step
 * with the view through a title listener, and forwards layout loading and saving, colour scheme
 * changes and disposal to the view. For layouts, MainFrame's part runs before the view's.
 */
package com.rentazo.fa.view.news;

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
 * The news window: one NewsView (headlines, search and story) in its own frame.
 */
public class NewsFrame extends MainFrame implements NeboParent {

    public static final String LAYOUT_ID = "NEWS";
    private static final int DEFAULT_WIDTH = ScaleUtil.deriveSize(600);
    private static final int DEFAULT_HEIGHT = ScaleUtil.deriveSize(500);

    private final NewsView view;

    public NewsFrame() {
        setViewContainer(new ViewContainer());
        // The view is made, and placed in a container that must already be set, before the title
        // listener below can be given to it.
        view = new NewsView(this);
        getViewContainer().setView(view);
        // Each time the view reports a new title, the frame reads it back with getTitle and shows
        // it.
        view.setTitleListener(() -> setTitle(view.getTitle()));

        setTitle(view.getTitle());
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setHelpExtURL(helpBundle.getString(LAYOUT_ID));
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Posts a ClosedWindow event with this frame as both of its arguments; with
                // DISPOSE_ON_CLOSE set, dispose runs after this.
                EventRegistry.postEvent("ClosedWindow", new ClosedWindowEvent(NewsFrame.this, NewsFrame.this));
            }
        });
    }

    @Override
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    @Override
    public void loadLayout(String name, SettingsData layout) {
        // The frame's settings load first, then the view's from the same layout; the title is set
        // again in case loading changed it.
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
     * Like the other tool frames, the news window shows no connection status.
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

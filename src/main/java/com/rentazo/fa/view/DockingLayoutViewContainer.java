package com.rentazo.fa.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * A ViewContainer that can hold View, MenuBar and ToolBar instances.
 * <br>
 * <p>
 * In addition all components can be added directly to this component which
 * forward it to the View instance contained within the view container.
 *
 */
public class DockingLayoutViewContainer extends ViewContainer {

    /**
     * Holds the menu bar in its NORTH slot and the toolbar in its SOUTH slot, so the menu is
     * always above the toolbar whatever order they are set in.
     */
    private JPanel northPanel;

    /**
     * Constructor.
     */
    public DockingLayoutViewContainer() {
        super();
        // Starts the container with an empty View, so ordinary components added afterwards are
        // forwarded to it.
        init();
    }

    /**
     * Components are added to a View by default and not this container.
     *
     * @param comp the component to add
     * @return the component being added
     */
    public Component add(Component comp) {

        // View, menu bar and toolbar are routed to their own slots. Other components go to the
        // current View, or to this container only while there is no View.
        if (comp instanceof View) {
            setView((View)comp);
            return comp;
        } else if (comp instanceof JMenuBar) {
            setMenuBar((JMenuBar)comp);
            return comp;
        } else if (comp instanceof ToolBar) {
            setToolBar((ToolBar)comp);
            return comp;
        } else if (null != view) {
            return view.add(comp);
        } else {
            return super.add(comp);
        }
    }

    /**
     * Components are added to a View by default and not this container.
     *
     * @param comp the component to add
     * @param constraints the constraints for the layout manager
     */
    public void add(Component comp,  Object constraints) {

        // For the routed types the constraints are ignored. Only forwarded components keep them.
        if (comp instanceof View) {
            setView((View)comp);
        } else if (comp instanceof JMenuBar) {
            setMenuBar((JMenuBar)comp);
        } else if (comp instanceof ToolBar) {
            setToolBar((ToolBar)comp);
        } else if (null != view) {
            view.add(comp, constraints);
        } else {
            super.add(comp, constraints);
        }
    }

    /**
     * Components are added to a View by default and not this container.
     *
     * @param name name to associate comp with.
     * @param comp the component to add
     * @return the component being added
     */
    public Component add(String name, Component comp) {

        if (comp instanceof View) {
            setView((View)comp);
            return comp;
        } else if (comp instanceof JMenuBar) {
            setMenuBar((JMenuBar)comp);
            return comp;
        } else if (comp instanceof ToolBar) {
            setToolBar((ToolBar)comp);
            return comp;
        } else if (null != view) {
            return view.add(name, comp);
        } else {
            return super.add(name, comp);
        }
    }

    /**
     * The layout is set on the contained View if there is one, otherwise on this container.
     *
     * @param mgr the layout manager
     */
    public void setLayout(LayoutManager mgr) {
        if (null != view) {
                view.setLayout(mgr);
        } else {
            super.setLayout(mgr);
        }
    }

    /**
     * Sets the optional toolbar instance.
     * <br>
     * @param toolBar the toolbar if any
     */
    public void setToolBar(ToolBar toolBar) {
        if (null != this.toolBar) {
            northPanel.remove(this.toolBar);
        }
        this.toolBar = toolBar;

        // Adding northPanel again on each call is harmless, because AWT first removes a component
        // from its current parent.
        northPanel.add(this.toolBar, BorderLayout.SOUTH);
        menuPanel.add(northPanel, BorderLayout.NORTH);
    }

    /**
     * Sets the optional menubar instance.
     * <br>
     * @param menuBar the menubar if any
     */
    public void setMenuBar(JMenuBar menuBar) {
        if (null != this.menuBar) {
            northPanel.remove(this.menuBar);
        }
        this.menuBar = menuBar;

        if (null != this.menuBar) {
            northPanel.add(this.menuBar, BorderLayout.NORTH);
        }
        menuPanel.add(northPanel, BorderLayout.NORTH);
    }

    /**
     * Releases any resources retained for use.
     */
    public void dispose() {

        // remove all registered components
        if ( (null != toolBar) && (null != northPanel) ) {
            northPanel.remove(toolBar);
        }

        toolBar = null;

        if ( (null != menuBar) && (null != northPanel) ) {
            northPanel.remove(menuBar);
        }

        menuBar = null;

        if (menuPanel != null && northPanel != null) {
            menuPanel.remove(northPanel);
        }
        menuPanel = null;
        northPanel = null;


        // the view itself is not disposed here
        view = null;
    }

    /**
     * Sets the View instance.
     *
     * @param view the View
     */
    public void setView(final View view) {
        // The previous View is cleaned up and removed before the new one is installed, so at most
        // one View is held at a time.
        if (null != this.view) {
            this.view.cleanup();
            super.removeView(this.view);
        }

        super.setView(view);
    }

    private void init() {
        // this will be the menu and toolbar panel
        northPanel = new JPanel();
        // northPanel must exist before any menu bar or toolbar is set, since both setters add to
        // it without a null check.
        northPanel.setLayout(new BorderLayout(0, 0));
        setView(new View());
    }
}

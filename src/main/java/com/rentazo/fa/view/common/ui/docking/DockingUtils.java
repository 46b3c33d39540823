package com.rentazo.fa.view.common.ui.docking;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.util.StringOut;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.FloatingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.View;
import net.infonode.docking.ViewSerializer;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.NShapedGradientDockingTheme;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.MixedViewHandler;
import net.infonode.docking.util.PropertiesUtil;
import net.infonode.docking.util.ViewMap;
import net.infonode.util.FilteredObjectInputStream;

/**
 * Static helpers that build the InfoNode root window, link dock and undock events to each view's
 * Dockable, and store the layout in SettingsData.
 */
public class DockingUtils {

    /**
     * Suffix added to the layout name to form the settings key; for example, name "main" is stored
     * under "main.rootWindow".
     */
    public static final String ROOT_WINDOW_LID = ".rootWindow";

    public static RootWindow createRootWindow(ViewMap viewMap, DynamicViewFactory dynamicViewFactory) {

		// ViewMap is the storage facility used to hold all views that reside inside the RootWindow. These View's are
		// indexed so that they can be persisted and re-loaded from the layout. This process is
		// needed to allow seamless setup, tear-down and re-loading of docking windows.

		// We define "RootWindowProperties" to keep track of changes in the state of components and splitter pane dividers. In
		// addition, we also configure viability of buttons for minimizing, maximizing and closing.
		RootWindowProperties titleBarStyleProperties = PropertiesUtil.createTitleBarStyleRootWindowProperties();
		
		// The theme and title-bar styles are layered in as super objects. Values set directly on
		// this object below override them.
		RootWindowProperties properties = new RootWindowProperties();
		
		// We add the desired theme.
		DockingWindowsTheme currentTheme = new NShapedGradientDockingTheme();
		properties.addSuperObject(currentTheme.getRootWindowProperties());

		// The RootWindowProperties object now has all the properties needed for the desired customizations.
		properties.addSuperObject(titleBarStyleProperties);

		// Floating windows do not use frames, and minimize, maximize and close are disabled.
		properties.getFloatingWindowProperties().setUseFrame(false);
		// With minimize, maximize and close off, views can only move between the root window and
		// floating windows.
		properties.getDockingWindowProperties().setMinimizeEnabled(false);
		properties.getDockingWindowProperties().setMaximizeEnabled(false);
		properties.getDockingWindowProperties().setCloseEnabled(false);
		
		// We want to allow the redocking of DynamicViews back into the RootWindow.
		// In order to make it easy and simple to serialize/de-serialize both DynamicViews and
		// normal code-generated static views, we use a MixedViewHandler in conjunction with the layout map.
		MixedViewHandler mixedViewHandler = getMixedViewHandler(viewMap, dynamicViewFactory);
		
		// Finally, we create the root window using the static utility method, passing in all the objects we configured above. This will return a well-configured implementation of a DockingWindow, that's a RootWindow.
		RootWindow rootWindow = DockingUtil.createRootWindow(viewMap, mixedViewHandler, true);
		
        // Set base properties for this Root Window.
        rootWindow.getRootWindowProperties().addSuperObject(properties);
		
        // When a docking window becomes re-docked into the root window from a floating
        // window, we mark the ui as docked and call its docked() method. If the component
        // has in-process work that must be checkpointed or nested properly, this method is
        // where that should be done.
        rootWindow.addListener(new DockingWindowAdapter() {
            public void windowDocked(DockingWindow window) {
                // Every view in this root window must carry its Dockable under UI_KEY; the cast
                // and calls assume it is present.
                Dockable ui = (Dockable) window.getClientProperty(Dockable.UI_KEY);
                ui.setDocked(true);
                ui.setFloatingWindow(null);
                ui.docked();
            }

            // When a window is undocked, we check to see if it just became floating,
            // and if so, we establish the proper frame for the component.
            // Next we mark the ui as undocked and call its undocked() method.
            public void windowUndocked(DockingWindow window) {
                Dockable ui = (Dockable) window.getClientProperty(Dockable.UI_KEY);
                // The search runs only while the Dockable has no floating window. configureView
                // sets one and a redock clears it, so undocks while it is set skip it.
                if (ui.getFloatingWindow() == null) {
                    // Walks up the ancestors until a FloatingWindow is found or the top is passed.
                    // The window is cast to DynamicView at that point.
                    Container c = window.getParent();
                    while(true) {
                        if (c == null) {
                            break;
                        }
                        c = c.getParent();
                        if (c instanceof FloatingWindow) {
                            configureView(ui, (FloatingWindow) c, (DynamicView) window);
                            break;
                        }
                    }
                }
                // Marked undocked before undocked() runs, so the callback and the window-closed
                // listener both see the new state.
                ui.setDocked(false);
                ui.undocked();

                // we need to reset the positioning to the proper location (or it tends
                // to get moved to the default location for new windows);
                // here it is done as an asynchronous action, because there
                // is some manipulaton that occurs AFTER this event is processed, and
                // that has to occur BEFORE the desired location is set.
                class Positioner implements Runnable{
                    Dockable ui;
                    public Positioner(Dockable ui) {
                        this.ui = ui;
                    }

                    public void run() {
                        // Index 0 is the location and index 1 the size, as the Dockable contract
                        // orders them.
                        Object[] locAndSize = ui.getLocationAndSize();
                        Point loc = (Point) locAndSize[0];
                        Dimension size = (Dimension) locAndSize[1];
                        ui.setLocation(loc);
                        ui.setSize(size);
                    }
                }
                // Queued on the event thread so it runs after the framework has placed the new
                // floating window.
                SwingUtilities.invokeLater(new Positioner(ui));
            }
        });

        return rootWindow;
    }

	public DynamicView createDynamicView(JPanel content)
	{
		// The view id is the content's canonical class name, so two panels of one class share an
		// id. getCanonicalName gives null for anonymous or local classes.
		return new DynamicView(content.getClass().getCanonicalName(), null, null, content);
	}

	/**
	 * Name the elements we need for deserializing a floating window, and establish the listeners to provide save/retrieval of a window's location and size.
	 * @param ui the dockable contents of the window
	 * @param floatingWindow the docking framework floating window hosting the view
	 * @param dynamicView a dynamic docking framework view used by the serializer
	 * @return the JDialog hosting the floating window.
	 */
	public static JDialog configureView(final Dockable ui, final FloatingWindow floatingWindow, DynamicView dynamicView)
	{
		// These are the same client properties readView sets, so the listeners find the Dockable
		// on views built either way.
		dynamicView.putClientProperty(Dockable.WINDOW_KEY, ui.getKey());
		dynamicView.putClientProperty(Dockable.UI_KEY, ui);
		ui.setFloatingWindow(floatingWindow);
		floatingWindow.addListener(new DockingWindowAdapter()
		{
			public void windowClosed(DockingWindow window)
			{
				// Bounds are saved only if the window closes while its view is still floating. A
				// close after the view was redocked skips the save.
				if (!ui.isDocked())
				{
					ui.saveLocationAndSize();
				}
			}
		});

		// The cast relies on floating windows being hosted in a dialog, as set by
		// setUseFrame(false) in createRootWindow.
		JDialog dlg = (JDialog) floatingWindow.getTopLevelAncestor();
		dlg.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent event)
			{
				// Closing the dialog from its own title bar disposes the Dockable.
				ui.dispose();
			}
		});
		return dlg;

	}

	/**
	 * Get a mixed view handler that mixes dynamic views with normal views for the given application ViewMap, used for serializing/deserializing of windows.
	 * @param viewMap the view map that contains all views managed by the RootWindow
	 * @param dynamicViewFactory the factory used to create dynamic views
	 * @return the new MixedViewHandler
	 */
	public static MixedViewHandler getMixedViewHandler(ViewMap viewMap, DynamicViewFactory dynamicViewFactory)
	{
		// Static views resolve through viewMap; other views go through DynamicViewSerializer by
		// id.
		return new MixedViewHandler(viewMap,
				new DynamicViewSerializer(dynamicViewFactory));
	}

	public static void saveRootWindowToLayout(String name, SettingsData layout, RootWindow rootWindow) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			rootWindow.write(oos);
			// Closing first flushes any buffered stream data into baos before its bytes are taken.
			oos.close();
			// MIME Base64 lets binary data be kept as text in SettingsData.
			// loadRootWindowFromLayout decodes it with the matching MIME decoder.
			String serializedViewString = Base64.getMimeEncoder().encodeToString(baos.toByteArray());
			layout.put(name + ROOT_WINDOW_LID, serializedViewString);
		} catch (IOException e) {
			// On failure nothing is put, so any earlier entry under this key remains.
			StringOut.println("Unable to write serialization to layout", e);
		}

	}


    public static void loadRootWindowFromLayout(String name, SettingsData layout, RootWindow rootWindow)
    {
        try
        {
            String serializedViewString = layout.get(name + ROOT_WINDOW_LID);
            // With no saved entry, the root window keeps the layout it was built with.
            if (serializedViewString != null) {
				byte[] bytes = Base64.getMimeDecoder().decode(serializedViewString);
                ObjectInputStream ois = FilteredObjectInputStream.create(new ByteArrayInputStream(bytes));
                rootWindow.read(ois);
                ois.close();
            }
        } catch (Exception e)
        {
        	System.out.println("Unable to read serialization from layout " + e);
			StringOut.println("Unable to read serialization from layout", e);
		}
    }

	/**
	 * Persists only a view's id and rebuilds the view from the factory on read.
	 */
	private static class DynamicViewSerializer implements ViewSerializer
	{
		DynamicViewFactory dynamicViewFactory;

		public DynamicViewSerializer(DynamicViewFactory dynamicViewFactory)
		{
			this.dynamicViewFactory = dynamicViewFactory;
		}

		public void writeView(View view, ObjectOutputStream out) throws IOException
		{
			// Only the view id is persisted; the view is rebuilt from it when read back.
			try
			{
				out.writeUTF(((DynamicView) view).getViewId());
			}
			catch(IOException ex)
			{
			}

		}

		/**
		 * Reads the single UTF string that writeView writes. Returns null when the factory has no
		 * content for the id or the lookup throws.
		 */
		public View readView(ObjectInputStream in) throws IOException
		{
			String viewId = in.readUTF();
			// look up the content for this id through the factory.
			try
			{
				Dockable ui = dynamicViewFactory.getContentForId(viewId);
				if (ui == null)
				{
					return null;
				}
				else
				{
					// The title is empty; the content and Dockable come from the factory.
					View view = new DynamicView(viewId, "", null, ui.getContent());
					view.putClientProperty(Dockable.WINDOW_KEY, ui.getKey());
					view.putClientProperty(Dockable.UI_KEY, ui);
					// Restored views start inside the root window, so the Dockable is marked
					// docked.
					ui.setDocked(true);
					return view;
				}

			}
			catch (Exception e)
			{
				System.out.println("unable to read view: " + viewId);
				return null;
			}
		}
	}
}

/*
 * Builds the right-click menu for a JxBrowser browser, choosing its items from the constructor
 * arguments and the result of a login check. The menu is empty until init() runs, which also
 * registers responsiveness listeners on the browser. The Debug item opens a second browser from
 * the same engine in its own window, showing the DevTools remote debugging page. dispose() closes
 * that debug browser and removes the directory recorded in dataDir.
 */
package com.rentazo.fa.view.html;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.view.View;
import com.rentazo.util.StringOut;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.event.BrowserBecameResponsive;
import com.teamdev.jxbrowser.browser.event.BrowserBecameUnresponsive;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;

public class JXBContextMenu extends JPopupMenu
{
  private Browser debugBrowser;
  private View parentView;
  private String parentTitle;
  /**
   * The constructor overwrites this default; false adds a Close item in init().
   */
  private Boolean isFloating = true;
  private String linkUrl;
  private final Browser defaultContextBrowser;
  /**
   * Stays empty until the Debug item runs; dispose(Browser) deletes whatever path it holds at that
   * moment.
   */
  private String dataDir = "";

  public JXBContextMenu(View parentView, String parentTitle, Boolean floating, String linkUrl,
      Browser defaultContextBrowser)
  {
    this.parentView = parentView;
    this.parentTitle = parentTitle;
    isFloating = floating;
    this.linkUrl = linkUrl;
    this.defaultContextBrowser = defaultContextBrowser;
  }

  public void init()
  {
    // linkUrl must be non-null here; an empty string means no link item is added.
    if (!linkUrl.isEmpty())
    {
      add(createMenuItem("Open link in new window",
          () -> StringOut.println("linkURL = " + linkUrl)));
    }

    defaultContextBrowser.on(BrowserBecameResponsive.class,
        event -> StringOut.println("Web page is responsive again :)"));

    defaultContextBrowser.on(BrowserBecameUnresponsive.class,
        event -> StringOut.println("Web page is unresponsive :("));

    if (!isFloating)
    {
      add(createMenuItem("Close",
          () ->
          {
            // Both the view and the title must be set; then the view is disposed and the page
            // browser itself is closed.
            if (parentView != null && parentTitle != null)
            {
              parentView.dispose();
              dispose(defaultContextBrowser);
            }
          }));
    }

    try
    {
      // Blocks init() for up to 15000 ms; Reload is added only on a true result, and any exception
      // is printed so the rest of the menu still gets built.
      if (OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000))
      {
        add(createMenuItem("Reload",
            () -> defaultContextBrowser.navigation().reload()));
      }
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    addSeparator();

    add(createMenuItem("Debug", () ->
    {
      // Appends "debug" straight onto the data dir path, so "/data/x" becomes "/data/xdebug"; an
      // existing directory there is deleted first.
      dataDir = defaultContextBrowser.engine().options().userDataDir().toString() + "debug";
      if (new File(dataDir).exists())
      {
        try
        {
          FileUtils.deleteDirectory(new File(dataDir));
        } catch (IOException e)
        {
          StringOut.printException(e);
        }
      }
      final Browser newDebugBrowser = defaultContextBrowser.engine().newBrowser();
      // Kept in a field so dispose() can close it, while the final local is what the window
      // listener captures.
      debugBrowser = newDebugBrowser;

      // Create Swing component for rendering web content
      // using the same rendering engine as the original Browser
      // is using to render web content.
      BrowserView browserView = BrowserView
          .newInstance(debugBrowser);

      // Open the debug window.
      JFrame debugView = new JFrame();
      debugView.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      debugView.add(browserView, BorderLayout.CENTER);
      debugView.setSize(800, 600);
      debugView.setLocationRelativeTo(null);
      debugView.setVisible(true);

      debugView.addWindowListener(new WindowAdapter()
      {
        @Override
        public void windowClosing(final WindowEvent e)
        {
          // Closing the window closes only the debug browser; DISPOSE_ON_CLOSE releases the frame
          // itself.
          dispose(newDebugBrowser);
        }
      });

      // Load the DevTools remote debugging page into the debug browser.
      defaultContextBrowser.devTools()
          .remoteDebuggingUrl()
          .ifPresent(url -> debugBrowser.navigation().loadUrl(url));

    }));

    add(createMenuItem("Clear Cache", () ->
    {
      defaultContextBrowser.engine().httpCache().clear();
    }));
  }

  private static JMenuItem createMenuItem(String title, Runnable action)
  {
    JMenuItem menuItem = new JMenuItem(title);
    menuItem.addActionListener(e -> action.run());
    return menuItem;
  }

  public void dispose()
  {
    if (debugBrowser != null)
    {
      dispose(debugBrowser);
    }

  }

  private void dispose(Browser browser)
  {
    // close() is queued on the Swing event thread instead of running inline.
    SwingUtilities.invokeLater(() -> browser.close());
    try
    {
      FileUtils.deleteDirectory(new File(dataDir));
    } catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}

/*
 * Provides one shared system-status tab that shows the OE destination status view beneath a
 * non-floating tool bar. getInstance builds that tab lazily under a class-wide lock and runs its
 * Swing setup on the event dispatch thread, waiting for the setup to finish when called from any
 * other thread. Printing, visibility maintenance and the view accessor pass straight through to
 * the held OEDestStatusView, tool bar toggling acts on the tool bar, and the torn flag is only
 * stored and returned here.
 */
package com.rentazo.fa.view.systemstatus.oedest;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.OEDestStatusBundle;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.HelpContextProvider;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.systemstatus.SystemStatusTabView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class OEDestStatusTabView extends SystemStatusTabView implements HelpContextProvider
{
   private static final long serialVersionUID = -8660385104028937497L;
   /**
    * Supplies the tool bar's entries, which are read under the "oeDestStatusToolBar" key when the
    * components are added.
    */
   private static final ResourceHandler resourceHandler = ResourceManager.getResourceHandler(OEDestStatusBundle.class, IdeaLinkResourceLocationIdentifier
         .getResourceLocationIdentifier());
   private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
   /**
    * The tab label is resolved once, when the class loads, and getViewName returns that same
    * string every time.
    */
   private static final String OEDEST_STRING = theStringBundle.getString("SSPV_OEDest_Button");
   private static OEDestStatusTabView instance;
   private OEDestStatusView oeDestStatusView;
   private ToolBar toolbar;

   private OEDestStatusTabView()
   {
      // disable constructor; force singleton usage
   }

   /**
    * The lock keeps two threads from each creating an instance; the components are built in
    * initialize rather than the constructor so that building can be moved onto the event dispatch
    * thread.
    */
   public static synchronized OEDestStatusTabView getInstance()
   {
      if (instance == null)
      {
         instance = new OEDestStatusTabView();
         if (SwingUtilities.isEventDispatchThread())
         {
            instance.initialize();
         }
         else
         {
            try
            {
               // invokeAndWait blocks until initialize has run, so a caller off the event thread
               // gets a tab whose tool bar and view already exist. Exceptions from the wait or
               // from initialize are printed, not thrown.
               SwingUtilities.invokeAndWait(() -> instance.initialize());
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
         }
      }
      return instance;
   }

   private void initialize()
   {
      // The view and the tool bar must both exist before addComponents, which lays out both of
      // them.
      oeDestStatusView = new OEDestStatusView();
      toolbar = new ToolBar(this);
      addComponents();
   }

   /**
    * Only stored and returned by setTorn and isTorn; it starts false.
    */
   private boolean isTorn = false;

   protected void addComponents()
   {
      JPanel toolbarPanel = new JPanel(new BorderLayout());
      toolbar.setFloatable(false);

      toolbar.addResourceTools(resourceHandler, "oeDestStatusToolBar");
      toolbarPanel.add(toolbar, BorderLayout.NORTH);

      setLayout(new BorderLayout());
      add(toolbarPanel, BorderLayout.NORTH);
      add(oeDestStatusView, BorderLayout.CENTER);
   }

   @Override
   public void toggleToolBar()
   {
      // The tool bar's visibility is flipped, so a visible bar is hidden and a hidden bar is
      // shown.
      boolean showBar = !toolbar.isVisible();
      toolbar.setVisible(showBar);
   }

   @Override
   public boolean isToolBarVisible()
   {
      return toolbar.isVisible();
   }

   @Override
   public String getViewID()
   {
      return "oe.dest.view";
   }

   @Override
   public String getViewName()
   {
      return OEDEST_STRING;
   }

   @Override
   public boolean isTorn()
   {
      return isTorn;
   }

   @Override
   public void setTorn(boolean isTorn)
   {
      this.isTorn = isTorn;
   }

   @Override
   public void print(boolean showPreview)
   {
      oeDestStatusView.print(showPreview);
   }

   @Override
   public void loadLayout(String name, SettingsData layout)
   {
      super.loadLayout(name, layout);
   }

   @Override
   public void saveLayout(String name, SettingsData layout)
   {
      super.saveLayout(name, layout);
   }

   public OEDestStatusView getOEDestStatusView()
   {
      return oeDestStatusView;
   }

   /**
    * Prevents unnecessary updates/work if the contents aren't visible. Subclasses may override and add additional functionality. This is usually called after the view becomes hidden/shown but
    * before it is {@link #setVisible(boolean) setVisible}.
    * 
    * @param aFlag - true if the view will be made visible, false otherwise.
    */
   public void performVisibilityMaintenance(boolean aFlag)
   {
      // The inner view stops its flash timer when hidden and restarts it when shown.
      oeDestStatusView.performVisibilityMaintenance(aFlag);
   }

   @Override
   public String getHelpContext()
   {
      return "OEDestStatusF";
   }
}

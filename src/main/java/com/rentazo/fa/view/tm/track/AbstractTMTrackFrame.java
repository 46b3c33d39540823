/*
 * Hosts a track panel in a popup window with a toolbar above it, and adds the panel to the
 * window's layout saving and loading. The constructor sets baseView and trackingPanel before init
 * runs, because init places the toolbar and the panel on baseView. Default layouts live under the
 * layout ID plus "Default" in the master user's settings collection 0. Every save or load is also
 * passed on to the panel.
 */
package com.rentazo.fa.view.tm.track;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NPopup;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.SwingUtilities;

public abstract class AbstractTMTrackFrame extends NPopup
{

  protected ToolBar toolBar;
  private View baseView;
  private AbstractTrackTMPanel trackingPanel;

  public AbstractTMTrackFrame(final Window owner, final AbstractTrackTMPanel panel, final AbstractTMTrackView view,
          final String windowTitle)
  {
    super(owner, view, 0, 0, windowTitle);
    baseView = (View) getComponentActual();
    trackingPanel = panel;
    // The panel learns its parent view here, which the field-selection action later uses as the
    // dialog's parent.
    trackingPanel.setParentView(baseView);

    init();
  }

  private void init()
  {
    initComponents();
    setLocation(0, 0);
    setResizable(true);
    loadDefaultLayout();
    SwingUtilities.invokeLater(() -> ViewUtil.centerOnParent(owner, this));

    trackingPanel.setFont(owner.getFont());
  }

  private void initComponents()
  {
    // initToolBar must assign the toolBar field, since the next lines add it to the north of the
    // layout.
    initToolBar(baseView);
    baseView.setLayout(new BorderLayout());
    baseView.add(toolBar, BorderLayout.NORTH);
    baseView.add(trackingPanel.getComponent(), BorderLayout.CENTER);
  }

  protected abstract void initToolBar(View baseView);

  @Override
  public void saveLayout(final String name, final SettingsData layout)
  {
    super.saveLayout(name, layout);
    trackingPanel.saveLayout(name, layout);
  }

  @Override
  public void saveDefaultLayout()
  {
    final SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
    if (setColl != null)
    {
      final String layoutID = getLayoutID();
      SettingsData settingsData = setColl.get(layoutID + "Default");
      // If no default entry exists yet, a new one is created under the default key, filled by
      // saveLayout and then stored.
      if (settingsData != null)
      {
        saveLayout(layoutID + "Default", settingsData);
      }
      else
      {
        settingsData = new SettingsData(0, layoutID + "Default", true);
        saveLayout(layoutID + "Default", settingsData);
      }
      UserData.getMasterUser().saveSetting(settingsData);
    }
  }

  @Override
  public void loadLayout(final String name, final SettingsData layout)
  {
    super.loadLayout(name, layout);
    // Size and location are applied on a later event-thread pass, using prefSize and prefLocation
    // as left by super.loadLayout.
    SwingUtilities.invokeLater(() -> {
      setSize(prefSize);
      setLocation(prefLocation);
    });
    trackingPanel.loadLayout(name, layout);
  }

  public void loadDefaultLayout()
  {
    final String layoutID = getLayoutID();

    final SettingsCollection setColl = UserData.getMasterUser().getSettingsCollection(0);
    if (setColl != null)
    {
      final SettingsData settingsData = setColl.get(layoutID + "Default");
      if (settingsData != null)
      {
        loadLayout(layoutID + "Default", settingsData);
      }
    }
  }

  @Override
  public void dispose()
  {
    super.dispose();
    // The null check and reset make a repeated dispose skip the panel.
    if (trackingPanel != null)
    {
      trackingPanel.dispose();
      trackingPanel = null;
    }
  }
}

/*
 * Settings panel with three tabs: general preferences, strategy defaults built from the ticket
 * view, and a font chooser. The current font and the ticket come from the view passed in. OK keeps
 * the chosen font for the caller to read and saves the setup/unwind choice under the master user's
 * settings; Cancel only clears the OK flag. getNewTicketPreference reads that same stored choice
 * and defaults to opening a new window.
 */
package com.rentazo.fa.view.oe.pairs;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Font;

public class PairsOptionsPanel extends SettingsPanel
{
  private static final String PAIRS_PREFERENCES = "PAIRS_PREFERENCES";
  private static final String SETUP_UNWIND_ACTION_LID = "SetupUnwindAction";

  /**
   * Stored values for the setup/unwind choice; the preferences panel's listeners use the same
   * numbers 1, 2 and 3.
   */
  public final static int PREF_OPEN_NEW_WINDOW = 1;
  public final static int PREF_OPEN_NEW_TAB = 2;
  public final static int PREF_OPEN_EXISTING_TAB = 3;

  private static ResourceHandler resources = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  private static final String TITLE = "Pairs Preferences";
  private static final String GENERAL = "General";
  private static final String STRATEGY_SPECIFIC = "Strategy Defaults";

  private static final String FONT = resources.getString("CFont_Font");

  private View view;

  private PairsTicketView ticket;

  private boolean okButtonClicked = false;
  private NFontPane fontOptionsPane;

  private Font selectedFont = null;

  private PairsPreferencesPanel preferencesPanel;
  private PairsDefaultsPanel defaultsPanel;

  /**
   * Other view types leave font and ticket null, so the defaults tab and the font pane are built
   * with null.
   */
  public PairsOptionsPanel(View view)
  {
    this.view = view;

    Font font = null;

    if( view instanceof PairsManagerView )
    {
      font = ((PairsManagerView) view).getCurrentFont();

      ticket = ((PairsManagerView) view).pairsTicketView;
    }
    else if( view instanceof PairsTicketView )
    {
      font = ((PairsTicketView) view).getCurrentFont();

      ticket = (PairsTicketView)view;
    }

    setTitle(TITLE);
    setupPanels(font);

    // Starts as the current font, so a caller reading it after Cancel gets the font unchanged.
    this.selectedFont = font;
  }

  private void setupPanels(Font inFont)
  {
    NTabbedPane tabbedPane = new NTabbedPane();

    preferencesPanel = new PairsPreferencesPanel();
    tabbedPane.add(GENERAL, preferencesPanel);

    defaultsPanel = new PairsDefaultsPanel(ticket);
    tabbedPane.add(STRATEGY_SPECIFIC, defaultsPanel);

    fontOptionsPane = new NFontPane(inFont);
    tabbedPane.add(FONT, fontOptionsPane);

    tabbedPane.setChildrenOpaque(false);

    setLayout(new BorderLayout());
    add(tabbedPane);

    View.changeFontStatic(this, LAFSettings.getDialogFont());
  }

  public boolean verifyDoClose()
  {
    return true;
  }

  public void dispose()
  {
  }

  public void doCancelClicked()
  {
    okButtonClicked = false;
  }

  /**
   * The font and the preference are read from the panes only here; Cancel saves nothing.
   */
  public void doOkClicked()
  {
    okButtonClicked = true;
    selectedFont = fontOptionsPane.getSelectedFont();

    savePreferences();
  }

  public boolean getOkButtonClicked()
  {
    return okButtonClicked;
  }


  //////////////////////////////////
  // Preferences
  //////////////////////////////////
  private static synchronized SettingsData getPreferences()
  {
    // Reads the settings stored under PAIRS_PREFERENCES in collection 0 of the master user. If
    // none exist yet, it returns a new empty SettingsData with that name without saving it. Calls
    // are synchronized on the class.
    DataSource ud = UserData.getMasterUser();
    SettingsCollection sc = ud.getSettingsCollection(0);
    SettingsData s = sc.get(PAIRS_PREFERENCES);

    if( s == null )
    {
      s = new SettingsData(0, PAIRS_PREFERENCES);
    }

    return s;
  }

  private void savePreferences()
  {
    SettingsData s = getPreferences();

    if( s == null )
    {
      s = new SettingsData(0, PAIRS_PREFERENCES);
    }

    // Only the setup/unwind choice is saved; the font goes back to the caller through
    // getSelectedFont.
    s.putInt(SETUP_UNWIND_ACTION_LID, preferencesPanel.getSetupUnwindSelection());

    DataSource ud = UserData.getMasterUser();
    ud.saveSetting(s);
  }

  ////////////////////////
  // ACCESS FONT SETTING
  ////////////////////////
  public Font getSelectedFont()
  {
    return selectedFont;
  }

  public static int getNewTicketPreference()
  {
    // Falls back to PREF_OPEN_NEW_WINDOW when no value has been saved.
    return getPreferences().getInt(SETUP_UNWIND_ACTION_LID, PREF_OPEN_NEW_WINDOW);
  }
}

/*
 * A modal dialog that is built, packed and shown inside its constructor, so the constructor
 * returns only after the dialog has been hidden or disposed. Callers then read results through
 * getters that query each tab's pane. getViewOptions writes the actions pane's choices into the
 * FilterViewOptions instance passed in. OK sets a flag, updates the options pane, notifies the
 * supplied listener and commits auto export before hiding. Cancel and window close revert the
 * color scheme and dispose without setting the flag.
 */
package com.rentazo.fa.view.filter;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ActionsOptionsPane;
import com.rentazo.fa.view.AutoExport;
import com.rentazo.fa.view.AutoExportOptionsPane;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemePane;
import com.rentazo.fa.view.ColorSchemePreviewListener;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.common.ui.ExchangeSelectionPanel;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.log.LogOptionsPane;
import com.rentazo.fa.view.log.LogView;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.qw.QWTableOptionsPane;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A dialog that presents the filter view's user options in a set of tabs
 * (options, exchanges, font, color scheme, log, auto export and actions).
 */
public class FilterOptionsDialog extends NDialog {
  /**
   * Shared by every instance; the title and button labels below are resolved once, when the class
   * loads.
   */
  protected static ResourceHandler
        theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                                             IdeaLinkResourceLocationIdentifier.
                                                             getResourceLocationIdentifier());

  protected static final String TITLE = theStringBundle.getString("FOD_Title");
  private static final String OPTIONS_STRING = theStringBundle.getString("FOD_Options");
  private static final String FONT_STRING = theStringBundle.getString("CFont_Font");
  /**
   * OK_STRING and CANCEL_STRING are the buttons' texts and therefore their default action
   * commands, which ButtonHandler compares against.
   */
  public final static String OK_STRING = theStringBundle.getString("OK_Str");
  public final static String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
  /**
   * Stays false unless OK is pressed; callers read it through getOkButtonClicked after the
   * constructor returns.
   */
  protected boolean okButtonClicked = false;

  protected JButton okButton;
  protected JButton cancelButton;
  /**
   * Supplied by the caller and called only when OK is pressed.
   */
  protected ActionListener actionListener;

  protected FilterOptionsPane optionsPane;
  protected QWTableOptionsPane qwTableOptionsPane;
  private ExchangeSelectionPanel exchangePanel;
  protected NFontPane fontOptionsPane;
  protected ColorSchemePane colorSchemePane;
  protected LogOptionsPane logOptionsPane;
  protected ActionsOptionsPane actionsOptionsPane;
  protected LogView logView;
  protected AutoExportOptionsPane autoExportPane;
  protected AutoExport autoExport;
  /**
   * The same instance the caller passed; getViewOptions changes it in place and returns it.
   */
  protected FilterViewOptions viewOptions;

  public FilterOptionsDialog(Container parent,
                             LogView logView,
                             FilterViewOptions viewOptions,
                             AutoExport autoExport,
                             ActionListener actionListener,
                             int numSymbols,
                             List<ExchangeCode> exchangeList,
                             boolean isDisplayAllExchanges,
                             String groupList,
                             Font inFont,
                             ColorScheme inColorScheme,
                             ColorSchemePreviewListener inColorSchemePreviewListener,
                             int numRows,
                             int autocycleSeconds) {
    // The dialog is modal, so the setVisible(true) at the end of this constructor blocks until the
    // dialog is hidden or disposed.
    super(parent, TITLE, true);

    this.actionListener = actionListener;
    this.logView = logView;
    this.autoExport = autoExport;
    this.viewOptions = viewOptions;

    // The panels must exist before pack so that the size is computed from their contents.
    setupPanels(numSymbols, exchangeList, isDisplayAllExchanges, groupList, inFont, inColorScheme,
                inColorSchemePreviewListener, parent, numRows, autocycleSeconds);
    addWindowListener(new FilterOptionsDialogWindowEventHandler());

    setResizable(true);

    pack();
    setDefaultLocation(parent);

    setVisible(true);
  }

  protected void setupPanels(int numSymbols,
                             List<ExchangeCode> exchangeList,
                             boolean isDisplayAllExchanges,
                             String groupList,
                             Font inFont,
                             ColorScheme inColorScheme,
                             ColorSchemePreviewListener listener,
                             Container parent,
                             int numRows,
                             int autocycleSeconds) {
    // create tabbed panel
    getContentPane().setLayout(new BorderLayout());
    // Tab order is options, exchanges, font, color scheme and log, then auto export and actions
    // when their features are enabled.
    NTabbedPane tabbedPane = new NTabbedPane();

    // create filter options pane
    optionsPane = new FilterOptionsPane(numSymbols, groupList, numRows, autocycleSeconds);
    tabbedPane.add(OPTIONS_STRING, optionsPane);

    exchangePanel = new ExchangeSelectionPanel();
    exchangePanel.setUserExchangeList(exchangeList);
    exchangePanel.setDisplayAllExchanges(isDisplayAllExchanges);
    tabbedPane.add(exchangePanel);
    // create font options panel
    fontOptionsPane = new NFontPane(inFont, false);
    tabbedPane.add(FONT_STRING, fontOptionsPane);

    // The listener receives previews while the dialog is open; Cancel and window close call revert
    // to undo them.
    colorSchemePane =
          new ColorSchemePane(inColorScheme, listener);
    tabbedPane.add(ColorSchemePane.getTitle(), colorSchemePane);

    // create Log pane
    logOptionsPane = new LogOptionsPane(logView.getTableModel());
    tabbedPane.add(LogOptionsPane.getTitle(), logOptionsPane);

    // Feature 20 gates the auto-export pane; when it is off, autoExportPane stays null and
    // ButtonHandler skips the commit.
    if (UserData.getMasterUser().
        isFeatureEnabled(20)) {
      // create auto-export pane
      autoExportPane = new AutoExportOptionsPane(autoExport);
      tabbedPane.add("Auto Export", autoExportPane);
    }

    // create actions pane
    actionsOptionsPane =
          new ActionsOptionsPane(viewOptions.isShowActionLeft(),
                                 viewOptions.isShowActionRight(),
                                 viewOptions.isShowActionTop(),
                                 viewOptions.isShowActionBottom(),
                                 viewOptions.getActionButtonFont(),
                                 viewOptions.getActionButtonListFont(),
                                 ActionButtonListPanel.SWAPPABLE_TYPES_BASIC,
                                 0, 0, 0, 0);
    if (UserData.getMasterUser().isFeatureEnabled(17)) {
      tabbedPane.add(actionsOptionsPane.getTitle(), actionsOptionsPane);
    }

    // create button pane
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout());

    okButton = new JButton(OK_STRING);
    cancelButton = new JButton(CANCEL_STRING);
    ButtonHandler buttonHandler = new ButtonHandler();
    okButton.addActionListener(buttonHandler);
    cancelButton.addActionListener(buttonHandler);

    ArrayList<JButton> buttonList = new ArrayList<>();
    buttonList.add(okButton);
    buttonList.add(cancelButton);

    JPanel buttonMainPanel = createButtonPanel(buttonList);

    tabbedPane.setChildrenOpaque(false);

    JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.add(tabbedPane);
    mainPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());

    getContentPane().add(mainPanel, BorderLayout.CENTER);
    getContentPane().add(buttonMainPanel, BorderLayout.SOUTH);

    // adjust fonts to match default
    View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());
    installKeyboardActions(okButton, cancelButton);
  }

  /**
   * Copies the actions pane's font and side choices into the shared options object and returns it.
   * The object is changed whenever this is called, regardless of how the dialog was closed.
   */
  public FilterViewOptions getViewOptions() {
    viewOptions.setActionButtonFont(actionsOptionsPane.getActionFont());
    viewOptions.setActionButtonListFont(actionsOptionsPane.getActionListFont());

    viewOptions.setShowActionLeft(actionsOptionsPane.
                                  showLeft());
    viewOptions.setShowActionRight(actionsOptionsPane.
                                   showRight());
    viewOptions.setShowActionTop(actionsOptionsPane.
                                 showTop());
    viewOptions.setShowActionBottom(actionsOptionsPane.
                                    showBottom());

    return viewOptions;
  }

  public boolean isNewColumnNameSet() {
    return logOptionsPane.isNewSet();
  }

  public List<FieldID> getLogColumnNames() {
    return logOptionsPane.getLogColumnNames();
  }

  public int getAutocycleSeconds() {
    return optionsPane.getAutocycleSeconds();
  }

  public int getNumSymbols() {return optionsPane.getNumSymbols(); }

    public String getGroupList() {
        return optionsPane.getGroupList();
    }

  public Font getSelectedFont() {
    return fontOptionsPane.getSelectedFont();
  }

  public ColorScheme getSelectedColorScheme() {
    return colorSchemePane.getSelectedColorScheme();
  }

  public List<ExchangeCode> getSelectedExchanges() {
    return exchangePanel.getUserExchangeList();
  }


  public boolean getDisplayAllExchanges(){
    return exchangePanel.getDisplayAllExchanges();
  }

  public int getNumOfRows() {
    return optionsPane.getNumSymbols();
  }

  public boolean getOkButtonClicked() {return okButtonClicked;}

  /**
   * Handles OK and Cancel buttons in this dialog box.
   */
  class ButtonHandler implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      String s = e.getActionCommand();

      if (OK_STRING.equals(s)) {
        okButtonClicked = true;
        // The options pane's values are updated before the listener runs, and the event's source
        // is this dialog, so the receiver can read current values through the getters.
        optionsPane.updateVariables();
        actionListener.actionPerformed(new ActionEvent(FilterOptionsDialog.this,
            ActionEvent.ACTION_PERFORMED, OK_STRING));
        // the auto-export pane only exists when the feature is enabled
        if (autoExportPane != null) {
          autoExportPane.commitChanges();
        }
        // OK only hides the dialog while Cancel disposes it; either way the modal constructor
        // returns to its caller.
        setVisible(false);
      }

      else if (CANCEL_STRING.equals(s)) {
        // Undoes any color scheme previewed through the listener before the dialog goes away.
        colorSchemePane.revert();
        dispose();
      }
    }

    public Dimension getPreferredSize() {
      return new Dimension(250, 250);
    }
  }

  /**
   * The listener used to handle WindowEvents.
   */
  class FilterOptionsDialogWindowEventHandler
        extends WindowAdapter {
    /**
     * Called when a Window is closing.
     *
     * @param e Generated via a window event.
     */
    public void windowClosing(WindowEvent e) {
      // Closing the window reverts the scheme and disposes without setting the OK flag, so the
      // caller treats it as cancel.
      colorSchemePane.revert();
      dispose();
    }
  }
}

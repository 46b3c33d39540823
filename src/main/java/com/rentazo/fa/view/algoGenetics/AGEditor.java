/*
 * Swing panel that edits one named strategy graph at a time and handles its life cycle: new, save,
 * save as, delete and switching to another stored strategy. All graph work goes through the owned
 * AGDiagramPanel, while stored strategies are kept by name in AGPalettePanel and AGModel. The
 * currentStrategyName and isGraphNew fields, together with the diagram panel's dirty flag, decide
 * whether a save adds or replaces, when the user is asked to save, and when a rename needs
 * confirming. In mode 2 it also shows an order summary and a history tab tied to an OEMessage.
 * Names are trimmed, capped at 23 characters, and names entered at a prompt must not match a
 * stored one.
 */
package com.rentazo.fa.view.algoGenetics;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.algoGenetics.AGExceptionListener;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.fa.view.MultiGradientPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jgraph.graph.GraphLayoutCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AGEditor extends MultiGradientPanel {
  /**
   * Shared by all instances; every user-facing string below is read once from this bundle when the
   * class is initialised.
   */
  private static final ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);
  private static final String NO_NAME_TITLE = stringBundle.getString("AGE_MissingNameTitle");
  private static final String NO_NAME_MSG = stringBundle.getString("AGE_MissingNameMsg");
  private static final String NAME_TAKEN_MSG = stringBundle.getString("AGE_NameTakenMsg");
  private static final String NAME_TOO_LONG_MSG = stringBundle.getString("AGE_NameTooLongMsg");
  private static final String DELETE_TITLE = stringBundle.getString("AGE_DeleteTitle");
  private static final String DELETE_PROMPT = stringBundle.getString("AGE_DeletePrompt");
  private static final String NO_DELETE_MSG = stringBundle.getString("AGE_NothingToDelete");
  private static final String COPY_PREFIX = stringBundle.getString("AGE_CopyPrefix");
  private static final String SAVE_TITLE = stringBundle.getString("AGE_SaveTitle");
  private static final String SAVE_MSG = stringBundle.getString("AGE_SaveMsg");
  private static final String IS_EMPTY_TITLE = stringBundle.getString("AGE_EmptyTitle");
  private static final String IS_EMPTY_MSG = stringBundle.getString("AGE_EmptyMsg");
  private static final String RENAME_STR = stringBundle.getString("AGE_Rename");
  private static final String RENAME_MSG = stringBundle.getString("AGE_RenameMsg");
  private static final String GRAPH_STR = stringBundle.getString("AGE_Graph");
  private static final String HISTORY_STR = stringBundle.getString("AGE_History");
  private static final String AGTitle = stringBundle.getString("AGE_AGTitle");
  // max chars allowed in strategy name
  private static final int MAX_NAME_LENGTH = 23;
  /**
   * Logger for this class.
   */
  private static final Logger log = LoggerFactory.getLogger(AGEditor.class);

  // 1 = plain editing, 2 = editing with order summary and history tabs
  private int mode = 1;
  /**
   * Created in initComponents in both modes; nearly every method delegates to it.
   */
  private AGDiagramPanel diagramPanel;
  /**
   * Only created in mode 2 and stays null otherwise, which is why close checks it.
   */
  private AGLogTablePanel logPanel;
  /**
   * Only created in mode 2; it sits above the tabs and is also handed to the log panel.
   */
  private AGOrderSummaryPanel orderSummaryPanel;
  private OEMessage oeMessage;
  /**
   * True until the graph is first saved or a stored strategy is loaded. While true, a save adds a
   * new entry rather than replacing one, and delete has nothing to remove.
   */
  private boolean isGraphNew = true;
  /**
   * Null until first set; newStrategy sets it to the empty string, which saveStrategy treats the
   * same as null and prompts for a name.
   */
  private String currentStrategyName = null;

  /**
   * Builds a mode 1 editor that shows only the diagram.
   */
  public AGEditor(AGFrame agFrame) {
    this.initComponents(agFrame);
  }

  /**
   * Mode is set before initComponents because that method reads it once to choose the layout, and
   * the summary and history panels need the message there.
   */
  public AGEditor(OEMessage oeMessage, AGFrame agFrame) {
    this.oeMessage = oeMessage;
    this.mode = 2;
    this.initComponents(agFrame);
  }

  private void initComponents(AGFrame agFrame) {
    this.setLayout(new BorderLayout());
    this.diagramPanel = new AGDiagramPanel(this, agFrame);

    JPanel textPanel = new JPanel(new GridLayout(1, 1));
    textPanel.add(new AGTestPanel(this.diagramPanel));

    // Mode 2 layout: summary at the top, graph and history tabs below. Changing mode later through
    // setMode does not rebuild this.
    if (this.mode == 2) {
      JTabbedPane tabbedPane = new JTabbedPane();
      tabbedPane.add(this.diagramPanel, GRAPH_STR);
      this.orderSummaryPanel = new AGOrderSummaryPanel(this, this.getOeMessage());
      this.logPanel = new AGLogTablePanel(this.diagramPanel, this.getOeMessage(), this.orderSummaryPanel);
      tabbedPane.add(this.logPanel, HISTORY_STR);
      this.add(this.orderSummaryPanel, BorderLayout.NORTH);
      this.add(tabbedPane, BorderLayout.CENTER);
    } else {
      this.add(this.diagramPanel, BorderLayout.CENTER);
    }
    // An empty title border, plus 6 pixels of top padding and 2 on the other sides.
    this.setBorder(BorderFactory.createCompoundBorder(ViewDefaults.getTitleBorder(""), BorderFactory.createEmptyBorder(6,2,2,2)));
  }

  /**
   * Create the GUI and show it.  For thread safety,
   * this method should be invoked from the
   * event-dispatching thread.
   */
  private static void createAndShowGUI() {
    //Create and set up the window.
    JFrame.setDefaultLookAndFeelDecorated(true);
    //Create and set up the window.
    JFrame frame = new JFrame(AGTitle);
    // Closing the test window ends the JVM.
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    //Create and set up the content pane.
    AGEditor panel = new AGEditor(null); //pass null for stand-alone testing
    frame.getContentPane().add(panel);

    //Display the window.
    frame.pack();
    frame.setLocationByPlatform(true);
    frame.setVisible(true);
  }

  public static void main(String[] args) {
    try {
      // If this look and feel is not available, the exception is ignored and the default one
      // stays.
      UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    } catch (Exception e) {
    }

    //Schedule a job for the event dispatching thread:
    //creating and showing this application's GUI.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        createAndShowGUI();
      }
    });
  }

  public String getCurrentStrategyName() {
    return currentStrategyName;
  }

  /**
   * Trims the name and pushes it to the diagram panel so both hold the same value; null is stored
   * and passed on unchanged.
   */
  public void setCurrentStrategyName(String currentStrategyName) {
    // remove leading and trailing spaces
    if (currentStrategyName != null) {
      currentStrategyName = currentStrategyName.trim();
    }
    this.currentStrategyName = currentStrategyName;
    this.getDiagramPanel().setStrategyName(currentStrategyName);
  }

  public AGDiagramPanel getDiagramPanel() {
    return diagramPanel;
  }

  public void setDiagramPanel(AGDiagramPanel diagramPanel) {
    this.diagramPanel = diagramPanel;
  }

  public boolean isGraphNew() {
    return isGraphNew;
  }

  public void setGraphNew(boolean graphNew) {
    isGraphNew = graphNew;
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public OEMessage getOeMessage() {
    return oeMessage;
  }

  public void setOeMessage(OEMessage oeMessage) {
    this.oeMessage = oeMessage;
  }

  /**
   * Layout settings are held only by the diagram panel; prefix is passed through unchanged.
   */
  public void loadLayout(String prefix, SettingsData layout) {
    this.diagramPanel.loadLayout(prefix, layout);
  }

  public void saveLayout(String prefix, SettingsData layout) {
    this.diagramPanel.saveLayout(prefix, layout);
  }

  /**
   * The log panel exists only in mode 2, hence the null check.
   */
  public void close() {
    this.diagramPanel.close();
    if (this.logPanel != null) {
      this.logPanel.close();
    }
  }

  /**
   * Offers to save unsaved changes first, then resets to an empty, unnamed, clean graph that
   * counts as new.
   */
  public void newStrategy() {
    log.debug("setting graph to new empty strategy");
    this.getDiagramPanel().cancelCellEditing();
    if (this.getDiagramPanel().isDirty()) {
      this.promptToSave();
    }
    this.setGraphNew(true);
    this.getDiagramPanel().newGraph();
    // Empty rather than null, so the next save prompts for a name.
    this.setCurrentStrategyName("");
    this.getDiagramPanel().setDirty(false);
  }

  /**
   * Works out the name to save under, prompting when needed, then hands off to the private
   * overload. Example: the current name is Alpha and the typed name is Beta, which is not stored
   * yet, so Beta is used and the overload asks to confirm the rename.
   */
  public void saveStrategy() {
    log.debug("saving strategy");
    this.getDiagramPanel().cancelCellEditing();
    if (this.isEmpty()) {
      // no action if the graph model is not changed and if it has a null/default name
      return;
    }
    String newName = this.getCurrentStrategyName();
    String typedName = this.getDiagramPanel().getTypedName().trim();
    // The typed name wins only when there is a current name to compare it with. With a null
    // current name, the typed text just becomes the prompt's initial value below.
    if (newName != null && !newName.equals(typedName) && typedName != null && typedName.length() > 0) {
      // Using the typed name, not the existing one.
      newName = typedName;
      // A typed name that already belongs to a stored strategy must be replaced with a unique one
      // before saving.
      if (AGPalettePanel.getSequenceNameList().contains(newName)) {
        newName = this.promptForUniqueName(typedName, NAME_TAKEN_MSG);
        if (newName == null) {
          // cancel - don't continue saving
          return;
        }
      }
    }
    // if there is no name, prompt user for one
    if (newName == null || newName.length() == 0) {
      newName = this.promptForUniqueName(typedName, NO_NAME_MSG);
      if (newName == null) {
        // cancel - don't continue saving
        return;
      }
    }
    // A name of 24 or more characters is sent back to the prompt, which only returns names of at
    // most 23 characters.
    if (newName.length() > MAX_NAME_LENGTH) {
      newName = this.promptForUniqueName(typedName, NAME_TOO_LONG_MSG);
      if (newName == null) {
        // cancel - don't continue saving
        return;
      }
    }
    // still here?  Then we have a non-zero length string for 'newName'.
    if (newName.length() > 0 && newName.length() <= MAX_NAME_LENGTH) {
      // The private overload does the actual write.
      this.saveStrategy(newName);
    }
  }

  /**
   * Writes the current graph and its data tree under newName, either adding a new entry or
   * replacing oldName, then marks the editor clean and not new.
   */
  private void saveStrategy(String newName) {
    newName = newName.trim();
    String oldName = this.getCurrentStrategyName();
    // Confirmation is asked only when a non-empty old name exists and differs, so first saves and
    // same-name saves go straight through.
    if (oldName != null && oldName.length() > 0 && newName != null) {
      if (!newName.equals(oldName)) {
        int option = JOptionPane.showConfirmDialog(this, RENAME_MSG, RENAME_STR, JOptionPane.OK_CANCEL_OPTION);
        if (option != JOptionPane.OK_OPTION) {
          // put the old name back
          this.setCurrentStrategyName(oldName);
          // Cancel the save
          return;
        }
      }
    }
    GraphLayoutCache graphLayoutCache = this.getDiagramPanel().getGraph().getGraphLayoutCache();
    // Fresh root filled by the diagram panel, then stored with the layout in both the palette and
    // AGModel.
    DefaultMutableTreeNode dataModel = new DefaultMutableTreeNode();
    this.getDiagramPanel().getDataTree(null, dataModel);
    if (this.isGraphNew()) {
      log.debug("creating new graph, name= " + newName);
      this.getDiagramPanel().getPalettePanel().addStrategy(newName, graphLayoutCache, dataModel);
      AGModel.add(newName, dataModel);
    } else {
      // save (replace) old
      log.debug("saving graph " + oldName + " as " + newName);
      this.getDiagramPanel().getPalettePanel().replaceStrategy(oldName, newName, graphLayoutCache, dataModel);
      AGModel.replace(oldName, newName, dataModel);
    }
    this.getDiagramPanel().setDirty(false);
    // Cleared after the write so that saving the same graph again replaces it rather than adding a
    // duplicate.
    this.setGraphNew(false);
    this.setCurrentStrategyName(newName);
  }

  /**
   * Saves a copy of the displayed graph under a new unique name, then switches the editor to that
   * copy; the original entry is left as it was stored.
   */
  public void saveAsStrategy() {
    this.getDiagramPanel().cancelCellEditing();
    if (this.isEmpty()) {
      return;
    }
    String newName = this.promptForUniqueName(COPY_PREFIX + this.getDiagramPanel().getStrategyName(), NO_NAME_MSG);
    if (newName == null) {
      // cancel - don't continue saving
      return;
    }
    // get the graph to copy
    GraphLayoutCache graphLayoutCache = this.getDiagramPanel().getGraph().getGraphLayoutCache();

    // now we have a non-duplicate, non-zero name that isn't null, create a deep copy of the graph model
    ArrayList<String> errors = new ArrayList<String>();
    // The copy is made by serialising to XML and parsing it back; both steps append problems to
    // the same errors list.
    String copy = AGPalettePanel.toXML(graphLayoutCache, errors);
    GraphLayoutCache graphLayoutCacheCopy = AGPalettePanel.fromXML(copy, errors);
    if (!AGExceptionListener.errorsShown(this, errors)) {
      // no errors so save the copied model
      DefaultMutableTreeNode dataModel = new DefaultMutableTreeNode();
      this.getDiagramPanel().getDataTree(null, dataModel);
      this.getDiagramPanel().getPalettePanel().addStrategy(newName, graphLayoutCacheCopy, dataModel);
      // Cleared before setStrategy so that switching to the copy does not ask to save the graph
      // just copied.
      this.getDiagramPanel().setDirty(false);
      this.setStrategy(newName);
    }
  }

  public void deleteStrategy() {
    this.getDiagramPanel().cancelCellEditing();
    // A graph that was never saved or loaded has no stored entry, so only a message is shown.
    if (this.isGraphNew()) {
      JOptionPane.showMessageDialog(this, NO_DELETE_MSG, DELETE_TITLE, JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    // MessageFormat puts the current name into the prompt's placeholder.
    int answer = JOptionPane.showConfirmDialog(this, MessageFormat.format(DELETE_PROMPT, this.getCurrentStrategyName()), DELETE_TITLE, JOptionPane.YES_NO_OPTION);
    if (answer == JOptionPane.YES_OPTION) {
      this.getDiagramPanel().getPalettePanel().deleteStrategy(this.getCurrentStrategyName());
      // this.newStrategy() has built-in logic to deal with prompting to save
      this.newStrategy();
    }
  }

  /**
   * Loads a stored strategy into the editor, first offering to save unsaved changes. A blank name
   * clears the editor instead. If no XML is stored for the name, or errorsShown reports parse
   * errors, the displayed graph stays as it was.
   */
  public void setStrategy(String name) {
    name = name.trim();
    this.getDiagramPanel().cancelCellEditing();
    log.debug("Switching display to strategy: " + name);
    if (this.getDiagramPanel().isDirty()) {
      this.promptToSave();
    }
    if (name.length() == 0) {
      // clear the panel; the save prompt above has already been answered
      this.getDiagramPanel().setDirty(false);
      this.newStrategy();
    } else {
      // set new graph
      String copy = AGPalettePanel.getViewModelString(name);
      // No stored view model for this name leaves the current graph in place.
      if (copy != null) {
        ArrayList<String> errors = new ArrayList<String>();
        GraphLayoutCache graphLayoutCache = AGPalettePanel.fromXML(copy, errors);
        if (!AGExceptionListener.errorsShown(this, errors)) {
          this.getDiagramPanel().newGraph(graphLayoutCache);
          this.setCurrentStrategyName(name);
          this.setGraphNew(false);
          this.getDiagramPanel().setStrategyName(name);
          this.getDiagramPanel().loadPreferences();
          // Dirty is cleared after the graph and preferences are loaded, so the freshly loaded
          // strategy counts as unchanged; the undo manager is attached last.
          this.getDiagramPanel().setDirty(false);
          this.getDiagramPanel().attachUndoManager();
        }
      }
    }
  }

  /**
   * Prompt for a strategy name.  Keep prompting until the user supplies a strategy name. Compare returned
   * name to a list of strategy names to ensure it is not a duplicate. Auto-generate a message for invalid/duplicate
   * situations.
   *
   * @param newName JOptionPane dialog's initial input value.
   * @param initialMessage
   * @return unique strategy name or null, if prompt is cancelled.
   */
  private String promptForUniqueName(String newName, String initialMessage) {
    String message = initialMessage;
    boolean ok = false;
    Object o;
    do {
      // The current text is offered as the initial value so the user can edit it rather than
      // retype it.
      o = JOptionPane.showInputDialog(this, message, NO_NAME_TITLE, JOptionPane.PLAIN_MESSAGE, null, null, newName);
      if (o == null) {
        // user cancelled
        newName = null;
        ok = true;
      } else {
        // Trimmed before checking, so "  Gap  " is tested and returned as "Gap".
        newName = o.toString().trim();
        ok = false;
        // default message is used if the name is accepted
        message = initialMessage;
        // Checks run in order: taken, then empty, then too long. Only a name that passes all three
        // ends the loop.
        if (AGPalettePanel.getSequenceNameList().contains(newName)) {
          message = NAME_TAKEN_MSG;
        } else if (newName.length() == 0) {
          message = NO_NAME_TITLE;
        } else if (newName.length() > MAX_NAME_LENGTH) {
          message = NAME_TOO_LONG_MSG;
        } else if (newName.length() > 0) {
          // we have a valid name - exit
          ok = true;
        }
      }
    } while (!ok);

    if (newName == null) {
      // On cancel, the stored name is set again, which pushes it back to the diagram panel.
      this.setCurrentStrategyName(this.getCurrentStrategyName());
    }
    return newName;
  }

  /**
   * Asks whether to save the current strategy. With a known name it saves directly under that
   * name; otherwise the public save runs and prompts for one.
   */
  public void promptToSave() {
    this.getDiagramPanel().cancelCellEditing();
    String nameToSave = null;
    nameToSave = this.getCurrentStrategyName();
    // A null name becomes empty so the dialog text does not start with "null".
    if (nameToSave == null) {
      nameToSave = "";
    }
    int answer = JOptionPane.showConfirmDialog(this, nameToSave + SAVE_MSG, SAVE_TITLE, JOptionPane.YES_NO_OPTION);
    if (answer == JOptionPane.YES_OPTION) {
      if (nameToSave != null && nameToSave.length() > 0) {
        this.saveStrategy(nameToSave);
      } else {
        this.saveStrategy();
      }
    }
  }

  /**
   * True only for a new graph with no changes. In that case it also tells the user there is
   * nothing to save, so callers just return.
   */
  private boolean isEmpty() {
    if (this.isGraphNew() && !this.getDiagramPanel().isDirty()) {
      JOptionPane.showMessageDialog(this, IS_EMPTY_MSG, IS_EMPTY_TITLE, JOptionPane.INFORMATION_MESSAGE);
      return true;
    }
    return false;

  }

  /**
   * Trims and checks a name, throwing IllegalArgumentException with a reason on failure. The name
   * must start with a letter or digit and contain only letters, digits, spaces, dashes and
   * underscores. Example: " Trend-2 " returns "Trend-2", "_x" fails the first-character check, and
   * "a.b" fails at the dot. Length is not checked here.
   */
  public static String getValidName(String name) throws IllegalArgumentException {
    if (name == null) {
      throw new IllegalArgumentException("Name cannot be null");
    }
    String validName = name.trim();
    if (validName.length() == 0) {
      throw new IllegalArgumentException("Name cannot be blank");
    }
    if (!(Character.isLetter(validName.charAt(0))) && !(Character.isDigit(validName.charAt(0)))) {
      throw new IllegalArgumentException("Name must begin with a letter or number");
    }
    char ch;
    for (int i = 0; i < validName.length(); i ++) {
      ch = validName.charAt(i);
      if (!(Character.isLetter(ch)) && !(Character.isDigit(ch)) && " -_".indexOf(ch) == -1) {
        throw new IllegalArgumentException("Names can only contain letters, numbers, spaces, dashes and underscores");
      }
    }
    return validName;
  }
}

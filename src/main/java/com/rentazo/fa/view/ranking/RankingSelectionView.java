/*
 * A dialog that lists the user-defined ranking collections stored in RankingSettingsData and lets
 * the user add, delete, edit, duplicate and rename them, then applies the chosen one to every
 * ranking engine from the provider. The constructor finds the first engine that already has a
 * collection, loads the settings, builds the list and button panels, and shows the dialog. Every
 * change to the list model goes through addElement, which keeps entries in case-insensitive name
 * order, and is followed by saveRankings, which writes the whole model back. Edits and renames
 * also post a RankingCollectionEditEvent. OK applies the selection to all engines, while the
 * disable button clears every engine's collection at once.
 */
package com.rentazo.fa.view.ranking;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.ranking.Rankable;
import com.rentazo.fa.data.ranking.RankingCollection;
import com.rentazo.fa.data.ranking.RankingEngineBase;
import com.rentazo.fa.data.ranking.RankingSettingsData;
import com.rentazo.fa.event.qw.ranking.RankingCollectionEditEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NiDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Holds one JList of RankingCollection entries whose selection drives the four per-entry buttons,
 * plus per-action listener classes that edit the list model and persist it.
 */
public class RankingSelectionView extends NiDialog
{
	/**
	 * Localized strings used by this dialog.
	 */
	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  /**
   * Static fields initialize in textual order, so theStringBundle must stay declared above these
   * constants or every getString call would hit a null bundle.
   */
  final public static String SELECTION_TREE_VIEW_TITLE = theStringBundle.getString("RSV_UserDefinedRankings");
  final public static String TITLE_STRING = theStringBundle.getString("RSV_DefineRanking");

  final public static String ADD_RANKING_STRING = theStringBundle.getString("RSV_AddRanking");
  final public static String DELETE_RANKING_STRING = theStringBundle.getString("RSV_DeleteRanking");
  final public static String EDIT_RANKING_STRING = theStringBundle.getString("RSV_EditRanking");
  final public static String DUPLICATE_RANKING_STRING = theStringBundle.getString("RSV_DuplicateRanking");
  final public static String RENAME_RANKING_STRING = theStringBundle.getString("RSV_RenameRanking");
  final public static String DISABLE_RANKING_STRING = theStringBundle.getString("RSV_DisableRanking");

  final public static String CONFIRM_DELETE_REQUEST_STRING = theStringBundle.getString("RSV_ConfirmDeleteRequest");
  final public static String CONFIRM_DELETE_STRING = theStringBundle.getString("RSV_ConfirmDeleteString");

  final public static String ENTER_RANKING_NAME = theStringBundle.getString("RSV_EnterRankingName");
  final public static String RANKING_NAME_ALREADY_EXISTS = theStringBundle.getString("RSV_RankingNameAlreadyExists");
  final public static String NAME_ALREADY_EXISTS = theStringBundle.getString("RSV_NameAlreadyExists");
  final public static String NEW_RANKING_NAME = theStringBundle.getString("RSV_NewRankingName");

  /**
   * Null until getSelectionPanel runs, so addComponents must run before setButtonState or any
   * listener that reads the list.
   */
  protected JList rankingList = null;
  /**
   * Listeners are attached in getSelectionButtonPanel rather than here, so each extra call to that
   * method would attach another listener to each button.
   */
  protected JButton addRankingButton = new JButton(ADD_RANKING_STRING);
  protected JButton deleteRankingButton = new JButton(DELETE_RANKING_STRING);
  protected JButton editRankingButton = new JButton(EDIT_RANKING_STRING);
  protected JButton duplicateRankingButton = new JButton(DUPLICATE_RANKING_STRING);
  protected JButton renameRankingButton = new JButton(RENAME_RANKING_STRING);

  protected JButton disableCurrentRankingButton = new JButton(DISABLE_RANKING_STRING);

  protected OKButtonListener okButtonListener = new OKButtonListener();
  protected CancelButtonListener cancelButtonListener = new CancelButtonListener();

  /**
   * Every engine from the provider; OK and disable act on all of them, not only on rankingEngine.
   */
  protected List<RankingEngineBase> rankingEngines = null;
  /**
   * The first engine whose collection is non-null, or null if none has one; it decides the initial
   * selection and whether the disable button starts enabled.
   */
  protected RankingEngineBase rankingEngine = null;

  /**
   * Owner frame for the JOptionPane prompts and for the listeners built in
   * getSelectionButtonPanel.
   */
  protected ILFrame parent = null;

  public RankingSelectionView(ILFrame parentIn, Rankable rankingEngineProvider)
  {
    super(parentIn.getFrame(), TITLE_STRING, true);
    this.parent = parentIn;
    rankingEngines = rankingEngineProvider.getRankingEngines();
    // Stops at the first match, so with engines [A (no collection), B, C] the dialog preselects
    // B's collection.
    for (RankingEngineBase engine : rankingEngines)
    {
      if (engine.getRankingCollection() != null)
      {
        this.rankingEngine = engine;
        break;
      }
    }
    // Must run before addComponents, because getSelectionPanel fills the list model from
    // RankingSettingsData.getRankingList.
    RankingSettingsData.loadSettings();

    addComponents();
    // When no row was preselected, no selection event fires, so this call is what disables the
    // four per-entry buttons.
    setButtonState();
    View.changeFontStatic(this, LAFSettings.getDialogFont());
    pack();
    this.setDefaultLocation(parentIn.getFrame());
    setVisible(true);
  }

  private void addComponents()
  {
    getContentPane().setLayout(new BorderLayout(5, 5));
    getContentPane().add(getSelectionPanel(), BorderLayout.CENTER);
    getContentPane().add(getMasterButtonPanel(), BorderLayout.SOUTH);
  }

  public JPanel getSelectionPanel()
  {
    JPanel panel = new JPanel();

    panel.setLayout(new BorderLayout());
    panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
                                                       ViewDefaults.getTitleBorder(SELECTION_TREE_VIEW_TITLE)));

    // Entries are copied in stored order without re-sorting; the stored order comes from earlier
    // saves, which were sorted by addElement.
    DefaultListModel model = new DefaultListModel();
    List<RankingCollection> rankingListToUse= RankingSettingsData.getRankingList();
    for (Object rankingCollection : rankingListToUse)
    {
      model.addElement(rankingCollection);
    }

    rankingList = new JList(model);
    rankingList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // The listener is added before the preselection below, so setSelectedIndex already triggers
    // setButtonState.
    rankingList.addListSelectionListener(new RankingListSelectionListener());

    rankingList.addMouseListener(new ListMouseListener());

    JScrollPane scrollPane = new JScrollPane(rankingList);

    if (rankingEngine != null)
    {
      // The row is found with the model's equals-based indexOf on the engine's current collection.
      int rankingIndex = model.indexOf(rankingEngine.getRankingCollection(), 0);
      rankingList.setSelectedIndex(rankingIndex);
      rankingList.ensureIndexIsVisible(rankingIndex);
    }

    panel.add(scrollPane, BorderLayout.CENTER);
    panel.add(getSelectionButtonPanel(), BorderLayout.SOUTH);

    panel.setOpaque(false);

    return panel;
  }

  public JPanel getSelectionButtonPanel()
  {
    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout(FlowLayout.CENTER));

    addRankingButton.addActionListener(new AddRankingListener(parent));

    deleteRankingButton.addActionListener(new DeleteRankingListener(parent));

    editRankingButton.addActionListener(new EditRankingListener(parent));

    duplicateRankingButton.addActionListener(new DuplicateRankingListener(parent));

    renameRankingButton.addActionListener(new RenameRankingListener(parent));

    panel.add(addRankingButton);
    panel.add(deleteRankingButton);
    panel.add(editRankingButton);
    panel.add(duplicateRankingButton);
    panel.add(renameRankingButton);

    return panel;
  }

  public JPanel getMasterButtonPanel()
  {
    JPanel panel = new JPanel();
    // The empty panel is replaced by the OK/Cancel panel, and the disable button is appended after
    // those buttons.
    panel = createOkCancelButtonPanel(okButtonListener, cancelButtonListener);

    disableCurrentRankingButton.addActionListener(new DisableCurrentRankingButtonListener());

    // Enabled only when there is a current engine and it reports ranking as enabled.
    if (rankingEngine != null)
    {
      disableCurrentRankingButton.setEnabled(rankingEngine.isRankingEnabled());
    }
    else
    {
      disableCurrentRankingButton.setEnabled(false);
    }

    panel.add(disableCurrentRankingButton);

    return panel;
  }

  /**
   * Scans every entry and compares names ignoring case, so "growth" matches an existing "Growth".
   * Entries that are not RankingCollection are skipped, and the result is true if any entry
   * matches.
   */
  public boolean doesRankingExist(String rankingNameToFind)
  {
    boolean retVal = false;
    DefaultListModel model = (DefaultListModel) rankingList.getModel();
    Enumeration listEnum = model.elements();
    while (listEnum.hasMoreElements())
    {
      Object object = listEnum.nextElement();
      if (object instanceof RankingCollection)
      {
        RankingCollection rankingCollection = (RankingCollection) object;
        if (rankingCollection.getName().equalsIgnoreCase(rankingNameToFind))
        {
          retVal = true;
        }
      }
    }
    return retVal;
  }

  /**
   * Returns null when nothing is selected. OK then passes that null to every engine.
   */
  public RankingCollection getCurrentSelection()
  {
    RankingCollection returnCollection = null;
    Object object = rankingList.getSelectedValue();
    if (object instanceof RankingCollection)
    {
      returnCollection = (RankingCollection) object;
    }
    return returnCollection;
  }

  class CancelButtonListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      RankingSelectionView.this.dispose();
    }
  }

  class OKButtonListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      RankingCollection rankingCollection = getCurrentSelection();

      for (RankingEngineBase rankingEngine : rankingEngines)
      {
        // Every engine gets the same collection with true, while the disable path passes null with
        // false.
        rankingEngine.setRankingCollection(rankingCollection, true);
      }
      RankingSelectionView.this.dispose();
    }
  }

  class DisableCurrentRankingButtonListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      // Takes effect immediately. Cancel afterwards only disposes the dialog and does not restore
      // the engines.
      for (RankingEngineBase rankingEngine : rankingEngines)
      {
        rankingEngine.setRankingCollection(null, false);
      }

      // Clearing the selection fires RankingListSelectionListener, which disables the four
      // per-entry buttons.
      rankingList.clearSelection();
      disableCurrentRankingButton.setEnabled(false);
    }
  }

  class RankingListSelectionListener implements ListSelectionListener
  {
    public void valueChanged(ListSelectionEvent event)
    {
      setButtonState();
    }
  }

  class ListMouseListener extends MouseAdapter
  {
    public void mouseClicked(MouseEvent e)
    {
      // A double-click edits the row nearest the pointer. locationToIndex gives -1 for an empty
      // list, which editRanking ignores.
      if (e.getClickCount() == 2)
      {
        int index = rankingList.locationToIndex(e.getPoint());
        editRanking(index);
      }
    }
  }

  class AddRankingListener implements ActionListener
  {
    ILFrame parent = null;

    public AddRankingListener(ILFrame parentIn)
    {
      this.parent = parentIn;
    }

    public void actionPerformed(ActionEvent e)
    {
     addRanking();
    }
  }

  /**
   * Opens the edit view on a fresh collection and acts only if the user pressed OK. The edit view
   * is disposed on both paths.
   */
  protected void addRanking()
  {
    // Present an edit view for the data.
    RankingEditView rankingEditView = new RankingEditView(RankingSelectionView.this, new RankingCollection());
    if (rankingEditView.isOKButton())
    {
      RankingCollection rankingCollection = rankingEditView.getFormFields();
      DefaultListModel model = (DefaultListModel) rankingList.getModel();

      // correct the name (if it currently exists)
      while (((rankingCollection.getName() != null) &&
            (doesRankingExist(rankingCollection.getName())) ))
      {
        // Prompts again until the name is unused. Cancelling returns null, which ends the loop and
        // skips the insert below.
        String newRankingName = JOptionPane.showInputDialog(parent.getFrame(), ENTER_RANKING_NAME, rankingCollection.getName());
        rankingCollection.setName(newRankingName);
      }

      if (rankingCollection.getName() != null)
      {
        addElement(model, rankingCollection);
        // Selects the new entry and scrolls to it. This fires the selection listener and updates
        // the buttons.
        rankingList.setSelectedValue(rankingCollection, true);

        saveRankings();
      }
    }
    rankingEditView.dispose();
  }

  class DeleteRankingListener implements ActionListener
  {
    ILFrame parent = null;

    public DeleteRankingListener(ILFrame parentIn)
    {
      this.parent = parentIn;
    }

    public void actionPerformed(ActionEvent e)
    {
      RankingCollection rankingCollection = (RankingCollection) rankingList.getSelectedValue();
      if (rankingCollection != null)
      {
        // Get confirmation from the user
        String confirmMessage = CONFIRM_DELETE_REQUEST_STRING + rankingCollection.toString();
        int userDecision = JOptionPane.showConfirmDialog(parent.getFrame(), confirmMessage, CONFIRM_DELETE_STRING, JOptionPane.YES_NO_OPTION);

        if (userDecision == JOptionPane.YES_OPTION)
        {
          DefaultListModel model = (DefaultListModel) rankingList.getModel();
          // The position is read before removal so that a neighbour can be selected afterwards.
          int index = model.indexOf(rankingCollection);
          model.removeElement(rankingCollection);
          // If the last row was deleted, selection moves up one. With three rows, deleting index 2
          // leaves size 2, so row 1 is selected. Deleting the only row gives -1, and nothing is
          // selected.
          if (index >= model.getSize()) {
            index--;
          }
          if (index >= 0)
          {
            rankingList.setSelectedIndex(index);
          }
          saveRankings();
        }
      }
    }
  }

  class EditRankingListener implements ActionListener
  {
    ILFrame parent = null;

    public EditRankingListener(ILFrame parentIn)
    {
      this.parent = parentIn;
    }

    public void actionPerformed(ActionEvent e)
    {
      int listIndex = rankingList.getSelectedIndex();
      editRanking(listIndex);
    }
  }

  /**
   * Expects a model index, with -1 meaning no row, so both the Edit button and a double-click can
   * call it.
   */
  protected void editRanking(int listIndex)
  {
    if (listIndex > -1)
    {
      DefaultListModel model = (DefaultListModel) rankingList.getModel();
      RankingCollection rankingCollection = (RankingCollection) model.getElementAt(listIndex);

      if (rankingCollection != null)
      {
        // @todo: store the original name

        // Present an edit view for the data.
        RankingEditView rankingEditView = new RankingEditView(RankingSelectionView.this,
                                                              rankingCollection);
        if (rankingEditView.isOKButton())
        {
          rankingCollection = rankingEditView.getFormFields();
          // The edited entry is removed and reinserted through addElement so that a changed name
          // is re-sorted. Saving happens before the event is posted.
          model.remove(listIndex);
          addElement(model, rankingCollection);
          saveRankings();
          // Notify listeners that the ranking collection has changed.
          RankingCollectionEditEvent event = new RankingCollectionEditEvent(this, rankingCollection);
          EventRegistry.postEvent("RankingCollectionEditEvent", event);
        }
        rankingEditView.dispose();
        // Runs on both OK and cancel and reselects whichever collection the variable now holds.
        rankingList.setSelectedValue(rankingCollection, true);
      }
    }
  }

  /**
   * Inserts into an already sorted model by counting leading entries whose toString sorts at or
   * before the new name, ignoring case. Inserting "beta" into [Alpha, Delta] counts Alpha, stops
   * at Delta, and inserts at index 1. Equal names go after the existing ones. The && order means
   * nextElement is called only when an element remains.
   */
  private void addElement(DefaultListModel model, RankingCollection rankingCollection)
  {
    int index = 0;
    Enumeration enumeration = model.elements();
    while(enumeration.hasMoreElements() && (rankingCollection.getName().compareToIgnoreCase(enumeration.nextElement().toString()) >= 0))
    {
      index++;
    }
    model.add(index, rankingCollection);
  }

  /**
   * The add button is not touched here and stays enabled whatever the selection.
   */
  private void setButtonState()
  {
    boolean hasSelection = (rankingList.getSelectedValue() != null);
    deleteRankingButton.setEnabled(hasSelection);
    editRankingButton.setEnabled(hasSelection);
    duplicateRankingButton.setEnabled(hasSelection);
    renameRankingButton.setEnabled(hasSelection);
  }

  class DuplicateRankingListener implements ActionListener
  {
    ILFrame parent = null;

    public DuplicateRankingListener(ILFrame parentIn)
    {
      this.parent = parentIn;
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
      RankingCollection rankingCollection = (RankingCollection) rankingList.getSelectedValue();

      if (rankingCollection != null)
      {
        // The copy gets its own name below, and the original entry is left unchanged.
        RankingCollection newRankingCollection = (RankingCollection) rankingCollection.clone();

        Object response = JOptionPane.showInputDialog(parent.getFrame(), ENTER_RANKING_NAME, DUPLICATE_RANKING_STRING, JOptionPane.QUESTION_MESSAGE);
        // Keeps asking while the typed name matches any entry, ignoring case. A null response
        // means the user cancelled.
        while ((response != null) && (doesRankingExist(response.toString())))
        {
          response = JOptionPane.showInputDialog(parent.getFrame(), "\"" + response + "\" is already in use\n\n" + ENTER_RANKING_NAME, DUPLICATE_RANKING_STRING, JOptionPane.WARNING_MESSAGE);
        }

        // A cancelled or all-blank name abandons the duplicate, and nothing is saved.
        if (response != null && response.toString().trim().length() > 0)
        {
          newRankingCollection.setName(response.toString());

          DefaultListModel model = (DefaultListModel) rankingList.getModel();
          addElement(model, newRankingCollection);
          rankingList.setSelectedValue(newRankingCollection, true);

          saveRankings();
        }
      }
    }
  }

  class RenameRankingListener implements ActionListener
  {
    ILFrame parent = null;

    public RenameRankingListener(ILFrame parentIn)
    {
      this.parent = parentIn;
    }

    public void actionPerformed(ActionEvent event)
    {
      RankingCollection rankingCollection = (RankingCollection) rankingList.getSelectedValue();
      if (rankingCollection != null)
      {
        String oldName = rankingCollection.getName();
        Object response = JOptionPane.showInputDialog(parent.getFrame(), NEW_RANKING_NAME, RENAME_RANKING_STRING, JOptionPane.QUESTION_MESSAGE, null, null, rankingCollection.getName());
        // The entry's own current name is exempt from the clash check, so a case-only change such
        // as "growth" to "Growth" is accepted.
        while ((response != null) && (doesRankingExist(response.toString())) && (!response.toString().equalsIgnoreCase(oldName)))
        {
          response = JOptionPane.showInputDialog(parent.getFrame(), "\"" + response + "\" is already in use\n\n" + ENTER_RANKING_NAME, RENAME_RANKING_STRING,JOptionPane.WARNING_MESSAGE, null, null, response);
        }

        if (response != null && response.toString().trim().length() > 0)
        {
          // The collection is renamed in place and then moved to its new sorted position before
          // saving.
          rankingCollection.setName(response.toString());
          DefaultListModel sortedModel = (DefaultListModel) rankingList.getModel();
          sortedModel.removeElement(rankingCollection);
          addElement(sortedModel, rankingCollection);
          saveRankings();

          // Notify listeners that the ranking collection has been renamed.
          RankingCollectionEditEvent renameEvent = new RankingCollectionEditEvent(this, rankingCollection);
          EventRegistry.postEvent("RankingCollectionEditEvent", renameEvent);
        }

        // Runs whether or not a new name was accepted, then reselects the entry and scrolls to it.
        DefaultListModel model = (DefaultListModel) rankingList.getModel();
        model.removeElement(rankingCollection);

        addElement(model, rankingCollection);
        rankingList.setSelectedValue(rankingCollection, true);
      }
    }
  }

  /**
   * Writes the model back in display order. Every element must be a RankingCollection, or the cast
   * below throws ClassCastException.
   */
  protected void saveRankings()
  {
    DefaultListModel model = (DefaultListModel) rankingList.getModel();
    Object[] objectArray = model.toArray();
    if (objectArray != null)
    {
      // This local array hides the JList field of the same name inside this block.
      RankingCollection[] rankingList = new RankingCollection[objectArray.length];
      for (int i = 0; i < objectArray.length; i++)
      {
        rankingList[i] = (RankingCollection)objectArray[i];
      }
      // The array replaces the stored list before saveSettings persists it, so both calls are
      // needed and must stay in this order.
      RankingSettingsData.setRankingVector(rankingList);
      RankingSettingsData.saveSettings();
    }
  }
}

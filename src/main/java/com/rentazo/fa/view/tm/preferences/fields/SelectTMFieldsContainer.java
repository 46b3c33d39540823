package com.rentazo.fa.view.tm.preferences.fields;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.field.DetailsTMFields;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.fa.view.tm.container.SplitTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.field.TMFieldView;
import com.rentazo.fa.view.tm.mls.MLSChildTMPanel;
import com.rentazo.fa.view.tm.tasks.TaskPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Panel allowing user to select which fields to view for one or more tabs. Each tab has a block of available fields for
 * selection. See {@link SelectTMFieldsView}.
 * <p>
 * This panel includes a combo box at the top to select the tab, e.g Orders, to select fields for. Switching the
 * selected tab shows a different panel.
 * </p>
 * <p>
 * When more than one panel is available the {@code selectPanelFields} and {@code selectViewFields} methods will change
 * the selected tab to a specified view type via the {@code focusedPanel} argument, plus, optionally select a specified panel.
 * </p>
 */
public class SelectTMFieldsContainer extends JPanel implements ActionListener
{
  static final String COMBO_CHG_CMD = "comboBoxChanged";
  static final String LEGEND_TOGGLE_CMD = "field.legend.command";

  private final Map<String, SelectTMFieldsView> panelCache = Maps.newHashMap();
  private final JComboBox<SelectTMFieldsView> selectFieldViews = new JComboBox<>();
  private final CardLayout cardLayout = new CardLayout();
  private final JPanel allPanels = new JPanel(cardLayout);

  /**
   * Builds one selection panel per non-empty group, then gives search focus to the selected or
   * first panel.
   */
  public SelectTMFieldsContainer(Collection<TMFieldViewGroup> allFieldViews)
  {
    for (TMFieldViewGroup fieldViews : allFieldViews)
    {
      addSelectionPanel(fieldViews.getFieldViewName(), fieldViews);
    }

    this.setLayout(new MigLayout("fill"));
    // The combo is filled and shown only for two or more panels; with one panel its model stays
    // empty, so its selected index is -1 and that panel is the only card shown.
    if (panelCache.size() > 1)
    {
      // sorted() uses natural ordering, so SelectTMFieldsView must be Comparable or this throws
      // ClassCastException; the combo then lists panels in that order, not in cache order.
      selectFieldViews.setModel(new DefaultComboBoxModel<>(
          panelCache.values().stream().sorted().toArray(SelectTMFieldsView[]::new)));
      this.add(selectFieldViews, "pushx, growx, ax center, wrap");
      selectFieldViews.addActionListener(this);
      showFieldViewPanel();
    }
    this.add(allPanels, "dock center");
    setFocusToSearch();
    setNames();
  }

  private void addSelectionPanel(String panelName, List<TMFieldView> fieldViews)
  {
    // Groups with no name or no views get no panel and no card.
    if (panelName.isEmpty() || fieldViews.isEmpty()) return;

    SelectTMFieldsView selectFields = new SelectTMFieldsView(fieldViews);
    selectFields.setName(panelName);
    selectFields.setFocusToSearch();
    // A later group with the same name replaces the earlier one in the cache, and its card is
    // added under the same name.
    panelCache.put(panelName, selectFields);
    allPanels.add(selectFields, selectFields.getName());
  }

  /**
   * Finds the provider associated with the input panel and shows it.
   *
   * @param viewName        name of the view the panel belongs to
   * @param isSelectSummary if true select the summary container
   * @param view            tab of view to select
   */
  public void setFocusSelection(String viewName, boolean isSelectSummary, TMView view)
  {
    findContainerForFocusedProvider(viewName).ifPresent(f -> {
      selectFieldViews.setSelectedItem(f);
      // Show the card directly as well, so the switch still happens when no combo action event
      // reaches actionPerformed, as when the listener was never added.
      showFieldViewPanel();
      f.setSummarySelected(isSelectSummary);
      if (view != null)
      {
        f.setSelectedTab(view);
      }
    });
  }

  public void setFocusSelection(String viewName, boolean isSelectSummary)
  {
    setFocusSelection(viewName, isSelectSummary, null);
  }

  private Optional<SelectTMFieldsView> findContainerForFocusedProvider(String viewName)
  {
    // find the container named exactly the same as the provider name
    SelectTMFieldsView fieldsContainer = panelCache.get(viewName);
    if (fieldsContainer == null)
    {
      // fall back to a container whose name matches the provider name ignoring case
      for (SelectTMFieldsView someContainer : panelCache.values())
      {
        // With several case-insensitive matches, the first in HashMap iteration order wins, which
        // is unspecified.
        if (someContainer.getName().equalsIgnoreCase(viewName))
        {
          return Optional.of(someContainer);
        }
      }
    }
    // Empty when neither an exact nor a case-insensitive name match exists.
    return Optional.ofNullable(fieldsContainer);
  }

  private Optional<SelectTMFieldsView> getSelectedFieldsView()
  {
    final int selectedIndex = selectFieldViews.getSelectedIndex();
    // -1 when nothing is selected, including when the combo has no items.
    if (selectedIndex < 0) return Optional.empty();
    return Optional.ofNullable(selectFieldViews.getItemAt(selectedIndex));
  }

  private void setFocusToSearch()
  {
    final Optional<SelectTMFieldsView> selectedView = getSelectedFieldsView();
    if (selectedView.isPresent())
    {
      selectedView.get().setFocusToSearch();
    }
    else
    {
      // No combo selection means at most one panel in practice; HashMap order is unspecified, so
      // with several panels the chosen one is arbitrary.
      panelCache.values().stream().findFirst().ifPresent(view -> view.setFocusToSearch());
    }
  }

  /**
   * Validates the field selection of all panels.
   *
   * @return true if the selection of every panel is valid
   */
  private boolean validateSelectedFields()
  {
    // Stops at the first invalid panel; OK applies fields only after every panel passes, so no
    // panel is applied while another is still invalid.
    for (SelectTMFieldsView fieldsContainer : panelCache.values())
    {
      boolean isValid = fieldsContainer.validateSelectedFields();
      if (!isValid) return false;
    }

    return true;
  }

  private void doOkClicked()
  {
    for (SelectTMFieldsView fieldsContainer : panelCache.values())
    {
      // Applies every cached panel, not only the one currently shown.
      fieldsContainer.applySelectedFields();
    }
  }

  public Component getSelectedPanel()
  {
    // Null when the combo is empty, which is the single-panel case.
    return (Component) selectFieldViews.getSelectedItem();
  }

  public void cleanup()
  {
    // Detach from the combo before disposing so no later combo event shows a disposed panel; after
    // clear, validation returns true and OK applies nothing.
    selectFieldViews.removeActionListener(this);
    for (SelectTMFieldsView dPanel : panelCache.values())
    {
      dPanel.dispose();
    }
    panelCache.clear();
  }

  private void setNames()
  {
    selectFieldViews.setName("combobox.tabName");
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // "comboBoxChanged" is the default action command JComboBox sends on selection.
    if (e.getActionCommand().equals(COMBO_CHG_CMD))
    {
      showFieldViewPanel();
    }
  }

  private void showFieldViewPanel()
  {
    final int selectedIndex = selectFieldViews.getSelectedIndex();
    if (selectedIndex >= 0)
    {
      SelectTMFieldsView selectFieldsView = selectFieldViews.getItemAt(selectedIndex);
      // Card names equal the panel names given in addSelectionPanel.
      cardLayout.show(allPanels, selectFieldsView.getName());
    }
  }

  /**
   * Creates a {@code SelectTMFieldsContainer} for the individual tabs in an open {@code TMPanel} and sets the focused
   * one as selected, creates a dialog for it and returns the result.
   *
   * @param parentContainer the parent container for which this dialog will be centered on.
   * @param panels          all the current panels with FieldViews.
   * @param focusedPanel    panel to be selected, if any
   * @return a dialog that can be used to select panel fields
   */
  public static NDialog selectPanelFields(Container parentContainer, Collection<TMPanel> panels,
                                          Optional<TMPanel> focusedPanel)
  {
    // A TMPanel that is neither a split nor a field view yields an empty group and is dropped
    // here.
    final List<TMFieldViewGroup> fieldViews =
        panels.stream().map(TMFieldViewGroup::new).filter(v -> !v.isEmpty()).collect(ImmutableList.toImmutableList());
    final SelectTMFieldsContainer selectFieldsContainer = new SelectTMFieldsContainer(fieldViews);

    focusedPanel.ifPresent(panel -> {
      boolean isSummary = panel.getViewType().isSummary();

      // A plain table panel is focused through its enclosing split tab, with no view type passed;
      // MLS child and task panels take the other branch and keep their own tab name and view type.
      if (panel instanceof TableTMPanel && !(panel instanceof MLSChildTMPanel) && !(panel instanceof TaskPanel))
      {
        // When no enclosing split panel is found, nothing is selected and the first card stays
        // showing.
        TMPanel.findSplitTMPanel((TableTMPanel) panel).ifPresent(
            parent -> selectFieldsContainer.setFocusSelection(parent.getTabName(), isSummary));
      }
      else
      {
        selectFieldsContainer.setFocusSelection(panel.getTabName(), isSummary, panel.getViewType());
      }
    });

    return createSelectFieldsDialog(parentContainer, selectFieldsContainer);
  }

  /**
   * Used by views that _only_ have tabs that _are_ TMFieldViews. Different from the
   * selectPanelFields where the panel is usually of type SplitTMPanel.
   *
   * @param parentContainer the parent container window that this dialog will be centered on.
   * @param fieldViews      backing view that manages column selection of this dialog
   * @param focusedView     type of view to select
   * @return dialog to select fields
   */
  public static NDialog selectViewFields(Container parentContainer, Collection<TMFieldView> fieldViews,
                                         Optional<TMFieldView> focusedView)
  {
    final List<TMFieldViewGroup> fieldViewGroups =
        fieldViews.stream().map(TMFieldViewGroup::new).filter(v -> !v.isEmpty())
            .collect(ImmutableList.toImmutableList());
    final SelectTMFieldsContainer selectFieldsContainer = new SelectTMFieldsContainer(fieldViewGroups);
    // The lookup key is the view name, which is also the panel name a single-view group gets.
    focusedView.map(v -> v.getViewName()).ifPresent(s -> {
      boolean isSummary = focusedView.map(v -> v.getViewType().isSummary()).orElse(false);
      selectFieldsContainer.setFocusSelection(s, isSummary);

    });
    return createSelectFieldsDialog(parentContainer, selectFieldsContainer);
  }

  private static NDialog createSelectFieldsDialog(Container parentContainer,
                                                  SelectTMFieldsContainer selectFieldsContainer)
  {
    final NDialog dialog = new NDialog(selectFieldsContainer, "Select Fields", true);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialog.getContentPane().setLayout(new BorderLayout());
    dialog.getContentPane().add(selectFieldsContainer, BorderLayout.CENTER);
    dialog.setSize(selectFieldsContainer.getPreferredSize());
    dialog.setLocationByPlatform(true);
    dialog.setAlwaysOnTop(true);

    // without icons of its own, take those of the first parent window that has any
    List<Image> imageList = dialog.getIconImages();
    if (imageList.isEmpty())
    {
      final Container parent = View.getFirstParentWithAnIcon(parentContainer);
      if (parent instanceof Window)
      {
        imageList = ((Window) parent).getIconImages();
        dialog.setIconImages(imageList);
      }
    }

    final ActionListener okCancelListener = new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        if (e.getActionCommand().equals(NDialog.OK_STRING))
        {
          // An invalid selection leaves the dialog open with nothing applied.
          boolean isValidated = selectFieldsContainer.validateSelectedFields();
          if (isValidated)
          {
            // first, transfer the selected tm fields for all panels created
            selectFieldsContainer.doOkClicked();

            // Hide before cleanup so the dialog is no longer visible while its panels are
            // disposed.
            dialog.setVisible(false);
            selectFieldsContainer.cleanup();
          }
        }
        else if (e.getActionCommand().equals(NDialog.CANCEL_STRING))
        {
          dialog.setVisible(false);
          selectFieldsContainer.cleanup();
        }
      }
    };

    final JPanel okCancel = dialog.createOkCancelButtonPanel(okCancelListener, okCancelListener);
    dialog.getContentPane().add(okCancel, BorderLayout.SOUTH);
    // position the dialog relative to the calling component's top-level frame
    Component topLevelParent = getTopLevelParentFrom(parentContainer);
    // Fall back to the enclosing window when no top-level parent view is found.
    if (topLevelParent == null && parentContainer != null)
    {
      topLevelParent = SwingUtilities.windowForComponent(parentContainer);
    }
    if (topLevelParent != null)
    {
      dialog.setLocationRelativeTo(topLevelParent);
    }

    // Pack after the OK and Cancel panel is added so the dialog's size includes the buttons.
    dialog.pack();

    // Request search focus after packing, once the dialog's layout is complete.
    selectFieldsContainer.setFocusToSearch();
    return dialog;
  }

  private static Component getTopLevelParentFrom(Container lowerLevelContainer)
  {
    // A window is already top level and is used as is.
    if (lowerLevelContainer instanceof Window) return lowerLevelContainer;
    return TradeManagerView.getFirstParentView(lowerLevelContainer);
  }

  /**
   * Demo frame with one test view, so no combo box is shown.
   */
  public static void main(String[] args)
  {
    InvokeSwing.now(() -> {
      LookAndFeelUtil.installLafNimbus();
      final JFrame frame = new JFrame();
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.setLayout(new BorderLayout());
      final SelectTMFieldsContainer testPanel = new SelectTMFieldsContainer(selectTMFieldViewOf(new TestFieldView()));
      frame.add(testPanel, BorderLayout.CENTER);
      frame.setSize(600, 400);
      frame.setVisible(true);
    });
  }

  private static class TestFieldView implements TMFieldView
  {
    private final List<TMField> defaultFields =
        ImmutableList.copyOf(DetailsTMFields.getAllFieldsByBasketType(TMView.ORDERS_DETAILS.getBasketType()));
    private final List<TMField> selectedFields = Lists.newArrayList(TMFields.getDefaultFieldsFor(TMView.ORDERS_DETAILS));
    private final List<TMField> freezeFields = ImmutableList.of(); // not needed for testing

    @Override
    public void setSelectedFields(List<TMField> selectedColumns)
    {
      selectedFields.clear();
      selectedFields.addAll(selectedColumns);
    }

    @Override
    public TMView getViewType()
    {
      return TMView.ORDERS_DETAILS;
    }

    @Override
    public List<TMFieldHeader> getSelectedTMFields()
    {
      return selectedFields.stream().map(TMFieldHeader::new).collect(Collectors.toList());
    }

    @Override
    public List<TMFieldHeader> getDefaultTMFields()
    {
      return defaultFields.stream().map(TMFieldHeader::new).collect(Collectors.toList());
    }

    @Override
    public String getViewName()
    {
      // The panel name becomes the class's simple name, "TestFieldView".
      return getClass().getSimpleName();
    }

    @Override
    public List<TMFieldHeader> getFreezeFieldHeaders()
    {
      return freezeFields.stream().map(TMFieldHeader::new).collect(Collectors.toList());
    }
  }

  /**
   * A tab's field views exposed as a list, together with the tab name used as the panel and card
   * name.
   */
  static class TMFieldViewGroup extends ForwardingList<TMFieldView>
  {
    final String fieldViewName;
    final List<TMFieldView> fieldViews;

    TMFieldViewGroup(TMPanel panel)
    {
      if (panel instanceof SplitTMPanel)
      {
        // TMPanel can be an MLSSplitPanel that has a mix of non TMFieldView panels
        SplitTMPanel splitPanel = ((SplitTMPanel) panel);
        fieldViewName = splitPanel.getTabName();
        // Sort by view type: TASKS_TARGETS goes ahead, TASKS_ORDERS goes behind, otherwise
        // summary views go ahead of the rest; views of equal rank keep their sub-panel order.
        fieldViews = splitPanel.subPanels().filter(p -> p instanceof TMFieldView).map(p -> ((TMFieldView) p))
            .sorted((a, b) -> Integer.compare(sortRank(a.getViewType()), sortRank(b.getViewType())))
            .collect(ImmutableList.toImmutableList());
      }
      else if (panel instanceof TMFieldView)
      {
        // this case is when tab is not of type SplitTMPanel
        TMFieldView fieldView = (TMFieldView) panel;
        fieldViewName = fieldView.getViewName();
        fieldViews = ImmutableList.of(fieldView);
      }
      else
      {
        // Neither a split nor a field view: empty name and list, so isEmpty is true.
        fieldViewName = "";
        fieldViews = ImmutableList.of();
      }
    }

    TMFieldViewGroup(TMFieldView fieldView)
    {
      fieldViewName = fieldView.getViewName();
      fieldViews = ImmutableList.of(fieldView);
    }

    private static int sortRank(TMView type)
    {
      if (type == TMView.TASKS_TARGETS) return 0;
      if (type == TMView.TASKS_ORDERS) return 3;
      return type.isSummary() ? 1 : 2;
    }

    public String getFieldViewName()
    {
      return fieldViewName;
    }

    @Override
    protected List<TMFieldView> delegate()
    {
      return fieldViews;
    }

    @Override
    public boolean isEmpty()
    {
      // An empty name counts as empty even when views exist, so such groups are filtered out
      // before panels are built.
      return fieldViewName.isEmpty() || super.isEmpty();
    }
  }

  public static Collection<TMFieldViewGroup> selectTMFieldViewOf(TMFieldView fieldView)
  {
    return ImmutableList.of(new TMFieldViewGroup(fieldView));
  }
}

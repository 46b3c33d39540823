/*
 * Builds a preferences panel where the user picks one details view from a combo box and edits its
 * spinner key settings on a matching card. At construction it walks the toolbar view's TM panels
 * and creates one TMSpinnerKeysPreferencesPanel per view type in spinnerPanels. Cards and combo
 * items are registered only for the three details view types. applyChanges later pushes each
 * edited setting to nested DetailsTMPanel instances of the same view type, and dispose releases
 * every created spinner panel.
 */
package com.rentazo.fa.view.tm.preferences;

import com.google.common.collect.Streams;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.SpinnerKeysLangBundle;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.tm.TMToolbar;
import com.rentazo.fa.view.tm.container.DetailsTMPanel;
import com.rentazo.fa.view.tm.container.SplitTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.StreamSupport;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class DSpinnersPanel extends JPanel {

  protected static final ResourceHandler stringBundle = ResourceManager
      .getResourceHandler(SpinnerKeysLangBundle.class, IdeaLinkResourceLocationIdentifier
          .getResourceLocationIdentifier());

  private final CardLayout selectionLayout = new CardLayout();
  private final JPanel selectedPanel = new JPanel(selectionLayout);
  private final JPanel viewSelectionPanel = new JPanel();
  private final JComboBox<String> viewSelection = new JComboBox<>();
  private final TMToolbar.TMToolbarView toolbarView;
  /**
   * Keyed by view type in insertion order, so combo items follow the order in which the toolbar
   * returned its panels. Holds at most one entry per view type.
   */
  private final Map<TMView, TMSpinnerKeysPreferencesPanel> spinnerPanels = new LinkedHashMap<>();

  /**
   * Constructs the spinner settings panel
   */
  DSpinnersPanel(final TMToolbar.TMToolbarView toolbarView) {
    super();
    this.setName(stringBundle.getString("skprefs.title.main"));
    this.toolbarView = toolbarView;
    initComponents();
    // Runs after initComponents, so the item listener is already attached when the combo model
    // selects the first item added.
    setViewDefaults();
  }

  private void initComponents() {
    this.setLayout(new BorderLayout());

    viewSelection.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(final ItemEvent e) {
        // Deferred to the event queue. The selected name is matched against the toolbar's panels
        // and the card with that display name is shown. A name with no card leaves the current
        // card in place.
        InvokeSwing.later(() -> {
          final String selectedItem = (String) viewSelection.getSelectedItem();
          final Optional<TMPanel> viewPanelOptional = StreamSupport.stream(
                  toolbarView.getTMPanels().spliterator(), false)
              .filter(p -> p.getViewType().getDisplayName().equals(selectedItem))
              .findAny();
          if (viewPanelOptional.isPresent()) {
            final TMPanel viewPanel = viewPanelOptional.get();
            selectionLayout.show(selectedPanel, viewPanel.getViewType().getDisplayName());
          }
        });

      }
    });
    viewSelectionPanel.setLayout(new BoxLayout(viewSelectionPanel, BoxLayout.X_AXIS));
    viewSelectionPanel.add(Box.createHorizontalGlue());
    viewSelectionPanel.add(viewSelection);
    viewSelectionPanel.add(Box.createHorizontalGlue());
    this.add(viewSelectionPanel, BorderLayout.NORTH);
    this.add(selectedPanel, BorderLayout.CENTER);
  }

  public void applyChanges() {
    // Only DetailsTMPanel instances nested inside SplitTMPanel containers receive options.
    // Top-level details panels and view types without a spinner panel are skipped.
    Streams.stream(toolbarView.getTMPanels())
        .map(p -> p instanceof SplitTMPanel ? (SplitTMPanel) p : null)
        .filter(Objects::nonNull)
        .flatMap(p -> p.getSubPanels().stream())
        .map(p -> p instanceof DetailsTMPanel ? (DetailsTMPanel) p : null)
        .filter(Objects::nonNull)
        .forEach(basketPanel -> {
          final TMSpinnerKeysPreferencesPanel spinnersPanel = spinnerPanels
              .get(basketPanel.getViewType());
          if (spinnersPanel != null) {
            basketPanel.setSpinnerKeysViewOptions(spinnersPanel.toSpinnerKeysViewOptions());
          }
        });
  }

  private boolean setViewDefaults() {
    final Iterable<TMPanel> viewList = toolbarView.getTMPanels();
    for (final TMPanel viewPanel : viewList) {
      // The overview view gets no spinner settings.
      if (viewPanel.getViewType() == TMView.OVERVIEW) {
        continue;
      }
      TMSpinnerKeysPreferencesPanel spinnerPanel = spinnerPanels.get(viewPanel.getViewType());
      // A later panel of an already seen view type reuses the first settings panel. The factory
      // may return null; that view type is then left out here and retried on the next panel of the
      // same type.
      if (spinnerPanel == null) {
        spinnerPanel = TMSpinnerKeysPreferencesPanel.createSpinnersKeysPreferencesPanel(viewPanel);
        if (spinnerPanel != null) {
          spinnerPanels.put(viewPanel.getViewType(), spinnerPanel);
        }
      }
    }
    final List<String> panelNames = new ArrayList<>();
    for (final TMSpinnerKeysPreferencesPanel spinnerPanel : spinnerPanels.values()) {
      final TMView viewType = spinnerPanel.getViewType();
      // Only the three details view types become cards and combo items. Other created spinner
      // panels stay in the map, so dispose still cleans them up.
      switch (viewType) {
        case PORTFOLIO_DETAILS:
        case TARGETS_DETAILS:
        case ORDERS_DETAILS:
          selectedPanel.add(spinnerPanel, viewType.getDisplayName());
          panelNames.add(viewType.getDisplayName());
          break;
        default:
          break;
      }
    }
    for (final String panelName : panelNames) {
      viewSelection.addItem(panelName);
    }

    // True when at least one spinner panel was created; the constructor discards this result.
    return spinnerPanels.values().size() > 0;
  }

  public void setSelectedView(final TMPanel panel) {
    final String viewName = panel.getViewType().getDisplayName();
    // For this non-editable combo, a name not among the items leaves the selection unchanged.
    // Otherwise the listener switches the card.
    viewSelection.setSelectedItem(viewName);
  }

  /**
   * Cleans up after this panel, should be called when this component is no longer going to be used.
   */
  public void dispose() {
    for (final TMSpinnerKeysPreferencesPanel spinnerPanel : spinnerPanels.values()) {
      spinnerPanel.cleanup();
    }
  }
}

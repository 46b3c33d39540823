/*
 * Edits a destination override, with an optional algorithmic strategy, for the nodes returned by
 * stream(). initOverride fills the destination combo from the symbol data of all targets,
 * preselects the value shared by every node, then builds the strategy list for that destination;
 * each later destination change rebuilds the strategies, and each strategy change may show a
 * parameter view through the owning TargetConfirmPanel. applyOverride writes the chosen
 * destination, the strategy display name and, when a parameter view is shown, its saved parameters
 * into every node. Two pairs of maps translate between internal names and display names, letting
 * lookups accept either form.
 */
package com.rentazo.fa.view.tm.confirm;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoParameterData;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.fa.view.tm.menu.DestinationPopupMenu;
import com.rentazo.fa.view.tm.table.tree.EditableTargetField;
import com.rentazo.util.StringComparator;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

public class DestinationOverridePanel extends OverridePanel
{
  /**
   * Receives the strategy display name in applyOverride and is read back by initSelectedStrategy.
   */
  private static final TMField STRATEGY_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-106");
  final static String CMD_DESTINATION = "cmd.destination";
  final static String CMD_STRATEGY = "cmd.strategy";
  private final JComboBox<String> destination = new JComboBox<>();
  /**
   * Filled by populateDestinations and kept in both directions so getAlgoDestination can retry
   * with the other form.
   */
  private final HashMap<String, OEFieldDestination> destNameToOEFieldMap = new HashMap<>();
  private final HashMap<String, String> destNameToDisplayNameMap = new HashMap<>();
  private final HashMap<String, String> destDisplayNameToNameMap = new HashMap<>();
  private final DestinationComboBox.DestinationColors destinationColors = new DestinationComboBox.DestinationColors();
  private final JComboBox<String> strategy = new JComboBox<>();
  /**
   * Keyed by strategy display name and holding only strategies whose display name is unique for
   * the current destination; rebuilt together with the two strategy maps below on each destination
   * change.
   */
  private final Map<String, AlgoStrategy> algoStrategyMap = new HashMap<>();
  private final HashMap<String, String> strategyNameToDisplayNameMap = new HashMap<>();
  private final HashMap<String, String> strategyDisplayNameToNameMap = new HashMap<>();
  /**
   * Empty unless a strategy with parameters is showing its view; applyOverride saves parameters
   * only when present.
   */
  private Optional<AlgoStrategyView> strategyView;
  private AlgoDestination currentAlgoDestination = null;
  /**
   * A null strategy means None when the override is applied.
   */
  private AlgoStrategy currentAlgoStrategy = null;

  DestinationOverridePanel(TargetConfirmPanel targetPanel)
  {
    super(targetPanel);

    destination.setModel(new DefaultComboBoxModel<>());
    destination.setName("combo.destination");
    destination.setActionCommand(CMD_DESTINATION);
    destination.setMaximumRowCount(15);
    destination.addActionListener(this);

    initDestColorRenderer();


    strategy.setName("combo.strategy");
    strategy.setActionCommand(CMD_STRATEGY);
    strategy.setMaximumRowCount(15);
    strategy.addActionListener(this);

    setLayout(new MigLayout("ins 2"));
    add(destination, "pushx, growx, sg dest, wrap");
    add(strategy, "pushx, growx, sg dest");
    // Names the unlock button of the click-to-modify layer set up by the superclass.
    getClickLayerUI().setEnableEditName("button.override.destination");
  }

  private void initDestColorRenderer()
  {
    DestinationComboBox.DestColorRenderer defaultDestRenderer = new DestinationComboBox.DestColorRenderer();
    defaultDestRenderer.setDestinationColors(destinationColors);
    defaultDestRenderer.setComboBox(destination);

    destination.setRenderer(defaultDestRenderer);
  }

  @Override
  void initOverride()
  {
    // Order matters: the destination maps must exist before the edited value is translated to a
    // display name, and the strategy list depends on the selected destination and must exist
    // before the edited strategy can be selected.
    populateDestinations();
    initSelectedDestination();
    String destDisplayName = getSelectedDestination(null);

    populateStrategyList(destDisplayName);
    initSelectedStrategy();
    handleSelectedStrategyChanged();
  }

  @Override
  void resetOverride()
  {
    destination.setSelectedItem("None");
    strategy.setSelectedItem("");
  }

  @Override
  void applyOverride()
  {
    // An empty string is written when nothing is selected; the value is the combo's display text,
    // not an internal name.
    String destination = getSelectedDestination("");
    CalculatorValue destinationValue = CalculatorValues.stringValue(overrideField(), destination);
    stream().forEach(n -> n.setEditedValue(destinationValue));

    String strategyDisplayName;
    String strategyName;

    // Without a resolved strategy both name and display name become None.
    if (currentAlgoStrategy != null)
    {
      strategyDisplayName = currentAlgoStrategy.getDisplayName();
      strategyName = currentAlgoStrategy.getName();
    }
    else
    {
      strategyDisplayName = "None";
      strategyName = "None";
    }
    CalculatorValue strategyValue = CalculatorValues.stringValue(STRATEGY_FIELD, strategyDisplayName);
    stream().forEach(n -> n.setEditedValue(strategyValue));

    // Parameters are saved only when a view is present, into a fresh message stamped with the
    // strategy name under 106 and display name under 1244, then copied to every node.
    strategyView.map(v -> {
      OEMessage message = OEMessageFactory.createOEMessage();
      v.saveTo(message);
      message.setString(106, strategyName);
      message.setString(1244, strategyDisplayName);
      return message;
    }).ifPresent(p -> stream().forEach(n -> n.setStrategyParameters(p)));
  }

  /**
   * Reads the item by index so that no selection (index -1) and an empty item both yield the given
   * default.
   */
  private String getSelectedDestination(String defaultIfNullOrEmpty)
  {
    String selectedDest = null;
    int selectedIndex = destination.getSelectedIndex();
    if (selectedIndex >= 0)
    {
      selectedDest = destination.getItemAt(selectedIndex);
    }
    if (Strings.isNullOrEmpty(selectedDest))
    {
      selectedDest = defaultIfNullOrEmpty;
    }
    return selectedDest;
  }

  /**
   * Same rule as getSelectedDestination, applied to the strategy combo.
   */
  private String getSelectedStrategy(String defaultIfNullOrEmpty)
  {
    String selectedStrategy = null;
    int selectedIndex = strategy.getSelectedIndex();
    if (selectedIndex >= 0)
    {
      selectedStrategy = strategy.getItemAt(selectedIndex);
    }
    if (Strings.isNullOrEmpty(selectedStrategy))
    {
      selectedStrategy = defaultIfNullOrEmpty;
    }
    return selectedStrategy;
  }

  /**
   * Returns null for null, empty or any case of None. Otherwise it looks the value up as given
   * and, if that fails, retries with its counterpart: a display name mapping to name N retries
   * with N, and a name retries with its display name.
   */
  private AlgoDestination getAlgoDestination(String destDisplayNameOrName)
  {
    AlgoDestination algoDest = null;
    if (destDisplayNameOrName != null && !destDisplayNameOrName.isEmpty() && !destDisplayNameOrName.equalsIgnoreCase("None"))
    {
      algoDest = AlgoStrategyUtil.getAlgoDestination(destDisplayNameOrName, null, false);
      if (algoDest == null)
      {
        String otherDestName = destDisplayNameToNameMap.get(destDisplayNameOrName);
        if (otherDestName == null)
        {
          otherDestName = destNameToDisplayNameMap.get(destDisplayNameOrName);
        }
        if (otherDestName != null)
        {
          algoDest = AlgoStrategyUtil.getAlgoDestination(otherDestName, null, false);
        }
      }
    }
    return algoDest;
  }

  /**
   * algoStrategyMap is keyed by display name, so a direct hit means a display name was passed; a
   * strategy name misses there and is translated through strategyNameToDisplayNameMap before the
   * second lookup. None, null and empty give null.
   */
  private AlgoStrategy getAlgoStrategy(String name)
  {
    AlgoStrategy algoStrategy = null;
    if (name != null && !name.isEmpty() && !name.equalsIgnoreCase("None"))
    {
      algoStrategy = algoStrategyMap.get(name);
      if (algoStrategy == null)
      {
        String otherName = strategyDisplayNameToNameMap.get(name);
        if (otherName == null)
        {
          otherName = strategyNameToDisplayNameMap.get(name);
        }
        if (otherName != null)
        {
          algoStrategy = algoStrategyMap.get(otherName);
        }
      }
    }
    return algoStrategy;
  }

  private void populateDestinations()
  {
    Stream<SymbolData> sdStream = stream()
      .flatMap(n -> n.getTargets().stream())
      .map(c -> c.getSymbolData());

    List<OEField> commonDestinations = DestinationPopupMenu.getCommonDestinationsUniqueAlias(sdStream);

    Vector<String> destinationStrings = new Vector<>();

    for (OEField field : commonDestinations)
    {
      // The combo shows each field's toString, while the maps use getDestination and
      // getDisplayString; only OEFieldDestination entries get map entries.
      destinationStrings.add(field.toString());
      if (field instanceof OEFieldDestination)
      {
        OEFieldDestination destField = (OEFieldDestination)field;
        String name = destField.getDestination();
        String display = destField.getDisplayString();
        destNameToOEFieldMap.put(name, destField);
        destNameToDisplayNameMap.put(name, display);
        destDisplayNameToNameMap.put(display, name);
      }
    }

    // Sorting first keeps None at index 0; the colour list receives the same order as the combo.
    Collections.sort(destinationStrings, new StringComparator());
    destinationStrings.add(0, "None");
    destination.setModel(new DefaultComboBoxModel<>(destinationStrings));
    destinationColors.setDestinationList(new ArrayList<>(destinationStrings));
  }

  private void initSelectedDestination()
  {
    // Edited destinations of all nodes reduced to distinct display strings, with no edit counted
    // as empty; one shared value is preselected, while nodes edited to two different destinations
    // give an empty selection.
    Set<String> editedDestinations = stream()
      .map(n -> n.getEditedValue(EditableTargetField.DESTINATION.getTMField()))
      .map(c -> c != null ? c.getDisplayString() : "")
      .collect(Collectors.toSet());

    String selectedDestination = editedDestinations.size() == 1 ? editedDestinations.iterator().next() : "";
    // A stored internal name is turned into its display name; an unmapped value is used as is.
    String displayName = destNameToDisplayNameMap.get(selectedDestination);
    if (displayName == null)
    {
      displayName = selectedDestination;
    }
    destination.setSelectedItem(displayName);
  }

  private void initSelectedStrategy()
  {
    Set<String> editedStrategy = stream()
      .map(n -> n.getEditedValue(STRATEGY_FIELD))
      .map(c -> c != null ? c.getDisplayString() : "")
      .collect(Collectors.toSet());

    // As with destinations, a value is preselected only when every node carries the same edited
    // strategy.
    String selectedStrategy = editedStrategy.size() == 1 ? editedStrategy.iterator().next() : "";
    strategy.setSelectedItem(selectedStrategy);
  }

  private void populateStrategyList(String destDisplayName)
  {
    AlgoDestination algoDestination = getAlgoDestination(destDisplayName);
    // Current strategy and all strategy maps are reset before rebuilding, so entries from the
    // previous destination cannot be resolved.
    currentAlgoDestination = algoDestination;
    currentAlgoStrategy = null;
    algoStrategyMap.clear();
    strategyDisplayNameToNameMap.clear();
    strategyNameToDisplayNameMap.clear();

    List<String> strategyItems = new ArrayList<>();

    if (algoDestination != null)
    {
      AlgoStrategyList algoStrategyList = AlgoStrategyUtil.getStrategyList(algoDestination, null, false);

      if (!isAlgoListEmpty(algoStrategyList))
      {
        // Strategies sharing a display name are left out
        HashSet<String> displayNames = new HashSet<>();
        HashSet<String> duplicateDisplayNames = new HashSet<>();
        // First pass marks display names seen more than once; strategies displayed as D1, D1 and
        // D2 leave only the D2 strategy in the list.
        for (AlgoStrategy algoStrategy : algoStrategyList)
        {
          String display = algoStrategy.getDisplayName();
          if (displayNames.contains(display))
          {
            duplicateDisplayNames.add(display);
          }
          else
          {
            displayNames.add(display);
          }
        }
        for (AlgoStrategy algoStrategy : algoStrategyList)
        {
          String name = algoStrategy.getName();
          String display = algoStrategy.getDisplayName();
          if (!duplicateDisplayNames.contains(display))
          {
            algoStrategyMap.put(display, algoStrategy);
            strategyDisplayNameToNameMap.put(display, name);
            strategyNameToDisplayNameMap.put(name, display);
          }
        }
        strategyItems.addAll(algoStrategyMap.keySet());
        Collections.sort(strategyItems, new StringComparator());
      }
      // Non-custom destinations get None prepended even when no strategies were found; custom ones
      // offer only real strategies.
      if (!algoDestination.isCustomDestination())
      {
        strategyItems.add(0, OrderEntryStrings.NONE_STRING);
      }
    }

    strategy.setModel(new DefaultComboBoxModel<>(Iterables.toArray(strategyItems, String.class)));
    // None is preselected whenever offered; with no resolved destination the model is empty.
    if (!strategyItems.isEmpty() && strategyItems.contains(OrderEntryStrings.NONE_STRING))
    {
      strategy.setSelectedItem(OrderEntryStrings.NONE_STRING);
    }
  }

  private void handleSelectedDestinationChanged()
  {
    // A destination change always rebuilds the strategies and then re-evaluates the selected
    // strategy.
    String destination = getSelectedDestination(null);
    populateStrategyList(destination);
    handleSelectedStrategyChanged();
  }


  private void handleSelectedStrategyChanged()
  {
    // Hiding the panel and clearing the view first means every early return below leaves no
    // parameter view, so applyOverride writes no parameters.
    targetPanel.hideAlgoPanel();
    strategyView = Optional.empty();
    if (currentAlgoDestination == null)
    {
      return;
    }

    String strategy = getSelectedStrategy(null);
    currentAlgoStrategy = getAlgoStrategy(strategy);
    if (currentAlgoStrategy == null)
    {
      return;
    }

    currentAlgoStrategy.setAlgoDestination(currentAlgoDestination);

    // The parameter view is built for the first target of the first node's row.
    TargetCalculatorProvider firstTarget = stream()
      .flatMap(n -> n.getTreeTableRow().getRowComposite().getTargets().stream())
      .findFirst().orElse(null);

    if (firstTarget == null)
    {
      return;
    }

    // Only the first node's stored parameters, if any, are loaded into the strategy.
    Optional<Optional<OrderMessage>> strategyParametersHolder =
      stream().map(n -> n.getStrategyParameters()).findFirst();

    if (strategyParametersHolder.isPresent())
    {
      Optional<OrderMessage> strategyParameters = strategyParametersHolder.get();
      if (strategyParameters.isPresent())
      {
        currentAlgoStrategy.loadFrom(strategyParameters.get(), false);
      }
    }

    // Only a strategy with parameters and parameter data gets a view.
    if (!currentAlgoStrategy.hasAlgoParameters())
    {
      return;
    }

    AlgoParameterData algoParameterData = currentAlgoStrategy.getAlgoParameterData();
    if (algoParameterData == null)
    {
      return;
    }

    strategyView = targetPanel.showAlgoPanel(firstTarget, currentAlgoStrategy);

  }

  /**
   * A list whose single entry is named None in any case counts as empty, as do null and empty
   * lists.
   */
  private boolean isAlgoListEmpty(AlgoStrategyList algoStrategyList)
  {
    return algoStrategyList == null || algoStrategyList.isEmpty() ||
      (algoStrategyList.size() == 1 && algoStrategyList.get(0).getName().equalsIgnoreCase("None"));
  }

  @Override
  public EditableTargetField getOverrideDomain()
  {
    return EditableTargetField.DESTINATION;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Commands other than the two combo commands are ignored.
    switch (e.getActionCommand())
    {
      case CMD_DESTINATION:
        handleSelectedDestinationChanged();
        break;
      case CMD_STRATEGY:
        handleSelectedStrategyChanged();
        break;
    }
  }

}

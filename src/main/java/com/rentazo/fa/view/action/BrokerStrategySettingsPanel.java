/*
 * Builds a Swing panel of editors for a destination's extra order parameters, looked up by
 * destination and strategy name, and lays them out in a FormLayout with up to three label and
 * editor pairs per row. The constructor only stores options, and init fetches the entries and
 * builds the editors. For flex strategies, an entry tied to a parent parameter is enabled or
 * disabled from the parent's current checkbox or combo value, both when it is built and whenever
 * the parent fires an action. dispose releases everything once, and later calls are caught by the
 * shared disposed flag. The panel also acts as a send-button vetoer by polling every entry panel.
 */
package com.rentazo.fa.view.action;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.algoGenetics.FlexData;
import com.rentazo.fa.data.algoGenetics.FlexPropertyData;
import com.rentazo.fa.data.oe.OEDestinationExtraInfo;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoMapping;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.view.algoGenetics.nodes.FlexDefineTablePanel;
import com.rentazo.fa.view.oe.OEDestinationExtraInfoEntryPanel;
import com.rentazo.util.StringOut;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Creates panel with all the Destination Extra Info components. This is
 * meant to be added to another panel.
 */
public class BrokerStrategySettingsPanel extends JPanel
   implements SendButtonEnableVetoer, ActionListener
{
   /**
    * One panel per non-graphic entry, in entry order, added before the display check, so flex
    * entries that are not shown are still here and are still polled by allowEnableSendButton.
    */
   private final List<OEDestinationExtraInfoEntryPanel> entryPanels = new ArrayList<>();
   private final List<OEDestinationExtraInfoEntry> entryList = new ArrayList<>();
   private OEDestinationExtraInfoEntryPanel graphicEntryPanel = null;
   /**
    * Maps a flex entry's editor component to its panel. It is filled only for displayed entries
    * that have flex property data, and actionPerformed uses it to resolve an event source.
    */
   private final HashMap<JComponent, OEDestinationExtraInfoEntryPanel> entryMap = new HashMap<>();
   private SymbolData symbolData = null;
   private OKButtonNotifier okButtonNotifier = null;
   private boolean includeGraphicPanel = true;
   private boolean useNTimeSpinnerField = false;
   private boolean usePriceOffsetField = false;
   /**
    * Copied into each entry panel's settings while init runs, so it only takes effect if it is set
    * before init.
    */
   private int priceOffsetOtherMask = 0;
   private String destinationName = null;
   private String strategyName = null;
   /**
    * Atomic so that only the first dispose call, even across threads, does the cleanup.
    */
   private AtomicBoolean disposed = new AtomicBoolean(false);

   public BrokerStrategySettingsPanel(OKButtonNotifier okButtonNotifier,
           SymbolData symbolData,
           String destinationName,
           String strategyName,
           boolean useNTimeSpinnerField,
           boolean usePriceOffsetField,
           boolean includeGraphicPanel)
   {
      super();
      this.okButtonNotifier = okButtonNotifier;
      this.symbolData = symbolData;
      this.includeGraphicPanel = includeGraphicPanel;
      this.useNTimeSpinnerField = useNTimeSpinnerField;
      this.usePriceOffsetField = usePriceOffsetField;
      this.destinationName = destinationName;
      this.strategyName = strategyName;
   }

   public void init()
   {
      // Each call appends to the entry lists and adds components to the panel, so this is called
      // once after construction.
      addComponents(destinationName, strategyName);
   }

   public void setPriceOffsetOtherMask(int otherMask)
   {
      priceOffsetOtherMask = otherMask;
   }

   public void dispose()
   {
      // compareAndSet lets exactly one caller pass, so panels are never disposed twice.
      if (disposed.compareAndSet(false, true)) {
         if (entryPanels != null) {
            for (OEDestinationExtraInfoEntryPanel panel : entryPanels ) {
               panel.dispose();
            }
            entryPanels.clear();
         }
         if (graphicEntryPanel != null) {
            graphicEntryPanel.dispose();
            graphicEntryPanel = null;
         }
         if (entryList != null) {
            entryList.clear();
         }
         if (entryMap != null) {
            entryMap.clear();
         }
         symbolData = null;
         okButtonNotifier = null;
      }
   }

   /**
    * This implementation adds all the specified DestinationExtraInfo
    * components to this panel.
    */
   private void addComponents(String destinationName, String strategyName)
   {
      OEDestinationExtraInfo info = null;
      String baseAlgoName = null;
      HashMap<String, FlexPropertyData> flexData = new HashMap<>();

      //get the destination extra info data
      if (AGModel.ALGO_GENETICS_DEST_NAME.equals(destinationName)) {
         info = AGModel.getExtraInfo(strategyName);
      }
      else if (AGModel.FLEX_DEST_NAME.equals(destinationName)) {
         OEDestinationExtraInfoMapping mapping = OEServerConnection.getOEDestinationExtraInfoMapping();
         baseAlgoName = FlexData.setFlexData(strategyName, flexData);
         if (baseAlgoName != null) {
            info = mapping.getInfo("JPMS-FLEX", baseAlgoName);
         }
      }
      else {
         if (symbolData != null) {
            destinationName = OEServerConnection.getRealDestinationName(destinationName, symbolData.getExchangeInt());
         }
         OEDestinationExtraInfoMapping mapping = OEServerConnection.getOEDestinationExtraInfoMapping();
         info = mapping.getInfo(destinationName, strategyName);
      }
      // If no info is found, the panel gets a single default cell and stays empty.
      if (info == null) {
         setLayout(new FormLayout("d", "d"));
         return;
      }
      CellConstraints cell = new CellConstraints();
      // There are three groups of four columns each: a right-aligned label, a 1dlu gap, an editor
      // and a growing gap. Group g uses label column 1+4g and editor column 3+4g, so g=2 uses
      // columns 9 and 11.
      FormLayout layout = new FormLayout(
              "right:[40px,default,200px], 1dlu, [60px,default,200px], 5dlu:grow, right:[40px,default,200px], 1dlu, [60px,default,200px], 5dlu:grow, right:[40px,default,200px], 1dlu, [60px,default,200px], 5dlu:grow"
              , "default");
      setLayout(layout);

      if (!usePriceOffsetField) {
         // Editor columns 3, 7 and 11 share one width, but only when editors are not wrapped for
         // the price offset field.
         layout.setColumnGroups(new int[][] { {3, 7, 11} });
      }

      JComponent graphicComponent = findGraphic(info);
      if (graphicComponent != null) {
         //this is a graphical interface
         int row = layout.getRowCount();
         // The graphic spans columns 1 to 11, centred, in the current last row. A 5px spacer and a
         // fresh pref row follow, and the fields start in that row.
         add(graphicComponent, cell.xyw(1, row, 11, "C,C"));
         layout.appendRow(RowSpec.decode("5px"));
         layout.appendRow(RowSpec.decode("pref"));
      }

      Iterator<OEDestinationExtraInfoEntry> iterator = info.entries();
      while(iterator.hasNext()) {
         OEDestinationExtraInfoEntry entry = iterator.next();
         entryList.add(entry);
      }

      // The padding border is set only when there is at least one entry.
      if (entryList.size() > 0) {
         setBorder(new EmptyBorder(5, 5, 5, 5));
      }

      // isParentRow records that the current row holds parent or child flex entries, so that the
      // next plain entry starts a new row.
      boolean isParentRow = false;
      int columnGroup = 0;
      for (OEDestinationExtraInfoEntry entry : entryList) {
         // This type is the one findGraphic builds as the graphic component, so it gets no label
         // and editor pair here.
         if (entry.getType() == 6) {
            //graphic entry, already handled by findGraphic
         }
         else {
            FlexPropertyData fpd = null;
            if (baseAlgoName != null) {
               fpd = flexData.get(entry.getTitle());
            }
            OEDestinationExtraInfoEntryPanel.Settings settings = new OEDestinationExtraInfoEntryPanel.Settings();
            settings.setOkButtonNotifier(okButtonNotifier);
            settings.setSymbolData(symbolData);
            settings.setEntry(entry);
            settings.setFlexPropertyData(fpd);
            settings.setUseNTimeSpinner(useNTimeSpinnerField);
            settings.setUsePriceOffsetField(usePriceOffsetField);
            settings.setPriceOffsetOtherMask(priceOffsetOtherMask);
            OEDestinationExtraInfoEntryPanel entryPanel = new OEDestinationExtraInfoEntryPanel(settings);
            entryPanels.add(entryPanel);
            // An entry without flex data is always laid out, and one with flex data only when
            // isDisplay is true.
            if (fpd == null
                    || (fpd != null && fpd.isDisplay()) ) {
               if (fpd != null) {
                  boolean isParent = false;
                  boolean isChild = false;
                  JComponent comp = entryPanel.getSelectedComponent();
                  // Only checkbox and combo editors are listened to, because actionPerformed reads
                  // a parent value only from these two kinds.
                  if (comp instanceof JCheckBox) {
                     ((JCheckBox) comp).addActionListener(this);
                  }
                  else if (comp instanceof JComboBox) {
                     ((JComboBox) comp).addActionListener(this);
                  }

                  // This scans every entry's display options to see whether any of them names this
                  // entry's tag id as its parent.
                  int paramID = entry.getExDestTagID();
                  for (OEDestinationExtraInfoEntry paramEntry : entryList) {
                     String displayOptions = paramEntry.getDisplayOptions();
                     if (paramID == FlexDefineTablePanel.getParentParamID(displayOptions)) {
                        isParent = true;
                        isParentRow = true;
                        break;
                     }
                  }
                  String displayOptions = entry.getDisplayOptions();
                  int parentParamID = FlexDefineTablePanel.getParentParamID(displayOptions);
                  // A negative id means the entry has no parent. Only panels already built are
                  // searched, so a child takes its initial state from a parent that appears
                  // earlier in entry order.
                  if (parentParamID >= 0) {
                     isChild = true;
                     isParentRow = true;

                     for (OEDestinationExtraInfoEntryPanel panel : entryPanels) {
                        int tagID = panel.getEntryInfo().getExDestTagID();
                        if (parentParamID == tagID) {
                           Collection<String> parentConditionList = FlexDefineTablePanel.getParentConditionList(displayOptions);
                           if (panel.getSelectedComponent() instanceof JCheckBox) {
                              JCheckBox checkBox = (JCheckBox)panel.getSelectedComponent();
                              // A checkbox state is matched as the string "True" or "False"
                              // against the parent condition list.
                              entryPanel.setEnabled(parentConditionList.contains(checkBox.isSelected() ? "True" : "False"));
                           }
                           else if (panel.getSelectedComponent() instanceof JComboBox) {
                              JComboBox comboBox = (JComboBox)panel.getSelectedComponent();
                              entryPanel.setEnabled(parentConditionList.contains(comboBox.getSelectedItem()));
                           }
                           break;
                        }
                     }
                  }

                  entryMap.put(comp, entryPanel);

                  // A new row starts before each parent, and before the first plain entry after
                  // parent or child entries, which also clears the flag. For example, parent P,
                  // child C and plain X put P and C in one row, and X begins the next row.
                  if (isParent
                          || (isParentRow && !isParent && !isChild)) {
                     if (!isParent && !isChild) {
                        isParentRow = false;
                     }
                     columnGroup = 0;
                     layout.appendRow(RowSpec.decode("pref"));
                  }
               }
               // A missing label or editor is replaced by an empty label, so each pair still fills
               // its two grid cells and gets the minimum sizes below.
               JLabel label = entryPanel.getLabel();
               if (label == null) {
                  label = new JLabel("");
               }
               JComponent comp = entryPanel.getSelectedComponent();
               if (comp == null) {
                  comp = new JLabel("");
               }
               label.setMinimumSize(new Dimension(40, 10));
               comp.setMinimumSize(new Dimension(60, 10));
               int row = layout.getRowCount();
               add(label, cell.xy(1 + (columnGroup * 4), row));
               if (usePriceOffsetField) {
                  // With the price offset field, the editor sits in a wrapper at least 80px wide
                  // that can grow, and the wrapper is placed left and vertically centred.
                  JPanel compMinPanel = new JPanel(new FormLayout("fill:[80px,default]:grow",
                          "fill:default:grow"));
                  compMinPanel.add(comp, cell.xy(1, 1));
                  add(compMinPanel, cell.xy(3 + (columnGroup * 4), row, "L, C"));
               }
               else {
                  add(comp, cell.xy(3 + (columnGroup * 4), row));
               }
               // After the third pair (group 2), a new row is appended and the next pair goes back
               // to group 0.
               if (columnGroup >= 2) {
                  columnGroup = 0;
                  layout.appendRow(RowSpec.decode("pref"));
                  row++;
               }
               else {
                  columnGroup++;
               }
            }
         }
      }
   }

   /**
    * Listeners are added only to components that are also put in entryMap, so the source is found
    * in the map. Every mapped panel whose parent id equals the source's tag id is enabled only
    * when the source's current value is in its condition list.
    */
   public void actionPerformed(ActionEvent e) {
      if (isDisposed()) {
         return;
      }
      Object source = e.getSource();
      OEDestinationExtraInfoEntryPanel sourceEntryPanel = entryMap.get(source);
      int sourceID = sourceEntryPanel.getEntryInfo().getExDestTagID();

      Set<JComponent> entryKeys = entryMap.keySet();
      for (JComponent key : entryKeys) {
         OEDestinationExtraInfoEntryPanel entryPanel = entryMap.get(key);
         String displayOptions = entryPanel.getEntryInfo().getDisplayOptions();
         if (sourceID == FlexDefineTablePanel.getParentParamID(displayOptions)) {
            Collection<String> parentConditionList = FlexDefineTablePanel.getParentConditionList(displayOptions);
            if (source instanceof JCheckBox) {
               JCheckBox checkBox = (JCheckBox)source;
               entryPanel.setEnabled(parentConditionList.contains(checkBox.isSelected() ? "True" : "False"));
            }
            else if (source instanceof JComboBox) {
               JComboBox comboBox = (JComboBox)source;
               entryPanel.setEnabled(parentConditionList.contains(comboBox.getSelectedItem()));
            }
         }
      }
   }

   /**
    * Returns the component that should be used to display the graphical interface.
    */
   private JComponent findGraphic(OEDestinationExtraInfo info)
   {
      // When the graphic panel is wanted, only the first entry of the graphic type is used. Its
      // panel is built without flex data, n-time spinner or price offset options, initialised, and
      // kept in graphicEntryPanel so that dispose can release it.
      if (isDisposed()) {
         return null;
      }
      JComponent graphicComponent = null;

      if (includeGraphicPanel) {
         Iterator<OEDestinationExtraInfoEntry> iterator = info.entries();
         while(iterator.hasNext()) {
            OEDestinationExtraInfoEntry entry = iterator.next();
            if (entry.getType() == 6) {
               OEDestinationExtraInfoEntryPanel.Settings settings = new OEDestinationExtraInfoEntryPanel.Settings();
               settings.setOkButtonNotifier(okButtonNotifier);
               settings.setSymbolData(symbolData);
               settings.setEntry(entry);
               settings.setFlexPropertyData(null);
               settings.setUseNTimeSpinner(false);
               settings.setUsePriceOffsetField(false);
               settings.setPriceOffsetOtherMask(0);
               OEDestinationExtraInfoEntryPanel entryPanel = new OEDestinationExtraInfoEntryPanel(settings);
               if (entryPanel != null) {
                  entryPanel.init();
                  graphicEntryPanel = entryPanel;
                  graphicComponent = entryPanel.getSelectedComponent();
               }
               break;
            }
         }
      }

      return graphicComponent;
   }

   /**
    * Returns the individual Destination Extra Info panels.
    */
   public List<OEDestinationExtraInfoEntryPanel> getDestinationExtraInfoPanels()
   {
      // The disposed check here only logs, and the list is returned either way, empty after
      // dispose.
      isDisposed();
      return entryPanels;
   }


   /**
    * Sending is allowed only if every entry panel allows it, and after dispose this panel no
    * longer vetoes anything.
    */
   public boolean allowEnableSendButton()
   {
      if (isDisposed()) {
         return true;
      }
      boolean enable = true;
      for (OEDestinationExtraInfoEntryPanel panel : entryPanels) {
         if( ! panel.allowEnableSendButton() ) {
            enable = false;
         }
      }
      return enable;
   }

   /**
    * The graphic panel is not counted, so a panel that shows only a graphic reports no fields.
    */
   public boolean hasExtraInfoFields() {
      if (isDisposed()) {
         return false;
      }
      return (entryPanels != null
              && entryPanels.size() > 0);
   }

   /**
    * Every call made after dispose logs a stack trace naming the class, which marks callers that
    * still hold a disposed panel.
    */
   private boolean isDisposed()
   {
      if (disposed.get()) {
         StringOut.stackTrace(getClass().getSimpleName() + " called after disposed");
         return true;
      }
      return false;
   }
}

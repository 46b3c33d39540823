/*
 * Builds an IOI preferences panel where the user picks sectors and brokers by moving entries
 * between an "available" list and a "selected" list, plus a notify checkbox per group and two
 * general checkboxes. The constructor builds everything at once: each group panel stores its
 * widgets and list models in fields, and the public setters and getters later read and write those
 * fields. Moving entries into the selected list passes them to the complete model's
 * setDisabledList, and moving them back passes them to removeDisabledList, keeping the two lists
 * paired. The brand check decides whether the sector panel and the two general checkboxes are
 * shown at all.
 */
package com.rentazo.fa.view.ioi.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.ioi.IOIFrame;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class IOIGeneralPanel extends JPanel {

   /**
    * All display strings are read once, when the class loads, from the IOI frame's resource
    * bundle.
    */
   private static final ResourceHandler resourceBundle = IOIFrame.resourceBundle;
   private static final String SECTORS_TITLE = resourceBundle.getResourceString("IOI_Sectors_Title");
   private static final String BROKERS_TITLE = resourceBundle.getResourceString("IOI_Brokers_Title");
   private static final String SELECTED_SECTORS_TITLE = resourceBundle.getResourceString("IOI_Selected_Sectors");
   private static final String SELECTED_BROKERS_TITLE = resourceBundle.getResourceString("IOI_Selected_Brokers");
   private static final String ALL_SECTORS_TITLE = resourceBundle.getResourceString("IOI_All_Sectors");
   private static final String AVAIL_SECTORS_TITLE = resourceBundle.getResourceString("IOI_Available_Sectors");
   private static final String ALL_BROKERS_TITLE = resourceBundle.getResourceString("IOI_All_Brokers");
   private static final String AVAIL_BROKERS_TITLE = resourceBundle.getResourceString("IOI_Available_Brokers");
   private static final String NO_BROKERS = resourceBundle.getResourceString("IOI_No_Brokers");
   private static final String NO_SECTORS = resourceBundle.getResourceString("IOI_No_Sectors");
   private static final String SHOW_NOTIFY = resourceBundle.getResourceString("IOI_Show_Notify");
   private static final String UNRESOLVED_TRADE = resourceBundle.getResourceString("IOI_Unresolved_Trade");
   private static final String PREFERRED_SYMBOL = resourceBundle.getResourceString("IOI_PreferredSymbol");

   private final Icon addIcon = ViewDefaults.getMoveRightImageIcon();
   private final Icon removeIcon = ViewDefaults.getMoveLeftImageIcon();

   private JPanel sectorsPanel;
   private JPanel brokersPanel;

   private JRadioButton showAllSectors;
   private JRadioButton showSelectedSectors;

   private JRadioButton showAllBrokers;
   private JRadioButton showSelectedBrokers;

   private JCheckBox jcbShowSectors;
   private JCheckBox jcbShowBrokers;

   /**
    * These mirror the notify checkboxes; they change when the checkbox is clicked or when
    * setShowSectors or setShowBrokers runs.
    */
   private boolean showSectors = false;
   private boolean showBrokers = false;

   /**
    * True means the "all" radio button is chosen. The default matches the radio buttons, which
    * start with "all" selected.
    */
   private boolean displayAllSectors = true;
   private boolean displayAllBrokers = true;

   private DisableListModel<String> completeSectorModel;
   private DisableSelectList jlCompleteSector;
   private DisableListModel<String> userSectorModel;
   private DisableSelectList jlUserSector;

   private DisableListModel<String> completeBrokerModel;
   private DisableSelectList jlCompleteBroker;
   private DisableListModel<String> userBrokerModel;
   private DisableSelectList jlUserBroker;

   /**
    * Each list starts with a single placeholder entry, so it shows the "no sectors" or "no
    * brokers" text until a setter replaces the contents.
    */
   private String[] completeSectorList = {NO_SECTORS};
   private String[] userSectorList = {NO_SECTORS};

   private String[] completeBrokerList = {NO_BROKERS};
   private String[] userBrokerList = {NO_BROKERS};

   private JCheckBox jcbUnresolvedTrade;
   private JCheckBox jcbPreferredSymbolSAC;

   /**
    * All widgets and models exist once the constructor returns, so the setters and getters can be
    * called right away.
    */
   public IOIGeneralPanel(String panelName) {
      this.setName(panelName);
      initComponents();
   }

   private void initComponents() {
      setLayout(new BorderLayout());
      setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

      JPanel mainPanel = new JPanel();
      mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

      // Both group panels are always built, even when the sector panel is not added, so the sector
      // fields are never null and the sector setters and getters still work for other brands.
      JPanel sectorsPanel = getSectorsPanel();
      JPanel brokersPanel = getBrokersPanel();

      // Check for SAC brand and add Sector panel only when it is an SAC brand
      if (CompanyBrand.isSAC()) {
         mainPanel.add(sectorsPanel);
      }

      mainPanel.add(brokersPanel);

      // A GridLayout with zero rows and one column stacks any number of checkboxes vertically.
      final JPanel checkBoxPanel = new JPanel(new GridLayout(0, 1));

      jcbUnresolvedTrade = new JCheckBox(UNRESOLVED_TRADE);
      jcbPreferredSymbolSAC = new JCheckBox(PREFERRED_SYMBOL);

      if (CompanyBrand.isSAC()) {
         checkBoxPanel.add(jcbUnresolvedTrade);
         checkBoxPanel.add(jcbPreferredSymbolSAC);
      } else {
         // set jcbUnresolvedTrade to false and jcbPreferredSymbolSAC to true for non-SAC brands
         jcbUnresolvedTrade.setSelected(false);
         jcbPreferredSymbolSAC.setSelected(true);
      }
      add(checkBoxPanel, BorderLayout.NORTH);
      add(mainPanel, BorderLayout.CENTER);
   }

   /**
    * Builds the sector group: two radio buttons, the available and selected lists with arrow
    * buttons between them, and the notify checkbox. It stores each widget in a field and keeps the
    * panel in sectorsPanel.
    */
   private JPanel getSectorsPanel() {

      final JLabel availableLabel = new JLabel(AVAIL_SECTORS_TITLE);
      final JLabel selectedLabel = new JLabel(SELECTED_SECTORS_TITLE);

      showAllSectors = new JRadioButton(ALL_SECTORS_TITLE);
      showSelectedSectors = new JRadioButton(SELECTED_SECTORS_TITLE);
      initInsets(showAllSectors);
      initInsets(showSelectedSectors);
      ButtonGroup sectorsGroup = new ButtonGroup();
      sectorsGroup.add(showAllSectors);
      sectorsGroup.add(showSelectedSectors);
      // Calling setSelected here fires no ActionListener, so the two lists stay enabled until
      // setDisplayAllSectors runs.
      showAllSectors.setSelected(true);
      showAllSectors.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent actionEvent) {
            setDisplayAllSectors(true);
         }
      });
      showSelectedSectors.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent actionEvent) {
            setDisplayAllSectors(false);
         }
      });

      completeSectorModel = new DisableListModel<>(completeSectorList);
      jlCompleteSector = new DisableSelectList(completeSectorModel);
      jlCompleteSector.setVisibleRowCount(6);
      jlCompleteSector.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent mouseEvent) {
            // A double click moves the selected entries, just as the arrow buttons do.
            if (mouseEvent.getClickCount() > 1) {
               doSelectUserSectors();
            }
         }
      });

      userSectorModel = new DisableListModel<>(userSectorList);
      // The user model receives the complete model's data list through its own setDisabledList
      // when the panel is built.
      userSectorModel.setDisabledList(completeSectorModel.getDataList());
      jlUserSector = new DisableSelectList(userSectorModel);
      jlUserSector.setVisibleRowCount(6);
      jlUserSector.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent mouseEvent) {
            if (mouseEvent.getClickCount() > 1) {
               doUnselectUserSectors();
            }
         }
      });

      jcbShowSectors = new JCheckBox(SHOW_NOTIFY);
      // Clicking the checkbox copies its state into showSectors, which getShowSectors returns.
      jcbShowSectors.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent actionEvent) {
            showSectors = jcbShowSectors.isSelected();
         }
      });

      JButton moveRight = new JButton(this.addIcon);
      JButton moveLeft = new JButton(this.removeIcon);
      initButton(moveRight);
      initButton(moveLeft);
      moveRight.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent actionEvent) {
            // The move is queued on the event dispatch thread and runs after this action event has
            // finished.
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  doSelectUserSectors();
               }
            });
         }
      });
      moveLeft.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent actionEvent) {
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  doUnselectUserSectors();
               }
            });
         }
      });

      final CellConstraints cell = new CellConstraints();
      // The single middle column holds the arrow buttons. The growing first and last rows centre
      // the buttons vertically; each button is at least 24px tall, with a 10px gap between them.
      JPanel rightLeftPanel = new JPanel(new FormLayout("5px, fill:default, 5px",
                                                        "5px:grow, fill:[24px,default], 10px, fill:[24px,default], 5px:grow"));
      rightLeftPanel.add(moveRight, cell.xy(2, 2));
      rightLeftPanel.add(moveLeft, cell.xy(2, 4));

      // Columns 3 and 7 hold the two lists, sized between 100px and 200px and growing, and column
      // 5 holds the arrow buttons. Rows 2 and 4 hold the radio buttons, row 6 the labels, row 8
      // the lists (which take the extra height) and row 10 the checkbox.
      FormLayout layout = new FormLayout(
              "5px, 20px, fill:[100px, default, 200px]:grow, 5px, default, 5px, fill:[100px, default, 200px]:grow, 5px",
              "5px, default, 3px, default, 10px, default, 3px, fill:default:grow, 8px, default, 5px");
      layout.addGroupedColumn(3);
      layout.addGroupedColumn(7);

      JPanel panel = new JPanel(layout);
      final JScrollPane completeScrollPane = new JScrollPane(jlCompleteSector);
      final JScrollPane selectedScrollPane = new JScrollPane(jlUserSector);

      // Each spanning cell covers columns 2 through 7, left-aligned and vertically centred, so the
      // radio buttons and checkbox sit across both lists.
      panel.add(showAllSectors, cell.xyw(2, 2, 6, CellConstraints.LEFT, CellConstraints.CENTER));
      panel.add(showSelectedSectors, cell.xyw(2, 4, 6, CellConstraints.LEFT, CellConstraints.CENTER));

      panel.add(availableLabel, cell.xy(3, 6));
      panel.add(selectedLabel, cell.xy(7, 6));
      panel.add(completeScrollPane, cell.xy(3, 8));
      panel.add(rightLeftPanel, cell.xy(5, 8));
      panel.add(selectedScrollPane, cell.xy(7, 8));
      panel.add(jcbShowSectors, cell.xyw(2, 10, 6, CellConstraints.LEFT, CellConstraints.CENTER));

      panel.setBorder(ViewDefaults.getTitleBorder(SECTORS_TITLE));
      this.sectorsPanel = panel;
      return this.sectorsPanel;
   }

   /**
    * Sets up an icon-only arrow button. The margin depends on the look and feel: Nimbus gets
    * 2,10,2,10 and any other gets 3,11,2,10. The icon is centred with no text gap.
    */
   private void initButton(JButton button) {
      if (LAFSettings.isNimbusLookAndFeel()) {
         NSwingUtils.setMargin(button, new Insets(2, 10, 2, 10));
      } else {
         NSwingUtils.setMargin(button, new Insets(3, 11, 2, 10));
      }

      button.setHorizontalAlignment(SwingConstants.CENTER);
      button.setVerticalAlignment(SwingConstants.CENTER);
      button.setHorizontalTextPosition(SwingConstants.CENTER);
      button.setVerticalTextPosition(SwingConstants.CENTER);
      button.setIconTextGap(0);
   }

   /**
    * Builds the broker group the same way as the sector group, storing its widgets in the broker
    * fields and keeping the panel in brokersPanel.
    */
   private JPanel getBrokersPanel() {
      final JLabel availableLabel = new JLabel(AVAIL_BROKERS_TITLE);
      final JLabel selectedLabel = new JLabel(SELECTED_BROKERS_TITLE);
      showAllBrokers = new JRadioButton(ALL_BROKERS_TITLE);
      showSelectedBrokers = new JRadioButton(SELECTED_BROKERS_TITLE);
      initInsets(showAllBrokers);
      initInsets(showSelectedBrokers);
      ButtonGroup brokersGroup = new ButtonGroup();
      brokersGroup.add(showAllBrokers);
      brokersGroup.add(showSelectedBrokers);
      // Calling setSelected here fires no ActionListener, so the broker lists stay enabled until
      // setDisplayAllBrokers runs.
      showAllBrokers.setSelected(true);
      showAllBrokers.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent actionEvent) {
            setDisplayAllBrokers(true);
         }
      });
      showSelectedBrokers.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent actionEvent) {
            setDisplayAllBrokers(false);
         }
      });

      completeBrokerModel = new DisableListModel<>(completeBrokerList);
      jlCompleteBroker = new DisableSelectList(completeBrokerModel);
      jlCompleteBroker.setVisibleRowCount(6);
      jlCompleteBroker.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent mouseEvent) {
            // A double click on the available list moves its selected brokers to the user list.
            if (mouseEvent.getClickCount() > 1) {
               doSelectUserBrokers();
            }
         }
      });

      userBrokerModel = new DisableListModel<>(userBrokerList);
      userBrokerModel.setDisabledList(completeBrokerModel.getDataList());
      jlUserBroker = new DisableSelectList(userBrokerModel);
      jlUserBroker.setVisibleRowCount(6);
      jlUserBroker.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent mouseEvent) {
            // A double click on the user list moves its selected brokers back.
            if (mouseEvent.getClickCount() > 1) {
               doUnselectUserBrokers();
            }
         }
      });

      jcbShowBrokers = new JCheckBox(SHOW_NOTIFY);
      jcbShowBrokers.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent actionEvent) {
            showBrokers = jcbShowBrokers.isSelected();
         }
      });

      JButton moveRight = new JButton(this.addIcon);
      JButton moveLeft = new JButton(this.removeIcon);
      initButton(moveRight);
      initButton(moveLeft);
      moveRight.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent actionEvent) {
            // The move is queued on the event dispatch thread and runs after this action event has
            // finished.
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  doSelectUserBrokers();
               }
            });
         }
      });
      moveLeft.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent actionEvent) {
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  doUnselectUserBrokers();
               }
            });
         }
      });

      final CellConstraints cell = new CellConstraints();
      JPanel rightLeftPanel = new JPanel(new FormLayout("5px, fill:default, 5px",
                                                        "5px:grow, fill:[24px,default], 10px, fill:[24px,default], 5px:grow"));
      rightLeftPanel.add(moveRight, cell.xy(2, 2));
      rightLeftPanel.add(moveLeft, cell.xy(2, 4));

      FormLayout layout = new FormLayout(
              "5px, 20px, fill:[100px, default, 200px]:grow, 5px, default, 5px, fill:[100px, default, 200px]:grow, 5px",
              "5px, default, 3px, default, 10px, default, 3px, fill:default:grow, 8px, default, 5px");
      layout.addGroupedColumn(3);
      layout.addGroupedColumn(7);

      JPanel panel = new JPanel(layout);
      final JScrollPane completeScrollPane = new JScrollPane(jlCompleteBroker);
      final JScrollPane selectedScrollPane = new JScrollPane(jlUserBroker);

      panel.add(showAllBrokers, cell.xyw(2, 2, 6, CellConstraints.LEFT, CellConstraints.CENTER));
      panel.add(showSelectedBrokers, cell.xyw(2, 4, 6, CellConstraints.LEFT, CellConstraints.CENTER));

      panel.add(availableLabel, cell.xy(3, 6));
      panel.add(selectedLabel, cell.xy(7, 6));
      panel.add(completeScrollPane, cell.xy(3, 8));
      panel.add(rightLeftPanel, cell.xy(5, 8));
      panel.add(selectedScrollPane, cell.xy(7, 8));
      panel.add(jcbShowBrokers, cell.xyw(2, 10, 6, CellConstraints.LEFT, CellConstraints.CENTER));

      panel.setBorder(ViewDefaults.getTitleBorder(BROKERS_TITLE));
      this.brokersPanel = panel;
      return this.brokersPanel;
   }

   /**
    * Changes only the system look and feel, giving the button a 1px margin and an empty border;
    * other looks and feels keep their defaults.
    */
   private void initInsets(AbstractButton radioOrCheckBox) {
      if (LookAndFeelUtil.isLookAndFeelSystem()) {
         radioOrCheckBox.setMargin(new Insets(1, 1, 1, 1));
         radioOrCheckBox.setBorder(BorderFactory.createEmptyBorder());
      }
   }

   /**
    * Each field's data is cast to String, so any data that is not a String throws
    * ClassCastException. The result replaces the whole available list; the disabled list is left
    * alone.
    */
   public void setCompleteSectorList(List<IOIField> completeSectorList) {
      final List<String> tempList = new ArrayList<>(completeSectorList.size());
      for (IOIField field : completeSectorList) {
         tempList.add((String)field.getData());
      }
      this.completeSectorModel.replaceAll(tempList);
   }

   /**
    * The user's sectors are passed to the complete model's setDisabledList before the user list is
    * replaced. For example, with available [A, B, C] and user [B], B is handed to the complete
    * model as disabled and the user list shows only B.
    */
   public void setUserSectorList(List<IOIField> userSectorList) {
      ArrayList<String> newSelectList = new ArrayList<>();
      for (IOIField field : userSectorList) {
         newSelectList.add((String)field.getData());
      }
      this.completeSectorModel.setDisabledList(newSelectList);
      this.userSectorModel.replaceAll(newSelectList);
   }

   /**
    * Each field's data is cast to String and the result replaces the whole available broker list;
    * the broker disabled list is left alone.
    */
   public void setCompleteBrokerList(List<IOIField> completeBrokerList) {
      final List<String> tempList = new ArrayList<>(completeBrokerList.size());
      for (IOIField field : completeBrokerList) {
         tempList.add((String)field.getData());
      }
      this.completeBrokerModel.replaceAll(tempList);
   }

   /**
    * The user's brokers are passed to the complete model's setDisabledList, then they replace the
    * user broker list, the same way as for sectors.
    */
   public void setUserBrokerList(List<IOIField> userBrokerList) {
      ArrayList<String> newBrokerList = new ArrayList<>();
      for (IOIField field : userBrokerList) {
         newBrokerList.add((String)field.getData());
      }
      this.completeBrokerModel.setDisabledList(newBrokerList);
      this.userBrokerModel.replaceAll(newBrokerList);
   }

   /**
    * Copies the user list's current data into a new array of exactly its size.
    */
   public String[] getUserSectorList() {
      final List<String> userSectorList = this.userSectorModel.getDataList();
      return userSectorList.toArray(new String[userSectorList.size()]);
   }

   /**
    * Returns the user's selected brokers from the broker model, not sectors.
    */
   public String[] getBrokerSectorList() {
      final List<String> userBrokerList = this.userBrokerModel.getDataList();
      return userBrokerList.toArray(new String[userBrokerList.size()]);
   }

   /**
    * Reads the selected indices of the available list and maps them to entries with
    * getSelectionList. It adds those entries to the user list and passes them to the complete
    * model's setDisabledList. For example, with [A, B, C] and indices {0, 2}, it adds A and C.
    * With no selection, an empty list is passed along.
    */
   private void doSelectUserSectors() {
      final int[] selectedIndices = this.jlCompleteSector.getSelectedIndices();
      final List<String> selectedFieldList = this.completeSectorModel.getSelectionList(selectedIndices);
      this.userSectorModel.addList(selectedFieldList);
      this.completeSectorModel.setDisabledList(selectedFieldList);
   }

   /**
    * The reverse move: the entries chosen in the user list are passed to the complete model's
    * removeDisabledList first, then removed from the user list.
    */
   private void doUnselectUserSectors() {
      final int[] selectedIndices = this.jlUserSector.getSelectedIndices();
      final List<String> selectedFieldList = this.userSectorModel.getSelectionList(selectedIndices);
      this.completeSectorModel.removeDisabledList(selectedFieldList);
      this.userSectorModel.removeAll(selectedFieldList);
   }

   /**
    * Same steps as for sectors: the chosen available brokers are added to the user list and passed
    * to the complete model's setDisabledList.
    */
   private void doSelectUserBrokers() {
      final int[] selectedIndices = this.jlCompleteBroker.getSelectedIndices();
      final List<String> selectedFieldList = this.completeBrokerModel.getSelectionList(selectedIndices);
      this.userBrokerModel.addList(selectedFieldList);
      this.completeBrokerModel.setDisabledList(selectedFieldList);
   }

   /**
    * The chosen user brokers are passed to the complete model's removeDisabledList, then removed
    * from the user list.
    */
   private void doUnselectUserBrokers() {
      final int[] selectedIndices = this.jlUserBroker.getSelectedIndices();
      final List<String> selectedFieldList = this.userBrokerModel.getSelectionList(selectedIndices);
      this.completeBrokerModel.removeDisabledList(selectedFieldList);
      this.userBrokerModel.removeAll(selectedFieldList);
   }


   /**
    * Returns the value from the last checkbox click or setShowSectors call.
    */
   public boolean getShowSectors() {
      return showSectors;
   }

   public boolean getShowBrokers() {
      return showBrokers;
   }

   /**
    * The field is set directly because setSelected on the checkbox fires no ActionListener and so
    * would not update it.
    */
   public void setShowSectors(boolean showSectors) {
      this.showSectors = showSectors;
      jcbShowSectors.setSelected(this.showSectors);
   }

   /**
    * Sets the field and the checkbox together, because a programmatic setSelected does not run the
    * checkbox's listener.
    */
   public void setShowBrokers(boolean showBrokers) {
      this.showBrokers = showBrokers;
      jcbShowBrokers.setSelected(this.showBrokers);
   }

   public boolean getDisplayAllBrokers() {
      return this.displayAllBrokers;
   }

   public boolean getDisplayAllSectors() {
      return this.displayAllSectors;
   }

   /**
    * Keeps the flag, both radio buttons and both lists in step. For example, false selects the
    * "selected" radio button and enables both lists; true disables them.
    */
   public void setDisplayAllBrokers(boolean allBrokers) {
      displayAllBrokers = allBrokers;
      this.showAllBrokers.setSelected(allBrokers);
      this.showSelectedBrokers.setSelected(!allBrokers);
      this.jlCompleteBroker.setEnabled(!allBrokers);
      this.jlUserBroker.setEnabled(!allBrokers);
   }


   /**
    * Keeps the flag, both radio buttons and both lists in step, just like setDisplayAllBrokers.
    */
   public void setDisplayAllSectors(boolean allSectors) {
      displayAllSectors = allSectors;
      this.showAllSectors.setSelected(allSectors);
      this.showSelectedSectors.setSelected(!allSectors);
      this.jlCompleteSector.setEnabled(!allSectors);
      this.jlUserSector.setEnabled(!allSectors);
   }

   /**
    * Reads the checkbox directly with no cached field. For other brands it returns false unless
    * setUnresolvedTrade changed it.
    */
   public boolean isUnresolvedTrade() {
      return jcbUnresolvedTrade.isSelected();
   }

   public void setUnresolvedTrade(boolean unresolvedTrade) {
      jcbUnresolvedTrade.setSelected(unresolvedTrade);
   }

   /**
    * Reads the checkbox directly. For other brands it returns true unless setPreferredSymbolSAC
    * changed it.
    */
   public boolean getPreferredSymbolSAC() {
      return jcbPreferredSymbolSAC.isSelected();
   }

   public void setPreferredSymbolSAC(boolean preferredSymbol) {
      this.jcbPreferredSymbolSAC.setSelected(preferredSymbol);
   }
}

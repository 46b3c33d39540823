/*
 * Builds a panel where the user either shows all exchanges or picks a subset of them. The left
 * list holds every supported exchange plus the extra "other" entry. Moving items right, by button
 * or double click, appends them to the right-hand model and hands them to the left model's
 * setDisabledList; moving them back reverses both steps. The radio buttons drive
 * setDisplayAllExchanges, which enables the lists only in selected-exchanges mode. Callers load
 * state with setCompleteExchangeList and setUserExchangeList, and read it back with
 * getDisplayAllExchanges and getUserExchangeList.
 */
package com.rentazo.fa.view.common.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.common.ExchangeSelectionUtil;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.ExchangesSelectionPanelBundle;
import com.rentazo.fa.view.ioi.preferences.DisableListModel;
import com.rentazo.fa.view.ioi.preferences.DisableSelectList;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ExchangeCode;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class ExchangeSelectionPanel extends JPanel {
  private static final ResourceHandler exchangeSelectionPanelBundle = Resource.getResource(ExchangesSelectionPanelBundle.class);
  private static final String FILTER_BY_EXCHANGE = exchangeSelectionPanelBundle.getResourceString("Filter_By_Exchange_Title");
  private static final String SHOW_ALL_EXCHANGES = exchangeSelectionPanelBundle.getResourceString("Show_All_Exchanges");
  private static final String SHOW_SELECTED_EXCHANGES = exchangeSelectionPanelBundle.getResourceString("Show_Selected_Exchanges");
  private static final String SELECTED_EXCHANGES = exchangeSelectionPanelBundle.getResourceString("Selected_Exchanges");
  private static final String PANEL_NAME = exchangeSelectionPanelBundle.getResourceString("Exchanges_Title");

  private final Icon addIcon;
  private final Icon removeIcon;

  /**
   * Mirrors the radio buttons; the constructor ends by calling setDisplayAllExchanges(true), so
   * this false initializer is overwritten before any caller can read it.
   */
  private boolean displayAllExchanges = false;

  private List<ExchangeCode> completeExchangeList;

  private DisableListModel<ExchangeCode> completeExchangeModel;
  private DisableSelectList jlCompleteExchange;

  private DisableListModel<ExchangeCode> userExchangeModel;
  private DisableSelectList jlUserExchange;

  private JRadioButton showAllExchanges;
  private JRadioButton showSelectedExchanges;


  /**
   * initData must run before initComponents because both list models are built from
   * completeExchangeList, and the icons must be loaded first because the move buttons use them.
   */
  public ExchangeSelectionPanel() {
    addIcon = ViewDefaults.getMoveRightImageIcon();
    removeIcon = ViewDefaults.getMoveLeftImageIcon();
    setName(PANEL_NAME);
    initData();
    initComponents();
  }

  private void initData() {
    // Copies the array into an ArrayList so the extra entry can be appended; the fixed-size list
    // from Arrays.asList would reject add.
    completeExchangeList = new ArrayList<ExchangeCode>(Arrays.asList(ExchangeCode.supportedExchanges));
    completeExchangeList.add(ExchangeSelectionUtil.OTHER_EXCHANGE);
  }

  private void initComponents() {
    JLabel availableLabel = new JLabel("Available Exchanges");
    JLabel selectedLabel = new JLabel(SELECTED_EXCHANGES);

    showAllExchanges = new JRadioButton(SHOW_ALL_EXCHANGES);
    showSelectedExchanges = new JRadioButton(SHOW_SELECTED_EXCHANGES);
    ButtonGroup exchangesGroup = new ButtonGroup();
    exchangesGroup.add(showAllExchanges);
    exchangesGroup.add(showSelectedExchanges);
    // The radio button is set here; the displayAllExchanges field and the list enablement are
    // brought in line through setDisplayAllExchanges at the end of initComponents.
    showAllExchanges.setSelected(true);

    showAllExchanges.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setDisplayAllExchanges(true);
      }
    });

    showSelectedExchanges.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setDisplayAllExchanges(false);
      }
    });

    // Both models start from the same full array; the right one is emptied at the end of
    // initComponents.
    completeExchangeModel = new DisableListModel<ExchangeCode>(completeExchangeList.toArray(new ExchangeCode[completeExchangeList.size()]));
    jlCompleteExchange = new DisableSelectList(completeExchangeModel);
    jlCompleteExchange.setVisibleRowCount(15);
    jlCompleteExchange.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // A click count above one means a double click; unlike the buttons, this runs the move
        // directly rather than through invokeLater.
        if (e.getClickCount() > 1) {
          doSelectUserExchanges();
        }
      }
    });

    userExchangeModel = new DisableListModel<ExchangeCode>(completeExchangeList.toArray(new ExchangeCode[completeExchangeList.size()]));
    jlUserExchange = new DisableSelectList(userExchangeModel);
    jlUserExchange.setVisibleRowCount(15);
    jlUserExchange.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() > 1) {
          doUnselectUserExchanges();
        }
      }
    });

    JButton moveRight = new JButton(addIcon);
    JButton moveLeft = new JButton(removeIcon);

    moveRight.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The move is queued to run after this action handler returns.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            doSelectUserExchanges();
          }
        });
      }
    });

    moveLeft.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            doUnselectUserExchanges();
          }
        });
      }
    });

    CellConstraints cell = new CellConstraints();

    // Column 2 is at least 40px wide and rows 2 and 4 at least 24px; the growing rows above and
    // below keep the two buttons vertically centred.
    JPanel rightLeftPanel = new JPanel(new FormLayout("5px, fill:[40px,default], 5px", "5px:grow, fill:[24px,default], 10px, fill:[24px,default], 5px:grow"));
    rightLeftPanel.add(moveRight, cell.xy(2, 2));
    rightLeftPanel.add(moveLeft, cell.xy(2, 4));

    // List columns 3 and 7 have a preferred width bounded between 100px and 200px and may grow,
    // and grouping them keeps the two lists equally wide; row 8 holds the lists and takes the
    // spare height.
    FormLayout layout = new FormLayout("5px, 20px, fill:[100px, default, 200px]:grow, 5px, default, 5px, fill:[100px, default, 200px]:grow, 5px", ""
        + "5px, default, 3px, default, 10px, default, 3px, fill:default:grow, 5px");

    layout.addGroupedColumn(3);
    layout.addGroupedColumn(7);

    JPanel panel = new JPanel(layout);
    JScrollPane completeScrollPane = new JScrollPane(jlCompleteExchange);
    JScrollPane selectedScrollPane = new JScrollPane(jlUserExchange);

    // The radio buttons span columns 2 to 7, so they start 20px to the left of the lists.
    panel.add(showAllExchanges, cell.xyw(2, 2, 6, "L,C"));
    panel.add(showSelectedExchanges, cell.xyw(2, 4, 6, "L,C"));
    panel.add(availableLabel, cell.xy(3, 6));
    panel.add(selectedLabel, cell.xy(7, 6));
    panel.add(completeScrollPane, cell.xy(3, 8));
    panel.add(rightLeftPanel, cell.xy(5, 8));
    panel.add(selectedScrollPane, cell.xy(7, 8));
    panel.setBorder(ViewDefaults.getTitleBorder(FILTER_BY_EXCHANGE));

    setLayout(new BorderLayout());
    add(panel, BorderLayout.CENTER);
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // A new panel shows nothing on the right until setUserExchangeList is called.
    userExchangeModel.replaceAll(new ArrayList<ExchangeCode>());
    setDisplayAllExchanges(true);

  }

  /**
   * AbstractButton.setSelected fires no action event, so calling this from the radio listeners
   * does not loop. In show-all mode both lists are disabled, so items can only be moved in
   * selected mode.
   */
  public void setDisplayAllExchanges(boolean allExchanges) {
    this.displayAllExchanges = allExchanges;
    showAllExchanges.setSelected(allExchanges);
    showSelectedExchanges.setSelected(!allExchanges);
    jlCompleteExchange.setEnabled(!allExchanges);
    jlUserExchange.setEnabled(!allExchanges);
  }

  /**
   * Example: with indices 0 and 2 selected on the left, those two codes are appended to the right
   * model and passed to the left model's setDisabledList. The indices are resolved against the
   * left model, so they follow its order.
   */
  private void doSelectUserExchanges() {
    int[] selectedIndices = jlCompleteExchange.getSelectedIndices();
    List<ExchangeCode> selectedList = completeExchangeModel.getSelectionList(selectedIndices);
    userExchangeModel.addList(selectedList);
    completeExchangeModel.setDisabledList(selectedList);
  }

  /**
   * Reverses doSelectUserExchanges: the codes picked on the right are passed to the left model's
   * removeDisabledList before they are removed from the right model.
   */
  private void doUnselectUserExchanges() {
    int[] selectedIndices = jlUserExchange.getSelectedIndices();
    List<ExchangeCode> selectedList = userExchangeModel.getSelectionList(selectedIndices);
    completeExchangeModel.removeDisabledList(selectedList);
    userExchangeModel.removeAll(selectedList);
  }

  /**
   * Replaces only the left model; the right-hand codes and the completeExchangeList field are left
   * as they are.
   */
  public void setCompleteExchangeList(List<ExchangeCode> completeExchangeList) {
    completeExchangeModel.replaceAll(completeExchangeList);
  }

  public boolean getDisplayAllExchanges() {
    return displayAllExchanges;
  }

  /**
   * Uses the same pairing as doSelectUserExchanges, so the codes shown on the right are the ones
   * passed to setDisabledList on the left.
   */
  public void setUserExchangeList(List<ExchangeCode> exchangeList) {
    completeExchangeModel.setDisabledList(exchangeList);
    userExchangeModel.replaceAll(exchangeList);
  }

  public List<ExchangeCode> getUserExchangeList() {
    return userExchangeModel.getDataList();
  }

  protected List<ExchangeCode> getCompleteExchangeList() {
    return completeExchangeModel.getDataList();
  }

}

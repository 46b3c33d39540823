/*
 * Lets the user pick a broker and a spread formula for a pairs ticket, plus a Setup/Unwind mode,
 * and keeps the view's current strategy in step with those choices. A broker change reloads the
 * formula list from the view, and a formula change switches the view's strategy. The switch cuts
 * field values from the old strategy, applies stored defaults, restores the mode and then pastes
 * the values into the new strategy. Methods that change selections from code set blockListeners,
 * so the item events their own setSelectedItem calls raise do not start a second switch. The inner
 * ModePanel is hidden when the strategy's mode is NONE and passes radio clicks to the current
 * strategy.
 */
package com.rentazo.fa.view.oe.pairs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegStrategy.Mode;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PairsStrategySelectionPanel extends JPanel implements ItemListener {
  private static final long serialVersionUID = 1579965582279457367L;
  private static final String BROKER_LABEL = IdeaLinkBundleFactory.getString("PAIRS_Broker");
  private static final String MODEL_LABEL = IdeaLinkBundleFactory.getString("PAIRS_SpreadFormula");
  private PairsTicketView view;
  private JComboBox cboBrokers;
  private JComboBox cboModels;
  private ModePanel modePanel = new ModePanel();
  private final static Logger log = LoggerFactory.getLogger(PairsStrategySelectionPanel.class);
  /**
   * When false, applyDefaults(PairsModel) returns at once and leaves every basket attribute as it
   * is.
   */
  private boolean applyDefaults = true;
  /**
   * Tracks whether modePanel sits in the EAST slot, so showModePanel adds or removes it only when
   * its visibility really changes.
   */
  private boolean modePanelDisplayed = true;
  /**
   * Guard shared by itemStateChanged here and by ModePanel's radio listener; each method that sets
   * it true resets it to false at its end.
   */
  private boolean blockListeners = false;

  public PairsStrategySelectionPanel(PairsTicketView view) {
    super();
    this.view = view;
    this.cboBrokers = new JComboBox(view.getBrokers());
    cboBrokers.setMaximumRowCount(20);
    this.cboModels = new JComboBox();
    cboModels.setMaximumRowCount(20);

    setLayout(new BorderLayout());

    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    panel.add(new JLabel(BROKER_LABEL + ":", SwingConstants.RIGHT));
    panel.add(cboBrokers);
    panel.add(new JLabel("   "));
    panel.add(new JLabel(MODEL_LABEL + ":", SwingConstants.RIGHT));
    panel.add(cboModels);

    add(panel, BorderLayout.WEST);
    add(modePanel, BorderLayout.EAST);
    // Listeners are added last, so the first broker that the combo selects while it is built
    // starts no strategy switch.
    cboBrokers.addItemListener(this);
    cboModels.addItemListener(this);
  }


  /**
   * Syncs the controls to an existing strategy without switching it: the broker is looked up only
   * when its display string differs from the strategy's dest, the formula is matched by its exDest
   * string, and defaults are applied only when view.getMode() returns 0.
   */
  public void setCurrentStrategy(AbstractMultiLegStrategy s) {
    blockListeners = true;
    OEField selectedBroker = (OEField) cboBrokers.getSelectedItem();
    // select new broker if different from currently selected
    if (selectedBroker == null || !s.getDest().equals(selectedBroker.getDisplayString())) {
      selectedBroker = view.getBroker(s.getDest());
      cboBrokers.setSelectedItem(selectedBroker);
    }
    // reset model list for new broker
    resetBrokerModels(selectedBroker);
    // select new model
    cboModels.setSelectedItem(s.getExDest());
    this.showModePanel(s);
    modePanel.selectMode(s.getCurrentMode());
    // if new strategy then add defaults
    if (view.getMode() == 0) {
      applyDefaults(s.getModel());
    }
    blockListeners = false;
  }


  /**
   * Listeners are blocked, so setting the radio button only restyles the panel and does not call
   * switchMode on the strategy again.
   */
  public void selectMode(Mode mode) {
    blockListeners = true;
    this.modePanel.selectMode(mode);
    blockListeners = false;
  }


  /**
   * Mode NONE removes the mode panel and any other mode puts it back in the EAST slot.
   */
  private void showModePanel(AbstractMultiLegStrategy s) {
    if (s.getCurrentMode().equals(AbstractMultiLegStrategy.Mode.NONE)) {
      if (modePanelDisplayed) {
        this.remove(modePanel);
        modePanelDisplayed = false;
      }
    } else {
      if (!modePanelDisplayed) {
        this.add(modePanel, BorderLayout.EAST);
        modePanelDisplayed = true;
      }
    }
    repaint();
  }


  public void cleanup() {
    if (cboBrokers != null) {
      cboBrokers.removeItemListener(this);
    }
    if (cboModels != null) {
      cboModels.removeItemListener(this);
    }
    // Dropping the view reference ends this panel's link to the ticket once its combo listeners
    // are gone.
    this.view = null;
  }


  @Override
  public void itemStateChanged(ItemEvent evt) {
    // Selections made from code while blockListeners is set are ignored here.
    if (blockListeners) {return;}
    try {
      // A combo change fires DESELECTED for the old item and SELECTED for the new one, so only
      // SELECTED acts and one change makes one switch.
      if (evt.getStateChange() == ItemEvent.SELECTED) {
        Object src = evt.getSource();
        if (src == cboBrokers) {
          // The current formula name goes along as the preferred choice, so the same formula stays
          // selected if the new broker offers it.
          setBroker((OEField) cboBrokers.getSelectedItem(), (String) cboModels.getSelectedItem());
        } else if (src == cboModels) {
          cutAndPaste((OEField) cboBrokers.getSelectedItem(), (String) cboModels.getSelectedItem());
        }
      }
    } catch (Exception e) {
      // Errors are logged rather than thrown back into the Swing event thread.
      log.error("error handling broker/formula selection", e);
    }
  }


  /**
   * Picks defaultModel if the broker's list holds it, else the first name, and then switches the
   * strategy through cutAndPaste. For example, with models {"A","B"}, a default of "B" selects "B"
   * and a default of "C" selects "A". A broker with no formulas empties and disables the formula
   * combo and switches the view with a null formula.
   */
  private void setBroker(OEField broker, String defaultModel) {
    log.debug("set broker " + broker.getDisplayString() + " model: " + defaultModel);
    String[] models = view.getModelNames(broker);
    if (models.length == 0) {
      cboModels.setModel(new DefaultComboBoxModel<>());
      view.setCurrentStrategy(cboBrokers.getSelectedItem(), null, this);
      cboModels.setEnabled(false);
    } else {
      String selectedModel = models[0];
      if (defaultModel != null) {
        for (String element : models) {
          if (element.equals(defaultModel)) {
            selectedModel = defaultModel;
            break;
          }
        }
      }
      cboModels.setModel(new DefaultComboBoxModel<>(models));
      cboModels.setSelectedItem(selectedModel);
      cutAndPaste(broker, selectedModel);
      cboModels.setEnabled(true);
    }
  }

  @Override
  public void setEnabled(boolean isEnabled) {
    // Only the two combos change; the panel itself and the mode radios keep their state (see
    // disableComponents).
    cboBrokers.setEnabled(isEnabled);
    cboModels.setEnabled(isEnabled);
  }


  /**
   * Reloads the broker list from the view and keeps the previous broker if an equal entry exists,
   * else falls back to the first item. For example, if "X" was selected and the new list is
   * {"Y","Z"}, "Y" is chosen and its formulas are loaded. No strategy switch happens here.
   */
  public void resetBrokers() {
    blockListeners = true;
    OEField selectedBroker = (OEField) cboBrokers.getSelectedItem();
    cboBrokers.setModel(new DefaultComboBoxModel(view.getBrokers()));
    boolean found = false;
    if (selectedBroker != null) {
      for (int i = 0; i < cboBrokers.getItemCount(); i++) {
        OEField b = (OEField) cboBrokers.getItemAt(i);
        if (b.equals(selectedBroker)) {
          found = true;
          break;
        }
      }
    }
    if (!found) {

      selectedBroker = (OEField) cboBrokers.getItemAt(0);
    }
    cboBrokers.setSelectedItem(selectedBroker);
    resetBrokerModels(selectedBroker);
    blockListeners = false;
  }


  /**
   * Selects the first broker and its first formula and switches to them through setBroker. Nothing
   * happens when there are no brokers or the first broker has no formulas. The block stops the
   * combo changes from switching a second time.
   */
  public void selectFirstStrategy() {
    blockListeners = true;
    if (cboBrokers.getItemCount() > 0) {
      OEField b = (OEField) cboBrokers.getItemAt(0);
      if (b != null) {
        String[] models = view.getModelNames((OEField) cboBrokers.getItemAt(0));
        if (models.length > 0) {
          cboModels.setModel(new DefaultComboBoxModel<>(models));
          cboBrokers.setSelectedItem(b);
          cboModels.setSelectedItem(models[0]);
          setBroker(b, models[0]);
        }
      }
    }
    blockListeners = false;
  }


  /**
   * Returns the number of formulas loaded. The formula combo is enabled only if there are formulas
   * and the broker combo is enabled, so a disabled panel stays disabled.
   */
  private int resetBrokerModels(OEField selectedBroker) {
    String[] models = view.getModelNames(selectedBroker);
    if (models.length == 0) {
      cboModels.setModel(new DefaultComboBoxModel<>());
      cboModels.setEnabled(false);
    } else {
      cboModels.setModel(new DefaultComboBoxModel<>(models));
      cboModels.setEnabled(cboBrokers.isEnabled());
    }
    return models.length;
  }


  private void cutAndPaste(OEField broker, String model) {
    // remember current ticket's mode
    AbstractMultiLegStrategy.Mode oldMode =
          view.getCurrentStrategy() == null ? AbstractMultiLegStrategy.Mode.NONE : view.getCurrentStrategy().getCurrentMode();

    log.debug("copying data from old strategy to new, mode= " + oldMode);
    // cut field values before changing strategy
    Map<String, Object> clipboard = null;
    if (view.getModel() != null) {
      // Field values are cut from the old model before it is replaced; if there is no model,
      // nothing is pasted later.
      clipboard = view.getModel().cutClipboard();
    }
    // change strategy
    view.setCurrentStrategy(broker, model, this);
    // Defaults go in before the paste, so values carried over from the old ticket override stored
    // defaults.
    applyDefaults(view.getModel());
    // show correct mode selection panel
    this.showModePanel(view.getCurrentStrategy());
    AbstractMultiLegStrategy.Mode newMode = view.getCurrentStrategy().getCurrentMode();
    log.debug("new strategy's default mode= " + newMode);

    // set correct mode
    if (newMode.equals(AbstractMultiLegStrategy.Mode.SETUP)) {
      // Blocked so the radio change does not call switchMode through the listener; the UNWIND case
      // calls it directly below.
      blockListeners = true;
      if (oldMode.equals(AbstractMultiLegStrategy.Mode.UNWIND)) {
        modePanel.selectMode(oldMode);
        view.getCurrentStrategy().switchMode(oldMode);
      } else {
        modePanel.selectMode(newMode);
      }
      blockListeners = false;
    }

    // paste field values into the new order ticket
    if (clipboard != null) {
      // A failed paste is logged and the new strategy stays selected with its defaults.
      try {
        view.getCurrentStrategy().pasteClipboard(clipboard);
      } catch (Exception e) {
        log.error("Errors using previous ticket's data to initialize new ticket", e);
      }
      clipboard.clear();
    }
  }


  /**
   * For each basket attribute, looks up a stored setting keyed by the model's dest and the
   * attribute name and sets any non-null value. An attribute named "pair id" in any case is never
   * overwritten. An exception stops the loop, so attributes already set keep their new values.
   */
  private void applyDefaults(PairsModel model) {
    if (!isApplyDefaults()) {
      return;
    }
    try {
      for (PairsBasketAttribute att : model.getBasketAttributes()) {
        Object o = PairsDefaultsPanel.getSetting(model.getDest(), att.getName());
        if (o != null) {
          if (!att.getName().equalsIgnoreCase("pair id")) {
            att.setValue(o);
          }
        }
      }
    } catch (Exception e) {
      log.error("Errors using ticket defaults to initialize new ticket", e);
    }
  }

  /**
   * Two radio buttons in one group; the selected mode is drawn larger, bold and dark green, and a
   * click records the mode and calls switchMode on the view's current strategy.
   */
  class ModePanel extends JPanel {

    private static final long serialVersionUID = 5252484163370951090L;
    Mode currentMode = Mode.NONE;
    protected Font activeFont = new Font("Arial",  Font.BOLD, 16);
    protected Font inactiveFont = new Font("Arial", Font.PLAIN, 12);
    protected Color activeColor = new Color(0, 102, 0);  // dark green;
    protected Color inactiveColor = Color.black;
    protected JRadioButton cbxSetup = new JRadioButton("Setup", true);
    protected JRadioButton cbxUnwind = new JRadioButton("Unwind");


    @SuppressWarnings("deprecation")
    public ModePanel() {
      // translate look-and-feel colors to colors we'd like to use for the checkboxes
      LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
      if (theme != null) {
        // Inactive text is an even 0.5/0.5 blend of the theme's normal and disabled label colors;
        // without a theme it stays black.
        inactiveColor =
              LookAndFeelUtil.blendColor(
                    theme.getLabelFgColor(), theme.getLabelFgColorDisabled(), 0.5, 0.5);
      }
      cbxSetup.setHorizontalAlignment(SwingConstants.LEADING);
      cbxUnwind.setHorizontalAlignment(SwingConstants.LEADING);
      cbxSetup.setName("button.setup");
      cbxUnwind.setName("button.unwind");

      ButtonGroup bg5 = new ButtonGroup();
      bg5.add(cbxSetup);
      bg5.add(cbxUnwind);

      // The buttons sit in columns 2 and 4 of the single middle row, and the growing rows above
      // and below center them vertically.
      FormLayout layout =
            new FormLayout("5dlu, default, 5dlu, default, 3dlu:grow", "1dlu:grow, default, 1dlu:grow");
      layout.addGroupedColumn(2);
      layout.addGroupedColumn(3);
      this.setLayout(layout);
      CellConstraints cc = new CellConstraints();
      add(cbxSetup, cc.xy(2, 2));
      add(cbxUnwind, cc.xy(4, 2));

      ItemListener modeListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent evt) {
          if (blockListeners) {return;}
          if (evt.getStateChange() == ItemEvent.SELECTED) {
            log.debug("Check box item state changed");
            if (evt.getSource().equals(cbxSetup)) {
              ModePanel.this.setMode(Mode.SETUP);
            } else if (evt.getSource().equals(cbxUnwind)) {
              ModePanel.this.setMode(Mode.UNWIND);
            }
            log.debug("Setting ticket to: " + currentMode);
            // The strategy is switched only for a real user click; changes made from code are
            // stopped by the blockListeners check above.
            view.getCurrentStrategy().switchMode(currentMode);
          }
        }
      };
      cbxSetup.addItemListener(modeListener);
      cbxUnwind.addItemListener(modeListener);
    }


    /**
     * UNWIND gives Unwind the active style and Setup the inactive one; any other mode, including
     * NONE, shows Setup as active.
     */
    private void setMode(Mode mode) {
      log.debug("Displaying mode: " + mode);
      Font setupFont = activeFont;
      Color setupColor = activeColor;
      Font unwindFont = inactiveFont;
      Color unwindColor = inactiveColor;
      if (mode.equals(Mode.UNWIND)) {
        unwindFont = activeFont;
        unwindColor = activeColor;
        setupFont = inactiveFont;
        setupColor = inactiveColor;
      }
      if (cbxSetup != null) {
        cbxSetup.setFont(setupFont);
        cbxSetup.setForeground(setupColor);
        cbxUnwind.setFont(unwindFont);
        cbxUnwind.setForeground(unwindColor);
      }
      currentMode = mode;
    }


    /**
     * NONE selects no button but still updates the styling and currentMode. setSelected fires the
     * shared listener, so callers that must not switch the strategy set blockListeners first.
     */
    public void selectMode(Mode mode) {
      if (mode.equals(Mode.SETUP)) {
        if (!cbxSetup.isSelected()) {
          cbxSetup.setSelected(true);
        }
      } else if (mode.equals(Mode.UNWIND)) {
        if (!cbxUnwind.isSelected()) {
          cbxUnwind.setSelected(true);
        }
      }
      setMode(mode);
    }

    @Override
    public void setFont(Font f) {
      super.setFont(f);
      log.debug("Pairs mode panel font set");
      // JPanel's constructor can call setFont before this class's fields are set, and at that
      // point currentMode is still null, so the method stops here.
      if (currentMode == null) {
        return;
      }
      // The fonts follow the given size; for example, a 12pt font gives a 17pt bold active font
      // and a 13pt plain inactive font.
      this.activeFont = new Font(f.getFamily(), Font.BOLD, f.getSize() + 5);
      this.inactiveFont = new Font(f.getFamily(), Font.PLAIN, f.getSize() + 1);
      // The restyle is queued on the Swing event thread and applies the new fonts to the current
      // mode.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          setMode(currentMode);
        }
      });
    }


    public void disableComponents() {
      cbxSetup.setEnabled(false);
      cbxUnwind.setEnabled(false);
    }
  }


  public boolean isApplyDefaults() {
    return applyDefaults;
  }


  public void setApplyDefaults(boolean applyDefaults) {
    this.applyDefaults = applyDefaults;
  }

  /**
   * Unlike setEnabled, this also disables both mode radio buttons.
   */
  public void disableComponents() {
    cboBrokers.setEnabled(false);
    cboModels.setEnabled(false);
    modePanel.disableComponents();

  }


}

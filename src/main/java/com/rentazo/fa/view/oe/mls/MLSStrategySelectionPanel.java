/*
 * Keeps a ticket view's broker destination and spread type choice in two combo boxes and shows
 * them as read-only labels. A Buy/Sell radio panel is added on the east side whenever the current
 * strategy's mode is not NONE. When the view drives an update (setCurrentStrategy, resetBrokers,
 * selectFirstStrategy, selectMode), blockListeners is raised so the combo and radio listeners
 * ignore the selection events this causes. An unblocked broker selection reloads the model list
 * and ends in cutAndPaste. cutAndPaste cuts the old model's clipboard, asks the view to switch
 * strategy, applies saved defaults, restores the mode and pastes the clipboard into the new
 * strategy.
 */
package com.rentazo.fa.view.oe.mls;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegTicket;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegTicket.Mode;
import com.rentazo.fa.view.oe.pairs.PairsDefaultsPanel;
import com.rentazo.fa.view.oe.pairs.PairsModel;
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

public class MLSStrategySelectionPanel extends JPanel implements ItemListener {

    private static final long serialVersionUID = 1579965582279457367L;

    private static final String TEMPLATE_LABEL = "Template";
    private static final String BROKER_LABEL = "Broker Destination";
    private static final String MODEL_LABEL = "Spread Type";

    /**
     * Owning view that supplies brokers, model names and the current strategy; cleanup sets it to
     * null.
     */
    private MLSTicketView view;

    /**
     * These combos hold the selection state, but this constructor adds only labels to the panel,
     * so the chosen broker and model are seen through brokerFieldLabel and modelFieldLabel.
     */
    private JComboBox cboBrokers;
    private JComboBox cboModels;
    private NLabel brokerFieldLabel = new NLabel();
    private NLabel modelFieldLabel = new NLabel();
    private NLabel templateTypeLabel = new NLabel();
    private JLabel templateLabel;
    private ModePanel modePanel = new ModePanel();

    private static final Logger log = LoggerFactory.getLogger(MLSStrategySelectionPanel.class);

    /**
     * When false, applyDefaults(PairsModel) returns at once and leaves basket attribute values
     * untouched on a strategy change.
     */
    private boolean applyDefaults = true;

    /**
     * Tracks whether modePanel is currently a child of this panel, so showModePanel adds or
     * removes it only once per change.
     */
    private boolean modePanelDisplayed = false;

    /**
     * True while this class changes selections itself. Both itemStateChanged and the ModePanel
     * radio listener return early while it is set, so these setSelectedItem and setSelected calls
     * do not start a strategy switch or a mode switch.
     */
    private boolean blockListeners = false;

    public MLSStrategySelectionPanel(MLSTicketView view) {

        this.view = view;

        // The broker list is read from the view once here and reloaded only by resetBrokers; up to
        // 20 entries show before a drop-down scrolls.
        cboBrokers = new JComboBox(view.getBrokers());
        cboBrokers.setMaximumRowCount(20);
        cboModels = new JComboBox();
        cboModels.setMaximumRowCount(20);

        // Hidden by setTemplateType unless the broker is one of the two template destinations.
        templateLabel = new JLabel("Template: ", JLabel.RIGHT);

        templateTypeLabel.setForeground(LAFSettings.getReadOnlyLabelColor());
        brokerFieldLabel.setForeground(LAFSettings.getReadOnlyLabelColor());
        modelFieldLabel.setForeground(LAFSettings.getReadOnlyLabelColor());

        setLayout(new BorderLayout());

        JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        leftPanel.add(templateLabel);
        leftPanel.add(templateTypeLabel);
        leftPanel.add(new JLabel("   "));
        leftPanel.add(new JLabel("Broker Destination: ", JLabel.RIGHT));
        leftPanel.add(brokerFieldLabel);
        leftPanel.add(new JLabel("   "));
        leftPanel.add(new JLabel("Spread Type: ", JLabel.RIGHT));
        leftPanel.add(modelFieldLabel);
        add(leftPanel, BorderLayout.WEST);

        // Listeners are attached after the broker combo is filled, so the first item's initial
        // selection during construction fires no strategy switch.
        cboBrokers.addItemListener(this);
        cboModels.addItemListener(this);
    }

    /**
     * Brings the panel into line with a ticket chosen elsewhere without asking the view to switch
     * strategy. The broker combo is reselected only when its display string differs from the
     * ticket's dest. The model list is then rebuilt for that broker, and the ticket's ex-dest is
     * shown as the spread type. Defaults are applied only when view.getMode() returns 0.
     */
    public void setCurrentStrategy(AbstractMultiLegTicket ticket) {

        blockListeners = true;

        OEField selectedBroker = (OEField) cboBrokers.getSelectedItem();
        // An empty selection (null) always forces a lookup by the ticket's dest.
        if (selectedBroker == null || !ticket.getDest().equals(selectedBroker.getDisplayString())) {
            selectedBroker = view.getBroker(ticket.getDest());
            cboBrokers.setSelectedItem(selectedBroker);
        }
        resetBrokerModels(selectedBroker);
        if (selectedBroker == null) {
            brokerFieldLabel.setText("");
        } else {
            brokerFieldLabel.setText(selectedBroker.toString());
        }
        setTemplateType(selectedBroker);
        String strategy = ticket.getExDest();
        // The combo is not editable, so a strategy missing from the rebuilt list leaves the combo
        // on the list's first entry, which DefaultComboBoxModel selects on creation. The label
        // still shows the strategy.
        cboModels.setSelectedItem(strategy);
        modelFieldLabel.setText(strategy);
        showModePanel(ticket);
        // Runs even when showModePanel has just removed the panel, so the radio state still
        // matches the ticket's mode.
        modePanel.selectMode(ticket.getCurrentMode());
        if (view.getMode() == 0) {
            applyDefaults(ticket.getModel());
        }
        blockListeners = false;
    }

    /**
     * Wraps ModePanel.selectMode in blockListeners so showing a mode change does not call
     * switchMode on the strategy again.
     */
    public void selectMode(AbstractMultiLegTicket.Mode mode) {
        blockListeners = true;
        modePanel.selectMode(mode);
        blockListeners = false;
    }

    private void showModePanel(AbstractMultiLegTicket ticket) {
        if (ticket.getCurrentMode().equals(AbstractMultiLegTicket.Mode.NONE)) {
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
    }

    /**
     * Detaches this panel from both combos and drops the view reference.
     */
    public void cleanup() {
        if (cboBrokers != null) {
            cboBrokers.removeItemListener(this);
        }
        if (cboModels != null) {
            cboModels.removeItemListener(this);
        }
        view = null;
    }

    /**
     * Only SELECTED events act, so one change is handled once and not again for the deselected
     * item. A broker change goes through setBroker, which reloads models and keeps the current
     * spread type if the new broker offers it. A model change goes straight to cutAndPaste. Any
     * exception is logged.
     */
    public void itemStateChanged(ItemEvent evt) {
        if (blockListeners) {
            return;
        }
        try {
            if (evt.getStateChange() == ItemEvent.SELECTED) {
                Object src = evt.getSource();
                if (src == cboBrokers) {
                    setBroker((OEField) cboBrokers.getSelectedItem(), (String) cboModels.getSelectedItem());
                } else if (src == cboModels) {
                    cutAndPaste((OEField) cboBrokers.getSelectedItem(), (String) cboModels.getSelectedItem());
                }
            }
        } catch (Exception e) {
            log.error("error handling broker/formula selection", e);
        }
    }

    /**
     * With no models, the view gets a null model and the models combo is disabled. Otherwise the
     * default model is kept only if the list contains it, else the first entry is used. For
     * example, models {A,B,C} with default B selects B, and with default D selects A. cutAndPaste
     * then switches the view's strategy.
     */
    private void setBroker(OEField broker, String defaultModel) {
        log.debug("set broker " + broker + " model: " + defaultModel);
        if (broker == null) {
            brokerFieldLabel.setText("");
        } else {
            brokerFieldLabel.setText(broker.toString());
        }
        setTemplateType(broker);

        // set up the combo box of models
        String[] models = view.getModelNames(broker);

        if (models.length == 0) {
            cboModels.setModel(new DefaultComboBoxModel());
            view.setCurrentStrategy(cboBrokers.getSelectedItem(), null, this);
            cboModels.setEnabled(false);
        } else {
            String selectedModel = models[0];
            if (defaultModel != null) {
                for (String model : models) {
                    if (model.equals(defaultModel)) {
                        selectedModel = defaultModel;
                        break;
                    }
                }
            }
            modelFieldLabel.setText(selectedModel);

            cboModels.setModel(new DefaultComboBoxModel(models));
            cboModels.setSelectedItem(selectedModel);

            cutAndPaste(broker, selectedModel);
            cboModels.setEnabled(true);
        }
    }

    /**
     * Toggles only the two combos; the panel's own enabled state and the mode radios stay as they
     * are.
     */
    public void setEnabled(boolean isEnabled) {
        cboBrokers.setEnabled(isEnabled);
        cboModels.setEnabled(isEnabled);
    }

    /**
     * Reloads brokers from the view and keeps the old selection when an equal broker is still
     * offered. Otherwise it picks the first broker, or null for an empty list, since getItemAt(0)
     * returns null then. Unlike setBroker, this does not switch the view's strategy.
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

        // set the broker label
        if (selectedBroker == null) {
            brokerFieldLabel.setText("");
        } else {
            brokerFieldLabel.setText(selectedBroker.toString());
        }
        setTemplateType(selectedBroker);
        blockListeners = false;
    }

    /**
     * Selects the first broker and its first model, then calls setBroker, which switches the
     * view's strategy through cutAndPaste; blockListeners stops the combo changes from triggering
     * that a second time. When the first broker has no models, only the broker label and template
     * row are updated.
     */
    public void selectFirstStrategy() {

        blockListeners = true;

        if (cboBrokers.getItemCount() > 0) {
            OEField b = (OEField) cboBrokers.getItemAt(0);
            if (b != null) {
                String[] models = view.getModelNames((OEField) cboBrokers.getItemAt(0));
                if (models.length > 0) {
                    cboModels.setModel(new DefaultComboBoxModel(models));
                    cboBrokers.setSelectedItem(b);
                    cboModels.setSelectedItem(models[0]);

                    setBroker(b, models[0]);

                    modelFieldLabel.setText(models[0]);
                }
            }

            if (b == null) {
                brokerFieldLabel.setText("");
            } else {
                brokerFieldLabel.setText(b.toString());
            }
            setTemplateType(b);
        }

        blockListeners = false;
    }

    /**
     * Resets the template row first, so any broker other than the two named destinations leaves it
     * hidden and empty. The comparison is on toString and ignores case.
     */
    private void setTemplateType(OEField brokerDest) {
        templateLabel.setVisible(false);
        templateTypeLabel.setText("");

        if (brokerDest != null) {
            if ("JPM-MLS-OPT".equalsIgnoreCase(brokerDest.toString())) {
                templateLabel.setVisible(true);
                templateTypeLabel.setText("Options");
            } else if ("JPM-MLS".equalsIgnoreCase(brokerDest.toString())) {
                templateLabel.setVisible(true);
                templateTypeLabel.setText("Futures");
            }
        }
    }

    /**
     * Rebuilds the models combo for a broker without choosing a model or touching the view's
     * strategy, and returns how many models there are. An empty list disables the combo, but a
     * non-empty one does not enable it again.
     */
    private int resetBrokerModels(OEField selectedBroker) {

        String[] models = view.getModelNames(selectedBroker);

        if (models.length == 0) {
            cboModels.setModel(new DefaultComboBoxModel());
            cboModels.setEnabled(false);
        } else {
            cboModels.setModel(new DefaultComboBoxModel(models));
        }

        return models.length;
    }

    /**
     * Switches the view to the broker and model pair while carrying entered data across.
     * Afterwards the labels, the mode panel and the radio selection reflect the new strategy.
     */
    private void cutAndPaste(OEField broker, String model) {

        if (broker == null) {
            brokerFieldLabel.setText("");
        } else {
            brokerFieldLabel.setText(broker.toString());
        }

        setTemplateType(broker);

        if (model == null) {
            modelFieldLabel.setText("");
        } else {
            modelFieldLabel.setText(model);
        }

        //**************************************
        // check to see if we want to put the ticket in a different mode
        Mode oldMode = view.getCurrentStrategy() == null ? Mode.NONE : view.getCurrentStrategy().getCurrentMode();

        log.debug("copying data from old strategy to new, mode= " + oldMode);

        // When there is no current strategy, the old mode counts as NONE. The clipboard is cut
        // from the old model before view.setCurrentStrategy runs, because after that call
        // getModel() and getCurrentStrategy() return the new strategy.
        Map<String, Object> clipboard = null;
        if (view.getModel() != null) {
            clipboard = view.getModel().cutClipboard();
        }
        view.setCurrentStrategy(broker, model, this);
        // Defaults are applied before the clipboard is pasted, so pasted data is applied last.
        applyDefaults(view.getModel());
        showModePanel(view.getCurrentStrategy());

        Mode newMode = view.getCurrentStrategy().getCurrentMode();

        log.debug("new strategy's default mode= " + newMode);

        // make sure to activate the correct mode panels
        if (newMode.equals(Mode.SETUP)) {

            // Only a new strategy that starts in SETUP is adjusted. If the old strategy was in
            // UNWIND, the new one is switched to UNWIND as well; otherwise the radios just show
            // SETUP. The flag keeps the radio listener from calling switchMode.
            blockListeners = true;

            if (oldMode.equals(Mode.UNWIND)) {

                modePanel.selectMode(oldMode);
                view.getCurrentStrategy().switchMode(oldMode);
            } else {
                modePanel.selectMode(newMode);
            }

            blockListeners = false;

        }

        // now replay the previous data.  If anything goes wrong just log it
        // don't want to toss exceptions and prevent other tickets from opening
        if (clipboard != null) {
            try {
                view.getCurrentStrategy().pasteClipboard(clipboard);
            } catch (Exception e) {
                log.error("Errors using previous ticket's data to initialize new ticket", e);
            }
            // Cleared even when pasting threw, so the map keeps none of the old ticket's data.
            clipboard.clear();
        }
    }

    /**
     * Looks up a saved setting for each basket attribute, keyed by the model's dest and the
     * attribute's name, and overwrites only attributes that have a non-null setting. One try
     * surrounds the whole loop, so an exception on one attribute also skips the rest. A null model
     * ends up in the catch as well and is only logged.
     */
    private void applyDefaults(PairsModel model) {

        if (!isApplyDefaults()) {
            return;
        }

        try {
            for (PairsBasketAttribute att : model.getBasketAttributes()) {
                Object o = PairsDefaultsPanel.getSetting(model.getDest(), att.getName());
                if (o != null) {
                    att.setValue(o);
                }
            }
        } catch (Exception e) {
            log.error("Errors using ticket defaults to initialize new ticket", e);
        }
    }


    //***********************************************************************************

    class ModePanel extends JPanel {

        private static final long serialVersionUID = 5252484163370951090L;

        /**
         * The mode last shown by setMode. It starts as BUY to match cbxBuy being selected at
         * construction, and setFont shows it again.
         */
        Mode currentMode = Mode.BUY;
        /**
         * Replaced by setFont with sizes derived from the new font.
         */
        protected Font activeFont = new Font("Arial", Font.BOLD, 16);
        protected Font inactiveFont = new Font("Arial", Font.PLAIN, 12);
        protected Color activeColor = new Color(0, 102, 0);
        protected Color inactiveColor = Color.black;
        protected JRadioButton cbxBuy = new JRadioButton("Buy", true);
        protected JRadioButton cbxSell = new JRadioButton("Sell");

        public ModePanel() {

            // With a theme present, the inactive colour is an even 50/50 blend of the theme's
            // normal and disabled label colours; otherwise it stays black.
            LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
            if (theme != null) {
                inactiveColor = LookAndFeelUtil.blendColor(theme.getLabelFgColor(), theme.getLabelFgColorDisabled(), 0.5, 0.5);
            }

            cbxBuy.setHorizontalAlignment(SwingConstants.LEADING);
            cbxSell.setHorizontalAlignment(SwingConstants.LEADING);
            cbxBuy.setName("button.buy");
            cbxSell.setName("button.sell");

            // group the radio buttons
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(cbxBuy);
            buttonGroup.add(cbxSell);

            // The buttons sit in columns 2 and 4, which are grouped so both get the same width.
            // The growing first and last rows centre them vertically, and the last column takes
            // spare width.
            FormLayout layout = new FormLayout("5dlu, default, 5dlu, default, 3dlu:grow", "1dlu:grow, default, 1dlu:grow");
            layout.addGroupedColumn(2);
            layout.addGroupedColumn(4);
            setLayout(layout);

            CellConstraints cc = new CellConstraints();

            add(cbxBuy, cc.xy(2, 2));
            add(cbxSell, cc.xy(4, 2));

            // set up the radio button change listener
            ItemListener modeListener = new ItemListener() {

                // Restyles through setMode, then tells the view's current strategy to switch to
                // the chosen mode. The listener is skipped while the outer panel's blockListeners
                // is set, which is how selectMode callers avoid the switch.
                public void itemStateChanged(ItemEvent evt) {
                    if (blockListeners) {
                        return;
                    }
                    if (evt.getStateChange() == ItemEvent.SELECTED) {
                        log.debug("Check box item state changed");

                        Object obj = evt.getSource();

                        if (obj.equals(cbxBuy)) {
                            setMode(Mode.BUY);
                        } else if (obj.equals(cbxSell)) {
                            setMode(Mode.SELL);
                        }

                        log.debug("Setting ticket to: " + currentMode);
                        view.getCurrentStrategy().switchMode(currentMode);
                    }
                }
            };

            cbxBuy.addItemListener(modeListener);
            cbxSell.addItemListener(modeListener);
        }

        /**
         * Styles the active side bold, larger and green, and the other side plain in the inactive
         * colour. Any mode other than SELL, such as SETUP or UNWIND, styles Buy as active. The
         * parent is revalidated because the font sizes change the preferred size.
         */
        private void setMode(Mode mode) {
            log.debug("Displaying mode: " + mode);

            Font setupFont = activeFont;
            Color setupColor = activeColor;
            Font unwindFont = inactiveFont;
            Color unwindColor = inactiveColor;
            if (mode.equals(Mode.SELL)) {
                unwindFont = activeFont;
                unwindColor = activeColor;
                setupFont = inactiveFont;
                setupColor = inactiveColor;
            }

            if (cbxBuy != null) {
                cbxBuy.setFont(setupFont);
                cbxBuy.setForeground(setupColor);
                cbxSell.setFont(unwindFont);
                cbxSell.setForeground(unwindColor);
            }

            if (getParent() != null) {
                getParent().revalidate();
            }

            currentMode = mode;
        }

        /**
         * Selecting a radio fires its item listener, which is why callers wrap this in
         * blockListeners. SETUP and UNWIND change only the styling, not which radio is selected.
         */
        public void selectMode(AbstractMultiLegTicket.Mode mode) {
            if (mode.equals(Mode.BUY)) {
                if (!cbxBuy.isSelected()) {
                    cbxBuy.setSelected(true);
                }
            } else if (mode.equals(Mode.SELL)) {
                if (!cbxSell.isSelected()) {
                    cbxSell.setSelected(true);
                }
            }

            setMode(mode);
        }

        /**
         * JPanel's constructor can call setFont through the look and feel before this class's
         * field initializers run; currentMode is still null then, so the method stops after
         * super.setFont. Otherwise restyling is deferred with invokeLater until the current event
         * finishes.
         */
        public void setFont(Font f) {
            super.setFont(f);
            log.debug("Pairs mode panel font set");

            if (currentMode == null) {
                return;
            }

            // Active text is bold and 5 points larger, inactive text plain and 1 point larger; a
            // 12-point font gives 17 and 13.
            activeFont = new Font(f.getFamily(), Font.BOLD, f.getSize() + 5);
            inactiveFont = new Font(f.getFamily(), Font.PLAIN, f.getSize() + 1);

            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    setMode(currentMode);
                }
            });
        }
    }

    public boolean isApplyDefaults() {
        return applyDefaults;
    }

    public void setApplyDefaults(boolean applyDefaults) {
        this.applyDefaults = applyDefaults;
    }
}

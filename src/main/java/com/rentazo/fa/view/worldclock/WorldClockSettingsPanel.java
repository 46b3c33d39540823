/*
 * Presents the world clock options as three stacked boxes: a style choice, analog-only checkboxes,
 * and an ordered list of exchanges. The list comes with a picker, Add, Delete and move buttons,
 * and drag-and-drop reordering. The constructor builds and names the controls, then copies a
 * WorldClockSettings into them; edits live only in the controls until applySettings writes them
 * into a settings object. Button and radio events go through actionPerformed and list selection
 * through valueChanged, and both then refresh the enabled state of the exchange buttons. cleanup
 * detaches this panel from every control it listens to.
 */
package com.rentazo.fa.view.worldclock;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class WorldClockSettingsPanel extends JPanel implements ActionListener, ListSelectionListener {
    
    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                                      IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private final Icon moveUpIcon = ViewDefaults.getMoveUpImageIcon();
    private final Icon moveDownIcon = ViewDefaults.getMoveDownImageIcon();

    // strings
    private static final String DISPLAY_STYLE_TITLE = theStringBundle.getString("WCSDP_ClockDisplayStyle"); //$NON-NLS-1$
    private static final String DISPLAY_STYLE_DIGITAL = theStringBundle.getString("WCSDP_ClockDigital"); //$NON-NLS-1$
    private static final String DISPLAY_STYLE_ANALOG = theStringBundle.getString("WCSDP_ClockAnalog"); //$NON-NLS-1$
    private static final String DISPLAY_STYLE_BOTH = theStringBundle.getString("WCSDP_ClockAnalogAndDigital"); //$NON-NLS-1$
    private static final String ANALOG_SETTINGS_TITLE = theStringBundle.getString("WCSDP_ClockAnalogSettings"); //$NON-NLS-1$
    private static final String ANALOG_DISPLAY_HOUR_NUMBERS = theStringBundle.getString("WCSDP_AnalogHourNumbers"); //$NON-NLS-1$
    private static final String ANALOG_DISPLAY_AM_PM = theStringBundle.getString("WCSDP_AnalogAMPM"); //$NON-NLS-1$
    private static final String ANALOG_DISPLAY_FLAT = theStringBundle.getString("WCSDP_AnalogFlat"); //$NON-NLS-1$
    private static final String EXCHANGE_SETTINGS_TITLE = theStringBundle.getString("WCSDP_Exchanges"); //$NON-NLS-1$
    private static final String EXCHANGE_SETTINGS_ADD = theStringBundle.getString("OEAEU_Add");
    private static final String EXCHANGE_SETTINGS_DELETE = theStringBundle.getString("OEAEU_Delete");

    // Common Controls
    private final JRadioButton digitalClock = new JRadioButton(DISPLAY_STYLE_DIGITAL);
    private final JRadioButton analogClock = new JRadioButton(DISPLAY_STYLE_ANALOG);
    private final JRadioButton bothClock = new JRadioButton(DISPLAY_STYLE_BOTH);
    private final ButtonGroup styleGroup = new ButtonGroup();
    private final JCheckBox analogDisplayHourNumbers = new JCheckBox(ANALOG_DISPLAY_HOUR_NUMBERS);
    private final JCheckBox analogDisplayAMPM = new JCheckBox(ANALOG_DISPLAY_AM_PM);
    private final JCheckBox analogDisplayFlat = new JCheckBox(ANALOG_DISPLAY_FLAT);
    /**
     * The model is a DefaultListModel, and the add, delete, move, apply and load methods all cast
     * to it.
     */
    private final JList<WorldClockExchange> exchangeList = new JList<>(new DefaultListModel<WorldClockExchange>());
    /**
     * Holds the picker's choices, which are filled once in createExchangePanel.
     */
    private final DefaultComboBoxModel<WorldClockExchange> allExchangeModel = new DefaultComboBoxModel<>();
    private final JComboBox<WorldClockExchange> allExchangeList = new JComboBox<>(allExchangeModel);
    private final JButton exchangeAddButton = new JButton(EXCHANGE_SETTINGS_ADD);
    private final JButton exchangeDeleteButton = new JButton(EXCHANGE_SETTINGS_DELETE);
    private final JButton exchangeMoveUp = new JButton(moveUpIcon);
    private final JButton exchangeMoveDown = new JButton(moveDownIcon);
    
    /**
     * The settings passed in are only read here. The panel keeps no reference to them, so edits
     * reach a settings object only through applySettings.
     */
    public WorldClockSettingsPanel(final WorldClockSettings settings) {
        initComponents();
        nameComponents();
        loadSettings(settings);
    }
    
    @Override
    public void actionPerformed(final ActionEvent e) {
        // Add and Delete are recognised by their button text, which JButton uses as the action
        // command when none is set. The two icon-only move buttons have no text, so they are
        // matched by source. Radio buttons match neither and fall through to the refresh below.
        String cmd = e.getActionCommand();
        if (EXCHANGE_SETTINGS_ADD.equalsIgnoreCase(cmd)) {
            addSelectedExchange();
        } else if (EXCHANGE_SETTINGS_DELETE.equalsIgnoreCase(cmd)) {
            deleteSelectedExchange();
        } else if (e.getSource() == exchangeMoveUp) {
            moveSelectedExchangeUp();
        } else if (e.getSource() == exchangeMoveDown) {
            moveSelectedExchangeDown();
        }
        
        // Runs after every action, so choosing analog or both enables the analog checkboxes, and
        // choosing digital disables them.
        enableAnalogPanel(analogClock.isSelected() || bothClock.isSelected());
        enableExchangeButtons();
    }
    
    @Override
    public void valueChanged(final ListSelectionEvent e) {
        // Keeps Delete and the move buttons in step with every selection change, including ones
        // made by keyboard or drag-and-drop.
        enableExchangeButtons();
    }
    
    private void addSelectedExchange() {
        // Nothing is compared with the list's current entries, so adding the same choice twice
        // lists it twice. The picker's own object is added, so the picker and the list share it.
        WorldClockExchange exchange = (WorldClockExchange)allExchangeList.getSelectedItem();
        if (exchange != null) {
            DefaultListModel<WorldClockExchange> model = (DefaultListModel<WorldClockExchange>)exchangeList.getModel();
            model.addElement(exchange);
        }
    }
    
    private void deleteSelectedExchange() {
        int selectedIndex = exchangeList.getSelectedIndex();
        DefaultListModel<WorldClockExchange> model = (DefaultListModel<WorldClockExchange>)exchangeList.getModel();
        // With no selection the index is -1, which this test rejects, so Delete then does nothing.
        if (selectedIndex >= 0 && selectedIndex < model.getSize()) {
            model.remove(selectedIndex);
            
            // Attempt to keep the same index selection -- if we are at the
            // end of the list then remove the previous index.
            if (selectedIndex < model.size()) {
                exchangeList.setSelectedIndex(selectedIndex);
            } else {
                exchangeList.setSelectedIndex(selectedIndex - 1);
            }
        }
    }
    
    private void moveSelectedExchangeUp() {
        int index = exchangeList.getSelectedIndex();
        
        DefaultListModel<WorldClockExchange> model = (DefaultListModel<WorldClockExchange>)exchangeList.getModel();
        WorldClockExchange selection = index >= 0 ? model.getElementAt(index) : null;
        int selectedIndex = index;
        // if already at top, or the list is empty, do nothing
        if (selection != null && selectedIndex > 0) {
            model.removeElementAt(selectedIndex);
            model.insertElementAt(selection, selectedIndex - 1);
            index = selectedIndex - 1;
        }
        
        // Re-selects even when nothing moved, and scrolls so the row stays in view.
        exchangeList.setSelectedIndex(index);
        exchangeList.ensureIndexIsVisible(index);
    }
    
    private void moveSelectedExchangeDown() {
        int index = exchangeList.getSelectedIndex();
        
        DefaultListModel<WorldClockExchange> model = (DefaultListModel<WorldClockExchange>)exchangeList.getModel();
        WorldClockExchange selection = index >= 0 ? model.getElementAt(index) : null;
        int selectedIndex = index;
        
        // if already at bottom, or the list is empty, do nothing
        if (selection != null && selectedIndex < model.getSize() - 1) {
            model.removeElementAt(selectedIndex);
            model.insertElementAt(selection, selectedIndex + 1);
            index = selectedIndex + 1;
        }
        
        exchangeList.setSelectedIndex(index);
        exchangeList.ensureIndexIsVisible(index);
    }
    
    private void enableExchangeButtons() {
        int selectedIndex = exchangeList.getSelectedIndex();
        int listSize = exchangeList.getModel().getSize();
        // Example with three entries: index 2 enables Delete and Up but not Down, index 0 enables
        // Delete and Down only, and no selection disables all three.
        exchangeDeleteButton.setEnabled(selectedIndex != -1);
        exchangeMoveUp.setEnabled(selectedIndex > 0);
        exchangeMoveDown.setEnabled(selectedIndex != -1 && selectedIndex < listSize - 1);
    }
    
    /**
     * The radios are checked in the order both, analog, digital. If none is selected, the style
     * falls back to digital.
     */
    public void applySettings(WorldClockSettings settings) {
        // Common Settings
        if (bothClock.isSelected()) {
            settings.setClockDisplay(WorldClockSettings.CLOCK_BOTH);
        } else if (analogClock.isSelected()) {
            settings.setClockDisplay(WorldClockSettings.CLOCK_ANALOG);
        } else {
            settings.setClockDisplay(WorldClockSettings.CLOCK_DIGITAL);
        }
        
        // The analog flags are stored from the checkbox states even while the boxes are disabled.
        settings.setDisplayHourNumbers(analogDisplayHourNumbers.isSelected());
        settings.setDisplayAMPM(analogDisplayAMPM.isSelected());
        settings.setFlatLighting(analogDisplayFlat.isSelected());
        
        DefaultListModel<WorldClockExchange> model = (DefaultListModel<WorldClockExchange>)exchangeList.getModel();
        // Replaces the settings' exchange list with the model's elements in display order.
        settings.setExchanges(model.elements());
    }
    
    /**
     * Mirrors the listeners added in createStylePanel and createExchangePanel. The checkboxes and
     * the picker never get one.
     */
    public void cleanup() {
        digitalClock.removeActionListener(this);
        analogClock.removeActionListener(this);
        bothClock.removeActionListener(this);
        exchangeList.removeListSelectionListener(this);
        exchangeAddButton.removeActionListener(this);
        exchangeDeleteButton.removeActionListener(this);
        exchangeMoveUp.removeActionListener(this);
        exchangeMoveDown.removeActionListener(this);
    }
    
    private void initComponents() {
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        
        JPanel stylePanel = createStylePanel();
        JPanel analogPanel = createAnalogPanel();
        JPanel exchangePanel = createExchangePanel();
        
        add(stylePanel);
        add(analogPanel);
        add(exchangePanel);
        
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }
    
    /**
     * These names stay fixed whatever the localized labels are.
     */
    private void nameComponents() {
        digitalClock.setName("RadioButton.Digital");
        analogClock.setName("RadioButton.Analog");
        bothClock.setName("RadioButton.Both");
        analogDisplayHourNumbers.setName("CheckBox.DisplayHours");
        analogDisplayAMPM.setName("CheckBox.DisplayAMPM");
        analogDisplayFlat.setName("CheckBox.DisplayFlat");
        exchangeList.setName("List.Exchanges");
        exchangeAddButton.setName("Button.Add");
        exchangeDeleteButton.setName("Button.Delete");
        exchangeMoveUp.setName("Button.MoveUp");
        exchangeMoveDown.setName("Button.MoveDown");
    }
    
    private JPanel createStylePanel() {
        // One column with as many rows as there are components.
        JPanel stylePanel = new JPanel(new GridLayout(0, 1));
        stylePanel.setBorder(ViewDefaults.getTitleBorder(DISPLAY_STYLE_TITLE, 0));
        
        // The group makes the three radio buttons mutually exclusive.
        styleGroup.add(digitalClock);
        styleGroup.add(analogClock);
        styleGroup.add(bothClock);
        
        stylePanel.add(digitalClock);
        stylePanel.add(analogClock);
        stylePanel.add(bothClock);
        
        digitalClock.addActionListener(this);
        analogClock.addActionListener(this);
        bothClock.addActionListener(this);
        
        return stylePanel;
    }
    
    private JPanel createAnalogPanel() {
        JPanel analogPanel = new JPanel(new GridLayout(0, 1));
        analogPanel.setBorder(ViewDefaults.getTitleBorder(ANALOG_SETTINGS_TITLE, 0));
        
        analogPanel.add(analogDisplayHourNumbers);
        analogPanel.add(analogDisplayAMPM);
        // Dont create a flat checkbox if the current style is flat
        if (!LookAndFeelUtil.isFlat()) {
            analogPanel.add(analogDisplayFlat);
        }
        
        return analogPanel;
    }
    
    private JPanel createExchangePanel() {
        JPanel exchangePanel = new JPanel(new BorderLayout());
        exchangePanel.setBorder(ViewDefaults.getTitleBorder(EXCHANGE_SETTINGS_TITLE, 0));
        
        exchangeList.addListSelectionListener(this);
        exchangeAddButton.addActionListener(this);
        exchangeDeleteButton.addActionListener(this);
        exchangeMoveUp.addActionListener(this);
        exchangeMoveDown.addActionListener(this);

        // Single selection matches the delete and move code, which act only on getSelectedIndex.
        exchangeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        exchangeList.setVisibleRowCount(10);
        // This handler and the INSERT drop mode together give reordering by drag: the drop inserts
        // a copy, then exportDone removes the original.
        exchangeList.setDragEnabled(true);
        exchangeList.setTransferHandler(new ExchangeListTransferHandler());
        exchangeList.setDropMode(DropMode.INSERT);
        
        // The picker starts with this entry, ahead of the supported exchanges.
        allExchangeModel.addElement(new WorldClockExchange(-1));
        // Initialize the list of all exchanges, so that it can be selected from
        for (ExchangeCode exchange : ExchangeCode.supportedExchangesSortedByDesc) {
            allExchangeModel.addElement(new WorldClockExchange(exchange.getExchangeCodeInt()));
        }
        
        CellConstraints cell = new CellConstraints();
        // Eleven columns: 1, 9 and 11 are 5px gaps, 3 is 0px, and 5 and 7 are 10px. Column 2 holds
        // the picker and takes all spare width, and columns 4, 6, 8 and 10 hold Add, Delete, Up
        // and Down at preferred size. The single content row is row 2, between 5px margins.
        JPanel buttonPanel = new JPanel(new FormLayout("5px, fill:default:grow, 0px, default, 10px, default, 10px, default, 5px, default, 5px", "5px, fill:default, 5px"));
        buttonPanel.add(allExchangeList, cell.xy(2, 2));
        buttonPanel.add(exchangeAddButton, cell.xy(4, 2));
        buttonPanel.add(exchangeDeleteButton, cell.xy(6, 2));
        
        buttonPanel.add(exchangeMoveUp, cell.xy(8, 2));
        buttonPanel.add(exchangeMoveDown, cell.xy(10, 2));
        
        exchangePanel.add(new JScrollPane(exchangeList), BorderLayout.CENTER);
        exchangePanel.add(buttonPanel, BorderLayout.SOUTH);
        
        return exchangePanel;
    }
    
    private void loadSettings(final WorldClockSettings settings) {
        // Common Settings
        
        // Initialize clock display: if digital and analog set to both.
        if (settings.isDigitalClock() && settings.isAnalogClock()) {
            bothClock.setSelected(true);
        } else if (settings.isAnalogClock()) {
            analogClock.setSelected(true);
        } else {
            digitalClock.setSelected(true);
        }
        // isAnalogClock is true for analog and for both, the same rule actionPerformed applies to
        // the radios.
        enableAnalogPanel(settings.isAnalogClock());
        analogDisplayHourNumbers.setSelected(settings.isDisplayHourNumbers());
        analogDisplayAMPM.setSelected(settings.isDisplayAMPM());
        analogDisplayFlat.setSelected(settings.isFlatLighting());
        
        // Appends each entry in order. The objects are shared with the settings' own list.
        DefaultListModel<WorldClockExchange> model = (DefaultListModel<WorldClockExchange>)exchangeList.getModel();
        for (WorldClockExchange exchange : settings.getExchanges()) {
            model.addElement(exchange);
        }
    }
    
    private void enableAnalogPanel(boolean enabled) {
        analogDisplayHourNumbers.setEnabled(enabled);
        analogDisplayAMPM.setEnabled(enabled);
        analogDisplayFlat.setEnabled(enabled);
    }
    
    /**
     * Lets rows of exchangeList be dragged to a new place in the same list.
     */
    private class ExchangeListTransferHandler extends TransferHandler {
        // Hack in order for drop on move functionality. When an item is dropped
        // it is added either before or after it's currently selected position.
        // Remove the item when export done.
        private WorldClockExchange selectedExchange = null;
        
        /**
         * We only support dropping ClockExchanges
         */
        @Override
        public boolean canImport(TransferSupport transferSupport) {
            // Accepts only transfers offering WorldClockExchange's own flavor.
            if (!transferSupport.isDataFlavorSupported(WorldClockExchange.CLOCK_EXCHANGE_FLAVOR)) {
                return false;
            }
            return true;
        }
        
        @Override
        protected Transferable createTransferable(JComponent component) {
            // Remembers the dragged object so exportDone can remove it, and hands out a clone as
            // the transfer data. A component that is not a list, or a selection that is not an
            // exchange, starts no transfer.
            if (component instanceof JList) {
                JList list = (JList)component;
                Object selected = list.getSelectedValue();
                if (selected instanceof WorldClockExchange) {
                    selectedExchange = (WorldClockExchange)selected;
                    return selectedExchange.clone();
                } else {
                    return null;
                }
            }
            return null;
        }
        
        @Override
        public int getSourceActions(JComponent component) {
            // Only move is offered, so a completed drag reaches exportDone with action MOVE.
            return MOVE;
        }
        
        @Override
        public boolean importData(TransferSupport transferSupport) {
            // Only drops are handled, never paste. The method returns true only after inserting.
            if (!transferSupport.isDrop()) {
                return false;
            }
            
            if (transferSupport.getComponent() instanceof JList) {
                JList list = (JList)transferSupport.getComponent();
                DefaultListModel listModel = (DefaultListModel)list.getModel();
                
                JList.DropLocation dropLocation = (JList.DropLocation)transferSupport.getDropLocation();
                // The index is the gap the row goes into, with 0 meaning before the first row.
                int index = dropLocation.getIndex();
                boolean insert = dropLocation.isInsert();
                
                Transferable transferable = transferSupport.getTransferable();
                try {
                    WorldClockExchange transferData = (WorldClockExchange)transferable.getTransferData(WorldClockExchange.CLOCK_EXCHANGE_FLAVOR);
                    // The clone is added at the drop point before exportDone removes the original,
                    // so for a moment the list holds both.
                    if (insert) {
                        listModel.add(index, transferData);
                        return true;
                    }
                } catch (UnsupportedFlavorException ex) {
                } catch (IOException ex) {
                }
            }
            // Reached for targets that are not lists, for drops that are not inserts, or for
            // unreadable data; nothing is added in those cases.
            return false;
        }
        
        /**
         * Removes the remembered original when the export ends with a completed move. If the
         * data cannot be read back, nothing is removed.
         */
        @Override
        protected void exportDone(JComponent component, Transferable transferable, int action) {
            if (component instanceof JList) {
                JList list = (JList)component;
                DefaultListModel listModel = (DefaultListModel)list.getModel();
                
                try {
                    // The value read is not used; reading it only decides whether removal runs,
                    // since a failure jumps to the empty catch blocks.
                    WorldClockExchange transferData = (WorldClockExchange)transferable.getTransferData(WorldClockExchange.CLOCK_EXCHANGE_FLAVOR);
                    if (action == MOVE) {
                        // removeElement drops the first element, searching from the top, that
                        // equals the remembered original.
                        listModel.removeElement(selectedExchange);
                    }
                } catch (UnsupportedFlavorException ex) {
                } catch (IOException ex) {
                }
            }
        }
    }
}

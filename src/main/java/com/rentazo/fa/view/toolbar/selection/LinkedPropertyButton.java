/*
 * Implements a toolbar selection button that carries a link channel and can switch into an inline
 * text editor for entering a symbol. Link state is a raw channel value plus two flags; loadLayout
 * and saveLayout persist it, a chain icon with a channel number shows it, and the popup menu
 * changes it. setEditMode swaps the label panel for the edit panel built by getEditPanel, whose
 * listener commits the text on Enter or on focus loss. For symbol buttons the commit resolves a
 * subscribe string, may add a stored default exchange or send an asynchronous exchange list
 * request, and ends in updateItem, which sets the values, selects the button and leaves edit mode.
 */
package com.rentazo.fa.view.toolbar.selection;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolExchangeReplyListener;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.PromptTextField;
import com.rentazo.fa.view.SymbolExchangeRequestListener;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.future.spreads.FutureSpreadsSymbolPropertyButton;
import com.rentazo.fa.view.oc.FindUnderlierSDThread;
import com.rentazo.fa.view.oc.LinkedOptionSymbolPropertyButton;
import com.rentazo.fa.view.qw.QWLinkedPropertyButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class LinkedPropertyButton extends AbstractPropertyButton {
    
    /**
     * One resource handler is shared by every instance; the menu strings below are read from it
     * once, when the class loads.
     */
    protected static ResourceHandler theStringBundle =
            ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );
    protected static final String LINK_ON_STRING = theStringBundle.getString("LB_LinkMI");
    protected static final String LINK_ON_OUTBOUND_STRING = theStringBundle.getString("LB_LinkMI_Out");
    protected static final String LINK_CHANNEL_STRING = theStringBundle.getString("LB_ChannelMI");
    protected static final String LINK_ALL_STRING = theStringBundle.getString("LB_All");
    
    // the button label shows the symbol and the linked icon is displayed to the right of it
    
    public final static String BUTTON_SELECTED_LID = ".selected";
    
    /**
     * Suffixes appended to the layout id to form settings keys, so lid "b0" stores its channel
     * under "b0Linked".
     */
    private static final String LINKED_LID = "Linked";
    private static final String LINKEDON_LID = "LinkOn";
    private static final String LINKEDON_OUTBOUND_LID = "LinkOnOutbound";
    
    /**
     * Loaded once at class load at size 10 and shared by the linked label of every instance.
     */
    private static Icon linkedImage = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/gchain.svg", 10);
    
    protected JLabel linkedLabel = new JLabel(linkedImage);
    
    protected NLabel channelLabel = new NLabel();
    
    /**
     * Fixed by the constructor; when false the chain icon and channel number stay hidden whatever
     * the link state.
     */
    private boolean showLinkedIcon = false;
    
    /**
     * Raw channel value: 1 means all channels, n+1 means channel n, and 0 or less means none; it
     * starts at -1 until a layout or the menu sets it.
     */
    private int linkedValue = -1;
    private boolean linkedOn = false;
    private boolean linkedOn_Outbound = false;
    
    /**
     * Only stored and returned here; doClick compares it with the model's last cycle event.
     */
    private CycleEventManager.CycleWindowEvent cycleEvent = null;
    
    // Set true when an exchange list request has been sent for the entered symbol
    private boolean wereExchangesRequested = false;
    
    /**
     * Stays null until getEditPanel runs, which is why every use below checks for null first.
     */
    private PromptTextField editTextField;
    
    /**
     * The flag is assigned before layoutButtonPanel runs so the panel is built with the icon
     * setting already known.
     */
    public LinkedPropertyButton(final ToolBar inToolBar, final AbstractPropertyModel inModel, final boolean inShowIcon) {
        super(inToolBar, inModel);
        
        this.showLinkedIcon = inShowIcon;
        
        layoutButtonPanel();
    }
    
    public LinkedPropertyButton(ToolBar inToolBar, AbstractPropertyModel inModel) {
        this(inToolBar, inModel, false);
    }
    
    protected void setEditTextFieldText(String text) {
        if (editTextField != null) {
            editTextField.setText(text);
        }
    }
    
    protected void selectAllInEditTextField() {
        if (editTextField != null) {
            editTextField.selectAll();
        }
    }
    
    @Override
    public void setFont(Font inFont) {
        // The null checks cover any call that arrives before these fields are assigned, for
        // example one made while the superclass constructor runs.
        super.setFont(inFont);
        
        if (this.channelLabel != null) {
            this.channelLabel.setFont(inFont);
        }
        
        if (editTextField != null) {
            editTextField.setFont(inFont);
        }
    }
    
    public void loadLayout(String lid, SettingsData inSettingsData){
        super.loadLayout(lid, inSettingsData);
        
        // The channel is restored before the link flag, so setLinkedOn sees the loaded channel and
        // can promote a stored 0 to 1; the current values serve as defaults when a key is absent.
        setLinkedValue(inSettingsData.getInt(lid + LINKED_LID, getRawLinkedValue()));
        
        setLinkedOn(inSettingsData.getBoolean(lid + LINKEDON_LID,this.isLinkedOn()));
        setLinkedOn_Outbound(inSettingsData.getBoolean(lid + LINKEDON_OUTBOUND_LID, this.isLinkedOn_Outbound()));
        
    }
    
    public void saveLayout(String lid, SettingsData inSettingsData){
        super.saveLayout(lid, inSettingsData);
        // The raw value is saved, not getLinkedValue, so the chosen channel survives while linking
        // is switched off.
        inSettingsData.putInt(lid + LINKED_LID, getRawLinkedValue());
        
        inSettingsData.putBoolean(lid + LINKEDON_LID,this.isLinkedOn());
        inSettingsData.putBoolean(lid + LINKEDON_OUTBOUND_LID,this.isLinkedOn_Outbound());
    }
    
    @Override
    public void doClick() {
        
        // The first click only selects the button; a click on a button that is already selected
        // pushes its value to the model.
        if (!this.isSelected) {
            setButtonSelected(true);
        } else {
            // now need to send out event to window
            this.getCycleEvent();
            
            CycleEventManager.CycleWindowEvent thisEvent = this.getCycleEvent();
            CycleEventManager.CycleWindowEvent modelLastEvent = null;
            
            if (this.model instanceof ViewPropertyModel) {
                modelLastEvent = ((ViewPropertyModel)this.model).getLastCycleEvent();
            }
            
            // An update is forced unless both events exist. When both exist it is forced only if
            // they are different objects and this event's symbol is non-null and differs ignoring
            // case, so "ABC" against a last event of "abc" gives false.
            boolean forceUpdate = true;
            
            if (thisEvent != null && modelLastEvent != null) {
                forceUpdate = (thisEvent != modelLastEvent) && (thisEvent.symbol() != null && !thisEvent.symbol().equalsIgnoreCase(modelLastEvent.symbol()));
            }
            
            this.model.setButton(this, forceUpdate);
            this.toolBar.setSelectedButton(this, false);
        }
    }
    
    @Override
    public void setEditText(String text) {
        // The text change runs through InvokeLater's invoke rather than inline.
        new InvokeLater() {
            @Override
            public void run() {
                if (editTextField != null) {
                    //this code forces caret postion to the end of the text
                    editTextField.setText(text);
                    // Setting the caret and then moving it to the same end position leaves no
                    // selection, with the caret after the last character.
                    Document doc = editTextField.getDocument();
                    editTextField.setCaretPosition(doc.getLength());
                    editTextField.moveCaretPosition(doc.getLength());
                }
            }
        }.invoke();
    }
    
    public void setEditMode(boolean inEditMode) {
        setEditMode(inEditMode, true);
    }
    
    /**
     * The panels are swapped only when the mode actually changes, so repeated calls with the same
     * value do nothing; the method returns true in every case.
     */
    public boolean setEditMode(boolean inEditMode, final boolean selectAll) {
        if (this.isEditMode != inEditMode) {
            if (inEditMode) {
                this.button.remove(this.buttonPanel);
                this.button.add(this.editPanel, BorderLayout.CENTER);
            
                // The parent is invalidated and validated so the swapped panel is laid out and
                // shown at once.
                this.getParent().invalidate();
                this.getParent().validate();
                // select all when first entered
                SwingUtilities.invokeLater(new Runnable(){
                    @Override
                    public void run() {
                        if(editTextField != null){
                            editTextField.requestFocusInWindow();
                            if (selectAll) {
                                editTextField.selectAll();
                            }
                        }
                    }
                });
            } else {
                this.button.remove(this.editPanel);
                this.button.add(this.buttonPanel, BorderLayout.CENTER);
            
                this.getParent().invalidate();
                this.getParent().validate();
            }
            
            this.isEditMode = inEditMode; 
        }
        
        return true;
    }
    
    public void setCaretToEnd() {
        //need to put the caret to the end here
        if (this.isEditMode && editTextField != null) {
            //this code forces caret postion to the end of the text
            Document doc = editTextField.getDocument();
            editTextField.setCaretPosition(doc.getLength());
            editTextField.moveCaretPosition(doc.getLength());
        }
    }
    
    @Override
    public void setText(String text) {
        // While editing, the field is left alone so text the user is typing is not overwritten.
        if (!this.isEditMode && editTextField != null ) {
            editTextField.setText(text);
        }
        
        // the button label is limited to 64 characters
        if (text.length() > 64) {
            // This matches the edit field's 64-character limit; a 70-character text shows only its
            // first 64.
            text = text.substring(0, 64);
        }
        
        super.setText(text);
    }
    
    @Override
    public boolean requestEditFocus() {
        // Returns whether the button is in edit mode; focus is only requested when it is and the
        // field exists.
        if (isEditMode && editTextField != null) {
            editTextField.requestFocusInWindow();
        }
        
        return isEditMode;
    }
    
    public void setLinkedValue(int inButtonLinked) {
        this.linkedValue = inButtonLinked;
        // Every change to the link state refreshes the icon so the display always follows the
        // value.
        updateLinkedIcon();
    }
    
    public void setLinkedOn(boolean inLinkedOn) {
        this.linkedOn = inLinkedOn;
        // Turning linking on with no channel (raw 0 or -1) falls back to 1, all channels, so a
        // button just linked by the menu from the initial -1 ends up on all.
        if (linkedOn && getLinkedValue() == 0) {
            setLinkedValue(1);
        }
        
        updateLinkedIcon();
    }
    
    public void setLinkedOn_Outbound(boolean inLinkedOnOutBound) {
        this.linkedOn_Outbound = inLinkedOnOutBound;
    }
    
    public boolean isLinkedOn_Outbound() {
        // QWLinkedPropertyButton instances always report outbound linking, whatever the stored
        // flag; their menu also omits the plain link item.
        if (!(this instanceof QWLinkedPropertyButton))
        {
            return linkedOn_Outbound; 
        }
        else
        {
            return true;                
        }
    }
    
    public boolean isLinkedOn() {
        return this.linkedOn;
    }
    
    private void updateLinkedIcon() {
        
        final int channel = getLinkedValue();
        
        // The icon shows only when the constructor allowed it, linking is on and a channel is set.
        final boolean show = showLinkedIcon && linkedOn && channel != 0;
        
        if (!show) {
            linkedLabel.setVisible(false);
            channelLabel.setVisible(false);
            channelLabel.setText(null);
        } else {
            // Channel 1 means all channels and shows the chain alone; raw 6 shows "5", undoing the
            // plus-one encoding.
            if (channel == 1) {
                channelLabel.setText(null);
            } else {
                channelLabel.setText(Integer.toString(channel-1));
            }
            linkedLabel.setVisible(true);
            channelLabel.setVisible(true);
        }
        
    }
    
    /**
     * return the value of the linked flag.
     * If the linkedOn value is false, 0 will be returned indicating no channel linked.
     */
    public int getLinkedValue() {
        // A raw value of 0 or less also yields 0, so callers can treat 0 as not linked.
        if (this.linkedOn && linkedValue >= 0) {
            return linkedValue;
        } else {
            return 0;
        }
    }
    
    public boolean recieveLinkEvents() {
        // Always true in this class.
        return true;
    }

    /**
     * return the raw value of the linked flag, regardless of the value of the linked on flag.
     */
    public int getRawLinkedValue() {
        return linkedValue;
    }
    
    public void setCycleEvent(CycleEventManager.CycleWindowEvent inCycleEvent)
    {
        this.cycleEvent = inCycleEvent;
    }
    
    public CycleEventManager.CycleWindowEvent getCycleEvent()
    {
        return this.cycleEvent;
    }
    
    public void layoutButtonPanel() {
        
        // The channel label is made two points smaller and given tight spacing so the number sits
        // against the chain icon.
        this.linkedLabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        this.channelLabel.setFontSizeAdjust(-2);
        this.channelLabel.setIconTextGap(0);
        this.channelLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
        
        // Three columns: the symbol label takes any spare width, then the chain icon, then the
        // channel number, all vertically centred.
        JPanel innerPanel = new JPanel(new FormLayout("fill:default:grow, default, default","center:default:grow"));
        innerPanel.add(this.buttonLabel, "1, 1");
        innerPanel.add(this.linkedLabel, "2, 1");
        innerPanel.add(this.channelLabel, "3, 1");
        innerPanel.setOpaque(false);
        
        this.buttonPanel.add(innerPanel, BorderLayout.CENTER);
        this.revalidate();
    }
    
    @Override
    protected JPanel getEditPanel() {
        JPanel editPanel = new JPanel();
        editPanel.setLayout(new BorderLayout());

        // The field width follows the prompt: a 20-character prompt gives 18 columns, a
        // 5-character prompt gives 4, which is raised to the minimum of 8.
        String prompt = toolBar.getButtonFactory().getPrompt();
        
        // selectAll is overridden to put the mark at the end and move the caret to 0, so the whole
        // text is selected with the caret at the start; a bad position is ignored.
        editTextField = new PromptTextField(Math.max(8, prompt.length() * 90 / 100), prompt) {
            @Override
            public void selectAll() {
                try {
                    Document doc = getDocument();
                    if (doc != null) {
                        this.setCaretPosition(doc.getLength());
                        this.moveCaretPosition(0);
                    }
                } catch (IllegalArgumentException e1) {}
                
            }
        };
        
        // Same 64-character limit that setText applies to the label.
        editTextField.setMaxChars(64);
        editPanel.add(editTextField, BorderLayout.CENTER);

        editTextField.setBorder(BorderFactory.createEmptyBorder());
        
        // The key map names the action and the action map holds it, so a press of Escape runs it.
        editTextField.getInputMap().put(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0), "cancelEdit");
        // Escape discards the edit by restoring both the field and the button text from the
        // current label, hides a toolbar that is shown although not wanted, and leaves edit mode.
        editTextField.getActionMap().put("cancelEdit",
                new AbstractAction() {
            @Override
            public void actionPerformed(
                    ActionEvent e) {
                setEditTextFieldText(buttonLabel.getText());
                setText(buttonLabel.getText());
                //else needs to be was want toolbar GOES AWAY!
                if ( !toolBar.isWantToolBarVisible() && toolBar.isVisible()) {
                    toolBar.getParentView().toggleToolBar(e.getSource());
                }
   
                setEditMode(false);
            }
        });
        
        // The listener always clears "DisText"; symbol buttons also register "SymbolText" so both
        // are cleared when a commit finds no subscribe string.
        editListener = new EditFieldClearEditListener("DisText", editTextField);
        if (this instanceof com.rentazo.fa.view.toolbar.selection.LinkedSymbolPropertyButton) {
            (editListener).addKey("SymbolText");
        }
        // One listener handles both Enter (commit by leaving edit mode) and focus changes.
        editTextField.addActionListener(editListener);
        editTextField.addFocusListener(editListener);
        
        return editPanel;
    }
    
    @Override
    protected JPopupMenu buildPopupMenu(JPopupMenu inMenu) {
        // Without a menu a new one is made; with a supplied menu a separator divides its items
        // from the link items added here.
        if (inMenu == null) {
            inMenu = new JPopupMenu();
        } else {
            inMenu.addSeparator();
        }
        ButtonGroup bg = new ButtonGroup();
        final JCheckBoxMenuItem linkOn = new JCheckBoxMenuItem(LINK_ON_STRING);
        final JCheckBoxMenuItem linkOn_OutBound = new JCheckBoxMenuItem(LINK_ON_OUTBOUND_STRING);
        
        // Checking the plain link item turns linking on and outbound off. Unchecking it turns
        // linking off and sets the outbound flag, and either way the outbound item is unchecked.
        linkOn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setLinkedOn(linkOn.isSelected());
                setLinkedOn_Outbound(!linkOn.isSelected());
                linkOn_OutBound.setSelected(false);
            }
        });
        
        // The outbound item sets both flags to its own state, and unchecks the plain link item
        // when it becomes checked.
        linkOn_OutBound.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setLinkedOn(linkOn_OutBound.isSelected());
                setLinkedOn_Outbound(linkOn_OutBound.isSelected());
                if (linkOn_OutBound.isSelected()) {
                    linkOn.setSelected(false);
                }
            }
        });
        
        if (!(this instanceof QWLinkedPropertyButton))
        {
            inMenu.add(linkOn);
        }
        
        inMenu.add(linkOn_OutBound);
        
        // Items are checked only when linking is on with a channel above 0; outbound takes
        // precedence when both flags are set.
        if(getLinkedValue() != 0) {
            if ( isLinkedOn() && this.isLinkedOn_Outbound()) {
                linkOn_OutBound.setSelected(true);
            }
            else  if ( isLinkedOn()) {
                linkOn.setSelected(true);
            }
        }
        
        JMenu channelMI = new JMenu(LINK_CHANNEL_STRING);
        inMenu.add(channelMI);
        ChannelAction channelAction = new ChannelAction();
        ButtonGroup channelGroup = new ButtonGroup();
        
        // Builds 21 items: "All" for i 0 and channel numbers 1 to 20. Item i is selected when the
        // raw value is i+1, and "All" is also selected for a raw value of 0 or less.
        for (int i = 0; i <= 20; i++) {
            JRadioButtonMenuItem channelGroupMI;
            if (i == 0) {
                channelGroupMI = new JRadioButtonMenuItem(LINK_ALL_STRING);
            } else {
                channelGroupMI = new JRadioButtonMenuItem(Integer.toString(i));
            }
            channelGroupMI.addActionListener(channelAction);
            channelGroupMI.setSelected(i+1 == getRawLinkedValue() || (i == 0 && getRawLinkedValue() <= 0));
            channelGroup.add(channelGroupMI);
            channelMI.add(channelGroupMI);
        }
        
        return inMenu;
    }
    
    @Override
    public PropertyButtonEditListener getEditListener() {
        // Null until getEditPanel has built the edit field.
        return editListener;
    }


    @Override
    public String toString() {
        // Prefixes the button text with a short tag ahead of the superclass description.
        return "LPB: " + getText() + " :: " + super.toString();
    }
    
    /**
     * Allow for a hook to complete an specialized processing that must occur upon the execution of the logic in the accompanying
     * edit listener focusLost() method.
     * @param symbolStr The display symbol, or the entered text if there is none.
     */
    public void doPostFocusLost(String symbolStr) {
    }
    
    /**
     * Called from focusGained only when the edit text matches the display symbol ignoring case;
     * empty here for subclasses to override.
     */
    public void doPostFocusGained() {
    }
    
    /**
     * Commits the edit text and, for symbol buttons, resolves it to a subscribe string. It also
     * takes the reply to an exchange list request through updateItem, which is why it implements
     * the reply listener interface.
     */
    private class EditFieldClearEditListener implements ActionListener, FocusListener, SymbolExchangeReplyListener, PropertyButtonEditListener {
        /**
         * The value key compared with the edit text when deciding whether anything changed.
         */
        private final String key;
        /**
         * Every key cleared when a commit produces no subscribe string; addKey keeps it free of
         * duplicates.
         */
        private final ArrayList<String> keys = new ArrayList<String>();
        private final JTextComponent comp;
        /**
         * Symbology of the last committed input, used to avoid sending the same exchange request
         * twice in a row.
         */
        private SymbologyInfo lastSymbologyInfo = null;
        
        protected EditFieldClearEditListener(String key, JTextComponent targ) {
            this.key = key;
            keys.add(key);
            comp = targ;
        }
        
        public void addKey(String k) {
            if (!keys.contains(k)) {
                keys.add(k);
            }
        }
        
        public void removeKey(String key) {
            keys.remove(key);
        }
        
        public void actionPerformed(ActionEvent e) {
            //WE do NOT allow select on enter
            setEditMode(false);
        }
        
        public void focusGained(FocusEvent event) {
            Object oSymbol = getValue("DisSymbolText");
            Object oDisText = getValue("DisText");
            
            String symbol = (oSymbol != null) ? oSymbol.toString() : null;
            String disText = (oDisText != null) ? oDisText.toString() : null;
            
            //Here we are checking if there is a name for a symbol and the current text displayed
            //by the button is NOT the symbol, but the NAME of the symbol. If so, we change the
            // edit text to the symbol. This happens when selecting an item from the watch list that is
            // not a saved list such as a DBList that has a portfolio, etc.
            if (!Util.isEmpty(symbol) && !Util.isEmpty(disText)
            && !comp.getText().equalsIgnoreCase(symbol) && comp.getText().equalsIgnoreCase(disText)) {
                comp.setText(symbol);
            }
            
            //Do not change comps text here, as it can be used to grab a passed in reference. For example when a button is
            //in edit mode and user pastes in a news article, the symbol in the edit portion is the base that is used to
            // resolve derived symbols such as a future option.
            String s = comp.getText();
            
            // The hook runs only when the field holds the symbol, whether it did already or the
            // swap above put it there.
            if(s.equalsIgnoreCase(symbol)) {
                doPostFocusGained();
            }
        }
        
        public void focusLost(FocusEvent event) {
            // Focus loss always commits with a forced update and the current selection state.
            doCommitEdit(true, isSelected());
            // Clearing the last symbology makes the next commit count as changed, so the exchange
            // list can be requested again.
            lastSymbologyInfo = null;
            
            // While an exchange request is pending the hook is skipped, since the symbol is not
            // resolved yet.
            if ( !wereExchangesRequested)
            {
                Object oSymbolText = getValue("DisSymbolText");
                String s = (oSymbolText != null && !oSymbolText.toString().isEmpty()) ? oSymbolText.toString() : comp.getText();
                doPostFocusLost(s);
            }
        }
        
        @Override
        public void doCommitEdit(boolean forceUpdate, final boolean buttonSelected) {
            final String text = comp.getText();
            // Reset on each commit; it becomes true only if this commit sends an exchange request.
            wereExchangesRequested = false;
            
            Object cur = getValue(key);
            // With no current value any text counts as a change; otherwise the comparison ignores
            // case.
            boolean different = (cur == null);
            
            if (cur != null) {
                different = (text.compareToIgnoreCase(cur.toString()) != 0);
                //if the buttons displayText is updated we want to see
                // there is a symbol change as well
                if (different && "DisText".equalsIgnoreCase(key)) {
                    Object displaySymbolText = getValue("DisSymbolText");
                    // Text that matches the display symbol is not a change, because focusGained
                    // may have put the symbol in place of the name.
                    if (displaySymbolText != null && text.compareToIgnoreCase(displaySymbolText.toString()) == 0) {
                        different = false;
                    }
                }
            }
            
            if (different) {
                // On a change the old values are cleared and the model is told before the new text
                // is resolved.
                clear();
                
                if (model != null) {
                    model.setButton(LinkedPropertyButton.this, true);
                }
                
                if (text != null && !text.isEmpty()) {
                    final boolean setButton = forceUpdate;
                    final boolean setDiff = different;
                    
                    if (LinkedPropertyButton.this instanceof LinkedSymbolPropertyButton) {
                        // Only symbol buttons resolve the text through the portfolio; other
                        // buttons store it as display text.
                        String subscribeString =  UserData.getMasterUser().getPortfolio().getSubscribeString(text);
                        final SymbologyInfo inputSymbologyInfo = new SymbologyInfo(subscribeString);

                        // An empty subscribe string leads to no update; only lastSymbologyInfo is
                        // recorded below.
                        if (subscribeString != null && subscribeString.length()> 0) {
                            final String fullSymbol = inputSymbologyInfo.getExchangeCode();
                            // carries setButton, different and buttonSelected through to updateItem,
                            // which may be called asynchronously after the exchange request
                            Object tryHere = new PassThruParams(setButton, setDiff, buttonSelected);
                            
                            // If no exchange entered and the button is a LinkedSymbolPropertyButton, then see if we have a
                            // pew to pick from. This is Non-futures. If they do select from the pew list then subscribe string
                            // in MUST contain a @exch.
                            
                            if ("".equals(inputSymbologyInfo.getExchangeCode()) && LinkedPropertyButton.this instanceof LinkedSymbolPropertyButton) {
                                // A non-zero numeric exchange code goes straight to updateItem;
                                // code 0 runs the default exchange and exchange list checks.
                                int exchCode = 0;
                                
                                if (fullSymbol != null && fullSymbol.trim().length() > 0) {
                                    exchCode = NumberFormatUtil.getInt(fullSymbol);
                                }
                                
                                if (exchCode == 0)  {
                                    int count;
                                    int i;
                                    boolean foundDefaultExchange = false;
                                    
                                    boolean symbolConflictEnabled = false;
                                    wereExchangesRequested = false;
                                    // Symbol conflict settings come from settings collection 0: a
                                    // feature flag plus a list of stored default exchanges.
                                    SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
                                    SettingsData symbolConflictSettings = settingsCollection.get("SYMBOL_CONFLICTS_SETTINGS");
                                    if(symbolConflictSettings != null) {
                                        symbolConflictEnabled = symbolConflictSettings.getBoolean("FeatureEnabled", false);
                                    }
                                    SettingsData symbolConflictData = settingsCollection.get("SYMBOL_CONFLICTS_DATA");
                                    //Check to see if a default exhcange has been established by the user via the exchange control
                                    if(symbolConflictEnabled && symbolConflictData != null ) {
                                        // Each entry is "symbol,exchange", so "ABC,7" yields "ABC"
                                        // and "7"; a display string matching "ABC" gets exchange 7
                                        // added to the subscribe string and ends the search.
                                        count = symbolConflictData.getInt("SymbolCount", 0);
                                        
                                        for (i = 0; i < count; i++) {
                                            String symExch = symbolConflictData.get("Symbol_" + i, "");
                                            int idx = symExch.indexOf(',');
                                            String sym = symExch.substring(0, idx);
                                            String exch;
                                            
                                            if (inputSymbologyInfo.getDisplayString().equals(sym)) {
                                                exch = symExch.substring(idx + 1);
                                                subscribeString = SymbologyInfo.addExchangeToPipedSymbolString(subscribeString, exch);
                                                foundDefaultExchange = true;  //default exch was found so avoid the pew request logic below
                                                break;
                                            }
                                        }
                                    }
                                    
                                    // True when this input differs from the last committed one, so
                                    // committing the same text twice sends only one request.
                                    boolean symbologyInfoChanged = false;
                                    
                                    if (!inputSymbologyInfo.equals(lastSymbologyInfo)) {
                                        symbologyInfoChanged = true;
                                    }
                                    
                                    // The request needs all of: the dontCheckMultipleExchanges
                                    // system property not set, no exchange code, not an option, no
                                    // stored default, a changed input, and the feature enabled.
                                    if (!java.lang.Boolean.getBoolean("dontCheckMultipleExchanges")
                                            && (inputSymbologyInfo.getExchangeCode() == null || inputSymbologyInfo.getExchangeCode().length() <= 0)
                                            && !inputSymbologyInfo.isOption()
                                            && foundDefaultExchange==false      //see foundDefaultExchange comment above
                                            && symbologyInfoChanged && symbolConflictEnabled) {
                                        //ONLY if exch not selected
                                        
                                        
                                        UserData.getMasterUser().getCurrentServerConnection().sendSymbolExchangeListRequest(inputSymbologyInfo.getSubscribedString(),
                                                new SymbolExchangeRequestListener(LinkedPropertyButton.this, exchCode, inputSymbologyInfo, tryHere, this));
                                        
                                        //set flag for focuslost() method above
                                        wereExchangesRequested = true;
                                    }
                                    else {  //"setButton" is conveyed via a wrapper object since the exchange request is asynchronous
                                        // Without a request the item is updated at once, using the
                                        // subscribe string with any default exchange added.
                                        updateItem(subscribeString, tryHere);
                                    }
                                    
                                }
                                // If we had an exchange entered then update the symbol
                                else {
                                    updateItem(subscribeString, tryHere);
                                }
                            }
                            else {    //for derivatives, and exch symbols
                                updateItem(subscribeString, tryHere);
                            }
                        }
                        
                        // Recorded even when no update ran, so the next commit can tell whether
                        // the input changed.
                        lastSymbologyInfo = inputSymbologyInfo;
                        if(LinkedPropertyButton.this instanceof FutureSpreadsSymbolPropertyButton){
                            ((com.rentazo.fa.view.future.spreads.FutureSpreadsSymbolPropertyButton)LinkedPropertyButton.this).setSymbolChangeByUser(true);
                        }
                    }
                    else {
                        // A non-symbol button simply stores the text; the method stays in edit
                        // mode unless the text was unchanged.
                        setValue("DisText", text);
                    }
                } else { //if the text is empty
                    // Clearing the text leaves edit mode after the values were cleared above.
                    setEditMode(false);
                }
            }
            
            if (!different) {   //Needed if user has button selected and hit enter
                // An unchanged edit, such as Enter on an already selected button, just leaves edit
                // mode.
                setEditMode(false);
            }
        }

        /**
         * Carries the commit flags through the asynchronous exchange request so updateItem sees
         * the same values whether called now or from the reply.
         */
        private class PassThruParams {
            private final boolean setButton;
            private final boolean different;
            private final boolean buttonSelected;

            PassThruParams(final boolean setButton, final boolean different, final boolean buttonSelected) {
                this.setButton = setButton;
                this.different = different;
                this.buttonSelected = buttonSelected;
            }
        }

        /**
         * Updates the symbol fields, button label, and display text.
         * 
         * @param subscribeString Subscribe format string containing at a minimum the
         *                     symbol; possibly expiration, put/call, strike price, and
         *                     symbol-exchange.
         */
        public boolean updateItem(String subscribeString, final Object passThruParams) {
            // The argument must be a PassThruParams; any other object would fail this cast.
            final boolean setButton = ((PassThruParams)passThruParams).setButton;
            final boolean different = ((PassThruParams)passThruParams).different;
            final boolean buttonSelected = ((PassThruParams)passThruParams).buttonSelected;

            boolean hasSymbolString = false;

            final SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeString);

            // With a subscribe string both the display and subscribed forms are stored; with none,
            // every key in the list is cleared.
            if (subscribeString != null && !subscribeString.isEmpty()) {
                setValue("DisText", symbologyInfo.getDisplayString());
                setValue("SymbolText", symbologyInfo.getSubscribedString());
            hasSymbolString = true;
            }
            else
            {
                for (String  key : keys) {
                    setValue(key, null);
                }
            }

            // A forced update selects the button if needed and pushes it to the model and the
            // toolbar.
            if (setButton) {
                if (!isSelected()) {
                    setButtonSelected(true);
                }
                
                model.setButton(LinkedPropertyButton.this, true);
                toolBar.setSelectedButton(LinkedPropertyButton.this, true);
            }
            
            //this code assumes  that the button was forced in edit mode ,by the NEVER Hide feature
            // and so needs to Hide the Toolbar
            if (!toolBar.isWantToolBarVisible() && toolBar.isVisible()) {
                // Hides a toolbar that is shown although not wanted, as the Escape action does.
                toolBar.getParentView().toggleToolBar(this);
            }
            
            setEditMode(false);

            // Follow-up work runs only when a symbol was stored: an underlier lookup thread for
            // option buttons the user did not select, and resolve listening for futures spread
            // buttons.
            if (hasSymbolString)
            {
                //Use a thread to find the underlier, but only if the option button was not directly
                //selected by the user
                if ((!buttonSelected) && (LinkedPropertyButton.this instanceof LinkedOptionSymbolPropertyButton))
                {
                    (
                        new FindUnderlierSDThread
                        (
                            subscribeString, (LinkedOptionSymbolPropertyButton)LinkedPropertyButton.this
                        )
                    ).start();
                }

                if(LinkedPropertyButton.this instanceof com.rentazo.fa.view.future.spreads.FutureSpreadsSymbolPropertyButton) {
                    ((com.rentazo.fa.view.future.spreads.FutureSpreadsSymbolPropertyButton)LinkedPropertyButton.this).listenForSymbolResolve(subscribeString);
                }
            }

            // Always returns true.
            return true;
        }
    }
    
    /**
     * Set by getEditPanel and shared by the Escape action, the edit field and getEditListener.
     */
    private EditFieldClearEditListener editListener;
    
    /**
     * Each channel item uses its text as the action command: "All" sets raw value 1, and "3"
     * parses to channel 3 and stores 4; text that does not parse is ignored.
     */
    private class ChannelAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            
            String cmd = e.getActionCommand();
            
            if (LINK_ALL_STRING.equalsIgnoreCase(cmd)) {
                setLinkedValue(1);
            } else if (cmd != null) {
                try {
                    int channelValue = Integer.parseInt(cmd);
                    setLinkedValue(channelValue + 1);
                    
                } catch (NumberFormatException e1) {
                }
            }
        }
    }
}

/*
 * Lets the user pick a link value for a toolbar control from two widgets: a toggle button that
 * turns linking off while selected, and a combo box offering "All" plus the numbers 1 to 20. The
 * reported value is 0 while the button is selected, otherwise the combo index plus one, so "All"
 * gives 1 and item "n" gives n+1. Button clicks and combo choices both go through actionPerformed,
 * which updates the combo's enabled state and pushes the value to the registered
 * LinkButtonChangedListener objects. The class is itself such a listener, so buttons can be
 * chained to mirror one another. Layout settings store the toggle state and the raw combo value
 * separately.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/*

   this class is a combined button and JComboBox

 */
public class LinkButton extends JPanel implements ActionListener, LinkButtonChangedListener {

    /**
     * Reported while the toggle button is selected; ALL_LINKED_ID (1) is the value of the combo's
     * first item, "All".
     */
    public static final int NOT_LINKED_ID = 0;
    public static final int ALL_LINKED_ID = 1;

    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static final String ALL_STRING = theStringBundle.getString("LB_All");
    protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.NewsBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static ResourceHandler iresourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ImageBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Prefix for image-bundle keys: addComponents looks up "linkImage", "linkTooltip" and
     * "linkSelected".
     */
    protected static String LINK_NAME = "link";
    /**
     * Highest numbered combo choice; with "All" the combo holds 21 items, so link values run from
     * 1 to 21.
     */
    public static final int MAX_NUM_LINKED = 20;
    protected JComboBox linkOptionCB;
    protected NeboToggleButton button;
    /**
     * Copy-on-write iteration works on a snapshot, so a listener may add or remove listeners
     * during notifyListeners.
     */
    protected CopyOnWriteArrayList<LinkButtonChangedListener> listeners = new CopyOnWriteArrayList<LinkButtonChangedListener>();
    private boolean internalDisabled = false;

    public LinkButton(Object linkedComponent) {
        addComponents();
    }

    public boolean isInternalDisabled() {
        return internalDisabled;
    }

    public void setInternalDisabled(boolean internalDisabled) {
        this.internalDisabled = internalDisabled;
    }

    /**
     * Derives three distinct names from one base, e.g. "x" becomes "x.panel", "x.button" and
     * "x.combobox".
     */
    @Override
    public void setName(String name) {
        super.setName(name + ".panel");
        button.setName(name + ".button");
        linkOptionCB.setName(name + ".combobox");
    }

    protected void addComponents() {
        setOpaque(false);
        JPanel mainPanel = new JPanel();
        mainPanel.setOpaque(false);

        BoxLayout boxLayout = new BoxLayout(mainPanel, BoxLayout.X_AXIS);
        mainPanel.setLayout(boxLayout);

        URL url = iresourceHandler.getResource(LINK_NAME + "Image");
        String tipText = iresourceHandler.getResourceString(LINK_NAME + "Tooltip");

        // The normal and selected icons are both loaded at the toolbar icon height.
        int buttonHeight = LAFSettings.getToolBarIconHeight();
        Icon imageIcon = ImageUtil.loadImageIcon(url, buttonHeight);
        button = new NeboToggleButton(imageIcon);
        button.addActionListener(this);
        button.setToolTipText(tipText);
        button.setFocusPainted(true);

        url = iresourceHandler.getResource(LINK_NAME + "Selected");
        button.setSelectedIcon(ImageUtil.loadImageIcon(url, buttonHeight));
        button.setRolloverEnabled(true);
        button.setRequestFocusEnabled(false);
        mainPanel.add(button);

        mainPanel.add(createLinkedComboBox());

        setLayout(new BorderLayout());
        add(mainPanel);
    }

    public JComboBox createLinkedComboBox() {
        linkOptionCB = new JComboBox();
        linkOptionCB.setMaximumRowCount(16);
        // The prototype sizes the combo from the "All" text plus two spaces instead of measuring
        // each item; at most 16 rows show, so the 21 items scroll.
        linkOptionCB.setPrototypeDisplayValue(ALL_STRING + "  ");
        linkOptionCB.addItem(ALL_STRING);
        for (int i = 1; i <= MAX_NUM_LINKED; i++) {
            linkOptionCB.addItem(Integer.toString(i));
        }
        linkOptionCB.addActionListener(this);
        return linkOptionCB;
    }

    /**
     * @param linked 0 to unlink, otherwise the link value (combo box index plus one)
     */
    public void setLinked(int linked) {
        // Zero selects the toggle button, meaning unlinked; any other value clears it and selects
        // combo index value minus one, e.g. 3 selects index 2, the item "2".
        if (linked == 0) {
            button.setSelected(true);
        } else {
            button.setSelected(false);
            linkOptionCB.setSelectedIndex(linked - 1); //combobox index is one below the link value
        }
        // Listeners hear the value as passed, even when it equals the current one; values below 0
        // or above 21 make setSelectedIndex throw IllegalArgumentException.
        adjustEnabling();
        notifyListeners(linked);
    }

    public boolean isLinked() {
        return !button.isSelected();
    }

    public boolean isSelected() {
        return button.isSelected();
    }

    public void setSelected(boolean isSelected) {
        button.setSelected(isSelected);
        adjustEnabling();
    }

    /**
     * Only the toggle button gets this listener, so combo box choices do not reach it.
     */
    public void addActionListener(ActionListener listener) {
        button.addActionListener(listener);
    }

    public NeboToggleButton getButton() {
        return button;
    }

    /**
     * Example: item "5" at index 5 gives 6, "All" gives 1, and a selected button overrides either
     * with NOT_LINKED_ID.
     */
    public int getLinkedValue() {
        int linkedValue = linkOptionCB.getSelectedIndex() + 1;
        if (button.isSelected()) {
            linkedValue = NOT_LINKED_ID;
        }
        return linkedValue;
    }

    /**
     * Ignores the toggle state, so the chosen number is kept while unlinked; a raw value of 0
     * means index -1, which clears the selection.
     */
    public void setRawLinkedValue(int rawLinkedValue) {
        linkOptionCB.setSelectedIndex(rawLinkedValue - 1);
    }

    public int getRawLinkedValue() {
        return linkOptionCB.getSelectedIndex() + 1;
    }

    protected void adjustEnabling() {
        boolean enable = true;
        if (button.isSelected()) {
            enable = false;
        }
        linkOptionCB.setEnabled(enable);
    }

    /**
     * Listen to our button and combo box and notify the listeners of the linked value
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Both button clicks and combo choices arrive here, so the enabled state, the listeners
        // and the focus follow either control.
        adjustEnabling();
        notifyListeners(getLinkedValue());
        setInitialFocus();
    }

    /**
     * Walks up the parent chain to the nearest ToolBar and calls its setInitialFocus; outside a
     * toolbar nothing happens.
     */
    public void setInitialFocus() {
        Container parent = this.getParent();
        while (parent != null && !(parent instanceof ToolBar)) {
            parent = parent.getParent();
        }
        if (parent instanceof ToolBar) {
            ((ToolBar) parent).setInitialFocus();
        }
    }

    public JComboBox getLinkOptionCB() {
        return linkOptionCB;
    }

    /**
     * @param source the link button that changed
     * @param value  the new linked value
     */
    @Override
    public void linkButtonChanged(LinkButton source, int value) {
        // Acting only on a different value ends the echo between chained buttons: when A updates
        // B, B notifies A back, and A already shows the value, so the chain stops.
        if (value != getLinkedValue()) {
            setLinked(value);
        }
    }

    public void notifyListeners(int value) {
        Iterator<LinkButtonChangedListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            LinkButtonChangedListener listener = iterator.next();
            listener.linkButtonChanged(this, value);
        }
    }

    public void addLinkButtonChangedListener(LinkButtonChangedListener listener) {
        listeners.add(listener);
    }

    public void removeLinkButtonChangedListener(LinkButtonChangedListener listener) {
        listeners.remove(listener);
    }

    public void removeAllLinkButtonChangedListeners() {
        listeners.clear();
    }

    /**
     * The ".isLinked" key holds the button's selected state, which getLinkedValue treats as
     * unlinked; the raw combo value is saved even while unlinked.
     */
    public void saveLayout(String name, SettingsData layout) {
        boolean bValue = isSelected();
        layout.putBoolean(name + ".isLinked", bValue);

        int iValue = getRawLinkedValue();
        layout.putInt(name + ".linkedValue", iValue);
    }

    public void loadLayout(String name, SettingsData layout) {
        // A missing key gives a selected button (unlinked) and raw value ALL_LINKED_ID, the "All"
        // item; neither setter calls notifyListeners directly.
        boolean bValue = layout.getBoolean(name + ".isLinked", true);
        setSelected(bValue);

        int iValue = layout.getInt(name + ".linkedValue", ALL_LINKED_ID);
        setRawLinkedValue(iValue);
    }

}

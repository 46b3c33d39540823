/*
 * Shows a hotkey editor for extended properties, layout dialogs and order actions, with an extra
 * checkbox in a button bar below it. The global hotkey listener is switched off as soon as the
 * panel is built and stays off until save or cancel turns it back on. Save commits the edited
 * hotkeys first, and cancel does not commit them.
 */
package com.rentazo.fa.view.preferences;

import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.view.BloombergHotkeysCheckBox;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.layout.GlobalHotKeyManager;
import com.rentazo.fa.view.layout.LayoutDialog;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.properties.HotKeyPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class NavigationHotkeyPrefPanel extends PreferencePanel {

    private final JCheckBox bloombergCB = new BloombergHotkeysCheckBox();
    private HotKeyPanel hkPanel;

    public NavigationHotkeyPrefPanel() {
        super();
        // Turned off before the editor is built; only save and cancel turn it on again, so global
        // hotkeys stay inactive until one of them is called.
        GlobalHotKeyManager.activateHotKeyListener(false);
        initComponents();

        initPreferenceSearchTags();

        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    private void initComponents() {
        List<Class<?>> typeList = new ArrayList<>();
        typeList.add(ExtendedProperties.class);
        typeList.add(LayoutDialog.class);
        typeList.add(OrderAction.class);

        hkPanel = new HotKeyPanel(3, typeList, null);
        hkPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());

        JPanel buttonPanel = new LAFButtonbarPanel(new FlowLayout(FlowLayout.LEADING));
        buttonPanel.add(bloombergCB);

        setLayout(new BorderLayout());
        add(hkPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public void load() {
    }

    public boolean save() {
        // Edits are committed before the listener is turned back on.
        hkPanel.commitProperties();
        GlobalHotKeyManager.activateHotKeyListener(true);
        return true;
    }

    public void cancel() {
        GlobalHotKeyManager.activateHotKeyListener(true);
    }

    @Override
    protected void addCustomSearchTags(PreferenceSearchTags preferenceSearchTags) {
        // Each word in this string is added as a search tag, so a preference search for any of
        // them can find this panel.
        preferenceSearchTags.addSearchTagsFromLabel("Alert Click Trading Layouts Navigation Order Entry Management Targets");
    }

}

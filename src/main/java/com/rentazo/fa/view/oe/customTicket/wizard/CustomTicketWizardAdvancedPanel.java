/*
 * Collects the advanced settings of a custom ticket into a tabbed pane below a bold title, with
 * each tab holding its own wizard sub-panel. Tabbing and Labels are always tabs, and Hotkeys and
 * On Send are tabs unless the ticket is target related. loadFromCustomTicket adds or removes the
 * remaining optional tabs to match the ticket, and it records each one's presence in a flag.
 * Saving and both validation methods reach an optional sub-panel only when its flag is set, so a
 * load must come before them for those tabs to take part.
 */
package com.rentazo.fa.view.oe.customTicket.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;

import java.awt.Font;

import net.infonode.tabbedpanel.TabLayoutPolicy;

public class CustomTicketWizardAdvancedPanel extends CustomTicketWizardPanel {

    /**
     * One constraints builder, reused for both cells placed in this panel's layout.
     */
    private CellConstraints cell = new CellConstraints();
    private NLabel titleLabel = new NLabel("Advanced Settings");
    private NTabbedPane tabbedPane = new NTabbedPane();

    /**
     * The first four sub-panels are built for every ticket, and the others are built in the
     * constructor as well. The order type and expires keypad panels stay null unless the ticket is
     * a click pad ticket.
     */
    private CustomTicketWizardFocusPanel focusPanel = null;
    private CustomTicketWizardLabelsPanel labelPanel = null;
    private CustomTicketWizardHotKeyPanel hotKeyPanel = null;
    private CustomTicketWizardOnSendPanel rulesPanel = null;
    private CustomTicketWizardSizeKeypadPanel sizeKeypadPanel = null;
    private CustomTicketWizardOtherSettingsPanel otherSettingsPanel = null;
    private CustomTicketWizardNotionalValuePanel notionalValuePanel = null;
    private CustomTicketWizardCreateTargetPanel createTargetPanel = null;
    private CustomTicketWizardOrderTypeKeypadPanel orderTypeKeypadPanel2 = null;
    private CustomTicketWizardExpireKeyPadPanel expiresKeypadPanel = null;

    /**
     * Each flag is true while its sub-panel is a tab in tabbedPane. They start false, so the first
     * load adds whatever applies. They stop a second addTab of the same panel, and they limit
     * remove calls to panels that are present.
     */
    private boolean sizeKeypadPanelAdded = false;
    private boolean otherSettingsPanelAdded = false;
    private boolean notionalValuePanelAdded = false;
    private boolean createTargetPanelAdded = false;
    private boolean orderTypeKeypadPanelAdded2 = false;
    private boolean expiresKeypadPanelAdded = false;

    public CustomTicketWizardAdvancedPanel(WizardDialog parentWizard, OECustomTicket customTicket) {
        super(parentWizard, customTicket);

        titleLabel.setFontStyle(Font.BOLD, 4);

        focusPanel = new CustomTicketWizardFocusPanel(parent, customTicket);
        labelPanel = new CustomTicketWizardLabelsPanel(parent, customTicket);
        hotKeyPanel = new CustomTicketWizardHotKeyPanel(parent, customTicket);
        rulesPanel = new CustomTicketWizardOnSendPanel(parent, customTicket);

        tabbedPane.addTab("Tabbing", focusPanel);
        tabbedPane.addTab("Labels", labelPanel);
        // For target or target plugin tickets these two panels are still built and cleaned up, but
        // they get no tab and are never loaded, saved or validated.
        if (!isTargetRelatedTicket()) {
            tabbedPane.addTab("Hotkeys", hotKeyPanel);
            tabbedPane.addTab("On Send", rulesPanel);
        }

        // These panels are built here but not added; loadFromCustomTicket decides whether each
        // becomes a tab.
        sizeKeypadPanel = new CustomTicketWizardSizeKeypadPanel(parent, customTicket);
        notionalValuePanel = new CustomTicketWizardNotionalValuePanel(parent, customTicket);
        createTargetPanel = new CustomTicketWizardCreateTargetPanel(parent, customTicket);
        otherSettingsPanel = new CustomTicketWizardOtherSettingsPanel(parent, customTicket);
        if (customTicket.isClickPadTicket()) {
            orderTypeKeypadPanel2 = new CustomTicketWizardOrderTypeKeypadPanel(parent, customTicket);
            expiresKeypadPanel = new CustomTicketWizardExpireKeyPadPanel(parent, customTicket);
        }

        // Five-pixel margins around a title row and a growing row that the tabbed pane fills.
        setLayout(new FormLayout("5px, fill:default:grow, 5px",
                "3dlu, default, 5dlu, fill:default:grow, 5px"));
        add(titleLabel, cell.xy(2, 2, CellConstraints.CENTER, CellConstraints.CENTER));
        add(tabbedPane, cell.xy(2, 4));
    }

    @Override
    public void loadFromCustomTicket() {

        focusPanel.loadFromCustomTicket();
        labelPanel.loadFromCustomTicket();
        if (!isTargetRelatedTicket()) {
            hotKeyPanel.loadFromCustomTicket();
            rulesPanel.loadFromCustomTicket();
        }

        // Every optional tab follows this pattern: when it applies, reload its panel and append
        // its tab if absent; otherwise remove the tab if present. Tabs are appended, so their
        // order depends on the order of loads. For example, a size keypad tab that is removed and
        // later restored lands after any tab added in between.
        if (customTicket.containsFieldKey("field.size.keypad")) {
            sizeKeypadPanel.loadFromCustomTicket();
            if (!sizeKeypadPanelAdded) {
                sizeKeypadPanelAdded = true;
                tabbedPane.addTab("Size Keypad", sizeKeypadPanel);
            }
        } else {
            if (sizeKeypadPanelAdded) {
                sizeKeypadPanelAdded = false;
                tabbedPane.remove(sizeKeypadPanel);
            }
        }

        // Here visibility is decided by the panel's own check rather than by a ticket field key.
        if (notionalValuePanel.shouldShowPanel()) {
            notionalValuePanel.loadFromCustomTicket();
            if (!notionalValuePanelAdded) {
                notionalValuePanelAdded = true;
                tabbedPane.addTab("Notional Value", notionalValuePanel);
            }
        } else {
            if (notionalValuePanelAdded) {
                notionalValuePanelAdded = false;
                tabbedPane.remove(notionalValuePanel);
            }
        }

        if (createTargetPanel.shouldShowPanel()) {
            createTargetPanel.loadFromCustomTicket();
            if (!createTargetPanelAdded) {
                createTargetPanelAdded = true;
                tabbedPane.addTab(CustomTicketWizardCreateTargetPanel.TITLE, createTargetPanel);
            }
        } else {
            if (createTargetPanelAdded) {
                createTargetPanelAdded = false;
                tabbedPane.remove(createTargetPanel);
            }
        }

        if (otherSettingsPanel.shouldShowMiscSettingsPanel()) {
            otherSettingsPanel.loadFromCustomTicket();
            if (!otherSettingsPanelAdded) {
                otherSettingsPanelAdded = true;
                tabbedPane.addTab("Other Settings", otherSettingsPanel);
            }
        } else {
            if (otherSettingsPanelAdded) {
                otherSettingsPanelAdded = false;
                tabbedPane.remove(otherSettingsPanel);
            }
        }

        // The keypad checks sit inside this test because those panels are null for other tickets.
        if (customTicket.isClickPadTicket()) {
            if (customTicket.containsFieldKey("field.ordertype.keypad")) {
                orderTypeKeypadPanel2.loadFromCustomTicket();
                if (!orderTypeKeypadPanelAdded2) {
                    orderTypeKeypadPanelAdded2 = true;
                    tabbedPane.addTab("Order Type Keypad", orderTypeKeypadPanel2);
                }
            } else {
                if (orderTypeKeypadPanelAdded2) {
                    orderTypeKeypadPanelAdded2 = false;
                    tabbedPane.remove(orderTypeKeypadPanel2);
                }
            }

            if (customTicket.containsFieldKey("field.expires.keypad")) {
                expiresKeypadPanel.loadFromCustomTicket();
                if (!expiresKeypadPanelAdded) {
                    expiresKeypadPanelAdded = true;
                    tabbedPane.addTab("Expires Keypad", expiresKeypadPanel);
                }
            } else {
                if (expiresKeypadPanelAdded) {
                    expiresKeypadPanelAdded = false;
                    tabbedPane.remove(expiresKeypadPanel);
                }
            }
        }

        // Six tabs or fewer are compressed, and more scroll. A non-target click pad ticket showing
        // Tabbing, Labels, Hotkeys, On Send, Size Keypad, Order Type Keypad and Expires Keypad has
        // 7 tabs, so it scrolls.
        if (tabbedPane.getTabCount() <= 6) {
            tabbedPane.setTabLayoutPolicy(TabLayoutPolicy.COMPRESSION);
        } else {
            tabbedPane.setTabLayoutPolicy(TabLayoutPolicy.SCROLLING);
        }
        // Reapplied on every load so that tabs added just now also get the dialog font.
        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    @Override
    public void saveToCustomTicket() {
        // A panel whose tab is absent writes nothing, even if it was loaded earlier.
        focusPanel.saveToCustomTicket();
        labelPanel.saveToCustomTicket();
        if (!isTargetRelatedTicket()) {
            hotKeyPanel.saveToCustomTicket();
            rulesPanel.saveToCustomTicket();
        }

        if (sizeKeypadPanelAdded) {
            sizeKeypadPanel.saveToCustomTicket();
        }
        if (notionalValuePanelAdded) {
            notionalValuePanel.saveToCustomTicket();
        }
        if (createTargetPanelAdded) {
            createTargetPanel.saveToCustomTicket();
        }
        if (otherSettingsPanelAdded) {
            otherSettingsPanel.saveToCustomTicket();
        }
        if (customTicket.isClickPadTicket()) {
            if (orderTypeKeypadPanelAdded2) {
                orderTypeKeypadPanel2.saveToCustomTicket();
            }
            if (expiresKeypadPanelAdded) {
                expiresKeypadPanel.saveToCustomTicket();
            }
        }
    }

    @Override
    public boolean checkValid() {
        // Checks run in tab-definition order. After the first failure, every later check is
        // skipped through the isValid guard, so only the first failing panel reports.
        boolean isValid = focusPanel.checkValid() && labelPanel.checkValid();

        if (isValid && !isTargetRelatedTicket()) {
            isValid = hotKeyPanel.checkValid();
        }

        if (isValid && !isTargetRelatedTicket()) {
            isValid = rulesPanel.checkValid();
        }

        if (isValid && sizeKeypadPanelAdded) {
            isValid = sizeKeypadPanel.checkValid();
        }

        if (isValid && notionalValuePanelAdded) {
            isValid = notionalValuePanel.checkValid();
            if (!isValid) {
                // Only a notional value failure switches to its tab; other failures leave the
                // current tab selected.
                tabbedPane.setSelectedComponent(notionalValuePanel);
            }
        }

        if (isValid && createTargetPanelAdded) {
            isValid = createTargetPanel.checkValid();
        }

        if (isValid && otherSettingsPanelAdded) {
            isValid = otherSettingsPanel.checkValid();
        }

        if (customTicket.isClickPadTicket()) {
            if (isValid && orderTypeKeypadPanelAdded2) {
                isValid = orderTypeKeypadPanel2.checkValid();
            }

            if (isValid && expiresKeypadPanelAdded) {
                isValid = expiresKeypadPanel.checkValid();
            }
        }

        return isValid;
    }

    @Override
    public boolean checkValidPrevPage() {
        // Mirrors checkValid, with the same order, guards and tab switch, but calls each panel's
        // previous-page check.
        boolean isValid = focusPanel.checkValidPrevPage() && labelPanel.checkValidPrevPage();

        if (isValid && !isTargetRelatedTicket()) {
            isValid = hotKeyPanel.checkValidPrevPage();
        }

        if (isValid && !isTargetRelatedTicket()) {
            isValid = rulesPanel.checkValidPrevPage();
        }

        if (isValid && sizeKeypadPanelAdded) {
            isValid = sizeKeypadPanel.checkValidPrevPage();
        }

        if (isValid && notionalValuePanelAdded) {
            isValid = notionalValuePanel.checkValidPrevPage();
            if (!isValid) {
                tabbedPane.setSelectedComponent(notionalValuePanel);
            }
        }

        if (isValid && createTargetPanelAdded) {
            isValid = createTargetPanel.checkValidPrevPage();
        }

        if (isValid && otherSettingsPanelAdded) {
            isValid = otherSettingsPanel.checkValidPrevPage();
        }

        if (customTicket.isClickPadTicket()) {
            if (isValid && orderTypeKeypadPanelAdded2) {
                isValid = orderTypeKeypadPanel2.checkValidPrevPage();
            }

            if (isValid && expiresKeypadPanelAdded) {
                isValid = expiresKeypadPanel.checkValidPrevPage();
            }
        }

        return isValid;
    }

    /**
     * False for a null ticket, which leaves the Hotkeys and On Send panels in play.
     */
    private boolean isTargetRelatedTicket() {
        return customTicket != null && (customTicket.isTargetTicket() || customTicket.isTargetPluginTicket());
    }

    @Override
    public void cleanup() {
        // Cleans up every constructed sub-panel whether or not its tab is showing. The keypad
        // panels are included only for click pad tickets, and the superclass cleanup runs last.
        focusPanel.cleanup();
        labelPanel.cleanup();
        hotKeyPanel.cleanup();
        rulesPanel.cleanup();
        sizeKeypadPanel.cleanup();
        notionalValuePanel.cleanup();
        createTargetPanel.cleanup();
        otherSettingsPanel.cleanup();
        if (customTicket.isClickPadTicket()) {
            orderTypeKeypadPanel2.cleanup();
            expiresKeypadPanel.cleanup();
        }
        super.cleanup();
    }
}

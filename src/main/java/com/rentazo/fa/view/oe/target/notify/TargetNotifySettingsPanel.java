/*
 * Builds a settings panel of six check boxes for target notifications, under a bold heading, and
 * copies their states to and from an OrderEntryDefaults store. The constructor lays out the panel
 * once. After that, loadSettings and saveSettings can be called in any order. Each check box is
 * tied to one "tms." property key, and both methods use the same key for the same box. Booleans
 * are stored as "true"/"false" strings, and a missing key reads as false.
 */
package com.rentazo.fa.view.oe.target.notify;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class TargetNotifySettingsPanel extends JPanel
{
    /**
     * Shared string resource handler for the class, resolved once from IdeaLinkBundle when the
     * class loads.
     */
    protected static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * These literals are the visible texts of the heading and the check boxes.
     */
    private static final String TARGET_NOTIFICATION            = "Target Notification";
    private static final String NOTIFY_TARGET_ASSIGNED_EVERYONE = "Targets Assigned to Everyone";
    private static final String NOTIFY_TARGET_ASSIGNED_OTHERS = "Targets Assigned to Others";
    private static final String NOTIFY_TARGET_ASSIGNED        = "Targets Assigned to Me";
    private static final String NOTIFY_TARGET_ASSIGNED_CANCELED = "Canceled Targets Assigned to Me";
    private static final String NOTIFY_TARGET_MODIFY          = "All Target Modifications";
    private static final String NOTIFY_TARGET_AUTO_CLOSE      = "Auto Close Notification Window";

    /**
     * One check box per notification option; each keeps its own state, which loadSettings sets and
     * saveSettings reads.
     */
    private final JCheckBox notifyTargetEveryone = new JCheckBox(NOTIFY_TARGET_ASSIGNED_EVERYONE);
    private final JCheckBox notifyTargetOther    = new JCheckBox(NOTIFY_TARGET_ASSIGNED_OTHERS);
    private final JCheckBox notifyTargetAssigned = new JCheckBox(NOTIFY_TARGET_ASSIGNED);
    private final JCheckBox notifyTargetAssignedCanceled = new JCheckBox(NOTIFY_TARGET_ASSIGNED_CANCELED);
    private final JCheckBox notifyTargetModify   = new JCheckBox(NOTIFY_TARGET_MODIFY);
    private final JCheckBox notifyTargetAutoClose= new JCheckBox(NOTIFY_TARGET_AUTO_CLOSE);
    
    /**
     * One constraints object reused for every add call in init.
     */
    private CellConstraints cell = new CellConstraints();

    public TargetNotifySettingsPanel()
    {
        init();
    }

    /**
     * Main routine which builds the content pane.
     */
    private void init()
    {
        NLabel targetNotificationLabel = new NLabel(TARGET_NOTIFICATION);
        targetNotificationLabel.setFontBold();

        // Check box margins depend on the current look and feel
        this.adjustInsets(this.notifyTargetAssigned);
        // Margins must be set on each box before it is added, so all six rows get the same
        // spacing.
        this.adjustInsets(this.notifyTargetAssignedCanceled);
        this.adjustInsets(this.notifyTargetOther);
	    this.adjustInsets(this.notifyTargetEveryone);
        this.adjustInsets(this.notifyTargetModify);
        this.adjustInsets(this.notifyTargetAutoClose);

        // Three columns: 5px padding, a growing left-aligned content column, 5px padding. Row 1
        // holds the heading, row 2 is a 3dlu gap, and rows 3 to 8 hold the six check boxes.
        this.setLayout(new FormLayout("5px, left:default:grow, 5px", "default, 3dlu, default, default, default, default, default, default"));

        // The heading spans columns 1 and 2, so it starts flush with the left padding. The boxes
        // below sit only in column 2, so they are indented by 5px.
        this.add(targetNotificationLabel,       this.cell.xyw(1, 1, 2));
        // The on-screen order (auto close first, modifications last) differs from the field order;
        // add a new box by adding a row spec and the next row index.
        this.add(this.notifyTargetAutoClose,       this.cell.xy(2, 3));
        this.add(this.notifyTargetAssigned,        this.cell.xy(2, 4));
        this.add(this.notifyTargetAssignedCanceled,this.cell.xy(2, 5));
        this.add(this.notifyTargetOther,           this.cell.xy(2, 6));
	    this.add(this.notifyTargetEveryone,        this.cell.xy(2, 7));
        this.add(this.notifyTargetModify,          this.cell.xy(2, 8));

        // Title border with an empty title; the bold label above serves as the visible heading.
        this.setBorder(ViewDefaults.getTitleBorder(""));
    }

    /**
     * Gives the check boxes fixed component names so they can be looked up by name.
     */
    public void nameComponents()
    {
        // These component names are separate from the property keys used by saveSettings and
        // loadSettings.
        this.notifyTargetEveryone.setName("checkbox.notify.target.assigned.everyone");
        this.notifyTargetOther.setName("checkbox.notify.target.assigned.other");
        this.notifyTargetModify.setName("checkbox.notify.target.modify");
        this.notifyTargetAssigned.setName("checkbox.notify.target.assigned");
        this.notifyTargetAssignedCanceled.setName("checkbox.notify.target.assigned.canceled");
        this.notifyTargetAutoClose.setName("checkbox.notify.target.autoclose");
    }

    /**
     * Chooses check box margins by look and feel: under Nimbus 1px top and bottom with 2px sides,
     * otherwise 2px on every side.
     */
    private void adjustInsets(AbstractButton button)
    {
        if(LAFSettings.isNimbusLookAndFeel())
        {
            NSwingUtils.setMargin(button, new Insets(1,2,1,2));
        }
        else
        {
            NSwingUtils.setMargin(button, new Insets(2,2,2,2));
        }
    }

    /**
     * Writes each box's state as "true" or "false" under its key. defaults must not be null here,
     * since it is dereferenced directly, unlike in loadSettings.
     */
    public void saveSettings(OrderEntryDefaults defaults)
    {
        defaults.setProperty(null, "tms.notify.assigned.everyone", Boolean.toString(this.notifyTargetEveryone.isSelected()));
        defaults.setProperty(null, "tms.notifyAssignedTargetChanged", Boolean.toString(this.notifyTargetOther.isSelected()));
        defaults.setProperty(null, "tms.notifyAssignedTargetChanged.alsoBySystem", Boolean.toString(this.notifyTargetModify.isSelected()));
        defaults.setProperty(null, "tms.notifyAssignedTarget", Boolean.toString(this.notifyTargetAssigned.isSelected()));
        defaults.setProperty(null, "tms.notifyAssignedTargetCanceled", Boolean.toString(this.notifyTargetAssignedCanceled.isSelected()));
        defaults.setProperty(null, "tms.notifyAutoClose", Boolean.toString(this.notifyTargetAutoClose.isSelected()));
    }

    /**
     * Sets each box from its key and treats a missing key as false. A null argument falls back to
     * the shared defaults from OESettingsData.
     */
    public void loadSettings(OrderEntryDefaults defaults)
    {
        if(defaults == null)
        {
            defaults = OESettingsData.getDefaults();
        }
        this.notifyTargetEveryone.setSelected(defaults.getBooleanProperty(null, "tms.notify.assigned.everyone", false));
        this.notifyTargetOther.setSelected(defaults.getBooleanProperty(null, "tms.notifyAssignedTargetChanged", false));
        this.notifyTargetModify.setSelected(defaults.getBooleanProperty(null, "tms.notifyAssignedTargetChanged.alsoBySystem", false));
        this.notifyTargetAssigned.setSelected(defaults.getBooleanProperty(null, "tms.notifyAssignedTarget", false));
        this.notifyTargetAssignedCanceled.setSelected(defaults.getBooleanProperty(null, "tms.notifyAssignedTargetCanceled", false));
        this.notifyTargetAutoClose.setSelected(defaults.getBooleanProperty(null, "tms.notifyAutoClose", false));
    }
}

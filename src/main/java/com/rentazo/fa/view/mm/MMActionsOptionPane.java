/*
 * Builds an options panel with two parts: a group of three radio buttons for the action placement
 * style, each shown above its icon, and an ActionsOptionsPane below it for each side's visibility,
 * swappable action and fonts. The constructor fills both parts from an MMViewOptions object. The
 * action pane gets its values through its constructor arguments and the radio buttons get theirs
 * through loadFrom. saveTo copies both parts back into an MMViewOptions. The icons are loaded once
 * per class in the static block; if a resource is missing, that label shows no image.
 */
package com.rentazo.fa.view.mm;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ActionsOptionsPane;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This <code>JPanel</code> displays the input view for
 * setting layout options for action panels in the MM montage style.
 * <p/>
 */
public class MMActionsOptionPane extends JPanel
{

    /**
     * image resources for the layout style icons
     */
    private static ResourceHandler imageResources = ResourceManager.getResourceHandler(
        "com.rentazo.fa.resources.ImageBundle",
        IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * These explicit null initializers come before the static block in the source, so the block's
     * assignments run after them and are kept. If the block were placed above them, the icons
     * would be reset to null.
     */
    private static ImageIcon layoutImageIcon1 = null;
    private static ImageIcon layoutImageIcon2 = null;
    private static ImageIcon layoutImageIcon3 = null;
    private ActionsOptionsPane actionOptionsPane;
    private JRadioButton layout1 = new JRadioButton("Placement 1");
    private JRadioButton layout2 = new JRadioButton("Placement 2");
    private JRadioButton layout3 = new JRadioButton("Placement 3");
    /**
     * Get images for the panel layout option.
     */
    private JLabel layoutIcon1 = new JLabel(layoutImageIcon1);
    /**
     * Instance fields are set after the class's static initialization, so these labels get
     * whatever icons the static block loaded, or null.
     */
    private JLabel layoutIcon2 = new JLabel(layoutImageIcon2);
    private JLabel layoutIcon3 = new JLabel(layoutImageIcon3);
    private CellConstraints cell = new CellConstraints();

    /**
     * Try to load the image icons for the layout style.
     */
    static {
        // An exception prints its stack trace and skips the icons that come after it. For example,
        // a failure while loading the second icon leaves the second and third icons null.
        try {
            if (imageResources != null) {
                URL url = imageResources.getResource("MM_LAYOUT_1");
                if (url != null) {
                    layoutImageIcon1 = new ImageIcon(url);
                }
                url = imageResources.getResource("MM_LAYOUT_2");
                if (url != null) {
                    layoutImageIcon2 = new ImageIcon(url);
                }
                url = imageResources.getResource("MM_LAYOUT_3");
                if (url != null) {
                    layoutImageIcon3 = new ImageIcon(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Constructor for the MMActionsOptionsPane
     *
     * @param options
     * @param OEMontage if options were called by OEMontage vs. symbol montage
     */
    public MMActionsOptionPane(MMViewOptions options, boolean OEMontage)
    {
        // One column that grows to full width. The rows are: placement panel, a zero-height
        // spacer, and the action pane, which takes the remaining height.
        super(new FormLayout("fill:default:grow", "default, 0px, fill:default:grow"));

        // The OE montage offers every swappable type; the symbol montage offers only the symbol
        // set.
        int[] supportedSwapTypes = OEMontage ? ActionButtonListPanel.SWAPPABLE_TYPES_ALL :
            ActionButtonListPanel.SWAPPABLE_TYPES_SYMBOL;

        actionOptionsPane = new ActionsOptionsPane(options.isShowActionLeft(), options.isShowActionRight(),
            options.isShowActionTop(), options.isShowActionBottom(),
            options.getActionButtonFont(), options.getActionButtonListFont(),
            supportedSwapTypes, options.getSwappableActionLeft(), options.getSwappableActionRight(),
            options.getSwappableActionTop(), options.getSwappableActionBottom());

        JPanel layoutStylePanel = initLayoutStylePanel();

        // Rows 1 and 3 match the layout rows above; row 2 is the zero-height spacer.
        add(layoutStylePanel, cell.xy(1, 1));
        add(actionOptionsPane, cell.xy(1, 3));
        // This runs after initLayoutStylePanel has put the buttons in their group, so selecting
        // the stored style clears the Placement 1 default.
        loadFrom(options);
    }

    /**
     * Construct the layout style panel
     *
     * @return
     */
    private JPanel initLayoutStylePanel()
    {
        // The ButtonGroup makes the three choices mutually exclusive, so saveTo always finds
        // exactly one selected.
        ButtonGroup group = new ButtonGroup();
        group.add(layout1);
        group.add(layout2);
        group.add(layout3);
        layout1.setSelected(true);

        // Buttons and icons sit in columns 2, 4 and 6, with 3dlu margins and 5px gaps between
        // them. Buttons are in row 1 and icons are top-aligned in row 3.
        JPanel panel = new JPanel(
            new FormLayout("3dlu, center:default:grow, 5px, center:default:grow, 5px, center:default:grow, 3dlu", "pref, 3px, top:pref, 5px"));
        panel.add(layout1, cell.xy(2, 1));
        panel.add(layout2, cell.xy(4, 1));
        panel.add(layout3, cell.xy(6, 1));
        panel.add(layoutIcon1, cell.xy(2, 3));
        panel.add(layoutIcon2, cell.xy(4, 3));
        panel.add(layoutIcon3, cell.xy(6, 3));
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), ViewDefaults.getTitleBorder("Action Panel Placement")));
        return panel;
    }

    /**
     * Return the name of this option pane
     *
     * @return
     */
    public String getTitle()
    {
        return actionOptionsPane.getTitle();
    }

    /**
     * Load this viewOptions data from the given <code>MMViewOptions</code>
     *
     * @param options
     */
    private void loadFrom(MMViewOptions options)
    {
        // Only 2 and 3 select their own button. Any other stored value, such as 0 or 7, selects
        // Placement 1.
        int style = options.getActionPlacementStyle();
        if (style == 3) {
            layout3.setSelected(true);
        } else if (style == 2) {
            layout2.setSelected(true);
        } else {
            layout1.setSelected(true);
        }
    }

    /**
     * Save viewOptions to the given <code>MMViewOptions</code>
     *
     * @param options
     */
    public void saveTo(MMViewOptions options)
    {
        // Copies the action pane's current state, including edits the user has not otherwise
        // applied, into the given options.
        options.setShowActionLeft(actionOptionsPane.showLeft());
        options.setShowActionRight(actionOptionsPane.showRight());
        options.setShowActionBottom(actionOptionsPane.showBottom());
        options.setShowActionTop(actionOptionsPane.showTop());
        options.setSwappableActionLeft(actionOptionsPane.getSwappableLeft());
        options.setSwappableActionRight(actionOptionsPane.getSwappableRight());
        options.setSwappableActionBottom(actionOptionsPane.getSwappableBottom());
        options.setSwappableActionTop(actionOptionsPane.getSwappableTop());
        options.setActionButtonFont(actionOptionsPane.getActionFont());
        options.setActionButtonListFont(actionOptionsPane.getActionListFont());
        // This is the reverse of loadFrom, so the saved style is always 1, 2 or 3. A stored 7
        // loads as Placement 1 and is saved back as 1.
        if (layout3.isSelected()) {
            options.setActionPlacementStyle(3);
        } else if (layout2.isSelected()) {
            options.setActionPlacementStyle(2);
        } else {
            options.setActionPlacementStyle(1);
        }
    }
}

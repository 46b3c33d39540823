/*
 * Builds a vertical strip with a gear button followed by numbered level buttons, shown in a scroll
 * pane with both scroll bars hidden. Pressing a level button asks the tree table to toggle that
 * level, then makes it the single selected button and stores an expansion flag on it as a client
 * property, which the layer UI paints from. Pressing the gear opens a rollup-settings dialog.
 * setQuickExpandLevel rebuilds the buttons while carrying over the previous selection and flag.
 * saveTemplate writes the setting, the selected button and its flag under keys prefixed by the
 * template name.
 */
package com.rentazo.fa.view.tm.container.qe;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.swingx.JXButton;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.preferences.RollupTMPanel;
import com.rentazo.fa.view.tm.preferences.RollupTMSettings;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class QuickExpandComponent implements ActionListener
{

    static final ResourceHandler IMAGES = Resource.getResource(TMImageBundle.class);
    /**
     * Distinguishes the gear from level buttons, whose commands are zero-based level indices.
     */
    static final String GEAR_CMD = "action.all.expand.collapse";

    private final JScrollPane scrollPane;

    private final TreeTMTable treeTable;
    private final RollupTMPanel rollupProvider;
    private final JPanel fPanel;
    private final JXButton gear;
    /**
     * Starts disabled; the panel stays empty, gear included, until setQuickExpandLevel is called
     * with another value.
     */
    private QuickExpandLevel quickExpandLevel = QuickExpandLevel.DISABLE;

    public QuickExpandComponent(TreeTMTable treeTable, RollupTMPanel rollupProvider)
    {
        this.treeTable = treeTable;
        this.rollupProvider = rollupProvider;
        this.fPanel = createComponent();
        // The panel must exist first because the gear icon is sized from the panel's font.
        this.gear = createPropertiesButton();
        this.gear.addActionListener(this);

        this.scrollPane = new JScrollPane(fPanel);
        this.scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER); // Never show the horizontal scroll bar.
        this.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER); // Never show the vertical scroll bar.
    }

    public void dispose()
    {
        this.fPanel.removeAll();
        this.scrollPane.removeAll();
    }

    private JPanel createComponent()
    {
        // flowy stacks components top to bottom with a two-pixel vertical gap and no insets; the
        // matte border draws only left and right black edges.
        JPanel panel = new JPanel(new MigLayout("novisualpadding, gap 0 2, ins 0, flowy"));
        panel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, Color.BLACK));
        return panel;
    }

    private JXButton createPropertiesButton()
    {
        Icon gearIcon = getScaledGearIcon(this.fPanel.getFont());
        JXButton gear = new JXButton(gearIcon);
        gear.setActionCommand(GEAR_CMD);
        // Any failure while reading theme colours is printed and ignored, leaving the gear with
        // its default background.
        try
        {
            LAFTheme lafTheme = LookAndFeelUtil.getCurrentTheme();
            if (lafTheme != null)
            {
                Color lafColor = LAFSettings.getTextBgColor();
                if (lafColor != null)
                {
                    gear.setBackground(lafColor);
                }
            }
        }
        catch (Exception e)
        {
            // ok if we get exceptions
            e.printStackTrace();
        }

        return gear;
    }

    public JComponent getComponent()
    {
        return scrollPane;
    }

    /**
     * @param quickExpandLevel The level to show. {@link QuickExpandLevel#DISABLE} removes all buttons.
     * @return false if the quick expand level is disabled
     */
    public boolean setQuickExpandLevel(QuickExpandLevel quickExpandLevel)
    {
        InvokeSwing.checkAccessThread();

        // remember previous selection
        String oldSelection = getButtonSelection();
        // Both values live on the button components, so they must be read before removeAll
        // discards them; with nothing selected they are the empty string and true.
        boolean isExpanded = getIsSelectedLevelExpanded();

        // re-init
        this.fPanel.removeAll();

        this.quickExpandLevel = quickExpandLevel;

        // DISABLE returns with the panel emptied, gear included.
        if (quickExpandLevel == QuickExpandLevel.DISABLE)
        {
            return false;
        }

        // AUTO uses the rollup field count; any other value uses its own level, so THREE builds
        // buttons 1 to 3.
        int numExpandLevels = quickExpandLevel == QuickExpandLevel.AUTO ? getNumRollupFields() : quickExpandLevel.level;
        initExpandButtons(numExpandLevels);

        // Matches on action command; if the old index is beyond the new count, or nothing was
        // selected, every button ends up unselected.
        setButtonSelection(oldSelection, isExpanded);

        return true;
    }

    /**
     * Valid values are {@link QuickExpandLevel#AUTO}, {@link QuickExpandLevel#DISABLE}, 1, 2, 3, 4, 5, 6
     */
    public QuickExpandLevel getNumExpandLevels()
    {
        return quickExpandLevel;
    }

    public void setSelectedExpandLevel(String selectedExpandLevel, boolean isLevelExpanded)
    {
        setButtonSelection(selectedExpandLevel, isLevelExpanded);
    }

    public int getSelectedExpandLevel()
    {
        try
        {
            // With no selection, getButtonSelection gives a non-numeric result, so the catch
            // returns DISABLE's level, -1.
            return Integer.valueOf(getButtonSelection());
        }
        catch (NumberFormatException ex)
        {
            return QuickExpandLevel.DISABLE.level;
        }
    }

    private int getNumRollupFields()
    {
        // One less than the number of row-format entries; four entries give three level buttons,
        // and an empty format gives -1, which builds none.
        return this.rollupProvider.getRowFormat().size() - 1;
    }

    private void initExpandButtons(int numExpandLevels)
    {
        // remove old listeners
        Component[] comps = this.fPanel.getComponents();
        for (Component comp : comps)
        {
            // Level buttons sit inside JLayers, so the view is unwrapped before the check; the
            // gear is added directly and keeps its listener.
            comp = comp instanceof JLayer ? ((JLayer<?>) comp).getView() : comp;
            if (comp instanceof JButton && comp != this.gear)
            {
                JButton button = (JButton) comp;
                button.removeActionListener(this);
            }
        }

        this.fPanel.removeAll();

        // the gear button is first
        this.fPanel.add(this.gear, "sg");

        // A count of 100 or more, which is AUTO's level value, is replaced by the rollup field
        // count.
        if (numExpandLevels >= 100)
        {
            numExpandLevels = getNumRollupFields();
        }

        // add rollup level buttons
        for (int i = 0; i < numExpandLevels; i++)
        {
            QuickExpandButton button = new QuickExpandButton(String.valueOf(i + 1));
            // The label is one-based while the command is the zero-based index: the third button
            // shows 3 and sends 2.
            button.setActionCommand(String.valueOf(i));
            button.addActionListener(this);
            // The shared sg size group gives the gear and every level button the same size.
            this.fPanel.add(button.getComponent(), "sg");
        }
    }

    // ===========================================================================
    // --- actions
    // ===========================================================================

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals(GEAR_CMD))
        {
            // show rollup settings panel. when OK is pressed it will fire off appropriate actions
            doEditRollups();
        }
        else
        {

            // expand collapse the corresponding level
            int levelIndex = Integer.valueOf(e.getActionCommand());
            // The branch parses the command as an int; only level buttons send numeric commands,
            // so the gear is caught by the check above.
            boolean isLevelExpanded = this.treeTable.toggleLevelExpanded(levelIndex);

            // update selection so it uses the new state of expansion to toggle icon state
            setButtonSelection(e.getActionCommand(), !isLevelExpanded);
        }
    }

    /**
     * Sets the selected (on) level
     */
    @SuppressWarnings("unchecked")
    private void setButtonSelection(String actionCommand, boolean isLevelExpanded)
    {
        // Only the button whose command matches is selected and gets the new flag; the others are
        // deselected but keep any earlier flag. The gear is not wrapped in a JLayer and is
        // skipped.
        Component[] components = this.fPanel.getComponents();
        for (Component component : components)
        {
            if (component instanceof JLayer)
            {
                JLayer<JButton> layer = (JLayer<JButton>) component;
                JButton button = layer.getView();
                if (button.getActionCommand().equals(actionCommand))
                {
                    button.setSelected(true);
                    button.putClientProperty(QuickExpandButton.QE_LEVEL_ISEXPANDED, isLevelExpanded);
                }
                else
                {
                    button.setSelected(false);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private String getButtonSelection()
    {
        // Returns the command of the first selected layer-wrapped button, or the empty string when
        // none is selected or the panel is empty.
        Component[] components = this.fPanel.getComponents();
        for (Component component : components)
        {
            if (component instanceof JLayer)
            {
                JLayer<JButton> layer = (JLayer<JButton>) component;
                JButton button = layer.getView();
                if (button.isSelected())
                {
                    return button.getActionCommand();
                }
            }
        }

        return "";
    }

    @SuppressWarnings("unchecked")
    private boolean getIsSelectedLevelExpanded()
    {
        // Defaults to true both when no button is selected and when the selected button has no
        // flag yet.
        Component[] components = this.fPanel.getComponents();
        for (Component component : components)
        {
            if (component instanceof JLayer)
            {
                JLayer<JButton> layer = (JLayer<JButton>) component;
                JButton button = layer.getView();
                if (button.isSelected())
                {
                    Boolean isExpanded = (Boolean) button.getClientProperty(QuickExpandButton.QE_LEVEL_ISEXPANDED);
                    if (isExpanded != null)
                    {
                        return isExpanded.booleanValue();
                    }

                    return true;
                }
            }
        }

        return true;

    }

    // ===========================================================================
    // --- save and load layout
    // ===========================================================================

    public void saveTemplate(String templateName, TemplateBuilder templateLayout)
    {
        // Keys are the template name plus qelid, qelid.level and qelid.level.isExpanded; template
        // T set to THREE stores "3" under T.qelid.
        String layoutId = templateName + "." + QuickExpandTMLayout.QE_LID;
        templateLayout.putString(layoutId, this.quickExpandLevel.getLayoutKey());

        layoutId = templateName + "." + QuickExpandTMLayout.QE_LID_LEVEL;
        templateLayout.putString(layoutId, getButtonSelection());

        layoutId = templateName + "." + QuickExpandTMLayout.QE_LID_LEVEL_ISEXPANDED;
        boolean isSelectedLevelExpanded = getIsSelectedLevelExpanded();
        templateLayout.putBoolean(layoutId, isSelectedLevelExpanded);
    }

    // ===========================================================================
    // --- edit rollups
    // ===========================================================================
    private void doEditRollups()
    {
        // Without a parent TM panel to own and centre the dialog, the gear does nothing.
        Optional<AbstractTMPanel> parentPanelOptional = TMPanel.findParentTMPanel(this.treeTable.getComponent());
        if (!parentPanelOptional.isPresent())
        {
            return;
        }
        final AbstractTMPanel parentPanel = parentPanelOptional.get();

        // manually craft a rollup panel without the props panel
        final RollupTMSettings rollupPanel = new RollupTMSettings(ImmutableList.of(parentPanel), parentPanel);
        final NDialog rollupEdit = new NDialog(parentPanel, "", true);
        rollupEdit.setLayout(new BorderLayout());
        rollupEdit.add(rollupPanel, BorderLayout.CENTER);
        rollupEdit.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // OK applies settings through doOkClicked before disposing; Cancel only disposes. Neither
        // path rebuilds the level buttons here.
        final JPanel okCancelPanel = rollupEdit.createOkCancelButtonPanel(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                rollupPanel.doOkClicked();
                rollupEdit.dispose();
            }
        }, new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                rollupEdit.dispose();
            }
        });

        rollupEdit.add(okCancelPanel, BorderLayout.SOUTH);
        // Packed and centred before setVisible, so the dialog opens at its final size and
        // position.
        rollupEdit.pack();
        AbstractTMPanel.centerChildOn(rollupEdit, parentPanel);
        rollupEdit.setVisible(true);
    }

    // ===========================================================================
    // --- etc
    // ===========================================================================

    private static Icon getScaledGearIcon(Font font)
    {
        // The icon is sized to the font's point size, so the gear scales with the panel font.
        int size = font.getSize();
        return ImageUtil.loadSVGIcon(IMAGES.getResource("tm.toolbar.gear"), Integer.valueOf(size));
    }

}

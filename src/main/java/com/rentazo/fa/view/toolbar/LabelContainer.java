package com.rentazo.fa.view.toolbar;

import com.google.common.collect.Maps;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.common.ui.ShelfTitleProvider;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Color;
import java.awt.Font;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Builds a custom panel to be used inside of a flexome tool bar provider
 */
public class LabelContainer
{
    /**
     * Keyed by label text; a repeated text gets a padded key so every label on the panel stays
     * in the map.
     */
    private final Map<String, JLabel> labelLookup = Maps.newHashMap();
    private final JPanel fPanel;
    private boolean isSelected = false;

    private final Font font;

    public LabelContainer(ShelfTitleProvider titleProvider)
    {
        font = titleProvider.getFont();

        // flowy with wrap 2 fills each column top to bottom, two labels per column, and then
        // starts a new column.
        MigLayout mig = new MigLayout("flowy, wrap 2, ins 0, novisualpadding, gap 1px 0px");
        fPanel = new JPanel(mig);
        fPanel.setFont(font);

    }

    /**
     * @return the internal panel
     */
    public JPanel getComponent()
    {
        InvokeSwing.checkAccessThread();
        return fPanel;
    }

    /**
     * Generates and adds a new label to the panel by text entered.
     *
     * @param text The text to display
     */
    public void addLabel(String text)
    {
        InvokeSwing.checkAccessThread();

        JLabel label = new JLabel(text);
        label.setFont(getLabelFont());
        label.setForeground(getLabelColor());
        label.setHorizontalAlignment(SwingConstants.LEFT);
        label.setBorder(BorderFactory.createEmptyBorder());
        String key = text;
        while (labelLookup.containsKey(key))
        {
            key = key + " ";
        }
        labelLookup.put(key, label);

        /* Italic Labels get clipped on the right side, so add a little more area to prevent this. */
        fPanel.add(label, getLabelFont().isItalic() ? "width pref+1" : "width pref");


    }

    /**
     * Called to "selected" state to indicate active filters
     */
    public void setFiltersSelected()
    {
        InvokeSwing.checkAccessThread();
        isSelected = true;
        updateLabelText();
    }

    /**
     * Called to set "unselected" state to indicate inactive filters
     */
    public void setFiltersUnSelected()
    {
        InvokeSwing.checkAccessThread();
        isSelected = false;
        updateLabelText();
    }

    /**
     * @param filterTextList The list of the filter text to use.
     */
    public void setFilterText(List<String> filterTextList)
    {
        // An empty list leaves the panel with no labels.
        InvokeSwing.checkAccessThread();
        //Cleanup the existing text
        Set<String> keys = labelLookup.keySet();
        // Labels leave the panel before the map is cleared, since the map is the only record of
        // what was added.
        for (String key : keys)
        {
            JLabel label = labelLookup.get(key);
            fPanel.remove(label);
        }
        labelLookup.clear();

        //set the new text
        for (String text : filterTextList)
        {
            addLabel(text);
        }
    }

    private void updateLabelText()
    {
        // The restyle is deferred, and isSelected is read when it runs, not when it is queued. Two
        // quick calls therefore both apply the last state.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                Set<String> keys = labelLookup.keySet();

                for (String key : keys)
                {
                    JLabel label = labelLookup.get(key);

                    label.setFont(getLabelFont());
                    label.setForeground(getLabelColor());
                }
            }
        });

    }

    /**
     * @return A bolded version of predefined font, when isSelected is true, otherwise an italic version
     */
    private Font getLabelFont()
    {
        // deriveFont returns a new Font on each call, so every restyle creates fresh font objects.
        if (isSelected)
        {
            return font.deriveFont(Font.BOLD);
        }
        else
        {
            return font.deriveFont(Font.ITALIC);
        }
    }

    /**
     * @return When isSelected is true the label foreground color, otherwise the disabled label foreground color
     */
    private Color getLabelColor()
    {
        if (isSelected)
        {
            return LAFSettings.getLabelFgColor();
        }
        else
        {
            return LAFSettings.getLabelFgColorDisabled();
        }
    }
}

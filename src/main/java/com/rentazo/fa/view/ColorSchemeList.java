/*
 * A list shows the built-in color schemes and then, if any custom schemes exist, a disabled
 * separator row followed by the custom ones. readColors takes both arrays from the shared
 * ColorSchemeCollection, joins them and passes the result to the inner data model. The inner
 * renderer shows each scheme's display title and draws the shared separator entry as a blank,
 * disabled label. isDummyValue tells callers whether a list value is that separator row.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Component;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class ColorSchemeList extends JList
{
    protected static final String dummyName = "------";
    /**
     * One separator scheme is shared by every list, and rows are matched against it by identity.
     */
    protected static ColorScheme dummyCS = new ColorScheme();
    protected ColorSchemeDataModel dataModel = new ColorSchemeDataModel();
    protected ColorSchemeCellRenderer cellRenderer = new ColorSchemeCellRenderer();
    /**
     * This one label is returned for every separator row instead of a rendered title.
     */
    protected JLabel dummyComponent = new JLabel(" ");

    static {
        dummyCS.setTitle(dummyName);
    }

    public ColorSchemeList()
    {
        dummyComponent.setBorder(new OneSidedBorder(5));
        dummyComponent.setEnabled(false);
        setFont(LAFSettings.getDialogFont());
        setModel(dataModel);
        setCellRenderer(cellRenderer);
    }

    public void setListData(ColorScheme[] colorSchemes)
    {
        dataModel.setListData(colorSchemes);
    }

    /**
     * Compares by identity, so a real scheme titled "------" is not treated as the separator.
     */
    public boolean isDummyValue(Object inValue)
    {
        boolean isDummy = false;
        if (inValue == dummyCS)
        {
            isDummy = true;
        }

        return (isDummy);
    }

    public void readColors()
    {
        ColorScheme[] defaultColorSchemes = ColorSchemeCollection.getMasterList().getDefaultColorSchemesArray();
        ColorScheme[] customColorSchemes = ColorSchemeCollection.getMasterList().getCustomColorSchemesArray();

        // Example: 5 built-in and 3 custom schemes give 5 + 3 + 1 = 9 rows, with the separator at
        // index 5 and the custom schemes at 6 to 8; with no custom schemes (null or empty) the
        // list has 5 rows and no separator.
        int numberOfEntries = defaultColorSchemes.length;
        if (customColorSchemes != null && customColorSchemes.length > 0)
        {
            numberOfEntries += customColorSchemes.length + 1;
        }

        ColorScheme[] allColorSchemes = new ColorScheme[numberOfEntries];
        System.arraycopy(defaultColorSchemes, 0, allColorSchemes, 0, defaultColorSchemes.length);
        if (customColorSchemes != null && customColorSchemes.length > 0)
        {
            allColorSchemes[defaultColorSchemes.length] = dummyCS;
            System.arraycopy(customColorSchemes, 0, allColorSchemes, defaultColorSchemes.length + 1, customColorSchemes.length);
        }
        setListData(allColorSchemes);
    }

    class ColorSchemeCellRenderer extends DefaultListCellRenderer
    {
        public ColorSchemeCellRenderer()
        {
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            Component returnObject = null;

            // A value that is not a ColorScheme gets a null component.
            if (value instanceof ColorScheme)
            {
                ColorScheme inColorScheme = (ColorScheme) value;

                // Matched by identity, so only the shared separator entry is drawn as the separator.
                if (isDummyValue(inColorScheme))
                {
                    returnObject = dummyComponent;
                }
                else
                {
                    returnObject = super.getListCellRendererComponent(list, inColorScheme.getDisplayTitle(), index, isSelected, cellHasFocus);
                }
            }
            return (returnObject);
        }
    }

    class ColorSchemeDataModel extends AbstractListModel
    {
        protected ColorScheme[] colorSchemes;

        public ColorSchemeDataModel()
        {
        }

        public int getSize()
        {
            return colorSchemes.length;
        }

        public Object getElementAt(int index)
        {
            Object returnObject = null;

            // An index outside the array returns null rather than throwing.
            if (index >= 0 && index < colorSchemes.length)
            {
                returnObject = colorSchemes[index];
            }

            return (returnObject);
        }

        public void setListData(ColorScheme[] colorSchemes)
        {
            this.colorSchemes = colorSchemes;
            // Replaces the whole array and reports every row as changed, so the list redraws.
            fireContentsChanged(this, 0, colorSchemes.length);
        }
    }
}

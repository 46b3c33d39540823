/*
 * Renders table header cells by borrowing the header's default renderer label and adding the text
 * and a row of status icons to it. The icons are the sort arrow taken from that label, a filter
 * icon when the column is filtered, a custom-field icon and a click-trading icon looked up by the
 * header text. ImageUtil merges them into one image, which is set on the label with the text
 * leading, so no custom painting is needed. The icons list is reused and is cleared at the start
 * of every call.
 */
package com.rentazo.fa.view;

import com.google.common.collect.Lists;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.filter.ColumnFilterDataProvider;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.util.ClickTradingLevelIUtil;
import com.rentazo.resources.ResourceHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class NoWrappingHeaderCellRenderer
extends DefaultTableCellRenderer
{
    static final ResourceHandler IMAGES = Resource.getResource(TMImageBundle.class);


    /**
     * Both icons are loaded once when the class loads, at 11 pixels.
     */
    static final Icon            FILTER_ICON        = ImageUtil.loadImageIcon(IMAGES.getResource("tm.toolbar.filter"), 11);
    static final Icon            FILTER_LAYOUT_ICON = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/gfilter.svg", 11, Color.red, true);

    private Insets               insets             = null;

    /**
     * Scratch list rebuilt on each render call; the expected size of 4 matches the four kinds of
     * icon that can be added.
     */
    private final List<Icon>     icons              = Lists.newArrayListWithExpectedSize(4);

    private final ColumnFilterDataProvider filterDataProvider;
    private final TMTable                  displayProvider;

    /**
     * With both providers null, only the sort and click-trading icons can appear.
     */
    public NoWrappingHeaderCellRenderer()
    {
        this(null, null);
    }


    public NoWrappingHeaderCellRenderer(TMTable displayProvider, ColumnFilterDataProvider filterDataProvider)
    {
        this.filterDataProvider = filterDataProvider;
        this.displayProvider = displayProvider;
    }


    /**
     * With a null table the delegate is the DefaultTableCellRenderer rendering of this renderer,
     * not this override, which would call itself.
     */
    private TableCellRenderer findDelegate(JTable table)
    {
        TableCellRenderer delegate = super::getTableCellRendererComponent;
        if(table != null)
        {
            // A non-null table must have a table header, or this throws NullPointerException.
            delegate = table.getTableHeader().getDefaultRenderer();
        }
        return delegate;
    }


    @Override
    public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // A null value renders as empty text, which returns the plain default label below.
        String text = (obj == null) ? "" : obj.toString();
        icons.clear();
        // use a renderer based on the table header default renderer to get sort arrow info, etc.
        JLabel defaultRendererComp = (JLabel)findDelegate(table).getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);

        // The delegate was given empty text, so the label's text is set only by setText further
        // down.
        if(text.isEmpty())
        {
            // for empty headers, just use the defaultRendererComp with the empty text.
            return defaultRendererComp;
        }

        if(insets == null)
        {
            insets = defaultRendererComp.getInsets();
        }

        // Top alignment keeps the text and icons at the top edge when the header is taller than
        // one line.
        defaultRendererComp.setVerticalAlignment(SwingConstants.TOP);
        try
        {

            // SORT ICON
            Icon sortIcon = defaultRendererComp.getIcon();
            // The sort arrow is whatever icon the delegate put on the label; it goes first, so it
            // is first in the merged image.
            if(sortIcon != null)
            {
                icons.add(sortIcon);
            }

            // FILTER ICON

            if(filterDataProvider != null)
            {
                Icon fIcon = getFilterIcon(filterDataProvider, column);
                if(fIcon != null)
                {
                    icons.add(fIcon);
                }
            }

            // CUSTOM FIELD ICON
            if(displayProvider != null)
            {
                // The header is looked up by view index, so it follows reordered columns; it must
                // not be null for any shown column.
                TMFieldHeader header = displayProvider.getFieldHeaderByViewIndex(column);
                if(header.getFieldType() == TMFieldHeader.FieldHeaderType.CUSTOM)
                {
                    icons.add(WrappingHeaderCellRenderer.CUSTOM_FIELD_COLUMN_ICON);
                }
            }

            // CLICK TRADING ICON

            Icon clickTradingIcon = getClickTradingIcon(text);
            if(clickTradingIcon != null)
            {
                icons.add(clickTradingIcon);
            }


            Icon bigIcon = null;
            // For example, a sort arrow and a filter icon become one ImageIcon; with no icons the
            // label keeps the null icon the delegate left it.
            if(!icons.isEmpty())
            {
                bigIcon = createBigIcon(defaultRendererComp, icons);
            }

            // set the icons and text on the Renderer, this removes the need to handle Paint of
            // component.
            // the text is placed before the combined icon
            if(bigIcon != null)
            {
                // LEADING text position puts the text before the merged icon, and leading
                // alignment keeps both at the start of the cell.
                defaultRendererComp.setHorizontalAlignment(SwingConstants.LEADING);
                defaultRendererComp.setHorizontalTextPosition(SwingConstants.LEADING);
                defaultRendererComp.setIcon(bigIcon);
            }
            else
            {
                defaultRendererComp.setHorizontalAlignment(SwingConstants.CENTER);
            }
            defaultRendererComp.setText(text);
        }
        catch(Exception e)
        {
            // An error while building icons still sets the text, so the header does not render
            // blank.
            e.printStackTrace();
            defaultRendererComp.setText(text);
        }
        return defaultRendererComp;

    }


    private Icon getFilterIcon(ColumnFilterDataProvider filterProvider, int column)
    {

        if(filterProvider.isColumnFiltered(column))
        {
            return FILTER_ICON;
        }
        return null;
    }


    private Icon getClickTradingIcon(String text)
    {
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        return ClickTradingLevelIUtil.getClickTradingColumnIcon(defaults, text);
    }


    private Icon createBigIcon(Component comp, List<Icon> icons)
    {

        BufferedImage bi = ImageUtil.toBufferedImage(comp, icons);
        return new ImageIcon(bi);
    }

}

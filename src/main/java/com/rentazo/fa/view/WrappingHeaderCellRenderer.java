package com.rentazo.fa.view;

import com.google.common.collect.Lists;
import com.kitfox.svg.app.beans.SVGIcon;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.filter.ColumnFilterDataProvider;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.util.ClickTradingLevelIUtil;
import com.rentazo.fa.view.util.HTMLGenerator;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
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

/**
 * Cell renderer for wrapped cell headers.
 * <p/>
 * It generates HTML in order to wrap header strings.
 *
 */
public class WrappingHeaderCellRenderer extends DefaultTableCellRenderer
{
    private static final ResourceHandler NEO_IMAGES = Resource.getResource(ImageBundle.class);

    /**
     * A public, mutable static shared by every renderer instance.
     */
    public static Icon CUSTOM_FIELD_COLUMN_ICON  = ImageUtil.loadSVGIcon( NEO_IMAGES.getResource("CUSTOM_FIELD_ICON"));
  /**
   * The loaded icon must be an SVGIcon, or the cast fails during class initialisation. Both sides
   * get ScaleUtil.deriveSize(7).
   */
  static
  {
      ((SVGIcon) CUSTOM_FIELD_COLUMN_ICON).setPreferredSize(new Dimension(ScaleUtil.deriveSize(7), ScaleUtil.deriveSize(7)));
  }
  
  static final ResourceHandler IMAGES = Resource.getResource(TMImageBundle.class);
    
    static final Icon FILTER_ICON = ImageUtil.loadImageIcon(IMAGES.getResource("tm.toolbar.filter"), 11);
    
    static final Icon FILTER_LAYOUT_ICON =  ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/gfilter.svg",11, Color.red );

    /**
     * Taken from the first non-empty header rendered and reused for all later calls, so later
     * inset changes in the delegate are not picked up.
     */
    private Insets insets = null;

    /**
     * Reused across calls and cleared at the start of each, so one instance must not render two
     * headers at once.
     */
    private final List<Icon> icons = Lists.newArrayListWithExpectedSize(4);

    private final ColumnFilterDataProvider filterDataProvider;
    private final TMTable displayProvider;

    /**
     * Create a new instance of WrappingHeaderCellRenderer
     */
    public WrappingHeaderCellRenderer()
    {
        // With no providers, filter and custom-field icons are never shown.
        this(null, null);
    }

    /**
     * Creates an instance of WrappingHeaderCellRenderer
     *
     * @param displayProvider   the displayProvider to determine if a column represents a custom field
     * @param filterDataProvider the data used to determine if the column is currently filtered
     */
    public WrappingHeaderCellRenderer(TMTable displayProvider, ColumnFilterDataProvider filterDataProvider)
    {
        this.filterDataProvider = filterDataProvider;
        this.displayProvider = displayProvider;
    }

    /**
     * @param table JTable for which we are rendering header
     * @return delegate that we call to do the actual rendering
     */
    private TableCellRenderer findDelegate(JTable table)
    {
        TableCellRenderer delegate = new DefaultTableCellRenderer();

        if (table != null)
        {
            // The header's default renderer supplies the platform look, including the sort icon
            // that is combined below.
            delegate = table.getTableHeader().getDefaultRenderer();
        }

        return delegate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object obj,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column)

    {
        JLabel defaultRendererComp = null;

        try
        {
            String text = obj == null ? "" : obj.toString();

            // Drops icons from the previous header. The delegate then gets an empty string so it
            // cannot alter the text, which is set at the end, and its component must be a JLabel.
            icons.clear();

            // Start off by asking the default renderer to give us the component.
            defaultRendererComp = (JLabel)
                    findDelegate(table).getTableCellRendererComponent(table,
                            "", //Give the component the empty string so that it does not manipulate the string
                            isSelected,
                            hasFocus,
                            row,
                            column);

            // Empty headers get the delegate's component untouched, with no icons and no wrapping.
            if (text.isEmpty())
            {
                return defaultRendererComp;
            }


            if (insets == null)
            {
                // Save the insets for future use.
                insets = defaultRendererComp.getInsets();
            }

            // Top alignment keeps the first line of a wrapped header level with single-line
            // headers.
            defaultRendererComp.setVerticalAlignment(SwingConstants.TOP);
            // Keep the sort icon so it can be combined with the other icons
            Icon sortIcon = defaultRendererComp.getIcon();
            if (sortIcon != null)
            {
                // Icons are combined in this order: sort, filter, custom field, click trading.
                icons.add(sortIcon);
            }

            // Add the filter icon when the column is filtered
            if (filterDataProvider != null)
            {
                Icon fIcon = getFilterIcon(filterDataProvider, column);
                if (fIcon != null)
                {
                    icons.add(fIcon);
                }
            }

              if (displayProvider != null)
              {
                  // The column handed to a renderer is a view index, which this lookup takes.
                  TMFieldHeader header = displayProvider.getFieldHeaderByViewIndex(column);
                  if (header != null && header.getFieldType() == TMFieldHeader.FieldHeaderType.CUSTOM)
                  {
                      icons.add(CUSTOM_FIELD_COLUMN_ICON);
                  }
              }

            Icon clickTradingIcon = getClickTradingIcon(text);
            if (clickTradingIcon != null)
             {
             icons.add(clickTradingIcon);
             }


            Icon bigIcon = null;
            if(!icons.isEmpty() )
            {
                // A JLabel holds one icon, so all collected icons are drawn into a single image.
                bigIcon =  createBigIcon( defaultRendererComp, icons );
            }

            if (bigIcon != null)
            {
                defaultRendererComp.setHorizontalAlignment(SwingConstants.LEADING);
                // LEADING text position puts the text before the icon, so the icons trail the
                // header text.
                defaultRendererComp.setHorizontalTextPosition(SwingConstants.LEADING);
                defaultRendererComp.setIcon(bigIcon);
            }
            else
            {
                defaultRendererComp.setHorizontalAlignment(SwingConstants.CENTER);
            }

            //Since we might end up adding icons and the text may be long, we need to now break the text
            //to fit the remaining column width.
            int iconWidth = 0;
            Icon icon = defaultRendererComp.getIcon();
            if (icon != null)
            {
                // Example: a 100-pixel column with insets of 2 and 2 and a 30-pixel icon with a
                // 4-pixel gap leaves 100 - (2 + 2 + 34) = 62 pixels for text.
                iconWidth = icon.getIconWidth() + defaultRendererComp.getIconTextGap();
            }
            int width = table.getColumnModel().getColumn(column).getWidth();
            FontMetrics fm = table.getFontMetrics(table.getFont());
            // Text that is already HTML is used as is and never broken.
            String str = HTMLGenerator.isHTML(text) ? text : breakText(text, width - (insets.left + insets.right + iconWidth),
                    fm);
            defaultRendererComp.setText(str);

        }
        catch (NullPointerException npe)
        {
            // Any failure is logged, and the component is returned as far as it was set up. It is
            // null if the delegate call itself failed.
            StringOut.printException(npe);
        }
        catch (ArrayIndexOutOfBoundsException aioobe)
        {
            StringOut.printException(aioobe);
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }

        return defaultRendererComp;
    }

    /**
     * Basic Filter icon for the column
     *
     * @param filterProvider the provider to determine tif the column is currently filtered
     * @param column the view index of the column
     * @return the applicable filter icon, or null
     */
    private Icon getFilterIcon(ColumnFilterDataProvider filterProvider, int column)
    {

        if(filterProvider.isColumnFiltered(column))
        {
            return FILTER_ICON;

        }
      return null;
    }



    /**
     * Click trading icon for the column with the given header text
     *
     * @param text the header text
     * @return the icon to render, or null
     */
    private Icon getClickTradingIcon(String text)
    {
        // Defaults are read on every render, so a change to them shows on the next repaint.
        OrderEntryDefaults defaults = OESettingsData.getDefaults();

        return ClickTradingLevelIUtil.getClickTradingColumnIcon(defaults, text);
    }

    /**
     * Combines the icons to a single icon to the column
     *
     * @param icons
     * @return the icon to render
     */
    private Icon createBigIcon(Component comp, List<Icon> icons)
    {
        BufferedImage bi = ImageUtil.toBufferedImage(comp,icons );
        return new ImageIcon(bi);
    }

    private static String escapeHtml(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Finds suitable break positions (whitespace or change of case) and breaks the text at those positions.
     *
     * @param text        the text to break into multiple lines
     * @param availWidth  the available width
     * @param fm          fontmetrics to obtain character sizes
     * @return the String for HTML rendering in the JLabel
     */
    public static String breakText(String text, int availWidth, FontMetrics fm)
     {
         StringBuilder builder = new StringBuilder();

         // A non-positive width or a single character returns the text unchanged. Empty text
         // yields an empty string.
         if (availWidth < 1 || text.length() == 1)
         {
             return text;
         }

         boolean wrapped = false;

         builder.setLength(0);

         char[] chars = text.toCharArray();

         int lastOffset = chars.length - 1;
         int startOffset = 0;

         //If the remaining characters are white space, ignore them
         while (lastOffset > 0 && Character.isWhitespace(text.charAt(lastOffset)))
         {
             // Surrounding whitespace is dropped, so "  Bid  " becomes "Bid" with no HTML.
             lastOffset--;
         }
         //If the beginning characters are white space, ignore them
         while (startOffset < lastOffset && Character.isWhitespace(text.charAt(startOffset)))
         {
             startOffset++;
         }

         while (startOffset <= lastOffset)
         {
             // Width of everything still to place. If it fits, or only one character remains, the
             // rest goes on the last line.
             int w = fm.charsWidth(chars, startOffset, lastOffset - startOffset + 1);
             // See if the next segment is too wide
             if (w > availWidth && startOffset != lastOffset)
             {
                 //Need to find a suitable place to break the line
                 int breakAt = -1;
                 boolean skipBreakChar = true;

                 //First try to use whitespace
                 for (int x = lastOffset; x > startOffset; x--)
                 {
                     // Scanning leftward, the rightmost whitespace whose preceding text fits wins.
                     // If none fits, breakAt ends at the leftmost whitespace and that line may
                     // still overflow.
                     if (Character.isWhitespace(chars[x]))
                     {
                         breakAt = x;

                         int w2 = fm.charsWidth(chars, startOffset, x - startOffset);

                         if (w2 <= availWidth)
                         {
                             break;
                         }

                     }
                 }

                 //White space approach failed, let's see if we can work with change of case
                 if (breakAt == -1)
                 {

                     boolean lastCharUpper = false;

                     for (int x = lastOffset; x > startOffset; x--)
                     {
                         // lastCharUpper describes chars[x + 1], the character to the right.
                         boolean thisCharLower = Character.isLowerCase(chars[x]);
                         boolean thisCharPunc = !Character.isLetterOrDigit(chars[x]);

                         //Test WaterEfficiencyCommitment
                         if (lastCharUpper && (thisCharLower || thisCharPunc))
                         {
                             //If we don't skip the beginning of this word that is start of our capitalization.
                             //So we will lose a character.
                             skipBreakChar = false;
                             // Breaks before the capital and keeps it, so "WaterEfficiency" splits
                             // into "Water" and "Efficiency".
                             breakAt = x + 1;

                             int w2 = fm.charsWidth(chars, startOffset, x - startOffset + 1);

                             if (w2 <= availWidth)
                             {
                                 break;
                             }

                         }

                         lastCharUpper = Character.isUpperCase(chars[x]);
                     }

                 }


                 if (breakAt != -1)
                 {
                     //Add partial line and set the new start offset
                     builder.append(escapeHtml(text.substring(startOffset, breakAt)));

                     startOffset = breakAt;

                     if (skipBreakChar)
                     {
                         // A whitespace break drops the space itself rather than starting the next
                         // line with it.
                         startOffset = breakAt + 1;
                     }


                     if (startOffset < chars.length)
                     {
                         // The line break marker is added only while characters remain after the
                         // break.
                         builder.append("<br>");
                         wrapped = true;
                     }

                 //No break position was found, so add the remaining characters as they are
                 }
                 else
                 {
                     // With no break point, the rest stays on one line even though it is too wide.
                     String rest = text.substring(startOffset, lastOffset + 1);
                     builder.append(wrapped ? escapeHtml(rest) : rest);
                     break;
                 }

                 //The line is not too wide, so just add the remaining characters
             }
             else
             {
                 String rest = text.substring(startOffset, lastOffset + 1);
                 builder.append(wrapped ? escapeHtml(rest) : rest);
                 break;
             }
         }

         if (wrapped)
         {
             // The html prefix is added only when a line break was inserted, so unwrapped text
             // stays plain. For example, "Last Price" too wide for one line comes out with "Last"
             // and "Price" on separate lines.
             builder.insert(0, "<html>");

         }

         return builder.toString();
     }

}

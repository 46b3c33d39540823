/*
 * Central place for application fonts: resolves font IDs to theme fonts from LAFSettings, holds a
 * default font fixed once when the class loads, and can rescale every font entry in the Swing
 * UIManager defaults to one size. The static initializer picks the default font, optionally from a
 * VM property, before any method can run. Lookups fall back to that font when the theme yields
 * none. dumpDefaults prints the UIManager tables when the debug level is high enough.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class FontList {

	// font component IDs
	public static final String FONT_NAME_STRING  = "FontName";
	public static final String FONT_SIZE_STRING  = "FontSize";
	public static final String FONT_STYLE_STRING = "FontStyle";
	/**
	 * MENU_FONT_STRING and the IDs below it are the values getFont switches on.
	 */
	public static final String MENU_FONT_STRING  = "Menu";

	public static final String BUTTON_FONT_STRING= "Button";
	public static final String DIALOG_FONT_STRING= "Dialog";
	public static final String TITLED_BORDER_FONT= "TitledBorder";
	public static final String GENERAL_FONT		 = "General";
	public static final String BASKET_FONT_STRING  = "Basket";
	public static final String QWTABLE_FONT_STRING  = "QWTable";
	public static final String TOW_FONT_STRING = "Tow";


	// resolves a font ID to the matching LAFSettings font
	public Font getFont( String fontID ){
		Font returnFont = null;
		// Only General and Menu get their own fonts; every other ID, listed or not, gets the
		// dialog font. A null fontID throws NullPointerException, as any switch on a null String
		// does.
		switch ( fontID) {
			case GENERAL_FONT:
				returnFont = LAFSettings.getThemeFont();
				break;
			case MENU_FONT_STRING:
				returnFont = LAFSettings.getMenuFont();
				break;
			case DIALOG_FONT_STRING:
			case BUTTON_FONT_STRING:
			case TITLED_BORDER_FONT:
			case BASKET_FONT_STRING:
			case QWTABLE_FONT_STRING:
			case TOW_FONT_STRING:
			default:
				returnFont = LAFSettings.getDialogFont();
				break;

		}
		return returnFont;
	}

	public static Font getThemeFont(){
		Font applicationThemeFont = LAFSettings.getThemeFont();
		// Falls back to the built-in default when the theme has no font.
		if (applicationThemeFont == null )return getDefaultFont();
		return applicationThemeFont;
	}

	public static Font getThemeDialogFont(){
		return LAFSettings.getDialogFont();
	}


	/**
	 * masterList is created before the static block below runs; its constructor reads no other
	 * static field, so the order does no harm.
	 */
	private static final FontList masterList = new FontList();
	private static final int DEFAULT_FONT_SIZE = 12;
	private static final Font DEFAULT_FONT;

    static { // determine the font to use
        // Runs once at class load, so DEFAULT_FONT is fixed for the life of the JVM and every
        // caller sees the same instance.
        Font font = null;

        try { // check for vm property override
            String str = System.getProperty("OverrideDefaultFontName"); // set as vm property, i.e. java... -DOverrideDefaultFontName=DejaVu Sans java...

            // A missing or blank property skips the override; the value is trimmed first, so "
            // Serif " is looked up as Serif.
            if( str != null && (str=str.trim()).isEmpty() == false ) {
                GraphicsEnvironment e = GraphicsEnvironment.getLocalGraphicsEnvironment();
                e.getAvailableFontFamilyNames(); // ensures font list has been loaded.
                Font font2 = new Font(str, Font.PLAIN, ScaleUtil.deriveSize(11));
                // A Font built from an unknown name is still constructed and falls back to the
                // Dialog logical font, so the family or font name must start with the requested
                // text to count as installed. For example, DejaVu Sans is accepted only if the
                // resulting family or name begins with DejaVu Sans.
                if( font2==null  || 
                    (font2.getFamily().startsWith(str)==false && font2.getFontName().startsWith(str)==false )
                  ) 
                    StringOut.println("Error loading vm option -DOverrideDefaultFontName=\"" + str + "\"" + " - font not installed");
                else {
                    font = font2;
                    StringOut.println("Using vm option -DOverrideDefaultFontName=\"" + str + "\"" + " as the default font");
                }
            }
        }
        catch(Exception ex) {
            // Any failure while reading the property or creating the font is logged, and the
            // SansSerif fallback below applies.
            StringOut.println("Error processing vm option -DOverrideDefaultFontName");
            StringOut.printException( ex );
        }

        // Used when no valid override was found.
        if( font == null ) 
            font = new Font("SansSerif", Font.PLAIN, ScaleUtil.deriveSize(11));

        DEFAULT_FONT = font;

        StringOut.println("Using font " + DEFAULT_FONT.getFontName() + " as default font - " + DEFAULT_FONT.toString() );
    }

	private FontList() {
        super();
	}

	public static Font getDefaultFont() {
		return DEFAULT_FONT;
	}

	/**
	 * The dialog ID goes straight to the theme dialog font; every other ID goes through getFont
	 * and falls back to DEFAULT_FONT when the theme yields null.
	 */
	public static Font getDefaultFont( String fontID ) {
		// get the  dialog font
		if (DIALOG_FONT_STRING.equals(fontID)) return getThemeDialogFont();

		Font font = masterList.getFont(fontID);
		if (font == null ) font = getDefaultFont();
		return font;
	}

	public static FontList getMasterList() {
		return masterList;
	}

	/**
	 * Orders keys by their toString text ignoring case, so Button.font and button.margin sort side
	 * by side regardless of capitals.
	 */
	public static class myComparator implements Comparator
		{
	public int compare(Object key1 , Object key2)
		{
		return key1.toString().compareToIgnoreCase(key2.toString());
		}
		}

	public static void setDefaultSize()
		{
		// Applies the standard size of 12, which setDefaultSize(int) then passes through
		// ScaleUtil.
		setDefaultSize(DEFAULT_FONT_SIZE);
		}

	/**
	 * Scales every look and feel font default to the given size.
	 *
	 * for now, we will just apply the same size
	 *
	 * @param fontSize int
	 */
	private static void setDefaultSize(int fontSize)
		{
		// only when font scaling is enabled
		if( ScaleUtil.shouldScaleFont() ) {

			// The font and defaultFont entries are handled first with their own fallbacks: a
			// missing entry is replaced by the theme dialog font or DEFAULT_FONT at its own size,
			// while an existing one is rebuilt at the scaled size.
			String key = "font";
			dumpDefaults( key );
			Font font = UIManager.getFont( key );
			if ( font == null )
				{
				font = getThemeDialogFont();
				}
			else
				{
				// A FontUIResource is rebuilt as a FontUIResource so it stays marked as a
				// look-and-feel value; deriveFont would return a plain Font.
				if ( font instanceof FontUIResource )
					{
					FontUIResource fr = new FontUIResource( font.getName(), font.getStyle(), ScaleUtil.deriveSize(fontSize));
					font = fr;
					}
				else
					font = font.deriveFont( ScaleUtil.deriveSizeFloat(fontSize));
				}

			Font defaultFont = UIManager.getFont( "defaultFont" );
			if ( defaultFont == null )
				{
				defaultFont = getDefaultFont();
				}
			else
				{
				if ( defaultFont instanceof FontUIResource )
					{
					FontUIResource fr = new FontUIResource( defaultFont.getName(), defaultFont.getStyle(), ScaleUtil.deriveSize(fontSize));
					defaultFont = fr;
					}
				else
				    defaultFont = defaultFont.deriveFont( ScaleUtil.deriveSizeFloat(fontSize));
				}

			UIManager.put("font", font);
			UIManager.put("defaultFont", defaultFont);


			// Every look-and-feel key containing font in any case, such as Label.font or
			// TitledBorder.titleFont, gets the same scaled size. The previous size is discarded,
			// so a 14 point title and an 11 point label both end up at deriveSize(fontSize).
			Set lafDefaultsKeys = UIManager.getLookAndFeelDefaults().keySet();

			Object[] keys = lafDefaultsKeys.toArray(new Object[lafDefaultsKeys.size()]);

			// sort the keys
			Arrays.sort(keys, new myComparator());

			for ( Object o1 : keys)
				{
				key = null;
				if (o1 != null) key = o1.toString();
				if (key != null)
                    {
					if (key.toLowerCase().contains("font"))
						{
						int previousSize = -1;
						// Reads through UIManager.getDefaults so earlier puts, including the two
						// above, are seen; a matching key whose value is not a Font returns null
						// and is skipped.
						font = UIManager.getDefaults().getFont(o1);
						if (font != null)
							{
							previousSize = font.getSize();
							if (font instanceof FontUIResource )
								{
								FontUIResource fr = new FontUIResource( font.getName(), font.getStyle(), ScaleUtil.deriveSize(fontSize));
								font = fr;
								}
							else
								font = font.deriveFont( ScaleUtil.deriveSizeFloat(fontSize));

							if (OEDebug.debug > 2)StringOut.println(o1 + ": " + font.getFontName()+ ", " + font.getStyle() + ", " + previousSize + " -> " + font.getSize());
							// UIManager.put stores the override at the developer level, leaving
							// the look-and-feel defaults table being iterated unchanged.
							UIManager.put(o1, font);
							}
						}
					}
				}

			// Option pane fonts are taken from DEFAULT_FONT rather than the look-and-feel's own
			// font, replacing whatever the loop set for these keys.
			UIManager.put("OptionPane.font", getDefaultFont().deriveFont(  ScaleUtil.deriveSizeFloat(fontSize)));
			UIManager.put("OptionPane.messageFont", getDefaultFont().deriveFont(  ScaleUtil.deriveSizeFloat(fontSize)));
			UIManager.put("OptionPane.buttonFont", getDefaultFont().deriveFont(  ScaleUtil.deriveSizeFloat(fontSize)));

			// Colour chooser swatches become squares whose side matches the scaled font size.
			Dimension swatchSize = new Dimension(ScaleUtil.deriveSize(fontSize), ScaleUtil.deriveSize(fontSize));
			UIManager.put("ColorChooser.swatchesSwatchSize", swatchSize);
			UIManager.put("ColorChooser.swatchesRecentSwatchSize", swatchSize);

			dumpDefaults("");
			dumpDefaults("ColorChooser");
		}

	}


	/**
	 * Prints nothing unless OEDebug.debug is at least 3. Keys are matched case-insensitively
	 * against filter, and a null or empty filter prints every key. Developer-level defaults are
	 * listed first, then the look-and-feel defaults, each sorted with myComparator, with null
	 * values printed as empty text. Any exception is logged and swallowed, so a failure here never
	 * reaches the caller.
	 */
	public static void dumpDefaults(String filter )
		{
		try
			{
			if (OEDebug.debug < 3) return;

			StringOut.println("+*+*****************************************");
			StringOut.println("+*+** System Defaults with filter : "+filter );

			UIDefaults devDefaults = UIManager.getDefaults();
			UIDefaults lafDefaults = UIManager.getLookAndFeelDefaults();

			Set devDefaultsKeys = devDefaults.keySet();
			Set lafDefaultsKeys = lafDefaults.keySet();

			Object [] keys;
			keys = devDefaultsKeys.toArray(new Object[devDefaultsKeys.size()]);

			// sort the keys
			Arrays.sort(keys, new myComparator());

			for (Object o : keys)
				{
				String key = null;
				if (o != null) key = o.toString();
				if (key != null)
				{
					if ((filter == null) ||
					    (key.toLowerCase().contains(filter.toLowerCase())))
					{
					Object obj = devDefaults.get(o);
					String value;
					if (obj == null) value = "";
					else value = obj.toString();
					StringOut.println("+*+default: " + key + ", " + value);
					}
				}
				}

			keys = lafDefaultsKeys.toArray(new Object[lafDefaultsKeys.size()]);

			// sort the keys
			Arrays.sort(keys, new myComparator());

			for (Object o : keys)
				{
				String key = null;
				if (o != null) key = o.toString();
				if (key != null)
				{
					if ((filter == null) ||
					    (key.toLowerCase().contains(filter.toLowerCase())))
					{
					Object obj = lafDefaults.get(o);
					String value;
					if (obj == null) value = "";
					else value = obj.toString();
					StringOut.println("+*+lafDefaults: " + key + ", " + value);
					}
				}
				}
			StringOut.println("+*+*****************************************");
			}
		catch (Exception ex)
			{
			StringOut.printException(ex);
			}

		}




}

/*
 * Gives static access to the active look-and-feel theme, and each getter forwards to the current
 * theme or, when none is set, to a lazily built default. setCurrentTheme swaps the theme and can
 * write a JSON settings file and JavaFX CSS from it, installing that CSS as the JavaFX user-agent
 * stylesheet. On a real change it also notifies the view defaults and logs the theme's key
 * colours. Both theme references live in static fields, so one theme is shared across the whole
 * application.
 */
package com.rentazo.fa.view.laf;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.fx.CssThemeWriter;
import com.rentazo.fa.view.laf.editor.LAFOptionTypeColors;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.mm.MMThemeColor;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.html.SettingsFileJSONCreator;
import com.rentazo.util.ColorUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Font;
import java.io.File;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

public class LAFSettings
{
	/**
	 * Built once on first need and then reused. It is kept apart from currentTheme, so clearing
	 * the current theme falls back to it.
	 */
	private static LAFTheme defaultTheme = null;
	private static LAFTheme currentTheme = null;
	/**
	 * Path of the last CSS file written; it stays empty until createJavaFXCSS has run.
	 */
	private static String rentazoFxCssFilePath = "";

	private static String EMPTY = "";

	/**
	 * The new theme is stored before the CSS step, because createJavaFXCSS reads it back through
	 * currentTheme(). CSS and JSON are written whenever requested, even if the theme did not
	 * change. Notification and logging need a non-null theme that is a different object from the
	 * old one. The check compares references, so an equal but new instance still counts as a
	 * change. Passing null clears the theme, so getters fall back to the default with no
	 * notification.
	 */
	final static void setCurrentTheme( final LAFTheme theme, final boolean  createCSSandJSON)
	{
		LAFTheme oldTheme =  LAFSettings.currentTheme;

		LAFSettings.currentTheme = theme;

		if ( createCSSandJSON && theme != null) {
			createJavaFXCSS( theme);
		}

		if ( (LAFSettings.currentTheme != null) && (oldTheme != theme))
		{
			ViewDefaults.themeChanged();

			String baseColor = ColorUtil.toHexString(theme.getBaseColor());
			String panelColor = ColorUtil.toHexString(theme.getPanelBgColor());
			int luminence = ColoredButtonUtil.getLuminence2(theme.getBaseColor());

			StringOut.println("LOOK_AND_FEEL", "Selected Theme : " + theme.getDisplayName() + " Base color : " + baseColor + " Panel BG Color : " + panelColor
					+ " Base Luminence : ( 0 <= " + luminence + " <= 255 )");
		}

	}

	/**
	 * Never returns null: an unset current theme yields defaultTheme(), which always produces an
	 * object.
	 */
	private final static LAFTheme currentTheme()
	{
		if (currentTheme == null) { return defaultTheme(); }
		return currentTheme;
	}

	/**
	 * On Unix the predefined Nimbus default theme is used, and elsewhere the system theme. If the
	 * factory returns nothing, a plain LAFTheme is used instead. Whichever object is chosen is
	 * given the internal display name and key.
	 */
	private final static LAFTheme defaultTheme(  )
	{
		if (defaultTheme == null)
		{
			if (LookAndFeelUtil.isUnix() ) {
				defaultTheme = LAFThemeFactory.getPredefinedTheme( "theme.default.NimbusDefault");
			}
			else {
				defaultTheme = LAFThemeFactory.getPredefinedTheme( "theme.system");
			}
			if (defaultTheme == null) {
				defaultTheme = new LAFTheme();
			}

			defaultTheme.setDisplayName( "Internal-Default-Theme");
			defaultTheme.setKey("Internal-Default-Theme-Key");
		}

		return defaultTheme;
	}

	/**
	 * Writes two settings snapshots of the current theme. The fx snapshot also gets the calculated
	 * colours and goes to the JSON file, while the css snapshot holds only the stored theme values
	 * and goes with the theme to the CSS writer. The CSS path is saved before the URI is built
	 * from it. Any exception while starting the toolkit or queuing the stylesheet is printed
	 * rather than thrown, so a theme switch still completes.
	 */
	private final static void createJavaFXCSS(final LAFTheme currentThemeLocal) {
		SettingsData fx			= new SettingsData(30, currentTheme().getKey( ), true );
		currentTheme().saveTo( EMPTY, fx);
		addCalculatedThemeSettings( fx );

		SettingsData css			= new SettingsData(30, currentTheme().getKey( ), true );
		currentTheme().saveTo( EMPTY, css);

		SettingsFileJSONCreator jsonCreator = new SettingsFileJSONCreator( fx);
		jsonCreator.writeToJsonFile( );

		CssThemeWriter cssThemeWriter= new CssThemeWriter( currentThemeLocal, css);
		cssThemeWriter.writeToCssFile( );
		rentazoFxCssFilePath = cssThemeWriter.getCssFilePath( );

		try {
			String css2 = getFXCSSFileURI( );
			// Creating a JFXPanel starts the JavaFX toolkit
			new JFXPanel( );

			// Application.setUserAgentStylesheet has to run on the JavaFX application thread,
			// hence runLater. css2 is computed beforehand, so the lambda uses the path as it was
			// at this call.
			Platform.runLater( ()->{
				Application.setUserAgentStylesheet( css2 );

				FontList.dumpDefaults( "font");
			});
		}
		catch( Exception e) {
			StringOut.printException( e);
		}
	}

	/**
	 * Adds values that the theme computes rather than stores, read through this class's getters
	 * and so taken from the current theme. A null settings object is ignored.
	 */
	private static void addCalculatedThemeSettings( SettingsData settings) {

		if(  settings!= null) {
			// Theme calculated
			settings.putColor("theme.laf.color.readonly.label.foreground", getReadOnlyLabelColor( ));

			settings.putColor(  "theme.laf.color.button.background" , getButtonBgColor( ));
			settings.putColor( "theme.laf.color.button.foreground" ,  getButtonFgColor( ));

			settings.putColor(	"theme.laf.color.text.disabled.background" ,   getDisabledTextBgColor( ));
			settings.putColor( "theme.laf.color.text.disabled.foreground" ,  getDisabledTextFgColor( ));

			settings.putColor(  "theme.laf.color.text.watermark.foreground" ,  getTextWatermarkFgColor( ));

			settings.putColor( "theme.laf.color.table.header.background" ,   getTableHeaderBgColor( ));
			settings.putColor(  "theme.laf.color.table.header.foreground",  getTableHeaderFgColor( ));
		}
	}

	/**
	 * Turns the stored path into a file URI string, the form JavaFX takes for a stylesheet; File
	 * resolves a relative path against the working directory.
	 */
	public static String getFXCSSFileURI() {
		File file = new File( rentazoFxCssFilePath);
		return file.toURI().toString();
	}

	/**
	 * This and the getters below forward to currentTheme(), so they read the default theme while
	 * no theme is set.
	 */
	public final static String getLookAndFeelType()
	{
		return currentTheme().getLookAndFeelType();
	}
 
	public final static boolean isSystemLookAndFeel()
	{
		return currentTheme().isSystemLookAndFeel();
	}

	public final static boolean isNimbusLookAndFeel()
	{
		return currentTheme().isNimbusLookAndFeel();
	}

	public final static String getKey()
	{
		return currentTheme().getKey();
	}

	public final static long getTimestamp()
	{
		return currentTheme().getTimestamp();
	}

	public final static String getDisplayName()
	{
		return currentTheme().getDisplayName();
	}

	public final static boolean isExampleTheme()
	{
		return currentTheme().isExampleTheme();
	}

	public final static boolean isAlwaysUseThemeColors()
	{
		return currentTheme().isAlwaysUseThemeColors();
	}

	public final static boolean isAlwaysUseThemeFont()
	{
		return currentTheme().isAlwaysUseThemeFont();
	}

	public final static boolean isEnableToolbarTexturesGradients()
	{
		return currentTheme().isEnableToolbarTexturesGradients();
	}

	public final static Color getPanelBgColor()
	{
		return currentTheme().getPanelBgColor();
	}

	public final static String getPanelTextureKey(boolean canDoTexturesAndGradients)
	{
		return currentTheme().getPanelTextureKey( canDoTexturesAndGradients );
	}

	public final static Color getLabelFgColor()
	{
		return currentTheme().getLabelFgColor();
	}

	public final static Color getLabelFgColorDisabled()
	{
		return currentTheme().getLabelFgColorDisabled();
	}

	public final static Color getTextFgColor()
	{
		return currentTheme().getTextFgColor();
	}

	public final static Color getTextBgColor()
	{
		return currentTheme().getTextBgColor();
	}

	public final static Color getSelectedTextFgColor()
	{
		return currentTheme().getSelectedTextFgColor();
	}

	public final static Color getSelectedTextBgColor()
	{
		return currentTheme().getSelectedTextBgColor();
	}

	public final static Color getDisabledTextFgColor()
	{
		return currentTheme().getDisabledTextFgColor();
	}

	public final static Color getDisabledTextBgColor()
	{
		return currentTheme().getDisabledTextBgColor();
	}

	public final static Color getTextWatermarkFgColor()
	{
		return currentTheme().getTextWatermarkFgColor();
	}

	public final static Color getBigButtonSpinnerColor()
	{
		return currentTheme().getBigButtonSpinnerColor();
	}

	public final static Color getBaseAccentColor()
	{
		return currentTheme().getBaseAccentColor();
	}

	public final static Color getFocusColor()
	{
		return currentTheme().getFocusColor();
	}

	/**
	 * Keeps the focus colour's RGB and sets alpha to 150 of 255. For example, a focus colour of
	 * (0,120,215) becomes (0,120,215,150), a partly transparent overlay.
	 */
	public final static Color getRolloverColor()
	{
		Color rgb = getFocusColor();
		return new Color(rgb.getRed(), rgb.getGreen(), rgb.getBlue(), 150);
		}

	public final static Color getButtonFgColor()
	{
		return currentTheme().getButtonFgColor();
	}

	public final static Color getButtonBgColor()
	{
		return currentTheme().getButtonBgColor();
	}

	public static Color getLinkedPropertyButtonBgColor()
	{
		return currentTheme().getLinkedPropertyButtonBgColor();
	}
	
	public static Color getLinkedPropertyButtonFgColor()
	{
		return currentTheme().getLinkedPropertyButtonFgColor();
	}
	
	public final static Color getDividerTitleLineColor()
	{
		return currentTheme().getDividerTitleLineColor();
	}

	public final static Color getReadOnlyLabelColor()
	{
		return currentTheme().getReadOnlyLabelColor();
	}

	/**
	 * Links use the read-only label colour, since the theme has no separate value for them.
	 */
	public final static Color getHtmlLinkColor()
	{
		return getReadOnlyLabelColor();
	}

	public final static Color getWindowBorderColor()
	{
		return currentTheme().getWindowBorderColor();
	}

	public static Color getExpiredLineColorQW()
	{
		return currentTheme().getExpiredLineColorQW();
	}

	public final static Color getLauncherFgColor()
	{
		return currentTheme().getLauncherFgColor();
	}

	public final static Color getLauncherBgColor()
	{
		return currentTheme().getLauncherBgColor();
	}

	public final static String getLauncherTextureKey(boolean canDoTexturesAndGradients)
	{
		return currentTheme().getLauncherTextureKey( canDoTexturesAndGradients);
	}

	public final static String getLauncherGradientKey(boolean canDoTexturesAndGradients)
	{
		return currentTheme().getLauncherGradientKey( canDoTexturesAndGradients);
	}

	public final static int getLauncherToolSize()
	{
		return currentTheme().getLauncherToolSize();
	}

	public final static int getLauncherToolStyle()
	{
		return currentTheme().getLauncherToolStyle();
	}

	public final static boolean isLauncherShowGroupTitles()
	{
		return currentTheme().isLauncherShowGroupTitles();
	}

	public final static boolean isLauncherIconsColored()
	{
		return currentTheme().isLauncherIconsColored();
	}

	public final static Color getToolBarFgColor()
	{
		return currentTheme().getToolBarFgColor();
	}

	public final static Color getToolBarBgColor()
	{
		return currentTheme().getToolBarBgColor();
	}

	public final static String getToolBarTextureKey(boolean canDoTexturesAndGradients)
	{
		return currentTheme().getToolBarTextureKey( canDoTexturesAndGradients);
	}

	public final static String getToolBarGradientKey(boolean canDoTexturesAndGradients)
	{
		return currentTheme().getToolBarGradientKey( canDoTexturesAndGradients);
	}

	public final static String getColorSchemeName()
	{
		return currentTheme().getColorSchemeName();
	}

	public final static ColorScheme getColorScheme()
	{
		return currentTheme().getColorScheme();
	}

	public final static MMThemeColor getMMThemeColors()
	{
		return currentTheme().getMMThemeColors();
	}

	public static LAFOrderColors getOrderColors()
	{
		return currentTheme().getOrderColors();
	}

	public static LAFOptionTypeColors getOptionTypeColors()
	{
		return currentTheme().getOptionTypeColors();
	}
	
	public final static Color getTableHeaderFgColor()
	{
		return currentTheme().getTableHeaderFgColor();
	}

	public final static Color getTableHeaderBgColor()
	{
		return currentTheme().getTableHeaderBgColor();
	}

	public final static Font getThemeFont()
	{
		return currentTheme().getThemeFont();
	}

	public final static Font getLauncherFont()
	{
		return currentTheme().getLauncherFont();
	}

	public static Font getConfirmFont()
	{
		return currentTheme().getConfirmFont();
	}

	public static Font getDialogFont()
	{


		return currentTheme().getDialogFont();
	}

	public static Font getDialog_UniCode_Font()
	{
		return currentTheme().getDialog_UniCode_Font();
	}

	public static Font getDefaultFont()
	{
		return currentTheme().getDefaultFont();
	}

	public static Font getMenuFont()
	{
		return currentTheme().getMenuFont();
	}

	public static Font getToolbarFont()
	{
		return currentTheme().getToolbarFont();
	}

	public static int getToolBarIconHeight()
	{
		return currentTheme().getToolBarIconHeight();
	}

	/**
	 * Unlike the other getters, this one passes the theme's stored value through
	 * ScaleUtil.deriveSize, so callers get the scaled size rather than the raw setting.
	 */
	public static int getDockingTileExtraSpacing()
	{
		int extraSpace = currentTheme().getDockingTileExtraSpacing();
		extraSpace = ScaleUtil.deriveSize( extraSpace );

        return extraSpace;
	}

	public static boolean isDockingTileRounded()
	{
		return currentTheme().isDockingTileRounded();
	}

	/**
	 * LAFNimbusTheme reads this to choose between the rounded and square flat variants.
	 */
	public static boolean isComponentStylingRounded()
	{
		return currentTheme().isComponentStylingRounded();
	}
}

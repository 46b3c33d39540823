package com.rentazo.fa.view.fx;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * This class takes the FX css template and writes a css file that is 
 * appropriately formatted for the currently active theme. There are a number of 
 * properties that are by rule written to the css that would not be in a user's 
 * settings data.
 */
public class CssThemeWriter {
	
	DateTimeFormatter           formatter           = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm:ss '['zzzz']'");        
    protected String                  cssFileName   = "RentazoFX.css";
    protected String                  cssTemplateLocation = "/com/rentazo/javafx/css/"
	    															+ "fx_theme_template.css";
    private static final String       CSS_FOLDER_NAME = "css";
    protected static final String     FONT_SIZE_PIXELS_KEY = "theme.laf.font.defaultFontSizeInPixels"; 
    private static final String       FONT_NAME_STRING = "FontName";
    private static final String       DEFAULT_BUTTON_COLOR_KEY = "Button.background";
    private static final String       TABLE_HEADER_BG_KEY = "TableHeader.background";
    private static final String       TEXT_AREA_BG_KEY = "TextArea.background";
    
    private static final String       CHECKMARK_SVG_KEY = "checkmark.svg";
    private static final String       CHECKMARK_SVG_CLASSIC = "\"M 28.28125 6.28125 L 11 23.5625 L 3.71875 16.28125 L 2.28125 17.71875 L 10.28125 25.71875 L 11 26.40625 L 11.71875 25.71875 L 29.71875 7.71875 L 28.28125 6.28125 z\"";
    private static final String       CHECKMARK_SVG_EXAMPLE_THEME = "\"M0,4H2L3,6L6,0H8L4,8H2Z\"";
    private static final String       CHECKBOX_RADIUS_KEY = "checkbox.border.radius";
    private static final String       CHECKBOX_CLASSIC_RADIUS = "0";
    private static final String       CHECKBOX_EXAMPLE_THEME_RADIUS = "2";
    
    
    
    protected Properties              properties;
    private LAFTheme 				  theme;
    //this will be populated after the css file is written
    private String cssFilePath = "";
    
    public CssThemeWriter()
    {      
    	super();   
    }

    public CssThemeWriter(LAFTheme theme, SettingsData settings)
    {      
    	if(settings != null){
    		properties = settings.getProperties();
    	}
    	this.theme = theme;
    }

        
	
    /**
     * Fills the shared properties first, then copies the template line by line with each ${name}
     * replaced. The css file is created in the css folder when missing; cssFilePath stays empty
     * when nothing could be written.
     */
    public void writeToCssFile()
    {
    		// Runs after the color scheme properties, so its three colours replace any scheme
    		// values with the same names.
    		addAdditionalProperties();
    		addRentazoLAFAdjustments();
    		// setup the css file writer
	        BufferedReader bReader = null;
	        
	        File cssDirectoryToCreate = new File(HomeDirectoryUtil.findRentazoAppDataDirectory(), CSS_FOLDER_NAME);
	        if(!cssDirectoryToCreate.exists()){
	        	cssDirectoryToCreate.mkdir();
	        }
	        
	        File fileToOverwrite = new File(HomeDirectoryUtil.findRentazoAppDataDirectory() + File.separator + 
	        		CSS_FOLDER_NAME, cssFileName);
	        // The folder is created above; the FileWriter creates the file when it is missing.
	        if(cssDirectoryToCreate.isDirectory()){
	        	//ensure the file is writable
	        	fileToOverwrite.setWritable(true);
	        	
	        	try ( FileWriter fWriter = new FileWriter(fileToOverwrite, false);// do not append 
	    	    	    ){
	                InputStream resource = CssThemeWriter.class.getResourceAsStream(cssTemplateLocation);
	                // see if we have the file, if so open it for reading
	                if(resource != null)
	                {
	                    bReader = new BufferedReader(new InputStreamReader(resource));
	                    String lineOfCssFile; // will hold the current line that we're reading in
	                    // Non-greedy, so "${a} ${b}" yields two separate variables.
	                    Pattern antStyleVarPattern = Pattern.compile("\\$\\{(.+?)\\}");
	                    Matcher matcher;
	                    
	                    while((lineOfCssFile = bReader.readLine()) != null)
	                    {
	                    	// handle any ${} properties
	                    	matcher = antStyleVarPattern.matcher(lineOfCssFile);
	                    	StringBuffer sb = new StringBuffer();
	                    	while(matcher.find()) 
	                    	{	 
	                			String variableKeyToReplace = matcher.group(1); 
	                			String resolvedProperty = resolveVariable(variableKeyToReplace);
	                			// A missing value is checked first. Then a leading minus marks a
	                			// Swing colour integer, and font names get quotes.
	                			if(resolvedProperty == null || resolvedProperty.isEmpty()){
	                				StringOut.println("LAF CSS Warning: " + 
	                						"Could not find replacement for variable " + 
	                						variableKeyToReplace + " in file " + cssFileName);
	                				// Skipping appendReplacement leaves the ${name} text in the
	                				// output unchanged.
	                				continue;
	                			}else if(resolvedProperty.startsWith("-")){
	                				//we have a color value stored as a swing value
	                				resolvedProperty = changeSwingColorToHex(resolvedProperty);
	                			}else if(variableKeyToReplace.contains(FONT_NAME_STRING)){
	                				//font names are written in quotes
	                				resolvedProperty = "\"" + resolvedProperty + "\"";
	                			}
	                			// Matcher treats '$' and '\' in the replacement text as group
	                			// references and escapes.
	                			matcher.appendReplacement(sb, Matcher.quoteReplacement(resolvedProperty));	                			
	                    	}
	                    	matcher.appendTail(sb);
	                    	fWriter.write(sb + System.lineSeparator());	
	                    }   
	                    // Set only after the whole template has been copied. An exception leaves
	                    // the path as it was.
	                    cssFilePath = fileToOverwrite.getCanonicalPath();
	                }
	            } catch (Exception e) {
	                StringOut.printException(e);
	            }finally{
	            	Util.closeStream(bReader);
	            }	        	
	        }
    }
    
    
    //get the property to use within the css
	private String resolveVariable(String variable) {
		if(variable.equalsIgnoreCase("theme.laf.fx.faint.focus.color"))
			StringOut.println("LAFConstants.KEY_FX_FAINT_FOCUS_COLOR");
		// Theme settings come first. A null or blank theme value falls back to the settings
		// properties. The result is null or empty when neither source has it.
		String resolvedProperty = "";
		// check first to see if property is in the theme
		if (theme != null) {
			resolvedProperty = theme.getFXSetting(variable);
		}

		// next check to see if refers to a settings property
		if (properties != null && (resolvedProperty == null || resolvedProperty.trim().isEmpty())) {
			resolvedProperty = (String)properties.get(variable);			
		}
		// at this point, if we STILL don't have a value, it may be that we just do not have the property in this theme
		// or the user settings. We'll handle this by notifying in the log at the use point.
		return resolvedProperty;
	}
	
	/**
	 * The theme must not be null here. These values go into the settings properties, which the
	 * template resolves against.
	 */
	protected void addAdditionalProperties(){
		calculateTableCellHeight();
		calculateCheckboxShape();
		ColorScheme currentColorScheme = ColorSchemeCollection.getMasterList().getThemeColorScheme(true);
		addColorSchemeProperties(currentColorScheme);
		put("fx.creation.date.time", ZonedDateTime.now().format(formatter));		
		put("fx.source.theme.name", theme.getDisplayName());
	}
	
	protected void addRentazoLAFAdjustments(){
		// Colours are stored as getRGB() strings, and the leading minus of opaque colours routes
		// them through the hex conversion.
		UIDefaults lafDefaults = UIManager.getLookAndFeelDefaults();
		if(lafDefaults != null){
			Color buttonBg = UIManager.getColor(DEFAULT_BUTTON_COLOR_KEY);
			if(buttonBg != null){
				put(DEFAULT_BUTTON_COLOR_KEY, Integer.toString(buttonBg.getRGB()));
			}
			Color tableHeaderBg = (Color) lafDefaults.get(TABLE_HEADER_BG_KEY);
			if(tableHeaderBg != null){
				put(TABLE_HEADER_BG_KEY, Integer.toString(tableHeaderBg.getRGB()));
			}
			Color textPaneBg = UIManager.getColor(TEXT_AREA_BG_KEY);
			if(textPaneBg != null){
				put(TEXT_AREA_BG_KEY, Integer.toString(textPaneBg.getRGB()));
			}
		}
	}
	
	/**
	 * Opaque colours give negative getRGB() values; for example, -1 is white and becomes #ffffff.
	 * Alpha is dropped.
	 */
	private String changeSwingColorToHex(String colorStoredInSettingsData){
		Color color = new Color(Integer.parseInt(colorStoredInSettingsData));
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());		
	}
	
	/**
	 * Example: a 12 point theme font gives "17px", stored under the font size key.
	 */
	protected void calculateTableCellHeight(){
		//the cell height is derived from the theme font size
		String cellHeightToInsert = 
			Integer.toString(LAFSettings.getThemeFont().getSize() + 5) + "px";
		put(FONT_SIZE_PIXELS_KEY, cellHeightToInsert);
	}
	
	
	/**
	 * Both branches take the same shape from the theme and differ only in corner radius: 0 for the
	 * system look and feel, 2 otherwise. Needs both properties and theme.
	 */
	private void calculateCheckboxShape(){
		if(properties == null || theme == null){
			return;
		}
		if(theme.isSystemLookAndFeel()){
			put(CHECKMARK_SVG_KEY, theme.getFXSetting("theme.laf.fx.checkbox.shape"));
			put(CHECKBOX_RADIUS_KEY, CHECKBOX_CLASSIC_RADIUS);
		}else{
			 put(CHECKMARK_SVG_KEY, theme.getFXSetting("theme.laf.fx.checkbox.shape"));
	         put(CHECKBOX_RADIUS_KEY, CHECKBOX_EXAMPLE_THEME_RADIUS);
		}
	}
	
	
	/**
	 * Scheme properties overwrite keys that are already present, including the values calculated
	 * just before.
	 */
	protected void addColorSchemeProperties(ColorScheme currentColorScheme){
		SettingsData colorSchemeData = currentColorScheme.getSettingsData();
		if(colorSchemeData == null){
			colorSchemeData = currentColorScheme.createSettingsData();
		}
		if(colorSchemeData != null){
			Properties colorProperties = colorSchemeData.getProperties();
			if(colorProperties != null){
				putAll(colorProperties);
			}
		}
	}
	
	/**
	 * 
	 * @return the file path for the created CSS file
	 */
	public String getCssFilePath(){
		return cssFilePath;
	}
	
	/**
	 * Both helpers do nothing when no settings were given, so the no-argument constructor stores
	 * no values.
	 */
	private void putAll(Properties props){
		if(properties != null){
			properties.putAll(props);
		}
	}
	
	private void put(String key, String value){
		if(properties != null){
			properties.put(key, value);
		}
	}
}

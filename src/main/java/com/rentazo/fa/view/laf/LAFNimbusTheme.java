/*
 * Configures Swing's Nimbus look and feel from the current theme's colours, fonts and spacing. It
 * works in two steps. The pre-init step writes the nine primary Nimbus keys, from which Nimbus
 * derives its other colours, into the developer UI defaults. The post-init step overrides
 * per-component keys in the look-and-feel defaults and then hands that table to a variant theme
 * when one is active. clearDeveloperUIDefaults removes the same primary keys again, and the
 * look-and-feel type is pinned to the Nimbus value whatever a caller passes.
 */
package com.rentazo.fa.view.laf;

import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.Painter;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.InputMapUIResource;
import javax.swing.plaf.InsetsUIResource;

public class LAFNimbusTheme extends LAFTheme
{
	protected void initLookAndFeelType()
	{
		super.setLookAndFeelType("laf.Nimbus");
	}
	
	/**
	 * The requested value is ignored, so neither a caller nor the superclass can switch this theme
	 * to another look-and-feel type.
	 */
	public void setLookAndFeelType(String theme)
	{
		super.setLookAndFeelType("laf.Nimbus");
	}
	
	/**
	 * UIDefaults.put with a null value removes the key, so each primary colour written by
	 * initNimbusPreInit is dropped and the look and feel's own value applies again. This key list
	 * must stay in step with the one written there.
	 */
	public void clearDeveloperUIDefaults()
	{
		super.clearDeveloperUIDefaults();
		UIDefaults uiDefaults = UIManager.getDefaults();
		uiDefaults.put("control", null);
		uiDefaults.put("nimbusBlueGrey", null);
		uiDefaults.put("nimbusBase", null);
		uiDefaults.put("nimbusFocus", null);
		uiDefaults.put("nimbusLightBackground", null);
		uiDefaults.put("text", null);
		uiDefaults.put("nimbusSelectedText", null);
		uiDefaults.put("nimbusSelectionBackground", null);
		uiDefaults.put("nimbusDisabledText", null);
	}
	
	/**
	 * The superclass step runs first, so any value written here for the same key replaces the
	 * superclass one.
	 */
	public void setLookAndFeelPreInit()
	{
		super.setLookAndFeelPreInit();
		initNimbusPreInit();
	}
	
	public void setLookAndFeelPostInit()
	{
		super.setLookAndFeelPostInit();
		initNimbusOverrides();
	}

	/**
	 * Sets the nine primary keys that Nimbus computes its derived colours from. They are written
	 * in the pre-init step, ahead of the per-component overrides in initNimbusOverrides.
	 */
	private void initNimbusPreInit()
	{
		UIDefaults devDefaults = UIManager.getDefaults();
		
		// Set the developer UI defaults
		putColor(devDefaults, "control", getPanelBgColor());
		// The blue-grey tone is the panel background blended with light grey (220,220,220) using
		// the weights 0.8 and 0.2.
		putColor(devDefaults, "nimbusBlueGrey", blendColor(getPanelBgColor(), new Color(220, 220, 220), 0.8, 0.2));

		putColor(devDefaults, "nimbusBase", getBaseAccentColor());
		
		putColor(devDefaults, "nimbusFocus", getFocusColor());
		putColor(devDefaults, "nimbusLightBackground", getTextBgColor());
		
		putColor(devDefaults, "text", getTextFgColor());
		putColor(devDefaults, "nimbusSelectedText", getSelectedTextFgColor());
		putColor(devDefaults, "nimbusSelectionBackground", getSelectedTextBgColor());
		putColor(devDefaults, "nimbusDisabledText", getDisabledTextFgColor());
	}

	/**
	 * Reads the theme colours once into locals, then writes per-component keys into the
	 * look-and-feel defaults, including state-specific keys such as
	 * "List[Selected].textForeground". The variant theme step and the button colour step come
	 * after the common overrides, so any key they write again wins.
	 */
	private void initNimbusOverrides()
	{
		UIDefaults devDefaults = UIManager.getDefaults();
		UIDefaults lafDefaults = UIManager.getLookAndFeelDefaults();
		
		FontList.setDefaultSize();

		// These margin objects are shared: the three text-field types reuse textFieldInsets, push
		// and toggle buttons reuse buttonInsets, and check boxes and radio buttons reuse
		// radioInsets. Changing one value therefore changes every component that uses it.
		Insets textFieldInsets = new Insets(5, 5, 5, 5);
		Insets spinnerFieldInsets = new Insets(4, 5, 4, 5);
		Insets buttonInsets = new Insets(5, 10, 5, 10);
		Insets radioInsets = new Insets(3, 2, 4, 5);
		
		Color labelColor = getLabelFgColor();
		Color labelDisabledColor = getLabelFgColorDisabled();
		Color textFg = getTextFgColor();
		Color textBg = getTextBgColor();
		Color disabledTextFg = getDisabledTextFgColor();
		Color disabledTextBg = getDisabledTextBgColor();
		Color selectedTextFg = getSelectedTextFgColor();
		Color selectedTextBg = getSelectedTextBgColor();
		
		// BUTTON
		lafDefaults.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);
		putInsets(lafDefaults, "Button.contentMargins", buttonInsets);
		
		// CHECKBOX
		putInsets(lafDefaults, "CheckBox.contentMargins", radioInsets);
		
		// FORMATTED TEXT FIELD
		putInsets(lafDefaults, "FormattedTextField.contentMargins", textFieldInsets);
		
		// LABEL
		putColor(lafDefaults, "Label.textForeground", labelColor);
		putColor(lafDefaults, "Label[Disabled].textForeground", labelDisabledColor);
		
		// LIST
		putColor(lafDefaults, "List.foreground", textFg);
		putColor(lafDefaults, "List.background", textBg);
		putColor(lafDefaults, "List.textForeground", textFg);
		putColor(lafDefaults, "List.textBackground", textBg);
		putColor(lafDefaults, "List[Selected].textForeground", selectedTextFg);
		putColor(lafDefaults, "List[Selected].textBackground", selectedTextBg);
		putColor(lafDefaults, "List.disableText", disabledTextFg);
		// Disabled lists keep the normal text background and change only the text colour, while a
		// disabled selected row keeps the selection background.
		putColor(lafDefaults, "List.disabled", textBg);
		putColor(lafDefaults, "List[Disabled].textForeground", disabledTextFg);
		putColor(lafDefaults, "List[Disabled].textBackground", textBg);
		putColor(lafDefaults, "List[Disabled+Selected].textForeground", disabledTextFg);
		putColor(lafDefaults, "List[Disabled+Selected].textBackground", selectedTextBg);
		
		// MENU
		putColor(lafDefaults, "MenuBar:Menu[Enabled].textForeground", getLauncherFgColor());
		putColor(lafDefaults, "MenuBar:Menu[Disabled].textForeground", disabledTextFg);
		putColor(lafDefaults, "MenuBar:Menu[Selected].textForeground", selectedTextFg);

		// A single Insets instance is shared by the three menu keys, and it is put directly rather
		// than through putInsets.
		Insets menuInsets = new Insets(5, 15, 5, 15);
		lafDefaults.put("Menu.contentMargins", menuInsets);
		lafDefaults.put("MenuItem.contentMargins", menuInsets);
		lafDefaults.put("CheckBoxMenuItem.contentMargins", menuInsets);
		lafDefaults.put("Menu.arrowIcon", new SubMenuArrowIcon(12, 12));

		// OPTIONPANE
		lafDefaults.put("OptionPane.opaque", false); 
		lafDefaults.put("OptionPane.sameSizeButtons", true); 
		
		// PASSWORD FIELD
		putInsets(lafDefaults, "PasswordField.contentMargins", textFieldInsets );
		putColor(lafDefaults, "PasswordField.background", textBg);
		putColor(lafDefaults, "PasswordField.textBackground", textBg);
		
		// RADIOBUTTON
		putInsets(lafDefaults, "RadioButton.contentMargins", radioInsets);
		
		// SCROLLBAR
		lafDefaults.put("ScrollBar.thumbHeight", ScaleUtil.deriveSize(8));
		// The minimum thumb is square, with both sides scaled from 25 through ScaleUtil.
		int minThumbSize = ScaleUtil.deriveSize(25);
		lafDefaults.put("ScrollBar.minimumThumbSize",  new Dimension(minThumbSize, minThumbSize));
		
		// SCROLLPANE
		putInsets(lafDefaults, "ScrollPane.contentMargins", new InsetsUIResource(0, 0, 0, 0));
		
		// SLIDER
		putColor(lafDefaults, "Slider.tickColor", blendColor(labelColor, Color.GRAY, 0.8, 0.2));
		
		// SPINNER
		putInsets(lafDefaults, "Spinner:Panel:\"Spinner.formattedTextField\".contentMargins", spinnerFieldInsets );
		putColor(lafDefaults, "Spinner:Panel:\"Spinner.formattedTextField\".background", textBg);
		
		// On Windows the spinner's text field borrows the combo box text field's enabled
		// background painter for all five of its states, so both editors are drawn alike. If
		// Nimbus has no such painter, the spinner keeps its own.
		if (LookAndFeelUtil.isWindows())
		{
			Object comboBoxTextField_Background_Painter = lafDefaults.get("ComboBox:\"ComboBox.textField\"[Enabled].backgroundPainter");
			if (comboBoxTextField_Background_Painter != null)
			{
				lafDefaults.put("Spinner:Panel:\"Spinner.formattedTextField\"[Disabled].backgroundPainter", comboBoxTextField_Background_Painter);
				lafDefaults.put("Spinner:Panel:\"Spinner.formattedTextField\"[Enabled].backgroundPainter", comboBoxTextField_Background_Painter);
				lafDefaults.put("Spinner:Panel:\"Spinner.formattedTextField\"[Focused].backgroundPainter", comboBoxTextField_Background_Painter);
				lafDefaults.put("Spinner:Panel:\"Spinner.formattedTextField\"[Focused+Selected].backgroundPainter", comboBoxTextField_Background_Painter);
				lafDefaults.put("Spinner:Panel:\"Spinner.formattedTextField\"[Selected].backgroundPainter", comboBoxTextField_Background_Painter);
			}
		}
	
		// SPLITPANE
		putColor(lafDefaults, "SplitPane.background", getPanelBgColor());
		putColor(lafDefaults, "SplitPane:SplitPaneDivider.background", getPanelBgColor());
		
		// TABBEDPANE
		putColor(lafDefaults, "TabbedPane:TabbedPaneTab.foreground", labelColor);
		putColor(lafDefaults, "TabbedPane:TabbedPaneTab[Disabled].textForeground", labelDisabledColor);
		putColor(lafDefaults, "TabbedPane.darkShadow", getWindowBorderColor());
		
		// TABLE
		putColor(lafDefaults, "Table.textForeground", textFg);
		putColor(lafDefaults, "Table.[Disabled+Selected].textBackground", selectedTextBg);
		putColor(lafDefaults, "Table.[Enabled+Selected].textBackground", selectedTextBg);
		putColor(lafDefaults, "Table.[Enabled+Selected].textForeground", selectedTextFg);
		
		// TEXTFIELD
		putInsets(lafDefaults, "TextField.contentMargins", textFieldInsets );
		
		// TOGGLEBUTTON
		putInsets(lafDefaults, "ToggleButton.contentMargins", buttonInsets);
		
		// TREE
		putColor(lafDefaults, "Tree.selectionBackground", selectedTextBg);
		putColor(lafDefaults, "Tree.selectionForeground", selectedTextFg);
		
		lafDefaults.put("Tree.rendererFillBackground", Boolean.TRUE);
		
		// Menu Font sizes
		Font menuFont = getDefaultFont().deriveFont(ScaleUtil.deriveSizeFloat(12));
		putFont(lafDefaults, "CheckBoxMenuItem.font", menuFont);
		putFont(lafDefaults, "Menu.font", menuFont);
		putFont(lafDefaults, "MenuItem.font", menuFont);
		putFont(lafDefaults, "MenuBar.font", menuFont);
		putFont(lafDefaults, "PopupMenu.font", menuFont);
		putFont(lafDefaults, "PopupMenuSeparator.font", menuFont);
		putFont(lafDefaults, "RadioButtonMenuItem.font", menuFont);

		// Both tree icons are loaded from SVG at a size scaled from 10 and tinted with the text
		// colour. They are installed only as a pair, so if either load fails, Nimbus's default
		// icons stay for both.
		Icon expandedIcon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/circleexpanded.svg", ScaleUtil.deriveSize(10), textFg, true);
		Icon collapsedIcon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/circlecollapsed.svg", ScaleUtil.deriveSize(10), textFg, true);
		if (collapsedIcon != null && expandedIcon != null)
		{
			lafDefaults.put("Tree.collapsedIcon", collapsedIcon);
			lafDefaults.put("Tree.expandedIcon", expandedIcon);
		}

		putColor(lafDefaults, "Viewport.background", textBg);

		// Variant themes receive the filled defaults table and this theme. The flat styling picks
		// the square or rounded variant from the component-styling setting. With no variant,
		// Button.background is blended with white at weights 0.6 and 0.4 and stored as the theme's
		// button colour; if that key is unset, the button colour is left alone.
		if (LookAndFeelUtil.isMorganMarketsLAF())
		{
			new JPMMLookAndFeel().initUIDefaults(lafDefaults, this);
		}
		else if (LookAndFeelUtil.isFlat())
		{
			if (!LAFSettings.isComponentStylingRounded())
			{
				new FlatSquareLookAndFeel().initUIDefaults(lafDefaults, this);
			}
			else
			{
				new FlatLookAndFeel().initUIDefaults(lafDefaults, this);
			}
		}
		else
		{
			// Create new button background color ( brighter )

			Color buttonBg = UIManager.getColor("Button.background");
			if (buttonBg != null)
			{
				buttonBg = blendColor(buttonBg, new Color(255, 255, 255), 0.6, 0.4);
				setButtonBgColor(buttonBg);
			}
		}

		// The texture key depends on whether panel textures and gradients are enabled. A null or
		// empty key, or a factory that returns no painter, leaves Nimbus's own panel background in
		// place.
		Painter panelTexturePainter = null;
		String panelTextureKey = getPanelTextureKey(isEnablePanelTexturesGradients());
		if (panelTextureKey != null && panelTextureKey.length() > 0)
		{
			panelTexturePainter = PanelTextureFactory.getTexturePainter(panelTextureKey, getPanelBgColor());
		}
		if (panelTexturePainter != null)
		{
			lafDefaults.put("Panel.backgroundPainter", panelTexturePainter);
		}

		// Adds Command (meta) key bindings for copy, paste, select-all and cut to nine text, list,
		// table and tree input maps. Each listed key must hold an InputMapUIResource, since a
		// missing entry fails on the put and another map type fails on the cast. Existing bindings
		// stay; only these four strokes are added or replaced.
		if (LookAndFeelUtil.isMac())
		{
			// Special for Mac OS X
			// Override the copy/paste/select-all/cut keystrokes for the text components
			//
			final String[] componentInputMapKeys;
			componentInputMapKeys = new String[] {"TextField.focusInputMap", "PasswordField.focusInputMap", "TextArea.focusInputMap", "TextPane.focusInputMap", "EditorPane.focusInputMap",
					"FormattedTextField.focusInputMap", "List.focusInputMap", "Table.ancestorInputMap", "Tree.focusInputMap"};
			for (String item : componentInputMapKeys)
			{
				InputMapUIResource map = (InputMapUIResource) UIManager.get(item);
				map.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_MASK), "copy-to-clipboard");
				map.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_MASK), "paste-from-clipboard");
				map.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.META_MASK), "select-all");
				map.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_MASK), "cut-to-clipboard");
			}
		}

		FontList.dumpDefaults("font");
	}
}

/*
 * Shows a list of color schemes in a Swing pane, with buttons that create and delete schemes, an
 * optional preview check box, and an optional pair of radio buttons choosing between the
 * application theme's scheme and the one picked here. The constructor builds the list
 * (setupColors) before the buttons and layout (setupPanels). It then registers the pane for list
 * selection events and adds the preview listener. updateState recomputes every enabled and visible
 * flag from showUseThemeCheckBox, the theme override setting, the radio selection and the list
 * selection. Preview listeners are sent the selected scheme while previewing, and originalScheme
 * when preview is turned off or the pane is reverted.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.lang.ColorSchemeLangBundle;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFColorScheme;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A ColorSchemePane contains a ColorSchemeList and buttons for creating and deleting user color schemes.
 */
public class ColorSchemePane extends View implements ActionListener, ListSelectionListener {

	/**
	 * Loaded once per class. CREATE, DELETE and PREVIEW are also compared as action commands in
	 * actionPerformed, which works because a button's default action command is its label text.
	 */
	protected static ResourceBundle			colorSchemeBundle			= ResourceBundle	.getBundle(ColorSchemeLangBundle.class .getName());

	protected final static String	TITLE					= colorSchemeBundle.getString("CSP_Title");
	protected final static String	CREATE					= colorSchemeBundle.getString("CSP_Create");
	protected final static String	DELETE					= colorSchemeBundle.getString("CSP_Delete");
	protected final static String	PREVIEW					= colorSchemeBundle.getString("CSP_Preview");

	/**
	 * Returned by getSelectedColorScheme when the list has no usable selection; set only by the
	 * constructor.
	 */
	protected ColorScheme			colorScheme;
	/**
	 * Sent to listeners by revert and when preview is unchecked, so listeners can restore what was
	 * shown before previewing.
	 */
	protected ColorScheme			originalScheme;

	protected ColorSchemeList		colorList;
	protected JButton				createButton;
	protected JButton				deleteButton;
	protected JCheckBox				previewCheckBox;

	private CellConstraints			cell						= new CellConstraints();
	/**
	 * Seeded in setupPanels from whether LAF themes are enabled, and later only narrowed by
	 * setShowUseThemeColorsCheckBox. It hides or shows useThemePanel and decides whether the radio
	 * buttons gate the rest of the pane.
	 */
	private boolean					showUseThemeCheckBox		= false;
	/**
	 * Becomes true with the first added listener and is never reset, not even by cleanup.
	 */
	private boolean					previewCheckBoxHasListener	= false;
	private JPanel					useThemePanel				= new JPanel();
	private JRadioButton			useThemeSchemeRadio			= new JRadioButton	("Use Application Theme Color Scheme", false);
	private JRadioButton			useThisSchemeRadio			= new JRadioButton	("Use This Color Scheme", true);
	private NLabel					themeOverrideLabel			= new NLabel			("( The theme has been configured to override these preferences. )");
	/**
	 * Recomputed at the start of every updateState call.
	 */
	private boolean					isThemeOverride				= false;

	private ArrayList<ColorSchemePreviewListener>
									schemeChangeListeners		= new ArrayList<ColorSchemePreviewListener>();

	/**
	 * Constructs a ColorSchemePane with the given ColorScheme selected.
	 * 
	 * @param colorScheme  ColorScheme 
	 */
	public ColorSchemePane(ColorScheme colorScheme, ColorSchemePreviewListener changeListener) {
		// setupColors must run first because setupPanels wraps colorList in a scroll pane.
		// updateState and addColorPreviewListener both need the buttons and check box that
		// setupPanels creates.
		this.colorScheme = colorScheme;
		originalScheme = colorScheme;
		setupColors();
		setupPanels();
		colorList.addListSelectionListener(this);
		updateState();
		addColorPreviewListener(changeListener);		
	}
	
	/**
	 * Returns a value indicating if the "Use Theme Color Scheme" radio button is selected. 
	 * @return boolean The use theme colors radio button is selected.
	 */
	public boolean isUseThemeColorScheme() {
		// Returns false whenever the radio panel is hidden, whatever the radio's own state.
		return showUseThemeCheckBox ? useThemeSchemeRadio.isSelected() : false;
	}

	/**
	 * setSelected fires no ActionEvent, so the radio listeners from setupPanels do not run, and
	 * updateState has to be called here.
	 */
	public void setUseThemeColorScheme(boolean flag) {
		if ( flag ) {
			useThemeSchemeRadio.setSelected(true);
		} else {
			useThisSchemeRadio.setSelected(true);
		}
		updateState();
	}
	
	private boolean isShowPreviewCheckBox() {
		// The preview box shows only when a listener exists and the theme panel is shown. With
		// themes disabled it stays hidden, even with listeners.
		return previewCheckBoxHasListener ? showUseThemeCheckBox : false; 		
	} 

	/**
	 * Sets whether or not the "Use Theme Color Scheme" radio button is displayed.
	 * @param flag
	 */
	public void setShowUseThemeColorsCheckBox(boolean flag) {
		showUseThemeCheckBox = flag;
		// Asking for true has no effect when LAF themes are disabled.
		showUseThemeCheckBox = showUseThemeCheckBox && LookAndFeelUtil.isEnableLAFThemes();			
		previewCheckBox.setVisible(isShowPreviewCheckBox());
		updateState();
	}

	/**
	 * Example: panel shown, "Use This" selected, no override, and a scheme of type 1 selected
	 * gives create and delete enabled. Selecting any other type leaves only create enabled.
	 * Selecting the theme radio disables both buttons, the preview box and the list.
	 */
	private void updateState() {
		isThemeOverride = false;

		useThemePanel.setVisible( showUseThemeCheckBox );
		if ( useThemePanel.isVisible() ) {
			// Read only while the panel is visible. Otherwise it stays false and the hidden radios
			// stay enabled.
			isThemeOverride = LAFSettings.isAlwaysUseThemeColors();
			themeOverrideLabel.setVisible(isThemeOverride);
		}

		useThemeSchemeRadio.setEnabled( !isThemeOverride );	
		useThisSchemeRadio.setEnabled( !isThemeOverride );

		boolean enabled = true;
		if ( showUseThemeCheckBox ) {
			enabled = useThisSchemeRadio.isSelected() && !isThemeOverride;
		}

		boolean createEnabled = false;
		boolean deleteEnabled = false;
		if ( enabled) {
			Object selectedValue = colorList.getSelectedValue();
			// With no selection, a dummy entry or a non-scheme value, both buttons stay disabled.
			if(selectedValue != null && selectedValue instanceof ColorScheme && !colorList.isDummyValue(selectedValue)) {
				ColorScheme selectedColorScheme = (ColorScheme) selectedValue;
				int type = selectedColorScheme.getType();
				// only custom (user-created) schemes may be deleted
				if (type == 1) {
					deleteEnabled = true;
				}
				createEnabled = true;
			}
		}

		createButton.setEnabled( enabled && createEnabled);
		deleteButton.setEnabled( enabled && deleteEnabled);
		previewCheckBox.setEnabled(enabled);
		colorList.setEnabled(enabled);

		// Visibility may have changed above, so the layout is redone and the pane repainted.
		useThemeSchemeRadio.invalidate();

		validate();
		repaint();
	}

	public void revert() {
		//Put the original settings back!
		notifyListeners(originalScheme);
		super.cleanup();
		schemeChangeListeners.clear();
	}

	/**
	 * Drops listeners without sending originalScheme, unlike revert.
	 */
	public void cleanup() {
		super.cleanup();
		schemeChangeListeners.clear();
	}

	/**
	 * Override to ensure the selected index is visible each time.
	 */
	public void setVisible(boolean b) {
		super.setVisible(b);
		// Scrolls the list so its selected row is on screen; when nothing is selected the index is
		// -1 and no scrolling happens.
		ensureSelectedIndexIsvisible();
	}

	public void ensureSelectedIndexIsvisible() {
		int selectedIndex = colorList.getSelectedIndex();

		if (selectedIndex != -1) {
			colorList.ensureIndexIsVisible(selectedIndex);
		}
	}


	/**
	 * Returns the title for the pane. 
	 * @return String The title
	 */
	public static String getTitle() {
		return TITLE;
	}

	/**
	 * Setup the data (in this case the ColorScheme objects) for the JList 
	 * to be displayed here.
	 */
	protected void setupColors() {
		colorList = new ColorSchemeList();
		// Colors are read before the selection is made, so the given scheme can be found in the
		// list and scrolled to.
		colorList.readColors();
		colorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		colorList.setSelectedValue(colorScheme, true);
		// An LAFColorScheme means the starting scheme came from the theme, so the theme radio
		// starts selected.
		if ( colorScheme != null && colorScheme instanceof LAFColorScheme ) {
			useThemeSchemeRadio.setSelected(true);
		} else {
			useThisSchemeRadio.setSelected(true);			
		}

		colorList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Previews only while the selection is adjusting, such as during a mouse press or
				// drag. Arrow keys are handled by the key listener below. Both previews ignore the
				// theme radio.
				if (e.getValueIsAdjusting()) {
					if ( previewCheckBox.isSelected() && isShowPreviewCheckBox()) {
						notifyListeners(getSelectedColorScheme(false));
					}
				}
			}
		});

		colorList.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if ( previewCheckBox.isSelected() && isShowPreviewCheckBox() ) {
					if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP) {
						notifyListeners( getSelectedColorScheme(false) );
					}
				}
			}
		});
	}
	
	/**
	 * Listeners are called synchronously, in the order they were added.
	 */
	protected void notifyListeners(ColorScheme sch) {
		//notify listeners
		for (ColorSchemePreviewListener scl : schemeChangeListeners ) {
			scl.colorSchemeChanged(sch);
		}
	}

	/**
	 * Arrange each of the sub-panels into a single ColorSchemePane.
	 */
	protected void setupPanels() {
		// Defaults to showing the radio panel whenever LAF themes are enabled.
		showUseThemeCheckBox = LookAndFeelUtil.isEnableLAFThemes();
		themeOverrideLabel.setForeground( LAFSettings.getReadOnlyLabelColor() );
		themeOverrideLabel.setVisible(false);
		themeOverrideLabel.setFont( LAFSettings.getDialogFont() );
		themeOverrideLabel.setFontBold();

		useThemePanel.setVisible( showUseThemeCheckBox );
		
		useThemeSchemeRadio.setMargin( new Insets(0, 0, 0, 0) );
		useThemeSchemeRadio.setBorder( BorderFactory.createEmptyBorder(0, 0, 0, 0) );
		useThemeSchemeRadio.setFont( LAFSettings.getDialogFont() );
		useThisSchemeRadio.setMargin( new Insets(0, 0, 0, 0) );
		useThisSchemeRadio.setBorder( BorderFactory.createEmptyBorder(0, 0, 0, 0) );
		useThisSchemeRadio.setFont( LAFSettings.getDialogFont() );
		
		// Row 1 holds the override label, rows 2 and 4 hold the radios, and rows 3 and 5 are 5dlu
		// gaps.
		useThemePanel.setLayout( new FormLayout("left:default:grow","default, default, 5dlu, default, 5dlu") );
		useThemePanel.add( themeOverrideLabel, cell.xy(1, 1, "C,C") );
		useThemePanel.add( useThemeSchemeRadio, cell.xy(1, 2) );
		useThemePanel.add( useThisSchemeRadio, cell.xy(1, 4) );
		
		// Choosing the theme radio moves the list selection to the theme's scheme, and that
		// selection change then runs updateState through valueChanged.
		useThemeSchemeRadio.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if ( showUseThemeCheckBox ) {
					if ( useThemeSchemeRadio.isSelected() ) {
						ColorScheme scheme = LAFSettings.getColorScheme();
						ColorSchemePane.this.selectColorScheme(scheme);
					}
				}
			}
		});
		
		ActionListener useListener = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				ColorSchemePane.this.updateState();
			}
		};
		useThemeSchemeRadio.addActionListener( useListener );
		useThisSchemeRadio.addActionListener( useListener );

		// Grouping makes the two radios mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		group.add( useThemeSchemeRadio );
		group.add( useThisSchemeRadio );
		
		createButton = new JButton(CREATE);
		createButton.setFont( LAFSettings.getDialogFont() );
		createButton.addActionListener(this);

		deleteButton = new JButton(DELETE);
		deleteButton.setFont( LAFSettings.getDialogFont() );
		deleteButton.addActionListener(this);

		previewCheckBox = new JCheckBox(PREVIEW);
		previewCheckBox.setSelected(false);
		previewCheckBox.setFont( LAFSettings.getDialogFont() );
		// Stays hidden until addColorPreviewListener or setShowUseThemeColorsCheckBox finds both
		// conditions of isShowPreviewCheckBox true.
		previewCheckBox.setVisible(false);
		previewCheckBox.addActionListener(this);
		
		JScrollPane colorListScrollPane = new JScrollPane(colorList);

		// The 20dlu first row pushes the buttons down, and the growing last row takes up any extra
		// height.
		JPanel buttonPanel = new JPanel(new FormLayout("fill:default", "20dlu, default, 5dlu, default, 5dlu, default, default:grow"));
		
		buttonPanel.add( createButton,  cell.xy(1, 2) );
		buttonPanel.add( deleteButton,  cell.xy(1, 4) );
		buttonPanel.add( previewCheckBox,  cell.xy(1, 6) );

		// The list column grows with the pane, and the radio panel spans columns 2 to 4 above both
		// the list and the buttons.
		JPanel mainPanel = new JPanel(new FormLayout("5dlu, fill:default:grow, 5dlu, fill:default, 5dlu", "3dlu, default, fill:default:grow, 5dlu"));
		mainPanel.add( useThemePanel, cell.xyw(2, 2, 3) );
		mainPanel.add( colorListScrollPane, cell.xy(2, 3) );
		mainPanel.add( buttonPanel, cell.xy(4, 3) );
		
		setLayout(new BorderLayout());
		add( mainPanel, BorderLayout.CENTER );
	}

	/**
	 * Get the ColorScheme that is currently selected.
	 * 
	 * @return The ColorScheme selected.
	 */
	private ColorScheme getSelectedColorScheme(boolean checkUseTheme) {
		ColorScheme selectedColorScheme = null;
		if ( checkUseTheme ) {
			if ( isUseThemeColorScheme() ) {
				selectedColorScheme = LAFSettings.getColorScheme();				
				// wrap a plain scheme so callers can tell it came from the theme
				if ( selectedColorScheme != null && !(selectedColorScheme instanceof LAFColorScheme) ) {
					selectedColorScheme = new LAFColorScheme(selectedColorScheme);
				}
			}
		}
		// The fallback goes from the theme's scheme, to the list selection, to the constructor's
		// scheme. Example: the theme radio is in effect but LAFSettings returns null, so the list
		// selection is used instead.
		if ( selectedColorScheme == null ) {
			selectedColorScheme = (ColorScheme)colorList.getSelectedValue();
			if(selectedColorScheme == null || colorList.isDummyValue(selectedColorScheme)) {
				selectedColorScheme = colorScheme;
			}
		}
		return selectedColorScheme;
	}
	
	public ColorScheme getSelectedColorScheme() {
		return getSelectedColorScheme( true );
	}

	public void selectColorScheme(ColorScheme colorScheme) {
		colorList.setSelectedValue(colorScheme, true);		
	}

	/**
	 * Brings up an instance of ColorSchemeCreateDialog to create a new color scheme. 
	 */
	protected void bringUpCreateDialog() {
		// Uses the list selection as the template and ignores the theme radio. The list reloads
		// only when OK was clicked and a scheme was returned.
		ColorSchemeCreateDialog dialog = new ColorSchemeCreateDialog(this, getSelectedColorScheme(false));
		if (dialog.getOkButtonClicked()) {
			ColorScheme newColorScheme = dialog.getCreatedColorScheme();
			if (newColorScheme != null) {
				reLoadColors(newColorScheme);
			}
		}
	}

	/**
	 * Reloads the color scheme contents of this pane. 
	 * @param newColorScheme The new color scheme to be added.
	 */
	public void reLoadColors(ColorScheme newColorScheme) {
		// Rereads the colors so the new scheme exists in the list before it is selected and
		// scrolled to.
		colorList.readColors();
		colorList.setSelectedValue(newColorScheme, true);
	}

	/**
	 * Every list selection change refreshes button and radio states.
	 */
	public void valueChanged(ListSelectionEvent e) {
		updateState();
	}

	/** 
	 * Handle the button actions <code>CREATE</code> and
	 * <code>DELETE</code> and the preview.
	 * 
	 */
	public void actionPerformed(ActionEvent e) {
		final String command = e.getActionCommand();

		if (CREATE.equals(command)) {
			bringUpCreateDialog();
		} else if (DELETE.equals(command)) {
			// The delete button is enabled only for a selected scheme of type 1. After deleting,
			// the first row is selected and the list is scrolled to the top.
			ColorScheme selectedColorScheme = getSelectedColorScheme(false);

			if (selectedColorScheme != null) {
				ColorSchemeCollection.getMasterList().deleteCustomColorScheme(selectedColorScheme);
				colorList.readColors();
				colorList.setSelectedIndex(0);
				colorList.ensureIndexIsVisible(0);
			}
		} else if (PREVIEW.equals(command)) {
			// Checking the box previews the current selection, and unchecking it restores
			// originalScheme.
			if ( previewCheckBox.isSelected() ) {
				notifyListeners( getSelectedColorScheme(false) );
			} else {
				notifyListeners( originalScheme );
			}
		}
	}
	
	
	public void addColorPreviewListener(ColorSchemePreviewListener colorSchemeChangeListener) {
		schemeChangeListeners.add(colorSchemeChangeListener);		
		// Marks permanently that a listener exists, then recomputes the preview box's visibility.
		previewCheckBoxHasListener=true;
		previewCheckBox.setVisible(isShowPreviewCheckBox());
	}

}

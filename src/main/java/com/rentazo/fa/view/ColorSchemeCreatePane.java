/*
 * Builds a Swing editor for one color scheme and turns the user's choices back into a new
 * ColorScheme. The constructor stores the starting scheme and calls setupPanels, which calls six
 * create methods; each one reads colors and flags from that scheme by string key and seeds a color
 * button or check box held in a field. getCreatedColorScheme later reads those same fields and
 * writes every key and flag back into a fresh scheme, so the create methods must have run first.
 * Key releases in the name field enable or disable an OK button that the caller hands in through
 * setOKButton.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.lang.ColorSchemeLangBundle;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ColorSchemeCreatePane extends View implements KeyListener
{
  /**
   * Loaded once when the class is initialized; the label constants below read from it right away,
   * so a key missing from the bundle makes getString throw MissingResourceException and class
   * initialization fails.
   */
  protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(ColorSchemeLangBundle.class.getName());

  /**
   * Every label is fixed at class load, so changing the default Locale afterwards does not change
   * text on panes built later.
   */
  protected static final String NAME_LABEL = theStringBundle.getString("CSCP_NameLabel");
  protected static final String GENERAL_LABEL = theStringBundle.getString("CSCP_GeneralLabel");
  protected static final String BACKGROUND_LABEL = theStringBundle.getString("CSCP_BackgroundLabel");
  protected static final String FOREGROUND_LABEL = theStringBundle.getString("CSCP_ForegroundLabel");
  protected static final String UP_LABEL = theStringBundle.getString("CSCP_UpLabel");
  protected static final String DOWN_LABEL = theStringBundle.getString("CSCP_DownLabel");
  protected static final String SAME_LABEL = theStringBundle.getString("CSCP_SameLabel");
  protected static final String HILITE_LABEL = theStringBundle.getString("CSCP_HiliteLabel");

  protected static final String QUOTEWATCH_LABEL = theStringBundle.getString("CSCP_QuoteWatchLabel");
  protected static final String BACKGROUND1_LABEL = theStringBundle.getString("CSCP_Background1Label");
  protected static final String HEADER_FOREGROUND_LABEL = theStringBundle.getString("CSCP_QWHeaderForegroundLabel");
  protected static final String GRID_LABEL = theStringBundle.getString("CSCP_QWGridLabel");
  protected static final String QQGRID_LABEL = theStringBundle.getString("CSCP_QQGridLabel");
  protected static final String QWHGRID_LABEL = theStringBundle.getString("CSCP_QWHGridLabel");
  protected static final String QWVGRID_LABEL = theStringBundle.getString("CSCP_QWVGridLabel");

  protected static final String TIME_QUOTES_LABEL = theStringBundle.getString("CSCP_TimeQuotesLabel");
  protected static final String BID_LABEL = theStringBundle.getString("CSCP_BidLabel");
  protected static final String ASK_LABEL = theStringBundle.getString("CSCP_AskLabel");

  protected static final String OPTIONS_LABEL = theStringBundle.getString("CSCP_OptionsLabel");
  protected static final String DATE_DIVIDERS_LABEL = theStringBundle.getString("CSCP_DateDividersLabel");

  protected static final String CHART_LABEL = theStringBundle.getString("CSCP_ChartLabel");
  protected static final String MAJOR_GRID_LABEL = theStringBundle.getString("CSCP_MajorGridLabel");
  protected static final String MINOR_GRID_LABEL = theStringBundle.getString("CSCP_MinorGridLabel");
  protected static final String GRADIENT_LABEL = theStringBundle.getString("CSCP_GradientLabel");
  protected static final String BORDER_LABEL = theStringBundle.getString("CSCP_BorderLabel");
  protected static final String SYMBOL0_LABEL = theStringBundle.getString("CSCP_Symbol0Label");
  protected static final String SYMBOL1_LABEL = theStringBundle.getString("CSCP_Symbol1Label");

  /**
   * Shared by all layout calls in this class: each xy or xyw call reconfigures it and is passed
   * straight to add before the next call reconfigures it again.
   */
  private CellConstraints cell = new CellConstraints();

  /**
   * Only read here, for colors, flags and the display title, while the panels are built;
   * getCreatedColorScheme builds a separate object and never writes to this one.
   */
  protected ColorScheme initialColorScheme;
  /**
   * Stays null until setOKButton is called; adjustOKButton does nothing while it is null.
   */
  protected JButton oKButton;

  // General
  protected NColorChooserButton backgroundButton;
  protected NColorChooserButton foregroundButton;
  protected NColorChooserButton upButton;
  protected NColorChooserButton downButton;
  protected NColorChooserButton sameButton;
  protected NColorChooserButton hiliteButton;

  /**
   * Seeded in createStaticPanel, which substitutes a fixed default color whenever the scheme has
   * none for the key.
   */
  protected NColorChooserButton staticBackgroundColor1;
  protected NColorChooserButton staticBackgroundColor2;
  protected NColorChooserButton staticBackgroundColor3;
  protected NColorChooserButton staticBackgroundColor4;
  protected NColorChooserButton staticForegroundColor1;
  protected NColorChooserButton staticForegroundColor2;
  protected NColorChooserButton staticForegroundColor3;
  protected NColorChooserButton staticForegroundColor4;

  // QuoteWatcher
  protected NColorChooserButton background1Button;
  /**
   * Seeded from the QWGRID key in createQWPanel but never added to a panel, so its color reaches
   * getCreatedColorScheme unchanged; the same holds for headerBackgroundButton and HBG.
   */
  protected NColorChooserButton qwgridButton;
  protected NColorChooserButton headerForegroundButton;
  protected NColorChooserButton headerBackgroundButton;
  protected NColorChooserButton qqGridButton;
  /**
   * These three check boxes sit in the label column of the QuoteWatch panel, with no color button
   * beside them.
   */
  private JCheckBox showQQGridCB;
  private JCheckBox showQWHGridCB;
  private JCheckBox showQWVGridCB;

  // Time & Quotes
  protected NColorChooserButton bidButton;
  protected NColorChooserButton askButton;

  // Options
  protected NColorChooserButton dateDividersButton;
  protected JCheckBox showDateDividersCB;
  protected NColorChooserButton inTheMoneyButton;

  // Charts
  protected NColorChooserButton majorGridButton;
  protected NColorChooserButton minorGridButton;
  protected NColorChooserButton borderButton;

  protected NColorChooserButton symbol0Button;
  protected NColorChooserButton symbol0study0Button;
  protected NColorChooserButton symbol0study1Button;
  protected NColorChooserButton symbol0study2Button;
  protected NColorChooserButton symbol0study3Button;
  protected NColorChooserButton symbol1Button;
  protected NColorChooserButton gradientButton;

  protected NColorChooserButton symbol1study0Button;
  protected NColorChooserButton symbol1study1Button;
  protected NColorChooserButton symbol1study2Button;
  protected NColorChooserButton symbol1study3Button;
  private JCheckBox gradientCB;
  /**
   * Starts with the initial scheme's display title; its text becomes the new scheme's title as
   * typed, with no trimming.
   */
  protected JTextField nameTF;


  /**
   * The scheme must be non-null, because setupPanels and every create method call it at once; all
   * widget fields are set by the time the constructor returns.
   */
  public ColorSchemeCreatePane(ColorScheme initialColorScheme)
  {
    this.initialColorScheme = initialColorScheme;
    setupPanels();
  } // end ColorSchemeCreatePane

  /**
   * The six create calls only build widgets and fill fields and do not depend on one another, so
   * their order here does not affect the result; the name panel and outer grid are assembled
   * afterwards.
   */
  protected void setupPanels()
  {
    // General Panel
    JPanel generalPanel = createGeneralPanel();

    // QuoteWatch Panel
    JPanel qwPanel = createQWPanel();

    // Time & Quotes Panel
    JPanel tqPanel = createTQPanel();

    // Options Panel
    JPanel optionsPanel = createOptionsPanel();

    // Chart Panel
    JPanel chartPanel = createChartPanel();

    // Static Panel
    JPanel staticPanel = createStaticPanel();

    // Stacks Time & Quotes above Options in two equal-height cells with 5-pixel gaps, so together
    // they fill the right-hand cell beside the chart panel.
    JPanel tqOptionsPanel = new JPanel(new GridLayout(2, 1, 5, 5));
    tqOptionsPanel.add(tqPanel);
    tqOptionsPanel.add(optionsPanel);

    // The text field sits in a left-aligned column, so it keeps its 15-column preferred width
    // instead of stretching across the pane.
    JPanel namePanel = new JPanel(new FormLayout("default, 2dlu, left:default", "default"));
    JLabel nameLabel = new JLabel(NAME_LABEL);
    this.nameTF = new JTextField(this.initialColorScheme.getDisplayTitle(), 15);
    // Registers this pane as the listener, so keyReleased can recheck the name after each
    // keystroke.
    this.nameTF.addKeyListener(this);
    namePanel.add(nameLabel, this.cell.xy(1, 1));
    namePanel.add(this.nameTF, this.cell.xy(3, 1));

    // create the panel containing the left and right panels
    FormLayout layout = new FormLayout("5dlu, fill:default:grow, 5dlu, fill:default:grow, 5dlu",
        "3dlu, fill:default, 3dlu, fill:default, 3dlu, fill:default, 3dlu, default, 3dlu");
    // Grouping columns 2 and 4 gives them equal width, so the left and right panel columns line up
    // even when one panel's preferred width is larger.
    layout.addGroupedColumn(2);
    layout.addGroupedColumn(4);

    JPanel mainPanel = new JPanel(layout);
    // Row 2 holds General and QuoteWatch side by side; row 4 holds Chart and the stacked Time &
    // Quotes and Options panels.
    mainPanel.add(generalPanel, this.cell.xy(2, 2));
    mainPanel.add(qwPanel, this.cell.xy(4, 2));
    mainPanel.add(chartPanel, this.cell.xy(2, 4));
    mainPanel.add(tqOptionsPanel, this.cell.xy(4, 4));
    // A span of 3 covers columns 2 to 4, including the 5dlu gap, so the static panel and, below
    // it, the name row run the full width between the outer margins.
    mainPanel.add(staticPanel, this.cell.xyw(2, 6, 3));
    mainPanel.add(namePanel, this.cell.xyw(2, 8, 3));

    setLayout(new BorderLayout());
    add(mainPanel, BorderLayout.CENTER);
  } // end setupPanels

  /**
   * Only stores the button; it does not call adjustOKButton, so the button keeps whatever enabled
   * state the caller gave it until the first key release in the name field.
   */
  public void setOKButton(JButton oKButton)
  {
    this.oKButton = oKButton;
  } // end setOKButton

  public JButton getOKButton()
  {
    return (oKButton);
  } // end getOKButton

  public void keyPressed(KeyEvent e)
  {
    // do nothing here
  } // keyPressed

  public void keyReleased(KeyEvent e)
  {
    // By key release the text field already holds the edited text, so the check sees the name as
    // it now stands; keyPressed would still see the old text.
    adjustOKButton();
  } // keyReleased

  public void keyTyped(KeyEvent e)
  {
    // do nothing here
  } // end keyTyped

  /**
   * Enables OK exactly when the name field is non-empty; for example, a name of a single space has
   * length 1 and enables it, while deleting the last character disables it.
   */
  public void adjustOKButton()
  {
    if (oKButton != null)
    {
      boolean enabled = false;
      String name = this.nameTF.getText();
      // The null check guards the String returned by getText; only an empty result leaves the
      // button disabled.
      if (name != null && name.length() > 0)
      {
        enabled = true;
      }

      oKButton.setEnabled(enabled);
    }
  } // end adjustOKButton

  /**
   * Reads seven scheme keys, creates one button per key, and lays them out as label and button
   * pairs in rows 2 to 14; the 1dlu rows between them are spacing only.
   */
  protected JPanel createGeneralPanel()
  {
    Color buttonColor = this.initialColorScheme.getColor("BG");
    this.backgroundButton = new NColorChooserButton(buttonColor);

    buttonColor = this.initialColorScheme.getColor("FG");
    this.foregroundButton = new NColorChooserButton(buttonColor);

    buttonColor = this.initialColorScheme.getColor("UP");
    this.upButton = new NColorChooserButton(buttonColor);

    buttonColor = this.initialColorScheme.getColor("DOWN");
    this.downButton = new NColorChooserButton(buttonColor);

    buttonColor = this.initialColorScheme.getColor("SAME");
    this.sameButton = new NColorChooserButton(buttonColor);

    buttonColor = this.initialColorScheme.getColor("HILITE");
    this.hiliteButton = new NColorChooserButton(buttonColor);

    buttonColor = this.initialColorScheme.getColor("QQGRID");
    this.qqGridButton = new NColorChooserButton(buttonColor);

    // The label column is right-aligned, so labels end at the 2dlu gap next to their buttons; the
    // last column grows, so extra width goes to the right margin and the buttons do not stretch.
    JPanel panel = new JPanel(new FormLayout("5dlu, right:default, 2dlu, default, 5dlu:grow",
        "3dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 3dlu"));
    panel.add(new JLabel(BACKGROUND_LABEL), this.cell.xy(2, 2));
    panel.add(this.backgroundButton, this.cell.xy(4, 2));

    panel.add(new JLabel(FOREGROUND_LABEL), this.cell.xy(2, 4));
    panel.add(this.foregroundButton, this.cell.xy(4, 4));

    panel.add(new JLabel(UP_LABEL), this.cell.xy(2, 6));
    panel.add(this.upButton, this.cell.xy(4, 6));

    panel.add(new JLabel(DOWN_LABEL), this.cell.xy(2, 8));
    panel.add(this.downButton, this.cell.xy(4, 8));

    panel.add(new JLabel(SAME_LABEL), this.cell.xy(2, 10));
    panel.add(this.sameButton, this.cell.xy(4, 10));

    panel.add(new JLabel(HILITE_LABEL), this.cell.xy(2, 12));
    panel.add(this.hiliteButton, this.cell.xy(4, 12));

    // The QQGRID button appears on this panel under the grid label, although its on/off check box
    // sits on the QuoteWatch panel.
    panel.add(new JLabel(GRID_LABEL), this.cell.xy(2, 14));
    panel.add(this.qqGridButton, this.cell.xy(4, 14));

    // The same title-border call, with the same second argument, is used by every sub-panel in
    // this class.
    panel.setBorder(ViewDefaults.getTitleBorder(GENERAL_LABEL, 2));

    return panel;
  } // end createGeneralPanel

  /**
   * Creates four color buttons and three grid check boxes from the scheme, but lays out only BG1,
   * HFG and the check boxes, in rows 2 to 10.
   */
  protected JPanel createQWPanel()
  {
    Color buttonColor = this.initialColorScheme.getColor("BG1");
    this.background1Button = new NColorChooserButton(buttonColor);

    buttonColor = this.initialColorScheme.getColor("QWGRID");
    this.qwgridButton = new NColorChooserButton(buttonColor);

    buttonColor = this.initialColorScheme.getColor("HFG");
    this.headerForegroundButton = new NColorChooserButton(buttonColor);

    buttonColor = this.initialColorScheme.getColor("HBG");
    this.headerBackgroundButton = new NColorChooserButton(buttonColor);

    // Right-aligned text puts each check box's label against the right edge of its column,
    // matching the right-aligned plain labels above it.
    this.showQQGridCB = new JCheckBox(QQGRID_LABEL);
    this.showQQGridCB.setHorizontalAlignment(SwingConstants.RIGHT);
    this.showQQGridCB.setSelected(this.initialColorScheme.isShowQQGrid());
    // Removes the check box's default insets so its row is sized like the rows that hold plain
    // labels.
    NSwingUtils.setMargin(this.showQQGridCB, new Insets(0, 0, 0, 0));
    this.showQWHGridCB = new JCheckBox(QWHGRID_LABEL);
    this.showQWHGridCB.setHorizontalAlignment(SwingConstants.RIGHT);
    this.showQWHGridCB.setSelected(this.initialColorScheme.isShowQWHGrid());
    NSwingUtils.setMargin(this.showQWHGridCB, new Insets(0, 0, 0, 0));
    this.showQWVGridCB = new JCheckBox(QWVGRID_LABEL);
    this.showQWVGridCB.setHorizontalAlignment(SwingConstants.RIGHT);
    this.showQWVGridCB.setSelected(this.initialColorScheme.isShowQWVGrid());
    NSwingUtils.setMargin(this.showQWVGridCB, new Insets(0, 0, 0, 0));

    JPanel panel = new JPanel(new FormLayout("5dlu, right:default, 2dlu, default, 5dlu:grow",
        "3dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 3dlu"));

    panel.add(new JLabel(BACKGROUND1_LABEL), this.cell.xy(2, 2));
    panel.add(this.background1Button, this.cell.xy(4, 2));
    panel.add(new JLabel(HEADER_FOREGROUND_LABEL), this.cell.xy(2, 4));
    panel.add(this.headerForegroundButton, this.cell.xy(4, 4));


    // Placed in column 2 with nothing in column 4, so its state goes back through setShowQQGrid
    // while the matching color is edited on the General panel.
    panel.add(this.showQQGridCB, this.cell.xy(2, 6));

    panel.add(this.showQWHGridCB, this.cell.xy(2, 8)); // QWH
    panel.add(this.showQWVGridCB, this.cell.xy(2, 10)); // QWV

    panel.setBorder(ViewDefaults.getTitleBorder(QUOTEWATCH_LABEL, 2));

    return panel;
  } // end createQWPanel

  /**
   * Unlike the other panels, this label column is left-aligned; the final 3dlu:grow row absorbs
   * any extra height the two-row grid gives this panel.
   */
  protected JPanel createTQPanel()
  {
    // Built before its buttons because nothing is added until the buttons exist; the order of
    // creating the panel and the buttons does not matter.
    JPanel panel = new JPanel(new FormLayout("5dlu, left:default, 2dlu, default, 5dlu:grow",
        "3dlu, default, 1dlu, default, 3dlu:grow"));

    Color buttonColor = this.initialColorScheme.getColor("BID");
    this.bidButton = new NColorChooserButton(buttonColor);

    buttonColor = this.initialColorScheme.getColor("ASK");
    this.askButton = new NColorChooserButton(buttonColor);

    panel.add(new JLabel(BID_LABEL), this.cell.xy(2, 2));
    panel.add(this.bidButton, this.cell.xy(4, 2));
    panel.add(new JLabel(ASK_LABEL), this.cell.xy(2, 4));
    panel.add(this.askButton, this.cell.xy(4, 4));

    panel.setBorder(ViewDefaults.getTitleBorder(TIME_QUOTES_LABEL, 2));

    return panel;
  } // end createTQPanel

  /**
   * Pairs the date-divider check box with its color in row 2 and the in-the-money color in row 4;
   * the trailing grow row absorbs extra height from the two-row grid, as in the Time & Quotes
   * panel.
   */
  protected JPanel createOptionsPanel()
  {
    Color buttonColor = this.initialColorScheme.getColor("DATEDIVIDERS");
    Color inTheMoneyColor = this.initialColorScheme.getColor("INTHEMONEY");
    this.dateDividersButton = new NColorChooserButton(buttonColor);
    this.inTheMoneyButton = new NColorChooserButton(inTheMoneyColor);

    // The check box also works as the row's label, so one row both switches date dividers on or
    // off and picks their color.
    this.showDateDividersCB = new JCheckBox(DATE_DIVIDERS_LABEL);
    this.showDateDividersCB.setHorizontalAlignment(SwingConstants.RIGHT);
    this.showDateDividersCB.setSelected(this.initialColorScheme.isShowDateDividers());
    NSwingUtils.setMargin(this.showDateDividersCB, new Insets(0, 0, 0, 0));

    JPanel panel = new JPanel(new FormLayout("5dlu, right:default, 2dlu, default, 5dlu:grow",
        "3dlu, default, 1dlu, default, 3dlu:grow"));

    // The check box's state is read back separately, through setShowDateDividers, from the color
    // chosen on the button beside it.
    panel.add(this.showDateDividersCB, this.cell.xy(2, 2));
    panel.add(this.dateDividersButton, this.cell.xy(4, 2));

    panel.add(new JLabel("In-The-Money:"), this.cell.xy(2, 4));
    panel.add(this.inTheMoneyButton, this.cell.xy(4, 4));


    panel.setBorder(ViewDefaults.getTitleBorder(OPTIONS_LABEL, 2));

    return panel;
  } // end createOptionsPanel

  /**
   * Creates buttons for grids, border, gradient, two symbols and eight study slots, then lays out
   * six rows; the gradient check box shares row 12 with the gradient color.
   */
  protected JPanel createChartPanel()
  {
    this.gradientCB = new JCheckBox(GRADIENT_LABEL);
    this.gradientCB.setHorizontalAlignment(SwingConstants.RIGHT);
    NSwingUtils.setMargin(this.gradientCB, new Insets(0, 0, 0, 0));

    Color buttonColor = this.initialColorScheme.getColor("MAJORGRID");
    this.majorGridButton = new NColorChooserButton(buttonColor);

    buttonColor = this.initialColorScheme.getColor("MINORGRID");
    this.minorGridButton = new NColorChooserButton(buttonColor);

    buttonColor = this.initialColorScheme.getColor("GRADIENT");
    this.gradientButton = new NColorChooserButton(buttonColor);

    // Seeded only after the check box is configured; the layout below adds it in the label column
    // like the other check boxes.
    this.gradientCB.setSelected(this.initialColorScheme.isUseGradient());

    buttonColor = this.initialColorScheme.getColor("SB0");
    this.symbol0Button = new NColorChooserButton(buttonColor);

    buttonColor = this.initialColorScheme.getColor("BORDER");
    this.borderButton = new NColorChooserButton(buttonColor);

    // These study buttons start with the scheme's color when it has one and are not placed on the
    // panel. Their values are still written under SB0SD0 to SB0SD3.
    this.symbol0study0Button = createStudyButton("SB0SD0");
    this.symbol0study1Button = createStudyButton("SB0SD1");
    this.symbol0study2Button = createStudyButton("SB0SD2");
    this.symbol0study3Button = createStudyButton("SB0SD3");

    buttonColor = this.initialColorScheme.getColor("SB1");
    this.symbol1Button = new NColorChooserButton(buttonColor);

    this.symbol1study0Button = createStudyButton("SB1SD0");
    this.symbol1study1Button = createStudyButton("SB1SD1");
    this.symbol1study2Button = createStudyButton("SB1SD2");
    this.symbol1study3Button = createStudyButton("SB1SD3");

    JPanel panel = new JPanel(new FormLayout("5dlu, right:default, 2dlu, default, 5dlu:grow",
        "3dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 3dlu"));
    panel.add(new JLabel(MAJOR_GRID_LABEL), this.cell.xy(2, 2));
    panel.add(this.majorGridButton, this.cell.xy(4, 2));

    panel.add(new JLabel(MINOR_GRID_LABEL), this.cell.xy(2, 4));
    panel.add(this.minorGridButton, this.cell.xy(4, 4));

    panel.add(new JLabel(BORDER_LABEL), this.cell.xy(2, 6));
    panel.add(this.borderButton, this.cell.xy(4, 6));

    panel.add(new JLabel(SYMBOL0_LABEL), this.cell.xy(2, 8));
    panel.add(this.symbol0Button, this.cell.xy(4, 8));

    panel.add(new JLabel(SYMBOL1_LABEL), this.cell.xy(2, 10));
    panel.add(this.symbol1Button, this.cell.xy(4, 10));

    panel.add(this.gradientCB, this.cell.xy(2, 12));
    panel.add(this.gradientButton, this.cell.xy(4, 12));

    panel.setBorder(ViewDefaults.getTitleBorder(CHART_LABEL, 2));

    return panel;
  } // end createChartPanel

  /**
   * Chooses the constructor by whether the scheme holds a color for the key: with a color it seeds
   * the button, and with none it uses the no-argument constructor rather than passing null.
   */
  private NColorChooserButton createStudyButton(String key)
  {
    Color color = this.initialColorScheme.getColor(key);
    return (color != null) ? new NColorChooserButton(color) : new NColorChooserButton();
  } // end createStudyButton

  /**
   * Unlike the other panels, each key here has a fixed fallback: blue, red, green and yellow for
   * the backgrounds, white for foregrounds 1 and 2, black for 3 and 4.
   */
  protected JPanel createStaticPanel()
  {
    Color buttonColor = this.initialColorScheme.getColor("STATICB1");
    // For example, a scheme without STATICB1 seeds the first background button with Color.BLUE,
    // and getCreatedColorScheme then writes blue under STATICB1 even if the user never touches it.
    if (buttonColor == null)
    {
      buttonColor = java.awt.Color.BLUE;
    }
    this.staticBackgroundColor1 = new NColorChooserButton(buttonColor);

    buttonColor = this.initialColorScheme.getColor("STATICB2");
    if (buttonColor == null)
    {
      buttonColor = java.awt.Color.RED;
    }
    this.staticBackgroundColor2 = new NColorChooserButton(buttonColor);

    buttonColor = this.initialColorScheme.getColor("STATICB3");
    if (buttonColor == null)
    {
      buttonColor = java.awt.Color.GREEN;
    }
    this.staticBackgroundColor3 = new NColorChooserButton(buttonColor);

    buttonColor = this.initialColorScheme.getColor("STATICB4");
    if (buttonColor == null)
    {
      buttonColor = java.awt.Color.YELLOW;
    }
    this.staticBackgroundColor4 = new NColorChooserButton(buttonColor);
    buttonColor = this.initialColorScheme.getColor("STATICF1");
    if (buttonColor == null)
    {
      buttonColor = java.awt.Color.WHITE;
    }
    this.staticForegroundColor1 = new NColorChooserButton(buttonColor);

    buttonColor = this.initialColorScheme.getColor("STATICF2");
    if (buttonColor == null)
    {
      buttonColor = java.awt.Color.WHITE;
    }
    this.staticForegroundColor2 = new NColorChooserButton(buttonColor);

    buttonColor = this.initialColorScheme.getColor("STATICF3");
    if (buttonColor == null)
    {
      buttonColor = java.awt.Color.BLACK;
    }
    this.staticForegroundColor3 = new NColorChooserButton(buttonColor);

    buttonColor = this.initialColorScheme.getColor("STATICF4");
    if (buttonColor == null)
    {
      buttonColor = java.awt.Color.BLACK;
    }
    this.staticForegroundColor4 = new NColorChooserButton(buttonColor);

    // Two label and button pairs per row, with grow columns at both edges and between the pairs,
    // so the pairs stay centered as the pane widens.
    JPanel panel = new JPanel(new FormLayout("5dlu:grow, default, 2dlu, default, 5dlu:grow, default, 2dlu, default, 5dlu:grow",
        "3dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 3dlu"));
    panel.add(new JLabel("Background 1:"), this.cell.xy(2, 2));
    panel.add(this.staticBackgroundColor1, this.cell.xy(4, 2));
    panel.add(new JLabel("Foreground 1:"), this.cell.xy(6, 2));
    panel.add(this.staticForegroundColor1, this.cell.xy(8, 2));

    panel.add(new JLabel("Background 2:"), this.cell.xy(2, 4));
    panel.add(this.staticBackgroundColor2, this.cell.xy(4, 4));
    panel.add(new JLabel("Foreground 2:"), this.cell.xy(6, 4));
    panel.add(this.staticForegroundColor2, this.cell.xy(8, 4));

    panel.add(new JLabel("Background 3:"), this.cell.xy(2, 6));
    panel.add(this.staticBackgroundColor3, this.cell.xy(4, 6));
    panel.add(new JLabel("Foreground 3:"), this.cell.xy(6, 6));
    panel.add(this.staticForegroundColor3, this.cell.xy(8, 6));

    panel.add(new JLabel("Background 4:"), this.cell.xy(2, 8));
    panel.add(this.staticBackgroundColor4, this.cell.xy(4, 8));
    panel.add(new JLabel("Foreground 4:"), this.cell.xy(6, 8));
    panel.add(this.staticForegroundColor4, this.cell.xy(8, 8));


    panel.setBorder(ViewDefaults.getTitleBorder("Price Field Custom Colors", 2));

    return panel;
  } // end createStaticPanel

  /**
   * Builds a new scheme on each call and reads every widget created by setupPanels, so it relies
   * on the constructor having finished; each color key and flag read in the create methods is
   * written back under the same key.
   */
  public ColorScheme getCreatedColorScheme()
  {
    ColorScheme newColorScheme = new ColorScheme();
    // Always sets the type to 1, whatever type the initial scheme had.
    newColorScheme.setType(1);

    // Uses the field text directly; an unedited pane gives the initial scheme's display title,
    // which becomes the new scheme's title.
    newColorScheme.setTitle(this.nameTF.getText());
    newColorScheme.setColor("BG", this.backgroundButton.getColor());
    newColorScheme.setColor("FG", this.foregroundButton.getColor());
    newColorScheme.setColor("UP", this.upButton.getColor());
    newColorScheme.setColor("DOWN", this.downButton.getColor());
    newColorScheme.setColor("SAME", this.sameButton.getColor());
    newColorScheme.setColor("HILITE", this.hiliteButton.getColor());
    // The static colors are written after any defaults were applied, so the new scheme holds a
    // concrete color for all eight static keys.
    newColorScheme.setColor("STATICB1", this.staticBackgroundColor1.getColor());
    newColorScheme.setColor("STATICB2", this.staticBackgroundColor2.getColor());
    newColorScheme.setColor("STATICB3", this.staticBackgroundColor3.getColor());
    newColorScheme.setColor("STATICB4", this.staticBackgroundColor4.getColor());
    newColorScheme.setColor("STATICF1", this.staticForegroundColor1.getColor());
    newColorScheme.setColor("STATICF2", this.staticForegroundColor2.getColor());
    newColorScheme.setColor("STATICF3", this.staticForegroundColor3.getColor());
    newColorScheme.setColor("STATICF4", this.staticForegroundColor4.getColor());

    newColorScheme.setColor("BG1", this.background1Button.getColor());
    newColorScheme.setColor("QWGRID", this.qwgridButton.getColor());
    newColorScheme.setColor("HFG", this.headerForegroundButton.getColor());
    newColorScheme.setColor("HBG", this.headerBackgroundButton.getColor());
    newColorScheme.setColor("QQGRID", this.qqGridButton.getColor());
    // Check box states become scheme flags here and in the matching setters below, independent of
    // the colors beside them.
    newColorScheme.setShowQQGrid(this.showQQGridCB.isSelected());

    newColorScheme.setShowQWHGrid(this.showQWHGridCB.isSelected());
    newColorScheme.setShowQWVGrid(this.showQWVGridCB.isSelected());

    newColorScheme.setColor("BID", this.bidButton.getColor());
    newColorScheme.setColor("ASK", this.askButton.getColor());

    newColorScheme.setShowDateDividers(this.showDateDividersCB.isSelected());
    newColorScheme.setColor("DATEDIVIDERS", this.dateDividersButton.getColor());
    newColorScheme.setColor("INTHEMONEY", this.inTheMoneyButton.getColor());

    newColorScheme.setColor("MAJORGRID", this.majorGridButton.getColor());
    newColorScheme.setColor("MINORGRID", this.minorGridButton.getColor());
    newColorScheme.setColor("BORDER", this.borderButton.getColor());
    newColorScheme.setColor("GRADIENT", this.gradientButton.getColor());
    newColorScheme.setUseGradient(this.gradientCB.isSelected());

    newColorScheme.setColor("SB0", this.symbol0Button.getColor());
    // The study values come from the unplaced buttons described in createChartPanel, so they keep
    // their starting colors.
    newColorScheme.setColor("SB0SD0", this.symbol0study0Button.getColor());
    newColorScheme.setColor("SB0SD1", this.symbol0study1Button.getColor());
    newColorScheme.setColor("SB0SD2", this.symbol0study2Button.getColor());
    newColorScheme.setColor("SB0SD3", this.symbol0study3Button.getColor());

    newColorScheme.setColor("SB1", this.symbol1Button.getColor());
    newColorScheme.setColor("SB1SD0", this.symbol1study0Button.getColor());
    newColorScheme.setColor("SB1SD1", this.symbol1study1Button.getColor());
    newColorScheme.setColor("SB1SD2", this.symbol1study2Button.getColor());
    newColorScheme.setColor("SB1SD3", this.symbol1study3Button.getColor());

    // The caller receives a separate object; later edits in the pane do not change it unless this
    // method is called again.
    return (newColorScheme);
  } // end getCreatedColorScheme
} // end ColorSchemeCreatePane

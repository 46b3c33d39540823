/*
 * Shows a preview of a look-and-feel theme: a live launch toolbar sample on top and, below it, a
 * screenshot of sample controls and colored tables drawn under that theme. applyTheme loads the
 * toolbar from the theme and switches the global look and feel to the theme. It then builds a
 * Preview, lays it out inside previewPanel and paints it into an image. Finally it removes the
 * live components, shows the image in imagePanel and switches back to the theme that was current
 * before. previewPanel and imagePanel share one layout cell, and only one of them is visible at a
 * time.
 */
package com.rentazo.fa.view.laf.editor;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.MenuFeatureData;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFLaunchbarPanel;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.launchbar.LaunchToolConstants;
import com.rentazo.fa.view.launchbar.MainMenuFeature;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.mm.MMThemeColor;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceLocationIdentifier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class ThemeEditorPreview extends JPanel
{
    /**
     * Holds the captured screenshot. It shares cell 1,2 with previewPanel and is the one left
     * visible after each applyTheme.
     */
    private ImagePanel imagePanel = new ImagePanel();
    /**
     * Hosts the live Preview only while it is being laid out and painted; it is emptied and hidden
     * right after the capture.
     */
    private JPanel previewPanel = new JPanel(new BorderLayout());
    private JPanel previewMainPanel = new JPanel();

    /**
     * Stays live rather than being captured, so loadFrom and updatePreviewToolStyle change it
     * directly.
     */
    private PreviewLaunchToolBar previewLaunchToolBar = new PreviewLaunchToolBar();
    final Class<? extends ResourceLocationIdentifier> resourceHandler = (Class<? extends ResourceLocationIdentifier>) IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier().getClass();

    public ThemeEditorPreview()
    {
        super();
        // One column with two rows: row 1 holds the toolbar, and row 2 holds both previewPanel and
        // imagePanel stacked in the same cell.
        previewMainPanel.setLayout(new FormLayout("fill:default", "default, default"));
        previewMainPanel.add(this.previewLaunchToolBar, "1,1");
        previewMainPanel.add(this.previewPanel, "1,2");
        previewMainPanel.add(this.imagePanel, "1,2");
        previewMainPanel.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));

        final NLabel titleLabel = new NLabel("Preview Screenshot");
        titleLabel.setFontStyle(Font.BOLD, 2);

        // The growing last row takes up extra height, so the title and the preview stay at the
        // top, centered between the 20px margins.
        setLayout(new FormLayout("20px, center:default:grow, 20px", "5px, default, 5px, default, 5px:grow"));
        add(titleLabel, "2,2");
        add(previewMainPanel, "2,4");

        setMinimumSize(new Dimension(200, 200));
    }

    /**
     * Forwards to the toolbar. iconAndOrText 0 shows the icon only, 1 shows text only, and any
     * other value shows both; toolSize 0 is small, 2 is large and any other value is medium.
     */
    public void updatePreviewToolStyle(int iconAndOrText, int toolSize,
                                       boolean showGroupTitle, boolean useColoredIcons)
    {
        this.previewLaunchToolBar.updatePreviewToolStyle(iconAndOrText, toolSize, showGroupTitle, useColoredIcons);
    }

    /**
     * for cleanup when we don't need this anymore
     */
    public void dispose()
    {
        // setImage(null) flushes the current screenshot and empties the panel, which then reports
        // a 0x0 size.
        if (this.imagePanel != null)
        {
            this.imagePanel.setImage(null);
        }
    }

    /**
     * A null theme is ignored. The work is posted through two nested invokeLater calls, so it runs
     * on the event thread after the events already queued when the inner task is posted.
     */
    public void applyTheme(final LAFTheme theme)
    {
        if (theme != null)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            previewLaunchToolBar.loadFrom(theme);
                            // The theme in force is read before the switch so it can be put back
                            // at the end of this task.
                            final LAFTheme currentTheme = LookAndFeelUtil.getCurrentTheme();
                            // The theme's look and feel must be installed before Preview is built,
                            // because Swing components pick up their UI delegates when they are
                            // created.
                            LookAndFeelUtil.setLookAndFeel(theme);
                            final Preview preview = new Preview(theme);
                            Font font = theme.getThemeFont();
                            // A theme with no font of its own falls back to the application
                            // default font.
                            if (font == null)
                            {
                                font = FontList.getDefaultFont();
                            }
                            View.changeFontStatic(preview, font);
                            // Drops any preview left from an earlier call before the new one is
                            // added.
                            previewPanel.removeAll();
                            previewPanel.add(preview);

                            // previewPanel has to be visible and validated here so it has a real
                            // width and height. A zero size would make the BufferedImage
                            // constructor throw, and getPreviewImagePrivate would then return
                            // null.
                            imagePanel.setVisible(false);
                            previewPanel.setVisible(true);
                            preview.invalidate();
                            validate();
                            repaint();

                            Image image = getPreviewImagePrivate(previewPanel);
                            imagePanel.setImage(image);

                            // After the capture, the live components are removed and only the
                            // image takes the shared cell. The screenshot keeps the previewed
                            // theme's look even though the look and feel is switched back next.
                            previewPanel.removeAll();
                            imagePanel.setVisible(true);
                            previewPanel.setVisible(false);

                            // Restoring the earlier theme keeps the rest of the application in its
                            // own look and feel.
                            LookAndFeelUtil.setLookAndFeel(currentTheme);

                            // The border color is derived from black and the theme's launcher
                            // background through blendColor with the factors .25 and .75.
                            final Color c = LAFTheme.blendColor(Color.BLACK, theme.getLauncherBgColor(), .25, .75);
                            previewMainPanel.setBorder(BorderFactory.createLineBorder(c));
                        }
                    });
                }
            });
        }
    }

    /**
     * Puts the enabled component panel on the left and the tables on the right. The gap between
     * them is the theme's docking tile extra spacing plus 2; for example, a spacing of 3 gives a
     * 5px gap.
     */
    private class Preview extends JPanel
    {
        private Preview(LAFTheme theme)
        {
            CellConstraints cell = new CellConstraints();
            PreviewTablesPanel previewTablesPanel = new PreviewTablesPanel();
            previewTablesPanel.loadFrom(theme);

            int tileSpacing = theme.getDockingTileExtraSpacing() + 2;
            setLayout(new FormLayout("fill:default:grow, " + tileSpacing + "px, fill:default:grow",
                    "fill:default:grow"));
            // Passing "" rather than null means the border title is empty instead of the default
            // "Preview Enabled Components".
            add(new PreviewComponentPanel(true, ""), cell.xy(1, 1));
            add(previewTablesPanel, cell.xy(3, 1));
        }
    }
    /**
     * Paints the panel into an ARGB image at its current size. A null panel, or any exception such
     * as a zero width or height, yields null.
     */
    private static Image getPreviewImagePrivate(final JPanel previewPanel)
    {
        Image result = null;
        if (previewPanel != null)
        {
            try
            {
                BufferedImage image = new BufferedImage(previewPanel.getWidth(), previewPanel.getHeight(), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = image.createGraphics();
                // paint rather than paintComponent is used, so the border and all child components
                // are drawn into the image too.
                previewPanel.paint(g2);
                g2.dispose();
                final ImageIcon icon = new ImageIcon(image);
                result = icon.getImage();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Displays one image at its natural size, unscaled. Minimum, maximum and preferred size all
     * equal the image size, or 0x0 when there is no image.
     */
    private static class ImagePanel extends JPanel
    {
        private ImageIcon imageIcon;

        ImagePanel()
        {
            super(new FormLayout("default", "default"));
        }

        /**
         * Flushes the previous image unless the same image is passed again. Passing null clears
         * the panel. revalidate is needed because the preferred size follows the image.
         */
        public void setImage(final Image image)
        {
            ImageIcon icon = this.imageIcon;
            this.imageIcon = null;
            // The identity check keeps an image that is being set again from being flushed out
            // from under the new icon.
            if ((icon != null) && (icon.getImage() != image))
            {
                icon.getImage().flush();
            }
            if (image != null)
            {
                this.imageIcon = new ImageIcon(image);
            }
            revalidate();
            repaint();
        }

        /**
         * Tying minimum and maximum to the preferred size keeps the layout from shrinking or
         * stretching the screenshot.
         */
        public Dimension getMinimumSize()
        {
            return getPreferredSize();
        }

        public Dimension getMaximumSize()
        {
            return getPreferredSize();
        }

        public Dimension getPreferredSize()
        {
            if (this.imageIcon != null)
            {
                return new Dimension(this.imageIcon.getIconWidth(), this.imageIcon.getIconHeight());
            }
            else
            {
                return new Dimension(0, 0);
            }
        }

        public void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            if (this.imageIcon != null)
            {
                // Draws at the origin at the icon's own size, matching getPreferredSize.
                g.drawImage(this.imageIcon.getImage(), 0, 0, this.imageIcon.getIconWidth(), this.imageIcon.getIconHeight(), this);
            }
        }
    }

    /**
     * Sample controls used to show how the theme draws common widgets. With enabled false every
     * control is disabled, and a null title selects a default border title based on that flag.
     */
    private class PreviewComponentPanel extends JPanel
    {
        private CellConstraints cell = new CellConstraints();

        private JLabel label = new JLabel("Label");
        private JTextField textField = new JTextField("Text Field");
        private JCheckBox checkbox = new JCheckBox("CheckBox", true);
        private JRadioButton radioButton = new JRadioButton("Radio Button", true);

        private JButton button = new JButton("Button");
        private JToggleButton toggleButton1 = new JToggleButton("Toggle Up", false);
        private JToggleButton toggleButton2 = new JToggleButton("Toggle Dn", true);

        private JLabel comboBoxLabel = new JLabel("(ComboBox)");
        private JComboBox comboBox = new JComboBox(new String[]{"Choice 1", "Choice 2", "Choice 3"});

        private JLabel comboBox2Label = new JLabel("(ComboBox Editable)");
        private JComboBox comboBox2 = new JComboBox(new String[]{"Choice 1", "Choice 2", "Choice 3"});

        private JLabel listLabel = new JLabel("(List)");
        private JList list = new JList();

        /**
         * Only null selects a default title; an empty string gives an empty one.
         */
        private String title = null;
        private boolean enabledView = true;

        public PreviewComponentPanel(boolean enabled, String title)
        {
            this.enabledView = enabled;
            this.title = title;
            initComponents();
            // Components start enabled, so only the disabled view needs an extra call.
            if (!enabled)
            {
                setCompsEnabled(false);
            }
        }

        /**
         * Any control added to this panel must also be listed here, or it would stay enabled in
         * the disabled view.
         */
        private void setCompsEnabled(boolean enabled)
        {
            this.label.setEnabled(enabled);
            this.textField.setEnabled(enabled);
            this.checkbox.setEnabled(enabled);
            this.radioButton.setEnabled(enabled);
            this.button.setEnabled(enabled);
            this.toggleButton1.setEnabled(enabled);
            this.toggleButton2.setEnabled(enabled);
            this.comboBoxLabel.setEnabled(enabled);
            this.comboBox.setEnabled(enabled);
            this.comboBox2Label.setEnabled(enabled);
            this.comboBox2.setEnabled(enabled);
            this.listLabel.setEnabled(enabled);
            this.list.setEnabled(enabled);
        }

        private void initComponents()
        {
            NSwingUtils.setMargin(this.checkbox, new Insets(0, 0, 0, 0));
            NSwingUtils.setMargin(this.radioButton, new Insets(0, 0, 0, 0));
            // A non-opaque button does not fill its own background, so the button bar behind it
            // can show.
            this.button.setOpaque(false);

            LAFButtonbarPanel buttonBar = new LAFButtonbarPanel();
            // The three buttons sit in columns 2, 4 and 6, and the growing spacers on both sides
            // center the group.
            buttonBar.setLayout(new FormLayout("5px:grow, default, 5px, default, 5px, default, 5px:grow", "5px, default, 4px"));
            buttonBar.add(this.button, this.cell.xy(2, 2));
            buttonBar.add(this.toggleButton1, this.cell.xy(4, 2));
            buttonBar.add(this.toggleButton2, this.cell.xy(6, 2));

            this.comboBox2.setEditable(true);
            JPanel comboBoxPanel = new JPanel(new FormLayout("default, 5px, default", "pref, 3px, pref"));
            comboBoxPanel.add(this.comboBox, this.cell.xy(1, 1));
            comboBoxPanel.add(this.comboBoxLabel, this.cell.xy(3, 1));
            comboBoxPanel.add(this.comboBox2, this.cell.xy(1, 3));
            comboBoxPanel.add(this.comboBox2Label, this.cell.xy(3, 3));

            // Controls go in the even rows 2 to 10 of the center column, and the odd rows are
            // fixed gaps.
            JPanel panel = new JPanel(new FormLayout("5dlu:grow, default, 5dlu:grow", "3dlu, pref, 5px, pref, 3px, pref, 3px, pref, 3px, pref, 4dlu"));
            panel.add(this.label, this.cell.xy(2, 2));
            panel.add(this.checkbox, this.cell.xy(2, 4));
            panel.add(this.radioButton, this.cell.xy(2, 6));
            panel.add(comboBoxPanel, this.cell.xy(2, 8));
            panel.add(this.textField, this.cell.xy(2, 10));

            if (title == null)
            {
                panel.setBorder(ViewDefaults.getTitleBorder((enabledView) ? "Preview Enabled Components" : "Preview Disabled Components"));
            }
            else
            {
                panel.setBorder(ViewDefaults.getTitleBorder(this.title));
            }

            // The center column is at least 300px wide and grows. The button bar in row 4 spans
            // all three columns through xyw.
            setLayout(new FormLayout("0px, fill:[300px,pref]:grow, 0px", "5px, fill:pref:grow, 10px, pref"));
            add(panel, this.cell.xy(2, 2));
            add(buttonBar, this.cell.xyw(1, 4, 3));
        }
    }

    /**
     * Two mock tables: a quote list of 6 rows and a tier grid of 10 bid/ask row pairs. loadFrom
     * colors them from the theme.
     */
    private class PreviewTablesPanel extends JPanel
    {
        private CellConstraints cell = new CellConstraints();

        private JLabel quoteLabel = new JLabel("Quote Watch");
        private ArrayList<JLabel> quoteRows = new ArrayList<JLabel>();
        private JLabel tiersLabel = new JLabel("Montage Tiers");
        private ArrayList<JLabel> tiersBidRows = new ArrayList<JLabel>();
        private ArrayList<JLabel> tiersAskRows = new ArrayList<JLabel>();

        public PreviewTablesPanel()
        {
            initComponents();
        }

        private void initComponents()
        {
            JPanel quotePanel = new JPanel(new GridLayout(0, 1));
            // GridLayout with 0 rows takes any number of rows. With 2 columns, adding label1 then
            // label2 puts each bid tier on the left and its ask tier on the right.
            JPanel tiersPanel = new JPanel(new GridLayout(0, 2));
            quotePanel.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
            tiersPanel.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));

            for (int row = 0; row < 6; row++)
            {
                final JLabel label = new JLabel("   Item " + Integer.toString(row + 1) + "   ");
                // JLabel is not opaque by default, so without this the backgrounds set in loadFrom
                // would not be painted.
                label.setOpaque(true);
                this.quoteRows.add(label);
                quotePanel.add(label);
            }

            for (int row = 0; row < 10; row++)
            {
                final JLabel label1 = new JLabel("   Bid Tier " + Integer.toString(row + 1) + "   ");
                label1.setOpaque(true);
                this.tiersBidRows.add(label1);

                final JLabel label2 = new JLabel("   Ask Tier " + Integer.toString(row + 1) + "   ");
                label2.setOpaque(true);
                this.tiersAskRows.add(label2);

                tiersPanel.add(label1);
                tiersPanel.add(label2);
            }

            // The quote column is at least 100px and the tier column at least 160px. The tables
            // are top-aligned in row 4.
            setLayout(new FormLayout("0px, fill:[100px, pref], 15px, fill:[160px, default], 5px",
                    "0px, default, 3px, top:default, 4px"));
            add(this.quoteLabel, this.cell.xy(2, 2));
            add(quotePanel, this.cell.xy(2, 4));

            add(this.tiersLabel, this.cell.xy(4, 2));
            add(tiersPanel, this.cell.xy(4, 4));

            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5), ViewDefaults.getTitleBorder("")));
        }

        /**
         * Quote rows are numbered from 1, so row 1 (x = 0) gets "BG", row 2 gets "BG1", and so on,
         * alternating. Tier rows take the theme's bid and ask tier colors by their zero-based
         * index.
         */
        public void loadFrom(LAFTheme theme)
        {
            final ColorScheme cs = theme.getColorScheme();
            final Color oddBG = cs.getColor("BG");
            final Color evenBG = cs.getColor("BG1");
            final Color textFG = cs.getColor("FG");

            int row;

            for (int x = 0; x < this.quoteRows.size(); x++)
            {
                row = x + 1;
                final JComponent comp = this.quoteRows.get(x);
                comp.setForeground(textFG);
                if ((row % 2) == 0)
                {
                    comp.setBackground(evenBG);
                }
                else
                {
                    comp.setBackground(oddBG);
                }
            }

            final MMThemeColor mmColors = theme.getMMThemeColors();
            final Color mmFG = mmColors.getTierForegroundColor();
            Color mmBG;

            for (int x = 0; x < this.tiersBidRows.size(); x++)
            {
                // The zero-based row index is passed as the tier number, so the first bid row gets
                // tier 0's color.
                mmBG = mmColors.getBidTierColor(x, false);
                final JComponent comp = this.tiersBidRows.get(x);
                comp.setForeground(mmFG);
                comp.setBackground(mmBG);
            }

            for (int x = 0; x < this.tiersAskRows.size(); x++)
            {
                mmBG = mmColors.getAskTierColor(x, false);
                final JComponent comp = this.tiersAskRows.get(x);
                comp.setForeground(mmFG);
                comp.setBackground(mmBG);
            }

            repaint();
        }
    }

    /**
     * A sample launch bar with a group title that can be hidden and three sample tools, styled
     * from the theme's launcher settings.
     */
    private class PreviewLaunchToolBar extends JPanel
    {
        LAFLaunchbarPanel launchbar = new LAFLaunchbarPanel();
        JLabel example1 = new JLabel();
        JLabel example2 = new JLabel();
        JLabel example3 = new JLabel();
        DividerTitle dividerTitle = null;
        JPanel dividerPanel = null;

        public PreviewLaunchToolBar()
        {
            initComponents();
        }

        private void initComponents()
        {
            final CellConstraints cell = new CellConstraints();
            this.dividerTitle = new DividerTitle("Group Title", SwingConstants.CENTER);
            this.dividerTitle.setAlpha(0.5f);

            dividerPanel = new JPanel(new FormLayout("fill:pref:grow", "pref, 0px"));
            dividerPanel.add(this.dividerTitle, cell.xy(1, 1));
            // Being non-opaque with a fully transparent background lets the launch bar's texture
            // or gradient show behind the title.
            dividerPanel.setOpaque(false);
            dividerPanel.setBackground(new Color(0, 0, 0, 0));

            // The launch bar fills a cell at least 200px wide and 24px high.
            super.setLayout(new FormLayout("fill:[200px,default]:grow", "fill:[24px,default]"));
            add(launchbar, "1,1");

            // The divider spans columns 2 to 6 in row 2, and the three tools sit in columns 2, 4
            // and 6 of row 3.
            launchbar.setLayout(new FormLayout("5px, default, 10px, default, 10px, default, 5px:grow", "3px, default, default, 3px"));
            launchbar.add(dividerPanel, cell.xyw(2, 2, 5));
            launchbar.add(example1, cell.xy(2, 3));
            launchbar.add(example2, cell.xy(4, 3));
            launchbar.add(example3, cell.xy(6, 3));
        }

        /**
         * Applies the launcher font, colors, tool style, texture and gradient. The group title is
         * always hidden here; only the outer updatePreviewToolStyle can show it.
         */
        public void loadFrom(LAFTheme theme)
        {
            this.example1.setFont(theme.getLauncherFont());
            this.example2.setFont(theme.getLauncherFont());
            this.example3.setFont(theme.getLauncherFont());
            this.launchbar.setBackground(theme.getLauncherBgColor());
            updatePreviewFgColor(theme.getLauncherFgColor());

            updatePreviewToolStyle(theme.getLauncherToolStyle(), theme.getLauncherToolSize(),
                    false, theme.isLauncherIconsColored());

            // The texture and gradient keys both depend on whether the theme enables toolbar
            // textures and gradients.
            this.launchbar.setTextureStyle(theme.getLauncherTextureKey(theme.isEnableToolbarTexturesGradients()));
            this.launchbar.setGradientStyle(theme.getLauncherGradientKey(theme.isEnableToolbarTexturesGradients()));
            repaint();
        }

        private void updatePreviewFgColor(final Color fg)
        {
            this.dividerTitle.setTitleColor(fg);
            this.example1.setForeground(fg);
            this.example2.setForeground(fg);
            this.example3.setForeground(fg);
        }

        private void updatePreviewToolStyle(int iconAndOrText, int toolSize,
                                            boolean showGroupTitle, boolean coloredIcons)
        {
            // The menu features are looked up again on each call, and each sample label is
            // reconfigured in place.
            this.dividerPanel.setVisible(showGroupTitle);
            final MenuFeature mainMenu = new MainMenuFeature();
            final MenuFeature charts = MenuFeatureData.getMenuFeatureByLayoutID("ChartF");
            final MenuFeature accounts = MenuFeatureData.getMenuFeatureByLayoutID("OEAccountF+");
            configureToolComponent(this.example1, mainMenu, iconAndOrText, toolSize, coloredIcons);
            configureToolComponent(this.example2, charts, iconAndOrText, toolSize, coloredIcons);
            configureToolComponent(this.example3, accounts, iconAndOrText, toolSize, coloredIcons);

            validate();
            repaint();
        }

        /**
         * Text comes from the feature's short name, and the icon comes from its color image,
         * turned to grayscale unless coloredIcons is set. The icon is scaled to the small, large
         * or medium size. If any step throws, null is returned and the label keeps whatever was
         * set before the failure.
         */
        private JLabel configureToolComponent(JLabel label, MenuFeature menuFeature, int textAndOrIcon, int toolSize, boolean coloredIcons)
        {
            try
            {
                final String text = menuFeature.getShortName();
                BufferedImage image = menuFeature.getColorImage();
                if (!coloredIcons)
                {
                    image = ImageUtil.grayScale(image);
                }
                ImageIcon icon = new ImageIcon(image);

                // For example, toolSize 1, or any value other than 0 and 2, takes the medium
                // branch.
                if (0 == toolSize)
                {
                    icon = ImageUtil.getScaledImageIcon(icon, LaunchToolConstants.SMALL_ICON_WIDTH, LaunchToolConstants.SMALL_ICON_HEIGHT);
                }
                else if (2 == toolSize)
                {
                    icon = ImageUtil.getScaledImageIcon(icon, LaunchToolConstants.LARGE_ICON_WIDTH, LaunchToolConstants.LARGE_ICON_HEIGHT);
                }
                else
                {
                    icon = ImageUtil.getScaledImageIcon(icon, LaunchToolConstants.MEDIUM_ICON_WIDTH, LaunchToolConstants.MEDIUM_ICON_HEIGHT);
                }

                label.setHorizontalAlignment(SwingConstants.CENTER);
                label.setVerticalAlignment(SwingConstants.CENTER);
                label.setHorizontalTextPosition(SwingConstants.CENTER);
                // By default the text sits centered below the icon; only the small text-and-icon
                // case changes this.
                label.setVerticalTextPosition(SwingConstants.BOTTOM);
                if (0 == textAndOrIcon)
                {
                    label.setText(null);
                    label.setIcon(icon);
                }
                else if (1 == textAndOrIcon)
                {
                    label.setText(text);
                    label.setIcon(null);
                }
                else
                {
                    label.setText(text);
                    label.setIcon(icon);
                    // With both text and icon at the small size, the text sits beside the icon,
                    // vertically centered, instead of below it.
                    if (0 == toolSize)
                    {
                        label.setHorizontalTextPosition(SwingConstants.TRAILING);
                        label.setVerticalTextPosition(SwingConstants.CENTER);
                    }
                }
                label.invalidate();
            }
            catch (Exception e)
            {
                label = null;
            }
            return label;
        }
    }
}

/*
 * Builds one Swing card for a product version in the launcher: a title row with a NEW or DEFAULT
 * badge and use count, an optional Learn More link, an optional expiry date, and one or two launch
 * buttons beneath. The constructor stores the ProductInfo and expiry, builds and lays out
 * everything once in initComponents, then wires both buttons to doLaunchAction, which hands each
 * press to the parent LauncherView together with this panel. setBusy swaps a button's text and
 * enabled state around a launch, and dispose detaches the link listener and clears references. The
 * public static policy checks decide which button arrangement appears.
 */
package com.rentazo.updater.launcher;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.updater.JarTamperVerifier;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The layout is built only from the constructor and nothing here rebuilds it, so a changed
 * ProductInfo needs a new panel.
 */
public class LauncherProductPanel extends JPanel {
    // Labels for various string
    // Do not make these "Install" even if that's the action, it doesn't help over-load words in the UI
    private static final String        NEW_STR             = "NEW";
    private static final String        DEFAULT_STR         = "DEFAULT";
    private static final String        TRY_STR             = "USE  LATEST  VERSION";
    private static final String        MAKE_DEFAULT        = "MAKE  DEFAULT  AND  LAUNCH";
    private static final String        LAUNCH_CURRENT_STR  = "LAUNCH  DEFAULT  VERSION";
    private static final String        LAUNCH_STR          = "LAUNCH";
    private static final String        EXPIRES_STR         = "Expires on";
    private static final String        USES_STR            = "Use Count";
    private static final String        LAST_USED_STR       = "Last Use";
    private static final String        MAKING_DEFAULT      = "Moving Release to Default and Launching...";
    /**
     * Version string passed to compare; a badge gets a "!" suffix and a red background only when
     * the product is not validated and compare(BEFORE_SIGNING) is positive.
     */
    private static final String BEFORE_SIGNING = "2026.4.1.1";
    /**
     * Both thresholds must be met for shouldHighlightMakeDefault: 3 uses and 12 hours highlights,
     * while 5 uses and 11 hours does not.
     */
    private static final int    DEF_USE_COUNT  = 3;
    private static final int    DEF_USE_HOURS  = 12;

    /**
     * Month/day/year pattern shared by the last-use and expiry labels; SimpleDateFormat keeps
     * internal state, so this per-panel instance should stay on one thread.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy");

    private ProductInfo productInfo;

    private LauncherButton launchButton;
    private LauncherButton makeDefaultAndLaunchButton;
    /**
     * Created eagerly and hidden in initComponents; it becomes visible only for a new product that
     * has a Learn More URL.
     */
    private JLabel learnMoreLabel   = new JLabel("Learn More");

    /**
     * Stays null unless the link is shown, so dispose removes a listener only when one was added.
     */
    private LearnMoreMouseListener learnMoreMouseListener = null;

    /**
     * Epoch milliseconds for the expiry label; null leaves that label blank.
     */
    private Long                         expireOnDate;
    private LauncherFrame.LauncherView   parentView;

    public LauncherProductPanel(LauncherFrame.LauncherView view,
                                ProductInfo productInfo,
                                Long expireOnDate) {
        this.parentView  = view;
        this.productInfo = productInfo;
        this.expireOnDate = expireOnDate;
        // Must run before the listeners are attached, since it creates both buttons.
        initComponents();

        // A normal launch press
        launchButton.addActionListener(e -> {
            doLaunchAction(false);
        });
        // i.e. press when a "Make Default and Launch" offered

        makeDefaultAndLaunchButton.addActionListener(e -> {
            doLaunchAction(true);
        });
    }

    public ProductInfo getProductInfo() { return productInfo; }

    /**
     * Release resources and clear references
     */
    public void dispose() {
        if (launchButton != null) {
            launchButton.dispose();
        }
        if (makeDefaultAndLaunchButton != null) {
            makeDefaultAndLaunchButton.dispose();
        }
        if (learnMoreMouseListener != null ) {
            learnMoreLabel.removeMouseListener(learnMoreMouseListener);
        }

        // setBusy reads productInfo and the buttons, so it must not be called once these are
        // cleared.
        launchButton = null;
        learnMoreLabel = null;
        productInfo = null;
        makeDefaultAndLaunchButton = null;
    }

    private void doLaunchAction(boolean isMakeDefault) {
        // Passes this panel along with the product and which button was pressed; the actual launch
        // handling lives in LauncherView.
        parentView.doLaunchAction(this, productInfo, isMakeDefault);
    }

    private void initComponents() {
        String title = LauncherUtil.getProductNameAndVersion(productInfo);
        final JLabel titleLabel  = new JLabel(title);
        final JLabel descLabel   = new JLabel(productInfo.getProductDescription());
        final JLabel dateLabel   = new JLabel(" ");   // " " so the layout is computed with room to fill
        final JLabel useCountLabel = new JLabel(" ");
        final JLabel lastUsedLabel = new JLabel(" ");
        learnMoreLabel.setVisible(false);
        final RoundedLabel newOrDefaultLabel = new RoundedLabel(LauncherUtil.deriveSize(14));
        launchButton = new LauncherButton(productInfo);
        makeDefaultAndLaunchButton = new LauncherButton(productInfo);
        // The text is set even when the policy checks below leave this button out of the layout.
        makeDefaultAndLaunchButton.setText(MAKE_DEFAULT);

        // Badge and button text follow the precedence new, then default, then neither; setBusy
        // repeats the same order when restoring the launch text.
        if (productInfo.isNew()) {
            String newString = NEW_STR;
            // The same unvalidated check recurs below for the badge colour, so text and colour
            // must change together.
            if (productInfo.getValidationState() != JarTamperVerifier.validationState.valid &&
                    productInfo.compare(BEFORE_SIGNING) > 0) { // i.e. not signed
                newString = newString.concat("!");
            }
            newOrDefaultLabel.setText(newString);
            launchButton.setText(TRY_STR);
            // if there's a learn more link, show it
            if (productInfo.getLearnMoreURL() != null) {
                learnMoreLabel.setVisible(true);
                learnMoreMouseListener = new LearnMoreMouseListener(productInfo.getLearnMoreURL());
                learnMoreLabel.addMouseListener(learnMoreMouseListener);
            }
        } else if (productInfo.isDefault()) {
            launchButton.setText(LAUNCH_CURRENT_STR);
            String defaultString = DEFAULT_STR;
            if (productInfo.getValidationState() != JarTamperVerifier.validationState.valid &&
                    productInfo.compare(BEFORE_SIGNING) > 0) { // i.e. not signed
                defaultString = defaultString.concat("!");
            }
            newOrDefaultLabel.setText(defaultString);
        } else {
            launchButton.setText(LAUNCH_STR);
            // Neither new nor default: the badge is hidden and the plain LAUNCH text is used.
            newOrDefaultLabel.setVisible(false);
        }

        // Usage stats are skipped for products marked other, and a use count of 0 is not shown;
        // those labels keep their single-space text so the row keeps its height.
        if (! productInfo.isOther()) {
            int useCount = productInfo.getNumberOfUses();
            if (useCount > 0) {
                useCountLabel.setText(USES_STR + " " + Integer.toString(useCount));
            }
            if (productInfo.hasLastOpenedTimestamp()) {
                // The timestamp is read as epoch milliseconds by Date.
                Date date = new Date(productInfo.getLastOpenedTimestamp());
                String dateStr = dateFormatter.format(date);
                lastUsedLabel.setText(LAST_USED_STR + " " + dateStr);
            }
        }

        setBackground(LauncherUtil.PRODUCT_PANEL_BG);
        titleLabel.setForeground(LauncherUtil.LABEL_FG);
        descLabel.setForeground(LauncherUtil.LABEL_FG);
        useCountLabel.setForeground(LauncherUtil.LABEL_FG);
        lastUsedLabel.setForeground(LauncherUtil.LABEL_FG);
        dateLabel.setForeground(LauncherUtil.LABEL_FG);
        learnMoreLabel.setForeground(LauncherUtil.URL_FG);

        // Colours follow the same new/default precedence as the text above; an unvalidated badge
        // keeps its foreground but gets a red background, which LauncherRoundedPanel fills as a
        // rounded shape.
        if (productInfo.isNew()) {
            newOrDefaultLabel.setColors(LauncherUtil.NEW_FG, LauncherUtil.NEW_BG);
            if (productInfo.getValidationState() != JarTamperVerifier.validationState.valid &&
                    productInfo.compare(BEFORE_SIGNING) > 0) { // i.e. not signed
                newOrDefaultLabel.setColors(LauncherUtil.NEW_FG, LauncherUtil.RED);
            }
        } else if (productInfo.isDefault()) {
            newOrDefaultLabel.setColors(LauncherUtil.DEFAULT_FG, LauncherUtil.DEFAULT_BG);
            if (productInfo.getValidationState() != JarTamperVerifier.validationState.valid &&
                    productInfo.compare(BEFORE_SIGNING) > 0) { // i.e. not signed
                newOrDefaultLabel.setColors(LauncherUtil.DEFAULT_FG, LauncherUtil.RED);
            }
        }
        Font baseFont  = LauncherUtil.getBaseFont();
        Font normalFont = baseFont.deriveFont(Font.PLAIN, LauncherUtil.deriveSize(12));
        Font mediumFont = baseFont.deriveFont(Font.BOLD, LauncherUtil.deriveSize(12));
        Font boldSmallerFont = baseFont.deriveFont(Font.BOLD, LauncherUtil.deriveSize(11));
        Font titleFont  = baseFont.deriveFont(Font.BOLD, LauncherUtil.deriveSize(16));
        // Copying the plain font's attributes and adding underline gives the link the same face
        // and size as the description.
        Map attr = normalFont.getAttributes();
        attr.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        Font linkFont   = normalFont.deriveFont(attr);
        titleLabel.setFont(titleFont);
        newOrDefaultLabel.setFont(boldSmallerFont);
        descLabel.setFont(normalFont);
        useCountLabel.setFont(normalFont);
        lastUsedLabel.setFont(normalFont);
        dateLabel.setFont(normalFont);
        launchButton.setFont(boldSmallerFont);
        makeDefaultAndLaunchButton.setFont(boldSmallerFont);
        learnMoreLabel.setFont(linkFont);

        // Layout of components in panel
        final CellConstraints cell = new CellConstraints();

        //========
        JPanel line1 = new JPanel(new FormLayout("default, 10dlu, default, 15dlu:grow, default",
                                                 "center:default"));
        // Columns 1, 3 and 5 hold title, badge and use count; the growing 15dlu gap in column 4
        // pushes the use count to the right edge.
        line1.add(titleLabel, cell.xy(1,1));
        line1.add(newOrDefaultLabel, cell.xy(3,1));
        line1.add(useCountLabel, cell.xy(5,1, "C,B"));
        line1.setOpaque(false);
        //========
        JPanel line2 = new JPanel(new FormLayout("default, 15dlu:grow, default",
                                                 "fill:default"));
        line2.add(learnMoreLabel, cell.xy(1,1));
        line2.setOpaque(false);
        //========
        JPanel line3 = new JPanel( new FormLayout("default, 15dlu:grow, default",
                "fill:default"));
        // Column 3, after the growing gap, places the expiry date at the right edge.
        line3.add(dateLabel, cell.xy(3,1));
        line3.setOpaque(false);
        //========
        JPanel panel = new JPanel(new FormLayout("8dlu, fill:default:grow, 8dlu",
                                                 "8dlu, default, 1dlu, default, 1dlu, default, 8dlu"));

        // Content sits in the even rows and the middle column; the odd rows and outer columns are
        // 8dlu and 1dlu spacing.
        panel.add(line1, cell.xy(2,2));
        panel.add(line2, cell.xy(2,4));
        panel.add(line3, cell.xy(2,6));
        panel.setOpaque(false);
        // With no expiry the date label keeps its " " text, so the third line still takes one text
        // height.
        if (expireOnDate != null) {
            Date date = new Date(expireOnDate);
            String dateStr = dateFormatter.format(date);
            dateLabel.setText(EXPIRES_STR + " " + dateStr);
        }

        // The branches run in priority order: mandatory now, mandatory tomorrow, make-default
        // offer, plain launch; the first two show only the Make Default and Launch button, and
        // launchButton is never added. A non-mandatory release used 4 times for 12 hours falls to
        // the third branch and is highlighted; used once for 20 hours it gets both buttons without
        // highlight.
        if (isShowMandatoryNow(productInfo)) {
            if (productInfo.isMostRecentlyLaunched()) {
                // A full border marks the most recently launched product; otherwise only a top
                // line separates the button from the content.
                makeDefaultAndLaunchButton.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, LauncherUtil.LABEL_FG));
            } else {
                makeDefaultAndLaunchButton.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, LauncherUtil.BORDER_COLOR));
            }
            makeDefaultAndLaunchButton.setButtonColors(LauncherUtil.NEW_BG, LauncherUtil.NEW_FG);
            setLayout(new FormLayout("fill:default:grow","default, default"));
            add(panel, cell.xy(1,1));
            add(makeDefaultAndLaunchButton, cell.xy(1,2));
        } else if (isShowMandatoryWarning(productInfo)) {
            if (productInfo.isMostRecentlyLaunched()) {
                makeDefaultAndLaunchButton.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, LauncherUtil.LABEL_FG));
            } else {
                makeDefaultAndLaunchButton.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, LauncherUtil.BORDER_COLOR));
            }
            makeDefaultAndLaunchButton.setButtonColors(LauncherUtil.NEW_BG, LauncherUtil.NEW_FG);
            setLayout(new FormLayout("fill:default:grow","default, default"));
            add(panel, cell.xy(1,1));
            add(makeDefaultAndLaunchButton, cell.xy(1,2));
        } else if (shouldShowMakeDefault(productInfo)) {
            if (productInfo.isMostRecentlyLaunched()) {
                launchButton.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, LauncherUtil.LABEL_FG));
            } else {
                // Top and right edges here, together with the top and left edges given to the
                // make-default button, draw a divider between the two buttons.
                launchButton.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 1, LauncherUtil.BORDER_COLOR));
            }
            makeDefaultAndLaunchButton.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, LauncherUtil.BORDER_COLOR));
            if (shouldHighlightMakeDefault(productInfo)){
                makeDefaultAndLaunchButton.setButtonColors(LauncherUtil.NEW_BG, LauncherUtil.NEW_FG);
            }

            // Get the max width of labels, to avoid the buttons resizing as they change label
            makeDefaultAndLaunchButton.setText(MAKING_DEFAULT);
            // The preferred width is measured with the longer busy text before the normal text is
            // restored; the column takes the larger of that width and pref, so switching to
            // MAKING_DEFAULT in setBusy does not resize the buttons.
            Dimension temDim = makeDefaultAndLaunchButton.getPreferredSize();
            int buttonWidthPx = temDim.width;
            makeDefaultAndLaunchButton.setText(MAKE_DEFAULT);
            FormLayout buttonLayout = new FormLayout("fill:default:grow, 5dlu, fill:max(" + buttonWidthPx + "px;pref):grow", "fill:default" );
            // Grouping columns 1 and 3 gives both buttons the same width, so the launch button
            // widens to match the measured one.
            buttonLayout.addGroupedColumn(1);
            buttonLayout.addGroupedColumn(3);

            JPanel buttonPanel = new JPanel(buttonLayout);
            buttonPanel.add(launchButton, cell.xy(1,1));
            buttonPanel.add(makeDefaultAndLaunchButton, cell.xy(3,1));
            buttonPanel.setOpaque(false);

            setLayout(new FormLayout("fill:default:grow","default, default"));
            add(panel, cell.xy(1,1));
            add(buttonPanel, cell.xy(1,2));
        } else {
            if (productInfo.isMostRecentlyLaunched()) {
                launchButton.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, LauncherUtil.LABEL_FG));
            } else {
                launchButton.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, LauncherUtil.BORDER_COLOR));
            }
            setLayout(new FormLayout("fill:default:grow","default, default"));
            add(panel, cell.xy(1,1));
            add(launchButton, cell.xy(1,2));
        }

        // The outer line border is drawn around the whole card in every branch.
        setBorder(BorderFactory.createLineBorder(LauncherUtil.BORDER_COLOR, 1));
    }

    // Here encode the policy "when to encourage the user to choose Make Default and Launch"
    public static boolean shouldShowMakeDefault(ProductInfo productInfo) {
        // If this is a release, and the user has launched it at least once...
        return productInfo.isRelease() && productInfo.getNumberOfUses() >= 1;
    }

    /**
     * Stricter than shouldShowMakeDefault: every highlighted release is also offered the button,
     * since 3 uses implies at least 1.
     */
    public static boolean shouldHighlightMakeDefault(ProductInfo productInfo) {
        // Only releases used often and long enough are highlighted
        return productInfo.isRelease() &&
               productInfo.getNumberOfUses() >= DEF_USE_COUNT &&
                    productInfo.getHoursUsed() >= DEF_USE_HOURS;
    }

    /**
     * Checked before shouldShowMakeDefault in initComponents, so a release that becomes mandatory
     * tomorrow gets the single-button layout whatever its use count.
     */
    public static boolean isShowMandatoryWarning(ProductInfo productInfo) {
        return productInfo.isRelease() && productInfo.isMandatoryTomorrow();
    }

    /**
     * The highest-priority check of the four in initComponents.
     */
    public static boolean isShowMandatoryNow(ProductInfo productInfo) {
        return productInfo.isRelease() && productInfo.isMandatoryNow();
    }

    /**
     * Badge painted by LauncherRoundedPanel, which fills its background as a rounded rectangle
     * with the given arc, or as a plain rectangle when the arc is 2 or less.
     */
    private class RoundedLabel extends LauncherRoundedPanel {

        private JLabel label = new JLabel(" "); // Space for min size

        public RoundedLabel(int size) {
            super(size);
            // The label sits in the middle cell with 4dlu padding on each side.
            setLayout(new FormLayout("4dlu, default, 4dlu", "0px:, default, 1px")); // space below to match height top
            add(label, "2,2");
        }

        public void setText(String text) {
            if (text == null || text.isEmpty()) {
                text = " "; // to avoid collapsing the label below min size
            }
            label.setText(text);
            // Invalidating the label and then revalidating the badge lets the rounded background
            // resize to the width of the new text.
            label.invalidate();
            revalidate();
        }

        public void setColors(Color fg, Color bg) {
            setBackground(bg);
            label.setForeground(fg);
        }

        @Override
        public void setFont(Font font) {
            super.setFont(font);
            // The null check is needed because JPanel's constructor can call setFont while
            // installing look-and-feel defaults, before the label field is initialized.
            if (label != null) {
                label.setFont(font);
            }
        }
    }

    private class LearnMoreMouseListener implements MouseListener {
        private String urlStr;
        LearnMoreMouseListener(String url) { urlStr = url; }
        /**
         * Opens the link on press rather than click, so a press dragged off the label before
         * release still opens it.
         */
        @Override
        public void mousePressed(MouseEvent e) { LauncherUtil.doLearnMore(urlStr); }

        @Override
        public void mouseClicked(MouseEvent e) { }

        @Override
        public void mouseReleased(MouseEvent e) { }

        /**
         * Hover switches to the rollover colour, and exit restores URL_FG, the colour set in
         * initComponents.
         */
        @Override
        public void mouseEntered(MouseEvent e) { LauncherProductPanel.this.learnMoreLabel.setForeground(LauncherUtil.URL_ROLLOVER_FG); }

        @Override
        public void mouseExited(MouseEvent e) { LauncherProductPanel.this.learnMoreLabel.setForeground(LauncherUtil.URL_FG); }
    }

    /**
     * Notify the panel that it is busy (because launch or make default has been performed).
     * We should disable the button and show launching
     * @param isBusy whether or not the panel is busy now
     * @param isMakeDefault if true, it's make default or launch
     */
    public void setBusy(boolean isBusy, boolean isMakeDefault) {
        // Only the pressed button changes; the other keeps its text and enabled state.
        if (isMakeDefault) {
            makeDefaultAndLaunchButton.setText(isBusy ? MAKING_DEFAULT : MAKE_DEFAULT);
            makeDefaultAndLaunchButton.setEnabled(!isBusy);
        } else {
            // The restored text follows the same new, default, plain order as initComponents, so
            // ending busy gives back the original label; a new product returns to TRY_STR.
            String defaultLabel = LAUNCH_STR;
            if (productInfo.isNew()) {
                defaultLabel = TRY_STR;
            } else if (productInfo.isDefault()) {
                defaultLabel = LAUNCH_CURRENT_STR;
            }
            launchButton.setText(isBusy ? "Launching..." : defaultLabel);
            launchButton.setEnabled(!isBusy);
        }
        repaint();
    }
}

package com.rentazo.fa.view.launchbar;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.OpenWindowActionListener;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.util.ScaleUtil;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Modal dialog that displays all available features grouped into category
 * cards by {@link MenuFeature.FeatureType}, showing long names and icons.
 * Selecting a feature opens its window and dismisses the dialog.
 * <p>
 * Users can mark features as favorites by clicking the star icon. Favorites are
 * persisted and displayed in a dedicated "Favorites" panel at the
 * top of the dialog above the category cards. Features in the panel display an
 * icon, long name, and star indicator, and can be reordered by dragging.
 * <p>
 * The "Open New Window" title displays the dialog title. Beside it, a MacOS-style
 * search field provides real-time keyword filtering across all
 * cards and rows. Category cards whose features all fail the filter are hidden entirely.
 * <p>
 * The layout uses a masonry-style two-column arrangement. Empty cells in the grid are
 * filled with transparent placeholder panels so cards keep consistent alignment.
 * <p>
 * Each category card has a fixed width sized for two evenly-spaced columns of
 * feature names. Cards are distributed into a left column and right column.
 * The two largest categories are placed at the top of a column, and any
 * remaining categories fill in underneath.
 *
 * <h3>Favorites persistence</h3>
 * <p>
 * Favorites are loaded and saved as action commands through
 * {@link FeatureFavoritesSupport}. Commands that no longer match a loaded
 * feature are pruned when the dialog opens.
 */
public class NewFeatureTileDialog extends JDialog
    {
    // region Layout constants

    /** Number of columns for feature rows inside a category card. */
    private static final int FEATURE_COLUMNS = 2;

    /** Horizontal gap between the two feature columns. */
    private static final int FEATURE_COLUMN_GAP = ScaleUtil.deriveSize(6);

    /** Width of each category card. */
    private static final int CATEGORY_CARD_WIDTH = ScaleUtil.deriveSize(500);

    /** Height of feature rows. */
    private static final int FEATURE_ROW_HEIGHT = ScaleUtil.deriveSize(36);

    /** Size of feature icons. */
    private static final int ICON_SIZE = ScaleUtil.deriveSize(22);

    /** Padding around the dialog content panel. */
    private static final int DIALOG_PADDING = ScaleUtil.deriveSize(20);

    /** Top padding for the dialog content panel only (header → cards gap). */
    private static final int DIALOG_PADDING_TOP = ScaleUtil.deriveSize(10);

    /** Gap between category cards. */
    private static final int CARD_GAP = ScaleUtil.deriveSize(12);

    /** Corner radius shared by the category card border and its header panel. */
    private static final int CARD_CORNER_RADIUS = ScaleUtil.deriveSize(14);

    /** Padding inside each category card. */
    private static final int CARD_INTERNAL_PADDING = ScaleUtil.deriveSize(14);

    /** Horizontal padding for feature rows. */
    private static final int FEATURE_ROW_PADDING_H = ScaleUtil.deriveSize(10);

    /** Vertical padding for feature rows. */
    private static final int FEATURE_ROW_PADDING_V = ScaleUtil.deriveSize(2);

    /**
     * Corner radius for feature row backgrounds, description popups,
     * and tag labels. Smaller than {@link #CARD_CORNER_RADIUS} to
     * visually nest within the parent category card.
     */
    private static final int FEATURE_ROW_CORNER_RADIUS = ScaleUtil.deriveSize(8);

    /** Horizontal gap between favorites chips. */
    private static final int FAVORITES_CHIP_GAP = ScaleUtil.deriveSize(4);

    /** Gap between feature name text and star icon in favorites chips. */
    private static final int FAVORITES_LABEL_STAR_GAP = ScaleUtil.deriveSize(8);

    /** Stroke used for card and header borders (1px). */
    private static final BasicStroke BORDER_STROKE = new BasicStroke(1.0f);

    /** Stroke used for the hover-arrow glyph (~1.6px, round caps, round joins). */
    private static final BasicStroke ARROW_STROKE = new BasicStroke(1.6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

    /** Horizontal offset from center to each arm of the hover-arrow glyph. */
    private static final int ARROW_OFFSET_SMALL = ScaleUtil.deriveSize(2);

    /** Horizontal offset from center to the glyph tip (angle point). */
    private static final int ARROW_OFFSET_LARGE = ScaleUtil.deriveSize(3);

    /** Vertical offset from the horizontal midline to each arm of the glyph. */
    private static final int ARROW_HALF_HEIGHT = ScaleUtil.deriveSize(4);

    // endregion

    // region Column order for ungrouped masonry-layout

    /**
     * All feature types are treated as peers in the masonry layout. Cards are sized
     * naturally and placed in the shorter column. SPECIAL and EXTRA_FEATURES cards
     * are placed at the bottom and sized to equalize column heights.
     */
    private static final List<MenuFeature.FeatureType> COLUMN_ORDER = Collections
            .unmodifiableList(Arrays.asList(MenuFeature.FeatureType.values()));

    // endregion

    /** Shared listener used to launch feature windows. */
    private final OpenWindowActionListener openWindowActionListener = new OpenWindowActionListener();

    /** Lightweight popup for hover descriptions. */
    private JWindow descriptionPopup;

    /** All category card panels, kept for search filtering. */
    private final List<CategoryCardPanel> categoryCards = new ArrayList<>();

    /** Resolved theme colors and fonts for this dialog instance. */
    private ThemeContext theme;

    /** Clear button overlaid on the right side of the search field. */
    private JLabel searchClearLabel;

    // region Favorites

    /** Preference ID used to persist the favorites list. */
    private static final String FAVORITES_SETTINGS_ID = "FEATURE_TILE_FAVORITES";

    /** Preference key used to store the list of favorite action commands. */
    private static final String FAVORITES_KEY = FAVORITES_SETTINGS_ID + ".actionCommands";

    /** Set of action commands that are currently marked as favorites. */
    private final LinkedHashSet<String> favoriteActionCommands = new LinkedHashSet<>();

    /** ActionCommand-to-MenuFeature lookup, populated during {@link #initDialog}. */
    private final Map<String, MenuFeature> allFeaturesMap = new LinkedHashMap<>();

    /** Reference to the favorites panel so it can be refreshed on toggle. */
    private JPanel favoritesPanel;

    /** Reference to the favorites content/flow panel used for DnD and refreshes. */
    private JPanel favoritesContentPanel;

    /** Strut placed between the header and favorites panel so it can be hidden when empty. */
    private Component favoritesGapStrut;

    /** Star "off" icon used for non-favorite features. */
    private Icon starOffIcon;

    /** Star "on" icon used for favorited features. */
    private Icon starOnIcon;

    /** Drop indicator color used while dragging favorites to reorder. */
    private static final Color FAVORITE_DROP_INDICATOR_COLOR = new Color( 66, 133, 244 );

    /** Pixel distance required before a press becomes a drag operation. */
    private static final int FAVORITE_DRAG_THRESHOLD_PX = ScaleUtil.deriveSize( 4 );

    /** Action command currently being dragged, or {@code null} when no drag is active. */
    private String draggingFavoriteCommand;

    /** Current favorites insertion marker index, or {@code -1} when none should be painted. */
    private int draggingFavoriteDropIndex = -1;

    // endregion

    // region Deferred icon loading

    /**
     * Pairs a feature with the label that should receive its icon once loaded.
     * The loaded icon is stored in {@link #loadedIcon} and set on the label
     * via {@code publish()} + {@code process()} on the EDT.
     */
    private static class DeferredIconEntry
        {
        final MenuFeature feature;
        final JLabel label;
        /**
         * Written by the background worker and read on the EDT.
         */
        volatile Icon loadedIcon;

        DeferredIconEntry( final MenuFeature feature, final JLabel label )
            {
            this.feature = feature;
            this.label = label;
            }
        }

    /**
     * Icons are loaded asynchronously after the dialog is built so that the first
     * display is not blocked by synchronous icon I/O and rendering.
     */
    private final List<DeferredIconEntry> deferredIcons = new ArrayList<>();

    // endregion

    // region Constructor

    /**
     * Constructs the Tile Dialog with all features organized by category.
     *
     * @param parent  the parent component used for positioning
     */
    public NewFeatureTileDialog( final Container parent )
        {
        // Owned by the window that contains the parent and modal for the whole application.
        // Construction does not show the dialog.
        super( SwingUtilities.getWindowAncestor( parent ), "New Window", Dialog.ModalityType.APPLICATION_MODAL );

        // set the dialog to share the application icons
        final List<Image> programIcons = ImageUtil.getProgramIcons();
        if ( programIcons != null && !programIcons.isEmpty() )
            {
            setIconImages( programIcons );
            }

        setUndecorated( false );
        setResizable( true );

        // Building the dialog also queues the deferred icon labels. The icon worker started at the
        // end of this constructor therefore has to run after initDialog has filled that queue.
        initDialog( parent );

        // register ESC key to dismiss the dialog
        getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( KeyStroke.getKeyStroke( "ESCAPE" ), "closeDialog" );
        // ESC goes through the same dispose() override as every other close path, so a visible
        // description popup is closed with the dialog.
        getRootPane().getActionMap().put( "closeDialog", new AbstractAction()
        {
        @Override
        public void actionPerformed( final ActionEvent e )
            {
            dispose();
            }
        } );

        // kick off async icon loading so the user sees text labels
        // immediately and icons populate shortly after
        loadIconsAsync();
        }

    // endregion

    // region Initialization

    /**
     * Builds the dialog layout: a title and optional Favorites panel at the top,
     * followed by a two-column masonry layout of category card panels below.
     *
     * @param parent the parent component used for relative positioning
     */
    private void initDialog( final Container parent )
        {
        // step 1: collect all features and group by type
        final Map<MenuFeature.FeatureType, List<MenuFeature>> grouped = collectAndGroupFeatures();

        // step 2: resolve theme colors/fonts for consistent theming
        theme = ThemeContext.resolve( this );

        // step 3: build the action-command-to-feature lookup map
        for ( final List<MenuFeature> features : grouped.values() )
            {
            for ( final MenuFeature f : features )
                {
                allFeaturesMap.put( f.getActionCommand(), f );
                }
            }

        // step 4: load favorites from preferences
        loadFavorites();

        // prune stale favorites (features removed from the menu)
        if ( favoriteActionCommands.retainAll( allFeaturesMap.keySet() ) )
            {
            // retainAll returns true only when at least one stale command was dropped, so the
            // preferences are rewritten only when the set actually changed.
            saveFavorites();
            }

        // step 5: load star icons
        final int starSize = ScaleUtil.deriveSize( 14 );
        final Color starOffColor = LAFTheme.blendColor( theme.textFg, theme.panelBg, 0.80, 0.20 );
        starOffIcon = ImageUtil.loadNSVGIcon( "/com/rentazo/fa/resources/images/SVG/gsinglestar.svg", starSize, starOffColor, true );
        // gold star color, blended toward the text color depending on background luminosity
        Color yellowStartColor = new Color( 0xE6, 0xD2, 0x00 );
        // The luminosity of the panel background picks how far the gold star colour is pulled
        // toward the text colour: weights 0.20/0.80 for mid-range backgrounds (65..199), and
        // 0.30/0.70 for very dark or very light ones.
        final int lum = ImageUtil.getLuminosity( theme.panelBg );
        if ( lum > 64 && lum < 200 )
            {
            yellowStartColor = LAFTheme.blendColor( yellowStartColor, theme.textFg, 0.20, 0.80 );
            }
        else
            {
            yellowStartColor = LAFTheme.blendColor( yellowStartColor, theme.textFg, 0.30, 0.70 );
            }
        starOnIcon = ImageUtil.loadNSVGIcon( "/com/rentazo/fa/resources/images/SVG/gyellowstar.svg", starSize, yellowStartColor, true );

        // step 6: build the search field (used in the title panel)
        final JTextField searchField = new JTextField();

        // step 7: build the title panel with title label + search field
        final JPanel titlePanel = buildTitlePanel( searchField );

        // step 8: build the favorites panel
        favoritesPanel = buildFavoritesPanel();

        // step 9: build category cards and distribute into columns
        final List<CategoryCardPanel> mainCards = new ArrayList<>();
        final List<CategoryCardPanel> bottomCards = new ArrayList<>();

        // Star icons must already exist here. Each row's star label and the favorites tiles read
        // starOnIcon and starOffIcon when they are built, and the favorites tiles size their star
        // from starOnIcon.
        buildCategoryCards( grouped, mainCards, bottomCards );

        // step 10: lay out cards in a two-column masonry layout with equalized column heights
        final JPanel cardsPanel = buildMasonryLayout( mainCards, bottomCards );

        // step 11: wire up the search field to filter all cards
        wireSearchFilter( searchField, cardsPanel );

        // step 12: assemble header (title panel + favorites panel) and the dialog
        final JPanel headerPanel = new JPanel();
        headerPanel.setLayout( new BoxLayout( headerPanel, BoxLayout.Y_AXIS ) );
        headerPanel.setBackground( theme.panelBg );
        titlePanel.setAlignmentX( Component.LEFT_ALIGNMENT );
        // Caps the maximum height at the preferred height so the vertical BoxLayout does not
        // stretch the title row when the header gets extra space.
        titlePanel.setMaximumSize( new Dimension( Integer.MAX_VALUE, titlePanel.getPreferredSize().height ) );
        favoritesPanel.setAlignmentX( Component.LEFT_ALIGNMENT );
        favoritesPanel.setMaximumSize( new Dimension( Integer.MAX_VALUE, favoritesPanel.getPreferredSize().height ) );
        headerPanel.add( titlePanel );
        // when favorites exist, the gap strut is visible and separates header from favorites
        favoritesGapStrut = Box.createVerticalStrut( CARD_GAP );
        // The gap above the favorites card is shown only while at least one favorite exists, so an
        // empty favorites section leaves no blank band.
        favoritesGapStrut.setVisible( !favoriteActionCommands.isEmpty() );
        headerPanel.add( favoritesGapStrut );
        headerPanel.add( favoritesPanel );

        // The header goes into the scroll pane's column header, which keeps the title, search
        // field and favorites fixed while the cards scroll.
        assembleDialog( cardsPanel, headerPanel, parent );
        }

    // endregion

    // region Theme

    /**
     * Encapsulates theme-related settings and resolved colors so they are read
     * once during initialization rather than repeated across multiple methods.
     */
    private static class ThemeContext
        {
        final Color panelBg;
        final Color textFg;
        final Color borderClr;
        final Color cardBg;
        final Color headerBg;
        final Color hoverBg;
        final Font baseFont;
        final Font headerFont;
        final Font titleFont;
        final Font plainFont;
        final Font descFont;
        final Font tagFont;
        final boolean showIcons;

        private ThemeContext( final Color panelBg, final Color textFg, final Color borderClr, final Color cardBg,
                              final Color headerBg, final Color hoverBg, final Font baseFont, final Font headerFont,
                              final Font titleFont, final Font plainFont, final Font descFont, final Font tagFont,
                              final boolean showIcons )
            {
            this.panelBg = panelBg;
            this.textFg = textFg;
            this.borderClr = borderClr;
            this.cardBg = cardBg;
            this.headerBg = headerBg;
            this.hoverBg = hoverBg;
            this.baseFont = baseFont;
            this.headerFont = headerFont;
            this.titleFont = titleFont;
            this.plainFont = plainFont;
            this.descFont = descFont;
            this.tagFont = tagFont;
            this.showIcons = showIcons;
            }

        /**
         * Resolves all theme colors, fonts, and the icon display setting
         * into a single immutable context object.
         *
         * @param dialog the dialog to use as a fallback source for colors/fonts
         * @return a fully populated theme context
         */
        static ThemeContext resolve( final JDialog dialog )
            {
            Color panelBg = LAFSettings.getPanelBgColor();
            Color textFg = LAFSettings.getLabelFgColor();
            // Window border colour pulled toward the panel background with weights 0.75 and 0.25.
            Color borderClr = LAFTheme.blendColor( LAFSettings.getWindowBorderColor(), panelBg, 0.75, 0.25 );
            Font baseFont = LAFSettings.getThemeFont();
            if ( panelBg == null )
                {
                panelBg = dialog.getBackground();
                }

            if ( textFg == null )
                {
                textFg = dialog.getForeground();
                }

            if ( borderClr == null )
                {
                // Fallback neutral grey used when the theme supplies no border colour.
                borderClr = new Color( 180, 180, 180 );
                }

            if ( baseFont == null )
                {
                baseFont = dialog.getFont();
                }

            // derive the card background by adding a subtle contrast offset
            final Color cardBg = resolveBlendedBackground( panelBg, 0.95, 0.05 );

            // stronger contrast offset to make the card header visually distinct
            final Color headerBg = resolveBlendedBackground( panelBg, 0.90, 0.10 );

            // hover background - from the theme or derived as a brightness shift
            Color hoverBg = LAFSettings.getRolloverColor();
            // With no rollover colour in the theme, the hover colour is the card background lifted
            // by 6% of the channel range: about +15 on each of red, green and blue (255 * 0.06 =
            // 15.3, truncated).
            if ( hoverBg == null )
                {
                hoverBg = adjustBrightness( cardBg, 0.06 );
                }

            // pre-derive all fonts from the LAF theme font
            final float baseSize = baseFont.getSize2D();
            // Font sizes are offsets from the theme size. With a 12 pt base, the header is 14, the
            // title 16, plain text 12, descriptions 11 and tags 10.
            final Font headerFont = baseFont.deriveFont( Font.BOLD, baseSize + 2f );
            final Font titleFont = baseFont.deriveFont( Font.BOLD, baseSize + 4f );
            final Font plainFont = baseFont.deriveFont( Font.PLAIN, baseSize );
            final Font descFont = baseFont.deriveFont( Font.PLAIN, baseSize - 1f );
            final Font tagFont = baseFont.deriveFont( Font.PLAIN, baseSize - 2f );

            // launcher tool styles 0 and 2 display icons
            final int displayType = LAFSettings.getLauncherToolStyle();
            // Only launcher tool styles 0 and 2 show icons. Any other value gives text-only rows,
            // and createFeatureIcon then returns null.
            final boolean showIcons = ( displayType == 0 ||
                                        displayType == 2 );

            return new ThemeContext( panelBg, textFg, borderClr, cardBg, headerBg, hoverBg,
                                     baseFont, headerFont, titleFont, plainFont, descFont, tagFont, showIcons );
            }
        }

    /** Resolves a subtle contrast-tinted variant of the panel background. */
    private static Color resolveBlendedBackground( final Color panelBg,
                                                   final double baseRatio,
                                                   final double contrastRatio )
        {
        final int lum = ImageUtil.getLuminosity( panelBg );
        // Backgrounds darker than luminosity 92 are tinted toward white and lighter ones toward
        // black, so the card stays distinguishable from the panel on both dark and light themes.
        final Color contrastColor = ( lum < 92 ) ? Color.white : Color.black;
        return LAFTheme.blendColor( panelBg, contrastColor, baseRatio, contrastRatio );
        }

    // endregion

    // region Feature collection and grouping

    /**
     * Collects all features from all types via the shared
     * {@link FeatureFavoritesSupport} source, groups them by
     * {@link MenuFeature.FeatureType}, and sorts alphabetically within each group.
     *
     * @return ordered map of feature type to sorted features, with empty types removed
     */
    private Map<MenuFeature.FeatureType, List<MenuFeature>> collectAndGroupFeatures()
        {
        final List<MenuFeature> allFeatures = FeatureFavoritesSupport.collectAllFeatures();

        final Map<MenuFeature.FeatureType, List<MenuFeature>> grouped = new LinkedHashMap<>();

        // Every type in COLUMN_ORDER is pre-seeded in enum order. That order is the tie-breaker
        // when main cards with equal counts are later sorted by size, because List.sort is stable.
        for ( final MenuFeature.FeatureType type : COLUMN_ORDER )
            {
            grouped.put( type, new ArrayList<MenuFeature>() );
            }

        // group features by their FeatureType
        for ( final MenuFeature f : allFeatures )
            {
            MenuFeature.FeatureType type = f.getType();
            // Features with no type are filed under EXTRA_FEATURES.
            if ( type == null )
                {
                type = MenuFeature.FeatureType.EXTRA_FEATURES;
                }
            final List<MenuFeature> list = grouped.get( type );
            // A type with no list in the map also falls back to EXTRA_FEATURES.
            if ( list == null )
                {
                grouped.get( MenuFeature.FeatureType.EXTRA_FEATURES ).add( f );
                }
            else
                {
                list.add( f );
                }
            }

        // drop empty groups, then sort alphabetically by long name within each group
        grouped.entrySet().removeIf( e -> e.getValue().isEmpty() );

        for ( final List<MenuFeature> features : grouped.values() )
            {
            features.sort( ( a, b ) ->
                             {
                             // A null long name sorts as an empty string, which places it before
                             // every named feature.
                             final String nameA = ( a.getLongName() != null ) ? a.getLongName() : "";
                             final String nameB = ( b.getLongName() != null ) ? b.getLongName() : "";
                             return nameA.compareToIgnoreCase( nameB );
                             } );
            }

        return grouped;
        }

    // endregion

    // region Title panel builder

    /**
     * Builds the title panel containing a title label on the left and a
     * MacOS-style search field on the right. A search icon and clear button
     * are overlaid inside the search field.
     *
     * @param searchField the search field to configure and embed; must be
     *                    created before calling this method so that
     *                    {@link #wireSearchFilter} can receive a reference
     *                    to the same field for filtering
     * @return the configured title panel
     */
    private JPanel buildTitlePanel( final JTextField searchField )
        {
        final JPanel titlePanel = new JPanel( new BorderLayout() );
        titlePanel.setBackground( theme.panelBg );
        // Half a card gap above and below, so the title and search row together take one CARD_GAP
        // of vertical space.
        titlePanel.setBorder( new EmptyBorder( CARD_GAP / 2, 0, CARD_GAP / 2, 0 ) );

        // title label
        final JLabel titleLabel = new JLabel( "Open New Window" );
        titleLabel.setFont( theme.titleFont );
        titleLabel.setForeground( theme.textFg );
        titlePanel.add( titleLabel, BorderLayout.WEST );

        // search field
        searchField.setFont( theme.plainFont );
        // A client property some look-and-feels read for hint text. Under a look-and-feel that
        // ignores it, the field shows nothing when empty.
        searchField.putClientProperty( "JTextField.placeholderText", "Search features..." );
        searchField.setToolTipText( "Type to filter features by keyword" );

        final JPanel searchPanel = new JPanel( new BorderLayout( ScaleUtil.deriveSize( 6 ), 0 ) );
        searchPanel.setOpaque( false );
        // The search box is exactly one card wide, so it lines up with the right column of cards
        // below.
        searchPanel.setPreferredSize( new Dimension( CATEGORY_CARD_WIDTH, searchField.getPreferredSize().height ) );

        // The icon size follows the theme font: a 12 pt base font gives a 16 px icon when
        // deriveSize(4) is 4.
        final int searchIconSize = (int) ( theme.baseFont.getSize2D() + ScaleUtil.deriveSize( 4 ) );
        final Icon lookupIcon = ImageUtil.loadNSVGIcon( "/com/rentazo/fa/resources/images/SVG/glookup.svg",
                                                        searchIconSize, theme.textFg, true );
        final Icon clearIcon = ImageUtil.loadNSVGIcon( "/com/rentazo/fa/resources/images/SVG/textclear.svg",
                                                       searchIconSize, theme.textFg, true );

        final JLabel searchIcon = new JLabel( lookupIcon );
        searchClearLabel = new JLabel( clearIcon );
        searchClearLabel.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
        searchClearLabel.setToolTipText( "Clear search" );
        searchClearLabel.setVisible( true );
        // Padding around the clear icon enlarges its clickable area without making the glyph
        // bigger.
        final int clearHitPad = ScaleUtil.deriveSize( 6 );
        searchClearLabel.setBorder( new EmptyBorder( clearHitPad, clearHitPad, clearHitPad, clearHitPad ) );
        searchClearLabel.addMouseListener( new MouseAdapter()
        {
        public void mousePressed( final MouseEvent e )
            {
            if ( SwingUtilities.isLeftMouseButton( e ) )
                {
                // Clearing the text fires a document removal event, which runs the search filter
                // with empty text and restores every card.
                searchField.setText( "" );
                searchField.requestFocusInWindow();
                }
            }
        } );

        // The slot is the icon plus 6, and never less than 16. A 16 px icon gives a 22 px slot.
        final int lookupSlotWidth = Math.max( ScaleUtil.deriveSize( 16 ),
                                              searchIconSize + ScaleUtil.deriveSize( 6 ) );
        final int clearSlotWidth = Math.max( ScaleUtil.deriveSize( 16 ),
                                             searchIconSize + ScaleUtil.deriveSize( 6 ) );

        Insets margin = searchField.getMargin();
        if ( margin == null )
            {
            margin = new Insets( 0, 0, 0, 0 );
            }
        // The slot widths are added to the field's margins so typed text starts after the lookup
        // icon and stops before the clear button that are overlaid on top of it.
        searchField.setMargin( new Insets( margin.top,
                                           margin.left + lookupSlotWidth,
                                           margin.bottom,
                                           margin.right + clearSlotWidth ) );

        // OverlayLayout stacks all three children over the same area. Children added earlier sit
        // above later ones, which is why the two icon overlays are added before the field.
        final JPanel overlayPanel = new JPanel();
        overlayPanel.setOpaque( false );
        overlayPanel.setLayout( new OverlayLayout( overlayPanel ) );

        final JPanel clearOverlay = new JPanel( new BorderLayout() );
        clearOverlay.setOpaque( false );
        clearOverlay.setBorder( new EmptyBorder( 0, 0, 0, ScaleUtil.deriveSize( 4 ) ) );
        clearOverlay.add( searchClearLabel, BorderLayout.EAST );
        // All three overlay children share the same X and Y alignment, so OverlayLayout places
        // them over the same rectangle.
        clearOverlay.setAlignmentX( LEFT_ALIGNMENT );
        clearOverlay.setAlignmentY( 0.5f );

        final JPanel lookupOverlay = new JPanel( new BorderLayout() );
        lookupOverlay.setOpaque( false );
        lookupOverlay.setBorder( new EmptyBorder( 0, ScaleUtil.deriveSize( 4 ), 0, 0 ) );
        lookupOverlay.add( searchIcon, BorderLayout.WEST );
        lookupOverlay.setAlignmentX( LEFT_ALIGNMENT );
        lookupOverlay.setAlignmentY( 0.5f );

        searchField.setAlignmentX( LEFT_ALIGNMENT );
        searchField.setAlignmentY( 0.5f );

        overlayPanel.add( clearOverlay );
        overlayPanel.add( lookupOverlay );
        overlayPanel.add( searchField );

        searchPanel.add( overlayPanel, BorderLayout.CENTER );
        titlePanel.add( searchPanel, BorderLayout.EAST );

        return titlePanel;
        }

    /**
     * Populates {@link #categoryCards} from the grouped feature map.
     *
     * @param grouped     the feature type to features mapping
     * @param mainCards   output list that receives the regular category cards
     * @param bottomCards output list that receives SPECIAL and EXTRA_FEATURES cards
     */
    private void buildCategoryCards( final Map<MenuFeature.FeatureType, List<MenuFeature>> grouped,
                                     final List<CategoryCardPanel> mainCards,
                                     final List<CategoryCardPanel> bottomCards )
        {
        // split entries into regular cards and bottom-spanning cards
        final List<Map.Entry<MenuFeature.FeatureType, List<MenuFeature>>> mainEntries = new ArrayList<>();
        final List<Map.Entry<MenuFeature.FeatureType, List<MenuFeature>>> bottomEntries = new ArrayList<>();

        for ( final Map.Entry<MenuFeature.FeatureType, List<MenuFeature>> entry : grouped.entrySet() )
            {
            final MenuFeature.FeatureType type = entry.getKey();
            // SPECIAL and EXTRA_FEATURES never join the masonry best-fit. They are held back to
            // fill the bottom of the columns.
            if ( type == MenuFeature.FeatureType.SPECIAL || type == MenuFeature.FeatureType.EXTRA_FEATURES )
                {
                bottomEntries.add( entry );
                }
            else
                {
                mainEntries.add( entry );
                }
            }

        // sort main entries largest to smallest so the shorter column receives
        // smaller cards, producing a best-fit two-column layout
        mainEntries.sort( ( a, b ) -> Integer.compare( b.getValue().size(), a.getValue().size() ) );

        // sort bottom entries to always place SPECIAL cards first (left)
        bottomEntries.sort( ( a, b ) ->
                            {
                            // SPECIAL always sorts first, so it lands in the left column when both
                            // bottom cards exist. Each type appears at most once, so two SPECIAL
                            // entries are never compared.
                            if ( a.getKey() == MenuFeature.FeatureType.SPECIAL )
                                {
                                return -1;
                                }
                            if ( b.getKey() == MenuFeature.FeatureType.SPECIAL )
                                {
                                return 1;
                                }
                            return 0;
                            } );

        // create regular category cards sorted largest to smallest
        for ( final Map.Entry<MenuFeature.FeatureType, List<MenuFeature>> entry : mainEntries )
            {
            // Empty groups were already removed while grouping. This check keeps a card from being
            // built with no rows.
            if ( entry.getValue().isEmpty() )
                {
                continue;
                }
            final CategoryCardPanel card = new CategoryCardPanel( entry.getKey(), entry.getValue() );
            categoryCards.add( card );
            mainCards.add( card );
            }

        // create bottom-spanning cards
        for ( final Map.Entry<MenuFeature.FeatureType, List<MenuFeature>> entry : bottomEntries )
            {
            if ( entry.getValue().isEmpty() )
                {
                continue;
                }
            final CategoryCardPanel card = new CategoryCardPanel( entry.getKey(), entry.getValue() );
            categoryCards.add( card );
            bottomCards.add( card );
            }
        }

    /**
     * Arranges categories into a two-column masonry layout. Regular categories are
     * distributed top-down using the standard best-fit algorithm (place in the
     * shorter column). SPECIAL and EXTRA FEATURES cards are placed at the bottom
     * and individually sized to equalize column heights.
     *
     * @param mainCards   categories placed in the main masonry area
     * @param bottomCards SPECIAL and EXTRA FEATURES cards placed at the bottom
     * @return the assembled two-column populated panel
     */
    private JPanel buildMasonryLayout( final List<CategoryCardPanel> mainCards,
                                       final List<CategoryCardPanel> bottomCards )
        {
        int leftHeight = 0;
        int rightHeight = 0;

        // lay out regular categories using classic top-down best-fit: each card
        // goes into whichever column has the shortest current height
        final JPanel leftColumn = new JPanel();
        leftColumn.setLayout( new BoxLayout( leftColumn, BoxLayout.Y_AXIS ) );
        leftColumn.setOpaque( false );
        leftColumn.setAlignmentY( Component.TOP_ALIGNMENT );

        final JPanel rightColumn = new JPanel();
        rightColumn.setLayout( new BoxLayout( rightColumn, BoxLayout.Y_AXIS ) );
        rightColumn.setOpaque( false );
        rightColumn.setAlignmentY( Component.TOP_ALIGNMENT );

        boolean leftHasCards = false;
        boolean rightHasCards = false;

        for ( final CategoryCardPanel card : mainCards )
            {
            // Cards are measured by their preset preferred height before any layout pass. This is
            // why each CategoryCardPanel sets its preferred size in its constructor.
            final int cardH = (int) card.getPreferredSize().getHeight();
            // Ties go left, so the first (largest) card always starts the left column. With card
            // heights of 300, 200 and 150, the 300 card goes left, the 200 card goes right (300 >
            // 0), and the 150 card also goes right (300 > 200), giving a right height of 200 + 12
            // + 150 = 362 with a 12 px gap.
            if ( leftHeight <= rightHeight )
                {
                if ( leftHasCards )
                    {
                    leftColumn.add( Box.createVerticalStrut( CARD_GAP ) );
                    }
                leftColumn.add( card );
                // The running height includes the strut gap only between cards, never above the
                // first card, matching the struts actually added.
                leftHeight += ( leftHasCards ? CARD_GAP : 0 ) + cardH;
                leftHasCards = true;
                }
            else
                {
                if ( rightHasCards )
                    {
                    rightColumn.add( Box.createVerticalStrut( CARD_GAP ) );
                    }
                rightColumn.add( card );
                rightHeight += ( rightHasCards ? CARD_GAP : 0 ) + cardH;
                rightHasCards = true;
                }
            }

        // equalize column heights by sizing SPECIAL and EXTRA FEATURES cards
        equalizeWithBottomCards( leftColumn, rightColumn, leftHeight, rightHeight,
                                 leftHasCards, rightHasCards, bottomCards );

        final JPanel cardsPanel = new JPanel();
        cardsPanel.setLayout( new BoxLayout( cardsPanel, BoxLayout.X_AXIS ) );
        cardsPanel.setBackground( theme.panelBg );
        // Gap between the fixed header and the first row of cards.
        cardsPanel.setBorder( new EmptyBorder( CARD_GAP, 0, 0, 0 ) );

        cardsPanel.add( leftColumn );
        // Horizontal gap between the two columns, the same size as the vertical gap between cards.
        cardsPanel.add( Box.createHorizontalStrut( CARD_GAP ) );
        cardsPanel.add( rightColumn );
        return cardsPanel;
        }

    /**
     * Places SPECIAL and EXTRA FEATURES cards at the bottom of each column and
     * equalizes column heights according to the deterministic rules:
     * <ul>
     *   <li>Both: left=SPECIAL, right=EXTRA; the card in the shorter column grows to close the gap.</li>
     *   <li>Only one: placed in the shorter column (left on a tie) and grown to fill the gap.</li>
     *   <li>No bottom cards: the last card in the shorter column is stretched downward
     *       to fill the height difference.</li>
     * </ul>
     *
     * @param leftColumn   the left column panel accumulated from regular categories
     * @param rightColumn  the right column panel accumulated from regular categories
     * @param leftHeight   total height of regular cards placed in the left column
     * @param rightHeight  total height of regular cards placed in the right column
     * @param leftHasCards whether the left column has any regular cards
     * @param rightHasCards whether the right column has any regular cards
     * @param bottomCards  the pre-created bottom-spanning cards
     */
    private static void equalizeWithBottomCards( final JPanel leftColumn,
                                                 final JPanel rightColumn,
                                                 final int leftHeight,
                                                 final int rightHeight,
                                                 final boolean leftHasCards,
                                                 final boolean rightHasCards,
                                                 final List<CategoryCardPanel> bottomCards )
        {
        // With no SPECIAL or EXTRA_FEATURES cards, the columns are evened out by stretching the
        // last regular card in the shorter column instead.
        if ( bottomCards.isEmpty() )
            {
            stretchLastCard( leftColumn, rightColumn, leftHeight, rightHeight,
                             leftHasCards, rightHasCards );
            return;
            }

        // measure the natural heights, then inflate the bottom card in the
        // shorter column to absorb the column height gap
        final int bottomLeftH = (int) bottomCards.get( 0 ).getPreferredSize().getHeight();
        // Only the first two bottom cards are used. At most two exist, one for SPECIAL and one for
        // EXTRA_FEATURES, and the earlier sort puts SPECIAL first.
        final int bottomRightH = ( bottomCards.size() >= 2 )
                ? (int) bottomCards.get( 1 ).getPreferredSize().getHeight()
                : 0;

        if ( bottomCards.size() >= 2 )
            {
            equalizeTwoBottomCards( leftColumn, rightColumn, leftHeight, rightHeight,
                                    bottomLeftH, bottomRightH, bottomCards );
            }
        else
            {
            equalizeOneBottomCard( leftColumn, rightColumn, leftHeight, rightHeight,
                                   bottomLeftH, bottomCards.get( 0 ) );
            }
        }

    /**
     * Places and stretches two bottom-spanning cards (SPECIAL + EXTRA
     * FEATURES). Grows the card in the shorter column so both column totals match.
     *
     * @param leftColumn   the left column panel
     * @param rightColumn  the right column panel
     * @param leftHeight   total height of regular cards in the left column
     * @param rightHeight  total height of regular cards in the right column
     * @param bottomLeftH  natural preferred height of the left bottom card
     * @param bottomRightH natural preferred height of the right bottom card
     * @param bottomCards  the bottom cards (left=SPECIAL, right=EXTRA)
     */
    private static void equalizeTwoBottomCards( final JPanel leftColumn,
                                                final JPanel rightColumn,
                                                final int leftHeight,
                                                final int rightHeight,
                                                final int bottomLeftH,
                                                final int bottomRightH,
                                                final List<CategoryCardPanel> bottomCards )
        {
        // Each bottom card is always preceded by a CARD_GAP strut, even in a column with no
        // regular cards, so the gap is counted on both sides. With a left height of 300, a right
        // height of 362, bottom heights of 100 and 80 and a 12 px gap, the totals are 412 and 454.
        final int totalLeft = leftHeight + CARD_GAP + bottomLeftH;
        final int totalRight = rightHeight + CARD_GAP + bottomRightH;

        // Only the card in the shorter column grows, by exactly the difference. In the example
        // above the left bottom card becomes 100 + 42 = 142, and both columns then end at 454.
        // Neither card is ever shrunk.
        if ( totalLeft < totalRight )
            {
            // grow the left bottom card to close the gap
            final int newH = bottomLeftH + ( totalRight - totalLeft );
            final Dimension d = bottomCards.get( 0 ).getPreferredSize();
            bottomCards.get( 0 ).setPreferredSize( new Dimension( d.width, newH ) );
            }
        else if ( totalRight < totalLeft )
            {
            // grow the right bottom card to close the gap
            final int newH = bottomRightH + ( totalLeft - totalRight );
            final Dimension d = bottomCards.get( 1 ).getPreferredSize();
            bottomCards.get( 1 ).setPreferredSize( new Dimension( d.width, newH ) );
            }

        // place each card in its respective column (strut + card)
        leftColumn.add( Box.createVerticalStrut( CARD_GAP ) );
        leftColumn.add( bottomCards.get( 0 ) );
        rightColumn.add( Box.createVerticalStrut( CARD_GAP ) );
        rightColumn.add( bottomCards.get( 1 ) );
        }

    /**
     * Places the single available bottom-spanning card into the shorter column
     * and inflates it to fill any height difference.
     *
     * @param leftColumn  the left column panel
     * @param rightColumn the right column panel
     * @param leftHeight  total height of regular cards in the left column
     * @param rightHeight total height of regular cards in the right column
     * @param bottomH     natural preferred height of the single bottom card
     * @param bottomCard  the one available bottom-spanning card
     */
    private static void equalizeOneBottomCard( final JPanel leftColumn,
                                               final JPanel rightColumn,
                                               final int leftHeight,
                                               final int rightHeight,
                                               final int bottomH,
                                               final CategoryCardPanel bottomCard )
        {
        // place on the shorter side so it fills the area beneath the large cards
        final boolean placeLeft = ( leftHeight <= rightHeight );
        // The single bottom card goes under the shorter column, or the left one on a tie.
        if ( placeLeft )
            {
            // The height that would make both columns end together: shorter + gap + card = taller.
            // With heights of 300 and 362 and a 12 px gap, the needed height is 50.
            final int neededH = rightHeight - leftHeight - CARD_GAP;
            // The card never drops below its natural height. When the needed height is smaller
            // (for example 50 against a natural 100), the card keeps 100 and the columns end at
            // different heights.
            final int finalH = ( neededH > bottomH ) ? neededH : bottomH;
            bottomCard.setPreferredSize( new Dimension( bottomCard.getPreferredSize().width, finalH ) );
            leftColumn.add( Box.createVerticalStrut( CARD_GAP ) );
            leftColumn.add( bottomCard );
            }
        else
            {
            final int neededH = leftHeight - rightHeight - CARD_GAP;
            final int finalH = ( neededH > bottomH ) ? neededH : bottomH;
            bottomCard.setPreferredSize( new Dimension( bottomCard.getPreferredSize().width, finalH ) );
            rightColumn.add( Box.createVerticalStrut( CARD_GAP ) );
            rightColumn.add( bottomCard );
            }
        }

    /**
     * When there are no bottom-spanning cards, expands the last card in the
     * shorter column to fill the height difference so both columns end at
     * the same visual bottom edge.
     *
     * @param leftColumn    the left column panel
     * @param rightColumn   the right column panel
     * @param leftHeight    total height of regular cards in the left column
     * @param rightHeight   total height of regular cards in the right column
     * @param leftHasCards  whether the left column has any cards
     * @param rightHasCards whether the right column has any cards
     */
    private static void stretchLastCard( final JPanel leftColumn,
                                         final JPanel rightColumn,
                                         final int leftHeight,
                                         final int rightHeight,
                                         final boolean leftHasCards,
                                         final boolean rightHasCards )
        {
        // A column with no regular card has nothing to stretch. Equal heights also leave both
        // columns untouched.
        if ( leftHeight < rightHeight && leftHasCards )
            {
            final Component last = leftColumn.getComponent( leftColumn.getComponentCount() - 1 );
            // The last child is normally the card itself, because struts are only added before a
            // card.
            if ( last instanceof CategoryCardPanel )
                {
                final Dimension d = last.getPreferredSize();
                last.setPreferredSize( new Dimension( d.width, d.height + ( rightHeight - leftHeight ) ) );
                }
            }
        else if ( rightHeight < leftHeight && rightHasCards )
            {
            final Component last = rightColumn.getComponent( rightColumn.getComponentCount() - 1 );
            if ( last instanceof CategoryCardPanel )
                {
                final Dimension d = last.getPreferredSize();
                last.setPreferredSize( new Dimension( d.width, d.height + ( leftHeight - rightHeight ) ) );
                }
            }
        // when heights are equal or the shorter column has no card, nothing to expand
        }

    /**
     * Wires up document change listeners on the search field so that
     * every keystroke filters all category cards and their rows.
     *
     * @param searchField the search field to observe
     * @param cardsPanel  the scrollable container holding all category cards;
     *                    {@code revalidate()} and {@code repaint()} are called
     *                    after each filter update
     */
    private void wireSearchFilter( final JTextField searchField, final JPanel cardsPanel )
        {
        searchField.getDocument().addDocumentListener( new DocumentListener()
        {
        public void insertUpdate( final DocumentEvent e )
            {
            applyFilter();
            }

        public void removeUpdate( final DocumentEvent e )
            {
            applyFilter();
            }

        public void changedUpdate( final DocumentEvent e )
            {
            applyFilter();
            }

        private void applyFilter()
            {
            // Leading and trailing spaces are trimmed, so a search made only of spaces counts as
            // empty and shows everything.
            final String text = searchField.getText().trim();
            for ( final CategoryCardPanel card : categoryCards )
                {
                card.filterBySearch( text );
                }
            // Card preferred sizes change during filtering, so the whole cards panel is
            // revalidated, not just the individual cards.
            cardsPanel.revalidate();
            cardsPanel.repaint();
            }
        } );
        }

    // endregion

    // region Dialog assembly

    /**
     * Assembles the final dialog by wrapping the layout in a scroll pane and
     * placing it inside the {@link BorderLayout#CENTER} of a content panel.
     *
     * @param cardsPanel  the categories layout panel
     * @param headerPanel the header panel (title + favorites)
     * @param parent      the parent component for centering
     */
    private void assembleDialog( final JPanel cardsPanel, final JPanel headerPanel, final Container parent )
        {
        final JScrollPane scrollPane = new JScrollPane( cardsPanel );
        // No scroll pane border, so the cards meet the dialog padding directly.
        scrollPane.setBorder( null );
        scrollPane.getViewport().setBackground( theme.panelBg );
        scrollPane.setColumnHeaderView( headerPanel );

        // show scroll bars only as needed
        scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        scrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );

        final JPanel contentPanel = new JPanel( new BorderLayout() );
        contentPanel.setBackground( theme.panelBg );
        contentPanel.setBorder( new EmptyBorder( DIALOG_PADDING_TOP, DIALOG_PADDING,
                                                  DIALOG_PADDING, DIALOG_PADDING ) );
        contentPanel.add( scrollPane, BorderLayout.CENTER );

        setContentPane( contentPanel );

        // Pack first so the dialog takes its natural size, then clamp that size to the screen.
        pack();

        // constrain the dialog size to 90% of the screen width and 85% of the
        // screen height, while letting the content dictate the size up to that limit
        final Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice().getDefaultConfiguration().getBounds();
        // With a 1920 x 1080 default screen, the limits are 1728 x 918. Only the dimension that is
        // too large shrinks, and scroll bars take over from there.
        final int maxWidth = (int) ( screenBounds.width * 0.90 );
        final int maxHeight = (int) ( screenBounds.height * 0.85 );
        // Sizes are measured against the default screen device, not the screen the parent window
        // is on.
        if ( getWidth() > maxWidth || getHeight() > maxHeight )
            {
            setSize( Math.min( getWidth(), maxWidth ), Math.min( getHeight(), maxHeight ) );
            }

        // Positioned after the final size is known, so centring uses the clamped size.
        setLocationRelativeTo( parent );
        }

    // endregion

    // region Launch and lifecycle

    /**
     * Launches a feature's panel window and disposes this dialog.
     *
     * @param feature the selected feature
     */
    private void launchFeature( final MenuFeature feature )
        {
        // The popup is closed and the dialog disposed before the action runs, so neither one is
        // still open when the feature window is opened.
        hideDescriptionPopup();
        dispose();
        MainMenuPopup.setWasOpen( false );
        // dispatch as a plain action event carrying the feature's action command
        final ActionEvent event = new ActionEvent( this, ActionEvent.ACTION_PERFORMED, feature.getActionCommand() );
        // The dialog itself is the event source, and only the action command identifies the
        // feature to open.
        openWindowActionListener.actionPerformed( event );
        }

    @Override
    public void dispose()
        {
        // Every way of closing the dialog also closes the popup, because the popup is a separate
        // owned window.
        hideDescriptionPopup();
        super.dispose();
        }

    // endregion

    // region Description popup

    /**
     * Shows a lightweight popup to the right of the given row with the
     * full description and tag list so the user can read more before
     * committing to launching the feature.
     *
     * @param row     the feature row panel being hovered
     * @param feature the feature whose description to display
     */
    private void showDescriptionPopup( final Component row, final MenuFeature feature )
        {
        hideDescriptionPopup();

        // getLocationOnScreen throws when a component is not showing, so a hover that arrives as
        // the row is removed or hidden shows nothing.
        if ( !row.isShowing() )
            {
            return;
            }

        final String desc = feature.getCompleteDescription();
        final int popupInset = ScaleUtil.deriveSize( 8 );

        // build the content panel
        final RoundedPanel p = new RoundedPanel( theme.panelBg, null, FEATURE_ROW_CORNER_RADIUS );
        p.setLayout( new BorderLayout() );
        p.setBorder( new EmptyBorder( ScaleUtil.deriveSize( 10 ), ScaleUtil.deriveSize( 14 ),
                                      ScaleUtil.deriveSize( 10 ), ScaleUtil.deriveSize( 14 ) ) );

        // description
        final JLabel descLabel = new JLabel( "<html><body style='width:"
                    + ScaleUtil.deriveSize( 280 ) + "px'>" + desc + "</body></html>" );
        // The HTML body width fixes the text width, so long descriptions wrap instead of making
        // the popup wider.
        descLabel.setFont( theme.descFont );
        descLabel.setForeground( theme.textFg );
        p.add( descLabel, BorderLayout.CENTER );

        // tags - add as a grid layout at the bottom
        final String tagsStr = feature.getTags();
        if ( tagsStr != null && !tagsStr.trim().isEmpty() )
            {
            final String[] allTags = tagsStr.split( "," );
            // At most six tags are shown, three per row. Four tags give ceil(4 / 3) = 2 rows.
            final int tagCount = Math.min( allTags.length, 6 );
            final int cols = 3;
            final int rows = (int) Math.ceil( (double) tagCount / cols );
            final int lum = ImageUtil.getLuminosity( theme.panelBg );
            final Color tagBg;
            // Tag chips are lightened on dark backgrounds (luminosity below 128) and darkened on
            // light ones.
            if ( lum < 128 )
                {
                tagBg = LAFTheme.blendColor( theme.panelBg, Color.WHITE, 0.85, 0.15 );
                }
            else
                {
                tagBg = LAFTheme.blendColor( theme.panelBg, Color.BLACK, 0.88, 0.12 );
                }

            // GridLayout makes every chip the same size, so tags line up in columns.
            final JPanel tagsPanel = new JPanel( new GridLayout( rows, cols,
                                                                 ScaleUtil.deriveSize( 4 ),
                                                                 ScaleUtil.deriveSize( 4 ) ) );
            tagsPanel.setOpaque( false );
            tagsPanel.setBorder( new EmptyBorder( ScaleUtil.deriveSize( 8 ), 0, 0, 0 ) );
            for ( int i = 0; i < tagCount; i++ )
                {
                final String tag = allTags[ i ].trim();
                // Blank entries such as those left by ",," or a trailing comma produce no chip.
                if ( !tag.isEmpty() )
                    {
                    final RoundedLabel tagLabel = new RoundedLabel( tag, tagBg, FEATURE_ROW_CORNER_RADIUS );
                    tagLabel.setFont( theme.tagFont );
                    tagLabel.setForeground( theme.textFg );
                    tagLabel.setBorder( new EmptyBorder( ScaleUtil.deriveSize( 3 ), ScaleUtil.deriveSize( 6 ),
                                                         ScaleUtil.deriveSize( 3 ), ScaleUtil.deriveSize( 6 ) ) );
                    tagsPanel.add( tagLabel );
                    }
                }
            final int totalCells = rows * cols;
            // Empty labels fill the rest of the grid. With four tags, two fillers complete the 2 x
            // 3 grid.
            for ( int i = tagCount; i < totalCells; i++ )
                {
                tagsPanel.add( new JLabel() );
                }
            p.add( tagsPanel, BorderLayout.SOUTH );
            }

        // wrap in a transparent panel that provides padding so the
        // rounded panel's anti-aliased corners blend with the desktop
        final JPanel outerWrapper = new JPanel( new BorderLayout() );
        // The transparent margin around the rounded panel lets its anti-aliased corners blend into
        // whatever is behind the popup.
        outerWrapper.setOpaque( false );
        outerWrapper.setBorder( new EmptyBorder( popupInset, popupInset, popupInset, popupInset ) );
        outerWrapper.add( p, BorderLayout.CENTER );

        // create the popup window
        descriptionPopup = new JWindow( this );
        try
            {
            // A fully transparent window background needs per-pixel translucency. When that is
            // unavailable, setBackground throws UnsupportedOperationException.
            descriptionPopup.setBackground( new Color( 0, 0, 0, 0 ) );
            }
        catch ( final UnsupportedOperationException ex )
            {
            // Without translucency, the window is filled with the panel colour, so the margin
            // around the rounded panel shows as a solid band.
            descriptionPopup.setBackground( theme.panelBg );
            }
        descriptionPopup.setContentPane( outerWrapper );
        descriptionPopup.pack();

        // position to the right of the row, on screen
        final Point rowScreenPos = row.getLocationOnScreen();
        // The popup sits just right of the row. The inset is subtracted so the visible rounded
        // panel, not the transparent margin, lines up with the row's right edge and top.
        final int popupX = rowScreenPos.x + row.getWidth() + ScaleUtil.deriveSize( 4 ) - popupInset;
        final int popupY = rowScreenPos.y - popupInset;

        descriptionPopup.setLocation( popupX, popupY );
        descriptionPopup.setVisible( true );
        }

    /**
     * Dismisses the description popup if one is visible.
     */
    private void hideDescriptionPopup()
        {
        // Can be called repeatedly. After the first call descriptionPopup is null and later calls
        // do nothing.
        if ( descriptionPopup != null )
            {
            descriptionPopup.setVisible( false );
            descriptionPopup.dispose();
            descriptionPopup = null;
            }
        }

    // endregion

    // region Color utilities

    /**
     * Lightens or darkens a color by a fraction of the full channel range.
     * Positive fractions lighten, negative values darken.
     *
     * @param c        the color to adjust
     * @param fraction the fraction to shift (e.g. 0.05 for a slight lightening)
     * @return the adjusted color
     */
    private static Color adjustBrightness( final Color c, final double fraction )
        {
        // Each channel is shifted by the same absolute amount and clamped to 0..255. The alpha
        // value is kept.
        final int r = Math.max( 0, Math.min( 255, (int) ( c.getRed() + 255 * fraction ) ) );
        final int g = Math.max( 0, Math.min( 255, (int) ( c.getGreen() + 255 * fraction ) ) );
        final int b = Math.max( 0, Math.min( 255, (int) ( c.getBlue() + 255 * fraction ) ) );
        return new Color( r, g, b, c.getAlpha() );
        }

    // endregion

    // region Feature icon helper

    /**
     * Creates a fixed-size icon label for a feature row, reflecting the theme's
     * icon display setting. Returns {@code null} when icons are turned off.
     * Icons are loaded asynchronously if {@code deferred} is {@code true},
     * which returns a label without an icon that will be populated by
     * {@link #loadIconsAsync()}.
     *
     * @param feature  the feature whose icon should be loaded
     * @param deferred if {@code true}, load the icon asynchronously
     * @return the label ready to be added to a row, or {@code null} for text-only mode
     */
    private JLabel createFeatureIcon( final MenuFeature feature, final boolean deferred )
        {
        // In text-only mode no label is created and nothing is queued. Callers must handle null.
        if ( !theme.showIcons )
            {
            return null;
            }

        final JLabel iconLabel = new JLabel();
        // The label is 2 px wider than the icon, which leaves a little room before the text.
        iconLabel.setPreferredSize( new Dimension( ICON_SIZE + ScaleUtil.deriveSize( 2 ), ICON_SIZE ) );
        iconLabel.setVerticalAlignment( SwingConstants.CENTER );

        // Deferred labels are only filled if loadIconsAsync runs after they are queued.
        if ( deferred )
            {
            deferredIcons.add( new DeferredIconEntry( feature, iconLabel ) );
            }
        else
            {
            applyFeatureIcon( feature, iconLabel );
            }

        return iconLabel;
        }

    /**
     * Creates a feature icon label whose icon is loaded asynchronously.
     *
     * @param feature the feature whose icon should be loaded
     * @return the label, or {@code null} for text-only mode
     */
    private JLabel createFeatureIcon( final MenuFeature feature )
        {
        return createFeatureIcon( feature, true );
        }

    /**
     * Loads an icon for the given feature and sets it on the label synchronously,
     * using the current {@link LAFSettings#isLauncherIconsColored()} preference.
     *
     * @param feature   the feature whose icon should be loaded
     * @param iconLabel the label receiving the icon
     */
    private void applyFeatureIcon( final MenuFeature feature, final JLabel iconLabel )
        {
        try
            {
            final Dimension iconDim = new Dimension( ICON_SIZE, ICON_SIZE );
            // The colour preference is read at call time, unlike the async path, which reads it
            // once per batch.
            final Icon icon = LAFSettings.isLauncherIconsColored()
                    ? feature.getScaledColorIcon( iconDim, true )
                    : feature.getScaledGrayIcon( iconDim, true );
            if ( icon != null )
                {
                iconLabel.setIcon( icon );
                }
            }
        catch ( final Exception e )
            {
            // icon loading failure is non-fatal; the label remains empty
            }
        }

    /**
     * Loads all deferred icons asynchronously in a background thread,
     * publishing each loaded icon to the EDT for immediate display.
     * Called from the constructor and after the favorites tiles are rebuilt,
     * so the user sees text labels immediately and icons populate progressively.
     */
    private void loadIconsAsync()
        {
        if ( deferredIcons.isEmpty() )
            {
            return;
            }

        // The pending entries are copied and the shared list is cleared before the worker starts.
        // The background thread then iterates a private list that the EDT never touches.
        final List<DeferredIconEntry> entries = new ArrayList<>( deferredIcons );
        deferredIcons.clear();

        // The colour preference is read once on the EDT before the worker starts, so every icon in
        // this batch uses the same mode.
        final boolean colored = LAFSettings.isLauncherIconsColored();
        final Dimension iconDim = new Dimension( ICON_SIZE, ICON_SIZE );

        new SwingWorker<Void, DeferredIconEntry>()
        {
        @Override
        protected Void doInBackground()
            {
            for ( final DeferredIconEntry entry : entries )
                {
                if ( isCancelled() )
                    {
                    // Cancellation is checked between icons. An icon already being loaded is not
                    // interrupted.
                    break;
                    }
                try
                    {
                    final Icon icon = colored
                            ? entry.feature.getScaledColorIcon( iconDim, true )
                            : entry.feature.getScaledGrayIcon( iconDim, true );
                    // This field is written on the worker thread and read in process() on the EDT,
                    // which is why it is volatile.
                    entry.loadedIcon = icon;
                    }
                catch ( final Exception e )
                    {
                    // non-fatal
                    }
                // Published even when loading failed, so a failure on one feature does not stop
                // the rest. process() ignores entries whose icon is still null.
                publish( entry );
                }
            return null;
            }

        @Override
        protected void process( final List<DeferredIconEntry> chunks )
            {
            for ( final DeferredIconEntry entry : chunks )
                {
                // A label whose icon failed to load stays blank, and the row keeps its text.
                if ( entry.loadedIcon != null )
                    {
                    entry.label.setIcon( entry.loadedIcon );
                    }
                }
            }
        }.execute();
        }

    // endregion

    // region Card builder helpers

    /** Creates a thin horizontal divider line between card header and feature list. */
    private RoundedPanel createDivider()
        {
        // The divider is a RoundedPanel with radius 0, which paints a plain filled rectangle in
        // the border colour.
        final int dividerHeight = ScaleUtil.deriveSize( 1 );
        final RoundedPanel divider = new RoundedPanel( theme.borderClr, null, 0 );
        divider.setPreferredSize( new Dimension( CATEGORY_CARD_WIDTH, dividerHeight ) );
        divider.setMinimumSize( new Dimension( 0, dividerHeight ) );
        // An unbounded maximum width lets the vertical BoxLayout stretch the divider across the
        // full card width, while its height stays fixed.
        divider.setMaximumSize( new Dimension( Integer.MAX_VALUE, dividerHeight ) );
        return divider;
        }

    /**
     * Creates a card header panel with a rounded-rect background and a divider line.
     *
     * @param headerContent   the component (label or panel) to embed inside the rounded header
     * @param contentConstraint the BorderLayout constraint ("Center", etc.) for adding headerContent
     * @return the assembled header panel (rounded header + divider)
     */
    private JPanel buildCardHeader( final JComponent headerContent, final String contentConstraint )
        {
        // The header uses the card corner radius, so its rounded top matches the card outline it
        // sits inside.
        final RoundedTopPanel headerBackground = new RoundedTopPanel( theme.headerBg, theme.borderClr, CARD_CORNER_RADIUS );
        headerBackground.add( headerContent, contentConstraint );

        final JPanel headerPanel = new JPanel();
        headerPanel.setLayout( new BoxLayout( headerPanel, BoxLayout.Y_AXIS ) );
        headerPanel.setOpaque( false );
        headerPanel.add( headerBackground );
        headerPanel.add( createDivider() );
        return headerPanel;
        }

    /**
     * Pre-computes the height a category card will have given a feature count,
     * without actually building the visual layout. Mirrors the two-column row
     * arrangement built by {@link CategoryCardPanel#rebuildListPanel}.
     *
     * @param featureCount the number of feature rows that will be added
     * @param headerLabel  used for its preferred height
     * @return the total card height in pixels
     */
    private int calculateCardHeight( final int featureCount, final JLabel headerLabel )
        {
        // Two features per visual row, rounded up, so 5 features take 3 rows. The total is the top
        // and bottom padding, the header label height, one more padding for the list, and then a
        // row height plus a row gap for each row. For example, with 14 px padding, a 20 px header
        // and 36 + 2 px rows, 5 features give 28 + 20 + 14 + 3 * 38 = 176.
        final int numRows = (int) Math.ceil( featureCount / 2.0 );
        return CARD_INTERNAL_PADDING * 2
                + (int) headerLabel.getPreferredSize().getHeight()
                + CARD_INTERNAL_PADDING
                + numRows * ( FEATURE_ROW_HEIGHT + FEATURE_ROW_PADDING_V );
        }

    // endregion

    // region Favorites panel builder

    /**
     * Builds the Favorites card panel displayed between the title panel and the
     * category cards. The panel uses flow layout to display movable tiles, each containing an icon and
     * the feature's long name. Has the same rounded card appearance.
     *
     * @return the favorites card panel, initially hidden when there are no favorites
     */
    private JPanel buildFavoritesPanel()
        {
        final RoundedPanel card = new RoundedPanel( theme.cardBg, theme.borderClr, CARD_CORNER_RADIUS );
        card.setLayout( new BorderLayout() );

        // header label
        final JLabel headerLabel = new JLabel( "Favorites" );
        headerLabel.setFont( theme.headerFont );
        headerLabel.setForeground( theme.textFg );
        headerLabel.setBorder( new EmptyBorder( ScaleUtil.deriveSize( 8 ), CARD_INTERNAL_PADDING,
                                                ScaleUtil.deriveSize( 8 ), ScaleUtil.deriveSize( 4 ) ) );

        // title group: text label followed by a star icon
        final JPanel titleGroup = new JPanel();
        titleGroup.setLayout( new BoxLayout( titleGroup, BoxLayout.X_AXIS ) );
        titleGroup.setOpaque( false );
        titleGroup.add( headerLabel );

        final JLabel headerStar = new JLabel( starOnIcon );
        headerStar.setVerticalAlignment( SwingConstants.CENTER );

        titleGroup.add( headerStar );

        final JCheckBox showOnLaunchBarCheckBox = new JCheckBox( "Also show Favorites on Launch Bar" );
        showOnLaunchBarCheckBox.setOpaque( false );
        showOnLaunchBarCheckBox.setForeground( theme.textFg );
        showOnLaunchBarCheckBox.setFont( theme.plainFont );
        // The checkbox starts from the saved preference. Each toggle is written back immediately.
        showOnLaunchBarCheckBox.setSelected( FeatureFavoritesSupport.loadShowOnLaunchBar() );
        // Not focusable, so clicking it does not take focus away from the search field.
        showOnLaunchBarCheckBox.setFocusable( false );
        showOnLaunchBarCheckBox.addActionListener( ev -> persistShowOnLaunchBarPreference( showOnLaunchBarCheckBox.isSelected() ) );

        // header row: title on left, sync option on the right
        final JPanel headerContent = new JPanel( new BorderLayout() );
        headerContent.setOpaque( false );
        headerContent.add( titleGroup, BorderLayout.WEST );
        headerContent.add( showOnLaunchBarCheckBox, BorderLayout.EAST );
        final JPanel headerPanel = buildCardHeader( headerContent, BorderLayout.CENTER );

        // content panel: flow layout of favorite tile cells
        final int gap = FAVORITES_CHIP_GAP;
        favoritesContentPanel = new FavoritesFlowPanel();
        favoritesContentPanel.setLayout( new FlowLayout( FlowLayout.LEFT, gap, gap ) );
        favoritesContentPanel.setOpaque( false );
        // The flow gaps also apply at the panel edges, so the gap is subtracted from the padding.
        // The outer inset therefore still comes to CARD_INTERNAL_PADDING.
        favoritesContentPanel.setBorder( new EmptyBorder( CARD_INTERNAL_PADDING - gap, CARD_INTERNAL_PADDING - gap,
                                                          ScaleUtil.deriveSize( 2 ),
                                                          CARD_INTERNAL_PADDING - gap ) );

        // populate and register handlers
        refreshFavoritesContent( favoritesContentPanel );

        // The favorites card is not laid out until it is added to the header, so its initial
        // height comes from this content.
        card.add( headerPanel, BorderLayout.NORTH );
        card.add( favoritesContentPanel, BorderLayout.CENTER );

        // hide initially when empty
        card.setVisible( !favoriteActionCommands.isEmpty() );

        return card;
        }

    /**
     * Rebuilds the favorites panel content after a favorite is added/removed.
     * No-op if the panel has not been created.
     */
    private void refreshFavoritesPanel()
        {
        if ( favoritesPanel == null || favoritesContentPanel == null )
            {
            return;
            }

        // Visibility is captured before the rebuild, so the code can tell when the favorites
        // section appears or disappears.
        final boolean wasVisible = favoritesPanel.isVisible();

        refreshFavoritesContent( favoritesContentPanel );
        loadIconsAsync();

        // update visibility of the panel and its strut
        final boolean hasFavorites = !favoriteActionCommands.isEmpty();
        // The panel and its gap strut are shown or hidden together.
        favoritesPanel.setVisible( hasFavorites );
        if ( favoritesGapStrut != null )
            {
            favoritesGapStrut.setVisible( hasFavorites );
            }

        // recalculate preferred size so the parent's BoxLayout does not stretch the panel
        favoritesPanel.setMaximumSize( new Dimension( Integer.MAX_VALUE,
                                                       favoritesPanel.getPreferredSize().height ) );
        // The size limit above must be recomputed after a rebuild, because the number of chips,
        // and so the wrapped height, may have changed.
        favoritesPanel.revalidate();
        favoritesPanel.repaint();

        // if visibility changed, the dialog height changes too so repack
        if ( wasVisible != hasFavorites )
            {
            // The dialog is repacked only when the favorites section appears or disappears. Adding
            // or removing chips inside a visible section keeps the current dialog size. The
            // repacked size is clamped to the same 90% / 85% screen limits, and the dialog is not
            // re-centred.
            pack();
            final Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment()
                    .getDefaultScreenDevice().getDefaultConfiguration().getBounds();
            final int maxWidth = (int) ( screenBounds.width * 0.90 );
            final int maxHeight = (int) ( screenBounds.height * 0.85 );
            if ( getWidth() > maxWidth || getHeight() > maxHeight )
                {
                setSize( Math.min( getWidth(), maxWidth ), Math.min( getHeight(), maxHeight ) );
                }
            }
        }

    /**
     * Populates the favorites flow content panel with one tile cell per favorite feature.
     *
     * @param panel the flow panel to populate
     */
    private void refreshFavoritesContent( final JPanel panel )
        {
        // A full rebuild: every tile and its listeners are recreated from the current favorites
        // order.
        panel.removeAll();
        // Any drop marker is cleared, since its index refers to the chips that were just removed.
        setFavoriteDropIndicatorIndex( -1 );

        if ( favoriteActionCommands.isEmpty() )
            {
            return;
            }

        for ( final String actionCmd : favoriteActionCommands )
            {
            final MenuFeature feature = allFeaturesMap.get( actionCmd );
            // Commands with no loaded feature are skipped, so a stale favorite never produces an
            // empty chip.
            if ( feature == null )
                {
                continue;
                }

            // The text colour at alpha 72 out of 255, used for the faint divider before the star.
            final Color separatorColor = new Color( theme.textFg.getRed(),
                                                    theme.textFg.getGreen(),
                                                    theme.textFg.getBlue(),
                                                    72 );

            // Hover painting uses the theme's rollover colour, the same one the category rows use.
            final HoverRoundedPanel tile = new HoverRoundedPanel( theme.cardBg, theme.hoverBg, FEATURE_ROW_CORNER_RADIUS );
            tile.setLayout( new BorderLayout( ScaleUtil.deriveSize( 6 ), 0 ) );
            tile.setBorder( new EmptyBorder( FEATURE_ROW_PADDING_V, FEATURE_ROW_PADDING_H,
                                             FEATURE_ROW_PADDING_V, FEATURE_ROW_PADDING_H ) );
            tile.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );

            final JLabel starLbl = new JLabel( starOnIcon );
            // The star label is sized exactly to its icon, so the tile has no extra space around
            // the star.
            starLbl.setPreferredSize( new Dimension( starOnIcon.getIconWidth(), starOnIcon.getIconHeight() ) );
            starLbl.setToolTipText( "Remove favorite" );
            starLbl.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );

            // One-element arrays hold per-tile state that the anonymous listener has to change,
            // since captured locals must be effectively final.
            final Point[] dragStartPoint = new Point[1];
            final boolean[] dragInProgress = new boolean[1];
            final boolean[] suppressClickOnce = new boolean[1];

            final MouseAdapter tileHoverHandler = new MouseAdapter()
            {
            public void mousePressed( final MouseEvent e )
                {
                // Presses on the star and non-left buttons never start a drag. The star has its
                // own press listener that toggles the favorite.
                if ( e.getComponent() == starLbl || !SwingUtilities.isLeftMouseButton( e ) )
                    {
                    return;
                    }
                // The start point is stored in tile coordinates, so movement is measured the same
                // way whether the press began on the icon, the name or the tile itself.
                dragStartPoint[0] = SwingUtilities.convertPoint( e.getComponent(), e.getPoint(), tile );
                dragInProgress[0] = false;
                suppressClickOnce[0] = false;
                // The dragged command is recorded on every press. It is only used if the pointer
                // then moves past the threshold.
                draggingFavoriteCommand = feature.getActionCommand();
                draggingFavoriteDropIndex = -1;
                }

            @Override
            public void mouseDragged( final MouseEvent e )
                {
                // No drag is tracked after a press that was ignored, or once the release has
                // cleared the start point.
                if ( dragStartPoint[0] == null || e.getComponent() == starLbl )
                    {
                    return;
                    }

                final Point now = SwingUtilities.convertPoint( e.getComponent(), e.getPoint(), tile );
                if ( !dragInProgress[0] )
                    {
                    // Movement below the threshold on both axes is still treated as a click.
                    // Moving past it on either axis starts the drag.
                    if ( Math.abs( now.x - dragStartPoint[0].x ) < FAVORITE_DRAG_THRESHOLD_PX
                            && Math.abs( now.y - dragStartPoint[0].y ) < FAVORITE_DRAG_THRESHOLD_PX )
                        {
                        return;
                        }
                    dragInProgress[0] = true;
                    if ( favoritesContentPanel != null )
                        {
                        favoritesContentPanel.setCursor( Cursor.getPredefinedCursor( Cursor.MOVE_CURSOR ) );
                        }
                    }

                if ( favoritesContentPanel != null )
                    {
                    // The pointer is converted into favorites panel coordinates, the space the
                    // chip bounds and insertion markers are measured in.
                    final Point p = SwingUtilities.convertPoint( e.getComponent(), e.getPoint(), favoritesContentPanel );
                    setFavoriteDropIndicatorIndex( resolveFavoriteDropIndex( p ) );
                    }
                }

            @Override
            public void mouseReleased( final MouseEvent e )
                {
                if ( favoritesContentPanel != null )
                    {
                    favoritesContentPanel.setCursor( Cursor.getDefaultCursor() );
                    }

                // Reordering happens only on release after a real drag. A plain press and release
                // leaves the order alone.
                if ( dragInProgress[0] )
                    {
                    reorderFavoriteCommand( draggingFavoriteCommand, draggingFavoriteDropIndex );
                    // A click event can follow a completed drag. That one click is swallowed so a
                    // reorder does not also launch the feature.
                    suppressClickOnce[0] = true;
                    }

                // Drag state is cleared on every release so the next press starts fresh.
                dragStartPoint[0] = null;
                dragInProgress[0] = false;
                draggingFavoriteCommand = null;
                setFavoriteDropIndicatorIndex( -1 );
                }

            public void mouseEntered( final MouseEvent e )
                {
                tile.setHovered( true );
                tile.repaint();
                }

            public void mouseExited( final MouseEvent e )
                {
                // Moving from the tile onto one of its own labels fires an exit event on the tile.
                // The containment check keeps the hover on in that case.
                final Point pt = SwingUtilities.convertPoint( e.getComponent(), e.getPoint(), tile );
                if ( !tile.contains( pt ) )
                    {
                    tile.setHovered( false );
                    tile.repaint();
                    }
                }

            public void mouseClicked( final MouseEvent e )
                {
                if ( suppressClickOnce[0] )
                    {
                    suppressClickOnce[0] = false;
                    return;
                    }
                if ( dragInProgress[0] )
                    {
                    return;
                    }
                // Clicks on the star never launch the feature. The star's press listener handles
                // them instead.
                if ( e.getComponent() != starLbl )
                    {
                    launchFeature( feature );
                    }
                }
            };
            tile.addMouseListener( tileHoverHandler );
            tile.addMouseMotionListener( tileHoverHandler );

            // icon (if available)
            final JLabel iconLbl = createFeatureIcon( feature );
            if ( iconLbl != null )
                {
                iconLbl.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
                // The same handler is attached to every child, because children otherwise take the
                // mouse events and the tile would not see hover, drag or click over them.
                iconLbl.addMouseListener( tileHoverHandler );
                iconLbl.addMouseMotionListener( tileHoverHandler );
                tile.add( iconLbl, BorderLayout.WEST );
                }

            // name label
            final JLabel nameLbl = new JLabel( feature.getLongName() );
            nameLbl.setFont( theme.plainFont );
            nameLbl.setForeground( theme.textFg );
            nameLbl.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
            nameLbl.addMouseListener( tileHoverHandler );
            nameLbl.addMouseMotionListener( tileHoverHandler );

            final JPanel labelStarPanel = new JPanel( new BorderLayout( FAVORITES_LABEL_STAR_GAP, 0 ) )
                {
                @Override
                protected void paintComponent( final Graphics g )
                    {
                    super.paintComponent( g );
                    if ( !tile.isHovered() )
                        {
                        return;
                        }

                    // Halfway into the gap between the name and the star, in the coordinates of
                    // the enclosing panel.
                    final int x = starLbl.getX() - FAVORITES_LABEL_STAR_GAP / 2;
                    // Before layout the star sits at x 0, so no divider is drawn.
                    if ( x <= 0 )
                        {
                        return;
                        }

                    final Graphics2D g2 = (Graphics2D) g.create();
                    g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
                    g2.setColor( separatorColor );
                    g2.setStroke( new BasicStroke( 1.0f ) );
                    final int top = ScaleUtil.deriveSize( 5 );
                    // The line is inset 5 px from the top and bottom. The max() keeps it from
                    // inverting when the panel is very short.
                    final int bottom = Math.max( top, getHeight() - ScaleUtil.deriveSize( 5 ) );
                    g2.drawLine( x, top, x, bottom );
                    g2.dispose();
                    }
                };
            labelStarPanel.setOpaque( false );
            labelStarPanel.add( nameLbl, BorderLayout.CENTER );
            labelStarPanel.add( starLbl, BorderLayout.EAST );
            tile.add( labelStarPanel, BorderLayout.CENTER );

            // clicking the star removes this item from the favorites list
            starLbl.addMouseListener( tileHoverHandler );
            starLbl.addMouseMotionListener( tileHoverHandler );
            starLbl.addMouseListener( new MouseAdapter()
            {
            public void mousePressed( final MouseEvent e )
                {
                // The press is consumed, and toggling rebuilds the favorites panel, which removes
                // this tile.
                e.consume();
                toggleFavorite( feature );
                }
            } );

            panel.add( tile );
            }
        }

    /**
     * Resolves the best insertion index for a drag point within favorites content coordinates.
     * Uses midpoint markers between items and nearest-marker distance.
     */
    private int resolveFavoriteDropIndex( final Point pointInFavoritesPanel )
        {
        if ( favoritesContentPanel == null )
            {
            return -1;
            }

        final Component[] chips = favoritesContentPanel.getComponents();
        if ( chips.length == 0 )
            {
            // With no chips the only possible slot is 0.
            return 0;
            }

        int bestIndex = 0;
        double bestDistance = Double.MAX_VALUE;
        // Insertion slots run from 0 to chips.length inclusive, one more than the chip count, so
        // the pointer can also drop after the last chip. The comparison is strictly less-than, so
        // on a tie the lower index wins.
        for ( int i = 0; i <= chips.length; i++ )
            {
            final Point marker = resolveFavoriteInsertionMarker( chips, i );
            final double dx = pointInFavoritesPanel.x - marker.x;
            final double dy = pointInFavoritesPanel.y - marker.y;
            // The squared distance is enough to pick the nearest marker, so no square root is
            // taken.
            final double distance = dx * dx + dy * dy;
            if ( distance < bestDistance )
                {
                bestDistance = distance;
                bestIndex = i;
                }
            }

        return bestIndex;
        }

    /**
     * Returns the marker point in favorites content coordinates for a given insertion index.
     */
    private Point resolveFavoriteInsertionMarker( final Component[] chips, final int index )
        {
        if ( chips.length == 0 )
            {
            return new Point( 0, 0 );
            }

        // Slot 0 sits at the left edge of the first chip, at its vertical centre.
        if ( index <= 0 )
            {
            final Rectangle first = chips[ 0 ].getBounds();
            return new Point( first.x, first.y + ( first.height / 2 ) );
            }

        // The slot after the last chip sits at that chip's right edge.
        if ( index >= chips.length )
            {
            final Rectangle last = chips[ chips.length - 1 ].getBounds();
            return new Point( last.x + last.width, last.y + ( last.height / 2 ) );
            }

        final Rectangle prev = chips[ index - 1 ].getBounds();
        final Rectangle next = chips[ index ].getBounds();
        // The midpoint of the gap between the right edge of the previous chip and the left edge of
        // the next. For example, a chip at x 0 with width 100 followed by one at x 104 puts the
        // marker at (0 + 100 + 104) / 2 = 102. When the two chips sit on different flow rows, x
        // and y are both averaged across the rows.
        final int x = ( prev.x + prev.width + next.x ) / 2;
        final int y = ( ( prev.y + ( prev.height / 2 ) ) + ( next.y + ( next.height / 2 ) ) ) / 2;
        return new Point( x, y );
        }

    /**
     * Valid insertion indices run from {@code 0..chips.length}; {@code -1} hides the indicator.
     */
    private void setFavoriteDropIndicatorIndex( final int index )
        {
        draggingFavoriteDropIndex = index;
        // Only the favorites flow panel paints a marker. The stored index is still updated for the
        // reorder on release.
        if ( favoritesContentPanel instanceof FavoritesFlowPanel )
            {
            ( (FavoritesFlowPanel) favoritesContentPanel ).setDropIndicatorIndex( index );
            }
        }

    /**
     * Moves one favorite command to an insertion slot in 0..size, persists the new order and
     * rebuilds the favorites panel. Does nothing for a null command, a negative index (no marker
     * shown), or a command that is no longer in the set.
     */
    private void reorderFavoriteCommand( final String actionCommand, final int dropIndex )
        {
        if ( actionCommand == null || dropIndex < 0 )
            {
            return;
            }

        // The LinkedHashSet is copied to a list so it can be reordered by index. The set's
        // iteration order is the persisted order.
        final List<String> ordered = new ArrayList<>( favoriteActionCommands );
        final int fromIndex = ordered.indexOf( actionCommand );
        if ( fromIndex < 0 )
            {
            return;
            }

        // Worked example: with favorites [A, B, C, D], dragging A onto insertion index 3 (between
        // C and D) removes A to give [B, C, D]. The drop index was counted with A still present,
        // so 3 > 0 drops it to 2, and the result is [B, C, A, D]. Dragging D onto index 0 leaves
        // the index unchanged and gives [D, A, B, C].
        int clampedDrop = Math.max( 0, Math.min( dropIndex, ordered.size() ) );
        ordered.remove( fromIndex );
        // The insertion index counts slots in the list before removal. Any slot past the original
        // position therefore shifts left by one once the dragged command is taken out.
        if ( clampedDrop > fromIndex )
            {
            clampedDrop--;
            }
        // Clamped again after the removal, so the index is always a legal argument for add on the
        // shortened list.
        clampedDrop = Math.max( 0, Math.min( clampedDrop, ordered.size() ) );
        ordered.add( clampedDrop, actionCommand );

        // Dropping a chip back into its own slot (index fromIndex or fromIndex + 1) yields the
        // same order. In that case the method returns before saving, refreshing the panel or
        // rebuilding the tiles.
        if ( ordered.equals( new ArrayList<>( favoriteActionCommands ) ) )
            {
            return;
            }

        favoriteActionCommands.clear();
        favoriteActionCommands.addAll( ordered );
        saveFavorites();
        refreshFavoritesPanel();
        }

    /**
     * Returns whether a feature is currently marked as a favorite.
     *
     * @param feature the feature to check
     * @return {@code true} if the feature is in the favorites set
     */
    private boolean isFavorite( final MenuFeature feature )
        {
        return favoriteActionCommands.contains( feature.getActionCommand() );
        }

    /**
     * Toggles a feature's favorite status, persists the change, and refreshes
     * both the favorites panel and all star icons in the category cards.
     *
     * @param feature the feature to toggle
     */
    private void toggleFavorite( final MenuFeature feature )
        {
        final String cmd = feature.getActionCommand();
        if ( favoriteActionCommands.contains( cmd ) )
            {
            favoriteActionCommands.remove( cmd );
            }
        else
            {
            // A new favorite goes to the end of the LinkedHashSet's order, so it appears as the
            // last chip.
            favoriteActionCommands.add( cmd );
            }

        saveFavorites();
        refreshFavoritesPanel();
        updateStarIcons();
        }

    /**
     * Updates the star icon visibility and state on every feature row across
     * all category cards to match the current favorites set.
     */
    private void updateStarIcons()
        {
        for ( final CategoryCardPanel card : categoryCards )
            {
            for ( final FeatureRowPanel row : card.featureRows )
                {
                if ( row.starLabel != null )
                    {
                    final boolean favorite = isFavorite( row.feature );
                    row.starLabel.setIcon( favorite ? starOnIcon : starOffIcon );
                    // A favorite's star stays visible, and other stars show only while their row
                    // is hovered.
                    row.starLabel.setVisible( favorite || row.hovered );
                    }
                }
            }
        }

    /**
     * Loads favorite action commands from user preferences.
     */
    private void loadFavorites()
        {
        favoriteActionCommands.clear();
        favoriteActionCommands.addAll( FeatureFavoritesSupport.loadFavoriteActionCommands() );
        }

    /**
     * Persists the current favorites set to user preferences.
     */
    private void saveFavorites()
        {
        FeatureFavoritesSupport.saveFavoriteActionCommands( favoriteActionCommands );
        // Every save also refreshes the launch-bar favorites, so the docking toolbar stays in step
        // with this dialog.
        refreshDockingToolbarFavorites();
        }

    /**
     * Persists whether the favorites toolbar should be shown on the launch bar.
     *
     * @param showOnLaunchBar {@code true} to enable launch-bar favorites
     */
    private void persistShowOnLaunchBarPreference( final boolean showOnLaunchBar )
        {
        FeatureFavoritesSupport.saveShowOnLaunchBar( showOnLaunchBar );
        refreshDockingToolbarFavorites();
        }

    /**
     * Refreshes docking launch-bar favorites when the active launch window is the docking toolbar.
     */
    private void refreshDockingToolbarFavorites()
        {
        final LaunchBar mainWindow = AllApplet.getMainWindow();
        // Only the docking toolbar shows favorites. Other main window types are left alone.
        if ( mainWindow instanceof DockingToolBar )
            {
            ( (DockingToolBar) mainWindow ).refreshToolbarFavoritesFromSettings();
            }
        }

    // endregion

    // region Rounded panels and cards

    /**
     * Simple {@link JPanel} with rounded-rect fill and an optional border,
     * used as the card background for {@link CategoryCardPanel} and the
     * {@link #buildFavoritesPanel} favorites card, and for the header divider,
     * so that a single color / border / corner-radius change applies everywhere.
     * Pass {@code null} as {@code fillColor} to make the panel transparent.
     * Pass {@code null} as {@code borderColor} to omit the border line.
     */
    private static class RoundedPanel extends JPanel
        {
        private final Color fillColor;
        private final Color borderColor;
        private final int cornerRadius;

        /**
         * @param fillColor    background fill, or {@code null} for transparent
         * @param borderColor  outline color, or {@code null} for no outline
         * @param cornerRadius the corner radius in pixels
         */
        RoundedPanel( final Color fillColor, final Color borderColor, final int cornerRadius )
            {
            this.fillColor = fillColor;
            this.borderColor = borderColor;
            this.cornerRadius = cornerRadius;
            setOpaque( false );
            }

        @Override
        protected void paintComponent( final Graphics g )
            {
            final Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
            final int w = getWidth();
            final int h = getHeight();
            if ( fillColor != null )
                {
                g2.setColor( fillColor );
                // Radius 0 fills the whole bounds with a plain rectangle. This is the form used
                // for the divider line.
                if ( cornerRadius == 0 )
                    {
                    g2.fillRect( 0, 0, w, h );
                    }
                else
                    {
                    // Width and height are reduced by one so the fill lines up with the 1 px
                    // outline, which is drawn on the same reduced rectangle.
                    g2.fillRoundRect( 0, 0, w - 1, h - 1, cornerRadius, cornerRadius );
                    }
                }
            if ( borderColor != null )
                {
                g2.setColor( borderColor );
                g2.setStroke( BORDER_STROKE );
                g2.drawRoundRect( 0, 0, w - 1, h - 1, cornerRadius, cornerRadius );
                }
            g2.dispose();
            // The background is painted first, and then the superclass runs. Because the panel is
            // not opaque, the superclass adds no fill that would cover the rounded shape.
            super.paintComponent( g );
            }
        }

    /**
     * Header panel with rounded top corners and a square bottom edge,
     * so the header visually merges with the main card's border flush
     * against the divider line below it.
     */
    private static class RoundedTopPanel extends JPanel
        {
        private final Color fillColor;
        private final Color borderColor;
        private final int cornerRadius;

        RoundedTopPanel( final Color fillColor, final Color borderColor, final int cornerRadius )
            {
            this.fillColor = fillColor;
            this.borderColor = borderColor;
            this.cornerRadius = cornerRadius;
            setOpaque( false );
            setLayout( new BorderLayout() );
            }

        @Override
        protected void paintComponent( final Graphics g )
            {
            final Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
            final int w = getWidth();
            final int h = getHeight();
            if ( fillColor != null )
                {
                // rounded top only: fill a full rounded rect and then add a
                // filled rectangle covering the bottom half so the lower
                // corners appear square
                g2.setColor( fillColor );
                // A full rounded rectangle is filled, and then a plain rectangle covers its bottom
                // half, which squares the lower corners. This works while the corner arc fits
                // within the top half of the header.
                g2.fillRoundRect( 0, 0, w, h, cornerRadius, cornerRadius );
                // cover the bottom corners to make them square
                g2.fillRect( 0, h / 2, w, h / 2 );
                }
            if ( borderColor != null )
                {
                // draw a rounded rect twice the height so only its top corners
                // are visible, then draw the side edges straight down
                g2.setColor( borderColor );
                g2.setStroke( BORDER_STROKE );
                // The outline is drawn at twice the panel height, so its lower arcs and bottom
                // edge fall outside the clip and only the rounded top is drawn.
                g2.drawRoundRect( 0, 0, w - 1, h * 2, cornerRadius, cornerRadius );
                // draw bottom edge straight (left and right sides)
                g2.drawLine( 0, h / 2, 0, h );
                // The sides are drawn straight down to the bottom edge, so they meet the divider
                // below.
                g2.drawLine( w - 1, h / 2, w - 1, h );
                }
            g2.dispose();
            super.paintComponent( g );
            }
        }

    /**
     * Favorites tile with a hover background from the LAF rollover color.
     * Extends {@link RoundedPanel} so fill and corner-radius constants
     * live in one place. Call {@link #setHovered(boolean)} to toggle.
     */
    private static class HoverRoundedPanel extends RoundedPanel
        {
        private final Color normalBg;
        private final Color hoverBg;
        private boolean hovered;

        HoverRoundedPanel( final Color normalBg, final Color hoverBg, final int cornerRadius )
            {
            // The superclass gets neither a fill nor a border. This class paints its own fill in
            // the hover or normal colour.
            super( null, null, cornerRadius );
            this.normalBg = normalBg;
            this.hoverBg = hoverBg;
            }

        void setHovered( final boolean hovered )
            {
            this.hovered = hovered;
            }

        boolean isHovered()
            {
            return hovered;
            }

        @Override
        protected void paintComponent( final Graphics g )
            {
            // paint the rounded fill here with the current colour; the superclass
            // has neither fill nor border (both null) and only paints children
            final Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
            g2.setColor( hovered ? hoverBg : normalBg );
            // The corner radius is the fixed row radius, not the one passed to the constructor.
            g2.fillRoundRect( 0, 0, getWidth() - 1, getHeight() - 1, FEATURE_ROW_CORNER_RADIUS, FEATURE_ROW_CORNER_RADIUS );
            g2.dispose();
            super.paintComponent( g );
            }
        }

    /**
     * Small centered label that paints a filled rounded-rect background
     * behind itself. Used for tag labels in the description popup.
     */
    private static class RoundedLabel extends JLabel
        {
        private final Color fillColor;
        private final int cornerRadius;

        /**
         * @param text         the label text
         * @param fillColor    background fill color (always painted)
         * @param cornerRadius the corner radius in pixels
         */
        RoundedLabel( final String text, final Color fillColor, final int cornerRadius )
            {
            // Centred text, so chips in the tag grid look even.
            super( text, SwingConstants.CENTER );
            this.fillColor = fillColor;
            this.cornerRadius = cornerRadius;
            setOpaque( false );
            }

        @Override
        protected void paintComponent( final Graphics g )
            {
            final Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
            g2.setColor( fillColor );
            g2.fillRoundRect( 0, 0, getWidth() - 1, getHeight() - 1, cornerRadius, cornerRadius );
            g2.dispose();
            super.paintComponent( g );
            }
        }

    /**
     * Lightweight card panel representing one {@link MenuFeature.FeatureType}.
     * Renders a bold header label and the feature rows in two columns.
     * The card width is fixed at {@link #CATEGORY_CARD_WIDTH}.
     */
    private class CategoryCardPanel extends RoundedPanel
        {
        private final List<FeatureRowPanel> featureRows = new ArrayList<>();
        private final JPanel listPanel;
        private final JLabel headerLabel;

        /**
         * Constructs a category card for the given feature type.
         *
         * @param type     the feature type label
         * @param features the features belonging to this category
         */
        CategoryCardPanel( final MenuFeature.FeatureType type, final List<MenuFeature> features )
            {
            // Card fill and outline come from RoundedPanel. The header and list are added on top
            // of it.
            super( theme.cardBg, theme.borderClr, CARD_CORNER_RADIUS );

            setLayout( new BorderLayout() );

            // header (rounded top + divider below, inside the RoundedPanel border)
            headerLabel = new JLabel( type.getLabel() );
            headerLabel.setFont( theme.headerFont );
            headerLabel.setForeground( theme.textFg );
            headerLabel.setBorder( new EmptyBorder( ScaleUtil.deriveSize( 8 ), CARD_INTERNAL_PADDING,
                                                    ScaleUtil.deriveSize( 6 ), CARD_INTERNAL_PADDING ) );
            final JPanel headerPanel = buildCardHeader( headerLabel, BorderLayout.CENTER );

            // content area
            listPanel = new JPanel();
            listPanel.setLayout( new BoxLayout( listPanel, BoxLayout.Y_AXIS ) );
            listPanel.setOpaque( false );
            // Equal padding on all four sides. calculateCardHeight counts this padding when it
            // computes the card height.
            listPanel.setBorder( new EmptyBorder( CARD_INTERNAL_PADDING, CARD_INTERNAL_PADDING,
                                                   CARD_INTERNAL_PADDING, CARD_INTERNAL_PADDING ) );

            // feature rows, in the order given (already sorted by long name)
            for ( int i = 0; i < features.size(); i++ )
                {
                final MenuFeature feature = features.get( i );
                final FeatureRowPanel row = new FeatureRowPanel( feature );
                featureRows.add( row );
                }

            // add initial rows to the visual list
            rebuildListPanel( featureRows );

            add( headerPanel, BorderLayout.NORTH );
            add( listPanel, BorderLayout.CENTER );

            // pre-calculate the preferred size so the masonry layout can
            // size and place the card correctly
            setPreferredSize( new Dimension( CATEGORY_CARD_WIDTH,
                                             calculateCardHeight( features.size(), headerLabel ) ) );
            }

        /**
         * Filters this category's feature rows by the given search text. Only
         * rows whose {@code searchableText} contains every whitespace-delimited
         * term of the search text (case-insensitive) are shown. When the search
         * text is empty all rows are shown. The card height is recalculated
         * to match the visible row count.
         *
         * @param searchText the search keywords
         */
        void filterBySearch( final String searchText )
            {
            // Empty search text restores every row and the natural height. Any height set earlier
            // by the masonry equalization is replaced by calculateCardHeight here.
            if ( searchText.isEmpty() )
                {
                rebuildListPanel( featureRows );
                setVisible( true );
                setPreferredSize( new Dimension( CATEGORY_CARD_WIDTH,
                                             calculateCardHeight( featureRows.size(), headerLabel ) ) );
                listPanel.revalidate();
                listPanel.repaint();
                return;
                }

            // Both the terms and searchableText are uppercased, so the match ignores case. Every
            // term must appear as a substring (AND semantics). For example, "ord ent" matches a
            // row whose text contains "ORDER ENTRY".
            final String[] searchTerms = searchText.toUpperCase().trim().split( "\\s+" );
            final List<FeatureRowPanel> visibleRows = new ArrayList<>();

            for ( final FeatureRowPanel row : featureRows )
                {
                boolean match = true;
                for ( final String term : searchTerms )
                    {
                    // Empty terms are skipped, so stray separators in the input do not exclude any
                    // row.
                    if ( !term.isEmpty() && !row.searchableText.contains( term ) )
                        {
                        match = false;
                        break;
                        }
                    }
                if ( match )
                    {
                    visibleRows.add( row );
                    }
                }

            rebuildListPanel( visibleRows );

            final int visibleCount = visibleRows.size();
            // A card with no matching rows is hidden, and its BoxLayout column closes up the
            // space. The masonry placement is not recomputed, so the cards stay in the column they
            // were first placed in.
            setVisible( visibleCount > 0 );
            if ( visibleCount > 0 )
                {
                setPreferredSize( new Dimension( CATEGORY_CARD_WIDTH,
                                             calculateCardHeight( visibleCount, headerLabel ) ) );
                }
            listPanel.revalidate();
            listPanel.repaint();
            }

        /**
         * Replaces the card's list panel contents with the given rows arranged in
         * two columns.
         *
         * @param rows the rows to display (may be empty)
         */
        private void rebuildListPanel( final List<FeatureRowPanel> rows )
            {
            // Rows are re-added rather than hidden, so the two-column split follows the visible
            // count. Filtering 7 rows down to 3 gives two visual rows, with two entries on the
            // left and one on the right.
            listPanel.removeAll();

            final int totalFeatures = rows.size();
            // Half the rows, rounded up: the left column gets the extra feature when the count is
            // odd.
            final int numVisualRows = (int) Math.ceil( totalFeatures / 2.0 );

            // each visual row holds one feature in each column, left column gets
            // the first half of features, right column gets the second half
            final int rowWidth = ( CATEGORY_CARD_WIDTH - CARD_INTERNAL_PADDING * 2 - 1 * FEATURE_COLUMN_GAP ) / 2;

            for ( int r = 0; r < numVisualRows; r++ )
                {
                // The gap goes only between visual rows. This matches the per-row gap that
                // calculateCardHeight adds.
                if ( r > 0 )
                    {
                    listPanel.add( Box.createVerticalStrut( FEATURE_ROW_PADDING_V ) );
                    }

                // create a horizontal container for the two columns on this visual row
                final JPanel rowContainer = new JPanel();
                rowContainer.setLayout( new BoxLayout( rowContainer, BoxLayout.X_AXIS ) );
                rowContainer.setOpaque( false );
                rowContainer.setAlignmentX( Component.LEFT_ALIGNMENT );

                for ( int c = 0; c < FEATURE_COLUMNS; c++ )
                    {
                    if ( c > 0 )
                        {
                        rowContainer.add( Box.createHorizontalStrut( FEATURE_COLUMN_GAP ) );
                        }

                    // calculate which feature index belongs in this column at this row
                    final int featureIndex = r + c * numVisualRows;
                    if ( featureIndex < totalFeatures )
                        {
                        rowContainer.add( rows.get( featureIndex ) );
                        }
                    else
                        {
                        // empty cell: add a transparent placeholder to maintain grid alignment
                        final JPanel filler = new JPanel();
                        filler.setOpaque( false );
                        // Fillers take the same width as a real row, so the last row's single
                        // entry keeps its column position.
                        filler.setPreferredSize( new Dimension( rowWidth, FEATURE_ROW_HEIGHT ) );
                        filler.setMaximumSize( new Dimension( rowWidth, FEATURE_ROW_HEIGHT ) );
                        rowContainer.add( filler );
                        }
                    }

                // The fixed maximum height stops the vertical BoxLayout from stretching a row when
                // the card is taller than its content, for example after the masonry equalization.
                rowContainer.setMaximumSize( new Dimension( Integer.MAX_VALUE, FEATURE_ROW_HEIGHT ) );
                listPanel.add( rowContainer );
                }

            // The glue takes any extra card height, so rows stay packed at the top of a stretched
            // card.
            listPanel.add( Box.createVerticalGlue() );
            }
        }

    /**
     * Individual feature row panel with icon, text, description arrow, and hover
     * background highlighting. Clicking anywhere on the row launches the feature
     * and dismisses the dialog.
     * <p>
     * The hover background spans the full row including the icon area and text.
     * <p>
     * Category rows do not initiate drag-and-drop in the flat card layout.
     */
    private class FeatureRowPanel extends JPanel
        {
        /** The feature this row represents. */
        private final MenuFeature feature;

        /** Whether the cursor is hovering over this row. */
        private boolean hovered = false;

        /** The arrow label shown on hover for the description popup. */
        private JLabel arrowLabel;

        /** The star label shown on hover; always visible for favorites. */
        private JLabel starLabel;

        /**
         * Uppercased concatenation of tags, long name, short name, and
         * type label. Pre-computed so each keystroke can filter rows
         * without rebuilding strings.
         */
        final String searchableText;

        /**
         * Constructs a feature row for the given feature.
         *
         * @param feature the feature to display
         */
        FeatureRowPanel( final MenuFeature feature )
            {
            this.feature = feature;
            // The search text is built once per row at construction.
            searchableText = buildSearchableText( feature );

            setOpaque( false );
            setLayout( new BorderLayout( ScaleUtil.deriveSize( 8 ), 0 ) );
            setBorder( new EmptyBorder( FEATURE_ROW_PADDING_V, FEATURE_ROW_PADDING_H,
                                        FEATURE_ROW_PADDING_V, FEATURE_ROW_PADDING_H ) );
            setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );

            // size for two-column layout; height stays fixed, width uses equal column split
            final int rowWidth = ( CATEGORY_CARD_WIDTH - CARD_INTERNAL_PADDING * 2 - 1 * FEATURE_COLUMN_GAP ) / FEATURE_COLUMNS;
            // Preferred and maximum sizes are fixed to an equal share of the card's inner width.
            // With a 500 px card, 14 px padding and a 6 px gap, each row is (500 - 28 - 6) / 2 =
            // 233 px wide.
            setPreferredSize( new Dimension( rowWidth, FEATURE_ROW_HEIGHT ) );
            setMaximumSize( new Dimension( rowWidth, FEATURE_ROW_HEIGHT ) );

            // icon
            final JLabel iconLabel = createFeatureIcon( feature );

            // name label
            final JLabel nameLabel = createNameLabel( feature );

            // star label (toggle favorite)
            starLabel = createStarLabel( feature );

            // description arrow
            arrowLabel = createArrowLabel();

            // assemble: icon -> text (center) -> star -> arrow (west to east)
            final JPanel textPanel = new JPanel( new BorderLayout() );
            textPanel.setOpaque( false );
            textPanel.add( nameLabel, BorderLayout.CENTER );
            // The star sits to the right of the name, inside the text area, so showing or hiding
            // it does not shift the icon or the arrow.
            textPanel.add( starLabel, BorderLayout.EAST );

            if ( iconLabel != null )
                {
                add( iconLabel, BorderLayout.WEST );
                }
            add( textPanel, BorderLayout.CENTER );
            // The arrow slot is always present. Only its glyph is painted on hover, so the text
            // width never jumps.
            add( arrowLabel, BorderLayout.EAST );

            // apply mouse handlers to all components so the entire row is clickable
            wireMouseHandlers( feature, iconLabel, nameLabel );
            }

        /**
         * Builds the uppercased searchable text string from the feature's
         * tags, long name, short name, and type label. Returns the result
         * with all characters converted to uppercase so comparisons are
         * case-insensitive without needing to toggle case each time.
         *
         * @param f the feature
         * @return uppercased searchable text
         */
        private String buildSearchableText( final MenuFeature f )
            {
            final StringBuilder sb = new StringBuilder();
            final String tags = f.getTags();
            if ( tags != null )
                {
                sb.append( tags );
                }
            // The ", " separators keep a term from matching across the end of one field and the
            // start of the next. For example, tags ending in "AB" followed by a name starting with
            // "CD" will not match "ABCD".
            sb.append( ", " );
            final String longName = f.getLongName();
            if ( longName != null )
                {
                sb.append( longName );
                }
            sb.append( ", " );
            final String shortName = f.getShortName();
            if ( shortName != null )
                {
                sb.append( shortName );
                }
            sb.append( ", " );
            if ( f.getType() != null )
                {
                sb.append( f.getType().getLabel() );
                }
            // Uppercased once at construction, so each keystroke only uppercases the search terms.
            return sb.toString().toUpperCase();
            }

        /**
         * Creates the feature name label with tooltip.
         *
         * @param f the feature whose long name is shown
         * @return the configured name label
         */
        private JLabel createNameLabel( final MenuFeature f )
            {
            final JLabel label = new JLabel( f.getLongName() );
            label.setFont( theme.plainFont );
            label.setForeground( theme.textFg );

            // tooltip from the feature's tooltip text, if it adds anything
            final String toolTip = buildToolTip( f );
            if ( !toolTip.isEmpty() )
                {
                label.setToolTipText( toolTip );
                }

            return label;
            }

        /**
         * Creates the clickable star label that toggles the given feature as a favorite.
         *
         * @param f the feature to mark/unmark as favorite
         * @return the configured star label
         */
        private JLabel createStarLabel( final MenuFeature f )
            {
            final JLabel label = new JLabel( isFavorite( f ) ? starOnIcon : starOffIcon );
            // A fixed width keeps the slot the same size whichever star icon is shown.
            final Dimension starDim = new Dimension( ScaleUtil.deriveSize( 18 ), FEATURE_ROW_HEIGHT );
            label.setPreferredSize( starDim );
            label.setMinimumSize( starDim );
            label.setToolTipText( "Toggle favorite" );
            label.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
            // The star starts hidden unless the feature is a favorite. Hovering the row shows it.
            label.setVisible( isFavorite( f ) );
            label.addMouseListener( new MouseAdapter()
            {
            public void mousePressed( final MouseEvent e )
                {
                // The press is consumed so it does not also count as a row press. Row launches
                // happen in mouseClicked, which skips the star.
                e.consume();
                toggleFavorite( f );
                label.setIcon( isFavorite( f ) ? starOnIcon : starOffIcon );
                }
            } );
            return label;
            }

        /**
         * Creates the arrow label shown on hover to indicate a description exists.
         * Paints its own arrow glyph in {@code theme.textFg} so it adapts to any
         * theme; hovering it shows the description popup.
         *
         * @return the configured arrow label
         */
        private JLabel createArrowLabel()
            {
            final JLabel label = new JLabel()
                {
                @Override
                protected void paintComponent( final Graphics g )
                    {
                    // The glyph is only painted while the owning row is hovered. It uses the outer
                    // row's hover flag, not the label's own state.
                    super.paintComponent( g );
                    if ( hovered )
                        {
                        final Graphics2D g2 = (Graphics2D) g.create();
                        g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
                        g2.setColor( theme.textFg );
                        g2.setStroke( ARROW_STROKE );

                        final int midY = getHeight() / 2;
                        final int cx = getWidth() / 2;
                        // A chevron pointing right, from (cx - 2, mid - 4) to the tip at (cx + 3,
                        // mid) and back to (cx - 2, mid + 4), when the offsets are 2, 3 and 4.
                        g2.drawLine( cx - ARROW_OFFSET_SMALL, midY - ARROW_HALF_HEIGHT,
                                     cx + ARROW_OFFSET_LARGE, midY );
                        g2.drawLine( cx + ARROW_OFFSET_LARGE, midY,
                                     cx - ARROW_OFFSET_SMALL, midY + ARROW_HALF_HEIGHT );
                        g2.dispose();
                        }
                    }
                };
            final Dimension arrowDim = new Dimension( ScaleUtil.deriveSize( 18 ), FEATURE_ROW_HEIGHT );
            label.setPreferredSize( arrowDim );
            label.setMinimumSize( arrowDim );
            return label;
            }

        /**
         * Attaches mouse handlers to the row, icon label, and name label so
         * hover and click events work across the entire row area.
         *
         * @param f         the feature to launch on click
         * @param iconLabel the icon label (may be {@code null})
         * @param nameLabel the name label
         */
        private void wireMouseHandlers( final MenuFeature f, final JLabel iconLabel, final JLabel nameLabel )
            {
            final MouseAdapter mouseHandler = new MouseAdapter()
            {
            public void mouseEntered( final MouseEvent e )
                {
                hovered = true;
                starLabel.setVisible( true );
                repaint();
                // The arrow label is repainted explicitly, because its glyph depends on the row's
                // hover flag, which the label does not track.
                arrowLabel.repaint();
                }

            public void mouseExited( final MouseEvent e )
                {
                // Exits into a child of the row still count as inside, so the hover is dropped
                // only when the pointer really leaves the row.
                final Point pt = SwingUtilities.convertPoint( e.getComponent(), e.getPoint(), FeatureRowPanel.this );
                if ( !FeatureRowPanel.this.contains( pt ) )
                    {
                    hovered = false;
                    // On exit, the star goes back to showing only for favorites.
                    starLabel.setVisible( isFavorite( f ) );
                    repaint();
                    arrowLabel.repaint();
                    }
                }

            public void mouseClicked( final MouseEvent e )
                {
                // clicks on the star label are handled by its own mouse listener
                if ( e.getComponent() != starLabel )
                    {
                    launchFeature( f );
                    }
                }
            };
            addMouseListener( mouseHandler );
            if ( iconLabel != null )
                {
                iconLabel.addMouseListener( mouseHandler );
                }
            nameLabel.addMouseListener( mouseHandler );
            // The star and arrow also get the shared handler, so hovering them keeps the row
            // highlighted.
            starLabel.addMouseListener( mouseHandler );
            // Clicking the arrow launches the feature like the rest of the row. Only the star is
            // excluded.
            arrowLabel.addMouseListener( mouseHandler );

            // arrow has its own handler to show the description popup on enter,
            // layered on top of the shared mouseHandler via a second listener
            arrowLabel.addMouseListener( new MouseAdapter()
            {
            public void mouseEntered( final MouseEvent e )
                {
                // The popup opens only while the pointer is over the arrow and closes when the
                // pointer leaves it.
                showDescriptionPopup( FeatureRowPanel.this, f );
                }

            public void mouseExited( final MouseEvent e )
                {
                hideDescriptionPopup();
                }
            } );
            }

        /**
         * Paints the hover background spanning the entire row when hovered.
         */
        @Override
        protected void paintComponent( final Graphics g )
            {
            // The row is not opaque. The hover fill is painted here, and children are drawn on top
            // by the superclass.
            if ( hovered )
                {
                final Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
                g2.setColor( theme.hoverBg );
                g2.fillRoundRect( 0, 0, getWidth() - 1, getHeight() - 1, FEATURE_ROW_CORNER_RADIUS, FEATURE_ROW_CORNER_RADIUS );
                g2.dispose();
                }
            super.paintComponent( g );
            }

        /**
         * Returns the feature's tooltip flattened to a single line, or an empty
         * string when there is none or it only repeats the long name.
         *
         * @param f the feature to build the tooltip for
         * @return the tooltip text, or empty if no useful text is available
         */
        private String buildToolTip( final MenuFeature f )
            {
            String tooltip = f.getTooltip();
            if ( tooltip != null )
                {
                // Newlines become spaces, so multi-line tooltip text shows on one line.
                tooltip = tooltip.replace( "\n", " " ).trim();
                }
            // suppress tooltips that would simply repeat what is already visible
            // in the name label
            if ( tooltip != null && !tooltip.isEmpty() && !tooltip.equals( f.getLongName() ) )
                {
                return tooltip;
                }

            return "";
            }
        }

    /**
     * Flow favorites panel with a drop/insertion indicator so the
     * user sees where a dragged favorite will be placed.
     */
    private class FavoritesFlowPanel extends JPanel
        {
        private int dropIndicatorIndex = -1;

        private void setDropIndicatorIndex( final int index )
            {
            // The panel is repainted only when the marker moves, not on every drag event that
            // resolves to the same slot.
            if ( dropIndicatorIndex != index )
                {
                dropIndicatorIndex = index;
                repaint();
                }
            }

        @Override
        protected void paintComponent( final Graphics g )
            {
            super.paintComponent( g );
            // A negative index means no drag marker is shown.
            if ( dropIndicatorIndex < 0 )
                {
                return;
                }

            final Component[] chips = getComponents();
            if ( chips.length == 0 )
                {
                return;
                }

            final Point marker = resolveFavoriteInsertionMarker( chips, dropIndicatorIndex );
            // The marker is at least 18 px tall, and otherwise the first chip's height minus 4, so
            // it reads as a bar beside the chips.
            final int lineHeight = Math.max( ScaleUtil.deriveSize( 18 ), chips[ 0 ].getHeight() - ScaleUtil.deriveSize( 4 ) );
            final int y1 = marker.y - ( lineHeight / 2 );
            final int y2 = marker.y + ( lineHeight / 2 );

            final Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
            g2.setColor( FAVORITE_DROP_INDICATOR_COLOR );
            g2.setStroke( new BasicStroke( 2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND ) );
            // An I-beam shape: a vertical line with short horizontal caps 3 px either side at each
            // end.
            g2.drawLine( marker.x, y1, marker.x, y2 );
            g2.drawLine( marker.x - ScaleUtil.deriveSize( 3 ), y1, marker.x + ScaleUtil.deriveSize( 3 ), y1 );
            g2.drawLine( marker.x - ScaleUtil.deriveSize( 3 ), y2, marker.x + ScaleUtil.deriveSize( 3 ), y2 );
            g2.dispose();
            }
        }

    // endregion
    }

/*
 * Supplies the shelf's "more" toolbar button, whose clicks carry the SHELF_PROPERTIES_CLICKED
 * action command. Two static helpers reorder a list of ShelfPanels by their layout ids. One
 * follows another panel list's order; the other follows the key order of a saved state map and
 * applies the flags stored in that map.
 */
package com.rentazo.fa.view.toolbar;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Icon;

import org.jdesktop.swingx.painter.ShapePainter;

public class ShelfProperties {
    public static String SHELF_PROPERTIES_CLICKED = "shelf.properties.clicked";
    private static final Color SYSTEM_OUTLINE_COLOR = new Color(90, 135, 165);
    /**
     * Duration of the alpha animation.
     */
    private static final int DURATION = 200;
    /**
     * Minimum alpha.
     */
    private static final float ALPHA_MIN = 0.4f;
    /**
     * Maximum alpha.
     */
    private static final float ALPHA_MAX = 1f;

    private Dimension minSize = new Dimension(ScaleUtil.deriveSize(14), ScaleUtil.deriveSize(24));
    private ShapePainter borderPainter;
    private AbstractButton button;
    private final AbstractButton fComponent;

    public ShelfProperties() {
        final Icon prefsIcon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/more.svg",
                LAFSettings.getToolBarIconHeight(), LAFSettings.getLauncherFgColor(), true);
        // The button is created once here, and the same instance is returned by getComponent and
        // used by getWidth.
        fComponent = new ToolBarButton(prefsIcon, null);
        button = fComponent;
        button.setActionCommand(SHELF_PROPERTIES_CLICKED);
    }

    public void setSize(Dimension newSize) {

    }

    public AbstractButton getComponent() {
        return fComponent;
    }

    public int getWidth() {
        return getComponent().getWidth();
    }

    /**
     * Synchronize the order of the shelf panels. This method is used to
     * return the components to the order from which they were retrieved
     * from preferences.
     *
     * @param shelfOrderSource
     * @param shelfOrderDest
     */
    public static void synchronizeShelfState(final List<ShelfPanel> shelfOrderSource,
            final List<ShelfPanel> shelfOrderDest) {
        // Panels are matched by layout id; if two destination panels share an id, only the later
        // one stays in the lookup and in the result.
        final Map<String, ShelfPanel> shelfLookup = Maps.newHashMap();
        for (final ShelfPanel shelfPanel : shelfOrderDest) {
            shelfLookup.put(shelfPanel.getLayoutId(), shelfPanel);
        }
        shelfOrderDest.clear();
        final List<ShelfPanel> sourceOutliers = Lists.newArrayList();
        // Matched panels are placed in source order and take the source panel's enabled flag.
        // Example: source [A,B,X] and dest [B,C,A] give [A,B] here, then C, then X.
        for (int index = 0; index < shelfOrderSource.size(); ++index) {
            final ShelfPanel sourcePanel = shelfOrderSource.get(index);
            final String sourceId = sourcePanel.getLayoutId();
            final ShelfPanel sortedPanel = shelfLookup.remove(sourceId);
            if (sortedPanel == null) {
                sourceOutliers.add(sourcePanel);
            } else {
                sortedPanel.setEnabled(sourcePanel.isEnabled());
                shelfOrderDest.add(sortedPanel);
            }
        }

        // Destination panels missing from the source follow in HashMap order, which is not
        // specified; unmatched source panels come last.
        for (final ShelfPanel destOutlier : shelfLookup.values()) {
            if (destOutlier == null) {
                continue;
            }
            shelfOrderDest.add(destOutlier);
        }
        for (final ShelfPanel sourceOutlier : sourceOutliers) {
            if (sourceOutlier == null) {
                continue;
            }
            shelfOrderDest.add(sourceOutlier);
        }
        shelfLookup.clear();
    }

    public static void synchronizeShelfState(final LinkedHashMap<String, Boolean> shelfState,
            final List<ShelfPanel> shelfOrderDest) {
        final Map<String, ShelfPanel> shelfLookup = Maps.newHashMap();
        for (final ShelfPanel shelfPanel : shelfOrderDest) {
            if (shelfPanel.getLayoutId() == null) {
                continue;
            }
            shelfLookup.put(shelfPanel.getLayoutId(), shelfPanel);
        }
        // Keys are read in the LinkedHashMap's insertion order; a key that matches a panel's
        // layout id enables or disables that panel from its value.
        final List<String> shelfOrderSource = Lists.newArrayList(shelfState.keySet());
        for (int index = 0; index < shelfOrderSource.size(); ++index) {
            final String shelfName = shelfOrderSource.get(index);
            final ShelfPanel sortPanel = shelfLookup.get(shelfName);
            if (sortPanel != null) {
                sortPanel.setEnabled(shelfState.get(shelfName));
                // Optional flags are stored under derived keys, e.g.
                // "panel.id.Tools.shelf.pinned"; an absent key leaves that setting unchanged.
                final Boolean pinned = shelfState.get(shelfName + "." + "shelf.pinned");
                if (pinned != null) {
                    sortPanel.setPinned(pinned);
                }
                final Boolean canMove = shelfState.get(shelfName + "." + "shelf.can.move");
                if (canMove != null) {
                    sortPanel.setCanMove(canMove);
                }
                final Boolean canEdit = shelfState
                        .get(shelfName + "." + "shelf.can.edit.title");
                if (canEdit != null) {
                    sortPanel.setCanEditTitle(canEdit);
                }
                shelfOrderDest.remove(sortPanel);
                // The panel moves to the position of its key among all keys, derived keys
                // included. Example: keys [A, A.shelf.pinned, B] put B at index 2, or at the end
                // when the list is shorter.
                if (index < shelfOrderDest.size()) {
                    shelfOrderDest.add(index, sortPanel);
                } else {
                    shelfOrderDest.add(sortPanel);
                }
            }
        }
        shelfLookup.clear();
    }
}

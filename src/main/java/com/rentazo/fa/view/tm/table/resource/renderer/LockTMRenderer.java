/*
 * Renders table cells normally and, for cells whose tree node reports the column's field as
 * locked, draws a translucent lock icon over them. getTableCellRendererComponent records the lock
 * state for the cell, and paintComponent reads it on the following paint. The icon is scaled to
 * the cell's inner height once, and the scaled image is reused for every later cell.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.resources.ResourceHandler;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JTable;

public class LockTMRenderer extends TMRenderer {
    private static final ResourceHandler IMAGES =
                    com.rentazo.fa.resources.Resource.getResource(TMImageBundle.class);

    /**
     * Holds the lock state of the cell just rendered, which the next paint uses.
     */
    private boolean isLocked = false;

    private final Icon LOCKED_ICON = ImageUtil.loadSVGIcon(IMAGES.getResource("LockedCell"));

    /**
     * Image to be drawn.
     */
    private final BufferedImage lockedImage = ImageUtil.toBufferedImageFromIcon(LOCKED_ICON);

    /**
     * Built lazily from the height of the first locked cell painted, then never recomputed, so
     * later cells of a different height reuse that size.
     */
    private BufferedImage scaledLockedImage;

    public LockTMRenderer(TMTable displayProvider) {
        super(displayProvider);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
        TreeTableNode node = tmTable.getTreeTableNode(row);
        TMField fid = tmTable.getFieldByViewIndex(column);
        // Reset before the lookup, so a row with no tree node renders as unlocked instead of
        // keeping the previous cell's state.
        this.isLocked = false;
        if (node != null) {
            this.isLocked = node.isLocked(fid);
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (this.isLocked) {
            Graphics2D g2 = (Graphics2D) g;

            Insets insets = getInsets();
            if (scaledLockedImage == null) {
                // Fits the image inside the vertical insets. The width changes by the same number of
                // pixels as the height: a 24x24 image in a 16 px inner height becomes
                // 16x16.
                int newHeight = getHeight() - (insets.top + insets.bottom);
                int heightDiff = lockedImage.getHeight() - newHeight;
                int newWidth = lockedImage.getWidth() - (int) (heightDiff * 1.0f);
                scaledLockedImage =
                    ImageUtil.getFasterScaledInstance(lockedImage, newWidth, newHeight,
                        RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);
            }
            // The icon is drawn at 45% opacity over the cell text. The original composite is
            // restored afterwards, so other painting on this Graphics is not affected.
            AlphaComposite alpha = AlphaComposite.SrcOver.derive(0.45f);
            Composite composite = g2.getComposite();
            g2.setComposite(alpha);
            g2.drawImage(scaledLockedImage, insets.left, insets.top, null);
            g2.setComposite(composite);
        }
    }

    /**
     * Factory that builds a lock renderer for a given table.
     */
    public static Function<TMTable, LockTMRenderer> ICON_RENDERER = LockTMRenderer::new;
}

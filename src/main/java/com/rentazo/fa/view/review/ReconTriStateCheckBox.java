package com.rentazo.fa.view.review;

import com.google.common.base.Optional;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.AbstractRegionPainter;

/**
 * TriState Checkbox for the Recon Table.
 * <p>
 * Contains the Enum for the {@link TriState} checkbox.
 */
public interface ReconTriStateCheckBox {

    /**
     * Key for the partial state.
     */
    String PARTIAL = "partial";

    /**
     * Enum class to work with the TriState checkbox.
     */
    enum TriState {
        /**
         * A Selected state.
         */
        SELECTED,
        /**
         * An Unchecked state.
         */
        UNSELECTED,
        /**
         * A partially checked state.
         */
        PARTIAL;

        /**
         * Returns the state matching the given boolean.
         * <p>
         * If given a true will return selected, the false returns unselected.
         *
         * @param selected
         *         The boolean flag for selection.
         *
         * @return The {@link TriState}.
         */
        public static TriState of(boolean selected) {
            // Never returns PARTIAL; the partial state cannot come from a boolean.
            return selected ? TriState.SELECTED : TriState.UNSELECTED;
        }

    }

    /**
     * Enum class to work with the TriState checkbox's Icons.
     */
    enum TriStateIconPainter {
        /**
         * An Enabled painter state.
         */
        ENABLED("CheckBox[Enabled].iconPainter"),
        /**
         * An Enabled Selected painter state.
         */
        ENABLED_SELECTED("CheckBox[Selected].iconPainter"),
        /**
         * A Disabled painter state.
         */
        DISABLED("CheckBox[Disabled].iconPainter"),
        /**
         * A Disabled selected painter state.
         */
        DISABLED_SELECTED("CheckBox[Disabled+Selected].iconPainter"),
        /**
         * An Enabled Partial painter state.
         */
        ENABLED_PARTIAL("Enabled Partial", true),
        /**
         * A Disabled Partial painter state.
         */
        DISABLED_PARTIAL("Disabled Partial", true);

        /**
         * The string type.
         */
        private final String type;

        /**
         * The flag for a partial icon.
         */
        private final boolean isPartial;

        /**
         * The folder for the image resource.
         */
        private static String folder = Util.getImageResourceFolder();

        /**
         * The location of the image for the partial icon.
         */
        private static final String PARTIAL_LOCATION = "com/rentazo/fa/resources/images/" + folder + "partialcheckbox.png";

        /**
         * The partial image icon.
         */
        private static final ImageIcon partialImage = new ImageIcon(ReconTriStateCheckBox.TriStateIconPainter.getImage(ReconTriStateCheckBox.TriStateIconPainter.PARTIAL_LOCATION));

        /**
         * The Default constructor. By default {@link TriStateIconPainter#isPartial} is false.
         *
         * @param type
         *         The string type of the painter.
         */
        TriStateIconPainter(String type) {
            // Plain painters are never partial.
            this.type = type;
            isPartial = false;
        }

        /**
         * Additional constructor that specifies if {@link TriStateIconPainter#isPartial} is true or false.
         *
         * @param type
         *         The string specification from the enum.
         * @param isPartial
         *         The flag for indicating a partial image.
         */
        TriStateIconPainter(String type, boolean isPartial) {
            this.type = type;
            this.isPartial = isPartial;
        }

        /**
         * Finds a Region Painter for the given type.
         * <p>
         * An easy way to lookup the painter.
         *
         * @return The optional painter.
         */
        private final Optional<AbstractRegionPainter> findRegionPainter() {
            final String type;

            // Partial states have no UIManager key of their own, so they borrow the plain
            // painter's key. For example, ENABLED_PARTIAL looks up
            // "CheckBox[Enabled].iconPainter", and drawImageIcon paints the partial mark over it.
            // The comparison relies on toString returning type.
            if (this.type.equals(TriStateIconPainter.ENABLED_PARTIAL.toString())) {
                type = TriStateIconPainter.ENABLED.toString();
            } else if (this.type.equals(TriStateIconPainter.DISABLED_PARTIAL.toString())) {
                type = TriStateIconPainter.DISABLED.toString();
            } else {
                type = this.type;
            }

            // If the look and feel lacks these keys or maps them to another kind of object, the
            // result is absent.
            final Object object = UIManager.get(type);

            if (!(object instanceof AbstractRegionPainter)) {
                return Optional.absent();
            }

            return Optional.of((AbstractRegionPainter) object);
        }

        /**
         * Draws an {@link ImageIcon} for the given {@link ReconTriStateCheckBox TriStateIconPainter}.
         *
         * @param width
         *         The width of the icon.
         * @param height
         *         The height of the icon.
         *
         * @return The {@link ImageIcon}.
         */
        public final ImageIcon drawImageIcon(int width, int height) {
            // The image is allocated before the painter check. BufferedImage rejects a zero or
            // negative width or height.
            final Image image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            final Optional<AbstractRegionPainter> optPainter = findRegionPainter();

            // With no painter, partial states fall back to the preloaded image, which is null if
            // loading failed. The other states return null.
            if (!optPainter.isPresent() && isPartial) {
                return partialImage;
            } else if (!optPainter.isPresent()) {
                return null;
            }

            final AbstractRegionPainter painter = optPainter.get();
            final Graphics2D g2d = (Graphics2D) image.getGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The painter gets a null component and paints the full width and height.
            painter.paint(g2d, null, width, height);
            if (isPartial) {
                drawPartial(g2d);
            }

            return new ImageIcon(image);
        }

        /**
         * Loads the partial checkbox image, scaled to 16x16.
         *
         * @param imagePath
         *         The location and type of image it is.
         *
         * @return The image itself.
         */
        private static final Image getImage(String imagePath) {
            try {

                // Depends on folder being set first. That holds because folder is declared before
                // partialImage, whose initializer calls this method.
                final Image image = ImageIO.read(ClassLoader.getSystemResource("com/rentazo/fa/resources/images/" + folder + "partialcheckbox.png"));
                final BufferedImage bImg = ImageUtil.toBufferedImage(image);
                return ImageUtil.getFastestScaledInstance(bImg, 16, 16);
            } catch (IOException e) {
                // A read failure yields null instead of an exception.
                return null;
            }
        }

        /**
         * Draws the partial image on the Tri State Checkbox.
         *
         * @param graphics
         *         The graphics for this image.
         */
        private final void drawPartial(Graphics graphics) {
            graphics.setColor(Color.BLACK);
            // Fixed 8x8 square covering pixels 5 to 12. At 16x16 this leaves a 5-pixel margin on
            // the left and top and 3 on the right and bottom, whatever size was requested.
            graphics.fillRect(5, 5, 8, 8);
        }

        /**
         * To String with the identifier.
         */
        @Override
        public String toString() {
            // Returns the UIManager key or label, not the constant name. findRegionPainter
            // compares against this value, so changing it changes the lookup.
            return type;
        }

    }

}

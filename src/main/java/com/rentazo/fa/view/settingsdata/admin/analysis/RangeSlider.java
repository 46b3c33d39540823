/*
 * Keeps a range in one bounded-range model: the slider value is the lower end and value plus
 * extent the upper end. Each setter clamps its end against the other and writes both at once
 * through setRangeProperties. The UI adds a second thumb rectangle, places and paints it from the
 * upper value, and its track listener picks on press which thumb the drag moves.
 */
package com.rentazo.fa.view.settingsdata.admin.analysis;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Horizontal slider with two thumbs that pick a range: the value is its lower end and the upper
 * value its upper end (kept in the model's extent). Dragging moves the thumb nearest the pointer,
 * and the thumbs cannot pass each other.
 */
public class RangeSlider extends JSlider {

    public RangeSlider() {
        // Range 0 to 100 with value 0; the extent of 100 set next puts the upper end at the
        // maximum, so the whole range starts selected.
        super(HORIZONTAL, 0, 100, 0);
        setExtent(100);
    }

    @Override
    public void updateUI() {
        // Installing the range UI here means a look-and-feel change still gives two thumbs.
        setUI(new RangeSliderUI(this));
        updateLabelUIs();
    }

    /**
     * Moves the lower end, keeping the upper end where it is.
     */
    @Override
    public void setValue(int value) {
        int upper = getUpperValue();
        // Clamped between the minimum and the upper end; e.g. with upper 80, a value of 90 gives
        // lower 80 and extent 0, and a value of 30 gives extent 50.
        int lower = Math.max(getMinimum(), Math.min(value, upper));
        getModel().setRangeProperties(lower, upper - lower, getMinimum(), getMaximum(), getValueIsAdjusting());
    }

    public int getUpperValue() {
        return getValue() + getExtent();
    }

    public void setUpperValue(int upperValue) {
        int lower = getValue();
        // Clamped between the lower end and the maximum; e.g. with lower 20 and maximum 100, 150
        // gives upper 100 (extent 80) and 10 gives upper 20 (extent 0).
        int upper = Math.max(lower, Math.min(upperValue, getMaximum()));
        getModel().setRangeProperties(lower, upper - lower, getMinimum(), getMaximum(), getValueIsAdjusting());
    }

    private static class RangeSliderUI extends BasicSliderUI {

        private final RangeSlider slider;
        private Rectangle upperThumbRect = new Rectangle();
        /**
         * Set on each press and read by every drag until the next press.
         */
        private boolean draggingUpper = false;

        RangeSliderUI(RangeSlider slider) {
            super(slider);
            this.slider = slider;
        }

        @Override
        protected TrackListener createTrackListener(JSlider slider) {
            return new RangeTrackListener();
        }

        @Override
        protected void calculateThumbSize() {
            super.calculateThumbSize();
            upperThumbRect.setSize(thumbRect.width, thumbRect.height);
        }

        @Override
        protected void calculateThumbLocation() {
            super.calculateThumbLocation();
            int x = xPositionForValue(slider.getUpperValue()) - upperThumbRect.width / 2;
            upperThumbRect.setLocation(x, thumbRect.y);
        }

        @Override
        public void paint(Graphics g, JComponent c) {
            super.paint(g, c);
            Rectangle lowerThumb = thumbRect;
            // paintThumb draws at thumbRect, so it points at the upper rectangle for this one call
            // and is restored in finally, because layout and hit tests keep using thumbRect as the
            // lower thumb.
            thumbRect = upperThumbRect;
            try {
                paintThumb(g);
            } finally {
                thumbRect = lowerThumb;
            }
        }

        @Override
        public void paintTrack(Graphics g) {
            super.paintTrack(g);
            int left = thumbRect.x + thumbRect.width / 2;
            int right = upperThumbRect.x + upperThumbRect.width / 2;
            g.setColor(slider.getForeground());
            int y = trackRect.y + trackRect.height / 2;
            // A 3-pixel bar between the thumb centres; the max keeps its width from going
            // negative.
            g.fillRect(left, y - 1, Math.max(0, right - left), 3);
        }

        private class RangeTrackListener extends TrackListener {
            @Override
            public void mousePressed(MouseEvent e) {
                if (!slider.isEnabled()) {
                    return;
                }
                int lowerCenter = thumbRect.x + thumbRect.width / 2;
                int upperCenter = upperThumbRect.x + upperThumbRect.width / 2;
                // The nearer centre wins and a tie goes to the lower thumb, unless both centres
                // coincide and the press is to their right: e.g. both at 50, a press at 60 takes
                // the upper and one at 40 the lower, so stacked thumbs can be pulled apart either
                // way.
                draggingUpper = Math.abs(e.getX() - upperCenter) < Math.abs(e.getX() - lowerCenter)
                        || (lowerCenter == upperCenter && e.getX() > upperCenter);
                slider.setValueIsAdjusting(true);
                moveTo(e.getX());
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (slider.isEnabled()) {
                    moveTo(e.getX());
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                slider.setValueIsAdjusting(false);
                slider.repaint();
            }

            private void moveTo(int x) {
                int value = valueForXPosition(x);
                if (draggingUpper) {
                    slider.setUpperValue(value);
                } else {
                    slider.setValue(value);
                }
                // Recomputed now so the next press measures distances from the moved thumbs.
                calculateThumbLocation();
                slider.repaint();
            }
        }
    }
}

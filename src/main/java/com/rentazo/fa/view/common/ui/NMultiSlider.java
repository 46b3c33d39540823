package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.StringOut;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXMultiThumbSlider;
import org.jdesktop.swingx.multislider.Thumb;
import org.jdesktop.swingx.multislider.ThumbListener;
import org.jdesktop.swingx.multislider.ThumbRenderer;
import org.jdesktop.swingx.multislider.TrackRenderer;


public class NMultiSlider extends JXMultiThumbSlider<JComponent> {

	public class NMultiSliderChangeEvent extends ChangeEvent {

		private int thumbIndex;
		private Double value;

		public NMultiSliderChangeEvent(NMultiSlider slider, int thumbIndex, Double value) {
			super(slider);
			this.thumbIndex = thumbIndex;
			this.value = value;
		}
		
		public int getThumbIndex() {
			return thumbIndex;
		}
		public void setThumbIndex(int thumbIndex) {
			this.thumbIndex = thumbIndex;
		}
		public Double getValue() {
			return value;
		}
		public void setValue(Double value) {
			this.value = value;
		}
	}
	
	/**
	 * Custom thumb renderer class for the NMultiSlider.
	 * 
	 */
	private class NMultiSliderThumbRenderer extends JButton implements ThumbRenderer {

		// thumb shape (arrow) in a polygon
		int[] x = { 0, 10, 5, 0 };
		int[] y = { 1, 1, 11, 1 };
		Color c = new Color(0, 51, 102).brighter();
		Color selectedColor = new Color(102, 102, 255);
		int index;

		public NMultiSliderThumbRenderer() {
		}

		/**
		 * One component paints every thumb. index is set here before each paint so the selected
		 * thumb can be drawn brighter with a dashed outline.
		 */
		public JComponent getThumbRendererComponent(JXMultiThumbSlider slider, int thumbIndex, boolean selected) {
			this.index = thumbIndex;
			return this;
		}

		protected void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			// set anti-alias
			g2.setStroke(new BasicStroke(2f));
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor((selectedThumbIndex == index ? c.brighter().brighter() : c));
			g.fillPolygon(x, y, x.length);
			
			if (selectedThumbIndex == index) {
				g2.setColor(selectedColor);
				float[] dashPhase = { 1.5f, 1.5f };
				g2.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 2.0f, dashPhase, 1f));
				g2.drawRect(0, 0, this.getSize().width-1, this.getSize().height-1);
			}
		}
	}

	private class NMultiSliderTrackRenderer extends JSeparator implements TrackRenderer {

		Color topColor = new Color(153, 204, 255);
		Color bottomColor = new Color(102, 153, 204);

		public NMultiSliderTrackRenderer() {
		}

		/**
		 * The track is always 12 px high. paintComponent below uses this height to place the
		 * labels under the track.
		 */
		public JComponent getRendererComponent(JXMultiThumbSlider slider) {
			Dimension d = slider.getSize();
			setSize(new Dimension(d.width, 12));
			return this;
		}

		protected void paintComponent(Graphics g) {
			int x = 1;
			int y = 8;
			int w = getSize().width - 2 * x;
			int h = 8;

			Graphics2D g2 = (Graphics2D) g;
			Paint oPaint = g2.getPaint();
			Stroke oStroke = g2.getStroke();

			g2.setStroke(new BasicStroke(4f));

			// set anti-alias
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			GradientPaint gradient = new GradientPaint(1, 1, bottomColor, 1, h, topColor, true);
			g2.setPaint(gradient);
			g2.fillRect(x, y, w, h);

			g2.setPaint(oPaint);
			g2.setStroke(oStroke);
			g2.setColor(Color.white);

			// draw discrete values if applicable
			if (showDiscreteValues) {
				for (Number n : discreteValues) {
					float p = getPositionForValue(n.doubleValue());
					x = getPixelForPosition(p);
					g2.drawLine(x, y, x, y + h);
				}
			}
		}
	}

	int thumbWidth = 10;  // set this to thumb width. 
	NMultiSliderThumbRenderer thumbRenderer = new NMultiSliderThumbRenderer();
	NMultiSliderTrackRenderer trackRenderer = new NMultiSliderTrackRenderer();

	// list of thumb value indices ( value index= index into discreteValues list )
	List<Integer> thumbValueIndices = new ArrayList<Integer>();

	// min value of slider
	Double min = 0d;

	// max value of slider
	Double max = 100d;

	// minimum increment value of this slider
	Double increment = 1d;

	// list of thumb labels (order from min to max)
	List<String> labels;

	// label position relative to the value (true = label before, value after). default: false
	boolean isPrefix = false;

	// if true, use a suffix (k, m), to indicate reduced value
	boolean isAbbreviateDisplayedValues = false;

	public final static int NO_SELECTION = -1;
	int selectedThumbIndex = NO_SELECTION;

	// the list of valid values for this slider
	List<Double> discreteValues = new ArrayList<Double>();

	// if true, draw a mark for each discrete value on the track
	boolean showDiscreteValues = false;

	// flag to specify if a thumb is in selection mode. This is necessary because of the way the JXMultiThumbSlider handles a
	// pressed mouse.
	boolean isSelecting = false;

	// set on mouse press; the next focus gain with an unknown cause then selects the thumb closest to the mouse position.
	boolean handleUnknownFocusEvent = false;

	DecimalFormat decimalFormat = new DecimalFormat("#,###");
	DecimalFormat decimalFormat2 = new DecimalFormat("#,###.00");

	// list of registered listeners
	List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();

	public NMultiSlider(Double min, Double max, List<Double> values, Double increment) {

		this.min = min;
		this.max = max;
		this.increment = increment;
		setThumbRenderer(thumbRenderer);
		setTrackRenderer(trackRenderer);
		Dimension dim = getPreferredSize();
		// Only the height is fixed at 30. The width stays as the preferred width computed above.
		dim.height = 30;
		setPreferredSize(dim);

		// generate list of discrete values
		for (Double d = min; d <= max; d += increment) {
			discreteValues.add(d);
		}

		// add thumbs as necessary
		for (Double d : values) {
			float f = getPositionForValue(d);
			thumbValueIndices.add(getIndexForValue(d));
			getModel().addThumb(f, null);
		}

		// handle mouse events
		addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				// isSelecting is set when a thumb itself was pressed. In that case the release
				// only ends the drag, and only a release on the bare track moves the closest thumb
				// there.
				if (isSelecting) {
					isSelecting = false;
				} else {
					// e.getX() is the pixel of the mouse release
					int thumbIndex = getClosestThumb(e.getX());
					setSelectedThumbIndex(thumbIndex);
					
					Float mousePos = (float)e.getX() / getSize().width;
					// try to get nearest valid, discrete value
					int idx = getIndexForPosition(mousePos);
					// getIndexForValue rounds up to the next discrete value, so the previous value
					// is also checked and kept if it lies closer to the mouse.
					if (idx > 0) {
						float p1 = getPositionForValue(discreteValues.get(idx));
						float p2 = getPositionForValue(discreteValues.get(idx - 1));
						if (Math.abs(p2 - mousePos) < Math.abs(p1 - mousePos)) {
							idx--;
						}
					}
					setValue(thumbIndex, idx);
				}
			}

			public void mousePressed(MouseEvent e) {
				if (!hasFocus()) {
					requestFocus();
				}
				handleUnknownFocusEvent = true;
			}
		});

		// handle thumb drag/slide
		addMultiThumbListener(new ThumbListener() {

			int selectedThumbIdx;

			public void thumbSelected(int idx) {
				if (!hasFocus()) {
					requestFocus();
				}

				if (selectedThumbIdx != idx) {
					requestFocus();
				}

				setSelectedThumbIndex(idx);

				if (idx != NO_SELECTION) {
					// thumb is actually selected
					isSelecting = true;
				}
			}

			// NaN marks "no bound". The dragged thumb is pushed back onto a neighbour's position
			// only when it would pass it.
			public void thumbMoved(int thumbIndex, float pos) {
				isSelecting = false;

				// set constraint to avoid collision of thumbs, thumbs cannot pass each other. This does not prohibit thumbs from
				// occupying the same value.
				// look left and right, if necessary compare and change bound if necessary
				Float boundPos = Float.NaN;
				if (getModel().getThumbCount() > 1) {
					// look left
					if (thumbIndex > 0) {
						float lo = getModel().getThumbAt(thumbIndex - 1).getPosition();
						if (pos < lo) {
							// use this lower pos
							boundPos = lo;
						}
					}

					// look right
					if (thumbIndex != getModel().getThumbCount() - 1) {
						float hi = getModel().getThumbAt(thumbIndex + 1).getPosition();
						if (pos > hi) {
							boundPos = hi;
						}
					}
				}

				// move the thumb to the bound
				if (!boundPos.isNaN()) {
					getModel().getThumbAt(thumbIndex).setPosition(boundPos);
				}
			}

			public void mousePressed(MouseEvent e) {
			}
		});

		// sets whether or not this component can receive focus.
		setFocusable(true);
		// optional: true by default
		setEnabled(true);

		// catch key events
		addKeyListener(new KeyAdapter() {
			// Up/right and down/left step one discrete value. setValue clamps the result to the
			// list ends and to the neighbouring thumbs.
			public void keyPressed(KeyEvent e) {
				if (selectedThumbIndex != NO_SELECTION) {
					boolean changed = false;
					int thumbValueIndex = thumbValueIndices.get(selectedThumbIndex);
					if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_RIGHT) {
						thumbValueIndex++;
						changed = true;
					} else if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_LEFT) {
						thumbValueIndex--;
						changed = true;
					}

					if (changed) {
						setValue(selectedThumbIndex, thumbValueIndex);
					}
				}
			}
		});

		addFocusListener(new FocusListener() {
			
			// Tab moves the selection thumb by thumb. Focus is requested back while another thumb
			// remains, and past either end the selection is cleared so focus can leave the slider.
			public void focusLost(FocusEvent e) {
				int newIndex = selectedThumbIndex;
				
				// try to select next thumb in sequence
				if (isTraversalForward(e)) {
					newIndex++;
				} else if (e.getCause().equals(FocusEvent.Cause.TRAVERSAL_BACKWARD)) { // traversal backward
					newIndex--;
				} else {
					newIndex = NO_SELECTION;
				}
				
				// if this is in range, select it otherwise select no thumb
				if (newIndex < 0 || newIndex >= getModel().getThumbCount()) {
					// invalid index, select nothing
					newIndex = NO_SELECTION;
				} else {
					requestFocus();
				}
				setSelectedThumbIndex(newIndex);
				repaint();
				
				// useful for getting the slider to hand properly in focus traversal
				getModel().thumbValueChanged(getModel().getThumbAt(0));
			}

			/**
			 * Invoked when a component gains the keyboard focus.
			 */
			public void focusGained(FocusEvent e) {
				
				int newIndex = selectedThumbIndex;
				
				// After a mouse press, the focus cause is UNKNOWN, and the thumb nearest the
				// pointer is picked. getMousePosition returns null when the pointer is outside the
				// component, so the catch falls back to thumb 0.
				if (handleUnknownFocusEvent && isUnknown(e)) {
					try {
						newIndex = getClosestThumb(getMousePosition().x);
					} catch (Exception ex) {
						newIndex = 0;
					}
					handleUnknownFocusEvent = false;
				} else {
					// was there a prior selection ? if so, its still valid
					if (newIndex == NO_SELECTION) {
						newIndex = (isTraversalForward(e) ? 0 : getModel().getThumbCount() - 1);
					}
				}
				setSelectedThumbIndex(newIndex);
			}
			
			// Pointer or keyboard triggered event - select previous thumb or default to 0
			private boolean isTraversalForward(FocusEvent e) {
				// ACTIVATION counts as forward, so window activation starts at the first thumb.
				FocusEvent evt = e;
				return (evt.getCause().equals(FocusEvent.Cause.TRAVERSAL_FORWARD) || evt.getCause().equals(
						FocusEvent.Cause.ACTIVATION));
			}

			// Mouse triggered event - try to find thumb position under mouse cursor and select it
			private boolean isUnknown(FocusEvent e) {
				FocusEvent evt = e;
				return evt.getCause().equals(FocusEvent.Cause.UNKNOWN);
			}
		});
	}

	public void setSelectedThumbIndex(int idx) {
		selectedThumbIndex = idx;
		repaint();
	}
	
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		int w = getSize().width;
		int thumbCount = getModel().getThumbCount();
		
		FontMetrics fm = getFontMetrics(getFont());
		
		// text position below track usually works
		int top = trackRenderer.getBounds().height;
		
		Color labelColor = LAFSettings.getLabelFgColor();
		g.setColor(labelColor);
		
		int prevRightPx = 0;
		
		for (int i = 0; i < thumbCount; i++) {
			Thumb<JComponent> thumb = getModel().getThumbAt(i);
			float pos = thumb.getPosition();
			int idx = getIndexForPosition(pos);
			
			// try to get nearest valid, discrete value
			if (idx > 0) {
				float p1 = getPositionForValue(discreteValues.get(idx));
				float p2 = getPositionForValue(discreteValues.get(idx - 1));
				if (Math.abs(p2 - pos) < Math.abs(p1 - pos)) {
					idx--;
				}
			}
			double value = discreteValues.get(idx);
			
			DecimalFormat df = decimalFormat;
			String abbrev = "";
			// With abbreviation, 250000 shows as "250k" and 5000000 as "5.00m", using
			// decimalFormat2. The tests are strict, so 1000 stays "1,000".
			if (isAbbreviateDisplayedValues) {
				// truncate numbers larger than 1000 and replace the truncated part with a 'k'
				if (value > 1000.0) {
					value /= 1000.0;
					abbrev = "k";
				}
				
				// truncate numbers larger than 1,000,000 and replace with "m", set decimal format to #,###.00
				if (value > 1000.0) {
					value /= 1000.0;
					abbrev = "m";
					df = decimalFormat2;
				}
			}

			String valueStr = df.format(value) + abbrev;
			
			if (labels != null) {
				// labels must hold at least one entry per thumb, in thumb order.
				valueStr = (isPrefix ? labels.get(i) + valueStr : valueStr + labels.get(i));
			}
			
			// track pos converted to pixel pos: center-justified on thumb
			int pixel = getPixelForPosition(pos);
			int sw = fm.stringWidth(valueStr);

			// center on pixel
			int px = pixel - sw/2;
			
			// force inside slider bounds
			if (px < 0) {
				px = 2;
			}
			if (px + sw > w) {
				px = pixel - sw - 2;
			}

			// prevent overlap to the left
			if (px < prevRightPx) {
				px = prevRightPx + 3;
			}
			
			// prevent right overlap
			int overhang = px + sw - w;
			if (overhang > 0) {
				px -= overhang;
			}
			
			g.drawString(valueStr, px, top + fm.getHeight() + 2);
			
			// remember this right edge for the next left edge
			prevRightPx = px + sw;
		}
	}

	// gets the closest thumb (by value) to this x pos & returns its index
	// returns 0 if things went badly
	private int getClosestThumb(int pixel) {
		int thumbIndex = 0;
		
		Float mousePos = (float)pixel / getSize().width;
		
		// find nearest thumb (by value) to mouse position. Only do this if multiple thumbs exist.
		if (getModel().getThumbCount() > 1) {
			Double mouseValue = getValueForPosition(mousePos);
			Double minDelta = Double.MAX_VALUE;
			
			for (int i = 0; i < getModel().getThumbCount(); i++) {
				Float thumbPos = getModel().getThumbAt(i).getPosition();
				Double thumbValue = getValueForPosition(thumbPos);
				Double delta = Math.abs(mouseValue - thumbValue);
				if (delta.compareTo(minDelta) < 0 || ((delta.compareTo(minDelta) == 0) && (mousePos > thumbPos))) {
					minDelta = delta;
					thumbIndex = i;
				}
			}
		}
		
		return thumbIndex;
	}
	

	/**
	 * Gets the valid value index (into discreteValues list), given an actual (possibly non-valid) value. 
	 * @param value - possibly non-valid value
	 * @return valid value index (into discreteValues list) 
	 */
	private int getIndexForValue(double value) {
		int index = 0;
		Double floor = Math.floor(value + 0.5);

		while (floor > discreteValues.get(index) && index < discreteValues.size() - 1) {
			index++;
		}

		return index;
	}

	/**
	 * Gets the valid value index (into discreteValues list), given a valid (positive, non-zero) position.
	 * @param pos position
	 * @return valid value index (into discreteValues list)
	 */
	private int getIndexForPosition(float pos) {
		double value = min + pos * (max - min + 1.0);
		return getIndexForValue(value);
	}

	/** Gets the valid value (double) given a float position.
	 * @param pos position
	 * @return valid value (double)
	 */
	private Double getValueForPosition(float pos) {
		double value = min + pos * (max - min + 1.0);
		return discreteValues.get(getIndexForValue(value));
	}

	/** Gets the float position, given an actual (possibly non-valid) value. The returned result is not necessarily valid. It is
	 * strongly recommended that the returned value be validated.
	 * @param value value
	 * @return float position of actual value
	 */
	private float getPositionForValue(double value) {
		return (float) (1.00 - (max + 1.0 - value) / (max - min + 1.0));
	}

	/**
	 * Gets the pixel, given a valid (positive, non-zero) float position.
	 * @param pos position
	 * @return pixel at given position
	 */
	private int getPixelForPosition(float pos) {
		int w = getSize().width - thumbWidth;
		return (int) (w * pos) + thumbWidth/2;
	}

	/**
	 * Sets the thumb's value given a thumb index and value index (into DiscreteValues).
	 * 
	 * @param thumbIndex
	 * @param thumbValueIndex
	 * 
	 */
	private void setValue(int thumbIndex, int thumbValueIndex) {
		
		if (thumbValueIndex < 0) {
			thumbValueIndex = 0;
		}
		if (thumbValueIndex > discreteValues.size()-1) {
			thumbValueIndex = discreteValues.size()-1;
		}
		
		// set constraint to avoid collision of thumbs, thumbs cannot pass each other. This does not prohibit thumbs from
		// occupying the same value.
		if (getModel().getThumbCount() > 1) {
			// look left
			if (thumbIndex > 0) {
				int lo = thumbValueIndices.get(thumbIndex - 1);
				if (thumbValueIndex < lo) {
					// use this lower pos
					thumbValueIndex = lo;
				}
			}

			// look right
			if (thumbIndex != getModel().getThumbCount() - 1) {
				int hi = thumbValueIndices.get(thumbIndex + 1);
				if (thumbValueIndex > hi) {
					thumbValueIndex = hi;
				}
			}
		}

		// The index list is updated before the model position, so getValue and the label painting
		// agree once the repaint happens.
		thumbValueIndices.set(thumbIndex, thumbValueIndex);
		Double value = discreteValues.get(thumbValueIndex);
		float p = getPositionForValue(value);
		getModel().getThumbAt(thumbIndex).setPosition(p);
		notifyChangeListeners(thumbIndex, value);
	}

	/**
	 * Sets the thumb's value given a thumb index and a value, which is mapped to the nearest discrete value index.
	 * 
	 * @param thumbIndex
	 * @param value
	 * 
	 */
	public void setValue(int thumbIndex, Double value) {
		int valueIndex = getIndexForValue(value);
		setValue(thumbIndex, valueIndex);
	}

	/**
	 * Gets the thumb's value given a thumb index.
	 * 
	 * @param thumbIndex
	 * 
	 * @return value given a thumb index.
	 */
	public Double getValue(int thumbIndex) {
		int thumbValueIndex = thumbValueIndices.get(thumbIndex); 
		return discreteValues.get(thumbValueIndex);
	}

	
	/**
	 * Gets the list of labels.
	 * 
	 * @return list of labels. Returns null if no labels exist.
	 */
	public List<String> getLabels() {
		return labels;
	}

	/**
	 * Sets a list of labels.
	 * 
	 * @param labels
	 */
	public void setLabels(List<String> labels) {
		this.labels = labels;
	}

	/**
	 * Returns whether labels are prefixed or suffixed.
	 * 
	 * @return true for prefix, false for not.
	 */
	public boolean isPrefix() {
		return isPrefix;
	}

	/**
	 * Determines whether labels are attached before or after values.
	 * 
	 * @param isPrefix
	 */
	public void setPrefix(boolean isPrefix) {
		this.isPrefix = isPrefix;
	}

	/**
	 * @return the isAbbreviateDisplayedValues
	 */
	public boolean isAbbreviateDisplayedValues() {
		return isAbbreviateDisplayedValues;
	}

	/**
	 * @param isAbbreviateDisplayedValues the isAbbreviateDisplayedValues to set
	 */
	public void setAbbreviateDisplayedValues(boolean isAbbreviateDisplayedValues) {
		this.isAbbreviateDisplayedValues = isAbbreviateDisplayedValues;
	}

	public List<Double> getDiscreteValues() {
		return discreteValues;
	}

	/**
	 * Sets valid values for this slider.
	 * 
	 * @param discreteValues
	 */
	public void setDiscreteValues(List<Double> discreteValues) {
		List<Double> oldValues = this.discreteValues;
		this.discreteValues = discreteValues;
		min = discreteValues.get(0);
		max = discreteValues.get(discreteValues.size() - 1);
		for (int i = 0; i < thumbValueIndices.size(); i++) {
			thumbValueIndices.set(i, getIndexForValue(oldValues.get(thumbValueIndices.get(i))));
		}

		repaint();
		showDiscreteValues = true;
	}

	public DecimalFormat getDecimalFormat() {
		return decimalFormat;
	}

	public void setDecimalFormat(DecimalFormat decimalFormat) {
		this.decimalFormat = decimalFormat;
	}

	/**
	 * Adds the specified listener.
	 * 
	 * @param l
	 */
	public void addChangeListener(ChangeListener l) {
		changeListeners.add(l);
	}

	/**
	 * Removes the specified listener.
	 * 
	 * @param l
	 */
	public void removeChangeListener(ChangeListener l) {
		changeListeners.remove(l);
	}

	/**
	 * Each listener runs in its own try block, so one failing listener does not stop the rest from
	 * being notified.
	 */
	private void notifyChangeListeners(int index, Double value) {
		NMultiSliderChangeEvent evt = new NMultiSliderChangeEvent(this, index, value);
		for (ChangeListener l : changeListeners) {
			try {
				l.stateChanged(evt);
			} catch (Exception e) {
				StringOut.println("exception in NMultiSLider change event, listener: " + l.getClass().getSimpleName() + ", ex: "
						+ e.toString());
			}
		}
	}

	public static void main(String[] args) {
		JPanel p = new JPanel(new GridLayout(0, 1, 10, 10));
		p.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		// one thumb
		List<Double> v = new ArrayList<Double>();
		p.add(new JLabel("One Thumb: (1 to 100 by 1s)"));
		v.add(75d);
		NMultiSlider sliderA = new NMultiSlider(1.0, 100.0, v, 1.0);
		p.add(sliderA);
		sliderA.setName("a");

		// two thumbs
		p.add(new JLabel("Two Thumbs: (w/ labels)"));
		v = new ArrayList<Double>();
		v.add(25d);
		v.add(50d);
		NMultiSlider sliderB = new NMultiSlider(1.0, 100.0, v, 1.0);
		p.add(sliderB);

		List<String> labels = new ArrayList<String>();
		labels.add("Min:");
		labels.add("Max:");

		sliderB.setLabels(labels);
		sliderB.setPrefix(true);
		sliderB.setName("b");
		
		// discrete values
		p.add(new JLabel("Discrete Values: (1, 2, 5, 10, 50, 100)"));
		v = new ArrayList<Double>();
		v.add(2d);

		List<Double> x = new ArrayList<Double>();
		x.add(1d);
		x.add(2d);
		x.add(5d);
		x.add(10d);
		x.add(50d);
		x.add(100d);
		NMultiSlider sliderC = new NMultiSlider(1.0, 100.0, v, 1.0);
		p.add(sliderC);
		sliderC.setDiscreteValues(x);
		sliderC.setName("c");

		// format test
		p.add(new JLabel("Abbreviated: "));
		v = new ArrayList<Double>();
		v.add(250000d);
		v.add(5000000d);
		NMultiSlider sliderD = new NMultiSlider(50000d, 10000000d, v, 50000d);
		p.add(sliderD);
		sliderD.setAbbreviateDisplayedValues(true);
		sliderD.setName("d");
		
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
		}

		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(p);
		frame.pack();
		frame.setLocation(800, 200);
		frame.setSize(new Dimension(400, 400));
		frame.setTitle("NMultiSlider Test");
		frame.setVisible(true);
	}
}

package com.rentazo.fa.view.chart;

import com.rentazo.fa.resources.lang.ChartLangBundle;
import com.rentazo.fa.view.ExcludeAutoFont;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.common.ui.NFontChooserDialog;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * View for setting grid options.
 *
 */
public class GridOptionsView extends View {
	/**
	 * Resources.
	 */
	private static ResourceBundle resource = ResourceBundle.getBundle(ChartLangBundle.class.getName());

	/**
	 * Major strings.
	 */
	private static final String MAJOR_STRING = resource.getString("GOV_MajorString");
	private static final String DAILY_STRING = resource.getString("GOV_DailyString");
	private static final String MINOR_STRING = resource.getString("GOV_MinorString");
	private static final String HORIZONTAL_STRING = resource.getString("GOV_HorizontalString");
	private static final String INTRADAY_TIME_STRING = resource.getString("GOV_IntradayTimeLabels");

	/**
	 * Major grids enable state.
	 */
	private boolean majorGridOn;
	
	/**
	 * Major time grids enabled state.
	 */
	private boolean majorTimeGridOn;

	/**
	 * Minor grids enabled state.
	 */
	private boolean minorGridOn;

	/**
	 * Horizontal grids enabled state.
	 */
	private boolean horizontalGridOn;

	/**
	 * Intraday time labels state.
	 */
	private boolean intradayTimeLabelsOn;

	/**
	 * CheckBox for major grids.
	 */
	private JCheckBox majorGridCheckBox;
	
	/**
	 * CheckBox for major time grids (daily/weekly/monthly)
	 */
	private JCheckBox majorTimeGridCheckBox;

	/**
	 * CheckBox for minor grids.
	 */
	private JCheckBox minorGridCheckBox;

	/**
	 * CheckBox for horizontal grids.
	 */
	private JCheckBox horizonalGridCheckBox;

	/**
	 * CheckBox for intraday time labels
	 */
	private JCheckBox intradayTimeLabelCheckBox;
		
	/**
	 * Button for selecting the color of the Last bar.
	 */
	private NColorChooserButton lastBarColorButton;

	/**
	 * Information overlay settings panel.
	 */
	private InfoPanel infoPanel;
	
	/**
	 * Shared by all instances and loaded once when the class initializes.
	 */
	protected static Font buttonFont = FontList.getMasterList().getFont("Button");
	protected static Font frameFont = buttonFont.deriveFont(Font.BOLD);

	/**
	 * Constructor.
	 * 
	 * @param majorGridEnabled
	 *          Major grids enabled.
	 *
	 * @param majorTimeGridEnabled
	 *          Major Time (daily/weekly/monthly) grids enabled.
	 * 
	 * @param minorGridEnabled
	 *          Minor grids enabled.
	 * 
	 * @param horizontalGridEnabled
	 *          Horizontal grids enabled.
	 *
	 * @param intradayTimeLabelsEnabled
	 *          Intraday time labels enabled.
	 * 
	 * @param lastBarColor
	 *          Color for the Last bar.
	 */
	public GridOptionsView(boolean majorGridEnabled,
			                   boolean majorTimeGridEnabled,
			                   boolean minorGridEnabled, 
			                   boolean horizontalGridEnabled,
			                   boolean intradayTimeLabelsEnabled,
			                   Color lastBarColor,
	                       Color backgroundColor,
	                       Color infoLayerColor,
	                       Color infoFontColor,
	                       float infoLayerAlpha,
	                       Font infoFont) {
		// These fields only seed the checkboxes in init; the getters read the checkboxes
		// themselves.
		this.majorGridOn = majorGridEnabled;
		this.majorTimeGridOn = majorTimeGridEnabled;
		this.minorGridOn = minorGridEnabled;
		this.horizontalGridOn = horizontalGridEnabled;
		this.intradayTimeLabelsOn = intradayTimeLabelsEnabled;

		// Must run after the fields above are set, since init selects the checkboxes from them.
		init(lastBarColor,
				 backgroundColor, 
				 infoLayerColor, 
				 infoFontColor,
				 infoLayerAlpha, 
				 infoFont);
	}
									 
							 
	/**
	 * Initialize.
	 */
	protected void init(Color lastBarColor,
			                 Color backgroundColor, 
			                 Color infoLayerColor, 
			                 Color infoFontColor,
			                 float infoLayerAlpha, 
			                 Font infoFont) {
		majorGridCheckBox = new JCheckBox(MAJOR_STRING);
		majorTimeGridCheckBox = new JCheckBox(DAILY_STRING);
		minorGridCheckBox = new JCheckBox(MINOR_STRING);
		horizonalGridCheckBox = new JCheckBox(HORIZONTAL_STRING);
		intradayTimeLabelCheckBox = new JCheckBox(INTRADAY_TIME_STRING);
		
		// Orange stays the color when no last-bar color is given.
		lastBarColorButton = new NColorChooserButton(Color.ORANGE);
		
		if (lastBarColor != null) {
			lastBarColorButton.setColor(lastBarColor);
		}
		
		majorGridCheckBox.setSelected(majorGridOn);
		majorTimeGridCheckBox.setSelected(majorTimeGridOn);
		minorGridCheckBox.setSelected(minorGridOn);
		horizonalGridCheckBox.setSelected(horizontalGridOn);
		intradayTimeLabelCheckBox.setSelected(intradayTimeLabelsOn);

		// The background color is used only to paint behind the preview.
		infoPanel = new InfoPanel(infoLayerAlpha, infoLayerColor, backgroundColor, infoFontColor,infoFont);
		
		setLayout(new MigLayout("fill","push[][]push","push[][][][][][]push"));

		add(majorGridCheckBox, "wrap");
		add(majorTimeGridCheckBox, "wrap");
		add(minorGridCheckBox, "wrap");
		add(horizonalGridCheckBox, "wrap");
		// The 15lp gap separates the checkboxes from the color row.
		add(intradayTimeLabelCheckBox, "wrap 15lp");
		// split 2 puts the color button and its label in one cell.
		add(lastBarColorButton,"split 2");
		add(new JLabel("Last Bar Color"),"wrap");
		add(new DividerTitle("", 0.01F),"grow, center, wrap 0");
		add(new JLabel("Information Overlay Settings"),"grow, wrap 10");
		add(infoPanel,"grow");
	}
											
	
	/**
	 * Getter for minorGridOn.
	 * 
	 * @return minorGridOn.
	 */
	public boolean getMinorGridOn() {
		// Every getter reads the live control, so it reflects edits made in the dialog rather than
		// the constructor arguments.
		return minorGridCheckBox.isSelected();
	}  
		
	
	/**
	 * Getter for horizontalGridOn.
	 * 
	 * @return horizontalGridOn.
	 */
	public boolean getHorizontalGridOn() {
		return horizonalGridCheckBox.isSelected();
	}  
	
	
	/**
	 * Getter for majorGridOn.
	 * 
	 * @return majorGridOn.
	 */
	public boolean getMajorGridOn() {
		return majorGridCheckBox.isSelected();
	}

	/**
	 * Getter for majorTimeGridOn.
	 * 
	 * @return majorTimeGridOn.
	 */
	public boolean getMajorTimeGridOn() {
		return majorTimeGridCheckBox.isSelected();
	}

	/**
	 * Getter for intradayTimeLabelsOn.
	 * 
	 * @return intradayTimeLabelsOn.
	 */
	public boolean getIntradayTimeLabelsOn() {
		return intradayTimeLabelCheckBox.isSelected();
	}

	/**
	 * Getter for color of Last bar.
	 * 
	 * @return Color of Last bar.
	 */
	public Color getLastLineColor() {
		return lastBarColorButton.getColor();
	}
	
	/**
	 * Getter for the color of the Information layer
	 */
	public Color getInfoLayerColor() {
		// The overlay values come from the preview, which every control in the overlay panel
		// updates.
		return infoPanel.getInfoLayerColor();
	}
	
	/**
	 * Getter for the color of the Information layer Font
	 */
	public Color getInfoLayerFontColor() {
		return infoPanel.getInfoLayerFontColor();
	}

	/**
	 * Getter for the transparency of the Information layer
	 */
	public float getInfoLayerAlpha() {
		return infoPanel.getInfoLayerAlpha();
	}

	/**
	 * Getter for the Information layer font.
	 */
	public Font getInfoLayerFont() {
		return infoPanel.getInfoLayerFont();
	}
	
	
	
	/**
	 * Panel to allow users to customize the appearance of the Information layer.
	 *
	 */
	class InfoPanel extends JPanel implements ExcludeAutoFont {
		InfoPreviewComponent infoPreview;

		
		public InfoPanel(float infoLayerAlpha, Color infoLayerColor, Color backgroundColor, Color infoFontColor,Font infoLayerFont) {
			init(infoLayerAlpha, infoLayerColor, backgroundColor, infoFontColor, infoLayerFont);
		}
		
		/**
		 * Initialize
		 * @param infoLayerAlpha
		 * @param infoLayerColor
		 * @param backgroundColor
		 * @param infoFontColor
		 * @param infoFont
		 */
		private void init(float infoLayerAlpha, Color infoLayerColor, Color backgroundColor, Color infoFontColor, Font infoFont) {
			// Indents the overlay controls 10 pixels from the left.
			setLayout(new MigLayout("insets 0 10 0 0"));
			
			infoPreview = new InfoPreviewComponent(infoLayerAlpha,infoLayerColor,backgroundColor,infoFontColor,infoFont);
			
			
			// Alpha in 0 to 1 maps onto the 0 to 100 slider, so 0.6 gives 60. The cast truncates,
			// and a result outside 0 to 100 makes the slider constructor throw.
			int sliderValue = (int) (infoLayerAlpha * 100);
			// Orientation 0 is horizontal.
			JSlider slider = new JSlider(0,0,100, sliderValue);
			slider.setMajorTickSpacing(25);
			slider.setMinorTickSpacing(5);
			slider.setPaintTicks(true);
			slider.setPaintLabels(true);
			// The preview turns each slider move back into alpha and repaints.
			slider.addChangeListener(infoPreview);
						
			NColorChooserButton colorButton = new NColorChooserButton(infoLayerColor);
			// Each color button reports through property changes, and the listener acts only on
			// "color".
			colorButton.addPropertyChangeListener(new LayerColorPropertyChangeListener(infoPreview));
			
			NColorChooserButton fontColorButton = new NColorChooserButton(infoFontColor);					
			fontColorButton.addPropertyChangeListener(new FontColorPropertyChangeListener(infoPreview));
			
			
			
			JButton fontButton = new JButton("Select Font");
			fontButton.addActionListener(new FontActionListener(infoPreview,infoFont));
			fontButton.addPropertyChangeListener(new FontPropertyChangeListener(infoPreview));
			// split 5 keeps both color buttons, their labels and the font button on one row.
			add(colorButton,"split 5, gap related");
			add(new JLabel("Layer Color"),"gap unrelated");
			add(fontColorButton,"gap related");
			add(new JLabel("Font Color"),"gap related");
			add(fontButton,"wrap 10");
			add(new JLabel("Transparency"),"wrap 0");
			// The slider and the preview share the last row.
			add(slider,"split 2");
			add(infoPreview,"ax center");
			
		}
		
		/**
		 * ActionListener that displays a font chooser for the Information layer.
		 *
		 */
		class FontActionListener implements ActionListener {
			private Font currentFont = null;
			private InfoPreviewComponent component;
			
			public FontActionListener(InfoPreviewComponent component, Font currentFont) {
				this.component = component;
				// currentFont is set only here, so the chooser always opens on the font given at
				// construction.
				this.currentFont = currentFont;
			}

			public void actionPerformed(ActionEvent arg0) {
				Font font = NFontChooserDialog.selectFont(SwingUtilities.windowForComponent(GridOptionsView.this),currentFont);
				// The chosen font goes straight to the preview, which holds the overlay font read
				// back by the getters.
				component.setLayerFont(font);
			}
		}
		
		/**
		 * The current transparency of the Information layer.
		 */
		public float getInfoLayerAlpha() {
			return infoPreview.getAlpha();
		}
		
		public Color getInfoLayerColor() {
			return infoPreview.getLayerColor();
		}
		
		public Color getInfoLayerFontColor() {
			return infoPreview.getFontColor();
		}
		
		public Font getInfoLayerFont() {
			return infoPreview.getLayerFont();
		}
	}

	/**
	 * Simple change listener that updates the layer color of the InfoPreview.
	 */
	class LayerColorPropertyChangeListener implements PropertyChangeListener {
		InfoPreviewComponent component;
		
		public LayerColorPropertyChangeListener(InfoPreviewComponent component) {
			this.component = component; 
		}
		
		public void propertyChange(PropertyChangeEvent evt) {
				// Other property changes fired by the button are ignored.
				if (evt.getPropertyName().equals("color")) {
					Color color = (Color)evt.getNewValue();
					component.setLayerColor(color);
				}
		}
	}

	/**
	 * Simple change listener that updates the font color of the InfoPreview.
	 */
	class FontColorPropertyChangeListener implements PropertyChangeListener {
		InfoPreviewComponent component;
		
		public FontColorPropertyChangeListener(InfoPreviewComponent component) {
			this.component = component; 
		}
		
		public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("color")) {
					Color color = (Color)evt.getNewValue();
					component.setFontColor(color);
				}
		}
	}

	/**
	 * Simple change listener that updates the font of the InfoPreview.
	 */
	class FontPropertyChangeListener implements PropertyChangeListener {
		InfoPreviewComponent component;
		
		public FontPropertyChangeListener(InfoPreviewComponent component) {
			this.component = component; 
		}
		
		public void propertyChange(PropertyChangeEvent evt) {
				// Acts only on "font" property changes.
				if (evt.getPropertyName().equals("font")) {
					Font font = (Font)evt.getNewValue();
					component.setLayerFont(font);
				}
		}
	}

	
	
	/**
	 * A component that displays a miniature representation of the Information layer,
	 * as it will appear if these setting are applied.
	 *
	 */
	class InfoPreviewComponent extends JComponent implements ChangeListener {
		/**
		 * The current transparency of the Information layer.
		 */
		private float alpha;
		
		/**
		 * The color of the Information layer.
		 */
		private Color layerColor;
		
		/**
		 * The Font color of the text painted in the Information Layer.
		 */
		private Color fontColor;

		/**
		 * The background color of the layer panel.
		 */
		private Color backgroundColor;
		
		/**
		 * The font used to paint the text. 
		 */
		private Font layerFont;
		
		/**
		 * The representative date-time to paint as a preview
		 */
		private String date;
		
		public InfoPreviewComponent(float alpha, Color textBackgroundColor, Color backgroundColor, Color fontColor, Font font) {
			this.alpha =  alpha;
			this.layerColor = textBackgroundColor;
			this.backgroundColor = backgroundColor;
			this.fontColor = fontColor;
			this.layerFont = font;
			// Formatted once with the default date-time format, so the preview text stays fixed
			// while the dialog is open.
			date = DateFormat.getInstance().format(Calendar.getInstance().getTime());
		}

		/**
		 * Return the transparency.
		 */
		public float getAlpha() {
			return alpha;
		}

		public Color getLayerColor() {
			return layerColor;
		}
		
		public void setLayerColor(Color color) {
			this.layerColor = color;
			repaint();
		}
		
		public Color getFontColor() {
			return fontColor;
		}
		
		public void setFontColor(Color color) {
			this.fontColor = color;
			repaint();
		}
		
		public Font getLayerFont() {
			return layerFont;
		}
		
		public void setLayerFont(Font layerFont) {
			this.layerFont = layerFont;
			repaint();
		}
		
		
		public Dimension getPreferredSize() {
			// Fixed preview size in pixels.
			return new Dimension(120,40);
		}
		
		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2d = (Graphics2D) g;

			
			// Measurements use the component font, not layerFont, so box sizes stay the same when
			// the overlay font changes.
			FontMetrics metrics = g2d.getFontMetrics(getFont());
			
			// The header strip is one line of the component font tall.
			int boxYOffset = metrics.getHeight();
			
			g2d.setColor(Color.BLACK);
			g2d.fillRect(0,0, getWidth(), boxYOffset-1);
			g2d.setColor(Color.DARK_GRAY);
			g2d.drawLine(0,boxYOffset-1,getWidth(),boxYOffset-1);
			g2d.setColor(Color.WHITE);			
			// A baseline at line height minus descent keeps the text inside the strip.
			g2d.drawString("Preview", 0, metrics.getHeight() - metrics.getDescent());
			
			g2d.setColor(backgroundColor);
			g2d.fillRect(0,boxYOffset,getWidth(),getHeight());
		
			// Only the layer box is blended at alpha.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
			g2d.setColor(layerColor);
			// The box is as wide as the date in the component font.
			g2d.fillRect(0,boxYOffset,metrics.stringWidth(date), metrics.getHeight());
			g2d.setFont(layerFont);
			
			
			// Back to opaque so the text draws at full strength over the box.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
			g2d.setColor(fontColor);
			g2d.drawString(date, 1, boxYOffset+metrics.getHeight() - metrics.getDescent());
			
		}
		
		
		public void stateChanged(ChangeEvent e) {
			JSlider source = (JSlider) e.getSource();
			Number value = source.getValue();
			int percentage = value.intValue();
			// Slider value back to alpha; 45 gives 0.45.
			alpha = (percentage/100f);
		
			repaint();
		}
		
	}

}

/*
 * Paints a toolbar-style panel background with gradients, choosing a drawing path in
 * paintComponent from a global LAFSettings switch, the renderWhenSmall and showEffect flags and
 * the show.fx system property. initDefaults runs from every constructor and from updateUI. It
 * makes the panel non-opaque, picks a background color from LAFSettings, then the
 * ToolBar.background UI default, then SystemColor.control, and installs a border that depends on
 * panel height. Panels up to 50 pixels tall get a highlight overlay and a one-pixel gradient
 * outline. Taller panels skip the highlight, and the border draws nothing and has zero insets
 * unless alwaysShowBorder is set. The linear path caches two-pixel-wide gradient strips per height
 * and stretches them across the width.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LinearGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;

/**
 * A JPanel that renders the gradient background;
 * allows rendering when large and when small.
 */
@SuppressWarnings("serial")
public class MultiGradientPanel extends JPanel {

	/**
	 * Stops for the overlay gradient, from ColoredButtonUtil.black0 at the top to black50 at the
	 * bottom; both the cached linear path and paintOpaqueGradient use it.
	 */
	static final float[] overFractions = { 0f, 1f };

	static final Color[] overColors = { ColoredButtonUtil.black0,
			ColoredButtonUtil.black50 };

	/**
	 * Read once when the class loads; with -Dshow.fx=true, paintComponent uses
	 * paintMultiStopGradient instead of the cached linear path.
	 */
	private static final boolean showfx = Boolean.parseBoolean(System
			.getProperty("show.fx", "false"));

	static final float[] hilightFractions = { 0f, 1f };

	static final Color[] hilightColors = { ColoredButtonUtil.white50,
			ColoredButtonUtil.white10 };

	static Rectangle boundingRadialRect = new Rectangle();

	/**
	 * Height threshold in pixels. At or below it the highlight overlay and border are drawn; above
	 * it the border has zero insets unless alwaysShowBorder is set, and paintOpaqueGradient does
	 * its fill.
	 */
	private static final int MAX_HILIGHTED_PANEL_SIZE = 50;

	/**
	 * When true, multiBorder keeps its one-pixel insets and outline even on panels taller than
	 * MAX_HILIGHTED_PANEL_SIZE.
	 */
	private boolean alwaysShowBorder = false;

	private boolean showEffect = true;

	public MultiGradientPanel() {
		super();
		initDefaults();
	}

	public MultiGradientPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
		initDefaults();
	}

	public MultiGradientPanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
		initDefaults();
	}

	public MultiGradientPanel(LayoutManager layout) {
		super(layout);
		initDefaults();
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// Re-applied after super.updateUI so the panel's own background and border replace
		// whatever the new UI delegate installs.
		initDefaults();
	}

	public boolean isAlwaysShowBorder() {
		return alwaysShowBorder;
	}

	public void setAlwaysShowBorder(boolean alwaysShowBorder) {
		this.alwaysShowBorder = alwaysShowBorder;
	}

	/**
	 * sets up default values for components such as opaque, etc.
	 */
	public void initDefaults() {
		setOpaque(false);
		// Fallback chain: LAFSettings first, then the look-and-feel's toolbar color, then the
		// platform control color.
		Color sColor = LAFSettings.getToolBarBgColor();
		if (sColor == null)
			sColor = UIManager.getColor("ToolBar.background");
		if (sColor == null)
			sColor = SystemColor.control;
		if (sColor != null) {
			// Wrapping in ColorUIResource marks the color as a UI default, so a later
			// look-and-feel install may replace it, whereas a plain Color set by a caller is kept.
			ColorUIResource actual = new ColorUIResource(sColor);
			setBackground(actual);
		}
		setBorder(new multiBorder());
	}

	@Override
	protected void paintComponent(Graphics g) {
		// With the LAFSettings texture switch off, the standard JPanel painting is used on the
		// original Graphics.
		if (LAFSettings.isEnableToolbarTexturesGradients()) {
			Graphics2D g2 = (Graphics2D) g.create();
			if (renderWhenSmall){
				
				if (showEffect){
					if (showfx){
						paintMultiStopGradient(g2);
					}
					else {
						paintLinearGradient(g2);
					}
				} else {
					super.paintComponent(g2);
				}
					
			}
			else {
				// With renderWhenSmall false, only panels taller than MAX_HILIGHTED_PANEL_SIZE get
				// a fill, and shorter ones are left unpainted here.
				paintOpaqueGradient(g2);
			}
			g2.dispose();
		} else {
			super.paintComponent(g);
		}
	}
	
	/**
	 * Chooses between the effect paths and paintOpaqueGradient in paintComponent; defaults to
	 * true.
	 */
	private boolean renderWhenSmall = true;

	public void setShowEffect(boolean effect){
		showEffect = effect;
	}
	
	public boolean isShowEffect(){
		return showEffect;
	}
	
	public void setRenderWhenSmall(boolean renderSmall) {
		renderWhenSmall = renderSmall;
	}

	/**
	 * Two-pixel-wide strips holding the rendered gradients, rebuilt only when the panel height
	 * changes; width changes reuse them because drawImage stretches them horizontally.
	 */
	private BufferedImage overPaintCache = null;

	private BufferedImage hiLightPaintCache = null;
	
	private void paintLinearGradient(Graphics g) {
		int height = getHeight();
		int width = getWidth();
		// Returns early for a zero-width or one-pixel-tall panel, which also avoids creating a
		// BufferedImage with zero height.
		if (width == 0 || height <= 1)
			return;

		LinearGradientPaint overPaint;
		if (overPaintCache == null || overPaintCache.getHeight() != height) {
			overPaintCache = new BufferedImage(2, height,
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D cacheg2d = overPaintCache.createGraphics();
			// The gradient runs from y=1 to y=height, so for height 30 rows 0 and 1 take the first
			// stop color and row 29 the last.
			overPaint = new LinearGradientPaint(0, 1, 0, height,
					overFractions, overColors);
			cacheg2d.setPaint(overPaint);
			cacheg2d.fillRect(0, 0, 2, getHeight());
			cacheg2d.dispose();
		}

		LinearGradientPaint hiLightPaint;
		if (hiLightPaintCache == null
				|| hiLightPaintCache.getHeight() != height) {
			hiLightPaintCache = new BufferedImage(2, height,
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D cacheg2d = hiLightPaintCache.createGraphics();
			hiLightPaint = new LinearGradientPaint(0, 1, 0, height,
					hilightFractions, hilightColors);
			cacheg2d.setPaint(hiLightPaint);
			cacheg2d.fillRect(0, 0, 2, getHeight());
			cacheg2d.dispose();
		}

		// The background fill comes first so that the translucent overlay darkens the panel color
		// instead of showing through to the parent.
		Color bgColor = getBackground();
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(bgColor);
		g2d.fillRect(0, 0, width, height);

		g2d.drawImage(overPaintCache, 0, 0, getWidth() + 1, getHeight(), null);
		if (height <= MAX_HILIGHTED_PANEL_SIZE) {

			// the highlight is only drawn when the panel is small
			g2d
					.drawImage(hiLightPaintCache, 0, 0, getWidth() + 1,
							getHeight(), null);

		}
		g2d.dispose();
	}

	private void paintMultiStopGradient(Graphics g) {
		Graphics2D g2d = (Graphics2D) g.create();
		// Four stops split the panel at half height. The top half fades from the foreground to a
		// darker background; at 0.5 it steps to the background, which fades darker again to the
		// bottom.
		LinearGradientPaint lgp = new LinearGradientPaint(0f, 0f, 0f,
				getHeight(), new float[] { 0f, 0.499f, 0.5f, 1f },
				new Color[] { getForeground(), getBackground().darker(),
						getBackground(), getBackground().darker() });
		g2d.setPaint(lgp);
		g2d.fillRect(0, 0, getWidth(), getHeight());
		g2d.dispose();
	}

	private void paintOpaqueGradient(Graphics g) {
		int height = getHeight();
		if (height <= 1)
			return;
		// Only tall panels are filled here, with the background color and then the black overlay
		// gradient.
		if (height > MAX_HILIGHTED_PANEL_SIZE) {

			int width = getWidth();
			if (width == 0)
				return;
			Color bgColor = getBackground();
			LinearGradientPaint overPaint = new LinearGradientPaint(0, 1, 0,
					height, overFractions, overColors);

			LinearGradientPaint hiLightPaint = new LinearGradientPaint(0, 1, 0,
					height, hilightFractions, hilightColors);

			Graphics2D g2d = (Graphics2D) g.create();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setColor(bgColor);
			g2d.fillRect(0, 0, width, height);
			g2d.setPaint(overPaint);
			g2d.fillRect(0, 0, width, height);
			g2d.dispose();
		}

	}

	/**
	 * Builds a closed shape across the top: down the left edge to y+height/2.5, a curve to the
	 * same level on the right edge, then back up. For y=0, height=50 and width=100 the sides drop
	 * to 20, with control points at (0,20) and (50,25).
	 */
	private GeneralPath getHighlightShape(double x, double y, double width,
			double height) {
		GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		double h2 = y + height / 2.5;
		double w2 = width / 2;
		path.moveTo(x, y);
		path.lineTo(x, h2);
		path.curveTo(x, h2, w2, height / 2, x + width, h2);
		path.lineTo(x + width, y);
		path.closePath();
		return path;
	}

	/**
	 * A Border that is only painted while the panel is small, or always when
	 * alwaysShowBorder is set.
	 */
	private class multiBorder implements Border {

		/**
		 * Returned for small panels, or when alwaysShowBorder is set, reserving one pixel for the
		 * outline on every side.
		 */
		Insets defaultInsets = new Insets(1, 1, 1, 1);

		Insets zeroInsets = new Insets(0, 0, 0, 0);

		public multiBorder() {

		}

		/**
		 * Returns the insets of the border.
		 * 
		 * @param c
		 *            the component for which this border insets value applies
		 * @return an Insets object containing the border's top, left, bottom,
		 *         and right insets.
		 */
		public Insets getBorderInsets(Component c) {

			int height = c.getHeight();
			// Reads the component's current height, so the insets switch between one and zero as
			// the panel is resized across MAX_HILIGHTED_PANEL_SIZE.
			if ((height > MAX_HILIGHTED_PANEL_SIZE)
					&& !alwaysShowBorder) {
				return zeroInsets;
			} else {
				return defaultInsets;
			}
			

		}

		/**
		 * Returns whether or not the border is opaque.
		 * 
		 * @return true if the border is opaque.
		 */
		public boolean isBorderOpaque() {
			return true;
		}

		/**
		 * Paints the border for the specified component with the specified
		 * position and size.
		 * 
		 * @param c
		 *            the component for which this border is being painted
		 * @param g
		 *            the paint graphics
		 * @param x
		 *            the x position of the painted border
		 * @param y
		 *            the y position of the painted border
		 * @param width
		 *            the width of the painted border
		 * @param height
		 *            the height of the painted border
		 */
		public void paintBorder(Component c, Graphics g, int x, int y,
				int width, int height) {

			// Same test as getBorderInsets, so painting and insets stay in step; in the tall case
			// nothing is drawn.
			if ((height > MAX_HILIGHTED_PANEL_SIZE)
					&& !alwaysShowBorder) {

			} else {

				if (width == 0 || height <= 1)
					return;
				Graphics2D g2d = (Graphics2D) g.create();
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				// The gradient spans y=1 to y=50, matching the threshold; taller panels with
				// alwaysShowBorder get the last stop color below y=50, because the default cycle
				// method pads.
				LinearGradientPaint borderPaintClick = new LinearGradientPaint(
						0f, 1f, 0f, 50f, ColoredButtonUtil.lineFractions, ColoredButtonUtil.lineColorsFade);
				g2d.setPaint(borderPaintClick);
				// Subtracting one from width and height keeps the right and bottom lines inside
				// the component; the rectangle starts at the graphics origin.
				g2d.drawRect(0, 0, width - 1, height - 1);
				g2d.dispose();
			}

		}
	}

	/**
	 * Standalone demo. On Windows, with no swing.defaultlaf property, it switches to the Windows
	 * look-and-feel, then shows the panel in a frame and prints every UIDefaults key and value.
	 */
	public static void main(String[] args) {
		if (OSUtil.isWindows() &&
				System.getProperty("swing.defaultlaf") == null) {
			try {
				UIManager
						.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (UnsupportedLookAndFeelException e) {
				e.printStackTrace();
			}
		} 
		MultiGradientPanel panel = new MultiGradientPanel();
		panel.setBackground(Color.red);
		panel.setBackground(ColoredButtonUtil.black0);
		panel.setVisible(true);

		JFrame frame = new JFrame();

		frame.setLayout(new BorderLayout());

		frame.add(panel, BorderLayout.CENTER);

		UIDefaults defaults2 = UIManager.getDefaults();

		System.out.println(defaults2.size() + " properties deffined !");

		String[] colName = { "Key", "Value" };
		// Sized from defaults2.size() before the keys are iterated, one row per key.
		String[][] rowData = new String[defaults2.size()][2];

		int rowC = 0;
		Enumeration e = defaults2.keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			rowData[rowC][0] = key.toString();
			rowData[rowC++][1] = "" + defaults2.get(key);
			System.out.println(rowData[rowC - 1][0] + " ,, "
					+ rowData[rowC - 1][1]);
		}

		JFrame f2 = new JFrame("UIManager properties default values");
		JTable t = new JTable(rowData, colName);
		t.setOpaque(false);

		frame.pack();
		frame.setVisible(true);
	}

}

/*
 * Builds an undecorated, always-on-top, translucent window whose single SoftClipRoundedPanel holds
 * a replaceable content pane; most setters pass straight through to the frame or that panel.
 * Window opacity is set through AWTUtilitiesWrapper on a frame created with a translucency-capable
 * graphics configuration. getVisualRepresentation wraps a caller's panel in two rounded gradient
 * panels and returns a frame that is positioned but not yet shown.
 */
package com.rentazo.fa.view.toolbar;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.view.common.ui.NRoundedCornerGradientPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.util.AWTUtilitiesWrapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.Paint;
import java.awt.Point;
import java.awt.SystemColor;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class HudFrame {

	private final static float ALPHA_MIN = 0f;
	private final static float ALPHA_MAX = 1f;
	private final static float ALPHA_DEFAULT = 1f;
	private final static Color BACKGROUND = Color.BLACK;

	private final JFrame fFrame;
	private final SoftClipRoundedPanel fHudPanel;
	private JComponent fContentPane;
	private final GraphicsConfiguration gc;
	private float alpha = ALPHA_DEFAULT;

	public HudFrame() {
		// The graphics configuration has to be chosen before the JFrame is built, because a
		// frame's configuration is fixed by its constructor.
		gc = AWTUtilitiesWrapper.getTranslucencyCapableGC();
		fFrame = new JFrame(gc);
		fFrame.setAlwaysOnTop(true);
		fFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// Falls back to the system menu colours when the look and feel defines no "menu" or
		// "menuText" entry.
		Color bg = UIManager.getColor("menu");
		if (bg == null) {
			bg = SystemColor.menu;
		}

		Color fg = UIManager.getColor("menuText");
		if (fg == null) {
			fg = SystemColor.menuText;
		}

		fFrame.setUndecorated(true);
		fFrame.setResizable(false);
		// The fully transparent background and the non-opaque window leave only the rounded
		// panel's pixels visible.
		fFrame.setBackground(new Color(0, 0, 0, 0));

		AWTUtilitiesWrapper.setWindowOpaque(fFrame, false);
		fHudPanel = new SoftClipRoundedPanel();
		fHudPanel.setLayout(new BorderLayout(0, 0));
		fHudPanel.setOpaque(true);
		fHudPanel.setBackground(bg);
		fHudPanel.setForeground(fg);

		fFrame.setLayout(new BorderLayout(0, 0));
		fFrame.add(fHudPanel, BorderLayout.CENTER);

		// Installs a default content so fContentPane is never null once construction finishes;
		// setContentPane also packs the frame.
		setContentPane(new JPanel());
		setAlpha(ALPHA_MAX);
	}

	public void setVisible(final boolean visible) {
		fFrame.setVisible(visible);
		fFrame.repaint();
	}

	public void setDefaultCloseOperation(final int defaultCloseOperation) {
		fFrame.setDefaultCloseOperation(defaultCloseOperation);
	}

	public void setRounded(final int width, final int height) {
		fHudPanel.setRoundWidth(width);
		fHudPanel.setRoundHeight(height);
	}

	public void setBackground(final Color bg) {
		fHudPanel.setBackground(bg);
	}

	public JComponent getContentPane() {
		return fContentPane;
	}

	/**
	 * Replaces the previous content and makes the new content non-opaque so the HUD panel
	 * background shows through. It then packs the frame to fit the new content. A null argument
	 * fails at setOpaque.
	 */
	public void setContentPane(final JComponent contentPane) {

		if (fContentPane != null) {
			fHudPanel.remove(fContentPane);
		}

		fContentPane = contentPane;
		fContentPane.setOpaque(false);
		fHudPanel.add(fContentPane, BorderLayout.CENTER);
		fFrame.pack();
	}

	public void setAlpha(final float alpha) {

		// Values outside 0 to 1 are ignored without error; for example, 1.5 leaves the previous
		// alpha in place.
		if ((alpha >= ALPHA_MIN) && (alpha <= ALPHA_MAX)) {
			this.alpha = alpha;
			AWTUtilitiesWrapper.setWindowOpacity(fFrame, this.alpha);
		}
	}

	public void setOpaque(final boolean opaque) {
		fHudPanel.setOpaque(opaque);
	}

	public float getAlpha() {
		return alpha;
	}

	public void setBorderWidth(final float width) {
		fHudPanel.setBorderWidth(width);
	}

	public void setBorderPaint(final Paint borderPaint) {
		fHudPanel.setBorderPaint(borderPaint);
	}

	public void setLocation(final Point location) {
		fFrame.setLocation(location);
	}

	public boolean isVisible() {
		return fFrame.isVisible();
	}

	public void dispose() {
		fFrame.dispose();
	}

	/**
	 * Nests the caller's panel, made transparent, inside a main gradient panel, which sits inside
	 * an outer panel with a border. The returned frame is only positioned, so the caller must make
	 * it visible.
	 */
	public static HudFrame getVisualRepresentation(JPanel ipanel, int xloc, int yloc) {
		CellConstraints cell = new CellConstraints();

		NRoundedCornerGradientPanel mainPanel = new NRoundedCornerGradientPanel(new BorderLayout());
		Color bg = LAFSettings.getPanelBgColor();
		mainPanel.setBaseColor(bg);
		mainPanel.setColors(new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), 0), new Color(0, 0, 0, 25));
		mainPanel.setAlpha(.98f);
		mainPanel.setBorderStyle(false, LookAndFeelUtil.deriveBorderColor(bg, .5));

		// A three-by-three grid with one-pixel outer rows and columns; mainPanel fills the growing
		// centre cell (2,2), which leaves a one-pixel ring of outerPanel around it.
		NRoundedCornerGradientPanel outerPanel = new NRoundedCornerGradientPanel(new FormLayout("1px, fill:default:grow, 1px", "1px, fill:default:grow, 1px"));
		bg = LAFSettings.getLauncherBgColor();
		outerPanel.setBackground(bg);
		outerPanel.setAlpha(.85f);
		outerPanel.setBorderStyle(true, LookAndFeelUtil.deriveBorderColor(bg, .5));
		outerPanel.add(mainPanel, cell.xy(2, 2));
		ipanel.setBackground(new Color(0, 0, 0, 0));
		ipanel.setOpaque(false);
		mainPanel.add(ipanel, BorderLayout.CENTER);

		HudFrame _dragFrame = new HudFrame();
		_dragFrame.setContentPane(outerPanel);
		_dragFrame.setLocation(new Point(xloc, yloc));
		return _dragFrame;

	}

	/**
	 * Demo that shows a HUD frame holding four buttons and a text field and exits the application
	 * when it closes.
	 */
	public static void main(final String[] args) {
		AllApplet.installLafNimbus();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final HudFrame hFrame = new HudFrame();
				hFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

				final JPanel testPanel = new JPanel(new MigLayout("insets 5 5 0 2"));
				testPanel.add(new JButton("Test 1"), "wrap");
				testPanel.add(new JButton("Test 2"), "wrap");
				testPanel.add(new JButton("Test 3"), "wrap");
				testPanel.add(new JButton("Test 4"), "wrap");
				testPanel.add(new JTextField("Blah Blah"));
				hFrame.setContentPane(testPanel);
				hFrame.setVisible(true);
			}
		});
	}

}

/*
 * Shows one strategy template as a selectable row in a list: a narrow arrow strip, the template's
 * display name and, under a debug system property, a bracketed type hint. Mouse presses and
 * Up/Down keys are turned into ActionEvents with commands "StrategyButtonClicked", UP_ACTION or
 * DOWN_ACTION, sent to registered listeners on the Swing event thread. Three flags (selected,
 * matched, rollover) drive updatedColors, which picks the inner panel's background, the label
 * colors and the border, and MatchArrow reads the matched flag when it paints. Colors are worked
 * out once at construction from the current look-and-feel settings, and dispose() undoes the
 * listener and key wiring.
 */
package com.rentazo.fa.view.oe.userspread.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class StrategyTemplateButton extends JPanel implements MouseListener, MouseMotionListener {
  /**
   * Action-map keys that are also sent as the ActionEvent command, so listeners can tell keyboard
   * navigation from a click.
   */
  public static final String UP_ACTION = "UP-ARROW";
  public static final String DOWN_ACTION = "DOWN-ARROW";

  private StrategyTemplate strategy; 
	private boolean isMatched = false;
	private boolean isSelected  = false;
	private boolean isRollover = false;
  
  /**
   * Triangle width and the strip width that holds it, both scaled from a base pixel size;
   * MatchArrow uses them for painting and sizing.
   */
  private int arrowWidth  = ScaleUtil.deriveSize(5);
  private int arrowAreaWidth = ScaleUtil.deriveSize(12);

  private JPanel longNamePanel = null;
  private NLabel longNameLabel = new NLabel();
  private NLabel showTypeLabel = new NLabel();
  private MatchArrow matchArrow = new MatchArrow();
  
  
  /**
   * Filled once by initColors from the look-and-feel panel and selection colors; updatedColors
   * only reads them.
   */
  private Color rolloverBgNormal = null;
  private Color rolloverBgSelected = null;
  private Color selectedButNotMatchingNormalBgColor = null;
  private Color selectedButNotMatchingRolloverBgColor = null;
  
  /**
   * Both borders take one pixel on each side, so switching between them on selection does not
   * shift the labels.
   */
  private Border selectedBorder = BorderFactory.createLineBorder(LAFSettings.getSelectedTextBgColor());
  private Border notSelectedBorder =  BorderFactory.createEmptyBorder(1, 1, 1, 1);
  
  private List<ActionListener> listeners = new ArrayList<ActionListener>();
  
  /**
   * Boolean.getBoolean is true only when that system property exists and equals "true" (case
   * ignored); otherwise the type label stays empty.
   */
  private boolean showSendSubType = Boolean.getBoolean("UDSWizardShowJPMStrategyType"); // debug override to show additional type args

  /**
   * The strategy is stored before initComponents, which reads its tooltip. No colors are applied
   * here, so updatedColors first runs on the first setSelected, setMatched or mouse enter/exit.
   */
  public StrategyTemplateButton(StrategyTemplate strategy) {
    this.strategy = strategy;
    setFocusable(true);
    initComponents();
    initListeners();
    if (showSendSubType) {
    	StringBuilder sb = new StringBuilder();
    	String sendType = strategy.getSendStrategyType();
    	String subType = strategy.getExchangeStrategySubType();
    	String subTypeDisplay = strategy.getExchangeStrategySubTypeDisplay();
    	// Example: send type "A", sub type "B", display "C" gives "  [A  C]". If the send type
    	// equals the sub type it is left out, giving "  [C]". With neither send type nor display
    	// the label is empty.
    	if (sendType != null || subTypeDisplay != null) {
    		sb.append("  [");
    		if (sendType != null  && ! sendType.equals(subType)) {
    			sb.append(sendType);
    			sb.append("  ");
    		}
    		if (subTypeDisplay != null) {
    			sb.append(subTypeDisplay);
    		}
    		sb.append("]");
    	}
      showTypeLabel.setText(sb.toString());
      longNameLabel.setText(strategy.getDisplayName());
    } else {
    	showTypeLabel.setText("");
      longNameLabel.setText(strategy.getDisplayName());
    }
  }
  /**
   * Clearing the list first means events already queued by doAction find no listeners. A null
   * strategy is then skipped by the enabled check in updatedColors.
   */
  public void dispose() {
  	listeners.clear();
  	disposeListeners();
  	strategy = null;
  }

  public boolean isSelected() {
    return isSelected;
  }
  public void setSelected(boolean isSelected) {
  	this.isSelected = isSelected;
    updatedColors();
  }
  public boolean isMatched() {
    return isMatched;
  }
  public void setMatched(boolean isMatch) {
  	this.isMatched = isMatch;
    updatedColors();
  }
  
  public StrategyTemplate getStrategyDefinition() { 
	  return this.strategy; 
  }
  /**
   * Outer layout: column 1 holds the arrow strip at its preferred width, column 2 the name panel,
   * sized between 60 and 250 scaled pixels and growing, then a 1dlu gap. The inner layout puts the
   * name on the left and pushes the type label right through a growing gap.
   */
  private void initComponents() {
  	initColors();
    // A plain client property flag on this panel; its effect depends on the look and feel that
    // reads it.
    this.putClientProperty("disableTexturePaint", Boolean.TRUE);
  	this.setToolTipText(this.strategy.getTooltip(true));
		CellConstraints cc = new CellConstraints();
    int minSize = ScaleUtil.deriveSize(60);
    int maxSize = ScaleUtil.deriveSize(250);
  	longNameLabel.setMinimumSize(new Dimension(minSize,14));
  	showTypeLabel.setFontSizeAdjustPct(0.85);
    longNamePanel = new JPanel(new FormLayout("1dlu, default, 2dlu:grow, default", "fill:default:grow"));
    longNamePanel.add(longNameLabel, cc.xy(2,1));
    longNamePanel.add(showTypeLabel, cc.xy(4,1));
    longNamePanel.setBorder(notSelectedBorder); 
    this.setLayout(new FormLayout("pref, fill:["+minSize+"px,default,"+maxSize+"px]:grow, 1dlu", "0px, fill:default, 0px"));
    
    this.add(matchArrow, cc.xy(1,2));
    this.add(longNamePanel, cc.xy(2,2));
  }
  
  
  /**
   * Luminosity (0 to 255) becomes a percentage. Below 33 the base color is dark and is blended
   * toward white, otherwise toward black, with weights 0.8 and 0.2. Example: luminosity 60 gives
   * (60/255)*100 = 23.5, cast to 23, so the rollover tint moves toward white.
   */
  private void initColors() {
  	Color pnlBg = LAFSettings.getPanelBgColor();
  	Color selectedBg = LAFSettings.getSelectedTextBgColor();
  	int lum = ImageUtil.getLuminosity(pnlBg);
  	int lum2 = ImageUtil.getLuminosity(selectedBg);
  	int pct = (int)((lum / 255.0) * 100.0);
  	int pct2 = (int)((lum2 / 255.0) * 100.0);
  	
  	if (pct < 33)  {
    	this.rolloverBgNormal = LAFTheme.blendColor(pnlBg, Color.white, 0.8, 0.2);
  	} else {
    	this.rolloverBgNormal = LAFTheme.blendColor(pnlBg, Color.black, 0.8, 0.2);
  	}
  	// Selected rows that no longer match the filter rest on the same tint a plain row shows on
  	// rollover.
  	this.selectedButNotMatchingNormalBgColor = rolloverBgNormal;

  	if (pct2 < 33)  {
      this.rolloverBgSelected = LAFTheme.blendColor(selectedBg, Color.white, 0.8, 0.2);
  	} else {
      this.rolloverBgSelected = LAFTheme.blendColor(selectedBg, Color.black, 0.8, 0.2);
  	}  	
  	// The unmatched shade follows the luminosity of the panel color, like the plain rollover.
  	this.selectedButNotMatchingRolloverBgColor = LAFTheme.blendColor(selectedButNotMatchingNormalBgColor, pct < 33 ? Color.white : Color.black, 0.8, 0.2);
  }

  /**
   * The bindings use WHEN_FOCUSED, so they only work while this panel has focus, which is why the
   * constructor calls setFocusable(true). The keypad arrows map to the same two actions.
   */
  private void initListeners() {
    addMouseListener(this);
    addMouseMotionListener(this);

    getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,      0),  UP_ACTION);
    getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP,   0),  UP_ACTION);
    getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,    0),  DOWN_ACTION);
    getInputMap(WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, 0),  DOWN_ACTION);
    getActionMap().put(UP_ACTION,   new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        doAction(UP_ACTION);
    }});

    getActionMap().put(DOWN_ACTION, new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        doAction(DOWN_ACTION);
    }});
  }
  
  /**
   * Removes exactly the bindings and listeners that initListeners added.
   */
  private void disposeListeners() {     
    removeMouseListener(this);
    removeMouseMotionListener(this);

    getInputMap(WHEN_FOCUSED).remove(KeyStroke.getKeyStroke(KeyEvent.VK_UP,      0));
    getInputMap(WHEN_FOCUSED).remove(KeyStroke.getKeyStroke(KeyEvent.VK_KP_UP,   0));
    getInputMap(WHEN_FOCUSED).remove(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,    0));
    getInputMap(WHEN_FOCUSED).remove(KeyStroke.getKeyStroke(KeyEvent.VK_KP_DOWN, 0));
    getActionMap().remove(UP_ACTION);
    getActionMap().remove(DOWN_ACTION);
  }
  
  public void addActionListener(ActionListener al) {
  	listeners.add(al);
  }  
  
  public void removeActionListener(ActionListener al) {
  	listeners.remove(al);
  }
  
  /**
   * The nested invokeLater calls order the steps: focus is requested, then on a later event-thread
   * turn the row is selected and recolored, and doAction queues the listener notification one more
   * turn after that.
   */
  void doClickAction() {  
    StringOut.println("StrategyTemplateButton - clicked strategy: "+this.longNameLabel.getText());
    SwingUtilities.invokeLater(() -> { 
      this.requestFocusInWindow();
      SwingUtilities.invokeLater(() -> { 
      	this.setSelected(true);

    		doAction("StrategyButtonClicked");
      });
    });
  }
  
  /**
   * Each call builds one ActionEvent with this button as its source and the given command, then
   * delivers it to the listeners registered at the moment the queued task runs.
   */
  private void doAction(final String ac) {
    SwingUtilities.invokeLater(() -> { 
    		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_FIRST, ac);
	    	for (ActionListener l : this.listeners) {
	    	    l.actionPerformed(e);
	    	}
    });
  }
  
  
  /**
   * State table: rollover with selected and matched uses the rollover-selected tint and selection
   * text color; selected but unmatched uses the unmatched shades with plain label colors;
   * unselected uses the plain rollover tint or panel color. A disabled strategy then overrides
   * both foregrounds. Depends on longNamePanel, which initComponents creates.
   */
  public void updatedColors() {
  	if (isRollover) {
  		if(isSelected()) {
  			if (isMatched()) {
  				longNamePanel.setBackground(rolloverBgSelected);
  		    longNameLabel.setForeground(LAFSettings.getSelectedTextFgColor());
  		    showTypeLabel.setForeground(LAFSettings.getSelectedTextFgColor());
  			} else {
  				// ON ROLLOVER, NOT MATCHING FILTER, BUT STILL SELECTED
  		    longNamePanel.setBackground(selectedButNotMatchingRolloverBgColor);
  		    longNameLabel.setForeground(LAFSettings.getLabelFgColor());
  		    showTypeLabel.setForeground(LAFSettings.getReadOnlyLabelColor());
  			}
  		} else {
  			// NOT SELECTED, ROLLOVER
  	    longNamePanel.setBackground(rolloverBgNormal);
  	    longNameLabel.setForeground(LAFSettings.getLabelFgColor());
  	    showTypeLabel.setForeground(LAFSettings.getReadOnlyLabelColor());
  		}
  	} else {
  		// NO ROLLOVER
  		if(isSelected()) {
  			if (isMatched()) {
  				// SELECTED AND MATCHING FILTER
  				longNamePanel.setBackground(LAFSettings.getSelectedTextBgColor());
  		    longNameLabel.setForeground(LAFSettings.getSelectedTextFgColor());
  		    showTypeLabel.setForeground(LAFSettings.getSelectedTextFgColor());
  			} else {
  				// SELECTED, BUT NOT MATCHING FILTER
  		    longNamePanel.setBackground(selectedButNotMatchingNormalBgColor);
  		    longNameLabel.setForeground(LAFSettings.getLabelFgColor());
  		    showTypeLabel.setForeground(LAFSettings.getReadOnlyLabelColor());
  			}
  		} else {
  			// NOT SELECTED, NOT ROLLOVER
    		longNamePanel.setBackground(LAFSettings.getPanelBgColor());
        longNameLabel.setForeground(LAFSettings.getLabelFgColor());
        showTypeLabel.setForeground(LAFSettings.getReadOnlyLabelColor());
  		}
  	}
  	if (this.strategy != null) {
  		if (!this.strategy.isEnabled()) {
        // The color chosen just above is the input, so a dark foreground becomes GRAY and a light
        // one LIGHT_GRAY.
        longNameLabel.setForeground(getDisabledFg(longNameLabel.getForeground()));
        showTypeLabel.setForeground(getDisabledFg(showTypeLabel.getForeground()));
  		}
  	}
    	
  	// Only the inner panel's background changes with state; the outer panel, including the arrow
  	// strip's surroundings, stays on the panel color.
  	setBackground(LAFSettings.getPanelBgColor());
  	
  	if (isSelected()) {
    	longNamePanel.setBorder(selectedBorder);  		
  	} else {
    	longNamePanel.setBorder(notSelectedBorder);
  	}
  	this.repaint();
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    isRollover = true;
    updatedColors();
    repaint();
  }

  @Override
  public void mouseExited(MouseEvent e) {
    isRollover = false;
    updatedColors();
    repaint();
  }

  /**
   * A popup trigger press is ignored; any other press selects only for the left button (BUTTON1).
   */
  public void mousePressed(MouseEvent me) {
    if (doPopupMenuCheck(me))  {
      return;
    }
 	  if (me.getButton()==MouseEvent.BUTTON1) {
 	    doClickAction();
		}
  }

  /**
   * Release and click go through the same check, because platforms flag the popup trigger on
   * different events, but the result is not used here.
   */
  public void mouseReleased(MouseEvent me) {
    doPopupMenuCheck(me);
  }
  public void mouseClicked(MouseEvent me) {
    doPopupMenuCheck(me);
  }
  public void mouseDragged(MouseEvent me) { }
  public void mouseMoved(MouseEvent me)   { }


  
  
  private boolean doPopupMenuCheck(MouseEvent me) {
  	if (! me.isPopupTrigger()) {
    	 return false;
  	}
    return true;
  }

  
  
  
  /**
   * Fixed-size strip left of the name. It paints a filled block with a right-pointing triangle
   * only while the owning button is matched.
   */
  private class MatchArrow extends JPanel {
    Dimension prefSize = null;

    @Override
    public Dimension getPreferredSize() {
      if (prefSize == null) {
        // Cached on first use; arrowAreaWidth is fixed at construction and the height is a
        // constant 15.
        prefSize = new Dimension(arrowAreaWidth, 15);
      }
      return prefSize;
    }

    @Override
    public Dimension getMinimumSize() {
      return getPreferredSize();
    }

    @Override
    public Dimension getMaximumSize() {
      return (getPreferredSize());
    }

    @Override
    public void paint(Graphics g) {
      super.paint(g);
    	if (isMatched()) {
    		int w = this.getWidth();
    		int h = this.getHeight();
    		// The size check keeps room for the triangle plus a margin. Example at unscaled sizes:
    		// w = 12, h = 15 gives arrowH = 7, x = (12 - 5 + 1) / 2 = 4, y = 4, so the triangle
    		// sits centred.
    		if (w > arrowWidth + 2 && h > 10) {
    		  int x, y, arrowH = h-8;
    		  x = (w - arrowWidth + 1) / 2;
    		  y = 4;
    	    Polygon p = getArrowPointing(SwingUtilities.EAST, arrowWidth, arrowH);
    	    Graphics2D g2 = (Graphics2D)g;
    			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    	    Color prevCol = g2.getColor();
    	    g2.setColor(LAFSettings.getSelectedTextBgColor());
    	    g2.fillRect(0, 0, w, h);
    	    g2.setColor(LAFSettings.getSelectedTextFgColor());
    	    // The polygon is built at the origin, so the graphics are translated to place it, then
    	    // translated back and the old color restored for whatever paints next.
    	    g2.translate(x, y);
    	    g2.fillPolygon(p);
    	    g2.translate(-x, -y);
    	    g2.setColor(prevCol);
    		}   		
    	}
    }
    
    /**
     * Builds a triangle of the given size pointing in the given SwingConstants direction.
     */
    protected Polygon getArrowPointing(int direction, int width, int height) {
      int x = 0;
      int y = 0;
      Polygon polygon = new Polygon();
      // Midpoints round half up: height 7 gives (14 + 1) / 4 = 3, so an EAST arrow has points
      // (0,0), (width,3), (0,7). Any other direction value yields an empty polygon.
      int ymid = (2*height+1)/4;
      int xmid = (2*width+1)/4;

      if (direction == SwingUtilities.WEST) {
        polygon.addPoint(x+width,y);
        polygon.addPoint(x,y+ymid);
        polygon.addPoint(x+width,y+height);
      }
      else if (direction == SwingUtilities.EAST) {
        polygon.addPoint(x,y);
        polygon.addPoint(x+width,y+ymid);
        polygon.addPoint(x,y+height);
      }
      else if (direction == SwingUtilities.NORTH) {
        polygon.addPoint(x,y+height);
        polygon.addPoint(x+xmid,y);
        polygon.addPoint(x+width,y+height);
      }
      else if (direction == SwingUtilities.SOUTH) {
        polygon.addPoint(x,y);
        polygon.addPoint(x+xmid,y+height);
        polygon.addPoint(x+width,y);
      }

      return polygon;
    }
    
  }

  
  /**
   * Takes the current foreground, so the result depends on the state colors chosen just before:
   * luminosity under 80 gives GRAY, anything else LIGHT_GRAY.
   */
  Color getDisabledFg(Color enabledFg) {
  	int lum = LAFTheme.getLuminosity(enabledFg);
  	if (lum < 80) {
  		return Color.GRAY;
  	} else {
  		return Color.LIGHT_GRAY;
  	}
  }
  

}

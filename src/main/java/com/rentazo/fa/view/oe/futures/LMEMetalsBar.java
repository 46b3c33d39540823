/*
 * Shows a row of buttons, one per LME metal, beside a small expand/collapse button, and tells
 * registered listeners when the user picks a metal. The constructor builds the buttons from the
 * given or default metal list, lays them out, and wires each to one shared internal listener. That
 * listener selects the clicked button, deselects the rest, then fires the bar's own event. Callers
 * can also set the selection from a metal or a symbol, which fires no event. The expand button's
 * state drives updateExpandedState, which shows or hides the button row and asks the nearest
 * PackVertically ancestor to repack.
 */
package com.rentazo.fa.view.oe.futures;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.lme.LMEMetal;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.ColoredRoundBorder;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class LMEMetalsBar extends JPanel
{
	/**
	 * Replaced outright by the default list when the constructor gets null or an empty list;
	 * otherwise it holds a copy of the caller's entries.
	 */
	List<LMEMetal> metalList = new ArrayList<LMEMetal>();
	/**
	 * Built once in the constructor in metalList order, which is also the left-to-right order on
	 * screen.
	 */
	List<LMEMetalButton> metalButtonList = new ArrayList<LMEMetalButton>();
	/**
	 * The button currently marked selected, or null; set by user clicks and by setSelectedMetal.
	 */
	LMEMetalButton selectedButton = null;
	private JPanel contentPanel;
	private JPanel expandButtonPanel;
	/**
	 * Created during field initialisation, before the constructor body runs, so layoutToolBar can
	 * place it; it starts collapsed until the constructor calls setExpanded(true).
	 */
	private ExpandButton expandButton = new ExpandButton();

	private final Vector<ActionListener> actionListeners = new Vector<ActionListener>();
	/**
	 * A single shared instance, so dispose can detach it from every button.
	 */
	private final InternalButtonListener buttonsListener = new InternalButtonListener();

	public LMEMetalsBar()
	{
		this(null);
	}

	public LMEMetalsBar(List<LMEMetal> inMetalList)
	{
		if ((inMetalList != null) && !inMetalList.isEmpty())
		{
			metalList.addAll(inMetalList);
		}
		else // Use default list, if none supplied.
		{
			metalList = LMEMetalsUtil.getMetalsList();
		}

		// Buttons must exist before layoutToolBar adds them, and the panels must exist before
		// setExpanded, because setExpanded ends in updateExpandedState, which uses contentPanel.
		initMetalButtons();
		layoutToolBar();
		setOpaque(false);

		for (LMEMetalButton button : metalButtonList)
		{
			button.addActionListener(this.buttonsListener);
		}

		setExpanded(true);

	}

	/**
	 * Drops all outside listeners and unhooks the internal one, so later clicks no longer update
	 * selectedButton or notify anyone.
	 */
	public void dispose()
	{
		this.actionListeners.clear();

		for (LMEMetalButton button : metalButtonList)
		{
			button.removeActionListener(this.buttonsListener);
		}
	}

	public void addActionListener(ActionListener listener)
	{
		if (listener != null)
		{
			this.actionListeners.add(listener);
		}
	}

	public void removeActionListener(ActionListener listener)
	{
		if (listener != null)
		{
			this.actionListeners.remove(listener);
		}
	}

	/**
	 * Every listener gets the same event with this bar as its source, so a listener can call
	 * getSelectedMetal on it; only user clicks reach this method.
	 */
	private void fireMetalSelectedActionEvent()
	{
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_FIRST, "metalSelectionChanged");

		for (ActionListener listener : this.actionListeners)
		{
			listener.actionPerformed(e);
		}
	}

	public LMEMetal getSelectedMetal()
	{
		if (this.selectedButton != null)
		{
			return selectedButton.getMetal();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Clears every button first, then marks the buttons whose metal equals the argument; null, or
	 * a metal with no button, leaves nothing selected. If several buttons matched, selectedButton
	 * would end on the last one. Listeners are not notified.
	 */
	public void setSelectedMetal(LMEMetal metal)
	{
		this.selectedButton = null;
		for (LMEMetalButton button : metalButtonList)
		{
			button.setSelected(false);
			button.updateState();
		}

		if (metal != null)
		{
			for (LMEMetalButton button : metalButtonList)
			{
				LMEMetal buttonMetal = button.getMetal();
				button.setSelected(metal.equals(buttonMetal));
				if (button.isSelected())
				{
					this.selectedButton = button;
				}
				button.updateState();
			}
		}
	}

	/**
	 * Only an LME future or LME future spread yields a metal; any other symbol, or null, clears
	 * the selection.
	 */
	public void setSelectedMetal(SymbolData sd)
	{
		LMEMetal symbolMetal = null;
		if ((sd != null) && (SymbolDataUtil.isLMEFuture(sd) || SymbolDataUtil.isLMEFutureSpread(sd)))
		{
			symbolMetal = LMEMetalsUtil.getMetalForSymbolData(sd);
		}
		setSelectedMetal(symbolMetal);
	}

	/**
	 * Hiding the toggle while collapsed first re-expands the bar, since the user would otherwise
	 * have no way to show the metal buttons again.
	 */
	public void setExpandButtonVisible(boolean visible)
	{
		if (!visible && !isExpanded())
		{
			setExpanded(true);
		}

		this.expandButtonPanel.setVisible(visible);
	}

	private void initMetalButtons()
	{
		for (LMEMetal inMetal : metalList)
		{
			LMEMetalButton button = new LMEMetalButton(inMetal);
			metalButtonList.add(button);
		}
	}

	private void layoutToolBar()
	{
		// One row with as many equal-width columns as there are buttons.
		JPanel buttonPanel = new JPanel(new GridLayout(1, 0));
		buttonPanel.setOpaque(false);
		for (LMEMetalButton button : metalButtonList)
		{
			buttonPanel.add(button);
		}
		this.expandButtonPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow"));
		this.expandButtonPanel.add(this.expandButton, "1,1");
		this.expandButtonPanel.setOpaque(false);

		this.contentPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow"));
		this.contentPanel.add(buttonPanel, "1,1");
		this.contentPanel.setOpaque(false);

		// Column 1 holds the expand button at its default width; column 2 holds the button row,
		// left-aligned and taking the spare width.
		this.setLayout(new FormLayout("default, left:default:grow", "center:pref:grow"));
		this.add(this.expandButtonPanel, "1, 1");
		this.add(this.contentPanel, "2, 1");

	}

	@Override
	public Dimension getPreferredSize()
	{
		// Width is the sum of the visible parts, height follows the content panel.
		Dimension pref = super.getPreferredSize();
		Dimension prefContent = this.contentPanel.getPreferredSize();
		// Example: an expand panel 18 wide and content 300 wide give 318 when expanded, 18 when
		// collapsed, and 300 when the expand panel is hidden.
		if (this.expandButtonPanel.isVisible())
		{
			pref.width = this.expandButtonPanel.getPreferredSize().width
					+ (this.contentPanel.isVisible() ? prefContent.width : 0);
		}
		else
		{
			pref.width = prefContent.width;
		}

		pref.height = prefContent.height;

		return pref;
	}

	@Override
	public Dimension getMinimumSize()
	{
		// Stops layouts from squeezing the bar below the width of its visible parts.
		return getPreferredSize();
	}

	/**
	 * Button bound to one metal; its icon, label, tooltip and component name all come from that
	 * metal.
	 */
	public static class LMEMetalButton extends NColoredButton
	{
		public static final Color SELECTED_COLOR = new Color(138, 172, 254);
		public static final Color NOT_SELECTED_COLOR = new Color(220, 220, 220);

		LMEMetal metal = null;

		public LMEMetalButton(LMEMetal metal)
		{
			super();
			this.metal = metal;

			// Example: a metal named Zinc loads LME-ZINC.svg from the lme image folder; if no
			// image is found, the button shows text only and the path is logged.
			String file = "LME-" + metal.getName().toUpperCase() + ".svg";
			Icon icon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/lme/" + file,
					LAFSettings.getToolBarIconHeight());
			if (icon != null)
			{
				setIcon(icon);
			}
			else
				StringOut.println("No Image in /com/rentazo/fa/resources/images/SVG/lme/" + file
						+ " was found for LME metal " + metal.getName().toUpperCase());

			setText(metal.getName());
			setFont(LAFSettings.getDialogFont());
			setToolTipText(metal.getDescription());
			setName("button." + metal.getName());
			setFocusable(false);
		}

		public LMEMetal getMetal()
		{
			return metal;
		}

		@Override
		public void setSelected(boolean selected)
		{
			// Colours are refreshed at once so the look matches the new selected state.
			super.setSelected(selected);
			updateState();
		}

		/**
		 * Selected buttons use SELECTED_COLOR with black text; unselected ones use the current
		 * theme's button colours, or NOT_SELECTED_COLOR and black when no theme is set.
		 */
		public void updateState()
		{
			Color bg1 = NOT_SELECTED_COLOR;
			Color fg1 = java.awt.Color.BLACK;
			Color bg2 = SELECTED_COLOR;
			Color fg2 = java.awt.Color.BLACK;

			LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
			if (theme != null)
			{
				bg1 = theme.getButtonBgColor();
				fg1 = theme.getButtonFgColor();
			}

			if (isSelected())
			{
				this.setBackground(bg2);
				this.setForeground(fg2);
			}
			else
			{
				this.setBackground(bg1);
				this.setForeground(fg1);
			}
		}
	}

	/**
	 * Registered only on LMEMetalButton instances, which is why the cast on the event source
	 * holds.
	 */
	private class InternalButtonListener implements ActionListener
	{

		/**
		 * Clicking the button that is already selected still fires the bar's event.
		 */
		public void actionPerformed(ActionEvent e)
		{
			LMEMetalButton button = (LMEMetalButton) e.getSource();
			LMEMetalsBar.this.selectedButton = button;

			for (LMEMetalButton b : LMEMetalsBar.this.metalButtonList)
			{
				b.setSelected((b == LMEMetalsBar.this.selectedButton));
				b.updateState();
			}
			fireMetalSelectedActionEvent();
		}
	}

	/**
	 * Hides only the expand button itself and leaves its panel and the expanded state alone,
	 * unlike setExpandButtonVisible.
	 */
	public void setExpandedVisible(boolean visible)
	{
		this.expandButton.setVisible(visible);
	}

	public void setExpanded(boolean expanded)
	{
		this.expandButton.setExpanded(expanded);
	}

	public boolean isExpanded()
	{
		return this.expandButton.isExpanded();
	}

	/**
	 * Runs each time the expand state is set. It shows or hides the button row and revalidates the
	 * parent (or the bar itself when it has no parent) so siblings reflow. It then walks up from
	 * the parent to the first PackVertically ancestor and asks it to repack; with no parent the
	 * walk is skipped.
	 */
	void updateExpandedState()
	{
		boolean isExpanded = isExpanded();
		this.contentPanel.setVisible(isExpanded);
		this.contentPanel.invalidate();
		Container parent = getParent();
		if (parent != null)
		{
			parent.validate();
			parent.repaint();
		}
		else
		{
			this.validate();
			this.repaint();
		}

		Component comp = parent;

		while (comp != null)
		{
			if (comp instanceof PackVertically)
			{
				((PackVertically) comp).packVertically();
				break;
			}
			comp = comp.getParent();
		}
	}

	/**
	 * Square toggle that flips the bar between expanded and collapsed; while expanded it shows the
	 * collapse icon.
	 */
	private class ExpandButton extends NColoredButton
	{

		private boolean expanded = false;
		private Icon expandIcon = null;
		private Icon collapseIcon = null;

		ExpandButton()
		{
			super();

			this.expandIcon = ViewDefaults.getMoveRightImageIcon();
			this.collapseIcon = ViewDefaults.getMoveLeftImageIcon();
			updateIcon();

			addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					setExpanded(!isExpanded());
				}
			});

			setHorizontalAlignment(SwingConstants.CENTER);
			setVerticalAlignment(SwingConstants.CENTER);
			setHorizontalTextPosition(SwingConstants.CENTER);
			setVerticalTextPosition(SwingConstants.CENTER);
			setFocusable(false);

			// The border is drawn only while the button is selected, rolled over, or pressed while
			// armed, so the button looks flat otherwise.
			ColoredRoundBorder border = new ColoredRoundBorder()
			{

				@Override
				public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
				{
					if (c instanceof AbstractButton)
					{
						AbstractButton b = (AbstractButton) c;

						ButtonModel model = b.getModel();

						if (b.isSelected()
								|| (b.isRolloverEnabled() && model.isRollover())
								|| (model.isArmed() && model.isPressed()))
						{
							super.paintBorder(c, g, x, y, width, height);
						}
					}
				}

			};

			setMyBorder(border);
			setRolloverEnabled(true);

		}

		@Override
		public Dimension getPreferredSize()
		{
			// Enforces at least 18 by 18, then squares the size to the larger side. Example: 24x12
			// becomes 24x18, then 24x24.
			Dimension pref = super.getPreferredSize();

			if (pref.width < 18)
			{
				pref.width = 18;
			}
			if (pref.height < 18)
			{
				pref.height = 18;
			}

			if (pref.width != pref.height)
			{
				if (pref.width > pref.height)
				{
					pref.height = pref.width;
				}
				else
				{
					pref.width = pref.height;
				}
			}

			return pref;
		}

		@Override
		public Dimension getMinimumSize()
		{
			return getPreferredSize();
		}

		public boolean isExpanded()
		{
			return this.expanded;
		}

		/**
		 * Order matters: updateIcon reads the new state, and updateExpandedState reads it back
		 * through isExpanded.
		 */
		public void setExpanded(boolean expanded)
		{
			this.expanded = expanded;
			updateIcon();
			LMEMetalsBar.this.updateExpandedState();
		}

		private void updateIcon()
		{
			// Falls back to minus and plus text when either icon could not be loaded.
			if ((this.collapseIcon != null) && (this.expandIcon != null))
			{
				setIcon(isExpanded() ? this.collapseIcon : this.expandIcon);
			}
			else
			{
				setText(isExpanded() ? "-" : "+");
			}
		}
	}

}

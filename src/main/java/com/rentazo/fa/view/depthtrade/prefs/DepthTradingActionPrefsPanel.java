/*
 * Swing form for editing DepthTradingActionPrefs. A pair of radio buttons picks the placement
 * style, and an ActionsOptionsPane below it holds the edge flags, fonts and swappable types.
 * loadFrom copies a prefs object into the controls and saveTo copies the controls back. Only the
 * radio button for placement around the depth panel maps to style 1, and every other style maps to
 * the full-window choice.
 */
package com.rentazo.fa.view.depthtrade.prefs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.ActionsOptionsPane;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class DepthTradingActionPrefsPanel extends JPanel
{
	private ActionsOptionsPane actionOptionsPane;
	private JRadioButton layoutA = new JRadioButton("Place around Full Window");
	private JRadioButton layoutB = new JRadioButton("Place around Depth Panel");
	/**
	 * One CellConstraints instance serves every add call in this class, including those in
	 * initLayoutStylePanel.
	 */
	private CellConstraints cell = new CellConstraints();

	public DepthTradingActionPrefsPanel()
	{
		// The layout has a single growing column. Row 1 holds the style panel, row 2 is a
		// zero-height gap, and row 3 holds the options pane, which takes all spare height.
		super(new FormLayout("fill:default:grow",
			"default, 0px, fill:default:grow"));
		// Passes all swappable types so the options pane offers each of them.
		int[] supportedSwapTypes =
			ActionButtonListPanel.SWAPPABLE_TYPES_ALL;
		actionOptionsPane = new ActionsOptionsPane(supportedSwapTypes);
		JPanel layoutStylePanel = initLayoutStylePanel();
		add(layoutStylePanel, cell.xy(1, 1));
		add(actionOptionsPane, cell.xy(1, 3));
	}

	/**
	 * Holds no resources and does nothing.
	 */
	public void dispose()
	{}

	private JPanel initLayoutStylePanel()
	{
		// The ButtonGroup makes the two choices exclusive. Selecting layoutA here means one button
		// is already selected before loadFrom is called.
		ButtonGroup group = new ButtonGroup();
		group.add(layoutA);
		group.add(layoutB);
		layoutA.setSelected(true);
		// Three growing gap columns weighted 40/20/40 centre the two buttons and keep the gap
		// between them narrower than the outer margins.
		JPanel panel =
			new JPanel(new FormLayout(
				"3dlu:grow(40), default, 3dlu:grow(20), default, 3dlu:grow(40)",
				"pref, 3dlu"));
		panel.add(layoutA, cell.xy(2, 1));
		panel.add(layoutB, cell.xy(4, 1));
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(
			5, 5, 5, 5), ViewDefaults.getTitleBorder("Action Panel Placement")));
		return panel;
	}

	public String getTitle()
	{
		return actionOptionsPane.getTitle();
	}

	public void loadFrom(final DepthTradingActionPrefs actionPrefs)
	{
		int style = actionPrefs.getActionPlacementStyle();
		// 1 = placed around the depth panel, anything else = full window
		if (style == 1)
		{
			layoutB.setSelected(true);
		}
		else
		{
			layoutA.setSelected(true);
		}
		// The order of arguments is left, right, top, bottom, then the button font and list font,
		// then the swappable values in the same edge order.
		actionOptionsPane.loadFrom(actionPrefs.isShowActionLeft(),
			actionPrefs.isShowActionRight(), actionPrefs.isShowActionTop(),
			actionPrefs.isShowActionBottom(), actionPrefs.getActionButtonFont(),
			actionPrefs.getActionButtonListFont(),
			actionPrefs.getSwappableActionLeft(),
			actionPrefs.getSwappableActionRight(),
			actionPrefs.getSwappableActionTop(),
			actionPrefs.getSwappableActionBottom());
	}

	public void saveTo(DepthTradingActionPrefs actionPrefs)
	{
		actionPrefs.setShowActionLeft(actionOptionsPane.showLeft());
		actionPrefs.setShowActionRight(actionOptionsPane.showRight());
		actionPrefs.setShowActionBottom(actionOptionsPane.showBottom());
		actionPrefs.setShowActionTop(actionOptionsPane.showTop());
		actionPrefs.setSwappableActionLeft(actionOptionsPane.getSwappableLeft());
		actionPrefs.setSwappableActionRight(actionOptionsPane.getSwappableRight());
		actionPrefs.setSwappableActionBottom(actionOptionsPane.getSwappableBottom());
		actionPrefs.setSwappableActionTop(actionOptionsPane.getSwappableTop());
		actionPrefs.setActionButtonFont(actionOptionsPane.getActionFont());
		actionPrefs.setActionButtonListFont(actionOptionsPane.getActionListFont());
		// Values are normalised on save. A stored style of 5 selects layoutA on load and is saved
		// back as 0.
		if (layoutB.isSelected())
		{
			actionPrefs.setActionPlacementStyle(1);
		}
		else
		{
			actionPrefs.setActionPlacementStyle(0);
		}
	}

}

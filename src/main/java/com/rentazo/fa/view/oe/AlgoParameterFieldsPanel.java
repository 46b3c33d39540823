/*
 * Shows an algo strategy's parameter fields inside a collapsible panel, in one of two modes that
 * share one grid cell: expanded mode places the strategy view's own panel in fullModePanel, while
 * summary mode shows an Edit button plus a compact read-only label/value cell per parameter.
 * updateAlgoStrategyView attaches a strategy view, and setExpandedMode detaches the current view,
 * flips which panel is visible and reattaches it, so the content is rebuilt for the new mode. The
 * toggle button drives setExpandedMode and then asks the parent OEView or OptionStrategyView to
 * resize. Summary cells open AlgoParametersEditDialog on click and, in the horizontal summary
 * layout, show an AlgoParameterPopup on hover. dispose runs once and turns later mode and view
 * updates into no-ops.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.oe.algo.AlgoParameterSummary;
import com.rentazo.fa.data.oe.algo.AlgoParameterSummary.SummaryEntry;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.ColoredRoundBorder;
import com.rentazo.fa.view.common.ui.NCollapsiblePanel;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.depthtrade.ClickPadView;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.algo.AlgoParameterPopup;
import com.rentazo.fa.view.oe.algo.AlgoParametersEditDialog;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyView;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class AlgoParameterFieldsPanel extends NCollapsiblePanel {
	/**
	 * Icon placed before the labels of required parameters in the summary; it is public and
	 * mutable, and when it is null the label gets a leading "*" instead.
	 */
	public static Icon requiredImageIcon = ViewDefaults.getRedAstrisk();
	private static final String EDIT = "Edit";

	/**
	 * One CellConstraints is reused for every add call; xy mutates and returns it, and FormLayout
	 * keeps its own copy per component, so the reuse does not tie components together.
	 */
	private static CellConstraints cell = new CellConstraints();

	/**
	 * Selects which of the two panels in cell (3,1) is visible: true shows fullModePanel, false
	 * shows summaryModePanel.
	 */
	private boolean expandedMode = true;

	private JPanel mainPanel = null;

	private View parentView = null;

	private JPanel fullModePanel = null;

	private SummaryModePanel summaryModePanel = new SummaryModePanel();

	private ExpandButton toggleModeButton = new ExpandButton();

	private AlgoStrategyView algoStrategyView = null;

	private JPanel algoStrategyPanel = null;

	/**
	 * Set once by dispose; it guards dispose against a second run and makes setExpandedMode and
	 * updateAlgoStrategyView return early afterward.
	 */
	private AtomicBoolean disposed = new AtomicBoolean(false);

	public AlgoParameterFieldsPanel(View parentView) {
		super(new JPanel(), "ALGO FIELDS", true);
		mainPanel = (JPanel) super.getContentPanel();
		this.parentView = parentView;
		this.summaryModePanel.setParentView(parentView);
		this.fullModePanel = new JPanel(new FormLayout("fill:default:grow, 3px", "fill:default:grow"));
		mainPanel.setLayout(new FormLayout("default, 5px, fill:default:grow", "pref"));
		mainPanel.add(toggleModeButton, cell.xy(1, 1, "c,t"));
		// Both mode panels sit in the same cell (3,1); setExpandedMode keeps exactly one of them
		// visible.
		mainPanel.add(fullModePanel, cell.xy(3, 1));
		mainPanel.add(summaryModePanel, cell.xy(3, 1));
		// With no strategy view yet, this ends in updateAlgoStrategyView(null), which hides the
		// whole panel until a view is supplied.
		setExpandedMode(true);
	}

	/**
	 * Keeps the outer component borderless and moves the requested border onto mainPanel, so it
	 * frames the toggle button and content; the null check covers calls made before the
	 * constructor assigns mainPanel.
	 */
	public void setBorder(Border border) {
		super.setBorder(BorderFactory.createEmptyBorder());
		if (mainPanel != null) {
			mainPanel.setBorder(border);
		}
	}

	/**
	 * In summary mode the bounds go through the parent's superSetBounds and mainPanel is then
	 * sized to the full width and height directly; in expanded mode the parent's normal setBounds
	 * is used.
	 */
	public void setBounds(int x, int y, int width, int height) {
		if (!expandedMode) {
			superSetBounds(x, y, width, height);
			this.mainPanel.setSize(width, height);
		} else {
			super.setBounds(x, y, width, height);
		}
	}

	public void dispose() {
		// compareAndSet lets only the first call run the teardown, even when calls race; every
		// later call does nothing.
		if (disposed.compareAndSet(false, true)) {
			super.dispose();
			this.parentView = null;
			if (summaryModePanel != null) {
				summaryModePanel.dispose();
				summaryModePanel = null;
			}
			if (fullModePanel != null) {
				fullModePanel.removeAll();
				fullModePanel = null;
			}
			this.algoStrategyView = null;
			this.algoStrategyPanel = null;
		}
	}

	/**
	 * Detaches the current view first so it is cleared from whichever panel held it under the old
	 * mode, then switches visibility and reattaches the same view, which rebuilds either the full
	 * panel or the summary cells. While detached, updateAlgoStrategyView(null) briefly hides this
	 * panel; the reattach shows it again when the view has a panel.
	 */
	public void setExpandedMode(boolean expandedMode) {
		if (disposed.get()) {
			return;
		}
		AlgoStrategyView tmpView = algoStrategyView;
		updateAlgoStrategyView(null);
		this.expandedMode = expandedMode;
		// Keeps the button icon in step when the mode is set from outside the button.
		this.toggleModeButton.setButtonExpanded(expandedMode);
		this.fullModePanel.setVisible(expandedMode);
		this.summaryModePanel.setVisible(!expandedMode);
		updateAlgoStrategyView(tmpView);
	}

	public boolean isExpandedMode() {
		return expandedMode;
	}

	/**
	 * Only the summary shows derived values, so expanded mode needs no refresh here.
	 */
	public void refreshSummary() {
		if (!expandedMode) {
			summaryModePanel.refresh();
		}
	}

	/**
	 * Stores the view, takes its algo panel, strips that panel's border and gives it this panel's
	 * font. In summary mode the view goes to the summary and the full panel is emptied; in
	 * expanded mode the summary gets null, which hides it and disables Edit, and the algo panel is
	 * placed in the full panel. Passing null clears both.
	 */
	public void updateAlgoStrategyView(AlgoStrategyView algoStrategyView) {
		if (disposed.get()) {
			return;
		}
		this.algoStrategyView = algoStrategyView;
		algoStrategyPanel = null;
		if (algoStrategyView != null) {
			algoStrategyPanel = algoStrategyView.getAlgoPanel();
		}
		if (algoStrategyPanel != null) {
			algoStrategyPanel.setBorder(BorderFactory.createEmptyBorder());
			View.changeFontStatic(algoStrategyPanel, getFont());
		}
		if (!expandedMode) {
			summaryModePanel.updateBrokerSettings(algoStrategyView);
			// The algo panel is not shown in summary mode, so it is taken out of the hidden full
			// panel.
			fullModePanel.removeAll();
		} else {
			summaryModePanel.updateBrokerSettings(null);
			fullModePanel.removeAll();
			if (algoStrategyPanel != null) {
				fullModePanel.add(algoStrategyPanel, cell.xy(1, 1));
			}
			fullModePanel.invalidate();
		}
		// The whole collapsible panel shows only when the view supplies a panel; a view whose
		// getAlgoPanel returns null hides it even in summary mode.
		setVisible(algoStrategyPanel != null);
	}

	/**
	 * Summary-mode content: an Edit button and one read-only label/value cell per parameter, laid
	 * out either as a horizontal strip with the button left of the cells or as a vertical list
	 * with the button above a two-column grid. The arrangement follows isHorizontalSummary and is
	 * redone on each updateSummaryPanel.
	 */
	private static class SummaryModePanel extends JPanel {
		private JPanel summaryPanel = new JPanel();

		private JButton summaryButton = new JButton(EDIT);

		private AlgoParameterPopup popupControl = new AlgoParameterPopup();

		private AlgoStrategyView algoStrategyView = null;

		private View parentView = null;

		/**
		 * Cell panels reused by position across rebuilds; the list grows to the largest parameter
		 * count seen, and surplus entries are cleared but left out of the layout.
		 */
		private ArrayList<MyLabelFieldPanel> panels = new ArrayList<MyLabelFieldPanel>();

		public SummaryModePanel() {
			NSwingUtils.setMargin(summaryButton, new Insets(3, 4, 3, 4));
			summaryButton.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					doEditFieldsAction(null);
				}
			});
			// parentView is still null during construction, so this always picks the horizontal
			// layout; updateSummaryPanel re-evaluates it once the parent is set.
			if (isHorizontalSummary()) {
				setLayout(new FormLayout("pref, fill:default:grow", "pref"));
				add(summaryButton, cell.xy(1, 1, "c,t"));
				add(summaryPanel, cell.xy(2, 1));
			} else {
				setLayout(new FormLayout("left:default:grow", "pref, 1dlu, default"));
				add(summaryButton, cell.xy(1, 1));
				add(summaryPanel, cell.xy(1, 3));
			}
		}

		public void setParentView(View view) {
			this.parentView = view;
		}

		/**
		 * Drops references and releases the popup and every cell panel; the list is emptied so no
		 * panel is reused.
		 */
		public void dispose() {
			this.parentView = null;
			algoStrategyView = null;
			if (popupControl != null) {
				popupControl.dispose();
			}
			if (panels != null && panels.size() > 0) {
				for (MyLabelFieldPanel panel : panels) {
					panel.dispose();
				}
				panels.clear();
			}
		}

		/**
		 * Caps the preferred width at 200 pixels so the summary does not widen its container;
		 * cells totalling 350 pixels report 200, and the height is left as computed.
		 */
		public Dimension getPreferredSize() {
			Dimension pref = super.getPreferredSize();
			if (pref.width > 200) {
				pref.width = 200;
			}
			return pref;
		}

		/**
		 * Minimum equals the capped preferred size, so the layout will not shrink the summary
		 * below it.
		 */
		public Dimension getMinimumSize() {
			return getPreferredSize();
		}

		/**
		 * Rebuilds the cells for the given view, then applies the Edit button's font to them; a
		 * null view disables Edit and hides the summary, which is how expanded mode keeps it out
		 * of sight.
		 */
		public void updateBrokerSettings(AlgoStrategyView algoStrategyView) {
			this.algoStrategyView = algoStrategyView;
			updateSummaryPanel();
			View.changeFontStatic(summaryPanel, summaryButton.getFont());
			if (algoStrategyView != null) {
				summaryButton.setEnabled(true);
				setVisible(true);
			} else {
				summaryButton.setEnabled(false);
				setVisible(false);
			}
		}

		/**
		 * Rebuilds cells from the current view and revalidates so new values and widths show; it
		 * runs after the edit dialog closes and through refreshSummary.
		 */
		public void refresh() {
			updateSummaryPanel();
			this.summaryPanel.invalidate();
			this.revalidate();
			this.repaint();
		}

		/**
		 * Vertical only when the parent view is a ClickPadView that is currently visible; any
		 * other parent, including null, gives the horizontal strip.
		 */
		private boolean isHorizontalSummary() {
			boolean isHorizontalPanel = true;
			if (parentView instanceof ClickPadView) {
				if (parentView.isVisible()) {
					isHorizontalPanel = false;
				}
			}
			return isHorizontalPanel;
		}

		/**
		 * Rebuilds the whole summary: lays out the button and cell area for the current
		 * orientation, clears every cell, then asks the view for a fresh AlgoParameterSummary and
		 * fills one cell per entry in order. Both branches normalize labels and values the same
		 * way and differ only in how cells are placed.
		 */
		private void updateSummaryPanel() {
			// The orientation may have changed since the last build, so the outer layout is redone
			// each time.
			removeAll();
			if (isHorizontalSummary()) {
				setLayout(new FormLayout("pref, fill:default:grow", "pref"));
				add(summaryButton, cell.xy(1, 1, "c,t"));
				add(summaryPanel, cell.xy(2, 1));
			} else {
				setLayout(new FormLayout("left:default:grow", "pref, 1dlu, default"));
				add(summaryButton, cell.xy(1, 1));
				add(summaryPanel, cell.xy(1, 3));
			}
			// Clear the Popup so that it does not display old fields
			popupControl.clearPopup();
			summaryPanel.removeAll();
			if (isHorizontalSummary()) {
				// add each of the cells
				FormLayout layout = new FormLayout("0px", "default, 1px");
				// The initial 0px column anchors the grid; each entry appends a 6px gap and a fill
				// column, and row 2 is a 1px spacer under the cells.
				summaryPanel.setLayout(layout);
				// Clear all the cell entries
				for (MyLabelFieldPanel panel : panels) {
					// Reused panels must carry no stale entry or text, and every panel is switched
					// to the label-above-field layout.
					panel.clear();
					panel.setLayoutHorizontalSummary();
				}
				// Populate the panel with the algo parameters
				if (algoStrategyView != null) {
					int index = 0;
					AlgoParameterSummary summary = new AlgoParameterSummary();
					// The view fills the summary object it is given; entries are placed in the
					// order getParameters returns them.
					algoStrategyView.getParameterSummary(summary);
					for (SummaryEntry entry : summary.getParameters()) {
						Icon labelIcon = null;
						String label = entry.getLabel();
						// A null label becomes empty and others are trimmed; MyLabel trims again
						// in setText.
						if (label != null) {
							label = label.trim();
						}
						if (label == null) {
							label = "";
						}
						// Required entries get requiredImageIcon, or a "*" prefix when that icon
						// is null, so "Qty" becomes "*Qty".
						if (entry.isRequired()) {
							if (requiredImageIcon != null) {
								labelIcon = requiredImageIcon;
							} else {
								label = "*" + label;
							}
						}
						// A null value becomes empty, which MyField then shows as a single space.
						String value = entry.getDisplayValue();
						if (value != null) {
							value = value.trim();
						} else {
							value = "";
						}
						// add the cell panel on the Summary panel
						if (index >= panels.size()) {
							// The panel at this index is reused when one exists; otherwise one is
							// created, so the list grows to match the entry count.
							MyLabelFieldPanel fieldPanel = new MyLabelFieldPanel();
							fieldPanel.setLayoutHorizontalSummary();
							panels.add(fieldPanel);
						}
						MyLabelFieldPanel myPanel = panels.get(index);
						MyLabel myLabel = myPanel.myLabel;
						MyField myField = myPanel.myField;
						index++;
						// Update the label and field values
						myLabel.setText(label);
						myLabel.setIcon(labelIcon);
						myField.setText(value);
						// Update the entry for its edit Control
						myPanel.setEntryPanel(entry);
						// Add the Panel to the summary Panel
						layout.appendColumn(ColumnSpec.decode("6px"));
						layout.appendColumn(ColumnSpec.decode("fill:default"));
						// The column just appended is the last, so its index equals the column
						// count: the first entry yields columns 0px, 6px, fill and lands in column
						// 3, the second in column 5.
						int column = layout.getColumnCount();
						summaryPanel.add(myPanel, cell.xy(column, 1));
					}
					// Add extra space on the right
					layout.appendColumn(ColumnSpec.decode("2px"));
				}
			} else {
				// Vertical grid: a 2px margin, a label column, a 5dlu gap and a value column, with
				// no rows yet; each entry appends a 1dlu spacer row and a content row.
				FormLayout layout = new FormLayout("2px, fill:default, 5dlu, fill:default");
				summaryPanel.setLayout(layout);
				// Clear all the cell entries
				for (MyLabelFieldPanel panel : panels) {
					panel.clear();
					// Switches each cell panel, when needed, to the side-by-side layout, which
					// moves its mouse listener onto the label and field because those two are
					// placed here directly.
					panel.setLayoutVerticalSummary();
				}
				// Populate the panel with the algo parameters
				if (algoStrategyView != null) {
					int index = 0;
					AlgoParameterSummary summary = new AlgoParameterSummary();
					algoStrategyView.getParameterSummary(summary);
					for (SummaryEntry entry : summary.getParameters()) {
						Icon labelIcon = null;
						String label = entry.getLabel();
						if (label != null) {
							label = label.trim();
						}
						if (label == null) {
							label = "";
						}
						if (entry.isRequired()) {
							if (requiredImageIcon != null) {
								labelIcon = requiredImageIcon;
							} else {
								label = "*" + label;
							}
						}
						String value = entry.getDisplayValue();
						if (value != null) {
							value = value.trim();
						} else {
							value = "";
						}
						// add the cell panel on the Summary panel
						if (index >= panels.size()) {
							MyLabelFieldPanel fieldPanel = new MyLabelFieldPanel();
							fieldPanel.setLayoutVerticalSummary();
							panels.add(fieldPanel);
						}
						MyLabelFieldPanel myPanel = panels.get(index);
						MyLabel myLabel = myPanel.myLabel;
						MyField myField = myPanel.myField;
						index++;
						// Update the label and field values
						myLabel.setText(label);
						myLabel.setIcon(labelIcon);
						myField.setText(value);
						// Update the entry for its edit Control
						myPanel.setEntryPanel(entry);
						// Add the Label and the Field Panel
						// to the summary Panel
						layout.appendRow(RowSpec.decode("1dlu"));
						layout.appendRow(RowSpec.decode("fill:default"));
						// As with the columns above, the new content row is the last: the first
						// entry lands in row 2, the second in row 4.
						int row = layout.getRowCount();
						// Adding the label and field straight to summaryPanel takes them out of
						// their MyLabelFieldPanel, since a Swing component has one parent;
						// setLayoutHorizontalSummary adds them back.
						summaryPanel.add(myLabel, cell.xy(2, row));
						summaryPanel.add(myField, cell.xy(4, row));
					}
					// Add extra space on the bottom
					layout.appendRow(RowSpec.decode("2dlu"));
				}
			}
		}

		/**
		 * One summary cell: a MyLabel and MyField pair plus the SummaryEntry they show. It handles
		 * mouse events to highlight, show the hover popup and open the edit dialog; which
		 * component carries the listener depends on the layout.
		 */
		private class MyLabelFieldPanel extends JPanel implements MouseListener {
			/**
			 * Entry shown by this cell, passed to doEditFieldsAction so the dialog can focus its
			 * component; null after clear.
			 */
			SummaryEntry entryPanel;

			public MyLabel myLabel = new MyLabel();

			public MyField myField = new MyField();

			private boolean isHorizontalSummary = false;

			/**
			 * The listeners added here are removed again by setLayoutHorizontalSummary, which runs
			 * because the flag starts false, so a new cell ends with the listener on the panel
			 * itself.
			 */
			public MyLabelFieldPanel() {
				isHorizontalSummary = false;
				myLabel.addMouseListener(this);
				myField.addMouseListener(this);
				setLayoutHorizontalSummary();
			}

			public void dispose() {
				clear();
				this.removeMouseListener(this);
				myLabel.removeMouseListener(this);
				myField.removeMouseListener(this);
			}

			/**
			 * Resets a reused cell so it shows nothing until refilled; MyField turns the null into
			 * a single space.
			 */
			public void clear() {
				entryPanel = null;
				myLabel.setText(null);
				myField.setText(null);
			}

			/**
			 * Stacks the label over the field and listens on the whole panel, since the panel is
			 * what sits in the strip; the flag makes repeated calls no-ops.
			 */
			public void setLayoutHorizontalSummary() {
				if (!isHorizontalSummary) {
					isHorizontalSummary = true;
					myLabel.setIsHorizontalPanel();
					myField.setIsHorizontalPanel();
					addMouseListener(this);
					myLabel.removeMouseListener(this);
					myField.removeMouseListener(this);
					removeAll();
					setLayout(new FormLayout("fill:default:grow", "default, default"));
					// If horizontal panel, we display the label above the field panel
					add(myLabel, cell.xy(1, 1));
					add(myField, cell.xy(1, 2));
				}
			}

			/**
			 * Puts the label beside the field with a 10dlu gap and moves the listener from the
			 * panel onto the label and field, because in this orientation those two are added to
			 * summaryPanel without the panel.
			 */
			public void setLayoutVerticalSummary() {
				if (isHorizontalSummary) {
					isHorizontalSummary = false;
					myLabel.setIsVerticalPanel();
					myField.setIsVerticalPanel();
					removeMouseListener(this);
					myLabel.addMouseListener(this);
					myField.addMouseListener(this);
					removeAll();
					setLayout(new FormLayout("fill:default, 10dlu, fill:default", "default"));
					// if Vertical panel, we display the label alongside the field
					add(myLabel, cell.xy(1, 1));
					add(myField, cell.xy(3, 1));
				}
			}

			public void setEntryPanel(SummaryEntry entry) {
				this.entryPanel = entry;
			}

			/**
			 * Events are ignored unless the component carrying the listener in the current layout
			 * is showing; this also keeps getLocationOnScreen in mouseEntered from running on a
			 * component that is off screen, which Swing rejects with an exception.
			 */
			private boolean shouldProcessMouseEvent(MouseEvent e) {
				if (isHorizontalSummary) {
					if (!this.isShowing()) {
						return false;
					}
				} else {
					if (!myLabel.isShowing()) {
						return false;
					}
				}
				return true;
			}

			/**
			 * Clears the hover look and popup first; only the left button opens the dialog,
			 * focused on this cell's entry.
			 */
			public void mouseClicked(MouseEvent e) {
				if (!shouldProcessMouseEvent(e)) {
					return;
				}
				myLabel.setOriginalFgColor();
				myField.setOriginalFgColor();
				popupControl.hidePopup();
				if (e.getButton() == MouseEvent.BUTTON1) {
					doEditFieldsAction(entryPanel);
				}
			}

			public void mouseEntered(MouseEvent e) {
				if (!shouldProcessMouseEvent(e)) {
					return;
				}
				myLabel.setRolloverFgColor();
				myField.setRolloverFgColor();
				// The hover popup appears only in the horizontal strip, 5px right of the cell's
				// left edge and 2px below its bottom: a cell at screen (300, 40) that is 30px tall
				// puts it at (305, 72).
				if (isHorizontalSummary) {
					Point point = getLocationOnScreen();
					point.x += 5;
					point.y += getHeight() + 2;
					AlgoStrategy strategy = null;
					// The view is saved to its strategy before the strategy is read, so the popup
					// is built after that save; with no view or no strategy nothing is shown.
					if (algoStrategyView != null) {
						algoStrategyView.saveToStrategy();
						strategy = algoStrategyView.getAlgoStrategy();
					}
					if (strategy != null) {
						popupControl.showPopup(strategy, point, summaryButton.getFont());
					}
				}
			}

			public void mouseExited(MouseEvent e) {
				if (!shouldProcessMouseEvent(e)) {
					return;
				}
				myLabel.setOriginalFgColor();
				myField.setOriginalFgColor();
				popupControl.hidePopup();
			}

			/**
			 * Presses and releases also hide the popup so it does not linger over a click.
			 */
			public void mousePressed(MouseEvent e) {
				if (!shouldProcessMouseEvent(e)) {
					return;
				}
				popupControl.hidePopup();
			}

			public void mouseReleased(MouseEvent e) {
				if (!shouldProcessMouseEvent(e)) {
					return;
				}
				popupControl.hidePopup();
			}
		};

		private class MyLabel extends JLabel {
			Color origFgColor = Color.BLACK;

			MyLabel() {
				setText(null);
				setVerticalAlignment(SwingConstants.CENTER);
				setHorizontalTextPosition(SwingConstants.TRAILING);
				setIconTextGap(1);
				setIsHorizontalPanel();
				// Captures the look-and-feel's default foreground after setup so
				// setOriginalFgColor can restore it after a hover.
				origFgColor = getForeground();
			}

			public void setIsVerticalPanel() {
				setHorizontalAlignment(SwingConstants.LEFT);
			}

			public void setIsHorizontalPanel() {
				setHorizontalAlignment(SwingConstants.CENTER);
			}

			public void setOriginalFgColor() {
				setForeground(origFgColor);
			}

			public void setRolloverFgColor() {
				setForeground(LAFSettings.getReadOnlyLabelColor().brighter());
			}

			/**
			 * Null becomes empty and text is trimmed; invalidate makes the containing layout pick
			 * up the new size.
			 */
			public void setText(String text) {
				if (text != null) {
					text = text.trim();
				} else {
					text = "";
				}
				super.setText(text);
				invalidate();
			}

			public Dimension getPreferredSize() {
				Dimension pref = super.getPreferredSize();
				// Two pixels shorter and two wider than the default, so 40x16 becomes 42x14.
				pref.height -= 2;
				pref.width += 2;
				return pref;
			}

			public Dimension getMinimumSize() {
				// limit the width to 80
				Dimension dim = getPreferredSize();
				// The layout may shrink a long name to 80 pixels while the preferred width stays
				// full.
				if (dim.width > 80) {
					dim.width = 80;
				}
				return dim;
			}
		}

		/**
		 * Read-only display of a parameter value in the read-only label color; in the horizontal
		 * strip it gets a gray rule above it and side padding.
		 */
		private class MyField extends JLabel {
			/**
			 * From outside in: 1px empty at the top, a 1px gray top line, then 2px padding left
			 * and right.
			 */
			Border horizontaLPanelBorder = BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 0, 0,
					0), BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(128,
					128, 128)), BorderFactory.createEmptyBorder(0, 2, 0, 2)));

			Border verticalPanelBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);

			MyField() {
				setForeground(LAFSettings.getReadOnlyLabelColor());
				setIsHorizontalPanel();
				setOpaque(false);
				setVerticalAlignment(SwingConstants.CENTER);
			}

			public void setIsVerticalPanel() {
				setBorder(verticalPanelBorder);
				setHorizontalAlignment(SwingConstants.LEADING);
			}

			public void setIsHorizontalPanel() {
				setBorder(horizontaLPanelBorder);
				setHorizontalAlignment(SwingConstants.CENTER);
			}

			public void setOriginalFgColor() {
				setForeground(LAFSettings.getReadOnlyLabelColor());
			}

			public void setRolloverFgColor() {
				setForeground(LAFSettings.getReadOnlyLabelColor().brighter());
			}

			public void setText(String text) {
				// Null or empty text becomes one space so the field keeps a text line's height
				// instead of collapsing.
				if (text == null || text.length() < 1) {
					text = " ";
				}
				super.setText(text);
				invalidate();
			}

			public Dimension getPreferredSize() {
				return super.getPreferredSize();
			}

			public Dimension getMinimumSize() {
				// to save on space, limit the maximum wdth to 100
				Dimension dim = getPreferredSize();
				// Long values may shrink to 100 pixels of minimum width while the preferred width
				// stays full.
				if (dim.width > 100) {
					dim.width = 100;
				}
				return dim;
			}
		}

		/** Shows the Edit GUI */
		public void doEditFieldsAction(SummaryEntry focusEntry) {
			// Acts only while Edit is enabled and a view is set, which holds in summary mode.
			// Opens AlgoParametersEditDialog over this panel with the entry's component as first
			// focus (none from the Edit button), then disposes the dialog and rebuilds the summary
			// once setVisible returns.
			if (summaryButton.isEnabled()) {
				if (algoStrategyView != null) {
					Component initFocusComp = null;
					if (focusEntry != null) {
						initFocusComp = focusEntry.getFocusComp();
					}
					AlgoParametersEditDialog dialog = new AlgoParametersEditDialog(View.getParentFrame(this),
							algoStrategyView, initFocusComp, summaryButton.getFont());
					dialog.setLocationRelativeTo(this);
					dialog.setVisible(true);
					dialog.dispose();
					refresh();
				}
			}
		}
	}

	/**
	 * Small round toggle in column 1 that flips the outer panel between expanded and summary mode,
	 * showing the up arrow while expanded and the down arrow while collapsed.
	 */
	private class ExpandButton extends NColoredButton {
		private boolean buttonExpanded = false;

		private Icon expandIcon = ViewUtil.getImageIcon("images/SVG/down-arrow.svg", 12,
				LAFSettings.getTextFgColor());

		private Icon collapseIcon = ViewUtil.getImageIcon("images/SVG/up-arrow.svg", 12,
				LAFSettings.getTextFgColor());

		ExpandButton() {
			updateIcon();
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Flips its own state first, then applies it to the outer panel and asks the
					// parent window to resize: OEView repacks, OptionStrategyView repacks
					// vertically for the new state.
					setButtonExpanded(!buttonExpanded);
					setExpandedMode(buttonExpanded);
					if (parentView != null) {
						if (parentView instanceof OEView) {
							((OEView) parentView).pack();
						} else if (parentView instanceof OptionStrategyView) {
							((OptionStrategyView) parentView).packVertically(buttonExpanded);
						}
					}
				}
			});
			// The rounded border is painted only while the button is selected, rolled over, or
			// armed and pressed, so the button looks flat at rest.
			ColoredRoundBorder border = new ColoredRoundBorder() {
				public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
					if (c instanceof AbstractButton) {
						AbstractButton b = (AbstractButton) c;
						ButtonModel model = b.getModel();
						if (b.isSelected()) {
							super.paintBorder(c, g, x, y, width, height);
						} else if ((b.isRolloverEnabled() && model.isRollover())
								|| (model.isArmed() && model.isPressed())) {
							super.paintBorder(c, g, x, y, width, height);
						}
					}
				}
			};
			border.setBorderInsets(new Insets(0, 0, 0, 0));
			setMyBorder(border);
			setPreferredSize(new Dimension(19, 19));
			setRolloverEnabled(true);
			setFocusable(false);
			setOpaque(false);
		}

		public boolean isButtonExpanded() {
			return buttonExpanded;
		}

		/**
		 * Changes only the flag and icon; the panel mode itself changes through setExpandedMode.
		 */
		public void setButtonExpanded(boolean expanded) {
			this.buttonExpanded = expanded;
			updateIcon();
		}

		private void updateIcon() {
			setIcon(buttonExpanded ? collapseIcon : expandIcon);
		}
	}
}

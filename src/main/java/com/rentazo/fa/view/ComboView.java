/*
 * Arranges child views in a grid of rows and columns inside one main frame, marks one of them as
 * selected with a border and focus, and saves and restores the grid and its views as settings
 * data. loadLayout sets the grid size, rebuilds each view from its stored layout ID through
 * getView, and then restores the row heights and column widths; saveLayout writes the same keys
 * back. A mouse listener registered with the global hot-key handler in each constructor moves the
 * selection to the clicked view, and cleanup unregisters it. Every change of selection retitles
 * the parent frame.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.NMouseListener;
import com.rentazo.fa.applet.GlobalHotKeyHandler;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.chart.MultiChartParentView;
import com.rentazo.fa.view.filter.FilterParentView;
import com.rentazo.fa.view.filter.ReverseFilterView;
import com.rentazo.fa.view.mm.MMParentView;
import com.rentazo.fa.view.news.NewsView;
import com.rentazo.fa.view.quickquote.QQParentView;
import com.rentazo.fa.view.qw.QWView;
import com.rentazo.fa.view.ts.TSParentView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class ComboView extends MultiPaneView implements TitleListener
{
	/**
	 * Suffixes joined to the caller's layout name to build settings keys; per-view keys also
	 * append the view index, so name "L" and view 2 give "LViewID2".
	 */
	protected static final String NUM_ROWS_LID = "NumRows";
	protected static final String NUM_COLUMNS_LID = "NumColumns";
	protected static final String NUM_VIEWS_LID = "NumViews";
	protected static final String NUM_ROW_PERCENT_LID = "RowPer";
	protected static final String NUM_COLUMN_PERCENT_LID = "ColPer";
	protected static final String NUM_ROW_LID = "RowNum";
	protected static final String NUM_COL_LID = "ColNum";
	protected static final String VIEW_LID = "ViewNum";
	protected static final String VIEW_ID = "ViewID";
	protected static final String TOOLBAR_VISIBLE_STRING = "TBVisible";

	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
			"com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	protected static final String TITLE = theStringBundle.getString("Combo_Frame_Title"); //$NON-NLS-1$



	protected MainFrame parentFrame;
	protected View lastSelectedView = null;

	/**
	 * Both borders have 2-pixel insets, so moving the selection changes only the look and never
	 * the space left for a view's content.
	 */
	protected Border unSelectedBorder = new EmptyBorder(2, 2, 2, 2);
	protected Border selectedBorder = new LineBorder(Color.black, 2);

	/**
	 * Registered with the global handler in both constructors; only cleanup removes it.
	 */
	protected ComboMouseMotionListener mouseMotionListener = new ComboMouseMotionListener();

	public ComboView(MainFrame inFrame)
	{
		super();
		parentFrame = inFrame;
		GlobalHotKeyHandler.getInstance().addMouseListener(mouseMotionListener);
	}

	public ComboView(MainFrame inFrame, int maxRows, int maxColumns)
	{
		super();
		parentFrame = inFrame;
		GlobalHotKeyHandler.getInstance().addMouseListener(mouseMotionListener);
		setMaxNumRows(maxRows);
		setMaxNumColumns(maxColumns);
	}

	public View getLastSelectedView()
	{
		return lastSelectedView;
	}

	/**
	 * Does nothing when the view is already selected. Otherwise it clears the old border and
	 * borders the new view, but takes focus only while the parent frame is active. Passing null
	 * clears the selection and resets the title to the bare prefix.
	 */
	public void setLastSelectedView(View newView)
	{
		View oldSelected = getLastSelectedView();
		if (newView != oldSelected)
		{
			if (oldSelected != null)
			{
				oldSelected.setBorder(unSelectedBorder);
			}
			if (newView != null)
			{
				if (parentFrame.isActive())
				{
					newView.requestFocus();
				}
				newView.setBorder(selectedBorder);
			}
			lastSelectedView = newView;
			newTitle();
		}
	}

	/**
	 * The new view becomes the selection, reports title changes to this pane, and has its toolbar
	 * set to match the frame's.
	 */
	public void addView(View inView)
	{
		super.addComponent(inView);
		setLastSelectedView(inView);
		if (inView instanceof ComboViewable)
		{
			((ComboViewable) inView).setTitleListener(this);
		}

		if (inView.isToolBarVisible() != parentFrame.isToolBarVisible())
		{
			inView.toggleToolBar();
		}
	}

	/**
	 * Missing row and column counts fall back to the current maxima. A view whose stored ID is
	 * missing or unknown is skipped, but its index still moves on, so later views keep reading
	 * their own keys.
	 */
	public void loadLayout(String name, SettingsData layout)
	{
		int numRows = layout.getInt(name + NUM_ROWS_LID, maxNumRows);
		int numCols = layout.getInt(name + NUM_COLUMNS_LID, maxNumColumns);

		setNumRowsAndColumns(numRows, numCols);
		int numViews = layout.getInt(name + NUM_VIEWS_LID, 0);
		for (int i = 0; i < numViews; i++)
		{
			String layoutID = layout.get(name + VIEW_ID + i);
			View view = getView(layoutID);
			if (view != null)
			{
				addView(view);

				// Each view is added to the grid first, then MM and QQ views re-add their
				// components, and only then does the view load its own settings.
				if (view instanceof MMParentView)
				{
					((MMParentView) view).reAddComponents();
				}
				else if (view instanceof QQParentView)
				{
					((QQParentView) view).reAddComponents();
				}

				view.loadLayout(name + VIEW_LID + i, layout);

				// The stored toolbar flag defaults to true and is applied after addView, so it
				// overrides the frame-matching done there.
				boolean showToolbar = layout.getBoolean(name + TOOLBAR_VISIBLE_STRING + i, true);

				if (showToolbar)
				{
					view.showToolBar();
				}
				else
				{
					view.hideToolBar();
				}
			}
		}

		// Heights and widths that are missing or unparsable become 0.0. With name "L", row 0 and
		// column 1, the key read is "LRowNum0ColNum1ColPer".
		for (int i = 0; i < numRows; i++)
		{
			String rowHeightString = layout.get(name + NUM_ROW_LID + i + NUM_ROW_PERCENT_LID);
			float rowHeight = 0.0f;
			try
			{
				rowHeight = Float.parseFloat(rowHeightString);
			}
			catch (Exception e)
			{
				; // Do nothing
			}
			rowPercentages[i].rowHeight = rowHeight;
			for (int j = 0; j < numCols; j++)
			{
				String colWidthString = layout.get(name + NUM_ROW_LID + i + NUM_COL_LID + j + NUM_COLUMN_PERCENT_LID);
				float colWidth = 0.0f;
				try
				{
					colWidth = Float.parseFloat(colWidthString);
				}
				catch (Exception e)
				{
					; // Do nothing
				}
				rowPercentages[i].columnPercentages[j] = colWidth;
			}
		}
	}

	/**
	 * The grid counts are saved as the maxima. Percentages are saved only for the rows in use and
	 * the columns in each of those rows. A child that is not both ComboViewable and View is still
	 * counted in NumViews but gets no ID key, so loadLayout skips its index. Saved IDs must be
	 * strings getView knows, compared without regard to case.
	 */
	public void saveLayout(String name, SettingsData layout)
	{
		layout.put(name + NUM_ROWS_LID, Integer.toString(maxNumRows));
		layout.put(name + NUM_COLUMNS_LID, Integer.toString(maxNumColumns));
		int numViews = views.size();
		layout.put(name + NUM_VIEWS_LID, Integer.toString(numViews));

		int numRows = calculateNumRows();
		for (int i = 0; i < numRows; i++)
		{
			int numCol = calcNumColumnsInRow(i);
			float rowHeight = rowPercentages[i].rowHeight;
			layout.put(name + NUM_ROW_LID + i + NUM_ROW_PERCENT_LID, Float.toString(rowHeight));
			for (int j = 0; j < numCol; j++)
			{
				float colWidth = rowPercentages[i].columnPercentages[j];
				layout.put(name + NUM_ROW_LID + i + NUM_COL_LID + j + NUM_COLUMN_PERCENT_LID, Float.toString(colWidth));
			}
		}

		for (int i = 0; i < numViews; i++)
		{
			JComponent comp = views.elementAt(i);

			if (comp instanceof ComboViewable)
			{
				if (comp instanceof View)
				{
					View view = (View) comp;
					ComboViewable comboViewable = (ComboViewable) comp;

					String layoutID = comboViewable.getLayoutID();

					layout.put(name + VIEW_ID + i, layoutID);
					if (view != null)
					{
						view.saveLayout(name + VIEW_LID + i, layout);
						layout.putBoolean(name + TOOLBAR_VISIBLE_STRING + i, view.isToolBarVisible());
					}
				}
			}
		}
	}

	/**
	 * After the selected view is cleaned up and removed, the first remaining view becomes the
	 * selection; when none is left, this pane takes focus.
	 */
	public void removeCurrentView()
	{
		View currentView = getLastSelectedView();
		if (currentView != null)
		{
			currentView.cleanup();
			super.removeComponent(currentView);
			currentView = getFirstView();
			setLastSelectedView(currentView);
			if (currentView == null)
			{
				this.requestFocus();
			}
		}
	}

	protected View getFirstView()
	{
		View firstView = null;
		if (views.size() > 0)
		{
			firstView = (View) views.elementAt(0);
		}
		return firstView;
	}

	/**
	 * The key event itself is not used; it only sends focus back to the selected view.
	 */
	public void doKeyEvent(KeyEvent e)
	{
		View currentView = getLastSelectedView();
		if (currentView != null)
		{
			currentView.requestFocus();
		}
	}

	/**
	 * Each child is set to the frame's toolbar state rather than simply flipped, so children that
	 * differ end up matching. Every child is cast to View.
	 */
	public void toggleToolBar()
	{
		View myView;
		for (Enumeration<JComponent> e = views.elements(); e.hasMoreElements(); )
		{
			myView = (View) e.nextElement();
			if (parentFrame.isToolBarVisible() != myView.isToolBarVisible())
			{
				myView.toggleToolBar();
			}
		}
		if (lastSelectedView != null)
		{
			lastSelectedView.requestFocus();
		}
		else
		{
			this.requestFocusInWindow();
		}
	}	

	class ComboMouseMotionListener implements NMouseListener
	{
		protected Component lastMouseComponent;

		public ComboMouseMotionListener()
		{
		}

        public void mouseEvent(MouseEvent event)
        {
			changeFocus(event);
        }
    }

    /**
     * Acts only when the parent frame is the focused frame and the clicked component is visible.
     * It moves the click from the component's coordinates into this pane's: a click at (5,5) in a
     * component at screen (100,50), with this pane at (90,40), becomes (15,15).
     */
    private void changeFocus(MouseEvent me)
    {
        ILFrame currentFocusFrame = ViewUtil.getCurrentILFrameInFocus();
        if(parentFrame == currentFocusFrame)
		{
			Point theClick = new Point();
			Component invoker = me.getComponent();
			if (invoker.isVisible())
			{
				Point iPoint = me.getComponent().getLocationOnScreen();
				Point mcvPoint = this.getLocationOnScreen();
				theClick.x = me.getX();
				theClick.y = me.getY();
				theClick.translate(iPoint.x - mcvPoint.x, iPoint.y - mcvPoint.y);
				if (this.contains(theClick))
				{
					JComponent view = this.findComponent(theClick);
					if (view instanceof View)
					{
						this.setLastSelectedView((View) view);
					}
				}

			}
		}
	}

	protected static final String SPACE = ", ";

	/**
	 * Returns a short code for the selected view's type; these codes differ from the IDs getView
	 * accepts. It returns an empty string when nothing is selected or no type matches.
	 */
	public String getSelectedLayoutID()
	{
		String layoutID = "";
		View currentView = this.getLastSelectedView();

		if (currentView instanceof MultiChartParentView)
		{
			layoutID = "ChartF"; //$NON-NLS-1$
		}
		else if (currentView instanceof QWView)
		{
			layoutID = "QuoteF"; //$NON-NLS-1$
		}
		else if (currentView instanceof com.rentazo.fa.view.filter.FilterParentView)
		{
			layoutID = "FilterF"; //$NON-NLS-1$
		}
		else if (currentView instanceof MMParentView)
		{
			layoutID = "MMF"; //$NON-NLS-1$
		}
		else if (currentView instanceof TSParentView)
		{
			layoutID = "TSF"; //$NON-NLS-1$
		}
		else if (currentView instanceof QQParentView)
		{
			layoutID = "QuickQuoteF"; //$NON-NLS-1$
		}
		else if (currentView instanceof NewsView)
		{
			layoutID = "NEWS"; //$NON-NLS-1$
		}
				else if (currentView instanceof com.rentazo.fa.view.filter.ReverseFilterView)
		{
			layoutID = "RFL"; //$NON-NLS-1$
		}
		return layoutID;
	}

	/**
	 * Matches the ID without regard to case and builds a new view on each call. It returns null
	 * for a null or unrecognised ID.
	 */
	protected View getView(String layoutID)
	{
		View returnView = null;

		if (layoutID != null)
		{
			if ("MChartV".equalsIgnoreCase(layoutID)) //$NON-NLS-1$
			{
				returnView = new MultiChartParentView(parentFrame, true);
			}
			if ("QWView".equalsIgnoreCase(layoutID)) //$NON-NLS-1$
			{
				returnView = new QWView(parentFrame);
			}
			if ("FilterPV".equalsIgnoreCase(layoutID)) //$NON-NLS-1$
			{
				returnView = new FilterParentView(parentFrame);
			}
			if ("MMPView".equalsIgnoreCase(layoutID)) //$NON-NLS-1$
			{
				returnView = new MMParentView(parentFrame, true, true);
			}
			if ("TSPView".equalsIgnoreCase(layoutID)) //$NON-NLS-1$
			{
				returnView = new TSParentView(parentFrame, true);
			}
			if ("QQView".equalsIgnoreCase(layoutID)) //$NON-NLS-1$
			{
				returnView = new QQParentView(parentFrame);
			}
			if ("NewsView".equalsIgnoreCase(layoutID))
			{
				returnView = new NewsView(parentFrame, true);
			}
			if ("RFView".equalsIgnoreCase(layoutID))
			{
				returnView = new com.rentazo.fa.view.filter.ReverseFilterView(parentFrame, true);
			}
		}
		return returnView;
	}

	/**
	 * Unregisters the global mouse listener and cleans up each child that is a View.
	 */
	public void cleanup()
	{
		GlobalHotKeyHandler.getInstance().removeMouseListener(mouseMotionListener);
		int numViews = views.size();

		for (int i = 0; i < numViews; i++)
		{
			JComponent comp = views.elementAt(i);

			if (comp instanceof View)
			{
				((View) comp).cleanup();
			}
		}
	}

	/**
	 * Sends the symbol change on to each child that is a LinkedComponent and skips every other
	 * child.
	 */
	public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent event)
	{
		int numViews = views.size();

		for (int i = 0; i < numViews; i++)
		{
			JComponent comp = views.elementAt(i);

			if (comp instanceof LinkedComponent)
			{
				((LinkedComponent) comp).changeSymbol(symbol, event);
			}
		}
	}

	/**
	 * The frame title is the bundle prefix, followed by a space and the selected view's title when
	 * that view is ComboViewable.
	 */
	public void newTitle()
	{
		View selectedView = getLastSelectedView();
		String newtitle = TITLE;
		if (selectedView instanceof ComboViewable)
		{
			newtitle = TITLE + " " + ((ComboViewable) selectedView).getTitle();
		}
		parentFrame.setTitle(newtitle);
	}

	public void requestViewFocus()
	{
		View lastView = getLastSelectedView();
		if(lastView != null)
		{
			lastView.requestFocus();
		}
	}

	/**
	 * When the object is an ILFrame, the selected view is returned directly. Otherwise the object
	 * must be a Component: the selected view is checked first, then every child in order, and the
	 * result is null if none contains the object. It is also null whenever nothing is selected.
	 */
	public View getEnclosingView(Object object)
	{
		View returnView = getLastSelectedView();
		if (returnView != null)
		{
			if(object instanceof ILFrame)
			{
				object = ((ILFrame) object).getFrame();
				return returnView;
			}

			boolean isContained = View.contains(returnView, (Component) object);
			if (!isContained)
			{
				returnView = null;
				Enumeration<JComponent> enumeration = viewElements();
				while (enumeration.hasMoreElements() && !isContained)
				{
					JComponent viewComponent = enumeration.nextElement();
					isContained = View.contains(viewComponent, (Component) object);
					if (isContained)
					{
						returnView = (View)viewComponent;
					}
				}
			}
		}
		return returnView;
	}
}

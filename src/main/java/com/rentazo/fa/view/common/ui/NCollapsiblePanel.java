package com.rentazo.fa.view.common.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Null-layout panel holding one content component. It sizes the content to the visible width of
 * the outermost NCollapsibleTarget ancestor, so content shrinks to fit rather than widening the
 * parent.
 */
public class NCollapsiblePanel extends JPanel
{
	
	// Marker interface for parent containers used as the collapsible target when comparing widths
	public interface NCollapsibleTarget { }

	// NCollapsibleTarget implementation for JScrollPane
	public static class NCollapsibleScrollPane extends JScrollPane implements NCollapsibleTarget
	{

		public NCollapsibleScrollPane(Component view)
		{
			super(view);
		}

		@Override
		public void setBounds(int x, int y, int width, int height)
		{
			super.setBounds(x, y, width, height);
			getViewport().getView().invalidate(); // Force content to be validated for proper preferred and minimum size
			revalidate();
		}		
		
	}

	// NCollapsibleTarget implementation for JPanel
	public static class NCollapsibleTargetPanel extends JPanel implements NCollapsibleTarget
	{
		
		public NCollapsibleTargetPanel()
		{
			super();
		}
		
		public NCollapsibleTargetPanel(LayoutManager layout)
		{
			super(layout);
		}
		
		@Override
		public void setBounds(int x, int y, int width, int height)
		{
			super.setBounds(x, y, width, height);
			// Revalidates after a bounds change so nested collapsible panels lay out again against
			// the new width.
			revalidate();
		}		
		
	}

	private NCollapsibleTarget parentTarget = null; // Parent container panel or scroll pane
	private ComponentAdapter parentListener = null; // Listener attached to parentTarget to watch for resize or hide/show
	private Component contentPanel = null; // content panel (container)
	private boolean allowCollapseToMinimumSize = false; // Allow the collapsible panel to be smaller than the panel's preferred width
	
	private AtomicBoolean disposed = new AtomicBoolean(false);
	protected String debugName = "";

	public NCollapsiblePanel(Component contentPanel)
	{
		this(contentPanel, null, false);
	}

	public NCollapsiblePanel(Component contentPanel, String debugName)
	{
		this(contentPanel, debugName, false);
	}

	public NCollapsiblePanel(Component contentPanel, boolean allowCollapseToMinimumSize)
	{
		this(contentPanel, null, allowCollapseToMinimumSize);
	}

	public NCollapsiblePanel(Component contentPanel, String debugName, boolean allowCollapseToMinimumSize)
	{
		super(null);
		this.contentPanel = contentPanel;
		this.allowCollapseToMinimumSize = allowCollapseToMinimumSize;
		contentPanel.setLocation(0, 0);
		add(contentPanel);
		if (debugName != null)
		{
			this.debugName = debugName;
		}
	}	

	/**
	 * Detaches the listener from the target so the target no longer references this panel. After
	 * disposal, getTargetParent returns null and no listener is added again.
	 */
	public void dispose()
	{
		// Ensure we are only disposed once
		if(disposed.compareAndSet(false, true))
		{
			if ( (parentListener != null) && (parentTarget != null) )
			{
				((Container)parentTarget).removeComponentListener(parentListener);
				parentListener = null;
				parentTarget = null;
			}
			contentPanel = null;
		}
	}	
	
	public Component getContentPanel()
	{
		return contentPanel;
	}
	
	@Override
	public void addNotify()
	{
		super.addNotify();
		getTargetParent(); // Pre-load parentTarget and add component listener
	}
	
	@Override
	public void remove(Component comp)
	{
		if (comp == contentPanel)
		{
			contentPanel = null; // null our reference to prevent attach/detach leaks.
		}
		super.remove(comp);
	}	
	
	private void checkParentListener(Container parent)
	{
		// Creates the listener at most once per panel.
		if ( (parentListener == null) && (parent != null) && !disposed.get())
		{
			parentListener = new ComponentAdapter()
			{
				@Override
				public void componentResized(ComponentEvent e)
				{
					invalidate(); // Force re-layout of collapsible panel and content panel
				}

				@Override
				public void componentShown(ComponentEvent e)
				{
					invalidate(); // Force re-layout of collapsible panel and content panel
				}				
			};
			parent.addComponentListener(parentListener);
		}		
	}
	
	
	@Override
	public void setLayout(LayoutManager layout)
	{
		super.setLayout(null); // Override layout to null, we will manually layout contentPanel
	}

	protected Container getTargetParent()
	{
		if (disposed.get())
		{
			return null;
		}
		// Determine the outermost container of type NCollapsibleTarget to use as the collapsible target
		if(parentTarget == null)
		{
			Container parent = getParent();
			while (parent != null)
			{
				if (parent instanceof NCollapsibleTarget)
				{
					parentTarget = (NCollapsibleTarget)parent;
				}
				parent = parent.getParent();
			}
			checkParentListener((Container)parentTarget);
		}
		return (Container)parentTarget;
	}
	
	
	/**
	 * Returns the smaller of width and the target's usable width; -1 means use the target's width.
	 * For a scroll pane this is the viewport extent; otherwise it is the width minus insets.
	 * Example: width 500 with a 400-wide panel target and 5px side insets gives 390.
	 */
	protected int getTargetParentWidth(int width)
	{
		int parentWidth = width;
		Container collapsibleParent = getTargetParent();

		if(collapsibleParent != null)
		{
			if(collapsibleParent instanceof JScrollPane)
			{
				Dimension dim = ((JScrollPane) collapsibleParent).getViewport().getExtentSize();
				parentWidth = dim.width;
			}
			else
			{
				parentWidth = collapsibleParent.getWidth();
				Insets insets = collapsibleParent.getInsets();
				parentWidth -= (insets.left + insets.right);
			}
		}
		
		if( (parentWidth < width) || (width == -1) )
		{
			return parentWidth;
		}

		return width;
	}	
	
	
	@Override
	public Dimension getPreferredSize()
	{
		// Hidden or absent content reports 0x0 so it takes no space.
		if (!isVisible() || (contentPanel == null) || !contentPanel.isVisible())
		{
			return new Dimension(0,0);
		}
		
		Dimension pref = contentPanel.getPreferredSize();
		// Only under an NCollapsibleScrollPane may the preferred width drop to the minimum width.
		if (allowCollapseToMinimumSize)
		{
			Container parentTarget = getTargetParent();

			if(parentTarget instanceof NCollapsibleScrollPane)
			{
				Dimension min = getMinimumSize();
				if(min.width < pref.width)
				{
					pref.width = min.width;
				}
			}
		}
		return pref;
	}

	@Override
	public Dimension getMinimumSize()
	{
		if (!isVisible() || (contentPanel == null) || !contentPanel.isVisible())
		{
			return new Dimension(0,0);
		}		
		return contentPanel.getMinimumSize();
	}

	@Override
	public void setBounds(int x, int y ,int width, int height)
	{
		super.setBounds(x, y, width, height);
		if (contentPanel != null)
		{
			Dimension contentPref = contentPanel.getPreferredSize();
			int contentWidth = contentPref.width;
			if (allowCollapseToMinimumSize)
			{
				Dimension contentMin = contentPanel.getMinimumSize();
				if (contentMin.width < contentWidth)
				{
					contentWidth = contentMin.width; 
				}
			}
			// The content gets max(contentWidth, min(width, target)) and this panel's height. With
			// width 500 and target 390: content of 300 gets 390, and content of 450 keeps 450 and
			// overflows.
			int targetWidth = getTargetParentWidth(width);
			if (targetWidth < width)
			{
				// Parent panel is smaller (not scrollpane)
				if (contentWidth <= targetWidth)
				{
					contentPanel.setSize(targetWidth, height);
				}
				else
				{
					// If content is too large for the parent panel, allow it to grow to the preferred width (allows for full size display inside scrollpane)
					contentPanel.setSize(contentWidth, height);
				}
			}
			else
			{
				// Parent is scrollpane (or larger), no need to limit with width
				if (contentWidth <= width)
				{
					contentPanel.setSize(width, height);
				}
				else
				{
					contentPanel.setSize(contentWidth, height);
				}
			}

		}		
	}

	/**
	 * Lets subclasses set bounds without resizing the content.
	 */
	protected void superSetBounds(int x, int y ,int width, int height)
	{
		super.setBounds(x, y, width, height);
	}	
	
}

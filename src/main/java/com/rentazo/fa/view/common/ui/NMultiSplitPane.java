package com.rentazo.fa.view.common.ui;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Lays out panelCount panels by nesting panelCount - 1 split panes. Each split pane holds one
 * panel on its left and the next split pane on its right. The last split pane holds the final two
 * panels.
 */
public class NMultiSplitPane extends JPanel
{
	private final int panelCount;
	/**
	 * Element i is the split pane whose left side holds panel i. Only element 0 is added directly
	 * to this panel; the rest sit inside the right side of the one before.
	 */
	protected final MySplitPanel[] splitPanes;


	public NMultiSplitPane()
	{
		this(2);
	}

	public NMultiSplitPane(int panelCount)
	{
		this(panelCount, JSplitPane.VERTICAL_SPLIT, true, true);
	}

	public NMultiSplitPane(int panelCount, boolean delayAddNotify)
	{
		this(panelCount, JSplitPane.VERTICAL_SPLIT, true, delayAddNotify);
	}

	public NMultiSplitPane(int panelCount, int splitType, boolean oneTouchExpandable, boolean delayAddNotify)
	{
		// panelCount must be two or more
		if (panelCount < 2)
			throw new IllegalArgumentException("panelCount - there must be at least 2 panels");

		// splitType is not vertical or horizontal
		if ((splitType != JSplitPane.HORIZONTAL_SPLIT) && (splitType != JSplitPane.VERTICAL_SPLIT))
			throw new IllegalArgumentException("splitType - must be JSplitPane.HORIZONTAL_SPLIT or JSplitPane.VERTICAL_SPLIT");

		// Panel indices run from 0 to panelCount - 1 and split pane indices from 0 to panelCount -
		// 2. checkPanelIndex and checkSplitPaneIndex enforce these two ranges.
		this.panelCount = panelCount;

		// get the # of splitpanes we need
		int splitPaneCount = panelCount - 1; // at least one splitpane

		// create an array to hold all of the splitter panes
		splitPanes = new MySplitPanel[splitPaneCount];

		// create the splitpanes
		createSplitPanes(splitType, oneTouchExpandable, delayAddNotify);

		// set layout to BorderLayout
		setLayout(new BorderLayout(0,0));
		
		// add first splitpane to 'root' panel
		add(splitPanes[0], BorderLayout.CENTER);
		setName("NMultiSplitPane.JPANEL");
	}

	/**
	 * Must run after panelCount is set and splitPanes is allocated. It fills the array in order
	 * and links each pane into the previous one.
	 */
	private void createSplitPanes(int splitType, boolean oneTouchExpandable, boolean delayAddNotify)
	{
		int splitPaneCount = panelCount - 1;

		for (int ii = 0; ii < splitPaneCount; ii++)
		{
			MySplitPanel splitPane = new MySplitPanel(splitType, delayAddNotify);
			splitPane.setName("SplitPane."+ii);
			splitPanes[ii] = splitPane;

			splitPane.setOneTouchExpandable(oneTouchExpandable);
			splitPane.setDividerSize(7);
			splitPane.setBorder(BorderFactory.createEmptyBorder());

			// set the divider proportionately, with regards to it's remaining panels
			int panesRemaining = panelCount - ii; // panes yet to be added
			// Each divider takes an equal share of the space still left. With 4 panels the
			// fractions are 1/4, 1/3 and 1/2, so every panel starts at a quarter.
			double percent = 1d / panesRemaining;
			panesRemaining--;
			splitPane.setDividerLocation(percent);
			// Using the same fraction as the resize weight shares out extra or lost space in the
			// same equal parts when the whole pane is resized.
			splitPane.setResizeWeight(percent);

			// add this splitpane to previous splitpane
			if (ii > 0)
			{
				splitPanes[ii - 1].setRightComponent(splitPane);
				// This replaces the name set above. Nested panes end up named "SplitPane.<previous
				// index>.right", and only the first keeps "SplitPane.0".
				splitPanes[ii - 1].getRightComponent().setName("SplitPane."+(ii-1)+".right");
			}
		}
	}

	/**
	 * index is a panel index. With 5 panels, index 2 goes to the left of splitPanes[2] and index 4
	 * to the right of splitPanes[3]. A component already in that slot is replaced.
	 */
	public void addComponent(Component component,int index)
	{
		checkPanelIndex(index);

		// placing the component in the 'right' of the last splitpane
		if (index == splitPanes.length)
		{
			splitPanes[index-1].setRightComponent(component);
			splitPanes[index-1].getRightComponent().setName("SplitPane."+(index-1)+".right");
		}
		// place component in the left of a splitpane
		else
		{
			splitPanes[index].setLeftComponent(component);
			splitPanes[index].getLeftComponent().setName("SplitPane."+index+".left");
		}
	}

	//------------------------------------------------------------------------------
	/**
	 * Returns the component which is within the panel at index
	 */
	//------------------------------------------------------------------------------
	public Component getComponentAt(int index)
	{
		checkPanelIndex(index);

		// the component is in the 'right' of the last splitpane
		if (index == splitPanes.length)
		{
			return splitPanes[index-1].getRightComponent();
		}

		// the component is in the left of a splitpane
		return splitPanes[index].getLeftComponent();
	}

	public void setOneTouchExpandable(boolean oneTouchExpandable, int index)
	{
		checkSplitPaneIndex(index);

		splitPanes[index].setOneTouchExpandable(oneTouchExpandable);
	}

	public void setDividerSize(int dividerSize, int index)
	{
		checkSplitPaneIndex(index);

		splitPanes[index].setDividerSize(dividerSize);
	}

	public int getDividerSize(int index)
	{
		checkSplitPaneIndex(index);

		return splitPanes[index].getDividerSize();
	}

	public void setResizeWeight(double resizeWeight, int index)
	{
		checkSplitPaneIndex(index);

		splitPanes[index].setResizeWeight(resizeWeight);
	}

	public void setDividerOrientation(int splitType, int index)
	{
		checkSplitPaneIndex(index);

		if ((splitType != JSplitPane.HORIZONTAL_SPLIT) && (splitType != JSplitPane.VERTICAL_SPLIT))
			throw new IllegalArgumentException("splitType - must be JSplitPane.HORIZONTAL_SPLIT or JSplitPane.VERTICAL_SPLIT");

		splitPanes[index].setOrientation(splitType);
	}

	/**
	 * Pixel position. The double overload below takes a fraction of the pane's size instead; an
	 * int argument selects this one.
	 */
	public void setDividerLocation(int dividerLocation, int index)
	{
		checkSplitPaneIndex(index);

		splitPanes[index].setDividerLocation(dividerLocation);
	}

	//----------------------------------------------------------------------------------
	/** Sets the minimum divider location (the left column in visible in the split pane */
	//----------------------------------------------------------------------------------
	public void setDividerLocationMinimum(int index)
	{
		checkSplitPaneIndex(index);

		int minimum = splitPanes[index].getMinimumDividerLocation();
		setDividerLocation(minimum, index);
	}

	//----------------------------------------------------------------------------------
	/** Sets the divider location to the last notificated location */
	//----------------------------------------------------------------------------------
	public void setDividerLastDividerLocation(int index)
	{
		checkSplitPaneIndex(index);

		int lastLocation = splitPanes[index].getLastDividerLocation();
		setDividerLocation(lastLocation, index);
	}

	//----------------------------------------------------------------------------------
	/** gets the last known divider location */
	//----------------------------------------------------------------------------------
	public int getDividerLastDividerLocation(int index)
	{
		checkSplitPaneIndex(index);

		return splitPanes[index].getLastDividerLocation();
	}

	/**
	 * JSplitPane throws IllegalArgumentException for a fraction below 0.0 or above 1.0.
	 */
	public void setDividerLocation(double percent, int index)
	{
		checkSplitPaneIndex(index);

		splitPanes[index].setDividerLocation(percent);
	}

	public int getDividerLocation(int index)
	{
		checkSplitPaneIndex(index);

		return splitPanes[index].getDividerLocation();
	}
	//----------------------------------------------------------------------------------
	/**
	 * Gets the minimum location that the divider can be moved to - this would represent
	 * the left most position when the split pane is oriented horizontally
	 */
	//----------------------------------------------------------------------------------
	public int getMinimumDividerLocation(int index)
	{
		checkSplitPaneIndex(index);
		return splitPanes[index].getMinimumDividerLocation();
	}

	/**
	 * The valid range is 0 to length - 1. A negative index also throws, despite the message.
	 */
	protected void checkSplitPaneIndex(int index)
	{
		// check the splitter pane index is within range
		if ((index < 0) || (index >= splitPanes.length))
			throw new IllegalArgumentException("Splitter index is greater than the number of splitpanes");
	}

	/**
	 * Unlike the split pane range, length itself is valid here and names the right side of the
	 * last split pane.
	 */
	protected void checkPanelIndex(int index)
	{
		// check the panel index is within range
		if ((index < 0) || (index > splitPanes.length))
			throw new IllegalArgumentException("Panel index is greater than the number of split panels");
	}

	//----------------------------------------------------------------------------------
	/** adds additional listeners to a component that is at the 
	 * left side of the passed in index.
	 * @param index
	 * @param additionalActionListener
	 */
	//----------------------------------------------------------------------------------
	public void addAdditionalComponentListeners(int index, ActionListener additionalActionListener)
	{
		StringOut.println("addAdditionalComponentListeners() index=" + index);
		checkSplitPaneIndex(index);
		// Null listeners are dropped. The property change listener is registered only once per
		// split pane, so each collapsed listener is notified once per change.
		splitPanes[index].setIsCollapsedListeners(additionalActionListener);
		splitPanes[index].addPropertyChangeListener();
	}

	//----------------------------------------------------------------------------------
	/** adds a property listener to a component that is at the 
	 * left side of the passed in index.
	 * @param index
	 */
	//----------------------------------------------------------------------------------
	public void addSplitPanelListener(int index)
	{
		StringOut.println("addSplitPanelListener() index=" + index);
		checkSplitPaneIndex(index);
		splitPanes[index].addSuperListener();
	}

	//----------------------------------------------------------------------------------
	/** removes the superclass AWT/ActionListener
	 * @param index
	 */
	//----------------------------------------------------------------------------------
	public void removeSplitPanelListener(int index)
	{
		StringOut.println("removeSplitPanelListener() index=" + index);
		checkSplitPaneIndex(index);
		splitPanes[index].removeSuperListener();
	}

	/**
	 * Inner class so that we can encapsulate our listeners
	 */
	private class MySplitPanel extends NSplitPane2
	{
		/**
		 * Keeps duplicates. It is read from the property change listener on every divider move.
		 */
		private Vector<ActionListener> isCollapsedListeners = new Vector<ActionListener>();

		private boolean collapsedPropertyListenerAdded = false;

		public MySplitPanel(int splitType)
		{
			this(splitType, true);
		}

		public MySplitPanel(int splitType, boolean delayAddNotify)
		{
			super(splitType, delayAddNotify);
		}

		public void setIsCollapsedListeners(ActionListener actionListener)
		{
			if (actionListener != null)
				isCollapsedListeners.add(actionListener);
		}

		public void addSuperListener()
		{
			addMyListener();
		}
		
		public void removeSuperListener()
		{
			removeMyListener();
		}
		
		public void addPropertyChangeListener()
		{
			if (collapsedPropertyListenerAdded)
				return;
			collapsedPropertyListenerAdded = true;
			this.addPropertyChangeListener(new PropertyChangeListener() {

				public void propertyChange(PropertyChangeEvent ev)
				{
					// Runs for every property change, not only divider moves, and before the
					// property name is checked.
					removeMyListener();
					String propName = ev.getPropertyName();
					if (propName.equals(JSplitPane.DIVIDER_LOCATION_PROPERTY) && (isCollapsedListeners.size() > 0))
					{
						// 1001 is ActionEvent.ACTION_PERFORMED. The source is this anonymous
						// listener, not the split pane, so receivers cannot get the pane from the
						// event.
						ActionEvent actionEvent = new ActionEvent(this, 1001, "ResetCollapsed");
						for (ActionListener actionListener : isCollapsedListeners)
						{
							actionListener.actionPerformed(actionEvent);
						}
					}
				}
			});
		}
	}

	/**
	 * Manual demo started through main; the panel itself never uses it.
	 */
	private static class NMultiSplitPaneTester
	{
		private static void runMainSetup(NMultiSplitPane splitpane, int index, double loc, Color foreground, Color background)
		{
			NColoredToggleButton button = new NColoredToggleButton("Button " + (index + 1));

			if (foreground != null)
				button.setForeground(foreground);
			if (background != null)
				button.setBackground(background);

			// only proportionate divider if we have values set for it
			if (loc > -1)
			{
				splitpane.setDividerLocation(loc, index);
				splitpane.setResizeWeight(loc, index);
			}

			splitpane.addComponent(button, index);
		}


		private static void runMain()
		{
			try
			{
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			// Five panels. Only indices 0 to 3 get buttons below, so the last panel stays empty.
			final NMultiSplitPane splitpane = new NMultiSplitPane(5, false);

			//x percent for leftmost component
			runMainSetup(splitpane, 0, .25, Color.red, Color.blue);

			runMainSetup(splitpane, 1, .33, null, new Color(0x99,0xcc,0));

			runMainSetup(splitpane, 2, .5, null, null);

			// no proportion for this one
			runMainSetup(splitpane, 3, -1, null, null);


			JFrame frame = new JFrame();
			// Closing is left to the listener below, which reports the divider positions and then
			// exits.
			frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

			frame.addWindowListener(new WindowAdapter()
			{
				@Override
				public void windowClosing(WindowEvent ev)
				{
					String msg = "getDividerLocationDetails 0=" + splitpane.getDividerLocation(0) + 
					", 1=" + splitpane.getDividerLocation(1) +
					", 2=" + splitpane.getDividerLocation(2) +
					", 3=" + splitpane.getDividerLocation(3);
					System.out.println(msg);
					JOptionPane.showMessageDialog(null,msg);
					System.exit(0);
				}
			});

			frame.getContentPane().setLayout(new FormLayout("fill:default:grow",
											"fill:default:grow"));
			frame.getContentPane().add(splitpane,"1,1");
			frame.setSize(400, 400);
			frame.setLocation(800, 300);
			frame.setVisible(true);

			// now set the divider locations to 27
			splitpane.setDividerLocation(27, 0);
			splitpane.setDividerLocation(27, 1);
			splitpane.setDividerLocation(27, 2);
		}

		public static void main(String[] args)
		{
			// Builds the frame on the event dispatch thread, as Swing requires.
			SwingUtilities.invokeLater(new Runnable() {

				public void run()
				{
					NMultiSplitPaneTester.runMain();
				}
			});
		}
	}
}

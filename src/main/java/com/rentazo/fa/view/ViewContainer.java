package com.rentazo.fa.view;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.LayerUI;

/**
 * Nesting: this holds menuPanel in CENTER; menuPanel holds panel in CENTER and a bar in NORTH;
 * panel holds the roll bar NORTH, the layered view CENTER and the status bar SOUTH.
 */
public class ViewContainer extends JPanel {

	protected JPanel menuPanel;
	protected JPanel panel;
	protected JMenuBar menuBar;
	protected ToolBar toolBar;
	protected View rollBar;
	protected JComponent tickerBar;
	protected StatusBar statusBar;
	protected View view;
	protected ColorScheme colorScheme;
	
	@SuppressWarnings("rawtypes")
	private JLayer jlayer;

	/**
	 * Constructor
	 */
	public ViewContainer() {
		super();
		
		setLayout( new BorderLayout());
		menuPanel = new JPanel();
		menuPanel.setBorder( new EmptyBorder( 0, 0, 0, 0 ));
		menuPanel.setLayout( new BorderLayout() );
		panel = new JPanel();
		panel.setOpaque( false );
		panel.setLayout( new BorderLayout() );
		panel.setBorder( new EmptyBorder( 0, 0, 0, 0 ));
		menuPanel.add( panel, BorderLayout.CENTER);
		add( menuPanel, BorderLayout.CENTER );
	
	}
	
	/**
	 * Gets the container's menu bar.
	 * 
	 * @return  <code>JMenuBar</code>
	 */
	public JMenuBar getMenuBar() {
		
		return( menuBar );
	}

	/**
	 * Sets the container's menu bar.
	 * 
	 * @param   menuBar
	 */
	public void setMenuBar(JMenuBar menuBar) {
		
		this.menuBar = menuBar;
		// Menu bar, toolbar and ticker bar all target menuPanel's NORTH. BorderLayout lays out one
		// component per region, so the last one set is the one shown.
		menuPanel.add( this.menuBar, BorderLayout.NORTH );
	}
	
	/**
	 * Gets the container's tool bar.
	 * 
	 * @return <code>ToolBar</code>
	 */
	public ToolBar getToolBar() {
		
		return( toolBar );
		
	}
	
	/**
	 * Sets the container's tool bar.
	 * 
	 * @param toolBar
	 */
	public void setToolBar(ToolBar toolBar) {
		
		this.toolBar = toolBar;
		menuPanel.add( this.toolBar, BorderLayout.NORTH );
		
	}	
	
	/**
	 * Gets the container's roll bar.
	 * 
	 * @return <code>View</code>
	 */
	public View getRollBar() {
		
		return( rollBar );
		
	}
	
	/**
	 * Sets the container's roll bar.
	 * 
	 * @param rollBar
	 */
	public void setRollBar(View rollBar) {
		
		this.rollBar = rollBar;
		panel.add( this.rollBar, BorderLayout.NORTH );	
		
	}
	
	/**
	 * Gets the container's ticker bar.
	 * 
	 * @return <code>JComponent</code>
	 */
	public JComponent getTickerBar() {
		
		return( tickerBar );
		
	}
	
	/**
	 * Sets the container's ticker bar.
	 * 
	 * @param tickerBar
	 */
	public void setTickerBar(JComponent tickerBar) {
		
		this.tickerBar = tickerBar;
		menuPanel.add( this.tickerBar, BorderLayout.NORTH );
		
	}	
	
	/**
	 * Gets the container's status bar.
	 * 
	 * @return <code>StatusBar</code>
	 */
	public StatusBar getStatusBar() {
		
		return( statusBar );
		
	}
	
	/**
	 * Sets the container's status bar.
	 * 
	 * @param statusBar
	 */
	public void setStatusBar(StatusBar statusBar) {
		
		this.statusBar = statusBar;
		panel.add( this.statusBar, BorderLayout.SOUTH );	
		
	}
	
	/**
	 * Toggles the visibility of a container menu bar.
	 */
	public void toggleMenuBar() {
		
		// A menu bar must be set first; validate re-lays out so the other bars take the freed
		// space.
		menuBar.setVisible( !menuBar.isVisible() );
		validate();
		
	}

	/**
	 * Locks/unlocks the view.
	 * @param locked
	 */
	@SuppressWarnings("rawtypes")
	public void setLocked(boolean locked) {
		// Lock calls do nothing, and isLocked returns false, until setView has created the layer.
		if(jlayer != null) {
			LayerUI ui = jlayer.getUI();
			if(ui instanceof LockedLayerUI) {
				((LockedLayerUI) ui).setLocked(locked);
				jlayer.repaint();
			}
		}
	}

	/**
	 * Locks the view.
	 */
	@SuppressWarnings("rawtypes")
	public void delayLock() {
		if(jlayer != null) {
			LayerUI ui = jlayer.getUI();
			if(ui instanceof LockedLayerUI) {
				((LockedLayerUI) ui).delayLock();
			}
		}
	}

	/**
	 * Returns true if the view is locked.
	 */
	@SuppressWarnings("rawtypes")
	public boolean isLocked() {
		if(jlayer != null) {
			LayerUI ui = jlayer.getUI();
			if(ui instanceof LockedLayerUI) {
				return ((LockedLayerUI) ui).isLocked();
			}
		}
		return false;
	}
	
	/**
	 * Set property listener against JLayer if not null.
	 * Then fire off new notification event.
	 */
	public void addPropertyChangeListenerToJLayer(PropertyChangeListener other) {
		if(jlayer != null){
			jlayer.addPropertyChangeListener(other);
			// Old and new values are both the current lock state, so the listener syncs at once. A
			// PropertyChangeSupport fire would drop an event with equal values, hence the direct
			// call.
			other.propertyChange(new PropertyChangeEvent(jlayer,"window_lock_state",
					isLocked(),isLocked()));
		}
	}
	
	/**
	 * Return the current set of property listeners that are hooked to the jlayer.
	 */
	public PropertyChangeListener[] getPropertyChangeListenersFromJLayer() {
		if(jlayer != null){
			return jlayer.getPropertyChangeListeners();
		}
		// addPropertyChangeListenersToJLayer treats this null as no listeners.
		return null;
	}
	
	/**
	 * Take in an array and hook up all property change listeners provided in the array
	 * that was previously gathered from another view.
	 */
	public void addPropertyChangeListenersToJLayer(PropertyChangeListener[] oldListeners){
		if(jlayer != null && oldListeners != null){
			for(final PropertyChangeListener thisListener : oldListeners){
				// Removing first keeps a listener already on this layer from being registered
				// twice.
				jlayer.removePropertyChangeListener(thisListener);
				jlayer.addPropertyChangeListener(thisListener);
			}
		}
	}

	/**
	 * Gets the container's view.
	 * 
	 * @return <code>View</code>
	 */
	public View getView() {
		return ( view );
	}
	
	/**
	 * Sets the container's view.
	 * 
	 * @param   myView
	 */
	@SuppressWarnings({ "unchecked", "rawtypes", "deprecation" })
	public void setView(View myView) {

		view = myView;
		// Each call builds a fresh layer and lock UI; lock state and listeners of the earlier
		// layer are not carried over.
		LayerUI<JComponent> layerUI = new LockedLayerUI();
			
		jlayer = new JLayer<JComponent>(view, layerUI);
		panel.add( jlayer, BorderLayout.CENTER );
	}
	
	/**
	 * Removes the container's view.
	 * 
	 * @param   myView
	 */
	public void removeView( View myView ) {
		// The argument is ignored. The current layer is removed but the field keeps it, so lock
		// queries still answer for it.
		if(jlayer != null) {
			panel.remove( jlayer );
		}
		view = null;
	}

	@Override
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Updates items in the ViewContainer to reflect the new <code>ColorScheme</code>
	 * 
	 * @param newCS
	 */
	public void setCurrentColorScheme( ColorScheme newCS ) {
		colorScheme = newCS;
		panel.setBackground( colorScheme.getColor( "BG" ) );
		menuPanel.setBackground( colorScheme.getColor( "BG" ) );
	}
}

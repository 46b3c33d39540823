/*
 * Provides a base for Swing actions that must find the window, popup or provider that an action
 * event came from. getParentMainFrame returns a frame preset through setParentFrame, or else
 * searches with findParentMainFrame and caches the result in the shared parentMainFrame field.
 * That search tries the component stored through setSource first, and only then looks at the
 * event's own source. The provider lookups walk up the AWT parent chain from the event source.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.common.ui.NPopup;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

public abstract class ViewAction extends AbstractAction {

    private static final long serialVersionUID = -6336692584651466196L;
    
    /**
     * Set through setSource and read by getRootILFrame(), which makes it the first place
     * findParentMainFrame looks.
     */
    private JComponent source;
    protected MainFrame parentMainFrame;

    public void setParentFrame(MainFrame newParent) {
        parentMainFrame = newParent;
    }

    public MainFrame getParentMainFrame(ActionEvent e) {
        
        // Only a non-null result is cached, so a failed search is repeated on the next call. Once
        // a frame is cached, later events from other sources get that same frame.
        if (parentMainFrame == null) {
            parentMainFrame = findParentMainFrame(e);
            
        }
        
        return(parentMainFrame);
        
    }

    public JComponent getSource() {
        return this.source;
    }

    public void setSource(JComponent source) {
        this.source = source;
    }

    public ILFrame getRootILFrame() {
        return getRootILFrame(source);
    }

    public ILFrame getRootILFrame(Object source) {

        ILFrame rootFrame = View.getParentILFrame(source);
        // Toolbar menu items are resolved through their parent view when the item itself yields no
        // frame.
        if (rootFrame == null && source instanceof NTBMenuItem) {
            rootFrame = View.getParentILFrame(((NTBMenuItem) source).getParentView());
        }
        return rootFrame;

    }

    protected MainFrame findParentMainFrame(ActionEvent e) {
        MainFrame foundParentFrame = null;

        // Uses the stored source field, not the event, and passes it as is; it is null unless
        // setSource was called.
        ILFrame container = getRootILFrame();
        if (container instanceof MainFrame) {
            foundParentFrame = (MainFrame) container;
        }
        
        if (foundParentFrame == null) {

            Object source = e.getSource();

            // NTBMenuItem is tested before the JMenuItem branch, so the view-based path is taken
            // for it.
            if (source instanceof JButton) {

                JButton button = (JButton)source;
                // A frame found here that is not a MainFrame yields null.
                foundParentFrame = asMainFrame(
                 View.getParentILFrame(button));

            } else if (source instanceof NTBMenuItem) { 
            	View parentView = ((NTBMenuItem) source).getParentView(); 
            	if ( parentView != null ) { 
                    foundParentFrame = asMainFrame(
                    View.getParentILFrame(parentView)); 
            	} else { 
            		// With no parent view, the item's button is used instead, and only when it is
            		// a ToolBarButton. Any other button leaves the result null.
            		AbstractButton abtn = ((NTBMenuItem) source).getButton();
            		if ( abtn instanceof ToolBarButton ) {
                        foundParentFrame = asMainFrame(
                        View.getParentILFrame(((ToolBarButton) abtn).getParentToolBar())); 
            		}
                }

            } else if (source instanceof JMenuItem) {

                JMenuItem jmItem = (JMenuItem) source;
                foundParentFrame = asMainFrame(View.getParentILFrame(jmItem));

            }

        }

        return (foundParentFrame);

    }

    /**
     * Returns null both for a null frame and for any frame that is not a MainFrame, because
     * instanceof is false for null.
     */
    private static MainFrame asMainFrame(ILFrame frame) {
        return (frame instanceof MainFrame) ? (MainFrame) frame : null;
    }

    /**
     * Uses the same dispatch on the source type as findParentMainFrame but has no stored-source
     * step. Any other source type returns null.
     */
    protected NPopup findParentPopup(ActionEvent e) {
        NPopup foundParentFrame = null;

        Object source = e.getSource();

        if (source instanceof JButton) {

            JButton button = (JButton)source;
            foundParentFrame = View.getParentPopup(button);

        } else if (source instanceof NTBMenuItem) {

            foundParentFrame = View.getParentPopup(((NTBMenuItem) source).getParentView());

        } else if (source instanceof JMenuItem) {

            JMenuItem jmItem = (JMenuItem) source;
            foundParentFrame = View.getParentPopup(jmItem);

        }

        
        return (foundParentFrame);

    }
    
	public SoundOptionsTabKeyProvider getSoundOptionsTabKeyProvider( ActionEvent actionEvent ) {
		
		SoundOptionsTabKeyProvider result = null;
		// The event source must be a Component, or this cast throws ClassCastException. The loop
		// checks the source itself first, then each parent, and returns null if no ancestor
		// implements the interface.
		Component component = (Component) actionEvent.getSource();
		
		while ( component != null ) {
			
			if ( component instanceof SoundOptionsTabKeyProvider ) {
				result = (SoundOptionsTabKeyProvider) component;
				break;
			} else {
				component = component.getParent();
			}
		}
		
		return ( result );
	}

    /**
     * Checking HelpContextProvider first means a source that implements it is returned at once.
     * Components, toolbar menu items and action events are then turned into a starting component
     * for the parent walk, and any other type returns null.
     */
    public HelpContextProvider getHelpContextProvider( Object source ) {
		
    	HelpContextProvider result = null;
    	Component component = null; 

    	if ( source instanceof HelpContextProvider ) {
    		
    		result = (HelpContextProvider) source;
    		return ( result ); 
    		
    	} else if ( source instanceof Component ) {
    		
    		component = (Component) source;
    		
    	} else if ( source instanceof NTBMenuItem ) {
    		
    		component = ((NTBMenuItem) source).getParentView();
    		
    	} else if ( source instanceof ActionEvent ) {
    		
    		// This cast throws ClassCastException when the wrapped event's source is not a
    		// Component.
    		component = (Component) ((ActionEvent) source).getSource();
    		
    	} 
    	
		while ( component != null ) {
			
			if ( component instanceof HelpContextProvider ) {
				result = (HelpContextProvider) component;
				break;
			} else {
				component = component.getParent();
			}
		}
		
		return ( result );
	}
}

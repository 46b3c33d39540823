/*
 * A floating window that shows a prompt above a table of basket problems, each a row number with a
 * description. The frame places a BasketErrorReportView in a ViewContainer and forwards prompt,
 * data and clear calls to it. Closing the window posts a ClosedWindow event, and disposing it
 * cleans up the view first.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.event.ClosedWindowEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.GridSnapExempt;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class BasketErrorReportFrame extends MainFrame implements NeboParent, WindowListener, GridSnapExempt
{
	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	protected static final String TITLE = theStringBundle.getString("BERF_Title");

	protected BasketErrorReportView view;
    protected int defaultFrameWidth = ScaleUtil.deriveSize(400);
    protected int defaultFrameHeight = ScaleUtil.deriveSize(300);

    private static Set<DockingState> DOCKING_LAYOUT_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING, DockingState.HIDDEN_INITIALLY);

    public BasketErrorReportFrame(String prompt)
    {
		super(DOCKING_LAYOUT_STATE);
        // The container must be set before getViewContainer is used to place the view.
        setViewContainer(new ViewContainer());

        view = new BasketErrorReportView(this);
		getViewContainer().setView(view);

		setTitle(TITLE);
        setSize(defaultFrameWidth, defaultFrameHeight);

        this.addWindowListener(this);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // setPrompt forwards to the view, so it has to come after the view is created.
        setPrompt(prompt);
    }

    /**
     * Lets the view release its state before the window itself is disposed.
     */
    public void dispose()
    {
        view.cleanup();
        super.dispose();
    }

    /**
     * Posts a ClosedWindow event with this frame as both source and window; the frame receives
     * this callback because the constructor registers it as its own window listener.
     */
    public void windowClosing(WindowEvent e)
    {
        ClosedWindowEvent cWindowEvent= new ClosedWindowEvent(this, this);
        EventRegistry.postEvent("ClosedWindow", cWindowEvent);
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowClosed(WindowEvent e)
    {
    }

    public void windowDeactivated(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowOpened(WindowEvent e)
    {
    }

    public void setStatus(int status)
    {
    }

    /**
     * Each element must be an Object[] whose first entry is an Integer row index and whose second
     * is a String description; any other shape throws ClassCastException. Rows are added in list
     * order.
     */
    public void addData(List<Object> problems)
    {
        for (int i = 0; i < problems.size(); i++)
        {
            Object[] data = (Object[])problems.get(i);
            this.addData(((Integer)data[0]).intValue(), (String)data[1]);
        }
    }

    public void addData(int problemRow, String problemDescription)
    {
        view.addData(problemRow, problemDescription);
    }

    public void setPrompt(String promptString)
    {
        view.setPrompt(promptString);
    }

    public void clearData()
    {
        view.clearData();
    }
}

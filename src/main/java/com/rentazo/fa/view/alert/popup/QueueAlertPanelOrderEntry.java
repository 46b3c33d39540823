/*
 * Order alert panel with its own title and a 400-wide message area. It empties serviceAvailable
 * and setIsAwayFromDesk, so changes in availability no longer touch the edit button or the offline
 * notice.
 */
package com.rentazo.fa.view.alert.popup;

public class QueueAlertPanelOrderEntry extends QueueAlertPanelOrder
{
	private static final long serialVersionUID = 4883178283060285427L;
	
	public static final String TITLE = "Order Entry Server Alerts";
	
    public QueueAlertPanelOrderEntry(QueueAlertPopupDialog dialog)
    {
    	super(dialog, QueueAlertPanelOrderEntry.TITLE);
    }

	@Override
	public void serviceAvailable(boolean isAvailable)
	{
	}

	@Override
	public void setIsAwayFromDesk(boolean isAwayFromDesk)
	{
	}

	@Override
    protected int getPreferredMessageAreaWidth()
    {
		return 400;
    }
}

/*
 * Hosts one component at a time in the centre of a BorderLayout: either a message label or a
 * multi-leg ticket for the chosen broker and model. setCurrentStrategy cleans up any previous
 * ticket, fetches a new one from MLSStrategyCache, configures and builds it, then shows it and
 * hands it to the MLSTicketView, which also learns whether it is executable. Layout save and load,
 * symbol cycling and order attributes are forwarded only while a ticket is displayed. cleanup
 * releases the ticket and the view reference.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEDestinationExtraInfo;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoMapping;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolTicket;
import com.rentazo.fa.data.syntheticSymbol.multileg.MLSStrategyCache;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegTicket;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MLSStrategyContainerPanel extends JPanel{
    private static Logger log = LoggerFactory.getLogger(MLSStrategyContainerPanel.class);

    private MLSTicketView view;
    private JComponent currentDisplayedComponent;
    
    public MLSStrategyContainerPanel(MLSTicketView view){
        super();
        this.view = view;
        setLayout(new BorderLayout());
        // Starting with an empty label keeps currentDisplayedComponent non-null until cleanup.
        setDisplay(new JLabel(""));
    }

	/**
	 * Unlike cleanupDisplayedTicket, this neither removes the ticket from the panel nor tells the
	 * view.
	 */
	public void cleanup(){
        log.debug("cleanup");
        JComponent displayedComponent = currentDisplayedComponent;
        if( displayedComponent instanceof AbstractMultiLegTicket ){
            ((AbstractMultiLegTicket)displayedComponent).cleanup();
        }
        view = null;
        currentDisplayedComponent =  null;
    }

    
	public void setCurrentStrategy(final OEField broker, final String modelName){
        // An empty cache means no selection can produce a ticket, so the not-supported message is
        // shown and OK is disabled.
        if( MLSStrategyCache.isEmpty() ){                                          // if no spreadable models (i.e. class files)
            cleanupDisplayedTicket();
            setPairsNotSupported(null);
            return;
        }

        if( (broker != null) && (modelName != null) ){
            final String selection = broker.getDisplayString() + " " + modelName;
            
            // Cleaning up before the lookup releases the old ticket even when the new one cannot
            // be built.
            cleanupDisplayedTicket();

            try{
                SyntheticSymbolTicket ticket = MLSStrategyCache.getTicket(broker, modelName);
                // Only a label is swapped in here; the view was already cleared by
                // cleanupDisplayedTicket.
                if( ticket == null ){
                    setDisplay(new JLabel("Unable to open ticket for " + broker + ", " + modelName));
                    return;
                }
                // A ticket that is not an AbstractMultiLegTicket fails here and takes the catch
                // path.
                AbstractMultiLegTicket aps = (AbstractMultiLegTicket)ticket;
                OEDestinationExtraInfoMapping mapping = OEServerConnection.getOEDestinationExtraInfoMapping();
                // Extra info is keyed by the broker's toString and the model name, while the
                // selection text uses getDisplayString.
                OEDestinationExtraInfo extraInfo = mapping.getInfo(broker.toString(), modelName);
                aps.setTicketView(view);
                aps.setExtraInfoEntries(extraInfo.getEntryList());
                aps.setDest(broker.toString());
                aps.setExDest(modelName);
                // The ticket must be fully configured before buildUI, whose result decides whether
                // the view lets the order execute.
                boolean isOK = aps.buildUI();
                setDisplay(aps);
                view.setCurrentStrategy(aps);
                view.setExecutable(isOK);
            }
            catch( Exception e ){
                // Shows a modal error, logs the text and disables OK. A label replaces the
                // previously displayed component.
                setDisplay(new JLabel("Unable to open ticket for " + broker + ", " + modelName));
                MLSStrategyContainerPanel.handleError(this, view, "Exception insantiating class file: " + selection + "\r\n" + e.toString());
                e.printStackTrace();
            }
        }
        else{
            cleanupDisplayedTicket();
            setDisplay(new JLabel(IdeaLinkBundleFactory.getString("PAIRS_SelectBrokerAndModel")));
        }
    }
    
    /**
     * Cleans up a displayed ticket and clears it from the view, so that no later call reaches the
     * dead ticket. The ticket stays in the panel until setDisplay replaces it.
     */
    private void cleanupDisplayedTicket(){
        if( currentDisplayedComponent instanceof AbstractMultiLegTicket ){
            ((AbstractMultiLegTicket)currentDisplayedComponent).cleanup();
            view.setCurrentStrategy((AbstractMultiLegTicket)null);
        }
    }

    /**
     * The message dialog is modal, so printing the text and disabling OK happen only after the
     * user dismisses it; OK is left alone when no view is given.
     */
    public static void handleError(JComponent parent, final MLSTicketView ticket, final String errorText){
        JOptionPane.showMessageDialog(
            parent,
            IdeaLinkBundleFactory.getString("PAIRS_SystemErrorHasOccurred") + 
                "\r\n" + 
                IdeaLinkBundleFactory.getString("PAIRS_BuildOrConfigProblem") + 
                "\r\n\r\n" + 
                errorText,
            IdeaLinkBundleFactory.getString("PAIRS_Error"),
            JOptionPane.ERROR_MESSAGE);
        
        StringOut.println(errorText);
        if( ticket != null ){
            ticket.setOKEnabled(false);
        }

    }


    /**
     * A null class name gives the short message without the class-file detail; in both cases OK is
     * disabled through the view.
     */
    private void setPairsNotSupported(String className){
        setDisplay(new JLabel("<html><body><b>Multi-Leg Spreads Not Supported For Selection</b><hr />" +
                "Cannot find supporting class file for multi-leg spreads trading" +
                (className == null ? "" : " through this broker/strategy combination.<hr />Class file: \"" + 
                className + 
                "\" not found.<br />The class parameter is case sensitive and must match exactly.") +
                "</body></html>",
            JLabel.CENTER));
        
        view.setOKEnabled(false);
    }
    
    private void setDisplay(JComponent newDisplay){                              // adds given component as the displayed component
        // Passing the component already shown changes nothing, and no revalidate happens.
        if( currentDisplayedComponent == newDisplay ){
            return;
        }
        
        JComponent prevComponent = currentDisplayedComponent;
        if (prevComponent != null) {
            log.debug("removed: " + prevComponent.getClass().getSimpleName() + " " + prevComponent.hashCode());
            remove(prevComponent);
        }

        currentDisplayedComponent = newDisplay;

        if( newDisplay != null ){
            // Labels are centred both ways so any message sits in the middle of the panel.
            if( newDisplay instanceof JLabel ){
                JLabel label = (JLabel)newDisplay;
                label.setHorizontalAlignment(JLabel.CENTER);
                label.setHorizontalTextPosition(JLabel.CENTER);
                label.setVerticalAlignment(JLabel.CENTER);
                label.setVerticalTextPosition(JLabel.CENTER);
            }

            log.debug("added: " + newDisplay.getClass().getSimpleName() + " " + newDisplay.hashCode());

            add(newDisplay, BorderLayout.CENTER);
        }

        // Makes the layout pick up the removal and the addition.
        revalidate();
    }

    
	/**
	 * This method and the two forwards below do nothing while a label is shown.
	 */
	public void saveLayout(String contentName, SettingsData contentData){
        if( currentDisplayedComponent instanceof AbstractMultiLegTicket ){
            ((AbstractMultiLegTicket)currentDisplayedComponent).saveLayout(contentName, contentData);
        }
    }

    
	public void loadLayout(String contentName, SettingsData contentData){
        if( currentDisplayedComponent instanceof AbstractMultiLegTicket ){
            ((AbstractMultiLegTicket)currentDisplayedComponent).loadLayout(contentName, contentData);
        }
    }


	public void symbolCycled(String symbolString){
        if( currentDisplayedComponent instanceof AbstractMultiLegTicket ){
            AbstractMultiLegTicket aps = (AbstractMultiLegTicket)currentDisplayedComponent;
            aps.symbolCycled(symbolString);
        }
    }

    
    public void setAttributesFromAction(OrderAttributes orderAttributes)
    {
        if( currentDisplayedComponent instanceof AbstractMultiLegTicket )
        {
            // The worker captures the ticket shown now; if another ticket replaces it before the
            // delay ends, the attributes still go to this one.
            SetOrderAttributesWorker worker = new SetOrderAttributesWorker((AbstractMultiLegTicket)currentDisplayedComponent, orderAttributes);
            worker.execute();
        }
    }
    

    static class SetOrderAttributesWorker extends SwingWorker<String, Object>
    {
        AbstractMultiLegTicket aps;
        OrderAttributes orderAttributes;
        
        public SetOrderAttributesWorker(AbstractMultiLegTicket aps, OrderAttributes orderAttributes)
        {
            this.aps = aps;
            this.orderAttributes = orderAttributes;
        }
        
        @Override
        public String doInBackground()
        {
            try
            {
                // Waits 200 ms off the event thread; an interrupt just ends the wait early.
                Thread.sleep(200);
            }
            catch( InterruptedException e )
            {
                // ignored
            }
            
            return "done";
        }
        
        @Override
        protected void done()
        {
            try
            {
                // done runs on the event dispatch thread, so the ticket is updated there; any
                // exception it throws is discarded.
                aps.setAttributesFromAction(orderAttributes);
            }
            catch( Exception e )
            {
                // ignored
            }
        }
    }
}

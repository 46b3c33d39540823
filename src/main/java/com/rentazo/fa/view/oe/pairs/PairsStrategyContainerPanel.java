/*
 * Hosts one component in the center of a border layout: either a placeholder label or a multi-leg
 * strategy editor chosen by broker and model. setCurrentStrategy cleans up the old strategy,
 * resolves a class through PairsStrategyCache and creates it by reflection. It then gives the
 * strategy the ticket view, destination extra info, destination and execution destination, builds
 * its UI, installs it and tells the ticket view. Failures show a label or an error dialog and
 * disable the ticket's OK action. Layout save and load, symbol changes and order attributes are
 * passed on only while a strategy is displayed, the last after a short delay on a SwingWorker.
 */
package com.rentazo.fa.view.oe.pairs;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEDestinationExtraInfo;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoMapping;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsStrategyCache;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains an instance of a concrete subclass of AbstractMultiLegStrategy.
 */
public class PairsStrategyContainerPanel extends JPanel {

    private static Logger log = LoggerFactory.getLogger(PairsStrategyContainerPanel.class);

    private PairsTicketView view;
    /**
     * The single child in the center; the constructor makes it a blank label, so it is null only
     * after cleanup. Every delegating method tests it with instanceof, so while a label is shown
     * they do nothing.
     */
    private JComponent currentDisplayedComponent;

    public PairsStrategyContainerPanel (PairsTicketView view) {
        super();
        this.view = view;
        setLayout(new BorderLayout());
        setDisplay(new JLabel(""));
    }

    public void cleanup () {
        log.debug ("cleanup");
        // The strategy is cleaned up before the references are dropped; afterwards view is null,
        // so cleanup should be the last call on this panel.
        JComponent displayedComponent = currentDisplayedComponent;

        if (displayedComponent instanceof AbstractMultiLegStrategy) {
            ((AbstractMultiLegStrategy)displayedComponent).cleanup();
        }
        view = null;
        currentDisplayedComponent = null;
    }

    public void setCurrentStrategy(OEField broker, String modelName) {
        // The old strategy is cleaned up first, in every outcome. This happens even when lookup or
        // construction fails below and the old component stays displayed.
        if (currentDisplayedComponent instanceof AbstractMultiLegStrategy) {
            ((AbstractMultiLegStrategy)currentDisplayedComponent).cleanup();
        }

        // if no pairs strategies are available, then show error
        if (PairsStrategyCache.isEmpty()) {
            // With a null class name only the heading and the generic line are shown.
            setPairsNotSupported (null);
        } else if (broker == null || modelName == null) {
            // A missing broker or model is not treated as an error: a prompt label is shown and OK
            // is disabled.
            setDisplay(new JLabel(IdeaLinkBundleFactory.getString("PAIRS_SelectBrokerAndModel")));
            view.setOKEnabled(false);
        } else {
            // Used only in error text, e.g. a broker whose display string is "CSFB" with model
            // "Risk Arb" gives "CSFB Risk Arb".
            final String selection = broker.getDisplayString() + " " + modelName;

            try {
                final Class<?> c = PairsStrategyCache.getClass(broker, modelName);
                if (c == null) {
                    setDisplay(new JLabel(
                        "class not found"
                    ));
                    view.setOKEnabled(false);
                    return;
                }

                // Class.newInstance calls the no-argument constructor; a missing one or an
                // abstract class raises InstantiationException, an inaccessible one
                // IllegalAccessException, both caught below.
                Object o = c.newInstance();
                // A class of the wrong type is reported through handleError and the previous
                // component stays displayed.
                if (!(o instanceof AbstractMultiLegStrategy)) {
                    handleError(PairsStrategyContainerPanel.this, view, "Strategy Class must be a subclass of AbstractPairsStrategy");
                    return;
                }

                final AbstractMultiLegStrategy aps = (AbstractMultiLegStrategy)o;

                OEDestinationExtraInfoMapping mapping = OEServerConnection.getOEDestinationExtraInfoMapping();
                // Looked up with broker.toString(), not the display string; if this lookup or any
                // later step throws, the general handler below reports it.
                final OEDestinationExtraInfo extraInfo = mapping.getInfo(broker.toString(), modelName);

                // The ticket view, extra info, destination and execution destination are all set
                // before buildUI runs.
                aps.setTicketView (view);
                aps.setExtraInfoEntries (extraInfo.getEntryList());

                // set the destination and exec dest
                aps.setDest (broker.toString());
                aps.setExDest (modelName);

                // The result only decides whether the ticket is executable; the strategy is
                // displayed either way.
                boolean isOK = aps.buildUI();

                setDisplay(aps);
                view.setCurrentStrategy(aps);
                view.setExecutable(isOK);
            }
            catch (InstantiationException ie)
            {
                // Specific reflection failures are caught first. Any other exception, including
                // ones thrown by the strategy's constructor or buildUI, falls to the last handler,
                // which also prints the stack trace.
                handleError(PairsStrategyContainerPanel.this, view, "Unable to instantiate class file: " + selection);
            }
            catch (IllegalAccessException iae)
            {
                handleError(PairsStrategyContainerPanel.this, view, "Unable to access class file: " + selection);
            }
            catch (Exception e)
            {
                handleError(PairsStrategyContainerPanel.this, view, "Exception insantiating class file: " + selection + "\r\n" + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Static and needs no panel state. The dialog is modal and blocks until dismissed; then the
     * text is logged and OK is disabled when a ticket is given.
     */
    public static void handleError(JComponent parent, PairsTicketView ticket, String errorText) {
        JOptionPane.showMessageDialog(parent,
            IdeaLinkBundleFactory.getString("PAIRS_SystemErrorHasOccurred") + "\r\n" +
            IdeaLinkBundleFactory.getString("PAIRS_BuildOrConfigProblem") + "\r\n\r\n" +
                errorText,
            IdeaLinkBundleFactory.getString("PAIRS_Error"),
            JOptionPane.ERROR_MESSAGE);
        Log.err("PairsStrategyContainerPanel", errorText);
        if (ticket != null) {
            ticket.setOKEnabled(false);
        }
    }

    /**
     * The detail lines about the class file are added only when className is not null, because the
     * whole tail of the concatenation sits inside the false branch of the conditional.
     */
    private void setPairsNotSupported(String className) {
        setDisplay(new JLabel("<html><body><b>Pairs Trading Not Supported For Selection<b>"
                +"<hr />Cannot find supporting class file for pairs trading" +
                    (className == null ? "" : ""
                +" through this broker/strategy combination."
                +"<hr />Class file: \"" + className + "\" not found."
                +"<br />The class parameter is case sensitive and must match exactly.")
                +"</body></html>", JLabel.CENTER));
        view.setOKEnabled(false);
    }

    private void setDisplay(JComponent newDisplay) {
        // Setting the same component again does nothing, so it is not removed and re-added.
        if (currentDisplayedComponent==newDisplay) {
            return;
        }

        final JComponent prevComponent = currentDisplayedComponent;

        if (prevComponent != null) {
            log.debug ("removed: " + prevComponent.getClass().getSimpleName() + " " + prevComponent.hashCode());
            // Removing the previous child keeps a single component in the center; a null
            // newDisplay leaves the panel empty.
            remove (prevComponent);
        }
        currentDisplayedComponent = newDisplay;
        if (newDisplay != null) {
            // center the label text
            if (newDisplay instanceof JLabel) {
                JLabel label = (JLabel)newDisplay;
                label.setHorizontalAlignment(JLabel.CENTER);
                label.setHorizontalTextPosition(JLabel.CENTER);
                label.setVerticalAlignment(JLabel.CENTER);
                label.setVerticalTextPosition(JLabel.CENTER);
            }

            log.debug ("added: " + newDisplay.getClass().getSimpleName() + " " + newDisplay.hashCode());
            add(newDisplay, BorderLayout.CENTER);
        }
        // Needed because adding and removing children on a shown container does not lay it out
        // again by itself.
        revalidate();
    }

    /**
     * Save layout of selected strategy, will delegate to selected strategy.
     *
     * @param layout Layout object into which strategy will set layout information.
     */
    public void saveLayout(String name, SettingsData layout) {
        if (currentDisplayedComponent instanceof AbstractMultiLegStrategy) {
            ((AbstractMultiLegStrategy)currentDisplayedComponent).saveLayout(name, layout);
        }
    }

    /**
     * This is so that strategies can respond to symbol selection.
     *
     * @param symbolString String.
     */
    public void symbolCycled(String symbolString) {
        if (currentDisplayedComponent instanceof AbstractMultiLegStrategy) {
            ((AbstractMultiLegStrategy)currentDisplayedComponent).symbolCycled(symbolString);
        }
    }

    /**
     * Load layout to be used by selected strategy, will delegate to selected strategy.
     *
     * @param layout Layout object from which multi-leg strategy will load/set layout information.
     */
    public void loadLayout(String name, SettingsData layout) {
        if (currentDisplayedComponent instanceof AbstractMultiLegStrategy) {
            ((AbstractMultiLegStrategy)currentDisplayedComponent).loadLayout(name, layout);
        }
    }

    public void setAttributesFromAction (OrderAttributes orderAttributes) {
        if (currentDisplayedComponent instanceof AbstractMultiLegStrategy) {
            // The strategy is captured now, so the attributes go to this instance even if another
            // one is displayed when the delay ends.
            new SetOrderAttributesWorker(
                (AbstractMultiLegStrategy)currentDisplayedComponent, orderAttributes).execute();
        }
    }

    /**
     * Delays applying order attributes by 200 ms without blocking the event thread: doInBackground
     * sleeps on a worker thread, and done applies the attributes back on the event dispatch
     * thread.
     */
    static class SetOrderAttributesWorker extends SwingWorker<String, Object> {

        AbstractMultiLegStrategy aps;
        OrderAttributes orderAttributes;

        public SetOrderAttributesWorker (AbstractMultiLegStrategy aps, OrderAttributes orderAttributes) {
            this.aps = aps;
            this.orderAttributes = orderAttributes;
        }

        @Override
        public String doInBackground() {
            // short delay before the attributes are applied
            try {
                // An interrupt just ends the wait early; done never reads the returned string.
                Thread.sleep (200);
            } catch (InterruptedException ie) {
            }

            return "done";
        }

        @Override
        protected void done() {

            // Exceptions from the strategy are discarded here and are neither logged nor shown.
            try  {
                // after the delay, set the attributes
                aps.setAttributesFromAction (orderAttributes);
            } catch (Exception e) {}

        }
    }
}

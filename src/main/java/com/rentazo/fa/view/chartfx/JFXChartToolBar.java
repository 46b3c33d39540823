/*
 * Builds the chart's tool bar and turns typed symbols into chart updates. It holds an optional
 * account toggle, a symbol text field, a link button and the tools named under "chartToolBar" in
 * the chart bundle. When the text field reports a symbol, the work is posted to the Swing event
 * thread. A non-blank symbol is wrapped in a SymbolData and passed to the owning JFXChartView as a
 * one-element list. dispose unregisters the tool bar from the field before disposing the field.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.oe.acct.AccountManagePanel;
import com.rentazo.fa.view.toolbar.NotifyToggleSButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.SwingUtilities;

public class JFXChartToolBar extends ToolBar implements SymbolTextFieldChangedListener
{        
    private static final Boolean DEBUG = Boolean.getBoolean("fx.chart.dev.mode");
     
    /**
     * One static handler for the chart bundle serves both setResourceHandler and addResourceTools,
     * so labels and resource-defined tools come from the same bundle.
     */
    private static ResourceHandler CHARTBUNDLE = ResourceManager.getResourceHandler(ChartFXBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    
    /**
     * Created when the field is initialised, so it exists before init asks isAcctSelectable. It is
     * only added to the bar when selectable, but getAccountSelect returns it either way.
     */
    private NotifyToggleSButton accountSelect = new NotifyToggleSButton(AccountManagePanel.ACCOUNTS_TITLE);
    
    private LinkButton linkButton;
    
    private SymbolTextField symbolTextField;
    
    public JFXChartToolBar( JFXChartView view )
    {
        super(view);
        
        init();
    }
    
    /**
     * The add calls run in a fixed order (account toggle, symbol field, link button, then resource
     * tools), and that order is the order the components appear in.
     */
    private void init(){
        
        setFloatable(false);
        
        setResourceHandler(CHARTBUNDLE);
        
        boolean isAcctSelectable = accountSelect.isAcctSelectable();
        
        if ( isAcctSelectable )
        {
            accountSelect.setToggleMode(true);
            // The cast relies on the parent view being the JFXChartView given to the constructor.
            // In toggle mode, each press flips the frame's account overlay.
            accountSelect.installAction(new ShowAccountAction(((JFXChartView)getParentView()).getParentFrame()));
            add(accountSelect.getComponent());
        }
        
        // The link button is created before the text field so it can be handed to the field
        // through setLinkButton.
        linkButton = new LinkButton(this);
        linkButton.setName("link.fx.chart");
         
        symbolTextField = new SymbolTextField();
        symbolTextField.addSymbolTextFieldChangedListener(this);
        symbolTextField.setSelectAllOnFocusGained(true);
        symbolTextField.setLinkButton(linkButton);
        symbolTextField.setToolBar(this);
        
        add(symbolTextField); 
        add(linkButton);
        
        addResourceTools(CHARTBUNDLE, "chartToolBar");        
    }
    
    public SymbolTextField getSymbolTextField()
    {
        return symbolTextField;
    }
    
    public NotifyToggleSButton getAccountSelect() {
        return accountSelect;
    }

    @Override
    public void dispose()
    {
        super.dispose();
        
        // The listener is removed before the field is disposed, so the field no longer calls back
        // into this tool bar.
        symbolTextField.removeSymbolTextFieldChangedListener(this);
        
        symbolTextField.dispose();
    }
    
    /**
     * The update is deferred with invokeLater, so the view changes on the event thread whatever
     * thread reports the change. Null or blank input is dropped; for example "  " trims to empty.
     * Otherwise the symbol goes to the factory as given, without trimming.
     */
    @Override
    public void symbolChanged(String symbol)
    {         
        SwingUtilities.invokeLater( new Runnable()
        {
            @Override
            public void run()
            {
                if ( symbol != null)
                {
                    if ( !symbol.trim().isEmpty() )
                    {
                        SymbolData symbolData = SymbolDataFactory.newInstance( symbol );
                        
                        ((JFXChartView)getParentView()).setSymbols( Arrays.asList( symbolData ) );
                    }
                } 
            }
        });         
    }
    
    @Override
    public void targetChanged(NTarget newTarget)
    {
        // not used
    }    
    
    /**
     * Keeps the frame it was built with; each action event toggles that frame's account overlay.
     */
    private class ShowAccountAction extends ViewAction
    {
        private JFXChartFrame frame;
        public ShowAccountAction(JFXChartFrame frame ){
            this.frame = frame;
            putValue(Action.NAME, "JFXChart Show Account Action");
        }
        public void actionPerformed(ActionEvent e) {
            frame.toggleAccountOverlay();
        }
    }

}

/*
 * Swing view that hosts an FXChartPanel and its tool bar. One FXChartSettings instance is shared
 * by the data source and the panel, and the constructor builds them in dependency order: settings,
 * then data source, then panel, then tool bar. Layout is persisted two ways: through SettingsData
 * (tool bar state and link value) and as JSON (the panel's layout plus a "symbols" array). Zoom
 * and view-all calls go straight to the panel. accountChanged pushes the new account numbers to
 * the order collection and re-queries orders for the symbols currently loaded.
 */
package com.rentazo.fa.view.chartfx;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.View;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

public class JFXChartView extends View implements LinkedComponent
{        
    private static final Boolean DEBUG = Boolean.getBoolean("fx.chart.dev.mode");
        
    private static final String JSON_SYMBOLS = "symbols";    
    
    private static ResourceHandler CHARTBUNDLE = ResourceManager.getResourceHandler(ChartFXBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
       
    private FXChartPanel chartPanel;
    
    /**
     * Only read and written through getLinked and setLinked. loadLayout puts the stored link value
     * on the link button, not in this field.
     */
    private int linked = 1;
    
    /**
     * Shared with the data source and the chart panel, so both read the same settings. dispose
     * sets it to null.
     */
    private FXChartSettings settings = new FXChartSettings();
    
    private FXChartDataSource dataSource;
    
    private JFXChartFrame parent;

    /**
     * parent must be assigned before initToolBar runs, because when account selection is on, the
     * tool bar's init asks this view for its frame through getParentFrame.
     */
    public JFXChartView( final JFXChartFrame parent)
    {
        this.parent = parent;
        
        dataSource = new FXChartDataSource(settings);
        
        chartPanel = new FXChartPanel( parent, JFXChartView.this, dataSource, settings );
        
        setLayout( new BorderLayout() );

        add( chartPanel, BorderLayout.CENTER);
        
        // mainFrame, set here, is read later in loadLayout to decide whether the tool bar is
        // shown.
        super.setMainFrame(parent);
        
        initToolBar();
    }

    public JFXChartFrame getParentFrame() {
        return parent;
    }

    public List<ChartStackPane> getCharts() {
        return chartPanel.getAllStackPanes();
    }

    public FXChartSettings getSettings()
    {
        return settings;
    }
        
    /**
     * toolBar is an inherited field; getToolBar casts it back to JFXChartToolBar, which holds
     * because this is the only place it is assigned.
     */
    private void initToolBar(){
         
        toolBar = new JFXChartToolBar(this);
        toolBar.setFloatable(false);
        toolBar.setResourceHandler(CHARTBUNDLE);
        setToolBar(toolBar);
    }
 
    /**
     * Restores the base layout, then the tool bar's layout, then the link value onto the link
     * button if there is one. Last, visibility is taken from the main frame's tool bar setting.
     */
    @Override
    public void loadLayout( String id, SettingsData layout )
    {
        super.loadLayout(id, layout);
        
        toolBar.loadLayout(id, layout);
        
        if ( toolBar.getLinkButton() != null )
        {
            int linkedValue = getLinkedValue(id, layout);
            
            toolBar.getLinkButton().setLinked(linkedValue);
            
        }
        
        toolBar.setVisible(mainFrame.isToolBarVisible());        
    }        
    
    @Override
    public void saveLayout( String id, SettingsData layout )
    {
        super.saveLayout(id, layout);
        
        toolBar.saveLayout(id, layout);
        
        // This mirrors loadLayout: the link value saved here is the one loadLayout reads back
        // through getLinkedValue.
        if ( toolBar.getLinkButton() != null ){
            setLinkedValue(id, layout, toolBar.getLinkButton().getLinkedValue());
        }        
    }
        
    /**
     * The panel layout is applied before the symbols are read. Each element of the "symbols" array
     * is put into the symbol field with setText, and each call replaces the previous text, so the
     * field ends with the last element. If the node has no "symbols" field, Jackson's get returns
     * null and the following call throws. That exception, like any other, is printed and not
     * rethrown.
     */
    public void loadLayoutJSON( JsonNode node )
    {
        try
        {
            chartPanel.loadLayoutJSON(node);
            
            JsonNode symbolNode = node.get(JSON_SYMBOLS);
            
            Iterator<JsonNode> symbolNodes = symbolNode.elements(); 
            
            while ( symbolNodes.hasNext() ){
                
                JsonNode jsonSymbol = symbolNodes.next();
                
                String symbol = jsonSymbol.asText();
                
                ((JFXChartToolBar)toolBar).getSymbolTextField().setText(symbol);
            }            
        } 
        catch ( Exception e )
        {
            StringOut.printException(e);
        }        
    }
    
    /**
     * Must be called while the generator is inside an object, because writeArrayFieldStart writes
     * a field name. After the panel's layout it writes "symbols" as an array holding the
     * subscribed symbol string of each SymbolData in the bar collection, in list order. Exceptions
     * are printed, not rethrown.
     */
    public void saveLayoutJSON( JsonGenerator g )
    {        
        try {  
                       
            chartPanel.saveLayoutJSON(g);
            
            g.writeArrayFieldStart(JSON_SYMBOLS);
            
            List<SymbolData> symbolList = dataSource.getBarCollection().getSymbolDataList();
            
            for ( SymbolData symbol : symbolList ){
                
                g.writeString(symbol.getSubscribedSymbolString());
            }
            
            g.writeEndArray();
            
        } catch ( Exception e )
        {
            StringOut.printException(e);
        }         
    }             
    
    public boolean isToolBarVisible(){
        
        return toolBar.isVisible();
    }
    
    /**
     * Called by the tool bar on the Swing event thread, with a one-element list built from the
     * typed symbol.
     */
    public void setSymbols(List<SymbolData> symbols)
    {
        chartPanel.setSymbols(symbols);
    }
    
    /**
     * Releases the panel, then the data source it reads from, then the tool bar.
     */
    public void dispose(){
        
        chartPanel.dispose();
        
        dataSource.dispose();
        
        toolBar.dispose();
        
        settings = null;
    }    
        
    public int getLinked()
    {
        return linked;
    }
    
    public void setLinked( int linked)
    {
        this.linked = linked;
    }
    
    public void changeSymbol(String symbol, CycleEventManager.CycleWindowEvent evt ){
        
    }
    
    public void viewAllData(){
        
        chartPanel.viewAllData();
    }
    
    public void zoomIn(){
        
        chartPanel.zoomIn();
    }
    
    public void zoomOut(){
        
        chartPanel.zoomOut();
    }

    @Override
    public JFXChartToolBar getToolBar(){
        return (JFXChartToolBar)toolBar;
    }

    /**
     * The symbols are the Rentazo symbol of each SymbolData in the bar collection. The account
     * numbers are stored on the order collection before issueNewQueries, so the collection holds
     * the new accounts when the queries for each symbol and account go out.
     */
    public void accountChanged(List<Integer> accountNumbers) {

        System.out.println("accountChanged acct#:" + accountNumbers.size());

        List<String> symbols = dataSource.getBarCollection().getSymbolDataList().stream().map( b -> b.getRentazoSymbol()).collect(Collectors.toList());

        dataSource.getOrderCollection().setAccountNumbers(accountNumbers);
        dataSource.getOrderCollection().issueNewQueries(symbols, accountNumbers);
    }

    
}

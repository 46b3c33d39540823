package com.rentazo.fa.view.menufeature;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.pretrade.PretradeFrame;

import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/**
 * Every feature needs a menu feature to describe and instatiate it.
 *
 */
public class PretradeMenuFeature extends MenuFeature {

    /**
     * constant
     */
    public static final String LAYOUT_ID = "PretradeParentF";


    /**
     * constant - used for retrieving files from layout directories
     *
     */
    public static final String STRING_ID = "PretradeParentF";

    /**
     * Stays 0 until setParentID() is called. buildFrame() compares it with the pretrade frame IDs
     * held by showing order-entry frames.
     */
    private Long parentID = Long.valueOf(0);
    /**
     * Both layout and layoutName must be set; while either is null, buildFrame() creates no frame.
     */
    private SettingsData layout = null;
    private String layoutName = null;


    /**
     * initialize this feature
     */
    public void initFeature() {
        // Type and ID are assigned before init() runs, so init() sees these values rather than the
        // defaults.
        setType(FeatureType.SPECIAL);
        setID(-3);
        init();
    }

    /** every feature must be able to build it's frame that it uses */
    public MainFrame buildFrame() {
        // Scans every showing OEParentFrame or OEMMParentFrame whose pretrade frame ID list
        // contains parentID. Returns null when no frame matches or layout data is missing.
        PretradeFrame pretradeFrame = null;
        MainFrame frame;
        Iterator<MainFrame> iterator = WindowManager.getInstance().getShowing().iterator();
        while (iterator.hasNext()) {
            frame = iterator.next();
            if (frame instanceof OEParentFrame || frame instanceof OEMMParentFrame) {
                List<Long> pretradeFrameIdList = frame.getPretradeFrameIdList();
                if (pretradeFrameIdList.size() > 0) {
                    for (Long frameId : pretradeFrameIdList) {
                        if (frameId.longValue() == parentID.longValue()) {
                            // find OEView
                            OEView oeView = null;
                            if (frame instanceof OEMMParentFrame) {
                              oeView = ((OEMMParentFrame) frame).getCurrentOEView();
                            } else {
                                oeView = ((OEParentFrame)frame).getCurrentOEView();
                            }
                            SymbolData symbolData = oeView.getSymbolData();

                            // get order size
                            // there is possibility not to have size increment control on OEView, so this check if needed
                            JComponent comp = oeView.getOrderSizeComponent();
                            // Size stays 0 when the order size control is not a
                            // SizeIncrementEditor. Otherwise the double is truncated, so 150.7
                            // becomes 150.
                            int size = 0;
                            if (comp instanceof SizeIncrementEditor) {
                                SizeIncrementEditor editor = (SizeIncrementEditor)comp;
                                Double value = editor.getDouble();
                                size = value.intValue();
                            } // end if
                            // check if we have correct layout information
                            if (layoutName != null && layout != null) {
                                // if we dont have symbol wait for it to subscribe
                                if (symbolData == null) {
                                    // This can block the calling thread for about two seconds.
                                    // symbolData may still be null afterwards and is passed on as
                                    // it is.
                                    symbolData = waitForSymbolToSubscride(oeView);
                                }
                                    // if we have all needed information,
                                    // create pretrade frame
                                    pretradeFrame = new PretradeFrame(oeView, symbolData, size, 1);
                                    // load layout.
                                    pretradeFrame.loadLayout(layoutName , layout);
                                    break;
                            }
                        }
                    }
                }
            }
        }
        return pretradeFrame;
    }

    /** every feature has a short name */
    public String getShortName() {
        // Short name, long name and tooltip all return the layout ID text.
        return LAYOUT_ID;
    }

    /** every feature has a complete name */
    public String getLongName() {
        return LAYOUT_ID;
    }

    /** every feature has a mouseover a button tooltip */
    public String getTooltip() {
        return LAYOUT_ID;
    }

    /** every feature must have a layoutID the widget uses */
    public String getLayoutID() {
        return LAYOUT_ID;
    }

    /** every feature must have a image prefix used for images for it's side bar or menu */
    public String getImagePrefix() {
        // This feature has no image prefix, so null is returned.
        return null;
    }

    /**
     *
     * @param parentID
     */
    public void setParentID(String parentID) {
        // Long.parseLong throws NumberFormatException for text that is not a decimal long, such as
        // "12a". In that case parentID keeps its earlier value.
        this.parentID = Long.parseLong(parentID);
    }

    /**
    *
    * @param layout
    */
   public void setLayout(SettingsData layout) {
       this.layout = layout;
   }

   /**
    * Set layout name for pretrade frame
    * @param layoutName
    */
   public void setLayoutName(String layoutName) {
       this.layoutName = layoutName;
   }

   /**
    * wait at most two seconds for symbol form OEView
    * @param oeView {@link OEView} containing symbol
    * @return {@link SymbolData} if it has been retrieved in two second period, or null
    */
   private SymbolData waitForSymbolToSubscride(OEView oeView) {
       // Checked once before the loop, so a view that already has its symbol returns without any
       // sleep.
       SymbolData symbolData = oeView.getSymbolData();
       if (symbolData == null) {
           long startTime = System.currentTimeMillis();
           long nowTime = startTime;
           // Polls every 200 ms until the symbol arrives or 2000 ms have passed since startTime,
           // which gives about ten polls at most.
           while (symbolData == null && (nowTime - 2000L) < startTime) {
               try {
                   Thread.sleep(200L);
                   symbolData = oeView.getSymbolData();
                   nowTime = System.currentTimeMillis();
               } catch (InterruptedException e) {
                   // An interrupt is printed, the interrupt status is restored and polling stops.
                   e.printStackTrace();
                   Thread.currentThread().interrupt();
                   break;
               }
           }
       }
       return symbolData;
   }

   /**
    * used to describe the official name on this feature. Shown to users.
    */
   public String getCompleteDescription() {
       return "Evaluate the potential of a specific symbol order, prior to sending the order for execution.";
   }


   /**
    * used as hit words for search matching for this feature. Never shown to users.
    */

   public String getTags() {
       return "PRETRADE, EVALUATE, SYMBOL, EXECUTION";
   }
}

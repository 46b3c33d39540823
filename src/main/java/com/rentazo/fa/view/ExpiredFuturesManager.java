/*
 * Keeps one shared list of FrameInfo records and a layout-loading flag for the whole application.
 * Each record pairs an accepted frame with the SymbolData appended to it, a one-shot Swing timer
 * created on first use and an all-symbols-loaded flag. This class never starts timers, reads
 * symbols or sets the flags by itself; callers add frames, append symbols, attach timer listeners
 * and flip the flags. The list is a plain ArrayList with no locking, and getFrameInfoList hands
 * out the live list, so changes made through it affect every user of the singleton.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.view.future.spreads.FutureSpreadsFrame;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.qw.QuoteWatchParentFrame;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

public class ExpiredFuturesManager
{
    private List<FrameInfo> frameInfoList = null;
    private boolean layoutLoading = false;

    public static ExpiredFuturesManager getInstance()
    {
        // The holder class is initialized on the first call here, so the instance is built lazily
        // and exactly once under the JVM's class-initialization rules.
        return LazyInitializationHolder.instance;
    }

    private static final class LazyInitializationHolder
    {
        private static ExpiredFuturesManager instance = new ExpiredFuturesManager();
    }

    private ExpiredFuturesManager()
    {
        this.frameInfoList = new ArrayList<FrameInfo>();
    }

    public List<FrameInfo> getFrameInfoList()
    {
        return frameInfoList;
    }

    public void addFrameInfo(final MainFrame frame)
    {
        // Frames of any other type are dropped without notice, and adding the same frame twice
        // creates two separate records.
        if(frame instanceof InitialSymbolLoaded ||
           frame instanceof FutureSpreadsFrame || frame instanceof OCFrame || frame instanceof QuoteWatchParentFrame)
        {
            frameInfoList.add(new FrameInfo(frame));
        }
    }

    public void clearFrameInfoList()
    {
        frameInfoList.clear();
    }

    public boolean isLayoutLoading()
    {
        return layoutLoading;
    }

    public void setLayoutLoading(boolean layoutLoading)
    {
        this.layoutLoading = layoutLoading;
    }

    public class FrameInfo
    {
        MainFrame frame = null;
        ArrayList<SymbolData> symbolDataList = new ArrayList<SymbolData>();
        private javax.swing.Timer timer = null;
        private boolean allSymbolsLoaded = false;

        private FrameInfo(MainFrame frame)
        {
            this.frame = frame;
        }

        public MainFrame getFrame()
        {
            return frame;
        }

        public void addSymbolData(SymbolData symbolData)
        {
            this.symbolDataList.add(symbolData);
        }

        public String getSymbol(int index)
        {
            String symbol = null;

            // An index at or past the end gives null instead of throwing; for example, with two
            // symbols, index 2 returns null.
            if (index < symbolDataList.size())
            {
                symbol = (symbolDataList.get(index)).getDisplaySymbolString();
            }
            return symbol;
        }

        public Timer getTimer()
        {
            return timer;
        }

        public void startTimer()
        {
            // The timer is built with no listener, so callers must attach one through getTimer
            // before the 3000 ms delay ends or its single firing does nothing.
            if (timer == null)
            {
                timer = new Timer(3000, null);
                timer.setRepeats(false);
                timer.setCoalesce(true);
            }

            timer.start();
        }

        public boolean isAllSymbolsLoaded()
        {
            return allSymbolsLoaded;
        }

        public void setAllSymbolsLoaded(boolean allSymbolsLoaded)
        {
            this.allSymbolsLoaded = allSymbolsLoaded;
        }
    }
}

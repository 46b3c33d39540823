package com.rentazo.fa.data.ranking;

import com.rentazo.fa.data.SymbolData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Timer;

/**
 * Ranks a view's symbol lists again and again, every so many seconds as the ranking says: each
 * list gets its symbols in ranked order, and the view's listeners hear of each new ranking, and
 * when ranking starts and stops. It can be paused while the view is busy.
 */
public class RankingEngine extends LocalRankingEngine implements RankingEngineBase {

    private final List<Rankable> listeners = new CopyOnWriteArrayList<Rankable>();
    private Rankable rankable;
    private Timer timer;
    private volatile boolean paused;
    private String debugTitle;

    public RankingEngine(String debugTitle) {
        super(debugTitle);
        this.debugTitle = debugTitle;
    }

    public void setDebugTitle(String debugTitle) {
        this.debugTitle = debugTitle;
    }

    public void setRankable(Rankable rankable) {
        this.rankable = rankable;
    }

    public void addRankableListener(Rankable listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Ranks with the ranking, or stops ranking when it is null or not enabled.
     */
    @Override
    public synchronized void setRankingCollection(RankingCollection rankingCollection, boolean enableRanking) {
        stopTimer();
        setRankingCollection(rankingCollection);
        setRankingEnabled(enableRanking && rankingCollection != null);
        if (isRankingEnabled()) {
            timer = new Timer(Math.max(1, rankingCollection.getSeconds()) * 1000, e -> rank());
            timer.setInitialDelay(0);
            timer.start();
            for (Rankable listener : listeners) {
                listener.rankingStarted();
            }
        } else {
            for (Rankable listener : listeners) {
                listener.rankingStopped(false, false);
            }
        }
        for (Rankable listener : listeners) {
            listener.rankingStatusChanged();
        }
    }

    /**
     * Stops ranking.
     *
     * @param isChange the ranking is being changed for another
     * @param cleanup the view is going away
     */
    public synchronized void stop(boolean isChange, boolean cleanup) {
        stopTimer();
        setRankingEnabled(false);
        for (Rankable listener : listeners) {
            listener.rankingStopped(isChange, cleanup);
            listener.rankingStatusChanged();
        }
    }

    public void pause() {
        paused = true;
    }

    public void unpause() {
        paused = false;
    }

    /**
     * @return true when ranking is on, has criteria and isn't paused
     */
    @Override
    public boolean shouldDoRanking() {
        return super.shouldDoRanking() && !paused;
    }

    private void rank() {
        if (!shouldDoRanking() || rankable == null) {
            return;
        }
        final List<? extends Rankable.RankableSymbolProvider> providers = rankable.getRankableSymbolProviders();
        if (providers == null) {
            return;
        }
        for (Rankable.RankableSymbolProvider provider : providers) {
            final List<SymbolData> symbolDatas = provider.getSymbolDataForRanking();
            if (symbolDatas != null) {
                provider.rankingComplete(doRanking(symbolDatas));
            }
        }
        for (Rankable listener : listeners) {
            listener.rankingChanged(providers);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    @Override
    public synchronized void cleanup() {
        stopTimer();
        listeners.clear();
        rankable = null;
        super.cleanup();
    }

    @Override
    public String toString() {
        return debugTitle + " ranking " + getName() + (isRankingEnabled() ? " on" : " off") + (paused ? " paused" : "");
    }
}

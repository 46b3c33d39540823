/*
 * Plays audio clips one at a time on a single background thread, which starts when the singleton
 * is first requested through the lazy holder. Callers queue clips with play. The thread waits
 * until the queue is non-empty, empties it keeping only the newest clip, then plays that clip and
 * sleeps until it ends, so clips queued during playback collapse into one. destroy clears the loop
 * flag and wakes the thread.
 */
package com.rentazo.fa.data;

import java.util.List;
import java.util.Vector;

import javax.sound.sampled.Clip;

public final class SoundManager
{
    private static final class LazyInitializationHolder
    {
        /**
         * Created on first access to the holder, which the JVM does once and thread-safely, so the
         * play thread starts only then.
         */
        private static final SoundManager soundManager = new SoundManager();
    }

    private PlayThread playThread = null;
    private List<Clip> clipQueue = new Vector<>();
    /**
     * Loop flag read by the play thread and cleared by destroy.
     */
    boolean doRun = true;

    public synchronized static SoundManager getInstance()
    {
        return LazyInitializationHolder.soundManager;
    }

    private SoundManager()
    {
        this.playThread = new PlayThread();
        this.playThread.start();
    }

    public void play(Clip clip)
    {
        this.playThread.addClip(clip);
    }

    private final class PlayThread extends Thread
    {
        public PlayThread()
        {
            super.setName("PlayThread");
        }

        /**
         * Synchronized on the thread object, the same monitor that run waits on, so a clip added
         * between the empty check and the wait cannot go unnoticed.
         */
        public synchronized void addClip(Clip clip)
        {
            SoundManager.this.clipQueue.add(clip);
            if (SoundManager.this.clipQueue.size() > 0)
            {
                this.notifyAll();
            }
        }

        @Override
        public void run()
        {
            while (SoundManager.this.doRun)
            {
                Clip clip = null;
                try
                {
                    synchronized (this)
                    {
                        while (SoundManager.this.clipQueue.isEmpty())
                        {
                            this.wait();
                        }
                        // Only the most recently queued clip is played.
                        while (SoundManager.this.clipQueue.size() > 0)
                        {
                            clip = SoundManager.this.clipQueue.remove(0);
                        }
                    }
                    if (clip != null)
                    {
                        playAndWait(clip);
                    }
                }
                catch (InterruptedException e)
                {
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        private void playAndWait(Clip clip) throws InterruptedException
        {
            long timeLength = clip.getMicrosecondLength();
            clip.setFramePosition(0);
            clip.start();
            // Sleeps for the clip length in milliseconds plus 100, so a 2,000,000 microsecond clip
            // waits 2100 ms, then re-checks at the same interval while the clip still runs.
            long sleepTime = (timeLength / 1000);
            sleepTime += 100;
            Thread.sleep(sleepTime);
            while (clip.isRunning())
            {
                Thread.sleep(sleepTime);
            }
        }

        public void destroy()
        {
            // Signal the thread to stop.
            SoundManager.this.doRun = false;
            // Wakeup the thread so it can see that it should
            // terminate!
            synchronized (this)
            {
                this.notify();
            }
        }
    }
}

/*
 * Debounces quick-modify change-button presses per calculator provider so that a burst of presses
 * becomes one combined size and price change. The outer class keeps one worker thread per provider
 * id in a synchronized map and routes each press to that provider's worker. Each worker sleeps on
 * its own monitor, adds up the pressed amounts, and waits until 500 ms pass with no new press. It
 * then sends a copy of the totals through QuickModifyUtil and removes its own map entry, so a
 * later burst needs addChangeButton to be called again.
 */
package com.rentazo.fa.view.oe.consolidator.quick.modify;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.field.ChangeTMField;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.util.StringOut;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeButtonPressAccumulator
{
    private final static Logger logger = LoggerFactory.getLogger(ChangeButtonPressAccumulator.class.getName());


    /**
     * Keyed by provider id. Compound check-then-act steps also lock this map explicitly, because
     * the synchronized wrapper only makes single calls atomic.
     */
    private final Map<String, ChangeButtonInfo> changeButtons = Collections.synchronizedMap(new HashMap<String, ChangeButtonInfo>());

    /**
     * The worker is started before it is stored, but both steps happen inside the map lock. A
     * press for this id therefore cannot find the entry until the thread is already waiting. A
     * second call for the same id leaves the running worker as it is.
     */
    public void addChangeButton(final TMTable table, final AbstractCalculatorProvider calculatorProvider)
    {
        synchronized (changeButtons)
        {
            if (changeButtons.containsKey(calculatorProvider.getId()) == false)
            {
                final ChangeButtonInfo cbi = new ChangeButtonInfo(table, calculatorProvider);
                cbi.start();
                changeButtons.put(calculatorProvider.getId(), cbi);
            }
        }
    }

    /**
     * Interrupting the worker ends its loop. A burst that is still being timed is dropped rather
     * than sent, because sending requires the thread not to be interrupted.
     */
    public void removeChangeButton(final AbstractCalculatorProvider calculatorProvider)
    {
        if (calculatorProvider == null)
        {
            return;
        }

        synchronized (changeButtons)
        {
            final ChangeButtonInfo cbi = changeButtons.get(calculatorProvider.getId());
            if (cbi != null)
            {
                cbi.flushAndStop();
            }
            changeButtons.remove(calculatorProvider.getId());
        }
    }

    /**
     * Presses for a provider id with no registered worker are ignored.
     */
    public void notifyButtonPressed(final AbstractCalculatorProvider calculatorProvider,
                                    final ChangeTMField cbcfid,
                                    final Number keyValue)
    {
        synchronized (changeButtons)
        {
            final ChangeButtonInfo changeButton = changeButtons.get(calculatorProvider.getId());
            if (changeButton != null)
            {
                changeButton.notifyButtonPressed(keyValue, calculatorProvider, cbcfid);
            }
        }
    }

    class ChangeButtonInfo extends Thread
    {
        /**
         * Monitor shared by the press path and the worker loop. The worker holds it for its whole
         * life except while inside wait(), so totals can only change while the worker is waiting.
         */
        final Object waitObject = new Object();

        /**
         * Quiet period in milliseconds, passed to Object.wait.
         */
        protected static final int TIMEOUT = 500;

        private final TMTable tmTable;
        private Number sizeValue = 0;
        private Number priceValue = 0.0;
        private AbstractCalculatorProvider calculatorProvider;
        /**
         * Atomic because it is set and cleared inside the send task rather than under waitObject.
         */
        private final AtomicBoolean beingSent = new AtomicBoolean(false);
        /**
         * Set on every press and cleared before each timed wait. It tells a wait that ended
         * because of a press apart from one that timed out.
         */
        private boolean timerReset = false;

        ChangeButtonInfo(final TMTable tmTable, final AbstractCalculatorProvider calculatorProvider)
        {
            this.tmTable = tmTable;
            this.calculatorProvider = calculatorProvider;
        }

        AbstractCalculatorProvider getCalculatorProvider()
        {
            return this.calculatorProvider;
        }

        TMTable getTMTable()
        {
            return this.tmTable;
        }

        Number getSizeValue()
        {
            return sizeValue;
        }

        void setSizeValue(final Number value)
        {
            sizeValue = value;
        }

        Number getPriceValue()
        {
            return priceValue;
        }

        void setPriceValue(final Number value)
        {
            priceValue = value;
        }

        boolean isTimerReset()
        {
            return timerReset;
        }

        void setTimerReset(final boolean timerReset)
        {
            this.timerReset = timerReset;
        }

        /**
         * Size goes back to 0 and price to 0.0, so the next burst adds up from zero.
         */
        void resetValues()
        {
            sizeValue = 0;
            priceValue = 0.0;
            calculatorProvider = null;
        }

        /**
         * Sizes are added as ints and prices as doubles. For example, size presses of 1 and 2
         * starting from 0 give 3. Price presses of 0.25 twice starting from 0.0 give 0.5.
         */
        void notifyButtonPressed(final Number keyValue, final AbstractCalculatorProvider entry, final ChangeTMField cbcfid)
        {
            synchronized (waitObject)
            {
                // These null branches take the pressed value as the starting total and record the
                // pressing provider. Any other case adds the value to the current total.
                if (sizeValue == null && cbcfid.getChangeType() == ChangeTMField.Type.Size)
                {
                    sizeValue = keyValue;
                    calculatorProvider = entry;
                }
                else
                {
                    if (priceValue == null && cbcfid.getChangeType() == ChangeTMField.Type.Price)
                    {
                        priceValue = keyValue;
                        calculatorProvider = entry;
                    }
                    else
                    {
                        final ChangeTMField.Type type = cbcfid.getChangeType();
                        switch (type)
                        {
                            case Price:
                                priceValue = priceValue.doubleValue() + keyValue.doubleValue();
                                break;
                            case Size:
                                sizeValue = sizeValue.intValue() + keyValue.intValue();
                                break;
                        }
                    }
                }
                // Runs after every press, including the first one. That wakes the idle worker and
                // starts or extends its quiet period.
                resetButtonTimer();
            }
        }

        private void resetButtonTimer()
        {
            synchronized (waitObject)
            {
                setTimerReset(true);
                waitObject.notifyAll();
            }
        }

        /**
         * The copy keeps the provider and totals before resetValues clears them, so what is sent
         * does not depend on the reset that follows.
         */
        void sendMessage(final ChangeButtonInfo info)
        {
            final ChangeButtonInfo copy = info.copy();

            final InvokeLater notifyTask = new InvokeLater()
            {
                @Override
                public void run()
                {
                    beingSent.set(true);
                    QuickModifyUtil.sendMessage(copy);
                    // Removing the entry interrupts this worker and unregisters the provider once
                    // the message has gone out.
                    removeChangeButton(copy.getCalculatorProvider());
                    beingSent.set(false);
                }
            };
            notifyTask.invoke();

            info.resetValues();
        }

        /**
         * Waits without a timeout until a press arrives, then times the burst. Interruption, or a
         * NullPointerException during handling, stops the loop.
         */
        @Override
        public void run()
        {
            synchronized (waitObject)
            {
                while (!isInterrupted())
                {
                    try
                    {
                        waitObject.wait();
                        // Size starts at 0 and resetValues sets it back to 0, so a wake-up
                        // normally goes on to timing the burst.
                        if (sizeValue != null)
                        {
                            handleChangeButtonInitialHit(this);
                        }
                    }
                    catch (InterruptedException | NullPointerException e)
                    {
                        interrupt();
                        logger.debug(getName() + " thread interrupted - stopping");
                    }
                }
            }
        }

        /**
         * Each pass clears the flag and waits up to TIMEOUT. A pass that ends without a press
         * marks the burst as finished. If a send is in progress when the wait ends, the totals
         * just gathered are discarded and the loop waits again.
         */
        private void handleChangeButtonInitialHit(final ChangeButtonInfo changeButtonInfo)
        {
            boolean timeOutExpired = false;
            boolean doNotify = true;

            // keep waiting until no further press arrives within the timeout
            do
            {
                try
                {
                    changeButtonInfo.setTimerReset(false);
                    waitObject.wait(TIMEOUT);
                    if (changeButtonInfo.beingSent.get() == false)
                    {
                        if (!changeButtonInfo.isTimerReset())
                        {
                            StringOut.println("timeOutExpired");
                            timeOutExpired = true;
                        }
                        else
                        {
                            StringOut.println("timeOutExpired NOT");
                        }
                    }
                    else
                    {
                        StringOut.println("change is currently being sent, recent change will not be sent.");
                        // discard the accumulated values
                        resetValues();
                    }
                }
                catch (InterruptedException e)
                {
                    interrupt();
                    logger.debug(getName() + " thread interrupted - stopping");
                }
            }
            while (!isInterrupted() && !timeOutExpired);

            // A burst interrupted by removeChangeButton or flushAndStop is not sent.
            if (isInterrupted() == false && doNotify == true)
            {
                StringOut.println("changeButtonInfo change size value: " + changeButtonInfo.getSizeValue().toString()
                                  + " and change price value: " + changeButtonInfo.getPriceValue().toString());

                changeButtonInfo.sendMessage(changeButtonInfo);
            }
        }

        /**
         * Only interrupts the worker. It does not send totals that are still pending.
         */
        void flushAndStop()
        {
            interrupt();
        }

        /**
         * A new, unstarted instance that is used only as a value holder for the message.
         */
        private ChangeButtonInfo copy()
        {
            final ChangeButtonInfo copy = new ChangeButtonInfo(tmTable, calculatorProvider);
            copy.setSizeValue(getSizeValue());
            copy.setPriceValue(getPriceValue());
            return copy;
        }
    }
}

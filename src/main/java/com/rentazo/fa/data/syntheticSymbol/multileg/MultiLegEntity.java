/*
 * Turns a bean holding a name, destinations, leg symbols and attributes into a live, priced
 * synthetic SymbolData. The first listener added causes one TopOfBookSubscriber to subscribe for
 * each leg, plus a DOBSubscriber for each leg flagged as needing depth of book. Leg ticks set a
 * shared dirty flag, and either a fixed-rate timer or each tick asks the handler to recompute the
 * synthetic data. When the handler reports a change, publish hands an event to every listener on a
 * shared cached thread pool. Removing the last listener, checkSubscriptions or cleanup tears the
 * subscriptions down, and static helpers convert doubles, text and attributes to BigDecimal at
 * fixed scales.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.InstTypeAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SafeXMLDecoder;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TickIncrementAD;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.XMLExceptionListener;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.mlsyield.MLSYieldAD;
import com.rentazo.fa.data.mlsyield.MLSYieldCTDBondAD;
import com.rentazo.fa.data.mlsyield.MLSYieldCollection;
import com.rentazo.fa.data.mlsyield.MLSYieldProvider;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm.JPMMLSConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;
import com.rentazo.util.TimeStats;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.XMLEncoder;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.swing.JLabel;

/**
 *
 *  * * * * * * * * * * * * * * * * * * * * * * * *
 * base class for any composite symbol with multiple legs
 *
 * calculates derived market data for the ML entity
 * subscribes to market data on legs
 *  * * * * * * * * * * * * * * * * * * * * * * * *
 */
public class MultiLegEntity extends SyntheticSymbol implements MultiLegConstants {

    /**
     * Holds the persistent state of the entity. Setters write through to it and throw if it is
     * null, while most getters return null, zero or false instead. cleanup sets it to null.
     */
    protected MultiLegEntityBean bean = null;
    /**
     * Listeners of the synthetic symbol. It is null after the last one is removed or after
     * cleanup, and addListener recreates it. Copy-on-write lets publish iterate while listeners
     * are added or removed.
     */
    protected List<NSymbolChangedListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Gives publisher threads readable names such as SyntheticMultiLegPublisher-thread-0.
     */
    static final ThreadFactory namedThreadFactory = new ThreadFactoryBuilder().setNameFormat("SyntheticMultiLegPublisher-thread-%d").build();
    /**
     * One cached pool is shared by every entity. Each listener notification runs as its own task,
     * so listeners are called off the caller's thread and in no fixed order.
     */
    static final ExecutorService pool = Executors.newCachedThreadPool(namedThreadFactory);
    /**
     * Created lazily by refreshSymbologyInfo or replaced in replaceFields, and passed with every
     * published event.
     */
    protected SymbologyInfo syntheticSymbologyInfo;
    /**
     * Created lazily by getSyntheticSymbolData once a name exists; the handler's calculations
     * write into it.
     */
    protected SymbolData syntheticSymbolData;
    /**
     * Counts the legs whose type-1 event has arrived. When it reaches getLegCount() the synthetic
     * data is marked complete. unsubscribe resets it to 0.
     */
    private int completeSymbolCount = 0;
    /**
     * Set when any leg reports expiry and copied onto the synthetic data by
     * getSyntheticSymbolData. It is cleared again when a subscribed leg unsubscribes.
     */
    private boolean isAnyLegExpired = false;
    /**
     * Maps leg index to its top-of-book subscriber; it is null whenever the entity is not
     * subscribed.
     */
    protected Map<Integer, TopOfBookSubscriber> topSubscribers = null;
    /**
     * Holds the leg indexes flagged by setRequiresDepthOfBook. Only the keys matter, since the
     * only value ever stored is TRUE.
     */
    private Map<Integer, Boolean> requiresDepthOfBookMap = new HashMap<>();
    /**
     * Maps leg index to its depth-of-book subscriber. It is null until the first
     * subscribeDepthOfBook and again after unsubscribe or unsubscribeAllDOB.
     */
    private Map<Integer, DOBSubscriber> dobSubscribers = null;
    /**
     * Each handled leg tick sets this flag, and the same object is handed to every DOBSubscriber.
     * The timer task clears it and recalculates only if it was set. It starts true so the first
     * timer run calculates.
     */
    private AtomicBoolean isMktDataDirty = new AtomicBoolean(true);
    /**
     * Only stored and returned by its accessors in this class.
     */
    private boolean suppressDepthOfBook = false;
    /**
     * Sentinel rate: no timer is started, and each leg tick recalculates directly.
     */
    public static final float CALCULATE_PRICE_ON_EVERY_TICK = -1f;
    /**
     * Timer rate; the default of 5 gives a period of 1000 / 5 = 200 ms.
     */
    private float calculationsPerSecond = 5.0f;
    /**
     * Optional period in milliseconds for MonitoredPair entities, read once from a system
     * property. It stays null when the property is absent or not an integer.
     */
    private static Integer pairsCalculationDelayMsecOverride = null;

    /**
     * Fixed-rate calculation timer. It is null when the rate is not positive or while
     * unsubscribed, and any leg's unsubscribe also cancels it.
     */
    private Timer timer;
    /**
     * Times the handler calculations; it is created on the first calculation.
     */
    private TimeStats timeStats;


    /**
     * Set by setDebugListener and notified by publishDebugText.
     */
    ActionListener debugListener;
    /**
     * Printed to standard output after each calculation while trace is on.
     */
    public String debugText;
    /**
     * Turned on by setDebugListener and off by removeDebugListener.
     */
    public boolean trace = false;
    /**
     * While true, calculateSyntheticSymbolDataAttributes returns at once; removeDebugListener
     * clears it.
     */
    public boolean pauseCalc = false;
    /**
     * Log level saved by setDebugListener. The value -1 means none was saved, so
     * removeDebugListener leaves the level alone.
     */
    private long prevLogLevel = -1;

    /**
     * Reads the pairs override once at class load. A value such as "250" gives 250, while a
     * non-numeric value is swallowed and leaves the override null.
     */
    static
    {
        String delayStr = System.getProperty("pairs-quote-update-interval-msec");
        if(delayStr != null && !delayStr.isEmpty())
        {
            try
            {
                Integer delay = Integer.parseInt(delayStr);
                pairsCalculationDelayMsecOverride = delay;
            }
            catch(Exception e) {}
        }
    }
    /**
     * Scale used by getBigDecimal, so 0.1 becomes 0.100000000000000.
     */
    public static final int DEFAULT_SCALE = 15;
    /**
     * Scale for FX rates, so 1.234567 rounds HALF_UP to 1.23457.
     */
    public static final int DEFAULT_FX_RATE_SCALE = 5;
    public static final RoundingMode DEFAULT_ROUNDING_MODE = RoundingMode.HALF_UP;

    /**
     * Starts with an empty bean.
     */
    public MultiLegEntity()
    {
        this(new MultiLegEntityBean());
    }

    /**
     * Initialises logging, then adopts the bean and its uuid.
     */
    public MultiLegEntity(MultiLegEntityBean bean)
    {
        Log.init();
        setBean(bean);
    }

    /**
     * Also copies the bean's uuid into lastUuid, so the uuid survives when cleanup later drops the
     * bean. A null bean leaves lastUuid unchanged.
     */
    protected void setBean(MultiLegEntityBean bean)
    {
        this.bean = bean;
        if (bean != null)
        {
            lastUuid = bean.getUuid();
        }
    }

    /**
     * After cleanup the bean is null, so the uuid saved in lastUuid is returned instead.
     */
    @Override
    public String getUuid()
    {
            //return first non-null uuid
        return bean == null ? lastUuid : bean.getUuid();
    }

    /**
     * Writes both copies of the uuid; it throws if the bean has been cleared.
     */
    public void setUuid(String uuid)
    {
        lastUuid = uuid;
        bean.setUuid(uuid);
    }

    @Override
    public String getName()
    {
        return bean == null ? null : bean.getName();
    }


    /**
     * Symbology info is rebuilt only when the stored name actually changes or there was none
     * before, so setting "#A" twice rebuilds it once.
     */
    public void setName(String name)
    {
        String oldName = bean.getName();
        bean.setName(name);

        if (oldName == null || !oldName.equals(bean.getName()))
        {
            refreshSymbologyInfo();
        }
    }


    public String getDest()
    {
        return bean == null ? null : bean.getDest();
    }


    public void setDest(String dest)
    {
        bean.setDest(dest);
    }


    public String getExDest()
    {
        return bean == null ? null : bean.getExDest();
    }


    public void setExDest(String exDest)
    {
        bean.setExDest(exDest);
    }


    public String getSymbol(int index)
    {
        return bean == null ? null : bean.getSymbol(index);
    }


    public void setSymbol(int index,
                          String symbol)
    {
        bean.setSymbol(index, symbol);
    }


    /**
     * Falls back to the plain leg symbol when no separate subscribe string is set; this is the
     * string each leg subscription uses.
     */
    public String getSymbolSubscribeString(int index)
    {
        String str = bean == null ? null : bean.getSymbolSubscribeString(index);
        return str != null ? str : bean.getSymbol(index);
    }


    public void setSymbolSubscribeString(int index,
                                         String symbol)
    {
        bean.setSymbolSubscribeString(index, symbol);
    }


    /**
     * Zero after cleanup, so loops bounded by it run no iterations.
     */
    public int getLegCount()
    {
        return bean == null ? 0 : bean.getLegCount();
    }


    /**
     * Every name-based attribute accessor passes the name through convertAttrNameToKey, so a
     * subclass can map names to stored keys in one place. A null bean makes puts a no-op.
     */
    public void putAttribute(String name,
                             Object value)
            throws
            IllegalArgumentException
    {
        if (bean != null)
        {
            bean.putAttribute(convertAttrNameToKey(name), value);
        }
    }

    public Object getAttribute(String name)
    {
        return bean == null ? null : bean.getAttribute(convertAttrNameToKey(name));
    }


    public boolean containsAttribute(String name)
    {
        return bean == null ? false : bean.containsAttribute(convertAttrNameToKey(name));
    }


    /**
     * Same as the entity-level form, but stored on one leg's attribute map.
     */
    public void putAttribute(int legIndex,
                             String name,
                             Object value)
            throws
            IllegalArgumentException
    {
        if (bean != null)
        {
            bean.putAttribute(legIndex, convertAttrNameToKey(name), value);
        }
    }


    public Object getAttribute(int legIndex,
                               String name)
    {
        return bean == null ? null : bean.getAttribute(legIndex, convertAttrNameToKey(name));
    }


    public boolean containsAttribute(int legIndex,
                                     String name)
    {
        return bean == null ? false : bean.containsAttribute(legIndex, convertAttrNameToKey(name));
    }


    public void clearAttributes()
    {
        bean.clearAttributes();
    }


    /**
     * The names in excludeList reach the bean as given, without convertAttrNameToKey.
     */
    public void clearAttributes(List<String> excludeList)
    {
        bean.clearAttributes(excludeList);
    }

    public void removeAttribute(String name)
    {
        bean.removeAttribute(convertAttrNameToKey(name));
    }


    public void removeAttribute(int legIndex,
                                String name)
    {
        bean.removeAttribute(legIndex, convertAttrNameToKey(name));
    }


    /**
     * Leg changes touch only the bean. Live subscriptions are not adjusted until
     * checkSubscriptions or the next subscribe.
     */
    public void insertLeg(int legIndex)
    {
        bean.insertLeg(legIndex);
    }


    public void removeLeg(int legIndex)
    {
        bean.removeLeg(legIndex);
    }


    /**
     * The names come from leg 0's attribute map only.
     */
    public Set<String> getLegAttributeNames()
    {
        return bean == null ? null : bean.getLegAttributes(0).keySet();
    }

    public Set<String> getAttributeNames()
    {
        return bean == null ? null : bean.getAttributes().keySet();
    }

    /**
     * get subscribed symbol data for a specific leg
     */
    public SymbolData getSubscribedSymbolData(int index)
    {
        // A missing leg makes get return null and the next call throw. The exception is swallowed,
        // so the result is null, as it is while unsubscribed.
        if (topSubscribers != null)
        {
            try
            {
                TopOfBookSubscriber topSubscriber = topSubscribers.get(index);
                return topSubscriber.getSymbolData();
            }
            catch (Exception e)
            {
            }
        }
        return null;
    }

    /**
     * returns the subscribed symbol data of every leg that has received it
     */
    public List<SymbolData> getSubscribedSymbolDatas()
    {
        // Legs with no subscriber or no data yet are skipped, so list positions need not match leg
        // indexes: if only leg 1 has data, it sits at position 0.
        List<SymbolData> list = new ArrayList<SymbolData>();
        if (topSubscribers == null)
        {
            return list;
        }

        for (int i = 0; i < getLegCount(); i++)
        {

            TopOfBookSubscriber top = topSubscribers.get(i);
            if (top != null)
            {
                SymbolData sd = top.getSymbolData();
                if (sd != null)
                {
                    list.add(sd);
                }
            }

        }
        return list;
    }


    public SymbolData getSyntheticSymbolData()
    {
        // Created once, on the first call after a name is set, and a later setName does not
        // recreate it. Its TSymInfo gets base 44, then the default-attribute and resetPricing
        // hooks run.
        if (syntheticSymbolData == null && getName() != null)
        {

            syntheticSymbolData = SymbolDataFactory.newInstance(getName());
            syntheticSymbolData.setSyntheticSymbol(true);
            TSymInfo tSymInfo = new TSymInfo(getName());
            tSymInfo.setBase(44);
            syntheticSymbolData.setTSymInfo(tSymInfo, false, true);
            addDefaultAttributes(syntheticSymbolData);
            resetPricing();
        }
        // The expiry flag is refreshed on every call, so callers see the latest leg state.
        if (syntheticSymbolData != null)
        {
            syntheticSymbolData.setExpired(isAnyLegExpired);
        }
        return syntheticSymbolData;
    }

    /**
     * Hook run once when the synthetic data is created; subclasses extend it to add their own
     * attributes.
     */
    protected void addDefaultAttributes(SymbolData syntheticSymbolData)
    {
        syntheticSymbolData.putAttribute(new InstTypeAD());
    }

    public SymbologyInfo getSyntheticSymbologyInfo()
    {
        return syntheticSymbologyInfo;
    }

    /**
     * Applies only for exDest OILSHARES. It walks the legs in order, and the first leg whose
     * issuer is in OIL_ISSUERS decides the answer: true when its Side attribute is SELL. With no
     * matching leg, or another exDest, the result is false.
     */
    public boolean isSellingOil()
    {
        if ("OILSHARES".equalsIgnoreCase(getExDest()))
        {
            for (int i = 0; i < getLegCount(); i++)
            {
                SymbolData sd = getSubscribedSymbolData(i);
                if (sd != null)
                {
                    // Once the leg's market data has arrived, the issuer is read from its
                    // attribute 1589.
                    SymbolAttributeData issuerAD = sd != null ? sd.getAttribute(1589) : null;
                    if (issuerAD != null && Stream.of(JPMMLSConstants.OIL_ISSUERS).anyMatch(iss -> iss.equalsIgnoreCase(issuerAD.toString())))
                    {
                        // The matching leg must carry a Side attribute. Its string form is
                        // compared exactly, so "SELL" matches but "Sell" does not.
                        return getAttribute(i, "Side").toString().equals("SELL");
                    }
                }
                else
                {
                    // subscription not yet processed; check symbol
                    String issuer = FuturesSpreadUtil.getIssuerFromContract(getSymbol(i));
                    if (Stream.of(JPMMLSConstants.OIL_ISSUERS).anyMatch(iss -> iss.equalsIgnoreCase(issuer)))
                    {
                        return getAttribute(i, "Side").toString().equals("SELL");
                    }
                }
            }
        }
        return false;
    }

    /**
     * hook for subclasses; called when the synthetic symbol data is created
     */
    public void resetPricing()
    {
    }

    /**
     * Maps table columns to bean fields, and unknown columns go to the handler. Anything
     * unresolved, including a Symbol column past the leg count, gives a single space rather than
     * null.
     */
    public Object getValueForColumn(String columnName)
    {

        if (columnName != null)
        {
            if ("Name".equals(columnName))
            {
                return bean == null ? null : bean.getName();
            }
            else if ("Broker".equals(columnName))
            {
                return bean == null ? null : bean.getDest();
            }
            else if ("Formula".equals(columnName))
            {
                return bean == null ? null : bean.getExDest();
            }
            else if ("Strategy".equals(columnName))
            {
                // Strategy reads the bean directly, so it needs one. Dest "ALGO-PAIRS" with exDest
                // "X" gives "X - ALGO", while a dest of exactly "-PAIRS" is kept whole.
                String dest = bean.getDest();
                String remove = "-PAIRS"; // hack to remove -PAIRS postfix
                if (dest.endsWith(remove) && dest.length() > remove.length())
                {
                    dest = dest.substring(0, dest.length() - remove.length());
                }
                return bean.getExDest() + " - " + dest;
            }
            else if ("Symbols".equals(columnName))
            {
                // Leg symbols are joined with '-', and a null symbol adds nothing, so legs "AB",
                // null, "CD" give "AB--CD".
                StringBuilder legSymbols = new StringBuilder();
                for (int i = 0; i < bean.getLegCount(); i++)
                {
                    if (i > 0)
                    {
                        legSymbols.append("-");
                    }
                    String legSymbol = bean.getSymbol(i);
                    if (legSymbol == null)
                    {
                        legSymbol = "";
                    }
                    legSymbols.append(legSymbol);
                }
                // A joined result of one character or less is returned as an empty string.
                if (legSymbols.length() > 1)
                {
                    return legSymbols.toString();
                }
                return "";
            }
            else if (columnName.startsWith("Symbol"))
            {
                // Column "Symbol2" maps to leg index 1; only names up to the current leg count are
                // checked.
                for (int i = 0; i < bean.getLegCount(); i++)
                {

                    if ((columnName.equals("Symbol" + (i + 1))))
                    {
                        return bean.getSymbol(i);
                    }
                }
            }

            else if (handler != null)
            {
                // A null from the handler falls through to the single-space default.
                Object value = handler.getValueForColumn(this, columnName);
                if (value != null)
                {
                    return value;
                }
            }

        }

        return " ";
    }

    /**
     * A null column or value is ignored. Values are written straight to the bean, so unlike
     * setName this does not rebuild symbology info.
     */
    public void setValueForColumn(Object value,
                                  String columnName)
            throws
            IllegalArgumentException
    {
        if (columnName == null || value == null)
        {
            return;
        }
        if ("Name".equals(columnName))
        {
            // Names always get a leading '#', so "SPRD" is stored as "#SPRD".
            String name = value.toString();
            if (!name.startsWith("#"))
            {
                name = "#" + name;
            }
            bean.setName(name);
        }
        else if ("Broker".equals(columnName))
        {
            bean.setDest(value.toString());
        }
        else if ("Formula".equals(columnName))
        {
            bean.setExDest(value.toString());
        }
        else if (columnName.startsWith("Symbol"))
        {
            // Accepts Symbol1 to Symbol99 and stores the value upper-cased at index i - 1:
            // "Symbol3" with "ab" sets leg 2 to "AB". A higher number matches nothing and is
            // ignored.
            for (int i = 1; i < 100; i++)
            {
                if ((columnName.equals("Symbol" + i)))
                {
                    bean.setSymbol(i - 1, value.toString().toUpperCase());
                    return;
                }
            }
        }
        else if (handler != null)
        {
            // The handler validates or converts the value, which is then stored under the column
            // name as given, without convertAttrNameToKey.
            Object v = handler.validateValueForColumn(this, value, columnName);
            bean.putAttribute(columnName, v);
        }
    }


    /**
     * Serialises only the bean with java.beans.XMLEncoder. Problems the encoder reports go into
     * errors, while an exception thrown here makes the result null.
     */
    public String toXML(List<String> errors)
    {
        String xmlString = null;
        try (ByteArrayOutputStream out = new ByteArrayOutputStream())
        {

            XMLEncoder enc = new XMLEncoder(out);
            enc.setExceptionListener(new XMLExceptionListener(errors));
            enc.writeObject(bean);
            // close must come before reading the stream, since it writes the closing elements and
            // flushes the encoder output.
            enc.close();
            xmlString = out.toString();

        }
        catch (Exception e)
        {
            StringOut.println("Error writing  multi-leg entity as xml, e: ", e);
        }
        return xmlString;
    }

    /**
     * Returns null whenever decoding fails or errors is non-empty afterwards, so callers must pass
     * an empty list. Otherwise the new entity wraps the decoded bean and has no subscriptions or
     * listeners yet.
     */
    static MultiLegEntity fromXML(String xmlString,
                                  List<String> errors)
    {

        MultiLegEntityBean bean = null;

        try (SafeXMLDecoder dec = new SafeXMLDecoder(xmlString.getBytes(),
                                                     new XMLExceptionListener(errors),
                                                     MultiLegEntityBean.class,
                                                     Collections.emptySet()); )
        {

            bean = (MultiLegEntityBean) dec.readObject();
        }
        catch (Exception e)
        {
            errors.add("Error reading multi-leg entity from xml: " + e);
        }
        // Errors can arrive through the listener without an exception, so both the bean and the
        // list are checked.
        if (bean == null || !errors.isEmpty())
        {
            if (errors.isEmpty())
            {
                errors.add("Error reading multi-leg entity from xml");
            }

            for (String err : errors)
            {
                StringOut.println("MultiLegEntity.fromXML: " + err);
            }
            StringOut.println(xmlString);
            return null;
        }
        return new MultiLegEntity(bean);
    }


    /**
     * Full teardown: unlike unsubscribe, it also drops listeners, the handler, the synthetic data
     * and the bean. Only the uuid survives, in lastUuid, so getUuid still answers while the
     * setters throw.
     */
    public void cleanup()
    {
        if (topSubscribers != null)
        {
            for (TopOfBookSubscriber top : topSubscribers.values())
            {
                top.unsubscribe();
            }
            topSubscribers.clear();
            topSubscribers = null;
        }

        if (dobSubscribers != null)
        {
            for (DOBSubscriber dob : dobSubscribers.values())
            {
                dob.unsubscribe();
            }
            Log.mkt(this, getName() + "dob subcribers cleared.");
            dobSubscribers.clear();
            dobSubscribers = null;
        }

        if (listeners != null)
        {
            listeners.clear();
            listeners = null;
        }

        if (handler != null)
        {
            handler.cleanup();
            handler = null;
        }

        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }

        syntheticSymbolData = null;
        syntheticSymbologyInfo = null;
        if (bean != null)
        {
            lastUuid = bean.getUuid();
        }
        bean = null;

    }

    /**
     * replace the fields of this instance with those of another instance
     * and renew the leg subscriptions; listeners are not transferred
     */


    public void replaceFields(MultiLegEntity other)
    {
        // syntheticSymbolData must exist whenever the name or exDest differs, since both branches
        // write into it. The handler is adopted from other unless the two are equal.
        Log.mkt(this, "replacing fields");
        if (handler == null || !handler.equals(other.handler))
        {
            handler = other.handler;

        }
        // Name changed: the existing synthetic data object is kept but gets new symbology and a
        // base-44 TSymInfo under the new name.
        if (getName() != null && !getName().equals(other.getName()))
        {
            syntheticSymbologyInfo = new SymbologyInfo(other.getName());
            syntheticSymbolData.setSymbologyInfo(syntheticSymbologyInfo);
            TSymInfo tSymInfo = new TSymInfo(other.getName());
            tSymInfo.setBase(44);
            syntheticSymbolData.setTSymInfo(tSymInfo, true, true);
        }
        // exDest changed: attributes 35 and 34 are zeroed and published first, so listeners
        // receive the zeroed values before the identity is rebuilt.
        if (getExDest() != null && !getExDest().equals(other.getExDest()))
        {
            PriceAD priceAD = (PriceAD) syntheticSymbolData.getAttribute(35);
            if (priceAD != null)
            {
                priceAD.setValue(0L);
            }
            priceAD = (PriceAD) syntheticSymbolData.getAttribute(34);
            if (priceAD != null)
            {
                priceAD.setValue(0L);
                priceAD.setLastUpdateLocalTime(System.currentTimeMillis());
            }
            publish();
            syntheticSymbologyInfo = new SymbologyInfo(other.getName());
            syntheticSymbolData.setSymbologyInfo(syntheticSymbologyInfo);
            TSymInfo tSymInfo = new TSymInfo(other.getName());
            tSymInfo.setBase(44);
            syntheticSymbolData.setTSymInfo(tSymInfo, true, true);
        }

        // Adopting the bean and then renewing every leg subscription puts the new leg symbols into
        // effect; listeners stay attached.
        setBean(other.bean);
        checkSubscriptions();

    }

    /**
     * Uses the master user's saved default symbology as the id type.
     */
    private void refreshSymbologyInfo()
    {
        syntheticSymbologyInfo = new SymbologyInfo(getName());
        syntheticSymbologyInfo.setIdType(UserData.getMasterUser().getSavedDefaultSymbology());
    }


    public synchronized int getListenerCount()
    {
        return listeners == null ? 0 : listeners.size();
    }


    /**
     * Only the first listener triggers subscription to the legs. A later listener forces a
     * recalculation and, if the data is already complete or in error, gets a type-1 event of its
     * own instead of waiting for the next change.
     */
    public synchronized void addListener(NSymbolChangedListener listener)
    {
        StringOut.println("MultiLegEntity - adding symbol listener: " + listener.getClass().getSimpleName() + " for symbol " + getName());
        if (listeners == null)
        {
            listeners = new CopyOnWriteArrayList<NSymbolChangedListener>();
        }

        boolean doSubscribe = listeners.size() == 0;
        listeners.add(listener);
        if (doSubscribe)
        {
            subscribe(); // first listener: subscribe to the legs
        }
        else
        {
            calculateSyntheticSymbolDataAttributes();  // force refresh
            if (syntheticSymbolData != null &&
                    (syntheticSymbolData.isRequestComplete() || syntheticSymbolData.getErrorCode() != 0))
            {
                NSymbolChangedEvent syntheticEvent = new NSymbolChangedEvent(0, 1, syntheticSymbolData);
                pool.submit(new NSymbolChangedListenerCallable(listener, syntheticSymbologyInfo, syntheticEvent));  // notify only the added listener
            }
        }
    }


    /**
     * Returns the count left after removal. Removing the last listener unsubscribes every leg and
     * sets listeners to null, so publish is a no-op until addListener runs again.
     */
    public synchronized int removeListener(NSymbolChangedListener listener)
    {
        StringOut.println("MultiLegEntity - removing symbol listener: " + listener.getClass().getSimpleName() + " for symbol " + getName());
        int listenerCount = 0;
        if (listeners != null)
        {
            listeners.remove(listener);
            listenerCount = listeners.size();
            if (listeners.size() == 0)
            {
                completeSymbolCount = 0;
                unsubscribe();
                listeners = null;
            }
        }

        Log.mkt(this, (listeners == null ? 0 : listeners.size()) + " listeners remaining");
        return listenerCount;
    }

    /**
     * Skipped while pauseCalc is set. It makes sure the synthetic data exists and calls
     * associateHandler(false) when no handler is set, giving up if there is still none. The
     * handler's boolean result decides whether publish runs.
     */
    private void calculateSyntheticSymbolDataAttributes()
    {
        if (pauseCalc)
        {
            return;
        }
        getSyntheticSymbolData();

        if (handler == null)
        {
            associateHandler(false);

            if (handler == null)
            {
                return;
            }
        }

        if (timeStats == null)
        {
            timeStats = new TimeStats(getName());
        }

        timeStats.start();

        boolean isChanged = handler.calculateSyntheticSymbolDataAttributes(this);
        if (trace)
        {
            System.out.println(debugText);
        }
        if (isChanged)
        {
            publish();
        }

        timeStats.stop();

    }

    /**
     * Publishes with the default event type 26.
     */
    public void publish()
    {
        publish(26);
    }

    /**
     * No-op without listeners. Each listener gets the same event object on its own pool task. The
     * event holds the current synthetic data reference, which is still null if that data was never
     * created.
     */
    public void publish(int eventType)
    {
        if (listeners == null)
        {
            return;
        }
        NSymbolChangedEvent syntheticEvent = new NSymbolChangedEvent(0, eventType, syntheticSymbolData);
        if (syntheticSymbologyInfo == null)
        {
            refreshSymbologyInfo();
        }

        for (NSymbolChangedListener nsl : listeners)
        {
            try
            {
                pool.submit(new NSymbolChangedListenerCallable(nsl, syntheticSymbologyInfo, syntheticEvent));
            }
            catch (Exception e)
            {
                // Exceptions thrown by a listener stay inside its task's Future and never reach
                // this catch, which sees only failures to submit.
                StringOut.println("Error notifying synthetic symbol change listener of event: " + e.getMessage(), e);
            }

        }
    }

    /**
     * Lets a listener call be submitted to the pool, carrying the symbology info captured at
     * publish time rather than reading the field later.
     */
    private class NSymbolChangedListenerCallable implements Callable<String>
    {
        NSymbolChangedListener nsl;
        SymbologyInfo syntheticSymbologyInfo;
        NSymbolChangedEvent syntheticEvent;

        public NSymbolChangedListenerCallable(NSymbolChangedListener nsl,
                                              SymbologyInfo syntheticSymbologyInfo,
                                              NSymbolChangedEvent syntheticEvent)
        {
            this.nsl = nsl;
            this.syntheticSymbologyInfo = syntheticSymbologyInfo;
            this.syntheticEvent = syntheticEvent;
        }

        @Override
        public String call()
        {
            nsl.symbolChanged(syntheticSymbologyInfo, syntheticEvent);
            return null;
        }
    }

    @Override
    public String toString()
    {
        return getName();
    }

    /**
     * override if necessary
     */
    protected void invalidatePricing()
    {
        // Clears the handler's state, then removes the six listed attributes from the synthetic
        // data, which must exist. It publishes so listeners see the removal.
        if (handler != null)
        {
            handler.invalidatePricing();
        }
        int [] ids =
                {
                        35, 34, 112, 103, 3899, 3900
                };
        for (int id : ids)
        {
            syntheticSymbolData.removeAttribute(id);
        }
        publish();
    }

    /**
     * The entity timing comes first, then one line per leg subscriber indented two spaces and one
     * per DOB subscriber indented five, joined with CRLF.
     */
    public String getTimeStatsString()
    {
        String s = timeStats == null ? "No Subscriptions" : timeStats.toString();
        // Leg stats are listed only while subscribed; topSubscribers is null otherwise.
        if (topSubscribers != null)
        {
            for (TopOfBookSubscriber top : topSubscribers.values())
            {
                s += "\r\n" + "  " + top.tStats.toString();
            }
        }
        if (dobSubscribers != null)
        {
            for (DOBSubscriber dob : dobSubscribers.values())
            {
                s += "\r\n" + "     " + dob.getTimeStats().toString();
            }
        }
        return s;
    }

    /**
     * Uses the same sources as getTimeStatsString but returns objects; a leg with no tick yet
     * contributes its tStats as null.
     */
    public List<TimeStats> getTimeStats()
    {
        List<TimeStats> list = new ArrayList<>();

        if (timeStats != null)
        {
            list.add(timeStats);
        }
        if (topSubscribers != null)
        {
            for (TopOfBookSubscriber top : topSubscribers.values())
            {
                list.add(top.tStats);
            }
        }
        if (dobSubscribers != null)
        {
            for (DOBSubscriber dob : dobSubscribers.values())
            {
                list.add(dob.getTimeStats());
            }
        }
        return list;
    }

	/*============================== DOB ==============================*/

    public DOBSubscriber getDOBSubscriber(int legIndex)
    {
        // Null when no DOB map exists. A missing leg entry is logged with its subscribe string and
        // returned as null.
        if (dobSubscribers != null)
        {
            DOBSubscriber dobSubscriber = dobSubscribers.get(legIndex);
            if (dobSubscriber == null)
            {
                Log.mkt(this, "DOB subscription not found, re-subscribe?  (%d: %s)", legIndex, getSymbolSubscribeString(legIndex));
            }
            return dobSubscriber;
        }
        return null;
    }

    /*===================== subscribing ===============================*/

    void subscribe()
    {
        // The timer starts before the legs are subscribed, unless prices are calculated on every
        // tick.
        StringOut.println("MultiLegEntity - subscribing to synthetic symbol: " + getName());
        if (calculationsPerSecond != CALCULATE_PRICE_ON_EVERY_TICK)
        {
            resetTimer();
        }
        // Legs are subscribed in index order, one TopOfBookSubscriber each.
        for (int i = 0; i < bean.getLegCount(); i++)
        {
            subscribe(i);
        }
    }

    void unsubscribe()
    {
        // Stops the timer first so no further timer calculations start. It then drops every
        // top-of-book and DOB subscription and resets the completion count.
        StringOut.println("MultiLegEntity - unsubscribing from synthetic symbol: " + getName());
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        if (topSubscribers != null)
        {
            for (TopOfBookSubscriber top : topSubscribers.values())
            {
                top.unsubscribe();
            }
            topSubscribers.clear();
            topSubscribers = null;
        }
        if (dobSubscribers != null)
        {
            for (DOBSubscriber sub : dobSubscribers.values())
            {
                sub.unsubscribe();
            }
            dobSubscribers.clear();
            dobSubscribers = null;
        }

        completeSymbolCount = 0;
    }


    /**
     * Replaces any subscriber already stored for the leg. A DOB subscriber is added only if
     * setRequiresDepthOfBook flagged the leg beforehand.
     */
    protected void subscribe(int legIndex)
    {
        final String subscribeString = getSymbolSubscribeString(legIndex);
        if (topSubscribers == null)
        {
            topSubscribers = new HashMap<Integer, TopOfBookSubscriber>();
        }
        StringOut.println("MultiLegEntity subscribing to leg symbol: " + subscribeString);
        topSubscribers.put(legIndex, new TopOfBookSubscriber(subscribeString));

        if (requiresDepthOfBookMap.get(legIndex) != null)
        {
            subscribeDepthOfBook(legIndex);
        }
    }


    /* drops and renews all leg subscriptions */

    public void checkSubscriptions()
    {
        // Unsubscribes and resubscribes every leg, picking up changed leg symbols and subscribe
        // strings; it runs whether or not listeners are attached.
        unsubscribe();
        subscribe();
    }

    /**
     * Per-leg listener that subscribes itself in its constructor and keeps the latest leg data for
     * the entity's calculations.
     */
    private class TopOfBookSubscriber implements NSymbolChangedListener
    {
        int legIndex;
        String subscribeString;
        String serverString;
        TimeStats tStats;
        /**
         * Pairs notifySymbolSubscribed with notifySymbolUnsubscribed, so each runs at most once
         * for this subscriber.
         */
        AtomicBoolean symbolSubscribedCalled = new AtomicBoolean(false);

        /**
         * Latest leg data; getAndSet(null) in unsubscribe means only one call removes the
         * portfolio listener.
         */
        private final AtomicReference<SymbolData> sd = new AtomicReference<>();

        public TopOfBookSubscriber(String symbolSubscribeString)
        {
            this.subscribeString = symbolSubscribeString;
            SymbologyInfo subscribedSymbologyInfo = new SymbologyInfo(symbolSubscribeString);
            Log.mkt(this, "subscribing to: " + symbolSubscribeString + " >" + subscribedSymbologyInfo.getSubscribedString());

            // Registers with the master user's portfolio for field 3936, so the subscription is
            // live as soon as the object is built.
            Collection<FieldID> fids = new ArrayList<>();
            fids.add(FieldIDList.get(3936));
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(subscribedSymbologyInfo, fids, this);

        }

        @Override
        public int getChangeTypeMask()
        {
            // The mask depends on the enclosing entity: MonitoredPair entities add 2 to the base
            // 25, giving 27.
            int mask = 25;
            if (MultiLegEntity.this instanceof MonitoredPair)
            {
                mask = mask + 2;
            }
            return mask;
        }


        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, final NSymbolChangedEvent event)
        {


            // Events without data are ignored and do not set the dirty flag.
            SymbolData sd = event.getSymbolData();
            if (sd == null)
            {
                return;
            }
            this.sd.set(sd);
            serverString = sd.getTSymInfo().getMatchingString();

            // Type-1 events count toward completion. With three legs, the synthetic data is marked
            // complete and published as type 1 when the third one arrives.
            if (event.getType() == 1)
            {
                notifySymbolSubscribed(sd);
                completeSymbolCount++;
                Log.mkt(this, "Symbol completed: " + serverString);
                getSyntheticSymbolData();  // ensure we have this instantiated before calculations

                if (completeSymbolCount == getLegCount())
                {
                    Log.mkt(this, "Publishing synthetic symbol completed: %s", syntheticSymbolData);
                    if (syntheticSymbolData != null)
                    {
                        syntheticSymbolData.setRequestComplete(true);

                    }
                    publish(1);
                }

                if (sd.isFutureSpread())
                {
                    Log.mkt(this, "Creating builder for exchange-listed spread: %s", sd.getSubscribedSymbolString());
                }
            }
            // Expiry is sticky: once set, it stays until a leg unsubscribes.
            if (sd.isExpired())
            {
                isAnyLegExpired = true;
            }

            if (tStats == null)
            {
                tStats = new TimeStats(serverString);
            }
            tStats.start();

            // With no listeners nothing is calculated here; in timer mode only the dirty flag is
            // set below.
            if (listeners != null)
            {
                if (calculationsPerSecond == CALCULATE_PRICE_ON_EVERY_TICK)
                {
                    calculateSyntheticSymbolDataAttributes(); // recalculate price with each leg update
                }
            }
            tStats.stop();
            // Set on every handled tick; the timer task, when running, consumes it.
            isMktDataDirty.set(true);
        }

        /**
         * Also cancels the entity's shared timer and lowers the completion count by one. Only the
         * first call that still holds data releases the yield provider, removes the portfolio
         * listener and clears the expiry flag.
         */
        void unsubscribe()
        {
            if (timer != null)
            {
                timer.cancel();
                timer = null;
            }
            if (MultiLegEntity.this.completeSymbolCount > 0)
            {
                MultiLegEntity.this.completeSymbolCount--;
            }
            SymbolData sd = this.sd.getAndSet(null);
            if (sd != null)
            {
                notifySymbolUnsubscribed(sd);
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
                isAnyLegExpired = false;
            }

        }

        /**
         * Looked up by the entity's dest name.
         */
        private MLSYieldProvider getYieldProvider() {
            String destName = getDest() ;
            return MLSYieldCollection.getSingleton().findYieldProviderByDestName(destName);
        }

        /**
         * Applies to MultiLegSpread entities whose leg the provider treats as a yield symbol. Only
         * the yield attributes still missing are added, so existing values are kept, and then the
         * leg is registered with the provider.
         */
        protected void notifySymbolSubscribed(SymbolData sd) {
            if ( symbolSubscribedCalled.compareAndSet(false, true) ) {
                if ( MultiLegEntity.this instanceof MultiLegSpread ) {
                    MLSYieldProvider provider = getYieldProvider();
                    if ( provider != null && provider.isYieldSymbol(sd) ) {
                        if ( sd.getAttribute(4161) == null ) {
                            sd.putAttribute(new MLSYieldCTDBondAD());
                        }
                        if ( sd.getAttribute(provider.getYieldBidAttrID()) == null ) {
                            sd.putAttribute(new MLSYieldAD(provider.getYieldBidAttrID()));
                        }
                        if ( sd.getAttribute(provider.getYieldAskAttrID()) == null ) {
                            sd.putAttribute(new MLSYieldAD(provider.getYieldAskAttrID()));
                        }
                        provider.subscribeConsumer("TopOfBookSubscriber", sd);
                    }
                }
            }
        }

        /**
         * Releases the provider registration only if the subscribe side ran, using the same
         * consumer name.
         */
        protected void notifySymbolUnsubscribed(SymbolData sd) {
            if ( symbolSubscribedCalled.compareAndSet(true, false) ) {
                if ( MultiLegEntity.this instanceof MultiLegSpread ) {
                    MLSYieldProvider provider = getYieldProvider();
                    if ( provider != null && provider.isYieldSymbol(sd) ) {
                        provider.unsubscribeConsumer("TopOfBookSubscriber", sd);
                    }
                }
            }
        }

        @Override
        public String toString()
        {
            return "leg: " + legIndex + ", subscribe: " + subscribeString + " server: " + serverString;
        }

        SymbolData getSymbolData()
        {
            return sd.get();
        }
    }

        /* DOB */

    /**
     * @param legIndex             corresponds to MLS leg index
     * @param requiresDepthOfBook if true, a DOBSubscriber will be created to
     *                             interface with the depth of book
     */
    public void setRequiresDepthOfBook(int legIndex,
                                       boolean requiresDepthOfBook)
    {
        // Only records the flag. The flagged leg gets its DOB subscriber at the next
        // subscribe(legIndex), and removing the flag does not drop a live subscriber.
        if (requiresDepthOfBook)
        {
            Log.mkt(this, getName() + ", depth-of-book required for leg: " + legIndex);
            requiresDepthOfBookMap.put(legIndex, Boolean.TRUE);
        }
        else
        {
            Log.mkt(this, getName() + ", depth-of-book removed for leg: " + legIndex);
            requiresDepthOfBookMap.remove(legIndex);
        }
    }

    /**
     * Synchronized on the entity, as the listener methods are. It replaces any subscriber for the
     * leg and hands the new one the dirty flag that the timer task reads.
     */
    public synchronized void subscribeDepthOfBook(int legIndex)
    {

        if (dobSubscribers == null)
        {
            Log.mkt(this, getName() + " new dob subcriber map.");
            dobSubscribers = new HashMap<Integer, DOBSubscriber>();
        }


        Log.mkt(this, getName() + ", DOB subscription added for leg: " + legIndex + ", " + getSymbolSubscribeString(legIndex));
        dobSubscribers.put(legIndex, new DOBSubscriber(isMktDataDirty, getSymbolSubscribeString(legIndex)));
    }

    /**
     * Drops only the DOB subscriptions; top-of-book legs and the timer keep running.
     */
    public void unsubscribeAllDOB()
    {
        Log.mkt(this, getName() + " un-subscribing all DOB");
        if (dobSubscribers != null)
        {
            for (DOBSubscriber dob : dobSubscribers.values())
            {
                dob.unsubscribe();
            }
            dobSubscribers.clear();
            dobSubscribers = null;
        }
    }

    public boolean isSuppressDepthOfBook()
    {
        return suppressDepthOfBook;
    }

    public void setSuppressDepthOfBook(boolean suppressDepthOfBook)
    {
        this.suppressDepthOfBook = suppressDepthOfBook;
    }

    public float getCalculationsPerSecond()
    {
        return calculationsPerSecond;
    }

    /**
     * Flagged legs are listed inline after the prefix, then one CRLF-terminated line for each live
     * subscriber using its toString.
     */
    protected String getDOBSubscriberDump()
    {
        StringBuilder sb = new StringBuilder("DOB Required for legs ");

        for (Integer k : requiresDepthOfBookMap.keySet())
        {
            sb.append(": leg " + k + ": " + requiresDepthOfBookMap.get(k));
        }
        sb.append("\r\nSubscriptions: ");
        if (dobSubscribers != null)
        {
            for (Integer k : dobSubscribers.keySet())
            {
                sb.append("    leg " + k + ": " + dobSubscribers.get(k) + "\r\n");
            }
        }
        return sb.toString();
    }


    /**
     * Rates below -1 clamp to -1, the every-tick sentinel, so -5 becomes -1. A rate of zero starts
     * no timer and does not enable per-tick calculation either. The timer restarts at once, even
     * while unsubscribed.
     */
    public void setCalculationsPerSecond(float calculationsPerSecond)
    {
        if (this.calculationsPerSecond != calculationsPerSecond)
        {
            this.calculationsPerSecond = Math.max(-1, calculationsPerSecond);
            resetTimer();
        }
    }

    /**
     * Always cancels the old timer, and a new one starts only for a positive rate. The period is
     * 1000 / rate ms truncated, so 3 per second gives 333 ms. MonitoredPair entities use the
     * system-property override instead when it is set.
     */
    private void resetTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        if (calculationsPerSecond > 0)
        {
            timer = new Timer(getName() + "-calc-timer");
            long delay = (long) (1000f / calculationsPerSecond);
            if(pairsCalculationDelayMsecOverride != null && this instanceof MonitoredPair)
            {
                delay = pairsCalculationDelayMsecOverride;
            }
            else
            {
                Log.put(this, 11L, "Starting timer " + calculationsPerSecond + " calculations per second");
            }
            if(this instanceof MonitoredPair)
            {
                StringOut.println("Pairs quote calculation interval set to " + delay);
            }
            timer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // getAndSet clears the flag before calculating, so ticks arriving during
                        // the calculation set it again and trigger the next run.
                        boolean isDirty = isMktDataDirty.getAndSet(false);
                        if (isDirty)
                        {
                            calculateSyntheticSymbolDataAttributes();
                        }
                    }
                    catch (Exception e)
                    {
                        // Caught so that one failed calculation does not end the java.util.Timer
                        // thread and stop later runs.
                        Log.err(getName(), "Unable to calculate multi-leg prices", e);
                    }
                }
            }, delay, delay);
        }
    }


    public ActionListener getDebugListener()
    {
        return debugListener;
    }
    /**
     * Saves the current log level and, if Log.isSet(5L) is false, raises it by 2^5 = 32. It also
     * turns on tracing of debugText.
     */
    public void setDebugListener(ActionListener debugListener)
    {
        prevLogLevel = Log.getLevel();
        if ( ! Log.isSet(5L)) {
            Log.set(Log.getLevel()+(long)Math.pow(2, 5));
        }
        this.debugListener = debugListener;
        trace = true;
    }


    public void removeDebugListener()
    {
        // Restores the level only when setDebugListener saved one; tracing and any pause are
        // cleared either way.
        if (prevLogLevel > -1) {
            Log.set(prevLogLevel);

        }
        debugListener = null;
        trace = false;
        pauseCalc = false;
    }


    /**
     * Sends one action event with command "debug text" whose source is getObject() of an
     * InvokeLater built with this entity. Nothing happens without a listener.
     */
    public void publishDebugText()
    {
        if (debugListener != null)
        {
            new InvokeLater(this)
            {
                @Override
                public void run()
                {
                    debugListener.actionPerformed(new ActionEvent(getObject(), 0, "debug text"));
                }
            }.invoke();
        }
    }

    /**
     * Standalone listener that renders attributes of a synthetic symbol as an HTML table in a
     * JLabel.
     */
    public static class DebugSymbolChangeListener implements NSymbolChangedListener
    {

        JLabel txtField = new JLabel();
        String prefix;
        String suffix = "</body></html>";

        public DebugSymbolChangeListener(OEMessage message)
        {
            // Fields 844, 1348, 684 and 360 are read from the message, and 360 must parse as a
            // double. Side "1" shows as Bought and any other value as Sold.
            String side = message.getString(844);
            Double spreadPrice = Double.parseDouble(message.getString(360));
            side = (side.compareTo("1") == 0 ? "Bought" : "Sold");

            prefix = String.format("<html><body>MLS Ticks Away Debug<br />\r\n" +
                    "<table><tr><td>Spread:<td> <b>%s</b> <td>Parent ID<td> <b>%s</b> <td>\r\n" +
                    "<tr><td>Side<td><b>%s<td>Price<td><b>%.8f\r\n", message.getString(1348), message.getString(684), side, spreadPrice);
            txtField.setPreferredSize(new Dimension(400, 300));
        }

        @Override
        public int getChangeTypeMask()
        {
            // Mask 0, unlike the leg subscribers' 25 or 27.
            return 0;
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
        {
            // Attributes 35 and 34 must be present as PriceAD on every event, since both are
            // formatted unconditionally.
            PriceAD bid = (PriceAD) event.getSymbolData().getAttribute(35);
            PriceAD ask = (PriceAD) event.getSymbolData().getAttribute(34);

            String msg = prefix + "<tr><td>Bid: <td>" +
                    bid.getFormattedString() +
                    "<td>Ask: <td>" +
                    ask.getFormattedString() +
                    "\r\n";

            DoubleAD ticksAway = null;

            msg += "<tr><th> Leg <th>Ticks Away<th>Amount Away\r\n";

            // Rows continue while attribute 3940 + legIdx exists. With 3940 and 3941 present, legs
            // 1 and 2 are listed and the loop stops at 3942. Each row also needs attribute 4040 +
            // legIdx.
            for (int legIdx = 0; (ticksAway = (DoubleAD) event.getSymbolData().getAttribute(3940 + legIdx)) != null; ++legIdx)
            {
                DoubleAD amountAway = (DoubleAD) event.getSymbolData().getAttribute(4040 + legIdx);
                msg += String.format("<tr><td>%d<td>%d<td>%.8f\r\n", legIdx + 1, (int) ticksAway.getDoubleValue(), amountAway.getDoubleValue());
            }

            msg += "</table>";

            msg += suffix;

            Log.calc(this, msg);


            // The label must already have a parent container, since revalidate is called on that
            // parent.
            new InvokeLater(msg)
            {
                @Override
                public void run()
                {

                    txtField.setText(getObject().toString());
                    txtField.getParent().revalidate();
                }
            }.invoke();

        }

        public JLabel getDisplayComponent()
        {
            return txtField;
        }
    }

    /**
     * Unparseable text is logged and gives null, so "1.5" gives 1.500000000000000 and "abc" gives
     * null.
     */
    public static BigDecimal getBigDecimal(String value) {
        try {
            return new BigDecimal(value).setScale(DEFAULT_SCALE, DEFAULT_ROUNDING_MODE);
        } catch (Exception e) {
            Log.err("MultiLegEntity.getBigDecimal", "Cannot convert '%s' to number", value);
            return null;
        }
    }

    /**
     * Goes through String.valueOf, so the short decimal form of the double is used rather than its
     * exact binary value: 0.1 gives 0.100000000000000. Zero returns a scale-0 value instead, and
     * NaN or infinity give null.
     */
    public static BigDecimal getBigDecimal(double d)
    {
        return d == 0 ? new BigDecimal(0.0) : getBigDecimal(String.valueOf(d));
    }

    /**
     * Reads the double value of the three numeric attribute types, checked in order. A null sd
     * gives null without logging, while a missing or other-typed attribute is logged and gives
     * null.
     */
    public static BigDecimal getBigDecimal(SymbolData sd, int attributeID)
    {
        if (sd == null)
        {
            return null;

        }

        SymbolAttributeData att = sd.getAttribute(attributeID);
        if (att instanceof PriceAD)
        {
            return getBigDecimal(((PriceAD)att).getDoubleValue());
        }
        if (att instanceof TickIncrementAD)
        {
            return getBigDecimal(((TickIncrementAD)att).getDoubleValue());
        }
        if (att instanceof DoubleAD)
        {
            return getBigDecimal(((DoubleAD)att).getDoubleValue());
        }


        Log.err("MultiLegEntity.getBigDecimal", "Unable to get double value for ID: " + attributeID);
        return null;


    }

    /**
     * NaN or infinity produce non-numeric text and so fall back to 1.
     */
    public static BigDecimal getFxRateBigDecimal(double d)
    {
        return getFxRateBigDecimal(String.valueOf(d));
    }

    /**
     * Unparseable text gives BigDecimal.ONE, not null as getBigDecimal returns.
     */
    public static BigDecimal getFxRateBigDecimal(final String s)
    {
        try
        {
            return new BigDecimal(s).setScale(DEFAULT_FX_RATE_SCALE, DEFAULT_ROUNDING_MODE);
        }
        catch (NumberFormatException e)
        {
            return BigDecimal.ONE;
        }
    }

    /**
     * The attribute must be a PriceAD when present; an absent attribute gives null.
     */
    public static BigDecimal getFxRateBigDecimal(SymbolData sd, int attributeID)
    {
        PriceAD price = (PriceAD) sd.getAttribute(attributeID);

        if (price == null)
        {
            return null;
        }
        return getFxRateBigDecimal(price.getDoubleValue());
    }

    /**
     * Reads the decimal places from the string form. In scientific form, idx + 2 skips the E and
     * its sign and the digits after it are used, so "1E-7" gives 7.
     */
    public static int getDecimalsForTickIncrement(BigDecimal increment)
    {
        String tickString = String.valueOf(increment);
        int decimals = 0;
        int idx = tickString.indexOf('E');
        if (idx > -1)
        {
            decimals = Integer.valueOf(tickString.substring(idx + 2));
        }
        else
        {
            // skip trailing zeros
            for (decimals = tickString.length() - 1; decimals > 0 && tickString.charAt(decimals) == '0'; decimals--)
            {
            }
            // Otherwise the result is the index of the last non-zero character, less one for the
            // leading "0.". So "0.0025" gives 4 and "0.250" gives 2. A value without a point gives 0.
            decimals = tickString.indexOf('.') < 0 ? 0 : decimals - 1;
        }
        return decimals;
    }


    /**
     * Updated whenever a bean or uuid is set, and kept after cleanup drops the bean.
     */
    private String lastUuid;

    /**
     * Identity here. Every name-based attribute accessor routes through it, so overriding it
     * remaps all of them at once.
     */
    protected String convertAttrNameToKey(String attrName)
    {
        return attrName;
    }
}// end of class MultiLegEntity

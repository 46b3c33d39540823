/*
 * Holds one order-book depth entry whose size is kept as a BigDecimal, so that splitting and price
 * arithmetic do not lose fractional parts. Entries are made through the nested Builder, either
 * field by field or by copying another MontageEntry, and the static factories use it to convert,
 * merge, average and subtract entries. The fractional size and the remainder flag are mutable, and
 * split changes them in place, while symbol, id, side and the other identity fields are fixed at
 * build time. The price is a BigDecimal that convertPriceToYield can replace with a yield scaled
 * by a coefficient. Many MontageEntry display hooks are fixed constants or no-ops.
 */
package com.rentazo.fa.data.dob.mls;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.MontageEntryOptions;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.mlsyield.MLSYieldProvider;
import com.rentazo.fa.data.mm.MMCalendarSpreadPrice;
import com.rentazo.fa.data.mm.MMEntry;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * An MMEntry for the Dob that can be split and have additive price calculations made on it, keeping its size as a
 * fractional value.
 */
public class MLSDobEntry extends MMEntry {

   private final String symbol;
   private final String id;
   private final Object aggrNum;
   private BigDecimal bigDecimalPrice;
   private BigDecimal fractionalSize;
   private final boolean isSell;
   /**
    * Set by split when the size left over is positive but below the caller's ratio;
    * Builder(MontageEntry) carries it over from a source MLSDobEntry.
    */
   private boolean isRemainder; // is this entry the remainder from a split?
   final boolean isRemovalRequest;
   final int subTypeMask;
   final long minExec;
   final int time;
   final boolean pegType;
   final int numOrders;

   /**
    * Fills absent Optionals with defaults: an empty symbol and id, a fresh Object as the aggregate
    * number (so two defaulted entries never share one), and time 8. The price is taken as given,
    * so it stays null if the builder never received one.
    */
   public MLSDobEntry(Builder builder) {
      this.symbol = builder.symbol.or("");
      this.isRemovalRequest = builder.isRemovalRequest;
      this.id = builder.id.or("");
      this.subTypeMask = builder.subTypeMask;
      this.aggrNum = builder.aggrNum.or(new Object());
      this.isSell = builder.isSell;
      this.isRemainder = builder.isRemainder;
      this.fractionalSize = builder.fractionalSize;
      this.minExec = builder.minExec;
      this.time = builder.time.or(8);
      this.pegType = builder.pegType;
      this.numOrders = builder.numOrders;

      this.bigDecimalPrice = builder.price;
      this.setServerPriceBase(builder.serverPriceBase);
      this.setDisplayPriceBase(builder.displayPriceBase);
   }

   /**
    * Sets each field by hand instead of using Builder(this), so the exact BigDecimal price is
    * kept; Builder(this) would rebuild it from the double value.
    */
   @Override
   public MontageEntry copy() {
      // numOrders is set on the builder directly, not through addNumOrders, so the copy keeps the
      // original count.
      Builder builder = new Builder().addAggregateNumber(this.aggrNum).addID(this.id).setIsRemovalRequest(this.isRemovalRequest).addMinExec(this.minExec).addPrice
         (this.bigDecimalPrice).addFractionalSize(this.getFractionalSize()).setIsRemainder(this.isRemainder()).addSubType(this.subTypeMask).addSymbol(this.symbol).addTime(this.time).setIsSell
               (this.isSell).setPegType(this.pegType).displayPriceBase(this.getDisplayPriceBase()).serverPriceBase(this.getServerPriceBase());
      builder.numOrders = this.numOrders;
      return builder.build();
   }

   public String getSymbol() {
      return symbol;
   }

   public MMEntry toMMEntry() {
      // Size comes from the superclass getSize(null), not from fractionalSize, so the result only
      // reflects a fractional size if setSize was called, as weightedAverage does.
      return new MMEntry(id, subTypeMask, aggrNum, isSell, 0, 22, 22, getSize(null), minExec, time, pegType, numOrders, 0);
   }

   /**
    * Splits this entry: the size to remove, rounded up to a whole number, is subtracted from this entry, and a new
    * entry carrying the removed size is returned.
    *
    * @param remove the size to remove from the entry
    * @param ratio a remainder smaller than this marks this entry as a remainder
    * @return a spawned MLSDobEntry object from the split process
    */
   public MLSDobEntry split(BigDecimal remove, BigDecimal ratio) {
      // Only the amount removed is rounded up before subtracting: a size of 10 minus a remove of
      // 2.3 leaves 10 - 3 = 7.
      BigDecimal remainder = getFractionalSize().subtract(remove.setScale(0, RoundingMode.CEILING));

      int delta = remainder.compareTo(BigDecimal.ZERO);
      // A remainder of exactly zero takes neither branch, so the entry is not flagged. A negative
      // remainder throws before any field has changed.
      if (delta > 0 && remainder.compareTo(ratio) < 0) {
         setIsRemainder(true);
      } else if (delta < 0) {
         throw new IllegalArgumentException(String.format("Error during split(), can't remove %s from %s", remove, getFractionalSize()));
      }

      // This entry is updated before the spawned copy is built. Because Builder(this) copies
      // isRemainder, the spawned entry also carries the flag just set. Its size is then replaced
      // with the unrounded remove, 2.3 in the example above.
      setFractionalSize(remainder);

      // Builder(MontageEntry) does not copy the symbol, so it is added back explicitly.
      return new MLSDobEntry.Builder(this).addFractionalSize(remove).addSymbol(symbol).build();
   }

   @Override
   public boolean isRemoveRequest() {
      return isRemovalRequest;
   }

   @Override
   public String getID() {
      return id;
   }

   @Override
   public String getID(MontageEntryOptions entryOptions) {
      return id;
   }

   @Override
   public boolean getIsECN() {
      // These two ids count as ECN whatever the mask holds. Any other entry counts as ECN if any
      // bit of the mask constant is set.
      if ("EDGX".equals(id) || "EDGA".equals(id)) {
         return true;
      }

      return ((this.subTypeMask & 0x3ff89b6) != 0);
   }

   @Override
   public boolean getIsMM() {
      // True when bit 0x400 is clear, or when bit 0x1000 is set, whatever bit 0x400 holds.
      return (this.subTypeMask & 0x400) == 0 ||
             (this.subTypeMask & 0x1000) != 0;
   }

   @Override
   public int getSubTypeMask() {
      return subTypeMask;
   }

   @Override
   public Object getAggrNum() {
      return aggrNum;
   }

   @Override
   public boolean getIsSell() {
      return isSell;
   }

   /**
    * Preserving as much non-integer sized data to keep from data loss via type-casting
    *
    * @param fSize a BigDecimal representing the size
    */
   public void setFractionalSize(BigDecimal fSize) {
      fractionalSize = fSize;
   }

   public BigDecimal getFractionalSize() {
      return fractionalSize;
   }

   /**
    * Flags this entry as the remainder entry from a split.
    */
   public void setIsRemainder(boolean b) {
      isRemainder = b;
   }

   public boolean isRemainder() {
      return isRemainder;
   }

   /**
    * Replaces the price in place with the yield for that price multiplied by priceCoefficient. If
    * no yield is found, even after rounding the price to the next tick, the price becomes zero.
    */
   public void convertPriceToYield(MLSYieldProvider provider, int exchangeId, double tickIncrement, BigDecimal priceCoefficient) {
      Double yieldPrice = null;

      if (provider != null) {
         // get the yield value for the current price
         yieldPrice = provider.getYieldValue(symbol, exchangeId, bigDecimalPrice.doubleValue());

         if (yieldPrice == null) {

            // no yield for this price, so round it to the next tick and try again
            int bidOrAsk = isSell ? 35 : 34;
            BigDecimal increment = MultiLegEntity.getBigDecimal(tickIncrement);
            try {
               // Any exception from the rounding or the second lookup is logged and swallowed,
               // leaving yieldPrice null and so falling back to zero.
               BigDecimal roundVWAP = MultiLegSpread.roundToNextTick(bigDecimalPrice, bidOrAsk, increment, 8, false, OEDebug.debug >= 2);

               yieldPrice = provider.getYieldValue(symbol, exchangeId, roundVWAP.doubleValue());
            } catch (Exception e) {
               Log.err(this, "exception calculating vwap yield", e);
            }
         }
      }

      if (yieldPrice == null) {
         yieldPrice = 0.0;
      }

      bigDecimalPrice = MultiLegEntity.getBigDecimal(yieldPrice.doubleValue()).multiply(priceCoefficient);
   }

   @Override
   @Deprecated
   public double getDoubleValue() {
      return bigDecimalPrice.doubleValue();
   }

   @Override
   public double getPriceDoubleValue() {
      return bigDecimalPrice.doubleValue();
   }

   @Override
   public int getCreationTime() {
      return 0;
   }

   @Override
   public int getTime() {
      return time;
   }

   public BigDecimal getBigDecimalPrice() {
      return bigDecimalPrice;
   }

   @Override
   public boolean isValid() {
      return true;
   }

   @Override
   public boolean isLessThan(MontageEntry inEntry, MontageEntryOptions entryOptions) {
      return false;
   }

   @Override
   public boolean isGreaterThan(MontageEntry inEntry, MontageEntryOptions entryOptions, boolean askSort) {
      return false;
   }

   @Override
   public void cleanup() {

   }

   @Override
   public int getStyle() {
      return 0;
   }

   @Override
   public void setSelected(boolean selected) {
   }

   @Override
   public boolean isSelected() {
      return false;
   }

   @Override
   public boolean isClippable() {
      return false;
   }

   @Override
   public boolean isCrossed() {
      return false;
   }

   @Override
   public void setCrossed(boolean crossed) {
   }

   @Override
   public boolean isIXPEntry() {
      return false;
   }

   @Override
   public int getNumOrders() {
      return numOrders;
   }

   /**
    * No-op: numOrders is final and is fixed when the entry is built.
    */
   @Override
   public void setNumOrders(int numOrders) {
   }

   @Override
   public void addCalendarSpreadPrice(MMCalendarSpreadPrice data) {
   }

   @Override
   public List<MMCalendarSpreadPrice> getCalendarSpreadPrice() {
      return null;
   }


   @Override
   public void clearCalendarSpreadPrice() {

   }

   /**
    * Compares entries by size, side and price.
    *
    * @param obj the object that is being compared with
    * @return true if the sizes, sides, and prices are exactly the same
    */
   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }

      if (!(obj instanceof MLSDobEntry)) {
         return false;
      }

      MLSDobEntry that = (MLSDobEntry) obj;

      // Size is compared through the long getSize(null), not fractionalSize. BigDecimal.equals is
      // scale-sensitive, so prices 1.0 and 1.00 make two entries unequal.
      return this.getSize(null) == that.getSize(null) &&
             this.isSell == that.isSell &&
             this.bigDecimalPrice.equals(that.bigDecimalPrice);
   }

   @Override
   public String toString() {
      // Bid carries a leading space so that it lines up with the three-letter Ask.
      return String.format("%s: %s %8.4f @ %f", symbol, isSell ? "Ask" : " Bid", getFractionalSize().doubleValue(), getPriceDoubleValue());
   }

   public static Builder buildCopy(MLSDobEntry entry) {
      return new MLSDobEntry.Builder(entry);
   }

   /**
    * Size-weighted average price over entries that share the first entry's other fields. Sizes
    * come from getSize(null). Sizes 2 and 6 at prices 10 and 14 give (20 + 84) / 8 = 13, with a
    * fractional size of 8. A total size of zero makes divide throw ArithmeticException.
    */
   public static MLSDobEntry buildAverage(Iterable<? extends MontageEntry> entries) {
      Preconditions.checkArgument(!Iterables.isEmpty(entries), "cant merge empty argument");
      Preconditions.checkArgument(checkMergeStability(entries), "entries have inconsistent subtype masks and sides");

      BigDecimal price = MultiLegEntity.getBigDecimal("0.0");
      BigDecimal size = MultiLegEntity.getBigDecimal("0.0");

      BigDecimal p;
      BigDecimal s;
      for (MontageEntry entry : entries) {
         p = MultiLegEntity.getBigDecimal(entry.getPriceDoubleValue());
         s = MultiLegEntity.getBigDecimal(entry.getSize(null));
         price = price.add(p.multiply(s));
         size = size.add(s);
      }

      price = price.divide(size, 15, MultiLegEntity.DEFAULT_ROUNDING_MODE);
      // Every field except price and size is copied from the first entry.
      return new Builder(Iterables.get(entries, 0)).addPrice(price).addFractionalSize(size).build();
   }

   /**
    * Returns the same instance, not a copy, when given an MLSDobEntry, so a later split or
    * setFractionalSize on the result also changes the caller's entry. Otherwise the symbol stays
    * empty.
    */
   public static MLSDobEntry buildFrom(MontageEntry entry) {

      return entry instanceof MLSDobEntry
             ? (MLSDobEntry) entry
             : doBuild(null, false, entry);
   }

   public static MLSDobEntry buildRemoval(String symbol, MontageEntry entry) {
      return doBuild(symbol, true, entry);
   }

   public static MLSDobEntry buildFrom(String symbol, MontageEntry entry) {
      return doBuild(symbol, false, entry);
   }

   private static MLSDobEntry doBuild(String symbol, boolean isRemoving, MontageEntry entry) {


      return new MLSDobEntry.Builder(entry)
            .addSymbol(symbol)
            .setIsRemovalRequest(isRemoving)
            .build();
   }

   /**
    * addNumOrders(0) stores 0, so the empty entry reports no orders, unlike the builder default of
    * 1.
    */
   public static MLSDobEntry buildEmpty() {
      return new Builder()
            .addMinExec(1)
            .addNumOrders(0)
            .addPrice(BigDecimal.ZERO)
            .addFractionalSize(BigDecimal.ZERO)
            .addSubType(0)
            .build();
   }

   /**
    * Consolidates depth into a single MLSDobEntry, summing the sizes and the size-weighted prices of the entries.
    *
    * @param entries the entries to merge
    * @return a MLSDobEntry object containing a consolidated size and price
    */
   public static MLSDobEntry squishEntries(Iterable<? extends MontageEntry> entries) {
      // Unlike buildAverage, the summed price*size is not divided by the total size. Each product
      // goes through new BigDecimal(double), which keeps the double's exact binary expansion. Only
      // the first entry's side and subtype mask are kept; id, time and the other fields take
      // builder defaults.
      Preconditions.checkArgument(!Iterables.isEmpty(entries), "cant merge empty argument");
      Preconditions.checkArgument(checkMergeStability(entries), "entries have inconsistent subtype masks and sides");

      boolean isSell = Iterables.get(entries, 0).getIsSell();
      int subTypeMask = Iterables.get(entries, 0).getSubTypeMask();
      BigDecimal size = new BigDecimal(0);
      BigDecimal price = MultiLegEntity.getBigDecimal("0.0");

      for (MontageEntry entry : entries) {
         size = size.add(new BigDecimal(entry.getSize(null)));
         price = price.add(new BigDecimal(entry.getPriceDoubleValue() * entry.getSize(null)));
      }

      return new Builder()
            .addFractionalSize(size)
            .addPrice(price)
            .setIsSell(isSell)
            .addSubType(subTypeMask)
            .build();
   }

   /**
    * Plain sum of the prices with no size weighting; empty input gives zero.
    */
   public static BigDecimal getCombinedPrice(Iterable<MLSDobEntry> entries) {
      BigDecimal p = MultiLegEntity.getBigDecimal("0.0");

      for (MLSDobEntry entry : entries) {
         p = p.add(entry.getBigDecimalPrice());
      }

      return p;
   }

   /**
    * Computes a VWAP over just enough of the entries, in iteration order, to fill size, scales it
    * by priceCoefficient, and sizes the result at size rounded up. With entries 3 at 10 and 5 at
    * 12 and a size of 4, the terms are 3*10 + 1*12 = 42, giving a price of 42/4 = 10.5 times the
    * coefficient and a size of 4. Empty input throws from Iterables.get.
    */
   public static MLSDobEntry weightedAverage(final Iterable<MLSDobEntry> entries, BigDecimal size, BigDecimal priceCoefficient, boolean isSell) {
      MLSDobEntry entry = null;

      StringBuilder sb = null;
      String symbol = Iterables.get(entries, 0).getSymbol();

      // A single entry's price is used as it is (times the coefficient), whatever its size
      // relative to the requested size.
      if (Iterables.size(entries) == 1) {
         BigDecimal price = MultiLegEntity.getBigDecimal(Iterables.get(entries, 0).getPriceDoubleValue());
         price = price.multiply(priceCoefficient);
         entry = new MLSDobEntry.Builder(Iterables.get(entries, 0))
               .addPrice(price)
               .addSymbol(symbol)
               .setIsSell(isSell)
               .addFractionalSize(size.setScale(0, RoundingMode.CEILING))
               .build();
      } else {
         Preconditions.checkArgument(checkMergeStability(entries), "entries have inconsistent subtype masks and sides");

         BigDecimal price = MultiLegEntity.getBigDecimal("0.0");
         BigDecimal remaining = size;

         if (Log.isSet(5L)) {
            sb = new StringBuilder("VWAP: ");
         }

         for (MLSDobEntry e : entries) {
            BigDecimal termSize = e.getFractionalSize();

            // Once remaining reaches zero, each further entry takes the else branch with a term
            // size of zero and adds nothing to the price.
            if (remaining.compareTo(e.getFractionalSize()) >= 0) {
               remaining = remaining.subtract(termSize);
            } else {
               termSize = remaining;
               remaining = BigDecimal.ZERO;
            }

            price = price.add(e.getBigDecimalPrice().multiply(termSize));

            if (Log.isSet(5L)) {
               // "VWAP: " is six characters, so the separator goes in only after the first term.
               if (sb.length() > 6) {
                  sb.append(" + ");
               }

               sb.append(String.format("%.4f*%.6f", termSize, e.getBigDecimalPrice()));
            }
         }

         price = price.multiply(priceCoefficient);
         // A zero size makes divide throw ArithmeticException.
         price = price.divide(size, 15, RoundingMode.HALF_UP);

         if (Log.isSet(5L)) {
            sb.append(String.format(" / %.4f", size));
         }

         entry = new MLSDobEntry.Builder(Iterables.get(entries, 0))
               .addPrice(price)
               .addSymbol(symbol)
               .setIsSell(isSell)
               .addFractionalSize(size.setScale(0, RoundingMode.CEILING))
               .build();
      }

      // Keeps the superclass long size, used by getSize, equals and toMMEntry, in step with the
      // fractional size: a size of 4.2 gives 5 for both.
      entry.setSize(entry.getFractionalSize().setScale(0, RoundingMode.CEILING).longValue());

      Log.calc(MLSDobEntry.class.getSimpleName(), " %s %s", entry, sb == null ? "" : sb.toString());

      return entry;
   }


   /**
    * Builds a spread entry by subtracting the outright prices rather than by a vwap calculation.
    *
    * @param entryOne the minuend
    * @param entryTwo the subtrahend
    * @return MLSDobEntry that is just like entry one, but with the subtracted outright prices applied
    */
   public static MLSDobEntry subtractPrice(MLSDobEntry entryOne, MLSDobEntry entryTwo, boolean isSell) {
      // Builder(entryOne) does not copy the symbol, so the result has an empty symbol. Its price
      // is rebuilt from entryOne's double value before the subtraction.
      return new Builder(entryOne).addPrice(entryOne.getBigDecimalPrice().subtract(entryTwo.getBigDecimalPrice())).setIsSell(isSell).build();
   }


   /**
    * Helper method that confirms that all these entries are homogeneous
    *
    * @param entries things that we would otherwise be calculating VWAP with.
    */
   private static boolean checkMergeStability(Iterable<? extends MontageEntry> entries) {
      MontageEntry lastEntry = null;
      for (MontageEntry entry : entries) {
         if (lastEntry != null && (entry.getIsSell() != lastEntry.getIsSell() || entry.getSubTypeMask() != lastEntry.getSubTypeMask())) {

            return false;
         }

      }

      return true;
   }


   /**
    * Each entry that is already an MLSDobEntry goes into the list as the same instance, through
    * buildFrom(MontageEntry).
    */
   public static List<MLSDobEntry> buildFrom(Iterable<MontageEntry> entries) {
      List<MLSDobEntry> list = Lists.newArrayList();

      for (MontageEntry entry : entries) {
         list.add(MLSDobEntry.buildFrom(entry));
      }

      return list;
   }

   public static Builder builder() {
      return new Builder();
   }

   public static final class Builder2 {

   }

   public static final class Builder {

      /**
       * Optional fields are resolved to defaults only in the MLSDobEntry constructor.
       */
      Optional<String> symbol = Optional.absent();
      boolean isRemovalRequest = false;
      Optional<String> id = Optional.absent();
      int subTypeMask = 0;
      @SuppressWarnings("Guava") Optional<Object> aggrNum = Optional.absent();
      boolean isSell = false;
      BigDecimal fractionalSize = BigDecimal.ZERO;
      boolean isRemainder = false;
      long minExec = 1;
      Optional<Integer> time = Optional.absent();
      boolean pegType = false;
      /**
       * Defaults to one order. Builder(MontageEntry) overwrites it with the source's count.
       */
      int numOrders = 1;
      int serverPriceBase;
      int displayPriceBase;
      /**
       * No default. An entry built without addPrice or a source entry holds a null price, and its
       * price getters then throw NullPointerException.
       */
      BigDecimal price;

      public Builder() {
      }

      /**
       * A null entry leaves every builder default in place.
       */
      public Builder(MontageEntry entry) {
         if (entry != null) {
            copyEntry(entry);
         }
      }

      private void copyEntry(MontageEntry entry) {
         // Only MMEntry exposes minExec, removal and peg state; any other source gets the same
         // values as a new Builder.
         if (entry instanceof MMEntry) {
            MMEntry mmEntry = (MMEntry) entry;
            this.minExec = mmEntry.getMinExec();
            this.isRemovalRequest = mmEntry.isRemoveRequest();
            this.pegType = mmEntry.getPegType();
         } else {
            this.minExec = 1;
            this.isRemovalRequest = false;
            this.pegType = false;
         }

         // A source MLSDobEntry keeps its fractional size; any other source is converted from its
         // long size.
         this.fractionalSize = entry instanceof MLSDobEntry ? ((MLSDobEntry) entry).getFractionalSize() : new BigDecimal(entry.getSize(null));
         this.isRemainder = entry instanceof MLSDobEntry ? ((MLSDobEntry) entry).isRemainder() : false;

         this.id = Optional.fromNullable(entry.getID());
         this.subTypeMask = entry.getSubTypeMask();
         this.aggrNum = Optional.fromNullable(entry.getAggrNum());
         this.isSell = entry.getIsSell();
         // Time is always present after copying, so the constructor's default of 8 applies only to
         // builders that never saw a source entry or addTime.
         this.time = Optional.of(entry.getTime());
         this.numOrders = entry.getNumOrders();
         // Goes through the double price, so a source MLSDobEntry loses any BigDecimal precision
         // beyond what a double holds.
         this.price = MultiLegEntity.getBigDecimal(entry.getPriceDoubleValue());
         this.serverPriceBase = entry.getServerPriceBase();
         this.displayPriceBase = entry.getDisplayPriceBase();
      }

      public MLSDobEntry build() {
         return new MLSDobEntry(this);
      }

      public Builder addSymbol(String symbol) {
         this.symbol = Optional.fromNullable(symbol);
         return this;
      }

      public Builder addID(String id) {
         this.id = Optional.fromNullable(id);
         return this;
      }

      public Builder addSubType(int subTypeMask) {
         this.subTypeMask = subTypeMask;
         return this;
      }

      public Builder addPrice(BigDecimal price) {
         this.price = price;
         return this;
      }

      public Builder addAggregateNumber(Object aggrNum) {
         this.aggrNum = Optional.fromNullable(aggrNum);
         return this;
      }

      public Builder setIsSell(boolean isSell) {
         this.isSell = isSell;
         return this;
      }

      public Builder setIsRemainder(boolean isRemainder) {
         this.isRemainder = isRemainder;
         return this;
      }

      public Builder addFractionalSize(BigDecimal size) {
         this.fractionalSize = size;
         return this;
      }

      public Builder addMinExec(long minExec) {
         this.minExec = minExec;
         return this;
      }

      public Builder addTime(int time) {
         this.time = Optional.of(time);
         return this;
      }

      public Builder addNumOrders(int numOrders) {
         // Any positive count is stored as 1, while zero or a negative count is stored as given.
         this.numOrders = numOrders > 0 ? 1 : numOrders;
         return this;
      }

      public Builder setPegType(boolean pegType) {
         this.pegType = pegType;
         return this;
      }

      public Builder setIsRemovalRequest(boolean isRemovalRequest) {
         this.isRemovalRequest = isRemovalRequest;
         return this;
      }

      /**
       * Price bases default to zero unless copied from a source entry or set here, and the
       * constructor passes them to the superclass setters.
       */
      public Builder displayPriceBase(int displayPriceBase) {
         this.displayPriceBase = displayPriceBase;
         return this;
      }

      public Builder serverPriceBase(int serverPriceBase) {
         this.serverPriceBase = serverPriceBase;
         return this;
      }
   }

}

/*
 * Checks that a commission schedule saved to the user's settings is read back and sets the fee for
 * a trade. Before each test, a local settings user is installed and the schedule map's static
 * instance is cleared, so a schedule saved earlier can only return through the saved settings.
 * saveTieredSchedule writes a two-rule schedule, and account builds an account message that names
 * a schedule. getCommissionEvaluator then returns either a rule's fees or the account's own stock
 * commissions. A schedule whose stored rules cannot be read is left out of the schedule names, and
 * an account naming it falls back to its own fees.
 */
package com.rentazo.allocationBunching.commissionjobs;

import com.rentazo.allocationBunching.data.commission.ABCommissionInfo;
import com.rentazo.allocationBunching.data.commission.CommissionData;
import com.rentazo.allocationBunching.data.commission.CommissionRule;
import com.rentazo.allocationBunching.data.commission.CommissionSchedule;
import com.rentazo.allocationBunching.data.commission.CommissionScheduleMap;
import com.rentazo.allocationBunching.data.commission.Constraint;
import com.rentazo.allocationBunching.data.commission.LogicalOperator;
import com.rentazo.allocationBunching.data.commission.Relation;
import com.rentazo.allocationBunching.data.commission.SecurityType;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/** An account's commission schedule, kept in the user's settings, charges the allocations of a trade. */
class CommissionScheduleChargeTest {

    /**
     * Kept so a test can write a raw setting straight into the installed user's settings,
     * bypassing the schedule map.
     */
    private LocalSettingsUser user;

    /**
     * Runs before each test, so no test sees a schedule map built by another.
     */
    @BeforeEach
    void user() throws Exception {
        user = LocalSettingsUser.install();
        newSession();
    }

    /** The schedules are read from the settings once a session. */
    private static void newSession() throws Exception {
        // Sets the static field by reflection to null, so the next getInstance cannot hand back
        // the map already in memory and has to build one from the saved settings.
        Field instance = CommissionScheduleMap.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Builds a rule whose only condition is on the trade's quantity: one relation, such as at
     * least 1000 or under 5000.
     */
    private static CommissionRule rule(String destination, LogicalOperator operator, int quantity, CommissionData fees) {
        Constraint<Integer> size = new Constraint<>();
        size.addRelation(Relation.create(quantity, operator));
        return new CommissionRule(destination, null, fees, size, null, SecurityType.STOCK);
    }

    /** An account with 1 cent a share of its own, that charges by the named schedule. */
    private static ABCommissionInfo account(String schedule) {
        // The schedule name passed in is stored in the account message; the other fields are fixed
        // values shared by every test.
        OEMessage message = OEMessageFactory.createOEMessage(0);
        message.setLong(60, 4711);
        message.setString(24, "Growth Fund");
        message.setString(676, schedule);
        message.setBoolean(163, true);
        message.setDouble(183, 1.0);
        return new ABCommissionInfo("node", message, false);
    }

    /**
     * Saves one schedule, "Tiered", with two rules: a per-share fee plus a flat other fee for ARCA
     * trades of 1000 shares or more, and a flat fee limited to a total of 7 to 100 for other
     * trades under 5000 shares.
     */
    private static void saveTieredSchedule() {
        CommissionData large = new CommissionData();
        large.setUsePerUnitFee(true);
        large.setPerUnitFee(0.5);          // half a cent a share
        large.setUseFlatOtherFee(true);
        large.setFlatOtherFee(2);
        CommissionData small = new CommissionData();
        small.setUseFlatFee(true);
        small.setFlatFee(5);
        small.setLimitTotalFees(true);
        small.setMinimumTotalFees(7);
        small.setMaximumTotalFees(100);
        CommissionSchedule tiered = new CommissionSchedule("Tiered");
        // A 2000-share ARCA trade also meets the Default rule's under-5000 condition; the test
        // expecting 12 shows this ARCA rule is the one applied.
        tiered.addRule(CommissionSchedule.ALL_EXCHANGES, rule("ARCA", LogicalOperator.GREATER_THAN_OR_EQUAL, 1000, large));
        tiered.addRule(CommissionSchedule.ALL_EXCHANGES, rule("Default", LogicalOperator.LESS_THAN, 5000, small));
        CommissionScheduleMap schedules = CommissionScheduleMap.getInstance();
        schedules.put("Tiered", tiered);
        // Writes the map to the user's settings; only this copy survives the newSession call that
        // follows.
        schedules.saveToSettings();
    }

    @Test
    void savedScheduleChargesTheTradeInTheNextSession() throws Exception {
        saveTieredSchedule();
        // Clears the map, so the schedule the account names must be read back from the settings.
        newSession();
        ABCommissionInfo account = account("Tiered");

        // 2000 shares at half a cent each is 10, plus the flat other fee of 2, which gives 12.
        assertEquals(12.0, account.getCommissionEvaluator("NYSE", "ARCA", SecurityType.STOCK, 2000, 50.0).getTotalFee(2000, 50.0), 1e-9);
        // 500 NSDQ shares are below the ARCA rule's 1000 and fit Default; its flat fee of 5 is
        // raised to the minimum total of 7.
        assertEquals(7.0, account.getCommissionEvaluator("NYSE", "NSDQ", SecurityType.STOCK, 500, 50.0).getTotalFee(500, 50.0), 1e-9);
    }

    @Test
    void tradeNoRuleFitsIsChargedByTheAccount() {
        saveTieredSchedule();
        ABCommissionInfo account = account("Tiered");

        // 6000 NSDQ shares fit neither rule: 6000 is not under 5000, and the ARCA rule does not
        // take an NSDQ trade. The evaluator returned is the account's own stock commission object
        // itself.
        assertSame(account.getStockCommissions(), account.getCommissionEvaluator("NYSE", "NSDQ", SecurityType.STOCK, 6000, 50.0));
        // The account's own 1 cent a share: 6000 × 0.01 = 60.
        assertEquals(60.0, account.getStockCommissions().getTotalFee(6000, 50.0), 1e-9);
    }

    @Test
    void scheduleWhoseRulesCannotBeReadIsLeftOut() throws Exception {
        saveTieredSchedule();
        // A schedule setting whose "Rules" value is plain text rather than serialized rules.
        SettingsData broken = new SettingsData(17, "Broken", true);
        broken.put("Name", "Broken");
        broken.put("Rules", "not serialized rules");
        user.saveSetting(broken);
        // Forces the schedules, the broken one included, to be read again from the settings.
        newSession();

        // Only the readable schedule is kept; the broken one is dropped rather than causing the
        // read to fail.
        assertEquals(List.of("Tiered"), List.of(CommissionScheduleMap.getInstance().getScheduleNames()));
        ABCommissionInfo account = account("Broken");
        // An account naming the dropped schedule ends up with no selected schedule.
        assertNull(account.getSelectedCommissionSchedule());
        // Even a 2000-share ARCA trade, which Tiered would charge 12, is priced by the account's
        // own commissions.
        assertSame(account.getStockCommissions(), account.getCommissionEvaluator("NYSE", "ARCA", SecurityType.STOCK, 2000, 50.0));
    }
}

package com.rentazo.fa.data.tm.query.parameters;

/**
 * The options of a position query the user sets: to roll up the positions of all accounts into
 * one, or to roll up the positions by reference id. Each id names the option in templates.
 */
public enum PositionQueryModifier {
    POS_MOD_ROLLUP_ACCOUNTS("pos_mod_rollup_accounts"),
    POS_MOD_ROLLUP_REFID("pos_mod_rollup_refid");

    private final String id;

    PositionQueryModifier(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

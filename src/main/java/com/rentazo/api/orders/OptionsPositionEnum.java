package com.rentazo.api.orders;

import com.rentazo.fa.plugin.targetManager.TargetRecord.OptionPositionEnum;

/**
 * Whether an option order opens or closes a position, each the SDK name of the position the
 * target manager knows.
 */
public enum OptionsPositionEnum {
    OPEN(OptionPositionEnum.OPEN),
    CLOSE(OptionPositionEnum.CLOSE);

    private final OptionPositionEnum position;

    OptionsPositionEnum(OptionPositionEnum position) {
        this.position = position;
    }

    /**
     * Returns the value of the options position field (376): 0 open, 1 close.
     */
    public int getSystemID() {
        return position.getSystemId();
    }

    /**
     * Returns the name the order server keeps for the position, as a target's option field
     * (36944) carries it.
     */
    public String getName() {
        return position.getOEValue();
    }
}

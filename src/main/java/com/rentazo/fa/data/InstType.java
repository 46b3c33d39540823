package com.rentazo.fa.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The instrument types a symbol can have, for filters on the instrument type field; each shows
 * as the name the field shows (see InstrumentTypeEnum).
 */
public final class InstType
{
    public static final List<InstrumentTypeEnum> ALL_INST_TYPES;

    static
    {
        List<InstrumentTypeEnum> types = new ArrayList<>();
        for (InstrumentTypeEnum type : InstrumentTypeEnum.values())
        {
            if (type != InstrumentTypeEnum.ITS_ERR)
            {
                types.add(type);
            }
        }
        ALL_INST_TYPES = Collections.unmodifiableList(types);
    }

    private InstType()
    {
    }
}

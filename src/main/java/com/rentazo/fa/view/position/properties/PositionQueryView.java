/*
 * A position view implements this so PositionQueryPreferences can read its two rollup flags and
 * set new query modifiers.
 */
package com.rentazo.fa.view.position.properties;

import com.rentazo.fa.data.tm.query.PositionQueryModifiers;

public interface PositionQueryView {

    boolean isQueryRollupAccounts();

    boolean isQueryRollupRefId();

    void setQueryModifiers(final PositionQueryModifiers modifiers);
}

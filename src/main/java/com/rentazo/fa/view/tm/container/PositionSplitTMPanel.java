/*
 * A split TM panel that attaches PositionQueryModifiers, the rollup flags, to every
 * query-parameter set it receives. For the POSITION basket type, the modifiers are loaded from and
 * saved to templates, and changing them restarts the query; other basket types ignore modifier
 * changes and template data but still carry the empty default.
 */
package com.rentazo.fa.view.tm.container;

import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.query.PositionQueryModifiers;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.view.position.properties.PositionQueryView;

import java.util.Objects;

public class PositionSplitTMPanel extends SplitTMPanel implements PositionQueryView {

    /**
     * Starts empty, so parameters built before any template or modifier change carry no rollup.
     */
    private PositionQueryModifiers positionQueryModifiers = PositionQueryModifiers.empty();

    public PositionSplitTMPanel(SplitTMPanel.Builder builder) {
        super(builder);
    }

    @Override
    public void loadTemplate(final TemplateLayout templateLayout) {
        super.loadTemplate(templateLayout);
        if (basketType == BasketType.POSITION) {
            // setQueryModifiers restarts the query only when the loaded modifiers differ from the
            // current ones.
            PositionQueryModifiers positionQueryModifiers = PositionQueryModifiers.loadTemplate(templateLayout);
            setQueryModifiers(positionQueryModifiers);
        }
    }

    @Override
    public void saveTemplate(TemplateBuilder templateBuilder) {
        super.saveTemplate(templateBuilder);
        if (basketType == BasketType.POSITION) {
            positionQueryModifiers.saveTemplate(templateBuilder);
        }
    }

    @Override
    public boolean isQueryRollupAccounts() {
        return positionQueryModifiers.isRollupAccounts();
    }

    @Override
    public boolean isQueryRollupRefId() {
        return positionQueryModifiers.isRollupRefId();
    }

    @Override
    public void setQueryModifiers(final PositionQueryModifiers positionQueryModifiers) {
        if (this.basketType != BasketType.POSITION) {
            return;
        }
        // Equal modifiers return early, so no query is restarted.
        if (Objects.equals(this.positionQueryModifiers, positionQueryModifiers)) {
            // no change detected
            return;
        }

        // A null argument fails here, since null never equals the current non-null value.
        this.positionQueryModifiers = Objects.requireNonNull(positionQueryModifiers);

        // The inherited queryParameters is reapplied so setQueryParameters can copy the new
        // modifiers into it, and the query is restarted with the result.
        stopQuery();
        setQueryParameters(queryParameters); // re-init query parameters
        startQuery();
    }

    @Override
    public void setQueryParameters(final QueryParameters queryParameters) {
        // Copies the incoming parameters with the current modifiers, so every path into the
        // superclass carries them.
        QueryParameters posQueryParameters = QueryParameters.copyBuilder(queryParameters)
                .positionQueryModifiers(positionQueryModifiers)
                .build();
        super.setQueryParameters(posQueryParameters);
    }

}

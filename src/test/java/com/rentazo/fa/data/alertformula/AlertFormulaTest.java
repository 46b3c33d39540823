/*
 * Checks alert formulas from both ends: BasicAlertUtil builds basic alerts whose condition, left
 * field and right value are read back, AlertFormulaJexlEngine turns formula text into an
 * AlertExpressionImpl that splits out its right-hand operator and value and evaluates against a
 * MapContext of field values, bad text either throws or leaves an Alert without an expression, and
 * CustomFieldMath.EXTRACTVALUE pulls a named time out of a text list. Each test builds its own
 * objects; only the engine instance is shared.
 */
package com.rentazo.fa.data.alertformula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.CustomFieldMath;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertExpressionImpl;
import com.rentazo.fa.data.alert.AlertFormulaJexlEngine;
import com.rentazo.fa.data.alert.AlertJexlException;
import com.rentazo.fa.data.alert.BasicAlertUtil;

import java.util.Calendar;

import org.apache.commons.jexl2.MapContext;
import org.junit.jupiter.api.Test;

/**
 * Alert formulas: a basic alert's formula as the alert popups read it when it fires, a custom
 * formula run on field values as the alert editor tests it, formulas that do not parse, and a
 * function of the custom field engine that formulas call.
 */
class AlertFormulaTest {

    @Test
    void basicAlertFormulaIsReadBackWhenItFires() {
        // The level is negative so the read-back shows the sign survives; a LOW alert must read as
        // low and not as high.
        Alert alert = BasicAlertUtil.createBasicAlert("IBM", -1.25, "-1.25", false, BasicAlertUtil.LOW, null);
        assertTrue(BasicAlertUtil.isLowAlert(alert));
        assertFalse(BasicAlertUtil.isHighAlert(alert));

        AlertExpressionImpl formula = alert.getExpressionImpl();
        assertEquals("<=", formula.getCondition());
        // A delta of 0 demands the exact double.
        assertEquals(-1.25, formula.getCustomValueRightDouble(), 0);

        // The value 5000 comes with its display text "5,000", comma included, and the alert's left
        // field must come out as Symbol.Volume.
        Alert volume = BasicAlertUtil.createBasicAlert("IBM", 5000, "5,000", true, BasicAlertUtil.VOLUME, null);
        assertEquals("Symbol.Volume", volume.getExpressionImpl().getCustomFieldLeft());
        assertTrue(BasicAlertUtil.isVolumeAlert(volume));
    }

    @Test
    void customFormulaRunsOnFieldValues() {
        // The cast gives access to the getters for the right-hand operator and value.
        AlertExpressionImpl formula = (AlertExpressionImpl) AlertFormulaJexlEngine.getInstance()
                .createExpression("Symbol.Last >= Symbol.High * 1.02");
        assertEquals("*", formula.getCustomOperatorRight());
        assertEquals(1.02, formula.getCustomValueRightDouble(), 0);

        MapContext context = new MapContext();
        context.set("Symbol.High", 100.0);
        context.set("Symbol.Last", 102.5);
        // Symbol.High 100.0 times 1.02 is 102.0, so Last 102.5 meets ">=" and 101.5 does not.
        assertEquals(Boolean.TRUE, formula.evaluate(context));
        context.set("Symbol.Last", 101.5);
        assertEquals(Boolean.FALSE, formula.evaluate(context));

        // a field without a value marks where the formula failed, for the editor to select
        MapContext missing = new MapContext();
        missing.set("Symbol.Last", 102.5);
        // Symbol.High is not set in this context, so evaluation throws and the exception must name
        // the failing node.
        AlertJexlException failure = assertThrows(AlertJexlException.class, () -> formula.evaluate(missing));
        assertNotNull(failure.getErroringNode());
    }

    @Test
    void customFormulaAddingToAFieldReadsItsOperatorAndValue() {
        AlertExpressionImpl formula = (AlertExpressionImpl) AlertFormulaJexlEngine.getInstance()
                .createExpression("Symbol.Last >= Symbol.High + 0.5");
        assertEquals("+", formula.getCustomOperatorRight());
        assertEquals(0.5, formula.getCustomValueRightDouble(), 0);
    }

    @Test
    void formulaThatDoesNotParseIsReported() {
        // Nothing to the right of ">=" makes createExpression throw, while Alert.setExpression
        // with an unclosed bracket does not throw but leaves getExpressionImpl null.
        assertThrows(AlertJexlException.class, () -> AlertFormulaJexlEngine.getInstance().createExpression("Symbol.Last >= "));
        Alert alert = new Alert();
        alert.setExpression("Symbol.Last >= (");
        assertNull(alert.getExpressionImpl());
    }

    @Test
    void extractValueKeepsTheSecondsOfATime() {
        // The text holds comma-separated Name:time pairs; "Open" is 09:30:15 and must keep second
        // 15, while "Close" at 16:00 has no seconds and reads second 0.
        Calendar open = (Calendar) new CustomFieldMath().EXTRACTVALUE("Open:09:30:15, Close:16:00", "Open");
        assertEquals(30, open.get(Calendar.MINUTE));
        assertEquals(15, open.get(Calendar.SECOND));
        Calendar close = (Calendar) new CustomFieldMath().EXTRACTVALUE("Open:09:30:15, Close:16:00", "Close");
        assertEquals(16, close.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, close.get(Calendar.SECOND));
    }
}

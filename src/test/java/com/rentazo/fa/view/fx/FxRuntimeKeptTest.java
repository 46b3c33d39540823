package com.rentazo.fa.view.fx;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.rentazo.fa.view.ViewUtil;

import javafx.application.Platform;

import org.junit.jupiter.api.Test;

/**
 * The program's start keeps the JavaFX runtime alive after its last window closes, so FX Charts
 * and the benchmark chart open again after one was closed, on a screen the program does not scale.
 */
class FxRuntimeKeptTest {

    @Test
    void closingTheLastFxWindowLeavesTheRuntimeRunning() {
        ViewUtil.initSystemDPI();
        assertFalse(Platform.isImplicitExit());
    }
}

package com.rentazo.fa.view.tm.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The level-two log parser run on a debug log: a header with a timestamp before its field count
 * starts a message of that many field lines.
 */
class LevelTwoParserTest {

    @TempDir
    Path folder;

    @Test
    void aTimestampedHeaderStartsAMessageOfItsFields() throws Exception {
        Path log = folder.resolve("debug.txt");
        Files.write(log, List.of(
                "[21-MAR-2014 09:50:00.0238] field id :iOE_NUM_FIELDS\tdata : 2\t",
                "field id :iOE_SYMBOL\tdata : IBM\t",
                "field id :iOE_SHARES\tdata : 100\t",
                "[21-MAR-2014 09:50:01.0011] other line"));

        List<LevelTwoMessage> messages = new LevelTwoParser(log.toFile()).getMessages();

        assertEquals(1, messages.size());
        assertTrue(messages.get(0).contains("iOE_SHARES"), messages.get(0).getDisplayString());
    }
}

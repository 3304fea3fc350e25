/*
 * Unit tests of DataParser.parseData on text chunks as they arrive from the controller. Each test
 * starts from reset BleData and a cleared previousLine, then feeds chunks and checks both the set
 * of DataType flags returned and the BleData fields written. They cover lines split across chunks,
 * a bad number that drops only its own line, and which lines count as changed versus repeated.
 */
package biz.valnonix.temp.activesuspensioncontrol.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import biz.valnonix.temp.activesuspensioncontrol.model.BleData;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.EnumSet;

public class DataParserTest {

    @Before
    public void freshParser() throws Exception {
        BleData.reset();
        // previousLine is private and static, so it is cleared through reflection; otherwise a
        // partial line from an earlier test would be joined to the first chunk.
        Field previousLine = DataParser.class.getDeclaredField("previousLine");
        previousLine.setAccessible(true);
        previousLine.set(null, "");
    }

    @Test
    public void aLineSplitAcrossChunksIsParsedWhenItEnds() {
        // Only vn:50 is complete, giving NEW_COMMAND; al:2,1 waits for its line end, so
        // currentProfile is still 0 afterwards.
        assertTrue(DataParser.parseData("vn:50\r\nal:2,1").equals(EnumSet.of(DataParser.DataType.NEW_COMMAND)));
        assertEquals(0, BleData.currentProfile);

        // Even a chunk that ends between CR and LF holds the line back.
        assertEquals(Collections.emptySet(), DataParser.parseData("20,80,1\r"));
        // The joined line is al:2,120,80,1, giving profile 2, front 120 and rear 80. With sm:1 in
        // the same chunk, the set holds ALIVE_COMMAND and OLD_COMMAND but no NEW_COMMAND.
        assertEquals(EnumSet.of(DataParser.DataType.ALIVE_COMMAND, DataParser.DataType.OLD_COMMAND),
                DataParser.parseData("\nsm:1\r\n"));
        assertEquals(2, BleData.currentProfile);
        assertEquals(120, BleData.frontValueMain);
        assertEquals(80, BleData.rearValueMain);
        assertEquals(1, BleData.showModeStatus);

        // A chunk of only the LF completes a line that ended in CR.
        assertEquals(Collections.emptySet(), DataParser.parseData("li:70\r"));
        assertEquals(EnumSet.of(DataParser.DataType.NEW_COMMAND), DataParser.parseData("\n"));
        assertEquals(70, BleData.speedLimitValue);
    }

    @Test
    public void aMalformedNumberSkipsOnlyItsLine() {
        // vx has no number, vn:40 is valid, and al has x among its numbers. Only minValueMain
        // changes, and the al line sets nothing, not even its valid first number.
        DataParser.parseData("vx:abc\r\nvn:40\r\nal:1,x,2,0\r\n");

        assertEquals(0, BleData.maxValueMain);
        assertEquals(40, BleData.minValueMain);
        assertEquals(0, BleData.currentProfile);
    }

    @Test
    public void aChangedValueIsReportedAndAnUnchangedOneIsNot() {
        assertEquals(EnumSet.of(DataParser.DataType.NEW_COMMAND), DataParser.parseData("li:90\r\n"));
        // The second li:90 leaves speedLimitValue as it was, which turns NEW_COMMAND into
        // OLD_COMMAND.
        assertEquals(EnumSet.of(DataParser.DataType.OLD_COMMAND), DataParser.parseData("li:90\r\n"));
        assertEquals(90, BleData.speedLimitValue);

        // Password replies and device messages count every time.
        assertEquals(EnumSet.of(DataParser.DataType.NEW_COMMAND), DataParser.parseData("pw:nok\r\n"));
        assertEquals(EnumSet.of(DataParser.DataType.NEW_COMMAND), DataParser.parseData("pw:nok\r\n"));
        assertEquals(EnumSet.of(DataParser.DataType.ADMIN_COMMAND), DataParser.parseData("pu:Check CAN\r\n"));
        assertEquals(EnumSet.of(DataParser.DataType.ADMIN_COMMAND), DataParser.parseData("pu:Check CAN\r\n"));
        // A bare line end yields no flag at all.
        assertEquals(Collections.emptySet(), DataParser.parseData("\r\n"));
    }
}

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameUtilsTest {

    @Test
    public void textLookupFallsBackToTheKey() {
        Hashtable table = new Hashtable();
        table.put("soundq", "Sound on?");
        GameUtils.properties = table;

        assertEquals("Sound on?", GameUtils.getPropertyOrKey("soundq"));
        assertEquals("exitFromGame", GameUtils.getPropertyOrKey("exitFromGame"));
        assertEquals("no", GameUtils.getProperty("exitFromGame", "no"));
    }

    @Test
    public void rangesStartAtTheirFirstIndex() {
        assertEquals(1, GameUtils.countTrue(new boolean[] {true, true, false, true}, 2, 4));
        int[] values = {7, 8, 1, 2, 3, 4};
        for (int n = 0; n < 20; n++) {
            GameUtils.shuffle(values, 2, 6);
            assertEquals(7, values[0]);
            assertEquals(8, values[1]);
        }
        int[] range = Arrays.copyOfRange(values, 2, 6);
        Arrays.sort(range);
        assertArrayEquals(new int[] {1, 2, 3, 4}, range);
    }

    @Test
    public void byteMatrixKeepsItsLayersAndFillsWithTheValue() {
        ByteMatrix matrix = new ByteMatrix(7, 5);
        matrix.fillRow(6, (byte) 3);
        assertEquals(3, matrix.getCell(6, 9));
    }
}

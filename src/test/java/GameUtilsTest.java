import static org.junit.Assert.assertEquals;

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
}

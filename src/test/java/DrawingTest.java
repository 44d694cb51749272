import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.Glyph;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Drawing of the game's images outside its screens: overlay effects and image resampling. */
@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

    @Before
    public void assets() {
        AppCtrl.context = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static int[] pixels(Glyph image) {
        int[] px = new int[image.getWidth() * image.getHeight()];
        image.getRGB(px, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return px;
    }

    @Test
    public void overlayEffectDrawsTheChosenAnimationAndTheImage() {
        SpriteSheet effects = SpriteSheet.load("/effects");
        Glyph red = Glyph.createRGBImage(new int[] {0xffff0000, 0xffff0000, 0xffff0000, 0xffff0000}, 2, 2, true);
        Glyph expected = Glyph.createImage(64, 64);
        effects.draw(expected.getGraphics(), 3, 32, 32, 0, 0);
        expected.getGraphics().drawImage(red, 32, 32, 0);

        EffectSlot.spawnOverlay(4, 32, 32, 0, 0, 2, effects, 3, null, red);
        Glyph screen = Glyph.createImage(64, 64);
        GameEngine.frameTicks++;
        EffectSlot.updateAndDrawAll(screen.getGraphics(), 0, 0);
        EffectSlot.releaseAll();
        assertArrayEquals(pixels(expected), pixels(screen));
    }

    @Test
    public void resamplingFromOrToOnePixelKeepsTheColour() {
        Glyph column = Glyph.createRGBImage(new int[] {0xffff0000, 0xffff0000, 0xffff0000, 0xffff0000}, 1, 4, true);
        int[] row = new ImageResampler(1).resampleArgb(column, 3, 1, 0, 0);
        for (int x = 0; x < 3; x++) {
            assertEquals(0xffff0000, row[x]);
        }
    }
}

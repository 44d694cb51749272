package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The parts the news window is drawn and touched with: its sprite packs, animations and window panel. */
@RunWith(RobolectricTestRunner.class)
public class NewsWindowPartsTest {

    private static final int RED = 0xFFFF0000;
    private static final int GREEN = 0xFF00FF00;
    private static final int BLUE = 0xFF0000FF;

    /** A PngSprite pack: one palette (transparent, red, green, blue), then frames of {palette or -1, w, h, pixels}. */
    private static byte[] pack(int[][] frames) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1212631373);
        out.write(new byte[] {1, 0, 0, 9});
        out.write(1);
        byte[] plte = {0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255};
        out.write(plte.length + 4);
        out.write(plte);
        out.write(crc("PLTE", plte));
        byte[] trns = {0, (byte) 255, (byte) 255, (byte) 255};
        out.write(trns.length + 4);
        out.write(trns);
        out.write(crc("tRNS", trns));
        out.write(frames.length);
        for (int[] f : frames) {
            out.write(f[0]);
        }
        for (int[] f : frames) {
            out.write(f[1]);
            out.write(f[2]);
        }
        for (int[] f : frames) {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < f[2]; y++) {
                raw.write(0);
                for (int x = 0; x < f[1]; x++) {
                    int px = f[3 + y * f[1] + x];
                    if (f[0] < 0) {
                        raw.write(new byte[] {(byte) (px >> 16), (byte) (px >> 8), (byte) px, (byte) (px >> 24)});
                    } else {
                        raw.write(px);
                    }
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            byte[] z = new byte[256];
            z = java.util.Arrays.copyOf(z, deflater.deflate(z));
            out.write(z.length + 4);
            out.write(z);
            out.write(crc("IDAT", z));
        }
        return bytes.toByteArray();
    }

    private static byte[] crc(String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        long v = crc.getValue();
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static int pixel(Glyph image, int x, int y) {
        int[] px = new int[1];
        image.getRGB(px, 0, 1, x, y, 1, 1);
        return px[0];
    }

    @Test
    public void truecolourFramesLoadAndRecolouringShowsOnTheFrames() throws IOException {
        PngSprite sprite = new PngSprite(new ByteArrayInputStream(pack(new int[][] {
            {0, 1, 1, 1},
            {-1, 1, 1, BLUE},
        })));
        assertEquals(RED, pixel(sprite.frames[0], 0, 0));
        assertEquals(BLUE, pixel(sprite.frames[1], 0, 0));

        sprite.recolor(120, 0, 0, false);
        assertEquals("red turned by 120 degrees", GREEN, pixel(sprite.frames[0], 0, 0));
        assertEquals(BLUE, pixel(sprite.frames[1], 0, 0));
    }

    @Test
    public void animationsWrapOverAllTheirFramesAndDrawLayersAtTheirOffsets() throws IOException {
        new AppCtrl(Robolectric.buildActivity(Activity.class).create().get());
        final byte[] pak = pack(new int[][] {
            {0, 2, 2, 1, 1, 1, 1},
            {0, 2, 2, 2, 2, 2, 2},
            {0, 2, 2, 3, 3, 3, 3},
        });
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dat = new DataOutputStream(bytes);
        dat.writeShort(2);
        dat.write(3);                           // animation 0: the three images in turn
        for (int image = 0; image < 3; image++) {
            dat.write(new byte[] {0, 1});
            dat.writeInt(image << 23);
        }
        dat.write(1);                           // animation 1: red at (0, 0) under green at (-1, 0)
        dat.write(new byte[] {0, 2});
        dat.writeInt(0);
        dat.writeInt(1 << 23 | 1023 << 13);
        final byte[] anims = bytes.toByteArray();
        GameThread.resources = name -> new ByteArrayInputStream(name.endsWith(".pak") ? pak : anims);
        SpriteAnimation.load("/test/anims", 0);

        Glyph screen = Glyph.createImage(8, 8);
        AnimatedImage.loadFromAnimation(0, 0).drawFrame(screen.getGraphics(), 0, 0, 5);
        assertEquals("frame 5 of 3 is the last one", BLUE, pixel(screen, 0, 0));

        AnimatedImage layered = AnimatedImage.loadFromAnimation(1, 0);
        assertEquals(3, layered.getWidth());
        layered.draw(screen.getGraphics(), 5, 5, 20);
        assertEquals(GREEN, pixel(screen, 4, 5));
        assertEquals(RED, pixel(screen, 6, 5));
    }

    @Test
    public void panelFindsAWindowByANameMadeAtRunTimeAndADragWithoutPressIsIgnored() {
        ScrollPanel panel = new ScrollPanel();
        BaseScreen logo = new BaseScreen() {
        };
        logo.rootNode.label = "ID_WINDOW_LOGO";
        panel.addLayer(logo);
        assertSame(logo, panel.findByName(new StringBuilder("ID_WINDOW_").append("LOGO").toString()));

        panel.onPointerDragged(10, 10);
    }
}

/*
 * Runs a fixed pool of ten short-lived screen effects. Spawn methods claim the first free slot
 * (type 0) and fill its fields. updateAndDrawAll animates and draws every busy slot at most once
 * per engine frame tick, then frees each slot whose frame counter reaches its duration. The type
 * field picks the behaviour: scattered or ring-placed animated sprites, particles flying toward a
 * point, a sprite, image or text overlay, a fading or fading-and-moving pixel buffer, or
 * per-letter wavy text. Pixel buffers spawned while GameCanvas.painting is set keep the caller's
 * array under the 0x100 flag until flushPixelCopies gives them a private copy.
 */
import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.Glyph;

final class EffectSlot {
    private int type; // 1=scattered sprites, 2=sprite ring, 3=particles toward target, 4=overlay, 5=pixel fade, 6=moving pixel fade, 9=wavy text; 0x100 = pixels still shared
    /**
     * Slots are reused, never reallocated, so at most ten effects run at once and further spawns
     * are dropped.
     */
    private static EffectSlot[] pool = new EffectSlot[10];
    /**
     * Holds the value of GameEngine.frameTicks from the last update, so effects advance at most
     * once per tick however often updateAndDrawAll is called.
     */
    private static int lastFrameTick;
    private int posX, posY; // position
    private int width, height;
    /**
     * Destination for particles (type 3) and for moving pixel fades (type 6).
     */
    private int targetX, targetY;
    private int imageId;
    /**
     * Frames elapsed since spawn; also picks animation phases and staggers sprite start times.
     */
    private int frame;
    /**
     * updateAndDrawAll frees the slot once frame reaches this count.
     */
    private int duration;
    private SpriteSheet animation;
    private int[] pixels;
    private Glyph image;
    private String text;
    private int fadeStep; // for pixel effects
    /**
     * Each value has 8 fractional bits, so a position of 25600 is pixel 100; only type 3 builds
     * this array.
     */
    private int[] particles; // [x,y,vx,vy,ax,ay] per particle * count

    static {
        // Fills the pool once at class load, so findFreeSlot never meets a null entry.
        for (int i = 0; i < pool.length; i++) {
            EffectSlot.pool[i] = new EffectSlot();
        }
    }

    /**
     * Frees every slot, which ends all running effects.
     */
    static void releaseAll() {
        for (int i = 0; i < EffectSlot.pool.length; i++) {
            EffectSlot.pool[i].reset();
        }
    }

    /**
     * Claims a slot for a sprite or particle effect and ignores the request silently when all ten
     * slots are busy. Only type 3 gets extra setup here; types 1 and 2 use the geometry fields
     * alone.
     */
    static void spawnParticles(int type, int imageId, int x, int y, int w, int h, int targetX, int targetY, int duration) {
        EffectSlot slot = EffectSlot.findFreeSlot();
        if (slot == null) {
            return;
        }
        slot.type = type;
        slot.imageId = imageId;
        slot.frame = 0;
        slot.duration = duration;
        slot.posX = x;
        slot.posY = y;
        slot.width = w;
        slot.height = h;
        slot.targetX = targetX;
        slot.targetY = targetY;
        switch (type) {
            case 3: {
                // Fifteen particles of six ints each.
                int[] arr = new int[90];
                for (int p = 0; p < arr.length; p += 6) {
                    // The start point is random inside the rectangle, widened by 5 pixels on the
                    // left and top and by 10 on the right and bottom, and is stored with 8
                    // fractional bits.
                    arr[p + 0] = GameUtils.randomInRange(slot.posX - 5, slot.posX + slot.width + 5 + 5) << 8;
                    arr[p + 1] = GameUtils.randomInRange(slot.posY - 5, slot.posY + slot.height + 5 + 5) << 8;
                    // Works relative to the target, so velocity and acceleration below can be
                    // derived from the offset.
                    arr[p + 0] -= targetX << 8;
                    arr[p + 1] -= targetY << 8;
                    // The initial velocity points away from the target: an offset of d pixels
                    // gives 2d units, that is d/128 pixel per frame, plus a jitter of up to 5
                    // whole pixels.
                    arr[p + 2] = arr[p] >> 7;
                    arr[p + 3] = arr[p + 1] >> 7;
                    arr[p + 2] += GameUtils.randomInRange(-5, 5) << 8;
                    arr[p + 3] += GameUtils.randomInRange(-5, 5) << 8;
                    // Acceleration pulls back toward the target and against the velocity. Example:
                    // d = 100 gives position 25600, velocity 200 and acceleration -50 - 12 = -62
                    // before jitter, so the particle drifts outward, slows and turns back.
                    arr[p + 4] = -arr[p] >> 9;
                    arr[p + 5] = -arr[p + 1] >> 9;
                    arr[p + 4] -= arr[p + 2] >> 4;
                    arr[p + 5] -= arr[p + 3] >> 4;
                    arr[p + 4] += GameUtils.randomInRange(-5, 5);
                    arr[p + 5] += GameUtils.randomInRange(-5, 5);
                    // Back to absolute coordinates.
                    arr[p + 0] += targetX << 8;
                    arr[p + 1] += targetY << 8;
                }
                slot.particles = arr;
                break;
            }
        }
    }

    /**
     * Claims a slot for an overlay-style effect: type 4 draws the animation, image and text, and
     * type 9 draws the text as a wave. Drops the request when no slot is free.
     */
    static void spawnOverlay(int type, int x, int y, int w, int h, int duration, SpriteSheet anim, int animId, String text, Glyph img) {
        EffectSlot slot = EffectSlot.findFreeSlot();
        if (slot == null) {
            return;
        }
        slot.type = type;
        slot.frame = 0;
        slot.duration = duration;
        slot.posX = x;
        slot.posY = y;
        slot.targetX = 0;
        slot.targetY = 0;
        slot.animation = anim;
        slot.imageId = animId;
        slot.text = text;
        slot.image = img;
    }

    /**
     * Pixel fade with the default step of 16 alpha levels per frame, which lasts 17 frames.
     */
    static void spawnPixelFade(int type, int[] pixels, int x, int y, int w, int h, int targetX, int targetY) {
        EffectSlot.spawnFadingPixels(type, pixels, x, y, w, h, targetX, targetY, 16);
    }

    /**
     * pixels holds w*h ARGB values row by row, because drawing passes w as the scan length.
     * fadeStep must be positive; zero throws ArithmeticException in the duration division.
     */
    static void spawnFadingPixels(int type, int[] pixels, int x, int y, int w, int h, int targetX, int targetY, int fadeStep) {
        EffectSlot slot = EffectSlot.findFreeSlot();
        if (slot == null) {
            return;
        }
        slot.type = type;
        slot.frame = 0;
        slot.fadeStep = fadeStep;
        // Gives enough frames for full-alpha pixels to reach zero. With step 16 this is 256/16 + 1
        // = 17 frames, and 255 - 16*16 is already below zero.
        slot.duration = 256 / fadeStep + 1;
        slot.posX = x;
        slot.posY = y;
        slot.width = w;
        slot.height = h;
        slot.targetX = targetX;
        slot.targetY = targetY;
        slot.pixels = pixels;
        // During painting the caller's array is kept and the slot is flagged. Until
        // flushPixelCopies swaps in a copy, the flagged type matches no draw case, so the effect
        // is neither faded nor drawn, though its frame counter still advances.
        if (GameCanvas.painting) {
            slot.type |= 0x100;
        }
    }

    /**
     * camX and camY are subtracted only for the type 4 animation and text; the other types use
     * their stored coordinates as screen positions.
     */
    static void updateAndDrawAll(Graphics g, int camX, int camY) {
        // A second call in the same engine tick returns without drawing anything.
        if (EffectSlot.lastFrameTick == GameEngine.frameTicks) {
            return;
        }
        EffectSlot.lastFrameTick = GameEngine.frameTicks;
        for (int i = 0; i < EffectSlot.pool.length; i++) {
            EffectSlot slot = EffectSlot.pool[i];
            if (slot.type == 0) {
                continue;
            }
            switch (slot.type) {
                case 1: {
                    if (slot.frame > slot.duration) {
                        break;
                    }
                    // One sprite per 256 square pixels of area; a 64x64 rectangle gives 16.
                    int count = slot.width * slot.height >> 8;
                    int numFrames = GameEngine.effectSprites.frameDuration(slot.imageId);
                    // When the area is under 256, the animation plays once at the centre and
                    // drawing stops after its last frame.
                    if (count == 0) {
                        if (slot.frame >= numFrames) {
                            break;
                        }
                        GameEngine.effectSprites.draw(g, slot.imageId, slot.posX + (slot.width >> 1), slot.posY + (slot.height >> 1), slot.frame, 0);
                        break;
                    }
                    else {
                        int fade = slot.duration - slot.frame;
                        for (int pi = 0; pi < count; pi++) {
                            // Sprite pi starts pi frames after spawn, so one sprite appears per
                            // frame; the loop stops at the first sprite not yet started.
                            int age = slot.frame - pi;
                            if (age < 0) {
                                break;
                            }
                            int cycle = age / numFrames;
                            int phase = age % numFrames;
                            // Skips a sprite whose current loop could not finish before the effect
                            // ends. Example: 8 frames, duration 30 and frame 25 leave 5. Sprite 3
                            // (age 22, phase 6) needs 2 more frames and is drawn; sprite 0 (age
                            // 25, phase 1) needs 7 and is skipped.
                            if (numFrames - phase > fade) {
                                continue;
                            }
                            // The position hashes the loop count and sprite index, so it stays
                            // fixed for one loop and jumps to a new spot in the rectangle on the
                            // next.
                            int dx = GameUtils.hash((cycle << 7) + pi) % slot.width;
                            int dy = GameUtils.hash((cycle << 7) + pi + 1) % slot.height;
                            GameEngine.effectSprites.draw(g, slot.imageId, dx + slot.posX, dy + slot.posY, phase, 0);
                        }
                        break;
                    }
                }
                case 2: {
                    if (slot.frame > slot.duration) {
                        break;
                    }
                    // Places 21 sprites on a circle around the centre, with radius half the larger
                    // side and the angle advancing 18 per sprite. They start one per frame and use
                    // the same end-of-effect skip as type 1.
                    int cx = slot.posX + (slot.width >> 1);
                    int cy = slot.posY + (slot.height >> 1);
                    int dist = Math.max(slot.width, slot.height) >> 1;
                    int numFrames = GameEngine.effectSprites.frameDuration(slot.imageId);
                    int fade = slot.duration - slot.frame;
                    int pi = 0;
                    int angle = 0;
                    while (pi < 21) {
                        int age = slot.frame - pi;
                        if (age < 0) {
                            break;
                        }
                        int phase = age % numFrames;
                        if (numFrames - phase <= fade) {
                            int sinValue = GameUtils.sin(angle);
                            int cosval = GameUtils.cos(angle);
                            // The sin and cos products are shifted right by 16, so those values
                            // are used as fixed point with 16 fractional bits.
                            int posx = cx + (cosval * dist >> 16);
                            int posy = cy + (sinValue * dist >> 16);
                            GameEngine.effectSprites.draw(g, slot.imageId, posx, posy, phase, 0);
                        }
                        ++pi;
                        angle += 18;
                    }
                    break;
                }
                case 3: {
                    int j = 0;
                    int f = 0;
                    // Integrates each particle: velocity += acceleration, then position +=
                    // velocity, all with 8 fractional bits.
                    while (j < slot.particles.length) {
                        slot.particles[j + 2] += slot.particles[j + 4];
                        slot.particles[j + 3] += slot.particles[j + 5];
                        slot.particles[j + 0] += slot.particles[j + 2];
                        slot.particles[j + 1] += slot.particles[j + 3];
                        int px = slot.particles[j + 0] >> 8;
                        int py = slot.particles[j + 1] >> 8;
                        // A particle within 40 pixels of the target on both axes gets
                        // Integer.MAX_VALUE coordinates, far outside the screen. It is still drawn
                        // this frame at its old spot.
                        if (Math.abs(px - slot.targetX) < 40 && Math.abs(py - slot.targetY) < 40) {
                            slot.particles[j + 0] = Integer.MAX_VALUE;
                            slot.particles[j + 1] = Integer.MAX_VALUE;
                        }
                        // Animation frame 3*index + frame offsets each particle's phase, and the
                        // particle index is passed as the last argument.
                        GameEngine.effectSprites.draw(g, slot.imageId, px, py, (j >> 1) + slot.frame, f);
                        j += 6;
                        ++f;
                    }
                    break;
                }
                case 4: {
                    // The animation and text follow the camera; the plain image is drawn at its
                    // stored screen position.
                    if (slot.animation != null) {
                        slot.animation.draw(g, slot.imageId, slot.posX - camX, slot.posY - camY, slot.frame, 0);
                    }
                    if (slot.image != null) {
                        g.drawImage(slot.image, slot.posX, slot.posY, 0);
                    }
                    if (slot.text == null) {
                        break;
                    }
                    GameEngine.bodyFont.drawString(g, slot.text, slot.posX - camX, slot.posY - camY, 3);
                    break;
                }
                case 5:
                case 6: {
                    int[] pixels = slot.pixels;
                    int step = slot.fadeStep;
                    int p = pixels.length;
                    // Lowers every pixel's alpha by the step, clamping at 0 and keeping RGB. This
                    // changes the slot's array in place each frame.
                    while (p-- > 0) {
                        int pixel = pixels[p];
                        int alpha = (pixel >>> 24) - step;
                        if (alpha < 0) {
                            alpha = 0;
                        }
                        pixels[p] = (pixel & 0xFFFFFF | alpha << 24);
                    }
                    // Drawn with alpha processing, using width as the scan length.
                    g.drawRGB(slot.pixels, 0, slot.width, slot.posX, slot.posY, slot.width, slot.height, true);
                    if (slot.type == 6) {
                        // Type 6 also slides toward the target, calling approachCapped with a
                        // limit of 10 on each axis.
                        slot.posX = GameUtils.approachCapped(slot.posX, slot.targetX, 10);
                        slot.posY = GameUtils.approachCapped(slot.posY, slot.targetY, 10);
                    }
                    break;
                }
                case 9: {
                    int len = slot.text.length();
                    int tx = slot.posX;
                    int letter = 0;
                    while (letter < len) {
                        // The vertical offset comes from sin of |2*frame + letter - 10| * 5,
                        // scaled by 40 and shifted by 16. The phase moves 10 per frame and 5 per
                        // letter, so a wave runs along the text.
                        int ofs = GameUtils.sin(Math.abs(slot.frame + slot.frame + letter - 10) * 5) * 40 >> 16;
                        // Each letter is drawn on its own, and its returned advance moves x to the
                        // next letter.
                        int adv = GameEngine.scoreFont.drawText(g, slot.text, letter, 1, tx, slot.posY - ofs, 0);
                        tx += adv;
                        ++letter;
                    }
                    break;
                }
            }
            if (slot.type == 0) {
                continue;
            }
            // Every live effect requests a redraw, so its animation keeps running.
            GameEngine.requestRedraw();
            ++slot.frame;
            // The slot is freed once frame reaches duration; type 3 ends only through this check.
            if (slot.frame < slot.duration) {
                continue;
            }
            slot.reset();
        }
    }

    /**
     * Fills the bar in proportion to twice level over 15, capped at full width. Example: width 200
     * and level 3 give 200*6/15 = 80; level 8 or more fills all 200.
     */
    static void drawProgressBar(Graphics g, int x, int y, int width, int level, int style) {
        int doubled = level << 1;
        int capped = width * (doubled > 15 ? 15 : doubled) / 15;
        int leftW = GameEngine.effectSprites.getFrameWidth(5);
        int rightW = GameEngine.effectSprites.getFrameWidth(7);
        int midW = capped - leftW - rightW;
        int capH = GameEngine.effectSprites.getFrameHeight(6);
        // Centres the bar vertically on y.
        int offset = -capH >> 1;
        // When the fill is narrower than both caps together, each cap gets half the fill and is
        // cut by the clip, and the middle is dropped.
        boolean shortBar = capped < leftW + rightW;
        int leftPart = shortBar ? capped >> 1 : leftW;
        int rightPart = shortBar ? capped >> 1 : rightW;
        if (shortBar) {
            midW = 0;
        }
        // Clips the left cap to its share. The clip goes back to full screen after each cap, so
        // later drawing is unclipped.
        g.setClip(x, y + offset, leftPart, capH);
        GameEngine.effectSprites.draw(g, 5, x, y + offset, 0, 0);
        g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        GameEngine.effectSprites.drawAnim(g, 6, x + leftPart, y + offset, midW, capH, 0);
        g.setClip(x + leftPart + midW, y + offset, rightPart, capH);
        // The right cap is drawn with anchor 8 at the bar's right end and is clipped to its share.
        GameEngine.effectSprites.draw(g, 7, x + leftPart + midW + rightPart, y + offset, 0, 8);
        g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
    }

    /**
     * Gives each flagged slot its own copy of the pixel array and clears the flag, so later fading
     * changes the copy rather than the array passed to the spawn method.
     */
    static void flushPixelCopies() {
        for (int i = 0; i < EffectSlot.pool.length; i++) {
            EffectSlot slot = EffectSlot.pool[i];
            if ((slot.type & 0x100) != 0x0) {
                int[] copy = new int[slot.pixels.length];
                System.arraycopy(slot.pixels, 0, copy, 0, copy.length);
                slot.pixels = copy;
                slot.type ^= 0x100;
                GameEngine.requestRedraw();
            }
        }
    }

    /**
     * Frees the slot, since type 0 makes it claimable, and drops its animation, text, particle and
     * pixel references.
     */
    private void reset() {
        this.type = 0;
        this.animation = null;
        this.text = null;
        this.particles = null;
        this.pixels = null;
    }

    /**
     * Linear scan that returns the first free slot, or null when all ten are busy.
     */
    private static EffectSlot findFreeSlot() {
        for (int i = 0; i < EffectSlot.pool.length; i++) {
            if (EffectSlot.pool[i].type == 0) {
                return EffectSlot.pool[i];
            }
        }
        return null;
    }
}

/*
 * Runs a three-lane race mini-game: initRace sets up sprites, the scrolling track, the row map and
 * the level's parameters, update applies input and timers, and render both advances the race state
 * and draws each frame. Track rows are generated lazily in drawRows as they scroll into view and
 * are kept in a wrapping ByteMatrix that also holds each object's animation state. The car moves
 * toward smaller row numbers, from finishRow to startRow, so world y falls as the race goes on.
 * render reads the map for collisions, adjusts speed, jump and crash state, then draws the speed
 * bars and progress gauge.
 */
import com.jalrorel.sdk.android.Graphics;

final class RaceScene
{
    /**
     * Four values per level, indexed by selectedLevel * 4: countdown length in seconds, number of
     * rows between finishRow and startRow, upper bound of the random roll that places objects, and
     * the row interval of marker rows; the 40 entries cover ten levels.
     */
    private static int[] levelParams = {
        120, 150, 100, 149, 120, 200, 200, 190, 130, 300, 250, 149, 90, 300, 250, 59, 90, 400, 300, 39, 80, 400, 350, 26, 95, 500, 400, 27, 90, 500, 450, 25, 105, 600, 500, 30, 100, 600, 500, 25
    };
    /**
     * Layers 0 to 2 hold each lane's tile code per row, layers 3 to 5 the animation state of the
     * object in that lane, where -1 means not yet triggered and 0 or more counts frames since it
     * was.
     */
    private ByteMatrix roadMap;
    private int lookahead;
    private int randLimit;
    private int randThird;
    private int gridStep;
    private int steerRateFast;
    private int steerRateSlow;
    private int crashCount;
    private int pixelScale;
    private boolean goalReached;
    private boolean raceEnded;
    private boolean timedOut;
    private String banner;
    private int bannerTimer;
    /**
     * Top row index seen by the last drawRows call; a new row is generated only when this changes.
     */
    private int lastRow;
    private SpriteSheet sprites;
    private SpriteSheet hudSprites;
    private int tileWidth;
    private int tileHeight;
    private int halfTileWidth;
    private int halfTileHeight;
    private TiledScroller track;
    private int lane;
    private int carColumn;
    private int playerRow;
    private int frontRow;
    private int finishRow;
    private int startRow;
    private int targetX;
    private int trackY;
    private int carX;
    private int speed;
    private int jumpHeight;
    private int jumpVelocity;
    private boolean jumping;
    /**
     * Set from speed on a crash; it lowers the car on screen, shakes the camera while above 6 and
     * blocks another crash count until it is back at 0.
     */
    private int crashTimer;
    /**
     * Brightness level per bar of the speed meter, kept between frames so bars fade in and out
     * gradually.
     */
    private byte[] barLevels;
    private int animState;
    private int animFrame;
    /**
     * Frames left until the next speed step; reset to speedTickMax on every frame of a collision.
     */
    private int speedTick;
    private final int hashMask;
    private final int speedTickMax;
    private final int goalDistance;
    private final int speedStep;
    private final int crashPenalty;
    private final int jumpStartVelocity;
    private final byte markerCode;
    private byte[] sideObjects;
    private byte[] roadObjects;

    RaceScene() {
        hashMask = 983039;
        speedTickMax = 160;
        goalDistance = 275;
        speedStep = 30;
        crashPenalty = 25;
        jumpStartVelocity = 120;
        markerCode = Byte.MAX_VALUE;
        // randomTile picks from sideObjects for low rolls and roadObjects for higher ones; the two
        // zeros in roadObjects make half of those rolls empty road.
        sideObjects = new byte[] {
            12, 1
        };
        roadObjects = new byte[] {
            17, 15, 0, 0
        };
    }

    /**
     * Scales a size given for a 110-pixel-wide tile to the loaded tile width, since pixelScale is
     * that ratio times 256; with 55-pixel tiles it is 128 and 40 becomes 20.
     */
    private int scaleValue(final int value) {
        return this.pixelScale * value >> 8;
    }

    /**
     * Pass 0 draws the road tile of every lane into the scroller; pass 1 draws the start and
     * finish sprites and the lane objects straight to graphics, shifting world coordinates by x
     * and y.
     */
    private void drawRows(final Graphics graphics, final TiledScroller tiledScroller, int x, int y, final int top, final int bottom, final int pass) {
        final int firstRow = top / this.tileHeight;
        int rowY = this.tileHeight * firstRow;
        // Scrolling lowers top, so a changed first row is a row entering the view: its object
        // states are reset to untriggered and its three lanes rolled afresh, overwriting whatever
        // an older row left in those wrapped cells.
        if (this.lastRow != firstRow) {
            this.lastRow = firstRow;
            this.roadMap.setCell(3, firstRow, (byte)(-1));
            this.roadMap.setCell(4, firstRow, (byte)(-1));
            this.roadMap.setCell(5, firstRow, (byte)(-1));
            this.roadMap.setCell(0, firstRow, this.randomTile(firstRow));
            this.roadMap.setCell(1, firstRow, this.randomTile(firstRow));
            this.roadMap.setCell(2, firstRow, this.randomTile(firstRow));
            // Marker rows are kept even though they fill every lane.
            if (this.roadMap.getCell(0, firstRow) != this.markerCode) {
                // clear the row when every lane is blocked within the next three rows
                int leftBlocked = 0;
                int middleBlocked = 0;
                int rightBlocked = 0;
                // Rows firstRow + 1 and + 2 were rolled on earlier frames, so the check covers the
                // new row and the two below it on screen.
                for (int i = 0; i < 3; ++i) {
                    if (tileCost(this.roadMap.getCell(0, firstRow + i)) != 0) {
                        leftBlocked = 1;
                    }
                    if (tileCost(this.roadMap.getCell(1, firstRow + i)) != 0) {
                        middleBlocked = 1;
                    }
                    if (tileCost(this.roadMap.getCell(2, firstRow + i)) != 0) {
                        rightBlocked = 1;
                    }
                }
                if (leftBlocked + middleBlocked + rightBlocked >= 3) {
                    this.roadMap.setCell(0, firstRow, (byte)0);
                    this.roadMap.setCell(1, firstRow, (byte)0);
                    this.roadMap.setCell(2, firstRow, (byte)0);
                }
            }
        }
        // The two extra rows cover partly visible rows; e.g. a 320-pixel span with 40-pixel rows
        // gives 8 + 2 = 10 rows.
        int rowCount = (bottom - top) / this.tileHeight + 2;
        int row = firstRow;
        while (rowCount-- > 0) {
            // Lanes start one tile in from the left edge of the five-tile-wide track, so lane j
            // starts at (j + 1) * tileWidth.
            int colX = this.tileWidth;
            for (int j = 0; j < 3; ++j) {
                if (pass == 0) {
                    this.sprites.drawFrame(graphics, tiledScroller, 11, x + colX, y + rowY, 0, 0);
                }
                else if (pass == 1) {
                    // The start and finish sprites are drawn in the middle lane only while the car
                    // has not reached startRow.
                    if (row == this.startRow && j == 1 && this.playerRow > this.startRow) {
                        this.sprites.draw(graphics, 10, x + colX + this.halfTileWidth, y + rowY, GameEngine.frameTicks, 0);
                    }
                    if (row == this.finishRow && j == 1 && this.playerRow > this.startRow) {
                        this.sprites.draw(graphics, 16, x + colX + this.halfTileWidth, y + rowY, GameEngine.frameTicks, 0);
                    }
                    final byte cell = this.roadMap.getCell(j, row);
                    // Negative cells draw nothing, and 0 matches no case, so empty road draws
                    // nothing either.
                    if (cell >= 0) {
                        final int cellX = colX + this.halfTileWidth;
                        final int cellY = rowY + this.halfTileHeight;
                        switch (cell) {
                            case 12: {
                                // Once the car is in this lane within one row, the state is set to
                                // 0 and then counts up each drawn frame, playing sprite 13 and
                                // holding its last frame.
                                byte state = this.roadMap.getCell(j + 3, row);
                                if (state < 0 && j == this.carColumn && Math.abs(this.playerRow - row) < 2) {
                                    this.roadMap.setCell(j + 3, row, (byte)0);
                                }
                                if (state >= 0) {
                                    state = (byte)Math.min(state, this.sprites.frameDuration(13) - 1);
                                    this.sprites.draw(graphics, 13, x + cellX, y + cellY - 30, state, 0);
                                    this.roadMap.incrementCell(j + 3, row);
                                    break;
                                }
                                this.sprites.draw(graphics, 12, x + cellX, y + cellY - 30, GameEngine.frameTicks, 0);
                                break;
                            }
                            case 1: {
                                int drawY = cellY;
                                // When the cell below is empty or untriggered the sprite shifts
                                // with its screen y; e.g. screen y 160 and halfTileHeight 20 give
                                // 160 / 8 - 20 = 0.
                                if (this.roadMap.getCell(j, row + 1) <= 0) {
                                    drawY += (y + rowY >> 3) - this.halfTileHeight;
                                }
                                byte state = this.roadMap.getCell(j + 3, row);
                                // Triggers when the car is in this lane within two rows; the count
                                // then serves unclamped as the frame of sprite 0.
                                if (state < 0 && j == this.carColumn && Math.abs(this.playerRow - row) < 3) {
                                    this.roadMap.setCell(j + 3, row, (byte)0);
                                }
                                if (state >= 0) {
                                    this.sprites.draw(graphics, 0, x + cellX, drawY + y, state, 0);
                                    this.roadMap.incrementCell(j + 3, row);
                                    break;
                                }
                                this.sprites.draw(graphics, 1, x + cellX, drawY + y, GameEngine.frameTicks, 0);
                                break;
                            }
                            case 17: {
                                final byte state = this.roadMap.getCell(j + 3, row);
                                // Triggers only on the car's exact row and lane; sprite 18 then
                                // plays and holds its last frame.
                                if (state < 0 && j == this.carColumn && row == this.playerRow) {
                                    this.roadMap.setCell(j + 3, row, (byte)0);
                                }
                                if (state >= 0) {
                                    final int frame = Math.min(state, this.sprites.frameDuration(18) - 1);
                                    this.sprites.draw(graphics, 18, x + cellX, y + cellY, frame, 0);
                                    this.roadMap.incrementCell(j + 3, row);
                                    break;
                                }
                                this.sprites.draw(graphics, 17, x + cellX, y + cellY, GameEngine.frameTicks, 0);
                                break;
                            }
                            case 15: {
                                final byte state = this.roadMap.getCell(j + 3, row);
                                // Triggers only while the car is on the ground in this exact cell;
                                // sprite 14 then replaces 15 and the state is not advanced.
                                if (state < 0 && this.jumpHeight <= 0 && j == this.carColumn && row == this.playerRow) {
                                    this.roadMap.setCell(j + 3, row, (byte)0);
                                }
                                if (state >= 0) {
                                    this.sprites.draw(graphics, 14, x + cellX, y + cellY, 0, 0);
                                    break;
                                }
                                this.sprites.draw(graphics, 15, x + cellX, y + cellY, 0, 0);
                                break;
                            }
                            case 127: {
                                // Marker rows hold 127 in all three lanes, so the sprite is drawn
                                // once, at the third lane's column.
                                if (j == 2) {
                                    this.sprites.draw(graphics, 9, x + colX, y + rowY, GameEngine.frameTicks, 0);
                                    break;
                                }
                                break;
                            }
                        }
                    }
                }
                colX += this.tileWidth;
            }
            rowY += this.tileHeight;
            ++row;
        }
    }

    /**
     * Tiles a roadside strip at x with frame 19 on the left or 27 on the right over one screen
     * height, aligned to posY so it scrolls with the track. Pass 1 instead places decorations
     * chosen by a hash of each world y, so the same spot shows the same decoration every frame.
     */
    static void drawRoadside(final SpriteSheet spriteSheet, final Graphics graphics, final TiledScroller tiledScroller, final int x, final int top, final boolean leftSide, final int pass) {
        final int frameId = leftSide ? 19 : 27;
        final int frameHeight = spriteSheet.getFrameHeight(frameId);
        int start = top - (((tiledScroller == null) ? 0 : tiledScroller.posY) % frameHeight);
        int end = top + GameEngine.screenHeight;
        if (pass == 1) {
            // Pass 1 widens the range by 64 frames above and 4 below, so decorations anchored that
            // far outside the view are drawn too.
            start -= frameHeight << 6;
            end += frameHeight << 2;
        }
        for (int y = start; y < end; y += frameHeight) {
            if (pass == 0) {
                spriteSheet.drawFrame(graphics, tiledScroller, frameId, x, y, 0, 0);
            }
            else if (pass == 1 && y >= start) {
                // About 51 in 1024 positions get a decoration, ids 20 to 26 on the left and 28 to
                // 34 on the right from hash % 7; adding 500 to y for the left side makes the two
                // sides differ.
                final int hash = GameUtils.hash((leftSide ? 500 : 0) + y) & 0x3FF;
                if (hash <= 50) {
                    int decoration = hash % 7 + 20;
                    if (!leftSide) {
                        decoration += 8;
                    }
                    spriteSheet.drawFrame(graphics, tiledScroller, decoration, x, y, 0, 0);
                    // start now marks the end of this decoration, rounded down to whole frames,
                    // and the y >= start test skips positions it covers; e.g. frameHeight 32 and
                    // height 100 give start = y + 96.
                    start = spriteSheet.getFrameHeight(decoration) / frameHeight * frameHeight + y;
                }
            }
        }
    }

    /**
     * Pass -1 only returns the result of drawing frame 4, which render treats as a touch on the
     * car. Pass 0 draws frame 6 offset by the scaled jump height before the road objects; pass 1
     * picks and draws the car animation over them.
     */
    private boolean drawPlayer(final Graphics graphics, int x, int y, final int pass) {
        final int yOffset = this.sprites.getFrameHeight(4) >> 3;
        boolean hit = false;
        if (pass < 0) {
            hit = this.sprites.draw(graphics, 4, x, y + yOffset, 0, 0);
        }
        else {
            if (pass == 0) {
                this.sprites.draw(graphics, 6, x + (this.scaleValue(this.jumpHeight) >> 4) + 8, y + (this.scaleValue(this.jumpHeight) >> 5), 0, 1);
            }
            // The car rises by the scaled jump height / 32 and sinks by crashTimer pixels.
            y -= this.scaleValue(this.jumpHeight) >> 5;
            y += this.crashTimer;
            if (pass == 1) {
                // Later checks win: crash (2) over jump (5) over steering (7 or 8) over straight
                // (4); steering shows only when carX is more than 16 pixels from targetX.
                int anim = 4;
                if (Math.abs(this.carX - this.targetX) > 16) {
                    if (this.carX > this.targetX) {
                        anim = 7;
                    }
                    if (this.carX < this.targetX) {
                        anim = 8;
                    }
                }
                if (this.jumping) {
                    anim = 5;
                }
                if (this.crashTimer > 0) {
                    anim = 2;
                }
                int animFrame;
                // Changing animation restarts its frame count; 7 and 8 then hold their last frame.
                if (this.animState != anim) {
                    this.animState = anim;
                    animFrame = (this.animFrame = 0);
                }
                else {
                    animFrame = this.animFrame;
                }
                ++this.animFrame;
                // A finished crash animation falls back to 4, still drawn with the running frame
                // count.
                if (anim == 2) {
                    if (this.animFrame > this.sprites.frameDuration(2) - 1) {
                        anim = 4;
                    }
                }
                if (anim == 7) {
                    animFrame = Math.min(animFrame, this.sprites.frameDuration(7) - 1);
                }
                if (anim == 8) {
                    animFrame = Math.min(animFrame, this.sprites.frameDuration(8) - 1);
                }
                // Frame 3 is drawn under the car only once playerRow has reached startRow.
                if (this.playerRow <= this.startRow) {
                    this.sprites.draw(graphics, 3, x, y + yOffset, animFrame, 0);
                }
                this.sprites.draw(graphics, anim, x, y + yOffset, animFrame, 0);
            }
        }
        return hit;
    }

    /**
     * Rows at or past finishRow and at or before startRow stay -1, and every gridStep-th row
     * between them is a marker row. Otherwise a roll above randLimit, or of 0, gives empty road;
     * e.g. with randLimit 100 and randThird 33, roll 20 gives sideObjects[0] = 12 and roll 50
     * gives roadObjects[2] = 0.
     */
    private byte randomTile(final int row) {
        byte tile;
        if (row >= this.finishRow) {
            tile = -1;
        }
        else if (row <= this.startRow) {
            tile = -1;
        }
        else if (row % this.gridStep == 0) {
            tile = this.markerCode;
        }
        else {
            int roll = GameUtils.nextNonNegative() & 0x3FF;
            if (roll > this.randLimit) {
                roll = -1;
            }
            if (roll <= 0) {
                tile = 0;
            }
            else if (roll < this.randThird) {
                tile = this.sideObjects[roll % this.sideObjects.length];
            }
            else {
                tile = this.roadObjects[roll % this.roadObjects.length];
            }
        }
        return tile;
    }

    /**
     * Cost 2 tiles crash the car even in the air, cost 1 (the marker) only on the ground, and cost
     * 0, as for 0, 15 and -1, never.
     */
    private static int tileCost(final int tile) {
        return (tile == 17) ? 2 : ((tile == 12) ? 2 : ((tile == 1) ? 2 : ((tile == 127) ? 1 : 0)));
    }

    /**
     * Starts a jump only when isGrounded; render moves the car along the arc.
     */
    private void jump() {
        if (this.isGrounded()) {
            GameEngine.playSound("jump");
            this.jumpVelocity = this.jumpStartVelocity;
            this.jumping = true;
        }
    }

    private void setLane(final int lane) {
        if (this.lane != lane) {
            GameEngine.playSound("change");
        }
        this.lane = GameUtils.clamp(lane, 0, 2);
        // Centre of the lane's column; e.g. tileWidth 64 and lane 1 give 64 + 64 + 32 = 160.
        this.targetX = this.tileWidth + this.tileWidth * this.lane + (this.tileWidth >> 1);
    }

    /**
     * The tolerance of 10 lets the bounce settle, after which render snaps height and velocity to
     * 0.
     */
    private boolean isGrounded() {
        return Math.abs(this.jumpHeight) < 10 && Math.abs(this.jumpVelocity) < 10;
    }

    final void initRace() {
        // Seeding from the clock gives a different track each race.
        GameUtils.random.setSeed(System.currentTimeMillis());
        this.sprites = SpriteSheet.load("/raceA", GameEngine.lowResSprites ? 320 : GameEngine.screenWidth, 1000, true);
        this.hudSprites = SpriteSheet.load("/raceB", GameEngine.lowResSprites ? 320 : GameEngine.screenWidth, 800, true);
        this.tileWidth = this.sprites.getFrameWidth(11);
        this.tileHeight = this.sprites.getFrameHeight(11);
        this.halfTileWidth = this.tileWidth >> 1;
        this.halfTileHeight = this.tileHeight >> 1;
        // Example: 110-pixel tiles give pixelScale 256, so scaleValue returns its input; 128 or
        // below selects the slower steering rates.
        this.pixelScale = (this.tileWidth << 8) / 110;
        if (this.pixelScale <= 128) {
            this.steerRateFast = 20;
            this.steerRateSlow = 10;
        }
        else {
            this.steerRateFast = 25;
            this.steerRateSlow = 15;
        }
        final int trackWidth = this.tileWidth * 5;
        final int screenHeight = GameEngine.screenHeight;
        // The ten spare rows beyond one screen cover the extra rows drawRows draws and checks
        // below the view.
        final int mapRows = screenHeight / this.tileHeight + 10;
        this.roadMap = new ByteMatrix(6, mapRows);
        this.track = new TiledScroller(trackWidth, screenHeight);
        this.track.invalidateAll();
        this.track.paint(0);
        // posY starts at a large scaled value and is only decreased by scrolling during the race.
        this.track.posY = this.scaleValue(982839);
        this.track.scroll();
        this.track.paint(0);
        // The car sits a tile and a quarter above the bottom of the view.
        this.trackY = this.track.posY + screenHeight - this.tileHeight - (this.tileHeight >> 2);
        this.setLane(1);
        this.carX = this.targetX;
        this.speed = 0;
        this.speedTick = this.speedTickMax;
        final int paramIndex = MiniGamesMenu.selectedLevel * 4;
        // countdown starts at minus the level's seconds in milliseconds, so update times out when
        // its elapsed value reaches 0; level 0 gives -120000.
        GameEngine.countdown.reset(RaceScene.levelParams[paramIndex + 0] * -1000);
        GameEngine.timer.reset(0);
        this.lookahead = RaceScene.levelParams[paramIndex + 1];
        this.randLimit = RaceScene.levelParams[paramIndex + 2];
        this.gridStep = RaceScene.levelParams[paramIndex + 3];
        this.randThird = this.randLimit / 3;
        // finishRow lies one view height of rows ahead of the car and startRow lookahead rows
        // further; the race runs from finishRow toward startRow.
        this.playerRow = this.trackY / this.tileHeight;
        this.finishRow = this.playerRow - this.track.tileHeight / this.tileHeight;
        this.startRow = this.finishRow - this.lookahead;
        this.timedOut = false;
        this.raceEnded = false;
        this.goalReached = false;
        this.banner = GameUtils.getPropertyOrKey("raceStart");
        this.bannerTimer = 15;
        this.crashCount = 0;
    }

    final void render(final Graphics graphics) {
        final boolean showingBanner = this.banner != null;
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        // viewLeft centres the track horizontally.
        final int viewLeft = GameEngine.screenWidth - this.track.tileWidth >> 1;
        TiledScroller.cameraX = viewLeft;
        TiledScroller.cameraY = 0;
        if (this.crashTimer > 6) {
            TiledScroller.cameraX += GameUtils.randomInRange(-1, 1);
        }
        final int playerX = this.carX + viewLeft - this.track.posX;
        final int playerY = 0 + this.trackY - this.track.posY;
        // Touches on the panel area or while a banner shows are ignored.
        if (GameCanvas.stylusPressed && !showingBanner && GameCanvas.lastY > GameEngine.getPanelHeight()) {
            if (this.drawPlayer(graphics, playerX, playerY, -1)) {
                this.jump();
            }
            else {
                // A touch more than half a tile from the target lane's centre moves one lane
                // toward it.
                final int touchOffset = GameCanvas.lastX - viewLeft - this.targetX;
                if (Math.abs(touchOffset) > this.tileWidth >> 1) {
                    this.setLane(this.lane + ((touchOffset > 0) ? 1 : -1));
                }
            }
        }
        // carX moves toward targetX, more slowly while airborne.
        this.carX = GameUtils.approachCapped(this.carX, this.targetX, this.isGrounded() ? this.steerRateFast : this.steerRateSlow);
        final int posY = this.track.posY;
        final int viewBottom = posY + this.track.tileHeight;
        // Road tiles and roadside go into the track scroller, which drawWrapped puts on screen
        // inside the view clip; objects and the car are drawn straight to graphics after it, frame
        // 6 under the objects and the car over them.
        this.drawRows(null, this.track, 0, 0, posY, viewBottom, 0);
        drawRoadside(this.sprites, null, this.track, this.tileWidth, posY, true, 0);
        drawRoadside(this.sprites, null, this.track, this.tileWidth, posY, true, 1);
        drawRoadside(this.sprites, null, this.track, this.tileWidth << 2, posY, false, 0);
        drawRoadside(this.sprites, null, this.track, this.tileWidth << 2, posY, false, 1);
        graphics.setClip(viewLeft, 0, this.track.tileWidth, this.track.tileHeight);
        this.track.drawWrapped(graphics, TiledScroller.cameraX, TiledScroller.cameraY);
        graphics.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        this.drawPlayer(graphics, playerX, playerY, 0);
        this.drawRows(graphics, null, viewLeft, 0 - posY, posY, viewBottom + this.tileHeight, 1);
        this.drawPlayer(graphics, playerX, playerY, 1);
        if (!showingBanner) {
            // Before goalReached speed climbs toward 275 by steps of 5; reaching it starts the
            // countdown in update.
            if (!this.goalReached && this.speed < 275) {
                this.speed = GameUtils.approachCapped(this.speed, 275, 5);
                if (this.speed >= 275) {
                    this.goalReached = true;
                }
            }
            this.carColumn = (this.carX - this.tileWidth) / this.tileWidth;
            this.playerRow = (this.trackY + (this.tileHeight >> 2)) / this.tileHeight;
            this.frontRow = (this.trackY + (this.tileHeight >> 2)) / this.tileHeight;
            final byte cell = this.roadMap.getCell(this.carColumn, this.playerRow);
            final byte frontCell = this.roadMap.getCell(this.carColumn, this.frontRow);
            // The worse of the two cells decides: cost 2 crashes even in the air, cost 1 only on
            // the ground.
            final int cost = Math.max(tileCost(cell), tileCost(frontCell));
            if (cost == 0) {
                this.crashTimer = GameUtils.approachCapped(this.crashTimer, 0, 10);
            }
            else if (this.jumpHeight <= 0 || cost >= 2) {
                // Only the first frame of contact counts, since crashTimer stays non-zero while
                // the car is on the obstacle and only falls when cost is 0.
                if (this.crashTimer == 0) {
                    ++this.crashCount;
                    if (this.crashCount >= GameEngine.getAwardParamA(29)) {
                        GameEngine.giveAward(29);
                    }
                    switch (cell) {
                        case 1: {
                            GameEngine.playSound("crash_1");
                            break;
                        }
                        case 12: {
                            GameEngine.playSound("crash_2");
                            break;
                        }
                        case 17: {
                            GameEngine.playSound("crash_4");
                            break;
                        }
                        case 15: {
                            GameEngine.playSound("crash_3");
                            break;
                        }
                        case 127: {
                            GameEngine.playSound("crash_5");
                            break;
                        }
                    }
                    // Example: speed 300 drops to 275 and crashTimer becomes 275 >> 5 = 8.
                    if (this.speed > this.crashPenalty) {
                        this.speed -= this.crashPenalty;
                    }
                    this.crashTimer = this.speed >> 5;
                }
                // Every frame of collision restarts the wait for the next speed step.
                this.speedTick = this.speedTickMax;
            }
            // Before startRow speed gains speedStep every speedTickMax + 1 frames; past it the car
            // slows to 0 and the end-of-race awards are checked once.
            if (this.playerRow > this.startRow) {
                final int speedTick = this.speedTick - 1;
                this.speedTick = speedTick;
                if (speedTick < 0) {
                    this.speedTick = this.speedTickMax;
                    this.speed += this.speedStep;
                    if (this.speed > 500) {
                        GameEngine.playSound("speed1");
                    }
                    else {
                        GameEngine.playSound("speed");
                    }
                }
            }
            else {
                this.speed = GameUtils.approachCapped(this.speed, 0, 5);
                if (!this.raceEnded) {
                    this.raceEnded = true;
                    if (GameEngine.timer.elapsed() <= GameEngine.getAwardParamA(27) * 1000) {
                        GameEngine.giveAward(27);
                    }
                    if (this.crashCount == 0) {
                        GameEngine.giveAward(28);
                    }
                    if (MiniGamesMenu.selectedLevel >= 9) {
                        GameEngine.giveAward(30);
                    }
                }
            }
            // With pixelScale 256 and speed 275 the track scrolls 17 pixels a frame; trackY moves
            // with posY so the car keeps its screen position.
            final int scroll = this.scaleValue(this.speed) >> 4;
            this.track.posY -= scroll;
            this.trackY -= scroll;
            this.track.scroll();
            this.track.paint(0);
            // Gravity takes 10 per frame while above ground, so from 120 the height peaks at 780
            // after twelve frames; below ground the velocity is pushed back by a quarter of the
            // depth and damped by a quarter until isGrounded.
            this.jumpHeight += this.jumpVelocity;
            if (this.jumpHeight > 0) {
                this.jumpVelocity -= 10;
            }
            else if (this.jumpHeight < 0) {
                this.jumping = false;
                this.jumpVelocity -= this.jumpHeight >> 2;
                this.jumpVelocity -= this.jumpVelocity >> 2;
            }
            if (this.isGrounded()) {
                this.jumpVelocity = 0;
                this.jumpHeight = 0;
            }
        }
        final int frameHeight = this.hudSprites.getFrameHeight(7);
        final int panelHeight = GameEngine.getPanelHeight();
        // As many bars as fit between the panel and the bottom with 5-pixel margins; barY starts
        // at the lowest bar.
        final int barCount = (GameEngine.screenHeight - panelHeight - 5 - 5) / frameHeight;
        int barY = panelHeight + 5 + barCount * frameHeight - frameHeight;
        // Speed 500 or more lights every bar; e.g. 10 bars at speed 275 light 5.
        int litBars = this.speed * barCount / 500;
        if (litBars > barCount) {
            litBars = barCount;
        }
        if (this.barLevels == null || this.barLevels.length < barCount) {
            this.barLevels = new byte[barCount];
        }
        final int maxLevel = this.hudSprites.frameDuration(7) - 1;
        // Lit bars rise one level per frame, but a bar leaving 0 ends the loop, so higher bars
        // start one frame later each; unlit bars fall one level per frame.
        for (int i = 0; i < litBars; ++i) {
            if (this.barLevels[i] < maxLevel) {
                if (++this.barLevels[i] == 1) {
                    break;
                }
            }
        }
        for (int j = litBars; j < barCount; ++j) {
            if (this.barLevels[j] > 0) {
                --this.barLevels[j];
            }
        }
        for (int k = 0; k < barCount; ++k) {
            // Bars use sprite ids 7 to 10 by position from the bottom; at speed 450 or more lit
            // bars cycle frames 1 to 4.
            final int barFrame = k * 4 / barCount + 7;
            final byte level = this.barLevels[k];
            final int frame = (this.speed >= 450 && level != 0) ? ((Integer.MAX_VALUE - GameEngine.frameTicks + (k >> 1) & 0x3) + 1) : level;
            this.hudSprites.draw(graphics, barFrame, 5, barY, frame, 0);
            barY -= frameHeight;
        }
        this.hudSprites.draw(graphics, 1, 5, barY, 0, 0);
        this.hudSprites.draw(graphics, 0, (this.hudSprites.getFrameWidth(7) >> 1) + 5, GameEngine.screenHeight, 0, 33);
        if (this.speed >= 500) {
            final int stripeHeight = this.hudSprites.getFrameHeight(2);
            final int stripeStep = stripeHeight - (stripeHeight >> 3);
            int stripeIndex = 0;
            // At full speed stripes run down the left edge, overlapping by an eighth of their
            // height.
            for (int stripeY = GameEngine.getPanelHeight(); stripeY < GameEngine.screenHeight; stripeY += stripeStep, ++stripeIndex) {
                this.hudSprites.draw(graphics, 2, 5, stripeY, stripeIndex + GameEngine.frameTicks >> 1, 0);
            }
        }
        final int frameWidth = this.hudSprites.getFrameWidth(3);
        final int gaugeX = GameEngine.screenWidth - 5 - frameWidth;
        this.hudSprites.drawAnim(graphics, 3, gaugeX, 5, frameWidth, GameEngine.screenHeight - 5 - 5, 0);
        this.hudSprites.draw(graphics, 5, gaugeX, 5, 0, 0);
        this.hudSprites.draw(graphics, 4, gaugeX, GameEngine.screenHeight - 5, 0, 32);
        // Progress is the share of the rows from finishRow to startRow covered, scaled to the
        // gauge height between 5-pixel margins, so the marker rises as the car nears startRow.
        final int progress = (this.finishRow * this.tileHeight - this.trackY) * (GameEngine.screenHeight - 5 - 5) / (this.finishRow - this.startRow) / this.tileHeight;
        final int markerY = GameEngine.screenHeight - 5 - progress;
        this.hudSprites.draw(graphics, 6, gaugeX + (frameWidth >> 1) - 1, markerY, 0, 3);
        if (this.banner != null) {
            GameEngine.drawText(graphics, this.banner);
            // A touch while a banner or the win text shows becomes input 16 for update.
            if (GameEngine.touchPending) {
                GameEngine.nextInput = 16;
            }
        }
        if (this.raceEnded && this.speed == 0) {
            GameEngine.drawText(graphics, GameUtils.getPropertyOrKey("raceWin"));
            GameEngine.drawText(graphics, GameUtils.getPropertyOrKey("PRESS_ON_SCREEN_TO_CONTINUE"));
            if (GameEngine.touchPending) {
                GameEngine.nextInput = 16;
            }
        }
        GameEngine.drawHud(graphics, false);
    }

    final void update() {
        GameEngine.requestRedraw();
        // The debug flag ends the race at once.
        if (GameCanvas.debugOverlay) {
            GameCanvas.debugOverlay = false;
            this.speed = 0;
            this.raceEnded = true;
            this.goalReached = true;
        }
        if (this.timedOut) {
            // After a time-out, once the banner has shown for its frames, input 16 restarts the
            // race.
            if (this.bannerTimer-- < 0 && GameEngine.currentInput == 16) {
                this.initRace();
            }
            return;
        }
        // The clocks run only between reaching the starting speed and the end of the race.
        if (this.goalReached && !this.raceEnded && !this.timedOut) {
            if (GameEngine.countdown.update(System.currentTimeMillis())) {
                GameEngine.countdown.toString();
            }
            if (GameEngine.countdown.elapsed() >= 0) {
                this.timedOut = true;
                this.banner = GameUtils.getPropertyOrKey("timeOver");
                this.bannerTimer = 15;
            }
            GameEngine.timer.update(System.currentTimeMillis());
        }
        // Input 16 after the car has stopped at the end leaves the race.
        if (this.raceEnded && this.speed == 0 && GameEngine.currentInput == 16) {
            GameEngine.advanceSequence();
            return;
        }
        // A banner stays at least bannerTimer frames, then any input clears it; fireHeld is
        // cleared so that input does not also jump.
        if (this.banner != null && this.bannerTimer-- < 0 && GameEngine.currentInput != 0) {
            this.banner = null;
            GameCanvas.fireHeld = false;
        }
        // One input is handled per update in this order, and each held flag is cleared so a press
        // moves or jumps once.
        if (GameEngine.currentInput == 64) {
            GameEngine.showMessage(GameUtils.getPropertyOrKey("toMenu"), 100);
        }
        else if (GameCanvas.leftHeld) {
            GameCanvas.leftHeld = false;
            this.setLane(this.lane - 1);
        }
        else if (GameCanvas.rightHeld) {
            GameCanvas.rightHeld = false;
            this.setLane(this.lane + 1);
        }
        else if (GameCanvas.fireHeld) {
            GameCanvas.fireHeld = false;
            this.jump();
        }
    }
}

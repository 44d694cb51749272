/*
 * Runs a paddle-ball minigame on a race-track backdrop: the player's paddle sits near the bottom,
 * an automated paddle sits near the top, and the first to three goals wins. init must run before
 * render or update, because it loads the sprites, sets the screen-to-field scale and scores, and
 * calls resetRound. update drives the state machine: 0 waits to serve, 1 plays, 2 and 3 follow a
 * player or enemy goal, and 4 and 5 mean the match is won or lost. In state 1 it moves the ball
 * and both paddles in field units, where the field is toFixed(100) wide and tall. render converts
 * those units to pixels and draws the scene, scores and state text.
 */
import com.jalrorel.sdk.android.Graphics;

final class PingGame {

    /**
     * The table holds six values per level: ball speed, speed gain per player hit, enemy
     * acceleration, enemy top speed, paddle acceleration and paddle top speed. resetRound reads it
     * at selectedLevel * 6, so its 60 entries cover levels 0 to 9.
     */
    private static int[] LEVEL_TABLE = new int[]{
        GameUtils.divideFixed(6, 4), GameUtils.divideFixed(1, 10), GameUtils.divideFixed(1, 9), GameUtils.divideFixed(5, 5), GameUtils.divideFixed(8, 8), GameUtils.divideFixed(6, 4), GameUtils.divideFixed(7, 4), GameUtils.divideFixed(1, 9),
        GameUtils.divideFixed(2, 9), GameUtils.divideFixed(6, 5), GameUtils.divideFixed(8, 8), GameUtils.divideFixed(6, 4), GameUtils.divideFixed(8, 4), GameUtils.divideFixed(1, 9), GameUtils.divideFixed(3, 9), GameUtils.divideFixed(6, 5), GameUtils.divideFixed(7, 8),
        GameUtils.divideFixed(7, 4), GameUtils.divideFixed(8, 4), GameUtils.divideFixed(1, 8), GameUtils.divideFixed(4, 9), GameUtils.divideFixed(7, 5), GameUtils.divideFixed(6, 8), GameUtils.divideFixed(8, 4), GameUtils.divideFixed(9, 4), GameUtils.divideFixed(1, 8),
        GameUtils.divideFixed(5, 9), GameUtils.divideFixed(7, 5), GameUtils.divideFixed(5, 8), GameUtils.divideFixed(8, 4), GameUtils.divideFixed(9, 4), GameUtils.divideFixed(1, 8), GameUtils.divideFixed(6, 9), GameUtils.divideFixed(8, 5), GameUtils.divideFixed(4, 8),
        GameUtils.divideFixed(9, 4), GameUtils.divideFixed(10, 4), GameUtils.divideFixed(1, 7), GameUtils.divideFixed(7, 9), GameUtils.divideFixed(8, 5), GameUtils.divideFixed(3, 8), GameUtils.divideFixed(9, 4), GameUtils.divideFixed(10, 4), GameUtils.divideFixed(1, 7),
        GameUtils.divideFixed(8, 9), GameUtils.divideFixed(9, 5), GameUtils.divideFixed(3, 8), GameUtils.divideFixed(9, 4), GameUtils.divideFixed(11, 4), GameUtils.divideFixed(1, 6), GameUtils.divideFixed(9, 9), GameUtils.divideFixed(9, 5), GameUtils.divideFixed(2, 8),
        GameUtils.divideFixed(10, 4), GameUtils.divideFixed(12, 4), GameUtils.divideFixed(1, 6), GameUtils.divideFixed(9, 9), GameUtils.divideFixed(10, 5), GameUtils.divideFixed(2, 8), GameUtils.divideFixed(10, 4)
    };
    private int fieldWidth;
    private int fieldHeight;
    private int ballX;
    private int ballY;
    private int playerX;
    /**
     * This is the player paddle's y position; it also anchors the serve position and the player
     * hit test.
     */
    private int baseY;
    private int enemyX;
    private int enemyY;
    /**
     * Angles are in degrees. Angles above 180 send the ball toward the enemy at the small-y end,
     * as the serve (270 ± 60) and player returns (270 + tilt) show; enemy returns use 90 - tilt.
     */
    private int ballAngle;
    private int ballSpeed;
    private int speedStep;
    /**
     * halfSize is both the half-width of a paddle and the enemy hit window. It and sideMargin are
     * derived from ballRange in init.
     */
    private int halfSize;
    /**
     * ballRange is the player's vertical hit window and the serve gap above baseY; four times it
     * is how far past an edge the ball must go to score.
     */
    private int ballRange;
    private int sideMargin;
    private int playerVel;
    /**
     * These index animations in ballSprite: 1 is the hit swing, 2 is moving and 3 is idle. The
     * enemy uses 4, 5 and 6, and the ball uses 0.
     */
    private int playerAnim;
    private int playerAnimFrame;
    private int playerScore;
    private int enemyVel;
    private int enemyAnim;
    private int enemyAnimFrame;
    private int enemyScore;
    private int ballFrame;
    private int marginX;
    private int marginY;
    /**
     * These give field units per screen pixel along each axis. Dividing by them converts to
     * pixels, and multiplying converts back.
     */
    private int trackWidth;
    private int trackHeight;
    private SpriteSheet raceSprite;
    private SpriteSheet ballSprite;
    private SpriteSheet pingSprite;
    private int state;
    /**
     * This counts update calls during which input is ignored after a goal (set to 20), so a held
     * touch does not serve again at once.
     */
    private int stateTimer;
    /**
     * blinkStateA/B hold the score last drawn, and blinkTimerA/B hold the frame within that
     * score's animation. The timer restarts when the score changes.
     */
    private int blinkTimerA;
    private int blinkStateA;
    private int blinkTimerB;
    private int blinkStateB;
    private final int MAX_LEVEL = 60;
    /**
     * The values set in the constructor are overwritten by resetRound from LEVEL_TABLE whenever
     * init runs.
     */
    private int paddleAccel;
    private int paddleMaxSpeed;
    private int enemyAccel;
    private int enemyMaxSpeed;

    PingGame() {
        state = 0;
        stateTimer = 0;
        speedStep = GameUtils.divideFixed(1, 6);
        paddleAccel = GameUtils.divideFixed(1, 4);
        paddleMaxSpeed = GameUtils.divideFixed(6, 2);
        enemyAccel = GameUtils.divideFixed(1, 4);
        enemyMaxSpeed = GameUtils.divideFixed(4, 2);
    }

    /**
     * Centres both paddles at x = 50 (player at y = 98, enemy at y = 2) and places the ball one
     * ballRange above the player. ballRange must already be set, which is why init assigns it
     * before calling this.
     */
    private void resetRound() {
        playerX = GameUtils.toFixed(50);
        baseY = GameUtils.toFixed(98);
        enemyX = GameUtils.toFixed(50);
        enemyY = GameUtils.toFixed(2);
        enemyVel = 0;
        playerVel = 0;
        playerAnim = 3;
        enemyAnim = 6;
        enemyAnimFrame = 0;
        playerAnimFrame = 0;
        ballX = GameUtils.toFixed(50);
        ballY = baseY - ballRange;
        // The ball is served toward the enemy, up to 60 degrees off vertical; an offset of 20
        // gives angle 290.
        ballAngle = GameUtils.randomInRange(-60, 60) + 270;
        // For example, level 2 reads entries 12 to 17.
        int index = MiniGamesMenu.selectedLevel * 6;
        ballSpeed = LEVEL_TABLE[index + 0];
        speedStep = LEVEL_TABLE[index + 1];
        enemyAccel = LEVEL_TABLE[index + 2];
        enemyMaxSpeed = LEVEL_TABLE[index + 3];
        paddleAccel = LEVEL_TABLE[index + 4];
        paddleMaxSpeed = LEVEL_TABLE[index + 5];
    }

    final void init() {
        marginX = 20;
        marginY = 20;
        // The usable area is the screen minus a 20-pixel margin on each side, mapped onto 100
        // field units.
        trackWidth = GameUtils.divideFixed(100, GameEngine.screenWidth - (marginX << 1));
        trackHeight = GameUtils.divideFixed(100, GameEngine.screenHeight - (marginY << 1));
        // These are percentages of a 1280x800 reference, and the axis with the smaller ratio sets
        // the sprite scale. For a 1920x1080 screen, 150 vs 135 gives height scaling, so 1080/800
        // is passed.
        int scaleW = GameEngine.screenWidth * 100 / 1280;
        int scaleH = GameEngine.screenHeight * 100 / 800;
        raceSprite = SpriteSheet.load("/raceA", scaleW < scaleH ? GameEngine.screenWidth : GameEngine.screenHeight, scaleW < scaleH ? 1280 : 800, true);
        ballSprite = SpriteSheet.load("/ping05", scaleW < scaleH ? GameEngine.screenWidth : GameEngine.screenHeight, scaleW < scaleH ? 1280 : 800, true);
        pingSprite = SpriteSheet.load("/ping_points", scaleW < scaleH ? GameEngine.screenWidth : GameEngine.screenHeight, scaleW < scaleH ? 1280 : 800, true);
        enemyScore = 0;
        playerScore = 0;
        // ballRange must be set before resetRound, which uses it for the serve position.
        ballRange = GameUtils.toFixed(11);
        halfSize = ballRange >> 1;
        sideMargin = ballRange >> 2;
        fieldWidth = GameUtils.toFixed(100);
        fieldHeight = GameUtils.toFixed(100);
        resetRound();
        state = 0;
    }

    final void render(Graphics g) {
        // This is the ball height in pixels; the paddles are drawn half of it below their field y.
        int ballSize = GameUtils.toInt(GameUtils.divideFixed(ballRange, trackHeight));
        raceSprite.drawAnim(g, 11, 0, 0, GameEngine.screenWidth, GameEngine.screenHeight, 0);
        RaceScene.drawRoadside(raceSprite, g, null, marginX, 0, true, 0);
        RaceScene.drawRoadside(raceSprite, g, null, marginX, 0, true, 1);
        RaceScene.drawRoadside(raceSprite, g, null, GameEngine.screenWidth - marginX, 0, false, 0);
        RaceScene.drawRoadside(raceSprite, g, null, GameEngine.screenWidth - marginX, 0, false, 1);
        // Field coordinates are drawn relative to the margin origin, and the translation is undone
        // before the overlay text and scores.
        g.translate(marginX, marginY);
        int screenX = GameUtils.toInt(GameUtils.divideFixed(ballX, trackWidth));
        int screenY = GameUtils.toInt(GameUtils.divideFixed(ballY, trackHeight));
        ballSprite.draw(g, 0, screenX, screenY, ballFrame, 0);
        // Animation frames advance once per render call and wrap at the animation's length. update
        // relies on a frame of 0 to detect that a hit swing has finished.
        ballFrame++;
        if (ballFrame >= ballSprite.frameDuration(0)) {
            ballFrame = 0;
        }
        screenX = GameUtils.toInt(GameUtils.divideFixed(playerX, trackWidth));
        screenY = GameUtils.toInt(GameUtils.divideFixed(baseY, trackHeight));
        ballSprite.draw(g, playerAnim, screenX, (ballSize >> 1) + screenY, playerAnimFrame, 0);
        playerAnimFrame++;
        if (playerAnimFrame >= ballSprite.frameDuration(playerAnim)) {
            playerAnimFrame = 0;
        }
        screenX = GameUtils.toInt(GameUtils.divideFixed(enemyX, trackWidth));
        screenY = GameUtils.toInt(GameUtils.divideFixed(enemyY, trackHeight));
        ballSprite.draw(g, enemyAnim, screenX, (ballSize >> 1) + screenY, enemyAnimFrame, 0);
        enemyAnimFrame++;
        if (enemyAnimFrame >= ballSprite.frameDuration(enemyAnim)) {
            enemyAnimFrame = 0;
        }
        g.translate(-marginX, -marginY);
        // State 1 (play) shows no message.
        switch (state) {
            case 0: {
                GameEngine.bodyFont.drawString(g, GameUtils.getPropertyOrKey("tapToStart"), GameEngine.centerX, GameEngine.centerY, 3);
                break;
            }
            case 3: {
                GameEngine.bodyFont.drawString(g, GameUtils.getPropertyOrKey("pingEnemyGoal"), GameEngine.centerX, GameEngine.centerY, 3);
                break;
            }
            case 2: {
                GameEngine.bodyFont.drawString(g, GameUtils.getPropertyOrKey("pingPlayerGoal"), GameEngine.centerX, GameEngine.centerY, 3);
                break;
            }
            case 4: {
                GameEngine.bodyFont.drawString(g, GameUtils.getPropertyOrKey("pingPlayerWin") + " " + GameUtils.getPropertyOrKey("PRESS_ON_SCREEN_TO_CONTINUE"), GameEngine.centerX, GameEngine.centerY, 3);
                break;
            }
            case 5: {
                GameEngine.bodyFont.drawString(g, GameUtils.getPropertyOrKey("pingEnemyWin") + " " + GameUtils.getPropertyOrKey("PRESS_ON_SCREEN_TO_CONTINUE"), GameEngine.centerX, GameEngine.centerY, 3);
            }
        }
        // When a score changes, its animation restarts from frame 0 so the new value plays in.
        if (blinkStateA != playerScore) {
            blinkStateA = playerScore;
            blinkTimerA = 0;
        }
        if (blinkStateB != enemyScore) {
            blinkStateB = enemyScore;
            blinkTimerB = 0;
        }
        // The score sprites are drawn at half of animation 0's frame width across and at the
        // screen's bottom edge. The player uses animation 1 + score and the enemy uses 5 + score,
        // so scores 0 to 3 map to animations 1 to 4 and 5 to 8.
        int px = pingSprite.getFrameWidth(0) >> 1;
        int py = GameEngine.screenHeight;
        pingSprite.draw(g, 0, px, py, 0, 0);
        pingSprite.draw(g, 1 + blinkStateA, px, py, blinkTimerA, 0);
        pingSprite.draw(g, 5 + blinkStateB, px, py, blinkTimerB, 0);
        // Score timers stop at the last frame and hold it rather than looping.
        if (pingSprite.frameDuration(1) - 1 > blinkTimerA) {
            blinkTimerA++;
        }
        if (pingSprite.frameDuration(5) - 1 > blinkTimerB) {
            blinkTimerB++;
        }
        // Each render asks for another redraw, so the animations keep running.
        GameEngine.requestRedraw();
    }

    /**
     * Only one branch runs per call, in this priority: the debug flag (consumed, then
     * advanceSequence), the menu input code, the waiting states, the finished states, then live
     * play.
     */
    final void update() {
        if (GameCanvas.debugOverlay) {
            GameCanvas.debugOverlay = false;
            GameEngine.advanceSequence();
        } else if (GameEngine.currentInput == 64) {
            GameEngine.showMessage(GameUtils.getPropertyOrKey("toMenu"), 100);
        } else if (state == 0 || state == 3 || state == 2) {
            // After a goal, stateTimer must run out before a key or touch serves. Serving starts
            // the swing animation halfway through and enters state 1.
            if (stateTimer > 0) {
                stateTimer--;
            } else if (GameCanvas.anyKeyHeld || GameCanvas.pointerDown) {
                playerAnim = 1;
                playerAnimFrame = ballSprite.frameDuration(1) >> 1;
                state = 1;
            }
        } else if (state == 4 || state == 5) {
            if (stateTimer > 0) {
                stateTimer--;
            } else if (GameCanvas.anyKeyHeld || GameCanvas.pointerDown) {
                // A finished match is left only through GameEngine.advanceSequence after the
                // lockout.
                GameEngine.advanceSequence();
            }
        } else {
            ballX += GameUtils.multiplyFixed(ballSpeed, GameUtils.cos(ballAngle));
            ballY += GameUtils.multiplyFixed(ballSpeed, GameUtils.sin(ballAngle));
            // Side walls reflect the ball with 180 - angle, so 300 becomes -120 and is normalised
            // to 240. Past the top or bottom edge, nothing happens until the ball is four
            // ballRange beyond it; only then does a goal count.
            if (ballX < 0 || ballX > fieldWidth || ballY < 0 || ballY > fieldHeight) {
                if (ballX < 0) {
                    ballX = 0;
                    ballAngle = 180 - ballAngle;
                } else if (ballX > fieldWidth) {
                    ballX = fieldWidth;
                    ballAngle = 180 - ballAngle;
                } else if (ballY < -(ballRange << 2)) {
                    // resetRound runs before the score changes, so the next serve always starts
                    // from the player's side.
                    resetRound();
                    state = 2;
                    playerScore++;
                    stateTimer = 20;
                    // The first side to reach three goals ends the match. A win also plays its
                    // sound and gives award 38 if the enemy scored none and award 39 at level 9 or
                    // higher.
                    if (playerScore >= 3) {
                        state = 4;
                        GameEngine.playSound("win_ping");
                        if (enemyScore == 0) {
                            GameEngine.giveAward(38);
                        }
                        if (MiniGamesMenu.selectedLevel >= 9) {
                            GameEngine.giveAward(39);
                        }
                    } else {
                        GameEngine.playSound("goal_1");
                    }
                } else if (ballY > fieldHeight + (ballRange << 2)) {
                    resetRound();
                    state = 3;
                    enemyScore++;
                    stateTimer = 20;
                    if (enemyScore >= 3) {
                        state = 5;
                        GameEngine.playSound("x_goal_3");
                    } else {
                        GameEngine.playSound("x_goal_1");
                    }
                }
                // The angle is kept in [0, 360) so the angle > 180 tests below stay valid.
                while (ballAngle < 0) {
                    ballAngle += 360;
                }
                while (ballAngle >= 360) {
                    ballAngle -= 360;
                }
            }
            boolean left = false;
            boolean right = false;
            if (GameCanvas.pointerDown) {
                // The touch point is converted from screen pixels (relative to the margin) into
                // field units.
                int nx = GameUtils.multiplyFixed(trackWidth, GameUtils.toFixed(GameCanvas.lastX - marginX));
                int ny = GameUtils.multiplyFixed(trackHeight, GameUtils.toFixed(GameCanvas.lastY - marginY));
                // If this step's velocity would carry the paddle past the touched x, the paddle
                // snaps there and stops instead of overshooting.
                if (playerVel < 0 && playerX + playerVel < nx || playerVel > 0 && playerX + playerVel > nx) {
                    playerX = nx;
                    playerVel = 0;
                } else if (nx >= 0 && nx <= GameUtils.toFixed(100) && ny >= GameUtils.toFixed(100) >> 1 && ny <= GameUtils.toFixed(100)) {
                    left = nx < playerX;
                    right = nx > playerX;
                }
            }
            if (GameCanvas.leftHeld || left) {
                // Starting from rest applies acceleration twice for a quicker start. When no
                // direction is held, velocity decays toward 0 and is clamped so it never changes
                // sign.
                if (playerVel == 0) {
                    playerVel -= paddleAccel;
                }
                playerVel -= paddleAccel;
            } else if (GameCanvas.rightHeld || right) {
                if (playerVel == 0) {
                    playerVel += paddleAccel;
                }
                playerVel += paddleAccel;
            } else if (playerVel > 0) {
                playerVel -= paddleAccel;
                if (playerVel < 0) {
                    playerVel = 0;
                }
            } else if (playerVel < 0) {
                playerVel += paddleAccel;
                if (playerVel > 0) {
                    playerVel = 0;
                }
            }
            playerX += playerVel;
            // Hitting a side reverses and halves the velocity. The speed cap below applies after
            // this step's move, which used the uncapped velocity.
            if (playerX - halfSize < 0) {
                playerX = halfSize;
                playerVel = -(playerVel >> 1);
            }
            if (playerX + halfSize > fieldWidth) {
                playerX = fieldWidth - halfSize;
                playerVel = -(playerVel >> 1);
            }
            if (playerVel < -paddleMaxSpeed) {
                playerVel = -paddleMaxSpeed;
            }
            if (playerVel > paddleMaxSpeed) {
                playerVel = paddleMaxSpeed;
            }
            // A finished swing (frame wrapped to 0 in render) returns to idle. Otherwise the
            // animation follows whether the paddle is moving, and it restarts only when it
            // switches.
            if (playerAnim == 1 && playerAnimFrame == 0) {
                playerAnim = 3;
                playerAnimFrame = 0;
            }
            if (playerAnim != 1) {
                if (playerAnim != 2 && playerVel != 0) {
                    playerAnim = 2;
                    playerAnimFrame = 0;
                } else if (playerAnim != 3 && playerVel == 0) {
                    playerAnim = 3;
                    playerAnimFrame = 0;
                }
            }
            int dxABS = Math.abs(ballX - playerX);
            int dyABS = Math.abs(ballY - baseY);
            // A hit needs the ball within halfSize across, within ballRange vertically, and above
            // the paddle's line.
            if (dxABS < halfSize && dyABS < ballRange && ballY < baseY) {
                // The tilt is the ball's offset from the paddle centre as a fraction of halfSize
                // times 60 degrees. An offset of half of halfSize gives 30, and the ball leaves at
                // 300.
                int tilt = GameUtils.toInt(GameUtils.divideFixed((ballX - playerX) * 60, halfSize));
                if (tilt < -60) {
                    tilt = -60;
                }
                if (tilt > 60) {
                    tilt = 60;
                }
                ballAngle = 270 + tilt;
                // Placing the ball at the serve gap keeps it outside the hit window on the next
                // update.
                ballY = baseY - ballRange;
                GameEngine.playSound("hit_1");
                // Only player hits speed the ball up, and the speed is capped at toFixed(5).
                ballSpeed += speedStep;
                if (ballSpeed > GameUtils.toFixed(5)) {
                    ballSpeed = GameUtils.toFixed(5);
                }
                if (playerAnim != 1) {
                    playerAnim = 1;
                    playerAnimFrame = ballSprite.frameDuration(1) >> 1;
                }
            }
            // This looks four steps ahead: if the ball will then be within halfSize of the paddle,
            // the swing starts at frame 2 so it lines up with the coming hit. The swing restarts
            // at frame 2 on every update while that holds.
            int bxAdd = GameUtils.multiplyFixed(ballSpeed, GameUtils.cos(ballAngle)) << 2;
            int byAdd = GameUtils.multiplyFixed(ballSpeed, GameUtils.sin(ballAngle)) << 2;
            int dxAdd = Math.abs(bxAdd + ballX - playerX);
            int dyAdd = Math.abs(byAdd + ballY - baseY);
            if (dxAdd < halfSize && dyAdd < halfSize && ballY < baseY) {
                playerAnim = 1;
                playerAnimFrame = 2;
            }
            // The enemy chases only while the ball heads its way (angle above 180), and a
            // sideMargin dead zone stops jitter; otherwise it brakes to 0 without reversing.
            if (ballAngle > 180 && enemyX - sideMargin > ballX) {
                enemyVel -= enemyAccel;
            } else if (ballAngle > 180 && enemyX + sideMargin < ballX) {
                enemyVel += enemyAccel;
            } else if (enemyVel > 0) {
                enemyVel -= enemyAccel;
                if (enemyVel < 0) {
                    enemyVel = 0;
                }
            } else if (enemyVel < 0) {
                enemyVel += enemyAccel;
                if (enemyVel > 0) {
                    enemyVel = 0;
                }
            }
            enemyX += enemyVel;
            if (enemyX - halfSize < 0) {
                enemyX = halfSize;
                enemyVel = -(enemyVel >> 1);
            }
            if (enemyX + halfSize > fieldWidth) {
                enemyX = fieldWidth - halfSize;
                enemyVel = -(enemyVel >> 1);
            }
            if (enemyVel < -enemyMaxSpeed) {
                enemyVel = -enemyMaxSpeed;
            }
            if (enemyVel > enemyMaxSpeed) {
                enemyVel = enemyMaxSpeed;
            }
            if (enemyAnim == 4 && enemyAnimFrame == 0) {
                enemyAnim = 6;
                enemyAnimFrame = 0;
            }
            if (enemyAnim != 4) {
                if (enemyAnim != 5 && enemyVel != 0) {
                    enemyAnim = 5;
                    enemyAnimFrame = 0;
                } else if (enemyAnim != 6 && enemyVel == 0) {
                    enemyAnim = 6;
                    enemyAnimFrame = 0;
                }
            }
            dxABS = Math.abs(ballX - enemyX);
            dyABS = Math.abs(ballY - enemyY);
            // The enemy hit window is a square of halfSize on both axes with no direction check.
            // The return angle 90 - tilt sends the ball back toward the player, and the ball is
            // moved just below the enemy to avoid a repeat hit.
            if (dxABS < halfSize && dyABS < halfSize) {
                int tilt = GameUtils.toInt(GameUtils.divideFixed((ballX - enemyX) * 60, halfSize));
                if (tilt < -60) {
                    tilt = -60;
                }
                if (tilt > 60) {
                    tilt = 60;
                }
                ballAngle = 90 - tilt;
                ballY = enemyY + halfSize;
                GameEngine.playSound("hit_1");
                if (enemyAnim != 4) {
                    enemyAnim = 4;
                    enemyAnimFrame = ballSprite.frameDuration(4) >> 1;
                }
            }
            // The four-step look-ahead for the enemy swing works the same way as the player's.
            bxAdd = GameUtils.multiplyFixed(ballSpeed, GameUtils.cos(ballAngle)) << 2;
            byAdd = GameUtils.multiplyFixed(ballSpeed, GameUtils.sin(ballAngle)) << 2;
            dxAdd = Math.abs(bxAdd + ballX - enemyX);
            dyAdd = Math.abs(byAdd + ballY - enemyY);
            if (dxAdd < halfSize && dyAdd < halfSize) {
                enemyAnim = 4;
                enemyAnimFrame = 2;
            }
        }
    }
}

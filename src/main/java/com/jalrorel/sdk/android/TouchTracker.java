/*
 * Turns raw touch events into state for code that polls it. onInput records one pending event,
 * merging events that arrive before the next update. update consumes that event, moves x and y,
 * tracks the step and a decaying swipe total, and turns the swipe into a fling velocity on
 * release. Action 0 ends a touch, 1 starts one and 2 moves it. isTapping and isHolding report
 * curState 1 and 2, and isReleased reports a 0 reached since the last update. All state is static,
 * so there is a single tracker.
 */
package com.jalrorel.sdk.android;

public final class TouchTracker
{
    public static int x;
    public static int y;
    public static int prevX;
    public static int prevY;
    public static int velX;
    public static int velY;
    private static int inputX;
    private static int inputY;
    /**
     * -1 means a consumed end, -2 a consumed start; 0, 1 or 2 is a pending action, and a consumed
     * move stays 2.
     */
    private static int inputState;
    private static int curState;
    private static int prevState;
    private static int stepX;
    private static int stepY;
    private static int deltaX;
    private static int deltaY;
    private static int swipeX;
    private static int swipeY;
    private static int startX;
    private static int startY;
    private static long holdStart;
    private static int frameCounter;
    private static boolean swipeDone;
    private static boolean enabled;
    private static boolean swipeAllowed;
    private static boolean holdCounting;
    private static int tapSlop;
    private static int swipeThreshold;
    private static boolean flicking;
    private static long lastTouchTime;
    private static long lastUpdateTime;

    public static final void update()
    {
        lastUpdateTime = System.currentTimeMillis();
        if(holdCounting && frameCounter != -1)
        {
            if(frameCounter > 0)
            {
                frameCounter = -1;
                swipeDone = false;
            } else
            {
                frameCounter++;
            }
        }
        // During a touch the step is old minus new position, so moving from x 100 to 90 gives
        // stepX 10. Otherwise both positions jump to the input, so no gap is left between them.
        if(curState != 0)
        {
            prevX = x;
            prevY = y;
            deltaX = stepX;
            deltaY = stepY;
            stepX = prevX - inputX;
            stepY = prevY - inputY;
            x = inputX;
            y = inputY;
        } else
        {
            prevX = x = inputX;
            prevY = y = inputY;
        }
        if(inputState != -1 && inputState != -2)
        {
            prevState = curState;
            switch(inputState)
            {
            case 0:
                curState = 0;
                break;

            case 1:
                swipeY = 0;
                swipeX = 0;
                curState = 1;
                break;

            case 2:
                curState = 2;
                swipeX += stepX;
                swipeY += stepY;
                // The swipe keeps two thirds each update, truncated toward zero: steps of 9 and 9
                // give 6, then 10. A resting finger adds step 0, so 10 decays to 7.
                swipeX -= swipeX / 3;
                swipeY -= swipeY / 3;
                break;
            }
            // An end or start, once consumed, is marked -1 or -2. A move stays pending as 2 and is
            // replayed each update, with zero step until new input arrives.
            if(inputState == 0)
                inputState = -1;
            if(inputState == 1)
                inputState = -2;
        } else
        if(curState == 0)
            prevState = curState;
        if(!enabled)
            return;
        // Velocity loses an eighth per update, e.g. 64, 56, 49; at 1 the integer division gives 0.
        if(velX != 0)
            velX = (velX * 7) / 8;
        if(velY != 0)
            velY = (velY * 7) / 8;
        if(isTapping())
        {
            flicking = false;
            startX = x;
            startY = y;
            if(lastTouchTime == -1L)
                lastTouchTime = lastUpdateTime;
            // A new touch stops a running fling once more than 70 ms separate this update from
            // holdStart.
            if(hasOffset() && lastUpdateTime - holdStart > 70L)
                velX = velY = 0;
        } else
        if(isHolding())
        {
            flicking = true;
            velY = velX = 0;
        } else
        if(isReleased())
        {
            // After movement, the release adds the swipe to the velocity, and a result below 15 on
            // both axes is zeroed; a swipe of 20, 3 keeps 20, 3. A release without movement stops
            // the fling.
            if(flicking)
            {
                velX += swipeX;
                velY += swipeY;
                if(Math.abs(velX) < 15 && Math.abs(velY) < 15)
                    velX = velY = 0;
            } else
            {
                velY = velX = 0;
            }
            lastTouchTime = -1L;
        }
    }

    public static final void onInput(int sx, int sy, int action)
    {
        switch(inputState)
        {
        case -1: 
        	inputX = sx;
            inputY = sy;
            inputState = action;
            break;
            
        case -2: 
            // Once a start is consumed, moves smaller than tapSlop, 10 pixels by default, on both
            // axes are dropped: a move of 4, 7 is ignored, while 12, 0 is taken.
            if(swipeAllowed && action == 2)
            {
                int dx = sx - inputX;
                int dy = sy - inputY;
                if(Math.abs(dx) < tapSlop && Math.abs(dy) < tapSlop)
                    break;
            }
            inputX = sx;
            inputY = sy;
            inputState = action;
            break;

        // A pending start drops small moves the same way. A larger move updates the position but
        // stays a start, so update still sees the touch begin.
        case 1:
            if(swipeAllowed && action == 2)
            {
                int dx = sx - inputX;
                int dy = sy - inputY;
                if(Math.abs(dx) < tapSlop && Math.abs(dy) < tapSlop)
                    break;
            }
            // fall through

        case 0:
            // A move arriving over a pending end becomes a start, so the new touch is not missed.
            inputX = sx;
            inputY = sy;
            if(action != 2)
                inputState = action;
            else
                inputState = 1;
            break;

        case 2:
            inputX = sx;
            inputY = sy;
            // A start arriving over a pending move leaves it a move; any other action replaces it.
            if(action != 1)
            {
                inputState = action;
            } else
            {
                inputState = 2;
            }
            break;
        }
        return;
    }

    public static final boolean hasOffset()
    {
        return velX != 0 || velY != 0;
    }

    public static final boolean isTapping()
    {
        return curState == 1;
    }

    public static final boolean isHolding()
    {
        return curState == 2;
    }

    public static final boolean isReleased()
    {
        return curState == 0 && prevState != 0;
    }

    /**
     * curState starts at -1, so isTapping, isHolding and isReleased are all false until input
     * arrives.
     */
    static 
    {
        inputX = inputY = 0;
        inputState = 0xffffffff;
        curState = 0xffffffff;
        stepX = stepY = 0;
        swipeX = swipeY = 0;
        holdStart = 0L;
        frameCounter = -1;
        enabled = true;
        swipeAllowed = true;
        holdCounting = false;
        tapSlop = 10;
        swipeThreshold = 40;
        flicking = false;
    }
}

/*
 * Shows text lines in a cloud panel beside an optional face built from the emo sheet, where a
 * {code} prefix on each line picks face, mouth, eye and mirroring. With quiz answers, each line
 * also gets four options in a 2x2 grid, scored after a short blink. start loads sheets and calls
 * nextDialog; update drives the reveal timer, countdown and input, while draw paints and turns
 * touches into selections or queued inputs. timer, selectedIndex and finished link drawAnswer,
 * update and showReaction.
 */
import com.jalrorel.sdk.android.Graphics;

import java.util.Random;

final class QuizDialog
{
  private String[] lines;
  private String[] answers;
  private ListMenu panel;
  private int index;
  private int timer;
  private int[] order;
  private TextItem[] answerLabels;
  private boolean[] correctFlags;
  private int selectedIndex;
  private boolean quizMode;
  private boolean noFaceCode;
  private boolean mirrored;
  private boolean finished;
  private int correctCount;
  private int streak;
  private int answeredCount;
  private SpriteSheet emoLayer;
  private SpriteSheet cloudLayer;
  private SpriteSheet quizLayer;
  private int faceIndex;
  private int eyeIndex;
  private int mouthIndex;
  private int faceX;
  private int faceY;
  private int margin;
  private int frame;

  /**
   * Height the cloud needs: the larger of frames 0, 3 and 6 stacked, or the content plus the first
   * sequence's y offset on both sides.
   */
  private static int measureHeight(final SpriteSheet sheet, final int height)
  {
    return Math.max(sheet.getFrameHeight(0) + sheet.getFrameHeight(3) + sheet.getFrameHeight(6), (sheet.getSequence(0, 0)[1] << 1) + height);
  }

  /**
   * Part 0 is the text between the first '{' and the first '}', or null if either is missing or
   * out of order; part 1 is everything after that '}', or the whole text, so "{RA12}Hi" gives
   * "RA12" and "Hi".
   */
  private static String extractPart(final String text, final int part)
  {
    final int i = text.indexOf('{');
    final int j = text.indexOf('}');
    String result = null;
    switch(part)
    {
    case 0:
      if(i >= 0 && j >= 0 && j > i)
        result = text.substring(i + 1, j);
      break;
    
    case 1:
      if(j >= 0)
        result = text.substring(j + 1);
      else
        result = text;
      break;
    }
    return result;
  }

  private void drawAnswer(final Graphics graphics, final int answer, final int x, final int y, final int width, final int height)
  {
    if(answer >= answerLabels.length)
      return;
    final TextItem label = answerLabels[answer];
    int style = 0;
    if(answer == selectedIndex)
      style = 3;

    // Once an answer is confirmed, timer counts up: ticks 0–7 show the plain style, then until 32
    // the selected answer blinks, showing style 9 (correct) or 6 (wrong) when bit 4 is clear, as
    // on ticks 8–11, and plain on 12–15.
    if(timer < 0)
      ;
    else if(timer < 8 || (timer & 4) != 0 && timer < 32)
      style = 0;
    else
    {
      if(answer == selectedIndex && correctFlags[answer])
      {
        style = 9;
      }
      if(answer == selectedIndex && !correctFlags[answer])
      {
        style = 6;
      }
    }
    // frame advances once per call and each sheet frame lasts four calls; the label is drawn and
    // touches taken only once frameIndex reaches quizLayer.frameDuration(0) - 1.
    final int frameIndex = frame >> 2;
    final int centerY = y + (height >> 1);
    final int leftWidth = quizLayer.getFrameWidth(style);
    final int rightWidth = quizLayer.getFrameWidth(style + 2);
    quizLayer.drawAnim(graphics, style + 1, x + leftWidth, quizLayer.getTop(style + 1) + centerY, width - leftWidth - rightWidth, quizLayer.getFrameHeight(style + 1), frameIndex);
    quizLayer.draw(graphics, style, x, centerY, frameIndex, 0);
    quizLayer.draw(graphics, style + 2, x + width - rightWidth, centerY, frameIndex, 0);
    if(frameIndex < quizLayer.frameDuration(0) - 1)
    {
      ++frame;
    }
    else
    {
      label.paint(graphics, x, (height - label.height >> 1) + y, width);
      if(!finished && GameEngine.touchPending && SpriteSheet.inView(x, y, width, height) && timer < 0)
      {
        // first touch selects the answer, a second touch confirms it
        if(selectedIndex != answer)
          selectedIndex = answer;
        else
          timer = 0;
      }
      else
        return;
    }
    GameEngine.requestRedraw();
  }

  /**
   * Parses a line's code and registers its eye and mouth frames with markUsed, before loadLayers
   * calls rescalePending.
   */
  private void markLineFrames(final String line)
  {
    resetState();
    parseCode(extractPart(line, 0));
    if(eyeIndex >= 0)
      emoLayer.markUsed(faceIndex, eyeIndex, eyeIndex + 1);

    if(mouthIndex >= 0)
      emoLayer.markUsed(faceIndex, mouthIndex, mouthIndex + 1);

  }

  /**
   * Grows the rectangle by the first sequence's offsets on each side before drawing it as a
   * nine-slice.
   */
  static void drawCloud(final SpriteSheet sheet, final Graphics graphics, int x, int y, int width, int height, final int flags, final boolean top)
  {
    final short[] sequence = sheet.getSequence(0, 0);
    x -= sequence[0];
    y -= sequence[1];
    width = width + (sequence[0] << 1);
    height = height + (sequence[1] << 1);
    final int minHeight = measureHeight(sheet, 0);
    // A cloud shorter than minHeight is enlarged to it and moved up by half the difference,
    // keeping it centred.
    if(height < minHeight)
    {
      y += height - minHeight >> 1;
      height = minHeight;
    }
    GameEngine.drawNineSlice(graphics, x, y, width, height, sheet, 0, false, false);
    if(flags == 0)
    {
      return;
    }
    final int offset;
    // One extra frame is drawn on a side: bit 16 with top places it frame 6's height from the top,
    // otherwise above frames 6 and 11 at the bottom; bit 8 picks the right side (11 or 12) and bit
    // 32 picks 11 or 9.
    if(top && (flags & 16) != 0)
    {
      offset = sheet.getFrameHeight(6);
    }
    else
    {
      offset = height - sheet.getFrameHeight(6) - sheet.getFrameHeight(11);
    }
    if((flags & 8) != 0)
    {
      if((flags & 32) != 0)
      {
        sheet.draw(graphics, 11, x + width, y + offset, 0, 16);
      }
      else
      {
        sheet.draw(graphics, 12, x + width, y + offset, 0, 16);
      }
    }
    else if((flags & 32) != 0)
    {
      sheet.draw(graphics, 9, x, y + offset, 0, 16);
    }
    else
    {
      sheet.draw(graphics, 10, x, y + offset, 0, 16);
    }
  }

  private static void shuffle(final int[] values)
  {
    for (int i = 0; i < values.length; i++)
    {
      values[i] = i;
    }
    GameUtils.shuffleAll(values);
  }

  /**
   * Reads an optional 'R' that clears mirrored, then a face letter from 'A' and mouth and eye
   * digits from '1', each -1 if absent: "RA12" gives unmirrored face 0, mouth 0, eye 1. A null
   * code leaves the state untouched.
   */
  private void parseCode(String code)
  {
    if(code != null)
    {
      resetState();
      int length = code.length();
      int pos = 0;
      if(length > 0 && code.charAt(0) == 'R')
      {
        pos = 1;
        mirrored = false;
      }
      if(pos < length)
        faceIndex = code.charAt(pos++) - 'A';
      if(pos < length)
        mouthIndex = code.charAt(pos++) - '1';
      if(pos < length)
        eyeIndex = code.charAt(pos) - '1';
    }
  }

  /**
   * Shows the next non-null line, or stops once isFinished reports true; in quiz mode the line
   * comes from order and its four answers are attached.
   */
  private void nextDialog()
  {
    while(!isFinished())
    {
      if(quizMode)
      {
        // take one of the first three questions and move it to the end
        int[] queue = order;
        // Picking among the first three and rotating the pick to the end keeps recently asked
        // questions at the back; order must hold at least three entries.
        int pick = GameUtils.random.nextInt(3);
        int chosen = queue[pick];
        for(int n = pick; n < queue.length - 1; ++n)
          queue[n] = queue[n + 1];
        queue[queue.length - 1] = chosen;
        index = chosen;
      }
      String line = lines[index];
      if(line == null)
      {
        ++index;
        continue;
      }
      String[] options = null;
      if(quizMode)
      {
        options = new String[4];
        for(int n = 0; n < options.length; ++n)
          options[n] = answers[(index << 2) + n];
      }
      ++index;
      String code = extractPart(line, 0);
      String text = extractPart(line, 1);
      panel = null;
      answerLabels = null;
      timer = -1;
      frame = 0;
      noFaceCode = code == null || code.length() == 0;
      parseCode(code);
      if(options != null && options.length != 0)
      {
        int labelWidth = (GameEngine.screenWidth >> 1) - quizLayer.getFrameWidth(0);
        correctFlags = new boolean[options.length];
        answerLabels = new TextItem[options.length];
        for(int n = 0; n < options.length; ++n)
        {
          String option = options[n];
          correctFlags[n] = option.startsWith("+");
          String label = option.startsWith("+") ? option.substring(1) : option;
          answerLabels[n] = new TextItem(null, 0, GameEngine.titleFont, label, 0);
          answerLabels[n].layout(labelWidth);
        }
      }
      final TextItem[] body = new TextItem[]
      {
        new TextItem(null, 0, GameEngine.bodyFont, text, 0)
      };
      panel = new ListMenu(body);
      panel.selected = -1;
      panel.gap = 0;
      if(faceIndex >= 0 && !noFaceCode)
        layoutPanel();
      else
      {
        // Without a face, the panel gets half the screen, or three quarters each way if its
        // content overflows, then is centred, nudged right by a quarter of cloud frame 9 and set
        // at the bottom above the cloud border and margin.
        int width = GameEngine.screenWidth >> 1;
        int height = GameEngine.screenHeight >> 1;
        panel.layout(0, 0, width, height);
        if(panel.contentHeight > panel.height)
        {
          width = GameEngine.screenWidth - (GameEngine.screenWidth >> 2);
          height = GameEngine.screenHeight - (GameEngine.screenHeight >> 2);
          panel.layout(0, 0, width, height);
        }
        panel.originX = GameEngine.screenWidth - panel.width >> 1;
        panel.originX += cloudLayer.getFrameWidth(9) >> 2;
        int extra = measureHeight(cloudLayer, panel.height) - panel.height;
        panel.originY = GameEngine.screenHeight - panel.height - (extra >> 1) - margin;
      }
      GameEngine.requestRedraw();
      GameEngine.resetFrameFlags();
      if(quizMode)
      {
        // The countdown is reset to -60999 for each question; update treats elapsed() reaching 0
        // as running out of time.
        GameEngine.countdown.reset(-60999);
        selectedIndex = -1;
        finished = false;
      }
      break;
    }
  }

  /**
   * Replaces the panel with a reply line and sets finished, which stops the reveal timer and lets
   * the next input advance.
   */
  private void showReaction(final String line)
  {
    parseCode(extractPart(line, 0));
    String text = extractPart(line, 1);
    final TextItem[] body = new TextItem[]
    {
      new TextItem(null, 0, GameEngine.bodyFont, text, 0)
    };
    panel = new ListMenu(body);
    panel.selected = -1;
    panel.gap = 0;
    layoutPanel();
    finished = true;
  }

  private void loadLayers()
  {
    emoLayer = null;
    // The emo folder follows screen height: 600 and up, 480, 320, or smaller.
    emoLayer = SpriteSheet.load((GameEngine.screenHeight >= 600 ? "/emo100" : (GameEngine.screenHeight >= 480 ? "/emo075" : (GameEngine.screenHeight >= 320 ? "/emo050" : "/emo0375"))) + "/emo", false);
    for (int i = 0; i < lines.length; i++)
    {
      String line = lines[i];
      if(line != null)
      {
        markLineFrames(line);
      }
    }
    if(lines != null)
    {
      markLineFrames("{E15}");
      markLineFrames("{E16}");
    }
    emoLayer.rescalePending(true, 0, 0, false, 0);
  }

  private void resetState()
  {
    mirrored = true;
    mouthIndex = eyeIndex = faceIndex = -1;
  }

  /**
   * Places the face at the bottom left by the union of its eye and mouth bounds, flipping it to
   * the right when mirrored, then fits the panel into the remaining width at three quarters of the
   * screen height, inset by the cloud border.
   */
  private void layoutPanel()
  {
    short[] bounds = new short[4];
    SpriteSheet.resetBounds(bounds);
    emoLayer.getBounds(faceIndex, eyeIndex, eyeIndex + 1, bounds);
    emoLayer.getBounds(faceIndex, mouthIndex, mouthIndex + 1, bounds);
    int faceWidth = bounds[2] - bounds[0];
    faceX = margin - bounds[0];
    faceY = GameEngine.screenHeight - bounds[3];
    // Face 6 is never mirrored and is centred vertically; it also skips the push-down on tall
    // screens.
    if(faceIndex ==  6)
    {
      mirrored = false;
      faceY = GameEngine.centerY;
    }
    if(mirrored)
      faceX = GameEngine.screenWidth - faceX;
    
    int panelWidth = GameEngine.screenWidth - faceWidth - margin;
    int panelHeight = GameEngine.screenHeight - (GameEngine.screenHeight >> 2);

    int left = mirrored ? margin : GameEngine.screenWidth - panelWidth - margin;
    int top = GameEngine.screenHeight - panelHeight >> 1;
    if(faceIndex != 6 && GameEngine.screenHeight > 700)
    {
      top += GameEngine.screenHeight >> 3; 
    }
    short[] sequence = cloudLayer.getSequence(0, 0);
    int borderX = sequence[0];
    int borderY = sequence[1];
    panel.layout(left + borderX, top + borderY, panelWidth - (borderX << 1), panelHeight - (borderY << 1));
    if(answerLabels != null)
    {
      int answerHeight = quizLayer.getFrameHeight(0);
      // With answers, the panel is raised by the height of quiz frame 0.
      panel.originY -= answerHeight;
    }
  }

  final void draw(final Graphics graphics)
  {
    if(emoLayer == null)
      return;
    // Flags for drawCloud: 36 without a face code, 8 or 4 by mirroring with one, 0 for face 6;
    // with answers bit 16 is cleared and bit 32 set.
    int flags = 36;
    if(!noFaceCode)
      flags = mirrored ? 8 : 4;

    if(faceIndex == 6)
      flags = 0;

    if(answerLabels != null)
    {
      flags &= -17;
      flags |= 32;
    }
    if(faceIndex >= 0)
    {
      final int x = faceX;
      final int y = faceY;
      if(mirrored)
        SpriteSheet.flipped = true;
      if(mouthIndex >= 0)
        emoLayer.draw(graphics, faceIndex, x, y, mouthIndex, 0);
      if(eyeIndex >= 0)
        emoLayer.draw(graphics, faceIndex, x, y, eyeIndex, 0);
      SpriteSheet.flipped = false;
    }
    final ListMenu menu = panel;
    
    drawCloud(cloudLayer, graphics, menu.originX, menu.originY, menu.width, menu.height + 5, flags, false);
    menu.paint(graphics);
    final int left = menu.originX;
    // Frames 13 and 14 appear while the panel is not at its top or bottom; touching one consumes
    // the touch and queues input 1 or 2.
    if(!menu.atTop && cloudLayer.draw(graphics, 13, left + (menu.width >> 1), menu.originY - 4, 0, 33) && GameEngine.touchPending)
    {
      GameEngine.touchPending = false;
      GameEngine.nextInput = 1;
      GameEngine.requestRedraw();
    }
    if(!menu.atBottom && cloudLayer.draw(graphics, 14, left + (menu.width >> 1), menu.originY + menu.height + 4, 0, 1) && GameEngine.touchPending)
    {
      GameEngine.touchPending = false;
      GameEngine.nextInput = 2;
      GameEngine.requestRedraw();
    }
    if(answerLabels == null)
    {
      GameEngine.drawSoftButtons(graphics, 1, 3);
    }
    else
    {
      // Each grid row is as tall as its tallest label, lineHeight or quiz frame 9, and the grid
      // sits on the screen bottom: rows of 40 and 50 on a 480-high screen start at 390.
      int topHeight = GameEngine.lineHeight;
      if(answerLabels.length > 0)
        topHeight = Math.max(topHeight, answerLabels[0].height);

      if(answerLabels.length > 1)
        topHeight = Math.max(topHeight, answerLabels[1].height);

      int bottomHeight = GameEngine.lineHeight;
      if(answerLabels.length > 2)
        bottomHeight = Math.max(bottomHeight, answerLabels[2].height);

      if(answerLabels.length > 3)
        bottomHeight = Math.max(bottomHeight, answerLabels[3].height);

      topHeight = Math.max(topHeight, quizLayer.getFrameHeight(9));
      bottomHeight = Math.max(bottomHeight, quizLayer.getFrameHeight(9));
      final int top = GameEngine.screenHeight - topHeight - bottomHeight;
      final int half = GameEngine.screenWidth >> 1;
      drawAnswer(graphics, 0, 0, top, half, topHeight);
      drawAnswer(graphics, 1, half, top, half, topHeight);
      drawAnswer(graphics, 2, 0, top + topHeight, half, bottomHeight);
      drawAnswer(graphics, 3, half, top + topHeight, half, bottomHeight);
      if(finished)
        GameEngine.drawSoftButtons(graphics, -1, 0);
    }
    if(quizMode)
      GameEngine.drawHud(graphics, true);

  }

  /**
   * Sheets are loaded once and kept; everything else restarts, and quiz mode begins with a
   * shuffled order, header text "0" and zero counts.
   */
  final void start(final String[] dialogLines, final String[] quizAnswers)
  {
    if(cloudLayer == null)
      cloudLayer = SpriteSheet.load(GameEngine.getResolutionFolder() + "/oblako");

    if(quizLayer == null)
      quizLayer = SpriteSheet.load("/quiz", Math.min(GameEngine.screenWidth, 800), 800, false);

    // margin is a 128th of the width, 5 on a 640-wide screen.
    margin = GameEngine.screenWidth >> 7;
    quizMode = quizAnswers != null;
    lines = dialogLines;
    answers = quizAnswers;
    index = 0;
    loadLayers();
    resetState();
    if(quizMode)
    {
      order = new int[lines.length];
      shuffle(order);
      GameEngine.headerText = "0";
      correctCount = 0;
      streak = 0;
      answeredCount = 0;
    }
    nextDialog();
  }

  /**
   * In quiz mode the quiz ends after 7 answers: award 31 for all correct, 32 for none, then state
   * 27 if peekState reports it, a sequence advance for 3 or more correct, or state 21 with a
   * message. Otherwise it ends once index passes the last line.
   */
  final boolean isFinished()
  {
    boolean done = false;

    if(quizMode)
    {
      if(answeredCount >= 7)
      {
        if(correctCount >= answeredCount)
          GameEngine.giveAward(31);
        if(correctCount == 0)
          GameEngine.giveAward(32);
        if(GameEngine.peekState() == 27)
          GameEngine.setState(27);
        else if(correctCount >= 3)
          GameEngine.advanceSequence();
        else
        {
          GameEngine.setState(21);
          GameEngine.showMessage(GameUtils.getPropertyOrKey("pingEnemyWin"), Integer.MIN_VALUE);
        }
        done = true;
      }
    }
    else
      done = index >= lines.length;
    return done;
  }

  final void update()
  {
    if(!finished && timer >= 0)
    {
      GameEngine.requestRedraw();
      // The reveal timer runs to 32 ticks, matching the blink in drawAnswer, then scores the
      // selected answer.
      if(++timer >= 32)
      {
        final Random rnd = new Random();
        if(correctFlags[selectedIndex])
        {
          String[] replies = GameUtils.splitLines("qKelsoRight");
          showReaction(replies[rnd.nextInt(replies.length)]);
          // Points grow with the streak up to five: 100 at streak 0, 120 at streak 2, never above
          // 150.
          int points = Math.min(streak, 5) * 10 + 100;
          GameEngine.headerText = GameUtils.padNumber(GameEngine.headerText, points, 0);
          ++correctCount;
          ++streak;
        }
        else
        {
          String[] replies = GameUtils.splitLines("qKelsoWrong");
          showReaction(replies[rnd.nextInt(replies.length)]);
          streak = 0;
        }
        ++answeredCount;
      }
      return;
    }
    if(panel != null)
      panel.handleInput();
    if(answerLabels == null)
    {
      switch (GameEngine.currentInput)
      {
      case 16:
      case 64:
        nextDialog();
        return;
      case 32:
        // Input 32 skips the remaining lines by moving index past the last one.
        index = lines.length;
        nextDialog();
        return;
      }
      return;
    }
    if(finished)
    {
      switch (GameEngine.currentInput)
      {
      case 16:
      case 32:
      case 64:
        nextDialog();
        return;
      }
      return;
    }
    // A time-out shows the qKelsoTime reply, counts as answered and resets the streak, but adds no
    // points.
    if(GameEngine.countdown.update(System.currentTimeMillis()))
    {
      GameEngine.countdown.toString();
      GameEngine.requestRedraw();
      if(GameEngine.countdown.elapsed() >= 0)
      {
        showReaction(GameUtils.getPropertyOrKey("qKelsoTime"));
        streak = 0;
        ++answeredCount;
        return;
      }
    }
    switch (GameEngine.currentInput)
    {
    case 64:
      GameEngine.showMessage(GameUtils.getPropertyOrKey("toMenu"), 100);
      break;
    }
  }
}

/*
 * Runs a menu of up to nine item strips, each a head item with extra rows that fold out above it.
 * draw animates row positions and turns a touch on any drawn item into a selection plus a queued
 * input 16. update consumes that input, flashes the item, and either toggles a strip or stores the
 * item id, which it returns only after a 10-call cooldown; otherwise it returns -1.
 */
import com.jalrorel.sdk.android.Graphics;

final class OptionMenu
{
  ItemStrip[] items = new ItemStrip[9];
  SpriteSheet layer;
  int selected;
  private int lastId;
  private int cooldown;
  PixelImage textGlyph;
  PixelImage highlightGlyph;
  PixelImage iconGlyph;
  PixelImage fallbackGlyph;

  /**
   * The flash glyph follows the item id: 0–1 text, 2–5 icon, 6 highlight, any other the fallback;
   * it is centred on x and lifted by its padding.
   */
  private void flashItem(final ItemStrip strip)
  {
    final int id = strip.items[strip.rowIndex];
    final int x = strip.xPositions[strip.rowIndex];
    final int y = strip.yPositions[strip.rowIndex];
    final PixelImage glyph;
    switch(id)
    {
    case 0:
    case 1:
      glyph = this.textGlyph;
      break;
    
    case 2:
    case 3:
    case 4:
    case 5:
      glyph = iconGlyph;
      break;
    
    case 6:
      glyph = highlightGlyph;
      break;
    
    default:
      glyph = fallbackGlyph;
      break;
    }
    EffectSlot.spawnPixelFade(261, glyph.pixels, x - (glyph.width >> 1), y - glyph.padding, glyph.width, glyph.height, 0, 0);
  }

  final int update()
  {
    final int result;
    // The cooldown drops by one per call; the call that brings it to 0 clears effects and returns
    // the stored id.
    if(cooldown > 0 && --cooldown == 0)
    {
      EffectSlot.releaseAll();
      result = lastId;
    }
    else
    {
      if(GameEngine.currentInput == 0)
        result = -1;
      else
      {
        final ItemStrip strip = items[selected];
        switch(GameEngine.currentInput)
        {
        case 16:
          GameEngine.playSound("touch");
          if(strip.items.length <= 1)
            flashItem(strip);
          else
          {
            flashItem(strip);
            // Touching the head of a multi-row strip opens or closes it and closes every other
            // strip, without storing an id or starting a cooldown.
            if(strip.rowIndex == 0)
            {
              // the group head only opens or closes its strip
              ItemStrip current = items[selected];
              current.visible = !current.visible;
              for(int n = 0; n < items.length; ++n)
                if(n != selected)
                  items[n].visible = false;
              break;
            }
          }
          lastId = strip.items[strip.rowIndex];
          cooldown = 10;
          break;
        
        case 64:
        {
          // Input 64 jumps to the last strip and reports its current row, with the same cooldown.
          selected = items.length - 1;
          flashItem(items[selected]);
          final ItemStrip last = items[selected];
          lastId = last.items[last.rowIndex];
          cooldown = 10;
          GameEngine.requestRedraw();
          break;
        }
        }
        selected = GameUtils.clamp(selected, 0, items.length - 1);
        final ItemStrip active = items[selected];
        active.rowIndex = GameUtils.clamp(active.rowIndex, 0, active.items.length - 1);
        // A closed strip always falls back to its head row.
        if(!active.visible)
          active.rowIndex = 0;
        result = -1;
      }
    }
    return result;
  }

  final void draw(final Graphics graphics)
  {
    int n;
    // The last strip is drawn only while showCornerButton is set.
    for(int index = 0; GameEngine.showCornerButton ? index < items.length : index < items.length - 1; ++index)
    {
      if(items[index].items[0] == 1 && SaveProfile.instance.getPendingUrl() == null)
        continue;

      if(items[index] == null)
        continue;

      final ItemStrip strip = items[index];
      int x = strip.xPositions[0];
      int y = strip.yPositions[0];
      for(n = 1; n < strip.items.length; ++n)
      {
        // Open rows stack upward, each its frame height plus 1 above the previous target; closed
        // rows sit 1 pixel apart below the head.
        if(strip.visible)
        {
          y -= strip.owner.layer.getFrameHeight(strip.items[n]) + 1;
        }
        else
          ++y;
        if(strip.xPositions[n] != x || strip.yPositions[n] != y)
          GameEngine.requestRedraw();

        strip.xPositions[n] = GameUtils.approachCapped(strip.xPositions[n], x, 40);
        strip.yPositions[n] = GameUtils.approachCapped(strip.yPositions[n], y, 40);
      }
      SpriteSheet.viewRadius = 10;
      // Drawn from the last row down to the head, so the head is painted last; a touched item
      // becomes the selection and queues input 16 for update.
      for(n = strip.items.length - 1; n >= 0; --n)
      {
        final int id = strip.items[n];
        if(strip.owner.layer.draw(graphics, id, strip.xPositions[n], strip.yPositions[n], 0, 0) && GameEngine.touchPending)
        {
          strip.owner.selected = index;
          strip.rowIndex = n;
          GameEngine.nextInput = 16;
          GameEngine.requestRedraw();
        }
      }
      SpriteSheet.viewRadius = 0;
    }
  }
}

/*
 * On-screen keyboard for typing a profile name, where '<' in rows is backspace and '_' is space.
 * render draws the framed key grid, highlights the cursor key, turns a pending touch on a key into
 * a selection, and disables the first soft button for a refused name. handleInput moves the
 * cursor, edits text and, on confirm, creates or renames the save slot.
 */
import com.jalrorel.sdk.android.Graphics;
import com.jalrorel.sdk.android.SlotManager;

final class VirtualKeyboard {

    // <editor-fold defaultstate="collapsed" desc="fields">
	String[] rows;
	boolean clearOnType;
	int screenWidth;
	int screenHeight;
	BitmapFont font;
	SpriteSheet tiles;
	private int cursorCol;
	private int cursorRow = 0;
	private boolean cursorActive = false;
	String text = "vkText";
    // </editor-fold>

	private void moveCursor(final int dx, final int dy) {
		cursorRow = GameUtils.clamp(cursorRow + dy, 0, rows.length - 1);
		cursorCol = GameUtils.clamp(cursorCol + dx, 0, rows[cursorRow].length() - 1);
		GameEngine.requestRedraw();
	}

	public final void render(final Graphics g) {

        // draw cool background
		GameEngine.drawSplashScreen(g);

		// <editor-fold defaultstate="collapsed" desc="draw keyboard to fit rows">
		//draw frame
		int iconw = tiles.getFrameWidth(10),
		iconh = tiles.getFrameHeight(10),
		tilew = tiles.getFrameWidth(12),
		tileh = tiles.getFrameHeight(12),
		framew = tilew + rows[0].length() * tilew,
		frameh = iconh + rows.length * tileh,
		framex = screenWidth - framew >> 1,
		framey = screenHeight - frameh >> 1,
		headerw = screenWidth - (iconw << 2),
		headerx = screenWidth - headerw >> 1,
                top, left, cols;
		GameEngine.drawNineSlice(g, framex, framey, framew, frameh, tiles, 0, false, false);
		for (int i = headerx; i < headerx + (headerw - iconw); i++) {
			tiles.draw(g, 10, i, framey - (iconh >> 1), 0, 0);
		}
		tiles.draw(g, 9, headerx, framey - (iconh >> 1), 0, 0);
		tiles.draw(g, 11, headerx + (headerw - iconw) + iconw - 1, framey - (iconh >> 1), 0, 0);

		//draw headline, centered on both axes
		font.drawString(g, text, headerx + (headerw >> 1), framey, 3);

		//draw buttons
		for (int row = 0; row < rows.length; row++) {
			// Rows are centred against the width of rows[0]: with 10 keys there, tilew 20 and a
			// 480 screen, the frame is 220 wide and an 8-key row starts at 20 + 140 = 160.
			cols = rows[row].length();
			//align row in middle
			left = (rows[0].length() - cols) * tilew >> 1;
			//center
			left += screenWidth - framew + tilew >> 1;
			top = (iconh >> 1) + framey + (iconh >> 2);
			for (int col = 0; col < cols; col++) {
				int xt = left + col * tilew;
				int yt = top + row * tileh;
				if (row == cursorRow && col == cursorCol && cursorActive) {
					tiles.draw(g, 13, xt, yt, 0, 0);
				} else {
					tiles.draw(g, 12, xt, yt, 0, 0);
				}
				if (rows[row].charAt(col) == '<') {
					tiles.draw(g, 15, xt, yt, 0, 0);
				} else {
					font.drawString(g, rows[row].substring(col, col + 1), xt + (tilew >> 1), yt + (tileh >> 1), 3);
				}

				//check touchpanel
				if (GameEngine.touchPending) {
					// A touch inside this key moves the cursor there; nextInput 16 makes the
					// following input a selection.
					if (SpriteSheet.inView(xt, yt, tilew, tileh)) {
						cursorCol = col;
						cursorRow = row;
						GameEngine.nextInput = 16;
					}
				}
			}
		}
		// </editor-fold>

		boolean nameRefused = text.equals(GameUtils.getPropertyOrKey("Enter_Name"))
				|| text.equals("");
		// The name is refused when it is the prompt, empty or already used by a slot.
		for (int i = 0; i < SlotManager.getNames().length; i++) {
			if (text.equals(SlotManager.getNames()[i])) {
				nameRefused = true;
			}
		}
		GameEngine.drawSoftButtons(g, nameRefused ? -1 : 0, GameEngine.demoMode ? -1 : 1);
	}

	public final boolean handleInput() {
		switch (GameEngine.currentInput) {
			// Outside demo mode 64 plays a sound and is consumed; in demo mode it clears the
			// cursor like 0.
			case 64:
				if (!GameEngine.demoMode) {
					GameEngine.playSound("touch");
					return true;
				}
				// in demo mode falls through
			case 0:
				cursorActive = false;
				GameEngine.requestRedraw();
				break;
			case 4:
				moveCursor(-1, 0);
				break;
			case 8:
				moveCursor(1, 0);
				break;
			case 1:
				moveCursor(0, -1);
				break;
			case 2:
				moveCursor(0, 1);
				break;
			case 16: {
				cursorActive = true;
				GameEngine.currentInput = -1;
				GameEngine.playSound("touch");
				char c = rows[cursorRow].charAt(cursorCol);
				if (c == '<') {
					//backspace
					if(text.equals(GameUtils.getPropertyOrKey("Enter_Name"))){
						text = "";
					}else if (text.length() > 0) {
						text = text.substring(0, text.length() - 1);
					}
				} else {
					// A space is never typed first or onto the prompt: c becomes '^', which is
					// skipped below, though clearOnType may still empty text. Text stops growing
					// at 20 characters.
					if (c == '_') {
						//space
						c = 0x20;
						if (text.length() == 0 || text.equals(GameUtils.getPropertyOrKey("Enter_Name"))) {
							c = (char) 0x5e;//placeholder, not appended
						}
					}
					int fieldlength = 20;
					if (text.length() < fieldlength) {
						if (clearOnType) {
							clearOnType = false;
							text = "";
						}
						//add character
						if (c != 0x5e) {
							text += c;
						}
					}
				}
				GameEngine.requestRedraw();
				break;
			}
			case 32:
				GameEngine.playSound("touch");
				if (GameEngine.singleProfile) {
					//create profile
					SlotManager.addSlot(text);
					GameEngine.resetProfile();
					SaveProfile.instance.setValue("score", 0);
					SaveProfile.instance.save();
					GameEngine.singleProfile = false;
				} else {
					//rename profile
					String oldProfileName = SaveProfile.instance.getName();
					SlotManager.renameSlot(text);
					if (!GameEngine.demoMode) {
						GameEngine.saveAll();
						GameUtils.deleteRecordStore("p_" + oldProfileName);
						GameUtils.deleteRecordStore("c_" + oldProfileName);
						GameUtils.deleteRecordStore("r_" + oldProfileName);
						if (SaveProfile.instance.sequence != null) {
							for (int i = 0; i < SaveProfile.instance.sequence.length; i++) {
								GameUtils.deleteRecordStore("h" + i + "_" + oldProfileName);
								GameUtils.deleteRecordStore("i" + i + "_" + oldProfileName);
							}
						}
					}
				}
				if (GameEngine.demoMode) {
					//create temp blank profile
					GameEngine.resetProfile();
					SaveProfile.instance.setValue("score", 0);
					GameEngine.demoMode = false;
					SaveProfile.instance.save();
					GameEngine.startMainMenu();
				}
				return true;
			default:
		}
		return false;
	}
}

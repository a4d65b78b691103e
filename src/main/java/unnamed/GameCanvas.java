/*
 * Runs the game on a full-screen canvas: a single game thread updates and paces frames, paint
 * draws the screen for the current gameState, and key events become bitmasks that the game reads
 * as shared statics. The thread keeps looping only while it is still the registered gameThread. It
 * calls GameController.update and then sleeps for the rest of the frame period. hideNotify only
 * sets flags, and the loop does the heavier hide work later. In state 7 a message fills the screen
 * until a key restores savedGameState. Two helpers draw one clipped region or animation frame of a
 * larger image.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Values used here: 1 runs the loop and paints the board or game, 2 shows the loading image
	 * and progress bar and ignores keys, and 7 shows Text.currentMessage until a key is pressed.
	 */
	public static int gameState = 0;
	public static boolean doubleBuffered = true;
	/**
	 * Volatile so that a change made on another thread is seen by the loop's identity check;
	 * startThread only creates a thread while this is null.
	 */
	private static volatile Thread gameThread = null;
	public static boolean paused;
	public static boolean hidden;
	public static int screenWidth;
	public static int screenHeight;
	public static int gameAreaHeight;
	public static int centerX;
	/**
	 * Bits: 1 up, 2 down, 4 left, 8 right, 16 fire, 1<<5 to 1<<14 for digits 0 to 9, 32768 for
	 * '#', 65536 for '*', and 131072 (pressed mask only) for a second fire within 650 ms.
	 */
	public static int keyPressedMask;
	public static int keyDownMask;
	public static int keyReleasedMask;
	public static long lastFrameTime;
	/**
	 * Time of the last fire press, used for double-press detection; setting it to now minus 650
	 * disarms it.
	 */
	private static long lastKeyTime;
	public static GameCanvas instance;
	public static int menuCursor;
	public static int lineSpacing;
	public static int rowHeight;
	public static boolean resourcesLoaded;
	public static Image titleImage;
	public static Image footerImage;
	public static Image backBuffer;
	public Graphics screenGraphics;
	public static Graphics backBufferGraphics;
	public static int savedGameState;
	public static Command leftCommand;
	public static Command rightCommand;
	/**
	 * Non-null while commandAction runs, so a key arriving during dispatch cannot start a nested
	 * dispatch.
	 */
	private static Command dispatchingCommand;

	/**
	 * Sets instance, which startThread needs, and reads the screen size only after switching to
	 * full-screen mode so the size covers the whole display.
	 */
	public GameCanvas() {
		instance = this;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		centerX = screenWidth >> 1;
		if (doubleBuffered) {
			backBuffer = Image.createImage(screenWidth, screenHeight);
			backBufferGraphics = backBuffer.getGraphics();
		}
	}

	@Override
	public final void run() {
		if (gameState == 1) {
			Thread thread = Thread.currentThread();
			int i = 0;

			try {
				while (thread == gameThread) {
					if (AppContext.demoExpired && GameController.inGameMode) {
						BoardView.navigateTo(6);
						BoardView.navigateTo(97);
						GameController.switchToMenu();
					}

					// hidden is set by hideNotify and cleared by handleHide, so the work after a
					// hide runs once on the game thread, not in the UI callback.
					if (hidden) {
						handleHide();
					}

					// While paused, neither update nor the frame sleep runs, but hide handling
					// above still does.
					if (!paused) {
						throttleFrame();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * AppContext.frameRate works as the frame period in milliseconds. For example, with a period
	 * of 50 and 20 ms since lastFrameTime, it sleeps 30 ms and moves lastFrameTime forward by 30,
	 * so the next delta counts from the planned wake time. Math.max turns a backward clock step
	 * into 0.
	 */
	private static void throttleFrame() {
		if (gameState == 1) {
			GameController.update();
		}

		long now = System.currentTimeMillis();
		int delta = Math.max(0, (int) (now - lastFrameTime));
		lastFrameTime = now;
		// A frame gap above AppContext.maxValue pauses the game at once.
		if (delta > AppContext.maxValue) {
			GameController.pauseGame();
		}

		if (gameState == 1 && AppContext.frameRate - delta > 0) {
			try {
				Thread.sleep(AppContext.frameRate - delta);
				lastFrameTime += AppContext.frameRate - delta;
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Clearing hidden first means this runs once per hide. State 7 is left alone. Otherwise sound
	 * stops, and then either a running game is paused or a pending message is shown, with the
	 * current state kept for restoring.
	 */
	private static void handleHide() {
		hidden = false;
		clearKeys();
		if (gameState != 7) {
			SoundPlayer.stop();
			AppContext.requestSoundStop();
			if (gameState == 1 && GameController.inGameMode) {
				GameController.pauseGame();
			} else if (Text.currentMessage != null) {
				clearKeys();
				savedGameState = gameState;
				gameState = 7;
			}
		}
	}

	public static final void resume() {
		paused = false;
		GameController.redrawBoard();
	}

	public static final void startThread() {
		if (gameThread == null) {
			paused = false;
			gameThread = new Thread(instance);
			gameThread.start();
		}
	}

	/**
	 * Multi-line text starts above the centre by (lineSpacing+2) per extra line. For example, 3
	 * lines with lineSpacing 10 on a 320-high screen start at y 160+2-24 = 138. Anchor 17 is
	 * horizontal centre plus top.
	 */
	private static void paintMessage(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		int count;
		if ((count = Text.countLines(Text.currentMessage)) > 1) {
			Text.drawWrappedText(g, Text.currentMessage, screenWidth >> 1, (screenHeight >> 1) + 2 - (lineSpacing + 2) * (count - 1), Resources.normalFont(), 2, 0, count, 17);
		} else {
			BitmapFont.drawText(g, Resources.normalFont(), Text.currentMessage, screenWidth >> 1, screenHeight >> 1, 17);
		}
	}

	@Override
	public final void paint(Graphics g) {
		try {
			if (gameState == 1) {
				g.setClip(0, 0, screenWidth, screenHeight);
				if (doubleBuffered) {
					this.screenGraphics = g;
					g = backBufferGraphics;
					backBufferGraphics.setClip(0, 0, screenWidth, screenHeight);
				}

				if (GameController.inGameMode) {
					Game.paintGame(g);
				} else {
					BoardView.paint(g);
				}

				if (doubleBuffered) {
					// Copies the finished frame to the screen in one call; anchor 20 is top-left.
					this.screenGraphics.drawImage(backBuffer, 0, 0, 20);
				}

				return;
			}

			if (gameState == 7) {
				paintMessage(g);
			} else if (gameState == 2) {
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				Image img = AudioManager.getImage(2, 0);
				if (img != null) {
					int y;
					g.drawImage(img, centerX, (y = (screenHeight + img.getHeight() >> 1) + 10) / 2, 3);
					AppContext.drawProgressBar(g, 10, y, screenWidth - 20, 10, Game.progressMinWidth);
				}
			}
		} catch (Exception e) {
		}
	}

	public static final void clearPause() {
		paused = false;
	}

	@Override
	public final void hideNotify() {
		hidden = true;
		pause();
	}

	@Override
	public final void showNotify() {
		resume();
	}

	/**
	 * Clearing the masks keeps a key that is held during pause from staying set afterwards.
	 */
	public static final void pause() {
		clearKeys();
		paused = true;
	}

	@Override
	public final void keyPressed(int keyCode) {
		if (gameState == 2) {
			return;
		}
		if (gameState == 7) {
			if (keyCode == 999) {
				return;
			}
			gameState = savedGameState;
			resume();
			repaint();
			serviceRepaints();
		} else if (!handleSoftKey(keyCode, this)) {
			if (gameState == 1) {
				if (paused) {
					return;
				}
				// getGameAction may throw for unmapped codes; 131072 matches no action below.
				int rawAction = 131072;
				try {
					rawAction = getGameAction(keyCode);
				} catch (Exception e) {
				}
				int keyAction;
				// Any non-fire press disarms the double press, so the sequence fire, other key,
				// fire does not count.
				if ((keyAction = mapKeyAction(keyCode, rawAction)) != 8) {
					lastKeyTime = System.currentTimeMillis() - 650L;
				}
				// On the board with selection possible, digits set only their digit bits and not a
				// direction or fire bit.
				if (!GameController.inGameMode && BoardView.canSelect() && keyCode >= 48 && keyCode <= 57) {
					keyAction = 0;
				}
				switch (keyAction) {
				case 1:
					keyPressedMask |= 1;
					keyDownMask |= 1;
					break;
				case 2:
					keyPressedMask |= 4;
					keyDownMask |= 4;
					break;
				case 5:
					keyPressedMask |= 8;
					keyDownMask |= 8;
					break;
				case 6:
					keyPressedMask |= 2;
					keyDownMask |= 2;
					break;
				case 8:
					// A second fire within 650 ms adds 131072 and disarms the timer, so a third
					// quick press starts over.
					if (System.currentTimeMillis() - lastKeyTime < 650L) {
						keyPressedMask |= 131072;
						lastKeyTime = System.currentTimeMillis() - 650L;
					} else {
						lastKeyTime = System.currentTimeMillis();
					}
					keyPressedMask |= 16;
					keyDownMask |= 16;
				}

				if (keyCode >= 48 && keyCode <= 57) {
					// Digit bits shift by 5 plus the digit; '5' (53) gives 1<<10 = 1024. Key 5
					// also maps to fire, so it usually sets 16 as well.
					keyAction = 1 << 5 + (keyCode - 48);
					keyPressedMask |= keyAction;
					keyDownMask |= keyAction;
				} else {
					switch (keyCode) {
					case 35:
						keyPressedMask |= 32768;
						keyDownMask |= 32768;
						return;
					case 42:
						keyPressedMask |= 65536;
						keyDownMask |= 65536;
						return;
					}
				}
			}
		} else {
			repaint();
		}
	}

	/**
	 * Results are the Canvas game action constants UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8.
	 */
	public static final int mapKeyAction(int keyCode, int action) {
		// Number keys 2, 4, 5, 6 and 8 act as up, left, fire, right and down
		switch (keyCode) {
		case 50:
			return 1;
		case 52:
			return 2;
		case 53:
			return 8;
		case 54:
			return 5;
		case 56:
			return 6;
		default:
			return action;
		}
	}

	@Override
	public final void keyReleased(int keyCode) {
		int action;
		if (gameState == 1) {
			int rawAction = 131072;
			try {
				rawAction = getGameAction(keyCode);
			} catch (Exception e) {
			}
			action = mapKeyAction(keyCode, rawAction);
			if (!GameController.inGameMode && BoardView.canSelect() && keyCode >= 48 && keyCode <= 57) {
				action = 0;
			}
			switch (action) {
			case 1:
				keyReleasedMask |= 1;
				keyDownMask &= -2;
				break;
			case 2:
				keyReleasedMask |= 4;
				keyDownMask &= -5;
				break;
			case 5:
				keyReleasedMask |= 8;
				keyDownMask &= -9;
				break;
			case 6:
				keyReleasedMask |= 2;
				keyDownMask &= -3;
				break;
			case 8:
				keyReleasedMask |= 16;
				keyDownMask &= -17;
			}
			if (keyCode >= 48 && keyCode <= 57) {
				action = 1 << 5 + (keyCode - 48);
				keyReleasedMask |= action;
				keyDownMask &= ~action;
			} else {
				switch (keyCode) {
				case 35:
					keyReleasedMask |= 32768;
					keyDownMask &= -32769;
					return;
				case 42:
					keyReleasedMask |= 65536;
					keyDownMask &= -65537;
				}
			}
		}
	}

	/**
	 * actionCommandType 1 puts leftCommand on the left soft key, and 2 swaps the two commands. Any
	 * other value gives rightCommand on both keys.
	 */
	public static final Command getLeftSoftCommand() {
		return 1 == AppContext.actionCommandType ? leftCommand : rightCommand;
	}

	public static final Command getRightSoftCommand() {
		return 2 == AppContext.actionCommandType ? leftCommand : rightCommand;
	}

	/**
	 * Codes ±6 and ±7 are the left and right soft keys. The clear key, either
	 * AppContext.clearKeyCode or -8 when that is -9999, also fires rightCommand. Returns true only
	 * when a command was dispatched.
	 */
	public static final boolean handleSoftKey(int keyCode, Displayable displayable) {
		Command command = null;
		switch (keyCode) {
		case -7:
		case 7:
			command = getRightSoftCommand();
			break;
		case -6:
		case 6:
			command = getLeftSoftCommand();
		}
		if (AppContext.clearKeyCode != -9999) {
			if (keyCode == AppContext.clearKeyCode) {
				command = rightCommand;
			}
		} else if (keyCode == -8) {
			command = rightCommand;
		}

		if (command != null && dispatchingCommand == null) {
			dispatchingCommand = command;
			AppContext.midlet.commandAction(dispatchingCommand, displayable);
			dispatchingCommand = null;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Draws the image so that its point (dx, dy) lands at (sx, sy), clipped to the w by h box
	 * there and to the current clip. For example, sx 10 and dx 32 place the image at x -22. It
	 * draws nothing when the overlap is empty and restores the clip afterwards.
	 */
	public static final void drawClipped(Graphics g, Image img, int sx, int sy, int w, int h, int dx, int dy) {
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();
		int ix = Math.max(oldClipX, sx);
		int iy = Math.max(oldClipY, sy);
		int iw = Math.min(oldClipX + oldClipW, sx + w) - ix;
		int ih = Math.min(oldClipY + oldClipH, sy + h) - iy;
		if (iw > 0 && ih > 0) {
			g.setClip(ix, iy, iw, ih);
			g.drawImage(img, sx - dx, sy - dy, 20);
			g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
		}
	}

	/**
	 * Treats the image as a strip of equal frames and shifts it so the chosen frame sits in a
	 * frame-sized clip box. Anchor bits 32/2 (bottom/vcentre) and 8/1 (right/hcentre) move both
	 * the box and the image. For example, a horizontal strip 128 wide with 4 frames, frame 2 and
	 * hcentre puts the box at dx-16 and the image at dx-80.
	 */
	public static final void drawAnchored(Image img, int dx, int dy, int frame, int totalFrames, boolean vertical, int anchor, Graphics g) {
		int frameWidth;
		int frameHeight;
		int drawX;
		int drawY;
		if (vertical) {
			frameWidth = img.getWidth();
			frameHeight = img.getHeight() / totalFrames;
			drawX = dx;
			drawY = dy - frame * frameHeight;
		} else {
			frameWidth = img.getWidth() / totalFrames;
			frameHeight = img.getHeight();
			drawX = dx - frame * frameWidth;
			drawY = dy;
		}
		if ((anchor & 32) == 32) {
			drawY -= frameHeight;
			dy -= frameHeight;
		} else if ((anchor & 2) == 2) {
			drawY -= frameHeight >> 1;
			dy -= frameHeight >> 1;
		}
		if ((anchor & 8) == 8) {
			drawX -= frameWidth;
			dx -= frameWidth;
		} else if ((anchor & 1) == 1) {
			drawX -= frameWidth >> 1;
			dx -= frameWidth >> 1;
		}
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();
		int ix = Math.max(oldClipX, dx);
		int iy = Math.max(oldClipY, dy);
		int iw = Math.min(oldClipX + oldClipW, dx + frameWidth) - ix;
		int ih = Math.min(oldClipY + oldClipH, dy + frameHeight) - iy;
		if (iw > 0 && ih > 0) {
			g.setClip(ix, iy, iw, ih);
			g.drawImage(img, drawX, drawY, 20);
			g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
		}
	}

	public static final void clearKeys() {
		lastKeyTime = System.currentTimeMillis() - 650L;
		keyPressedMask = keyDownMask = keyReleasedMask = 0;
	}

	/**
	 * Clears only the one-shot pressed and released bits, keeping keyDownMask for keys still held.
	 */
	public static final void resetKeyStates() {
		keyPressedMask = keyReleasedMask = 0;
	}

	public static final void loadImages() {
		titleImage = AudioManager.getImage(3, 0);
		AudioManager.releaseBlob(1, 3);
		footerImage = AudioManager.getImage(4, 0);
		footerImage.getHeight();
		AudioManager.releaseBlob(1, 4);
	}

	/**
	 * Resources.initFonts must come first, because the sizes below are measured from the loaded
	 * font. For example, a line height of 12 on a 320 screen gives rowHeight 13 and gameAreaHeight
	 * 307.
	 */
	public static final void initLayout() {
		Resources.initFonts();
		menuCursor = BitmapFont.measureChar('4');
		int th;
		lineSpacing = th = BitmapFont.lineHeight();
		rowHeight = th + 1;
		gameAreaHeight = screenHeight - rowHeight;
	}

	/**
	 * Guarded by resourcesLoaded so the loading runs once. Settings.computeLayout comes last,
	 * after images, icon, skins and text are in place.
	 */
	public static final void loadResources() {
		if (!resourcesLoaded) {
			System.gc();
			Settings.loadImages();
			BoardView.initIcon();
			Resources.makeSkins();
			if (!AppContext.noLanguageFile) {
				Text.reload();
			}

			Settings.computeLayout();
			resourcesLoaded = true;
		}
	}
}

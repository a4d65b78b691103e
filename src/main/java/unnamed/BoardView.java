package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardView {
   public static String levelCodes;
   public static int[] moveCols = new int[5];
   public static int currentScreen = 0;
   private static int selectedIndex = 0;
   private static int elapsedFrames;
   private static int pendingScreen = 0;
   private static boolean resumePending;
   private static int pendingParam = -1;
   private static int historyDepth = 0;
   private static int[] historyStack = new int[10];
   private static int[] historyParam = new int[10];
   public static boolean dirty;
   public static int dirtyBits;
   public static int dirtyTimer;
   public static String message;
   private static int elapsed;
   public static int slidePos;
   public static int slideTarget;
   private static boolean isSubMenu = false;
   public static int layoutMode;
   private static int itemCount;
   private static int selectableCount;
   private static Object[] items = new Object[25];
   private static String[] listSrc = new String[25];
   private static int[] itemType = new int[25];
   private static int[] itemId = new int[25];
   private static int[] itemRef = new int[25];
   private static int[] boxW = new int[25];
   private static int[] itemRow = new int[25];
   private static int[] listOff = new int[26];
   private static String title;
   private static int titleW;
   private static String listTitle;
   private static int listY;
   private static int titleH;
   private static int availH;
   private static int visibleRows;
   private static int scrollRow;
   private static int maxScroll;
   private static int contentW;
   private static int contentH;
   public static boolean textInputFocus;
   public static StringBuffer inputBuffer = new StringBuffer();
   public static int inputCh;
   public static int caretX;
   public static boolean caretVisible;
   private static Image computerIcon;
   public static int computerIconW;
   public static Command leftCmd = AppContext.confirmCommand;
   public static Command rightCmd = AppContext.continueCommand;

   public static final void initIcon() {
      computerIcon = AudioManager.getImage(32, 0);
      AudioManager.getImage(-1, 0);
      AudioManager.releaseBlob(1, -1);
      AudioManager.releaseBlob(1, 32);
      AudioManager.releaseBlob(1, -1);
      AudioManager.releaseBlob(1, -1);
      AudioManager.releaseBlob(1, -1);
      AudioManager.releaseBlob(1, -1);
      computerIconW = computerIcon.getWidth();
      computerIcon.getHeight();
   }

   private static void resetScreen() {
      leftCmd = AppContext.confirmCommand;
      rightCmd = AppContext.continueCommand;
      boolean withButtons = false;
      title = null;
      listTitle = null;
      itemCount = 0;
      selectableCount = 0;
      visibleRows = 0;
      scrollRow = 0;
      maxScroll = 0;
      availH = 0;
      titleH = 0;
      listY = 0;
      layoutMode = screenKind(currentScreen);

      for(int slot = 0; slot < 25; ++slot) {
         items[slot] = null;
         listSrc[slot] = null;
      }

      for(int slot = 0; slot < 26; ++slot) {
         listOff[slot] = 0;
      }

      switch(currentScreen) {
      case 1:
         addItemById(-1, 2, 22);
         addItem(-1, 2, "");
         withButtons = true;
         rightCmd = null;
         break;
      case 3:
      case 4:
      case 5:
         rightCmd = null;
         leftCmd = null;
         break;
      case 6:
         if(AppContext.demoModeType == 2 && !AppContext.demoUrl.equals("")) {
            addItem(6, 2, Text.getString(143));
         }

         if(!AppContext.demoMode) {
            addItemById(0, 2, 34);
         } else {
            addItemById(7, 2, 144);
         }

         addItemById(1, 2, 42);
         addItemById(2, 2, 44);
         addItemById(3, 2, 56);
         if(AppContext.upSellId > 0) {
            addItemById(8, 2, 138);
         }

         addItemById(4, 2, 19);
         GameCanvas.titleImage = null;
         break;
      case 7:
         addItemById(0, 2, 35);
         addItemById(1, 2, 36);
         break;
      case 8:
         addItemById(0, 2, 38);
         addItemById(1, 2, 39);
         break;
      case 9:
      case 12:
         addItemById(-1, 7, 129);
         withButtons = true;
         break;
      case 10:
         title = Text.getString(71);
         addItemById(-1, 0, 64);
         addItemWithState(0, 3, "\u0007\u0008", SaveFormat.sideChoice);
         addItemById(-1, 0, 65);
         addItemWithState(1, 3, levelCodes, SaveFormat.levelChoice);
         addItemById(-1, 0, 30);
         addItemWithState(2, 3, "\u0005\u0006", SaveFormat.jumpCursor?0:1);
         break;
      case 11:
         addItemById(0, 2, 40);
         addItemById(1, 2, 41);
         break;
      case 13:
         title = Text.getString(71);
         addItemById(-1, 0, 30);
         addItemWithState(2, 3, "\u0005\u0006", SaveFormat.jumpCursor?0:1);
         addItemById(-1, 0, 33);
         addItemWithState(3, 3, "\u0005\u0006", SaveFormat.turnBoard?0:1);
         break;
      case 14:
         title = Text.getString(42);
         addItemById(0, 2, 43);
         addItemById(1, 2, 58);
         break;
      case 15:
         title = Text.getString(43);
         if(!AppContext.restricted) {
            addItemById(-1, 0, 31);
            addItemWithState(0, 3, "\u0005\u0006", SaveFormat.soundOn?0:1);
         }

         addItemById(-1, 0, 29);
         addItemWithState(2, 3, "\u0005\u0006", SaveFormat.tallPieces?0:1);
         addItemById(-1, 0, 30);
         addItemWithState(3, 3, "\u0005\u0006", SaveFormat.jumpCursor?0:1);
         if(!isSubMenu || Game.opponentMode == 3) {
            addItemById(-1, 0, 33);
            addItemWithState(4, 3, "\u0005\u0006", SaveFormat.turnBoard?0:1);
         }
         break;
      case 16:
         title = Text.getString(80);

         for(int palette = 0; palette < 3; ++palette) {
            addItem(0, 6, Resources.paletteName(palette));
         }
         break;
      case 17:
         title = Text.getString(81);
         withButtons = true;
         break;
      case 18:
         title = Text.getString(44);
         addItemById(0, 2, 45);
         addItemById(2, 2, 47);
         addItemById(3, 2, 49);
         addItemById(4, 2, 50);
         break;
      case 19:
         title = Text.getString(45);
         addItemById(0, 2, 51);
         addItemById(1, 2, 52);
         addItemById(2, 2, 53);
         addItemById(3, 2, 54);
         break;
      case 20:
         title = Text.getString(51);
         setScrollingText(Text.getString(115));
         leftCmd = null;
         break;
      case 21:
         title = Text.getString(52);
         setScrollingText(Text.getString(116));
         leftCmd = null;
         break;
      case 22:
         title = Text.getString(53);
         setScrollingText(Text.getString(117));
         leftCmd = null;
         break;
      case 23:
         title = Text.getString(54);
         setScrollingText(Text.getString(118));
         leftCmd = null;
         break;
      case 24:
         title = Text.getString(47);
         addItemById(0, 2, 35);
         addItemById(1, 2, 36);
         break;
      case 25:
         title = Text.getString(35);
         setScrollingText(Text.getString(119));
         leftCmd = null;
         break;
      case 26:
         title = Text.getString(36);
         setScrollingText(Text.getString(120));
         leftCmd = null;
         break;
      case 27:
         title = Text.getString(49);
         String helpText = Text.getString(121);
         if(AppContext.swapCommands) {
            helpText = helpText + Text.getString(125);
         } else {
            helpText = helpText + Text.getString(126);
         }

         setScrollingText(helpText);
         leftCmd = null;
         break;
      case 28:
         title = Text.getString(50);
         setScrollingText(Text.getString(127));
         leftCmd = null;
         break;
      case 29:
         title = Text.getString(56);
         setScrollingText(Text.getString(114));
         leftCmd = null;
         break;
      case 30:
         addItemById(-1, 2, 89);
         withButtons = true;
         break;
      case 31:
         title = Text.getString(70);
         addItemById(4, 2, 63);
         if(!AppContext.demoMode) {
            addItemById(1, 2, 61);
         }

         addItemById(5, 2, 57);
         addItemById(3, 2, 42);
         addItemById(2, 2, 44);
         addItemById(0, 2, 62);
         if(!Game.gameOver) {
            addItemById(6, 2, 60);
         }
         break;
      case 32:
         addItemById(-1, 7, 92);
         rightCmd = null;
         break;
      case 33:
         title = Text.getString(57);
         break;
      case 34:
         int extraText = -1;
         switch(Settings.gameMode) {
         case 1:
         case 5:
            addItem(-1, 7, Text.getString(105));
            boxW[itemCount - 1] = BitmapFont.measureText(Text.getString(105));
            addItem(-1, 8, Settings.gameMode == 1?Resources.icon(46):Resources.icon(45));
            boxW[itemCount - 1] = Resources.imageWidth + 4;
            break;
         case 2:
         case 6:
            addItem(-1, 7, Text.getString(106));
            boxW[itemCount - 1] = BitmapFont.measureText(Text.getString(106));
            addItem(-1, 9, Resources.icon(47));
            boxW[itemCount - 1] = Resources.imageWidth + 4;
            break;
         case 3:
         case 4:
         case 7:
         case 8:
         case 9:
            addItem(-1, 7, Text.getString(111));
            boxW[itemCount - 1] = BitmapFont.measureText(Text.getString(111));
            addItem(-1, 9, Resources.icon(47));
            boxW[itemCount - 1] = Resources.imageWidth + 4;
            addItem(-1, 7, Text.getString(Settings.resultTextId()));
            break;
         case 14:
            extraText = 14;
            break;
         default:
            break;
         }

         if(extraText != -1) {
            addItem(-1, 7, Text.getString(extraText));
         }
         break;
      case 35:
         addItemById(-1, 7, 95);
         addItemById(0, 2, 86);
         addItemById(1, 2, 87);
         addItemById(2, 2, 88);
         break;
      case 36:
         title = Text.getString(91);
         withButtons = true;
         break;
      case 37:
         addItemById(-1, 7, 96);
         withButtons = true;
         break;
      case 97:
         title = Text.getString(145);
         String noticeText;
         if(AppContext.demoModeType == 2 && !AppContext.demoUrl.equals("")) {
            noticeText = Text.getString(148);
         } else {
            noticeText = Text.getString(146);
            leftCmd = null;
         }

         AppContext.trialFlag = false;
         setScrollingText(Text.formatString(noticeText, Text.wrapWidth));
         break;
      case 99:
         title = Text.getString(145);
         setScrollingText(Text.formatString(Text.getString(146), Text.wrapWidth));
         leftCmd = null;
         break;
      case 100:
         title = Text.getString(144);
         String trialText = Text.fillTemplate(Text.getString(149), "%1", String.valueOf(AppContext.demoDurationSeconds));
         setScrollingText(Text.formatString(trialText, Text.wrapWidth));
         break;
      case 150:
         addItem(0, 2, Text.labels[0]);
         addItem(2, 2, Text.labels[1]);
         addItem(1, 2, Text.labels[2]);
         addItem(3, 2, Text.labels[3]);
         addItem(4, 2, Text.labels[4]);
         addItem(5, 2, Text.labels[5]);
         addItem(6, 2, Text.labels[6]);
         leftCmd = AppContext.confirmCommand;
         rightCmd = null;
         break;
      case 151:
         addItem(0, 2, Text.getString(105));
         addItem(1, 2, Text.getString(106));
         addItem(2, 2, Text.getString(108));
         addItem(3, 2, Text.getString(107));
         addItem(4, 2, Text.getString(109));
         break;
      case 152:
         title = Text.getString(138);
         setScrollingText(Text.formatString(Text.getString(139), Text.wrapWidth));
         leftCmd = null;
         break;
      case 153:
         title = Text.getString(138);
         setScrollingText(Text.formatString(Text.getString(141), Text.wrapWidth));
         break;
      default:
         break;
      }

      if(withButtons) {
         addItemById(1, 2, 17);
         addItemById(0, 2, 20);
         pendingParam = itemCount - 1;

         if(layoutMode != 1) {
            int buttonW = BitmapFont.measureText(Text.getString(20)) * 2;
            boxW[findItemSlot(0)] = buttonW;
            boxW[findItemSlot(1)] = buttonW;
         }
      }

      if(title != null) {
         titleW = BitmapFont.measureText(title);
      }

      for(int i = 0; i < itemCount; ++i) {
         if(itemRef[i] != -1 && items[i] instanceof String) {
            // choice items: one label per character, box fits the widest
            String choices = (String)items[i];

            for(int k = 0; k < choices.length(); ++k) {
               int labelW = BitmapFont.measureText(Text.getString(choices.charAt(k)));
               boxW[i] = Math.max(boxW[i], labelW);
            }
         } else {
            if(items[i] == null) {
               items[i] = "";
            }

            if(boxW[i] == 0 && items[i] instanceof String) {
               String s = (String)items[i];
               if(s.indexOf('~') != -1) {
                  boxW[i] = Text.wrapWidth;
               } else {
                  boxW[i] = BitmapFont.measureText(s);
               }
            }
         }
      }

      switch(layoutMode) {
      case 1:
         int rowH = GameCanvas.lineSpacing;
         listY = GameCanvas.gameAreaHeight / 3;
         visibleRows = Math.min(itemCount, (GameCanvas.gameAreaHeight - listY + 5) / (rowH + 5));
         maxScroll = Math.max(0, itemCount - visibleRows);
         contentH = visibleRows * (rowH + 5) - 5;
         listY = (GameCanvas.gameAreaHeight + listY - contentH) / 2;

         for(int i = 0; i < itemCount; ++i) {
            listOff[i + 1] = (i + 1) * (rowH + 5);
         }
         break;
      case 2:
         listY = GameCanvas.gameAreaHeight / 3;
         if(title != null) {
            titleH = GameCanvas.lineSpacing + 4 + 10;
         }

         availH = GameCanvas.gameAreaHeight - listY - titleH - 10 - 5;
         if(currentScreen == 33) {
            visibleRows = (availH - 4 - 10) / GameCanvas.lineSpacing - 1;
            scrollRow = maxScroll = Math.max(0, (Game.moveRows() - 2) / (visibleRows - 1));
         } else {
            layoutItems(null, -1);
         }
         break;
      case 3:
      case 4:
         if(title != null) {
            titleH = GameCanvas.lineSpacing + 4 + 10;
         }

         availH = GameCanvas.gameAreaHeight - listY - titleH - 20;
         layoutItems(null, -1);
         break;
      default:
         break;
      }

   }

   public static final void addItemById(int id, int type, int textId) {
      addItemWithState(id, type, Text.getString(textId), -1);
   }

   public static final void addItem(int id, int type, Object content) {
      addItemWithState(id, type, content, -1);
   }

   public static final void addItemWithState(int id, int type, Object content, int state) {
      itemId[itemCount] = id;
      itemType[itemCount] = type;
      items[itemCount] = content;
      itemRef[itemCount] = state;
      boxW[itemCount] = 0;
      itemRow[itemCount] = itemCount;
      ++itemCount;
      if(id != -1) {
         ++selectableCount;
      }

   }

   public static final void updateTick(int delta) {
      boolean select = (GameCanvas.keyPressedMask & 262160) != 0;
      boolean back = (GameCanvas.keyPressedMask & 524288) != 0;
      boolean left = (GameCanvas.keyPressedMask & 4) != 0;
      boolean right = (GameCanvas.keyPressedMask & 8) != 0;
      boolean up = (GameCanvas.keyPressedMask & 1) != 0;
      boolean down = (GameCanvas.keyPressedMask & 2) != 0;
      elapsed += delta;
      elapsedFrames += delta;
      if(!isSubMenu && slidePos != slideTarget) {
         slidePos = slideTarget;
      }

      // input is ignored while the panel is still sliding
      if(slidePos < slideTarget) {
         slidePos = Math.min(slidePos + delta, slideTarget);
         dirty = true;
         return;
      }

      if(slidePos > slideTarget) {
         slidePos = Math.max(slideTarget, slidePos - delta);
         dirty = true;
         return;
      }

      if(selectableCount > 1) {
         if(up) {
            dirtyBits |= 1 << selectedIndex;
            do {
               selectedIndex = (selectedIndex + itemCount - 1) % itemCount;
            } while(itemId[selectedIndex] == -1);
            dirtyBits |= 1 << selectedIndex;
         } else if(down) {
            dirtyBits |= 1 << selectedIndex;
            do {
               selectedIndex = (selectedIndex + 1) % itemCount;
            } while(itemId[selectedIndex] == -1);
            dirtyBits |= 1 << selectedIndex;
         }

         int row;
         if((row = itemRow[selectedIndex]) != -1) {
            if(row < scrollRow) {
               scrollRow = row;
               dirtyBits = -1;
            }

            while(listOff[row + 1] - 5 - listOff[scrollRow] > contentH) {
               ++scrollRow;
               dirtyBits = -1;
            }
         }
      }

      if(layoutMode == 5 || currentScreen == 33) {
         if(up && scrollRow > 0) {
            --scrollRow;
            dirtyBits = -1;
         } else if(down && scrollRow < maxScroll) {
            ++scrollRow;
            dirtyBits = -1;
         }
      }

      int choice = selectableCount > 0?itemId[selectedIndex]:-1;
      switch(currentScreen) {
      case 1:
         if(select) {
            SaveFormat.soundOn = choice == 1;
            setPendingScreen(3);
         } else if(back) {
            AppContext.quit();
         }
         break;
      case 2:
         if(select || back) {
            AppContext.quit();
         }
         break;
      case 3:
         Intro.advance(delta);
         dirty = true;
         if(Intro.tickCount < Intro.tickLimit && !select && !back) {
            break;
         }

         setPendingScreen(5);
         break;
      case 5:
         if(elapsed >= 2500 || GameCanvas.keyPressedMask != 0) {
            setPendingScreen(6);
         }
         break;
      case 6:
         if(select) {
            switch(choice) {
            case 0:
               if(AppContext.demoMode && AppContext.trialFlag) {
                  setPendingScreen(97);
               } else {
                  navigateTo(7);
               }
               break;
            case 1:
               navigateTo(14);
               break;
            case 2:
               navigateTo(18);
               break;
            case 3:
               navigateTo(29);
               break;
            case 4:
               navigateTo(30);
               break;
            case 6:
               if(!AppContext.openUrl(AppContext.demoUrl)) {
                  setPendingScreen(6);
               }
               break;
            case 7:
               navigateTo(100);
               break;
            case 8:
               int target = 153;
               if(AppContext.upSellId == 1 || AppContext.upSellUrl.equals("")) {
                  target = 152;
               }

               navigateTo(target);
               break;
            default:
               break;
            }
         } else if(back) {
            navigateTo(30);
         }
         break;
      case 7:
         if(select) {
            switch(choice) {
            case 0:
               if(GameController.loadGame()) {
                  navigateTo(8);
               } else {
                  navigateTo(10);
               }
               break;
            case 1:
               if(GameController.loadAutoSave()) {
                  navigateTo(11);
               } else {
                  navigateTo(13);
               }
               break;
            default:
               break;
            }
         } else if(back) {
            goBack();
         }
         break;
      case 8:
         if(select) {
            switch(choice) {
            case 0:
               navigateTo(9);
               break;
            case 1:
               goBack();
               goBack();
               Game.continueGame();
               confirmSelection();
               break;
            default:
               break;
            }
         } else if(back) {
            goBack();
         }
         break;
      case 9:
         if(select && choice == 1) {
            setPendingScreen(10);
         } else if(select || back) {
            goBack();
         }
         break;
      case 10:
         if(left || right) {
            moveItemStateAt(selectedIndex, left?-1:1);
         } else if(select) {
            SaveFormat.sideChoice = getItemState(0);
            SaveFormat.levelChoice = getItemState(1);
            SaveFormat.jumpCursor = getItemState(2) == 0;
            GameController.savePreferences();
            goBack();
            popIfCurrent(8);
            goBack();
            Game.opponentMode = SaveFormat.sideChoice == 1?1:2;
            Game.startLevel(moveCols[getItemState(1)]);
            confirmSelection();
         } else if(back) {
            goBack();
         }
         break;
      case 11:
         if(select) {
            switch(choice) {
            case 0:
               navigateTo(12);
               break;
            case 1:
               goBack();
               goBack();
               Game.continueTwoPlayerGame();
               confirmSelection();
               break;
            default:
               break;
            }
         } else if(back) {
            goBack();
         }
         break;
      case 12:
         if(select && choice == 1) {
            setPendingScreen(13);
         } else if(select || back) {
            goBack();
         }
         break;
      case 13:
         if(left || right) {
            moveItemStateAt(selectedIndex, left?-1:1);
         } else if(select) {
            SaveFormat.jumpCursor = getItemState(2) == 0;
            SaveFormat.turnBoard = getItemState(3) == 0;
            GameController.savePreferences();
            goBack();
            popIfCurrent(11);
            goBack();
            Game.opponentMode = 3;
            Game.prepareGame();
            confirmSelection();
         } else if(back) {
            goBack();
         }
         break;
      case 14:
         if(select) {
            switch(choice) {
            case 0:
               navigateTo(15);
               break;
            case 1:
               navigateTo(16);
               break;
            default:
               break;
            }
         } else if(back) {
            goBack();
         }
         break;
      case 15:
         if(!left && !right) {
            if(select || back) {
               SaveFormat.tallPieces = getItemState(2) == 0;
               SaveFormat.jumpCursor = getItemState(3) == 0;
               if(!isSubMenu || Game.opponentMode == 3) {
                  SaveFormat.turnBoard = getItemState(4) == 0;
               }

               if(isSubMenu) {
                  Game.cancelMove();
               }

               goBack();
               GameController.savePreferences();
            }
         } else {
            switch(choice) {
            case 0:
               GameController.toggleSound();
               setItemState(0, SaveFormat.soundOn?0:1);
               break;
            case 2:
            case 3:
            case 4:
               moveItemStateAt(selectedIndex, left?-1:1);
               break;
            default:
               break;
            }
         }
         break;
      case 16:
         if(select && selectedIndex != SaveFormat.palette) {
            Resources.setPalette(selectedIndex);
            navigateTo(17);
         } else if(select || back) {
            goBack();
         }
         break;
      case 17:
         if(select && choice == 1) {
            SaveFormat.palette = Resources.getPalette();
            GameController.savePreferences();
            goBack();
            goBack();
            if(isSubMenu) {
               goBack();
               goBack();
               confirmSelection();
            }
         } else if(select || back) {
            Resources.setPalette(SaveFormat.palette);
            goBack();
         }
         break;
      case 18:
         if(select) {
            switch(choice) {
            case 0:
               navigateTo(19);
               break;
            case 2:
               navigateTo(24);
               break;
            case 3:
               navigateTo(27);
               break;
            case 4:
               navigateTo(28);
               break;
            default:
               break;
            }
         } else if(back) {
            goBack();
         }
         break;
      case 19:
         if(select) {
            switch(choice) {
            case 0:
               navigateTo(20);
               break;
            case 1:
               navigateTo(21);
               break;
            case 2:
               navigateTo(22);
               break;
            case 3:
               navigateTo(23);
               break;
            default:
               break;
            }
         } else if(back) {
            goBack();
         }
         break;
      case 20:
      case 21:
      case 22:
      case 23:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
         if(back) {
            goBack();
         }
         break;
      case 24:
         if(select) {
            switch(choice) {
            case 0:
               navigateTo(25);
               break;
            case 1:
               navigateTo(26);
               break;
            default:
               break;
            }
         } else if(back) {
            goBack();
         }
         break;
      case 30:
         if(select && choice == 1) {
            AppContext.quit();
         } else if(select || back) {
            goBack();
         }
         break;
      case 31:
         if(select) {
            switch(choice) {
            case 0:
               Game.takeBack();
               goBack();
               confirmSelection();
               break;
            case 1:
               setPendingScreen(32);
               break;
            case 2:
               navigateTo(18);
               break;
            case 3:
               navigateTo(14);
               break;
            case 4:
               goBack();
               confirmSelection();
               SearchEngine.useOffset = true;
               break;
            case 5:
               navigateTo(33);
               break;
            case 6:
               navigateTo(36);
               break;
            default:
               break;
            }
         } else if(back) {
            goBack();
            confirmSelection();
         }
         break;
      case 32:
         if(select || back) {
            SearchThread.stopSearch();
            goBack();
            isSubMenu = false;
         }
         break;
      case 33:
         if(select || back) {
            goBack();
         }
         break;
      case 34:
         if(itemCount > 1 && elapsed < 200 * "\u0000\u0001\u0002\u0003\u0004".length()) {
            dirty = true;
         }

         if(select || back) {
            setPendingScreen(35);
         }
         break;
      case 35:
         if(select && choice != 2) {
            if(choice == 1) {
               isSubMenu = false;
               pushScreen(7);
               if(Game.opponentMode == 3) {
                  setPendingScreen(13);
               } else {
                  setPendingScreen(10);
               }
            } else {
               goBack();
               confirmSelection();
            }
         } else if(back) {
            goBack();
            confirmSelection();
         } else if(select) {
            isSubMenu = false;
            goBack();
         }
         break;
      case 36:
         if(select && choice == 1) {
            goBack();
            isSubMenu = false;
            if(AppContext.demoMode) {
               setPendingScreen(97);
            } else {
               if(Game.opponentMode == 3) {
                  GameController.saveAutoSave(false);
               } else {
                  GameController.saveGame(false);
               }

               setPendingScreen(37);
            }
         } else if(select || back) {
            goBack();
         }
         break;
      case 37:
         if(select && choice == 1) {
            pushScreen(7);
            if(Game.opponentMode == 3) {
               setPendingScreen(13);
            } else {
               setPendingScreen(10);
            }
         } else if(select || back) {
            goBack();
            if(AppContext.demoModeType > 0) {
               setPendingScreen(6);
            }
         }
         break;
      case 97:
         if(select) {
            if(AppContext.demoModeType == 2 && !AppContext.demoUrl.equals("") && !AppContext.openUrl(AppContext.demoUrl)) {
               setPendingScreen(99);
            }
         } else if(back) {
            returnToMain();
         }
         break;
      case 99:
         if(back) {
            returnToMain();
         }
         break;
      case 100:
         if(select) {
            AppContext.demoStartTime = -1L;
            navigateTo(7);
         } else if(back) {
            goBack();
         }
         break;
      case 150:
         if(select) {
            switch(choice) {
            case 0:
               AppContext.loadLanguage(AppContext.languageFileNames[0]);
               break;
            case 1:
               AppContext.loadLanguage(AppContext.languageFileNames[2]);
               break;
            case 2:
               AppContext.loadLanguage(AppContext.languageFileNames[1]);
               break;
            case 3:
               AppContext.loadLanguage(AppContext.languageFileNames[3]);
               break;
            case 4:
               AppContext.loadLanguage(AppContext.languageFileNames[4]);
               break;
            case 5:
               AppContext.loadLanguage(AppContext.languageFileNames[5]);
               break;
            case 6:
               AppContext.loadLanguage(AppContext.languageFileNames[6]);
               break;
            default:
               AppContext.loadLanguage("");
               break;
            }

            Text.reload();
            if(!AppContext.restricted) {
               setPendingScreen(1);
            } else {
               setPendingScreen(3);
            }
         }
         break;
      case 151:
         if(AppContext.cheatsEnabled) {
            if(select) {
               goBack();
               isSubMenu = true;
               GameController.switchToGame();
               switch(choice) {
               case 0:
                  if(Game.opponentMode == 2) {
                     Game.setResult(1);
                  } else if(Game.opponentMode == 1) {
                     Game.setResult(5);
                  }

                  Game.showScreen(34);
                  break;
               case 1:
                  if(Game.opponentMode == 2) {
                     Game.setResult(6);
                  } else if(Game.opponentMode == 1) {
                     Game.setResult(2);
                  }

                  Game.showScreen(34);
                  break;
               case 2:
                  Game.setResult(3);
                  Game.showScreen(34);
                  break;
               case 3:
                  Game.setResult(4);
                  Game.showScreen(34);
                  break;
               case 4:
                  Game.setResult(9);
                  Game.showScreen(34);
                  break;
               default:
                  goBack();
                  confirmSelection();
                  break;
               }
            } else if(back) {
               goBack();
               confirmSelection();
            }
         }
         break;
      case 152:
         if(back) {
            goBack();
         }
         break;
      case 153:
         if(select) {
            if(!AppContext.openUrl(AppContext.upSellUrl)) {
               setPendingScreen(152);
            }
         } else if(back) {
            goBack();
         }
         break;
      default:
         break;
      }

      if(slidePos == slideTarget) {
         if(pendingScreen != 0) {
            applyPendingScreen();
         }

         if(resumePending) {
            resumePending = false;
            isSubMenu = true;
            GameController.switchToGame();
         }
      }

   }

   private static void returnToMain() {
      isSubMenu = false;
      if(Game.opponentMode == 3) {
         GameController.saveAutoSave(false);
      } else {
         GameController.saveGame(false);
      }

      AppContext.trialFlag = false;
      historyDepth = 0;
      setPendingScreen(6);
   }

   public static final void paint(Graphics graphics) {
      boolean wasDirty = dirty;
      int redraw = wasDirty?-1:dirtyBits;
      if(wasDirty) {
         if(dirtyTimer > 0) {
            --dirtyTimer;
         }

         if(dirtyTimer <= 0) {
            dirty = false;
            dirtyBits = 0;
         }
      }

      switch(layoutMode) {
      case 0:
         if(wasDirty) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         }
         break;
      case 1:
         if(wasDirty) {
            paintBackground(graphics);
         }
         break;
      case 2:
      case 4:
         if(wasDirty) {
            Settings.fullRedraw = true;
            Game.paintGame(graphics);
         }
         break;
      case 3:
      case 5:
         if(wasDirty) {
            int tileX = (GameCanvas.screenWidth % Resources.tileWidth / 2 - Resources.tileWidth) % Resources.tileWidth;
            int tileY = (GameCanvas.gameAreaHeight % Resources.tileHeight / 2 - Resources.tileHeight) % Resources.tileHeight;
            Resources.drawTiled(graphics, 4, tileX, tileY, GameCanvas.screenWidth - tileX, GameCanvas.gameAreaHeight - tileY);
         }
         break;
      default:
         break;
      }

      if(layoutMode == 2 || layoutMode == 4) {
         Settings.drawNavBar(graphics, false);
      }

      switch(currentScreen) {
      case 2:
         graphics.setColor(16777215);
         graphics.drawString(message, 0, 0, 0);
         break;
      case 3:
         Intro.paint(graphics);
         break;
      case 5:
         if(wasDirty) {
            graphics.drawImage(GameCanvas.titleImage, 0, 0, 0);
            if(AppContext.demoMode) {
               BitmapFont.drawText(graphics, Resources.normalFont(), Text.getString(142), GameCanvas.screenWidth - 1, 1, 24);
            }
         }
         break;
      default:
         break;
      }

      if(redraw != 0) {
         int y = listY;
         if(layoutMode == 5) {
            int top = 0;
            if(title != null) {
               top = 16 + GameCanvas.lineSpacing;
               if(wasDirty) {
                  int boxH = GameCanvas.lineSpacing + 4 + 2;
                  int boxWidth = titleW + 8 + 12;
                  drawRoundedPanel(graphics, GameCanvas.centerX - boxWidth / 2, (top - boxH) / 2, boxWidth, boxH, 0, true, 2, false);
                  BitmapFont.drawText(graphics, Resources.normalFont(), title, GameCanvas.centerX, 8, 17);
               }
            }

            drawRoundedPanel(graphics, 0, top, GameCanvas.screenWidth, GameCanvas.gameAreaHeight - top, 0, false, 3, !wasDirty);
            Text.drawWrappedText(graphics, listTitle, 8, top + 8, Resources.normalFont(), 2, scrollRow * (visibleRows - 1), visibleRows, 20);
            if(maxScroll > 0) {
               drawScrollbar(graphics, GameCanvas.screenWidth - 8 - Resources.scrollbarWidth, top + 8, GameCanvas.gameAreaHeight - top - 16);
            }
         } else {
            switch(layoutMode) {
            case 2:
               // eased slide-in of the bottom panel
               int range = GameCanvas.gameAreaHeight - y;
               int shown;
               if(slidePos > slideTarget) {
                  shown = range * slidePos * slidePos / 250000;
               } else {
                  shown = range - range * (500 - slidePos) * (500 - slidePos) / 250000;
               }

               y = GameCanvas.gameAreaHeight - shown;
               drawRoundedPanel(graphics, 0, y, GameCanvas.screenWidth, GameCanvas.gameAreaHeight - y, 0, false, 3, !wasDirty);
               if(maxScroll > 0 && currentScreen != 33) {
                  int barY = y + 10 + titleH;
                  drawScrollbar(graphics, GameCanvas.screenWidth - 8 - Resources.scrollbarWidth, barY, contentH);
               }
               break;
            case 3:
            case 4:
               int boxWidth;
               if((boxWidth = contentW + 16) < GameCanvas.screenWidth && layoutMode == 3) {
                  boxWidth = (GameCanvas.screenWidth + boxWidth) / 2;
               }

               int boxX = (GameCanvas.screenWidth - boxWidth) / 2;
               int boxH = contentH + 20;
               y = (GameCanvas.gameAreaHeight - contentH - 20 - titleH) / 2;
               drawRoundedPanel(graphics, boxX, y + titleH, boxWidth, boxH, 0, true, 3, !wasDirty);
               if(maxScroll > 0) {
                  int barY = y + 10 + titleH;
                  drawScrollbar(graphics, boxX + boxWidth - 8 - Resources.scrollbarWidth, barY, contentH);
               }
               break;
            default:
               break;
            }

            if(title != null && (layoutMode == 2 || wasDirty && layoutMode == 3)) {
               int titleBoxW = titleW + 8;
               int titleX = GameCanvas.centerX - titleBoxW / 2;
               int titleY = y + (layoutMode == 2?10:0);
               if(layoutMode == 2) {
                  drawBorder(graphics, titleX, titleY, titleBoxW, GameCanvas.lineSpacing + 4, invertIndex(0), false);
               } else {
                  drawRoundedPanel(graphics, titleX - 6, titleY - 1, titleBoxW + 12, GameCanvas.lineSpacing + 4 + 2, 0, true, 2, false);
               }

               BitmapFont.drawText(graphics, Resources.normalFont(), title, titleX + titleBoxW / 2, titleY + 2, 17);
            }

            if(itemCount > 0) {
               switch(layoutMode) {
               case 0:
                  int lineH = GameCanvas.lineSpacing;
                  y = (GameCanvas.gameAreaHeight - lineH * itemCount - 2 * (itemCount - 1)) / 2;

                  for(int i = 0; i < itemCount; ++i) {
                     Image font = Resources.normalFont();
                     if(i == selectedIndex) {
                        font = Resources.highlightFont();
                        graphics.setColor(16776960);
                     } else {
                        graphics.setColor(0);
                     }

                     graphics.fillRect(0, y - 1, GameCanvas.screenWidth, lineH + 2);
                     BitmapFont.drawText(graphics, font, (String)items[i], GameCanvas.centerX, y, 17);
                     y += lineH + 2;
                  }
                  break;
               case 1:
                  if(AppContext.demoMode) {
                     BitmapFont.drawText(graphics, Resources.normalFont(), Text.getString(142), GameCanvas.screenWidth - 1, 1, 24);
                  }

                  int rowHeight = Resources.icon(1).getHeight();
                  y = listY;

                  for(int row = scrollRow; row < scrollRow + visibleRows; ++row) {
                     int itemX = GameCanvas.centerX - boxW[row] / 2;
                     if((redraw & 1 << row) != 0) {
                        graphics.setClip(0, y - 3, GameCanvas.screenWidth, rowHeight);
                        paintBackground(graphics);
                        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        if(row == selectedIndex) {
                           graphics.drawImage(Resources.icon(1), itemX - 1 - oscillate(2, 200), y - 3, 24);
                           graphics.drawImage(Resources.icon(0), itemX + boxW[row] + 1 + oscillate(2, 200), y - 3, 20);
                           dirtyBits |= 1 << row;
                        }

                        BitmapFont.drawText(graphics, Resources.getSelectedImage(row == selectedIndex), (String)items[row], itemX, y, 20);
                     }

                     y += rowHeight + 5;
                  }

                  if(maxScroll > 0) {
                     drawScrollbar(graphics, GameCanvas.screenWidth - 8 - Resources.scrollbarWidth, listY, y - listY - 5);
                  }
                  break;
               case 2:
               case 3:
               case 4:
                  if(AppContext.demoMode && currentScreen == 6) {
                     BitmapFont.drawText(graphics, Resources.normalFont(), Text.getString(142), GameCanvas.screenWidth - 1, 1, 24);
                  }

                  layoutItems(graphics, y);
                  break;
               default:
                  break;
               }
            }
         }

         switch(currentScreen) {
         case 33:
            Image whiteIcon = Resources.getWhitePiece(true, 1);
            Image blackIcon = Resources.getBlackPiece(true, 1);
            int top = y + 10 + titleH;
            int rowWidth;
            int colW = ((rowWidth = GameCanvas.screenWidth - 16) - 8) / 2;
            int headH = GameCanvas.lineSpacing + 4;
            int leftIconW;
            int rightIconW = leftIconW = whiteIcon.getWidth() * 2;
            int leftCenter = 8 + (colW + leftIconW) / 2;
            int rightCenter = GameCanvas.screenWidth - 8 - (colW + rightIconW) / 2;
            switch(Game.opponentMode) {
            case 1:
               whiteIcon = computerIcon;
               leftIconW = computerIconW;
               break;
            case 2:
               blackIcon = computerIcon;
               rightIconW = computerIconW;
               break;
            default:
               break;
            }

            drawBorder(graphics, 8, top, colW, headH, 2, false);
            drawBorder(graphics, GameCanvas.screenWidth - 8 - colW, top, colW, headH, 2, false);
            graphics.drawImage(whiteIcon, 8 + leftIconW, top + headH - 2, 40);
            graphics.drawImage(blackIcon, GameCanvas.screenWidth - 8 - rightIconW, top + headH - 2, 36);
            String whiteLabel = Text.getString(97);
            String blackLabel = Text.getString(98);
            BitmapFont.drawText(graphics, Resources.normalFont(), whiteLabel, leftCenter, top + 2, 17);
            BitmapFont.drawText(graphics, Resources.highlightFont(), blackLabel, rightCenter, top + 2, 17);
            int rowY = top + (headH + 10);
            if(maxScroll > 0) {
               rowWidth -= 8 + Resources.scrollbarWidth;
               drawScrollbar(graphics, GameCanvas.screenWidth - 8 - Resources.scrollbarWidth, rowY, visibleRows * GameCanvas.lineSpacing);
            }

            graphics.setColor(Resources.getColor(0, 2));
            int first = scrollRow * (visibleRows - 1);
            int moveCount = Game.moveRows();

            for(int move = first; move < first + visibleRows && move < moveCount; ++move) {
               String number = String.valueOf(move + 1);
               String whiteMove = Game.moveText(move, true);
               String blackMove = Game.moveText(move, false);
               int whiteW = BitmapFont.measureText(whiteMove);
               int blackW = BitmapFont.measureText(blackMove);
               int whiteX = Math.max(leftCenter - whiteW / 2, 8 + BitmapFont.measureText(number) + 1);
               int blackX = Math.max(rightCenter - blackW / 2, whiteX + whiteW + 1);
               if(move % 2 == 0) {
                  graphics.fillRect(8, rowY, rowWidth, GameCanvas.lineSpacing);
               }

               BitmapFont.drawText(graphics, Resources.highlightFont(), number, 8, rowY, 0);
               BitmapFont.drawText(graphics, Resources.normalFont(), whiteMove, whiteX, rowY, 20);
               BitmapFont.drawText(graphics, Resources.highlightFont(), blackMove, blackX, rowY, 20);
               rowY += GameCanvas.lineSpacing;
            }
            break;
         default:
            break;
         }

         if(wasDirty && screenKind(currentScreen) != 0 || currentScreen == 1) {
            graphics.setColor(0);
            graphics.fillRect(0, GameCanvas.gameAreaHeight, GameCanvas.screenWidth, GameCanvas.rowHeight);
            BitmapFont.drawText(graphics, Resources.normalFont(), AppContext.leftLabel, 1, GameCanvas.gameAreaHeight + 1, 20);
            BitmapFont.drawText(graphics, Resources.normalFont(), AppContext.rightLabel, GameCanvas.screenWidth - 1, GameCanvas.gameAreaHeight + 1, 24);
         }
      }
   }

   public static final void paintBackground(Graphics graphics) {
      graphics.drawImage(GameCanvas.footerImage, 0, 0, 0);
   }

   public static final void pushScreen(int screen) {
      historyStack[historyDepth] = screen;
      historyParam[historyDepth] = -1;
      ++historyDepth;
   }

   public static final void navigateTo(int screen) {
      if(pendingScreen == 0) {
         historyStack[historyDepth] = currentScreen;
         historyParam[historyDepth++] = selectedIndex;
      } else {
         historyStack[historyDepth] = pendingScreen;
         historyParam[historyDepth++] = pendingParam;
      }

      setPendingScreen(screen);
   }

   public static final void popIfCurrent(int screen) {
      if(pendingScreen == screen || pendingScreen == 0 && currentScreen == screen) {
         goBack();
      }

   }

   public static final void goBack() {
      if(historyDepth > 0) {
         --historyDepth;
         setPendingScreen(historyStack[historyDepth]);
         pendingParam = historyParam[historyDepth];
      }

   }

   public static final void setPendingScreen(int screen) {
      pendingScreen = screen;
      pendingParam = -1;
      slideTarget = 0;
      if(screenKind(screen) == 2) {
         slideTarget = 500;
      }

   }

   public static final void applyPendingScreen() {
      if(pendingScreen != 0) {
         currentScreen = pendingScreen;
         resetScreen();
         selectedIndex = pendingParam;
         if(selectedIndex == -1 && selectableCount > 0) {
            selectedIndex = 0;
            while(itemId[selectedIndex] == -1) {
               ++selectedIndex;
            }
         }

         updateCommands();
         dirty = true;
         pendingScreen = 0;
         elapsed = 0;
         inputBuffer.setLength(0);
         textInputFocus = false;
         caretVisible = true;
         switch(currentScreen) {
         case 3:
            Intro.reset();
            Intro.start(3250);
            AppContext.queueSound(131073);
            break;
         case 4:
            Intro.stop();
            break;
         case 5:
            AppContext.queueSound(131074);
            break;
         case 16:
            if(pendingParam == -1) {
               selectedIndex = SaveFormat.palette;
            }
            break;
         case 31:
            if(SearchThread.isRunning()) {
               SearchThread.stopSearch();
            }
            break;
         case 34:
            AppContext.queueSound(131075);
            break;
         default:
            break;
         }

         if(selectableCount > 0) {
            while(listOff[itemRow[selectedIndex] + 1] - 5 - listOff[scrollRow] > contentH) {
               ++scrollRow;
            }
         }
      }

      inputCh = inputBuffer.length();
      caretX = BitmapFont.measureText(inputBuffer.toString());
   }

   public static final void requestRepaint() {
      dirty = true;
   }

   public static final void updateCommands() {
      switch(currentScreen) {
      case 6:
         AppContext.setCommands(AppContext.confirmCommand, AppContext.restartCommand);
         break;
      default:
         AppContext.setCommands(leftCmd, rightCmd);
      }
   }

   public static final void drawBorder(Graphics graphics, int x, int y, int w, int h, int color, boolean selected) {
      if(color < 0) {
         drawInsetBorder(graphics, x, y, w, h, invertIndex(color));
      } else {
         graphics.setColor(Resources.getColor(color, 0));
         graphics.fillRect(x + 2 + 1, y + 2 + 1, w - 6, h - 6);

         for(int edge = 0; edge < 2; ++edge) {
            graphics.setColor(Resources.getColor(color, 1));
            graphics.fillRect(x + 1 + edge, y + 1 + edge, w - 3 - edge * 2, 1);
            graphics.fillRect(x + 1 + edge, y + 2 + edge, 1, h - 4 - edge * 2);
            graphics.setColor(Resources.getColor(color, 2));
            graphics.fillRect(x + w - 2 - edge, y + 2 + edge, 1, h - 4 - edge * 2);
            graphics.fillRect(x + 2 + edge, y + h - 2 - edge, w - 3 - edge * 2, 1);
            graphics.setColor(Resources.getColor(color, 0));
            graphics.fillRect(x + w - 2 - edge, y + 1 + edge, 1, 1);
            graphics.fillRect(x + 1 + edge, y + h - 2 - edge, 1, 1);
         }

         graphics.setColor(0);
         graphics.drawRect(x, y, w - 1, h - 1);
         if(selected) {
            drawBorderFrame(graphics, x, y, w, h, color);
         }

      }
   }

   public static final void drawBorderFrame(Graphics graphics, int x, int y, int w, int h, int color) {
      graphics.setColor(Resources.getColor(3, 0));
      graphics.drawRect(x - 1, y - 1, w + 1, h + 1);
      graphics.fillRect(x + w + 2 - 1, y - 2, 1, 1);
      graphics.fillRect(x - 2, y + h + 2 - 1, 1, 1);
      graphics.setColor(Resources.getColor(3, 1));
      graphics.fillRect(x - 2, y - 2, w + 4 - 1, 1);
      graphics.fillRect(x - 2, y - 2 + 1, 1, h + 4 - 2);
      graphics.setColor(Resources.getColor(3, 2));
      graphics.fillRect(x + w + 2 - 1, y - 2 + 1, 1, h + 4 - 2);
      graphics.fillRect(x - 2 + 1, y + h + 2 - 1, w + 4 - 1, 1);
   }

   public static final void drawInsetBorder(Graphics graphics, int x, int y, int w, int h, int color) {
      graphics.setColor(Resources.getColor(color, 2));
      graphics.fillRect(x, y, w - 1, 1);
      graphics.fillRect(x, y + 1, 1, h - 2);
      graphics.setColor(Resources.getColor(color, 1));
      graphics.fillRect(x + w - 1, y + 1, 1, h - 2);
      graphics.fillRect(x + 1, y + h - 1, w - 1, 1);
   }

   public static final void drawRoundedPanel(Graphics graphics, int x, int y, int w, int h, int color, boolean closed, int radius, boolean fillOnly) {
      int edge = radius + 1;
      graphics.setColor(Resources.getColor(color, 0));
      if(closed) {
         graphics.fillRect(x + 1 + radius, y + 1 + radius, w - radius * 2 - 2, h - radius * 2 - 2);
      } else {
         graphics.fillRect(x + 1 + radius, y + 1 + radius, w - radius * 2 - 2, h - 1 - radius);
         h += edge;
      }

      if(!fillOnly) {
         for(int step = 0; step < radius; ++step) {
            graphics.setColor(Resources.getColor(color, 1));
            graphics.fillRect(x + edge - step, y + 1 + step, w - edge * 2, 1);
            if(closed) {
               graphics.fillRect(x + 1 + step, y + edge, 1, h - edge * 2 - step);
            } else {
               graphics.fillRect(x + 1 + step, y + edge - step, 1, h - edge * 2 + step);
            }

            graphics.setColor(Resources.getColor(color, 0));
            if(step > 0) {
               graphics.fillRect(x + w - edge - step, y + 1 + step, step * 2, 1);
               if(closed) {
                  graphics.fillRect(x + 1 + step, y + h - edge - step, 1, step);
               }
            }

            graphics.fillRect(x + w - 2 - step, y + edge, 1, step + 1);
            if(closed) {
               graphics.fillRect(x + edge - step, y + h - 2 - step, step * 2 + 1, 1);
            }

            graphics.setColor(Resources.getColor(color, 2));
            if(closed) {
               graphics.fillRect(x + edge + step + 1, y + h - 2 - step, w - edge * 2 - 1, 1);
            }

            graphics.fillRect(x + w - 2 - step, y + edge + 1 + step, 1, h - edge * 2 - 1);
         }

         int corner = radius - 1;

         for(int step = 0; step < corner; ++step) {
            graphics.setColor(Resources.getColor(color, 1));
            graphics.fillRect(x + edge + step, y + edge, 1, corner - step);
            if(closed) {
               graphics.setColor(Resources.getColor(color, 2));
               graphics.fillRect(x + w - 1 - edge - step, y + h - edge - corner + step, 1, corner - step);
            }
         }

         graphics.setColor(0);
         graphics.fillRect(x + edge, y, w - edge * 2, 1);
         graphics.fillRect(x, y + edge, 1, h - edge * 2);
         graphics.fillRect(x + w - 1, y + edge, 1, h - edge * 2);
         graphics.drawLine(x + edge - 1, y + 1, x + 1, y + edge - 1);
         graphics.drawLine(x + w - edge, y + 1, x + w - 2, y + edge - 1);
         if(closed) {
            graphics.fillRect(x + edge, y + h - 1, w - edge * 2, 1);
            graphics.drawLine(x + 1, y + h - edge, x + edge - 1, y + h - 2);
            graphics.drawLine(x + w - 2, y + h - edge, x + w - edge, y + h - 2);
         }
      }

   }

   public static final void setScrollingText(String text) {
      layoutMode = 5;
      int lines = Text.countLines(text);
      listTitle = text;
      visibleRows = Math.min(lines, (GameCanvas.gameAreaHeight - 24 - 5 - GameCanvas.lineSpacing + 2) / (GameCanvas.lineSpacing + 2));
      if(visibleRows > 1) {
         maxScroll = Math.max(0, (lines - 2) / (visibleRows - 1));
      }

   }

   // triangle wave over elapsed time, used for the bouncing selection arrows
   public static final int oscillate(int amplitude, int period) {
      return Math.abs(elapsed / period % (amplitude * 2) - (amplitude - 1));
   }

   public static final void confirmSelection() {
      if(AppContext.demoMode) {
         goBack();
      }

      resumePending = true;
   }

   // with a null graphics only measures rows; otherwise draws the items below top
   public static final void layoutItems(Graphics graphics, int top) {
      int rowH = GameCanvas.lineSpacing + 4;
      int maxW = 0;
      int avail = GameCanvas.screenWidth;
      if(maxScroll != 0) {
         avail -= 6 + Resources.scrollbarWidth;
      }

      int left = 8;
      if(graphics != null) {
         left = Math.max(8, (avail - contentW) / 2);
      }

      int x = left;
      int right = avail - left;
      int row = 0;
      int baseY = 0;
      if(top != -1) {
         baseY = top + 10 + titleH;
      }

      for(int k = 0; k < itemCount; ++k) {
         int w = boxW[k] + 8;
         int arrowW = 0;
         if(itemRef[k] != -1) {
            arrowW = Resources.checkWidth + 2 + 1;
            w += arrowW * 2;
         }

         int type = itemType[k];
         int startX = x;
         switch(type) {
         case 0:
            if(x != left) {
               x = left;
               ++row;
            }
            break;
         case 1:
            if(x + w > right) {
               x = left;
               ++row;
            }
            break;
         case 2:
         case 7:
         case 8:
         case 9:
            if(x != left) {
               ++row;
            }

            x = GameCanvas.centerX - w / 2;
            break;
         case 3:
            int alignX = right - w;
            if(x > alignX) {
               ++row;
            }

            x = alignX;
            break;
         case 4:
            w = right - x;
            break;
         case 5:
            if(x != left) {
               x = left;
               ++row;
            }

            w = right - left;
            break;
         case 6:
            if(x != left) {
               x = left;
               ++row;
            }

            w = right - left;
            rowH = Resources.tileHeight + 2;
            break;
         default:
            break;
         }

         if(graphics == null) {
            itemRow[k] = row;
            int h = rowH;
            switch(type) {
            case 6:
               h = Resources.listItemHeight;
               break;
            case 8:
            case 9:
               h = Resources.checkHeight + 4;
               break;
            default:
               if(items[k] instanceof Image) {
                  h = ((Image)items[k]).getHeight();
               } else if(items[k] instanceof Image[]) {
                  h = ((Image[])items[k])[0].getHeight();
               }
               break;
            }

            int lines;
            if(items[k] instanceof String && itemRef[k] == -1 && (lines = Text.countLines((String)items[k])) > 1) {
               h += (GameCanvas.lineSpacing + 2) * (lines - 1);
            }

            int bottom = h + (listOff[row] + 5);
            listOff[row + 1] = Math.max(listOff[row + 1], bottom);
         } else {
            int rowTop;
            if((rowTop = listOff[row + 1] - 5 - listOff[scrollRow]) <= contentH) {
               int itemY = rowTop + (baseY - rowH);
               if(itemRef[k] != -1 && row >= scrollRow && k == selectedIndex) {
                  graphics.drawImage(Resources.icon(0), x - 2 + oscillate(2, 200), itemY + rowH / 2, 6);
                  graphics.drawImage(Resources.icon(1), x + w + 2 - oscillate(2, 200), itemY + rowH / 2, 10);
                  dirtyBits |= 1 << k;
               }

               if(row >= scrollRow) {
                  switch(type) {
                  case 6:
                     if(k == selectedIndex) {
                        drawBorderFrame(graphics, x, itemY, w, rowH, 1);
                     }

                     drawBorder(graphics, x + 1 + Resources.tileWidth * 2, itemY, w - 1 - Resources.tileWidth * 2, rowH, 1, false);
                     graphics.setColor(0);
                     graphics.drawRect(x, itemY, Resources.tileWidth * 2 + 1, Resources.tileHeight + 1);
                     graphics.drawImage(Resources.getTile(k, 9), x + 1, itemY + 1, 0);
                     graphics.drawImage(Resources.getTile(k, 8), x + 1 + Resources.tileWidth, itemY + 1, 0);
                     graphics.drawImage(Resources.getTile(k, 38), x + 1, itemY + 1 + Resources.tileHeight, 36);
                     graphics.drawImage(Resources.getTile(k, 40), x + 1 + Resources.tileWidth, itemY + 1 + Resources.tileHeight, 36);
                     BitmapFont.drawText(graphics, Resources.getSelectedImage(k == selectedIndex), (String)items[k], x + w / 2 + Resources.tileWidth, itemY + (rowH - GameCanvas.lineSpacing) / 2, 17);
                     break;
                  case 8:
                  case 9:
                     int boxY = itemY + rowH - Resources.checkHeight - 4;
                     graphics.setColor(0);

                     for(int line = 0; line < 2; ++line) {
                        graphics.drawRect(x + line, boxY + line, w - 1 - line * 2, Resources.checkHeight + 4 - 1 - line * 2);
                     }

                     graphics.setColor(Resources.getAccentColor());
                     graphics.fillRect(x + 2, boxY + 2, w - 4, Resources.checkHeight);
                     if(type == 8) {
                        GameCanvas.drawAnchored((Image)items[k], x + w / 2, boxY + 2, "\u0000\u0001\u0002\u0003\u0004".charAt(Math.min("\u0000\u0001\u0002\u0003\u0004".length() - 1, elapsed / 200)), 5, true, 17, graphics);
                     } else {
                        graphics.drawImage((Image)items[k], x + w / 2, boxY + 2, 17);
                     }
                     break;
                  default:
                     if(type != 7) {
                        drawBorder(graphics, x + arrowW, itemY, w - arrowW * 2, rowH, itemId[k] != -1?1:invertIndex(0), k == selectedIndex);
                     }

                     if(isItemEnabled(k)) {
                        BitmapFont.drawText(graphics, Resources.normalFont(), (String)items[k], x + 4, itemY + 2, 20);
                        if(k == selectedIndex) {
                           graphics.setColor(Resources.getColor(3, 0));
                           if(textInputFocus) {
                              char lastChar;
                              int charW = BitmapFont.measureChar(lastChar = ((String)items[k]).charAt(inputCh - 1));
                              graphics.fillRect(x + 4 + caretX - charW, itemY + 2, charW, rowH - 4);
                              BitmapFont.drawText(graphics, Resources.highlightFont(), String.valueOf(lastChar), x + 4 + caretX - charW, itemY + 2, 20);
                           } else if(caretVisible) {
                              graphics.fillRect(x + 4 + caretX, itemY + 2, 1, rowH - 4);
                           }
                        }
                     } else if(items[k] instanceof String) {
                        int lines = 1;
                        if(itemRef[k] == -1) {
                           lines = Text.countLines((String)items[k]);
                        }

                        if(lines > 1) {
                           Text.drawWrappedText(graphics, (String)items[k], x + w / 2, itemY + 2 - (GameCanvas.lineSpacing + 2) * (lines - 1), Resources.normalFont(), 2, 0, lines, 17);
                        } else {
                           BitmapFont.drawText(graphics, Resources.getSelectedImage(k == selectedIndex), itemRef[k] == -1?(String)items[k]:Text.getString(((String)items[k]).charAt(itemRef[k])), x + w / 2, itemY + 2, 17);
                        }
                     } else if(items[k] instanceof Image) {
                        graphics.drawImage((Image)items[k], x + w / 2, itemY + rowH, 33);
                     } else if(items[k] instanceof Image[]) {
                        graphics.drawImage(((Image[])items[k])[itemRef[k]], x + w / 2, itemY + rowH, 33);
                     }
                     break;
                  }
               }
            }
         }

         int extent = w;
         switch(type) {
         case 1:
         case 4:
            extent += x - left;
            break;
         case 3:
            extent += startX - left;
            break;
         default:
            break;
         }

         maxW = Math.max(maxW, extent);
         x += w + 4;
      }

      if(graphics == null) {
         contentW = maxW;
         contentH = listOff[row + 1] - 5;
         if(contentH > availH) {
            contentH = availH;
            if(top == -1 && maxScroll == 0) {
               maxScroll = row;
               while(maxScroll > 0 && listOff[row + 1] - 5 - listOff[maxScroll - 1] < contentH) {
                  --maxScroll;
               }

               if(maxScroll > 0) {
                  // relayout with room for the scrollbar, then find the tallest visible window
                  layoutItems(null, top);
                  contentH = 0;

                  for(int firstRow = 0; firstRow <= maxScroll; ++firstRow) {
                     int lastRow;
                     for(lastRow = firstRow + 1; lastRow <= row && listOff[lastRow + 1] - listOff[firstRow] - 5 <= availH; ++lastRow) {
                        ;
                     }

                     contentH = Math.max(contentH, listOff[lastRow] - listOff[firstRow] - 5);
                  }
               }
            }
         }
      }

   }

   private static void drawScrollbar(Graphics graphics, int x, int y, int h) {
      int track;
      if((track = h - Resources.scrollPadding * 2 - 4) > 0 && maxScroll != 0) {
         int thumb;
         if((thumb = track / (maxScroll + 1)) < 1) {
            thumb = 1;
         }

         int thumbY = (track - thumb) * scrollRow / maxScroll;
         graphics.drawImage(Resources.icon(2), x, y, 20);
         graphics.drawImage(Resources.icon(3), x, y + h, 36);
         graphics.setColor(0);
         graphics.drawRect(x, y + Resources.scrollPadding + 1, Resources.scrollbarWidth - 1, track + 1);
         graphics.setColor(Resources.getColor(0, 2));
         graphics.fillRect(x + 1, y + Resources.scrollPadding + 2, Resources.scrollbarWidth - 2, track);
         graphics.setColor(Resources.getColor(0, 0));
         graphics.fillRect(x + 1, y + Resources.scrollPadding + 2 + thumbY, Resources.scrollbarWidth - 2, thumb);
      }
   }

   public static final int screenKind(int screen) {
      switch(screen) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
         return 0;
      case 6:
      case 7:
      case 8:
      case 11:
      case 30:
         return 1;
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 31:
      case 33:
      case 36:
         return isSubMenu?2:3;
      default:
         return isSubMenu?4:3;
      }
   }

   public static final boolean canSelect() {
      return !GameController.inGameMode && selectableCount > 0 && isItemEnabled(selectedIndex);
   }

   public static final boolean isItemEnabled(int slot) {
      return false;
   }

   private static int invertIndex(int value) {
      return -(value + 1);
   }

   private static int findItemSlot(int id) {
      for(int slot = 0; slot < itemCount; slot++) {
         if(itemId[slot] == id) {
            return slot;
         }
      }

      return -1;
   }

   private static int getItemState(int id) {
      return itemRef[findItemSlot(id)];
   }

   public static final void setItemState(int id, int state) {
      int slot = findItemSlot(id);
      itemRef[slot] = state;
      dirtyBits |= 1 << slot;
   }

   private static void moveItemStateAt(int slot, int step) {
      int count = 0;
      if(items[slot] instanceof String) {
         count = ((String)items[slot]).length();
      } else if(items[slot] instanceof Image[]) {
         count = ((Image[])items[slot]).length;
      }

      if(count != 0) {
         itemRef[slot] = (itemRef[slot] + step + count) % count;
         dirtyBits |= 1 << slot;
      }
   }
}

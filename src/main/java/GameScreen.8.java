import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas {
   private static int[] cachedValues;
   static int stateCounter;
   private static boolean stateFlag;
   private static boolean updateFlag;
   private static int cursor2;
   private static int lastState;
   private static boolean soundOn;
   private static int[] buttonCodes = {221, 222, 224, 219, 223, 220};
   static int selectedValue;
   private static int[] buttonIds = {339, 340, 341, 343, 342, 344};
   private static int[] damageScales = {100, 80, 60};
   private static int[] bonusIds2 = {15, 17, 18, 19, 20, 417};
   private static int menuIndex;
   private static int[] alarmIds = {421, 422};
   private static int scrollY;
   private static int scrollRow;
   private static String appVersion;
   private static int[] pageIds = {1, 6, 2, 3, 7, 9};
   private static int[] pageTargets = {-1, 9, 34, 35, 8, 7};
   private static int lastKeyAction;
   private static int[] buttonKeys = {87, 90, 91};
   private static int starThresholdLow = 2048;
   private static int starThresholdMid = 4096;
   private static int starThresholdHigh = 4096 + 2048;
   private static int levelIndex;
   private static int displayedScore;
   private static int scoreAnimProgress;
   static final int FIXED_LIMIT;
   static final int FIXED_OFFSET;
   private static int camIndex;
   private static int[] itemMatchCounts;
   static final int FIXED_STEP;
   static int scoreValue;
   private static boolean secondOptionOn;
   private static String[] dataStrings;
   static int currentIndex;
   private static int stageIndex;
   private static int battleIndex;
   private static int bonusSeed;
   private static StringBuffer textBuffer;
   private static int careerTime;
   private static int fundsDelta;
   private static boolean hasPrevLevel;
   private static boolean hasColumnUnlock;
   private static boolean hasLocked;
   private static boolean effectsOn;
   private static Sprite[] sprites2;
   static Sprite[] sprites;
   private static boolean needsRedraw;
   private static int[][][] curveData;
   private static boolean hasBonus;

   private static void drawSettingsPage() {
      drawBackdrop();
      clearScreen();
      Graphics g = GameCanvas.backBuffer;
      Sprite sprite = sprites[5];
      sprite.drawFrame(g, 2, 0, 0, 0, 0, 0);
      drawFrameDetail(2, false);

      int[] rect = new int[4];
      sprites[2].getFrameRect(77, 0, rect, 0);
      int centerX = GameCanvas.width >> 1;
      int centerY = 140;
      int w = rect[2];
      int h = rect[3];
      int x = centerX + rect[0];
      int y = centerY + rect[1];

      int itemCount = menuIndex;
      int itemHeight = h / itemCount;

      // Draw background box
      GameCanvas.setColor(-1726934767);
      GameCanvas.fillRect(GameCanvas.backBuffer, x, y, w, h);

      // Draw frame box overlay
      g = GameCanvas.backBuffer;
      sprite = sprites[2];
      sprite.drawFrame(g, 77, centerX, centerY, 0, 0, 0);

      // Draw items
      for (int i = 0; i < itemCount; i++) {
         if (i == cursor2) {
            GameCanvas.setColor(-299752926);
            GameCanvas.fillRect(GameCanvas.backBuffer, x, y + i * itemHeight, w, itemHeight);
         }

         // Draw label
         g = GameCanvas.backBuffer;
         sprite = sprites2[1];
         String label = GameCanvas.getText(bonusIds2[i]);
         sprite.setFont(0);
         sprite.drawString(g, label, centerX - 103, y + i * itemHeight + (itemHeight >> 1), 6, true);

         // Draw toggle state
         g = GameCanvas.backBuffer;
         sprite = sprites2[1];
         switch (i) {
            case 0:
               label = GameCanvas.getText(soundOn ? 29 : 30);
               break;
            case 1:
               label = GameCanvas.getText(secondOptionOn ? 29 : 30);
               break;
            case 2:
               label = GameCanvas.getText(effectsOn ? 29 : 30);
               break;
            case 3:
               label = GameCanvas.getText(Kart.easyAssist ? 27 : 28);
               break;
            case 4:
               label = GameCanvas.getText(Kart.hardMode ? 28 : 27);
               break;
            default:
               continue;
         }
         sprite.drawString(g, label, centerX + 103, y + i * itemHeight + (itemHeight >> 1), 10, true);
      }
   }

   private static void updateAboutPage(int event) {
      boolean dirty;

      if (event == 0) {
         setCounterIndex(1);
         resetCounter(0);
         showMessage(94);
         setClip(-1, 2);
         needsRedraw = true;
         scrollY = 250;
         scrollRow = 418;
         appVersion = ((MIDlet) GloftREDR.midlet).getAppProperty("MIDlet-Version");
         if (appVersion == null || appVersion.length() == 0) {
            appVersion = "0.0.0";
         }
      }

      if (event == 1) {
         if (!tryShift(1, 5, 5)) {
            int fastScrollDistance = 3;
            if (GameCanvas.isKeyDown(2) || GameCanvas.isKeyDown(14)) {
               scrollY -= fastScrollDistance;
            } else if (GameCanvas.isKeyDown(5) || GameCanvas.isKeyDown(11)) {
               // no automatic scrolling while these keys are held
               ;
            } else {
               scrollY--;
            }
         }
      }

      if (event == 2 && (dirty = needsRedraw | GameCanvas.dirty)) {
         drawBackdrop();
         clearScreen();
         drawFrameDetail(2, false);
         int lineY = scrollY;
         int rowIndex = scrollRow;
         int scrollStep = 0;
         drawAtOrigin(0, 40, GameCanvas.width, 250 - 40);

         while (lineY <= 250 && rowIndex <= 547) {
            int lineSpacing = 0;
            String text;
            if (rowIndex == 418) {
               text = GameCanvas.getText(rowIndex);
            } else if (rowIndex == 419) {
               textBuffer.delete(0, textBuffer.length());
               textBuffer.append(GameCanvas.getText(rowIndex));
               textBuffer.append(' ');
               textBuffer.append(appVersion);
               text = textBuffer.toString();
               sprites2[2].setText(text, null);
               lineSpacing = sprites2[2].getLineHeight();
            } else if (rowIndex < 420 || rowIndex > 422) {
               text = GameCanvas.getText(rowIndex);
               if (text == null) {
                  rowIndex++;
                  continue;
               } else {
                  sprites2[2].setText(text, null);
                  lineSpacing = sprites2[2].getLineHeight();
                  for (int j = wrapDiff.length - 1; j >= 0; j--) {
                     if (rowIndex + 1 == wrapDiff[j] && GameCanvas.getText(rowIndex + 1) != null) {
                        lineSpacing = 0;
                     }
                  }
               }
            } else {
               text = GameCanvas.getText(rowIndex);
               sprites2[2].setText(text, null);
               lineSpacing = sprites2[2].getLineHeight();
               for (int j = alarmIds.length - 1; j >= 0; j--) {
                  if (rowIndex + 1 == alarmIds[j]) {
                     lineSpacing = 0;
                  }
               }
            }

            if (text == null) {
               return;
            }

            int wrapWidth = 218;
            sprites2[2].setFont(1);
            short[] wrapBuffer = sprites2[2].layout(text, wrapWidth);
            sprites2[2].drawString(GameCanvas.backBuffer, text, wrapBuffer, GameCanvas.width >> 1,
                  lineY, 0, -1, 17, -1);
            sprites2[2].setText(text, null);
            int lineCount = 1;
            if (Sprite.wrapWidth > wrapWidth) {
               String wrapped = sprites2[2].wrapString(text, wrapWidth);
               int idx = wrapped.indexOf(10);
               while (idx != -1) {
                  idx = wrapped.indexOf(10, idx + 1);
                  lineCount++;
               }
            }

            lineY += lineCount * (sprites2[2].getLineHeight() + sprites2[2].getLineSpacing())
                  + lineSpacing;
            if (rowIndex == scrollRow) {
               scrollStep = lineCount * (sprites2[2].getLineHeight() + sprites2[2].getLineSpacing())
                     + lineSpacing;
            }
            rowIndex++;
         }

         drawAtOrigin(0, 0, GameCanvas.width, GameCanvas.height);
         if (scrollY + scrollStep < 40) {
            scrollY += scrollStep;
            scrollRow++;
            if (scrollRow > 547) {
               scrollRow = 418;
               scrollY = 250;
            }
         }
      }
   }

   private static void updateOptionsPage(int event) {
      boolean dirty;

      if (event == 0) {
         setCursorPosition(2, -1);
         setTrack(5, buttonKeys);
         setCounterIndex(3);
         resetCounter(0);
         setClip(1, 2);
         needsRedraw = true;
      }

      if (event == 3) {
         saveSettings();
      }

      if (event == 1 && tryTurnWide(1, -1, 7, 7, false, cursor2 == 0)) {
         switch (cursor2) {
            case 0:
               soundOn = !soundOn;
               if (!soundOn) {
                  SoundPlayer.stop();
               } else {
                  sendEventOff(0, 14, false);
               }
               break;
            case 1:
               secondOptionOn = !secondOptionOn;
               break;
            case 2:
               effectsOn = !effectsOn;
               break;
         }
      }

      if (event == 2 && (dirty = needsRedraw | GameCanvas.dirty)) {
         switch (lastKeyAction) {
            case 46:
               handleSoftKey();
               break;
            default:
               updateFrame();
         }

         int centerX = GameCanvas.width >> 1;
         int centerY = GameCanvas.height >> 1;
         drawSelectedItem(centerX, centerY);
         drawCursorLabel(centerX, centerY);

         Graphics g;
         Sprite sprite;
         if (sprites[5] != null) {
            drawFrameDetail(5, false);
         }

         int[] rect = new int[4];
         sprites[4].getFrameRect(camIndex, 0, rect, 0);
         int itemCount = itemMatchCounts.length;
         int itemHeight = rect[3] / itemCount;
         int w = rect[2];
         int x = centerX + rect[0];
         int y = centerY + rect[1];

         sprites[4].getFrameRect(camIndex, 1, rect, 0);
         for (int i = 0; i < itemCount; i++) {
            if (i == cursor2) {
               GameCanvas.setColor(-299752926);
               GameCanvas.fillRect(GameCanvas.backBuffer, x, y + i * itemHeight, w, itemHeight);
            }

            g = GameCanvas.backBuffer;
            sprite = sprites2[1];
            String label = GameCanvas.getText(itemMatchCounts[i]);
            sprite.setFont(0);
            sprite.drawString(g, label, centerX - 90, y + i * itemHeight + (itemHeight >> 1), 6,
                  true);

            g = GameCanvas.backBuffer;
            sprite = sprites2[1];
            switch (i) {
               case 0:
                  label = GameCanvas.getText(soundOn ? 85 : 86);
                  break;
               case 1:
                  label = GameCanvas.getText(secondOptionOn ? 85 : 86);
                  break;
               case 2:
                  label = GameCanvas.getText(effectsOn ? 85 : 86);
                  break;
               default:
                  continue;
            }
            sprite.drawString(g, label, centerX + 70, y + i * itemHeight + (itemHeight >> 1), 3,
                  true);
         }
      }
   }

   private static void buildLevelLabel(int levelIndex) {
      textBuffer.delete(0, textBuffer.length());
      textBuffer.append(levelIndex + 1);

      switch (levelIndex) {
         case 0:
            textBuffer.append(GameCanvas.getText(95));
            break;
         case 1:
            textBuffer.append(GameCanvas.getText(96));
            break;
         case 2:
            textBuffer.append(GameCanvas.getText(97));
            break;
         default:
            textBuffer.append(GameCanvas.getText(98));
            break;
      }
   }

   private static void updateResultScreen(int event) {
      if (event == 0) {
         showMessage(572);
         setClip(0, -1);
         needsRedraw = true;
         displayedScore = fundsDelta;
         if (hasBonus) {
            int bonusInc = getCellValue(stageIndex, battleIndex, bonusSeed, 10);
            if (levelIndex < damageScales.length) {
               bonusInc = bonusInc * damageScales[levelIndex] / damageScales[0];
               addScore(bonusInc);
            }
         }

         applyResults();
         scoreAnimProgress = 0;
      }

      if (event == 3) {
         fundsDelta = careerTime;
      }

      if (event == 1) {
         int key = GameCanvas.pollKey();
         if (scoreAnimProgress < starThresholdHigh) {
            needsRedraw = true;
            scoreAnimProgress += (GameCanvas.timeStep << 12) / 1000;
         }

         if (displayedScore < careerTime) {
            needsRedraw = true;
            if (scoreAnimProgress >= starThresholdHigh) {
               displayedScore += (careerTime - fundsDelta) / 50;
               if (displayedScore > careerTime) {
                  displayedScore = careerTime;
               }
            }

            if (key == 18 || key == 11 || key == 5) {
               scoreAnimProgress = starThresholdHigh;
               displayedScore = careerTime;
            }
         } else if (key == 18 || key == 11 || key == 5) {
            if (hasAltCurve() && hasColumnUnlock) {
               push(38);
            } else if (!hasAltCurve() && hasPrevLevel) {
               push(37);
            } else if (hasLocked) {
               push(42);
            } else {
               pushUnique(lastState);
            }
         }
      }

      if (event == 2 && (needsRedraw | GameCanvas.dirty)) {
         needsRedraw = false;
         drawBackdrop();
         clearScreen();
         drawFrameDetail(3, false);

         Graphics g;
         sprites[2].drawFrame(GameCanvas.backBuffer, 98, 8, 38, 0, 0, 0);
         if (hasAltCurve()) {
            sprites2[1].setFont(0);
            sprites2[1].drawString(GameCanvas.backBuffer,
                  GameCanvas.getText(getLookupValue(stageIndex, battleIndex)), 120, 63, 17, true);
         } else {
            sprites2[1].setFont(0);
            sprites2[1].drawString(GameCanvas.backBuffer,
                  GameCanvas.getText(getLookupValue(stageIndex, battleIndex)), 120, 45, 17, true);
            sprites2[1].setFont(0);
            sprites2[1].drawString(GameCanvas.backBuffer, dataStrings[currentIndex], 120, 63, 17,
                  true);
         }

         buildLevelLabel(levelIndex);
         sprites2[1].setFont(0);
         sprites2[1].drawString(GameCanvas.backBuffer, textBuffer.toString(), 120, 80, 17, true);
         if (levelIndex < 3) {
            sprites[4].drawFrame(GameCanvas.backBuffer, 6 + levelIndex, 120, 140, 0, 0, 0);
         } else {
            sprites[4].drawFrame(GameCanvas.backBuffer, 9, 120, 140, 0, 0, 0);
         }

         int width;
         if (scoreAnimProgress >= starThresholdLow) {
            sprites2[1].setFont(0);
            sprites2[1].drawString(GameCanvas.backBuffer, GameCanvas.getText(631), 40, 204, 20,
                  true);
            formatFunds(fundsDelta);
            sprites2[1].setFont(0);
            sprites2[1].drawString(GameCanvas.backBuffer, textBuffer.toString(), 200, 204, 24,
                  true);

            sprites2[1].setText(textBuffer.toString(), null);
            width = 16 + Sprite.wrapWidth;
            sprites[2].drawFrame(GameCanvas.backBuffer, 75, 200 - width, 206, 0, 0, 0);
         }

         if (scoreAnimProgress >= starThresholdMid) {
            sprites2[1].setFont(0);
            sprites2[1].drawString(GameCanvas.backBuffer, GameCanvas.getText(628), 40, 222, 20,
                  true);

            int bonus = 0;
            if (hasBonus) {
               bonus = getCellValue(stageIndex, battleIndex, bonusSeed, 10);
               if (levelIndex < damageScales.length) {
                  bonus = bonus * damageScales[levelIndex] / damageScales[0];
               }
            }

            formatFunds(bonus);
            sprites2[1].setFont(0);
            sprites2[1].drawString(GameCanvas.backBuffer, textBuffer.toString(), 200, 222, 24,
                  true);

            sprites2[1].setText(textBuffer.toString(), null);
            width = 16 + Sprite.wrapWidth;
            sprites[2].drawFrame(GameCanvas.backBuffer, 75, 200 - width, 224, 0, 0, 0);
         }

         if (scoreAnimProgress >= starThresholdHigh) {
            g = GameCanvas.backBuffer;
            g.setColor(9868950);
            g = GameCanvas.backBuffer;
            g.fillRect(20, 242, 200, 2);
            sprites2[1].setFont(0);
            sprites2[1].drawString(GameCanvas.backBuffer, GameCanvas.getText(632), 40, 246, 20,
                  true);
            formatFunds(displayedScore);
            sprites2[1].setFont(0);
            sprites2[1].drawString(GameCanvas.backBuffer, textBuffer.toString(), 200, 246, 24,
                  true);

            sprites2[1].setText(textBuffer.toString(), null);
            width = 16 + Sprite.wrapWidth;
            sprites[2].drawFrame(GameCanvas.backBuffer, 75, 200 - width, 248, 0, 0, 0);
         }
      }
   }
}

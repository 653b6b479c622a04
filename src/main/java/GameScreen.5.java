import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas {
   static int selectedIndex;
   private static boolean paused;
   private static int cursor2;
   private static int lastState;
   private static int gearIndex;
   private static byte[] actionData;
   private static byte[] tableData;
   private static boolean soundOn;
   private static int[] buttonCodes = new int[]{221, 222, 224, 219, 223, 220};
   static int activeFrame;
   private static boolean flagM;
   private static String titleText;
   private static int[] getTypeId = new int[]{51, 49, 62, 58, 59, 94, 69};
   private static int[] cursorSteps = new int[]{7, 6};
   private static int[] angles2;
   private static int posA;
   private static int posB;
   private static String infoLabelA;
   private static String infoLabelB;
   private static String infoLabelC;
   private static String infoLabelD;
   private static String infoLabelE;
   private static String infoLabelF;
   private static String infoLine7;
   private static int bestTime;
   private static int[] buttonIds = new int[]{339, 340, 341, 343, 342, 344};
   private static int[] iconIds = new int[]{20, 21, 24, 23, 25, 28};
   private static int curIndex;
   private static int curValue;
   private static boolean hasTarget2;
   private static int[] bonusIds2 = new int[]{15, 17, 18, 19, 20, 417};
   private static int[] bonusIds = new int[]{-1, 9, 34, 35, 8, 7};
   private static int[][] slotTable;
   private static short[] levelTable;
   private static short[] costs;
   private static short[] badges;
   private static byte[][] flagTable;
   static final int MENU_COL;
   private static int[] itemCounts;
   static boolean isActive;
   private static byte[] dataA;
   private static byte[] trackTypes;
   private static String[] dataStrings;
   private static byte[] dataD;
   private static byte[] laneIndex;
   private static String[] hintTexts;
   private static String[] descStrings;
   private static byte[] dataF;
   private static byte[] counters;
   static int currentIndex;
   private static int slotCount;
   private static int bitIndex;
   private static int stageIndex;
   private static int battleIndex;
   private static int bonusSeed;
   private static int menuMode;
   private static int[][] bestTimes3;
   private static boolean cheatActive;
   private static StringBuffer textBuffer;
   private static String separator;
   private static int[] speedSteps;
   private static boolean locked;
   private static Image[] images;
   private static Sprite[] sprites2;
   static Sprite[] sprites;
   private static boolean needsRedraw;
   static int[][][] stageData;
   private static int stepCounter;
   private static boolean hasBonus;
   private static boolean hasItem;

   private static void drawSelector(int x, int y) {
      sprites[4].drawFrame(GameCanvas.graphics, 18, x, y, 0, 0, 0);
   }

   private static void paintHud() {
      boolean redraw = needsRedraw | GameCanvas.forceRedraw;
      consumeTicks((GameCanvas.deltaMillis << 12) / 1000);

      if (GameCanvas.forceRedraw) {
         SoundPlayer.stop();
      }

      if (redraw) {
         sprites[1].setPalette(0);
         sprites[1].drawFrame(GameCanvas.graphics, 0, 0, 0, 0, 0, 0);
         clearScreen();
         int panelX = GameCanvas.screenWidth - 176 >> 1;
         GameCanvas.setFillColor(-2011028958);
         GameCanvas.fillAlphaRect(GameCanvas.graphics, panelX, 45, 176, 230);
         if (cheatActive) {
            sprites2[0].drawString(GameCanvas.graphics, "CHEAT ENABLED", 0, 5, 20, true);
         }

         int itemCount = 7;
         boolean entryEnabled;
         if (!(entryEnabled = Dialog.isEntryEnabled())) {
            itemCount--;
         }

         int itemY = 45 + (230 - itemCount * 28) / 2;

         for(int item = 0; item < 7; ++item) {
            sprites2[1].setPalette(0);
            if (item == 2) {
               // this entry is skipped entirely while it is disabled
               if (!entryEnabled) {
                  continue;
               }

               sprites2[1].setPalette(3);
            }

            if (item == cursor2) {
               GameCanvas.setFillColor(-1726934767);
               GameCanvas.fillAlphaRect(GameCanvas.graphics, panelX, itemY, 176, 28);
               drawSelector(panelX + 160, itemY + 20);
            }

            int iconFrame;
            if (item > 2) {
               iconFrame = item + 0 + 1;
            } else {
               iconFrame = item + 0;
            }

            sprites[2].drawFrame(GameCanvas.graphics, iconFrame, panelX + 4, itemY + 1, 0, 0, 0);
            sprites2[1].drawString(GameCanvas.graphics, GameCanvas.getText(getTypeId[item]), panelX + 35, itemY + 4, 20, true);
            if (item == 2 && hasItem && shouldShowBadge()) {
               GameCanvas.graphics.drawImage(images[0], 239, itemY + 8, 24);
            }

            itemY += 28;
         }
      }

   }

   private static void runStage(int stage) {
      if (stage == 0) {
         setGearLimit(2);
         gearIndex = 1;
         setCursorPosition(369, 46);
         setTrack(2, cursorSteps);
         setClip(1, 2);
         needsRedraw = true;
      }

      if (stage == 1) {
         if (GameCanvas.forceRedraw) {
            gearIndex = 1;
         }

         if (tryGear(7, 7, true)) {
            if (gearIndex == 1) {
               if (hasTarget2) {
                  activeFrame = getCellValue(stageIndex, battleIndex, bonusSeed, 8);
                  stepCounter = 0;
               }

               for(int slot = 0; slot < slotCount; ++slot) {
                  hintTexts[slot] = GameCanvas.getText(227 + dataF[slot]);
                  descStrings[slot] = GameCanvas.getText(237 + dataF[slot]);
               }

               int assistMode;
               if ((assistMode = stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][16] & 3) == 1) {
                  Kart.easyAssist = true;
               } else if (assistMode == 2) {
                  Kart.easyAssist = false;
               }

               Kart.raceState = (stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][16] & 4) >> 2;
               isActive = true;
               Kart.difficulty = flagTable[stageIndex][battleIndex];
               setOrigin(2, 45);
               push(4);
            } else {
               pop();
            }
         }
      }

      boolean redraw;
      if (stage == 2 && (redraw = needsRedraw | GameCanvas.forceRedraw)) {
         drawUnitMenu();
         drawHeaderPanel(gearIndex, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1);
      }

   }

   private static void chooseAction() {
      int nextIndex;
      if (!isBusy() && (menuMode != 1 || hasBonus)) {
         if (menuMode != 1) {
            setOrigin(8, 45);
         } else {
            if (menuMode == 1) {
               activeFrame = counters[currentIndex + 1];
               computeSiblingCounts(bitIndex + 1, currentIndex + 1);
            }

            setOrigin(8, 46);
         }
      } else {
         if (menuMode == 2) {
            if (hasBonus) {
               setOrigin(4, 36);
               pushUnique(4);
               return;
            }

            if (dataF[currentIndex] == 0) {
               setOrigin(4, 36);
               pushUnique(4);
               return;
            }
         }

         if (locked) {
            setOrigin(4, 40);
         } else if (menuMode == 0 && hasBonus) {
            if ((nextIndex = dataA[0] + 1) < bestTime && !isCleared(nextIndex)) {
               setOrigin(4, 42);
            } else {
               setOrigin(4, lastState);
            }
         } else {
            setOrigin(4, lastState);
         }
      }

      pushUnique(4);
   }

   private static void resetSelection() {
      if (angles2 == null) {
         angles2 = new int[1];
         angles2[0] = -1;
      }

      posA = 373;
      posB = -1;
   }

   private static void setSelection(int value) {
      if (angles2 == null) {
         resetSelection();
      }

      angles2[0] = value;
   }

   private static void drawInfoPanel(int top) {
      int[] rect = new int[4];
      sprites[2].getFrameRect(76, 0, rect, 0);
      int panelX = GameCanvas.screenWidth - rect[2] >> 1;
      int panelY = top + 40;
      GameCanvas.setFillColor(-1726934767);
      GameCanvas.fillAlphaRect(GameCanvas.graphics, panelX + rect[0], panelY + rect[1], rect[2], rect[3]);
      sprites[2].drawFrame(GameCanvas.graphics, 76, panelX, panelY, 0, 0, 0);
      sprites[2].drawFrame(GameCanvas.graphics, 38 + dataA[currentIndex], 20, top + 45, 0, 0, 0);
      sprites[30].drawFrame(GameCanvas.graphics, dataD[currentIndex], 170, top + 50, 0, 0, 0);
      // shadow first, then the bright text two pixels higher
      drawTrackTitle(trackTypes[currentIndex], 120, top + 132, 5329233, true);
      drawTrackTitle(trackTypes[currentIndex], 120, top + 130, 13520977, true);
      int frameCount = sprites[11].getAnimLength(1);
      int frame = GameCanvas.tickCount / 2 % frameCount;
      int arrowY = top + 120;
      sprites[11].drawAnimFrame(GameCanvas.graphics, 1, frame, 215, arrowY, 0, 0, 0);
      sprites[11].drawAnimFrame(GameCanvas.graphics, 0, frame, 25, arrowY, 0, 0, 0);
      sprites[2].getFrameRect(76, 1, rect, 0);
      GameCanvas.graphics.setColor(3355443);
      GameCanvas.graphics.fillRoundRect(panelX + rect[0], panelY + rect[1], rect[2], rect[3], 5, 5);
      int lineY = top + 167;
      sprites2[1].setPalette(3);
      sprites2[1].drawString(GameCanvas.graphics, dataStrings[currentIndex], 120, lineY, 17, true);
      lineY = top + 183;
      sprites2[1].setPalette(3);
      sprites2[1].drawString(GameCanvas.graphics, infoLabelA, 35, lineY, 20, true);
      sprites2[1].setPalette(0);
      sprites2[1].drawString(GameCanvas.graphics, infoLabelB, 145, lineY, 20, true);
      lineY += 15;
      sprites2[1].setPalette(3);
      sprites2[1].drawString(GameCanvas.graphics, infoLine7, 35, lineY, 20, true);
      sprites2[1].setPalette(0);
      formatTime(getStageValue(dataA[currentIndex], 0), true, true, false);
      sprites2[1].drawString(GameCanvas.graphics, textBuffer.toString(), 145, lineY, 20, true);
      lineY += 15;
      sprites2[1].setPalette(3);
      sprites2[1].drawString(GameCanvas.graphics, infoLabelC, 35, lineY, 20, true);
      sprites2[1].setPalette(0);
      sprites2[1].drawString(GameCanvas.graphics, infoLabelD, 145, lineY, 20, true);
      lineY += 15;
      sprites2[1].setPalette(3);
      sprites2[1].drawString(GameCanvas.graphics, infoLabelE, 35, lineY, 20, true);
      sprites2[1].setPalette(0);
      sprites2[1].drawString(GameCanvas.graphics, infoLabelF, 145, lineY, 20, true);
   }

   private static void drawSummaryBox(int x, int y, int height) {
      drawStatsPanel(50, 160, 176, -1, -1, false);
   }

   private static void drawLargeSummary(int x, int y, int height, boolean highlight) {
      drawStatsPanel(30, 140, 199, -1, -1, true);
   }

   private static void drawStatsPanel(int x, int rightX, int y, int reductionPercent, int bonusPercent, boolean applyModifiers) {
      int startY = y;
      int weight = slotTable[getSlotIndex(curIndex, 0)][8] * 10;
      if (applyModifiers) {
         if (reductionPercent > 0) {
            weight -= weight * reductionPercent / 100;
         } else {
            weight -= weight * sumFlagScores(curIndex, 0, -1, -1) / 100;
         }

         if (reductionPercent > 0 && sumFlagScores(curIndex, 0, -1, -1) > reductionPercent) {
            sprites2[2].setPalette(3);
         } else if (sumFlagScores(curIndex, 0, -1, -1) < reductionPercent) {
            sprites2[2].setPalette(2);
         } else {
            sprites2[2].setPalette(1);
         }
      } else {
         sprites2[2].setPalette(1);
      }

      sprites2[1].setPalette(1);
      sprites2[1].drawString(GameCanvas.graphics, GameCanvas.getText(buttonCodes[0]), x, startY, 20, true);
      y += 16;
      int firstValueY = y;
      textBuffer.delete(0, textBuffer.length());
      textBuffer.append(weight / 100);
      textBuffer.append(separator);
      textBuffer.append(weight % 100 / 10);
      textBuffer.append(weight % 10);
      textBuffer.append(" ");
      textBuffer.append(GameCanvas.getText(37));
      sprites2[2].drawString(GameCanvas.graphics, textBuffer.toString(), x, y, 20, true);
      int speed = slotTable[getSlotIndex(curIndex, 0)][0];
      if (applyModifiers) {
         if (bonusPercent > 0) {
            speed += speed * bonusPercent / 100;
         } else {
            speed += speed * sumFlagScores(curIndex, 3, -1, -1) / 100;
         }

         if (reductionPercent > 0 && sumFlagScores(curIndex, 3, -1, -1) > bonusPercent) {
            sprites2[2].setPalette(3);
         } else if (sumFlagScores(curIndex, 3, -1, -1) < bonusPercent) {
            sprites2[2].setPalette(2);
         } else {
            sprites2[2].setPalette(1);
         }
      } else {
         sprites2[2].setPalette(1);
      }

      y += 14;
      int secondLabelY = y;
      sprites2[1].setPalette(1);
      sprites2[1].drawString(GameCanvas.graphics, GameCanvas.getText(buttonCodes[1]), x, y, 20, true);
      y += 16;
      int secondValueY = y;
      textBuffer.delete(0, textBuffer.length());
      textBuffer.append(String.valueOf(convertAngle(speed)));
      textBuffer.append(" ");
      textBuffer.append(GameCanvas.getText(34));
      sprites2[2].drawString(GameCanvas.graphics, textBuffer.toString(), x, y, 20, true);
      int power = slotTable[getSlotIndex(curIndex, 0)][9];
      if (applyModifiers) {
         if (bonusPercent > 0) {
            power += power * bonusPercent / 100;
         } else {
            power += power * sumFlagScores(curIndex, 3, -1, -1) / 100;
         }

         if (reductionPercent > 0 && sumFlagScores(curIndex, 3, -1, -1) > bonusPercent) {
            sprites2[2].setPalette(3);
         } else if (sumFlagScores(curIndex, 3, -1, -1) < bonusPercent) {
            sprites2[2].setPalette(2);
         } else {
            sprites2[2].setPalette(1);
         }
      } else {
         sprites2[2].setPalette(1);
      }

      y += 14;
      int thirdLabelY = y;
      sprites2[1].setPalette(1);
      sprites2[1].drawString(GameCanvas.graphics, GameCanvas.getText(buttonCodes[2]), x, y, 20, true);
      y += 16;
      int thirdValueY = y;
      textBuffer.delete(0, textBuffer.length());
      textBuffer.append(String.valueOf(power));
      textBuffer.append(" ");
      textBuffer.append(GameCanvas.getText(36));
      sprites2[2].drawString(GameCanvas.graphics, textBuffer.toString(), x, y, 20, true);
      sprites2[1].setPalette(1);
      sprites2[1].drawString(GameCanvas.graphics, GameCanvas.getText(buttonCodes[3]), rightX, startY, 20, true);
      sprites2[2].setPalette(1);
      sprites2[2].drawString(GameCanvas.graphics, GameCanvas.getText(getPower(curIndex)), rightX, firstValueY, 20, true);
      sprites2[1].setPalette(1);
      sprites2[1].drawString(GameCanvas.graphics, GameCanvas.getText(buttonCodes[4]), rightX, secondLabelY, 20, true);
      sprites2[2].setPalette(1);
      sprites2[2].drawString(GameCanvas.graphics, GameCanvas.getText(getPower(curIndex) + 4 - 3), rightX, secondValueY, 20, true);
      sprites2[1].setPalette(1);
      sprites2[1].drawString(GameCanvas.graphics, GameCanvas.getText(buttonCodes[5]), rightX, thirdLabelY, 20, true);
      sprites2[2].setPalette(1);
      sprites2[2].drawString(GameCanvas.graphics, GameCanvas.getText(getPower(curIndex) + 5 - 3), rightX, thirdValueY, 20, true);
   }

   private static void drawScrollList(int x, int width, int centerY) {
      int count = getTileRowLength(curIndex);
      int halfHeight = count * 14 >> 1;
      if (halfHeight + 208 > 272) {
         centerY = 272 - halfHeight;
      }

      int top = centerY - halfHeight;

      for(int row = 0; row < count; ++row) {
         sprites[2].drawFrame(GameCanvas.graphics, 8 + getTileValue(curIndex, row), 15, top + row * 14, 0, 0, 0);
         if (row == curValue) {
            sprites[2].drawFrame(GameCanvas.graphics, 37, 15, top + row * 14, 0, 0, 0);
         }
      }

      int frameCount = sprites[11].getAnimLength(10);
      int frame = GameCanvas.tickCount / 2 % frameCount;
      if (count > 1) {
         sprites[11].drawAnimFrame(GameCanvas.graphics, 10, frame, 14, top - 16, 0, 0, 0);
         sprites[11].drawAnimFrame(GameCanvas.graphics, 11, frame, 14, top + (count - 1) * 14 + 16, 0, 0, 0);
      }

   }
}

import javax.microedition.lcdui.Graphics;

public final class Game extends GameCanvas {
    static int pendingState;
    private static int[] valueTable;
    static int activeMode;
    private static boolean stateFlag;
    private static String[] labels;
    private static boolean blinkOn;
    private static int cursor2;
    private static short[] savedCursors;
    private static byte[] actionData;
    static int activeFrame;
    private static String pendingText;
    private static String errorText;
    private static boolean paused;
    private static int bestTime;
    private static int cooldown;
    private static int direction;
    private static int[] buttonIds = {339, 340, 341, 343, 342, 344};
    private static int[] iconIds = {20, 21, 24, 23, 25, 28};
    // four neighbour entries per cursor position, -1 where there is no move
    private static int[] transitionTable = {-1, 1, -1, 3, 0, 2, -1, 4, 1, -1, -1, 5, -1, 4, 0, -1, 3, 5, 1, -1, 4, -1, 2, -1};
    private static boolean resetPending;
    private static int leftIndex;
    private static int curIndex;
    private static int leftSlot;
    private static int curValue;
    private static boolean hasSound2;
    private static short[] recordTable;
    private static short[][] levelTiles;
    static final int MODEL_BASE;
    static final int LABEL_BASE;
    static final int MENU_BASE;
    private static int[] cellIndices;
    private static int[] cellCounts;
    private static int[] cellWidths;
    private static byte[] bonusFlags;
    private static byte[] dataF;
    private static int rowIndex;
    private static int lowerCount;
    private static int equalCount;
    private static int careerLevel;
    private static byte[][] carGrid;
    private static Sprite[] sprites2;
    static Sprite[] sprites;
    private static boolean needsRedraw;
    private static int[][] keyTimes;
    static int[][][] stageData;
    private static int activeGridValue;

    private static void drawSelectionPanel(boolean marker) {
      Sprite sprite = sprites[2];
      boolean wrapText = false;
      sprite.paintFrame(GameCanvas.screen, 53 + curIndex, 10, 35, 0, 0, 0);
      String optionName = GameCanvas.getLabel(labelIdFor(curIndex));
      sprites2[2].setText(optionName, null);
      int width = Sprite.lastTextWidth;
      int height = sprites[2].frameHeight(51);
      if(width > 150) {
        wrapText = true;
        width = 110;
        height <<= 1;
      }
      width += 5;
      GameCanvas.screen.setColor(0x58626c);
      int x = GameCanvas.screenWidth - width;
      GameCanvas.screen.fillRect(x, 35, width, height);
      sprites[2].paintFrame(GameCanvas.screen, 51, x, 35, 0, 0, 0);
      if(wrapText) {
        sprites[2].setFrame(51);
        sprites[2].paintFrame(GameCanvas.screen, 52, x, 35 + (height >> 1), 0, 0, 0);
      }
      sprites2[2].setMode(0);
      if(wrapText) {
        short[] lines = sprites2[2].wrapText(optionName, 110);
        sprites2[2].drawWrapped(GameCanvas.screen, optionName, lines, GameCanvas.screenWidth - 5, 39, 0, -1, 24, -1);
      } else {
        sprites2[2].drawText(GameCanvas.screen, optionName, x, 39, 20, true);
      }
      if(cooldown == 0) {
        int effIdx = modelFor(curIndex);
        EffectRenderer.selectEffect(curValue);
        EffectRenderer.drawEffect(effIdx, 32, GameCanvas.screenHeight, 140, 130, 0);
      } else {
        // slide the previous model out while the new one slides in
        int slideL = direction * GameCanvas.screenWidth * (300 - cooldown) / 300;
        int slideR = direction * GameCanvas.screenWidth * cooldown / 300;
        EffectRenderer.selectEffect(leftSlot);
        EffectRenderer.drawEffect(modelFor(leftIndex), 32, GameCanvas.screenHeight, 140 - slideL, 130, 0);
        EffectRenderer.selectEffect(curValue);
        EffectRenderer.drawEffect(modelFor(curIndex), 32, GameCanvas.screenHeight, slideR + 140, 130, 0);
      }
      if(marker) {
        int frameCnt = sprites[11].countFrames(1);
        int shift = GameCanvas.frameTick / 2 % frameCnt;
        sprites[11].paintAnimated(GameCanvas.screen, 1, shift, 215, 110, 0, 0, 0);
        sprites[11].paintAnimated(GameCanvas.screen, 0, shift, 25, 110, 0, 0, 0);
      }
    }

    // keyIn: 0 sets the screen up, 3 leaves it, 1 handles input, 2 draws it
    private static void updateSelectionState(int keyIn) {
        if (keyIn == 0) {
            resetCounter(6);
            if (resetPending) setCounterIndex(1);
            else setCounterIndex(0);

            setTitle(338);
            setClip(1, 2);
            needsRedraw = true;
            GameCanvas.getLabel(71);

            activeFrame = careerLevel;
            activeGridValue = carGrid[activeFrame][0];
            resetPending = false;
            hasSound2 = true;
            saveSettings();
            showMessage(561, GameCanvas.screenWidth);

            bestTime = (recordTable.length / 8) - 4;
        }
        if (keyIn == 3) {
            savedCursors[19] = (short) cursor2;
            pendingText = null;
        }
        if (keyIn == 1) {
            handleKeys();
            int lastCursor = cursor2;
            scrollText(0);
            if (tryShift(1, 7, 7)) {
                if (iconIds[cursor2] != -1) {
                    push(iconIds[cursor2]);
                }
            } else {
                int tmp = GameCanvas.pollKey();
                int wantCursor = -1;
                if (tmp == 1 || tmp == 8) {
                    wantCursor = transitionTable[(lastCursor << 2) + 0];
                } else if (tmp == 2 || tmp == 14) {
                    wantCursor = transitionTable[(lastCursor << 2) + 1];
                } else if (tmp == 3 || tmp == 10) {
                    wantCursor = transitionTable[(lastCursor << 2) + 2];
                    sendEventOff(0, 15, false);
                } else if (tmp == 4 || tmp == 12) {
                    wantCursor = transitionTable[(lastCursor << 2) + 3];
                    sendEventOff(0, 15, false);
                }

                if (wantCursor >= 0) {
                    cursor2 = wantCursor;
                    pendingText = null;

                    showMessage(561 + cursor2, GameCanvas.screenWidth);
                } else {
                    cursor2 = lastCursor;
                }
            }
        }
        if (keyIn == 2) {
            drawBackdrop();
            clearScreen();

            drawFrameDetail(2, true);

            sprites[6].setMode(0);
            sprites[6].paintFrame(GameCanvas.screen, 0, 0, 26, 0, 0, 0);
            if ((GameCanvas.frameTick / 10) % 2 == 0) {
                sprites[6].setMode(1);
                sprites[6].paintFrame(GameCanvas.screen, 1 + cursor2, 0, 26, 0, 0, 0);
            }

            int paintX = 0;
            int paintY = 26;
            int[] tmpP = new int[4];
            for (int i = 0; i < 6; i++) {
                sprites[6].fetchFrameBounds(0, i, tmpP, 0);
                sprites[6].setMode(0);
                sprites[6].paintFrame(GameCanvas.screen, 7, paintX+tmpP[0], paintY+tmpP[1]+2, 0, 0, 0);

                sprites2[1].setText(GameCanvas.getLabel(buttonIds[i]), null);
                int bubbleW = Sprite.lastTextWidth + 10;
                int bubbleH = Sprite.lastTextHeight + 2 + 2;
                int bubbleX = paintX+tmpP[0] - (bubbleW / 3);
                int bubbleY = paintY+tmpP[1] + 7;
                if (bubbleX + bubbleW > GameCanvas.screenWidth) {
                    bubbleX = GameCanvas.screenWidth - bubbleW - 1;
                }

                GameCanvas.screen.setColor(0xffffff);
                GameCanvas.screen.fillRect(bubbleX, bubbleY, bubbleW, bubbleH);
                sprites2[1].setMode(1);
                sprites2[1].drawText(GameCanvas.screen, GameCanvas.getLabel(buttonIds[i]), bubbleX + (bubbleW >> 1), bubbleY + (bubbleH >> 1), 3, true);

                if (i == cursor2) {
                    sprites[6].fetchFrameBounds(0, i + 6, tmpP, 0);
                    drawSelector(paintX+tmpP[0], paintY+tmpP[1]);
                }
            }
            sprites2[1].setMode(0);

            drawScrollingText(0, 240, 272);
        }
    }

    private static void showMenuScreen() {
        drawBackdrop();
        clearScreen();

        drawFrameDetail(4, true);

        sprites[3].paintFrame(GameCanvas.screen,0,0,0,0,0,0);

        drawSelectionPanel(countLabels(true) > 1);

        drawLargeSummary(30, 140, 199, true);
    }

    private static void updateListState(int keyIn) {
        if (keyIn == 0) {
            resetCounter(levelTiles.length);
            setCounterIndex(0);

            setTitle(346);
            setClip(1, 2);
            needsRedraw = true;
            initCourse();
        }
        if (keyIn == 3) {
            setClip(-1, -1);
            savedCursors[21] = (short) cursor2;
            activeFrame = careerLevel;
            activeGridValue = carGrid[activeFrame][0];
            rowIndex = cursor2;
        }
        if (keyIn == 1) {
            handleKeys();
            boolean validR = true;
            // a row is open only once the row before it is fully marked
            if (cursor2 > 0) {
                validR &= isFullyMarked(cursor2 - 1);
            }

            if (tryTurnWide(1, 7, (!validR ? 5 : 7), false, false, true)) {
                if (validR) {
                    push(22);
                } else {
                    showNotice(377);
                    push(16);
                }
            }
        }
        if (keyIn == 2) {
            drawBackdrop();
            clearScreen();

            drawFrameDetail(3, true);

            int y = 49;
            for (int i = 0; i < levelTiles.length; i++) {
                sprites[2].paintFrame(GameCanvas.screen, 79, 10, y, 0, 0, 0);
                if (cursor2 == i) {
                    if (blinkOn) {
                        sprites[2].paintFrame(GameCanvas.screen, 80, 10, y, 0, 0, 0);
                    }

                    drawSelector(210, y + 30);
                }

                sprites[2].paintFrame(GameCanvas.screen, 81 + i, 40, y + 2, 0, 0, 0);

                sprites[2].paintFrame(GameCanvas.screen, 85, 15, y + 5, 0, 0, 0);
                if (isFullyMarked(i)) {
                    sprites[2].paintFrame(GameCanvas.screen, 86, 19, y + 7, 0, 0, 0);
                }

                sprites2[1].setMode(0);
                sprites2[1].drawText(GameCanvas.screen, GameCanvas.getLabel(rowLabelId(i)), 150, y + 20, 3, true);

                y += 53;
            }
        }
    }

    private static void computeSiblingCounts(int id, int variant) {
        lowerCount = 0;
        equalCount = 1;

        for (int j = 0; j < getSegmentCount(rowIndex); j++) {
            if (j == id) continue;

            int t1 = getRecordFirst(getPointX(rowIndex, j));
            int t2 = getPointY(rowIndex, j);

            int value = stageData[t1][t2][0];
            if (value == dataF[variant]) {
                equalCount++;
                if (j < id) lowerCount++;
            }
        }
    }

}

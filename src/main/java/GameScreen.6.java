public final class GameScreen extends GameCanvas {
    static
    final        int      KEY_HOME;
    static int frameCounter3;
    static
    final        int      DEFAULT_LIMIT;
    private static       int[]    cellWidths;
    static
    final        int      FOCUS_MODE;
    static boolean isActive;
    static
    final        int      MAX_ITEMS;
    static
    final        int      BASE_OFFSET;
    static int listOffset;
    private static       boolean  paused;
    private static       int[]    cellIndices;
    private static       boolean  blinkOn;
    private static       int      cursor2;
    private static       short[]  savedCursors;
    private static       int      lastState;
    private static       byte[]   actionData;
    static         int      activeFrame;
    private static       String   pendingText;
    private static       int[]    cellCounts;
    private static       String   titleText;
    private static       boolean  flagP;
    private static       int      slotCount;
    private static       int[]    angles2;
    private static int[]    buttonIds      = {339, 340, 341, 343, 342, 344};
    private static int[]    iconIds        = {20, 21, 24, 23, 25, 28};
    private static int[]    transitionTable  = {-1, 1, -1, 3, 0, 2, -1, 4, 1, -1, -1, 5, -1, 4, 0, -1, 3, 5, 1, -1, 4, -1, 2, -1};
    private static int      rowIndex;
    private static int      bitIndex;
    private static boolean  compactMode;
    private static boolean  hasTarget2;
    private static int      maxDelay       = 1228;
    private static int      rotation;
    private static int      stepsLeft;
    private static int      delayTimer;
    private static int      actionFlags;
    private static int[]    damageScales   = {100, 80, 60};
    private static int[]    bonusIds2 = {15, 17, 18, 19, 20, 417};
    private static boolean  hasPending;
    private static short[][] levelTiles;
    private static short[]  costs;
    private static int      stageIndex;
    private static byte[]   checksumBytes;
    private static int      cellIndex;
  private static byte[][] frameTypes;
    private static int      battleIndex;
    private static int      menuMode;
    private static int[][][] blockTable;
    private static int      lowerCount;
    private static int      equalCount;
    private static short[]  entryLabelIds;
    static         int     cameraHeight;
    private static byte[]   dataA;
    private static byte[]   trackTypes;
    private static String[] dataStrings;
    private static byte[]   bonusFlags;
    private static byte[]   laneIndex;
    private static String[] hintTexts;
    private static String[] descStrings;
    private static byte[]   dataF;
    private static byte[]   counters;
    static         int     currentIndex;
    private static StringBuffer textBuffer;
    private static Sprite[] sprites2;
    static         Sprite[] sprites;
    private static boolean      needsRedraw;
    private static int[][]      keyTimes;
    static int[][][]    stageData;
    private static int selectionAge;

  private static void runState(int i4) {
        if (i4 == 0) {
            resetCounter(getSegmentCount(rowIndex));
            setCounterIndex(0);
            setTitle(347);
            setClip(1, 2);
            needsRedraw = true;
            lowerCount = 0;
            equalCount = 1;
        }
        if (i4 == 3) {
            savedCursors[22] = (short) cursor2;
            lastState = 22;
            bitIndex = cursor2;
            menuMode = 1;
        }
        if (i4 == 1) {
            refreshKeyTimes();
            if (tryShiftIf(1, 7, 7, true)) {
                int top = 1;
                for (int i7 = cursor2 + 1; i7 < getSegmentCount(rowIndex) && !isBitSet(rowIndex, i7); i7++) {
                    top++;
                }
                setEntryCount(top);
                for (int i5 = 0; i5 < slotCount; i5++) {
                    dataA[i5] = (byte) getPointX(rowIndex, cursor2 + i5);
                    trackTypes[i5] = (byte) getRecordFirst(getPointX(rowIndex, cursor2 + i5));
                    laneIndex[i5] = (byte) getPointY(rowIndex, cursor2 + i5);
                    dataF[i5] = (byte) stageData[trackTypes[i5]][laneIndex[i5]][0];
                    int col = stageData[trackTypes[i5]][laneIndex[i5]][4];
                    dataStrings[i5] = GameCanvas.getString(keyTimes[trackTypes[i5]][col]);
                    counters[i5] = (byte) getPointZ(rowIndex, cursor2 + i5);
                    hintTexts[i5] = GameCanvas.getString(227 + dataF[i5]);
                    descStrings[i5] = GameCanvas.getString(237 + dataF[i5]);
                }
                computeSiblingCounts(cursor2, currentIndex);
                int i8;
                if ((i8 = stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][16] & 3) == 1) {
                    Kart.easyAssist = true;
                } else if (i8 == 2) {
                    Kart.easyAssist = false;
                }
                Kart.raceState = (stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][16] & 4) >> 2;
                isActive = true;
                Kart.difficulty = 2;
                setOrigin(2, 46);
                push(4);
            } else {
                dataA[currentIndex] = (byte) getPointX(rowIndex, cursor2);
                trackTypes[currentIndex] = (byte) getRecordFirst(getPointX(rowIndex, cursor2));
                laneIndex[currentIndex] = (byte) getPointY(rowIndex, cursor2);
                dataF[currentIndex] = (byte) stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][0];
                int i9 = stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][4];
                dataStrings[currentIndex] = GameCanvas.getString(keyTimes[trackTypes[currentIndex]][i9]);
                activeFrame = getPointZ(rowIndex, cursor2);
                selectionAge = 0;
            }
        }
        if (i4 == 2) {
            drawBackdrop();
            clearScreen();
            drawFrameDetail(3, true);
            int segments = getSegmentCount(rowIndex);
            int rowY = 15;
            for (int i10 = 0; i10 < segments; i10++) {
                int selScroll = 94;
                if (i10 == cursor2) {
                    selScroll = 93;
                }
                sprites[2].draw(GameCanvas.graphics, selScroll, rowY, 37, 0, 0, 0);
                sprites2[1].setColor(0);
                sprites2[1].drawText(GameCanvas.graphics, String.valueOf(i10 + 1), rowY + 14, 46, 3, true);
                rowY += 30;
            }
            sprites[2].draw(GameCanvas.graphics, 79, 10, 57, 0, 0, 0);
            sprites[2].draw(GameCanvas.graphics, 80, 10, 57, 0, 0, 0);
            sprites[2].draw(GameCanvas.graphics, 81 + rowIndex, 40, 59, 0, 0, 0);
            sprites[2].draw(GameCanvas.graphics, 85, 15, 62, 0, 0, 0);
            int medal;
            if ((medal = getStageScore(rowIndex, cursor2, 1) - 1) > -1) {
                sprites[2].draw(GameCanvas.graphics, medal + 86, 19, 64, 0, 0, 0);
            }
            int i12 = getPointX(rowIndex, cursor2);
            int i16 = getPointY(rowIndex, cursor2);
            int i19 = stageData[getRecordFirst(i12)][i16][0];
            sprites2[2].setColor(0);
            sprites2[2].drawText(GameCanvas.graphics, GameCanvas.getString(i19 + 227), 150, 77, 3, true);
            int line = 103;
            sprites[2].draw(GameCanvas.graphics, 92, 28, line, 0, 0, 0);
            sprites2[1].setColor(0);
            sprites2[1].drawText(GameCanvas.graphics, GameCanvas.getString(553), 38, line + 1, 20, true);
            sprites2[2].setColor(0);
            sprites2[2].drawText(GameCanvas.graphics, dataStrings[currentIndex], 48, 120, 20, true);
            sprites2[1].setColor(0);
            sprites2[1].drawText(GameCanvas.graphics, GameCanvas.getString(554), 38, 134, 20, true);
            sprites2[2].setColor(0);
            sprites2[2].drawText(GameCanvas.graphics, GameCanvas.getString(KEY_HOME_CHECK(activeFrame)), 48, 150, 20, true);
            sprites2[1].setColor(0);
            sprites2[1].drawText(GameCanvas.graphics, GameCanvas.getString(555), 38, 239, 20, true);
            sprites2[1].layout(GameCanvas.getString(555), null);
            int i29 = Sprite.spriteBaseX + 5;
            String setProgressValues;
            if (dataF[currentIndex] != 1 && dataF[currentIndex] != 8) {
                if (dataF[currentIndex] == 5) {
                    setProgressValues = String.valueOf(getStageScore(rowIndex, cursor2, 0));
                } else {
                    formatValue(getStageScore(rowIndex, cursor2, 0), true, true, false);
                    setProgressValues = textBuffer.toString();
                }
            } else {
                int valueMedal;
                if ((valueMedal = getStageScore(rowIndex, cursor2, 1) - 1) > -1) {
                    setProgressValues = GameCanvas.getString(valueMedal + 556);
                } else {
                    setProgressValues = GameCanvas.getString(558);
                }
            }
            sprites2[1].drawText(GameCanvas.graphics, setProgressValues, i29 + 38, 239, 20, true);
            line += 68;
            for (int i30 = 0; i30 < 3; i30++) {
                sprites[2].draw(GameCanvas.graphics, 85, 48, line + 2, 0, 0, 0);
                sprites[2].draw(GameCanvas.graphics, 86 + i30, 52, line + 2, 0, 0, 0);
                sprites2[1].setColor(0);
                // these entry types show a single placeholder row instead of three values
                if (dataF[currentIndex] == 1 || dataF[currentIndex] == 8) {
                    sprites2[1].drawText(GameCanvas.graphics, GameCanvas.getString(556), 73, line + 1, 20, true);
                    break;
                }
                String setProgressValues2;
                if (dataF[currentIndex] == 5) {
                    setProgressValues2 = String.valueOf(stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][i30 + 1]);
                } else {
                    formatValue((stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][i30 + 1] << 12) / 1000, true, true, false);
                    setProgressValues2 = textBuffer.toString();
                }
                sprites2[1].drawText(GameCanvas.graphics, setProgressValues2, 73, line + 1, 20, true);
                line += 22;
            }
            int frameCount = sprites[11].frameCount(1);
            int i33 = (GameCanvas.frameTick / 2) % frameCount;
            sprites[11].drawFrame(GameCanvas.graphics, 1, i33, 240, 160, 0, 0, 0);
            sprites[11].drawFrame(GameCanvas.graphics, 0, i33, 0, 160, 0, 0, 0);
        }
    }

    private static void paintStatus() {
        drawBackdrop();
        clearScreen();
        drawFrameDetail(3, true);
        if (compactMode) {
            int i1 = GameCanvas.screenWidth >> 1;
            int i2 = GameCanvas.screenHeight >> 1;
            int i3 = GameCanvas.screenWidth - (GameCanvas.screenWidth >> 2);
            sprites2[1].setColor(1);
            short[] sTempLayout;
            sTempLayout = sprites2[1].layoutText(GameCanvas.getString(356), i3);
            sprites2[1].drawTextWrapped(GameCanvas.graphics, GameCanvas.getString(356), sTempLayout, i1, i2, 0, -1, 3, -1);
        } else {
            showScrollArrows(countClearBits(true) > 1);
            drawScrollList(15, 14, 208);
            drawSummaryBox(50, 160, 176);
            sprites[2].draw(GameCanvas.graphics, 74, 180, 160, 0, 0, 0);
            int i9 = findClearBit(cursor2, true);
            int j9 = getCellValue(i9, 9);
            setTotalCost(j9);
            sprites2[2].setColor(1);
            sprites2[2].drawText(GameCanvas.graphics, textBuffer.toString(), 196, 161, 20, true);
        }
    }

    private static void runListState(int i4) {
        if (i4 == 0) {
            resetCounter(blockTable.length);
            setCounterIndex(0);
            setTitle(352);
            setClip(1, 2);
            needsRedraw = true;
            resetDefaults();
            layoutDescription(548, GameCanvas.screenWidth);
            hasTarget2 = false;
        }
        if (i4 == 3) {
            savedCursors[25] = (short) cursor2;
            stageIndex = cursor2;
            pendingText = null;
        }
        if (i4 == 1) {
            refreshKeyTimes();
            int i6 = cursor2;
            scrollText(0);
            if (tryShiftIfFlags(1, 7, 7, false, false, true)) {
                if (cursor2 == 2) {
                    hasTarget2 = true;
                }
                push(26);
            } else if (i6 != cursor2) {
                pendingText = null;
                layoutDescription(548 + cursor2, GameCanvas.screenWidth);
            }
        }
        if (i4 == 2) {
            drawBackdrop();
            clearScreen();
            drawFrameDetail(2, true);
            int yStep = 44;
            for (int i7 = 0; i7 < blockTable.length; i7++) {
                sprites[8].draw(GameCanvas.graphics, i7, 22, yStep, 0, 0, 0);
                if (i7 == cursor2) {
                    if (blinkOn) {
                        sprites[8].draw(GameCanvas.graphics, 3, 22, yStep, 0, 0, 0);
                    }
                    drawSelector(207, yStep + 50);
                }
                sprites2[2].setColor(0);
                sprites2[2].drawText(GameCanvas.graphics, GameCanvas.getString(entryLabelIds[0 + i7]), 25, yStep, 20, true);
                yStep += 67;
            }
            drawScrollingText(0, 240, 264);
        }
    }

    private static void runStageState(int i4) {
        if (i4 == 0) {
            resetCounter(checksumBytes[stageIndex]);
            setCounterIndex(0);
            setTitle(354);
            setClip(1, 2);
            needsRedraw = true;
            rotation = 0;
            stepsLeft = 0;
            delayTimer = 0;
            actionFlags = 0;
        }
        if (i4 == 3) {
            setClip(-1, -1);
            savedCursors[26] = (short) cursor2;
            battleIndex = cursor2;
            cellIndex = getCellIndexFor(stageIndex, battleIndex);
        }
        if (i4 == 1) {
            int i6 = cursor2;
            if (delayTimer == 0) {
                if (tryShiftIfFlags(1, 7, 7, false, false, isUnlocked(getCellIndexFor(stageIndex, cursor2)))) {
                    if (isUnlocked(getCellIndexFor(stageIndex, cursor2))) {
                        push(27);
                    } else {
                        showMessage(380);
                        push(16);
                    }
                } else {
                    actionFlags = 0;
                    int i7;
                    if ((i7 = GameCanvas.pollKey()) == 1 || i7 == 8) {
                        if (stepsLeft > 0) {
                            stepsLeft--;
                            actionFlags |= 1;
                        } else {
                            rotation = (rotation + checksumBytes[stageIndex] - 1) % checksumBytes[stageIndex];
                            actionFlags |= 4;
                        }
                    } else if (i7 == 2 || i7 == 14) {
                        if (stepsLeft < 2) {
                            stepsLeft++;
                            actionFlags |= 2;
                        } else {
                            rotation = (rotation + 1) % checksumBytes[stageIndex];
                            actionFlags |= 8;
                        }
                    }
                    if (i6 != cursor2) {
                        delayTimer = maxDelay;
                    }
                }
            } else if ((delayTimer -= (GameCanvas.timeScale << 12) / 1000) < 0) {
                delayTimer = 0;
            }
        }
        if (i4 == 2) {
            drawBackdrop();
            clearScreen();
            drawFrameDetail(3, true);
            int rowCount = checksumBytes[stageIndex];
            int i11 = (rowCount > 3 ? 3 : rowCount) + 1;
            int n11 = 0;
            // i14 scrolls the list, i15 moves the cursor while an animation runs
            int i14 = 0;
            int i15 = 0;
            if ((actionFlags & 1) != 0) {
                i15 = (70 * delayTimer) / maxDelay;
            } else if ((actionFlags & 2) != 0) {
                i15 = (-70 * delayTimer) / maxDelay;
            } else if ((actionFlags & 4) != 0) {
                i14 = (-70 * delayTimer) / maxDelay;
            } else if ((actionFlags & 8) != 0) {
                i14 = (70 * delayTimer) / maxDelay;
                n11 = -1;
            }
            GameCanvas.graphics.setClip(0, 47, GameCanvas.screenWidth, 70 * (i11 - 1) - 3);
            int i16 = 47 + (n11 * 70) + i14;
            for (int i17 = n11; i17 < i11; i17++) {
                int i18 = (rotation + rowCount + i17) % rowCount;
                sprites[7].draw(GameCanvas.graphics, frameTypes[stageIndex][i18], 61, i16, 0, 0, 0);
                sprites[7].draw(GameCanvas.graphics, 37 + getCellIndexFor(stageIndex, i18), 11, i16, 0, 0, 0);
                sprites2[2].setColor(0);
                sprites2[2].drawText(GameCanvas.graphics, GameCanvas.getString(getLookupValue(stageIndex, i18)), 66, i16 + 6, 20, true);
                int visibleCols = getCellCount(stageIndex, i18);
                for (int i20 = 0; i20 < visibleCols; i20++) {
                    int i8 = (((visibleCols - i20) * 21));
                    sprites[2].draw(GameCanvas.graphics, 85, 222 - i8, i16 + 42, 0, 0, 0);
                    int gridMedal;
                    if ((gridMedal = getGridValue(stageIndex, i18, i20, 2) - 1) > -1) {
                        sprites[2].draw(GameCanvas.graphics, 86 + gridMedal, 222 - i8 + 4, i16 + 42 + 2, 0, 0, 0);
                    }
                }
                i16 += 70;
            }
            int cursorY = 47 + (stepsLeft * 70);
            if (blinkOn) {
                sprites[7].draw(GameCanvas.graphics, 36, 61, cursorY + i15, 0, 0, 0);
            }
            drawSelector(216, cursorY + i15 + 30);
            GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            int frameCount2 = sprites[11].frameCount(1);
            int i23 = (GameCanvas.frameTick / 2) % frameCount2;
            sprites[11].drawFrame(GameCanvas.graphics, 2, i23, 120, 27, 0, 0, 0);
            sprites[11].drawFrame(GameCanvas.graphics, 3, i23, 120, 273, 0, 0, 0);
        }
    }
}

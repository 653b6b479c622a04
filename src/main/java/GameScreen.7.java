import javax.microedition.lcdui.Graphics;

// Menu screens for picking a unit for the current cell and browsing skill groups.
public final class GameScreen extends GameCanvas {

    private static boolean canMove;
    private static int[] cellWidths;
    static int selectedIndex;
    private static boolean paused;
    private static String[] labels;
    private static boolean blinkOn;
    private static short[] counterSlots;
    private static int cursor2;
    private static short[] savedCursors;
    private static int lastState;
    private static byte[] actionData;
    static int activeFrame;
    private static boolean flagM;
    private static String pendingText;
    private static String mapName;
    private static boolean flagP;
    private static String infoLabelA;
    private static String infoLabelB;
    private static String infoLabelC;
    private static String infoLabelD;
    private static String infoLabelE;
    private static String infoLabelF;
    private static String infoLine7;
    private static int[] iconIds = new int[] {20, 21, 24, 23, 25, 28};
    private static int leftIndex;
    private static int curIndex;
    private static int leftSlot;
    private static int curValue;
    private static boolean hasTarget2;
    private static int[] damageScales = new int[] {100, 80, 60};
    private static int groupIndex;
    private static int scrollOffset;
    private static boolean isGarage;
    private static int[] bonusIds2 = new int[] {15, 17, 18, 19, 20, 417};
    private static int[] alarmIds = new int[] {421, 422};
    private static int[] buttonKeys = new int[] {87, 90, 91};
    private static short[][] bitTable;
    private static short[] costs;
    private static short[][] entryData;
    private static int[] itemCounts;
    private static int[] cellIndices;
    private static int[] pitchLevels;
    private static int[] rankTable3;
    private static int[] boostTable;
    static final int FOCUS_MODE;
    static final int MAX_ITEMS;

    private static byte[] dataA;
    private static byte[] trackTypes;
    private static String[] dataStrings;
    private static byte[] bonusFlags;
    private static byte[] dataD;
    private static byte[] laneIndex;
    private static byte[] dataF;
    static int currentIndex;
    private static int slotCount;
    private static int stageIndex;
    private static int cellIndex;
    private static int battleIndex;
    private static int bonusSeed;
    private static int menuMode;
    private static int[][] bestTimes3;
    private static int[] keySequence;
    private static StringBuffer textBuffer;
    private static int[] carIds;
    private static int careerLevel;
    private static int careerTime;
    private static int fundsDelta;
    private static byte[][] carGrid;
    private static Sprite[] sprites2;
    static Sprite[] sprites;
    private static boolean needsRedraw;
    private static int[][] keyTimes;
    private static int[][] iconTable;
    private static int[][] keyYs;
    private static int[][] keyAlphas;
    static int[][][] stageData;
    private static int selectedEntryHead;

    private static void drawUnitMenu() {
        int selected = cursor2;
        int count = getCellCount(stageIndex, battleIndex);
        drawBackdrop();
        clearScreen();
        drawFrameDetail(2, true);
        sprites[2].drawFrame(GameCanvas.graphics, 0 + 91, 0 + 25, 35, 0, 0, 0);
        sprites2[1].setStyle(3);
        sprites2[1].drawString(GameCanvas.graphics, GameCanvas.getText(365), 0 + 35, 0 + 39, 20, true);
        sprites2[1].drawString(GameCanvas.graphics, GameCanvas.getText(getCellTitleId(cellIndex)), 0 + 40, 0 + 54, 20, true);
        int textId = getCellValue(stageIndex, battleIndex, selected, 9);
        sprites2[1].drawString(GameCanvas.graphics, GameCanvas.getText(textId), 0 + 40, 0 + 69, 20, true);
        sprites2[1].setStyle(3);
        sprites2[1].drawString(GameCanvas.graphics, GameCanvas.getText(366), 0 + 35, 0 + 103, 20, true);
        int rowY = 139;
        if (count > 1) {
            for (int row = 0; row < count; ++row) {
                int type = getCellNibble(stageIndex, battleIndex, row, 0);
                int nameIndex = stageData[type = getRecordFirst(type)][getCellNibbleB(stageIndex, battleIndex, row, 0)][4];
                if (row == selected) {
                    GameCanvas.setColor(-1726934767);
                    GameCanvas.fillRect(GameCanvas.graphics, 0 + 38, rowY - 5, 163, 23);
                    drawSelector(198, rowY + 8);
                    sprites2[2].setStyle(3);
                } else {
                    sprites2[2].setStyle(0);
                }

                sprites2[2].drawString(GameCanvas.graphics, GameCanvas.getText(keyTimes[type][nameIndex]), 0 + 43, rowY, 20, true);
                sprites[2].drawFrame(GameCanvas.graphics, 0 + 85, 0 + 177, rowY - 4, 0, 0, 0);
                int grade;
                if ((grade = getGridValue(stageIndex, battleIndex, row, 2) - 1) > -1) {
                    int top = rowY - 4;
                    sprites[2].drawFrame(GameCanvas.graphics, grade + 86, 181, top + 2, 0, 0, 0);
                }

                rowY += 22;
            }
        } else {
            for (int row = 0; row < getUnitCount(stageIndex, battleIndex, selected); ++row) {
                sprites2[2].setStyle(0);
                sprites2[2].drawString(GameCanvas.graphics, dataStrings[row], 0 + 43, rowY, 20, true);
                rowY += 22;
            }

            sprites[2].drawFrame(GameCanvas.graphics, 0 + 85, 0 + 120, 102, 0, 0, 0);
            int grade;
            if ((grade = getGridValue(stageIndex, battleIndex, selected, 2) - 1) > -1) {
                sprites[2].drawFrame(GameCanvas.graphics, grade + 86, 124, 104, 0, 0, 0);
            }
        }

        sprites2[1].setStyle(0);
        drawScrollingText(110, 240, 268);
        if (!hasTarget2) {
            drawFooter();
        }
    }

    private static void drawFooter() {
        sprites[2].drawFrame(GameCanvas.graphics, 0 + 78, 0 + 20, 257, 0, 0, 0);
        sprites2[1].setStyle(0);
        sprites2[1].drawString(GameCanvas.graphics, GameCanvas.getText(367), 0 + 56, 0 + 256, 20, true);
        int frames = sprites[2].getFrameCount(0);
        int frame = GameCanvas.frameCount / 10 % frames;
        if (peekAt(selectedIndex) != 27) {
            frame = 0;
        }

        sprites[2].drawAnimFrame(GameCanvas.graphics, 0, frame, 56, 0 + 274, 0, 0, 0);
    }

    private static boolean canSelectUnit(int unit) {
        int cursor = cursor2;
        int required;
        if (!isFullyMarked(cellIndex)) {
            return false;
        } else if ((required = getCellValue(stageIndex, battleIndex, cursor, 8)) != -1 && unit != required) {
            return false;
        } else if ((required = getCellValue(stageIndex, battleIndex, cursor, 0)) != -1 && getEntryStat(unit, 2) < required) {
            return false;
        } else if ((required = getCellValue(stageIndex, battleIndex, cursor, 1)) != -1 && getEntryStat(unit, 3) != required) {
            return false;
        } else {
            if ((required = getCellValue(stageIndex, battleIndex, cursor, 2)) != -1) {
                // the unit needs at least one entry byte after the first with a non-zero low nibble
                int pos;
                for (pos = 1; pos < carGrid[unit].length && (carGrid[unit][pos] & 15) == 0; ++pos);

                if (pos >= carGrid[unit].length) {
                    return false;
                }
            }

            if ((required = getCellValue(stageIndex, battleIndex, cursor, 3)) != -1 && getEntryStat(unit, 7) != required) {
                return false;
            } else if ((required = getCellValue(stageIndex, battleIndex, cursor, 4)) != -1 && getEntryStat(unit, 8) != required) {
                return false;
            } else if ((required = getCellValue(stageIndex, battleIndex, cursor, 5)) != -1 && getEntryStat(unit, 4) != required) {
                return false;
            } else if ((required = getCellValue(stageIndex, battleIndex, cursor, 6)) != -1 && getEntryStat(unit, 5) != required) {
                return false;
            } else if ((required = getCellValue(stageIndex, battleIndex, cursor, 7)) != -1 && getEntryStat(unit, 6) != required) {
                return false;
            } else {
                return true;
            }
        }
    }

    private static String buildStatText(int unitIndex, int baseValue) {
        int type = getCellNibble(stageIndex, battleIndex, unitIndex, 0);
        type = getRecordFirst(type);
        int kind = getCellNibbleB(stageIndex, battleIndex, unitIndex, 0);
        kind = stageData[type][kind][0];
        StringBuffer buffer = new StringBuffer();
        buffer.append("\\").append(3).append(GameCanvas.getText(627)).append(" ");
        buffer.append("\\").append(0).append(GameCanvas.getText(227 + kind)).append("  ");
        buffer.append("\\").append(3).append(GameCanvas.getText(628));
        buffer.append("\\").append(0).append(" ");

        for (int level = 0; level < damageScales.length; ++level) {
            buildLevelLabel(level);
            buffer.append(textBuffer.toString());
            buffer.append(GameCanvas.getText(634));
            appendValue(baseValue * damageScales[level] / damageScales[0]);
            buffer.append(textBuffer.toString());
            buffer.append("; ");
        }

        return buffer.toString();
    }

    private static void handleAction(int action) {
        int value;
        if (action == 0) {
            int count = getCellCount(stageIndex, battleIndex);
            resetCounter(count);
            setCounterIndex(0);
            showMessage(355);
            setClip(1, 2);
            needsRedraw = true;
            value = getCellValue(stageIndex, battleIndex, cursor2, 10);
            showScrollingText(buildStatText(cursor2, value), GameCanvas.scrollSpeed);
        }

        if (action == 3) {
            setClip(-1, -1);
            savedCursors[27] = (short)cursor2;
            lastState = 27;
            bonusSeed = cursor2;
            menuMode = 2;
            fundsDelta = careerTime;
            pendingText = null;
        }

        if (action == 1) {
            int previousCursor = cursor2;
            scrollText(0);
            boolean selectable;
            if (selectable = canSelectUnit(careerLevel)) {
                value = 7;
            } else {
                value = 5;
            }

            boolean allowed = selectable | hasTarget2;
            if (tryShift(1, 7, value)) {
                if (!allowed) {
                    boolean anySelectable = false;

                    for (int labelIndex = 0; labelIndex < countLabels(true); ++labelIndex) {
                        if (canSelectUnit(findSetBit(labelIndex, true))) {
                            anySelectable = true;
                            break;
                        }
                    }

                    if (anySelectable) {
                        setSelection(376);
                        push(16);
                    } else {
                        setSelection(375);
                        push(16);
                    }
                } else {
                    push(14);
                }
            } else {
                int cursor = cursor2;
                initSlots(getUnitCount(stageIndex, battleIndex, cursor));

                for (int slot = 0; slot < slotCount; ++slot) {
                    dataA[slot] = (byte)getCellNibble(stageIndex, battleIndex, cursor, slot);
                    trackTypes[slot] = (byte)getRecordFirst(dataA[slot]);
                    laneIndex[slot] = (byte)getCellNibbleB(stageIndex, battleIndex, cursor, slot);
                    bonusFlags[slot] = (byte)getRecordSecond(dataA[slot]);
                    dataD[slot] = (byte)getRecordThird(dataA[slot]);
                    dataF[slot] = (byte)stageData[trackTypes[slot]][laneIndex[slot]][0];
                    int nameIndex = stageData[trackTypes[slot]][laneIndex[slot]][4];
                    dataStrings[slot] = GameCanvas.getText(keyTimes[trackTypes[slot]][nameIndex]);
                    infoLabelA = GameCanvas.getText(262);
                    infoLabelB = GameCanvas.getText(iconTable[trackTypes[currentIndex]][nameIndex]);
                    infoLabelC = GameCanvas.getText(263);
                    infoLabelD = GameCanvas.getText(keyYs[trackTypes[currentIndex]][nameIndex]);
                    infoLabelE = GameCanvas.getText(264);
                    infoLabelF = String.valueOf(keyAlphas[trackTypes[currentIndex]][nameIndex]);
                    infoLine7 = GameCanvas.getText(265);
                    GameCanvas.getText(266);
                }

                activeFrame = careerLevel;
                selectedEntryHead = carGrid[activeFrame][0];
                if (cursor2 != previousCursor) {
                    value = getCellValue(stageIndex, battleIndex, cursor2, 10);
                    showScrollingText(buildStatText(cursor2, value), GameCanvas.scrollSpeed);
                }

                if (!hasTarget2 && GameCanvas.getLastKey() == 16) {
                    push(20);
                }
            }
        }

        if (action == 2) {
            drawUnitMenu();
        }

    }

    private static void handleSkillAction(int action) {
        if (action == 0) {
            int count = entryData.length;
            resetCounter(count);
            setCounterIndex(0);
            showMessage(351);
            setClip(1, 2);
            needsRedraw = true;
            groupIndex = cursor2;
            leftIndex = curIndex = careerLevel;
            leftSlot = curValue = carGrid[curIndex][0];
        }

        if (action == 3) {
            savedCursors[28] = (short)cursor2;
            groupIndex = cursor2;
        }

        if (action == 1 && tryShiftIf(1, 7, 7, true)) {
            push(29);
        }

        if (action == 2) {
            drawBackdrop();
            clearScreen();
            drawFrameDetail(4, true);
            sprites[3].drawFrame(GameCanvas.graphics, 0, 0, 0, 0, 0, 0);
            drawSelectionPanel(false);
            drawLargeSummary(30, 140, 199, true);

            for (int pos = 0; pos < 3; ++pos) {
                int slot = (pos + cursor2) % entryData.length;
                if (pos == 0) {
                    sprites[12].drawFrame(GameCanvas.graphics, slot + 36, 17, 146, 0, 0, 0);
                    sprites2[1].setStyle(1);
                    sprites2[1].drawString(GameCanvas.graphics, GameCanvas.getText(getSkillNameId(slot)), 17, 186, 6, true);
                } else {
                    sprites[12].drawFrame(GameCanvas.graphics, slot + 43, 29 + pos * 24, 158, 0, 0, 0);
                }
            }

            int frames = sprites[11].getFrameCount(5);
            int frame = GameCanvas.frameCount / 2 % frames;
            sprites[11].drawAnimFrame(GameCanvas.graphics, 9, frame, 107, 166, 0, 0, 0);
            sprites[11].drawAnimFrame(GameCanvas.graphics, 8, frame, 5, 166, 0, 0, 0);
        }

    }

    private static void drawSkillList() {
        drawBackdrop();
        clearScreen();
        drawFrameDetail(4, true);
        sprites[3].drawFrame(GameCanvas.graphics, 0, 0, 0, 0, 0, 0);
        drawSelectionPanel(false);
        if (isGarage) {
            drawLargeSummary(30, 140, 199, true);
            int entries = getEntryCount(curIndex);
            int visible;
            if (entries > 7) {
                visible = 7;
            } else {
                visible = entries;
            }

            for (int row = 0; row < visible; ++row) {
                sprites[2].drawFrame(GameCanvas.graphics, 0 + 8 + getTileValue(curIndex, scrollOffset + row), 0 + 26 + row * 18, 170, 0, 0, 0);
                if (scrollOffset + row == cursor2) {
                    sprites[2].drawFrame(GameCanvas.graphics, 0 + 37, 0 + 26 + row * 18, 170, 0, 0, 0);
                }
            }

            if (visible > 1) {
                int frames = sprites[11].getFrameCount(5);
                int frame = GameCanvas.frameCount / 2 % frames;
                sprites[11].drawAnimFrame(GameCanvas.graphics, 9, frame, 0 + 26 + (visible - 1) * 18 + 20, 169, 0, 0, 0);
                sprites[11].drawAnimFrame(GameCanvas.graphics, 8, frame, 6, 169, 0, 0, 0);
            }
        } else {
            int low = getEntryBound(curIndex, 0, groupIndex, cursor2);
            int high = getEntryBound(curIndex, 3, groupIndex, cursor2);
            drawStats(30, 140, 199, low, high, true);
            int groupSize = getGroupSize(groupIndex);

            for (int pos = 0; pos < groupSize; ++pos) {
                int slot = (pos + cursor2) % groupSize;
                if (pos == 0) {
                    sprites[12].drawFrame(GameCanvas.graphics, 0 + (groupIndex - 1) * 3 + slot, 0 + 17, 142, 0, 0, 0);
                    sprites2[1].setStyle(1);
                    sprites2[1].drawString(GameCanvas.graphics, GameCanvas.getText(slot + 370), 0 + 29 + 18, 0 + 168 + 18, 3, true);
                } else {
                    sprites[12].drawFrame(GameCanvas.graphics, 0 + 18 + (groupIndex - 1) * 3 + slot, 0 + 40 + pos * 42, 156, 0, 0, 0);
                }

                if (isCellFlagSet(curIndex, groupIndex, slot)) {
                    sprites[2].drawFrame(GameCanvas.graphics, 0 + 90, 0 + 40 + pos * 42 + 34, 175, 0, 0, 0);
                }
            }

            int frames = sprites[11].getFrameCount(5);
            int frame = GameCanvas.frameCount / 2 % frames;
            sprites[11].drawAnimFrame(GameCanvas.graphics, 9, frame, 172, 166, 0, 0, 0);
            sprites[11].drawAnimFrame(GameCanvas.graphics, 8, frame, 5, 166, 0, 0, 0);
        }

        int price;
        if (isGarage) {
            price = getGroupValue(groupIndex, 0);
        } else {
            price = getGroupValue(groupIndex, cursor2);
        }

        sprites[2].drawFrame(GameCanvas.graphics, 74, 180, 164, 0, 0, 0);
        appendValue(price);
        sprites2[2].setStyle(1);
        sprites2[2].drawString(GameCanvas.graphics, textBuffer.toString(), 0 + 46 + 150, 0 + 1 + 164, 20, true);
    }

}

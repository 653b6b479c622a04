public final class GameScreen extends GameCanvas {
    private static void updateScoreScreen(int nParam) {
        if (nParam == 0) {
            showMessage(573);
            setClip(0, -1);
            needsRedraw = true;
            displayedScore = fundsDelta;
            addScore(getEdgeValue(stageIndex, battleIndex, 0));
            int player1Count = sumFrameDurations(stageIndex) + battleIndex;
            careerBytes[player1Count] = 1;
            hasPrevLevel = false;
            saveCareer();
            scoreAnimProgress = 0;
        }
        if (nParam == 3) {
            fundsDelta = careerTime;
        }
        if (nParam == 1) {
            int key = currentKey();
            if (scoreAnimProgress < starThresholdHigh) {
                scoreAnimProgress += (frameTicks << 12) / 1000;
            }
            if (displayedScore < careerTime) {
                needsRedraw = true;
                if (scoreAnimProgress >= starThresholdHigh && (displayedScore += (careerTime - fundsDelta) / 50) > careerTime) {
                    displayedScore = careerTime;
                }
                if (key == 18 || key == 11 || key == 5) {
                    scoreAnimProgress = starThresholdHigh;
                    displayedScore = careerTime;
                }
            } else if (key == 18 || key == 11 || key == 5) {
                if (hasColumnUnlock) {
                    push(38);
                } else if (hasLocked) {
                    push(42);
                } else {
                    pushUnique(lastState);
                }
            }
        }
        if (nParam == 2 && needsRedraw | dirty) {
            needsRedraw = false;
            drawBackdrop();
            clearScreen();
            int btnY = 3;
            drawFrameDetail(3, false);
            sprites[2].draw(buffer, 98, 8, 38, 0, 0, 0);
            sprites2[1].setFrame(0);
            sprites2[1].drawText(buffer, getText(86), 120, 45, 17, true);
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(getText(getLookupValue(stageIndex, battleIndex)));
            textBuffer.append(" ");
            textBuffer.append(getText(578));
            sprites2[1].setFrame(0);
            short[] btnLines = sprites2[1].wrap(textBuffer.toString(), 150);
            sprites2[1].scrollOffset = 0;
            sprites2[1].drawWrapped(buffer, textBuffer.toString(), btnLines, 120, 120, 0, -1, 3, -1);
            sprites2[1].flush();
            if (scoreAnimProgress >= starThresholdLow) {
                sprites2[1].setFrame(0);
                sprites2[1].drawText(buffer, getText(631), 40, 204, 20, true);
                showAmount(fundsDelta);
                sprites2[1].setFrame(0);
                sprites2[1].drawText(buffer, textBuffer.toString(), 200, 204, 24, true);
                sprites2[1].setText(textBuffer.toString(), null);
                // icon sits left of the right-aligned amount
                int iconOffset = Sprite.fontHeight + 16;
                sprites[2].draw(buffer, 75, 200 - iconOffset, 206, 0, 0, 0);
            }
            if (scoreAnimProgress >= starThresholdMid) {
                sprites2[1].setFrame(0);
                sprites2[1].drawText(buffer, getText(628), 40, 222, 20, true);
                showAmount(getEdgeValue(stageIndex, battleIndex, 0));
                sprites2[1].setFrame(0);
                sprites2[1].drawText(buffer, textBuffer.toString(), 200, 222, 24, true);
                sprites2[1].setText(textBuffer.toString(), null);
                int iconOffset = Sprite.fontHeight + 16;
                sprites[2].draw(buffer, 75, 200 - iconOffset, 224, 0, 0, 0);
            }
            if (scoreAnimProgress >= starThresholdHigh) {
                buffer.setColor(9868950);
                buffer.fillRect(20, 242, 200, 2);
                sprites2[1].setFrame(0);
                sprites2[1].drawText(buffer, getText(632), 40, 246, 20, true);
                showAmount(displayedScore);
                sprites2[1].setFrame(0);
                sprites2[1].drawText(buffer, textBuffer.toString(), 200, 246, 24, true);
                sprites2[1].setText(textBuffer.toString(), null);
                int iconOffset = Sprite.fontHeight + 16;
                sprites[2].draw(buffer, 75, 200 - iconOffset, 248, 0, 0, 0);
            }
        }
    }

    private static void updateCellScreen(int nParam) {
        if (nParam == 0) {
            showMessage(574);
            setClip(0, -1);
            needsRedraw = true;
            int cellValue;
            if ((cellValue = getVertexValue(stageIndex, cellIndex, 1)) < 0) {
                pathBlocked = false;
                displayedScore = fundsDelta;
                addScore(getVertexValue(stageIndex, cellIndex, 0));
            } else if (testBit(cellValue, true)) {
                pathBlocked = false;
                displayedScore = fundsDelta;
                addScore(getVertexValue(stageIndex, cellIndex, 2));
            } else {
                pathBlocked = true;
                setBit(cellValue, false);
                setBit(cellValue, true);
                saveSettings();
            }
            int scoreDelta = sumChecksum() + sumRowCounts(stageIndex) + cellIndex;
            careerBytes[scoreDelta] = 1;
            hasColumnUnlock = false;
            saveCareer();
        }
        if (nParam == 3) {
            fundsDelta = careerTime;
        }
        if (nParam == 1) {
            int key = currentKey();
            if (pathBlocked || displayedScore >= careerTime) {
                if (key == 18 || key == 11 || key == 5) {
                    if (allRowsDone) {
                        push(39);
                    } else if (hasLocked) {
                        push(42);
                    } else {
                        pushUnique(lastState);
                    }
                }
            } else {
                needsRedraw = true;
                if ((displayedScore += (careerTime - fundsDelta) / 50) > careerTime) {
                    displayedScore = careerTime;
                }
                if (key == 18 || key == 11 || key == 5) {
                    displayedScore = careerTime;
                }
            }
        }
        if (nParam == 2 && needsRedraw | dirty) {
            needsRedraw = false;
            drawBackdrop();
            clearScreen();
            int btnY = 3;
            drawFrameDetail(3, false);
            sprites[2].draw(buffer, 97, 8, 38, 0, 0, 0);
            sprites2[1].setFrame(0);
            sprites2[1].drawText(buffer, getText(86), 120, 43, 17, true);
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(getText(361 + cellIndex));
            textBuffer.append(" ");
            textBuffer.append(getText(578));
            sprites2[1].setFrame(0);
            sprites2[1].drawText(buffer, textBuffer.toString(), 120, 61, 17, true);
            if (pathBlocked) {
                int cellValue = getVertexValue(stageIndex, cellIndex, 1);
                sprites2[2].setFrame(0);
                short[] btnLines = sprites2[2].wrap(getText(getDelay(cellValue)), 140);
                sprites2[2].drawWrapped(buffer, getText(getDelay(cellValue)), btnLines, 120, 115, 0, -1, 17, -1);
                Effects.drawEffect(getSpeed(cellValue), 32, effectImage, 145, 220, 0);
            } else {
                sprites2[1].setFrame(0);
                sprites2[1].drawText(buffer, getText(577), 120, 150, 17, true);
                sprites[2].draw(buffer, 75, 90, 183, 0, 0, 0);
                showAmount(displayedScore);
                sprites2[1].setFrame(0);
                sprites2[1].drawText(buffer, textBuffer.toString(), 110, 181, 20, true);
            }
        }
    }

    private static void updateUnitScreen(int nParam) {
        if (nParam == 0) {
            showMessage(575);
            setClip(0, -1);
            needsRedraw = true;
            int cellValue;
            if (testBit(cellValue = getGroupEntry(cellIndex, 1), true)) {
                pathBlocked = false;
                displayedScore = fundsDelta;
                addScore(getGroupEntry(cellIndex, 2));
            } else {
                pathBlocked = true;
                setBit(cellValue, false);
                setBit(cellValue, true);
                saveSettings();
            }
            int scoreDelta = sumChecksum() + levelTiles.length * blockTable.length + cellIndex;
            careerBytes[scoreDelta] = 1;
            hasColumnUnlock = false;
            saveCareer();
        }
        if (nParam == 3) {
            fundsDelta = careerTime;
        }
        if (nParam == 1) {
            int key = currentKey();
            if (pathBlocked || displayedScore >= careerTime) {
                if (key == 18 || key == 11 || key == 5) {
                    if (allCellsDone) {
                        push(41);
                    } else if (hasLocked) {
                        push(42);
                    } else {
                        pushUnique(lastState);
                    }
                }
            } else {
                needsRedraw = true;
                if ((displayedScore += (careerTime - fundsDelta) / 50) > careerTime) {
                    displayedScore = careerTime;
                }
                if (key == 18 || key == 11 || key == 5) {
                    displayedScore = careerTime;
                }
            }
        }
        if (nParam == 2 && needsRedraw | dirty) {
            needsRedraw = false;
            drawBackdrop();
            clearScreen();
            int btnY = 3;
            drawFrameDetail(3, false);
            sprites[2].draw(buffer, 97, 8, 38, 0, 0, 0);
            sprites2[1].setFrame(0);
            sprites2[1].drawText(buffer, getText(86), 120, 43, 17, true);
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(getText(579));
            textBuffer.append(" ");
            textBuffer.append(getText(361 + cellIndex));
            textBuffer.append(" ");
            textBuffer.append(getText(578));
            sprites2[1].setFrame(0);
            sprites2[1].drawText(buffer, textBuffer.toString(), 120, 61, 17, true);
            if (pathBlocked) {
                int cellValue = getGroupEntry(cellIndex, 1);
                sprites2[2].setFrame(0);
                short[] btnLines = sprites2[2].wrap(getText(getDelay(cellValue)), 140);
                sprites2[2].drawWrapped(buffer, getText(getDelay(cellValue)), btnLines, 120, 115, 0, -1, 17, -1);
                Effects.drawEffect(getSpeed(cellValue), 32, effectImage, 145, 220, 0);
            } else {
                sprites2[1].setFrame(0);
                sprites2[1].drawText(buffer, getText(577), 120, 150, 17, true);
                sprites[2].draw(buffer, 75, 90, 183, 0, 0, 0);
                showAmount(displayedScore);
                sprites2[1].setFrame(0);
                sprites2[1].drawText(buffer, textBuffer.toString(), 110, 181, 20, true);
            }
        }
    }

    private static void updateTrainScreen(int nParam) {
        int key;
        if (nParam == 0) {
            showMessage(572);
            setClip(0, -1);
            needsRedraw = true;
            isBusy = false;
        }
        if (nParam == 1 && ((key = currentKey()) == 18 || key == 11 || key == 5)) {
            pushUnique(lastState);
        }
        if (nParam == 2 && needsRedraw | dirty) {
            needsRedraw = false;
            drawBackdrop();
            clearScreen();
            int btnY = 3;
            drawFrameDetail(3, false);
            sprites[2].draw(buffer, 99, 8, 38, 0, 0, 0);
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(getText(582));
            textBuffer.append(getText(getRecordFlag(rowIndex)));
            textBuffer.append(getText(583));
            textBuffer.append(getText(357 + rowIndex));
            textBuffer.append(getText(584));
            sprites2[1].setFrame(0);
            short[] btnLines = sprites2[1].wrap(textBuffer.toString(), 150);
            sprites2[1].scrollOffset = 0;
            sprites2[1].drawWrapped(buffer, textBuffer.toString(), btnLines, 120, 50, 0, -1, 17, -1);
            sprites2[1].flush();
            sprites[13].setFrame(rowIndex);
            sprites[13].draw(buffer, 0, 69, 148, 0, 0, 0);
            sprites2[1].setFrame(3);
            sprites2[1].drawText(buffer, getText(getRecordFlag(rowIndex)), 74, 150, 20, true);
        }
    }

    private static void updateMessageScreen(int nParam) {
        int key;
        if (nParam == 0) {
            showMessage(630);
            setClip(0, -1);
            needsRedraw = true;
            textBuffer.delete(0, textBuffer.length());
            if (menuMode == 0) {
                int secondIndex;
                int i = getRecordFirst(secondIndex = dataA[0] + 1);
                if (secondIndex < bestTime && !isCleared(secondIndex)) {
                    markCleared(secondIndex);
                    if (textBuffer.length() > 0) {
                        textBuffer.append(", ");
                    }
                    textBuffer.append("\\");
                    textBuffer.append(3);
                    textBuffer.append(getText(keyTimes[i][0]));
                    textBuffer.append("\\");
                    textBuffer.append(0);
                }
            } else {
                for (int i = 0; i < slotCount; ++i) {
                    if (dataA[i] >= bestTime || isCleared(dataA[i])) continue;
                    markCleared(dataA[i]);
                    if (textBuffer.length() > 0) {
                        textBuffer.append(", ");
                    }
                    textBuffer.append("\\");
                    textBuffer.append(3);
                    textBuffer.append(dataStrings[i]);
                    textBuffer.append("\\");
                    textBuffer.append(0);
                }
            }
            if (textBuffer.length() > 0) {
                textBuffer.append(" ");
                textBuffer.append(getText(629));
            }
            hasLocked = false;
            saveSettings();
        }
        if (nParam == 1 && ((key = currentKey()) == 18 || key == 11 || key == 5)) {
            pushUnique(lastState);
        }
        if (nParam == 2 && needsRedraw | dirty) {
            needsRedraw = false;
            drawBackdrop();
            clearScreen();
            int btnY = 3;
            drawFrameDetail(3, false);
            sprites[2].draw(buffer, 99, 8, 38, 0, 0, 0);
            sprites2[1].setFrame(0);
            sprites2[1].drawText(buffer, getText(86), 120, 55, 17, true);
            sprites2[1].setFrame(0);
            short[] btnLines = sprites2[1].wrap(textBuffer.toString(), 150);
            sprites2[1].scrollOffset = 0;
            sprites2[1].drawWrapped(buffer, textBuffer.toString(), btnLines, 120, 140, 0, -1, 3, -1);
            sprites2[1].flush();
        }
    }

    private static void updateLevelScreen(int nParam) {
        int key;
        if (nParam == 0) {
            setClip(4, -1);
            needsRedraw = true;
        }
        if (nParam == 1 && (key = currentKey()) == 18) {
            push(50);
        }
        if (nParam == 2 && needsRedraw | dirty) {
            needsRedraw = false;
            buffer.setColor(0);
            buffer.fillRect(0, 0, screenWidth, screenHeight);
            sprites2[1].setFrame(0);
            short[] btnLines = sprites2[1].wrap(getText(586), 150);
            sprites2[1].scrollOffset = 0;
            sprites2[1].drawWrapped(buffer, getText(586), btnLines, 120, 160, 0, -1, 3, -1);
            sprites2[1].flush();
        }
    }

    // Static fields
    private static int[] cellWidths;
    static int selectedIndex;
    private static boolean paused;
    private static boolean blinkOn;
    private static int lastState;
    private static int[] buttonCodes = new int[]{221, 222, 224, 219, 223, 220};
    static int activeFrame;
    private static String imagePath;
    private static String infoLabelC;
    private static int bestTime;
    private static int[] buttonIds = new int[]{339, 340, 341, 343, 342, 344};
    private static int starThresholdLow = 2048;
    private static int starThresholdMid = 4096;
    private static int starThresholdHigh = 6144;
    private static int displayedScore;
    private static int scoreAnimProgress;
    private static boolean pathBlocked;
    private static short[][] levelTiles;
    private static short[] badges;
    private static int[][][] blockTable;
    static final int BAR_H;
    static final int MAX_ITEMS;
    static final int MENU_ROW;
    static final int FRAME_SIZE;
    static final int KEY_FIRE;
    static final int KEY_MENU;
    static final int KEY_ONE;
    static final int DEFAULT_LIMIT;
    private static int[] cellIndices;
    private static int[] boostTable;
    static final int FLAG_C;
    static final int FLAG_B;
    static int accumulator;
    private static byte[] dataA;
    private static String[] dataStrings;
    private static int[] bestRates;
    private static int slotCount;
    private static int rowIndex;
    private static int stageIndex;
    private static int cellIndex;
    private static int battleIndex;
    private static int menuMode;
    private static int[] frameDurations;
    private static StringBuffer textBuffer;
    private static int careerTime;
    private static int fundsDelta;
    private static byte[] careerBytes;
    private static boolean hasPrevLevel;
    private static boolean hasColumnUnlock;
    private static boolean allRowsDone;
    private static boolean allCellsDone;
    private static boolean isBusy;
    private static boolean hasLocked;
    private static Sprite[] sprites2;
    static Sprite[] sprites;
    private static boolean needsRedraw;
    private static int[][] keyTimes;
}

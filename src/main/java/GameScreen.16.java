public final class GameScreen extends GameCanvas {

    private static boolean debugMode;
    private static boolean optionFlag = false;
    private static int[] LB1;
    static int selectedIndex;
    private static boolean paused;
    private static String[] labels;
    private static short[] counterSlots;
    private static int cursor2;
    private static String captionText;
    private static int[] primaryCodes = {51, 49, 62, 58, 59, 94, 69};
    private static int[] secondaryCodes = {17, 19, 50, 30, 31, 32, 7};
    private static int[] cursorSteps = {7, 6};
    private static int[] angles2;
    private static int[] iconIds = {20, 21, 24, 23, 25, 28};
    private static int[] bonusIds2 = {15, 17, 18, 19, 20, 417};
    private static int[] alarmIds = {421, 422};
    private static int[] pageIds = {1, 6, 2, 3, 7, 9};
    private static int hudPhase;
    private static int hudStep;
    private static int hudSpeed;
    private static int[][] bestTimes2;
    private static short[][] tileRows;
    private static short[] groupIds;
    private static short[] groupCounts;
    private static short[] recordTable;
    private static short[][] levelTiles;
    private static short[] tileHeights;
    private static byte[] checksumBytes;
    private static short[] badges;
    private static short[][] edgeData;
    private static int[][][] courseLayouts;
    private static short[][] curveTable;
    static final int halfTrackWidth = 35 * GameCanvas.angleUnits / 360;
    static final int KEY_HOME;
    private static int cameraSpeedCap;
    private static int cameraSpeedStep;
    private static int cameraSpeedRate;
    private static int cameraSpeedLimit;
    private static int cameraSpeedMax;
    private static int cameraSpeedMin;
    private static int cameraSpeedDrop;
    private static int cameraSpeedFall;
    static final int KEY_N;
    static final int KEY_SOFT;
    static final int KEY_HELP;
    static int SCREEN_W;
    static int SCREEN_H;
    static int cameraHeight;
    static final int BAR_W;
    static final int BAR_H;
    static final int FOCUS_MODE;
    static final int KEY_X;
    static final int MAX_ITEMS;
    static final int MODE_END;
    static final int MAX_ENTRIES;
    static int accumulatorMax;
    static int carAngle;
    private static int bestScore;
    private static int bitsB;
    private static int bitsC;
    private static byte[] dataA;
    private static byte[] trackTypes;
    private static String[] dataStrings;
    private static byte[] bonusFlags;
    private static byte[] dataD;
    private static byte[] laneIndex;
    private static String[] hintTexts;
    private static String[] descStrings;
    private static byte[] dataF;
    private static byte[] counters;
    private static int[] bestRates;
    static int currentIndex;
    private static int slotCount;
    private static int rowIndex;
    private static int stageIndex;
    private static int cellIndex;
    private static int battleIndex;
    private static int bonusSeed;
    private static int menuMode;
    private static byte[] keyCodes;
    private static int[] keySequence;
    private static int sequencePos;
    private static boolean cheatActive;
    private static boolean cheatArmed;
    private static boolean cheatDone;
    private static short[][] trackData;
    private static int sectionIndex;
    private static int sectorIndex;
    private static StringBuffer textBuffer;
    private static String secondsLabel;
    private static String minutesLabel;
    private static String textC;
    private static String millionsSep;
    private static int offsetU;
    private static int offsetV;
    private static int[] carIds;
    private static int[] speedSteps;
    private static int blinkCount;
    private static int dialogX;
    private static int dialogY;
    private static int dialogZ;
    private static int careerTime;
    private static byte[] profileBytes;
    private static int[] bestTimes;
    private static int[] columnOffsets;
    private static int[] columnSteps;
    static int targetWindow;
    static int targetLevel;
    static int targetIndex;
    static int leftBound;
    static int rightBound;
    static Sprite[] sprites;
    static int cameraBase;
    private static int cameraHeight2;
    private static int cameraGoal;
    private static int cameraPosition;
    static int cameraVelocity;
    static int cameraOffset;
    private static int cameraOffsetX;
    private static int cameraDrift;
    static int carX;
    static int carY;
    static int carSpeed;
    private static int prevSector;
    private static int cameraShift;
    private static int angleAccum;
    static int carBase;
    private static int carLimit;
    static int carTarget;
    static int carTurn;
    static int finishLimit;
    private static int[] trackYTable;
    private static int[] trackAngleTable;
    static int baseOffset;
    static int trackLength;
    static int[] angleTable;
    private static int[] distanceTable;
    private static int[][] keyTimes;
    static int[][][] stageData;
    private static int[][][] altCurveSets;
    static Kart player;
    private static int difficulty;
    static int lapIndex;
    private static int prevLean;
    static boolean attractMode;
    private static int[] entityStates;
    private static short[][] colorTable;
    static boolean isPaused;

    private static int computeSlope(int from, int to) {
        int vStart = colorTable[stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][15]][from * 3 + 1];
        int sStart = colorTable[stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][15]][from * 3];
        int vEnd   = colorTable[stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][15]][to * 3 + 1];
        int sEnd   = colorTable[stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][15]][to * 3];
        return shiftValue(vEnd - vStart, 0, 10) / wrapDiff(sEnd, sStart);
    }

    private static int computeRatio(int from, int to) {
        int sStart = colorTable[stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][15]][from * 3];
        return (255 << 12) / wrapDiff(
                colorTable[stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][15]][to * 3],       sStart);
    }

    /**
     * Distance from backward to forward, wrapped around the track length.
     */
    private static int wrapDiff(int forward, int backward) {
        int result;
        result = forward - backward;
        if (result < 0) result += trackLength;
        return result;
    }

    /**
     * True when limit lies less than 9 steps ahead of index, with wrap-around.
     */
    private static boolean isNear(int index, int limit) {
        return (index <= limit && limit - index < 9) || trackLength - index + limit < 9;
    }

    private static void setFlag(int index) {
        setBit(index, false);
    }

    private static void setBit(int index, boolean useBuffer) {
        if (useBuffer) bitsB |= 1 << index;
        else bestScore |= 1 << index;
    }

    private static boolean testFlag(int index) {
        return testBit(index, false);
    }

    private static boolean testBit(int index, boolean useBuffer) {
        if (useBuffer) {
            if ((bitsB & (1 << index)) != 0) return true;
        } else {
            if ((bestScore & (1 << index)) != 0) return true;
        }
        return false;
    }

    private static boolean allBitsSet(boolean useBuffer) {
        for (int i = 0; i < getTotalSlots(); i++) {
            if (!testBit(i, true)) return false;
        }
        return true;
    }

    private static int countSetBits(boolean useBuffer) {
        int count = 0;
        for (int i = 0; i < getTotalSlots(); i++) {
            if (testBit(i, true)) count++;
        }
        return count;
    }

    private static int countClearBits(boolean useBuffer) {
        int count = 0;
        for (int i = 0; i < getTotalSlots(); i++) {
            if (!testBit(i, true)) count++;
        }
        return count;
    }

    /**
     * Returns the slot of the n-th set bit, or 0 if there is none.
     */
    private static int findSetBit(int n, boolean useBuffer) {
        int count = 0;
        for (int i = 0; i < getTotalSlots(); i++) {
            if (testBit(i, true)) {
                if (count++ == n) return i;
            }
        }
        return 0;
    }

    /**
     * Returns the slot of the n-th clear bit, or 0 if there is none.
     */
    private static int findClearBit(int n, boolean useBuffer) {
        int count = 0;
        for (int i = 0; i < getTotalSlots(); i++) {
            if (!testBit(i, true)) {
                if (count++ == n) return i;
            }
        }
        return 0;
    }

    /**
     * Number of set bits before the given slot.
     */
    private static int rankOfSetBit(int targetSetBit, boolean useBuffer) {
        int rank = 0;
        for (int i = 0; i < getTotalSlots(); i++) {
            if (testBit(i, true)) {
                if (i == targetSetBit) break;
                rank++;
            }
        }
        return rank;
    }

    private static void markDone(int index) {
        bitsC |= 1 << index;
    }

    private static boolean isDone(int i) {
        if ((bitsC & (1 << i)) != 0) return true;

        return false;
    }

    private static void allocArrays() {
        currentIndex = 0;
        slotCount = 1;

        if (dataA == null)
        dataA = new byte[6];

        if (trackTypes == null)
        trackTypes = new byte[6];

        if (dataStrings == null)
        dataStrings = new String[6];

        if (bonusFlags == null)
        bonusFlags = new byte[6];

        if (dataD == null)
        dataD = new byte[6];

        if (laneIndex == null)
        laneIndex = new byte[6];

        if (hintTexts == null)
        hintTexts = new String[6];

        if (descStrings == null)
        descStrings = new String[6];

        if (dataF == null)
        dataF = new byte[6];

        if (counters == null)
        counters = new byte[6];

        if (bestRates == null) {
            bestRates = new int[6];
        }
    }

    private static void setSlotCount(int count) {
        if (count > 6) count = 6;
        currentIndex = 0;
        slotCount = count;
    }

    private static boolean isLastIndex() {
        if (currentIndex == slotCount - 1) return true;

        return false;
    }

    private static boolean hasMultipleSlots() {
        if (slotCount > 1) return true;
        return false;
    }

    private static int getDataA(int index) {
        return dataA[index];
    }

    static int getTypeId(int index) {
        return trackTypes[index];
    }

    static int getKind(int index) {
        return laneIndex[index];
    }

    static int getDataF(int index) {
        return dataF[index];
    }

    /**
     * Position of the key in keyCodes, or 0 if it is not there.
     */
    private static int indexOfKey(int key) {
        int len = keyCodes.length;

        for (int i = 0; i < len; ++i) {
            if (keyCodes[i] == key) return i;
        }

        return 0;
    }

    /**
     * Reads the cheat key sequence on screens 6 and 33 and, once it is
     * active, handles the debug shortcuts on the other screens.
     * Returns true when the sequence has just been completed.
     */
    private static boolean processKeys() {
        int index;

        debugKeys: {
            if ((index = peekAt(selectedIndex)) == 6 || index == 33) {

                if (GameCanvas.isKeyPress(keySequence[sequencePos])) {
                    ++sequencePos;
                } else {
                    if (GameCanvas.lastKeyCode() != -1) sequencePos = 0;
                }

                if (sequencePos == keySequence.length) {
                    sequencePos = 0;
                    cheatActive = !cheatActive;
                    cheatArmed = false;
                    cheatDone = false;
                    return true;
                }

            } else {
                if (!cheatActive) break debugKeys;

                if (index == 17) {
                    if (GameCanvas.isKeyPress(17)) {
                        for (int i = 0; i < recordTable.length / 8; i++)
                            markDone(i);
                    } else if (GameCanvas.isKeyPress(16)) 
                        markDone(counterSlots[0]);

                } else if (index == 18) {
                    int slot;

                    if (GameCanvas.isKeyPress(17)) {
                        for (slot = 0; slot < getTotalSlots(); slot++)
                            setBit(slot, false);
                    } else if (GameCanvas.isKeyPress(16)) {
                        slot = findItemOfType(currentIndex, cursor2);
                        setBit(slot, false);
                    }

                } else if (index == 21) {
                    int slot;
                    if (GameCanvas.isKeyPress(17)) {
                        for (slot = 0; slot < levelTiles.length; slot++)
                            setAllBits(slot);

                    } else if (GameCanvas.isKeyPress(16)) {
                        setAllBits(cursor2);
                    }
                } else if (index == 22) {
                    if (GameCanvas.isKeyPress(16)){
                        profileBytes[rowIndex] |= 1 << cursor2;
                    }
                } else if (index == 19) {
                    if (GameCanvas.isKeyPress(16)){
                        careerTime = 999999;
                    }
                } else if (index == 25) {
                    if (GameCanvas.isKeyPress(17)) {

                        int savedStage = stageIndex;
                        int savedCell = cellIndex;
                        int savedBattle = battleIndex;
                        int savedSeed = bonusSeed;
                        int savedSlots = slotCount;
                        int savedMode = menuMode;

                        slotCount = 0;
                        menuMode = 2;

                        for (int i = 0; i < courseLayouts.length; i++) {
                            stageIndex = i;
                            for (int j = 0; j < checksumBytes[stageIndex]; j++) {

                                battleIndex = j;
                                cellIndex = getDefaultCell(stageIndex, battleIndex);

                                for (int k = 0; k < getCellCount(stageIndex, battleIndex); k++) {

                                    bonusSeed = k;
                                    if((i == 0 && j == 0 && k == 0) != true) loadProgress();
                                }
                            }
                        }

                        stageIndex = savedStage;
                        cellIndex = savedCell;
                        battleIndex = savedBattle;
                        bonusSeed = savedSeed;
                        slotCount = savedSlots;
                        menuMode = savedMode;
                    }
                }
            }
        }

        return false;
    }

    private static int getTrackX(int index) {
        return trackData[sectionIndex][index << 2];
    }

    private static int getTrackY(int index) {
        return trackData[sectionIndex][(index << 2) + 1];
    }

    private static int getTrackAngle(int index) {
        short value;
        return (value = trackData[sectionIndex][(index << 2) + 2]) * GameCanvas.angleUnits / 360;
    }

    private static int getTrackTilt(int index) {
        short value;
        return (value = trackData[sectionIndex][(index << 2) + 3]) * GameCanvas.angleUnits / 360;
    }

    private static void selectTrack(int section) {
        if (trackData == null) return;

        resetCamera();

        sectionIndex = section;
        sectorIndex = 0;
        carX = getTrackX(0);
        cameraPosition = cameraVelocity = getTrackAngle(sectorIndex);
        carSpeed = 0;
        cameraHeight2 = carLimit = getTrackY(sectorIndex);
    }

    private static void resetOrigin() {
        lapIndex = 0;
        moveOrigin(0, 0);
    }

    /**
     * Writes a fixed-point time as mm:ss.hh into textBuffer, rounding the
     * hundredths up.
     */
    private static void formatTime(int time, boolean withTenths, boolean withHours, boolean signed) {
        int total = Math.abs(time) & GameCanvas.fixedOne - 1;
        int totalSeconds = Math.abs(time) >> 12;
        int hours, tenths;

        textBuffer.delete(0, textBuffer.length());
        textBuffer.append(minutesLabel);

        tenths = total * 1000 / GameCanvas.fixedOne;
        if (tenths % 10 > 0) {
            tenths = tenths / 10 + 1;

            if (tenths >= 100) {
                totalSeconds += tenths / 100;
                tenths %= 100;
            }
        } else tenths = tenths / 10;

        hours = totalSeconds / 60;

        if (tenths < 10) textBuffer.append('0');

        textBuffer.append(tenths);
        totalSeconds = totalSeconds % 60;
        textBuffer.insert(0, totalSeconds);

        if (totalSeconds < 10) textBuffer.insert(0, '0');

        textBuffer.insert(0, secondsLabel);
        textBuffer.insert(0, hours);

        if (hours < 10) {
            textBuffer.insert(0, '0');
        }

        if (signed) {
            if (time > 0) {
                textBuffer.insert(0, '+');
            } else {
                textBuffer.insert(0, '-');
            }
        }
    }

    static int getStateAt(int trackIndex, int index) {
        if (index < 1) {
            return entityStates[trackIndex * finishLimit];
        } else if (index > finishLimit) {
            return entityStates[(trackIndex + 1) * finishLimit - 1];
        }

        return entityStates[trackIndex * finishLimit + index - 1];
    }

    private static int sumStates(int trackIndex, int index) {
        int sum = 0;
        int i;

        if (index <= 1)
            return entityStates[trackIndex * finishLimit];

        if (index > finishLimit)
            index = finishLimit;

        for (i = 1; i <= index; i++) {
            sum += getStateAt(trackIndex, i);
        }

        return sum;
    }

    /**
     * Writes the number into textBuffer with separators between groups of
     * three digits.
     */
    private static void formatNumber(int time) {
        int temp, i, groups;
        groups = 0;
        textBuffer.delete(0, textBuffer.length());

        do {
            temp = time % 1000;
            if ((time /= 1000) > 0) {
                for (i = 0; i < 3; i++) {
                    textBuffer.insert(0, String.valueOf(temp % 10));
                    temp /= 10;
                }

                if (time >= 10 && groups == 0) {
                    textBuffer.insert(0, millionsSep);
                } else if (textC != null) {
                    textBuffer.insert(0, textC);
                }

                groups++;
            } else {
                textBuffer.insert(0, String.valueOf(temp));
            }
        } while (time > 0);
    }

    private static void setDifficulty(int level) {
        switch (level) {
            case 2:
                offsetV = 4000;
                offsetU = 1000;
                break;

            case 3:
                offsetV = 3000;
                offsetU = 1000;
                break;

            case 4:
                offsetV = 2000;
                offsetU = 1000;
                break;

            case 5:
                offsetV = 1000;
                offsetU = 1000;
                break;

            case 6:
                offsetV = 0;
                offsetU = 1000;
                break;
        }

        difficulty = level;
    }

    private static void drawDifficulty() {
        drawRoad(false);

        if (difficulty >= 3 && difficulty <= 6 && dataF[currentIndex] != 8) {
            sprites[23].drawFrame(GameCanvas.graphics, 40 + (difficulty - 3), 120, 140, 0, 0, 0);
        }

        setPower(GameCanvas.currentPower);
        paintHud();
    }

    private static void resetCameraMode() {
        blinkCount = 0;
        setCameraMode(0);
    }

    private static void setCameraMode(int mode) {
        blinkCount = mode;

        if (attractMode && mode != 0) return;

        if (mode == 0) {
            cameraBase = 200;
            carLimit = 204;
            carTarget = 450;
            prevLean = 200;
            cameraDrift = 0;
        } else if (mode == 0) {
            cameraBase = 200;
            carLimit = 146;
            carTarget = 200;
            prevLean = 210;
            cameraDrift = 0;
        } else if (mode == 0) {
            cameraBase = 200;
            carLimit = 102;
            carTarget = 100;
            prevLean = 230;
            cameraDrift = 0;
        } else if (mode == 1) {
            cameraBase = 200;
            carLimit = 1280;
            carTarget = 450;
            prevLean = 200;
            cameraDrift = 0;
        }

        cameraHeight2 = carLimit;
        cameraShift = 0;
        carTurn = 0;
        carBase = prevLean;
    }

    static int getCameraMode() {
        return blinkCount;
    }

    /**
     * Moves the camera after the player kart for the elapsed time.
     */
    static void updateCamera(int delta) {
        int speed, leftWidth, rightWidth, temp;
        int conv;
        carBase = prevLean;
        prevSector = carX;
        cameraPosition = cameraVelocity;
        cameraShift += Math.min(Math.max(delta * 5, 0), GameCanvas.fixedOne) * (player.airTime - cameraShift) >> 12;

        if (attractMode) setCameraMode(0);

        if (!attractMode || (dataF[currentIndex] != 0 && dataF[currentIndex] != 1)) {
            if (player.speed > 0) {
                speed = delta;
                locateOnTrack(player.xPos, player.tileOffset, player.tile, carX);

                if (isPaused || player.slide != 0) {
                    cameraGoal = player.targetLateral;
                } else cameraGoal = player.lateral;

                if (player.tile != carX) {
                    for (int i = player.tile; i != carX; ) {
                        cameraGoal -= angleTable[i];
                        if (--i < 0) i += trackLength;
                    }
                }

                temp = cameraGoal - cameraVelocity;

                if (temp != 0) {
                    conv = carIds[blinkCount];
                    leftWidth = speedSteps[blinkCount];

                    if (temp * speed / conv == 0) {
                        cameraVelocity = cameraGoal;

                    } else {
                        if (speed < conv) {
                            temp = temp * speed / conv;
                        }

                        if (Math.abs(temp) > leftWidth) {
                            temp = (temp <= 0) ? -leftWidth : leftWidth;
                        }

                        cameraVelocity += temp;
                    }
                }

                if (Math.abs(cameraVelocity) > halfTrackWidth) {
                    cameraVelocity = (cameraVelocity <= 0) ? -halfTrackWidth : halfTrackWidth;
                }

                int targetOffset = carTarget;

                if (attractMode && blinkCount == 0) {
                    dialogX += speed;
                    speed = player.speed - player.lastSpeed;

                    if (speed < 0) {
                        dialogX = 0;

                        if ((conv = -cameraSpeedMax * speed /
                                cameraSpeedLimit) > cameraSpeedMax << 2) {
                            conv = cameraSpeedMax << 1;
                        }

                        carTurn = clampRange(carTurn,
                                cameraSpeedCap, conv);
                    } else if (speed > 0 && Kart.frameTick == dialogZ) {
                        if (carTurn < 100) {
                            int percent = 100 * dialogX / player.gearWeights[Kart.frameTick];

                            if (percent >= 100) {
                                if (carTurn < 100) {
                                    if ((conv = clampRange(0, 100 - carTurn, cameraSpeedRate)) == 0) {
                                        carTurn = 100;
                                    } else {
                                        carTurn += conv;
                                    }
                                }
                            } else carTurn = percent;
                        }

                    } else {
                        dialogX = 0;

                        if (carTurn != 0 && (conv = clampRange(0, 0 - carTurn, cameraSpeedStep)) != 0) {
                            carTurn += conv;
                        } else {
                            carTurn = 0;
                            dialogZ = Kart.frameTick;
                        }
                    }

                    targetOffset += carTurn;

                } else if (blinkCount != 0 && blinkCount == 0) {
                    speed = delta;
                    dialogY += speed;

                    if (player.state == 1) {
                        cameraDrift = -clampRange(
                                -cameraDrift,
                                cameraSpeedFall,
                                speed * 4);

                        dialogY = 0;
                        dialogZ = Kart.frameTick;

                    } else if (player.gear > dialogZ &&
                            dialogY < cameraSpeedMin) {
                        cameraDrift = -clampRange(
                                -cameraDrift, cameraSpeedDrop,
                                speed * 4);
                    } else {
                        if (cameraDrift != 0) {
                            cameraDrift = -clampRange(
                                    -cameraDrift, 0,
                                    speed * 2);
                        }

                        dialogY = 0;
                        dialogZ = Kart.frameTick;
                    }
                }

                conv = GameCanvas.baseAngle + cameraVelocity;

                if (player.tile != carX) {
                    for (int i = player.tile; i != carX; ) {
                        conv += angleTable[i];
                        if (--i < 0) i += trackLength;
                    }
                }

                moveCamera(
                        player.tile,
                        player.xPos,
                        player.tileOffset,
                        targetOffset,
                        conv, true);

                carSpeed = targetWindow;
                carY = targetLevel;

                if (carX != targetIndex) {
                    boolean forward = false;

                    if (targetIndex > carX || carX - targetIndex >
                            trackLength >> 1) {
                        forward = true;
                    }

                    for (temp = carX; temp != targetIndex; ) {
                        if (forward) temp = nextIndex(temp);
                        else temp = previousIndex(temp);

                        cameraVelocity += angleTable[temp];
                        cameraPosition += angleTable[temp];
                    }

                    carX = targetIndex;
                }

                if (player.surface == 2) {
                    if (carX == player.tile) {

                        if (player.surfaceKind == 2) {
                            if (carSpeed > player.xPos) {
                                carSpeed = player.xPos;
                                carY = player.tileOffset - targetOffset;

                                if (carY < 0) carY = 0;
                                cameraVelocity = 0;
                            }
                        } else if (carSpeed < player.xPos) {
                            carSpeed = player.xPos;
                            carY = player.tileOffset - targetOffset;

                            if (carY < 0) carY = 0;
                            cameraVelocity = 0;
                        }
                    } else {
                        locateOnTrack(
                                player.xPos,
                                player.tileOffset,
                                player.tile,
                                carX);
                        leftWidth = leftBound;
                        rightWidth = rightBound;

                        if (player.surfaceKind == 2) {
                            if (carSpeed > leftWidth) {
                                carSpeed = leftWidth;
                                carY = rightWidth - targetOffset;
                                locateOnTrack(
                                        player.xPos,
                                        0,
                                        player.tile,
                                        carX);
                                if (carY > rightBound) {
                                    carY = rightBound - 1;
                                }
                                cameraVelocity = 0;
                            }
                        } else if (carSpeed < leftWidth) {
                            carSpeed = leftWidth;
                            carY = rightWidth - targetOffset;
                            locateOnTrack(
                                    player.xPos,
                                    0,
                                    player.tile,
                                    carX);
                            if (carY > rightBound) {
                                carY = rightBound - 1;
                            }
                            cameraVelocity = 0;
                        }
                    }
                }
            }

            cameraOffsetX = clampRange(
                    cameraOffsetX,
                    distanceTable[carX],
                    delta * 6);
        } else {
            conv = 8 * GameCanvas.angleUnits / 360 * (Kart.centerX() - carSpeed) / baseOffset;
            advanceTrend(Kart.scaleSpeed(player.speed * 7 >> 3, delta), conv, true);
            cameraOffsetX = clampRange(cameraOffsetX, distanceTable[carX], delta * 6);
        }
    }

    private static void resetCamera() {
        carX = trackLength - 1;
        carY = 0;

        if (carX < 0) carX += trackLength;
        cameraVelocity = 0;
        cameraPosition = 0;
        angleAccum = 0;
        cameraOffset = 0;
        carSpeed = player.xPos;
        Kart.steerDir = 0;
        cameraOffsetX = distanceTable[carX];
        hudPhase = 0;
        hudStep = 0;
        hudSpeed = 1;
        resetCameraMode();
    }
}

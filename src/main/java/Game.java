public final class Game extends GameCanvas {

    static int activeFrame;
    private static int[] slotValues;
    static int tickCount;
    private static boolean paused;
    private static byte[] rawData;
    private static int[] labelIds = {221, 222, 224, 219, 223, 220};
    static int stepCount;
    private static int timerPeriod;
    private static int timerRemaining;
    private static boolean flagM;
    private static int timerBase = 2048;
    private static String messageText;
    private static boolean flagP;
    private static int[] pairIds = {14, 15};
    private static boolean hasTarget2;
    private static int[] menuIds = {15, 17, 18, 19, 20, 417};
    private static int[] extraIds = {421, 422};
    private static String statusText;
    private static int[] actionIds = {-1, 9, 34, 35, 8, 7};
    private static boolean hasPending;
    private static short[][] colorTable;
    static final int BASE_X;
    private static int[] itemCounts;
    static final int BAR_H;
    static final int MAX_ITEMS;
    static final int KEY_HELP;
    static final int KEY_MENU;
    private static int cameraX;
    private static int cameraY;
    private static int cameraZoom;
    static int SCREEN_W;
    static int halfZoom;
    static int SCREEN_H;
    private static int speedBase;
    private static int speedLimit;
    private static int[] cellIndices;
    private static int speedCounter;
    private static int accelTable2Base;
    private static int accelTable2Limit;
    private static int[] pitchLevels;
    private static int pitchCounter;
    static int cameraHeight;
    private static int gearLimit;
    private static int[] rankTable3;
    private static int brakeBase;
    private static int brakeTableBase;
    private static int brakeLimit;
    private static int[] brakeTable;
    private static int lineCounter;
    private static int boostTableBase;
    private static int boostLimit;
    private static int[] boostTable;
    private static int delayCounter;
    static final int KEY_N;
    static final int KEY_PAUSE;
    private static int lockCounter;
    static int accumulator;
    static int accumulatorMax;
    static int penaltyCount;
    private static int[] cellCounts;
    static int carAngle;
    private static int hazardBase;
    static int hazardLimit;
    static int originX;
    private static int maxRow;
    private static int bonusTimer;
    private static int bonusCount;
    private static int bonusLimit;
    static boolean isActive;
    private static int smoothedColor;
    private static byte[] dataA;
    private static byte[] trackTypes;
    private static byte[] laneIndex;
    private static byte[] dataF;
    static int currentIndex;
    private static StringBuffer textBuffer;
    private static int dialogX;
    private static int dialogY;
    private static int dialogZ;
    private static int careerLevel;
    private static int careerTime;
    private static int modeId;
    private static int dirtyFlags;
    private static boolean isTransition;
    private static short[][][] extraData;
    private static int[] columnSteps;
    private static int historyHead;
    private static int historyTimer;
    private static int hoverRow;
    private static int hoverCol;
    private static int historyPrev;
    private static short[] fadeSteps;
    private static int currentRow;
    private static int fadeLimit;
    private static short[] cachedRows;
    private static boolean hasTarget;
    private static Animator activeState;
    private static Sprite[] fontSprites;
    static Sprite[] sprites;
    static int cameraVelocity;
    static int cameraOffset;
    private static int nextTurn;
    static int carX;
    static int carY;
    static int carSpeed;
    private static int prevSector;
    private static int eventTimer;
    private static int eventCount;
    static int finishLimit;
    static int baseOffset;
    static int trackLength;
    static int[] angleTable;
    static int[][][] stageData;
    private static int[][][] edgeData2;
    private static int[][] edgeCounts;
    private static int angleAccum;
    private static int sectorStartY;
    private static int offsetY;
    private static int sectorEndY;
    private static int currentTarget;
    private static int rangeStart;
    private static int rangeEnd;
    static Kart player;
    static Kart[] cars;
    private static int[] actorExtras;
    private static int difficulty;
    static boolean isLoaded;
    private static boolean flagS;
    static int frameCount;
    private static int[] entityOrder;
    static boolean attractMode;
    private static boolean hasBonus;
    private static int[] entityStates;
    private static int frameIndex;
    private static boolean isRendering;
    private static int renderStep;
    private static int fallbackIndex;
    private static boolean isClosing;
    static int[] rowOffsets;
    private static short[][] pathTable;
    private static int nextIndex;
    private static int pathDx;
    private static int offsetX;
    private static int pathDy;
    private static int offsetY2;

    private static void initLevel() {
        finishLimit = stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][5];
        entityOrder = new int[cars.length];
        entityStates = new int[cars.length * finishLimit];
        frameIndex = 0;
        renderStep = 0;
        isRendering = true;
        fallbackIndex = getBestTime(dataA[currentIndex], 0);
        flagS = true;
        isClosing = false;
        attractMode = false;
        hasBonus = false;
        switch (dataF[currentIndex]) {
        case 1:
            SCREEN_W = ((cameraZoom = (1000 * stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][1] << 12) / 1000) >> 1);
            halfZoom = cameraZoom >> 1;
            SCREEN_H = cameraZoom;
            break;
        case 2:
            speedCounter = 0;
            speedBase = stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][6];
            speedLimit = speedBase + stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][7];
            cellIndices = new int[3];
            for (int k = 0; k < cellIndices.length; ++k)
                cellIndices[k] = (stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][k + 1] << 12) / 1000;
            break;
        case 3:
            pitchCounter = 0;
            accelTable2Base = stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][6];
            accelTable2Limit = accelTable2Base + stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][7];
            pitchLevels = new int[3];
            for (int k = 0; k < pitchLevels.length; ++k)
                pitchLevels[k] = (stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][k + 1] << 12) / 1000;
            break;
        case 4:
            brakeBase = 0;
            cameraHeight = stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][6];
            gearLimit = stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][7];
            if (cameraHeight == -1)
                cameraHeight = trackLength - 1;
            if (gearLimit == -1)
                gearLimit = trackLength;
            gearLimit += cameraHeight + 1;
            rankTable3 = new int[3];
            for (int k = 0; k < rankTable3.length; ++k)
                rankTable3[k] = (stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][k + 1] << 12) / 1000;
            break;
        case 5:
            lineCounter = 0;
            brakeTableBase = stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][6];
            brakeLimit = brakeTableBase + stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][7];
            brakeTable = new int[3];
            for (int k = 0; k < brakeTable.length; ++k)
                brakeTable[k] = stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][k + 1];
            break;
        case 6:
            delayCounter = 0;
            boostTableBase = stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][6];
            boostLimit = boostTableBase + stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][7];
            boostTable = new int[3];
            for (int k = 0; k < boostTable.length; ++k)
                boostTable[k] = (stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][k + 1] << 12) / 1000;
            break;
        case 7:
            lockCounter = 0;
            accumulator = 0;
            accumulatorMax = 0;
            penaltyCount = 0;
            cellCounts = new int[3];
            for (int k = 0; k < cellCounts.length; ++k)
                cellCounts[k] = (stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][k + 1] << 12) / 1000;
            carAngle = 0;
            break;
        case 8:
            hazardBase = stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][6];
            hazardLimit = hazardBase + stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][7];
            break;
        case 9:
            originX = stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][6];
            maxRow = stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][7];
            if (maxRow == -1) {
                originX = 0;
                maxRow = trackLength;
            } else if (originX == -1)
                originX = 0;
            bonusTimer = 0;
            bonusCount = 0;
            bonusLimit = 0;
            break;
        default:
            break;
        }
        // Remember the starting slot order, or restore it on later runs
        if (actorExtras == null) {
            actorExtras = new int[cars.length];
            for (int k = 0; k < cars.length; ++k)
                actorExtras[k] = cars[k].slot;
        } else
            for (int k = 0; k < cars.length; ++k)
                if (cars[k].slot != actorExtras[k])
                    for (int other = k + 1; other < cars.length; ++other)
                        if (cars[other].slot == actorExtras[k]) {
                            Kart swap = cars[k];
                            cars[k] = cars[other];
                            cars[other] = swap;
                            break;
                        }
        Kart.placeAll();
        player.active = true;
        player.gear = 1;
        currentTarget = ScaleConstants.minOffset;
        rangeStart = 0;
        rangeEnd = 0;
        Kart.spinTimer = 0;
        Kart.slideBudget = 0;
        initTimes();
        nextTurn = 0;
        eventTimer = 0;
        eventCount = 0;
        hasPending = false;
        difficulty = 0;
        cameraVelocity = 0x0;
        cameraOffset = 0;
        carSpeed = player.xPos;
        carY = 0;
        carX = 0;
        prevSector = 0;
        sectorStartY = 0;
        offsetY = 0;
        sectorEndY = 0;
        angleAccum = 0;
        initReplay();
        Kart.clearItem();
        Kart.resetEffects();
        initEdges();
        frameCount = 0;
        Kart.flashTimer = 0;
        if (edgeData2[trackTypes[currentIndex]][laneIndex[currentIndex]] != null)
            for (int k = 0; k < edgeCounts[trackTypes[currentIndex]][laneIndex[currentIndex]]; ++k)
                edgeData2[trackTypes[currentIndex]][laneIndex[currentIndex]][k * 6 + 5] = 0;
        isLoaded = false;
        if (colorTable == null)
            colorTable = new short[12][5];
        int i_42_ = baseOffset >> 2;
        int i_43_ = i_42_;
        if (i_42_ > 250)
            i_43_ = 250;
        int i_44_ = trackLength - 1;
        for (int k = 0; k < 12; ++k) {
            colorTable[k][0] = (short) i_44_;
            colorTable[k][3] = (short) 250;
            colorTable[k][4] = (short) 100;
            colorTable[k][4] = (short) 15;
            if ((k & 0x1) == 0) {
                colorTable[k][1] = (short) (-i_43_ - (colorTable[k][3] >> 1));
                colorTable[k][2] = 0;
            } else {
                colorTable[k][1] = (short) (i_43_ - (colorTable[k][3] >> 1));
                colorTable[k][2] = (short) (1024 - colorTable[k][4] >> 1);
            }
            if ((k & 0x1) == 1)
                i_44_--;
        }
        if (isActive) {
            nextIndex = 0;
            pathDx = segmentDx
                    (nextIndex, (nextIndex + 1) % trackLength);
            offsetX = 0;
            pathDy = segmentDy
                    (nextIndex, (nextIndex + 1) % trackLength);
            offsetY2 = 0;
            int i_45_ = stageData[trackTypes[currentIndex]][laneIndex[currentIndex]][15];
            int i_46_ = 0;
            int i_47_ = (pathTable[i_45_].length / 3);
            int i_48_ = (baseOffset << 1) / 256;
            int row = 0;
            rowOffsets = new int[trackLength * 3];
            // Fill each row's lane offset from the path table, interpolating between lane changes
            while (i_46_ < i_47_) {
                int i_7_ = -baseOffset + (i_48_ >> 1) + i_48_ * pathTable[i_45_][i_46_ * 3 + 1];
                int i_8_ = i_46_ + 1;
                for (; i_8_ < i_47_ && pathTable[i_45_][i_46_ * 3 + 1] == pathTable[i_45_][i_8_ * 3 + 1]; i_46_ = i_8_++) {
                    for (; row <= pathTable[i_45_][i_8_ * 3]; row++) {
                        rowOffsets[row * 3] = i_7_;
                        rowOffsets[row * 3 + 1] = 0x7fffffff;
                        rowOffsets[row * 3 + 2] = 0x7fffffff;
                    }
                }
                if (i_8_ < i_47_) {
                    int i_12_ = scaleStep(((-baseOffset + (i_48_ >> 1) + i_48_ * pathTable[i_45_][i_8_ * 3 + 1] - i_7_) << 12)
                            / (pathTable[i_45_][i_8_ * 3] - pathTable[i_45_][i_46_ * 3]));
                    int i_9_ = i_7_ + i_12_;
                    while (row <= pathTable[i_45_][i_8_ * 3]) {
                        rowOffsets[row * 3] = i_9_;
                        rowOffsets[row * 3 + 1] = 0x7fffffff;
                        rowOffsets[row * 3 + 2] = 0x7fffffff;
                        row++;
                        i_9_ += i_12_;
                    }
                    i_46_ = i_8_;
                    continue;
                }
                int i_14_;
                int i_10_;
                if (pathTable[i_45_][i_46_ * 3 + 1] != pathTable[i_45_][1]) {
                    i_14_ = scaleStep(((-baseOffset + (i_48_ >> 1) + i_48_ * pathTable[i_45_][1] - i_7_) << 12)
                            / (pathTable[i_45_][0] - pathTable[i_45_][i_46_ * 3]));
                    i_10_ = i_7_ + i_14_;
                } else {
                    i_10_ = i_7_;
                    i_14_ = 0;
                }
                while (row < trackLength) {
                    rowOffsets[row * 3] = i_10_;
                    rowOffsets[row * 3 + 1] = 0x7fffffff;
                    rowOffsets[row * 3 + 2] = 0x7fffffff;
                    row++;
                    i_10_ += i_14_;
                }
                i_46_ = i_8_;
            }
            // Copy each angled segment's values onto its rows and the rows leading into it
            for (int k = 0; k < trackLength; k++) {
                if (angleTable[k] != 0) {
                    int segment = segmentOf(k);
                    int i_14_ = (cachedRows[segment * 6 + 3] << 12) * 10 / 36;
                    int i_15_ = (cachedRows[segment * 6 + 4] << 12) * 10 / 36;
                    int back = segmentLength(segment);
                    while (back > 0) {
                        int index = (k - back--);
                        if (index < 0)
                            index += trackLength;
                        rowOffsets[index * 3 + 1] = i_14_;
                        rowOffsets[index * 3 + 2] = i_15_;
                    }
                    do {
                        if (angleTable[k] == 0)
                            break;
                        rowOffsets[k * 3 + 1] = i_14_;
                        rowOffsets[k * 3 + 2] = i_15_;
                        k++;
                    } while (k < trackLength);
                }
            }
            smoothedColor = itemCounts[0];
        }
        cameraX = 0;
        cameraY = -1;
        applyLayout(false);
        prepareView();
        int a5_modeId = 0;
        int a5_dirtyFlags = 0;
        switch (dataF[currentIndex]) {
            case 0:
                a5_modeId = 0;
                a5_dirtyFlags = 65599;
                break;
            case 1:
                a5_modeId = 1;
                a5_dirtyFlags = 66111;
                break;
            case 2:
                a5_modeId = 2;
                a5_dirtyFlags = 65886;
                break;
            case 3:
                a5_modeId = 3;
                a5_dirtyFlags = 66654;
                break;
            case 4:
                a5_modeId = 4;
                a5_dirtyFlags = 67710;
                break;
            case 5:
                a5_modeId = 5;
                a5_dirtyFlags = 69790;
                break;
            case 6:
                a5_modeId = 6;
                a5_dirtyFlags = 73822;
                break;
            case 7:
                a5_modeId = 7;
                a5_dirtyFlags = 16448;
                break;
            case 8:
                a5_modeId = 8;
                a5_dirtyFlags = 98335;
                break;
            case 9:
                a5_modeId = 9;
                a5_dirtyFlags = 65598;
                break;
            default:
                break;
        }
        modeId = a5_modeId;
        dirtyFlags = a5_dirtyFlags;
        selectMode(0);
        switch (modeId) {
            case 0:
            case 1:
            case 4:
            case 9:
                resetModeState();
                setState(0, true);
                currentRow = 0;
                fadeLimit = 1;
                hasTarget = false;
                activeState = new Animator();
                showList(defaultEntry(), 1);
                break;
            case 2:
            case 3:
            case 5:
            case 6:
            case 8:
                resetModeState();
                setState(0, true);
                break;
            default:
                break;
        }
        isTransition = false;
        setupHud();
        dialogX = 0;
        dialogY = 0;
        dialogZ = 0x1;
        if (extraData != null && extraData[trackTypes[currentIndex]][laneIndex[currentIndex]] != null && extraData[trackTypes[currentIndex]][laneIndex[currentIndex]].length > 0) {
            if (columnSteps == null || columnSteps.length != (3 * extraData[trackTypes[currentIndex]][laneIndex[currentIndex]].length)) {
                columnSteps = null;
                columnSteps = new int[3 * extraData[trackTypes[currentIndex]][laneIndex[currentIndex]].length];
            }
            for (int k = 0; k < columnSteps.length; ++k)
                columnSteps[k] = 0;
        }
        historyHead = -1;
        hoverRow = -1;
        historyPrev = -1;
        historyTimer = 0;
        hoverCol = 0;
    }

    private static void resetTimer() {
        timerRemaining = timerBase << 1;
        flagM = true;
        timerPeriod = timerBase;
    }

    private static boolean hasTimeLeft() {
        if (flagM ^ true)
            return (timerRemaining > 0) ? ((timerRemaining / timerPeriod % 2 == 0) ? true : false) : false;
        return (timerRemaining > timerPeriod) ? true : false;
    }

    private static boolean consumeTicks(int delta) {
        if ((timerRemaining -= delta) < 0)
            if (flagM ^ true) {
                timerRemaining = 0;
                return true;
            } else
                timerRemaining += (timerPeriod << 1);
        return false;
    }

    private static void showMessage(int key) {
        messageText = GameCanvas.getString(key);
        fontSprites[0].setText(messageText, null);
    }

    private static void clearScreen() {
        fontSprites[0].selectStyle(1);
        sprites[5].draw(GameCanvas.graphics, 1, 0, 0, 0, 0, 0);
        fontSprites[0].drawText(GameCanvas.graphics, messageText, 320 / 64, 10, 0, true);
    }

    private static void drawBackdrop() {
        sprites[5].draw(GameCanvas.graphics, 0, 0, 0, 0, 0, 0);
    }

    private static void drawFrame(int val) {
        drawFrameDetail(val,false);
    }

    private static void drawFrameDetail(int val, boolean detailed) {
        if(sprites[5]!=null)
            sprites[5].draw(GameCanvas.graphics, val, 0, 0, 0, 0, 0);
        if (detailed) {
            drawSummaryBox(careerTime);
            sprites[2].draw(GameCanvas.graphics, 75, 180, 288, 0, 0, 0);
            fontSprites[2].selectStyle(0);
            fontSprites[2].drawText(GameCanvas.graphics, textBuffer.toString(), 196, 288, 0x14, true);
            fontSprites[2].drawText(GameCanvas.graphics, GameCanvas.getString(getCost(careerLevel)), 15, 288, 0x14, true);
        }
    }
}

import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas {
    private static int previousState;
    static int menuState;
    private static int nextState;
    private static int elapsedMs;
    private static int[] stateStack;
    static int selectedIndex;
    private static int pendingState;
    private static boolean suspended;
    private static String[] labels;
    private static boolean initialized;
    private static short[] counterSlots;
    private static int cursor2;
    private static short[] savedCursors;
    private static int lastState;
    private static int gearIndex;
    private static byte[] actionData;
    private static byte[] tableData;
    private static boolean soundOn;
    private static int[] iconFrames = {221, 222, 224, 219, 223, 220};
    static int activeFrame;
    private static boolean autoSave;
    private static String statusText;
    private static String mapName;
    private static boolean resourcesLoaded;
    private static boolean isEnabled;
    private static boolean blinkOn;
    private static int[] menuIds = {51, 49, 62, 58, 59, 94, 69};
    private static int[] menuTargets = {17, 19, 50, 30, 31, 32, 7};
    private static int[] cursorSteps = {7, 6};
    private static int[] speedLevels = {14, 15};
    private static boolean inCareer;
    private static int[] bonusIds;
    private static int posA;
    private static int posB;
    private static String infoLabelA;
    private static String infoLabelB;
    private static String infoLabelC;
    private static String infoLabelD;
    private static String infoLabelE;
    private static String infoLabelF;
    private static String infoLine7;
    private static int entryLimit;
    private static int cooldown;
    private static int direction;
    private static int[] carNameIds = {339, 340, 341, 343, 342, 344};
    private static int[] stateIds = {20, 21, 24, 23, 25, 28};
    private static int[] neighborTable = {-1, 1, -1, 3, 0, 2, -1, 4, 1, -1, -1, 5, -1, 4, 0, -1, 3, 5, 1, -1, 4, -1, 2, -1};
    private static boolean firstEntry;
    private static int leftIndex;
    private static int curIndex;
    private static int leftSlot;
    private static int curValue;
    private static boolean allOwned;
    private static int[] percentSteps = {100, 80, 60};
    private static int groupIndex;
    private static int itemScroll;
    private static boolean isGarage;
    private static int[] textIds = {15, 17, 18, 19, 20, 417};
    private static boolean hasSound2;
    private static int menuIndex;
    private static int[] hintIds = {421, 422};
    private static int[] pageIds = {1, 6, 2, 3, 7, 9};
    private static int[] subMenuTargets = {-1, 9, 34, 35, 8, 7};
    private static int lastKeyAction;
    private static int countdown = 0;
    private static int[] tipIds = {87, 90, 91};
    private static boolean demoMode;
    private static int[][] keyNames;
    private static int recordCount;
    private static short[][] entryData;
    private static short[] costs;
    private static byte[] checksumBytes;
    private static short[] badges;
    private static short[][] bestTimes2;
    static final int DEFAULT_LIMIT;
    static final int FRAME_SIZE;
    static final int KEY_N;
    static final int KEY_FIRE;
    static final int KEY_HOME;
    private static int[] stageCounts;
    static final int KEY_PAUSE;
    static final int KEY_HELP;
    static final int KEY_SOFT;
    static final int KEY_MENU;
    static final int KEY_ONE;
    static final int FLAG_C;
    static final int FLAG_A;
    static final int FLAG_B;
    private static int bitmapBufferIndex;
    private static int[] keyTimes;
    static int totalScore;
    static int bestScore;
    private static int[] speedTable;
    private static int[] accelTable;
    static int lapIndex;
    private static int[] gripTable;
    static final int BAR_W;
    static final int BAR_H;
    private static boolean vibrationOn;
    static boolean isActive;
    private static int raceTime;
    private static int raceScore;
    private static int raceRank;
    private static byte[] dataA;
    private static byte[] trackTypes;
    private static String[] dataStrings;
    private static byte[] bonusFlags;
    private static byte[] dataD;
    private static byte[] laneIndex;
    private static String[] hintTexts;
    private static String[] descStrings;
    private static byte[] dataF;
    static int currentIndex;
    private static int stageIndex;
    private static int battleIndex;
    private static int menuMode;
    private static int[] upgradeTextIds;
    private static StringBuffer textBuffer;
    private static String minutesLabel;
    private static String secondsLabel;
    private static String textC;
    private static String millionsSep;
    private static String separator;
    private static int[] upgradeCounts;
    private static int careerLevel;
    private static int careerTime;
    private static int fundsDelta;
    private static int[] recordCars;
    private static byte[][] upgradeFlags;
    private static boolean effectsOn;
    private static int[][] gridStates;
    private static boolean finished;
    private static String bgmName;
    private static Image[] images;
    private static Sprite[] sprites2;
    static Sprite[] sprites;
    static Sprite[] actorSlots;
    private static boolean needsRedraw;
    private static int[] levelValues;
    private static int[][] gridCount;
    private static int[][] valueTable2;
    private static int[][] keyYs;
    private static int[][] keyAlphas;
    static int[][][] stageData;
    static Kart kart;
    private static int activeValue;
    private static boolean sessionActive;
    private static int timeStep;
    private static boolean[] doneFlags;
    private static int[] itemMasks;
    private static byte[] pendingBuffer;
    private static boolean[] flagTable2;
    static int[] bitmapBuffer;
    private static int viewX;
    private static int viewY;
    private static int scrollX;
    private static int scrollY;
    private static int viewWidth;
    private static int viewHeight;
    private static int viewBottom;
    private static int offsetX;
    private static int offsetY;
    static boolean attractMode;
    private static boolean hasBonus;

    // Runs one phase of the current menu state: 0 enter, 1 update, 2 paint, 3 leave.
    private static void onStateEvent(int phase) {
        try {
            switch (menuState) {
                case -1:
                    if (phase == 1) {
                        GameCanvas.appState = -1;
                    }
                    return;
                case 1:
                    if (phase == 0) {
                        raceTime = 0;
                        raceScore = 0;
                        raceRank = 0;
                        setBit(0, false);
                        setBit(0, true);
                        resetRow(0);
                        careerLevel = 0;
                        careerTime = 0;
                        fundsDelta = 0;
                        vibrationOn = true;
                        effectsOn = true;
                        Kart.easyAssist = false;
                        Kart.hardMode = false;
                        firstEntry = true;
                        hasSound2 = false;
                        loadSettings();
                        textBuffer = new StringBuffer();
                        doneFlags = new boolean[70];
                        itemMasks = new int[70];
                        flagTable2 = new boolean[720];
                        pendingBuffer = new byte[16];
                        GameCanvas.loadLevelRange("/1", 0, 1);
                        GameCanvas.encoding = "UTF-8";
                        images = new Image[8];
                        sprites2 = new Sprite[8];
                        sprites = new Sprite[70];
                        actorSlots = new Sprite[180];
                        soundOn = false;
                        soundOn = false;
                        finished = false;
                        needsRedraw = false;
                        gridStates = new int[3][2];
                        viewX = 0;
                        viewY = 0;
                        scrollX = 0;
                        scrollY = 0;
                        viewWidth = GameCanvas.SCREEN_W;
                        viewHeight = GameCanvas.SCREEN_H;
                        offsetX = 0;
                        offsetY = 0;
                        viewBottom = 0 + viewHeight;
                        keyNames = new int[5][2];
                        recordCount = 0;
                        Device.setEnabled(false);
                        Device.reset();
                        savedCursors = new short[53];
                    }
                    if (phase == 1) {
                        bgmName = "/RU";
                        push(2);
                    }
                    return;
                case 2:
                    if (phase == 0) {
                        GameCanvas.loadResource("/11");
                        sprites[0] = buildSprite(0, 1, 255, true, true);
                        GameCanvas.flush();
                        needsRedraw = true;
                        resourcesLoaded = false;
                        setClip(-1, -1);
                    }
                    if (phase == 1) {
                        if (elapsedMs > 5000 && resourcesLoaded) {
                            push(52);
                        }
                        if (!needsRedraw && !resourcesLoaded) {
                            if (sprites[4] == null || sprites[9] == null) {
                                GameCanvas.loadResource("/11");
                                sprites[4] = buildSprite(4, 1, 255, false, false);
                                sprites[9] = buildSprite(9, 1, 255, true, true);
                                GameCanvas.flush();
                            }
                            bitmapBuffer = Sprite.pixels;
                            GameCanvas.loadLevel(bgmName, 0);
                            labels = new String[6];
                            labels[0] = GameCanvas.getString(1);
                            labels[1] = GameCanvas.getString(0);
                            labels[2] = GameCanvas.getString(2);
                            labels[3] = GameCanvas.getString(5);
                            labels[4] = GameCanvas.getString(6);
                            labels[5] = GameCanvas.getString(7);
                            minutesLabel = GameCanvas.getString(12);
                            secondsLabel = GameCanvas.getString(13);
                            textC = GameCanvas.getString(14);
                            millionsSep = GameCanvas.getString(15);
                            separator = GameCanvas.getString(16);
                            mapName = GameCanvas.getString(17);
                            if (sprites2[1] == null) {
                                GameCanvas.loadResource("/5");
                                sprites2[1] = buildSprite(1, 31, 255, true, true);
                                sprites2[0] = buildSprite(0, 3, 255, false, false);
                                short[] fwidths1 = (short[]) GameCanvas.getArray(5);
                                sprites2[1].setWidths(fwidths1);
                                short[] fwidths2 = (short[]) GameCanvas.getArray(4);
                                sprites2[0].setWidths(fwidths2);
                                GameCanvas.flush();
                            }
                            resourcesLoaded = true;
                        }
                    }
                    if (phase == 2 && (needsRedraw || GameCanvas.keyHeld)) {
                        GameCanvas.graphics.setColor(16777215);
                        GameCanvas.fillRect(0, 0, GameCanvas.SCREEN_W, GameCanvas.SCREEN_H);
                        int x1 = GameCanvas.SCREEN_W / 2 - sprites[0].getFrameWidth(0) / 2;
                        int y2 = GameCanvas.SCREEN_H / 2 - sprites[0].getFrameHeight(0) / 2;
                        sprites[0].paintFrame(GameCanvas.graphics, 0, x1, y2, 0, 0, 0);
                        needsRedraw = false;
                    }
                    if (phase == 3) {
                        releaseSlot(0);
                    }
                    return;
                case 3:
                    if (phase == 0) {
                        GameCanvas.loadLevel(bgmName, 2);
                        setCursorPosition(12, -1);
                        setTrack(2, cursorSteps);
                        setClip(1, -1);
                        isEnabled = false;
                        needsRedraw = true;
                    }
                    if (phase == 1) {
                        int k1 = GameCanvas.getKeyAction();
                        if (GameCanvas.keyHeld) {
                            isEnabled = false;
                        }
                        if (k1 == 3 || k1 == 4) {
                            isEnabled = !isEnabled;
                            needsRedraw = true;
                        }
                        if (k1 == 18 || k1 == 5 || k1 == 11) {
                            soundOn = isEnabled;
                            soundOn = isEnabled;
                            setOrigin(4, 5);
                            push(4);
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.keyHeld)) {
                        GameCanvas.graphics.setColor(11383996);
                        GameCanvas.fillRect(0, 0, GameCanvas.SCREEN_W, GameCanvas.SCREEN_H);
                        drawHeaderPanel(isEnabled ? 1 : 0, GameCanvas.SCREEN_W >> 1, GameCanvas.SCREEN_H >> 1);
                        needsRedraw = false;
                    }
                    return;
                case 4:
                    updateState(phase);
                    return;
                case 5:
                    if (phase == 0) {
                        resetTimer();
                        countdown = 6;
                        needsRedraw = true;
                    }
                    if (phase == 3) {
                        countdown = 0;
                    }
                    if (phase == 1) {
                        int keyA5 = GameCanvas.getKeyAction();
                        drawCursorOrFrame((GameCanvas.frameDelta << 12) / 1000);
                        if (countdown == 0) {
                            sendEvent(0, 5, false);
                            countdown = -1;
                        } else if (countdown > 0) {
                            countdown--;
                        }
                        if (blinkOn != hasTimeLeft()) {
                            blinkOn = !blinkOn;
                            needsRedraw = true;
                        }
                        if (keyA5 == 5 || keyA5 == 11) {
                            push(6);
                        }
                    }
                    if (phase == 2 && needsRedraw) {
                        sprites[1].paintFrame(GameCanvas.graphics, 0, 0, 0, 0, 0, 0);
                        if (blinkOn) {
                            sprites2[0].setFrame(1);
                            sprites2[0].paintText(GameCanvas.graphics, GameCanvas.getString(43), GameCanvas.SCREEN_W >> 1, 290, 33, true);
                        }
                        needsRedraw = false;
                    }
                    return;
                case 6:
                    restartMusic: {
                        if (phase == 0) {
                            setSubState(7);
                            setCounterIndex(0);
                            showMessage(47);
                            setClip(1, -1);
                            needsRedraw = true;
                            GameCanvas.setKeyMapping(false, 50, 8);
                            GameCanvas.setKeyMapping(false, 52, 10);
                            GameCanvas.setKeyMapping(false, 54, 12);
                            GameCanvas.setKeyMapping(false, 56, 14);
                            GameCanvas.setKeyMapping(false, 53, 11);
                            if (previousState == 4) {
                                GameCanvas.pause(0);
                            } else if ((soundOn ? SoundPlayer.lastPlayed : -1) == 5) {
                                // the menu music is already playing
                                break restartMusic;
                            }
                            try {
                                SoundPlayer.stop();
                            } catch (Exception e) {}
                            sendEvent(0, 5, false);
                        }
                    }
                    if (phase == 3) {
                        savedCursors[6] = (short) cursor2;
                        lastState = 6;
                    }
                    if (phase == 1) {
                        if (isTimedOut()) {
                            needsRedraw = true;
                            break;
                        }
                        int timeLimit = -1;
                        if (!Dialog.isOpen()) {
                            timeLimit = -5;
                        }
                        if (tryTurn(1, timeLimit, 3, 3, false, false, false) && menuTargets[cursor2] != -1) {
                            push(menuTargets[cursor2]);
                        }
                    }
                    if (phase == 2) {
                        drawMenu();
                    }
                    return;
                case 7:
                    if (phase == 0) {
                        setChoiceCount(2);
                        gearIndex = 0;
                        if (finished) {
                            setCursorPosition(12, 12);
                            setTrack(2, speedLevels);
                        } else {
                            setCursorPosition(46, 46);
                            setTrack(2, cursorSteps);
                        }
                        setClip(1, 2);
                    }
                    if (phase == 1) {
                        if (GameCanvas.keyHeld) {
                            gearIndex = 0;
                        }
                        if (tryGear(7, 7, true)) {
                            if (gearIndex == 0) {
                                pop();
                            } else if (gearIndex == 1) {
                                SoundPlayer.stop();
                                push(-1);
                            }
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.keyHeld)) {
                        if (finished) {
                            switch (lastKeyAction) {
                                case 46:
                                    drawFirstPanel();
                                    break;
                                default:
                                    updateFrame();
                                    break;
                            }
                        } else {
                            drawMenu();
                        }
                        drawHeaderPanel(gearIndex, GameCanvas.SCREEN_W >> 1, GameCanvas.SCREEN_H >> 1);
                    }
                    return;
                case 8:
                    if (phase == 0) {
                        setChoiceCount(2);
                        gearIndex = 0;
                        setCursorPosition(12, 12);
                        setTrack(2, speedLevels);
                        setClip(1, 2);
                    }
                    if (phase == 1) {
                        if (GameCanvas.keyHeld) {
                            gearIndex = 0;
                        }
                        if (tryGear(7, 7, true)) {
                            if (gearIndex == 0) {
                                pop();
                            } else if (gearIndex == 1) {
                                setOrigin(4, 6);
                                pushUnique(4);
                                finished = false;
                            }
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.keyHeld)) {
                        switch (lastKeyAction) {
                            case 46:
                                drawFirstPanel();
                                break;
                            default:
                                updateFrame();
                                break;
                        }
                        drawHeaderPanel(gearIndex, GameCanvas.SCREEN_W >> 1, GameCanvas.SCREEN_H >> 1);
                    }
                    return;
                case 9:
                    if (phase == 0) {
                        setChoiceCount(2);
                        setGear(0);
                        setCursorPosition(12, 12);
                        setTrack(2, speedLevels);
                        setClip(1, 2);
                    }
                    if (phase == 1) {
                        if (GameCanvas.keyHeld) {
                            setGear(0);
                        }
                        if (tryGear(7, 7, true)) {
                            if (gearIndex == 0) {
                                pop();
                            } else if (gearIndex == 1) {
                                sessionActive = false;
                                stopSound();
                                if (menuMode != 1) {
                                    pushUnique(45);
                                } else {
                                    pushUnique(46);
                                }
                            }
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.keyHeld)) {
                        switch (lastKeyAction) {
                            case 46:
                                drawFirstPanel();
                                break;
                            default:
                                updateFrame();
                                break;
                        }
                        drawHeaderPanel(gearIndex, GameCanvas.SCREEN_W >> 1, GameCanvas.SCREEN_H >> 1);
                    }
                    return;
                case 10:
                    if (phase == 0) {
                        setChoiceCount(2);
                        setGear(0);
                        setCursorPosition(46, 46);
                        setTrack(2, cursorSteps);
                        setClip(1, 2);
                        needsRedraw = true;
                    }
                    if (phase == 1) {
                        if (GameCanvas.keyHeld) {
                            setGear(0);
                        }
                        if (tryGear(7, 7, true)) {
                            if (gearIndex == 1) {
                                resetCareer();
                                hasSound2 = false;
                                saveSettings();
                                setMessage(588);
                                posA = 587;
                                posB = 30;
                                push(16);
                            } else {
                                pop();
                            }
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.keyHeld)) {
                        needsRedraw = false;
                        drawSettingsPage();
                        drawHeaderPanel(gearIndex, GameCanvas.SCREEN_W >> 1, GameCanvas.SCREEN_H >> 1);
                    }
                    return;
                case 11:
                    if (phase == 0) {
                        setChoiceCount(2);
                        setGear(0);
                        setCursorPosition(368, 46);
                        setTrack(2, cursorSteps);
                        setClip(1, -1);
                        needsRedraw = true;
                    }
                    if (phase == 3) {
                        saveSettings();
                        saveCareer();
                    }
                    if (phase == 1) {
                        if (GameCanvas.keyHeld) {
                            setGear(0);
                        }
                        if (tryGear(3, 3, true)) {
                            if (gearIndex == 1) {
                                activeFrame = curIndex;
                                activeValue = curValue;
                                careerLevel = activeFrame;
                            }
                            pushUnique(pendingState);
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.keyHeld)) {
                        if (inCareer) {
                            drawUnitMenu();
                        } else {
                            drawPrimary();
                        }
                        drawHeaderPanel(gearIndex, GameCanvas.SCREEN_W >> 1, GameCanvas.SCREEN_H >> 1);
                    }
                    return;
                case 12:
                    if (phase == 0) {
                        setChoiceCount(2);
                        setGear(0);
                        setCursorPosition(552, 46);
                        setTrack(2, cursorSteps);
                        setClip(1, 2);
                        needsRedraw = true;
                    }
                    if (phase == 3) {
                        saveSettings();
                        saveCareer();
                    }
                    if (phase == 1) {
                        if (GameCanvas.keyHeld) {
                            setGear(0);
                        }
                        if (tryGear(7, 7, true)) {
                            if (gearIndex == 1) {
                                int val = getCellValue(curIndex, 9);
                                clearCell(curIndex);
                                setBit(curIndex, true);
                                careerTime -= val;
                                setCellValue(curIndex, curValue);
                                push(11);
                            } else {
                                pop();
                            }
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.keyHeld)) {
                        drawPrimary();
                        drawHeaderPanel(gearIndex, GameCanvas.SCREEN_W >> 1, GameCanvas.SCREEN_H >> 1);
                    }
                    return;
                case 13:
                    if (phase == 0) {
                        setChoiceCount(2);
                        setGear(0);
                        setCursorPosition(551, 46);
                        setTrack(2, cursorSteps);
                        setClip(1, 2);
                        needsRedraw = true;
                    }
                    if (phase == 3) {
                        saveCareer();
                    }
                    if (phase == 1) {
                        if (GameCanvas.keyHeld) {
                            setGear(0);
                        }
                        if (tryGear(7, 7, true)) {
                            if (gearIndex == 1) {
                                if (isGarage) {
                                    int cost = getEntryLast(groupIndex, 0);
                                    careerTime -= cost;
                                    setCellValue(curIndex, curValue);
                                } else {
                                    int cost = getEntryLast(groupIndex, cursor2);
                                    careerTime -= cost;
                                    // low nibble: owned upgrades, high nibble: the fitted one
                                    if ((upgradeFlags[curIndex][groupIndex] & 1 << cursor2) == 0) {
                                        upgradeFlags[curIndex][groupIndex] |= 1 << cursor2;
                                    }
                                    upgradeFlags[curIndex][groupIndex] &= 0xf;
                                    upgradeFlags[curIndex][groupIndex] |= 1 << cursor2 + 4;
                                }
                            }
                            pop();
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.keyHeld)) {
                        drawSelectionPanelFrame();
                        drawHeaderPanel(gearIndex, GameCanvas.SCREEN_W >> 1, GameCanvas.SCREEN_H >> 1);
                    }
                    return;
                case 14:
                    stepCarSelect(phase);
                    return;
                case 15:
                    if (phase == 0) {
                        setChoiceCount(2);
                        setGear(0);
                        setCursorPosition(116, 12);
                        setTrack(2, speedLevels);
                        setClip(1, -1);
                        needsRedraw = true;
                    }
                    if (phase == 1) {
                        advanceTime(timeStep = (GameCanvas.frameDelta << 12) / 1000);
                        kart.lateral = 0;
                        if (GameCanvas.keyHeld) {
                            setGear(0);
                        }
                        if (tryGear(3, 3, true)) {
                            if (gearIndex == 0) {
                                selectCar();
                            } else if (gearIndex == 1) {
                                if (hasBonus) {
                                    if (actionData != null) {
                                        GameCanvas.writeRecord("Real_Driving", actionData);
                                        actionData = null;
                                    }
                                    if (tableData != null) {
                                        GameCanvas.writeRecord("Real_Driving_Career", tableData);
                                        tableData = null;
                                    }
                                    try {
                                        loadSettings();
                                        restoreCareer();
                                    } catch (Exception e) {}
                                }
                                sessionActive = false;
                                stopSound();
                                if (menuMode != 1) {
                                    pushUnique(45);
                                } else {
                                    pushUnique(46);
                                }
                            }
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.keyHeld)) {
                        drawSkillList(false);
                        drawHeaderPanel(gearIndex, GameCanvas.SCREEN_W >> 1, GameCanvas.SCREEN_H >> 1);
                    }
                    return;
                case 16:
                    if (phase == 0) {
                        setChoiceCount(1);
                        setGear(0);
                        setCursorPosition(posA, 46);
                        setTrack(4, bonusIds);
                        setClip(0, -1);
                        needsRedraw = true;
                    }
                    if (phase == 3) {
                        resetSelection();
                    }
                    if (phase == 1) {
                        if (GameCanvas.keyHeld) {
                            setGear(0);
                        }
                        if (tryGear(2, 2, false)) {
                            if (posB >= 0) {
                                pushUnique(posB);
                            } else {
                                pop();
                            }
                        }
                    }
                    if (phase == 2 && needsRedraw) {
                        drawScrollingOptions(gearIndex, GameCanvas.SCREEN_W >> 1, (GameCanvas.SCREEN_H >> 1) - 4);
                        needsRedraw = false;
                    }
                    return;
                case 17:
                    if (phase == 0) {
                        setSubState(1);
                        setCounterIndex(0);
                        counterSlots[0] = savedCursors[17];
                        showMessage(52);
                        setClip(1, 2);
                        needsRedraw = true;
                        prepareRecord();
                        dataA[currentIndex] = (byte) counterSlots[0];
                        trackTypes[currentIndex] = (byte) getRecordFirst(counterSlots[0]);
                        laneIndex[currentIndex] = 0;
                        bonusFlags[currentIndex] = 0;
                        dataD[currentIndex] = 0;
                        entryLimit = getEntryCount() - 4;
                        hasSound2 = true;
                        saveSettings();
                    }
                    if (phase == 3) {
                        setClip(-1, -1);
                        savedCursors[17] = counterSlots[0];
                    }
                    if (phase == 1) {
                        isTimedOut();
                        int count = 1;
                        switch (cursor2) {
                            case 0:
                                count = entryLimit;
                                break;
                            default:
                                break;
                        }
                        boolean unlocked = isBadged(counterSlots[0]);
                        if (tryShift(count, 7, unlocked ? 7 : 5, false)) {
                            if (unlocked) {
                                hintTexts[currentIndex] = GameCanvas.getString(227 + stepIndexOf(currentIndex));
                                descStrings[currentIndex] = GameCanvas.getString(237 + stepIndexOf(currentIndex));
                                isActive = true;
                                push(18);
                            } else {
                                setMessage(378);
                                push(16);
                            }
                        } else {
                            dataA[currentIndex] = (byte) counterSlots[0];
                            trackTypes[currentIndex] = (byte) getRecordFirst(counterSlots[0]);
                            bonusFlags[currentIndex] = (byte) getRecordSecond(counterSlots[0]);
                            dataD[currentIndex] = (byte) getRecordThird(counterSlots[0]);
                            dataF[currentIndex] = (byte) stageData[getTypeId(currentIndex)][getKind(currentIndex)][0];
                            int nameIndex = stageData[getTypeId(currentIndex)][getKind(currentIndex)][4];
                            dataStrings[currentIndex] = GameCanvas.getString(gridCount[getTypeId(currentIndex)][nameIndex]);
                            infoLabelA = GameCanvas.getString(262);
                            infoLabelB = GameCanvas.getString(valueTable2[getTypeId(currentIndex)][nameIndex]);
                            infoLabelC = GameCanvas.getString(263);
                            infoLabelD = GameCanvas.getString(keyYs[getTypeId(currentIndex)][nameIndex]);
                            infoLabelE = GameCanvas.getString(264);
                            infoLabelF = String.valueOf(keyAlphas[getTypeId(currentIndex)][nameIndex]);
                            infoLine7 = GameCanvas.getString(265);
                            GameCanvas.getString(266);
                        }
                    }
                    if (phase == 2) {
                        drawBackdrop();
                        clearScreen();
                        drawFrame(3);
                        drawInfoPanel(0);
                        if (!isBadged(getRecordCar(currentIndex))) {
                            sprites[2].paintFrame(GameCanvas.graphics, 89, 120, 120, 0, 0, 0);
                        }
                    }
                    return;
                case 18:
                    if (phase == 0) {
                        setSubState(countItemsOfType(currentIndex));
                        setCounterIndex(savedCursors[18]);
                        showMessage(53);
                        setClip(1, 2);
                        needsRedraw = true;
                        leftIndex = curIndex = getItemIndex(currentIndex, cursor2);
                        curValue = 0;
                        leftSlot = 0;
                        cooldown = 0;
                        direction = 1;
                    }
                    if (phase == 3) {
                        setClip(-1, -1);
                        savedCursors[18] = (short) cursor2;
                        menuMode = 0;
                    }
                    if (phase == 1) {
                        isTimedOut();
                        int previousCursor = cursor2;
                        int item = getItemIndex(currentIndex, cursor2);
                        int count = sprites[getSpeed(item)].itemCount;
                        if (cooldown == 0) {
                            boolean unlocked = isUnlocked(item);
                            if (tryShift(count, 7, unlocked ? 7 : 5, true)) {
                                if (unlocked) {
                                    activeFrame = curIndex;
                                    activeValue = curValue;
                                    GameCanvas.getString(71);
                                    Kart.difficulty = 2;
                                    setOrigin(2, 45);
                                    push(4);
                                } else {
                                    setMessage(379);
                                    push(16);
                                }
                            } else {
                                leftIndex = curIndex;
                                curIndex = getItemIndex(currentIndex, cursor2);
                                leftSlot = curValue;
                                curValue = counterSlots[cursor2];
                                if (previousCursor != cursor2) {
                                    cooldown = 300;
                                }
                                int keyAction;
                                if ((keyAction = GameCanvas.getKeyAction()) != 4 && keyAction != 12) {
                                    if (keyAction == 3 || keyAction == 10) {
                                        direction = -1;
                                    }
                                } else {
                                    direction = 1;
                                }
                            }
                        } else if ((cooldown -= GameCanvas.frameDelta) < 0) {
                            cooldown = 0;
                        }
                    }
                    if (phase == 2) {
                        drawBackdrop();
                        clearScreen();
                        drawFrame(3);
                        drawCarDetail(true);
                        if (!isUnlocked(getItemIndex(currentIndex, cursor2))) {
                            sprites[2].paintFrame(GameCanvas.graphics, 89, 120, 110, 0, 0, 0);
                        }
                        drawScrollList(15, 14, 208);
                        drawSummaryBox(50, 160, 176);
                    }
                    return;
                case 19:
                    updateSelectionState(phase);
                    return;
                case 20:
                    if (phase == 0) {
                        setSubState(labelCount(true));
                        setCounterIndex(pendingLabel(careerLevel, true));
                        showMessage(345);
                        setClip(1, 2);
                        needsRedraw = true;
                        leftIndex = curIndex = cursor2;
                        leftSlot = curValue = valueTable(curIndex);
                        cooldown = 0;
                        direction = 1;
                        inCareer = true;
                    }
                    if (phase == 3) {
                        savedCursors[20] = (short) careerLevel;
                        saveCareer();
                    }
                    if (phase == 1) {
                        int previousCursor = cursor2;
                        if (cooldown == 0) {
                            boolean changed = curIndex != careerLevel;
                            if (tryShift(1, changed ? 7 : 5, changed ? 7 : 5, true)) {
                                pendingState = 20;
                                push(11);
                            } else {
                                leftIndex = curIndex;
                                curIndex = findSetBit(cursor2, true);
                                leftSlot = curValue;
                                curValue = valueTable(curIndex);
                                if (curIndex == careerLevel) {
                                    setClip(-1, 2);
                                } else {
                                    setClip(1, 2);
                                }
                                if (previousCursor != cursor2) {
                                    cooldown = 300;
                                }
                                int keyAction;
                                if ((keyAction = GameCanvas.getKeyAction()) != 4 && keyAction != 12) {
                                    if (keyAction == 3 || keyAction == 10) {
                                        direction = -1;
                                    }
                                } else {
                                    direction = 1;
                                }
                            }
                        } else if ((cooldown -= GameCanvas.frameDelta) < 0) {
                            cooldown = 0;
                        }
                    }
                    if (phase == 2) {
                        drawUnitMenu();
                    }
                    return;
                case 21:
                    handleAction(phase);
                    return;
                case 22:
                    runState(phase);
                    return;
                case 23:
                    if (phase == 0) {
                        setSubState(3);
                        setCounterIndex(0);
                        showMessage(57);
                        setClip(1, 2);
                        needsRedraw = true;
                        prepareRecord();
                        dataA[currentIndex] = (byte) (getEntryCount() - 3);
                        trackTypes[currentIndex] = (byte) getRecordFirst(getEntryCount() - 3);
                        laneIndex[currentIndex] = 0;
                        bonusFlags[currentIndex] = 0;
                        dataD[currentIndex] = 0;
                    }
                    if (phase == 3) {
                        savedCursors[23] = (short) cursor2;
                        lastState = 23;
                        menuMode = 3;
                    }
                    if (phase == 1) {
                        if (tryShift(1, 7, 7, true)) {
                            hintTexts[currentIndex] = GameCanvas.getString(227 + stepIndexOf(currentIndex));
                            descStrings[currentIndex] = GameCanvas.getString(237 + stepIndexOf(currentIndex));
                            int assistMode;
                            if ((assistMode = stageData[getTypeId(currentIndex)][getKind(currentIndex)][16] & 3) == 1) {
                                Kart.easyAssist = true;
                            } else if (assistMode == 2) {
                                Kart.easyAssist = false;
                            }
                            Kart.raceState = (stageData[getTypeId(currentIndex)][getKind(currentIndex)][16] & 4) >> 2;
                            isActive = true;
                            Kart.difficulty = computeDifficulty(stageIndex, battleIndex);
                            setOrigin(2, 45);
                            push(4);
                        } else {
                            int firstEntryIndex = getEntryCount() - 3;
                            dataA[currentIndex] = (byte) (firstEntryIndex + cursor2);
                            trackTypes[currentIndex] = (byte) getRecordFirst(firstEntryIndex + cursor2);
                            laneIndex[currentIndex] = 0;
                            bonusFlags[currentIndex] = (byte) getRecordSecond(firstEntryIndex + cursor2);
                            dataD[currentIndex] = (byte) getRecordThird(firstEntryIndex + cursor2);
                            dataF[currentIndex] = (byte) stageData[getTypeId(currentIndex)][getKind(currentIndex)][0];
                            int nameIndex = stageData[getTypeId(currentIndex)][getKind(currentIndex)][4];
                            dataStrings[currentIndex] = GameCanvas.getString(gridCount[getTypeId(currentIndex)][nameIndex]);
                            infoLabelA = GameCanvas.getString(262);
                            infoLabelB = GameCanvas.getString(valueTable2[getTypeId(currentIndex)][nameIndex]);
                            infoLabelC = GameCanvas.getString(263);
                            infoLabelD = GameCanvas.getString(keyYs[getTypeId(currentIndex)][nameIndex]);
                            infoLabelE = GameCanvas.getString(264);
                            infoLabelF = String.valueOf(keyAlphas[getTypeId(currentIndex)][nameIndex]);
                            infoLine7 = GameCanvas.getString(265);
                            GameCanvas.getString(266);
                            activeValue = valueTable(activeFrame = careerLevel);
                            if (GameCanvas.getKeyAction() == 16) {
                                push(20);
                            }
                        }
                    }
                    if (phase == 2) {
                        drawBackdrop();
                        clearScreen();
                        drawFrameDetail(2, true);
                        drawInfoPanel(-5);
                        drawFooter();
                    }
                    return;
                case 24:
                    if (phase == 0) {
                        setSubState(countClearBits(true));
                        setCounterIndex(0);
                        showMessage(349);
                        if (isLoaded(true)) {
                            setClip(-1, 2);
                        } else {
                            setClip(1, 2);
                        }
                        needsRedraw = true;
                        leftIndex = curIndex = findClearBit(cursor2, true);
                        curValue = 0;
                        leftSlot = 0;
                        cooldown = 0;
                        direction = 1;
                        allOwned = isLoaded(true);
                        inCareer = false;
                    }
                    if (phase == 3) {
                        setClip(-1, -1);
                        savedCursors[24] = (short) cursor2;
                    }
                    if (phase == 1) {
                        int previousCursor = cursor2;
                        int count = sprites[getSpeed(curIndex)].itemCount;
                        if (cooldown == 0) {
                            boolean canBuy = !isLoaded(true);
                            if (tryShift(count, canBuy ? 7 : 4, canBuy ? 7 : 4, true)) {
                                int cost = getCellValue(curIndex, 9);
                                if (careerTime >= cost) {
                                    pendingState = 24;
                                    push(12);
                                } else {
                                    setMessage(374);
                                    push(16);
                                }
                            } else if (!isLoaded(true)) {
                                leftIndex = curIndex;
                                curIndex = findClearBit(cursor2, true);
                                leftSlot = curValue;
                                curValue = counterSlots[cursor2];
                                if (previousCursor != cursor2) {
                                    cooldown = 300;
                                }
                                int keyAction;
                                if ((keyAction = GameCanvas.getKeyAction()) != 4 && keyAction != 12) {
                                    if (keyAction == 3 || keyAction == 10) {
                                        direction = -1;
                                    }
                                } else {
                                    direction = 1;
                                }
                            }
                        } else if ((cooldown -= GameCanvas.frameDelta) < 0) {
                            cooldown = 0;
                        }
                    }
                    if (phase == 2) {
                        drawPrimary();
                    }
                    return;
                case 25:
                    updateListState(phase);
                    return;
                case 26:
                    runListState(phase);
                    return;
                case 27:
                    runStageState(phase);
                    return;
                case 28:
                    handleSkillAction(phase);
                    return;
                case 29:
                    if (phase == 0) {
                        leftIndex = curIndex = careerLevel;
                        leftSlot = curValue = valueTable(curIndex);
                        if (isGarage = groupIndex == 0) {
                            setSubState(itemCounts(curIndex));
                            setCounterIndex(valueTable(curIndex));
                            itemScroll = 0;
                            if (valueTable(curIndex) >= 7) {
                                itemScroll = valueTable(curIndex) - 7 + 1;
                            }
                        } else {
                            int fitted = findFirstFlag(curIndex, groupIndex);
                            setSubState(pitchLevels2(groupIndex));
                            setCounterIndex(fitted > 0 ? fitted : 0);
                        }
                        showMessage(getIndexValue(groupIndex));
                        setClip(1, 2);
                        needsRedraw = true;
                    }
                    if (phase == 3) {
                        setClip(-1, -1);
                        if (!isGarage) {
                            savedCursors[29] = (short) cursor2;
                        }
                    }
                    if (phase == 1) {
                        boolean available = true;
                        if (isGarage && leftSlot == cursor2 || !isGarage && isCellFlagSet(curIndex, groupIndex, cursor2)) {
                            available = false;
                        }
                        if (tryShift(1, available ? 7 : 5, available ? 7 : 5, true)) {
                            if (isGarage) {
                                if (getEntryLast(groupIndex, 0) <= careerTime) {
                                    push(13);
                                } else {
                                    setMessage(374);
                                    push(16);
                                }
                            } else {
                                if (getEntryLast(groupIndex, cursor2) <= careerTime) {
                                    push(13);
                                } else {
                                    setMessage(374);
                                    push(16);
                                }
                            }
                        } else {
                            if (isGarage) {
                                curValue = cursor2;
                                if (cursor2 >= itemScroll + 7) {
                                    itemScroll = cursor2 - 7 + 1;
                                } else if (cursor2 < itemScroll) {
                                    itemScroll = cursor2;
                                }
                            }
                            if (isGarage && leftSlot == cursor2 || !isGarage && isCellFlagSet(curIndex, groupIndex, cursor2)) {
                                setClip(-1, 2);
                            } else {
                                setClip(1, 2);
                            }
                        }
                    }
                    if (phase == 2) {
                        drawSelectionPanelFrame();
                    }
                    return;
                case 30:
                    if (phase == 0) {
                        setSubState(menuIndex = hasSound2 ? 6 : 5);
                        setCounterIndex(savedCursors[30]);
                        showMessage(58);
                        setClip(1, 2);
                        needsRedraw = true;
                    }
                    if (phase == 3) {
                        saveSettings();
                    }
                    if (phase == 1 && tryTurnBasic(1, -1, 7, 7, false, cursor2 == 0)) {
                        switch (cursor2) {
                            case 0:
                                setSoundOn(!isSoundOn(), 0);
                                if (!isSoundOn()) {
                                    stopSound();
                                    try {
                                        Thread.sleep(100L);
                                        break;
                                    } catch (Exception e) {
                                        break;
                                    }
                                }
                                loadSlot(0, 14, false);
                                try {
                                    Thread.sleep(100L);
                                    break;
                                } catch (Exception e) {
                                    break;
                                }
                            case 1:
                                vibrationOn = !vibrationOn;
                                break;
                            case 2:
                                effectsOn = !effectsOn;
                                break;
                            case 3:
                                Kart.autoSteer = Kart.easyAssist = !Kart.easyAssist;
                                break;
                            case 4:
                                Kart.hardMode = !Kart.hardMode;
                                break;
                            case 5:
                                push(10);
                                break;
                            default:
                                break;
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.keyHeld)) {
                        needsRedraw = false;
                        drawSettingsPage();
                    }
                    return;
                case 31:
                    if (phase == 0) {
                        setSubState(18);
                        setCounterIndex(0);
                        showMessage(59);
                        setClip(-1, 2);
                        needsRedraw = true;
                    }
                    if (phase == 1) {
                        tryShift(1, 5, 5, true);
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.keyHeld)) {
                        drawBackdrop();
                        clearScreen();
                        drawFrame(2);
                        int frameCount = sprites[11].getFrameCount(1);
                        int frame = GameCanvas.frameTick / 2 % frameCount;
                        sprites[11].paintAnim(GameCanvas.graphics, 1, frame, 238, 130, 0, 0, 0);
                        sprites[11].paintAnim(GameCanvas.graphics, 0, frame, 2, 130, 0, 0, 0);
                        sprites2[2].setFrame(1);
                        sprites2[2].paintText(GameCanvas.graphics, GameCanvas.getString(381 + cursor2), 120, 55, 17, true);
                        sprites2[2].setFrame(1);
                        short[] lines = sprites2[2].wrapText(GameCanvas.getString(399 + cursor2), 186);
                        sprites2[2].paintWrapped(GameCanvas.graphics, GameCanvas.getString(399 + cursor2), lines, 120, 130, 0, -1, 3, -1);
                        textBuffer.delete(0, textBuffer.length());
                        textBuffer.append(cursor2 + 1);
                        textBuffer.append("/");
                        textBuffer.append(18);
                        sprites2[2].setFrame(1);
                        sprites2[2].paintText(GameCanvas.graphics, textBuffer.toString(), 120, 230, 3, true);
                    }
                    return;
                case 32:
                    handleEvent(phase);
                    return;
                case 33:
                    if (phase == 0) {
                        setCursor(0);
                        setTrack(1, pageIds);
                        setSubState(6);
                        setCounterIndex(0);
                        lastKeyAction = getBackground(selectedIndex - 1);
                        setClip(1, 2);
                        needsRedraw = true;
                        stopMusic();
                        countdown = 6;
                    }
                    if (phase == 3 && nextState == 47 && !attractMode) {
                        finished = false;
                    }
                    if (phase == 1) {
                        if (getTimeLeftFlag(0)) {
                            stopMusic();
                            Thread.sleep(5L);
                        }
                        if (isTimedOut()) {
                            needsRedraw = true;
                            break;
                        }
                        if (trySelect(1, 7, 7)) {
                            if (cursor2 == 0) {
                                pop();
                            } else if (subMenuTargets[cursor2] != -1) {
                                push(subMenuTargets[cursor2]);
                            }
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.keyHeld)) {
                        switch (lastKeyAction) {
                            case 46:
                                drawFirstPanel();
                                break;
                            default:
                                updateFrame();
                                break;
                        }
                        drawOptionList(cursor2, GameCanvas.SCREEN_W >> 1, GameCanvas.SCREEN_H >> 1);
                    }
                    return;
                case 34:
                    runPhase(phase);
                    return;
                case 35:
                    if (phase == 0) {
                        setCursor(93);
                        setTrack(1, (int[]) null);
                        setSubState(7);
                        setCounterIndex(0);
                        setClip(-1, 2);
                        needsRedraw = true;
                    }
                    if (phase == 1) {
                        tryShift(1, 5, 5, true);
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.keyHeld)) {
                        switch (lastKeyAction) {
                            case 46:
                                drawFirstPanel();
                                break;
                            default:
                                updateFrame();
                                break;
                        }
                        int centerX = GameCanvas.SCREEN_W >> 1;
                        int centerY = GameCanvas.SCREEN_H >> 1;
                        drawCursorFrame(centerX, centerY);
                        drawCursorLabel(centerX, centerY);
                        drawFrame(5);
                        int[] rect = new int[4];
                        sprites[4].copyRow(bitmapBufferIndex, 0, rect, 0);
                        int frameCount = sprites[11].getFrameCount(1);
                        int frame = GameCanvas.frameTick / 2 % frameCount;
                        sprites[11].paintAnim(GameCanvas.graphics, 1, frame, 228, 150, 0, 0, 0);
                        sprites[11].paintAnim(GameCanvas.graphics, 0, frame, 12, 150, 0, 0, 0);
                        sprites2[2].setFrame(0);
                        sprites2[2].paintText(GameCanvas.graphics, GameCanvas.getString(94 + cursor2), 120, 105, 17, true);
                        sprites2[2].setFrame(0);
                        short[] lines = sprites2[2].wrapText(GameCanvas.getString(101 + cursor2), 170);
                        sprites2[2].paintWrapped(GameCanvas.graphics, GameCanvas.getString(101 + cursor2), lines, 120, 165, 0, -1, 3, -1);
                        textBuffer.delete(0, textBuffer.length());
                        textBuffer.append(cursor2 + 1);
                        textBuffer.append("/");
                        textBuffer.append(7);
                        sprites2[2].setFrame(0);
                        sprites2[2].paintText(GameCanvas.graphics, textBuffer.toString(), 120, 230, 3, true);
                    }
                    return;
                case 36:
                    stepCourse(phase);
                    return;
                case 37:
                    stepRace(phase);
                    return;
                case 38:
                    stepSettings(phase);
                    return;
                case 39:
                    stepSound(phase);
                    return;
                case 40:
                    stepTimeTrial(phase);
                    return;
                case 41:
                    if (phase == 0) {
                        showMessage(576);
                        setClip(0, -1);
                        needsRedraw = true;
                    }
                    int keyAction;
                    if (phase == 1 && ((keyAction = GameCanvas.getKeyAction()) == 18 || keyAction == 11 || keyAction == 5)) {
                        if (Dialog.isOpen()) {
                            push(43);
                        } else {
                            pushUnique(6);
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.keyHeld)) {
                        needsRedraw = false;
                        drawBackdrop();
                        clearScreen();
                        drawFrame(3);
                        sprites[2].paintFrame(GameCanvas.graphics, 97, 8, 38, 0, 0, 0);
                        sprites2[1].setFrame(0);
                        sprites2[1].paintText(GameCanvas.graphics, GameCanvas.getString(86), 120, 51, 17, true);
                        sprites2[1].setFrame(0);
                        short[] lines = sprites2[1].wrapText(GameCanvas.getString(585), 150);
                        sprites2[1].align = 0;
                        sprites2[1].paintWrapped(GameCanvas.graphics, GameCanvas.getString(585), lines, 120, 160, 0, -1, 3, -1);
                        sprites2[1].flush();
                    }
                    return;
                case 42:
                    stepOptions(phase);
                    return;
                case 43:
                    stepLap(phase);
                    return;
                case 44:
                    stepAbout(phase);
                    return;
                case 45:
                    stepCareer(phase);
                    return;
                case 46:
                    stepMenu(phase);
                    return;
                case 47:
                    stepMiniGame(phase);
                    return;
                case 48:
                    stepHelp(phase);
                    return;
                case 50:
                    drawSelectedOptions(phase);
                    break;
                case 52:
                    if (phase == 0) {
                        needsRedraw = true;
                        setClip(-1, -1);
                    }
                    if (phase == 1 && elapsedMs > 5000) {
                        push(3);
                    }
                    if (phase == 2 && (needsRedraw || GameCanvas.keyHeld)) {
                        GameCanvas.graphics.setColor(11383996);
                        GameCanvas.fillRect(0, 0, GameCanvas.SCREEN_W, GameCanvas.SCREEN_H);
                        String text = GameCanvas.getString(18);
                        sprites2[1].setFrame(2);
                        short[] lines = sprites2[1].wrapText(text, 210);
                        sprites2[1].paintWrapped(GameCanvas.graphics, text, lines, 120, 160, 0, -1, 3, -1);
                        needsRedraw = false;
                    }
                    return;
                default:
                    break;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }
}

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas {
    private static int previousState;
    static int currentState;
    private static int nextState;
    private static boolean stateChangePending;
    private static boolean sceneChanged = false;
    private static int stateFrames = 0;
    private static int elapsedMs = 0;
    private static boolean landscapeMode = false;
    private static int[] stateStack = null;
    static int stackDepth;
    static int pendingState;
    private static int loadPhasesLeft;
    private static int loadStep;
    private static int loadItemIndex;
    private static int stepLimit;
    private static int progressTarget;
    private static int loadProgressTicks;
    private static int loadFlags;
    private static int stateAfterLoad;
    private static boolean loadFinished = false;
    private static int rightSoftKeyLabel = -1;
    private static String[] labels = null;
    private static int confirmBlinkTime = 4096;
    private static int blinkPeriod = 819;
    private static int confirmBlinkTimer;
    private static boolean blinkOn;
    private static short[] rowValues = null;
    private static int menuCursor;
    private static int menuItemCount;
    private static short[] savedCursors = null;
    private static int raceReturnState;
    private static int choiceIndex;
    private static int choiceCount;
    private static int savedMode;
    private static byte[] settingsBackup = null;
    private static byte[] careerBackup = null;
    private static boolean soundOn;
    private static int[] carStatLabelIds = {0xdd, 0xde, 0xe0, 0xdb, 0xdf, 0xdc};
    static int playerCar;
    private static int timerPeriod;
    private static int timerRemaining;
    private static boolean timerRepeats;
    private static int timerBase = 2048;
    private static String titleText;
    private static String tickerText;
    private static int tickerTextWidth;
    private static int scrollStep;
    private static int tickerX;
    private static int tickerGap;
    private static int baseScroll = GameCanvas.fixedOne << 1;
    private static String loadingTip;
    private static boolean splashLoaded;
    private static boolean soundPromptYes;
    private static String loadingText;
    private static String pressKeyText;
    private static boolean pressKeyVisible;
    private static int[] mainMenuTextIds = {51, 49, 62, 58, 59, 94, 69};
    private static int[] menuTargets = {17, 19, 50, 30, 31, 32, 7};
    private static int[] noYesLabelIds = {7, 6};
    private static int[] raceNoYesLabelIds = {14, 15};
    private static boolean fromGarage;
    private static int[] messageBoxTextIds;
    private static int messageBoxTitleId;
    private static int messageBoxNextState;
    private static String locationLabel;
    private static String trackLocation;
    private static String surfaceLabel;
    private static String trackSurface;
    private static String turnsLabel;
    private static String trackTurnsText;
    private static String bestTimeLabel;
    private static int quickRaceTrackCount;
    private static int carSlideTimer;
    private static int carSlideDirection;
    private static int[] hubLabelIds = {339, 340, 341, 343, 342, 344};
    private static int[] hubTargetStates = {20, 21, 24, 23, 25, 28};
    private static int[] hubCursorMoves = {-1, 1, -1, 3, 0, 2, -1, 4, 1, -1, -1, 5, -1, 4, 0, -1, 3, 5, 1, -1, 4, -1, 2, -1};
    private static boolean firstEntry;
    private static int previousCar;
    private static int shownCar;
    private static int previousPaint;
    private static int shownPaint;
    private static boolean seriesLendsCar;
    private static int stageSlideTime = 1228;
    private static int stageListTop;
    private static int cursorRow;
    private static int stageSlideTimer;
    private static int stageSlideKind;
    private static int[] placePrizePercents = {100, 80, 60};
    private static int groupIndex;
    private static int scrollOffset;
    private static boolean isPaintGroup;
    private static int[] optionLabelIds = {15, 17, 18, 19, 20, 417};
    private static boolean hasProgress;
    static int optionRowCount;
    private static int[] deviceGaplessIds = {421, 422};
    private static int[] creditGaplessIds = {425, 426, 428, 430, 432, 434, 435, 437, 438, 439, 441, 442, 444, 445, 447, 449, 451, 453, 455, 456, 457, 458, 459, 460, 462, 464, 466, 468, 469, 470, 472, 473, 474, 475, 476, 481, 484, 485, 488, 491, 492, 495, 496, 497, 498, 501, 502, 503, 506, 509, 512, 513, 514, 517, 518, 519, 520, 521};
    private static int scrollY;
    private static int scrollRow;
    private static String appVersion;
    private static int[] pauseLabelIds = {1, 6, 2, 3, 7, 9};
    private static int[] pauseTargetStates = {-1, 9, 34, 35, 8, 7};
    private static int stateUnderPause;
    private static int soundHoldFrames = 0;
    private static int[] pauseOptionLabelIds = {87, 90, 91};
    private static int moneyRowTime = 2048;
    private static int prizeRowTime = 4096;
    private static int totalRowTime = 6144;
    private static int finishPlace;
    private static int displayedMoney;
    private static int scoreAnimProgress;
    private static boolean resultShown;
    private static int segmentLength = 4096;
    private static int cycleLength = 16384;
    private static int cycleTick;
    private static int maxDrawnRowAngle = 120 * GameCanvas.fullCircle / 360;
    private static int streakSpeed = (210 << 12) * 10 / 36;
    private static int curveOffset;
    private static short[][] findSetBit;
    private static int[][] carPhysics;
    private static int[][][] carGearTables;
    private static short[][] carsByClass;
    private static short[] classNameIds;
    private static short[] groupCounts;
    private static byte[][][] carPaints;
    private static short[] recordTable;
    private static short[][] championshipRaces;
    private static short[] classRewards;
    private static short[] championshipNameIds;
    private static byte[][] seriesClassStarts;
    private static byte[] seriesStageCounts;
    private static short[] seriesRewards;
    private static short[][] seriesClassRewards;
    private static short[][] stageBonuses;
    private static byte[][] stageDifficulties;
    private static byte[][] stageCardFrames;
    private static int[][][] stageEvents;
    private static short[] seriesNameIds;
    private static short[][] stageNameIds;
    private static short[][] tuningItems;
    private static short[] tuningGroupNameIds;
    private static int turnThreshold = 65 * GameCanvas.fullCircle / 360;
    static final int maxCameraHeading = 35 * GameCanvas.fullCircle / 360;
    private static int sidePitch = 20 * GameCanvas.fullCircle / 360;
    static final int smallAngle = 2 * GameCanvas.fullCircle / 360;
    static final int tinyAngle = 1 * GameCanvas.fullCircle / 360;
    static final int turnCapWide = (300 << 12) * 10 / 36;
    static final int turnCapNarrow = (80 << 12) * 10 / 36;
    static final int SCREEN_TOP = (GameCanvas.fullCircle << 12) / (GameCanvas.halfSpan << 1);
    static final int KEY_ONE = GameCanvas.fixedOne / 10;
    static final int KEY_TWO = (GameCanvas.fixedOne << 3) / 10;
    static final int BASE_X = (GameCanvas.fixedOne * 12) / 10;
    static final int MENU_ROW = (GameCanvas.fixedOne * 17) / 10;
    static final int MENU_COL = (GameCanvas.fixedOne * 6) / 10;
    static final int FLAG_A = GameCanvas.fixedOne / 10;
    static final int FLAG_B = (320 << 12) * 10 / 36;
    static final int FLAG_C = (200 << 12) * 10 / 36;
    static final int FRAME_SIZE = 22755;
    private static int[] guideColors = {65280, 16711680, 16711680, 16711680};
    private static int guideFadeSpeed = (50 << 12) * 10 / 36;
    private static int guideFadeRange = (150 << 12) * 10 / 36 - guideFadeSpeed;
    private static int maxSpan = (50 << 12) * 10 / 36;
    static final int KEY_FIRE = 5688;
    static final int[][] themePalettes = { {10649185, 12226669, 1, 4, 40, 90, -10, 97, 10}, {3685657, 5330215, 2, 7, 40, 80, -20, 94, -10}, {5263440, 4210752, 0, -1, 40, 100, 0, 100, 0}, {8691364, 12832206, 3, 1, 40, 100, 0, 100, 0}, {10649185, 12226669, 4, 4, 40, 90, -10, 97, 10}, {3436411, 5928572, 5, 10, 40, 100, 0, 100, 0} };

    private static void requestState(int nextState) {
        GameScreen.nextState = nextState;
        stateChangePending = true;
    }
    static final int DEFAULT_LIMIT = 19 * GameCanvas.fullCircle / 360;
    static final int KEY_MENU = 10 * GameCanvas.fullCircle / 360;
    static final int KEY_PAUSE = 5 * GameCanvas.fullCircle / 360;
    static final int KEY_HOME = 1 * GameCanvas.fullCircle / 360;
    static final int[] fullScaleTable = {100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100};
    private static int cameraSpeedCap = GameCanvas.fixedToInt(450 * -(GameCanvas.frameTime >> 2));
    private static int cameraSpeedStep = GameCanvas.fixedOne * 10 / 35;
    private static int cameraSpeedRate = GameCanvas.fixedOne / 4;
    private static int cameraSpeedLimit = GameCanvas.fixedOne >> 1;
    private static int cameraSpeedMax = GameCanvas.fixedOne >> 3;
    private static int cameraSpeedMin = 4096;
    private static int cameraSpeedDrop = 3 * GameCanvas.fullCircle / 360;
    private static int cameraSpeedFall = 6 * GameCanvas.fullCircle / 360;
    static final int KEY_N = 1638;
    static final int KEY_SOFT = 1024;
    static int viewWidth = 240;
    private static int viewHeight = 320;
    static final int KEY_HELP = 0 + viewWidth / 2;

    private static int altAngleScale = (GameCanvas.fixedOne * 5) / 3;
    private static int resultBoxKind;
    private static int cameraZ;
    private static int cameraAngle;
    private static int cameraPitch;
    private static int[] cameraOffsets;
    private static int finishDelay = 12288;
    private static Animator finishAnimator;
    private static boolean skyVisible;
    private static boolean fogEnabled;
    private static int horizonY;
    private static int horizonShift;
    private static int viewCenterY;
    static int viewLeft;
    static int viewScale;
    private static int shakeTimer;
    private static int shakeAmount;
    private static int[] shakeOffsets;
    private static int trailHead;
    private static int trailLength;
    private static int trailCount;
    private static int[] trailPoints;
    private static int smokeTimer;
    static int particleCount;
    private static int particleHead;
    private static int[] particleData;
    private static int sparkTimer;
    private static int sparkCount;
    private static int sparkHead;
    private static int[] sparkData;
    private static int skidTimer;
    private static int skidCount;
    private static int skidHead;
    private static int[] skidData;
    private static int dustTimer;
    static final int PURSUIT_LEFT_GAUGE_FULL = 4096;
    static final int PURSUIT_LEFT_ALERT_LOW = 2048;
    static final int PURSUIT_LEFT_ALERT_HIGH = 3072;
    static final int PURSUIT_RIGHT_GAUGE_FULL = 8192;
    static final int PURSUIT_RIGHT_ALERT_LOW = 4096;
    static final int PURSUIT_RIGHT_ALERT_HIGH = 6144;
    static final int PURSUIT_TOP_BAR_FULL = (8000 << 12) / 1000;
    private static int lapTimer;
    static int lapTime;
    static int bestLap;
    static int raceTime;
    private static int raceTick;
    static int finishTime;
    private static int innerZoneLength = 40;
    private static int outerZoneLength = 100;
    static int position;
    private static int positionTimer;
    private static int positionDelta;
    private static int checkpointIndex;
    private static int checkpointTimer;
    private static boolean raceStarted;
    static boolean raceFinished;
    private static int countdownValue;
    private static int resultIndex;
    private static int resultTimer;
    private static byte[] trackBytes;
    private static byte[] sceneryBytes;
    private static String[] trackNames;
    private static byte[] carBytes;
    private static byte[] upgradeBytes;
    private static byte[] unlockBytes;
    private static String[] eventTypeNames;
    private static String[] eventTypeDescs;
    private static byte[] saveBytes;
    private static byte[] optionBytes;
    private static int[] upgradeTextIds;
    static int money;
    private static int engineLevel;
    private static int tyreLevel;
    private static int brakeLevel;
    private static int turboLevel;
    private static int bodyLevel;
    private static int selectedCar;
    private static int selectedTrack;
    private static int selectedCup;
    private static int cupRace;
    private static int cupPoints;
    private static byte[][] cupRacePoints;
    private static int[][] cupRaceTimes;
    private static byte[] carUnlocks;
    private static int[] upgradeCounts;
    private static byte[] trackUnlocks;
    private static int[] keySequence = {7, 9, 13, 15, 16};
    private static int countdownStep;
    private static boolean cheatActive;
    private static boolean effectsOn;
    private static int volume;
    private static short[][] flyoverSections;
    private static int textLineCount;
    private static int textScroll;
    private static StringBuffer textBuffer;
    private static String headerText;
    private static String footerText;
    private static String leftSoftLabel;
    private static String rightSoftLabel;
    private static String centerLabel;
    private static int perfectStartMax = 2727;
    private static int perfectStartMin = 1363;
    private static int maxBoost = 4096;
    private static int weakStartBoost = 204;
    private static int gateTimer;
    private static int gateState;
    static int boostCharge;
    private static boolean boostActive;
    private static int[] cameraTurnTimes = {1638, 1638};
    private static int[] cameraTurnLimits = {25 * GameCanvas.fullCircle / 360, 25 * GameCanvas.fullCircle / 360};
    static int trackLength;
    private static int currentSegment;
    private static int trackWidth;
    private static int roadColor;
    private static int grassColor;
    private static byte[] completionBits;
    private static byte[] rewardPaidFlags;
    private static boolean hasTunnel;
    private static boolean hasBridge;
    private static boolean hasRain;
    private static boolean hasNight;
    private static boolean hasSnow;
    private static boolean hasFog;
    private static int[] bestTimes;
    private static int[] cupRaceResults;
    private static int[][][] eventResults;
    private static byte[][] carTuningBits;
    private static boolean objectsLoaded;
    private static int objectCount;
    private static int firstVisibleObject;
    private static int lastVisibleObject;
    private static int drawDistance;
    private static int fogEnd;
    private static boolean mirrorEnabled;
    private static short[][][] splitPoints;
    private static int[] splitTimes;
    private static int projectLeft;
    private static int projectRight;
    private static int projectTop;
    private static int projectBottom;
    static int clipLeft;
    static int clipRight;
    private static int clipTop;
    private static short[] routePoints;
    private static int depthCount;
    private static boolean depthSorted;
    static Animator shiftLightAnimator;
    static final int wideFrame = 12288;
    private static int wheelFrame;
    private static int wheelSpin;
    private static int wheelTurn;
    private static short[] curveWarnings;
    private static boolean showWheels;
    private static Animator curveSignAnimator;
    private static boolean showShadow;
    static int cameraTile;
    static int cameraTileOffset;
    static int carZ;
    static int carHeading;
    static int cameraXPos;
    private static int outlineMaxByte = 127 << 12;
    private static int ringDistance = 332 << 12;
    private static int ringRadius = 332 << 12;
    private static int ringAngle = 67 * GameCanvas.fullCircle / 360;
    private static int ringMaxRadius = ringRadius / 2;
    private static int[][][] trackOutlines;
    public static int opponentCount;
    public static int playerRank;
    private static int[][] gridPositions;
    private static int gridRow;
    private static int gridColumn;
    private static boolean gridReady;
    private static String textPackName;
    private static Image[] images;
    private static Sprite[] fontSprites;
    static Sprite[] sprites;
    static Sprite[] actorSlots;
    private static boolean spritesLoaded;
    static int spriteFrame;
    private static int spriteTimer;
    private static int spriteX;
    private static int spriteY;
    static int needleAngle;
    static int needleTarget;
    private static int tachoValue;
    private static int tachoTarget;
    static int gear;
    static int rpm;
    static int speedKmh;
    private static int digitHundreds;
    private static int digitTens;
    private static int digitOnes;
    private static int digitTimer;
    static int minimapX;
    private static int minimapScale;
    static int minimapY;
    static int minimapWidth;
    static int minimapHeight;
    private static int[] minimapPoints;
    private static short[] imageIds;
    private static int[] minimapDots;
    private static Image[] loadedImages;
    private static int popupX;
    private static int popupY;
    private static int popupWidth;
    private static int popupHeight;
    private static Image[][] frameImages;
    static int menuX;
    static int menuY;
    private static int menuTimer;
    private static short[] frameWidths;
    static int listTop;
    static int listCount;
    static int listSelected;
    static int[] listValues;
    private static int[] listOffsets;
    static byte[] listFlags;
    private static int[] columnX;
    private static int[] columnWidths;
    static int[] rowHeights;
    static int[] rowColors;
    private static int[][] engineCurves;
    private static int[][] gearRatios;
    private static int[][] gripCurves;
    private static int[][] dragCurves;
    private static int[][] brakeCurves;
    private static int[][] steerCurves;
    private static int[][] turboCurves;
    private static int[][] weightTable;
    private static int[][] handlingTable;
    private static int[][] upgradeCosts;
    static int[][][] trackEventData;
    private static int[][][] eventCurves;
    private static int[][] aiTargets;
    private static int[][][] eventEdges;
    private static int[][] aiLanes;
    private static int[][][] objectTables;
    private static int[][] aiStates;
    private static int[] aiSkill;
    static int[] opponentX;
    static int[] opponentY;
    static int[] opponentZ;
    static int[] opponentSpeed;
    static int[] opponentLap;
    static int[] opponentProgress;
    private static int[] opponentLane;
    private static int[] opponentTarget;
    private static int[] opponentDelay;
    private static int[] opponentBoost;
    private static short[] rowKartCounts;
    private static Kart[][] actorGrid;
    private static int vehicleCount;
    private static int[] collisionX;
    private static int[] collisionZ;
    private static int[] collisionRadius;
    private static int[] collisionTimer;
    private static int[] collisionForce;
    private static int[] collisionSide;
    private static int collisionCount;
    private static int[] hitSounds;
    private static short[][][] sceneryShapes;
    private static short[][] frameHeaders;
    private static int sceneryCount;
    private static int[] sceneryIds;
    private static int[][] sceneryBounds;
    private static byte[] sceneryFlags;
    private static int sceneryIndex;
    private static int[] billboardX;
    private static int[] billboardZ;
    private static int[] billboardType;
    static byte[] resourceData;
    static int resourceOffset;
    private static int resourceLength;
    private static byte[] packedData;
    private static short[] nodeWeights;
    static short[] segmentObjects;
    private static byte[] soundData;
    private static byte[] musicData;
    static int[] soundIds = {221, 222, 224, 219, 223, 220};
    static byte[] soundFlags;
    private static int replayTick;
    private static int replayLength;
    private static int replayIndex;
    private static int ghostTick;
    private static int ghostIndex;
    private static int ghostLength;
    private static int cameraMode;
    private static int cameraDistance;
    static int timeTrialStartTile;
    private static int cameraLag;
    private static int cameraTargetX;
    private static int cameraTargetZ;
    private static int cameraSwing;
    private static int lookBack;
    private static int introTimer;
    private static int introStep;
    private static int outroTimer;
    private static int[] replayFrames;
    private static int weatherTimer;
    private static int weatherLevel;
    private static int dropCount;
    private static int dropSpeed;
    static Kart player;
    static Kart[] cars;
    private static int[] finishOrder;
    private static int finishCount;
    static int raceState;
    private static int raceStateTimer;
    static boolean raceRunning;
    private static boolean raceAborted;
    private static int abortTimer;
    static int raceMode;
    private static boolean[] slotsToLoad;
    private static int[] cupPrizes;
    private static byte[] cupTracks;
    private static boolean[] actorLoadFlags;
    static int[] trackRecords;
    static Sprite activeLayer;
    private static int[] fontWidths;
    private static boolean useKmh = true;
    private static int softKeyTimer;
    static int softKeyState;
    private static int loadTotal;
    private static int splashTimer;
    private static int splashStep;
    private static int titleTimer;
    private static int titleStep;
    private static int creditsScroll;
    private static int creditsTimer;
    private static int helpPage;
    private static int helpPageCount;
    static boolean loadingDone;
    private static boolean splashDone;
    private static int[] helpOffsets;
    private static int[] helpLengths;
    private static int confirmChoice;
    private static boolean confirmVisible;
    private static int confirmTimer;
    private static int confirmAction;
    private static boolean saveDirty;
    private static int saveTimer;
    private static int saveSlot;
    static int saveVersion;
    private static int saveChecksum;
    static int[] saveValues;
    private static short[][] racingLines;
    private static int statRaces;
    private static int statWins;
    private static int statPodiums;
    private static int statDistance;
    private static int statCrashes;
    static boolean statsLoaded;
    private static int statsPage;
    private static Animator trackSignAnimator;
    private static boolean enabledFlag = false;
    private static boolean isWaiting = true;
    private static int[] mapping = null;

    private static String statusText;
    private static boolean allOwned;
    private static boolean demoMode;
    private static int[][] speedStreaks;
    private static int recordCount;
    private static short[][] bestTimes2X;
    private static int[] stageCounts;
    private static int[] keyTimes;
    static int totalScore;
    static int unlockedCars;
    private static int[] speedTable;
    private static int[] accelTable;
    private static int[] gripTable;
    private static boolean racingLineOn;
    static boolean hasRacingLine;
    private static int raceScore;
    private static int raceRank;
    private static byte[] raceRecords;
    private static byte[] raceTracks;
    private static byte[] bonusFlags;
    private static byte[] racePreviewFrames;
    private static byte[] raceEvents;
    private static byte[] raceKinds;
    static int currentRace;
    private static int seriesIndex;
    private static int careerStage;
    private static int gameMode;
    private static String fractionSeparator;
    private static String timeSeparator;
    private static String groupSeparator;
    private static String millionsSep;
    private static String decimalSeparator;
    private static int activeCar;
    private static int careerMoney;
    private static int moneyBefore;
    private static int[][] triangleCorners;
    private static boolean racePaused;
    private static boolean needsRedraw;
    private static int[] levelValues;
    private static int[][] trackSurfaceTexts;
    private static int[][] trackTurns;
    private static int playerPaint;
    private static boolean levelInitialized;
    private static int timeStep;
    private static int[] slotCacheMasks;
    private static byte[] soundsToLoad;
    static int[] bitmapBuffer;
    static int viewX;
    static int viewY;
    private static int scrollX;
    private static int viewBottom;
    static int racingLineShift;
    private static int hudSlideOffset;
    static boolean raceOver;
    private static boolean raceWon;
    static int DEFAULT_LIMITX;
    private static int panelFrame;
    private static int[] optionTextIds;
    private static int ownedCars;
    private static int unlockedTracks;
    private static boolean hasItem;
    static int selection;
    static int configValue;
    private static int[] cellIndices = {221, 222, 224, 219, 223, 220};
    private static int[] cellCounts;
    private static byte[] dataE;
    private static int championshipIndex;
    private static int championshipRace;
    private static int lowerCount;
    private static int equalCount;
    private static boolean advancedEnabled;
    private static int[][] trackNameTexts;
    private static int[][] trackPlaceTexts;
    private static int[][] trackRecordTimes;
    private static int[][] trackClimbs;
    private static int[][] trackDescents;
    private static int[][] trackRatings;
    private static int[][] trackLengths;
    private static int[][] trackPanelTurns;
    private static int[][] altCurveCounts;
    private static int[][] edgeCounts;
    private static int[][] eventObjectCounts;
    private static short[] levelTable;
    private static byte[] raceCars;
    private static int raceCount;
    private static int careerEvent;
    static int listOffset;
    private static int stageClass;
    private static int selectionAge;
    private static short[][] bitTable;
    static int stateCounter;
    private static boolean stateFlag;
    private static boolean updateFlag;
    static int selectedValue;
    static int scoreValue;
    private static boolean stageBonusPending;
    private static boolean classRewardPending;
    private static boolean tracksToUnlock;
    private static int[][][] curveData;
    private static boolean rewardIsCar;
    static int accumulator;
    private static int[] raceBestLaps;
    private static int[] standingTimes;
    private static boolean classDoneInEverySeries;
    private static boolean careerComplete;
    private static boolean championshipWon;
    static int gameValue;
    private static boolean active;
    private static byte[] rawData;
    private static boolean ready;
    private static int labelDuration = 4096;
    private static int labelState;
    private static int labelTimer;
    private static int labelIndex;
    private static int panelCycle = 16384;
    private static int panelTimer;
    static int sceneValue;
    static int auxValue;
    private static int sectionIndex;
    static boolean perfectStart;
    private static boolean raceActive;
    private static int[] segmentTable;
    private static boolean leaving;
    static int previousDistance;
    private static int[] lateralTable;
    private static int[] pitchTable;
    private static int[][] statTable;
    private static int startTime;
    private static int distance;
    private static int[] valueTable;
    private static byte[] stateBytes;
    private static String title;
    private static int standingsPage;
    private static short[] shortTable;
    private static byte[] standingPoints;
    private static byte[] standingPlaces;
    private static int[] columnTable;
    static int roadHalfWidth;
    static byte[] flags;
    private static int[][][] grid;
    private static int standingsTimeStep;
    private static boolean isKeyDown;
    private static short[][] roadMarks;
    static final int SCREEN_CENTER_X = ScaleConstants.HALF_SCREEN_WIDTH;
    private static int smoothedColor;
    private static int fogReferenceX;
    private static int farBackdropPointX;
    static int focalLength;
    private static int cameraEyeHeight;
    static int cameraHeading;
    static int cameraHeadingOffset;
    private static int cameraRoadPitch;
    private static int cameraPitchDip;
    private static int cameraLift;
    static int projectionCenterY;
    static byte laneCount;
    static int laneWidth;
    static int objectsPerSegment;
    static int[] angleTable;
    private static int[] segmentPitch;
    private static int[] rowSegment;
    static int[] rowWorldX;
    static int[] rowWorldZ;
    static int[] rowWorldY;
    static int[] rowDirX;
    static int[] rowDirZ;
    static int[] rowDirY;
    private static int[] rowScale;
    private static int[] rowClipHeight;
    private static int[] rowViewLeft;
    private static int[] rowViewWidth;
    private static int clipBottom;
    private static int[] rowDepthScale;
    private static int[] rowLeftEdge;
    private static int[] rowRightEdge;
    private static int[] rowScreenX;
    private static int[] rowScreenY;
    private static int[] rowScreenWidth;
    private static int[] wallOffsets;
    private static int[][] wallColors;
    private static byte[] wallSides;
    private static byte[] segmentWalls;
    static int[] rowHeading;
    static byte[] segmentTextureBytes;
    private static int nearBackdropSlot;
    private static int nearBackdropFrame;
    private static int nearBackdropWidth;
    private static int farBackdropSlot;
    private static int farBackdropWidth;
    private static int racingLinePoint;
    private static int racingLineSlope;
    private static int racingLineBlendStep;
    private static int racingLineBlend;
    static int selectionIndex;
    private static boolean visible;
    private static int[] anglesX;
    private static int[] rankTable0;
    private static int[] rankTable1;
    private static int[] rankTable2;
    private static int hudPanelMask;
    private static int miniMapCount;
    private static int[][][] tileCache;
    private static int[] trackParams;
    private static int[] roadTexturePixels;
    private static int groundColor;
    private static int fadeTime;
    private static int[] columnLengths;
    static int[] boundsA;
    static int[] boundsB;
    private static int[] modelCommandCounts;
    private static short[][][] modelCommands;
    private static int[] leftSideRows;
    private static int[] rightSideRows;
    static byte[] nodeFlags;
    private static byte[] nodeData;
    private static byte[] nodeBytesB;
    private static int angleScale;
    private static int angleL;
    private static int[] frameBounds;
    private static int[] startingSlots;
    private static int playerSpriteSlot;
    static int playerSpriteRow;
    static int[] spriteColors;
    private static int musicId;
    private static int[] thresholds;
    private static short[] cmdBuf;
    private static String titleLabel;
    static int BASE_VALUE;
    private static int sourceWidth;
    private static int sourceHeight;
    private static int messageTextId;
    private static int messageArg;
    private static byte[] statusBytes;
    private static int[] counterValues;
    private static int[] pathValues;
    private static int pendingStage;
    private static int horizonColor;
    private static int cameraBackDistance;
    static int fogStartDepth;
    private static int wallFogColor;
    private static int sceneryModelCount;
    private static int wallTypeCount;
    private static int sideColorRowCount;
    private static int[] sideColorRows;
    static int shoulderWidth;
    private static int nodeCount;
    private static int backdropBaseY;
    private static int minHorizonY;
    private static int pendingCount2;
    private static int pendingIndex;
    private static int lastIndex;
    private static int timerTicks;
    private static int imageCols;
    private static int imageRows;
    static int frameTotal;
    private static int accumulator2;
    static boolean specialStage;
    private static int[][] bestTimesX;
    private static short[] titleLayOut;
    private static short[][] textLayouts;
    private static int sharpCurveAngle = 65 * GameCanvas.fullCircle / 360;
    private static int idleTime;
    private static int resultValue;
    static int totalTime;
    private static int[][] pointTable;
    private static int lastCameraHeading;
    private static int backdropTurn;
    private static int[][][] pathTable;
    private static int nearBackdropX;
    private static int currentOffset;
    private static int farBackdropScroll;
    private static int farBackdropX;
    private static int farBackdropDrift;
    static boolean sharpCurve;
    static int[] raceTimes;
    static int shakeTime;
    private static boolean optionFlag = false;
    private static String captionText;
    private static short[][] tileRows;
    private static short[][] curveTable;
    static int duelTotalTime;
    static int accumulatorMax;
    private static int sequencePos;
    private static int sectorIndex;
    private static int countdownStepTimeLeft;
    private static int countdownLaterStepsTime;
    private static int activeCameraMode;
    private static int speedStepTime;
    private static int upshiftTime;
    private static int lastSpeedStep;
    static int moveEndX;
    static int moveEndY;
    static int moveEndSegment;
    static int walkEndX;
    static int walkEndY;
    private static int cameraGoal;
    private static int prevCameraTile;
    private static int modeCameraHeight;
    static int cameraTrailDistance;
    static int cameraLagDistance;
    static int lapCount;
    private static int[] trackYTable;
    private static int[] trackAngleTable;
    private static int modeProjectionCenterY;
    private static int[] lapTimes;
    static int regionCount;
    private static int lastCellValue;
    private static boolean hasTarget3;
    static int currentIndex3;
    static int nitro;
    private static int lastTileSeen;
    private static int hudSlideTimer;
    private static int hudState;
    private static int shownSplitIndex;
    private static int splitShowFrames;
    private static int playerSplitTime;
    private static int rivalSplitTime;
    private static int gapShowFrames;
    private static int previousLapSplitIndex;
    private static short[] segmentData;
    private static int menuStep;
    private static boolean needsRefresh;
    private static int curveSignSlot;
    private static int curveWarningIndex;
    private static int curveWarningLap;
    private static boolean curveWarningActive;
    private static int revNeedleAngle;
    private static int drawnRevNeedleAngle;
    private static int shiftArcStart;
    private static int shiftArcEnd;
    private static int lapBlinkTimer;
    private static boolean blinkVisible;
    private static int blinkToggleTimer;
    static final int CENTER_X = ScaleConstants.CENTER_X;
    static int counter;
    private static int leftSoftKeyLabel = -1;
    static int timer;
    private static int[] slotValues;
    static int tickCount;
    private static int[] labelIds = {221, 222, 224, 219, 223, 220};
    static int stepCount;
    private static int[] pairIds = {14, 15};
    private static int[] menuIds = {15, 17, 18, 19, 20, 417};
    private static int[] extraIds = {421, 422};
    private static int[] actionIds = {-1, 9, 34, 35, 8, 7};
    static int stopStartTile;
    static int sprintStartTile;
    static int driftStartTile;
    static int cleanRunStartTile;
    static int penaltyCount;
    static int pointToPointStartTile;
    static int originX;
    private static int modeId;
    private static boolean isTransition;
    private static int nextTurn;
    private static int eventTimer;
    private static int sectorStartY;
    private static int sectorEndY;
    private static boolean flagS;
    static int frameCount;
    private static int bestLapRecord;
    private static boolean isClosing;
    static int[] rowOffsets;
    static int activeMode;
    private static String errorText;
    private static boolean silent;
    private static boolean fading;
    private static int originY;
    private static boolean optionEnabled;
    private static boolean optionChanged;
    private static byte[] trackDataX;
    private static boolean overlayVisible;
    private static int[] textIds = {339, 340, 341, 343, 342, 344};
    private static int[] actionKeys = {-1, 9, 34, 35, 8, 7};
    private static int musicStartDelay = 0;
    private static short[] tileTable;
    private static boolean canContinue;
    private static int duelTimeLeft;
    static int duelPlayerTime;
    static int duelRivalTime;
    private static int stopTarget;
    private static int[] stopTimeLimits;
    private static int stopTime;
    private static int sprintTarget;
    private static int[] sprintTimeLimits;
    private static int sprintTime;
    private static int timeTrialTarget;
    private static int[] timeTrialLimits;
    private static int timeTrialTime;
    private static int driftTarget;
    private static int[] driftScoreLimits;
    private static int driftScore;
    private static int cleanRunTarget;
    private static int[] cleanRunLimits;
    private static int cleanRunTime;
    static final int PURSUIT_FINISHED = 3;
    private static int pursuitTime;
    static int pursuitPhase;
    private static int[] pursuitLimits;
    static int pursuitState;
    static int goalPosition;
    static int zoneStart;
    private static int zoneEnd;
    private static int topSpeed;
    private static int innerZoneTime;
    private static int outerZoneTime;
    private static boolean rankCheatActive;
    private static boolean positionCheatActive;
    private static int cheatNumber;
    private static int selectedCameraMode;
    private static int[] sectorOffsets;
    private static int menuSelection;
    static int pendingEvents;
    private static int[][][] gridCells;
    private static int frameDelta;
    private static int advanceStep;
    static int rightWidth;
    private static boolean sceneFlag;


    // Runs one phase of the current menu state: 0 enter, 1 update, 2 paint, 3 leave.
    private static void onStateEvent(int phase) {
        try {
            switch (currentState) {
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
                        unlockQuickRaceTrack(0);
                        activeCar = 0;
                        careerMoney = 0;
                        moneyBefore = 0;
                        racingLineOn = true;
                        effectsOn = true;
                        Kart.easyAssist = false;
                        Kart.altKeyLayout = false;
                        firstEntry = true;
                        hasProgress = false;
                        loadSettings();
                        textBuffer = new StringBuffer();
                        slotsToLoad = new boolean[70];
                        slotCacheMasks = new int[70];
                        actorLoadFlags = new boolean[720];
                        soundsToLoad = new byte[16];
                        GameCanvas.loadMathTables("/1", 0, 1);
                        GameCanvas.encoding = "UTF-8";
                        images = new Image[8];
                        fontSprites = new Sprite[8];
                        sprites = new Sprite[70];
                        actorSlots = new Sprite[180];
                        soundOn = false;
                        soundOn = false;
                        racePaused = false;
                        needsRedraw = false;
                        triangleCorners = new int[3][2];
                        viewX = 0;
                        viewY = 0;
                        scrollX = 0;
                        scrollY = 0;
                        viewWidth = GameCanvas.screenWidth;
                        viewHeight = GameCanvas.screenHeight;
                        racingLineShift = 0;
                        hudSlideOffset = 0;
                        viewBottom = 0 + viewHeight;
                        speedStreaks = new int[5][2];
                        recordCount = 0;
                        Device.setEnabled(false);
                        Device.reset();
                        savedCursors = new short[53];
                    }
                    if (phase == 1) {
                        textPackName = "/RU";
                        push(2);
                    }
                    return;
                case 2:
                    if (phase == 0) {
                        GameCanvas.openPack("/11");
                        sprites[0] = buildSprite(0, 1, 255, true, true);
                        GameCanvas.closePack();
                        needsRedraw = true;
                        splashLoaded = false;
                        setSoftKeys(-1, -1);
                    }
                    if (phase == 1) {
                        if (elapsedMs > 5000 && splashLoaded) {
                            push(52);
                        }
                        if (!needsRedraw && !splashLoaded) {
                            if (sprites[4] == null || sprites[9] == null) {
                                GameCanvas.openPack("/11");
                                sprites[4] = buildSprite(4, 1, 255, false, false);
                                sprites[9] = buildSprite(9, 1, 255, true, true);
                                GameCanvas.closePack();
                            }
                            bitmapBuffer = Sprite.pixelBuffer;
                            GameCanvas.loadTexts(textPackName, 0);
                            labels = new String[6];
                            labels[0] = GameCanvas.getString(1);
                            labels[1] = GameCanvas.getString(0);
                            labels[2] = GameCanvas.getString(2);
                            labels[3] = GameCanvas.getString(5);
                            labels[4] = GameCanvas.getString(6);
                            labels[5] = GameCanvas.getString(7);
                            fractionSeparator = GameCanvas.getString(12);
                            timeSeparator = GameCanvas.getString(13);
                            groupSeparator = GameCanvas.getString(14);
                            millionsSep = GameCanvas.getString(15);
                            decimalSeparator = GameCanvas.getString(16);
                            loadingTip = GameCanvas.getString(17);
                            if (fontSprites[1] == null) {
                                GameCanvas.openPack("/5");
                                fontSprites[1] = buildSprite(1, 31, 255, true, true);
                                fontSprites[0] = buildSprite(0, 3, 255, false, false);
                                fontSprites[1].setMapping((short[]) GameCanvas.loadData(5));
                                fontSprites[0].setMapping((short[]) GameCanvas.loadData(4));
                                GameCanvas.closePack();
                            }
                            splashLoaded = true;
                        }
                    }
                    if (phase == 2 && (needsRedraw || GameCanvas.forceRedraw)) {
                        GameCanvas.graphics.setColor(16777215);
                        GameCanvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        int logoX = GameCanvas.screenWidth / 2 - sprites[0].getFrameWidth(0) / 2;
                        int logoY = GameCanvas.screenHeight / 2 - sprites[0].getFrameHeight(0) / 2;
                        sprites[0].drawFrame(GameCanvas.graphics, 0, logoX, logoY, 0, 0, 0);
                        needsRedraw = false;
                    }
                    if (phase == 3) {
                        releaseSlot(0);
                    }
                    return;
                case 3:
                    if (phase == 0) {
                        GameCanvas.loadTexts(textPackName, 2);
                        setMessage(12, -1);
                        setDialogPanel(2, noYesLabelIds);
                        setSoftKeys(1, -1);
                        soundPromptYes = false;
                        needsRedraw = true;
                    }
                    if (phase == 1) {
                        int soundPromptKey = GameCanvas.getKeyAction();
                        if (GameCanvas.forceRedraw) {
                            soundPromptYes = false;
                        }
                        if (soundPromptKey == 3 || soundPromptKey == 4) {
                            soundPromptYes = !soundPromptYes;
                            needsRedraw = true;
                        }
                        if (soundPromptKey == 18 || soundPromptKey == 5 || soundPromptKey == 11) {
                            soundOn = soundPromptYes;
                            soundOn = soundPromptYes;
                            setLoadTarget(4, 5);
                            push(4);
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.forceRedraw)) {
                        GameCanvas.graphics.setColor(11383996);
                        GameCanvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        drawHeaderPanel(soundPromptYes ? 1 : 0, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1);
                        needsRedraw = false;
                    }
                    return;
                case 4:
                    updateLoadingScreen(phase);
                    return;
                case 5:
                    if (phase == 0) {
                        resetBlinkTimer();
                        soundHoldFrames = 6;
                        needsRedraw = true;
                    }
                    if (phase == 3) {
                        soundHoldFrames = 0;
                    }
                    if (phase == 1) {
                        int titleKey = GameCanvas.getKeyAction();
                        advanceBlinkTimer((GameCanvas.frameTime << 12) / 1000);
                        if (soundHoldFrames == 0) {
                            playSound(0, 5, false);
                            soundHoldFrames = -1;
                        } else if (soundHoldFrames > 0) {
                            soundHoldFrames--;
                        }
                        if (pressKeyVisible != isBlinkOn()) {
                            pressKeyVisible = !pressKeyVisible;
                            needsRedraw = true;
                        }
                        if (titleKey == 5 || titleKey == 11) {
                            push(6);
                        }
                    }
                    if (phase == 2 && needsRedraw) {
                        sprites[1].drawFrame(GameCanvas.graphics, 0, 0, 0, 0, 0, 0);
                        if (pressKeyVisible) {
                            fontSprites[0].setPalette(1);
                            fontSprites[0].drawText(GameCanvas.graphics, GameCanvas.getString(43), GameCanvas.screenWidth >> 1, 290, 33, true);
                        }
                        needsRedraw = false;
                    }
                    return;
                case 6:
                    restartMusic: {
                        if (phase == 0) {
                            resetList(7);
                            setListCursor(0);
                            setTitleText(47);
                            setSoftKeys(1, -1);
                            needsRedraw = true;
                            GameCanvas.setKeyBinding(false, 50, 8);
                            GameCanvas.setKeyBinding(false, 52, 10);
                            GameCanvas.setKeyBinding(false, 54, 12);
                            GameCanvas.setKeyBinding(false, 56, 14);
                            GameCanvas.setKeyBinding(false, 53, 11);
                            if (previousState == 4) {
                                GameCanvas.pause(0);
                            } else if ((soundOn ? SoundPlayer.lastPlayed : -1) == 5) {
                                // the menu music is already playing
                                break restartMusic;
                            }
                            try {
                                SoundPlayer.stop();
                            } catch (Exception e) {}
                            playSound(0, 5, false);
                        }
                    }
                    if (phase == 3) {
                        savedCursors[6] = (short) menuCursor;
                        raceReturnState = 6;
                    }
                    if (phase == 1) {
                        if (processKeys()) {
                            needsRedraw = true;
                            break;
                        }
                        int menuItemMask = -1;
                        if (!Dialog.isOpen()) {
                            menuItemMask = -5;
                        }
                        if (handleListKeys(1, menuItemMask, 3, 3, false, false, false) && menuTargets[menuCursor] != -1) {
                            push(menuTargets[menuCursor]);
                        }
                    }
                    if (phase == 2) {
                        drawMenu();
                    }
                    return;
                case 7:
                    if (phase == 0) {
                        setChoiceCount(2);
                        choiceIndex = 0;
                        if (racePaused) {
                            setMessage(12, 12);
                            setDialogPanel(2, raceNoYesLabelIds);
                        } else {
                            setMessage(46, 46);
                            setDialogPanel(2, noYesLabelIds);
                        }
                        setSoftKeys(1, 2);
                    }
                    if (phase == 1) {
                        if (GameCanvas.forceRedraw) {
                            choiceIndex = 0;
                        }
                        if (handleChoiceKeys(7, 7, true)) {
                            if (choiceIndex == 0) {
                                pop();
                            } else if (choiceIndex == 1) {
                                SoundPlayer.stop();
                                push(-1);
                            }
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.forceRedraw)) {
                        if (racePaused) {
                            switch (stateUnderPause) {
                                case 46:
                                    drawCountdown();
                                    break;
                                default:
                                    drawRaceView();
                                    break;
                            }
                        } else {
                            drawMenu();
                        }
                        drawHeaderPanel(choiceIndex, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1);
                    }
                    return;
                case 8:
                    if (phase == 0) {
                        setChoiceCount(2);
                        choiceIndex = 0;
                        setMessage(12, 12);
                        setDialogPanel(2, raceNoYesLabelIds);
                        setSoftKeys(1, 2);
                    }
                    if (phase == 1) {
                        if (GameCanvas.forceRedraw) {
                            choiceIndex = 0;
                        }
                        if (handleChoiceKeys(7, 7, true)) {
                            if (choiceIndex == 0) {
                                pop();
                            } else if (choiceIndex == 1) {
                                setLoadTarget(4, 6);
                                pushUnique(4);
                                racePaused = false;
                            }
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.forceRedraw)) {
                        switch (stateUnderPause) {
                            case 46:
                                drawCountdown();
                                break;
                            default:
                                drawRaceView();
                                break;
                        }
                        drawHeaderPanel(choiceIndex, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1);
                    }
                    return;
                case 9:
                    if (phase == 0) {
                        setChoiceCount(2);
                        setChoice(0);
                        setMessage(12, 12);
                        setDialogPanel(2, raceNoYesLabelIds);
                        setSoftKeys(1, 2);
                    }
                    if (phase == 1) {
                        if (GameCanvas.forceRedraw) {
                            setChoice(0);
                        }
                        if (handleChoiceKeys(7, 7, true)) {
                            if (choiceIndex == 0) {
                                pop();
                            } else if (choiceIndex == 1) {
                                levelInitialized = false;
                                stopSound();
                                if (gameMode != 1) {
                                    pushUnique(45);
                                } else {
                                    pushUnique(46);
                                }
                            }
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.forceRedraw)) {
                        switch (stateUnderPause) {
                            case 46:
                                drawCountdown();
                                break;
                            default:
                                drawRaceView();
                                break;
                        }
                        drawHeaderPanel(choiceIndex, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1);
                    }
                    return;
                case 10:
                    if (phase == 0) {
                        setChoiceCount(2);
                        setChoice(0);
                        setMessage(46, 46);
                        setDialogPanel(2, noYesLabelIds);
                        setSoftKeys(1, 2);
                        needsRedraw = true;
                    }
                    if (phase == 1) {
                        if (GameCanvas.forceRedraw) {
                            setChoice(0);
                        }
                        if (handleChoiceKeys(7, 7, true)) {
                            if (choiceIndex == 1) {
                                resetCareer();
                                hasProgress = false;
                                saveSettings();
                                setMessageBoxText(588);
                                messageBoxTitleId = 587;
                                messageBoxNextState = 30;
                                push(16);
                            } else {
                                pop();
                            }
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.forceRedraw)) {
                        needsRedraw = false;
                        drawSettingsPage();
                        drawHeaderPanel(choiceIndex, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1);
                    }
                    return;
                case 11:
                    if (phase == 0) {
                        setChoiceCount(2);
                        setChoice(0);
                        setMessage(368, 46);
                        setDialogPanel(2, noYesLabelIds);
                        setSoftKeys(1, -1);
                        needsRedraw = true;
                    }
                    if (phase == 3) {
                        saveSettings();
                        saveCareer();
                    }
                    if (phase == 1) {
                        if (GameCanvas.forceRedraw) {
                            setChoice(0);
                        }
                        if (handleChoiceKeys(3, 3, true)) {
                            if (choiceIndex == 1) {
                                playerCar = shownCar;
                                playerPaint = shownPaint;
                                activeCar = playerCar;
                            }
                            pushUnique(pendingState);
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.forceRedraw)) {
                        if (fromGarage) {
                            drawGarageScreen();
                        } else {
                            drawDealerScreen();
                        }
                        drawHeaderPanel(choiceIndex, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1);
                    }
                    return;
                case 12:
                    if (phase == 0) {
                        setChoiceCount(2);
                        setChoice(0);
                        setMessage(552, 46);
                        setDialogPanel(2, noYesLabelIds);
                        setSoftKeys(1, 2);
                        needsRedraw = true;
                    }
                    if (phase == 3) {
                        saveSettings();
                        saveCareer();
                    }
                    if (phase == 1) {
                        if (GameCanvas.forceRedraw) {
                            setChoice(0);
                        }
                        if (handleChoiceKeys(7, 7, true)) {
                            if (choiceIndex == 1) {
                                int carPrice = getCarField(shownCar, 9);
                                unlockQuickRaceCar(shownCar);
                                setBit(shownCar, true);
                                careerMoney -= carPrice;
                                setCarPaint(shownCar, shownPaint);
                                push(11);
                            } else {
                                pop();
                            }
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.forceRedraw)) {
                        drawDealerScreen();
                        drawHeaderPanel(choiceIndex, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1);
                    }
                    return;
                case 13:
                    if (phase == 0) {
                        setChoiceCount(2);
                        setChoice(0);
                        setMessage(551, 46);
                        setDialogPanel(2, noYesLabelIds);
                        setSoftKeys(1, 2);
                        needsRedraw = true;
                    }
                    if (phase == 3) {
                        saveCareer();
                    }
                    if (phase == 1) {
                        if (GameCanvas.forceRedraw) {
                            setChoice(0);
                        }
                        if (handleChoiceKeys(7, 7, true)) {
                            if (choiceIndex == 1) {
                                if (isPaintGroup) {
                                    int cost = getTuningItemPrice(groupIndex, 0);
                                    careerMoney -= cost;
                                    setCarPaint(shownCar, shownPaint);
                                } else {
                                    int cost = getTuningItemPrice(groupIndex, menuCursor);
                                    careerMoney -= cost;
                                    // low nibble: owned upgrades, high nibble: the fitted one
                                    if ((carTuningBits[shownCar][groupIndex] & 1 << menuCursor) == 0) {
                                        carTuningBits[shownCar][groupIndex] |= 1 << menuCursor;
                                    }
                                    carTuningBits[shownCar][groupIndex] &= 0xf;
                                    carTuningBits[shownCar][groupIndex] |= 1 << menuCursor + 4;
                                }
                            }
                            pop();
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.forceRedraw)) {
                        drawTuningItemsScreen();
                        drawHeaderPanel(choiceIndex, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1);
                    }
                    return;
                case 14:
                    updateStartEventConfirm(phase);
                    return;
                case 15:
                    if (phase == 0) {
                        setChoiceCount(2);
                        setChoice(0);
                        setMessage(116, 12);
                        setDialogPanel(2, raceNoYesLabelIds);
                        setSoftKeys(1, -1);
                        needsRedraw = true;
                    }
                    if (phase == 1) {
                        updateRace(timeStep = (GameCanvas.frameTime << 12) / 1000);
                        player.controlInput = 0;
                        if (GameCanvas.forceRedraw) {
                            setChoice(0);
                        }
                        if (handleChoiceKeys(3, 3, true)) {
                            if (choiceIndex == 0) {
                                continueAfterRace();
                            } else if (choiceIndex == 1) {
                                if (raceWon) {
                                    if (settingsBackup != null) {
                                        GameCanvas.saveRecord("Real_Driving", settingsBackup);
                                        settingsBackup = null;
                                    }
                                    if (careerBackup != null) {
                                        GameCanvas.saveRecord("Real_Driving_Career", careerBackup);
                                        careerBackup = null;
                                    }
                                    try {
                                        loadSettings();
                                        restoreCareer();
                                    } catch (Exception e) {}
                                }
                                levelInitialized = false;
                                stopSound();
                                if (gameMode != 1) {
                                    pushUnique(45);
                                } else {
                                    pushUnique(46);
                                }
                            }
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.forceRedraw)) {
                        drawRoad(false);
                        drawHeaderPanel(choiceIndex, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1);
                    }
                    return;
                case 16:
                    if (phase == 0) {
                        setChoiceCount(1);
                        setChoice(0);
                        setMessage(messageBoxTitleId, 46);
                        setDialogPanel(4, messageBoxTextIds);
                        setSoftKeys(0, -1);
                        needsRedraw = true;
                    }
                    if (phase == 3) {
                        resetMessageBox();
                    }
                    if (phase == 1) {
                        if (GameCanvas.forceRedraw) {
                            setChoice(0);
                        }
                        if (handleChoiceKeys(2, 2, false)) {
                            if (messageBoxNextState >= 0) {
                                pushUnique(messageBoxNextState);
                            } else {
                                pop();
                            }
                        }
                    }
                    if (phase == 2 && needsRedraw) {
                        drawScrollingOptions(choiceIndex, GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 4);
                        needsRedraw = false;
                    }
                    return;
                case 17:
                    if (phase == 0) {
                        resetList(1);
                        setListCursor(0);
                        rowValues[0] = savedCursors[17];
                        setTitleText(52);
                        setSoftKeys(1, 2);
                        needsRedraw = true;
                        allocArrays();
                        raceRecords[currentRace] = (byte) rowValues[0];
                        raceTracks[currentRace] = (byte) getRecordTrack(rowValues[0]);
                        raceEvents[currentRace] = 0;
                        bonusFlags[currentRace] = 0;
                        racePreviewFrames[currentRace] = 0;
                        quickRaceTrackCount = getRecordCount() - 4;
                        hasProgress = true;
                        saveSettings();
                    }
                    if (phase == 3) {
                        setSoftKeys(-1, -1);
                        savedCursors[17] = rowValues[0];
                    }
                    if (phase == 1) {
                        processKeys();
                        int count = 1;
                        switch (menuCursor) {
                            case 0:
                                count = quickRaceTrackCount;
                                break;
                            default:
                                break;
                        }
                        boolean unlocked = isQuickRaceTrackOpen(rowValues[0]);
                        if (handleListKeysWithValues(count, 7, unlocked ? 7 : 5, false)) {
                            if (unlocked) {
                                eventTypeNames[currentRace] = GameCanvas.getString(227 + getRaceType(currentRace));
                                eventTypeDescs[currentRace] = GameCanvas.getString(237 + getRaceType(currentRace));
                                hasRacingLine = true;
                                push(18);
                            } else {
                                setMessageBoxText(378);
                                push(16);
                            }
                        } else {
                            raceRecords[currentRace] = (byte) rowValues[0];
                            raceTracks[currentRace] = (byte) getRecordTrack(rowValues[0]);
                            bonusFlags[currentRace] = (byte) getRecordFlags(rowValues[0]);
                            racePreviewFrames[currentRace] = (byte) getRecordPreviewFrame(rowValues[0]);
                            raceKinds[currentRace] = (byte) trackEventData[getRaceTrack(currentRace)][getRaceTrackEvent(currentRace)][0];
                            int nameIndex = trackEventData[getRaceTrack(currentRace)][getRaceTrackEvent(currentRace)][4];
                            trackNames[currentRace] = GameCanvas.getString(trackNameTexts[getRaceTrack(currentRace)][nameIndex]);
                            locationLabel = GameCanvas.getString(262);
                            trackLocation = GameCanvas.getString(trackPlaceTexts[getRaceTrack(currentRace)][nameIndex]);
                            surfaceLabel = GameCanvas.getString(263);
                            trackSurface = GameCanvas.getString(trackSurfaceTexts[getRaceTrack(currentRace)][nameIndex]);
                            turnsLabel = GameCanvas.getString(264);
                            trackTurnsText = String.valueOf(trackTurns[getRaceTrack(currentRace)][nameIndex]);
                            bestTimeLabel = GameCanvas.getString(265);
                            GameCanvas.getString(266);
                        }
                    }
                    if (phase == 2) {
                        drawBackdrop();
                        drawTitleBar();
                        drawPlainBottomBar(3);
                        drawInfoPanel(0);
                        if (!isQuickRaceTrackOpen(getRaceRecord(currentRace))) {
                            sprites[2].drawFrame(GameCanvas.graphics, 89, 120, 120, 0, 0, 0);
                        }
                    }
                    return;
                case 18:
                    if (phase == 0) {
                        resetList(countCarsAllowedOnTrack(currentRace));
                        setListCursor(savedCursors[18]);
                        setTitleText(53);
                        setSoftKeys(1, 2);
                        needsRedraw = true;
                        previousCar = shownCar = findCarAllowedOnTrack(currentRace, menuCursor);
                        shownPaint = 0;
                        previousPaint = 0;
                        carSlideTimer = 0;
                        carSlideDirection = 1;
                    }
                    if (phase == 3) {
                        setSoftKeys(-1, -1);
                        savedCursors[18] = (short) menuCursor;
                        gameMode = 0;
                    }
                    if (phase == 1) {
                        processKeys();
                        int previousCursor = menuCursor;
                        int item = findCarAllowedOnTrack(currentRace, menuCursor);
                        int count = sprites[getCarSpriteSlot(item)].variantCount;
                        if (carSlideTimer == 0) {
                            boolean unlocked = isQuickRaceCarUnlocked(item);
                            if (handleListKeysWithValues(count, 7, unlocked ? 7 : 5, true)) {
                                if (unlocked) {
                                    playerCar = shownCar;
                                    playerPaint = shownPaint;
                                    GameCanvas.getString(71);
                                    Kart.difficulty = 2;
                                    setLoadTarget(2, 45);
                                    push(4);
                                } else {
                                    setMessageBoxText(379);
                                    push(16);
                                }
                            } else {
                                previousCar = shownCar;
                                shownCar = findCarAllowedOnTrack(currentRace, menuCursor);
                                previousPaint = shownPaint;
                                shownPaint = rowValues[menuCursor];
                                if (previousCursor != menuCursor) {
                                    carSlideTimer = 300;
                                }
                                int keyAction;
                                if ((keyAction = GameCanvas.getKeyAction()) != 4 && keyAction != 12) {
                                    if (keyAction == 3 || keyAction == 10) {
                                        carSlideDirection = -1;
                                    }
                                } else {
                                    carSlideDirection = 1;
                                }
                            }
                        } else if ((carSlideTimer -= GameCanvas.frameTime) < 0) {
                            carSlideTimer = 0;
                        }
                    }
                    if (phase == 2) {
                        drawBackdrop();
                        drawTitleBar();
                        drawPlainBottomBar(3);
                        drawSelectionPanel(true);
                        if (!isQuickRaceCarUnlocked(findCarAllowedOnTrack(currentRace, menuCursor))) {
                            sprites[2].drawFrame(GameCanvas.graphics, 89, 120, 110, 0, 0, 0);
                        }
                        drawPaintSwatches(15, 14, 208);
                        drawSummaryBox(50, 160, 176);
                    }
                    return;
                case 19:
                    updateCareerHubScreen(phase);
                    return;
                case 20:
                    if (phase == 0) {
                        resetList(countOwnedCars(true));
                        setListCursor(rankAmongOwnedCars(activeCar, true));
                        setTitleText(345);
                        setSoftKeys(1, 2);
                        needsRedraw = true;
                        previousCar = shownCar = menuCursor;
                        previousPaint = shownPaint = getCarPaint(shownCar);
                        carSlideTimer = 0;
                        carSlideDirection = 1;
                        fromGarage = true;
                    }
                    if (phase == 3) {
                        savedCursors[20] = (short) activeCar;
                        saveCareer();
                    }
                    if (phase == 1) {
                        int previousCursor = menuCursor;
                        if (carSlideTimer == 0) {
                            boolean changed = shownCar != activeCar;
                            if (handleListKeysWithValues(1, changed ? 7 : 5, changed ? 7 : 5, true)) {
                                pendingState = 20;
                                push(11);
                            } else {
                                previousCar = shownCar;
                                shownCar = findOwnedCar(menuCursor, true);
                                previousPaint = shownPaint;
                                shownPaint = getCarPaint(shownCar);
                                if (shownCar == activeCar) {
                                    setSoftKeys(-1, 2);
                                } else {
                                    setSoftKeys(1, 2);
                                }
                                if (previousCursor != menuCursor) {
                                    carSlideTimer = 300;
                                }
                                int keyAction;
                                if ((keyAction = GameCanvas.getKeyAction()) != 4 && keyAction != 12) {
                                    if (keyAction == 3 || keyAction == 10) {
                                        carSlideDirection = -1;
                                    }
                                } else {
                                    carSlideDirection = 1;
                                }
                            }
                        } else if ((carSlideTimer -= GameCanvas.frameTime) < 0) {
                            carSlideTimer = 0;
                        }
                    }
                    if (phase == 2) {
                        drawGarageScreen();
                    }
                    return;
                case 21:
                    updateChampionshipListScreen(phase);
                    return;
                case 22:
                    updateChampionshipRacesScreen(phase);
                    return;
                case 23:
                    if (phase == 0) {
                        resetList(3);
                        setListCursor(0);
                        setTitleText(57);
                        setSoftKeys(1, 2);
                        needsRedraw = true;
                        allocArrays();
                        raceRecords[currentRace] = (byte) (getRecordCount() - 3);
                        raceTracks[currentRace] = (byte) getRecordTrack(getRecordCount() - 3);
                        raceEvents[currentRace] = 0;
                        bonusFlags[currentRace] = 0;
                        racePreviewFrames[currentRace] = 0;
                    }
                    if (phase == 3) {
                        savedCursors[23] = (short) menuCursor;
                        raceReturnState = 23;
                        gameMode = 3;
                    }
                    if (phase == 1) {
                        if (handleListKeysWithValues(1, 7, 7, true)) {
                            eventTypeNames[currentRace] = GameCanvas.getString(227 + getRaceType(currentRace));
                            eventTypeDescs[currentRace] = GameCanvas.getString(237 + getRaceType(currentRace));
                            int assistMode;
                            if ((assistMode = trackEventData[getRaceTrack(currentRace)][getRaceTrackEvent(currentRace)][16] & 3) == 1) {
                                Kart.easyAssist = true;
                            } else if (assistMode == 2) {
                                Kart.easyAssist = false;
                            }
                            Kart.manualGearbox = (trackEventData[getRaceTrack(currentRace)][getRaceTrackEvent(currentRace)][16] & 4) >> 2;
                            hasRacingLine = true;
                            Kart.difficulty = getStageDifficulty(seriesIndex, careerStage);
                            setLoadTarget(2, 45);
                            push(4);
                        } else {
                            int firstEntryIndex = getRecordCount() - 3;
                            raceRecords[currentRace] = (byte) (firstEntryIndex + menuCursor);
                            raceTracks[currentRace] = (byte) getRecordTrack(firstEntryIndex + menuCursor);
                            raceEvents[currentRace] = 0;
                            bonusFlags[currentRace] = (byte) getRecordFlags(firstEntryIndex + menuCursor);
                            racePreviewFrames[currentRace] = (byte) getRecordPreviewFrame(firstEntryIndex + menuCursor);
                            raceKinds[currentRace] = (byte) trackEventData[getRaceTrack(currentRace)][getRaceTrackEvent(currentRace)][0];
                            int nameIndex = trackEventData[getRaceTrack(currentRace)][getRaceTrackEvent(currentRace)][4];
                            trackNames[currentRace] = GameCanvas.getString(trackNameTexts[getRaceTrack(currentRace)][nameIndex]);
                            locationLabel = GameCanvas.getString(262);
                            trackLocation = GameCanvas.getString(trackPlaceTexts[getRaceTrack(currentRace)][nameIndex]);
                            surfaceLabel = GameCanvas.getString(263);
                            trackSurface = GameCanvas.getString(trackSurfaceTexts[getRaceTrack(currentRace)][nameIndex]);
                            turnsLabel = GameCanvas.getString(264);
                            trackTurnsText = String.valueOf(trackTurns[getRaceTrack(currentRace)][nameIndex]);
                            bestTimeLabel = GameCanvas.getString(265);
                            GameCanvas.getString(266);
                            playerPaint = getCarPaint(playerCar = activeCar);
                            if (GameCanvas.getKeyAction() == 16) {
                                push(20);
                            }
                        }
                    }
                    if (phase == 2) {
                        drawBackdrop();
                        drawTitleBar();
                        drawBottomBar(2, true);
                        drawInfoPanel(-5);
                        drawFooter();
                    }
                    return;
                case 24:
                    if (phase == 0) {
                        resetList(countUnownedCars(true));
                        setListCursor(0);
                        setTitleText(349);
                        if (ownsAllCars(true)) {
                            setSoftKeys(-1, 2);
                        } else {
                            setSoftKeys(1, 2);
                        }
                        needsRedraw = true;
                        previousCar = shownCar = findUnownedCar(menuCursor, true);
                        shownPaint = 0;
                        previousPaint = 0;
                        carSlideTimer = 0;
                        carSlideDirection = 1;
                        allOwned = ownsAllCars(true);
                        fromGarage = false;
                    }
                    if (phase == 3) {
                        setSoftKeys(-1, -1);
                        savedCursors[24] = (short) menuCursor;
                    }
                    if (phase == 1) {
                        int previousCursor = menuCursor;
                        int count = sprites[getCarSpriteSlot(shownCar)].variantCount;
                        if (carSlideTimer == 0) {
                            boolean canBuy = !ownsAllCars(true);
                            if (handleListKeysWithValues(count, canBuy ? 7 : 4, canBuy ? 7 : 4, true)) {
                                int cost = getCarField(shownCar, 9);
                                if (careerMoney >= cost) {
                                    pendingState = 24;
                                    push(12);
                                } else {
                                    setMessageBoxText(374);
                                    push(16);
                                }
                            } else if (!ownsAllCars(true)) {
                                previousCar = shownCar;
                                shownCar = findUnownedCar(menuCursor, true);
                                previousPaint = shownPaint;
                                shownPaint = rowValues[menuCursor];
                                if (previousCursor != menuCursor) {
                                    carSlideTimer = 300;
                                }
                                int keyAction;
                                if ((keyAction = GameCanvas.getKeyAction()) != 4 && keyAction != 12) {
                                    if (keyAction == 3 || keyAction == 10) {
                                        carSlideDirection = -1;
                                    }
                                } else {
                                    carSlideDirection = 1;
                                }
                            }
                        } else if ((carSlideTimer -= GameCanvas.frameTime) < 0) {
                            carSlideTimer = 0;
                        }
                    }
                    if (phase == 2) {
                        drawDealerScreen();
                    }
                    return;
                case 25:
                    updateSeriesListScreen(phase);
                    return;
                case 26:
                    updateStageListScreen(phase);
                    return;
                case 27:
                    updateEventListScreen(phase);
                    return;
                case 28:
                    updateTuningCategoryScreen(phase);
                    return;
                case 29:
                    if (phase == 0) {
                        previousCar = shownCar = activeCar;
                        previousPaint = shownPaint = getCarPaint(shownCar);
                        if (isPaintGroup = groupIndex == 0) {
                            resetList(getCarPaintColorCount(shownCar));
                            setListCursor(getCarPaint(shownCar));
                            scrollOffset = 0;
                            if (getCarPaint(shownCar) >= 7) {
                                scrollOffset = getCarPaint(shownCar) - 7 + 1;
                            }
                        } else {
                            int fitted = findFittedUpgrade(shownCar, groupIndex);
                            resetList(getTuningItemCount(groupIndex));
                            setListCursor(fitted > 0 ? fitted : 0);
                        }
                        setTitleText(getTuningGroupNameId(groupIndex));
                        setSoftKeys(1, 2);
                        needsRedraw = true;
                    }
                    if (phase == 3) {
                        setSoftKeys(-1, -1);
                        if (!isPaintGroup) {
                            savedCursors[29] = (short) menuCursor;
                        }
                    }
                    if (phase == 1) {
                        boolean available = true;
                        if (isPaintGroup && previousPaint == menuCursor || !isPaintGroup && isUpgradeFitted(shownCar, groupIndex, menuCursor)) {
                            available = false;
                        }
                        if (handleListKeysWithValues(1, available ? 7 : 5, available ? 7 : 5, true)) {
                            if (isPaintGroup) {
                                if (getTuningItemPrice(groupIndex, 0) <= careerMoney) {
                                    push(13);
                                } else {
                                    setMessageBoxText(374);
                                    push(16);
                                }
                            } else {
                                if (getTuningItemPrice(groupIndex, menuCursor) <= careerMoney) {
                                    push(13);
                                } else {
                                    setMessageBoxText(374);
                                    push(16);
                                }
                            }
                        } else {
                            if (isPaintGroup) {
                                shownPaint = menuCursor;
                                if (menuCursor >= scrollOffset + 7) {
                                    scrollOffset = menuCursor - 7 + 1;
                                } else if (menuCursor < scrollOffset) {
                                    scrollOffset = menuCursor;
                                }
                            }
                            if (isPaintGroup && previousPaint == menuCursor || !isPaintGroup && isUpgradeFitted(shownCar, groupIndex, menuCursor)) {
                                setSoftKeys(-1, 2);
                            } else {
                                setSoftKeys(1, 2);
                            }
                        }
                    }
                    if (phase == 2) {
                        drawTuningItemsScreen();
                    }
                    return;
                case 30:
                    if (phase == 0) {
                        resetList(optionRowCount = hasProgress ? 6 : 5);
                        setListCursor(savedCursors[30]);
                        setTitleText(58);
                        setSoftKeys(1, 2);
                        needsRedraw = true;
                    }
                    if (phase == 3) {
                        saveSettings();
                    }
                    if (phase == 1 && handleListKeysSilent(1, -1, 7, 7, false, menuCursor == 0)) {
                        switch (menuCursor) {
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
                                playSoundOnce(0, 14, false);
                                try {
                                    Thread.sleep(100L);
                                    break;
                                } catch (Exception e) {
                                    break;
                                }
                            case 1:
                                racingLineOn = !racingLineOn;
                                break;
                            case 2:
                                effectsOn = !effectsOn;
                                break;
                            case 3:
                                Kart.autoSteer = Kart.easyAssist = !Kart.easyAssist;
                                break;
                            case 4:
                                Kart.altKeyLayout = !Kart.altKeyLayout;
                                break;
                            case 5:
                                push(10);
                                break;
                            default:
                                break;
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.forceRedraw)) {
                        needsRedraw = false;
                        drawSettingsPage();
                    }
                    return;
                case 31:
                    if (phase == 0) {
                        resetList(18);
                        setListCursor(0);
                        setTitleText(59);
                        setSoftKeys(-1, 2);
                        needsRedraw = true;
                    }
                    if (phase == 1) {
                        handleListKeysWithValues(1, 5, 5, true);
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.forceRedraw)) {
                        drawBackdrop();
                        drawTitleBar();
                        drawPlainBottomBar(2);
                        int frameCount = sprites[11].getFrameCount(1);
                        int frame = GameCanvas.frameTick / 2 % frameCount;
                        sprites[11].drawAnimFrame(GameCanvas.graphics, 1, frame, 238, 130, 0, 0, 0);
                        sprites[11].drawAnimFrame(GameCanvas.graphics, 0, frame, 2, 130, 0, 0, 0);
                        fontSprites[2].setPalette(1);
                        fontSprites[2].drawText(GameCanvas.graphics, GameCanvas.getString(381 + menuCursor), 120, 55, 17, true);
                        fontSprites[2].setPalette(1);
                        short[] lines = fontSprites[2].wrapText(GameCanvas.getString(399 + menuCursor), 186);
                        fontSprites[2].drawWrapped(GameCanvas.graphics, GameCanvas.getString(399 + menuCursor), lines, 120, 130, 0, -1, 3, -1);
                        textBuffer.delete(0, textBuffer.length());
                        textBuffer.append(menuCursor + 1);
                        textBuffer.append("/");
                        textBuffer.append(18);
                        fontSprites[2].setPalette(1);
                        fontSprites[2].drawText(GameCanvas.graphics, textBuffer.toString(), 120, 230, 3, true);
                    }
                    return;
                case 32:
                    updateAboutPage(phase);
                    return;
                case 33:
                    if (phase == 0) {
                        setMessageText(0);
                        setDialogPanel(1, pauseLabelIds);
                        resetList(6);
                        setListCursor(0);
                        stateUnderPause = peekAt(stackDepth - 1);
                        setSoftKeys(1, 2);
                        needsRedraw = true;
                        flushSound();
                        soundHoldFrames = 6;
                    }
                    if (phase == 3 && nextState == 47 && !raceOver) {
                        racePaused = false;
                    }
                    if (phase == 1) {
                        if (isSoundPlaying(0)) {
                            flushSound();
                            Thread.sleep(5L);
                        }
                        if (processKeys()) {
                            needsRedraw = true;
                            break;
                        }
                        if (handleMenuKeys(1, 7, 7)) {
                            if (menuCursor == 0) {
                                pop();
                            } else if (pauseTargetStates[menuCursor] != -1) {
                                push(pauseTargetStates[menuCursor]);
                            }
                        }
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.forceRedraw)) {
                        switch (stateUnderPause) {
                            case 46:
                                drawCountdown();
                                break;
                            default:
                                drawRaceView();
                                break;
                        }
                        drawOptionList(menuCursor, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1);
                    }
                    return;
                case 34:
                    updateOptionsPage(phase);
                    return;
                case 35:
                    if (phase == 0) {
                        setMessageText(93);
                        setDialogPanel(1, null);
                        resetList(7);
                        setListCursor(0);
                        setSoftKeys(-1, 2);
                        needsRedraw = true;
                    }
                    if (phase == 1) {
                        handleListKeysWithValues(1, 5, 5, true);
                    }
                    if (phase == 2 && (needsRedraw | GameCanvas.forceRedraw)) {
                        switch (stateUnderPause) {
                            case 46:
                                drawCountdown();
                                break;
                            default:
                                drawRaceView();
                                break;
                        }
                        int centerX = GameCanvas.screenWidth >> 1;
                        int centerY = GameCanvas.screenHeight >> 1;
                        drawPanel(centerX, centerY);
                        drawMessage(centerX, centerY);
                        drawPlainBottomBar(5);
                        int[] rect = new int[4];
                        sprites[4].getRect(panelFrame, 0, rect, 0);
                        int frameCount = sprites[11].getFrameCount(1);
                        int frame = GameCanvas.frameTick / 2 % frameCount;
                        sprites[11].drawAnimFrame(GameCanvas.graphics, 1, frame, 228, 150, 0, 0, 0);
                        sprites[11].drawAnimFrame(GameCanvas.graphics, 0, frame, 12, 150, 0, 0, 0);
                        fontSprites[2].setPalette(0);
                        fontSprites[2].drawText(GameCanvas.graphics, GameCanvas.getString(94 + menuCursor), 120, 105, 17, true);
                        fontSprites[2].setPalette(0);
                        short[] lines = fontSprites[2].wrapText(GameCanvas.getString(101 + menuCursor), 170);
                        fontSprites[2].drawWrapped(GameCanvas.graphics, GameCanvas.getString(101 + menuCursor), lines, 120, 165, 0, -1, 3, -1);
                        textBuffer.delete(0, textBuffer.length());
                        textBuffer.append(menuCursor + 1);
                        textBuffer.append("/");
                        textBuffer.append(7);
                        fontSprites[2].setPalette(0);
                        fontSprites[2].drawText(GameCanvas.graphics, textBuffer.toString(), 120, 230, 3, true);
                    }
                    return;
                case 36:
                    updateResultScreen(phase);
                    return;
                case 37:
                    updateStageCompleteScreen(phase);
                    return;
                case 38:
                    updateClassCompleteScreen(phase);
                    return;
                case 39:
                    updateClassCompleteAllSeriesScreen(phase);
                    return;
                case 40:
                    updateTrophyScreen(phase);
                    return;
                case 41:
                    if (phase == 0) {
                        setTitleText(576);
                        setSoftKeys(0, -1);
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
                    if (phase == 2 && (needsRedraw | GameCanvas.forceRedraw)) {
                        needsRedraw = false;
                        drawBackdrop();
                        drawTitleBar();
                        drawPlainBottomBar(3);
                        sprites[2].drawFrame(GameCanvas.graphics, 97, 8, 38, 0, 0, 0);
                        fontSprites[1].setPalette(0);
                        fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(86), 120, 51, 17, true);
                        fontSprites[1].setPalette(0);
                        short[] lines = fontSprites[1].wrapText(GameCanvas.getString(585), 150);
                        fontSprites[1].startLine = 0;
                        fontSprites[1].drawWrapped(GameCanvas.graphics, GameCanvas.getString(585), lines, 120, 160, 0, -1, 3, -1);
                        fontSprites[1].restore();
                    }
                    return;
                case 42:
                    updateUnlockedTracksScreen(phase);
                    return;
                case 43:
                    updateMoreGamesTeaserScreen(phase);
                    return;
                case 44:
                    updateStartGridIntro(phase);
                    return;
                case 45:
                    updateTrackFlyover(phase);
                    return;
                case 46:
                    updateCountdown(phase);
                    return;
                case 47:
                    updateRaceState(phase);
                    return;
                case 48:
                    updateStandingsScreen(phase);
                    return;
                case 50:
                    updateMoreGamesScreen(phase);
                    break;
                case 52:
                    if (phase == 0) {
                        needsRedraw = true;
                        setSoftKeys(-1, -1);
                    }
                    if (phase == 1 && elapsedMs > 5000) {
                        push(3);
                    }
                    if (phase == 2 && (needsRedraw || GameCanvas.forceRedraw)) {
                        GameCanvas.graphics.setColor(11383996);
                        GameCanvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        String text = GameCanvas.getString(18);
                        fontSprites[1].setPalette(2);
                        short[] lines = fontSprites[1].wrapText(text, 210);
                        fontSprites[1].drawWrapped(GameCanvas.graphics, text, lines, 120, 160, 0, -1, 3, -1);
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

	@Override
	public final void onShown() {
		super.onShown();
		if (currentState == 47 && !raceOver && GameCanvas.running && !racePaused) {
			racePaused = true;
			push(0x21);
		}
		try {
			SoundPlayer.stop();
			onStateEvent(5);
			Animator.pulse(0);
		} catch (Exception e) {
		}
	}

	@Override
	public final void onHidden() {
		super.onHidden();
		try {
			onStateEvent(4);
		} catch (Exception exc) {
		}
	}

	private static void push(int value) {
		if (stackDepth < 32) {
			requestState(value);
			stateStack[stackDepth++] = value;
		}
	}

	private static void pop() {
		if (stackDepth > 1) {
			requestState(stateStack[(--stackDepth) - 1]);
		}
	}

	private static void pushUnique(int value) {
		int found = 0;
		for (int i = stackDepth; i > 1; i--) {
			if (value == stateStack[i - 2]) {
				found = 1;
				stackDepth = i;
				break;
			}
		}
		if (found != 0) {
			pop();
		} else {
			push(value);
		}
	}

	static int peekAt(int index) {
		if (index <= 32 && index > 0) {
			return stateStack[index - 1];
		}
		return 0;
	}

	private static void setLoadTarget(int newLoadFlags, int newTargetState) {
		loadFlags = newLoadFlags;
		stateAfterLoad = newTargetState;
	}

	private static int countLoadSteps(int flags) {
		if ((flags & 2) != 0) {
			return 0x20;
		}
		if ((flags & 4) != 0) {
			return 0x12;
		}
		if ((flags & 8) != 0) {
			return 0x20;
		}
		return 0;
	}

	private static Sprite buildSprite(int imageId, int paletteMask, int alpha, boolean buildImages, boolean freePixels) {
		Sprite sprite = new Sprite();
		sprite.load(GameCanvas.readEntry(imageId), 0);
		int drawAlpha = 255;
		int bit = 0;
		while (paletteMask >> bit != 0) {
			if ((paletteMask >> bit & 1) != 0) {
				if (drawAlpha != 255) {
					int[] rowPixels = sprite.paletteColours[bit];
					for (int p = 0; p < rowPixels.length; p++) {
						if (rowPixels[p] != 16253176) {
							rowPixels[p] &= 16777215;
							rowPixels[p] |= drawAlpha << 24;
						}
					}
				}
				if (buildImages) {
					sprite.buildCache(bit, 0, -1, -1);
				}
			}
			bit++;
		}
		if (paletteMask == 0 && buildImages) {
			sprite.buildCache(0, 0, -1, -1);
		}
		if (buildImages && freePixels) {
			sprite.freeData();
		}
		return sprite;
	}

	private static void markActorToLoad(int index, boolean loadAsAnimation, boolean second) {
		actorLoadFlags[index << 2] = true;
		actorLoadFlags[(index << 2) + 1] = loadAsAnimation;
		actorLoadFlags[(index << 2) + 2] = second;
	}

	private static void markSpriteToLoad(int index) {
		if (index < 0) {
			return;
		}
		slotsToLoad[index] = true;
	}

	private static void setSlot(int index, int paletteBits, boolean buildOnLoad, boolean freeOnLoad) {
		if (index < 0) {
			return;
		}
		// low 16 bits hold the paletteBits, bits 16 and 17 the two flags
		int packed = paletteBits & 0xFFFF | (buildOnLoad ? 0x10000 : 0) | (freeOnLoad ? 0x20000 : 0);
		slotsToLoad[index] = true;
		slotCacheMasks[index] = packed;
	}

	private static Sprite createSpriteSet(int imageId, boolean prebuildImages, int unused1, int unused2) {
		Sprite set = new Sprite();
		set.load(GameCanvas.readEntry(imageId), 0);
		if (prebuildImages) {
			for (int i = 0; i < set.variantCount; i++) {
				set.buildCache(i, 0, -1, -1);
			}
			set.freeData();
		}
		return set;
	}

	private static void loadSlot(int index, boolean prebuildImages) {
		sprites[index] = createSpriteSet(index, prebuildImages, 0, -1);
	}

	private static void cacheSingleFrame(int index, int value) {
		sprites[index].buildFrameImage(0, value);
		sprites[index].freeData();
	}

	private static void releaseSlot(int index) {
		if (index < 0) {
			return;
		}
		if (sprites[index] != null) {
			sprites[index].release();
		}
		sprites[index] = null;
	}

	private static void setSoftKeys(int newLeftKey, int newRightKey) {
		leftSoftKeyLabel = newLeftKey;
		rightSoftKeyLabel = newRightKey;
	}

	private static String getLabel(int index) {
		if (index < 6 && index > -1) {
			return labels[index];
		}
		return null;
	}

	private static void resetList(int newListSize) {
		if (rowValues == null) {
			rowValues = new short[32];
		} else {
			for (int i = 0; i < 32; i++) {
				rowValues[i] = 0;
			}
		}
		menuCursor = 0;
		menuItemCount = newListSize;
		confirmBlinkTimer = -1;
	}

	private static void setListCursor(int index) {
		if (index >= menuItemCount && menuItemCount != 0) {
			index %= menuItemCount;
		}
		menuCursor = index;
	}

	private static boolean handleMenuKeys(int count, int mask, int flags) {
		return handleListKeys(1, -1, mask, flags, false, false, false);
	}

	private static boolean handleListKeysWithValues(int count, int mask, int flags, boolean horizontalLayout) {
		return handleListKeys(count, -1, mask, flags, horizontalLayout, false, false);
	}

	private static boolean handleListKeysDelayed(int count, int mask, int flags, boolean horizontalLayout, boolean silentSelect, boolean delayedSelect) {
		return handleListKeys(1, -1, 7, flags, false, false, delayedSelect);
	}

	private static boolean handleListKeysSilent(int count, int mask, int flags, int soundMask, boolean horizontalLayout, boolean silentSelect) {
		return handleListKeys(1, -1, 7, 7, false, silentSelect, false);
	}

	private static boolean handleListKeys(int valueCount, int itemMask, int allowedActions, int soundMask, boolean horizontalLayout, boolean silentSelect, boolean delayedSelect) {
		int action = GameCanvas.getKeyAction();
		if (horizontalLayout) {
			switch (action) {
			case 1:
			case 8:
				action = 3;
				break;
			case 2:
			case 14:
				action = 4;
				break;
			case 3:
			case 10:
				action = 1;
				break;
			case 4:
			case 12:
				action = 2;
				break;
			default:
				break;
			}
		}
		int controlHeld = !GameCanvas.isKeyDown(18) && !GameCanvas.isKeyDown(5) && !GameCanvas.isKeyDown(11) ? 0 : 1;
		int changed = 0;
		if ((!delayedSelect || delayedSelect && confirmBlinkTimer == -1) && (allowedActions & 1) != 0) {
			if (controlHeld == 0 && (action == 1 || action == 8)) {
				int startCursor = menuCursor;
				do {
					menuCursor = ((menuCursor - 1) + menuItemCount) % menuItemCount;
				} while ((itemMask & 1 << menuCursor) == 0 && menuCursor != startCursor);
				if (startCursor != menuCursor) {
					changed = 1;
				}
			} else if (controlHeld == 0 && (action == 2 || action == 14)) {
				int startCursor = menuCursor;
				do {
					menuCursor = (menuCursor + 1) % menuItemCount;
				} while ((itemMask & 1 << menuCursor) == 0 && menuCursor != startCursor);
				if (startCursor != menuCursor) {
					changed = 1;
				}
			} else if (controlHeld == 0 && (action == 3 || action == 10)) {
				if (valueCount > 1) {
					rowValues[menuCursor] = (short) ((rowValues[menuCursor] - 1 + valueCount) % valueCount);
					changed = 1;
				}
			} else if (controlHeld == 0 && (action == 4 || action == 12)) {
				if (valueCount > 1) {
					rowValues[menuCursor] = (short) ((rowValues[menuCursor] + 1) % valueCount);
					changed = 1;
				}
			}
			if (changed != 0) {
				needsRedraw = true;
				if ((soundMask & 1) != 0 && !isSoundPlaying(0)) {
					playSoundOnce(0, 15, false);
				}
			}
		}
		if ((delayedSelect && confirmBlinkTimer == 0)
				|| ((!delayedSelect || delayedSelect && confirmBlinkTimer == -1) && (allowedActions & 2) != 0
						&& (action == 18 || action == 5 || action == 11))) {
			needsRedraw = true;
			if (delayedSelect && confirmBlinkTimer == 0) {
				confirmBlinkTimer = -1;
				return true;
			}
			if (!silentSelect && (soundMask & 2) != 0) {
				playSoundOnce(0, 14, false);
			}
			if (delayedSelect) {
				confirmBlinkTimer = confirmBlinkTime;
				return false;
			}
			return true;
		}
		if ((!delayedSelect || delayedSelect && confirmBlinkTimer == -1) && (allowedActions & 4) != 0 && action == 19) {
			needsRedraw = true;
			pop();
		}
		if (confirmBlinkTimer > 0) {
			confirmBlinkTimer -= (GameCanvas.frameTime << 12) / 1000;
			if (confirmBlinkTimer < 0) {
				confirmBlinkTimer = 0;
			}
			blinkOn = (confirmBlinkTimer / blinkPeriod) % 2 > 0;
		} else {
			blinkOn = true;
		}
		return false;
	}

	private static void setChoiceCount(int limit) {
		choiceIndex = 0;
		choiceCount = limit;
	}

	private static void setDialogPanel(int newPanelFrame, int[] newOptionTextIds) {
		panelFrame = newPanelFrame;
		optionTextIds = newOptionTextIds;
	}

	private static void setChoice(int gear) {
		choiceIndex = gear;
	}

	private static boolean handleChoiceKeys(int allowedActions, int soundMask, boolean horizontalLayout) {
		int action = GameCanvas.getKeyAction();
		if (horizontalLayout) {
			switch (action) {
			case 1:
			case 8:
				action = 3;
				break;
			case 2:
			case 14:
				action = 4;
				break;
			case 3:
			case 10:
				action = 1;
				break;
			case 4:
			case 12:
				action = 2;
				break;
			default:
				break;
			}
		}
		int controlHeld = !GameCanvas.isKeyDown(18) && !GameCanvas.isKeyDown(5) && !GameCanvas.isKeyDown(11) ? 0 : 1;
		int changed = 0;
		if ((allowedActions & 1) != 0) {
			if (controlHeld == 0 && (action == 1 || action == 8)) {
				if (choiceCount > 1) {
					choiceIndex = (choiceIndex - 1 + choiceCount) % choiceCount;
					changed = 1;
				}
			} else if (controlHeld == 0 && (action == 2 || action == 14)) {
				if (choiceCount > 1) {
					choiceIndex = (choiceIndex + 1) % choiceCount;
					changed = 1;
				}
			}
			if (changed != 0) {
				needsRedraw = true;
				if ((soundMask & 1) != 0 && !isSoundPlaying(0)) {
					playSoundOnce(0, 15, false);
				}
			}
		}
		if ((allowedActions & 2) != 0 && (action == 18 || action == 5 || action == 11)) {
			if ((soundMask & 2) != 0) {
				playSoundOnce(0, 14, false);
			}
			return true;
		}
		if ((allowedActions & 4) != 0 && action == 19) {
			pop();
		}
		return false;
	}

	private static void saveSettings() {
		// layout: version byte, mode, seven flag bytes, then two little-endian ints
		byte[] data = new byte[0x11];
		data[0] = 0x11;
		data[1] = (byte) savedMode;
		data[2] = (byte) (racingLineOn ? 1 : 0);
		data[3] = (byte) (effectsOn ? 1 : 0);
		data[4] = (byte) (Kart.easyAssist ? 1 : 0);
		data[5] = (byte) (Kart.altKeyLayout ? 1 : 0);
		data[6] = (byte) (firstEntry ? 1 : 0);
		data[7] = (byte) (hasProgress ? 1 : 0);
		data[8] = (byte) (hasItem ? 1 : 0);
		writeInt(data, 9, unlockedCars);
		writeInt(data, 0xD, unlockedTracks);
		GameCanvas.saveRecord("Real_Driving", data);
	}

	private static boolean loadSettings() {
		byte[] data = GameCanvas.loadRecord("Real_Driving");
		if (data == null || data.length == 0) {
			saveSettings();
			return false;
		}
		if (data[0] != 0x11) {
			saveSettings();
			return false;
		}
		int idx = 1;
		savedMode = data[idx++];
		racingLineOn = data[idx++] > 0;
		effectsOn = data[idx++] > 0;
		Kart.autoSteer = Kart.easyAssist = data[idx++] > 0;
		Kart.altKeyLayout = data[idx++] > 0;
		firstEntry = data[idx++] > 0;
		hasProgress = data[idx++] > 0;
		hasItem = data[idx++] > 0;
		unlockedCars = readInt(data, idx);
		idx += 4;
		unlockedTracks = readInt(data, idx);
		idx += 4;
		return true;
	}

	private static void writeInt(byte[] data, int offset, int value) {
		for (int i = 0; i < 4; i++) {
			data[offset + i] = (byte) value;
			value >>= 8;
		}
	}

	private static int readInt(byte[] data, int offset) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			value += (data[offset + i] & 0xFF) << (i * 8);
		}
		return value;
	}

	private static void resetCareer() {
		byte[] data = GameCanvas.loadRecord("Real_Driving_Career");
		if (data != null) {
			int length = completionBits.length;
			completionBits = null;
			completionBits = new byte[length];
			length = rewardPaidFlags.length;
			rewardPaidFlags = null;
			rewardPaidFlags = new byte[length];
			for (int i = 0; i < carTuningBits.length; i++) {
				length = carTuningBits[i].length;
				carTuningBits[i] = null;
				carTuningBits[i] = new byte[length];
			}
			length = bestTimes.length;
			bestTimes = null;
			bestTimes = new int[length];
			length = cupRaceResults.length;
			cupRaceResults = null;
			cupRaceResults = new int[length];
			for (int i = 0; i < eventResults.length; i++) {
				for (int j = 0; j < eventResults[i].length; j++) {
					length = eventResults[i][j].length;
					eventResults[i][j] = null;
					eventResults[i][j] = new int[length];
				}
			}
			activeCar = 0;
			careerMoney = 0;
			ownedCars = 0;
			setBit(0, true);
			saveCareer();
		}
	}

	private static void saveCareer() {
		int size = 4 + completionBits.length;
		size += rewardPaidFlags.length;
		for (int i = 0; i < carTuningBits.length; i++) {
			size += carTuningBits[i].length;
		}
		size += bestTimes.length << 2;
		size += cupRaceResults.length << 2;
		for (int i = 0; i < eventResults.length; i++) {
			for (int j = 0; j < eventResults[i].length; j++) {
				size += eventResults[i][j].length << 2;
			}
		}
		size += 9;
		byte[] data = new byte[size];
		int pos = 0;
		writeInt(data, 0, size);
		pos += 4;
		System.arraycopy(completionBits, 0, data, pos, completionBits.length);
		pos += completionBits.length;
		System.arraycopy(rewardPaidFlags, 0, data, pos, rewardPaidFlags.length);
		pos += rewardPaidFlags.length;
		for (int i = 0; i < carTuningBits.length; i++) {
			System.arraycopy(carTuningBits[i], 0, data, pos, carTuningBits[i].length);
			pos += carTuningBits[i].length;
		}
		for (int i = 0; i < bestTimes.length; i++) {
			writeInt(data, pos, bestTimes[i]);
			pos += 4;
		}
		for (int i = 0; i < cupRaceResults.length; i++) {
			writeInt(data, pos, cupRaceResults[i]);
			pos += 4;
		}
		for (int i = 0; i < eventResults.length; i++) {
			for (int j = 0; j < eventResults[i].length; j++) {
				for (int k = 0; k < eventResults[i][j].length; k++) {
					writeInt(data, pos, eventResults[i][j][k]);
					pos += 4;
				}
			}
		}
		data[pos++] = (byte) activeCar;
		writeInt(data, pos, careerMoney);
		pos += 4;
		writeInt(data, pos, ownedCars);
		GameCanvas.saveRecord("Real_Driving_Career", data);
	}

	private static boolean restoreCareer() {
		byte[] data = GameCanvas.loadRecord("Real_Driving_Career");
		int size = 4 + completionBits.length;
		size += rewardPaidFlags.length;
		for (int i = 0; i < carTuningBits.length; i++) {
			size += carTuningBits[i].length;
		}
		size += bestTimes.length << 2;
		size += cupRaceResults.length << 2;
		for (int i = 0; i < eventResults.length; i++) {
			for (int j = 0; j < eventResults[i].length; j++) {
				size += eventResults[i][j].length << 2;
			}
		}
		size += 9;
		if (data == null || data.length == 0) {
			saveCareer();
			return false;
		}
		if (readInt(data, 0) != size) {
			saveCareer();
			return false;
		}
		int pos = 4;
		System.arraycopy(data, pos, completionBits, 0, completionBits.length);
		pos += completionBits.length;
		System.arraycopy(data, pos, rewardPaidFlags, 0, rewardPaidFlags.length);
		pos += rewardPaidFlags.length;
		for (int i = 0; i < carTuningBits.length; i++) {
			System.arraycopy(data, pos, carTuningBits[i], 0, carTuningBits[i].length);
			pos += carTuningBits[i].length;
		}
		for (int i = 0; i < bestTimes.length; i++) {
			bestTimes[i] = readInt(data, pos);
			pos += 4;
		}
		for (int i = 0; i < cupRaceResults.length; i++) {
			cupRaceResults[i] = readInt(data, pos);
			pos += 4;
		}
		for (int i = 0; i < eventResults.length; i++) {
			for (int j = 0; j < eventResults[i].length; j++) {
				for (int k = 0; k < eventResults[i][j].length; k++) {
					eventResults[i][j][k] = readInt(data, pos);
					pos += 4;
				}
			}
		}
		activeCar = data[pos++];
		careerMoney = readInt(data, pos);
		pos += 4;
		ownedCars = readInt(data, pos);
		return true;
	}

	private static void setSoundOn(boolean loaded, int unused) {
		soundOn = loaded;
	}

	private static boolean isSoundOn() {
		return soundOn;
	}

	private static boolean isSoundPlaying(int index) {
		if (soundOn) {
			try {
				if (SoundPlayer.player == null) {
					return false;
				}
				// 400 is Player.STARTED
				if (SoundPlayer.player.getState() == 400) {
					return true;
				}
				return false;
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		return false;
	}

	private static void playSound(int code, int soundId, boolean flag) {
		if (soundOn) {
			if (soundHoldFrames > 0 && 47 == currentState) {
				return;
			}
			SoundPlayer.play(soundId, flag);
		}
	}

	private static void playSoundOnce(int code, int soundId, boolean flag) {
		if (soundOn) {
			if (soundHoldFrames > 0 && 47 == currentState) {
				return;
			}
			SoundPlayer.play(soundId, false);
		}
	}

	private static void stopSound() {
		try {
			SoundPlayer.stop();
		} catch (Exception exc) {
		}
	}

	private static void flushSound() {
		SoundPlayer.stop();
	}

	private static void loadNextSound() {
		while (loadItemIndex < 16 && soundsToLoad[loadItemIndex] == 0) {
            loadItemIndex = (loadItemIndex + 1);
            loadProgressTicks++;
		}
		if (loadItemIndex < 16) {
			SoundPlayer.load("/10", loadItemIndex);
			soundsToLoad[loadItemIndex] = 0;
			loadItemIndex++;
			loadStep--;
		} else {
			loadItemIndex = 0;
		}
	}

	private static void markSoundToLoad(int index, boolean flag) {
		if (index < 0) {
			return;
		}
		soundsToLoad[index] = 2;
	}

	private static void drawRaceView() {
		drawRoad(false);
		if (!raceOver) {
			paintHud();
		}
		if (raceOver) {
			drawOverlay();
		}
		int idx = currentRace;
		if (raceKinds[idx] != 2 && raceKinds[idx] != 3 && raceKinds[idx] != 4 && raceKinds[idx] != 5
				&& raceKinds[idx] != 6 && raceKinds[idx] != 7 && raceKinds[idx] != 8
				&& raceKinds[idx] != 9) {
			return;
		}
		if (!raceWon && raceOver && isWaiting) {
			GameCanvas.graphics.setColor(0x000000);
			GameCanvas.fillRect(0, 0, 240, 320);
			if (raceOver) {
				drawOverlay();
			}
		}
	}

    private static void showScrollingMessage(int textId, int startScrollX)
    {
        tickerText = textId > 0 ? GameCanvas.getString(textId) : null;
        scrollStep = baseScroll;
        tickerX = startScrollX << 12;
        tickerGap = 80;
        fontSprites[1].measureText(tickerText, null);
        tickerTextWidth = Sprite.lastTextWidth;
    }

    private static void showScrollingText(String text, int startScrollX)
    {
        scrollStep = baseScroll;
        tickerX = startScrollX << 12;
        tickerText = text;
        tickerGap = 80;
        fontSprites[1].measureText(tickerText, null);
        tickerTextWidth = Sprite.lastTextWidth;
	}

    private static void drawScrollingText(int x, int ignored, int y)
	{
        if (tickerText == null)
            return;

        GameCanvas.graphics.setClip(x, 0, 240, GameCanvas.screenHeight);

        fontSprites[1].drawText(GameCanvas.graphics, tickerText, GameCanvas.fixedToInt(tickerX), y, 20, true);

        // repeat the text across the rest of the row
        for (int j = GameCanvas.fixedToInt(tickerX) + tickerTextWidth + tickerGap;
             j < 240;
             j += tickerTextWidth + tickerGap)
        {
            fontSprites[1].drawText(GameCanvas.graphics, tickerText, j, y, 20, true);
        }

        GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

    private static void scrollText(int speed)
	{
        tickerX -= scrollStep;
        if (GameCanvas.fixedToInt(tickerX) + tickerTextWidth < 0)
        {
            tickerX += (tickerTextWidth + tickerGap) << 12;
        }
	}

	private static void updateLoadingScreen(int statePhase)
	{
        // ── INIT ─────────────────────────────────────────────────────────────
		if (statePhase == 0)
		{
            for (int i = 0; i < 3; i++) {
                try { SoundPlayer.stop();    } catch (Exception exception) {}
                try { Animator.pulse(0); } catch (Exception exception) {}
                try { Thread.sleep(10L);        } catch (Exception exception) {}
            }

            setSoftKeys(-1, -1);

            if ((loadFlags & 8) != 0)
            {
                currentRace++;
                if (gameMode == 1) championshipRace++;
                // the next race's track labels, from the menu texts the race has unloaded
                GameCanvas.loadTexts(textPackName, 2);
                int nameIndex = trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][4];
                trackLocation = GameCanvas.getString(trackPlaceTexts[raceTracks[currentRace]][nameIndex]);
                trackSurface = GameCanvas.getString(trackSurfaceTexts[raceTracks[currentRace]][nameIndex]);
                trackTurnsText = String.valueOf(trackTurns[raceTracks[currentRace]][nameIndex]);
            }

            GameCanvas.openPack("/6");
            if (sprites[29] == null) loadSlot(29, false);

            if ((loadFlags & 2) != 0 || (loadFlags & 8) != 0)
            {
                releaseSlot(10);
                releaseSlot(30);
                loadSlot(30, false);
                cacheSingleFrame(30, racePreviewFrames[currentRace]);
            }
            GameCanvas.closePack();
            if ((loadFlags & 2) != 0 || (loadFlags & 8) != 0)
            {
                GameCanvas.openPack("/11");
                loadSlot(10, false);
                GameCanvas.closePack();
            }
            bitmapBuffer = Sprite.pixelBuffer;
            if (fontSprites[1] == null)
            {
                GameCanvas.openPack("/5");
                fontSprites[1] = buildSprite(1, 0x1f, 255, true, true);
                fontSprites[1].setMapping((short[]) GameCanvas.loadData(5));
                GameCanvas.closePack();
            }
            GameCanvas.clearTexts();
            GameCanvas.loadTexts(textPackName, 1);

            loadingText = GameCanvas.getString(0);
            pressKeyText = GameCanvas.getString(1);
            GameCanvas.closePack();
            int flags = loadFlags;
            loadFinished = false;
            loadProgressTicks = 0;
            loadStep = 0;
            loadItemIndex = 0;
            loadPhasesLeft = flags;
            stepLimit = countLoadSteps(flags);
            progressTarget = 0;
            if ((loadPhasesLeft & 2) != 0)       progressTarget = 306;
            else if ((loadPhasesLeft & 4) != 0)  progressTarget = 174;
            else if ((loadPhasesLeft & 8) != 0) progressTarget = 306;
            resetBlinkTimer();
            needsRedraw = true;
		}

        // ── END ──────────────────────────────────────────────────────────────
		if (statePhase == 3)
        {
            releaseSlot(29);
            loadFlags = 0;
            loadingText = null;
            pressKeyText = null;
            System.gc();
        }

        // ── UPDATE ───────────────────────────────────────────────────────────
		if (statePhase == 1)
        {
            if ((loadPhasesLeft & 2) != 0)         runLoadStep(false, false);
            else if ((loadPhasesLeft & 8) != 0)  runLoadStep(true, gameMode == 1);
            else if ((loadPhasesLeft & 4) != 0)
            {
                // one loading step per update
                switch (loadStep)
                {
                    case 0:
                        releaseLevelData(true);
                        GameCanvas.setKeyBinding(false, 50, 8);
                        GameCanvas.setKeyBinding(false, 52, 10);
                        GameCanvas.setKeyBinding(false, 54, 12);
                        GameCanvas.setKeyBinding(false, 56, 14);
                        GameCanvas.setKeyBinding(false, 53, 11);
                        break;

                    case 1:
                        GameCanvas.loadTexts(textPackName, 2);
                        GameCanvas.openPack("/8");
                        GameCanvas.seekEntry(0);
                        int carClassCount = GameCanvas.readByte() & 0xFF;
                        carsByClass = new short[carClassCount][];
                        classNameIds   = new short[carClassCount];
                        groupCounts  = new short[carClassCount + 1];
                        carPaints      = new byte[carClassCount][][];
                        for (int i = 0; i < carClassCount; i++)
                            for (int j = 0; j < 1; j++)
                                classNameIds[i + j] = (short) GameCanvas.readShort();
                        // per type: record count followed by its records, 10 values each
                        for (int i = 0; i < carClassCount; i++)
                        {
                            int carsInClass = GameCanvas.readByte() & 0xFF;
                            carsByClass[i]  = new short[carsInClass * 10];
                            groupCounts[i]   = (short) carsInClass;
                            carPaints[i] = new byte[carsInClass][];
                            for (int j = 0; j < carsByClass[i].length; j++)
                                if (j % 10 == 9)
                                    carsByClass[i][j] = (short) GameCanvas.readShort();
                                else
                                    carsByClass[i][j] = (short) (GameCanvas.readByte() & 0xFF);
                        }
                        // the last slot holds the total count
                        for (int i = 0; i < carClassCount; i++) groupCounts[carClassCount] += groupCounts[i];
                        for (int i = 0; i < carClassCount; i++)
                            for (int j = 0; j < carPaints[i].length; j++)
                            {
                                int paintCount = GameCanvas.readByte() & 0xFF;
                                carPaints[i][j] = new byte[paintCount];
                                for (int k = 0; k < paintCount; k++)
                                    carPaints[i][j][k] = (byte) GameCanvas.readByte();
                            }
                        int trackCount = GameCanvas.readByte() & 0xFF;
                        recordTable = new short[trackCount * 8];
                        for (int i = 0; i < recordTable.length; i++)
                        {
                            recordTable[i] = (short) readSignedByte();
                        }
                        int championshipCount = GameCanvas.readByte() & 0xFF;
                        championshipRaces = new short[championshipCount][];
                        classRewards = new short[championshipCount * 3];
                        championshipNameIds = new short[championshipCount];
                        for (int i = 0; i < championshipCount; i++)
                        {
                            for (int j = 0; j < 1; j++)
                                championshipNameIds[i + j] = (short) GameCanvas.readShort();
                        }
                        for (int i = 0; i < classRewards.length; i++)
                        {
                            if (i % 3 == 1)
                            {
                                classRewards[i] = (short) readSignedByte();
                            }
                            else
                            {
                                classRewards[i] = (short) GameCanvas.readShort();
                            }
                        }
                        for (int i = 0; i < championshipCount; i++)
                        {
                            int cupRaceCount = GameCanvas.readByte() & 0xFF;
                            championshipRaces[i] = new short[cupRaceCount * 3];
                            for (int j = 0; j < championshipRaces[i].length; j++)
                                championshipRaces[i][j] = (short) (GameCanvas.readByte() & 0xFF);
                        }
                        int seriesCount = GameCanvas.readByte() & 0xFF;
                        seriesClassStarts = new byte[seriesCount][championshipCount + 1];
                        seriesStageCounts = new byte[seriesCount];
                        seriesRewards = new short[seriesCount * 3];
                        seriesClassRewards = new short[seriesCount][championshipCount * 3];
                        stageBonuses = new short[seriesCount][];
                        stageDifficulties = new byte[seriesCount][];
                        stageCardFrames = new byte[seriesCount][];
                        stageEvents = new int[seriesCount][][];
                        seriesNameIds = new short[seriesCount];
                        stageNameIds = new short[seriesCount][];
                        for (int i = 0; i < seriesCount; i++)
                        {
                            for (int j = 0; j < 1; j++)
                                seriesNameIds[i + j] = (short) GameCanvas.readShort();
                        }
                        for (int i = 0; i < seriesCount; i++) {
                            for (int j = 0; j < championshipCount + 1; j++) {
                                seriesClassStarts[i][j] = (byte) GameCanvas.readByte();
                            }
                        }
                        for (int i = 0; i < seriesCount; i++) {
                            seriesStageCounts[i] = (byte) GameCanvas.readByte();
                        }
                        for (int i = 0; i < seriesCount; i++) {
                            stageNameIds[i] = new short[seriesStageCounts[i]];
                            for (int j = 0; j < stageNameIds[i].length; j++) {
                                stageNameIds[i][j] = (short) GameCanvas.readShort();
                            }
                        }
                        for (int i = 0; i < seriesRewards.length; i++) {
                            if (i % 3 == 1) {
                                seriesRewards[i] = (short) readSignedByte();
                            } else {
                                seriesRewards[i] = (short) GameCanvas.readShort();
                            }
                        }
                        for (int i = 0; i < seriesCount; i++) {
                            for (int j = 0; j < seriesClassRewards[i].length; j++) {
                                if (j % 3 == 1) {
                                    seriesClassRewards[i][j] = (short) (readSignedByte() + 0);
                                } else {
                                    seriesClassRewards[i][j] = (short) GameCanvas.readShort();
                                }
                            }
                        }
                        for (int i = 0; i < seriesCount; i++) {
                            stageBonuses[i] = new short[seriesStageCounts[i] * 3];
                            for (int j = 0; j < stageBonuses[i].length; j++) {
                                if (j % 3 == 1) {
                                    stageBonuses[i][j] = (short) (readSignedByte() + 0);
                                } else {
                                    stageBonuses[i][j] = (short) GameCanvas.readShort();
                                }
                            }
                        }
                        for (int i = 0; i < seriesCount; i++) {
                            stageDifficulties[i] = new byte[seriesStageCounts[i]];
                            for (int j = 0; j < stageDifficulties[i].length; j++) {
                                stageDifficulties[i][j] = (byte) GameCanvas.readByte();
                            }
                        }
                        for (int i = 0; i < seriesCount; i++) {
                            stageCardFrames[i] = new byte[seriesStageCounts[i]];
                            for (int j = 0; j < stageCardFrames[i].length; j++) {
                                stageCardFrames[i][j] = (byte) GameCanvas.readByte();
                            }
                        }
                        for (int i = 0; i < seriesCount; i++) {
                            stageEvents[i] = new int[seriesStageCounts[i]][];
                            for (int j = 0; j < stageEvents[i].length; j++) {
                                // 13 values per entry
                                int eventCount = GameCanvas.readByte() & 0xFF;
                                stageEvents[i][j] = new int[eventCount * 13];
                                for (int k = 0; k < stageEvents[i][j].length; k++) {
                                    if (k % 13 == 11 || k % 13 == 12) // indices 11 and 12 are stored as int32
                                    {
                                        stageEvents[i][j][k] = GameCanvas.readInt();
                                    }
                                    else if (k % 13 == 9 || k % 13 == 10) {
                                        stageEvents[i][j][k] = GameCanvas.readShort();
                                    } else {
                                        stageEvents[i][j][k] = readSignedByte();
                                    }
                                }
                            }
                        }
                        int tuningGroupCount = GameCanvas.readByte() & 0xFF;
                        tuningItems = new short[tuningGroupCount][];
                        tuningGroupNameIds = new short[tuningGroupCount];
                        for (int i = 0; i < tuningGroupCount; i++) {
                            for (int j = 0; j < 1; j++)
                                tuningGroupNameIds[i + j] = (short) GameCanvas.readShort();
                        }
                        for (int i = 0; i < tuningGroupCount; i++) {
                            int tuningItemCount = GameCanvas.readByte() & 0xFF;
                            tuningItems[i] = new short[tuningItemCount * 5];
                            for (int j = 0; j < tuningItems[i].length; j++) {
                                if (j % 5 == 4) {
                                    tuningItems[i][j] = (short) GameCanvas.readShort();
                                } else {
                                    tuningItems[i][j] = (short) (GameCanvas.readByte() & 0xFF);
                                }
                            }
                        }
                        GameCanvas.closePack();
                        loadTables();
                        trackEventData = new int[13][][];
                        eventCurves = new int[13][][];
                        altCurveCounts = new int[13][];
                        eventEdges = new int[13][][];
                        edgeCounts = new int[13][];
                        objectTables = new int[13][][];
                        eventObjectCounts = new int[13][];
                        trackNameTexts = new int[13][];
                        trackPlaceTexts = new int[13][];
                        trackSurfaceTexts = new int[13][];
                        trackTurns = new int[13][];
                        trackRecordTimes = new int[13][];
                        trackClimbs = new int[13][];
                        trackDescents = new int[13][];
                        trackRatings = new int[13][];
                        trackLengths = new int[13][];
                        trackPanelTurns = new int[13][];
                        GameCanvas.openPack("/18");
                        for (int i = 0; i < recordTable.length / 8; i++) {
                            short trackEntry = recordTable[(i * 8) + 1];
                            if (trackEntry != -1) {
                                GameCanvas.seekEntry(trackEntry);
                                int layoutCount = GameCanvas.readByte() & 0xFF;
                                trackNameTexts[trackEntry] = new int[layoutCount];
                                trackPlaceTexts[trackEntry] = new int[layoutCount];
                                trackSurfaceTexts[trackEntry] = new int[layoutCount];
                                trackTurns[trackEntry] = new int[layoutCount];
                                trackRecordTimes[trackEntry] = new int[layoutCount];
                                trackClimbs[trackEntry] = new int[layoutCount];
                                trackDescents[trackEntry] = new int[layoutCount];
                                trackRatings[trackEntry] = new int[layoutCount];
                                trackLengths[trackEntry] = new int[layoutCount];
                                trackPanelTurns[trackEntry] = new int[layoutCount];
                                for (int j = 0; j < layoutCount; j++) {
                                    trackNameTexts[trackEntry][j] = GameCanvas.readShort();
                                    trackPlaceTexts[trackEntry][j] = GameCanvas.readShort();
                                    trackSurfaceTexts[trackEntry][j] = GameCanvas.readShort();
                                    trackTurns[trackEntry][j] = (GameCanvas.readByte() & 0xFF);
                                    trackRecordTimes[trackEntry][j] = GameCanvas.readInt();
                                    trackClimbs[trackEntry][j] = readSignedByte();
                                    trackDescents[trackEntry][j] = readSignedByte();
                                    trackRatings[trackEntry][j] = (GameCanvas.readByte() & 0xFF);
                                    trackLengths[trackEntry][j] = GameCanvas.readShort();
                                    trackPanelTurns[trackEntry][j] = (GameCanvas.readByte() & 0xFF);
                                }
                                int trackEventCount = GameCanvas.readByte() & 0xFF;
                                trackEventData[trackEntry] = new int[trackEventCount][18];
                                eventCurves[trackEntry] = new int[trackEventCount][];
                                altCurveCounts[trackEntry] = new int[trackEventCount];
                                eventEdges[trackEntry] = new int[trackEventCount][];
                                edgeCounts[trackEntry] = new int[trackEventCount];
                                objectTables[trackEntry] = new int[trackEventCount][];
                                eventObjectCounts[trackEntry] = new int[trackEventCount];
                                for (int j = 0; j < trackEventCount; j++) {
                                    trackEventData[trackEntry][j][0] = (GameCanvas.readByte() & 0xFF);
                                    trackEventData[trackEntry][j][1] = readSignedInt();
                                    trackEventData[trackEntry][j][2] = readSignedInt();
                                    trackEventData[trackEntry][j][3] = readSignedInt();
                                    trackEventData[trackEntry][j][4] = (GameCanvas.readByte() & 0xFF);
                                    trackEventData[trackEntry][j][5] = (GameCanvas.readByte() & 0xFF);
                                    trackEventData[trackEntry][j][6] = readSignedShort();
                                    trackEventData[trackEntry][j][7] = readSignedShort();
                                    trackEventData[trackEntry][j][8] = readSignedByte();
                                    trackEventData[trackEntry][j][9] = readSignedByte();
                                    trackEventData[trackEntry][j][10] = readSignedByte();
                                    trackEventData[trackEntry][j][11] = readSignedByte();
                                    trackEventData[trackEntry][j][12] = GameCanvas.readShort();
                                    trackEventData[trackEntry][j][13] = (readSignedByte());
                                    trackEventData[trackEntry][j][14] = (readSignedByte());
                                    trackEventData[trackEntry][j][15] = (GameCanvas.readByte() & 0xFF);
                                    trackEventData[trackEntry][j][16] = (GameCanvas.readByte() & 0xFF);
                                    trackEventData[trackEntry][j][17] = (GameCanvas.readByte() & 0xFF);
                                    int curveCount = (GameCanvas.readByte() & 0xFF);
                                    altCurveCounts[trackEntry][j] = curveCount;
                                    eventCurves[trackEntry][j] = new int[curveCount * 3];
                                    for (int k = 0; k < curveCount; k++) {
                                        eventCurves[trackEntry][j][k * 3] = GameCanvas.readShort();
                                        eventCurves[trackEntry][j][(k * 3) + 1] = (GameCanvas.readByte() & 0xFF);
                                        eventCurves[trackEntry][j][(k * 3) + 2] = GameCanvas.readShort();
                                    }
                                    int edgeCount = (GameCanvas.readByte() & 0xFF);
                                    edgeCounts[trackEntry][j] = edgeCount;
                                    eventEdges[trackEntry][j] = new int[edgeCount * 6];
                                    for (int k = 0; k < edgeCount; k++) {
                                        eventEdges[trackEntry][j][k * 6] = (GameCanvas.readByte() & 0xFF);
                                        eventEdges[trackEntry][j][(k * 6) + 1] = (short) GameCanvas.readShort();
                                        eventEdges[trackEntry][j][(k * 6) + 2] = (GameCanvas.readByte() & 0xFF);
                                        eventEdges[trackEntry][j][(k * 6) + 3] = (short) (GameCanvas.readShort());
                                        eventEdges[trackEntry][j][(k * 6) + 4] = (short) (GameCanvas.readShort());
                                        eventEdges[trackEntry][j][(k * 6) + 5] = 0;
                                    }
                                    int animCount = (GameCanvas.readByte() & 0xFF);
                                    if (animCount > 0) {
                                        // these records are read and skipped
                                        for (int k = 0; k < animCount; k++) {
                                            GameCanvas.readByte();
                                            GameCanvas.readShort();
                                            GameCanvas.readShort();
                                            GameCanvas.readShort();
                                        }
                                    }
                                    int eventObjectCount = (GameCanvas.readByte() & 0xFF);
                                    if (eventObjectCount > 0) {
                                        eventObjectCounts[trackEntry][j] = eventObjectCount;
                                        objectTables[trackEntry][j] = new int[eventObjectCount];
                                        for (int k = 0; k < eventObjectCount; k++) {
                                            objectTables[trackEntry][j][k] = (GameCanvas.readShort());
                                        }
                                    }
                                    int trackNumber = getRecordTrack(i);
                                    if (splitPoints == null) splitPoints = new short[13][][];
                                    if (splitPoints[trackNumber] == null) splitPoints[trackNumber] = new short[trackEventCount][];
                                    int techDataLen;
                                    if ((techDataLen = readSignedShort()) > 0) {
                                        splitPoints[trackNumber][j] = new short[techDataLen];
                                        for (int k = 0; k < techDataLen; k++) {
                                            splitPoints[trackNumber][j][k] = (short) readSignedShort();
                                        }
                                    }
                                }
                            }
                        }

                        GameCanvas.closePack();
                        for (int i = 0; i < recordTable.length / 8; i++) {
                            int trackNumber = getRecordTrack(i);
                            int maxNumber = GameCanvas.fixedDiv(ringMaxRadius, outlineMaxByte);
                            GameCanvas.openPack("/17");
                            GameCanvas.seekEntry(trackNumber);
                            if (trackOutlines == null) trackOutlines = new int[13][3][];
                            trackOutlines[trackNumber][0] = new int[36];
                            trackOutlines[trackNumber][1] = new int[36];
                            trackOutlines[trackNumber][2] = new int[36];
                            for (int baseOff = 0; baseOff < 36; baseOff++) {
                                trackOutlines[trackNumber][0][baseOff] = (GameCanvas.readShort());
                                int movX = (readSignedByte());
                                movX = movX << 12;
                                movX = GameCanvas.fixedMul(movX, maxNumber);
                                trackOutlines[trackNumber][1][baseOff] = movX;
                                int movY = (readSignedByte());
                                movY = movY << 12;
                                movY = GameCanvas.fixedMul(movY, maxNumber);
                                trackOutlines[trackNumber][2][baseOff] = movY;
                            }
                            GameCanvas.closePack();
                        }

                        if (carTuningBits == null) {
                            carTuningBits = new byte[getTotalCarCount()][tuningItems.length];
                        }
                        advancedEnabled = true;
                        if (bestTimes == null) {
                            bestTimes = new int[(recordTable.length / 8) * 2];
                            for (int i = 0; i < bestTimes.length; i += 2) {
                                bestTimes[i] = ((trackRecordTimes[getRecordTrack(i / 2)][0]) * 4096) / 1000;
                            }
                        }
                        if (cupRaceResults == null) {
                            int recordCount = 0;
                            for (int i = 0; i < championshipRaces.length; i++) {
                                recordCount += getChampionshipRaceCount(i);
                            }
                            cupRaceResults = new int[recordCount * 2];
                        }
                        if (eventResults == null) {
                            eventResults = new int[stageEvents.length][][];
                            for (int i = 0; i < stageEvents.length; i++) {
                                eventResults[i] = new int[seriesStageCounts[i]][];
                                for (int j = 0; j < seriesStageCounts[i]; j++) {
                                    int pointC = getCareerEventCount(i, j);
                                    eventResults[i][j] = new int[pointC * 3];
                                }
                            }
                        }

                        initProfile();

                        break;

                    case 2:
                        GameCanvas.openPack("/13");
                        images[0] = loadImage(0);
                        GameCanvas.closePack();
                        bitmapBuffer = Sprite.pixelBuffer;
                        for (int i = 0; i < (14 * GameCanvas.screenWidth); i++)
                            bitmapBuffer[i] = 0xCC000000;
                        break;

                    case 3:
                        setSlot(1, 1, true, true);
                        if (sprites[2] == null) setSlot(2, 1, true, true);
                        setSlot(5, 1, true, true);
                        setSlot(6, 3, true, true);
                        setSlot(3, 1, true, true);
                        setSlot(10, 1, false, false);
                        setSlot(30, 1, true, true);
                        setSlot(7, 1, true, true);
                        setSlot(8, 1, true, true);
                        setSlot(11, 1, true, true);
                        setSlot(12, 1, true, true);
                        setSlot(13, 0x0f, true, true);
                        for (int i = 0; i < getTotalCarCount(); i++)
                            setSlot(getCarSpriteSlot(i), 1, false, false);

                        loadItemIndex     = 0;
                        GameCanvas.openPack("/12");
                        break;

                    case 4: // one marked slot per step; the step is repeated until all are done
                        while (loadItemIndex < 70 && !slotsToLoad[loadItemIndex]) { loadItemIndex++; loadProgressTicks++; }
                        if (loadItemIndex >= 70)
                        {
                            loadItemIndex = 0;
                        }
                        else
                        {
                            if (loadItemIndex >= 43)
                                loadSlot(loadItemIndex, false);
                            loadItemIndex++;
                            loadStep--;
                        }
                        break;

                    case 5:
                        GameCanvas.closePack();
                        for (int i = 0; i < getTotalCarCount(); i++)
                        {
                            int carSpriteIndex = getCarSpriteSlot(i);
                            if (carSpriteIndex >= 0) slotsToLoad[carSpriteIndex] = false;
                        }
                        GameCanvas.openPack("/11");
                        loadSlot(1, false);
                        loadSlot(5, false);
                        loadSlot(6, false);
                        loadSlot(3, false);
                        loadSlot(10, false);
                        if (sprites[2] == null) loadSlot(2, false);
                        loadSlot(11, false);
                        loadSlot(12, false);
                        loadSlot(13, false);
                        GameCanvas.closePack();
                        GameCanvas.openPack("/6");
                        loadSlot(30, false);
                        loadSlot(7, false);
                        loadSlot(8, false);
                        GameCanvas.closePack();

                        loadItemIndex     = 0;
                        break;

                    case 6: // one marked slot per step; the step is repeated until all are done
                        while (loadItemIndex < 70 && !slotsToLoad[loadItemIndex]) { loadItemIndex++; loadProgressTicks++; }
                        if (loadItemIndex >= 70)
                        {
                            loadItemIndex = 0;
                        }
                        else
                        {
                            if (loadItemIndex >= 43)
                            {
                                Sprite sprite = sprites[loadItemIndex];
                                int mask = slotCacheMasks[loadItemIndex];
                                boolean build = (mask & 0x10000) != 0;
                                boolean release = (mask & 0x20000) != 0;
                                int frameBits = mask & 0xFFFF;
                                // build the cache for every bit set in the low 16 bits
                                for (int bit = 0; frameBits >> bit != 0; bit++)
                                {
                                    if ((frameBits >> bit & 1) != 0 && build)
                                        sprite.buildCache(bit, 0, -1, -1);
                                }
                                if (frameBits == 0 && build)
                                    sprite.buildCache(0, 0, -1, -1);
                                if (build && release)
                                    sprite.freeData();
                            }
                            slotsToLoad[loadItemIndex] = false;
                            loadItemIndex++;
                            loadStep--;
                        }
                        break;

                    case 8:
                        for (int i = 0; i < getTotalCarCount(); i++)
                        {
                            int carSpriteSlot = getCarSpriteSlot(i);
                            if (carSpriteSlot >= 0)
                            {
                                Effects.loadFrame(carSpriteSlot, 32, null, 5, false);
                                sprites[carSpriteSlot].freeData();
                            }
                        }
                        break;

                    case 10:
                        GameCanvas.openPack("/5");
                        break;

                    case 14:
                        SoundPlayer.release();
                        SoundPlayer.initialize(16);
                        markSoundToLoad(5, false);
                        markSoundToLoad(15, false);
                        markSoundToLoad(14, false);
                        GameCanvas.openPack("/10");
                        break;

                    case 16:
                        GameCanvas.closePack();
                        break;

                    case 17:
                        Dialog.init(GloftREDR.instance, GameCanvas.canvas, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        mapping = new int[20];
                        mapping[0] = 0; mapping[1] = 21; mapping[2] = 32; mapping[3] = 23;
                        mapping[4] = 24; mapping[5] = 25;
                        mapping[16] = 0; mapping[18] = 25; mapping[19] = 26;
                        mapping[10] = 23;
                        mapping[12] = 24;
                        mapping[11] = 25;
                        break;

                    case 11:
                        if (fontSprites[0] == null) fontSprites[0] = buildSprite(0, 3, 255, true, true);
                        if (fontSprites[2] == null) fontSprites[2] = buildSprite(2, 0xf, 255, true, true);
                        break;
                    case 12:
                        fontSprites[0].setMapping((short[])GameCanvas.loadData(4));
                        fontSprites[2].setMapping((short[])GameCanvas.loadData(6));
                        break;
                    case 15:
                        loadNextSound();
                        break;

                    case 13:
                        GameCanvas.closePack();
                        break;
                    default: break;
                }
            }

            if (!loadFinished)
            {
                loadProgressTicks++;
                if (++loadStep >= stepLimit)
                {
                    loadProgressTicks = progressTarget;
                    // drop the finished phase and go on with the next one
                    if      ((loadPhasesLeft & 2) != 0) loadPhasesLeft &= ~2;
                    else if ((loadPhasesLeft & 4) != 0) loadPhasesLeft &= ~4;
                    else if ((loadPhasesLeft & 8) != 0) loadPhasesLeft &= ~8;
                    if (loadPhasesLeft == 0)
                    {
                        loadFinished = true;
                    }
                    else
                    {
                        loadStep = 0;
                        stepLimit  = countLoadSteps(loadPhasesLeft);
                    }
                }
            }
            if (loadFinished)
            {
                advanceBlinkTimer((GameCanvas.frameTime << 12) / 1000);
                needsRedraw = true;
                int continueKey = GameCanvas.getKeyAction();
                if (continueKey == 5 || continueKey == 11)
                    pushUnique(stateAfterLoad);
            }
		}

        // ── PAINT ────────────────────────────────────────────────────────────
		if (statePhase == 2)
        {
			boolean mustRedraw = needsRedraw | GameCanvas.forceRedraw;
            GameCanvas.setClipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            if (mustRedraw)
            {
                GameCanvas.graphics.setColor(0x00ADB4BC);
                GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if ((loadFlags & 2) == 0 && (loadFlags & 8) == 0)
                {
                    if ((loadFlags & 4) != 0)
                    {
                        fontSprites[1].setPalette(2);
                        short[] lines = fontSprites[1].wrapText(loadingTip, 200);
                        fontSprites[1].startLine = 0;
                        fontSprites[1].drawWrapped(GameCanvas.graphics, loadingTip, lines, 120, 160, 0, -1, 3, -1);
                        fontSprites[1].restore();
                    }
                }
                else if (gameMode == 1)
                {
                    int x0 = 120;
                    int numberOffsetX = -48;
                    if (getChampionshipRaceCount(championshipIndex) > 4) { numberOffsetX = -80; sprites[4].drawFrame(GameCanvas.graphics, 10, x0, 20, 0, 0, 0); sprites[4].drawFrame(GameCanvas.graphics, 0xC + championshipRace, x0, 20, 0, 0, 0); }
                    else { sprites[4].drawFrame(GameCanvas.graphics, 0xB, x0, 20, 0, 0, 0);
                           sprites[4].drawFrame(GameCanvas.graphics, 0xD + championshipRace, x0, 20, 0, 0, 0); }
                    for (int raceIndex = 0; raceIndex < getChampionshipRaceCount(championshipIndex); raceIndex++) {
                        fontSprites[1].setPalette(1);
                        fontSprites[1].drawText(GameCanvas.graphics, String.valueOf(raceIndex + 1), x0 + numberOffsetX, 33, 3, true);
                        if (isBitSet(championshipIndex, raceIndex)) {
                            sprites[4].drawFrame(GameCanvas.graphics,
                                0x13, x0 + numberOffsetX + 10, 41, 0, 0, 0);
                        }
                        x0 += 32;
                    }
                    textBuffer.delete(0, textBuffer.length());
                    textBuffer.append(eventTypeNames[currentRace]);
                    if (equalCount > 1) {
                        textBuffer.append(" ");
                        textBuffer.append(String.valueOf(lowerCount + 1));
                    }
                    fontSprites[1].setPalette(2);
                    fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 120, 70, 17, true);
                    fontSprites[1].drawText(GameCanvas.graphics, trackNames[currentRace], 120, 90, 17, true);
                    fontSprites[1].setPalette(2);
                    short[] descLines = fontSprites[1].wrapText(eventTypeDescs[currentRace], 200);
                    fontSprites[1].startLine = 0;
                    fontSprites[1].drawWrapped(GameCanvas.graphics, eventTypeDescs[currentRace], descLines, 120, 170, 0, -1, 3, -1);
                    fontSprites[1].restore();
                }
                else
                {
                    fontSprites[1].setPalette(2);
                    fontSprites[1].drawText(GameCanvas.graphics, eventTypeNames[currentRace], 120, 20, 17, true);
                    fontSprites[1].drawText(GameCanvas.graphics, trackNames[currentRace], 120, 40, 17, true);
                    sprites[30].drawFrame(GameCanvas.graphics, racePreviewFrames[currentRace], 40, 85, 0, 0, 0);
                    fontSprites[1].drawText(GameCanvas.graphics, locationLabel, 35, 180, 20, true);
                    fontSprites[1].drawText(GameCanvas.graphics, trackLocation, 165, 180, 17, true);
                    fontSprites[1].drawText(GameCanvas.graphics, surfaceLabel, 35, 205, 20, true);
                    fontSprites[1].drawText(GameCanvas.graphics, trackSurface, 165, 205, 17, true);
                    fontSprites[1].drawText(GameCanvas.graphics, turnsLabel, 35, 230, 20, true);
                    fontSprites[1].drawText(GameCanvas.graphics, trackTurnsText, 165, 230, 17, true);
                }

                // bottom line: the title text once loading is done, the image path while loading
                fontSprites[1].setPalette(2);
                if (loadFinished)
                {
                    if (isBlinkOn())
                        fontSprites[1].drawText(GameCanvas.graphics, pressKeyText, 10, 264, 20, true);
                }
                else
                {
                    fontSprites[1].drawText(GameCanvas.graphics, loadingText, 10, 264, 20, true);
                }
                needsRedraw = false;
            }
            int totalTicks = progressTarget == 0 ? 100 : progressTarget;

            // map preview with the path drawn up to the current progress
            if (((loadFlags & 2) != 0 || (loadFlags & 8) != 0) && gameMode != 1)
			{
                byte mapFrame = raceTracks[currentRace];
				int ox     = sprites[10].getFrameX(mapFrame);
				int oy     = sprites[10].getFrameY(mapFrame);
				int fw     = sprites[10].getFrameWidth(mapFrame);
				int fh     = sprites[10].getFrameHeight(mapFrame);
                GameCanvas.graphics.setColor(0x00ADB4BC);
                GameCanvas.graphics.fillRect(170 + ox, 120 + oy, fw, fh);
                sprites[10].drawFrame(GameCanvas.graphics, mapFrame, 170, 120, 0, 0, 0);
                if (routePoints != null)
                {
                    int lastX = 170 + ox + routePoints[1];
                    int lastY = 120 + oy + routePoints[2];
                    if (loadProgressTicks != progressTarget || !isBlinkOn())
                    for (int i = 1; i <= loadProgressTicks; i++)
                    {
                        int ds = i * ((routePoints.length / 3) - 1) / progressTarget;
                        int tx = 170 + ox + routePoints[ds * 3 + 1];
                        int ty = 120 + oy + routePoints[ds * 3 + 2];
                        GameCanvas.graphics.setColor(0x00FF0000);
                        GameCanvas.drawLine(tx, ty, lastX, lastY);
                        lastX = tx;
                        lastY = ty;
                    }
                }
			}

            // bottom progress bar
            Sprite pb = sprites[29];
            int barPieceWidth = pb.getFrameWidth(0);
            int barPieceHeight = pb.getFrameHeight(0);
            int barFillWidth = (234 * loadProgressTicks) / totalTicks;
			if (barFillWidth > 234) barFillWidth = 234;
            GameCanvas.graphics.setColor(0x0081909A);
            GameCanvas.fillRect(0, 284, GameCanvas.screenWidth, 18);
            GameCanvas.setClipRect(3, 287, GameCanvas.screenWidth - 6, barPieceHeight);
            
            sprites[29].drawFrame(GameCanvas.graphics, 1, 3 + barFillWidth, 287, 0, 0, 0);
            
            // fill the bar leftwards from its end
            for (int rx = (3 + barFillWidth); rx >= 3; rx -= barPieceWidth) {
                sprites[29].drawFrame(GameCanvas.graphics, 0, rx, 287, 0, 0, 0);
            }
            GameCanvas.setClipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}
	}

   private static void drawSelector(int x, int y) {
      sprites[4].drawFrame(GameCanvas.graphics, 18, x, y, 0, 0, 0);
   }

   private static void drawMenu() {
      boolean redraw = needsRedraw | GameCanvas.forceRedraw;
      advanceBlinkTimer((GameCanvas.frameTime << 12) / 1000);

      if (GameCanvas.forceRedraw) {
         SoundPlayer.stop();
      }

      if (redraw) {
         sprites[1].setPalette(0);
         sprites[1].drawFrame(GameCanvas.graphics, 0, 0, 0, 0, 0, 0);
         drawTitleBar();
         int panelX = GameCanvas.screenWidth - 176 >> 1;
         GameCanvas.setFillColor(-2011028958);
         GameCanvas.fillAlphaRect(GameCanvas.graphics, panelX, 45, 176, 230);
         if (cheatActive) {
            fontSprites[0].drawText(GameCanvas.graphics, "CHEAT ENABLED", 0, 5, 20, true);
         }

         int itemCount = 7;
         boolean entryEnabled;
         if (!(entryEnabled = Dialog.isEntryEnabled())) {
            itemCount--;
         }

         int itemY = 45 + (230 - itemCount * 28) / 2;

         for(int item = 0; item < 7; ++item) {
            fontSprites[1].setPalette(0);
            if (item == 2) {
               // this entry is skipped entirely while it is disabled
               if (!entryEnabled) {
                  continue;
               }

               fontSprites[1].setPalette(3);
            }

            if (item == menuCursor) {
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
            fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(mainMenuTextIds[item]), panelX + 35, itemY + 4, 20, true);
            if (item == 2 && hasItem && isBlinkOn()) {
               GameCanvas.graphics.drawImage(images[0], 239, itemY + 8, 24);
            }

            itemY += 28;
         }
      }

   }

   private static void updateStartEventConfirm(int statePhase) {
      if (statePhase == 0) {
         setChoiceCount(2);
         choiceIndex = 1;
         setMessage(369, 46);
         setDialogPanel(2, noYesLabelIds);
         setSoftKeys(1, 2);
         needsRedraw = true;
      }

      if (statePhase == 1) {
         if (GameCanvas.forceRedraw) {
            choiceIndex = 1;
         }

         if (handleChoiceKeys(7, 7, true)) {
            if (choiceIndex == 1) {
               if (seriesLendsCar) {
                  playerCar = getCareerEventField(seriesIndex, careerStage, careerEvent, 8);
                  playerPaint = 0;
               }

               for(int slot = 0; slot < raceCount; ++slot) {
                  eventTypeNames[slot] = GameCanvas.getString(227 + raceKinds[slot]);
                  eventTypeDescs[slot] = GameCanvas.getString(237 + raceKinds[slot]);
               }

               int assistMode;
               if ((assistMode = trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][16] & 3) == 1) {
                  Kart.easyAssist = true;
               } else if (assistMode == 2) {
                  Kart.easyAssist = false;
               }

               Kart.manualGearbox = (trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][16] & 4) >> 2;
               hasRacingLine = true;
               Kart.difficulty = stageDifficulties[seriesIndex][careerStage];
               setLoadTarget(2, 45);
               push(4);
            } else {
               pop();
            }
         }
      }

      if (statePhase == 2 && (needsRedraw | GameCanvas.forceRedraw)) {
         drawEventListScreen();
         drawHeaderPanel(choiceIndex, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1);
      }

   }

   private static void continueAfterRace() {
      int nextIndex;
      if (!isLastRace() && (gameMode != 1 || raceWon)) {
         if (gameMode != 1) {
            setLoadTarget(8, 45);
         } else {
            if (gameMode == 1) {
               playerCar = raceCars[currentRace + 1];
               computeSiblingCounts(championshipRace + 1, currentRace + 1);
            }

            setLoadTarget(8, 46);
         }
      } else {
         if (gameMode == 2) {
            if (raceWon) {
               setLoadTarget(4, 36);
               pushUnique(4);
               return;
            }

            if (raceKinds[currentRace] == 0) {
               setLoadTarget(4, 36);
               pushUnique(4);
               return;
            }
         }

         if (championshipWon) {
            setLoadTarget(4, 40);
         } else if (gameMode == 0 && raceWon) {
            if ((nextIndex = raceRecords[0] + 1) < quickRaceTrackCount && !isQuickRaceTrackOpen(nextIndex)) {
               setLoadTarget(4, 42);
            } else {
               setLoadTarget(4, raceReturnState);
            }
         } else {
            setLoadTarget(4, raceReturnState);
         }
      }

      pushUnique(4);
   }

   private static void resetMessageBox() {
      if (messageBoxTextIds == null) {
         messageBoxTextIds = new int[1];
         messageBoxTextIds[0] = -1;
      }

      messageBoxTitleId = 373;
      messageBoxNextState = -1;
   }

   private static void setMessageBoxText(int value) {
      if (messageBoxTextIds == null) {
         resetMessageBox();
      }

      messageBoxTextIds[0] = value;
   }

   private static void drawInfoPanel(int top) {
      int[] rect = new int[4];
      sprites[2].getRect(76, 0, rect, 0);
      int panelX = GameCanvas.screenWidth - rect[2] >> 1;
      int panelY = top + 40;
      GameCanvas.setFillColor(-1726934767);
      GameCanvas.fillAlphaRect(GameCanvas.graphics, panelX + rect[0], panelY + rect[1], rect[2], rect[3]);
      sprites[2].drawFrame(GameCanvas.graphics, 76, panelX, panelY, 0, 0, 0);
      sprites[2].drawFrame(GameCanvas.graphics, 38 + raceRecords[currentRace], 20, top + 45, 0, 0, 0);
      sprites[30].drawFrame(GameCanvas.graphics, racePreviewFrames[currentRace], 170, top + 50, 0, 0, 0);
      // shadow first, then the bright text two pixels higher
      drawTrackOutline(raceTracks[currentRace], 120, top + 132, 5329233, true);
      drawTrackOutline(raceTracks[currentRace], 120, top + 130, 13520977, true);
      int frameCount = sprites[11].getFrameCount(1);
      int frame = GameCanvas.frameTick / 2 % frameCount;
      int arrowY = top + 120;
      sprites[11].drawAnimFrame(GameCanvas.graphics, 1, frame, 215, arrowY, 0, 0, 0);
      sprites[11].drawAnimFrame(GameCanvas.graphics, 0, frame, 25, arrowY, 0, 0, 0);
      sprites[2].getRect(76, 1, rect, 0);
      GameCanvas.graphics.setColor(3355443);
      GameCanvas.graphics.fillRoundRect(panelX + rect[0], panelY + rect[1], rect[2], rect[3], 5, 5);
      int lineY = top + 167;
      fontSprites[1].setPalette(3);
      fontSprites[1].drawText(GameCanvas.graphics, trackNames[currentRace], 120, lineY, 17, true);
      lineY = top + 183;
      fontSprites[1].setPalette(3);
      fontSprites[1].drawText(GameCanvas.graphics, locationLabel, 35, lineY, 20, true);
      fontSprites[1].setPalette(0);
      fontSprites[1].drawText(GameCanvas.graphics, trackLocation, 145, lineY, 20, true);
      lineY += 15;
      fontSprites[1].setPalette(3);
      fontSprites[1].drawText(GameCanvas.graphics, bestTimeLabel, 35, lineY, 20, true);
      fontSprites[1].setPalette(0);
      formatTime(getBestTime(raceRecords[currentRace], 0), true, true, false);
      fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 145, lineY, 20, true);
      lineY += 15;
      fontSprites[1].setPalette(3);
      fontSprites[1].drawText(GameCanvas.graphics, surfaceLabel, 35, lineY, 20, true);
      fontSprites[1].setPalette(0);
      fontSprites[1].drawText(GameCanvas.graphics, trackSurface, 145, lineY, 20, true);
      lineY += 15;
      fontSprites[1].setPalette(3);
      fontSprites[1].drawText(GameCanvas.graphics, turnsLabel, 35, lineY, 20, true);
      fontSprites[1].setPalette(0);
      fontSprites[1].drawText(GameCanvas.graphics, trackTurnsText, 145, lineY, 20, true);
   }

   private static void drawSummaryBox(int x, int y, int height) {
      drawStatsPanel(50, 160, 176, -1, -1, false);
   }

   private static void drawLargeSummary(int x, int y, int height, boolean highlight) {
      drawStatsPanel(30, 140, 199, -1, -1, true);
   }

   private static void drawStatsPanel(int x, int rightX, int y, int reductionPercent, int bonusPercent, boolean applyModifiers) {
      int startY = y;
      int accelTime = carPhysics[getCarField(shownCar, 0)][8] * 10;
      if (applyModifiers) {
         if (reductionPercent > 0) {
            accelTime -= accelTime * reductionPercent / 100;
         } else {
            accelTime -= accelTime * sumUpgradePercents(shownCar, 0, -1, -1) / 100;
         }

         if (reductionPercent > 0 && sumUpgradePercents(shownCar, 0, -1, -1) > reductionPercent) {
            fontSprites[2].setPalette(3);
         } else if (sumUpgradePercents(shownCar, 0, -1, -1) < reductionPercent) {
            fontSprites[2].setPalette(2);
         } else {
            fontSprites[2].setPalette(1);
         }
      } else {
         fontSprites[2].setPalette(1);
      }

      fontSprites[1].setPalette(1);
      fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(carStatLabelIds[0]), x, startY, 20, true);
      y += 16;
      int firstValueY = y;
      textBuffer.delete(0, textBuffer.length());
      textBuffer.append(accelTime / 100);
      textBuffer.append(decimalSeparator);
      textBuffer.append(accelTime % 100 / 10);
      textBuffer.append(accelTime % 10);
      textBuffer.append(" ");
      textBuffer.append(GameCanvas.getString(37));
      fontSprites[2].drawText(GameCanvas.graphics, textBuffer.toString(), x, y, 20, true);
      int speed = carPhysics[getCarField(shownCar, 0)][0];
      if (applyModifiers) {
         if (bonusPercent > 0) {
            speed += speed * bonusPercent / 100;
         } else {
            speed += speed * sumUpgradePercents(shownCar, 3, -1, -1) / 100;
         }

         if (reductionPercent > 0 && sumUpgradePercents(shownCar, 3, -1, -1) > bonusPercent) {
            fontSprites[2].setPalette(3);
         } else if (sumUpgradePercents(shownCar, 3, -1, -1) < bonusPercent) {
            fontSprites[2].setPalette(2);
         } else {
            fontSprites[2].setPalette(1);
         }
      } else {
         fontSprites[2].setPalette(1);
      }

      y += 14;
      int secondLabelY = y;
      fontSprites[1].setPalette(1);
      fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(carStatLabelIds[1]), x, y, 20, true);
      y += 16;
      int secondValueY = y;
      textBuffer.delete(0, textBuffer.length());
      textBuffer.append(String.valueOf(speedToKmh(speed)));
      textBuffer.append(" ");
      textBuffer.append(GameCanvas.getString(34));
      fontSprites[2].drawText(GameCanvas.graphics, textBuffer.toString(), x, y, 20, true);
      int power = carPhysics[getCarField(shownCar, 0)][9];
      if (applyModifiers) {
         if (bonusPercent > 0) {
            power += power * bonusPercent / 100;
         } else {
            power += power * sumUpgradePercents(shownCar, 3, -1, -1) / 100;
         }

         if (reductionPercent > 0 && sumUpgradePercents(shownCar, 3, -1, -1) > bonusPercent) {
            fontSprites[2].setPalette(3);
         } else if (sumUpgradePercents(shownCar, 3, -1, -1) < bonusPercent) {
            fontSprites[2].setPalette(2);
         } else {
            fontSprites[2].setPalette(1);
         }
      } else {
         fontSprites[2].setPalette(1);
      }

      y += 14;
      int thirdLabelY = y;
      fontSprites[1].setPalette(1);
      fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(carStatLabelIds[2]), x, y, 20, true);
      y += 16;
      int thirdValueY = y;
      textBuffer.delete(0, textBuffer.length());
      textBuffer.append(String.valueOf(power));
      textBuffer.append(" ");
      textBuffer.append(GameCanvas.getString(36));
      fontSprites[2].drawText(GameCanvas.graphics, textBuffer.toString(), x, y, 20, true);
      fontSprites[1].setPalette(1);
      fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(carStatLabelIds[3]), rightX, startY, 20, true);
      fontSprites[2].setPalette(1);
      fontSprites[2].drawText(GameCanvas.graphics, GameCanvas.getString(getCarSpecsId(shownCar)), rightX, firstValueY, 20, true);
      fontSprites[1].setPalette(1);
      fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(carStatLabelIds[4]), rightX, secondLabelY, 20, true);
      fontSprites[2].setPalette(1);
      fontSprites[2].drawText(GameCanvas.graphics, GameCanvas.getString(getCarSpecsId(shownCar) + 4 - 3), rightX, secondValueY, 20, true);
      fontSprites[1].setPalette(1);
      fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(carStatLabelIds[5]), rightX, thirdLabelY, 20, true);
      fontSprites[2].setPalette(1);
      fontSprites[2].drawText(GameCanvas.graphics, GameCanvas.getString(getCarSpecsId(shownCar) + 5 - 3), rightX, thirdValueY, 20, true);
   }

   private static void drawPaintSwatches(int x, int width, int centerY) {
      int count = getCarPaintColorCount(shownCar);
      int halfHeight = count * 14 >> 1;
      if (halfHeight + 208 > 272) {
         centerY = 272 - halfHeight;
      }

      int top = centerY - halfHeight;

      for(int row = 0; row < count; ++row) {
         sprites[2].drawFrame(GameCanvas.graphics, 8 + getCarPaintColor(shownCar, row), 15, top + row * 14, 0, 0, 0);
         if (row == shownPaint) {
            sprites[2].drawFrame(GameCanvas.graphics, 37, 15, top + row * 14, 0, 0, 0);
         }
      }

      int frameCount = sprites[11].getFrameCount(10);
      int frame = GameCanvas.frameTick / 2 % frameCount;
      if (count > 1) {
         sprites[11].drawAnimFrame(GameCanvas.graphics, 10, frame, 14, top - 16, 0, 0, 0);
         sprites[11].drawAnimFrame(GameCanvas.graphics, 11, frame, 14, top + (count - 1) * 14 + 16, 0, 0, 0);
      }

   }

  private static void updateChampionshipRacesScreen(int statePhase) {
        if (statePhase == 0) {
            resetList(getChampionshipRaceCount(championshipIndex));
            setListCursor(0);
            setTitleText(347);
            setSoftKeys(1, 2);
            needsRedraw = true;
            lowerCount = 0;
            equalCount = 1;
        }
        if (statePhase == 3) {
            savedCursors[22] = (short) menuCursor;
            raceReturnState = 22;
            championshipRace = menuCursor;
            gameMode = 1;
        }
        if (statePhase == 1) {
            processKeys();
            if (handleListKeysWithValues(1, 7, 7, true)) {
                int racesInRun = 1;
                for (int nextRace = menuCursor + 1; nextRace < getChampionshipRaceCount(championshipIndex) && !isBitSet(championshipIndex, nextRace); nextRace++) {
                    racesInRun++;
                }
                setRaceCount(racesInRun);
                for (int raceSlot = 0; raceSlot < raceCount; raceSlot++) {
                    raceRecords[raceSlot] = (byte) getChampionshipRaceTrack(championshipIndex, menuCursor + raceSlot);
                    raceTracks[raceSlot] = (byte) getRecordTrack(getChampionshipRaceTrack(championshipIndex, menuCursor + raceSlot));
                    raceEvents[raceSlot] = (byte) getChampionshipRaceEvent(championshipIndex, menuCursor + raceSlot);
                    raceKinds[raceSlot] = (byte) trackEventData[raceTracks[raceSlot]][raceEvents[raceSlot]][0];
                    int layoutIndex = trackEventData[raceTracks[raceSlot]][raceEvents[raceSlot]][4];
                    trackNames[raceSlot] = GameCanvas.getString(trackNameTexts[raceTracks[raceSlot]][layoutIndex]);
                    raceCars[raceSlot] = (byte) getChampionshipRaceCar(championshipIndex, menuCursor + raceSlot);
                    eventTypeNames[raceSlot] = GameCanvas.getString(227 + raceKinds[raceSlot]);
                    eventTypeDescs[raceSlot] = GameCanvas.getString(237 + raceKinds[raceSlot]);
                }
                computeSiblingCounts(menuCursor, currentRace);
                int assistSetting;
                if ((assistSetting = trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][16] & 3) == 1) {
                    Kart.easyAssist = true;
                } else if (assistSetting == 2) {
                    Kart.easyAssist = false;
                }
                Kart.manualGearbox = (trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][16] & 4) >> 2;
                hasRacingLine = true;
                Kart.difficulty = 2;
                setLoadTarget(2, 46);
                push(4);
            } else {
                raceRecords[currentRace] = (byte) getChampionshipRaceTrack(championshipIndex, menuCursor);
                raceTracks[currentRace] = (byte) getRecordTrack(getChampionshipRaceTrack(championshipIndex, menuCursor));
                raceEvents[currentRace] = (byte) getChampionshipRaceEvent(championshipIndex, menuCursor);
                raceKinds[currentRace] = (byte) trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][0];
                int selectedLayout = trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][4];
                trackNames[currentRace] = GameCanvas.getString(trackNameTexts[raceTracks[currentRace]][selectedLayout]);
                playerCar = getChampionshipRaceCar(championshipIndex, menuCursor);
                selectionAge = 0;
            }
        }
        if (statePhase == 2) {
            drawBackdrop();
            drawTitleBar();
            drawBottomBar(3, true);
            int segments = getChampionshipRaceCount(championshipIndex);
            int tabX = 15;
            for (int raceTab = 0; raceTab < segments; raceTab++) {
                int tabFrame = 94;
                if (raceTab == menuCursor) {
                    tabFrame = 93;
                }
                sprites[2].drawFrame(GameCanvas.graphics, tabFrame, tabX, 37, 0, 0, 0);
                fontSprites[1].setPalette(0);
                fontSprites[1].drawText(GameCanvas.graphics, String.valueOf(raceTab + 1), tabX + 14, 46, 3, true);
                tabX += 30;
            }
            sprites[2].drawFrame(GameCanvas.graphics, 79, 10, 57, 0, 0, 0);
            sprites[2].drawFrame(GameCanvas.graphics, 80, 10, 57, 0, 0, 0);
            sprites[2].drawFrame(GameCanvas.graphics, 81 + championshipIndex, 40, 59, 0, 0, 0);
            sprites[2].drawFrame(GameCanvas.graphics, 85, 15, 62, 0, 0, 0);
            int medal;
            if ((medal = getChampionshipRaceRecord(championshipIndex, menuCursor, 1) - 1) > -1) {
                sprites[2].drawFrame(GameCanvas.graphics, medal + 86, 19, 64, 0, 0, 0);
            }
            int trackRecord = getChampionshipRaceTrack(championshipIndex, menuCursor);
            int trackEvent = getChampionshipRaceEvent(championshipIndex, menuCursor);
            int eventType = trackEventData[getRecordTrack(trackRecord)][trackEvent][0];
            fontSprites[2].setPalette(0);
            fontSprites[2].drawText(GameCanvas.graphics, GameCanvas.getString(eventType + 227), 150, 77, 3, true);
            int line = 103;
            sprites[2].drawFrame(GameCanvas.graphics, 92, 28, line, 0, 0, 0);
            fontSprites[1].setPalette(0);
            fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(553), 38, line + 1, 20, true);
            fontSprites[2].setPalette(0);
            fontSprites[2].drawText(GameCanvas.graphics, trackNames[currentRace], 48, 120, 20, true);
            fontSprites[1].setPalette(0);
            fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(554), 38, 134, 20, true);
            fontSprites[2].setPalette(0);
            fontSprites[2].drawText(GameCanvas.graphics, GameCanvas.getString(getCarNameId(playerCar)), 48, 150, 20, true);
            fontSprites[1].setPalette(0);
            fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(555), 38, 239, 20, true);
            fontSprites[1].measureText(GameCanvas.getString(555), null);
            int bestLabelWidth = Sprite.lastTextWidth + 5;
            String bestResultText;
            if (raceKinds[currentRace] != 1 && raceKinds[currentRace] != 8) {
                if (raceKinds[currentRace] == 5) {
                    bestResultText = String.valueOf(getChampionshipRaceRecord(championshipIndex, menuCursor, 0));
                } else {
                    formatTime(getChampionshipRaceRecord(championshipIndex, menuCursor, 0), true, true, false);
                    bestResultText = textBuffer.toString();
                }
            } else {
                int valueMedal;
                if ((valueMedal = getChampionshipRaceRecord(championshipIndex, menuCursor, 1) - 1) > -1) {
                    bestResultText = GameCanvas.getString(valueMedal + 556);
                } else {
                    bestResultText = GameCanvas.getString(558);
                }
            }
            fontSprites[1].drawText(GameCanvas.graphics, bestResultText, bestLabelWidth + 38, 239, 20, true);
            line += 68;
            for (int medalRank = 0; medalRank < 3; medalRank++) {
                sprites[2].drawFrame(GameCanvas.graphics, 85, 48, line + 2, 0, 0, 0);
                sprites[2].drawFrame(GameCanvas.graphics, 86 + medalRank, 52, line + 2, 0, 0, 0);
                fontSprites[1].setPalette(0);
                // these entry types show a single placeholder row instead of three values
                if (raceKinds[currentRace] == 1 || raceKinds[currentRace] == 8) {
                    fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(556), 73, line + 1, 20, true);
                    break;
                }
                String medalTargetText;
                if (raceKinds[currentRace] == 5) {
                    medalTargetText = String.valueOf(trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][medalRank + 1]);
                } else {
                    formatTime((trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][medalRank + 1] << 12) / 1000, true, true, false);
                    medalTargetText = textBuffer.toString();
                }
                fontSprites[1].drawText(GameCanvas.graphics, medalTargetText, 73, line + 1, 20, true);
                line += 22;
            }
            int frameCount = sprites[11].getFrameCount(1);
            int arrowFrame = (GameCanvas.frameTick / 2) % frameCount;
            sprites[11].drawAnimFrame(GameCanvas.graphics, 1, arrowFrame, 240, 160, 0, 0, 0);
            sprites[11].drawAnimFrame(GameCanvas.graphics, 0, arrowFrame, 0, 160, 0, 0, 0);
        }
    }

    private static void drawDealerScreen() {
        drawBackdrop();
        drawTitleBar();
        drawBottomBar(3, true);
        if (allOwned) {
            int textCenterX = GameCanvas.screenWidth >> 1;
            int textCenterY = GameCanvas.screenHeight >> 1;
            int textWrapWidth = GameCanvas.screenWidth - (GameCanvas.screenWidth >> 2);
            fontSprites[1].setPalette(1);
            short[] sTempLayout;
            sTempLayout = fontSprites[1].wrapText(GameCanvas.getString(356), textWrapWidth);
            fontSprites[1].drawWrapped(GameCanvas.graphics, GameCanvas.getString(356), sTempLayout, textCenterX, textCenterY, 0, -1, 3, -1);
        } else {
            drawSelectionPanel(countUnownedCars(true) > 1);
            drawPaintSwatches(15, 14, 208);
            drawSummaryBox(50, 160, 176);
            sprites[2].drawFrame(GameCanvas.graphics, 74, 180, 160, 0, 0, 0);
            int dealerCar = findUnownedCar(menuCursor, true);
            int carPrice = getCarField(dealerCar, 9);
            formatNumber(carPrice);
            fontSprites[2].setPalette(1);
            fontSprites[2].drawText(GameCanvas.graphics, textBuffer.toString(), 196, 161, 20, true);
        }
    }

    private static void updateSeriesListScreen(int statePhase) {
        if (statePhase == 0) {
            resetList(stageEvents.length);
            setListCursor(0);
            setTitleText(352);
            setSoftKeys(1, 2);
            needsRedraw = true;
            allocArrays();
            showScrollingMessage(548, GameCanvas.screenWidth);
            seriesLendsCar = false;
        }
        if (statePhase == 3) {
            savedCursors[25] = (short) menuCursor;
            seriesIndex = menuCursor;
            tickerText = null;
        }
        if (statePhase == 1) {
            processKeys();
            int oldCursor = menuCursor;
            scrollText(0);
            if (handleListKeysDelayed(1, 7, 7, false, false, true)) {
                if (menuCursor == 2) {
                    seriesLendsCar = true;
                }
                push(26);
            } else if (oldCursor != menuCursor) {
                tickerText = null;
                showScrollingMessage(548 + menuCursor, GameCanvas.screenWidth);
            }
        }
        if (statePhase == 2) {
            drawBackdrop();
            drawTitleBar();
            drawBottomBar(2, true);
            int yStep = 44;
            for (int seriesRow = 0; seriesRow < stageEvents.length; seriesRow++) {
                sprites[8].drawFrame(GameCanvas.graphics, seriesRow, 22, yStep, 0, 0, 0);
                if (seriesRow == menuCursor) {
                    if (blinkOn) {
                        sprites[8].drawFrame(GameCanvas.graphics, 3, 22, yStep, 0, 0, 0);
                    }
                    drawSelector(207, yStep + 50);
                }
                fontSprites[2].setPalette(0);
                fontSprites[2].drawText(GameCanvas.graphics, GameCanvas.getString(seriesNameIds[0 + seriesRow]), 25, yStep, 20, true);
                yStep += 67;
            }
            drawScrollingText(0, 240, 264);
        }
    }

    private static void updateStageListScreen(int statePhase) {
        if (statePhase == 0) {
            resetList(seriesStageCounts[seriesIndex]);
            setListCursor(0);
            setTitleText(354);
            setSoftKeys(1, 2);
            needsRedraw = true;
            stageListTop = 0;
            cursorRow = 0;
            stageSlideTimer = 0;
            stageSlideKind = 0;
        }
        if (statePhase == 3) {
            setSoftKeys(-1, -1);
            savedCursors[26] = (short) menuCursor;
            careerStage = menuCursor;
            stageClass = findStageClass(seriesIndex, careerStage);
        }
        if (statePhase == 1) {
            int oldCursor = menuCursor;
            if (stageSlideTimer == 0) {
                if (handleListKeysDelayed(1, 7, 7, false, false, isClassOpen(findStageClass(seriesIndex, menuCursor)))) {
                    if (isClassOpen(findStageClass(seriesIndex, menuCursor))) {
                        push(27);
                    } else {
                        setMessageBoxText(380);
                        push(16);
                    }
                } else {
                    stageSlideKind = 0;
                    int pressedKey;
                    if ((pressedKey = GameCanvas.getKeyAction()) == 1 || pressedKey == 8) {
                        if (cursorRow > 0) {
                            cursorRow--;
                            stageSlideKind |= 1;
                        } else {
                            stageListTop = (stageListTop + seriesStageCounts[seriesIndex] - 1) % seriesStageCounts[seriesIndex];
                            stageSlideKind |= 4;
                        }
                    } else if (pressedKey == 2 || pressedKey == 14) {
                        if (cursorRow < 2) {
                            cursorRow++;
                            stageSlideKind |= 2;
                        } else {
                            stageListTop = (stageListTop + 1) % seriesStageCounts[seriesIndex];
                            stageSlideKind |= 8;
                        }
                    }
                    if (oldCursor != menuCursor) {
                        stageSlideTimer = stageSlideTime;
                    }
                }
            } else if ((stageSlideTimer -= (GameCanvas.frameTime << 12) / 1000) < 0) {
                stageSlideTimer = 0;
            }
        }
        if (statePhase == 2) {
            drawBackdrop();
            drawTitleBar();
            drawBottomBar(3, true);
            int rowCount = seriesStageCounts[seriesIndex];
            int rowsToDraw = (rowCount > 3 ? 3 : rowCount) + 1;
            int firstDrawnRow = 0;
            // listScrollY scrolls the list, cursorSlideY moves the cursor while an animation runs
            int listScrollY = 0;
            int cursorSlideY = 0;
            if ((stageSlideKind & 1) != 0) {
                cursorSlideY = (70 * stageSlideTimer) / stageSlideTime;
            } else if ((stageSlideKind & 2) != 0) {
                cursorSlideY = (-70 * stageSlideTimer) / stageSlideTime;
            } else if ((stageSlideKind & 4) != 0) {
                listScrollY = (-70 * stageSlideTimer) / stageSlideTime;
            } else if ((stageSlideKind & 8) != 0) {
                listScrollY = (70 * stageSlideTimer) / stageSlideTime;
                firstDrawnRow = -1;
            }
            GameCanvas.graphics.setClip(0, 47, GameCanvas.screenWidth, 70 * (rowsToDraw - 1) - 3);
            int cardY = 47 + (firstDrawnRow * 70) + listScrollY;
            for (int visibleRow = firstDrawnRow; visibleRow < rowsToDraw; visibleRow++) {
                int stageRow = (stageListTop + rowCount + visibleRow) % rowCount;
                sprites[7].drawFrame(GameCanvas.graphics, stageCardFrames[seriesIndex][stageRow], 61, cardY, 0, 0, 0);
                sprites[7].drawFrame(GameCanvas.graphics, 37 + findStageClass(seriesIndex, stageRow), 11, cardY, 0, 0, 0);
                fontSprites[2].setPalette(0);
                fontSprites[2].drawText(GameCanvas.graphics, GameCanvas.getString(getStageNameId(seriesIndex, stageRow)), 66, cardY + 6, 20, true);
                int visibleCols = getCareerEventCount(seriesIndex, stageRow);
                for (int medalSlot = 0; medalSlot < visibleCols; medalSlot++) {
                    int medalOffsetX = (((visibleCols - medalSlot) * 21));
                    sprites[2].drawFrame(GameCanvas.graphics, 85, 222 - medalOffsetX, cardY + 42, 0, 0, 0);
                    int gridMedal;
                    if ((gridMedal = getEventRecord(seriesIndex, stageRow, medalSlot, 2) - 1) > -1) {
                        sprites[2].drawFrame(GameCanvas.graphics, 86 + gridMedal, 222 - medalOffsetX + 4, cardY + 42 + 2, 0, 0, 0);
                    }
                }
                cardY += 70;
            }
            int cursorY = 47 + (cursorRow * 70);
            if (blinkOn) {
                sprites[7].drawFrame(GameCanvas.graphics, 36, 61, cursorY + cursorSlideY, 0, 0, 0);
            }
            drawSelector(216, cursorY + cursorSlideY + 30);
            GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            int frameCount2 = sprites[11].getFrameCount(1);
            int scrollArrowFrame = (GameCanvas.frameTick / 2) % frameCount2;
            sprites[11].drawAnimFrame(GameCanvas.graphics, 2, scrollArrowFrame, 120, 27, 0, 0, 0);
            sprites[11].drawAnimFrame(GameCanvas.graphics, 3, scrollArrowFrame, 120, 273, 0, 0, 0);
        }
    }

    private static void drawEventListScreen() {
        int selected = menuCursor;
        int count = getCareerEventCount(seriesIndex, careerStage);
        drawBackdrop();
        drawTitleBar();
        drawBottomBar(2, true);
        sprites[2].drawFrame(GameCanvas.graphics, 0 + 91, 0 + 25, 35, 0, 0, 0);
        fontSprites[1].setPalette(3);
        fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(365), 0 + 35, 0 + 39, 20, true);
        fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(getChampionshipNameId(stageClass)), 0 + 40, 0 + 54, 20, true);
        int textId = getCareerEventField(seriesIndex, careerStage, selected, 9);
        fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(textId), 0 + 40, 0 + 69, 20, true);
        fontSprites[1].setPalette(3);
        fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(366), 0 + 35, 0 + 103, 20, true);
        int rowY = 139;
        if (count > 1) {
            for (int row = 0; row < count; ++row) {
                int type = getCareerRaceRecord(seriesIndex, careerStage, row, 0);
                int nameIndex = trackEventData[type = getRecordTrack(type)][getCareerRaceTrackEvent(seriesIndex, careerStage, row, 0)][4];
                if (row == selected) {
                    GameCanvas.setFillColor(-1726934767);
                    GameCanvas.fillAlphaRect(GameCanvas.graphics, 0 + 38, rowY - 5, 163, 23);
                    drawSelector(198, rowY + 8);
                    fontSprites[2].setPalette(3);
                } else {
                    fontSprites[2].setPalette(0);
                }

                fontSprites[2].drawText(GameCanvas.graphics, GameCanvas.getString(trackNameTexts[type][nameIndex]), 0 + 43, rowY, 20, true);
                sprites[2].drawFrame(GameCanvas.graphics, 0 + 85, 0 + 177, rowY - 4, 0, 0, 0);
                int grade;
                if ((grade = getEventRecord(seriesIndex, careerStage, row, 2) - 1) > -1) {
                    int top = rowY - 4;
                    sprites[2].drawFrame(GameCanvas.graphics, grade + 86, 181, top + 2, 0, 0, 0);
                }

                rowY += 22;
            }
        } else {
            for (int row = 0; row < getCareerRaceCount(seriesIndex, careerStage, selected); ++row) {
                fontSprites[2].setPalette(0);
                fontSprites[2].drawText(GameCanvas.graphics, trackNames[row], 0 + 43, rowY, 20, true);
                rowY += 22;
            }

            sprites[2].drawFrame(GameCanvas.graphics, 0 + 85, 0 + 120, 102, 0, 0, 0);
            int grade;
            if ((grade = getEventRecord(seriesIndex, careerStage, selected, 2) - 1) > -1) {
                sprites[2].drawFrame(GameCanvas.graphics, grade + 86, 124, 104, 0, 0, 0);
            }
        }

        fontSprites[1].setPalette(0);
        drawScrollingText(110, 240, 268);
        if (!seriesLendsCar) {
            drawFooter();
        }
    }

    private static void drawFooter() {
        sprites[2].drawFrame(GameCanvas.graphics, 0 + 78, 0 + 20, 257, 0, 0, 0);
        fontSprites[1].setPalette(0);
        fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(367), 0 + 56, 0 + 256, 20, true);
        int frames = sprites[2].getFrameCount(0);
        int frame = GameCanvas.frameTick / 10 % frames;
        if (peekAt(stackDepth) != 27) {
            frame = 0;
        }

        sprites[2].drawAnimFrame(GameCanvas.graphics, 0, frame, 56, 0 + 274, 0, 0, 0);
    }

    private static boolean carMeetsEventRequirements(int candidateCar) {
        int cursor = menuCursor;
        int required;
        if (!isClassOpen(stageClass)) {
            return false;
        } else if ((required = getCareerEventField(seriesIndex, careerStage, cursor, 8)) != -1 && candidateCar != required) {
            return false;
        } else if ((required = getCareerEventField(seriesIndex, careerStage, cursor, 0)) != -1 && getCarField(candidateCar, 2) < required) {
            return false;
        } else if ((required = getCareerEventField(seriesIndex, careerStage, cursor, 1)) != -1 && getCarField(candidateCar, 3) != required) {
            return false;
        } else {
            if ((required = getCareerEventField(seriesIndex, careerStage, cursor, 2)) != -1) {
                // the car needs at least one entry byte after the first with a non-zero low nibble
                int pos;
                for (pos = 1; pos < carTuningBits[candidateCar].length && (carTuningBits[candidateCar][pos] & 15) == 0; ++pos);

                if (pos >= carTuningBits[candidateCar].length) {
                    return false;
                }
            }

            if ((required = getCareerEventField(seriesIndex, careerStage, cursor, 3)) != -1 && getCarField(candidateCar, 7) != required) {
                return false;
            } else if ((required = getCareerEventField(seriesIndex, careerStage, cursor, 4)) != -1 && getCarField(candidateCar, 8) != required) {
                return false;
            } else if ((required = getCareerEventField(seriesIndex, careerStage, cursor, 5)) != -1 && getCarField(candidateCar, 4) != required) {
                return false;
            } else if ((required = getCareerEventField(seriesIndex, careerStage, cursor, 6)) != -1 && getCarField(candidateCar, 5) != required) {
                return false;
            } else if ((required = getCareerEventField(seriesIndex, careerStage, cursor, 7)) != -1 && getCarField(candidateCar, 6) != required) {
                return false;
            } else {
                return true;
            }
        }
    }

    private static String buildEventPrizeText(int eventIndex, int firstPrize) {
        int type = getCareerRaceRecord(seriesIndex, careerStage, eventIndex, 0);
        type = getRecordTrack(type);
        int kind = getCareerRaceTrackEvent(seriesIndex, careerStage, eventIndex, 0);
        kind = trackEventData[type][kind][0];
        StringBuffer buffer = new StringBuffer();
        buffer.append("\\").append(3).append(GameCanvas.getString(627)).append(" ");
        buffer.append("\\").append(0).append(GameCanvas.getString(227 + kind)).append("  ");
        buffer.append("\\").append(3).append(GameCanvas.getString(628));
        buffer.append("\\").append(0).append(" ");

        for (int level = 0; level < placePrizePercents.length; ++level) {
            buildPlaceText(level);
            buffer.append(textBuffer.toString());
            buffer.append(GameCanvas.getString(634));
            formatNumber(firstPrize * placePrizePercents[level] / placePrizePercents[0]);
            buffer.append(textBuffer.toString());
            buffer.append("; ");
        }

        return buffer.toString();
    }

    private static void updateEventListScreen(int action) {
        int value;
        if (action == 0) {
            int count = getCareerEventCount(seriesIndex, careerStage);
            resetList(count);
            setListCursor(0);
            setTitleText(355);
            setSoftKeys(1, 2);
            needsRedraw = true;
            value = getCareerEventField(seriesIndex, careerStage, menuCursor, 10);
            showScrollingText(buildEventPrizeText(menuCursor, value), GameCanvas.screenWidth);
        }

        if (action == 3) {
            setSoftKeys(-1, -1);
            savedCursors[27] = (short)menuCursor;
            raceReturnState = 27;
            careerEvent = menuCursor;
            gameMode = 2;
            moneyBefore = careerMoney;
            tickerText = null;
        }

        if (action == 1) {
            int previousCursor = menuCursor;
            scrollText(0);
            boolean selectable;
            if (selectable = carMeetsEventRequirements(activeCar)) {
                value = 7;
            } else {
                value = 5;
            }

            boolean allowed = selectable | seriesLendsCar;
            if (handleMenuKeys(1, 7, value)) {
                if (!allowed) {
                    boolean anySelectable = false;

                    for (int ownedCarRank = 0; ownedCarRank < countOwnedCars(true); ++ownedCarRank) {
                        if (carMeetsEventRequirements(findOwnedCar(ownedCarRank, true))) {
                            anySelectable = true;
                            break;
                        }
                    }

                    if (anySelectable) {
                        setMessageBoxText(376);
                        push(16);
                    } else {
                        setMessageBoxText(375);
                        push(16);
                    }
                } else {
                    push(14);
                }
            } else {
                int cursor = menuCursor;
                setRaceCount(getCareerRaceCount(seriesIndex, careerStage, cursor));

                for (int slot = 0; slot < raceCount; ++slot) {
                    raceRecords[slot] = (byte)getCareerRaceRecord(seriesIndex, careerStage, cursor, slot);
                    raceTracks[slot] = (byte)getRecordTrack(raceRecords[slot]);
                    raceEvents[slot] = (byte)getCareerRaceTrackEvent(seriesIndex, careerStage, cursor, slot);
                    bonusFlags[slot] = (byte)getRecordFlags(raceRecords[slot]);
                    racePreviewFrames[slot] = (byte)getRecordPreviewFrame(raceRecords[slot]);
                    raceKinds[slot] = (byte)trackEventData[raceTracks[slot]][raceEvents[slot]][0];
                    int nameIndex = trackEventData[raceTracks[slot]][raceEvents[slot]][4];
                    trackNames[slot] = GameCanvas.getString(trackNameTexts[raceTracks[slot]][nameIndex]);
                    locationLabel = GameCanvas.getString(262);
                    trackLocation = GameCanvas.getString(trackPlaceTexts[raceTracks[currentRace]][nameIndex]);
                    surfaceLabel = GameCanvas.getString(263);
                    trackSurface = GameCanvas.getString(trackSurfaceTexts[raceTracks[currentRace]][nameIndex]);
                    turnsLabel = GameCanvas.getString(264);
                    trackTurnsText = String.valueOf(trackTurns[raceTracks[currentRace]][nameIndex]);
                    bestTimeLabel = GameCanvas.getString(265);
                    GameCanvas.getString(266);
                }

                playerCar = activeCar;
                playerPaint = carTuningBits[playerCar][0];
                if (menuCursor != previousCursor) {
                    value = getCareerEventField(seriesIndex, careerStage, menuCursor, 10);
                    showScrollingText(buildEventPrizeText(menuCursor, value), GameCanvas.screenWidth);
                }

                if (!seriesLendsCar && GameCanvas.getKeyAction() == 16) {
                    push(20);
                }
            }
        }

        if (action == 2) {
            drawEventListScreen();
        }

    }

    private static void updateTuningCategoryScreen(int action) {
        if (action == 0) {
            int count = tuningItems.length;
            resetList(count);
            setListCursor(0);
            setTitleText(351);
            setSoftKeys(1, 2);
            needsRedraw = true;
            groupIndex = menuCursor;
            previousCar = shownCar = activeCar;
            previousPaint = shownPaint = carTuningBits[shownCar][0];
        }

        if (action == 3) {
            savedCursors[28] = (short)menuCursor;
            groupIndex = menuCursor;
        }

        if (action == 1 && handleListKeysWithValues(1, 7, 7, true)) {
            push(29);
        }

        if (action == 2) {
            drawBackdrop();
            drawTitleBar();
            drawBottomBar(4, true);
            sprites[3].drawFrame(GameCanvas.graphics, 0, 0, 0, 0, 0, 0);
            drawSelectionPanel(false);
            drawLargeSummary(30, 140, 199, true);

            for (int pos = 0; pos < 3; ++pos) {
                int slot = (pos + menuCursor) % tuningItems.length;
                if (pos == 0) {
                    sprites[12].drawFrame(GameCanvas.graphics, slot + 36, 17, 146, 0, 0, 0);
                    fontSprites[1].setPalette(1);
                    fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(getTuningGroupNameId(slot)), 17, 186, 6, true);
                } else {
                    sprites[12].drawFrame(GameCanvas.graphics, slot + 43, 29 + pos * 24, 158, 0, 0, 0);
                }
            }

            int frames = sprites[11].getFrameCount(5);
            int frame = GameCanvas.frameTick / 2 % frames;
            sprites[11].drawAnimFrame(GameCanvas.graphics, 9, frame, 107, 166, 0, 0, 0);
            sprites[11].drawAnimFrame(GameCanvas.graphics, 8, frame, 5, 166, 0, 0, 0);
        }

    }

    private static void drawTuningItemsScreen() {
        drawBackdrop();
        drawTitleBar();
        drawBottomBar(4, true);
        sprites[3].drawFrame(GameCanvas.graphics, 0, 0, 0, 0, 0, 0);
        drawSelectionPanel(false);
        if (isPaintGroup) {
            drawLargeSummary(30, 140, 199, true);
            int entries = getCarPaintColorCount(shownCar);
            int visible;
            if (entries > 7) {
                visible = 7;
            } else {
                visible = entries;
            }

            for (int row = 0; row < visible; ++row) {
                sprites[2].drawFrame(GameCanvas.graphics, 0 + 8 + getCarPaintColor(shownCar, scrollOffset + row), 0 + 26 + row * 18, 170, 0, 0, 0);
                if (scrollOffset + row == menuCursor) {
                    sprites[2].drawFrame(GameCanvas.graphics, 0 + 37, 0 + 26 + row * 18, 170, 0, 0, 0);
                }
            }

            if (visible > 1) {
                int frames = sprites[11].getFrameCount(5);
                int frame = GameCanvas.frameTick / 2 % frames;
                sprites[11].drawAnimFrame(GameCanvas.graphics, 9, frame, 0 + 26 + (visible - 1) * 18 + 20, 169, 0, 0, 0);
                sprites[11].drawAnimFrame(GameCanvas.graphics, 8, frame, 6, 169, 0, 0, 0);
            }
        } else {
            int low = sumUpgradePercents(shownCar, 0, groupIndex, menuCursor);
            int high = sumUpgradePercents(shownCar, 3, groupIndex, menuCursor);
            drawStatsPanel(30, 140, 199, low, high, true);
            int groupSize = getTuningItemCount(groupIndex);

            for (int pos = 0; pos < groupSize; ++pos) {
                int slot = (pos + menuCursor) % groupSize;
                if (pos == 0) {
                    sprites[12].drawFrame(GameCanvas.graphics, 0 + (groupIndex - 1) * 3 + slot, 0 + 17, 142, 0, 0, 0);
                    fontSprites[1].setPalette(1);
                    fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(slot + 370), 0 + 29 + 18, 0 + 168 + 18, 3, true);
                } else {
                    sprites[12].drawFrame(GameCanvas.graphics, 0 + 18 + (groupIndex - 1) * 3 + slot, 0 + 40 + pos * 42, 156, 0, 0, 0);
                }

                if (isUpgradeFitted(shownCar, groupIndex, slot)) {
                    sprites[2].drawFrame(GameCanvas.graphics, 0 + 90, 0 + 40 + pos * 42 + 34, 175, 0, 0, 0);
                }
            }

            int frames = sprites[11].getFrameCount(5);
            int frame = GameCanvas.frameTick / 2 % frames;
            sprites[11].drawAnimFrame(GameCanvas.graphics, 9, frame, 172, 166, 0, 0, 0);
            sprites[11].drawAnimFrame(GameCanvas.graphics, 8, frame, 5, 166, 0, 0, 0);
        }

        int price;
        if (isPaintGroup) {
            price = getTuningItemPrice(groupIndex, 0);
        } else {
            price = getTuningItemPrice(groupIndex, menuCursor);
        }

        sprites[2].drawFrame(GameCanvas.graphics, 74, 180, 164, 0, 0, 0);
        formatNumber(price);
        fontSprites[2].setPalette(1);
        fontSprites[2].drawText(GameCanvas.graphics, textBuffer.toString(), 0 + 46 + 150, 0 + 1 + 164, 20, true);
    }

   private static void drawSettingsPage() {
      drawBackdrop();
      drawTitleBar();
      Graphics g = GameCanvas.graphics;
      Sprite sprite = sprites[5];
      sprite.drawFrame(g, 2, 0, 0, 0, 0, 0);
      drawBottomBar(2, false);

      int[] rect = new int[4];
      sprites[2].getRect(77, 0, rect, 0);
      int centerX = GameCanvas.screenWidth >> 1;
      int centerY = 140;
      int w = rect[2];
      int h = rect[3];
      int x = centerX + rect[0];
      int y = centerY + rect[1];

      int itemCount = optionRowCount;
      int itemHeight = h / itemCount;

      // Draw background box
      GameCanvas.setFillColor(-1726934767);
      GameCanvas.fillAlphaRect(GameCanvas.graphics, x, y, w, h);

      // Draw frame box overlay
      g = GameCanvas.graphics;
      sprite = sprites[2];
      sprite.drawFrame(g, 77, centerX, centerY, 0, 0, 0);

      // Draw items
      for (int i = 0; i < itemCount; i++) {
         if (i == menuCursor) {
            GameCanvas.setFillColor(-299752926);
            GameCanvas.fillAlphaRect(GameCanvas.graphics, x, y + i * itemHeight, w, itemHeight);
         }

         // Draw label
         g = GameCanvas.graphics;
         sprite = fontSprites[1];
         String label = GameCanvas.getString(optionLabelIds[i]);
         sprite.setPalette(0);
         sprite.drawText(g, label, centerX - 103, y + i * itemHeight + (itemHeight >> 1), 6, true);

         // Draw toggle state
         g = GameCanvas.graphics;
         sprite = fontSprites[1];
         switch (i) {
            case 0:
               label = GameCanvas.getString(soundOn ? 29 : 30);
               break;
            case 1:
               label = GameCanvas.getString(racingLineOn ? 29 : 30);
               break;
            case 2:
               label = GameCanvas.getString(effectsOn ? 29 : 30);
               break;
            case 3:
               label = GameCanvas.getString(Kart.easyAssist ? 27 : 28);
               break;
            case 4:
               label = GameCanvas.getString(Kart.altKeyLayout ? 28 : 27);
               break;
            default:
               continue;
         }
         sprite.drawText(g, label, centerX + 103, y + i * itemHeight + (itemHeight >> 1), 10, true);
      }
   }

   private static void updateAboutPage(int event) {
      if (event == 0) {
         resetList(1);
         setListCursor(0);
         setTitleText(94);
         setSoftKeys(-1, 2);
         needsRedraw = true;
         scrollY = 250;
         scrollRow = 418;
         appVersion = GloftREDR.midlet.getAppProperty("MIDlet-Version");
         if (appVersion == null || appVersion.length() == 0) {
            appVersion = "0.0.0";
         }
      }

      if (event == 1) {
         if (!handleMenuKeys(1, 5, 5)) {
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

      if (event == 2 && (needsRedraw | GameCanvas.forceRedraw)) {
         drawBackdrop();
         drawTitleBar();
         drawBottomBar(2, false);
         int lineY = scrollY;
         int creditTextId = scrollRow;
         int scrollStep = 0;
         setClipFromOrigin(0, 40, GameCanvas.screenWidth, 250 - 40);

         while (lineY <= 250 && creditTextId <= 547) {
            int lineSpacing = 0;
            String text;
            if (creditTextId == 418) {
               text = GameCanvas.getString(creditTextId);
            } else if (creditTextId == 419) {
               textBuffer.delete(0, textBuffer.length());
               textBuffer.append(GameCanvas.getString(creditTextId));
               textBuffer.append(' ');
               textBuffer.append(appVersion);
               text = textBuffer.toString();
               fontSprites[2].measureText(text, null);
               lineSpacing = fontSprites[2].getLineHeight();
            } else if (creditTextId < 420 || creditTextId > 422) {
               text = GameCanvas.getString(creditTextId);
               if (text == null) {
                  creditTextId++;
                  continue;
               } else {
                  fontSprites[2].measureText(text, null);
                  lineSpacing = fontSprites[2].getLineHeight();
                  for (int j = creditGaplessIds.length - 1; j >= 0; j--) {
                     if (creditTextId + 1 == creditGaplessIds[j] && GameCanvas.getString(creditTextId + 1) != null) {
                        lineSpacing = 0;
                     }
                  }
               }
            } else {
               text = GameCanvas.getString(creditTextId);
               fontSprites[2].measureText(text, null);
               lineSpacing = fontSprites[2].getLineHeight();
               for (int j = deviceGaplessIds.length - 1; j >= 0; j--) {
                  if (creditTextId + 1 == deviceGaplessIds[j]) {
                     lineSpacing = 0;
                  }
               }
            }

            if (text == null) {
               return;
            }

            int wrapWidth = 218;
            fontSprites[2].setPalette(1);
            short[] wrapBuffer = fontSprites[2].wrapText(text, wrapWidth);
            fontSprites[2].drawWrapped(GameCanvas.graphics, text, wrapBuffer, GameCanvas.screenWidth >> 1,
                  lineY, 0, -1, 17, -1);
            fontSprites[2].measureText(text, null);
            int lineCount = 1;
            if (Sprite.lastTextWidth > wrapWidth) {
               String wrapped = fontSprites[2].wrapString(text, wrapWidth);
               int idx = wrapped.indexOf(10);
               while (idx != -1) {
                  idx = wrapped.indexOf(10, idx + 1);
                  lineCount++;
               }
            }

            lineY += lineCount * (fontSprites[2].getLineHeight() + fontSprites[2].getLineSpacing())
                  + lineSpacing;
            if (creditTextId == scrollRow) {
               scrollStep = lineCount * (fontSprites[2].getLineHeight() + fontSprites[2].getLineSpacing())
                     + lineSpacing;
            }
            creditTextId++;
         }

         setClipFromOrigin(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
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
      if (event == 0) {
         setMessage(2, -1);
         setDialogPanel(5, pauseOptionLabelIds);
         resetList(3);
         setListCursor(0);
         setSoftKeys(1, 2);
         needsRedraw = true;
      }

      if (event == 3) {
         saveSettings();
      }

      if (event == 1 && handleListKeysSilent(1, -1, 7, 7, false, menuCursor == 0)) {
         switch (menuCursor) {
            case 0:
               soundOn = !soundOn;
               if (!soundOn) {
                  SoundPlayer.stop();
               } else {
                  playSoundOnce(0, 14, false);
               }
               break;
            case 1:
               racingLineOn = !racingLineOn;
               break;
            case 2:
               effectsOn = !effectsOn;
               break;
         }
      }

      if (event == 2 && (needsRedraw | GameCanvas.forceRedraw)) {
         switch (stateUnderPause) {
            case 46:
               drawCountdown();
               break;
            default:
               drawRaceView();
         }

         int centerX = GameCanvas.screenWidth >> 1;
         int centerY = GameCanvas.screenHeight >> 1;
         drawPanel(centerX, centerY);
         drawMessage(centerX, centerY);

         Graphics g;
         Sprite sprite;
         if (sprites[5] != null) {
            drawBottomBar(5, false);
         }

         int[] rect = new int[4];
         sprites[4].getRect(panelFrame, 0, rect, 0);
         int itemCount = optionTextIds.length;
         int itemHeight = rect[3] / itemCount;
         int w = rect[2];
         int x = centerX + rect[0];
         int y = centerY + rect[1];

         sprites[4].getRect(panelFrame, 1, rect, 0);
         for (int i = 0; i < itemCount; i++) {
            if (i == menuCursor) {
               GameCanvas.setFillColor(-299752926);
               GameCanvas.fillAlphaRect(GameCanvas.graphics, x, y + i * itemHeight, w, itemHeight);
            }

            g = GameCanvas.graphics;
            sprite = fontSprites[1];
            String label = GameCanvas.getString(optionTextIds[i]);
            sprite.setPalette(0);
            sprite.drawText(g, label, centerX - 90, y + i * itemHeight + (itemHeight >> 1), 6,
                  true);

            g = GameCanvas.graphics;
            sprite = fontSprites[1];
            switch (i) {
               case 0:
                  label = GameCanvas.getString(soundOn ? 85 : 86);
                  break;
               case 1:
                  label = GameCanvas.getString(racingLineOn ? 85 : 86);
                  break;
               case 2:
                  label = GameCanvas.getString(effectsOn ? 85 : 86);
                  break;
               default:
                  continue;
            }
            sprite.drawText(g, label, centerX + 70, y + i * itemHeight + (itemHeight >> 1), 3,
                  true);
         }
      }
   }

   private static void buildPlaceText(int finishPlace) {
      textBuffer.delete(0, textBuffer.length());
      textBuffer.append(finishPlace + 1);

      switch (finishPlace) {
         case 0:
            textBuffer.append(GameCanvas.getString(95));
            break;
         case 1:
            textBuffer.append(GameCanvas.getString(96));
            break;
         case 2:
            textBuffer.append(GameCanvas.getString(97));
            break;
         default:
            textBuffer.append(GameCanvas.getString(98));
            break;
      }
   }

   private static void updateResultScreen(int event) {
      if (event == 0) {
         setTitleText(572);
         setSoftKeys(0, -1);
         needsRedraw = true;
         displayedMoney = moneyBefore;
         if (raceWon) {
            int bonusInc = getCareerEventField(seriesIndex, careerStage, careerEvent, 10);
            if (finishPlace < placePrizePercents.length) {
               bonusInc = bonusInc * placePrizePercents[finishPlace] / placePrizePercents[0];
               addMoney(bonusInc);
            }
         }

         saveCareer();
         scoreAnimProgress = 0;
      }

      if (event == 3) {
         moneyBefore = careerMoney;
      }

      if (event == 1) {
         int key = GameCanvas.getKeyAction();
         if (scoreAnimProgress < totalRowTime) {
            needsRedraw = true;
            scoreAnimProgress += (GameCanvas.frameTime << 12) / 1000;
         }

         if (displayedMoney < careerMoney) {
            needsRedraw = true;
            if (scoreAnimProgress >= totalRowTime) {
               displayedMoney += (careerMoney - moneyBefore) / 50;
               if (displayedMoney > careerMoney) {
                  displayedMoney = careerMoney;
               }
            }

            if (key == 18 || key == 11 || key == 5) {
               scoreAnimProgress = totalRowTime;
               displayedMoney = careerMoney;
            }
         } else if (key == 18 || key == 11 || key == 5) {
            if (hasMultipleRaces() && classRewardPending) {
               push(38);
            } else if (!hasMultipleRaces() && stageBonusPending) {
               push(37);
            } else if (tracksToUnlock) {
               push(42);
            } else {
               pushUnique(raceReturnState);
            }
         }
      }

      if (event == 2 && (needsRedraw | GameCanvas.forceRedraw)) {
         needsRedraw = false;
         drawBackdrop();
         drawTitleBar();
         drawBottomBar(3, false);

         sprites[2].drawFrame(GameCanvas.graphics, 98, 8, 38, 0, 0, 0);
         if (hasMultipleRaces()) {
            fontSprites[1].setPalette(0);
            fontSprites[1].drawText(GameCanvas.graphics,
                  GameCanvas.getString(getStageNameId(seriesIndex, careerStage)), 120, 63, 17, true);
         } else {
            fontSprites[1].setPalette(0);
            fontSprites[1].drawText(GameCanvas.graphics,
                  GameCanvas.getString(getStageNameId(seriesIndex, careerStage)), 120, 45, 17, true);
            fontSprites[1].setPalette(0);
            fontSprites[1].drawText(GameCanvas.graphics, trackNames[currentRace], 120, 63, 17,
                  true);
         }

         buildPlaceText(finishPlace);
         fontSprites[1].setPalette(0);
         fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 120, 80, 17, true);
         if (finishPlace < 3) {
            sprites[4].drawFrame(GameCanvas.graphics, 6 + finishPlace, 120, 140, 0, 0, 0);
         } else {
            sprites[4].drawFrame(GameCanvas.graphics, 9, 120, 140, 0, 0, 0);
         }

         int width;
         if (scoreAnimProgress >= moneyRowTime) {
            fontSprites[1].setPalette(0);
            fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(631), 40, 204, 20,
                  true);
            formatNumber(moneyBefore);
            fontSprites[1].setPalette(0);
            fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 200, 204, 24,
                  true);

            fontSprites[1].measureText(textBuffer.toString(), null);
            width = 16 + Sprite.lastTextWidth;
            sprites[2].drawFrame(GameCanvas.graphics, 75, 200 - width, 206, 0, 0, 0);
         }

         if (scoreAnimProgress >= prizeRowTime) {
            fontSprites[1].setPalette(0);
            fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(628), 40, 222, 20,
                  true);

            int bonus = 0;
            if (raceWon) {
               bonus = getCareerEventField(seriesIndex, careerStage, careerEvent, 10);
               if (finishPlace < placePrizePercents.length) {
                  bonus = bonus * placePrizePercents[finishPlace] / placePrizePercents[0];
               }
            }

            formatNumber(bonus);
            fontSprites[1].setPalette(0);
            fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 200, 222, 24,
                  true);

            fontSprites[1].measureText(textBuffer.toString(), null);
            width = 16 + Sprite.lastTextWidth;
            sprites[2].drawFrame(GameCanvas.graphics, 75, 200 - width, 224, 0, 0, 0);
         }

         if (scoreAnimProgress >= totalRowTime) {
            GameCanvas.graphics.setColor(9868950);
            GameCanvas.graphics.fillRect(20, 242, 200, 2);
            fontSprites[1].setPalette(0);
            fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(632), 40, 246, 20,
                  true);
            formatNumber(displayedMoney);
            fontSprites[1].setPalette(0);
            fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 200, 246, 24,
                  true);

            fontSprites[1].measureText(textBuffer.toString(), null);
            width = 16 + Sprite.lastTextWidth;
            sprites[2].drawFrame(GameCanvas.graphics, 75, 200 - width, 248, 0, 0, 0);
         }
      }
   }
    private static void updateStageCompleteScreen(int statePhase) {
        if (statePhase == 0) {
            setTitleText(573);
            setSoftKeys(0, -1);
            needsRedraw = true;
            displayedMoney = moneyBefore;
            addMoney(getStageBonus(seriesIndex, careerStage, 0));
            int stageRewardIndex = countStagesBefore(seriesIndex) + careerStage;
            rewardPaidFlags[stageRewardIndex] = 1;
            stageBonusPending = false;
            saveCareer();
            scoreAnimProgress = 0;
        }
        if (statePhase == 3) {
            moneyBefore = careerMoney;
        }
        if (statePhase == 1) {
            int key = GameCanvas.getKeyAction();
            if (scoreAnimProgress < totalRowTime) {
                scoreAnimProgress += (GameCanvas.frameTime << 12) / 1000;
            }
            if (displayedMoney < careerMoney) {
                needsRedraw = true;
                if (scoreAnimProgress >= totalRowTime && (displayedMoney += (careerMoney - moneyBefore) / 50) > careerMoney) {
                    displayedMoney = careerMoney;
                }
                if (key == 18 || key == 11 || key == 5) {
                    scoreAnimProgress = totalRowTime;
                    displayedMoney = careerMoney;
                }
            } else if (key == 18 || key == 11 || key == 5) {
                if (classRewardPending) {
                    push(38);
                } else if (tracksToUnlock) {
                    push(42);
                } else {
                    pushUnique(raceReturnState);
                }
            }
        }
        if (statePhase == 2 && needsRedraw | GameCanvas.forceRedraw) {
            needsRedraw = false;
            drawBackdrop();
            drawTitleBar();
            drawBottomBar(3, false);
            sprites[2].drawFrame(GameCanvas.graphics, 98, 8, 38, 0, 0, 0);
            fontSprites[1].setPalette(0);
            fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(86), 120, 45, 17, true);
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(GameCanvas.getString(getStageNameId(seriesIndex, careerStage)));
            textBuffer.append(" ");
            textBuffer.append(GameCanvas.getString(578));
            fontSprites[1].setPalette(0);
            short[] textLayout = fontSprites[1].wrapText(textBuffer.toString(), 150);
            fontSprites[1].startLine = 0;
            fontSprites[1].drawWrapped(GameCanvas.graphics, textBuffer.toString(), textLayout, 120, 120, 0, -1, 3, -1);
            fontSprites[1].restore();
            if (scoreAnimProgress >= moneyRowTime) {
                fontSprites[1].setPalette(0);
                fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(631), 40, 204, 20, true);
                formatNumber(moneyBefore);
                fontSprites[1].setPalette(0);
                fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 200, 204, 24, true);
                fontSprites[1].measureText(textBuffer.toString(), null);
                // icon sits left of the right-aligned amount
                int iconOffset = Sprite.lastTextWidth + 16;
                sprites[2].drawFrame(GameCanvas.graphics, 75, 200 - iconOffset, 206, 0, 0, 0);
            }
            if (scoreAnimProgress >= prizeRowTime) {
                fontSprites[1].setPalette(0);
                fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(628), 40, 222, 20, true);
                formatNumber(getStageBonus(seriesIndex, careerStage, 0));
                fontSprites[1].setPalette(0);
                fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 200, 222, 24, true);
                fontSprites[1].measureText(textBuffer.toString(), null);
                int iconOffset = Sprite.lastTextWidth + 16;
                sprites[2].drawFrame(GameCanvas.graphics, 75, 200 - iconOffset, 224, 0, 0, 0);
            }
            if (scoreAnimProgress >= totalRowTime) {
                GameCanvas.graphics.setColor(9868950);
                GameCanvas.graphics.fillRect(20, 242, 200, 2);
                fontSprites[1].setPalette(0);
                fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(632), 40, 246, 20, true);
                formatNumber(displayedMoney);
                fontSprites[1].setPalette(0);
                fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 200, 246, 24, true);
                fontSprites[1].measureText(textBuffer.toString(), null);
                int iconOffset = Sprite.lastTextWidth + 16;
                sprites[2].drawFrame(GameCanvas.graphics, 75, 200 - iconOffset, 248, 0, 0, 0);
            }
        }
    }

    private static void updateClassCompleteScreen(int statePhase) {
        if (statePhase == 0) {
            setTitleText(574);
            setSoftKeys(0, -1);
            needsRedraw = true;
            int rewardCar;
            if ((rewardCar = getClassReward(seriesIndex, stageClass, 1)) < 0) {
                rewardIsCar = false;
                displayedMoney = moneyBefore;
                addMoney(getClassReward(seriesIndex, stageClass, 0));
            } else if (testBit(rewardCar, true)) {
                rewardIsCar = false;
                displayedMoney = moneyBefore;
                addMoney(getClassReward(seriesIndex, stageClass, 2));
            } else {
                rewardIsCar = true;
                setBit(rewardCar, false);
                setBit(rewardCar, true);
                saveSettings();
            }
            int classRewardIndex = getTotalStageCount() + sumRowCounts(seriesIndex) + stageClass;
            rewardPaidFlags[classRewardIndex] = 1;
            classRewardPending = false;
            saveCareer();
        }
        if (statePhase == 3) {
            moneyBefore = careerMoney;
        }
        if (statePhase == 1) {
            int key = GameCanvas.getKeyAction();
            if (rewardIsCar || displayedMoney >= careerMoney) {
                if (key == 18 || key == 11 || key == 5) {
                    if (classDoneInEverySeries) {
                        push(39);
                    } else if (tracksToUnlock) {
                        push(42);
                    } else {
                        pushUnique(raceReturnState);
                    }
                }
            } else {
                needsRedraw = true;
                if ((displayedMoney += (careerMoney - moneyBefore) / 50) > careerMoney) {
                    displayedMoney = careerMoney;
                }
                if (key == 18 || key == 11 || key == 5) {
                    displayedMoney = careerMoney;
                }
            }
        }
        if (statePhase == 2 && needsRedraw | GameCanvas.forceRedraw) {
            needsRedraw = false;
            drawBackdrop();
            drawTitleBar();
            drawBottomBar(3, false);
            sprites[2].drawFrame(GameCanvas.graphics, 97, 8, 38, 0, 0, 0);
            fontSprites[1].setPalette(0);
            fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(86), 120, 43, 17, true);
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(GameCanvas.getString(361 + stageClass));
            textBuffer.append(" ");
            textBuffer.append(GameCanvas.getString(578));
            fontSprites[1].setPalette(0);
            fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 120, 61, 17, true);
            if (rewardIsCar) {
                int rewardCar = getClassReward(seriesIndex, stageClass, 1);
                fontSprites[2].setPalette(0);
                short[] textLayout = fontSprites[2].wrapText(GameCanvas.getString(getCarDescriptionId(rewardCar)), 140);
                fontSprites[2].drawWrapped(GameCanvas.graphics, GameCanvas.getString(getCarDescriptionId(rewardCar)), textLayout, 120, 115, 0, -1, 17, -1);
                Effects.drawInChosenPalette(getCarSpriteSlot(rewardCar), 32, GameCanvas.fixedOne, 145, 220, 0);
            } else {
                fontSprites[1].setPalette(0);
                fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(577), 120, 150, 17, true);
                sprites[2].drawFrame(GameCanvas.graphics, 75, 90, 183, 0, 0, 0);
                formatNumber(displayedMoney);
                fontSprites[1].setPalette(0);
                fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 110, 181, 20, true);
            }
        }
    }

    private static void updateClassCompleteAllSeriesScreen(int statePhase) {
        if (statePhase == 0) {
            setTitleText(575);
            setSoftKeys(0, -1);
            needsRedraw = true;
            int rewardCar;
            if (testBit(rewardCar = getAllSeriesClassReward(stageClass, 1), true)) {
                rewardIsCar = false;
                displayedMoney = moneyBefore;
                addMoney(getAllSeriesClassReward(stageClass, 2));
            } else {
                rewardIsCar = true;
                setBit(rewardCar, false);
                setBit(rewardCar, true);
                saveSettings();
            }
            int classRewardIndex = getTotalStageCount() + championshipRaces.length * stageEvents.length + stageClass;
            rewardPaidFlags[classRewardIndex] = 1;
            classRewardPending = false;
            saveCareer();
        }
        if (statePhase == 3) {
            moneyBefore = careerMoney;
        }
        if (statePhase == 1) {
            int key = GameCanvas.getKeyAction();
            if (rewardIsCar || displayedMoney >= careerMoney) {
                if (key == 18 || key == 11 || key == 5) {
                    if (careerComplete) {
                        push(41);
                    } else if (tracksToUnlock) {
                        push(42);
                    } else {
                        pushUnique(raceReturnState);
                    }
                }
            } else {
                needsRedraw = true;
                if ((displayedMoney += (careerMoney - moneyBefore) / 50) > careerMoney) {
                    displayedMoney = careerMoney;
                }
                if (key == 18 || key == 11 || key == 5) {
                    displayedMoney = careerMoney;
                }
            }
        }
        if (statePhase == 2 && needsRedraw | GameCanvas.forceRedraw) {
            needsRedraw = false;
            drawBackdrop();
            drawTitleBar();
            drawBottomBar(3, false);
            sprites[2].drawFrame(GameCanvas.graphics, 97, 8, 38, 0, 0, 0);
            fontSprites[1].setPalette(0);
            fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(86), 120, 43, 17, true);
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(GameCanvas.getString(579));
            textBuffer.append(" ");
            textBuffer.append(GameCanvas.getString(361 + stageClass));
            textBuffer.append(" ");
            textBuffer.append(GameCanvas.getString(578));
            fontSprites[1].setPalette(0);
            fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 120, 61, 17, true);
            if (rewardIsCar) {
                int rewardCar = getAllSeriesClassReward(stageClass, 1);
                fontSprites[2].setPalette(0);
                short[] textLayout = fontSprites[2].wrapText(GameCanvas.getString(getCarDescriptionId(rewardCar)), 140);
                fontSprites[2].drawWrapped(GameCanvas.graphics, GameCanvas.getString(getCarDescriptionId(rewardCar)), textLayout, 120, 115, 0, -1, 17, -1);
                Effects.drawInChosenPalette(getCarSpriteSlot(rewardCar), 32, GameCanvas.fixedOne, 145, 220, 0);
            } else {
                fontSprites[1].setPalette(0);
                fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(577), 120, 150, 17, true);
                sprites[2].drawFrame(GameCanvas.graphics, 75, 90, 183, 0, 0, 0);
                formatNumber(displayedMoney);
                fontSprites[1].setPalette(0);
                fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 110, 181, 20, true);
            }
        }
    }

    private static void updateTrophyScreen(int statePhase) {
        int key;
        if (statePhase == 0) {
            setTitleText(572);
            setSoftKeys(0, -1);
            needsRedraw = true;
            championshipWon = false;
        }
        if (statePhase == 1 && ((key = GameCanvas.getKeyAction()) == 18 || key == 11 || key == 5)) {
            pushUnique(raceReturnState);
        }
        if (statePhase == 2 && needsRedraw | GameCanvas.forceRedraw) {
            needsRedraw = false;
            drawBackdrop();
            drawTitleBar();
            drawBottomBar(3, false);
            sprites[2].drawFrame(GameCanvas.graphics, 99, 8, 38, 0, 0, 0);
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(GameCanvas.getString(582));
            textBuffer.append(GameCanvas.getString(getChampionshipNameId(championshipIndex)));
            textBuffer.append(GameCanvas.getString(583));
            textBuffer.append(GameCanvas.getString(357 + championshipIndex));
            textBuffer.append(GameCanvas.getString(584));
            fontSprites[1].setPalette(0);
            short[] textLayout = fontSprites[1].wrapText(textBuffer.toString(), 150);
            fontSprites[1].startLine = 0;
            fontSprites[1].drawWrapped(GameCanvas.graphics, textBuffer.toString(), textLayout, 120, 50, 0, -1, 17, -1);
            fontSprites[1].restore();
            sprites[13].setPalette(championshipIndex);
            sprites[13].drawFrame(GameCanvas.graphics, 0, 69, 148, 0, 0, 0);
            fontSprites[1].setPalette(3);
            fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(getChampionshipNameId(championshipIndex)), 74, 150, 20, true);
        }
    }

    private static void updateUnlockedTracksScreen(int statePhase) {
        int key;
        if (statePhase == 0) {
            setTitleText(630);
            setSoftKeys(0, -1);
            needsRedraw = true;
            textBuffer.delete(0, textBuffer.length());
            if (gameMode == 0) {
                int nextTrack;
                int i = getRecordTrack(nextTrack = raceRecords[0] + 1);
                if (nextTrack < quickRaceTrackCount && !isQuickRaceTrackOpen(nextTrack)) {
                    unlockQuickRaceTrack(nextTrack);
                    if (textBuffer.length() > 0) {
                        textBuffer.append(", ");
                    }
                    textBuffer.append("\\");
                    textBuffer.append(3);
                    textBuffer.append(GameCanvas.getString(trackNameTexts[i][0]));
                    textBuffer.append("\\");
                    textBuffer.append(0);
                }
            } else {
                for (int i = 0; i < raceCount; ++i) {
                    if (raceRecords[i] >= quickRaceTrackCount || isQuickRaceTrackOpen(raceRecords[i])) continue;
                    unlockQuickRaceTrack(raceRecords[i]);
                    if (textBuffer.length() > 0) {
                        textBuffer.append(", ");
                    }
                    textBuffer.append("\\");
                    textBuffer.append(3);
                    textBuffer.append(trackNames[i]);
                    textBuffer.append("\\");
                    textBuffer.append(0);
                }
            }
            if (textBuffer.length() > 0) {
                textBuffer.append(" ");
                textBuffer.append(GameCanvas.getString(629));
            }
            tracksToUnlock = false;
            saveSettings();
        }
        if (statePhase == 1 && ((key = GameCanvas.getKeyAction()) == 18 || key == 11 || key == 5)) {
            pushUnique(raceReturnState);
        }
        if (statePhase == 2 && needsRedraw | GameCanvas.forceRedraw) {
            needsRedraw = false;
            drawBackdrop();
            drawTitleBar();
            drawBottomBar(3, false);
            sprites[2].drawFrame(GameCanvas.graphics, 99, 8, 38, 0, 0, 0);
            fontSprites[1].setPalette(0);
            fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(86), 120, 55, 17, true);
            fontSprites[1].setPalette(0);
            short[] textLayout = fontSprites[1].wrapText(textBuffer.toString(), 150);
            fontSprites[1].startLine = 0;
            fontSprites[1].drawWrapped(GameCanvas.graphics, textBuffer.toString(), textLayout, 120, 140, 0, -1, 3, -1);
            fontSprites[1].restore();
        }
    }

    private static void updateMoreGamesTeaserScreen(int statePhase) {
        if (statePhase == 0) {
            setSoftKeys(4, -1);
            needsRedraw = true;
        }
        if (statePhase == 1 && GameCanvas.getKeyAction() == 18) {
            push(50);
        }
        if (statePhase == 2 && needsRedraw | GameCanvas.forceRedraw) {
            needsRedraw = false;
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(0, 0, screenWidth, screenHeight);
            fontSprites[1].setPalette(0);
            short[] textLayout = fontSprites[1].wrapText(GameCanvas.getString(586), 150);
            fontSprites[1].startLine = 0;
            fontSprites[1].drawWrapped(GameCanvas.graphics, GameCanvas.getString(586), textLayout, 120, 160, 0, -1, 3, -1);
            fontSprites[1].restore();
        }
    }

    private static void updateStartGridIntro(int phase) {
        if (phase == 0) {
            if (!levelInitialized) {
                initLevel();
            }
            resetGridCamera();
            setSoftKeys(3, -1);
            leaving = true;
            resetBlinkTimer();
        }

        if (phase == 1) {
            int key = GameCanvas.getKeyAction();
            int frameStep = (GameCanvas.frameTime << 12) / 1000;
            advanceBlinkTimer(frameStep);
            boolean done = false;
            if (labelState == 1) {
                if ((labelTimer += frameStep) >= labelDuration) {
                    labelState = 0;
                    if ((labelIndex += 2) >= cars.length) {
                        done = true;
                    }
                }
            } else if (labelState == 0) {
                int targetSegment = cars[labelIndex].tile;
                int targetOffset;
                if ((targetOffset = cars[labelIndex].tileOffset - cameraBackDistance) < 0) {
                    targetOffset += 1024;
                    if (--targetSegment < 0) {
                        targetSegment += trackLength;
                    }
                }
                previousDistance = distance;
                prevCameraTile = cameraTile;
                lastCameraHeading = cameraHeading;
                int moveSpeed = Kart.scaleSpeed((50 << 12) * 10 / 36, frameStep);
                moveCamera(-moveSpeed, 0, false);
                cameraRoadPitch = interpolate(cameraRoadPitch, segmentPitch[cameraTile], frameStep * 6);
                if (cameraTile < targetSegment || cameraTile == targetSegment && cameraTileOffset <= targetOffset) {
                    cameraTileOffset = targetOffset;
                    cameraTile = targetSegment;
                    labelTimer = 0;
                    labelState = 1;
                }
            }
            if (done || key == 18 || key == 5 || key == 11) {
                push(46);
            }
        }

        if (phase == 2) {
            drawRoad(false);
            drawBottomBar(5, false);
            if (isBlinkOn()) {
                fontSprites[1].setPalette(0);
                fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(40), GameCanvas.screenWidth >> 1,
                    GameCanvas.screenHeight - (GameCanvas.screenHeight >> 3), 17, true);
            }
            if (labelState == 1) {
                int[] rect = new int[4];
                // Draws the name tags of the two markers just passed
                for (int k = 1; k >= 0; k--) {
                    int tagX = cars[labelIndex - k].screenX;
                    int tagY = cars[labelIndex - k].screenY - GameCanvas.fixedToInt(cars[labelIndex - k].screenScale * 50);
                    int extraWidth = 0;
                    int capWidth = sprites[23].getFrameWidth(63);
                    fontSprites[1].measureText(cars[labelIndex - k].name, null);
                    int textWidth = Sprite.lastTextWidth;
                    sprites[23].getRect(64, 0, rect, 0);
                    if (rect[2] < textWidth) {
                        extraWidth = textWidth - rect[2];
                    }
                    int shift = 0;
                    if (tagX + rect[0] + extraWidth + rect[2] + capWidth > GameCanvas.screenWidth) {
                        shift = tagX + rect[0] + extraWidth + rect[2] + capWidth - GameCanvas.screenWidth;
                        if (tagX + rect[0] + rect[2] + capWidth > GameCanvas.screenWidth) {
                            shift -= tagX + rect[0] + rect[2] + capWidth - GameCanvas.screenWidth;
                        }
                    }
                    GameCanvas.graphics.setColor(4342081);
                    GameCanvas.graphics.fillRect(tagX - shift + rect[0], tagY + rect[1], extraWidth + rect[2], rect[3]);
                    sprites[23].getRect(64, 1, rect, 0);
                    GameCanvas.graphics.setColor(7368816);
                    GameCanvas.graphics.fillRect(tagX - shift + rect[0], tagY + rect[1], extraWidth + rect[2], rect[3]);
                    sprites[23].drawFrame(GameCanvas.graphics, 64, tagX, tagY, 0, 0, 0);
                    sprites[23].drawFrame(GameCanvas.graphics, 62, tagX - shift + rect[0], tagY, 0, 0, 0);
                    sprites[23].drawFrame(GameCanvas.graphics, 63, tagX - shift + rect[0] + extraWidth + rect[2], tagY, 0, 0, 0);
                    sprites[23].getRect(64, 2, rect, 0);
                    fontSprites[1].setPalette(0);
                    fontSprites[1].drawText(GameCanvas.graphics, cars[labelIndex - k].name,
                        tagX - shift + rect[0] + (extraWidth + rect[2] >> 1), tagY + rect[1], 33, true);
                }
            }
        }
    }

    private static void updateTrackFlyover(int phase) {
        if (phase == 0) {
            if (!levelInitialized) {
                initLevel();
            }
            startFlyoverSection(0);
            setSoftKeys(3, -1);
            leaving = true;
            resetBlinkTimer();
        }

        if (phase == 1) {
            int key = GameCanvas.getKeyAction();
            int frameStep = (GameCanvas.frameTime << 12) / 1000;
            advanceBlinkTimer(frameStep);
            boolean done;
            if (flyoverSections != null) {
                int lastPoint = flyoverSections[sectionIndex].length / 4 - 1;
                if (sectorIndex < lastPoint) {
                    int sectionLen = (getFlyoverSegment(sectorIndex + 1) - getFlyoverSegment(sectorIndex)) << 10;
                    int deltaPitch = getFlyoverHeading(sectorIndex + 1) - getFlyoverHeading(sectorIndex);
                    int deltaLateral = getFlyoverHeight(sectorIndex + 1) - getFlyoverHeight(sectorIndex);
                    int deltaSpeed = getFlyoverSpeed(sectorIndex + 1) - getFlyoverSpeed(sectorIndex);
                    int progressInSection = cameraTileOffset + ((cameraTile - getFlyoverSegment(sectorIndex)) << 10);
                    int speed = getFlyoverSpeed(sectorIndex) + deltaSpeed * progressInSection / sectionLen;
                    previousDistance = distance;
                    prevCameraTile = cameraTile;
                    lastCameraHeading = cameraHeading;
                    // Speed is given in km/h and converted to fixed-point distance per step
                    int moveSpeed = Kart.scaleSpeed((speed << 12) * 10 / 36, frameStep);
                    moveCamera(moveSpeed, 0, false);
                    cameraRoadPitch = interpolate(cameraRoadPitch, segmentPitch[cameraTile], frameStep * 6);
                    progressInSection = cameraTileOffset + ((cameraTile - getFlyoverSegment(sectorIndex)) << 10);
                    cameraHeadingOffset = getFlyoverHeading(sectorIndex) + deltaPitch * progressInSection / sectionLen;
                    cameraEyeHeight = modeCameraHeight = getFlyoverHeight(sectorIndex) + deltaLateral * progressInSection / sectionLen;
                    if (cameraTile >= getFlyoverSegment(sectorIndex + 1)) {
                        sectorIndex++;
                    }
                    done = false;
                } else if (++sectionIndex >= flyoverSections.length) {
                    done = true;
                } else {
                    startFlyoverSection(sectionIndex);
                    done = false;
                }
            } else {
                done = true;
            }
            if (done || key == 18 || key == 5 || key == 11) {
                if (raceKinds[currentRace] == 0) {
                    push(44);
                } else {
                    push(46);
                }
            }
        }

        if (phase == 2) {
            drawRoad(false);
            drawBottomBar(5, false);
            if (isBlinkOn()) {
                fontSprites[1].setPalette(0);
                fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(40), GameCanvas.screenWidth >> 1,
                    GameCanvas.screenHeight - (GameCanvas.screenHeight >> 3), 17, true);
            }
            panelTimer = (panelTimer + (GameCanvas.frameTime << 12) / 1000) % (panelCycle * 3);
            int[][] cupConfigs = trackEventData[raceTracks[currentRace]];
            int statIndex = cupConfigs[raceEvents[currentRace]][4];
            int screenW = GameCanvas.screenWidth;
            int[] rect = new int[4];
            sprites[14].getRect(0, 0, rect, 0);
            // Slides the info panel in and out at the start and end of each page
            int cyclePos = panelTimer % panelCycle;
            int edgeDistance = cyclePos > panelCycle - cyclePos ? panelCycle - cyclePos : cyclePos;
            int slide = edgeDistance > panelCycle >> 3 ? panelCycle >> 3 : edgeDistance;
            int panelX = screenW + (rect[2] - rect[2] * slide / (panelCycle >> 3));
            GameCanvas.setFillColor(-867941308);
            GameCanvas.fillAlphaRect(GameCanvas.graphics, panelX + rect[0], rect[1], rect[2], rect[3]);
            switch (panelTimer / panelCycle % 3) {
                case 0: {
                    sprites[14].drawFrame(GameCanvas.graphics, 0, panelX, 0, 0, 0, 0);
                    sprites[14].getRect(0, 1, rect, 0);
                    sprites[14].drawFrame(GameCanvas.graphics, 3, panelX + rect[0], rect[1], 0, 0, 0);
                    int packed = trackRatings[raceTracks[currentRace]][statIndex];
                    int rankFrame = packed >> 4;
                    int rankNumber = packed & 0xf;
                    sprites[14].drawFrame(GameCanvas.graphics, rankFrame + 8, panelX + rect[0] + rect[2], rect[1] + rect[3], 0, 0, 0);
                    sprites[14].getRect(0, 2, rect, 0);
                    fontSprites[1].setPalette(1);
                    fontSprites[1].drawText(GameCanvas.graphics, String.valueOf(rankNumber), panelX + rect[0], 0 + rect[1], 17, true);
                    break;
                }
                case 1:
                    sprites[14].getRect(1, 1, rect, 0);
                    fontSprites[1].setPalette(0);
                    fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(46), panelX + rect[0], 0 + rect[1], 20, true);
                    fontSprites[1].drawText(GameCanvas.graphics, String.valueOf(trackClimbs[raceTracks[currentRace]][statIndex]),
                        panelX + rect[0] + rect[2], 0 + rect[1], 17, true);
                    sprites[14].getRect(1, 2, rect, 0);
                    fontSprites[1].setPalette(0);
                    fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(47), panelX + rect[0], 0 + rect[1], 20, true);
                    fontSprites[1].drawText(GameCanvas.graphics, String.valueOf(trackDescents[raceTracks[currentRace]][statIndex]),
                        panelX + rect[0] + rect[2], 0 + rect[1], 17, true);
                    break;
                case 2:
                    sprites[14].getRect(1, 1, rect, 0);
                    fontSprites[1].setPalette(0);
                    fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(49), panelX + rect[0], 0 + rect[1], 20, true);
                    fontSprites[1].drawText(GameCanvas.graphics, String.valueOf(trackLengths[raceTracks[currentRace]][statIndex]),
                        panelX + rect[0] + rect[2], 0 + rect[1], 17, true);
                    sprites[14].getRect(1, 2, rect, 0);
                    fontSprites[1].setPalette(0);
                    fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(50), panelX + rect[0], 0 + rect[1], 20, true);
                    fontSprites[1].drawText(GameCanvas.graphics, String.valueOf(trackPanelTurns[raceTracks[currentRace]][statIndex]),
                        panelX + rect[0] + rect[2], 0 + rect[1], 17, true);
                    break;
                default:
                    break;
            }

            sprites[14].getRect(2, 0, rect, 0);
            switch (0) {
                case 0: {
                    fontSprites[1].measureText(trackNames[currentRace], null);
                    int nameWidth = Sprite.lastTextWidth + rect[0] + rect[2];
                    fontSprites[1].measureText(eventTypeNames[currentRace], null);
                    int subtitleWidth = Sprite.lastTextWidth + rect[0] + rect[2];
                    int panelWidth = Math.max(nameWidth, subtitleWidth);
                    GameCanvas.setFillColor(-867941308);
                    GameCanvas.fillAlphaRect(GameCanvas.graphics, 0, rect[1], panelWidth, rect[3]);
                    sprites[14].getRect(2, 1, rect, 0);
                    fontSprites[1].setPalette(0);
                    fontSprites[1].drawText(GameCanvas.graphics, trackNames[currentRace], 0 + rect[0], 0 + rect[1], 20, true);
                    fontSprites[1].drawText(GameCanvas.graphics, eventTypeNames[currentRace], 0 + rect[0], 0 + rect[1] + rect[3], 20, true);
                    break;
                }
                default:
                    break;
            }
        }
    }

    private static void updateCountdown(int phase) {
        if (phase == 0) {
            if (!levelInitialized) {
                initLevel();
            }
            cameraTile = player.tile;
            if ((cameraTileOffset = player.tileOffset - cameraBackDistance) < 0) {
                cameraTileOffset += 1024;
                if (--cameraTile < 0) {
                    cameraTile += trackLength;
                }
            }
            cameraHeading = 0;
            lastCameraHeading = 0;
            backdropTurn = 0;
            cameraHeadingOffset = 0;
            cameraXPos = player.xPos;
            Kart.turnBias = 0;
            cameraRoadPitch = segmentPitch[cameraTile];
            if (raceKinds[currentRace] == 7) {
                cameraHeading = 30 * GameCanvas.fullCircle / 360 + (angleTable[player.tile] * (1024 - player.tileOffset) >> 10);
                cameraXPos = player.xPos - GameCanvas.fixedToInt(GameCanvas.cos(cameraHeading) * cameraBackDistance);
                Kart.turnBias = -4;
                lastCameraHeading = cameraHeading;
            }
            resetCameraMode();
            setSoftKeys(6, -1);
            raceActive = true;
            leaving = false;
            nitro = 0;
            perfectStart = false;
            int assistMode;
            if ((assistMode = trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][16] & 3) == 1) {
                Kart.easyAssist = true;
            } else if (assistMode == 2) {
                Kart.easyAssist = false;
            }
            Kart.manualGearbox = (trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][16] & 4) >> 2;
        }

        if (phase == 1) {
            int key = GameCanvas.getKeyAction();
            int prevPhase = countdownStep;
            boolean accelerating;
            if (Kart.altKeyLayout) {
                accelerating = GameCanvas.isKeyDown(1) || GameCanvas.isKeyDown(9);
            } else {
                accelerating = GameCanvas.isKeyDown(1) || GameCanvas.isKeyDown(8);
            }
            // Holding the throttle during the countdown charges the start boost
            if (accelerating) {
                if ((nitro += (GameCanvas.frameTime << 12) / 1000) > maxBoost) {
                    nitro = maxBoost;
                }
            } else if (nitro > 0 && (nitro -= (GameCanvas.frameTime << 12) / 1000 >> 1) < 0) {
                nitro = 0;
            }
            switch (countdownStep) {
                case 0:
                    startTime = GameCanvas.clockMs;
                    setCountdownStep(1);
                    if (!isHudInPlace(2)) {
                        setHudState(1);
                    }
                    break;
                case 1:
                    if (isHudInPlace(2)) {
                        if (raceKinds[currentRace] == 8) {
                            setCountdownStep(2);
                        } else {
                            setCountdownStep(3);
                        }
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    if ((countdownStepTimeLeft -= GameCanvas.frameTime) <= 0) {
                        countdownStepTimeLeft = 0;
                        if (!isSoundPlaying(0)) {
                            setCountdownStep(countdownStep + 1);
                        }
                    }
                    break;
                case 6:
                    if ((countdownStepTimeLeft -= GameCanvas.frameTime) <= 0) {
                        countdownStepTimeLeft = 0;
                        if (!isSoundPlaying(0)) {
                            setCountdownStep(countdownStep + 1);
                        }
                    }
                    break;
                case 7:
                    if (nitro >= perfectStartMin && nitro <= perfectStartMax) {
                        perfectStart = true;
                        nitro = maxBoost << 2;
                    } else if (nitro != 0) {
                        nitro = weakStartBoost << 3;
                    }
                    push(47);
                    break;
                default:
                    break;
            }
            if (countdownStep != prevPhase && countdownStep >= 2 && countdownStep <= 6) {
                if (countdownStep < 6) {
                    playSoundOnce(0, 9, false);
                } else {
                    playSoundOnce(0, 8, false);
                }
            }
            player.updateOnGrid(GameCanvas.frameTime);
            if (key == 18 || GameCanvas.pointerDown && !leaving) {
                leaving = true;
                push(33);
            }
        }

        if (phase == 2) {
            drawCountdown();
        }
    }

    // Kart list screen: 0 = enter, 1 = update, 2 = paint
    private static void updateStandingsScreen(int param) {
        if (param == 0) {
            int pageCount = (cars.length - 1) / 10 + 1;
            resetList(pageCount);
            setListCursor(0);
            setSoftKeys(0, -1);
            resetBlinkTimer();
            standingsPage = 0;
        }
        if (param == 1) {
            standingsTimeStep = ((GameCanvas.frameTime) << 12) / 1000;
            advanceBlinkTimer(standingsTimeStep);
            player.controlInput = 0;
            updateRace(((GameCanvas.frameTime) << 12) / 1000);
            if (handleListKeysWithValues(1, 3, 3, true)) {
                switch (standingsPage) {
                    case 0:
                        if (hasMultipleRaces() && gameMode == 2) {
                            standingsPage = 1;
                        } else if (raceWon) {
                            openAfterRacePrompt();
                        } else {
                            push(15);
                        }
                        break;
                    case 1:
                        if (raceWon) {
                            openAfterRacePrompt();
                        } else {
                            push(15);
                        }
                        break;
                }
            }
        }
        if (param == 2) {
            drawRoad(false);
            drawBottomBar(5, false);
            int[] panelRect = new int[4];
            sprites[4].getRect(0, 1, panelRect, 0);
            setFillColor(-1726934767);
            fillAlphaRect(GameCanvas.graphics, 23 + panelRect[0], 10 + panelRect[1], panelRect[2], panelRect[3]);
            sprites[4].getRect(0, 0, panelRect, 0);
            int rowHeight = panelRect[3] / 10;
            int tableWidth = panelRect[2];
            sprites[4].drawFrame(GameCanvas.graphics, 0, 23, 10, 0, 0, 0);
            fontSprites[1].setPalette(4);
            fontSprites[1].drawText(GameCanvas.graphics, getString(80), 130, 15, 17, true);

            int pageStart = menuCursor * 10;
            for (int i = 0; i < 10; i++) {
                Kart kart;
                int rank;
                switch (standingsPage) {
                    case 1: {
                        // find the kart whose slot matches this row's column, else the first one
                        int slotAtRank = findSlotAtPlace(i + pageStart);
                        Kart kart2 = cars[0];
                        for (int j = 0; j < cars.length; j++) {
                            if (cars[j].slot == slotAtRank) {
                                kart2 = cars[j];
                                break;
                            }
                        }
                        kart = kart2;
                        rank = i + pageStart + 1;
                        break;
                    }
                    default:
                        kart = cars[i + pageStart];
                        rank = i + pageStart + 1;
                        break;
                }
                if (kart.mode == 0) {
                    setFillColor(-1152023101);
                    fillAlphaRect(GameCanvas.graphics, 23 + panelRect[0], 10 + panelRect[1] + i * rowHeight, tableWidth, rowHeight);
                } else {
                    if (i % 2 == 0) {
                        setFillColor(-299752926);
                        fillAlphaRect(GameCanvas.graphics, 23 + panelRect[0], 10 + panelRect[1] + i * rowHeight, tableWidth, rowHeight);
                    } else {
                        setFillColor(-1726934767);
                        fillAlphaRect(GameCanvas.graphics, 23 + panelRect[0], 10 + panelRect[1] + i * rowHeight, tableWidth, rowHeight);
                    }
                }
                int rowTextY = 39 + i * 24;
                if (kart.mode == 0) {
                    fontSprites[1].setPalette(3);
                } else {
                    fontSprites[1].setPalette(0);
                }
                fontSprites[1].drawText(GameCanvas.graphics, String.valueOf(rank), 35, rowTextY, 17, true);
                fontSprites[2].setPalette(0);
                fontSprites[2].drawText(GameCanvas.graphics, kart.label, 55, rowTextY - 2, 20, true);
                switch (standingsPage) {
                    case 0:
                        formatTime(raceTimes[kart.slot], true, true, false);
                        fontSprites[2].setPalette(3);
                        fontSprites[2].drawText(GameCanvas.graphics, textBuffer.toString(), 55, rowTextY + 8, 20, true);
                        if (hasMultipleRaces() && gameMode == 2) {
                            fontSprites[2].drawText(GameCanvas.graphics, String.valueOf(cupRacePoints[kart.slot][currentRace]), 183, rowTextY + 8, 20, true);
                        }
                        break;
                    case 1:
                        formatTime(standingTimes[standingPlaces[kart.slot]], true, true, false);
                        fontSprites[2].setPalette(3);
                        fontSprites[2].drawText(GameCanvas.graphics, textBuffer.toString(), 55, rowTextY + 8, 20, true);
                        fontSprites[2].setPalette(3);
                        fontSprites[2].drawText(GameCanvas.graphics, String.valueOf(standingPoints[standingPlaces[kart.slot]]), 183, rowTextY + 8, 20, true);
                        break;
                }
            }
            if (cars.length > 10) {
                int arrowFrames = sprites[11].getFrameCount(1);
                int i = GameCanvas.frameTick / 2 % arrowFrames;
                sprites[11].drawAnimFrame(GameCanvas.graphics, 1, i, 240, 160, 0, 0, 0);
                sprites[11].drawAnimFrame(GameCanvas.graphics, 0, i, 0, 160, 0, 0, 0);
            }
            if (isBlinkOn()) {
                fontSprites[1].setPalette(0);
                fontSprites[1].drawText(GameCanvas.graphics, getString(40), screenWidth >> 1, screenHeight - 30, 3, true);
            }
        }
    }

    // Menu screen: 0 = enter, 1 = update, 2 = paint, 3 = leave, 4 = hide, 5 = show
    private static void updateMoreGamesScreen(int phase) {
        if (phase == 0) {
            SoundPlayer.stop();
            setSoftKeys(-1, -1);
            setKeyBinding(false, 50, 1);
            setKeyBinding(false, 52, 3);
            setKeyBinding(false, 54, 4);
            setKeyBinding(false, 56, 2);
            setKeyBinding(false, 53, 5);
            isKeyDown = false;
            saveSettings();
            Dialog.show(getString(128), 0);
        }

        if (phase == 3) {
            setKeyBinding(false, 50, 8);
            setKeyBinding(false, 52, 10);
            setKeyBinding(false, 54, 12);
            setKeyBinding(false, 56, 14);
            setKeyBinding(false, 53, 11);
            playSound(0, 5, false);
        }

        if (phase == 1) {
            int idx;

            switch (GameCanvas.getKeyAction()) {
                case 1:
                    idx = 21;
                    break;
                case 2:
                    idx = 32;
                    break;
                case 3:
                    idx = 23;
                    break;
                case 4:
                    idx = 24;
                    break;
                case 5:
                case 18:
                    idx = 25;
                    break;
                case 19:
                    idx = 26;
                    break;
                default:
                    idx = 0;
                    break;
            }

            boolean isValid = Dialog.hasOption(idx);
            if (isValid) {
                pushUnique(6);
            }
        }

        if (phase == 2) {
            try {
                Dialog.paint(GameCanvas.graphics);
            } catch (Throwable ex) {
            }
        }

        if (phase == 4) {
            Dialog.setVisible(false);
        }

        if (phase == 5) {
            Dialog.setVisible(true);
        }
    }

    // bit 0 of the flags picks the step added to -roadHalfWidth
    static int computeOffsetLow(int index) {
        int bit0 = flags[index] & 1;
        return -roadHalfWidth + bit0 * laneWidth;
    }

    // bit 1 of the flags picks the step taken from roadHalfWidth
    static int computeOffsetHigh(int index) {
        int bit1 = flags[index] >> 1 & 1;
        return roadHalfWidth - bit1 * laneWidth;
    }

    private static void drawRoad(boolean redraw) {
        int nextSeg = nextIndex(cameraTile);
        int forward;
        if (angleTable[nextSeg] != 0) {
            int divisor = angleTable[nextSeg] == 0 ? 1024
                    : angleTable[nextSeg] > 0 ? 1024 + GameCanvas.fixedToInt((roadHalfWidth + cameraXPos) * GameCanvas.sin(angleTable[nextSeg]))
                    : 1024 + GameCanvas.fixedToInt((roadHalfWidth - cameraXPos) * GameCanvas.sin(-angleTable[nextSeg]));
            forward = (cameraTileOffset << 10) / divisor;
        } else {
            forward = cameraTileOffset;
        }
        int lateral;
        if (cameraHeading + cameraHeadingOffset != 0) {
            forward = GameCanvas.fixedToInt(forward * GameCanvas.cos(cameraHeading + cameraHeadingOffset));
            lateral = -(cameraXPos - GameCanvas.fixedToInt(GameCanvas.sin(cameraHeading + cameraHeadingOffset) * forward));
        } else {
            lateral = -cameraXPos;
        }
        int endX = 0;
        int endZ = 0;
        int endY = 0;
        int segment = cameraTile;
        int heading = cameraHeading + cameraHeadingOffset;
        int pitch = segmentPitch[segment] - (cameraRoadPitch + cameraPitchDip);
        int posX = lateral;
        int posZ = -forward;
        int lift = GameCanvas.fixedToInt(player.tileOffset * GameCanvas.cos(pitch - GameCanvas.quarterAngle));
        if (player.tile != cameraTile) {
            lift += GameCanvas.fixedToInt(GameCanvas.cos(segmentPitch[cameraTile] - (cameraRoadPitch + cameraPitchDip) - GameCanvas.quarterAngle) << 10);
        }
        int posY = -cameraEyeHeight - (lift + cameraLift);
        int dirZ = 0;
        // project the nine road rows ahead of the camera
        int slot;
        for (slot = 0; slot < 9; slot++) {
            rowKartCounts[slot] = 0;
            rowHeading[slot] = heading;
            int dirX = -GameCanvas.cos(heading - GameCanvas.quarterAngle);
            dirZ = GameCanvas.cos(pitch);
            int dirY = GameCanvas.cos(pitch - GameCanvas.quarterAngle);
            rowSegment[slot] = segment;
            rowWorldX[slot] = posX;
            rowWorldZ[slot] = posZ;
            rowWorldY[slot] = posY;
            rowDirX[slot] = dirX;
            rowDirZ[slot] = dirZ;
            rowDirY[slot] = dirY;
            int startX = posX - roadHalfWidth;
            int startZ = posZ;
            int startY = posY;
            posX += shiftValue(dirX, 12, 10);
            posZ += shiftValue(dirZ, 12, 10);
            posY += shiftValue(dirY, 12, 10);
            endX = posX - roadHalfWidth;
            endZ = posZ;
            endY = posY;
            rowScreenWidth[slot] = 0;
            rowScale[slot] = 0;
            if (endZ >= 200) {
                if (startZ < 200) {
                    // clip the near edge to the near plane
                    startX = (endX - startX) * (200 - startZ) / (endZ - startZ) + startX;
                    startY = (endY - startY) * (200 - startZ) / (endZ - startZ) + startY;
                    startZ = 200;
                }
                int scale = (focalLength << 12) / startZ;
                int screenY = projectionCenterY - GameCanvas.fixedToInt(startY * scale);
                int screenX = SCREEN_CENTER_X + GameCanvas.fixedToInt(startX * scale);
                int width = GameCanvas.fixedToInt((roadHalfWidth << 1) * scale);
                int evenY = screenY + 1 & ~1;
                if (width < 25) {
                    screenX += width - 25 >> 1;
                    width = 25;
                } else if (width > 2000) {
                    int overflow = width - 2000;
                    screenX += (overflow >> 1) + overflow * cameraXPos / (roadHalfWidth << 1);
                    width = 2000;
                }
                rowScreenX[slot] = screenX;
                rowScreenY[slot] = evenY;
                rowScreenWidth[slot] = width;
            }
            if (endZ >= 200) {
                int depth;
                if ((depth = posZ - shiftValue(dirZ, 12, 10)) < 10) {
                    depth = 10;
                }
                rowDepthScale[slot] = Math.abs((focalLength << 12) / depth);
                if (depth < 200) {
                    depth = 200;
                }
                rowScale[slot] = (focalLength << 12) / depth;
            }
            segment = nextIndex(segment);
            heading += angleTable[segment];
            pitch = segmentPitch[segment] - (cameraRoadPitch + cameraPitchDip);
        }
        rowScreenWidth[slot] = 0;
        rowScale[slot] = 0;
        if (endZ >= 200 && dirZ > 0) {
            int scale = (focalLength << 12) / endZ;
            int screenY = projectionCenterY - GameCanvas.fixedToInt(endY * scale);
            int screenX = SCREEN_CENTER_X + GameCanvas.fixedToInt(endX * scale);
            int width = GameCanvas.fixedToInt((roadHalfWidth << 1) * scale);
            int evenY = screenY + 1 & ~1;
            rowWorldX[slot] = posX;
            rowWorldZ[slot] = posZ;
            rowWorldY[slot] = posY;
            if (width < 25) {
                screenX += width - 25 >> 1;
                width = 25;
            }
            rowScreenX[slot] = screenX;
            rowScreenY[slot] = evenY;
            rowScreenWidth[slot] = width;
            rowScale[slot] = scale;
        }
        // sky and ground
        int skyColor = raceTracks[currentRace] == 8 ? 1977149 : 1067192;
        GameCanvas.graphics.setColor(skyColor);
        fillClipped(viewX - scrollX, 0, viewWidth, rowScreenY[9]);
        GameCanvas.graphics.setColor(groundColor);
        fillClipped(viewX - scrollX, rowScreenY[9], viewWidth, GameCanvas.screenHeight - rowScreenY[9]);
        int horizonY;
        if ((horizonY = minHorizonY) < rowScreenY[9]) {
            horizonY = rowScreenY[9];
        }
        int backdropY = horizonY - backdropBaseY >> 1;
        // backdrop layers, repeated to cover the screen width
        if (farBackdropSlot >= 0) {
            try {
                sprites[farBackdropSlot].setPalette(0);
                sprites[farBackdropSlot].drawFrame(GameCanvas.graphics, 0, farBackdropX, backdropY, 0, 0, 0);
                if (farBackdropX > 0) {
                    sprites[farBackdropSlot].drawFrame(GameCanvas.graphics, 0, farBackdropX - farBackdropWidth, backdropY, 0, 0, 0);
                } else if (farBackdropX + farBackdropWidth < GameCanvas.screenWidth) {
                    sprites[farBackdropSlot].drawFrame(GameCanvas.graphics, 0, farBackdropX + farBackdropWidth, backdropY, 0, 0, 0);
                }
            } catch (Exception ignored) {
            }
        }
        if (nearBackdropSlot >= 0) {
            try {
                sprites[nearBackdropSlot].drawFrame(GameCanvas.graphics, nearBackdropFrame, nearBackdropX, horizonY, 0, 0, 0);
                if (nearBackdropX > 0) {
                    sprites[nearBackdropSlot].drawFrame(GameCanvas.graphics, nearBackdropFrame, nearBackdropX - nearBackdropWidth, horizonY, 0, 0, 0);
                } else if (nearBackdropX + nearBackdropWidth < GameCanvas.screenWidth) {
                    sprites[nearBackdropSlot].drawFrame(GameCanvas.graphics, nearBackdropFrame, nearBackdropX + nearBackdropWidth, horizonY, 0, 0, 0);
                }
            } catch (Exception ignored) {
            }
        }
        if (raceTracks[currentRace] == 8) {
            if (trackSignAnimator.isFinished()) {
                if (GameCanvas.randomRange(0, 100) < 2) {
                    trackSignAnimator.playSequence(0, 1);
                }
            } else {
                trackSignAnimator.advance(50);
                trackSignAnimator.draw();
            }
        }
        setClipFromOrigin(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int prevLeftLanes = 0;
        int prevRightLanes = 0;
        int leftEdge = 0;
        int rightEdge = 0;
        int edgesValid = 0;
        int leftWall = 0;
        int rightWall = 0;
        clipBottom = viewBottom;
        int roadClip = viewBottom;
        int viewLeft = viewX - scrollX;
        int viewW = viewWidth;
        int viewRight = viewLeft + viewW;
        // walls and shoulders, far to near
        for (int row = 8; row >= 0; row--) {
            int leftDrawn = 0;
            int rightDrawn = 0;
            if (rowScreenWidth[row] != 0 && rowScreenWidth[row + 1] != 0 && Math.abs(rowHeading[row]) < maxDrawnRowAngle) {
                int seg = rowSegment[row];
                rowClipHeight[row] = roadClip;
                rowViewLeft[row] = viewLeft;
                rowViewWidth[row] = viewW;
                int nearX = rowScreenX[row];
                int nearY = rowScreenY[row];
                int nearW = rowScreenWidth[row];
                int farX = rowScreenX[row + 1];
                int farY = rowScreenY[row + 1];
                int farW = rowScreenWidth[row + 1];
                int closedLeft = flags[seg] & 1;
                int closedRight = flags[seg] >> 1 & 1;
                int roadNearX;
                int roadFarX;
                int roadNearW;
                int roadFarW;
                if (closedLeft <= 0 && closedRight <= 0) {
                    roadNearX = nearX;
                    roadFarX = farX;
                    roadNearW = nearW;
                    roadFarW = farW;
                    rowLeftEdge[row] = -roadHalfWidth;
                    rowRightEdge[row] = roadHalfWidth;
                } else if (closedLeft + closedRight >= laneCount) {
                    roadNearX = nearX + (nearW >> 1);
                    roadFarX = farX + (farW >> 1);
                    roadNearW = 0;
                    roadFarW = 0;
                } else {
                    int nearLane = nearW / laneCount;
                    int farLane = farW / laneCount;
                    int nearSkip = nearLane * closedLeft;
                    int farSkip = farLane * closedLeft;
                    roadNearX = nearX + nearSkip;
                    roadNearW = nearW - (nearSkip + nearLane * closedRight);
                    roadFarX = farX + farSkip;
                    roadFarW = farW - (farSkip + farLane * closedRight);
                    rowLeftEdge[row] = -roadHalfWidth + laneWidth * closedLeft;
                    rowRightEdge[row] = roadHalfWidth - laneWidth * closedRight;
                }
                if (closedLeft != prevLeftLanes || closedRight != prevRightLanes) {
                    edgesValid = 0;
                }
                prevLeftLanes = closedLeft;
                prevRightLanes = closedRight;
                if (nearY >= viewY && farY <= viewBottom) {
                    int depth;
                    int fade;
                    if ((depth = rowWorldZ[row]) > fogStartDepth) {
                        fade = (depth - fogStartDepth << 8) / (9216 - fogStartDepth);
                    } else {
                        fade = 0;
                    }
                    if (farY < viewY) {
                        farY = viewY;
                    }
                    if (rowViewWidth[row] > 0) {
                        int stripe = (seg & 1) == 0 ? 0 : 1;
                        int rightBase = getRoadSideColor(2, seg, stripe);
                        int leftBase = getRoadSideColor(1, seg, stripe);
                        int rightColor = blendColor(horizonColor, rightBase, fade);
                        int leftColor = blendColor(horizonColor, leftBase, fade);
                        int rightCapBase = getRoadSideColor(2, seg, 2);
                        int leftCapBase = getRoadSideColor(1, seg, 2);
                        int rightCapColor = blendColor(horizonColor, rightCapBase, fade);
                        int leftCapColor = blendColor(horizonColor, leftCapBase, fade);
                        if ((segmentWalls[seg] & 0xc0) == 64) {
                            int wallType = segmentWalls[seg] & 0xf;
                            int leftCap = 0;
                            int rightCap = 0;
                            int following = (seg + 1) % trackLength;
                            if ((segmentWalls[following] & 0xc0) != 64) {
                                leftCap = 1;
                                rightCap = 1;
                                edgesValid = 0;
                            } else if ((wallSides[segmentWalls[following] & 0xf] & 1) == 0 && (wallSides[wallType] & 1) != 0) {
                                leftCap = 1;
                                edgesValid = 0;
                            } else if ((wallSides[segmentWalls[following] & 0xf] & 2) == 0 && (wallSides[wallType] & 2) != 0) {
                                rightCap = 1;
                                edgesValid = 0;
                            }
                            int wallColor;
                            if (((wallColor = wallColors[wallType][seg & 1]) & 0xffffff) != 16711935) {
                                wallColor = blendColor(wallFogColor, wallColor, fade);
                            }
                            int wallOffset = wallOffsets[wallType];
                            int nearScale = rowScale[row];
                            if (edgesValid == 0) {
                                leftWall = 0;
                                rightWall = 0;
                                byte sides = wallSides[wallType];
                                int farOffset = GameCanvas.fixedToInt(wallOffset * rowScale[row + 1]);
                                if ((sides & 1) != 0) {
                                    leftEdge = roadFarX - farOffset;
                                    leftWall = 1;
                                }
                                if ((sides & 2) != 0) {
                                    rightEdge = roadFarX + roadFarW + farOffset;
                                    rightWall = 1;
                                }
                                edgesValid = 1;
                            }
                            int nearOffset = GameCanvas.fixedToInt(wallOffset * nearScale);
                            int leftLimit = 0;
                            if (leftWall != 0) {
                                int topX = leftEdge;
                                int bottomX;
                                leftEdge = bottomX = roadNearX - nearOffset;
                                int cutY = nearY;
                                int fillX;
                                int slopeY;
                                int wallX;
                                if (topX > bottomX) {
                                    if (bottomX < viewLeft) {
                                        cutY = farY + (nearY - farY) * (viewLeft - topX) / (bottomX - topX) + 1;
                                        bottomX = viewLeft;
                                    }
                                    cutY--;
                                    fillX = bottomX;
                                    slopeY = cutY;
                                    wallX = topX;
                                } else {
                                    if (topX < viewLeft) {
                                        topX = viewLeft;
                                    }
                                    fillX = topX;
                                    slopeY = farY;
                                    wallX = bottomX;
                                }
                                int shoulderX;
                                if ((shoulderX = Math.max(roadNearX + 8, roadFarX + 8)) > viewLeft) {
                                    if (wallX > viewLeft) {
                                        if (leftCap != 0) {
                                            GameCanvas.graphics.setColor(leftCapColor);
                                            fillClipped(0, farY, Math.max(bottomX, topX), viewBottom - farY);
                                        }
                                        if (bottomX > topX) {
                                            GameCanvas.graphics.setColor(wallColor);
                                            drawTriangle(wallX, cutY, topX, farY, fillX, cutY);
                                            fillClipped(fillX, cutY, wallX - fillX, viewBottom - cutY);
                                        }
                                        GameCanvas.graphics.setColor(leftColor);
                                        drawTriangle(wallX, cutY, topX, farY, bottomX, slopeY);
                                        if (cutY != nearY) {
                                            fillClipped(fillX, cutY, wallX - fillX, nearY - cutY);
                                        }
                                    }
                                    GameCanvas.graphics.setColor(leftColor);
                                    if (shoulderX > wallX) {
                                        fillClipped(wallX, farY, shoulderX - wallX, nearY - farY);
                                    }
                                }
                                leftDrawn = 1;
                                leftLimit = Math.max(roadNearX, roadFarX);
                            }
                            if (rightWall != 0) {
                                int topX = rightEdge;
                                int bottomX;
                                rightEdge = bottomX = roadNearX + roadNearW + nearOffset;
                                int cutY = nearY;
                                int fillX;
                                int wallX;
                                int slopeY;
                                if (topX < bottomX) {
                                    if (bottomX > viewRight) {
                                        cutY = farY + (nearY - farY) * (viewRight - topX) / (bottomX - topX) + 1;
                                        bottomX = viewRight;
                                    }
                                    cutY--;
                                    fillX = bottomX;
                                    wallX = topX;
                                    slopeY = cutY;
                                } else {
                                    if (topX > viewRight) {
                                        topX = viewRight;
                                    }
                                    fillX = topX;
                                    wallX = bottomX;
                                    slopeY = farY;
                                }
                                int shoulderX;
                                if ((shoulderX = Math.min(roadNearX + roadNearW - 8, roadFarX + roadFarW - 8)) < viewRight) {
                                    if (wallX < viewRight) {
                                        if (rightCap != 0) {
                                            GameCanvas.graphics.setColor(rightCapColor);
                                            fillClipped(Math.min(bottomX, topX), farY, viewWidth - Math.min(bottomX, topX), viewBottom - farY);
                                        }
                                        if (bottomX < topX) {
                                            GameCanvas.graphics.setColor(wallColor);
                                            drawTriangle(wallX, cutY, topX, farY, fillX, cutY);
                                            fillClipped(wallX, cutY, fillX - wallX, viewBottom - cutY);
                                        }
                                        GameCanvas.graphics.setColor(rightColor);
                                        drawTriangle(wallX, cutY, topX, farY, bottomX, slopeY);
                                        if (cutY != nearY) {
                                            fillClipped(topX, cutY, fillX - wallX, nearY - cutY);
                                        }
                                    }
                                    GameCanvas.graphics.setColor(rightColor);
                                    if (shoulderX < wallX) {
                                        if (shoulderX < leftLimit) {
                                            shoulderX = leftLimit;
                                        }
                                        fillClipped(shoulderX, farY, wallX - shoulderX, nearY - farY);
                                    }
                                }
                                rightDrawn = 1;
                            }
                        }
                        if (leftDrawn == 0) {
                            int limit = Math.min(Math.max(roadNearX, roadFarX) + 8, viewRight);
                            if (viewLeft < limit) {
                                GameCanvas.graphics.setColor(leftColor);
                                fillClipped(viewLeft, farY, limit - viewLeft, nearY - farY);
                            }
                        }
                        if (rightDrawn == 0) {
                            int limit = Math.max(Math.min(roadNearX + roadNearW, roadFarX + roadFarW) - 8, viewLeft);
                            if (viewRight > limit) {
                                GameCanvas.graphics.setColor(rightColor);
                                fillClipped(limit, farY, viewRight - limit, nearY - farY);
                            }
                        }
                    }
                }
                if (row + 1 < 9) {
                    seg = rowSegment[row + 1];
                }
                if ((segmentWalls[seg] & 0x20) != 0) {
                    edgesValid = 0;
                }
            }
        }
        rowViewLeft[9] = viewLeft;
        rowViewWidth[9] = viewW;
        int fullPass = 1;
        clipBottom = viewBottom;
        int spriteClip = viewBottom;
        int spriteLeft = viewX - scrollX;
        int spriteWidth = viewWidth;
        int firstRow = fullPass != 0 ? 0 : 10;
        int[][] stageLanes = trackEventData[raceTracks[currentRace]];
        int guideSet = stageLanes[raceEvents[currentRace]][15];
        int guideSlopeY = racingLineBlendStep;
        int guideOffsetY = racingLineBlend;
        int guide = racingLinePoint;
        int showGuides = racingLineOn && hasRacingLine && !raceOver ? 1 : 0;
        int guideSlopeX = racingLineSlope;
        int guideOffsetX = racingLineShift;
        // colour of the guide line follows how far the speed is above the kart's limit
        int baseLimit = rowOffsets[player.tile * 3 + 2];
        int reduced = baseLimit - baseLimit * GameCanvas.fixedToInt(Kart.maxHealth - player.health) / Kart.healthDivisors[findCarClass(playerCar)];
        int threshold = reduced - reduced * (Kart.maxEnergy - player.energy) / Kart.energyDivisors[findCarClass(playerCar)];
        int excess = player.speed - threshold > 0 ? player.speed - threshold : 0;
        int maxSpeed = player.getMaxSpeed();
        int span = maxSpeed - threshold + 1 < maxSpan ? maxSpeed - threshold + 1 : maxSpan;
        int coolColor = guideColors[0];
        int hotColor = guideColors[2];
        int ratio = (excess << 8) / span;
        int coolChannel = dominantChannel(coolColor);
        int hotChannel = dominantChannel(hotColor);
        int otherChannel = thirdIndex(coolChannel, hotChannel);
        int sharedChannel = coolChannel == hotChannel ? thirdIndex(coolChannel, otherChannel) : -1;
        int midColor;
        if (sharedChannel != -1) {
            midColor = (channelMask(coolColor, coolChannel) + channelMask(hotColor, hotChannel) >> 1)
                    | (channelMask(coolColor, sharedChannel) + channelMask(hotColor, sharedChannel) >> 1);
        } else {
            midColor = channelMask(coolColor, coolChannel) | channelMask(hotColor, hotChannel);
        }
        midColor = midColor | (channelMask(coolColor, otherChannel) + channelMask(hotColor, otherChannel) >> 1)
                | (channelMask(coolColor, 3) + channelMask(hotColor, 3) >> 1);
        int gaugeColor = ratio < 128 ? blendColor(midColor, coolColor, (ratio << 8) / 128)
                : ratio > 128 ? blendColor(hotColor, midColor, (ratio - 128 << 8) / 128) : midColor;
        smoothedColor = blendColor(gaugeColor, smoothedColor, 32);
        // road surface, near to far, two scanlines at a time
        for (int row = firstRow; row < firstRow + 9; row++) {
            if (showGuides != 0 && row < firstRow + 15) {
                int nextGuide = (guide + 1) % (racingLines[guideSet].length / 3);
                if (isNear(racingLines[guideSet][nextGuide * 3], rowSegment[row])) {
                    guide = nextGuide;
                    int afterGuide = (nextGuide + 1) % (racingLines[guideSet].length / 3);
                    guideSlopeX = computeSlope(guide, afterGuide);
                    guideOffsetX = 0;
                    guideSlopeY = computeRatio(guide, afterGuide);
                    guideOffsetY = 0;
                } else if (row != 0) {
                    guideOffsetX += guideSlopeX;
                    guideOffsetY += guideSlopeY;
                }
            }
            if (rowScreenWidth[row] != 0 && rowScreenWidth[row + 1] != 0 && Math.abs(rowHeading[row]) < maxDrawnRowAngle
                    && (fullPass != 0 || rowSegment[row] != rowSegment[row - firstRow])) {
                int seg = rowSegment[row];
                rowClipHeight[row] = spriteClip;
                rowViewLeft[row] = spriteLeft;
                rowViewWidth[row] = spriteWidth;
                int nearX = rowScreenX[row];
                int nearY = rowScreenY[row];
                int nearW = rowScreenWidth[row];
                int farX = rowScreenX[row + 1];
                int farY = rowScreenY[row + 1];
                int farW = rowScreenWidth[row + 1];
                int closedLeft = flags[seg] & 1;
                int closedRight = flags[seg] >> 1 & 1;
                if (nearY >= viewY && farY <= viewBottom) {
                    if (nearY < farY) {
                        if (nearY < spriteClip) {
                            spriteClip = nearY + 1;
                        }
                        rowClipHeight[row] = spriteClip;
                    } else if (nearY >= farY) {
                        int lineY = nearY;
                        if (nearY >= clipBottom) {
                            lineY = clipBottom - 2;
                        } else if (lineY >= viewBottom) {
                            lineY = viewBottom - 2;
                        }
                        if (farY < viewY) {
                            farY = viewY;
                        }
                        if (lineY >= farY && rowViewWidth[row] > 0) {
                            int stepX = (farX - nearX << 16) / (farY - nearY - 1);
                            int stepW = (farW - nearW << 16) / (farY - nearY - 1);
                            int lineX = (nearX << 16) + (lineY - nearY) * stepX;
                            int lineW = (nearW << 16) + (lineY - nearY) * stepW;
                            int stepX2 = stepX << 1;
                            int stepW2 = stepW << 1;
                            if (closedLeft + closedRight < laneCount) {
                                Image[] images = frameImages[segmentTextureBytes[seg << 1]];
                                int guideWidth = 0;
                                int guideShrink = 0;
                                if (showGuides != 0 && row < firstRow + 15) {
                                    guideShrink = 409;
                                    guideWidth = 2048 - Math.abs(lineY - nearY) * 409;
                                    int guideColor = blendColor(guideColors[racingLines[guideSet][(guide + 1) % (racingLines[guideSet].length / 3) * 3 + 2]],
                                            guideColors[racingLines[guideSet][guide * 3 + 2]], GameCanvas.fixedToInt(guideOffsetY));
                                    int lineColor = blendColor(guideColor, guideColors[0], (player.speed - guideFadeSpeed << 8) / guideFadeRange);
                                    GameCanvas.graphics.setColor(lineColor);
                                }
                                while (lineY >= farY) {
                                    int attempt = 0;
                                    int rowWidth;
                                    int frame;
                                    Image image;
                                    int imageSpan;
                                    // pick the first frame wide enough for this scanline
                                    do {
                                        rowWidth = lineW >> 16;
                                        int size = rowWidth >> 1;
                                        size -= 25;
                                        if ((frame = (size >> 4) + attempt++) >= images.length - 1) {
                                            frame = images.length - 1;
                                        } else if (frame < 0) {
                                            frame = 0;
                                        }
                                    } while ((imageSpan = (image = images[frame]).getWidth() << 1) < rowWidth);
                                    int slack = imageSpan - rowWidth;
                                    int rowX = lineX >> 16;
                                    int srcX = slack >> 1;
                                    int skip = frameWidths[frame] * closedLeft;
                                    int drawX = rowX + skip;
                                    int drawW = rowWidth - skip;
                                    int overLeft;
                                    if ((overLeft = drawX - rowViewLeft[row]) < 0) {
                                        drawW += overLeft;
                                        srcX -= overLeft;
                                        drawX = rowViewLeft[row];
                                    }
                                    int overRight;
                                    if ((overRight = rowViewLeft[row] + rowViewWidth[row] - (drawX + drawW)) < 0) {
                                        drawW += overRight;
                                    }
                                    if (drawW > 0) {
                                        int firstW = drawW;
                                        if (srcX + firstW > image.getWidth()) {
                                            firstW = image.getWidth() - srcX;
                                        }
                                        if (drawX + firstW > 0) {
                                            GameCanvas.graphics.setClip(drawX, lineY, firstW, 2);
                                            GameCanvas.graphics.drawImage(image, drawX - srcX, lineY, 0);
                                            GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                        }
                                        if (drawX + firstW < GameCanvas.screenWidth) {
                                            int restW = drawW - firstW - closedRight * frameWidths[frame];
                                            GameCanvas.drawRegion(image, image.getWidth() - restW, 0, restW, 2, 2, drawX + firstW, lineY, 20);
                                        }
                                        if (racingLineOn && hasRacingLine && row < firstRow + 15 && seg != player.tile) {
                                            int guideOffset = racingLines[guideSet][guide * 3 + 1] & 0xff;
                                            int laneW = (lineW >> 16) / laneCount;
                                            int markW = GameCanvas.fixedToInt(laneW * guideWidth);
                                            int scale = (lineW >> 6) / 256;
                                            if (markW > 0) {
                                                fillClipped(drawX - srcX + (slack >> 1) + (scale * guideOffset >> 10) + (guideOffsetX * scale >> 10 >> 10)
                                                        + (laneW - markW >> 1), lineY, markW, 2);
                                                guideWidth -= guideShrink;
                                            }
                                        }
                                    }
                                    lineY -= 2;
                                    lineX -= stepX2;
                                    lineW -= stepW2;
                                }
                                clipBottom = lineY + 2;
                            } else {
                                clipBottom = farY;
                            }
                        }
                    }
                }
            }
        }
        rowViewLeft[firstRow + 9] = spriteLeft;
        rowViewWidth[firstRow + 9] = spriteWidth;
        // sort visible karts into their rows, farthest first
        for (int index = 0; index < cars.length; index++) {
            Kart kart = cars[index];
            kart.row = -1;
            if (kart.active) {
                int kartRow = -1;
                for (int row = 0; row < 9; row++) {
                    if (kart.tile == rowSegment[row]) {
                        kartRow = row;
                        break;
                    }
                }
                if (kartRow >= 0) {
                    kart.row = kartRow;
                    if (kartRow >= 8 && (kartRow != 8 || kart.tileOffset >= cameraTileOffset) || !kart.projectToScreen(kartRow)) {
                        continue;
                    }
                    short count = rowKartCounts[kartRow];
                    Kart[] rowKarts = actorGrid[kartRow];
                    int insertAt = 0;
                    if (count < rowKarts.length) {
                        for (; insertAt < count && rowKarts[insertAt].tileOffset >= kart.tileOffset; insertAt++) {
                        }
                        for (int move = count; move > insertAt; move--) {
                            rowKarts[move] = rowKarts[move - 1];
                        }
                        rowKarts[insertAt] = kart;
                        rowKartCounts[kartRow]++;
                    }
                }
            }
        }
        farBackdropPointX = (farBackdropX + 167) % farBackdropWidth;
        while (farBackdropPointX < 0) {
            farBackdropPointX += farBackdropWidth;
        }
        if (farBackdropPointX >= -20 && farBackdropPointX <= 0 + viewWidth + 20) {
            fogReferenceX = farBackdropPointX - (0 + viewWidth / 2);
        } else {
            fogReferenceX >>= 1;
        }
        curveOffset = (rowWorldX[3] - rowWorldX[0]) / 10;
        for (int row = 6; row >= 0; row--) {
            if (Math.abs(rowHeading[row]) < maxDrawnRowAngle) {
                setClipFromOrigin(0, 0, GameCanvas.screenWidth, rowClipHeight[row]);
                int seg = rowSegment[row];
                int depth = rowWorldZ[row];
                // start line on segment 0
                if (seg == 0 && depth > 200) {
                    int lineColor = 16777215;
                    int fade = 0;
                    if (depth > fogStartDepth) {
                        fade = (depth - fogStartDepth << 8) / (9216 - fogStartDepth);
                    }
                    if (fade > 0) {
                        lineColor = blendColor(wallFogColor, lineColor, fade);
                    }
                    int halfLanes = laneCount >> 1;
                    int closedLeft = flags[row] & 1;
                    int closedRight = flags[row] >> 1 & 1;
                    int laneW = (roadHalfWidth << 1) / laneCount;
                    int leftX = rowWorldX[row] + (halfLanes - closedLeft) * -laneW;
                    int rightX = rowWorldX[row] + (halfLanes - closedRight) * laneW;
                    int nearDepth = depth;
                    if (depth == 0) {
                        nearDepth = 1;
                    }
                    int nearScale = (focalLength << 12) / nearDepth;
                    int nearLeft = SCREEN_CENTER_X + GameCanvas.fixedToInt(leftX * nearScale);
                    int nearRight = SCREEN_CENTER_X + GameCanvas.fixedToInt(rightX * nearScale);
                    int nearScreenY = projectionCenterY - GameCanvas.fixedToInt(rowWorldY[row] * nearScale);
                    int farDepth;
                    if ((farDepth = GameCanvas.fixedToInt(rowDirZ[row] * 30) + rowWorldZ[row]) == 0) {
                        farDepth = 1;
                    }
                    int farScale = (focalLength << 12) / farDepth;
                    int farLeft = SCREEN_CENTER_X + GameCanvas.fixedToInt(leftX * farScale);
                    int farRight = SCREEN_CENTER_X + GameCanvas.fixedToInt(rightX * farScale);
                    int farScreenY = projectionCenterY - GameCanvas.fixedToInt(rowWorldY[row] * farScale);
                    GameCanvas.graphics.setColor(lineColor);
                    drawTriangle(nearLeft, nearScreenY, farLeft, farScreenY, farRight, farScreenY);
                    drawTriangle(nearLeft, nearScreenY, farRight, farScreenY, nearRight, nearScreenY);
                }
                // road markings on this segment
                int markColor = 16777215;
                for (int mark = 0; mark < 12; mark++) {
                    if (roadMarks[mark][0] == seg) {
                        short markX = roadMarks[mark][1];
                        short markZ = roadMarks[mark][2];
                        short markWidth = roadMarks[mark][3];
                        short markLength = roadMarks[mark][3];
                        short markTip = roadMarks[mark][4];
                        int baseX = rowWorldX[row];
                        int baseZ = rowWorldZ[row];
                        int baseY = rowWorldY[row];
                        int nextRow;
                        if ((nextRow = row + 1) < 9) {
                            int zNear = baseZ + shiftValue((markZ << 12) / 1024, 12, 10);
                            int endOffset = markZ + markLength;
                            int zEnd = baseZ + shiftValue((endOffset << 12) / 1024, 12, 10);
                            int tipOffset = endOffset - markTip;
                            int zTip = baseZ + shiftValue((tipOffset << 12) / 1024, 12, 10);
                            if (zNear != 0 && zEnd != 0 && zTip != 0) {
                                int scaleNear = (focalLength << 12) / zNear;
                                int scaleEnd = (focalLength << 12) / zEnd;
                                int scaleTip = (focalLength << 12) / zTip;
                                if (scaleNear > 0 && scaleEnd > 0 && scaleTip > 0) {
                                    int worldLeftNear = markX + (rowWorldX[nextRow] - baseX) * (zNear - baseZ) / (rowWorldZ[nextRow] - baseZ) + baseX;
                                    int worldRightNear = worldLeftNear + markWidth;
                                    int worldLeftEnd = markX + (rowWorldX[nextRow] - baseX) * (zEnd - baseZ) / (rowWorldZ[nextRow] - baseZ) + baseX;
                                    int worldRightEnd = worldLeftEnd + markWidth;
                                    int worldInnerLeft = worldLeftNear + markTip;
                                    int worldInnerRight = worldRightNear - markTip;
                                    int worldTipLeft = markX + markTip + (rowWorldX[nextRow] - baseX) * (zTip - baseZ) / (rowWorldZ[nextRow] - baseZ) + baseX;
                                    int worldTipRight = worldTipLeft + markWidth - (markTip << 1);
                                    int leftNear = SCREEN_CENTER_X + GameCanvas.fixedToInt(worldLeftNear * scaleNear);
                                    int rightNear = SCREEN_CENTER_X + GameCanvas.fixedToInt(worldRightNear * scaleNear);
                                    int leftEnd = SCREEN_CENTER_X + GameCanvas.fixedToInt(worldLeftEnd * scaleEnd);
                                    int rightEnd = SCREEN_CENTER_X + GameCanvas.fixedToInt(worldRightEnd * scaleEnd);
                                    int innerLeftNear = SCREEN_CENTER_X + GameCanvas.fixedToInt(worldInnerLeft * scaleNear);
                                    int innerRightNear = SCREEN_CENTER_X + GameCanvas.fixedToInt(worldInnerRight * scaleNear);
                                    int tipLeft = SCREEN_CENTER_X + GameCanvas.fixedToInt(worldTipLeft * scaleTip);
                                    int tipRight = SCREEN_CENTER_X + GameCanvas.fixedToInt(worldTipRight * scaleTip);
                                    int yNear = projectionCenterY - GameCanvas.fixedToInt(baseY * scaleNear);
                                    int yEnd = projectionCenterY - GameCanvas.fixedToInt(baseY * scaleEnd);
                                    int yTip = projectionCenterY - GameCanvas.fixedToInt(baseY * scaleTip);
                                    GameCanvas.graphics.setColor(markColor);
                                    GameCanvas.graphics.fillTriangle(leftNear, yNear, innerLeftNear, yNear, leftEnd, yEnd);
                                    GameCanvas.graphics.fillTriangle(innerRightNear, yNear, rightNear, yNear, rightEnd, yEnd);
                                    GameCanvas.graphics.fillTriangle(innerLeftNear, yNear, leftEnd, yEnd, tipLeft, yTip);
                                    GameCanvas.graphics.fillTriangle(innerRightNear, yNear, tipRight, yTip, rightEnd, yEnd);
                                    GameCanvas.graphics.drawLine(leftEnd, yEnd, rightEnd, yEnd);
                                }
                            }
                        }
                    }
                }
                // roadside objects of this segment
                for (int item = 0; item < objectsPerSegment; item++) {
                    short code;
                    if ((code = segmentObjects[seg * objectsPerSegment + item]) != 0) {
                        if ((code & 0xf000) == 4096) {
                            drawRoadsideObject(code & 0xff, row, 0, code & 0xc00);
                        } else if ((code & 0xf000) == 8192) {
                            int lane = (code & 0xf00) >> 8;
                            if (raceEvents[currentRace] == lane) {
                                int entryIndex = code & 0xff;
                                int[][] laneObjects = objectTables[raceTracks[currentRace]];
                                int entry = laneObjects[raceEvents[currentRace]][entryIndex];
                                int entryLap = (entry & 0xf000) >> 12;
                                int hidden = (entry & 0x100) != 0 ? 1 : 0;
                                int always = (entry & 0xf000) == 61440 ? 1 : 0;
                                if ((entryLap == player.lap || always != 0
                                        || entryLap == player.lap + 1 && player.tile + 9 >= trackLength + rowSegment[row])
                                        && hidden == 0) {
                                    drawRoadsideObject(entry & 0xff, row, 0, entry & 0xc00);
                                }
                            }
                        }
                    }
                }
                setClipFromOrigin(0, 0, GameCanvas.screenWidth, rowClipHeight[row]);
                Kart[] rowKarts = actorGrid[row];
                short count = rowKartCounts[row];
                for (int index = 0; index < count; index++) {
                    rowKarts[index].draw();
                }
            }
        }
        setClipFromOrigin(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // speed streaks above the speed threshold
        if (player.speed >= streakSpeed) {
            GameCanvas.graphics.clipRect(1 - scrollX, 1 - scrollY, viewWidth - 2, viewHeight - 2);
            for (int streak = 0; streak < 5; streak++) {
                int dirX = GameCanvas.cos(speedStreaks[streak][0] - GameCanvas.quarterAngle) << 4;
                int dirY = GameCanvas.cos(speedStreaks[streak][0]) << 4;
                int length = (60 + speedStreaks[streak][1]) / 10;
                if (speedStreaks[streak][0] >= 624 && speedStreaks[streak][0] <= 1416) {
                    GameCanvas.graphics.setColor(13683912);
                } else {
                    GameCanvas.graphics.setColor(16777215);
                }
                GameCanvas.drawLine(120 + GameCanvas.fixedToInt(dirX * 20), 170 + GameCanvas.fixedToInt(dirY * 20),
                        120 - curveOffset + GameCanvas.fixedToInt(dirX * length), 170 + GameCanvas.fixedToInt(dirY * length));
            }
            setClipFromOrigin(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

  // Runs one step of the staged level loader; a step that is not finished moves loadStep back by one.
  private static void runLoadStep(boolean reloading, boolean fullReload) {
    boolean fullRestart = fullReload & reloading;
    switch (loadStep) {
      case 0:
        {
          if (reloading) {
            releaseLevelData(fullRestart);
          } else {
            tileCache = null;
            releaseSlot(1);
            releaseSlot(2);
            releaseSlot(3);
            releaseSlot(2);
            for (int index = 0; index < getTotalCarCount(); index++) {
              releaseSlot(carPhysics[getCarField(index, 0)][3]);
            }
            releaseSlot(6);
            releaseSlot(7);
            releaseSlot(8);
            releaseSlot(12);
            releaseSlot(13);
            for (int index = 0; index < getTotalCarCount(); index++) {
              int characterSlot = getCarSpriteSlot(index);
              if (characterSlot >= 0) {
                releaseSlot(characterSlot);
                Effects.releaseFrame(characterSlot, 32);
              }
            }
            images[0] = null;
            if (fontSprites[0] != null) {
              fontSprites[0].release();
              fontSprites[0] = null;
            }
            if (fontSprites[2] != null) {
              fontSprites[2].release();
              fontSprites[2] = null;
            }
            System.gc();
          }
          int resourceId = raceTracks[currentRace];
          try {
            GameCanvas.openPack("/9");
            byte[] data = GameCanvas.readEntry(resourceId);
            GameCanvas.closePack();
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            miniMapCount = stream.readShort();
            routePoints = new short[miniMapCount * 3];
            for (int index = 0; index < miniMapCount; index++) {
              routePoints[index * 3] = stream.readShort();
              routePoints[index * 3 + 1] = (short) stream.readByte();
              routePoints[index * 3 + 2] = (short) stream.readByte();
            }
          } catch (Exception ex) {
            new StringBuffer().append("loadMiniMap: ").append(ex);
          }
          spriteColors = Sprite.pixelBuffer;
          return;
        }
      case 1:
        GameCanvas.openPack("/5");
        return;
      case 2:
        fontSprites[3] = buildSprite(3, 1, 255, true, true);
        fontSprites[2] = buildSprite(2, 9, 255, true, true);
        return;
      case 3:
        {
          short[] palette = (short[]) GameCanvas.loadData(7);
          fontSprites[3].setMapping(palette);
          short[] palette2 = (short[]) GameCanvas.loadData(6);
          fontSprites[2].setMapping(palette2);
          return;
        }
      case 4:
        GameCanvas.closePack();
        return;
      case 5:
        {
          if (reloading && !fullRestart) {
            break;
          }
          int configured = trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][17];
          int kartsPerRow = configured > 10 ? configured : 10;
          rowSegment = new int[20];
          rowWorldX = new int[20];
          rowWorldZ = new int[20];
          rowWorldY = new int[20];
          rowHeading = new int[20];
          rowDirX = new int[20];
          rowDirZ = new int[20];
          rowDirY = new int[20];
          rowScale = new int[20];
          rowClipHeight = new int[20];
          rowViewLeft = new int[20];
          rowViewWidth = new int[20];
          rowKartCounts = new short[20];
          actorGrid = new Kart[20][kartsPerRow];
          rowScreenX = new int[20];
          rowScreenY = new int[20];
          rowScreenWidth = new int[20];
          rowDepthScale = new int[20];
          rowLeftEdge = new int[20];
          rowRightEdge = new int[20];
          frameBounds = new int[4];
          allocateRaceCars();
          return;
        }
      case 6:
        loadRoadSideColors();
        loadTrackData(raceTracks[currentRace]);
        return;
      case 7:
        {
          GameCanvas.openPack("/3");
          if (raceTracks[currentRace] == 8) {
            loadSlot(40, true);
          }
          if (nearBackdropSlot >= 0) {
            loadSlot(nearBackdropSlot, false);
          }
          if (farBackdropSlot >= 0) {
            loadSlot(farBackdropSlot, false);
          }
          GameCanvas.closePack();
          groundColor = trackParams[8];
          fadeTime = trackParams[10];
          if (nearBackdropSlot >= 0) {
            sprites[nearBackdropSlot].setPalette(0);
            sprites[nearBackdropSlot].buildCache(0, 0, -1, -1);
            sprites[nearBackdropSlot].freeData();
            nearBackdropWidth = sprites[nearBackdropSlot].getFrameWidth(0);
            sprites[nearBackdropSlot].freePaletteColours(0);
          } else {
            nearBackdropWidth = GameCanvas.screenWidth << 1;
          }
          angleScale = (nearBackdropWidth << 12) / 360;
          if (farBackdropSlot >= 0) {
            sprites[farBackdropSlot].buildCache(0, 0, -1, -1);
            sprites[farBackdropSlot].buildCache(0, 0, -1, -1);
            sprites[farBackdropSlot].freeData();
            farBackdropWidth = sprites[farBackdropSlot].getFrameWidth(0);
            sprites[farBackdropSlot].freePaletteColours(0);
            angleL = farBackdropWidth << 12;
          } else {
            int width = GameCanvas.screenWidth << 1;
            farBackdropWidth = width;
            angleL = width << 12;
          }
          frameImages = new Image[imageIds.length][61];
          loadedImages = new Image[imageIds.length];
          GameCanvas.openPack("/13");
          loadItemIndex = 0;
          return;
        }
      case 8:
        return;
      case 9:
        loadedImages[loadItemIndex] = loadImage(imageIds[loadItemIndex]);
        if (++loadItemIndex < imageIds.length) {
          loadStep--;
          return;
        }
        loadItemIndex = 0;
        return;
      case 10:
        {
          int index = loadItemIndex++;
          if (loadedImages[index] != null) {
            sourceWidth = loadedImages[index].getWidth();
            sourceHeight = loadedImages[index].getHeight();
            if (roadTexturePixels == null || roadTexturePixels.length != sourceWidth * sourceHeight) {
              roadTexturePixels = null;
              roadTexturePixels = new int[sourceWidth * sourceHeight];
            }
            expandImageRows(loadedImages[index], roadTexturePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
            loadedImages[index] = null;
            System.gc();
            buildGradientImages(roadTexturePixels, frameImages[index], 25, 1000, trackParams[3], trackParams[4], trackParams[2], 0, 0);
          }
          if (loadItemIndex < imageIds.length) {
            loadStep--;
            return;
          }
          loadItemIndex = 0;
          return;
        }
      case 11:
        frameWidths = new short[61];
        for (int index = 0; index < 61; index++) {
          if (frameImages[0][index] != null) {
            frameWidths[index] = (short) (frameImages[0][index].getWidth() / (laneCount >> 1));
          }
        }
        roadTexturePixels = null;
        GameCanvas.closePack();
        return;
      case 12:
        if (reloading && !fullRestart) {
          break;
        }
        GameCanvas.clearTexts();
        GameCanvas.loadTexts(textPackName, 2);
        GameCanvas.closePack();
        GameCanvas.openPack("/4");
        chooseOpponentCars();
        player = new Kart(0);
        player.typeId = getCarField(playerCar, 0);
        loadCarPhysics(player.typeId, player);
        playerSpriteSlot = getCarSpriteSlot(playerCar);
        playerSpriteRow = getCarSpriteRow(playerCar);
        player.carSprite = playerSpriteSlot;
        player.spriteRow = playerSpriteRow;
        player.name = GameCanvas.getString(getCarNameId(playerCar));
        cars[cars.length - 1] = player;
        GameCanvas.closePack();
        System.gc();
        return;
      case 13:
        if (reloading && !fullRestart) {
          break;
        }
        initSpeedStreaks();
        GameCanvas.closePack();
        System.gc();
        return;
      case 14:
        GameCanvas.clearTexts();
        GameCanvas.loadTexts(textPackName, 3);
        GameCanvas.closePack();
        return;
      case 15:
        System.gc();
        return;
      case 16:
        {
          boolean loadAll = !(reloading && !fullRestart);
          if (loadAll) {
            markSpriteToLoad(playerSpriteSlot);
            markSpriteToLoad(67);
            markSpriteToLoad(64);
            markSpriteToLoad(23);
            markSpriteToLoad(24);
            markSpriteToLoad(curveSignSlot);
            markSpriteToLoad(17);
            markSpriteToLoad(18);
            markSpriteToLoad(19);
            markSpriteToLoad(20);
            markSpriteToLoad(14);
            markSpriteToLoad(22);
            setSlot(65, 1, false, false);
          }
          if (raceTracks[currentRace] == 8) {
            markSpriteToLoad(40);
          }
          GameCanvas.openPack("/12");
          return;
        }
      case 17:
        while (loadItemIndex < 70 && !slotsToLoad[loadItemIndex]) {
          loadItemIndex++;
          loadProgressTicks++;
        }
        if (loadItemIndex < 70) {
          if (loadItemIndex >= 43) {
            loadSlot(loadItemIndex, false);
          }
          slotsToLoad[loadItemIndex] = false;
          loadItemIndex++;
          loadStep--;
          return;
        }
        loadItemIndex = 0;
        GameCanvas.closePack();
        return;
      case 18:
        System.gc();
        return;
      case 19:
        {
          if (reloading && !fullRestart) {
            break;
          }
          cacheSingleFrame(5, 5);
          GameCanvas.openPack("/6");
          loadSlot(23, false);
          activeLayer = sprites[23];
          loadSlot(24, false);
          loadSlot(curveSignSlot, true);
          loadSlot(17, false);
          loadSlot(18, false);
          loadSlot(19, false);
          loadSlot(20, false);
          loadSlot(14, false);
          loadSlot(22, false);
          sprites[22].buildCache(0, 1, 3, -1);
          sprites[22].buildFrameImage(0, 1);
          sprites[22].buildCache(0, 0, 0, -1);
          sprites[22].freeData();
          sprites[65].buildFrameImage(0, 1);
          sprites[65].buildCache(0, 0, -1, -1);
          sprites[65].freeData();
          GameCanvas.closePack();
          int overlayColor = 0xcc000000 | horizonColor & 0xffffff;
          sprites[67].setColor(0, overlayColor);
          sprites[67].buildCache(0, 0, -1, -1);
          sprites[67].freeData();
          return;
        }
      case 20:
        if (reloading && !fullRestart) {
          break;
        }
        activeLayer = sprites[23];
        return;
      case 21:
        if (reloading && !fullRestart) {
          break;
        }
        Effects.loadAnimation(65, 0, 5);
        Effects.loadAnimation(65, 1, 5);
        Effects.loadAnimation(65, 2, 5);
        Effects.loadAnimation(65, 3, 5);
        Effects.loadAnimation(65, 4, 5);
        Effects.loadAnimation(65, 5, 5);
        Effects.selectPalette(65, 0);
        releaseSlot(65);
        return;
      case 22:
        if (reloading && !fullRestart) {
          break;
        }
        loadOpponentSprites();
        return;
      case 23:
        setupView(!reloading || fullRestart);
        return;
      case 24:
        loadItemIndex = 0;
        GameCanvas.openPack("/15");
        return;
      case 25:
        loadNextActorSprite();
        return;
      case 26:
        cacheActorFrames();
        return;
      case 27:
        for (int index = 0; index < 180; index++) {
          actorSlots[index] = null;
        }
        System.gc();
        return;
      case 28:
        {
          byte record = raceRecords[currentRace];
          musicId = recordTable[(record << 3) + 4];
          boolean loadAll = !(reloading && !fullRestart);
          SoundPlayer.release();
          SoundPlayer.initialize(16);
          markSoundToLoad(14, false);
          markSoundToLoad(musicId, false);
          if (loadAll) {
            markSoundToLoad(7, false);
            markSoundToLoad(6, false);
            markSoundToLoad(11, false);
            markSoundToLoad(12, false);
            markSoundToLoad(10, false);
            markSoundToLoad(13, false);
            markSoundToLoad(8, false);
            markSoundToLoad(9, false);
          }
          GameCanvas.openPack("/10");
          return;
        }
      case 29:
        finishLoading();
        return;
      case 30:
        GameCanvas.closePack();
        return;
      case 31:
        levelInitialized = false;
        break;
      default:
        break;
    }
  }

  private static void releaseLevelData(boolean fullRelease) {
    if (fullRelease) {
      rowSegment = null;
      rowWorldX = null;
      rowWorldZ = null;
      rowWorldY = null;
      rowHeading = null;
      rowDirX = null;
      rowDirZ = null;
      rowDirY = null;
      rowScale = null;
      rowClipHeight = null;
      rowViewLeft = null;
      rowViewWidth = null;
      rowKartCounts = null;
      actorGrid = null;
      rowScreenX = null;
      rowScreenY = null;
      rowScreenWidth = null;
      rowDepthScale = null;
      rowLeftEdge = null;
      rowRightEdge = null;
      frameBounds = null;
      findSetBit = null;
      routePoints = null;
      activeLayer = null;
      Kart.effectSprites = null;
      Kart.playerCarSprite = null;
      releaseSlot(playerSpriteSlot);
      releaseSlot(67);
      releaseSlot(64);
      releaseSlot(curveSignSlot);
      releaseSlot(17);
      releaseSlot(18);
      releaseSlot(19);
      releaseSlot(23);
      releaseSlot(24);
      releaseSlot(14);
      releaseSlot(22);
      releaseSlot(20);
      releaseSlot(65);
      if (fontSprites[3] != null) {
        fontSprites[3].release();
      }
      fontSprites[3] = null;
      releaseAnimatorSprite(finishAnimator);
      releaseAnimatorSprite(shiftLightAnimator);
      releaseAnimatorSprite(curveSignAnimator);
      releaseAnimatorSprite(Kart.playerAnimator);
      releaseSlot(40);
      releaseAnimatorSprite(trackSignAnimator);
      Effects.releaseFrame(65, 0);
      if (player != null) {
        for (int frame = 0; frame < 9; frame++) {
          Effects.releaseFrame(playerSpriteSlot, frame);
        }
        for (int frame = 0; frame < 14; frame++) {
          Effects.releaseFrame(playerSpriteSlot, playerSpriteRow * 32 + 9 + frame);
        }
        for (int frame = 0; frame < 9; frame++) {
          Effects.releaseFrame(playerSpriteSlot, playerSpriteRow * 32 + 23 + frame);
        }
      }
      if (cars != null) {
        for (int car = 0; car < cars.length - 1; car++) {
          if (cars[car] != null) {
            int carSlot = cars[car].carSprite;
            Effects.releaseFrame(carSlot, 4);
            Effects.releaseFrame(carSlot, 27);
            Effects.releaseFrame(carSlot, 1);
            Effects.releaseFrame(carSlot, 24);
          }
        }
      }
    }
    if (nearBackdropSlot >= 0) {
      releaseSlot(nearBackdropSlot);
    }
    if (farBackdropSlot >= 0) {
      releaseSlot(farBackdropSlot);
    }
    trackParams = null;
    imageIds = null;
    modelCommandCounts = null;
    if (modelCommands != null) {
      for (int i = 0; i < modelCommands.length; i++) {
        if (modelCommands[i] != null) {
          for (int j = 0; j < modelCommands[i].length; j++) {
            modelCommands[i][j] = null;
          }
          modelCommands[i] = null;
        }
      }
      modelCommands = null;
    }
    if (frameHeaders != null) {
      for (int i = 0; i < frameHeaders.length; i++) {
        frameHeaders[i] = null;
      }
      frameHeaders = null;
    }
    wallOffsets = null;
    wallSides = null;
    if (wallColors != null) {
      for (int i = 0; i < wallColors.length; i++) {
        wallColors[i] = null;
      }
      wallColors = null;
    }
    nodeData = null;
    nodeWeights = null;
    thresholds = null;
    angleTable = null;
    segmentPitch = null;
    flags = null;
    curveWarnings = null;
    valueTable = null;
    columnLengths = null;
    leftSideRows = null;
    rightSideRows = null;
    nodeFlags = null;
    segmentTextureBytes = null;
    segmentObjects = null;
    segmentWalls = null;
    nodeBytesB = null;
    if (flyoverSections != null) {
      for (int i = 0; i < flyoverSections.length; i++) {
        flyoverSections[i] = null;
      }
      flyoverSections = null;
    }
    racingLines = null;
    boundsA = null;
    boundsB = null;
    if ((hudPanelMask & 32) != 0) {
      curveWarnings = null;
      curveSignAnimator = null;
    }
    if ((hudPanelMask & 16) != 0) {
      shiftLightAnimator = null;
    }
    roadTexturePixels = null;
    loadedImages = null;
    if (frameImages != null) {
      for (int i = 0; i < frameImages.length; i++) {
        frameImages[i] = null;
      }
      frameImages = null;
    }
    routePoints = null;
    miniMapCount = 0;
    if (flyoverSections != null) {
      for (int i = 0; i < flyoverSections.length; i++) {
        flyoverSections[i] = null;
      }
      flyoverSections = null;
    }
    if (fullRelease) {
      if (cars != null) {
        for (int i = 0; i < cars.length; i++) {
          cars[i] = null;
        }
        cars = null;
      }
      startingSlots = null;
      player = null;
    }
    if (fontSprites[2] != null) {
      fontSprites[2].release();
      fontSprites[2] = null;
    }
    Kart.easyAssist = Kart.autoSteer;
    resetOrigin();
    System.gc();
  }

  private static Image loadImage(int resourceId) {
    if (resourceId < 0) {
      return null;
    }
    byte[] data = GameCanvas.readEntry(resourceId);
    Image createImage = Image.createImage(data, 0, data.length);
    System.gc();
    return createImage;
  }

  // Reads the image's pixels packed at its own width, then spreads the rows out to the given stride.
  static void expandImageRows(Image image, int[] pixels, int offset, int stride, int x, int y, int width, int height) {
    image.getRGB(pixels, 0, width, 0, 0, width, height);
    int padding = stride - width;
    int shift = padding * height;
    if (shift == 0) {
      return;
    }
    for (int row = height - 1; row >= 0; row--) {
      shift -= padding;
      int rowStart = row * width;
      for (int col = 0; col < width; col++) {
        pixels[rowStart + shift + col] = pixels[rowStart + col];
        pixels[rowStart + col] = 0;
      }
    }
  }

  private static int getTotalCarCount() {
    return groupCounts[groupCounts.length - 1];
  }

  static int findCarClass(int index) {
    int group = 0;
    while (group < carsByClass.length) {
      short count = groupCounts[group];
      if (index < count) {
        return group;
      }
      group++;
      index -= count;
    }
    return -1;
  }

  static int getCarField(int index, int column) {
    for (int group = 0; group < carsByClass.length; group++) {
      short count = groupCounts[group];
      if (index < count) {
        return carsByClass[group][(index * 10) + column];
      }
      index -= count;
    }
    return -1;
  }

  private static int getCarPaintColor(int index, int column) {
    for (int group = 0; group < carPaints.length; group++) {
      short count = groupCounts[group];
      if (index < count) {
        return carPaints[group][index][column];
      }
      index -= count;
    }
    return 0;
  }

  private static int getCarPaintColorCount(int index) {
    for (int group = 0; group < carPaints.length; group++) {
      short count = groupCounts[group];
      if (index < count) {
        return carPaints[group][index].length;
      }
      index -= count;
    }
    return 1;
  }

  private static int countCarsAllowedOnTrack(int race) {
    int total = 0;
    int recordCategory = getRecordCarClass(raceRecords[race]);
    for (int slot = 0; slot < getTotalCarCount(); slot++) {
      if (recordCategory == -1 || recordCategory == getCarField(slot, 8)) {
        total++;
      }
    }
    return total;
  }

  private static int findCarAllowedOnTrack(int race, int position) {
    int recordCategory = getRecordCarClass(raceRecords[race]);
    for (int slot = 0; slot < getTotalCarCount(); slot++) {
      if (recordCategory == -1 || recordCategory == getCarField(slot, 8)) {
        if (position == 0) {
          return slot;
        }
        position--;
      }
    }
    return 1;
  }

  private static int getRecordCount() {
    return recordTable.length / 8;
  }

  private static int getRecordTrack(int record) {
    return recordTable[record * 8];
  }

  private static int getRecordFlags(int record) {
    return recordTable[(record * 8) + 2];
  }

  private static int getRecordPreviewFrame(int record) {
    return recordTable[(record * 8) + 3];
  }

  private static int getRecordCarClass(int record) {
    return recordTable[(record * 8) + 7];
  }

  private static int getChampionshipNameId(int index) {
    return championshipNameIds[index];
  }

  private static int getAllSeriesClassReward(int group, int column) {
    return classRewards[(group * 3) + column];
  }

  private static int getChampionshipRaceCount(int cupIndex) {
    return championshipRaces[cupIndex].length / 3;
  }

  private static int getChampionshipRaceTrack(int cupIndex, int cupRaceIndex) {
    return championshipRaces[cupIndex][cupRaceIndex * 3];
  }

  private static int getChampionshipRaceEvent(int cupIndex, int cupRaceIndex) {
    return championshipRaces[cupIndex][(cupRaceIndex * 3) + 1];
  }

  private static int getChampionshipRaceCar(int cupIndex, int cupRaceIndex) {
    return championshipRaces[cupIndex][(cupRaceIndex * 3) + 2];
  }

  private static int sumRowCounts(int rows) {
    int total = 0;
    for (int row = 0; row < rows; row++) {
      total += championshipRaces.length;
    }
    return total;
  }

  private static int getTotalCellCount() {
    return championshipRaces.length * stageEvents.length;
  }

  private static int getClassStageCount(int row, int span) {
    return seriesClassStarts[row][span + 1] - seriesClassStarts[row][span];
  }

  private static int findStageClass(int row, int offset) {
    int span = 0;
    while (span < seriesClassStarts[row].length) {
      int spanLength = getClassStageCount(row, span);
      if (spanLength > offset) {
        return span;
      }
      span++;
      offset -= spanLength;
    }
    return -1;
  }

  private static int countStagesBefore(int count) {
    int total = 0;
    for (int i = 0; i < count; i++) {
      total += seriesStageCounts[i];
    }
    return total;
  }

    private static int getTotalStageCount() {
        int sum = 0;
        for (int i = 0; i < seriesStageCounts.length; i++) {
            sum += seriesStageCounts[i];
        }
        return sum;
    }

    private static int getStageNameId(int seriesNumber, int idx) {
        return stageNameIds[seriesNumber][0 + idx];
    }

    private static int getCareerEventCount(int seriesNumber, int stageNumber) {
        return stageEvents[seriesNumber][stageNumber].length / 13;
    }

    private static int getCareerEventField(int seriesNumber, int stageNumber, int eventNumber, int offset) {
        return stageEvents[seriesNumber][stageNumber][offset + eventNumber * 13];
    }

    private static int getCareerRaceCount(int seriesNumber, int stageNumber, int eventNumber) {
        return getCareerEventField(seriesNumber, stageNumber, eventNumber, 11) >>> 24;
    }

    private static int getCareerRaceRecord(int seriesNumber, int stageNumber, int eventNumber, int raceNumber) {
        return (getCareerEventField(seriesNumber, stageNumber, eventNumber, 11) >> (raceNumber << 2)) & 0xF;
    }

    private static int getCareerRaceTrackEvent(int seriesNumber, int stageNumber, int eventNumber, int raceNumber) {
        return (getCareerEventField(seriesNumber, stageNumber, eventNumber, 12) >> (raceNumber << 2)) & 0xF;
    }

    private static int getClassReward(int seriesNumber, int classNumber, int coord) {
        return seriesClassRewards[seriesNumber][coord + classNumber * 3];
    }

    private static int getStageBonus(int seriesNumber, int edge, int coord) {
        return stageBonuses[seriesNumber][0 + edge * 3];
    }

    private static int getStageDifficulty(int seriesNumber, int idx) {
        return stageDifficulties[seriesNumber][idx];
    }

    private static int getTuningGroupNameId(int idx) {
        return tuningGroupNameIds[idx];
    }

    private static int getTuningItemCount(int tuningGroup) {
        return tuningItems[tuningGroup].length / 5;
    }

    private static int getTuningItemPercent(int tuningGroup, int tuningItem, int field) {
        return tuningItems[tuningGroup][tuningItem * 5 + field];
    }

    private static int getTuningItemPrice(int tuningGroup, int tuningItem) {
        return tuningItems[tuningGroup][tuningItem * 5 + 4];
    }

    private static int readColor() {
        return -16777216
                | ((readByte() & 255) << 16)
                | ((readByte() & 255) << 8)
                | (readByte() & 255);
    }

    private static int readSignedByte() {
        int v = readByte();
        return ((v & 128) >> 7) == 1 ? -((~v & 127) + 1) : v & 127;
    }

    private static int readSignedShort() {
        int v = readShort();
        return ((v & 32768) >> 15) == 1 ? -((~v & 32767) + 1) : v & 32767;
    }

    private static int readSignedInt() {
        int v = readInt();
        return ((v & Integer.MIN_VALUE) >> 31) == 1
                ? -((~v & Integer.MAX_VALUE) + 1)
                : v & Integer.MAX_VALUE;
    }

    private static void loadRoadSideColors() {
        if (sideColorRows == null) {
            GameCanvas.openPack("/16");
            seekEntry(0);
            sideColorRowCount = readByte() & 0xFF;
            if (sideColorRowCount > 0) {
                sideColorRows = new int[sideColorRowCount * 11];
                for (int i = 0; i < sideColorRowCount; i++) {
                    sideColorRows[i * 11 + 0] = readColor();
                    sideColorRows[i * 11 + 1] = readColor();
                    sideColorRows[i * 11 + 2] = readColor();
                    // slots 3 and 4 are not read from the file
                    sideColorRows[i * 11 + 5] = readByte() & 0xFF;
                    sideColorRows[i * 11 + 6] = readByte() & 0xFF;
                    sideColorRows[i * 11 + 7] = readByte() & 0xFF;
                    sideColorRows[i * 11 + 8] = readByte() & 0xFF;
                    sideColorRows[i * 11 + 9] = readByte() & 0xFF;
                    sideColorRows[i * 11 + 10] = readByte() & 0xFF;
                }
            }
            GameCanvas.closePack();
        }
    }

    private static void loadTrackData(int trackId) {
        int b;
        specialStage = (trackId == 5 || trackId == 4);
        angleScale = trackId == 5 ? altAngleScale : GameCanvas.fixedOne;
        GameCanvas.openPack("/17");
        seekEntry(trackId);
        trackParams = new int[15];
        skip(72 + 72);
        int x = 5;
        trackParams[x++] = readColor();
        trackParams[x++] = readColor();
        trackParams[x++] = readColor();
        horizonColor = readColor();
        trackParams[x++] = readColor();
        trackParams[x++] = readColor();
        trackParams[x++] = readColor();
        trackParams[x++] = readColor();
        cameraBackDistance = readShort();

        imageIds = new short[b = readByte() & 0xFF];
        for (x = 0; x < b; x++) {
            imageIds[x] = (short)readByte();
        }
        trackParams[2] = readShort();
        trackParams[3] = readShort();
        trackParams[4] = readShort();

        roadHalfWidth = readShort();
        fogStartDepth = readShort();
        // lane count is the high nibble of this byte
        laneCount = (byte)((readByte() & 0xF0) >> 4);
        laneWidth = (roadHalfWidth << 1) / laneCount;
        readColor();
        wallFogColor = readColor();
        trackParams[12] = readColor();
        trackParams[13] = readColor();
        readByte();
        readByte();
        readByte();
        imageCols = readByte() & 0xFF;
        imageRows = readByte() & 0xFF;
        frameTotal = randomRange(imageCols, imageRows);
        accumulator2 += randomRange(2, 5);
        trackParams[14] = readByte() & 0xFF;

        int k;
        sceneryModelCount = readShort();
        if (sceneryModelCount > 0) {
            modelCommandCounts = new int[sceneryModelCount];
            modelCommands = new short[sceneryModelCount][][];
            frameHeaders = new short[sceneryModelCount][];
            for (x = 0; x < sceneryModelCount; x++) {
                k = readByte() & 0xFF & 255;
                k &= 127;
                if (k > 0) {
                    frameHeaders[x] = new short[k << 1];
                    for (int i = 0; i < frameHeaders[x].length; i++) {
                        frameHeaders[x][i] = (short)readShort();
                    }
                }
                modelCommandCounts[x] = readByte() & 255;
                modelCommands[x] = new short[modelCommandCounts[x]][];

                int faceIdx = 0;
                int packed = 0;
                while (faceIdx < modelCommandCounts[x]) {
                    int t = (byte)readByte();
                    if (t == 0) {
                        modelCommands[x][faceIdx] = new short[4];
                        modelCommands[x][faceIdx][0] = (short)t;
                        modelCommands[x][faceIdx][1] = (short)(readByte() & 255);
                        modelCommands[x][faceIdx][2] = (short)(readByte() & 255);
                        modelCommands[x][faceIdx][3] = (short)(readByte() & 255);
                        packed = (modelCommands[x][faceIdx][1] << 16)
                                + (modelCommands[x][faceIdx][2] << 8)
                                + modelCommands[x][faceIdx][3];
                    } else if (t == 1) {
                        modelCommands[x][faceIdx] = new short[9];
                        modelCommands[x][faceIdx][0] = (short)t;
                        modelCommands[x][faceIdx][2] = (short)readShort();
                        modelCommands[x][faceIdx][3] = (short)readShort();
                        modelCommands[x][faceIdx][4] = (short)readShort();
                        modelCommands[x][faceIdx][5] = (short)readShort();
                        modelCommands[x][faceIdx][6] = (short)readShort();
                        modelCommands[x][faceIdx][7] = (short)readShort();
                        modelCommands[x][faceIdx][8] = (short)readShort();
                    } else if (t == 2) {
                        modelCommands[x][faceIdx] = new short[12];
                        modelCommands[x][faceIdx][0] = (short)t;
                        modelCommands[x][faceIdx][2] = (short)readShort();
                        modelCommands[x][faceIdx][3] = (short)readShort();
                        modelCommands[x][faceIdx][4] = (short)readShort();
                        modelCommands[x][faceIdx][5] = (short)readShort();
                        modelCommands[x][faceIdx][6] = (short)readShort();
                        modelCommands[x][faceIdx][7] = (short)readShort();
                        modelCommands[x][faceIdx][8] = (short)readShort();
                        modelCommands[x][faceIdx][9] = (short)readShort();
                        modelCommands[x][faceIdx][10] = (short)readShort();
                        modelCommands[x][faceIdx][11] = (short)readShort();
                        modelCommands[x][faceIdx][1] = (short)readShort();
                        if ((modelCommands[x][faceIdx][1] & 4096) != 0) {
                            markActorToLoad(packed & 255, false, true);
                        }
                    } else if (t == 3) {
                        modelCommands[x][faceIdx] = new short[9];
                        modelCommands[x][faceIdx][0] = (short)t;
                        modelCommands[x][faceIdx][2] = (short)readShort();
                        modelCommands[x][faceIdx][3] = (short)readShort();
                        modelCommands[x][faceIdx][4] = (short)readShort();
                        modelCommands[x][faceIdx][5] = (short)readShort();
                        modelCommands[x][faceIdx][6] = (short)readShort();
                        modelCommands[x][faceIdx][7] = (short)readShort();
                        modelCommands[x][faceIdx][8] = (short)readShort();
                    } else if (t == 6) {
                        modelCommands[x][faceIdx] = new short[12];
                        modelCommands[x][faceIdx][0] = (short)t;
                        modelCommands[x][faceIdx][8] = (short)readShort();
                        modelCommands[x][faceIdx][2] = (short)readShort();
                        modelCommands[x][faceIdx][3] = (short)readShort();
                        modelCommands[x][faceIdx][4] = (short)readShort();
                        modelCommands[x][faceIdx][5] = (short)readShort();
                        modelCommands[x][faceIdx][6] = (short)readShort();
                        modelCommands[x][faceIdx][7] = (short)readShort();
                        modelCommands[x][faceIdx][9] = (short)readShort();
                        modelCommands[x][faceIdx][1] = (short)readShort();
                        modelCommands[x][faceIdx][10] = (short)readShort();
                        modelCommands[x][faceIdx][11] = (short)readShort();
                        markActorToLoad(modelCommands[x][faceIdx][8] & 255,
                                modelCommands[x][faceIdx][10] > 0, false);
                    }
                    faceIdx++;
                }
            }
        }

        // Load item table
        wallTypeCount = readShort();
        if (wallTypeCount > 0) {
            wallOffsets = new int[wallTypeCount];
            wallSides = new byte[wallTypeCount];
            wallColors = new int[wallTypeCount][2];
            for (x = 0; x < wallTypeCount; x++) {
                wallOffsets[x] = readShort();
                wallSides[x] = (byte)readByte();
                for (k = 0; k < 2; k++) {
                    wallColors[x][k] = readColor();
                }
            }
        }

        // Load node weight table
        nodeCount = readShort();
        if (nodeCount > 0) {
            nodeData = new byte[nodeCount];
            nodeWeights = new short[nodeCount];
            for (x = 0; x < nodeCount; x++) {
                nodeData[x] = (byte)readByte();
                nodeWeights[x] = (short)readShort();
            }
        }

        trackLength = readShort();
        farBackdropSlot = trackParams[0] = readSignedByte();
        pendingCount2 = 0;
        pendingIndex = 0;
        timerTicks = readSignedShort();
        lastIndex = 0;
        thresholds = new int[3];
        for (x = 0; x < thresholds.length; x++) {
            thresholds[x] = ((readByte() & 255) * 1000 << 12) / 1000;
        }
        angleTable = new int[trackLength];
        segmentPitch = new int[trackLength];
        flags = new byte[trackLength];
        for (x = 0; x < trackLength; x++) {
            k = readByte();
            if (k > 127) {
                k -= 256;
            }
            angleTable[x] = k * fullCircle / 360;
            int rawA;
            k = (rawA = readShort()) >> 7 & 31;
            if (k > 15) {
                k -= 32;
            }
            segmentPitch[x] = GameCanvas.fixedToInt(k * fullCircle / 360 * angleScale);
            flags[x] = (byte)(rawA & 127);
        }
        readShort();
        readShort();
        readShort();
        readShort();
        readShort();
        pendingStage = readByte() & 255;
        if ((k = readSignedShort()) > 0) {
            curveWarnings = new short[k];
            b = 0;
            while (b < k) {
                curveWarnings[b++] = (short)readSignedShort();
                curveWarnings[b++] = (short)readSignedShort();
                curveWarnings[b++] = (short)readSignedShort();
                curveWarnings[b++] = (short)readSignedShort();
                curveWarnings[b++] = (short)readSignedShort();
                curveWarnings[b++] = (short)readSignedShort();
            }
        }
        if ((k = readShort()) > 0) {
            valueTable = new int[k];
            for (x = 0; x < valueTable.length; x++) {
                valueTable[x] = readInt();
            }
        }
        if ((k = readShort()) > 0) {
            columnLengths = new int[k << 1];
            for (b = 0; b < columnLengths.length; b += 2) {
                columnLengths[b] = readInt();
                columnLengths[b + 1] = readInt();
            }
        }

        // Per-segment animation values
        leftSideRows = new int[trackLength];
        rightSideRows = new int[trackLength];
        for (x = 0; x < trackLength; x++) {
            leftSideRows[x] = readByte() & 255;
            rightSideRows[x] = readByte() & 255;
        }
        shoulderWidth = readShort();
        nodeFlags = new byte[trackLength];
        for (x = 0; x < trackLength; x++) {
            nodeFlags[x] = (byte)readByte();
        }

        // These tables are read past and discarded.
        if ((k = readShort()) == trackLength) {
            for (x = 0; x < trackLength; x++) {
                readByte();
            }
        }
        if ((k = readShort()) > 0) {
            for (x = 0; x < k; x++) {
                readByte();
            }
        }

        segmentTextureBytes = new byte[trackLength << 1];
        for (x = 0; x < trackLength; x++) {
            segmentTextureBytes[x << 1] = (byte)readByte();
            segmentTextureBytes[(x << 1) + 1] = (byte)readByte();
        }

        // Per-segment object slots
        objectsPerSegment = readByte() & 255;
        segmentObjects = new short[trackLength * objectsPerSegment];
        for (x = 0; x < trackLength; x++) {
            int count = readByte() & 255;
            for (int j = 0; j < count; j++) {
                segmentObjects[x * objectsPerSegment + j] = (short)readShort();
            }
        }
        segmentWalls = new byte[trackLength];
        for (x = 0; x < trackLength; x++) {
            segmentWalls[x] = (byte)readByte();
        }
        nodeBytesB = new byte[trackLength];
        for (x = 0; x < trackLength; x++) {
            nodeBytesB[x] = (byte)readByte();
        }

        if ((k = readByte() & 255) > 0) {
            flyoverSections = new short[k][];
            for (x = 0; x < k; x++) {
                flyoverSections[x] = new short[(readByte() & 255) << 2];
                for (int j = 0; j < flyoverSections[x].length; j++) {
                    flyoverSections[x][j] = (short)readSignedShort();
                }
            }
        }

        // Color table, kept only when hasRacingLine is set; otherwise skipped
        if ((k = readByte() & 255) > 0) {
            racingLines = new short[k][];
            for (x = 0; x < k; x++) {
                int m = readShort();
                if (m > 0) {
                    if (hasRacingLine) {
                        racingLines[x] = new short[m * 3];
                        for (int i = 0; i < m; i++) {
                            racingLines[x][i * 3 + 0] = (short)readShort();
                            racingLines[x][i * 3 + 1] = (short)(readByte() & 255);
                            racingLines[x][i * 3 + 2] = (short)(readByte() & 255);
                        }
                    } else {
                        skip(m << 2);
                    }
                }
            }
        } else {
            hasRacingLine = false;
        }

        nearBackdropSlot = readSignedByte();
        nearBackdropFrame = readByte() & 255;
        backdropBaseY = readSignedShort();
        minHorizonY = backdropBaseY;

        // Bounds tables
        if ((k = readSignedShort()) > 0) {
            boundsA = new int[k << 2];
            for (x = 0; x < k; x += 4) {
                boundsA[x] = readSignedShort();
                boundsA[x + 1] = readSignedShort();
                boundsA[x + 2] = readSignedShort();
                boundsA[x + 3] = readSignedShort();
            }
        }
        if ((k = readSignedShort()) > 0) {
            boundsB = new int[k << 2];
            for (x = 0; x < k; x += 4) {
                boundsB[x] = readSignedShort();
                boundsB[x + 1] = readSignedShort();
                boundsB[x + 2] = readSignedShort();
                boundsB[x + 3] = readSignedShort();
            }
        }

        GameCanvas.closePack();
    }

    public static int getDistance(int segment) {
        return (segmentPitch[segment] << 12) / angleScale;
    }

    // Builds one two-line image per depth step, sampling the source rows and
    // brightening near depths / darkening far ones.
    private static void buildGradientImages(int[] source, Image[] images, int offsetX, int offsetY,
            int nearDepth, int farDepth, int depthRange, int extraX, int extraY) {
        int index = 0;
        for (int depth = 25; depth <= 1000; depth += 16) {
            int shade = 0;
            if (depth >= farDepth) {
                shade = -((depth - farDepth << 7) / (1000 - farDepth));
            } else if (depth <= nearDepth) {
                shade = (depth - nearDepth << 6) / (25 - nearDepth);
            }
            int row = 256000 / depth * (sourceHeight - 1) / depthRange % sourceHeight;
            int overlayAlpha = 0;
            int overlayColor = 0;
            int step = (sourceWidth << 8) / depth;
            for (int line = 0; line < 2; line++) {
                int srcRow;
                for (srcRow = row + line; srcRow >= sourceHeight; srcRow -= sourceHeight) {}
                int pos = sourceWidth * srcRow << 8;
                int base = line * depth;
                for (int px = 0; px < depth; px++) {
                    int color = source[pos >> 8];
                    if (((pos >> 8) + 1) % sourceWidth != 0) {
                        color = blendColor(source[(pos >> 8) + 1], color, pos & 0xff);
                    }
                    int delta = shade * 255 >> 8;
                    int r = (color >> 16 & 0xff) + delta;
                    int g = (color >> 8 & 0xff) + delta;
                    int bl = (color & 0xff) + delta;
                    if (r < 0) {
                        r = 0;
                    } else if (r > 255) {
                        r = 255;
                    }
                    if (g < 0) {
                        g = 0;
                    } else if (g > 255) {
                        g = 255;
                    }
                    if (bl < 0) {
                        bl = 0;
                    } else if (bl > 255) {
                        bl = 255;
                    }
                    int pixel = -16777216 + (r << 16) + (g << 8) + bl;
                    if (overlayAlpha != 0) {
                        pixel = blendColor(overlayColor, pixel, overlayAlpha);
                    }
                    spriteColors[base + px] = pixel;
                    pos += step;
                }
            }
            images[index++] = Image.createRGBImage(spriteColors, depth, 2, false);
        }
    }

    private static void setMessageText(int textId) {
        setMessage(textId, -1);
    }

    private static void setMessage(int textId, int arg) {
        messageTextId = textId;
        messageArg = arg;
    }

    private static void drawMessage(int x, int y) {
        int[] rect = new int[4];
        sprites[4].getRect(panelFrame, 1, rect, 0);
        fontSprites[1].setPalette(4);
        fontSprites[1].drawText(graphics, GameCanvas.getString(messageTextId), x + rect[0], y + rect[1], 17, true);
    }

    private static void drawPanel(int x, int y) {
        int[] rect = new int[4];
        sprites[4].getRect(panelFrame, 0, rect, 0);
        sprites[4].drawFrame(graphics, panelFrame, x, y, 0, 0, 0);
        setFillColor(-867941308);
        fillAlphaRect(graphics, x + rect[0], y + rect[1], rect[2], rect[3]);
    }


    /**
     * Helper method: displays an option menu.
     *
     * @param option  currently-selected option.
     * @param dx      X coordinate of options.
     * @param dy      Y coordinate of options.
     */
    private static void drawOptionList(final int option,
                                final int dx, final int dy)
    {
        drawPanel(dx, dy);

        // Draw cursor
        drawMessage(dx, dy);

        // Draw the optional frame detail.
        int anchor = 5;
        if (sprites[anchor] != null) {
            drawBottomBar(anchor, false);
        }
        // iteration variable to access bounds
        // [xmin, ymin, width, height]
        int b[] = new int[4];
        // Get the frame bounds.
        sprites[4].getRect( panelFrame, 0, b, 0 );
        final int optionCount = optionTextIds.length;
        final int itemHeight = b[3] / optionCount;
        final int frameWidth = b[2];
        final int ox         = dx + b[0];
        final int oy         = dy + b[1];
        // Get the option bounds
        sprites[4].getRect( panelFrame, 1, b, 0 );
        for (int i = 0; i < optionCount; ++i) {
            if (i == option) {
                GameCanvas.setFillColor(0xEE222222);
                GameCanvas.fillAlphaRect(GameCanvas.graphics,
                               ox, oy + i * itemHeight,
                               frameWidth, itemHeight);
            }
            fontSprites[1].setPalette(0);
            fontSprites[1].drawText(GameCanvas.graphics, getString(optionTextIds[i]),
                dx + b[0], oy + i * itemHeight + (itemHeight >> 1), Graphics.HCENTER|Graphics.VCENTER, true);
        }
    }

    /**
     * Helper method: displays an option menu whose items are laid out
     * to fit the frame width.
     *
     * @param option  currently-selected option.
     * @param dx      X coordinate of options.
     * @param dy      Y coordinate of options.
     */
    private static void drawScrollingOptions(final int option,
                        final int dx, final int dy)
    {
        drawPanel(dx, dy);

        // Draw cursor
        drawMessage(dx, dy);

        // Draw the optional frame detail.
        int anchor = 5;
        if (sprites[anchor] != null) {
            drawBottomBar(anchor, false);
        }
        // iteration variable to access bounds
        // [xmin, ymin, width, height]
        int b[] = new int[4];
        // Get the frame bounds.
        sprites[4].getRect( panelFrame, 0, b, 0 );
        final int optionCount = optionTextIds.length;
        final int itemHeight = b[3] / optionCount;
        final int frameWidth = b[2];
        final int ox         = dx + b[0];
        final int oy         = dy + b[1];
        final int maxWidth   = frameWidth - (frameWidth >> 3);
        // Get the option bounds
        sprites[4].getRect( panelFrame, 1, b, 0 );
        for (int i = 0; i < optionCount; ++i) {
            if (i == option) {
                GameCanvas.setFillColor(0xEE222222);
                GameCanvas.fillAlphaRect(GameCanvas.graphics,
                               ox, oy + i * itemHeight,
                               frameWidth, itemHeight);
            }
            fontSprites[2].setPalette(0);
            final short[] lineLayout = fontSprites[2].wrapText(
                getString(optionTextIds[i]), maxWidth);
            fontSprites[2].drawWrapped(GameCanvas.graphics, getString(optionTextIds[i]),
                               lineLayout,
                               dx + b[0], oy + i * itemHeight + (itemHeight >> 1),
                               0, 0xFFFFFFFF, Graphics.HCENTER|Graphics.VCENTER, 0xFFFFFFFF);
        }
    }

    /**
     * Helper function: draws the header sprite for the title and menu.
     *
     * @param headId  header sprite ID to draw.
     * @param dx      X position to draw header.
     * @param dy      Y position to draw header.
     */
    private static void drawHeaderPanel(final int headId,
                             final int dx, final int dy)
    {
        if (previousState == 47) {
            GameCanvas.graphics.setColor(0);
            fillRect(0, 0, 240, 320);
        }
        else {
            GameCanvas.setFillColor(0xCC444444);
            GameCanvas.fillAlphaRect(GameCanvas.graphics,
                           0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        // Draw the fancy header.
        sprites[4].drawFrame( GameCanvas.graphics, panelFrame + headId, dx, dy, 0, 0, 0 );

        // Draw the title.
        int b[] = new int[4]; // iteration variable to access bounds
                              // [xmin, ymin, width, height]
        sprites[4].getRect( panelFrame, 1, b, 0 );

        fontSprites[1].setPalette(4);
        fontSprites[1].drawText(GameCanvas.graphics, getString(messageTextId),
            dx + b[0], dy + b[1], Graphics.HCENTER|Graphics.TOP, true);

        if (sprites[5] != null) {
            drawBottomBar(5, false);
        }

        // [xmin, ymin, width, height]
        sprites[4].getRect( panelFrame, 0, b, 0 );

        // Draw menu items.
        for (int i = 0; i < optionTextIds.length; ++i) {
            fontSprites[1].setPalette(2);
            fontSprites[1].drawText(GameCanvas.graphics, getString(optionTextIds[i]),
                dx + b[0] + i * b[2], dy + b[1], Graphics.HCENTER|Graphics.VCENTER, true);
        }

        // Draw the cursor.
        sprites[4].getRect( panelFrame + headId, 2, b, 0 );
        drawSelector( dx + b[0], dy + b[1] );
    }

    /**
     * Helper method: initialise first lap of round.
     */
    private static void finishRace()
    {
        sortCars();

        // Make the order values strictly increasing along the grid.
        int previous = 0;
        for (int i = 0; i < cars.length; ++i) {
            if (previous > 0 && raceTimes[cars[i].slot] <= previous) {
                raceTimes[cars[i].slot] = previous + 100;
            }
            previous = raceTimes[cars[i].slot];
        }

        if (hasMultipleRaces() && gameMode == 2) {
            finishPlace = standingPlaces[player.slot];
        }
        else {
            finishPlace = player.rank;
        }

        resultShown = false;

        SoundPlayer.stop();
        playSound(0, raceWon ? 6 : 7, false);

        resetBlinkTimer();

        finishAnimator = new Animator(sprites[20], ScaleConstants.startAnimX, ScaleConstants.startAnimY);
        finishAnimator.playSequence(0, 1);

        idleTime = 0;
    }

    /**
     * Helper method: displays level information at level start.
     */
    private static void drawOverlay()
    {
        // iteration variable to access bounds
        // [xmin, ymin, width, height]
        int b[] = new int[4];
        if (canContinue && isBlinkOn()) {
            // Prompt at the bottom of the screen.
            fontSprites[1].setPalette(0);
            fontSprites[1].drawText(GameCanvas.graphics, getString(40),
                    screenWidth>>1, screenHeight-30,
                    Graphics.HCENTER|Graphics.VCENTER, true);
        }

        switch (raceKinds[currentRace]) {
            case 0:
            case 1:
                finishAnimator.draw();
                if (canContinue) sprites[20].drawFrame( GameCanvas.graphics, player.rank, ScaleConstants.startFrameX, ScaleConstants.startFrameY, 0, 0, 0 );
            break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (resultShown) {
                    if (raceWon) {
                        finishAnimator.draw();
                        if (canContinue) sprites[4].drawFrame( GameCanvas.graphics, 6+player.rank, ScaleConstants.startFrameX, ScaleConstants.startFrameY, 0, 0, 0 );
                    }
                    else {
                        sprites[20].drawFrame( GameCanvas.graphics, 47, ScaleConstants.startFrameX, ScaleConstants.startFrameY, 0, 0, 0 );
                    }
                }
            break;
            default:
            break;
        }

        if (resultShown) {
            if (gameMode == 1) {
                textBuffer.delete( 0, textBuffer.length() );
                textBuffer.append(getString(117)); textBuffer.append(" ");
                textBuffer.append(getString(118+seriesIndex));
                textBuffer.append("-");
                textBuffer.append(String.valueOf(careerStage + 1));
                fontSprites[1].measureText( textBuffer.toString(), null );

                // framed text
                final int width = Sprite.lastTextWidth;
                final int height = Sprite.lastTextHeight+2;
                GameCanvas.setFillColor(0xBB909FA3);
                GameCanvas.fillAlphaRect(GameCanvas.graphics, 0, 10, width+10, height+4);
                // top line
                fontSprites[1].setPalette(0);
                fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 5,  12, Graphics.TOP|Graphics.LEFT, true);

            }
            if (resultBoxKind != 0) {
                // Draw the result box and its backgrounds.
                sprites[23].drawFrame( GameCanvas.graphics, 46, 37, 60, 0, 0, 0 );
                sprites[23].getRect( 46, 0, b, 0 );
                GameCanvas.setFillColor(0xBB909FA3);
                GameCanvas.fillAlphaRect(GameCanvas.graphics,
                    37 + b[0], 60 + b[1], b[2], b[3]);

                if (resultBoxKind == 4) {
                    for (int i = 0; i < 2; ++i) {
                        sprites[23].getRect( 46, i+1, b, 0 );
                        GameCanvas.setFillColor(0xBB909FA3);
                        GameCanvas.fillAlphaRect(GameCanvas.graphics,
                                       37 + b[0], 60 + b[1], b[2], b[3]);
                    }
                }

            }
            if (resultBoxKind == 1) {
                // get width & height
                sprites[23].getRect(46, 0, b, 0);
                final int width  = sprites[23].getFrameWidth(46);
                final int height = sprites[23].getFrameHeight(46);
                fontSprites[1].setPalette(0);
                fontSprites[1].drawText(GameCanvas.graphics, getString(21),
                               37 + (width>>1) , 60 + (height>>1),
                               Graphics.HCENTER|Graphics.VCENTER, true);

                if (resultValue >= 0) {
                    formatTime(resultValue, true, true, false);
                    fontSprites[3].setPalette(0);
                    fontSprites[3].drawText(GameCanvas.graphics, textBuffer.toString(),
                                   37 + b[0] + (b[2]>>1), 60 + b[1] + (b[3]>>1),
                                   Graphics.HCENTER|Graphics.VCENTER, true);
                } else {
                    textBuffer.delete( 0, textBuffer.length() );
                    textBuffer.append(getString(122)); textBuffer.append(getString(123));
                    textBuffer.append(getString(122)); textBuffer.append(getString(124));
                    textBuffer.append(getString(122));
                    fontSprites[3].setPalette(0);
                    fontSprites[3].drawText(GameCanvas.graphics, textBuffer.toString(),
                                   37 + b[0] + (b[2]>>1), 60 + b[1] + (b[3]>>1),
                                   Graphics.HCENTER|Graphics.VCENTER, true);
                }
            }
            else if (resultBoxKind == 2) {
                // get width & height
                sprites[23].getRect(46, 0, b, 0);
                final int width  = sprites[23].getFrameWidth(46);
                final int height = sprites[23].getFrameHeight(46);

                fontSprites[1].setPalette(0);
                fontSprites[1].drawText(GameCanvas.graphics, getString(26),
                               37 + (width>>1) , 60 + (height>>1),
                               Graphics.HCENTER|Graphics.VCENTER, true);

                if (resultValue >= 0) {
                    fontSprites[3].setPalette(0);
                    fontSprites[3].drawText(GameCanvas.graphics, String.valueOf(resultValue),
                                   37 + b[0] + (b[2]>>1), 60 + b[1] + (b[3]>>1),
                                   Graphics.HCENTER|Graphics.VCENTER, true);
                } else {
                    textBuffer.delete( 0, textBuffer.length() );
                    textBuffer.append(getString(122));
                    textBuffer.append(getString(122));

                    fontSprites[3].setPalette(0);
                    fontSprites[3].drawText(GameCanvas.graphics, textBuffer.toString(),
                                   37 + b[0] + (b[2]>>1), 60 + b[1] + (b[3]>>1),
                                   Graphics.HCENTER|Graphics.VCENTER, true);
                }
            } else  if (resultBoxKind == 3) {
                // get width & height
                sprites[23].getRect(46, 0, b, 0);
                final int width  = sprites[23].getFrameWidth(46);
                final int height = sprites[23].getFrameHeight(46);

                fontSprites[1].setPalette(0);
                fontSprites[1].drawText(GameCanvas.graphics, getString(130),
                               37 + (width>>1) , 60 + (height>>1),
                               Graphics.HCENTER|Graphics.VCENTER, true);

                fontSprites[2].setPalette(0);
                fontSprites[2].drawText(GameCanvas.graphics, getString(resultValue),
                                   37 + b[0] + (b[2]>>1), 60 + b[1] + (b[3]>>1),
                                   Graphics.HCENTER|Graphics.VCENTER, true);

             } else  if (resultBoxKind == 4) {
                 // get width & height
                 final int width  = sprites[23].getFrameWidth(46);
                 final int height = sprites[23].getFrameHeight(46);

                 fontSprites[1].setPalette(0);
                 fontSprites[1].drawText(GameCanvas.graphics, getString(131),
                                37 + (width>>1) , 60 + (height>>1),
                                Graphics.HCENTER|Graphics.VCENTER, true);

                 textBuffer.delete( 0, textBuffer.length() );
                 textBuffer.append(getString(132));
                 textBuffer.append(String.valueOf(speedToKmh(topSpeed)));
                 textBuffer.append(" ");
                 textBuffer.append(getString(27));

                 sprites[23].getRect(46, 0, b, 0);
                 fontSprites[2].setPalette(0);
                 fontSprites[2].drawText(GameCanvas.graphics, textBuffer.toString(),
                                37 + b[0] + (b[2]>>1), 60 + b[1] + (b[3]>>1),
                                Graphics.HCENTER|Graphics.VCENTER, true);

                 formatTime(innerZoneTime, true, true, false);
                 textBuffer.insert(0, getString(133));
                 // [xmin, ymin, width, height]
                 sprites[23].getRect(46, 1, b, 0);

                 fontSprites[2].setPalette(0);
                 fontSprites[2].drawText(GameCanvas.graphics, textBuffer.toString(),
                                37 + b[0] + (b[2]>>1), 60 + b[1] + (b[3]>>1),
                                Graphics.HCENTER|Graphics.VCENTER, true);

                 formatTime(outerZoneTime, true, true, false);
                 textBuffer.insert(0, getString(134));
                 // [xmin, ymin, width, height]
                 sprites[23].getRect(46, 2, b, 0);
                 fontSprites[2].setPalette(0);
                 fontSprites[2].drawText(GameCanvas.graphics, textBuffer.toString(),
                                37 + b[0] + (b[2]>>1), 60 + b[1] + (b[3]>>1),
                                Graphics.HCENTER|Graphics.VCENTER, true);

             }
        }
    }

    /**
     * Looks up a value in the table, using the alternative row index
     * for kind 2.
     */
    static int getRoadSideColor(final int kind, final int row, final int column)
    {
        final int index = kind == 2 ? rightSideRows[row] : leftSideRows[row];
        return sideColorRows[index * 11 + column];
    }

    /**
     * Advances the race by the given time step.
     *
     * @param step  elapsed time, limited to 573.
     */
    private static void updateRace(int step)
    {
        if (step > 573) {
            step = 573;
        }
        final int start = player.tile;
        sharpCurve = false;
        if (angleTable[start] != 0) {
            // Sum the curvature of the run of segments bending the same way.
            int total = 0;
            int index = start;
            while (angleTable[start] * angleTable[index] > 0) {
                total += angleTable[index];
                if ((index = (index + 1) % trackLength) == start) {
                    break;
                }
            }
            if (Math.abs(total) > sharpCurveAngle) {
                sharpCurve = true;
            }
        }
        player.update(step);
        for (int i = 0; i < cars.length; ++i) {
            if (cars[i] != player) {
                cars[i].update(step);
            }
        }
        if (!raceOver) {
            if (raceKinds[currentRace] != 7) {
                final int lastSegment = Kart.lastSegment;
                final int lastBodyHeading = Kart.lastBodyHeading;
                final int lastProgress = Kart.lastProgress;
                if (lastBodyHeading != player.bodyHeading || lastProgress != player.tileOffset) {
                    final int lateralDelta = player.bodyHeading - lastBodyHeading;
                    int segmentDelta = player.tile - lastSegment;
                    // Take the shorter way round the closed track.
                    if (Math.abs(segmentDelta) > trackLength / 2) {
                        if (segmentDelta > 0) {
                            segmentDelta -= trackLength;
                        } else {
                            segmentDelta += trackLength;
                        }
                    }
                    final int progressDelta = player.tileOffset - lastProgress + (segmentDelta << 10);
                    player.traceMove(Kart.lastStep, lastSegment, lastBodyHeading, lastProgress,
                                     lateralDelta, progressDelta);
                }
                updateCamera(step);
                player.settle();
            }
        }
        if (!raceOver) {
            sortCars();
        }
        updateAngle();
        if (shakeTime > 0) {
            // the view jumps by shakeAmount, the other way each frame, until shakeTime runs out
            moveOrigin(shakeAmount, shakeAmount);
            shakeAmount = -shakeAmount;
            if ((shakeTime -= step) <= 0) {
                moveOrigin(0, 0);
            }
        }
        if (racingLineOn && hasRacingLine) {
            final int[][] paths = trackEventData[raceTracks[currentRace]];
            final int path = paths[raceEvents[currentRace]][15];
            final int next = (racingLinePoint + 1) % (racingLines[path].length / 3);
            if (isNear(racingLines[path][next * 3], cameraTile)) {
                racingLinePoint = next;
                final int after = (next + 1) % (racingLines[path].length / 3);
                racingLineSlope = computeSlope(racingLinePoint, after);
                racingLineShift = 0;
                racingLineBlendStep = computeRatio(racingLinePoint, after);
                racingLineBlend = 0;
                return;
            }
            if (cameraTile != prevCameraTile) {
                racingLineShift += racingLineSlope;
                racingLineBlend += racingLineBlendStep;
            }
        }
    }

    /**
     * Helper method: update the view sway values.
     */
    private static void updateAngle()
    {
        backdropTurn += (lastCameraHeading - cameraHeading);

        nearBackdropX =
            GameCanvas.fixedToInt(((((backdropTurn * 360)>>11) % 360) * angleScale)) % nearBackdropWidth;

        farBackdropScroll = GameCanvas.fixedToInt( GameCanvas.fixedMul( backdropTurn, angleScale) );

        if (GameCanvas.frameTick % 5 == 0) {
            farBackdropDrift++;
        }
        if (farBackdropDrift == farBackdropWidth) {
            farBackdropDrift = 0;
        }
        farBackdropX = farBackdropScroll + farBackdropDrift;
        currentOffset = roadHalfWidth;

        // Wrap both values into the range (-farBackdropWidth, 0].
        if (farBackdropScroll > 0)
            while (farBackdropScroll > 0) farBackdropScroll -= farBackdropWidth;
        else if (farBackdropScroll < -farBackdropWidth)
            while (farBackdropScroll < -farBackdropWidth) farBackdropScroll += farBackdropWidth;

        if (farBackdropX > 0)
            while (farBackdropX > 0) farBackdropX -= farBackdropWidth;
        else if (farBackdropX < -farBackdropWidth)
            while (farBackdropX < -farBackdropWidth) farBackdropX += farBackdropWidth;
    }

    /**
     * Safely sort the list of cars.
     */
    private static void sortCars() {
        for (int i = cars.length-1; i > 0; --i) {
            Kart ahead = cars[i-1];
            if (cars[i].racePosition <= ahead.racePosition) continue;
            if (cars[i].lap > lapCount) {
                // cars[i] has finished the race... should place it to the
                // correct position
                if (ahead.lap > lapCount
                    && raceTimes[cars[i].slot]
                     >= raceTimes[ahead.slot]) continue;

                cars[i].racePosition = i-1;
                cars[i-1].racePosition = i;
                ahead = cars[i];
                cars[i] = cars[i-1];
                cars[i-1] = ahead;
                continue;
            }

            // Swap only when this car is ahead of the previous one.
            if (cars[i].distanceTo( ahead ) <= 0) continue;

            cars[i].racePosition = i-1;
            cars[i-1].racePosition = i;
            ahead = cars[i];
            cars[i] = cars[i-1];
            cars[i-1] = ahead;
        }
    }

    /**
     * Helper method: scales a value for display.
     *
     * @param angle  value to convert.
     *
     * @return the converted value.
     */
    private static int speedToKmh( final int angle ) {
        return GameCanvas.fixedToInt(angle * 36 / 10);
    }

    static int interpolate(final int lower, final int upper,
                 final int value )
    {
        return lower + GameCanvas.fixedMul(Math.min(Math.max( value, 0 ),
                                  GameCanvas.fixedOne), upper - lower);
    }

    private static int shiftValue(final int value,
                           final int fromShift, final int toShift) {
        if (toShift > fromShift) return value << (toShift - fromShift);
        if (toShift < fromShift) return value >> (fromShift - toShift);
        return value;
    }

    private static int computeSlope(int from, int to) {
        int vStart = racingLines[trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][15]][from * 3 + 1];
        int sStart = racingLines[trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][15]][from * 3];
        int vEnd   = racingLines[trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][15]][to * 3 + 1];
        int sEnd   = racingLines[trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][15]][to * 3];
        return shiftValue(vEnd - vStart, 0, 10) / wrapDiff(sEnd, sStart);
    }

    private static int computeRatio(int from, int to) {
        int sStart = racingLines[trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][15]][from * 3];
        return (255 << 12) / wrapDiff(
                racingLines[trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][15]][to * 3],       sStart);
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

    private static void unlockQuickRaceCar(int index) {
        setBit(index, false);
    }

    private static void setBit(int index, boolean inGarage) {
        if (inGarage) ownedCars |= 1 << index;
        else unlockedCars |= 1 << index;
    }

    private static boolean isQuickRaceCarUnlocked(int index) {
        return testBit(index, false);
    }

    private static boolean testBit(int index, boolean inGarage) {
        if (inGarage) {
            if ((ownedCars & (1 << index)) != 0) return true;
        } else {
            if ((unlockedCars & (1 << index)) != 0) return true;
        }
        return false;
    }

    private static boolean ownsAllCars(boolean inGarage) {
        for (int i = 0; i < getTotalCarCount(); i++) {
            if (!testBit(i, true)) return false;
        }
        return true;
    }

    private static int countOwnedCars(boolean inGarage) {
        int count = 0;
        for (int i = 0; i < getTotalCarCount(); i++) {
            if (testBit(i, true)) count++;
        }
        return count;
    }

    private static int countUnownedCars(boolean inGarage) {
        int count = 0;
        for (int i = 0; i < getTotalCarCount(); i++) {
            if (!testBit(i, true)) count++;
        }
        return count;
    }

    /**
     * Returns the slot of the n-th set bit, or 0 if there is none.
     */
    private static int findOwnedCar(int n, boolean inGarage) {
        int count = 0;
        for (int i = 0; i < getTotalCarCount(); i++) {
            if (testBit(i, true)) {
                if (count++ == n) return i;
            }
        }
        return 0;
    }

    /**
     * Returns the slot of the n-th clear bit, or 0 if there is none.
     */
    private static int findUnownedCar(int n, boolean inGarage) {
        int count = 0;
        for (int i = 0; i < getTotalCarCount(); i++) {
            if (!testBit(i, true)) {
                if (count++ == n) return i;
            }
        }
        return 0;
    }

    /**
     * Number of set bits before the given slot.
     */
    private static int rankAmongOwnedCars(int targetCar, boolean inGarage) {
        int rank = 0;
        for (int i = 0; i < getTotalCarCount(); i++) {
            if (testBit(i, true)) {
                if (i == targetCar) break;
                rank++;
            }
        }
        return rank;
    }

    private static void unlockQuickRaceTrack(int index) {
        unlockedTracks |= 1 << index;
    }

    private static boolean isQuickRaceTrackOpen(int i) {
        if ((unlockedTracks & (1 << i)) != 0) return true;

        return false;
    }

    private static void allocArrays() {
        currentRace = 0;
        raceCount = 1;

        if (raceRecords == null)
        raceRecords = new byte[6];

        if (raceTracks == null)
        raceTracks = new byte[6];

        if (trackNames == null)
        trackNames = new String[6];

        if (bonusFlags == null)
        bonusFlags = new byte[6];

        if (racePreviewFrames == null)
        racePreviewFrames = new byte[6];

        if (raceEvents == null)
        raceEvents = new byte[6];

        if (eventTypeNames == null)
        eventTypeNames = new String[6];

        if (eventTypeDescs == null)
        eventTypeDescs = new String[6];

        if (raceKinds == null)
        raceKinds = new byte[6];

        if (raceCars == null)
        raceCars = new byte[6];

        if (raceBestLaps == null) {
            raceBestLaps = new int[6];
        }
    }

    private static void setRaceCount(int count) {
        if (count > 6) count = 6;
        currentRace = 0;
        raceCount = count;
    }

    private static boolean isLastRace() {
        if (currentRace == raceCount - 1) return true;

        return false;
    }

    private static boolean hasMultipleRaces() {
        if (raceCount > 1) return true;
        return false;
    }

    private static int getRaceRecord(int index) {
        return raceRecords[index];
    }

    static int getRaceTrack(int index) {
        return raceTracks[index];
    }

    static int getRaceTrackEvent(int index) {
        return raceEvents[index];
    }

    static int getRaceType(int index) {
        return raceKinds[index];
    }

    /**
     * Position of the key in standingPlaces, or 0 if it is not there.
     */
    private static int findSlotAtPlace(int wantedPlace) {
        int len = standingPlaces.length;

        for (int i = 0; i < len; ++i) {
            if (standingPlaces[i] == wantedPlace) return i;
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
            if ((index = peekAt(stackDepth)) == 6 || index == 33) {

                if (GameCanvas.isKeyPress(keySequence[sequencePos])) {
                    ++sequencePos;
                } else {
                    if (GameCanvas.getKeyAction() != -1) sequencePos = 0;
                }

                if (sequencePos == keySequence.length) {
                    sequencePos = 0;
                    cheatActive = !cheatActive;
                    rankCheatActive = false;
                    positionCheatActive = false;
                    return true;
                }

            } else {
                if (!cheatActive) break debugKeys;

                if (index == 17) {
                    if (GameCanvas.isKeyPress(17)) {
                        for (int i = 0; i < recordTable.length / 8; i++)
                            unlockQuickRaceTrack(i);
                    } else if (GameCanvas.isKeyPress(16)) 
                        unlockQuickRaceTrack(rowValues[0]);

                } else if (index == 18) {
                    int slot;

                    if (GameCanvas.isKeyPress(17)) {
                        for (slot = 0; slot < getTotalCarCount(); slot++)
                            setBit(slot, false);
                    } else if (GameCanvas.isKeyPress(16)) {
                        slot = findCarAllowedOnTrack(currentRace, menuCursor);
                        setBit(slot, false);
                    }

                } else if (index == 21) {
                    int slot;
                    if (GameCanvas.isKeyPress(17)) {
                        for (slot = 0; slot < championshipRaces.length; slot++)
                            completeChampionship(slot);

                    } else if (GameCanvas.isKeyPress(16)) {
                        completeChampionship(menuCursor);
                    }
                } else if (index == 22) {
                    if (GameCanvas.isKeyPress(16)){
                        completionBits[championshipIndex] |= 1 << menuCursor;
                    }
                } else if (index == 19) {
                    if (GameCanvas.isKeyPress(16)){
                        careerMoney = 999999;
                    }
                } else if (index == 25) {
                    if (GameCanvas.isKeyPress(17)) {

                        int savedStage = seriesIndex;
                        int savedCell = stageClass;
                        int savedBattle = careerStage;
                        int savedSeed = careerEvent;
                        int savedSlots = raceCount;
                        int savedMode = gameMode;

                        raceCount = 0;
                        gameMode = 2;

                        for (int i = 0; i < stageEvents.length; i++) {
                            seriesIndex = i;
                            for (int j = 0; j < seriesStageCounts[seriesIndex]; j++) {

                                careerStage = j;
                                stageClass = findStageClass(seriesIndex, careerStage);

                                for (int k = 0; k < getCareerEventCount(seriesIndex, careerStage); k++) {

                                    careerEvent = k;
                                    if((i == 0 && j == 0 && k == 0) != true) recordCompletion();
                                }
                            }
                        }

                        seriesIndex = savedStage;
                        stageClass = savedCell;
                        careerStage = savedBattle;
                        careerEvent = savedSeed;
                        raceCount = savedSlots;
                        gameMode = savedMode;
                    }
                }
            }
        }

        return false;
    }

    private static int getFlyoverSegment(int index) {
        return flyoverSections[sectionIndex][index << 2];
    }

    private static int getFlyoverHeight(int index) {
        return flyoverSections[sectionIndex][(index << 2) + 1];
    }

    private static int getFlyoverHeading(int index) {
        return flyoverSections[sectionIndex][(index << 2) + 2] * GameCanvas.fullCircle / 360;
    }

    private static int getFlyoverSpeed(int index) {
        return flyoverSections[sectionIndex][(index << 2) + 3] * GameCanvas.fullCircle / 360;
    }

    private static void startFlyoverSection(int sectionNumber) {
        if (flyoverSections == null) return;

        resetCamera();

        sectionIndex = sectionNumber;
        sectorIndex = 0;
        cameraTile = getFlyoverSegment(0);
        lastCameraHeading = cameraHeading = getFlyoverHeading(sectorIndex);
        cameraXPos = 0;
        cameraEyeHeight = modeCameraHeight = getFlyoverHeight(sectorIndex);
    }

    private static void resetOrigin() {
        frameCount = 0;
        moveOrigin(0, 0);
    }

    /**
     * Writes a fixed-point time as mm:ss.hh into textBuffer, rounding the
     * hundredths up.
     */
    private static void formatTime(int time, boolean withTenths, boolean withHours, boolean signed) {
        int total = Math.abs(time) & GameCanvas.fixedOne - 1;
        int totalSeconds = Math.abs(time) >> 12;
        int minutesPart, hundredthsPart;

        textBuffer.delete(0, textBuffer.length());
        textBuffer.append(fractionSeparator);

        hundredthsPart = total * 1000 / GameCanvas.fixedOne;
        if (hundredthsPart % 10 > 0) {
            hundredthsPart = hundredthsPart / 10 + 1;

            if (hundredthsPart >= 100) {
                totalSeconds += hundredthsPart / 100;
                hundredthsPart %= 100;
            }
        } else hundredthsPart = hundredthsPart / 10;

        minutesPart = totalSeconds / 60;

        if (hundredthsPart < 10) textBuffer.append('0');

        textBuffer.append(hundredthsPart);
        totalSeconds = totalSeconds % 60;
        textBuffer.insert(0, totalSeconds);

        if (totalSeconds < 10) textBuffer.insert(0, '0');

        textBuffer.insert(0, timeSeparator);
        textBuffer.insert(0, minutesPart);

        if (minutesPart < 10) {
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

    static int getLapTime(int kartSlot, int lapNumber) {
        if (lapNumber < 1) {
            return lapTimes[kartSlot * lapCount];
        } else if (lapNumber > lapCount) {
            return lapTimes[(kartSlot + 1) * lapCount - 1];
        }

        return lapTimes[kartSlot * lapCount + lapNumber - 1];
    }

    private static int sumLapTimes(int kartSlot, int lapNumber) {
        int sum = 0;
        int i;

        if (lapNumber <= 1)
            return lapTimes[kartSlot * lapCount];

        if (lapNumber > lapCount)
            lapNumber = lapCount;

        for (i = 1; i <= lapNumber; i++) {
            sum += getLapTime(kartSlot, i);
        }

        return sum;
    }

    /**
     * Writes the number into textBuffer with separators between groups of
     * three digits.
     */
    private static void formatNumber(int quantity) {
        int temp, i, groups;
        groups = 0;
        textBuffer.delete(0, textBuffer.length());

        do {
            temp = quantity % 1000;
            if ((quantity /= 1000) > 0) {
                for (i = 0; i < 3; i++) {
                    textBuffer.insert(0, String.valueOf(temp % 10));
                    temp /= 10;
                }

                if (quantity >= 10 && groups == 0) {
                    textBuffer.insert(0, millionsSep);
                } else if (groupSeparator != null) {
                    textBuffer.insert(0, groupSeparator);
                }

                groups++;
            } else {
                textBuffer.insert(0, String.valueOf(temp));
            }
        } while (quantity > 0);
    }

    private static void setCountdownStep(int level) {
        switch (level) {
            case 2:
                countdownLaterStepsTime = 4000;
                countdownStepTimeLeft = 1000;
                break;

            case 3:
                countdownLaterStepsTime = 3000;
                countdownStepTimeLeft = 1000;
                break;

            case 4:
                countdownLaterStepsTime = 2000;
                countdownStepTimeLeft = 1000;
                break;

            case 5:
                countdownLaterStepsTime = 1000;
                countdownStepTimeLeft = 1000;
                break;

            case 6:
                countdownLaterStepsTime = 0;
                countdownStepTimeLeft = 1000;
                break;
        }

        countdownStep = level;
    }

    private static void drawCountdown() {
        drawRoad(false);

        if (countdownStep >= 3 && countdownStep <= 6 && raceKinds[currentRace] != 8) {
            sprites[23].drawFrame(GameCanvas.graphics, 40 + (countdownStep - 3), 120, 140, 0, 0, 0);
        }

        updateHud(GameCanvas.frameTime);
        paintHud();
    }

    private static void resetCameraMode() {
        activeCameraMode = 0;
        setCameraMode(0);
    }

    private static void setCameraMode(int mode) {
        activeCameraMode = mode;

        if (raceOver && mode != 0) return;

        if (mode == 0) {
            focalLength = 200;
            modeCameraHeight = 204;
            cameraTrailDistance = 450;
            modeProjectionCenterY = 200;
            cameraPitchDip = 0;
        } else if (mode == 0) {
            focalLength = 200;
            modeCameraHeight = 146;
            cameraTrailDistance = 200;
            modeProjectionCenterY = 210;
            cameraPitchDip = 0;
        } else if (mode == 0) {
            focalLength = 200;
            modeCameraHeight = 102;
            cameraTrailDistance = 100;
            modeProjectionCenterY = 230;
            cameraPitchDip = 0;
        } else if (mode == 1) {
            focalLength = 200;
            modeCameraHeight = 1280;
            cameraTrailDistance = 450;
            modeProjectionCenterY = 200;
            cameraPitchDip = 0;
        }

        cameraEyeHeight = modeCameraHeight;
        cameraLift = 0;
        cameraLagDistance = 0;
        projectionCenterY = modeProjectionCenterY;
    }

    static int getCameraMode() {
        return activeCameraMode;
    }

    /**
     * Moves the camera after the player kart for the elapsed time.
     */
    static void updateCamera(int delta) {
        int speed, leftWidth, rightWidth, temp;
        int conv;
        projectionCenterY = modeProjectionCenterY;
        prevCameraTile = cameraTile;
        lastCameraHeading = cameraHeading;
        cameraLift += Math.min(Math.max(delta * 5, 0), GameCanvas.fixedOne) * (player.bodyLift - cameraLift) >> 12;

        if (raceOver) setCameraMode(0);

        if (!raceOver || (raceKinds[currentRace] != 0 && raceKinds[currentRace] != 1)) {
            if (player.speed > 0) {
                speed = delta;
                walkSegments(player.xPos, player.tileOffset, player.tile, cameraTile);

                if (specialStage || player.slide != 0) {
                    cameraGoal = player.travelHeading;
                } else cameraGoal = player.bodyHeading;

                if (player.tile != cameraTile) {
                    for (int i = player.tile; i != cameraTile; ) {
                        cameraGoal -= angleTable[i];
                        if (--i < 0) i += trackLength;
                    }
                }

                temp = cameraGoal - cameraHeading;

                if (temp != 0) {
                    conv = cameraTurnTimes[activeCameraMode];
                    leftWidth = cameraTurnLimits[activeCameraMode];

                    if (temp * speed / conv == 0) {
                        cameraHeading = cameraGoal;

                    } else {
                        if (speed < conv) {
                            temp = temp * speed / conv;
                        }

                        if (Math.abs(temp) > leftWidth) {
                            temp = (temp <= 0) ? -leftWidth : leftWidth;
                        }

                        cameraHeading += temp;
                    }
                }

                if (Math.abs(cameraHeading) > maxCameraHeading) {
                    cameraHeading = (cameraHeading <= 0) ? -maxCameraHeading : maxCameraHeading;
                }

                int targetOffset = cameraTrailDistance;

                if (raceOver && activeCameraMode == 0) {
                    speedStepTime += speed;
                    speed = player.speed - player.lastSpeed;

                    if (speed < 0) {
                        speedStepTime = 0;

                        if ((conv = -cameraSpeedMax * speed /
                                cameraSpeedLimit) > cameraSpeedMax << 2) {
                            conv = cameraSpeedMax << 1;
                        }

                        cameraLagDistance = interpolate(cameraLagDistance,
                                cameraSpeedCap, conv);
                    } else if (speed > 0 && Kart.playerSpeedStep == lastSpeedStep) {
                        if (cameraLagDistance < 100) {
                            int percent = 100 * speedStepTime / player.gearWeights[Kart.playerSpeedStep];

                            if (percent >= 100) {
                                if (cameraLagDistance < 100) {
                                    if ((conv = interpolate(0, 100 - cameraLagDistance, cameraSpeedRate)) == 0) {
                                        cameraLagDistance = 100;
                                    } else {
                                        cameraLagDistance += conv;
                                    }
                                }
                            } else cameraLagDistance = percent;
                        }

                    } else {
                        speedStepTime = 0;

                        if (cameraLagDistance != 0 && (conv = interpolate(0, 0 - cameraLagDistance, cameraSpeedStep)) != 0) {
                            cameraLagDistance += conv;
                        } else {
                            cameraLagDistance = 0;
                            lastSpeedStep = Kart.playerSpeedStep;
                        }
                    }

                    targetOffset += cameraLagDistance;

                } else if (activeCameraMode != 0 && activeCameraMode == 0) {
                    speed = delta;
                    upshiftTime += speed;

                    if (player.state == 1) {
                        cameraPitchDip = -interpolate(
                                -cameraPitchDip,
                                cameraSpeedFall,
                                speed * 4);

                        upshiftTime = 0;
                        lastSpeedStep = Kart.playerSpeedStep;

                    } else if (player.gear > lastSpeedStep &&
                            upshiftTime < cameraSpeedMin) {
                        cameraPitchDip = -interpolate(
                                -cameraPitchDip, cameraSpeedDrop,
                                speed * 4);
                    } else {
                        if (cameraPitchDip != 0) {
                            cameraPitchDip = -interpolate(
                                    -cameraPitchDip, 0,
                                    speed * 2);
                        }

                        upshiftTime = 0;
                        lastSpeedStep = Kart.playerSpeedStep;
                    }
                }

                conv = GameCanvas.baseAngle + cameraHeading;

                if (player.tile != cameraTile) {
                    for (int i = player.tile; i != cameraTile; ) {
                        conv += angleTable[i];
                        if (--i < 0) i += trackLength;
                    }
                }

                moveTrackPoint(
                        player.tile,
                        player.xPos,
                        player.tileOffset,
                        targetOffset,
                        conv, true);

                cameraXPos = moveEndX;
                cameraTileOffset = moveEndY;

                if (cameraTile != moveEndSegment) {
                    boolean forward = false;

                    if (moveEndSegment > cameraTile || cameraTile - moveEndSegment >
                            trackLength >> 1) {
                        forward = true;
                    }

                    for (temp = cameraTile; temp != moveEndSegment; ) {
                        if (forward) temp = nextIndex(temp);
                        else temp = previousIndex(temp);

                        cameraHeading += angleTable[temp];
                        lastCameraHeading += angleTable[temp];
                    }

                    cameraTile = moveEndSegment;
                }

                if (player.surface == 2) {
                    if (cameraTile == player.tile) {

                        if (player.surfaceSide == 2) {
                            if (cameraXPos > player.xPos) {
                                cameraXPos = player.xPos;
                                cameraTileOffset = player.tileOffset - targetOffset;

                                if (cameraTileOffset < 0) cameraTileOffset = 0;
                                cameraHeading = 0;
                            }
                        } else if (cameraXPos < player.xPos) {
                            cameraXPos = player.xPos;
                            cameraTileOffset = player.tileOffset - targetOffset;

                            if (cameraTileOffset < 0) cameraTileOffset = 0;
                            cameraHeading = 0;
                        }
                    } else {
                        walkSegments(
                                player.xPos,
                                player.tileOffset,
                                player.tile,
                                cameraTile);
                        leftWidth = walkEndX;
                        rightWidth = walkEndY;

                        if (player.surfaceSide == 2) {
                            if (cameraXPos > leftWidth) {
                                cameraXPos = leftWidth;
                                cameraTileOffset = rightWidth - targetOffset;
                                walkSegments(
                                        player.xPos,
                                        0,
                                        player.tile,
                                        cameraTile);
                                if (cameraTileOffset > walkEndY) {
                                    cameraTileOffset = walkEndY - 1;
                                }
                                cameraHeading = 0;
                            }
                        } else if (cameraXPos < leftWidth) {
                            cameraXPos = leftWidth;
                            cameraTileOffset = rightWidth - targetOffset;
                            walkSegments(
                                    player.xPos,
                                    0,
                                    player.tile,
                                    cameraTile);
                            if (cameraTileOffset > walkEndY) {
                                cameraTileOffset = walkEndY - 1;
                            }
                            cameraHeading = 0;
                        }
                    }
                }
            }

            cameraRoadPitch = interpolate(
                    cameraRoadPitch,
                    segmentPitch[cameraTile],
                    delta * 6);
        } else {
            conv = 8 * GameCanvas.fullCircle / 360 * (Kart.centerX() - cameraXPos) / roadHalfWidth;
            moveCamera(Kart.scaleSpeed(player.speed * 7 >> 3, delta), conv, true);
            cameraRoadPitch = interpolate(cameraRoadPitch, segmentPitch[cameraTile], delta * 6);
        }
    }

    private static void resetCamera() {
        cameraTile = trackLength - 1;
        cameraTileOffset = 0;

        if (cameraTile < 0) cameraTile += trackLength;
        cameraHeading = 0;
        lastCameraHeading = 0;
        backdropTurn = 0;
        cameraHeadingOffset = 0;
        cameraXPos = player.xPos;
        Kart.steerDir = 0;
        cameraRoadPitch = segmentPitch[cameraTile];
        labelState = 0;
        labelTimer = 0;
        labelIndex = 1;
        resetCameraMode();
    }

    private static void moveCamera(int newSpeed, int newY, boolean followSideways)
    {
        GameScreen.moveTrackPoint(cameraTile, cameraXPos, cameraTileOffset, newSpeed, newY, true);
        if(followSideways)
            cameraXPos = moveEndX;
        cameraTileOffset = moveEndY;
        if(cameraTile != moveEndSegment)
        {
            boolean forward = false;
            if(moveEndSegment > cameraTile || cameraTile - moveEndSegment > (trackLength >> 1))
                forward = true;
            for(int i = cameraTile; i != moveEndSegment; lastCameraHeading += angleTable[i])
                if(forward)
                    i = GameScreen.nextIndex(i);
                else
                    i = GameScreen.previousIndex(i);

            cameraTile = moveEndSegment;
        }

        int nextSeg = GameScreen.nextIndex(cameraTile);
        if(angleTable[nextSeg] != 0)
        {
            int divisor;
            if(angleTable[nextSeg] > 0)
                divisor = 1024 + GameCanvas.fixedToInt((roadHalfWidth + cameraXPos) * GameCanvas.sin(angleTable[nextSeg]));
            else
                divisor = 1024 + GameCanvas.fixedToInt((roadHalfWidth + cameraXPos * -1) * GameCanvas.sin(-angleTable[nextSeg]));
            newY = (cameraTileOffset << 10) / divisor;
        }
        else
            newY = cameraTileOffset;
        cameraHeading = (angleTable[cameraTile] * (1024 - newY)) / 1024;
    }

    private static void addMoney(int amount)
    {
        if((careerMoney += amount) > 999999)
            careerMoney = 999999;
    }

    private static void initProfile()
    {
        if(completionBits != null && rewardPaidFlags != null)
            return;
        completionBits = new byte[championshipRaces.length + GameScreen.getTotalStageCount() + GameScreen.getTotalCellCount() + stageEvents.length];
        rewardPaidFlags = new byte[GameScreen.getTotalStageCount() + GameScreen.getTotalCellCount() + championshipRaces.length];
        stageBonusPending = false;
        classRewardPending = false;
        classDoneInEverySeries = false;
        careerComplete = false;
        championshipWon = false;
        tracksToUnlock = false;

        try{
            restoreCareer();
        }catch(Exception e){
            return;
        }
    }

    private static void recordCompletion()
    {
        try{
            settingsBackup = null;
            settingsBackup = GameCanvas.loadRecord("Real_Driving");
            careerBackup = null;
            careerBackup = GameCanvas.loadRecord("Real_Driving_Career");
        }catch(Exception e){
        }
        stageBonusPending = false;
        classRewardPending = false;
        classDoneInEverySeries = false;
        careerComplete = false;
        championshipWon = false;
        tracksToUnlock = false;
        boolean progressChanged = false;
        if(GameScreen.gameMode == 1)
        {
            if((completionBits[GameScreen.championshipIndex] & (1 << GameScreen.championshipRace)) == 0)
            {
                completionBits[GameScreen.championshipIndex] |= 1 << GameScreen.championshipRace;
                progressChanged = true;
                if(GameScreen.areBitsSet(GameScreen.championshipIndex, GameScreen.getChampionshipRaceCount(GameScreen.championshipIndex)))
                {
                    championshipWon = true;
                    raceReturnState = 21;
                }
            }
        } else
        if(GameScreen.gameMode == 2)
        {
            int stageSlot = championshipRaces.length + GameScreen.countStagesBefore(GameScreen.seriesIndex) + GameScreen.careerStage;
            if((completionBits[stageSlot] & (1 << GameScreen.careerEvent)) == 0)
            {
                completionBits[stageSlot] |= 1 << GameScreen.careerEvent;
                progressChanged = true;
                for(int eventRace = 0; eventRace < GameScreen.raceCount; eventRace++)
                    if(GameScreen.raceRecords[eventRace] < GameScreen.quickRaceTrackCount && !GameScreen.isQuickRaceTrackOpen(GameScreen.raceRecords[eventRace]))
                    {
                        tracksToUnlock = true;
                        break;
                    }

                if(GameScreen.areBitsSet(stageSlot, GameScreen.getCareerEventCount(GameScreen.seriesIndex, GameScreen.careerStage)))
                {
                    int stageRewardSlot = GameScreen.countStagesBefore(GameScreen.seriesIndex) + GameScreen.careerStage;
                    stageBonusPending = rewardPaidFlags[stageRewardSlot] == 0;
                    int classSlot = championshipRaces.length + GameScreen.getTotalStageCount() + GameScreen.sumRowCounts(GameScreen.seriesIndex) + GameScreen.stageClass;
                    byte classBits = completionBits[classSlot];
                    int currentSeries = GameScreen.seriesIndex;
                    int stageOffset = GameScreen.careerStage;
                    // walk the spans of the stage until the remaining offset falls inside one
                    int stageInClass = -1;
                    for(int classNumber = 0; classNumber < GameScreen.seriesClassStarts[currentSeries].length; classNumber++)
                    {
                        int span;
                        if((span = GameScreen.getClassStageCount(currentSeries, classNumber)) > stageOffset)
                        {
                            stageInClass = stageOffset;
                            break;
                        }
                        stageOffset -= span;
                    }

                    if((classBits & (1 << stageInClass)) == 0)
                    {
                        completionBits[classSlot] |= 1 << stageInClass;
                        progressChanged = true;
                        raceReturnState = 26;
                        if(GameScreen.areBitsSet(classSlot, GameScreen.getClassStageCount(GameScreen.seriesIndex, GameScreen.stageClass)))
                        {
                            int classRewardSlot = GameScreen.getTotalStageCount() + GameScreen.sumRowCounts(GameScreen.seriesIndex) + GameScreen.stageClass;
                            classRewardPending = rewardPaidFlags[classRewardSlot] == 0;
                            int seriesSlot = championshipRaces.length + GameScreen.getTotalStageCount() + GameScreen.getTotalCellCount() + GameScreen.seriesIndex;
                            if((completionBits[seriesSlot] & (1 << GameScreen.stageClass)) == 0)
                            {
                                completionBits[seriesSlot] |= 1 << GameScreen.stageClass;
                                progressChanged = true;
                                int classMask = 1 << GameScreen.stageClass;
                                int firstSeriesSlot = championshipRaces.length + GameScreen.getTotalStageCount() + GameScreen.getTotalCellCount();
                                boolean classDoneEverywhere = true;
                                for(int series = 0; series < stageEvents.length; series++)
                                    if((completionBits[firstSeriesSlot + series] & classMask) == 0)
                                    {
                                        classDoneEverywhere = false;
                                        break;
                                    }

                                if(classDoneEverywhere)
                                    classDoneInEverySeries = true;
                                if(GameScreen.areBitsSet(seriesSlot, championshipRaces.length))
                                {
                                    raceReturnState = 25;
                                    boolean allSeriesDone = true;
                                    for(int seriesToCheck = 0; seriesToCheck < stageEvents.length; seriesToCheck++)
                                        if(!GameScreen.areBitsSet(championshipRaces.length + GameScreen.getTotalStageCount() + GameScreen.getTotalCellCount() + seriesToCheck, championshipRaces.length))
                                        {
                                            allSeriesDone = false;
                                            break;
                                        }

                                    if(allSeriesDone)
                                        careerComplete = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        if(progressChanged)
            saveCareer();
    }

    private static boolean isChampionshipComplete(int championshipNumber)
    {
        int cupRaceCount = GameScreen.getChampionshipRaceCount(championshipNumber);
        for(int raceInCup = 0; raceInCup < cupRaceCount; raceInCup++)
            if((completionBits[championshipNumber] & (1 << raceInCup)) == 0)
                return false;

        return true;
    }

    // A class of the current career series is open when it is the first or the class before it is complete.
    private static boolean isClassOpen(int classToOpen)
    {
        return classToOpen == 0 || isBitSet(championshipRaces.length + GameScreen.getTotalStageCount() + GameScreen.getTotalCellCount() + GameScreen.seriesIndex, classToOpen - 1);
    }

    private static boolean isBitSet(int byteIndex, int bit)
    {
        if((completionBits[byteIndex] & (1 << bit)) != 0)
            return true;
        else
            return false;
    }

    private static boolean areBitsSet(int byteIndex, int bitCount)
    {
        for(int k = 0; k < bitCount; k++)
            if((completionBits[byteIndex] & (1 << k)) == 0)
                return false;

        return true;
    }

    private static void completeChampionship(int championshipNumber)
    {
        int cupRaceCount = GameScreen.getChampionshipRaceCount(championshipNumber);
        for(int raceInCup = 0; raceInCup < cupRaceCount; raceInCup++)
            completionBits[championshipNumber] |= 1 << raceInCup;

    }

    private static void setBestTime(int recordNumber, int j, int newBestTime)
    {
        bestTimes[recordNumber << 1] = newBestTime;
    }

    private static int getBestTime(int recordNumber, int j)
    {
        return bestTimes[recordNumber << 1];
    }

    private static void setChampionshipRaceRecord(int championshipNumber, int raceNumber, int recordField, int recordValue)
    {
        int racesBefore = 0;
        for(int earlierChampionship = 0; earlierChampionship < championshipNumber; earlierChampionship++)
            racesBefore += GameScreen.getChampionshipRaceCount(earlierChampionship);

        cupRaceResults[(racesBefore + raceNumber << 1) + recordField] = recordValue;
    }

    private static int getChampionshipRaceRecord(int championshipNumber, int raceNumber, int recordField)
    {
        int racesBefore = 0;
        for(int earlierChampionship = 0; earlierChampionship < championshipNumber; earlierChampionship++)
            racesBefore += GameScreen.getChampionshipRaceCount(earlierChampionship);

        return cupRaceResults[(racesBefore + raceNumber << 1) + recordField];
    }

    private static void setEventRecord(int seriesNumber, int stageNumber, int eventNumber, int recordField, int recordValue)
    {
        eventResults[seriesNumber][stageNumber][eventNumber * 3 + recordField] = recordValue;
    }

    private static int getEventRecord(int seriesNumber, int stageNumber, int eventNumber, int recordField)
    {
        return eventResults[seriesNumber][stageNumber][eventNumber * 3 + recordField];
    }

    private static void recordTime(int raceResult, boolean lowerIsBetter)
    {
        Kart kart = player;
        if(GameScreen.gameMode == 1)
        {
            {
                int cupBestResult = GameScreen.getChampionshipRaceRecord(GameScreen.championshipIndex, GameScreen.championshipRace, 0);
                if(cupBestResult == 0 || (lowerIsBetter && cupBestResult > raceResult) || (!lowerIsBetter && cupBestResult < raceResult))
                {
                    GameScreen.setChampionshipRaceRecord(GameScreen.championshipIndex, GameScreen.championshipRace, 0, raceResult);
                }
            }
            {
                int cupBestPlace = GameScreen.getChampionshipRaceRecord(GameScreen.championshipIndex, GameScreen.championshipRace, 1);
                if(cupBestPlace == 0 || cupBestPlace > kart.rank + 1)
                {
                    GameScreen.setChampionshipRaceRecord(GameScreen.championshipIndex, GameScreen.championshipRace, 1, kart.rank + 1);
                }
            }
        } else
        if(GameScreen.gameMode == 2)
        {
            {
                int eventBestResult = GameScreen.getEventRecord(GameScreen.seriesIndex, GameScreen.careerStage, GameScreen.careerEvent, 0);
                if(eventBestResult == 0 || (lowerIsBetter && eventBestResult > raceResult) || (!lowerIsBetter && eventBestResult < raceResult))
                {
                    GameScreen.setEventRecord(GameScreen.seriesIndex, GameScreen.careerStage, GameScreen.careerEvent, 0, raceResult);
                }
            }
            int eventBestPlace = GameScreen.getEventRecord(GameScreen.seriesIndex, GameScreen.careerStage, GameScreen.careerEvent, 2);
            if(eventBestPlace == 0 || eventBestPlace > kart.rank + 1)
            {
                GameScreen.setEventRecord(GameScreen.seriesIndex, GameScreen.careerStage, GameScreen.careerEvent, 2, kart.rank + 1);
            }
        }
    }

    private static boolean isUpgradeFitted(int carNumber, int tuningGroup, int tuningItem)
    {
        if((carTuningBits[carNumber][tuningGroup] & 1 << tuningItem + 4) != 0)
            return true;
        else
            return false;
    }

    private static void setCarPaint(int carNumber, int paintIndex)
    {
        carTuningBits[carNumber][0] = (byte) paintIndex;
        lastCellValue = paintIndex;
    }

    private static int getCarPaint(int carNumber)
    {
        return carTuningBits[carNumber][0];
    }

    private static int findFittedUpgrade(int carNumber, int tuningGroup)
    {
        for(int tuningItem = 0; tuningItem < GameScreen.getTuningItemCount(tuningGroup); tuningItem++)
            if((carTuningBits[carNumber][tuningGroup] & 1 << tuningItem + 4) != 0)
                return tuningItem;

        return -1;
    }

    private static int sumUpgradePercents(int carNumber, int percentField, int previewGroup, int previewItem)
    {
        int totalPercent = 0;
        if(advancedEnabled)
            for(int tuningGroup = 1; tuningGroup < carTuningBits[carNumber].length; tuningGroup++)
                if(tuningGroup == previewGroup && previewItem >= 0)
                    totalPercent += GameScreen.getTuningItemPercent(tuningGroup, previewItem, percentField);
                else
                {

                    int fittedItem;
                    if((fittedItem = GameScreen.findFittedUpgrade(carNumber, tuningGroup)) >= 0)
                        totalPercent += GameScreen.getTuningItemPercent(tuningGroup, fittedItem, percentField);
                }

        return totalPercent;
    }

    // Draws the frame and returns the sum of the absolute horizontal and vertical bound offsets.
    static int drawAndMeasure(Sprite sprite, int slot, int frame, int x, int y) {
        sprite.drawFrame(GameCanvas.graphics, frame, x, y, 0, 0, 0);
        sprite.getBounds(frameBounds, frame, 0, 0, 0);
        return Math.abs(frameBounds[0]) + Math.abs(frameBounds[2]);
    }

    private static boolean isHudInPlace(int index) {
        boolean settled = false;
        if(2 == hudState) {
            settled = true;
        }

        return settled;
    }

    private static void setHudState(int state) {
        switch(state) {
        case 0:
        case 1:
            hudSlideOffset = 100;
            hudSlideTimer = 800;
            break;
        case 2:
            hudSlideOffset = 0;
            hudSlideTimer = 0;
        }

        hudState = state;
    }

    private static void updateHud(int dt) {
        if(player.tile != lastTileSeen) {
            lastTileSeen = player.tile;
        }

        switch(hudState) {
        case 1:
            hudSlideTimer -= dt;
            hudSlideOffset = 100 * hudSlideTimer / 800;
            if(hudSlideTimer <= 0) {
                hudSlideTimer = 0;
                setHudState(2);
            }
            break;
        case 2:
            if((hudPanelMask & 16) != 0) {
                revNeedleAngle = ScaleConstants.needleStartAngle;
                int checkpoint = player.gear;
                if(checkpoint < 1) {
                    checkpoint = 1;
                }

                int start = player.gearSteps[checkpoint - 1];
                int end = player.gearSteps[checkpoint];
                int lowBound = player.shiftSpeedBound(checkpoint, true);
                int highBound = player.shiftSpeedBound(checkpoint, false);
                if(checkpoint > 1) {
                    start -= (start - player.gearSteps[checkpoint - 2]) / 2;
                }

                int barWidth = ScaleConstants.needleEndAngle - ScaleConstants.needleStartAngle;
                int fill = 0;
                if(currentState != 46) {
                    fill = (player.speed - start) * (ScaleConstants.needleEndAngle - ScaleConstants.needleStartAngle) / (end - start);
                    if(nitro > 0) {
                        int boostFill = (nitro >> 3) * barWidth / maxBoost;
                        fill = Math.max(fill, boostFill);
                    }
                } else if(nitro > 0) {
                    fill = nitro * barWidth / maxBoost;
                }

                if(fill > barWidth) {
                    fill = barWidth;
                } else if(fill < 0) {
                    fill = 0;
                }

                shiftArcStart = (lowBound - start) * (ScaleConstants.needleEndAngle - ScaleConstants.needleStartAngle) / (end - start);
                shiftArcEnd = (highBound - start) * (ScaleConstants.needleEndAngle - ScaleConstants.needleStartAngle) / (end - start);
                shiftArcStart += revNeedleAngle;
                shiftArcEnd += revNeedleAngle;
                revNeedleAngle += fill;
                if(currentState != 46) {
                    revNeedleAngle = interpolate(drawnRevNeedleAngle, revNeedleAngle, dt * 5);
                }
            }

            if((hudPanelMask & 4) != 0) {
                if(lapBlinkTimer > 0) {
                    lapBlinkTimer -= dt;
                    if(blinkToggleTimer > 0) {
                        blinkToggleTimer -= dt;
                    } else {
                        blinkVisible = !blinkVisible;
                        blinkToggleTimer = ScaleConstants.blinkInterval;
                    }
                }
            }

            if((hudPanelMask & 32) != 0) {
                int position = player.tile + player.lap * trackLength;
                if(curveWarningActive && position > curveWarnings[curveWarningIndex * 6 + 2] + curveWarningLap * trackLength) {
                    curveWarningActive = false;
                    ++curveWarningIndex;
                    if(curveWarningIndex == curveWarnings.length / 6) {
                        curveWarningIndex = 0;
                        ++curveWarningLap;
                    }

                    playCurveSign(currentCurveSign(), 1);
                }

                if(curveWarningActive && currentCurveSign() >= 0) {
                    curveSignAnimator.advance(50);
                    if(curveSignAnimator.isFinished()) {
                        playCurveSign(currentCurveSign() + 2, -1);
                    }
                }

                if(!curveWarningActive && position > curveWarnings[curveWarningIndex * 6 + 1] + curveWarningLap * trackLength) {
                    curveWarningActive = true;
                }
            }
        }

    }

    // Binary search for the track position in the sorted table of the current track and lane.
    static final int findSplitIndex(int segment, int lap) {
        if(splitPoints != null && splitPoints[raceTracks[currentRace]][raceEvents[currentRace]] != null) {
            if(lap >= 1 && lap <= lapCount) {
                int key = segment + (lap - 1) * trackLength;
                short[] sorted = splitPoints[raceTracks[currentRace]][raceEvents[currentRace]];
                int low = 0;
                int high = sorted.length - 1;
                int found = -1;
                while(low <= high) {
                    int mid = low + (high - low >> 1);
                    short value = sorted[mid];
                    if(value == key) {
                        found = mid;
                        break;
                    }

                    if(key > value) {
                        low = mid + 1;
                    } else {
                        high = mid - 1;
                    }
                }

                return found;
            }

            return -1;
        }

        return -1;
    }

    static final void recordSplitTime(int slot, int value, int owner) {
        if(splitTimes == null) {
            return;
        }

        boolean isPlayer = owner == player.slot;
        int base = slot * 3;
        if(splitTimes[base] == 0) {
            splitTimes[base] = value;
            splitTimes[base + 2] = owner;
            if(isPlayer) {
                shownSplitIndex = base;
                splitShowFrames = 0;
            }
        } else if(!isPlayer && splitTimes[base + 2] == player.slot && splitTimes[base + 1] == 0 || isPlayer && splitTimes[base + 2] != player.slot) {
            splitTimes[base + 1] = value;
            if(isPlayer) {
                shownSplitIndex = base + 1;
                splitShowFrames = 0;
                playerSplitTime = raceTimes[player.slot];
                rivalSplitTime = splitTimes[base];
                int storedOwner = splitTimes[base + 2];
                if(player.tile == 0) {
                    if(player.lap > 2) {
                        rivalSplitTime += sumLapTimes(storedOwner, player.lap - 2);
                    }
                } else if(player.lap > 1) {
                    rivalSplitTime += sumLapTimes(storedOwner, player.lap - 1);
                }

                gapShowFrames = 0;
            }
        }

        if(isPlayer && splitShowFrames == 0 && player.lap >= 1 && (player.lap != 2 || player.tile != 0)) {
            int previous = findSplitIndex(player.tile, player.lap - 1) * 3;
            if(previous >= 0) {
                if(splitTimes[previous + 2] == player.slot) {
                    previousLapSplitIndex = previous;
                } else {
                    previousLapSplitIndex = previous + 1;
                }
            }
        }

    }

    private static void requestRefresh(int delay, boolean force) {
        menuStep = 0;
        needsRefresh = true;
    }

    private static void drawHeaderText() {
        if(needsRefresh) {
            switch(menuStep) {
            case 0:
                if(gameMode == 1) {
                    textBuffer.delete(0, textBuffer.length());
                    textBuffer.append(eventTypeNames[currentRace]);
                    if(equalCount > 1) {
                        textBuffer.append(" ");
                        textBuffer.append(String.valueOf(lowerCount + 1));
                    }

                    fontSprites[1].setPalette(0);
                    short[] lines = fontSprites[1].wrapText(textBuffer.toString(), 60);
                    fontSprites[1].drawWrapped(GameCanvas.graphics, textBuffer.toString(), lines, 125, 20, 0, -1, 17, -1);
                }
            }
        }

    }

    private static void createShiftLightAnimator() {
        shiftLightAnimator = new Animator();
        shiftLightAnimator.setFrames(sprites[22]);
    }

    private static void playCurveSign(int first, int direction) {
        curveSignAnimator.reset();
        curveSignAnimator.setFrames(sprites[curveSignSlot]);
        curveSignAnimator.posX = 230;
        curveSignAnimator.posY = 100;
        curveSignAnimator.playSequence(first, direction);
    }

    static int rowStart(int row, int lap) {
        return curveWarnings[row * 6] + 0 * trackLength;
    }

    private static int curveWarningStart(int row) {
        return curveWarnings[row * 6 + 1] + curveWarningLap * trackLength;
    }

    private static int currentCurveSign() {
        return curveWarnings[curveWarningIndex * 6 + 5];
    }

    static int curveWarningLead(int row) {
        return curveWarnings[row * 6] + curveWarningLap * trackLength - curveWarningStart(row);
    }

    static int findCurveWarningAt(int position) {
        int row;
        for(row = 0; row < curveWarnings.length / 6; ++row) {
            if(curveWarningStart(row) - curveWarningLap * trackLength > position) {
                if(row > 0) {
                    return row - 1;
                }

                return row;
            }
        }

        if(row > 0) {
            return row - 1;
        }

        return row;
    }

    static int lowerEdge(int segment) {
        int edge = -roadHalfWidth;
        if((flags[segment] & 1) != 0) {
            edge += laneWidth;
        }

        if((flags[segment] >>> 2 & 3) != 0) {
            edge -= shoulderWidth;
        }

        return edge;
    }

    static int upperEdge(int segment) {
        int edge = roadHalfWidth;
        if((flags[segment] >>> 1 & 1) != 0) {
            edge -= laneWidth;
        }

        if((flags[segment] >>> 4 & 3) != 0) {
            edge += shoulderWidth;
        }

        return edge;
    }

    // Moves a point by (dx, dy) along the track, crossing segment boundaries; the result is stored in
    // moveEndX (x), moveEndY (y) and moveEndSegment (segment). Returns whether it was clamped sideways.
    static boolean moveAlongTrack(int segment, int x, int y, int dx, int dy, boolean isCamera) {
        int minX = 0;
        int maxX = 0;
        int direction = 0;
        boolean clamped = false;
        int outerLeft = -roadHalfWidth - shoulderWidth - cameraTrailDistance - 1;
        int outerRight = roadHalfWidth + shoulderWidth + cameraTrailDistance + 1;

        while(true) {
            int dstX = x + dx;
            if(!isCamera) {
                minX = lowerEdge(segment) - 1;
                maxX = upperEdge(segment) + 1;
                if(dstX > maxX) {
                    clamped = true;
                    if(dx > 0) {
                        dy = dy * (maxX - x) / dx;
                        dx = maxX - x;
                    } else {
                        dx = x - maxX;
                        dy = 0;
                    }
                } else if(dstX < minX) {
                    clamped = true;
                    if(dx < 0) {
                        dy = dy * (minX - x) / dx;
                        dx = minX - x;
                    } else {
                        dx = minX - x;
                        dy = 0;
                    }
                }

                if(clamped) {
                    dstX = x + dx;
                }
            }

            if(dx == 0 && dy == 0) {
                moveEndY = y;
                moveEndX = x;
                moveEndSegment = segment;
                return clamped;
            }

            int dstY = y + dy;
            if(dstY < 0) {
                if(direction > 0) {
                    (new StringBuffer()).append("Move Exception! original x: ").append(x).append(" y: ").append(y).append(" seg: ").append(segment).append(" dstX: ").append(dstX).append(" dstY: ").append(dstY).append(" isCamera: ").append(isCamera);
                    moveEndY = y;
                    moveEndX = x;
                    moveEndSegment = segment;
                    return clamped;
                }

                direction = -1;
                if(dy < 0) {
                    int step = dx * (y + 1) / dy;
                    dx += step;
                    x -= step;
                    dy += y + 1;
                    y = 0;
                }

                int previous = previousIndex(segment);
                int angle = angleTable[segment];
                if(angle == 0) {
                    y += 1023;
                } else {
                    walkSegments(x, y, segment, previous);
                    x = walkEndX;
                    y = walkEndY;
                    int sin = GameCanvas.cos(angle);
                    int cos = GameCanvas.cos(angle - GameCanvas.quarterAngle);
                    dx = GameCanvas.fixedToInt(dx * sin - dy * cos);
                    dy = GameCanvas.fixedToInt(dx * cos + dy * sin);
                }

                segment = previous;
                continue;
            }

            if(direction < 0) {
                moveEndY = dstY;
                moveEndX = dstX;
                moveEndSegment = segment;
                return clamped;
            }

            direction = 1;
            int next = nextIndex(segment);
            int angle = angleTable[next];
            int threshold = 1024;
            int cos = 0;
            if(angle != 0) {
                minX = outerLeft;
                maxX = outerRight;
                cos = GameCanvas.cos(angle - GameCanvas.quarterAngle);
                if(angle > 0) {
                    threshold = 1024 - GameCanvas.fixedToInt((-roadHalfWidth - minX) * cos);
                } else {
                    threshold = 1024 - GameCanvas.fixedToInt((maxX - roadHalfWidth) * -cos);
                }
            }

            if(dstY < threshold) {
                moveEndY = dstY;
                moveEndX = dstX;
                moveEndSegment = segment;
                return clamped;
            }

            if(angle != 0) {
                int leftY = threshold;
                int rightY = threshold;
                if(angle > 0) {
                    rightY = 1024 + GameCanvas.fixedToInt((roadHalfWidth + maxX) * cos);
                } else {
                    leftY = 1024 + GameCanvas.fixedToInt((roadHalfWidth - minX) * -cos);
                }

                switch(GameCanvas.intersectSegments(x, y, dstX, dstY, minX, leftY, maxX, rightY)) {
                case -1:
                case 1: {
                    int restX = dstX - GameCanvas.hitX;
                    int restY = dstY - GameCanvas.hitY;
                    int sin = GameCanvas.cos(-angle);
                    int negCos = -cos;
                    dx = GameCanvas.fixedToInt(restX * sin - restY * negCos);
                    dy = GameCanvas.fixedToInt(dx * negCos + restY * sin);
                    x = GameCanvas.hitX;
                    y = 0;
                    segment = next;
                    continue;
                }
                case 0:
                    moveEndY = dstY;
                    moveEndX = dstX;
                    moveEndSegment = segment;
                    return clamped;
                default:
                    continue;
                }
            }

            if(dy > 0) {
                int step = (1024 - y) * dx / dy;
                x += step;
                dx -= step;
                dy -= 1024 - y;
                y = 0;
            } else {
                y -= 1024;
            }

            segment = next;
        }
    }

    static boolean moveTrackPoint(int segment, int x, int y, int speed, int angle, boolean isCamera) {
        return moveAlongTrack(segment, x, y, GameCanvas.fixedMul(GameCanvas.cos(angle - GameCanvas.quarterAngle), speed), GameCanvas.fixedMul(GameCanvas.cos(angle < 0 ? angle + GameCanvas.fullCircle : angle), speed), isCamera);
    }

    // Carries a point backwards through the segments from 'from' down to 'to'; the result goes to walkEndX/walkEndY.
    static void walkSegments(int x, int y, int from, int to) {
        int previous;
        for(int current = from; current != to; current = previous) {
            previous = current - 1;
            if(previous < 0) {
                previous += trackLength;
            }

            if(angleTable[current] != 0) {
                int cosine = GameCanvas.cos(angleTable[current]);
                int tan = GameCanvas.tan(angleTable[current]);
                int rise = 0;
                if(cosine != 0) {
                    rise = GameCanvas.fixedDiv(y, cosine);
                }

                x = GameCanvas.fixedToInt(-tan * y) + x;
                if(angleTable[current] > 0) {
                    y = GameCanvas.fixedToInt((roadHalfWidth + x) * tan) + 1024 + rise;
                } else {
                    y = GameCanvas.fixedToInt((x - roadHalfWidth) * tan) + 1024 + rise;
                }
            } else {
                y += 1024;
            }
        }

        walkEndX = x;
        walkEndY = y;
    }

    private static void drawTrackOutline(int index, int spare, int baseY, int color, boolean useColor) {
        int distance = ringDistance;
        int scaleX = ringRadius;
        int scaleY = ringRadius;
        boolean shaded = true;
        int centerX = 120;
        int prevX = 0;
        int prevY = 0;
        int red = 0;
        int green = 0;
        int blue = 0;
        int[][] curve = trackOutlines[index];
        if(shaded) {
            red = color >> 16 & 255;
            green = color >> 8 & 255;
            blue = color & 255;
        }

        for(int step = 0; step <= 36; ++step) {
            int point = step % 36;
            int angle = (GameCanvas.clockMs >> 4) + curve[0][point];
            int radius = curve[1][point];
            int height = curve[2][point];
            int px = GameCanvas.fixedMul(radius, GameCanvas.cos(angle - GameCanvas.quarterAngle));
            int pz = GameCanvas.fixedMul(radius, GameCanvas.cos(angle));
            // tilt the ring by ringAngle, then project it with perspective
            int tilted = GameCanvas.sub(GameCanvas.fixedMul(height, GameCanvas.cos(ringAngle)), GameCanvas.fixedMul(pz, GameCanvas.cos(ringAngle - GameCanvas.quarterAngle)));
            int py = GameCanvas.add(GameCanvas.fixedMul(tilted, GameCanvas.cos(ringAngle - GameCanvas.quarterAngle)), GameCanvas.fixedMul(pz, GameCanvas.cos(ringAngle)));
            int depth = GameCanvas.add(distance, pz);
            if(pz == 0) {
                pz = GameCanvas.fixedOne;
            }

            int projX = GameCanvas.fixedDiv(GameCanvas.fixedMul(px, scaleX), depth);
            int projY = GameCanvas.fixedDiv(GameCanvas.fixedMul(py, scaleY), depth);
            int nx = centerX + GameCanvas.fixedToInt(projX);
            int ny = baseY - GameCanvas.fixedToInt(projY);
            if(step > 0) {
                if(shaded) {
                    int brightness = interpolate(GameCanvas.fixedOne, GameCanvas.minBrightness, GameCanvas.fixedDiv(pz, ringRadius));
                    GameCanvas.setColor(GameCanvas.fixedToInt(red * brightness), GameCanvas.fixedToInt(green * brightness), GameCanvas.fixedToInt(blue * brightness));
                } else {
                    GameCanvas.graphics.setColor(color);
                }

                GameCanvas.graphics.drawLine(prevX, prevY - 1, nx, ny - 1);
                GameCanvas.graphics.drawLine(prevX, prevY, nx, ny);
                GameCanvas.graphics.drawLine(prevX, prevY + 1, nx, ny + 1);
                GameCanvas.graphics.drawLine(prevX + 1, prevY, nx + 1, ny);
            }

            prevX = nx;
            prevY = ny;
        }

    }

    private static void loadNextActorSprite() {
        while(loadItemIndex < 180 && !actorLoadFlags[loadItemIndex << 2]) {
            ++loadItemIndex;
            ++loadProgressTicks;
        }

        if(loadItemIndex < 180) {
            actorSlots[loadItemIndex] = createSpriteSet(loadItemIndex, true, 0, -1);
            ++loadItemIndex;
            --loadStep;
            return;
        }

        loadItemIndex = 0;
        GameCanvas.finishLoading();
    }

    private static void cacheActorFrames() {
        for(int actor = 0; actor < 180; ++actor) {
            if(actorLoadFlags[actor << 2]) {
                if(actorLoadFlags[(actor << 2) + 1]) {
                    Effects.loadAnimation(actor, 0, null, 5, true);
                } else {
                    Sprite sprite = actorSlots[actor];
                    int count = sprite.frames.length;

                    for(int frame = 0; frame < count; ++frame) {
                        Effects.loadFrame(actor, frame, null, 5, true);
                    }
                }
            }
        }

    }

    public static final boolean loadFrameBounds(int id, int offset) {
        int frame = id & 255;
        if((id & 0xf000) == 8192) {
            id = frame = objectTables[raceTracks[currentRace]][raceEvents[currentRace]][frame] & 255;
        }

        if(frameHeaders[frame] == null) {
            return false;
        } else {
            boolean mirrored = (id & 2048) != 0;
            if(mirrored) {
                int base = computeOffsetLow(offset);
                clipLeft = -frameHeaders[frame][1] + base;
                clipRight = -frameHeaders[frame][0] + base;
            } else {
                int base = computeOffsetHigh(offset);
                clipLeft = frameHeaders[frame][0] + base;
                clipRight = frameHeaders[frame][1] + base;
            }

            return true;
        }
    }

    public static boolean matchesLane(int id) {
        int lane = (id & 3840) >> 8;
        if(raceEvents[currentRace] == lane) {
            return true;
        } else {
            return false;
        }
    }

    public static int frameFlags(int id) {
        int entry = objectTables[raceTracks[currentRace]][raceEvents[currentRace]][id & 255];
        return (entry & 0x7000) >> 12;
    }

    private static void drawRoadsideObject(int objectIndex, int segmentRow, int originOverride, int flags) {
        int rgb = 0;
        boolean useLeft = (flags & 1 << 11) != 0;
        boolean flip = (flags & 1 << 10) != 0;
        int rowPosX = rowWorldX[segmentRow];
        int z0 = rowWorldZ[segmentRow];
        int rowPosY = rowWorldY[segmentRow];
        int nextRowPosX = rowWorldX[segmentRow + 1];
        int z1 = rowWorldZ[segmentRow + 1];
        int nextRowPosY = rowWorldY[segmentRow + 1];
        int n = modelCommandCounts[objectIndex];
        for (int j = 0; j < n; j++) {
            short[] in = modelCommands[objectIndex][j];
            // command 0 sets the current colour
            if (in[0] == 0) {
                rgb = (in[1] << 16) + (in[2] << 8) + in[3];
                continue;
            }
            // command 2: filled triangle
            if (in[0] == 2) {
                if (in[11] == 2 && segmentRow >= 11)
                    continue;
                if (in[11] == 3 && segmentRow >= 7)
                    continue;
                if (in[11] == 4 && segmentRow < 11)
                    continue;
                int t0 = in[3];
                int t1 = in[6];
                int t2 = in[9];
                int u0 = 1024 - t0;
                int u1 = 1024 - t1;
                int u2 = 1024 - t2;
                int za = (z1 * t0 >> 10) + (z0 * u0 >> 10);
                int zb = (z1 * t1 >> 10) + (z0 * u1 >> 10);
                int zc = (z1 * t2 >> 10) + (z0 * u2 >> 10);
                int zmax = za > zb ? za : zb;
                if ((zmax = zmax > zc ? zmax : zc) < 10)
                    continue;
                int oa = originOverride;
                int ob = originOverride;
                int oc = originOverride;
                if ((in[1] & 1 << 14) != 0) {
                    oa = ob = oc = originOverride != 0 ? focalLength + originOverride : (useLeft ? rowLeftEdge[segmentRow] : rowRightEdge[segmentRow]);
                }
                int xa = oa + ((useLeft ? -in[2] : in[2]) + ((nextRowPosX * t0 >> 10) + (rowPosX * u0 >> 10)));
                int xb = ob + ((useLeft ? -in[5] : in[5]) + ((nextRowPosX * t1 >> 10) + (rowPosX * u1 >> 10)));
                int xc = oc + ((useLeft ? -in[8] : in[8]) + ((nextRowPosX * t2 >> 10) + (rowPosX * u2 >> 10)));
                int ya = in[4] + ((nextRowPosY * t0 >> 10) + (rowPosY * u0 >> 10));
                int yb = in[7] + ((nextRowPosY * t1 >> 10) + (rowPosY * u1 >> 10));
                int yc = in[10] + ((nextRowPosY * t2 >> 10) + (rowPosY * u2 >> 10));
                int triangleColor = rgb;
                if (za <= (fogStartDepth + (9216 - fogStartDepth)) || zb <= (fogStartDepth + (9216 - fogStartDepth)) || zc <= (fogStartDepth + (9216 - fogStartDepth))) {
                    if (za <= 10 && zb <= 10 && zc <= 10)
                        continue;
                    if ((in[1] & 256) == 0 || za <= 6912 || zb <= 6912 || zc <= 6912) {
                        if ((in[1] & 1 << 12) != 0)
                            continue;
                        int fogRatio = 0;
                        if (za > fogStartDepth)
                            fogRatio = ((za - fogStartDepth) << 8) / (9216 - fogStartDepth);
                        if (fogRatio != 0) {
                            int fc = ((in[1] & 512) != 0) ? blendFog(fogReferenceX, (xa + xb + xc) / 3, horizonColor) : fogAt(fogReferenceX, (xa + xb + xc) / 3);
                            triangleColor = blendColor(fc, triangleColor, fogRatio);
                        }
                        GameCanvas.graphics.setColor(triangleColor);
                        // vertices in front of the near plane (z = 10) are moved onto it
                        if (za < 10 && zb < 10) {
                            xa = xc + (((xa - xc) << 12) / (za - zc) * (10 - zc) >> 12);
                            xb = xc + (((xb - xc) << 12) / (zb - zc) * (10 - zc) >> 12);
                            ya = yc + (((ya - yc) << 12) / (za - zc) * (10 - zc) >> 12);
                            yb = yc + (((yb - yc) << 12) / (zb - zc) * (10 - zc) >> 12);
                            za = zb = 10;
                        } else if (zb < 10 && zc < 10) {
                            xb = xa + (((xb - xa) << 12) / (zb - za) * (10 - za) >> 12);
                            xc = xa + (((xc - xa) << 12) / (zc - za) * (10 - za) >> 12);
                            yb = ya + (((yb - ya) << 12) / (zb - za) * (10 - za) >> 12);
                            yc = ya + (((yc - ya) << 12) / (zc - za) * (10 - za) >> 12);
                            zb = zc = 10;
                        } else if (za < 10 && zc < 10) {
                            xa = xb + (((xa - xb) << 12) / (za - zb) * (10 - zb) >> 12);
                            xc = xb + (((xc - xb) << 12) / (zc - zb) * (10 - zb) >> 12);
                            ya = yb + (((ya - yb) << 12) / (za - zb) * (10 - zb) >> 12);
                            yc = yb + (((yc - yb) << 12) / (zc - zb) * (10 - zb) >> 12);
                            za = zc = 10;
                        } else if (za < 10) {
                            // one vertex is clipped: the rest forms a quad, drawn as two triangles
                            int ax = xa + (((xb - xa) << 12) / (zb - za) * (10 - za) >> 12);
                            int ay = ya + (((yb - ya) << 12) / (zb - za) * (10 - za) >> 12);
                            int sax = CENTER_X + ax * focalLength / 10;
                            int say = projectionCenterY - ay * focalLength / 10;
                            int scx = CENTER_X + xc * focalLength / zc;
                            int scy = projectionCenterY - yc * focalLength / zc;
                            drawTriangle(sax, say,
                                    CENTER_X + xb * focalLength / zb, projectionCenterY - yb * focalLength / zb,
                                    scx, scy);
                            int bx = xa + (((xc - xa) << 12) / (zc - za) * (10 - za) >> 12);
                            int by = ya + (((yc - ya) << 12) / (zc - za) * (10 - za) >> 12);
                            drawTriangle(sax, say,
                                    scx, scy,
                                    CENTER_X + bx * focalLength / 10, projectionCenterY - by * focalLength / 10);
                            continue;
                        } else if (zb < 10) {
                            int bx = xb + (((xc - xb) << 12) / (zc - zb) * (10 - zb) >> 12);
                            int by = yb + (((yc - yb) << 12) / (zc - zb) * (10 - zb) >> 12);
                            int sax = CENTER_X + xa * focalLength / za;
                            int say = projectionCenterY - ya * focalLength / za;
                            int sbx = CENTER_X + bx * focalLength / 10;
                            int sby = projectionCenterY - by * focalLength / 10;
                            drawTriangle(sax, say,
                                    sbx, sby,
                                    CENTER_X + xc * focalLength / zc, projectionCenterY - yc * focalLength / zc);
                            int ax = xb + (((xa - xb) << 12) / (za - zb) * (10 - zb) >> 12);
                            int ay = yb + (((ya - yb) << 12) / (za - zb) * (10 - zb) >> 12);
                            drawTriangle(sax, say,
                                    CENTER_X + ax * focalLength / 10, projectionCenterY - ay * focalLength / 10,
                                    sbx, sby);
                            continue;
                        } else if (zc < 10) {
                            int ax = xc + (((xa - xc) << 12) / (za - zc) * (10 - zc) >> 12);
                            int ay = yc + (((ya - yc) << 12) / (za - zc) * (10 - zc) >> 12);
                            int sbx = CENTER_X + xb * focalLength / zb;
                            int sby = projectionCenterY - yb * focalLength / zb;
                            int scx = CENTER_X + ax * focalLength / 10;
                            int scy = projectionCenterY - ay * focalLength / 10;
                            drawTriangle(CENTER_X + xa * focalLength / za, projectionCenterY - ya * focalLength / za,
                                    sbx, sby,
                                    scx, scy);
                            int bx = xc + (((xb - xc) << 12) / (zb - zc) * (10 - zc) >> 12);
                            int by = yc + (((yb - yc) << 12) / (zb - zc) * (10 - zc) >> 12);
                            drawTriangle(scx, scy,
                                    sbx, sby,
                                    CENTER_X + bx * focalLength / 10, projectionCenterY - by * focalLength / 10);
                            continue;
                        }
                        drawTriangle(CENTER_X + xa * focalLength / za, projectionCenterY - ya * focalLength / za,
                                CENTER_X + xb * focalLength / zb, projectionCenterY - yb * focalLength / zb,
                                CENTER_X + xc * focalLength / zc, projectionCenterY - yc * focalLength / zc);
                        continue;
                    }
                }
                continue;
            }
            // command 1: filled rectangle
            if (in[0] == 1) {
                if (in[8] == 2 && segmentRow >= 11)
                    continue;
                if (in[8] == 3 && segmentRow >= 7)
                    continue;
                if (in[8] == 4 && segmentRow < 11)
                    continue;
                int t0 = in[3];
                int t1 = in[6];
                int u0 = 1024 - t0;
                int u1 = 1024 - t1;
                int za = (z1 * t0 >> 10) + (z0 * u0 >> 10);
                if (za < 10)
                    continue;
                int zb = (z1 * t1 >> 10) + (z0 * u1 >> 10);
                int oa = originOverride != 0 ? focalLength + originOverride : (useLeft ? rowLeftEdge[segmentRow] : rowRightEdge[segmentRow]);
                int ob = oa;
                int xa = oa + ((useLeft ? -in[2] : in[2]) + ((nextRowPosX * t0 >> 10) + (rowPosX * u0 >> 10)));
                int xb = ob + ((useLeft ? -in[5] : in[5]) + ((nextRowPosX * t1 >> 10) + (rowPosX * u1 >> 10)));
                int ya = in[4] + ((nextRowPosY * t0 >> 10) + (rowPosY * u0 >> 10));
                int yb = in[7] + ((nextRowPosY * t1 >> 10) + (rowPosY * u1 >> 10));
                int sx0 = CENTER_X + xa * focalLength / za;
                int sx1 = CENTER_X + xb * focalLength / zb;
                int sy0 = projectionCenterY - ya * focalLength / za;
                int sy1 = projectionCenterY - yb * focalLength / zb;
                if (sx0 == sx1 && sy0 == sy1)
                    continue;
                if (sx0 > sx1) {
                    int t = sx0;
                    sx0 = sx1;
                    sx1 = t;
                }
                if (sy0 > sy1) {
                    int t = sy0;
                    sy0 = sy1;
                    sy1 = t;
                }
                int fogRatio = 0;
                if (za > fogStartDepth)
                    fogRatio = ((za - fogStartDepth) << 8) / (9216 - fogStartDepth);
                if (fogRatio != 0) {
                    int fc = fogAt(fogReferenceX, (sx0 + sx1) / 2);
                    rgb = blendColor(fc, rgb, fogRatio);
                }
                GameCanvas.graphics.setColor(rgb);
                fillClipped(sx0, sy0, sx1 - sx0, sy1 - sy0);
                continue;
            }
            // command 3: line
            if (in[0] == 3) {
                if (in[8] == 2 && segmentRow >= 11)
                    continue;
                if (in[8] == 3 && segmentRow >= 7)
                    continue;
                if (in[8] == 4 && segmentRow < 11)
                    continue;
                int t0 = in[3];
                int t1 = in[6];
                int u0 = 1024 - t0;
                int u1 = 1024 - t1;
                int za = (z1 * t0 >> 10) + (z0 * u0 >> 10);
                int zb = (z1 * t1 >> 10) + (z0 * u1 >> 10);
                if (za < 10 && zb < 10)
                    continue;
                int oa = originOverride != 0 ? focalLength + originOverride : (useLeft ? rowLeftEdge[segmentRow] : rowRightEdge[segmentRow]);
                int ob = oa;
                int ya = in[4] + ((nextRowPosY * t0 >> 10) + (rowPosY * u0 >> 10));
                int yb = in[7] + ((nextRowPosY * t1 >> 10) + (rowPosY * u1 >> 10));
                int xa = oa + ((useLeft ? -in[2] : in[2]) + ((nextRowPosX * t0 >> 10) + (rowPosX * u0 >> 10)));
                int xb = ob + ((useLeft ? -in[5] : in[5]) + ((nextRowPosX * t1 >> 10) + (rowPosX * u1 >> 10)));
                if (za < 10) {
                    xa = xb - (xb - xa) * (zb - 10) / (zb - za);
                    ya = yb - (yb - ya) * (zb - 10) / (zb - za);
                    za = 10;
                } else if (zb < 10) {
                    xb = xa - (xa - xb) * (za - 10) / (za - zb);
                    yb = ya - (ya - yb) * (za - 10) / (za - zb);
                    zb = 10;
                }
                int sx0 = CENTER_X + xa * focalLength / za;
                int sx1 = CENTER_X + xb * focalLength / zb;
                int sy0 = projectionCenterY - ya * focalLength / za;
                int sy1 = projectionCenterY - yb * focalLength / zb;
                if (sx0 == sx1 && sy0 == sy1)
                    continue;
                int fogRatio = 0;
                if (za > fogStartDepth)
                    fogRatio = ((za - fogStartDepth) << 8) / (9216 - fogStartDepth);
                if (fogRatio != 0) {
                    int fc = fogAt(fogReferenceX, (sx0 + sx1) / 2);
                    rgb = blendColor(fc, rgb, fogRatio);
                }
                GameCanvas.graphics.setColor(rgb);
                // clip the line horizontally against the clip rectangle before drawing it
                int clipX = GameCanvas.graphics.getClipX();
                int clipRight = clipX + GameCanvas.graphics.getClipWidth();
                int clipY = GameCanvas.graphics.getClipY();
                int clipBottom = clipY + GameCanvas.graphics.getClipHeight();
                int minX;
                int maxX;
                if (sx0 < sx1) {
                    if (sx0 >= clipRight || sx1 < clipX)
                        continue;
                    minX = sx0;
                    maxX = sx1;
                    if (sx0 < clipX) {
                        sy0 += (sy1 - sy0) * (clipX - sx0) / (sx1 - sx0);
                        sx0 = clipX;
                        minX = clipX;
                    }
                    if (sx1 >= clipRight) {
                        sy1 -= (sy1 - sy0) * (sx1 - clipRight + 1) / (sx1 - sx0);
                        maxX = sx1 = clipRight - 1;
                    }
                } else if (sx0 == sx1) {
                    if (sy0 == sy1 || sx0 >= clipRight || sx0 < clipX
                            || Math.max(sy0, sy1) < clipY || Math.min(sy0, sy1) >= clipBottom)
                        continue;
                    maxX = sx0;
                    minX = sx0;
                } else {
                    if (sx1 >= clipRight || sx0 < clipX)
                        continue;
                    minX = sx1;
                    maxX = sx0;
                    if (sx1 < clipX) {
                        sy1 += (sy0 - sy1) * (clipX - sx1) / (sx0 - sx1);
                        sx1 = clipX;
                        minX = clipX;
                    }
                    if (sx0 >= clipRight) {
                        sy0 -= (sy0 - sy1) * (sx0 - clipRight + 1) / (sx0 - sx1);
                        maxX = sx0 = clipRight - 1;
                    }
                }
                if (sy0 < sy1 ? sy0 < clipBottom && sy1 >= clipY
                        : sy0 == sy1
                        ? sx0 != sx1 && sy0 < clipBottom && sy0 >= clipY && minX < clipRight && maxX >= clipX
                        : sy1 < clipBottom && sy0 >= clipY)
                    GameCanvas.drawLine(sx0, sy0, sx1, sy1);
                continue;
            }
            // command 6: sprite, animated or showing a digit of a time
            if (in[0] != 6)
                continue;
            if (in[9] == 2 && segmentRow >= 11)
                continue;
            if (in[9] == 3 && segmentRow >= 7)
                continue;
            if (in[9] == 4 && segmentRow < 11)
                continue;
            int t0 = in[3];
            int t1 = in[6];
            int depth = rowWorldZ[segmentRow] + t0;
            if (depth < 10)
                continue;
            int sub = in[8] & 0xFF;
            int ox0 = useLeft
                    ? ((originOverride != 0 ? focalLength + originOverride : rowLeftEdge[segmentRow]) - in[2] + (nextRowPosX * t0 / 1024 + rowPosX * (1024 - t0) / 1024))
                    : ((originOverride != 0 ? focalLength + originOverride : rowRightEdge[segmentRow]) + in[2] + (nextRowPosX * t0 / 1024 + rowPosX * (1024 - t0) / 1024));
            int ox1 = useLeft
                    ? ((originOverride != 0 ? focalLength + originOverride : rowLeftEdge[segmentRow]) - in[5] + (nextRowPosX * t1 / 1024 + rowPosX * (1024 - t1) / 1024))
                    : ((originOverride != 0 ? focalLength + originOverride : rowRightEdge[segmentRow]) + in[5] + (nextRowPosX * t1 / 1024 + rowPosX * (1024 - t1) / 1024));
            int oaz = nextRowPosY * t0 / 1024 + rowPosY * (1024 - t0) / 1024;
            int kz = (focalLength << 12) / depth;
            int maxW = Math.abs(ox1 - ox0) * kz;
            int sa = CENTER_X + (ox0 * kz >> 12);
            int sb = CENTER_X + (ox1 * kz >> 12);
            int sz = projectionCenterY - GameCanvas.fixedToInt(oaz * kz);
            if (in[10] != 0) {
                int idx = in[11] & 0xF;
                int period = in[10];
                int t = clockMs % period;
                if (idx == 1 && currentState == 46 && countdownStep < 3) {
                    t = 0;
                } else if (idx == 1 && currentState != 46) {
                    t = period - 1;
                } else if (idx == 1) {
                    period = 4000;
                    t = 4000 - (countdownLaterStepsTime + countdownStepTimeLeft);
                    period++;
                }
                int imgW = maxW / Effects.frameSize(sub, 0, 0, GameCanvas.fixedOne, true);
                int sy = sz - (in[4] * kz >> 12);
                int xEnd = useLeft ? (flip ? Math.max(sa, sb) : Math.min(sa, sb)) : Math.min(sa, sb);
                Effects.drawAnimated(sub, 0, imgW, xEnd, sy, flip ? 1 : 0, t, period, true);
            } else {
                int partFrame = 0;
                if ((in[11] & 0xF) == 2) {
                    // digit of a stored time: minutes, seconds and thousandths
                    int q = in[11] >> 4;
                    int storedTime = raceTimes[(q - 1) / 7];
                    int part = (q - 1) % 7 + 1;
                    int ms = (Math.abs(storedTime) & GameCanvas.fixedOne - 1) * 999 / GameCanvas.fixedOne;
                    int totalSec = Math.abs(storedTime) >> 12;
                    int mnInt = totalSec / 60;
                    int secInt = totalSec % 60;
                    switch (part) {
                        case 1 -> partFrame = mnInt / 10;
                        case 2 -> partFrame = mnInt % 10;
                        case 3 -> partFrame = secInt / 10;
                        case 4 -> partFrame = secInt % 10;
                        case 5 -> partFrame = ms / 100;
                        case 6 -> partFrame = ms % 100 / 10;
                        case 7 -> partFrame = ms % 10;
                    }
                    partFrame++;
                }
                int imgW = maxW / Effects.frameSize(sub, partFrame, 0, GameCanvas.fixedOne, true);
                int sy = sz - (in[4] * kz >> 12);
                int xEnd = useLeft ? (flip ? Math.max(sa, sb) : Math.min(sa, sb)) : Math.min(sa, sb);
                Effects.drawFrame(sub, partFrame, imgW, xEnd, sy, flip ? 1 : 0, true);
            }
        }
    }


  // Fills a triangle: fully on-screen triangles go through fillTriangle,
  // all others are drawn as horizontal scanlines clipped to the screen.
  private static void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
    {
        if(Math.min(y1, Math.min(y2, y3)) > 320)
            return;
        if(Math.max(y1, Math.max(y2, y3)) < 0)
            return;
        if(Math.min(x1, Math.min(x2, x3)) > 240)
            return;
        if(Math.max(x1, Math.max(x2, x3)) < 0)
            return;

    if( (x2-x1)*(y3-y1)==(y2-y1)*(x3-x1) )
      return;
    
    if( y1>=0&&y2>=0&&y3>=0&&y1<=320&&y2<=320&&y3<=320&&x1>=0&&x2>=0&&x3>=0&&x1<=240&&x2<=240&&x3<=240 ) { 
      int below=0; int above=0;
      if(x1<0) below=1; else if(x1>=240) above=1;
      if(x2<0) below|=2; else if(x2>=240) above|=2;
      if(x3<0) below|=4; else if(x3>=240) above|=4;
      switch(below) {
        case 3: y1+=(y3-y1)*(0-x1)/(x3-x1); y2+=(y3-y2)*(0-x2)/(x3-x2); x1=x2=0; break;
        case 5: y1+=(y2-y1)*(0-x1)/(x2-x1); y3+=(y2-y3)*(0-x3)/(x2-x3); x1=x3=0; break;
        case 6: y2+=(y1-y2)*(0-x2)/(x1-x2); y3+=(y1-y3)*(0-x3)/(x1-x3); x2=x3=0; break;
        case 7: return;
      }
      switch(above) {
        case 3: y1+=(y3-y1)*(240-x1-1)/(x3-x1); y2+=(y3-y2)*(240-x2-1)/(x3-x2); x1=x2=240-1; break;
        case 5: y1+=(y2-y1)*(240-x1-1)/(x2-x1); y3+=(y2-y3)*(240-x3-1)/(x2-x3); x1=x3=240-1; break;
        case 6: y2+=(y1-y2)*(240-x2-1)/(x1-x2); y3+=(y1-y3)*(240-x3-1)/(x1-x3); x2=x3=240-1; break;
        case 7: return;
      }     
      below=0; above=0;
      if(y1<0) below=1; else if(y1>=320) above=1;
      if(y2<0) below|=2; else if(y2>=320) above|=2;
      if(y3<0) below|=4; else if(y3>=320) above|=4;
      switch(below) {
        case 3: x1+=(x3-x1)*(0-y1)/(y3-y1); x2+=(x3-x2)*(0-y2)/(y3-y2); y1=y2=0; break;
        case 5: x1+=(x2-x1)*(0-y1)/(y2-y1); x3+=(x2-x3)*(0-y3)/(y2-y3); y1=y3=0; break;
        case 6: x2+=(x1-x2)*(0-y2)/(y1-y2); x3+=(x1-x3)*(0-y3)/(y1-y3); y2=y3=0; break;
        case 7: return;
      }
      switch(above) {
        case 3: x1+=(x3-x1)*(320-y1-1)/(y3-y1); x2+=(x3-x2)*(320-y2-1)/(y3-y2); y1=y2=320-1; break;
        case 5: x1+=(x2-x1)*(320-y1-1)/(y2-y1); x3+=(x2-x3)*(320-y3-1)/(y2-y3); y1=y3=320-1; break;
        case 6: x2+=(x1-x2)*(320-y2-1)/(y1-y2); x3+=(x1-x3)*(320-y3-1)/(y1-y3); y2=y3=320-1; break;
        case 7: return;
      }     
      GameCanvas.graphics.fillTriangle(x1,y1,x2,y2,x3,y3); return;
    }

    int top=0, mid=1, bottom=2, swapped=0, maxY=GameCanvas.screenHeight, maxX=GameCanvas.screenWidth;

         triangleCorners[0][0] = x1;
         triangleCorners[0][1] = y1;
         triangleCorners[1][0] = x2;
         triangleCorners[1][1] = y2;
         triangleCorners[2][0] = x3;
         triangleCorners[2][1] = y3;

    // sort the vertices by y: top, mid, bottom
    if(triangleCorners[1][1]<triangleCorners[0][1]) {
      mid=0; top=1;
    }
    if(triangleCorners[2][1]<triangleCorners[top][1]) {
      bottom=2^(top^2); top=2;
    }
    if(triangleCorners[bottom][1]<triangleCorners[mid][1]) {
      int t=mid^bottom; bottom^=t; mid=t^bottom;
    }
    // 1 = flat top, 2 = flat bottom, 4 = general
    int shape;
    if(triangleCorners[top][1]==triangleCorners[mid][1]) {
      shape=1;
      if(triangleCorners[mid][0]<triangleCorners[top][0]) {
        int t=top^mid; mid^=t; top=t^mid;
      }
    } else if(triangleCorners[mid][1]==triangleCorners[bottom][1]) {
      shape=2;
      if(triangleCorners[bottom][0]<triangleCorners[mid][0]) {
        int t=mid^bottom; bottom^=t; mid=t^bottom;
      }
    } else
      shape=4;
    // x coordinates in 20.12 fixed point
    int topX=triangleCorners[top][0]<<12, topY=triangleCorners[top][1];
    int midX=triangleCorners[mid][0]<<12, midY=triangleCorners[mid][1];
    int botX=triangleCorners[bottom][0]<<12, botY=triangleCorners[bottom][1];
    int turnY=midY;

    if((shape&3)!=0) {
      int dLeft, dRight, left, right, startY;
      if(shape==1) {
        int dy=botY-topY;
        dLeft=(botX-topX)/dy; dRight=(botX-midX)/dy;
        if(topY<0) { int skip=0-topY; left=dLeft*skip+topX; right=dRight*skip+midX; startY=0; }
        else { left=topX; right=midX; startY=topY; }
      } else {
        int dy=botY-topY;
        dLeft=(midX-topX)/dy; dRight=(botX-topX)/dy;
        if(topY<0) { int skip=0-topY; left=dLeft*skip+topX; right=dRight*skip+topX; startY=0; }
        else { left=topX; right=topX; startY=topY; }
      }
      int endY=botY; if(botY>maxY) endY=maxY;
      for(int y=startY; y<=endY; y++) {
        int from=GameCanvas.fixedToInt(Math.min(left, right));
        int to=GameCanvas.fixedToInt(Math.max(left, right));
        if(from<0) from=0; if(to>maxX) to=maxX;
        if( (from<=to||to<maxX) && (to>=from||to>0) ) GameCanvas.graphics.drawLine(from,y,to,y);
        left+=dLeft; right+=dRight;
      }      
    } else if(shape==4) {
      int endY=botY; if(botY>maxY) endY=maxY;
      int dShort, dLong, shortX, longX, startY;
      if(midY<0) {
        dShort=(botX-midX)/(botY-midY); dLong=(botX-topX)/(botY-topY);
        int skip=0-topY;
        shortX=dShort*(0-midY)+midX; longX=dLong*skip+topX; startY=0;
      } else if(topY<0) {        
        dShort=(midX-topX)/(midY-topY); dLong=(botX-topX)/(botY-topY);
        int skip=0-topY;
        shortX=dShort*skip+topX; longX=dLong*skip+topX; startY=0;
      } else {
        dShort=(midX-topX)/(midY-topY); dLong=(botX-topX)/(botY-topY);
        shortX=topX; longX=topX; startY=topY;
      } 
      if(dLong<dShort) {
        int t=dShort^dLong; dLong^=t; dShort=t^dLong;
        t=shortX^longX; longX^=t; shortX=t^longX;
        t=midX^botX; botX^=t; midX=t^botX;
        t=midY^botY; botY^=t; midY=t^botY;
        swapped=1;
      }

      for(int y=startY; y<=endY; y++) {
        int from=GameCanvas.fixedToInt(Math.min(shortX, longX));
        int to=GameCanvas.fixedToInt(Math.max(shortX, longX));
        if(from<0) from=0; if(to>maxX) to=maxX;
        if( (from<=to||to<maxX) && (to>=from||to>0) ) GameCanvas.graphics.drawLine(from,y,to,y);
        shortX+=dShort; longX+=dLong;
        // past the middle vertex the short edge continues towards the bottom vertex
        if(y==turnY) {
          if(swapped==0) { 
            dShort=(botX-midX)/(botY-midY); shortX=midX+dShort; 
          } else { 
            dLong=(midX-botX)/(midY-botY); longX=botX+dLong; 
          }
        }
      }      
    }
  }

  private static int fogAt(int referenceX, int sampleX) {
    return blendFog(referenceX, sampleX, wallFogColor);
  }

  private static int blendFog(int referenceX, int sampleX, int color) {
    int fade = referenceX - sampleX;
    if (fade <= 10) return -1;
    if (fade >= 10) return color;
    int inv = 255, r = color >>> 8 & inv,
        rDiff = inv - r, g = color >>> 4 & inv,
        gDiff = inv - g, b = color & inv,
        bDiff = inv - b, spread = 190;
    r = r + (fade - 10) * rDiff / spread;
    g = g + (fade - 10) * gDiff / spread;
    b = b + (fade - 10) * bDiff / spread;
    if (r > inv) r = inv;
    if (g > inv) g = inv;
    if (b > inv) b = inv;

    return color & 0xFF000000 | r << 8 | g << 4 | b;
  }

  GameScreen(Object canvas, Object splash) { 
    super(canvas, splash);
    currentState = 1;
    previousState = -1;
    nextState = -1;
    stateChangePending = false;
    sceneChanged = true;
    stateFrames = 0;
    elapsedMs = 0;
    stateStack = new int[32];
    counter = 0;
    push(1);
  } 

  final void renderFrame() {
    try {
      if (getWidth() > getHeight()) {
          landscapeMode = true;

          SoundPlayer.stop();

          Graphics g = GameCanvas.graphics;
          try {

            g.setColor(0);
            int w = getWidth(), h = getHeight();
            g.setClip(0, 0, w, h);
            g.fillRect(0, 0, w, h);
            g.setColor(16777215);
            w >>= 1;
            h >>= 1;                     
            g.drawString("The game is supported", w, h -
              30, 17);
            g.drawString("in portrait mode.", w, h - 10, 17);
            g.drawString("Please switch your phone", w, h + 10, 17);
            g.drawString("to portrait mode.", w, h + 30, 17);
            return;

          } catch (Exception ne) {
                    }
          return;
      }
      if (landscapeMode) {
        landscapeMode = false;
        hideNotify();

        showNotify();
      }
    } catch (Exception t) {}

        if (sceneChanged) {    
            if (currentState != 47) {
                GameCanvas.clearKeys();
            }
            sceneChanged = false;
            stateFrames = 0;
            elapsedMs = 0;
            onStateEvent(0);
        }

        onStateEvent(1);
     
    GameCanvas.setClipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

    onStateEvent(2);

        if (stateChangePending) {
            onStateEvent(3);
            stateChangePending = false;
            sceneChanged = true;
            previousState = currentState;
            currentState = nextState;
            nextState = -1;
        }

        Graphics g = GameCanvas.graphics;

  if (leftSoftKeyLabel >= 0) {
      String msg = getLabel(leftSoftKeyLabel);
                  
            if (msg != null) {
                fontSprites[1].setPalette(0);
                fontSprites[1].drawText(g, msg, 2, GameCanvas.screenHeight - 1, 36, true);
            }
            if (leftSoftKeyLabel == 6) {
                sprites[9].drawFrame(g, 0, 2, GameCanvas.screenHeight - 1, 0, 0, 0);
            }
        }         

        String msg;
        if (rightSoftKeyLabel >= 0 && (msg = getLabel(rightSoftKeyLabel)) != null) {
                fontSprites[1].setPalette(0);
                fontSprites[1].drawText(g, msg, GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 1, 40, true);
        }

        stateFrames++;
        elapsedMs += GameCanvas.frameTime;
    }

    private static void initLevel() {
        lapCount = trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][5];
        raceTimes = new int[cars.length];
        lapTimes = new int[cars.length * lapCount];
        lapBlinkTimer = 0;
        blinkToggleTimer = 0;
        blinkVisible = true;
        bestLapRecord = getBestTime(raceRecords[currentRace], 0);
        flagS = true;
        isClosing = false;
        raceOver = false;
        raceWon = false;
        switch (raceKinds[currentRace]) {
        case 1:
            duelPlayerTime = ((duelTimeLeft = (1000 * trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][1] << 12) / 1000) >> 1);
            duelRivalTime = duelTimeLeft >> 1;
            duelTotalTime = duelTimeLeft;
            break;
        case 2:
            stopTime = 0;
            stopStartTile = trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][6];
            stopTarget = stopStartTile + trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][7];
            stopTimeLimits = new int[3];
            for (int k = 0; k < stopTimeLimits.length; ++k)
                stopTimeLimits[k] = (trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][k + 1] << 12) / 1000;
            break;
        case 3:
            sprintTime = 0;
            sprintStartTile = trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][6];
            sprintTarget = sprintStartTile + trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][7];
            sprintTimeLimits = new int[3];
            for (int k = 0; k < sprintTimeLimits.length; ++k)
                sprintTimeLimits[k] = (trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][k + 1] << 12) / 1000;
            break;
        case 4:
            timeTrialTime = 0;
            timeTrialStartTile = trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][6];
            timeTrialTarget = trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][7];
            if (timeTrialStartTile == -1)
                timeTrialStartTile = trackLength - 1;
            if (timeTrialTarget == -1)
                timeTrialTarget = trackLength;
            timeTrialTarget += timeTrialStartTile + 1;
            timeTrialLimits = new int[3];
            for (int k = 0; k < timeTrialLimits.length; ++k)
                timeTrialLimits[k] = (trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][k + 1] << 12) / 1000;
            break;
        case 5:
            driftScore = 0;
            driftStartTile = trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][6];
            driftTarget = driftStartTile + trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][7];
            driftScoreLimits = new int[3];
            for (int k = 0; k < driftScoreLimits.length; ++k)
                driftScoreLimits[k] = trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][k + 1];
            break;
        case 6:
            cleanRunTime = 0;
            cleanRunStartTile = trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][6];
            cleanRunTarget = cleanRunStartTile + trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][7];
            cleanRunLimits = new int[3];
            for (int k = 0; k < cleanRunLimits.length; ++k)
                cleanRunLimits[k] = (trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][k + 1] << 12) / 1000;
            break;
        case 7:
            pursuitTime = 0;
            accumulator = 0;
            accumulatorMax = 0;
            penaltyCount = 0;
            pursuitLimits = new int[3];
            for (int k = 0; k < pursuitLimits.length; ++k)
                pursuitLimits[k] = (trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][k + 1] << 12) / 1000;
            pursuitState = 0;
            break;
        case 8:
            pointToPointStartTile = trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][6];
            goalPosition = pointToPointStartTile + trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][7];
            break;
        case 9:
            zoneStart = trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][6];
            zoneEnd = trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][7];
            if (zoneEnd == -1) {
                zoneStart = 0;
                zoneEnd = trackLength;
            } else if (zoneStart == -1)
                zoneStart = 0;
            topSpeed = 0;
            innerZoneTime = 0;
            outerZoneTime = 0;
            break;
        default:
            break;
        }
        // Remember the starting slot order, or restore it on later runs
        if (startingSlots == null) {
            startingSlots = new int[cars.length];
            for (int k = 0; k < cars.length; ++k)
                startingSlots[k] = cars[k].slot;
        } else
            for (int k = 0; k < cars.length; ++k)
                if (cars[k].slot != startingSlots[k])
                    for (int other = k + 1; other < cars.length; ++other)
                        if (cars[other].slot == startingSlots[k]) {
                            Kart swap = cars[k];
                            cars[k] = cars[other];
                            cars[other] = swap;
                            break;
                        }
        Kart.placeAll();
        player.active = true;
        player.gear = 1;
        revNeedleAngle = ScaleConstants.needleStartAngle;
        shiftArcStart = 0;
        shiftArcEnd = 0;
        Kart.spinTimer = 0;
        Kart.deepSlideTime = 0;
        nextTurn = 0;
        eventTimer = 0;
        pendingEvents = 0;
        canContinue = false;
        countdownStep = 0;
        cameraHeading = 0x0;
        cameraHeadingOffset = 0;
        cameraXPos = player.xPos;
        cameraTileOffset = 0;
        cameraTile = 0;
        prevCameraTile = 0;
        sectorStartY = 0;
        hudSlideOffset = 0;
        sectorEndY = 0;
        backdropTurn = 0;
        Kart.clearEffect();
        Kart.resetEffects();
        frameCount = 0;
        Kart.flashTimer = 0;
        if (eventEdges[raceTracks[currentRace]][raceEvents[currentRace]] != null)
            for (int k = 0; k < edgeCounts[raceTracks[currentRace]][raceEvents[currentRace]]; ++k)
                eventEdges[raceTracks[currentRace]][raceEvents[currentRace]][k * 6 + 5] = 0;
        levelInitialized = true;
        if (roadMarks == null)
            roadMarks = new short[12][5];
        int wantedMarkOffset = roadHalfWidth >> 2;
        int markOffset = wantedMarkOffset;
        if (wantedMarkOffset > 250)
            markOffset = 250;
        int markRow = trackLength - 1;
        for (int k = 0; k < 12; ++k) {
            roadMarks[k][0] = (short) markRow;
            roadMarks[k][3] = 250;
            roadMarks[k][4] = 100;
            roadMarks[k][4] = 15;
            if ((k & 0x1) == 0) {
                roadMarks[k][1] = (short) (-markOffset - (roadMarks[k][3] >> 1));
                roadMarks[k][2] = 0;
            } else {
                roadMarks[k][1] = (short) (markOffset - (roadMarks[k][3] >> 1));
                roadMarks[k][2] = (short) (1024 - roadMarks[k][4] >> 1);
            }
            if ((k & 0x1) == 1)
                markRow--;
        }
        if (hasRacingLine) {
            racingLinePoint = 0;
            racingLineSlope = computeSlope
                    (racingLinePoint, (racingLinePoint + 1) % trackLength);
            racingLineShift = 0;
            racingLineBlendStep = computeRatio
                    (racingLinePoint, (racingLinePoint + 1) % trackLength);
            racingLineBlend = 0;
            int racingLine = trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][15];
            int lineEntry = 0;
            int lineEntryCount = (racingLines[racingLine].length / 3);
            int lateralUnit = (roadHalfWidth << 1) / 256;
            int row = 0;
            rowOffsets = new int[trackLength * 3];
            // Fill each row's lane offset from the path table, interpolating between lane changes
            while (lineEntry < lineEntryCount) {
                int entryOffset = -roadHalfWidth + (lateralUnit >> 1) + lateralUnit * racingLines[racingLine][lineEntry * 3 + 1];
                int nextLineEntry = lineEntry + 1;
                for (; nextLineEntry < lineEntryCount && racingLines[racingLine][lineEntry * 3 + 1] == racingLines[racingLine][nextLineEntry * 3 + 1]; lineEntry = nextLineEntry++) {
                    for (; row <= racingLines[racingLine][nextLineEntry * 3]; row++) {
                        rowOffsets[row * 3] = entryOffset;
                        rowOffsets[row * 3 + 1] = 0x7fffffff;
                        rowOffsets[row * 3 + 2] = 0x7fffffff;
                    }
                }
                if (nextLineEntry < lineEntryCount) {
                    int offsetStep = GameCanvas.fixedToInt(((-roadHalfWidth + (lateralUnit >> 1) + lateralUnit * racingLines[racingLine][nextLineEntry * 3 + 1] - entryOffset) << 12)
                            / (racingLines[racingLine][nextLineEntry * 3] - racingLines[racingLine][lineEntry * 3]));
                    int rowLineOffset = entryOffset + offsetStep;
                    while (row <= racingLines[racingLine][nextLineEntry * 3]) {
                        rowOffsets[row * 3] = rowLineOffset;
                        rowOffsets[row * 3 + 1] = 0x7fffffff;
                        rowOffsets[row * 3 + 2] = 0x7fffffff;
                        row++;
                        rowLineOffset += offsetStep;
                    }
                    lineEntry = nextLineEntry;
                    continue;
                }
                int wrapStep;
                int wrapOffset;
                if (racingLines[racingLine][lineEntry * 3 + 1] != racingLines[racingLine][1]) {
                    wrapStep = GameCanvas.fixedToInt(((-roadHalfWidth + (lateralUnit >> 1) + lateralUnit * racingLines[racingLine][1] - entryOffset) << 12)
                            / (racingLines[racingLine][0] - racingLines[racingLine][lineEntry * 3]));
                    wrapOffset = entryOffset + wrapStep;
                } else {
                    wrapOffset = entryOffset;
                    wrapStep = 0;
                }
                while (row < trackLength) {
                    rowOffsets[row * 3] = wrapOffset;
                    rowOffsets[row * 3 + 1] = 0x7fffffff;
                    rowOffsets[row * 3 + 2] = 0x7fffffff;
                    row++;
                    wrapOffset += wrapStep;
                }
                lineEntry = nextLineEntry;
            }
            // Copy each angled segment's values onto its rows and the rows leading into it
            for (int k = 0; k < trackLength; k++) {
                if (angleTable[k] != 0) {
                    int segment = findCurveWarningAt(k);
                    int advisedSpeed = (curveWarnings[segment * 6 + 3] << 12) * 10 / 36;
                    int limitSpeed = (curveWarnings[segment * 6 + 4] << 12) * 10 / 36;
                    int back = curveWarningLead(segment);
                    while (back > 0) {
                        int index = (k - back--);
                        if (index < 0)
                            index += trackLength;
                        rowOffsets[index * 3 + 1] = advisedSpeed;
                        rowOffsets[index * 3 + 2] = limitSpeed;
                    }
                    do {
                        if (angleTable[k] == 0)
                            break;
                        rowOffsets[k * 3 + 1] = advisedSpeed;
                        rowOffsets[k * 3 + 2] = limitSpeed;
                        k++;
                    } while (k < trackLength);
                }
            }
            smoothedColor = guideColors[0];
        }
        resultBoxKind = 0;
        resultValue = -1;
        int eventMode = 0;
        int hudPanels = 0;
        switch (raceKinds[currentRace]) {
            case 0:
                eventMode = 0;
                hudPanels = 65599;
                break;
            case 1:
                eventMode = 1;
                hudPanels = 66111;
                break;
            case 2:
                eventMode = 2;
                hudPanels = 65886;
                break;
            case 3:
                eventMode = 3;
                hudPanels = 66654;
                break;
            case 4:
                eventMode = 4;
                hudPanels = 67710;
                break;
            case 5:
                eventMode = 5;
                hudPanels = 69790;
                break;
            case 6:
                eventMode = 6;
                hudPanels = 73822;
                break;
            case 7:
                eventMode = 7;
                hudPanels = 16448;
                break;
            case 8:
                eventMode = 8;
                hudPanels = 98335;
                break;
            case 9:
                eventMode = 9;
                hudPanels = 65598;
                break;
            default:
                break;
        }
        modeId = eventMode;
        hudPanelMask = hudPanels;
        setHudState(0);
        switch (modeId) {
            case 0:
            case 1:
            case 4:
            case 9:
                createShiftLightAnimator();
                requestRefresh(0, true);
                curveWarningIndex = 0;
                curveWarningLap = 1;
                curveWarningActive = false;
                curveSignAnimator = new Animator();
                playCurveSign(currentCurveSign(), 1);
                break;
            case 2:
            case 3:
            case 5:
            case 6:
            case 8:
                createShiftLightAnimator();
                requestRefresh(0, true);
                break;
            default:
                break;
        }
        isTransition = false;
        speedStepTime = 0;
        upshiftTime = 0;
        lastSpeedStep = 0x1;
        if (splitPoints != null && splitPoints[raceTracks[currentRace]][raceEvents[currentRace]] != null && splitPoints[raceTracks[currentRace]][raceEvents[currentRace]].length > 0) {
            if (splitTimes == null || splitTimes.length != (3 * splitPoints[raceTracks[currentRace]][raceEvents[currentRace]].length)) {
                splitTimes = null;
                splitTimes = new int[3 * splitPoints[raceTracks[currentRace]][raceEvents[currentRace]].length];
            }
            for (int k = 0; k < splitTimes.length; ++k)
                splitTimes[k] = 0;
        }
        shownSplitIndex = -1;
        rivalSplitTime = -1;
        previousLapSplitIndex = -1;
        splitShowFrames = 0;
        gapShowFrames = 0;
    }

    private static void resetBlinkTimer() {
        timerRemaining = timerBase << 1;
        timerRepeats = true;
        timerPeriod = timerBase;
    }

    private static boolean isBlinkOn() {
        if (timerRepeats ^ true)
            return (timerRemaining > 0) ? ((timerRemaining / timerPeriod % 2 == 0) ? true : false) : false;
        return (timerRemaining > timerPeriod) ? true : false;
    }

    private static boolean advanceBlinkTimer(int delta) {
        if ((timerRemaining -= delta) < 0)
            if (timerRepeats ^ true) {
                timerRemaining = 0;
                return true;
            } else
                timerRemaining += (timerPeriod << 1);
        return false;
    }

    private static void setTitleText(int titleTextId) {
        titleText = GameCanvas.getString(titleTextId);
        fontSprites[0].measureText(titleText, null);
    }

    private static void drawTitleBar() {
        fontSprites[0].setPalette(1);
        sprites[5].drawFrame(GameCanvas.graphics, 1, 0, 0, 0, 0, 0);
        fontSprites[0].drawText(GameCanvas.graphics, titleText, 320 / 64, 10, 0, true);
    }

    private static void drawBackdrop() {
        sprites[5].drawFrame(GameCanvas.graphics, 0, 0, 0, 0, 0, 0);
    }

    private static void drawPlainBottomBar(int barFrame) {
        drawBottomBar(barFrame,false);
    }

    private static void drawBottomBar(int barFrame, boolean withMoneyAndCar) {
        if(sprites[5]!=null)
            sprites[5].drawFrame(GameCanvas.graphics, barFrame, 0, 0, 0, 0, 0);
        if (withMoneyAndCar) {
            formatNumber(careerMoney);
            sprites[2].drawFrame(GameCanvas.graphics, 75, 180, 288, 0, 0, 0);
            fontSprites[2].setPalette(0);
            fontSprites[2].drawText(GameCanvas.graphics, textBuffer.toString(), 196, 288, 0x14, true);
            fontSprites[2].drawText(GameCanvas.graphics, GameCanvas.getString(getCarNameId(activeCar)), 15, 288, 0x14, true);
        }
    }

    private static void drawSelectionPanel(boolean showArrows) {
      Sprite sprite = sprites[2];
      boolean wrapText = false;
      sprite.drawFrame(GameCanvas.graphics, 53 + shownCar, 10, 35, 0, 0, 0);
      String optionName = GameCanvas.getString(getCarNameId(shownCar));
      fontSprites[2].measureText(optionName, null);
      int width = Sprite.lastTextWidth;
      int height = sprites[2].getFrameHeight(51);
      if(width > 150) {
        wrapText = true;
        width = 110;
        height <<= 1;
      }
      width += 5;
      GameCanvas.graphics.setColor(0x58626c);
      int x = GameCanvas.screenWidth - width;
      GameCanvas.graphics.fillRect(x, 35, width, height);
      sprites[2].drawFrame(GameCanvas.graphics, 51, x, 35, 0, 0, 0);
      if(wrapText) {
        sprites[2].setPalette(51);
        sprites[2].drawFrame(GameCanvas.graphics, 52, x, 35 + (height >> 1), 0, 0, 0);
      }
      fontSprites[2].setPalette(0);
      if(wrapText) {
        short[] lines = fontSprites[2].wrapText(optionName, 110);
        fontSprites[2].drawWrapped(GameCanvas.graphics, optionName, lines, GameCanvas.screenWidth - 5, 39, 0, -1, 24, -1);
      } else {
        fontSprites[2].drawText(GameCanvas.graphics, optionName, x, 39, 20, true);
      }
      if(carSlideTimer == 0) {
        Effects.setChosenPalette(shownPaint);
        Effects.drawInChosenPalette(getCarSpriteSlot(shownCar), 32, GameCanvas.fixedOne, 140, 130, 0);
      } else {
        // slide the previous model out while the new one slides in
        int slideL = carSlideDirection * GameCanvas.screenWidth * (300 - carSlideTimer) / 300;
        int slideR = carSlideDirection * GameCanvas.screenWidth * carSlideTimer / 300;
        Effects.setChosenPalette(previousPaint);
        Effects.drawInChosenPalette(getCarSpriteSlot(previousCar), 32, GameCanvas.fixedOne, 140 - slideL, 130, 0);
        Effects.setChosenPalette(shownPaint);
        Effects.drawInChosenPalette(getCarSpriteSlot(shownCar), 32, GameCanvas.fixedOne, slideR + 140, 130, 0);
      }
      if(showArrows) {
        int frameCnt = sprites[11].getFrameCount(1);
        int arrowFrame = GameCanvas.frameTick / 2 % frameCnt;
        sprites[11].drawAnimFrame(GameCanvas.graphics, 1, arrowFrame, 215, 110, 0, 0, 0);
        sprites[11].drawAnimFrame(GameCanvas.graphics, 0, arrowFrame, 25, 110, 0, 0, 0);
      }
    }

    // statePhase: 0 sets the screen up, 3 leaves it, 1 handles input, 2 draws it
    private static void updateCareerHubScreen(int statePhase) {
        if (statePhase == 0) {
            resetList(6);
            if (firstEntry) setListCursor(1);
            else setListCursor(0);

            setTitleText(338);
            setSoftKeys(1, 2);
            needsRedraw = true;
            GameCanvas.getString(71);

            playerCar = activeCar;
            playerPaint = carTuningBits[playerCar][0];
            firstEntry = false;
            hasProgress = true;
            saveSettings();
            showScrollingMessage(561, GameCanvas.screenWidth);

            quickRaceTrackCount = (recordTable.length / 8) - 4;
        }
        if (statePhase == 3) {
            savedCursors[19] = (short) menuCursor;
            tickerText = null;
        }
        if (statePhase == 1) {
            processKeys();
            int lastCursor = menuCursor;
            scrollText(0);
            if (handleMenuKeys(1, 7, 7)) {
                if (hubTargetStates[menuCursor] != -1) {
                    push(hubTargetStates[menuCursor]);
                }
            } else {
                int hubKey = GameCanvas.getKeyAction();
                int wantCursor = -1;
                if (hubKey == 1 || hubKey == 8) {
                    wantCursor = hubCursorMoves[(lastCursor << 2) + 0];
                } else if (hubKey == 2 || hubKey == 14) {
                    wantCursor = hubCursorMoves[(lastCursor << 2) + 1];
                } else if (hubKey == 3 || hubKey == 10) {
                    wantCursor = hubCursorMoves[(lastCursor << 2) + 2];
                    playSoundOnce(0, 15, false);
                } else if (hubKey == 4 || hubKey == 12) {
                    wantCursor = hubCursorMoves[(lastCursor << 2) + 3];
                    playSoundOnce(0, 15, false);
                }

                if (wantCursor >= 0) {
                    menuCursor = wantCursor;
                    tickerText = null;

                    showScrollingMessage(561 + menuCursor, GameCanvas.screenWidth);
                } else {
                    menuCursor = lastCursor;
                }
            }
        }
        if (statePhase == 2) {
            drawBackdrop();
            drawTitleBar();

            drawBottomBar(2, true);

            sprites[6].setPalette(0);
            sprites[6].drawFrame(GameCanvas.graphics, 0, 0, 26, 0, 0, 0);
            if ((GameCanvas.frameTick / 10) % 2 == 0) {
                sprites[6].setPalette(1);
                sprites[6].drawFrame(GameCanvas.graphics, 1 + menuCursor, 0, 26, 0, 0, 0);
            }

            int paintX = 0;
            int paintY = 26;
            int[] iconRect = new int[4];
            for (int i = 0; i < 6; i++) {
                sprites[6].getRect(0, i, iconRect, 0);
                sprites[6].setPalette(0);
                sprites[6].drawFrame(GameCanvas.graphics, 7, paintX+iconRect[0], paintY+iconRect[1]+2, 0, 0, 0);

                fontSprites[1].measureText(GameCanvas.getString(hubLabelIds[i]), null);
                int bubbleW = Sprite.lastTextWidth + 10;
                int bubbleH = Sprite.lastTextHeight + 2 + 2;
                int bubbleX = paintX+iconRect[0] - (bubbleW / 3);
                int bubbleY = paintY+iconRect[1] + 7;
                if (bubbleX + bubbleW > GameCanvas.screenWidth) {
                    bubbleX = GameCanvas.screenWidth - bubbleW - 1;
                }

                GameCanvas.graphics.setColor(0xffffff);
                GameCanvas.graphics.fillRect(bubbleX, bubbleY, bubbleW, bubbleH);
                fontSprites[1].setPalette(1);
                fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(hubLabelIds[i]), bubbleX + (bubbleW >> 1), bubbleY + (bubbleH >> 1), 3, true);

                if (i == menuCursor) {
                    sprites[6].getRect(0, i + 6, iconRect, 0);
                    drawSelector(paintX+iconRect[0], paintY+iconRect[1]);
                }
            }
            fontSprites[1].setPalette(0);

            drawScrollingText(0, 240, 272);
        }
    }

    private static void drawGarageScreen() {
        drawBackdrop();
        drawTitleBar();

        drawBottomBar(4, true);

        sprites[3].drawFrame(GameCanvas.graphics,0,0,0,0,0,0);

        drawSelectionPanel(countOwnedCars(true) > 1);

        drawLargeSummary(30, 140, 199, true);
    }

    private static void updateChampionshipListScreen(int statePhase) {
        if (statePhase == 0) {
            resetList(championshipRaces.length);
            setListCursor(0);

            setTitleText(346);
            setSoftKeys(1, 2);
            needsRedraw = true;
            allocArrays();
        }
        if (statePhase == 3) {
            setSoftKeys(-1, -1);
            savedCursors[21] = (short) menuCursor;
            playerCar = activeCar;
            playerPaint = carTuningBits[playerCar][0];
            championshipIndex = menuCursor;
        }
        if (statePhase == 1) {
            processKeys();
            boolean rowOpen = true;
            // a row is open only once the row before it is fully marked
            if (menuCursor > 0) {
                rowOpen &= isChampionshipComplete(menuCursor - 1);
            }

            if (handleListKeysDelayed(1, 7, (!rowOpen ? 5 : 7), false, false, true)) {
                if (rowOpen) {
                    push(22);
                } else {
                    setMessageBoxText(377);
                    push(16);
                }
            }
        }
        if (statePhase == 2) {
            drawBackdrop();
            drawTitleBar();

            drawBottomBar(3, true);

            int y = 49;
            for (int i = 0; i < championshipRaces.length; i++) {
                sprites[2].drawFrame(GameCanvas.graphics, 79, 10, y, 0, 0, 0);
                if (menuCursor == i) {
                    if (blinkOn) {
                        sprites[2].drawFrame(GameCanvas.graphics, 80, 10, y, 0, 0, 0);
                    }

                    drawSelector(210, y + 30);
                }

                sprites[2].drawFrame(GameCanvas.graphics, 81 + i, 40, y + 2, 0, 0, 0);

                sprites[2].drawFrame(GameCanvas.graphics, 85, 15, y + 5, 0, 0, 0);
                if (isChampionshipComplete(i)) {
                    sprites[2].drawFrame(GameCanvas.graphics, 86, 19, y + 7, 0, 0, 0);
                }

                fontSprites[1].setPalette(0);
                fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(getChampionshipNameId(i)), 150, y + 20, 3, true);

                y += 53;
            }
        }
    }

    private static void computeSiblingCounts(int id, int variant) {
        lowerCount = 0;
        equalCount = 1;

        for (int j = 0; j < getChampionshipRaceCount(championshipIndex); j++) {
            if (j == id) continue;

            int siblingTrackType = getRecordTrack(getChampionshipRaceTrack(championshipIndex, j));
            int siblingLaneIndex = getChampionshipRaceEvent(championshipIndex, j);

            int value = trackEventData[siblingTrackType][siblingLaneIndex][0];
            if (value == raceKinds[variant]) {
                equalCount++;
                if (j < id) lowerCount++;
            }
        }
    }

   static int nextIndex(int index) {
      int next;
      if((next = index + 1) >= trackLength) {
         next = 0;
      }

      return next;
   }

   static int previousIndex(int index) {
      int previous;
      if((previous = index - 1) < 0) {
         previous = trackLength - 1;
      }

      return previous;
   }

   static int getStatTwo(int index) {
      return boundsA[2];
   }

   static int getStatThree(int index) {
      return boundsA[3];
   }

   static int getRankOne(int index) {
      return boundsB[0];
   }

   static int getRankTwo(int index) {
      return boundsB[1];
   }

   // Moves the drawing origin to (x, y) by translating the graphics by the difference.
   private static void moveOrigin(int x, int y) {
      int dx = x - originX;
      int dy = y - originY;
      graphics.translate(dx, dy);
      originX = x;
      originY = y;
   }

   private static void setClipFromOrigin(int x, int y, int width, int height) {
      GameCanvas.setClipRect(0 - originX, y - originY, width, height);
   }

   // Fills the part of the rectangle that lies inside the current clip.
   private static void fillClipped(int x, int y, int width, int height) {
      int clipX;
      int clipRight = (clipX = graphics.getClipX()) + graphics.getClipWidth();
      int clipY;
      int clipBottom = (clipY = graphics.getClipY()) + graphics.getClipHeight();
      if(x < clipRight && x + width >= clipX && y < clipBottom && y + height >= clipY) {
         if(x < clipX) {
            int shift = clipX - x;
            x += shift;
            width -= shift;
         }

         if(x + width >= clipRight) {
            width -= x + width - clipRight;
         }

         if(y < clipY) {
            int shift = clipY - y;
            y += shift;
            height -= shift;
         }

         if(y + height >= clipBottom) {
            height -= y + height - clipBottom;
         }

         GameCanvas.fillRect(x, y, width, height);
      }
   }

   // Blends two colors channel by channel; a weight of 256 gives the first color, 0 the second.
   private static int blendColor(int first, int second, int weight) {
      int mask = 16711680;
      int result = -16777216;
      if(weight <= 0) {
         return second;
      }

      if(weight >= 256) {
         return first;
      }

      int inverse = 256 - weight;
      for(; mask > 0; mask >>= 8) {
         result |= (first & mask) * weight + (second & mask) * inverse >> 8 & mask;
      }

      return result;
   }

   private static int dominantChannel(int color) {
      int[] channels = new int[]{color >> 16 & 255, color >> 8 & 255, color & 255};
      return Math.max(channels[0], channels[1]) == channels[0]?(Math.max(channels[0], channels[2]) == channels[0]?0:2):(Math.max(channels[1], channels[2]) == channels[1]?1:2);
   }

   private static int thirdIndex(int first, int second) {
      for(int index = 0; index < 3; ++index) {
         if(index != first && index != second) {
            return index;
         }
      }

      return -1;
   }

   private static int channelMask(int color, int channel) {
      return color & 255 << 8 * channel;
   }

   private static void initSpeedStreaks() {
      for(int row = 0; row < 5; ++row) {
         speedStreaks[row][0] = GameCanvas.randomRange(0, GameCanvas.fullCircle);
         speedStreaks[row][1] = GameCanvas.randomRange(0, 50);
      }

   }

   private static void loadTables() {
      if(carPhysics == null) {
         int count;
         carPhysics = new int[count = getTotalCarCount()][27];
         carGearTables = new int[count][2][];

         try {
            GameCanvas.openPack("/4");

            for(int row = 0; row < count; ++row) {
               GameCanvas.seekEntry(row);
               carPhysics[row][1] = GameCanvas.readByte() & 255;
               carPhysics[row][2] = GameCanvas.readByte() & 255;
               carPhysics[row][3] = GameCanvas.readByte() & 255;
               carPhysics[row][4] = GameCanvas.readByte() & 255;
               carPhysics[row][5] = GameCanvas.readShort();
               carPhysics[row][6] = GameCanvas.readShort();
               carPhysics[row][7] = GameCanvas.readShort();
               carPhysics[row][8] = GameCanvas.readShort();
               carPhysics[row][9] = GameCanvas.readShort();
               carPhysics[row][0] = (GameCanvas.readShort() << 12) * 10 / 36;
               int stepCount = GameCanvas.readByte() & 255;
               carGearTables[row][0] = new int[stepCount + 1];
               carGearTables[row][0][0] = 0;

               for(int step = 0; step < stepCount; ++step) {
                  carGearTables[row][0][step + 1] = (GameCanvas.readShort() << 12) * 10 / 36;
               }

               int weightCount = GameCanvas.readByte() & 255;
               carGearTables[row][1] = new int[weightCount + 1];
               carGearTables[row][1][0] = 0;

               for(int step = 0; step < weightCount; ++step) {
                  carGearTables[row][1][step + 1] = (GameCanvas.readShort() << 12) / 1000;
               }

               carPhysics[row][10] = GameCanvas.readShort() << 12;
               carPhysics[row][11] = shiftValue(GameCanvas.readShort(), 8, 12);
               carPhysics[row][12] = (GameCanvas.readByte() & 255) * GameCanvas.fullCircle / 360;
               carPhysics[row][13] = GameCanvas.readShort();
               carPhysics[row][14] = GameCanvas.readByte() & 255;

               for(int column = 0; column < 11; ++column) {
                  carPhysics[row][column + 15] = GameCanvas.readByte() & 255;
               }

               carPhysics[row][26] = (GameCanvas.readByte() & 255) * 10;
            }

            GameCanvas.closePack();
         } catch (Exception exception) {
         }
      }

   }

   static final void loadCarPhysics(int type, Kart car) {
      if(carPhysics == null) {
         loadTables();
      }

      int stepCount = carGearTables[type][0].length;
      car.gearSteps = new int[stepCount];

      for(int step = 0; step < stepCount; ++step) {
         car.gearSteps[step] = carGearTables[type][0][step];
      }

      int weightCount = carGearTables[type][1].length;
      car.gearWeights = new int[weightCount];

      for(int step = 0; step < weightCount; ++step) {
         car.gearWeights[step] = carGearTables[type][1][step];
      }

      car.brakeDecel = carPhysics[type][10];
      car.tyreGrip = carPhysics[type][11];
      car.steerRate = carPhysics[type][12];
      car.carMass = carPhysics[type][13];
      car.gearRatio = LayoutConstants.gearRatioLight + (car.carMass > 3000?3000 - 1000:(car.carMass < 1000?0:car.carMass - 1000)) * (LayoutConstants.gearRatioHeavy - LayoutConstants.gearRatioLight) / 2000;
      car.topSpeed = LayoutConstants.topSpeedLight + (car.carMass > 3000?3000 - 1000:(car.carMass < 1000?0:car.carMass - 1000)) * (LayoutConstants.topSpeedHeavy - LayoutConstants.topSpeedLight) / 2000;
      car.dims = new int[12];

      for(int column = 0; column < 12; ++column) {
         car.dims[column] = carPhysics[type][column + 15];
      }

      if(car == player) {
         car.tyreGrip = car.tyreGrip * (100 + sumUpgradePercents(playerCar, 0, -1, -1)) / 100;
         car.brakeDecel = car.brakeDecel * (100 + sumUpgradePercents(playerCar, 1, -1, -1)) / 100;
         int lastStep = car.gearSteps[weightCount - 1];
         int stepSpan = car.gearSteps[weightCount - 1] - car.gearSteps[weightCount - 2];
         int lastWeight = car.gearWeights[weightCount - 1];
         car.gearSteps[weightCount - 1] = car.gearSteps[weightCount - 1] * (100 + sumUpgradePercents(playerCar, 3, -1, -1)) / 100;
         car.gearWeights[weightCount - 1] += GameCanvas.fixedDiv(GameCanvas.fixedMul(car.gearSteps[weightCount - 1] - lastStep, lastWeight), stepSpan);
         car.steerRate = car.steerRate * (100 + sumUpgradePercents(playerCar, 2, -1, -1)) / 100;
      }

      car.place(0, 0, 0, 0, 0);
   }

   private static int getCarSpriteSlot(int column) {
      return carPhysics[getCarField(column, 0)][1];
   }

   private static int getCarSpriteRow(int column) {
      return carPhysics[getCarField(column, 0)][2];
   }

   private static int getCarNameId(int column) {
      return carPhysics[getCarField(column, 0)][5];
   }

   private static int getCarDescriptionId(int column) {
      return carPhysics[getCarField(column, 0)][6];
   }

   private static int getCarSpecsId(int column) {
      return carPhysics[getCarField(column, 0)][7];
   }

   private static void allocateRaceCars() {
      int[][] stage = trackEventData[raceTracks[currentRace]];
      int count;
      cars = new Kart[count = stage[raceEvents[currentRace]][17]];
      cupRacePoints = new byte[count][raceCount];
      cupRaceTimes = new int[count][raceCount];
      standingPoints = new byte[count];
      standingTimes = new int[count];
      standingPlaces = new byte[count];

      for(int index = 0; index < count - 1; ++index) {
         cars[index] = new Kart();
         standingPlaces[index] = (byte)index;
      }

      standingPlaces[count - 1] = (byte)(count - 1);
   }

   private static void chooseOpponentCars() {
      for(int index = 0; index < cars.length - 1; ++index) {
         cars[index].slot = index;

         int column;
         do {
            int group = findCarClass(playerCar);
            short groupSize = groupCounts[group];
            int firstColumn = 0;

            for(int previous = 0; previous < group; ++previous) {
               firstColumn += groupCounts[previous];
            }

            int candidateCount = 0;
            int[] candidates = new int[groupSize];

            // Collects the columns of the group that may be picked in the current selection mode.
            pick: {
               if(gameMode == 0) {
                  if(getRecordCarClass(raceRecords[currentRace]) != -1) {
                     for(int offset = 0; offset < groupSize; ++offset) {
                        if(getCarField(offset + firstColumn, 8) == getRecordCarClass(raceRecords[currentRace])) {
                           candidates[candidateCount++] = offset;
                        }
                     }

                     break pick;
                  }
               }

               if(gameMode == 2) {
                  for(int offset = 0; offset < groupSize; ++offset) {
                     if(isEligible(offset + firstColumn)) {
                        candidates[candidateCount++] = offset;
                     }
                  }
               } else {
                  for(; candidateCount < groupSize; ++candidateCount) {
                     candidates[candidateCount] = candidateCount;
                  }
               }
            }

            column = candidates[GameCanvas.randomRange(0, candidateCount)] + firstColumn;
            cars[index].startColumn = column;
         } while(cars[index].startColumn == -1);

         cars[index].carSprite = getCarSpriteSlot(column);
         cars[index].carSpriteAlt = getCarSpriteRow(column);
         cars[index].label = GameCanvas.getString(getCarNameId(column));
         cars[index].initAi(index);
      }

   }

   private static void setupView(boolean withPlayer) {
      if(withPlayer) {
         int firstFrame = 32 * playerSpriteRow;
         player.carPalette = playerPaint;
         sprites[playerSpriteSlot].setPalette(playerPaint);

         for(int frame = 0; frame < 32; ++frame) {
            sprites[playerSpriteSlot].buildFrameImage(playerPaint, firstFrame + frame);
         }

         sprites[playerSpriteSlot].freeData();
         Kart.playerCarSprite = sprites[playerSpriteSlot];
         Kart.effectSprites = sprites[64];
         Kart.frameCount = 0;
         Kart.playerAnimator = new Animator();
         if(raceKinds[currentRace] == 7) {
            Effects.loadAnimation(67, 0, 5);
         }
      }

      if(raceTracks[currentRace] == 8) {
         if(trackSignAnimator == null) {
            trackSignAnimator = new Animator();
         }

         trackSignAnimator.setFrames(sprites[40]);
      }

   }

   private static void loadOpponentSprites() {
      int[] variant = new int[1];
      GameCanvas.openPack("/12");

      for(int index = 0; index < cars.length - 1; ++index) {
         int sprite;
         loadSlot(sprite = cars[index].carSprite, false);
         int chosen = GameCanvas.randomRange(0, sprites[sprite].variantCount);
         variant[0] = chosen;
         cars[index].carPalette = chosen;
         Effects.loadFrame(sprite, 4, variant, 5, false);
         Effects.loadFrame(sprite, 27, variant, 5, false);
         Effects.loadFrame(sprite, 1, variant, 5, false);
         Effects.loadFrame(sprite, 24, variant, 5, false);
         if(getCarField(cars[index].startColumn, 0) == 8 || getCarField(cars[index].startColumn, 0) == 6) {
            Effects.loadFrame(sprite, 7, variant, 5, false);
         }
      }

      Effects.loadAnimation(67, 1, 5);

      for(int column = 0; column < getTotalCarCount(); ++column) {
         int sprite;
         if((sprite = getCarSpriteSlot(column)) != playerSpriteSlot) {
            releaseSlot(sprite);
         }
      }

      GameCanvas.closePack();
   }

   private static void releaseAnimatorSprite(Animator animation) {
      if(animation != null) {
         if(animation.sprite != null) {
            animation.sprite.release();
         }

         animation.sprite = null;
      }

   }

    // phase 0 enters the race, 1 runs one frame, 2 leaves it
    private static void updateRaceState(int phase)
    {
        if (phase == 0)
        {
            if (!levelInitialized)
            {
                initLevel();
            }
            setSoftKeys(6, -1);
            racePaused = false;
            if (!isSoundPlaying(0) && !raceOver)
            {
                playSound(0, musicId, true);
            }
        }
        if (phase == 1)
        {
            boolean handled = false;
            int rawKey = GameCanvas.getKeyAction();
            int key = rawKey;
            if (cheatActive)
            {
                if (key == 5)
                {
                    key = 11;
                }
                else if (key == 1)
                {
                    key = 8;
                }
                else if (key == 2)
                {
                    key = 14;
                }
                else if (key == 3)
                {
                    key = 10;
                }
                else if (key == 4)
                {
                    key = 12;
                }
                // cheat keys: finish at a chosen rank, or jump to a typed track position
                if (!positionCheatActive && key == 17)
                {
                    rankCheatActive = !rankCheatActive;
                }
                else if (rankCheatActive && key >= 7 && key <= 15)
                {
                    player.lap = lapCount;
                    player.rank = (key - 7) % cars.length;
                    switch (raceKinds[currentRace])
                    {
                        case 1:
                        case 8:
                            raceWon = player.rank == 0;
                            break;
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            raceWon = player.rank < 3;
                            break;
                        default:
                            break;
                    }
                    raceOver = true;
                    finishRace();
                    rankCheatActive = false;
                    if (gameMode == 2 && player.rank < 3)
                    {
                        setEventRecord(seriesIndex, careerStage, careerEvent, 2, player.rank + 1);
                    }
                    handled = true;
                }
                if (!handled)
                {
                    if (!rankCheatActive && key == 16)
                    {
                        if (positionCheatActive)
                        {
                            player.tile = cheatNumber % trackLength;
                        }
                        positionCheatActive = !positionCheatActive;
                        cheatNumber = 0;
                    }
                    else if (positionCheatActive && key >= 6 && key <= 15)
                    {
                        cheatNumber = cheatNumber * 10 + (key - 6);
                        handled = true;
                    }
                }
            }
            if (handled)
            {
                return;
            }
            if (raceOver)
            {
                setSoftKeys(-1, -1);
            }
            else if (musicStartDelay == 0)
            {
                playSound(0, musicId, true);
                if (isSoundPlaying(0))
                {
                    musicStartDelay = -1;
                }
            }
            else if (musicStartDelay > 0)
            {
                musicStartDelay--;
            }
            frameDelta = (GameCanvas.frameTime << 12) / 1000;
            if (!raceOver)
            {
                switch (raceKinds[currentRace])
                {
                    case 0:
                        if (player.lap > lapCount)
                        {
                            raceOver = true;
                            for (int kartIndex = 0; kartIndex < cars.length; kartIndex++)
                            {
                                Kart kart = cars[kartIndex];
                                if (kart.lap <= lapCount)
                                {
                                    // estimate the remaining time of karts still on the track
                                    int tilesLeft = (lapCount - kart.lap + 1) * trackLength - kart.tile + 1;
                                    int distance = (tilesLeft << 10) - kart.tileOffset;
                                    int units = Kart.toMetres(distance);
                                    int remaining = GameCanvas.fixedDiv(units << 12, (200 << 12) * 10 / 36);
                                    raceTimes[cars[kartIndex].slot] += remaining;
                                }
                            }
                            if (hasMultipleRaces() && gameMode == 2)
                            {
                                int kartCount = cars.length;
                                for (int kartPlace = 0; kartPlace < kartCount; kartPlace++)
                                {
                                    int slot = cars[kartPlace].slot;
                                    cupRacePoints[slot][currentRace] = (byte)(kartCount - kartPlace - 1);
                                    cupRaceTimes[slot][currentRace] = raceTimes[slot];
                                    standingPoints[standingPlaces[slot]] = 0;
                                    standingTimes[standingPlaces[slot]] = 0;
                                    for (int event = 0; event < raceCount; event++)
                                    {
                                        standingPoints[standingPlaces[slot]] += cupRacePoints[slot][event];
                                        standingTimes[standingPlaces[slot]] += cupRaceTimes[slot][event];
                                    }
                                }
                                int standingCount = standingPoints.length;
                                for (int standingIndex = 0; standingIndex < standingCount - 1; standingIndex++)
                                {
                                    byte bestPoints = standingPoints[standingIndex];
                                    int bestTime = standingTimes[standingIndex];
                                    int bestIndex = standingIndex;
                                    for (int other = standingIndex + 1; other < standingCount; other++)
                                    {
                                        if (bestPoints < standingPoints[other] || bestPoints == standingPoints[other] && bestTime > standingTimes[other])
                                        {
                                            bestPoints = standingPoints[other];
                                            bestTime = standingTimes[other];
                                            bestIndex = other;
                                        }
                                    }
                                    standingPoints[bestIndex] = standingPoints[standingIndex];
                                    standingPoints[standingIndex] = bestPoints;
                                    standingTimes[bestIndex] = standingTimes[standingIndex];
                                    standingTimes[standingIndex] = bestTime;
                                    int bestSlot = findSlotAtPlace(bestIndex);
                                    int currentSlot = findSlotAtPlace(standingIndex);
                                    byte swap = standingPlaces[bestSlot];
                                    standingPlaces[bestSlot] = standingPlaces[currentSlot];
                                    standingPlaces[currentSlot] = swap;
                                }
                                if (isLastRace())
                                {
                                    raceWon = standingPlaces[player.slot] < 3;
                                }
                                else
                                {
                                    raceWon = false;
                                }
                            }
                            else
                            {
                                raceWon = player.rank < 3;
                            }
                        }
                        break;
                    case 1:
                    {
                        int delta = frameDelta;
                        duelTimeLeft -= delta;
                        if (player.rank != 0)
                        {
                            duelPlayerTime -= delta;
                        }
                        else
                        {
                            duelRivalTime -= delta;
                        }
                        if (duelTimeLeft <= 0)
                        {
                            duelTimeLeft = 0;
                            raceOver = true;
                            raceWon = duelPlayerTime > duelRivalTime;
                        }
                        if (duelPlayerTime <= 0 || duelRivalTime <= 0)
                        {
                            raceOver = true;
                            if (duelPlayerTime > duelRivalTime)
                            {
                                duelRivalTime = 0;
                                raceWon = true;
                                resultBoxKind = 0;
                                resultValue = -1;
                            }
                            else
                            {
                                duelPlayerTime = 0;
                                raceWon = false;
                                resultBoxKind = 3;
                                resultValue = 125;
                            }
                        }
                        if (raceWon)
                        {
                            recordTime(raceTimes[player.slot], true);
                        }
                        break;
                    }
                    case 2:
                    {
                        int delta = frameDelta;
                        int position = player.tile + player.lap * trackLength;
                        if (stopTime <= stopTimeLimits[2] && player.surface == 0 && !player.stalled)
                        {
                            if (position >= stopTarget + 2)
                            {
                                raceOver = true;
                                raceWon = false;
                                player.rank = 3;
                                resultBoxKind = 3;
                                resultValue = 126;
                            }
                            else if (position >= stopTarget && position < stopTarget + 2 && player.speed == 0)
                            {
                                raceOver = true;
                                raceWon = true;
                                for (int stopMedal = 0; stopMedal < stopTimeLimits.length; stopMedal++)
                                {
                                    if (stopTime <= stopTimeLimits[stopMedal])
                                    {
                                        player.rank = stopMedal;
                                        break;
                                    }
                                }
                                recordTime(stopTime, true);
                                resultBoxKind = 1;
                                resultValue = stopTime;
                            }
                            else
                            {
                                stopTime += delta;
                            }
                        }
                        else
                        {
                            stopTime = stopTimeLimits[2];
                            raceOver = true;
                            raceWon = false;
                            player.rank = 3;
                            resultBoxKind = 3;
                            if (player.surface != 0)
                            {
                                resultValue = 127;
                            }
                            else if (player.stalled)
                            {
                                resultValue = 128;
                            }
                            else
                            {
                                resultValue = 125;
                            }
                        }
                        break;
                    }
                    case 3:
                    {
                        int delta = frameDelta;
                        int position = player.tile + player.lap * trackLength;
                        if (player.surface != 0 && player.surface != 3 || player.stalled)
                        {
                            raceOver = true;
                            raceWon = false;
                            player.rank = 3;
                            resultBoxKind = 3;
                            if (player.surface != 0)
                            {
                                resultValue = 127;
                            }
                            else
                            {
                                resultValue = 128;
                            }
                        }
                        else if (sprintTime > sprintTimeLimits[2])
                        {
                            sprintTime = sprintTimeLimits[2];
                            raceOver = true;
                            raceWon = false;
                            player.rank = 3;
                            resultBoxKind = 3;
                            resultValue = 125;
                        }
                        else if (position >= sprintTarget)
                        {
                            raceOver = true;
                            raceWon = true;
                            for (int sprintMedal = 0; sprintMedal < sprintTimeLimits.length; sprintMedal++)
                            {
                                if (sprintTime <= sprintTimeLimits[sprintMedal])
                                {
                                    player.rank = sprintMedal;
                                    break;
                                }
                            }
                            recordTime(sprintTime, true);
                            resultBoxKind = 1;
                            resultValue = sprintTime;
                        }
                        else
                        {
                            sprintTime += delta;
                        }
                        break;
                    }
                    case 4:
                    {
                        int delta = frameDelta;
                        int position = player.tile + player.lap * trackLength;
                        if (timeTrialTime > timeTrialLimits[2])
                        {
                            timeTrialTime = timeTrialLimits[2];
                            raceOver = true;
                            raceWon = false;
                            player.rank = 3;
                            resultBoxKind = 3;
                            resultValue = 125;
                        }
                        else if (position >= timeTrialTarget)
                        {
                            raceOver = true;
                            raceWon = true;
                            for (int trialMedal = 0; trialMedal < timeTrialLimits.length; trialMedal++)
                            {
                                if (timeTrialTime <= timeTrialLimits[trialMedal])
                                {
                                    player.rank = trialMedal;
                                    break;
                                }
                            }
                            recordTime(timeTrialTime, true);
                            resultBoxKind = 1;
                            resultValue = timeTrialTime;
                        }
                        else
                        {
                            timeTrialTime += delta;
                        }
                        break;
                    }
                    case 5:
                    {
                        int delta = frameDelta;
                        int position = player.tile + player.lap * trackLength;
                        if (player.surface != 2 && !player.stalled)
                        {
                            if (position >= driftTarget)
                            {
                                raceOver = true;
                                raceWon = false;
                                player.rank = 3;
                                for (int driftMedal = 0; driftMedal < driftScoreLimits.length; driftMedal++)
                                {
                                    if (driftScore >= driftScoreLimits[driftMedal])
                                    {
                                        player.rank = driftMedal;
                                        raceWon = true;
                                        recordTime(driftScore, false);
                                        break;
                                    }
                                }
                                resultBoxKind = 2;
                                resultValue = driftScore;
                            }
                            else if (player.slide != 0)
                            {
                                driftScore += delta / 10;
                            }
                        }
                        else
                        {
                            raceOver = true;
                            raceWon = false;
                            resultBoxKind = 2;
                            resultValue = -1;
                        }
                        break;
                    }
                    case 6:
                    {
                        int delta = frameDelta;
                        int position = player.tile + player.lap * trackLength;
                        if (player.surface != 0 && player.surface != 3 || player.stalled)
                        {
                            raceOver = true;
                            raceWon = false;
                            player.rank = 3;
                            resultBoxKind = 3;
                            if (player.surface != 0)
                            {
                                resultValue = 127;
                            }
                            else
                            {
                                resultValue = 128;
                            }
                        }
                        else if (cleanRunTime > cleanRunLimits[2])
                        {
                            cleanRunTime = cleanRunLimits[2];
                            raceOver = true;
                            raceWon = false;
                            player.rank = 3;
                            resultBoxKind = 3;
                            resultValue = 125;
                        }
                        else if (position >= cleanRunTarget)
                        {
                            raceOver = true;
                            raceWon = true;
                            for (int cleanRunMedal = 0; cleanRunMedal < cleanRunLimits.length; cleanRunMedal++)
                            {
                                if (cleanRunTime <= cleanRunLimits[cleanRunMedal])
                                {
                                    player.rank = cleanRunMedal;
                                    break;
                                }
                            }
                            recordTime(cleanRunTime, true);
                            resultBoxKind = 1;
                            resultValue = cleanRunTime;
                        }
                        else
                        {
                            cleanRunTime += delta;
                        }
                        break;
                    }
                    case 7:
                    {
                        int delta = frameDelta;
                        if (pursuitTime > pursuitLimits[2])
                        {
                            pursuitTime = pursuitLimits[2];
                            raceOver = true;
                            raceWon = false;
                            player.rank = 3;
                            resultBoxKind = 3;
                            resultValue = 129;
                        }
                        else if (pursuitState == 2)
                        {
                            raceOver = true;
                            raceWon = false;
                            player.rank = 3;
                            resultBoxKind = 3;
                            resultValue = 129;
                        }
                        else if (pursuitState == 3)
                        {
                            pursuitPhase = PURSUIT_FINISHED;
                            raceOver = true;
                            raceWon = true;
                            for (int pursuitMedal = 0; pursuitMedal < pursuitLimits.length; pursuitMedal++)
                            {
                                if (pursuitTime <= pursuitLimits[pursuitMedal])
                                {
                                    player.rank = pursuitMedal;
                                    break;
                                }
                            }
                            recordTime(pursuitTime, true);
                            resultBoxKind = 1;
                            resultValue = pursuitTime;
                        }
                        else
                        {
                            pursuitTime += delta;
                        }
                        break;
                    }
                    case 8:
                        if (player.tile + player.lap * trackLength >= goalPosition)
                        {
                            raceOver = true;
                            raceWon = player.rank == 0;
                        }
                        if (raceWon)
                        {
                            int record = getBestTime(raceRecords[currentRace], 0);
                            if (record == 0 || record > raceTimes[player.slot])
                            {
                                setBestTime(raceRecords[currentRace], 0, raceTimes[player.slot]);
                            }
                            recordTime(raceTimes[player.slot], true);
                        }
                        break;
                    case 9:
                    {
                        int delta = frameDelta;
                        if (player.tile <= zoneEnd && player.lap <= lapCount)
                        {
                            if (player.tile < zoneStart + outerZoneLength)
                            {
                                outerZoneTime += delta;
                                if (player.tile < zoneStart + innerZoneLength)
                                {
                                    innerZoneTime += delta;
                                }
                            }
                            else if (topSpeed < player.speed)
                            {
                                topSpeed = player.speed;
                            }
                        }
                        else
                        {
                            raceOver = true;
                            raceWon = true;
                            resultBoxKind = 4;
                        }
                        break;
                    }
                    default:
                        break;
                }
                if (raceOver)
                {
                    finishRace();
                }
            }
            if (!raceOver)
            {
                for (int carIndex = 0; carIndex < cars.length; carIndex++)
                {
                    if (cars[carIndex].lap <= lapCount && (raceKinds[currentRace] != 8 || cars[carIndex].tile <= goalPosition))
                    {
                        raceTimes[cars[carIndex].slot] += frameDelta;
                        int delta = frameDelta;
                        int lap = cars[carIndex].lap;
                        int slot = cars[carIndex].slot;
                        if (lap < 1)
                        {
                            lapTimes[slot * lapCount] += delta;
                        }
                        else if (lap <= lapCount)
                        {
                            lapTimes[slot * lapCount + lap - 1] += delta;
                        }
                    }
                }
                if (player.lastLap != player.lap && player.lap > 1)
                {
                    lapBlinkTimer = ScaleConstants.lapBlinkTime;
                    int lap = player.lap;
                    if (bestLap == 0 || bestLap > getLapTime(player.slot, lap - 1))
                    {
                        bestLap = getLapTime(player.slot, lap - 1);
                    }
                }
            }
            else if (player.lastLap != player.lap && player.lastLap == lapCount)
            {
                int fastest = getLapTime(player.slot, 1);
                for (int lap = 2; lap <= lapCount; lap++)
                {
                    int time = getLapTime(player.slot, lap);
                    if (fastest > time)
                    {
                        fastest = time;
                    }
                }
                raceBestLaps[currentRace] = fastest;
                if (raceWon)
                {
                    for (int raceIndex = 0; raceIndex <= currentRace; raceIndex++)
                    {
                        int record;
                        if ((raceKinds[raceIndex] == 0 || raceKinds[raceIndex] == 9) && ((record = getBestTime(raceRecords[raceIndex], 0)) == 0 || record > raceBestLaps[raceIndex]))
                        {
                            setBestTime(raceRecords[raceIndex], 0, raceBestLaps[raceIndex]);
                        }
                    }
                    if (gameMode == 2)
                    {
                        if (hasMultipleRaces())
                        {
                            int cupRecord;
                            if (isLastRace() && ((cupRecord = getEventRecord(seriesIndex, careerStage, careerEvent, 2)) == 0 || cupRecord > standingPlaces[player.slot] + 1))
                            {
                                setEventRecord(seriesIndex, careerStage, careerEvent, 2, standingPlaces[player.slot] + 1);
                            }
                        }
                        else
                        {
                            int cupRecord;
                            if (raceKinds[currentRace] == 0 && ((cupRecord = getEventRecord(seriesIndex, careerStage, careerEvent, 2)) == 0 || cupRecord > player.rank + 1))
                            {
                                setEventRecord(seriesIndex, careerStage, careerEvent, 2, player.rank + 1);
                            }
                        }
                    }
                    else if (gameMode == 1)
                    {
                        recordTime(raceTimes[player.slot], true);
                    }
                    saveCareer();
                }
            }
            if (!raceOver && GameCanvas.isKeyPress(13))
            {
                if (raceKinds[currentRace] != 7)
                {
                    selectedCameraMode = 0;
                    if (player.state == 12 || player.state == 13 || player.state == 3 || player.state == 4)
                    {
                        selectedCameraMode = 0;
                    }
                    setCameraMode(selectedCameraMode);
                }
            }
            updateRace(frameDelta);
            updateHud(frameDelta);
            updateCamera(0);
            if (raceOver)
            {
                player.controlInput = 0;
                canContinue = false;
                resultShown = false;
                switch (raceKinds[currentRace])
                {
                    case 0:
                        idleTime += frameDelta;
                    case 1:
                        resultShown = true;
                        finishAnimator.advance(50);
                        if (finishAnimator.isFinished())
                        {
                            canContinue = true;
                        }
                        break;
                    case 9:
                    case 8:
                    case 7:
                    case 6:
                    case 5:
                    case 4:
                    case 3:
                    case 2:
                        if (player.speed != 0 || pendingEvents != 0)
                        {
                            break;
                        }
                        resultShown = true;
                        if (!raceWon)
                        {
                            canContinue = true;
                        }
                        else
                        {
                            finishAnimator.advance(50);
                            if (finishAnimator.isFinished())
                            {
                                canContinue = true;
                            }
                        }
                        break;
                    default:
                        break;
                }
                int finishKey = GameCanvas.getKeyAction();
                advanceBlinkTimer((GameCanvas.frameTime << 12) / 1000);
                boolean leave = (finishKey == 5 || finishKey == 11 || idleTime > finishDelay) && canContinue;
                if (leave)
                {
                    menuSelection = 0;
                    if ((isLastRace() || gameMode == 1) && raceWon)
                    {
                        recordCompletion();
                    }
                    switch (raceKinds[currentRace])
                    {
                        default:
                            if (raceWon)
                            {
                                openAfterRacePrompt();
                            }
                            else
                            {
                                pushUnique(15);
                            }
                            break;
                        case 0:
                            pushUnique(48);
                            break;
                    }
                }
            }
            frameCount++;
            if (!raceOver && rawKey == 18)
            {
                racePaused = true;
                pushUnique(33);
            }
        }
        if (phase == 2)
        {
            drawRaceView();
        }
    }

	private static void paintHud() {
		moveOrigin(0, 0);
		if (hudState == 0) {
			return;
		}
		int startX;
		int startY;
		int[] rect;
		int freq;
		int width;
		int digitX;
		int speed;
		int speedKmh;
		int rankIndex;
		int dipX1;
		int dipY1;
		int dipX2;
		int dipY2;
		int aimX1;
		int aimY1;
		int aimX2;
		int aimY2;
		if ((hudPanelMask & 16) != 0) {
			startX = hudSlideOffset + 250;
			startY = 167;
			if (activeCameraMode == 0 || activeCameraMode == 0 && activeCameraMode != 0) {
				sprites[24].drawFrame(GameCanvas.graphics, 0, startY, startX, 0, 0, 0);
				sprites[24].drawFrame(GameCanvas.graphics, 1 + player.gear, startY + 60, startX + 2, 0, 0, 0);
				freq = 7;
				width = startX + 27;
				digitX = startY + 36;
				// speed shown in km/h or in mph
				if ((speed = player.speed) == 0) {
					speedKmh = 0;
				} else {
					if (useKmh) {
						speedKmh = GameCanvas.fixedToInt(speed * 36 / 10);
					} else {
						speedKmh = GameCanvas.fixedToInt(speed * 2237 / 1000);
					}
				}
				freq = speedKmh;
				if (speedKmh < 0) {
					freq = 0;
				}
				for (dipX1 = 0; dipX1 < 3; dipX1++) {
					sprites[24].drawFrame(GameCanvas.graphics, 10 + freq % 10, digitX - dipX1 * 7, width, 0, 0, 0);
					freq /= 10;
				}
				if (shiftArcStart != shiftArcEnd && player.gear != player.gearSteps.length - 1 && currentState != 46) {
					dipX1 = 31 + GameCanvas.fixedToInt(GameCanvas.cos(shiftArcStart) * 35);
					dipY1 = 32 + GameCanvas.fixedToInt(GameCanvas.cos(shiftArcStart - GameCanvas.quarterAngle) * 35);
					dipX2 = 31 + GameCanvas.fixedToInt(GameCanvas.cos(shiftArcEnd) * 35);
					dipY2 = 32 + GameCanvas.fixedToInt(GameCanvas.cos(shiftArcEnd - GameCanvas.quarterAngle) * 35);
					aimX1 = 31 + GameCanvas.fixedToInt(GameCanvas.cos(shiftArcStart) * 33);
					aimY1 = 32 + GameCanvas.fixedToInt(GameCanvas.cos(shiftArcStart - GameCanvas.quarterAngle) * 33);
					aimX2 = 31 + GameCanvas.fixedToInt(GameCanvas.cos(shiftArcEnd) * 33);
					aimY2 = 32 + GameCanvas.fixedToInt(GameCanvas.cos(shiftArcEnd - GameCanvas.quarterAngle) * 33);
					GameCanvas.graphics.setColor(13369344);
					GameCanvas.graphics.drawLine(startY + dipX1, startX + dipY1, startY + aimX1, startX + aimY1);
					GameCanvas.graphics.drawLine(startY + dipX2, startX + dipY2, startY + aimX2, startX + aimY2);
					GameCanvas.graphics.drawArc(startY + 31 - 33, startX + 32 - 33, 66, 66, 360 - (shiftArcEnd * 360 >> 11), (shiftArcEnd - shiftArcStart) * 360 >> 11);
				}
				dipX1 = 31 + GameCanvas.fixedToInt(GameCanvas.cos(revNeedleAngle) * 24);
				dipY1 = 32 + GameCanvas.fixedToInt(GameCanvas.cos(revNeedleAngle - GameCanvas.quarterAngle) * 24);
				dipX2 = 31 + GameCanvas.fixedToInt(GameCanvas.cos(revNeedleAngle) * 17);
				dipY2 = 32 + GameCanvas.fixedToInt(GameCanvas.cos(revNeedleAngle - GameCanvas.quarterAngle) * 17);
				GameCanvas.graphics.setColor(0);
				GameCanvas.graphics.drawLine(startY + dipX2, startX + dipY2 + 2, startY + dipX1, startX + dipY1);
				GameCanvas.graphics.drawLine(startY + dipX2 + 2, startX + dipY2, startY + dipX1, startX + dipY1);
				GameCanvas.graphics.setColor(9575936);
				GameCanvas.graphics.drawLine(startY + dipX2, startX + dipY2, startY + dipX1, startX + dipY1);
				GameCanvas.graphics.drawLine(startY + dipX2, startX + dipY2 + 1, startY + dipX1, startX + dipY1);
				GameCanvas.graphics.drawLine(startY + dipX2 + 1, startX + dipY2, startY + dipX1, startX + dipY1);
				GameCanvas.graphics.drawLine(startY + dipX2 + 1, startX + dipY2 + 1, startY + dipX1, startX + dipY1);
				drawnRevNeedleAngle = revNeedleAngle;
				if (perfectStart && nitro > 0) {
					fontSprites[1].setPalette(3);
					fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(83), 200, 230, 17, true);
				} else if (nitro >= perfectStartMin && nitro <= perfectStartMax && peekAt(stackDepth) == 46) {
					fontSprites[1].setPalette(0);
					fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(83), 200, 230, 17, true);
				}
			}
			if (Kart.manualGearbox == 1) {
				if (player.speed >= player.shiftSpeedBound(player.gear, true) && player.gear < player.gearSteps.length - 1) {
					startY = sprites[22].getFrameCount(0);
					sprites[22].drawAnimFrame(GameCanvas.graphics, 0, GameCanvas.frameTick / 2 % startY, 200, 205, 0, 0, 0);
				} else if (shiftLightAnimator != null && !shiftLightAnimator.isFinished()) {
					shiftLightAnimator.posX = 200;
					shiftLightAnimator.posY = 205;
					shiftLightAnimator.draw();
					shiftLightAnimator.advance(advanceStep);
				}
			}
		}
		if ((hudPanelMask & 1) != 0) {
			startX = hudSlideOffset + 180;
			startY = 47;
			rect = new int[4];
			sprites[23].drawFrame(GameCanvas.graphics, 44, startX, startY, 0, 0, 0);
			sprites[23].getRect(44, 0, rect, 0);
			GameCanvas.graphics.setColor(7243945);
			fillClipped(startX + rect[0], startY + rect[1], rect[2], rect[3]);
			fontSprites[1].setPalette(0);
			fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(37), startX + 45, 48, 24, true);
			fontSprites[3].setPalette(0);
			fontSprites[3].drawText(GameCanvas.graphics, String.valueOf(player.racePosition + 1), startX + 25, 67, 24, true);
			textBuffer.delete(0, textBuffer.length());
			textBuffer.append("/");
			textBuffer.append(cars.length);
			fontSprites[1].setPalette(0);
			fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), startX + 26, 68, 20, true);
		}
		if ((hudPanelMask & 2) != 0) {
			drawHeaderText();
		}
		if ((hudPanelMask & 4) != 0) {
			startX = hudSlideOffset + 8;
			startY = 6;
			rect = new int[4];
			sprites[23].drawFrame(GameCanvas.graphics, 45, startX, startY, 0, 0, 0);
			sprites[23].getRect(45, 0, rect, 0);
			GameCanvas.graphics.setColor(7243945);
			fillClipped(startX + rect[0], startY + rect[1], rect[2], rect[3]);
			fontSprites[1].setPalette(0);
			fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(39), startX + 4, 7, 20, true);
			if (raceKinds[currentRace] != 0 && raceKinds[currentRace] != 8 && raceKinds[currentRace] != 9) {
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append(GameCanvas.getString(122));
				textBuffer.append(GameCanvas.getString(123));
				textBuffer.append(GameCanvas.getString(122));
				textBuffer.append(GameCanvas.getString(124));
				textBuffer.append(GameCanvas.getString(122));
				fontSprites[1].setPalette(0);
				fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), startX + 4, 23, 20, true);
			} else {
				formatTime(getLapTime(player.slot, player.lap), true, true, false);
				fontSprites[1].setPalette(0);
				fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), startX + 4, 23, 20, true);
			}
			sprites[23].drawFrame(GameCanvas.graphics, 45, startX, startY + 38, 0, 0, 0);
			GameCanvas.graphics.setColor(7243945);
			fillClipped(startX + rect[0], startY + 38 + rect[1], rect[2], rect[3]);
			fontSprites[1].setPalette(0);
			fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(24), startX + 4, 45, 20, true);
			if (raceKinds[currentRace] != 0 && raceKinds[currentRace] != 8 && raceKinds[currentRace] != 9) {
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append(GameCanvas.getString(122));
				textBuffer.append(GameCanvas.getString(123));
				textBuffer.append(GameCanvas.getString(122));
				textBuffer.append(GameCanvas.getString(124));
				textBuffer.append(GameCanvas.getString(122));
				fontSprites[1].setPalette(0);
				fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), startX + 4, 61, 20, true);
			} else {
				formatTime(bestLapRecord, true, true, false);
				fontSprites[1].setPalette(0);
				fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), startX + 4, 61, 20, true);
			}
		}
		if ((hudPanelMask & 8) != 0) {
			startX = hudSlideOffset + 180;
			startY = 6;
			freq = player.lap == 0 ? 1 : player.lap > lapCount ? lapCount : player.lap;
			rect = new int[4];
			sprites[23].drawFrame(GameCanvas.graphics, 44, startX, startY, 0, 0, 0);
			sprites[23].getRect(44, 0, rect, 0);
			GameCanvas.graphics.setColor(7243945);
			fillClipped(startX + rect[0], startY + rect[1], rect[2], rect[3]);
			fontSprites[1].setPalette(0);
			fontSprites[1].drawText(GameCanvas.graphics, GameCanvas.getString(25), startX + 45, 7, 24, true);
			fontSprites[3].setPalette(0);
			fontSprites[3].drawText(GameCanvas.graphics, String.valueOf(freq), startX + 23, 26, 24, true);
			textBuffer.delete(0, textBuffer.length());
			textBuffer.append("/");
			textBuffer.append(lapCount);
			fontSprites[1].setPalette(0);
			fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), startX + 24, 27, 20, true);
		}
		if ((hudPanelMask & 32) != 0 && effectsOn && curveWarningActive && currentCurveSign() >= 0) {
			freq = player.speed;
			width = (curveWarnings[curveWarningIndex * 6 + 3] << 12) * 10 / 36;
			rankIndex = currentCurveSign();
			if (curveSignAnimator.sequenceIndex == rankIndex + 2 && freq <= width) {
				playCurveSign(currentCurveSign() + 1, -1);
			} else if (curveSignAnimator.sequenceIndex == rankIndex + 1 && freq > width) {
				playCurveSign(currentCurveSign() + 2, -1);
			}
			curveSignAnimator.draw();
		}
		if ((hudPanelMask & 64) != 0) {
			for (dipX1 = 0; dipX1 < 3; dipX1++) {
				GameCanvas.setFillColor(-1148149853);
				GameCanvas.fillAlphaRect(GameCanvas.graphics, 0, 83 + dipX1 * 18, 78, 17);
				sprites[17].drawFrame(GameCanvas.graphics, dipX1 + 3, 5, 85 + dipX1 * 18, 0, 0, 0);
				formatTime((trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][dipX1 + 1] << 12) / 1000, true, true, false);
				fontSprites[1].setPalette(0);
				fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 23, 85 + dipX1 * 18 - 2, 20, true);
			}
		}
		if ((hudPanelMask & 128) != 0) {
			for (dipX1 = 0; dipX1 < 3; dipX1++) {
				GameCanvas.setFillColor(-1148149853);
				GameCanvas.fillAlphaRect(GameCanvas.graphics, 0, 83 + dipX1 * 18, 78, 17);
				sprites[17].drawFrame(GameCanvas.graphics, dipX1 + 3, 5, 85 + dipX1 * 18, 0, 0, 0);
				fontSprites[1].setPalette(0);
				fontSprites[1].drawText(GameCanvas.graphics, String.valueOf(trackEventData[raceTracks[currentRace]][raceEvents[currentRace]][dipX1 + 1]), 23, 85 + dipX1 * 18 - 2, 20, true);
			}
		}
		if ((hudPanelMask & 256) != 0 && currentState == 47) {
			GameCanvas.setFillColor(-1148149853);
			GameCanvas.fillAlphaRect(GameCanvas.graphics, 80, 138, 75, 19);
			sprites[17].drawFrame(GameCanvas.graphics, 6, 85, 142, 0, 0, 0);
			formatTime(stopTime, true, true, false);
			fontSprites[1].setPalette(0);
			fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 100, 139, 20, true);
		}
		if ((hudPanelMask & 512) != 0 && currentState == 47) {
			rect = new int[4];
			sprites[18].getRect(0, 0, rect, 0);
			freq = (duelPlayerTime * rect[2] << 1) / duelTotalTime;
			GameCanvas.setFillColor(-1148149853);
			GameCanvas.fillAlphaRect(GameCanvas.graphics, 120 + rect[0] - 1, 120 + rect[1] - 1, rect[2] + 1, rect[3] + 2);
			GameCanvas.setFillColor(-2008519042);
			GameCanvas.fillAlphaRect(GameCanvas.graphics, 120 + rect[0] + rect[2] - freq, 120 + rect[1], freq, rect[3]);
			sprites[18].getRect(0, 1, rect, 0);
			width = (duelRivalTime * rect[2] << 1) / duelTotalTime;
			GameCanvas.setFillColor(-1148149853);
			GameCanvas.fillAlphaRect(GameCanvas.graphics, 120 + rect[0], 120 + rect[1] - 1, rect[2] + 1, rect[3] + 2);
			GameCanvas.setFillColor(-2008519042);
			GameCanvas.fillAlphaRect(GameCanvas.graphics, 120 + rect[0], 120 + rect[1], width, rect[3]);
			sprites[18].drawFrame(GameCanvas.graphics, 0, 120, 120, 0, 0, 0);
			GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			fontSprites[1].setPalette(0);
			fontSprites[1].drawText(GameCanvas.graphics, String.valueOf(GameCanvas.fixedToInt(duelTimeLeft * 1000) / 1000), 120, 120, 3, true);
		}
		if ((hudPanelMask & 1024) != 0 && currentState == 47) {
			GameCanvas.setFillColor(-1148149853);
			GameCanvas.fillAlphaRect(GameCanvas.graphics, 80, 138, 75, 19);
			sprites[17].drawFrame(GameCanvas.graphics, 6, 85, 142, 0, 0, 0);
			formatTime(sprintTime, true, true, false);
			fontSprites[1].setPalette(0);
			fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 100, 139, 20, true);
		}
		if ((hudPanelMask & 2048) != 0 && currentState == 47) {
			GameCanvas.setFillColor(-1148149853);
			GameCanvas.fillAlphaRect(GameCanvas.graphics, 80, 138, 75, 19);
			sprites[17].drawFrame(GameCanvas.graphics, 6, 85, 142, 0, 0, 0);
			formatTime(timeTrialTime, true, true, false);
			fontSprites[1].setPalette(0);
			fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 100, 139, 20, true);
		}
		if ((hudPanelMask & 4096) != 0 && currentState == 47) {
			GameCanvas.setFillColor(-1148149853);
			GameCanvas.fillAlphaRect(GameCanvas.graphics, 80, 138, 75, 19);
			sprites[17].drawFrame(GameCanvas.graphics, 7, 85, 142, 0, 0, 0);
			fontSprites[1].setPalette(0);
			fontSprites[1].drawText(GameCanvas.graphics, String.valueOf(driftScore), 100, 139, 20, true);
		}
		if ((hudPanelMask & 8192) != 0 && currentState == 47) {
			GameCanvas.setFillColor(-1148149853);
			GameCanvas.fillAlphaRect(GameCanvas.graphics, 80, 138, 75, 19);
			sprites[17].drawFrame(GameCanvas.graphics, 6, 85, 142, 0, 0, 0);
			formatTime(cleanRunTime, true, true, false);
			fontSprites[1].setPalette(0);
			fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 100, 139, 20, true);
		}
		if ((hudPanelMask & 16384) != 0) {
			GameCanvas.setFillColor(-1148149853);
			GameCanvas.fillAlphaRect(GameCanvas.graphics, 155, 4, 81, 126);
			GameCanvas.setFillColor(-1148149853);
			GameCanvas.fillAlphaRect(GameCanvas.graphics, 165, 133, 61, 30);
			dipX1 = sprites[19].getFrameHeight(0);
			dipX2 = dipX1 - 6;
			dipY1 = 50 + dipX1 - 3 - dipX2 * accumulatorMax / PURSUIT_LEFT_GAUGE_FULL;
			sprites[19].drawFrame(GameCanvas.graphics, 0, 177, 50, 0, 0, 0);
			sprites[19].drawFrame(GameCanvas.graphics, 1, 177, 50, 0, 0, 0);
			if (accumulatorMax < PURSUIT_LEFT_ALERT_HIGH && accumulatorMax > PURSUIT_LEFT_ALERT_LOW) {
				sprites[19].drawFrame(GameCanvas.graphics, 3, 177, dipY1, 0, 0, 0);
			} else {
				sprites[19].drawFrame(GameCanvas.graphics, 2, 177, dipY1, 0, 0, 0);
			}
			dipX2 = sprites[19].getFrameHeight(4);
			dipY1 = dipX2 - 6;
			dipY2 = 53 + dipY1 * penaltyCount / PURSUIT_RIGHT_GAUGE_FULL;
			sprites[19].drawFrame(GameCanvas.graphics, 4, 212, 50, 0, 0, 0);
			sprites[19].drawFrame(GameCanvas.graphics, 5, 212, 50, 0, 0, 0);
			if (penaltyCount < PURSUIT_RIGHT_ALERT_HIGH && penaltyCount > PURSUIT_RIGHT_ALERT_LOW) {
				sprites[19].drawFrame(GameCanvas.graphics, 7, 212, dipY2, 0, 0, 0);
			} else {
				sprites[19].drawFrame(GameCanvas.graphics, 6, 212, dipY2, 0, 0, 0);
			}
			aimX1 = sprites[19].getFrameWidth(8);
			aimX2 = sprites[19].getFrameWidth(9);
			aimY1 = sprites[19].getFrameHeight(9);
			aimY2 = aimX1 - aimX2 >> 1;
			aimX1 = aimY2 + 159 + aimX2 * accumulator / PURSUIT_TOP_BAR_FULL;
			sprites[19].drawFrame(GameCanvas.graphics, 8, 159, 23, 0, 0, 0);
			// clip the bar fill to the current level
			GameCanvas.graphics.setClip(159 + aimY2, 23 - (aimY1 >> 1), aimX1 - (aimY2 + 159), aimY1);
			sprites[19].drawFrame(GameCanvas.graphics, 9, 159, 23, 0, 0, 0);
			GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			sprites[19].drawFrame(GameCanvas.graphics, 10, aimX1, 23, 0, 0, 0);
			switch (pursuitState) {
			case 0:
				if (accumulatorMax < PURSUIT_LEFT_ALERT_HIGH && accumulatorMax > PURSUIT_LEFT_ALERT_LOW) {
					sprites[19].drawFrame(GameCanvas.graphics, 11 + (GameCanvas.frameTick & 1), 173, 138, 0, 0, 0);
				} else {
					sprites[19].drawFrame(GameCanvas.graphics, 11, 173, 138, 0, 0, 0);
				}
				break;

			case 1:
				sprites[19].drawFrame(GameCanvas.graphics, 11 + (GameCanvas.frameTick & 1), 173, 138, 0, 0, 0);
				break;

			case 2:
				sprites[19].drawFrame(GameCanvas.graphics, 11, 173, 138, 0, 0, 0);
				break;
			}
			if (currentState == 47) {
				GameCanvas.setFillColor(-1148149853);
				GameCanvas.fillAlphaRect(GameCanvas.graphics, 80, 138, 75, 19);
				sprites[17].drawFrame(GameCanvas.graphics, 6, 85, 142, 0, 0, 0);
				formatTime(pursuitTime, true, true, false);
				fontSprites[1].setPalette(0);
				fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 100, 139, 20, true);
			}
		}
		if ((hudPanelMask & 65536) != 0) {
			if (shownSplitIndex >= 0) {
				formatTime(splitTimes[shownSplitIndex], true, true, false);
				GameCanvas.graphics.setColor(8553090);
				GameCanvas.graphics.fillRect(85, 110, 67, 13);
				fontSprites[1].setPalette(0);
				fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 150, 108, 24, true);
				if (previousLapSplitIndex >= 0) {
					freq = splitTimes[shownSplitIndex] - splitTimes[previousLapSplitIndex];
					if (freq > 0) {
						GameCanvas.graphics.setColor(16735337);
					} else {
						GameCanvas.graphics.setColor(2077820);
					}
					GameCanvas.graphics.fillRect(10, 110, 67, 13);
					formatTime(freq, true, true, true);
					fontSprites[1].setPalette(0);
					fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 75, 108, 24, true);
				}
				splitShowFrames++;
				if (splitShowFrames > 50) {
					splitShowFrames = 0;
					shownSplitIndex = -1;
					previousLapSplitIndex = -1;
				}
			}
			if (rivalSplitTime >= 0) {
				freq = playerSplitTime - rivalSplitTime;
				if (freq != 0) {
					formatTime(freq, true, true, true);
					if (freq < 0) {
						GameCanvas.graphics.setColor(2077820);
					} else {
						GameCanvas.graphics.setColor(16735337);
					}
					GameCanvas.graphics.fillRect(85, 130, 67, 13);
					fontSprites[1].setPalette(0);
					fontSprites[1].drawText(GameCanvas.graphics, textBuffer.toString(), 150, 128, 24, true);
				}
				gapShowFrames++;
				if (gapShowFrames > 50) {
					gapShowFrames = 0;
					rivalSplitTime = -1;
				}
			}
		}
	}

    // Whether the car in column may be given to an opponent in the current career event:
    // the car requirements of the event (seriesIndex, careerStage, careerEvent), checked as
    // carMeetsEventRequirements checks the player's car, without the player-only checks (open class, upgrades).
    private static boolean isEligible(int column) {
        int required;
        if ((required = getCareerEventField(seriesIndex, careerStage, careerEvent, 8)) != -1 && column != required) {
            return false;
        } else if ((required = getCareerEventField(seriesIndex, careerStage, careerEvent, 0)) != -1 && getCarField(column, 2) < required) {
            return false;
        } else if ((required = getCareerEventField(seriesIndex, careerStage, careerEvent, 1)) != -1 && getCarField(column, 3) != required) {
            return false;
        } else if ((required = getCareerEventField(seriesIndex, careerStage, careerEvent, 3)) != -1 && getCarField(column, 7) != required) {
            return false;
        } else if ((required = getCareerEventField(seriesIndex, careerStage, careerEvent, 4)) != -1 && getCarField(column, 8) != required) {
            return false;
        } else if ((required = getCareerEventField(seriesIndex, careerStage, careerEvent, 5)) != -1 && getCarField(column, 4) != required) {
            return false;
        } else if ((required = getCareerEventField(seriesIndex, careerStage, careerEvent, 6)) != -1 && getCarField(column, 5) != required) {
            return false;
        } else if ((required = getCareerEventField(seriesIndex, careerStage, careerEvent, 7)) != -1 && getCarField(column, 6) != required) {
            return false;
        }
        return true;
    }

    // Rethrows a checked exception caught in onStateEvent (Thread.sleep): errors and runtime exceptions go on
    // unchanged, anything else is wrapped (CLDC has no exception cause).
    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof Error) {
            throw (Error) t;
        }
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        return new RuntimeException(t.toString());
    }

    // Grid presentation (state 44): the camera starts at the front of the grid, at the start line,
    // and no name tags are shown until it reaches the first pair of cars.
    private static void resetGridCamera() {
        resetCamera();
    }

    // A won race ends at the continue / retry prompt too (state 15 restores the saves for a retry).
    private static void openAfterRacePrompt() {
        pushUnique(15);
    }
}

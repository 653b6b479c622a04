import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas {

    static int selection;
    private static int[] counters;
    private static int activeMask;
    private static int pendingCount;
    private static int cursor;
    private static int stepLimit;
    private static int progressTarget;
    private static int frameCounter;
    private static int stateFlags;
    private static int pendingCode;
    private static boolean paused;
    private static byte[] tableData;
    private static String pendingText;
    private static int lineHeight;
    private static int scrollStep;
    private static int scrollOffset2;
    private static int lineSpacing;
    private static int baseScroll = GameCanvas.scrollSpeed << 1;
    private static String mapName;
    private static String imagePath;
    private static String titleText;
    private static boolean flagP;
    private static String infoLabelA;
    private static String infoLabelB;
    private static String infoLabelC;
    private static String infoLabelD;
    private static String infoLabelE;
    private static String infoLabelF;
    private static int[] iconIds = { 20, 21, 24, 23, 25, 28 };
    private static int[] thresholds = { 100, 80, 60 };
    private static int[] specialIds = { 87, 90, 91 };
    private static short[][] cellTable;
    private static short[] groupIds;
    private static short[] groupCounts;
    private static byte[][][] shapeData;
    private static short[] recordTable;
    private static short[][] levelTiles;
    private static short[] costs;
    private static short[] tileHeights;
    private static byte[][] spanTable;
    private static byte[] checksumBytes;
    private static short[] badges;
    private static short[][] keyFrames;
    private static short[][] edgeData;
    private static byte[][] flagTable;
    private static byte[][] frameTypes;
    private static int[][][] blockTable;
    private static short[] entryLabelIds;
    private static short[][] levelRows;
    private static short[][] entryData;
    private static short[] indexTable;
    static int configValue;
    static int frameCounter3;
    private static int[] cellIndices;
    private static int[] cellCounts;
    private static String[] dataStrings;
    private static byte[] mapFrames;
    private static byte[] dataD;
    private static byte[] dataE;
    private static String[] hintTexts;
    private static String[] descStrings;
    private static byte[] dataF;
    static int currentIndex;
    private static int rowIndex;
    private static int bitIndex;
    private static int menuMode;
    private static int lowerCount;
    private static int equalCount;
    private static StringBuffer textBuffer;
    private static int[] bestTimes;
    private static int[] columnOffsets;
    private static int[][][] frameSizes;
    private static byte[][] carGrid;
    private static boolean advancedEnabled;
    private static short[][][] extraData;
    private static short[] flagsB;
    private static int maxSteps;
    private static int speedBase2;
    private static int[][][] frameCurves;
    private static String bgmName;
    private static Image[] images;
    private static Sprite[] sprites2;
    static Sprite[] sprites;
    private static boolean needsRedraw;
    private static int[][] keyTimes;
    private static int[][] iconTable;
    private static int[][] keyYs;
    private static int[][] keyAlphas;
    private static int[][] baseX;
    private static int[][] scoreRowsB;
    private static int[][] scoreRowsC;
    private static int[][] flagsA;
    private static int[][] angles;
    private static int[][] scoreRowsF;
    static int[][][] stageData;
    private static int[][][] altCurveSets;
    private static int[][] vertexCounts;
    private static int[][][] edgeData2;
    private static int[][] edgeCounts;
    private static int[][][] objectTables;
    private static int[][] polygonCounts;
    private static boolean[] doneFlags;
    private static int[] itemMasks;
    static int[] bitmapBuffer;
    private static int[] mapping;

    private static void showMessage(int textId, int invSpeed)
    {
        pendingText = textId > 0 ? GameCanvas.getText(textId) : null;
        scrollStep = baseScroll;
        scrollOffset2 = invSpeed << 12;
        lineSpacing = 80;
        sprites2[1].measureText(pendingText, null);
        lineHeight = Sprite.lastWidth;
    }

    private static void showScrollingText(String text, int invSpeed)
    {
        scrollStep = baseScroll;
        scrollOffset2 = invSpeed << 12;
        pendingText = text;
        lineSpacing = 80;
        sprites2[1].measureText(pendingText, null);
        lineHeight = Sprite.lastWidth;
	}

    private static void drawScrollingText(int x, int ignored, int y)
	{
        if (pendingText == null)
            return;

        GameCanvas.graphics.setClip(x, 0, 240, GameCanvas.screenHeight);

        sprites2[1].drawText(GameCanvas.graphics, pendingText, GameCanvas.toInt(scrollOffset2), y, 20, true);

        // repeat the text across the rest of the row
        for (int j = GameCanvas.toInt(scrollOffset2) + lineHeight + lineSpacing;
             j < 240;
             j += lineHeight + lineSpacing)
        {
            sprites2[1].drawText(GameCanvas.graphics, pendingText, j, y, 20, true);
        }

        GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

    private static void scrollText(int speed)
	{
        scrollOffset2 -= scrollStep;
        if (GameCanvas.toInt(scrollOffset2) + lineHeight < 0)
        {
            scrollOffset2 += (lineHeight + lineSpacing) << 12;
        }
	}

	private static void updateState(int codedId)
	{
        // ── INIT ─────────────────────────────────────────────────────────────
		if (codedId == 0)
		{
            for (int i = 0; i < 3; i++) {
                try { SoundPlayer.stop();    } catch (Exception exception) {}
                try { Animator.pulse(0); } catch (Exception exception) {}
                try { Thread.sleep(10L);        } catch (Exception exception) {}
            }

            setClip(-1, -1);

            if ((stateFlags & 8) != 0)
            {
                currentIndex++;
                if (menuMode == 1) bitIndex++;
            }

            GameCanvas.openPack("/6");
            if (sprites[29] == null) loadSlot(29, false);

            if ((stateFlags & 2) != 0 || (stateFlags & 8) != 0)
            {
                releaseSlot(10);
                releaseSlot(30);
                loadSlot(30, false);
                setSlotAlpha(30, dataD[currentIndex]);
            }
            GameCanvas.closePack();
            if ((stateFlags & 2) != 0 || (stateFlags & 8) != 0)
            {
                GameCanvas.openPack("/11");
                loadSlot(10, false);
                GameCanvas.closePack();
            }
            bitmapBuffer = Sprite.pixelBuffer;
            if (sprites2[1] == null)
            {
                GameCanvas.openPack("/5");
                sprites2[1] = buildSprite(1, 0x1f, 255, true, true);
                sprites2[1].setMapping((short[]) GameCanvas.loadData(5));
                GameCanvas.closePack();
            }
            GameCanvas.clearTexts();
            GameCanvas.loadTexts(bgmName, 1);

            imagePath = GameCanvas.getText(0);
            titleText = GameCanvas.getText(1);
            GameCanvas.closePack();
            int flags = stateFlags;
            paused = false;
            frameCounter = 0;
            pendingCount = 0;
            cursor = 0;
            activeMask = flags;
            stepLimit = mapFlags(flags);
            progressTarget = 0;
            if ((activeMask & 2) != 0)       progressTarget = 306;
            else if ((activeMask & 4) != 0)  progressTarget = 174;
            else if ((activeMask & 8) != 0) progressTarget = 306;
            resetTimer();
            needsRedraw = true;
		}

        // ── END ──────────────────────────────────────────────────────────────
		if (codedId == 3)
        {
            releaseSlot(29);
            stateFlags = 0;
            imagePath = null;
            titleText = null;
            System.gc();
        }

        // ── UPDATE ───────────────────────────────────────────────────────────
		if (codedId == 1)
        {
            if ((activeMask & 2) != 0)         runStage(false, false);
            else if ((activeMask & 8) != 0)  runStage(true, menuMode == 1);
            else if ((activeMask & 4) != 0)
            {
                // one loading step per update
                switch (pendingCount)
                {
                    case 0:
                        releaseLevelData(true);
                        GameCanvas.bindKey(false, 50, 8);
                        GameCanvas.bindKey(false, 52, 10);
                        GameCanvas.bindKey(false, 54, 12);
                        GameCanvas.bindKey(false, 56, 14);
                        GameCanvas.bindKey(false, 53, 11);
                        break;

                    case 1:
                        GameCanvas.loadTexts(bgmName, 2);
                        GameCanvas.openPack("/8");
                        GameCanvas.seekEntry(0);
                        int flagTypeCount = GameCanvas.readByte() & 0xFF;
                        cellTable = new short[flagTypeCount][];
                        groupIds   = new short[flagTypeCount];
                        groupCounts  = new short[flagTypeCount + 1];
                        shapeData      = new byte[flagTypeCount][][];
                        for (int i = 0; i < flagTypeCount; i++)
                            for (int j = 0; j < 1; j++)
                                groupIds[i + j] = (short) GameCanvas.readShort();
                        // per type: record count followed by its records, 10 values each
                        for (int i = 0; i < flagTypeCount; i++)
                        {
                            int cnt = GameCanvas.readByte() & 0xFF;
                            cellTable[i]  = new short[cnt * 10];
                            groupCounts[i]   = (short) cnt;
                            shapeData[i] = new byte[cnt][];
                            for (int j = 0; j < cellTable[i].length; j++)
                                if (j % 10 == 9)
                                    cellTable[i][j] = (short) GameCanvas.readShort();
                                else
                                    cellTable[i][j] = (short) (GameCanvas.readByte() & 0xFF);
                        }
                        // the last slot holds the total count
                        for (int i = 0; i < flagTypeCount; i++) groupCounts[flagTypeCount] += groupCounts[i];
                        for (int i = 0; i < flagTypeCount; i++)
                            for (int j = 0; j < shapeData[i].length; j++)
                            {
                                int poseCount = GameCanvas.readByte() & 0xFF;
                                shapeData[i][j] = new byte[poseCount];
                                for (int k = 0; k < poseCount; k++)
                                    shapeData[i][j][k] = (byte) GameCanvas.readByte();
                            }
                        int poleCount = GameCanvas.readByte() & 0xFF;
                        recordTable = new short[poleCount * 8];
                        for (int i = 0; i < recordTable.length; i++)
                        {
                            recordTable[i] = (short) readSignedByte();
                        }
                        int carDataRows = GameCanvas.readByte() & 0xFF;
                        levelTiles = new short[carDataRows][];
                        costs = new short[carDataRows * 3];
                        tileHeights = new short[carDataRows];
                        for (int i = 0; i < carDataRows; i++)
                        {
                            for (int j = 0; j < 1; j++)
                                tileHeights[i + j] = (short) GameCanvas.readShort();
                        }
                        for (int i = 0; i < costs.length; i++)
                        {
                            if (i % 3 == 1)
                            {
                                costs[i] = (short) readSignedByte();
                            }
                            else
                            {
                                costs[i] = (short) GameCanvas.readShort();
                            }
                        }
                        for (int i = 0; i < carDataRows; i++)
                        {
                            int sH = GameCanvas.readByte() & 0xFF;
                            levelTiles[i] = new short[sH * 3];
                            for (int j = 0; j < levelTiles[i].length; j++)
                                levelTiles[i][j] = (short) (GameCanvas.readByte() & 0xFF);
                        }
                        int stageCount = GameCanvas.readByte() & 0xFF;
                        spanTable = new byte[stageCount][carDataRows + 1];
                        checksumBytes = new byte[stageCount];
                        badges = new short[stageCount * 3];
                        keyFrames = new short[stageCount][carDataRows * 3];
                        edgeData = new short[stageCount][];
                        flagTable = new byte[stageCount][];
                        frameTypes = new byte[stageCount][];
                        blockTable = new int[stageCount][][];
                        entryLabelIds = new short[stageCount];
                        levelRows = new short[stageCount][];
                        for (int i = 0; i < stageCount; i++)
                        {
                            for (int j = 0; j < 1; j++)
                                entryLabelIds[i + j] = (short) GameCanvas.readShort();
                        }
                        for (int i = 0; i < stageCount; i++) {
                            for (int j = 0; j < carDataRows + 1; j++) {
                                spanTable[i][j] = (byte) GameCanvas.readByte();
                            }
                        }
                        for (int i = 0; i < stageCount; i++) {
                            checksumBytes[i] = (byte) GameCanvas.readByte();
                        }
                        for (int i = 0; i < stageCount; i++) {
                            levelRows[i] = new short[checksumBytes[i]];
                            for (int j = 0; j < levelRows[i].length; j++) {
                                levelRows[i][j] = (short) GameCanvas.readShort();
                            }
                        }
                        for (int i = 0; i < badges.length; i++) {
                            if (i % 3 == 1) {
                                badges[i] = (short) readSignedByte();
                            } else {
                                badges[i] = (short) GameCanvas.readShort();
                            }
                        }
                        for (int i = 0; i < stageCount; i++) {
                            for (int j = 0; j < keyFrames[i].length; j++) {
                                if (j % 3 == 1) {
                                    keyFrames[i][j] = (short) (readSignedByte() + 0);
                                } else {
                                    keyFrames[i][j] = (short) GameCanvas.readShort();
                                }
                            }
                        }
                        for (int i = 0; i < stageCount; i++) {
                            edgeData[i] = new short[checksumBytes[i] * 3];
                            for (int j = 0; j < edgeData[i].length; j++) {
                                if (j % 3 == 1) {
                                    edgeData[i][j] = (short) (readSignedByte() + 0);
                                } else {
                                    edgeData[i][j] = (short) GameCanvas.readShort();
                                }
                            }
                        }
                        for (int i = 0; i < stageCount; i++) {
                            flagTable[i] = new byte[checksumBytes[i]];
                            for (int j = 0; j < flagTable[i].length; j++) {
                                flagTable[i][j] = (byte) GameCanvas.readByte();
                            }
                        }
                        for (int i = 0; i < stageCount; i++) {
                            frameTypes[i] = new byte[checksumBytes[i]];
                            for (int j = 0; j < frameTypes[i].length; j++) {
                                frameTypes[i][j] = (byte) GameCanvas.readByte();
                            }
                        }
                        for (int i = 0; i < stageCount; i++) {
                            blockTable[i] = new int[checksumBytes[i]][];
                            for (int j = 0; j < blockTable[i].length; j++) {
                                // 13 values per entry
                                int segN = GameCanvas.readByte() & 0xFF;
                                blockTable[i][j] = new int[segN * 13];
                                for (int k = 0; k < blockTable[i][j].length; k++) {
                                    if (k % 13 == 11 || k % 13 == 12) // indices 11 and 12 are stored as int32
                                    {
                                        blockTable[i][j][k] = GameCanvas.readInt();
                                    }
                                    else if (k % 13 == 9 || k % 13 == 10) {
                                        blockTable[i][j][k] = GameCanvas.readShort();
                                    } else {
                                        blockTable[i][j][k] = readSignedByte();
                                    }
                                }
                            }
                        }
                        int lobbyCount = GameCanvas.readByte() & 0xFF;
                        entryData = new short[lobbyCount][];
                        indexTable = new short[lobbyCount];
                        for (int i = 0; i < lobbyCount; i++) {
                            for (int j = 0; j < 1; j++)
                                indexTable[i + j] = (short) GameCanvas.readShort();
                        }
                        for (int i = 0; i < lobbyCount; i++) {
                            int idc = GameCanvas.readByte() & 0xFF;
                            entryData[i] = new short[idc * 5];
                            for (int j = 0; j < entryData[i].length; j++) {
                                if (j % 5 == 4) {
                                    entryData[i][j] = (short) GameCanvas.readShort();
                                } else {
                                    entryData[i][j] = (short) (GameCanvas.readByte() & 0xFF);
                                }
                            }
                        }
                        GameCanvas.closePack();
                        loadTables();
                        stageData = new int[13][][];
                        altCurveSets = new int[13][][];
                        vertexCounts = new int[13][];
                        edgeData2 = new int[13][][];
                        edgeCounts = new int[13][];
                        objectTables = new int[13][][];
                        polygonCounts = new int[13][];
                        keyTimes = new int[13][];
                        iconTable = new int[13][];
                        keyYs = new int[13][];
                        keyAlphas = new int[13][];
                        baseX = new int[13][];
                        scoreRowsB = new int[13][];
                        scoreRowsC = new int[13][];
                        flagsA = new int[13][];
                        angles = new int[13][];
                        scoreRowsF = new int[13][];
                        GameCanvas.openPack("/18");
                        for (int i = 0; i < recordTable.length / 8; i++) {
                            short stageIndex = recordTable[(i * 8) + 1];
                            if (stageIndex != -1) {
                                GameCanvas.seekEntry(stageIndex);
                                int stretchCount = GameCanvas.readByte() & 0xFF;
                                keyTimes[stageIndex] = new int[stretchCount];
                                iconTable[stageIndex] = new int[stretchCount];
                                keyYs[stageIndex] = new int[stretchCount];
                                keyAlphas[stageIndex] = new int[stretchCount];
                                baseX[stageIndex] = new int[stretchCount];
                                scoreRowsB[stageIndex] = new int[stretchCount];
                                scoreRowsC[stageIndex] = new int[stretchCount];
                                flagsA[stageIndex] = new int[stretchCount];
                                angles[stageIndex] = new int[stretchCount];
                                scoreRowsF[stageIndex] = new int[stretchCount];
                                for (int j = 0; j < stretchCount; j++) {
                                    keyTimes[stageIndex][j] = GameCanvas.readShort();
                                    iconTable[stageIndex][j] = GameCanvas.readShort();
                                    keyYs[stageIndex][j] = GameCanvas.readShort();
                                    keyAlphas[stageIndex][j] = (GameCanvas.readByte() & 0xFF);
                                    baseX[stageIndex][j] = GameCanvas.readInt();
                                    scoreRowsB[stageIndex][j] = readSignedByte();
                                    scoreRowsC[stageIndex][j] = readSignedByte();
                                    flagsA[stageIndex][j] = (GameCanvas.readByte() & 0xFF);
                                    angles[stageIndex][j] = GameCanvas.readShort();
                                    scoreRowsF[stageIndex][j] = (GameCanvas.readByte() & 0xFF);
                                }
                                int stageObjectCount = GameCanvas.readByte() & 0xFF;
                                stageData[stageIndex] = new int[stageObjectCount][18];
                                altCurveSets[stageIndex] = new int[stageObjectCount][];
                                vertexCounts[stageIndex] = new int[stageObjectCount];
                                edgeData2[stageIndex] = new int[stageObjectCount][];
                                edgeCounts[stageIndex] = new int[stageObjectCount];
                                objectTables[stageIndex] = new int[stageObjectCount][];
                                polygonCounts[stageIndex] = new int[stageObjectCount];
                                for (int j = 0; j < stageObjectCount; j++) {
                                    stageData[stageIndex][j][0] = (GameCanvas.readByte() & 0xFF);
                                    stageData[stageIndex][j][1] = readSignedInt();
                                    stageData[stageIndex][j][2] = readSignedInt();
                                    stageData[stageIndex][j][3] = readSignedInt();
                                    stageData[stageIndex][j][4] = (GameCanvas.readByte() & 0xFF);
                                    stageData[stageIndex][j][5] = (GameCanvas.readByte() & 0xFF);
                                    stageData[stageIndex][j][6] = readSignedShort();
                                    stageData[stageIndex][j][7] = readSignedShort();
                                    stageData[stageIndex][j][8] = readSignedByte();
                                    stageData[stageIndex][j][9] = readSignedByte();
                                    stageData[stageIndex][j][10] = readSignedByte();
                                    stageData[stageIndex][j][11] = readSignedByte();
                                    stageData[stageIndex][j][12] = GameCanvas.readShort();
                                    stageData[stageIndex][j][13] = (readSignedByte());
                                    stageData[stageIndex][j][14] = (readSignedByte());
                                    stageData[stageIndex][j][15] = (GameCanvas.readByte() & 0xFF);
                                    stageData[stageIndex][j][16] = (GameCanvas.readByte() & 0xFF);
                                    stageData[stageIndex][j][17] = (GameCanvas.readByte() & 0xFF);
                                    int segmentCount1 = (GameCanvas.readByte() & 0xFF);
                                    vertexCounts[stageIndex][j] = segmentCount1;
                                    altCurveSets[stageIndex][j] = new int[segmentCount1 * 3];
                                    for (int k = 0; k < segmentCount1; k++) {
                                        altCurveSets[stageIndex][j][k * 3] = GameCanvas.readShort();
                                        altCurveSets[stageIndex][j][(k * 3) + 1] = (GameCanvas.readByte() & 0xFF);
                                        altCurveSets[stageIndex][j][(k * 3) + 2] = GameCanvas.readShort();
                                    }
                                    int segmentCount = (GameCanvas.readByte() & 0xFF);
                                    edgeCounts[stageIndex][j] = segmentCount;
                                    edgeData2[stageIndex][j] = new int[segmentCount * 6];
                                    for (int k = 0; k < segmentCount; k++) {
                                        edgeData2[stageIndex][j][k * 6] = (GameCanvas.readByte() & 0xFF);
                                        edgeData2[stageIndex][j][(k * 6) + 1] = (short) GameCanvas.readShort();
                                        edgeData2[stageIndex][j][(k * 6) + 2] = (GameCanvas.readByte() & 0xFF);
                                        edgeData2[stageIndex][j][(k * 6) + 3] = (short) (GameCanvas.readShort());
                                        edgeData2[stageIndex][j][(k * 6) + 4] = (short) (GameCanvas.readShort());
                                        edgeData2[stageIndex][j][(k * 6) + 5] = 0;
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
                                    int polygon_counts2 = (GameCanvas.readByte() & 0xFF);
                                    if (polygon_counts2 > 0) {
                                        polygonCounts[stageIndex][j] = polygon_counts2;
                                        objectTables[stageIndex][j] = new int[polygon_counts2];
                                        for (int k = 0; k < polygon_counts2; k++) {
                                            objectTables[stageIndex][j][k] = (GameCanvas.readShort());
                                        }
                                    }
                                    int pointIdx = getRecordFirst(i);
                                    if (extraData == null) extraData = new short[13][][];
                                    if (extraData[pointIdx] == null) extraData[pointIdx] = new short[stageObjectCount][];
                                    int techDataLen;
                                    if ((techDataLen = readSignedShort()) > 0) {
                                        extraData[pointIdx][j] = new short[techDataLen];
                                        for (int k = 0; k < techDataLen; k++) {
                                            extraData[pointIdx][j][k] = (short) readSignedShort();
                                        }
                                    }
                                }
                            }
                        }

                        GameCanvas.closePack();
                        for (int i = 0; i < recordTable.length / 8; i++) {
                            int pointIdx = getRecordFirst(i);
                            int maxNumber = GameCanvas.fixedDiv(speedBase2, maxSteps);
                            GameCanvas.openPack("/17");
                            GameCanvas.seekEntry(pointIdx);
                            if (frameCurves == null) frameCurves = new int[13][3][];
                            frameCurves[pointIdx][0] = new int[36];
                            frameCurves[pointIdx][1] = new int[36];
                            frameCurves[pointIdx][2] = new int[36];
                            for (int baseOff = 0; baseOff < 36; baseOff++) {
                                frameCurves[pointIdx][0][baseOff] = (GameCanvas.readShort());
                                int movX = (readSignedByte());
                                movX = movX << 12;
                                movX = GameCanvas.fixedMul(movX, maxNumber);
                                frameCurves[pointIdx][1][baseOff] = movX;
                                int movY = (readSignedByte());
                                movY = movY << 12;
                                movY = GameCanvas.fixedMul(movY, maxNumber);
                                frameCurves[pointIdx][2][baseOff] = movY;
                            }
                            GameCanvas.closePack();
                        }

                        if (carGrid == null) {
                            carGrid = new byte[getTotalSlots()][entryData.length];
                        }
                        advancedEnabled = true;
                        if (bestTimes == null) {
                            bestTimes = new int[(recordTable.length / 8) * 2];
                            for (int i = 0; i < bestTimes.length; i += 2) {
                                bestTimes[i] = ((baseX[getRecordFirst(i / 2)][0]) * 4096) / 1000;
                            }
                        }
                        if (columnOffsets == null) {
                            int recordCount = 0;
                            for (int i = 0; i < levelTiles.length; i++) {
                                recordCount += getSegmentCount(i);
                            }
                            columnOffsets = new int[recordCount * 2];
                        }
                        if (frameSizes == null) {
                            frameSizes = new int[blockTable.length][][];
                            for (int i = 0; i < blockTable.length; i++) {
                                frameSizes[i] = new int[checksumBytes[i]][];
                                for (int j = 0; j < checksumBytes[i]; j++) {
                                    int pointC = getCellCount(i, j);
                                    frameSizes[i][j] = new int[pointC * 3];
                                }
                            }
                        }

                        buildLayout();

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
                        for (int i = 0; i < getTotalSlots(); i++)
                            setSlot(getSpeed(i), 1, false, false);

                        cursor     = 0;
                        GameCanvas.openPack("/12");
                        break;

                    case 4: // one marked slot per step; the step is repeated until all are done
                        while (cursor < 70 && !doneFlags[cursor]) { cursor++; frameCounter++; }
                        if (cursor >= 70)
                        {
                            cursor = 0;
                        }
                        else
                        {
                            if (cursor >= 43)
                                loadSlot(cursor, false);
                            cursor++;
                            pendingCount--;
                        }
                        break;

                    case 5:
                        GameCanvas.closePack();
                        for (int i = 0; i < getTotalSlots(); i++)
                        {
                            int sid = getSpeed(i);
                            if (sid >= 0) doneFlags[sid] = false;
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

                        cursor     = 0;
                        break;

                    case 6: // one marked slot per step; the step is repeated until all are done
                        while (cursor < 70 && !doneFlags[cursor]) { cursor++; frameCounter++; }
                        if (cursor >= 70)
                        {
                            cursor = 0;
                        }
                        else
                        {
                            if (cursor >= 43)
                            {
                                Sprite sprite = sprites[cursor];
                                int mask = itemMasks[cursor];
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
                            doneFlags[cursor] = false;
                            cursor++;
                            pendingCount--;
                        }
                        break;

                    case 8:
                        for (int i = 0; i < getTotalSlots(); i++)
                        {
                            int spi = getSpeed(i);
                            if (spi >= 0)
                            {
                                Effects.release(spi, 32);
                                sprites[spi].freeData();
                            }
                        }
                        break;

                    case 10:
                        GameCanvas.openPack("/5");
                        break;

                    case 14:
                        SoundPlayer.release();
                        SoundPlayer.initialize(16);
                        markQueued(5, false);
                        markQueued(15, false);
                        markQueued(14, false);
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
                        if (sprites2[0] == null) sprites2[0] = buildSprite(0, 3, 255, true, true);
                        if (sprites2[2] == null) sprites2[2] = buildSprite(2, 0xf, 255, true, true);
                        break;
                    case 12:
                        sprites2[0].setMapping((short[])GameCanvas.loadData(4));
                        sprites2[2].setMapping((short[])GameCanvas.loadData(6));
                        break;
                    case 15:
                        advanceQueue();
                        break;

                    case 13:
                        GameCanvas.closePack();
                        break;
                    default: break;
                }
            }

            if (!paused)
            {
                frameCounter++;
                if (++pendingCount >= stepLimit)
                {
                    frameCounter = progressTarget;
                    // drop the finished phase and go on with the next one
                    if      ((activeMask & 2) != 0) activeMask &= ~2;
                    else if ((activeMask & 4) != 0) activeMask &= ~4;
                    else if ((activeMask & 8) != 0) activeMask &= ~8;
                    if (activeMask == 0)
                    {
                        paused = true;
                    }
                    else
                    {
                        pendingCount = 0;
                        stepLimit  = mapFlags(activeMask);
                    }
                }
            }
            if (paused)
            {
                consumeTicks((GameCanvas.frameTime << 12) / 1000);
                needsRedraw = true;
                int stateCode = GameCanvas.getAction();
                if (stateCode == 5 || stateCode == 11)
                    pushUnique(pendingCode);
            }
		}

        // ── PAINT ────────────────────────────────────────────────────────────
		if (codedId == 2)
        {
			boolean needsRedraw2 = needsRedraw | GameCanvas.forceRedraw;
            GameCanvas.setClipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            if (needsRedraw2)
            {
                GameCanvas.graphics.setColor(0x00ADB4BC);
                GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                if ((stateFlags & 2) == 0 && (stateFlags & 8) == 0)
                {
                    if ((stateFlags & 4) != 0)
                    {
                        sprites2[1].setPalette(2);
                        short[] lines = sprites2[1].wrapText(mapName, 200);
                        sprites2[1].startLine = 0;
                        sprites2[1].drawWrappedText(GameCanvas.graphics, mapName, lines, 120, 160, 0, -1, 3, -1);
                        sprites2[1].restore();
                    }
                }
                else if (menuMode == 1)
                {
                    int x0 = 120;
                    int yO = -48;
                    if (getSegmentCount(rowIndex) > 4) { yO = -80; sprites[4].drawFrame(GameCanvas.graphics, 10, x0, 20, 0, 0, 0); sprites[4].drawFrame(GameCanvas.graphics, 0xC + bitIndex, x0, 20, 0, 0, 0); }
                    else { sprites[4].drawFrame(GameCanvas.graphics, 0xB, x0, 20, 0, 0, 0);
                           sprites[4].drawFrame(GameCanvas.graphics, 0xD + bitIndex, x0, 20, 0, 0, 0); }
                    for (int x = 0; x < getSegmentCount(rowIndex); x++) {
                        sprites2[1].setPalette(1);
                        sprites2[1].drawText(GameCanvas.graphics, String.valueOf(x + 1), x0 + yO, 33, 3, true);
                        if (isBitSet(rowIndex, x)) {
                            sprites[4].drawFrame(GameCanvas.graphics,
                                0x13, x0 + yO + 10, 41, 0, 0, 0);
                        }
                        x0 += 32;
                    }
                    textBuffer.delete(0, textBuffer.length());
                    textBuffer.append(hintTexts[currentIndex]);
                    if (equalCount > 1) {
                        textBuffer.append(" ");
                        textBuffer.append(String.valueOf(lowerCount + 1));
                    }
                    sprites2[1].setPalette(2);
                    sprites2[1].drawText(GameCanvas.graphics, textBuffer.toString(), 120, 70, 17, true);
                    sprites2[1].drawText(GameCanvas.graphics, dataStrings[currentIndex], 120, 90, 17, true);
                    sprites2[1].setPalette(2);
                    short[] aa = sprites2[1].wrapText(descStrings[currentIndex], 200);
                    sprites2[1].startLine = 0;
                    sprites2[1].drawWrappedText(GameCanvas.graphics, descStrings[currentIndex], aa, 120, 170, 0, -1, 3, -1);
                    sprites2[1].restore();
                }
                else
                {
                    sprites2[1].setPalette(2);
                    sprites2[1].drawText(GameCanvas.graphics, hintTexts[currentIndex], 120, 20, 17, true);
                    sprites2[1].drawText(GameCanvas.graphics, dataStrings[currentIndex], 120, 40, 17, true);
                    sprites[30].drawFrame(GameCanvas.graphics, dataD[currentIndex], 40, 85, 0, 0, 0);
                    sprites2[1].drawText(GameCanvas.graphics, infoLabelA, 35, 180, 20, true);
                    sprites2[1].drawText(GameCanvas.graphics, infoLabelB, 165, 180, 17, true);
                    sprites2[1].drawText(GameCanvas.graphics, infoLabelC, 35, 205, 20, true);
                    sprites2[1].drawText(GameCanvas.graphics, infoLabelD, 165, 205, 17, true);
                    sprites2[1].drawText(GameCanvas.graphics, infoLabelE, 35, 230, 20, true);
                    sprites2[1].drawText(GameCanvas.graphics, infoLabelF, 165, 230, 17, true);
                }

                // bottom line: the title text once loading is done, the image path while loading
                sprites2[1].setPalette(2);
                if (paused)
                {
                    if (hasTimeLeft())
                        sprites2[1].drawText(GameCanvas.graphics, titleText, 10, 264, 20, true);
                }
                else
                {
                    sprites2[1].drawText(GameCanvas.graphics, imagePath, 10, 264, 20, true);
                }
                needsRedraw = false;
            }
            int totalTicks = progressTarget == 0 ? 100 : progressTarget;

            // map preview with the path drawn up to the current progress
            if (((stateFlags & 2) != 0 || (stateFlags & 8) != 0) && menuMode != 1)
			{
                byte label = mapFrames[currentIndex];
				int ox     = sprites[10].getFrameX(label);
				int oy     = sprites[10].getFrameY(label);
				int fw     = sprites[10].getFrameWidth(label);
				int fh     = sprites[10].getFrameHeight(label);
                GameCanvas.graphics.setColor(0x00ADB4BC);
                GameCanvas.graphics.fillRect(170 + ox, 120 + oy, fw, fh);
                sprites[10].drawFrame(GameCanvas.graphics, label, 170, 120, 0, 0, 0);
                if (flagsB != null)
                {
                    int lastX = 170 + ox + flagsB[1];
                    int lastY = 120 + oy + flagsB[2];
                    if (frameCounter != progressTarget || !hasTimeLeft())
                    for (int i = 1; i <= frameCounter; i++)
                    {
                        int ds = i * ((flagsB.length / 3) - 1) / progressTarget;
                        int tx = 170 + ox + flagsB[ds * 3 + 1];
                        int ty = 120 + oy + flagsB[ds * 3 + 2];
                        GameCanvas.graphics.setColor(0x00FF0000);
                        GameCanvas.drawLine(tx, ty, lastX, lastY);
                        lastX = tx;
                        lastY = ty;
                    }
                }
			}

            // bottom progress bar
            Sprite pb = sprites[29];
            int pbX = pb.getFrameWidth(0);
            int pbY = pb.getFrameHeight(0);
            int pbW = (234 * frameCounter) / totalTicks;
			if (pbW > 234) pbW = 234;
            GameCanvas.graphics.setColor(0x0081909A);
            GameCanvas.fillRect(0, 284, GameCanvas.screenWidth, 18);
            GameCanvas.setClipRect(3, 287, GameCanvas.screenWidth - 6, pbY);
            
            sprites[29].drawFrame(GameCanvas.graphics, 1, 3 + pbW, 287, 0, 0, 0);
            
            // fill the bar leftwards from its end
            for (int rx = (3 + pbW); rx >= 3; rx -= pbX) {
                sprites[29].drawFrame(GameCanvas.graphics, 0, rx, 287, 0, 0, 0);
            }
            GameCanvas.setClipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}
	}

}

public final class GameScreen
extends GameCanvas {

    private static boolean hasSound;

    private static boolean debugMode = false;

    private static boolean paused;

    private static boolean blinkOn;

    private static short[] counterSlots;

    private static int lastState;

    private static byte[] actionData;

    private static byte[] tableData;

    static int activeFrame;

    private static String infoLabelB;

    private static String infoLabelC;

    private static int bestTime;

    private static int[] iconIds = new int[]{20, 21, 24, 23, 25, 28};

    private static int[] bonusIds = new int[]{-1, 9, 34, 35, 8, 7};

    private static int[] buttonKeys = new int[]{87, 90, 91};

    private static int[][] slotTable;

    private static short[][] levelTiles;

    private static byte[][] spanTable;

    private static short[] badges;

    private static int[][][] blockTable;

    static int regionCount;

    static int SCREEN_H;

    static int accumulator;

    static int accumulatorMax;

    private static int[] cellCounts;

    private static byte[] dataA;

    private static byte[] trackTypes;

    private static byte[] bonusFlags;

    private static byte[] dataD;

    private static int[] bestRates;

    private static int slotCount;

    private static int rowIndex;

    private static int bitIndex;

    private static int stageIndex;

    private static int cellIndex;

    private static int battleIndex;

    private static int bonusSeed;

    private static int menuMode;

    private static int[][] bestTimes3;

    private static int[] frameDurations;

    private static int[] carIds;

    private static int careerTime;

    private static byte[] profileBytes;

    private static byte[] careerBytes;

    private static boolean hasPrevLevel;

    private static boolean hasColumnUnlock;

    private static boolean allRowsDone;

    private static boolean allCellsDone;

    private static boolean isBusy;

    private static boolean hasLocked;

    private static int[] bestTimes;

    private static int[] columnOffsets;

    private static int[][][] frameSizes;

    private static byte[][] carGrid;

    private static boolean advancedEnabled;

    static int targetWindow;
    static int targetLevel;
    static int targetIndex;
    private static int cameraPosition;
    static int cameraVelocity;
    static int carX;
    static int carY;
    static int carSpeed;
    static int baseOffset;
    static int trackLength;
    static int[] angleTable;
    private static int[] valueTable;
    static Kart player;
    private static int lastCellValue;

    private static void advanceTrend(int newSpeed, int newY, boolean reset)
    {
        GameScreen.updateCarState(carX, carSpeed, carY, newSpeed, newY, true);
        if(reset)
            carSpeed = targetWindow;
        carY = targetLevel;
        if(carX != targetIndex)
        {
            boolean flag = false;
            if(targetIndex > carX || carX - targetIndex > (trackLength >> 1))
                flag = true;
            for(int i = carX; i != targetIndex; cameraPosition += angleTable[i])
                if(flag)
                    i = GameScreen.nextIndex(i);
                else
                    i = GameScreen.previousIndex(i);

            carX = targetIndex;
        }

        int j = GameScreen.nextIndex(carX);
        if(angleTable[j] != 0)
        {
            int k;
            if(angleTable[j] > 0)
                k = 1024 + GameCanvas.scaleFixed((baseOffset + carSpeed) * GameCanvas.angleScale(angleTable[j]));
            else
                k = 1024 + GameCanvas.scaleFixed((baseOffset + carSpeed * -1) * GameCanvas.angleScale(-angleTable[j]));
            newY = (carY << 10) / k;
        }
        else
            newY = carY;
        cameraVelocity = (angleTable[carX] * (1024 - newY)) / 1024;
    }

    private static void addScore(int amount)
    {
        if((careerTime += amount) > 999999)
            careerTime = 999999;
    }

    private static void initProfile()
    {
        if(profileBytes != null && careerBytes != null)
            return;
        profileBytes = new byte[levelTiles.length + GameScreen.sumChecksum() + GameScreen.getTotalCellCount() + blockTable.length];
        careerBytes = new byte[GameScreen.sumChecksum() + GameScreen.getTotalCellCount() + levelTiles.length];
        hasPrevLevel = false;
        hasColumnUnlock = false;
        allRowsDone = false;
        allCellsDone = false;
        isBusy = false;
        hasLocked = false;

        try{
            restoreCareer();
        }catch(Exception e){
            return;
        }
    }

    private static void loadProgress()
    {
        try{
            actionData = null;
            actionData = GameCanvas.readResource("Real_Driving");
            tableData = null;
            tableData = GameCanvas.readResource("Real_Driving_Career");
        }catch(Exception e){
        }
        hasPrevLevel = false;
        hasColumnUnlock = false;
        allRowsDone = false;
        allCellsDone = false;
        isBusy = false;
        hasLocked = false;
        boolean flag = false;
        if(GameScreen.menuMode == 1)
        {
            if((profileBytes[GameScreen.rowIndex] & (1 << GameScreen.bitIndex)) == 0)
            {
                profileBytes[GameScreen.rowIndex] |= 1 << GameScreen.bitIndex;
                flag = true;
                if(GameScreen.areBitsSet(GameScreen.rowIndex, GameScreen.getSegmentCount(GameScreen.rowIndex)))
                {
                    isBusy = true;
                    lastState = 21;
                }
            }
        } else
        if(GameScreen.menuMode == 2)
        {
            int i = levelTiles.length + GameScreen.sumFrameDurations(GameScreen.stageIndex) + GameScreen.battleIndex;
            if((profileBytes[i] & (1 << GameScreen.bonusSeed)) == 0)
            {
                profileBytes[i] |= 1 << GameScreen.bonusSeed;
                flag = true;
                for(int j = 0; j < GameScreen.slotCount; j++)
                    if(GameScreen.dataA[j] < GameScreen.bestTime && !GameScreen.hasBadge(GameScreen.dataA[j]))
                    {
                        hasLocked = true;
                        break;
                    }

                if(GameScreen.areBitsSet(i, GameScreen.getCellCount(GameScreen.stageIndex, GameScreen.battleIndex)))
                {
                    int k = GameScreen.sumFrameDurations(GameScreen.stageIndex) + GameScreen.battleIndex;
                    hasPrevLevel = careerBytes[k] == 0;
                    int l = levelTiles.length + GameScreen.sumChecksum() + GameScreen.sumRowCounts(GameScreen.stageIndex) + GameScreen.cellIndex;
                    byte b = profileBytes[l];
                    int i1 = GameScreen.stageIndex;
                    int j1 = GameScreen.battleIndex;
                    // walk the spans of the stage until the remaining offset falls inside one
                    int k1 = -1;
                    for(int l1 = 0; l1 < GameScreen.spanTable[i1].length; l1++)
                    {
                        int span;
                        if((span = GameScreen.getSpanLength(i1, l1)) > j1)
                        {
                            k1 = j1;
                            break;
                        }
                        j1 -= span;
                    }

                    if((b & (1 << k1)) == 0)
                    {
                        profileBytes[l] |= 1 << k1;
                        flag = true;
                        lastState = 26;
                        if(GameScreen.areBitsSet(l, GameScreen.getSpanLength(GameScreen.stageIndex, GameScreen.cellIndex)))
                        {
                            int i2 = GameScreen.sumChecksum() + GameScreen.sumRowCounts(GameScreen.stageIndex) + GameScreen.cellIndex;
                            hasColumnUnlock = careerBytes[i2] == 0;
                            int j2 = levelTiles.length + GameScreen.sumChecksum() + GameScreen.getTotalCellCount() + GameScreen.stageIndex;
                            if((profileBytes[j2] & (1 << GameScreen.cellIndex)) == 0)
                            {
                                profileBytes[j2] |= 1 << GameScreen.cellIndex;
                                flag = true;
                                int k2 = 1 << GameScreen.cellIndex;
                                int l2 = levelTiles.length + GameScreen.sumChecksum() + GameScreen.getTotalCellCount();
                                boolean flag1 = true;
                                for(int i3 = 0; i3 < blockTable.length; i3++)
                                    if((profileBytes[l2 + i3] & k2) == 0)
                                    {
                                        flag1 = false;
                                        break;
                                    }

                                if(flag1)
                                    allRowsDone = true;
                                if(GameScreen.areBitsSet(j2, levelTiles.length))
                                {
                                    lastState = 25;
                                    boolean flag2 = true;
                                    for(int j3 = 0; j3 < blockTable.length; j3++)
                                        if(!GameScreen.areBitsSet(levelTiles.length + GameScreen.sumChecksum() + GameScreen.getTotalCellCount() + j3, levelTiles.length))
                                        {
                                            flag2 = false;
                                            break;
                                        }

                                    if(flag2)
                                        allCellsDone = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        if(flag)
            saveCareer();
    }

    private static boolean isFullyMarked(int i)
    {
        int j = GameScreen.getSegmentCount(i);
        for(int k = 0; k < j; k++)
            if((profileBytes[i] & (1 << k)) == 0)
                return false;

        return true;
    }

    private static boolean isBitSet(int i, int j)
    {
        if((profileBytes[i] & (1 << j)) != 0)
            return true;
        else
            return false;
    }

    private static boolean areBitsSet(int i, int j)
    {
        for(int k = 0; k < j; k++)
            if((profileBytes[i] & (1 << k)) == 0)
                return false;

        return true;
    }

    private static void setAllBits(int i)
    {
        int j = GameScreen.getSegmentCount(i);
        for(int k = 0; k < j; k++)
            profileBytes[i] |= 1 << k;

    }

    private static void setBestTime(int i, int j, int k)
    {
        bestTimes[i << 1] = k;
    }

    private static int getBestTime(int i, int j)
    {
        return bestTimes[i << 1];
    }

    private static void setStageScore(int i, int j, int k, int l)
    {
        int i1 = 0;
        for(int j1 = 0; j1 < i; j1++)
            i1 += GameScreen.getSegmentCount(j1);

        columnOffsets[(i1 + j << 1) + k] = l;
    }

    private static int getStageScore(int i, int j, int k)
    {
        int l = 0;
        for(int i1 = 0; i1 < i; i1++)
            l += GameScreen.getSegmentCount(i1);

        return columnOffsets[(l + j << 1) + k];
    }

    private static void setGridValue(int i, int j, int k, int l, int i1)
    {
        frameSizes[i][j][k * 3 + l] = i1;
    }

    private static int getGridValue(int i, int j, int k, int l)
    {
        return frameSizes[i][j][k * 3 + l];
    }

    private static void recordTime(int i, boolean flag)
    {
        Kart kart = player;
        if(GameScreen.menuMode == 1)
        {
            {
                int i1 = GameScreen.getStageScore(GameScreen.rowIndex, GameScreen.bitIndex, 0);
                if(i1 == 0 || (flag && i1 > i) || (!flag && i1 < i))
                {
                    GameScreen.setStageScore(GameScreen.rowIndex, GameScreen.bitIndex, 0, i);
                }
            }
            {
                int j1 = GameScreen.getStageScore(GameScreen.rowIndex, GameScreen.bitIndex, 1);
                if(j1 == 0 || j1 > kart.gridIndex + 1)
                {
                    GameScreen.setStageScore(GameScreen.rowIndex, GameScreen.bitIndex, 1, kart.gridIndex + 1);
                }
            }
        } else
        if(GameScreen.menuMode == 2)
        {
            {
                int k1 = GameScreen.getGridValue(GameScreen.stageIndex, GameScreen.battleIndex, GameScreen.bonusSeed, 0);
                if(k1 == 0 || (flag && k1 > i) || (!flag && k1 < i))
                {
                    GameScreen.setGridValue(GameScreen.stageIndex, GameScreen.battleIndex, GameScreen.bonusSeed, 0, i);
                }
            }
            int l1 = GameScreen.getGridValue(GameScreen.stageIndex, GameScreen.battleIndex, GameScreen.bonusSeed, 2);
            if(l1 == 0 || l1 > kart.gridIndex + 1)
            {
                GameScreen.setGridValue(GameScreen.stageIndex, GameScreen.battleIndex, GameScreen.bonusSeed, 2, kart.gridIndex + 1);
            }
        }
    }

    private static boolean isCellFlagSet(int i, int j, int k)
    {
        if((carGrid[i][j] & 1 << k + 4) != 0)
            return true;
        else
            return false;
    }

    private static void setCellValue(int i, int j)
    {
        carGrid[i][0] = (byte) j;
        lastCellValue = j;
    }

    private static int getCellValue(int i)
    {
        return carGrid[i][0];
    }

    private static int findFirstFlag(int i, int j)
    {
        for(int k = 0; k < GameScreen.getEntryCount(j); k++)
            if((carGrid[i][j] & 1 << k + 4) != 0)
                return k;

        return -1;
    }

    private static int sumFlagScores(int i, int j, int k, int l)
    {
        int i1 = 0;
        if(advancedEnabled)
            for(int j1 = 1; j1 < carGrid[i].length; j1++)
                if(j1 == k && l >= 0)
                    i1 += GameScreen.getEntryValue(j1, l, j);
                else
                {

                    int k1;
                    if((k1 = GameScreen.findFirstFlag(i, j1)) >= 0)
                        i1 += GameScreen.getEntryValue(j1, k1, j);
                }

        return i1;
    }
}

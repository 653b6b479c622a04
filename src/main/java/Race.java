public final class Race extends GameCanvas
{
    private static boolean optionEnabled;
    private static boolean optionChanged;
    private static byte[] trackData;
    private static int[] soundIds = {221, 222, 224, 219, 223, 220};
    private static boolean overlayVisible;
    private static int[] textIds = {339, 340, 341, 343, 342, 344};
    private static int[] actionKeys = {-1, 9, 34, 35, 8, 7};
    private static int promptDelay = 0;
    private static short[] tileTable;
    static final int VIEW_WIDTH;
    static final int VIEW_HEIGHT;
    private static int finishDelay;
    private static Animator finishAnim;
    private static boolean finishShown;
    private static boolean canContinue;
    private static int finishTimer;
    private static int resultType;
    private static int resultValue;
    private static int duelTimeLeft;
    static int duelPlayerTime;
    static int duelRivalTime;
    static int viewX;
    private static int stopTarget;
    private static int[] stopTimeLimits;
    private static int stopTime;
    private static int sprintTarget;
    private static int[] sprintTimeLimits;
    private static int sprintTime;
    static int viewY;
    private static int timeTrialTarget;
    private static int[] timeTrialLimits;
    private static int timeTrialTime;
    private static int driftTarget;
    private static int[] driftScoreLimits;
    private static int driftScore;
    private static int cleanRunTarget;
    private static int[] cleanRunLimits;
    private static int cleanRunTime;
    static final int PURSUIT_FINISHED;
    private static int pursuitTime;
    static int pursuitPhase;
    private static int[] pursuitLimits;
    static int pursuitState;
    static int goalPosition;
    private static int innerZoneLength;
    private static int outerZoneLength;
    static int zoneStart;
    private static int zoneEnd;
    private static int topSpeed;
    private static int innerZoneTime;
    private static int outerZoneTime;
    private static byte[] eventRecordIds;
    private static byte[] eventTypes;
    private static int[] bestLapTimes;
    static int currentEvent;
    private static int eventCount;
    private static int cupGroup;
    private static int cupIndex;
    private static int cupLevel;
    private static int gameMode;
    private static byte[][] eventPoints;
    private static int[][] eventTimes;
    private static byte[] totalPoints;
    private static int[] totalTimes;
    private static byte[] standingOf;
    private static boolean cheatsEnabled;
    private static boolean rankCheatActive;
    private static boolean positionCheatActive;
    private static int cheatNumber;
    private static short[][] tileRows;
    private static int effectCounter;
    private static int[] sectorOffsets;
    private static int menuSelection;
    private static boolean pauseRequested;
    static int pendingEvents;
    static int lapCount;
    static int trackLength;
    private static int[][][] gridCells;
    static Kart player;
    static Kart[] karts;
    private static boolean resourcesLoaded;
    private static int frameDelta;
    static int frameCount;
    private static int[] raceTimes;
    private static int promptId;
    static boolean raceOver;
    private static boolean playerWon;
    private static int[] lapTimes;
    private static int lapChangeTime;
    private static int bestLap;

    // phase 0 enters the race, 1 runs one frame, 2 leaves it
    private static void init(int phase)
    {
        if (phase == 0)
        {
            if (!resourcesLoaded)
            {
                loadResources();
            }
            drawRect(6, -1);
            pauseRequested = false;
            if (!isKeyDown(0) && !raceOver)
            {
                push(0, promptId, true);
            }
        }
        if (phase == 1)
        {
            boolean handled = false;
            int rawKey = GameCanvas.readKey();
            int key = rawKey;
            if (cheatsEnabled)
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
                    player.rank = (key - 7) % karts.length;
                    switch (eventTypes[currentEvent])
                    {
                        case 1:
                        case 8:
                            playerWon = player.rank == 0;
                            break;
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            playerWon = player.rank < 3;
                            break;
                        default:
                            break;
                    }
                    raceOver = true;
                    finishRace();
                    rankCheatActive = false;
                    if (gameMode == 2 && player.rank < 3)
                    {
                        setCupRecord(cupGroup, cupIndex, cupLevel, 2, player.rank + 1);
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
                drawRect(-1, -1);
            }
            else if (promptDelay == 0)
            {
                push(0, promptId, true);
                if (isKeyDown(0))
                {
                    promptDelay = -1;
                }
            }
            else if (promptDelay > 0)
            {
                promptDelay--;
            }
            frameDelta = (GameCanvas.frameTimeMs << 12) / 1000;
            if (!raceOver)
            {
                switch (eventTypes[currentEvent])
                {
                    case 0:
                        if (player.lap > lapCount)
                        {
                            raceOver = true;
                            for (int a9 = 0; a9 < karts.length; a9++)
                            {
                                Kart kart = karts[a9];
                                if (kart.lap <= lapCount)
                                {
                                    // estimate the remaining time of karts still on the track
                                    int tilesLeft = (lapCount - kart.lap + 1) * trackLength - kart.tile + 1;
                                    int distance = (tilesLeft << 10) - kart.tileOffset;
                                    int units = Kart.toSpeedUnits(distance);
                                    int remaining = GameCanvas.fixedDiv(units << 12, (200 << 12) * 10 / 36);
                                    raceTimes[karts[a9].slot] += remaining;
                                }
                            }
                            if (isChampionship())
                            {
                                int kartCount = karts.length;
                                for (int a10 = 0; a10 < kartCount; a10++)
                                {
                                    int slot = karts[a10].slot;
                                    eventPoints[slot][currentEvent] = (byte)(kartCount - a10 - 1);
                                    eventTimes[slot][currentEvent] = raceTimes[slot];
                                    totalPoints[standingOf[slot]] = 0;
                                    totalTimes[standingOf[slot]] = 0;
                                    for (int event = 0; event < eventCount; event++)
                                    {
                                        totalPoints[standingOf[slot]] += eventPoints[slot][event];
                                        totalTimes[standingOf[slot]] += eventTimes[slot][event];
                                    }
                                }
                                int standingCount = totalPoints.length;
                                for (int a11 = 0; a11 < standingCount - 1; a11++)
                                {
                                    byte bestPoints = totalPoints[a11];
                                    int bestTime = totalTimes[a11];
                                    int bestIndex = a11;
                                    for (int other = a11 + 1; other < standingCount; other++)
                                    {
                                        if (bestPoints < totalPoints[other] || bestPoints == totalPoints[other] && bestTime > totalTimes[other])
                                        {
                                            bestPoints = totalPoints[other];
                                            bestTime = totalTimes[other];
                                            bestIndex = other;
                                        }
                                    }
                                    totalPoints[bestIndex] = totalPoints[a11];
                                    totalPoints[a11] = bestPoints;
                                    totalTimes[bestIndex] = totalTimes[a11];
                                    totalTimes[a11] = bestTime;
                                    int bestSlot = slotAtStanding(bestIndex);
                                    int currentSlot = slotAtStanding(a11);
                                    byte swap = standingOf[bestSlot];
                                    standingOf[bestSlot] = standingOf[currentSlot];
                                    standingOf[currentSlot] = swap;
                                }
                                if (isLastEvent())
                                {
                                    playerWon = standingOf[player.slot] < 3;
                                }
                                else
                                {
                                    playerWon = false;
                                }
                            }
                            else
                            {
                                playerWon = player.rank < 3;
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
                            playerWon = duelPlayerTime > duelRivalTime;
                        }
                        if (duelPlayerTime <= 0 || duelRivalTime <= 0)
                        {
                            raceOver = true;
                            if (duelPlayerTime > duelRivalTime)
                            {
                                duelRivalTime = 0;
                                playerWon = true;
                                resultType = 0;
                                resultValue = -1;
                            }
                            else
                            {
                                duelPlayerTime = 0;
                                playerWon = false;
                                resultType = 3;
                                resultValue = 125;
                            }
                        }
                        if (playerWon)
                        {
                            setResult(raceTimes[player.slot], true);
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
                                playerWon = false;
                                player.rank = 3;
                                resultType = 3;
                                resultValue = 126;
                            }
                            else if (position >= stopTarget && position < stopTarget + 2 && player.speed == 0)
                            {
                                raceOver = true;
                                playerWon = true;
                                for (int a2 = 0; a2 < stopTimeLimits.length; a2++)
                                {
                                    if (stopTime <= stopTimeLimits[a2])
                                    {
                                        player.rank = a2;
                                        break;
                                    }
                                }
                                setResult(stopTime, true);
                                resultType = 1;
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
                            playerWon = false;
                            player.rank = 3;
                            resultType = 3;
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
                            playerWon = false;
                            player.rank = 3;
                            resultType = 3;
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
                            playerWon = false;
                            player.rank = 3;
                            resultType = 3;
                            resultValue = 125;
                        }
                        else if (position >= sprintTarget)
                        {
                            raceOver = true;
                            playerWon = true;
                            for (int a3 = 0; a3 < sprintTimeLimits.length; a3++)
                            {
                                if (sprintTime <= sprintTimeLimits[a3])
                                {
                                    player.rank = a3;
                                    break;
                                }
                            }
                            setResult(sprintTime, true);
                            resultType = 1;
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
                            playerWon = false;
                            player.rank = 3;
                            resultType = 3;
                            resultValue = 125;
                        }
                        else if (position >= timeTrialTarget)
                        {
                            raceOver = true;
                            playerWon = true;
                            for (int a4 = 0; a4 < timeTrialLimits.length; a4++)
                            {
                                if (timeTrialTime <= timeTrialLimits[a4])
                                {
                                    player.rank = a4;
                                    break;
                                }
                            }
                            setResult(timeTrialTime, true);
                            resultType = 1;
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
                                playerWon = false;
                                player.rank = 3;
                                for (int a5 = 0; a5 < driftScoreLimits.length; a5++)
                                {
                                    if (driftScore >= driftScoreLimits[a5])
                                    {
                                        player.rank = a5;
                                        playerWon = true;
                                        setResult(driftScore, false);
                                        break;
                                    }
                                }
                                resultType = 2;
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
                            playerWon = false;
                            resultType = 2;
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
                            playerWon = false;
                            player.rank = 3;
                            resultType = 3;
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
                            playerWon = false;
                            player.rank = 3;
                            resultType = 3;
                            resultValue = 125;
                        }
                        else if (position >= cleanRunTarget)
                        {
                            raceOver = true;
                            playerWon = true;
                            for (int a6 = 0; a6 < cleanRunLimits.length; a6++)
                            {
                                if (cleanRunTime <= cleanRunLimits[a6])
                                {
                                    player.rank = a6;
                                    break;
                                }
                            }
                            setResult(cleanRunTime, true);
                            resultType = 1;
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
                            playerWon = false;
                            player.rank = 3;
                            resultType = 3;
                            resultValue = 129;
                        }
                        else if (pursuitState == 2)
                        {
                            raceOver = true;
                            playerWon = false;
                            player.rank = 3;
                            resultType = 3;
                            resultValue = 129;
                        }
                        else if (pursuitState == 3)
                        {
                            pursuitPhase = PURSUIT_FINISHED;
                            raceOver = true;
                            playerWon = true;
                            for (int a8 = 0; a8 < pursuitLimits.length; a8++)
                            {
                                if (pursuitTime <= pursuitLimits[a8])
                                {
                                    player.rank = a8;
                                    break;
                                }
                            }
                            setResult(pursuitTime, true);
                            resultType = 1;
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
                            playerWon = player.rank == 0;
                        }
                        if (playerWon)
                        {
                            int record = getRecord(eventRecordIds[currentEvent], 0);
                            if (record == 0 || record > raceTimes[player.slot])
                            {
                                setRecord(eventRecordIds[currentEvent], 0, raceTimes[player.slot]);
                            }
                            setResult(raceTimes[player.slot], true);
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
                            playerWon = true;
                            resultType = 4;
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
                for (int var17 = 0; var17 < karts.length; var17++)
                {
                    if (karts[var17].lap <= lapCount && (eventTypes[currentEvent] != 8 || karts[var17].tile <= goalPosition))
                    {
                        raceTimes[karts[var17].slot] += frameDelta;
                        int delta = frameDelta;
                        int lap = karts[var17].lap;
                        int slot = karts[var17].slot;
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
                    lapChangeTime = Clock.time;
                    int lap = player.lap;
                    if (bestLap == 0 || bestLap > lapTime(player.slot, lap - 1))
                    {
                        bestLap = lapTime(player.slot, lap - 1);
                    }
                }
            }
            else if (player.lastLap != player.lap && player.lastLap == lapCount)
            {
                int fastest = lapTime(player.slot, 1);
                for (int lap = 2; lap <= lapCount; lap++)
                {
                    int time = lapTime(player.slot, lap);
                    if (fastest > time)
                    {
                        fastest = time;
                    }
                }
                bestLapTimes[currentEvent] = fastest;
                if (playerWon)
                {
                    for (int a13 = 0; a13 < eventCount; a13++)
                    {
                        int record;
                        if ((eventTypes[a13] == 0 || eventTypes[a13] == 9) && ((record = getRecord(eventRecordIds[a13], 0)) == 0 || record > bestLapTimes[a13]))
                        {
                            setRecord(eventRecordIds[a13], 0, bestLapTimes[a13]);
                        }
                    }
                    if (gameMode == 2)
                    {
                        if (isChampionship())
                        {
                            int cupRecord;
                            if (isLastEvent() && ((cupRecord = getCupRecord(cupGroup, cupIndex, cupLevel, 2)) == 0 || cupRecord > standingOf[player.slot] + 1))
                            {
                                setCupRecord(cupGroup, cupIndex, cupLevel, 2, standingOf[player.slot] + 1);
                            }
                        }
                        else
                        {
                            int cupRecord;
                            if (eventTypes[currentEvent] == 0 && ((cupRecord = getCupRecord(cupGroup, cupIndex, cupLevel, 2)) == 0 || cupRecord > player.rank + 1))
                            {
                                setCupRecord(cupGroup, cupIndex, cupLevel, 2, player.rank + 1);
                            }
                        }
                    }
                    saveRecords();
                }
            }
            if (!raceOver && GameCanvas.isKeyHeld(13))
            {
                if (eventTypes[currentEvent] != 7)
                {
                    effectCounter = 0;
                    if (player.state == 12 || player.state == 13 || player.state == 3 || player.state == 4)
                    {
                        effectCounter = 0;
                    }
                    triggerEffect(effectCounter);
                }
            }
            updateKarts(frameDelta);
            updateEffects(frameDelta);
            updateCamera();
            if (raceOver)
            {
                player.controlInput = 0;
                canContinue = false;
                finishShown = false;
                switch (eventTypes[currentEvent])
                {
                    case 0:
                        finishTimer += frameDelta;
                    case 1:
                        finishShown = true;
                        finishAnim.advance(50);
                        if (finishAnim.isFinished())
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
                        finishShown = true;
                        if (!playerWon)
                        {
                            canContinue = true;
                        }
                        else
                        {
                            finishAnim.advance(50);
                            if (finishAnim.isFinished())
                            {
                                canContinue = true;
                            }
                        }
                        break;
                    default:
                        break;
                }
                int finishKey = GameCanvas.readKey();
                tickAnimations((GameCanvas.frameTimeMs << 12) / 1000);
                boolean leave = (finishKey == 5 || finishKey == 11 || finishTimer > finishDelay) && canContinue;
                if (leave)
                {
                    menuSelection = 0;
                    if ((isLastEvent() || gameMode == 1) && playerWon)
                    {
                        unlockReward();
                    }
                    switch (eventTypes[currentEvent])
                    {
                        default:
                            if (playerWon)
                            {
                                showVictory();
                            }
                            else
                            {
                                changeState(15);
                            }
                            break;
                        case 0:
                            changeState(48);
                            break;
                    }
                }
            }
            frameCount++;
            if (!raceOver && rawKey == 18)
            {
                pauseRequested = true;
                changeState(33);
            }
        }
        if (phase == 2)
        {
            cleanup();
        }
    }
}

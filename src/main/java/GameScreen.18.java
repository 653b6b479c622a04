public final class GameScreen extends GameCanvas {
    static int frameCounter3;
    private static boolean sceneReady;
    private static boolean hasSound = false;
    private static int pendingCount;
    private static int cursor;
    private static int frameCounter;
    private static boolean hasSound2;
    private static String messageText;
    private static int[] speedLevels = new int[]{14, 15};
    private static String infoLabelA;
    private static boolean hasTarget2;
    private static boolean hasTarget3;
    private static boolean isGarage;
    private static String infoLabelB;
    private static int[] buttonIds = new int[]{1, 6, 2, 3, 7, 9};
    private static boolean paused;
    private static short[] groupIds;
    private static byte[][][] layerData;
    private static short[] fadeSteps;
    private static byte[][] tileBytes;
    private static short[][] keyFrames;
    static final int FOCUS_MODE;
    static final int KEY_X;
    static final int BAR_W;
    static final int BAR_H;
    static int currentIndex3;
    static int frameCount3;
    private static byte[] trackTypes;
    private static byte[] laneIndex;
    private static String[] hintTexts;
    static int currentIndex;
    private static int menuMode;
    private static int lowerCount;
    private static int equalCount;
    private static StringBuffer textBuffer;
    private static int maxBoost;
    static int nitro;
    private static int dirtyFlags;
    private static int lastTileSeen;
    private static int fadeTimer;
    private static int offsetY;
    private static int drawEnabled;
    private static short[][][] extraData;
    private static int[] columnSteps;
    private static int historyHead;
    private static int historyTimer;
    private static int currentRank;
    private static int hoverRow;
    private static int hoverCol;
    private static int historyPrev;
    private static short[] segmentData;
    private static int menuStep;
    private static boolean needsRefresh;
    static Animation menuSprite;
    private static int animationIndex;
    private static int currentRow;
    private static int fadeLimit;
    private static short[] cachedRows;
    private static boolean hasTarget;
    private static Animation activeState;
    static int targetWindow;
    static int targetLevel;
    static int targetIndex;
    static int leftBound;
    static int rightBound;
    private static int ringPhase;
    private static int ringRadius;
    private static int ringAngle;
    private static int[][][] frameCurves;
    public static int clipLeft;
    public static int clipRight;
    private static Sprite[] sprites2;
    static Sprite[] sprites;
    static Sprite[] actorSlots;
    static int carTarget;
    static int finishLimit;
    static int baseOffset;
    static int gridHeight;
    static int cellPitch;
    static int trackLength;
    static int[] angleTable;
    static byte[] flags;
    private static int[] columnLengths;
    private static int[][] keyYs;
    private static int[][] keyAlphas;
    private static int[][] baseX;
    private static int[][][] objectTables;
    private static short[][] frameHeaders;
    private static int[] boundsBuffer;
    private static int currentTarget;
    private static int lastDrawn;
    private static int rangeStart;
    private static int rangeEnd;
    static Player player;
    private static boolean[] flagTable2;
    private static int[] entityOrder;
    private static int frameIndex;
    private static boolean isRendering;
    private static int renderStep;

    // Draws the frame and returns the sum of the absolute horizontal and vertical bound offsets.
    static int drawAndMeasure(Sprite sprite, int slot, int frame, int x, int y) {
        sprite.draw(GameCanvas.graphics, frame, x, y, 0, 0, 0);
        sprite.getBounds(boundsBuffer, frame, 0, 0, 0);
        return Math.abs(boundsBuffer[0]) + Math.abs(boundsBuffer[2]);
    }

    private static boolean isSettled(int index) {
        boolean settled = false;
        if(2 == drawEnabled) {
            settled = true;
        }

        return settled;
    }

    private static void setDrawState(int state) {
        switch(state) {
        case 0:
        case 1:
            offsetY = 100;
            fadeTimer = 800;
            break;
        case 2:
            offsetY = 0;
            fadeTimer = 0;
        }

        drawEnabled = state;
    }

    private static void tickState(int dt) {
        if(player.segment != lastTileSeen) {
            lastTileSeen = player.segment;
        }

        switch(drawEnabled) {
        case 1:
            fadeTimer -= dt;
            offsetY = 100 * fadeTimer / 800;
            if(fadeTimer <= 0) {
                fadeTimer = 0;
                setDrawState(2);
            }
            break;
        case 2:
            if((dirtyFlags & 16) != 0) {
                currentTarget = Hud.barLeft;
                int checkpoint = player.checkpoint;
                if(checkpoint < 1) {
                    checkpoint = 1;
                }

                int start = player.checkpointDistances[checkpoint - 1];
                int end = player.checkpointDistances[checkpoint];
                int lowBound = player.checkpointBound(checkpoint, true);
                int highBound = player.checkpointBound(checkpoint, false);
                if(checkpoint > 1) {
                    start -= (start - player.checkpointDistances[checkpoint - 2]) / 2;
                }

                int barWidth = Hud.barRight - Hud.barLeft;
                int fill = 0;
                if(frameCounter3 != 46) {
                    fill = (player.distance - start) * (Hud.barRight - Hud.barLeft) / (end - start);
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

                rangeStart = (lowBound - start) * (Hud.barRight - Hud.barLeft) / (end - start);
                rangeEnd = (highBound - start) * (Hud.barRight - Hud.barLeft) / (end - start);
                rangeStart += currentTarget;
                rangeEnd += currentTarget;
                currentTarget += fill;
                if(frameCounter3 != 46) {
                    currentTarget = approach(lastDrawn, currentTarget, dt * 5);
                }
            }

            if((dirtyFlags & 4) != 0) {
                if(frameIndex > 0) {
                    frameIndex -= dt;
                    if(renderStep > 0) {
                        renderStep -= dt;
                    } else {
                        isRendering = !isRendering;
                        renderStep = Hud.blinkInterval;
                    }
                }
            }

            if((dirtyFlags & 32) != 0) {
                int position = player.segment + player.lap * trackLength;
                if(hasTarget && position > cachedRows[currentRow * 6 + 2] + fadeLimit * trackLength) {
                    hasTarget = false;
                    ++currentRow;
                    if(currentRow == cachedRows.length / 6) {
                        currentRow = 0;
                        ++fadeLimit;
                    }

                    startAnimation(currentRowValue(), 1);
                }

                if(hasTarget && currentRowValue() >= 0) {
                    activeState.update(50);
                    if(activeState.isFinished()) {
                        startAnimation(currentRowValue() + 2, -1);
                    }
                }

                if(!hasTarget && position > cachedRows[currentRow * 6 + 1] + fadeLimit * trackLength) {
                    hasTarget = true;
                }
            }
        }

    }

    // Binary search for the track position in the sorted table of the current track and lane.
    static final int findSortedIndex(int segment, int lap) {
        if(extraData != null && extraData[trackTypes[currentIndex]][laneIndex[currentIndex]] != null) {
            if(lap >= 1 && lap <= finishLimit) {
                int key = segment + (lap - 1) * trackLength;
                short[] sorted = extraData[trackTypes[currentIndex]][laneIndex[currentIndex]];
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

    static final void recordSlot(int slot, int value, int owner) {
        if(columnSteps == null) {
            return;
        }

        boolean isPlayer = owner == player.id;
        int base = slot * 3;
        if(columnSteps[base] == 0) {
            columnSteps[base] = value;
            columnSteps[base + 2] = owner;
            if(isPlayer) {
                historyHead = base;
                historyTimer = 0;
            }
        } else if(!isPlayer && columnSteps[base + 2] == player.id && columnSteps[base + 1] == 0 || isPlayer && columnSteps[base + 2] != player.id) {
            columnSteps[base + 1] = value;
            if(isPlayer) {
                historyHead = base + 1;
                historyTimer = 0;
                currentRank = entityOrder[player.id];
                hoverRow = columnSteps[base];
                int storedOwner = columnSteps[base + 2];
                if(player.segment == 0) {
                    if(player.lap > 2) {
                        hoverRow += lookupStep(storedOwner, player.lap - 2);
                    }
                } else if(player.lap > 1) {
                    hoverRow += lookupStep(storedOwner, player.lap - 1);
                }

                hoverCol = 0;
            }
        }

        if(isPlayer && historyTimer == 0 && player.lap >= 1 && (player.lap != 2 || player.segment != 0)) {
            int previous = findSortedIndex(player.segment, player.lap - 1) * 3;
            if(previous >= 0) {
                if(columnSteps[previous + 2] == player.id) {
                    historyPrev = previous;
                } else {
                    historyPrev = previous + 1;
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
                if(menuMode == 1) {
                    textBuffer.delete(0, textBuffer.length());
                    textBuffer.append(hintTexts[currentIndex]);
                    if(equalCount > 1) {
                        textBuffer.append(" ");
                        textBuffer.append(String.valueOf(lowerCount + 1));
                    }

                    sprites2[1].setPalette(0);
                    short[] lines = sprites2[1].wrapText(textBuffer.toString(), 60);
                    sprites2[1].drawText(GameCanvas.graphics, textBuffer.toString(), lines, 125, 20, 0, -1, 17, -1);
                }
            }
        }

    }

    private static void initMenuSprite() {
        menuSprite = new Animation();
        menuSprite.setSprite(sprites[22]);
    }

    private static void startAnimation(int first, int direction) {
        activeState.reset();
        activeState.setSprite(sprites[animationIndex]);
        activeState.x = 230;
        activeState.y = 100;
        activeState.play(first, direction);
    }

    static int rowStart(int row, int lap) {
        return cachedRows[row * 6] + 0 * trackLength;
    }

    private static int rowEnd(int row) {
        return cachedRows[row * 6 + 1] + fadeLimit * trackLength;
    }

    private static int currentRowValue() {
        return cachedRows[currentRow * 6 + 5];
    }

    static int rowOffset(int row) {
        return cachedRows[row * 6] + fadeLimit * trackLength - rowEnd(row);
    }

    static int findRowBefore(int position) {
        int row;
        for(row = 0; row < cachedRows.length / 6; ++row) {
            if(rowEnd(row) - fadeLimit * trackLength > position) {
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
        int edge = -baseOffset;
        if((flags[segment] & 1) != 0) {
            edge += cellPitch;
        }

        if((flags[segment] >>> 2 & 3) != 0) {
            edge -= gridHeight;
        }

        return edge;
    }

    static int upperEdge(int segment) {
        int edge = baseOffset;
        if((flags[segment] >>> 1 & 1) != 0) {
            edge -= cellPitch;
        }

        if((flags[segment] >>> 4 & 3) != 0) {
            edge += gridHeight;
        }

        return edge;
    }

    // Moves a point by (dx, dy) along the track, crossing segment boundaries; the result is stored in
    // targetWindow (x), targetLevel (y) and targetIndex (segment). Returns whether it was clamped sideways.
    static boolean moveAlongTrack(int segment, int x, int y, int dx, int dy, boolean isCamera) {
        int minX = 0;
        int maxX = 0;
        int direction = 0;
        boolean clamped = false;
        int outerLeft = -baseOffset - gridHeight - carTarget - 1;
        int outerRight = baseOffset + gridHeight + carTarget + 1;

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
                targetLevel = y;
                targetWindow = x;
                targetIndex = segment;
                return clamped;
            }

            int dstY = y + dy;
            if(dstY < 0) {
                if(direction > 0) {
                    (new StringBuffer()).append("Move Exception! original x: ").append(x).append(" y: ").append(y).append(" seg: ").append(segment).append(" dstX: ").append(dstX).append(" dstY: ").append(dstY).append(" isCamera: ").append(isCamera);
                    targetLevel = y;
                    targetWindow = x;
                    targetIndex = segment;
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
                    x = leftBound;
                    y = rightBound;
                    int sin = GameCanvas.sin(angle);
                    int cos = GameCanvas.sin(angle - GameCanvas.quarterAngle);
                    dx = GameCanvas.fixedToInt(dx * sin - dy * cos);
                    dy = GameCanvas.fixedToInt(dx * cos + dy * sin);
                }

                segment = previous;
                continue;
            }

            if(direction < 0) {
                targetLevel = dstY;
                targetWindow = dstX;
                targetIndex = segment;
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
                cos = GameCanvas.sin(angle - GameCanvas.quarterAngle);
                if(angle > 0) {
                    threshold = 1024 - GameCanvas.fixedToInt((-baseOffset - minX) * cos);
                } else {
                    threshold = 1024 - GameCanvas.fixedToInt((maxX - baseOffset) * -cos);
                }
            }

            if(dstY < threshold) {
                targetLevel = dstY;
                targetWindow = dstX;
                targetIndex = segment;
                return clamped;
            }

            if(angle != 0) {
                int leftY = threshold;
                int rightY = threshold;
                if(angle > 0) {
                    rightY = 1024 + GameCanvas.fixedToInt((baseOffset + maxX) * cos);
                } else {
                    leftY = 1024 + GameCanvas.fixedToInt((baseOffset - minX) * -cos);
                }

                switch(GameCanvas.intersectSegments(x, y, dstX, dstY, minX, leftY, maxX, rightY)) {
                case -1:
                case 1: {
                    int restX = dstX - GameCanvas.hitX;
                    int restY = dstY - GameCanvas.hitY;
                    int sin = GameCanvas.sin(-angle);
                    int negCos = -cos;
                    dx = GameCanvas.fixedToInt(restX * sin - restY * negCos);
                    dy = GameCanvas.fixedToInt(dx * negCos + restY * sin);
                    x = GameCanvas.hitX;
                    y = 0;
                    segment = next;
                    continue;
                }
                case 0:
                    targetLevel = dstY;
                    targetWindow = dstX;
                    targetIndex = segment;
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
        return moveAlongTrack(segment, x, y, GameCanvas.mul(GameCanvas.sin(angle - GameCanvas.quarterAngle), speed), GameCanvas.mul(GameCanvas.sin(angle < 0 ? angle + GameCanvas.fullAngle : angle), speed), isCamera);
    }

    // Carries a point backwards through the segments from 'from' down to 'to'; the result goes to leftBound/rightBound.
    static void walkSegments(int x, int y, int from, int to) {
        int previous;
        for(int current = from; current != to; current = previous) {
            previous = current - 1;
            if(previous < 0) {
                previous += trackLength;
            }

            if(angleTable[current] != 0) {
                int sin = GameCanvas.sin(angleTable[current]);
                int tan = GameCanvas.tan(angleTable[current]);
                int rise = 0;
                if(sin != 0) {
                    rise = GameCanvas.div(y, sin);
                }

                x = GameCanvas.fixedToInt(-tan * y) + x;
                if(angleTable[current] > 0) {
                    y = GameCanvas.fixedToInt((baseOffset + x) * tan) + 1024 + rise;
                } else {
                    y = GameCanvas.fixedToInt((x - baseOffset) * tan) + 1024 + rise;
                }
            } else {
                y += 1024;
            }
        }

        leftBound = x;
        rightBound = y;
    }

    private static void drawCurve(int index, int spare, int baseY, int color, boolean useColor) {
        int distance = ringPhase;
        int scaleX = ringRadius;
        int scaleY = ringRadius;
        boolean shaded = true;
        int centerX = 120;
        int prevX = 0;
        int prevY = 0;
        int red = 0;
        int green = 0;
        int blue = 0;
        int[][] curve = frameCurves[index];
        if(shaded) {
            red = color >> 16 & 255;
            green = color >> 8 & 255;
            blue = color & 255;
        }

        for(int step = 0; step <= 36; ++step) {
            int point = step % 36;
            int angle = (GameCanvas.spinCounter >> 4) + curve[0][point];
            int radius = curve[1][point];
            int height = curve[2][point];
            int px = GameCanvas.mul(radius, GameCanvas.sin(angle - GameCanvas.quarterAngle));
            int pz = GameCanvas.mul(radius, GameCanvas.sin(angle));
            // tilt the ring by ringAngle, then project it with perspective
            int tilted = GameCanvas.sub(GameCanvas.mul(height, GameCanvas.sin(ringAngle)), GameCanvas.mul(pz, GameCanvas.sin(ringAngle - GameCanvas.quarterAngle)));
            int py = GameCanvas.add(GameCanvas.mul(tilted, GameCanvas.sin(ringAngle - GameCanvas.quarterAngle)), GameCanvas.mul(pz, GameCanvas.sin(ringAngle)));
            int depth = GameCanvas.add(distance, pz);
            if(pz == 0) {
                pz = GameCanvas.fixedOne;
            }

            int projX = GameCanvas.div(GameCanvas.mul(px, scaleX), depth);
            int projY = GameCanvas.div(GameCanvas.mul(py, scaleY), depth);
            int nx = centerX + GameCanvas.fixedToInt(projX);
            int ny = baseY - GameCanvas.fixedToInt(projY);
            if(step > 0) {
                if(shaded) {
                    int brightness = approach(GameCanvas.fixedOne, GameCanvas.minBrightness, GameCanvas.div(pz, ringRadius));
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

    private static void advanceSpawn() {
        while(cursor < 180 && !flagTable2[cursor << 2]) {
            ++cursor;
            ++frameCounter;
        }

        if(cursor < 180) {
            actorSlots[cursor] = spawnActor(cursor, true, 0, -1);
            ++cursor;
            --pendingCount;
            return;
        }

        cursor = 0;
        GameCanvas.finishLoading();
    }

    private static void drawAllActors() {
        for(int actor = 0; actor < 180; ++actor) {
            if(flagTable2[actor << 2]) {
                if(flagTable2[(actor << 2) + 1]) {
                    SpriteLoader.loadActor(actor, 0, null, 5, true);
                } else {
                    Sprite sprite = actorSlots[actor];
                    int count = sprite.frames.length;

                    for(int frame = 0; frame < count; ++frame) {
                        SpriteLoader.loadActorFrame(actor, frame, null, 5, true);
                    }
                }
            }
        }

    }

    public static final boolean loadFrameBounds(int id, int offset) {
        int frame = id & 255;
        if((id & 0xf000) == 8192) {
            id = frame = objectTables[trackTypes[currentIndex]][laneIndex[currentIndex]][frame] & 255;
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
        if(laneIndex[currentIndex] == lane) {
            return true;
        } else {
            return false;
        }
    }

    public static int frameFlags(int id) {
        int entry = objectTables[trackTypes[currentIndex]][laneIndex[currentIndex]][id & 255];
        return (entry & 0x7000) >> 12;
    }
}

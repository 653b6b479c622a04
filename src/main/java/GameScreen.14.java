import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas {
    private static boolean paused;
    private static short[] cmdBuf;
    private static String imagePath;
    private static boolean isEnabled;
    private static String titleLabel;
    private static String infoLabelC;

    private static int[] buttonIds = {339, 340, 341, 343, 342, 344};
    private static int[] iconIds = {20, 21, 24, 23, 25, 28};
    private static int[] transitionTable = {
        -1, 1, -1, 3, 0, 2, -1, 4, 1, -1, -1, 5, -1, 4, 0, -1, 3, 5, 1, -1, 4, -1, 2, -1
    };
    private static int[] percentSteps = {100, 80, 60};

    private static byte[] checksumBytes;

    // --- Per-stage lookup tables ---
    private static short[][] keyFrames;      // [stage][offset*3..]
    private static short[][] edgeData;       // [stage][offset*3..]
    private static byte[][] flagTable;       // [stage][offset]
    private static int[][][] blockTable;     // [stage][block] = 13 ints each
    private static short[] stageIds;
    private static short[][] levelRows;      // [stage][0..]
    private static short[][] entryData;      // [stage][entry*5..]
    private static short[] indexValues;
    static int BASE_VALUE;

    // --- Rendering / game state ---
    private static int altAngleScale;
    private static int sourceWidth;
    private static int sourceHeight;
    private static int messageTextId;
    private static int messageArg;
    private static int panelFrame;
    static int viewX;
    static int viewY;
    static boolean isActive;
    private static byte[] stateBytes;
    private static byte[] statusBytes;
    private static int[] counterValues;
    private static int[] pathValues;
    private static int pendingStage;
    private static short[] cachedRows;
    private static SpriteSheet[] fonts;
    static SpriteSheet[] sprites;
    private static int[] getTrackY;
    private static short[] imageIds;
    private static int horizonColor;
    private static int startOffset;
    static int roadWidth;
    static int roadDepth;
    private static int colorSeed;
    static byte laneCount;
    static int cellPitch;
    static int trackLength;
    static int objectsPerSegment;
    private static int spriteCount;
    private static int[] frameCounts;
    private static short[][][] frameCommands;
    private static short[][] frameHeaders;
    private static int itemCount;
    private static int[] itemIds;
    private static int[][] itemPositions;
    private static byte[] itemFlags;
    private static int animCount;
    private static int[] animFrames;
    private static int[] animSpeeds;
    private static int[] animLoops;
    static byte[] nodeFlags;
    static int selIdx;
    private static int soundCount;
    private static byte[] nodeData;
    private static short[] nodeWeights;
    static short[] nodeShorts;
    private static byte[] nodeBytesA;
    private static byte[] nodeBytesB;
    static byte[] pairBytes;
    private static int sideSpriteIndex;
    private static int sideSpriteX;
    private static int scrollIdx;
    private static int next;
    private static int initialHealth;
    private static int pendingCount2;
    private static int pendingIndex;
    private static int lastIndex;
    private static int timerTicks;
    static int[] pixelBuffer;
    private static int[] thresholds;
    private static int imageCols;
    private static int imageRows;
    static int frameTotal;
    private static int accumulator2;
    private static short[][] trackData;
    static int[] angleTable;
    private static int[] distanceTable;
    static byte[] flags;
    private static int[] valueTable;
    private static int[] columnLengths;
    static int[] boundsA;
    static int[] boundsB;
    private static short[][] colorTable;
    static boolean specialStage;
    private static int angleScale;

    private static int checksumSum() {
        int sum = 0;
        for (int i = 0; i < checksumBytes.length; i++) {
            sum += checksumBytes[i];
        }
        return sum;
    }

    private static int getLookupValue(int stage, int idx) {
        return levelRows[stage][0 + idx];
    }

    private static int getCellCount(int stage, int block) {
        return blockTable[stage][block].length / 13;
    }

    private static int getCellValue(int stage, int block, int cell, int offset) {
        return blockTable[stage][block][offset + cell * 13];
    }

    private static int getCellAlpha(int stage, int block, int cell) {
        return getCellValue(stage, block, cell, 11) >>> 24;
    }

    private static int getCellNibble(int stage, int block, int cell, int shift) {
        return (getCellValue(stage, block, cell, 11) >> (shift << 2)) & 0xF;
    }

    private static int getCellNibbleB(int stage, int block, int cell, int shift) {
        return (getCellValue(stage, block, cell, 12) >> (shift << 2)) & 0xF;
    }

    private static int getVertexValue(int stage, int vertex, int coord) {
        return keyFrames[stage][coord + vertex * 3];
    }

    private static int getEdgeValue(int stage, int edge, int coord) {
        return edgeData[stage][0 + edge * 3];
    }

    private static int getFlagValue(int stage, int idx) {
        return flagTable[stage][idx];
    }

    private static int getIndexValue(int idx) {
        return indexValues[idx];
    }

    private static int getEntryCount(int stage) {
        return entryData[stage].length / 5;
    }

    private static int getEntryValue(int stage, int entry, int field) {
        return entryData[stage][entry * 5 + field];
    }

    private static int getEntryLast(int stage, int entry) {
        return entryData[stage][entry * 5 + 4];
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

    private static void loadAnimations() {
        if (animFrames == null) {
            openResource("/16");
            seekEntry(0);
            animCount = readByte() & 0xFF;
            if (animCount > 0) {
                animFrames = new int[animCount * 11];
                for (int i = 0; i < animCount; i++) {
                    animFrames[i * 11 + 0] = readColor();
                    animFrames[i * 11 + 1] = readColor();
                    animFrames[i * 11 + 2] = readColor();
                    // slots 3 and 4 are not read from the file
                    animFrames[i * 11 + 5] = readByte() & 0xFF;
                    animFrames[i * 11 + 6] = readByte() & 0xFF;
                    animFrames[i * 11 + 7] = readByte() & 0xFF;
                    animFrames[i * 11 + 8] = readByte() & 0xFF;
                    animFrames[i * 11 + 9] = readByte() & 0xFF;
                    animFrames[i * 11 + 10] = readByte() & 0xFF;
                }
            }
            closeResource();
        }
    }

    private static void loadStage(int stage) {
        int b;
        specialStage = (stage == 5 || stage == 4);
        angleScale = stage == 5 ? altAngleScale : defaultAngleScale;
        openResource("/17");
        seekEntry(stage);
        getTrackY = new int[15];
        int loadCount = 72 + 72;
        skip(loadCount);
        int x = 5;
        getTrackY[x++] = readColor();
        getTrackY[x++] = readColor();
        getTrackY[x++] = readColor();
        horizonColor = readColor();
        getTrackY[x++] = readColor();
        getTrackY[x++] = readColor();
        getTrackY[x++] = readColor();
        getTrackY[x++] = readColor();
        startOffset = readShort();

        imageIds = new short[b = readByte() & 0xFF];
        for (x = 0; x < b; x++) {
            imageIds[x] = (short)readByte();
        }
        getTrackY[2] = readShort();
        getTrackY[3] = readShort();
        getTrackY[4] = readShort();

        roadWidth = readShort();
        roadDepth = readShort();
        // lane count is the high nibble of this byte
        laneCount = (byte)((((byte)readByte()) & 0xF0) >> 4);
        cellPitch = (roadWidth << 1) / laneCount;
        readColor();
        colorSeed = readColor();
        getTrackY[12] = readColor();
        getTrackY[13] = readColor();
        readByte();
        readByte();
        readByte();
        imageCols = readByte() & 0xFF;
        imageRows = readByte() & 0xFF;
        frameTotal = randomRange(imageCols, imageRows);
        accumulator2 += randomRange(2, 5);
        getTrackY[14] = readByte() & 0xFF;

        int k;
        spriteCount = readShort();
        if (spriteCount > 0) {
            frameCounts = new int[spriteCount];
            frameCommands = new short[spriteCount][][];
            frameHeaders = new short[spriteCount][];
            for (x = 0; x < spriteCount; x++) {
                k = readByte() & 0xFF & 255;
                k &= 127;
                if (k > 0) {
                    frameHeaders[x] = new short[k << 1];
                    for (int i = 0; i < frameHeaders[x].length; i++) {
                        frameHeaders[x][i] = (short)readShort();
                    }
                }
                frameCounts[x] = readByte() & 255;
                frameCommands[x] = new short[frameCounts[x]][];

                int faceIdx = 0;
                int packed = 0;
                while (faceIdx < frameCounts[x]) {
                    int t = (byte)readByte();
                    if (t == 0) {
                        frameCommands[x][faceIdx] = new short[4];
                        frameCommands[x][faceIdx][0] = (short)t;
                        frameCommands[x][faceIdx][1] = (short)(readByte() & 255);
                        frameCommands[x][faceIdx][2] = (short)(readByte() & 255);
                        frameCommands[x][faceIdx][3] = (short)(readByte() & 255);
                        packed = (frameCommands[x][faceIdx][1] << 16)
                                + (frameCommands[x][faceIdx][2] << 8)
                                + frameCommands[x][faceIdx][3];
                    } else if (t == 1) {
                        frameCommands[x][faceIdx] = new short[9];
                        frameCommands[x][faceIdx][0] = (short)t;
                        frameCommands[x][faceIdx][2] = (short)readShort();
                        frameCommands[x][faceIdx][3] = (short)readShort();
                        frameCommands[x][faceIdx][4] = (short)readShort();
                        frameCommands[x][faceIdx][5] = (short)readShort();
                        frameCommands[x][faceIdx][6] = (short)readShort();
                        frameCommands[x][faceIdx][7] = (short)readShort();
                        frameCommands[x][faceIdx][8] = (short)readShort();
                    } else if (t == 2) {
                        frameCommands[x][faceIdx] = new short[12];
                        frameCommands[x][faceIdx][0] = (short)t;
                        frameCommands[x][faceIdx][2] = (short)readShort();
                        frameCommands[x][faceIdx][3] = (short)readShort();
                        frameCommands[x][faceIdx][4] = (short)readShort();
                        frameCommands[x][faceIdx][5] = (short)readShort();
                        frameCommands[x][faceIdx][6] = (short)readShort();
                        frameCommands[x][faceIdx][7] = (short)readShort();
                        frameCommands[x][faceIdx][8] = (short)readShort();
                        frameCommands[x][faceIdx][9] = (short)readShort();
                        frameCommands[x][faceIdx][10] = (short)readShort();
                        frameCommands[x][faceIdx][11] = (short)readShort();
                        frameCommands[x][faceIdx][1] = (short)readShort();
                        if ((frameCommands[x][faceIdx][1] & 4096) != 0) {
                            setFlagBits(packed & 255, false, true);
                        }
                    } else if (t == 3) {
                        frameCommands[x][faceIdx] = new short[9];
                        frameCommands[x][faceIdx][0] = (short)t;
                        frameCommands[x][faceIdx][2] = (short)readShort();
                        frameCommands[x][faceIdx][3] = (short)readShort();
                        frameCommands[x][faceIdx][4] = (short)readShort();
                        frameCommands[x][faceIdx][5] = (short)readShort();
                        frameCommands[x][faceIdx][6] = (short)readShort();
                        frameCommands[x][faceIdx][7] = (short)readShort();
                        frameCommands[x][faceIdx][8] = (short)readShort();
                    } else if (t == 6) {
                        frameCommands[x][faceIdx] = new short[12];
                        frameCommands[x][faceIdx][0] = (short)t;
                        frameCommands[x][faceIdx][8] = (short)readShort();
                        frameCommands[x][faceIdx][2] = (short)readShort();
                        frameCommands[x][faceIdx][3] = (short)readShort();
                        frameCommands[x][faceIdx][4] = (short)readShort();
                        frameCommands[x][faceIdx][5] = (short)readShort();
                        frameCommands[x][faceIdx][6] = (short)readShort();
                        frameCommands[x][faceIdx][7] = (short)readShort();
                        frameCommands[x][faceIdx][9] = (short)readShort();
                        frameCommands[x][faceIdx][1] = (short)readShort();
                        frameCommands[x][faceIdx][10] = (short)readShort();
                        frameCommands[x][faceIdx][11] = (short)readShort();
                        setFlagBits(frameCommands[x][faceIdx][8] & 255,
                                frameCommands[x][faceIdx][10] > 0, false);
                    }
                    faceIdx++;
                }
            }
        }

        // Load item table
        itemCount = readShort();
        if (itemCount > 0) {
            itemIds = new int[itemCount];
            itemFlags = new byte[itemCount];
            itemPositions = new int[itemCount][2];
            for (x = 0; x < itemCount; x++) {
                itemIds[x] = readShort();
                itemFlags[x] = (byte)readByte();
                for (k = 0; k < 2; k++) {
                    itemPositions[x][k] = readColor();
                }
            }
        }

        // Load node weight table
        soundCount = readShort();
        if (soundCount > 0) {
            nodeData = new byte[soundCount];
            nodeWeights = new short[soundCount];
            for (x = 0; x < soundCount; x++) {
                nodeData[x] = (byte)readByte();
                nodeWeights[x] = (short)readShort();
            }
        }

        trackLength = readShort();
        initialHealth = getTrackY[0] = readSignedByte();
        pendingCount2 = 0;
        pendingIndex = 0;
        timerTicks = readSignedShort();
        lastIndex = 0;
        thresholds = new int[3];
        for (x = 0; x < thresholds.length; x++) {
            thresholds[x] = ((readByte() & 255) * 1000 << 12) / 1000;
        }
        angleTable = new int[trackLength];
        distanceTable = new int[trackLength];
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
            distanceTable[x] = toFixedAngle(k * fullCircle / 360 * angleScale);
            flags[x] = (byte)(rawA & 127);
        }
        readShort();
        readShort();
        readShort();
        readShort();
        readShort();
        pendingStage = readByte() & 255;
        if ((k = readSignedShort()) > 0) {
            cachedRows = new short[k];
            b = 0;
            while (b < k) {
                cachedRows[b++] = (short)readSignedShort();
                cachedRows[b++] = (short)readSignedShort();
                cachedRows[b++] = (short)readSignedShort();
                cachedRows[b++] = (short)readSignedShort();
                cachedRows[b++] = (short)readSignedShort();
                cachedRows[b++] = (short)readSignedShort();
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
        animSpeeds = new int[trackLength];
        animLoops = new int[trackLength];
        for (x = 0; x < trackLength; x++) {
            animSpeeds[x] = readByte() & 255;
            animLoops[x] = readByte() & 255;
        }
        selIdx = readShort();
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

        pairBytes = new byte[trackLength << 1];
        for (x = 0; x < trackLength; x++) {
            pairBytes[x << 1] = (byte)readByte();
            pairBytes[(x << 1) + 1] = (byte)readByte();
        }

        // Per-segment object slots
        objectsPerSegment = readByte() & 255;
        nodeShorts = new short[trackLength * objectsPerSegment];
        for (x = 0; x < trackLength; x++) {
            int count = readByte() & 255;
            for (int j = 0; j < count; j++) {
                nodeShorts[x * objectsPerSegment + j] = (short)readShort();
            }
        }
        nodeBytesA = new byte[trackLength];
        for (x = 0; x < trackLength; x++) {
            nodeBytesA[x] = (byte)readByte();
        }
        nodeBytesB = new byte[trackLength];
        for (x = 0; x < trackLength; x++) {
            nodeBytesB[x] = (byte)readByte();
        }

        if ((k = readByte() & 255) > 0) {
            trackData = new short[k][];
            for (x = 0; x < k; x++) {
                trackData[x] = new short[(readByte() & 255) << 2];
                for (int j = 0; j < trackData[x].length; j++) {
                    trackData[x][j] = (short)readSignedShort();
                }
            }
        }

        // Color table, kept only when isActive is set; otherwise skipped
        if ((k = readByte() & 255) > 0) {
            colorTable = new short[k][];
            for (x = 0; x < k; x++) {
                int m = readShort();
                if (m > 0) {
                    if (isActive) {
                        colorTable[x] = new short[m * 3];
                        for (int i = 0; i < m; i++) {
                            colorTable[x][i * 3 + 0] = (short)readShort();
                            colorTable[x][i * 3 + 1] = (short)(readByte() & 255);
                            colorTable[x][i * 3 + 2] = (short)(readByte() & 255);
                        }
                    } else {
                        skip(m << 2);
                    }
                }
            }
        } else {
            isActive = false;
        }

        sideSpriteIndex = readSignedByte();
        sideSpriteX = readByte() & 255;
        scrollIdx = readSignedShort();
        next = scrollIdx;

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

        closeResource();
    }

    public static int getDistance(int segment) {
        return (distanceTable[segment] << 12) / angleScale;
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
                        color = blendColors(source[(pos >> 8) + 1], color, pos & 0xff);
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
                        pixel = blendColors(overlayColor, pixel, overlayAlpha);
                    }
                    pixelBuffer[base + px] = pixel;
                    pos += step;
                }
            }
            images[index++] = Image.createRGBImage(pixelBuffer, depth, 2, false);
        }
    }

    private static void showMessage(int textId) {
        setMessage(textId, -1);
    }

    private static void setMessage(int textId, int arg) {
        messageTextId = textId;
        messageArg = arg;
    }

    private static void drawMessage(int x, int y) {
        int[] rect = new int[4];
        sprites[4].getFrameBounds(panelFrame, 1, rect, 0);
        fonts[1].setStyle(4);
        fonts[1].drawString(graphics, getText(messageTextId), x + rect[0], y + rect[1], 17, true);
    }

    private static void drawPanel(int x, int y) {
        int[] rect = new int[4];
        sprites[4].getFrameBounds(panelFrame, 0, rect, 0);
        sprites[4].drawFrame(graphics, panelFrame, x, y, 0, 0, 0);
        setFillColor(-867941308);
        fillRect(graphics, x + rect[0], y + rect[1], rect[2], rect[3]);
    }

}

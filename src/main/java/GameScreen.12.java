import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas {
    private static boolean hasSound;
    private static boolean paused;
    private static boolean blinkOn;
    private static boolean soundOn;
    static int activeFrame;
    private static boolean flagN;
    private static int[] bonusIds2 = {
	15, 17, 18, 19,
	20, 417
    };
    private static int[] alarmIds = {
	421, 422
    };
    private static int maxSteerAngle = 120 * GameCanvas.fullCircle / 360;
    private static int startRaceDistance = (210 << 12) * 10 / 36;
    private static int[][] bestTimes2;
    private static int curveOffset;
    private static short[][] roadMarks;
    private static short[] tileHeights;
    static final int SCREEN_TOP;
    private static int[] itemCounts;
    private static int minDist;
    private static int distRange;
    private static int maxSpan;
    static final int SCREEN_CENTER_X;
    private static boolean guideLinesEnabled;
    static boolean isActive;
    private static int smoothedColor;
    private static byte[] trackTypes;
    private static byte[] laneIndex;
    static int currentIndex;
    private static int paletteIndex;
    private static int cameraOffset2;
    static Sprite[] sprites;
    static int cameraBase;
    private static int cameraHeight2;
    static int cameraVelocity;
    static int cameraOffset;
    private static int cameraOffsetX;
    private static int cameraDrift;
    static int carX;
    static int carY;
    static int carSpeed;
    private static int cameraShift;
    static int carBase;
    private static int energyLimit;
    private static int fogColor;
    private static int fogColor2;
    private static int fogStart;
    private static Image[][] frameImages;
    static int baseOffset;
    static byte laneCount;
    private static short[] frameWidths;
    static int cellPitch;
    static int trackLength;
    static int objectsPerSegment;
    static int[] angleTable;
    private static int[] distanceTable;
    static byte[] flags;
    static int[][][] stageData;
    private static int[][][] objectTables;
    private static int[] actorX;
    static int[] actorY;
    static int[] segmentDepth;
    static int[] actorAngle;
    static int[] actorSpeed;
    static int[] actorStates;
    static int[] actorTimers;
    private static int[] actorHealth;
    private static int[] actorFlagsA;
    private static int[] actorFlagsB;
    private static int[] actorFlagsC;
    private static short[] actorKinds;
    private static Kart[][] actorGrid;
    private static int clipBottom;
    private static int[] actorOwners;
    private static int[] actorTargets;
    private static int[] actorLinks;
    private static int[] actorGroupA;
    private static int[] actorGroupB;
    private static int[] actorGroupC;
    private static int[] itemIds;
    private static int[][] itemPositions;
    private static byte[] itemFlags;
    static short[] nodeShorts;
    private static byte[] nodeBytesA;
    static int[] actorFrame;
    static byte[] pairBytes;
    private static int sideSpriteIndex;
    private static int sideSpriteX;
    private static int minLimit;
    private static int routeIndex;
    private static int maxLimit;
    private static int angleA;
    private static int initialHealth;
    private static int mainSpriteY;
    private static int angleK;
    static Kart player;
    static Kart[] cars;
    private static int viewOffsetX;
    private static int viewOffsetY;
    private static int viewWidth;
    private static int viewHeight;
    private static int viewBottom;
    private static int viewTop;
    private static int viewCenterX;
    static boolean attractMode;
    static int[] carWidths;
    private static short[][] colorTable;
    private static int nextIndex;
    private static int pathDx;
    private static int offsetX;
    private static int pathDy;
    private static int offsetY2;
    private static Animator music;

    private static void drawRoad(boolean redraw) {
        int nextSeg = nextSegment(carX);
        int forward;
        if (angleTable[nextSeg] != 0) {
            int divisor = angleTable[nextSeg] == 0 ? 1024
                    : angleTable[nextSeg] > 0 ? 1024 + GameCanvas.fixedToInt((baseOffset + carSpeed) * GameCanvas.cos(angleTable[nextSeg]))
                    : 1024 + GameCanvas.fixedToInt((baseOffset - carSpeed) * GameCanvas.cos(-angleTable[nextSeg]));
            forward = (carY << 10) / divisor;
        } else {
            forward = carY;
        }
        int lateral;
        if (cameraVelocity + cameraOffset != 0) {
            forward = GameCanvas.fixedToInt(forward * GameCanvas.sin(cameraVelocity + cameraOffset));
            lateral = -(carSpeed - GameCanvas.fixedToInt(GameCanvas.cos(cameraVelocity + cameraOffset) * forward));
        } else {
            lateral = -carSpeed;
        }
        int endX = 0;
        int endZ = 0;
        int endY = 0;
        int segment = carX;
        int heading = cameraVelocity + cameraOffset;
        int pitch = distanceTable[segment] - (cameraOffsetX + cameraDrift);
        int posX = lateral;
        int posZ = -forward;
        int lift = GameCanvas.fixedToInt(player.trackPos * GameCanvas.sin(pitch - GameCanvas.angleBias));
        if (player.segment != carX) {
            lift += GameCanvas.fixedToInt(GameCanvas.sin(distanceTable[carX] - (cameraOffsetX + cameraDrift) - GameCanvas.angleBias) << 10);
        }
        int posY = -cameraHeight2 - (lift + cameraShift);
        int dirZ = 0;
        // project the nine road rows ahead of the camera
        int slot;
        for (slot = 0; slot < 9; slot++) {
            actorKinds[slot] = 0;
            actorFrame[slot] = heading;
            int dirX = -GameCanvas.sin(heading - GameCanvas.angleBias);
            dirZ = GameCanvas.sin(pitch);
            int dirY = GameCanvas.sin(pitch - GameCanvas.angleBias);
            actorX[slot] = segment;
            actorY[slot] = posX;
            segmentDepth[slot] = posZ;
            actorAngle[slot] = posY;
            actorSpeed[slot] = dirX;
            actorStates[slot] = dirZ;
            actorTimers[slot] = dirY;
            int startX = posX - baseOffset;
            int startZ = posZ;
            int startY = posY;
            posX += shiftValue(dirX, 12, 10);
            posZ += shiftValue(dirZ, 12, 10);
            posY += shiftValue(dirY, 12, 10);
            endX = posX - baseOffset;
            endZ = posZ;
            endY = posY;
            actorGroupC[slot] = 0;
            actorHealth[slot] = 0;
            if (endZ >= 200) {
                if (startZ < 200) {
                    // clip the near edge to the near plane
                    startX = (endX - startX) * (200 - startZ) / (endZ - startZ) + startX;
                    startY = (endY - startY) * (200 - startZ) / (endZ - startZ) + startY;
                    startZ = 200;
                }
                int scale = (cameraBase << 12) / startZ;
                int screenY = carBase - GameCanvas.fixedToInt(startY * scale);
                int screenX = SCREEN_CENTER_X + GameCanvas.fixedToInt(startX * scale);
                int width = GameCanvas.fixedToInt((baseOffset << 1) * scale);
                int evenY = screenY + 1 & ~1;
                if (width < 25) {
                    screenX += width - 25 >> 1;
                    width = 25;
                } else if (width > 2000) {
                    int overflow = width - 2000;
                    screenX += (overflow >> 1) + overflow * carSpeed / (baseOffset << 1);
                    width = 2000;
                }
                actorGroupA[slot] = screenX;
                actorGroupB[slot] = evenY;
                actorGroupC[slot] = width;
            }
            if (endZ >= 200) {
                int depth;
                if ((depth = posZ - shiftValue(dirZ, 12, 10)) < 10) {
                    depth = 10;
                }
                actorOwners[slot] = Math.abs((cameraBase << 12) / depth);
                if (depth < 200) {
                    depth = 200;
                }
                actorHealth[slot] = (cameraBase << 12) / depth;
            }
            segment = nextSegment(segment);
            heading += angleTable[segment];
            pitch = distanceTable[segment] - (cameraOffsetX + cameraDrift);
        }
        actorGroupC[slot] = 0;
        actorHealth[slot] = 0;
        if (endZ >= 200 && dirZ > 0) {
            int scale = (cameraBase << 12) / endZ;
            int screenY = carBase - GameCanvas.fixedToInt(endY * scale);
            int screenX = SCREEN_CENTER_X + GameCanvas.fixedToInt(endX * scale);
            int width = GameCanvas.fixedToInt((baseOffset << 1) * scale);
            int evenY = screenY + 1 & ~1;
            actorY[slot] = posX;
            segmentDepth[slot] = posZ;
            actorAngle[slot] = posY;
            if (width < 25) {
                screenX += width - 25 >> 1;
                width = 25;
            }
            actorGroupA[slot] = screenX;
            actorGroupB[slot] = evenY;
            actorGroupC[slot] = width;
            actorHealth[slot] = scale;
        }
        // sky and ground
        int skyColor = trackTypes[currentIndex] == 8 ? 1977149 : 1067192;
        GameCanvas.canvasGraphics.setColor(skyColor);
        fillClipped(viewCenterX - viewOffsetX, 0, viewWidth, actorGroupB[9]);
        GameCanvas.canvasGraphics.setColor(energyLimit);
        fillClipped(viewCenterX - viewOffsetX, actorGroupB[9], viewWidth, GameCanvas.screenHeight - actorGroupB[9]);
        int horizonY;
        if ((horizonY = maxLimit) < actorGroupB[9]) {
            horizonY = actorGroupB[9];
        }
        int backdropY = horizonY - minLimit >> 1;
        // backdrop layers, repeated to cover the screen width
        if (initialHealth >= 0) {
            try {
                sprites[initialHealth].setFrame(0);
                sprites[initialHealth].paint(GameCanvas.canvasGraphics, 0, mainSpriteY, backdropY, 0, 0, 0);
                if (mainSpriteY > 0) {
                    sprites[initialHealth].paint(GameCanvas.canvasGraphics, 0, mainSpriteY - angleK, backdropY, 0, 0, 0);
                } else if (mainSpriteY + angleK < GameCanvas.screenWidth) {
                    sprites[initialHealth].paint(GameCanvas.canvasGraphics, 0, mainSpriteY + angleK, backdropY, 0, 0, 0);
                }
            } catch (Exception ignored) {
            }
        }
        if (sideSpriteIndex >= 0) {
            try {
                sprites[sideSpriteIndex].paint(GameCanvas.canvasGraphics, sideSpriteX, routeIndex, horizonY, 0, 0, 0);
                if (routeIndex > 0) {
                    sprites[sideSpriteIndex].paint(GameCanvas.canvasGraphics, sideSpriteX, routeIndex - angleA, horizonY, 0, 0, 0);
                } else if (routeIndex + angleA < GameCanvas.screenWidth) {
                    sprites[sideSpriteIndex].paint(GameCanvas.canvasGraphics, sideSpriteX, routeIndex + angleA, horizonY, 0, 0, 0);
                }
            } catch (Exception ignored) {
            }
        }
        if (trackTypes[currentIndex] == 8) {
            if (music.isFinished()) {
                if (GameCanvas.randomRange(0, 100) < 2) {
                    music.seek(0, 1);
                }
            } else {
                music.advance(50);
                music.draw();
            }
        }
        drawAtOrigin(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int prevLeftLanes = 0;
        int prevRightLanes = 0;
        int leftEdge = 0;
        int rightEdge = 0;
        int edgesValid = 0;
        int leftWall = 0;
        int rightWall = 0;
        clipBottom = viewBottom;
        int roadClip = viewBottom;
        int viewLeft = viewCenterX - viewOffsetX;
        int viewW = viewWidth;
        int viewRight = viewLeft + viewW;
        // walls and shoulders, far to near
        for (int row = 8; row >= 0; row--) {
            int leftDrawn = 0;
            int rightDrawn = 0;
            if (actorGroupC[row] != 0 && actorGroupC[row + 1] != 0 && Math.abs(actorFrame[row]) < maxSteerAngle) {
                int seg = actorX[row];
                actorFlagsA[row] = roadClip;
                actorFlagsB[row] = viewLeft;
                actorFlagsC[row] = viewW;
                int nearX = actorGroupA[row];
                int nearY = actorGroupB[row];
                int nearW = actorGroupC[row];
                int farX = actorGroupA[row + 1];
                int farY = actorGroupB[row + 1];
                int farW = actorGroupC[row + 1];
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
                    actorTargets[row] = -baseOffset;
                    actorLinks[row] = baseOffset;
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
                    actorTargets[row] = -baseOffset + cellPitch * closedLeft;
                    actorLinks[row] = baseOffset - cellPitch * closedRight;
                }
                if (closedLeft != prevLeftLanes || closedRight != prevRightLanes) {
                    edgesValid = 0;
                }
                prevLeftLanes = closedLeft;
                prevRightLanes = closedRight;
                if (nearY >= viewTop && farY <= viewBottom) {
                    int depth;
                    int fade;
                    if ((depth = segmentDepth[row]) > fogStart) {
                        fade = (depth - fogStart << 8) / (9216 - fogStart);
                    } else {
                        fade = 0;
                    }
                    if (farY < viewTop) {
                        farY = viewTop;
                    }
                    if (actorFlagsC[row] > 0) {
                        int stripe = (seg & 1) == 0 ? 0 : 1;
                        int rightBase = lookupValue(2, seg, stripe);
                        int leftBase = lookupValue(1, seg, stripe);
                        int rightColor = blendColor(fogColor, rightBase, fade);
                        int leftColor = blendColor(fogColor, leftBase, fade);
                        int rightCapBase = lookupValue(2, seg, 2);
                        int leftCapBase = lookupValue(1, seg, 2);
                        int rightCapColor = blendColor(fogColor, rightCapBase, fade);
                        int leftCapColor = blendColor(fogColor, leftCapBase, fade);
                        if ((nodeBytesA[seg] & 0xc0) == 64) {
                            int wallType = nodeBytesA[seg] & 0xf;
                            int leftCap = 0;
                            int rightCap = 0;
                            int following = (seg + 1) % trackLength;
                            if ((nodeBytesA[following] & 0xc0) != 64) {
                                leftCap = 1;
                                rightCap = 1;
                                edgesValid = 0;
                            } else if ((itemFlags[nodeBytesA[following] & 0xf] & 1) == 0 && (itemFlags[wallType] & 1) != 0) {
                                leftCap = 1;
                                edgesValid = 0;
                            } else if ((itemFlags[nodeBytesA[following] & 0xf] & 2) == 0 && (itemFlags[wallType] & 2) != 0) {
                                rightCap = 1;
                                edgesValid = 0;
                            }
                            int wallColor;
                            if (((wallColor = itemPositions[wallType][seg & 1]) & 0xffffff) != 16711935) {
                                wallColor = blendColor(fogColor2, wallColor, fade);
                            }
                            int wallOffset = itemIds[wallType];
                            int nearScale = actorHealth[row];
                            if (edgesValid == 0) {
                                leftWall = 0;
                                rightWall = 0;
                                byte sides = itemFlags[wallType];
                                int farOffset = GameCanvas.fixedToInt(wallOffset * actorHealth[row + 1]);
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
                                            GameCanvas.canvasGraphics.setColor(leftCapColor);
                                            fillClipped(0, farY, Math.max(bottomX, topX), viewBottom - farY);
                                        }
                                        if (bottomX > topX) {
                                            GameCanvas.canvasGraphics.setColor(wallColor);
                                            drawTriangle(wallX, cutY, topX, farY, fillX, cutY);
                                            fillClipped(fillX, cutY, wallX - fillX, viewBottom - cutY);
                                        }
                                        GameCanvas.canvasGraphics.setColor(leftColor);
                                        drawTriangle(wallX, cutY, topX, farY, bottomX, slopeY);
                                        if (cutY != nearY) {
                                            fillClipped(fillX, cutY, wallX - fillX, nearY - cutY);
                                        }
                                    }
                                    GameCanvas.canvasGraphics.setColor(leftColor);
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
                                            GameCanvas.canvasGraphics.setColor(rightCapColor);
                                            fillClipped(Math.min(bottomX, topX), farY, viewWidth - Math.min(bottomX, topX), viewBottom - farY);
                                        }
                                        if (bottomX < topX) {
                                            GameCanvas.canvasGraphics.setColor(wallColor);
                                            drawTriangle(wallX, cutY, topX, farY, fillX, cutY);
                                            fillClipped(wallX, cutY, fillX - wallX, viewBottom - cutY);
                                        }
                                        GameCanvas.canvasGraphics.setColor(rightColor);
                                        drawTriangle(wallX, cutY, topX, farY, bottomX, slopeY);
                                        if (cutY != nearY) {
                                            fillClipped(topX, cutY, fillX - wallX, nearY - cutY);
                                        }
                                    }
                                    GameCanvas.canvasGraphics.setColor(rightColor);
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
                                GameCanvas.canvasGraphics.setColor(leftColor);
                                fillClipped(viewLeft, farY, limit - viewLeft, nearY - farY);
                            }
                        }
                        if (rightDrawn == 0) {
                            int limit = Math.max(Math.min(roadNearX + roadNearW, roadFarX + roadFarW) - 8, viewLeft);
                            if (viewRight > limit) {
                                GameCanvas.canvasGraphics.setColor(rightColor);
                                fillClipped(limit, farY, viewRight - limit, nearY - farY);
                            }
                        }
                    }
                }
                if (row + 1 < 9) {
                    seg = actorX[row + 1];
                }
                if ((nodeBytesA[seg] & 0x20) != 0) {
                    edgesValid = 0;
                }
            }
        }
        actorFlagsB[9] = viewLeft;
        actorFlagsC[9] = viewW;
        int fullPass = 1;
        clipBottom = viewBottom;
        int spriteClip = viewBottom;
        int spriteLeft = viewCenterX - viewOffsetX;
        int spriteWidth = viewWidth;
        int firstRow = fullPass != 0 ? 0 : 10;
        int[][] stageLanes = stageData[trackTypes[currentIndex]];
        int guideSet = stageLanes[laneIndex[currentIndex]][15];
        int guideSlopeY = pathDy;
        int guideOffsetY = offsetY2;
        int guide = nextIndex;
        int showGuides = guideLinesEnabled && isActive && !attractMode ? 1 : 0;
        int guideSlopeX = pathDx;
        int guideOffsetX = offsetX;
        // colour of the guide line follows how far the speed is above the kart's limit
        int baseLimit = carWidths[player.segment * 3 + 2];
        int reduced = baseLimit - baseLimit * GameCanvas.fixedToInt(Kart.maxHealth - player.health) / Kart.healthDivisors[findGroupOfIndex(activeFrame)];
        int threshold = reduced - reduced * (Kart.maxEnergy - player.energy) / Kart.energyDivisors[findGroupOfIndex(activeFrame)];
        int excess = player.speed - threshold > 0 ? player.speed - threshold : 0;
        int maxSpeed = player.getMaxSpeed();
        int span = maxSpeed - threshold + 1 < maxSpan ? maxSpeed - threshold + 1 : maxSpan;
        int coolColor = itemCounts[0];
        int hotColor = itemCounts[2];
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
                int nextGuide = (guide + 1) % (colorTable[guideSet].length / 3);
                if (isNear(colorTable[guideSet][nextGuide * 3], actorX[row])) {
                    guide = nextGuide;
                    int afterGuide = (nextGuide + 1) % (colorTable[guideSet].length / 3);
                    guideSlopeX = getSlopeX(guide, afterGuide);
                    guideOffsetX = 0;
                    guideSlopeY = getSlopeY(guide, afterGuide);
                    guideOffsetY = 0;
                } else if (row != 0) {
                    guideOffsetX += guideSlopeX;
                    guideOffsetY += guideSlopeY;
                }
            }
            if (actorGroupC[row] != 0 && actorGroupC[row + 1] != 0 && Math.abs(actorFrame[row]) < maxSteerAngle
                    && (fullPass != 0 || actorX[row] != actorX[row - firstRow])) {
                int seg = actorX[row];
                actorFlagsA[row] = spriteClip;
                actorFlagsB[row] = spriteLeft;
                actorFlagsC[row] = spriteWidth;
                int nearX = actorGroupA[row];
                int nearY = actorGroupB[row];
                int nearW = actorGroupC[row];
                int farX = actorGroupA[row + 1];
                int farY = actorGroupB[row + 1];
                int farW = actorGroupC[row + 1];
                int closedLeft = flags[seg] & 1;
                int closedRight = flags[seg] >> 1 & 1;
                if (nearY >= viewTop && farY <= viewBottom) {
                    if (nearY < farY) {
                        if (nearY < spriteClip) {
                            spriteClip = nearY + 1;
                        }
                        actorFlagsA[row] = spriteClip;
                    } else if (nearY >= farY) {
                        int lineY = nearY;
                        if (nearY >= clipBottom) {
                            lineY = clipBottom - 2;
                        } else if (lineY >= viewBottom) {
                            lineY = viewBottom - 2;
                        }
                        if (farY < viewTop) {
                            farY = viewTop;
                        }
                        if (lineY >= farY && actorFlagsC[row] > 0) {
                            int stepX = (farX - nearX << 16) / (farY - nearY - 1);
                            int stepW = (farW - nearW << 16) / (farY - nearY - 1);
                            int lineX = (nearX << 16) + (lineY - nearY) * stepX;
                            int lineW = (nearW << 16) + (lineY - nearY) * stepW;
                            int stepX2 = stepX << 1;
                            int stepW2 = stepW << 1;
                            if (closedLeft + closedRight < laneCount) {
                                Image[] images = frameImages[pairBytes[seg << 1]];
                                int guideWidth = 0;
                                int guideShrink = 0;
                                if (showGuides != 0 && row < firstRow + 15) {
                                    guideShrink = 409;
                                    guideWidth = 2048 - Math.abs(lineY - nearY) * 409;
                                    int guideColor = blendColor(itemCounts[colorTable[guideSet][(guide + 1) % (colorTable[guideSet].length / 3) * 3 + 2]],
                                            itemCounts[colorTable[guideSet][guide * 3 + 2]], GameCanvas.fixedToInt(guideOffsetY));
                                    int lineColor = blendColor(guideColor, itemCounts[0], (player.speed - minDist << 8) / distRange);
                                    GameCanvas.canvasGraphics.setColor(lineColor);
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
                                    if ((overLeft = drawX - actorFlagsB[row]) < 0) {
                                        drawW += overLeft;
                                        srcX -= overLeft;
                                        drawX = actorFlagsB[row];
                                    }
                                    int overRight;
                                    if ((overRight = actorFlagsB[row] + actorFlagsC[row] - (drawX + drawW)) < 0) {
                                        drawW += overRight;
                                    }
                                    if (drawW > 0) {
                                        int firstW = drawW;
                                        if (srcX + firstW > image.getWidth()) {
                                            firstW = image.getWidth() - srcX;
                                        }
                                        if (drawX + firstW > 0) {
                                            GameCanvas.canvasGraphics.setClip(drawX, lineY, firstW, 2);
                                            GameCanvas.canvasGraphics.drawImage(image, drawX - srcX, lineY, 0);
                                            GameCanvas.canvasGraphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                        }
                                        if (drawX + firstW < GameCanvas.screenWidth) {
                                            int restW = drawW - firstW - closedRight * frameWidths[frame];
                                            GameCanvas.drawRegion(image, image.getWidth() - restW, 0, restW, 2, 2, drawX + firstW, lineY, 20);
                                        }
                                        if (guideLinesEnabled && isActive && row < firstRow + 15 && seg != player.segment) {
                                            int guideOffset = colorTable[guideSet][guide * 3 + 1] & 0xff;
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
        actorFlagsB[firstRow + 9] = spriteLeft;
        actorFlagsC[firstRow + 9] = spriteWidth;
        // sort visible karts into their rows, farthest first
        for (int index = 0; index < cars.length; index++) {
            Kart kart = cars[index];
            kart.slot = -1;
            if (kart.active) {
                int kartRow = -1;
                for (int row = 0; row < 9; row++) {
                    if (kart.segment == actorX[row]) {
                        kartRow = row;
                        break;
                    }
                }
                if (kartRow >= 0) {
                    kart.slot = kartRow;
                    if (kartRow >= 8 && (kartRow != 8 || kart.trackPos >= carY) || !kart.projectToScreen(kartRow)) {
                        continue;
                    }
                    short count = actorKinds[kartRow];
                    Kart[] rowKarts = actorGrid[kartRow];
                    int insertAt = 0;
                    if (count < rowKarts.length) {
                        for (; insertAt < count && rowKarts[insertAt].trackPos >= kart.trackPos; insertAt++) {
                        }
                        for (int move = count; move > insertAt; move--) {
                            rowKarts[move] = rowKarts[move - 1];
                        }
                        rowKarts[insertAt] = kart;
                        actorKinds[kartRow]++;
                    }
                }
            }
        }
        cameraOffset2 = (mainSpriteY + 167) % angleK;
        while (cameraOffset2 < 0) {
            cameraOffset2 += angleK;
        }
        if (cameraOffset2 >= -20 && cameraOffset2 <= 0 + viewWidth + 20) {
            paletteIndex = cameraOffset2 - (0 + viewWidth / 2);
        } else {
            paletteIndex >>= 1;
        }
        curveOffset = (actorY[3] - actorY[0]) / 10;
        for (int row = 6; row >= 0; row--) {
            if (Math.abs(actorFrame[row]) < maxSteerAngle) {
                drawAtOrigin(0, 0, GameCanvas.screenWidth, actorFlagsA[row]);
                int seg = actorX[row];
                int depth = segmentDepth[row];
                // start line on segment 0
                if (seg == 0 && depth > 200) {
                    int lineColor = 16777215;
                    int fade = 0;
                    if (depth > fogStart) {
                        fade = (depth - fogStart << 8) / (9216 - fogStart);
                    }
                    if (fade > 0) {
                        lineColor = blendColor(fogColor2, lineColor, fade);
                    }
                    int halfLanes = laneCount >> 1;
                    int closedLeft = flags[row] & 1;
                    int closedRight = flags[row] >> 1 & 1;
                    int laneW = (baseOffset << 1) / laneCount;
                    int leftX = actorY[row] + (halfLanes - closedLeft) * -laneW;
                    int rightX = actorY[row] + (halfLanes - closedRight) * laneW;
                    int nearDepth = depth;
                    if (depth == 0) {
                        nearDepth = 1;
                    }
                    int nearScale = (cameraBase << 12) / nearDepth;
                    int nearLeft = SCREEN_CENTER_X + GameCanvas.fixedToInt(leftX * nearScale);
                    int nearRight = SCREEN_CENTER_X + GameCanvas.fixedToInt(rightX * nearScale);
                    int nearScreenY = carBase - GameCanvas.fixedToInt(actorAngle[row] * nearScale);
                    int farDepth;
                    if ((farDepth = GameCanvas.fixedToInt(actorStates[row] * 30) + segmentDepth[row]) == 0) {
                        farDepth = 1;
                    }
                    int farScale = (cameraBase << 12) / farDepth;
                    int farLeft = SCREEN_CENTER_X + GameCanvas.fixedToInt(leftX * farScale);
                    int farRight = SCREEN_CENTER_X + GameCanvas.fixedToInt(rightX * farScale);
                    int farScreenY = carBase - GameCanvas.fixedToInt(actorAngle[row] * farScale);
                    GameCanvas.canvasGraphics.setColor(lineColor);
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
                        int baseX = actorY[row];
                        int baseZ = segmentDepth[row];
                        int baseY = actorAngle[row];
                        int nextRow;
                        if ((nextRow = row + 1) < 9) {
                            int zNear = baseZ + shiftValue((markZ << 12) / 1024, 12, 10);
                            int endOffset = markZ + markLength;
                            int zEnd = baseZ + shiftValue((endOffset << 12) / 1024, 12, 10);
                            int tipOffset = endOffset - markTip;
                            int zTip = baseZ + shiftValue((tipOffset << 12) / 1024, 12, 10);
                            if (zNear != 0 && zEnd != 0 && zTip != 0) {
                                int scaleNear = (cameraBase << 12) / zNear;
                                int scaleEnd = (cameraBase << 12) / zEnd;
                                int scaleTip = (cameraBase << 12) / zTip;
                                if (scaleNear > 0 && scaleEnd > 0 && scaleTip > 0) {
                                    int worldLeftNear = markX + (actorY[nextRow] - baseX) * (zNear - baseZ) / (segmentDepth[nextRow] - baseZ) + baseX;
                                    int worldRightNear = worldLeftNear + markWidth;
                                    int worldLeftEnd = markX + (actorY[nextRow] - baseX) * (zEnd - baseZ) / (segmentDepth[nextRow] - baseZ) + baseX;
                                    int worldRightEnd = worldLeftEnd + markWidth;
                                    int worldInnerLeft = worldLeftNear + markTip;
                                    int worldInnerRight = worldRightNear - markTip;
                                    int worldTipLeft = markX + markTip + (actorY[nextRow] - baseX) * (zTip - baseZ) / (segmentDepth[nextRow] - baseZ) + baseX;
                                    int worldTipRight = worldTipLeft + markWidth - (markTip << 1);
                                    int leftNear = SCREEN_CENTER_X + GameCanvas.fixedToInt(worldLeftNear * scaleNear);
                                    int rightNear = SCREEN_CENTER_X + GameCanvas.fixedToInt(worldRightNear * scaleNear);
                                    int leftEnd = SCREEN_CENTER_X + GameCanvas.fixedToInt(worldLeftEnd * scaleEnd);
                                    int rightEnd = SCREEN_CENTER_X + GameCanvas.fixedToInt(worldRightEnd * scaleEnd);
                                    int innerLeftNear = SCREEN_CENTER_X + GameCanvas.fixedToInt(worldInnerLeft * scaleNear);
                                    int innerRightNear = SCREEN_CENTER_X + GameCanvas.fixedToInt(worldInnerRight * scaleNear);
                                    int tipLeft = SCREEN_CENTER_X + GameCanvas.fixedToInt(worldTipLeft * scaleTip);
                                    int tipRight = SCREEN_CENTER_X + GameCanvas.fixedToInt(worldTipRight * scaleTip);
                                    int yNear = carBase - GameCanvas.fixedToInt(baseY * scaleNear);
                                    int yEnd = carBase - GameCanvas.fixedToInt(baseY * scaleEnd);
                                    int yTip = carBase - GameCanvas.fixedToInt(baseY * scaleTip);
                                    GameCanvas.canvasGraphics.setColor(markColor);
                                    GameCanvas.canvasGraphics.fillTriangle(leftNear, yNear, innerLeftNear, yNear, leftEnd, yEnd);
                                    GameCanvas.canvasGraphics.fillTriangle(innerRightNear, yNear, rightNear, yNear, rightEnd, yEnd);
                                    GameCanvas.canvasGraphics.fillTriangle(innerLeftNear, yNear, leftEnd, yEnd, tipLeft, yTip);
                                    GameCanvas.canvasGraphics.fillTriangle(innerRightNear, yNear, tipRight, yTip, rightEnd, yEnd);
                                    GameCanvas.canvasGraphics.drawLine(leftEnd, yEnd, rightEnd, yEnd);
                                }
                            }
                        }
                    }
                }
                // roadside objects of this segment
                for (int item = 0; item < objectsPerSegment; item++) {
                    short code;
                    if ((code = nodeShorts[seg * objectsPerSegment + item]) != 0) {
                        if ((code & 0xf000) == 4096) {
                            drawSegmentRow(code & 0xff, row, 0, code & 0xc00);
                        } else if ((code & 0xf000) == 8192) {
                            int lane = (code & 0xf00) >> 8;
                            if (laneIndex[currentIndex] == lane) {
                                int entryIndex = code & 0xff;
                                int[][] laneObjects = objectTables[trackTypes[currentIndex]];
                                int entry = laneObjects[laneIndex[currentIndex]][entryIndex];
                                int entryLap = (entry & 0xf000) >> 12;
                                int hidden = (entry & 0x100) != 0 ? 1 : 0;
                                int always = (entry & 0xf000) == 61440 ? 1 : 0;
                                if ((entryLap == player.lap || always != 0
                                        || entryLap == player.lap + 1 && player.segment + 9 >= trackLength + actorX[row])
                                        && hidden == 0) {
                                    drawSegmentRow(entry & 0xff, row, 0, entry & 0xc00);
                                }
                            }
                        }
                    }
                }
                drawAtOrigin(0, 0, GameCanvas.screenWidth, actorFlagsA[row]);
                Kart[] rowKarts = actorGrid[row];
                short count = actorKinds[row];
                for (int index = 0; index < count; index++) {
                    rowKarts[index].draw();
                }
            }
        }
        drawAtOrigin(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // speed streaks above the speed threshold
        if (player.speed >= startRaceDistance) {
            GameCanvas.canvasGraphics.clipRect(1 - viewOffsetX, 1 - viewOffsetY, viewWidth - 2, viewHeight - 2);
            for (int streak = 0; streak < 5; streak++) {
                int dirX = GameCanvas.sin(bestTimes2[streak][0] - GameCanvas.angleBias) << 4;
                int dirY = GameCanvas.sin(bestTimes2[streak][0]) << 4;
                int length = (60 + bestTimes2[streak][1]) / 10;
                if (bestTimes2[streak][0] >= 624 && bestTimes2[streak][0] <= 1416) {
                    GameCanvas.canvasGraphics.setColor(13683912);
                } else {
                    GameCanvas.canvasGraphics.setColor(16777215);
                }
                GameCanvas.drawLine(120 + GameCanvas.fixedToInt(dirX * 20), 170 + GameCanvas.fixedToInt(dirY * 20),
                        120 - curveOffset + GameCanvas.fixedToInt(dirX * length), 170 + GameCanvas.fixedToInt(dirY * length));
            }
            drawAtOrigin(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }
}

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameCanvas {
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
    static final int CONFIG_BASE;
    static final int CONFIG_STEP;
    static final int CONFIG_LIMIT;
    static final int CONFIG_OFFSET;
    static final int CONFIG_SCALE;
    static int sceneValue;
    static final int CONFIG_EXTRA;
    static final int CONFIG_RESERVE;
    static int auxValue;
    private static byte[] cupIndex;
    private static String[] trackNames;
    private static byte[] raceIndex;
    private static String[] trackSubtitles;
    private static byte[] trackTypes;
    static int currentTrack;
    private static short[][] pathSections;
    private static int sectionIndex;
    private static int pointIndex;
    private static int windowEnd;
    private static int windowStart;
    private static int chargeMax;
    private static int chargePenalty;
    private static int countdownTimer;
    static int charge;
    private static boolean perfectStart;
    private static boolean raceActive;
    private static int[] segmentTable;
    private static boolean leaving;
    private static Sprite[] fonts;
    static Sprite[] sprites;
    private static int pathLateral;
    private static int previousHeading;
    static int heading;
    static int pathPitch;
    private static int smoothedLevel;
    static int segment;
    static int segmentOffset;
    static int lateral;
    private static int previousSegment;
    private static int drift;
    static int previousDistance;
    private static int lastPathLateral;
    static int startLineOffset;
    private static int[] lateralTable;
    private static int[] pitchTable;
    static int segmentCount;
    static int[] segmentCurves;
    private static int[] segmentLevels;
    private static int[][] statTable;
    private static int[][] firstStat;
    private static int[][] secondStat;
    private static int[][] packedRank;
    private static int[][] thirdStat;
    private static int[][] fourthStat;
    static int[][][] raceConfigs;
    private static int startTime;
    static Kart player;
    static Kart[] markers;
    private static int startPhase;
    private static boolean loaded;
    private static int distance;

    private static void stepTimeTrial(int phase) {
        if (phase == 0) {
            if (!loaded) {
                initLevel();
            }
            resetState();
            setClip(3, -1);
            leaving = true;
            resetTimer();
        }

        if (phase == 1) {
            int key = GameCanvas.getKeyPressed();
            int roadStep = (GameCanvas.frameTime << 12) / 1000;
            consumeTicks(roadStep);
            boolean done = false;
            if (labelState == 1) {
                if ((labelTimer += roadStep) >= labelDuration) {
                    labelState = 0;
                    if ((labelIndex += 2) >= markers.length) {
                        done = true;
                    }
                }
            } else if (labelState == 0) {
                int targetSegment = markers[labelIndex].segment;
                int targetOffset;
                if ((targetOffset = markers[labelIndex].offset - startLineOffset) < 0) {
                    targetOffset += 1024;
                    if (--targetSegment < 0) {
                        targetSegment += segmentCount;
                    }
                }
                previousDistance = distance;
                previousSegment = segment;
                previousHeading = heading;
                int moveSpeed = Kart.scaleSpeed((50 << 12) * 10 / 36, roadStep);
                moveCar(-moveSpeed, 0, false);
                smoothedLevel = clampRange(smoothedLevel, segmentLevels[segment], roadStep * 6);
                if (segment < targetSegment || segment == targetSegment && segmentOffset <= targetOffset) {
                    segmentOffset = targetOffset;
                    segment = targetSegment;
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
            drawFrameDetail(5, false);
            if (hasTimeLeft()) {
                fonts[1].setStyle(0);
                fonts[1].drawString(GameCanvas.graphics, GameCanvas.getString(40), GameCanvas.screenWidth >> 1,
                    GameCanvas.screenHeight - (GameCanvas.screenHeight >> 3), 17, true);
            }
            if (labelState == 1) {
                int[] rect = new int[4];
                // Draws the name tags of the two markers just passed
                for (int k = 1; k >= 0; k--) {
                    int tagX = markers[labelIndex - k].screenX;
                    int tagY = markers[labelIndex - k].screenY - GameCanvas.fromFixed(markers[labelIndex - k].elevation * 50);
                    int extraWidth = 0;
                    int capWidth = sprites[23].frameWidth(63);
                    fonts[1].measure(markers[labelIndex - k].name, null);
                    int textWidth = Sprite.textWidth;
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
                    fonts[1].setStyle(0);
                    fonts[1].drawString(GameCanvas.graphics, markers[labelIndex - k].name,
                        tagX - shift + rect[0] + (extraWidth + rect[2] >> 1), tagY + rect[1], 33, true);
                }
            }
        }
    }

    private static void stepCourse(int phase) {
        if (phase == 0) {
            if (!loaded) {
                initLevel();
            }
            setSection(0);
            setClip(3, -1);
            leaving = true;
            resetTimer();
        }

        if (phase == 1) {
            int key = GameCanvas.getKeyPressed();
            int roadStep = (GameCanvas.frameTime << 12) / 1000;
            consumeTicks(roadStep);
            boolean done;
            if (pathSections != null) {
                int lastPoint = pathSections[sectionIndex].length / 4 - 1;
                if (pointIndex < lastPoint) {
                    int sectionLen = (pointSegment(pointIndex + 1) - pointSegment(pointIndex)) << 10;
                    int deltaPitch = pointPitch(pointIndex + 1) - pointPitch(pointIndex);
                    int deltaLateral = pointLateral(pointIndex + 1) - pointLateral(pointIndex);
                    int deltaSpeed = pointSpeed(pointIndex + 1) - pointSpeed(pointIndex);
                    int progressInSection = segmentOffset + ((segment - pointSegment(pointIndex)) << 10);
                    int speed = pointSpeed(pointIndex) + deltaSpeed * progressInSection / sectionLen;
                    previousDistance = distance;
                    previousSegment = segment;
                    previousHeading = heading;
                    // Speed is given in km/h and converted to fixed-point distance per step
                    int moveSpeed = Kart.scaleSpeed((speed << 12) * 10 / 36, roadStep);
                    moveCar(moveSpeed, 0, false);
                    smoothedLevel = clampRange(smoothedLevel, segmentLevels[segment], roadStep * 6);
                    progressInSection = segmentOffset + ((segment - pointSegment(pointIndex)) << 10);
                    pathPitch = pointPitch(pointIndex) + deltaPitch * progressInSection / sectionLen;
                    pathLateral = lastPathLateral = pointLateral(pointIndex) + deltaLateral * progressInSection / sectionLen;
                    if (segment >= pointSegment(pointIndex + 1)) {
                        pointIndex++;
                    }
                    done = false;
                } else if (++sectionIndex >= pathSections.length) {
                    done = true;
                } else {
                    setSection(sectionIndex);
                    done = false;
                }
            } else {
                done = true;
            }
            if (done || key == 18 || key == 5 || key == 11) {
                if (trackTypes[currentTrack] == 0) {
                    push(44);
                } else {
                    push(46);
                }
            }
        }

        if (phase == 2) {
            drawRoad(false);
            drawFrameDetail(5, false);
            if (hasTimeLeft()) {
                fonts[1].setStyle(0);
                fonts[1].drawString(GameCanvas.graphics, GameCanvas.getString(40), GameCanvas.screenWidth >> 1,
                    GameCanvas.screenHeight - (GameCanvas.screenHeight >> 3), 17, true);
            }
            panelTimer = (panelTimer + (GameCanvas.frameTime << 12) / 1000) % (panelCycle * 3);
            int[][] cupConfigs = raceConfigs[cupIndex[currentTrack]];
            int statIndex = cupConfigs[raceIndex[currentTrack]][4];
            int screenW = GameCanvas.screenWidth;
            int[] rect = new int[4];
            sprites[14].getRect(0, 0, rect, 0);
            // Slides the info panel in and out at the start and end of each page
            int cyclePos = panelTimer % panelCycle;
            int edgeDistance = cyclePos > panelCycle - cyclePos ? panelCycle - cyclePos : cyclePos;
            int slide = edgeDistance > panelCycle >> 3 ? panelCycle >> 3 : edgeDistance;
            int panelX = screenW + (rect[2] - rect[2] * slide / (panelCycle >> 3));
            GameCanvas.setFillColor(-867941308);
            GameCanvas.fillTranslucent(GameCanvas.graphics, panelX + rect[0], rect[1], rect[2], rect[3]);
            switch (panelTimer / panelCycle % 3) {
                case 0: {
                    sprites[14].drawFrame(GameCanvas.graphics, 0, panelX, 0, 0, 0, 0);
                    sprites[14].getRect(0, 1, rect, 0);
                    sprites[14].drawFrame(GameCanvas.graphics, 3, panelX + rect[0], rect[1], 0, 0, 0);
                    int packed = packedRank[cupIndex[currentTrack]][statIndex];
                    int rankFrame = packed >> 4;
                    int rankNumber = packed & 0xf;
                    sprites[14].drawFrame(GameCanvas.graphics, rankFrame + 8, panelX + rect[0] + rect[2], rect[1] + rect[3], 0, 0, 0);
                    sprites[14].getRect(0, 2, rect, 0);
                    fonts[1].setStyle(1);
                    fonts[1].drawString(GameCanvas.graphics, String.valueOf(rankNumber), panelX + rect[0], 0 + rect[1], 17, true);
                    break;
                }
                case 1:
                    sprites[14].getRect(1, 1, rect, 0);
                    fonts[1].setStyle(0);
                    fonts[1].drawString(GameCanvas.graphics, GameCanvas.getString(46), panelX + rect[0], 0 + rect[1], 20, true);
                    fonts[1].drawString(GameCanvas.graphics, String.valueOf(firstStat[cupIndex[currentTrack]][statIndex]),
                        panelX + rect[0] + rect[2], 0 + rect[1], 17, true);
                    sprites[14].getRect(1, 2, rect, 0);
                    fonts[1].setStyle(0);
                    fonts[1].drawString(GameCanvas.graphics, GameCanvas.getString(47), panelX + rect[0], 0 + rect[1], 20, true);
                    fonts[1].drawString(GameCanvas.graphics, String.valueOf(secondStat[cupIndex[currentTrack]][statIndex]),
                        panelX + rect[0] + rect[2], 0 + rect[1], 17, true);
                    break;
                case 2:
                    sprites[14].getRect(1, 1, rect, 0);
                    fonts[1].setStyle(0);
                    fonts[1].drawString(GameCanvas.graphics, GameCanvas.getString(49), panelX + rect[0], 0 + rect[1], 20, true);
                    fonts[1].drawString(GameCanvas.graphics, String.valueOf(thirdStat[cupIndex[currentTrack]][statIndex]),
                        panelX + rect[0] + rect[2], 0 + rect[1], 17, true);
                    sprites[14].getRect(1, 2, rect, 0);
                    fonts[1].setStyle(0);
                    fonts[1].drawString(GameCanvas.graphics, GameCanvas.getString(50), panelX + rect[0], 0 + rect[1], 20, true);
                    fonts[1].drawString(GameCanvas.graphics, String.valueOf(fourthStat[cupIndex[currentTrack]][statIndex]),
                        panelX + rect[0] + rect[2], 0 + rect[1], 17, true);
                    break;
                default:
                    break;
            }

            sprites[14].getRect(2, 0, rect, 0);
            switch (0) {
                case 0: {
                    fonts[1].measure(trackNames[currentTrack], null);
                    int nameWidth = Sprite.textWidth + rect[0] + rect[2];
                    fonts[1].measure(trackSubtitles[currentTrack], null);
                    int subtitleWidth = Sprite.textWidth + rect[0] + rect[2];
                    int panelWidth = Math.max(nameWidth, subtitleWidth);
                    GameCanvas.setFillColor(-867941308);
                    GameCanvas.fillTranslucent(GameCanvas.graphics, 0, rect[1], panelWidth, rect[3]);
                    sprites[14].getRect(2, 1, rect, 0);
                    fonts[1].setStyle(0);
                    fonts[1].drawString(GameCanvas.graphics, trackNames[currentTrack], 0 + rect[0], 0 + rect[1], 20, true);
                    fonts[1].drawString(GameCanvas.graphics, trackSubtitles[currentTrack], 0 + rect[0], 0 + rect[1] + rect[3], 20, true);
                    break;
                }
                default:
                    break;
            }
        }
    }

    private static void stepRace(int phase) {
        if (phase == 0) {
            if (!loaded) {
                initLevel();
            }
            segment = player.segment;
            if ((segmentOffset = player.offset - startLineOffset) < 0) {
                segmentOffset += 1024;
                if (--segment < 0) {
                    segment += segmentCount;
                }
            }
            heading = 0;
            previousHeading = 0;
            drift = 0;
            pathPitch = 0;
            lateral = player.lateralPos;
            Kart.turnBias = 0;
            smoothedLevel = segmentLevels[segment];
            if (trackTypes[currentTrack] == 7) {
                heading = 30 * GameCanvas.fullCircle / 360 + (segmentCurves[player.segment] * (1024 - player.offset) >> 10);
                lateral = player.lateralPos - GameCanvas.fromFixed(GameCanvas.lookupAngle(heading) * startLineOffset);
                Kart.turnBias = -4;
                previousHeading = heading;
            }
            resetPhase();
            setClip(6, -1);
            raceActive = true;
            leaving = false;
            charge = 0;
            perfectStart = false;
            int assistMode;
            if ((assistMode = raceConfigs[cupIndex[currentTrack]][raceIndex[currentTrack]][16] & 3) == 1) {
                Kart.easyAssist = true;
            } else if (assistMode == 2) {
                Kart.easyAssist = false;
            }
            Kart.raceState = (raceConfigs[cupIndex[currentTrack]][raceIndex[currentTrack]][16] & 4) >> 2;
        }

        if (phase == 1) {
            int key = GameCanvas.getKeyPressed();
            int prevPhase = startPhase;
            boolean accelerating;
            if (Kart.hardMode) {
                accelerating = GameCanvas.isKeyDown(1) || GameCanvas.isKeyDown(9);
            } else {
                accelerating = GameCanvas.isKeyDown(1) || GameCanvas.isKeyDown(8);
            }
            // Holding the throttle during the countdown charges the start boost
            if (accelerating) {
                if ((charge += (GameCanvas.frameTime << 12) / 1000) > chargeMax) {
                    charge = chargeMax;
                }
            } else if (charge > 0 && (charge -= (GameCanvas.frameTime << 12) / 1000 >> 1) < 0) {
                charge = 0;
            }
            switch (startPhase) {
                case 0:
                    startTime = FrameCounter.frames;
                    setPhase(1);
                    if (!isKeyHeld(2)) {
                        startCountdown(1);
                    }
                    break;
                case 1:
                    if (isKeyHeld(2)) {
                        if (trackTypes[currentTrack] == 8) {
                            setPhase(2);
                        } else {
                            setPhase(3);
                        }
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    if ((countdownTimer -= GameCanvas.frameTime) <= 0) {
                        countdownTimer = 0;
                        if (!isConnected(0)) {
                            setPhase(startPhase + 1);
                        }
                    }
                    break;
                case 6:
                    if ((countdownTimer -= GameCanvas.frameTime) <= 0) {
                        countdownTimer = 0;
                        if (!isConnected(0)) {
                            setPhase(startPhase + 1);
                        }
                    }
                    break;
                case 7:
                    if (charge >= windowStart && charge <= windowEnd) {
                        perfectStart = true;
                        charge = chargeMax << 2;
                    } else if (charge != 0) {
                        charge = chargePenalty << 3;
                    }
                    push(47);
                    break;
                default:
                    break;
            }
            if (startPhase != prevPhase && startPhase >= 2 && startPhase <= 6) {
                if (startPhase < 6) {
                    sendEventOff(0, 9, false);
                } else {
                    sendEventOff(0, 8, false);
                }
            }
            player.updateDrive(GameCanvas.frameTime);
            if (key == 18 || GameCanvas.pointerDown && !leaving) {
                leaving = true;
                push(33);
            }
        }

        if (phase == 2) {
            finishStage();
        }
    }
}

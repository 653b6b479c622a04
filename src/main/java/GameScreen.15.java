import javax.microedition.lcdui.Graphics;

/**
 * The main game screen. Manages levels, controls and the like.
 */
public final class GameScreen extends GameCanvas
{
    /// Current menu state.
    private static int menuState;

    static int state;

    private static boolean locked;

    private static byte[] rawData;

    /// Bonus image ids.
    private static int challengeIds[] = {15, 17, 18, 19, 20, 417};

    /// Alarm image ids.
    private static int alarmIds[] = {421, 422};

    private static int levelIndex;

    private static int[][] bestTimes;

    /// Layout for temporary use of the text layout.
    private static short[] titleLayOut;

    private static short[][] textLayouts;

    /// Summed curvature above which a run of segments counts as a sharp curve.
    private static int sharpCurveAngle = 65 * GameCanvas.angleRange / 360;

    static final int VIEW_X;
    static final int VIEW_Y;
    static final int VIEW_WIDTH;
    static final int VIEW_HEIGHT;

    /// String id of the menu title.
    private static int itemIndex;

    /// Base frame of the menu sprites.
    private static int camIndex;

    /// String ids of the menu items.
    private static int[] itemMatchCounts;

    private static Animator hudSprite;

    /// Whether the current level has started.
    private static boolean started;

    private static boolean won;

    /// Time to pause before allowing player control.
    private static int idleTime;

    /// Kind of result box shown over the level.
    private static int cameraX;

    private static int checkPointOffsetFps;

    static int totalTime;

    private static int bonusTimer;

    private static int bonusCount;

    private static int bonusLimit;

    private static boolean followPath;

    static boolean pathVisible;

    private static byte[] levelGroups;

    private static byte[] levelSlots;

    private static byte[] levelTypes;

    static int currentLevel;

    private static int slideIndex;

    private static int lessonIndex;

    private static int menuMode;

    private static byte[] keyCodes;

    /// Temporary text buffer.
    private static StringBuffer textBuffer;

    private static int[] valueTable;

    private static int[][] pointTable;

    private static Sprite[] fonts;

    static Sprite[] sprites;

    private static int cameraPosition;

    static int cameraVelocity;

    static int trackPosition;

    private static int lastTrackPosition;

    private static int lastX;

    static int lapIndex;

    /// Number of segments in the closed track.
    static int segmentCount;

    /// Curvature of each track segment.
    static int[] curvature;

    static int[][][] levelPaths;

    private static int[][][] pathTable;

    private static int[] statTable;

    private static int[] altRowIndex;

    private static int[] rowIndex;

    private static int baseOffset;

    private static int animationVariance;

    private static int currentOffset;

    private static int animDir1;

    private static int animDir;

    private static int animDir2;

    private static int swayOffset;

    private static int swayPhase;

    private static int fullTurn;

    private static int angleScale;

    /// Human-controlled car.
    static Kart player;

    /// All cars in the current level.
    static Kart[] cars;

    /// Whether the player is on a sharp curve.
    static boolean sharpCurve;

    private static int[] entityOrder;

    /// Remaining time of the shake effect.
    static int shakeTime;

    private static int shakeAmount;

    static boolean frozen;

    /// Whether race bonuses are active.
    private static boolean bonusRace;

    private static short[][] pathPoints;

    private static int pathIndex;

    private static int pathStepX;

    private static int pathOffsetX;

    private static int pathStepY;

    private static int pathOffsetY;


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
        drawSelectedItem(dx, dy);

        // Draw cursor
        drawCursorLabel(dx, dy);

        // Draw the optional frame detail.
        int anchor = 5;
        if (sprites[anchor] != null) {
            drawFrameDetail(anchor, false);
        }
        // iteration variable to access bounds
        // [xmin, ymin, width, height]
        int b[] = new int[4];
        // Get the frame bounds.
        sprites[4].getBounds( camIndex, 0, b, 0 );
        final int optionCount = itemMatchCounts.length;
        final int itemHeight = b[3] / optionCount;
        final int frameWidth = b[2];
        final int ox         = dx + b[0];
        final int oy         = dy + b[1];
        // Get the option bounds
        sprites[4].getBounds( camIndex, 1, b, 0 );
        for (int i = 0; i < optionCount; ++i) {
            if (i == option) {
                GameCanvas.useColor(0xEE222222);
                GameCanvas.drawRegion(canvasGraphics,
                               ox, oy + i * itemHeight,
                               frameWidth, itemHeight);
            }
            fonts[1].setStyle(0);
            fonts[1].drawString(canvasGraphics, getString(itemMatchCounts[i]),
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
        drawSelectedItem(dx, dy);

        // Draw cursor
        drawCursorLabel(dx, dy);

        // Draw the optional frame detail.
        int anchor = 5;
        if (sprites[anchor] != null) {
            drawFrameDetail(anchor, false);
        }
        // iteration variable to access bounds
        // [xmin, ymin, width, height]
        int b[] = new int[4];
        // Get the frame bounds.
        sprites[4].getBounds( camIndex, 0, b, 0 );
        final int optionCount = itemMatchCounts.length;
        final int itemHeight = b[3] / optionCount;
        final int frameWidth = b[2];
        final int ox         = dx + b[0];
        final int oy         = dy + b[1];
        final int maxWidth   = frameWidth - (frameWidth >> 3);
        // Get the option bounds
        sprites[4].getBounds( camIndex, 1, b, 0 );
        for (int i = 0; i < optionCount; ++i) {
            if (i == option) {
                GameCanvas.useColor(0xEE222222);
                GameCanvas.drawRegion(canvasGraphics,
                               ox, oy + i * itemHeight,
                               frameWidth, itemHeight);
            }
            fonts[2].setStyle(0);
            final short[] lineLayout = fonts[2].layoutText(
                getString(itemMatchCounts[i]), maxWidth);
            fonts[2].drawStyledText(canvasGraphics, getString(itemMatchCounts[i]),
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
        if (menuState == 47) {
            canvasGraphics.setColor(0);
            fillRect(0, 0, 240, 320);
        }
        else {
            GameCanvas.useColor(0xCC444444);
            GameCanvas.drawRegion(canvasGraphics,
                           0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        // Draw the fancy header.
        sprites[4].paint( canvasGraphics, camIndex + headId, dx, dy, 0, 0, 0 );

        // Draw the title.
        int b[] = new int[4]; // iteration variable to access bounds
                              // [xmin, ymin, width, height]
        sprites[4].getBounds( camIndex, 1, b, 0 );

        fonts[1].setStyle(4);
        fonts[1].drawString(canvasGraphics, getString(itemIndex),
            dx + b[0], dy + b[1], Graphics.HCENTER|Graphics.TOP, true);

        if (sprites[5] != null) {
            drawFrameDetail(5, false);
        }

        // [xmin, ymin, width, height]
        sprites[4].getBounds( camIndex, 0, b, 0 );

        // Draw menu items.
        for (int i = 0; i < itemMatchCounts.length; ++i) {
            fonts[1].setStyle(2);
            fonts[1].drawString(canvasGraphics, getString(itemMatchCounts[i]),
                dx + b[0] + i * b[2], dy + b[1], Graphics.HCENTER|Graphics.VCENTER, true);
        }

        // Draw the cursor.
        sprites[4].getBounds( camIndex + headId, 2, b, 0 );
        drawSelector( dx + b[0], dy + b[1] );
    }

    /**
     * Helper method: initialise first lap of round.
     */
    private static void initRound()
    {
        sortCars();

        // Make the order values strictly increasing along the grid.
        int previous = 0;
        for (int i = 0; i < cars.length; ++i) {
            if (previous > 0 && entityOrder[cars[i].slot] <= previous) {
                entityOrder[cars[i].slot] = previous + 100;
            }
            previous = entityOrder[cars[i].slot];
        }

        if (hasAltCurves() && menuMode == 2) {
            levelIndex = keyCodes[player.slot];
        }
        else {
            levelIndex = player.gridIndex;
        }

        started = false;

        SoundPlayer.stop();
        sendEvent(0, bonusRace ? 6 : 7, false);

        resetTimer();

        hudSprite = new Animator(sprites[20], ScaleConstants.sizeLimit, ScaleConstants.shapeScale);
        hudSprite.seek(0, 1);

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
        if (won && canContinue()) {
            // Prompt at the bottom of the screen.
            fonts[1].setStyle(0);
            fonts[1].drawString(canvasGraphics, getString(40),
                    screenWidth>>1, screenHeight-30,
                    Graphics.HCENTER|Graphics.VCENTER, true);
        }

        switch (levelTypes[currentLevel]) {
            case 0:
            case 1:
                hudSprite.draw();
                if (won) sprites[20].paint( canvasGraphics, player.gridIndex, ScaleConstants.stepScale, ScaleConstants.shapeStep, 0, 0, 0 );
            break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (started) {
                    if (bonusRace) {
                        hudSprite.draw();
                        if (won) sprites[4].paint( canvasGraphics, 6+player.gridIndex, ScaleConstants.stepScale, ScaleConstants.shapeStep, 0, 0, 0 );
                    }
                    else {
                        sprites[20].paint( canvasGraphics, 47, ScaleConstants.stepScale, ScaleConstants.shapeStep, 0, 0, 0 );
                    }
                }
            break;
            default:
            break;
        }

        if (started) {
            if (menuMode == 1) {
                textBuffer.delete( 0, textBuffer.length() );
                textBuffer.append(getString(117)); textBuffer.append(" ");
                textBuffer.append(getString(118+slideIndex));
                textBuffer.append("-");
                textBuffer.append(String.valueOf(lessonIndex + 1));
                fonts[1].setText( textBuffer.toString(), null );

                // framed text
                final int width = Sprite.panelWidth;
                final int height = Sprite.panelHeight+2;
                GameCanvas.useColor(0xBB909FA3);
                GameCanvas.drawRegion(canvasGraphics, 0, 10, width+10, height+4);
                // top line
                fonts[1].setStyle(0);
                fonts[1].drawString(canvasGraphics, textBuffer.toString(), 5,  12, Graphics.TOP|Graphics.LEFT, true);

            }
            if (cameraX != 0) {
                // Draw the result box and its backgrounds.
                sprites[23].paint( canvasGraphics, 46, 37, 60, 0, 0, 0 );
                sprites[23].getBounds( 46, 0, b, 0 );
                GameCanvas.useColor(0xBB909FA3);
                GameCanvas.drawRegion(canvasGraphics,
                    37 + b[0], 60 + b[1], b[2], b[3]);

                if (cameraX == 4) {
                    for (int i = 0; i < 2; ++i) {
                        sprites[23].getBounds( 46, i+1, b, 0 );
                        GameCanvas.useColor(0xBB909FA3);
                        GameCanvas.drawRegion(canvasGraphics,
                                       37 + b[0], 60 + b[1], b[2], b[3]);
                    }
                }

            }
            if (cameraX == 1) {
                // get width & height
                sprites[23].getBounds(46, 0, b, 0);
                final int width  = sprites[23].getWidth(46);
                final int height = sprites[23].getHeight(46);
                fonts[1].setStyle(0);
                fonts[1].drawString(canvasGraphics, getString(21),
                               37 + (width>>1) , 60 + (height>>1),
                               Graphics.HCENTER|Graphics.VCENTER, true);

                if (checkPointOffsetFps >= 0) {
                    showNumber(checkPointOffsetFps, true, true, false);
                    fonts[3].setStyle(0);
                    fonts[3].drawString(canvasGraphics, textBuffer.toString(),
                                   37 + b[0] + (b[2]>>1), 60 + b[1] + (b[3]>>1),
                                   Graphics.HCENTER|Graphics.VCENTER, true);
                } else {
                    textBuffer.delete( 0, textBuffer.length() );
                    textBuffer.append(getString(122)); textBuffer.append(getString(123));
                    textBuffer.append(getString(122)); textBuffer.append(getString(124));
                    textBuffer.append(getString(122));
                    fonts[3].setStyle(0);
                    fonts[3].drawString(canvasGraphics, textBuffer.toString(),
                                   37 + b[0] + (b[2]>>1), 60 + b[1] + (b[3]>>1),
                                   Graphics.HCENTER|Graphics.VCENTER, true);
                }
            }
            else if (cameraX == 2) {
                // get width & height
                sprites[23].getBounds(46, 0, b, 0);
                final int width  = sprites[23].getWidth(46);
                final int height = sprites[23].getHeight(46);

                fonts[1].setStyle(0);
                fonts[1].drawString(canvasGraphics, getString(26),
                               37 + (width>>1) , 60 + (height>>1),
                               Graphics.HCENTER|Graphics.VCENTER, true);

                if (checkPointOffsetFps >= 0) {
                    fonts[3].setStyle(0);
                    fonts[3].drawString(canvasGraphics, String.valueOf(checkPointOffsetFps),
                                   37 + b[0] + (b[2]>>1), 60 + b[1] + (b[3]>>1),
                                   Graphics.HCENTER|Graphics.VCENTER, true);
                } else {
                    textBuffer.delete( 0, textBuffer.length() );
                    textBuffer.append(getString(122));
                    textBuffer.append(getString(122));

                    fonts[3].setStyle(0);
                    fonts[3].drawString(canvasGraphics, textBuffer.toString(),
                                   37 + b[0] + (b[2]>>1), 60 + b[1] + (b[3]>>1),
                                   Graphics.HCENTER|Graphics.VCENTER, true);
                }
            } else  if (cameraX == 3) {
                // get width & height
                sprites[23].getBounds(46, 0, b, 0);
                final int width  = sprites[23].getWidth(46);
                final int height = sprites[23].getHeight(46);

                fonts[1].setStyle(0);
                fonts[1].drawString(canvasGraphics, getString(130),
                               37 + (width>>1) , 60 + (height>>1),
                               Graphics.HCENTER|Graphics.VCENTER, true);

                fonts[2].setStyle(0);
                fonts[2].drawString(canvasGraphics, getString(checkPointOffsetFps),
                                   37 + b[0] + (b[2]>>1), 60 + b[1] + (b[3]>>1),
                                   Graphics.HCENTER|Graphics.VCENTER, true);

             } else  if (cameraX == 4) {
                 // get width & height
                 final int width  = sprites[23].getWidth(46);
                 final int height = sprites[23].getHeight(46);

                 fonts[1].setStyle(0);
                 fonts[1].drawString(canvasGraphics, getString(131),
                                37 + (width>>1) , 60 + (height>>1),
                                Graphics.HCENTER|Graphics.VCENTER, true);

                 textBuffer.delete( 0, textBuffer.length() );
                 textBuffer.append(getString(132));
                 textBuffer.append(String.valueOf(convertAngle(bonusTimer)));
                 textBuffer.append(" ");
                 textBuffer.append(getString(27));

                 sprites[23].getBounds(46, 0, b, 0);
                 fonts[2].setStyle(0);
                 fonts[2].drawString(canvasGraphics, textBuffer.toString(),
                                37 + b[0] + (b[2]>>1), 60 + b[1] + (b[3]>>1),
                                Graphics.HCENTER|Graphics.VCENTER, true);

                 showNumber(bonusCount, true, true, false);
                 textBuffer.insert(0, getString(133));
                 // [xmin, ymin, width, height]
                 sprites[23].getBounds(46, 1, b, 0);

                 fonts[2].setStyle(0);
                 fonts[2].drawString(canvasGraphics, textBuffer.toString(),
                                37 + b[0] + (b[2]>>1), 60 + b[1] + (b[3]>>1),
                                Graphics.HCENTER|Graphics.VCENTER, true);

                 showNumber(bonusLimit, true, true, false);
                 textBuffer.insert(0, getString(134));
                 // [xmin, ymin, width, height]
                 sprites[23].getBounds(46, 2, b, 0);
                 fonts[2].setStyle(0);
                 fonts[2].drawString(canvasGraphics, textBuffer.toString(),
                                37 + b[0] + (b[2]>>1), 60 + b[1] + (b[3]>>1),
                                Graphics.HCENTER|Graphics.VCENTER, true);

             }
        }
    }

    /**
     * Looks up a value in the table, using the alternative row index
     * for kind 2.
     */
    static int lookupValue(final int kind, final int row, final int column)
    {
        final int index = kind == 2 ? altRowIndex[row] : rowIndex[row];
        return statTable[index * 11 + column];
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
        final int start = player.segment;
        sharpCurve = false;
        if (curvature[start] != 0) {
            // Sum the curvature of the run of segments bending the same way.
            int total = 0;
            int index = start;
            while (curvature[start] * curvature[index] > 0) {
                total += curvature[index];
                if ((index = (index + 1) % segmentCount) == start) {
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
        if (!frozen) {
            if (levelTypes[currentLevel] != 7) {
                final int lastSegment = Kart.lastSegment;
                final int lastLateral = Kart.lastLateral;
                final int lastProgress = Kart.lastProgress;
                if (lastLateral != player.lateral || lastProgress != player.progress) {
                    final int lateralDelta = player.lateral - lastLateral;
                    int segmentDelta = player.segment - lastSegment;
                    // Take the shorter way round the closed track.
                    if (Math.abs(segmentDelta) > segmentCount / 2) {
                        if (segmentDelta > 0) {
                            segmentDelta -= segmentCount;
                        } else {
                            segmentDelta += segmentCount;
                        }
                    }
                    final int progressDelta = player.progress - lastProgress + (segmentDelta << 10);
                    player.traceMove(Kart.lastStep, lastSegment, lastLateral, lastProgress,
                                     lateralDelta, progressDelta);
                }
                updateCamera(step);
                player.settle();
            }
        }
        if (!frozen) {
            sortCars();
        }
        updateAngle();
        if (shakeTime > 0) {
            final int phase = (0 << 12) / 0;
            setShake(sinScaled(phase * 0) * shakeAmount, sinScaled(phase * 0) * shakeAmount);
            shakeAmount = -shakeAmount;
            if ((shakeTime -= step) <= 0) {
                setShake(0, 0);
            }
        }
        if (followPath && pathVisible) {
            final int[][] paths = levelPaths[levelGroups[currentLevel]];
            final int path = paths[levelSlots[currentLevel]][15];
            final int next = (pathIndex + 1) % (pathPoints[path].length / 3);
            if (hasReached(pathPoints[path][next * 3], trackPosition)) {
                pathIndex = next;
                final int after = (next + 1) % (pathPoints[path].length / 3);
                pathStepX = pathDeltaX(pathIndex, after);
                pathOffsetX = 0;
                pathStepY = pathDeltaY(pathIndex, after);
                pathOffsetY = 0;
                return;
            }
            if (trackPosition != lastTrackPosition) {
                pathOffsetX += pathStepX;
                pathOffsetY += pathStepY;
            }
        }
    }

    /**
     * Helper method: update the view sway values.
     */
    private static void updateAngle()
    {
        lastX += (cameraPosition - cameraVelocity);

        animationVariance =
            sinScaled(((((lastX * 360)>>11) % 360) * animDir)) % animDir1;

        animDir2 = sinScaled( scaleValue( lastX, angleScale) );

        if (GameCanvas.frameCount % 5 == 0) {
            swayPhase++;
        }
        if (swayPhase == fullTurn) {
            swayPhase = 0;
        }
        swayOffset = animDir2 + swayPhase;
        currentOffset = baseOffset;

        // Wrap both values into the range (-fullTurn, 0].
        if (animDir2 > 0)
            while (animDir2 > 0) animDir2 -= fullTurn;
        else if (animDir2 < -fullTurn)
            while (animDir2 < -fullTurn) animDir2 += fullTurn;

        if (swayOffset > 0)
            while (swayOffset > 0) swayOffset -= fullTurn;
        else if (swayOffset < -fullTurn)
            while (swayOffset < -fullTurn) swayOffset += fullTurn;
    }

    /**
     * Safely sort the list of cars.
     */
    private static void sortCars() {
        for (int i = cars.length-1; i > 0; --i) {
            Kart ahead = cars[i-1];
            if (cars[i].gridIndex <= ahead.gridIndex) continue;
            if (cars[i].lap > lapIndex) {
                // cars[i] has finished the race... should place it to the
                // correct position
                if (ahead.lap > lapIndex
                    && entityOrder[cars[i].slot]
                     >= entityOrder[ahead.slot]) continue;

                cars[i].gridIndex = i-1;
                cars[i-1].gridIndex = i;
                ahead = cars[i];
                cars[i] = cars[i-1];
                cars[i-1] = ahead;
                continue;
            }

            // Swap only when this car is ahead of the previous one.
            if (cars[i].distanceTo( ahead ) <= 0) continue;

            cars[i].gridIndex = i-1;
            cars[i-1].gridIndex = i;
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
    private static int convertAngle( final int angle ) {
        return GameCanvas.sinScaled(angle * 36 / 10);
    }

    static int clampRange(final int lower, final int upper,
                 final int value )
    {
        return lower + scaleValue(Math.min(Math.max( value, 0 ),
                                  gridSize), upper - lower);
    }

    private static int shiftValue(final int value,
                           final int fromShift, final int toShift) {
        if (toShift > fromShift) return value << (toShift - fromShift);
        if (toShift < fromShift) return value >> (fromShift - toShift);
        return value;
    }

}

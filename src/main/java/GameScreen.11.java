public final class GameScreen extends GameCanvas {

    static int gameMode;

    private static int[] valueTable;

    private static boolean active;

    private static boolean locked;

    private static int pageStart;

    private static byte[] stateBytes;

    private static String title;

    private static int[] iconIds = {339, 340, 341, 343, 342, 344};

    // 0 = list by slot, 1 = list by column order
    private static int m_lastSignBase;

    private static short[] shortTable;

    static final int LIMIT;

    static int menuIndex;

    static int trackIndex;

    static int currentIndex;

    private static byte[][] orderByTrack;

    private static byte[] labelTable;

    private static int[] frameDurations;

    private static byte[] keyCodes;

    private static StringBuffer textBuffer;

    private static int[] columnTable;

    private static Sprite[] sprites2;

    static Sprite[] sprites;

    static int baseOffset;

    static int offsetStep;

    static byte[] flags;

    private static int[][][] grid;

    static Kart player;

    static Kart[] cars;

    private static int phaseShiftTimer;

    private static int[] slotTimes;

    private static boolean playerHasstartCountdown;

    private static boolean isKeyDown;

    // Kart list screen: 0 = enter, 1 = update, 2 = paint
    private static void runPhase(int param) {
        if (param == 0) {
            int placeLen = (cars.length - 1) / 10 + 1;
            initPlaceState(placeLen);
            setPlace(0);
            setTouchMode(0, -1);
            initTiming();
            m_lastSignBase = 0;
        }
        if (param == 1) {
            phaseShiftTimer = ((FRAME_MS) << 12) / 1000;
            tickTime(phaseShiftTimer);
            player.modeState = 0;
            stepTimer(((FRAME_MS) << 12) / 1000);
            if (progress(1, 3, 3, true)) {
                switch (m_lastSignBase) {
                    case 0:
                        if (hasRacerLines()) {
                            m_lastSignBase = 1;
                        } else if (playerHasstartCountdown) {
                            _runCountdown();
                        } else {
                            getNextBehavior(15);
                        }
                        break;
                    case 1:
                        if (playerHasstartCountdown) {
                            _runCountdown();
                        } else {
                            getNextBehavior(15);
                        }
                        break;
                }
            }
        }
        if (param == 2) {
            drawMainOX(false);
            int num = 5;
            drawTrack(5, false);
            int[] b = new int[4];
            sprites[4].getBounds(0, 1, b, 0);
            setColor(-1726934767);
            fillRect(screenGraphics, 23 + b[0], 10 + b[1], b[2], b[3]);
            sprites[4].getBounds(0, 0, b, 0);
            int b3 = b[3] / 10;
            int b2 = b[2];
            sprites[4].draw(screenGraphics, 0, 23, 10, 0, 0, 0);
            sprites2[1].setStyle(4);
            sprites2[1].drawText(screenGraphics, getString(80), 130, 15, 17, true);

            int fromIOffset = pageStart * 10;
            for (int i = 0; i < 10; i++) {
                Kart kart;
                int rank;
                switch (m_lastSignBase) {
                    case 1: {
                        // find the kart whose slot matches this row's column, else the first one
                        int phInt = columnFor(i + fromIOffset);
                        Kart kart2 = cars[0];
                        for (int j = 0; j < cars.length; j++) {
                            if (cars[j].slot == phInt) {
                                kart2 = cars[j];
                                break;
                            }
                        }
                        kart = kart2;
                        rank = i + fromIOffset + 1;
                        break;
                    }
                    default:
                        kart = cars[i + fromIOffset];
                        rank = i + fromIOffset + 1;
                        break;
                }
                if (kart.mode == 0) {
                    setColor(-1152023101);
                    fillRect(screenGraphics, 23 + b[0], 10 + b[1] + i * b3, b2, b3);
                } else {
                    if (i % 2 == 0) {
                        setColor(-299752926);
                        fillRect(screenGraphics, 23 + b[0], 10 + b[1] + i * b3, b2, b3);
                    } else {
                        setColor(-1726934767);
                        fillRect(screenGraphics, 23 + b[0], 10 + b[1] + i * b3, b2, b3);
                    }
                }
                int d = 39 + i * 24;
                if (kart.mode == 0) {
                    sprites2[1].setStyle(3);
                } else {
                    sprites2[1].setStyle(0);
                }
                sprites2[1].drawText(screenGraphics, String.valueOf(rank), 35, d, 17, true);
                sprites2[2].setStyle(0);
                sprites2[2].drawText(screenGraphics, kart.label, 55, d - 2, 20, true);
                switch (m_lastSignBase) {
                    case 0:
                        setSlot(slotTimes[kart.slot], true, true, false);
                        sprites2[2].setStyle(3);
                        sprites2[2].drawText(screenGraphics, textBuffer.toString(), 55, d + 8, 20, true);
                        if (hasRacerLines()) {
                            sprites2[2].drawText(screenGraphics, String.valueOf(orderByTrack[kart.slot][currentIndex]), 183, d + 8, 20, true);
                        }
                        break;
                    case 1:
                        setSlot(frameDurations[keyCodes[kart.slot]], true, true, false);
                        sprites2[2].setStyle(3);
                        sprites2[2].drawText(screenGraphics, textBuffer.toString(), 55, d + 8, 20, true);
                        sprites2[2].setStyle(3);
                        sprites2[2].drawText(screenGraphics, String.valueOf(labelTable[keyCodes[kart.slot]]), 183, d + 8, 20, true);
                        break;
                }
            }
            if (cars.length > 10) {
                int pageStartFrame = sprites[11].getFrameCount(1);
                int i = frameCounter / 2 % pageStartFrame;
                sprites[11].drawFrame(screenGraphics, 1, i, 240, 160, 0, 0, 0);
                sprites[11].drawFrame(screenGraphics, 0, i, 0, 160, 0, 0, 0);
            }
            if (hasTimeLeft()) {
                sprites2[1].setStyle(0);
                sprites2[1].drawText(screenGraphics, getString(40), screenWidth >> 1, screenHeight - 30, 3, true);
            }
        }
    }

    // Menu screen: 0 = enter, 1 = update, 2 = paint, 3 = leave, 4 = hide, 5 = show
    private static void runMenuPhase(int phase) {
        if (phase == 0) {
            SoundPlayer.stop();
            setTouchMode(-1, -1);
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
            sendEvent(0, 5, false);
        }

        if (phase == 1) {
            int idx;

            switch (getLastKey()) {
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
                changeState(6);
            }
        }

        if (phase == 2) {
            try {
                Dialog.paint(screenGraphics);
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

    // bit 0 of the flags picks the step added to -baseOffset
    static int computeOffsetLow(int index) {
        int bit0 = flags[index] & 1;
        return -baseOffset + bit0 * offsetStep;
    }

    // bit 1 of the flags picks the step taken from baseOffset
    static int computeOffsetHigh(int index) {
        int bit1 = flags[index] >> 1 & 1;
        return baseOffset - bit1 * offsetStep;
    }
}

interface ScaleConstants {
    /**
     * Fixed from GameScreen and GameCanvas values when the interface is first initialized.
     */
    int LEFT_EDGE = -(GameScreen.racingLineShift + (GameScreen.viewWidth >> 1));
    int HALF_VIEW_WIDTH = (GameScreen.viewWidth >> 1);
    /**
     * 12-bit fixed point. 4096 / 5 truncates to 819, and FIXED_FOUR is 4.0.
     */
    int FIXED_ONE_FIFTH = (1 << 12) / 5;
    int FIXED_FOUR = (1 << 14);
    int CENTER_X = (GameCanvas.screenWidth >> 1);
    int CENTER_Y = (GameCanvas.screenHeight >> 1);
    int HALF_SCREEN_WIDTH = (GameCanvas.screenWidth >> 1);
    int HALF_SCREEN_HEIGHT = (GameCanvas.screenHeight >> 1);
    // The rev counter's needle sweeps clockwise from needleStartAngle (lower left) to needleEndAngle (lower right),
    // angles from 3 o'clock (fullCircle = 2048).
    int needleStartAngle = 768;
    /**
     * 2304 - 768 = 1536, a three-quarter turn.
     */
    int needleEndAngle = 2304;
    // ms between two blinks of the HUD, and how long a new lap blinks.
    int blinkInterval = 200;
    int lapBlinkTime = 2000;
    // Where the level's start animation and its prompt frames stand.
    int startAnimX = 120;
    int startAnimY = 110;
    int startFrameX = 120;
    int startFrameY = 110;
}

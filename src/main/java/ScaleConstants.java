interface ScaleConstants {
    int LEFT_EDGE = -(Game.viewOffset + (Game.viewWidth >> 1));
    int HALF_VIEW_WIDTH = (Game.viewWidth >> 1);
    int FIXED_ONE_FIFTH = (1 << 12) / 5;
    int FIXED_FOUR = (1 << 14);
    int CENTER_X = (Game.screenWidth >> 1);
    int CENTER_Y = (Game.screenHeight >> 1);
    int HALF_SCREEN_WIDTH = (Game.screenWidth >> 1);
    int HALF_SCREEN_HEIGHT = (Game.screenHeight >> 1);
}

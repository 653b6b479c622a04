import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas {
  static int currentIndex;
  private static int[] cellCounts;
  static int selectionIndex;
  private static int loadStep;
  private static int loadIndex;
  private static int skippedSlots;
  private static boolean paused;
  private static int[] cellIndices = {221, 222, 224, 219, 223, 220};
  static int selectedCharacter;
  private static boolean ready;
  private static boolean visible;
  private static boolean active;
  private static int[] cellWidths;
  private static String titleText;
  private static short[][] findSetBit;
  private static int[][] slotTable;
  private static short[][] cellTable;
  private static short[] groupCounts;
  private static byte[][][] shapeData;
  private static short[] recordTable;
  private static short[][] levelTiles;
  private static short[] costs;
  private static short[] tileHeights;
  private static byte[][] spanTable;
  private static byte[] checksumBytes;
  private static int[][][] blockTable;
  private static short[][] levelRows;
  static final int KEY_ONE;
  static final int KEY_TWO;
  static final int KEY_N;
  static final int FLAG_A;
  static final int FLAG_B;
  static final int FLAG_C;
  static final int FOCUS_MODE;
  private static int[] bestRates;
  static final int FRAME_SIZE;
  private static int imageWidth;
  private static int imageHeight;
  private static int[] frameDurations;
  private static Animator hudSprite;
  static int raceState;
  private static int[] boostTable;
  private static int[] brakeTable;
  private static int[] angles;
  private static int[] angles2;
  private static int[] rankTable0;
  static final int BASE_X;
  static final int KEY_X;
  private static int[] rankTable1;
  private static byte[] dataA;
  private static byte[] trackTypes;
  private static byte[] laneIndex;
  private static int[] rankTable2;
  static int currentRace;
  private static int[] rankTable3;
  private static short[][] trackData;
  private static int dirtyFlags;
  private static int miniMapCount;
  private static short[] fadeSteps;
  static Animator menuSprite;
  private static int frameCount3;
  private static short[] cachedRows;
  private static Animator activeState;
  private static int[][][] tileCache;
  private static String trackPackName;
  private static Image[] images;
  private static Sprite[] sprites2;
  static Sprite[] sprites;
  static Sprite[] spritePool;
  private static int[] getTrackY;
  private static short[] imageIds;
  private static int[] getTrackAngle;
  private static Image[] loadedImages;
  private static int startRow;
  private static int fadeTime;
  private static Image[][] frameImages;
  private static int fogColor;
  static byte tileScale;
  private static short[] frameWidths;
  static int[] angleTable;
  private static int[] distanceTable;
  static byte[] flags;
  private static int[] valueTable;
  private static int[] columnLengths;
  static int[] boundsA;
  static int[] boundsB;
  static int[][][] trackConfigs;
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
  private static int[] actorOwners;
  private static int[] actorTargets;
  private static int[] actorLinks;
  private static int[] actorGroupA;
  private static int[] actorGroupB;
  private static int[] actorGroupC;
  private static int[] frameCounts;
  private static short[][][] frameCommands;
  private static short[][] frameHeaders;
  private static int[] itemIds;
  private static int[][] itemPositions;
  private static byte[] itemFlags;
  private static int[] animSpeeds;
  private static int[] animLoops;
  static byte[] nodeFlags;
  private static byte[] nodeData;
  private static short[] nodeWeights;
  static short[] nodeShorts;
  private static byte[] nodeBytesA;
  private static byte[] nodeBytesB;
  static int[] actorFrame;
  static byte[] pairBytes;
  private static int sideSpriteIndex;
  private static int angleA;
  private static int angleScale;
  private static int initialHealth;
  private static int angleK;
  private static int angleL;
  private static int[] actorPalette;
  static Kart player;
  static Kart[] cars;
  private static int[] actorExtras;
  private static int playerSlot;
  static int playerRow;
  private static boolean loadingInProgress;
  private static boolean[] slotRequested;
  static int[] spriteColors;
  static Sprite activeLayer;
  private static int musicId;
  private static int[] thresholds;
  private static short[][] colorTable;
  private static Animator music;

  // Runs one step of the staged level loader; a step that is not finished moves loadStep back by one.
  private static void runLoadStep(boolean reloading, boolean fullReload) {
    boolean fullRestart = fullReload & reloading;
    switch (loadStep) {
      case 0:
        {
          if (reloading) {
            releaseLevelData(fullRestart);
          } else {
            tileCache = null;
            releaseSlot(1);
            releaseSlot(2);
            releaseSlot(3);
            releaseSlot(2);
            for (int index = 0; index < getTotalSlots(); index++) {
              releaseSlot(slotTable[getCellValue(index, 0)][3]);
            }
            releaseSlot(6);
            releaseSlot(7);
            releaseSlot(8);
            releaseSlot(12);
            releaseSlot(13);
            for (int index = 0; index < getTotalSlots(); index++) {
              int characterSlot = getCharacterSlot(index);
              if (characterSlot >= 0) {
                releaseSlot(characterSlot);
                FrameCache.releaseFrame(characterSlot, 32);
              }
            }
            images[0] = null;
            if (sprites2[0] != null) {
              sprites2[0].release();
              sprites2[0] = null;
            }
            if (sprites2[2] != null) {
              sprites2[2].release();
              sprites2[2] = null;
            }
            System.gc();
          }
          int resourceId = trackTypes[currentRace];
          try {
            GameCanvas.openPack("/9");
            byte[] data = GameCanvas.readResource(resourceId);
            GameCanvas.closePack();
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            miniMapCount = stream.readShort();
            fadeSteps = new short[miniMapCount * 3];
            for (int index = 0; index < miniMapCount; index++) {
              fadeSteps[index * 3] = stream.readShort();
              fadeSteps[index * 3 + 1] = (short) stream.readByte();
              fadeSteps[index * 3 + 2] = (short) stream.readByte();
            }
          } catch (Exception ex) {
            new StringBuffer().append("loadMiniMap: ").append(ex);
          }
          spriteColors = Sprite.defaultColors;
          return;
        }
      case 1:
        GameCanvas.openPack("/5");
        return;
      case 2:
        sprites2[3] = createSprite(3, 1, 255, true, true);
        sprites2[2] = createSprite(2, 9, 255, true, true);
        return;
      case 3:
        {
          short[] palette = (short[]) GameCanvas.loadData(7);
          sprites2[3].setPalette(palette);
          short[] palette2 = (short[]) GameCanvas.loadData(6);
          sprites2[2].setPalette(palette2);
          return;
        }
      case 4:
        GameCanvas.closePack();
        return;
      case 5:
        {
          if (reloading && !fullRestart) {
            break;
          }
          int configured = trackConfigs[trackTypes[currentRace]][laneIndex[currentRace]][17];
          int actorSlots = configured > 10 ? configured : 10;
          actorX = new int[20];
          actorY = new int[20];
          segmentDepth = new int[20];
          actorAngle = new int[20];
          actorFrame = new int[20];
          actorSpeed = new int[20];
          actorStates = new int[20];
          actorTimers = new int[20];
          actorHealth = new int[20];
          actorFlagsA = new int[20];
          actorFlagsB = new int[20];
          actorFlagsC = new int[20];
          actorKinds = new short[20];
          actorGrid = new Kart[20][actorSlots];
          actorGroupA = new int[20];
          actorGroupB = new int[20];
          actorGroupC = new int[20];
          actorOwners = new int[20];
          actorTargets = new int[20];
          actorLinks = new int[20];
          actorPalette = new int[4];
          initActors();
          return;
        }
      case 6:
        loadTrackData(trackTypes[currentRace]);
        return;
      case 7:
        {
          GameCanvas.openPack("/3");
          if (trackTypes[currentRace] == 8) {
            loadSprite(40, true);
          }
          if (sideSpriteIndex >= 0) {
            loadSprite(sideSpriteIndex, false);
          }
          if (initialHealth >= 0) {
            loadSprite(initialHealth, false);
          }
          GameCanvas.closePack();
          startRow = getTrackY[8];
          fadeTime = getTrackY[10];
          if (sideSpriteIndex >= 0) {
            sprites[sideSpriteIndex].setAnimation(0);
            sprites[sideSpriteIndex].setFrames(0, 0, -1, -1);
            sprites[sideSpriteIndex].refresh();
            angleA = sprites[sideSpriteIndex].getFrameWidth(0);
            sprites[sideSpriteIndex].unloadFrame(0);
          } else {
            angleA = GameCanvas.screenWidth << 1;
          }
          angleScale = (angleA << 12) / 360;
          if (initialHealth >= 0) {
            sprites[initialHealth].setFrames(0, 0, -1, -1);
            sprites[initialHealth].setFrames(0, 0, -1, -1);
            sprites[initialHealth].refresh();
            angleK = sprites[initialHealth].getFrameWidth(0);
            sprites[initialHealth].unloadFrame(0);
            angleL = angleK << 12;
          } else {
            int width = GameCanvas.screenWidth << 1;
            angleK = width;
            angleL = width << 12;
          }
          frameImages = new Image[imageIds.length][61];
          loadedImages = new Image[imageIds.length];
          GameCanvas.openPack("/13");
          loadIndex = 0;
          return;
        }
      case 8:
        return;
      case 9:
        loadedImages[loadIndex] = loadImage(imageIds[loadIndex]);
        if (++loadIndex < imageIds.length) {
          loadStep--;
          return;
        }
        loadIndex = 0;
        return;
      case 10:
        {
          int index = loadIndex++;
          if (loadedImages[index] != null) {
            imageWidth = loadedImages[index].getWidth();
            imageHeight = loadedImages[index].getHeight();
            if (getTrackAngle == null || getTrackAngle.length != imageWidth * imageHeight) {
              getTrackAngle = null;
              getTrackAngle = new int[imageWidth * imageHeight];
            }
            expandImageRows(loadedImages[index], getTrackAngle, 0, imageWidth, 0, 0, imageWidth, imageHeight);
            loadedImages[index] = null;
            System.gc();
            buildScaledFrames(getTrackAngle, frameImages[index], 25, 1000, getTrackY[3], getTrackY[4], getTrackY[2], 0, 0);
          }
          if (loadIndex < imageIds.length) {
            loadStep--;
            return;
          }
          loadIndex = 0;
          return;
        }
      case 11:
        frameWidths = new short[61];
        for (int index = 0; index < 61; index++) {
          if (frameImages[0][index] != null) {
            frameWidths[index] = (short) (frameImages[0][index].getWidth() / (tileScale >> 1));
          }
        }
        getTrackAngle = null;
        GameCanvas.closePack();
        return;
      case 12:
        if (reloading && !fullRestart) {
          break;
        }
        GameCanvas.clearPack();
        GameCanvas.openPackPart(trackPackName, 2);
        GameCanvas.closePack();
        GameCanvas.openPack("/4");
        loadRacers();
        player = new Kart(0);
        player.typeId = getCellValue(selectedCharacter, 0);
        setupKart(player.typeId, player);
        playerSlot = getCharacterSlot(selectedCharacter);
        playerRow = getCharacterRow(selectedCharacter);
        player.carSprite = playerSlot;
        player.spriteRow = playerRow;
        player.name = GameCanvas.getText(getCharacterTextId(selectedCharacter));
        cars[cars.length - 1] = player;
        GameCanvas.closePack();
        System.gc();
        return;
      case 13:
        if (reloading && !fullRestart) {
          break;
        }
        buildTrack();
        GameCanvas.closePack();
        System.gc();
        return;
      case 14:
        GameCanvas.clearPack();
        GameCanvas.openPackPart(trackPackName, 3);
        GameCanvas.closePack();
        return;
      case 15:
        System.gc();
        return;
      case 16:
        {
          boolean loadAll = !(reloading && !fullRestart);
          if (loadAll) {
            requestSlot(playerSlot);
            requestSlot(67);
            requestSlot(64);
            requestSlot(23);
            requestSlot(24);
            requestSlot(frameCount3);
            requestSlot(17);
            requestSlot(18);
            requestSlot(19);
            requestSlot(20);
            requestSlot(14);
            requestSlot(22);
            requestSlotFrames(65, 1, false, false);
          }
          if (trackTypes[currentRace] == 8) {
            requestSlot(40);
          }
          GameCanvas.openPack("/12");
          return;
        }
      case 17:
        while (loadIndex < 70 && !slotRequested[loadIndex]) {
          loadIndex++;
          skippedSlots++;
        }
        if (loadIndex < 70) {
          if (loadIndex >= 43) {
            loadSprite(loadIndex, false);
          }
          slotRequested[loadIndex] = false;
          loadIndex++;
          loadStep--;
          return;
        }
        loadIndex = 0;
        GameCanvas.closePack();
        return;
      case 18:
        System.gc();
        return;
      case 19:
        {
          if (reloading && !fullRestart) {
            break;
          }
          prepareSlots(5, 5);
          GameCanvas.openPack("/6");
          loadSprite(23, false);
          activeLayer = sprites[23];
          loadSprite(24, false);
          loadSprite(frameCount3, true);
          loadSprite(17, false);
          loadSprite(18, false);
          loadSprite(19, false);
          loadSprite(20, false);
          loadSprite(14, false);
          loadSprite(22, false);
          sprites[22].setFrames(0, 1, 3, -1);
          sprites[22].setLoop(0, 1);
          sprites[22].setFrames(0, 0, 0, -1);
          sprites[22].refresh();
          sprites[65].setLoop(0, 1);
          sprites[65].setFrames(0, 0, -1, -1);
          sprites[65].refresh();
          GameCanvas.closePack();
          int overlayColor = 0xcc000000 | fogColor & 0xffffff;
          sprites[67].setColor(0, overlayColor);
          sprites[67].setFrames(0, 0, -1, -1);
          sprites[67].refresh();
          return;
        }
      case 20:
        if (reloading && !fullRestart) {
          break;
        }
        activeLayer = sprites[23];
        return;
      case 21:
        if (reloading && !fullRestart) {
          break;
        }
        FrameCache.loadFrame(65, 0, 5);
        FrameCache.loadFrame(65, 1, 5);
        FrameCache.loadFrame(65, 2, 5);
        FrameCache.loadFrame(65, 3, 5);
        FrameCache.loadFrame(65, 4, 5);
        FrameCache.loadFrame(65, 5, 5);
        FrameCache.selectFrame(65, 0);
        releaseSlot(65);
        return;
      case 22:
        if (reloading && !fullRestart) {
          break;
        }
        initRace();
        return;
      case 23:
        setupItems(!reloading || fullRestart);
        return;
      case 24:
        loadIndex = 0;
        GameCanvas.openPack("/15");
        return;
      case 25:
        loadOverlays();
        return;
      case 26:
        buildOverlays();
        return;
      case 27:
        for (int index = 0; index < 180; index++) {
          spritePool[index] = null;
        }
        System.gc();
        return;
      case 28:
        {
          byte record = dataA[currentRace];
          musicId = recordTable[(record << 3) + 4];
          boolean loadAll = !(reloading && !fullRestart);
          Sound.reset();
          Sound.allocate(16);
          loadSound(14, false);
          loadSound(musicId, false);
          if (loadAll) {
            loadSound(7, false);
            loadSound(6, false);
            loadSound(11, false);
            loadSound(12, false);
            loadSound(10, false);
            loadSound(13, false);
            loadSound(8, false);
            loadSound(9, false);
          }
          GameCanvas.openPack("/10");
          return;
        }
      case 29:
        finishLoading();
        return;
      case 30:
        GameCanvas.closePack();
        return;
      case 31:
        loadingInProgress = false;
        break;
      default:
        break;
    }
  }

  private static void releaseLevelData(boolean z) {
    if (z) {
      actorX = null;
      actorY = null;
      segmentDepth = null;
      actorAngle = null;
      actorFrame = null;
      actorSpeed = null;
      actorStates = null;
      actorTimers = null;
      actorHealth = null;
      actorFlagsA = null;
      actorFlagsB = null;
      actorFlagsC = null;
      actorKinds = null;
      actorGrid = null;
      actorGroupA = null;
      actorGroupB = null;
      actorGroupC = null;
      actorOwners = null;
      actorTargets = null;
      actorLinks = null;
      actorPalette = null;
      findSetBit = null;
      fadeSteps = null;
      activeLayer = null;
      Kart.itemSprites = null;
      Kart.sprites = null;
      releaseSlot(playerSlot);
      releaseSlot(67);
      releaseSlot(64);
      releaseSlot(frameCount3);
      releaseSlot(17);
      releaseSlot(18);
      releaseSlot(19);
      releaseSlot(23);
      releaseSlot(24);
      releaseSlot(14);
      releaseSlot(22);
      releaseSlot(20);
      releaseSlot(65);
      if (sprites2[3] != null) {
        sprites2[3].release();
      }
      sprites2[3] = null;
      releaseBuffer(hudSprite);
      releaseBuffer(menuSprite);
      releaseBuffer(activeState);
      releaseBuffer(Kart.hud);
      releaseSlot(40);
      releaseBuffer(music);
      FrameCache.releaseFrame(65, 0);
      if (player != null) {
        for (int frame = 0; frame < 9; frame++) {
          FrameCache.releaseFrame(playerSlot, frame);
        }
        for (int frame = 0; frame < 14; frame++) {
          FrameCache.releaseFrame(playerSlot, playerRow * 32 + 9 + frame);
        }
        for (int frame = 0; frame < 9; frame++) {
          FrameCache.releaseFrame(playerSlot, playerRow * 32 + 23 + frame);
        }
      }
      if (cars != null) {
        for (int car = 0; car < cars.length - 1; car++) {
          if (cars[car] != null) {
            int carSlot = cars[car].carSprite;
            FrameCache.releaseFrame(carSlot, 4);
            FrameCache.releaseFrame(carSlot, 27);
            FrameCache.releaseFrame(carSlot, 1);
            FrameCache.releaseFrame(carSlot, 24);
          }
        }
      }
    }
    if (sideSpriteIndex >= 0) {
      releaseSlot(sideSpriteIndex);
    }
    if (initialHealth >= 0) {
      releaseSlot(initialHealth);
    }
    getTrackY = null;
    imageIds = null;
    frameCounts = null;
    if (frameCommands != null) {
      for (int i = 0; i < frameCommands.length; i++) {
        if (frameCommands[i] != null) {
          for (int j = 0; j < frameCommands[i].length; j++) {
            frameCommands[i][j] = null;
          }
          frameCommands[i] = null;
        }
      }
      frameCommands = null;
    }
    if (frameHeaders != null) {
      for (int i = 0; i < frameHeaders.length; i++) {
        frameHeaders[i] = null;
      }
      frameHeaders = null;
    }
    itemIds = null;
    itemFlags = null;
    if (itemPositions != null) {
      for (int i = 0; i < itemPositions.length; i++) {
        itemPositions[i] = null;
      }
      itemPositions = null;
    }
    nodeData = null;
    nodeWeights = null;
    thresholds = null;
    angleTable = null;
    distanceTable = null;
    flags = null;
    cachedRows = null;
    valueTable = null;
    columnLengths = null;
    animSpeeds = null;
    animLoops = null;
    nodeFlags = null;
    pairBytes = null;
    nodeShorts = null;
    nodeBytesA = null;
    nodeBytesB = null;
    if (trackData != null) {
      for (int i = 0; i < trackData.length; i++) {
        trackData[i] = null;
      }
      trackData = null;
    }
    colorTable = null;
    boundsA = null;
    boundsB = null;
    if ((dirtyFlags & 32) != 0) {
      cachedRows = null;
      activeState = null;
    }
    if ((dirtyFlags & 16) != 0) {
      menuSprite = null;
    }
    getTrackAngle = null;
    loadedImages = null;
    if (frameImages != null) {
      for (int i = 0; i < frameImages.length; i++) {
        frameImages[i] = null;
      }
      frameImages = null;
    }
    fadeSteps = null;
    miniMapCount = 0;
    if (trackData != null) {
      for (int i = 0; i < trackData.length; i++) {
        trackData[i] = null;
      }
      trackData = null;
    }
    if (z) {
      if (cars != null) {
        for (int i = 0; i < cars.length; i++) {
          cars[i] = null;
        }
        cars = null;
      }
      actorExtras = null;
      player = null;
    }
    if (sprites2[2] != null) {
      sprites2[2].release();
      sprites2[2] = null;
    }
    Kart.easyAssist = Kart.autoSteer;
    resetLevelState();
    System.gc();
  }

  private static Image loadImage(int resourceId) {
    if (resourceId < 0) {
      return null;
    }
    byte[] data = GameCanvas.readResource(resourceId);
    Image createImage = Image.createImage(data, 0, data.length);
    System.gc();
    return createImage;
  }

  // Reads the image's pixels packed at its own width, then spreads the rows out to the given stride.
  static void expandImageRows(Image image, int[] pixels, int offset, int stride, int x, int y, int width, int height) {
    image.getRGB(pixels, 0, width, 0, 0, width, height);
    int padding = stride - width;
    int shift = padding * height;
    if (shift == 0) {
      return;
    }
    for (int row = height - 1; row >= 0; row--) {
      shift -= padding;
      int rowStart = row * width;
      for (int col = 0; col < width; col++) {
        pixels[rowStart + shift + col] = pixels[rowStart + col];
        pixels[rowStart + col] = 0;
      }
    }
  }

  private static int getTotalSlots() {
    return groupCounts[groupCounts.length - 1];
  }

  static int findGroupOfIndex(int index) {
    int group = 0;
    while (group < cellTable.length) {
      short count = groupCounts[group];
      if (index < count) {
        return group;
      }
      group++;
      index -= count;
    }
    return -1;
  }

  static int getCellValue(int index, int column) {
    for (int group = 0; group < cellTable.length; group++) {
      short count = groupCounts[group];
      if (index < count) {
        return cellTable[group][(index * 10) + column];
      }
      index -= count;
    }
    return -1;
  }

  private static int getTileValue(int index, int column) {
    for (int group = 0; group < shapeData.length; group++) {
      short count = groupCounts[group];
      if (index < count) {
        return shapeData[group][index][column];
      }
      index -= count;
    }
    return 0;
  }

  private static int getTileRowLength(int index) {
    for (int group = 0; group < shapeData.length; group++) {
      short count = groupCounts[group];
      if (index < count) {
        return shapeData[group][index].length;
      }
      index -= count;
    }
    return 1;
  }

  private static int countItemsOfType(int race) {
    int total = 0;
    int recordCategory = getRecordCategory(dataA[race]);
    for (int slot = 0; slot < getTotalSlots(); slot++) {
      if (recordCategory == -1 || recordCategory == getCellValue(slot, 8)) {
        total++;
      }
    }
    return total;
  }

  private static int findItemOfType(int race, int position) {
    int recordCategory = getRecordCategory(dataA[race]);
    for (int slot = 0; slot < getTotalSlots(); slot++) {
      if (recordCategory == -1 || recordCategory == getCellValue(slot, 8)) {
        if (position == 0) {
          return slot;
        }
        position--;
      }
    }
    return 1;
  }

  private static int getRecordCount() {
    return recordTable.length / 8;
  }

  private static int getRecordFirst(int record) {
    return recordTable[record * 8];
  }

  private static int getRecordSecond(int record) {
    return recordTable[(record * 8) + 2];
  }

  private static int getRecordThird(int record) {
    return recordTable[(record * 8) + 3];
  }

  private static int getRecordCategory(int record) {
    return recordTable[(record * 8) + 7];
  }

  private static int getRecordFlag(int index) {
    return tileHeights[index];
  }

  private static int getGroupEntry(int group, int column) {
    return costs[(group * 3) + column];
  }

  private static int getSegmentCount(int tile) {
    return levelTiles[tile].length / 3;
  }

  private static int getPointX(int tile, int point) {
    return levelTiles[tile][point * 3];
  }

  private static int getPointY(int tile, int point) {
    return levelTiles[tile][(point * 3) + 1];
  }

  private static int getPointZ(int tile, int point) {
    return levelTiles[tile][(point * 3) + 2];
  }

  private static int sumRowCounts(int rows) {
    int total = 0;
    for (int row = 0; row < rows; row++) {
      total += levelTiles.length;
    }
    return total;
  }

  private static int getTotalCellCount() {
    return levelTiles.length * blockTable.length;
  }

  private static int getSpanLength(int row, int span) {
    return spanTable[row][span + 1] - spanTable[row][span];
  }

  private static int findSpanIndex(int row, int offset) {
    int span = 0;
    while (span < spanTable[row].length) {
      int spanLength = getSpanLength(row, span);
      if (spanLength > offset) {
        return span;
      }
      span++;
      offset -= spanLength;
    }
    return -1;
  }

  private static int sumFrameDurations(int count) {
    int total = 0;
    for (int i = 0; i < count; i++) {
      total += checksumBytes[i];
    }
    return total;
  }
}

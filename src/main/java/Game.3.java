public final class Game extends GameCanvas {
   private static boolean canMove;
   private static boolean hasSound;
   private static boolean paused = false;
   private static boolean turning;
   private static boolean soundOn;
   private static boolean silent;
   static int activeFrame;
   private static boolean fading;
   private static String infoLabelA;
   private static String infoLabelB;
   private static String infoLabelC;
   private static String infoLabelD;
   private static int[] bonusIds = {-1, 9, 34, 35, 8, 7};
   private static int[] buttonKeys = {87, 90, 91};
   private static int[][] bestTimes2;
   private static int[][] slotTable;
   private static int[][][] unitCurves;
   private static short[] groupCounts;
   private static short[] costs;
   private static short[] tileHeights;
   private static short[][] levelRows;
   static final int SCREEN_TOP;
   static final int KEY_ONE;
   static final int KEY_TWO;
   static final int BASE_X;
   static final int MENU_ROW;
   static final int MENU_COL;
   static final int FLAG_A;
   static final int FLAG_B;
   static final int FLAG_C;
   private static int[] brakeTable;
   private static byte[] dataA;
   private static byte[] trackTypes;
   private static byte[] laneIndex;
   private static byte[] dataF;
   static int currentIndex;
   private static int slotCount;
   private static int selectionMode;
   private static byte[][] orderByTrack;
   private static int[][] bestTimes3;
   private static byte[] labelTable;
   private static int[] frameDurations;
   private static byte[] keyCodes;
   static Sprite[] sprites;
   static int trackLength;
   static int[] boundsA;
   static int[] boundsB;
   static int[][][] stageData;
   static Car player;
   static Car[] cars;
   private static int playerSlot;
   static int playerRow;
   private static int playerVariant;
   private static int originX;
   private static int originY;
   private static Animation music;

   static int nextIndex(int index) {
      int next;
      if((next = index + 1) >= trackLength) {
         next = 0;
      }

      return next;
   }

   static int previousIndex(int index) {
      int previous;
      if((previous = index - 1) < 0) {
         previous = trackLength - 1;
      }

      return previous;
   }

   static int getStatTwo(int index) {
      return boundsA[2];
   }

   static int getStatThree(int index) {
      return boundsA[3];
   }

   static int getRankOne(int index) {
      return boundsB[0];
   }

   static int getRankTwo(int index) {
      return boundsB[1];
   }

   // Moves the drawing origin to (x, y) by translating the graphics by the difference.
   private static void moveOrigin(int x, int y) {
      int dx = x - originX;
      int dy = y - originY;
      graphics.translate(dx, dy);
      originX = x;
      originY = y;
   }

   private static void drawAtOrigin(int x, int y, int width, int height) {
      GameCanvas.drawRegion(0 - originX, y - originY, width, height);
   }

   // Fills the part of the rectangle that lies inside the current clip.
   private static void fillClipped(int x, int y, int width, int height) {
      int clipX;
      int clipRight = (clipX = graphics.getClipX()) + graphics.getClipWidth();
      int clipY;
      int clipBottom = (clipY = graphics.getClipY()) + graphics.getClipHeight();
      if(x < clipRight && x + width >= clipX && y < clipBottom && y + height >= clipY) {
         if(x < clipX) {
            int shift = clipX - x;
            x += shift;
            width -= shift;
         }

         if(x + width >= clipRight) {
            width -= x + width - clipRight;
         }

         if(y < clipY) {
            int shift = clipY - y;
            y += shift;
            height -= shift;
         }

         if(y + height >= clipBottom) {
            height -= y + height - clipBottom;
         }

         GameCanvas.fillRect(x, y, width, height);
      }
   }

   // Blends two colors channel by channel; a weight of 256 gives the first color, 0 the second.
   private static int blendColor(int first, int second, int weight) {
      int mask = 16711680;
      int result = -16777216;
      if(weight <= 0) {
         return second;
      }

      if(weight >= 256) {
         return first;
      }

      int inverse = 256 - weight;
      for(; mask > 0; mask >>= 8) {
         result |= (first & mask) * weight + (second & mask) * inverse >> 8 & mask;
      }

      return result;
   }

   private static int dominantChannel(int color) {
      int[] channels = new int[]{color >> 16 & 255, color >> 8 & 255, color & 255};
      return Math.max(channels[0], channels[1]) == channels[0]?(Math.max(channels[0], channels[2]) == channels[0]?0:2):(Math.max(channels[1], channels[2]) == channels[1]?1:2);
   }

   private static int thirdIndex(int first, int second) {
      for(int index = 0; index < 3; ++index) {
         if(index != first && index != second) {
            return index;
         }
      }

      return -1;
   }

   private static int channelMask(int color, int channel) {
      return color & 255 << 8 * channel;
   }

   private static void initCounters() {
      for(int row = 0; row < 5; ++row) {
         bestTimes2[row][0] = GameCanvas.random(0, GameCanvas.fullCircle);
         bestTimes2[row][1] = GameCanvas.random(0, 50);
      }

   }

   private static void loadTables() {
      if(slotTable == null) {
         int count;
         slotTable = new int[count = getTotalSlots()][27];
         unitCurves = new int[count][2][];

         try {
            GameCanvas.openResource("/4");

            for(int row = 0; row < count; ++row) {
               GameCanvas.seekRecord(row);
               slotTable[row][1] = GameCanvas.readByte() & 255;
               slotTable[row][2] = GameCanvas.readByte() & 255;
               slotTable[row][3] = GameCanvas.readByte() & 255;
               slotTable[row][4] = GameCanvas.readByte() & 255;
               slotTable[row][5] = GameCanvas.readShort();
               slotTable[row][6] = GameCanvas.readShort();
               slotTable[row][7] = GameCanvas.readShort();
               slotTable[row][8] = GameCanvas.readShort();
               slotTable[row][9] = GameCanvas.readShort();
               slotTable[row][0] = (GameCanvas.readShort() << 12) * 10 / 36;
               int stepCount = GameCanvas.readByte() & 255;
               unitCurves[row][0] = new int[stepCount + 1];
               unitCurves[row][0][0] = 0;

               for(int step = 0; step < stepCount; ++step) {
                  unitCurves[row][0][step + 1] = (GameCanvas.readShort() << 12) * 10 / 36;
               }

               int weightCount = GameCanvas.readByte() & 255;
               unitCurves[row][1] = new int[weightCount + 1];
               unitCurves[row][1][0] = 0;

               for(int step = 0; step < weightCount; ++step) {
                  unitCurves[row][1][step + 1] = (GameCanvas.readShort() << 12) / 1000;
               }

               slotTable[row][10] = GameCanvas.readShort() << 12;
               slotTable[row][11] = shiftValue(GameCanvas.readShort(), 8, 12);
               slotTable[row][12] = (GameCanvas.readByte() & 255) * GameCanvas.fullCircle / 360;
               slotTable[row][13] = GameCanvas.readShort();
               slotTable[row][14] = GameCanvas.readByte() & 255;

               for(int column = 0; column < 11; ++column) {
                  slotTable[row][column + 15] = GameCanvas.readByte() & 255;
               }

               slotTable[row][26] = (GameCanvas.readByte() & 255) * 10;
            }

            GameCanvas.closeResource();
         } catch (Exception exception) {
         }
      }

   }

   static final void loadUnitData(int type, Car car) {
      if(slotTable == null) {
         loadTables();
      }

      int stepCount = unitCurves[type][0].length;
      car.gearSteps = new int[stepCount];

      for(int step = 0; step < stepCount; ++step) {
         car.gearSteps[step] = unitCurves[type][0][step];
      }

      int weightCount = unitCurves[type][1].length;
      car.gearWeights = new int[weightCount];

      for(int step = 0; step < weightCount; ++step) {
         car.gearWeights[step] = unitCurves[type][1][step];
      }

      car.maxPower = slotTable[type][10];
      car.bumped = slotTable[type][11];
      car.weight = slotTable[type][12];
      car.turnSpeed = slotTable[type][13];
      car.gearRatio = Tuning.distanceMin + (car.turnSpeed > 3000?3000 - 1000:(car.turnSpeed < 1000?0:car.turnSpeed - 1000)) * (Tuning.distanceMax - Tuning.distanceMin) / 2000;
      car.topSpeed = Tuning.distanceCeil + (car.turnSpeed > 3000?3000 - 1000:(car.turnSpeed < 1000?0:car.turnSpeed - 1000)) * (Tuning.distanceFloor - Tuning.distanceCeil) / 2000;
      car.dims = new int[12];

      for(int column = 0; column < 12; ++column) {
         car.dims[column] = slotTable[type][column + 15];
      }

      if(car == player) {
         car.bumped = car.bumped * (100 + sumFlagScores(activeFrame, 0, -1, -1)) / 100;
         car.maxPower = car.maxPower * (100 + sumFlagScores(activeFrame, 1, -1, -1)) / 100;
         int lastStep = car.gearSteps[weightCount - 1];
         int stepSpan = car.gearSteps[weightCount - 1] - car.gearSteps[weightCount - 2];
         int lastWeight = car.gearWeights[weightCount - 1];
         car.gearSteps[weightCount - 1] = car.gearSteps[weightCount - 1] * (100 + sumFlagScores(activeFrame, 3, -1, -1)) / 100;
         car.gearWeights[weightCount - 1] += GameCanvas.fixedDiv(GameCanvas.fixedMul(car.gearSteps[weightCount - 1] - lastStep, lastWeight), stepSpan);
         car.weight = car.weight * (100 + sumFlagScores(activeFrame, 2, -1, -1)) / 100;
      }

      car.place(0, 0, 0, 0, 0);
   }

   private static int getSpeed(int column) {
      return slotTable[getCellValue(column, 0)][1];
   }

   private static int getRange(int column) {
      return slotTable[getCellValue(column, 0)][2];
   }

   private static int getCost(int column) {
      return slotTable[getCellValue(column, 0)][5];
   }

   private static int getDelay(int column) {
      return slotTable[getCellValue(column, 0)][6];
   }

   private static int getPower(int column) {
      return slotTable[getCellValue(column, 0)][7];
   }

   private static void allocateSlots() {
      int[][] stage = stageData[trackTypes[currentIndex]];
      int count;
      cars = new Car[count = stage[laneIndex[currentIndex]][17]];
      orderByTrack = new byte[count][slotCount];
      bestTimes3 = new int[count][slotCount];
      labelTable = new byte[count];
      frameDurations = new int[count];
      keyCodes = new byte[count];

      for(int index = 0; index < count - 1; ++index) {
         cars[index] = new Car();
         keyCodes[index] = (byte)index;
      }

      keyCodes[count - 1] = (byte)(count - 1);
   }

   private static void assignSlots() {
      for(int index = 0; index < cars.length - 1; ++index) {
         cars[index].slot = index;

         int column;
         do {
            int group = findGroupOfIndex(activeFrame);
            short groupSize = groupCounts[group];
            int firstColumn = 0;

            for(int previous = 0; previous < group; ++previous) {
               firstColumn += groupCounts[previous];
            }

            int candidateCount = 0;
            int[] candidates = new int[groupSize];

            // Collects the columns of the group that may be picked in the current selection mode.
            pick: {
               if(selectionMode == 0) {
                  if(categoryFor(dataA[currentIndex]) != -1) {
                     for(int offset = 0; offset < groupSize; ++offset) {
                        if(getCellValue(offset + firstColumn, 8) == categoryFor(dataA[currentIndex])) {
                           candidates[candidateCount++] = offset;
                        }
                     }

                     break pick;
                  }
               }

               if(selectionMode == 2) {
                  for(int offset = 0; offset < groupSize; ++offset) {
                     if(isEligible(offset + firstColumn)) {
                        candidates[candidateCount++] = offset;
                     }
                  }
               } else {
                  for(; candidateCount < groupSize; ++candidateCount) {
                     candidates[candidateCount] = candidateCount;
                  }
               }
            }

            column = candidates[GameCanvas.random(0, candidateCount)] + firstColumn;
            cars[index].startColumn = column;
         } while(cars[index].startColumn == -1);

         cars[index].carSprite = getSpeed(column);
         cars[index].carSpriteAlt = getRange(column);
         cars[index].label = GameCanvas.textFor(getCost(column));
         cars[index].initAi(index);
      }

   }

   private static void setupView(boolean withPlayer) {
      if(withPlayer) {
         int firstFrame = 32 * playerRow;
         player.shadowSprite = playerVariant;
         sprites[playerSlot].setPalette(playerVariant);

         for(int frame = 0; frame < 32; ++frame) {
            sprites[playerSlot].setFrameAt(playerVariant, firstFrame + frame);
         }

         sprites[playerSlot].build();
         Car.sprites = sprites[playerSlot];
         Car.itemSprites = sprites[64];
         Car.frameCount = 0;
         Car.hud = new Animation();
         if(dataF[currentIndex] == 7) {
            SpriteLoader.loadFrames(67, 0, 5);
         }
      }

      if(trackTypes[currentIndex] == 8) {
         if(music == null) {
            music = new Animation();
         }

         music.setFrames(sprites[40]);
      }

   }

   private static void drawSlots() {
      int[] variant = new int[1];
      GameCanvas.openResource("/12");

      for(int index = 0; index < cars.length - 1; ++index) {
         int sprite;
         loadSlot(sprite = cars[index].carSprite, false);
         int chosen = GameCanvas.random(0, sprites[sprite].variantCount);
         variant[0] = chosen;
         cars[index].shadowSprite = chosen;
         SpriteLoader.loadVariantFrames(sprite, 4, variant, 5, false);
         SpriteLoader.loadVariantFrames(sprite, 27, variant, 5, false);
         SpriteLoader.loadVariantFrames(sprite, 1, variant, 5, false);
         SpriteLoader.loadVariantFrames(sprite, 24, variant, 5, false);
         if(getCellValue(cars[index].startColumn, 0) == 8 || getCellValue(cars[index].startColumn, 0) == 6) {
            SpriteLoader.loadVariantFrames(sprite, 7, variant, 5, false);
         }
      }

      SpriteLoader.loadFrames(67, 1, 5);

      for(int column = 0; column < getTotalSlots(); ++column) {
         int sprite;
         if((sprite = getSpeed(column)) != playerSlot) {
            releaseSlot(sprite);
         }
      }

      GameCanvas.closeResource();
   }

   private static void releaseBuffer(Animation animation) {
      if(animation != null) {
         if(animation.frames != null) {
            animation.frames.release();
         }

         animation.frames = null;
      }

   }
}

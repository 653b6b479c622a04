public final class RaceScreen extends GameCanvas {
	private static StringBuffer textBuffer;
	static int accumulatorMax;
	static int accumulator;
	static int currentIndex;
	private static int offsetY;
	private static int advanceStep;
	static int SCREEN_W;
	static int SCREEN_H;
	static final int KEY_X;
	static final int BAR_W;
	static final int BAR_H;
	static final int MAX_ITEMS;
	static final int MAX_ENTRIES;
	static final int MODE_END;
	static final int FOCUS_MODE;
	private static int fallbackIndex;
	private static int historyPrev;
	private static short[] fadeSteps;
	static Animator menuSprite;
	private static boolean effectsOn;
	private static int currentRank;
	private static boolean hasTarget;
	private static short[] cachedRows;
	private static int currentRow;
	private static int drawEnabled;
	static int finishLimit;
	private static int currentTarget;
	private static int lastDrawn;
	private static int rangeStart;
	private static int rangeEnd;
	static int carAngle;
	static int rightWidth;
	private static int gateHigh;
	private static int gateLow;
	static int frameCounter3;
	static int selectedIndex;
	private static boolean sceneFlag;
	private static String statusText;
	private static int cameraArm;
	private static int dirtyFlags;
	private static int lockCounter;
	private static byte[] statGroups;
	private static byte[] laneIndex;
	private static byte[] trackTypes;
	private static short[][] trackData;
	static Sprite[] sprites;
	private static Sprite[] sprites2;
	static int nitro;
	private static boolean crashed;
	private static int blinkCount;
	private static int[] columnSteps;
	private static int hoverRow;
	private static int hoverCol;
	private static int accelBase;
	private static int delayCounter;
	private static int pitchCounter;
	private static int boostBase;
	private static int brakeBase;
	private static boolean isTransition;
	private static int historyHead;
	private static int historyTimer;
	static int penaltyCount;
	private static Animator activeState;
	static int lapCount;
	static int[][][] stageData;
	static Kart player;
	static Kart[] cars;
	private static boolean useDecimal;

	private static void paintHud() {
		moveOrigin(0, 0);
		if (drawEnabled == 0) {
			return;
		}
		int startX;
		int startY;
		int[] rect;
		int freq;
		int width;
		int digitX;
		int speed;
		int speedKmh;
		int rankIndex;
		int dipX1;
		int dipY1;
		int dipX2;
		int dipY2;
		int aimX1;
		int aimY1;
		int aimX2;
		int aimY2;
		if ((dirtyFlags & 16) != 0) {
			startX = offsetY + 250;
			startY = 167;
			if (blinkCount == 0 || blinkCount == 0 && blinkCount != 0) {
				sprites[24].drawFrame(backBuffer, 0, startY, startX, 0, 0, 0);
				sprites[24].drawFrame(backBuffer, 1 + player.gear, startY + 60, startX + 2, 0, 0, 0);
				freq = 7;
				width = startX + 27;
				digitX = startY + 36;
				// speed shown in km/h or in mph
				if ((speed = player.speed) == 0) {
					speedKmh = 0;
				} else {
					if (useDecimal) {
						speedKmh = GameCanvas.scaleValue(speed * 36 / 10);
					} else {
						speedKmh = GameCanvas.scaleValue(speed * 2237 / 1000);
					}
				}
				freq = speedKmh;
				if (speedKmh < 0) {
					freq = 0;
				}
				for (dipX1 = 0; dipX1 < 3; dipX1++) {
					sprites[24].drawFrame(backBuffer, 10 + freq % 10, digitX - dipX1 * 7, width, 0, 0, 0);
					freq /= 10;
				}
				if (rangeStart != rangeEnd && player.gear != player.gearSteps.length - 1 && frameCounter3 != 46) {
					dipX1 = 31 + GameCanvas.scaleValue(lookupTable(rangeStart) * 35);
					dipY1 = 32 + GameCanvas.scaleValue(lookupTable(rangeStart - scaleStep) * 35);
					dipX2 = 31 + GameCanvas.scaleValue(lookupTable(rangeEnd) * 35);
					dipY2 = 32 + GameCanvas.scaleValue(lookupTable(rangeEnd - scaleStep) * 35);
					aimX1 = 31 + GameCanvas.scaleValue(lookupTable(rangeStart) * 33);
					aimY1 = 32 + GameCanvas.scaleValue(lookupTable(rangeStart - scaleStep) * 33);
					aimX2 = 31 + GameCanvas.scaleValue(lookupTable(rangeEnd) * 33);
					aimY2 = 32 + GameCanvas.scaleValue(lookupTable(rangeEnd - scaleStep) * 33);
					backBuffer.setColor(13369344);
					backBuffer.drawLine(startY + dipX1, startX + dipY1, startY + aimX1, startX + aimY1);
					backBuffer.drawLine(startY + dipX2, startX + dipY2, startY + aimX2, startX + aimY2);
					backBuffer.drawArc(startY + 31 - 33, startX + 32 - 33, 66, 66, 360 - (rangeEnd * 360 >> 11), (rangeEnd - rangeStart) * 360 >> 11);
				}
				dipX1 = 31 + GameCanvas.scaleValue(lookupTable(currentTarget) * 24);
				dipY1 = 32 + GameCanvas.scaleValue(lookupTable(currentTarget - scaleStep) * 24);
				dipX2 = 31 + GameCanvas.scaleValue(lookupTable(currentTarget) * 17);
				dipY2 = 32 + GameCanvas.scaleValue(lookupTable(currentTarget - scaleStep) * 17);
				backBuffer.setColor(0);
				backBuffer.drawLine(startY + dipX2, startX + dipY2 + 2, startY + dipX1, startX + dipY1);
				backBuffer.drawLine(startY + dipX2 + 2, startX + dipY2, startY + dipX1, startX + dipY1);
				backBuffer.setColor(9575936);
				backBuffer.drawLine(startY + dipX2, startX + dipY2, startY + dipX1, startX + dipY1);
				backBuffer.drawLine(startY + dipX2, startX + dipY2 + 1, startY + dipX1, startX + dipY1);
				backBuffer.drawLine(startY + dipX2 + 1, startX + dipY2, startY + dipX1, startX + dipY1);
				backBuffer.drawLine(startY + dipX2 + 1, startX + dipY2 + 1, startY + dipX1, startX + dipY1);
				lastDrawn = currentTarget;
				if (crashed && nitro > 0) {
					sprites2[1].setTint(3);
					sprites2[1].drawText(backBuffer, GameCanvas.stringAt(83), 200, 230, 17, true);
				} else if (nitro >= gateLow && nitro <= gateHigh && peekAt(selectedIndex) == 46) {
					sprites2[1].setTint(0);
					sprites2[1].drawText(backBuffer, GameCanvas.stringAt(83), 200, 230, 17, true);
				}
			}
			if (Kart.raceState == 1) {
				if (player.speed >= player.featureFlag3(player.gear, true) && player.gear < player.gearSteps.length - 1) {
					startY = sprites[22].cellCount(0);
					sprites[22].drawAnimationFrame(backBuffer, 0, GameCanvas.frameCount / 2 % startY, 200, 205, 0, 0, 0);
				} else if (menuSprite != null && !menuSprite.isFinished()) {
					menuSprite.posX = 200;
					menuSprite.posY = 205;
					menuSprite.draw();
					menuSprite.advance(advanceStep);
				}
			}
		}
		if ((dirtyFlags & 1) != 0) {
			startX = offsetY + 180;
			startY = 47;
			rect = new int[4];
			sprites[23].drawFrame(backBuffer, 44, startX, startY, 0, 0, 0);
			sprites[23].measure(44, 0, rect, 0);
			backBuffer.setColor(7243945);
			clipRect(startX + rect[0], startY + rect[1], rect[2], rect[3]);
			sprites2[1].setTint(0);
			sprites2[1].drawText(backBuffer, GameCanvas.stringAt(37), startX + 45, 48, 24, true);
			sprites2[3].setTint(0);
			sprites2[3].drawText(backBuffer, String.valueOf(player.slot + 1), startX + 25, 67, 24, true);
			textBuffer.delete(0, textBuffer.length());
			textBuffer.append("/");
			textBuffer.append(cars.length);
			sprites2[1].setTint(0);
			sprites2[1].drawText(backBuffer, textBuffer.toString(), startX + 26, 68, 20, true);
		}
		if ((dirtyFlags & 2) != 0) {
			drawMeters();
		}
		if ((dirtyFlags & 4) != 0) {
			startX = offsetY + 8;
			startY = 6;
			rect = new int[4];
			sprites[23].drawFrame(backBuffer, 45, startX, startY, 0, 0, 0);
			sprites[23].measure(45, 0, rect, 0);
			backBuffer.setColor(7243945);
			clipRect(startX + rect[0], startY + rect[1], rect[2], rect[3]);
			sprites2[1].setTint(0);
			sprites2[1].drawText(backBuffer, GameCanvas.stringAt(39), startX + 4, 7, 20, true);
			if (trackTypes[currentIndex] != 0 && trackTypes[currentIndex] != 8 && trackTypes[currentIndex] != 9) {
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append(GameCanvas.stringAt(122));
				textBuffer.append(GameCanvas.stringAt(123));
				textBuffer.append(GameCanvas.stringAt(122));
				textBuffer.append(GameCanvas.stringAt(124));
				textBuffer.append(GameCanvas.stringAt(122));
				sprites2[1].setTint(0);
				sprites2[1].drawText(backBuffer, textBuffer.toString(), startX + 4, 23, 20, true);
			} else {
				showValue(getLookupValue(player.driverId, player.lap), true, true, false);
				sprites2[1].setTint(0);
				sprites2[1].drawText(backBuffer, textBuffer.toString(), startX + 4, 23, 20, true);
			}
			sprites[23].drawFrame(backBuffer, 45, startX, startY + 38, 0, 0, 0);
			backBuffer.setColor(7243945);
			clipRect(startX + rect[0], startY + 38 + rect[1], rect[2], rect[3]);
			sprites2[1].setTint(0);
			sprites2[1].drawText(backBuffer, GameCanvas.stringAt(24), startX + 4, 45, 20, true);
			if (trackTypes[currentIndex] != 0 && trackTypes[currentIndex] != 8 && trackTypes[currentIndex] != 9) {
				textBuffer.delete(0, textBuffer.length());
				textBuffer.append(GameCanvas.stringAt(122));
				textBuffer.append(GameCanvas.stringAt(123));
				textBuffer.append(GameCanvas.stringAt(122));
				textBuffer.append(GameCanvas.stringAt(124));
				textBuffer.append(GameCanvas.stringAt(122));
				sprites2[1].setTint(0);
				sprites2[1].drawText(backBuffer, textBuffer.toString(), startX + 4, 61, 20, true);
			} else {
				showValue(fallbackIndex, true, true, false);
				sprites2[1].setTint(0);
				sprites2[1].drawText(backBuffer, textBuffer.toString(), startX + 4, 61, 20, true);
			}
		}
		if ((dirtyFlags & 8) != 0) {
			startX = offsetY + 180;
			startY = 6;
			freq = player.lap == 0 ? 1 : player.lap > lapCount ? lapCount : player.lap;
			rect = new int[4];
			sprites[23].drawFrame(backBuffer, 44, startX, startY, 0, 0, 0);
			sprites[23].measure(44, 0, rect, 0);
			backBuffer.setColor(7243945);
			clipRect(startX + rect[0], startY + rect[1], rect[2], rect[3]);
			sprites2[1].setTint(0);
			sprites2[1].drawText(backBuffer, GameCanvas.stringAt(25), startX + 45, 7, 24, true);
			sprites2[3].setTint(0);
			sprites2[3].drawText(backBuffer, String.valueOf(freq), startX + 23, 26, 24, true);
			textBuffer.delete(0, textBuffer.length());
			textBuffer.append("/");
			textBuffer.append(lapCount);
			sprites2[1].setTint(0);
			sprites2[1].drawText(backBuffer, textBuffer.toString(), startX + 24, 27, 20, true);
		}
		if ((dirtyFlags & 32) != 0 && effectsOn && hasTarget && currentRankIndex() >= 0) {
			freq = player.speed;
			width = (cachedRows[currentRow * 6 + 3] << 12) * 10 / 36;
			rankIndex = currentRankIndex();
			if (activeState.sequenceIndex == rankIndex + 2 && freq <= width) {
				setFadeLevel(currentRankIndex() + 1, -1);
			} else if (activeState.sequenceIndex == rankIndex + 1 && freq > width) {
				setFadeLevel(currentRankIndex() + 2, -1);
			}
			activeState.draw();
		}
		if ((dirtyFlags & 64) != 0) {
			for (dipX1 = 0; dipX1 < 3; dipX1++) {
				GameCanvas.setFillColor(-1148149853);
				GameCanvas.fillBox(backBuffer, 0, 83 + dipX1 * 18, 78, 17);
				sprites[17].drawFrame(backBuffer, dipX1 + 3, 5, 85 + dipX1 * 18, 0, 0, 0);
				showValue((stageData[statGroups[currentIndex]][laneIndex[currentIndex]][dipX1 + 1] << 12) / 1000, true, true, false);
				sprites2[1].setTint(0);
				sprites2[1].drawText(backBuffer, textBuffer.toString(), 23, 85 + dipX1 * 18 - 2, 20, true);
			}
		}
		if ((dirtyFlags & 128) != 0) {
			for (dipX1 = 0; dipX1 < 3; dipX1++) {
				GameCanvas.setFillColor(-1148149853);
				GameCanvas.fillBox(backBuffer, 0, 83 + dipX1 * 18, 78, 17);
				sprites[17].drawFrame(backBuffer, dipX1 + 3, 5, 85 + dipX1 * 18, 0, 0, 0);
				sprites2[1].setTint(0);
				sprites2[1].drawText(backBuffer, String.valueOf(stageData[statGroups[currentIndex]][laneIndex[currentIndex]][dipX1 + 1]), 23, 85 + dipX1 * 18 - 2, 20, true);
			}
		}
		if ((dirtyFlags & 256) != 0 && frameCounter3 == 47) {
			GameCanvas.setFillColor(-1148149853);
			GameCanvas.fillBox(backBuffer, 80, 138, 75, 19);
			sprites[17].drawFrame(backBuffer, 6, 85, 142, 0, 0, 0);
			showValue(accelBase, true, true, false);
			sprites2[1].setTint(0);
			sprites2[1].drawText(backBuffer, textBuffer.toString(), 100, 139, 20, true);
		}
		if ((dirtyFlags & 512) != 0 && frameCounter3 == 47) {
			rect = new int[4];
			sprites[18].measure(0, 0, rect, 0);
			freq = (SCREEN_W * rect[2] << 1) / SCREEN_H;
			GameCanvas.setFillColor(-1148149853);
			GameCanvas.fillBox(backBuffer, 120 + rect[0] - 1, 120 + rect[1] - 1, rect[2] + 1, rect[3] + 2);
			GameCanvas.setFillColor(-2008519042);
			GameCanvas.fillBox(backBuffer, 120 + rect[0] + rect[2] - freq, 120 + rect[1], freq, rect[3]);
			sprites[18].measure(0, 1, rect, 0);
			width = (rightWidth * rect[2] << 1) / SCREEN_H;
			GameCanvas.setFillColor(-1148149853);
			GameCanvas.fillBox(backBuffer, 120 + rect[0], 120 + rect[1] - 1, rect[2] + 1, rect[3] + 2);
			GameCanvas.setFillColor(-2008519042);
			GameCanvas.fillBox(backBuffer, 120 + rect[0], 120 + rect[1], width, rect[3]);
			sprites[18].drawFrame(backBuffer, 0, 120, 120, 0, 0, 0);
			backBuffer.setClip(0, 0, screenW, screenH);
			sprites2[1].setTint(0);
			sprites2[1].drawText(backBuffer, String.valueOf(GameCanvas.scaleValue(cameraArm * 1000) / 1000), 120, 120, 3, true);
		}
		if ((dirtyFlags & 1024) != 0 && frameCounter3 == 47) {
			GameCanvas.setFillColor(-1148149853);
			GameCanvas.fillBox(backBuffer, 80, 138, 75, 19);
			sprites[17].drawFrame(backBuffer, 6, 85, 142, 0, 0, 0);
			showValue(pitchCounter, true, true, false);
			sprites2[1].setTint(0);
			sprites2[1].drawText(backBuffer, textBuffer.toString(), 100, 139, 20, true);
		}
		if ((dirtyFlags & 2048) != 0 && frameCounter3 == 47) {
			GameCanvas.setFillColor(-1148149853);
			GameCanvas.fillBox(backBuffer, 80, 138, 75, 19);
			sprites[17].drawFrame(backBuffer, 6, 85, 142, 0, 0, 0);
			showValue(brakeBase, true, true, false);
			sprites2[1].setTint(0);
			sprites2[1].drawText(backBuffer, textBuffer.toString(), 100, 139, 20, true);
		}
		if ((dirtyFlags & 4096) != 0 && frameCounter3 == 47) {
			GameCanvas.setFillColor(-1148149853);
			GameCanvas.fillBox(backBuffer, 80, 138, 75, 19);
			sprites[17].drawFrame(backBuffer, 7, 85, 142, 0, 0, 0);
			sprites2[1].setTint(0);
			sprites2[1].drawText(backBuffer, String.valueOf(boostBase), 100, 139, 20, true);
		}
		if ((dirtyFlags & 8192) != 0 && frameCounter3 == 47) {
			GameCanvas.setFillColor(-1148149853);
			GameCanvas.fillBox(backBuffer, 80, 138, 75, 19);
			sprites[17].drawFrame(backBuffer, 6, 85, 142, 0, 0, 0);
			showValue(delayCounter, true, true, false);
			sprites2[1].setTint(0);
			sprites2[1].drawText(backBuffer, textBuffer.toString(), 100, 139, 20, true);
		}
		if ((dirtyFlags & 16384) != 0) {
			GameCanvas.setFillColor(-1148149853);
			GameCanvas.fillBox(backBuffer, 155, 4, 81, 126);
			GameCanvas.setFillColor(-1148149853);
			GameCanvas.fillBox(backBuffer, 165, 133, 61, 30);
			dipX1 = sprites[19].frameValue(0);
			dipX2 = dipX1 - 6;
			dipY1 = 50 + dipX1 - 3 - dipX2 * accumulatorMax / BAR_W;
			sprites[19].drawFrame(backBuffer, 0, 177, 50, 0, 0, 0);
			sprites[19].drawFrame(backBuffer, 1, 177, 50, 0, 0, 0);
			if (accumulatorMax < FOCUS_MODE && accumulatorMax > BAR_H) {
				sprites[19].drawFrame(backBuffer, 3, 177, dipY1, 0, 0, 0);
			} else {
				sprites[19].drawFrame(backBuffer, 2, 177, dipY1, 0, 0, 0);
			}
			dipX2 = sprites[19].frameValue(4);
			dipY1 = dipX2 - 6;
			dipY2 = 53 + dipY1 * penaltyCount / KEY_X;
			sprites[19].drawFrame(backBuffer, 4, 212, 50, 0, 0, 0);
			sprites[19].drawFrame(backBuffer, 5, 212, 50, 0, 0, 0);
			if (penaltyCount < MODE_END && penaltyCount > MAX_ITEMS) {
				sprites[19].drawFrame(backBuffer, 7, 212, dipY2, 0, 0, 0);
			} else {
				sprites[19].drawFrame(backBuffer, 6, 212, dipY2, 0, 0, 0);
			}
			aimX1 = sprites[19].frameSize(8);
			aimX2 = sprites[19].frameSize(9);
			aimY1 = sprites[19].frameValue(9);
			aimY2 = aimX1 - aimX2 >> 1;
			aimX1 = aimY2 + 159 + aimX2 * accumulator / MAX_ENTRIES;
			sprites[19].drawFrame(backBuffer, 8, 159, 23, 0, 0, 0);
			// clip the bar fill to the current level
			backBuffer.setClip(159 + aimY2, 23 - (aimY1 >> 1), aimX1 - (aimY2 + 159), aimY1);
			sprites[19].drawFrame(backBuffer, 9, 159, 23, 0, 0, 0);
			backBuffer.setClip(0, 0, screenW, screenH);
			sprites[19].drawFrame(backBuffer, 10, aimX1, 23, 0, 0, 0);
			switch (carAngle) {
			case 0:
				if (accumulatorMax < FOCUS_MODE && accumulatorMax > BAR_H) {
					sprites[19].drawFrame(backBuffer, 11 + (GameCanvas.frameCount & 1), 173, 138, 0, 0, 0);
				} else {
					sprites[19].drawFrame(backBuffer, 11, 173, 138, 0, 0, 0);
				}
				break;

			case 1:
				sprites[19].drawFrame(backBuffer, 11 + (GameCanvas.frameCount & 1), 173, 138, 0, 0, 0);
				break;

			case 2:
				sprites[19].drawFrame(backBuffer, 11, 173, 138, 0, 0, 0);
				break;
			}
			if (frameCounter3 == 47) {
				GameCanvas.setFillColor(-1148149853);
				GameCanvas.fillBox(backBuffer, 80, 138, 75, 19);
				sprites[17].drawFrame(backBuffer, 6, 85, 142, 0, 0, 0);
				showValue(lockCounter, true, true, false);
				sprites2[1].setTint(0);
				sprites2[1].drawText(backBuffer, textBuffer.toString(), 100, 139, 20, true);
			}
		}
		if ((dirtyFlags & 65536) != 0) {
			if (historyHead >= 0) {
				showValue(columnSteps[historyHead], true, true, false);
				backBuffer.setColor(8553090);
				backBuffer.fillRect(85, 110, 67, 13);
				sprites2[1].setTint(0);
				sprites2[1].drawText(backBuffer, textBuffer.toString(), 150, 108, 24, true);
				if (historyPrev >= 0) {
					freq = columnSteps[historyHead] - columnSteps[historyPrev];
					if (freq > 0) {
						backBuffer.setColor(16735337);
					} else {
						backBuffer.setColor(2077820);
					}
					backBuffer.fillRect(10, 110, 67, 13);
					showValue(freq, true, true, true);
					sprites2[1].setTint(0);
					sprites2[1].drawText(backBuffer, textBuffer.toString(), 75, 108, 24, true);
				}
				historyTimer++;
				if (historyTimer > 50) {
					historyTimer = 0;
					historyHead = -1;
					historyPrev = -1;
				}
			}
			if (hoverRow >= 0) {
				freq = currentRank - hoverRow;
				if (freq != 0) {
					showValue(freq, true, true, true);
					if (freq < 0) {
						backBuffer.setColor(2077820);
					} else {
						backBuffer.setColor(16735337);
					}
					backBuffer.fillRect(85, 130, 67, 13);
					sprites2[1].setTint(0);
					sprites2[1].drawText(backBuffer, textBuffer.toString(), 150, 128, 24, true);
				}
				hoverCol++;
				if (hoverCol > 50) {
					hoverCol = 0;
					hoverRow = -1;
				}
			}
		}
	}
}

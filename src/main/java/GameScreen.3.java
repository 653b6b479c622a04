public final class GameScreen extends GameCanvas {

	static int frameCounter3;
	private static int[] cellWidths;
	static int selectedIndex;
	private static int pendingCount;
	private static int cursor;
	private static int frameCounter;
	private static int stateFlags;
	private static int pendingCode;
	private static boolean paused;
	private static int bottomMessage = -1;
	private static int clipX = -1;
	private static String[] labels;
	private static int stepDelay = 4096;
	private static int blinkPeriod = 819;
	private static int delayTimer2;
	private static boolean blinkOn;
	private static short[] counterSlots;
	private static int cursor2;
	private static int counterModulus;
	private static int gearIndex;
	private static int gearCount;
	private static int savedMode;
	private static boolean soundOn;
	private static int[] buttonCodes = new int[] { 221, 222, 224, 219, 223, 220 };
	private static boolean flagM;
	private static boolean flagR;
	private static int[] damageScales = new int[] { 100, 80, 60 };
	private static boolean hasSound2;
	private static int countdown = 0;
	static int DEFAULT_LIMIT;
	private static int camIndex;
	private static int[] itemMatchCounts;
	private static boolean isWaiting;
	static int cameraHeight;
	private static boolean flagA3;
	private static int bestScore;
	private static int bitsB;
	private static int bitsC;
	private static byte[] dataF;
	static int currentIndex;
	private static int careerLevel;
	private static int careerTime;
	private static byte[] profileBytes;
	private static byte[] careerBytes;
	private static int[] bestTimes;
	private static int[] columnOffsets;
	private static int[][][] frameSizes;
	private static byte[][] carGrid;
	private static boolean effectsOn;
	private static boolean finished;
	static Sprite[] sprites;
	private static boolean needsRedraw;
	private static boolean[] doneFlags;
	private static int[] itemMasks;
	private static byte[] pendingBuffer;
	private static boolean[] flagTable2;
	static boolean attractMode;
	private static boolean hasBonus;
	private static boolean hasItem;

	@Override
	public final void update() {
		super.update();
		if (frameCounter3 == 47 && !attractMode && GameCanvas.running && !finished) {
			finished = true;
			push(0x21);
		}
		try {
			SoundPlayer.stop();
			onStateEvent(5);
			Animator.pulse(0);
		} catch (Exception e) {
		}
	}

	@Override
	public final void render() {
		super.render();
		try {
			onStateEvent(4);
		} catch (Exception exc) {
		}
	}

	private static void push(int value) {
		if (selectedIndex < 32) {
			setCode(value);
			cellWidths[selectedIndex++] = value;
		}
	}

	private static void pop() {
		if (selectedIndex > 1) {
			setCode(cellWidths[(--selectedIndex) - 1]);
		}
	}

	private static void pushUnique(int value) {
		int top = selectedIndex;
		int found = 0;
		for (int i = top; i > 1; i--) {
			if (value == cellWidths[i - 2]) {
				found = 1;
				selectedIndex = i;
				break;
			}
		}
		if (found != 0) {
			pop();
		} else {
			push(value);
		}
	}

	static int peekAt(int index) {
		if (index <= 32 && index > 0) {
			return cellWidths[index - 1];
		}
		return 0;
	}

	private static void setOrigin(int newCursor, int newPendingCode) {
		stateFlags = newCursor;
		pendingCode = newPendingCode;
	}

	private static int mapFlags(int flags) {
		if ((flags & 2) != 0) {
			return 0x20;
		}
		if ((flags & 4) != 0) {
			return 0x12;
		}
		if ((flags & 8) != 0) {
			return 0x20;
		}
		return 0;
	}

	private static Sprite buildSprite(int imageId, int layerMask, int alpha, boolean outlined, boolean centered) {
		Sprite sprite = new Sprite();
		sprite.load(GameCanvas.loadResource(imageId), 0);
		int drawAlpha = 255;
		boolean isOutlined = outlined;
		boolean isCentered = centered;
		int mask = layerMask;
		int bit = 0;
		while (mask >> bit != 0) {
			if ((mask >> bit & 1) != 0) {
				if (drawAlpha != 255) {
					int[] rowPixels = sprite.pixels[bit];
					for (int p = 0; p < rowPixels.length; p++) {
						if (rowPixels[p] != 16253176) {
							rowPixels[p] &= 16777215;
							rowPixels[p] |= drawAlpha << 24;
						}
					}
				}
				if (isOutlined) {
					sprite.buildFrame(bit, 0, -1, -1);
				}
			}
			bit++;
		}
		if (mask == 0 && isOutlined) {
			sprite.buildFrame(0, 0, -1, -1);
		}
		if (isOutlined && isCentered) {
			sprite.commit();
		}
		return sprite;
	}

	private static void setFlagBits(int index, boolean first, boolean second) {
		flagTable2[index << 2] = true;
		flagTable2[(index << 2) + 1] = first;
		flagTable2[(index << 2) + 2] = second;
	}

	private static void markDirty(int index) {
		if (index < 0) {
			return;
		}
		doneFlags[index] = true;
	}

	private static void setSlot(int index, int value, boolean flagOne, boolean flagTwo) {
		if (index < 0) {
			return;
		}
		// low 16 bits hold the value, bits 16 and 17 the two flags
		int packed = value & 0xFFFF | (flagOne ? 0x10000 : 0) | (flagTwo ? 0x20000 : 0);
		doneFlags[index] = true;
		itemMasks[index] = packed;
	}

	private static Sprite createSpriteSet(int imageId, boolean clip, int unused1, int unused2) {
		Sprite set = new Sprite();
		set.load(GameCanvas.loadResource(imageId), 0);
		if (clip) {
			for (int i = 0; i < set.frameCount; i++) {
				set.buildFrame(i, 0, -1, -1);
			}
			set.commit();
		}
		return set;
	}

	private static void loadSlot(int index, boolean clip) {
		sprites[index] = createSpriteSet(index, clip, 0, -1);
	}

	private static void releaseOne(int index, int value) {
		sprites[index].setValue(0, value);
		sprites[index].commit();
	}

	private static void releaseSlot(int index) {
		if (index < 0) {
			return;
		}
		if (sprites[index] != null) {
			sprites[index].release();
		}
		sprites[index] = null;
	}

	private static void setClip(int newClipX, int newBottomMessage) {
		clipX = newClipX;
		bottomMessage = newBottomMessage;
	}

	private static String getLabel(int index) {
		if (index < 6 && index > -1) {
			return labels[index];
		}
		return null;
	}

	private static void resetCounter(int modulus) {
		if (counterSlots == null) {
			counterSlots = new short[32];
		} else {
			for (int i = 0; i < 32; i++) {
				counterSlots[i] = 0;
			}
		}
		cursor2 = 0;
		counterModulus = modulus;
		delayTimer2 = -1;
	}

	private static void setCounterIndex(int index) {
		if (index >= counterModulus && counterModulus != 0) {
			index %= counterModulus;
		}
		cursor2 = index;
	}

	private static boolean tryShift(int count, int mask, int flags) {
		return tryTurn(1, -1, mask, flags, false, false, false);
	}

	private static boolean tryShiftIf(int count, int mask, int flags, boolean guard) {
		return tryTurn(count, -1, mask, flags, guard, false, false);
	}

	private static boolean tryTurnWide(int count, int mask, int flags, boolean guard, boolean second, boolean third) {
		return tryTurn(1, -1, 7, flags, false, false, third);
	}

	private static boolean tryTurnBasic(int count, int mask, int flags, int extra, boolean guard, boolean second) {
		return tryTurn(1, -1, 7, 7, false, second, false);
	}

	private static boolean tryTurn(int count, int mask, int flags, int extra, boolean guard, boolean second, boolean third) {
		int action = GameCanvas.getPressedKey();
		if (guard) {
			switch (action) {
			case 1:
			case 8:
				action = 3;
				break;
			case 2:
			case 14:
				action = 4;
				break;
			case 3:
			case 10:
				action = 1;
				break;
			case 4:
			case 12:
				action = 2;
				break;
			default:
				break;
			}
		}
		int controlHeld = !GameCanvas.isKeyDown(18) && !GameCanvas.isKeyDown(5) && !GameCanvas.isKeyDown(11) ? 0 : 1;
		int changed = 0;
		if ((!third || third && delayTimer2 == -1) && (flags & 1) != 0) {
			if (controlHeld == 0 && (action == 1 || action == 8)) {
				int startCursor = cursor2;
				do {
					cursor2 = ((cursor2 - 1) + counterModulus) % counterModulus;
				} while ((mask & 1 << cursor2) == 0 && cursor2 != startCursor);
				if (startCursor != cursor2) {
					changed = 1;
				}
			} else if (controlHeld == 0 && (action == 2 || action == 14)) {
				int startCursor = cursor2;
				do {
					cursor2 = (cursor2 + 1) % counterModulus;
				} while ((mask & 1 << cursor2) == 0 && cursor2 != startCursor);
				if (startCursor != cursor2) {
					changed = 1;
				}
			} else if (controlHeld == 0 && (action == 3 || action == 10)) {
				if (count > 1) {
					counterSlots[cursor2] = (short) ((counterSlots[cursor2] - 1 + count) % count);
					changed = 1;
				}
			} else if (controlHeld == 0 && (action == 4 || action == 12)) {
				if (count > 1) {
					counterSlots[cursor2] = (short) ((counterSlots[cursor2] + 1) % count);
					changed = 1;
				}
			}
			if (changed != 0) {
				needsRedraw = true;
				if ((extra & 1) != 0 && !isConnected(0)) {
					sendEventOff(0, 15, false);
				}
			}
		}
		if ((third && delayTimer2 == 0)
				|| ((!third || third && delayTimer2 == -1) && (flags & 2) != 0
						&& (action == 18 || action == 5 || action == 11))) {
			needsRedraw = true;
			if (third && delayTimer2 == 0) {
				delayTimer2 = -1;
				return true;
			}
			if (!second && (extra & 2) != 0) {
				sendEventOff(0, 14, false);
			}
			if (third) {
				delayTimer2 = stepDelay;
				return false;
			}
			return true;
		}
		if ((!third || third && delayTimer2 == -1) && (flags & 4) != 0 && action == 19) {
			needsRedraw = true;
			pop();
		}
		if (delayTimer2 > 0) {
			delayTimer2 -= (GameCanvas.frameTime << 12) / 1000;
			if (delayTimer2 < 0) {
				delayTimer2 = 0;
			}
			blinkOn = (delayTimer2 / blinkPeriod) % 2 > 0;
		} else {
			blinkOn = true;
		}
		return false;
	}

	private static void setGearLimit(int limit) {
		gearIndex = 0;
		gearCount = limit;
	}

	private static void setTrack(int track, int[] counts) {
		camIndex = track;
		itemMatchCounts = counts;
	}

	private static void setGear(int gear) {
		gearIndex = gear;
	}

	private static boolean tryGear(int flags, int extra, boolean guard) {
		int action = GameCanvas.getPressedKey();
		if (guard) {
			switch (action) {
			case 1:
			case 8:
				action = 3;
				break;
			case 2:
			case 14:
				action = 4;
				break;
			case 3:
			case 10:
				action = 1;
				break;
			case 4:
			case 12:
				action = 2;
				break;
			default:
				break;
			}
		}
		int controlHeld = !GameCanvas.isKeyDown(18) && !GameCanvas.isKeyDown(5) && !GameCanvas.isKeyDown(11) ? 0 : 1;
		int changed = 0;
		if ((flags & 1) != 0) {
			if (controlHeld == 0 && (action == 1 || action == 8)) {
				if (gearCount > 1) {
					gearIndex = (gearIndex - 1 + gearCount) % gearCount;
					changed = 1;
				}
			} else if (controlHeld == 0 && (action == 2 || action == 14)) {
				if (gearCount > 1) {
					gearIndex = (gearIndex + 1) % gearCount;
					changed = 1;
				}
			}
			if (changed != 0) {
				needsRedraw = true;
				if ((extra & 1) != 0 && !isConnected(0)) {
					sendEventOff(0, 15, false);
				}
			}
		}
		if ((flags & 2) != 0 && (action == 18 || action == 5 || action == 11)) {
			if ((extra & 2) != 0) {
				sendEventOff(0, 14, false);
			}
			return true;
		}
		if ((flags & 4) != 0 && action == 19) {
			pop();
		}
		return false;
	}

	private static void saveSettings() {
		// layout: version byte, mode, seven flag bytes, then two little-endian ints
		byte[] data = new byte[0x11];
		data[0] = 0x11;
		data[1] = (byte) savedMode;
		data[2] = (byte) (flagA3 ? 1 : 0);
		data[3] = (byte) (effectsOn ? 1 : 0);
		data[4] = (byte) (Kart.easyAssist ? 1 : 0);
		data[5] = (byte) (Kart.hardMode ? 1 : 0);
		data[6] = (byte) (flagR ? 1 : 0);
		data[7] = (byte) (hasSound2 ? 1 : 0);
		data[8] = (byte) (hasItem ? 1 : 0);
		writeInt(data, 9, bestScore);
		writeInt(data, 0xD, bitsC);
		GameCanvas.saveRecord("Real_Driving", data);
	}

	private static boolean loadSettings() {
		byte[] data = GameCanvas.loadRecord("Real_Driving");
		if (data == null || data.length == 0) {
			saveSettings();
			return false;
		}
		if (data[0] != 0x11) {
			saveSettings();
			return false;
		}
		int idx = 1;
		savedMode = data[idx++];
		flagA3 = data[idx++] > 0;
		effectsOn = data[idx++] > 0;
		Kart.autoSteer = Kart.easyAssist = data[idx++] > 0;
		Kart.hardMode = data[idx++] > 0;
		flagR = data[idx++] > 0;
		hasSound2 = data[idx++] > 0;
		hasItem = data[idx++] > 0;
		bestScore = readInt(data, idx);
		idx += 4;
		bitsC = readInt(data, idx);
		idx += 4;
		return true;
	}

	private static void writeInt(byte[] data, int offset, int value) {
		for (int i = 0; i < 4; i++) {
			data[offset + i] = (byte) value;
			value >>= 8;
		}
	}

	private static int readInt(byte[] data, int offset) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			value += (data[offset + i] & 0xFF) << (i * 8);
		}
		return value;
	}

	private static void loadCareer() {
		byte[] data = GameCanvas.loadRecord("Real_Driving_Career");
		if (data != null) {
			int length = profileBytes.length;
			profileBytes = null;
			profileBytes = new byte[length];
			length = careerBytes.length;
			careerBytes = null;
			careerBytes = new byte[length];
			for (int i = 0; i < carGrid.length; i++) {
				length = carGrid[i].length;
				carGrid[i] = null;
				carGrid[i] = new byte[length];
			}
			length = bestTimes.length;
			bestTimes = null;
			bestTimes = new int[length];
			length = columnOffsets.length;
			columnOffsets = null;
			columnOffsets = new int[length];
			for (int i = 0; i < frameSizes.length; i++) {
				for (int j = 0; j < frameSizes[i].length; j++) {
					length = frameSizes[i][j].length;
					frameSizes[i][j] = null;
					frameSizes[i][j] = new int[length];
				}
			}
			careerLevel = 0;
			careerTime = 0;
			bitsB = 0;
			updateCareerEntry(0, true);
			saveCareer();
		}
	}

	private static void saveCareer() {
		int size = 4 + profileBytes.length;
		size += careerBytes.length;
		for (int i = 0; i < carGrid.length; i++) {
			size += carGrid[i].length;
		}
		size += bestTimes.length << 2;
		size += columnOffsets.length << 2;
		for (int i = 0; i < frameSizes.length; i++) {
			for (int j = 0; j < frameSizes[i].length; j++) {
				size += frameSizes[i][j].length << 2;
			}
		}
		size += 9;
		byte[] data = new byte[size];
		int pos = 0;
		writeInt(data, 0, size);
		pos += 4;
		System.arraycopy(profileBytes, 0, data, pos, profileBytes.length);
		pos += profileBytes.length;
		System.arraycopy(careerBytes, 0, data, pos, careerBytes.length);
		pos += careerBytes.length;
		for (int i = 0; i < carGrid.length; i++) {
			System.arraycopy(carGrid[i], 0, data, pos, carGrid[i].length);
			pos += carGrid[i].length;
		}
		for (int i = 0; i < bestTimes.length; i++) {
			writeInt(data, pos, bestTimes[i]);
			pos += 4;
		}
		for (int i = 0; i < columnOffsets.length; i++) {
			writeInt(data, pos, columnOffsets[i]);
			pos += 4;
		}
		for (int i = 0; i < frameSizes.length; i++) {
			for (int j = 0; j < frameSizes[i].length; j++) {
				for (int k = 0; k < frameSizes[i][j].length; k++) {
					writeInt(data, pos, frameSizes[i][j][k]);
					pos += 4;
				}
			}
		}
		data[pos++] = (byte) careerLevel;
		writeInt(data, pos, careerTime);
		pos += 4;
		writeInt(data, pos, bitsB);
		GameCanvas.saveRecord("Real_Driving_Career", data);
	}

	private static boolean restoreCareer() {
		byte[] data = GameCanvas.loadRecord("Real_Driving_Career");
		int size = 4 + profileBytes.length;
		size += careerBytes.length;
		for (int i = 0; i < carGrid.length; i++) {
			size += carGrid[i].length;
		}
		size += bestTimes.length << 2;
		size += columnOffsets.length << 2;
		for (int i = 0; i < frameSizes.length; i++) {
			for (int j = 0; j < frameSizes[i].length; j++) {
				size += frameSizes[i][j].length << 2;
			}
		}
		size += 9;
		if (data == null || data.length == 0) {
			saveCareer();
			return false;
		}
		if (readInt(data, 0) != size) {
			saveCareer();
			return false;
		}
		int pos = 4;
		System.arraycopy(data, pos, profileBytes, 0, profileBytes.length);
		pos += profileBytes.length;
		System.arraycopy(data, pos, careerBytes, 0, careerBytes.length);
		pos += careerBytes.length;
		for (int i = 0; i < carGrid.length; i++) {
			System.arraycopy(data, pos, carGrid[i], 0, carGrid[i].length);
			pos += carGrid[i].length;
		}
		for (int i = 0; i < bestTimes.length; i++) {
			bestTimes[i] = readInt(data, pos);
			pos += 4;
		}
		for (int i = 0; i < columnOffsets.length; i++) {
			columnOffsets[i] = readInt(data, pos);
			pos += 4;
		}
		for (int i = 0; i < frameSizes.length; i++) {
			for (int j = 0; j < frameSizes[i].length; j++) {
				for (int k = 0; k < frameSizes[i][j].length; k++) {
					frameSizes[i][j][k] = readInt(data, pos);
					pos += 4;
				}
			}
		}
		careerLevel = data[pos++];
		careerTime = readInt(data, pos);
		pos += 4;
		bitsB = readInt(data, pos);
		return true;
	}

	private static void setLoaded(boolean loaded, int unused) {
		soundOn = loaded;
	}

	private static boolean isLoaded() {
		return soundOn;
	}

	private static boolean isConnected(int index) {
		if (soundOn) {
			try {
				if (SoundPlayer.player == null) {
					return false;
				}
				// 400 is Player.STARTED
				if (SoundPlayer.player.getState() == 400) {
					return true;
				}
				return false;
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		return false;
	}

	private static void sendEvent(int code, int value, boolean flag) {
		if (soundOn) {
			if (countdown > 0 && 47 == frameCounter3) {
				return;
			}
			SoundPlayer.play(value, flag);
		}
	}

	private static void sendEventOff(int code, int value, boolean flag) {
		if (soundOn) {
			if (countdown > 0 && 47 == frameCounter3) {
				return;
			}
			SoundPlayer.play(value, false);
		}
	}

	private static void stopSound() {
		try {
			SoundPlayer.stop();
		} catch (Exception exc) {
		}
	}

	private static void flushSound() {
		SoundPlayer.stop();
	}

	private static void advanceQueue() {
		while (cursor < 16 && pendingBuffer[cursor] == 0) {
            cursor = (cursor + 1);
            frameCounter++;
		}
		if (cursor < 16) {
			byte buffered = pendingBuffer[cursor];
			SoundPlayer.load("/10", cursor);
			pendingBuffer[cursor] = 0;
			cursor++;
			pendingCount--;
		} else {
			cursor = 0;
		}
	}

	private static void markQueued(int index, boolean flag) {
		if (index < 0) {
			return;
		}
		pendingBuffer[index] = 2;
	}

	private static void updateFrame() {
		drawRoad(false);
		if (!attractMode) {
			paintHud();
		}
		if (attractMode) {
			drawOverlay();
		}
		int idx = currentIndex;
		if (dataF[idx] != 2 && dataF[idx] != 3 && dataF[idx] != 4 && dataF[idx] != 5
				&& dataF[idx] != 6 && dataF[idx] != 7 && dataF[idx] != 8
				&& dataF[idx] != 9) {
			return;
		}
		if (!hasBonus && attractMode && isWaiting) {
			GameCanvas.graphics.setColor(0x000000);
			GameCanvas.fillRect(0, 0, 240, 320);
			if (attractMode) {
				drawOverlay();
			}
		}
	}
}

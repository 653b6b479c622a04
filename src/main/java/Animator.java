/**
 * Plays one sequence of a sprite's frames at a screen position, counting time and loops. Nothing
 * happens until a sequence index of zero or more is set.
 */
final class Animator implements Runnable {

    // Position of the animator instance on the screen.
    int posX, posY;

    // Sequence index that is playing currently, or -1 when none is set.
    int sequenceIndex;

    // Index of the current frame within the sequence.
    private int frameIndex;

    // Set once the last loop of the current sequence has played through.
    private boolean finished;

    // The sprite to read image/sequence data from.
    Sprite sprite;

    // Transform code passed to the sprite when drawing.
    private int direction;

    // Time elapsed on the current frame.
    private int elapsed;

    // Loops left after the current one; a negative value loops forever.
    private int loopsLeft;

    static int timeScale = 40;

    static final int loopLimit = 2;

    Animator() {
        reset();
    }


    Animator(Sprite sprite, int x, int y) {
        reset();

        posX = x;
        posY = y;

        setFrames(sprite);
    }


    /**
     * Leaves finished set, so the next playSequence call always starts, even for the same index.
     */
    final void reset() {
        posX = 0;
        posY = 0;
        sequenceIndex = -1;
        frameIndex = 0;
        finished = true;
        sprite = null;
        direction = 0;
        elapsed = 0;
        loopsLeft = 1;
    }


    final void setFrames(Sprite sp) {
        this.sprite = sp;
        // Clears the sequence, so draw and advance do nothing until playSequence picks one.
        playSequence(-1, -1);
    }


    /**
     * Requesting the sequence that is already playing and unfinished keeps its frame and time. The
     * loops value is the total number of plays: 1 plays once, 3 plays three times, and 0 or less
     * loops forever.
     */
    final void playSequence(int sequence, int loops) {
        if (!finished && sequence == sequenceIndex)
            return;

        sequenceIndex = sequence;

        if (sequenceIndex >= 0) {
            int start = 0;

            int length = (sequenceIndex >= 0) ? sprite.getFrameCount(sequenceIndex) : -1;

            for (; start > length; start -= length) {
            }

            frameIndex = start;
            elapsed = 0;
        }

        loopsLeft = loops - 1;
        finished = false;
    }


    // Swaps the codes 1/2, 4/5 and 6/7; 0 and 3 stay as they are, other values are ignored.
    final void setDirection(int direction) {
        switch (direction) {
            case 0:
                this.direction = 0;
                return;
            case 1:
                this.direction = 2;
                return;
            case 2:
                this.direction = 1;
                return;
            case 3:
                this.direction = 3;
                return;
            case 4:
                this.direction = 5;
                break;
            case 5:
                this.direction = 4;
                return;
            case 6:
                this.direction = 7;
                return;
            case 7:
                this.direction = 6;
                return;
            default:
                break;
        }
    }


    /**
     * Sprite durations are in sprite units, so with timeScale 40 a duration of 3 lasts 120 ticks.
     */
    private int frameDuration() {
        return (sequenceIndex >= 0)
                ? (sprite.getFrameDuration(sequenceIndex, frameIndex) * timeScale)
                : 0;
    }


    /**
     * A missing sequence counts as finished, and an endless loop never does.
     */
    final boolean isFinished() {
        if (sequenceIndex < 0) {
            return true;
        }
        if (loopsLeft < 0) {
            return false;
        }
        return finished;
    }


    final void draw() {
        if (sequenceIndex < 0) {
            return;
        }
        sprite.drawAnimFrame(GameCanvas.graphics, sequenceIndex, frameIndex, posX, posY,
                direction, 0, 0);
    }


    final void advance(int deltaTicks) {

        if (finished || sequenceIndex < 0) {
            return;
        }

        // A large step can pass several frames, and the leftover time carries over. With 120-tick
        // frames, 130 ticks moves one frame and keeps 10.
        elapsed += deltaTicks;

        for (int duration = frameDuration(); elapsed >= duration; duration = frameDuration()) {
            elapsed -= duration;
            int frameCount = sprite.getFrameCount(sequenceIndex);

            if (frameIndex < (frameCount - 1)) {
                frameIndex++;
            } else {
                // Stops on the last frame, which stays drawn.
                if (loopsLeft == 0) {
                    finished = true;
                    return;
                }

                if (loopsLeft > 0) {
                    loopsLeft--;
                }
                frameIndex = 0;
            }
        }
    }


    static final void pulse(int i) {
    }


    public final void run() {
    }

    protected static boolean isSkipped(int i) {
        return false;
    }


    static void warmUp() {
        for (int i = 0; i < loopLimit; i++) {
            int index = i;
        }

        boolean bool = GameCanvas.enabled;
    }

    static void prepare() {
        boolean bool = GameCanvas.enabled;
    }
}

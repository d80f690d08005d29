/*
 * Runs a timed splash that closes only after loading and a stage sequence have both posted a ready
 * message. The build message creates a pending timer and enters stage 1, which starts the
 * animation timer, loads images and blackens the buffer. Every 200 ms of gathered time the spinner
 * frame steps, the fish rise, and hitting frame 0 or 4 counts a bounce. After ten bounces stage 2
 * waits for ready from run(), then holds 3 seconds or until a key before stage 3 posts its
 * message. The second of the two ready messages fills the bar and leaves the screen.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Startup screen
 *
 */
public final class StartupScreen extends ContainerScreen {

    //=========================================================================
    // fish
    public int[] yPositions  = {324, 320, 330, 300, 288, 250, 299, 311, 280, 1110};
    public int[] xPositions  = {29, 175, 111, 8, 199, 60, 90, 20, 182, 19};
    public int[] yDeltas  = {-15, -17, -22, -19, -20, -12, -21, -19, -24, -39};
    public int[] imageIndices = {1, 3, 0, 1, 2, 3, 2, 1, 0, 1};
    public int itemCount = imageIndices.length;
	public int direction  = 1; // 1 counting up, -1 counting down
	public int frameIndex = 0;  // animation frame
	/**
	 * Milliseconds gathered by addTime that have not yet made a full 200 ms step.
	 */
	public long tickRemainder;
	/**
	 * Direction reversals of the spinner; ten of them end stage 1, both in the animation branch
	 * and in the pending retry test.
	 */
	public int bounceCount = 0;

    
    //=========================================================================
    // field
    public int stage;
    public int pendingId = -1; // id of the pending timer
    public int animationId = -1; // id of the animation timer
    public int hitCount; // count of ready messages

    /**
     * Set by run() after the game's first setup message; stage 2 and key handling wait for it.
     */
    public boolean ready;
    private long startTime;

    public Image[] spinnerFrames;
    public Image[] sprites; // the fish
    public Image titleImage;
    public int baseY; // y of the title

    public Image  barImage;    // progress bar image (d1s.png)
    public int[]  particleX;  // x of each star
    public int[]  particleY;  // y of each star
    /**
     * Set by the build message; setProgress draws through it, so run() depends on the screen being
     * built first.
     */
    public static StartupScreen instance;
    public static int progress; // 0~100

    //=========================================================================
    //  StartupScreen.handleMessage()
    //  Message dispatch, polled loading, animation and the progress bar
    //=========================================================================
	public final boolean handleMessage(int msgType, int msgId, Object msgObject) {
		switch (msgType) {
		case 4096: { // build
			startTime = System.currentTimeMillis();
			setOffset(0, 0);
			setSize(kor.getScreenWidth(), kor.getScreenHeight());
			createBuffer();
			hitCount = 0;
			stage = 0;
			pendingId = kor.addTimer(name, null);
			advanceStage();
			instance = this;
            progress = 0;

			return true;
		}
		case 4100: { // release
			spinnerFrames = null;
            sprites = null;
            titleImage = null;
            barImage = null;
            particleX = null;
            particleY = null;
            kor.cancelTimer(pendingId);
            kor.cancelTimer(animationId);
            kor.unregisterScreen(name);

            return true;
		}
		case 4103: { // paint
			paintFrame((Graphics)msgObject);
			return true;
		}
		case 4104:{
			
			return true;
		}
		// Stamps Fishing.lastTickMillis with now and drops the leftover in tickRemainder, so
		// addTime starts a fresh 200 ms count.
		case 4098:{
			Fishing.lastTickMillis = System.currentTimeMillis();
			tickRemainder = 0;
			return true;
		}
		case 2048:
	    case 2050:
	    case 2051:{
	    	if (ready) {
				if (System.currentTimeMillis() - startTime < 3000)
                    return true; // shown too briefly for a key to count
                // Stage 2 is tested before stage 1 so that one press moves one stage: from 1 only
                // the second test fires; from 2 the first moves to 3 and the second then sees 3.
                if (stage == 2) {
                    if (pendingId != -1)
                        kor.stopTimer(pendingId);
                    advanceStage();
                }
                if (stage == 1) {
                    if (pendingId != -1)
                        kor.stopTimer(pendingId);
                    advanceStage();
                }
			}
            return true;
		}
		// The two ready messages come from the end of run() and from stage 3; the first only
		// counts, the second fills the bar, goes back and hands the game 0x80f0.
		case 1073741824: {
	    	hitCount++;
	    	if (hitCount >= 2) {
				setProgress(100);
                kor.goBack();
                kor.game.handleMessage(0x80f0, 0, null);
            }
             return true;
		 }
		case 1024: { // timer
				if (msgId == pendingId){
	                kor.stopTimer(pendingId);
	                // In stage 1 only the retry that follows the spinner's last reversal advances.
	                if (stage != 1 || bounceCount >= 10) {
	                    advanceStage();
	                }
	            }
	            if (msgId == animationId) {
	                if (addTime(Fishing.elapsedMillis())) {
	                    frameIndex = LureController.clamp(frameIndex, direction, 0, 4);
	                    if (frameIndex == 4 || frameIndex == 0) {
	                    	direction = -direction;
	                        bounceCount++;
	                        // After ten bounces the animation timer stops and stage 2 begins; if
	                        // ready is still false, the pending retry later advances again.
	                        if (bounceCount >= 10) {
	                        	 kor.stopTimer(animationId);
	                             advanceStage();
	                        }
	                    }
	                    // each fish moves on its own
	                    for (int i = 0; i < itemCount; i++) {
	                        // The deltas are negative, so each fish rises at its own speed per
	                        // step; the first goes from 324 to 309.
	                        yPositions[i] += yDeltas[i];
	                    }
	                    invalidate();
	                }
	            }
			return true;
		}
		}
		return false;
	}

    //=========================================================================
    //  StartupScreen.advanceStage()
    //  Stage machine: each stage loads resources or drives the repaint
    //=========================================================================
    public final void advanceStage() {
        // stage runs 0 to 3; case 2 undoes the increment while ready is false, so stage stays at 1
        // until run() sets it.
        stage++;
        // first the stage's loading or timers
        switch (stage) {
        case 1:
        	if(animationId == -1){
				animationId = kor.addTimer(name, null);
				if(animationId != -1){
					kor.startTimer(animationId, 10,10);
				}
			}
            initResources();
            break;
        case 2:
            if (!ready) {
                stage--;
                // A one-shot 250 ms retry; its timer branch advances again only once bounceCount
                // is at least 10.
                kor.startTimer(pendingId, 250, 0);
                return;
            }
            startTime = System.currentTimeMillis();
            // startTime restarts, so the key delay and the progress bar both count about 3 seconds
            // from here; if no key comes first, this one-shot timer moves the stage to 3.
            kor.startTimer(pendingId, 3000, 0);
            break;
        case 3:
            kor.postMessage(name, 1073741824, 0, null);
            return;
        }
        // then repaint the screen
        invalidate();
        // The stage's backdrop goes into the background buffer: black for stage 1, the game's own
        // picture for stage 2.
        Graphics g = background.getGraphics();
        switch (stage) {
        case 1:
            g.setColor(0x000000);
            g.fillRect(0, 0, width, height);
            break;
        case 2:
            kor.game.handleMessage(32772, 0, g);
            break;
        }
    }

    //=========================================================================
    //  StartupScreen.paintFrame()
    //  Draws by stage: the title or the animation, then the progress bar
    //=========================================================================
    public final void paintFrame(Graphics g) {
        switch (stage) {
        case 1:
        	for (int i = 0; i < itemCount; i++){
        		g.drawImage(sprites[imageIndices[i]], xPositions[i], yPositions[i], Graphics.TOP | Graphics.LEFT);
        	}
        	// The title is centred at baseY and the spinner frame 81 pixels lower; the fish are
        	// drawn first, so these lie on top.
        	g.drawImage(titleImage, kor.getScreenWidth() >> 1, baseY, Graphics.TOP | Graphics.HCENTER);
            g.drawImage(spinnerFrames[frameIndex], kor.getScreenWidth() >> 1, baseY + 81, Graphics.HCENTER | Graphics.VCENTER);
            break;
        }
        if (stage >= 2) {
            if (System.currentTimeMillis() - startTime > 3100) { // no progress bar while shown too briefly
                drawProgressBar(g);
            }
        }
    }

    //=========================================================================
    //  StartupScreen.initResources()
    //  Loads the images and sets the layout's base line
    //=========================================================================
    public final void initResources() {
        // Ten archive ids in a fixed order: 0 the title, 1 to 4 the fish sprites, 5 to 9 the
        // spinner frames, which the loop below splits apart.
        long[] idPools = new long[] {
                4879082849817L, // title
                11583526797485L, // Fish1
                12326556139739L, // Fish2
                13267153977705L, // Fish3
                14817637171687L, // Fish4
                16909286245286L, // Spinner1
                20920785699638L, // Spinner2
                24451248816667L, // Spinner3
                26766236189521L, // Spinner4
                30412663423979L  // Spinner5
        };
        // the five spinner frames are made first
        spinnerFrames = new Image[5];
        sprites = new Image[4];
        Image[] images = ImageArchive.loadImages(idPools, "res4");
        titleImage = images[0];
        for (int i = 1; i < idPools.length; i++){
        	if(i < 5){
        		sprites[i-1] = images[i];
        	}else {
				spinnerFrames[i-5] = images[i];
			}
        }
        
        // progress bar image (d1s.png)
        try {
            barImage = Image.createImage("/d1s.png");
        } catch (Exception ignored) {}
        particleX = new int[33];
        particleY = new int[33];
        Random rng = new Random();
        int sx = 0, sy = 0;
        // Minus binds tighter than shift, so this is ((H - 25) >> 1) + 12, the middle row of the
        // 25 pixel bar; with H 320 it gives 147 + 12 = 159.
        int barTop = (kor.getScreenHeight() - 0x19 >> 1) + 0xc;
        for (int i = 0; i < 33; i++) {
            // Each star lies 1 to 16 pixels right of the one before, so x only grows, and later
            // stars can lie beyond any barX and never be drawn.
            sx += 1 + (rng.nextInt() & 0xf);
            particleX[i] = sx;
            particleY[i] = barTop;
        }
        baseY = 60;
        // loading starts now
        startTime = System.currentTimeMillis();
    }

    // =========================================================================
	// StartupScreen.run()
    // =========================================================================
    public final void run() {
        kor.loadDeviceConfig();
        kor.initLocale();
        kor.game.handleMessage(32770, 0, null);
        // ready turns true right after message 32770, before the remaining setup steps and
        // progress values 60, 65, 70 and 80.
        ready = true;
        kor.game.handleMessage(0x8021, 0, null);
        setProgress(0x3c);
        kor.game.handleMessage(0x8023, 0, null);
        setProgress(0x41);
        kor.game.handleMessage(0x8020, 0, null);
        setProgress(0x46);
        kor.postMessage(name, 1073741824, 0, null);
        setProgress(0x50);
    }

    
    /**
     * Sets the loading progress (0 to 100), repaints at once and runs the garbage collector.
     */
    public static final void setProgress(int i) {
        progress = i;
        instance.invalidate();
        System.gc();
    }
    
    /**
     * Draws the progress bar: background, border, bar image and rising stars.
     */
    public final void drawProgressBar(Graphics g) {
        int barCenterY = (kor.getScreenHeight() - 25 >> 1);
        g.setColor(0xf80011);
        // the progress in pixels, of 200
        int barX = progress * 200 / 100;
        g.fillRect(20, barCenterY, 200, 25);
        g.setColor(0xb1b100);
        g.drawRect(20, barCenterY, 200, 25);
        if (barImage != null) {
            g.setClip(21, barCenterY + 1, 198, 23);
            g.drawImage(barImage, barX, barCenterY + 12, Graphics.LEFT | Graphics.VCENTER);
        }
        g.setColor(0xffcccc);
        for (int i = 0; i < 33; i++) {
            int sx = particleX[i];
            // Only stars left of barX are drawn and moved; each repaint lifts one 2 pixels, or 4
            // when its x is even, so they climb from the bar's middle row.
            if (sx < barX) {
                int sy = particleY[i];
                g.drawLine(sx + 1, sy, sx + 2, sy);
                g.drawLine(sx, sy + 1, sx, sy + 2);
                g.drawLine(sx + 1, sy + 3, sx + 2, sy + 3);
                g.drawLine(sx + 3, sy + 1, sx + 3, sy + 2);
                if ((sx & 1) == 0)
                    particleY[i] -= 2;
                particleY[i] -= 2;
            }
        }
    }
    
    private final boolean addTime(long millis) {
		boolean reset = false;
		tickRemainder += millis;

		// The loop drops every full 200 ms but returns one true: 150 left plus 450 new gives 600,
		// leaving 0 and one step, while 150 plus 30 gives 180 and false.
		while (tickRemainder >= 200) {
			tickRemainder -= 200;
			reset = true;
		}
		return reset;
	}
}

/*** Text screen with a header box, ticker, scrollable text and scrollbar;
     the topic picks the title and the text. ***/
public final class InfoScreen extends ContainerScreen {

    /**
     * String ids of the header titles, indexed by topic; buildContent reads headerKeys[topic], so
     * any topic outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] headerKeys = { 161, 162, 49 };

    public TextPanel textBox;
    public SegmentedBar scrollBar;
    public InfoPanel headerBox;
    public TickerBar statusBar;

    public int topic;

    /*** Ignores ticks and keys, goes back on back, builds the content for
         the given topic on entry and releases it on teardown.  Unknown
         messages return false. ***/
    public final boolean handleMessage(int msg, int param, Object data) {
        switch(msg) {
        case 1024:
            break;
        case 2048:
            break;
        case 2050:
            kor.goBack();
            return true;
        // The entry message carries the topic as an Integer; null data selects topic 0.
        case 4096:
            topic = 0;
            if (data != null)
                topic = ((Integer) data).intValue();

            buildContent();
            return true;
        // Restarts Fishing's tick timing from the current time with an empty accumulator.
        case 4098:
            Fishing.lastTickMillis = System.currentTimeMillis();
            Fishing.tickAccumulator = 0L;
            return true;
        // Drops the child references; they are only rebuilt by the next 4096 message.
        case 4100:
            headerBox = null;
            textBox = null;
            scrollBar = null;
            statusBar = null;
            return true;
        default:
            return false;
        }
        return true;
    }

    public final void buildContent() {
        setSize(kor.getScreenWidth(), kor.getUsableHeight() - 18);
        // createBuffer runs after setSize, and the backdrop is painted once into that buffer, so
        // the buffer must match the final size.
        createBuffer();
        Fishing.drawBackdrop(background.getGraphics(), width, height);
        headerBox = new InfoPanel(0, 32, 230, 240);
        headerBox.setTitle(kor.getString(headerKeys[topic]), "headerfont");
        addChild(headerBox, "box");
        headerBox.show();
        // Puts the scrollbar 3 pixels in and 28 pixels below the box top, just left of the text
        // panel, which starts at x 19.
        scrollBar = new SegmentedBar(0 + 3, 32 + 28, 10, 190, 15657247, 12956213, 10813445, 6684680);
        addChild(scrollBar, "scrollbar");
        statusBar = new TickerBar();
        addChild(statusBar, "status");
        statusBar.setText("");
        statusBar.show();
        // Topic 2 passes 1 as the third argument; the other topics pass 0.
        textBox = new TextPanel("defaultfont", 0, topic == 2 ? 1 : 0);
        textBox.setPosition(0 + 19, 32 + 27);
        textBox.setSize(211, 213);
        textBox.setTitle(name + ".scrollbar");
        addChild(textBox, "text");
        if (topic == 0) {
            String text = kor.getString(164);
            textBox.setText(text.toUpperCase());
        }
        else if (topic == 1) {
            String text = kor.getString(165);
            text = text + "\n\n";
            text = text + kor.getString(278) + " " + kor.version;
            text = text + "\n\n";
            text = text + kor.getString(279);
            textBox.setText(text.toUpperCase());
        }
        else if (topic == 2) {
            String text = kor.getString(166);
            textBox.setText(text.toUpperCase());
        }
        
        textBox.show();
        syncFlags(new Layer[] { headerBox, textBox });
        leftSoftkey = kor.getString(208);
    }
}

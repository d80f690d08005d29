/*** Spot selection for a lake: a map of the lake's spots with a description
     box for the selected one. ***/
public final class LakeSelectScreen extends ContainerScreen {

    public HeaderBar espnBar;
    public TickerBar statusBar;
    public CastingScreen mapList;
    public InfoPanel descriptionBox;

    /*** The lake whose spots are being shown. ***/
    public static MenuItemData lakeData;
    public static int lakeIndex;
    /*** When set, backing out returns to the casting scene instead of the
         lake selection. ***/
    public static boolean fromCasting = false;

    public static boolean ready = false;

    /*** Spots marked false get an icon in the description box. ***/
    public static final boolean[][] available = {
        { true, true, true, true, true, true },
        { true, true, true, true, true, true },
        { true, true, true, true, true, true },
	};

    /*** String ids of each spot's description, one row per lake. ***/
    public static final int[][] descriptionKeys = {
        { 240, 241, 242, 243, 244, 245 },
        { 246, 247, 248, 249, 250, 251 },
        { 252, 253, 254, 255, 256, 257 },
	};

    /*** Handles ticks, selection changes, back, setup on entry and
         teardown. ***/
    public final boolean handleMessage(int msg, int param, Object data) {
        switch(msg) {
        // The map and ticker advance only on ticks that Fishing.advanceTick accepts.
        case 1024:
            long elapsed = Fishing.elapsedMillis();
            if (Fishing.advanceTick(elapsed)) {
                mapList.update();
                statusBar.advance();
            }
            break;
        // A selection change rebuilds the box from lakeIndex and the selected spot. For available
        // spots the icon is cleared again, so an earlier spot's icon does not remain.
        case 2048:
            descriptionBox.setTitle(lakeData.entries[mapList.selected].name, "headerfont");
            descriptionBox.setBody(kor.getString(descriptionKeys[lakeIndex][mapList.selected]), "defaultfont");
            if (!available[lakeIndex][mapList.selected])
                descriptionBox.setIcon(24090471563494L, "res1", 0);
            else
                descriptionBox.icon = null;
            descriptionBox.refreshLayer();
            break;
        case 2050:
            // When coming from casting, pendingMenu is set to 3, the loading scene is pushed
            // toward casting, and ready is cleared.
            if (fromCasting) {
                Fishing.pendingMenu = 3;
                kor.pushScene("load", "casting");
                ready = false;
            }
            else {
                kor.replaceScene("lakeSelection", new Integer(0));
            }
            return true;
        // This message is forwarded to the map list as key 32.
        case 2051:
            mapList.handleMessage(2048, 32, null);
            return true;
        case 4096:
            FishingScreen.currentCast = null;
            // Missing data means lake 0. The lake number indexes three-row tables, so it must be 0
            // to 2, and the selected spot must be 0 to 5.
            int lakeNum = 0;
            if (data != null)
                lakeNum = ((Integer) data).intValue();
            lakeData = FightState.spots[lakeNum];
            lakeIndex = lakeNum;
            mapList = new CastingScreen(lakeNum, 13, 41);
            addChild(mapList, "maps");
            mapList.show();
            espnBar = new HeaderBar(0, 2, kor.getString(200), null);
            addChild(espnBar, "espn");
            espnBar.show();
            statusBar = new TickerBar();
            if (Fishing.gameMode == 2)
                statusBar.setText(TickerBar.fixedLabel(lakeNum));
            else
                statusBar.setText(TickerBar.labelFor(lakeNum));
            addChild(statusBar, "status");
            statusBar.show();
            descriptionBox = new InfoPanel(0, 203, 230, 70);
            descriptionBox.setTitle(lakeData.entries[mapList.selected].name, "headerfont");
            descriptionBox.setBody(kor.getString(descriptionKeys[lakeIndex][mapList.selected]), "defaultfont");
            addChild(descriptionBox, "description");
            descriptionBox.show();
            setSize(kor.getScreenWidth(), kor.getScreenHeight());
            createBuffer();
            Fishing.drawBackdrop(background.getGraphics(), width, height);
            rightSoftkey = kor.getString(178);
            if (MapScreen.skipIntro)
                leftSoftkey = null;
            else
                leftSoftkey = kor.getString(208);
            return true;
        case 4098:
            // Restarts tick timing from now with an empty accumulator.
            Fishing.lastTickMillis = System.currentTimeMillis();
            Fishing.tickAccumulator = 0L;
            return true;
        case 4100:
            espnBar = null;
            descriptionBox = null;
            mapList = null;
            statusBar = null;
            leftSoftkey = null;
            return true;
        }
        // Unknown messages are also reported as handled.
        return true;
    }
}

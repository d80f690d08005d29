/**
 * Shows the lake map. Building (message 4096) adds a spot selector, a ticker, a header and an
 * InfoPanel describing the lake at Fishing.unlockedLake. Each 2048 key message rewrites the
 * panel's title and body for mapView.selectedSlot. Ticks (1024) animate the map and the ticker,
 * 2051 and 8215 forward selection key 1 to the map, 2050 returns to the main menu with menu 4
 * pending, and 4100 drops all child references. handleMessage reports every message as handled.
 */
public final class MapScreen extends ContainerScreen {
  public HeaderBar espnPanel;
  public SpotSelector mapView;
  public TickerBar statusBar;
  public InfoPanel lakeInfo;
  public static boolean skipIntro;
  
  public final boolean handleMessage(int msg, int param, Object ref) {
    boolean handled = true;
    long now;
    switch (msg) {
    case 1024:
      if (Fishing.advanceTick(now = Fishing.elapsedMillis())) {
        mapView.updateAnimation();
        statusBar.advance();
      }
      break;
    case 2048:
      // selectedSlot indexes both FightState.spots and MenuItemData.iconIds, so it must be valid
      // for both arrays.
      lakeInfo.setTitle(FightState.spots[mapView.selectedSlot].name, "headerfont");
      lakeInfo.setBody(kor.getString(MenuItemData.iconIds[mapView.selectedSlot]), "defaultfont");
      lakeInfo.refreshLayer();
      break;
    case 2051:
    case 8215:
      mapView.handleMessage(2048, 1, null);
      break;
    case 2050:
      // pendingMenu is set before the scene reset so the main menu screen opens menu 4 when it
      // next builds.
      Fishing.pendingMenu = 4;
      kor.resetScenes("mainMenu", null);
      break;
    case 4100:
      lakeInfo = null;
      espnPanel = null;
      statusBar = null;
      mapView = null;
      break;
    case 4096:
      buildScreen(ref != null);
      break;
    case 4098:
      // The tick clock restarts from now when the screen is shown, like the main menu's 4098
      // handler.
      Fishing.lastTickMillis = System.currentTimeMillis();
      Fishing.tickAccumulator = 0L;
      break;
    }
    return handled;
  }

  private void buildScreen(boolean mode) {
    mapView = new SpotSelector(0, 0);
    addChild(mapView, "maps");
    mapView.show();
    statusBar = new TickerBar();
    statusBar.setText(TickerBar.labelFor(-1));
    addChild(statusBar, "status");
    statusBar.show();
    espnPanel = new HeaderBar(0, 2, kor.getString(197), null);
    addChild(espnPanel, "espn");
    espnPanel.show();
    lakeInfo = new InfoPanel(0, 203, 230, 70);
    // The panel starts on the spot indexed by Fishing.unlockedLake, which must be a valid index into
    // spots.
    lakeInfo.setTitle(FightState.spots[Fishing.unlockedLake].name, "headerfont");
    lakeInfo.setBody(kor.getString(MenuItemData.iconIds[Fishing.unlockedLake]), "defaultfont");
    addChild(lakeInfo, "lakeInfo");
    lakeInfo.show();
    syncFlags(new Layer[] { mapView, statusBar, espnPanel, lakeInfo });
    setSize(kor.getScreenWidth(), kor.getScreenHeight());
    createBuffer();
    Fishing.drawBackdrop(background.getGraphics(), width, height);
    rightSoftkey = kor.getString(178);
    // Only when ref is non-null does building set the left soft key and reset the intro flags.
    if (mode) {
      leftSoftkey = kor.getString(208);
      LakeSelectScreen.fromCasting = false;
      skipIntro = false;
    } else {
      leftSoftkey = null;
    }
  }
}

/*
 * Runs the main menu screen. Message 4096 builds a ticker bar and a WidgetSideMenu and applies any
 * menu requested through Fishing.pendingMenu. Message 4098 restarts the tick clock and reopens the
 * menu, and each accepted 1024 tick scrolls the ticker and steps the menu's opening or closing
 * animation. Message 2050 activates a fixed item chosen by menuId while the menu is idle, and
 * 1073741829 resets the left soft key label for the current menu.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class MainScreen extends ContainerScreen {
  public TickerBar statusBar;
  public WidgetSideMenu mainMenu;

  public MainScreen() {
    kor.getScreenHeight();
  }

  public final boolean handleMessage(int msg, int param, Object ref) {
    boolean handled = true;
    long now;
    switch (msg) {
    case 1024:
      // Work happens only when Fishing.advanceTick accepts the elapsed time, so animation follows
      // that clock rather than the rate at which messages arrive.
      if (Fishing.advanceTick(now = Fishing.elapsedMillis())) {
        statusBar.advance();
        if (mainMenu.busy) {
          mainMenu.stepOpen();
        }
        if (mainMenu.navRequested) {
          mainMenu.stepClose();
        }
        if (mainMenu.isAnimating()) {
          invalidate();
        }
      }
      break;
    case 2048:
      // Key messages repaint only while the menu is still; during animation the tick handler
      // repaints.
      if (!mainMenu.isAnimating()) {
        invalidate();
      }
      break;
    case 2051:
      mainMenu.handleMessage(2048, 32, null);
      break;
    case 2050:
      // While the menu is opening or navigating, 2050 is reported as unhandled. A menuId with no
      // case does nothing but is still reported as handled.
      if (!(mainMenu.busy) && !(mainMenu.navRequested)) {
        switch (mainMenu.menuId) {
        case 1:
          mainMenu.activateItem(4); break;
        case 0:
          mainMenu.activateItem(7); break;
        case 5:
        case 6:
        case 9:
        case 11:
        case 13:
          mainMenu.activateItem(0); break;
        case 12:
          mainMenu.activateItem(2); break;
        case 4:
          mainMenu.activateItem(3); break;
        }
        break;
      }
      handled = false;
      break;
    case 4096:
      FishingScreen.currentCast = null;
      // The menu is built first because applyPendingScreen and the soft-key check both read mainMenu.
      buildMenu();
      applyPendingScreen();
      if (mainMenu.menuId != 0) {
        leftSoftkey = kor.getString(208);
      }
      AudioController.playSound("theme");
      break;
    case 4098:
      // Resetting the last tick time and the accumulator restarts the tick clock from the moment
      // the screen is shown.
      Fishing.lastTickMillis = System.currentTimeMillis();
      Fishing.tickAccumulator = 0L;
      mainMenu.startOpening();
      statusBar.setText(kor.getString(194));
      break;
    case 4099:
      break;
    case 1073741829:
      LureController.returnMenu = 0;
      switch (mainMenu.menuId) {
      case 1:
        leftSoftkey = kor.getString(208);
        break;
      case 0:
        leftSoftkey = kor.getString(20);
        break;
      case 13:
        leftSoftkey = kor.getString(208);
        break;
      case 4:
        leftSoftkey = kor.getString(208);
        break;
      case 6:
        leftSoftkey = kor.getString(208);
        break;
      }
      kor.requestRepaint();
      break;
    default:
      handled = false;
    }
    return handled;
  }

  private void buildMenu() {
    setSize(kor.getScreenWidth(), kor.getUsableHeight());
    try {
      background = Image.createImage("/menu_bg.png");
    } catch (IOException e) {
      System.out
        .println(
          new StringBuffer()
          .append("destMainMenu: missing /menu_bg.png")
          .append(e.getMessage()).toString()
        );
    }
    MoreGamesLink.isEnabled();
    this.statusBar = new TickerBar();
    this.statusBar.setText(kor.getString(194));
    addChild(this.statusBar, "status");
    this.statusBar.show();
    this.mainMenu = new WidgetSideMenu(true);
    this.mainMenu.setMenuType(0);
    addChild(this.mainMenu, "main");
    this.mainMenu.show();
    this.mainMenu.startOpening();
    rightSoftkey = kor.getString(178);
    leftSoftkey = kor.getString(20);
  }

  private void applyPendingScreen() {
    // A value of -1 means no menu is pending; the value is cleared afterwards, so a request is
    // applied only once.
    if (Fishing.pendingMenu != -1) {
      mainMenu.setMenuType(Fishing.pendingMenu);
      mainMenu.show();
      Fishing.pendingMenu = -1;
    }
  }
}

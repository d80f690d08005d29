/*
 * Runs the fishing screen: it builds its child layers, turns timed steps and key events into a
 * cast, a bite window and a timeout, and shows hint popups, status text and softkey labels.
 * handleMessage is the single entry point: its build branch creates the layers, its tick branch
 * advances the animations and cast timers through advanceTimer, and its key branch starts a cast
 * or strikes. A cast moves castPhase from -1 to 0 for the line animation, then to 1, and to 2 once
 * the bite is decided. elapsedTicks is compared with biteWaitTicks, biteWindowTicks and
 * maxWaitTicks, which are static and shared with other code. The dialog flags are static booleans
 * that updatePopup, updateStatus and refreshText each read in a fixed priority order, so these
 * three are called together after a flag changes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FishingScreen extends ContainerScreen
{
  public TickerBar statusPanel;
  public GameState biteHandler;
  public Cursor castHandler;
  /**
   * Static reference to the same layer as castHandler, assigned in buildScene; the 4100 branch,
   * which drops castHandler, does not clear it.
   */
  public static Cursor currentCast;
  public InfoWidget timePanel;
  public InfoWidget radarPanel;
  public WidgetSideMenu menuPanel;
  public InfoPanel popupPanel;
  /**
   * Dialog flags are static, so they outlive the screen; updatePopup shows the first one set in
   * its own order, and the 2051 branch clears them one at a time.
   */
  public static boolean confirmDialog = false;
  public static boolean closeOpeningDialog = false;
  public static boolean exitDialog = false;
  public static boolean rodDialog = false;
  public static boolean trophyDialog = false;
  public static boolean fishingTipDialog = false;
  public static boolean noBaitDialog = false;
  public static boolean levelUpDialog = false;
  public static boolean mainMenuDialog = false;
  public static boolean noFishDialog = false;
  public static boolean lowFishDialog = false;
  public static boolean bigFishDialog = false;
  public static boolean rareFishDialog = false;
  public static boolean introDialog = false;
  /**
   * Hint counters: each counts qualifying misses, raises its hint popup on the second one and then
   * restarts at 0.
   */
  public static int missedBiteCount = 0;
  public static int noFishingCount = 0;
  public static int noCastCount = 0;
  /**
   * buildScene reads this to decide whether the radar layer starts shown; setRadarState writes it.
   */
  public static boolean radarEnabled = true;
  private boolean casting;
  /**
   * biteWaitTicks, biteWindowTicks and maxWaitTicks are counted in advanceTimer steps and compared
   * with elapsedTicks: the bite starts at the wait, ends at wait plus window, and the cast times
   * out at maxWaitTicks.
   */
  public static int biteWaitTicks;
  public static int biteWindowTicks;
  public static int maxWaitTicks = 100;
  private boolean biteFlag = false;
  /**
   * Only this target's offset from biteWaitTicks is passed on to biteHandler.
   */
  public int biteTimeTarget;
  /**
   * Step counters for the periodic animations; each is reset when it reaches its period of 5, 12
   * or 36 steps.
   */
  private int tick50Count = 0;
  private int tick12Count = 0;
  private int tick36Count = 0;
  public String statusText = "";
  /**
   * -1 when no cast runs, 0 while the cast animation plays, 1 after it finishes or after a bite
   * window closes, 2 from the bite decision on; phaseTicks counts steps within the current phase.
   */
  private int castPhase = -1;
  private int phaseTicks = 0;
  /**
   * Reset to 0 when a cast starts and counted only once castPhase has left 0.
   */
  public int elapsedTicks;
  /**
   * Set at cast start from Settings.speed and a depth or slot value; a larger value gives a
   * shorter real-bite window.
   */
  public static int biteScale;
  public static long elapsedHundredths;
  /**
   * Decremented only on the canCatchFish path of a cast; canCatchFish returns false at zero or
   * below.
   */
  public static int baitCount = 7;
  /**
   * True when the cast will lead to the real bite; false gives only the nibble.
   */
  public boolean hookedFlag;
  /**
   * Reel level and color index taken at the last strike-key press; refreshIfChanged compares them
   * with the current values.
   */
  public int savedRoundId;
  public int savedBaitId;

  /**
   * Returns true when the event was handled; 4104, the default, and a 2051 or 2050 press while the
   * menu is busy or navigating return false.
   */
  public final boolean handleMessage(int event, int arg, Object data) {
    switch (event)
    {
    case 256:
      // Opens the side menu only when this screen is shown and the menu is not; the time panel is
      // hidden while the menu is up.
      if ((!this.menuPanel.shown) && (this.shown)) {
        this.menuPanel.startOpening();
        this.menuPanel.show();
        if (Fishing.gameMode == 0)
          applyMenuFlags();
        this.timePanel.hide();

        updateStatus();
        refreshText();
        updatePopup();
      }

      break;
    case 1024:
    {
      // The same elapsed value feeds two clocks: Fishing.advanceTick gates the menu and rotation
      // animation, and advanceTimer gates the game steps below, which halt while the menu is
      // shown.
      long elapsed = Fishing.elapsedMillis();

      if (Fishing.advanceTick(elapsed)) {
        this.statusPanel.advance();
        if (this.menuPanel.busy)
          this.menuPanel.stepOpen();
        if (this.menuPanel.navRequested) {
          this.menuPanel.stepClose();
        }
        if (this.menuPanel.isAnimating())
          invalidate();
        if (this.castHandler.rotating) {
          this.castHandler.animateRotation();
        }
      }
      if (!this.menuPanel.shown)
      {
        if (advanceTimer(elapsed)) {
          this.tick50Count += 1;
          this.tick12Count += 1;
          this.tick36Count += 1;

          // On odd values of tick50Count (1, 3, 5) the ripple grows by 2 and wraps from 8 back to
          // 2, so from 2 it reads 4, 6, 2 over one five-step cycle.
          if ((1 & this.tick50Count) == 1) {
            this.castHandler.rippleSize += 2;
            this.castHandler.refreshLayer();

            if (this.castHandler.rippleSize == 8) {
              this.castHandler.rippleSize = 2;
            }
          }

          // The counter is reset here, after the odd check, so step 5 still grows the ripple
          // before the background scrolls by -4.
          if (this.tick50Count == 5) {
            this.castHandler.scrollBackground(-4);

            this.tick50Count = 0;
          }
          // Slot timers advance every 12 steps and the sky every 36, independently of the
          // five-step counter.
          if (this.tick12Count == 12) {
            this.castHandler.updateSlotTimers();
            this.tick12Count = 0;
          }
          if (this.tick36Count == 36) {
            this.castHandler.scrollSky();
            this.tick36Count = 0;
          }

          if (this.radarPanel.animating) {
            this.radarPanel.redraw();
          }

          // Phase 0 advances the cast animation every 2 steps until advanceCast reports it done;
          // phase 1 flips castSubStep between 3 and 4 every 5 steps and leaves any other sub-step
          // alone; phase 2 only counts.
          if (this.castPhase != -1) {
            this.phaseTicks += 1;
            switch (this.castPhase) {
            case 0:
              if (this.phaseTicks == 2) {
                this.phaseTicks = 0;
                boolean finished = this.castHandler.advanceCast();

                if (finished) {
                  this.castPhase = 1;
                }
              }
              break;
            case 1:
              if (this.phaseTicks == 5) {
                this.phaseTicks = 0;
                if (this.castHandler.castSubStep == 3) {
                  this.castHandler.castSubStep = 4;
                }
                else if (this.castHandler.castSubStep == 4) {
                  this.castHandler.castSubStep = 3;
                }
              }
            }
          }

          // Because elapsedTicks advances only outside phase 0, all bite timing counts from the
          // end of the cast animation. Only one of the three branches below runs per step.
          if ((this.casting) && (this.castPhase != 0))
          {
            this.elapsedTicks += 1;

            // Three-way bite decision. A cast that hooked nothing gets a nibble (state 3) with a
            // short 8-tick window, which a strike cannot take. A hooked cast, under the shown
            // flags and a 50% roll, gets a decoy and the wait is pushed to 40. In all other cases
            // the real bite (state 0, the one a strike takes) runs with its window from biteScale.
            if ((!this.biteFlag) && (!this.biteHandler.stopped) && (this.elapsedTicks >= biteWaitTicks))
            {
              if (!this.hookedFlag)
              {
                this.biteFlag = true;
                biteWindowTicks = 8;
                int cursorIndex = Cursor.targetIndex;
                CastingState.strength = FightState.getSlot(FightState.buffer[cursorIndex], 4095);
                this.biteHandler.configure(true, 3, false, 0);
              }
              else if ((!ColorTable.getInstance().hasFlag(64)) && (Fishing.gameMode != 0) && (Fishing.rollPercent(50)) && (AimPoint.getNibble(Cursor.targetIndex) == 1)) {
                this.biteHandler.configure(true, 2, true, 0);
                this.biteFlag = true;
                // The window-end check then uses 40 plus whatever biteWindowTicks currently holds.
                biteWaitTicks = 40;
              }
              else
              {
                LureController.reset();

                this.biteFlag = true;
                ColorTable colorTable;
                // Short real bite: with flags 8 and 32 set, a 50% roll and overrideValue below 0,
                // the window is 20 steps and the target lies 20 / 3 << 1 = 12 steps after the
                // wait, so configure receives 12.
                if ((colorTable = ColorTable.getInstance()).hasFlag(8) && colorTable.hasFlag(32) && (Fishing.rollPercent(50)) && (LureController.overrideValue < 0))
                {
                  biteWindowTicks = 20;
                  this.biteTimeTarget = (biteWaitTicks + (biteWindowTicks / 3 << 1));

                  this.biteHandler.configure(true, 0, false, this.biteTimeTarget - biteWaitTicks);
                  biteWindowTicks = 20;
                }
                else {
                  this.biteHandler.configure(true, 0, true, 0);

                  // Otherwise the window comes from biteScale: 300000 / biteScale is clamped to
                  // 1500..3000 and divided by 100, which gives 15 to 30 steps. biteScale 26 gives
                  // 11538, clamped to 3000, so 30; biteScale 250 gives 1200, raised to 1500, so
                  // 15.
                  biteWindowTicks = (300000 / biteScale);
                  if (biteWindowTicks > 3000) biteWindowTicks = 3000; else if (biteWindowTicks < 1500) biteWindowTicks = 1500;
                  biteWindowTicks /= 100;
                }
                updateStatus();
              }

              // Phase 2 has no case in the phase switch, so the sub-step flicker stops while the
              // bite is on.
              this.castPhase = 2;
              this.phaseTicks = 0;
            }
            else if ((this.biteFlag) && (!this.biteHandler.stopped) && (this.elapsedTicks >= biteWindowTicks + biteWaitTicks)) {
              if (!this.hookedFlag) {
                GameState.cursor = 0;
              }

              this.biteHandler.configure(false, -1, false, 0);

              this.castPhase = 1;
              this.phaseTicks = 0;
            }
            else if (this.elapsedTicks >= maxWaitTicks) {
              if (this.biteHandler.prevState == 2) {
                noFishDialog = true;
                updatePopup();
                refreshText();
              }
              else if ((Fishing.hintsOn) && (Fishing.gameMode != 0) && (this.castHandler.countOccupiedSlots() == 0) && (!canCatchFish())) {
                noFishingCount += 1;
                if (noFishingCount >= 2) {
                  noFishingCount = 0;
                  rareFishDialog = true;
                  updatePopup();
                  refreshText();
                }
              }
              else if ((Fishing.hintsOn) && (Fishing.gameMode != 0) && (this.castHandler.checkCatchResult())) {
                noCastCount += 1;
                if (noCastCount >= 2) {
                  noCastCount = 0;
                  bigFishDialog = true;
                  updatePopup();
                  refreshText();
                }
              } else if ((Fishing.hintsOn) && (Fishing.gameMode != 0) && (FightState.buffer[Cursor.targetIndex] != -1)) {
                missedBiteCount += 1;
                if ((missedBiteCount >= 2) && (Settings.reelLevel != 0)) {
                  missedBiteCount = 0;
                  lowFishDialog = true;
                  updatePopup();
                  refreshText();
                }
              }
              // The cast ends here whichever hint, if any, was raised.
              resetCast();
            }

            this.biteHandler.update();
          }
        }
      }
      break;
    }
    // Keys are ignored while the menu or a popup is shown.
    case 2048:
      if (this.menuPanel.shown) break;
      if ((this.popupPanel != null) && (this.popupPanel.shown)) {
        break;
      }

      switch (arg) {
      case 1:
      case 32:
      case 2048:
        // Saved before either path below, so refreshIfChanged compares against the state at this
        // press.
        this.savedRoundId = Settings.reelLevel;
        this.savedBaitId = ColorTable.getInstance().currentIndex;

        // When biteHandler is holding and the cell at GameState's cursor is not 6, control passes
        // to the fight scene; the cast fields are cleared directly rather than through resetCast,
        // so the radar, status and softkeys are not refreshed here.
        if (this.casting) {
          if (this.biteHandler.isHolding()) {
            if (GameState.cellAtCursor() != 6) {
              kor.replaceScene("fight", null);
              this.biteHandler.stopped = false;
              this.castPhase = -1;
              this.castHandler.castActive = false;
              this.casting = false;
            } else {
              resetCast();

              if ((Fishing.hintsOn) && (Fishing.gameMode != 0)) {
                missedBiteCount += 1;
                if ((missedBiteCount >= 2) && (this.savedRoundId != 0)) {
                  missedBiteCount = 0;
                  lowFishDialog = true;
                  updatePopup();
                  refreshText();
                }
              }
            }
          }
          else
          {
            // A press with no hold ends the cast after checking the same two hints as the timeout;
            // during the cast animation (phase 0) the press is ignored.
            if (this.castPhase != 0) {
              if ((Fishing.hintsOn) && (Fishing.gameMode != 0) && (this.castHandler.countOccupiedSlots() == 0) && (!canCatchFish())) {
                noFishingCount += 1;
                if (noFishingCount >= 2) {
                  noFishingCount = 0;
                  rareFishDialog = true;
                  updatePopup();
                  refreshText();
                }
              }
              else if ((Fishing.hintsOn) && (Fishing.gameMode != 0) && (this.castHandler.checkCatchResult())) {
                noCastCount += 1;
                if (noCastCount >= 2) {
                  noCastCount = 0;
                  bigFishDialog = true;
                  updatePopup();
                  refreshText();
                }
              }

              resetCast();
            }
          }

        }
        else
        {
          // A new cast is refused while the cast layer is rotating. Each cast moves the session
          // clock by 15 and, in game mode 2, saves.
          if (this.castHandler.rotating) break;
          SessionClock.getInstance().advanceTime(15);

          if (Fishing.gameMode == 2) {
            Fishing.saveData(false, false, true);
          }

          AudioController.playSound("cast");
          this.casting = true;
          this.biteHandler.reset();
          this.biteHandler.stop();
          this.biteFlag = false;
          this.castHandler.startCast();
          this.castPhase = 0;
          this.phaseTicks = 0;
          this.hookedFlag = false;
          refreshText();
          // Defaults are maxWaitTicks 80 and biteWaitTicks 160. If neither canCatchFish nor a slot
          // applies, the wait stays at 160, which is over 80, so maxWaitTicks drops to 40 and the
          // cast times out at step 40 with no bite.
          maxWaitTicks = 80;
          biteWaitTicks = maxWaitTicks << 1;

          int cursorIndex = Cursor.targetIndex;
          int slot = FightState.buffer[cursorIndex];

          if (canCatchFish()) {
            // canCatchFish path: depth is 240 plus a random part, 32 less at spot 2, and is stored
            // in LureController.overrideValue. biteScale uses depth >> 4, so depth 250 gives 15
            // and, at speed 1, 12000 / (15 * 30) = 26.
            int baseDepth = 240;
            if (FightState.spotIndex == 2) {
              baseDepth -= 32;
            }
            this.hookedFlag = true;
            baitCount -= 1;
            LureController.overrideValue = (baseDepth + Fishing.randomInt(32));
            biteWaitTicks = Fishing.randomInt(20);
            biteScale = 12000 * Settings.speed / ((LureController.overrideValue >> 4) * 30);
          } else {
            if (slot != -1) {
              // Slot path: chance is slotValues[slot] * 10, tested against a randomInt(100) roll
              // passed through LureController.clamp with the slot's timer. Hooked and unhooked set
              // the same wait, hookedSlot and biteScale; only hookedFlag differs, and it later
              // decides between the real bite and the nibble.
              int chance = FightState.slotValues[slot] * 10;
              int roll = Fishing.randomInt(100);

              boolean hooked = LureController.clamp(roll, -this.castHandler.slotTimers[Cursor.targetIndex], 0, 100) <= chance;

              if (hooked) {
                biteWaitTicks = Fishing.randomInt(40);
                FightState.hookedSlot = slot;
                int slotValue = FightState.getSlot(slot, 4095);
                biteScale = (12000 * Settings.speed / ((slotValue >> 4) * 30));
                this.hookedFlag = true;
              } else {
                biteWaitTicks = Fishing.randomInt(40);
                FightState.hookedSlot = slot;
                int slotValue = FightState.getSlot(slot, 4095);
                biteScale = (12000 * Settings.speed / ((slotValue >> 4) * 30));
              }
            }
          }
          if (biteWaitTicks > maxWaitTicks) {
            maxWaitTicks = 40;
          }
          this.elapsedTicks = 0;
          // When radarEnabled, setRadarState is called with hide true as the cast starts.
          if (radarEnabled) {
            setRadarState(2, true);
            radarEnabled = true;
          }
          kor.requestRepaint();
        }
        break;
      case 8:
      case 1024:
        if (!this.casting) {
          this.castHandler.moveBy(-1);
        }
        break;
      case 16:
      case 4096:
        if (!this.casting) {
          this.castHandler.moveBy(1);
        }
        break;
      default:
        break;
      }
      break;
    case 4101:
      buildScene();

      break;
    case 4098:
      // Restarting both time bases keeps time spent away from this screen out of the next tick.
      // The four miss hints are dropped, any pending menu opens, and an ended session moves to the
      // score board.
      Fishing.lastTickMillis = System.currentTimeMillis();
      Fishing.tickAccumulator = 0L;
      elapsedHundredths = 0L;
      noFishDialog = false;
      lowFishDialog = false;
      bigFishDialog = false;
      rareFishDialog = false;
      applyPendingMenu();

      if (this.menuPanel.shown) {
        this.menuPanel.startOpening();
      }
      updatePopup();
      this.castHandler.shuffleSlots();
      buildStatusText();
      applyMenuFlags();
      refreshText();
      if (radarEnabled) {
        setRadarState(2, false);
      }
      this.biteHandler.refreshLayer();
      updateStatus();
      kor.requestRepaint();

      if (SessionClock.getInstance().isOver()) {
        kor.resetScenes("scoreBoard", null);
      }

      break;
    case 4104:
      return false;
    case 4100:
      this.popupPanel = null;
      this.menuPanel = null;
      this.radarPanel = null;
      this.timePanel = null;
      this.statusPanel = null;
      this.castHandler = null;
      this.thread = null;
      break;
    case 1073741829:
      // With menu 3 and arg -1, the menu's navigation request is cleared and the time panel
      // returns; any other case sets LureController.returnMenu to 3 and reapplies the selection
      // flags.
      if ((this.menuPanel.menuId == 3) && (arg == -1)) {
        this.menuPanel.navRequested = false;
        this.timePanel.show();

        updatePopup();
        updateStatus();
      } else {
        LureController.returnMenu = 3;
        applyMenuFlags();
      }
      refreshText();
      break;
    case 2051:
      // Ignored while the menu is busy or navigating. With the menu shown, the press is forwarded
      // as a 2048 key with arg 32; otherwise exactly one dialog flag is cleared in this order, and
      // three of them chain: confirm to closeOpening, exit to trophy, rod to levelUp. updatePopup
      // then shows whichever flag now comes first.
      if ((this.menuPanel.busy) || (this.menuPanel.navRequested)) {
        return false;
      }

      if (this.menuPanel.shown) {
        this.menuPanel.handleMessage(2048, 32, null);
      } else {
        if (confirmDialog) {
          confirmDialog = false;
          closeOpeningDialog = true;
        } else if (closeOpeningDialog) {
          closeOpeningDialog = false;
        } else if (exitDialog) {
          exitDialog = false;
          trophyDialog = true;
        } else if (rodDialog) {
          rodDialog = false;
          levelUpDialog = true;
        } else if (noFishDialog) {
          noFishDialog = false;
        } else if (lowFishDialog) {
          lowFishDialog = false;
        } else if (bigFishDialog) {
          bigFishDialog = false;
        } else if (rareFishDialog) {
          rareFishDialog = false;
        } else if (introDialog) {
          introDialog = false;
        }

        this.popupPanel.hide();

        updatePopup();
        updateStatus();
        refreshText();
      }
      break;
    default:
      return false;

    case 4096:
      AudioController.playSound("water");
      break;
    case 2050:
      // A pending main-menu dialog takes priority: the tutorial is ended, fishing state is reset
      // and the scenes are replaced before the menu is handled.
      if (mainMenuDialog) {
        mainMenuDialog = false;
        endTutorial();
        LureController.resetFishing();

        kor.resetScenes("mainMenu", null);
        return true;
      }
      // Otherwise the key opens the menu or, when the menu is already open and idle, activates a
      // fixed item for menu ids 1, 3, 5, 7, 8, 10 and 11.
      if (!this.menuPanel.shown) {
        this.menuPanel.startOpening();
        this.menuPanel.show();
        if (Fishing.gameMode == 0)
          applyMenuFlags();
        this.timePanel.hide();

        updateStatus();
        kor.requestRepaint();
      } else {
        if ((this.menuPanel.busy) || (this.menuPanel.navRequested)) {
          return false;
        }
        switch (this.menuPanel.menuId) {
        case 1:
          this.menuPanel.activateItem(4);
          break;
        case 3:
          this.menuPanel.activateItem(1);
          break;
        case 5:
        case 8:
        case 10:
        case 11:
          this.menuPanel.activateItem(0);
          break;
        case 7:
          this.menuPanel.activateItem(2);
          break;
        default:
          break;
        }
      }
      refreshText();
      updatePopup();
    }

    return true;
  }

  public final void refreshIfChanged()
  {
    // Cancels a running cast when the reel level or the color-table index differs from the value
    // saved at the last strike-key press.
    if ((this.casting) && ((this.savedRoundId != Settings.reelLevel) || (this.savedBaitId != ColorTable.getInstance().currentIndex)))
      resetCast();
  }

  /**
   * Returns every cast field to idle, brings the radar back through setRadarState when
   * radarEnabled, and refreshes status and softkeys. The session clock is checked last; since each
   * cast advanced it by 15, an ended session moves to the score board.
   */
  private void resetCast()
  {
    this.biteFlag = false;
    this.biteHandler.configure(false, -1, false, 0);

    this.casting = false;
    this.castPhase = -1;
    GameState.cursor = 0;
    this.biteHandler.stopped = false;
    this.castHandler.castActive = false;
    this.timePanel.refreshLayer();
    if (radarEnabled) {
      setRadarState(2, false);
    }
    updateStatus();
    refreshText();

    if (SessionClock.getInstance().isOver())
      kor.resetScenes("scoreBoard", null);
  }

  /**
   * Only panel 2 is handled. hide true acts only on a shown radar: it clears collapsing and
   * radarEnabled and redraws. hide false acts only on a hidden radar: it sets both, shows it and
   * redraws.
   */
  private void setRadarState(int panel, boolean hide)
  {
    switch (panel) {
    case 2:
      if (hide) {
        if (this.radarPanel.shown) {
          this.radarPanel.collapsing = false;
          radarEnabled = false;
          this.radarPanel.redraw();
        }
      }
      else if (!this.radarPanel.shown) {
        this.radarPanel.collapsing = true;
        radarEnabled = true;
        this.radarPanel.show();
        this.radarPanel.redraw();
      }
    }
  }

  /**
   * True only with bait left and a matching spot, move and hour: spot 0 with move 4 at hours 10 or
   * 11, spot 1 with move 5 at 6 or 7, and spot 2 with move 2 at 13 or 14. Spot 2 with move 2
   * qualifies at hour 14 but not at 15, and no other spot ever qualifies.
   */
  public static final boolean canCatchFish() {
    boolean result = false;
    if (baitCount <= 0) {
      return false;
    }
    SessionClock clock = SessionClock.getInstance();
    switch (FightState.spotIndex) {
    case 0:
      if ((FightState.moveIndex == 4) && ((clock.hour == 10) || (clock.hour == 11))) {
        result = true;
      }
      break;
    case 1:
      if ((FightState.moveIndex == 5) && ((clock.hour == 6) || (clock.hour == 7))) {
        result = true;
      }
      break;
    case 2:
      if ((FightState.moveIndex == 2) && ((clock.hour == 13) || (clock.hour == 14))) {
        result = true;
      }
      break;
    default:
      break;
    }
    return result;
  }

  /**
   * Creates the child layers in a fixed order, stepping LoadingBar from 5 to 100 with a 50 ms
   * sleep between steps. Exceptions and Errors are printed, not rethrown, so a failure leaves only
   * the layers created up to that point.
   */
  private void buildScene()
  {
    try
    {

      AudioController.stopSound();

      this.casting = false;
      setSize(kor.getScreenWidth(), kor.getUsableHeight());
      Image image = Image.createImage(this.width, this.height);
      Graphics graphics = image.getGraphics();
      graphics.setColor(2455039);
      graphics.fillRect(0, 0, this.width, this.height);
      this.background = image;
      // Clears the depth override so the short-bite check in the tick branch starts from a
      // negative value.
      LureController.overrideValue = -1;
      this.hookedFlag = false;
      LoadingBar.setProgress(5);

      this.castHandler = new Cursor();
      addChild(this.castHandler, "cast");

      this.castHandler.show();
      try { Thread.sleep(50L); } catch (Exception e) {
      }LoadingBar.setProgress(10);
      // From here on, the static currentCast points at the new cast layer.
      currentCast = this.castHandler;

      this.biteHandler = new GameState();
      GameState.cursor = 0;
      addChild(this.biteHandler, "bite");
      this.biteHandler.stop();
      try { Thread.sleep(50L); } catch (Exception e) {
      }LoadingBar.setProgress(15);

      this.statusPanel = new TickerBar();

      addChild(this.statusPanel, "status");
      this.statusPanel.show();
      try {
        Thread.sleep(50L); } catch (Exception e) {
      }LoadingBar.setProgress(20);

      this.timePanel = new InfoWidget(0);
      addChild(this.timePanel, "time");
      this.timePanel.show();
      try { Thread.sleep(50L); } catch (Exception e) {
      }LoadingBar.setProgress(30);
      this.popupPanel = new InfoPanel(0, 116, 230, 80);
      this.popupPanel.setSize(230, 80);
      this.popupPanel.setPosition(0, 116);
      addChild(this.popupPanel, "popup");
      // With the fishing tip pending, every slot is rewritten through setSlot with fixed masks and
      // values, and the slots are laid out again before the popup is built.
      if (fishingTipDialog) {
        for (int n = 0; n < FightState.slotCount; n++) {
          FightState.setSlot(n, 983040, 65536);
          FightState.setSlot(n, 4095, 64);
        }
        FightState.layoutSlots(true);
      }
      updatePopup();
      try {
        Thread.sleep(50L);
      } catch (Exception e) {
      }
      LoadingBar.setProgress(35);

      this.radarPanel = new InfoWidget(2);
      addChild(this.radarPanel, "radar");
      // The radar's initial visibility follows radarEnabled; a hidden radar is also set expanded.
      if (radarEnabled)
        this.radarPanel.show();
      else {
        this.radarPanel.hide();
        this.radarPanel.setExpanded(true);
      }
      try {
        Thread.sleep(50L); } catch (Exception e) {
      }LoadingBar.setProgress(40);

      try { Thread.sleep(50L); } catch (Exception e) {
      }LoadingBar.setProgress(45);

      try { Thread.sleep(50L); } catch (Exception e) {
      }LoadingBar.setProgress(50);

      try { Thread.sleep(50L); } catch (Exception e) {
      }LoadingBar.setProgress(55);

      try { Thread.sleep(50L); } catch (Exception e) {
      }LoadingBar.setProgress(60);

      try { Thread.sleep(50L); } catch (Exception e) {
      }LoadingBar.setProgress(65);

      try { Thread.sleep(50L); } catch (Exception e) {
      }LoadingBar.setProgress(70);

      this.menuPanel = new WidgetSideMenu(true);
      this.menuPanel.setMenuType(3);
      addChild(this.menuPanel, "menu");

      this.menuPanel.hide();
      try { Thread.sleep(50L); } catch (Exception e) {
      }LoadingBar.setProgress(75);

      // Game mode 2 marks the career as saved and saves while the scene is built.
      if (Fishing.gameMode == 2) {
        Fishing.careerSaved = true;
        Fishing.saveData(true, false, true);
      }

      try { Thread.sleep(50L); } catch (Exception e) {
      }LoadingBar.setProgress(80);

      // syncFlags receives every child layer except statusPanel.
      syncFlags(new Layer[] { this.castHandler, this.biteHandler, this.popupPanel, this.timePanel, this.radarPanel, this.menuPanel });
      try {
        Thread.sleep(50L); } catch (Exception e) {
      }LoadingBar.setProgress(100);
    }
    catch (Exception exception) {
      System.out.println("Exception in destCasting.destCreate: " + exception.getMessage());

      exception.printStackTrace();
    } catch (Error error) {
      System.out.println("Error in destCasting.destCreate: " + error.getMessage());

      error.printStackTrace();
    }
  }

  /**
   * Opens the menu type left in Fishing.pendingMenu, if any, and resets the field to -1 so that
   * menu opens only once.
   */
  private void applyPendingMenu() {
    if (Fishing.pendingMenu != -1) {
      this.menuPanel.startOpening();
      this.menuPanel.setMenuType(Fishing.pendingMenu);
      this.menuPanel.show();
      Fishing.pendingMenu = -1;
    }
  }

  /**
   * Each of the five entry scores packs two counts, value >> 4 and value & 0xF, and an entry of -1
   * is skipped. For 0x23 (35) the entry shows 2 with string 84 and 3 with string 85; string 188
   * replaces 84 when the count is 1, and a zero count is left out. The summary splits the sum of
   * the scores the same way and appends the entry list only when that sum is non-zero.
   */
  public final void buildStatusText() {
    SessionClock clock = SessionClock.getInstance();

    StringBuffer entries = new StringBuffer(kor.getString(3) + " ");
    StringBuffer summary = new StringBuffer(kor.getString(4) + " ");

    int total = 0;
    for (int i = 0; i < 5; i++) {
      if (clock.entryScores[i] == -1)
        continue;
      entries.append(i + 1);
      entries.append(")");
      total += clock.entryScores[i];

      int low = clock.entryScores[i] & 0xF;
      int high;
      if ((high = clock.entryScores[i] >> 4) > 0) {
        entries.append(' ');
        entries.append(high);
        if (high == 1)
          entries.append(" " + kor.getString(188));
        else
          entries.append(" " + kor.getString(84));
      }
      if (low > 0) {
        entries.append(' ');
        entries.append(low);
        entries.append(" " + kor.getString(85));
      }
      entries.append("  ");
    }

    int low = total & 0xF;
    int high = total >> 4;
    summary.append(high);
    if (high == 1)
      summary.append(" " + kor.getString(188) + " ");
    else {
      summary.append(" " + kor.getString(84) + " ");
    }
    summary.append(low);
    summary.append(" " + kor.getString(85) + "    ");

    if (total != 0) {
      summary.append(entries);
    }

    this.statusText = summary.toString();
  }

  /**
   * Hides the popup and shows at most one dialog, the first raised flag in this order. Nothing
   * changes when the popup is missing or the session is over, and with the menu shown the popup
   * stays hidden.
   */
  private void updatePopup()
  {
    if (this.popupPanel == null) {
      return;
    }
    if (SessionClock.getInstance().isOver()) {
      return;
    }
    this.popupPanel.hide();

    if ((this.menuPanel != null) && (this.menuPanel.shown)) {
      return;
    }
    if (confirmDialog) {
      this.popupPanel.setTitle(kor.getString(258), "headerfont");
      this.popupPanel.setBody(kor.getString(198), "defaultfont");
      this.popupPanel.fitHeight();
      this.popupPanel.show();
    }
    else if (closeOpeningDialog) {
      this.popupPanel.setTitle(kor.getString(258), "headerfont");
      this.popupPanel.setBody(kor.getString(264), "defaultfont");
      this.popupPanel.fitHeight();
      this.popupPanel.show();
    }
    else if (exitDialog) {
      this.popupPanel.setTitle(kor.getString(258), "headerfont");
      this.popupPanel.setBody(kor.getString(270), "defaultfont");
      this.popupPanel.fitHeight();
      this.popupPanel.show();
    }
    else if (rodDialog) {
      this.popupPanel.setTitle(kor.getString(258), "headerfont");
      this.popupPanel.setBody(kor.getString(265), "defaultfont");
      this.popupPanel.fitHeight();
      this.popupPanel.show();
    }
    else if (trophyDialog) {
      this.popupPanel.setTitle(kor.getString(259), "headerfont");
      this.popupPanel.setBody(kor.getString(199), "defaultfont");
      this.popupPanel.fitHeight();
      this.popupPanel.show();
    }
    else if (fishingTipDialog) {
      this.popupPanel.setTitle(kor.getString(41), "headerfont");
      this.popupPanel.setBody(kor.getString(260), "defaultfont");
      this.popupPanel.fitHeight();
      this.popupPanel.show();

      // The fishing tip also sets the session hour to 13, one of the hours canCatchFish accepts at
      // spot 2 with move 2.
      SessionClock.getInstance().hour = 13;
      SessionClock.getInstance().advanceTime(0);
    }
    else if (noBaitDialog) {
      this.popupPanel.setTitle(kor.getString(41), "headerfont");
      this.popupPanel.setBody(kor.getString(261), "defaultfont");
      this.popupPanel.fitHeight();
      this.popupPanel.show();
    }
    else if (mainMenuDialog) {
      this.popupPanel.setTitle(kor.getString(263), "headerfont");
      this.popupPanel.setBody(kor.getString(262), "defaultfont");
      this.popupPanel.fitHeight();
      this.popupPanel.show();
    }
    else if (noFishDialog) {
      this.popupPanel.setTitle(kor.getString(258), "headerfont");
      // With hints on and a non-zero game mode the no-fish body uses string 215; otherwise it uses
      // 268.
      if ((Fishing.hintsOn) && (Fishing.gameMode != 0))
        this.popupPanel.setBody(kor.getString(215), "defaultfont");
      else {
        this.popupPanel.setBody(kor.getString(268), "defaultfont");
      }
      this.popupPanel.fitHeight();
      this.popupPanel.show();
    }
    else if (lowFishDialog) {
      this.popupPanel.setTitle(kor.getString(258), "headerfont");
      this.popupPanel.setBody(kor.getString(36), "defaultfont");
      this.popupPanel.fitHeight();
      this.popupPanel.show();
    }
    else if (bigFishDialog) {
      this.popupPanel.setTitle(kor.getString(258), "headerfont");
      this.popupPanel.setBody(kor.getString(176), "defaultfont");
      this.popupPanel.fitHeight();
      this.popupPanel.show();
    }
    else if (rareFishDialog) {
      this.popupPanel.setTitle(kor.getString(258), "headerfont");
      this.popupPanel.setBody(kor.getString(201), "defaultfont");
      this.popupPanel.fitHeight();
      this.popupPanel.show();
    }
    else if (introDialog) {
      this.popupPanel.setTitle(kor.getString(70), "headerfont");
      this.popupPanel.setBody(kor.getString(177), "defaultfont");
      this.popupPanel.fitHeight();
      this.popupPanel.show();
    }
  }

  public final void resetRound() {
    this.menuPanel.hide();
    this.menuPanel.setMenuType(3);
    this.timePanel.show();
    refreshText();
  }

  /**
   * Clears firstPlay and saves only on the first call; later calls do nothing.
   */
  public final void endTutorial() {
    if (Fishing.firstPlay) {
      Fishing.firstPlay = false;
      Fishing.saveData(true, false, false);
    }
  }

  /**
   * Calls setSelected on the side menu according to the dialog flags and menuId, checked in this
   * order, then applies the result with updateHighlights. Without mainMenuDialog, item 1 is
   * selected for any menu.
   */
  private void applyMenuFlags() {
    if (mainMenuDialog) {
      if (this.menuPanel.menuId == 3)
        this.menuPanel.setSelected(0);
    } else {
      this.menuPanel.setSelected(1);
    }

    if (trophyDialog) {
      if (this.menuPanel.menuId == 3) {
        this.menuPanel.setSelected(2);
      }
      if (this.menuPanel.menuId == 10)
        this.menuPanel.setSelected(0);
    }
    if (fishingTipDialog) {
      if (this.menuPanel.menuId == 3)
        this.menuPanel.setSelected(0);
      if (this.menuPanel.menuId == 7)
        this.menuPanel.setSelected(0);
      if (this.menuPanel.menuId == 10)
        this.menuPanel.setSelected(0);
    }
    if (noBaitDialog) {
      if (this.menuPanel.menuId == 3)
        this.menuPanel.setSelected(0);
      if (this.menuPanel.menuId == 7)
        this.menuPanel.setSelected(1);
      if (this.menuPanel.menuId == 10)
        this.menuPanel.setSelected(0);
    }
    this.menuPanel.updateHighlights();
  }

  // Accumulates elapsed time and reports whether at least one 100-unit step has passed.
  private final boolean advanceTimer(long elapsed)
  {
    boolean stepped = false;
    // One step is taken per call and the remainder is carried over, so no time is lost. With 250
    // added, one step is taken now, one on the next call, and 50 is left.
    elapsedHundredths += elapsed;
    if (elapsedHundredths >= 100L) {
      elapsedHundredths -= 100L;
      stepped = true;
    }
    return stepped;
  }

  /**
   * Priority: the score summary while the menu is shown, a blank while a popup is shown, then
   * string 217 once a bite has been decided, otherwise 218.
   */
  private void updateStatus()
  {
    if (this.menuPanel.shown) {
      this.statusPanel.setText(this.statusText);
    }
    else if (this.popupPanel.shown) {
      this.statusPanel.setText(" ");
    }
    else if (this.biteFlag) {
      this.statusPanel.setText(kor.getString(217));
    }
    else {
      this.statusPanel.setText(kor.getString(218));
    }
  }

  /**
   * Softkey labels follow the same priority as updateStatus: menu first, then popup, then
   * everything else. The main-menu dialog and the trophy, tip and no-bait dialogs clear the right
   * softkey.
   */
  private void refreshText() {
    if (this.menuPanel.shown) {
      this.rightSoftkey = kor.getString(178);

      this.leftSoftkey = kor.getString(208);
    }
    else if ((this.popupPanel != null) && (this.popupPanel.shown)) {
      if (mainMenuDialog) {
        this.rightSoftkey = null;
        this.leftSoftkey = kor.getString(171);
      }
      else {
        if ((trophyDialog) || (fishingTipDialog) || (noBaitDialog))
          this.rightSoftkey = null;
        else {
          this.rightSoftkey = kor.getString(170);
        }
        this.leftSoftkey = kor.getString(207);
      }
    }
    else if (this.casting) {
      this.rightSoftkey = null;

      this.leftSoftkey = kor.getString(207);
    }
    else {
      this.rightSoftkey = null;

      this.leftSoftkey = kor.getString(207);
    }

    kor.requestRepaint();
  }
}

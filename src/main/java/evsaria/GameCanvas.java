/*
 * Runs a turn-based tactics battle as a state machine keyed by the byte `state`. Each frame,
 * `update` advances the cursor, units and camera and moves between states. `render` draws the map,
 * the units and a per-state overlay, and it also finishes many actions once their effect timers
 * expire. `keyPressed` turns keys and menu choices into state changes. These share the static
 * fields here with `Battlefield`, `Effects` and `Context`, and every transition goes through
 * `changeState`, which remembers one previous state. `loadLevel` must run before play so that the
 * map, the units and the cursor exist.
 */
package evsaria;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends LoopCanvas {
    /**
     * Tile map for the current stage, also published as `Context.map` so the other classes draw
     * and dirty the same instance.
     */
    TileMap mapView;

    /**
     * Selection cursor moved by the keys; the camera follows it except while an action points the
     * camera at a unit.
     */
    static Cursor cursor;
    /**
     * Current stage number, set by `loadLevel`. Stage 4 is won by surviving past turn 20, and any
     * stage above 1 runs the between-stage experience pass (state 38).
     */
    static int   stage = 1;
    /**
     * Current state code, assigned only inside `changeState`. `update`, `render` and `keyPressed`
     * all branch on it.
     */
    static byte  state = 0;
    /**
     * State before the latest `changeState` call. State 15 checks it to tell a finished banner
     * apart from a finished unit action, and state 30 returns to it.
     */
    static byte  previousState = state;
    /**
     * True while the player's side acts. State 17 sets it false, so the first banner of a stage
     * flips it to true and play opens on the player's side.
     */
    static boolean playerPhase;
    /**
     * Completed rounds, incremented only when the phase flips to the player. The banner shows
     * `turnCount + 1`, and stage 4 is won once it exceeds 20.
     */
    static int   turnCount = 0;
    /**
     * Position in `playerUnits` during the experience pass. It survives across popups so that
     * state 38 resumes where it stopped.
     */
    static byte  unitIndex = 0;
    /**
     * Sets the experience granted per unit in state 38: 0, 1 and 2 give 80, 65 and 50, and any
     * other value gives none.
     */
    static byte  difficulty = 0;
    /**
     * Set once the experience pass is done, or right away on stage 1. Dismissing a level-up popup
     * then goes to state 15 instead of back to state 38.
     */
    static boolean unitsExhausted = false;
    /**
     * Full command menu shown when an idle general is selected. Its item order matches the
     * `mainMenu.selectedIndex` switch in `keyPressed`.
     */
    Menu         mainMenu      = null;
    /**
     * Menu offered after a unit finishes moving (state 3), where only attack and stop can act.
     */
    Menu         actionMenu    = null;
    Menu         skillMenu     = null;
    Menu         defendMenu    = null;
    Menu         attackMenu    = null;
    Menu         positionMenu  = null;
    Menu         optionsMenu   = null;
    /**
     * Menu that state 9 paints and sends keys to. Each `open...` method sets it before entering
     * state 9.
     */
    Menu         currentMenu   = null;
    Menu         classMenu   = null;
    Menu         confirmMenu   = null;
    /**
     * Two-frame turn banner sprite. Frame 0 is drawn while `playerPhase` is false, and frame 1
     * while it is true.
     */
    Sprite       turnSprite     = null;
    /**
     * Horizontal banner position; -999 means the slide has not started. State 12 starts it at -50,
     * and a key press sets it to 999 to end the slide early.
     */
    int          bannerX       = -999;
    /**
     * Vertical position of the turn-number popup. It starts at -30, moves 5 per frame and is
     * capped at 2.
     */
    int          bannerY       = -999;
    /**
     * Number of black lines drawn in each 6-line stripe during the screen wipes (states 17 and
     * 18); -999 means the wipe has not started.
     */
    int          wipeStep  = -999;
    /**
     * Enemy decision maker. While `walker.running` is true, input is ignored and a thinking popup
     * is drawn; its resulting state is adopted in state 29.
     */
    PathWalker   walker        = null;
    /**
     * Set on each frame that draws health bars and cleared at the start of the next render, so it
     * marks bars drawn on the frame just before.
     */
    static boolean viewPending = false;
    /**
     * False after bars were drawn. Once a frame passes without bars, render dirties a small area
     * at the view's top-left corner and sets this so the area is dirtied only once.
     */
    static boolean viewApplied = false;

    /**
     * Builds every shared object once, in order. `Context.map` and `Context.camera` are published
     * before the cursor becomes the camera target. Each menu gets its fixed labels before
     * `layout()` is called.
     */
    public GameCanvas() {
        // Records the canvas size in `Screen`, whose `width`, `height` and centre values the
        // drawing code below uses.
        Screen.setSize(getWidth(), getHeight());

        mapView = new TileMap();
        Context.map = mapView;

        walker = new PathWalker();
        Context.camera = new MapCamera();
        cursor = new Cursor();
        Context.camera.target = cursor;
        MoveSearch.initPool();
        Effects.initEffects();
        Soldier.loadSprites();
        Battlefield.idle();
        // Loads the two-frame banner through `SpriteCache`, so the sprite object is obtained from
        // the cache rather than constructed here.
        turnSprite = SpriteCache.acquire("/turn.png");
        turnSprite.setFrameCount(2);

        // Indices 0–5 lead to move, attack, the skill submenu, unit details, stop all units, and
        // stop this unit, in the switch in `keyPressed`.
        mainMenu = new Menu(6);
        mainMenu.items[0] = "移动";
        mainMenu.items[1] = "攻击";
        mainMenu.items[2] = "技能";
        mainMenu.items[3] = "状态";
        mainMenu.items[4] = "全部停止";
        mainMenu.items[5] = "停止";
        mainMenu.layout();

        // Index 0 opens targeting and index 2 ends the unit's action. Index 1 is disabled in state
        // 3 and has no handler.
        actionMenu = new Menu(3);
        actionMenu.items[0] = "攻击";
        actionMenu.items[1] = "技能";
        actionMenu.items[2] = "停止";
        actionMenu.layout();

        // Index order matches `useSkill1`, `useSkill2` and `useSkill3`: heal, fire and confuse.
        skillMenu = new Menu(3);
        skillMenu.items[0] = "治疗";
        skillMenu.items[1] = "开火";
        skillMenu.items[2] = "混淆";
        skillMenu.layout();

        // `defendMenu`, `attackMenu` and `positionMenu` each hold one entry and serve as the skill
        // submenu for `unitKind` 0, 1 and 2.
        defendMenu = new Menu(1);
        defendMenu.items[0] = "防卫";
        defendMenu.layout();

        attackMenu = new Menu(1);
        attackMenu.items[0] = "进攻";
        attackMenu.layout();

        positionMenu = new Menu(1);
        positionMenu.items[0] = "位置";
        positionMenu.layout();

        // Labels show the current value of each `Effects` flag and are rewritten when an entry is
        // toggled. Index 3 opens `confirmMenu`.
        optionsMenu = new Menu(4);
        optionsMenu.items[0] = "背光:" + (Effects.backlightEnabled ? "开" : "关");
        optionsMenu.items[1] = "振动:" + (Effects.vibrateEnabled ? "开" : "关");
        optionsMenu.items[2] = "声音:" + (Effects.soundEnabled ? "开" : "关");
        optionsMenu.items[3] = "退出";
        optionsMenu.layout();

        // Confirmation for leaving the game: index 0 shows the main menu and index 1 returns to
        // the options.
        confirmMenu = new Menu(2);
        confirmMenu.items[0] = "确认";
        confirmMenu.items[1] = "取消";
        confirmMenu.layout();

        // The selected index is used directly as the new `unitKind` when a unit changes class.
        classMenu = new Menu(4);
        classMenu.items[0] = "步兵";
        classMenu.items[1] = "敢死队";
        classMenu.items[2] = "弓箭手";
        classMenu.items[3] = "参谋";
        classMenu.layout();

        // Starts on the main menu so that `currentMenu` is never null when state 9 paints it.
        currentMenu = mainMenu;
    }

    /**
     * Stops the loop while loading, then enters loading state 39, whose first update moves on to
     * the opening wipe (state 17). The map, tiles and stage units are loaded before the camera
     * takes its bounds. The cursor is placed on the first player unit, so a stage needs at least
     * one.
     */
    public final void loadLevel(int level) {
        stopLoop();
        stage = level;
        unitIndex = 0;
        unitsExhausted = false;
        // Setting state 39 before loading means the next render shows only the loading text
        // instead of a half-loaded map.
        changeState((byte) 39);
        mapView.loadMap(stage);
        mapView.loadTiles();
        Battlefield.loadStage(stage);
        Context.camera.initBounds();
        Context.camera.target = cursor;
        Context.camera.follow();
        cursor.warpTo(Battlefield.playerUnits[0].tileX, Battlefield.playerUnits[0].tileY);
        // Reset after loading so that each stage's turn count and stage 4's 20-turn limit start
        // from zero.
        turnCount = 0;
        startLoop();
    }

    /**
     * Stops the loop before freeing the map and the stage units, so `update` and `render` cannot
     * touch released data.
     */
    public final void releaseResources() {
        stopLoop();
        mapView.dispose();
        Battlefield.unloadLevel();
        System.gc();
    }

    /**
     * Runs once per frame. Cursor and unit movement always advance, but no state logic runs while
     * the camera is panning, so each step waits for its pan to end.
     */
    public final void update() {
        mapView.empty();
        cursor.advance();
        Battlefield.updateUnits();
        if (Context.camera.moving) {
            return;
        }
        switch (state) {
            case 2:
                // Keeps calling `MoveSearch.stepBack()` until it returns true, then waits in state
                // 3 for the unit's move to finish.
                if (MoveSearch.stepBack()) {
                    changeState((byte) 3);
                }
                break;
            // Once the moved unit stops, the player gets the action menu. An enemy with no target
            // (`hovered` is null) ends its action, and an enemy with a target starts an attack.
            case 3:
                if (Battlefield.selected.moving) {
                    break;
                }
                MoveSearch.owner = null;
                if (playerPhase) {
                    // Searches targets using the unit's `tier` as the range; the attack entry is
                    // enabled only when at least one candidate is found.
                    Battlefield.findUnitsInRange((byte) 1, Battlefield.selected.tier, false);
                    if (Battlefield.candidateCount > 0) {
                        actionMenu.enabled[0] = true;
                    } else {
                        actionMenu.enabled[0] = false;
                    }
                    actionMenu.enabled[1] = false;
                    currentMenu = actionMenu;
                    Context.map.forceRedraw = true;
                    currentMenu.selectFirst();
                    changeState((byte) 9);
                    break;
                } else if (Battlefield.hovered == null) {
                    changeState((byte) 15);
                } else {
                    changeState((byte) 5);
                }
                break;
            // Points the camera at the target and restarts both timers. `render` applies the
            // damage in state 8 once both have expired.
            case 5:
                Context.camera.target = Battlefield.hovered;
                changeState((byte) 8);
                Effects.selectTimer.restart();
                Effects.cursorTimer.restart();
                break;
            // Stopping rests the unit. A general first shows the rest flash (state 7, which
            // `render` ends), while other units end their action at once.
            case 6:
                Battlefield.selected.rest();
                if (Battlefield.selected.isGeneral) {
                    changeState((byte) 7);
                    Effects.restTimer.restart();
                } else {
                    changeState((byte) 15);
                }
                break;
            // Moves the selection to the next player unit, snaps the cursor to it and returns to
            // free cursor mode.
            case 10:
                Battlefield.selectNextPlayer();
                cursor.setTile(Battlefield.selected.tileX, Battlefield.selected.tileY);
                Context.camera.target = cursor;
                changeState((byte) 0);
                break;
            // Picks the next enemy and starts the walker thread; state 29 waits for it to finish.
            case 11:
                Battlefield.selectNextEnemy();
                walker.startThread();
                changeState((byte) 29);
                break;
            case 12:
                if (!Context.camera.moving) {
                    // Dirties the full height of the visible columns, so the sliding banner leaves
                    // no trail.
                    Context.map.markDirtyRect(Context.camera.startCol, 0, Context.camera.endCol, Context.map.mapHeight);
                    if (bannerY == -999) {
                        bannerY = -30;
                    }
                    // The popup drops while the banner is left of centre and rises after it
                    // passes. `Math.min` keeps it from going below 2.
                    if (bannerX < Screen.centerX) {
                        bannerY += 5;
                    } else {
                        bannerY -= 5;
                    }
                    bannerY = Math.min(2, bannerY);
                    Context.map.markDirtyRect(Context.camera.startCol, Context.camera.startRow + 1, Context.camera.endCol, Context.camera.startRow + 2);
                    if (bannerX == -999) {
                        bannerX = -50;
                    }
                    // Slide the turn banner across, slowing down near the centre
                    if (bannerX < Screen.width + 50) {
                        // Example with `Screen.centerX` 88: from -50 the banner steps by 15 to 70,
                        // by 5 to 80, by 3 through 83 and 86 to 89, and then by 15 again until it
                        // passes `Screen.width + 50`.
                        if (bannerX > Screen.centerX) {
                            bannerX += 15;
                        } else if (bannerX > Screen.centerX - 10) {
                            bannerX += 3;
                        } else if (bannerX > Screen.centerX - 20) {
                            bannerX += 5;
                        } else {
                            bannerX += 15;
                        }
                    } else {
                        // At the end of the slide the phase flips and both sentinels are reset for
                        // the next banner. Only a flip to the player calls `Battlefield.endTurn()`
                        // and counts a turn. Both branches go to state 15.
                        playerPhase = !playerPhase;
                        bannerX = -999;
                        bannerY = -999;
                        if (playerPhase) {
                            Battlefield.endTurn();
                            turnCount++;
                            changeState((byte) 15);
                        } else {
                            changeState((byte) 15);
                        }
                    }
                }
                break;
            // State 15 is the checkpoint after every action: it records the acting unit as done,
            // checks for a win or loss, and picks the next unit or the phase banner.
            case 15:
                // A pending level-up (levelUpUnit) takes priority over win/lose checks. The camera
                // moves to that unit and its popup (41) is shown first.
                if (Battlefield.levelUpUnit != null) {
                    Context.camera.target = Battlefield.levelUpUnit;
                    changeState((byte) 41);
                    return;
                }
                Context.map.forceRedraw = true;
                // Coming from the banner (state 12) means no unit just acted, so the previous
                // phase's last selection is not marked again.
                if (Battlefield.selected != null && previousState != 12) {
                    Battlefield.selected.hasActed = true;
                }
                // Enemies are checked first, so if both sides are empty at once, the result is a
                // win.
                if (Battlefield.enemyCount == 0) {
                    changeState((byte) 14);
                } else if (Battlefield.playerCount == 0) {
                    changeState((byte) 13);
                } else {
                    switch (stage) {
                        case 4:
                            // Stage 4 is a survival stage: once more than 20 turns have passed,
                            // the player wins even with enemies left.
                            if (turnCount > 20) {
                                changeState((byte) 14);
                                return;
                            }
                            break;
                    }
                    // When every unit of the current side has acted, the phase ends with the
                    // banner; otherwise the next unit of that side is picked.
                    if (playerPhase) {
                        if (Battlefield.allPlayersActed()) {
                            changeState((byte) 12);
                        } else {
                            changeState((byte) 10);
                        }
                    } else if (Battlefield.allEnemiesActed()) {
                        changeState((byte) 12);
                    } else {
                        changeState((byte) 11);
                    }
                }
                break;
            // After the closing wipe, frees this stage and asks the midlet to show the intro for
            // the next stage number.
            case 16:
                releaseResources();
                Context.midlet.showIntro(stage + 1);
                break;
            // The opening wipe starts with all 6 lines of each stripe black and removes one per
            // frame until none remain. It then shows the objective popup (state 40) with the enemy
            // phase set, so the first banner hands play to the player.
            case 17:
                Context.map.forceRedraw = true;
                if (wipeStep == -999) {
                    wipeStep = 6;
                } else if (wipeStep > 0) {
                    wipeStep--;
                } else {
                    wipeStep = -999;
                    playerPhase = false;
                    changeState((byte) 40);
                }
                break;
            // The closing wipe runs the other way, from 0 to 6 lines, then moves to state 16 to
            // leave the stage.
            case 18:
                Context.map.forceRedraw = true;
                if (wipeStep == -999) {
                    wipeStep = 0;
                } else if (wipeStep < 6) {
                    wipeStep++;
                } else {
                    wipeStep = -999;
                    changeState((byte) 16);
                }
                break;
            // The skill states 23, 24 and 25 point the camera at the target and start their
            // effect; `render` finishes them in states 26, 27 and 28.
            case 23:
                Context.camera.target = Battlefield.hovered;
                changeState((byte) 26);
                Effects.healTimer.restart();
                break;
            case 24:
                Context.camera.target = Battlefield.hovered;
                changeState((byte) 27);
                // The fire overlay is rebuilt for each use; state 27 waits on the overlay's own
                // `finished` flag.
                Effects.heavyOverlay.build();
                Effects.cursorTimer.restart();
                break;
            case 25:
                Context.camera.target = Battlefield.hovered;
                changeState((byte) 28);
                Effects.confuseTimer.restart();
                break;
            // Waits for the walker thread, then adopts the state it chose. The camera goes back to
            // the acting unit unless the choice is state 6 (stop).
            case 29:
                if (walker.running) {
                    break;
                }
                changeState(walker.state);
                if (walker.state != 6) {
                    Context.camera.target = Battlefield.selected;
                }
                break;
            // Starts the charge against the chosen target; state 33 in `render` applies it when
            // both timers have expired.
            case 32:
                Context.camera.target = Battlefield.hovered;
                changeState((byte) 33);
                Effects.chargeTimer.restart();
                Effects.selectTimer.restart();
                break;
            // States 34 and 36 play the defend or aggressive stance effect on the acting unit
            // itself; `render` applies the stance in states 35 and 37.
            case 34:
                Context.camera.target = Battlefield.selected;
                changeState((byte) 35);
                Effects.defendTimer.restart();
                break;
            case 36:
                Context.camera.target = Battlefield.selected;
                changeState((byte) 37);
                Effects.aggressiveTimer.restart();
                break;
            case 38:
                // Between stages each surviving unit with unitType below 10 gains experience: 80,
                // 65 or 50 for difficulty 0, 1 or 2; other modes give nothing.
                if (Context.camera.moving) {
                    break;
                }
                // Example: with three player units and the second levelling up, the first gains
                // experience, the second returns early from state 38 with `unitIndex` set to 2,
                // and the third is handled after the popup.
                while (unitIndex < Battlefield.playerCount) {
                    if (Battlefield.playerUnits[unitIndex].unitType < 10) {
                        if (difficulty == 0) {
                            Battlefield.playerUnits[unitIndex].gainExp(80);
                        } else if (difficulty == 1) {
                            Battlefield.playerUnits[unitIndex].gainExp(65);
                        } else if (difficulty == 2) {
                            Battlefield.playerUnits[unitIndex].gainExp(50);
                        }
                        // unitIndex is advanced before returning, so after the level-up (41) or
                        // class choice (42) popup is dismissed, state 38 resumes with the next unit
                        // instead of granting experience again.
                        if (Battlefield.levelUpUnit != null) {
                            Context.camera.target = Battlefield.levelUpUnit;
                            Battlefield.selected = Battlefield.levelUpUnit;
                            changeState((byte) 41);
                            unitIndex++;
                            return;
                        } else if (Battlefield.classChoiceUnit != null) {
                            Context.camera.target = Battlefield.classChoiceUnit;
                            cursor.setTile(Battlefield.classChoiceUnit.tileX, Battlefield.classChoiceUnit.tileY);
                            Battlefield.selected = Battlefield.classChoiceUnit;
                            changeState((byte) 42);
                            unitIndex++;
                            return;
                        }
                    }
                    unitIndex++;
                }
                // Every unit has been processed, so the pass is marked done and play continues
                // with the turn banner.
                unitsExhausted = true;
                changeState((byte) 12);
                break;
            // Moves to the opening wipe on the first update after `loadLevel`, because updates
            // that find the camera moving return before this switch.
            case 39:
                if (Context.camera.moving) {
                    return;
                }
                changeState((byte) 17);
                break;
            // Stop all: each player unit that has not acted rests and is marked as acted. State 15
            // then finds every unit done and ends the phase.
            case 43:
                for (int i = 0; i < Battlefield.playerCount; i++) {
                    if (!Battlefield.playerUnits[i].hasActed) {
                        Battlefield.playerUnits[i].rest();
                        Battlefield.playerUnits[i].hasActed = true;
                    }
                }
                changeState((byte) 15);
                break;
            default:
                break;
        }
    }

    /**
     * The camera is updated before drawing. The loading and leaving screens replace the whole
     * frame, and the wipe draws over an empty frame. Otherwise the map and units are drawn, then a
     * per-state overlay, then status bars. Several timed states change state here, so drawing also
     * moves the game forward.
     */
    public final void render(Graphics g) {
        Context.camera.follow();

        if (state == 39) {
            Screen.reset(g);
            g.setColor(0xFF000000);
            g.fillRect(0, 0, Screen.width, Screen.height);
            g.setFont(Context.font);
            g.setColor(0xFFFFFFFF);
            g.drawString("载入...", Screen.centerX, Screen.centerY - Context.fontHeight / 2, Graphics.HCENTER | Graphics.TOP);
            return;
        }

        // A wipe that has not taken its first step yet draws nothing this frame.
        if (wipeStep == -999 && (state == 17 || state == 18)) {
            return;
        }

        if (state == 16) {
            Screen.reset(g);
            g.setColor(0xFF000000);
            g.fillRect(0, 0, Screen.width, Screen.height);
            g.setColor(0xFFFFFFFF);
            g.setFont(Context.font);
            g.drawString("正保存...", Screen.centerX, Screen.centerY - Context.fontHeight / 2, Graphics.HCENTER | Graphics.TOP);
            return;
        }

        // Dirties the corner area only after a full frame without bars, and only once, because
        // `viewApplied` stays true until bars are drawn again.
        if (!viewApplied && !viewPending) {
            Context.map.markDirtyRect(Context.camera.startCol, Context.camera.startRow, Context.camera.startCol + 3, Context.camera.startRow + 2);
            viewApplied = true;
        }
        viewPending = false;
        mapView.paint(g);
        Battlefield.paintUnits(g);

        switch (state) {
            case 0:
                cursor.drawCursor(g);
                break;
            case 1:
                MoveSearch.drawReach(g);
                cursor.drawCursor(g);
                break;
            case 4:
            case 20:
            case 21:
            case 22:
            case 31:
                Battlefield.paintCandidates(g);
                cursor.drawCursor(g);
                break;
            // The rest flash ends the unit's action from here once its timer has expired.
            case 7:
                Effects.drawRestFlash(g, Battlefield.selected);
                if (Effects.restTimer.finished) {
                    changeState((byte) 15);
                }
                break;
            // Waits for the camera to reach the target, then shows the marker and the attack arrow
            // until both timers have expired.
            case 8:
                if (Context.camera.moving) {
                    break;
                }
                Effects.drawSelectionMarker(g, Battlefield.hovered);
                Effects.drawAttackArrow     (g, Battlefield.selected, Battlefield.hovered);
                if (Effects.selectTimer.finished && Effects.cursorTimer.finished) {
                    // Damage is applied, and its amount shown, only after both timers expire.
                    // defeatedUnit set by the attack triggers a blink and vibration that state 19
                    // waits on.
                    Effects.startFloatingText("-" + Battlefield.selected.attack(Battlefield.hovered), 0xFFBB0000, Battlefield.hovered.tileX, Battlefield.hovered.tileY, Context.font);
                    if (Battlefield.defeatedUnit != null) {
                        Effects.blinkTimer.restart();
                        vibrate();
                    }
                    changeState((byte) 19);
                }
                break;
            // The options menu is drawn in screen coordinates at the bottom-left. Other menus are
            // drawn beside the selected unit in map coordinates.
            case 9:
                if (Context.camera.moving) {
                    break;
                }
                if (currentMenu == optionsMenu) {
                    Screen.reset(g);
                    g.translate(2, Screen.height - currentMenu.height - 2);
                    currentMenu.paint(g);
                } else {
                    cursor.drawCursor(g);
                    Context.camera.applyView(g);
                    // The menu sits 20 pixels right of the unit but is pulled left to stay inside
                    // the view. Example: a unit at x 100, camera at 0, screen width 176 and menu
                    // width 60 give min(120, 116) = 116.
                    g.translate(Math.min(Battlefield.selected.currentX + 20, Context.camera.currentX + Screen.width - currentMenu.width), Math.min(Battlefield.selected.currentY + 5, Context.camera.currentY + Screen.height - currentMenu.height));
                    // The clip is set after the translate, so it is measured from the menu's
                    // corner.
                    g.setClip(0, 0, Screen.width, Screen.height);
                    currentMenu.paint(g);
                }
                break;
            // While `playerPhase` is true the sprite is placed at `Screen.width - bannerX`, so it
            // enters from the right. Otherwise it enters from the left under the turn-number
            // popup.
            case 12:
                if (Context.camera.moving) {
                    break;
                }
                if (playerPhase) {
                    Screen.reset(g);
                    g.translate(Screen.width - bannerX, Screen.centerY);
                    turnSprite.drawFrame(g, 1);
                } else {
                    StringBuffer buf = new StringBuffer("回合 ");
                    // `turnCount` is incremented only when the phase turns to the player, so
                    // adding 1 gives the number of the coming turn.
                    buf.append(turnCount + 1);
                    drawPopup(g, buf.toString(), bannerY);
                    Screen.reset(g);
                    g.translate(bannerX, Screen.centerY);
                    turnSprite.drawFrame(g, 0);
                }
                break;
            case 13:
                drawPopup(g, "你输啦", Screen.centerY - 10);
                break;
            case 14:
                drawPopup(g, "你赢啦", Screen.centerY - 10);
                break;
            case 17:
            case 18:
                Screen.reset(g);
                g.setColor(0xFF000000);
                g.setStrokeStyle(Graphics.SOLID);
                // Each 6-line stripe draws its first wipeStep lines. For example, with a step
                // of 3, lines 0-2 of every stripe are black and the screen is half covered.
                for (int y = 0; y < Screen.height; y += 6) {
                    for (int b = 0; b < 6; b++) {
                        if (b < wipeStep) {
                            g.drawLine(0, y + b, Screen.width, y + b);
                        }
                    }
                }
                // Returns so that no bars or popups are drawn over the wipe.
                return;
            case 19:
                if (Battlefield.defeatedUnit != null) {
                    Effects.drawBlink(g, Battlefield.defeatedUnit);
                    // With a defeated unit, the state ends only when both the floating text and the
                    // blink have finished. defeatedUnit is then cleared so the next attack starts
                    // fresh.
                    if (Effects.drawFloatingText(g) && Effects.blinkTimer.finished) {
                        Battlefield.defeatedUnit = null;
                        changeState((byte) 15);
                    }
                } else if (Effects.drawFloatingText(g)) {
                    changeState((byte) 15);
                }
                break;
            // Heal applies its amount only after the heal timer expires and shows it as rising
            // blue text, then shares state 19 with the attacks.
            case 26:
                if (Context.camera.moving) {
                    break;
                }
                Effects.drawHealEffect(g, Battlefield.hovered);
                if (Effects.healTimer.finished) {
                    Effects.startFloatingText("+" + Battlefield.selected.healAlly(Battlefield.hovered), 0xFF0000BB, Battlefield.hovered.tileX, Battlefield.hovered.tileY, Context.font);
                    changeState((byte) 19);
                }
                break;
            case 27:
                if (Context.camera.moving) {
                    break;
                }
                Effects.drawSelectionMarker(g, Battlefield.hovered);
                Effects.drawOverlay(g, Effects.heavyOverlay, Battlefield.hovered.tileX, Battlefield.hovered.tileY);
                // This fires when the overlay has finished playing, not on a done timer as the other
                // effects do.
                if (Effects.heavyOverlay.finished && Effects.cursorTimer.finished) {
                    Effects.startFloatingText("-" + Battlefield.selected.powerAttack(Battlefield.hovered), 0xFFBB0000, Battlefield.hovered.tileX, Battlefield.hovered.tileY, Context.font);
                    if (Battlefield.defeatedUnit != null) {
                        Effects.blinkTimer.restart();
                        vibrate();
                    }
                    changeState((byte) 19);
                }
                break;
            // Confuse shows no number: when its timer expires, it provokes the target and ends the
            // action directly.
            case 28:
                if (Context.camera.moving) {
                    break;
                }
                Effects.drawConfuseEffect(g, Battlefield.hovered);
                if (Effects.confuseTimer.finished) {
                    Battlefield.selected.provoke(Battlefield.hovered);
                    changeState((byte) 15);
                }
                break;
            // Charge waits on both the charge and select timers. If a unit is defeated, it
            // restarts the blink without calling `vibrate()`.
            case 33:
                if (Context.camera.moving) {
                    break;
                }
                Effects.drawAttackArrow(g, Battlefield.selected, Battlefield.hovered);
                Effects.drawChargeEffect(g, Battlefield.hovered);
                if (Effects.chargeTimer.finished && Effects.selectTimer.finished) {
                    Effects.startFloatingText("-" + Battlefield.selected.charge(Battlefield.hovered), 0xFFBB0000, Battlefield.hovered.tileX, Battlefield.hovered.tileY, Context.font);
                    if (Battlefield.defeatedUnit != null) {
                        Effects.blinkTimer.restart();
                    }
                    changeState((byte) 19);
                }
                break;
            // The defend and aggressive stances are applied only after their effect timers expire,
            // and the action then ends.
            case 35:
                if (Context.camera.moving) {
                    break;
                }
                Effects.drawDefendEffect(g, Battlefield.selected);
                if (Effects.defendTimer.finished) {
                    Battlefield.selected.setDefensive();
                    changeState((byte) 15);
                }
                break;
            case 37:
                if (Context.camera.moving) {
                    break;
                }
                Effects.drawAggressiveEffect(g, Battlefield.selected);
                if (Effects.aggressiveTimer.finished) {
                    Battlefield.selected.setAggressive();
                    changeState((byte) 15);
                }
                break;
            // Returns so the objective popup stays alone on screen until any key dismisses it.
            case 40:
                if (stage == 4) {
                    drawPopup(g, "保护20回合", Screen.centerY - 10);
                } else {
                    drawPopup(g, "消灭所有敌人", Screen.centerY - 10);
                }
                return;
            // Draws nothing extra until the camera has reached the levelled unit. The null check
            // covers the frame after the popup has been dismissed.
            case 41:
                if (Context.camera.moving) {
                    return;
                }
                if (Battlefield.levelUpUnit == null) {
                    return;
                }
                StringBuffer endBuf = new StringBuffer(Battlefield.levelUpUnit.label);
                endBuf.append(" 等级提升");
                drawPopup(g, endBuf.toString(), Screen.centerY - 10);
                break;
            // The cursor is drawn on the unit about to choose a class; the next key opens
            // `classMenu`.
            case 42:
                if (Context.camera.moving) {
                    return;
                }
                if (Battlefield.classChoiceUnit == null) {
                    return;
                }
                cursor.drawCursor(g);
                StringBuffer accBuf = new StringBuffer(Battlefield.classChoiceUnit.label);
                accBuf.append(" 是目前的...");
                drawPopup(g, accBuf.toString(), Screen.centerY - 10);
                break;
            default:
                break;
        }

        // Drawn after every state overlay so the thinking popup stays on top while the enemy
        // decides.
        if (walker.running) {
            drawPopup(g, "思考...", Screen.centerY - 10);
        }

        // The details panel assumes `cursor.hovered` is set; it is reached with key 7 over a unit
        // or from the main menu after a general is selected.
        if (state == 30) {
            cursor.hovered.drawDetails(g);
        } else if (state == 0 || state == 4 || state == 20 || state == 21 || state == 22) {
            if (cursor.hovered != null) {
                cursor.hovered.drawBars(g);
                viewApplied = false;
                viewPending = true;
            }
        } else if (state == 19 || state == 8) {
            if (Battlefield.hovered != null) {
                Battlefield.hovered.drawBars(g);
                viewApplied = false;
                viewPending = true;
            }
        } else if (Battlefield.selected != null && state != 12) {
            Battlefield.selected.drawBars(g);
            viewApplied = false;
            viewPending = true;
        }
    }

    /**
     * Ignores keys until `frameReady` is set. Popup and end-of-stage states take any key before
     * select and cancel are decoded, and nothing after that runs while the walker thread is
     * deciding.
     */
    public final void keyPressed(int keyCode) {
        if (!frameReady) {
            return;
        }
        int gameAction = getGameAction(keyCode);
        // Any key dismisses the objective: a later stage first runs the experience pass, while
        // stage 1 has no pass and goes straight to the banner.
        if (state == 40) {
            Context.map.forceRedraw = true;
            if (stage > 1) {
                changeState((byte) 38);
            } else {
                unitsExhausted = true;
                changeState((byte) 12);
            }
        }
        // Any key ends the banner early: 999 is past `Screen.width + 50` on any screen narrower
        // than 949 pixels, so the next update flips the phase.
        if (state == 12) {
            bannerX = 999;
            return;
        }
        if (state == 41) {
            // A unit that is both levelling up and choosing a class goes straight to the class popup,
            // and its level is raised there instead of here.
            if (Battlefield.classChoiceUnit != null) {
                Context.map.forceRedraw = true;
                cursor.setTile(Battlefield.classChoiceUnit.tileX, Battlefield.classChoiceUnit.tileY);
                changeState((byte) 42);
            } else {
                if (!unitsExhausted) {
                    changeState((byte) 38);
                } else {
                    changeState((byte) 15);
                }
                // This branch raises the level while keeping the same kind, and returns to the
                // experience pass unless it has already finished.
                Battlefield.levelUpUnit.setTypeAndLevel(Battlefield.levelUpUnit.unitKind, Battlefield.levelUpUnit.level + 1);
            }
            // Cleared in both branches so that states 15 and 38 do not show the same popup again.
            Battlefield.levelUpUnit = null;
            return;
        }
        // Any key opens the class menu for the unit, handled in state 9.
        if (state == 42) {
            Battlefield.selected = Battlefield.classChoiceUnit;
            currentMenu = classMenu;
            currentMenu.selectFirst();
            Context.map.forceRedraw = true;
            changeState((byte) 9);
            return;
        }
        // After a win, any key starts the closing wipe, which leads to the next stage. After a
        // loss, resources are freed and the main menu is shown.
        if (state == 14) {
            changeState((byte) 18);
            return;
        }
        if (state == 13) {
            releaseResources();
            Context.midlet.showMenu();
            return;
        }
        boolean isCancel = isCancelKey(keyCode);
        boolean isSelect = isSelectKey(keyCode);
        if (walker.running) {
            return;
        }
        // Any key closes the details panel, returning to the state that opened it, and dirties the
        // whole map so the panel is erased.
        if (state == 30) {
            changeState(previousState);
            Context.map.markDirtyRect(0, 0, Context.map.mapWidth, Context.map.mapHeight);
            return;
        }
        // Key 7 opens the details panel only in free cursor mode and only over a unit.
        if (state == 0 && keyCode == Canvas.KEY_NUM7 && cursor.hovered != null) {
            changeState((byte) 30);
            return;
        }
        if (keyCode == Canvas.KEY_STAR && state == 0) {
            currentMenu = optionsMenu;
            currentMenu.selectFirst();
            changeState((byte) 9);
            return;
        }
        switch (state) {
            // Cancel moves to the next player unit. Select opens the command menu only on a
            // general that has not acted; any other unit gives a vibration, and an empty tile
            // snaps the cursor back to the selected unit.
            case 0:
                if (isCancel) {
                    changeState((byte) 10);
                } else if (isSelect) {
                    if (cursor.hovered != null) {
                        if (cursor.hovered.isGeneral && !cursor.hovered.hasActed) {
                            Battlefield.selectUnit(cursor.hovered);
                            // The attack entry reflects targets in range at the moment the menu
                            // opens, using `tier` as the range.
                            Battlefield.findUnitsInRange((byte) 1, Battlefield.selected.tier, false);
                            if (Battlefield.candidateCount > 0) {
                                mainMenu.enabled[1] = true;
                            } else {
                                mainMenu.enabled[1] = false;
                            }
                            // The skill entry is enabled only for unitKind 3 or rankIndex 5, 6, 7
                            // or 11.
                            if (Battlefield.selected.unitKind != 3 && Battlefield.selected.rankIndex != 7 && Battlefield.selected.rankIndex != 11 && Battlefield.selected.rankIndex != 6 && Battlefield.selected.rankIndex != 5) {
                                mainMenu.enabled[2] = false;
                            } else {
                                mainMenu.enabled[2] = true;
                            }
                            currentMenu = mainMenu;
                            currentMenu.selectFirst();
                            changeState((byte) 9);
                        } else {
                            vibrate();
                        }
                    } else {
                        // Assumes `Battlefield.selected` is set, which state 10 and `loadLevel`'s
                        // unit placement provide.
                        cursor.setTile(Battlefield.selected.tileX, Battlefield.selected.tileY);
                    }
                } else {
                    moveCursor(gameAction);
                }
                break;
            // Move targeting: select asks `MoveSearch` to path to the cursor tile. If accepted,
            // the camera follows the unit while state 2 plays the move; otherwise the device
            // vibrates.
            case 1:
                if (isCancel) {
                    changeState((byte) 9);
                    cursor.setTile(Battlefield.selected.tileX, Battlefield.selected.tileY);
                } else if (isSelect) {
                    if (MoveSearch.moveTo(cursor.tileX, cursor.tileY)) {
                        changeState((byte) 2);
                        Context.camera.target = Battlefield.selected;
                    } else {
                        vibrate();
                    }
                } else {
                    moveCursor(gameAction);
                }
                break;
            // Attack targeting: only a tile holding one of the found candidates starts the attack;
            // other tiles vibrate.
            case 4:
                if (isCancel) {
                    changeState((byte) 9);
                    cursor.setTile(Battlefield.selected.tileX, Battlefield.selected.tileY);
                } else if (isSelect) {
                    if (Battlefield.containsCandidate(cursor.hovered)) {
                        changeState((byte) 5);
                        Battlefield.hovered = cursor.hovered;
                    } else {
                        vibrate();
                    }
                } else {
                    moveCursor(gameAction);
                }
                break;
            // Menu navigation is ignored while the camera pans. Cancel leaves the main and options
            // menus for free cursor mode and returns from the submenus to the main menu or the
            // options. It has no effect in the action and class menus.
            case 9:
                if (Context.camera.moving) {
                    break;
                }
                if (gameAction == Canvas.UP) {
                    currentMenu.selectPrevious();
                } else if (gameAction == Canvas.DOWN) {
                    currentMenu.selectNext();
                } else if (isCancel) {
                    if (currentMenu == mainMenu || currentMenu == optionsMenu) {
                        changeState((byte) 0);
                    } else if (currentMenu == defendMenu || currentMenu == attackMenu || currentMenu == positionMenu || currentMenu == skillMenu) {
                        Context.map.forceRedraw = true;
                        currentMenu = mainMenu;
                    } else if (currentMenu == confirmMenu) {
                        Context.map.forceRedraw = true;
                        currentMenu = optionsMenu;
                    }
                } else if (isSelect) {
                    if (currentMenu == classMenu) {
                        // The class choice index maps one-to-one onto the new kind, and the
                        // level rises by one.
                        int newUnitKind = 0;
                        switch (classMenu.selectedIndex) {
                            case 0:
                                newUnitKind = 0;
                                break;
                            case 1:
                                newUnitKind = 1;
                                break;
                            case 2:
                                newUnitKind = 2;
                                break;
                            case 3:
                                newUnitKind = 3;
                                break;
                        }
                        Battlefield.classChoiceUnit.setTypeAndLevel((byte) newUnitKind, Battlefield.classChoiceUnit.level + 1);
                        Battlefield.classChoiceUnit = null;
                        // Returns to the experience pass when units remain to process on a later
                        // stage; otherwise the action ends.
                        if (stage > 1 && unitIndex < Battlefield.playerCount) {
                            changeState((byte) 38);
                        } else {
                            changeState((byte) 15);
                        }
                    } else if (currentMenu == mainMenu) {
                        // Move recomputes the reach of the hovered unit before entering move
                        // targeting (state 1). The skill entry opens the submenu that matches the
                        // unit's `unitKind`, from 0 to 3.
                        switch (mainMenu.selectedIndex) {
                            case 0:
                                Battlefield.selectUnit(cursor.hovered);
                                MoveSearch.computeReach(false);
                                changeState((byte) 1);
                                break;
                            case 1:
                                openAttack();
                                break;
                            case 2:
                                switch (Battlefield.selected.unitKind) {
                                    case 0:
                                        openDefendMenu();
                                        break;
                                    case 1:
                                        openAttackMenu();
                                        break;
                                    case 2:
                                        openPositionMenu();
                                        break;
                                    case 3:
                                        openSkillMenu();
                                        break;
                                }
                                break;
                            case 3:
                                changeState((byte) 30);
                                break;
                            case 4:
                                changeState((byte) 43);
                                break;
                            case 5:
                                stopUnit();
                                break;
                        }
                    } else if (currentMenu == actionMenu) {
                        // Index 1 has no case here, so choosing it does nothing.
                        switch (actionMenu.selectedIndex) {
                            case 0:
                                openAttack();
                                break;
                            case 2:
                                changeState((byte) 15);
                                break;
                        }
                    } else if (currentMenu == skillMenu) {
                        switch (skillMenu.selectedIndex) {
                            case 0:
                                useSkill1();
                                break;
                            case 1:
                                useSkill2();
                                break;
                            case 2:
                                useSkill3();
                                break;
                        }
                    } else if (currentMenu == defendMenu) {
                        switch (defendMenu.selectedIndex) {
                            case 0:
                                startDefend();
                                break;
                        }
                    } else if (currentMenu == attackMenu) {
                        switch (attackMenu.selectedIndex) {
                            case 0:
                                startAggressive();
                                break;
                        }
                    } else if (currentMenu == positionMenu) {
                        switch (positionMenu.selectedIndex) {
                            case 0:
                                startPosition();
                                break;
                        }
                    } else if (currentMenu == optionsMenu) {
                        // Each toggle flips its `Effects` flag and rewrites its label at once;
                        // index 3 swaps in `confirmMenu` for quitting.
                        switch (optionsMenu.selectedIndex) {
                            case 0:
                                Effects.backlightEnabled = !Effects.backlightEnabled;
                                // The backlight uses the Nokia DeviceControl API: 100 for on, 0
                                // for off.
                                DeviceControl.setLights(0, Effects.backlightEnabled ? 100 : 0);
                                optionsMenu.items[0] = "背光 :" + (Effects.backlightEnabled ? "开" : "关");
                                break;
                            case 1:
                                Effects.vibrateEnabled = !Effects.vibrateEnabled;
                                optionsMenu.items[1] = "振动:" + (Effects.vibrateEnabled ? "开" : "关");
                                break;
                            case 2:
                                Effects.soundEnabled = !Effects.soundEnabled;
                                optionsMenu.items[2] = "声音:" + (Effects.soundEnabled ? "开" : "关");
                                break;
                            case 3:
                                Context.map.forceRedraw = true;
                                currentMenu = confirmMenu;
                                currentMenu.selectFirst();
                                break;
                        }
                    } else if (currentMenu == confirmMenu) {
                        switch (confirmMenu.selectedIndex) {
                            case 0:
                                Context.midlet.showMenu();
                                break;
                            case 1:
                                Context.map.forceRedraw = true;
                                currentMenu = optionsMenu;
                                break;
                        }
                    }
                }
                break;
            // Skill targeting: cancel reopens the skill menu at the unit. Select maps 20, 21 and
            // 22 to heal, fire and confuse (23, 24 and 25) when the tile holds a candidate.
            case 20:
            case 21:
            case 22:
                if (isCancel) {
                    openSkillMenu();
                    changeState((byte) 9);
                    cursor.setTile(Battlefield.selected.tileX, Battlefield.selected.tileY);
                } else if (isSelect) {
                    if (Battlefield.containsCandidate(cursor.hovered)) {
                        if (state == 20) {
                            changeState((byte) 23);
                        } else if (state == 21) {
                            changeState((byte) 24);
                        } else if (state == 22) {
                            changeState((byte) 25);
                        }
                        Battlefield.hovered = cursor.hovered;
                    } else {
                        vibrate();
                    }
                } else {
                    moveCursor(gameAction);
                }
                break;
            // Charge targeting works like attack targeting, but cancel returns to the position
            // menu and a valid target starts state 32.
            case 31:
                if (isCancel) {
                    openPositionMenu();
                    changeState((byte) 9);
                    cursor.setTile(Battlefield.selected.tileX, Battlefield.selected.tileY);
                } else if (isSelect) {
                    if (Battlefield.containsCandidate(cursor.hovered)) {
                        changeState((byte) 32);
                        Battlefield.hovered = cursor.hovered;
                    } else {
                        vibrate();
                    }
                } else {
                    moveCursor(gameAction);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Searches confuse targets within `confuseRange` and puts the cursor on the first one. With no
     * candidates, nothing changes and the skill menu stays open.
     */
    private void useSkill3() {
        Battlefield.findUnitsInRange((byte) 1, Battlefield.selected.confuseRange, false);
        if (Battlefield.candidateCount > 0) {
            cursor.setTile(Battlefield.candidates[0].tileX, Battlefield.candidates[0].tileY);
            changeState((byte) 22);
        }
    }

    /**
     * Same as confuse, but uses `fireRange` and enters state 21.
     */
    private void useSkill2() {
        Battlefield.findUnitsInRange((byte) 1, Battlefield.selected.fireRange, false);
        if (Battlefield.candidateCount > 0) {
            cursor.setTile(Battlefield.candidates[0].tileX, Battlefield.candidates[0].tileY);
            changeState((byte) 21);
        }
    }

    /**
     * Searches with selector 0, where the other searches pass 1, within `healRange`. With any
     * candidates, it puts the cursor on the first one and enters heal targeting.
     */
    private void useSkill1() {
        Battlefield.findUnitsInRange((byte) 0, Battlefield.selected.healRange, false);
        if (Battlefield.candidateCount > 0) {
            cursor.setTile(Battlefield.candidates[0].tileX, Battlefield.candidates[0].tileY);
            changeState((byte) 20);
        }
    }

    /**
     * Uses the same `tier` range search as a normal attack, but enters charge targeting (state
     * 31).
     */
    private void startPosition() {
        Battlefield.findUnitsInRange((byte) 1, Battlefield.selected.tier, false);
        if (Battlefield.candidateCount > 0) {
            cursor.setTile(Battlefield.candidates[0].tileX, Battlefield.candidates[0].tileY);
            changeState((byte) 31);
        }
    }

    /**
     * The defend and aggressive stances need no target, so they go straight to their effect
     * states.
     */
    private void startDefend() {
        changeState((byte) 34);
    }

    private void startAggressive() {
        changeState((byte) 36);
    }

    /**
     * Heal is always enabled. Fire and confuse are enabled only when their range is positive and a
     * search finds a target. The candidate list is left from the last search, and `useSkill1` to
     * `useSkill3` search again before use.
     */
    private void openSkillMenu() {
        skillMenu.enabled[0] = true;
        skillMenu.enabled[1] = false;
        if (Battlefield.selected.fireRange > 0) {
            Battlefield.findUnitsInRange((byte) 1, Battlefield.selected.fireRange, false);
            if (Battlefield.candidateCount > 0) {
                skillMenu.enabled[1] = true;
            }
        }
        skillMenu.enabled[2] = false;
        if (Battlefield.selected.confuseRange > 0) {
            Battlefield.findUnitsInRange((byte) 1, Battlefield.selected.confuseRange, false);
            if (Battlefield.candidateCount > 0) {
                skillMenu.enabled[2] = true;
            }
        }
        Context.map.forceRedraw = true;
        currentMenu = skillMenu;
        currentMenu.selectFirst();
        changeState((byte) 9);
    }

    /**
     * With no target in range this does nothing, so the menu stays open.
     */
    private void openAttack() {
        Battlefield.findUnitsInRange((byte) 1, Battlefield.selected.tier, false);
        if (Battlefield.candidateCount > 0) {
            cursor.setTile(Battlefield.candidates[0].tileX, Battlefield.candidates[0].tileY);
            changeState((byte) 4);
        }
    }

    /**
     * The single entry is enabled only if a charge target exists within `tier` at the moment the
     * menu opens.
     */
    private void openPositionMenu() {
        positionMenu.enabled[0] = false;
        Battlefield.findUnitsInRange((byte) 1, Battlefield.selected.tier, false);
        if (Battlefield.candidateCount > 0) {
            positionMenu.enabled[0] = true;
        }
        Context.map.forceRedraw = true;
        currentMenu = positionMenu;
        currentMenu.selectFirst();
        changeState((byte) 9);
    }

    /**
     * `openAttackMenu` and `openDefendMenu` always enable their one entry, since these stances
     * need no target.
     */
    private void openAttackMenu() {
        attackMenu.enabled[0] = true;
        Context.map.forceRedraw = true;
        currentMenu = attackMenu;
        currentMenu.selectFirst();
        changeState((byte) 9);
    }

    private void openDefendMenu() {
        defendMenu.enabled[0] = true;
        Context.map.forceRedraw = true;
        currentMenu = defendMenu;
        currentMenu.selectFirst();
        changeState((byte) 9);
    }

    /**
     * Ends the unit's action through state 6, which rests it on the next update.
     */
    private void stopUnit() {
        changeState((byte) 6);
    }

    /**
     * Moves the cursor one tile per key in the game-action direction; other actions are ignored.
     */
    private void moveCursor(int direction) {
        if (direction == Canvas.UP) {
            cursor.warpTo(cursor.tileX, cursor.tileY - 1);
        } else if (direction == Canvas.DOWN) {
            cursor.warpTo(cursor.tileX, cursor.tileY + 1);
        } else if (direction == Canvas.LEFT) {
            cursor.warpTo(cursor.tileX - 1, cursor.tileY);
        } else if (direction == Canvas.RIGHT) {
            cursor.warpTo(cursor.tileX + 1, cursor.tileY);
        }
    }

    /**
     * Only the key code -7 cancels.
     */
    private boolean isCancelKey(int keyCode) {
        return keyCode == -7;
    }

    private final boolean isSelectKey(int keyCode) {
        int gameAction = getGameAction(keyCode);
        // Select accepts key code -6 or the FIRE game action.
        return keyCode == -6 || gameAction == Canvas.FIRE;
    }

    /**
     * Vibrates only when the option is on, at intensity 50 of the Nokia API's 0–100 scale, for 200
     * ms.
     */
    private void vibrate() {
        if (Effects.vibrateEnabled) {
            DeviceControl.startVibra(50, 200L);
        }
    }

    // Entering or leaving menu and popup states forces a full map redraw
    private void changeState(byte newState) {
        // Only one step back is kept, so returning from the details panel to `previousState`
        // leaves 30 recorded as the previous state.
        previousState = state;
        state = newState;
        if (previousState == 9 || previousState == 30 || previousState == 41 || previousState == 42) {
            Context.map.forceRedraw = true;
        }
        if (state == 30 || state == 41 || state == 42) {
            Context.map.forceRedraw = true;
        }
    }

    /**
     * Draws a rounded panel centred across the screen at the given y, with 5 pixels of padding on
     * each side and 3 above and below the text. Example: a text 60 pixels wide with a 12-pixel
     * font makes a 70 × 18 box, placed at x 53 on a 176-pixel screen.
     */
    private void drawPopup(Graphics g, String text, int y) {
        int width = Context.font.stringWidth(text) + 10;
        int height = Context.fontHeight + 6;
        Screen.reset(g);
        g.translate((Screen.width - width) / 2, y);
        g.setColor(Soldier.panelColor);
        g.fillRoundRect(0, 0, width, height, 6, 6);
        g.setColor(Soldier.borderColor);
        g.setStrokeStyle(Graphics.SOLID);
        g.drawRoundRect(0, 0, width, height, 6, 6);
        g.setFont(Context.font);
        g.setColor(Soldier.textColor);
        g.drawString(text, width / 2, height / 2 - Context.fontHeight / 2, Graphics.HCENTER | Graphics.TOP);
    }
}

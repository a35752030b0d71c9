/*
 * A battle unit is built from a template index in Battlefield.characterTemplates, and for indices
 * below 10 also from a persistent save slot. setTypeAndLevel derives stats from unit kind and
 * level, then applies the template's percentage bonuses. Combat methods compute an amount and
 * route it through takeDamage or restoreTroops, which award experience through gainExp. gainExp
 * does not level the unit itself; it reports level-ups and class choices to Battlefield through
 * static fields. drawIcon draws in world space through the camera, while drawBars and drawDetails
 * draw in screen space after Screen.reset. loadSprites must run before any icon is drawn.
 */
package evsaria;

import javax.microedition.lcdui.Graphics;

public class Soldier
extends MovingEntity {
    static Sprite rankSprites = null;
    /**
     * Indexed by rankIndex, which setTypeAndLevel only ever sets to 0 through 12, matching the 13
     * entries.
     */
    static final String[] rankNames = new String[]{"\u58eb\u5175", "\u5c0f\u578b\u6562\u6b7b\u961f", "\u5c0f\u6b65\u5175\u56e2", "\u5f13\u7bad\u624b", "\u53c2\u8c0b", "\u91cd\u578b\u6562\u6b7b\u961f", "\u91cd\u578b\u6b65\u5175\u56e2", "\u7edf\u5e05", "\u5927\u5c06", "\u7cbe\u82f1\u6562\u6b7b\u961f", "\u7cbe\u82f1\u6b65\u5175\u56e2", "\u7cbe\u82f1\u7edf\u5e05", "\u541b\u4e3b"};
    /**
     * Damage multiplier in tenths applied only to generals: 10 leaves damage unchanged, and 15
     * would turn 40 into 60.
     */
    static int critScale = 10;
    String label = null;
    int troops = 10;
    int maxTroops = 0;
    /**
     * Template index: it selects the characterTemplates entry, the saveSlots entry when below 10,
     * and a fixed icon when below 3.
     */
    byte unitType;
    byte attackBonus = 0;
    byte defenseBonus = 0;
    byte abilityScale = 0;
    byte defense = 0;
    byte attack = 0;
    byte ability = 0;
    byte moveRange = 3;
    byte level = 1;
    byte exp = 0;
    byte tier = 1;
    byte chaseRange = 6;
    /**
     * Only set for non-generals, from the constructor's last argument; generals keep 100.
     */
    byte marchTurn = 100;
    byte rankIndex = 0;
    byte unitKind = 0;
    /**
     * Values 1 to 4 pick an overlay frame in drawIcon; 0 draws none.
     */
    byte action = 0;
    /**
     * Only generals gain experience, and only their damage is scaled by critScale.
     */
    boolean isGeneral = true;
    boolean hasActed = false;
    byte stance = 0;
    byte healRange = 0;
    byte fireRange = 0;
    byte confuseRange = 0;
    /**
     * Base sprite frame; drawIcon adds the shared animation frame to it.
     */
    int iconIndex;
    static int borderColor = 0xFFA6BDC0;
    static int panelColor = 0xFFE3EDEE;
    static int barWidth = 85;
    static int barMargin = 2;
    static int barPadding = 2;
    static int textColor = 0xFF444444;
    static int troopBarWidth = 0;
    static int troopBarBackColor = 0xFF444444;
    static int troopBarColor = 0xFFD00303;
    static int tickColor = 0xFFE46E6E;
    static int expBarWidth = 0;
    static int expBarBackColor = 0xFF444444;
    static int expBarColor = 0xFFF8D843;
    static int expTickColor = 0xFFFDE886;
    /**
     * The status panel holds two 4-pixel bars and one text line, each with padding. Static
     * initializers run when the class is first loaded, so Context.fontHeight and the Screen size
     * must already be set by then.
     */
    static int statusHeight = 2 * (4 + Soldier.barPadding) + Context.fontHeight + 2 * Soldier.barPadding;
    static int detailWidth = 110;
    static int detailPadding = 2;
    /**
     * Eight rows (name plus seven stat lines), each fontHeight plus padding, with padding above
     * and below.
     */
    static int detailHeight = (Context.fontHeight + Soldier.detailPadding) * 8 + Soldier.detailPadding * 2;
    static int detailX = (Screen.width - Soldier.detailWidth) / 2;
    static int detailY = (Screen.height - Soldier.detailHeight) / 2;

    public static final void loadSprites() {
        Soldier.rankSprites = SpriteCache.acquire("/char64color.png");
        // The highest base icon is 56 (unitType 2), and a non-general of rank 12 uses 24 + 26 =
        // 50.
        Soldier.rankSprites.setFrameCount(58);
    }

    /**
     * by is the template index, n the starting level, n2 and n3 the position passed to warpTo, and
     * n4 either 255 for a general or a march turn.
     */
    public Soldier(byte by, int n, int n2, int n3, int n4) {
        this.unitType = by;
        this.speed = 20;
        this.label = Battlefield.characterTemplates[by].name;
        this.attackBonus = Battlefield.characterTemplates[by].attackPower;
        this.defenseBonus = Battlefield.characterTemplates[by].defense;
        this.abilityScale = Battlefield.characterTemplates[by].abilityScale;
        // 255 marks a general; any other value becomes the march turn and is cast to byte, so
        // values above 127 turn negative.
        if (n4 == 255) {
            this.isGeneral = true;
        } else {
            this.isGeneral = false;
            this.marchTurn = (byte)n4;
        }
        if (by < 10) {
            // A level of -1 marks an unused save slot. It is filled with n only once, so later
            // units built from the same slot keep the saved level and ignore n.
            if (Battlefield.saveSlots[by].level == -1) {
                Battlefield.saveSlots[by].level = (byte)n;
            }
            this.exp = Battlefield.saveSlots[by].exp;
            this.setTypeAndLevel(Battlefield.saveSlots[by].unitKind, Battlefield.saveSlots[by].level);
        } else {
            this.setTypeAndLevel(Battlefield.characterTemplates[by].unitKind, n);
        }
        this.warpTo(n2, n3);
    }

    /**
     * Base stats are reset to 20/20/20 with 100 troops before the level loop, so calling this
     * again recomputes rather than stacks. Level 1, or a kind outside 0..3, keeps the base values.
     */
    public final void setTypeAndLevel(byte by, int n) {
        this.unitKind = by;
        this.attack = 20;
        this.defense = 20;
        this.ability = 20;
        this.troops = 100;
        this.rankIndex = 0;
        this.tier = 1;
        this.level = (byte)n;
        // Kind 0 at level 6: four passes at levels 2-5 give attack 24, defense 28 and troops 160.
        // Level 6 then gives attack 27, defense 32, troops 185 and rankIndex 6.
        if (n > 1) {
            switch (this.unitKind) {
                case 0: {
                    // Each level from 2 to n adds the gains of its band, levels 2-5, 6-9 and 10
                    // up, so stats add up over the bands while rankIndex and moveRange keep the last
                    // band's values.
                    for (int i = 2; i <= n; ++i) {
                        if (i < 6) {
                            this.rankIndex = 2;
                            this.attack = (byte)(this.attack + 1);
                            this.defense = (byte)(this.defense + 2);
                            this.troops += 15;
                            this.moveRange = 4;
                            continue;
                        }
                        if (i < 10) {
                            this.rankIndex = 6;
                            this.attack = (byte)(this.attack + 3);
                            this.defense = (byte)(this.defense + 4);
                            this.troops += 25;
                            this.moveRange = 4;
                            continue;
                        }
                        this.rankIndex = 10;
                        this.attack = (byte)(this.attack + 4);
                        this.defense = (byte)(this.defense + 5);
                        this.troops += 40;
                        this.moveRange = 5;
                    }
                    break;
                }
                case 1: {
                    for (int i = 2; i <= n; ++i) {
                        if (i < 6) {
                            this.rankIndex = 1;
                            this.attack = (byte)(this.attack + 2);
                            this.defense = (byte)(this.defense + 1);
                            this.troops += 12;
                            this.moveRange = 5;
                            continue;
                        }
                        if (i < 10) {
                            this.rankIndex = 5;
                            this.attack = (byte)(this.attack + 4);
                            this.defense = (byte)(this.defense + 3);
                            this.troops += 20;
                            this.moveRange = 6;
                            continue;
                        }
                        this.rankIndex = 9;
                        this.attack = (byte)(this.attack + 5);
                        this.defense = (byte)(this.defense + 4);
                        this.troops += 32;
                        this.moveRange = 7;
                    }
                    break;
                }
                case 2: {
                    for (int i = 2; i <= n; ++i) {
                        if (i < 6) {
                            this.rankIndex = 3;
                            this.attack = (byte)(this.attack + 1);
                            this.defense = (byte)(this.defense + 1);
                            this.troops += 12;
                            this.moveRange = 4;
                            // Kind 2 is the only kind that changes tier: 2 through level 9, then 3
                            // from level 10.
                            this.tier = 2;
                            continue;
                        }
                        if (i < 10) {
                            this.rankIndex = 7;
                            this.attack = (byte)(this.attack + 3);
                            this.defense = (byte)(this.defense + 2);
                            this.troops += 15;
                            this.moveRange = 4;
                            this.tier = 2;
                            continue;
                        }
                        this.rankIndex = 11;
                        this.attack = (byte)(this.attack + 4);
                        this.defense = (byte)(this.defense + 4);
                        this.troops += 25;
                        this.moveRange = 5;
                        this.tier = 3;
                    }
                    break;
                }
                case 3: {
                    for (int i = 2; i <= n; ++i) {
                        if (i < 6) {
                            // Kind 3 is the only kind that raises ability and sets healRange.
                            // fireRange starts at level 6 and confuseRange at level 10.
                            this.rankIndex = 4;
                            this.attack = (byte)(this.attack + 1);
                            this.defense = (byte)(this.defense + 1);
                            this.ability = (byte)(this.ability + 2);
                            this.troops += 10;
                            this.moveRange = 3;
                            this.healRange = 3;
                            continue;
                        }
                        if (i < 10) {
                            this.rankIndex = 8;
                            this.attack = (byte)(this.attack + 3);
                            this.defense = (byte)(this.defense + 2);
                            this.ability = (byte)(this.ability + 4);
                            this.troops += 12;
                            this.moveRange = 4;
                            this.healRange = 4;
                            this.fireRange = 3;
                            continue;
                        }
                        this.rankIndex = 12;
                        this.attack = (byte)(this.attack + 4);
                        this.defense = (byte)(this.defense + 3);
                        this.ability = (byte)(this.ability + 5);
                        this.troops += 15;
                        this.moveRange = 5;
                        this.healRange = 4;
                        this.fireRange = 4;
                        this.confuseRange = 3;
                    }
                }
            }
        }
        // unitType 0, 1 and 2 get fixed frames 52, 54 and 56. Every other unit is picked by rank,
        // and non-generals are offset by 26, which is 13 ranks of two frames.
        if (this.unitType < 3) {
            this.iconIndex = 52 + this.unitType * 2;
        } else {
            this.iconIndex = this.rankIndex * 2 + (this.isGeneral ? 0 : 26);
        }
        // The bonuses are percentages added after leveling: attack 30 with a bonus of 20 becomes
        // 30 + 600/100 = 36.
        this.attack = (byte)(this.attack + this.attack * this.attackBonus / 100);
        this.defense = (byte)(this.defense + this.defense * this.defenseBonus / 100);
        // Unlike attack and defense, ability is scaled by the template abilityScale in tenths and
        // replaced, not added to: 28 with a value of 15 gives 28*15/10 = 42; a value of 0 zeroes
        // ability.
        this.ability = (byte)(this.ability * this.abilityScale / 10);
        // maxTroops is taken from the leveled troops, so every unit starts at full strength.
        this.maxTroops = this.troops;
    }

    public final void refresh() {
        this.update();
    }

    public final void drawIcon(Graphics graphics) {
        // The unit's tile is passed to the map before drawing, and the camera offset is applied
        // first so the unit's pixel position is in world space.
        Context.map.markDirty(this.tileX, this.tileY);
        Context.camera.applyView(graphics);
        graphics.translate(this.currentX + Context.map.margin, this.currentY + Context.map.margin);
        Soldier.rankSprites.drawFrame(graphics, this.iconIndex + Battlefield.unitFrames.currentFrame);
        // Overlay frames by action: 1 draws 14, 4 draws 13, 2 draws 15 and 3 draws 16. Frame 2 is
        // drawn on top once the unit has acted.
        if (this.action == 1) {
            Effects.effectSheet.drawFrame(graphics, 14);
        } else if (this.action == 4) {
            Effects.effectSheet.drawFrame(graphics, 13);
        } else if (this.action == 2) {
            Effects.effectSheet.drawFrame(graphics, 15);
        } else if (this.action == 3) {
            Effects.effectSheet.drawFrame(graphics, 16);
        }
        if (this.hasActed) {
            Effects.effectSheet.drawFrame(graphics, 2);
        }
    }

    public final void drawBars(Graphics graphics) {
        Screen.reset(graphics);
        // Move the panel to the bottom of the screen when the cursor is near the view's edge
        if (GameCanvas.cursor.tileY - Context.camera.startRow < 3) {
            graphics.translate(0, Screen.height - Soldier.barMargin - Soldier.barPadding - Soldier.statusHeight);
        }
        graphics.setColor(Soldier.panelColor);
        graphics.fillRoundRect(Soldier.barMargin, Soldier.barMargin, Soldier.barWidth, Soldier.statusHeight, 6, 6);
        graphics.setColor(Soldier.borderColor);
        graphics.setStrokeStyle(Graphics.SOLID);
        graphics.drawRoundRect(Soldier.barMargin, Soldier.barMargin, Soldier.barWidth, Soldier.statusHeight, 6, 6);
        graphics.translate(Soldier.barMargin + Soldier.barPadding, 0);
        graphics.translate(0, Soldier.barMargin + Soldier.barPadding);
        graphics.setColor(Soldier.textColor);
        graphics.setFont(Context.font);
        graphics.drawString(this.label, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.translate(0, Context.fontHeight + Soldier.barPadding);
        // The troop bar is scaled to the 81-pixel inner width: 50 of 200 troops gives 50*81/200 =
        // 20 pixels.
        Soldier.troopBarWidth = this.troops * (Soldier.barWidth - Soldier.barPadding * 2) / this.maxTroops;
        graphics.setColor(Soldier.troopBarBackColor);
        graphics.fillRoundRect(0, 0, Soldier.barWidth - Soldier.barPadding * 2, 4, 2, 2);
        graphics.setColor(Soldier.troopBarColor);
        graphics.fillRoundRect(0, 0, Soldier.troopBarWidth, 4, 2, 2);
        // The highlight line is drawn only when the bar is wider than 2, so that it fits between
        // the rounded ends.
        if (Soldier.troopBarWidth > 2) {
            graphics.setColor(Soldier.tickColor);
            graphics.drawLine(1, 0, Soldier.troopBarWidth - 2, 0);
        }
        graphics.translate(0, 4 + Soldier.barPadding);
        // Experience is out of 100, so 40 exp gives 40*81/100 = 32 pixels.
        Soldier.expBarWidth = this.exp * (Soldier.barWidth - Soldier.barPadding * 2) / 100;
        graphics.setColor(Soldier.expBarBackColor);
        graphics.fillRoundRect(0, 0, Soldier.barWidth - Soldier.barPadding * 2, 4, 2, 2);
        graphics.setColor(Soldier.expBarColor);
        graphics.fillRoundRect(0, 0, Soldier.expBarWidth, 4, 2, 2);
        if (Soldier.expBarWidth > 2) {
            graphics.setColor(Soldier.expTickColor);
            graphics.drawLine(1, 0, Soldier.expBarWidth - 2, 0);
        }
    }

    public final int attack(Soldier soldier) {
        // nextInt() % 20 lies in -19..19, so the roll scales damage by 81% to 119%. Attack 30
        // against defense 20 with a roll of 10 gives 40*110/100 = 44.
        int n = (this.attack * 2 - soldier.defense) * (100 + Context.random.nextInt() % 20) / 100;
        if (this.isGeneral) {
            n = n * Soldier.critScale / 10;
        }
        // At least 1 damage is dealt even when defense exceeds twice the attack; the return value
        // is the damage actually applied.
        int n2 = Math.max(1, n);
        this.takeDamage(soldier, n2);
        return n2;
    }

    public final int charge(Soldier soldier) {
        // Charge deals half of the normal attack formula. It also sets the target's action to 4
        // and its stance to 3, which drawIcon shows as an overlay.
        int n = (this.attack * 2 - soldier.defense) * (100 + Context.random.nextInt() % 20) / 100 / 2;
        if (this.isGeneral) {
            n = n * Soldier.critScale / 10;
        }
        int n2 = Math.max(1, n);
        soldier.action = 4;
        soldier.stance = 3;
        this.takeDamage(soldier, n2);
        return n2;
    }

    public final int powerAttack(Soldier soldier) {
        // Ability is dealt directly, with no defense, no random roll and no minimum of 1, so an
        // ability of 0 deals nothing.
        int n = this.ability;
        if (this.isGeneral) {
            n = n * Soldier.critScale / 10;
        }
        this.takeDamage(soldier, n);
        return n;
    }

    public final int healAlly(Soldier soldier) {
        // The heal is a percentage of the target's maximum troops: level 2 gives 20, level 7 gives
        // 40, and it caps at 60 from level 12. Level 1 gives 16.
        int n = 20 + Math.min(this.level - 2, 10) * 4;
        this.restoreTroops(soldier, n);
        return n;
    }

    public final void provoke(Soldier soldier) {
        // Sets only the target's state; no damage is dealt and no experience is gained.
        soldier.action = 1;
        soldier.stance = 2;
    }

    public final void setAggressive() {
        this.action = 2;
        this.stance = 3;
        // Stats change in place, and each call multiplies them again: attack 36 becomes 43 and
        // defense 32 becomes 28. setTypeAndLevel restores the base values.
        this.moveRange = (byte)(this.moveRange + 1);
        this.attack = (byte)(this.attack * 12 / 10);
        this.defense = (byte)(this.defense * 9 / 10);
    }

    public final void setDefensive() {
        this.action = 3;
        this.stance = 3;
        // Defense 32 becomes 41; attack and moveRange are left as they are.
        this.defense = (byte)(this.defense * 13 / 10);
    }

    private void restoreTroops(Soldier soldier, int n) {
        // With 200 maximum troops, a 40% heal adds 80, capped at the maximum. The healer, not the
        // target, gains 3 exp.
        soldier.troops += soldier.maxTroops * n / 100;
        soldier.troops = Math.min(soldier.troops, soldier.maxTroops);
        this.gainExp(3);
    }

    private void takeDamage(Soldier soldier, int n) {
        // Experience goes to this unit, the one dealing the damage.
        soldier.troops -= n;
        if (soldier.troops <= 0) {
            soldier.troops = 0;
            // A defeated unit is kept in defeatedUnit before removal, and the attacker gets 10 exp
            // instead of 2.
            Battlefield.defeatedUnit = soldier;
            Battlefield.removeUnit(soldier);
            this.gainExp(10);
        } else {
            this.gainExp(2);
        }
    }

    public final void rest() {
        // Adds a fifth of the maximum: 185 maximum troops gives 37, capped at the maximum.
        this.troops += this.maxTroops / 5;
        if (this.troops > this.maxTroops) {
            this.troops = this.maxTroops;
        }
    }

    public final void gainExp(int n) {
        if (!this.isGeneral) {
            return;
        }
        // A kind-4 unit above level 1 gains no experience here. Instead it is flagged for a class
        // choice and its level is lowered by one.
        if (this.unitKind == 4 && this.level != 1) {
            Battlefield.classChoiceUnit = this;
            this.level = (byte)(this.level - 1);
            return;
        }
        int n2 = this.exp + n;
        this.exp = (byte)n2;
        // Exp wraps at 100, so 95 + 10 leaves 5, and levelUpUnit is set to this unit; the byte cast
        // holds because exp stays below 100 and the gains are small.
        if (n2 > 99) {
            Battlefield.levelUpUnit = this;
            this.exp = (byte)(n2 % 100);
            // A kind-4 unit at level 1 that crosses 100 exp is flagged for both a level-up and a
            // class choice.
            if (this.unitKind == 4) {
                Battlefield.classChoiceUnit = this;
                return;
            }
        }
    }

    public final void drawDetails(Graphics graphics) {
        // Uses the same panel colours as drawBars, centered by detailX and detailY.
        Screen.reset(graphics);
        graphics.setColor(Soldier.panelColor);
        graphics.fillRoundRect(detailX, detailY, detailWidth, detailHeight, 6, 6);
        graphics.setColor(Soldier.borderColor);
        graphics.setStrokeStyle(Graphics.SOLID);
        graphics.drawRoundRect(detailX, detailY, detailWidth, detailHeight, 6, 6);
        graphics.translate(detailX + (detailPadding << 1), 0);
        graphics.translate(0, detailY + detailPadding);
        graphics.setColor(Soldier.textColor);
        graphics.setFont(Context.font);
        graphics.drawString(this.label, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.translate(35, Context.fontHeight + detailPadding);
        graphics.setColor(Soldier.textColor);
        graphics.setFont(Context.font);
        // Labels are right-aligned and values left-aligned at the shared x, so they meet at the
        // 35-pixel indent.
        graphics.drawString("\u5b98\u804c:  ", 0, 0, Graphics.TOP | Graphics.RIGHT);
        graphics.drawString(rankNames[this.rankIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
        // Each row moves down by fontHeight plus padding, so the eight rows fill detailHeight. The
        // values are read live, so stance changes to attack and defense show here.
        graphics.translate(0, Context.fontHeight + detailPadding);
        graphics.setColor(Soldier.textColor);
        graphics.setFont(Context.font);
        graphics.drawString("\u7b49\u7ea7:  ", 0, 0, Graphics.TOP | Graphics.RIGHT);
        graphics.drawString(String.valueOf(this.level), 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.translate(0, Context.fontHeight + detailPadding);
        graphics.setColor(Soldier.textColor);
        graphics.setFont(Context.font);
        graphics.drawString("\u771f\u6c14:  ", 0, 0, Graphics.TOP | Graphics.RIGHT);
        graphics.drawString(this.troops + " / " + this.maxTroops, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.translate(0, Context.fontHeight + detailPadding);
        graphics.setColor(Soldier.textColor);
        graphics.setFont(Context.font);
        graphics.drawString("\u653b\u51fb:  ", 0, 0, Graphics.TOP | Graphics.RIGHT);
        graphics.drawString(String.valueOf(this.attack), 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.translate(0, Context.fontHeight + detailPadding);
        graphics.setColor(Soldier.textColor);
        graphics.setFont(Context.font);
        graphics.drawString("\u9632\u5fa1:  ", 0, 0, Graphics.TOP | Graphics.RIGHT);
        graphics.drawString(String.valueOf(this.defense), 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.translate(0, Context.fontHeight + detailPadding);
        graphics.setColor(Soldier.textColor);
        graphics.setFont(Context.font);
        graphics.drawString("\u80fd\u529b:  ", 0, 0, Graphics.TOP | Graphics.RIGHT);
        graphics.drawString(String.valueOf(this.ability), 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.translate(0, Context.fontHeight + detailPadding);
        graphics.setColor(Soldier.textColor);
        graphics.setFont(Context.font);
        graphics.drawString("\u7ecf\u9a8c:  ", 0, 0, Graphics.TOP | Graphics.RIGHT);
        graphics.drawString(this.exp + " / 100", 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.translate(0, Context.fontHeight + detailPadding);
    }
}

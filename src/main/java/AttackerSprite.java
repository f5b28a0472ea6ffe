/*
 * Runs one placed attacker. It counts down a wait, then strikes enemies in range on each
 * updateAttack call. setOwnerFrames, setDirectionFrames and setEffect have to run before
 * setPosition, paint or updateAttack, because those use effect, mover and owner, and only some
 * paths null-check owner. While waiting, updateAttack only refreshes effects that enemies already
 * have. After that, ranged mode locks onto one enemy slot, while the other mode hits every
 * matching enemy in range. attackTarget counts calls and fires when the count passes a threshold
 * set by the level. Level, attack and range add per-instance bonuses to the static bases.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A placed attacker. owner is drawn on top of it, mover shows the strike, and effect with waitBar
 * shows the countdown before it becomes active. Base stats are static and shared by every
 * instance; per-instance bonuses are added on top.
 */
public final class AttackerSprite extends AnimatedSprite {
    // 攻击拥有者
    public AnimatedSprite owner;

    // 是否攻击我方
    public boolean targetsPlayer;

    // 是否攻击敌方
    public boolean targetsEnemy;

    /**
     * When true, updateAttack locks onto a single enemy slot and attackTarget picks a direction
     * animation for mover. When false, every matching enemy in range is attacked and mover uses
     * frontFrames centred on owner.
     */
    public boolean rangedMode;

    /**
     * When true, strikes go through the enemy's effect (startEffect, refreshEffect, stopEffect)
     * and takeDamage gets a tenth of getAttack. When false, takeDamage gets the full value.
     */
    public boolean dealsDamage;

    // 攻击等级
    public static int baseLevel = 0;

    // 攻击力
    public static int baseAttack = 0;

    // 攻击范围
    public static int baseRange = 0;

    /**
     * Added to baseLevel by getLevel, which caps the sum at 10.
     */
    private int levelOffset;

    /**
     * Added to the shared baseAttack by getAttack. rangeBonus does the same for baseRange in
     * getRange.
     */
    public int attackBonus;

    public int rangeBonus;

    public int extraBonus;

    public String[] labels;

    public String label = "";

    // 是否已锁定目标
    private boolean targetLocked = false;

    // 时间控制
    private int waitTicks;

    // 等待时的效果动画
    private AnimatedSprite effect;

    // 攻击目标位置
    private int targetIndex = -1;

    // 攻击帧控制
    private int attackCounter;

    // 攻击效果
    private AnimatedSprite mover;

    /**
     * Passed to the enemy's startEffect and stopEffect in ranged mode.
     */
    private String sound;

    public String text;

    // 返回帧
    private int[] returnFrames;

    // 空闲帧
    private int[] idleFrames;

    // 朝前帧
    private int[] frontFrames;

    // 朝左帧
    private int[] leftFrames;

    // 朝右
    private int[] rightFrames;

    // 朝左上
    private int[] upLeftFrames;

    // 朝右上
    private int[] upRightFrames;

    // 朝左下
    private int[] downLeftFrames;

    // 朝右下
    private int[] downRightFrames;

    /**
     * Built by setEffect and drawn by paint only while waitTicks is positive.
     */
    private ProgressBar waitBar;

    /**
     * Sets only this sprite's own frames, sound and text. owner, mover, effect and waitBar stay
     * null until their setters run.
     */
    public AttackerSprite(Image image, int frameWidth, int frameHeight,
        int[] effectFrames, String sound, String text) {
        super(image, frameWidth, frameHeight);
        setFrames(effectFrames, 2, 0);
        this.sound = sound;
        this.text = text;
    }


    /***
     * 设置攻击拥有者
     * 
     * @param sprite
     *            拥有者精灵
     * @param idleFrames
     *            空闲时的动画索引组
     * @param returnFrames
     *            攻击后的动画索引组
     */
    public final void setOwnerFrames(AnimatedSprite sprite,
        int[] idleFrames, int[] returnFrames) {
        // The owner starts on idleFrames. attackTarget switches it to returnFrames after each
        // strike, and updateAttack puts idleFrames back when a ranged lock is dropped.
        this.owner = sprite;
        this.idleFrames = idleFrames;
        this.owner.setFrames(this.idleFrames, 2, 0);
        this.returnFrames = returnFrames;
    }

    /***
     * 设置各方向的攻击效果动画
     * 
     * @param sprite
     *            攻击效果精灵
     * @param frontWalkFrames
     *            朝前动画索引组
     * @param leftWalkFrames
     *            朝左动画索引组
     * @param rightWalkFrames
     *            朝右动画索引组
     * @param upLeftWalkFrames
     *            朝左上动画索引组
     * @param upRightWalkFrames
     *            朝右上动画索引组
     * @param downLeftWalkFrames
     *            朝左下动画索引组
     * @param downRightWalkFrames
     *            朝右下动画索引组
     */
    public final void setDirectionFrames(AnimatedSprite sprite,
        int[] frontWalkFrames, int[] leftWalkFrames, int[] rightWalkFrames,
        int[] upLeftWalkFrames, int[] upRightWalkFrames,
        int[] downLeftWalkFrames, int[] downRightWalkFrames) {
        // attackTarget uses all seven sets in ranged mode. The other mode uses only frontFrames.
        this.mover = sprite;
        this.frontFrames = frontWalkFrames;
        this.leftFrames = leftWalkFrames;
        this.rightFrames = rightWalkFrames;
        this.upLeftFrames = upLeftWalkFrames;
        this.upRightFrames = upRightWalkFrames;
        this.downLeftFrames = downLeftWalkFrames;
        this.downRightFrames = downRightWalkFrames;
    }

    /***
     * 设置等待时的效果
     * 
     * @param sprite
     *            效果精灵
     * @param effectFrames
     *            效果动画索引组
     * @param duration
     *            等待时长
     */
    public final void setEffect(AnimatedSprite sprite, int[] effectFrames,
        int duration) {
        this.effect = sprite;
        this.effect.setFrames(effectFrames, 4, 0);
        this.waitTicks = duration;
        // The bar's last argument is the wait duration, and paint later reads maxValue back from
        // the bar.
        this.waitBar = new ProgressBar(new int[] { 0xFF, 0xFF, 0xFF },
            new int[3], new int[] { 0xF8, 0xD2, 0x1E }, this.frameWidth, 3,
            this.waitTicks);
        // The value is maxValue minus the remaining ticks. paint recomputes it each frame, so the
        // bar fills as waitTicks falls.
        this.waitBar.setValue(this.waitBar.maxValue - this.waitTicks);
    }

    /***
     * 设置坐标
     * 
     * @param x
     *            X轴
     * @param y
     *            Y轴
     */
    public final void setPosition(int x, int y) {
        super.setPosition(x, y);
        // Places the owner directly above this sprite, with the same drawX and its bottom on this
        // sprite's top. For example, drawY 100 and an owner 32 high put the owner at y 68.
        if (this.owner != null)
            this.owner.setPosition(this.drawX, this.drawY
                                                   - this.owner.frameHeight);
        // Centres the effect horizontally and aligns its bottom with this sprite's bottom. For
        // example, an effect 40 wide over a 24-wide frame sits 8 pixels further left.
        this.effect.setPosition(
            this.drawX - (this.effect.frameWidth - this.frameWidth) / 2,
            this.drawY + this.frameHeight - this.effect.frameHeight);
    }

    /***
     * 设置等级加成
     * 
     * @param level
     *            等级加成
     */
    public final void setLevelOffset(int level) {
        this.levelOffset = level;
        // Seeding attackCounter with the level shortens the wait before the first attack, since
        // attackTarget fires once the counter exceeds 10 minus the level.
        this.attackCounter = this.getLevel();
    }

    /***
     * 获取等级（最大为10）
     * 
     * @return 等级
     */
    public final int getLevel() {
        // Capping at 10 keeps attackTarget's threshold, 10 minus the level, at 0 or more. At level
        // 10 every call fires.
        if (baseLevel + this.levelOffset > 10) {
            return 10;
        } else {
            return baseLevel + this.levelOffset;
        }
    }

    /***
     * 获取攻击力
     * 
     * @return 攻击力
     */
    public final int getAttack() {
        return baseAttack + this.attackBonus;
    }

    /***
     * 获取攻击范围
     * 
     * @return 攻击范围
     */
    public final int getRange() {
        return baseRange + this.rangeBonus;
    }

    /***
     * 是否在等待攻击时间完成
     * 
     * @return true : false
     */
    public final boolean isWaiting() {
        // waitTicks can drop below zero, because updateAttack decrements it on every call. Any
        // value of 0 or less counts as finished.
        if (this.waitTicks > 0) {
            return true;
        } else {
            return false;
        }
    }

    /***
     * 重置攻击等待时间
     */
    public final void clearWait() {
        // Ends the wait at once. The next updateAttack takes waitTicks to -1 and goes straight to
        // attacking, and paint switches to drawing owner and mover.
        this.waitTicks = 0;
    }

    /***
     * 攻击结束设置
     */
    public final void endTurn() {
        this.mover.clearFrames();
    }

    /***
     * 刷新范围内敌人的效果
     * 
     * @param enemies
     *            敌人
     */
    public final void strikeTargets(Enemy[] enemies) {
        // Uses the same test as the waiting branch of updateAttack. Only enemies whose effect is
        // already active are refreshed, and only when dealsDamage is set.
        for (int i = 0; i < enemies.length; i++)
            if (enemies[i] != null && this.isInRange(enemies[i])
                && this.matchesSide(enemies[i]) && this.dealsDamage
                && enemies[i].effectActive) {
                enemies[i].refreshEffect();
            }
    }

    /***
     * 更新攻击
     * 
     * @param enemies
     *            敌人
     */
    public final void updateAttack(Enemy[] enemies) {
        // The decrement comes before the test. With a duration of 3, the first two calls wait and
        // the third attacks; with a duration of 1, the first call attacks.
        this.waitTicks--;
        if (this.waitTicks > 0) {
            for (int i = 0; i < enemies.length; i++)
                if (enemies[i] != null && this.isInRange(enemies[i])
                    && this.matchesSide(enemies[i]) && this.dealsDamage
                    && enemies[i].effectActive) {
                    enemies[i].refreshEffect();
                }
            return;
        }
        if (this.rangedMode) {
            // The scan follows array order and stops at the first enemy that is active, in range
            // and of a matching side.
            if (!this.targetLocked) {
                for (int i = 0; i < enemies.length; i++)
                    if (enemies[i] != null && this.isInRange(enemies[i])
                        && this.matchesSide(enemies[i])) {
                        this.targetIndex = i;
                        this.targetLocked = true;
                        if (this.dealsDamage) {
                            // An enemy whose effect is already active is not taken. The lock is
                            // released again, and the scan repeats on the next update.
                            if (!enemies[i].effectActive) {
                                enemies[i].startEffect(getAttack() / 10, this.sound);
                                this.attackTarget(enemies[i]);
                            } else {
                                this.targetLocked = false;
                                this.targetIndex = -1;
                            }
                        } else {
                            this.attackTarget(enemies[i]);
                        }
                        // At most one enemy is handled per update in this branch.
                        return;
                    }
            } else if (this.targetIndex != -1
                       && enemies[this.targetIndex] != null) {
                // The lock is an index into enemies, so it follows the same enemy only while the
                // caller keeps enemies in the same slots. Side is not rechecked here.
                if (this
                    .isInRange(enemies[this.targetIndex])) {
                    this
                        .attackTarget(enemies[this.targetIndex]);
                } else {
                    // When the target leaves range, its effect is stopped, the lock is dropped and
                    // the owner goes back to idle frames.
                    if (this.dealsDamage) {
                        enemies[this
                            .targetIndex]
                            .stopEffect(this.sound);
                    }
                    this.targetIndex = -1;
                    this.targetLocked = false;
                    this.owner.setFrames(this.idleFrames, 2, 0);
                }
            } else {
                // Runs when the locked slot is now null or the index is -1.
                this.targetLocked = false;
                this.targetIndex = -1;
                this.owner.setFrames(this.idleFrames, 2, 0);
            }
        } else {
            // Each matching enemy in range calls attackTarget, and they all share attackCounter.
            // At level 4 (threshold 7), three enemies in range add 3 per update, so a strike comes
            // on the third update. It lands on whichever enemy pushes the counter past 7.
            for (int i = 0; i < enemies.length; i++)
                if (enemies[i] != null && this.isInRange(enemies[i])
                    && this.matchesSide(enemies[i])) {
                    this.attackTarget(enemies[i]);
                }
        }
    }

    /***
     * 敌人是否在攻击范围之内
     * 
     * @param enemy
     *            敌人
     * @return true : false
     */
    private boolean isInRange(Enemy enemy) {
        // isActive is checked first, so an inactive enemy is never in range.
        if (!enemy.isActive())
            return false;
        // In range if any of the enemy's four corners, inset by 3 pixels, is closer than
        // getRange to this sprite's centre. Out only when all four are at or beyond it.
        if ((DistanceUtil.distance(this.getCenterX(),
            this.getCenterY(), enemy.drawX + 3, enemy.drawY + 3) >= this
            .getRange())
            && (DistanceUtil.distance(this.getCenterX(),
                this.getCenterY(), enemy.drawX + enemy.frameWidth - 3,
                enemy.drawY + 3) >= this.getRange())
            && (DistanceUtil.distance(this.getCenterX(),
                this.getCenterY(), enemy.drawX + 3, enemy.drawY
                                                   + enemy.frameHeight
                                                   - 3) >= this
                .getRange())
            && (DistanceUtil.distance(this.getCenterX(),
                this.getCenterY(), enemy.drawX + enemy.frameWidth - 3,
                enemy.drawY + enemy.frameHeight - 3) >= this.getRange())) {
            return false;
        }
        return true;
    }

    /***
     * 攻击敌人
     * 
     * @param enemy
     *            目标敌人
     */
    private void attackTarget(Enemy enemy) {
        this.attackCounter++;
        // Fires once attackCounter exceeds 10 minus the level; at level 4 that is every 7th call.
        // The counter then resets.
        if (this.attackCounter > 10 - this.getLevel()) {
            // The direction comes from the enemy's centre compared with the owner's centre, with a
            // 10-pixel band counted as straight on an axis.
            if (this.rangedMode) {
                int centerX = enemy.getCenterX();
                int centerY = enemy.getCenterY();
                int ownerCenterX = this.owner.getCenterX();
                int ownerCenterY = this.owner.getCenterY();
                // Within 10 pixels horizontally: an enemy above clears mover, so no strike
                // animation plays, and an enemy below gets frontFrames 20 pixels under the owner's
                // top.
                if (DistanceUtil.abs(centerX - ownerCenterX) < 10) {
                    if (centerY < ownerCenterY) {
                        this.mover.clearFrames();
                    } else {
                        this.mover.setFrames(this.frontFrames,
                            0, 1);
                        this.mover.setPosition(
                            this.owner.drawX
                                + (this.owner.frameWidth - this.mover.frameWidth)
                                / 2, this.owner.drawY + 20);
                    }
                } else if (DistanceUtil
                    .abs(centerY - ownerCenterY) < 10) {
                    if (centerX < ownerCenterX) {
                        this.mover.setFrames(this.leftFrames,
                            0, 1);
                        this.mover.setPosition(this.owner.drawX - 12,
                            this.owner.drawY
                                + (this.owner.frameHeight - this.mover.frameHeight)
                                / 2);
                    } else {
                        this.mover.setFrames(this.rightFrames,
                            0, 1);
                        this.mover.setPosition(this.owner.drawX + 18,
                            this.owner.drawY
                                + (this.owner.frameHeight - this.mover.frameHeight)
                                / 2);
                    }
                } else if (centerY < ownerCenterY) {
                    if (centerX < ownerCenterX) {
                        this.mover.setFrames(this.upLeftFrames,
                            0, 1);
                        this.mover.setPosition(this.owner.drawX - 8,
                            this.owner.drawY - 5);
                    } else {
                        this.mover.setFrames(this.upRightFrames,
                            0, 1);
                        this.mover.setPosition(this.owner.drawX + 12,
                            this.owner.drawY - 5);
                    }
                } else if (centerX < ownerCenterX) {
                    this.mover.setFrames(this.downLeftFrames,
                        0, 1);
                    this.mover.setPosition(this.owner.drawX - 10,
                        this.owner.drawY + 12);
                } else {
                    this.mover.setFrames(this.downRightFrames,
                        0, 1);
                    this.mover.setPosition(this.owner.drawX + 10,
                        this.owner.drawY + 12);
                }
            } else {
                // In this mode mover is centred on the owner in both axes.
                this.mover.setPosition(this.owner.drawX
                                           - (this.mover.frameWidth - this.owner.frameWidth)
                                           / 2, this.owner.drawY
                                                    - (this.mover.frameHeight - this.owner.frameHeight)
                                                    / 2);
                this.mover.setFrames(this.frontFrames, 0, 1);
            }
            this.owner.setFrames(this.returnFrames, 2, 0);
            // Resetting the counter starts the next wait from zero. This holds even when
            // setLevelOffset had seeded it with the level.
            this.attackCounter = 0;
            // Direct damage is the full attack. With dealsDamage set it is attack/10; for example,
            // attack 45 gives 4, because of integer division.
            if (!this.dealsDamage) {
                enemy.takeDamage(this.getAttack());
            } else {
                enemy.takeDamage(this.getAttack() / 10);
            }
        }
    }

    /***
     * 敌人是否属于可攻击的类型
     * 
     * @param enemy
     *            目标敌人
     * @return true : false
     */
    private boolean matchesSide(Enemy enemy) {
        // Enemies with secondaryType are hit only when targetsPlayer is set, and the others only
        // when targetsEnemy is set. With both flags set, every enemy matches.
        if (enemy.secondaryType && this.targetsPlayer) {
            return true;
        } else if (!enemy.secondaryType && this.targetsEnemy) {
            return true;
        } else {
            return false;
        }
    }

    /***
     * 呈现攻击动画
     */
    public final void paint(int translateX, int translateY, Graphics g) {
        // While waiting, only the effect and the bar are drawn; owner, this sprite and mover are
        // hidden.
        if (this.waitTicks > 0) {
            this.effect.paint(translateX, translateY, g);
            this.waitBar.setValue(this.waitBar.maxValue - this.waitTicks);
            // The bar goes just under the sprite in screen coordinates, because its paint takes no
            // translation.
            this.waitBar.setPosition(this.drawX - translateX, this.drawY
                                                            + this.frameHeight
                                                            - translateY);
            this.waitBar.paint(g);
        } else {
            if (this.owner != null)
                this.owner.paint(translateX, translateY, g);
            super.paint(translateX, translateY, g);
            // mover is drawn only while it is playing, so a cleared mover draws nothing.
            if (this.mover.isPlaying())
                this.mover.paint(translateX, translateY, g);
        }
    }

    /***
     * 在小地图上绘制位置标记
     */
    public final void paintHighlight(int translateX, int translateY, Graphics g) {
        // There is no minimap mark while waiting or without an owner.
        if (this.waitTicks > 0 || this.owner == null) {
            return;
        }
        g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
        g.setColor(65, 255, 0);
        // The screen position is divided by minimapScale and offset by the minimap origin. For
        // example, at scale 4 a screen x of 120 with minimapX 10 gives 40.
        g.fillRect((this.drawX - translateX) / GameCanvas.minimapScale
                       + GameCanvas.minimapX, (this.drawY - translateY)
                                       / GameCanvas.minimapScale + GameCanvas.minimapY, 3, 3);
    }

}

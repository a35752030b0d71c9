/*
 * Makes one turn decision for Battlefield.selected on a background thread and reports it through
 * the numeric state. run tries these steps in order: skip on action 1, end the turn when troops
 * are low, attack, pick an ally or enemy by rank, and otherwise walk toward the nearest enemy
 * within chaseRange. Each branch sets state and calls stopThread. The helpers share Battlefield's
 * candidate list, which each findUnitsInRange call refills, and MoveSearch's reach data, so they
 * must run one after another in the order run uses. Callers can poll running to learn when a
 * decision is ready.
 */
package evsaria;

import java.util.Enumeration;

public class PathWalker implements Runnable {

    /**
     * Only the thread stored here may run the decision; volatile makes the reset in stopThread
     * visible to other threads.
     */
    private volatile Thread thread = null;
    private Soldier unit;

    public boolean running = false;
    public byte state;

    int steps = 0;

    /**
     * Each start replaces thread, so run in any older thread sees a mismatch and exits at once.
     */
    final synchronized void startThread() {
        steps = 0;
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    private final synchronized void stopThread() {
        thread = null;
        running = false;
    }

    public final void run() {
        if (Thread.currentThread() != thread) {
            return;
        }

        unit = Battlefield.selected;

        if (unit.action == 1) {
            state = 15;
            stopThread();
            return;
        }

        // Integer division sets the threshold: with maxTroops 100, fewer than 20 troops end the
        // turn.
        if (unit.troops < unit.maxTroops / 5) {
            endTurn();
            stopThread();
            return;
        }

        // Unit kinds 0 to 2 only try to attack. Any other kind tries the ally check, then the
        // rank-based choices, and rank 12 falls through to findFirstUnit when findLastUnit finds
        // no one.
        if (unit.unitKind == 0 || unit.unitKind == 1 || unit.unitKind == 2) {
            if (attackTarget()) {
                state = 2;
                stopThread();
                return;
            }
        } else if (findDamagedAlly()) {
            state = 23;
            stopThread();
            return;
        } else if (unit.rankIndex == 12 && findLastUnit()) {
            state = 25;
            stopThread();
            return;
        } else if (unit.rankIndex == 8 || unit.rankIndex == 12) {
            if (findFirstUnit()) {
                state = 24;
                stopThread();
                return;
            }
        }

        Battlefield.hovered = null;
        // The previous candidate list is copied into excluded here, before findUnitsInRange
        // refills candidates below.
        for (int i = 0; i < Battlefield.candidateCount; i++) {
            Battlefield.excluded[i] = Battlefield.candidates[i];
        }
        Battlefield.excludedCount = Battlefield.candidateCount;

        // No attack or skill applied, so the unit walks toward the nearest enemy in chaseRange
        // range, taking the first candidate in sorted order that has any reachable tile.
        Battlefield.findUnitsInRange((byte) 0, unit.chaseRange, true);
        if (Battlefield.candidateCount > 0) {
            Battlefield.sortCandidates();
            // Non-attack mode marks only empty tiles as reachable.
            MoveSearch.computeReach(false);

            PathNode target = null;

            // Candidates are tried in sorted order, but findNearestTarget scans the same reach
            // cache each time, so the first candidate already yields a tile whenever any tile is
            // reachable.
            for (int i = 0; i < Battlefield.candidateCount; i++) {
                target = findNearestTarget(Battlefield.candidates[i]);
                if (target != null) {
                    break;
                }
            }

            if (target != null) {
                MoveSearch.moveTo(target.x, target.y);
                state = 2;
                stopThread();
                return;
            }
        }

        endTurn();
        stopThread();
    }

    /**
     * Returns the reachable tile with the smallest Manhattan distance to target, or null when none
     * is reachable; ties keep whichever tile the Hashtable enumerates first. Tile (3, 4) to target
     * (6, 2) is 3 + 2 = 5.
     */
    private PathNode findNearestTarget(Soldier target) {
        final Enumeration enumeration = MoveSearch.reachCache.elements();

        PathNode n;
        int distance;
        PathNode closest = null;
        int minDistance = 9999;

        while (enumeration.hasMoreElements()) {
            n = (PathNode) enumeration.nextElement();
            if (n.reachable) {
                distance = Math.abs(n.x - target.tileX) + Math.abs(n.y - target.tileY);
                if (distance < minDistance) {
                    minDistance = distance;
                    closest = n;
                }
            }
        }
        return closest;
    }

    private boolean attackTarget() {
        // The search radius adds attack reach to movement, so enemies up to moveRange + tier tiles
        // away are considered.
        Battlefield.findUnitsInRange((byte) 0, unit.moveRange + unit.tier, false);
        if (Battlefield.candidateCount > 0) {
            Battlefield.sortCandidates();
            // Counts must be zeroed before computeReach(true), which only appends to reachable.
            MoveSearch.resetReachCount();
            MoveSearch.computeReach(true);

            if (MoveSearch.anyReachable) {
                int bestIndex;
                int maxCost;

                for (int i = 0; i < Battlefield.candidateCount; i++) {
                    if (MoveSearch.reachCount[i] > 0) {
                        bestIndex = 0;
                        maxCost = -1;
                        Battlefield.hovered = Battlefield.candidates[i];

                        for (int k = 0; k < MoveSearch.reachCount[i]; k++) {
                            // Picks the attack tile with the most budget left, which is the
                            // cheapest to reach. Starting maxCost at -1 lets a tile with 0 left
                            // win, and ties keep the first listed.
                            if (MoveSearch.reachable[i][k].cost > maxCost) {
                                maxCost = MoveSearch.reachable[i][k].cost;
                                bestIndex = k;
                            }
                        }

                        // Only the first candidate in sorted order that has any attack tile is
                        // used, and hovered stays set to it.
                        MoveSearch.moveTo(MoveSearch.reachable[i][bestIndex].x, MoveSearch.reachable[i][bestIndex].y);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void endTurn() {
        state = 6;
    }

    private boolean findDamagedAlly() {
        Battlefield.findUnitsInRange((byte) 1, unit.healRange, false);

        if (Battlefield.candidateCount == 0) {
            return false;
        }

        Battlefield.sortCandidates();

        int i = 0;
        // Skips allies at or above 80 percent troops: with maxTroops 50 the limit is 200 / 5 = 40,
        // so 39 troops qualify.
        while (i < Battlefield.candidateCount && Battlefield.candidates[i].troops >= (Battlefield.candidates[i].maxTroops * 4) / 5) {
            i++;
        }

        if (i == Battlefield.candidateCount) {
            return false;
        }

        Battlefield.hovered = Battlefield.candidates[i];
        return true;
    }

    private boolean findLastUnit() {

        // Picks the last enemy in sorted order within confuseRange.
        Battlefield.findUnitsInRange((byte) 0, unit.confuseRange, false);

        if (Battlefield.candidateCount == 0) {
            return false;
        }

        Battlefield.sortCandidates();
        Battlefield.hovered = Battlefield.candidates[Battlefield.candidateCount - 1];
        return true;
    }

    private boolean findFirstUnit() {
        // Picks the first enemy in sorted order within fireRange.
        Battlefield.findUnitsInRange((byte) 0, unit.fireRange, false);

        if (Battlefield.candidateCount == 0) {
            return false;
        }

        Battlefield.sortCandidates();
        Battlefield.hovered = Battlefield.candidates[0];
        return true;
    }
}

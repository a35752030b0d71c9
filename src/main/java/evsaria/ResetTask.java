package evsaria;

import java.util.TimerTask;

// Restores the owner's current value to its initial value when the timer fires
class ResetTask extends TimerTask {

    /**
     * The current value is put back to initial on the timer thread, with no locking.
     */
    private final IntroScreen owner;

    ResetTask(IntroScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.state = owner.nextState;
    }
} // end ResetTask

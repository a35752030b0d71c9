package evsaria;

import java.util.TimerTask;

// Moves the owner on to its next state when the timer fires, ending a fade's hold
class ResetTask extends TimerTask {

    /**
     * The state is set on the timer thread, with no locking.
     */
    private final IntroScreen owner;

    ResetTask(IntroScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.state = owner.nextState;
    }
} // end ResetTask

/*
 * Pairs a Mode with its lock flag.
 */
package app.core.base.common.policy;

/**
 * The upload policy for one kind of network, and whether the server has locked it.
 */
public class SendPolicy {

    public enum Mode {
        ALLOW, DENY, CELL_RULES;

        /**
         * These are aliases, not constants, so their name() is "ALLOW" or "DENY" and valueOf
         * rejects "SEND_ALL".
         */
        public static final Mode SEND_ALL = ALLOW, SEND_NONE = DENY;
    }

    public Mode policy;
    public boolean locked;

    public SendPolicy(Mode policy, boolean locked) {
        this.policy = policy;
        this.locked = locked;
    }
}

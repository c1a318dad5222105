/*
 * A mutable pair that PolicyPreferences fills and NetworkParamsResultHandler writes back.
 */
package app.core.base.common.policy;

/**
 * A boolean setting, and whether the server has locked it.
 */
public class BoolPreference {
    public boolean value;
    public boolean locked;

    public BoolPreference(boolean value, boolean locked) {
        this.value = value;
        this.locked = locked;
    }
}

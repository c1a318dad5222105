package app.core.settings;

/**
 * The policy reader under the name ScanRoutine imports.
 */
public class PolicyPreferences extends app.core.base.common.policy.PolicyPreferences {
}

/*
 * Turns raw permission data for one app into fixed values. It keeps a grant state and a protection
 * level mapped from the platform's PermissionInfo constants, and toString marks granted or refused
 * permissions for display.
 */
package app.scan;

import android.content.pm.PermissionInfo;
import android.os.Build;

/**
 * Represents a permission requested by an app, with its grant state
 * and protection level.
 *
 * For a target SDK below 23 the grant state is UNKNOWN.
 */

public class PermissionInfo2
{
    public enum GrantState
    {
        GRANTED,
        REFUSED,
        UNKNOWN
    }

    public enum ProtectionLevel
    {
        UNKNOWN,
        NORMAL,
        SIGNATURE,
        DANGEROUS,
    }

    public final String permissionName;
    public final GrantState grantState;
    public final ProtectionLevel protectionLevel;

    public PermissionInfo2(String permissionName, boolean granted, int protectionLevel, int targetSdk)
    {
        this.permissionName = permissionName;
        // Runtime grants began with Android 6 (API 23); below that target the granted flag is
        // ignored.
        if (targetSdk < Build.VERSION_CODES.M)
            this.grantState = GrantState.UNKNOWN;
        else
            this.grantState = (granted) ? GrantState.GRANTED : GrantState.REFUSED;

        // The level is matched exactly, so a value with extra flag bits on top of its base level
        // falls to UNKNOWN unless the caller masks them off. For example, PROTECTION_SIGNATURE
        // combined with PROTECTION_FLAG_PRIVILEGED maps to UNKNOWN.
        switch (protectionLevel)
        {
            case PermissionInfo.PROTECTION_DANGEROUS:
                this.protectionLevel = ProtectionLevel.DANGEROUS;
                break;

            case PermissionInfo.PROTECTION_NORMAL:
                this.protectionLevel = ProtectionLevel.NORMAL;
                break;

            case PermissionInfo.PROTECTION_SIGNATURE:
                this.protectionLevel = ProtectionLevel.SIGNATURE;
                break;

            default:
                this.protectionLevel = ProtectionLevel.UNKNOWN;
                break;

        }
    }

    @Override
    public String toString()
    {
        // Granted permissions get a check mark prefix and refused ones a cross; UNKNOWN shows the
        // bare name.
        switch (grantState)
        {
            case GRANTED:
                return "\u2713 " + permissionName;

            case REFUSED:
                return "\u2717 " + permissionName;

            case UNKNOWN:
            default:
                return permissionName;
        }
    }
}

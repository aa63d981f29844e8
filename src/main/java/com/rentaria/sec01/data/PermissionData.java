/*
 * Describes one permission and its group; isDangerous compares the whole protection level, so only
 * a value exactly equal to PROTECTION_DANGEROUS counts, not one carrying extra flag bits.
 */
package com.rentaria.sec01.data;

import android.content.pm.PermissionInfo;

public class PermissionData
{
    public final String name;
    public final String displayName;
    public final PermissionGroupData group;
    public final int protectionLevel;
    public final int flags;

    public PermissionData(String name, String displayName, PermissionGroupData group, int protectionLevel, int flags)
    {
        this.name = name;
        this.displayName = displayName;
        this.group = group;
        this.protectionLevel = protectionLevel;
        this.flags = flags;
    }

    public int count;

    public boolean isDangerous() {
        return protectionLevel == PermissionInfo.PROTECTION_DANGEROUS;
    }
}

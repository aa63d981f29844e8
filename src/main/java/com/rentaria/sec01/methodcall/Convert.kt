/*
 * Turns PackageManager records into the app's own data objects for permissions, components and
 * whole packages. toPkg is the entry point: it reads a PackageInfo fetched with PKG_FLAGS, so its
 * permission and component arrays are filled, and hands each entry to toPermission, toActivity,
 * toService or toProvider. Labels are resolved through the shared PackageManager, and text that
 * can't be loaded becomes an empty string rather than failing the conversion.
 */
package com.rentaria.sec01.methodcall

import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.content.pm.ProviderInfo
import android.content.pm.ServiceInfo

import com.rentaria.sec01.data.Activity
import com.rentaria.sec01.data.Permission
import com.rentaria.sec01.data.Pkg
import com.rentaria.sec01.data.Provider
import com.rentaria.sec01.data.Service

class Convert(private val pkgMgr: PackageManager) {

    /**
     * Requested permissions are looked up system-wide, so their text comes from loadLabel and
     * loadDescription; declared ones are read by id from the declaring app's own resources.
     * Granted is true only when the REQUESTED_PERMISSION_GRANTED bit is set in flags, so declared
     * permissions, passed 0, always report not granted.
     */
    fun toPermission(appInfo: ApplicationInfo?, item: PermissionInfo, requested: Boolean, flags: Int): Permission {
        val label: String = try {
            if (requested) {
                item.loadLabel(pkgMgr)?.toString() ?: ""
            } else {
                getText(appInfo, item.labelRes)
            }
        } catch (e: Exception) {
            ""
        }

        val description: String = try {
            if (requested) {
                item.loadDescription(pkgMgr)?.toString() ?: ""
            } else {
                getText(appInfo, item.descriptionRes)
            }
        } catch (e: Exception) {
            ""
        }

        return Permission(
            item.name, protectionToString(item.protectionLevel), label, item.group ?: "",
            requested, flags and PackageInfo.REQUESTED_PERMISSION_GRANTED != 0, description
        )
    }

    /**
     * Returns empty when there is no app to read from or the resource id is 0, meaning the item
     * has no such string.
     */
    private fun getText(appInfo: ApplicationInfo?, res: Int): String {
        return if (appInfo != null && res != 0) {
            pkgMgr.getText(appInfo.packageName, res, appInfo).toString()
        } else {
            ""
        }
    }

    fun protectionToString(level: Int): String {
        // The base level is masked out and named, with "????" for an unknown value; each flag bit
        // set adds a "|name" suffix in fixed order, e.g. SIGNATURE plus the privileged flag gives
        // "signature|privileged".
        var s = when (level and PermissionInfo.PROTECTION_MASK_BASE) {
            PermissionInfo.PROTECTION_NORMAL -> "normal"
            PermissionInfo.PROTECTION_DANGEROUS -> "dangerous"
            PermissionInfo.PROTECTION_SIGNATURE -> "signature"
            PermissionInfo.PROTECTION_SIGNATURE_OR_SYSTEM -> "signatureOrSystem"
            else -> "????"
        }
        if (level and PermissionInfo.PROTECTION_FLAG_PRIVILEGED != 0) {
            s += "|privileged"
        }
        if (level and PermissionInfo.PROTECTION_FLAG_DEVELOPMENT != 0) {
            s += "|development"
        }
        if (level and PermissionInfo.PROTECTION_FLAG_APPOP != 0) {
            s += "|appop"
        }
        if (level and PermissionInfo.PROTECTION_FLAG_PRE23 != 0) {
            s += "|pre23"
        }
        if (level and PermissionInfo.PROTECTION_FLAG_INSTALLER != 0) {
            s += "|installer"
        }
        if (level and PermissionInfo.PROTECTION_FLAG_VERIFIER != 0) {
            s += "|verifier"
        }
        if (level and PermissionInfo.PROTECTION_FLAG_PREINSTALLED != 0) {
            s += "|preinstalled"
        }
        if (level and PermissionInfo.PROTECTION_FLAG_SETUP != 0) {
            s += "|setup"
        }
        if (level and PermissionInfo.PROTECTION_FLAG_INSTANT != 0) {
            s += "|instant"
        }
        if (level and PermissionInfo.PROTECTION_FLAG_RUNTIME_ONLY != 0) {
            s += "|runtime"
        }
        return s
    }

    /**
     * Also used for broadcast receivers. A required permission is appended to the label, e.g.
     * label "Main" with permission "p.X" gives "Main (p.X)"; an empty label still gets " (p.X)".
     */
    fun toActivity(appInfo: ApplicationInfo, item: ActivityInfo): Activity {
        return Activity(
            item.name,
            item.packageName,
            getText(appInfo, item.labelRes) + if (item.permission != null && item.permission != "") " (${item.permission})" else "",
            ""
        )
    }

    fun toService(appInfo: ApplicationInfo, item: ServiceInfo): Service {
        return Service(
            item.name,
            item.packageName,
            getText(appInfo, item.labelRes),
            ""
        )
    }

    fun toProvider(appInfo: ApplicationInfo, item: ProviderInfo): Provider {
        return Provider(
            item.name,
            item.packageName,
            getText(appInfo, item.labelRes),
            "authority=${item.authority}"
        )
    }

    /**
     * Requested permissions come first, with their grant flags; a requested permission that the
     * device doesn't know is left out. The permissions the package declares follow, as not
     * requested.
     */
    fun toPkg(info: PackageInfo): Pkg {
        val appInfo = info.applicationInfo
        val requested = info.requestedPermissions.orEmpty().mapIndexedNotNull { i, name ->
            try {
                // Flags are matched to names by index; a missing flags array counts as 0, so the
                // permission reads as not granted.
                toPermission(appInfo, pkgMgr.getPermissionInfo(name, 0), true, info.requestedPermissionsFlags?.get(i) ?: 0)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }
        val declared = info.permissions.orEmpty().map { toPermission(appInfo, it, false, 0) }
        // Updated system apps also count as system; with no ApplicationInfo the package is treated
        // as non-system.
        val isSystem = appInfo != null &&
                (appInfo.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0
        return Pkg(
            info.packageName, isSystem, info.versionCode, info.versionName ?: "",
            info.firstInstallTime, info.lastUpdateTime, requested + declared,
            info.activities.orEmpty().map { toActivity(it.applicationInfo, it) },
            info.receivers.orEmpty().map { toActivity(it.applicationInfo, it) },
            info.services.orEmpty().map { toService(it.applicationInfo, it) },
            info.providers.orEmpty().map { toProvider(it.applicationInfo, it) }
        )
    }

    companion object {
        /**
         * Pass these to getPackageInfo so the permission and component arrays toPkg reads are
         * populated; without them it sees empty lists.
         */
        const val PKG_FLAGS = PackageManager.GET_PERMISSIONS or PackageManager.GET_ACTIVITIES or
                PackageManager.GET_RECEIVERS or PackageManager.GET_SERVICES or PackageManager.GET_PROVIDERS
    }
}

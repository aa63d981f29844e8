/*
 * Answers getPermissionGroups with the device's permission groups. Each group becomes an Item
 * carrying its name and its loaded label, and the items are encoded as JSON inside an ItemList.
 * The work runs through Worker.run, and the reply or error is posted with runOnUiThread.
 */
package com.rentaria.sec01.methodcall

import android.app.Activity
import android.content.pm.PackageManager
import com.rentaria.sec01.data.Item
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.serialization.json.Json

class GetPermissionGroups(var mainActivity: Activity): Handler {
    val pkgMgr = mainActivity.getPackageManager()

    override fun getMethod(): String {
        return "getPermissionGroups"
    }

    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        Worker.run({
            try {
                val list = getPermGroups()
                val encodedData = Json.encodeToString(ItemList.serializer(), ItemList(list.toList()))
                mainActivity.runOnUiThread(Runnable { result.success(encodedData) })
            } catch(exception: Exception){
                val errDesc = exception.toString()
                mainActivity.runOnUiThread(Runnable { result.error("EXCEPTION", errDesc, null) })
            }
        })
    }

    private fun getPermGroups(): List<Item> {
        val flags = PackageManager.GET_META_DATA
        var name: String
        var label: String
        var description: String = ""
        var path: String = ""
        // name and label are reassigned for each group just before its Item is built. The
        // description, the path and the last two fields stay empty strings for every group.
        return pkgMgr.getAllPermissionGroups(flags).map {
            group  ->
            name = group.name
            label = group.loadLabel(pkgMgr).toString()
            Item(name, label, description, path, "", "")
        }
    }
}

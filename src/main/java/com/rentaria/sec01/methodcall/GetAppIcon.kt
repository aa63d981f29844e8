/*
 * Serves the getAppIcon call by loading an installed app's icon, turning it into a bitmap that can
 * be fitted inside a square of the requested size, and replying with its PNG bytes as a Base64
 * string. handle passes the work to Worker.run and posts the result or the error back through
 * runOnUiThread. getAppIcon feeds drawableToBitmap, which gets its target size from containedSize,
 * into bmpToPng.
 */
package com.rentaria.sec01.methodcall

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Base64
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream

class GetAppIcon(private var mainActivity: Activity): Handler {
    private val pkgMgr = mainActivity.getPackageManager()

    override fun getMethod(): String {
        return "getAppIcon"
    }

    override fun handle(call: MethodCall, result: MethodChannel.Result) {
        // Missing arguments default to an empty name and size 0, and a size of 0 or below keeps
        // the icon's own dimensions.
        val pkg: String = call.argument<String>("pkg") ?: ""
        val sz: Int = call.argument<Int>("size") ?: 0

        Worker.run({
            var iconData = ""
            try {
                iconData = getAppIcon(pkg, sz)
                mainActivity.runOnUiThread(Runnable { result.success(iconData) })
            } catch(exception: Exception){
                val errDesc = exception.toString()
                mainActivity.runOnUiThread(Runnable{ result.error("EXCEPTION", errDesc, null) })
            }
        })
    }

    private fun getAppIcon(pkg: String, sz: Int): String {
        var appInfo = pkgMgr.getApplicationInfo(pkg, PackageManager.GET_META_DATA)
        // An icon resource id of 0 means the app declares no icon, so the reply is an empty string
        // instead of an image.
        if (appInfo.icon == 0)
            return ""
        var icon = pkgMgr.getApplicationIcon(appInfo)
        var bmp = drawableToBitmap(icon, sz)
        return bmpToPng(bmp)
    }

    private fun bmpToPng(bmp: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)
        // The DEFAULT flag wraps the Base64 output with line breaks.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
    }

    /**
     * Scales the longer side to sz and the other side in proportion, truncating the result: (200,
     * 100, 48) gives (48, 24) and (100, 300, 48) gives (16, 48).
     */
    private fun containedSize(w: Int, h: Int, sz: Int): Pair<Int, Int> {
        if (sz <= 0)
            return Pair(w, h)
        if (w >= h)
            return Pair(sz, (sz.toFloat() * h / w).toInt())
        else
            return Pair((sz.toFloat() * w / h).toInt(), sz)
    }

    private fun drawableToBitmap(icon: Drawable, sz: Int): Bitmap {
        var bmp: Bitmap
        // The drawable's own bitmap is reused, and it is only copied into a filtered scaled bitmap
        // when the fitted size differs.
        if (icon is BitmapDrawable) {
            bmp = icon.getBitmap()
            var iW = bmp.width
            var iH = bmp.height
            val (sW, sH) = containedSize(iW, iH, sz)
            if (sW != iW || sH != iH) {
                val options = BitmapFactory.Options()
                options.inSampleSize = 4
                bmp = Bitmap.createScaledBitmap(bmp, sW, sH, true)
            }
        } else {
            var iW = if (!icon.bounds.isEmpty) icon.bounds.width() else icon.intrinsicWidth
            var iH = if (!icon.bounds.isEmpty) icon.bounds.height() else icon.intrinsicHeight
            var (sW, sH) = containedSize(iW, iH, sz)
            // A missing intrinsic size or a very thin ratio can give 0 or less, and createBitmap
            // rejects that, so both sides are clamped to 1.
            if (sW <= 0)
                sW = 1
            if (sH <= 0)
                sH = 1
            bmp = Bitmap.createBitmap(sW, sH, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmp)
            icon.setBounds(0, 0, canvas.width, canvas.height)
            icon.draw(canvas)
        }
        return bmp
    }
}

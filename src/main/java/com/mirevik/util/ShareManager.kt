/*
 * Shares an image URI either through the system chooser or directly with one of five listed apps,
 * named by package. shareViaSocialNetwork picks the path, and for a listed app it asks shareIntent
 * for an intent pinned to that package, which checks isPackageInstalled. When no intent comes
 * back, the app's store listing opens instead, first through the market scheme and then through a
 * web link.
 */
package com.mirevik.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object ShareManager {

    const val VIBER = "com.viber.voip"
    const val INSTAGRAM = "com.instagram.android"
    const val WHATSUP = "com.whatsapp"
    const val FACEBOOK = "com.facebook.katana"
    const val FB_MESSANGER = "com.facebook.orca"

    /**
     * An empty socialNetwork opens the chooser, a listed package name shares directly, and any
     * other string matches no branch and does nothing.
     */
    fun shareViaSocialNetwork(ctx: Context, socialNetwork: String, uri: Uri) {
        when (socialNetwork) {
            "" -> {
                val share = Intent()
                share.action = Intent.ACTION_SEND
                share.putExtra(Intent.EXTRA_STREAM, uri)
                // Lets the receiving app read the content URI without holding a permission of its
                // own.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                share.type = "image/*"
                // A null title leaves the chooser's heading to the system.
                ctx.startActivity(Intent.createChooser(share, null))
            }
            VIBER, WHATSUP, INSTAGRAM, FACEBOOK, FB_MESSANGER -> {
                // A missing app yields a null intent; startActivity then throws and the store page is opened
                try {
                    val pm = ctx.packageManager
                    ctx.startActivity(shareIntent(socialNetwork, uri, pm))
                } catch (e: NullPointerException) {
                    try {
                        ctx.startActivity(Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$socialNetwork")
                        ))
                    } catch (anfe: ActivityNotFoundException) {
                        // Reached when no app handles the market scheme, so the same listing opens
                        // in a browser.
                        ctx.startActivity(Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$socialNetwork")
                        ))
                    }
                }
            }
        }
    }

    /**
     * Returns null when socialNetwork is null, is not in the list, or is not installed.
     */
    private fun shareIntent(socialNetwork: String?, filePathUri: Uri, pm: PackageManager): Intent? {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/*"
        share.putExtra(Intent.EXTRA_STREAM, filePathUri)

        if (socialNetwork != null) {
            when (socialNetwork) {
                VIBER, WHATSUP, INSTAGRAM, FB_MESSANGER -> {
                    share.setPackage(socialNetwork)
                    return if (isPackageInstalled(socialNetwork, pm)) {
                        share
                    } else {
                        null
                    }
                }
                FACEBOOK -> {
                    share.setPackage(FACEBOOK)
                    if (isPackageInstalled(FACEBOOK, pm)) {
                        return share
                    } else if (isPackageInstalled("com.facebook.lite", pm)) {
                        share.setPackage("com.facebook.lite")
                        return share
                    } else {
                        return null
                    }
                }
            }
        }
        return null
    }

    private fun isPackageInstalled(packageName: String, pm: PackageManager): Boolean {
        return try {
            // Only whether NameNotFoundException is thrown matters; the returned info is unused.
            pm.getPackageInfo(packageName, 0)
            true // Установлено
        } catch (e: PackageManager.NameNotFoundException) {
            false // НЕ установлено/удалено
        }
    }
}

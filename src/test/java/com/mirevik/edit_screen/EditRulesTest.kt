/*
 * Checks two edit-screen rules using the EditScreen helpers. The first is where a share button
 * sends the user: to an installed app's package, otherwise to a store URI, otherwise to a web
 * page. The second is that text stickers count toward the same sticker limit as image stickers.
 * Each test opens a fresh photo, acts only by taps, and reads back the started intents, the
 * on-screen text and the panel visibility.
 */
package com.mirevik.edit_screen

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View.GONE
import android.view.View.VISIBLE
import com.mirevik.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class EditRulesTest : EditScreen() {

    @Test fun shareFallsBackToLiteThenStoreThenWebPage() {
        open()
        addSticker()
        // Opens the save and share panel, so its share buttons can be tapped.
        tap(b.btnNextIv)
        val app = shadowOf(a.application)
        val pm = shadowOf(a.packageManager)
        // Only this package is installed, so the first share button starts an intent aimed
        // straight at it.
        pm.installPackage(PackageInfo().apply { packageName = "com.facebook.lite" })
        tap(b.fbShareBtnIv)
        assertEquals("com.facebook.lite", app.nextStartedActivity.`package`)
        // From here Robolectric only starts an intent that some activity resolves. The next taps
        // therefore prove which fallback the app chose: for the second button only the store URI
        // resolves, and for the third only the web URL does.
        app.checkActivities(true)
        // Registers a resolver for exactly this VIEW intent and returns it, so the test can later
        // compare it with what the app started.
        fun page(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url)).also {
            pm.addResolveInfoForIntent(it, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "s"; name = "s.S" } })
        }
        val market = page("market://details?id=com.instagram.android")
        tap(b.instaShareBtnIv)
        // filterEquals compares action, data, type, class, package and categories but not extras,
        // so only the target URI and action matter here.
        assertTrue(market.filterEquals(app.nextStartedActivity))
        val web = page("https://play.google.com/store/apps/details?id=com.viber.voip")
        tap(b.viberShareBtnIv)
        assertTrue(web.filterEquals(app.nextStartedActivity))
    }

    @Test fun textStickersCountToTheLimitAndDeleteFreesASlot() {
        open()
        val max = a.resources.getInteger(R.integer.max_stickers)
        repeat(max - 1) { addSticker() }
        tap(b.btnTextIv)
        tap(items()[0])
        tap(b.btnTextIv)
        assertTrue(shown(R.string.max_stickers_reached))
        assertEquals(GONE, b.popupHolderCl.visibility)
        tap(stickers()[0].getChildAt(1))
        assertEquals(max - 1, f.stickersCount)
        tap(b.btnTextIv)
        assertEquals(VISIBLE, b.popupHolderCl.visibility)
    }
}

/*
 * Runs the edit screen end to end on a Robolectric activity. The tests cover photo orientation,
 * adding image and text stickers, drag and rotate gestures, deleting and deselecting, the filter
 * and opacity panels, saving to the media store, sharing and back navigation. Each test starts
 * from open and acts only through taps, raw touches and text input. Results are read from views,
 * bitmaps, shadows of system services and private fields reached by reflection. Many asserts
 * depend on the idle that follows each tap.
 */
package com.mirevik.edit_screen

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.ExifInterface
import android.net.Uri
import android.text.TextPaint
import android.provider.MediaStore
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.drawToBitmap
import com.mirevik.R
import com.mirevik.sticker_view.StickerImageView
import com.mirevik.sticker_view.StickerTextView
import com.mirevik.sticker_view.StickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

class EditScreenTest : EditScreen() {

    @Test fun photoShownUpright() {
        // ROTATE_90 on the 40x20 source must come out 20 wide and 40 tall.
        open(ExifInterface.ORIENTATION_ROTATE_90)
        val bmp = (b.imageContainerIv.drawable as BitmapDrawable).bitmap
        assertEquals(20 to 40, bmp.width to bmp.height)
        // turned clockwise: the photo's red left half is now on top
        assertTrue(Color.red(bmp.getPixel(10, 5)) > 200 && Color.green(bmp.getPixel(10, 35)) > 200)
    }

    @Test fun imageStickersUpToTheLimit() {
        open()
        tap(b.btnStickersIv)
        // The expected count is every R.drawable field named sticker_*, so adding such a drawable
        // changes how many items the popup must show.
        assertEquals(R.drawable::class.java.fields.count { it.name.startsWith("sticker_") }, items().size)
        val picked = ((items()[1] as ImageView).drawable as BitmapDrawable).bitmap
        tap(items()[1])
        val s = stickers().single() as StickerImageView
        // sameAs compares size, config and pixels, so the sticker shows exactly the tapped item's
        // bitmap.
        assertTrue(s.sticker.sameAs(picked))
        // Both properties must be the very same object, not equal copies.
        assertSame(s.sticker, s.imageBitmap)
        idle()
        // Integer halves on both sides. After the extra idle, the sticker's centre must be the
        // overlay's centre to the pixel.
        assertEquals(b.imageOverlayContainverFl.width / 2 to b.imageOverlayContainverFl.height / 2,
            (s.left + s.right) / 2 to (s.top + s.bottom) / 2)
        val max = a.resources.getInteger(R.integer.max_stickers)
        // One sticker is already placed, so max - 1 more reaches exactly max. The next tap must
        // show the limit message, keep the popup hidden and add nothing.
        repeat(max - 1) { addSticker() }
        tap(b.btnStickersIv)
        assertTrue(shown(R.string.max_stickers_reached))
        assertEquals(GONE, b.popupHolderCl.visibility)
        assertEquals(max, stickers().size)
    }

    @Test fun textStickerInFontAndColourThenTyped() {
        open()
        tap(b.btnTextIv)
        assertEquals(VISIBLE, b.colorSliderCs.visibility)
        assertEquals(a.assets.list("fonts")!!.size, items().size)
        // Touches 30% along the slider; ColorSlider reports the colour of that cell on
        // ACTION_DOWN.
        touch(b.colorSliderCs, ACTION_DOWN, b.colorSliderCs.width * .3f, 5f)
        idle()
        val color = (items()[0] as TextView).currentTextColor
        // Every font item takes the picked colour, and that colour must differ from white.
        assertTrue(color != Color.WHITE && items().all { (it as TextView).currentTextColor == color })
        val pick = items()[1] as TextView
        tap(pick)
        idle()
        val s = stickers().single() as StickerTextView
        // A new text sticker starts with the text TEXT.
        assertEquals("TEXT", s.text)
        // The sticker keeps the tapped item's own Typeface instance, so assertSame holds.
        assertSame(pick.typeface, field(s, "typeface"))
        assertEquals(color, field<Int>(s, "color"))
        // Child 3 is the control that starts editing. After the idle, the hidden edit text has
        // focus and the shadow input method reports the soft keyboard as shown.
        tap(s.getChildAt(3))
        idle()
        assertTrue(b.fakeEditTextEt.hasFocus())
        assertTrue(shadowOf(a.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).isSoftInputVisible)
        // No idle is needed: setting the edit text updates the sticker's text at once.
        b.fakeEditTextEt.setText("Hi")
        assertEquals("Hi", s.text)
        // drawn centred, with its shadow
        val bmp = s.sticker
        // xs holds every column that has a non-transparent pixel in any row.
        val xs = (0 until bmp.width).filter { x -> (0 until bmp.height).any { Color.alpha(bmp.getPixel(x, it)) > 0 } }
        // The midpoint of the first and last inked columns must be within 3 px of the centre. For
        // example, ink from 60 to 139 in a 200-wide bitmap gives 99.5 against 100.
        assertEquals(bmp.width / 2f, (xs.first() + xs.last()) / 2f, 3f)
        // The text is drawn with a shadow of radius 4.
        assertEquals(4f, field<TextPaint>(s, "textPaint").shadowLayerRadius)
        b.fakeEditTextEt.setText("\n\n")
        // Two typed newlines end up as one in the sticker's text.
        assertEquals("\n", s.text)
    }

    @Test fun selectMoveRotateDeleteDeselect() {
        open()
        // addSticker(it) takes popup items 0, 1 and 2, one sticker each.
        repeat(3) { addSticker(it) }
        idle()
        val (s1, s2, s3) = stickers()
        select(s1)
        // Selecting moves s1 to the last child, so it is drawn on top, and only s1 shows its
        // handles.
        assertEquals(listOf(s2, s3, s1), stickers())
        assertEquals(listOf(INVISIBLE, INVISIBLE, VISIBLE), stickers().map(::handles))
        val x = s1.x
        // The drag goes from (50,50) to (80,50) in s1's frame, a move of 30 px to the right.
        touch(s1, ACTION_DOWN, 50f, 50f); touch(s1, ACTION_MOVE, 80f, 50f); touch(s1, ACTION_UP, 80f, 50f)
        assertEquals(x + 30, s1.x)
        val at = IntArray(2).also { s1.getLocationOnScreen(it) }
        // The rotate handle gets points measured from the sticker's on-screen centre, because an
        // event dispatched directly keeps raw coordinates equal to x and y.
        val cx = at[0] + s1.width / 2f; val cy = at[1] + s1.height / 2f; val w = s1.width
        val rotate = s1.getChildAt(2)
        // The vector from the centre goes from (50,0) to (0,100). That turns 90 degrees clockwise
        // (y grows downward) and doubles its length, so the angle becomes 90 and the width 2w.
        touch(rotate, ACTION_DOWN, cx + 50, cy); touch(rotate, ACTION_MOVE, cx, cy + 100); touch(rotate, ACTION_UP, cx, cy + 100)
        idle()
        assertEquals(90f, field(s1, "rotationAngle"), .01f)
        assertEquals(2 * w, s1.width)
        tap(s1.getChildAt(1))
        assertEquals(listOf(s2, s3), stickers())
        assertEquals(2, f.stickersCount)
        // After the delete, the remaining top child, s3, is taken as the last selected sticker.
        assertSame(s3, field(f, "lastSelectedSticker"))
        // a photo tap first closes the open panel, the next one deselects
        select(s2)
        tap(b.btnOpacityIv)
        tap(b.imageContainerIv)
        assertEquals(GONE, b.opacityControllerHolderCl.visibility)
        assertEquals(VISIBLE, handles(s2))
        tap(b.imageContainerIv)
        assertEquals(INVISIBLE, handles(s2))
        assertNull(field(f, "lastSelectedSticker"))
        select(s3)
        tap(b.mainRoot)
        assertEquals(INVISIBLE, handles(s3))
    }

    @Test fun filtersAndSnackbarGating() {
        open()
        tap(b.btnFiltersIv)
        assertTrue(shown(R.string.no_stickers))
        addSticker()
        // Tapping the photo deselects the new sticker, so filters must prompt for a selection.
        tap(b.imageContainerIv)
        tap(b.btnFiltersIv)
        assertFalse(shown(R.string.select_sticker_please)) // one snackbar at a time
        // Waiting 2.5 s lets the first snackbar time out, so the next prompt can appear.
        idle(2500)
        tap(b.btnFiltersIv)
        assertTrue(shown(R.string.select_sticker_please))
        val s = stickers()[0]
        select(s)
        tap(b.btnFiltersIv)
        idle()
        val previews = items().map { ((it as ImageView).drawable as BitmapDrawable).bitmap }
        val colors = a.resources.getStringArray(R.array.filters_color_array).map(Color::parseColor)
        // The first preview is the unfiltered sticker, followed by one preview per colour in
        // filters_color_array.
        assertEquals(colors.size + 1, previews.size)
        assertTrue(previews[0].sameAs(s.sticker))
        val p = s.sticker.getPixel(100, 100)
        colors.forEachIndexed { i, c -> // each channel scaled by the colour's
            val tinted = (0..16 step 8).sumOf { (p shr it and 255) * (c shr it and 255) / 255 shl it }
            assertNear(tinted, previews[i + 1].getPixel(100, 100))
        }
        tap(items()[2])
        // Item 2 is the second colour. The sticker as drawn must match that preview at the
        // compared pixel, within rounding.
        assertNear(previews[2].getPixel(100, 100), s.drawToBitmap().getPixel(s.width / 2, s.height / 2))
    }

    /** Same RGB, give or take rounding. */
    private fun assertNear(p: Int, q: Int) = assertTrue((0..16 step 8).all { (p shr it and 255) - (q shr it and 255) in -1..1 })

    @Test fun opacitySliderFollowsTheSelectedSticker() {
        open()
        tap(b.btnOpacityIv)
        assertTrue(shown(R.string.no_stickers))
        idle(2500)
        addSticker(); addSticker()
        tap(b.imageContainerIv)
        tap(b.btnOpacityIv)
        assertTrue(shown(R.string.select_sticker_please))
        val (s1, s2) = stickers()
        select(s1)
        tap(b.btnOpacityIv)
        assertEquals(VISIBLE, b.opacityControllerHolderCl.visibility)
        // Setting progress fires the seek bar's change listener, which sets the selected sticker's
        // opacity.
        b.opacitySliderSb.progress = 100
        assertEquals(100, s1.opacity)
        select(s2)
        tap(b.btnOpacityIv)
        // Opening the panel loads the selected sticker's own value. s2 was never changed and reads
        // 255, while s1 keeps its 100.
        assertEquals(255, b.opacitySliderSb.progress)
        select(s1)
        tap(b.btnOpacityIv)
        assertEquals(100, b.opacitySliderSb.progress)
    }

    @Test fun saveOnceToGallery() {
        open()
        addSticker()
        val out = ByteArrayOutputStream()
        val cr = shadowOf(a.contentResolver)
        // Bytes written to the .../1 image URI are captured in out, so the test relies on the
        // app's insert returning that URI.
        cr.registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), out)
        tap(b.btnNextIv)
        assertEquals(VISIBLE, b.saveShareDialogLl.visibility)
        tap(b.saveBtnIv)
        // The image is filed under Pictures/ followed by the app name.
        assertEquals("Pictures/" + a.getString(R.string.app_name),
            cr.insertStatements.single().contentValues.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        val img = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size())
        val photo = b.imageContainerIv.drawToBitmap()
        val overlay = b.imageOverlayContainverFl.drawToBitmap()
        // The saved image matches the photo view's size. The pixel at x = 5 comes from the photo
        // and the centre pixel from the overlay where the sticker sits, so the overlay is drawn
        // over the photo at the same scale.
        assertEquals(photo.width to photo.height, img.width to img.height)
        assertEquals(photo.getPixel(5, img.height / 2), img.getPixel(5, img.height / 2))
        assertEquals(overlay.getPixel(img.width / 2, img.height / 2), img.getPixel(img.width / 2, img.height / 2))
        assertTrue(shown(R.string.saved_image_message))
        // After a save the button is dimmed to half alpha, and a second tap inserts nothing.
        assertEquals(.5f, b.saveBtnIv.alpha)
        tap(b.saveBtnIv)
        assertEquals(1, cr.insertStatements.size)
    }

    @Test fun shareToInstalledAppOrChooser() {
        open()
        addSticker()
        // With this package installed, its share button sends straight to it instead of falling
        // back.
        shadowOf(a.packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = "com.whatsapp" })
        tap(b.btnNextIv)
        tap(b.whatsappShareBtnIv)
        val send = shadowOf(a.application).nextStartedActivity
        assertEquals(Intent.ACTION_SEND to "com.whatsapp", send.action to send.`package`)
        // The shared image goes as a content URI named share.png. It must open through the content
        // resolver and decode to an image as wide as the photo view.
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("share.png", uri.lastPathSegment)
        val img = a.contentResolver.openInputStream(uri).use(BitmapFactory::decodeStream)
        assertEquals(b.imageContainerIv.width, img.width)
        tap(b.shareBtnIv)
        // The general share button names no package, so it starts a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a.application).nextStartedActivity.action)
    }

    @Test fun backClosesPanelElseReturns() {
        open()
        tap(b.btnNextIv)
        // The back button closes the open panel; the 500 ms idle lets the hide finish before GONE
        // is checked.
        tap(b.btnBackIv)
        idle(500)
        assertEquals(GONE, b.saveShareDialogLl.visibility)
        tap(b.btnNextIv)
        // A system back with the panel open only closes the panel and stays on editFragment; the
        // second back leaves for mainFragment.
        a.onBackPressedDispatcher.onBackPressed()
        idle(500)
        assertEquals(GONE, b.saveShareDialogLl.visibility)
        assertEquals(R.id.editFragment, nav().currentDestination!!.id)
        a.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(R.id.mainFragment, nav().currentDestination!!.id)
        // With no panel open, the back button leaves the edit screen at once.
        open()
        tap(b.btnBackIv)
        assertEquals(R.id.mainFragment, nav().currentDestination!!.id)
    }
}

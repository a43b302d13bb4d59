/*
 * Runs the photo editing screen. It loads the photo from the "photo_uri" argument into an image
 * view, lets the user layer image and text stickers over it in an overlay frame, and recolors or
 * fades the selected sticker. It then flattens photo and overlay into one bitmap to save or to
 * pass to a sharing helper. Stickers, fonts and filter colors come from the activity-scoped view
 * model through observers, and one shared popup RecyclerView shows one list at a time, with its
 * layout manager, adapter and outside-tap touch listener swapped for each option. Adding, deleting
 * or filtering a sticker, saving, and every share button each wait for the activity's interstitial
 * ad callback before running. Handlers share the selected sticker, the open popup option, a
 * sticker count checked against a resource limit, and a flag that allows only one snackbar at a
 * time.
 */
package com.mirevik.edit_screen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.drawToBitmap
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.naz013.colorslider.ColorSlider
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.mirevik.MainActivity
import com.mirevik.R
import com.mirevik.databinding.FragmentEditBinding
import com.mirevik.edit_screen.edit_screen_adapters.FilterAdapter
import com.mirevik.edit_screen.edit_screen_adapters.StickersAdapter
import com.mirevik.edit_screen.edit_screen_adapters.TextStickerAdapter
import com.mirevik.eventsUI.EventUIObserver
import com.mirevik.sticker_view.StickerImageView
import com.mirevik.sticker_view.StickerTextView
import com.mirevik.sticker_view.StickerView
import com.mirevik.util.Extensions
import com.mirevik.util.Extensions.waitForLayout
import com.mirevik.util.IAdsListener
import com.mirevik.util.SavePictureHelper
import com.mirevik.util.ShareManager

class EditFragment : Fragment(), StickersAdapter.StickersListener, StickerView.StickerSelectionListener, TextStickerAdapter.TextStickersListener, StickerTextView.StickerTextListener, FilterAdapter.FilterListener, View.OnClickListener {

    /**
     * Copies the current text sticker's text into the hidden edit field, then posts
     * ShowKbdRunnable 100 ms later on that field. With no text sticker selected, the field
     * receives null text.
     */
    private fun showKbd() {
        binding.fakeEditTextEt.setText(currentTextSticker?.text)
        binding.fakeEditTextEt.postDelayed(ShowKbdRunnable(this), 100)
    }

    /**
     * Hides the soft keyboard tied to the hidden edit field's window. If the system service is not
     * an InputMethodManager, the safe cast yields null and nothing happens. HIDE_IMPLICIT_ONLY
     * leaves a keyboard the user opened explicitly in place.
     */
    private fun hideKbd() {
        val imm =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(binding.fakeEditTextEt.windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    lateinit var binding: FragmentEditBinding
    /**
     * The popup methods use these three adapters with !!, so each must be assigned before its
     * popup opens, or the call throws.
     */
    var stickersAdapter: StickersAdapter? = null
    var textStickersAdapter: TextStickerAdapter? = null
    var filterStickerAdapter: FilterAdapter? = null
    /**
     * The shared popup list, cached by whichever popup opens first, and the touch listener now
     * attached to it, kept so the next popup can remove it.
     */
    private var listRecycler: RecyclerView? = null
    private var listTouchListener: RecyclerView.OnItemTouchListener? = null
    /**
     * Codes for the popup being shown. selectedOption holds the last code passed to
     * showStickersHolder, and is -1 before any popup has opened.
     */
    private val TEXT = 1
    private val STICKER = 2
    private val FILTER = 3
    private var selectedOption = -1
    /**
     * Set after the first successful save. After that the save button is dimmed and further save
     * taps are ignored, while the share buttons keep working.
     */
    private var isSaved = false
    /**
     * Both are assigned only inside ad callbacks, finalBitmap by createResultBitmap, before they
     * are read there. Reading them earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var finalBitmap: Bitmap
    private lateinit var shareUri: Uri
    /**
     * True while no snackbar from showSnackbarMessage is on screen. While it is false, new
     * messages are dropped, not queued.
     */
    var newSnackBar = true
    /**
     * Fallback limit, replaced in onCreateView by the max_stickers integer resource. stickersCount
     * is compared with it before the text and sticker popups open; it rises with each added
     * sticker and falls with each deleted one.
     */
    private var maxStickersAllowed = 10
    var stickersCount = 0
    /**
     * The sticker whose controls are shown and to which opacity and filter changes apply; null
     * means nothing is selected. currentTextSticker is set only when the selection is a text
     * sticker, and feeds the hidden edit field.
     */
    private var lastSelectedSticker: StickerView? = null
    var currentTextSticker: StickerTextView? = null

    companion object {
        /**
         * Static, so it outlives this fragment instance. It is refreshed with the photo view's
         * width each time a sticker is added.
         */
        var BG_WIDHT_HEIGHT = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        /**
         * Get max stickers allowed number from resources
         */
        maxStickersAllowed = requireContext().resources.getInteger(R.integer.max_stickers)

        // Inflated with a null parent and without attaching, so the layout_ attributes on the root
        // are not applied at this point.
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.fragment_edit, null, false)
        // Scoped to the activity, so its lists and photoURI outlive this fragment's view.
        val editFragmentViewModel: EditFragmentViewModel by activityViewModels()
        binding.editFragmentViewModel = editFragmentViewModel
        // Without arguments the URI stays null and the photo-loading block below is skipped.
        binding.editFragmentViewModel!!.photoURI = if (arguments != null) Uri.parse(requireArguments().getString("photo_uri")) else null

        // The observers are bound to the view lifecycle and attached before the loads are
        // requested. Each handler receives the binding and this fragment.
        binding.editFragmentViewModel!!.stickers.observe(viewLifecycleOwner, EventUIObserver(StickersListHandler(binding, this)))

        binding.editFragmentViewModel!!.fonts.observe(viewLifecycleOwner, EventUIObserver(TextStickersListHandler(binding, this)))

        binding.editFragmentViewModel!!.filters.observe(viewLifecycleOwner, EventUIObserver(FiltersListHandler(binding, this)))

        // Requests the three lists; their results reach the handlers through the observers
        // registered above.
        binding.editFragmentViewModel!!.getStickerIds()

        binding.editFragmentViewModel!!.getFonts(requireContext())
        binding.editFragmentViewModel!!.getFilterColors(requireContext())

        binding.btnOpacityIv.setOnClickListener(OpacityClickListener(this))

        binding.btnNextIv.setOnClickListener(SaveShareClickListener(this))

        binding.btnBackIv.setOnClickListener(BackClickListener(this))

        // A tap on the photo outside any sticker clears the selection only when neither the
        // opacity panel nor the popup is open. Otherwise this first tap just closes the open panel
        // and keeps the sticker selected. In both cases the save/share dialog, popup and opacity
        // panel are closed.
        binding.imageContainerIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (binding.opacityControllerHolderCl.visibility == View.GONE && binding.popupHolderCl.visibility == View.GONE) {
                    lastSelectedSticker?.setControlsVisibility(false)
                    lastSelectedSticker = null
                }
                if (binding.saveShareDialogLl.visibility == View.VISIBLE) closeSaveShareDialog()
                hideStickersHolder()
                hideOpacityDialog()
            }
        })
        // The same rule applies to taps on the screen root outside the photo.
        binding.root.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (binding.opacityControllerHolderCl.visibility == View.GONE && binding.popupHolderCl.visibility == View.GONE) {
                    lastSelectedSticker?.setControlsVisibility(false)
                    lastSelectedSticker = null
                }
                if (binding.saveShareDialogLl.visibility == View.VISIBLE) closeSaveShareDialog()
                hideStickersHolder()
                hideOpacityDialog()
            }
        })

        // Decodes the photo through the content resolver, closing the stream with use. The bitmap
        // passes through Extensions.fixRotation with the URI before it is displayed.
        binding.editFragmentViewModel?.photoURI?.let { photoUri ->
            val bitmap = requireContext().contentResolver.openInputStream(photoUri).use { BitmapFactory.decodeStream(it) }
            binding.imageContainerIv.setImageBitmap(Extensions.fixRotation(bitmap, photoUri, requireContext()))
        }

        // Registered enabled and bound to the view lifecycle, so back presses reach
        // BackPressedHandler only while this view exists.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, true, BackPressedHandler(this))

        setupSaveShareButtonsListener()

        // mainRoot is returned as the view and also anchors every snackbar.
        return binding.mainRoot
    }

    /**
     * Collapses the save/share dialog toward its top-right corner over 200 ms while the next
     * button turns back to 0 degrees. The dialog stays VISIBLE during the animation and goes GONE
     * only in onAnimationEnd. That callback also restores the selected sticker's controls, which
     * openSaveShareDialog hid.
     */
    fun closeSaveShareDialog() {
        binding.btnNextIv.animate().setDuration(200).rotation(0f)
        val anim: Animation = ScaleAnimation(
            1f, 1f,  // Start and end values for the X axis scaling
            1f, 0f,  // Start and end values for the Y axis scaling
            Animation.RELATIVE_TO_SELF, 1f,  // Pivot point of X scaling
            Animation.RELATIVE_TO_SELF, 0f
        ) // Pivot point of Y scaling
        anim.setFillAfter(true) // Needed to keep the result of the animation
        anim.setDuration(200)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                binding.saveShareDialogLl.visibility = View.GONE
                lastSelectedSticker?.setControlsVisibility(true)
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

        })
        binding.saveShareDialogLl.startAnimation(anim)
    }

    /**
     * Mirror of closeSaveShareDialog: the dialog grows down from its top edge and the next button
     * turns to 90 degrees. The selected sticker's controls, the popup, the opacity panel and the
     * keyboard are all put away while the dialog is open.
     */
    fun openSaveShareDialog() {
        binding.btnNextIv.animate().setDuration(200).rotation(90f)
        val anim: Animation = ScaleAnimation(
            1f, 1f,  // Start and end values for the X axis scaling
            0f, 1f,  // Start and end values for the Y axis scaling
            Animation.RELATIVE_TO_SELF, 1f,  // Pivot point of X scaling
            Animation.RELATIVE_TO_SELF, 0f
        ) // Pivot point of Y scaling
        anim.setFillAfter(true) // Needed to keep the result of the animation
        anim.setDuration(200)
        binding.saveShareDialogLl.startAnimation(anim)
        binding.saveShareDialogLl.visibility = View.VISIBLE
        lastSelectedSticker?.setControlsVisibility(false)
        hideStickersHolder()
        hideOpacityDialog()
        hideKbd()
    }

    /**
     * All seven save and share buttons route to this fragment's onClick, which tells them apart by
     * identity.
     */
    private fun setupSaveShareButtonsListener() {
        binding.saveBtnIv.setOnClickListener(this)
        binding.fbShareBtnIv.setOnClickListener(this)
        binding.messengerShareBtnIv.setOnClickListener(this)
        binding.instaShareBtnIv.setOnClickListener(this)
        binding.viberShareBtnIv.setOnClickListener(this)
        binding.whatsappShareBtnIv.setOnClickListener(this)
        binding.shareBtnIv.setOnClickListener(this)
    }

    /**
     * Shows at most one snackbar at a time, placed near the vertical middle of mainRoot rather
     * than at the bottom. While newSnackBar is false, a call has no effect.
     */
    fun showSnackbarMessage(message: String, length: Int){
        if(newSnackBar) {
            val snackbar = Snackbar.make(binding.mainRoot, message, Snackbar.LENGTH_INDEFINITE)
            // The snackbar is INDEFINITE and dismissed by this timer instead. LENGTH_LONG gives
            // 2750 ms and any other length 1500 ms. Callers pass LENGTH_LONG for the sticker-limit
            // message and LENGTH_SHORT elsewhere.
            val delay = if(length == Snackbar.LENGTH_LONG) 2750 else 1500
            val snackview = snackbar.view

            val params = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)
            params.topToTop = binding.mainRoot.id
            params.leftToLeft = binding.mainRoot.id
            params.rightToRight = binding.mainRoot.id

            // The top margin is half the root height minus 40 dp. For example, a 2000 px tall root
            // at density 2.5 gives 1000 - 100 = 900 px. Before layout the height is 0, and the
            // margin comes out negative, -100 px at that density.
            var adjustedHeight = binding.mainRoot.height/2 - (40*requireContext().resources.displayMetrics.density).toInt()

            params.topMargin = adjustedHeight

            snackview.layoutParams = params

            // Lets the message wrap to up to four lines.
            val tv = snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
            tv.setMaxLines(4)

            // Shows the snackbar once it is laid out and dismisses it after the delay
            snackbar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                override fun onShown(transientBottomBar: Snackbar?) {
                    super.onShown(transientBottomBar)
                    transientBottomBar?.view?.visibility = View.VISIBLE
                    transientBottomBar?.view?.postDelayed({ transientBottomBar?.dismiss() }, delay.toLong())
                }

                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    super.onDismissed(transientBottomBar, event)
                    newSnackBar = true
                }
            })

            // Kept invisible until the onShown callback makes it visible.
            snackbar.view.visibility = View.INVISIBLE
            snackbar.show()

            // Cleared right after show. onDismissed sets it back, whether the timer or anything
            // else dismisses the snackbar.
            newSnackBar = false
        }
    }

    /**
     * Opens the three-column filter grid for the selected sticker, or asks the user to select one.
     * When the filter popup was already open, showStickersHolder closes it and returns false, and
     * nothing else happens.
     */
    fun showFiltersStickerPopup(){
        if(lastSelectedSticker != null) {
            if(showStickersHolder(FILTER)) {
                if (listRecycler == null) {
                    listRecycler = binding.popupStickersListRv
                }

                val mLayoutManager = GridLayoutManager(requireContext(), 3)
                // The adapter receives the selected sticker's sticker value before it is attached
                // to the list.
                filterStickerAdapter!!.setBitmap(lastSelectedSticker!!.sticker)
                listRecycler!!.adapter = filterStickerAdapter
                listRecycler!!.layoutManager = mLayoutManager
                // An ACTION_UP over empty list space closes the popup and restores the filters
                // icon. Returning true consumes that touch, while touches on items pass through to
                // them.
                setListTouchListener(object : RecyclerView.OnItemTouchListener {
                    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                        val action = e.action
                        if (action == MotionEvent.ACTION_UP && rv.findChildViewUnder(e.x, e.y) == null) {
                            binding.popupHolderCl.visibility = View.GONE
                            binding.btnFiltersIv.setImageResource(R.drawable.btn_filters)
                            return true
                        }
                        return false
                    }

                    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

                    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
                })
            }
        } else {
            showSnackbarMessage(getString(R.string.select_sticker_please), Snackbar.LENGTH_SHORT)
        }
    }

    /**
     * Closes the popup and opens the opacity slider for the selected sticker, or asks the user to
     * select one.
     */
    fun showOpacityDialog(){
        if(lastSelectedSticker != null) {
            hideStickersHolder()
            resetMainButtons()

            if (binding.opacityControllerHolderCl.visibility == View.GONE) {
                binding.opacityControllerHolderCl.visibility = View.VISIBLE

                binding.btnOpacityIv.setImageResource(R.drawable.btn_opacity_sel)
            } else {
                hideOpacityDialog()
            }

            // The slider starts at the sticker's current opacity. The listener reads
            // lastSelectedSticker on every change, so it acts on whatever is selected at that
            // moment and needs a non-null selection.
            binding.opacitySliderSb.progress = lastSelectedSticker!!.getOpacity()
            binding.opacitySliderSb.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    lastSelectedSticker!!.setOpacity(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
        } else {
            showSnackbarMessage(getString(R.string.select_sticker_please), Snackbar.LENGTH_SHORT)
        }
    }

    private fun hideOpacityDialog() {
        binding.opacityControllerHolderCl.visibility = View.GONE

        binding.btnOpacityIv.setImageResource(R.drawable.btn_opacity)
    }

    /**
     * Opens the vertical font list together with a color slider, unless the sticker limit is
     * reached. For example, with a limit of 10 and stickersCount at 10, the popup stays closed and
     * the longer message appears instead.
     */
    fun showTextStickerPopup(){
        if(stickersCount < maxStickersAllowed) {
            if(showStickersHolder(TEXT)) {
                binding.colorSliderCs.setGradient(
                    requireActivity().resources.getIntArray(R.array.colors),
                    400
                )

                binding.colorSliderCs.setListener(object: ColorSlider.OnColorSelectedListener {
                    override fun onColorChanged(position: Int, color: Int) {
                        // The picked color is stored as the text adapter's itemsColor.
                        textStickersAdapter!!.itemsColor = color
                    }
                })
                binding.colorSliderCs.visibility = View.VISIBLE

                if (listRecycler == null) {
                    listRecycler = binding.popupStickersListRv
                }

                val mLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                listRecycler!!.adapter = textStickersAdapter
                listRecycler!!.layoutManager = mLayoutManager
                // Same outside-tap rule as the filter popup; this one also hides the color slider.
                setListTouchListener(object : RecyclerView.OnItemTouchListener {
                    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                        val action = e.action
                        if (action == MotionEvent.ACTION_UP && rv.findChildViewUnder(e.x, e.y) == null) {
                            binding.popupHolderCl.visibility = View.GONE
                            binding.btnTextIv.setImageResource(R.drawable.btn_text)
                            binding.colorSliderCs.visibility = View.GONE
                            return true
                        }
                        return false
                    }

                    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

                    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
                })
            }
        } else {
            showSnackbarMessage(getString(R.string.max_stickers_reached), Snackbar.LENGTH_LONG)
        }
    }

    /**
     * Opens the three-column sticker grid, under the same limit check as text stickers.
     */
    fun showStickersPopup(){
        if(stickersCount < maxStickersAllowed) {
            if(showStickersHolder(STICKER)) {
                if (listRecycler == null) {
                    listRecycler = binding.popupStickersListRv
                }

                val mLayoutManager = GridLayoutManager(requireContext(), 3)
                listRecycler!!.adapter = stickersAdapter
                listRecycler!!.layoutManager = mLayoutManager
                setListTouchListener(object : RecyclerView.OnItemTouchListener {
                    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                        val action = e.action
                        if (action == MotionEvent.ACTION_UP && rv.findChildViewUnder(e.x, e.y) == null) {
                            binding.popupHolderCl.visibility = View.GONE
                            binding.btnStickersIv.setImageResource(R.drawable.btn_stickers)
                            return true
                        }
                        return false
                    }

                    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

                    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
                })
            }
        } else {
            showSnackbarMessage(getString(R.string.max_stickers_reached), Snackbar.LENGTH_LONG)
        }
    }

    /**
     * The open popup's touch listener replaces the one an earlier popup added to the list.
     */
    private fun setListTouchListener(listener: RecyclerView.OnItemTouchListener) {
        // Requires listRecycler to be set, which each popup method does first. Without the
        // removal, older listeners would stay attached and keep resetting their own option's icon
        // on outside taps.
        listTouchListener?.let { listRecycler!!.removeOnItemTouchListener(it) }
        listTouchListener = listener
        listRecycler!!.addOnItemTouchListener(listener)
    }

    /**
     * Always resets the option buttons and closes the opacity panel. Returns true only if the
     * popup was open and has now been closed.
     */
    private fun hideStickersHolder(): Boolean {
        resetMainButtons()

        if(binding.popupHolderCl.visibility == View.VISIBLE) {
            if (binding.colorSliderCs.visibility == View.VISIBLE) binding.colorSliderCs.visibility = View.GONE

            binding.popupHolderCl.visibility = View.GONE

            return true
        }

        return false
    }

    /**
     * Toggles the popup. When it is not GONE and shows the same option, it closes and returns
     * false; otherwise it is shown, that option's button is highlighted, and true is returned.
     * Tapping stickers twice returns true, then false; tapping text while stickers are open
     * returns true, and the caller swaps the list content.
     */
    private fun showStickersHolder(option: Int): Boolean {
        resetMainButtons()

        if(binding.popupHolderCl.visibility != View.GONE && selectedOption == option) {
            hideStickersHolder()
            selectedOption = option

            return false
        } else {
            binding.popupHolderCl.visibility = View.VISIBLE

            when(option) {
                TEXT -> { binding.btnTextIv.setImageResource(R.drawable.btn_text_sel) }
                STICKER -> { binding.btnStickersIv.setImageResource(R.drawable.btn_stickers_sel) }
                FILTER -> { binding.btnFiltersIv.setImageResource(R.drawable.btn_filters_sel) }
            }

            selectedOption = option

            return true
        }
    }

    /**
     * Puts all three option buttons back to their plain icons, hides the color slider and closes
     * the opacity panel. It runs before every popup change.
     */
    private fun resetMainButtons() {
        binding.btnStickersIv.setImageResource(R.drawable.btn_stickers)
        binding.btnFiltersIv.setImageResource(R.drawable.btn_filters)
        binding.btnTextIv.setImageResource(R.drawable.btn_text)
        binding.colorSliderCs.visibility = View.GONE
        hideOpacityDialog()
    }

    /**
     * id is a drawable resource id. The previous selection's controls are hidden at once, but the
     * new StickerImageView is built only after the ad closes.
     */
    override fun onStickerSelected(id: Int) {
        lastSelectedSticker?.setControlsVisibility(false)

        (requireActivity() as MainActivity).showIntersititalAd(object : IAdsListener {
            override fun onAdClosed() {
                val sticker = StickerImageView(requireContext())
                sticker.id = View.generateViewId()
                val sourceBitmap = ContextCompat.getDrawable(requireContext(), id)

                // The cast needs the new sticker to already carry FrameLayout params. The drawable
                // must be a BitmapDrawable for the bitmap cast below.
                val params = sticker.layoutParams as FrameLayout.LayoutParams
                params.width = sourceBitmap!!.intrinsicWidth
                params.height = sourceBitmap.intrinsicHeight
                params.gravity = Gravity.CENTER
                sticker.layoutParams = params

                sticker.setImageBitmap((sourceBitmap as BitmapDrawable).bitmap)
                sticker.setSelectionListener(this@EditFragment)

                // Added as the last child, so it draws on top of the others and is the sticker
                // getLastSticker would return.
                binding.imageOverlayContainverFl.addView(sticker)
                binding.imageOverlayContainverFl.invalidate()

                BG_WIDHT_HEIGHT = binding.imageContainerIv.width

                lastSelectedSticker = sticker
                // The limit was checked only when the popup opened, not here.
                stickersCount++

                hideStickersHolder()
            }
        })
    }

    /**
     * Builds a 500 by 500 px centred text sticker with the chosen typeface and color after its own
     * ad callback. Reached from onTypefaceSelected, it therefore runs only after two ad callbacks
     * in a row.
     */
    private fun createTextSticker(typeface: Typeface, color: Int) {
        lastSelectedSticker?.setControlsVisibility(false)

        (requireActivity() as MainActivity).showIntersititalAd(object : IAdsListener {
            override fun onAdClosed() {
                val sticker = StickerTextView(requireContext())
                sticker.id = View.generateViewId()

                val params = sticker.layoutParams as FrameLayout.LayoutParams
                params.width = 500
                params.height = 500
                params.gravity = Gravity.CENTER
                sticker.layoutParams = params

                sticker.setSelectionListener(this@EditFragment)

                binding.imageOverlayContainverFl.addView(sticker)
                binding.imageOverlayContainverFl.invalidate()

                BG_WIDHT_HEIGHT = binding.imageContainerIv.width

                sticker.setTextTypeface(typeface)
                sticker.setTextColor(color)

                // Runs once the new sticker has been laid out
                sticker.waitForLayout {
                    sticker.setControlsVisibility(true)
                }
                sticker.viewTreeObserver.addOnGlobalLayoutListener(WaitForLayoutListener(sticker, sticker.viewTreeObserver, sticker))

                // This fragment receives the sticker's editText callback, which opens the
                // keyboard.
                sticker.setTextListener(this@EditFragment)

                lastSelectedSticker = sticker
                stickersCount++

                hideStickersHolder()
            }
        })
    }

    /**
     * Runs when a sticker is touched. It puts away the keyboard, the opacity panel and the
     * save/share dialog, and hides the previous sticker's controls. It then removes and re-adds
     * the touched view so that it becomes the last, topmost child.
     */
    override fun viewSelected(stickerView: StickerView?) {
        hideKbd()
        hideOpacityDialog()
        if(binding.saveShareDialogLl.visibility == View.VISIBLE) closeSaveShareDialog()
        lastSelectedSticker?.setControlsVisibility(false)
        binding.imageOverlayContainverFl.removeView(stickerView)
        binding.imageOverlayContainverFl.addView(stickerView)
        lastSelectedSticker = stickerView!!
        // A text sticker also becomes currentTextSticker and has its text copied into the hidden
        // edit field; any other sticker clears currentTextSticker.
        if (stickerView is StickerTextView) {
            currentTextSticker = stickerView
            binding.fakeEditTextEt.setText(currentTextSticker!!.text)
        }
        else currentTextSticker = null
        lastSelectedSticker?.setControlsVisibility(true)
    }

    /**
     * After the ad closes, the count drops by one and the selection moves to the topmost remaining
     * sticker, or to null when none remains. That sticker's controls are not shown here.
     */
    override fun viewDeleted() {
        (requireActivity() as MainActivity).showIntersititalAd(object : IAdsListener {
            override fun onAdClosed() {
                stickersCount--
                lastSelectedSticker = getLastSticker(binding.imageOverlayContainverFl)
            }
        })
    }

    override fun onTypefaceSelected(typeface: Typeface, color: Int) {
        (requireActivity() as MainActivity).showIntersititalAd(object : IAdsListener {
            override fun onAdClosed() {
                // createTextSticker waits on a second ad callback of its own.
                createTextSticker(typeface, color)
            }
        })
    }

    override fun editText() {
        showKbd()
    }

    /**
     * Applies the chosen color filter to the selected sticker after the ad, then closes the popup.
     * A sticker must still be selected when the callback runs.
     */
    override fun onFilterSelected(color: Int) {
        (requireActivity() as MainActivity).showIntersititalAd(object : IAdsListener {
            override fun onAdClosed() {
                lastSelectedSticker!!.setStickerFilter(color)

                hideStickersHolder()
            }
        })
    }

    /**
     * Scans the children from last to first and returns the first StickerView, which is the
     * topmost one. For example, children [sticker A, sticker B, plain view] return B; with no
     * sticker child, it returns null.
     */
    private fun getLastSticker(layout: ViewGroup): StickerView? {
        for (i in layout.childCount - 1 downTo 0) {
            if (layout.getChildAt(i) is StickerView) {
                return layout.getChildAt(i) as StickerView
            }
        }

        return null
    }

    override fun onClick(view: View?) {
        // Taps on a button whose parent is not VISIBLE are ignored.
        if(view?.parent?.let { (it as View).visibility != View.VISIBLE } == true) return

        if(view == binding.saveBtnIv) {
            // After its ad, save renders the result and stores it with a millisecond timestamp as
            // the file name and the app name. It then shows a confirmation snackbar, sets isSaved
            // and dims the button to half opacity.
            if(!isSaved) {
                (requireActivity() as MainActivity).showIntersititalAd(object : IAdsListener {
                    override fun onAdClosed() {
                        createResultBitmap()
                        val fileName = System.currentTimeMillis().toString()
                        shareUri = SavePictureHelper.saveImage(requireContext(), fileName, getString(R.string.app_name), finalBitmap)
                        showSnackbarMessage(getString(R.string.saved_image_message), Snackbar.LENGTH_SHORT)
                        isSaved = true
                        binding.saveBtnIv.setAlpha(.5f)
                    }
                })
            }
        } else if(view == binding.fbShareBtnIv) {
            (requireActivity() as MainActivity).showIntersititalAd(object : IAdsListener {
                override fun onAdClosed() {
                    // Each share button takes the same steps after its ad: render, save as "share"
                    // with SHARE_FLAG, store the returned URI in shareUri, and hand it to
                    // ShareManager with that button's package name.
                    createResultBitmap()
                    shareUri = SavePictureHelper.saveImage(
                        requireContext(),
                        "share",
                        SavePictureHelper.SHARE_FLAG,
                        finalBitmap
                    )
                    ShareManager.shareViaSocialNetwork(requireContext(), "com.facebook.katana", shareUri)
                }
            })
        } else if(view == binding.messengerShareBtnIv) {
            (requireActivity() as MainActivity).showIntersititalAd(object : IAdsListener {
                override fun onAdClosed() {
                    createResultBitmap()
                    shareUri = SavePictureHelper.saveImage(requireContext(), "share", SavePictureHelper.SHARE_FLAG, finalBitmap)
                    ShareManager.shareViaSocialNetwork(requireContext(), "com.facebook.orca", shareUri)
                }
            })
        } else if(view == binding.instaShareBtnIv) {
            (requireActivity() as MainActivity).showIntersititalAd(object : IAdsListener {
                override fun onAdClosed() {
                    createResultBitmap()
                    shareUri = SavePictureHelper.saveImage(requireContext(), "share", SavePictureHelper.SHARE_FLAG, finalBitmap)
                    ShareManager.shareViaSocialNetwork(requireContext(), "com.instagram.android", shareUri)
                }
            })
        } else if(view == binding.viberShareBtnIv) {
            (requireActivity() as MainActivity).showIntersititalAd(object : IAdsListener {
                override fun onAdClosed() {
                    createResultBitmap()
                    shareUri = SavePictureHelper.saveImage(requireContext(), "share", SavePictureHelper.SHARE_FLAG, finalBitmap)
                    ShareManager.shareViaSocialNetwork(requireContext(), "com.viber.voip", shareUri)
                }
            })
        } else if(view == binding.whatsappShareBtnIv) {
            (requireActivity() as MainActivity).showIntersititalAd(object : IAdsListener {
                override fun onAdClosed() {
                    createResultBitmap()
                    shareUri = SavePictureHelper.saveImage(requireContext(), "share", SavePictureHelper.SHARE_FLAG, finalBitmap)
                    ShareManager.shareViaSocialNetwork(requireContext(), "com.whatsapp", shareUri)
                }
            })
        } else if(view == binding.shareBtnIv) {
            (requireActivity() as MainActivity).showIntersititalAd(object : IAdsListener {
                override fun onAdClosed() {
                    createResultBitmap()
                    shareUri = SavePictureHelper.saveImage(requireContext(), "share", SavePictureHelper.SHARE_FLAG, finalBitmap)
                    ShareManager.shareViaSocialNetwork(requireContext(), "", shareUri)
                }
            })
        }
    }

    /**
     * Renders the photo view to a new bitmap and draws the overlay frame's rendering onto it at
     * (0,0). The bitmap from drawToBitmap is mutable, which Canvas requires, and drawToBitmap
     * throws if a view is not laid out. Stickers line up with the photo only while both views
     * share the same top-left origin.
     */
    private fun createResultBitmap() {
        finalBitmap = binding.imageContainerIv.drawToBitmap()
        val c = Canvas(finalBitmap)
        val overlayBitmap = binding.imageOverlayContainverFl.drawToBitmap(Bitmap.Config.ARGB_8888)
        c.drawBitmap(overlayBitmap, 0f, 0f, null)
    }
}

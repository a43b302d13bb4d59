/*
 * Gives the edit screen typed references to the views of fragment_edit. The constructor looks each
 * view up once under the inflated root and keeps it in a public final field. The view model is
 * stored as a plain field. No expression binding runs: setVariable, executeBindings and the
 * observable hooks are empty or report nothing. Views change only when code sets them directly.
 */
package com.mirevik.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.github.naz013.colorslider.ColorSlider;
import com.mirevik.R;
import com.mirevik.edit_screen.EditFragmentViewModel;

/**
 * Binding of fragment_edit, as the data-binding compiler would write it.
 */
public class FragmentEditBinding extends ViewDataBinding {
    public final ConstraintLayout mainRoot;
    public final ImageView imageContainerIv;
    public final FrameLayout imageOverlayContainverFl;
    public final ImageView btnBackIv;
    public final ImageView btnStickersIv;
    public final ImageView btnTextIv;
    public final ImageView btnFiltersIv;
    public final ImageView btnOpacityIv;
    public final ImageView btnNextIv;
    public final ConstraintLayout popupHolderCl;
    public final ColorSlider colorSliderCs;
    public final RecyclerView popupStickersListRv;
    public final ConstraintLayout opacityControllerHolderCl;
    public final SeekBar opacitySliderSb;
    public final LinearLayout saveShareDialogLl;
    public final ImageView saveBtnIv;
    public final ImageView fbShareBtnIv;
    public final ImageView messengerShareBtnIv;
    public final ImageView instaShareBtnIv;
    public final ImageView viberShareBtnIv;
    public final ImageView whatsappShareBtnIv;
    public final ImageView shareBtnIv;
    public final EditText fakeEditTextEt;

    protected EditFragmentViewModel mEditFragmentViewModel;

    public FragmentEditBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 is the number of observable fields the binding watches; there are none, which is
        // why onFieldChange never has anything to react to.
        super(bindingComponent, root, 0);
        // The cast throws ClassCastException unless fragment_edit's root is a ConstraintLayout.
        mainRoot = (ConstraintLayout) root;
        // findViewById returns null for an id absent from this layout, and the final field then
        // stays null.
        imageContainerIv = root.findViewById(R.id.image_container_iv);
        imageOverlayContainverFl = root.findViewById(R.id.image_overlay_containver_fl);
        btnBackIv = root.findViewById(R.id.btn_back_iv);
        btnStickersIv = root.findViewById(R.id.btn_stickers_iv);
        btnTextIv = root.findViewById(R.id.btn_text_iv);
        btnFiltersIv = root.findViewById(R.id.btn_filters_iv);
        btnOpacityIv = root.findViewById(R.id.btn_opacity_iv);
        btnNextIv = root.findViewById(R.id.btn_next_iv);
        popupHolderCl = root.findViewById(R.id.popup_holder_cl);
        colorSliderCs = root.findViewById(R.id.color_slider_cs);
        popupStickersListRv = root.findViewById(R.id.popup_stickers_list_rv);
        opacityControllerHolderCl = root.findViewById(R.id.opacity_controller_holder_cl);
        opacitySliderSb = root.findViewById(R.id.opacity_slider_sb);
        saveShareDialogLl = root.findViewById(R.id.save_share_dialog_ll);
        saveBtnIv = root.findViewById(R.id.save_btn_iv);
        fbShareBtnIv = root.findViewById(R.id.fb_share_btn_iv);
        messengerShareBtnIv = root.findViewById(R.id.messenger_share_btn_iv);
        instaShareBtnIv = root.findViewById(R.id.insta_share_btn_iv);
        viberShareBtnIv = root.findViewById(R.id.viber_share_btn_iv);
        whatsappShareBtnIv = root.findViewById(R.id.whatsapp_share_btn_iv);
        shareBtnIv = root.findViewById(R.id.share_btn_iv);
        fakeEditTextEt = root.findViewById(R.id.fake_edit_text_et);
        // Stores this binding on the root view, where the data-binding library can find it again
        // for that view.
        setRootTag(root);
    }

    /**
     * Only keeps the model for the getter; no rebind is scheduled, so no view changes when it is
     * set.
     */
    public void setEditFragmentViewModel(EditFragmentViewModel editFragmentViewModel) {
        mEditFragmentViewModel = editFragmentViewModel;
    }

    public EditFragmentViewModel getEditFragmentViewModel() {
        return mEditFragmentViewModel;
    }

    /**
     * No observable field is registered, so false always reports that nothing needs rebinding.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * False tells callers the variable id isn't handled; the view model is set only through
     * setEditFragmentViewModel.
     */
    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    /**
     * Empty, so executePendingBindings changes no view.
     */
    @Override
    protected void executeBindings() {
    }

    /**
     * Nothing to mark dirty, since there is no binding expression.
     */
    @Override
    public void invalidateAll() {
    }

    /**
     * Always false, so no binding is ever reported as waiting to run.
     */
    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}

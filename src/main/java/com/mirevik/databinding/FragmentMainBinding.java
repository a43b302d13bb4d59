/*
 * Gives the main screen typed references to the four image buttons of fragment_main, each found
 * once under the root in the constructor. Like the edit binding it carries no variables or
 * expressions, so its data-binding hooks do nothing.
 */
package com.mirevik.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mirevik.R;

/**
 * Binding of fragment_main, as the data-binding compiler would write it.
 */
public class FragmentMainBinding extends ViewDataBinding {
    public final ConstraintLayout mainRoot;
    public final ImageView cameraIv;
    public final ImageView galleryIv;
    public final ImageView moreAppsIv;
    public final ImageView privacyPolicyIv;

    public FragmentMainBinding(DataBindingComponent bindingComponent, View root) {
        // 0 observable fields, so nothing is watched and onFieldChange has nothing to handle.
        super(bindingComponent, root, 0);
        // Throws ClassCastException unless fragment_main's root is a ConstraintLayout.
        mainRoot = (ConstraintLayout) root;
        cameraIv = root.findViewById(R.id.camera_iv);
        galleryIv = root.findViewById(R.id.gallery_iv);
        moreAppsIv = root.findViewById(R.id.more_apps_iv);
        privacyPolicyIv = root.findViewById(R.id.privacy_policy_iv);
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}

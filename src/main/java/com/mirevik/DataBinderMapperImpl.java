/*
 * Resolves the app's two data-bound layouts to their binding classes for the merged mapper in
 * androidx.databinding. Only single-root lookups by layout id get an answer. Multi-root views, tag
 * lookups and BR ids all return empty results: null or 0.
 */
package com.mirevik;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mirevik.databinding.FragmentEditBinding;
import com.mirevik.databinding.FragmentMainBinding;

/**
 * Maps the app's bound layouts to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.fragment_main) {
            return new FragmentMainBinding(component, view);
        }
        if (layoutId == R.layout.fragment_edit) {
            return new FragmentEditBinding(component, view);
        }
        // Null means the layout is neither of the two handled here.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout here has several roots, so every such lookup is unanswered.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // 0 is never a valid resource id, so it reads as no layout for any tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}

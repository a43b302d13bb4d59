/*
 * Registers the app's own mapper with the merged mapper, so its layout ids resolve to its binding
 * classes.
 */
package androidx.databinding;

/**
 * The mapper that DataBindingUtil looks up by name; written by hand since no Android Gradle Plugin
 * generates it here.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.mirevik.DataBinderMapperImpl());
    }
}

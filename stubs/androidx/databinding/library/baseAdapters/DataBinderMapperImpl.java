package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

/**
 * Stand-in for the data-binding library's own mapper (databinding-runtime isn't served); it maps
 * no layouts.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
}

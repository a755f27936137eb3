package androidx.databinding;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the data-binding runtime's mapper base (databinding-runtime isn't served). The app
 * uses no data-binding layout, so a mapper only lists the mappers it depends on.
 */
public abstract class DataBinderMapper {

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}

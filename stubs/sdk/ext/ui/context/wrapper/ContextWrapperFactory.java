// Stand-in for the custom-font library's context wrapper as RequestRootActivity names it
// (ext.ui.context.wrapper), which no registry serves; it is the same wrapper as
// lib.context.wrapper.core.ContextWrapperFactory.
package ext.ui.context.wrapper;

import android.content.Context;
import android.content.ContextWrapper;

public final class ContextWrapperFactory {
    private ContextWrapperFactory() {
    }

    public static ContextWrapper wrap(Context base) {
        return lib.context.wrapper.core.ContextWrapperFactory.wrap(base);
    }
}

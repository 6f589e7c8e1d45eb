// Stand-in for the custom-font library's context wrapper (lib.context.wrapper.core), which no
// registry serves under this name. An activity wraps its base context with it; the wrapped
// context's LayoutInflater gives every framework TextView it inflates the default font of
// lib.font.view.config.FontConfig.
package lib.context.wrapper.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import lib.font.view.config.FontConfig;

public final class ContextWrapperFactory {
    private ContextWrapperFactory() {
    }

    public static ContextWrapper wrap(Context base) {
        return new FontContextWrapper(base);
    }

    static final class FontContextWrapper extends ContextWrapper {
        private LayoutInflater inflater;

        FontContextWrapper(Context base) {
            super(base);
        }

        @Override
        public Object getSystemService(String name) {
            if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
                if (inflater == null) {
                    inflater = new FontLayoutInflater(
                            LayoutInflater.from(getBaseContext()), this);
                }
                return inflater;
            }
            return super.getSystemService(name);
        }
    }

    static final class FontLayoutInflater extends LayoutInflater {
        private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

        FontLayoutInflater(LayoutInflater original, Context context) {
            super(original, context);
        }

        @Override
        public LayoutInflater cloneInContext(Context context) {
            return new FontLayoutInflater(this, context);
        }

        @Override
        protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
            View view = null;
            for (String prefix : PREFIXES) {
                try {
                    view = createView(name, prefix, attrs);
                    break;
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
            if (view == null) {
                view = super.onCreateView(name, attrs);
            }
            if (view instanceof TextView) {
                FontConfig.applyFont(getContext(), (TextView) view, FontConfig.getInstance().getFont());
            }
            return view;
        }
    }
}

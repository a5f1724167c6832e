// Stand-in for com.tsengvn.typekit.TypekitContextWrapper, the Typekit library's font-replacing
// context wrapper, which no registry serves. The app registers no Typekit fonts, so this wrapper
// replaces nothing.
package com.tsengvn.typekit;

import android.content.Context;
import android.content.ContextWrapper;

public class TypekitContextWrapper extends ContextWrapper {

    private TypekitContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context) {
        return new TypekitContextWrapper(context);
    }
}

/*
 * An EditText that takes a font file from assets/fonts, named by the first CustomTextView
 * styleable attribute. Typefaces are cached in a static map shared by every instance, so each name
 * is loaded from assets at most once per process. A name that fails to load is cached as null,
 * logged once and never retried, and the field then keeps its default typeface. Autofill is
 * reported as type 0, Android's AUTOFILL_TYPE_NONE, so the field offers no value to autofill.
 */
package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.alsabex.api.util.Logger;
import com.alsabex.discover.R;

import java.util.HashMap;
import java.util.Map;

public class CustomEditText extends AppCompatEditText {
    private final static Map<String, Typeface> fontCache = new HashMap();

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.loadFont(attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loadFont(attrs);
    }

    public CustomEditText(Context context) {
        super(context);
        this.loadFont((AttributeSet) null);
    }

    @Override
    public int getAutofillType() {
        return 0;
    }

    private void loadFont(AttributeSet attrs) {
        // Font loading is skipped in the layout editor preview, and also when no attributes are
        // given, as in the code-only constructor.
        if (!this.isInEditMode()) {
            if (attrs != null) {
                TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
                String typeFaceName = a.getString(0);
                if (typeFaceName != null) {
                    Typeface typeFace;
                    if (!fontCache.containsKey(typeFaceName)) {
                        try {
                            typeFace = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/" + typeFaceName);
                            fontCache.put(typeFaceName, typeFace);
                        } catch (Exception e) {
                            fontCache.put(typeFaceName, null);
                            if (!this.isInEditMode()) {
                                Logger.error("CustomEditText", e.getMessage(), e);
                            }
                        }
                    }

                    // This read covers both paths: a font that was cached earlier and one that was
                    // just loaded or failed.
                    typeFace = fontCache.get(typeFaceName);
                    if (typeFace != null) {
                        this.setTypeface(typeFace);
                    }
                }

                a.recycle();
            }

        }
    }
}

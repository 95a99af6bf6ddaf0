/*
 * Text view that applies a font named by a styled XML attribute, loaded from the "fonts/" asset
 * folder. Loaded typefaces go into a static cache shared by every instance, keyed by font name. A
 * failed load is cached as null, so it is neither retried nor applied. Nothing is loaded in the
 * layout editor's preview.
 */
package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.alsabex.discover.R;
import com.alsabex.selfcare.logging.AppLogger;

import java.util.HashMap;
import java.util.Map;

public class CustomTextView extends AppCompatTextView {

    /**
     * A null value marks a failed load; containsKey is still true for it, which stops later views
     * from retrying it.
     */
    private static final Map<String, Typeface> fontCache = new HashMap<>();
    private Typeface currentTypeface;


    public CustomTextView(Context context) {
        super(context);
        loadCustomFont(null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadCustomFont(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadCustomFont(attrs);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);
    }

    private void loadCustomFont(AttributeSet attrs) {
        // Layout previews skip asset loading and the logger.
        if (isInEditMode()) {
            return;
        }
        if(attrs != null){
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.
                    styleable.CustomTextView);
            // Index 0 is the first attribute declared in the CustomTextView styleable.
            String fontName = a.getString(0);
            if (fontName != null) {
                if(! fontCache.containsKey(fontName)){
                    try {
                        Typeface typeface = Typeface.createFromAsset(
                                getContext().getAssets(),
                                "fonts/" + fontName);
                        fontCache.put(fontName, typeface);
                    } catch (Exception e) {
                        fontCache.put(fontName, null);
                        if (!isInEditMode()) {
                            AppLogger.logException(CustomTextView.class.getSimpleName(),
                                    e.getMessage(), e);
                        }
                    }
                }
                Typeface typeface = fontCache.get(fontName);
                if (typeface != null) {
                    currentTypeface = typeface;
                    // Keeps the style already set, so a view with textStyle bold stays bold in the
                    // custom font.
                    if (getTypeface() != null) {
                        setTypeface(typeface, getTypeface().getStyle());
                    } else {
                        setTypeface(typeface);
                    }
                }
            }
            // Recycled only inside this branch because the TypedArray is obtained only when attrs
            // is non-null.
            a.recycle();
        }
    }

}

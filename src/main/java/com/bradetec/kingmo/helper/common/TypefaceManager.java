/*
 * Loads fonts from the app's assets on demand and caches them. Each getter creates its Typeface on
 * the first call and returns the cached object on every later call.
 */
package com.bradetec.kingmo.helper.common;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceManager {

    Context context;
    /**
     * getInstance creates this with the Context from its first call; later calls ignore their
     * argument and return the same object.
     */
    private static TypefaceManager _instance = null;

    /**
     * The cached fonts are static, so every instance shares them, including instances built
     * through the public constructor.
     */
    private static Typeface typefacePingFangRegular = null;
    private static Typeface typefacePingFangLight = null;
    private static Typeface typefaceLixinjian = null;

    public TypefaceManager(Context c)
    {
        this.context = c;
    }

    public static TypefaceManager getInstance(Context c)
    {
        if(_instance == null)
        {
            _instance = new TypefaceManager(c);
        }

        return  _instance;
    }

    public Typeface getTypefacePingFangRegular()
    {
        // The asset is read through the context of whichever instance first asks for this font.
        if(TypefaceManager.typefacePingFangRegular == null)
        {
            typefacePingFangRegular = Typeface.createFromAsset(context.getAssets(),"font/pingfangregular.ttf");
        }

        return TypefaceManager.typefacePingFangRegular;
    }

    public Typeface getTypefacePingFangLight()
    {
        if(TypefaceManager.typefacePingFangLight == null)
        {
            typefacePingFangLight = Typeface.createFromAsset(context.getAssets(),"font/pingfanglight.ttf");
        }

        return TypefaceManager.typefacePingFangLight;
    }

    public Typeface getTypefaceLixinjian()
    {
        if(TypefaceManager.typefaceLixinjian == null)
        {
            typefaceLixinjian = Typeface.createFromAsset(context.getAssets(),"font/lingxinjian.TTF");
        }

        return TypefaceManager.typefaceLixinjian;
    }

}

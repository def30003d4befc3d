package com.ixrovel.dev.android.moon;

import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part for osmdroid's MapView: Robolectric's own shadow skips the constructor of
 * ZoomButtonsController, which leaves its zoom controls null; this one runs the real constructor.
 */
@Implements(ZoomButtonsController.class)
public class ZoomButtonsShadow {

    @RealObject
    private ZoomButtonsController real;

    @Implementation
    protected void __constructor__(View ownerView) {
        Shadow.invokeConstructor(ZoomButtonsController.class, real, ClassParameter.from(View.class, ownerView));
    }
}

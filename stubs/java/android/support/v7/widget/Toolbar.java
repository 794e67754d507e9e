// Stands in for appcompat-v7's android.support.v7.widget.Toolbar (the framework Toolbar does the work).
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The app's navigation icon is its back button, which shows by its image alone: it gets the word too. */
    @Override
    public void setNavigationIcon(Drawable icon) {
        super.setNavigationIcon(icon);
        setNavigationContentDescription("Back");
    }
}

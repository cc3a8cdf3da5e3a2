/*
 * Stand-in for the FancyButtons library, which is not served here: a LinearLayout-based button
 * that the layout puts its word in.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FancyButton extends LinearLayout {

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}

// Plain stand-in for an ad network's banner view: no ad can be fetched here, so it shows a
// placeholder marked "Ad".
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.parseColor("#FFD54F"));
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }
}

/*
 * Compound view that inflates the premium price layout into itself and exposes its three text
 * views for callers to fill. The old price is drawn struck through. A click listener is handed to
 * the three text views rather than to the layout itself.
 */
package de.syrolio.washandgo.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.syrolio.washandgo.R;

public class PremiumButton extends LinearLayout {
    public TextView oldPrice;
    public TextView currentPrice;
    public TextView description;

    public PremiumButton(Context context) {
        super(context);

        init();
    }

    public PremiumButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PremiumButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The layout keeps no listener, so only taps on one of the three texts reach it.
        oldPrice.setOnClickListener(listener);
        currentPrice.setOnClickListener(listener);
        description.setOnClickListener(listener);
    }

    private void init() {
        inflate(getContext(), R.layout.view_button_premium, this);

        oldPrice = findViewById(R.id.price_old);
        currentPrice = findViewById(R.id.price_current);
        description = findViewById(R.id.price_description);

        // Setze durchgestrichenen Text für alten Preis
        oldPrice.setPaintFlags(currentPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}

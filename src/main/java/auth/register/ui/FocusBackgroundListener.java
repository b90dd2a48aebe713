package auth.register.ui;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lorderex.broker.App;

public final class FocusBackgroundListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Background drawables for the focused and the unfocused field.
        int drawableId = hasFocus
                ? 2131165501
                : 2131165502;

        // Loads the drawable from the application context rather than the view's context, so the
        // view's theme is not applied.
        Drawable background = ContextCompat.getDrawable(App.getContext(), drawableId);
        v.setBackground(background);
    }
}

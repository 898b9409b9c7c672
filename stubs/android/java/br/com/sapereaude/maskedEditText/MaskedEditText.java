// Stand-in for the MaskedEditText library (not served): an EditText that shapes the digits typed
// into the mask its layout gives (app:mask, '#' for a digit), e.g. "+7(###) ###-####".
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaskedEditText extends EditText implements TextWatcher {

    private final String mask;
    private boolean shaping;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        mask = a.getString(R.styleable.MaskedEditText_mask);
        a.recycle();
        addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (shaping || mask == null) {
            return;
        }
        // the digits typed, without those of the mask's fixed start ("+7(")
        String prefix = mask.substring(0, Math.max(mask.indexOf('#'), 0));
        String text = s.toString();
        String digits = (text.startsWith(prefix) ? text.substring(prefix.length()) : text).replaceAll("\\D", "");
        StringBuilder shaped = new StringBuilder();
        for (int i = 0, d = 0; i < mask.length() && d < digits.length(); i++) {
            shaped.append(mask.charAt(i) == '#' ? digits.charAt(d++) : mask.charAt(i));
        }
        shaping = true;
        s.replace(0, s.length(), shaped);
        shaping = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}

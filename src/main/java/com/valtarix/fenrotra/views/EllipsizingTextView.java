package com.valtarix.fenrotra.views;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextView that cuts its text to maxLines and ends the last shown line with an ellipsis. The
 * platform TextView only does this reliably for a single line.
 * The full text is kept; the shortened one is computed before drawing, whenever the text, the
 * line limit or the width has changed.
 */
public class EllipsizingTextView extends TextView {

    private static final String ELLIPSIS = "\u2026";

    /**
     * Told when the text switches between shown in full and cut.
     */
    public interface EllipsizeListener {
        void ellipsizeStateChanged(boolean ellipsized);
    }

    private final List<EllipsizeListener> _ellipsizeListeners = new ArrayList<EllipsizeListener>();
    // These fields have no initializers on purpose: the TextView constructor already calls
    // setText / setMaxLines, and an initializer would overwrite what those calls stored.
    private boolean _isEllipsized;
    private boolean _isStale;
    private boolean _programmaticChange;
    private CharSequence _fullText;

    public EllipsizingTextView(Context context) {
        super(context);
        init();
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        if (_fullText == null) {
            _fullText = getText();
        }
        _isStale = true;
    }

    public void addEllipsizeListener(EllipsizeListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        _ellipsizeListeners.add(listener);
    }

    /**
     * True when the shown text is shorter than the text that was set.
     */
    public boolean isEllipsized() {
        return _isEllipsized;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        _isStale = true;
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        _isStale = true;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text set from outside becomes the new full text. The shortened text set by resetText
        // must not replace it.
        if (!_programmaticChange) {
            _fullText = (text == null) ? "" : text;
            _isStale = true;
        }
        super.setText(text, type);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            _isStale = true;
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        _isStale = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (_isStale) {
            resetText();
        }
        super.onDraw(canvas);
    }

    /**
     * Lays the full text out at the present width. When it needs more than maxLines lines, the
     * text is cut at the end of the last allowed line and shortened further, a character at a
     * time (trailing spaces dropped), until it fits together with the ellipsis.
     */
    private void resetText() {
        _isStale = false;
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int maxLines = getMaxLines();
        // Without a width or a line limit there is nothing to measure against.
        if (width <= 0 || maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            setShownText(_fullText, false);
            return;
        }

        CharSequence workingText = _fullText;
        boolean ellipsized = false;
        Layout layout = createWorkingLayout(workingText, width);
        if (layout.getLineCount() > maxLines) {
            workingText = _fullText.subSequence(0, layout.getLineEnd(maxLines - 1));
            while (workingText.length() > 0
                    && createWorkingLayout(trimEnd(workingText) + ELLIPSIS, width).getLineCount() > maxLines) {
                workingText = workingText.subSequence(0, workingText.length() - 1);
            }
            workingText = trimEnd(workingText) + ELLIPSIS;
            ellipsized = true;
        }
        setShownText(workingText, ellipsized);
    }

    private void setShownText(CharSequence text, boolean ellipsized) {
        if (!text.toString().equals(getText().toString())) {
            _programmaticChange = true;
            try {
                setText(text);
            } finally {
                _programmaticChange = false;
            }
        }
        if (ellipsized != _isEllipsized) {
            _isEllipsized = ellipsized;
            for (EllipsizeListener listener : _ellipsizeListeners) {
                listener.ellipsizeStateChanged(ellipsized);
            }
        }
    }

    private static String trimEnd(CharSequence text) {
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(0, end).toString();
    }

    @SuppressWarnings("deprecation")
    private Layout createWorkingLayout(CharSequence text, int width) {
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false);
    }
}

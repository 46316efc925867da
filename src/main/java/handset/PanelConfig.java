/*
 * Keeps colour strings and a spinner type as given and turns each colour into an Android colour
 * int on every get. A missing or unreadable colour falls back to a black background and white
 * text.
 */
package handset;

import android.graphics.Color;

import java.io.Serializable;

/**
 * Theme of the native progress view: background and text colours and the spinner's size
 * ("large", "small" or the default).
 */
public final class PanelConfig implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * All fields null, so this yields black, white and a null spinner type.
     */
    public static final PanelConfig DEFAULT = new PanelConfig(null, null, null);

    private final String backgroundColor;
    private final String textColor;
    private final String spinnerType;

    public PanelConfig(String backgroundColor, String textColor, String spinnerType)
    {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.spinnerType = spinnerType;
    }

    public int getBackgroundColor()
    {
        return parse(backgroundColor, Color.BLACK);
    }

    public int getTextColor()
    {
        return parse(textColor, Color.WHITE);
    }

    public String getSpinnerType()
    {
        return spinnerType;
    }

    private static int parse(String color, int fallback)
    {
        if (color == null)
        {
            return fallback;
        }
        try
        {
            // Trimmed so padded input such as " #FF0000 " still parses; an unknown form makes
            // parseColor throw IllegalArgumentException, handled below.
            return Color.parseColor(color.trim());
        }
        catch (IllegalArgumentException e)
        {
            return fallback;
        }
    }
}

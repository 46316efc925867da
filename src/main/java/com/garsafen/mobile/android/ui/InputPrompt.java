package com.garsafen.mobile.android.ui;

/**
 * An input the panel asks the user for: the captured value is kept under the id and must match
 * the pattern when there is one.
 */
public interface InputPrompt {
    String getId();

    String getType();

    String getLabel();

    String getHint();

    /**
     * The check on the captured value applies only when a pattern is present.
     */
    String getPattern();
}

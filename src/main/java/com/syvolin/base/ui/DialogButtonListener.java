/*
 * Routes each of a SimpleDialogFragment's two button clicks down a fixed chain of default methods,
 * ten for the left button and ten for the right. Each chain ends in an empty method, so a click
 * with no override anywhere in its chain does nothing.
 */
package com.syvolin.base.ui;

/**
 * The two buttons of a SimpleDialogFragment. The dialog calls onLeftClick and onRightClick; the
 * other names are the same two clicks as the screens name them, each handing on to the next, so a
 * listener overrides whichever name it uses.
 */
public interface DialogButtonListener {
    /**
     * An override stops the chain at that method unless it calls the interface default. So if a
     * listener overrides both onNegativeClick and onDialogLeftBtnClick, only onNegativeClick runs
     * on a left click.
     */
    default void onLeftClick(SimpleDialogFragment dialogFragment) {
        onNegativeClick(dialogFragment);
    }

    default void onNegativeClick(SimpleDialogFragment dialogFragment) {
        onCancel(dialogFragment);
    }

    default void onCancel(SimpleDialogFragment dialogFragment) {
        onNegative(dialogFragment);
    }

    default void onNegative(SimpleDialogFragment dialogFragment) {
        onLeftButtonClick(dialogFragment);
    }

    default void onLeftButtonClick(SimpleDialogFragment dialogFragment) {
        onNegativeButtonClick(dialogFragment);
    }

    default void onNegativeButtonClick(SimpleDialogFragment dialogFragment) {
        onCancelClick(dialogFragment);
    }

    default void onCancelClick(SimpleDialogFragment dialogFragment) {
        onFirstButtonClick(dialogFragment);
    }

    default void onFirstButtonClick(SimpleDialogFragment dialogFragment) {
        onDialogNegative(dialogFragment);
    }

    default void onDialogNegative(SimpleDialogFragment dialogFragment) {
        onDialogLeftBtnClick(dialogFragment);
    }

    /**
     * This is the end of the left chain. It has the same name as DialogClickListener's method but
     * takes a SimpleDialogFragment, so a class implementing both interfaces gets two separate
     * overloads.
     */
    default void onDialogLeftBtnClick(SimpleDialogFragment dialogFragment) {
    }

    /**
     * The right chain never crosses into the left one, so overriding onConfirm affects only right
     * clicks.
     */
    default void onRightClick(SimpleDialogFragment dialogFragment) {
        onPositiveClick(dialogFragment);
    }

    default void onPositiveClick(SimpleDialogFragment dialogFragment) {
        onConfirm(dialogFragment);
    }

    default void onConfirm(SimpleDialogFragment dialogFragment) {
        onPositive(dialogFragment);
    }

    default void onPositive(SimpleDialogFragment dialogFragment) {
        onRightButtonClick(dialogFragment);
    }

    default void onRightButtonClick(SimpleDialogFragment dialogFragment) {
        onPositiveButtonClick(dialogFragment);
    }

    default void onPositiveButtonClick(SimpleDialogFragment dialogFragment) {
        onConfirmClick(dialogFragment);
    }

    default void onConfirmClick(SimpleDialogFragment dialogFragment) {
        onSecondButtonClick(dialogFragment);
    }

    default void onSecondButtonClick(SimpleDialogFragment dialogFragment) {
        onDialogPositive(dialogFragment);
    }

    default void onDialogPositive(SimpleDialogFragment dialogFragment) {
        onDialogRightBtnClick(dialogFragment);
    }

    /**
     * This is the end of the right chain and is empty, like the left one.
     */
    default void onDialogRightBtnClick(SimpleDialogFragment dialogFragment) {
    }
}

/*
 * Shared way for each radio menu type to expose its radio target.
 */
package com.torvonor.simpleonlineradio.menu;

public interface IRadioMenu {
    IRadioTarget getRadioTarget();
}

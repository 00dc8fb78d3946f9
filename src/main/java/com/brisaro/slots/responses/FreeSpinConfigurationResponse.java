/*
 * Mutable holder for one free-spin configuration: spins left, coins, lines, theme id and theme
 * type, all public and zero until set.
 */
package com.brisaro.slots.responses;

public class FreeSpinConfigurationResponse {
    public int freeSpinsLeftCount;
    public long freeSpinsCoins;
    public int freeSpinsLines;
    public int freeSpinsThemeId;
    public int freeSpinsThemeType;

    /**
     * Copies every field from response; a null argument throws NullPointerException.
     */
    public FreeSpinConfigurationResponse(FreeSpinConfigurationResponse response)
    {
        freeSpinsLeftCount = response.freeSpinsLeftCount;
        freeSpinsCoins = response.freeSpinsCoins;
        freeSpinsLines = response.freeSpinsLines;
        freeSpinsThemeId = response.freeSpinsThemeId;
        freeSpinsThemeType = response.freeSpinsThemeType;
    }

    public FreeSpinConfigurationResponse() {}
}

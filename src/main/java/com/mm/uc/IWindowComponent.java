package com.mm.uc;

/**
 * The play window as its users drive it beyond the plain player calls.
 */
public interface IWindowComponent {

    /** How a toolbar button blinks while a window records or plays at another speed. */
    enum FlashMode {
        /**
         * The only mode; no other can be named.
         */
        Normal
    }

    void addStrategy(int nStrategyType, int nFreeLocalMemorySize, int nDownloadSpeed);

    void cleanStrategy();
}

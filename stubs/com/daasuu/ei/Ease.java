// Stand-in for the EasingInterpolator library (com.daasuu.ei, not served), which ShineButton
// 0.1.7 uses for its shine animation: the easing curves it names.
package com.daasuu.ei;

public enum Ease {
    QUART_OUT
}

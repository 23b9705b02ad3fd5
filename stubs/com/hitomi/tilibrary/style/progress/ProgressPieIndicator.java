// Stand-in for the Transferee image viewer library (com.hitomi.tilibrary): the pie-shaped load
// indicator; the stand-in viewer draws none.
package com.hitomi.tilibrary.style.progress;

public class ProgressPieIndicator {
}
